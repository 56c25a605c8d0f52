/*
 * Maintains the link table of one document in a record: row 1 lists the names of other documents
 * and row 2 holds their reference counts at the same index, while each link row from 129 holds a
 * range link's ref in column 1 and document link refs from column 2 on. Every CellRef is turned
 * into a live Link by resolveEntry, which looks up or loads the document the ref names and reads
 * the object at the ref's record, row and index. Methods that change the table write to the record
 * and return CompoundEdit or LinkUndoCommand edits for undo. Reference counting and renames reach
 * other documents through their link managers. A list of attached link nodes and a saving-as flag
 * are kept beside the table.
 */
package emo.system.link.paste;

import app.doors.CellRangeUtils;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.layout.ColorHelper;
import emo.i.view.ViewController;
import emo.system.MessageDialog;
import emo.system.SheetObjectUtils;
import emo.system.link.ClipBoard;
import emo.system.link.ClipItem;

import java.util.Vector;

/**
 * One editor wraps one link-table record; the cached sheetName is compared with link document
 * names throughout, and only the constructor and renameSheet set it.
 */
public class SheetLinkEditor {
    /**
     * Detach sets this to null, and after that any method that reads the table throws a
     * NullPointerException.
     */
    private DoorsRecord sheet;
    private String sheetName; // Initialized in constructor

    public SheetLinkEditor(DoorsRecord sheet) {
        this.sheet = sheet;
        this.sheetName = sheet.getOwner().getDocName();
    }

    /**
     * Registers this document as a referrer in the table of the document the link points to,
     * through that document's addReference, and returns the slot index there; its count change
     * joins edit for undo. Gives -1 when that document is not open in the registry.
     */
    private int findLinkIndex(CompoundEdit edit, DocLink docLink) {
        DoorsDocument otherDoc = DocumentRegistry.findBinder(docLink.getDocName());
        if (otherDoc != null) return otherDoc.getLinkManager().addReference(edit, this.sheetName);
        return -1;
    }

    /**
     * Turns a CellRef into the Link it names. It finds the target document (loading it when
     * fullLoad is set, otherwise only among open documents), obtains the ref's record and returns
     * the value at the ref's row and index if it is a Link. A null ref, a missing document or
     * record, or a non-Link value gives null.
     */
    private Link resolveEntry(CellRef ref, boolean fullLoad) {
        if (ref == null) return null;
        String targetName = ref.getName();
        DoorsDocument targetDoc = fullLoad ? PasteLinkUtil.loadDoor(targetName) : DocumentRegistry.findBinder(targetName);
        if (targetDoc != null) {
            int index = ref.getRecordIndex();
            // The preparation step runs only with fullLoad or PasteLink flag 1, and only for
            // category 0 or a record getRecord does not return yet; for category 2 it also points
            // the record's view controller at that record before the read below.
            if ((fullLoad || PasteLink.isFlagSet(1)) 
                    && (CellRangeUtils.findCategory(index) == 0 || targetDoc.getRecord(index) == null)) {
                DoorsRecord relatedSheet = SheetObjectUtils.getItemByIndex(targetDoc, index);
                if (relatedSheet != null && CellRangeUtils.findCategory(index) == 2) {
                    ViewController view = ColorHelper.getViewController(relatedSheet);
                    if (view != null) {
                        view.setDocument(relatedSheet);
                    }
                }
            }
            DoorsRecord entry = targetDoc.obtainRecord(index);
            if (entry != null) {
                Object val = entry.getObject(ref.getRow(), ref.getIndex());
                if (val instanceof Link) {
                    return (Link) val;
                }
            }
        }
        return null;
    }

    /**
     * Counterpart of findLinkIndex: the named document drops one reference from this document and
     * its edit is returned, or null when that document is not open.
     */
    private Edit createDocEdit(String docName) {
        DoorsDocument doc = DocumentRegistry.findBinder(docName);
        if (doc != null) {
            return doc.getLinkManager().releaseReference(this.sheetName);
        }
        return null;
    }

    /**
     * Run on other documents' editors by renameInRow; each row-1 entry equal to oldName is
     * rewritten in place, so its count in row 2 stays at the same index. The owner is marked
     * modified only when at least one entry changed.
     */
    private void replaceNameInLinks(String oldName, String newName) {
        int rows = sheet.getRowLength(1);
        boolean changed = false;
        for (int i = 0; i < rows; i++) {
            if (sheet.getValue(1, i) instanceof String && ((String)sheet.getValue(1, i)).equals(oldName)) {
                sheet.setValue(1, i, newName);
                changed = true;
            }
        }
        if (changed && sheet.getOwner() != null) sheet.getOwner().markModified();
    }

