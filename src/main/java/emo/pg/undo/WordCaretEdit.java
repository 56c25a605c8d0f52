/*
 * Undo step that saves a text caret and selection from before an edit, captures the state after it
 * in end, and restores the matching state on undo and redo. Instances are pooled: obtain reuses
 * one that die returned, or builds a new one, and reset reinitializes the before-state. uniteEdit
 * merges a later instance into this one by taking over its child edits and its after-state.
 * Restoring branches on component type: types 8 and 11 go through the presentation view, while
 * other types may change slide and check each selection against the text object's range.
 */
package emo.pg.undo;

import emo.doors.undo.Edit;
import emo.editor.control.EditableObject;
import app.table.action.EditorControl;
import app.table.action.PageRenderer;
import app.table.action.TextEditor;
import emo.doc.model.UniteableEdit;
import emo.layout.ColorHelper;
import emo.main.YozoApplication;
import emo.pg.model.PresentationModel;
import emo.pg.ptext.PUtilities;
import emo.presentation.view.PresentationView;
import emo.simpletext.control.STWord;
import emo.simpletext.model.ComposeElement;
import app.wp.control.WPCaretControl;

import java.util.ArrayList;
import java.util.Vector;

public final class WordCaretEdit extends LayoutEdit implements UniteableEdit {
   /**
    * Dead instances; die adds to it and obtain takes from its end.
    */
   private static ArrayList pool = new ArrayList();
   private long selStart;
   private long selEnd;
   private long[] selHighlight;
   private boolean selForward;
   /**
    * caretState, selStart, selEnd, selForward, selHighlight and ftStateValue form the after-state
    * used by redo. caretStart, caretEnd, forward, highlight, caretSelection and ftState form the
    * before-state used by undo.
    */
   private long[] caretState;
   private int ftStateValue;
   private STWord secondWord;
   private long savedOffset;
   private long secondStart;
   private long secondEnd;
   private boolean secondForward;
   private long[] secondHighlight;
   /**
    * -1 means unset; end reads positions through these markers only when they are set and
    * currentWord differs from word.
    */
   private int caretWordStart = -1;
   private int caretWordEnd = -1;
   private STWord word;
   private STWord currentWord;
   private long caretStart;
   private long caretEnd;
   private boolean forward;
   private long[] highlight;
   /**
    * startType stays the type of the starting word, while componentType follows currentWord after
    * uniteEdit; undo switches on startType, redo on componentType.
    */
   private int startType;
   private int componentType;
   private boolean focusFlag;
   private long[] caretSelection;
   private int ftState;

   /**
    * savedCount is overwritten with the model's current index instead of the column read by
    * LayoutEdit.
    */
   private WordCaretEdit(PresentationModel doc, STWord word, long start, long end, boolean forward, long[] highlight, EditableObject parent) {
      super(doc, parent);
      this.word = word;
      this.currentWord = word;
      this.caretStart = start;
      this.caretEnd = end;
      this.forward = forward;
      this.highlight = highlight;
      this.componentType = word.getComponentType();
      this.startType = this.componentType;
      // In case 8, undo and redo restore the selection only when this flag was set.
      this.focusFlag = doc.clearElements().getCurrentFocusView() == 1;
      this.savedCount = doc.getCurrentIndex();
      this.caretSelection = ((WPCaretControl)word.getCaret()).getSelectionArray();
      this.ftState = word.getFTState() != null ? word.getFTState().getStateValue() : -1;
   }

   /**
    * A pooled instance is reinitialized by reset, which also sets hasBeenDone, alive and
    * inProgress to true.
    */
   public static synchronized WordCaretEdit obtain(PresentationModel doc, STWord word, long start, long end, boolean forward, long[] highlight, EditableObject parent) {
      WordCaretEdit result;
      if (pool.size() > 0) {
         result = (WordCaretEdit)pool.remove(pool.size() - 1);
         result.reset(doc, word, start, end, forward, highlight, parent);
         return result;
      } else {
         result = new WordCaretEdit(doc, word, start, end, forward, highlight, parent);
         return result;
      }
   }

