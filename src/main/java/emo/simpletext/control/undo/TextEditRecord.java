/*
 * Provides a pooled compound undo edit that snapshots a text view's highlight ranges, blocks,
 * caret offsets, saved caret, selected objects, multi-select mode, FT state and frame offset. init
 * captures the before-state when the record is obtained, and saveState captures the after-state
 * once the wrapped edits are done. undo and redo first run the wrapped edits through the
 * superclass. They then replay the before- or after-state with restoreState into every STWord of
 * the document, or only the target word when the manager returns no array. die returns the record
 * to RecordPool, which resets it and hands it out again on the next obtain. uniteEdit folds a
 * following record's edits and after-state into this one and recycles the other.
 */
package emo.simpletext.control.undo;

import emo.commonkit.ShapeUtils;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.SolidObjectEditor;
import emo.editor.control.ViewController;
import app.table.action.EditorControl;
import app.table.action.PageRenderer;
import app.table.action.TextEditor;
import emo.doc.model.Document2;
import emo.doc.model.UniteableEdit;
import emo.i.i.layout.ViewBounds;
import emo.main.MainApp;
import emo.simpletext.control.CaretInfo;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.ss.autoshape.SheetDrawView;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 文本编辑历史记录，与对象池一起使用。
 */
public class TextEditRecord extends CompoundEdit implements UniteableEdit {

    /**
     * Word whose component type decides, in undo and redo, whether view events are stopped first.
     */
    private STWord targetWord;
    private Document2 document;

    /**
     * Active mediator from MainApp, captured in init only for non-shape components; restoreState's
     * third branch needs it to reselect and re-edit objects.
     */
    private EditorController mediator;
    /**
     * Whether the active view was editing at init; restoreState starts or stops editing on the
     * caret's text object to match it.
     */
    private boolean editing;

    /**
     * Package-private, so records are created through obtain, which also runs init.
     */
    TextEditRecord() {
    }


    /**
     * Drops pooled records and the singleton; the next getInstance builds a fresh pool.
     */
    public static void clearPool()
    {
        RecordPool.getInstance().clearAll();
    }


    /**
     * 历史记录对象池
     */
    private static class RecordPool
    {
        private static RecordPool instance = new RecordPool();

        /**
         * Used as a stack: obtain takes the last element and release appends.
         */
        private List<TextEditRecord> records = new ArrayList<TextEditRecord>(11);

        public RecordPool()
        {
        }

        /**
         * Recreates the pool after clearAll has set instance to null.
         */
        private static void initInstance()
        {
            if(instance == null)
            {
                instance = new RecordPool();
            }
        }

        public static RecordPool getInstance()
        {
            initInstance();
            return instance;
        }

        public TextEditRecord obtain(STWord view){
            synchronized (this)
            {
                // Both the reused and the new record run init, so either starts with the given
                // view's before-state.
                TextEditRecord r = null;
                int size = records.size();
                if(size > 0)
                {
                    r = records.remove(size - 1);
                    r.init(view);
                }
                if(r == null)
                {
                    r = new TextEditRecord().init(view);
                }
                return r;
            }
        }

        public void release(TextEditRecord r)
        {
            synchronized (this)
            {
                if(records.contains(r))
                {
                    return;// 不能放入两个，避免出现不可预知的错误。
                }

                // Recover
                r.highlightBefore = null;
                // Snapshot fields go back to empty values, with FT states at -2 and frame offsets
                // at -1 as in their declarations, so a reused record starts like a new one.
                r.blocksBefore = null;
                r.typeBefore = -1;
                r.selectionBefore = null;
                r.offsetAfter = 0L;
                r.offsetBefore = 0L;
                r.ftStateBefore = -2;
                r.frameOffsetBefore = -1;
                r.caretBefore = null;

                r.highlightAfter = null;
                r.blocksAfter = null;
                r.indexAfter = -1;
                r.selectionAfter = null;
                r.stateAfter = 0L;
                r.stateBefore = 0L;
                r.ftStateAfter = -2;
                r.frameOffsetAfter = - 1L;
                r.caretAfter = null;

                r.targetWord = null;
                r.document = null;

                r.mediator = null;
                r.selectedObjects = null;
                r.editing = false;
                r.selectionEnabled = true;

                if(r.edits != null)
                {
                    // Child edits die from last to first, then the vector is emptied so a reused
                    // record starts with no edits.
                    for (int i = r.edits.size() - 1; i >= 0; i--) {
                        ((Edit) r.edits.get(i)).die();
                    }
                    r.edits.setSize(0);
                }

                r.bookSheetFlag = null;
                r.presentationName = null;


                records.add(r);
            }
        }

