/*
 * Builds a non-cancelable dialog that lets the user add a bookmark at the current view rectangle
 * or jump to an existing bookmark. The constructor lays out a name field, an add button and a list
 * area, then fills the list through updateBookMarkListData from BookmarkTools. Selection state
 * lives in seleteIndex and bookmarkName: the list view updates it through optionChanged, and the
 * positive button reads it to go to that bookmark's page. The add button checks for a
 * case-insensitive duplicate with checkName and asks for confirmation before inserting over it.
 * dismiss clears the app scroll flag and disposes the list view.
 */
package com.syrotro.ui.cmcc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrotro.office.base.R;

import emo.main.MainApp;
import emo.wp.funcs.bookmark.BookmarkTools;

/**
 * Acts as its own click listener for the add button and as the OptionListener that the bookmark
 * list view reports selections to.
 */
public class BookmarkDialog extends AlertDialog implements View.OnClickListener, OptionListener {

    private Context context;
    private MainApp mainApp;
    private EditText newBookmarkName;
    private LinearLayout bookMarkListLayout;
    private LinearLayout allLayout;
    private OptionListSelectView bookMarkList;
    /**
     * Names from the most recent refresh, or null when BookmarkTools returns none; checkName and
     * optionChanged read this cache rather than querying again.
     */
    private String[] bookMarkNameList;
    private IconButton addButton;
    /**
     * Name the positive button navigates to; reset to empty on each refresh and on each selection
     * change.
     */
    private String bookmarkName = "";
    private Rect viewRect;
    /**
     * Row index into bookMarkNameList, kept across list rebuilds unless a named item or a deletion
     * resets it.
     */
    private int seleteIndex = 0;

