/*
 * Drives a spreadsheet function picker across pages stacked in the ViewAnimatorEx: categories, a
 * category's functions, recent functions and a function detail page. setAttributes fills each page
 * as its layout is shown. Picking a category pushes the function-list page, the detail control
 * pushes the detail page, and picking a function hides the panel. It also moves that function to
 * the front of the recent list saved in the app files directory and sends action 284 with its
 * name. functionNames is shared state: the list page that last filled it decides which name a
 * clicked position maps to.
 */
package com.syrotro.ui.control;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.syrotro.IAppActionInterface;
import com.syrotro.office.R;
import com.syrotro.pdf.ui.widget.CustomListView;
import com.syrotro.pdf.ui.widget.TabViewGetback;
import com.syrotro.pdf.ui.widget.ViewAnimatorEx;

import emo.ss.kit.GetResource;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FunctionPanelCtl extends Interactive implements View.OnClickListener,
        AdapterView.OnItemClickListener, CustomListView.OnItemDetailClickListener {

    /**
     * 常用函数,默认为如下11个
     */
    private static final String DEFAULT_RECENT[] = {"SUM", "COUNT", "IF", "AVERAGE", "CHAR", "MAX", "MIN", "DATE", "DB", "TIME", "RANGE"};
    /**
     * 函数列表页面
     */
    private TabViewGetback mTabFunctionListSetting = null;

    /**
     * Detail page, built on first use and then reused with fresh indicator text.
     */
    private TabViewGetback mTabFunctionDetailSetting = null;
    /**
     * 函数类别
     */
    String[] functionCategoryList;
    /**
     * 函数资源定义
     */
    GetResource functionResource;
    /**
     * 函数类别名称 / 必须是functionCategoryList中的字符串
     */
    String function_type;
    /**
     * 函数名称
     */
    String[] functionNames;
    /**
     * 函数名称 / 当前选定的函数
     */
    String functionName;


    /**
     * Taken from the animator layout; used for the files directory and string resources.
     */
    private Context context;

    public FunctionPanelCtl(IFrameAction frameAction, IAppActionInterface appActionInterface, ViewAnimatorEx mAnimatorLayout) {
        super(frameAction, appActionInterface, mAnimatorLayout);
        context = mAnimatorLayout.getContext();
    }

    /**
     * Sets functionResource, the reader of the function lists, from this panel's context.
     */
    private void getResource() {
        functionResource = new GetResource(context);
    }

    /**
     * A category's functions are stored under the category name plus "_Type". A null result is
     * skipped by getAllFunctions.
     */
    private String[] getFunctions(String type) {
        return functionResource.getStringOne(type + "_Type");
    }

    /**
     * Merges every category's list and sorts it alphabetically. Duplicates are not removed, so a
     * name listed under two categories appears twice. functionCategoryList and functionResource
     * must already be loaded.
     */
    private String[] getAllFunctions() {
        List<String> functionArray = new ArrayList<String>();
        for (String type : functionCategoryList) {
            String[] functions = getFunctions(type);
            if (functions != null) {
                List<String> types = Arrays.asList(functions);
                functionArray.addAll(types);
            }
        }
        Collections.sort(functionArray);
        String functionAllArray[] = new String[functionArray.size()];
        functionArray.toArray(functionAllArray);
        return functionAllArray;
    }


    /**
     * Reads one name per line and skips empty lines. If the file is missing, it is first written
     * with DEFAULT_RECENT, so the read then finds it. A file holding "SUM\nIF" yields {"SUM",
     * "IF"}.
     */
    private String[] getRencentFunction() throws IOException {
        File file = new File(context.getFilesDir(), "functions");
        if (!file.exists()) {
            setRecentFunction(DEFAULT_RECENT);
        }
        BufferedReader br = null;
        try {
            List<String> result = new ArrayList<String>();
            br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                if (!TextUtils.isEmpty(line)) {
                    result.add(line);
                }
            }
            String rencentFunction[] = new String[result.size()];
            result.toArray(rencentFunction);
            return rencentFunction;
        } finally {
            if (br != null) {
                br.close();
            }
        }
    }

    /**
     * Overwrites the file with the names separated by '\n', with no trailing newline, so
     * getRencentFunction reads back the same list.
     */
    private void setRecentFunction(String[] rencentFunction) throws IOException {
        File file = new File(context.getFilesDir(), "functions");
        file.getParentFile().mkdirs();
        BufferedWriter br = null;
        try {
            br = new BufferedWriter(new FileWriter(file));
            for (int i = 0; i < rencentFunction.length; i++) {
                if (i > 0) {
                    br.append('\n');
                }
                br.write(rencentFunction[i]);
            }
        } finally {
            if (br != null) {
                br.close();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The back widget on either tab page pops one page off the animator.
        if (v.getId() == R.id._phone_tabpage_getback_widget) {
            if (mAnimatorLayout != null) {
                mAnimatorLayout.pageBack();
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (parent.getId() == R.id._phone_dialog_ss_function_type) {
            function_type = functionCategoryList[position];
            // Category position 0 shows the merged, sorted list of every category; any other
            // position shows only that category's list.
            if (position == 0)
                functionNames = getAllFunctions();
            else
                functionNames = functionResource.getStringOne(function_type + "_Type");

            String[] indicatorText = new String[]{function_type};
            // The list page is built once. Later picks only refresh its indicator and page
            // contents, which re-runs setAttributes with the new functionNames.
            if (mTabFunctionListSetting == null) {
                int[] pages = new int[]{R.layout._phone_dialog_ss_function_list};
                String title = context.getResources().getString(R.string.a0000_function1);
                mTabFunctionListSetting = new TabViewGetback(view.getContext(), this, R.layout._phone_dialog_ss_function_type, title, indicatorText, pages);
                mTabFunctionListSetting.findViewById(R.id._phone_tabpage_getback_widget).setOnClickListener(this);
            } else {
                mTabFunctionListSetting.setIndicatorsText(indicatorText);
                mTabFunctionListSetting.setPageAttirbutes();
            }
            mAnimatorLayout.pageNext(mTabFunctionListSetting);
        } else if (parent.getId() == R.id._phone_dialog_ss_function_list || parent.getId() == R.id._phone_dialog_ss_function_rencent_list) {
            panelHide();
            // The position indexes functionNames, which must be the array the clicked list was
            // filled from.
            functionName = functionNames[position];
            String[] rencentFunction;
            try {
                rencentFunction = getRencentFunction();
            } catch (IOException e) {
                rencentFunction = DEFAULT_RECENT;
            }
            List<String> functionArray = new ArrayList<String>(Arrays.asList(rencentFunction));
            //如果原有用常用函数选中函数,移动到第1位
            int oldIndex = functionArray.indexOf(functionName);
            // Moves the name to the front and caps the list at 10. With DEFAULT_RECENT, picking
            // "MAX" removes it from index 5 and puts it at 0, giving 11 names, and the trim drops
            // "RANGE". A name not yet listed is added at the front, and the last one falls off.
            if (oldIndex >= 0) {
                functionArray.remove(oldIndex);
            }
            functionArray.add(0, functionName);
            if (functionArray.size() > 10) {
                functionArray = functionArray.subList(0, 10);
            }
            rencentFunction = new String[functionArray.size()];
            functionArray.toArray(rencentFunction);
            // A failed write is ignored; the function is still sent with action 284.
            try {
                setRecentFunction(rencentFunction);
            } catch (IOException e) {
                // ignore
            }
            performAction(284, functionName);
        }

    }

    @Override
    public void onItemDetailClick(AdapterView<?> parent, View view, int position, long id) {

        // The functionName set here is what the detail page's setAttributes looks up.
        functionName = functionNames[position];

        String[] indicatorText = new String[]{functionName};
        if (mTabFunctionDetailSetting == null) {
            int[] pages = new int[]{R.layout._phone_dialog_ss_function_detail};
            String title = parent.getContext().getString(R.string.a0000_return_layout);

            mTabFunctionDetailSetting = new TabViewGetback(parent.getContext(), this,
                    R.layout._phone_dialog_ss_function_list, title, indicatorText, pages);
            mTabFunctionDetailSetting.findViewById(R.id._phone_tabpage_getback_widget).setOnClickListener(this);
        } else {
            mTabFunctionDetailSetting.setIndicatorsText(indicatorText);
            mTabFunctionDetailSetting.setPageAttirbutes();
        }

        mAnimatorLayout.pageNext(mTabFunctionDetailSetting);


    }

    @Override
    public void setAttributes(int layoutid, View aw, View view) {

        if (layoutid == R.layout._phone_dialog_ss_function_type) {
            // The category list and functionResource are loaded only here, the first time. This
            // page must therefore be set up before category clicks, which call getAllFunctions or
            // getStringOne.
            if (functionCategoryList == null) {
                getResource();
                functionCategoryList = functionResource.getStringOne("FunctionType");
            }
            CustomListView functionListView = (CustomListView) aw.findViewById(R.id._phone_dialog_ss_function_type);
            functionListView.setText(functionCategoryList);
            functionListView.setOnItemClickListener(this);
        } else if (layoutid == R.layout._phone_dialog_ss_function_list) {
            CustomListView functionListView = (CustomListView) aw.findViewById(R.id._phone_dialog_ss_function_list);
            functionListView.setText(functionNames);
            functionListView.setOnItemClickListener(this);
            functionListView.setOnItemDetailClickListener(this);
        } else if (layoutid == R.layout._phone_dialog_ss_function_rencent_list) {
            // Reloads from the file each time the page is shown and replaces functionNames, so
            // clicks and detail requests on this page index the recent list. A read failure falls
            // back to DEFAULT_RECENT.
            try {
                functionNames = getRencentFunction();
            } catch (IOException e) {
                functionNames = DEFAULT_RECENT;
            }
            CustomListView functionListView = (CustomListView) aw.findViewById(R.id._phone_dialog_ss_function_rencent_list);
            functionListView.setText(functionNames);
            functionListView.setOnItemClickListener(this);
            functionListView.setOnItemDetailClickListener(this);
        } else if (layoutid == R.layout._phone_dialog_ss_function_detail) {
            // Builds a new resource reader and looks up the function name plus "_Comment". Element
            // 0 fills the name view and element 1 the description view.
            getResource();
            String[] result = functionResource.getStringOne(functionName + "_Comment");
            ((TextView) aw.findViewById(R.id._phone_dialog_ss_function_detail_function_name)).setText(result[0]);
            ((TextView) aw.findViewById(R.id._phone_dialog_ss_function_detail_function_description)).setText(result[1]);
        }
    }

    @Override
    public void setImageRes(int layoutid) {

    }
}
