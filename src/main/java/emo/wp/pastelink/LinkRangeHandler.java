/*
 * Keeps a text document's pasted-link bookkeeping in step with edits. Link ranges (PasteLinkRange)
 * sit in row 79 of the document's aux sheet and link markers (BookmarkRangeLink) in row 80; type 9
 * links also keep a SheetViewport in row 86 and a FloatingLayout in row 90. Query methods scan
 * these rows to find, snap to or classify link spans around a location, while the RangeAdjuster
 * callbacks react to insertion, copy, cut, paste and removal. copy records in the CopyContext
 * which link ranges lie wholly inside the copied span, and paste walks the pasted leaves, matches
 * their target attribute against those recorded ids, and rebinds, re-creates or strips each link.
 * Many changes are wrapped in CompoundEdit or LinkUndoCommand objects and fired through the
 * document's undo listener.
 */
package emo.wp.pastelink;

import emo.book.model.SheetView;
import emo.book.model.SheetViewport;
import emo.book.model.Workbook;
import emo.api.chart.ChartElement;
import emo.editor.control.EditModel;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.doc.model.AttributeSet2;
import emo.doc.model.CopyContext;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.view.ViewController;
import app.ui.widget.FloatingLayout;
import emo.commonkit.ReflectionHelper;
import emo.format.tables.AttrTables;
import app.doors.CellRange;
import app.doors.CellRangeUtils;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.simpletext.control.ContentTypeUtil;
import emo.layout.ColorHelper;
import emo.layout.TextUtils2;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.MouseInfo;
import emo.simpletext.control.STWord;
import emo.simpletext.model.SimpleAttributeSet;
import emo.system.MessageDialog;
import emo.system.link.paste.CellLink;
import emo.system.link.paste.CellRef;
import emo.system.link.paste.DocLink;
import emo.system.link.paste.Link;
import emo.system.link.paste.LinkHandler;
import emo.system.link.paste.LinkUndoCommand;
import emo.system.link.paste.PasteLinkUtil;
import emo.system.link.paste.RecordUtil;
import emo.system.link.paste.SheetLinkEditor;
import app.wp.control.AttrApplier;
import app.wp.control.ControlUtil;
import app.wp.control.ProtectionUtil;
import app.wp.control.TextObject;
import emo.wp.funcs.AbstractHandler;
import emo.wp.funcs.linkrange.LRInfoAddOrDelEdit;
import emo.wp.funcs.linkrange.LinkRangeUtil;
import emo.wp.funcs.linkrange.LinkRangeValueAddOrDelEdit;
import emo.wp.funcs.list.BNUtility;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.RangeAdjuster;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Registered as the document's handler under flag 1 (see getFlag); cut looks it up again by that
 * flag on the source document.
 */
public class LinkRangeHandler extends AbstractHandler implements RangeAdjuster {
    /**
     * When true, insertLinkRange skips the range's commitRange edit; createLinkPair sets it only
     * around its attachLinkRange call and clears it right after.
     */
    private boolean suppressUndo;
    /**
     * The text document whose aux sheet, positions and attributes every method works on; dispose
     * sets it to null.
     */
    private Document2 document;

    /**
     * Every row read later comes from this document's aux sheet, fetched afresh on each call.
     */
    public LinkRangeHandler(Document2 document) {
        this.document = document;
    }

    /**
     * Builds the row 86 value edit for a type 9 link and returns null for any other type. With no
     * viewport passed in, it makes a RangeObject by reflection from the handler's source name, its
     * sheet id and the corners of its CellRange source, so a source that is not a CellRange leaves
     * data null.
     */
    private Edit createLinkRangeValueEdit(LinkHandler linkHandler, DocLink docLink, SheetViewport data) {
        if (docLink.getType() == 9) {
            if (data == null) {
                // The handler is switched to type 9 before its source is read.
                linkHandler.setLinkType(9);
                Object rangeObject = linkHandler.getSource();
                if (rangeObject instanceof CellRange) {
                    CellRange cellRange = (CellRange) rangeObject;
                    data = (SheetViewport) ReflectionHelper.createInstanceWithArgs("emo.ss.model.data.RangeObject", new Object[]{
                            linkHandler.getSourceName(),
                            Integer.valueOf(linkHandler.getSheetId()),
                            Integer.valueOf(cellRange.getStartRow()),
                            Integer.valueOf(cellRange.getStartColumn()),
                            Integer.valueOf(cellRange.getEndRow()),
                            Integer.valueOf(cellRange.getEndColumn())
                    });

                    // The new viewport points back at its handler and starts unmodified, with the
                    // link flag set.
                    data.setLinkHandler(linkHandler);
                    data.setModified(false);
                    data.setLinkFlag(true);
                }
            }

            // The viewport is stored under the link's own index, the same slot the range takes in
            // row 79, and the returned edit covers that slot.
            document.getAuxSheet().setValue(86, docLink.getIndex(), data);
            return new LinkRangeValueAddOrDelEdit(docLink.getIndex(), document.getAuxSheet());
        } else {
            return null;
        }
    }

    /**
     * Registers copy as a new link range that shares source's link id. When the source document
     * has a link table and its link manager resolves source to a cell ref, copy also takes the
     * table state for that id, and a fresh cell ref is written at (link id, slot) with an undo
     * command holding the old cell. Otherwise the state is Integer.MIN_VALUE. Does nothing when
     * the two are the same object or either is null.
     */
    private void copyLinkRange(PasteLinkRange source, PasteLinkRange copy, DoorsDocument sourceDoc) {
        if (copy != source && source != null && copy != null) {
            CompoundEdit edit = new CompoundEdit();
            // insertLinkRange may move copy to a new index, so the final row 79 store below uses
            // copy.getIndex() as it stands after this call.
            edit.addEdit(insertLinkRange(copy, false, null));
            DoorsRecord docRecord;
            if (sourceDoc != null && (docRecord = sourceDoc.getRecord(CellLink.LINK_TABLE)) != null // choice: the link table whose (id, slot) CellRef entries are edited with LinkUndoCommand below, as LinkUtils reads it (first commit AttrTables.LINK_TABLE there)
                    && sourceDoc.getLinkManager().toCellRef((Link) source) != null) {
                int index = source.getLinkId();
                copy.setLinkIndex(index);
                copy.setState(docRecord.getState(index));
                CellRef cellRef = copy.createRef(); // choice: the link's cell ref is LinkBase.createRef, its key the slot (twin: PasteLinkRange.addRange)
                edit.addEdit(new LinkUndoCommand(docRecord, true, copy.getLinkId(), copy.getSlot(),
                        docRecord.getRaw(copy.getLinkId(), copy.getSlot()), cellRef));
                docRecord.setCellObject(copy.getLinkId(), copy.getSlot(), cellRef);
            } else {
                copy.setLinkIndex(source.getLinkId());
                copy.setState(Integer.MIN_VALUE);
            }

            // The compound edit is closed before it is fired, so undo treats the insert and the
            // link table change as one step.
            edit.end();
            this.document.fireUndoableEditUpdate(edit);
            this.document.getAuxSheet().setValue(79, copy.getIndex(), copy);
        }
    }

    /**
     * A marker is invalid when either of its resolved offsets is negative. Handlers that are not
     * BookmarkRangeLink, null included, never count as invalid.
     */
    private boolean isInvalidMarker(LinkHandler bookmark) {
        if (bookmark instanceof BookmarkRangeLink) {
            BookmarkRangeLink link = (BookmarkRangeLink)bookmark;
            if (link.getStart2() < 0L || link.getEnd2() < 0L) {
                return true;
            }
        }

        return false;
    }

