/*
 * Lets the user type the comment for one spreadsheet cell and writes it into the sheet on save. A
 * constructor fixes the sheet view and cell, plus either the existing text or a new-comment flag.
 * onCreate then builds a full-screen transparent window, wires the back and save buttons, prefills
 * the editor, opens the keyboard and installs an input filter. Saving clears any existing comment
 * on the cell, asks the mediator to update comments, and inserts the typed text into the text
 * editor held in MainApp.mSolidObject. It then reselects the cell and shows the comment popup for
 * it.
 */
package com.syrotro.ui.popwindow.ss;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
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

import com.syrotro.bean.SSCommentData;
import com.syrotro.office.base.R;
import com.syrotro.utils.ToastUtil;

import app.doors.CellRange;
import app.table.action.TextEditor;
import emo.main.MainApp;
import emo.simpletext.control.STWord;
import emo.ss.embed.SheetView;
import emo.ss.model.SheetRangeHelper2;
import app.wp.control.ControlUtil;

import java.util.Vector;

public class SSCommentEditDialog extends Dialog{

    private EditText mCommentEdit = null;
    private TextView mCountText = null;
    private SheetView mTable;

    /**
     * Cell coordinates of the comment; both stay -1 unless one of the table constructors sets
     * them.
     */
    private int mRow = -1;
    private int mColumn = -1;
    /**
     * Defaults to an empty string because onCreate calls length() on it, so the content
     * constructor must not be given null.
     */
    private String mCommentContent = "";
    /**
     * Only a new comment is refused when empty; editing an existing one may save empty text.
     */
    private boolean mNewComment = false;
    private String mHeadStr = "";

    public SSCommentEditDialog(Context context, int themeResId) {
        super(context, themeResId);
    }


    protected SSCommentEditDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * 构造函数
     * @param context 上下文
     * @param table  当前表格
     * @param row  行号
     * @param column 列号
     * @param commentContent 内容文本
     * @param hstr 头部文本
     */
    public SSCommentEditDialog(Context context, SheetView table, int row, int column, String commentContent, String hstr) {
        super(context);
        mTable = table;
        mRow = row;
        mColumn = column;
        mCommentContent = commentContent;
        mHeadStr = hstr;
    }

    /**
     * 构造函数
     * @param context 上下文
     * @param table  当前表格
     * @param row  行号
     * @param column 列号
     * @param newComment true: 新增批注 ； false: 编辑批注 。 新增批注内容为空时，弹出Toast 提示。
     */
    public SSCommentEditDialog(Context context, SheetView table, int row, int column, boolean newComment) {
        super(context);
        mTable = table;
        mRow = row;
        mColumn = column;
        mNewComment = newComment;
    }

    /**
     * 通过行列 获取 commentId
     * @param row 行号
     * @param column 列号
     * @return 批注id，找不到时返回 -1
     */
    private int getCommentId(int row, int column) {
        // Each matrix row is read as {id, row, column}, and the scan returns the first row whose
        // row and column both match.
        int[][] rc = SheetRangeHelper2.getCellMatrix(mTable.getActiveSheet());
        if (rc != null){
            for (int i = 0; i<rc.length; i++) {
                int id = rc[i][0];
                int tmp_row = rc[i][1];
                int tmp_column = rc[i][2];
                if (tmp_row == row && tmp_column == column) {
                    return id;
                }
            }
        }
        return -1;
    }



    //隐藏键盘
    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Needs the editor's window token, so callers run this before dismiss() while the view is
        // still attached.
        imm.hideSoftInputFromWindow(mCommentEdit.getWindowToken(), 0);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yozo_ui_layout_new_ss_comment_window);
        // Removes the decor padding and background and stretches the window over the whole screen,
        // so the layout draws the full page itself.
        getWindow().getDecorView().setClipToOutline(false);
        getWindow().getDecorView().setPadding(0, 0,0,0);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Touching outside does not close the dialog; only back or a completed save does.
        setCanceledOnTouchOutside(false);
        RelativeLayout top = findViewById(R.id.top_layout);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard();
                dismiss();
            }
        });

        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = mCommentEdit.getText().toString();
                // For example, a new comment with text "" shows the empty-comment toast and keeps
                // the dialog open, while an edited comment with "" goes on to save.
                if (mNewComment && content.length() == 0) {
                    ToastUtil.showShort(getContext(), MainApp.getResourceString(R.string.comments_empty));
                    return;
                }
                // Set for the whole save and cleared again at its end.
                MainApp.getInstance().mHideInput = true;
                if (!mNewComment) {
                    // When editing, the old comment data on this single cell is cleared first,
                    // with the same call the popup's delete uses.
                    SheetRangeHelper2.clearExtAttrsInRange(mTable.getActiveSheet(), mRow, mColumn, mRow,
                            mColumn, 4);
                }
                mTable.getMediator().updateComment(true, mTable);

                // The rest of the save depends on mSolidObject being set after updateComment. If
                // it is null, no text is inserted and the dialog stays open.
                if (MainApp.getInstance().mSolidObject != null){
                    TextEditor textEditor = (TextEditor) MainApp.getInstance().mSolidObject.getContentObject();
                    STWord eWord = textEditor.getEWord();
                    ControlUtil.insertText(mCommentEdit.getText().toString(), eWord, true, false);
                    MainApp.getInstance().mSolidObject = null;
                    // After editing stops, the sheet's current selection is set again to the same
                    // ranges.
                    mTable.getMediator().stopAll();
                    mTable.getActiveSheet().setSelectedRanges(mTable.getActiveSheet().getSelectedRanges(), true);
                    CellRange range = null;
                    Vector<CellRange> vector = mTable.getActiveSheet().getSelectedRanges();
                    // Only the start cell of the first selected range is used. The comment popup
                    // is shown only when that cell has a comment id.
                    if(vector!=null && vector.size()>=1){
                        range = vector.elementAt(0);
                        int commentId = getCommentId(range.getStartRow(), range.getStartColumn());
                        if (commentId != -1) {
                            MainApp.getInstance().mCommentId = commentId;
                            SSCommentData data = new SSCommentData(null, range.getStartRow(), range.getStartColumn(), commentId);
                            MainApp.getInstance().getActiveTable().getEventProcessor().showComment(data, false);
                        }
                    }
                    MainApp.getInstance().mHideInput = false;
                    hideSoftKeyboard();
                    dismiss();
                }
            }
        });

        mCommentEdit = (EditText) findViewById(R.id.tv_content);
        mCountText = (TextView) findViewById(R.id.count_text);


        // Focus and keyboard are requested 200 ms later on the thread that created the dialog,
        // after onCreate has returned.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mCommentEdit.requestFocus();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mCommentEdit, 0);
            }
        }, 200);

        mCommentEdit.setText(mCommentContent);
        // Puts the caret after the prefilled text.
        mCommentEdit.setSelection(mCommentContent.length());

        InputFilter filter = new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                // Any surrogate char, meaning any supplementary character such as an emoji,
                // rejects the whole inserted chunk ("" drops it). Returning null accepts the input
                // unchanged.
                for(int i=start; i < end; i++){
                    int type = Character.getType(source.charAt(i));
                    if(type == Character.SURROGATE){
                        return "";//过滤该输入
                    }
                }
                return null;//保留原始结果
            }
        };
        // setFilters replaces any filters already set on the view, so this is the only filter on
        // the editor.
        mCommentEdit.setFilters(new InputFilter[]{filter});
    }

}