        public void clearAll()
        {
            synchronized (this)
            {
                // Pooled records are only dropped, not killed, and a later getInstance creates a
                // new empty pool.
                records.clear();
                instance = null;
            }
        }

    }


    /**
     * Objects selected in the active mediator at init; restoreState acts on them only when exactly
     * one was recorded.
     */
    protected EditableObject[] selectedObjects;
    /**
     * A copy of the highlight ranges, kept only when the first element is nonzero; otherwise it
     * stays null and restoreState clears the page.
     */
    long[] highlightBefore;

    ViewBounds[] blocksBefore;
    /**
     * Highlighter index before the edit; undo passes it to restoreState as the block index.
     */
    private int typeBefore;

    /**
     * Both offsets are taken in init: offsetBefore is the caret start and offsetAfter the caret
     * end. undo passes offsetAfter as startOffset, so start 10 and end 15 are restored as caret
     * start 15 and caret end 10.
     */
    private long offsetBefore;
    private long offsetAfter;

    private EditableObject[] selectionBefore;
    private EditableObject[] selectionAfter;

    /**
     * Caret start and end captured by saveState; redo passes them in the same crossed order as
     * undo.
     */
    private long stateBefore;

    private long stateAfter;

    private CaretInfo caretBefore;
    private CaretInfo caretAfter;

    private boolean multiSelectBefore;

    private boolean multiSelectAfter;

    /**
     * -2 remains when the word had no FT state at capture; restoreState still writes the value
     * whenever the word has one.
     */
    private int ftStateBefore = -2;

    private int ftStateAfter = -2;

    /**
     * Written back by restoreState on every path that passes the single-line check.
     */
    private long frameOffsetBefore = -1;

    private long frameOffsetAfter = -1;

    long[] highlightAfter;

    ViewBounds[] blocksAfter;

    private int indexAfter;

    /**
     * When false, restoreState skips the deselect and reselect steps and leaves the current object
     * selection alone.
     */
    private boolean selectionEnabled = true;

