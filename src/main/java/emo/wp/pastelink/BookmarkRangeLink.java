/*
 * Models a pasted link to a text range in a linked document, stored as two position ids that the
 * document's position manager keeps current as text moves. The range lives either in the text
 * object of a shape, found by shape id, or in a sheet document that the registry finds by link
 * file and sheet index. getDocument picks the source and caches the sheet. When the shape's text
 * object was not already being edited, getDocument opens an edit session and sets needEndEdit, so
 * most callers copy that flag right away and end the session when done. Undo and redo remove and
 * re-add the link in the document's aux record, while the overlap and identity tests compare live
 * start and end offsets.
 */
package emo.wp.pastelink;

import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.doc.model.Document2;
import emo.render.image.SpentTimeChecker;
import app.doors.CellRange;
import app.doors.CellRangeUtils;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.main.MainTool;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.system.link.ClipItem;
import emo.system.link.paste.BaseLink;
import emo.system.link.paste.DocLink;
import emo.system.link.paste.LinkHandler;
import emo.system.link.paste.LinkOptions;
import emo.system.link.paste.LinkUndoCommand;
import emo.system.link.paste.PasteLinkUtil;
import app.wp.control.TextObject;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.funcs.bookmark.BookmarkHandler;
import emo.wp.model.OffsetTable;
import emo.wp.model.WPDocument;

import com.android.a.a.e.e;

import java.util.Vector;

public class BookmarkRangeLink  extends BaseLink {
    /**
     * Position id, not an offset: document.getPosition turns it into a live offset, and
     * getPM().setPosition moves it.
     */
    private int startPosition;
    private int endPosition;
    /**
     * Cached document for links without a text-object shape; it is transient, so getDocument
     * rebuilds it after deserialization, and it is dropped when its sys sheet is gone.
     */
    private transient Document2 sheet;
    /**
     * -1 means the link has no shape; matchesRange pairs that value with a null container.
     */
    private int shapeId = -1;

    private transient EditableObject shape;
    /**
     * Base offset copied from the document's sys sheet; shiftPositions adds it to the caller's
     * offset.
     */
    private transient long offsetBase;
    /**
     * Set by every getDocument call that finds a text-object shape, true when that call began an
     * edit session itself. Callers copy it right after getDocument because later calls overwrite
     * it.
     */
    private transient boolean needEndEdit;
    /**
     * Range span in offsets, cached by updateLength so that shiftPositions can place the end
     * relative to the start.
     */
    private transient long length;

    public BookmarkRangeLink() {
        super();
    }

    /**
     * Converts the caller's positions to offsets through getPM2().getValue and then creates
     * position ids for them. The shape is stored before getDocument runs, so the ids are created
     * in the shape's text document when there is one.
     */
    public BookmarkRangeLink(Document2 doc, int startPos, int endPos, EditableObject shape) {
        setOffsetBase(doc.getSysSheet().getBaseOffset());
        setLinkId(doc.getSysSheet().nextLinkId());
        // A null or detached shape leaves shapeId at -1, so the link falls back to the sheet
        // document.
        if (shape != null && ! shape.isDetached()) {
            this.shapeId = shape.getObjectId();
            this.shape = shape;
        }
        Document2 document = getDocument();
        if (document != null) {
            // Read after getDocument, because that call is what sets the flag.
            boolean needEndEdit = this.needEndEdit;
            long s = ((WPDocument) document).getPM2().getValue(startPos);
            long e = ((WPDocument) document).getPM2().getValue(endPos);
            this.startPosition = document.createPosition(s, false);
            this.endPosition = document.createPosition(e, false);
            if (needEndEdit && this.shape != null) {
                if (this.shape.getDataObject() instanceof TextObject) {
                    ((TextObject) this.shape.getDataObject()).endEditDoc(document);
                }
            }
        }

        // Drops any sheet that getDocument cached here, so it is looked up again on next use.
        this.sheet = null;
    }

