/*
 * Turns edits reported to this DocumentListener into tracked revisions and carries out accepting
 * and rejecting them. When shouldTrackAt allows it, inserts, pastes, shape moves and removals are
 * rewritten to carry or set revision entries, and attribute and style changes go through
 * applyRevisionRange, which splits the range into runs and hands each run to one of the track*
 * methods. processRevisions and processLeafRevision accept or reject revisions: depending on the
 * direction, a span is either cut out with markDeletion and removeRange or has its revision entry
 * stripped with applyRevisionToLeaf. A revision is an int array of four ints per entry, and the
 * author indexes in it refer to per-author tables (names, colours, visible list, counters, track
 * options) that are kept as sheet properties. Each callback that performs the edit itself sets
 * interrupted, which isInterrupted reports and setInterrupted resets.
 */
package emo.wp.model;

import emo.drawing.shape.ShapeObject;
import app.table.model.ElementContainer; // the cell type (TableModel.getCell)
import app.table.model.RowElement;
import app.table.model.TableModel; // the tables here use TableModel members (getCell, getRow, removeCells)
import emo.doc.model.AttributeSet2;
import emo.doc.model.DocumentListener;
import emo.doc.model.Paragraph;
import emo.doc.model.Document2;
import app.ui.widget.PositionCache;
import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import emo.doors.settings.AppSettings;
import emo.format.tables.AttrTables;
import emo.ebeans.ThemeColors;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.control.WordServices;
import emo.simpletext.funcs.ShapeTextUtil;
import emo.simpletext.segment.*; // FieldSegment is emo.simpletext.segment.TextSegment (name clashes with emo.simpletext.model.TextSegment)
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextSegment;
import emo.simpletext.model.ElementTreeUtil;
import emo.system.link.ClipItem;
import emo.fc.export.ColorUtil;
import app.wp.control.ControlUtil;
import emo.simpletext.control.ContentTypeUtil;
import app.wp.control.TextObject;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.list.BNUtility;
import emo.wp.funcs.list.ListHandler;
import emo.wp.funcs.track.TrackHandler;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.simpletext.model.undo.LeafAttrEdit;

import java.util.ArrayList;
import java.util.Arrays;

public class ExportResources implements DocumentListener {

    /**
     * Set to true by each listener callback that carries out the edit here, read back through
     * isInterrupted and cleared only through setInterrupted; callbacks that return early leave it
     * as it was.
     */
    boolean interrupted;

    private int currentRevision = -1;

    // Kinds of tracked attribute changes, see applyRevisionByType.
    private final int LEAF_ATTR;
    private final int PARAGRAPH_ATTR;
    private final int LEAF_STYLE;
    private final int PARAGRAPH_STYLE;

    /**
     * When false, setParagraphAttributes and setParagraphStyle skip both the tracked and the
     * untracked paths and use applyParagraphAttributesRevision or applyParagraphStyle instead; it
     * starts as true.
     */
    private boolean paragraphMode;

    /**
     * release sets this to null and nearly every method dereferences it, so release has to be the
     * last call on an instance.
     */
    private WPDocument document;

    /**
     * Gates setLeafAttributes, setLeafStyle, setParagraphAttributes and setParagraphStyle; when
     * false they return without doing anything and without touching interrupted.
     */
    private boolean textContent;

    protected ExportResources(WPDocument doc) {
        // These match the literals 1 to 4 that setLeafAttributes, setParagraphAttributes,
        // setLeafStyle and setParagraphStyle pass to applyRevisionRange, which applyRevisionByType
        // compares against to pick the track method.
        LEAF_ATTR = 1;
        PARAGRAPH_ATTR = 2;
        LEAF_STYLE = 3;
        PARAGRAPH_STYLE = 4;
        paragraphMode = true;
        document = doc;
        // Computed only once here; updateContentType has to be called to refresh it after the
        // document's content type changes.
        textContent = ContentTypeUtil.isWPType(doc.getContentType()); // choice: isTextContent read as the word processor types (isWPType)
    }

    /**
     * The single read point for the revision bookkeeping: type 19 holds author names (index 0),
     * author colours (1), visible authors (2) and track options (3), and type 20 holds one counter
     * array per author index.
     */
    private Object getSheetProperty(DoorsRecord sheet, int type, int index) {
        return sheet.getProperty(type, index);
    }

    // Adds or removes one revision of the given type from an author's counters.
    private void updateRevisionCount(int author, int revisionType, boolean add) {
        // The counters are an int array per author, and getCountSlot picks which element a
        // revision type goes into; with no stored array the call changes nothing.
        int[] counts = getRevisionCounts(author);
        if (counts == null) {
            return;
        }
        int slot = getCountSlot(revisionType);
        if (slot == -1) {
            return;
        }
        // Removals are clamped at zero, so an extra remove of an uncounted revision leaves the
        // slot at 0 instead of going negative.
        counts[slot] = counts[slot] + (add ? 1 : -1);
        if (counts[slot] < 0) {
            counts[slot] = 0;
        }
        // Example: counts {0,1,0,0,0} with a type-2 removal gives slot 1, which drops to 0; no
        // slot stays positive, so the author is taken off the visible list below.
        boolean hasRevisions = false;
        for (int i = 0; i < counts.length; i++) {
            if (counts[i] > 0) {
                hasRevisions = true;
                break;
            }
        }
        // Only a removal can hide an author; adding never changes visibility here, even when the
        // counts were all zero before.
        if (!add && !hasRevisions) {
            hideAuthor(author);
        }
        setRevisionCounts(counts, author);
    }

    // Splits the range into runs of equal revisions and applies the tracked change to each run.
    private void applyRevisionRange(long rangeStart, long rangeLength, AttributeSet2 styleSet, int styleId, int type) {
        STAttrStyleManager manager = document.getAttributeStyleManager();
        // Runs are cut at offsets inside [rangeStart, rangeEnd); the first run always begins at
        // rangeStart, even if the first element starts earlier.
        long rangeEnd = rangeStart + rangeLength;
        // The user name and the time are read once, so every run produced by this call is stamped
        // with the same author and timestamp.
        String author = AppSettings.getUserName();
        long timestamp = RevisionUtil.currentTimeMillis();
        ElementCursor cursor;
        // Leaf-level changes (types 1 and 3) walk character leaves, and paragraph-level changes
        // walk paragraphs, so runs line up with the elements the change applies to.
        if (type == LEAF_STYLE || type == LEAF_ATTR) {
            cursor = document.getLeafPath(rangeStart);
        } else {
            cursor = document.getParagraphPath(rangeStart);
        }
        ElementCursor startCursor = cursor;
        int[] previousRevisions = null;
        long segStart = -1L;
        int attrsId = -1;

        // Elements are grouped while their revision arrays and attrs ids stay equal. Example:
        // leaves A [0,5) and B [5,9) without revisions and with id 3, then C [9,12) with a
        // revision and id 4, range 0..12: A opens a run at 0, B extends it, C differs, so [0,9) is
        // applied with null revisions; the cursor is then rebuilt at C's end 12, the loop stops,
        // and [9,12) is applied with C's revisions.
        while (cursor != null && cursor.getStartOffset2() < rangeEnd) {
            Paragraph leaf = cursor.getElement();
            int[] currentRevisions = manager.getRevision(leaf);
            // The first element only seeds the run: it records its revisions and attrs id, and
            // segStart becomes rangeStart.
            if (segStart == -1L) {
                attrsId = leaf.getAttrsID();
                cursor = cursor.next();
                if (cursor != null) {
                    startCursor = cursor;
                }
                previousRevisions = currentRevisions;
                segStart = rangeStart;
                continue;
            }
            // A change in either the revision array or the attrs id closes the run before the
            // current element, which then starts the next run.
            if (!revisionsEqual(previousRevisions, currentRevisions, attrsId, leaf.getAttrsID())) {
                long segEndOffset = cursor.getStartOffset2();
                long elemEndOffset = cursor.getEndOffset();
                applyRevisionByType(segStart, segEndOffset, previousRevisions, author, timestamp, styleSet, attrsId, styleId, type);
                attrsId = leaf.getAttrsID();
                // After applyRevisionByType has edited the document, the cursor is rebuilt from
                // the current element's end offset instead of being advanced, so the position is
                // carried across the edit by an offset.
                if (type == LEAF_STYLE || type == LEAF_ATTR) {
                    startCursor = document.getLeafPath(elemEndOffset);
                } else {
                    startCursor = document.getParagraphPath(elemEndOffset);
                }
                cursor = startCursor;
                segStart = segEndOffset;
                previousRevisions = currentRevisions;
            } else {
                cursor = cursor.next();
                if (cursor != null) {
                    startCursor = cursor;
                }
            }
        }

        // startCursor follows the last non-null cursor, because next() yields null past the end;
        // this one recycle then has a cursor to hand back.
        ElementCursor.recycle(startCursor);
        // Whatever is left after the last boundary, from segStart to rangeEnd, is applied with the
        // last run's revisions and attrs id.
        if (segStart < rangeEnd) {
            applyRevisionByType(segStart, rangeEnd, previousRevisions, author, timestamp, styleSet, attrsId, styleId, type);
        }
    }

    /**
     * Used when paragraphMode is false. Paragraphs that carry revisions get their own attribute
     * set, in which key 16362 holds the pooled result of merging paraAttrs into the attributes
     * stored under that paragraph's old id. Paragraphs without revisions take the plain attr, and
     * neighbouring paragraphs that would get equal sets are written in one
     * applyParagraphAttributesRange call.
     */
    private void applyParagraphAttributesRevision(long begin, long len, AttributeSet2 attr, short[] paraAttrs) {
        SimpleAttributeSet baseSet = new SimpleAttributeSet(attr.getAttributes(document));
        AttributeTable table = document.getSysSheet().getOwner().getRecordCache();
        STAttrStyleManager manager = document.getAttributeStyleManager();
        ElementCursor cursor = document.getParagraphPath(begin);
        long end = begin + len;
        long lastOffset = begin;
        // lastSet and lastOffset describe the pending run that has not been written yet; it starts
        // as the plain set at begin.
        SimpleAttributeSet lastSet = baseSet;
        ElementCursor startCursor = cursor;
        while (cursor != null && cursor.getStartOffset2() < end) {
            long start;
            // The first paragraph may start before begin, so its part is clipped to begin.
            if (begin > cursor.getStartOffset2()) {
                start = begin;
            } else {
                start = cursor.getStartOffset2();
            }
            Paragraph para = cursor.getElement();
            // Only paragraphs that already carry a revision need the recorded old attributes
            // updated as well.
            if (manager.getRevision(para) != null) {
                SimpleAttributeSet newSet = new SimpleAttributeSet(attr.getAttributes(document));
                // The paragraph's id under key 16362 is read from its other attributes before
                // anything is changed.
                int styleRef = AttributeTextBuilder.getAttr(para.getOtherAttr(), 16362);
                int attrsId = para.getAttrsID();
                // The attrs id is swapped to the stored one so that addAttributes merges paraAttrs
                // into those stored attributes, and it is put back straight after, so the
                // paragraph itself keeps its current id.
                para.setAttrsID(styleRef, document);
                short[] merged = manager.addAttributes(para, null, paraAttrs);
                para.setAttrsID(attrsId, document);
                // The merged array is added to the pool and its id is written into this
                // paragraph's set under key 16362, replacing the stored reference for this
                // paragraph.
                AttributeTextBuilder.setAttr(newSet, 16362, manager.addAttrToPool(merged, 268435469));
                table.replaceInt(-1, -1, -1, 268435469, styleRef, document.getSysSheet().getDocId());
                // A run is flushed only when the new set differs by content from the pending one;
                // equal neighbours extend the pending run.
                if (!AttributeTextBuilder.isSameAttrs(lastSet, newSet)) {
                    if (lastOffset < start) {
                        document.applyParagraphAttributesRange(lastOffset, start - lastOffset, lastSet);
                    }
                    lastSet = newSet;
                    lastOffset = start;
                }
            } else if (!AttributeTextBuilder.isSameAttrs(lastSet, baseSet) && lastOffset < start) {
                document.applyParagraphAttributesRange(lastOffset, start - lastOffset, lastSet);
                lastSet = baseSet;
                lastOffset = start;
            }
            cursor = cursor.next();
            if (cursor != null) {
                startCursor = cursor;
            }
        }
        ElementCursor.recycle(startCursor);
        // The tail from the last run start to the range end is written with whichever set is
        // pending.
        if (lastOffset < end) {
            document.applyParagraphAttributesRange(lastOffset, end - lastOffset, lastSet);
        }
    }

    // Removes the revision of the given type and author from one leaf.
    private void applyRevisionToLeaf(long begin, long len, Paragraph leaf, int revisionType, String author, boolean accept) {
        // If the leaf is shorter than the requested length the call does nothing;
        // processLeafRevision clips each piece to the leaf it lies in so this does not happen from
        // there.
        if (leaf.getLength(document) < len) {
            return;
        }
        AttributeStyleManager manager = (AttributeStyleManager) document.getAttributeStyleManager();
        // Only the first entry of the requested type whose author matches, or has no author, is
        // removed; other entries of the same type remain in the array.
        int[] revisions = manager.getRevision(leaf);
        if (revisions != null) {
            int revisionCount = manager.getRevisionCount(revisions);
            int index = 0;
            // A linear search; index ends as -1 when no entry matches, which skips the whole
            // update below.
            while (true) {
                if (index >= revisionCount) {
                    index = -1;
                    break;
                }
                String revisionAuthor = manager.getRevisionAuthor(revisions, index);
                if (manager.getRevisionType(revisions, index) == revisionType
                        && (revisionAuthor == null || revisionAuthor.equals(author))) {
                    break;
                }
                index++;
            }
            if (index != -1) {
                // The new set carries the revision array with that entry cut out, and
                // applyLeafAttributes writes it over [begin, begin + len).
                SimpleAttributeSet attrSet = new SimpleAttributeSet();
                manager.setRevision(attrSet, manager.removeRevisionAt(revisions, index));
                // For type 12 the value under key 16362 is also set to Integer.MIN_VALUE in the
                // same set.
                if (revisionType == 12) {
                    AttributeTextBuilder.setAttr(attrSet, 16362, Integer.MIN_VALUE);
                }
                // Rejecting a type-12 entry puts back the earlier leaf style whose id was kept
                // under key 16362, together with the trimmed revision array, and returns so the
                // plain attribute write below is skipped.
                if (revisionType == 12 && !accept) {
                    int styleRef = AttributeTextBuilder.getAttr(leaf.getOtherAttr(), 16362);
                    if (document.getSysSheet().getOwner().getRecordCache().getShorts(268435470, styleRef) != null) {
                        document.applyLeafStyleWithAttr(begin, len, styleRef, attrSet); // choice: the old character style styleRef is put back with the revision attributes
                        return;
                    }
                    // When no record exists for that stored id there is no earlier style to
                    // restore, so only key -9 is set to 0 and the attributes are written below.
                    AttributeTextBuilder.setAttr(attrSet, -9, 0);
                }
                // Reached on accepting, or on rejecting a type other than 12, or when the stored
                // record is missing.
                document.applyLeafAttributes(begin, len, attrSet);
            }
        }
    }

    private void processRevisionsAt(long begin, long len, boolean accept) {
        STAttrStyleManager manager = document.getAttributeStyleManager();
        // A zero-length request targets what sits at begin: the leaf first, and the paragraph only
        // when the leaf carries no revision.
        if (len == 0L) {
            Paragraph element = document.getLeaf(begin);
            // Without a revision on either element there is nothing to accept or reject.
            if (manager.getRevision(element.getAttributes()) == null) {
                element = document.getParagraph(begin);
                if (manager.getRevision(element.getAttributes()) == null) {
                    return;
                }
            }
            // A length of -1 and a type of -1 make processLeafRevision choose the revision type
            // itself and process the whole span found at begin.
            processLeafRevision(element, begin, -1L, -1, accept, false);
            return;
        }
        processRevisions(begin, len, accept, false);
    }

