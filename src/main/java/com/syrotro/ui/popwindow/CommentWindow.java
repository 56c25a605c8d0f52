/*
 * Shows the document's comments one at a time in a bottom-anchored popup, with arrows to step
 * through mList and buttons to close, edit, delete or add a comment. updateWidget is the hub: it
 * stores the shown comment's index, start and end positions and texts in fields, selects that
 * range in mWord and sets a CommentRect on it. onClick, the showCommentWindow overloads and the
 * updateList and updateComment methods all route through it. Delete, edit and add act on those
 * stored fields, so updateWidget must have run for a comment before they are used, and dismiss
 * clears the CommentRect again.
 */
package com.syrotro.ui.popwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrotro.office.base.R;
import com.syrotro.pdf.ui.widget.WidgetUtil;

import emo.drawing.shape.ShapeObject;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.main.MainApp;
import emo.main.YozoApplication;
import emo.simpletext.control.WordTouchHandler;
import emo.simpletext.model.ComposeElement;
import emo.wp.ruler.CommentRect;
import app.wp.control.EWord;
import app.wp.control.TextObject;
import app.wp.control.ActionManager;
import app.wp.control.WPTouchController;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.model.WPDocument;

import java.util.List;

public class CommentWindow extends PopupWindow implements View.OnClickListener {

    public static final String FORMAT = "yyyy-MM-dd  HH:mm";

    /**
     * FORWARD doubles as the first list index in updateWidget and updateList; MIDDLE is the action
     * that updateList passes when given a ShapeObject.
     */
    public static final int FORWARD = 0;
    public static final int MIDDLE = 1;
    public static final int BACK = 2;

    /**
     * Index into mList of the comment on display; updateWidget rewrites it, and deleteComment
     * decrements it so that a following right step lands on the same slot.
     */
    private int mCurrent = FORWARD;

    private TextView mIvLeft;
    private TextView mIvRight;

    private TextView mCommentInfo;
    private TextView mName;

    private TextView mContent;

    private RelativeLayout mCancel;
    private TextView mEdit;
    private TextView mDelete;

    private TextView mCommentAdd = null;

    private Context mContext;
    private EWord mWord;

    /**
     * Comments to page through, in display order; replaced by updateList and by refetches from
     * mWord.getCommentListData.
     */
    private List<ShapeObject> mList;

    /**
     * Last comment shown by updateWidget; the edit button does nothing while this is null.
     */
    private ShapeObject mCurrentSolidObject = null;

    /**
     * Document positions of the shown comment's start and end, from getPosition, or -1 before any
     * comment is shown. Delete passes mEnd - mStart - 1 as a length and edit passes mEnd - 1, so
     * start 10 and end 15 give length 4 and end 14.
     */
    private long mStart = -1;
    private long mEnd = -1;

    /**
     * mHeadStr is the first text of the comment's range and mEditText its text without head; edit
     * strips mHeadStr out of mEditText before handing it to the dialog.
     */
    private String mHeadStr = "";
    private String mEditText = "";

