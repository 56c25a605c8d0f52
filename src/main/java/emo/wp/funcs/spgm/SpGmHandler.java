/*
 * Runs an interactive spelling check over a word-processing document, using a DocumentInfo that
 * reports the errors. hasSpellingError pulls text from nextSentence, which cuts each paragraph
 * into runs of visible text split at fields, notes, shapes and similar leaves. The search stops at
 * the first reported word that is not flagged as ignored. The caller then acts on the editor
 * selection through highlightWord, replaceWord, deleteText, setIgnoreWord or undoIgnoreWord; a
 * replacement becomes one undoable edit named "更改拼写", which undoReplace matches. Positions live as
 * int handles in the document's position cache, are shared by these methods, and are released by
 * finishSpellingCheck or dispose.
 */
package emo.wp.funcs.spgm;

import android.view.ViewParent;

import com.android.a.a.ae;

import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.SolidObjectEditor;
import emo.editor.control.ViewController;
import emo.i.io.DocumentInfo;
import app.table.action.DocumentChecker;
import app.table.action.EditorControl;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.doc.model.UndoManager;
import app.ui.widget.PositionCache;
import emo.commonkit.segment2.CharUtil;
import emo.commonkit.segment.Term;
import emo.commonkit.spell.check.SpellChecker;
import app.doors.DoorsRecord;
import emo.doors.settings.AppSettings;
import emo.main.MainApp;
import emo.simpletext.control.STWord;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.table.TableHelper;
import emo.simpletext.section.SectionAttrHelper;
import emo.system.MessageDialog;
import app.wp.control.AttrApplier;
import app.wp.control.ControlUtil;
import app.wp.control.TextObject;
import emo.wp.funcs.FUtilities;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

import java.util.ArrayList;

/**
 * Also a Runnable: update() arms runFlag, and run() then resumes the background checker at the
 * caret, so run does nothing unless update was called since the last run.
 */
public class SpGmHandler implements Runnable {
    private STWord word;
    private Document2 doc;
    /**
     * Handle in pm for the document offset where the current text run starts; hasSpellingError
     * adds in-run indexes to it, and highlightWord maps highlights from it.
     */
    private int spellingOff;
    /**
     * Handle for the offset where the current search began; nextSentence stops wrapping around
     * once it comes back to this offset.
     */
    private int spellingStartOff;
    /**
     * Handle for the offset of the next paragraph nextSentence will read; getNextSentenceOff moves
     * it past protected sections.
     */
    private int nextSentenceOff;
    /**
     * Read only by getNextSentenceOff: protected sections are skipped only when this value is at
     * or below the offset being advanced to.
     */
    private long sectionEnd;
    /**
     * The last highlight request (index and length within the run) and the base it was mapped
     * from; finishSpellingCheck and resetValueForIgnoreWord reset the index and length to -1.
     */
    private int highlightStart;
    private int highlightLen;
    private int highlightPostion;
    private long highlightBaseStart;
    /**
     * Parallel queues filled by filteSpelling: each entry pairs a handle to a run's start offset
     * with that run's visible text, and nextSentence takes both from the front together.
     */
    private ArrayList<Integer> spellingOffset;
    private ArrayList<String> spellingText;
    private Paragraph currParaElem;
    private PositionCache pm;
    private AttributeStyleManager asm;
    private LayoutContext docAttr;
    /**
     * Set when the user declines the object-selection prompt; finishSpellingCheck then leaves the
     * selection and the caret alone.
     */
    private boolean noContinue;
    /**
     * Armed when an error is found, so that the first replaceWord for it clears the undo manager's
     * active edit.
     */
    private boolean firstReplaceWord;
    /**
     * While set, replaceWord leaves view events stopped; changeAllEnd restarts them and scrolls to
     * the handle kept in changeAllStart.
     */
    private boolean isChangeAll;
    private int changeAllStart;
    /**
     * Handles to the user's original selection, which checkAreaRange and finishSpellingCheck
     * restore; spellStart and spellEnd hold the checked range, which compact mode widens to whole
     * paragraphs.
     */
    private int seleStart;
    private int seleEnd;
    private int spellStart;
    private int spellEnd;
    /**
     * True when hasSpellingError has already shown the object-selection prompt, which stops
     * checkAreaRange from asking again.
     */
    private boolean isMessage;
    private boolean runFlag;
    //检测超链接
    private boolean checkHyperlink;
    //是否包含隐藏文字
    private boolean isHideText;
    /**
     * Whether the check is limited to a selection; it is cleared when the user agrees to continue
     * past the selection.
     */
    private boolean hasSelection;

    /**
     * The editor's document must be a WPDocument with an AttributeStyleManager, because both are
     * cast here without a check.
     */
    public SpGmHandler(STWord word) {
        this.spellingOff = 0;
        this.spellingStartOff = 0;
        this.nextSentenceOff = 0;
        this.spellingOffset = new ArrayList();
        this.spellingText = new ArrayList();
        this.docAttr = new LayoutContext();
        this.runFlag = false;
        this.word = word;
        this.doc = word.getDocument();
        this.pm = ((WPDocument) this.doc).getPM2();
        this.asm = (AttributeStyleManager) this.doc.getAttributeStyleManager();
    }

    public void cancelPerformed() {
    }