    // Accepts (firstPass) or rejects all revisions in the range; deleteSegment limits it to shown authors.
    private void processRevisions(long start, long len, boolean firstPass, boolean deleteSegment) {
        // Returns at once for an unset start (-1) or an empty range.
        if (start == -1L || len == 0L) {
            return;
        }
        STAttrStyleManager manager = document.getAttributeStyleManager();
        // Both ends are stored in the position cache and read back after every edit, because
        // removing spans moves all later offsets; the end index is released after the first pass
        // and the start index at the very end.
        int startIdx = document.getPM2().storeValue(start, false);
        PositionCache pm2 = document.getPM2();
        long end = start + len;
        int endIdx = pm2.storeValue(end, false);
        // Work is confined to the area holding start; a range that reaches past the area end stops
        // there.
        long areaEnd = document.getAreaEndOffset(start);
        ElementCursor cursor = document.getLeafPath(start);
        int startType;
        // Accepting (firstPass true) first handles type 2 entries, which processLeafRevision
        // removes as text; rejecting first handles type 1 entries, removing inserted text. The
        // opposite type is then only unmarked in the second pass.
        if (firstPass) {
            startType = 2;
        } else {
            startType = 1;
        }
        // The last character of the area is handled before the passes: processLeafRevision is
        // called with the opposite flag, so its type differs from the deletion type and the entry
        // is stripped instead of the character being removed. markDeleted likewise never marks
        // that character.
        long lastPos = areaEnd - 1L;
        Paragraph changedPara = document.getLeaf(lastPos);
        // findRevision returns an entry index, not an array offset, which is why the author is
        // read from revisions[index * 4] below.
        if (findRevision(manager.getRevision(changedPara.getAttributes()), startType) != -1) {
            processLeafRevision(changedPara, lastPos, 1L, startType, !firstPass, false);
        }
        long pos = start;
        ElementCursor leaf0 = cursor;
        // First pass: each leaf with an entry of startType is handed over with the rest of the
        // range, so one call can remove a whole span reaching past this leaf.
        while (cursor != null && pos < end && pos < areaEnd) {
            changedPara = cursor.getElement();
            int[] revisions = manager.getRevision(changedPara.getAttributes());
            int index = findRevision(revisions, startType);
            if (revisions != null && index != -1) {
                int author = revisions[index * 4];
                // With deleteSegment set, only entries of authors on the visible list are handled;
                // otherwise every author's entries are.
                if (!deleteSegment || isAuthorShown(author)) {
                    processLeafRevision(changedPara, pos, end - pos, startType, firstPass, pos == start);
                    // If the stored end has moved, text was removed: the scan restarts from the
                    // stored start, with a fresh area end and a fresh cursor, and with the moved
                    // end as the new limit.
                    long markedEnd = document.getPM2().getValue(endIdx);
                    if (markedEnd != end) {
                        // the document changed, restart from the tracked start position
                        pos = document.getPM2().getValue(startIdx);
                        areaEnd = document.getAreaEndOffset(pos);
                        ElementCursor.recycle(leaf0);
                        leaf0 = document.getLeafPath(pos);
                        end = markedEnd;
                        cursor = leaf0;
                        continue;
                    }
                }
            }
            pos = cursor.getEndOffset();
            cursor = cursor.next();
            if (cursor != null) {
                leaf0 = cursor;
            }
        }
        // The end index is released here, so the later passes keep using the end value reached by
        // the first pass.
        document.getPM2().removeValue(endIdx);
        pos = document.getPM2().getValue(startIdx);
        ElementCursor.recycle(leaf0);
        ElementCursor leaf1 = document.getLeafPath(pos);
        int endType;
        // Second pass: entries of the other type remain as text and only lose their mark, because
        // processLeafRevision sends them to applyRevisionToLeaf.
        if (firstPass) {
            endType = 1;
        } else {
            endType = 2;
        }
        ElementCursor leaf3 = leaf1;
        // Same loop shape as the first pass, but stripping marks removes no text, so end stays as
        // it was.
        while (leaf1 != null && pos < end && pos < areaEnd) {
            changedPara = leaf1.getElement();
            int[] revisions = manager.getRevision(changedPara.getAttributes());
            int index2 = findRevision(revisions, endType);
            if (revisions != null && index2 != -1) {
                int author = revisions[index2 * 4];
                if (!deleteSegment || isAuthorShown(author)) {
                    processLeafRevision(changedPara, pos, end - pos, endType, firstPass, pos == start);
                    // After the attributes change the cursor is rebuilt at pos, which then moves
                    // to the end of the element found there.
                    ElementCursor.recycle(leaf3);
                    leaf1 = document.getLeafPath(pos);
                    leaf3 = leaf1;
                }
            }
            pos = leaf1.getEndOffset();
            leaf1 = leaf1.next();
            if (leaf1 != null) {
                leaf3 = leaf1;
            }
        }
        // Third pass: each leaf that has a type-12 entry is handed to processLeafRevision, which
        // accepts or rejects the entry through applyRevisionToLeaf, restoring the earlier style on
        // reject.
        pos = document.getPM2().getValue(startIdx);
        ElementCursor.recycle(leaf3);
        ElementCursor leaf5 = document.getLeafPath(pos);
        ElementCursor leaf6 = leaf5;
        while (leaf5 != null && pos < end && pos < areaEnd) {
            changedPara = leaf5.getElement();
            int[] revisions = manager.getRevision(changedPara.getAttributes());
            // findRevision is null-safe, but revisions is still checked because author is read
            // from the array.
            int index3 = findRevision(revisions, 12);
            if (revisions != null && index3 != -1) {
                int author = revisions[index3 * 4];
                if (!deleteSegment || isAuthorShown(author)) {
                    processLeafRevision(changedPara, pos, end - pos, 12, firstPass, pos == start);
                    ElementCursor.recycle(leaf6);
                    leaf5 = document.getLeafPath(pos);
                    leaf6 = leaf5;
                }
            }
            pos = leaf5.getEndOffset();
            leaf5 = leaf5.next();
            if (leaf5 != null) {
                leaf6 = leaf5;
            }
        }
        ElementCursor.recycle(leaf6);
        pos = document.getPM2().getValue(startIdx);
        // Fourth pass: type 17 entries are looked up on paragraphs, not leaves, so this walk uses
        // the paragraph path.
        ElementCursor paraCursor = document.getParagraphPath(pos);
        ElementCursor paraLast = paraCursor;
        while (paraCursor != null && pos < end && pos < areaEnd) {
            changedPara = paraCursor.getElement();
            int[] revisions = manager.getRevision(changedPara.getAttributes());
            if (revisions != null) {
                // processLeafRevision branches on the element type, so the paragraph element goes
                // to whichever branch its type selects.
                int index4 = findRevision(revisions, 17);
                if (index4 != -1) {
                    int author = revisions[index4 * 4];
                    if (!deleteSegment || isAuthorShown(author)) {
                        processLeafRevision(changedPara, pos, end - pos, 17, firstPass, pos == start);
                    }
                }
            }
            pos = paraCursor.getEndOffset();
            paraCursor = paraCursor.next();
            if (paraCursor != null) {
                paraLast = paraCursor;
            }
        }
        ElementCursor.recycle(paraLast);
        document.getPM2().removeValue(startIdx);
    }

    /**
     * Adds a type-2 entry over [begin, end), on top of the given revisions, which are the original
     * array of that span.
     */
    private void markDeleted(long begin, long end, int[] revisions, String author, long time) {
        long areaEnd = document.getAreaEndOffset(begin);
        // The last character of the area is kept out of the mark. Example: an area of [0,100) with
        // begin 90 and end 100 marks only [90,99).
        if (end == areaEnd) {
            end -= 1L;
        }
        if (end > areaEnd) {
            return;
        }
        long len = end - begin;
        if (len > 0L) {
            STAttrStyleManager manager = document.getAttributeStyleManager();
            // A span that already has a deletion entry is left unchanged, so a repeated delete
            // does not stack a second one.
            if (findRevision(revisions, 2) != -1) {
                return;
            }
            // addRevisionEntry appends the type-2 entry after the existing ones, or creates a
            // one-entry array when revisions is null.
            int[] newRevisions = addRevisionEntry(revisions, 2, author, time);
            SimpleAttributeSet attrSet = new SimpleAttributeSet();
            manager.setRevision(attrSet, newRevisions);
            document.applyLeafAttributes(begin, len, attrSet);
        }
    }

    /**
     * Tracks a character style change over [begin, end). attrsId is the id the run's first leaf
     * had before the change, and styleId is the new style; the leaf style stored under key 16362
     * is what a reject restores.
     */
    private void trackLeafStyle(long begin, long end, int[] revisions, String author, long time, int attrsId, int styleId) {
        long len = end - begin;
        if (len > 0L) {
            AttributeTable table = document.getSysSheet().getOwner().getRecordCache();
            AttributeStyleManager manager = (AttributeStyleManager) document.getAttributeStyleManager();
            SimpleAttributeSet attrSet = new SimpleAttributeSet();
            // When the first entry is already type 12, each leaf is compared with its recorded
            // earlier style: where that style is styleId the change takes the leaf back to its
            // start, so the entry is dropped and key 16362 set to Integer.MIN_VALUE; otherwise a
            // type-12 entry is added or refreshed.
            if (manager.getRevisionType(revisions, 0) == 12) {
                ElementCursor cursor = document.getLeafPath(begin);
                ElementCursor startCursor = cursor;
                long lastOffset = begin;
                boolean mergeable = true;
                // mergeable describes the current leaf and lastMergeState the previous one; a
                // write happens only where the two differ.
                while (cursor != null && cursor.getStartOffset2() < end) {
                    long start;
                    if (begin > cursor.getStartOffset2()) {
                        start = begin;
                    } else {
                        start = cursor.getStartOffset2();
                    }
                    long localEnd = end < cursor.getEndOffset() ? end : cursor.getEndOffset();
                    boolean lastMergeState;
                    // The record for the id kept under key 16362 is read, and its value under key
                    // -307 is compared with the requested style.
                    if (AttributeTextBuilder.getAttr(table.getShorts(268435470,
                            AttributeTextBuilder.getAttr(cursor.getElement().getOtherAttr(), 16362)), -307) == styleId) {
                        manager.setRevision(attrSet, manager.removeRevisionAt(revisions, 0));
                        AttributeTextBuilder.setAttr(attrSet, 16362, Integer.MIN_VALUE);
                        lastMergeState = mergeable;
                        mergeable = true;
                    } else {
                        lastMergeState = mergeable;
                        manager.setRevision(attrSet, addRevisionEntry(revisions, 12, author, time));
                        mergeable = false;
                    }
                    // The first leaf only sets the state; nothing is written for it here.
                    if (start == begin) {
                        cursor = cursor.next();
                        if (cursor != null) {
                            startCursor = cursor;
                        }
                        continue;
                    }
                    // Same state as the previous leaf, so the pending run grows and the cursor
                    // just moves on.
                    if (lastMergeState == mergeable) {
                        cursor = cursor.next();
                        if (cursor != null) {
                            startCursor = cursor;
                        }
                        mergeable = lastMergeState;
                        continue;
                    }
                    // The state changed: [lastOffset, start) is written with the style and
                    // attrSet, and the cursor is rebuilt from localEnd because the document was
                    // edited.
                    document.applyLeafStyleWithAttr(lastOffset, start - lastOffset, styleId, attrSet);
                    startCursor = document.getLeafPath(localEnd);
                    cursor = startCursor;
                    lastOffset = start;
                }
                ElementCursor.recycle(startCursor);
                if (lastOffset < end) {
                    document.applyLeafStyleWithAttr(lastOffset, end - lastOffset, styleId, attrSet);
                }
            } else {
                // Without a type-12 first entry, a revision is added only when the style recorded
                // for the old attrs id differs from styleId; otherwise attrSet stays empty and
                // only the style is applied.
                if (manager.getAttribute(table.getShorts(268435470, attrsId), -307) != styleId) {
                    manager.setRevision(attrSet, addRevisionEntry(revisions, 12, author, time));
                    // The old attrs id is stored under key 16362 so applyRevisionToLeaf can
                    // restore that style on reject; a negative id is not stored.
                    if (attrsId >= 0) {
                        AttributeTextBuilder.setAttr(attrSet, 16362, attrsId);
                    }
                }
                // The style is applied to the whole span in one call, with or without the revision
                // set.
                document.applyLeafStyleWithAttr(begin, len, styleId, attrSet);
            }
        }
    }

    /**
     * Tracks a character attribute change over [begin, end); the attribute part that divideAttrs
     * places first is compared with the recorded earlier attributes to see whether the change
     * undoes itself on a leaf.
     */
    private void trackLeafAttributes(long begin, long end, int[] revisions, String author, long time, AttributeSet2 attr, int attrsId) {
        if (end - begin > 0L) {
            AttributeStyleManager manager = (AttributeStyleManager) document.getAttributeStyleManager();
            SimpleAttributeSet attrSet = new SimpleAttributeSet();
            attrSet.setAttributes(attr.getAttributes(document));
            // Only result[0] is used in the comparisons below, while attrSet carries all of the
            // given attributes.
            short[][] result = manager.divideAttrs(attr.getAttributes(document));
            AttributeTable table = document.getSysSheet().getOwner().getRecordCache();
            long lastOffset;
            // When the first entry is already type 12, a leaf whose attributes with the change
            // equal the attributes recorded under key 16362 loses its first entry; any other leaf
            // gets a fresh or refreshed type-12 entry. Runs are written only where that outcome
            // changes.
            if (manager.getRevisionType(revisions, 0) == 12) {
                ElementCursor cursor = document.getLeafPath(begin);
                ElementCursor startCursor = cursor;
                lastOffset = begin;
                boolean lastMergeState = true;
                while (cursor != null && cursor.getStartOffset2() < end) {
                    long start;
                    if (begin > cursor.getStartOffset2()) {
                        start = begin;
                    } else {
                        start = cursor.getStartOffset2();
                    }
                    long localEnd = end < cursor.getEndOffset() ? end : cursor.getEndOffset();
                    Paragraph leaf = cursor.getElement();
                    boolean mergeable;
                    // The comparison is by content on short arrays; addAttributes combines the
                    // leaf, its paragraph at start and result[0].
                    if (Arrays.equals(table.getShorts(268435470, AttributeTextBuilder.getAttr(leaf.getOtherAttr(), 16362)),
                            manager.addAttributes(leaf, document.getParagraph(start), result[0]))) {
                        manager.setRevision(attrSet, manager.removeRevisionAt(revisions, 0));
                        AttributeTextBuilder.setAttr(attrSet, 16362, Integer.MIN_VALUE);
                        mergeable = true;
                    } else {
                        manager.setRevision(attrSet, addRevisionEntry(revisions, 12, author, time));
                        mergeable = false;
                    }
                    // The first leaf only records its state.
                    if (start == begin) {
                        cursor = cursor.next();
                        if (cursor != null) {
                            startCursor = cursor;
                        }
                        lastMergeState = mergeable;
                        continue;
                    }
                    // An unchanged state extends the pending run without writing anything.
                    if (lastMergeState == mergeable) {
                        cursor = cursor.next();
                        if (cursor != null) {
                            startCursor = cursor;
                        }
                        continue;
                    }
                    // Writes the previous run and rebuilds the cursor from localEnd, since the
                    // write has edited the document.
                    document.applyLeafAttributes(lastOffset, start - lastOffset, attrSet);
                    startCursor = document.getLeafPath(localEnd);
                    lastMergeState = mergeable;
                    cursor = startCursor;
                    lastOffset = start;
                }
                ElementCursor.recycle(startCursor);
                if (lastOffset >= end) {
                    return;
                }
            } else {
                // With no type-12 first entry, a single revision set is built: a new type-12 entry
                // plus the old attrs id under key 16362 when that id is not negative.
                manager.setRevision(attrSet, addRevisionEntry(revisions, 12, author, time));
                if (attrsId >= 0) {
                    AttributeTextBuilder.setAttr(attrSet, 16362, attrsId);
                }
                // This walk is per paragraph; each paragraph's part is checked against the stored
                // attributes of the run's old id.
                ElementCursor cursor = document.getParagraphPath(begin);
                ElementCursor startCursor = cursor;
                lastOffset = begin;
                while (cursor != null && cursor.getStartOffset2() < end) {
                    long start;
                    if (begin > cursor.getStartOffset2()) {
                        start = begin;
                    } else {
                        start = cursor.getStartOffset2();
                    }
                    // Where the change would reproduce the recorded attributes, the pending part
                    // before it gets the revision set and this paragraph's part gets the plain
                    // attr with no revision.
                    if (Arrays.equals(table.getShorts(268435470, attrsId),
                            manager.addAttributes(document.getLeaf(start), cursor.getElement(), result[0]))) {
                        if (lastOffset < start) {
                            document.applyLeafAttributes(lastOffset, start - lastOffset, attrSet);
                        }
                        // The paragraph's part is clipped to end, but lastOffset moves to the full
                        // paragraph end, which can be past end and then skips the final write.
                        document.applyLeafAttributes(start, (cursor.getEndOffset() > end ? end : cursor.getEndOffset()) - start, attr);
                        lastOffset = cursor.getEndOffset();
                    }
                    cursor = cursor.next();
                    if (cursor != null) {
                        startCursor = cursor;
                    }
                }
                ElementCursor.recycle(startCursor);
                // Returns when nothing is left after the last write; otherwise the shared write
                // below covers [lastOffset, end).
                if (lastOffset >= end) {
                    return;
                }
            }
            // Shared tail for both branches: the remainder gets the last built attrSet.
            document.applyLeafAttributes(lastOffset, end - lastOffset, attrSet);
        }
    }

