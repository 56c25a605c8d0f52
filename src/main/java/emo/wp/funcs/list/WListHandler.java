/*
 * Keeps the list numbering of a word-processing document in step with its paragraphs. Commands
 * such as createIconList, restartList, continueList, the createList variants and paste write a
 * list id and level into paragraph attributes. They then call updateBNSequence or
 * adjustBNSequence, which walk the paragraphs of each text area in document order and store a
 * nine-slot counter array on every list paragraph through BNUtility.changeListSequences. List
 * definitions come from the document's aux sheet: column 52 holds a list's RangeStyle and columns
 * 53 onward hold one TextStyle per level. During a pass, the listFC entries remember the first and
 * last numbered paragraph of each list, so a paragraph can continue from its list's last one
 * instead of searching backwards with getListSequence.
 */
package emo.wp.funcs.list;

import emo.base.format.FontFormat;
import app.ui.widget.ListParaInfo;
import emo.commonkit.MeasureUtil;
import emo.commonkit.ShapeUtils;
import app.doors.DoorsCopier;
import app.doors.DoorsRecord;
import emo.doc.model.CopyContext;
import emo.doc.model.Document2;
import emo.doc.model.IDocumentListener;
import emo.doc.model.LeafElement;
import emo.doc.model.Paragraph;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.control.STWord;
import emo.simpletext.table.TableHelper;
import emo.simpletext.style.RangeStyle;
import emo.simpletext.style.TextStyle;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.SimpleAttributeSet;
import app.wp.control.ControlUtil;
import app.wp.control.TextObject;
import app.wp.control.WPCaretControl;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.layout.ViewUtil;
import emo.wp.list.ListSelectionUtil;
import emo.wp.list.NumberStyleFactory;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.RevisionEditor;
import emo.wp.model.SheetNode;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The static commands get their handler with document.getHandler(5) and cast it to this class or
 * to ListHandler. They therefore share one handler's listFC entries, its flags
 * (isListChangeUpdate, forbidListUpdate, isUpdatePaste) and its revisionSetting and viewMode with
 * the instance methods.
 */
public class WListHandler extends ListHandler implements IDocumentListener {
    public WListHandler(Document2 document) {
        super(document, false);
    }

    /**
     * Renumbers each list paragraph whose start lies in [range[0], range[1]), using the lists
     * already loaded into listFC. It returns true only when the walk reached a cursor without an
     * element, which is the end of the paragraph chain. It returns false when it stopped at
     * range[1] or had no cursor, and adjustBNSequence(long) takes false as the signal to step on
     * to the next text object or area piece. When adjustType is 0 the whole job is handed to
     * adjustBNSequence131.
     */
    private boolean adjustBNSequence(long[] range) {
        if (adjustType == 0) {
            return adjustBNSequence131(range);
        }
        updateListCommonData();
        // Lower bound for backward searches when a list has no numbered paragraph yet in this
        // pass. A negative range[0] gives a null cursor, and the loop then returns false on its
        // first step.
        long areaStartOffset = doc.getAreaStartOffset(range[0]);
        ElementCursor cursor = range[0] < 0L ? null : doc.getParagraphPath(range[0]);
        ElementCursor lastCursor = cursor;
        Paragraph prevParagraph = null;
        int prevListIndex = -1;
        // ignoreState starts at -2, and each result of isIgoreListNum is fed back into the next
        // call together with prevParagraph, so the judgement for one paragraph can depend on the
        // paragraph before it.
        int ignoreState = -2;
        boolean result;
        try {
            while (true) {
                if (cursor == null) {
                    result = false;
                    break;
                }
                Paragraph paragraph = cursor.getElement();
                // A cursor with no element marks the end of the paragraph chain; this is the only
                // exit that returns true.
                if (paragraph == null) {
                    result = true;
                    break;
                }
                long paraStart = cursor.getStartOffset2();
                if (paraStart >= range[1]) {
                    result = false;
                    break;
                }
                // The cursor moves on before the checks below so that every continue advances, and
                // the next cursor's start doubles as this paragraph's end offset. lastCursor keeps
                // the last non-null cursor so the finally block can recycle it.
                cursor = cursor.next();
                if (cursor != null) {
                    lastCursor = cursor;
                }
                // Paragraphs with no shown list index, no level, or a list without a listFC entry
                // are passed over without changing prevParagraph, ignoreState or any tracked
                // paragraph.
                int showBNIndex = asm.getShowBNIndex(paragraph);
                if (showBNIndex < 0) {
                    continue;
                }
                byte bnLevel = asm.getBNLevel(paragraph);
                if (bnLevel < 0) {
                    continue;
                }
                ArrayList<Object> listFCData = getListFCData(showBNIndex);
                if (listFCData == null) {
                    continue;
                }
                // Slots of a listFC entry as updateBNSequence builds it: 0 list id, 1 RangeStyle,
                // 2 level TextStyles, 3 first numbered paragraph of this pass, 4 last numbered
                // paragraph, 5 the ignore state recorded with that last paragraph (-1 before any).
                RangeStyle rangeStyle = (RangeStyle) listFCData.get(1);
                TextStyle[] textStyles = (TextStyle[]) listFCData.get(2);
                long paraEnd = cursor != null && cursor.getElement() != null ? cursor.getStartOffset2()
                        : paragraph.getEndOffset(doc);
                ignoreState = BNUtility.isIgoreListNum(doc, paragraph, paraStart, paraEnd, true, prevParagraph,
                        ignoreState, revisionSetting, viewMode);
                // An ignore state of 0 gives the paragraph no new counters and keeps it out of the
                // first/last tracking, but it still becomes prevParagraph for the next
                // isIgoreListNum call.
                if (ignoreState == 0) {
                    prevParagraph = paragraph;
                    continue;
                }
                Paragraph firstParagraph = (Paragraph) listFCData.get(3);
                Paragraph lastParagraph = (Paragraph) listFCData.get(4);
                int lastIgnoreState = (Integer) listFCData.get(5);
                // The old last paragraph and its ignore state were read above, so the continuation
                // below still uses the previous paragraph while the entry already points at this
                // one for the paragraphs that follow.
                if (firstParagraph == null) {
                    listFCData.set(3, paragraph);
                }
                listFCData.set(4, paragraph);
                listFCData.set(5, ignoreState);
                // getIndex on the RangeStyle names the list this one is linked to, or -1 for none.
                // The linked list's entry supplies its own first and last paragraphs; when that
                // entry is missing, its last paragraph is null and its ignore state -1.
                int linkIndex = rangeStyle.getIndex();
                Paragraph linkedFirst;
                ArrayList<Object> linkedData;
                Paragraph linkedLast;
                int linkedIgnoreState;
                if (linkIndex != -1) {
                    linkedData = getListFCData(linkIndex);
                    if (linkedData != null) {
                        linkedFirst = (Paragraph) linkedData.get(3);
                        linkedLast = (Paragraph) linkedData.get(4);
                        linkedIgnoreState = (Integer) linkedData.get(5);
                    } else {
                        linkedLast = null;
                        linkedFirst = null;
                        linkedIgnoreState = -1;
                    }
                } else {
                    linkedLast = null;
                    linkedData = null;
                    linkedFirst = null;
                    linkedIgnoreState = -1;
                }
                boolean compact = rangeStyle.isCompact();
                Paragraph previousListPara;
                // Picks the paragraph that supplies the previous list index. That is the linked
                // list's last paragraph when this list has none yet in the pass, or when the list
                // is not compact and the linked one starts later; otherwise it is this list's own
                // last paragraph. Example: own last at offset 100, linked last at 250 and not
                // compact gives the linked paragraph; with compact set the own paragraph at 100 is
                // kept.
                if (linkedLast != null && (lastParagraph == null
                        || !compact && linkedLast.getStartOffset(doc) > lastParagraph.getStartOffset(doc))) {
                    previousListPara = linkedLast;
                } else {
                    previousListPara = lastParagraph;
                }
                // A compact list with nothing tracked yet searches backwards from just before this
                // paragraph for an earlier list paragraph, restricted by showBNIndex and the link
                // index. The result only feeds prevListIndex.
                if (previousListPara == null && compact) {
                    previousListPara = BNUtility.getFirstPreListPara(doc, paraStart - 1L, showBNIndex, -1, linkIndex);
                }
                if (previousListPara != null) {
                    prevListIndex = asm.getShowBNIndex(previousListPara);
                }
                // restartLevels is true when the previous list paragraph belongs to a different
                // list that is exactly the linked list; the counters at bnLevel and deeper are
                // then zeroed after they are found. prevListIndex is only overwritten when a
                // previous paragraph exists, so it can carry over from an earlier iteration.
                boolean restartLevels = prevListIndex >= 0 && prevListIndex != showBNIndex && linkIndex == prevListIndex;
                int[] sequences;
                // When this list has no tracked paragraph: adjustType 1, or adjustType 2 without a
                // linked paragraph, starts from all zeros; a linked last paragraph is continued
                // through searchBufferList; otherwise getListSequence searches backwards to the
                // area start. When a tracked paragraph exists, the counters stay null here and are
                // computed below.
                if (lastParagraph == null) {
                    if (adjustType != 1) {
                        if (linkedLast != null) {
                            sequences = searchBufferList(linkedLast, linkedIgnoreState, rangeStyle, textStyles,
                                    showBNIndex, bnLevel, paraStart, areaStartOffset, ignoreState);
                        } else if (adjustType != 2) {
                            sequences = getListSequence(rangeStyle, textStyles, showBNIndex, bnLevel, paraStart, -1,
                                    areaStartOffset, ignoreState);
                        } else {
                            sequences = new int[9];
                        }
                    } else {
                        sequences = new int[9];
                    }
                } else {
                    sequences = null;
                }
                // The counters are still null either because this list has a tracked paragraph or
                // because searchBufferList could not decide; with neither paragraph present the
                // list starts from zeros.
                if (sequences == null) {
                    if (lastParagraph == null && linkedLast == null) {
                        sequences = new int[9];
                    } else {
                        // Continues from whichever tracked paragraph starts later, with the list's
                        // own one winning a tie, and uses the ignore state stored with it.
                        // Example: own last at 300 and linked last at 300 gives the own paragraph;
                        // own last null with a linked last keeps the linked one.
                        if ((lastParagraph != null || linkedLast == null) && (linkedLast == null
                                || linkedLast.getStartOffset(doc) <= lastParagraph.getStartOffset(doc))) {
                            linkedLast = lastParagraph;
                            linkedIgnoreState = lastIgnoreState;
                        }
                        sequences = searchBufferList(linkedLast, linkedIgnoreState, rangeStyle, textStyles,
                                showBNIndex, bnLevel, paraStart, areaStartOffset, ignoreState);
                    }
                }
                // The linked list's entry also moves to this paragraph, so a later paragraph of
                // the linked list continues counting after it.
                if (linkedData != null) {
                    if (linkedFirst == null) {
                        linkedData.set(3, paragraph);
                    }
                    linkedData.set(4, paragraph);
                    linkedData.set(5, ignoreState);
                }
                // Last fallback: a backward search bounded by the first paragraph of this list
                // seen in the pass, or by the area start when there is none.
                if (sequences == null) {
                    sequences = getListSequence(rangeStyle, textStyles, showBNIndex, bnLevel, paraStart, -1,
                            firstParagraph != null ? firstParagraph.getStartOffset(doc) : areaStartOffset, ignoreState);
                }
                // Example: bnLevel 1 with counters {4,2,1,0,...} becomes {4,0,0,0,...}; only
                // levels shallower than bnLevel keep their values.
                if (restartLevels) {
                    for (int pos = bnLevel; pos < 9; pos++) {
                        sequences[pos] = 0;
                    }
                }
                // Writes the nine counters onto the paragraph for its level. prevParagraph is set
                // afterwards, so the next isIgoreListNum call sees this paragraph.
                BNUtility.changeListSequences(paragraph, sequences, bnLevel);
                prevParagraph = paragraph;
            }
        } finally {
            ElementCursor.recycle(lastCursor);
        }
        return result;
    }

    /**
     * Starts from the paragraph at the first selection range and returns without changes when
     * there is none there.
     */
    public static void bodyTextIcon(STWord word) {
        Document2 document = word.getDocument();
        AttributeStyleManager attributeStyleManager = (AttributeStyleManager) document.getAttributeStyleManager();
        long[] selection = word.getSelectionArray2();
        Paragraph paragraph = document.getParagraph(selection[2]);
        if (paragraph == null) {
            return;
        }
        long startOffset = paragraph.getStartOffset(document);
        if (!TableHelper.hasAuxEntry(document, attributeStyleManager.getShowBNIndex(paragraph))) {
            long areaStartOffset = document.getAreaStartOffset(startOffset);
            long prevOffset = startOffset - 1L;
            ElementCursor cursor = prevOffset < areaStartOffset ? null : document.getParagraphPath(prevOffset);
            ElementCursor lastCursor = cursor;
            // walks back over the preceding paragraphs that have no list entry
            while (cursor != null) {
                Paragraph previous = cursor.getElement();
                if (previous == null || cursor.getStartOffset2() - 1L < areaStartOffset
                        || TableHelper.hasAuxEntry(document, attributeStyleManager.getShowBNIndex(previous))) {
                    break;
                }
                cursor = cursor.prev();
                if (cursor != null) {
                    lastCursor = cursor;
                }
            }
            ElementCursor.recycle(lastCursor);
        }
        // selection[0] holds the number of ranges, and range k occupies slots 2k and 2k+1. Each
        // range is given paragraph style 66 over at least one character, so a collapsed range
        // still restyles its paragraph.
        for (int rangeIndex = 1; rangeIndex <= (int) selection[0]; rangeIndex++) {
            int pos = rangeIndex * 2;
            long rangeStart = selection[pos];
            document.setParagraphStyle(rangeStart, Math.max(1L, selection[pos + 1] - rangeStart), 66);
        }
    }

    /**
     * From offset to the end of its area, moves each paragraph that shows listIndex at exactly the
     * given level into list newListId at the same level, applying the level's paragraph style or
     * first-line indent. Consecutive paragraphs that receive equal attributes are gathered in
     * pending (start, end, flag, attribute set) and written with one setParagraphAttributes call.
     * The run is flushed when an ignored or non-matching paragraph breaks it, and once more after
     * the walk.
     */
    private void changeListSpecialLevel(long offset, int listIndex, byte level, RangeStyle rangeStyle,
            TextStyle[] textStyles, int newListId, boolean specialPG) {
        if (rangeStyle.getPriority() == 0) {
            level = -1;
        }
        long areaEndOffset = doc.getAreaEndOffset(offset);
        ElementCursor cursor = offset < 0L ? null : doc.getParagraphPath(offset);
        ArrayList<Object> pending = new ArrayList<>();
        ElementCursor lastCursor = cursor;
        Paragraph prevParagraph = null;
        int ignoreState = -2;
        while (cursor != null) {
            Paragraph paragraph = cursor.getElement();
            if (paragraph == null) {
                break;
            }
            long paraStart = cursor.getStartOffset2();
            if (paraStart >= areaEndOffset) {
                break;
            }
            cursor = cursor.next();
            if (cursor != null) {
                lastCursor = cursor;
            }
            SimpleAttributeSet pendingAttr = pending.size() > 0 ? (SimpleAttributeSet) pending.get(3) : null;
            // Only paragraphs showing listIndex at exactly the requested level change. Any other
            // paragraph flushes the pending run and resets ignoreState to -2, so the next match is
            // judged without a predecessor state.
            if (asm.getShowBNIndex(paragraph) == listIndex && level == asm.getBNLevel(paragraph)) {
                long paraEnd = cursor != null && cursor.getElement() != null ? cursor.getStartOffset2()
                        : paragraph.getEndOffset(doc);
                ignoreState = BNUtility.isIgoreListNum(doc, paragraph, paraStart, paraEnd, true, prevParagraph,
                        ignoreState, revisionSetting, viewMode);
                if (ignoreState == 0) {
                    BNUtility.setRangeParaAttribute(doc, pending);
                    prevParagraph = paragraph;
                    continue;
                }
                SimpleAttributeSet attr = new SimpleAttributeSet();
                // A level TextStyle whose getSequence is above -1 carries a paragraph style id.
                // When the paragraph is not already based on that style, the style is applied, and
                // attr's list id and level are replaced by Integer.MIN_VALUE and -1 instead of
                // newListId and the level.
                int styleId = textStyles[level].getSequence();
                asm.setBNIndex(attr, newListId);
                if (level != -1) {
                    asm.setBNLevel(attr, level);
                }
                updateListParaAttr(paragraph, attr, textStyles[level].getFirstLineIndentValue());
                // The length leaves out the paragraph's final character but is at least 1: a
                // paragraph of length 5 gives 4, and one of length 1 gives 1.
                long length = Math.max(1L, paragraph.getLength(doc) - 1L);
                int basedStyle = asm.getBasedStyle(paragraph);
                if (styleId > -1 && basedStyle != styleId) {
                    doc.setParagraphStyle(paraStart, length, styleId);
                    asm.setBNIndex(attr, Integer.MIN_VALUE);
                    asm.setBNLevel(attr, (byte) -1);
                }
                // The first change opens a run. A later paragraph with the same attributes only
                // moves the run's end. Different attributes write the old run to the document and
                // restart the run at this paragraph.
                if (pending.size() == 0) {
                    pending.add(0, Long.valueOf(paraStart));
                    pending.add(1, Long.valueOf(paraStart + length));
                    pending.add(2, Boolean.valueOf(true));
                    pending.add(3, attr);
                } else {
                    long pendingStart = (Long) pending.get(0);
                    if (pendingAttr.sameAs(attr)) {
                        pending.set(1, paraStart + length);
                    } else {
                        long pendingEnd = (Long) pending.get(1);
                        doc.setParagraphAttributes(pendingStart, pendingEnd - pendingStart, pendingAttr);
                        pending.set(0, paraStart);
                        pending.set(1, paraStart + length);
                        pending.add(2, Boolean.valueOf(true));
                        pending.add(3, attr);
                    }
                }
            } else {
                BNUtility.setRangeParaAttribute(doc, pending);
                ignoreState = -2;
            }
            prevParagraph = paragraph;
        }
        ElementCursor.recycle(lastCursor);
        BNUtility.setRangeParaAttribute(doc, pending);
    }

