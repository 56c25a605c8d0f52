/*
 * Static helpers for paste links between document ranges. applyPasteLink decides whether a copied
 * range may be pasted as a link and flags the clip item, and clearClipOverlap withdraws that flag
 * when an edit touches the copied source. tryPasteLinkInRange and checkLinkConflict refuse a paste
 * or link whose target markers already lead to the source's links, walking link chains through
 * anyOverlap and isLinkedTo. Other helpers split paragraphs, trim text and build styles. All state
 * lives in static fields, so the current pane, registered words and flags are shared by every
 * caller until reset.
 */
package emo.wp.pastelink;

import emo.simpletext.layout.LayoutConfig;
import emo.commonkit.EditUndoHelper;
import emo.commonkit.link.FileLink;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.api.content.ContentHolder;
import emo.editor.control.EditableObject;
import emo.doc.model.Document2;
import emo.interfacekit.table.FTControlUtil;
import emo.layout.TextUtils2;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.model.SimpleAttributeSet;
import emo.system.MessageDialog;
import emo.system.link.ClipBoard;
import emo.system.link.ClipItem;
import emo.system.link.paste.DocLink;
import emo.system.link.paste.LinkHandler;
import emo.system.link.paste.PasteLinkUtil;
import app.wp.control.AttrApplier;
import emo.wp.funcs.linkrange.LinkRangeUtil;
import emo.wp.layout.RevisionLayoutHelper;
import emo.wp.layout.ViewUtil;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.SheetNode;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

import java.util.Vector;

public class PasteLinkHelper {
    private static boolean autoLink = true;
    private static EditableObject currentPane;
    /**
     * Words queued by registerWord; flushWords notifies them and empties the list.
     */
    private static Vector<STWord> v;
    private static FileLink commonSheet;
    /**
     * createStyleFromAttributes reads this, so it must be non-null before that call.
     */
    private static SimpleAttributeSet styleHolder;
    private static boolean isSuspended;

    /**
     * Returns the offset of a new special paragraph (type 1) next to j. In mid-paragraph a plain
     * newline is inserted first to split the paragraph, and j moves past it. At a paragraph end j
     * moves one past the end, and at a start j is kept. An empty paragraph counts as an end.
     * Example: with paragraph 10..20 and j 15, the split goes at 15 and the special break at 16,
     * which is returned.
     */
    public static long insertSpecialBreak(Document2 document2, long j) {
        boolean z = false;
        boolean z2 = false;
        if (j == document2.getParagraph(j).getStartOffset(document2)) {
            z2 = true;
        }
        if (j == document2.getParagraph(j).getEndOffset(document2)) {
            z = true;
        }
        SimpleAttributeSet simpleAttributeSet = new SimpleAttributeSet();
        if (!z2 && !z) {
            document2.insertString(j, "\n", simpleAttributeSet);
            j++;
        } else if (z) {
            j++;
        }
        ((AttributeStyleManager) document2.getAttributeStyleManager()).setParaSpecialType(simpleAttributeSet, 1);
        document2.insertString(j, "\n", new SimpleAttributeSet(), simpleAttributeSet, -2);
        return j;
    }

    public static SimpleAttributeSet createStyleFromAttributes(short[] sArr, Document2 document2) {
        // Merges the given attributes with styleHolder's attributes for this document, then strips
        // four fixed attribute keys before wrapping the result.
        short[] mergeAttributeSet = AttributeTextBuilder.removeAttribute(AttributeTextBuilder.removeAttribute(AttributeTextBuilder.removeAttribute(AttributeTextBuilder.removeAttribute(AttributeTextBuilder.merge(sArr, styleHolder.getAttributes(document2)), -301), -300), -299), -303);
        return new SimpleAttributeSet(mergeAttributeSet);
    }

    /**
     * Leading spaces and tabs are removed, and so are trailing spaces, tabs and newlines; a
     * leading newline is kept. Example: "  \tab \n" gives "ab". A string of only spaces and tabs
     * comes back unchanged, since neither loop finds a character to cut at.
     */
    public static String trimWhitespace(String str) {
        for (int i = 0; i < str.length(); i++) {
            if (!" ".equals(str.substring(i, i + 1)) && !"\t".equals(str.substring(i, i + 1))) {
                str = str.substring(i);
                break;
            }
        }
        for (int length = str.length() - 1; length >= 0; length--) {
            if (!" ".equals(str.substring(length, length + 1)) && !"\t".equals(str.substring(length, length + 1)) && !"\n".equals(str.substring(length, length + 1))) {
                str = str.substring(0, length + 1);
                return str;
            }
        }
        return str;
    }

    public static void setCurrentPane(EditableObject editableObject) {
        currentPane = editableObject;
    }