    /**
     * Called once per run from applyRevisionRange; a type other than the four constants does
     * nothing.
     */
    private void applyRevisionByType(long begin, long end, int[] revisions, String author, long time, AttributeSet2 styleSet, int attrId, int styleId, int type) {
        if (type == LEAF_ATTR) {
            trackLeafAttributes(begin, end, revisions, author, time, styleSet, attrId);
        } else if (type == LEAF_STYLE) {
            trackLeafStyle(begin, end, revisions, author, time, attrId, styleId);
        } else if (type == PARAGRAPH_ATTR) {
            trackParagraphAttributes(begin, end, revisions, author, time, styleSet, attrId);
        } else if (type == PARAGRAPH_STYLE) {
            trackParagraphStyle(begin, end, revisions, author, time, attrId, styleId);
        }
    }

    /**
     * Inserts str with the given attributes plus a fresh type-1 entry for the current user;
     * endMark and addArea go to insertTextWithAttrs unchanged.
     */
    private void insertTrackedString(long begin, String str, AttributeSet2 attr, AttributeSet2 endMark, int addArea) {
        STAttrStyleManager manager = document.getAttributeStyleManager();
        short[] attrData = attr != null ? attr.getAttributes(document) : null;
        SimpleAttributeSet newAttrSet = new SimpleAttributeSet();
        newAttrSet.setAttributes(attrData);
        // addRevision with null builds a one-entry array, so the text carries only the new entry,
        // whatever revisions attr already had.
        manager.setRevision(newAttrSet, addRevision((int[]) null, 1));
        document.insertTextWithAttrs(begin, str, newAttrSet, endMark, addArea);
    }

    /**
     * All strings get the same revision array, so every inserted piece has the same author and
     * time.
     */
    private void insertTrackedStrings(long begin, String[] str, String tag, AttributeSet2[] attrs) {
        STAttrStyleManager manager = document.getAttributeStyleManager();
        int[] revisions = addRevision((int[]) null, 1);
        for (int i = 0; i < attrs.length; i++) {
            short[] attrData = attrs[i] != null ? attrs[i].getAttributes(document) : null;
            SimpleAttributeSet attrSet = new SimpleAttributeSet(attrData);
            manager.setRevision(attrSet, revisions);
            // The caller's attrs array is overwritten in place with the new sets, so after the
            // call it holds the revision-tagged sets.
            attrs[i] = attrSet;
        }
        document.insertStringsAt(begin, str, tag, attrs);
    }

    /**
     * Marks the single character at offset as deleted on the given document, using that document's
     * own revision handler, and writes the attrs id into the leaf directly instead of going
     * through applyLeafAttributes.
     */
    private void markLeafDeleted(Document2 doc, long offset) {
        SimpleAttributeSet attrSet = new SimpleAttributeSet();
        Paragraph leaf = doc.getLeaf(offset);
        int[] revisions = doc.getAttributeStyleManager().getRevision(leaf);
        int[] newRevisions = ((WPDocument) doc).getRevisionHandler().addRevision(revisions, 2);
        doc.getAttributeStyleManager().setRevision(attrSet, newRevisions);
        // The undo record is created before the leaf changes, and only when the document records
        // undo.
        if (doc.getUndoFlag()) {
            doc.fireUndoableEditUpdate(LeafAttrEdit.ofAttributes(doc, offset, 1L, attrSet));
        }
        Paragraph paragraph = doc.getParagraph(offset);
        STAttrStyleManager manager = doc.getAttributeStyleManager();
        // addAttrToElement combines the leaf, its paragraph and the new set into an attrs id,
        // which the leaf then takes; resetAttrMemory runs after that.
        leaf.setAttrsID(manager.addAttrToElement(leaf, paragraph, attrSet), doc);
        manager.resetAttrMemory();
    }

    private void setSheetProperty(Document2 doc, DoorsRecord sheet, int type, int index, Object value) {
        // Writes only for sheet kinds 1, 2 and 3; for any other kind the value is dropped without
        // notice, so the setters built on this have no effect there.
        if (sheet.getKind() == 1 || sheet.getKind() == 2 || sheet.getKind() == 3) {
            emo.simpletext.model.CodeClassifier.setRangeValue(doc, sheet, type, index, value); // choice: SheetPropertyEdit.set read as CodeClassifier.setRangeValue (same (doc, sheet, row, col, value) write)
        }
    }

    /**
     * Removes [begin, begin + len) inside a table cell and, when tracking, marks the character
     * before the old end as deleted if that end is a row end.
     */
    private void removeAndMarkRow(Document2 doc, TableModel table, long begin, long len) {
        ((WPDocument) doc).removeUnchecked(begin, len);
        long end = begin + len;
        // The row-end test uses the end offset computed before removal.
        if (doc.isTrackRevisions() && TableUtils.isRowEnd(table, end, doc)) {
            markLeafDeleted(doc, end - 1L);
        }
    }

    /**
     * Removes cells from startCell in startRow through endCell in endRow, later parts first, so
     * the start row's offsets, read afterwards, still point at the same content.
     */
    private void removeCellRange(Document2 doc, TableModel table, ElementContainer startCell, ElementContainer endCell, RowElement startRow, RowElement endRow) {
        int startIndex = startRow.getIndex();
        int endIndex = endRow.getIndex();
        // First the end row from its start through endCell.
        table.removeCells(doc, new long[]{endRow.getStartOffset(), endCell.getEndOffset()}, true);
        // Whole rows lie between the two only when the row indexes differ by more than one.
        // Example: rows 2 and 5 remove rows 3 and 4 as whole rows; rows 2 and 3 remove no whole
        // rows.
        if (endIndex - startIndex > 1) {
            table.removeRows(doc, new long[]{table.getRow(startIndex + 1).getStartOffset(), table.getRow(endIndex - 1).getEndOffset()});
        }
        // The start row's end is read only now, after the later rows have been removed.
        long endOffset = startRow.getEndOffset();
        if (doc.isTrackRevisions()) {
            markLeafDeleted(doc, endOffset - 1L);
        }
        // Last, the start row from startCell to the row end.
        table.removeCells(doc, new long[]{startCell.getStartOffset(), endOffset}, true);
    }

    /**
     * Accepts or rejects one revision type around pos. firstPass true accepts and false rejects;
     * endType is the deletion direction, 2 when accepting and 1 when rejecting. If startType
     * equals endType the span is removed as text; otherwise each leaf's entry of startType is
     * stripped.
     */
    private void processLeafRevision(Paragraph leaf, long pos, long len, int startType, boolean firstPass, boolean originalPass) {
        if (leaf == null) {
            return;
        }
        short type = leaf.getElementType();
        STAttrStyleManager manager = document.getAttributeStyleManager();
        int[] revisions = manager.getRevision(leaf.getAttributes());
        if (revisions == null) {
            return;
        }
        int endType;
        if (firstPass) {
            endType = 2;
        } else {
            endType = 1;
        }
        int idx = 0;
        // Element type 1 is handled leaf by leaf; type 111 is handled paragraph by paragraph
        // below.
        if (type == 1) {
            // With no type given, the first entry of type 1 or 2 is chosen when there are several
            // entries, otherwise entry 0, and the call repeats with that type.
            if (startType == -1) {
                int revisionCount = manager.getRevisionCount(revisions);
                if (revisionCount > 1) {
                    for (int i = 0; revisions != null && i < revisionCount; i++) {
                        if (manager.getRevisionType(revisions, i) == 2
                                || manager.getRevisionType(revisions, i) == 1) {
                            idx = i;
                            break;
                        }
                    }
                }
                processLeafRevision(leaf, pos, len, manager.getRevisionType(revisions, idx), firstPass, originalPass);
                return;
            }
            // Without an entry of the requested type there is nothing to do.
            int index = findRevision(revisions, startType);
            if (index == -1) {
                return;
            }
            String author = manager.getRevisionAuthor(revisions, index);
            RevisionRangeFinder trackerFind = ((TrackHandler) document.getHandler(22)).getTrackerFind();
            byte revisionType = (byte) startType;
            // getRevisionEdge gives where the revision span begins and getRevisionSpan its end,
            // both searched from pos for this type.
            long start = trackerFind.getRevisionEdge(document, pos, revisionType);
            long end = ((TrackHandler) document.getHandler(22)).getTrackerFind().getRevisionSpan(document, pos, revisionType)[1];
            // With a positive length the span is clipped to [pos, pos + len); the start is pulled
            // up to pos only on the originalPass call, so spans reached later keep their own
            // start.
            if (len > 0L) {
                if (start <= pos && originalPass) {
                    start = pos;
                }
                long endPos = pos + len;
                if (end >= endPos) {
                    end = endPos;
                }
            }
            // Deletion direction: accepting a type-2 span or rejecting a type-1 span removes its
            // text through markDeletion.
            if (startType == endType) {
                // The field handling below runs only when the view options are not disabled and
                // their mode is not 0.
                boolean isOneBlockField = !document.getSysSheet().getOwner().getViewOptions().disabled
                        && document.getSysSheet().getOwner().getViewOptions().getMode() != 0;
                if (isOneBlockField && end - start > 0L) {
                    long lastPos = end - 1L;
                    Paragraph leaf2 = document.getLeaf(lastPos);
                    // When the span's last leaf is a field leaf whose text ends with "}", and the
                    // field begins before the span, ends exactly at its end and has no
                    // deletion-direction entry on its first leaf, only the mark on that last leaf
                    // is stripped and the span stops before it.
                    if (manager.isField(leaf2)) {
                        if (leaf2.getText().endsWith("}")) {
                            emo.simpletext.segment.TextSegment fieldSegment = ((FieldHandler) document.getHandler(4))
                                    .getInsideField(lastPos, false);
                            if (fieldSegment != null) {
                                long fieldStart = fieldSegment.getStartOffset(document);
                                long fieldEnd = fieldSegment.getEndOffset(document);
                                int fieldIndex = findRevision(manager.getRevision(document.getLeaf(fieldStart).getAttributes()), endType);
                                // All three conditions must hold; otherwise end stays as it was.
                                if (fieldStart < start && fieldEnd == end && fieldIndex == -1) {
                                    applyRevisionToLeaf(lastPos, 1L, leaf2, endType, author, !firstPass);
                                    end = lastPos;
                                }
                            }
                        } else {
                            // For other field leaves adjustForField moves end to a field edge, so
                            // the removal does not stop part-way into a field.
                            end = adjustForField(start, end);
                        }
                    }
                }
                // markDeletion removes [start, end); a start at or after end removes nothing.
                markDeletion(start, end);
            } else if (startType > 0) {
                long leafLen;
                // Each piece is clipped at end. Example: start 10 and end 25 with leaves of 8 and
                // 10 characters starting at 10 gives pieces [10,18) of length 8 and [18,25) of
                // length 7.
                for (; start < end; start += leafLen) {
                    Paragraph leaf2 = document.getLeaf(start);
                    leafLen = leaf2.getLength(document);
                    if (start + leafLen > end) {
                        leafLen = end - start;
                    }
                    applyRevisionToLeaf(start, leafLen, leaf2, startType, author, firstPass);
                }
            }
        } else if (type == 111) {
            // Paragraph markers: the first entry gives the author, and the paragraph extent is
            // found through findParagraphStart and findParagraphEnd.
            manager.getRevisionType(revisions, 0);
            String author = manager.getRevisionAuthor(revisions, 0);
            // start and end cover the paragraph run around pos, and start later serves as the
            // loop's progress offset.
            long start = ((TrackHandler) document.getHandler(22)).getTrackerFind().findParagraphStart(document, pos);
            long end = ((TrackHandler) document.getHandler(22)).getTrackerFind().findParagraphEnd(document, pos);
            long from;
            // With a positive length the walk starts at the later of start and pos and ends no
            // later than pos + len; with no length it starts at the found start.
            if (len > 0L) {
                from = start > pos ? start : pos;
                long endPos = pos + len;
                if (end >= endPos) {
                    end = endPos;
                }
            } else {
                from = start;
            }
            ElementCursor startCursor = document.getParagraphPath(from);
            ElementCursor cursor = startCursor;
            // Each paragraph up to end is passed to applyParagraphMarker; start moves to the end
            // of the paragraph just handled, which stops the loop.
            while (start < end) {
                start = cursor.getEndOffset();
                applyParagraphMarker(cursor.getElement(), author, firstPass);
                cursor = cursor.next();
                if (cursor != null) {
                    startCursor = cursor;
                }
            }
            ElementCursor.recycle(startCursor);
        }
    }

    /**
     * Accepting clears keys 16042 and 16362 on the paragraph; rejecting restores the attributes
     * recorded under key 16362, or resets key -9 to 0 when no record exists.
     */
    private void applyParagraphMarker(Paragraph para, String author, boolean accept) {
        STAttrStyleManager manager = document.getAttributeStyleManager();
        int[] revisions = manager.getRevision(para);
        if (revisions == null) {
            return;
        }
        SimpleAttributeSet attrSet = new SimpleAttributeSet();
        AttributeTextBuilder.setAttr(attrSet, 16042, Integer.MIN_VALUE);
        AttributeTextBuilder.setAttr(attrSet, 16362, Integer.MIN_VALUE);
        // On accept a paragraph is cleared only when no author is given or the author matches its
        // first entry.
        if (accept) {
            if (author == null || author.equals(manager.getRevisionAuthor(revisions, 0))) {
                document.applyParagraphAttributesRange(para.getStartOffset(document), para.getLength(document), attrSet);
            }
        } else {
            // On reject the id kept under key 16362 is looked up; it must be positive and have a
            // record to be restored.
            int styleRef = AttributeTextBuilder.getAttr(para.getOtherAttr(), 16362);
            short[] styleAttrs = document.getSysSheet().getOwner().getRecordCache().getShorts(268435469, styleRef);
            if (styleRef > 0 && styleAttrs != null) {
                document.applyRangeAttributesCore(para.getStartOffset(document), para.getLength(document), attrSet,
                        WPAttrUtil.hasAttr(attrSet, -311, document), styleRef); // choice: styleRef is the old paragraph attrs id (record 268435469) that applyRangeAttributesCore sets on each paragraph; the -311 flag as its twin applyParagraphAttributesAuto passes it
            } else {
                // No earlier attributes are recorded, so key -9 is set to 0 together with the
                // cleared keys.
                AttributeTextBuilder.setAttr(attrSet, -9, 0);
                document.setParagraphAttributes(para.getStartOffset(document), para.getLength(document), attrSet);
            }
        }
    }

    /**
     * Null-aware content comparison: two nulls are equal, one null is unequal, two sets are
     * compared by their attribute arrays.
     */
    private boolean attributesEqual2(AttributeSet2 first, AttributeSet2 second) {
        if (first == null) {
            return second == null;
        }
        if (second == null) {
            return false;
        }
        return Arrays.equals(first.getAttributes(document), second.getAttributes(document));
    }

    /**
     * base is compared by reference: a set that is base only matches another base, and two sets
     * that are not base are compared by content. Example: (base, base) is true, (base, x) is
     * false, (x, y) compares x and y.
     */
    private boolean attributesEqualTriple(AttributeSet2 first, AttributeSet2 second, AttributeSet2 base) {
        if (second == base) {
            return first == base;
        }
        if (first == base) {
            return false;
        }
        return Arrays.equals(first.getAttributes(document), second.getAttributes(document));
    }