    /**
     * Rebuilds a link from stored values: start and end are taken as existing position ids, the
     * color argument becomes the link id, and no document lookup is made.
     */
    public BookmarkRangeLink(Document2 doc, String body, int color, int shapeID, int start, int end) {
        this.sheet = doc;
        this.startPosition = start;
        this.endPosition = end;
        this.shapeId = shapeID;
        setLinkId(color);
        setOffsetBase(doc.getSysSheet().getBaseOffset());
    }

    /**
     * Clearing the cached shape and sheet makes getShape and getDocument resolve again for the new
     * id.
     */
    public void setShapeId(int shapeId) {
        this.shapeId = shapeId;
        this.shape = null;
        this.sheet = null;
    }

    @Override
    public void handleCommand(int cmd, Object... param) {
        // Command 0 rebinds to a shape id (param[0] is an Integer), 3 repaints the objects listed
        // for a document, and 1 drops the cached sheet; other commands are ignored.
        switch (cmd) {
            case 0:
                setShapeId(((Integer) param[0]).intValue());
                break;
            case 3:
                fireLinks((DocLink) param[0], (Vector<Integer>) param[1]);
                break;
            case 1:
                clearSheet();
                break;

        }
    }

    /**
     * Renders this link's word content into an image sized to each listed object of the target
     * document and applies it to that object; returns at once when no word is found for this
     * link's file and sheet.
     */
    private void fireLinks(DocLink linkDoc, Vector<Integer> list) {
        STWord stWord = PasteLinkUtil.getWord(getLinkFile(), getLinkSheet());
        if (stWord == null) {
            return;
        }
        String fileName = linkDoc.getDocName();
        int tabIndex = linkDoc.getSheetIndex();

        // May be null; the images are still applied, and only the handleLink notice is skipped.
        EditorController controller = PasteLinkUtil.getActiveMediator2(fileName, tabIndex);
        for (int i = 0; i < list.size(); i++) {
            EditableObject findObjectInDoor = PasteLinkUtil.findObjectInDoor(fileName, tabIndex, list.get(i));
            if(findObjectInDoor != null && findObjectInDoor.getLinkState() != 1){ // choice: objects in state 1 are skipped, as the twin loop ShapeLink (findObjectInDoor, createImage, applyLinkImage) tests getLinkState() == 1
                com.android.a.a.e.e bitmap = SpentTimeChecker.createImage(stWord, 0, (int) findObjectInDoor.getWidth(), (int) findObjectInDoor.getHeight());
                PasteLinkUtil.applyLinkImage(MainTool.getCanvas(), findObjectInDoor, bitmap, false);
                if(controller != null){
                    controller.handleLink(0, findObjectInDoor);
                }
            }
        }

    }

    public void setOffsetBase(long offsetBase) {
        this.offsetBase = offsetBase;
    }


    public void setSheet(Document2 sheet) {
        this.sheet = sheet;
    }

    /**
     * Moves the start and end positions relative to the offset base.
     */
    public void shiftPositions(Document2 doc, long unDirty) {
        // Example: with offsetBase 100, unDirty 20 and length 5, the start moves to 120 and the
        // end to 125. If updateLength has not run, length is 0 and both land on the same offset.
        doc.getPM().setPosition(startPosition, offsetBase + unDirty);
        doc.getPM().setPosition(endPosition, offsetBase + unDirty + length);
    }


    /**
     * Checks whether this link belongs to the given container and covers exactly the given range.
     */
    public boolean matchesRange(EditableObject container, int start, int end) {
        // Container test: a given container must carry this link's shape id, and a null container
        // matches only a link without a shape (-1). Any other case returns false before a document
        // is opened.
        if (container != null && shapeId == container.getObjectId()||container==null&&shapeId==-1) {
        }else{
            return false;
        }
        boolean flag = false;
        Document2 document = getDocument();
        boolean needEndEdit = this.needEndEdit;
        if (document != null) {
            // Compares the live offsets of the stored ids with the caller's positions after getPM2
            // conversion, so both ends must match exactly.
            if (document.getPosition(startPosition)==((WPDocument)document).getPM2().getValue(start) && document.getPosition(endPosition)==((WPDocument)document).getPM2().getValue(end)) {
                flag = true;
            }
        }

        // Runs whether or not the range matched, so a session opened by getDocument is closed
        // before returning.
        if (needEndEdit && shape != null) {
            if (shape.getDataObject() instanceof TextObject) {
                ((TextObject) shape.getDataObject()).endEditDoc(document);
            }
        }
        return flag;
    }


