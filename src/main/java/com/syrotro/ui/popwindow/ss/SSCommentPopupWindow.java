/*
 * Shows the comments of the active sheet one at a time in a bottom popup, with previous/next
 * arrows, a close button and, in edit view, edit and delete. The list of SSCommentData and the
 * index mCurrent are the shared state. updateWidget is the step every path runs through: it stores
 * the index, colours the arrows, reads the author name and text from the comment's shape, updates
 * the counter, and publishes the id to MainApp.mCommentId. It also selects the comment's cell. A
 * constructor is followed by showCommentWindow or updateList. dismiss resets the published id to
 * -1. Delete rebuilds the list from the sheet, and edit hands the current text to
 * SSCommentEditDialog.
 */
package com.syrotro.ui.popwindow.ss;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrotro.bean.SSCommentData;
import com.syrotro.office.base.R;
import com.syrotro.ui.popwindow.CommentDeleteTipDialog;
import com.syrotro.pdf.ui.widget.WidgetUtil;

import app.doors.CellRange;
import emo.doors.undo.Edit;
import emo.drawing.shape.ShapeObject;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.book.model.Sheet;
import emo.main.MainApp;
import emo.main.YozoApplication;
import emo.simpletext.model.ComposeElement;
import emo.ss.embed.SheetView;
import emo.ss.model.SheetRangeHelper2;
import app.wp.control.TextObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 显示表格中的评论内容
 */
public class SSCommentPopupWindow extends PopupWindow implements View.OnClickListener {
    /**
     * Action code that deleteComment passes to performActionFromApplication.
     */
    public static final int BACK = 2;
    private TextView mIvLeft;
    private TextView mIvRight;
    private TextView mCommentInfo;
    private TextView mName;
    private TextView mContent;
    private TextView mDelete;
    private TextView mEdit;
    private RelativeLayout mCancel;