    /**
     * Runs stay together only when the revision arrays are equal by content, both null counting as
     * equal, and the attrs ids are equal too.
     */
    private boolean revisionsEqual(int[] first, int[] second, int firstId, int secondId) {
        if (first == null && second == null) {
            return firstId == secondId;
        }
        if (Arrays.equals(first, second)) {
            return firstId == secondId;
        }
        return false;
    }

    /**
     * A null array always gives a new one-entry array. For an existing array, type 12 goes through
     * setFormatRevision, types 1 and 2 are added only if that type is not there yet, types 17 and
     * 19 replace the whole array with one new entry, and anything else returns the array
     * unchanged.
     */
    private int[] addRevisionEntry(int[] revisions, int type, String author, long time) {
        if (revisions != null) {
            // Example: {a,1,h,l} with type 2 gives eight ints with the new deletion entry last;
            // with type 1 it comes back unchanged.
            if (type == 12) {
                revisions = setFormatRevision(revisions, author, time);
            } else if (type == 1 && findRevision(revisions, 1) == -1) {
                revisions = appendRevision(true, revisions, author, type, time);
            } else if (type == 2 && findRevision(revisions, 2) == -1) {
                revisions = appendRevision(true, revisions, author, type, time);
            } else if (type == 17 || type == 19) {
                revisions = appendRevision(true, null, author, type, time);
            }
            return revisions;
        }
        // Prepending to null yields a fresh four-int array.
        return appendRevision(false, null, author, type, time);
    }

    /**
     * Refreshes the first type-12 entry in a copy of the array with the current author and time;
     * without one, a new type-12 entry goes in front.
     */
    private int[] setFormatRevision(int[] revisions, String author, long time) {
        long encoded = RevisionUtil.toTimeValue(time);
        for (int i = 0; i < revisions.length; i += 4) {
            if (revisions[i + 1] == 12) {
                int[] result = new int[revisions.length];
                System.arraycopy(revisions, 0, result, 0, revisions.length);
                result[i] = getAuthorIndex(author);
                // The time value is split into two ints. Example: an encoded value of 6442450946
                // gives high 1 and low 2147483650; that is over Integer.MAX_VALUE, so low is
                // stored as -(2147483650 - 2147483647) = -3.
                long high = encoded >> 32;
                long low = encoded - (high << 32);
                // low is always between 0 and 2^32 - 1 here, so only values above
                // Integer.MAX_VALUE get the negative form.
                result[i + 3] = (int) (low > 2147483647L ? -(low - 2147483647L) : low);
                result[i + 2] = (int) high;
                return result;
            }
        }
        // No type-12 entry exists, so one is put in front of the existing entries.
        return appendRevision(false, revisions, author, 12, encoded);
    }

    /**
     * Accepts [begin, begin + len) on any document through its revision handler, and returns the
     * range's start and end as they stand afterwards.
     */
    public static long[] acceptRevisionsInDocument(Document2 doc, long begin, long len) {
        int startIdx = doc.getPM2().storeValue(begin, false);
        int endIdx = doc.getPM2().storeValue(begin + len, false);
        ((WPDocument) doc).getRevisionHandler().acceptRevisions(begin, len);
        // Both ends are read from the position cache after acceptance, so text removed while
        // accepting is reflected in the returned pair; both stored positions are then released.
        long[] range = {doc.getPM2().getValue(startIdx), doc.getPM2().getValue(endIdx)};
        doc.getPM2().removeValue(startIdx);
        doc.getPM2().removeValue(endIdx);
        return range;
    }

    /**
     * Untracked character style change: the style goes on every leaf, and a leaf whose style
     * recorded under key 16362 is already this style also loses its first revision entry and has
     * key 16362 set to Integer.MIN_VALUE.
     */
    private void applyRevisionStyle(long begin, long len, int style) {
        AttributeStyleManager manager = (AttributeStyleManager) document.getAttributeStyleManager();
        AttributeTable table = document.getSysSheet().getOwner().getRecordCache();
        long end = begin + len;
        ElementCursor cursor = document.getLeafPath(begin);
        ElementCursor startCursor = cursor;
        SimpleAttributeSet lastAttrSet = null;
        long lastOffset = -1L;
        while (cursor != null && cursor.getStartOffset2() < end) {
            Paragraph leaf = cursor.getElement();
            SimpleAttributeSet attrSet;
            int styleRef;
            // The leaf needs other attributes, a positive id under key 16362, and a recorded style
            // under key -307 equal to the new one.
            if (leaf.getOtherAttr() != null && (styleRef = AttributeTextBuilder.getAttr(leaf.getOtherAttr(), 16362)) > 0
                    && AttributeTextBuilder.getAttr(table.getShorts(268435470, styleRef), -307) == style) {
                attrSet = new SimpleAttributeSet();
                manager.setRevision(attrSet, manager.removeRevisionAt(manager.getRevision(leaf), 0));
                AttributeTextBuilder.setAttr(attrSet, 16362, Integer.MIN_VALUE);
            } else {
                attrSet = null;
            }
            // The first leaf opens the pending run at begin with its set, which may be null.
            if (lastOffset == -1L) {
                cursor = cursor.next();
                if (cursor != null) {
                    startCursor = cursor;
                }
                lastOffset = begin;
                lastAttrSet = attrSet;
                continue;
            }
            // A change between a null set and a set, or between two sets with different contents,
            // ends the pending run.
            if (!attributesEqual2(lastAttrSet, attrSet)) {
                long segStart = cursor.getStartOffset2();
                long segEnd = cursor.getEndOffset();
                // A pending run without a revision change gets the plain style; otherwise the
                // style is written together with the set.
                if (lastAttrSet == null) {
                    document.applyLeafStyle(lastOffset, segStart - lastOffset, style);
                } else {
                    document.applyLeafStyleWithAttr(lastOffset, segStart - lastOffset, style, lastAttrSet);
                }
                // The cursor is rebuilt from the end of the current leaf, and the current leaf
                // starts the next run.
                startCursor = document.getLeafPath(segEnd);
                lastAttrSet = attrSet;
                cursor = startCursor;
                lastOffset = segStart;
                continue;
            }
            cursor = cursor.next();
            if (cursor != null) {
                startCursor = cursor;
            }
        }
        ElementCursor.recycle(startCursor);
        if (lastOffset < end) {
            if (lastAttrSet == null) {
                document.applyLeafStyle(lastOffset, end - lastOffset, style);
            } else {
                document.applyLeafStyleWithAttr(lastOffset, end - lastOffset, style, lastAttrSet);
            }
        }
    }

    /**
     * Untracked character attribute change; a leaf whose attributes with leafAttrs added equal the
     * attributes recorded under key 16362 gets the attributes with its first revision entry
     * removed and key 16362 set to Integer.MIN_VALUE, and every other leaf gets attr as given.
     */
    private void applyRevisionAttributes(long begin, long len, AttributeSet2 attr, short[] leafAttrs) {
        AttributeStyleManager manager = (AttributeStyleManager) document.getAttributeStyleManager();
        AttributeTable table = document.getSysSheet().getOwner().getRecordCache();
        long end = begin + len;
        ElementCursor cursor = document.getLeafPath(begin);
        AttributeSet2 lastAttr = attr;
        ElementCursor startCursor = cursor;
        long lastOffset = -1L;
        while (cursor != null && cursor.getStartOffset2() < end) {
            Paragraph leaf = cursor.getElement();
            int styleRef;
            AttributeSet2 newAttr;
            // addAttributes merges leafAttrs into the leaf and its paragraph, and the result is
            // compared by content with the recorded array.
            if (leaf.getOtherAttr() != null && (styleRef = AttributeTextBuilder.getAttr(leaf.getOtherAttr(), 16362)) > 0
                    && Arrays.equals(table.getShorts(268435470, styleRef),
                    manager.addAttributes(leaf, document.getParagraph(cursor.getStartOffset2()), leafAttrs))) {
                SimpleAttributeSet attrSet = new SimpleAttributeSet();
                newAttr = attrSet;
                attrSet.setAttributes(attr.getAttributes(document));
                manager.setRevision(attrSet, manager.removeRevisionAt(manager.getRevision(leaf), 0));
                AttributeTextBuilder.setAttr(attrSet, 16362, Integer.MIN_VALUE);
            } else {
                newAttr = attr;
            }
            if (lastOffset == -1L) {
                cursor = cursor.next();
                if (cursor != null) {
                    startCursor = cursor;
                }
                lastOffset = begin;
                lastAttr = newAttr;
                continue;
            }
            // attr itself serves as the base value, so runs of plain attr compare by reference and
            // runs of per-leaf sets by content.
            if (!attributesEqualTriple(lastAttr, newAttr, attr)) {
                long segStart = cursor.getStartOffset2();
                long segEnd = cursor.getEndOffset();
                document.applyLeafAttributes(lastOffset, segStart - lastOffset, lastAttr);
                startCursor = document.getLeafPath(segEnd);
                lastAttr = newAttr;
                cursor = startCursor;
                lastOffset = segStart;
                continue;
            }
            cursor = cursor.next();
            if (cursor != null) {
                startCursor = cursor;
            }
        }
        ElementCursor.recycle(startCursor);
        if (lastOffset < end) {
            document.applyLeafAttributes(lastOffset, end - lastOffset, lastAttr);
        }
    }

    /**
     * Tracks a paragraph style change over [begin, end); the paragraph attributes recorded under
     * key 16362 are compared by their value under key -307 with styleId.
     */
    private void trackParagraphStyle(long begin, long end, int[] revisions, String author, long time, int attrsId, int styleId) {
        long len = end - begin;
        if (len > 0L) {
            AttributeTable table = document.getSysSheet().getOwner().getRecordCache();
            STAttrStyleManager manager = document.getAttributeStyleManager();
            SimpleAttributeSet attrSet = new SimpleAttributeSet();
            // With revisions, paragraphs whose recorded style is already styleId lose their
            // revision and key 16362, and the others get a type-17 entry; runs are written only
            // where that changes.
            if (revisions != null) {
                ElementCursor cursor = document.getParagraphPath(begin);
                ElementCursor startCursor = cursor;
                long lastOffset = begin;
                boolean mergeable = false;
                while (cursor != null && cursor.getStartOffset2() < end) {
                    long start;
                    if (begin > cursor.getStartOffset2()) {
                        start = begin;
                    } else {
                        start = cursor.getStartOffset2();
                    }
                    long localEnd;
                    if (end < cursor.getEndOffset()) {
                        localEnd = end;
                    } else {
                        localEnd = cursor.getEndOffset();
                    }
                    boolean lastMergeState;
                    // Unlike the leaf version, mergeable starts false here, so a first paragraph
                    // that matches and a following one that does not still produce a write.
                    if (AttributeTextBuilder.getAttr(table.getShorts(268435469,
                            AttributeTextBuilder.getAttr(cursor.getElement().getOtherAttr(), 16362)), -307) == styleId) {
                        manager.setRevision(attrSet, null);
                        AttributeTextBuilder.setAttr(attrSet, 16362, Integer.MIN_VALUE);
                        lastMergeState = mergeable;
                        mergeable = true;
                    } else {
                        lastMergeState = mergeable;
                        manager.setRevision(attrSet, addRevisionEntry(revisions, 17, author, time));
                        mergeable = false;
                    }
                    // The first paragraph only records its state, and an unchanged state extends
                    // the pending run.
                    if (start == begin) {
                        cursor = cursor.next();
                        if (cursor != null) {
                            startCursor = cursor;
                        }
                    } else if (lastMergeState == mergeable) {
                        cursor = cursor.next();
                        if (cursor != null) {
                            startCursor = cursor;
                        }
                        mergeable = lastMergeState;
                    } else {
                        document.applyParagraphStyleRange(lastOffset, start - lastOffset, styleId, attrSet);
                        startCursor = document.getParagraphPath(localEnd);
                        cursor = startCursor;
                        lastOffset = start;
                    }
                }
                ElementCursor.recycle(startCursor);
                if (lastOffset < end) {
                    document.applyParagraphStyleRange(lastOffset, end - lastOffset, styleId, attrSet);
                }
            } else if (manager.getAttribute(table.getShorts(268435469, attrsId), -307) != styleId) {
                manager.setRevision(attrSet, addRevisionEntry(revisions, 17, author, time));
                if (attrsId >= 0) {
                    AttributeTextBuilder.setAttr(attrSet, 16362, attrsId);
                }
                document.applyParagraphStyleRange(begin, len, styleId, attrSet);
            }
        }
    }

    /**
     * Tracks a paragraph attribute change; attr is always applied, and the revision part depends
     * on whether the change would give back the attributes recorded under key 16362.
     */
    private void trackParagraphAttributes(long begin, long end, int[] revisions, String author, long time, AttributeSet2 attr, int attrsId) {
        long len = end - begin;
        if (len > 0L) {
            AttributeTable table = document.getSysSheet().getOwner().getRecordCache();
            STAttrStyleManager manager = document.getAttributeStyleManager();
            SimpleAttributeSet attrSet = new SimpleAttributeSet();
            attrSet.setAttributes(attr.getAttributes(document));
            if (revisions != null) {
                ElementCursor cursor = document.getParagraphPath(begin);
                ElementCursor startCursor = cursor;
                long lastOffset = begin;
                boolean lastMergeState = true;
                while (cursor != null && cursor.getStartOffset2() < end) {
                    long start;
                    if (begin > cursor.getStartOffset2()) {
                        start = begin;
                    } else {
                        start = cursor.getStartOffset2();
                    }
                    long localEnd;
                    if (end < cursor.getEndOffset()) {
                        localEnd = end;
                    } else {
                        localEnd = cursor.getEndOffset();
                    }
                    Paragraph para = cursor.getElement();
                    boolean mergeable;
                    // The recorded array is compared by content with the paragraph's attributes
                    // after adding the first part that divideAttrs returns for attr.
                    if (Arrays.equals(table.getShorts(268435469, AttributeTextBuilder.getAttr(para.getOtherAttr(), 16362)),
                            manager.addAttributes(para, null,
                            document.getAttributeStyleManager().divideAttrs(attr.getAttributes(document))[0]))) {
                        manager.setRevision(attrSet, null);
                        AttributeTextBuilder.setAttr(attrSet, 16362, Integer.MIN_VALUE);
                        mergeable = true;
                    } else {
                        manager.setRevision(attrSet, addRevisionEntry(revisions, 17, author, time));
                        mergeable = false;
                    }
                    if (start == begin) {
                        cursor = cursor.next();
                        if (cursor != null) {
                            startCursor = cursor;
                        }
                        lastMergeState = mergeable;
                        continue;
                    }
                    if (lastMergeState == mergeable) {
                        cursor = cursor.next();
                        if (cursor != null) {
                            startCursor = cursor;
                        }
                        continue;
                    }
                    document.applyParagraphAttributesRange(lastOffset, start - lastOffset, attrSet);
                    startCursor = document.getParagraphPath(localEnd);
                    lastMergeState = mergeable;
                    cursor = startCursor;
                    lastOffset = start;
                }
                ElementCursor.recycle(startCursor);
                if (lastOffset < end) {
                    document.applyParagraphAttributesRange(lastOffset, end - lastOffset, attrSet);
                }
            } else {
                // Without revisions, a type-17 entry and the old attrs id are added only when the
                // change alters the paragraph's attributes compared with the run's old id.
                if (!Arrays.equals(table.getShorts(268435469, attrsId),
                        manager.addAttributes(document.getParagraph(begin), null,
                        document.getAttributeStyleManager().divideAttrs(attr.getAttributes(document))[0]))) {
                    manager.setRevision(attrSet, addRevisionEntry(revisions, 17, author, time));
                    if (attrsId >= 0) {
                        AttributeTextBuilder.setAttr(attrSet, 16362, attrsId);
                    }
                }
                // Applied in both cases; attrSet already holds attr's attributes, with or without
                // the revision.
                document.applyParagraphAttributesRange(begin, len, attrSet);
            }
        }
    }