    /**
     * selIndex is the list row to preselect, and viewRect is the area that new bookmarks are
     * inserted for.
     */
    public BookmarkDialog(Context context, Rect viewRect, int selIndex) {
        super(context, R.style._phone_alert_custom);
        this.context = context;
        mainApp = MainApp.getInstance();
        this.viewRect = viewRect;
        this.seleteIndex = selIndex;
        setTitle(context.getResources().getString(R.string.a0000_bookmark));

        // Back key presses no longer cancel the dialog by themselves, which is why onBackPressed
        // calls dismiss explicitly.
        setCancelable(false);
        LinearLayout layout1 = new LinearLayout(getContext());
        layout1.setOrientation(LinearLayout.VERTICAL);
        LinearLayout layout2 = new LinearLayout(context);
        layout2.setPadding(15, 10, 10, 30);
        layout2.setFocusable(true);
        layout2.setFocusableInTouchMode(true);
        TextView tvTip = new TextView(context);
        tvTip.setGravity(Gravity.LEFT);
        tvTip.setTextSize(16);
        tvTip.setText("新建书签：");
        newBookmarkName = new EditText(context);
        newBookmarkName.setSingleLine(true);
        newBookmarkName.setTextSize(16);
        newBookmarkName.setPadding(10, 0, 10, 0);
        newBookmarkName.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // The page index from BookmarkTools starts at zero, so the suggested name is built from
        // index plus one; index 2 suggests page 3.
        newBookmarkName.setText("第 " + (BookmarkTools.getPageIndex(this.viewRect) + 1) + " 页");
        addButton = new IconButton(context, R.drawable.a0000_add_bookmark1, -1);
        addButton.setBackgroundPicture(R.drawable.a0000_button_normal, R.drawable.a0000_button_press);
        addButton.setOnClickListener(this);
        LinearLayout layout22 = new LinearLayout(context);
        layout22.setPadding(0, 20, 0, 0);
        layout22.addView(tvTip, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layout22.addView(newBookmarkName, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f));
        layout2.addView(layout22, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f));
        layout2.addView(addButton, 64, 46);
        LinearLayout layout3 = new LinearLayout(getContext());
        layout3.setOrientation(LinearLayout.VERTICAL);
        layout3.addView(layout2, LayoutParams.MATCH_PARENT, 100);
        TextView tvBookList = new TextView(context);
        tvBookList.setPadding(15, 0, 0, 10);
        tvBookList.setGravity(Gravity.LEFT);
        tvBookList.setTextSize(16);
        tvBookList.setText("书签列表：");
        layout3.addView(tvBookList, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout layout4 = new LinearLayout(getContext());
        layout4.setPadding(10, 10, 10, 10);
        // The list area has a fixed height of 260 px, so longer lists scroll inside it.
        layout3.addView(layout4, LayoutParams.MATCH_PARENT, 260);
        layout1.addView(layout3, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bookMarkListLayout = new LinearLayout(context);
        bookMarkListLayout.setPadding(5, 5, 5, 0);
        bookMarkListLayout.setBackgroundResource(R.drawable.a0000_list_bg);
        layout4.addView(bookMarkListLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // getBookMarkScrollY gives a zero-based page for the selected name, and a negative value
        // skips navigation. Page 0 becomes goToPage(1).
        setButton(DialogInterface.BUTTON_POSITIVE, "定位", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                                int which) {
                MainApp.getInstance().setScrollFlag(false);
                int page = BookmarkTools.getBookMarkScrollY(bookmarkName);
                if (page < 0) {
                    return;
                }
                MainApp.getInstance().goToPage(page + 1);
                dismiss();
            }
        });
        // The listener is empty. The dialog still closes through AlertDialog's own button
        // handling, which calls dismiss and so runs the override below.
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(R.string.a0000_key_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                                int which) {

            }
        });
        setView(layout1);
        // The dialog is not created yet, so getButton returns null here and the positive button's
        // enabled state is not touched on this first fill.
        updateBookMarkListData(null);
    }

    /**
     * Compares names ignoring case, so "Intro" matches an existing "intro". Returns false when
     * there is no list or the name is null.
     */
    private boolean checkName(String name) {
        if (bookMarkNameList == null) {
            return false;
        }
        if (name != null) {
            for (int i = 0; i < bookMarkNameList.length; i++) {
                if (name.equalsIgnoreCase(bookMarkNameList[i]))
                    return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds the list view from BookmarkTools. When selectItem matches a name (ignoring case),
     * that row becomes the selection; otherwise the current seleteIndex is reused. With no
     * bookmarks the list stays empty, bookmarkName stays empty and the positive button is
     * disabled.
     */
    private void updateBookMarkListData(String selectItem) {
        bookMarkListLayout.removeAllViews();
        bookmarkName = "";
        bookMarkNameList = BookmarkTools.getBookmarkName();
        if (bookMarkNameList != null) {
            if (selectItem != null) {
                for (int i = 0; i < bookMarkNameList.length; i++) {
                    if (selectItem.equalsIgnoreCase(bookMarkNameList[i])) {
                        seleteIndex = i;
                        break;
                    }
                }
            }
            bookMarkList = new OptionListSelectView(this, this,
                    bookMarkNameList, seleteIndex);
            // Clamps the selection to the last row, so with 3 names an index of 5 becomes 2.
            seleteIndex = seleteIndex < bookMarkNameList.length ? seleteIndex : bookMarkNameList.length - 1;
            bookmarkName = bookMarkNameList[seleteIndex];
            bookMarkListLayout.addView(bookMarkList, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            if (getButton(BUTTON_POSITIVE) != null) {
                getButton(BUTTON_POSITIVE).setEnabled(true);
            }
            // Only selections below the fourth row are scrolled into view. post defers the scroll
            // until the view is laid out, and each row is taken as 60 px, so index 5 scrolls to y
            // = 300.
            if (seleteIndex > 3) {
                bookMarkList.post(new Runnable() {
                    public void run() {

                        bookMarkList.smoothScrollTo(0, seleteIndex * 60);
                    }
                });
            }
        } else {
            if (getButton(BUTTON_POSITIVE) != null) {
                getButton(BUTTON_POSITIVE).setEnabled(false);
            }
        }
    }

    /**
     * Moves the selection back to the first row before deleting, so the rebuilt list does not
     * point past its new end.
     */
    public void deleteBookmark(String bookmarkName) {
        seleteIndex = 0;
        BookmarkTools.deleteBookMark(bookmarkName);
        updateBookMarkListData(null);
    }

    @Override
    public void dismiss() {
        // Every close path comes through here: buttons, the back key and adding a bookmark. Each
        // one clears the scroll flag and releases the list view.
        mainApp.setScrollFlag(false);
        if (bookMarkList != null) {
            bookMarkList.dispose();
        }
        super.dismiss();
    }

    /**
     * super does not close a non-cancelable dialog, so dismiss is called to close it.
     */
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }

    public void onClick(View v) {
        if (v == addButton) {
            // An empty name shows a centered toast and leaves the dialog open.
            final String name = newBookmarkName.getText().toString();
            if (name == null || name.length() <= 0) {
                Toast toast = Toast.makeText(context, "请输入书签名", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            AlertDialog.Builder builder = null;
            // For a duplicate name the insert is deferred until the user confirms, and only then
            // does this dialog close and show the added notice.
            if (checkName(name)) {
                View view = LayoutInflater.from(context).inflate(R.layout.a0000_alert_dialog, null);
                ((TextView)view.findViewById(R.id.a0000_alert_dialog_message)).setText("已存在该书签名,是否确定覆盖？");
                builder = new AlertDialog.Builder(context)
                        .setTitle(mainApp.getResources().getString(R.string.a0000_prompt))
                        .setView(view)
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                BookmarkTools.insertBookMark(name, viewRect);
                                dismiss();
                                new AlertDialog.Builder(context).setTitle("提示").setMessage("书签已添加!")
                                        .setPositiveButton(MainApp.getInstance().getResources().getString(R.string.a0000_ok),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                    }
                                                }).create().show();
                            }
                        });
            } else {

                // For a new name the insert happens immediately, the field is cleared, this dialog
                // closes, and a notice dialog is shown below.
                BookmarkTools.insertBookMark(name, viewRect);
                newBookmarkName.setText("");
                Toast toast = Toast.makeText(context, "书签已添加！", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                dismiss();
                builder = new AlertDialog.Builder(context).setTitle("提示").setMessage("书签已添加!")
                        .setPositiveButton(MainApp.getInstance().getResources().getString(R.string.a0000_ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
            }
            // builder is set in both branches, so this shows either the duplicate confirmation or
            // the added notice.
            builder.create().show();
            getButton(BUTTON_POSITIVE).setEnabled(true);

        }
    }

    public void optionChanged(int group, Object option, Object extra) {
        // option carries the clicked row index as an Integer.
        int index = ((Integer) option).intValue();
        bookmarkName = "";
        // An index outside the cached names leaves bookmarkName empty and keeps the previous
        // seleteIndex.
        if (bookMarkNameList != null && index < bookMarkNameList.length) {
            bookmarkName = bookMarkNameList[index];
            seleteIndex = index;
        }
    }
}