    /**
     * Null for empty cells and for any value that is not a CellRef, which callers read as no link
     * at that position.
     */
    private CellRef getCellRef(int row, int col) {
        Object val = sheet.getValue(row, col);
        if (val instanceof CellRef) return (CellRef) val;
        return null;
    }

    /**
     * Run by renameSheet on each document listed in row 1 of the renamed document's table, so refs
     * there that name oldName follow the rename.
     */
    private void renameInAllRows(String oldName, String newName) {
        int maxRow = this.sheet.getRowCount();
        // Link rows start at 129; the first two columns of each row are reserved
        for (int i = 129; i < maxRow; i++) {
            int cols = this.sheet.getRowLength(i);
            for (int j = 2; j < cols; j++) {
                if (this.sheet.getValue(i, j) instanceof CellRef) {
                    ((CellRef)this.sheet.getValue(i, j)).renameIfMatches(oldName, newName);
                }
            }
        }
    }

    /**
     * Searches row 1 for linkedDocName while remembering the first empty slot. A match raises its
     * count in row 2 and returns its index; with no match the name goes into the first empty slot
     * with count 1. Example: row 1 = [A, null, B]; adding B makes B's count one higher and returns
     * 2, adding C stores C at 1 with count 1. A document never references itself: its own name
     * gives -1.
     */
    public int addReference(CompoundEdit undo, String linkedDocName) {
        if (this.sheetName.equals(linkedDocName)) return -1;
        int rows = this.sheet.getRowLength(1);
        int emptyIdx = -1;

        // The bound is one past the row length, so the position just after the last entry is also
        // tried as a free slot.
        for (int i = 0; i < rows + 1; i++) {
            Object entry = this.sheet.getValue(1, i);
            if (entry == null) {
                if (emptyIdx == -1) emptyIdx = i;
            } else if (entry instanceof String && ((String)entry).equals(linkedDocName)) {
                Object countObj = this.sheet.getValue(2, i);
                if (countObj instanceof Integer) {
                    int newCount = ((Integer)countObj).intValue() + 1;
                    this.sheet.setValue(2, i, newCount);
                    // Undo puts back the previous count object.
                    if (undo != null) undo.addEdit(new LinkUndoCommand(this.sheet, true, 2, i, countObj, Integer.valueOf(newCount)));
                }
                return i;
            }
        }
        // Reached only when the name is not listed yet; the first empty slot found above is used.
        this.sheet.setValue(1, emptyIdx, linkedDocName);
        this.sheet.setValue(2, emptyIdx, 1);
        if (undo != null) {
            // Both cells are recorded with null as the old value, so undo empties the slot again.
            undo.addEdit(new LinkUndoCommand(this.sheet, true, 1, emptyIdx, null, linkedDocName));
            undo.addEdit(new LinkUndoCommand(this.sheet, true, 2, emptyIdx, null, Integer.valueOf(1)));
        }
        return emptyIdx;
    }

    /**
     * Collects remove edits from every document link in columns 2 onward of the row, then empties
     * the one cell at (row, col); undoing the returned edit reverses all of these. Null when the
     * cell holds no CellRef.
     */
    public Edit clearCell(int row, int col) {
        CellRef ref = getCellRef(row, col);
        if (ref == null) return null;
        CompoundEdit edit = new CompoundEdit();
        int cols = this.sheet.getRowLength(row);
        for (int i = 2; i < cols; i++) {
            DocLink link = getDocLink(row, i);
            if (link != null) edit.addEdit(link.createRemoveEdit());
        }
        this.sheet.setValue(row, col, (Object) null);
        edit.addEdit(new LinkUndoCommand(this.sheet, true, row, col, ref, null));
        edit.end();
        return edit;
    }