    // Deletes a range, splitting it at table, row and cell boundaries.
    private void removeRange(Document2 doc, long begin, long len) {
        // Splits the range at table, row and cell edges and recurses, so each piece is removed by
        // removeUnchecked, removeCells or removeCellRange; a length of zero or less does nothing.
        if (len <= 0L) {
            return;
        }
        long end = begin + len;
        long last = end - 1L;
        // The table at begin and the table at the last character decide the split; last is end -
        // 1, so a range ending right after a table counts as ending inside it.
        TableModel startTable = TableUtils.getTableContaining(begin, doc);
        TableModel endTable = TableUtils.getTableContaining(last, doc);
        long restLen;
        if (startTable != null) {
            if (endTable != null) {
                // Both ends are in the same table.
                if (startTable == endTable) {
                    // A range covering exactly the whole table is removed in one call below.
                    if (startTable.getStartOffset() != begin || startTable.getEndOffset() != end) {
                        ElementContainer startCell = endTable.getCell(begin, doc);
                        ElementContainer endCell = endTable.getCell(last, doc);
                        // Starting inside a cell and ending in another cell: the part after the
                        // start cell is removed first by recursion, then the text left in the
                        // start cell.
                        if (begin > startCell.getStartOffset() && startCell != endCell) {
                            long cellEnd = startCell.getEndOffset();
                            removeRange(doc, cellEnd, last - cellEnd + 1L);
                            removeAndMarkRow(doc, endTable, begin, cellEnd - begin);
                            return;
                        }
                        RowElement startRow = (RowElement) startCell.getParent();
                        RowElement endRow = (RowElement) endCell.getParent();
                        if (startRow == endRow) {
                            // Both ends in one cell with the range stopping before the cell end:
                            // plain text removal.
                            if (startCell == endCell && last + 1L != endCell.getEndOffset()) {
                                ((WPDocument) doc).removeUnchecked(begin, last - begin + 1L);
                                return;
                            }
                            // From a cell start to a later point in the same row, whole cells are
                            // removed.
                            if (begin == startCell.getStartOffset()) {
                                removeCells(doc, endTable, begin, last + 1L);
                                return;
                            }
                            // Starting inside a cell: the cells after it go first, then the text
                            // inside the start cell.
                            long cellEnd = startCell.getEndOffset();
                            removeCells(doc, endTable, cellEnd, last + 1L);
                            removeAndMarkRow(doc, endTable, begin, cellEnd - begin);
                            return;
                        }
                        long cellEnd = startCell.getEndOffset();
                        // Rows differ and begin is inside a cell: cells from the next cell onward
                        // go through removeCellRange, then the text in the start cell.
                        if (startCell.getStartOffset() != begin) {
                            removeCellRange(doc, endTable, endTable.getCell(cellEnd, doc), endCell, startRow, endRow);
                            removeAndMarkRow(doc, endTable, begin, cellEnd - begin);
                            return;
                        }
                        removeCellRange(doc, endTable, startCell, endCell, startRow, endRow);
                        return;
                    }
                    ((WPDocument) doc).removeUnchecked(begin, len);
                    return;
                }
                // After this swap endTable is the table holding the range start and startTable the
                // one holding its end, unless one table contains the other. Example: tables [0,50)
                // and [60,100) with begin 10 and last 80 end with startTable [60,100) and endTable
                // [0,50).
                if (startTable.getEndOffset() <= endTable.getEndOffset() || startTable.getStartOffset() > endTable.getStartOffset()) {
                    TableModel swap = endTable;
                    endTable = startTable;
                    startTable = swap;
                }
                // Nested tables: the range is split where the inner table starts, or where it ends
                // if begin is already past its start, and the later part is removed first.
                // Example: outer [0,100), inner [20,40), begin 10, last 30: removes [20,31) and
                // then [10,20).
                if (startTable.getEndOffset() > endTable.getEndOffset() && startTable.getStartOffset() <= endTable.getStartOffset()) {
                    long startOffset = endTable.getStartOffset();
                    // If begin already lies inside the inner table the split moves to the inner
                    // table's end.
                    if (startOffset <= begin) {
                        startOffset = endTable.getEndOffset();
                    }
                    removeRange(doc, startOffset, last - startOffset + 1L);
                    removeRange(doc, begin, startOffset - begin);
                    return;
                }
                // Not exactly from one table's start to the other's end: the later table is
                // trimmed from its first cell through last, then the part before that table is
                // removed by recursion.
                if (endTable.getStartOffset() != begin || startTable.getEndOffset() != end) {
                    long startOffset = startTable.getStartOffset();
                    ElementContainer firstCell = startTable.getCell(0, 0);
                    ElementContainer lastCell = startTable.getCell(last, doc);
                    RowElement firstRow = (RowElement) firstCell.getParent();
                    RowElement lastRow = (RowElement) lastCell.getParent();
                    if (firstRow == lastRow) {
                        long cellStart = firstCell.getStartOffset();
                        if (firstCell == lastCell && last != lastCell.getEndOffset()) {
                            ((WPDocument) doc).removeUnchecked(cellStart, last - cellStart + 1L);
                        } else {
                            removeCells(doc, startTable, cellStart, last);
                        }
                    } else {
                        removeCellRange(doc, startTable, firstCell, lastCell, firstRow, lastRow);
                    }
                    removeRange(doc, begin, startOffset - begin);
                    return;
                }
                // The range runs exactly from the first table's start to the second table's end:
                // the first table, the gap and the second table are removed one after another, the
                // last part by the shared call at the end.
                long tableEnd = endTable.getEndOffset();
                long startOffset = startTable.getStartOffset();
                removeRange(doc, begin, tableEnd - begin + 1L);
                removeRange(doc, tableEnd, startOffset - tableEnd + 1L);
                restLen = end - startOffset + 1L;
                begin = startOffset;
            } else if (startTable.getParent() != null) {
                long endOffset = TableUtils.findTableAtOffset(begin, doc).getEndOffset();
                restLen = endOffset - begin;
                removeRange(doc, endOffset, end - endOffset);
            } else {
                // Only the start is in a top-level table: if begin is the table start the whole
                // range is removed in one call.
                if (startTable.getStartOffset() == begin) {
                    ((WPDocument) doc).removeUnchecked(begin, len);
                    return;
                }
                ElementContainer startCell = startTable.getCell(begin, doc);
                long tableEnd = startTable.getEndOffset();
                WPDocument wpDocument = (WPDocument) doc;
                // Otherwise the text after the table is removed first, then cells from the start
                // cell to the table's last cell.
                wpDocument.removeUnchecked(tableEnd, last - tableEnd + 1L);
                ElementContainer endCell = startTable.getCell(tableEnd - 1L, doc);
                RowElement startRow = (RowElement) startCell.getParent();
                RowElement endRow = (RowElement) endCell.getParent();
                if (startRow != endRow) {
                    removeCellRange(doc, startTable, startCell, endCell, startRow, endRow);
                    return;
                }
                if (startCell == endCell && tableEnd != endCell.getEndOffset()) {
                    wpDocument.removeUnchecked(begin, tableEnd - begin);
                    return;
                }
                // Same row: cells after the start cell go, and text remains to be removed only
                // when begin lies inside the start cell.
                long cellEnd = startCell.getEndOffset() - 1L;
                removeCells(doc, startTable, cellEnd, tableEnd);
                if (begin <= startCell.getStartOffset()) {
                    return;
                }
                restLen = cellEnd - begin;
            }
        } else {
            // Outside any table: the revision marks past the length that removeUnchecked will take
            // are handled first, then the plain removal runs.
            if (endTable == null) {
                processRemovedRevisions(begin, len);
                ((WPDocument) doc).removeUnchecked(begin, len);
                return;
            }
            // Only the end is in a table and it stops inside the table: the table is trimmed from
            // its first cell through last, then the text before the table goes through the shared
            // call.
            if (endTable.getEndOffset() != end) {
                long startOffset = endTable.getStartOffset();
                ElementContainer firstCell = endTable.getCell(0, 0);
                ElementContainer lastCell = endTable.getCell(last, doc);
                RowElement firstRow = (RowElement) firstCell.getParent();
                RowElement lastRow = (RowElement) lastCell.getParent();
                if (firstRow == lastRow) {
                    if (firstCell == lastCell && last + 1L != lastCell.getEndOffset()) {
                        ((WPDocument) doc).removeUnchecked(startOffset, last - startOffset + 1L);
                    } else {
                        removeCells(doc, endTable, startOffset, last + 1L);
                    }
                } else {
                    removeCellRange(doc, endTable, firstCell, lastCell, firstRow, lastRow);
                }
                restLen = startOffset - begin;
            } else {
                // The range ends at the table's end: with no table at end the whole range goes in
                // one call; otherwise the table part is removed first and then the text before it.
                if (TableUtils.getTableContaining(end, doc) == null) {
                    ((WPDocument) doc).removeUnchecked(begin, len);
                    return;
                }
                long tableStart = endTable.getStartOffset();
                restLen = endTable.getStartOffset() - begin;
                removeRange(doc, tableStart, end - endTable.getStartOffset());
            }
        }
        // Shared tail for the branches that fall through: removes [begin, begin + restLen) with
        // another pass through the same splitting.
        removeRange(doc, begin, restLen);
    }

    /**
     * Removes the cells in [begin, end) from the table; when tracking, a range that starts inside
     * a row and ends exactly at the row's end first has the character before end marked as
     * deleted.
     */
    private void removeCells(Document2 doc, TableModel table, long begin, long end) {
        if (doc.isTrackRevisions()) {
            RowElement row = table.getRow(begin, doc);
            // A row starting at begin, or one not ending at end, gets no mark.
            if (row != null && row.getStartOffset() != begin && row.getEndOffset() == end) {
                markLeafDeleted(doc, end - 1L);
            }
        }
        table.removeCells(doc, new long[]{begin, end}, true);
    }

    // Tracked deletion: own insertions are removed, everything else is marked as deleted.
    private void removeTrackedRange(long begin, long len) {
        // The range must start inside the area that holds begin, end within it and be non-empty;
        // otherwise nothing happens.
        long areaStart = document.getIterator(begin).getAreaStartOffset(document, begin);
        long areaEnd = document.getIterator(begin).getAreaEndOffset(document, begin);
        // The area bounds come from the iterator at begin, and the end check comes after the start
        // check.
        if (begin >= areaStart && len != 0L) {
            long end = begin + len;
            if (end <= areaEnd) {
                // List numbering is captured before the edit and the matching update records are
                // added before and after it, the later one together with updateBNSequence.
                ArrayList<Integer> list = BNUtility.handlerRemoveTrackChange(document, begin, len);
                long[] offsets;
                ListHandler handler;
                if (list != null) {
                    handler = (ListHandler) document.getHandler(5);
                    offsets = new long[]{begin};
                    BNUtility.addListUpdateEdit(document, handler, offsets, list, true, true);
                } else {
                    offsets = null;
                    handler = null;
                }
                STAttrStyleManager manager = document.getAttributeStyleManager();
                String author = AppSettings.getUserName();
                long time = RevisionUtil.currentTimeMillis();
                // Both ends are kept in the position cache because the backward scan removes text
                // and moves later offsets.
                int startIdx = document.getPM2().storeValue(begin, false);
                int endIdx = document.getPM2().storeValue(end, false);
                // The scan runs backward from the last character, so removing a span does not move
                // the positions still to be visited.
                long pos = end - 1L;
                ElementCursor cursor = document.getLeafPath(pos);
                ElementCursor lastCursor = cursor;
                outer:
                while (cursor != null && begin <= pos) {
                    Paragraph leaf = cursor.getElement();
                    int[] revisions = manager.getRevision(leaf);
                    if (revisions != null) {
                        int revisionCount = manager.getRevisionCount(manager.getRevision(leaf));
                        for (int i = 0; i < revisionCount; i++) {
                            // Text inserted by the current user (a type-1 entry with this author)
                            // is removed outright, clipped to [begin, end), instead of being
                            // marked.
                            if (manager.getRevisionType(revisions, i) == 1
                                    && manager.getRevisionAuthor(revisions, i).equals(author)) {
                                long start = ((TrackHandler) document.getHandler(22)).getTrackerFind()
                                        .getRevisionEdge(document, pos, (byte) 1);
                                long stop = ((TrackHandler) document.getHandler(22)).getTrackerFind()
                                        .getRevisionSpan(document, pos, (byte) 1)[1];
                                // The span found may reach outside the range on either side and is
                                // clipped at both ends.
                                if (start < begin) {
                                    start = begin;
                                }
                                if (stop > end) {
                                    stop = end;
                                }
                                // markDeletion removes the text, so the scan continues from just
                                // before the removed span's start, or stops when that start is the
                                // area start.
                                markDeletion(start, stop);
                                long startOfArea = document.getAreaStartOffset(start);
                                ElementCursor.recycle(lastCursor);
                                // Rebuilding the cursor one character before start picks up any
                                // earlier span by the same author.
                                if (start > startOfArea) {
                                    pos = start - 1L;
                                    lastCursor = document.getLeafPath(pos);
                                    cursor = lastCursor;
                                    continue outer;
                                }
                                cursor = null;
                                lastCursor = null;
                                continue outer;
                            }
                        }
                    }
                    cursor = cursor.prev();
                    if (cursor != null) {
                        lastCursor = cursor;
                    }
                    if (cursor != null) {
                        pos = cursor.getStartOffset2();
                    } else {
                        pos = -1L;
                    }
                }
                // After the removals the stored positions give the part still to be marked;
                // nothing is marked when it is empty.
                long markedStart = document.getPM2().getValue(startIdx);
                long markedEnd = document.getPM2().getValue(endIdx);
                if (markedStart < markedEnd) {
                    ElementCursor.recycle(lastCursor);
                    ElementCursor cursor2 = document.getLeafPath(markedStart);
                    long offset = cursor2.getStartOffset2();
                    // start offset, revisions and end offset of every leaf that already has revisions
                    ArrayList<Object> saved = new ArrayList<>();
                    lastCursor = cursor2;
                    // Every leaf in the remaining range that has revisions is recorded as its
                    // clipped start, a copy of its revision array and its clipped end, because the
                    // next call overwrites those arrays.
                    while (cursor2 != null && offset < markedEnd) {
                        long leafEnd = cursor2.getEndOffset();
                        Paragraph leaf = cursor2.getElement();
                        int[] revisions = manager.getRevision(leaf);
                        if (revisions != null) {
                            // The first leaf may begin before markedStart, so its saved start is
                            // clipped to it.
                            saved.add(Long.valueOf(offset < markedStart ? markedStart : offset));
                            saved.add(revisions.clone());
                            if (leafEnd >= markedEnd) {
                                leafEnd = markedEnd;
                            }
                            saved.add(Long.valueOf(leafEnd));
                        }
                        offset += leaf.getLength(document);
                        cursor2 = cursor2.next();
                        if (cursor2 != null) {
                            lastCursor = cursor2;
                        }
                    }
                    // The whole remaining range first gets a single new deletion entry.
                    markDeleted(markedStart, markedEnd, null, author, time);
                    // Each saved piece then gets its own earlier entries back plus the deletion
                    // entry; a piece that already had a deletion entry keeps what the first call
                    // wrote, since markDeleted returns for it.
                    for (int i = 0; i < saved.size(); i += 3) {
                        long segStart = (Long) saved.get(i);
                        int[] revisions = (int[]) saved.get(i + 1);
                        markDeleted(segStart, ((Long) saved.get(i + 2)).longValue(), revisions, author, time);
                    }
                }
                ElementCursor.recycle(lastCursor);
                // The list update is finished only if it was started before.
                if (list != null) {
                    BNUtility.addListUpdateEdit(document, handler, offsets, list, false, true);
                    handler.updateBNSequence(list, false, offsets, true);
                }
                document.getPM2().removeValue(startIdx);
                document.getPM2().removeValue(endIdx);
            }
        }
    }