    private void restoreState(STWord word, long[] ranges, ViewBounds[] blocks,
                              int index, long startOffset, long endOffset,
                              EditableObject[] selectedObjects, boolean multiselectMode,
                              CaretInfo caret, int ftstate, long frameOffset) {
        if (word == null) {
            return;
        }

        int type = word.getComponentType();
        // A text frame is a shape type or component type 13; the caret-restore branch below is
        // chosen by this.
        boolean isTextFrame = ContentTypeUtil.isShapeType(type)
                || type == 13;
        if (isTextFrame) {
            boolean on_single_line = type == 1
                    || type == 2;
            // For single-line types 1 and 2, a caret whose area type is not 0 stops the whole
            // restore, FT state and frame offset included; caret must be non-null here.
            if (on_single_line && ContentTypeUtil.getAreaType(caret.offset) != 0) {
                return;
            }
        }

        // 更新选中的形状对象
        if (selectionEnabled) {
            if (selectedObjects != null) {
                EditorController mediator = word.getMediator();
                // 不是文本框时，首先要清空所有选中的形状对象
                if (!isTextFrame) {
                    // Outside a text frame the whole selection is cleared before the recorded
                    // objects are applied.
                    mediator.deSelectAll();
                }
                EditableObject[] selected = mediator.getSelectedObjects(2);
                for (int i = 0; selected != null && i < selected.length; i++) {
                    if (selected[i] == null)
                        continue;
                    // Objects selected now are unselected with their top ancestors, so only the
                    // recorded entries end up selected; null entries are skipped.
                    selected[i]
                            .setSelected(mediator.getView(), false);
                    EditableObject top = ShapeUtils.getTopAncestor(selected[i]);
                    if (top != null) {
                        top.setSelected(mediator.getView(), false);
                    }
                }
                for (int i = 0; i < selectedObjects.length; i++) {
                    if (selectedObjects[i] == null) {
                        continue;
                    }
                    selectedObjects[i].setSelected(mediator.getView(), true);
                }
            }
        }

        EditorControl editorControl = word.getCaret();
        // FT state is restored before the caret so that caret restoration runs with the recorded
        // state.
        if (word.getFTState() != null) {
            word.getFTState().setStateValue(ftstate);
        }
        if (isTextFrame) {

            // Text-frame path: caret, highlight, blocks, caret offsets and multi-select mode are
            // restored directly, without touching view events.
            editorControl.restoreCaret(caret);

            PageRenderer h = word.getHighlighter();
            // A first element of 0 is treated as no ranges, matching the rule used when the ranges
            // were captured.
            if (ranges != null && ranges[0] != 0L) {
                h.setRanges(ranges);
            } else {
                h.clearPage();
            }

            h.applyBlocks(false, blocks, index);

            word.getState().setCaretStart(startOffset);
            word.getState().setCaretEnd(endOffset);

            word.setMultiSelectMode(multiselectMode);

        } else if (ContentTypeUtil.isShapeType(type)) {
            word.startViewEvent();
            word.getInputAttrManager().resetAttrState();
            PageRenderer h = word.getHighlighter();
            if (ranges != null && ranges[0] != 0L) {
                h.setRanges(ranges);
            } else {
                h.clearPage();
            }
            if (ranges == null) {
                editorControl.setOffset(caret.offset);
                editorControl.setVisible(true);
            }
            editorControl.restoreCaret(caret);

        } else {
            // Status events stay off and the caret unfrozen while the steps below run; both are
            // switched back at the end of this branch.
            word.setNeedFireStatusEvent(false);
            word.getCaret().setFrozen(false);

            if (selectedObjects != null) {
                // The mediator is brought in line with the recorded objects before the caret is
                // moved.
                word.getMediator().synchronizeState(selectedObjects);
            }

            // Used to find which text object holds the caret.
            long curentCartPosition = caret.offset;

            word.startViewEvent();

            if (selectionEnabled && this.selectedObjects != null
                    && this.selectedObjects.length == 1 && mediator != null) {

                // 应用类型不为 3 时，先取消其它对象的选中
                if (mediator.getView().getAppType() != 3) {
                    EditableObject[] selections = mediator.getSelectedObjects();
                    for (int i = 0; selections != null && i < selections.length; i++) {
                        if (selections[i] != null
                                && selections[i].isEditSelected()
                                || selections[i] != this.selectedObjects[0]) {
                            mediator.deSelectAll(false, selections[i]);
                        }
                    }
                    // 选中
                    this.selectedObjects[0].setSelected(mediator.getView(), true);
                }

                EditableObject[] objs = null;
                // A group's children are checked one by one; a plain object is checked alone.
                if (this.selectedObjects[0].isGroup()) {
                    objs = this.selectedObjects[0].getChildren();
                } else {
                    objs = new EditableObject[1];
                    objs[0] = this.selectedObjects[0];
                }

                // 包含光标位置的文本对象按记录的编辑状态开始或结束编辑
                for (int i = 0; i < objs.length; i++) {
                    SolidObjectEditor editor = objs[i].getEditor();
                    if (!(editor instanceof TextEditor)) {
                        continue;
                    }

                    TextEditor textEditor = (TextEditor) editor;
                    // Bounds are inclusive: a caret at 5 matches an editor whose range starts and
                    // ends at 5.
                    if (textEditor.getStartOffset() > curentCartPosition
                            || textEditor.getEndOffset() < curentCartPosition) {
                        continue;
                    }
                    ViewController view = mediator.getView();
                    if (view == null) {
                        break;
                    }
                    // Editing is started or stopped only where the object's current state differs
                    // from the recorded flag; a SheetDrawView gets plainEdit set before beginEdit.
                    if (this.editing && !objs[i].isEditing()) {
                        if (view instanceof SheetDrawView) {
                            ((SheetDrawView) view).plainEdit = true;
                        }
                        view.beginEdit(objs[i]);
                    } else if (!this.editing && objs[i].isEditing()) {
                        view.stopEdit(objs[i]);
                    }


                    // 计算位置
                    textEditor.dolayout();

                    // Runs after dolayout, once the edit state has been changed.
                    view.recalcTextBox(objs[i], 1);
                }

            }


            PageRenderer renderer = word.getHighlighter();
            if (ranges != null && ranges[0] != 0L) {
                renderer.setRanges(ranges);
            } else {
                renderer.clearPage();
            }
            editorControl.restoreCaret(caret);

            // Without recorded ranges the caret is also moved to its saved offset and extra value.
            if (ranges == null) {
                editorControl.moveCaret(caret.offset, caret.extra);
            }
            editorControl.refresh(); // lays the caret out again and repaints it

            ContentTypeUtil.getManager().selectCaret2LR(word);

            word.setMultiSelectMode(multiselectMode);

            word.setNeedFireStatusEvent(true);
            word.getCaret().setFrozen(true);
            word.getInputAttrManager().resetAttrState();
        }
        // The frame offset is restored on every path that gets past the single-line check.
        word.setTextFrameSelectOffset(frameOffset);

    }