    @Override
    public boolean overlaps(DocLink doclink) {
        // Only a range pasted into this link's own file and sheet can clash with it.
        if (!(doclink instanceof PasteLinkRange)) {
            return false;
        }
        PasteLinkRange linkRange = (PasteLinkRange) doclink;
        if (getLinkFile() != linkRange.getDocName() || getLinkSheet() != linkRange.getSheetIndex()) { // choice: the range's file is the document it points at (getDocName)
            return false;
        }

        // Live offsets of this link; each getter opens and ends its own edit session.
        long stamLinkStart = getStart2();
        long stampLinkEnd = getEnd2();

        long targetLinkStart = linkRange.getStart();
        long targetLinkEnd = linkRange.getEnd();

        // A target that ends exactly where this link starts counts as overlapping.
        if (targetLinkEnd == stamLinkStart) {
            return true;
        }

         // Overlap cases: an empty target inside [start, end); a non-empty target starting after
         // start and ending by end; the same start; a target starting before start and ending
         // after it; a target starting inside and running past end. Example: link 10..20 with
         // target 15..25 meets the last case.
         if (targetLinkStart == targetLinkEnd && targetLinkStart>=stamLinkStart && targetLinkStart<stampLinkEnd
                || targetLinkStart != targetLinkEnd && (targetLinkStart > stamLinkStart && targetLinkEnd <= stampLinkEnd)
                || targetLinkStart == stamLinkStart
                || (targetLinkStart != targetLinkEnd && targetLinkStart < stamLinkStart && targetLinkEnd > stamLinkStart)
                || (targetLinkStart != targetLinkEnd && targetLinkStart < stampLinkEnd && targetLinkStart >= stamLinkStart && targetLinkEnd > stampLinkEnd)) {
            return true;
        }


        Vector<Long> v;
        // The values are read as start/end pairs, with the index moving two per pass; a pair
        // overlaps when it starts before this end and ends after this start. Example: pair (5, 12)
        // against 10..20 overlaps.
        if ((v = linkRange.getPositionValues()) != null && v.size() > 0) {
            for (int i = 0, size = v.size(); i < size; i++) {
                if (v.get(i++) < stampLinkEnd && v.get(i) > stamLinkStart) {
                    return true;
                }
            }
        }

        // Any exception in this container check is caught and ignored, and the method falls
        // through to false.
        try {
            // Climbs to the outermost container of the target's shape, whose anchor position is
            // then tested against this range.
            EditableObject container = linkRange.getShape();
            while (container != null && container.getContainer() != null) {
                container = (EditableObject) container.getContainer();
            }

            if (container != null) {
                Document2 textBox;
                if ((textBox = linkRange.resolveDocument()) != null) { // choice: resolveDocument + editDocFlag, the pair PasteLinkRange reads together
                   boolean needEndEdit = linkRange.isEditDocFlag();
                   if (ContentTypeUtil.isTextType(textBox.getContentType())){
                       int positionID = container.getPositionID();
                       if (positionID>=0){
                           long position = textBox.getPosition(positionID);
                           // An anchor in [start, end) means the pasted object sits inside this
                           // linked range.
                           if (position>=0&&position>=stamLinkStart&&position<stampLinkEnd) {
                               // finishEdit runs on both the match and the no-match path, so the
                               // target's edit session is ended before leaving.
                               linkRange.finishEdit(textBox, needEndEdit);
                              return true;
                           }
                       }
                       linkRange.finishEdit(textBox, needEndEdit);
                   }
                }
            }
        } catch (Exception e) {

        }

        return false;
    }