    /**
     * Linear scan of row 80 for any marker that isSameLink reports as matching the given handler.
     */
    private boolean hasMarkerFor(LinkHandler handler) {
        DoorsRecord docRecord = this.document.getAuxSheet();
        int total = docRecord.rowLength(80);

        for(int i = 0; i < total; ++i) {
            Object obj = docRecord.getRaw(80, i);
            if (obj instanceof BookmarkRangeLink && ((BookmarkRangeLink)obj).isSameLink(handler)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Strips link tagging from [start, end). The leaf target attribute is reset to 0 over the
     * whole span. Then each paragraph touching the span has its special type cleared and
     * NeedRaoPai turned off, or only NeedRaoPai turned off when it has no special type. Only
     * WPDocument instances are touched.
     */
    private void resetParagraphAttrs(long start, long end) {
        if (this.document instanceof WPDocument) {
            AttributeStyleManager attr = (AttributeStyleManager) this.document.getAttributeStyleManager();

            SimpleAttributeSet state = new SimpleAttributeSet();
            attr.setTarget(state, 0);
            ((WPDocument)this.document).applyLeafAttributes(start, end - start, state);

            SimpleAttributeSet state2 = new SimpleAttributeSet();
            attr.setParaSpecialType(state2, Integer.MIN_VALUE);
            attr.setNeedRaoPai(state2, false);

            SimpleAttributeSet state3 = new SimpleAttributeSet();
            attr.setNeedRaoPai(state3, false);
            long loc = start;
            // Last offset to visit: end - 1 for a non-empty span, start itself when empty. For
            // start 10 and end 20 this is 19; the loop then jumps paragraph by paragraph through
            // each paragraph's end offset.
            long endLoc = start + (end - start > 0L ? end - start - 1L : 0L);

            while(loc <= endLoc) {
                Paragraph para = this.document.getParagraph(loc);
                loc = para.getEndOffset(this.document);
                if (para == null) {
                    return;
                }

                WPDocument doc;
                long start1;
                long len;
                SimpleAttributeSet state1;
                // Paragraphs with a special type get both attributes reset; the rest are reset
                // only when NeedRaoPai is set, and are otherwise skipped.
                if (attr.getParaSpecialType(para) != Integer.MIN_VALUE) {
                    doc = (WPDocument)this.document;
                    start1 = para.getStartOffset(this.document);
                    len = para.getLength(this.document);
                    state1 = state2;
                } else {
                    if (!attr.isNeedRaoPai(para)) {
                        continue;
                    }

                    doc = (WPDocument)this.document;
                    start1 = para.getStartOffset(this.document);
                    len = para.getLength(this.document);
                    state1 = state3;
                }

                doc.applyParagraphAttributesRange(start1, len, state1);
            }

        }
    }

    /**
     * Moves loc out of the interior of any type 0 or 1 link span, unless the current selection
     * lies wholly inside that span. An interior loc goes to the span start when it is before the
     * selection end, otherwise to the span end. Example: span 10..20, selection 5..15, loc 12. The
     * selection leaves the span and 12 is inside it; since 12 < 15, 10 is returned.
     */
    public long adjustToLinkBoundary(STWord word, long loc) {
        long start = word.getCaret().getSelectionStart();
        long end = word.getCaret().getSelectionEnd();
        DoorsRecord docRecord = this.document.getAuxSheet();
        int total = docRecord.rowLength(79);

        for(int i = 0; i < total; ++i) {
            Object obj = docRecord.getRaw(79, i);
            if (obj instanceof PasteLinkRange) {
                PasteLinkRange pasteLinkRange = (PasteLinkRange)obj;
                if (pasteLinkRange.getType() == 0 || pasteLinkRange.getType() == 1) {
                    Vector<Long> positions = pasteLinkRange.getPositionValues(); // choice: the offsets (Long) are the ids resolved by getPositionValues
                    if (positions == null) {
                        continue;
                    }

                    int len = positions.size();

                    // Positions come in start/end pairs, so j steps by 2, and later spans are
                    // tested with the already moved loc.
                    for(int j = 0; j < len; j += 2) {
                        // a selection lying wholly inside this span is left alone
                        if (start < (Long) positions.get(j) || start > (Long) positions.get(j + 1) || end < (Long) positions.get(j) || end > (Long) positions.get(j + 1)) {
                            if (loc > (Long) positions.get(j) && loc < (Long) positions.get(j + 1)) {
                                loc = (Long) (loc < end ? positions.get(j) : positions.get(j + 1));
                            }
                        }
                    }
                }
            }
        }

        return loc;
    }

    /**
     * Collects, without firing them, the edits that drop every link span and marker wholly inside
     * [start, end]. Range pairs are held as position ids and resolved through
     * document.getPosition, so they are compared at their current offsets.
     */
    public Edit removeLinksInRange(long start, long end) {
        CompoundEdit edit = new CompoundEdit();
        DoorsRecord docRecord = this.document.getAuxSheet();
        int total = docRecord.rowLength(79);

        int j;
        for(j = 0; j < total; ++j) {
            Object obj = docRecord.getRaw(79, j);
            if (obj instanceof PasteLinkRange) {
                PasteLinkRange pasteLinkRange = (PasteLinkRange)obj;
                Vector<Integer> positions = pasteLinkRange.getPendingIds();
                if (positions != null && positions.size() > 0) {
                    int i = 0;
                    // The index advances by 2 only when the pair at i is kept.
                    while (i < positions.size()) {
                        if (start <= this.document.getPosition(positions.get(i).intValue()) && end >= this.document.getPosition(positions.get(i + 1).intValue())) {
                            // the removed pair shifts the following entries down, so the index stays
                            edit.addEdit(pasteLinkRange.removePositions(positions.get(i).intValue(), positions.get(i + 1).intValue()));
                            continue;
                        }
                        i += 2;
                    }
                }
            }
        }

        total = docRecord.rowLength(80);

        for(j = 0; j < total; ++j) {
            Object obj = docRecord.getRaw(80, j);
            if (obj instanceof BookmarkRangeLink) {
                BookmarkRangeLink bookmarkRangeLink = (BookmarkRangeLink)obj;
                long tStart = bookmarkRangeLink.getStart2();
                long tEnd = bookmarkRangeLink.getEnd2();
                if (tStart >= start && tEnd <= end) {
                    // The slot is cleared before the undo command is made. The command records the
                    // marker as the old value and null as the new one, and the link manager's
                    // clearRangeLink edit is added after it.
                    docRecord.setValue(80, bookmarkRangeLink.getIndex(), null);
                    edit.addEdit(new LinkUndoCommand(docRecord, false, 80, bookmarkRangeLink.getIndex(), bookmarkRangeLink, null));
                    edit.addEdit(docRecord.getOwner().getLinkManager().clearRangeLink(bookmarkRangeLink));
                }
            }
        }

        // The caller gets the closed compound edit and decides whether to fire it.
        edit.end();
        return edit;
    }

    /**
     * Puts link into the first empty row 79 slot from 1 on and records that slot as its index.
     * Example: with a row length of 3, len is 4, so slots 1, 2 and 3 are tried and the search
     * stops at the first null.
     */
    public Edit addLinkRangeEntry(DocLink link) {
        DoorsRecord record = this.document.getAuxSheet();
        int len = record.rowLength(79) + 1;
        int pos = 1;

        // first free slot from 1 on; 0 when none is found
        while (true) {
            if (pos != 1 && pos >= len) {
                pos = 0;
                break;
            }
            if (record.getRaw(79, pos) == null) {
                break;
            }
            pos++;
        }

        link.setIndex(pos);
        record.setValue(79, pos, link);
        // The undo command has null as its old value, so undoing empties the slot again.
        return new LinkUndoCommand(this.document.getAuxSheet(), false, 79, pos, null, link);
    }

    /**
     * Stores docLink in row 79 and returns the compound edit for it. A non-positive index or an
     * occupied slot sends the range to the slot at the current row length, with 1 used when the
     * row is empty; with 4 entries, for example, it gets index 4. When suppressUndo is off, the
     * range's own commitRange edit goes first, passed true unless doNotSetUndo is set.
     */
    public Edit insertLinkRange(PasteLinkRange docLink, boolean doNotSetUndo, String doorId) {
        DoorsRecord record = this.document.getAuxSheet();
        int id;
        if (docLink.getIndex() <= 0 || record.getRaw(79, docLink.getIndex()) != null) {
            id = record.rowLength(79);
            if (id == 0) {
                id = 1;
            }

            docLink.setIndex(id);
        } else {
            id = docLink.getIndex();
        }

        CompoundEdit edit = new CompoundEdit();
        if (!this.suppressUndo) {
            edit.addEdit(docLink.commitRange(!doNotSetUndo)); // choice: commitRange is the range's own add edit (stores the pair the constructor made, marks the text first); PasteLinkRange's only member of that job, uncalled otherwise
        }

        record.setValue(79, id, docLink);
        // The command records null as the old value, so undo empties the slot even when docLink
        // kept its earlier index.
        edit.addEdit(new LinkUndoCommand(record, false, 79, id, null, docLink));
        edit.end();
        return edit;
    }

    /**
     * Returns an existing row 79 range that matches link, owner and type, moved to [position,
     * endIndex], or else a new PasteLinkRange that is not yet stored. Outside WP content types and
     * type 13, when a pane is current, a new range bound to that pane is returned without any
     * search. A deleted owner is treated as no owner, and type 9 or a null link skips the search.
     */
    public PasteLinkRange getOrCreateLinkRange(LinkHandler link, long position, long endIndex, int type, EditableObject owner) {
        int contentType = this.document.getContentType();
        if (!ContentTypeUtil.isWPType(contentType) && contentType != 13 && PasteLinkHelper.getCurrentPane() != null) {
            EditableObject target = PasteLinkHelper.getCurrentPane();
            return new PasteLinkRange(this.document, position, endIndex, type, target);
        } else {
            EditableObject target = owner != null && owner.isDeleted() ? null : owner;
            SheetLinkEditor editor = null;
            if (type != 9 && link != null) {
                if (link != null && link.getSourceName() != null) {
                    DoorsDocument doorsDocument = DocumentRegistry.find(link.getSourceName());
                    if (doorsDocument != null) {
                        editor = doorsDocument.getLinkManager();
                    }
                }

                DoorsRecord docRecord = this.document.getAuxSheet();
                int total = docRecord.rowLength(79);

                for(int i = 0; i < total; ++i) {
                    Object obj = docRecord.getRaw(79, i);
                    if (obj instanceof PasteLinkRange) {
                        PasteLinkRange range = (PasteLinkRange)obj;
                        // With a link manager found for the source name, only ranges it can
                        // resolve to a cell ref are candidates; with none, every range is a
                        // candidate.
                        if (editor == null || editor.toCellRef((Link) range) != null) {
                            // Without an owner, and with a record of kind 2, a range whose first
                            // offset lies in a different area type than position is skipped.
                            if (target == null && docRecord.getKind() == 2) {
                                Vector<Long> positions = range.getPositionValues();
                                if (positions != null && positions.size() > 0 && ControlUtil.getAreaType(positions.get(0).longValue()) != ControlUtil.getAreaType(position)) {
                                    continue;
                                }
                            }

                            if (range.matches(link, target, type)) {
                                range.setStart(position);
                                range.setEnd(endIndex);
                                // The reused range takes the slot it was found in as its index.
                                range.setIndex(i);
                                return range;
                            }
                        }
                    }
                }
            }

            return new PasteLinkRange(this.document, position, endIndex, type, target);
        }
    }

    /**
     * Finds a row 80 marker of the same kind that matches the owner and span, recording its slot
     * as its index, or builds a new marker. A negative kind becomes type 0 on the new marker, and
     * a deleted owner counts as none.
     */
    public BookmarkRangeLink getOrCreateLinkMarker(int start, int end, int kind, EditableObject owner) {
        EditableObject target = owner != null && owner.isDeleted() ? null : owner;
        DoorsRecord docRecord = this.document.getAuxSheet();
        int total = docRecord.rowLength(80);

        for(int i = 0; i < total; ++i) {
            Object obj = docRecord.getRaw(80, i);
            if (obj instanceof BookmarkRangeLink) {
                BookmarkRangeLink bookmarkRangeLink = (BookmarkRangeLink)obj;
                if (bookmarkRangeLink != null && kind == bookmarkRangeLink.getType() && bookmarkRangeLink.matchesRange(target, start, end)) {
                    bookmarkRangeLink.setIndex(i);
                    return bookmarkRangeLink;
                }
            }
        }

        BookmarkRangeLink link = new BookmarkRangeLink(this.document, start, end, target);
        link.setType(kind < 0 ? 0 : kind);
        return link;
    }

    /**
     * For each type 0 or 1 range of this document's own file path whose range link has a marker in
     * row 80, adds one array per position pair: {marker start, marker end, span start, span end,
     * type}. Example: a marker at 5..40 with pairs 10..20 and 30..35 gives two arrays that share 5
     * and 40. The handler is cast to BookmarkRangeLink only after hasMarkerFor has found it.
     */
    public Vector<long[]> collectLinkSpans() {
        DoorsRecord docRecord = this.document.getAuxSheet();
        DoorsDocument doorsDocument = docRecord.getOwner();
        int total = docRecord.rowLength(79);
        Vector<long[]> result = new Vector<>();

        for(int i = 0; i < total; ++i) {
            Object obj = docRecord.getRaw(79, i);
            if (obj instanceof PasteLinkRange) {
                PasteLinkRange link = (PasteLinkRange)obj;
                if (docRecord.getOwner().getFilePath().equals(link.getDocName()) && (link.getType() == 0 || link.getType() == 1)) {
                    LinkHandler handler = doorsDocument.getLinkManager().findRangeLink(link, false); // choice: the private resolveEntry(CellRef) is the lookup step; findRangeLink(DocLink, boolean) answers the range link of a document link, as PasteLinkRange:851 calls it
                    if (this.hasMarkerFor(handler)) {
                        Vector<Long> positions = link.getPositionValues();
                        if (positions != null && positions.size() > 0) {
                            int len = positions.size();

                            for(int j = 0; j < len; j += 2) {
                                long[] positionArray = new long[]{
                                        ((BookmarkRangeLink)handler).getStart2(),
                                        ((BookmarkRangeLink)handler).getEnd2(),
                                        positions.get(j),
                                        positions.get(j + 1),
                                        link.getType()
                                };
                                result.add(positionArray);
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns the row 80 markers that relate to [start, end] in the way flag chooses, or null when
     * none do. Flag 0 wants the marker wholly inside the range. Flag 1 wants a caret (start ==
     * end) in [markerStart, markerEnd), or a selection whose start is at most markerEnd and whose
     * end lies in [markerStart, markerEnd). Flag 2 wants any overlap: start below markerEnd and
     * end at or past markerStart. Any other flag matches nothing.
     */
    public Vector<LinkHandler> findMarkersInRange(long start, long end, int flag) {
        DoorsRecord docRecord = this.document.getAuxSheet();
        Vector<LinkHandler> markers = new Vector<>(0);
        int total = docRecord.rowLength(80);

        for(int i = 0; i < total; ++i) {
            Object obj = docRecord.getRaw(80, i);
            if (obj instanceof BookmarkRangeLink) {
                BookmarkRangeLink link = (BookmarkRangeLink)obj;
                long tStart = link.getStart2();
                long tEnd = link.getEnd2();
                if ((flag == 0 && start <= tStart && end >= link.getEnd2()
                        || flag == 1 && (start == end && start >= tStart && start < tEnd || (start != end) && (start <= tEnd && end < tEnd && end >= tStart)
                )|| flag == 2 && start < tEnd && end >= tStart)) {
                    markers.add(link);
                }
            }
        }

        if (markers.size() > 0) {
            return markers;
        } else {
            return null;
        }
    }

    /**
     * Returns the ranges in docRecord's row 79 that have a pair wholly inside [start, start +
     * length], or null when there are none. A range is added once for each such pair, so it can
     * appear more than once in the result.
     */
    public Vector<DocLink> findLinkRangesInRange(DoorsRecord docRecord, long start, long length) {
        Vector<DocLink> links = new Vector<>(0);
        int total = docRecord.rowLength(79);

        for(int i = 0; i < total; ++i) {
            Object obj = docRecord.getRaw(79, i);
            if (obj instanceof PasteLinkRange) {
                PasteLinkRange range = (PasteLinkRange)obj;
                Vector<Long> positions = range.getPositionValues();
                if (positions != null && positions.size() > 0) {
                    int len = positions.size();

                    for(int j = 0; j < len; j += 2) {
                        if (start <= positions.get(j) && start + length >= positions.get(j + 1)) {
                            links.add(range);
                        }
                    }
                }
            }
        }

        if (links.size() > 0) {
            return links;
        } else {
            return null;
        }
    }

    /**
     * Builds a marker over [markerStart, markerEnd] and a link range over [rangeStart, rangeEnd],
     * both naming this document's own file path and sheet. It attaches them without the range's
     * commitRange edit, then tags the range's text with the range index as its leaf target
     * attribute. The range start position is created with true as the second argument; the other
     * three use false.
     */
    public void createLinkPair(int markerType, long markerStart, long markerEnd, int rangeType, int rangeMode, long rangeStart, long rangeEnd) {
        String docId = this.document.getSysSheet().getOwner().getFilePath(); // choice: a document is named by its file path (DocumentRegistry.findBinder, PasteLinkHelper:112)
        int sheetId = this.document.getSysSheet().getSheetIndex();
        int startPos = this.document.createPosition(markerStart, false);
        int endPos = this.document.createPosition(markerEnd, false);
        BookmarkRangeLink bookmarkRangeLink = new BookmarkRangeLink(this.document, docId, sheetId, markerType, startPos, endPos);
        int startPos2 = this.document.createPosition(rangeStart, true);
        int endPos2 = this.document.createPosition(rangeEnd, false);
        int[] positions = new int[]{startPos2, endPos2};
        PasteLinkRange pasteLinkRange = new PasteLinkRange(this.document, docId, docId, sheetId, rangeType, rangeMode, (short)1, positions);
        // attachLinkRange does nothing when the registry has no document under the marker's source
        // name; the text below is tagged either way.
        this.suppressUndo = true;
        this.attachLinkRange(bookmarkRangeLink, pasteLinkRange, false, null);
        this.suppressUndo = false;
        AttributeStyleManager attr = (AttributeStyleManager)this.document.getAttributeStyleManager();
        SimpleAttributeSet attrState = new SimpleAttributeSet();
        attr.setTarget(attrState, pasteLinkRange.getIndex());
        this.document.setLeafAttributes(rangeStart, rangeEnd - rangeStart, attrState);
        // Once stored and tagged, both objects drop their document reference.
        bookmarkRangeLink.setSheet((Document2)null); // choice: BookmarkRangeLink keeps its text document in the sheet field that setSheet writes
        pasteLinkRange.setDocument((Document2)null);
    }

    /**
     * Selects [start, end] of the linked target, chosen by the category that
     * CellRangeUtils.findCategory gives for docId. Category 0 ends any text edit in progress and
     * clears a chart item selection, then selects the object, starts editing it and selects the
     * span in its STWord. Category 1 selects the span in the word found for the link, provided the
     * span is editable and lies within one area. Category 2 turns off the mouse info's global flag
     * and hands the span to the view controller's insertShape. Negative offsets do nothing.
     */
    public void selectLinkRange(EditorController controller, EditableObject object, int docId, long start, long end) {
        if (start >= 0L && end >= 0L) {
            int kind = CellRangeUtils.findCategory(docId);
            if (kind == 0) {
                if (controller == null || controller.getView() == null) {
                    return;
                }

                EditModel model = controller.getModel();
                SheetView sheet = (SheetView)model.call(0, null);
                // A protected sheet without bit 0x2000 in its protection flags shows a message and
                // stops.
                if (sheet != null && sheet.isProtected() && (sheet.getProtectionFlags() & 0x2000) == 0) {
                    MessageDialog.showOnUiThread("w11393"); // choice: the one-argument message by id, as EWord shows w10340
                    return;
                }

                EditableObject cell = PasteLinkUtil.getEditingTextObject(controller);
                TextObject to = null;
                if (cell != null && cell.isEditing() && cell.getDataObject() instanceof TextObject) {
                    to = (TextObject)cell.getDataObject();
                }

                // An open text edit is closed before another object is selected.
                if (to != null) {
                    controller.getView().stopEdit(cell);
                    cell.setEditing(controller.getView(), false);
                }

                if (object != null) {
                    DoorsDocument oldDoc = this.document.getSysSheet().getOwner();
                    if (oldDoc != null) {
                        Workbook book = oldDoc.getWorkBook();
                        if (book != null) {
                            sheet = book.getSheet();
                            if (sheet != null && sheet.hasChart()) {
                                ChartElement chart = book.getIApplicationChart(docId);
                                if (chart != null && chart instanceof ChartElement) {
                                    chart.getDrawView().setSelectedItem(-1);
                                }
                            }
                        }

                        // With track changes on, only objects of type 10 go on to be selected.
                        if (book.isTrackChangeFlag() && (object == null || object.getObjectType() != 10)) {
                            return;
                        }
                    }

                    controller.select(object, true);
                    controller.getView().beginEdit(object);
                    TextObject textObject = (TextObject)object.getDataObject();
                    if (textObject != null) {
                        STWord word = textObject.getEWord();
                        ControlUtil.setSelection(word, start, end, true);
                        // The caret is moved to end after the selection is set, and a status event
                        // is fired for the new state.
                        word.getCaret().moveTo(end);
                        word.fireStatusEvent();
                    }
                }
            } else {
                if (kind == 1) {
                    STWord word1 = PasteLinkUtil.getWordForLink(this.document.getSysSheet().getOwner().getFilePath(), docId, start, -1);
                    if (ContentTypeUtil.getEditorState(word1) != null) {
                        word1 = ContentTypeUtil.getEditorState(word1).getActiveWord();
                    }

                    if (word1 != null && !ProtectionUtil.canEditSpan(word1, start, end - start)) {
                        return;
                    }

                    // Both ends must map to a text range, and the span must lie inside the area at
                    // start: start not before the area start, end not before start and not past
                    // the area end.
                    if (this.document.getTextRange(start) != null && this.document.getTextRange(end) != null) {
                        long min = this.document.getIterator(start).getAreaStartOffset(this.document, start);
                        long max = this.document.getIterator(start).getAreaEndOffset(this.document, start);
                        if (start < min || end < start || end > max) {
                            return;
                        }

                        ControlUtil.setSelection(word1, start, end, true);
                        word1.getActionManager().actionEnd(word1, 15);
                    }
                } else if (kind == 2) {
                    ViewController viewController = ColorHelper.getViewController(this.document.getSysSheet().getOwner().getRecord(docId));
                    STWord word = ContentTypeUtil.getActiveWord();
                    if (word != null) {
                        MouseInfo info = word.getMouseManager().getMouseInfo(); // choice: the touch handler keeps one MouseInfo, the state of the current touch and drag
                        if (info != null) {
                            info.setGlobalActive(false); // choice: the MouseInfo active flag (globalActive, read by isGlobalActive); no other active setter
                        }
                    }

                    viewController.insertShape(this.document.getSysSheet().getOwner(), docId, start, end - start, object);
                }
            }

        }
    }

    /**
     * Links docLink to linkHandler in one undo step: the row 79 insert, the link manager's
     * insertRangeLink and, for type 9, the row 86 value edit. Nothing happens when no document is
     * registered under the handler's source name.
     */
    public void attachLinkRange(LinkHandler linkHandler, PasteLinkRange docLink, boolean doNotSetUndo, SheetViewport data) {
        DoorsDocument doorsDocument = DocumentRegistry.find(linkHandler.getSourceName());
        if (doorsDocument != null) {
            CompoundEdit edit = new CompoundEdit();
            edit.addEdit(this.insertLinkRange(docLink, doNotSetUndo, null));
            edit.addEdit(doorsDocument.getLinkManager().insertRangeLink(linkHandler, docLink));
            edit.addEdit(this.createLinkRangeValueEdit(linkHandler, docLink, data));
            edit.end();
            this.document.fireUndoableEditUpdate(edit);
            // Written again after firing, under the index insertLinkRange settled on.
            this.document.getAuxSheet().setValue(79, docLink.getIndex(), docLink);
        }
    }

    /**
     * For each id in indeks, markers whose shape id and ranges whose object index equal that id
     * get -1; the entries themselves stay in their rows.
     */
    public void removeLinkEntries(Vector<Integer> indeks) {
        DoorsRecord record = this.document.getAuxSheet();
        int total = record.rowLength(80);

        int i;
        for(i = 0; i < total; ++i) {
            Object obj = record.getRaw(80, i);
            if (obj instanceof BookmarkRangeLink) {
                BookmarkRangeLink link = (BookmarkRangeLink)obj;
                if (indeks.contains(link.getShapeId())) {
                    link.setShapeId(-1); // choice: the owner is the linked shape (callers pass removed object ids)
                }
            }
        }

        total = record.rowLength(79);

        for(i = 0; i < total; ++i) {
            Object obj = record.getRaw(79, i);
            if (obj instanceof PasteLinkRange) {
                PasteLinkRange link = (PasteLinkRange)obj;
                if (indeks.contains(link.getObjectIndex())) {
                    link.setObjectIndex(-1);
                }
            }
        }

    }

    /**
     * True when loc lies in [start, end) of some link range pair, because nextLinkBoundary then
     * returns that end instead of loc. A pair whose start equals its end never contains loc.
     */
    public boolean isInLinkRange(long loc) {
        return loc != this.nextLinkBoundary(loc);
    }

    /**
     * position holds a pair count in element 0 and the pairs from element 2 on: pair i is at 2 +
     * 2i and 3 + 2i, and element 1 is not read. Returns true when a pair overlaps a marker of a
     * type other than 6 or 7 for which the link manager reports multiple links and a non-null doc
     * link list. Null arrays or arrays shorter than 4 give false. Example: {1, x, 10, 20} checks
     * only the pair 10..20.
     */
    public boolean overlapsLinkRange(long[] position) {
        if (position != null && position.length >= 4) {
            DoorsRecord doorsRecord = this.document.getAuxSheet();

            for(int i = 0; i < position[0]; ++i) {
                int total = doorsRecord.rowLength(80);

                for(int j = 0; j < total; ++j) {
                    Object obj = doorsRecord.getRaw(80, j);
                    if (obj instanceof BookmarkRangeLink) {
                        BookmarkRangeLink bookmarkRangeLink = (BookmarkRangeLink)obj;
                        if (bookmarkRangeLink.getType() != 7 && bookmarkRangeLink.getType() != 6 && doorsRecord.getOwner().getLinkManager().hasMultiLinks(bookmarkRangeLink) && doorsRecord.getOwner().getLinkManager().getDocLinksOf(bookmarkRangeLink) != null) {
                            long tStart = bookmarkRangeLink.getStart2();
                            long tEnd = bookmarkRangeLink.getEnd2();
                            // Overlap test: the pair start is below the marker end and the pair
                            // end is at or past the marker start.
                            if (position[2 + i * 2] < tEnd && position[2 + i * 2 + 1] >= tStart) {
                                return true;
                            }
                        }
                    }
                }
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Returns the end of the first pair, in row order, whose [start, end) holds loc, or loc itself
     * when no pair does.
     */
    public long nextLinkBoundary(long loc) {
        DoorsRecord doorsRecord = this.document.getAuxSheet();
        int total = doorsRecord.rowLength(79);

        for(int i = 0; i < total; ++i) {
            Object obj = doorsRecord.getRaw(79, i);
            if (obj instanceof PasteLinkRange) {
                PasteLinkRange docLink = (PasteLinkRange)obj;
                Vector<Long> positions = docLink.getPositionValues();
                if (positions != null && positions.size() > 0) {
                    int len = positions.size();

                    for(int j = 0; j < len; j += 2) {
                        if (loc >= positions.get(j) && loc < positions.get(j + 1)) {
                            return positions.get(j + 1);
                        }
                    }
                }
            }
        }

        return loc;
    }

    /**
     * RangeAdjuster callback. Unless a link update is running or link updates are disabled, the
     * update manager checks [start, start + length] with code 7; the clipboard overlap is cleared
     * in every case.
     */
    @Override
    public void adjustStart(long start, long length) {
        if (!LinkUpdateTask.isBusy() && !RecordUtil.isLinkUpdateDisabled()) {
            this.document.getUpdatemanager().checkRange(start, start + length, 7); // choice: the update manager marks a range by checkRange (WPDocument passes 0 and 2 the same way)
        }

        PasteLinkHelper.clearClipOverlap(this.document, start, length);
    }

    /**
     * Works like nextLinkBoundary but returns the pair start, and only for a loc strictly inside a
     * pair; a loc on either boundary comes back unchanged.
     */
    public long snapToLinkStart(long loc) {
        DoorsRecord doorsRecord = this.document.getAuxSheet();
        int total = doorsRecord.rowLength(79);

        for(int i = 0; i < total; ++i) {
            Object obj = doorsRecord.getRaw(79, i);
            if (obj instanceof PasteLinkRange) {
                PasteLinkRange docLink = (PasteLinkRange)obj;
                Vector<Long> positions = docLink.getPositionValues();
                if (positions != null && positions.size() > 0) {
                    int len = positions.size();

                    for(int j = 0; j < len; j += 2) {
                        if (loc > positions.get(j) && loc < positions.get(j + 1)) {
                            return positions.get(j);
                        }
                    }
                }
            }
        }

        return loc;
    }

    /**
     * Same as adjustStart, but the range is checked with code 0.
     */
    @Override
    public void adjustEnd(long start, long length) {
        if (!LinkUpdateTask.isBusy() && !RecordUtil.isLinkUpdateDisabled()) {
            this.document.getUpdatemanager().checkRange(start, start + length, 0);
        }

        PasteLinkHelper.clearClipOverlap(this.document, start, length);
    }

    /**
     * Records into target the link ranges lying wholly inside [start, start + length] so that
     * paste can rebind them; the returned array is always null. Each such range is put into the
     * target document's record under its own index, and its index and pair length are added to the
     * id and length lists. Type 9 ranges also carry their row 86 viewport and row 90 layout and
     * set context flag 13. Nothing is recorded when link updates are disabled, when the source has
     * no entries in rows 79 or 80, or when the target record is missing.
     */
    @Override
    public int[][] copy(Document2 sourceDocument, long start, long length, CopyContext target) {
        if (RecordUtil.isLinkUpdateDisabled()) {
            return null;
        } else {
            DoorsRecord sourceRecord = sourceDocument.getAuxSheet();
            int count = sourceRecord.rowLength(79);
            if (count > 0 || sourceRecord.rowLength(80) != 0) {
                // The target record is fetched at the source's sheet index, and paste later reads
                // ranges back from it by the same ids.
                DoorsRecord targetRecord = target.getDoorsDocument().getRecord(sourceDocument.getSysSheet().getSheetIndex());
                if (targetRecord == null) {
                    return null;
                } else {
                    ArrayList<Integer> indeks = new ArrayList<>();
                    ArrayList<Integer> lengthArray = new ArrayList<>();
                    long end = start + length;

                    for(int i = 0; i < count; ++i) {
                        Object obj = sourceRecord.getRaw(79, i);
                        if (obj instanceof PasteLinkRange) {
                            PasteLinkRange range = (PasteLinkRange)obj;
                            Vector<Long> positions = range.getPositionValues();
                            if (positions != null && positions.size() > 0) {
                                int len = positions.size();

                                for(int j = 0; j < len; j += 2) {
                                    long tStart = positions.get(j);
                                    long tEnd = positions.get(j + 1);
                                    if (start <= tStart && end >= tEnd) {
                                        indeks.add(range.getIndex());
                                        // Example: copying 100..150, a pair at 110..130 adds its
                                        // index with length 20, while a pair at 140..160 is left
                                        // out.
                                        lengthArray.add((int)(tEnd - tStart));
                                        targetRecord.setValue(79, range.getIndex(), range);
                                        if (range.getType() == 9) {
                                            Object data = sourceRecord.getRaw(86, range.getIndex());
                                            if (data instanceof SheetViewport) {
                                                targetRecord.setValue(86, range.getIndex(), data);
                                                target.setFlag(13, true);
                                                int sid = ((SheetViewport)data).getAttribute(32713);
                                                FloatingLayout layoutInfo = (FloatingLayout) AuxSheetUtil.getObject(sourceDocument.getAuxSheet(), 90, sid);
                                                if (layoutInfo != null) {
                                                    targetRecord.setValue(90, sid, layoutInfo);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if (indeks.size() > 0) {
                        target.setLinkIds(indeks);
                        target.setLinkLengths(lengthArray);
                        target.setFlagBit(true, 1);
                    } else {
                        // Last copied offset; for a single character or an empty copy it is start
                        // itself.
                        long end2 = length > 1L ? start + length - 1L : start;
                        // Even when no whole range was copied, flag bit 1 is set if the first or
                        // last copied offset lies in a link run, as classifyLinkRange reports.
                        if (this.classifyLinkRange(start, start) != 0 || this.classifyLinkRange(end2, end2) != 0) {
                            target.setFlagBit(true, 1);
                        }
                    }

                    // When text is moved, markers wholly inside the span are handed over with
                    // their offset taken relative to start, so that paste can restore and shift
                    // them.
                    if (RecordUtil.isMovingText()) {
                        Vector<LinkHandler> markers = this.findMarkersInRange(start, end, 0);
                        if (markers != null && markers.size() > 0) {
                            for(int j = markers.size() - 1; j >= 0; --j) {
                                BookmarkRangeLink bookmarkRangeLink = (BookmarkRangeLink)markers.get(j);
                                bookmarkRangeLink.setOffsetBase(bookmarkRangeLink.getStart2() - start);
                                bookmarkRangeLink.updateLength();
                            }

                            target.setHandlers(markers);
                            target.setFlagBit(true, 1);
                        }
                    }

                    return null;
                }
            } else {
                return null;
            }
        }
    }

    /**
     * Copies the link data first, then lets the source document's handler under flag 1 drop the
     * links of the removed span; always returns null.
     */
    @Override
    public int[][] cut(Document2 sourceDocument, long start, long length, CopyContext target) {
        this.copy(sourceDocument, start, length, target);
        if (sourceDocument.existHandler(1)) {
            LinkRangeHandler handler = (LinkRangeHandler)sourceDocument.getHandler(1);
            handler.remove(start, length);
        }

        return null;
    }

    /**
     * Same as adjustStart, but the range is checked with code 2.
     */
    @Override
    public void adjustRange(long start, long length) {
        if (!LinkUpdateTask.isBusy() && !RecordUtil.isLinkUpdateDisabled()) {
            this.document.getUpdatemanager().checkRange(start, start + length, 2);
        }

        PasteLinkHelper.clearClipOverlap(this.document, start, length);
    }

    /**
     * True when start lies inside a marker whose link table state is above 2, because findLinkEnd
     * then moves it to that marker's end.
     */
    public boolean hasBoundaryMismatchCheck(long start) {
        return start != this.findLinkEnd(start);
    }

    /**
     * Disposes every marker in row 80, then every range in row 79, and only then drops the
     * document. With no aux sheet, a sheet index of -1 or fewer than 80 rows, nothing is disposed
     * and the document reference is kept.
     */
    @Override
    public void dispose() {
        if (this.document != null) {
            DoorsRecord docRecord = this.document.getAuxSheet();
            if (docRecord != null && docRecord.getSheetIndex() != -1 && docRecord.rowCount() >= 80) {
                int total = docRecord.rowLength(80);

                int i;
                for(i = 0; i < total; ++i) {
                    Object obj = docRecord.getRaw(80, i);
                    if (obj instanceof BookmarkRangeLink) {
                        ((BookmarkRangeLink)obj).dispose();
                    }
                }

                total = docRecord.rowLength(79);

                for(i = 0; i < total; ++i) {
                    Object obj = docRecord.getRaw(79, i);
                    if (obj instanceof PasteLinkRange) {
                        ((PasteLinkRange)obj).dispose();
                    }
                }

                this.document = null;
            }
        }
    }

    /**
     * Returns 0 when the span is not one link run, 1 when start and the last offset share a
     * negative target, and 2 when they share a positive target; a positive one must also point at
     * a plain PasteLinkRange in row 79, which then becomes the current link, with its pair index
     * at start as the paste offset. The last offset is end - 1 when end is past start, else end:
     * for start 5 and end 9, the leaves at 5 and 8 are compared.
     */
    public int classifyLinkRange(long start, long end) {
        AttributeStyleManager attr = (AttributeStyleManager) this.document.getAttributeStyleManager();
        Paragraph para = this.document.getLeaf(start);
        if (para == null) {
            return 0;
        } else {
            int target1 = attr.getTarget(para.getAttributes());
            long endLoc = end != 0L && end - start >= 1L ? end - 1L : end;
            if (target1 != 0 && target1 == attr.getTarget(this.document.getLeaf(endLoc).getAttributes())) {
                if (target1 > 0) {
                    Object obj = this.document.getAuxSheet().getRaw(79, target1);
                    if (!(obj instanceof PasteLinkRange)) {
                        return 0;
                    }

                    PasteLinkRange pasteLinkRange = (PasteLinkRange)obj;
                    if (!PasteLinkUtil.isPlainLink((Object) pasteLinkRange)) {
                        return 0;
                    }

                    PasteLinkUtil.setCurrentLink(pasteLinkRange);
                    PasteLinkUtil.setPasteOffset(pasteLinkRange.indexOfRange(start)); // choice: the paste offset is the index of the range at start (as ShapeLink's object index in setSelectedObject)
                }

                return target1 < 0 ? 1 : 2;
            } else {
                return 0;
            }
        }
    }

    /**
     * True when some marker's resolved start equals loc exactly.
     */
    public boolean hasMarkerStartingAt(long loc) {
        DoorsRecord doorsRecord = this.document.getAuxSheet();
        int total = doorsRecord.rowLength(80);

        for(int i = 0; i < total; ++i) {
            Object obj = doorsRecord.getRaw(80, i);
            if (obj instanceof BookmarkRangeLink && loc == ((BookmarkRangeLink)obj).getStart2()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the start of the first marker holding loc in [start, end) whose link id has a state
     * above 2 in the document's link table. Returns -1 when no marker matches or the table is
     * missing; unlike findLinkEnd, the no-match value is -1 rather than loc.
     */
    public long findLinkStart(long loc) {
        DoorsRecord doorsRecord = this.document.getAuxSheet();
        DoorsRecord docLinksRecord = doorsRecord.getOwner().getRecord(CellLink.LINK_TABLE); // choice: the document's link table, as at copyLinkRange
        int total = doorsRecord.rowLength(80);

        for(int i = 0; i < total; ++i) {
            Object obj = doorsRecord.getRaw(80, i);
            if (obj instanceof BookmarkRangeLink) {
                BookmarkRangeLink bookmarkRangeLink = (BookmarkRangeLink)obj;
                if (docLinksRecord != null && docLinksRecord.getState(bookmarkRangeLink.getLinkId()) > 2 && loc >= bookmarkRangeLink.getStart2() && loc < bookmarkRangeLink.getEnd2()) {
                    return bookmarkRangeLink.getStart2();
                }
            }
        }

        return -1L;
    }

    /**
     * True when the selection starts where a pair starts but ends inside it, or ends where a pair
     * ends but starts inside it. Example: a pair at 10..20 with a selection of 10..15 gives true.
     * An empty selection gives false.
     */
    public boolean hasBoundaryMismatch(long start, long end) {
        if (start == end) {
            return false;
        } else {
            DoorsRecord docRecord = this.document.getAuxSheet();
            int total = docRecord.rowLength(79);

            for(int i = 0; i < total; ++i) {
                Object obj = docRecord.getRaw(79, i);
                if (obj instanceof PasteLinkRange) {
                    PasteLinkRange docLink = (PasteLinkRange)obj;
                    Vector<Long> positions = docLink.getPositionValues();
                    if (positions != null && positions.size() > 0) {
                        int len = positions.size();
                        // A range with a single position value ends the whole search with false,
                        // not just the check of that range.
                        if (len == 1) {
                            return false;
                        }

                        for(int j = 0; j < len; j += 2) {
                            if (positions.get(j).longValue() == start && positions.get(j + 1).longValue() > end || positions.get(j).longValue() < start && positions.get(j + 1).longValue() == end) {
                                return true;
                            }
                        }
                    }
                }
            }

            return false;
        }
    }

    /**
     * No filtering is done: every location is kept as given.
     */
    @Override
    public long filter(long loc, long offset) {
        return loc;
    }

    /**
     * Same search as findLinkStart, but returns the marker end; with no match, or with no link
     * table, loc comes back unchanged.
     */
    public long findLinkEnd(long loc) {
        DoorsRecord docRecord = this.document.getAuxSheet();
        DoorsRecord docLinksRecord = docRecord.getOwner().getRecord(CellLink.LINK_TABLE); // choice: as above
        int total = docRecord.rowLength(80);

        for(int i = 0; i < total; ++i) {
            Object obj = docRecord.getRaw(80, i);
            if (obj instanceof BookmarkRangeLink) {
                BookmarkRangeLink bookmarkRangeLink = (BookmarkRangeLink)obj;
                if (docLinksRecord != null && docLinksRecord.getState(bookmarkRangeLink.getLinkId()) > 2 && loc >= bookmarkRangeLink.getStart2() && loc < bookmarkRangeLink.getEnd2()) {
                    return bookmarkRangeLink.getEnd2();
                }
            }
        }

        return loc;
    }

    /**
     * The flag under which this handler is registered; cut fetches the handler with 1.
     */
    @Override
    public int getFlag() {
        return 1;
    }

    /**
     * Rebinds links in the pasted span [start, start + len] from what copy recorded in copiesV2.
     * When text is moved within the same document, the markers carried in the context are first
     * put back in row 80 and shifted to start. Each leaf is then visited. A leaf whose positive
     * target id was copied is handled as a link of the recorded length and skipped over as a
     * whole. A leaf with a positive target that was not copied has its tagging stripped, and other
     * leaves are passed over. Does nothing when link updates or paste links are disabled.
     */
    @Override
    public void paste(Document2 doc, long start, long len, CopyContext copiesV2) {
        if (!RecordUtil.isLinkUpdateDisabled() && !RecordUtil.isPasteLinkDisabled()) {
            Vector<LinkHandler> handlers = copiesV2.getHandlers();
            // An identity hash of doc equal to the context hash marks a paste into the same
            // document object the copy came from.
            if (RecordUtil.isMovingText() && handlers != null && System.identityHashCode(doc) == copiesV2.getHash()) {
                for(int i = handlers.size() - 1; i >= 0; --i) {
                    BookmarkRangeLink link = (BookmarkRangeLink)handlers.get(i);
                    doc.getAuxSheet().setValue(80, link.getIndex(), link);
                    if (doc.getUndoFlag()) {
                        // An undo command is fired only when the document wants undo; the marker
                        // is stored either way.
                        doc.fireUndoableEditUpdate(new LinkUndoCommand(doc.getAuxSheet(), false, 80, link.getIndex(), null, link));
                    }

                    ((BookmarkRangeLink)handlers.get(i)).shiftPositions(doc, start);
                }
            }

            PasteLinkUtil.getCurrentObject();
            DoorsRecord dstAuxSheet = copiesV2.getDoorsDocument().getRecord(copiesV2.getSheetIndex());
            // dstAuxSheet is the record that copy filled. When there is an undo listener with flag
            // 1 set, nothing is rebound.
            if (dstAuxSheet != null && (doc.getUndoListener() == null || !doc.getUndoListener().getFlag(1))) {
                int type = doc.getContentType();
                EditableObject dst;
                // The owner of new ranges: the current pane outside WP types and type 13, the text
                // object at start when the area mask equals that one constant, and otherwise none.
                if (!ContentTypeUtil.isWPType(type) && type != 13) {
                    dst = PasteLinkHelper.getCurrentPane();
                } else if (WpTextUtils.getAreaMask(start) == 5764607523034234880L) {
                    dst = TextUtils2.findTextObject(doc.getAuxSheet(), start);
                } else {
                    dst = null;
                }

                AttributeStyleManager attr = (AttributeStyleManager) doc.getAttributeStyleManager();
                ArrayList<Integer> indeks = copiesV2.getLinkIds();
                ArrayList<Integer> lengthArray = copiesV2.getLinkLengths();
                long loc = start;

                // loc moves either to the leaf end or, for a copied link, to its recorded end.
                while(loc < start + len) {
                    AttributeSet2 attrs = doc.getLeaf(loc).getAttributes();
                    long tEnd = doc.getLeafEndOffset(loc);
                    if (attr.getTarget(attrs) >= 1) {
                        int id = attr.getTarget(attrs);
                        if (indeks != null && indeks.size() != 0 && indeks.contains(id)) {
                            // The pasted link ends at loc plus the length copy recorded for this
                            // id: a span of 20 pasted at 300 ends at 320.
                            long pasteEnd = lengthArray.get(indeks.indexOf(id)).intValue() + loc;
                            String srcDocId = copiesV2.getTitle();
                            DoorsDocument srcDoorDoc = DocumentRegistry.find(srcDocId);
                            linkBlock: {
                                DoorsDocument importedDoc;
                                // When the source is not open but is found as an imported
                                // document, the type 9 viewport, if any, is disconnected at loc
                                // and the imported document is released; no range is made.
                                if (srcDoorDoc == null && (importedDoc = ContentTypeUtil.findImportedDocument(srcDocId)) != null) {
                                    Object data = dstAuxSheet.getRaw(86, id);
                                    if (data instanceof SheetViewport) {
                                        LinkRangeUtil.disConnectLR(ContentTypeUtil.getCurrentContext(), doc, loc, (SheetViewport)data);
                                    }

                                    DocumentRegistry.release(importedDoc.getId());
                                } else if (srcDoorDoc != null) {
                                    DoorsRecord docRecord = srcDoorDoc.getRecord(copiesV2.getSheetIndex());
                                    Object obj;
                                    PasteLinkRange shareLink;
                                    // The shared range is taken from the source document's record,
                                    // else from the record copy filled; with neither, the text is
                                    // stripped.
                                    if (docRecord != null && (obj = docRecord.getRaw(79, id)) instanceof PasteLinkRange) {
                                        shareLink = (PasteLinkRange)obj;
                                    } else {
                                        shareLink = null;
                                    }

                                    if (shareLink == null) {
                                        if (dstAuxSheet.getRaw(79, id) == null) {
                                            this.resetParagraphAttrs(loc, pasteEnd);
                                            break linkBlock;
                                        }
                                        shareLink = (PasteLinkRange)dstAuxSheet.getRaw(79, id);
                                    }

                                    // A type 9 range whose pasted end falls inside a marker with a
                                    // link state above 2 is stripped instead of rebound.
                                    if (shareLink.getType() != 9 || this.findLinkStart(pasteEnd) == -1L) {
                                        // Pasting back requires the same document id, document
                                        // object, sheet and current object, no destination object
                                        // and, for type 9, a range without invalid parts.
                                        if (shareLink.getCachedDocument() == doc.getSysSheet().getOwner().getId() && shareLink.getDocument() == doc
                                                && shareLink.getSheetId() == doc.getSysSheet().getSheetIndex() && shareLink.getObjectIndex() == PasteLinkUtil.getCurrentObjectId()
                                                && (shareLink.getType() != 9 || !shareLink.hasInvalidRange()) && dst == null) {
                                            // pasted back into the document the link was copied from
                                            DoorsDocument linkDoc = DocumentRegistry.find(shareLink.getDocName());
                                            if (linkDoc != null) {
                                                LinkHandler handler = linkDoc.getLinkManager().findRangeLink(shareLink, false); // choice: as at line 450
                                                // An invalid marker, or a type 9 link whose range
                                                // link is gone, turns the pasted text back into
                                                // plain text.
                                                if (this.isInvalidMarker(handler) || shareLink.getType() == 9 && handler == null) {
                                                    this.resetParagraphAttrs(loc, pasteEnd);
                                                    break linkBlock;
                                                }
                                            }

                                            Object oldLink;
                                            if (shareLink.getType() == 9) {
                                                // For type 9, the range is bound to the pasted span
                                                // and its viewport is stored under id in this
                                                // document. A layout found for the viewport is
                                                // cloned into row 90 at a new id, 10 larger in width
                                                // and in height, and the viewport is pointed at that
                                                // id.
                                                shareLink.setRange(doc, loc, pasteEnd); // choice: attach(doc, start, end) read as setRange, which binds the link to the pasted span
                                                Object data = dstAuxSheet.getRaw(86, id);
                                                LRInfoAddOrDelEdit edit;
                                                if (data instanceof SheetViewport) {
                                                    doc.getAuxSheet().setValue(86, id, data);
                                                    SheetViewport viewport = (SheetViewport)data;
                                                    FloatingLayout floatingLayout = (FloatingLayout) AuxSheetUtil.getObject(dstAuxSheet, 90, viewport.getAttribute(32713));
                                                    if (floatingLayout != null) {
                                                        FloatingLayout layoutCopy = (FloatingLayout)floatingLayout.clone();
                                                        if (layoutCopy != null) {
                                                            int lrID = doc.getAuxSheet().add(90, layoutCopy);
                                                            edit = new LRInfoAddOrDelEdit(layoutCopy, lrID, doc.getAuxSheet(), 1);
                                                            layoutCopy.setSize(floatingLayout.getWidth() + 10.0F, floatingLayout.getHeight() + 10.0F);
                                                            viewport.setAttribute(32713, lrID);
                                                        } else {
                                                            edit = null;
                                                        }
                                                    } else {
                                                        // Without a layout, a paragraph of special type 1 at
                                                        // loc has NeedRaoPai turned off if it is set,
                                                        // written back as a new attribute id.
                                                        Paragraph para = doc.getParagraph(loc);
                                                        if (para != null && attr.getParaSpecialType(para.getAttributes()) == 1) {
                                                            SimpleAttributeSet oldAS = new SimpleAttributeSet();
                                                            attr.setNeedRaoPai(oldAS, false);
                                                            if (attr.isNeedRaoPai(para.getAttributes())) {
                                                                para.setAttrsID(attr.addAttrToElement(para, null, oldAS), doc);
                                                                attr.resetAttrMemory();
                                                            }
                                                        }
                                                        edit = null;
                                                    }
                                                } else {
                                                    edit = null;
                                                }

                                                // Undo commands for the row 79 and row 86 slots are
                                                // fired, then the layout add edit if one was made.
                                                doc.fireUndoableEditUpdate(new LinkUndoCommand(doc.getAuxSheet(), false, 79, id, null, shareLink));
                                                doc.fireUndoableEditUpdate(new LinkUndoCommand(doc.getAuxSheet(), false, 86, id, null, data));
                                                if (edit != null) {
                                                    doc.fireUndoableEditUpdate(edit);
                                                }
                                                oldLink = null;
                                            } else {
                                                // Other types keep the slot's current entry as the
                                                // old value and gain the pasted pair through
                                                // addRange.
                                                oldLink = doc.getAuxSheet().getRaw(79, id);
                                                doc.fireUndoableEditUpdate(shareLink.addRange(loc, pasteEnd));
                                            }

                                            // Both branches end with a command from oldLink to the
                                            // shared range and a store under id; for type 9,
                                            // oldLink is null.
                                            doc.fireUndoableEditUpdate(new LinkUndoCommand(doc.getAuxSheet(), false, 79, id, oldLink, shareLink));
                                            doc.getAuxSheet().setValue(79, id, shareLink);
                                        } else {
                                            // When pasting elsewhere, the range's source document
                                            // is looked up by its document name.
                                            String shareLinkID = shareLink.getDocName();
                                            DoorsDocument sDoc = DocumentRegistry.find(shareLinkID);
                                            if (sDoc != null) {
                                                LinkHandler handler = sDoc.getLinkManager().findRangeLink(shareLink, false); // choice: as at line 450
                                                if (!this.isInvalidMarker(handler) && (shareLink.getType() != 9 || handler != null)) {
                                                    EditableObject owner = !ContentTypeUtil.isWPType(type) && type != 13
                                                            ? PasteLinkUtil.getCurrentObject() : dst;
                                                    // A range is found or made at loc for the handler,
                                                    // then given the full pasted span and this document.
                                                    PasteLinkRange pasteLinkRange = this.getOrCreateLinkRange(handler, loc, loc, shareLink.getType(), owner);
                                                    pasteLinkRange.setStart(loc);
                                                    pasteLinkRange.setEnd(pasteEnd);
                                                    pasteLinkRange.setDocument(doc);
                                                    if (pasteLinkRange.getSlot() == 0) { // choice: getKey is getSlot, as the first-commit copy.getKey() of lines 117-119 (the range's link table entry, set from the id in the constructor)
                                                        // A slot of 0 means the range has no link table
                                                        // entry yet. Without a handler it is copied from the
                                                        // shared range; otherwise it is attached unless the
                                                        // link manager already holds it.
                                                        if (handler == null) {
                                                            this.copyLinkRange(shareLink, pasteLinkRange, sDoc);
                                                        } else if (!sDoc.getLinkManager().containsLink(handler, pasteLinkRange)) {
                                                            Object data = dstAuxSheet.getRaw(86, id);
                                                            if (data instanceof SheetViewport) {
                                                                // With type 9 data, a clone of the copied viewport
                                                                // is attached, and a layout found for it is cloned
                                                                // into row 90 with the new id written into the
                                                                // clone.
                                                                SheetViewport oldData = (SheetViewport)((DoorsObject)data).clone();
                                                                this.attachLinkRange(handler, pasteLinkRange, false, oldData);
                                                                FloatingLayout floatingLayout = (FloatingLayout) AuxSheetUtil.getObject(dstAuxSheet, 90, ((SheetViewport)data).getAttribute(32713));
                                                                if (floatingLayout != null) {
                                                                    FloatingLayout layoutCopy = (FloatingLayout)floatingLayout.clone();
                                                                    if (layoutCopy != null) {
                                                                        int lrID = doc.getAuxSheet().add(90, layoutCopy);
                                                                        doc.fireUndoableEditUpdate(new LRInfoAddOrDelEdit(layoutCopy, lrID, doc.getAuxSheet(), 1));
                                                                        layoutCopy.setSize(floatingLayout.getWidth() + 10.0F, floatingLayout.getHeight() + 10.0F);
                                                                        oldData.setAttribute(32713, lrID);
                                                                    }
                                                                } else {
                                                                    Paragraph para = doc.getParagraph(loc);
                                                                    if (para != null && attr.getParaSpecialType(para.getAttributes()) == 1) {
                                                                        SimpleAttributeSet oldAS = new SimpleAttributeSet();
                                                                        attr.setNeedRaoPai(oldAS, false);
                                                                        if (attr.isNeedRaoPai(para.getAttributes())) {
                                                                            para.setAttrsID(attr.addAttrToElement(para, null, oldAS), doc);
                                                                            attr.resetAttrMemory();
                                                                        }
                                                                    }
                                                                }
                                                            } else {
                                                                // With no viewport, the range is attached without
                                                                // data, which makes createLinkRangeValueEdit build
                                                                // one for type 9.
                                                                this.attachLinkRange(handler, pasteLinkRange, false, null);
                                                            }
                                                        }
                                                    } else {
                                                        // A range that already has a slot only gets its text
                                                        // tagged with its index and the pasted pair added.
                                                        SimpleAttributeSet newAS = new SimpleAttributeSet();
                                                        attr.setTarget(newAS, pasteLinkRange.getIndex());
                                                        // The busy flag makes the adjust callbacks skip
                                                        // their update checks while the attributes change.
                                                        // setLeafAttributes runs only for a non-empty span
                                                        // that ends within the area end.
                                                        LinkUpdateTask.setBusy(true);
                                                        if (loc >= 0L && pasteEnd > loc && pasteEnd <= AttrApplier.getAreaEnd(doc, pasteEnd)) {
                                                            // choice: the link target is a run (leaf) attribute of the pasted text
                                                            ((WPDocument)doc).setLeafAttributes(loc, pasteEnd - loc, newAS);
                                                        }

                                                        LinkUpdateTask.setBusy(false);
                                                        doc.fireUndoableEditUpdate(pasteLinkRange.addRange(loc, pasteEnd));
                                                        doc.getAuxSheet().setValue(79, pasteLinkRange.getIndex(), pasteLinkRange);
                                                        if (pasteLinkRange.getType() == 9) {
                                                            Object data = dstAuxSheet.getRaw(86, id);
                                                            if (data instanceof SheetViewport) {
                                                                // Type 9 also stores a clone of the copied viewport
                                                                // under id.
                                                                doc.getAuxSheet().setValue(86, id, ((DoorsObject)data).clone());
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    this.resetParagraphAttrs(loc, pasteEnd);
                                                }
                                            } else {
                                                // When the source document is not open, a type 9
                                                // link is stripped, and any other type becomes a new
                                                // range with the shared link id and state
                                                // Integer.MIN_VALUE.
                                                EditableObject owner = !ContentTypeUtil.isWPType(type) && type != 13
                                                        ? PasteLinkUtil.getCurrentObject() : dst;
                                                if (shareLink.getType() == 9) {
                                                    this.resetParagraphAttrs(loc, pasteEnd);
                                                } else {
                                                    PasteLinkRange newLink = new PasteLinkRange(doc, loc, pasteEnd, shareLink.getType(), owner);
                                                    newLink.setLinkIndex(shareLink.getLinkId());
                                                    newLink.setState(Integer.MIN_VALUE);
                                                    doc.fireUndoableEditUpdate(this.insertLinkRange(newLink, false, shareLinkID));
                                                }
                                            }
                                        }
                                    } else {
                                        this.resetParagraphAttrs(loc, pasteEnd);
                                    }
                                } else {
                                    this.resetParagraphAttrs(loc, pasteEnd);
                                }
                            }

                            // Skips the whole pasted link at once, even when it spans several
                            // leaves.
                            loc = pasteEnd;
                            continue;
                        }

                        // A target id that copy did not record loses its tagging up to the leaf
                        // end.
                        this.resetParagraphAttrs(loc, tEnd);
                    }

                    loc = tEnd;
                }

                // After the walk, the suppressed flag follows whether another linked document
                // remains.
                PasteLinkUtil.setSuppressed(PasteLinkUtil.hasOtherLinkedDoor());
            }
        }

    }

    /**
     * Updates links for the removal of count characters at position. Range pairs wholly inside the
     * removed span are dropped through resolveModel, last range first. Markers that overlap it are
     * handled by slot. A wholly covered marker fires its own undo edit, or, when text is moved, is
     * cleared from row 80, with a select list passed to the update manager if BNUtility finds one.
     * A partly covered marker passes {slot, start, end} to the update manager's setSelection. The
     * clipboard overlap is cleared before anything else, even while link updates are busy or
     * disabled.
     */
    @Override
    public void remove(long position, long count) {
        PasteLinkHelper.clearClipOverlap(this.document, position, count);
        if (!LinkUpdateTask.isBusy() && !RecordUtil.isLinkUpdateDisabled()) {
            DoorsRecord docRecord = this.document.getAuxSheet();
            Vector<DocLink> links = this.findLinkRangesInRange(docRecord, position, count);
            if (links != null && links.size() > 0) {
                for(int i = links.size() - 1; i >= 0; --i) {
                    DocLink link = links.get(i);
                    // The removed span as a {start, end} array, the form resolveModel takes.
                    long[] positions = new long[]{position, position + count};
                    Edit edit = link.resolveModel(positions); // choice: resolveModel is PasteLinkRange's first-commit removeRanges, which drops the position pairs inside a long[] range
                    if (this.document.getUndoFlag()) {
                        this.document.fireUndoableEditUpdate(edit);
                    }
                }
            }

            int total = docRecord.rowLength(80);
            boolean needCheckBoundaries = false;

            for(int i = 0; i < total; ++i) {
                Object obj = docRecord.getRaw(80, i);
                if (obj instanceof BookmarkRangeLink) {
                    BookmarkRangeLink bookmarkRangeLink = (BookmarkRangeLink)obj;
                    // Each marker is given its current slot before its index is used below.
                    bookmarkRangeLink.setIndex(i);
                    long start = bookmarkRangeLink.getStart2();
                    long end = bookmarkRangeLink.getEnd2();
                    // Overlap: the removed span ends past the marker start and starts before the
                    // marker end.
                    if (position + count > start && position < end) {
                        if (start >= position && end <= position + count) {
                            if (!RecordUtil.isMovingText()) {
                                Edit edit = bookmarkRangeLink.createUndoEdit();
                                if (this.document.getUndoFlag()) {
                                    this.document.fireUndoableEditUpdate(edit);
                                }
                            } else {
                                docRecord.setValue(80, bookmarkRangeLink.getIndex(), null);
                                if (this.document.getUndoFlag()) {
                                    this.document.fireUndoableEditUpdate(new LinkUndoCommand(docRecord, false, 80, bookmarkRangeLink.getIndex(), bookmarkRangeLink, null));
                                }

                                if (BNUtility.getSelectListArray(this.document, start, end, null).size() > 0) {
                                    long[] selectlist = new long[]{(long)i, start, end};
                                    this.document.getUpdatemanager().setSelection(selectlist);
                                }
                            }
                        } else {
                            long[] selectlist = new long[]{(long)i, start, end};
                            this.document.getUpdatemanager().setSelection(selectlist);
                        }
                    }
                } else if (WpTextUtils.getAreaMask(position) == 5764607523034234880L) {
                    needCheckBoundaries = true;
                }
            }

            if (needCheckBoundaries) {
                this.document.getUpdatemanager().checkRange(position, position + count, 2);
            }
        }

    }
}