    public static final String FORMAT = "yyyy-MM-dd  HH:mm";
    /**
     * Zero-based position in mList of the comment on screen. Arrow clicks move it by one, clamped
     * to the list bounds.
     */
    private int mCurrent = 0;
    private List<SSCommentData> mList;
    /**
     * The comment last shown by updateWidget. Cancel, delete and edit act on this one.
     */
    private SSCommentData mSsCommentData = null;
    private SheetView mTable;
    private Context mContext;
    public SSCommentPopupWindow(Context context, SheetView table, List<SSCommentData> list) {
        super(context);
        mContext = context;
        mTable = table;
        mList = list;
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.yozo_ui_layout_ss_comment_window, null);
        setContentView(view);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(false);
        setOutsideTouchable(false);
        setClippingEnabled(false);
        initView(view);
        initSize(context);

    }

    private void initSize(Context context) {
        // Width depends on the navigation-bar status reported by WidgetUtil.
        int status = WidgetUtil.getNavigationBarStatus(context);
        int h = WidgetUtil.getNavigationBarHeight(context);

        // With status 1, the content gets a bottom margin equal to the navigation bar height so
        // the text stays above the bar.
        if (status == 1) {
            LinearLayout.LayoutParams label_layoutParams = (LinearLayout.LayoutParams) mContent.getLayoutParams();
            label_layoutParams.bottomMargin = h;
            mContent.setLayoutParams(label_layoutParams);

            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);


        } else if (status == 3){
            Point p = WidgetUtil.getAppUsableScreenSize(mContext);
            setWidth(p.x);
        } else if (status == 2) {
            Point p = WidgetUtil.getAppUsableScreenSize(mContext);
            setWidth(p.x);
        } else {
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // Height follows the content for every status.
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

        private void initView(View view) {
        mIvLeft = (TextView) view.findViewById(R.id.btn_left);
        mIvRight = (TextView) view.findViewById(R.id.btn_right);
        mCommentInfo = (TextView) view.findViewById(R.id.comment);
        mName = (TextView) view.findViewById(R.id.tv_name);
        mContent = (TextView) view.findViewById(R.id.tv_content);
        // Lets long comment text scroll inside the fixed content view; updateWidget scrolls back
        // to the top on each change.
        mContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        mCancel = (RelativeLayout) view.findViewById(R.id.btn_cancel);
        mEdit = (TextView) view.findViewById(R.id.edit);
        mDelete = (TextView) view.findViewById(R.id.delete);

        mIvLeft.setOnClickListener(this);
        mIvRight.setOnClickListener(this);
        mCancel.setOnClickListener(this);

        // Delete and edit get the title colour and a listener only in edit view. Otherwise clicks
        // on them never reach onClick.
        if(MainApp.getInstance().isEditView()) {
            mDelete.setTextColor(ContextCompat.getColor(mContext, R.color.yozo_ui_main_text_title_color));
            mEdit.setTextColor(ContextCompat.getColor(mContext, R.color.yozo_ui_main_text_title_color));
            mDelete.setOnClickListener(this);
            mEdit.setOnClickListener(this);
        }
    }

    private void updateWidget(int num) {
        // mCurrent is stored before the bounds check, so it changes even when num is past the end
        // and nothing else is updated.
        mCurrent = num;

        if (mList == null || num >= mList.size()) {
            return;
        }
        String content;

        // Arrow colours show which moves are possible. With 3 comments and num 2, right is grey
        // and left is active. With 1 comment and num 0, the first branch greys both arrows.
        if (num == mList.size() - 1) {
            // 最后一个
            mIvRight.setTextColor(ContextCompat.getColor(mContext, R.color.yozo_ui_text_gray_sort));
            if (mList.size() > 1)
                mIvLeft.setTextColor(ContextCompat.getColor(mContext, R.color.yozo_ui_ss_style_color));
            if (num == 0) {
                mIvLeft.setTextColor(ContextCompat.getColor(mContext, R.color.yozo_ui_text_gray_sort));
            }
        } else if (num == 0) {
            // 第一个
            mIvLeft.setTextColor(ContextCompat.getColor(mContext, R.color.yozo_ui_text_gray_sort));
            if (mList.size() > 1)
                mIvRight.setTextColor(ContextCompat.getColor(mContext, R.color.yozo_ui_ss_style_color));
        } else {
            // 不是第一个，也不是最后一个
            mIvRight.setTextColor(ContextCompat.getColor(mContext, R.color.yozo_ui_ss_style_color));
            mIvLeft.setTextColor(ContextCompat.getColor(mContext, R.color.yozo_ui_ss_style_color));
        }

        SSCommentData data = mList.get(num);

        // Only a non-negative id is looked up as a comment shape. If no shape or text object is
        // found, the previous name and content stay on screen.
        if (data.id >= 0) {
            Sheet moduleSheet = mTable.getActiveSheet();
            EditableObject t = SheetRangeHelper2.findCommentShape(moduleSheet.getWorkbook(), (emo.book.model.SheetView) moduleSheet, data.id);
            if (t != null) {
                if (t instanceof ShapeObject){
                    ShapeObject shape = (ShapeObject) t;
                    shape.getColumnCount();

                    SolidObjectEditor textObj = shape.getContentObject();
                    if (textObj != null && textObj instanceof TextObject){
                        ComposeElement ele = ((TextObject)textObj).getRange();
                        // The first text of the comment is taken as the author name. The content
                        // is the full text with every occurrence of that name removed.
                        String name = ele.getFirstText();
                        content = ele.getText().replace(name, "");
                        mContent.setText(content);
                        mName.setText(name);
                    }
                }
            }
        }
        mContent.scrollTo(0, 0);
        mSsCommentData = data;
        // Counter is one-based, e.g. mCurrent 1 in a list of 3 shows "(2/3)" after the comments
        // label.
        mCommentInfo.setText(mContext.getResources().getText(R.string.comments) + "(" + String.valueOf(mCurrent + 1) + "/" + String.valueOf(mList.size()) + ")");

        // Publishes the shown comment id and selects its single cell, so the sheet follows the
        // navigation.
        MainApp.getInstance().mCommentId = data.id;
        Vector<CellRange> vector = new Vector<CellRange>();
        vector.add(new CellRange(data.row, data.column, data.row, data.column));
        mTable.getActiveSheet().setSelectedRanges(vector, true);
    }

    public boolean updateList(View anchor, List<SSCommentData> list, int num) {
        mList = list;
        // Here num is a comment id. mList is assigned first because getIndex searches it, and an
        // unknown id falls back to index 0.
        return updateList(anchor, list, getIndex(num), 0);
    }

    /**
     * 更新批注窗口显示
     * @param rootView   锚点view
     * @param list      列表
     * @param num     显示的位置索引
     * @param keyCode   按钮 ， 目前没实际意义
     * @return 是否显示
     */
    public boolean updateList(View rootView, List<SSCommentData> list, int num, int keyCode) {
        mList = list;

        // A negative index hides the popup and reports false; nothing in the list is shown.
        if (num < 0) {
            if (isShowing()) {
                dismiss();
            }
            return false;
        }
        updateWidget(num);

        // If the popup is already visible it is only refreshed in place, not shown again.
        if (!isShowing()) {
            showAtLocation(rootView, getGravity(), 0, 0);
        }
        return true;
    }

    @Override
    public void dismiss() {
        // Clears the shared comment id on every dismissal, including those from cancel and
        // deleteComment.
        MainApp.getInstance().mCommentId = -1;
        super.dismiss();
    }

    public void updateComment(boolean k) {

    }

    private int getIndex(int id) {
        // Linear search for the position of a comment id; returns 0, the first comment, when no
        // entry matches.
        int size = mList.size();
        for (int i = 0; i < size; i++) {
            if (mList.get(i).id == id)
                return i;
        }
        return 0;
    }

    private int getGravity() {
        // Status 3 anchors the popup to the bottom-right corner, and every other status to the
        // bottom-left.
        return WidgetUtil.getNavigationBarStatus(mContext) == 3 ? Gravity.BOTTOM | Gravity.RIGHT : Gravity.BOTTOM | Gravity.LEFT;
    }

    /**
     * 显示批注窗口
     * @param parent 锚点view
     * @param commentId 批注id
     * @return 总是 true
     */
    public boolean showCommentWindow(View parent, int commentId) {
        return showCommentWindow(parent, getIndex(commentId), 0);
    }


    /**
     * 显示批注窗口
     * @param parent 锚点view
     * @param num  显示的位置索引
     * @param keyCode 按钮
     * @return 总是 true
     */
    public boolean showCommentWindow(View parent, int num, int keyCode) {
        updateWidget(num);
        // Shown at the parent's root view with the gravity chosen from the navigation-bar status.
        showAtLocation(parent.getRootView(),getGravity() , 0, 0);
        return true;
    }

    @Override
    public void onClick(View v) {
        // Only the arrow branches fall through to updateWidget; every other branch returns. For
        // example, a left click at mCurrent 0 gives -1, which is clamped back to 0.
        int position = mCurrent;
        int id = v.getId();
        if (id == R.id.btn_right) {
            position++;
            if (position >= mList.size()) {
                position = mList.size() - 1;
            }
        } else if (id == R.id.btn_left) {
            position--;
            if (position <= 0) {
                position = 0;
            }
        } else if (id == R.id.btn_cancel) {
            // Cancel clears the shared id and reselects the current comment's cell before
            // dismissing.
            MainApp.getInstance().mCommentId = -1;
            if (mSsCommentData != null) {
                Vector<CellRange> vector = new Vector<CellRange>();
                vector.add(new CellRange(mSsCommentData.row, mSsCommentData.column, mSsCommentData.row, mSsCommentData.column));
                mTable.getActiveSheet().setSelectedRanges(vector, true);
            }
            dismiss();
            return;
        } else if (id == R.id.delete) {
            if (mSsCommentData != null) {
                // The cell's comment data is cleared, and the returned edit, when not null, is
                // registered with the model's undo support before the list is rebuilt.
                Edit edit =  SheetRangeHelper2.clearExtAttrsInRange(mTable.getActiveSheet(), mSsCommentData.row, mSsCommentData.column, mSsCommentData.row,
                        mSsCommentData.column, 4);
                if (edit != null)
                    mTable.getMediator().getModel().fireUndoableEditUpdate(edit, "插入批注");
                deleteComment();

            }
            return;
        } else if (id == R.id.edit) {
            MainApp application = (MainApp) YozoApplication.getInstance().getMainApp();
            // While the application's mEditComment flag is set, a tip dialog appears before
            // editing. Its checkbox result is written back to the flag, so unchecking it skips the
            // tip next time.
            if(application != null && application.mEditComment) {
                new CommentDeleteTipDialog(application.getActivity(), new CommentDeleteTipDialog.CommentClickListener() {
                    @Override
                    public void sure(boolean isCheck) {
                        application.mEditComment = isCheck;
                        showEditCommentDialog();
                    }
                }).show();
            } else {
                showEditCommentDialog();
            }
            return;
        } else {
            return;
        }
        updateWidget(position);
    }

    /**
     * 显示编辑批注对话框
     */
    private void showEditCommentDialog() {
        if (mSsCommentData != null) {
            // The edit dialog starts from the displayed content, which already has the author name
            // stripped, and uses an empty head string. This constructor leaves the new-comment
            // flag false.
            SSCommentEditDialog ssCommentEditDialog = new SSCommentEditDialog(mTable.getContext(), mTable, mSsCommentData.row, mSsCommentData.column
                    ,mContent.getText().toString(), "");
            ssCommentEditDialog.show();
        }
    }

    /**
     * 删除批注后刷新列表，没有批注时关闭窗口
     */
    private void deleteComment() {
        // Runs the app-level BACK action first, then rebuilds the list from the sheet's cell
        // matrix, each row read as {id, row, column}.
        YozoApplication.getInstance().performActionFromApplication(BACK, true);
        int[][] rc = SheetRangeHelper2.getCellMatrix(mTable.getActiveSheet());
        if (rc != null) {
            List<SSCommentData> list = new ArrayList<>();
            for (int i = 0; i < rc.length; i++) {
                int id = rc[i][0];
                int row = rc[i][1];
                int column = rc[i][2];
                list.add(new SSCommentData(null, row, column, id));
            }
            if (list.size() > 0) {
                mList = list;
                // Stepping back one and simulating a right click keeps the same position, now
                // holding the next comment, clamped to the last one. Example: with 3 comments,
                // deleting index 2 leaves 2; mCurrent becomes 1, right gives 2, which is clamped
                // to 1.
                mCurrent -= 1;
                onClick(mIvRight);
                return;
            }
        }
        // With no comments left, or a null matrix, the popup closes.
        dismiss();
    }

    private int getCurrentIndex(int index) {
        // Turns a zero-based index into a one-based position clamped to 1..size. With a size of 3,
        // index -3 gives 1 and index 5 gives 3.
        int i = index + 1;
        if (i <= 0) {
            return 1;
        }
        if (i > mList.size()) {
            return mList.size();
        }
        return i;
    }
}
