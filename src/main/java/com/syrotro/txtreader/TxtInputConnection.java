/*
 * Connects an input method to a TxtScrollView. Composing text, committed text and delete keys
 * become edits on the view through insert, deleteText and backSpace, while the base class also
 * applies them to mText, the Editable returned by getEditable. setComposingText remembers where
 * the current composition starts (inputSelection) and how long it is (inputLen), so each new
 * composing update first removes the previous preview; finishComposingText clears both. Batch
 * edits nest through a counter in InputMethodState, and when the outermost one ends after a
 * content or selection-mode change, extracted text for the pending request is sent to the
 * InputMethodManager. mText only exists after setText has been called with a non-null paragraph.
 */
package com.syrotro.txtreader;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.ParcelableSpan;
import android.text.Selection;
import android.text.SpanWatcher;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.MetaKeyKeyListener;
import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

public class TxtInputConnection extends BaseInputConnection {

    /**
     * View that receives every edit, and that is passed to the InputMethodManager when extracted
     * text is reported.
     */
    private TxtScrollView txtScrollView;

    /**
     * Start of the current composition, read from the view's selection or cursor; null while
     * nothing is being composed.
     */
    private SelectionInfo inputSelection ;
    /**
     * 当前组合输入文本的长度
     */
    private int inputLen;

    private TxtEditorInfo txtEditorInfo;

    /**
     * Editable the base class edits through getEditable; setText replaces it with a new empty
     * builder.
     */
    private SpannableStringBuilder mText;

    private ChangeWatcher mChangeWatcher;

    private static int PRIORITY = 100;

    /**
     * fullEditor is passed straight to BaseInputConnection.
     */
    public TxtInputConnection(TxtScrollView targetView, boolean fullEditor) {
        super(targetView, fullEditor);
        txtScrollView = targetView;

    }

    /**
     * Reports every private command as handled without acting on it.
     */
    @Override
    public boolean performPrivateCommand(String action, Bundle data) {
        return true;
    }

    @Override
    public Editable getEditable() {
        return mText;
    }

    @Override
    public boolean performEditorAction(int actionCode) {
        if (actionCode == EditorInfo.IME_ACTION_DONE || actionCode == EditorInfo.IME_FLAG_NO_ENTER_ACTION) {
          txtScrollView.hideInput();
        }
        return true;
    }

    @Override
    public boolean finishComposingText() {
        inputSelection = null;
        inputLen = -1;
        return super.finishComposingText();
    }

    @Override
    public boolean setComposingText(CharSequence text, int newCursorPosition) {
        if (inputSelection != null && inputLen > 0) {
            // The deleted range stays inside one paragraph, from the start offset to the start
            // offset plus inputLen.
            txtScrollView.deleteText(inputSelection.getStartParagraph(), inputSelection.getStartOffset(),
                    inputSelection.getStartParagraph(), inputSelection.getStartOffset() + inputLen);
        }
        // Read after the deletion, so it reflects the view once the old preview is gone; a
        // selection is preferred over the plain cursor.
        inputSelection = txtScrollView.getSelectionInfo();
        if (inputSelection == null) {
            inputSelection = txtScrollView.getCursorSelectionInfo();
        }
        // Empty text removes the old preview and inserts nothing, leaving inputLen 0, so the next
        // call deletes nothing.
        inputLen = text.length();
        if (inputLen > 0) {
            txtScrollView.insert(text.toString());
        }
        // With -2 the call returns right after the view edit and skips the base class's composing
        // update of mText.
        if (newCursorPosition == -2) {
            return true;
        }
        return super.setComposingText(text, newCursorPosition);
    }