    /**
     * Closes a change-all batch: replaceWord skipped startViewEvent during the batch, so view
     * events restart here, the view scrolls to where the batch began, and the handle is freed.
     * Does nothing if changeAllStart was not called.
     */
    public void changeAllEnd() {
        if (this.isChangeAll) {
            this.isChangeAll = false;
            this.word.startViewEvent();
            ae rect = this.word.modelToView(this.pm.getValue(this.changeAllStart), false);
            if (rect != null) {
                this.word.scrollRectToVisible(rect);
            }
            this.pm.removeValue(this.changeAllStart);
        }
    }

    /**
     * Call this before a series of replaceWord calls that should share one view refresh; the
     * selection start is kept as a handle for changeAllEnd.
     */
    public void changeAllStart() {
        this.isChangeAll = true;
        this.changeAllStart = this.pm.storeValue(this.word.getSelectionStart(), false);
    }

    /**
     * Selects the run-relative range pos..pos+len, then removes the selected text through
     * doStringReplace with null text; doStringReplace always returns true, so view events restart
     * here.
     */
    public boolean deleteText(int pos, int len) {
        highlightWord(pos, len);
        if (doStringReplace(pos, this.word.getSelectionStart(), this.word.getSelectionEnd(), null)) {
            this.word.startViewEvent();
            return true;
        }
        return false;
    }

    /**
     * Frees the run handles and the queued runs, then drops all references; methods that use pm or
     * word cannot run on this instance afterwards.
     */
    public void dispose() {
        this.pm.removeValue(this.spellingOff);
        this.pm.removeValue(this.spellingStartOff);
        this.pm.removeValue(this.nextSentenceOff);
        if (this.spellingOffset != null) {
            int size = this.spellingOffset.size();
            for (int i = 0; i < size; i++) {
                this.pm.removeValue(this.spellingOffset.remove(0).intValue());
            }
            this.spellingOffset = null;
        }
        if (this.spellingText != null) {
            this.spellingText.clear();
            this.spellingText = null;
        }
        if (this.docAttr != null) {
            this.docAttr.reset();
            this.docAttr = null;
        }
        this.word = null;
        this.doc = null;
        this.pm = null;
        this.asm = null;
        this.currParaElem = null;
        this.runFlag = false;
        this.checkHyperlink = false;
    }

    /**
     * Ends a pass. It frees the run handles and queued runs and, unless the user declined the
     * prompt, puts back the user's selection (only if it still has positive length) or the caret.
     * It shows message c10542 when SpellChecker is enabled, which hasSpellingError sets when it
     * runs out of text.
     */
    public void finishSpellingCheck() {
        long selStart;
        long selEnd;
        this.pm.removeValue(this.spellingOff);
        this.spellingOff = 0;
        this.pm.removeValue(this.spellingStartOff);
        this.spellingStartOff = 0;
        this.pm.removeValue(this.nextSentenceOff);
        this.nextSentenceOff = 0;
        this.sectionEnd = -1;
        if (this.spellingOffset != null) {
            int size = this.spellingOffset.size();
            for (int i = 0; i < size; i++) {
                this.pm.removeValue(this.spellingOffset.remove(0).intValue());
            }
        }
        if (this.spellingText != null) {
            this.spellingText.clear();
        }
        if (!this.noContinue) {
            if (this.hasSelection) {
                selStart = this.pm.getValue(this.seleStart);
                selEnd = this.pm.getValue(this.seleEnd);
                if (selEnd > selStart) {
                    this.word.select(selStart, selEnd);
                }
            } else {
                EditorControl caret = this.word.getCaret();
                ControlUtil.restoreCaret(this.word, caret.getPosition(), caret.getMark());
            }
        }
        this.pm.removeValue(this.seleStart);
        this.pm.removeValue(this.seleEnd);
        if (SpellChecker.isEnabled()) {
            MessageDialog.showOnUiThread("c10542");
        }
        this.highlightStart = -1;
        this.highlightLen = -1;
        this.noContinue = false;
    }

    public Document2 getDocument() {
        return this.doc;
    }

    public STWord getEditor() {
        return this.word;
    }