    /**
     * Untracked paragraph style change: every paragraph gets paraStyleId, and a paragraph whose
     * recorded style under key 16362 already equals it also has its revision removed and key 16362
     * set to Integer.MIN_VALUE.
     */
    private void setParagraphRevisionType(long iOffset, long iLength, int paraStyleId) {
        STAttrStyleManager styleMgr = document.getAttributeStyleManager();
        AttributeTable charTable = document.getSysSheet().getOwner().getRecordCache();
        long end = iOffset + iLength;
        ElementCursor cursor = document.getParagraphPath(iOffset);
        ElementCursor startCursor = cursor;
        long lastOffset = -1L;
        SimpleAttributeSet lastAttrSet = null;
        while (cursor != null && cursor.getStartOffset2() < end) {
            Paragraph para = cursor.getElement();
            SimpleAttributeSet attrSet = null;
            if (para.getOtherAttr() != null) {
                int styleId = AttributeTextBuilder.getAttr(para.getOtherAttr(), 16362);
                if (styleId > 0) {
                    // The recorded record is read from table 268435469 and compared by its value
                    // under key -307.
                    if (AttributeTextBuilder.getAttr(charTable.getShorts(268435469, styleId), -307) == paraStyleId) {
                        attrSet = new SimpleAttributeSet();
                        styleMgr.setRevision(attrSet, null);
                        AttributeTextBuilder.setAttr(attrSet, 16362, Integer.MIN_VALUE);
                    }
                }
            }
            // The first paragraph opens the pending run at iOffset, a changed set writes the run
            // and rebuilds the cursor, and an equal set just moves on.
            if (lastOffset == -1L) {
                cursor = cursor.next();
                if (cursor != null) {
                    startCursor = cursor;
                }
                lastOffset = iOffset;
                lastAttrSet = attrSet;
            } else if (!attributesEqual2(lastAttrSet, attrSet)) {
                long segStart = cursor.getStartOffset2();
                long segEnd = cursor.getEndOffset();
                if (lastAttrSet == null) {
                    document.applyParagraphStyle(lastOffset, segStart - lastOffset, paraStyleId);
                } else {
                    document.applyParagraphStyleRange(lastOffset, segStart - lastOffset, paraStyleId, lastAttrSet);
                }
                startCursor = document.getParagraphPath(segEnd);
                lastAttrSet = attrSet;
                cursor = startCursor;
                lastOffset = segStart;
            } else {
                cursor = cursor.next();
                if (cursor != null) {
                    startCursor = cursor;
                }
            }
        }
        ElementCursor.recycle(startCursor);
        if (lastOffset < end) {
            if (lastAttrSet == null) {
                document.applyParagraphStyle(lastOffset, end - lastOffset, paraStyleId);
            } else {
                document.applyParagraphStyleRange(lastOffset, end - lastOffset, paraStyleId, lastAttrSet);
            }
        }
    }

    /**
     * Untracked paragraph attribute change; a paragraph whose attributes with paraAttrs added
     * equal its recorded attributes gets attr without revision and with key 16362 set to
     * Integer.MIN_VALUE, and every other paragraph gets attr as given.
     */
    private void setParagraphRevisionAttributes(long begin, long len, AttributeSet2 attr, short[] paraAttrs) {
        STAttrStyleManager manager = document.getAttributeStyleManager();
        AttributeTable table = document.getSysSheet().getOwner().getRecordCache();
        long end = begin + len;
        ElementCursor cursor = document.getParagraphPath(begin);
        AttributeSet2 lastAttr = attr;
        ElementCursor startCursor = cursor;
        long lastOffset = -1L;
        while (cursor != null && cursor.getStartOffset2() < end) {
            Paragraph para = cursor.getElement();
            int styleRef;
            AttributeSet2 newAttr;
            // A positive id under key 16362 is required, and the stored record is compared by
            // content with the merged array.
            if (para.getOtherAttr() != null && (styleRef = AttributeTextBuilder.getAttr(para.getOtherAttr(), 16362)) > 0
                    && Arrays.equals(table.getShorts(268435469, styleRef), manager.addAttributes(para, null, paraAttrs))) {
                SimpleAttributeSet attrSet = new SimpleAttributeSet();
                newAttr = attrSet;
                attrSet.setAttributes(attr.getAttributes(document));
                manager.setRevision(attrSet, null);
                AttributeTextBuilder.setAttr(attrSet, 16362, Integer.MIN_VALUE);
            } else {
                newAttr = attr;
            }
            if (lastOffset == -1L) {
                cursor = cursor.next();
                if (cursor != null) {
                    startCursor = cursor;
                }
                lastOffset = begin;
                lastAttr = newAttr;
                continue;
            }
            if (!attributesEqualTriple(lastAttr, newAttr, attr)) {
                long segStart = cursor.getStartOffset2();
                long segEnd = cursor.getEndOffset();
                document.applyParagraphAttributesRange(lastOffset, segStart - lastOffset, lastAttr);
                startCursor = document.getParagraphPath(segEnd);
                lastAttr = newAttr;
                cursor = startCursor;
                lastOffset = segStart;
                continue;
            }
            cursor = cursor.next();
            if (cursor != null) {
                startCursor = cursor;
            }
        }
        ElementCursor.recycle(startCursor);
        if (lastOffset < end) {
            document.applyParagraphAttributesRange(lastOffset, end - lastOffset, lastAttr);
        }
    }

    /**
     * Every insert, remove and shape callback checks this: tracking must be on for the document
     * and the offset must not be in an area that ContentTypeUtil reports as untracked.
     */
    private boolean shouldTrackAt(long offset) {
        return document.isTrackRevisions() && !ContentTypeUtil.isUntrackedArea(document, offset); // choice: isLocked read as the untracked areas (headers/footers, comments)
    }

    // Removes the range; keeps the first paragraph's attributes when it starts with non-blank text.
    private void markDeletion(long begin, long end) {
        Paragraph paragraph = document.getParagraph(begin);
        SimpleAttributeSet paraAttrs = null;
        // The first paragraph's attributes are kept only if the range starts inside it, spans into
        // another paragraph and covers this paragraph's end; its text before begin must also
        // contain a character other than a space.
        if (paragraph != document.getParagraph(end) && paragraph.getStartOffset(document) < begin
                && paragraph.getEndOffset(document) <= end) {
            TextSegment text = emo.simpletext.model.ElementFactory.getTextRuns(document, paragraph.getStartOffset(document), // choice: TextExtractor.getText read as getTextRuns (same (doc, offset, length, null context) form)
                    begin - paragraph.getStartOffset(document), null);
            if (text != null && text.length() > 0) {
                String s = text.toString();
                int length = s.length();
                // One non-space character is enough; text made of spaces only keeps no attributes.
                for (int i = 0; i < length; i++) {
                    if (s.charAt(i) != ' ') {
                        paraAttrs = new SimpleAttributeSet(paragraph, document);
                        break;
                    }
                }
            }
        }
        // If end falls in a merged cell, the range is widened to that cell's end, and begin moves
        // back to its cell's start when it lies inside a cell.
        TableModel table = TableUtils.getTableContaining(end, document);
        if (table != null) {
            ElementContainer cell = table.getCell(end, document);
            if (cell != null && cell.isMerged()) {
                end = cell.getEndOffset();
                ElementContainer startCell = table.getCell(begin, document);
                if (startCell != null && startCell.getStartOffset() < begin) {
                    begin = startCell.getStartOffset();
                }
            }
        }
        // removeRange does the actual removal, splitting at table edges.
        removeRange(document, begin, end - begin);
        // The surviving paragraph at begin gets key -9 reset to 0 and then the attributes saved
        // before the removal.
        if (paraAttrs != null) {
            SimpleAttributeSet reset = new SimpleAttributeSet(new short[]{-9, 0, 0});
            document.applyParagraphAttributesRange(begin, 1L, reset);
            document.applyParagraphAttributesRange(begin, 1L, paraAttrs);
        }
    }

    /**
     * Used when paragraphMode is false. Paragraphs with revisions get a style id computed from
     * their recorded attributes plus the new style, kept under key 16362; those where the result
     * matches the current one lose the revision, and paragraphs without revisions just get the
     * style.
     */
    private void applyParagraphStyle(long begin, long len, int style) {
        AttributeTable table = document.getSysSheet().getOwner().getRecordCache();
        STAttrStyleManager manager = document.getAttributeStyleManager();
        ElementCursor cursor = document.getParagraphPath(begin);
        long end = begin + len;
        long lastOffset = begin;
        ElementCursor startCursor = cursor;
        int lastStyle = -1;
        while (cursor != null && cursor.getStartOffset2() < end) {
            long start;
            if (begin > cursor.getStartOffset2()) {
                start = begin;
            } else {
                start = cursor.getStartOffset2();
            }
            Paragraph para = cursor.getElement();
            // Only paragraphs with revisions need the recorded attributes restyled.
            if (manager.getRevision(para) != null) {
                int styleRef = AttributeTextBuilder.getAttr(para.getOtherAttr(), 16362);
                int attrsId = para.getAttrsID();
                // The attrs id is swapped to the recorded one so addStyleToElement works on those
                // attributes, and restored right after.
                para.setAttrsID(styleRef, document);
                int newStyle = manager.addStyleToElement(para, style, null);
                para.setAttrsID(attrsId, document);
                table.replaceInt(-1, -1, -1, 268435469, styleRef, document.getSysSheet().getDocId());
                // A different style id ends the pending run, which is written with key 16362 set
                // to the previous id, or with no set when there was none.
                if (lastStyle != newStyle) {
                    if (lastOffset < start) {
                        SimpleAttributeSet attrSet;
                        if (lastStyle != -1) {
                            attrSet = new SimpleAttributeSet();
                            AttributeTextBuilder.setAttr(attrSet, 16362, lastStyle);
                        } else {
                            attrSet = null;
                        }
                        document.applyParagraphStyleRange(lastOffset, start - lastOffset, style, attrSet);
                    }
                    lastStyle = newStyle;
                    lastOffset = start;
                }
                // A second addStyleToElement, now on the current attributes: an equal result means
                // the change lines up with the recorded attributes, so this paragraph's part is
                // written with its revision removed and key 16362 set to Integer.MIN_VALUE, and no
                // run stays pending.
                if (manager.addStyleToElement(para, style, null) == newStyle) {
                    if (end < para.getEndOffset(document)) {
                        lastOffset = end;
                    } else {
                        lastOffset = para.getEndOffset(document);
                    }
                    SimpleAttributeSet attrSet = new SimpleAttributeSet();
                    manager.setRevision(attrSet, null);
                    AttributeTextBuilder.setAttr(attrSet, 16362, Integer.MIN_VALUE);
                    document.applyParagraphStyleRange(start, lastOffset - start, style, attrSet);
                    lastStyle = -1;
                }
            } else {
                // A paragraph without revisions flushes a pending run that has a recorded id, then
                // resets the state.
                if (lastStyle != -1 && lastOffset < start) {
                    SimpleAttributeSet attrSet = new SimpleAttributeSet();
                    AttributeTextBuilder.setAttr(attrSet, 16362, lastStyle);
                    document.applyParagraphStyleRange(lastOffset, start - lastOffset, style, attrSet);
                    lastOffset = start;
                }
                lastStyle = -1;
            }
            cursor = cursor.next();
            if (cursor != null) {
                startCursor = cursor;
            }
        }
        ElementCursor.recycle(startCursor);
        // The tail is written with the last recorded id, or with no set.
        if (lastOffset < end) {
            SimpleAttributeSet attrSet;
            if (lastStyle != -1) {
                attrSet = new SimpleAttributeSet();
                AttributeTextBuilder.setAttr(attrSet, 16362, lastStyle);
            } else {
                attrSet = null;
            }
            document.applyParagraphStyleRange(lastOffset, end - lastOffset, style, attrSet);
        }
    }

    private void setAuthorColors(int[] colors) {
        setSheetProperty(document, document.getSysSheet(), 19, 1, colors);
    }

    /**
     * Word processor content types and content type -1 keep counters on the system sheet through
     * setSheetProperty, which applies its sheet-kind check; all others write to the auxiliary
     * sheet directly.
     */
    private void setRevisionCounts(int[] counts, int author) {
        boolean useSysSheet = ContentTypeUtil.isWPType(document.getContentType()) || document.getContentType() == -1;
        DoorsRecord sheet = useSysSheet ? document.getSysSheet() : document.getAuxSheet();
        if (useSysSheet) {
            setSheetProperty(document, sheet, 20, author, counts);
        } else {
            sheet.setValue(20, author, counts);
        }
    }

    private void processRemovedRevisions(long begin, long len) {
        long prefix = ElementTreeUtil.adjustRangeLength(document, begin, len); // choice: the length removeDirect -> remove really takes (it clamps with adjustRangeLength on the same arguments); the rest from begin + prefix is handled as a revision
        // The part beyond the length that removal takes is treated as revision marks. Example: len
        // 10 and prefix 7 handle the three characters from begin + 7.
        if (prefix < len) {
            STAttrStyleManager manager = document.getAttributeStyleManager();
            long pos = begin + prefix;
            Paragraph leaf = document.getLeaf(pos);
            int index = findRevision(manager.getRevision(leaf.getAttributes()), 2);
            int type;
            boolean accept;
            // A deletion entry is preferred; an insertion entry is used only when no deletion
            // entry exists.
            if (index == -1 && (index = findRevision(manager.getRevision(leaf.getAttributes()), 1)) != -1) {
                type = 1;
                accept = false;
            } else {
                type = 2;
                accept = true;
            }
            if (index != -1) {
                // Either way the type differs from the deletion direction chosen by the flag
                // passed, so processLeafRevision strips the marks of that type instead of removing
                // text.
                processLeafRevision(leaf, pos, len - prefix, type, !accept, false);
            }
        }
    }

    /**
     * Moves end to a field edge. If begin is inside a field that goes past end and begin lies
     * before the field body, end becomes the field's end; else if end is inside a field that goes
     * past end, end becomes that field's start; otherwise end is unchanged.
     */
    private long adjustForField(long begin, long end) {
        emo.simpletext.segment.TextSegment fld = ((FieldHandler) document.getHandler(4)).getInsideField(begin, true);
        if (fld != null) {
            // Example: a field [20,40) whose body starts at 25, begin 22 and end 30 returns 40.
            if (fld.getEndOffset(document) > end && begin < fld.getBodyOffset(document)) {
                return fld.getEndOffset(document);
            }
        } else {
            // Only when begin is not inside any field is the field around end looked at.
            emo.simpletext.segment.TextSegment endField = ((FieldHandler) document.getHandler(4)).getInsideField(end, true);
            if (endField != null && endField.getEndOffset(document) > end) {
                return endField.getStartOffset(document);
            }
        }
        return end;
    }

    private void rejectRange(long begin, long len) {
        processRevisions(begin, len, false, false);
    }

    /**
     * Adds the author to the visible list if it is absent; with no list stored yet, a one-element
     * list is written.
     */
    private void showAuthor(int author) {
        int[] authors = getVisibleAuthors();
        if (authors == null) {
            setVisibleAuthors(new int[]{author});
            return;
        }
        for (int i = 0; i < authors.length; i++) {
            if (authors[i] == author) {
                return;
            }
        }
        int[] result = new int[authors.length + 1];
        System.arraycopy(authors, 0, result, 0, authors.length);
        result[authors.length] = author;
        setVisibleAuthors(result);
    }

    /**
     * Reads from the same sheet that setRevisionCounts writes to, chosen by the same content-type
     * test.
     */
    private int[] getRevisionCounts(int author) {
        return (int[]) getSheetProperty(ContentTypeUtil.isWPType(document.getContentType()) || document.getContentType() == -1
                ? document.getSysSheet() : document.getAuxSheet(), 20, author);
    }

    // Maps a revision type to its slot in an author's counters.
    private int getCountSlot(int type) {
        // Type 1 goes to slot 0, type 2 to slot 1, type 12 to slot 2, type 14 to slot 3 and every
        // other type to slot 4.
        int slot = 2;
        if (type == 1) {
            slot = 0;
        } else if (type == 2) {
            slot = 1;
        } else if (type != 12) {
            slot = type == 14 ? 3 : 4;
        }
        return slot;
    }

    /**
     * Removes the first occurrence of the author, if any; with no list stored nothing happens.
     */
    private void hideAuthor(int author) {
        int[] authors = getVisibleAuthors();
        if (authors == null) {
            return;
        }
        for (int i = 0; i < authors.length; i++) {
            if (authors[i] == author) {
                int[] result = new int[authors.length - 1];
                System.arraycopy(authors, 0, result, 0, i);
                System.arraycopy(authors, i + 1, result, i, authors.length - i - 1);
                setVisibleAuthors(result);
                return;
            }
        }
    }