    /**
     * Moves paragraphs of listIndex, from offset to the end of the area, into newListId. With
     * level -1 every level is taken; with a level of 0 or more only paragraphs at that level
     * change. Paragraphs are gathered in pending runs as in changeListSpecialLevel, and
     * updateIndent chooses whether the first-line indent of each paragraph's own level is applied.
     */
    private void changeSpecialList(long offset, int listIndex, byte level, RangeStyle rangeStyle,
            TextStyle[] textStyles, int newListId, boolean specialPG, byte newLevel, boolean updateIndent) {
        if (rangeStyle.getPriority() == 0) {
            level = -1;
        }
        if (rangeStyle.getPriority() == 0) {
            newLevel = -1;
        }
        long areaEndOffset = doc.getAreaEndOffset(offset);
        ElementCursor cursor = offset < 0L ? null : doc.getParagraphPath(offset);
        ArrayList<Object> pending = new ArrayList<>();
        ElementCursor lastCursor = cursor;
        Paragraph prevParagraph = null;
        int ignoreState = -2;
        while (cursor != null) {
            Paragraph paragraph = cursor.getElement();
            if (paragraph == null) {
                break;
            }
            long paraStart = cursor.getStartOffset2();
            if (paraStart >= areaEndOffset) {
                break;
            }
            cursor = cursor.next();
            if (cursor != null) {
                lastCursor = cursor;
            }
            SimpleAttributeSet pendingAttr = pending.size() > 0 ? (SimpleAttributeSet) pending.get(3) : null;
            if (asm.getShowBNIndex(paragraph) == listIndex) {
                long paraEnd = cursor != null && cursor.getElement() != null ? cursor.getStartOffset2()
                        : paragraph.getEndOffset(doc);
                ignoreState = BNUtility.isIgoreListNum(doc, paragraph, paraStart, paraEnd, false, prevParagraph,
                        ignoreState, revisionSetting, viewMode);
                if (ignoreState == 0) {
                    BNUtility.setRangeParaAttribute(doc, pending);
                    prevParagraph = paragraph;
                    continue;
                }
                byte bnLevel = asm.getBNLevel(paragraph);
                // Walking forward, the first list paragraph shallower than the requested level
                // ends the change, and deeper paragraphs are only skipped. Example: level 1
                // changes level-1 paragraphs, leaves level-2 ones alone and stops at the next
                // level-0 paragraph.
                if (level >= 0 && level > bnLevel) {
                    break;
                }
                if (level != -1 && level != bnLevel) {
                    BNUtility.setRangeParaAttribute(doc, pending);
                } else {
                    SimpleAttributeSet attr = new SimpleAttributeSet();
                    int styleId = textStyles[bnLevel].getSequence();
                    // A compact RangeStyle writes no list id or level here, so such paragraphs
                    // only receive the level's paragraph style when it has one.
                    if (!rangeStyle.isCompact()) {
                        asm.setBNIndex(attr, newListId);
                        // Target level is newLevel when given, otherwise the requested level,
                        // otherwise the paragraph's own. Example: level -1 with newLevel -1 keeps
                        // each paragraph at its level, while newLevel 0 moves all of them to level
                        // 0.
                        byte targetLevel = newLevel != -1 ? newLevel : level != -1 ? level : bnLevel;
                        asm.setBNLevel(attr, targetLevel);
                        if (updateIndent) {
                            updateListParaAttr(paragraph, attr, textStyles[bnLevel].getFirstLineIndentValue());
                        }
                    }
                    long length = Math.max(1L, paragraph.getLength(doc) - 1L);
                    int basedStyle = asm.getBasedStyle(paragraph);
                    if (styleId > -1 && basedStyle != styleId) {
                        doc.setParagraphStyle(paraStart, length, styleId);
                        asm.setBNIndex(attr, Integer.MIN_VALUE);
                        asm.setBNLevel(attr, (byte) -1);
                    }
                    if (pending.size() == 0) {
                        pending.add(0, Long.valueOf(paraStart));
                        pending.add(1, Long.valueOf(paraStart + length));
                        pending.add(2, Boolean.valueOf(true));
                        pending.add(3, attr);
                    } else {
                        long pendingStart = (Long) pending.get(0);
                        if (pendingAttr.sameAs(attr)) {
                            pending.set(1, paraStart + length);
                        } else {
                            long pendingEnd = (Long) pending.get(1);
                            doc.setParagraphAttributes(pendingStart, pendingEnd - pendingStart, pendingAttr);
                            pending.set(0, paraStart);
                            pending.set(1, paraStart + length);
                            pending.add(2, Boolean.valueOf(true));
                            pending.add(3, attr);
                        }
                    }
                }
            } else {
                BNUtility.setRangeParaAttribute(doc, pending);
                ignoreState = -2;
            }
            prevParagraph = paragraph;
        }
        ElementCursor.recycle(lastCursor);
        BNUtility.setRangeParaAttribute(doc, pending);
    }

    /**
     * Joins the paragraph at the first selection range to an earlier list. It proceeds only for
     * the restart types 2 and 3 reported by getRightMenuRestartListType, and it hands the move to
     * updateList without force, so the styles of the two lists must match for anything to change.
     */
    public static void continueList(STWord word) {
        int restartType = BNUtility.getRightMenuRestartListType(word);
        if (restartType != 2 && restartType != 3) {
            return;
        }
        Document2 document = word.getDocument();
        long[] selection = word.getSelectionArray2();
        Paragraph paragraph = document.getParagraph(selection[2]);
        if (paragraph == null) {
            return;
        }
        AttributeStyleManager attributeStyleManager = (AttributeStyleManager) document.getAttributeStyleManager();
        int showBNIndex = attributeStyleManager.getShowBNIndex(paragraph);
        // A paragraph with no shown list index gets level -1, and that level is also what
        // getListType receives below.
        byte bnLevel = showBNIndex < 0 ? -1 : attributeStyleManager.getBNLevel(paragraph);
        long areaStartOffset = document.getAreaStartOffset(selection[2]);
        long prevOffset = paragraph.getStartOffset(document) - 1L;
        ElementCursor cursor = prevOffset < areaStartOffset ? null : document.getParagraphPath(prevOffset);
        ElementCursor lastCursor = cursor;
        int foundIndex = -1;
        byte foundLevel = 0;
        // Walks backwards inside the area. The nearest earlier paragraph whose list has an aux
        // entry is remembered with its level, but a paragraph of the paragraph's own list
        // overrides it and ends the walk. Example: going back from a list-7 paragraph over list 4
        // and then list 7 yields list 7 at the current level; with no list-7 paragraph it yields
        // list 4 at that paragraph's level.
        while (cursor != null) {
            Paragraph previous = cursor.getElement();
            if (previous == null || cursor.getStartOffset2() < areaStartOffset) {
                break;
            }
            cursor = cursor.prev();
            if (cursor != null) {
                lastCursor = cursor;
            }
            int previousIndex = attributeStyleManager.getShowBNIndex(previous);
            if (previousIndex == showBNIndex) {
                foundIndex = showBNIndex;
                foundLevel = bnLevel;
                break;
            }
            if (foundIndex < 0 && TableHelper.hasAuxEntry(document, previousIndex)) {
                foundLevel = attributeStyleManager.getBNLevel(previous);
                foundIndex = previousIndex;
            }
        }
        ElementCursor.recycle(lastCursor);
        if (foundIndex < 0) {
            foundIndex = showBNIndex;
        }
        // Only when element 0 of the found list's type equals the restart type is the paragraph
        // moved into the found list; otherwise updateList gets the paragraph's own id on both
        // sides.
        int[] listType = BNUtility.getListType(document, foundIndex, bnLevel);
        ((WListHandler) document.getHandler(5)).updateList(showBNIndex,
                restartType == listType[0] ? foundIndex : showBNIndex, selection[2], bnLevel, foundLevel, false);
    }

    /**
     * Toggles a list of the given type on the selection. When the selected text objects or
     * paragraphs already show that type, the list is removed; otherwise level styles are taken
     * from the handler's settings for the type and a list is created. Type 1 uses
     * getBulletSetting, type 2 getNumberSetting and any other type getOutlineSetting.
     */
    public static void createIconList(STWord word, int type) {
        EditorController editor = word.getActionManager().getMeditor(word);
        int applyMode = 2;
        EditableObject[] objects = ShapeUtils.filterSelectable(editor.getSelectedObjects(2));
        Document2 document = word.getDocument();
        boolean textObjectSelection = ControlUtil.containsTextObjects(objects);
        long[] selection = word.getSelectionArray2();
        ListHandler handler = (ListHandler) document.getHandler(5);
        ListParaInfo listInfo;
        // For text objects the current type is compared directly, and a match removes the list
        // from the selected objects.
        if (textObjectSelection) {
            if (BNUtility.getSelectListTypeTextObject(word, objects, false) == type) {
                BNUtility.removeListSelectTextObject(word, objects);
                return;
            }
            listInfo = null;
        } else {
            listInfo = ListSelectionUtil.computeListInfoWithMode(word, selection, handler.isSpecialPG, type);
            int[] listType;
            // Type pair for the selection: {0,0} when the document has no list, {-1,-1} for a
            // mixed selection, getListType for a list with an aux entry, and otherwise null, which
            // counts as {0,0}. Element 1 equal to the requested type removes the list, so a mixed
            // selection never removes.
            if (!FUtilities.hasList(document)) {
                listType = new int[]{0, 0};
            } else if (listInfo.isMixedList()) {
                listType = new int[]{-1, -1};
            } else if (listInfo.hasList()) {
                int listIndex = listInfo.getListIndex();
                byte level = listInfo.getLevel();
                if (TableHelper.hasAuxSheetEntry(document, listIndex, level)) {
                    listType = BNUtility.getListType(document, listIndex, level);
                } else {
                    listType = null;
                }
            } else {
                listType = null;
            }
            if ((listType == null ? new int[]{0, 0} : listType)[1] == type) {
                handler.removeListNode(word.getSelectionArray2(), true);
                return;
            }
        }
        AttributeStyleManager attributeStyleManager = (AttributeStyleManager) document.getAttributeStyleManager();
        int currentType;
        byte currentLevel;
        boolean sameType;
        if (!textObjectSelection) {
            currentType = listInfo.getListType();
            currentLevel = listInfo.getLevel();
            int listIndex = listInfo.getListIndex();
            if (listIndex > -1 && currentType == type) {
                listInfo.setListIndex(listIndex);
                sameType = true;
            } else {
                sameType = false;
            }
        } else {
            sameType = false;
            currentType = -1;
            currentLevel = -1;
        }
        TextStyle bulletSetting;
        TextStyle[] textStyles;
        // applyMode stays 2 only in some cases, and 0 is passed otherwise. Type 1 drops to 0 when
        // the type is unchanged, when the selection sits at a sub-level of a single-level type-2
        // list, or when there is no list. Types 2 and 3 drop to 0 unless the current type is 1.
        if (type == 1) {
            boolean numberedSubLevel = currentType == 2 && currentLevel > 0 && !listInfo.isMultiLevel();
            if (sameType || numberedSubLevel || currentType < 1) {
                applyMode = 0;
            }
            bulletSetting = handler.getBulletSetting();
            textStyles = null;
        } else if (type != 2) {
            textStyles = handler.getOutlineSetting();
            if (currentType != 1) {
                applyMode = 0;
            }
            bulletSetting = null;
        } else {
            bulletSetting = handler.getNumberSetting();
            if (currentType != 1) {
                applyMode = 0;
            }
            textStyles = null;
        }
        // For text objects, types other than 3 build their level styles from the setting and its
        // left indent. The RangeStyle is tabbed whenever the style count differs from 9, and it
        // gets priority 4, or 0 for type 3.
        if (textObjectSelection) {
            if (type != 3) {
                textStyles = NumberStyleFactory.buildLevels(attributeStyleManager, type, bulletSetting,
                        bulletSetting.getLeftIndent());
            }
            RangeStyle rangeStyle = new RangeStyle();
            rangeStyle.setTabbed(textStyles.length != 9);
            rangeStyle.setPriority(type != 3 ? (byte) 4 : (byte) 0);
            BNUtility.createListSelectTextObject(word, objects, rangeStyle, textStyles, sameType, applyMode);
            return;
        }
        // Paragraph selections are created with createOutlineList for type 3 and with
        // createNumberList for the other types, both passing 1 and false.
        if (type == 3) {
            createOutlineList(word, selection, textStyles, sameType, applyMode, handler, listInfo, 1, false);
        } else {
            createNumberList(word, selection, bulletSetting, sameType, applyMode, handler, listInfo, 1, false);
        }
    }

