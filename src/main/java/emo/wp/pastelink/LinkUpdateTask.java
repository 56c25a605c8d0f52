/*
 * Collects paste-link entries that an edited range touches and refreshes them later. checkRange
 * calls collectRanges, which tests every entry in row 80 of the aux sheet with the test chosen by
 * the mode and queues matches through setSelection as {row index, start, end}. run() drains that
 * queue in order, refreshing bookmark range links and shape link actions. actionPerformed posts
 * run() to the event thread when the timer fires. The static busy flag is shared by all instances:
 * checkRange does nothing while it is set, and run() clears it.
 */
package emo.wp.pastelink;

import com.javax.swing.SwingUtilities;

import app.doors.DoorsRecord;
import emo.ebeans.ETimer;
import emo.editor.control.EditableObject;
import emo.i.i.document.StateFlags;
import emo.doc.model.Document2;
import emo.layout.TextUtils2;
import emo.simpletext.control.ContentTypeUtil;
import emo.system.link.paste.DocLink;
import emo.system.link.paste.PasteLinkUtil;
import emo.system.link.paste.ShapeLink;
import emo.system.link.paste.ShapeLinkAction;
import app.wp.control.ControlUtil;
import emo.simpletext.table.TableHelper;
import app.wp.control.TextObject;
import emo.wp.model.WpTextUtils;

import java.util.ArrayList;

public class LinkUpdateTask implements com.android.a.a.b.b, StateFlags, Runnable {

    /**
     * Shared across instances; checkRange returns false while it is true, and run() resets it in
     * its finally block.
     */
    private static boolean busy = false;
    private ETimer timer;
    /**
     * 2 for embedded content and 3 for shape content, otherwise left at 0. In collectRanges, 2
     * adds links at the outermost enclosing object and 3 lets shape link actions match; run() also
     * uses 3.
     */
    private int contentKind;
    /**
     * Queue of {row index in row 80, start, end}. setSelection keeps at most one entry per row
     * index, and run() removes entries from the front.
     */
    private ArrayList<long[]> pendingRanges;
    private DoorsRecord auxSheet;
    private boolean paused;
    private Document2 document;
    private boolean enabled = true;
    private boolean autoRefresh = true;

    private ArrayList<long[]> collected = new ArrayList<>(5);

