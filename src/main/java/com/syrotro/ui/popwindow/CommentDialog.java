/*
 * Full-screen dialog for writing a new comment or editing an existing one in a document held by an
 * STWord. Constructors store the target range, prior text and index, and count the document's
 * comments once. onCreate builds the window, preloads the text, opens the keyboard after a delay
 * and filters surrogate characters. On save, the handler first deletes the old comment when
 * editing. addNewComment then inserts a comment over the range (or over one chosen by
 * ActionManager), writes the text, refreshes the comment window through WPTouchController and ends
 * editing of the comment at mCurrentIndex.
 */
package com.syrotro.ui.popwindow;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrotro.office.base.R;

import emo.drawing.shape.ShapeObject;
import emo.editor.control.EditableObject;
import app.table.action.WordActionHandler;
import emo.main.MainApp;
import emo.simpletext.control.STWord;
import emo.simpletext.control.WordTouchHandler;
import app.wp.control.EWord;
import app.wp.control.TextObject;
import app.wp.control.ActionManager;
import app.wp.control.ControlUtil;
import app.wp.control.WPTouchController;
import emo.wp.funcs.comment.CommentHandler;

import java.util.List;

/**
 * 添加批注dialog
 *
 */
public class CommentDialog extends Dialog {

    /**
     * -1 in mStart and mEnd means no range was given; addNewComment then lets ActionManager choose
     * one and copies it back into these fields.
     */
    private long mStart = -1;
    private long mEnd = -1;
    private STWord mStWord = null;
    private EditText mCommentEdit = null;
    private String mCommentContent = "";//批注内容
    private boolean mNewComment = false;
    private TextView mCountText = null;
    /**
     * Index passed to getWordComment after saving; it stays -1 with the new-comment constructor.
     */
    private int mCurrentIndex = -1;
    /**
     * Number of comments when the dialog was built; it is not refreshed later.
     */
    private int mCommentCount = 0;
    private String mHeadStr = "";


    public CommentDialog(Context context, STWord stWord, long start, long end, boolean isNew) {
        super(context);
        this.mStWord = stWord;
        this.mStart = start;
        this.mEnd = end;
        this.mNewComment = isNew;
        initCommentCount();
    }

    public CommentDialog(Context context, STWord stWord, long start, long end, String str, String head, int currentIndex) {
        super(context);
        this.mStWord = stWord;
        this.mStart = start;
        this.mEnd = end;
        this.mCommentContent = str;
        this.mHeadStr = head;
        this.mCurrentIndex = currentIndex;
        initCommentCount();
    }

    /**
     * This and the next constructor leave mStWord null and skip initCommentCount.
     */
    public CommentDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected CommentDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    /**
     * Returns whether the dialog may close. It is true after inserting non-empty text, false for
     * an empty new comment, and true for an emptied existing comment after the comment window is
     * refreshed with no range.
     */
    private boolean addNewComment() {
        String commentStr = this.mCommentEdit.getText().toString();
        if (commentStr.length() > 0) {
            WordActionHandler actionHandler = mStWord.getActionManager();
            if (actionHandler != null && actionHandler instanceof ActionManager) {
                ActionManager actionManager = (ActionManager) actionHandler;
                if(mStart != -1 && mEnd != -1){
                    // The length is derived from the stored bounds: start 10 and end 15 insert a
                    // comment spanning 5.
                    actionManager.insertComment(mStWord, mStart, mEnd - mStart, true);
                }else{
                    actionManager.insertComment(mStWord, true);
                    if (actionManager.mCommentRange != null) {
                        mStart = actionManager.mCommentRange.start;
                        mEnd = actionManager.mCommentRange.end;
                        // Clearing the field means a later call here only sees a range that the
                        // next insert sets.
                        actionManager.mCommentRange = null;
                    }
                }

                // With no ActionManager, neither the comment nor the text is written, yet the
                // method still returns true.
                ControlUtil.insertText(commentStr, this.mStWord, true, false);
            }

            WordTouchHandler wordHandler = this.mStWord.getMouseManager();
            if (wordHandler != null && wordHandler instanceof WPTouchController)
                ((WPTouchController) wordHandler).updateCommentWindow(false, mStart, mEnd);

            //批注后，取消当前批注的编辑状态
            CommentHandler commentHandler = (CommentHandler) this.mStWord.getDocument().getHandler(3);

            if(commentHandler != null){
                // For new comments mCurrentIndex is -1, so the lookup is made with -1.
                EditableObject shape = commentHandler.getWordComment(mCurrentIndex);

                if(shape != null){
                    TextObject text = (TextObject)shape.getTextObject();
                    if(text != null){
                        text.setEditing(false);
                    }
                }
            }

            return true;
        } else {
            if (mNewComment) {//如果是新建批注，批注内容为空时，直接返回false
                return false;
            } else {
                // Emptied existing comment: the save handler has already deleted the old one, so
                // only the comment window is refreshed, with no range.
                WordTouchHandler wordHandler = this.mStWord.getMouseManager();
                if (wordHandler != null && wordHandler instanceof WPTouchController) {
                    ((WPTouchController) wordHandler).updateCommentWindow(true, -1, -1);
                }
                return true;
            }
        }
    }