   /**
    * Reads the word's current caret and highlighter and uses the model's edit object as the layout
    * target.
    */
   public static WordCaretEdit create(STWord word) {
      PresentationModel doc = (PresentationModel)ColorHelper.getModel(word.getDocument());
      long start = word.getCaret().getStartPos();
      long end = word.getCaret().getEndPos();
      boolean forward = word.getCaret().getBias(); // choice: the back bias, which restoreSelection hands to setBack and scrollToCaret
      long[] highlight = word.getHighlighter().getPositions();
      // The positions are copied so later highlighter changes cannot alter the saved array; a null
      // array or one whose first entry is 0 is stored as null, which makes restoreSelection clear
      // the highlighter.
      if (highlight != null && highlight[0] != 0L) {
         long[] temp = new long[highlight.length];
         System.arraycopy(highlight, 0, temp, 0, highlight.length);
         highlight = temp;
      } else {
         highlight = null;
      }

      return obtain(doc, word, start, end, forward, highlight, PUtilities.getEditObject(doc));
   }

   /**
    * Order of steps: the bias is set first, then the caret offset is set to start, and moveDot
    * then moves to end.
    */
   private void restoreSelection(STWord word, long start, long end, boolean forward, long[] highlight) {
      PageRenderer hl = word.getHighlighter();
      if (highlight != null && highlight[0] != 0L) {
         hl.setPositions(highlight);
      } else {
         hl.clear();
      }

      WPCaretControl caret = (WPCaretControl)word.getCaret();
      caret.setBack(forward);
      caret.setCaretOffset(start);
      caret.moveDot(end, false);
      // The caret is scrolled into view only when the word is attached and laid out; otherwise
      // only its start and end are set.
      if (word.getParent() != null && word.getUI().getLayout().getRoot() != null) {
         caret.scrollToCaret(start, forward);
      }

   }

   // Restores a selection only in a word whose text range contains it
   private void restoreSelections(STWord start, long startPx, long startOffset, boolean startForward, long[] highlight1, STWord end, long endPx, long endOffset, boolean endForward, long[] highlight2) {
      // Restores a selection only in a word whose text object range contains it. When start and
      // end are different words, each is checked against its own range.
      TextEditor te = start.getTextObject();
      ComposeElement ce;
      long minPx;
      long maxPx;
      if (end != start) {
         if (te != null) {
            ce = start.getTextObject().getRange();
            minPx = ce.getStartOffset(start.getDocument());
            maxPx = ce.getEndOffset(start.getDocument());
            // Range check: the smaller offset must be at or after the range start, and the larger
            // must be before the range end for a collapsed caret or at or before it for a
            // selection. With range 10..20, caret 20..20 fails and selection 15..20 passes.
            if (minPx <= Math.min(startPx, startOffset) && (startPx == startOffset ? Math.max(startPx, startOffset) < maxPx : Math.max(startPx, startOffset) <= maxPx)) {
               this.restoreSelection(start, startPx, startOffset, startForward, highlight1);
            }
         }

         if (end != null) {
            if (end.getTextObject() != null) {
               ce = end.getTextObject().getRange();
               minPx = ce.getStartOffset(end.getDocument());
               maxPx = ce.getEndOffset(end.getDocument());
               if (minPx <= Math.min(endPx, endOffset) && (endPx == endOffset ? Math.max(endPx, endOffset) < maxPx : Math.max(endPx, endOffset) <= maxPx)) {
                  this.restoreSelection(end, endPx, endOffset, endForward, highlight2);
               }
            } else if (end.getComponentType() == 11 || end.getComponentType() == 8) {
               this.restoreSelection(end, endPx, endOffset, endForward, highlight2);
            }
         }
      } else if (te != null) {
         ce = start.getTextObject().getRange();
         minPx = ce.getStartOffset(start.getDocument());
         maxPx = ce.getEndOffset(start.getDocument());
         // Same word: a non-null second highlight lets the end selection win if it fits; otherwise
         // the start selection is restored only if it fits.
         if (highlight2 != null) {
            if (minPx <= Math.min(endPx, endOffset) && (endPx == endOffset ? Math.max(endPx, endOffset) < maxPx : Math.max(endPx, endOffset) <= maxPx)) {
               this.restoreSelection(end, endPx, endOffset, endForward, highlight2);
               return;
            } else if (minPx > Math.min(startPx, startOffset) || (startPx == startOffset ? Math.max(startPx, startOffset) >= maxPx : Math.max(startPx, startOffset) > maxPx)) {
               return;
            }

            this.restoreSelection(start, startPx, startOffset, startForward, highlight1);
         } else {
            // Without a second highlight, the start selection is tried first and the end selection
            // only if the start does not fit.
            if (minPx <= Math.min(startPx, startOffset) && (startPx == startOffset ? Math.max(startPx, startOffset) < maxPx : Math.max(startPx, startOffset) <= maxPx)) {
               this.restoreSelection(start, startPx, startOffset, startForward, highlight1);
               return;
            }

            if (minPx <= Math.min(endPx, endOffset) && (endPx == endOffset ? Math.max(endPx, endOffset) < maxPx : Math.max(endPx, endOffset) <= maxPx)) {
               this.restoreSelection(end, endPx, endOffset, endForward, highlight2);
            }
         }
      }

   }

