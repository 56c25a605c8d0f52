/*
 * Keeps one pasted link as a flat list of document position ids read in start/end pairs, and
 * rewrites the text those pairs cover when the linked source changes. resolveDocument finds and
 * caches the holding document, opening a linked shape's text editor when there is one. Nearly
 * every method pairs it with finishEdit, which closes that editor session only when the same call
 * opened it. visit hands a LinkHandler to applyLinks, which walks the pairs and lets
 * applyStyleLink refresh each one by link kind. Methods that change the pairs return
 * LinkUndoCommand edits holding before and after copies.
 */
package emo.wp.pastelink;

import emo.api.content.ContentHolder;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.SolidObjectEditor;
import emo.book.model.SheetViewport;
import emo.doc.model.IUndoListener;
import emo.doc.model.Document2;
import emo.i.i.document.Updatable;
import emo.i.view.ViewController;
import app.ui.widget.FloatingLayout;
import emo.layout.ColorHelper;
import emo.layout.TextUtils2;
import emo.system.link.paste.CellLink;
import app.doors.CellRange;
import app.doors.CellRangeUtils;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.UndoManager;
import emo.doors.undo.Edit;
import emo.main.MainApp;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.UndoEditManager;
import emo.system.link.ClipItem;
import emo.system.link.paste.LinkBase;
import emo.system.link.paste.CellRef;
import emo.system.link.paste.LinkHandler;
import emo.system.link.paste.LinkOptions;
import emo.system.link.paste.DocLink;
import emo.system.link.paste.LinkUndoCommand;
import emo.system.link.paste.PasteLinkUtil;
import app.wp.control.AttrApplier;
import app.wp.control.ControlUtil;
import app.wp.control.PasteController;
import app.wp.control.TextObject;
import emo.wp.layout.ViewUtil;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.crossref.CrossRefHandler;
import emo.wp.funcs.linkrange.LRInfoAddOrDelEdit;
import emo.wp.funcs.linkrange.LinkRangeUtil;
import emo.wp.funcs.linkrange.LinkRangeValueAddOrDelEdit;
import emo.wp.funcs.list.BNUtility;
import emo.wp.funcs.list.ListHandler;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.ModelUtil;
import app.ui.widget.PositionCache;
import emo.wp.model.SheetNode;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

import java.util.ArrayList;
import java.util.Vector;

public class PasteLinkRange extends LinkBase implements Updatable {

    /**
     * Persisted copy of the pair list, written by adjustBeforeSave and read back by
     * adjustAfterOpen and syncState; for kind 12 it holds instead the high and low halves of
     * packedRange.
     */
    private int[] savedPositions;
    /**
     * Set only by getStart for kind 9, to the start offset plus one; getEnd returns it for that
     * kind without resolving the document, so it reads 0 until getStart has run.
     */
    private transient long cachedEnd;
    /**
     * Written by resolveDocument: true when the shape's text object was not yet editing and this
     * object opened the session. Each caller copies it into a local right after resolving, because
     * a later resolveDocument call overwrites it, and passes that copy to finishEdit.
     */
    private transient boolean editDocFlag;
    /**
     * The handler last given to visit; applyLinks reads its source name, payload and, for a
     * bookmark link, its range.
     */
    private transient LinkHandler linkRecord;
    /**
     * Reset to 0 for each pair in applyLinks; applyStyleLink sets it to a stored PM2 id when it
     * stops a comment edit, and applyLinks then collapses the caret to that stored offset and
     * removes the value.
     */
    private transient int pmIndex;
    /**
     * Used only for kind 12: the high 32 bits come from the first saved int, the low bits from the
     * second.
     */
    private transient long packedRange;
    /**
     * When true, createRemoveEdit returns null even after the last pair is gone.
     */
    private transient boolean skipUndo;
    /**
     * -1 means the range lies in ordinary document text; any other value is the index getShape
     * uses to look up the shape that holds the text.
     */
    private int objectIndex = -1;
    /**
     * Found lazily by getShape and dropped by setObjectIndex, clearCache, dispose, setOwnerId for
     * kind 6 and on clones.
     */
    private transient EditableObject shape;
    /**
     * Position ids made by the range constructor, setStart and setEnd; they become a pair only
     * when commitRange passes them to addPositions.
     */
    private transient int startPos;
    private transient int endPos;
    /**
     * Cache filled by resolveDocument and discarded there once its sys sheet or that sheet's owner
     * is gone.
     */
    private transient Document2 document;
    /**
     * Even indexes hold start ids and odd indexes the matching end ids, so the pair count is size
     * / 2; every removal takes two entries at the pair's even index to keep that layout.
     */
    private transient Vector<Integer> positions;

    /**
     * Leaves every field at its default; positions stay null until adjustAfterOpen, setPendingIds,
     * setRange or addPositions fills them.
     */
    public PasteLinkRange() {
    }

    /**
     * Links the text between start and end in doc's sys sheet; the start id is created with true
     * and the end id with false, and both are kept only in startPos and endPos until commitRange
     * turns them into a pair.
     */
    public PasteLinkRange(Document2 doc, long start, long end, int id, EditableObject obj) {
        this.setIndex(doc.getSysSheet().getSheetIndex());
        this.setSlot(id);
        this.bindTarget(doc.getSysSheet().getOwner());
        // A deleted object is ignored, so objectIndex stays -1 and the range is resolved as
        // ordinary text.
        if (obj != null && !obj.isDeleted()) {
            this.shape = obj;
            this.objectIndex = obj.getIndex();
        }
        Document2 realDoc = this.resolveDocument();
        if (realDoc != null) {
            // Read after resolveDocument because that call is what sets the flag finishEdit needs.
            boolean editFlag = this.editDocFlag;

            this.startPos = realDoc.createPosition(start, true);
            this.endPos = realDoc.createPosition(end, false);
            this.finishEdit(realDoc, editFlag);
        }
        // The document cached while creating the ids is dropped, so the next call resolves it
        // afresh.
        this.document = null;
    }

    /**
     * Rebuilds a link from stored values: the target is the document registered under docId (null
     * when none is), and path becomes the cached name.
     */
    public PasteLinkRange(Document2 doc, String path, String docId, int sheetId, int objIdx, int id, short linkKind, int[] positions) {
        this.document = doc;
        this.cachedName = path;
        DoorsDocument linkedDoc = DocumentRegistry.find(docId);

        this.bindTarget(linkedDoc);
        this.setIndex(sheetId);
        // setObjectIndex clears the document cache, so the doc set above is looked up again by
        // name on the next resolveDocument.
        this.setObjectIndex(objIdx);
        this.setSlot(id);
        this.setLinkKind(linkKind);
        // A null or one-element array leaves positions null, so getCount reports 0 pairs.
        if (positions != null && positions.length > 1) {
            this.positions = new Vector<>(positions.length);

            for (int j = 0; j < positions.length; ++j) {
                this.positions.add(Integer.valueOf(positions[j]));
            }
        }

    }