    /**
     * 获取一个历史记录
     *
     * @param view
     *            编辑器
     * @return 从对象池取出或新建的历史记录
     */
    public static TextEditRecord obtain(STWord view) {
        TextEditRecord textEditRecord = RecordPool.getInstance().obtain(view);

        return textEditRecord;

    }

    /**
     * Takes the other record's after-state and its caret start, so undo still returns to this
     * record's before-state while redo ends at the later record's after-state.
     */
    private void copyFrom(TextEditRecord other) {
        this.highlightAfter = other.highlightAfter;
        this.blocksAfter = other.blocksAfter;
        this.indexAfter = other.indexAfter;
        this.stateBefore = other.stateBefore;
        this.stateAfter = other.stateAfter;
        this.selectionAfter = other.selectionAfter;
        this.caretAfter = other.caretAfter;
        this.ftStateAfter = other.ftStateAfter;
    }

    /** 释放当前历史对象，为下次分配做准备 */
    private void recycle(TextEditRecord textEditRecord) {
        RecordPool.getInstance().release(textEditRecord);
    }


    /**
     * 初始化，从对象池取出或新建对象时调用。
     * */
    TextEditRecord init(STWord word) {

        // Marks the record as done, alive and in progress each time it is handed out, since
        // release does not reset these flags.
        hasBeenDone = true;
        alive = true;
        inProgress = true;

        int type;

        targetWord = word;

        document = word.getDocument();

        EditorControl caret = word.getCaret();
        PageRenderer highlighter = word.getHighlighter();

        long[] range = highlighter.getRanges();
        if (range != null && range[0] != 0L) {
            // Cloned so later changes to the highlighter's array do not alter the snapshot.
            highlightBefore = range.clone();
        }


        blocksBefore = highlighter.getBlocks();

        typeBefore = highlighter.getIndex();

        offsetBefore = word.getState().getCaretStart();
        offsetAfter = word.getState().getCaretEnd();

        type = word.getComponentType();
        // Only non-shape components capture the active mediator, its selection and the editing
        // flag; within this branch isTextFrame is true only for type 13.
        if (!ContentTypeUtil.isShapeType(type)) {
            boolean isTextFrame = ContentTypeUtil.isShapeType(type)
                    || type == 13;
            mediator = MainApp.getInstance().getActiveMediator();
            if (!isTextFrame && mediator != null) {
                selectedObjects = mediator.getSelectedObjectsAndComment(2);

                if (mediator != null && mediator.getView() != null) {
                    editing = mediator.getView().isEditing();
                }
            }

            // Selection is read from the word's own mediator, which need not be the active one
            // used above.
            EditorController mediator = word.getMediator();
            if (mediator == null) {
                selectionBefore = null;
            } else {
                selectionBefore = mediator.getSelectedObjects(2);


            }

            if (selectionBefore != null) {
                EditableObject[] filtered = ShapeUtils.filterSelectable(selectionBefore);
                // When filtering returns a different array, the raw selection is followed by the
                // filtered objects, e.g. 2 raw and 3 filtered give a 5-element array.
                if (filtered != null && selectionBefore != filtered) {
                    EditableObject[] temp = new EditableObject[selectionBefore.length
                            + filtered.length];
                    System.arraycopy(selectionBefore, 0, temp, 0,
                            selectionBefore.length);
                    System.arraycopy(filtered, 0, temp, selectionBefore.length,
                            filtered.length);
                    selectionBefore = temp;
                }

            }

        }

        multiSelectBefore = word.isMultiSelectMode();

        // The saved caret is what restoreState hands to restoreCaret on undo.
        caretBefore = caret.saveCaret();

        frameOffsetBefore = word.getTextFrameSelectOffset();

        if (word.getFTState() != null) {
            ftStateBefore = word.getFTState().getStateValue();
        }

        return this;
    }