    /**
     * Searches forward from the selection start for the next reported error. Returns true with the
     * word's run recorded; returns false when the text runs out, the user declines a prompt, or
     * the DocumentInfo reports an empty word.
     */
    public boolean hasSpellingError(DocumentInfo info) {
        // Settings are reread on each call; checkHyperlink decides whether hyperlink leaves split
        // runs in isCheckSpecial.
        this.checkHyperlink = AppSettings.isShowScrollBars();
        this.docAttr.allTextShown = AppSettings.isAllTextShown((WPDocument) this.doc);
        boolean isCompactMode = AppSettings.isCompactModeEnabled();
        this.docAttr.showHiddenMark = this.word.isShowHiddenMark();
        long p1Value = this.word.getSelectionStart();
        long p2Value = this.word.getSelectionEnd();
        EditableObject[] editables = this.word.getMediator().getSelectedObjects();
        this.isMessage = false;
        // When objects are selected, showMessage decides whether to prompt. It prompts for an
        // inline object outside editing, or for a single floating object that is not text (or is
        // layout type 6 text not being edited); several objects, or an inline one while editing,
        // skip the prompt.
        if (editables != null && editables.length > 0) {
            SolidObjectEditor obj = editables[0].getContent();
            boolean showMessage;
            if (!editables[0].isInline() || this.word.getMediator().getView().isEditing()) {
                if (editables.length == 1 && !editables[0].isInline()) {
                    boolean isText = obj instanceof TextObject;
                    showMessage = !isText || isText && editables[0].getLayoutType() == 6
                            && !this.word.getMediator().getView().isEditing();
                } else {
                    showMessage = false;
                }
            } else {
                showMessage = true;
            }
            this.isMessage = showMessage;
            if (showMessage) {
                // With no current canvas, the selection collapses to its end before the prompt.
                if (this.word.getMediator().getCurrentCanvas() != null) {
                    this.word.getMediator().deSelectAll();
                    this.word.select(p1Value, p2Value);
                } else {
                    p1Value = p2Value;
                }
                // Any non-zero answer cancels the check and marks noContinue.
                if (MessageDialog.showOnUiThread("c50797") != 0) {
                    this.noContinue = true;
                    return false;
                }
                // For an offset of the type tested here, the object at p1 is selected instead.
                // When it holds text and is not type 23, it is opened for editing, through the
                // parent ViewController's mediator when the app type is 0.
                if (WpTextUtils.getOffsetType(p1Value) == 5764607523034234880L) {
                    editables[0].setSelected(this.word.getMediator().getView(), false);
                    editables[0] = TableHelper.findObjectByIndex(this.doc, p1Value);
                    if (editables[0] != null && editables[0].getType() != 23) {
                        SolidObjectEditor content = editables[0].getContent();
                        if (content instanceof TextObject) {
                            editables[0].setSelected(this.word.getMediator().getView(), true);
                            if (MainApp.getInstance().getAppType() == 0) {
                                ViewParent parent = this.word.getParent();
                                if (parent instanceof ViewController) {
                                    ViewController vc = (ViewController) parent;
                                    if (vc.getAppType() == 0) {
                                        EditorController ec = vc.getMediator();
                                        if (ec != null && ec.getView() != null) {
                                            ec.getView().beginEdit(editables[0], true);
                                        }
                                    }
                                }
                            } else {
                                this.word.getMediator().getView().beginEdit(editables[0], true);
                            }
                        }
                    }
                } else {
                    this.word.getMediator().deSelectAll();
                }
            } else if (editables.length <= 1) {
                if (obj instanceof TextObject && !editables[0].isLocked()) {
                    this.word.getMediator().getView().beginEdit(editables[0], true);
                    p1Value = this.word.getSelectionStart();
                    p2Value = this.word.getSelectionEnd();
                }
            } else {
                this.word.getMediator().deSelectAll();
            }
        }
        // Makes sure the kind-1 aux range array exists; isIgnoreWord, setIgnoreWord and
        // undoIgnoreWord all use kind 1.
        if (SectionAttrHelper.getAuxArray(this.doc, p1Value, 1) == null) {
            SectionAttrHelper.createAuxArray(this.doc, p1Value, 1);
        }
        // Inside a comment, the area start is raised to the comment's initial caret position, and
        // the search never starts before the area start.
        long areaStartOffset = this.doc.getAreaStartOffset(p1Value);
        if (ControlUtil.isInComment(this.word.getComponentType(), p1Value)) {
            areaStartOffset = getCommnetRealStartOffset(areaStartOffset);
        }
        p1Value = Math.max(p1Value, areaStartOffset);
        // An area holding at most one character has nothing to check.
        if (areaStartOffset >= this.doc.getAreaEndOffset(p1Value) - 1) {
            SpellChecker.setEnabled(true);
            return false;
        }
        this.hasSelection = p1Value != p2Value;
        if (this.hasSelection) {
            this.seleStart = this.pm.storeValue(p1Value, true);
            this.seleEnd = this.pm.storeValue(p2Value, false);
        }
        // Compact mode widens the checked range to whole paragraphs.
        long endOffset;
        if (isCompactMode) {
            p1Value = this.doc.getParagraph(p1Value).getStartOffset(this.doc);
            endOffset = this.doc.getParagraph(p2Value).getEndOffset(this.doc);
        } else {
            endOffset = p2Value;
        }
        if (this.hasSelection) {
            this.spellStart = this.pm.storeValue(p1Value, true);
            this.spellEnd = this.pm.storeValue(endOffset, false);
        }
        // The outer loop repeats only when checkAreaRange returned 0, meaning the user chose to go
        // past the selection; hasSelection is then false, and the search restarts from p1Value.
        boolean isBreak;
        do {
            this.pm.removeValue(this.spellingStartOff);
            this.spellingStartOff = this.pm.storeValue(p1Value, false);
            this.pm.removeValue(this.nextSentenceOff);
            this.nextSentenceOff = this.pm.storeValue(p1Value, false);
            String tmp = nextSentence();
            if (tmp == null) {
                SpellChecker.setEnabled(true);
                return false;
            }
            // p1 is the document offset of the current run, and offset counts the characters
            // already cut from the front of tmp, so in-run indexes map back to the document.
            long p1 = this.pm.getValue(this.spellingOff);
            int offset = 0;
            isBreak = false;
            do {
                info.process(tmp);
                boolean found = false;
                if (info.isVisible()) {
                    int po = info.getCount();
                    String errWord = info.getTitle();
                    if (errWord == null || errWord.length() < 1) {
                        return false;
                    }
                    // Example: with a run at 100, offset 0 and the error "teh" at index 4, wordEnd
                    // is 107 and the word spans 104..107.
                    long wordEnd = offset + (po + p1 + errWord.length());
                    boolean ignore = isIgnoreWord(wordEnd - errWord.length(), wordEnd);
                    // An ignored word, or one ending before the selection end, is cut from tmp
                    // together with everything before it, so the next process call resumes after
                    // it; with po 4 and length 3, offset grows by 7.
                    if (ignore || (this.hasSelection && wordEnd < p2Value)) {
                        offset += errWord.length() + po;
                        tmp = tmp.substring(po + errWord.length());
                    }
                    // 1 continues, 0 restarts the outer loop without the selection limit, and -1
                    // stops.
                    int range = checkAreaRange(wordEnd, p1, ignore);
                    if (range < 1) {
                        if (range == 0) {
                            // the selection was dropped, restart checking from the beginning
                            isBreak = true;
                            break;
                        }
                        return false;
                    }
                    found = !ignore;
                } else if (info.isReady()) {
                    ArrayList<Term> terms = info.getItems();
                    int size = terms != null ? terms.size() : 0;
                    for (int i = 0; i < size; i++) {
                        Term term = terms.get(i);
                        String termWord = term.getWord();
                        long wordEnd = term.getStart() + p1 + termWord.length() + offset;
                        boolean ignore = isIgnoreWord(wordEnd - termWord.length(), wordEnd);
                        if (!ignore) {
                            int range = checkAreaRange(wordEnd, p1, ignore);
                            if (range < 1) {
                                if (range == 0) {
                                    isBreak = true;
                                    break;
                                }
                                return false;
                            }
                            found = true;
                            break;
                        }
                    }
                }
                // The next search restarts at the start of this run, the run queue is dropped, and
                // the first replaceWord for this error will clear the active edit.
                if (found) {
                    this.pm.removeValue(this.spellingStartOff);
                    this.spellingStartOff = this.pm.storeValue(this.pm.getValue(this.spellingOff), false);
                    this.pm.removeValue(this.nextSentenceOff);
                    this.nextSentenceOff = this.pm.storeValue(this.pm.getValue(this.spellingOff), false);
                    resetValueForIgnoreWord();
                    this.firstReplaceWord = true;
                    return true;
                }
                // A new run is fetched when the current one is used up or the info reported no
                // single visible error; an ignored word with text left after it keeps the same
                // run.
                if (tmp == null || tmp.length() <= 1 || !info.isVisible()) {
                    tmp = nextSentence();
                    p1 = this.pm.getValue(this.spellingOff);
                    offset = 0;
                }
            } while (tmp != null);
        } while (isBreak);
        SpellChecker.setEnabled(true);
        resetValueForIgnoreWord();
        return false;
    }