    /**
     * Looks backwards from range[1] down to range[0] for the nearest earlier paragraph of the same
     * list and derives the counters a paragraph at the requested level should take. It returns
     * null when nothing inside the range decides the answer, so getListSequence can try an earlier
     * range. It returns zeros when the chain start is reached or isSameList answers 2.
     */
    private int[] getSequence(RangeStyle rangeStyle, TextStyle[] textStyles, int listIndex, byte level, int ignoreMode,
            long[] range, boolean includeCurrent) {
        if (range[0] == range[1]) {
            return null;
        }
        ElementCursor cursor = range[1] < 0L ? null : doc.getParagraphPath(range[1]);
        ElementCursor lastCursor = cursor;
        try {
            boolean usedPrevious;
            // No paragraph at range[1]: for the two area masks that are also handled by the getHF*
            // helpers, the search restarts one offset earlier; for any other area it gives up with
            // null.
            if (cursor == null) {
                long areaKind = WpTextUtils.getAreaMask(range[1]);
                if (areaKind == 1152921504606846976L || areaKind == 2305843009213693952L) {
                    // header/footer end: continue from the paragraph before it
                    ElementCursor previous = null;
                    if (range[1] - 1L >= 0L) {
                        ElementCursor.recycle(cursor);
                        previous = doc.getParagraphPath(range[1] - 1L);
                    }
                    cursor = previous;
                    lastCursor = previous;
                    usedPrevious = true;
                } else {
                    usedPrevious = false;
                }
                if (cursor == null) {
                    return null;
                }
            } else {
                usedPrevious = false;
            }
            // A cursor without an element steps back one paragraph, and usedPrevious records that
            // the starting paragraph was not the one at range[1].
            if (cursor.getElement() == null) {
                cursor = cursor.prev();
                if (cursor != null) {
                    lastCursor = cursor;
                }
                if (cursor.getElement() == null) {
                    return null;
                }
                usedPrevious = true;
            }
            long paraStart = cursor.getStartOffset2();
            // If the step back lands exactly on range[0], the range holds no earlier paragraph and
            // null lets the caller move on.
            if (range[0] == paraStart && usedPrevious) {
                return null;
            }
            // marker is the level's getMarker when the level TextStyle is locked, and -1
            // otherwise.
            byte marker = !textStyles[level].isLocked() ? (byte) -1 : textStyles[level].getMarker();
            long offset = range[1] - 1L;
            Paragraph following;
            // The paragraph at range[1] is skipped as the one being numbered when includeCurrent
            // is set, or when range[1] is that paragraph's start. Its start then bounds the
            // earlier paragraph through following.
            if (!usedPrevious && (includeCurrent || range[1] - 1L < cursor.getStartOffset2())) {
                following = cursor.getElement();
                cursor = cursor.prev();
                if (cursor != null) {
                    lastCursor = cursor;
                }
            } else {
                following = null;
            }
            while (true) {
                if (cursor == null) {
                    return null;
                }
                // offset starts at range[1]-1 and becomes each visited paragraph's start, so the
                // search ends with null once it passes below range[0].
                if (offset < range[0]) {
                    return null;
                }
                Paragraph paragraph = cursor.getElement();
                if (paragraph == null) {
                    return new int[9];
                }
                offset = cursor.getStartOffset2();
                // A paragraph's end is the start of the paragraph after it when that is known, so
                // the range passed to isIgoreListNum matches the document order being walked.
                long paraEnd = following == null ? paragraph.getEndOffset(doc) : following.getStartOffset(doc);
                cursor = cursor.prev();
                if (cursor != null) {
                    lastCursor = cursor;
                }
                int showBNIndex = asm.getShowBNIndex(paragraph);
                int sameList = BNUtility.isSameList(doc, showBNIndex, rangeStyle, listIndex);
                // With isSpecialPG set, a paragraph whose range is one character long is not
                // counted as a list paragraph even when it belongs to the list.
                if (sameList > 0 && (!isSpecialPG || paraEnd - offset != 1L)) {
                    Paragraph previous = cursor == null ? null : cursor.getElement();
                    int ignore = BNUtility.isIgoreListNum(doc, paragraph, offset, paraEnd, true, previous, -2,
                            revisionSetting, viewMode);
                    // Ignore state 0 always skips the paragraph; state 2 skips it unless
                    // ignoreMode is 2; a paragraph without stored counters is also skipped.
                    if (ignore == 0 || ignore == 2 && ignoreMode != 2) {
                        continue;
                    }
                    if (sameList == 2) {
                        return new int[9];
                    }
                    byte bnLevel = asm.getBNLevel(paragraph);
                    int[] paraSequences = asm.getParaListSequences(paragraph, bnLevel);
                    if (paraSequences == null) {
                        continue;
                    }
                    // An earlier paragraph at the same or a deeper level decides the result.
                    // Example: level 0 after a level-1 paragraph holding {3,2,0,...} gives
                    // {4,0,0,...}. Level 1 after a level-1 paragraph holding {3,2,...} gives
                    // {3,3,...}.
                    if (bnLevel >= level) {
                        int[] sequences = paraSequences.clone();
                        // With ignore state 3 and a non-zero ignoreMode, a paragraph at the same
                        // level passes its counter on unchanged, so the new paragraph repeats its
                        // number.
                        if (ignore != 3 || ignoreMode == 0 || bnLevel != level) {
                            sequences[level]++;
                        }
                        if (bnLevel > level) {
                            for (int pos = level + 1; pos < 9; pos++) {
                                sequences[pos] = 0;
                            }
                        }
                        return sequences;
                    }
                    // For a priority-0 list, a shallower earlier paragraph fills levels 0 to its
                    // own level from its counters. The remaining slots up to the requested level
                    // stay -1 and are searched further back, unless the requested level is locked
                    // with a marker that this paragraph's level falls below.
                    if (rangeStyle.getPriority() == 0 && (marker < 0 || marker > 0 && bnLevel > marker - 1)) {
                        int[] sequences = new int[9];
                        for (int pos = 0; pos <= level; pos++) {
                            sequences[pos] = -1;
                        }
                        boolean filled = false;
                        for (int pos = 0; pos <= bnLevel; pos++) {
                            if (sequences[pos] == -1) {
                                byte levelMarker = !textStyles[pos].isLocked() ? (byte) -1 : textStyles[pos].getMarker();
                                if (pos == 0) {
                                    sequences[pos] = paraSequences[pos];
                                } else if (levelMarker == -1) {
                                    sequences[pos] = paraSequences[pos];
                                } else {
                                    sequences[pos] = filled ? 0 : paraSequences[pos];
                                }
                            } else {
                                filled = true;
                            }
                        }
                        // Further backward search inside the area over paragraphs of this list or
                        // of the list the RangeStyle links to. Paragraphs without stored counters
                        // are stepped over.
                        Paragraph before = doc.getParagraph(offset - 1L);
                        long areaStartOffset = doc.getAreaStartOffset(offset);
                        while (before != null && offset > areaStartOffset) {
                            int beforeIndex = asm.getShowBNIndex(before);
                            if (BNUtility.isSameList(doc, beforeIndex, listIndex, rangeStyle.getIndex())) {
                                bnLevel = asm.getBNLevel(before);
                                int[] beforeSequences = asm.getParaListSequences(before, bnLevel);
                                if (beforeSequences == null) {
                                    offset = before.getStartOffset(doc);
                                    before = doc.getParagraph(offset - 1L);
                                    if (offset <= areaStartOffset) {
                                        break;
                                    }
                                    continue;
                                }
                                // A still shallower paragraph fills any of the -1 slots up to its
                                // level, and a level with a marker takes 0 once a slot before it
                                // is already filled.
                                if (bnLevel < level && sequences[bnLevel] == -1) {
                                    boolean beforeFilled = false;
                                    for (int pos = 0; pos <= bnLevel; pos++) {
                                        if (sequences[pos] == -1) {
                                            byte levelMarker = !textStyles[pos].isLocked() ? (byte) -1
                                                    : textStyles[pos].getMarker();
                                            if (pos == 0) {
                                                sequences[pos] = beforeSequences[pos];
                                            } else if (levelMarker == -1) {
                                                sequences[pos] = beforeSequences[pos];
                                            } else {
                                                sequences[pos] = beforeFilled ? 0 : beforeSequences[pos];
                                            }
                                        } else {
                                            beforeFilled = true;
                                        }
                                    }
                                }
                                // A paragraph above the marker level supplies the requested
                                // level's counter unchanged, while one at the requested level
                                // supplies its counter plus one. Example: a level-2 paragraph
                                // showing 3 gives slot 2 the value 4.
                                if (marker > -1 && bnLevel <= marker - 1) {
                                    sequences[level] = beforeSequences[level];
                                    return sequences;
                                }
                                if (bnLevel == level) {
                                    sequences[level] = asm.getParaListSequence(before, level) + 1;
                                    return sequences;
                                }
                            }
                            offset = before.getStartOffset(doc);
                            before = doc.getParagraph(offset - 1L);
                            if (offset > areaStartOffset) {
                                continue;
                            }
                            // At the area start, unfilled slots become 0, and the array is
                            // returned when any slot up to the level is positive. Example:
                            // {2,-1,-1} at level 2 becomes {2,0,0} and is returned; all zeros
                            // falls through.
                            boolean positive = false;
                            for (int pos = 0; pos <= level; pos++) {
                                if (!positive && sequences[pos] > 0) {
                                    positive = true;
                                }
                                if (sequences[pos] == -1) {
                                    sequences[pos] = 0;
                                }
                            }
                            if (positive) {
                                return sequences;
                            }
                            break;
                        }
                        // When the backward search ends without an answer, a copy of the counters
                        // stored on the last paragraph it looked at is returned, or zeros when
                        // that paragraph has none.
                        int[] beforeSequences = asm.getParaListSequences(before, bnLevel);
                        return beforeSequences == null ? new int[9] : beforeSequences.clone();
                    }
                    // Any other shallower paragraph of the list gives a copy of its own counters.
                    if (bnLevel >= 0) {
                        int[] currentSequences = asm.getParaListSequences(paragraph, bnLevel);
                        return currentSequences == null ? new int[9] : currentSequences.clone();
                    }
                }
                // The paragraph just examined becomes following, so the next earlier paragraph
                // ends at its start.
                following = paragraph;
            }
        } finally {
            ElementCursor.recycle(lastCursor);
        }
    }

    /**
     * Reports whether every paragraph in all selection ranges maps, through getWPListLevel of its
     * indent, to one and the same list level. With useIndent the level derived from indent is the
     * one required; otherwise the first paragraph's level sets it. The method returns false at the
     * first mismatch.
     */
    private boolean isFirstLevel(long[] selection, boolean useIndent, float indent) {
        float startIndent = useIndent ? indent : Float.MAX_VALUE;
        byte wpListLevel;
        if (useIndent) {
            wpListLevel = BNUtility.getWPListLevel(startIndent, 0.0F);
        } else {
            wpListLevel = -1;
        }
        for (int rangeIndex = 1; rangeIndex <= (int) selection[0]; rangeIndex++) {
            int pos = rangeIndex * 2;
            long rangeStart = selection[pos];
            // Each range is clipped to its area end, and an empty range is widened to one
            // character so the paragraph at its start is still checked.
            long min = Math.min(doc.getAreaEndOffset(rangeStart), selection[pos + 1]);
            if (min == rangeStart) {
                min = 1L + rangeStart;
            }
            ElementCursor cursor = rangeStart < 0L ? null : doc.getParagraphPath(rangeStart);
            ElementCursor lastCursor = cursor;
            while (cursor != null) {
                Paragraph paragraph = cursor.getElement();
                if (paragraph == null) {
                    break;
                }
                long paraStart = cursor.getStartOffset2();
                if (paraStart >= min) {
                    break;
                }
                byte paraLevel = BNUtility.getWPListLevel(BNUtility.getLFIndent(doc, asm, paragraph, paraStart), 0.0F);
                if (wpListLevel == -1) {
                    wpListLevel = paraLevel;
                } else if (wpListLevel != paraLevel) {
                    ElementCursor.recycle(lastCursor);
                    return false;
                }
                cursor = cursor.next();
                if (cursor != null) {
                    lastCursor = cursor;
                }
            }
            ElementCursor.recycle(lastCursor);
        }
        return true;
    }

    /**
     * For a list paragraph whose level style type is neither -1 nor 23, looks back no further than
     * startLimit for the nearest earlier paragraph at the same paragraph level. Deeper paragraphs
     * are skipped, and a shallower one ends the search. When that paragraph's list level style has
     * the same type and equal data bytes, the paragraph joins that list and listIndex's aux
     * entries are cleared.
     */
    private static void mergePGBNIndex(Document2 document, int listIndex, TextStyle textStyle, Paragraph paragraph,
            long startLimit) {
        byte type = textStyle.getType();
        if (type != -1 && type != 23) {
            long startOffset = paragraph.getStartOffset(document);
            ElementCursor lastCursor = startOffset < 0L ? null : document.getParagraphPath(startOffset);
            ElementCursor cursor = lastCursor.prev();
            if (cursor != null) {
                lastCursor = cursor;
            }
            if (cursor != null && cursor.getElement() != null) {
                // If even the paragraph just before this one starts before startLimit, nothing is
                // merged.
                if (cursor.getElement().getStartOffset(document) < startLimit) {
                    ElementCursor.recycle(lastCursor);
                    return;
                }
                AttributeStyleManager attributeStyleManager = (AttributeStyleManager) document.getAttributeStyleManager();
                int paraLevel = attributeStyleManager.getParaLevel(paragraph);
                byte[] dataBytes = textStyle.getDataBytes();
                while (cursor != null) {
                    Paragraph previous = cursor.getElement();
                    if (previous == null || previous.getStartOffset(document) < startLimit) {
                        ElementCursor.recycle(lastCursor);
                        return;
                    }
                    cursor = cursor.prev();
                    if (cursor != null) {
                        lastCursor = cursor;
                    }
                    // Only the first same-level paragraph is examined; whether it matches or not,
                    // the break after the check ends the search.
                    int previousLevel = attributeStyleManager.getParaLevel(previous);
                    if (previousLevel < paraLevel) {
                        break;
                    }
                    if (previousLevel != paraLevel) {
                        continue;
                    }
                    int showBNIndex = attributeStyleManager.getShowBNIndex(previous);
                    if ((RangeStyle) AuxSheetUtil.getEntry(document.getAuxSheet(), 52, showBNIndex) != null) {
                        byte bnLevel = attributeStyleManager.getBNLevel(previous);
                        TextStyle previousStyle = (TextStyle) AuxSheetUtil.getEntry(document.getAuxSheet(), bnLevel + 53,
                                showBNIndex);
                        if (previousStyle != null) {
                            byte previousType = previousStyle.getType();
                            byte[] previousBytes = previousStyle.getDataBytes();
                            if (type == previousType && Arrays.equals(dataBytes, previousBytes)) {
                                SimpleAttributeSet attr = new SimpleAttributeSet();
                                int[] paraSequences = attributeStyleManager.getParaListSequences(previous, bnLevel);
                                int[] sequences = paraSequences == null ? new int[9] : paraSequences.clone();
                                // The merged paragraph continues the earlier one's numbering:
                                // stored counters {2,0,...} become {3,0,...}, and a paragraph
                                // without stored counters starts from {1,0,...}.
                                sequences[0]++;
                                attributeStyleManager.setBNIndex(attr, showBNIndex);
                                document.setParagraphAttributes(paragraph.getStartOffset(document), 1L, attr);
                                BNUtility.changeListSequences(paragraph, sequences, bnLevel);
                                TableHelper.clearAuxEntries(document, listIndex);
                            }
                        }
                    }
                    break;
                }
                ElementCursor.recycle(lastCursor);
                return;
            }
            ElementCursor.recycle(lastCursor);
        }
    }

    /**
     * Runs the merge for every paragraph with a shown list index whose start lies in [startOffset,
     * endOffset). startOffset is also the merge limit, so no paragraph joins a list found before
     * the range. The whole pass sits between updateLock and updateUnlock, and the unlock sits in a
     * finally block.
     */
    public static void mergePGBNIndex(Document2 document, long startOffset, long endOffset) {
        ListHandler handler = (ListHandler) document.getHandler(5);
        handler.updateLock();
        AttributeStyleManager attributeStyleManager = (AttributeStyleManager) document.getAttributeStyleManager();
        try {
            ElementCursor cursor = startOffset < 0L ? null : document.getParagraphPath(startOffset);
            ElementCursor lastCursor = cursor;
            while (cursor != null) {
                Paragraph paragraph = cursor.getElement();
                if (paragraph == null || paragraph.getStartOffset(document) >= endOffset) {
                    break;
                }
                cursor = cursor.next();
                if (cursor != null) {
                    lastCursor = cursor;
                }
                int showBNIndex = attributeStyleManager.getShowBNIndex(paragraph);
                if (showBNIndex >= 0) {
                    byte bnLevel = attributeStyleManager.getBNLevel(paragraph);
                    mergePGBNIndex(document, showBNIndex,
                            (TextStyle) AuxSheetUtil.getEntry(document.getAuxSheet(), bnLevel + 53, showBNIndex),
                            paragraph, startOffset);
                }
            }
            ElementCursor.recycle(lastCursor);
        } finally {
            handler.updateUnlock();
        }
    }

