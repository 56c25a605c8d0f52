/*
 * Wires the activity's find and replace bar to a SearchCallBack. The constructor calls initView
 * immediately, so the activity's content must already contain every id that is looked up. initView
 * finds the widgets, hides the replace option in read mode, focuses the search field, toggles the
 * soft keyboard, and then attaches listeners. The find row reads search_edit, the replace row
 * reads replace_search_edit, and a radio group swaps which row is visible. Each search, next,
 * previous and replace action is skipped while its search field is empty, but close is always
 * forwarded.
 */
package com.syrotro.ui.control;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syrotro.office.R;

public class SearchHelper {


    Activity ctx;
    SearchCallBack searchCallBack;
    /**
     * Read only once, inside initView; changing it later has no effect on the bar.
     */
    boolean isReadMode;

    public SearchHelper(Activity context, boolean isReaderMode,SearchCallBack webSearchCallBack) {

        ctx = context;
        searchCallBack = webSearchCallBack;
        this.isReadMode = isReaderMode;
        initView();
    }

    private void initView() {
        // findViewById on the activity returns null for an absent id, and the setOnClickListener
        // calls further down would then throw.
        final EditText search_edit = (EditText) ctx.findViewById(R.id.search_edit);
        ImageView search_button = (ImageView) ctx.findViewById(R.id.search_button);

        final RadioGroup group = (RadioGroup) ctx.findViewById(R.id.radio_group);
        final TextView  pre_btn = (TextView) ctx.findViewById(R.id.pre_btn);
        final TextView next_btn = (TextView) ctx.findViewById(R.id.next_btn);
        ImageView close = (ImageView) ctx.findViewById(R.id.zhongyou_close);

        final LinearLayout search_layout = (LinearLayout) ctx.findViewById(R.id.zhongyou_search_layout);
        final LinearLayout replace_layout = (LinearLayout) ctx.findViewById(R.id.zhongyou_replace_layout);

        final EditText replace_search_edit = (EditText) ctx.findViewById(R.id.replace_search_edit);
        ImageView replace_search_button = (ImageView) ctx.findViewById(R.id.replace_search_button);

        final EditText replace_edit = (EditText) ctx.findViewById(R.id.replace_edit);
        TextView replace_pre_btn = (TextView) ctx.findViewById(R.id.replace_pre_btn);
        TextView replace_next_btn = (TextView) ctx.findViewById(R.id.replace_next_btn);

        TextView btn_replace_only = (TextView) ctx.findViewById(R.id.btn_replace_only);
        TextView btn_replace_all = (TextView) ctx.findViewById(R.id.btn_replace_all);
        // Hiding this radio button in read mode leaves find as the only choice.
        if (isReadMode) {
            ctx.findViewById(R.id.yozo_replace).setVisibility(View.GONE);

        } else {
            ctx.findViewById(R.id.yozo_replace).setVisibility(View.VISIBLE);
        }

        search_edit.setFocusable(true);
        search_edit.setFocusableInTouchMode(true);
        // Focus is requested before the keyboard is toggled, so typed text goes into the search
        // field.
        search_edit.requestFocus();
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput shows the keyboard if it is hidden and hides it if it is shown, so the
        // outcome depends on its state at this moment.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);//软键盘

        search_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = search_edit.getText().toString();
                // TextUtils.isEmpty is true for empty text, so a tap with nothing typed does
                // nothing. Text made only of spaces is still sent.
                if (!TextUtils.isEmpty(s)) {
                    searchCallBack.search(s);
                }
            }
        });
        //切换查找和替换
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only these two ids change visibility; any other checked id leaves both rows as
                // they are.
                if (checkedId == R.id.yozo_find) {
                    search_layout.setVisibility(View.VISIBLE);
                    replace_layout.setVisibility(View.GONE);
                } else if (checkedId == R.id.yozo_replace) {
                    search_layout.setVisibility(View.GONE);
                    replace_layout.setVisibility(View.VISIBLE);
                }

            }

        });

        //上一个
        pre_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = search_edit.getText().toString();
                if (!TextUtils.isEmpty(s)) {
                    searchCallBack.preClick(s);
                }
            }
        });
        //下一个
        next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = search_edit.getText().toString();
                if (!TextUtils.isEmpty(s)) {
                    searchCallBack.nextClick(s);
                }
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close is forwarded without checking any field.
                searchCallBack.closeClick();
            }
        });

        replace_search_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The replace row searches with its own field rather than search_edit, so the two
                // rows keep separate search texts.
                String s = replace_search_edit.getText().toString();
                if (!TextUtils.isEmpty(s)) {
                    searchCallBack.search(s);
                }
            }
        });
        replace_search_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = replace_search_edit.getText().toString();
                if (!TextUtils.isEmpty(s)) {
                    searchCallBack.search(s);
                }
            }
        });
        //上一个
        replace_pre_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = replace_search_edit.getText().toString();
                if (!TextUtils.isEmpty(s)) {
                    searchCallBack.preClick(s);
                }
            }
        });
        //下一个
        replace_next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = replace_search_edit.getText().toString();
                if (!TextUtils.isEmpty(s)) {
                    searchCallBack.nextClick(s);
                }
            }
        });
        //替换当前
        btn_replace_only.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = replace_search_edit.getText().toString();
                // The replacement text may be empty, so replacing with nothing is passed on; only
                // the search text is required.
                String s1 = replace_edit.getText().toString();
                if (!TextUtils.isEmpty(s)) {
                    searchCallBack.replace(s, s1);
                }
            }
        });

        //全部替换
        btn_replace_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = replace_search_edit.getText().toString();
                String s1 = replace_edit.getText().toString();
                if (!TextUtils.isEmpty(s)) {
                    searchCallBack.replaceAllStr(s, s1);
                }
            }
        });


    }

}