    /**
     * Identity is by file, sheet, shape id and live start/end offsets, not by link id, so two
     * links over the same current range are the same link.
     */
    public boolean isSameLink(LinkHandler link) {
        if (link instanceof BookmarkRangeLink) {
            BookmarkRangeLink bookmarkLink = (BookmarkRangeLink) link;

            if (getLinkFile() == bookmarkLink.getLinkFile()
                    && shapeId == bookmarkLink.getShapeId()
                    && getLinkSheet() == bookmarkLink.getLinkSheet()
                    && getStart2() == bookmarkLink.getStart2()
                    && getEnd2() == bookmarkLink.getEnd2()) {
                return true;
            }
        }
        return false;
    }


    @Override
    public Object getContent() {
        // Each call makes a fresh copy of the range, or null when copyRange cannot copy it.
        return copyRange();
    }

    @Override
    public Edit createUndoEdit() {
        // Null when no document resolves. Otherwise the link's slot in the aux record is cleared
        // at once, that change is bundled with the link manager's range-link clearing, and the
        // compound is closed with end() before it is returned.
        Document2 document = getDocument();
        boolean needEndEdit = this.needEndEdit;
        if (document == null) {
            return null;
        }

        // remove this link from the aux sheet and record the matching undo edits
        CompoundEdit compoundEdit = new CompoundEdit();
        DoorsRecord record = document.getAuxSheet();
        record.setObject(80, getLinkId(), null);
        Edit edit = new LinkUndoCommand(record, false, 80, getLinkId(), this, null);
        compoundEdit.addEdit(edit);
        compoundEdit.addEdit(record.getOwner().getLinkManager().clearRangeLink(this));
        compoundEdit.end();

        if (needEndEdit && shape != null) {
            if (shape.getDataObject() instanceof TextObject) {
                ((TextObject) shape.getDataObject()).endEditDoc(document);
            }
        }

        return compoundEdit;
    }

    @Override
    public Object clone() {
        // When links are not allowed, the same instance is returned instead of a copy. A real
        // clone drops the cached shape and sheet so it resolves its own.
        if (LinkOptions.isLinkAllowed()) {
            BookmarkRangeLink b = (BookmarkRangeLink) super.clone();
            b.shape = null;
            b.sheet = null;

            return b;
        } else {
            return this;
        }
    }

    @Override
    public void applyToDocument() {
        // prepareApply runs before the document is resolved. The live start..end range is then
        // selected through the document's range handler, with the active controller for the link's
        // file and sheet.
        prepareApply();
        Document2 doc = getDocument();
        boolean needEndEdit = this.needEndEdit;
        if (doc != null) {
            long start = doc.getPosition(startPosition);
            long end = doc.getPosition(endPosition);

            LinkRangeHandler h = (LinkRangeHandler) doc.getHandler(1);
            h.selectLinkRange(PasteLinkUtil.getActiveMediator2(getLinkFile(), getLinkSheet()),
                    getShape(), getLinkSheet(), start, end);

            if (needEndEdit && shape != null) {
                if (shape.getDataObject() instanceof TextObject) {
                    ((TextObject) shape.getDataObject()).endEditDoc(doc);
                }
            }
        }
    }

    @Override
    public void dispose() {
        // Only the transient caches are cleared here; the stored position ids and shape id stay.
        super.dispose();
        sheet = null;
        shape = null;
    }

    @Override
    public Edit createRedoEdit() {
        Document2 document = getDocument();
        boolean needEndEdit = this.needEndEdit;
        if (document == null) {
            return null;
        }

        // The reverse of createUndoEdit: the link is added back to the aux record and the returned
        // record id is kept.
        setRecordId(document.getAuxSheet().addObject(80, this));
        Edit edit = new LinkUndoCommand(document.getAuxSheet(), false, 80, getLinkId(), null, this);

        if (needEndEdit && shape != null) {
            if (shape.getDataObject() instanceof TextObject) {
                ((TextObject) shape.getDataObject()).endEditDoc(document);
            }
        }
        return edit;
    }

    @Override
    public CellRange getParentObject() {
        return null;
    }