    /**
     * Handles one paragraph while a list is being created. It deletes the paragraph's spaceCount
     * leading blanks without revision tracking and decides whether the paragraph joins the list. A
     * joining paragraph has its attributes queued in pending and the method returns true.
     * Otherwise pending is flushed, the removed width becomes a special indent, and the method
     * returns false.
     */
    private boolean removeSpace(STWord word, Paragraph paragraph, boolean forceList, int spaceCount, int listId,
            RangeStyle rangeStyle, TextStyle[] textStyles, ArrayList<Integer> indexes, byte level, boolean firstLevel,
            boolean firstParagraph, float indent, boolean hasContent, ArrayList<Object> pending, int oldListIndex) {
        SimpleAttributeSet attr = new SimpleAttributeSet();
        long startOffset = paragraph.getStartOffset(doc);
        Boolean pendingFlag = true;
        float width;
        float lfIndent;
        boolean removed;
        // The blanks are measured before deletion. When the existing indent exceeds their width,
        // it is added: indent 36 with width 12 gives 48, while indent 10 with width 12 gives 12.
        // Outside forceList, measured blanks also clear firstLevel so the level comes from the
        // indent.
        if (spaceCount > 0) {
            lfIndent = BNUtility.getLFIndent(doc, asm, paragraph, startOffset);
            long count = spaceCount;
            width = ViewUtil.getRangeWidth(word, startOffset, startOffset + count, false);
            if (width > 0.0F) {
                width = lfIndent > 0.0F && lfIndent > width ? width + lfIndent : width;
                if (!forceList) {
                    lfIndent = width;
                    firstLevel = false;
                } else {
                    lfIndent = width;
                }
            }
            // Revision tracking is switched off only around the deletion and restored to its
            // previous value right after it.
            boolean editTracking = ((WPDocument) doc).isTrackRevisions();
            ((WPDocument) doc).setTrackRevisions(false);
            doc.remove(startOffset, count);
            ((WPDocument) doc).setTrackRevisions(editTracking);
            removed = true;
        } else {
            // Without blanks to remove, firstParagraph is cleared, so only forceList, content or
            // an old list can make this paragraph join.
            firstParagraph = false;
            lfIndent = 0.0F;
            removed = false;
            width = 0.0F;
        }
        long length = Math.max(1L, paragraph.getLength(doc) - 1L);
        short[] attributes = paragraph.getAttributes(doc);
        boolean lrPara = BNUtility.isLRPara(doc, attributes);
        // The paragraph joins when it has content, when it is not an LR paragraph and is either
        // the first one or forced, or when its old list has an aux entry. Failing those, a non-LR
        // paragraph inside a text cell still joins.
        boolean makeList = hasContent || !(lrPara || !firstParagraph && !forceList)
                || TableHelper.hasAuxEntry(doc, oldListIndex);
        if (!makeList) {
            makeList = !lrPara && TableUtils.isInsideTextCell(startOffset, doc);
        }
        SimpleAttributeSet pendingAttr;
        if (pending.size() > 0) {
            pendingAttr = (SimpleAttributeSet) pending.get(3);
        } else {
            pendingAttr = null;
        }
        if (makeList) {
            // The old list and the list it links to are added to indexes, so they are renumbered
            // with the new list afterwards.
            if (indexes != null) {
                TableHelper.addUnique(indexes, oldListIndex);
                RangeStyle oldRangeStyle = (RangeStyle) AuxSheetUtil.getEntry(doc.getAuxSheet(), 52, oldListIndex);
                if (oldRangeStyle != null) {
                    TableHelper.addUnique(indexes, oldRangeStyle.getIndex());
                }
            }
            // styleLevel is the level whose TextStyle carries the paragraph's based style, or -1.
            int basedStyle = asm.getBasedStyle(paragraph);
            byte styleLevel = -1;
            if (basedStyle != -1) {
                for (int pos = 0; pos < textStyles.length; pos++) {
                    if (basedStyle == textStyles[pos].getSequence()) {
                        styleLevel = (byte) pos;
                        break;
                    }
                }
            }
            // The level is resolved in order: the given level; then the old list's level from the
            // paragraph attributes; then styleLevel; then 0 when firstLevel; then paragraph level
            // minus 1 for priority 0; and finally a level derived from the indent.
            if (level < 0) {
                if (oldListIndex < 0) {
                    level = -1;
                } else {
                    level = asm.getBNLevel(attributes);
                }
            }
            if (level < 0) {
                if (styleLevel < 0) {
                    if (firstLevel) {
                        styleLevel = 0;
                    } else {
                        styleLevel = level;
                    }
                }
                if (styleLevel < 0 && rangeStyle.getPriority() == 0) {
                    styleLevel = (byte) (asm.getParaLevel(paragraph) - 1);
                }
                if (styleLevel < 0) {
                    level = BNUtility.getWPListLevel(
                            !removed ? BNUtility.getLFIndent(doc, asm, paragraph, startOffset) : lfIndent, indent);
                } else {
                    level = styleLevel;
                }
                // Only a level derived here is clamped to the styles present. A tabbed list with
                // one style turns a derived level 3 into 0.
                if (level >= textStyles.length) {
                    level = (byte) (textStyles.length - 1);
                }
            }
            asm.setHideBulletNumber(attr, false);
            int styleId = textStyles[level].getSequence();
            // A level that carries a paragraph style applies it when needed. A compact list still
            // writes the list id and level directly, and other lists write Integer.MIN_VALUE and
            // -1. Levels without a style get the list id, the level and the level's first-line
            // indent.
            if (styleId > -1) {
                if (basedStyle != styleId) {
                    doc.setParagraphStyle(startOffset, length, styleId);
                }
                if (rangeStyle.isCompact()) {
                    asm.setBNIndex(attr, listId);
                    asm.setBNLevel(attr, level);
                } else {
                    asm.setBNIndex(attr, Integer.MIN_VALUE);
                    asm.setBNLevel(attr, (byte) -1);
                }
            } else {
                asm.setBNIndex(attr, listId);
                asm.setBNLevel(attr, level);
                updateListParaAttr(attributes, attr, textStyles[level].getFirstLineIndentValue());
            }
            // Pending runs work as in changeListSpecialLevel. An equal attribute set only extends
            // the run and returns early, while a different one writes the old run and starts a new
            // one carrying the flag and the new attributes.
            if (pending.size() == 0) {
                pending.add(0, Long.valueOf(startOffset));
                pending.add(1, Long.valueOf(startOffset + length));
            } else {
                long pendingStart = (Long) pending.get(0);
                if (pendingAttr.sameAs(attr)) {
                    pending.set(1, startOffset + length);
                    return true;
                }
                long pendingEnd = (Long) pending.get(1);
                doc.setParagraphAttributes(pendingStart, pendingEnd - pendingStart, pendingAttr);
                pending.set(0, startOffset);
                pending.set(1, startOffset + length);
            }
            pending.add(2, pendingFlag);
            pending.add(3, attr);
            return true;
        }
        // A paragraph that does not join closes the pending run first, so queued list attributes
        // land before this paragraph gets its special indent.
        BNUtility.setRangeParaAttribute(doc, pending);
        if (width > 0.0F) {
            asm.setParaSpecialIndentType(attr, 1);
            asm.setParaSpecialIndentValue(attr, width);
            doc.setParagraphAttributes(startOffset, length, attr);
        }
        return false;
    }

    /**
     * Variant of removeSpace used by createCorrectList. It deletes the leading blanks; then only a
     * paragraph based on styleId, the style of the first paragraph, gets the list id, the level (a
     * negative level becomes 0) and the level's indent. Any other paragraph only receives the
     * removed width as a special indent, and nothing at all when no width was measured.
     */
    private void removeSpace2(STWord word, Paragraph paragraph, int spaceCount, int listId, RangeStyle rangeStyle,
            TextStyle[] textStyles, long areaStartOffset, byte level, boolean hasContent, int styleId,
            boolean shiftIndents) {
        SimpleAttributeSet attr = new SimpleAttributeSet();
        long startOffset = paragraph.getStartOffset(doc);
        float lfIndent = BNUtility.getLFIndent(doc, asm, paragraph, startOffset);
        float width;
        if (spaceCount > 0) {
            long count = spaceCount;
            width = ViewUtil.getRangeWidth(word, startOffset, startOffset + count, false);
            if (width > 0.0F) {
                if (lfIndent > 0.0F && lfIndent > width) {
                    width += lfIndent;
                }
                // The shift is the added width in twentieths, net of the existing indent. Example:
                // indent 0 and width 18 shifts by toTwentiethsInt(18), while indent 36 and width
                // 12 gives width 48 and a shift of toTwentiethsInt(12). With shiftIndents, every
                // level's left, right and first-line indent moves by that amount.
                int shift = MeasureUtil.toTwentiethsInt(lfIndent > 0.0F ? width - lfIndent : width);
                if (shiftIndents && shift > 0) {
                    for (int pos = 0; pos < textStyles.length; pos++) {
                        textStyles[pos].setLeftIndent(textStyles[pos].getLeftIndent() + shift);
                        textStyles[pos].setRightIndent(textStyles[pos].getRightIndent() + shift);
                        textStyles[pos].setFirstLineIndent(textStyles[pos].getFirstLineIndent() + shift);
                    }
                }
            }
            boolean editTracking = ((WPDocument) doc).isTrackRevisions();
            ((WPDocument) doc).setTrackRevisions(false);
            doc.remove(startOffset, count);
            ((WPDocument) doc).setTrackRevisions(editTracking);
        } else {
            width = 0.0F;
        }
        long length = Math.max(1L, paragraph.getLength(doc) - 1L);
        if (asm.getBasedStyle(paragraph) == styleId) {
            if (level < 0) {
                level = 0;
            }
            asm.setHideBulletNumber(attr, false);
            asm.setBNIndex(attr, listId);
            asm.setBNLevel(attr, level);
            updateListParaAttr(paragraph, attr, textStyles[level].getFirstLineIndentValue());
        } else {
            if (!(width > 0.0F)) {
                return;
            }
            asm.setParaSpecialIndentType(attr, 1);
            asm.setParaSpecialIndentValue(attr, width);
        }
        doc.setParagraphAttributes(startOffset, length, attr);
    }

    /**
     * Starts a new list at the paragraph of the first selection range for restart types 2 and 3.
     * It clones the paragraph's RangeStyle without link or compact flag, builds level styles,
     * creates a list id and either relinks only this paragraph or moves the paragraph and the rest
     * of the old list with updateList. The paragraph must show a list that has a RangeStyle entry,
     * because that entry is cast and cloned without a check.
     */
    public static void restartList(STWord word) {
        int restartType = BNUtility.getRightMenuRestartListType(word);
        if (restartType != 2 && restartType != 3) {
            return;
        }
        Document2 document = word.getDocument();
        long[] selection = word.getSelectionArray2();
        Paragraph paragraph = document.getParagraph(selection[2]);
        if (paragraph == null) {
            return;
        }
        AttributeStyleManager attributeStyleManager = (AttributeStyleManager) document.getAttributeStyleManager();
        int showBNIndex = attributeStyleManager.getShowBNIndex(paragraph);
        byte bnLevel;
        if (showBNIndex < 0) {
            bnLevel = -1;
        } else {
            bnLevel = attributeStyleManager.getBNLevel(paragraph);
        }
        DoorsRecord auxSheet = document.getAuxSheet();
        ListParaInfo listInfo = ListSelectionUtil.computeListInfo(word, selection, false, 2, -1);
        RangeStyle rangeStyle = (RangeStyle) ((RangeStyle) AuxSheetUtil.getEntry(auxSheet, 52, showBNIndex)).clone();
        rangeStyle.setIndex(-1);
        rangeStyle.setCompact(false);
        int count;
        // Tabbed lists store one level style and all other lists nine; the same count is used
        // wherever this class reads level styles from the aux sheet.
        if (rangeStyle.isTabbed()) {
            count = 1;
        } else {
            count = 9;
        }
        TextStyle[] textStyles;
        boolean linked;
        int newLevel;
        // Type 3 reads the current list's level styles. With a single paragraph and a link style
        // they are kept shared, and the new list is linked back to the old one as compact;
        // otherwise they are cloned, and in both cases the levels are left unchanged (-1).
        if (restartType == 3) {
            textStyles = new TextStyle[count];
            for (int pos = 0; pos < count; pos++) {
                textStyles[pos] = (TextStyle) AuxSheetUtil.getEntry(auxSheet, pos + 53, showBNIndex);
            }
            linked = !listInfo.isMultiPara() && BNUtility.hasLinkStyle(textStyles);
            if (!linked) {
                TextStyle[] copies = new TextStyle[count];
                for (int pos = 0; pos < count; pos++) {
                    copies[pos] = (TextStyle) textStyles[pos].clone();
                }
                textStyles = copies;
            }
            bnLevel = -1;
            newLevel = -1;
        } else {
            // Type 2 builds fresh levels from a clone of the current level's style, indented at
            // the selection's minimum indent converted to twentieths. The first built level is
            // moved from bnLevel to level 0, unlocked and given marker 0, and the paragraph is
            // placed at level 0.
            int indent = MeasureUtil.toTwentiethsInt(listInfo.getMinIndent());
            TextStyle[] levelStyles = new TextStyle[count];
            textStyles = NumberStyleFactory.buildLevels(attributeStyleManager, restartType,
                    (TextStyle) ((TextStyle) AuxSheetUtil.getEntry(auxSheet, bnLevel + 53, showBNIndex)).clone(), indent);
            BNUtility.changeListLevel(textStyles[0], bnLevel, (byte) 0);
            textStyles[0].setLocked(false);
            textStyles[0].setMarker((byte) 0);
            linked = false;
            newLevel = 0;
        }
        // A linked restart points the new list at the old one; an unlinked restart sets its start
        // to 0.
        if (linked) {
            rangeStyle.setIndex(showBNIndex);
            rangeStyle.setCompact(true);
        } else {
            rangeStyle.setStart(0);
        }
        WListHandler handler = (WListHandler) document.getHandler(5);
        int listId = handler.createListID(rangeStyle, textStyles, true);
        // Compact restart: only this paragraph is switched to the new id, with the level it
        // already has. The change sits between two list update edits, and both the old and new
        // list are renumbered from the paragraph.
        if (rangeStyle.isCompact()) {
            long startOffset = paragraph.getStartOffset(document);
            ArrayList<Integer> indexes = new ArrayList<>();
            TableHelper.addUnique(indexes, showBNIndex);
            TableHelper.addUnique(indexes, listId);
            long[] offsets = {startOffset};
            BNUtility.addListUpdateEdit(document, handler, offsets, indexes, true, true);
            try {
                handler.isListChangeUpdate = true;
                int basedStyle = attributeStyleManager.getBasedStyle(paragraph);
                byte paraLevel = attributeStyleManager.getBNLevel(paragraph);
                long length = Math.max(1L, paragraph.getLength(document) - 1L);
                SimpleAttributeSet attr = new SimpleAttributeSet();
                attributeStyleManager.setHideBulletNumber(attr, false);
                // As in removeSpace, a level carrying a paragraph style applies it and writes no
                // list id unless the paragraph is already based on it; a level without a style
                // writes the list id and indent directly.
                int styleId = textStyles[paraLevel].getSequence();
                if (styleId > -1) {
                    if (basedStyle != styleId) {
                        document.setParagraphStyle(startOffset, length, styleId);
                        attributeStyleManager.setBNIndex(attr, Integer.MIN_VALUE);
                        attributeStyleManager.setBNLevel(attr, (byte) -1);
                    } else {
                        attributeStyleManager.setBNIndex(attr, listId);
                        attributeStyleManager.setBNLevel(attr, paraLevel);
                    }
                } else {
                    attributeStyleManager.setBNIndex(attr, listId);
                    attributeStyleManager.setBNLevel(attr, paraLevel);
                    handler.updateListParaAttr(paragraph, attr, textStyles[paraLevel].getFirstLineIndentValue());
                }
                document.setParagraphAttributes(startOffset, length, attr);
            } finally {
                handler.isListChangeUpdate = false;
            }
            handler.updateBNSequence(indexes, false, offsets, true);
            BNUtility.addListUpdateEdit(document, handler, offsets, indexes, false, true);
        } else {
            // Non-compact restart moves the paragraph and, through changeSpecialList, the
            // following paragraphs of the old list into the new id with force, so no style
            // comparison can block it.
            handler.updateList(showBNIndex, listId, selection[2], bnLevel, (byte) newLevel, true);
        }
    }