    @Override
    public boolean sendKeyEvent(KeyEvent event) {
        // Only the key-down of delete is turned into one backSpace and consumed; its key-up and
        // all other keys go to the base class.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
            txtScrollView.backSpace();
            return true;
        }
        return super.sendKeyEvent(event);

    }

    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {
        // The view is edited first, then the base class commits the same text into mText.
        txtScrollView.insert(text.toString());
        return super.commitText(text, newCursorPosition);
    }

    @Override
    public boolean performContextMenuAction(int id) {
        return true;
    }

    @Override
    public boolean deleteSurroundingText(int leftLength, int rightLength) {
        if (leftLength == 0 && rightLength == 0) {
            return false;
        }
        if (mText.length() > 0) {
            txtScrollView.backSpace();
            return super.deleteSurroundingText(leftLength, rightLength);
        }
        return false;
    }


    /**
     * Also resets all batch-edit state. When paragraph is null, mText keeps its previous value,
     * which is null if never set; the watcher is created once and then reused.
     */
    public void setText(TxtEditorInfo txtEditorInfo) {
        this.txtEditorInfo = txtEditorInfo;
        createInputMethodState();
        if (txtEditorInfo.paragraph != null) {
            mText = new SpannableStringBuilder("");
            if (mChangeWatcher == null)
                mChangeWatcher = new ChangeWatcher();
        }
    }

    private class ChangeWatcher implements SpanWatcher, TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence buf, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence buf, int start, int before, int after) {
        }

        @Override
        public void afterTextChanged(Editable buf) {
        }

        @Override
        public void onSpanAdded(Spannable buf, Object what, int s, int e) {
        }

        @Override
        public void onSpanRemoved(Spannable buf, Object what, int s, int e) {
        }

        @Override
        public void onSpanChanged(Spannable buf, Object what,
                                  int s, int e, int st, int en) {
        }

    }

    /**
     * A new state drops any pending request, nesting depth and change flags.
     */
    public void createInputMethodState() {
        mInputMethodState = new InputMethodState();
    }


    void updateAfterEdit() {

    }

    /**
     * Sentinels for the changed start: EXTRACT_UNKNOWN, like any negative start, makes
     * extractTextInternal send the whole text; EXTRACT_NOTHING sends only flags and selection.
     */
    static final int EXTRACT_UNKNOWN = -1;
    static final int EXTRACT_NOTHING = -2;

    /**
     * Null until createInputMethodState; while null, the batch methods and reportExtractedText do
     * nothing.
     */
    InputMethodState mInputMethodState;

    static class InputMethodState {
        ExtractedTextRequest mExtractedTextRequest;
        /**
         * Allocated once and refilled on every report.
         */
        final ExtractedText mExtractedText = new ExtractedText();
        int mBatchEditNesting;
        boolean mCursorChanged;
        boolean mSelectionModeChanged;
        boolean mContentChanged;
        /**
         * Range of old text that changed, plus the change in its length; extractTextInternal uses
         * these to cut the new text.
         */
        int mChangedStart, mChangedEnd, mChangedDelta;
    }

    private boolean extractTextInternal(ExtractedTextRequest request,
                                        int partialStartOffset, int partialEndOffset, int delta,
                                        ExtractedText output) {
        final CharSequence content = mText;
        if (content != null) {
            // With EXTRACT_NOTHING no text fields are set, but the flags and selection below still
            // are.
            if (partialStartOffset != EXTRACT_NOTHING) {
                final int N = content.length();
                if (partialStartOffset < 0) {
                    // Keep the whole text.
                    output.partialEndOffset = -1;
                    // Offsets of -1 tell the input method to replace its whole copy.
                    output.partialStartOffset = -1;
                    partialStartOffset = 0;
                    partialEndOffset = N;
                } else {
                    // Adjust offsets to ensure we contain full spans.
                    if (content instanceof Spanned) {
                        // Widens the range to cover every ParcelableSpan touching it, so no style
                        // is cut in half; the loop order does not matter because only the minimum
                        // start and maximum end are kept.
                        Spanned spanned = (Spanned) content;
                        Object[] spans = spanned.getSpans(partialStartOffset,
                                partialEndOffset, ParcelableSpan.class);
                        int i = spans.length;
                        while (i > 0) {
                            i--;
                            int j = spanned.getSpanStart(spans[i]);
                            if (j < partialStartOffset) {
                                partialStartOffset = j;
                            }
                            j = spanned.getSpanEnd(spans[i]);
                            if (j > partialEndOffset) {
                                partialEndOffset = j;
                            }
                        }
                    }
                    // Reported offsets are in old-text positions; delta is added afterwards only
                    // to find where the changed part ends in the new text.
                    output.partialStartOffset = partialStartOffset;
                    output.partialEndOffset = partialEndOffset;
                    partialEndOffset += delta;

                    // Clamps both ends to [0, N] so subSequence and substring stay in range.
                    if (partialStartOffset > N) {
                        partialStartOffset = N;
                    } else if (partialStartOffset < 0) {
                        partialStartOffset = 0;
                    }
                    if (partialEndOffset > N) {
                        partialEndOffset = N;
                    } else if (partialEndOffset < 0) {
                        partialEndOffset = 0;
                    }
                }
                // With styles requested the spans are kept via subSequence; otherwise a plain
                // String is sent.
                if ((request.flags & InputConnection.GET_TEXT_WITH_STYLES) != 0) {
                    output.text = content.subSequence(partialStartOffset,
                            partialEndOffset);
                } else {
                    output.text = TextUtils.substring(content, partialStartOffset,
                            partialEndOffset);
                }
            }
            output.flags = 0;
            if (MetaKeyKeyListener.getMetaState(mText, 65536) != 0) {
                output.flags |= ExtractedText.FLAG_SELECTING;
            }
            // Offsets are relative to the start of the full text, so the selection is taken as is.
            output.startOffset = 0;
            output.selectionStart = Selection.getSelectionStart(content);
            output.selectionEnd = Selection.getSelectionEnd(content);
            return true;
        }
        return false;
    }

    /**
     * Both change flags are cleared before the request and manager are checked, so a change is
     * reported at most once even when nothing is sent. Returns true only if an update was sent.
     */
    private boolean reportExtractedText() {
        final InputMethodState ims = mInputMethodState;
        if (ims != null) {
            final boolean contentChanged = ims.mContentChanged;
            if (contentChanged || ims.mSelectionModeChanged) {
                ims.mContentChanged = false;
                ims.mSelectionModeChanged = false;
                final ExtractedTextRequest req = ims.mExtractedTextRequest;
                if (req != null) {
                    InputMethodManager imm = (InputMethodManager)txtScrollView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        // A selection-mode-only change with an unknown range sends the selection
                        // and flags without text.
                        if (ims.mChangedStart < 0 && !contentChanged) {
                            ims.mChangedStart = EXTRACT_NOTHING;
                        }
                        if (extractTextInternal(req, ims.mChangedStart, ims.mChangedEnd,
                                ims.mChangedDelta, ims.mExtractedText)) {
                            // req.token lets the input method match the update to its request.
                            imm.updateExtractedText(txtScrollView, req.token, ims.mExtractedText);
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Runs when the outermost batch ends.
     */
    private void finishBatchEdit(final InputMethodState ims) {
        if (ims.mContentChanged || ims.mSelectionModeChanged) {
            updateAfterEdit();
            reportExtractedText();
        } else if (ims.mCursorChanged) {
            // Cursor-only changes are not reported.
        }
    }

    @Override
    public boolean beginBatchEdit() {
        final InputMethodState ims = mInputMethodState;
        if (ims != null) {
            int nesting = ++ims.mBatchEditNesting;
            if (nesting == 1) {
                ims.mCursorChanged = false;
                ims.mChangedDelta = 0;
                if (ims.mContentChanged) {
                    // A change is already pending: mark the whole text as changed.
                    ims.mChangedStart = 0;
                    ims.mChangedEnd = mText.length();
                } else {
                    ims.mChangedStart = EXTRACT_UNKNOWN;
                    ims.mChangedEnd = EXTRACT_UNKNOWN;
                    ims.mContentChanged = false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean endBatchEdit() {
        final InputMethodState ims = mInputMethodState;
        if (ims != null && --ims.mBatchEditNesting == 0) {
            finishBatchEdit(ims);
        }
        return true;
    }
}