   /**
    * Only reads the view's current focus view; a null view is skipped.
    */
   private void refreshFocusView() {
      PresentationView view = (PresentationView)((PresentationModel) this.owner).getView3();
      if (view != null) {
         view.getCurrentFocusView();
      }

   }

   /**
    * Mirrors the constructor and also sets owner, target and the done flags, and clears the caret
    * word markers back to -1.
    */
   private void reset(PresentationModel doc, STWord word, long start, long end, boolean forward, long[] highlight, EditableObject parent) {
      this.hasBeenDone = true;
      this.alive = true;
      this.inProgress = true;
      this.owner = doc;
      this.word = word;
      this.currentWord = word;
      this.caretStart = start;
      this.caretEnd = end;
      this.forward = forward;
      this.highlight = highlight;
      this.target = parent;
      this.startType = this.componentType = word.getComponentType();
      this.focusFlag = doc.clearElements().getCurrentFocusView() == 1;
      this.savedCount = doc.getCurrentIndex();
      this.caretSelection = ((WPCaretControl)word.getCaret()).getSelectionArray();
      this.ftState = word.getFTState() != null ? word.getFTState().getStateValue() : -1;
      this.caretWordStart = -1;
      this.caretWordEnd = -1;
   }

   /**
    * Copies only the after-state start and end; bias, highlight and caret state remain those
    * captured by this instance's own end.
    */
   public void copyFrom(WordCaretEdit src) {
      this.selStart = src.selStart;
      this.selEnd = src.selEnd;
   }

   /**
    * Child edits are killed last to first and the list is emptied, references are dropped, and the
    * instance joins the pool; the contains check keeps a second die from adding it twice.
    */
   @Override
   public void die() {
      if (this.edits != null) {
         for(int i = this.edits.size() - 1; i >= 0; --i) {
            Edit edit = (Edit)this.edits.get(i);
            edit.die();
         }

         this.edits.setSize(0);
      }

      super.clear();
      this.bookSheetFlag = null;
      this.presentationName = null;
      this.word = null;
      this.currentWord = null;
      this.secondWord = null;
      this.highlight = null;
      this.selHighlight = null;
      this.caretSelection = null;
      this.caretState = null;
      this.caretWordStart = -1;
      this.caretWordEnd = -1;
      if (!pool.contains(this)) {
         pool.add(this);
      }

   }

   /**
    * Captures the after-state from currentWord's caret after the base end; highlighter positions
    * are copied only for a non-empty selection whose first position is non-zero.
    */
   @Override
   public void end() {
      super.end();
      EditorControl cc = this.currentWord.getCaret();
      this.selStart = cc.getStartPos();
      this.selEnd = cc.getEndPos();
      if (this.caretWordStart != -1 && this.currentWord != this.word) {
         this.selStart = this.word.getDocument().getPM2().getValue(this.caretWordStart);
         this.selEnd = this.word.getDocument().getPM2().getValue(this.caretWordEnd);
      }

      this.selForward = cc.getBias();
      if (this.selStart != this.selEnd) {
         long[] temp = this.currentWord.getHighlighter().getPositions();
         if (temp != null && temp[0] != 0L) {
            long[] cp = new long[temp.length];
            System.arraycopy(temp, 0, cp, 0, cp.length);
            this.selHighlight = cp;
         }
      }

      this.caretState = ((WPCaretControl)cc).getSelectionArray();
      this.ftStateValue = this.currentWord.getFTState() != null ? this.currentWord.getFTState().getStateValue() : -1;
   }