    @Override
    public String getDisplayText() {

        Document2 document = getDocument();
        boolean needEndEdit = this.needEndEdit;

        // A single space stands in for the text when no document resolves.
        if (document == null) {
            return " ";
        }

        String linkTextFormat = document.getSysSheet().getLinkTextFormat();
        if (needEndEdit && shape != null) {
            if (shape.getDataObject() instanceof TextObject) {
                ((TextObject) shape.getDataObject()).endEditDoc(document);
            }
        }

        // The !LINK field gets the link id plus one, so id 0 shows as 1.
        String linkText = ContentTypeUtil.replaceField(linkTextFormat, "!LINK", String.valueOf(getLinkId() + 1));

        String bookmarkName = getBookmarkName();
        // A bookmark covering exactly this range takes priority; the format then gets its bookmark
        // field filled instead of the link number.
        if (bookmarkName != null) {
            return ContentTypeUtil.replaceBookmark(linkTextFormat, bookmarkName);
        }
        return linkText;
    }

    /**
     * Returns the name of the first visible bookmark whose start and end equal this range's live
     * offsets, or null when there is none.
     */
    private String getBookmarkName() {

        Document2 document = getDocument();
        boolean needEndEdit = this.needEndEdit;
        String name = null;

        if (document != null) {
            if (document.existHandler(0)) {
                BookmarkHandler h = (BookmarkHandler) document.getHandler(0);
                Bookmark[] bookmarks = h.getNotHideBookmark();
                if (bookmarks != null && bookmarks.length > 0)
                {
                   for (int i=0;i<bookmarks.length;i++){
                       if(bookmarks[i] == null) continue;
                       // Both ends must match; a bookmark that only overlaps the range is passed
                       // over.
                       if(document.getPosition(startPosition)==bookmarks[i].getStart(document)&&document.getPosition(endPosition)==bookmarks[i].getEnd(document)) {
                           name=bookmarks[i].getName();
                           if (needEndEdit && shape != null) {
                            if (shape.getDataObject() instanceof TextObject) {
                                ((TextObject) shape.getDataObject()).endEditDoc(document);
                            }
                        }
                           return name;
                       }
                   }

            }

                // Reached when no bookmark matched, so the edit session is ended here instead.
                if (needEndEdit && shape != null) {
                    if (shape.getDataObject() instanceof TextObject) {
                        ((TextObject) shape.getDataObject()).endEditDoc(document);
                    }
                }

            }

        }

        return name;
    }

    @Override
    public int getDoorsObjectType() {
        return 3604480;
    }

    @Override
    public int getLinkType() {
        return 1;
    }


    /**
     * Returns -1 when no document resolves, so range comparisons see -1 for an unreachable link.
     */
    public long getEnd2() {
        Document2 document = getDocument();
        boolean needEndEdit = this.needEndEdit;
        if (document == null) {
            return -1;
        }
        long position=  document.getPosition(this.endPosition);

        if (needEndEdit && shape != null) {
            if (shape.getDataObject() instanceof TextObject) {
                ((TextObject) shape.getDataObject()).endEditDoc(document);
            }
        }

        return position;
    }

    public long getStart2() {
        Document2 document = getDocument();
        boolean needEndEdit = this.needEndEdit;
        if (document == null) {
            return -1;
        }
        long position=  document.getPosition(this.startPosition);

        if (needEndEdit && shape != null) {
            if (shape.getDataObject() instanceof TextObject) {
                ((TextObject) shape.getDataObject()).endEditDoc(document);
            }
        }

        return position;
    }