    /**
     * Empties one document-link cell and releases this document's reference in docName's table,
     * both inside the returned edit. A null doc gives null at once.
     */
    public Edit clearCellLinked(int row, int col, String docName, DoorsDocument doc) {
        if (doc == null) return null;
        // The suppressed flag is set from hasOtherLinkedDoor before the cell is checked, so it
        // changes even when null is returned below.
        if (PasteLinkUtil.hasOtherLinkedDoor()) PasteLinkUtil.setSuppressed(true);
        else PasteLinkUtil.setSuppressed(false);
        
        CellRef ref = getCellRef(row, col);
        if (ref == null) return null;
        CompoundEdit edit = new CompoundEdit();
        this.sheet.setValue(row, col, (Object) null);
        edit.addEdit(new LinkUndoCommand(this.sheet, true, row, col, ref, null));
        edit.addEdit(createDocEdit(docName));
        edit.end();
        return edit;
    }

    /**
     * Finds the range of link's row among open documents only and inserts the link after it; a
     * range that does not resolve gives null through insertRangeLink.
     */
    public Edit attachLink(int row, DocLink link) {
        LinkHandler range = findRangeLink(link, false);
        return insertRangeLink(range, link);
    }

    /**
     * Clears the cell at the link's own table row and column and releases the reference to the
     * link's document, through clearCellLinked.
     */
    public Edit attachRef(DocLink link) {
        if (link == null) return null;
        return clearCellLinked(link.getTableRow(), link.getTableColumn(), link.getDocName(), link.getTarget());
    }

    /**
     * Chooses the cell for the link. A range with table row 0 has no row yet and gets a new one:
     * row 129, or the current row count when that is 129 or more, with the link in column 2. A
     * range that has a row gets the link appended at that row's current length. Example: row count
     * 140 and a new range give row 140, column 2; an existing row 131 of length 4 gives column 4.
     */
    public Edit insertRangeLink(LinkHandler range, DocLink link) {
        if (range == null || link == null) return null;
        int row = 129;
        int col = 2;
        if (range.getTableRow() == 0) {
            int rows = this.sheet.getRowCount();
            if (rows >= 129) row = rows;
        } else {
            row = range.getTableRow();
            col = this.sheet.getRowLength(row);
        }
        range.setTableRow(row);
        link.setTableRow(row);
        link.setTableColumn(col);
        // The link's flags take the category of the range's record index.
        link.setFlags((short)CellRangeUtils.findCategory(range.getRecordIndex()));
        
        CompoundEdit edit = new CompoundEdit();
        // A link whose document name is the same String instance as sheetName gets index -1 and no
        // reference; any other registers through findLinkIndex, whose edit joins this one.
        int targetIdx = (this.sheetName == link.getDocName()) ? -1 : findLinkIndex(edit, link);
        link.setLinkIndex(targetIdx);
        
        if (this.sheet.getOwner() != null) this.sheet.getOwner().markModified();
        this.sheet.setValue(row, col, link.createRef());
        edit.addEdit(new LinkUndoCommand(this.sheet, true, row, col, null, this.sheet.getValue(row, col)));
        
        if (PasteLinkUtil.isPlainLink((Object) link)) PasteLinkUtil.setSuppressed(true);
        
        // The range's own ref is written only while its cell is still empty, as for a range that
        // was just given a row; it goes into the same row as the link, at the range's column.
        if (getCellRef(range.getTableRow(), range.getTableColumn()) == null) {
            range.prepareRef();
            this.sheet.setValue(row, range.getTableColumn(), range.createRef());
        }
        link.setSource(range.getSource());
        edit.end();
        return edit;
    }

    /**
     * Reverse of addReference for path. A count of 1 empties both the name and the count, freeing
     * the slot for addReference; a higher count drops by one. Example: 3 becomes 2, 1 empties the
     * slot. The returned edit restores the old values; null when path is not listed.
     */
    public Edit releaseReference(String path) {
        int rows = this.sheet.getRowLength(1);
        for (int i = 0; i < rows; i++) {
            Object entry = this.sheet.getValue(1, i);
            if (entry != null && entry.equals(path)) {
                Object count = this.sheet.getValue(2, i);
                if (count instanceof Integer && ((Integer)count).intValue() == 1) {
                    this.sheet.setValue(1, i, (Object) null);
                    this.sheet.setValue(2, i, (Object) null);
                    CompoundEdit edit = new CompoundEdit();
                    edit.addEdit(new LinkUndoCommand(this.sheet, true, 1, i, path, null));
                    edit.addEdit(new LinkUndoCommand(this.sheet, true, 2, i, count, null));
                    edit.end();
                    return edit;
                }
                this.sheet.setValue(2, i, ((Integer)count).intValue() - 1);
                return new LinkUndoCommand(this.sheet, true, 2, i, count, Integer.valueOf(((Integer)count).intValue() - 1));
            }
        }
        return null;
    }