    /**
     * Returns 1 to go on. With a selection, it restores the original selection and asks via
     * message c50797 in four cases: an ignored word reaches the last selected character; the run
     * base reaches it; the base is at or before the range start while a different paragraph is
     * current; or the editor selection extends past it with an ignored word. Answer 0 clears
     * hasSelection and returns 0; any other answer returns -1. isMessage suppresses the question.
     */
    private int checkAreaRange(long currIndex, long base, boolean isIgnoreWord) {
        long p1Value = (long) this.pm.getValue(this.spellStart);
        long p2Value = (long) this.pm.getValue(this.spellEnd);
        boolean isIgnore = (this.hasSelection && currIndex >= p2Value - 1 && isIgnoreWord) || (this.hasSelection && base >= p2Value - 1) || ((this.hasSelection && base <= p1Value && this.doc.getParagraph(p1Value) != this.currParaElem) || (this.hasSelection && this.word.getSelectionEnd() > p2Value - 1 && isIgnoreWord));
        if (isIgnore && !this.isMessage) {
            this.word.select((long) this.pm.getValue(this.seleStart), (long) this.pm.getValue(this.seleEnd));
            if (MessageDialog.showOnUiThread("c50797") == 0) {
                this.hasSelection = false;
                return 0;
            }
            return -1;
        }
        return 1;
    }

    /**
     * A span counts as ignored only when the kind-1 lookup returns exactly three values and the
     * third is 0 or -2; any other result, including null or a longer array, means not ignored.
     */
    private boolean isIgnoreWord(long p1, long p2) {
        long[] ranArr = SectionAttrHelper.getAuxRanges(this.doc, p1, p2 - p1, 1);
        if (ranArr != null && ranArr.length > 2 && ranArr.length == 3 && (ranArr[2] == 0 || ranArr[2] == -2)) {
            return true;
        }
        return false;
    }

    /**
     * Drops the current run handle and every queued run, so the next nextSentence call reads from
     * nextSentenceOff again, and clears the highlight record.
     */
    private void resetValueForIgnoreWord() {
        this.pm.removeValue(this.spellingOff);
        this.spellingOff = 0;
        if (this.spellingOffset != null) {
            int size = this.spellingOffset.size();
            for (int i = 0; i < size; i++) {
                this.pm.removeValue(this.spellingOffset.remove(0).intValue());
            }
        }
        if (this.spellingText != null) {
            this.spellingText.clear();
        }
        this.highlightStart = -1;
        this.highlightLen = -1;
    }