    /**
     * Draws from two sources: a shape whose data is a text object yields that object's edit
     * document, with a session begun when needed; otherwise the sheet document, which is resolved
     * once and cached.
     */
    public Document2 getDocument() { // choice: public, as it overrides BaseLink.getDocument (the linked range's text document)
        if (getShape() != null && shape.getDataObject() instanceof TextObject) {
            // Records whether a session was already open before beginEditDoc, so callers end only
            // sessions that this call began.
            needEndEdit = !((TextObject) shape.getDataObject()).isEditDoc();
            return ((TextObject) shape.getDataObject()).beginEditDoc();
        } else {
            if (sheet == null) {
                PasteLinkUtil.checkFileExists(getLinkFile()); // choice: the twin PasteLinkUtil.loadDoor checks the link file with checkFileExists right before DocumentRegistry.getDoor (= getDocument) of the same name

                // When no binder is found, sheet stays null and the result is null.
                DoorsDocument doc = DocumentRegistry.findBinder(getLinkFile());
                if (doc != null) {
                    DoorsRecord sheet = doc.getSheet(getLinkSheet());
                    // Without an aux record, the document is requested with offset 0; otherwise
                    // the offset of the start position id is looked up in that record.
                    if (sheet == null || sheet.getAuxRecord() == null) { // choice: the position data is the aux record, which OffsetTable.getOffsetById below reads the position ids from (row 68)
                        this.sheet = PasteLinkUtil.getDocumentByLink(
                                getLinkFile(), getLinkSheet(), 0, getShapeId());
                    } else {
                        this.sheet = PasteLinkUtil.getDocumentByLink(
                                getLinkFile(), getLinkSheet(), OffsetTable.getOffsetById(startPosition, sheet.getAuxRecord()), // choice: getOffsetById takes the aux sheet that holds the position table
                                getShapeId());
                    }
                }
            }
            Document2 result = this.sheet;
            // A cached document whose sys sheet is gone is dropped, so the next call looks it up
            // again.
            if(result != null && result.getSysSheet() == null){
                result = this.sheet = null;
            }
            return result;
        }
    }


    public int getShapeId() {
        return shapeId;
    }

    public EditableObject getShape() {
        // The shape is looked up on first use and then cached; with shapeId -1 it stays null.
        if (shapeId != -1 && shape == null) {
            shape = PasteLinkUtil.findObjectInDoor(getLinkFile(), getLinkSheet(), shapeId);
        }
        return shape;
    }

    @Override
    public String toString() {
        // getStart2 and getEnd2 each resolve the document, so printing a link can begin and end
        // edit sessions.
        return "shapeID: " + shapeId + "   start: " + getStart2() + "end: " + getEnd2();
    }

    /**
     * Returns null when there is no document, when the document has an access thread, or when the
     * range does not lie inside a single text area.
     */
    public ClipItem copyRange() {
        Document2 document = getDocument();
        boolean needEndEdit = this.needEndEdit;
        if (document == null) {
            return null;
        }

        // No copy is made while an access thread is set on the document.
        if (document.getAccessThread() != null) {
            return null;
        }

        long start = document.getPosition(startPosition);
        long end = document.getPosition(endPosition);
        // For a sheet of category 2 with a text-object shape, a start before the object's start
        // offset is moved forward, and the stored position is moved with it. Example: start 3 with
        // object start 8 gives start 8.
        if (getShape() != null && CellRangeUtils.findCategory(getLinkSheet()) == 2) {
            EditableObject editableObject = getShape();
            if (editableObject.getDataObject() instanceof TextObject) {
                long startOffset = ((TextObject) editableObject.getDataObject()).getStartOffset();
                if (startOffset > start) {
                    document.getPM().setPosition(startPosition, startOffset);
                    start = startOffset;
                }
            }
        }

        if(document.getTextRange(start)!=null&&document.getTextRange(end)!=null){
            // Both area bounds come from the iterator at start, so start..end must stay within the
            // area that holds start.
            long startArea= document.getIterator(start).getAreaStartOffset(document,start);
            long endArea= document.getIterator(start).getAreaEndOffset(document,start);
            if(start>=startArea&&end>=start&&end<=endArea){
                ClipItem clip = new ClipItem();
                // Copies end - start offsets starting at start into the new clip.
                document.copy(start, end - start, clip);
                if (needEndEdit && shape != null) {
                    if (shape.getDataObject() instanceof TextObject) {
                        ((TextObject) shape.getDataObject()).endEditDoc(document);
                    }
                }
                return clip;
            }
        }

        return null;
    }

    public void clearSheet() {
        sheet = null;
    }

    public void updateLength() {
        // If no document resolves, both getters return -1 and the length becomes 0.
        this.length = this.getEnd2() - this.getStart2();
    }

}