   @Override
   public boolean redo() {
      if (!super.redo()) {
         return false;
      } else {
         // Redo restores through currentWord and componentType, which uniteEdit may have taken
         // from a later merged step.
         this.currentWord.startViewEvent();
         switch(this.componentType) {
         case 8:
            if (this.focusFlag) {
               ((PresentationView)((PresentationModel) this.owner).getView3()).showOutlineEditor();
               this.restoreSelection(this.currentWord, this.selStart, this.selEnd, this.selForward, this.selHighlight);
               this.currentWord.getCaret().fireCaretUpdate();
               this.word.repaint();
            }
            break;
         case 11:
            ((PresentationView)((PresentationModel) this.owner).getView3()).onNoteEdit();
            this.restoreSelection(this.currentWord, this.selStart, this.selEnd, this.selForward, this.selHighlight);
            break;
         default:
            // The saved slide number is restored before the selection when it differs from the
            // model's current column.
            if (this.savedCount != this.owner.getColumn()) {
               PUtilities.changeSlideNo((PresentationModel) this.owner, this.savedCount);
            }

            this.restoreSelections(this.currentWord, this.selStart, this.selEnd, this.selForward, this.selHighlight, this.secondWord, this.secondStart, this.secondEnd, this.secondForward, this.secondHighlight);
            ((WPCaretControl)this.currentWord.getCaret()).setSelectionArray(this.caretState);
            this.currentWord.getCaret().fireCaretUpdate();
            // The FT state value is written back only for type 14 words that have an FT state.
            if (this.componentType == 14 && this.currentWord.getFTState() != null) {
               this.currentWord.getFTState().setStateValue(this.ftStateValue);
            }

            this.refreshFocusView();
         }

         // A second word that differs from the current one is restored only for start types 8 and
         // 11.
         if (this.secondWord != null && this.secondWord != this.currentWord) {
            this.secondWord.startViewEvent();
            switch(this.startType) {
            case 8:
            case 11:
               this.restoreSelection(this.secondWord, this.secondStart, this.secondEnd, this.secondForward, this.secondHighlight);
            }
         }

         YozoApplication.getInstance().performActionFromApplication(439, new Object[]{1, -1, null});
         return true;
      }
   }

   @Override
   public boolean undo() {
      if (!super.undo()) {
         return false;
      } else {
         // Undo uses the starting word and the before-state; in the default branch, the second
         // word is given a collapsed caret at savedOffset with no highlight.
         this.word.startViewEvent();
         switch(this.startType) {
         case 8:
            if (this.focusFlag) {
               ((PresentationView)((PresentationModel) this.owner).getView3()).showOutlineEditor();
               this.restoreSelection(this.word, this.caretStart, this.caretEnd, this.forward, this.highlight);
               this.word.getCaret().fireCaretUpdate();
               this.word.repaint();
            }
            break;
         case 11:
            ((PresentationView)((PresentationModel) this.owner).getView3()).onNoteEdit();
            this.restoreSelection(this.word, this.caretStart, this.caretEnd, this.forward, this.highlight);
            break;
         default:
            if (this.savedCount != this.owner.getColumn()) {
               PUtilities.changeSlideNo((PresentationModel) this.owner, this.savedCount);
            }

            this.restoreSelections(this.word, this.caretStart, this.caretEnd, this.forward, this.highlight, this.secondWord, this.savedOffset, this.savedOffset, false, (long[])null);
            ((WPCaretControl)this.word.getCaret()).setSelectionArray(this.caretSelection);
            this.word.getCaret().fireCaretUpdate();
            if (this.startType == 14 && this.word.getFTState() != null) {
               this.word.getFTState().setStateValue(this.ftState);
            }

            this.refreshFocusView();
         }

         if (this.secondWord != null && this.secondWord != this.word) {
            this.secondWord.startViewEvent();
            switch(this.startType) {
            case 8:
            case 11:
               this.restoreSelection(this.secondWord, this.savedOffset, this.savedOffset, false, (long[])null);
            }
         }

         YozoApplication.getInstance().performActionFromApplication(439, new Object[]{1, -1, null});
         return true;
      }
   }

   /**
    * Appends the source's child edits after this step's own, then takes its end selection, current
    * word and type. It then empties the source and calls die on it, returning it to the pool.
    * Merging with itself or with any other edit type returns false.
    */
   @Override
   public boolean uniteEdit(UniteableEdit src) {
      if (this != src && src instanceof WordCaretEdit) {
         Vector oedits = this.getEdits();
         WordCaretEdit ce = (WordCaretEdit)src;
         Vector sedits = ce.getEdits();
         oedits.addAll(sedits);
         this.copyFrom(ce);
         this.currentWord = ce.currentWord;
         this.componentType = ce.componentType;
         sedits.clear();
         ce.die();
         return true;
      } else {
         return false;
      }
   }
}