    /**
     * The CellRef stored at the link's own table position, or null.
     */
    public CellRef toCellRef(Link link) {
        if (link != null) return getCellRef(link.getTableRow(), link.getTableColumn());
        return null;
    }

    /**
     * Column 1 of a link row holds the range's ref, so a document link's range is found from the
     * link's table row.
     */
    public LinkHandler findRangeLink(DocLink link, boolean fullLoad) {
        if (link == null) return null;
        CellRef ref = getCellRef(link.getTableRow(), 1);
        Link entry = resolveEntry(ref, fullLoad);
        if (entry instanceof LinkHandler) return (LinkHandler) entry;
        return null;
    }
    
    /**
     * The document name in slot row of row 1, or null when that slot is empty.
     */
    public String getNameAt(int row) {
        Object val = this.sheet.getValue(1, row);
        if (val instanceof String) return (String) val;
        return null;
    }

    /**
     * Acts only when the range's cell holds a ref whose index equals the range's ref column, that
     * is, the row still belongs to this range; then each document link in the row from column 2 is
     * updated from the range.
     */
    public void refreshLink(LinkHandler range) {
        if (range == null) return;
        Object cellObj = this.sheet.getValue(range.getTableRow(), range.getTableColumn());
        if (cellObj instanceof CellRef && range.getRefColumn() == ((CellRef)cellObj).getIndex()) {
            int rows = this.sheet.getRowLength(range.getTableRow());
            for (int i = 2; i < rows; i++) {
                DocLink link = getDocLink(range.getTableRow(), i);
                if (link != null) link.update(range);
            }
        }
    }

    /**
     * Null, empty or unchanged names are ignored. A clipboard item taken from the old name stops
     * being linkable, and the cached name follows the rename when it matches. Each link row from
     * 129 is then renamed in the documents its links belong to, and last every document listed in
     * row 1 renames refs to oldName in its own link rows.
     */
    public void renameSheet(String oldName, String newName) {
        if (oldName == null || newName == null || oldName.length() == 0 || newName.length() == 0) return;
        if (oldName.equals(newName)) return;

        ClipItem clip = ClipBoard.getClip();
        if (clip != null && oldName.equals(clip.getDocName())) {
            clip.setLinkable(false);
            PasteLinkUtil.setSkipFlag(false);
        }
        
        if (oldName.equals(this.sheetName)) {
            this.sheetName = newName;
        }

        this.sheet.getRowCount();
        for (int i = 129; i < this.sheet.getRowCount(); i++) {
            renameInRow(oldName, newName, i);
        }

        int linkCount = this.sheet.getRowLength(1);
        for (int i = 0; i < linkCount; i++) {
            Object val = this.sheet.getValue(1, i);
            if (val instanceof String) {
                DoorsDocument doc = DocumentRegistry.findBinder((String)val);
                if (doc != null) {
                    doc.getLinkManager().renameInAllRows(oldName, newName);
                }
            }
        }
    }

    /**
     * Collects, without duplicates, the documents of the row's document links whose refs do not
     * already name oldName, then has each such document rewrite oldName to newName in row 1 of its
     * table.
     */
    public void renameInRow(String oldName, String newName, int row) {
        Vector updatedDocs = new Vector();
        int cols = this.sheet.getRowLength(row);
        for (int i = 2; i < cols; i++) {
            CellRef ref = getCellRef(row, i);
            if (ref != null && !oldName.equals(ref.getName())) {
                Link entry = resolveEntry(ref, false);
                if (entry instanceof DocLink) {
                    DocLink link = (DocLink) entry;
                    if (!updatedDocs.contains(link.getDocName())) {
                        updatedDocs.add(link.getDocName());
                    }
                }
            }
        }
        if (updatedDocs.size() > 0) {
            for (int i = 0; i < updatedDocs.size(); i++) {
                DoorsDocument doc = DocumentRegistry.findBinder((String)updatedDocs.get(i));
                if (doc != null) {
                    doc.getLinkManager().replaceNameInLinks(oldName, newName);
                }
            }
        }
    }