    /**
     * 是否需要恢复select状态
     *
     * @param selectionEnable 设置为true，表示需要恢复选择对象
     * */
    public void setSelectionEnabled(boolean selectionEnable)
    {
        this.selectionEnabled = selectionEnable;
    }

    /**
     * Call after the wrapped edits, since the values read here become the after-state that redo
     * restores; unlike init, it reads no active mediator.
     */
    public void saveState(STWord word) {

        EditorControl caret = word.getCaret();
        PageRenderer renderer = word.getHighlighter();
        long[] ranges = renderer.getRanges();
        if (ranges != null && ranges[0] != 0L) {
            // If the ranges are empty, highlightAfter keeps its previous value, which is null on a
            // freshly obtained record.
            this.highlightAfter = ranges.clone();
        }
        this.blocksAfter = renderer.getBlocks();
        this.indexAfter = renderer.getIndex();

        this.stateBefore = word.getState().getCaretStart();
        this.stateAfter = word.getState().getCaretEnd();

        EditorController mediator = word.getMediator();
        if (mediator == null) {
            selectionAfter = null;
        } else {
            selectionAfter = mediator.getSelectedObjects(2);
        }

        if (selectionAfter != null) {
            // Same merging of raw and filtered selection as in init.
            EditableObject[] filtered = ShapeUtils.filterSelectable(selectionAfter);
            if (filtered != null && selectionAfter != filtered) {
                EditableObject[] temp = new EditableObject[selectionAfter.length
                        + filtered.length];
                System.arraycopy(selectionAfter, 0, temp, 0,
                        selectionAfter.length);
                System.arraycopy(filtered, 0, temp, selectionAfter.length,
                        filtered.length);
                selectionAfter = temp;
            }

        }

        multiSelectAfter = word.isMultiSelectMode();

        caretAfter = caret.saveCaret();
        frameOffsetAfter = word.getTextFrameSelectOffset();
        if (word.getFTState() != null) {
            ftStateAfter = word.getFTState().getStateValue();
        }

    }