    public CommentWindow(Context context, EWord word, List<ShapeObject> list) {
        super(context);
        mContext = context;
        mWord = word;
        mList = list;
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.yozo_ui_layout_comment_window, null);
        setContentView(view);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Neither focusable nor told of outside touches, so the popup does not take keyboard focus
        // and is not closed by taps outside it; it closes through the cancel button or calls to
        // dismiss.
        setFocusable(false);
        setOutsideTouchable(false);
        // Clipping off lets the popup extend past the screen bounds.
        setClippingEnabled(false);
        initView(view);
        initSize(context);
    }

    private void initView(View view) {
        mIvLeft = (TextView) view.findViewById(R.id.btn_left);
        mIvRight = (TextView) view.findViewById(R.id.btn_right);

        mCommentInfo = (TextView) view.findViewById(R.id.comment);
        mName = (TextView) view.findViewById(R.id.tv_name);
        mContent = (TextView) view.findViewById(R.id.tv_content);
        // 设置Textview支持滚动
        mContent.setMovementMethod(ScrollingMovementMethod.getInstance());

        mCancel = (RelativeLayout) view.findViewById(R.id.btn_cancel);
        mEdit = (TextView) view.findViewById(R.id.edit);
        mDelete = (TextView) view.findViewById(R.id.delete);

        mCommentAdd = (TextView) view.findViewById(R.id.comment_add);

        mIvLeft.setOnClickListener(this);
        mIvRight.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        mCommentAdd.setOnClickListener(this);

        // Only in edit view do edit and delete get the title color and a click listener and does
        // the add button become visible; otherwise those two buttons keep their layout color and
        // taps on them do nothing.
        if(MainApp.getInstance().isEditView()){
            mDelete.setTextColor(ContextCompat.getColor(mContext, R.color.yozo_ui_main_text_title_color));
            mEdit.setTextColor(ContextCompat.getColor(mContext, R.color.yozo_ui_main_text_title_color));

            mDelete.setOnClickListener(this);
            mEdit.setOnClickListener(this);

            mCommentAdd.setVisibility(View.VISIBLE);
        }
    }

    private void initSize(Context context) {
        // Status 1 keeps full width but lifts the content by a bottom margin equal to the
        // navigation bar height; statuses 2 and 3 limit the width to the app's usable screen
        // width; any other status uses full width.
        int navigationBarStatus = WidgetUtil.getNavigationBarStatus(context);
        int navigationBarHeight = WidgetUtil.getNavigationBarHeight(context);
        if (navigationBarStatus == 1) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mContent.getLayoutParams();
            params.bottomMargin = navigationBarHeight;
            mContent.setLayoutParams(params);
            setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        } else if (navigationBarStatus == 2
                || navigationBarStatus == 3) {
            Point point = WidgetUtil.getAppUsableScreenSize(mContext);
            setWidth(point.x);
        } else {
            setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        }
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void dismiss() {
        // Clears the comment highlight and relays out the document before the window closes, so
        // every path through dismiss, including deleteComment and updateList, resets the editor.
        mWord.setCommentRect(null);
        mWord.fireLayoutEvent();
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        int index = mCurrent;
        int id = v.getId();
        // Right steps forward and clamps at the last index, so index 4 of 5 stays 4; left steps
        // back and clamps at 0. Both redraw through updateWidget even when the index is unchanged.
        if (id == R.id.btn_right) {
            index = mCurrent + 1;
            if (index >= mList.size()) {
                index = mList.size() - 1;
            }
            updateWidget(index);
        } else if (id == R.id.btn_left) {
            index = mCurrent - 1;
            if (index <= 0) {
                index = 0;
            }
            updateWidget(index);
        } else if (id == R.id.btn_cancel) {
            dismiss();
        } else if (id == R.id.delete) {
            // Before deleting, the comment at mCurrent from the document's handler 3 is put into
            // editing state; the deletion then covers mStart with length mEnd - mStart - 1, and
            // deleteComment refreshes the list.
            ActionManager actionManager = (ActionManager) mWord.getActionManager();
            if (actionManager != null) {
                CommentHandler commentHandler = (CommentHandler) mWord.getDocument().getHandler(3);
                if (commentHandler != null) {
                    EditableObject solidObject = commentHandler.getWordComment(mCurrent);
                    if (solidObject != null) {
                        TextObject textObj = (TextObject) solidObject.getContentObject();
                        if (textObj != null) {
                            textObj.setEditing(true);
                        }
                    }
                }
                actionManager.deleteComment(mWord, mStart, mEnd - mStart - 1,true);
                deleteComment();
            }
        } else if (id == R.id.edit) {
            // With mEditComment set, a tip dialog comes first and its sure callback stores its
            // argument back into that flag before opening the editor; without the flag the editor
            // opens at once. Neither path runs until a comment has been shown.
            final MainApp main = (MainApp) YozoApplication.getInstance().getMainApp();
            if (main != null && main.mEditComment && mCurrentSolidObject != null) {
                new CommentDeleteTipDialog(main.getActivity(), new CommentDeleteTipDialog.CommentClickListener() {
                    @Override
                    public void sure(boolean hand) {
                        main.mEditComment = hand;
                        showEditCommentDialog();
                    }
                }).show();
            } else if (mCurrentSolidObject != null) {
                showEditCommentDialog();
            }
        } else if (id == R.id.comment_add) {
            addComment();
        }
    }

    /**
     * Opens a CommentDialog on the main activity for the range mStart to mEnd; nothing happens
     * when there is no main app.
     */
    private void addComment() {
        MainApp main = (MainApp) YozoApplication.getInstance().getMainApp();
        if (main != null) {
            CommentDialog commentDialog =
                    new CommentDialog(main.getActivity(), mWord, mStart, mEnd,true);
            commentDialog.show();
        }
    }

    /**
     * Refetches all comments; if any remain, stepping mCurrent back and then simulating a right
     * click keeps the same slot, clamped to the new end. Deleting index 2 of 3 leaves 2 comments,
     * mCurrent 1, right gives 2, clamped to 1; deleting index 0 goes to -1 and then to 0. A null
     * or empty list closes the window.
     */
    private void deleteComment() {
        List<ShapeObject> commentList = mWord.getCommentListData(-1L, -1L);
        if (commentList != null && commentList.size() > 0) {
            mList = commentList;
            mCurrent--;
            onClick(mIvRight);
        } else {
            dismiss();
        }
    }

    /**
     * Puts the handler's comment at mCurrent into editing state, then asks the touch controller
     * for the comment dialog with range mStart to mEnd - 1, the body with the head text removed,
     * the head text and the index. Nothing is shown unless the mouse manager is a
     * WPTouchController.
     */
    private void showEditCommentDialog(){
        CommentHandler commentHandler = (CommentHandler) mWord.getDocument().getHandler(3);
        if (commentHandler != null) {
            EditableObject solidObject = commentHandler.getWordComment(mCurrent);
            if (solidObject != null) {
                TextObject textObj = (TextObject) solidObject.getContentObject();
                if (textObj != null) {
                    textObj.setEditing(true);
                }
            }
        }
        WordTouchHandler mouseManager = mWord.getMouseManager();
        if (mouseManager != null && mouseManager instanceof WPTouchController) {
            ((WPTouchController) mouseManager).showCommentDialog(mStart, mEnd - 1,
                    mEditText.replace(mHeadStr,""), mHeadStr, mCurrent);
        }
    }

    /**
     * Finds the mList entry whose resolved start and end positions both equal those of
     * shapeObject, rather than matching by object identity. Falls back to 0 when none matches, so
     * callers cannot tell a miss from the first comment.
     */
    private int getIndex(ShapeObject shapeObject) {
        long start = mWord.getDocument().getPosition(shapeObject.getStartPosition());
        long end = mWord.getDocument().getPosition(shapeObject.getEndPosition());
        for (int i = 0; i < mList.size(); i++) {
            ShapeObject object = mList.get(i);
            long s = mWord.getDocument().getPosition(object.getStartPosition());
            long e = mWord.getDocument().getPosition(object.getEndPosition());
            if (start == s && end == e)
                return i;
        }
        return 0;
    }

    /**
     * Like getIndex, but compares against an inclusive end (each entry's end position minus 1) and
     * returns -1 when nothing matches.
     */
    private int getCurrentIndex(long start, long end) {
        int size = mList.size();
        if (mList != null && size > 0) {
            for (int i = 0; i < size; i++) {
                ShapeObject object = mList.get(i);
                long s = mWord.getDocument().getPosition(object.getStartPosition());
                long e = mWord.getDocument().getPosition(object.getEndPosition()) - 1;
                if (s == start && e == end) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * An index at or past the list size only sets mCurrent and changes nothing on screen.
     */
    private void updateWidget(int index) {
        mCurrent = index;
        if (mList != null && index < mList.size()) {
            // Arrow colors: right is gray at the last index, left is gray at index 0, and both are
            // active in between; index 0 of 3 gives a gray left and an active right.
            if (index == mList.size() - 1) {
                mIvRight.setTextColor(ContextCompat.getColor(mContext, R.color.yozo_ui_text_gray_sort));
                if (mList.size() > FORWARD +1) {
                    mIvLeft.setTextColor(ContextCompat.getColor(mContext, R.color.yozo_ui_open_info_add));
                }
                if (index == FORWARD){
                    mIvLeft.setTextColor(ContextCompat.getColor(mContext,R.color.yozo_ui_text_gray_sort));
                }
            } else if (index == FORWARD) {
                mIvLeft.setTextColor(ContextCompat.getColor(mContext, R.color.yozo_ui_text_gray_sort));
                if (mList.size() > FORWARD + 1) {
                    mIvRight.setTextColor(ContextCompat.getColor(mContext, R.color.yozo_ui_open_info_add));
                }
            } else {
                mIvRight.setTextColor(ContextCompat.getColor(mContext, R.color.yozo_ui_open_info_add));
                mIvLeft.setTextColor(ContextCompat.getColor(mContext, R.color.yozo_ui_open_info_add));
            }
            // A one-entry list ends with both arrows gray, whichever branch ran above.
            if (mList != null && mList.size() == FORWARD + 1) {
                mIvRight.setTextColor(ContextCompat.getColor(mContext, R.color.yozo_ui_text_gray_sort));
                mIvLeft.setTextColor(ContextCompat.getColor(mContext, R.color.yozo_ui_text_gray_sort));
            }
            ShapeObject shapeObject = mList.get(index);
            if (shapeObject != null) {
                mCurrentSolidObject = shapeObject;
                // The CommentRect marks this comment in the editor until dismiss clears it.
                mWord.setCommentRect(new CommentRect(null, shapeObject, -1));
                // The comment's author index (setAuthorIndex, as the readers store it) is the index
                // into the document's author table for the author name.
                int userIndex = shapeObject.getAuthorIndex();
                WPDocument doc = (WPDocument) mWord.getDocument();
                String name = doc.getRevisionEditor().getAuthorName(userIndex); // choice: the author table is the revision editor's (NoteReader files comment authors there)
                SolidObjectEditor solidObjectEditor = shapeObject.getContentObject();
                long start = mWord.getDocument().getPosition(shapeObject.getStartPosition());
                long end = mWord.getDocument().getPosition(shapeObject.getEndPosition());
                // Only text content fills the body: the shown text is the head followed by the
                // text-with-head after every copy of the head is removed from it. For other
                // content the previous comment's texts stay in the fields and the view.
                if (solidObjectEditor != null && solidObjectEditor instanceof TextObject) {
                    TextObject textObject = (TextObject) solidObjectEditor;
                    ComposeElement range = textObject.getRange();
                    mHeadStr = range.getFirstText();
                    String str1 = mHeadStr;
                    String str2 = range.getTextWithOutHead(true);
                    str2 = str2.replace(str1,"");
                    mContent.setText(str1+str2);
                    mEditText = range.getTextWithOutHead(false);
                }
                mStart = start;
                mEnd = end;
                // mCurrent is re-derived by position match and shown as n of total, so index 1 of
                // 5 reads 2/5.
                mCurrent = getIndex(shapeObject);
                mCommentInfo.setText(mContext.getResources().getText(R.string.comments) + "(" + String.valueOf(mCurrent + 1) + "/" + String.valueOf(mList.size()) + ")");
                mName.setText(name);
                // Selects the comment's range in the document, calls deSelectAll with this shape,
                // scrolls the document view to it, and resets the body's scroll to the top for the
                // new text.
                mWord.select(start, end);
                mWord.getMediator().deSelectAll(shapeObject);
                mWord.adjustViewPosition();
                mContent.scrollTo(0,0);
            }
        }
    }

    /**
     * Navigation bar status 3 anchors the window bottom-right; any other status anchors it
     * bottom-left.
     */
    private int getGravity() {
        int navigationBarStatus = WidgetUtil.getNavigationBarStatus(mContext);
        if (navigationBarStatus == 3) {
            return Gravity.RIGHT | Gravity.BOTTOM;
        } else {
            return Gravity.LEFT | Gravity.BOTTOM;
        }
    }


    /**
     * Locates shapeObject in the current mList (index 0 if absent), fills the window, and shows it
     * at the bottom of the root view with zero offsets.
     */
    public boolean showCommentWindow(View parent, ShapeObject shapeObject) {
        int index = getIndex(shapeObject);
        updateWidget(index);
        showAtLocation(parent.getRootView(),getGravity(), 0, 0);
        return true;
    }

    /**
     * Shows the comment at list index current.
     */
    public boolean showCommentWindow(View parent, int current, int action) {
        updateWidget(current);
        showAtLocation(parent.getRootView(),getGravity(), 0, 0);
        return true;
    }

    /**
     * Shows the window with whatever updateWidget last filled in.
     */
    public boolean showCommentWindow(View parent) {
        showAtLocation(parent.getRootView(), getGravity(), 0, 0);
        return true;
    }

    public boolean updateList(View parent, List<ShapeObject> list, ShapeObject solidObject) {
        // The index is looked up in the list held before this call, because the new list is stored
        // only inside the other overload. getIndex returns 0 on a miss, so this path always shows
        // a window.
        int index = getIndex(solidObject);
        return updateList(parent, list, index, MIDDLE);
    }

    /**
     * A negative index closes the window and returns false; otherwise the comment is shown, the
     * window is opened at the parent if it is not already showing, and true is returned.
     */
    public boolean updateList(View parent, List<ShapeObject> list, int index, int action) {
        this.mList = list;
        if (index < FORWARD) {
            if (isShowing()) {
                dismiss();
            }
            return false;
        }
        updateWidget(index);
        if (!isShowing()) {
            showAtLocation(parent, getGravity(), 0, 0);
        }
        return true;
    }

    /**
     * With refresh true, this goes through deleteComment's step back and forward. With false, it
     * refetches the list and redraws mCurrent, keeping the old list if the refetch is empty. An
     * empty mList afterwards closes the window.
     */
    public void updateComment(boolean refresh) {
        if (refresh) {
            deleteComment();
        } else {
            List<ShapeObject> commentList = mWord.getCommentListData(-1L, -1L);
            if (commentList != null && commentList.size() > 0) {
                mList = commentList;
                updateWidget(mCurrent);
            }
        }
        if (mList != null && mList.size() == 0) {
            dismiss();
        }
    }

    /**
     * After the refresh, a comment whose start and inclusive end (end position minus 1) match
     * start and end becomes the one shown; otherwise the refresh result stays.
     */
    public void updateComment(boolean delete, long start, long end) {
        updateComment(delete);
        int currentIndex = getCurrentIndex(start, end);
        if (currentIndex != -1) {
            mCurrent = currentIndex;
            updateWidget(currentIndex);
        }
    }
}
