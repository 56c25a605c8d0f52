/*
 * Touches go to a GestureDetector whose callbacks here drag the view (onScroll), stop it (onDown)
 * and fling it. Flings run on an OverScroller that computeScroll steps each frame. Every route
 * ends in scrollTo, which clamps to the content size taken from the model. Text changes go through
 * insert and backSpace into insertText and deleteText, which hand them to TxtModel and then to
 * afterEdit, so the cursor and layout always follow the model. insert also records the change as
 * an undo edit.
 */
package com.syrotro.txtreader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.InputType;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.OverScroller;

import com.syrotro.txtreader.undo.TxtInsertUndoEdit;
import com.syrotro.txtreader.undo.TxtUndoInfo;
import com.syrotro.txtreader.undo.TxtUndoManager;

import java.util.List;

/**
 * The text reader's scrolling, editable view: the pages of the TxtModel one under the other,
 * scrolled by dragging and zoomed by the scale helper. A cursor (paragraph, offset) and an
 * optional selection say where typed text goes; each edit goes to the model, which lays the
 * paragraphs and pages out again, and is kept for undo.
 */
public class TxtScrollView extends View implements ITxtView, GestureDetector.OnGestureListener {

    private final TxtModel txtModel;
    private final TxtEventListener listener;
    private final GestureDetector gestureDetector;
    private final OverScroller scroller;
    private final TxtEditor editor;
    /**
     * While false, taps report a centre click and no soft keyboard is offered.
     */
    private boolean textEditable;
    private int cursorPara;
    private int cursorOffset;
    /**
     * Null means there is only a cursor; setCursor and every edit set it back to null.
     */
    private SelectionInfo selection;
    /**
     * Null puts the zoom centre at the view's top left.
     */
    private PointF scaleCenter;