    // Drops the pending paste link when the edited range touches the copied source range.
    // choice: LinkRangeHandler's updateRange(doc, start, length) after each edit is mended onto this
    public static void clearClipOverlap(Document2 document2, long j, long j2) {
        try {
            ClipItem clip = ClipBoard.getClip();
            // Acts only on a linkable clip copied from this document's own sheet, matched first by
            // sheet index and then by file path.
            if (document2 != null && clip != null && clip.isLinkable() && document2.getSysSheet() != null && document2.getSysSheet().getIndex() == clip.getSelection()) {
                if (!document2.getSysSheet().getOwner().getFilePath().equals(clip.getFilePath())) {
                    return;
                }
                // The source bounds come from the position ids of the clip's owner, or of the
                // single item in its layout config. When neither gives ids, the bounds stay 0.
                long j3 = 0;
                long j4 = 0;
                if (clip.getOwner() instanceof SheetNode) {
                    SheetNode elementAttributes = (SheetNode) clip.getOwner();
                    if (elementAttributes.getPositionIds() == null) {
                        j3 = 0;
                        j4 = 0;
                    } else {
                        j3 = ((WPDocument) document2).getPM2().getValue(elementAttributes.getPositionIds()[0]);
                        j4 = ((WPDocument) document2).getPM2().getValue(elementAttributes.getPositionIds()[1]);
                    }
                } else if (clip.getLayoutConfig() != null) { // the layout the presentation clipboard stores (setLayoutConfig)
                    LayoutConfig layoutConfig = clip.getLayoutConfig();
                    if (layoutConfig.getItemCount() != 1) {
                        j3 = 0;
                        j4 = 0;
                    } else {
                        ClipItem itemClip = layoutConfig.getItem(0).getClipItem();
                        if (itemClip == null || itemClip.getOwner() == null) {
                            j3 = 0;
                            j4 = 0;
                        } else {
                            SheetNode elementAttributes2 = (SheetNode) itemClip.getOwner();
                            if (elementAttributes2.getPositionIds() == null) {
                                j3 = 0;
                                j4 = 0;
                            } else {
                                j3 = ((WPDocument) document2).getPM2().getValue(elementAttributes2.getPositionIds()[0]);
                                j4 = ((WPDocument) document2).getPM2().getValue(elementAttributes2.getPositionIds()[1]);
                            }
                        }
                    }
                }
                // The edit covers j to j + j2. The link is withdrawn when the source lies inside
                // the edit, when a bound reads -1, or when either edit end falls strictly inside
                // the source. Example: with source 10..20, an edit at 15 of length 2 withdraws it,
                // while an edit at 0 of length 5 keeps it.
                if ((j3 >= j && j4 <= j + j2) || j3 == -1 || j4 == -1) {
                    clip.setLinkable(false);
                    // choice: as PasteLink2/PasteLink, a clip that stops linking clears the skip flag (not setSuppressed, which marks linked ids)
                    PasteLinkUtil.setSkipFlag(false);
                    return;
                } else if ((j <= j3 || j >= j4) && (j + j2 <= j3 || j + j2 >= j4)) {
                    return;
                } else {
                    clip.setLinkable(false);
                    PasteLinkUtil.setSkipFlag(false);
                    return;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Ignores null words, component types 12 to 14 and words without a UI. Each word is kept only
     * once, and the list is created on first use.
     */
    public static void registerWord(STWord sTWord) {
        if (sTWord == null || sTWord.getComponentType() == 12 || sTWord.getComponentType() == 13 || sTWord.getComponentType() == 14) {
            return;
        }
        if (v == null) {
            v = new Vector<>(0);
        }
        if (sTWord.getUI() != null && !v.contains(sTWord)) {
            v.add(sTWord);
        }
    }

    /**
     * Marks the clip linked and linkable only when every check passes. The word must not be a
     * chart text box, and the owner must be a SheetNode with position ids. There must be no
     * annotation at the start and a non-empty range after trimming a paragraph end. The owner must
     * not be blocked, and the component type must be a link component. There must be no link range
     * already in the range, FTControlUtil must allow it and the undo helper must be unlocked. Any
     * failure returns before those two flags are set.
     */
    public static void applyPasteLink(STWord sTWord, ClipItem clipItem) {
        int[] rangeIds;
        if (sTWord != null && clipItem != null) {
            if (sTWord.getTextObject() != null && sTWord.getTextObject().isChartTextBox()) {
                return;
            }
            ContentHolder content = clipItem.getOwner();
            if (!(content instanceof SheetNode) || (rangeIds = ((SheetNode) content).getPositionIds()) == null) {
                return;
            }
            Document2 document = sTWord.getDocument();
            long value = ((WPDocument) document).getPM2().getValue(rangeIds[0]);
            long value2 = ((WPDocument) document).getPM2().getValue(rangeIds[1]);
            emo.wp.layout.ParagraphView viewIndex = ViewUtil.findViewAtOffset(sTWord, value);
            if (RevisionLayoutHelper.getInstance().findAnnotationAt(viewIndex, value, true) != null) {
                return;
            }
            if (value2 == AttrApplier.getParagraphEnd(document, value2)) { // choice: the paragraph end, as the comment above reads
                // A range ending at a paragraph end loses that last position, so 10..20 becomes
                // 10..19; a range that collapses to one point returns.
                value2--;
                if (value == value2) {
                    return;
                }
            }
            ContentHolder content2 = clipItem.getOwner();
            if (content2 instanceof SheetNode) {
                SheetNode elementAttributes = (SheetNode) content2;
                // The link source is stored on the owner and copied to the clip before the blocked
                // check, so a rejected paste still keeps it.
                elementAttributes.linkSource = PasteLinkUtil.getLinkSource();
                if (elementAttributes.linkSource != null) {
                    clipItem.setLinkSource(elementAttributes.linkSource);
                }
                if (elementAttributes.isLinkBlocked()) {
                    return;
                }
            }
            if (value >= value2 || !isLinkComponent(sTWord.getComponentType()) || LinkRangeUtil.hasLRInRange(document, value, value2 - value) || !FTControlUtil.canPasteLink(sTWord, value, value2) || EditUndoHelper.isLocked()) {
                return;
            }
            clipItem.setLinked(true);
            clipItem.setLinkable(true);
        }
    }

    public static void setSuspended(boolean z) {
        isSuspended = z;
    }

    public static boolean isSuspended() {
        return isSuspended;
    }

    /**
     * Embedded types and component types 8 to 14 count as link components.
     */
    public static boolean isLinkComponent(int i) {
        if (ContentTypeUtil.isEmbeddedType(i)) {
            return true;
        }
        return i == 12 || i == 13 || i == 14 || i == 8 || i == 9 || i == 10 || i == 11;
    }

    /**
     * Mode 9 also counts entries in row 86; otherwise only a non-empty row 79 gives true.
     */
    public static boolean hasPendingAux(Document2 document2, int i) {
        DoorsRecord auxSheet = document2.getAuxSheet();
        if (i == 9 && auxSheet.rowLength(86) > 0) {
            return true;
        }
        return auxSheet.rowLength(79) > 0;
    }

    /**
     * Checks markers at the single point j3 against link ranges starting at j with length j2 - j.
     * When any marker leads to one of those links, a message dialog is shown and true reports the
     * conflict.
     */
    public static boolean checkLinkConflict(Document2 document2, long j, long j2, long j3) {
        LinkRangeHandler linkRangeHandler = (LinkRangeHandler) document2.getHandler(1);
        if (anyOverlap(linkRangeHandler.findMarkersInRange(j3, j3, 1), linkRangeHandler.findLinkRangesInRange(document2.getAuxSheet(), j, j2 - j))) {
            MessageDialog.showOnUiThread("e10429");
            return true;
        }
        return false;
    }

    /**
     * Scans every entry in row 79 for a PasteLinkRange whose object index equals the object's; a
     * null object gives false.
     */
    public static boolean containsLinkFor(Document2 document2, EditableObject editableObject) {
        if (editableObject != null) {
            DoorsRecord auxSheet = document2.getAuxSheet();
            int count = auxSheet.rowLength(79);
            for (int i = 0; i < count; i++) {
                Object item = auxSheet.getObject(79, i);
                if ((item instanceof PasteLinkRange) && ((PasteLinkRange) item).getObjectIndex() == editableObject.getObjectIndex()) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Returns true only after refusing the paste and showing a message, because a link marker in
     * j..j2 leads through the link chain to one of the source's links. False means no conflict was
     * found. That includes a target with no entries in row 80 and a missing source document or
     * source aux sheet.
     */
    public static boolean tryPasteLinkInRange(STWord sTWord, ClipItem clipItem, long j, long j2) {
        int linkCount;
        if (sTWord != null && clipItem != null) {
            if (WpTextUtils.getAreaMask(j) == 5764607523034234880L) {
                Document2 document = sTWord.getDocument();
                if (ContentTypeUtil.isEmbeddedType(document.getContentType())) {
                    EditableObject findSolidObjectAt = TextUtils2.findTextObject(document.getAuxSheet(), j);
                    if (findSolidObjectAt != null) {
                        // Walk up to the outermost object and check at its position.
                        while (findSolidObjectAt.getParentObject() != null) {
                            findSolidObjectAt = (EditableObject) findSolidObjectAt.getParentObject();
                        }
                        long position = document.getPosition(findSolidObjectAt.getPositionID());
                        // For a position inside a text object of embedded content, the check runs
                        // first at the outermost host's position, and a conflict there ends the
                        // search.
                        if (position >= 0 && tryPasteLinkInRange(sTWord, clipItem, position, position)) {
                            return true;
                        }
                    }
                }
            }
            // A clip of content type 2 with exactly one layout item is checked through that item's
            // clip.
            ClipItem sourceClip = (clipItem.getContentType() == 2 && clipItem.getLayoutConfig().getItemCount() == 1) ? clipItem.getLayoutConfig().getItem(0).getClipItem() : clipItem;
            if (sTWord.getDocument().getAuxSheet().rowLength(80) < 1) {
                return false;
            }
            DoorsDocument sourceDocument = sourceClip.getDocument();
            if (sourceDocument == null) {
                return false;
            }
            DoorsRecord sourceAuxSheet = sourceDocument.getSheet(sourceClip.getSelection()).getAuxSheet(); // choice: the entry is the sheet record of that index (DoorsSheets.getSheet), as PasteLinkUtil:197 fetches it
            if (sourceAuxSheet != null && (linkCount = sourceAuxSheet.rowLength(79)) >= 1) {
                Vector<LinkHandler> findMarkersInRange = ((LinkRangeHandler) sTWord.getDocument().getHandler(1)).findMarkersInRange(j, j2, 1);
                Vector<DocLink> vector = new Vector<>(0);
                for (int i = 0; i < linkCount; i++) {
                    Object item = sourceAuxSheet.getObject(79, i);
                    if (item instanceof DocLink) {
                        DocLink docLink = (DocLink) item;
                        vector.add(docLink);
                        // Each source link is rebound to the document registered under the clip's
                        // file path when one is found, and that change stays after this call.
                        if (sourceClip.getFilePath() != null) {
                            DoorsDocument linkedDocument = DocumentRegistry.findBinder(sourceClip.getFilePath());
                            if (linkedDocument != null) {
                                docLink.setDocument(linkedDocument);
                            }
                        }
                    }
                }
                if (anyOverlap(findMarkersInRange, vector)) {
                    MessageDialog.showOnUiThread("e10429");
                    return true;
                }
            }
        }
        return false;
    }

    // Follows the link chain recursively to see whether the handler leads to the given link.
    private static boolean isLinkedTo(LinkHandler linkHandler, DocLink docLink) {
        DocLink[] targets;
        DoorsDocument document = DocumentRegistry.findBinder(linkHandler.getSourceName());
        // A direct match needs the same source name and sheet index, with a sheet index of at
        // least 129.
        if (linkHandler.getSourceName() == docLink.getDocName() && linkHandler.getSheetIndex() == docLink.getSheetIndex() && linkHandler.getSheetIndex() >= 129) {
            return true;
        }
        // Otherwise each link target of the handler is compared. For each target, the range links
        // pointing to it are followed recursively, skipping only the handler itself.
        if (document != null && (targets = document.getLinkManager().getDocLinksOf(linkHandler)) != null && targets.length > 0) {
            for (int i = 0; i < targets.length; i++) {
                if (targets[i].equals(docLink)) {
                    return true;
                }
                LinkHandler[] sources = document.getLinkManager().findRangeLinksFor(targets[i]);
                if (sources != null && sources.length > 0) {
                    for (int i2 = 0; i2 < sources.length; i2++) {
                        if (sources[i2] != linkHandler && isLinkedTo(sources[i2], docLink)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Null or empty lists give false. Otherwise every handler, from last to first, is paired with
     * every link until one pair is linked.
     */
    private static boolean anyOverlap(Vector<LinkHandler> vector, Vector<DocLink> vector2) {
        if (vector != null && vector.size() >= 1 && vector2 != null && vector2.size() >= 1) {
            int size = vector2.size();
            for (int size2 = vector.size() - 1; size2 >= 0; size2--) {
                for (int i = 0; i < size; i++) {
                    if (isLinkedTo(vector.get(size2), vector2.get(i))) {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    public static EditableObject getCurrentPane() {
        return currentPane;
    }

    public static void setAutoLink(boolean z) {
        autoLink = z;
    }

    public static boolean isAutoLink() {
        return autoLink;
    }

    /**
     * Calls startViewEvent on each registered word, last registered first, then empties the list,
     * so each registration is notified once. clearWords empties the list without notifying.
     */
    public static void flushWords() {
        if (v != null && v.size() > 0) {
            for (int size = v.size() - 1; size >= 0; size--) {
                if (v.get(size) != null) {
                    v.get(size).startViewEvent();
                }
            }
            v.clear();
        }
    }

    public static void clearWords() {
        if (v != null) {
            v.clear();
        }
    }

    public static FileLink getCommonSheet() {
        return commonSheet;
    }

    public static SimpleAttributeSet getStyleHolder() {
        return styleHolder;
    }
}