    /**
     * Does nothing while LinkOptions reports the links dirty. For each given record's main record,
     * every range link held in its row 80 is cleared and every document link in row 79 is
     * detached. When the main record's state is 0, both rows are emptied and, if suppression is
     * on, it is reset from hasOtherLinkedDoor.
     */
    public void cleanupSheets(DoorsRecord[] links) {
        if (LinkOptions.isLinkDirty()) return;
        for (int i = 0; i < links.length; i++) {
            if (links[i] != null) {
                DoorsRecord liveSheet = links[i].getMainRecord();
                int count = liveSheet.getRowLength(80);
                for (int j = 0; j < count; j++) {
                    if (liveSheet.getObject(80, j) instanceof LinkHandler) {
                        clearRangeLink((LinkHandler)liveSheet.getObject(80, j));
                    }
                }
                int refCount = liveSheet.getRowLength(79);
                for (int j = 0; j < refCount; j++) {
                    if (liveSheet.getObject(79, j) instanceof DocLink) {
                        attachRef((DocLink)liveSheet.getObject(79, j));
                    }
                }
                if (liveSheet.getState() == 0) {
                    liveSheet.setRow(80, (Object[])null);
                    liveSheet.setRow(79, (Object[])null);
                    if (PasteLinkUtil.isSuppressed()) {
                        PasteLinkUtil.setSuppressed(PasteLinkUtil.hasOtherLinkedDoor());
                    }
                }
            }
        }
    }

