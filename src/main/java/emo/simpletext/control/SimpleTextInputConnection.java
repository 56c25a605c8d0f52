/*
 * Connects a soft keyboard to a text model (an STWord target) or to a SheetView, and routes each
 * commit, composing update and delete into that model through its action manager, ControlUtil or
 * AttrApplier. The local editBuffer is what BaseInputConnection and getEditable see. initBuffer
 * attaches a single SpanListener to it, which sends span and text changes to handleSpanChange and
 * handleTextChange. Those changes collect in an EditState during batch edits, and the outermost
 * endBatchEdit sends them to InputMethodManager once getExtractedText has registered a monitor
 * request. Composing text is written into the model as it is typed, and
 * composingStart/composingLength mark it so the next update or commit can delete it first.
 */
package emo.simpletext.control;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.NoCopySpan;
import android.text.ParcelableSpan;
import android.text.Selection;
import android.text.SpanWatcher;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.MetaKeyKeyListener;
import android.text.style.ParagraphStyle;
import android.text.style.UpdateAppearance;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.syrotro.office.base.R;
import com.syrotro.ui.cmcc.CopyPasteDialog;

import emo.book.model.ControlObject;
import emo.main.MainApp;
import emo.main.Utils;
import emo.ss.beans.formulabar.FTextArea;
import emo.ss.celleditor.SheetCellEditor;
import emo.ss.h.edit.SheetEditWord;
import emo.ss.embed.SheetView;
import emo.ss.c.keys.KeyHandler;
import emo.table.control.TableHandleController;
import app.wp.control.AttrApplier;
import app.wp.control.ControlUtil;
import app.wp.control.EWord;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SimpleTextInputConnection extends BaseInputConnection {

    // 输入连接管理的目标文本对象
    private STWord target;

    /**
     * Set only by the view constructor. commitText uses it to send Enter and typed text into the
     * active cell when no text target is attached.
     */
    private SheetView tableView;
    /**
     * Local buffer returned by getEditable. The base-class calls at the end of commitText,
     * deleteSurroundingText and setComposingText edit this buffer, while the document text itself
     * goes into the target model.
     */
    private SpannableStringBuilder editBuffer;
    private ArrayList<TextWatcher> textWatchers = null;
    /**
     * Per-batch bookkeeping, replaced as a whole by resetEditState.
     */
    private EditState editState;
    /**
     * Model offset and length of the composing text written by setComposingText. A value of -1
     * means there is none, so no range is deleted before the next insert.
     */
    private long composingStart;
    private long composingLength;
    private int mode;// 模式
    /**
     * Last text passed to setComposingText. finishComposing only closes the copy/paste dialog when
     * this is non-empty.
     */
    private CharSequence composingText;
    private boolean dirty = true;

    /**
     * Uptime of the last selection-end change made while the target was focused. The selection
     * check is posted 500 ms after it.
     */
    private long lastSelectionTime;
    private SelectionCheckHandler repeatHandler;
    /**
     * When false, scheduleSelectionCheck cancels any pending check instead of posting a new one.
     */
    private boolean repeatEnabled = true;

    /**
     * Set when the selection moves while the target is not focused.
     */
    private boolean pendingUpdate = false;

    /**
     * Cleared at the start of sendKeyEvent and set by any delete path that changed the model.
     * sendKeyEvent then uses it to choose the value passed to setDeleteChar.
     */
    private boolean deleteHandled;

    /**
     * Marker span removed from the buffer in afterTextChanged when the buffer's meta state for the
     * checked mask is nonzero.
     */
    private static final Object noCopyMarker = new NoCopySpan.Concrete();

    /**
     * Shifted into the priority bits of the flags when initBuffer attaches the SpanListener.
     */
    private static int spanPriority = 100;

    private TextView.BufferType bufferType = TextView.BufferType.NORMAL;

    /**
     * The view must be a SheetView, because the cast fails otherwise. No text target exists yet,
     * so commitText works through the sheet until it finds a cell editor.
     */
    public SimpleTextInputConnection(View targetView, boolean fullEditor) {
        super(targetView, fullEditor);
        target = null;
        tableView = (SheetView) targetView;
        mode = 1;
        initBuffer();
    }

    /**
     * The word is also the view handed to BaseInputConnection, and its focus state controls the
     * selection bookkeeping.
     */
    public SimpleTextInputConnection(STWord targetWord, boolean fullEditor) {
        super(targetWord, fullEditor);
        target = targetWord;
        mode = 1;
        initBuffer();
    }

    private void onSelectionUpdate(int prev, int start, int end) {
    }

    /**
     * Reads the watcher list into a local first, and does nothing when no list exists.
     */
    private void notifyAfterTextChanged(Editable editable) {
        final ArrayList<TextWatcher> listeners = textWatchers;
        if (listeners != null) {
            for (int i = 0, count = listeners.size(); i < count; i++) {
                listeners.get(i).afterTextChanged(editable);
            }
        }
    }

    /**
     * Shared handler for every SpanListener span callback. Added spans arrive with old positions
     * of -1 and removed spans with new positions of -1. It reports completed selection moves,
     * redraws the target on appearance spans, and widens the pending extract range for parcelable
     * spans. Inside a batch, flags are raised instead and flushExtract reports them at batch end.
     */
    private void handleSpanChange(Spanned buffer, Object what, int oldStart, int newStart, int oldEnd, int newEnd) {
        EditState current = editState;
        boolean selectChanged = false;
        int newSelStart = -1;
        int newSelEnd = -1;
        // A caret or selection-end move. When the target is focused, it also restarts the 500 ms
        // selection check.
        if (what == Selection.SELECTION_END) {
            newSelEnd = newStart;
            selectChanged = true;
            dirty = true;
            if (!target.isFocused()) {
                pendingUpdate = true;
            }
            // Skips the case where the span had no position before or after.
            if (oldStart >= 0 || newStart >= 0) {
                onSelectionUpdate(Selection.getSelectionStart(buffer), oldStart, newStart);
                onComposingChanged();
                if (target.isFocused()) {
                    lastSelectionTime = SystemClock.uptimeMillis();
                    scheduleSelectionCheck();
                }
            }
        }
        if (what == Selection.SELECTION_START) {
            newSelStart = newStart;
            selectChanged = true;
            dirty = true;
            if (!target.isFocused()) {
                pendingUpdate = true;
            }
            if (oldStart >= 0 || newStart >= 0) {
                onSelectionUpdate(Selection.getSelectionEnd(buffer), oldStart, newStart);
            }
        }

        // Intermediate selection changes are skipped, so a move that changes both ends is reported
        // once, when the non-intermediate span settles. The end not touched by this callback is
        // read back from the buffer.
        if (selectChanged && (buffer.getSpanFlags(what) & Spanned.SPAN_INTERMEDIATE) == 0) {
            // 如果是光标位置变了，那就返回前后光标位置给外部处理
            if (newSelStart < 0) {
                newSelStart = Selection.getSelectionStart(buffer);
            }

            if (newSelEnd < 0) {
                newSelEnd = Selection.getSelectionEnd(buffer);
            }

            onSelectionChanged(newSelStart, newSelEnd);
        }

        // Inside a batch this only marks the state as changed so the batch-end flush reports it.
        // Outside a batch the target is redrawn at once.
        if (what instanceof UpdateAppearance || what instanceof ParagraphStyle) {
            if (current != null && current.batchDepth != 0) {
                current.textChanged = true;
            } else {
                target.invalidate();
                dirty = true;
                onAppearanceChanged();
            }
        }

        // Changes to a meta-key tracker span feed the FLAG_SELECTING value that
        // fillExtractedTextRange reports, so a selecting-tracker change is flagged for the next
        // flush.
        if (MetaKeyKeyListener.isMetaTracker(buffer, what)) {
            dirty = true;

            if (current != null) {
                if (MetaKeyKeyListener.isSelectingMetaTracker(buffer, what)) {
                    current.selectingMetaChanged = true;
                }
            }

            if (Selection.getSelectionStart(buffer) >= 0) {
                if (current != null && current.batchDepth != 0) {
                    current.metaChanged = true;
                } else {
                    onMetaStateChanged();
                }
            }
        }

        // Lowers changeStart to the smallest old or new span boundary, so the partial extract
        // update covers the span. For example, with changeStart 10 and a span moved from 4..6 to
        // 8..9, changeStart becomes 4.
        if (what instanceof ParcelableSpan) {
            // If this is a span that can be sent to a remote process,
            // the current extract editor would be interested in it.
            if (current != null && current.request != null) {
                if (current.batchDepth != 0) {
                    if (oldStart >= 0) {
                        if (current.changeStart > oldStart) {
                            current.changeStart = oldStart;
                        }

                        if (current.changeStart > oldEnd) {
                            current.changeStart = oldEnd;
                        }
                    }

                    if (newStart >= 0) {
                        if (current.changeStart > newStart) {
                            current.changeStart = newStart;
                        }
                        if (current.changeStart > newEnd) {
                            current.changeStart = newEnd;
                        }
                    }
                } else {
                    current.textChanged = true;
                }
            }
        }
    }

    /**
     * Has no effect before resetEditState has created a state. commitExtractedText only sends
     * updates once a request is stored here.
     */
    private void setExtractRequest(ExtractedTextRequest request) {
        EditState current = editState;

        if (current != null) {
            current.request = request;
        }
    }

    /**
     * Runs when the outermost batch ends, and sends nothing unless text or the selecting meta
     * state changed during the batch.
     */
    private void flushExtract(EditState current) {
        boolean flush = current.textChanged || current.selectingMetaChanged;

        if (!flush) {
            return;
        }

        onTextEdited();
        commitExtractedText();
    }

    /**
     * A start of -2 fills only the flags and selection, without text. Any other negative start
     * sends the whole buffer and sets both partial offsets to -1. Otherwise the range is widened
     * over overlapping parcelable spans and recorded as the partial offsets in pre-edit
     * coordinates, then end is moved by delta and both ends are clamped to the buffer. For
     * example, range 5..7 with delta +3 in a 20-char buffer gives partial 5..7 and text 5..10.
     */
    private boolean fillExtractedTextRange(ExtractedTextRequest request,
                                           int start, int end, int delta,
                                           ExtractedText outText) {
        if (editBuffer == null) {
            return false;
        }

        if (start != -2) {
            CharSequence content;
            int length = editBuffer.length();

            if (start < 0) {
                outText.partialEndOffset = outText.partialStartOffset = -1;
                start = 0;
                end = length;
            } else {
                if (editBuffer instanceof Spanned) {
                    Spanned spanned = (Spanned) editBuffer;

                    ParcelableSpan[] spans = spanned.getSpans(start, end, ParcelableSpan.class);

                    int i = spans.length;
                    while (i > 0) {
                        i--;
                        int j = spanned.getSpanStart(spans[i]);

                        if (j < start) {
                            start = j;
                        }

                        j = spanned.getSpanEnd(spans[i]);

                        if (j > end) {
                            end = j;
                        }
                    }
                }

                // Partial offsets describe the replaced region of the old text, so they are taken
                // before delta is applied.
                outText.partialStartOffset = start;
                outText.partialEndOffset = end;
                end += delta;

                if (start > length) {
                    start = length;
                } else if (start < 0) {
                    start = 0;
                }

                if (end > length) {
                    end = length;
                } else if (end < 0) {
                    end = 0;
                }
            }

            // Keeps the spans only when the request asks for styled text; otherwise a plain String
            // is sent.
            if ((request.flags & InputConnection.GET_TEXT_WITH_STYLES) != 0) {
                content = editBuffer.subSequence(start, end);
            } else {
                content = TextUtils.substring(editBuffer, start, end);
            }

            outText.text = content;
        }

        outText.flags = 0;
        if (MetaKeyKeyListener.getMetaState(editBuffer, 65536) != 0) {
            outText.flags |= ExtractedText.FLAG_SELECTING;
        }

        // Offsets are relative to the start of the buffer, so the selection is the buffer's own.
        outText.startOffset = 0;
        outText.selectionStart = Selection.getSelectionStart(editBuffer);
        outText.selectionEnd = Selection.getSelectionEnd(editBuffer);
        return true;
    }

    /**
     * Outside a batch, onTextEdited runs immediately. In every case the changed range is merged in
     * old-text coordinates and the net length change is added up. For example, replacing 2 chars
     * at 5 with 4 gives 5..7 and delta +2; deleting 1 char at 3 then gives 3..7 and delta +1.
     */
    private void handleTextChange(CharSequence text, int start, int before, int after) {
        EditState current = editState;

        if (current == null || current.batchDepth == 0) {
            onTextEdited();
        }

        if (current != null) {
            current.textChanged = true;

            if (current.changeStart < 0) {
                current.changeStart = start;
                current.changeEnd = start + before;
            } else {
                if (current.changeStart > start) {
                    current.changeStart = start;
                }

                if (current.changeEnd < start + before) {
                    current.changeEnd = start + before;
                }
            }

            current.lengthDelta += after - before;
        }
        notifyTextChanged(text, start, before, after);
        onTextReplaced(text, start, before, after);
    }

    private void notifyTextChanged(CharSequence text, int start, int before, int after) {
        final ArrayList<TextWatcher> listeners = textWatchers;
        if (listeners != null) {
            for (int i = 0, count = listeners.size(); i < count; i++) {
                listeners.get(i).onTextChanged(text, start, before, after);
            }
        }
    }

    private void notifyBeforeTextChanged(CharSequence text, int start, int count, int after) {
        final ArrayList<TextWatcher> listeners = textWatchers;
        if (listeners != null) {
            for (int i = 0, n = listeners.size(); i < n; i++) {
                listeners.get(i).beforeTextChanged(text, start, count, after);
            }
        }
    }

    /**
     * Informs the InputMethodManager of changes in the current text.
     */
    private boolean commitExtractedText() {
        EditState current = editState;
        if (current != null) {
            // The flags are cleared before sending so the same change is not reported twice.
            boolean textChanged = current.textChanged;
            if (textChanged || current.selectingMetaChanged) {
                current.textChanged = false;
                current.selectingMetaChanged = false;
                ExtractedTextRequest request = editState.request;
                if (request != null) {
                    InputMethodManager imm = (InputMethodManager) target.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        // Only the selecting meta state changed, so -2 makes
                        // fillExtractedTextRange send flags and selection without text.
                        if (current.changeStart < 0 && !textChanged) {
                            current.changeStart = -2;
                        }
                        if (fillExtractedTextRange(request, current.changeStart, current.changeEnd, current.lengthDelta, current.extractedText)) {
                            // Sends the ExtractedText object reused from the state, not a new one
                            // each time.
                            imm.updateExtractedText(target, request.token, editState.extractedText);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private void onMetaStateChanged() {
    }

    private void onComposingChanged() {
    }

    /**
     * Each call cancels the pending check and posts it again at lastSelectionTime plus 500 ms, so
     * quick successive moves push the check back.
     */
    private void scheduleSelectionCheck() {
        if (!repeatEnabled) {
            SelectionCheckHandler handler = this.repeatHandler;
            if (handler != null) {
                // The handler is also its own Runnable, so removing the handler removes the posted
                // check.
                handler.removeCallbacks(handler);
            }

            return;
        }

        if (repeatHandler == null) {
            repeatHandler = new SelectionCheckHandler(this);
        }

        SelectionCheckHandler handler = repeatHandler;

        handler.removeCallbacks(handler);
        handler.postAtTime(handler, lastSelectionTime + 500);
    }

    /**
     * Holds its owner only through a WeakReference, so a pending post keeps no strong reference to
     * the connection.
     */
    private static class SelectionCheckHandler
            extends Handler implements Runnable {
        private WeakReference<SimpleTextInputConnection> ownerRef;
        private boolean stopped;

        public SelectionCheckHandler(SimpleTextInputConnection owner) {
            ownerRef = new WeakReference<>(owner);
        }

        /**
         * Reposts itself every 500 ms while the owner exists, its target is focused and the buffer
         * caret is collapsed at a valid position. A selection range, lost focus or a collected
         * owner ends the chain.
         */
        @Override
        public void run() {
            if (stopped) {
                return;
            }

            removeCallbacks(this);

            SimpleTextInputConnection owner = ownerRef.get();
            if (owner != null && owner.target != null && owner.target.isFocused()) {
                int start = Selection.getSelectionStart(owner.editBuffer);
                int end = Selection.getSelectionEnd(owner.editBuffer);

                if (start == end && start >= 0 && end >= 0) {
                    postAtTime(this, SystemClock.uptimeMillis() + 500);
                }
            }
        }
    }

    private void onAppearanceChanged() {
    }

    /**
     * Initialize the edit buffer
     */
    public void initBuffer() {
        //刷新buffer为1个空的buffer
        editBuffer = new SpannableStringBuilder("");

        resetEditState();

        TextView.BufferType type = TextView.BufferType.EDITABLE;

        {
            //notify that text(null) will be changed
            int oldLen = 0;
            if (editBuffer != null) {
                oldLen = editBuffer.length();
                notifyBeforeTextChanged(editBuffer, 0, oldLen, editBuffer.length());
            } else {
                notifyBeforeTextChanged("", 0, 0, editBuffer.length());
            }
            boolean needEditableForNotification = false;
            // afterTextChanged is only sent when watchers are registered.
            if (textWatchers != null && textWatchers.size() != 0) {
                needEditableForNotification = true;
            }

            this.bufferType = type;

            int newLen = editBuffer.length();

            //初始化buffer中的不同类型的spans
            if (editBuffer instanceof Spannable) {
                final Spannable spannable = (Spannable) editBuffer;

                // Removes any SpanListener already on the buffer so it carries exactly one.
                SpanListener[] listeners = spannable.getSpans(0, spannable.length(),
                        SpanListener.class);

                for (SpanListener l : listeners) {
                    spannable.removeSpan(l);
                }

                //spanListener只会创建1个
                if (spanListener == null) {
                    spanListener = new SpanListener();
                }

                // INCLUSIVE_INCLUSIVE on the empty 0..0 range lets the span grow with every
                // insertion, so it keeps covering the whole text and receives every callback.
                spannable.setSpan(spanListener, 0, newLen, Spanned.SPAN_INCLUSIVE_INCLUSIVE | ((spanPriority) << Spanned.SPAN_PRIORITY_SHIFT));
            }

            //notify that text(null) has been changed
            CharSequence newBuffer = editBuffer;
            // Reported as a full replacement; both lengths are 0 here because the buffer was just
            // created empty.
            notifyTextChanged(newBuffer, 0, oldLen, newLen);
            onTextReplaced(newBuffer, 0, oldLen, newLen);

            if (needEditableForNotification) {
                notifyAfterTextChanged(editBuffer);
            }
        }
    }

    /**
     * Empty hook called once for each completed selection change with both ends; a subclass can
     * override it.
     */
    protected void onSelectionChanged(int selStart, int selEnd) {
    }

    protected void onTextReplaced(CharSequence newText, int start, int lengthBefore,
                                  int lengthAfter){
    }

    /**
     * A start of -1 makes fillExtractedTextRange send the whole buffer with partial offsets of -1.
     */
    public boolean fillExtractedTextFull(ExtractedTextRequest request, ExtractedText outText) {
        return fillExtractedTextRange(request, -1, -1, -1, outText);
    }

    /**
     * batchDepth counts nested batch calls. changeStart/changeEnd hold the merged changed range,
     * or -1 when there is none, and lengthDelta the net length change. request is the monitor
     * request, and extractedText is reused for every update.
     */
    static class EditState {
        ExtractedTextRequest request;
        Rect cursorRect;
        RectF floatRect;
        float[] pointBuffer;
        int batchDepth;
        int lengthDelta;
        int changeStart;
        int changeEnd;
        boolean metaChanged;
        boolean selectingMetaChanged;
        boolean textChanged;
        final ExtractedText extractedText;

        EditState() {
            cursorRect = new Rect();
            floatRect = new RectF();
            pointBuffer = new float[2];
            extractedText = new ExtractedText();
        }
    }
    private SpanListener spanListener;

    /**
     * Installed as a span on the buffer, so SpannableStringBuilder calls it both as a SpanWatcher
     * for span changes and as a TextWatcher for text edits.
     */
    private class SpanListener implements SpanWatcher, TextWatcher {

        @Override
        public void onSpanAdded(Spannable buf, Object what, int start, int end) {
            handleSpanChange(buf, what, -1, start, -1, end);
        }

        @Override
        public void onSpanRemoved(Spannable buf, Object what, int start, int end) {
            handleSpanChange(buf, what, start, -1, end, -1);
        }

        @Override
        public void onSpanChanged(Spannable buf, Object what, int ost, int ns, int oe, int ne) {
            handleSpanChange(buf, what, ost, ns, oe, ne);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            previousText = s.toString();
            SimpleTextInputConnection.this.notifyBeforeTextChanged(s, start, count, after);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int after) {
            SimpleTextInputConnection.this.handleTextChange(s, start, before, after);
        }

        @Override
        public void afterTextChanged(Editable buf) {
            SimpleTextInputConnection.this.notifyAfterTextChanged(buf);

            // Drops the no-copy marker once the buffer's meta state for the checked mask is
            // nonzero.
            if (MetaKeyKeyListener.getMetaState(buf, 65536) != 0) {
                buf.removeSpan(noCopyMarker);
            }
        }

        private CharSequence previousText;
    }

    /**
     * Only the outermost call resets the state; nested calls just raise the depth. If a text
     * change is still unsent, the whole buffer becomes the changed range so the next flush resends
     * it all.
     */
    @Override
    public boolean beginBatchEdit() {
        EditState current = editState;
        if (current != null && ++current.batchDepth == 1) {
            current.metaChanged = false;
            current.lengthDelta = 0;
            if (current.textChanged) {
                current.changeStart = 0;
                current.changeEnd = editBuffer.length();
            } else {
                current.changeStart = -1;
                current.changeEnd = -1;
                current.textChanged = false;
            }
        }
        return true;
    }

    public void resetEditState() {
        // Drops any pending batch depth, change range and monitor request.
        editState = new EditState();
    }

    @Override
    public boolean clearMetaKeyStates (int statetoremove) {
        return true;
    }

    @Override
    public boolean commitCompletion(CompletionInfo text) {
        return super.commitCompletion(text);
    }

    /**
     * Emoji are rejected with a throttled toast and reported as handled. Otherwise the text goes
     * into the text model, or into the active sheet cell when there is no text target. A composing
     * range still in the model is deleted first, because setComposingText already inserted that
     * text and the commit inserts its final form.
     */
    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {

        CharSequence str = text.toString();
        if (str != null && Utils.hasEmoji(str.toString())) {
            if (!Utils.isFastClick()) {
                Context context = null;
                if (target != null) {
                    context = target.getContext();
                } else if (tableView != null) {
                    context = tableView.getContext();
                } else {
                    // With no target and no sheet view there is no context for the toast, so the
                    // emoji is dropped silently.
                    return true;
                }
                Toast.makeText(context, R.string.yozo_ui_do_not_print_expression, Toast.LENGTH_SHORT).show();
            }
            return true;
        } else {
            if (tableView != null) {
                if (tableView.isEditing()) {
                    // Editing a cell from the sheet view switches the target to the cell editor's
                    // word model, and that switch stays for later calls.
                    ControlObject controlObject = MainApp.getInstance().getMainControl().getSsMainControl().getActiveObject();
                    if (controlObject instanceof SheetCellEditor) {
                        target = controlObject.getWordModel();
                    }
                }
            }
            if (target != null && target.getParent() != null) {//是文本文档时
                if (!(target instanceof FTextArea)) {
                    composingText = null;
                    // Removes the composing text that setComposingText inserted, so the committed
                    // text does not appear twice.
                    if (composingStart >= 0 && composingLength > 0) {
                        target.getInputAttrManager().startSelectionAttr();
                        target.getActionManager().delete(target, new long[]{1L, -1,
                                composingStart, composingStart + composingLength}, false);
                        target.getInputAttrManager().resetAttrState();
                    }

                    composingStart = -1;
                    composingLength = -1;

                    // The copy/paste dialog stays open only when the text is empty and the cursor
                    // position is 0.
                    if (newCursorPosition != 0 || text.length() != 0)
                        CopyPasteDialog.closeCopyPasteInstance();

                    if (text.length() > 0) {
                        // Applies when getAppType() returns 0 and the target is a SheetEditWord.
                        if (MainApp.getInstance().getAppType() == 0
                                && target instanceof SheetEditWord) {

                            SheetView activeTable = MainApp.getInstance().getActiveTable();
                            if (String.valueOf(text).equals("\n")) { // 回车键交给表格处理
                                activeTable.setEnterKeyEvent(true);
                                KeyHandler.dispatchKey(activeTable, KeyEvent.KEYCODE_ENTER);
                            } else {
                                if (!target.getCaret().isFocused()) {
                                    target.getCaret().setFocused(true);
                                }
                                // 有选择的话全选
                                if (activeTable.hasSelection()) {
                                    int length = target.getText().length();

                                    SheetCellEditor textEdit = (SheetCellEditor) activeTable.getCellEditor();

                                    long wordStartOffset = textEdit.getEditStartOffset();

                                    long startOffset = wordStartOffset;
                                    long endOffset = wordStartOffset + length - 1;

                                    target.select(startOffset, endOffset);
                                    target.getActionManager().editClearContent(target);
                                    activeTable.setEnterKeyEvent(false);
                                }

                                ControlUtil.insertText(text.toString(), target, true, true);
                            }
                        } else {
                            ControlUtil.insertText(text.toString(), target, true, true);
                        }
                    }
                } else {//FTextArea为容器
                    // The caret offset inside the FTextArea is added to the cell editor's edit
                    // start to place the cell word's caret. For example, start 40 and caret 3 give
                    // 43.
                    long baseOffset = target.getCaret().getCaretOffset();

                    SheetView sheetview = MainApp.getInstance().getActiveTable();
                    if (sheetview != null && sheetview.getCellEditor() != null
                            && sheetview.getCellEditor() instanceof SheetCellEditor) {
                        STWord word = ((SheetCellEditor) sheetview.getCellEditor()).getWord();

                        long startOffset = ((SheetCellEditor) sheetview.getCellEditor()).getEditStartOffset();

                        word.getCaret().setCaretOffset(startOffset + baseOffset);

                        composingText = null;
                        if (composingStart >= 0 && composingLength > 0) {
                            word.getInputAttrManager().startSelectionAttr();
                            word.getActionManager().delete(word, new long[]{1L, -1,
                                    composingStart, composingStart + composingLength}, false);
                            word.getInputAttrManager().resetAttrState();
                        }

                        composingStart = -1;
                        composingLength = -1;

                        if (newCursorPosition != 0 || text.length() != 0)
                            CopyPasteDialog.closeCopyPasteInstance();

                        if (text.length() > 0) {
                            if (MainApp.getInstance().getAppType() == 0
                                    && word instanceof SheetEditWord && String.valueOf(text).equals("\n")) {
                                // While a cell is being edited, the formula bar is submitted before the Enter key
                                // is forwarded, so the typed value is stored first.
                                if (MainApp.getInstance().getMainControl().getSsMainControl().isEditing()) {
                                    MainApp.getInstance().getMainControl().getFormulaBar()
                                            .getFormulaBarViewInteractive().submitFormulaBar(true);
                                }
                                SheetView activeTable = MainApp.getInstance().getActiveTable();

                                activeTable.setEnterKeyEvent(true);

                                KeyHandler.dispatchKey(activeTable, KeyEvent.KEYCODE_ENTER);

                            } else {
                                ControlUtil.insertText(text.toString(), word, true, true);
                            }
                        }
                    }
                }
                // After the model has been updated, BaseInputConnection also commits the text into
                // editBuffer.
                return super.commitText(text, newCursorPosition);
            } else if (tableView != null) {//是表格时
                if (TextUtils.equals(text, "\n")) {
                    tableView.setEnterKeyEvent(true);
                    KeyHandler.dispatchKey(tableView, KeyEvent.KEYCODE_ENTER);
                } else {
                    tableView.editCell(tableView.getActiveRow(), tableView.getActiveColumn(), true, false);

                    ControlObject controlObject = MainApp.getInstance().getMainControl().getSsMainControl().getActiveObject();

                    if (controlObject instanceof SheetCellEditor) {
                        STWord word = controlObject.getWordModel();
                        String strText = word.getText();

                        long start = tableView.getCellEditor().getStartOffset3();

                        // Selects from start to start plus length minus 1 inclusive. For example,
                        // start 0 and "abc" select 0..2, so the insert replaces the old value.
                        word.select(start, start + strText.length() - 1);
                        ControlUtil.insertText(text.toString(), word, true, true);
                    }
                }
            }
            return true;
        }
    }

    /**
     * Release the current InputConnection.  After release this should not be called
     */
    public void release() {
        // Afterwards getEditable and getTextAfterCursor return null, and target-based paths take
        // their no-target branches.
        target = null;
        editBuffer = null;
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        if (beforeLength == 0 && afterLength == 0) {
            return false;
        }

        if (target != null && target.getParent() != null) {
            if (target instanceof FTextArea) {
                long baseOffset = target.getCaret().getCaretOffset();
                SheetView sheetview = MainApp.getInstance().getActiveTable();
                if (sheetview != null && sheetview.getCellEditor() != null
                        && sheetview.getCellEditor() instanceof SheetCellEditor) {
                    STWord word = ((SheetCellEditor) sheetview.getCellEditor()).getWord();

                    long startOffset = ((SheetCellEditor) sheetview.getCellEditor()).getEditStartOffset();

                    word.getCaret().setCaretOffset(startOffset + baseOffset);

                    long curselstart = word.getSelectionStart();
                    long curselend = word.getSelectionEnd();
                    long startOfDes = word.getDocument().getAreaStartOffset(curselstart);
                    // Checks that deleting beforeLength chars does not go before the start of the
                    // caret's area.
                    if (curselstart - beforeLength >= startOfDes) { // 删除一个字符
                        InputMethodManager imm = (InputMethodManager) word.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm.isFullscreenMode() && editBuffer.length() > 0 || !imm.isFullscreenMode()) {
                            long[] pos = null;
                            if (curselstart == curselend) {
                                // Collapsed caret: the range ends at the caret. For example, caret
                                // 10 with beforeLength 2 deletes 8..10.
                                pos = new long[]{1L,
                                        -1, curselstart - beforeLength, curselstart - beforeLength + beforeLength};
                            } else {
                                pos = new long[]{1L,
                                        -1, curselstart, curselend};
                            }

                            int type = MainApp.getInstance().getAppType();
                            if (type == 0 && word instanceof SheetEditWord) {
                                // A larger afterLength is treated as a forward delete and sent as
                                // FORWARD_DEL; otherwise the char before the caret is deleted.
                                if (beforeLength < afterLength) {
                                    word.onKeyDown(KeyEvent.KEYCODE_FORWARD_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_FORWARD_DEL));
                                } else {
                                    ControlUtil.deleteWord(word);
                                }
                                if (sheetview != null) {
                                    // The cell editor is cleared after every spreadsheet delete on
                                    // this path.
                                    sheetview.clearCellEditor();
                                }
                            } else {
                                word.getActionManager().delete(word, pos, true);
                            }
                            deleteHandled = true;
                        }
                    } else {
                        if (word instanceof EWord) {
                            ControlUtil.deleteWord((EWord) word);
                            deleteHandled = true;
                        } else if (word instanceof SheetEditWord) {
                            ControlUtil.deleteWord(word);
                            deleteHandled = true;
                        }

                        // update feature selection after text delete
                        TableHandleController handleController = (TableHandleController) word.getFTState();
                        handleController.updateSelectionRect();
                    }
                    composingStart = -1;
                    composingLength = -1;
                    // An empty buffer has nothing for the base class to delete, so the call is
                    // reported as done.
                    if (editBuffer.length() <= 0) {
                        return true;
                    }
                    return super.deleteSurroundingText(beforeLength, afterLength);
                }
                // With no SheetCellEditor active there is no word to delete from, so nothing
                // changes.
                return true;
            }

            long curselstart = target.getSelectionStart();
            long curselend = target.getSelectionEnd();

            if (curselstart - beforeLength >= target.getDocument().getAreaStartOffset(curselstart)) {// 删除一个字符
                InputMethodManager imm = (InputMethodManager) target.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isFullscreenMode() && editBuffer.length() > 0 || !imm.isFullscreenMode()) {
                    int type = MainApp.getInstance().getAppType();
                    // A SheetEditWord when getAppType() is 0, or a component of type 7, always
                    // gets a forward-delete key and then a cleared cell editor.
                    if ((type == 0 && target instanceof SheetEditWord) ||
                            target.getComponentType() == 7) {
                        target.onKeyDown(KeyEvent.KEYCODE_FORWARD_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_FORWARD_DEL));

                        SheetView sheetView = MainApp.getInstance().getActiveTable();
                        if (sheetView != null) {
                            sheetView.clearCellEditor();
                        }
                    } else {

                        if (beforeLength < afterLength) {
                            target.onKeyDown(KeyEvent.KEYCODE_FORWARD_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_FORWARD_DEL));
                        } else {
                            ControlUtil.deleteWord((EWord) target);
                            // update feature selection after text delete
                            TableHandleController handleController = (TableHandleController) target.getFTState();
                            handleController.updateSelectionRect();
                        }
                    }
                    deleteHandled = true;
                }
            } else {
                if (target instanceof EWord) {
                    ControlUtil.deleteWord((EWord) target);
                    deleteHandled = true;
                } else if (target instanceof SheetEditWord) {
                    ControlUtil.deleteWord(target);
                    deleteHandled = true;
                }

                // update feature selection after text delete
                TableHandleController handleController = (TableHandleController) target.getFTState();
                handleController.updateSelectionRect();
            }
            composingStart = -1;
            composingLength = -1;
            if (editBuffer.length() <= 0) {
                return true;
            }
            return super.deleteSurroundingText(beforeLength, afterLength);
        }
        // No attached text model: the deletion is not handled.
        return false;
    }

    /**
     * Clear compose text state
     */
    public void clearComposing() {
        composingStart = -1;
        composingLength = -1;
        composingText = null;
    }

    @Override
    public boolean endBatchEdit() {
        EditState current = editState ;
        if (current != null && --current.batchDepth == 0) {
            flushExtract(current);
        }
        return true;
    }

    /**
     * Dropping the composing markers leaves the text that setComposingText inserted in the model
     * as final text. Without a target, only the base class finishes composing.
     */
    public boolean finishComposing(boolean compose) {
        if (target == null) {
            return super.finishComposingText();
        }

        if (composingText != null && composingText.length() > 0) {
            CopyPasteDialog.closeCopyPasteInstance();
            try {
                if (target instanceof FTextArea) {
                    composingStart = -1;
                    composingLength = -1;
                } else {
                    composingStart = -1;
                    composingLength = -1;
                }
            } catch (Exception ex) {
            }
        }
        composingText = null;
        return super.finishComposingText();
    }

    @Override
    public boolean finishComposingText() {
        return finishComposing(true);
    }


    @Override
    public Editable getEditable() {
        return editBuffer;
    }

    void onTextEdited() {
    }

    /**
     * Needs an attached target. When the flags ask for monitoring, the request is stored for later
     * updates, and the returned text is the live buffer object rather than the snapshot filled in
     * before.
     */
    @Override
    public android.view.inputmethod.ExtractedText getExtractedText(android.view.inputmethod.ExtractedTextRequest request,
                                                                   int flags) {
        ExtractedText outText;
        boolean bool = true;
        if (target != null) {
            {
                outText = new ExtractedText();
                bool = this.fillExtractedTextFull(request, outText);
            }
            if (bool) {
                if ((flags & InputConnection.GET_EXTRACTED_TEXT_MONITOR) != 0) {
                    setExtractRequest(request);
                }
                outText.text = editBuffer;
                return outText;
            }
        }
        return null;
    }

    @Override
    public CharSequence getTextAfterCursor(int pos, int flags) {
        Editable comp = getEditable();
        if (comp == null) {
            return null;
        }
        int selStart = Selection.getSelectionStart(comp);
        int selEnd = Selection.getSelectionEnd(comp);

        int curpos = Math.max(selStart, 0);
        curpos = Math.max(selEnd, curpos);

        if (curpos + pos > comp.length()) {
            pos = comp.length() - curpos;
        }

        int endpos = curpos +  pos;

        if ((flags & InputConnection.GET_TEXT_WITH_STYLES) != 0) {
            return comp.subSequence(curpos, endpos);
        } else {
            return TextUtils.substring(comp, curpos, endpos);
        }
    }

    @Override
    public boolean performContextMenuAction(int id) {
        return true;
    }

    @Override
    public boolean performEditorAction(int actionCode) {
        if (actionCode == EditorInfo.IME_ACTION_DONE || actionCode == EditorInfo.IME_FLAG_NO_ENTER_ACTION) {
            target.hideSoftInput();
        }
        return true;
    }

    @Override
    public boolean performPrivateCommand(String action, Bundle data) {
        return true;
    }

    @Override
    public boolean sendKeyEvent(KeyEvent event) {
        if (target == null) {
            return super.sendKeyEvent(event);
        }

        deleteHandled = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
            int action = event.getAction();

            // 删除前判断是否有可见字符删除
            if (action == KeyEvent.ACTION_DOWN) {
                // A caret at 0, or -1 when there is no selection, means there is nothing before it
                // in the buffer, so no model deletion happens.
                int selpos = Selection.getSelectionStart(editBuffer);
                if (selpos > 0) {
                    if (target instanceof FTextArea) {
                        long baseOffset = target.getCaret().getCaretOffset();
                        SheetView sheetview = MainApp.getInstance().getActiveTable();
                        if (sheetview != null && sheetview.getCellEditor() != null
                                && sheetview.getCellEditor() instanceof SheetCellEditor) {
                            STWord word = ((SheetCellEditor) sheetview.getCellEditor()).getWord();

                            long startOffset = ((SheetCellEditor) sheetview.getCellEditor()).getEditStartOffset();

                            word.getCaret().setCaretOffset(startOffset + baseOffset);


                            // startSelectionAttr and resetAttrState bracket each deletion so the
                            // input attributes are restored afterwards.
                            word.getInputAttrManager().startSelectionAttr();
                            int type = MainApp.getInstance().getAppType();
                            boolean isInFt = type == 0 && (word instanceof SheetEditWord);

                            if(isInFt) {
                                ControlUtil.deleteWord(word);
                                deleteHandled = true;
                                if (sheetview != null) {
                                    sheetview.clearCellEditor();
                                }
                            } else {
                                // Goes through the normal surrounding-text deletion, which sets
                                // deleteHandled when it changes the model.
                                deleteSurroundingText(1, 0);
                            }
                            InputAttributeManager inputattrmgr = word.getInputAttrManager();
                            inputattrmgr.resetAttrState();
                        }
                    } else {

                        target.getInputAttrManager().startSelectionAttr();
                        int type = MainApp.getInstance().getAppType();
                        boolean isInFt = type == 0 && (target instanceof SheetEditWord);

                        if (isInFt) {
                            ControlUtil.deleteWord(target);
                            deleteHandled = true;
                            SheetView sheetview = MainApp.getInstance().getActiveTable();
                            if (sheetview != null) {
                                sheetview.clearCellEditor();
                            }
                        } else {
                            deleteSurroundingText(1, 0);
                        }

                        InputAttributeManager inputattrmgr = target.getInputAttrManager();
                        inputattrmgr.resetAttrState();
                    }
                }

                if (deleteHandled) {
                    target.setDeleteChar(false);
                } else {
                    InputMethodManager inputMethodManager = (InputMethodManager) target.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager.isFullscreenMode()) {
                        target.setDeleteChar((selpos > 0) ? true : false);
                    } else {
                        target.setDeleteChar(true);
                    }
                }
            }

        }
        return super.sendKeyEvent(event);
    }

    @Override
    public boolean setComposingText(CharSequence text, int newCursorPosition) {
        composingText = text;
        if (target == null || target.getParent() == null) {
            return true;
        }

        if (!(target instanceof FTextArea)) {

            if (composingStart >= 0 && composingLength > 0) {
                target.getInputAttrManager().startSelectionAttr();
                target.getActionManager().delete(target, new long[]{1L, -1,
                        composingStart, composingStart + composingLength}, false);
                target.getInputAttrManager().resetAttrState();
            }

            // The new composing range starts at the selection start after the deletion, and its
            // length is the text length in chars.
            composingStart = target.getSelectionStart();

            composingLength = text.length();

            if (composingLength > 0) {
                CopyPasteDialog.closeCopyPasteInstance();
                try {
                    AttrApplier.applyComposing(text.toString(),
                            target, true, false, target.getSelectionStart(), target.getSelectionEnd(), true);
                } catch (Exception ex) {
                }
            }

        } else {//FTextArea为容器

            // An FTextArea target is redirected to the cell editor's word, with the caret at edit
            // start plus the FTextArea caret offset, before the same replace step.
            long baseOffset = target.getCaret().getCaretOffset();
            SheetView sheetview = MainApp.getInstance().getActiveTable();
            if (sheetview != null && sheetview.getCellEditor() != null
                    && sheetview.getCellEditor() instanceof SheetCellEditor) {
                SheetCellEditor cellEditor = (SheetCellEditor) sheetview.getCellEditor();
                STWord word = cellEditor.getWord();

                long startOffset = ((SheetCellEditor) sheetview.getCellEditor()).getEditStartOffset();

                word.getCaret().setCaretOffset(startOffset + baseOffset);

                if (composingStart >= 0 && composingLength > 0) {
                    word.getInputAttrManager().startSelectionAttr();
                    word.getActionManager().delete(word, new long[]{1L, -1,
                            composingStart, composingStart + composingLength}, false);
                    word.getInputAttrManager().resetAttrState();
                }

                composingStart = word.getSelectionStart();
                composingLength = text.length();
                if (composingLength > 0) {
                    CopyPasteDialog.closeCopyPasteInstance();
                    try {

                        AttrApplier.applyComposing(text.toString(),
                                word, true, false, word.getSelectionStart(), word.getSelectionEnd(), true);
                    } catch (Exception ex) {

                    }
                }
            }
        }

        if (newCursorPosition == -2) {// 屏蔽系统发来的-2光标位置
            return true;
        }
        // Apart from the blocked -2 position, the base class also places the composing text in
        // editBuffer.
        return super.setComposingText(text, newCursorPosition);
    }
}