    @Override
    public void die() {
        // The record goes back into the pool and can be re-initialized by the next obtain, so no
        // reference to it should be used afterwards.
        recycle(this);
    }

    @Override
    public boolean redo() {
        int type = targetWord.getComponentType();

        boolean isTextFrame = ContentTypeUtil.isShapeType(type) || type == 13;
        if (!isTextFrame) {
            // View events are stopped before the wrapped edits run; restoreState's non-text-frame
            // path restarts them.
            targetWord.stopViewEvent();
        }
        if (super.redo()) {
            STWord[] wordArr = ContentTypeUtil.getManager().getEWordArray(
                    document);

            if (wordArr != null) {
                // Every word of the document gets the after-state, not just the target word.
                for (int i = 0; i < wordArr.length; i++) {
                    if (wordArr[i] != null) {
                        restoreState(wordArr[i], highlightAfter, blocksAfter, indexAfter, stateAfter, stateBefore,
                                selectionAfter, multiSelectAfter, caretAfter, ftStateAfter, frameOffsetAfter);
                    }
                }
            } else {
                restoreState(targetWord, highlightAfter, blocksAfter, indexAfter, stateAfter, stateBefore,
                        selectionAfter, multiSelectAfter, caretAfter, ftStateAfter, frameOffsetAfter);
            }

            return true;
        }
        return false;
    }

    @Override
    public boolean undo() {
        int type = targetWord.getComponentType();
        boolean isTextFrame = ContentTypeUtil.isShapeType(type) || type == 13;
        // Same order as redo: stop view events outside a text frame, then run the wrapped edits.
        if (!isTextFrame) {
            targetWord.stopViewEvent();
        }
        if (super.undo()) {
            STWord[] wordArr = ContentTypeUtil.getManager().getEWordArray(
                    document);

            if (wordArr != null) {
                for (int i = 0; i < wordArr.length; i++) {
                    if (wordArr[i] != null) {
                        // Every word of the document gets the before-state captured by init.
                        restoreState(wordArr[i], highlightBefore, blocksBefore,
                                typeBefore, offsetAfter, offsetBefore,
                                selectionBefore, multiSelectBefore, caretBefore, ftStateBefore, frameOffsetBefore);
                    }
                }
            } else {
                restoreState(targetWord, highlightBefore, blocksBefore,
                        typeBefore, offsetAfter, offsetBefore, selectionBefore,
                        multiSelectBefore, caretBefore, ftStateBefore, frameOffsetBefore);
            }

            return true;
        }
        return false;
    }

    @Override
    public boolean uniteEdit(UniteableEdit another) {

        boolean flag = false;
        // Only another, distinct TextEditRecord can be merged; the result is true in that case
        // even when its edits are only appended.
        if (this != another && another instanceof TextEditRecord) {
            TextEditRecord anotherEv = (TextEditRecord) another;
            Vector v1 = getEdits();
            Vector v2 = anotherEv.getEdits();
            // Merging single edits needs this record to hold at least one edit, since lastElement
            // is called on its vector.
            if (v2.size() == 1) {
                Object thisEdit = v1.lastElement();
                if (thisEdit instanceof UniteableEdit) {
                    Object anotherEdit = v2.lastElement();
                    if (anotherEdit instanceof UniteableEdit) {
                        flag = ((UniteableEdit) thisEdit)
                                .uniteEdit((UniteableEdit) anotherEdit);
                    }
                }
            }
            if (flag == false) {
                // When no merge happened, the other record's edits are moved here and its vector
                // cleared, so its die below does not kill them.
                v1.addAll(v2);
                v2.clear();
            }

            // The after-state is taken from the later record before it is recycled.
            copyFrom(anotherEv);
            anotherEv.die();

            return true;
        }
        return false;
    }
}