    // highlightStart and highlightLen count only the visible text of the current sentence
    private void highlightWord(int highlightStart, int highlightLen) {
        // Maps the run-relative range onto document offsets and selects it in the editor.
        long baseStart = this.pm.getValue(this.spellingOff);
        if (this.highlightStart + baseStart == this.highlightStart + highlightStart && this.highlightLen == highlightLen
                && this.highlightPostion == highlightStart && this.highlightBaseStart == baseStart) {
            return;
        }
        this.highlightStart = highlightStart;
        this.highlightLen = highlightLen;
        this.highlightPostion = highlightStart;
        this.highlightBaseStart = baseStart;
        int viewMode = 0;
        // Revision view modes 2 and 3 are switched to 0 for the mapping and the selection, and are
        // put back afterwards.
        if (this.doc.isTrackRevisions()) {
            viewMode = this.doc.getRevisionViewMode();
            if (viewMode == 2 || viewMode == 3) {
                SimpleAttributeSet attrs = new SimpleAttributeSet();
                this.asm.setRevisionViewMode(attrs, 0);
                ((WPDocument) this.doc).setDocAttributes(attrs, false);
            }
        }
        long start;
        long end;
        // When the run skipped hidden leaves or revisions are tracked, visible counts are walked
        // leaf by leaf. Example: base 100, leaves of 5 visible, 3 hidden and 10 visible, request 7
        // with length 2: the third leaf gives start 10-(15-7)+8+100 = 110, and the end is
        // 8+(10-(15-9))+100 = 112.
        if (this.isHideText || this.doc.isTrackRevisions()) {
            ElementCursor leafPath = this.doc.getLeafPath(baseStart);
            ElementCursor lastPath = leafPath;
            while (leafPath != null && leafPath.getStartOffset2() < baseStart) {
                leafPath = leafPath.next();
                if (leafPath != null) {
                    lastPath = leafPath;
                }
            }
            long visibleLen = 0;
            long totalLen = 0;
            start = 0;
            while (leafPath != null) {
                Paragraph para = leafPath.getElement();
                long length = para.getLength(this.doc);
                if (!this.asm.isHiddenForView2(para, this.currParaElem, this.docAttr, false)) {
                    visibleLen += length;
                    if (visibleLen > highlightStart) {
                        start = length - (visibleLen - highlightStart) + totalLen + baseStart;
                        // The end loop starts on the same leaf, so that leaf's length is taken
                        // back out of the visible count before it is added again.
                        visibleLen -= length;
                        break;
                    }
                }
                totalLen += length;
                leafPath = leafPath.next();
                if (leafPath != null) {
                    lastPath = leafPath;
                }
            }
            int highlightEnd = highlightStart + highlightLen;
            end = 0;
            while (leafPath != null) {
                Paragraph para = leafPath.getElement();
                long length = para.getLength(this.doc);
                if (!this.asm.isHiddenForView2(para, this.currParaElem, this.docAttr, false)) {
                    visibleLen += length;
                    if (visibleLen >= highlightEnd) {
                        end = totalLen + (length - (visibleLen - highlightEnd)) + baseStart;
                        break;
                    }
                }
                totalLen += length;
                leafPath = leafPath.next();
                if (leafPath != null) {
                    lastPath = leafPath;
                }
            }
            ElementCursor.recycle(lastPath);
        } else {
            // Without hidden text, the run text maps one to one onto the document.
            start = baseStart + highlightStart;
            end = highlightLen + start;
        }
        // The caret's adjusting flag is forced on for the select and then restored to its previous
        // value.
        boolean adjusting = this.word.getCaret().isAdjusting();
        this.word.getCaret().setAdjusting(true);
        this.word.select(start, end);
        this.word.getCaret().setAdjusting(adjusting);
        if (this.doc.isTrackRevisions() && (viewMode == 2 || viewMode == 3)) {
            SimpleAttributeSet attrs2 = new SimpleAttributeSet();
            this.asm.setRevisionViewMode(attrs2, viewMode);
            ((WPDocument) this.doc).setDocAttributes(attrs2, false);
        }
        this.word.fireStatusBarEvent(false);
    }

    /**
     * Convenience form that takes the word instead of its length.
     */
    public void highlightWord(int pos, String word) {
        highlightWord(pos, word.length());
    }

    /**
     * Checks the editor's current selection, not the given index or word.
     */
    public boolean isIgnoreWord(int wordIndex, String word) {
        return isIgnoreWord(this.word.getSelectionStart(), this.word.getSelectionEnd());
    }

    public String lastSentence() {
        return null;
    }

    public boolean needReplace() {
        return true;
    }

    /**
     * Replaces the editor's current selection, which highlightWord set, with text.
     */
    public boolean replaceWord(int pos, int len, String text) {
        long p2 = (long) this.word.getSelectionStart();
        long p3 = (long) this.word.getSelectionEnd();
        // Only the first replacement after hasSpellingError found an error clears the active edit.
        if (this.firstReplaceWord) {
            this.firstReplaceWord = false;
            this.word.getUndoManager().clearActiveEdit();
        }
        if (doStringReplace(pos, p2, p3, text)) {
            // In change-all mode, view events stay stopped until changeAllEnd.
            if (!this.isChangeAll) {
                this.word.startViewEvent();
            }
            return true;
        }
        return false;
    }