    /**
     * Refreshes every stored pair from linkRecord. It returns false only when no document or style
     * manager resolves; it returns true both after a full pass and after an exception, so callers
     * cannot tell a failed refresh from a good one. Revision tracking is switched off for the
     * whole pass and restored in the finally block. Pairs that are empty, inverted or that reach
     * the end of their text area are removed instead of refreshed. The caret of the target word is
     * saved before each pair is rewritten and put back after it.
     */
    private boolean applyLinks() {
        Document2 currentDoc = null;
        boolean trackRevisions = false;

        try {
            currentDoc = this.resolveDocument();
            boolean editFlag = this.editDocFlag;
            if (currentDoc == null || currentDoc.getAttributeStyleManager() == null) {
                return false;
            }

            // True when the handler's source name is this link's own document name, that is when
            // source and target are the same document.
            boolean isCrossLink = this.linkRecord.getSourceName() == this.getDocName();
            long targetStart;
            long targetEnd;
            // choice: the text source of a link inside a word document is its BookmarkRangeLink marker (as LinkRangeHandler reads its range)
            if (isCrossLink && this.linkRecord instanceof BookmarkRangeLink) {
                targetStart = ((BookmarkRangeLink) this.linkRecord).getStart2();
                targetEnd = ((BookmarkRangeLink) this.linkRecord).getEnd2();
            } else {
                // -1 switches off the inside-the-source test in the loop below.
                targetStart = -1L;
                targetEnd = -1L;
            }

            EditorController controller = PasteLinkUtil.getActiveMediator2(this.getDocName(), this.getIndex());
            // Track revisions is turned off so the rewritten text is not recorded as a revision;
            // the finally block turns it back to the saved value even when an exception ends the
            // pass.
            trackRevisions = currentDoc.isTrackRevisions();
            currentDoc.setTrackRevisions(false);
            Object linkObj = this.linkRecord.getPayload();
            this.getRangeCount();
            STWord word = null;
            STWord targetWord = null;
            int startIdx = 0;
            int endIdx = 0;
            boolean atEnd = false;

            // A pair that is kept advances the index by two; a removed pair leaves it unchanged,
            // because the next pair has shifted into the same slot.
            int index = 0;
            while (index < this.positions.size()) {
                this.pmIndex = 0;
                long start = currentDoc.getPosition(this.positions.get(index).intValue());
                long end = currentDoc.getPosition(this.positions.get(index + 1).intValue());
                if (targetStart != -1L && start >= targetStart && end <= targetEnd) {
                    // ranges lying inside the linked source range are left untouched
                    index += 2;
                    continue;
                }
                // A pair in a shape is refreshed whenever it is non-empty; a pair in ordinary text
                // also needs its end before the end of its area. For example, start 10 and end 10
                // fails start < end, so that pair is removed.
                if (start < end && (this.getShape() != null || end < AttrApplier.getAreaEnd(currentDoc, end))) { // choice: the text end read as the end of the area (main text, header, text box) holding end
                    // For category 2 the word is looked up for every pair; in any other category
                    // it is looked up only for the first pair, and later pairs reuse that word and
                    // targetWord.
                    if (CellRangeUtils.findCategory(this.getIndex()) == 2) {
                        word = PasteLinkUtil.getWordForLink(this.getDocName(), this.getIndex(), start, this.getObjectIndex());
                        if (word != null && word.getComponentType() == 8) {
                            // prefer the in-place editor while a cell is being edited
                            ViewController vc = ColorHelper.getViewController(currentDoc);
                            STWord editingEWord;
                            if (vc == null || vc.getCurrentSelection() == null
                                    || vc.getCurrentSelection().getView() == null
                                    || !vc.getCurrentSelection().getView().isEditing()
                                    || (editingEWord = (STWord) vc.getCurrentSelection().getView().getEditor()) == null
                                    || editingEWord.getComponentType() != 10) {
                                editingEWord = word;
                            }
                            targetWord = editingEWord;
                        } else {
                            targetWord = word;
                        }
                    } else if (index == 0) {
                        if (this.getShape() == null) {
                            word = PasteLinkUtil.getWordForLink(this.getDocName(), this.getIndex(), start, this.getObjectIndex());
                        } else {
                            // In a shape, the word comes from the shape's editor only when that
                            // editor is a TextObject; otherwise word stays null.
                            SolidObjectEditor e = this.shape.getEditor();
                            if (e instanceof TextObject) {
                                word = ((TextObject) e).getEWord();
                            }
                        }
                        targetWord = word;
                    }

                    PasteLinkHelper.registerWord(word);
                    long typeId = word.getSelectionStart();
                    // When the caret start passes the area-mask test and the document is of WP
                    // type, the text object at that offset is found and followed to the last one
                    // in its chain. If that object's anchor lies within start..end, the selection
                    // is cleared and the caret moved to end.
                    if (WpTextUtils.getAreaMask(typeId) == 5764607523034234880L
                            && ContentTypeUtil.isWPType(currentDoc.getContentType())) {
                        EditableObject shape = TextUtils2.findTextObject(currentDoc.getAuxSheet(), typeId);
                        if (shape != null) {
                            for (; shape.getNext() != null; shape = (EditableObject) shape.getNext()) {
                            }

                            if (shape != null) {
                                long pos = currentDoc.getPosition(shape.getPositionID());
                                if (pos >= start && pos <= end) {
                                    word.getMediator().deSelectAll();
                                    if (targetWord != null) {
                                        targetWord.getCaret().moveTo(end);
                                    }
                                }
                            }
                        }
                    }

                    // remember the caret so it can be restored after the content changes
                    if (targetWord != null && targetWord.getDocument() != null
                            && (this.shape == null || this.shape.isEditableText())) {
                        long dot = targetWord.getCaret().getDot();
                        long mark = targetWord.getCaret().getMark();
                        // The caret is stored only when it has a selection or sits away from
                        // start; otherwise startIdx stays 0 and no restore runs for this pair. The
                        // values go into PM2, so the stored offsets move with the edits that
                        // follow.
                        if (dot != mark || dot != start) {
                            startIdx = ((WPDocument) targetWord.getDocument()).getPM2().storeValue(dot, false);
                            endIdx = ((WPDocument) targetWord.getDocument()).getPM2().storeValue(mark, false);
                            atEnd = targetWord.getCaret().isBackward();
                        }
                    }

                    // Auto refresh is on only for the call that rewrites the content.
                    currentDoc.getUpdatemanager().setAutoRefresh(true);
                    this.applyStyleLink(word, currentDoc, this.linkRecord, start, end, index, linkObj);
                    currentDoc.getUpdatemanager().setAutoRefresh(false);
                    index += 2;
                } else {
                    // Removes both ids of the pair; the index is not advanced.
                    this.positions.remove(index);
                    this.positions.remove(index);
                }

                // Restores the caret once a pair is rewritten. LinkUpdateTask's busy flag is
                // cleared while the caret moves and set back afterwards. When applyStyleLink
                // stored a comment anchor in pmIndex, the caret collapses to that offset, the
                // backward flag is cleared and the stored value is removed.
                if (targetWord != null && startIdx != 0) {
                    boolean busy = LinkUpdateTask.isBusy();
                    LinkUpdateTask.setBusy(false);
                    long endPos;
                    long startPos;
                    if (this.pmIndex != 0) {
                        endPos = ((WPDocument) targetWord.getDocument()).getPM2().getValue(this.pmIndex);
                        ((WPDocument) targetWord.getDocument()).getPM2().removeValue(this.pmIndex);
                        startPos = endPos;
                        atEnd = false;
                    } else {
                        startPos = ((WPDocument) targetWord.getDocument()).getPM2().getValue(startIdx);
                        endPos = ((WPDocument) targetWord.getDocument()).getPM2().getValue(endIdx);
                    }

                    // setSelection receives the mark offset first and then the dot offset, plus
                    // the saved direction. Caret notification and visibility are off while the
                    // selection is set and on again after.
                    if ((startPos >= 5764607523034234880L && endPos >= 5764607523034234880L
                            || targetWord.getComponentType() != 11
                            && targetWord.getComponentType() != 14)
                            && targetWord.getSelectionArray2()[0] == 1L) {
                        targetWord.getCaret().setNotifyEnabled(false);
                        targetWord.getCaret().setVisible(false);
                        targetWord.getCaret().setSelection(endPos, startPos, atEnd);
                        targetWord.getCaret().setVisible(true);
                        targetWord.getCaret().setNotifyEnabled(true);
                    }

                    LinkUpdateTask.setBusy(busy);
                }

                // In embedded content types, the text object at start is passed to the current
                // selection's handleLink with 0.
                if (ContentTypeUtil.isEmbeddedType(currentDoc.getContentType())) {
                    EditableObject source = TextUtils2.getTextObject(currentDoc, start);
                    if (source != null) {
                        ViewController vc = ColorHelper.getViewController(currentDoc);
                        if (vc != null) {
                            vc.getCurrentSelection().handleLink(0, source);
                        }
                    }
                }

                // With an active mediator and embedded content, a type-14 word gets its text
                // object laid out again; otherwise the active editor's caret is moved to its own
                // dot. Then the mediator state is synchronized with its selected objects.
                if (MainApp.getInstance().getActiveMediator() != null
                        && ContentTypeUtil.isEmbeddedType(currentDoc.getContentType())) {
                    if (word.getComponentType() == 14) {
                        EditableObject source = TextUtils2.getTextObject(currentDoc, start);
                        if (source != null) {
                            ((TextObject) source.getEditor()).dolayout();
                        }
                    } else if (MainApp.getInstance().getActiveMediator().getView().getEditor() != null) {
                        STWord editor = (STWord) MainApp.getInstance().getActiveMediator().getView().getEditor();
                        editor.getCaret().moveTo(editor.getCaret().getDot());
                    }

                    MainApp.getInstance().getActiveMediator().synchronizeState(MainApp.getInstance().getActiveMediator().getSelectedObjects());
                }
            }

            // The caret ids stored in PM2 are removed once the loop has finished.
            if (targetWord != null) {
                ((WPDocument) targetWord.getDocument()).getPM2().removeValue(startIdx);
                ((WPDocument) targetWord.getDocument()).getPM2().removeValue(endIdx);
            }
            this.finishEdit(currentDoc, editFlag);
            // choice: the view is refreshed here only while paste-link view events fire (autoLink, set by setFireViewEventForPasteLink); else the queued words wait for flushWords
            if (PasteLinkHelper.isAutoLink()) {
                if (word != null) {
                    word.startViewEvent();
                }

                // A shape range recalculates its text box, lays out comments again for shape type
                // 23, invalidates the view component and removes the shape's link mark. Otherwise,
                // in app type 2, each pair's offsets are recalculated in the view with a length of
                // end minus start.
                if (this.getShape() != null && controller != null) {
                    controller.getView().recalcTextBox(this.shape, 1);
                    if (this.shape.getType() == 23) {
                        ((CommentHandler) currentDoc.getHandler(3)).layoutAll(ViewUtil.findView(word, currentDoc.getPosition(this.shape.getPositionID()), false)); // choice: the line that starts at the comment's position
                    }

                    controller.getView().getComponent().invalidate();
                    PasteLinkUtil.removeLinkMark(this.shape.getEditor());
                } else if (controller.getAppType() == 2) {
                    // The loop variable moves twice per pass, once inside the body to reach the
                    // end id and once in the header.
                    for (int i = 0; i < this.positions.size(); i++) {
                        long start = currentDoc.getPosition(this.positions.get(i).intValue());
                        i++;
                        long end = currentDoc.getPosition(this.positions.get(i).intValue());
                        controller.getView().recalcView(currentDoc, start, end - start);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            // a failed update leaves the remaining links as they are
        } finally {
            // Runs on every exit, including the early false return and an exception.
            if (currentDoc != null) {
                currentDoc.setTrackRevisions(trackRevisions);
                if (currentDoc.getSysSheet() != null) {
                    currentDoc.getSysSheet().getOwner();
                }
            }
        }

        return true;
    }

    /**
     * Tags start..end with linkId by building an attribute set through setTarget and applying it
     * as leaf attributes. The update manager is disabled during the change and returned to its
     * previous state. A range that is negative, empty or past its area end is left unchanged; for
     * example start 10 and end 25 tags 15 characters.
     */
    private void applyTarget(Document2 doc, long start, long end, int linkId) {
        AttributeStyleManager styleManager = (AttributeStyleManager) doc.getAttributeStyleManager();
        SimpleAttributeSet attrs = new SimpleAttributeSet();
        styleManager.setTarget(attrs, linkId);
        boolean enabled = doc.getUpdatemanager().isEnabled();
        doc.getUpdatemanager().setEnabledState(false);
        if (start >= 0L && end > start && end <= AttrApplier.getAreaEnd(doc, end)) { // choice: the text end read as the area end, as at line 200
            ((WPDocument) doc).setLeafAttributes(start, end - start, attrs); // choice: the character attributes are the leaf (run) attributes
        }
        doc.getUpdatemanager().setEnabledState(enabled);
    }

    /**
     * Rewrites one pair according to the link kind: kind 9 updates a stored range value, kind 7
     * updates a cross-reference, and kinds 0 and 1 replace the text with the clip payload. Every
     * other kind does nothing. The kind 0 and 1 branch ends with clearUndo unless it returns
     * early.
     */
    private void applyStyleLink(STWord word, Document2 doc, LinkHandler handler, long start, long end, int index, Object content) {
        if (this.getLinkKind() != 0 && this.getLinkKind() != 1) {
            if (this.getLinkKind() == 9) {
                // Kind 9 reads the entry stored in table 86 under the link id. When that entry is
                // a SheetViewport whose info index is still Integer.MAX_VALUE, a CellRange with
                // its current bounds is first added to table 96 and that index is kept. The bounds
                // are then replaced by the handler's CellRange payload and the entry is written
                // back.
                Object value = doc.getAuxSheet().getRaw(86, this.getLinkId());
                if (value instanceof SheetViewport) {
                    SheetViewport rangeValue = (SheetViewport) value;
                    if (rangeValue.getInfoIndex() == Integer.MAX_VALUE) {
                        rangeValue.setInfoIndex(doc.getAuxSheet().addValue(96, new CellRange(rangeValue.getStartRow(),
                                rangeValue.getStartColumn(), rangeValue.getEndRow(), rangeValue.getEndColumn())));
                    }
                    Object source = handler.getPayload();
                    if (source instanceof CellRange) {
                        CellRange range = (CellRange) source;
                        rangeValue.setStartRow(range.getStartRow());
                        rangeValue.setStartColumn(range.getStartColumn());
                        rangeValue.setEndRow(range.getEndRow());
                        rangeValue.setEndColumn(range.getEndColumn());
                        rangeValue.setLinkHandler(handler);
                        doc.getAuxSheet().setValue(86, this.getLinkId(), rangeValue);
                    }
                }
                // With a word present, one character of paragraph attributes at start is set from
                // an empty set and two characters are refreshed in the view.
                if (word != null) {
                    doc.setParagraphAttributes(start, 1L, new SimpleAttributeSet());
                    ControlUtil.refreshRange(word, start, 2L);
                }
            } else if (this.getLinkKind() == 7) {
                ((CrossRefHandler) doc.getHandler(15)).autoUpdate(start);
            }
        } else {
            // Kinds 0 and 1 need a ClipItem payload; anything else leaves the range as it is.
            if (!(content instanceof ClipItem)) {
                return;
            }
            ClipItem clip = (ClipItem) content;
            ContentHolder clipContent = clip.getOwner();
            boolean isNode = clipContent instanceof SheetNode;
            String blank = " ";
            String text;
            long length;
            // For a non-node clip the text is the clip's string form. With data type 0 it is
            // trimmed, and text that trims to nothing becomes one space so the range keeps a
            // character; for example "   " gives "" and then " ".
            if (!isNode) {
                text = clip.toString();
                if (handler.getDataType() == 0) {
                    text = PasteLinkHelper.trimWhitespace(text);
                    if (text.length() == 0) {
                        text = " ";
                    }
                }
                if (text == null) {
                    return;
                }
                length = text.length();
            } else if (this.getLinkKind() != 0) {
                length = ((SheetNode) clipContent).getLength();
                text = null;
            } else {
                text = clip.toString();
                if (text == null) {
                    length = 0L;
                } else {
                    length = text.length();
                }
            }
            // Nothing is rewritten when the new content has no length.
            if (length <= 0L) {
                return;
            }
            SimpleAttributeSet attrs = new SimpleAttributeSet();
            boolean replaced;
            // Kind 0 first tries replaceText. When that returns false, the text or clip is pasted
            // at start while PasteLinkHelper is suspended. attrPos is the first character after
            // the old text, which now follows the pasted text: start 100, pasted 8 and old 5 give
            // 113. That character's leaf attributes are added to attrs, so the pasted text takes
            // them on with the link tag.
            if (this.getLinkKind() == 0) {
                // A null text gives length 0, so below nothing new is tagged and the old text is
                // removed only if checkInsert allows it.
                if (text == null) {
                    replaced = false;
                    length = 0L;
                } else {
                    long oldLength = end - start;
                    if (!doc.replaceText(start, oldLength, text)) {
                        PasteLinkHelper.setSuspended(true); // choice: "pasting" is the suspended state that DocumentListenerImpl reads while a link pastes
                        if (handler.getDataType() == 0) {
                            if (ContentTypeUtil.isSpecialContentType(word.getComponentType())) { // choice: isSpecialComponent read as ContentTypeUtil.isSpecialContentType (sheet, slide, chart texts)
                                length = ColorHelper.getDefaultProvider().locate(word, start, text);
                            } else {
                                length = PasteController.instance.pasteText(word, start, text);
                            }
                        } else if (ContentTypeUtil.isSpecialContentType(word.getComponentType())) {
                            length = ColorHelper.getDefaultProvider().locate(word, start, clip);
                        } else {
                            length = PasteController.instance.pasteClip(word, start, clip);
                        }
                        PasteLinkHelper.setSuspended(false);
                        long attrPos = start + length + oldLength;
                        try {
                            emo.simpletext.model.AttributeUtils.applyAttributes(attrs, doc.getLeaf(attrPos).getAttributes(), doc); // choice: adding a leaf's attributes to the set is AttributeUtils.applyAttributes (overlays the leaf's resolved attributes)
                        } catch (Exception e) {
                            // keep the default attributes when the following leaf is missing
                        }
                        replaced = false;
                    } else {
                        replaced = true;
                    }
                }
            } else if (handler.getDataType() != 0 || text != null && !text.equals(" ") && text.length() != 0) {
                PasteLinkHelper.setSuspended(true);
                long pastedLength;
                if (ContentTypeUtil.isEmbeddedType(doc.getContentType())) {
                    pastedLength = ColorHelper.getDefaultProvider().locate(word, start, end, clip, false);
                } else {
                    WPShapeMediator mediator = (WPShapeMediator) word.getMediator();
                    EditableObject commentShape = ((CommentHandler) doc.getHandler(3)).getEditCommentShape(word);
                    if (commentShape != null && mediator.getView().isEditing()) {
                        mediator.getView(word).stopEdit();
                        word.getCaret().clearSelection();
                        long position = doc.getPosition(commentShape.getPositionID());
                        this.pmIndex = ((WPDocument) doc).getPM2().storeValue(position, false);
                    }
                    // A failed insertion returns before the pair is touched and leaves the old
                    // text in place.
                    if (!PasteController.instance.insertClip(word, clip, start)) {
                        PasteLinkHelper.setSuspended(false);
                        return;
                    }
                    pastedLength = PasteController.instance.getInsertEnd() > start ? PasteController.instance.getInsertEnd() - start
                            : (text != null && text.length() != 0 ? text : blank).length();
                }
                PasteLinkHelper.setSuspended(false);
                // A node clip reports its own length, which overrides the measured insert.
                length = clip.getOwner() instanceof SheetNode ? ((SheetNode) clip.getOwner()).getLength() : pastedLength;
                replaced = false;
            } else if (!doc.replaceText(start, end - start, text)) {
                PasteLinkHelper.setSuspended(true);
                length = ContentTypeUtil.isEmbeddedType(doc.getContentType()) ? ColorHelper.getDefaultProvider().locate(word, start, " ")
                        : PasteController.instance.pasteText(word, start, " ");
                PasteLinkHelper.setSuspended(false);
                replaced = false;
            } else {
                replaced = true;
            }
            // Puts the pair's start id at start again, ahead of the content that was just inserted
            // there.
            doc.getPM().setPosition(this.positions.get(index).intValue(), start);
            // When the text was inserted rather than replaced, the new text is tagged with the
            // link id and its revision attribute is cleared. In WP documents outside area type 5,
            // any lists it touches are renumbered. The old text, which now follows the new text,
            // is then removed: start 100, end 110 and length 8 remove the 10 characters from 108.
            if (!replaced) {
                AttributeStyleManager styleManager = (AttributeStyleManager) doc.getAttributeStyleManager();
                styleManager.setTarget(attrs, this.getLinkId());
                ArrayList<Integer> list = null;
                styleManager.setRevision(attrs, null);
                doc.setLeafAttributes(start, length, attrs);
                if (ContentTypeUtil.isWPType(doc.getContentType())) {
                    if (ControlUtil.getAreaType(start) != 5) {
                        list = BNUtility.getSelectListArray(doc, start, start + length, null);
                    }
                    if (list != null && list.size() > 0) {
                        ListHandler listHandler = (ListHandler) doc.getHandler(5);
                        long[] offsets = {start};
                        BNUtility.addListUpdateEdit(doc, listHandler, offsets, list, false, true);
                        listHandler.updateBNSequence(list, false, offsets, true);
                    }
                }
                boolean busy = LinkUpdateTask.isBusy();
                LinkUpdateTask.setBusy(false);
                // The old text is removed when something was inserted, or when checkInsert at
                // start allows it.
                if (length != 0L || word.checkInsert(start, 0L)) {
                    doc.remove(start + length, end - start);
                }
                STWord activeWord = ContentTypeUtil.getActiveWord();
                // Mediator state is synchronized only when the rewritten word is the active word
                // in app type 1, compared by hash code.
                if (activeWord != null && MainApp.getInstance().getAppType() == 1 && activeWord.hashCode() == word.hashCode()) {
                    word.getMediator().synchronizeState(word.getMediator().getSelectedObjects());
                }
                LinkUpdateTask.setBusy(busy);
            }
            this.clearUndo(doc);
        }
    }

    /**
     * Clears the recorded edits for this link's document name and sheet index when the undo
     * listener is an UndoEditManager, then asks MainApp to update its undo state from that
     * listener.
     */
    private void clearUndo(Document2 doc) {
        IUndoListener undoListener = doc.getUndoListener();
        if (undoListener instanceof UndoEditManager) {
            ((UndoEditManager) undoListener).clearUndo(doc, this.getDocName(), this.getIndex());
        }
        MainApp.getInstance().updateUndo((UndoManager) undoListener);
    }

    /**
     * Builds the edit that takes the link out once no pairs are left and skipUndo is false, and
     * returns null in every other case. It reattaches the link to an open source, or sets the
     * suppression flag when no source is open. It clears this link id from table 79 with an undo
     * command. For kind 9 it also clears the range value in table 86 and its info object in table
     * 90, each with its own undo edit.
     */
    private Edit createRemoveEdit(Document2 doc) {
        if (this.positions.size() == 0 && !this.skipUndo) {
            CompoundEdit edit = new CompoundEdit();
            DoorsDocument source = DocumentRegistry.find(this.getSourceName());
            if (source != null) {
                edit.addEdit(source.getLinkManager().attachRef(this));
            } else {
                PasteLinkUtil.setSuppressed(PasteLinkUtil.hasOtherLinkedDoor()); // choice: twin ShapeLink.resolve else-branch (no source open after the last position goes): suppression stays on only while another linked door remains
            }
            DoorsRecord auxSheet = doc.getAuxSheet();
            auxSheet.setValue(79, this.getLinkId(), null);
            edit.addEdit(new LinkUndoCommand(auxSheet, false, 79, this.getLinkId(), this, null));
            if (this.getLinkKind() == 9) {
                SheetViewport rangeValue = (SheetViewport) auxSheet.getRaw(86, this.getLinkId());
                int infoId = rangeValue.getAttribute(32713);
                FloatingLayout info = (FloatingLayout) ModelUtil.findObject(doc.getAuxSheet(), 90, infoId);
                auxSheet.setValue(86, this.getLinkId(), null);
                edit.addEdit(new LinkRangeValueAddOrDelEdit(rangeValue, this.getLinkId(), auxSheet));
                if (info != null) {
                    auxSheet.setValue(90, infoId, null);
                    edit.addEdit(new LRInfoAddOrDelEdit(info, infoId, auxSheet));
                }
            }
            edit.end();
            return edit;
        }
        return null;
    }

    protected boolean isEditDocFlag() {
        return this.editDocFlag;
    }

    /**
     * Returns the index of the pair whose half-open range holds offset, or 0 when none does or no
     * document resolves, which looks the same as a hit on the first pair. With pairs at 10..20 and
     * 30..40, offset 35 gives 1, while offset 20 matches neither pair and gives 0.
     */
    public int indexOfRange(long offset) {
        Vector<Integer> list = this.positions;
        if (list != null && list.size() > 0) {
            Document2 doc = this.resolveDocument();
            boolean editFlag = this.editDocFlag;
            if (doc != null) {
                for (int i = 0; i < this.positions.size(); i += 2) {
                    if (doc.getPosition(this.positions.get(i).intValue()) <= offset
                            && doc.getPosition(this.positions.get(i + 1).intValue()) > offset) {
                        this.finishEdit(doc, editFlag);
                        return i / 2;
                    }
                }
                this.finishEdit(doc, editFlag);
            }
        }
        return 0;
    }

    /**
     * Creates position ids for start and end, writes a fresh link-table entry through an undo
     * command fired on the document, and then appends the pair. The returned edit covers only the
     * pair list; the table change was already fired on the document.
     */
    public Edit addRange(long start, long end) {
        Document2 doc = this.resolveDocument();
        boolean editFlag = this.editDocFlag;
        if (doc == null) {
            return null;
        }
        int startId = doc.createPosition(start, true);
        int endId = doc.createPosition(end, false);
        DoorsRecord linkSheet = doc.getSysSheet().getOwner().getSheet(CellLink.LINK_TABLE);
        // The table entry is written only when the link table exists and the slot is not negative.
        if (linkSheet != null && this.getSlot() >= 0) {
            CellRef entry = this.createRef(); // choice: the link-table entry is LinkBase.createRef, as in the twin LinkRangeHandler.copyLinkRange (first commit getCellRef there, joined to createRef)
            doc.fireUndoableEditUpdate(new LinkUndoCommand(linkSheet, true, this.getSheetId(), this.getSlot(),
                    linkSheet.getRaw(this.getSheetId(), this.getSlot()), entry));
            linkSheet.setCellObject(this.getSheetId(), this.getSlot(), entry);
        }
        this.finishEdit(doc, editFlag);
        return this.addPositions(startId, endId);
    }

    @Override
    public Edit resolveModel(Object range) {
        if (this.positions == null) {
            return null;
        }
        Document2 doc = this.resolveDocument();
        boolean editFlag = this.editDocFlag;
        if (doc == null) {
            return null;
        }
        Vector<Integer> before = new Vector<>(this.positions.size());
        for (int i = 0; i < this.positions.size(); i++) {
            before.add(this.positions.get(i));
        }
        if (range instanceof long[]) {
            long[] bounds = (long[]) range;
            for (int i = 0; i < this.positions.size(); i += 2) {
                long start = doc.getPosition(this.positions.get(i).intValue());
                long end = doc.getPosition(this.positions.get(i + 1).intValue());
                if (start >= bounds[0] && end <= bounds[1]) {
                    this.positions.remove(i);
                    this.positions.remove(i);
                    // Stepping back two makes the header's step revisit the same slot, which now
                    // holds the next pair.
                    i -= 2;
                }
            }
        } else if (range == null) {
            this.positions.removeAllElements();
        }
        CompoundEdit edit = new CompoundEdit();
        Vector<Integer> after = new Vector<>(this.positions.size());
        for (int i = 0; i < this.positions.size(); i++) {
            after.add(this.positions.get(i));
        }
        edit.addEdit(new LinkUndoCommand(doc.getAuxSheet(), this, before, after));
        edit.addEdit(this.createRemoveEdit(doc));
        edit.end();
        this.finishEdit(doc, editFlag);
        if (this.getLinkKind() == 9) {
            this.positions = before;
        }
        return edit;
    }

    /**
     * Turns the ids made by the constructor, setStart or setEnd into a pair. When applyTarget is
     * true, that text is first tagged with the link id. The edit is returned to the caller rather
     * than fired.
     */
    public Edit commitRange(boolean applyTarget) {
        Document2 doc = this.resolveDocument();
        boolean editFlag = this.editDocFlag;
        if (doc == null) {
            return null;
        }
        long start = doc.getPosition(this.startPos);
        long end = doc.getPosition(this.endPos);
        if (applyTarget) {
            this.applyTarget(doc, start, end, this.getLinkId());
        }
        this.finishEdit(doc, editFlag);
        return this.addPositions(this.startPos, this.endPos);
    }

    @Override
    public void refresh() {
        if (this.positions == null) {
            return;
        }
        if (this.getShape() != null) {
            PasteLinkUtil.markShape(this.getShape());
        }
    }

    @Override
    public void setOwnerId(int rangeIndex) { // choice: selectRange(int) read as DocLink.setOwnerId (ShapeLink selects its linked item at the index there)
        this.syncState();
        if (this.getLinkKind() == 6) {
            this.shape = null;
        }
        Document2 doc = this.resolveDocument();
        boolean editFlag = this.editDocFlag;
        if (doc != null) {
            Vector<Integer> list = this.positions;
            if (list != null && rangeIndex >= 0 && rangeIndex < list.size() / 2) {
                int i = rangeIndex * 2;
                long start = doc.getPosition(this.positions.get(i).intValue());
                long end = doc.getPosition(this.positions.get(i + 1).intValue());
                if (this.getShape() != null && WpTextUtils.getAreaMask(start) == 5764607523034234880L) {
                    SolidObjectEditor editor = this.getShape().getEditor();
                    // ranges of another text box than the linked one are not selected
                    if (editor instanceof TextObject && (int) ((((TextObject) editor).getStartOffset() & 0xfffffffffffffffL) >> 32)
                            != (int) ((start & 0xfffffffffffffffL) >> 32)) {
                        return;
                    }
                }
                // handler 1 of a word document is its LinkRangeHandler (FUtilities.createHandler)
                LinkRangeHandler handler = (LinkRangeHandler) doc.getHandler(1);
                // Offsets that resolve to -1 are not selected.
                if (start != -1L && end != -1L) {
                    handler.selectLinkRange(PasteLinkUtil.getActiveMediator2(this.getDocName(), this.getIndex()), this.getShape(),
                            this.getIndex(), start, end);
                }
                this.finishEdit(doc, editFlag);
            }
        }
    }

    @Override
    public void handleEvent(int command, Object... args) {
        if (command != 0) {
            if (command != 1) {
                if (command == 3 && this.getLinkKind() == 9) {
                    this.refresh();
                }
            } else {
                this.clearCache();
            }
        } else {
            this.setObjectIndex(((Integer) args[0]).intValue());
        }
    }

    @Override
    public void attach(DoorsDocument source, boolean force) {
        Document2 doc = this.resolveDocument();
        if (doc != null && ContentTypeUtil.isEmbeddedType(doc.getContentType())) {
            TextUtils2.lockView(ColorHelper.getViewController(doc));
        }
        boolean editFlag = this.editDocFlag;
        if (doc != null && this.positions != null) {
            int i = 0;
            while (i < this.positions.size()) {
                if (doc.getPosition(this.positions.get(i).intValue()) >= 0L
                        && doc.getPosition(this.positions.get(i + 1).intValue()) >= 0L) {
                    i += 2;
                    continue;
                }
                this.positions.remove(i);
                this.positions.remove(i);
            }
        }
        // finishEdit ends the shape's edit session here whether or not a document resolved.
        this.finishEdit(doc, editFlag);
        DoorsDocument sourceDoc = DocumentRegistry.find(this.getSourceName());
        if (sourceDoc != null) {
            if (sourceDoc.getLinkManager().findRangeLink((DocLink) this, false) == null) { // choice: no full load for the lookup
                return;
            }
            LinkHandler handler = sourceDoc.getLinkManager().findRangeLink(this, false);
            if (handler != null) {
                handler.setLinkType(this.getLinkKind());
                // The refresh is skipped only when the handler's source is this same document and
                // force is true.
                if (handler.getSourceName() != this.getDocName() || !force) {
                    this.update(handler);
                }
            }
        }
        if (doc != null && ContentTypeUtil.isEmbeddedType(doc.getContentType())) {
            TextUtils2.unlockView(ColorHelper.getViewController(doc));
        }
    }

    /**
     * Sets the cache that resolveDocument returns while no shape text editor applies; it is
     * dropped again once its sheet or that sheet's owner is gone.
     */
    public void setDocument(Document2 document) {
        this.document = document;
    }

    /**
     * With exactly one pair, its two ids are moved to the new offsets. Any other list, including
     * one with several pairs, is replaced by a single new pair, with the start id made with true
     * and the end id with false.
     */
    public void setRange(Document2 doc, long start, long end) {
        Vector<Integer> list = this.positions;
        if (list != null && list.size() == 2) {
            doc.setPosition(this.positions.get(0).intValue(), start);
            doc.setPosition(this.positions.get(1).intValue(), end);
        } else {
            int startId = doc.createPosition(start, true);
            int endId = doc.createPosition(end, false);
            (this.positions = new Vector<>(2)).add(Integer.valueOf(startId));
            this.positions.add(Integer.valueOf(endId));
        }
    }

    /**
     * Ends the shape's edit document only when editFlag shows that the matching resolveDocument
     * call began it, so an edit already open elsewhere stays open.
     */
    protected void finishEdit(Document2 doc, boolean editFlag) {
        if (editFlag) {
            EditableObject obj = this.shape;
            if (obj != null && obj.getEditor() instanceof TextObject) {
                ((TextObject) this.shape.getEditor()).endEditDoc(doc);
            }
        }
    }

    @Override
    public boolean visit(LinkHandler handler) {
        if (this.getLinkKind() != 9 && LinkOptions.isLinkLocked()) {
            return true;
        }
        if (handler != null && this.positions != null) {
            this.linkRecord = handler;
            return this.applyLinks();
        }
        this.getModel();
        return true;
    }

    /**
     * A match needs the same shape, or no shape on either side with objectIndex -1, plus the same
     * source name, sheet id and link kind.
     */
    public boolean matches(LinkHandler handler, EditableObject obj, int linkKind) {
        return (obj == null && this.objectIndex == -1 || obj != null && this.getShape() == obj)
                && handler.getSourceName() == this.getSourceName() && handler.getSheetId() == this.getSheetId()
                && linkKind == this.getLinkKind();
    }

    @Override
    public void adjustAfterOpen(DoorsRecord sheet, int sheetIndex, int recordIndex) {
        super.adjustAfterOpen(sheet, sheetIndex, recordIndex);
        int[] saved = this.savedPositions;
        if (saved != null && saved.length > 0) {
            if (this.getLinkKind() != 12) {
                this.positions = new Vector<>(this.savedPositions.length);
                for (int i = 0; i < this.savedPositions.length; i++) {
                    this.positions.add(Integer.valueOf(this.savedPositions[i]));
                }
            } else {
                this.packedRange = ((long) this.savedPositions[0] << 32) + this.savedPositions[1];
            }
        }
        this.getSlot();
    }

    @Override
    public void adjustBeforeSave(DoorsRecord sheet, int sheetIndex, int recordIndex) {
        super.adjustBeforeSave(sheet, sheetIndex, recordIndex);
        if (this.getLinkKind() == 12) {
            int[] packed = new int[2];
            this.savedPositions = packed;
            long range = this.packedRange;
            packed[0] = (int) (range >> 32);
            packed[1] = (int) range;
        } else {
            Vector<Integer> list = this.positions;
            if (list != null) {
                int size = list.size();
                if (size > 0) {
                    this.savedPositions = new int[size];
                    for (int i = 0; i < size; i++) {
                        this.savedPositions[i] = this.positions.get(i).intValue();
                    }
                }
            }
        }
    }

    @Override
    public int getCount() {
        Vector<Integer> list = this.positions;
        return list == null ? 0 : list.size() / 2;
    }

    /**
     * Appends one pair and returns an undo command holding before and after copies; the before
     * copy is null when the list is created here. The edit is returned and not fired, so the
     * caller must record it.
     */
    public Edit addPositions(int startId, int endId) {
        Document2 doc = this.resolveDocument();
        boolean editFlag = this.editDocFlag;
        if (doc == null) {
            return null;
        }
        Vector<Integer> list = this.positions;
        LinkUndoCommand edit;
        if (list == null) {
            (this.positions = new Vector<>(2)).add(Integer.valueOf(startId));
            this.positions.add(Integer.valueOf(endId));
            Vector<Integer> after = new Vector<>(this.positions.size());
            for (int i = 0; i < this.positions.size(); i++) {
                after.add(this.positions.get(i));
            }
            edit = new LinkUndoCommand(doc.getAuxSheet(), this, null, after);
        } else {
            Vector<Integer> before = new Vector<>(this.positions.size());
            for (int i = 0; i < this.positions.size(); i++) {
                before.add(this.positions.get(i));
            }
            this.positions.add(Integer.valueOf(startId));
            this.positions.add(Integer.valueOf(endId));
            Vector<Integer> after = new Vector<>(this.positions.size());
            for (int i = 0; i < this.positions.size(); i++) {
                after.add(this.positions.get(i));
            }
            edit = new LinkUndoCommand(doc.getAuxSheet(), this, before, after);
        }
        this.finishEdit(doc, editFlag);
        return edit;
    }

    /**
     * Clears both caches, so the next getShape and resolveDocument look them up again for the new
     * index.
     */
    public void setObjectIndex(int objectIndex) {
        this.objectIndex = objectIndex;
        this.shape = null;
        this.document = null;
    }

    /**
     * Only startPos changes; existing pairs stay as they are until commitRange adds the new ids.
     */
    public void setStart(long start) {
        Document2 doc = this.resolveDocument();
        boolean editFlag = this.editDocFlag;
        if (doc != null) {
            this.startPos = doc.createPosition(start, true);
        }
        this.finishEdit(doc, editFlag);
    }

    @Override
    public void detach(DoorsDocument source, boolean force) {
        Vector<Integer> list = this.positions;
        if (list != null && list.size() >= 2) {
            Document2 doc = this.resolveDocument();
            boolean editFlag = this.editDocFlag;
            if (doc == null) {
                return;
            }
            for (int i = 0; i < this.positions.size(); i += 2) {
                long start = doc.getPosition(this.positions.get(i).intValue());
                long end = doc.getPosition(this.positions.get(i + 1).intValue());
                if (start >= end) {
                    this.positions.remove(i);
                    this.positions.remove(i);
                    i -= 2;
                } else if (this.getLinkKind() == 9) {
                    LinkRangeUtil.disConnectLR(PasteLinkUtil.getWordForLink(this.getDocName(), this.getIndex(), start,
                            this.getObjectIndex()), doc, start, end);
                    this.clearUndo(doc);
                }
            }
            this.finishEdit(doc, editFlag);
        }
    }

    @Override
    public void setPendingIds(Vector<Integer> list) {
        if (list != null) {
            this.positions = (Vector) list.clone();
        }
    }

    @Override
    public Edit getModel() {
        Vector<Integer> list = this.positions;
        if (list != null && list.size() >= 2) {
            Document2 doc = this.resolveDocument();
            boolean editFlag = this.editDocFlag;
            if (doc == null) {
                return null;
            }
            for (int i = 0; i < this.positions.size(); i += 2) {
                long start = doc.getPosition(this.positions.get(i).intValue());
                long end = doc.getPosition(this.positions.get(i + 1).intValue());
                if (start >= end) {
                    this.positions.remove(i);
                    this.positions.remove(i);
                    i -= 2;
                } else if (this.getLinkKind() == 9) {
                    LinkRangeUtil.disConnectLR(PasteLinkUtil.getWordForLink(this.getDocName(), this.getIndex(), start,
                            this.getObjectIndex()), doc, start, end);
                    this.clearUndo(doc);
                } else if (this.getLinkKind() == 7) {
                    doc.getAuxSheet().setValue(79, this.getLinkId(), null);
                    CrossRefHandler handler = (CrossRefHandler) doc.getHandler(15);
                    handler.sourceDelete = true;
                    handler.autoUpdate(start);
                    handler.sourceDelete = false;
                }
            }
            this.finishEdit(doc, editFlag);
        }
        return null;
    }

    /**
     * Removes the first entry equal to each id value, matched by Integer equality rather than by
     * pair slot, and returns the undo command; with no document or an empty list it returns null.
     */
    public Edit removePositions(int startId, int endId) {
        Document2 doc = this.resolveDocument();
        boolean editFlag = this.editDocFlag;
        if (doc == null) {
            return null;
        }
        Vector<Integer> list = this.positions;
        if (list != null && list.size() > 0) {
            Vector<Integer> before = new Vector<>(this.positions.size());
            for (int i = 0; i < this.positions.size(); i++) {
                before.add(this.positions.get(i));
            }
            this.positions.remove(new Integer(startId));
            this.positions.remove(new Integer(endId));
            Vector<Integer> after = new Vector<>(this.positions.size());
            for (int i = 0; i < this.positions.size(); i++) {
                after.add(this.positions.get(i));
            }
            return new LinkUndoCommand(doc.getAuxSheet(), this, before, after);
        }
        this.finishEdit(doc, editFlag);
        return null;
    }

    public void setEnd(long end) {
        Document2 doc = this.resolveDocument();
        boolean editFlag = this.editDocFlag;
        if (doc != null) {
            this.endPos = doc.createPosition(end, false);
        }
        this.finishEdit(doc, editFlag);
    }

    /**
     * Returns null when there are no positions. While LinkOptions reports copying, it returns a
     * real copy with its own pair list and empty caches; at any other time it returns this object
     * itself.
     */
    @Override
    public Object clone() {
        if (this.positions == null) {
            return null;
        }
        if (LinkOptions.isCopying()) {
            PasteLinkRange copy = (PasteLinkRange) super.clone();
            copy.setPendingIds((Vector) this.positions.clone());
            copy.shape = null;
            copy.document = null;
            return copy;
        }
        return this;
    }

    /**
     * Resolves startPos to an offset, or -1 with no document. For kind 9 it also caches the offset
     * plus one for getEnd: a start of 40 makes getEnd return 41.
     */
    public long getStart() {
        Document2 doc = this.resolveDocument();
        boolean editFlag = this.editDocFlag;
        if (doc == null) {
            return -1L;
        }
        long start = doc.getPosition(this.startPos);
        this.finishEdit(doc, editFlag);
        if (this.getLinkKind() == 9) {
            this.cachedEnd = 1L + start;
        }
        return start;
    }

    @Override
    public void dispose() {
        super.dispose();
        this.document = null;
        this.shape = null;
    }

    @Override
    public boolean isReady() {
        Vector<Long> values = this.getPositionValues();
        if (values == null) {
            return false;
        }
        for (int i = 0; i < values.size(); i++) {
            long start = values.get(i).longValue();
            i++;
            if (start < values.get(i).longValue()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getDoorsObjectType() {
        return 3538944;
    }

    @Override
    public Vector<Integer> getPendingIds() {
        return this.positions;
    }

    /**
     * Kind 9 returns the value cached by getStart without resolving the document; other kinds
     * resolve endPos, or return -1 when no document resolves.
     */
    public long getEnd() {
        if (this.getLinkKind() == 9) {
            return this.cachedEnd;
        }
        Document2 doc = this.resolveDocument();
        boolean editFlag = this.editDocFlag;
        if (doc == null) {
            return -1L;
        }
        long end = doc.getPosition(this.endPos);
        this.finishEdit(doc, editFlag);
        return end;
    }

    public int getObjectIndex() {
        return this.objectIndex;
    }

    /**
     * The id of the document the range was linked from: the one bound as target when the link was
     * made or restored (bindTarget, which also caches its name); -1 when none is bound.
     */
    public int getCachedDocument() {
        return this.target == null ? -1 : this.target.getId();
    }

    /**
     * Whether a stored range can no longer be resolved: no document resolves, or one of the
     * position ids is lost (a negative offset, the pairs getPositionValues drops). The ids are
     * only read here.
     */
    public boolean hasInvalidRange() {
        Document2 doc = this.resolveDocument();
        boolean editFlag = this.editDocFlag;
        if (doc == null) {
            return true;
        }
        boolean invalid = false;
        Vector<Integer> list = this.positions;
        for (int i = 0; list != null && i < list.size(); i++) {
            if (doc.getPosition(list.get(i).intValue()) < 0L) {
                invalid = true;
                break;
            }
        }
        this.finishEdit(doc, editFlag);
        return invalid;
    }

    /**
     * Resolves the ids to offsets in pair order and removes pairs with a lost position from
     * positions itself. For example, ids resolving to -1, 15, 20 and 30 drop the first pair and
     * return 20 and 30. Any exception gives null.
     */
    public Vector<Long> getPositionValues() {
        try {
            Document2 doc = this.resolveDocument();
            boolean editFlag = this.editDocFlag;
            if (doc != null && this.positions != null) {
                Vector<Long> values = new Vector<>(this.positions.size());
                int i = 0;
                while (i < this.positions.size()) {
                    // a pair with a lost position is dropped as a whole
                    if (doc.getPosition(this.positions.get(i).intValue()) < 0L) {
                        if (i % 2 == 0) {
                            this.positions.remove(i);
                            this.positions.remove(i);
                            continue;
                        }
                        this.positions.remove(i - 1);
                        this.positions.remove(i - 1);
                        continue;
                    }
                    // For kind 9 the second value is the first plus one, not the stored end
                    // offset.
                    values.add(i == 1 && this.getLinkKind() == 9 ? Long.valueOf(values.get(0).longValue() + 1L)
                            : Long.valueOf(doc.getPosition(this.positions.get(i).intValue())));
                    i++;
                }
                this.finishEdit(doc, editFlag);
                return values;
            }
            this.finishEdit(doc, editFlag);
        } catch (Exception e) {
            // positions that can no longer be resolved yield no values
        }
        return null;
    }

    /**
     * Looks the shape up again on each call while it is unset and objectIndex is not -1, so a
     * failed lookup is simply retried next time.
     */
    protected EditableObject getShape() {
        if (this.objectIndex != -1 && this.shape == null) {
            this.shape = PasteLinkUtil.findObjectInDoor(this.getDocName(), this.getIndex(), this.objectIndex);
        }
        return this.shape;
    }

    /**
     * With a shape whose editor is a TextObject, the editor's document is opened with
     * beginEditDoc, and editDocFlag records whether this call began that edit. The caller must
     * pass that flag to finishEdit. Otherwise the cached document is used, or one is found by
     * document name and sheet index.
     */
    protected Document2 resolveDocument() {
        if (this.getShape() != null && this.shape.getEditor() instanceof TextObject) {
            this.editDocFlag = !((TextObject) this.shape.getEditor()).isEditDoc();
            return ((TextObject) this.shape.getEditor()).beginEditDoc();
        }
        Document2 cached = this.document;
        if (cached != null && (cached.getSysSheet() == null
                || this.document.getSysSheet() != null && this.document.getSysSheet().getOwner() == null)) {
            this.document = null;
        }
        if (this.document == null) {
            DoorsDocument doorsDoc = DocumentRegistry.find(this.getDocName());
            if (doorsDoc != null) {
                DoorsRecord sheet = doorsDoc.getSheet(this.getIndex());
                Document2 found;
                // The lookup is given an offset from the sheet's position cache: the first pair's
                // start id when there is a pair, otherwise startPos when it is non-zero. Offset 0
                // is used in every other case.
                if (sheet != null && PositionCache.getInstance(sheet).hasValues()) { // choice: the sheet's position data that the branch reads its offsets from (PositionCache, as below) is held
                    Vector<Integer> list = this.positions;
                    if (list != null && list.size() > 1) {
                        found = PasteLinkUtil.getDocumentByLink(this.getDocName(), this.getIndex(),
                                PositionCache.getInstance(sheet).getValue(this.positions.get(0).intValue()), this.getObjectIndex());
                    } else if (this.startPos == 0) {
                        found = PasteLinkUtil.getDocumentByLink(this.getDocName(), this.getIndex(), 0L, this.getObjectIndex());
                    } else {
                        found = PasteLinkUtil.getDocumentByLink(this.getDocName(), this.getIndex(),
                                PositionCache.getInstance(sheet).getValue(this.startPos), this.getObjectIndex());
                    }
                } else {
                    found = PasteLinkUtil.getDocumentByLink(this.getDocName(), this.getIndex(), 0L, this.getObjectIndex());
                }
                this.document = found;
            }
        }
        return this.document;
    }

    public void clearCache() {
        this.shape = null;
        this.document = null;
    }

    /**
     * Returns the cache as it stands, without resolving; it can be null.
     */
    public Document2 getDocument() {
        return this.document;
    }

    /** Same as {@link #visit}, under the name this class's callers use. */
    public boolean update(LinkHandler handler) {
        return visit(handler);
    }

    /** Same as {@link #getCount}, under the name this class's callers use. */
    public int getRangeCount() {
        return getCount();
    }

    /**
     * Rebuilds the live position list from the copy saved with the document when it is missing,
     * as the twin MultiRangeLink.refreshState does before selecting a range (kind 12 keeps a
     * packed range instead; see adjustAfterOpen).
     */
    private void syncState() {
        // At least two saved ids are needed; the rebuilt list is a copy, so savedPositions keeps
        // its values until adjustBeforeSave writes it again.
        if (this.positions == null && this.savedPositions != null && this.savedPositions.length > 1
                && this.getLinkKind() != 12) {
            this.positions = new Vector<>(this.savedPositions.length);
            for (int i = 0; i < this.savedPositions.length; i++) {
                this.positions.add(Integer.valueOf(this.savedPositions[i]));
            }
        }
    }
}