    public TxtScrollView(Context context, TxtModel txtModel, TxtEventListener listener) {
        super(context);
        this.txtModel = txtModel;
        this.listener = listener;
        this.gestureDetector = new GestureDetector(context, this);
        this.scroller = new OverScroller(context);
        this.editor = new TxtEditor(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setBackgroundColor(txtModel.getBgColor());
    }

    public TxtModel getTxtModel() {
        return txtModel;
    }

    public void setTextEditable(boolean editable) {
        textEditable = editable;
    }

    public boolean isTextEditable() {
        return textEditable;
    }

    public int getContentWidth() {
        return (int) txtModel.getPageContentSize().x;
    }

    public int getContentHeight() {
        return (int) txtModel.getTotalHeight();
    }

    public float getZoomValue() {
        return txtModel.getZoomValue();
    }

    /** Zooms to percent (100 is the page width), keeping the scale centre in place. */
    public void setZoom(int percent) {
        float old = txtModel.getZoomValue();
        float zoom = percent / 100f;
        txtModel.setZoom(zoom);
        txtModel.repaintByScale();
        // Example: going from zoom 1.0 to 200% with scrollY 100 and centre y 50 gives k = 2 and a
        // new scrollY of (100 + 50) * 2 - 50 = 250, so the content under the centre stays 50
        // pixels down.
        float k = zoom / old;
        float cx = scaleCenter == null ? 0 : scaleCenter.x;
        float cy = scaleCenter == null ? 0 : scaleCenter.y;
        scrollTo((int) ((getScrollX() + cx) * k - cx), (int) ((getScrollY() + cy) * k - cy));
        invalidate();
    }

    public void setScalePointCenter(PointF center) {
        scaleCenter = center;
    }

    /** Draws the pages that meet the visible part of the view. */
    public void paintContent(Canvas canvas) {
        List<PageView> pages = txtModel.getAllPages();
        // The canvas is already shifted by the scroll, so this rectangle is in content
        // coordinates, the same as the page tops.
        RectF visible = new RectF(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());
        for (int i = 0; i < pages.size(); i++) {
            PageView page = pages.get(i);
            if (!page.isVisible(visible)) {
                continue;
            }
            canvas.save();
            canvas.translate(0, page.getTop());
            txtModel.drawPageBitmap(i, canvas);
            canvas.restore();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paintContent(canvas);
    }

    @Override
    public void scrollTo(int x, int y) {
        // The largest scroll is the content size minus the view size, or zero when the content is
        // smaller. Example: content 3000 tall in a 1000-pixel view allows 0 to 2000, so
        // scrollTo(0, 2500) lands on 2000.
        int maxX = Math.max(0, getContentWidth() - getWidth());
        int maxY = Math.max(0, getContentHeight() - getHeight());
        super.scrollTo(Math.max(0, Math.min(maxX, x)), Math.max(0, Math.min(maxY, y)));
    }

    @Override
    public void computeScroll() {
        // Each step moves to the scroller's position and asks for another frame, until the fling
        // ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        if (!scroller.isFinished()) {
            // A touch stops a running fling where it is; returning true keeps the detector
            // reporting the rest of the gesture.
            scroller.forceFinished(true);
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (textEditable) {
            requestFocus();
            showInput();
        } else if (listener != null) {
            listener.onCallback(TxtEventListener.CallbackType.Onclick_Center);
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
        // dx and dy are the finger's movement since the last event, positive when it moves left or
        // up, so the content follows the finger. scrollBy goes through the clamped scrollTo, but
        // the listener gets the raw dy even at an edge.
        scrollBy((int) dx, (int) dy);
        if (listener != null) {
            listener.onScrolling((int) dy);
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
        // Velocities are negated because the scroll moves opposite to the finger; the bounds match
        // the clamp in scrollTo.
        scroller.fling(getScrollX(), getScrollY(), (int) -vx, (int) -vy, 0,
                Math.max(0, getContentWidth() - getWidth()), 0, Math.max(0, getContentHeight() - getHeight()));
        postInvalidateOnAnimation();
        if (listener != null) {
            listener.onFling(vx, vy);
        }
        return true;
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return textEditable;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        outAttrs.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        // With no extract UI, the keyboard does not replace the view with a full-screen editor in
        // landscape.
        outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        return new TxtInputConnection(this, true);
    }

    public void showInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(this, 0);
        }
    }

    public void hideInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    /** Puts the cursor at offset of paragraph para, dropping the selection. */
    public void setCursor(int para, int offset) {
        cursorPara = para;
        cursorOffset = offset;
        selection = null;
        editor.makeBlink();
        invalidate();
    }

    public int getCursorPara() {
        return cursorPara;
    }

    public int getCursorOffset() {
        return cursorOffset;
    }

    public SelectionInfo getSelectionInfo() {
        return selection;
    }

    /** The cursor as an empty selection. */
    public SelectionInfo getCursorSelectionInfo() {
        return new SelectionInfo(cursorPara, cursorOffset, cursorPara, cursorOffset);
    }

    @Override
    public void setSelection(int startPara, int startOffset, int endPara, int endOffset) {
        selection = new SelectionInfo(startPara, startOffset, endPara, endOffset);
        cursorPara = endPara;
        cursorOffset = endOffset;
        invalidate();
    }

    /**
     * Types text at the cursor, over the selection if there is one, and keeps the typing for
     * undo.
     */
    public void insert(String text) {
        SelectionInfo s = selection;
        StringBuilder replaced = null;
        if (s != null) {
            // The replaced text, kept so that undo can insert it again.
            replaced = new StringBuilder();
            // The replaced text is read before deleteText changes the model. Example: offsets 1 to
            // 4 in a paragraph "abcdef" keep "bcd". Across paragraphs, the first is read from its
            // start offset and the last up to its end offset, and those between are taken whole.
            for (int i = s.getStartParagraph(); i <= s.getEndParagraph(); i++) {
                String t = txtModel.getParagraph(i).text;
                replaced.append(t, i == s.getStartParagraph() ? s.getStartOffset() : 0,
                        i == s.getEndParagraph() ? s.getEndOffset() : t.length());
            }
            deleteText(s.getStartParagraph(), s.getStartOffset(), s.getEndParagraph(), s.getEndOffset());
        }
        // Read after the deletion, since afterEdit may have moved the cursor.
        int para = cursorPara;
        int offset = cursorOffset;
        insertText(text, para, offset);
        // insertText itself records nothing, so an undo that replays text through ITxtView adds no
        // new edit.
        TxtUndoInfo info = new TxtUndoInfo();
        TxtInsertUndoEdit edit = new TxtInsertUndoEdit(this, info);
        edit.setInsertStr(text);
        if (replaced != null) {
            edit.setSelectStr(replaced.toString());
            edit.setSelectInfo(s.getStartParagraph(), s.getStartOffset(), s.getEndParagraph(), s.getEndOffset());
        } else {
            // Without a selection, the edit's range is empty at the insertion point.
            edit.setSelectInfo(para, offset, para, offset);
        }
        edit.setCursorInfo(cursorPara, cursorOffset);
        TxtUndoManager.getUndoManager().addEdit(edit);
    }

    /** Deletes the selection, or the character before the cursor, joining paragraphs at a start. */
    public void backSpace() {
        if (selection != null) {
            SelectionInfo s = selection;
            deleteText(s.getStartParagraph(), s.getStartOffset(), s.getEndParagraph(), s.getEndOffset());
        } else if (cursorOffset > 0) {
            // Deletes the range from offset-1 to offset in the cursor's paragraph.
            deleteText(cursorPara, cursorOffset - 1, cursorPara, cursorOffset);
        } else if (cursorPara > 0) {
            // At offset 0 of a later paragraph, an empty range at its start is passed and the
            // joining is left to the model. At the start of paragraph 0 nothing happens.
            deleteText(cursorPara, 0, cursorPara, 0);
        }
    }

    @Override
    public void insertText(String text, int para, int offset) {
        TxtEditorInfo info = txtModel.insertString(text, para, offset);
        afterEdit(info);
    }

    @Override
    public void deleteText(int startPara, int startOffset, int endPara, int endOffset) {
        // The model takes the two offsets first and then the two paragraphs, in a different order
        // from this method.
        TxtEditorInfo info = txtModel.deleteParagraph(startOffset, endOffset, startPara, endPara);
        afterEdit(info);
    }

    /** Moves the cursor to where the edit left it and lays the pages out again. */
    private void afterEdit(TxtEditorInfo info) {
        // The selection is dropped even when the model reports no change.
        selection = null;
        if (info == null || info.paragraph == null) {
            return;
        }
        cursorPara = info.paragraph.getParaIndex();
        cursorOffset = info.cursorIndex;
        // The paragraphs and pages are reset from the edited paragraph first, and only then are
        // the pages recalculated.
        txtModel.resetPageAndParagraphByEdit(cursorPara);
        txtModel.calculatePageForEdit();
        txtModel.setMustSave(true);
        if (listener != null) {
            listener.onCallback(TxtEventListener.CallbackType.ContentChange);
        }
        editor.makeBlink();
        invalidate();
    }
}