    /**
     * Replaces p1..p2 with text, or removes it when text is null or empty, as one compound edit;
     * view events are stopped here, and the callers restart them.
     */
    private boolean doStringReplace(int pos, long p1, long p2, String text) {
        this.doc.existHandler(1);
        this.word.initActiveCompoundEdit();
        this.word.stopViewEvent();
        // The new text takes the attributes of the leaf at p1 merged with its other attributes,
        // with the revision cleared through setRevision.
        Paragraph leaf = this.doc.getLeaf(p1);
        short[] editAttr = AttributeTextBuilder.copyAttributes(leaf.getAttributes(this.doc));
        short[] otherAttr = leaf.getOtherAttr();
        if (otherAttr != null) {
            editAttr = AttributeTextBuilder.mergeAttrArray(editAttr, otherAttr);
        }
        SimpleAttributeSet ins = new SimpleAttributeSet(editAttr);
        this.asm.setRevision(ins, null);
        this.word.getCaret().moveTo(p1);
        int endPosition = -1;
        // With revisions tracked, p2 is kept as a handle, so the insert lands at its read-back
        // position after the removal.
        if (this.doc.isTrackRevisions()) {
            endPosition = this.doc.getPM2().storeValue(p2, true);
        }
        if (text == null || text.length() < 1) {
            this.doc.remove(p1, p2 - p1);
        } else if (this.doc.isTrackRevisions() || !this.doc.replaceText(p1, p2 - p1, text)) {
            this.doc.remove(p1, p2 - p1);
            if (!this.doc.isTrackRevisions() || endPosition == -1) {
                this.doc.insertString(p1, text, ins);
            } else {
                this.doc.insertString(this.doc.getPM2().getValue(endPosition), text, ins);
            }
        }
        // undoReplace looks for this name.
        this.word.fireUndoableEditUpdate("更改拼写");
        return true;
    }

    /**
     * Does nothing once dispose has cleared the editor.
     */
    public void resetState(long p1, String word, int wordpos, boolean isChinese) {
        if (this.word != null) {
            wpReSetState(p1, word, wordpos, isChinese, this.word);
        }
    }

    public void wpReSetState(long p1, String word, int wordpos, boolean isChinese) {
        if (this.word == null) {
            return;
        }
        wpReSetState(p1, word, wordpos, isChinese, this.word);
    }

    /**
     * Updates ignore flags for a word across the aux sheet, for English spelling checkers only.
     * Each section's kind-67 array holds triples of offset from the section key, length and flag,
     * and each range whose lowercased text contains the word is examined.
     */
    public static void wpReSetState(long p1, String word, int wordpos, boolean isChinese, STWord wpController) {
        DocumentChecker checker = wpController.getChecker();
        if (checker != null && (checker instanceof EngSpGmChecker) && word != null && word.length() >= 1) {
            String currWord = word.toLowerCase();
            checker.suspendCheck();
            WPDocument doc = (WPDocument) wpController.getDocument();
            DoorsRecord auxSheet = doc.getAuxSheet();
            int sectionCount = AuxSheetUtil.getCount(auxSheet, 67);
            String preText = "";
            boolean hasReset = false;
            for (int i = 0; i < sectionCount; i++) {
                int[] arr = (int[]) AuxSheetUtil.getValue(auxSheet, 67, i);
                if (arr != null) {
                    int length = arr.length / 3;
                    long base = SectionAttrHelper.encodeSectionKey(i);
                    // j stops one short of the triple count, so each section's final triple is
                    // left untouched.
                    for (int j = 0; j < length - 1; j++) {
                        int index = j * 3;
                        String temp = doc.getTextString(arr[index] + base, arr[index + 1]);
                        if (temp != null && temp.length() >= 1) {
                            String str = temp.toLowerCase();
                            // preText keeps the text of the previous range that starts with a
                            // non-space character; a range holding a line break clears it, and a
                            // blank range without one keeps it.
                            if (str.indexOf(currWord) < 0) {
                                if (str.trim() != null && str.trim().length() > 0
                                        && !Character.isWhitespace(str.trim().charAt(0))) {
                                    preText = str;
                                    continue;
                                }
                                if (str.indexOf('\n') < 0 && str.indexOf('\r') < 0) {
                                    continue;
                                }
                                preText = "";
                                continue;
                            }
                            // A Chinese word is reset from 1 to 0 only when the range is exactly
                            // the word and the previous range is not the same word; for other
                            // words, a 0 flag becomes -1. Example: word "中文", range "中文" with flag
                            // 1, after range "abc", becomes 0.
                            if (isChinese && arr[index + 2] == 1 && str.equals(currWord) && !preText.equals(currWord)) {
                                arr[index + 2] = 0;
                                hasReset = true;
                            } else if (!isChinese && arr[index + 2] == 0) {
                                arr[index + 2] = -1;
                                hasReset = true;
                            }
                            // A range starting with a Chinese character falls through and clears
                            // preText.
                            if (!CharUtil.isChineseWord(str.trim().substring(0, 1))) {
                                preText = str;
                                continue;
                            }
                        }
                        preText = "";
                    }
                }
            }
            // Repaints and restarts checking from offset 0 only when some flag changed.
            if (hasReset) {
                wpController.repaint();
                checker.resumeCheck(0, 1);
            }
        }
    }

    @Override
    public void run() {
        // Resumes the checker at the caret position with its low bits cleared, and only after
        // update has armed runFlag.
        if (this.word.getChecker() != null && this.runFlag) {
            this.word.getChecker().resumeCheck(WpTextUtils.clearLowBits(this.word.getCaret().getPosition()), 1);
        }
        this.runFlag = false;
    }