    /**
     * Computes a paragraph's counters from one known earlier paragraph, such as a listFC last
     * paragraph, without walking the document. It returns zeros when the list is section-aligned
     * and that paragraph lies in an earlier section, or when isSameList answers 2. It returns null
     * when the earlier paragraph does not count or a backward scan is needed, so callers fall back
     * to getListSequence.
     */
    private int[] searchBufferList(Paragraph paragraph, int ignoreState, RangeStyle rangeStyle, TextStyle[] textStyles,
            int listIndex, byte level, long offset, long areaStartOffset, int ignoreMode) {
        int[] result = null;
        if (paragraph != null && rangeStyle != null && textStyles != null && level < textStyles.length
                && textStyles[level] != null) {
            byte marker;
            if (!textStyles[level].isLocked()) {
                marker = -1;
            } else {
                marker = textStyles[level].getMarker();
            }
            // The section check is skipped for text objects and for the two area masks, whose
            // offsets are handled by the getHF* helpers elsewhere.
            if (!BNUtility.isTextObject(areaStartOffset) && areaStartOffset != 1152921504606846976L
                    && areaStartOffset != 2305843009213693952L && rangeStyle.isAligned()) {
                Paragraph section = doc.getSection(offset);
                if (paragraph.getStartOffset(doc) < section.getStartOffset(doc)) {
                    return new int[9];
                }
            }
            int showBNIndex = asm.getShowBNIndex(paragraph);
            int sameList = BNUtility.isSameList(doc, showBNIndex, rangeStyle, listIndex);
            // Only a paragraph of the same list whose ignore state is not 0, and not 2 unless
            // ignoreMode is 2, is used; otherwise the result is null.
            if (sameList > 0 && ignoreState != 0 && (ignoreState != 2 || ignoreMode == 2)) {
                if (sameList == 2) {
                    return new int[9];
                }
                byte bnLevel = asm.getBNLevel(paragraph);
                if (bnLevel >= level) {
                    int[] paraSequences = asm.getParaListSequences(paragraph, bnLevel);
                    int[] sequences;
                    if (paraSequences == null) {
                        sequences = new int[9];
                    } else {
                        sequences = paraSequences.clone();
                    }
                    // Same counting rule as getSequence: the counter at the level rises unless
                    // ignore state 3 applies with a non-zero ignoreMode at the same level, and the
                    // slots deeper than the level are cleared when the earlier paragraph was
                    // deeper.
                    if (ignoreState != 3 || ignoreMode == 0 || bnLevel != level) {
                        sequences[level]++;
                    }
                    if (bnLevel > level) {
                        for (int pos = level + 1; pos < 9; pos++) {
                            sequences[pos] = 0;
                        }
                    }
                    return sequences;
                }
                // A shallower earlier paragraph in a priority-0 list needs the deeper slots
                // searched for, which only getListSequence does, so null is returned.
                if (rangeStyle.getPriority() == 0 && (marker < 0 || marker > 0 && bnLevel > marker - 1)) {
                    return null;
                }
                if (bnLevel >= 0) {
                    int[] paraSequences = asm.getParaListSequences(paragraph, bnLevel);
                    if (paraSequences != null) {
                        result = paraSequences.clone();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Renumbers the lists in listIds over the area at offset and fires one change event covering
     * what was touched. range[2] carries the end of the last renumbered paragraph, or -1 when none
     * was. Text objects are visited one after another along the getListSolidObjectByOffset chain,
     * and the two area masks handled by the getHF* helpers are visited piece by piece.
     */
    private void updateRangeBNSequence(int[] listIds, RangeStyle[] rangeStyles, TextStyle[][] textStyles,
            int[] linkIds, long offset, boolean fireEvent, boolean skipRemoved) {
        long areaKind = WpTextUtils.getAreaMask(offset);
        boolean textObject = BNUtility.isTextObject(offset);
        long[] range = {offset, doc.getAreaEndOffset(offset), -1L};
        // Events go out only when the caller asks for them and isForbidFireEvent is off.
        boolean fire = fireEvent && !isForbidFireEvent;
        ChangeEvent event;
        if (textObject) {
            EditableObject object = TableHelper.findObjectAt(doc, range[1]);
            boolean found = object != null;
            if (found) {
                TextObject current = (TextObject) object.getDataObject(); // choice: the box's text object is its data object
                // With skipRemoved, a starting text object marked removed is replaced by the next
                // list object, and the method returns without renumbering when there is none.
                if (current != null && skipRemoved && current.isRemove()) {
                    object = WPShapeUtil.getListSolidObjectByOffset(doc, object, false);
                    if (object == null) {
                        found = false;
                    } else {
                        TextObject next = (TextObject) object.getDataObject();
                        range[0] = next.getRange().getStartOffset(doc);
                        range[1] = next.getRange().getEndOffset(doc);
                    }
                }
            }
            long start = range[0];
            while (found) {
                start = range[0];
                range[2] = -1L;
                // The object loop ends when a pass reaches the end of the paragraph chain, or
                // after the first pass while isUpdatePaste is set by paste.
                if (updateRangeBNSequence(listIds, rangeStyles, textStyles, linkIds, range, fireEvent) || isUpdatePaste) {
                    break;
                }
                object = WPShapeUtil.getListSolidObjectByOffset(doc, object, false);
                if (object == null) {
                    break;
                }
                // Each finished object fires its own event from its start to the later of its end
                // and the last renumbered paragraph's end.
                if (range[2] != -1L && fire) {
                    range[2] = Math.max(range[1], range[2]);
                    ChangeEvent rangeEvent = new ChangeEvent(doc, start, range[2] - start, 4, 131072);
                    ((WPDocument) doc).fireChangedUpdate(rangeEvent);
                }
                TextObject next = (TextObject) object.getDataObject();
                range[0] = next.getRange().getStartOffset(doc);
                range[1] = next.getRange().getEndOffset(doc);
            }
            asm.resetAttrMemory();
            if (range[2] == -1L || !fire) {
                return;
            }
            event = new ChangeEvent(doc, start, range[2] - start, 4, 131072);
        } else {
            long start = range[0];
            // The area piece bounds come from getHFEndOffset and getHFStartOffset, and later
            // pieces come from getHFOffsetNext until a pass reaches the chain end or no piece is
            // left.
            if (areaKind == 1152921504606846976L || areaKind == 2305843009213693952L) {
                range[1] = BNUtility.getHFEndOffset(doc, start);
                range[0] = BNUtility.getHFStartOffset(doc, range[1] - 1L);
                while (!updateRangeBNSequence(listIds, rangeStyles, textStyles, linkIds, range, fireEvent)) {
                    long[] next = BNUtility.getHFOffsetNext(doc, range[1] - 1L);
                    if (next == null) {
                        break;
                    }
                    range[0] = next[0];
                    range[1] = next[1];
                }
            } else {
                updateRangeBNSequence(listIds, rangeStyles, textStyles, linkIds, range, fireEvent);
            }
            asm.resetAttrMemory();
            if (range[2] == -1L || !fire) {
                return;
            }
            // The event covers at least the whole range: start 0, area end 500 and last renumbered
            // end 120 give an event of length 500.
            range[2] = Math.max(range[1], range[2]);
            event = new ChangeEvent(doc, start, range[2] - start, 4, 131072);
        }
        ((WPDocument) doc).fireChangedUpdate(event);
    }

    /**
     * Counterpart of adjustBNSequence(long[]) restricted to the lists in listIds, with the same
     * return rule. It also records each renumbered paragraph's end in range[2], and it returns
     * true without work when either bound is negative.
     */
    private boolean updateRangeBNSequence(int[] listIds, RangeStyle[] rangeStyles, TextStyle[][] textStyles,
            int[] linkIds, long[] range, boolean fireEvent) {
        if (range[0] >= 0L && range[1] >= 0L) {
            long areaStartOffset = doc.getAreaStartOffset(range[0]);
            ElementCursor cursor = range[0] < 0L ? null : doc.getParagraphPath(range[0]);
            ElementCursor lastCursor = cursor;
            Paragraph prevParagraph = null;
            int prevListIndex = -1;
            int ignoreState = -2;
            boolean result;
            try {
                while (true) {
                    if (cursor == null) {
                        result = false;
                        break;
                    }
                    Paragraph paragraph = cursor.getElement();
                    if (paragraph == null) {
                        result = true;
                        break;
                    }
                    long paraStart = cursor.getStartOffset2();
                    if (paraStart >= range[1]) {
                        result = false;
                        break;
                    }
                    cursor = cursor.next();
                    if (cursor != null) {
                        lastCursor = cursor;
                    }
                    int showBNIndex = asm.getShowBNIndex(paragraph);
                    byte bnLevel;
                    if (showBNIndex < 0) {
                        bnLevel = -1;
                    } else {
                        bnLevel = asm.getBNLevel(paragraph);
                    }
                    // Paragraphs outside any list, or of lists not in listIds, reset ignoreState
                    // to -2, so list paragraphs separated by them are judged without the earlier
                    // state.
                    if (bnLevel < 0 || showBNIndex < 0) {
                        prevParagraph = paragraph;
                        ignoreState = -2;
                        continue;
                    }
                    // isSameList with the arrays gives the position of the matching list in
                    // listIds, or -1; a matching position without a RangeStyle is treated as no
                    // match.
                    int listPos = bnLevel >= 0 && showBNIndex >= 0
                            ? BNUtility.isSameList(doc, showBNIndex, listIds, rangeStyles) : -1;
                    if (listPos != -1 && rangeStyles[listPos] != null) {
                        ArrayList<Object> listFCData = getListFCData(showBNIndex);
                        if (listFCData == null) {
                            prevParagraph = paragraph;
                            ignoreState = -2;
                            continue;
                        }
                        RangeStyle rangeStyle = (RangeStyle) listFCData.get(1);
                        TextStyle[] levelStyles = (TextStyle[]) listFCData.get(2);
                        long paraEnd = cursor != null && cursor.getElement() != null ? cursor.getStartOffset2()
                                : paragraph.getEndOffset(doc);
                        ignoreState = BNUtility.isIgoreListNum(doc, paragraph, paraStart, paraEnd, true, prevParagraph,
                                ignoreState, revisionSetting, viewMode);
                        if (ignoreState == 0) {
                            prevParagraph = paragraph;
                            continue;
                        }
                        Paragraph firstParagraph = (Paragraph) listFCData.get(3);
                        Paragraph lastParagraph = (Paragraph) listFCData.get(4);
                        int lastIgnoreState = (Integer) listFCData.get(5);
                        if (firstParagraph == null) {
                            listFCData.set(3, paragraph);
                        }
                        listFCData.set(4, paragraph);
                        listFCData.set(5, ignoreState);
                        int linkIndex = rangeStyle.getIndex();
                        Paragraph linkedFirst;
                        ArrayList<Object> linkedData;
                        Paragraph linkedLast;
                        int linkedIgnoreState;
                        if (linkIndex != -1) {
                            linkedData = getListFCData(linkIndex);
                            if (linkedData != null) {
                                linkedFirst = (Paragraph) linkedData.get(3);
                                linkedLast = (Paragraph) linkedData.get(4);
                                linkedIgnoreState = (Integer) linkedData.get(5);
                            } else {
                                linkedLast = null;
                                linkedFirst = null;
                                linkedIgnoreState = -1;
                            }
                        } else {
                            linkedData = null;
                            linkedLast = null;
                            linkedFirst = null;
                            linkedIgnoreState = -1;
                        }
                        boolean compact = rangeStyle.isCompact();
                        // Compact lists missing a tracked paragraph look backwards with
                        // getFirstPreListPara, both for their own list and for the linked list.
                        if (compact) {
                            if (lastParagraph == null) {
                                lastParagraph = BNUtility.getFirstPreListPara(doc, paraStart - 1L, showBNIndex, -1, -2);
                            }
                            if (linkedLast == null) {
                                linkedLast = BNUtility.getFirstPreListPara(doc, paraStart - 1L, linkIndex, -1, -2);
                            }
                        }
                        Paragraph previousListPara;
                        if (linkedLast != null && (lastParagraph == null
                                || !compact && linkedLast.getStartOffset(doc) > lastParagraph.getStartOffset(doc))) {
                            previousListPara = linkedLast;
                        } else {
                            previousListPara = lastParagraph;
                        }
                        if (previousListPara != null) {
                            prevListIndex = asm.getShowBNIndex(previousListPara);
                        }
                        // Unlike adjustBNSequence, levels restart only for compact lists whose
                        // link names the previous paragraph's list.
                        boolean restartLevels = prevListIndex >= 0 && prevListIndex != showBNIndex && rangeStyle != null
                                && rangeStyle.isCompact() && rangeStyle.getIndex() == prevListIndex;
                        int[] sequences;
                        // Fresh start rules: adjustType 1 starts from zeros, no linked paragraph
                        // scans back with getListSequence, and a linked paragraph is continued
                        // through searchBufferList.
                        if (lastParagraph == null) {
                            if (adjustType == 1) {
                                sequences = new int[9];
                            } else if (linkedLast == null) {
                                sequences = getListSequence(rangeStyle, levelStyles, showBNIndex, bnLevel, paraStart, -1,
                                        areaStartOffset, ignoreState);
                            } else {
                                sequences = searchBufferList(linkedLast, linkedIgnoreState, rangeStyle, levelStyles,
                                        showBNIndex, bnLevel, paraStart, areaStartOffset, ignoreState);
                            }
                        } else {
                            sequences = null;
                        }
                        if (sequences == null) {
                            if (lastParagraph == null) {
                                sequences = new int[9];
                            } else {
                                // Continues from the later of the two tracked paragraphs, the
                                // list's own one winning a tie, with the ignore state stored
                                // alongside it.
                                if (linkedLast == null
                                        || linkedLast.getStartOffset(doc) <= lastParagraph.getStartOffset(doc)) {
                                    linkedLast = lastParagraph;
                                    linkedIgnoreState = lastIgnoreState;
                                }
                                sequences = searchBufferList(linkedLast, linkedIgnoreState, rangeStyle, levelStyles,
                                        showBNIndex, bnLevel, paraStart, areaStartOffset, ignoreState);
                            }
                        }
                        if (linkedData != null) {
                            if (linkedFirst == null) {
                                linkedData.set(3, paragraph);
                            }
                            linkedData.set(4, paragraph);
                            linkedData.set(5, ignoreState);
                        }
                        if (sequences == null) {
                            sequences = getListSequence(rangeStyle, levelStyles, showBNIndex, bnLevel, paraStart, -1,
                                    firstParagraph != null ? firstParagraph.getStartOffset(doc) : areaStartOffset,
                                    ignoreState);
                        }
                        if (restartLevels) {
                            for (int pos = bnLevel; pos < 9; pos++) {
                                sequences[pos] = 0;
                            }
                        }
                        // Remembers how far renumbering reached, so the caller's change event
                        // covers this paragraph.
                        range[2] = paraEnd;
                        BNUtility.changeListSequences(paragraph, sequences, bnLevel);
                    } else {
                        ignoreState = -2;
                    }
                    prevParagraph = paragraph;
                }
            } finally {
                ElementCursor.recycle(lastCursor);
            }
            return result;
        }
        return true;
    }

    /**
     * Collects start offsets for one combined renumbering: 0 and each fixed area mask whose length
     * is non-zero, plus the first list text object found by the getListFirstTextObject calls. All
     * of them are passed to updateBNSequence in a single call.
     */
    @Override
    public void adjustAllBNSequence(ArrayList<Integer> indexes, boolean fireEvent) {
        ArrayList<Long> starts = new ArrayList<>();
        starts.add(Long.valueOf(0L));
        if (doc.getLength(1152921504606846976L) > 0L) {
            starts.add(Long.valueOf(1152921504606846976L));
        }
        if (doc.getLength(3458764513820540928L) > 0L) {
            starts.add(Long.valueOf(3458764513820540928L));
        }
        if (doc.getLength(4611686018427387904L) > 0L) {
            starts.add(Long.valueOf(4611686018427387904L));
        }
        TextObject listFirstTextObject = WPShapeUtil.getListFirstTextObject(doc, false, 0L);
        if (listFirstTextObject != null) {
            starts.add(Long.valueOf(listFirstTextObject.getRange().getStartOffset(doc)));
        }
        TextObject listFirstTextObject1 = WPShapeUtil.getListFirstTextObject(doc, true, 0L);
        if (listFirstTextObject1 != null) {
            starts.add(Long.valueOf(listFirstTextObject1.getRange().getStartOffset(doc)));
        }
        TextObject listFirstTextObject2 = WPShapeUtil.getListFirstTextObject(doc, false, 1152921504606846976L);
        // The second mask is only asked for when the first yields no list text object, so at most
        // one of the two is added.
        if (listFirstTextObject2 != null || (listFirstTextObject2 = WPShapeUtil.getListFirstTextObject(doc, false,
                2305843009213693952L)) != null) {
            starts.add(Long.valueOf(listFirstTextObject2.getRange().getStartOffset(doc)));
        }
        int size = starts.size();
        long[] offsets = new long[size];
        for (int pos = 0; pos < size; pos++) {
            offsets[pos] = starts.get(pos);
        }
        updateBNSequence(indexes, false, offsets, fireEvent);
    }

    /**
     * Renumbers the area at offset 0 and each of the three fixed area masks that has content, one
     * adjustBNSequence(long) call each.
     */
    @Override
    public void adjustAllBNSequence(boolean fireEvent) {
        adjustBNSequence(0L);
        if (doc.getLength(1152921504606846976L) > 0L) {
            adjustBNSequence(1152921504606846976L);
        }
        if (doc.getLength(3458764513820540928L) > 0L) {
            adjustBNSequence(3458764513820540928L);
        }
        if (doc.getLength(4611686018427387904L) > 0L) {
            adjustBNSequence(4611686018427387904L);
        }
    }

    /**
     * Renumbers from offset through its area, or through the chain of list text objects or of area
     * pieces. adjustListBegin and adjustListEnd bracket the work, and resetAttrMemory runs after
     * it.
     */
    @Override
    public void adjustBNSequence(long offset) {
        // Only the outermost call sets and clears isListChangeUpdate, so a nested call leaves the
        // caller's flag in place.
        boolean ownUpdate = !isListChangeUpdate;
        try {
            adjustListBegin();
            if (ownUpdate) {
                isListChangeUpdate = true;
            }
            long areaKind = WpTextUtils.getAreaMask(offset);
            boolean textObject = BNUtility.isTextObject(offset);
            long[] range = {offset, doc.getAreaEndOffset(offset)};
            if (textObject) {
                EditableObject object = TableHelper.findObjectAt(doc, range[1]);
                // Each pass that stops short of the chain end moves on to the next list text
                // object. Its range is taken from the object's paragraph rows only when both its
                // first and last paragraph exist.
                while (!adjustBNSequence(range)) {
                    object = WPShapeUtil.getListSolidObjectByOffset(doc, object, false);
                    if (object == null) {
                        break;
                    }
                    ComposeElement composeElement = ((TextObject) object.getDataObject()).getRange();
                    Paragraph first = (Paragraph) composeElement.getSheet()
                            .getValueAt(composeElement.getStartParaRow(doc), 0);
                    Paragraph last = (Paragraph) composeElement.getSheet()
                            .getValueAt(composeElement.getEndParaRow(doc) - 1, 0);
                    if (first != null && last != null) {
                        range[0] = composeElement.getStartOffset(doc);
                        range[1] = composeElement.getEndOffset(doc);
                    }
                }
            } else {
                // Area pieces come from getHFEndOffset and getHFStartOffset, then getHFOffsetNext;
                // the loop ends when a pass reaches the chain end or no next piece exists.
                if (areaKind == 1152921504606846976L || areaKind == 2305843009213693952L) {
                    range[1] = BNUtility.getHFEndOffset(doc, offset);
                    range[0] = BNUtility.getHFStartOffset(doc, range[1] - 1L);
                    do {
                        if (adjustBNSequence(range)) {
                            break;
                        }
                        range = BNUtility.getHFOffsetNext(doc, range[1] - 1L);
                    } while (range != null);
                } else {
                    adjustBNSequence(range);
                }
            }
            this.asm.resetAttrMemory();
        } finally {
            adjustListEnd();
            if (ownUpdate) {
                isListChangeUpdate = false;
            }
        }
    }

    /**
     * Creates a list id from the given styles and applies it to the paragraphs from offset's
     * paragraph to offset plus length (at least one character), stripping leading blanks through
     * removeSpace2. Only paragraphs based on the first paragraph's style get list attributes. The
     * change sits between two list update edits, with paragraph mode off, and is renumbered
     * afterwards; when no leaf is found at the start, nothing beyond the id and the first edit
     * happens.
     */
    protected void createCorrectList(STWord word, long offset, long length, RangeStyle rangeStyle,
            TextStyle[] textStyles, byte level, boolean keepIndex, int index) {
        Paragraph paragraph = doc.getParagraph(offset);
        if (paragraph == null) {
            return;
        }
        RevisionEditor revisionEditor = ((WPDocument) doc).getRevisionEditor();
        boolean paragraphMode = revisionEditor.isParagraphMode();
        int listId = createListID(rangeStyle, textStyles, !keepIndex);
        ArrayList<Integer> indexes = new ArrayList<>();
        TableHelper.addUnique(indexes, listId);
        long[] offsets = {offset};
        BNUtility.addListUpdateEdit(doc, this, offsets, indexes, true, true);
        boolean created = false;
        try {
            isListChangeUpdate = true;
            long end = Math.max(1L, length) + offset;
            long startOffset = paragraph.getStartOffset(doc);
            ElementCursor lastCursor = startOffset < 0L ? null : doc.getLeafPath(startOffset);
            if (lastCursor != null && lastCursor.getElement() != null) {
                revisionEditor.setParagraphMode(false);
                long areaStartOffset = doc.getAreaStartOffset(startOffset);
                long min = Math.min(doc.getAreaEndOffset(startOffset), end);
                lastCursor.getElement();
                int basedStyle = asm.getBasedStyle(paragraph);
                // Level indents shift by the removed blank width only for the first paragraph and
                // only when keepIndex is false; shiftIndents is cleared on the next paragraph.
                boolean shiftIndents = !keepIndex;
                boolean notInTable = ControlUtil.getAreaType(startOffset) != 5;
                boolean deletedShown;
                boolean insertedShown;
                boolean formatShown;
                // The shown flags compare slots 0, 2 and 4 of revisionSetting with 6; without
                // revisionSetting all three are false.
                if (revisionSetting != null) {
                    deletedShown = revisionSetting[0] == 6;
                    insertedShown = revisionSetting[2] == 6;
                    formatShown = revisionSetting[4] == 6;
                } else {
                    deletedShown = false;
                    insertedShown = false;
                    formatShown = false;
                }
                ElementCursor cursor = lastCursor;
                int spaceCount = 0;
                boolean onlySpaces = true;
                boolean hasContent = false;
                // Walks leaf by leaf. When the leaf's paragraph differs from the current one, or
                // the leaves end, the finished paragraph goes through removeSpace2. Without
                // revision tracking, the end bound shrinks by the blanks removed, keeping it in
                // step with the shorter text.
                while (true) {
                    Paragraph element = cursor != null ? cursor.getElement() : null;
                    if (element == null || paragraph != cursor.element) {
                        Paragraph nextParagraph = element == null ? null : cursor.element;
                        removeSpace2(word, paragraph, spaceCount, listId, rangeStyle, textStyles, areaStartOffset, level,
                                hasContent, basedStyle, shiftIndents);
                        if (spaceCount > 0) {
                            if (!doc.isTrackRevisions()) {
                                min -= (long) spaceCount;
                            }
                            spaceCount = 0;
                        }
                        if (nextParagraph == null) {
                            ElementCursor.recycle(lastCursor);
                            break;
                        }
                        paragraph = cursor.element;
                        if (paragraph.getStartOffset(doc) >= min) {
                            ElementCursor.recycle(lastCursor);
                            break;
                        }
                        onlySpaces = asm.getShowBNIndex(paragraph) < 0;
                        hasContent = false;
                        shiftIndents = false;
                    }
                    // Once a paragraph has shown both content and a non-blank leaf, its remaining
                    // leaves are not examined.
                    if (onlySpaces || !hasContent) {
                        short[] attributes = element.getAttributes(doc);
                        short[] otherAttr = element.getOtherAttr();
                        int attribute;
                        if (AttributeTextBuilder.containsAttrSafe(otherAttr, 16043)) {
                            attribute = asm.getAttribute(otherAttr, 16043, 4);
                        } else {
                            attribute = -1;
                        }
                        // A leaf with bit 1 of attribute 16043 set, or one failing
                        // checkFormatRunAttribute, ends blank counting and discards the count, so
                        // no blanks are removed from that paragraph.
                        if (onlySpaces && (attribute != -1 && (attribute & 1) == 1
                                || !BNUtility.checkFormatRunAttribute(asm, attributes, otherAttr))) {
                            onlySpaces = false;
                            spaceCount = 0;
                        }
                        // Outside tables, a leaf whose revision parses to 2 ends blank counting
                        // but keeps the blanks counted so far.
                        if (onlySpaces) {
                            int[] revision = asm.getRevision(element);
                            if (revision != null && revision.length != 0 && notInTable && BNUtility.parseLeafRevision(
                                    doc, asm, revision, viewMode, deletedShown, insertedShown, formatShown) == 2) {
                                onlySpaces = false;
                            }
                        }
                        char[] chars;
                        if (!onlySpaces && hasContent) {
                            chars = null;
                        } else {
                            chars = ((LeafElement) element).getChars();
                        }
                        // Content is judged from the first character of each leaf until found. A
                        // break or control character from the list, or a leaf with bit 2 of
                        // attribute 16043, does not count.
                        if (!hasContent) {
                            hasContent = chars[0] != '\r' && chars[0] != '\n' && chars[0] != '\b' && chars[0] != '\f'
                                    && (attribute == -1 || (attribute & 2) != 2);
                        }
                        // Leading blanks are spaces, ideographic spaces and tabs; counting stops
                        // at the first other character.
                        if (onlySpaces) {
                            for (int pos = 0; pos < chars.length; pos++) {
                                if (chars[pos] != ' ' && chars[pos] != '\u3000' && chars[pos] != '\t') {
                                    onlySpaces = false;
                                    break;
                                }
                                spaceCount++;
                            }
                        }
                    }
                    cursor = cursor.next();
                    if (cursor != null) {
                        lastCursor = cursor;
                    }
                }
                created = true;
            } else {
                ElementCursor.recycle(lastCursor);
            }
        } finally {
            isListChangeUpdate = false;
        }
        if (!created) {
            return;
        }
        updateBNSequence(indexes, false, offsets, true);
        BNUtility.addListUpdateEdit(doc, this, offsets, indexes, false, true);
        revisionEditor.setParagraphMode(paragraphMode);
    }

    /**
     * Applies the existing listId to paragraphs from offset's paragraph up to end, clipped to the
     * area, with an empty range covering one character. Each paragraph goes through removeSpace.
     * List updates are forbidden and structure events suspended until the finally block, and the
     * list is renumbered from the start paragraph afterwards.
     */
    @Override
    public void createList(STWord word, long offset, long end, RangeStyle rangeStyle, TextStyle[] textStyles,
            int listId) {
        Paragraph paragraph = doc.getParagraph(offset);
        if (paragraph == null) {
            return;
        }
        RevisionEditor revisionEditor = ((WPDocument) doc).getRevisionEditor();
        boolean paragraphMode = revisionEditor.isParagraphMode();
        ArrayList<Integer> indexes = new ArrayList<>();
        TableHelper.addUnique(indexes, listId);
        long startOffset;
        boolean created = false;
        try {
            forbidListUpdate = true;
            doc.suspendFireStructureUpdate();
            startOffset = paragraph.getStartOffset(doc);
            ElementCursor cursor = startOffset < 0L ? null : doc.getLeafPath(startOffset);
            if (cursor != null && cursor.getElement() != null) {
                revisionEditor.setParagraphMode(false);
                long[] selection = {1L, 0L, startOffset, end};
                ListParaInfo listInfo = ListSelectionUtil.computeSelectionListInfo(word, selection, isSpecialPG);
                // Priority-0 lists never use firstLevel or the minimum indent. Other lists are
                // firstLevel when the selection has one indent or isFirstLevel confirms a single
                // level.
                boolean firstLevel = rangeStyle.getPriority() == 0 ? false
                        : listInfo.isSameIndent() ? true : isFirstLevel(selection, true, listInfo.getMinIndent());
                float indent = rangeStyle.getPriority() == 0 ? 0.0F : listInfo.getMinIndent();
                long min = Math.min(doc.getAreaEndOffset(startOffset), end == offset ? offset + 1L : end);
                cursor.getElement();
                int showBNIndex = asm.getShowBNIndex(paragraph);
                boolean onlySpaces = showBNIndex < 0;
                ArrayList<Object> pending = new ArrayList<>();
                updateListCommonData();
                boolean notInTable = ControlUtil.getAreaType(startOffset) != 5;
                boolean insertedShown = revisionSetting != null && revisionSetting[2] == 6;
                ElementCursor lastCursor = cursor;
                boolean forceList = true;
                int spaceCount = 0;
                boolean firstParagraph = true;
                boolean hasContent = false;
                while (true) {
                    Paragraph element = cursor != null ? cursor.getElement() : null;
                    if (element == null || paragraph != cursor.element) {
                        Paragraph nextParagraph = element == null ? null : cursor.element;
                        // The first paragraph is forced into the list only when it is the only
                        // paragraph in the range.
                        if (firstParagraph) {
                            forceList = !(nextParagraph != null && nextParagraph.getStartOffset(doc) < min);
                        }
                        removeSpace(word, paragraph, forceList, spaceCount, listId, rangeStyle, textStyles, indexes,
                                (byte) -1, firstLevel, firstParagraph, indent, hasContent, pending, showBNIndex);
                        // Without revision tracking the end bound shrinks by the removed blanks,
                        // so later paragraph starts are compared with the shortened text.
                        if (spaceCount > 0) {
                            if (!doc.isTrackRevisions()) {
                                min -= (long) spaceCount;
                            }
                            spaceCount = 0;
                        }
                        boolean more = false;
                        if (nextParagraph != null) {
                            paragraph = cursor.element;
                            more = paragraph.getStartOffset(doc) < min;
                        }
                        if (!more) {
                            ElementCursor.recycle(lastCursor);
                            BNUtility.setRangeParaAttribute(doc, pending);
                            created = true;
                            break;
                        }
                        showBNIndex = asm.getShowBNIndex(paragraph);
                        firstParagraph = false;
                        hasContent = false;
                        onlySpaces = showBNIndex < 0;
                    }
                    short[] attributes = element.getAttributes(doc);
                    short[] otherAttr = element.getOtherAttr();
                    int attribute;
                    if (AttributeTextBuilder.containsAttrSafe(otherAttr, 16043)) {
                        attribute = asm.getAttribute(otherAttr, 16043, 4);
                    } else {
                        attribute = -1;
                    }
                    if (onlySpaces && (attribute != -1 && (attribute & 1) == 1
                            || !BNUtility.checkFormatRunAttribute(asm, attributes, otherAttr))) {
                        onlySpaces = false;
                        spaceCount = 0;
                    }
                    char[] chars = ((LeafElement) element).getChars();
                    if (!hasContent) {
                        hasContent = chars[0] != '\r' && chars[0] != '\n' && chars[0] != '\b' && chars[0] != '\f'
                                && (attribute == -1 || (attribute & 2) != 2);
                    }
                    if (onlySpaces) {
                        for (int pos = 0; pos < chars.length; pos++) {
                            if (chars[pos] != ' ' && chars[pos] != '\u3000' && chars[pos] != '\t') {
                                onlySpaces = false;
                                break;
                            }
                            spaceCount++;
                        }
                    }
                    // Outside tables, a paragraph-ending leaf with revision type 2 clears
                    // hasContent when inserted revisions are shown or viewMode is 2 or 3. The
                    // revision array is read backwards in steps of 4 from its length minus 3:
                    // length 8 checks indexes 5 and 1.
                    char lastChar = chars[chars.length - 1];
                    if (notInTable && (lastChar == '\r' || lastChar == '\n')) {
                        int[] revision = asm.getRevision(element);
                        if (revision != null && revision.length != 0) {
                            for (int pos = revision.length - 3; pos >= 0; pos -= 4) {
                                int revisionType = revision[pos];
                                if ((insertedShown || viewMode == 2 || viewMode == 3) && revisionType == 2) {
                                    hasContent = false;
                                    break;
                                }
                            }
                        }
                    }
                    cursor = cursor.next();
                    if (cursor != null) {
                        lastCursor = cursor;
                    }
                }
            } else {
                ElementCursor.recycle(cursor);
            }
        } finally {
            forbidListUpdate = false;
            doc.resumeFireStructureUpdate();
        }
        if (!created) {
            return;
        }
        updateBNSequence(indexes, false, new long[]{startOffset}, true);
        revisionEditor.setParagraphMode(paragraphMode);
    }

    /**
     * Turns every selected range into members of the list described by rangeStyle and textStyles.
     * Depending on the selection's list state it re-formats through againMakeUp, overwrites a
     * reused list's data, or creates a new id. Each range's paragraphs then pass through
     * removeSpace, selection and caret follow the removed blanks, and old-list paragraphs move
     * with changeSpecialList. The touched lists are renumbered from every range start, with
     * paragraph mode off throughout.
     */
    @Override
    public void createList(STWord word, long[] selection, RangeStyle rangeStyle, TextStyle[] textStyles,
            boolean reuse, int mode, ListParaInfo info) {
        RevisionEditor revisionEditor = ((WPDocument) this.doc).getRevisionEditor();
        boolean paragraphMode = revisionEditor.isParagraphMode();
        revisionEditor.setParagraphMode(false);
        ListParaInfo listInfo;
        if (info == null) {
            listInfo = ListSelectionUtil.computeSelectionListInfo(word, selection, this.isSpecialPG);
        } else {
            listInfo = info;
        }
        boolean linked = listInfo.isMultiPara(); // choice: !linked goes to removeSpace where the twin createList passes its single-paragraph forceList
        boolean mixed = listInfo.isMixedList();
        boolean hasList = listInfo.hasList();
        byte level;
        int oldListIndex;
        if (!mixed) {
            oldListIndex = hasList ? listInfo.getListIndex() : listInfo.getShowBNIndex(); // choice: with no list in the selection, ListSelectionUtil keeps the id of the list found before or after it as the shown list index
            level = listInfo.getLevel();
        } else {
            oldListIndex = -1;
            level = -1;
        }
        int listType;
        if (mixed) {
            listType = -1;
        } else {
            listType = listInfo.getListType();
        }
        int prevListType = listInfo.getKind(); // choice: the kind (1 bullet, 2 other format, 3 custom) ListSelectionUtil stored from the list found at or before the selection, before this change
        // specialLevel applies only at a level above 0 in a non-mixed selection: earlier kind 1
        // with type 1 needs a list and a single-level one, earlier kind 1 with type 2 needs
        // single-level, and earlier kind 2 with type 1 needs single-level. Everything else is
        // false.
        boolean specialLevel;
        if (level > 0 && !listInfo.isMixedList()) {
            if (prevListType == 1) {
                if (listType == 1) {
                    specialLevel = hasList && !listInfo.isMultiLevel();
                } else if (listType != 2) {
                    specialLevel = false;
                } else {
                    specialLevel = !listInfo.isMultiLevel();
                }
            } else if (prevListType != 2 || listType != 1) {
                specialLevel = false;
            } else {
                specialLevel = !listInfo.isMultiLevel();
            }
        } else {
            specialLevel = false;
        }
        updateListCommonData();
        if (!mixed && !listInfo.isCutLevel() && hasList && reuse && (mode == 1 || mode == 2)) { // choice: the level-cut flag ListSelectionUtil sets (setCutLevel) on this info before createList
            againMakeUp(selection, rangeStyle, textStyles);
            revisionEditor.setParagraphMode(paragraphMode);
            return;
        }
        boolean hasLinkStyle = BNUtility.hasLinkStyle(textStyles);
        int listId = searchListID(this.doc.getAuxSheet(), rangeStyle);
        // Mode 0 with reuse and an id from searchListID overwrites that list's aux data in place,
        // records a ChangeListEdit holding the old styles for undo, and updates link styles
        // without creating a new id.
        if (!mixed && listId >= 0 && reuse && mode == 0) {
            RangeStyle oldRangeStyle = (RangeStyle) AuxSheetUtil.getEntry(this.doc.getAuxSheet(), 52, listId);
            int count;
            if (oldRangeStyle.isTabbed()) {
                count = 1;
            } else {
                count = 9;
            }
            TextStyle[] oldTextStyles = new TextStyle[count];
            for (int pos = 0; pos < count; pos++) {
                oldTextStyles[pos] = (TextStyle) AuxSheetUtil.getEntry(this.doc.getAuxSheet(), pos + 53, listId);
            }
            BNUtility.saveListData(this.doc, listId, rangeStyle, textStyles);
            if (this.doc.getUndoFlag()) {
                this.doc.fireUndoableEditUpdate(
                        new ChangeListEdit(this, listId, oldRangeStyle, oldTextStyles, rangeStyle, textStyles));
            }
            dealListLinkStyle(textStyles, oldTextStyles, listId, true);
        } else {
            // A new id is created, with !reuse passed on. A compact style also writes the new
            // level styles into the linked list's rows, keeping its RangeStyle except for the new
            // priority, and records that change for undo.
            listId = createListID(rangeStyle, textStyles, !reuse);
            if (!rangeStyle.isCompact()) {
                dealListLinkStyle(textStyles, listId, false);
            } else {
                int linkIndex = rangeStyle.getIndex();
                RangeStyle oldRangeStyle = (RangeStyle) AuxSheetUtil.getEntry(this.doc.getAuxSheet(), 52, linkIndex);
                int count;
                if (oldRangeStyle.isTabbed()) {
                    count = 1;
                } else {
                    count = 9;
                }
                TextStyle[] oldTextStyles = new TextStyle[count];
                for (int pos = 0; pos < count; pos++) {
                    oldTextStyles[pos] = (TextStyle) AuxSheetUtil.getEntry(this.doc.getAuxSheet(), pos + 53, linkIndex);
                }
                RangeStyle newRangeStyle = (RangeStyle) oldRangeStyle.clone();
                newRangeStyle.setPriority(rangeStyle.getPriority());
                BNUtility.saveListData(this.doc, linkIndex, newRangeStyle, textStyles);
                if (this.doc.getUndoFlag()) {
                    this.doc.fireUndoableEditUpdate(
                            new ChangeListEdit(this, linkIndex, oldRangeStyle, oldTextStyles, newRangeStyle, textStyles));
                }
                dealListLinkStyle(textStyles, oldTextStyles, linkIndex, false);
            }
        }
        boolean firstLevel = rangeStyle.getPriority() == 0 ? false
                : listInfo.isSameIndent() ? true : isFirstLevel(selection, true, listInfo.getMinIndent());
        if (rangeStyle.getPriority() == 0 || listInfo.isCutLevel()) { // choice: as above, the cut level drops the level (-1)
            level = -1;
        }
        ArrayList<Integer> indexes = new ArrayList<>();
        TableHelper.addUnique(indexes, listId);
        // When mode is not 2 and the selection had a list, paragraphs of that old list are moved
        // along afterwards.
        boolean changeOld = mode != 2 && oldListIndex >= 0;
        long[] ranges = selection.clone();
        int rangeCount = (int) selection[0];
        // updateRange serves only the two list update edits that bracket the change. ranges is a
        // working copy whose offsets are adjusted as blanks are removed.
        long[] updateRange = resetSelectRange(this.doc, selection);
        BNUtility.addListUpdateEdit(this.doc, this, updateRange, indexes, true, true);
        long areaStartOffset = this.doc.getAreaStartOffset(selection[2]);
        long areaEndOffset = this.doc.getAreaEndOffset(selection[2]);
        try {
            forbidListUpdate = true;
            this.doc.suspendFireStructureUpdate();
            // The special-level path moves the whole run at that level, starting from the first
            // earlier paragraph of the old list at the level, or from the selection start, and
            // removes no blanks.
            if (specialLevel) {
                Paragraph firstPreListPara = BNUtility.getFirstPreListPara(this.doc, selection[2], oldListIndex, level, -1);
                changeListSpecialLevel(firstPreListPara != null ? firstPreListPara.getStartOffset(this.doc)
                        : selection[2], oldListIndex, level, rangeStyle, textStyles, listId, this.isSpecialPG);
            } else {
                float indent = rangeStyle.getPriority() == 0 ? 0.0F : listInfo.getMinIndent();
                WPCaretControl caret = (WPCaretControl) word.getCaret();
                boolean firstParagraph = true;
                boolean rangesShifted = false;
                for (int rangeIndex = 1; rangeIndex <= rangeCount; rangeIndex++) {
                    int startPos = rangeIndex * 2;
                    Paragraph paragraph = this.doc.getParagraph(ranges[startPos]);
                    if (paragraph == null) {
                        continue;
                    }
                    long startOffset = paragraph.getStartOffset(this.doc);
                    ElementCursor cursor = startOffset < 0L ? null : this.doc.getLeafPath(startOffset);
                    if (cursor == null || cursor.getElement() == null) {
                        ElementCursor.recycle(cursor);
                        continue;
                    }
                    long rangeStart = ranges[startPos];
                    // The first range reuses the area bounds computed from selection[2]; later
                    // ranges look up their own.
                    long rangeAreaStart = rangeIndex == 1 ? areaStartOffset : this.doc.getAreaStartOffset(startOffset);
                    long rangeAreaEnd = rangeIndex == 1 ? areaEndOffset : this.doc.getAreaEndOffset(startOffset);
                    int endPos = startPos + 1;
                    long min = Math.min(rangeAreaEnd, ranges[endPos]);
                    cursor.getElement();
                    int showBNIndex = asm.getShowBNIndex(paragraph);
                    boolean onlySpaces = showBNIndex < 0;
                    ArrayList<Object> pending = new ArrayList<>();
                    boolean notInTable = ControlUtil.getAreaType(rangeStart) != 5;
                    boolean insertedShown = revisionSetting != null && revisionSetting[2] == 6;
                    long removed = 0L;
                    int spaceCount = 0;
                    boolean hasContent = false;
                    ElementCursor lastCursor = cursor;
                    while (true) {
                        Paragraph element = cursor != null ? cursor.getElement() : null;
                        if (element == null || paragraph != cursor.element) {
                            Paragraph nextParagraph = element == null ? null : cursor.element;
                            Paragraph current = paragraph;
                            removeSpace(word, paragraph, !linked, spaceCount, listId, rangeStyle, textStyles, indexes,
                                    level, firstLevel, firstParagraph, indent, hasContent, pending, showBNIndex);
                            if (spaceCount > 0) {
                                if (!this.doc.isTrackRevisions()) {
                                    // keep the selection ranges in step with the removed leading spaces
                                    long currentStart = current.getStartOffset(this.doc);
                                    // Example: a range starting at 12 inside a paragraph at 10
                                    // that lost 3 blanks moves to 12 - min(3, 2) = 10. The range
                                    // end and the leaf offset shrink by at most the distance to
                                    // the end.
                                    if (currentStart < rangeStart) {
                                        rangeStart -= Math.min(spaceCount, rangeStart - currentStart);
                                    }
                                    long count = spaceCount;
                                    removed += count;
                                    long shift = Math.min(count, min - currentStart);
                                    min -= shift;
                                    startOffset -= shift;
                                }
                                spaceCount = 0;
                            }
                            // The range ends when no paragraph follows or the next one starts at
                            // or after the shrunken end. Then pending is flushed, the range is
                            // rewritten, and ranges later in the same area shift back by the
                            // blanks removed: a later range [60, 80] becomes [57, 77] after 3
                            // removed blanks.
                            if (nextParagraph == null || (paragraph = cursor.element).getStartOffset(this.doc) >= min) {
                                ElementCursor.recycle(lastCursor);
                                BNUtility.setRangeParaAttribute(this.doc, pending);
                                if (removed > 0L) {
                                    ranges[startPos] = rangeStart;
                                    ranges[endPos] = min;
                                    for (int next = rangeIndex + 1; next <= rangeCount; next++) {
                                        int nextPos = next * 2;
                                        if (this.doc.getAreaStartOffset(ranges[nextPos]) == rangeAreaStart) {
                                            ranges[nextPos] -= removed;
                                            ranges[nextPos + 1] -= removed;
                                        }
                                    }
                                    rangesShifted = true;
                                }
                                // Without a link style and for a non-compact list, the old list's
                                // paragraphs from this range's start are moved into the new id,
                                // with their indents updated when the ids differ.
                                if (changeOld && !hasLinkStyle && !rangeStyle.isCompact()) {
                                    changeSpecialList(ranges[startPos], oldListIndex, level, rangeStyle, textStyles,
                                            listId, this.isSpecialPG, (byte) -1, oldListIndex != listId);
                                }
                                firstParagraph = false;
                                break;
                            }
                            showBNIndex = asm.getShowBNIndex(paragraph);
                            firstParagraph = false;
                            hasContent = false;
                            onlySpaces = showBNIndex < 0;
                        }
                        short[] attributes = element.getAttributes(this.doc);
                        short[] otherAttr = element.getOtherAttr();
                        int attribute;
                        if (AttributeTextBuilder.containsAttrSafe(otherAttr, 16043)) {
                            attribute = asm.getAttribute(otherAttr, 16043, 4);
                        } else {
                            attribute = -1;
                        }
                        if (onlySpaces && (attribute != -1 && (attribute & 1) == 1
                                || !BNUtility.checkFormatRunAttribute(asm, attributes, otherAttr))) {
                            onlySpaces = false;
                            spaceCount = 0;
                        }
                        char[] chars = ((LeafElement) element).getChars();
                        int leadingSpaces = 0;
                        if (onlySpaces) {
                            for (int pos = 0; pos < chars.length; pos++) {
                                if (chars[pos] != ' ' && chars[pos] != '\u3000' && chars[pos] != '\t') {
                                    onlySpaces = false;
                                    break;
                                }
                                leadingSpaces++;
                                spaceCount++;
                            }
                        }
                        // Content is judged at the first non-blank character. A '\b' counts only
                        // when the shape at the current offset has layout type 6, and break or
                        // control characters or bit 2 of attribute 16043 do not count.
                        if (!hasContent && leadingSpaces != chars.length) {
                            if (chars[leadingSpaces] == '\b') {
                                EditableObject shape = WPShapeUtil.getShapeByOffset(this.doc, startOffset);
                                if (shape != null && shape.getLayoutType() == 6) {
                                    hasContent = true;
                                }
                            } else {
                                hasContent = chars[leadingSpaces] != '\r' && chars[leadingSpaces] != '\n'
                                        && chars[leadingSpaces] != '\f' && (attribute == -1 || (attribute & 2) != 2);
                            }
                        }
                        char lastChar = chars[chars.length - 1];
                        if (notInTable && (lastChar == '\r' || lastChar == '\n')) {
                            int[] revision = asm.getRevision(element);
                            if (revision != null && revision.length != 0) {
                                for (int pos = revision.length - 3; pos >= 0; pos -= 4) {
                                    int revisionType = revision[pos];
                                    if ((insertedShown || viewMode == 2 || viewMode == 3) && revisionType == 2) {
                                        hasContent = false;
                                        break;
                                    }
                                }
                            }
                        }
                        // startOffset follows each leaf's start, so getShapeByOffset looks at the
                        // character being examined.
                        startOffset += element.getLength(this.doc);
                        cursor = cursor.next();
                        if (cursor != null) {
                            lastCursor = cursor;
                        }
                    }
                }
                // A collapsed first range only moves the caret; otherwise the adjusted ranges
                // become the selection, using the last range's ends.
                if (rangesShifted) {
                    if (ranges[2] != ranges[3]) {
                        int lastPos = rangeCount * 2;
                        caret.setSelection(ranges, ranges[lastPos], ranges[lastPos + 1], caret.getDirection(),
                                caret.getSelectionMode());
                    } else {
                        caret.setOffset(ranges[2]);
                    }
                }
                // With a link style, the old list is changed from the area start. For a compact
                // list its paragraphs keep the old id while the walk applies the new level styles.
                if (changeOld && hasLinkStyle) {
                    if (rangeStyle.isCompact()) {
                        listId = oldListIndex;
                    }
                    changeSpecialList(areaStartOffset, oldListIndex, level, rangeStyle, textStyles, listId,
                            this.isSpecialPG, (byte) -1, oldListIndex != listId);
                }
            }
        } finally {
            forbidListUpdate = false;
            this.doc.resumeFireStructureUpdate();
        }
        // Renumbering starts from the adjusted range starts, not from the original selection.
        long[] starts = new long[rangeCount];
        for (int rangeIndex = 1; rangeIndex <= rangeCount; rangeIndex++) {
            starts[rangeIndex - 1] = ranges[rangeIndex * 2];
        }
        updateBNSequence(indexes, false, starts, true);
        BNUtility.addListUpdateEdit(this.doc, this, updateRange, indexes, false, true);
        revisionEditor.setParagraphMode(paragraphMode);
    }

    /**
     * Finds a paragraph's counters by searching backwards in suitable ranges and returns zeros
     * when no search decides. Text objects are searched object by object, the two masks piece by
     * piece with getHFOffsetPre, aligned lists from their section start, and other areas from
     * areaStartOffset. Invalid styles or a level outside textStyles also give zeros.
     */
    @Override
    public int[] getListSequence(RangeStyle rangeStyle, TextStyle[] textStyles, int listIndex, byte level, long offset,
            int unused, long areaStartOffset, int ignoreMode) {
        if (rangeStyle != null && textStyles != null && level < textStyles.length && textStyles[level] != null) {
            boolean textObject = BNUtility.isTextObject(areaStartOffset);
            long[] range = new long[2];
            range[0] = areaStartOffset;
            boolean includeCurrent = true;
            range[1] = offset;
            // Only the current text object is searched with its own paragraph skipped; earlier
            // objects are searched in full, up to their end offset.
            if (textObject) {
                EditableObject object = TableHelper.findObjectAt(doc, range[1]);
                boolean firstObject = true;
                while (true) {
                    int[] sequence = getSequence(rangeStyle, textStyles, listIndex, level, ignoreMode, range, firstObject);
                    if (sequence != null) {
                        return sequence;
                    }
                    object = WPShapeUtil.getListSolidObjectByOffset(doc, object, true);
                    if (object == null) {
                        return new int[9];
                    }
                    TextObject textObj = (TextObject) object.getDataObject();
                    range[0] = textObj.getRange().getStartOffset(doc);
                    range[1] = textObj.getRange().getEndOffset(doc);
                    firstObject = false;
                }
            }
            // A negative piece start returns zeros. After the first piece, includeCurrent is off
            // so earlier pieces are searched to their ends.
            if (areaStartOffset == 1152921504606846976L || areaStartOffset == 2305843009213693952L) {
                range[0] = BNUtility.getHFStartOffset(doc, range[1]);
                if (range[0] < 0L) {
                    return new int[9];
                }
                do {
                    int[] sequence = getSequence(rangeStyle, textStyles, listIndex, level, ignoreMode, range,
                            includeCurrent);
                    if (sequence != null) {
                        return sequence;
                    }
                    if (includeCurrent) {
                        includeCurrent = false;
                    }
                    range = BNUtility.getHFOffsetPre(doc, range[0]);
                } while (range != null);
                return new int[9];
            }
            // Section-aligned lists never count past their section start.
            if (rangeStyle.isAligned()) {
                range[0] = doc.getSection(range[1]).getStartOffset(doc);
            }
            int[] sequence = getSequence(rangeStyle, textStyles, listIndex, level, ignoreMode, range, true);
            return sequence == null ? new int[9] : sequence;
        }
        return new int[9];
    }

    /**
     * Paste handling for content types other than 15, 16 and 17. pasteForWP first fixes hidden and
     * level-less list paragraphs. Each copied list's definition is then found or copied into this
     * document's aux sheet, including its linked list, fonts are adjusted, new ids are created,
     * links are remapped to the new ids, and pasteList rewrites the pasted paragraphs.
     */
    @Override
    public void paste(Document2 document, long offset, long length, CopyContext context) {
        int contentType = document.getContentType();
        if (contentType != 15 && contentType != 16 && contentType != 17) {
            pasteForWP(document, offset, length, context);
            // positionsB holds the source list ids and getCellRanges one source description per
            // list. Only the shorter length is processed, and zero lists end the paste handling
            // here.
            int[] sourceIds = ((SheetNode) context).positionsB;
            int[][] ranges = context.getCellRanges();
            if (ranges != null && sourceIds != null) {
                int count = Math.min(ranges.length, sourceIds.length);
                if (count == 0) {
                    return;
                }
                boolean single;
                if (count == 1) {
                    single = true;
                } else {
                    single = false;
                }
                if (single) {
                    single = false;
                }
                DoorsRecord sourceSheet = context.getSourceBook().getSheet(ranges[0][2]);
                DoorsRecord auxSheet = document.getAuxSheet();
                ArrayList<Integer> indexes = new ArrayList<>();
                RangeStyle[] rangeStyles = new RangeStyle[count];
                int[] newIds = new int[count];
                int fontRow = context.getRowSpan(); // choice: row and sheet of the colour scheme record 36 are the copy's getRowSpan/getColSpan, as the first commit's DocumentEditHelper:442-443 reads them
                emo.style2.ColorScheme font = (emo.style2.ColorScheme) context.getSourceValue(context.getColSpan(), 1, 36, fontRow); // choice: record 36 of that sheet is the source colour scheme, as ListHandler:1326/2794 read it for dealPasteListFont
                // ranges[pos][3] serves as the RangeStyle column and ranges[pos][4] as the source
                // row. A matching list already present is reused, with its level styles read from
                // this document instead of copied.
                for (int pos = 0; pos < count; pos++) {
                    RangeStyle sourceStyle = (RangeStyle) context.getSourceValue(ranges[pos][2], ranges[pos][0],
                            ranges[pos][3], ranges[pos][4]);
                    int existingId = searchListID(auxSheet, sourceStyle);
                    boolean copyNew = existingId == -1;
                    if (copyNew) {
                        rangeStyles[pos] = (RangeStyle) DoorsCopier.copyObject(sourceStyle, sourceSheet, -1, auxSheet,
                                -1, 0);
                    } else {
                        rangeStyles[pos] = (RangeStyle) AuxSheetUtil.getEntry(auxSheet, ranges[pos][3], existingId);
                    }
                    // A linked source list is looked up too; when absent, its row and each of its
                    // level styles are copied into the aux sheet, and the new RangeStyle points at
                    // the copy.
                    int linkIndex = sourceStyle.getIndex();
                    if (linkIndex >= 0) {
                        RangeStyle linkedStyle = (RangeStyle) context.getSourceValue(ranges[pos][2], ranges[pos][0],
                                ranges[pos][3], linkIndex);
                        int linkedId = searchListID(auxSheet, linkedStyle);
                        if (linkedId == -1) {
                            linkedId = DoorsCopier.copyListRow(sourceSheet, ranges[pos][3], linkIndex,
                                    context.getSourceBook(), ranges[pos][3], -1, 0);
                            int levelCount = linkedStyle.isTabbed() ? 1 : 9;
                            for (int levelPos = 0; levelPos < levelCount; levelPos++) {
                                int column = 53 + levelPos;
                                auxSheet.setValue(column, linkedId, DoorsCopier.copyObject(
                                        sourceSheet.getValue(column, linkIndex), sourceSheet, -1, auxSheet, -1, 0));
                            }
                        }
                        rangeStyles[pos].setIndex(linkedId);
                    }
                    int levelCount;
                    if (rangeStyles[pos].isTabbed()) {
                        levelCount = 1;
                    } else {
                        levelCount = 9;
                    }
                    TextStyle[] textStyles = new TextStyle[levelCount];
                    for (int levelPos = 0; levelPos < levelCount; levelPos++) {
                        Object value;
                        if (copyNew) {
                            value = DoorsCopier.copyObject(context.getSourceValue(ranges[pos][2], ranges[pos][0],
                                    53 + levelPos, ranges[pos][4]), sourceSheet, -1, auxSheet, -1, 0);
                        } else {
                            value = (TextStyle) AuxSheetUtil.getEntry(auxSheet, 53 + levelPos, existingId);
                        }
                        textStyles[levelPos] = (TextStyle) value;
                        dealPasteListFont(font, textStyles[levelPos]);
                    }
                    // Each pasted list receives a new id, which is also queued in indexes for
                    // renumbering.
                    int newId = createListID(document, rangeStyles[pos], textStyles);
                    if (single) {
                        newId = -1;
                    }
                    newIds[pos] = newId;
                    indexes.add(Integer.valueOf(newId));
                }
                // relink pasted lists to the ids they received in this document
                for (int pos = 0; pos < count; pos++) {
                    // Example: sourceIds {4, 9} and newIds {12, 13} turn a link to 4 into a link
                    // to 12; a link to a list not pasted becomes -1.
                    int linkIndex = rangeStyles[pos].getIndex();
                    if (linkIndex > -1) {
                        int found = 0;
                        while (true) {
                            if (found >= count) {
                                found = -1;
                                break;
                            }
                            if (sourceIds[found] == linkIndex) {
                                break;
                            }
                            found++;
                        }
                        if (found != -1) {
                            rangeStyles[pos].setIndex(newIds[found]);
                        } else {
                            rangeStyles[pos].setIndex(-1);
                        }
                    }
                }
                // pasteList receives the parallel arrays, position k of sourceIds pairing with
                // position k of newIds.
                pasteList(document, offset, length, sourceIds, newIds);
                short pasteType = context.getKind(); // choice: the proxy kind the copy recorded (SheetNode.kind: 102/103 from ElementInsertBase, 104/105 from ComposeBase)
                // Renumbering right after the paste happens only for the paste kinds 102 to 105 or
                // inside area type 5. A ListDataEdit is recorded for undo, and isUpdatePaste
                // limits text-object renumbering to the first object.
                if (pasteType == 105 || pasteType == 104 || pasteType == 102 || pasteType == 103
                        || ControlUtil.getAreaType(offset) == 5) {
                    long[] offsets = {offset};
                    if (document.getUndoFlag()) {
                        document.fireUndoableEditUpdate(new ListDataEdit(this, offsets, indexes, (byte) 2, false, false));
                    }
                    isUpdatePaste = true;
                    updateBNSequence(indexes, false, offsets, false);
                    isUpdatePaste = false;
                }
            }
        }
    }

    /**
     * Adjusts list paragraphs in [offset, offset + length) after a paste, unless lists are
     * protected. A paragraph with a hidden bullet loses its list index; a paragraph with a
     * paragraph level but no list level gets level 0. Attributes go straight onto the paragraph
     * through addAttrToElement, and its attribute id is only replaced when it changed.
     */
    public void pasteForWP(Document2 document, long offset, long length, CopyContext context) {
        int[] sourceIds = ((SheetNode) context).positionsB;
        int[][] ranges = context.getCellRanges();
        if (ranges != null && sourceIds != null && !((WPDocument) document).isListProtected()) {
            if (Math.min(ranges.length, sourceIds.length) == 0) {
                return;
            }
            long end = length + offset;
            ElementCursor cursor = offset < 0L ? null : document.getParagraphPath(offset);
            ElementCursor lastCursor = cursor;
            while (cursor != null) {
                Paragraph paragraph = cursor.getElement();
                if (paragraph == null || cursor.getStartOffset2() >= end) {
                    break;
                }
                cursor = cursor.next();
                if (cursor != null) {
                    lastCursor = cursor;
                }
                // Here the stored list index is checked, not the shown one, and paragraphs needing
                // neither fix are skipped.
                if (asm.getBNIndex(paragraph) >= 0) {
                    boolean hideBulletNumber = asm.isHideBulletNumber(paragraph);
                    byte bnLevel = asm.getBNLevel(paragraph);
                    int paraLevel = asm.getParaLevel(paragraph);
                    if (!hideBulletNumber && (bnLevel != -1 || paraLevel == -1)) {
                        continue;
                    }
                    SimpleAttributeSet attr = new SimpleAttributeSet();
                    if (hideBulletNumber) {
                        asm.setBNIndex(attr, -1);
                    } else if (bnLevel == -1 && paraLevel != -1) {
                        asm.setBNLevel(attr, (byte) 0);
                    }
                    int attrsID = paragraph.getAttrsID();
                    int newAttrsID = asm.addAttrToElement(paragraph, null, attr);
                    if (attrsID != newAttrsID) {
                        paragraph.setAttrsID(newAttrsID, document);
                    }
                }
            }
            ElementCursor.recycle(lastCursor);
            asm.resetAttrMemory();
        }
    }

    /**
     * Renumbers the lists in indexes across the areas of the given offsets. Nothing happens when
     * either list or the first offset's paragraph is missing. Only the outermost call sets and
     * clears isListChangeUpdate, and adjustListBegin and adjustListEnd bracket the work.
     */
    @Override
    public void updateBNSequence(ArrayList<Integer> indexes, boolean fireEvent, long[] offsets, boolean skipRemoved) {
        if (offsets != null && indexes != null && indexes.size() != 0) {
            if (doc.getParagraph(offsets[0]) == null) {
                return;
            }
            // The update offsets come from resetUpdateRange, not from offsets directly.
            long[] updateOffsets = resetUpdateRange(doc, offsets);
            boolean ownUpdate = !isListChangeUpdate;
            try {
                if (ownUpdate) {
                    isListChangeUpdate = true;
                }
                int size = indexes.size();
                int[] listIds = new int[size];
                RangeStyle[] rangeStyles = new RangeStyle[size];
                TextStyle[][] textStyles = new TextStyle[size][];
                int[] linkIds = new int[size];
                // A list without a RangeStyle gets link -1 and no level styles; the walks then
                // treat it as having no definition.
                for (int pos = 0; pos < size; pos++) {
                    listIds[pos] = indexes.get(pos).intValue();
                    rangeStyles[pos] = (RangeStyle) AuxSheetUtil.getEntry(doc.getAuxSheet(), 52, listIds[pos]);
                    if (rangeStyles[pos] == null) {
                        linkIds[pos] = -1;
                    } else {
                        linkIds[pos] = rangeStyles[pos].getIndex();
                        int levelCount;
                        if (rangeStyles[pos].isTabbed()) {
                            levelCount = 1;
                        } else {
                            levelCount = 9;
                        }
                        textStyles[pos] = new TextStyle[levelCount];
                        for (int levelPos = 0; levelPos < levelCount; levelPos++) {
                            textStyles[pos][levelPos] = (TextStyle) AuxSheetUtil.getEntry(doc.getAuxSheet(),
                                    levelPos + 53, listIds[pos]);
                        }
                    }
                }
                adjustListBegin();
                // One listFC entry per list with empty first and last paragraphs and ignore state
                // -1, the layout the renumbering walks read.
                for (int pos = 0; pos < size; pos++) {
                    ArrayList<Object> entry = new ArrayList<>();
                    entry.add(Integer.valueOf(listIds[pos]));
                    entry.add(rangeStyles[pos]);
                    entry.add(textStyles[pos]);
                    entry.add(null);
                    entry.add(null);
                    entry.add(Integer.valueOf(-1));
                    listFC.add(entry);
                }
                updateListCommonData();
                for (int pos = 0; pos < updateOffsets.length; pos++) {
                    updateRangeBNSequence(listIds, rangeStyles, textStyles, linkIds, updateOffsets[pos], skipRemoved,
                            fireEvent);
                    // The tracked paragraphs of the entries at the front of listFC are cleared
                    // after each area, so the next area does not continue from paragraphs of
                    // another area.
                    for (int entryPos = 0; entryPos < size; entryPos++) {
                        ArrayList<Object> entry = (ArrayList<Object>) listFC.get(entryPos);
                        entry.set(3, null);
                        entry.set(4, null);
                        entry.set(5, -1);
                    }
                }
            } finally {
                adjustListEnd();
                if (ownUpdate) {
                    isListChangeUpdate = false;
                }
            }
        }
    }

    /**
     * Moves paragraphs of oldListId from offset onward into newListId through changeSpecialList,
     * at oldLevel or at all levels, between two list update edits. Both lists are renumbered when
     * the ids differ. Without force, the move happens only when the styles match.
     */
    protected void updateList(int oldListId, int newListId, long offset, byte oldLevel, byte newLevel, boolean force) {
        if (doc.getParagraph(offset) == null) {
            return;
        }
        ArrayList<Integer> indexes = new ArrayList<>();
        TableHelper.addUnique(indexes, oldListId);
        TableHelper.addUnique(indexes, newListId);
        long[] offsets = {offset};
        BNUtility.addListUpdateEdit(doc, this, offsets, indexes, true, true);
        updateListCommonData();
        byte priority = -1;
        try {
            isListChangeUpdate = true;
            // A new id without a RangeStyle gives no level styles and no move, but the edits and
            // renumbering still run.
            RangeStyle rangeStyle = (RangeStyle) AuxSheetUtil.getEntry(doc.getAuxSheet(), 52, newListId);
            TextStyle[] textStyles;
            if (rangeStyle != null) {
                priority = rangeStyle.getPriority();
                int levelCount;
                if (rangeStyle.isTabbed()) {
                    levelCount = 1;
                } else {
                    levelCount = 9;
                }
                textStyles = new TextStyle[levelCount];
                for (int pos = 0; pos < levelCount; pos++) {
                    textStyles[pos] = (TextStyle) AuxSheetUtil.getEntry(doc.getAuxSheet(), pos + 53, newListId);
                }
            } else {
                textStyles = null;
            }
            // Without force, priority 0 needs every level of the old list to match the new one
            // with isSameAs(true). Other priorities compare only the old level with the new level,
            // using isSameAs(false).
            boolean apply = textStyles != null;
            if (apply && !force) {
                if (priority == 0) {
                    for (int pos = 0; pos < textStyles.length; pos++) {
                        if (!((TextStyle) AuxSheetUtil.getEntry(doc.getAuxSheet(), pos + 53, oldListId))
                                .isSameAs(textStyles[pos], true)) {
                            apply = false;
                            break;
                        }
                    }
                } else if (!((TextStyle) AuxSheetUtil.getEntry(doc.getAuxSheet(), oldLevel + 53, oldListId))
                        .isSameAs(textStyles[newLevel], false)) {
                    apply = false;
                }
            }
            if (apply) {
                changeSpecialList(offset, oldListId, oldLevel, rangeStyle, textStyles, newListId, isSpecialPG, newLevel,
                        true);
            }
        } finally {
            isListChangeUpdate = false;
        }
        // Renumbering is skipped when both ids are equal; the closing update edit is still
        // recorded.
        if (oldListId != newListId) {
            updateBNSequence(indexes, false, offsets, true);
        }
        BNUtility.addListUpdateEdit(doc, this, offsets, indexes, false, true);
    }
}
