/*
 * Undoes and redoes toggling a slide's text state and keeps the editor's text in step. Each step
 * reads the slide's current state, applies the stored one with setHidden2, then stores the state
 * it read, so wasEnabled swaps on every step. The editor is the one for focus view 9, or else the
 * model's default editor. When the state read is true, the text from caretOffset up to the
 * paragraph's last character is deleted. An undo that reads false inserts a prompt into an empty
 * paragraph unless the focus marks it blank.
 */
package emo.pg.undo;

import emo.doors.undo.PasteResult;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.layout.TextUtils2;
import emo.pg.model.group.Slide;
import emo.resource.slide.SlidePromptStrings;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.wp.model.WPDocument;

/**
 * 切换幻灯片文本状态时的撤销编辑，并同步编辑器中的文本
 */
public final class StateUndoEdit extends PasteResult {

    private Slide slide;
    private long caretOffset; // 上一举的文本的焦点位置
    private boolean wasEnabled; // 上一举操作的状态

    /**
     * @param slide 幻灯片对象
     * @param disabled 上一举操作的状态
     * @param caretOffset 上一举的文本的焦点位置
     */
    public StateUndoEdit(Slide slide, boolean disabled, long caretOffset) {
        this.slide = slide;
        // The constructor argument is stored as the state that the next step passes to setHidden2.
        this.wasEnabled = disabled;
        this.caretOffset = caretOffset;
    }

    @Override
    public void clear() {
        slide = null;
    }

    /**
     * 重做
     */
    @Override
    public boolean redo() {
        if (!super.redo()) return false;
        // Read before setHidden2 so that the pre-step state is what gets saved at the end.
        boolean nextState = slide.getTextStyle();
        slide.setHidden2(wasEnabled);
        Paragraph shape = slide.getOrCreateComposeElement();
        STWord editor;
        if (slide.getModel2().clearElements().getCurrentFocusView() == 9) {
            editor = ContentTypeUtil.getManager().getTextEditor(slide.getDocument6(), 14);
        } else {
            editor = TextUtils2.getEditor((slide.getModel2()));
        }
        Document2 content = editor.getDocument();
        long end = shape.getEndOffset(content);
        // end - 1 keeps the paragraph's last character; with caretOffset 5 and end 12, six
        // characters are deleted, offsets 5 to 10.
        if (nextState && caretOffset < end - 1) {
            ((WPDocument) content).deleteRange(caretOffset, end - caretOffset - 1);
        }
        wasEnabled = nextState;
        return true;
    }

    /**
     * 撤销
     */
    @Override
    public boolean undo() {
        if (!super.undo()) return false;
        Paragraph para = slide.getOrCreateComposeElement();

        int currFocus = slide.getModel2().clearElements().getCurrentFocusView();
        // blank is set for a type-12 placeholder in focus view 9, or for focus view 3, and it
        // suppresses the prompt.
        boolean blank = false;
        STWord editor;
        if (currFocus == 9) {
            editor = ContentTypeUtil.getManager().getTextEditor(slide.getDocument6(), 14);

            if (editor.getTextObject() != null &&
                    editor.getTextObject().getSolidObject() != null &&
                    editor.getTextObject().getSolidObject().getPlaceholderType() == 12) {
                blank = true;
            }
        } else {
            editor = TextUtils2.getEditor((slide.getModel2()));
            if (currFocus == 3) {
                blank = true;
            }
        }
        Document2 content = editor.getDocument();
        long end = para.getEndOffset(content);
        boolean prevMode = slide.getTextStyle();
        slide.setHidden2(wasEnabled);
        if (prevMode) {
            if (caretOffset < end - 1) {
                ((WPDocument) content).deleteRange(caretOffset, end - caretOffset - 1);
            }
        } else {
            long textOffset = para.getStartOffset(content);
            // A length of 1 means the paragraph holds only its final character, which is the empty
            // case; only then is the prompt inserted.
            if (blank || end - textOffset != 1) {

            } else {
                // 段落为空时插入提示文字
                ((WPDocument) content).insertText(textOffset, SlidePromptStrings.addNotesPrompt, content.getLeaf(textOffset));
            }
        }
        wasEnabled = prevMode;
        return true;
    }
}