    /**
     * Marks the editor's selection with flag -2, which isIgnoreWord treats as ignored.
     */
    public void setIgnoreWord(int pos, String word) {
        long p1 = this.word.getSelectionStart();
        long p2 = this.word.getSelectionEnd();
        SectionAttrHelper.insertAuxRange(this.doc, p1, p2 - p1, -2, 1, true);
    }

    /**
     * Writes flag -1 over the selection so the word is checked again, then resets an English
     * checker so it rescans.
     */
    public void undoIgnoreWord(int pos, String word) {
        String text;
        long p1 = this.word.getSelectionStart();
        long p2 = this.word.getSelectionEnd();
        // If the word just before the selection, skipping spaces, has the same text as the
        // selection, the range is widened back to that word's start, so both copies lose the
        // ignore mark.
        long startPos = getPreWordOffset(p1);
        if (!(startPos == p1 || (text = this.doc.getTextString(p1, p2 - p1)) == null || !text.equals(this.doc.getTextString(startPos, ControlUtil.getWordEndOffset(this.word, startPos) - startPos)))) {
            p1 = startPos;
        }
        SectionAttrHelper.insertAuxRange(this.doc, p1, p2 - p1, -1, 1, true);
        DocumentChecker checker = this.word.getChecker();
        if (checker != null && (checker instanceof EngSpGmChecker)) {
            EngSpGmChecker eChecker = (EngSpGmChecker) checker;
            eChecker.setSpGmCheckerFlag(true);
            eChecker.resetChecker();
        }
    }

    /**
     * Steps back over spaces, but not past the line start, then returns the start of the word
     * found there.
     */
    private long getPreWordOffset(long index) {
        long startLayoutOffset = index;
        long start = ControlUtil.getLineStartOffset(this.word, startLayoutOffset);
        while (startLayoutOffset > start && this.doc.getChar(startLayoutOffset - 1) == ' ') {
            startLayoutOffset--;
        }
        return AttrApplier.getWordStartOffset(this.word, startLayoutOffset);
    }

    /**
     * Undoes only when the top undo entry ends with the name doStringReplace uses; pos and the
     * strings are not consulted.
     */
    public void undoReplace(long pos, String oldstr, String newstr) {
        UndoManager manager = this.word.getUndoManager();
        if (manager != null) {
            String name = manager.getUndoPresentationName();
            if (name != null && name.endsWith("更改拼写")) {
                this.word.getActionManager().editUndo(this.word);
            }
        }
    }

    public void update() {
        this.runFlag = true;
    }

    /**
     * Leaves that split runs and are not checked: fields, hidden fields, circled or united text,
     * autoshapes, notes, hyperlinks when checkHyperlink is set, and non-empty pinyin leaves.
     */
    private boolean isCheckSpecial(Paragraph para) {
        return this.asm.isField(para) || this.asm.isFieldSpecialHidden(para) || this.asm.isFieldHidden(para) || WpTextUtils.isCircledOrUnited(para, this.doc) || (this.asm.getAutoshape(para) >= 0) || this.asm.getNoteType(para) > 0 || ((this.checkHyperlink && this.asm.getHyperLink(para) != null) || (this.asm.getPinYin(para) != null && para.getLength(this.doc) >= 1));
    }

    /**
     * Splits p1..p2 into runs of visible, non-special text and queues each run with a handle to
     * its start. Example: "ab", a field, then "cd" queues "ab" at p1 and "cd" at the field's end.
     * Hidden leaves are left out of the text without moving the run start, which is why isHideText
     * makes highlightWord walk the leaves.
     */
    private void filteSpelling(long p1, long p2, Paragraph paragraph) {
        this.isHideText = false;
        ElementCursor path = this.doc.getLeafPath(p1);
        ElementCursor lastPath = path;
        StringBuffer temText = new StringBuffer();
        int viewMode = 0;
        if (this.doc.isTrackRevisions()) {
            viewMode = this.doc.getRevisionViewMode();
            if (viewMode == 2 || viewMode == 3) {
                SimpleAttributeSet attrs = new SimpleAttributeSet();
                this.asm.setRevisionViewMode(attrs, 0);
                ((WPDocument) this.doc).setDocAttributes(attrs, false);
            }
        }
        while (path != null && path.getStartOffset2() < p2) {
            Paragraph para = path.getElement();
            boolean isPreHide = this.isHideText;
            boolean hide = this.asm.isHiddenForView2(para, paragraph, this.docAttr, false);
            // Once any hidden leaf is seen, isHideText stays set for the rest of the paragraph.
            this.isHideText = isPreHide || hide;
            boolean isSpecial = isCheckSpecial(para);
            if (!(isSpecial || hide)) {
                temText.append(para.getText());
            }
            if (isSpecial && temText.length() > 0) {
                this.spellingOffset.add(Integer.valueOf(this.pm.storeValue(p1, false)));
                this.spellingText.add(temText.toString());
                temText.setLength(0);
            }
            // A special leaf moves the next run start to its end; when it comes first, nothing is
            // queued for the empty text before it.
            if (isSpecial) {
                p1 = path.getEndOffset();
            }
            path = path.next();
            if (path != null) {
                lastPath = path;
            }
        }
        ElementCursor.recycle(lastPath);
        if (temText.length() > 0) {
            this.spellingOffset.add(Integer.valueOf(this.pm.storeValue(p1, false)));
            this.spellingText.add(temText.toString());
        }
        if (this.doc.isTrackRevisions() && (viewMode == 2 || viewMode == 3)) {
            SimpleAttributeSet attrs2 = new SimpleAttributeSet();
            this.asm.setRevisionViewMode(attrs2, viewMode);
            ((WPDocument) this.doc).setDocAttributes(attrs2, false);
        }
    }