    private int[] getAuthorColors() {
        return (int[]) getSheetProperty(document.getSysSheet(), 19, 1);
    }

    // Authors without any counted revision lose their color.
    private void refreshAuthorColors() {
        // Nothing happens when no colour table is stored.
        int[] colors = getAuthorColors();
        if (colors == null) {
            return;
        }
        for (int i = 0; i < colors.length; i++) {
            int[] counts = getRevisionCounts(i);
            if (counts != null) {
                boolean hasRevisions = false;
                for (int j = 0; j < counts.length; j++) {
                    if (counts[j] > 0) {
                        hasRevisions = true;
                        break;
                    }
                }
                // An author whose counters are all zero, or who has no counters, gets colour -1;
                // getAuthorIndex gives such an author a new colour once they are active again.
                if (!hasRevisions) {
                    colors[i] = -1;
                }
            } else {
                colors[i] = -1;
            }
        }
        setAuthorColors(colors);
    }

    // Returns the index of the author, registering the author if needed.
    public int getAuthorIndex(String author) {
        // Authors are identified by name; the returned index is what the first int of each
        // revision entry holds.
        DoorsRecord sysSheet = document.getSysSheet();
        String[] authors = (String[]) getSheetProperty(sysSheet, 19, 0);
        if (authors != null && authors.length != 0) {
            int length = authors.length;
            int[] colors = getAuthorColors();
            int found = -1;
            int maxColor = -1;
            for (int i = 0; i < length; i++) {
                if (authors[i].equals(author)) {
                    // A known author with a colour is returned at once; one with colour -1 is
                    // remembered and gets a colour after the scan.
                    if (colors[i] != -1) {
                        return i;
                    }
                    found = i;
                }
                if (colors[i] > maxColor) {
                    maxColor = colors[i];
                }
            }
            if (found != -1) {
                // The revived author gets the highest colour in use plus one, wrapping to 0 once
                // the palette's last index is reached.
                colors[found] = maxColor < AttrTables.palette.length - 1 ? maxColor + 1 : 0;
                setAuthorColors(colors);
                return found;
            }
            // A new author is appended to the name and colour tables, gets counters, and is made
            // visible.
            int newLength = length + 1;
            String[] newAuthors = new String[newLength];
            int[] newColors = new int[newLength];
            System.arraycopy(authors, 0, newAuthors, 0, length);
            System.arraycopy(colors, 0, newColors, 0, length);
            newAuthors[length] = author;
            int lastColor = colors[length - 1];
            // The new colour follows the previous last author's colour and wraps at the palette
            // end; a previous colour of -1 gives 0.
            newColors[length] = lastColor < AttrTables.palette.length - 1 ? lastColor + 1 : 0;
            setSheetProperty(document, document.getSysSheet(), 19, 0, newAuthors);
            // The new author's counters start as {0,0,0,0,1}, with one count already in the last
            // slot.
            setRevisionCounts(new int[]{0, 0, 0, 0, 1}, length);
            setAuthorColors(newColors);
            showAuthor(length);
            return length;
        }
        // With no author table yet, this author becomes index 0 with colour 0.
        String[] newAuthors = {author};
        int[] colors = {0};
        setSheetProperty(document, document.getSysSheet(), 19, 0, newAuthors);
        setRevisionCounts(new int[]{0, 0, 0, 0, 1}, 0);
        setAuthorColors(colors);
        showAuthor(0);
        return 0;
    }

    /**
     * kind 0 gives the author's colour, kind 1 a fixed colour, and kind 2 or more the highlight
     * entry at kind - 2; for example kind 5 reads entry 3.
     */
    public final com.android.a.a.g getColor(int kind, int author) {
        if (kind == 0) {
            return getAuthorColor(author);
        }
        if (kind == 1) {
            return com.android.a.a.g.j;
        }
        return AttrTables.highlightPalette[kind - 2]; // choice: the revision colour index (MsoStyleImporter.colorNameToIndex: 2 black, 3 blue, 4 aqua, ... 15 navy .. 19 maroon) is this table at kind - 2
    }

    public void setRevisionViewMode(int mode) {
        // The document attributes are written only when the mode actually changes.
        if (getRevisionViewMode() != mode) {
            SimpleAttributeSet attrSet = new SimpleAttributeSet();
            document.getAttributeStyleManager().setRevisionViewMode(attrSet, mode);
            document.setDocAttributes(attrSet);
        }
    }

    public void setAuthorVisible(int author, boolean visible) {
        Object value = getSheetProperty(document.getSysSheet(), 19, 2);
        // With no visible list stored, the author is shown by creating the list, and hiding them
        // needs no change.
        if (value == null) {
            if (visible) {
                setVisibleAuthors(new int[]{author});
            }
            return;
        }
        // A stored value that is not an int array is left unchanged.
        if (!(value instanceof int[])) {
            return;
        }
        int[] authors = (int[]) value;
        boolean found = false;
        for (int i = 0; i < authors.length; i++) {
            if (authors[i] == author) {
                found = true;
                break;
            }
        }
        // Nothing changes when the author's visibility already matches the request.
        if (found == visible) {
            return;
        }
        if (visible) {
            int[] result = new int[authors.length + 1];
            System.arraycopy(authors, 0, result, 0, authors.length);
            result[authors.length] = author;
            setVisibleAuthors(result);
        } else {
            for (int i = 0; i < authors.length; i++) {
                if (authors[i] == author) {
                    int[] result = new int[authors.length - 1];
                    System.arraycopy(authors, 0, result, 0, i);
                    System.arraycopy(authors, i + 1, result, i, authors.length - 1 - i);
                    setVisibleAuthors(result);
                    return;
                }
            }
        }
    }

    /**
     * Gives the character at offset a one-entry insertion revision for the current user.
     */
    public void markInserted(long offset) {
        SimpleAttributeSet attrSet = new SimpleAttributeSet();
        int[] revisions = addRevision((int[]) null, 1);
        document.getAttributeStyleManager().setRevision(attrSet, revisions);
        document.setLeafAttributes(offset, 1L, attrSet);
    }

    public void acceptRange(long begin, long len) {
        processRevisions(begin, len, true, false);
    }

    public void acceptRevision(long begin, long len, int type) {
        // Type 17 is accepted on the paragraph at begin and any other type on the leaf at begin.
        processLeafRevision(type == 17 ? document.getParagraph(begin) : document.getLeaf(begin), begin, len, type, true, false);
    }

    public void setParagraphMode(boolean mode) {
        paragraphMode = mode;
    }

    public void setVisibleAuthors(int[] authors) {
        setSheetProperty(document, document.getSysSheet(), 19, 2, authors);
    }

    /**
     * Steps through the entries four ints at a time, reading the author index and type of each
     * one; a trailing fragment shorter than two ints is skipped.
     */
    public void updateRevisionCounts(int[] revisions, boolean add) {
        if (revisions != null) {
            for (int i = 0; i < revisions.length; i += 4) {
                int next = i + 1;
                if (next < revisions.length) {
                    updateRevisionCount(revisions[i], revisions[next], add);
                }
            }
        }
    }

    public boolean isParagraphMode() {
        return paragraphMode;
    }

    // Each revision takes four ints: author index, type, high and low part of the time.
    public int[] appendRevision(boolean append, int[] revisions, String author, int type, long time) {
        // The entry is four ints: author index, type, then the high and low halves of the encoded
        // time, split the same way as in setFormatRevision.
        long encoded = RevisionUtil.toTimeValue(time);
        long high = encoded >> 32;
        long low = encoded - (high << 32);
        int lowValue = (int) (low > 2147483647L ? -(low - 2147483647L) : low);
        int highValue = (int) high;
        int authorIndex = getAuthorIndex(author);
        // An entry with the same author, type and time already present returns the input array
        // unchanged, so duplicates are not added.
        if (revisions != null && revisions.length > 0) {
            for (int i = 0; i < revisions.length / 4; i++) {
                int base = i * 4;
                if (revisions[base] == authorIndex && revisions[base + 1] == type && revisions[base + 2] == highValue
                        && revisions[base + 3] == lowValue) {
                    return revisions;
                }
            }
        }
        int[] result;
        // A null input gives a four-int array holding only the new entry.
        if (revisions == null) {
            result = new int[4];
        } else {
            result = new int[revisions.length + 4];
            int length = revisions.length;
            // append true puts the new entry after the existing ones; false puts it first and
            // moves the old entries back by four ints.
            if (append) {
                System.arraycopy(revisions, 0, result, 0, length);
            } else {
                System.arraycopy(revisions, 0, result, 4, length);
            }
        }
        if (append) {
            result[result.length - 1] = lowValue;
            result[result.length - 2] = highValue;
            result[result.length - 3] = type;
            result[result.length - 4] = authorIndex;
        } else {
            result[3] = lowValue;
            result[2] = highValue;
            result[1] = type;
            result[0] = authorIndex;
        }
        return result;
    }

    public int[] addRevision(int[] revisions, int type) {
        return addRevisionEntry(revisions, type, AppSettings.getUserName(), RevisionUtil.currentTimeMillis());
    }

    /**
     * Returns the author index of entry index, or -1 when the array is too short, no author table
     * exists, or the stored index is outside that table.
     */
    public int getRevisionAuthorIndex(int[] revisions, int index) {
        if (revisions != null && revisions.length >= (index + 1) * 4) {
            Object[] authors = (Object[]) getSheetProperty(document.getSysSheet(), 19, 0);
            if (authors != null) {
                int base = index * 4;
                if (revisions[base] < authors.length && base >= 0 && revisions[base] >= 0) {
                    return revisions[base];
                }
            }
        }
        return -1;
    }

    public void updateContentType() {
        textContent = ContentTypeUtil.isWPType(document.getContentType());
    }

    public void setMarkupOption(int value) {
        // The option goes into the application-wide default format array, not into this document,
        // and the view is refreshed after.
        storeMarkupOption(value);
        ControlUtil.updateView(WordServices.getInstance().getEWord(document));
    }

    /**
     * Sets a null revision on the single character at offset.
     */
    public void clearRevision(long offset) {
        SimpleAttributeSet attrSet = new SimpleAttributeSet();
        document.getAttributeStyleManager().setRevision(attrSet, null);
        document.setLeafAttributes(offset, 1L, attrSet);
    }

    public void acceptRevisions(long begin, long len) {
        processRevisionsAt(begin, len, true);
    }

    public void setTrackRevisions(boolean track) {
        // The document attributes are written only when the requested state differs from the
        // current one.
        if (isTrackRevisions() ^ track) {
            SimpleAttributeSet attrSet = new SimpleAttributeSet();
            document.getAttributeStyleManager().setIsTrackRevisions(attrSet, track);
            document.setDocAttributes(attrSet, false);
        }
    }

    /**
     * Only the last entry's author is compared with the visible list. Example: {a0,…,a1,…} is
     * visible exactly when a1 is listed.
     */
    public boolean isRevisionVisible(int[] revisions) {
        int[] authors = getVisibleAuthors();
        if (authors == null) {
            return false;
        }
        for (int i = 0; i < authors.length; i++) {
            if (revisions.length < 4) {
                return false;
            }
            // revisions.length - 4 is the offset of the last entry.
            if (revisions[revisions.length - 4] == authors[i]) {
                return true;
            }
        }
        return false;
    }

    public byte getDocumentKind() {
        return 1;
    }