    private void initCommentCount() {
        // The cast requires mStWord to be an EWord; a null list leaves the count at 0.
        EWord eword = (EWord) mStWord;
        List<ShapeObject> shapes = eword.getCommentListData(-1, -1);
        if (shapes != null)
            mCommentCount = shapes.size();
    }

    /**
     * Removes the last occurrence of head from comment. An empty comment is returned unchanged;
     * otherwise head must occur in it, e.g. "a:b:" with head ":" gives "a:b".
     */
    private String replaceLast(String comment, String head) {
        if (comment.length() == 0) {
            return comment;
        }
        StringBuilder sb = new StringBuilder(comment);
        sb.replace(comment.lastIndexOf(head), comment.lastIndexOf(head) + head.length(), "");
        return sb.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yozo_ui_layout_new_ss_comment_window);
        // Transparent background, zero decor padding and match-parent size make the layout fill
        // the screen, and taps outside do not dismiss it.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().getDecorView().setClipToOutline(false);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setCanceledOnTouchOutside(false);

        RelativeLayout topLayout = (RelativeLayout) this.findViewById(R.id.top_layout);
        View viewById = this.findViewById(R.id.back);
        viewById.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back closes the dialog without saving anything.
                dismiss();
            }
        });

        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //新建批注且批注内容为空时，直接return
                if(mNewComment && mCommentEdit.getText().toString().length() == 0){
                    return;
                }
                // mHideInput is true for the whole save and is reset at the end, including when
                // the dialog stays open.
                MainApp.getInstance().mHideInput = true;
                // With app type 1 and no comments at construction time, a comment at offset 0 with
                // length 1 is inserted and deleted again before the real save.
                if (MainApp.getInstance().getAppType() == 1 && mCommentCount == 0) {
                    WordActionHandler actionHandler = mStWord.getActionManager();
                    if (actionHandler != null && actionHandler instanceof ActionManager) {
                        ActionManager actionManager = (ActionManager) actionHandler;
                        actionManager.insertComment(mStWord, 0, 1, false);
                        actionManager.deleteComment(mStWord, 0, 1, false);
                    }
                }

                // Editing replaces the comment: the current one is removed via deleteComment(-1,
                // -1), then addNewComment inserts the new text.
                if (!mNewComment) {
                    ActionManager actionManager = (ActionManager) mStWord.getActionManager();
                    if (actionManager != null) {
                        actionManager.deleteComment(mStWord, -1, -1, true);
                    }
                }
                boolean add = addNewComment();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mCommentEdit.getWindowToken(), 0);
                // The keyboard is hidden either way, but the dialog closes only when addNewComment
                // allows it.
                if (add) {
                    dismiss();
                }
                MainApp.getInstance().mHideInput = false;
            }
        });

        mCommentEdit = (EditText) this.findViewById(R.id.tv_content);

        mCountText = this.findViewById(R.id.count_text);
        //弹出虚拟键盘
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Runs 200 ms after onCreate on the thread that created the Handler, focusing the
                // editor and then showing the keyboard.
                mCommentEdit.requestFocus();

                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mCommentEdit, 0);
            }
        }, 200);

        mCommentEdit.setText(mCommentContent);
        // Puts the cursor at the end of the preloaded text.
        mCommentEdit.setSelection(mCommentContent.length());
        //过滤代理字符（Character.SURROGATE），使其不显示
        InputFilter blockEmoji = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    int type = Character.getType(source.charAt(i));
                    // Type 19 equals Character.SURROGATE. Any surrogate in the inserted range
                    // makes the filter return "", dropping the whole insertion; returning null
                    // accepts the source unchanged.
                    if (type == 19) {
                        return "";
                    }
                }
                return null;
            }
        };
        // setFilters replaces any filters set in the layout, such as a maxLength limit.
        mCommentEdit.setFilters(new InputFilter[]{blockEmoji});
    }
}