    /**
     * For an object of type 23 at p1 that holds text, the offset is raised to the object's initial
     * caret position; anything else returns p1 unchanged.
     */
    private long getCommnetRealStartOffset(long p1) {
        EditableObject obj = TableHelper.findObjectByIndex(this.doc, p1);
        if (obj != null && obj.getType() == 23) {
            TextObject temp = (TextObject) obj.getContent();
            if (temp != null) {
                p1 = Math.max(temp.getInitCaretPosition(), p1);
            }
        }
        return p1;
    }

    /**
     * Stores off as the next read position, first jumping over consecutive protected sections to
     * their end or to the area end.
     */
    private void getNextSentenceOff(long off) {
        long offtemp = this.doc.getAreaEndOffset(off);
        if (this.sectionEnd <= off && off != offtemp) {
            Paragraph section = this.doc.getSection(off);
            if (section != null) {
                // skip protected sections
                while (FUtilities.isSectionProtected(this.doc, section)) {
                    off = section.getEndOffset(this.doc);
                    section = this.doc.getSection(off);
                    if (section == null || off == offtemp) {
                        off = offtemp;
                        break;
                    }
                }
            }
        }
        this.pm.removeValue(this.nextSentenceOff);
        this.nextSentenceOff = this.pm.storeValue(off, false);
    }

    /**
     * Returns the next run of text, or null when the search is exhausted; queued runs come first,
     * and otherwise the paragraph at nextSentenceOff is read.
     */
    public String nextSentence() {
        if (this.spellingOffset != null && this.spellingOffset.size() > 0) {
            this.spellingOff = this.spellingOffset.get(0).intValue();
            this.spellingOffset.remove(0);
            return this.spellingText.remove(0);
        }
        long off = this.pm.getValue(this.spellingStartOff);
        // Reaching the area end wraps to the area start: leading special leaves and protected
        // sections are skipped, and null is returned once the wrapped position reaches the offset
        // where the search began.
        if (this.pm.getValue(this.nextSentenceOff) == this.doc.getAreaEndOffset(off)) {
            long p1 = this.doc.getAreaStartOffset(off);
            if (ControlUtil.isInComment(this.word.getComponentType(), p1) && p1 == this.doc.getAreaStartOffset(p1)) {
                p1 = getCommnetRealStartOffset(p1);
            }
            ElementCursor leafPath = this.doc.getLeafPath(p1);
            ElementCursor lastPath = leafPath;
            while (leafPath != null && leafPath.getStartOffset2() < this.doc.getAreaEndOffset(off) && isCheckSpecial(leafPath.getElement())) {
                p1 = leafPath.getEndOffset();
                leafPath = leafPath.next();
                if (leafPath != null) {
                    lastPath = leafPath;
                }
            }
            ElementCursor.recycle(lastPath);
            if (off <= p1) {
                return null;
            }
            while (true) {
                Paragraph section = this.doc.getSection(p1);
                if (!FUtilities.isSectionProtected(this.doc, section)) {
                    break;
                }
                if (section.getEndOffset(this.doc) >= off) {
                    return null;
                }
                p1 = section.getEndOffset(this.doc);
            }
            this.pm.removeValue(this.spellingStartOff);
            this.spellingStartOff = this.pm.storeValue(p1, false);
            this.pm.removeValue(this.nextSentenceOff);
            this.nextSentenceOff = this.pm.storeValue(p1, false);
        }
        this.currParaElem = this.doc.getParagraph(this.pm.getValue(this.nextSentenceOff));
        long startOffset = this.currParaElem.getStartOffset(this.doc);
        // With a selection, -1 from checkAreaRange ends the search.
        if (this.hasSelection && checkAreaRange(startOffset, 0, false) == -1) {
            return null;
        }
        long postion = this.currParaElem.getEndOffset(this.doc);
        long p1 = ControlUtil.isInComment(this.word.getComponentType(), startOffset) && startOffset == this.doc.getAreaStartOffset(startOffset)
                ? getCommnetRealStartOffset(startOffset) : startOffset;
        // A paragraph of length 1 is skipped without filtering; each skipped paragraph adds one
        // recursive call.
        if (this.currParaElem.getLength(this.doc) == 1) {
            getNextSentenceOff(postion);
            return nextSentence();
        }
        // postion - 1 leaves the paragraph's last character out of the filtered range.
        filteSpelling(p1, postion - 1, this.currParaElem);
        // The first run becomes current and the rest stay queued; a paragraph that yields no text
        // is skipped by recursing.
        if (this.spellingText.size() != 0 && this.spellingText.get(0) != null && this.spellingText.get(0).length() != 0) {
            this.spellingOff = this.spellingOffset.get(0).intValue();
            this.spellingOffset.remove(0);
            getNextSentenceOff(postion);
            return this.spellingText.remove(0);
        }
        getNextSentenceOff(postion);
        return nextSentence();
    }
}