    /**
     * Returns the index of the first entry of the type, not its array offset. Example:
     * {3,1,h,l,5,2,h,l} with type 2 returns 1, and that entry's author is at offset 4, which holds
     * 5.
     */
    public int findRevision(int[] revisions, int type) {
        if (revisions == null) {
            return -1;
        }
        for (int i = 0; i < revisions.length / 4; i++) {
            if (revisions[i * 4 + 1] == type) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns null when there is no author table or the index is past its end.
     */
    public String getAuthorName(int index) {
        Object[] authors = (Object[]) getSheetProperty(document.getSysSheet(), 19, 0);
        if (authors != null && authors.length > index) {
            return (String) authors[index];
        }
        return null;
    }

    public final void setTrackOptions(int[] options) {
        setSheetProperty(document, document.getSysSheet(), 19, 3, options);
    }

    @Override
    public void changeCase(long start, long len, int type) {
    }

    @Override
    public void copy(long[] areas, ClipItem item) {
    }

    public boolean isTrackRevisions() {
        return document.getAttributeStyleManager().isTrackRevisions(document);
    }

    /**
     * Expects a stored visible-author list; getVisibleAuthors returns null when none is stored.
     */
    public boolean isAuthorShown(int author) {
        int[] authors = getVisibleAuthors();
        for (int i = 0; i < authors.length; i++) {
            if (author == authors[i]) {
                return true;
            }
        }
        return false;
    }

    public int getRevisionViewMode() {
        return document.getAttributeStyleManager().getRevisionViewMode(document);
    }

    /**
     * A dormant author's colour of -1, or any negative colour, maps to palette entry 0.
     */
    public final com.android.a.a.g getAuthorColor(int author) {
        int color = ((int[]) getSheetProperty(document.getSysSheet(), 19, 1))[author];
        return AttrTables.palette[color < 0 ? 0 : color]; // choice: the author colour cycle is AttrTables' other first-commit colour table (8 colours, no other reader)
    }

    public int getCurrentRevision() {
        return currentRevision;
    }

    /**
     * Track option slot 8 supplies the kind passed to getColor.
     */
    public final com.android.a.a.g getOptionColor(int author) {
        return getColor(((int[]) getSheetProperty(document.getSysSheet(), 19, 3))[8], author);
    }

    /**
     * Slot 9 of the shared default format array holds the markup option, and getMarkupOption reads
     * it back from there.
     */
    public final void storeMarkupOption(int value) {
        int[] options = AppSettings.getDefaultFormatArray();
        options[9] = value;
        AppSettings.setDefaultFormatArray(options);
    }

    public int[] getVisibleAuthors() {
        Object value = getSheetProperty(document.getSysSheet(), 19, 2);
        if (value instanceof int[]) {
            return (int[]) value;
        }
        return null;
    }

    public final void updateAuthorColors() {
        refreshAuthorColors();
    }

    /**
     * Returns null for sheet kinds other than 1, 2 and 3, the same kinds setSheetProperty writes
     * to.
     */
    public final int[] getTrackOptions() {
        DoorsRecord sysSheet = document.getSysSheet();
        if (sysSheet.getKind() != 1 && sysSheet.getKind() != 2 && sysSheet.getKind() != 3) {
            return null;
        }
        return (int[]) getSheetProperty(document.getSysSheet(), 19, 3);
    }

    /**
     * Inserts a break with an insertion entry for the current user when tracking applies;
     * otherwise the call does nothing.
     */
    @Override
    public void insertBreak(long begin, AttributeSet2 attr, int type, int flag) {
        if (shouldTrackAt(begin)) {
            short[] attrData = attr != null ? attr.getAttributes(document) : null;
            SimpleAttributeSet attrSet = new SimpleAttributeSet();
            attrSet.setAttributes(attrData);
            int[] revisions = addRevision((int[]) null, 1);
            document.getAttributeStyleManager().setRevision(attrSet, revisions);
            document.insertPlaceholderChar(begin, attrSet, type, flag);
            interrupted = true;
        }
    }

    @Override
    public void insertNote(long begin, AttributeSet2 attr, int type, String text, int flag) {
        if (shouldTrackAt(begin)) {
            short[] attrData = attr != null ? attr.getAttributes(document) : null;
            SimpleAttributeSet attrSet = new SimpleAttributeSet();
            attrSet.setAttributes(attrData);
            int[] revisions = addRevision((int[]) null, 1);
            document.getAttributeStyleManager().setRevision(attrSet, revisions);
            document.insertNoteContent(begin, attrSet, type, text, flag);
            interrupted = true;
        }
    }

    /**
     * Inserts a shape leaf; the id from getAutoshape decides the path.
     */
    @Override
    public void insertShapeLeaf(long begin, AttributeSet2 attr) {
        STAttrStyleManager styleMgr = document.getAttributeStyleManager();
        int id = styleMgr.getAutoshape(attr);
        // A negative id is inserted as a plain special character without setting interrupted.
        if (id < 0) {
            document.insertSpecialChar(begin, attr);
            return;
        }
        // An insertion entry is added only for objects in the text at a tracked offset; attr is
        // cast and modified in place, so the caller's set gains the entry.
        if (WPShapeUtil.isObjectInText(document, id) && shouldTrackAt(begin)) {
            int[] revision = addRevision((int[]) null, 1);
            styleMgr.setRevision((SimpleAttributeSet) attr, revision);
        }
        document.insertSpecialChar(begin, attr);
        interrupted = true;
    }

    /**
     * The tracked path inserts the string with an insertion entry; either way the begin offset is
     * returned unchanged.
     */
    @Override
    public long insertString(long begin, String str, AttributeSet2 attr) {
        if (shouldTrackAt(begin)) {
            insertTrackedString(begin, str, attr, null, -1);
            interrupted = true;
        }
        return begin;
    }

    @Override
    public void insertString(long begin, String str, AttributeSet2 attr, AttributeSet2 endMark, int addArea) {
        if (shouldTrackAt(begin)) {
            insertTrackedString(begin, str, attr, endMark, addArea);
            interrupted = true;
        }
    }

    @Override
    public void insertString(long begin, String[] str, String tag, AttributeSet2[] attrs) {
        if (shouldTrackAt(begin)) {
            insertTrackedStrings(begin, str, tag, attrs);
            interrupted = true;
        }
    }

    @Override
    public boolean isInterrupted() {
        return interrupted;
    }

    /**
     * Returns option slot 6 only for sheet kind 1 with options stored, and 0 otherwise.
     */
    public final int getMarkStyle() {
        if (document.getSysSheet().getKind() != 1) {
            return 0;
        }
        int[] options = (int[]) getSheetProperty(document.getSysSheet(), 19, 3);
        if (options == null) {
            return 0;
        }
        return options[6];
    }

    /**
     * Returns the colour from option slot 7 only for sheet kind 1 with options stored, and the
     * theme default otherwise.
     */
    public final com.android.a.a.g getMarkColor() {
        if (document.getSysSheet().getKind() != 1) {
            return ThemeColors.DEFAULT_COLOR;
        }
        int[] options = (int[]) getSheetProperty(document.getSysSheet(), 19, 3);
        if (options == null) {
            return ThemeColors.DEFAULT_COLOR;
        }
        return emo.commonkit.ColorUtil.createColor(options[7]);
    }

    public final int getMarkupOption() {
        return AppSettings.getDefaultFormatArray()[9];
    }

    /**
     * Option slot 10 is a percentage; for example 150 gives 1.5.
     */
    public final float getWidthRatio() {
        return ((int[]) getSheetProperty(document.getSysSheet(), 19, 3))[10] / 100.0F;
    }

    /**
     * Moves a shape leaf. Untracked moves are passed to updateAutoshapeLeaf, while a tracked move
     * leaves the old character marked deleted and inserts a new character at begin marked
     * inserted.
     */
    @Override
    public void moveShapeLeaf(long begin, long end) {
        SimpleAttributeSet attr = new SimpleAttributeSet(document.getLeaf(begin).getOtherAttr());
        STAttrStyleManager styleMgr = document.getAttributeStyleManager();
        int id = styleMgr.getAutoshape(attr);
        // A negative id moves the leaf directly without setting interrupted.
        if (id < 0) {
            document.updateAutoshapeLeaf(begin, end);
            return;
        }
        // Objects not in the text, or moves at untracked offsets, move directly and set
        // interrupted.
        if (!WPShapeUtil.isObjectInText(document, id) || !shouldTrackAt(begin)) {
            document.updateAutoshapeLeaf(begin, end);
            interrupted = true;
            return;
        }
        // A move to the same offset does nothing at all, and interrupted is left as it was.
        if (begin == end) {
            return;
        }
        int[] paraRevision = styleMgr.getRevision(document.getLeaf(begin).getAttributes());
        boolean inserted = false;
        // The leaf counts as inserted when its last entry is type 1; such a leaf is moved directly
        // instead of being tracked.
        if (paraRevision != null && paraRevision.length > 0
                && styleMgr.getRevisionType(paraRevision, styleMgr.getRevisionCount(paraRevision) - 1) == 1) {
            inserted = true;
        }
        if (!inserted) {
            // The old character gets a deletion entry first.
            int[] revision = addRevision((int[]) null, 2);
            SimpleAttributeSet attrSet = new SimpleAttributeSet();
            styleMgr.setRevision(attrSet, revision);
            document.applyLeafAttributes(begin, 1L, attrSet);

            // The new character gets the old leaf's attributes and other attributes merged, plus a
            // fresh insertion entry, and is inserted at begin.
            revision = addRevision((int[]) null, 1);
            short[] attributes = AttributeTextBuilder.merge(document.getLeaf(begin).getAttributes(document), document.getLeaf(begin).getOtherAttr());
            SimpleAttributeSet attrSet2 = new SimpleAttributeSet(attributes);
            styleMgr.setRevision(attrSet2, revision);
            document.insertSpecialChar(begin, attrSet2);
        } else {
            document.updateAutoshapeLeaf(begin, end);
        }
        interrupted = true;
    }

    public final int getAlignment() {
        return ((int[]) getSheetProperty(document.getSysSheet(), 19, 3))[11];
    }

    public final int getWidth() {
        return ((int[]) getSheetProperty(document.getSysSheet(), 19, 3))[12];
    }

    public final boolean isLineShown() {
        return ((int[]) getSheetProperty(document.getSysSheet(), 19, 3))[13] == 1;
    }

    /**
     * Works only when tracking is on and the offset is not in an untracked area.
     */
    @Override
    public void paste(long begin, ClipItem item) {
        if (!document.isTrackRevisions() || ContentTypeUtil.isUntrackedArea(document, begin)) {
            return;
        }
        // The pasted length is read from the clip item's owner, which is cast to SheetNode.
        SheetNode sheetNode = (SheetNode) item.getOwner();
        document.pasteLinkContent(begin, item);
        long len = sheetNode.getLength();
        SimpleAttributeSet attr = new SimpleAttributeSet();
        // A null revision is applied over the pasted span first and then a fresh insertion entry,
        // so the pasted text carries only the new entry.
        document.getAttributeStyleManager().setRevision(attr, null);
        document.applyLeafAttributes(begin, len, attr);
        int[] revision = addRevision((int[]) null, 1);
        document.getAttributeStyleManager().setRevision(attr, revision);
        document.applyLeafAttributes(begin, len, attr);
        interrupted = true;
    }

    // Accepts the revisions in all document areas and text boxes.
    public void acceptAll() {
        // Each of the five area start probes is accepted only if its area is non-empty.
        long areaStartOffset = document.getAreaStartOffset(0L);
        long areaEndOffset = document.getAreaEndOffset(0L);
        if (areaStartOffset < areaEndOffset) {
            acceptRange(areaStartOffset, areaEndOffset - areaStartOffset);
        }
        long areaStartOffset1 = document.getAreaStartOffset(1152921504606846976L);
        long areaEndOffset1 = document.getAreaEndOffset(1152921504606846976L);
        if (areaStartOffset1 < areaEndOffset1) {
            acceptRange(areaStartOffset1, areaEndOffset1 - areaStartOffset1);
        }
        long areaStartOffset2 = document.getAreaStartOffset(2305843009213693952L);
        long areaEndOffset2 = document.getAreaEndOffset(2305843009213693952L);
        if (areaStartOffset2 < areaEndOffset2) {
            acceptRange(areaStartOffset2, areaEndOffset2 - areaStartOffset2);
        }
        long areaStartOffset3 = document.getAreaStartOffset(3458764513820540928L);
        long areaEndOffset3 = document.getAreaEndOffset(3458764513820540928L);
        if (areaStartOffset3 < areaEndOffset3) {
            acceptRange(areaStartOffset3, areaEndOffset3 - areaStartOffset3);
        }
        long areaStartOffset4 = document.getAreaStartOffset(4611686018427387904L);
        long areaEndOffset4 = document.getAreaEndOffset(4611686018427387904L);
        if (areaStartOffset4 < areaEndOffset4) {
            acceptRange(areaStartOffset4, areaEndOffset4 - areaStartOffset4);
        }
        // Then the text of each shape object that holds a TextObject with text is accepted over
        // its range, if that range is non-empty.
        ShapeObject[] allObjectsInDoc = WPShapeUtil.getAllObjectsInDoc(document);
        for (int i = 0; allObjectsInDoc != null && i < allObjectsInDoc.length; i++) {
            if (allObjectsInDoc[i].getDataObject() instanceof TextObject && ShapeTextUtil.hasText(allObjectsInDoc[i])) {
                TextObject object = (TextObject) allObjectsInDoc[i].getDataObject();
                if (object != null) {
                    long startOffset = object.getRange().getStartOffset(document);
                    long endOffset = object.getRange().getEndOffset(document);
                    if (endOffset > startOffset) {
                        acceptRange(startOffset, endOffset - startOffset);
                    }
                }
            }
        }
    }

    // Rejects the revisions in all document areas and text boxes.
    public void rejectAll() {
        long areaStartOffset = document.getAreaStartOffset(0L);
        long areaEndOffset = document.getAreaEndOffset(0L);
        if (areaStartOffset < areaEndOffset) {
            rejectRange(areaStartOffset, areaEndOffset - areaStartOffset);
        }
        long areaStartOffset1 = document.getAreaStartOffset(1152921504606846976L);
        long areaEndOffset1 = document.getAreaEndOffset(1152921504606846976L);
        if (areaStartOffset1 < areaEndOffset1) {
            rejectRange(areaStartOffset1, areaEndOffset1 - areaStartOffset1);
        }
        long areaStartOffset2 = document.getAreaStartOffset(2305843009213693952L);
        long areaEndOffset2 = document.getAreaEndOffset(2305843009213693952L);
        if (areaStartOffset2 < areaEndOffset2) {
            rejectRange(areaStartOffset2, areaEndOffset2 - areaStartOffset2);
        }
        long areaStartOffset3 = document.getAreaStartOffset(3458764513820540928L);
        long areaEndOffset3 = document.getAreaEndOffset(3458764513820540928L);
        if (areaStartOffset3 < areaEndOffset3) {
            rejectRange(areaStartOffset3, areaEndOffset3 - areaStartOffset3);
        }
        long areaStartOffset4 = document.getAreaStartOffset(4611686018427387904L);
        long areaEndOffset4 = document.getAreaEndOffset(4611686018427387904L);
        if (areaStartOffset4 < areaEndOffset4) {
            rejectRange(areaStartOffset4, areaEndOffset4 - areaStartOffset4);
        }
        ShapeObject[] allObjectsInDoc = WPShapeUtil.getAllObjectsInDoc(document);
        for (int i = 0; allObjectsInDoc != null && i < allObjectsInDoc.length; i++) {
            if (allObjectsInDoc[i].getDataObject() instanceof TextObject && ShapeTextUtil.hasText(allObjectsInDoc[i])) {
                TextObject object = (TextObject) allObjectsInDoc[i].getDataObject();
                if (object != null) {
                    long startOffset = object.getRange().getStartOffset(document);
                    long endOffset = object.getRange().getEndOffset(document);
                    if (endOffset > startOffset) {
                        rejectRange(startOffset, endOffset - startOffset);
                    }
                }
            }
        }
    }

    /**
     * A tracked removal goes to removeTrackedRange; otherwise the call does nothing.
     */
    @Override
    public void remove(long begin, long len) {
        if (shouldTrackAt(begin)) {
            removeTrackedRange(begin, len);
            interrupted = true;
        }
    }

    /**
     * Removes a shape leaf, or marks it deleted when the removal is tracked.
     */
    @Override
    public void removeShapeLeaf(long begin, long end) {
        SimpleAttributeSet attr = new SimpleAttributeSet(document.getLeaf(begin).getOtherAttr());
        STAttrStyleManager styleMgr = document.getAttributeStyleManager();
        int id = styleMgr.getAutoshape(attr);
        // A negative id is removed as one character without setting interrupted.
        if (id < 0) {
            document.removeShapeRange(begin, 1L); // the direct removal, as the insert and move twins take for id < 0 (removeShapeLeaf would come back here)
            return;
        }
        int[] paraRevision = styleMgr.getRevision(document.getLeaf(begin).getAttributes());
        boolean inserted = false;
        // The leaf counts as inserted when its last entry is type 1.
        if (paraRevision != null && paraRevision.length > 0
                && styleMgr.getRevisionType(paraRevision, styleMgr.getRevisionCount(paraRevision) - 1) == 1) {
            inserted = true;
        }
        // Objects not in the text, leaves that count as inserted and removals at untracked offsets
        // are removed directly.
        if (!WPShapeUtil.isObjectInText(document, id) || inserted || !shouldTrackAt(begin)) {
            document.removeShapeRange(begin, end);
        } else {
            // Otherwise the shape character stays and gets a deletion entry.
            int[] revision = addRevision((int[]) null, 2);
            SimpleAttributeSet attrSet = new SimpleAttributeSet();
            styleMgr.setRevision(attrSet, revision);
            document.applyLeafAttributes(begin, 1L, attrSet);
        }
        interrupted = true;
    }

    /**
     * Clears the document reference; nothing else may be called after this.
     */
    public void release() {
        document = null;
    }

    @Override
    public void setDocAttributes(AttributeSet2 attr) {
    }

    @Override
    public void setInterrupted(boolean b) {
        interrupted = b;
    }

    /**
     * Leaf attribute change: attributes with an empty first part from divideAttrs are applied
     * directly, tracked changes go through applyRevisionRange as LEAF_ATTR, and untracked ones
     * through applyRevisionAttributes.
     */
    @Override
    public void setLeafAttributes(long begin, long len, AttributeSet2 attr) {
        // Non-text content returns before interrupted is set.
        if (!textContent) {
            return;
        }
        interrupted = true;
        short[][] result = document.getAttributeStyleManager().divideAttrs(attr.getAttributes(document));
        if (result[0].length == 0) {
            document.applyRangeAttributesAuto(begin, len, attr);
        } else if (shouldTrackAt(begin)) {
            applyRevisionRange(begin, len, attr, -1, 1);
        } else {
            applyRevisionAttributes(begin, len, attr, result[0]);
        }
    }

    /**
     * Leaf style change: tracked changes go through applyRevisionRange as LEAF_STYLE and untracked
     * ones through applyRevisionStyle.
     */
    @Override
    public void setLeafStyle(long begin, long len, int style) {
        if (!textContent) {
            return;
        }
        interrupted = true;
        if (shouldTrackAt(begin)) {
            applyRevisionRange(begin, len, null, style, 3);
        } else {
            applyRevisionStyle(begin, len, style);
        }
    }

    @Override
    public void setParagraphAttributes(long begin, int count, int len, AttributeSet2 attr) {
    }

    /**
     * Paragraph attribute change: an empty first part is applied directly; otherwise paragraphMode
     * false, then tracking, then the untracked path decide the route, in that order.
     */
    @Override
    public void setParagraphAttributes(long begin, long len, AttributeSet2 attr) {
        if (!textContent) {
            return;
        }
        interrupted = true;
        short[][] result = document.getAttributeStyleManager().divideAttrs(attr.getAttributes(document));
        if (result[0].length == 0) {
            document.applyParagraphAttributesRange(begin, len, attr);
        } else if (!paragraphMode) {
            applyParagraphAttributesRevision(begin, len, attr, result[0]);
        } else if (shouldTrackAt(begin)) {
            applyRevisionRange(begin, len, attr, -1, 2);
        } else {
            setParagraphRevisionAttributes(begin, len, attr, result[0]);
        }
    }

    /**
     * Paragraph style change: paragraphMode false goes to applyParagraphStyle, tracked changes to
     * applyRevisionRange as PARAGRAPH_STYLE, and untracked ones to setParagraphRevisionType.
     */
    @Override
    public void setParagraphStyle(long begin, long len, int style) {
        if (!textContent) {
            return;
        }
        interrupted = true;
        if (!paragraphMode) {
            applyParagraphStyle(begin, len, style);
        } else if (shouldTrackAt(begin)) {
            applyRevisionRange(begin, len, null, style, 4);
        } else {
            setParagraphRevisionType(begin, len, style);
        }
    }

    @Override
    public void setSectionAttributes(long begin, long len, AttributeSet2 attr) {
    }
}