    /**
     * Scans row 79 of each record of kind 1 with state 0 to 2 in this editor's document; true on
     * the first plain document link that is pending or on any ShapeLink. The local sheet shadows
     * the field, so these are the document's records, not the link table.
     */
    public boolean hasPendingLinks() {
        DoorsDocument doc = DocumentRegistry.findBinder(this.sheetName);
        if (doc == null) return false;
        int[] ids = doc.getSheetIds();
        if (ids == null) return false;
        
        for (int s = 0; s < ids.length; s++) {
            DoorsRecord sheet = doc.getRecord(ids[s]);
            if (sheet.getKind() == 1 && sheet.getState() >= 0 && sheet.getState() <= 2) {
                int cellCount = sheet.getRowLength(79);
                for (int i = 0; i < cellCount; i++) {
                    Object entry = sheet.getObject(79, i);
                    if ((PasteLinkUtil.isPlainLink(entry) && ((DocLink)entry).isPending()) || entry instanceof ShapeLink) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Whether a record of this editor's document holds any link in its link column (79),
     * pending or not; the records scanned are those hasPendingLinks scans.
     */
    public boolean hasLinks() {
        DoorsDocument doc = DocumentRegistry.findBinder(this.sheetName);
        if (doc == null) return false;
        int[] ids = doc.getSheetIds();
        if (ids == null) return false;

        for (int s = 0; s < ids.length; s++) {
            DoorsRecord sheet = doc.getRecord(ids[s]);
            if (sheet.getKind() == 1 && sheet.getState() >= 0 && sheet.getState() <= 2) {
                int cellCount = sheet.getRowLength(79);
                for (int i = 0; i < cellCount; i++) {
                    if (sheet.getObject(79, i) instanceof Link) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Resolves the cell at (key, r) among open documents only; null unless the result is a
     * DocLink.
     */
    public DocLink getDocLink(int key, int r) {
        CellRef ref = getCellRef(key, r);
        Link link = resolveEntry(ref, false);
        if (link instanceof DocLink) return (DocLink) link;
        return null;
    }

    /**
     * Picks records as hasPendingLinks does and collects every plain document link in row 79, in
     * record then column order. A missing document or id list, or no ids, gives null, while no
     * matches give an empty vector.
     */
    public Vector<DocLink> getDocLinks() {
        DoorsDocument doc = DocumentRegistry.findBinder(this.sheetName);
        if (doc == null) return null;
        int[] ids = doc.getSheetIds();
        if (ids == null || ids.length <= 0) return null;
        
        Vector<DocLink> results = new Vector<>(0);
        for (int s = 0; s < ids.length; s++) {
            DoorsRecord sheet = doc.getRecord(ids[s]);
            if (sheet.getKind() == 1 && sheet.getState() >= 0 && sheet.getState() <= 2) {
                int cellCount = sheet.getRowLength(79);
                for (int i = 0; i < cellCount; i++) {
                    Object entry = sheet.getObject(79, i);
                    if (PasteLinkUtil.isPlainLink(entry)) {
                        results.add((DocLink) entry);
                    }
                }
            }
        }
        return results;
    }

    /**
     * Same row check as refreshLink; each document link in the row reloads against this table's
     * owner document.
     */
    public void refreshDocLinks(LinkHandler range) {
        if (range == null) return;
        Object cellObj = this.sheet.getValue(range.getTableRow(), range.getTableColumn());
        if (cellObj instanceof CellRef && range.getRefColumn() == ((CellRef)cellObj).getIndex()) {
            int rows = this.sheet.getRowLength(range.getTableRow());
            for (int i = 2; i < rows; i++) {
                DocLink link = getDocLink(range.getTableRow(), i);
                if (link != null) link.reload(this.sheet.getOwner(), true);
            }
        }
    }

    /**
     * Three checks, each showing the same warning when showError is set and returning false: the
     * link's cell must hold a ref, that ref's index must equal the link's ref column once its name
     * is set to the link's document, and the row's range must resolve to a LinkHandler with full
     * loading. On success the range is activated.
     */
    public boolean validateLink(DocLink link, boolean showError) {
        if (link == null) return false;
        CellRef ref = toCellRef(link);
        if (ref == null) {
            if (showError) MessageDialog.showOnUiThread("w10507");
            return false;
        }

        ref.renameIfMatches(ref.getName(), link.getDocName());
        if (link.getRefColumn() != ref.getIndex()) {
            if (showError) MessageDialog.showOnUiThread("w10507");
            return false;
        }

        CellRef rangeRef = getCellRef(link.getTableRow(), 1);
        Link rangeLink = resolveEntry(rangeRef, true);
        if (rangeLink instanceof LinkHandler) {
            ((LinkHandler)rangeLink).activate();
            return true;
        }
        
        if (showError) MessageDialog.showOnUiThread("w10507");
        return false;
    }

    /**
     * A null range or link counts as linkable; otherwise the answer is whatever LinkPathChecker
     * finds for this editor, range and link.
     */
    public boolean canLinkTo(LinkHandler range, DocLink link) {
        if (range == null || link == null) return true;
        LinkPathChecker checker = new LinkPathChecker(this, range, link);
        return checker.isFound();
    }

    /**
     * Scans column 1 of each link row from 129 for ranges whose source document name (the same
     * String instance), record index and matches test agree with the link. Null rather than an
     * empty array when none qualify.
     */
    public LinkHandler[] findRangeLinksFor(DocLink link) {
        if (link == null) return null;
        
        Vector<LinkHandler> matches = new Vector<>(0);
        int rows = this.sheet.getRowCount();
        
        for (int i = 129; i < rows; i++) {
            CellRef ref = getCellRef(i, 1);
            LinkHandler candidate = (LinkHandler) resolveEntry(ref, false);
            if (candidate == null) continue;
            
            if (candidate.getSourceDocName() == link.getDocName() && candidate.getRecordIndex() == link.getRecordIndex() && candidate.matches(link)) {
                matches.add(candidate);
            }
        }
        
        if (matches.size() > 0) {
            LinkHandler[] result = new LinkHandler[matches.size()];
            matches.copyInto(result);
            return result;
        }
        return null;
    }

    public DoorsRecord getSheet() { return this.sheet; }

    /**
     * Same row check as refreshLink, but only links whose target differs from the range's are
     * notified.
     */
    public void notifyLinksChanged(LinkHandler range) {
        if (range == null) return;
        Object cellObj = this.sheet.getValue(range.getTableRow(), range.getTableColumn());
        if (cellObj instanceof CellRef && range.getRefColumn() == ((CellRef)cellObj).getIndex()) {
            int rows = this.sheet.getRowLength(range.getTableRow());
            for (int i = 2; i < rows; i++) {
                DocLink link = getDocLink(range.getTableRow(), i);
                if (link != null && range.getTarget() != link.getTarget()) {
                    link.notifyChanged(this.sheet.getOwner(), true);
                }
            }
        }
    }

    /**
     * Clears the range's cell together with remove edits for all document links of its row,
     * through clearCell.
     */
    public Edit clearRangeLink(LinkHandler range) {
        if (range == null) return null;
        return clearCell(range.getTableRow(), range.getTableColumn());
    }

    public void detach() { this.sheet = null; }

    /**
     * True when the used length of the range's row is more than 2, the two leading columns of a
     * link row.
     */
    public boolean hasMultiLinks(LinkHandler range) {
        int rows = this.sheet.usedLength(range.getTableRow());
        return rows > 2;
    }

    /**
     * The document links of the range's row from column 2, in column order; null when none
     * resolve.
     */
    public DocLink[] getDocLinksOf(LinkHandler range) {
        if (range == null) return null;
        Vector<DocLink> links = new Vector<>();
        int row = range.getTableRow();
        int cols = this.sheet.getRowLength(row);
        for (int i = 2; i < cols; i++) {
            DocLink docLink = getDocLink(row, i);
            if (docLink instanceof DocLink) {
                links.add(docLink);
            }
        }
        if (links.size() > 0) {
            DocLink[] result = new DocLink[links.size()];
            links.copyInto(result);
            return result;
        }
        return null;
    }

    // Forms that the link classes call, joined to the members above.

    /** True when link is already among the document links of range's row (see getDocLinksOf). */
    public boolean containsLink(LinkHandler range, DocLink link) {
        DocLink[] links = getDocLinksOf(range);
        if (links == null || link == null) return false;
        for (int i = 0; i < links.length; i++) {
            // Compared by identity, not by equals.
            if (links[i] == link) return true;
        }
        return false;
    }

    /** The reverse of addReference, with its edit added to undo (see releaseReference). */
    public void releaseSource(CompoundEdit undo, String path) {
        Edit edit = releaseReference(path);
        // When path is not listed, releaseReference gives null and nothing is added.
        if (undo != null && edit != null) undo.addEdit(edit);
    }

    /** The link nodes attached to the document (see AbstractLinkNode.attach). */
    private final Vector<AbstractLinkNode> nodes = new Vector<AbstractLinkNode>();
    /** Set while the document is being saved under another name. */
    private boolean savingAs;

    /** Keeps the node among the document's attached links; a node is kept once. */
    public void attachNode(AbstractLinkNode node) {
        // Vector.contains uses equals, so a node equal to one already attached is not added again.
        if (node != null && !nodes.contains(node)) {
            nodes.addElement(node);
        }
    }

    /** Takes the node off the document's attached links. */
    public void detachNode(AbstractLinkNode node) {
        // removeElement takes off only the first equal element; a node that is not attached is
        // ignored.
        nodes.removeElement(node);
    }

    /** The link nodes attached to the document, in the order they were attached. */
    public AbstractLinkNode[] getNodes() {
        // The array is new on each call, so a caller can attach or detach nodes while walking it.
        return nodes.toArray(new AbstractLinkNode[nodes.size()]);
    }

    public boolean isSavingAs() {
        return savingAs;
    }

    public void setSavingAs(boolean savingAs) {
        this.savingAs = savingAs;
    }

    /**
     * The edit that takes the removed objects out of their paste links: each object with a link in
     * table 79 of host gives up its id there (see DocLink.removeLinkedId; a link left with no ids
     * is dropped).
     */
    public Edit createRemoveEdit(DoorsRecord host, emo.editor.control.EditableObject[] objs) {
        CompoundEdit edit = new CompoundEdit();
        for (int i = 0; host != null && objs != null && i < objs.length; i++) {
            // Objects with a negative link index have no link and are skipped; the host and objs
            // tests in the loop condition make a null argument yield an empty ended edit.
            if (objs[i] == null || objs[i].getLinkIndex() < 0) {
                continue;
            }
            Object link = host.getValue(79, objs[i].getLinkIndex());
            if (link instanceof DocLink) {
                // The object's id is boxed for resolveModel, and a null answer adds nothing.
                Edit e = ((DocLink) link).resolveModel(Integer.valueOf(objs[i].getId()));
                if (e != null) {
                    edit.addEdit(e);
                }
            }
        }
        edit.end();
        return edit;
    }

    /**
     * removeMark with undo: takes the mark off the document's attached links (detachNode, the
     * join of the first-commit removeMark calls) and answers the edit that attaches it again on
     * undo and takes it off again on redo.
     */
    public Edit removeMarkWithUndo(final AbstractLinkNode mark) {
        if (mark == null) return null;
        detachNode(mark);
        // Undo and redo act only after the base PasteResult step succeeds; redo repeats the detach
        // done here when the edit is made.
        return new emo.doors.undo.PasteResult() {
            @Override
            public boolean undo() {
                if (!super.undo()) return false;
                attachNode(mark);
                return true;
            }

            @Override
            public boolean redo() {
                if (!super.redo()) return false;
                detachNode(mark);
                return true;
            }
        };
    }
}