    public LinkUpdateTask(Document2 document2) {
        this.document = document2;
        if (document2 != null) {
            this.auxSheet = this.document.getAuxSheet();
            this.pendingRanges = new ArrayList<>(0);
        }
        // Static content types turn autoRefresh off. Embedded types get contentKind 2, shape types
        // get 3, and other types return early with 0.
        int contentType = document2.getContentType();
        if (ControlUtil.isStaticContentType(contentType)) {
            this.autoRefresh = false;
        }
        if (ContentTypeUtil.isEmbeddedType(contentType)) {
            this.contentKind = 2;
        } else if (!ContentTypeUtil.isShapeType(contentType)) {
            return;
        } else {
            this.contentKind = 3;
        }
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    /**
     * True when the edit start lies in the half-open link range [j3, j4) or the edit end lies
     * strictly inside it, unless both ranges are identical. Example: edit 5..8 against link 3..10
     * matches; edit 3..10 against link 3..10 does not.
     */
    private boolean overlapsRange(long j, long j2, long j3, long j4) {
        return ((j >= j3 && j < j4) || (j2 > j3 && j2 < j4)) && (j != j3 || j2 != j4);
    }

    /**
     * Compares only element 0, the row index, so a triple for an already queued row counts as
     * present even with different bounds.
     */
    private boolean containsRange(long[] jArr, ArrayList<long[]> arrayList) {
        for (long[] range : arrayList) {
            if (range[0] == jArr[0]) {
                return true;
            }
        }
        return false;
    }

    /**
     * The mode i picks the test for each bookmark link: 0 overlapsRange, 2 intersects plus update
     * mode 1, 3 isContained, 4 isAtPoint, 7 overlapsTail. Any other mode queues no bookmark link.
     */
    private void collectRanges(long j, long j2, int i) {
        EditableObject findSolidObjectAt;
        if (ContentTypeUtil.isShapeType(this.document.getContentType())) {
            findSolidObjectAt = TableHelper.findObjectAt(this.document, j);
        } else if (WpTextUtils.getAreaMask(j) == 5764607523034234880L) {
            findSolidObjectAt = TextUtils2.findTextObject(this.document.getAuxSheet(), j);
            // For embedded content, climbs to the outermost object and runs checkRange in mode 2
            // over the one-character range at its position, so update-mode-1 links around the host
            // are queued too. A negative position skips this.
            if (this.contentKind == 2 && findSolidObjectAt != null) {
                while (findSolidObjectAt.getParentObject() != null) {
                    findSolidObjectAt = (EditableObject) findSolidObjectAt.getParentObject();
                }
                long position = this.document.getPosition(findSolidObjectAt.getPositionID());
                if (position >= 0) {
                    checkRange(position, position + 1, 2);
                }
            }
        } else {
            findSolidObjectAt = null;
        }
        int count = this.auxSheet.rowLength(80);
        for (int i2 = 0; i2 < count; i2++) {
            Object item = this.auxSheet.getObject(80, i2);
            if (item instanceof BookmarkRangeLink) {
                BookmarkRangeLink rangeLink = (BookmarkRangeLink) item;
                long startId = rangeLink.getStart2();
                long endId = rangeLink.getEnd2();
                if (this.document != null && this.document.getSysSheet().getKind() == 1 && startId == 0 && endId == this.document.getLength(startId)) {
                    DocLink[] targets = this.auxSheet.getOwner().getLinkManager().getDocLinksOf(rangeLink);
                    if (targets != null) {
                        boolean hasShapeLink = false;
                        boolean hasOtherLink = false;
                        for (DocLink docLink : targets) {
                            if (docLink instanceof ShapeLink) {
                                hasShapeLink = true;
                            } else {
                                hasOtherLink = true;
                            }
                        }
                        // A whole-document source linked only to shapes is skipped.
                        if (hasShapeLink && !hasOtherLink) {
                            continue;
                        }
                    }
                }
                if (i == 0 && overlapsRange(j, j2, startId, endId)) {
                    setSelection(new long[]{i2, startId, endId});
                } else if (i == 2 && intersects(j, j2, startId, endId) && rangeLink.getUpdateMode() == 1) {
                    setSelection(new long[]{i2, startId, endId});
                } else if (i == 3 && isContained(j, j2, startId, endId)) {
                    setSelection(new long[]{i2, startId, endId});
                } else if (i == 4 && isAtPoint(j, j2, startId, endId)) {
                    setSelection(new long[]{i2, startId, endId});
                } else if (i == 7 && overlapsTail(j, j2, startId, endId)) {
                    setSelection(new long[]{i2, startId, endId});
                }
            } else if ((item instanceof ShapeLinkAction) && findSolidObjectAt != null && this.contentKind == 3 && this.auxSheet.getObject(findSolidObjectAt.getDataType(), findSolidObjectAt.getDataIndex()) == item) {
                setSelection(new long[]{i2, j, j2});
            }
        }
    }

    /**
     * True when the ranges overlap and the link is not inside the edit, because it starts before
     * the edit or ends after it. Example: edit 4..6 with link 2..8 matches; with link 4..6 it does
     * not.
     */
    private boolean overlapsTail(long j, long j2, long j3, long j4) {
        return j2 > j3 && j < j4 && (j3 < j || j4 > j2);
    }

    public static void setBusy(boolean z) {
    }

    public static boolean isBusy() {
        return busy;
    }

    private boolean intersects(long j, long j2, long j3, long j4) {
        return j < j4 && j2 > j3;
    }

    private boolean isContained(long j, long j2, long j3, long j4) {
        return j3 >= j && j4 <= j2;
    }

    private void prepareRun() {
    }

    /**
     * For a caret (j == j2) the link must surround it strictly: caret 5 matches link 4..9 but not
     * 5..9. For a selection the link must cover it, bounds included.
     */
    private boolean isAtPoint(long j, long j2, long j3, long j4) {
        if (j == j2) {
            return j3 < j && j4 > j;
        }
        return j3 <= j && j4 >= j2;
    }

    private void clearBusy() {
        busy = false;
    }

    @Override
    public void setOpenState(boolean z) {
        this.enabled = z;
    }

    @Override
    public void setSelection(long[] jArr) {
        if (!containsRange(jArr, this.pendingRanges)) {
            this.pendingRanges.add(jArr);
        }
    }

    @Override
    public boolean isReady() {
        return this.enabled;
    }

    /**
     * Reports whether this call queued anything by comparing the queue size before and after
     * collecting. Rows already queued add nothing, so they give false.
     */
    @Override
    public boolean checkRange(long j, long j2, int i) {
        if (!this.enabled || this.auxSheet.rowLength(80) < 1 || busy) {
            return false;
        }
        int size = this.pendingRanges.size();
        collectRanges(j, j2, i);
        return this.pendingRanges.size() > size;
    }

    /**
     * Position ids for i and i2 live in PM2 only long enough to get or create the kind-7 marker.
     * The link range for j..j2 is obtained before the containment check, so a false return still
     * leaves it created. A link range with no ranges is attached through the handler; an existing
     * one gets j..j2 added and is written back to row 79 at its index.
     */
    @Override
    public boolean handleShape(EditableObject editableObject, int i, int i2, EditableObject editableObject2, long j, long j2, int i3, boolean z) {
        LinkRangeHandler linkRangeHandler = (LinkRangeHandler) this.document.getHandler(1);
        int startId = this.document.getPM2().storeValue(this.document.getPosition(i), false);
        int endId = this.document.getPM2().storeValue(this.document.getPosition(i2), false);
        BookmarkRangeLink orCreateLinkMarker = linkRangeHandler.getOrCreateLinkMarker(startId, endId, 7, editableObject);
        orCreateLinkMarker.setLinkKind(7);
        PasteLinkRange pasteLinkRange = linkRangeHandler.getOrCreateLinkRange(orCreateLinkMarker, j, j2, i3, editableObject2);
        this.document.getPM2().removeValue(startId);
        this.document.getPM2().removeValue(endId);
        if (z && i3 == 7) {
            if (editableObject != null) {
                // This task's document becomes the text object's edit document and stays so after
                // this call.
                this.document = ((TextObject) editableObject.getDataObject()).beginEditDoc();
            }
            long position = this.document.getPosition(i);
            long position2 = this.document.getPosition(i2);
            if (j >= position && j2 <= position2) {
                return false;
            }
        }
        if (pasteLinkRange.getRangeCount() == 0) {
            linkRangeHandler.attachLinkRange(orCreateLinkMarker, pasteLinkRange, true, null);
            return true;
        }
        pasteLinkRange.addRange(j, j2);
        this.document.getAuxSheet().setObject(79, pasteLinkRange.getIndex(), pasteLinkRange);
        return true;
    }

    /**
     * Reacts only to the timer and never for static content. Stopping the timer after posting
     * run() means one firing schedules one run.
     */
    @Override
    public void actionPerformed(com.android.a.a.b.a actionEvent) {
        if (actionEvent.getSource() != this.timer) {
            return;
        }
        if (ControlUtil.isStaticContentType(this.document.getContentType())) {
            return;
        }
        SwingUtilities.invokeLater(this);
        this.timer.stop();
    }

    @Override
    public void setEnabledState(boolean z) {
        this.paused = z;
    }

    @Override
    public boolean isEnabled() {
        return this.paused;
    }

    public void releaseResources() {
        this.document = null;
        this.auxSheet = null;
        if (this.timer != null) {
            if (this.timer.isRunning()) {
                this.timer.stop();
            }
            this.timer = null;
        }
        if (this.pendingRanges != null) {
            this.pendingRanges.clear();
            this.pendingRanges = null;
        }
    }

    @Override
    public void run() {
        // Nothing is done when the aux sheet is gone, the queue is empty, or the document reports
        // an access thread; the queued entries then stay for a later run.
        if (this.auxSheet == null || this.pendingRanges.size() <= 0 || this.document.getAccessThread() != null) {
            return;
        }
        try {
            prepareRun();
            while (this.pendingRanges.size() > 0) {
                long[] range = this.pendingRanges.remove(0);
                long j = range[1];
                long j2 = range[2];
                Object item = this.auxSheet.getObject(80, (int) range[0]);
                if (item instanceof BookmarkRangeLink) {
                    BookmarkRangeLink rangeLink = (BookmarkRangeLink) item;
                    // A bookmark link is refreshed only for a non-empty range, and only when it
                    // belongs to the main sheet or to this aux sheet itself.
                    if (j < j2 && (rangeLink.getOwnerSheetIndex() == this.auxSheet.getMainSheet().getIndex() || rangeLink.getOwnerSheetIndex() == this.auxSheet.getIndex())) {
                        this.auxSheet.getOwner().getLinkManager().refreshLink(rangeLink);
                    }
                    if (WpTextUtils.getAreaMask(j) == 5764607523034234880L && !ContentTypeUtil.isShapeType(this.document.getContentType())) {
                        EditableObject findSolidObjectAt = TextUtils2.findTextObject(this.document.getAuxSheet(), j);
                        if (findSolidObjectAt != null && !findSolidObjectAt.isDeleted()) {
                            PasteLinkUtil.refreshObject(findSolidObjectAt.getDataObject());
                        }
                    }
                } else if ((item instanceof ShapeLinkAction) && this.contentKind == 3) {
                    // A shape link action refreshes the object held in row 49 at the action's
                    // index, if there is one.
                    Object linkedObject = this.auxSheet.getObject(49, ((ShapeLinkAction) item).getIndex());
                    if (linkedObject != null) {
                        PasteLinkUtil.refreshObject((EditableObject) linkedObject);
                    }
                }
            }
        } finally {
            // Clears busy even when a refresh throws, so later checkRange calls are not blocked.
            clearBusy();
        }
    }

    /** True while link ranges are queued for run() to refresh. */
    @Override
    public boolean isUpdating() {
        return this.pendingRanges != null && !this.pendingRanges.isEmpty();
    }
}
