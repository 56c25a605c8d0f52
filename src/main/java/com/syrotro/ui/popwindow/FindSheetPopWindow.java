/*
 * Pops up a list of sheet names with a name box for searching among them, anchored above a given
 * view. The constructor loads the names and the selected index from the main app before building
 * the views, because initView scrolls the list to that index. Each edit of the name box rebuilds
 * tempData from listData with the names containing the typed text, keeping each sheet's original
 * position.
 */
package com.syrotro.ui.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.syrotro.office.base.R;

import emo.main.AndroidScreenUtil;
import emo.main.MainApp;
import emo.main.Utils;
import emo.ss.beans.tabbar.MaxRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class FindSheetPopWindow extends PopupWindow implements TextWatcher {
    private Context mContext;
    private MainApp app;
    private View view;

    private EditText editText_name;
    private MaxRecyclerView maxRecyclerView;

    /**
     * listData holds every sheet in order; tempData is the filtered subset, rebuilt on each text
     * change, and position is the sheet's index in listData.
     */
    private List<ViewItemData> listData = new ArrayList<>();
    private List<ViewItemData> tempData = new ArrayList<>();

    /**
     * Index of the selected sheet from the app, or -1 if none was read.
     */
    private int selectIndex = -1;

    public FindSheetPopWindow(Context context, MainApp mainApp) {
        super(context);
        mContext = context;
        app = mainApp;

        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(true);

        // Allows the soft keyboard for the name box and resizes for it.
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // setAttachedInDecor exists only from API 22; false keeps the popup from being fitted
        // inside the parent's decor frame.
        if (Build.VERSION.SDK_INT >= 22) {
            setAttachedInDecor(false);
        }


        view = LayoutInflater.from(context).inflate(R.layout.yozo_ui_padpro_ss_popwindow_find_sheet, null);
        setContentView(view);

        initSheetData();
        initView();

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    private void initSheetData() {
        // The action value is read as an array holding the names and the selected index; a null
        // value, null names or a negative index leaves listData empty.
        Object[] objects = (Object[]) app.getActionValue(396);
        if(objects == null){
            return;
        }

        String[] names = (String[]) objects[0];
        selectIndex = (Integer) objects[1];

        if(names == null || selectIndex < 0){
            return;
        }

        for (int i = 0; i < names.length; i++) {
            ViewItemData data = new ViewItemData();
            data.sheetName = names[i];
            data.position = i;
            listData.add(data);
        }

    }

    private void initView() {
        editText_name = (EditText) view.findViewById(R.id.editText_sheet_name);
        maxRecyclerView = (MaxRecyclerView) view.findViewById(R.id.recyclerView_sheet);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        maxRecyclerView.setLayoutManager(linearLayoutManager);

        maxRecyclerView.scrollToPosition(selectIndex);

        editText_name.addTextChangedListener(this);

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Matching is case-sensitive substring containment on the trimmed input; blank input
        // matches every name, since every string contains the empty string.
        tempData.clear();
        String input = String.valueOf(s).trim();

        for (int i = 0; i < listData.size(); i++) {
            String name = listData.get(i).sheetName;
            if (name.contains(input)) {
                ViewItemData data = new ViewItemData();
                data.sheetName = name;
                data.position = listData.get(i).position;

                tempData.add(data);
            }
        }

    }

    public void showPopWindow(View parent){
        // Measuring with 0,0 (unspecified specs) gives the popup's natural width before it is
        // placed.
        view.measure(0,0);
        int popViewWidth = view.getMeasuredWidth();
        int popViewPadding = view.getPaddingLeft();

        int[] pos = new int[2];
        parent.getLocationOnScreen(pos);

        int disHeightWidth = AndroidScreenUtil.getDisplayHeightWidth(mContext)[0];
        int screenHeightWidth = AndroidScreenUtil.getScreenHeightWidth(mContext)[1];

        // y is an offset from the bottom edge: the first display value minus the anchor's top,
        // plus 4dp. x puts the content edge, inside the padding, at the anchor's left.
        int y = disHeightWidth - pos[1] + Utils.dip2px(mContext,4);
        int x = pos[0] - popViewPadding;

        // When the space from x to the second screen value is narrower than the popup, it is
        // pinned to the right edge instead; 1200 - 1000 = 200, which is below a width of 300, so
        // it goes right.
        int x_space = screenHeightWidth - x;

        if(x_space < popViewWidth){
            showAtLocation(parent,Gravity.RIGHT | Gravity.BOTTOM, 0,y);
        }else{
            showAtLocation(parent,Gravity.LEFT | Gravity.BOTTOM, x,y);
        }


    }

    private class ViewItemData {
        private String sheetName;
        private int position;
    }
}
