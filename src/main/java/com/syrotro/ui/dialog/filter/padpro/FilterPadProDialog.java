/*
 * Shows the pad filter menu for one column, offering sort ascending, sort descending, custom
 * filter, filter by color and filter by data. The caller positions it with showDialog, which
 * stores the position and direction. The color and data popups reuse them to open at the same spot
 * after this dialog is dismissed, and they link back to it. Sort choices notify the listener
 * directly, the custom entry opens CustomizeFilterPadProDialog over the same filter popup, and
 * showSelectFlag marks which of color or data filtering is active.
 */
package com.syrotro.ui.dialog.filter.padpro;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrotro.office.base.R;
import com.syrotro.ui.popwindow.padpro.FilterByColorPadProPopWindow;
import com.syrotro.ui.popwindow.padpro.FilterByDataPadProPopWindow;

import emo.main.MainApp;
import emo.ss.explain.FilterPopup;
import emo.ss.model.event.ViewListener;

/**
 * 文本，数字，颜色，日期筛选
 */
public class FilterPadProDialog extends Dialog implements View.OnClickListener {


    private Context mContext;
    private FilterPopup multiSelectPanel;               // 筛选面板显示渲染弹窗
    private ViewListener filterPanelListener;           // 回调事件
    private TextView tv_ascend;                 // 升序
    private TextView tv_descend;                // 降序
    private TextView tv_custom;                 // 自定义
    private TextView tv_color;                  // 颜色筛选
    private TextView tv_data;                   // 数据筛选
    private RelativeLayout rl_color;            // 颜色筛选
    private RelativeLayout rl_data;             // 数据筛选
    private ImageView iv_color;                 // 颜色筛选对号
    private ImageView iv_data;                  // 数据筛选对号

    /**
     * Screen position from the last showDialog call, reused by the color and data popups.
     */
    private int locationX, locationY;
    private int dataType;       // 数据类型，文本，数字，日期

    //判断弹窗显示的位置在屏幕哪个位置， 右上，或者左上，右下，左下
    private boolean isViewBottom = true;
    private boolean isViewRight = true;

    /**
     * Created on first use and then kept, so later opens reuse the same popup instance.
     */
    private FilterByColorPadProPopWindow colorPopWindow;
    private FilterByDataPadProPopWindow popWindow;

    /**
     * Replaced by the constructor's call to showSelectFlag, and returned by getFilterType.
     */
    private int filterType = 9;

    public FilterPadProDialog(Context context, FilterPopup multiSelectPanel) {
        super(context);
        mContext = context;
        this.multiSelectPanel = multiSelectPanel;
        this.filterPanelListener = multiSelectPanel.getFilterCondition();
        this.dataType = multiSelectPanel.getSelectedIndex();
        initView();
    }

    private void initView() {

        setContentView(R.layout.yozo_ui_padpro_ss_dialog_filter);

        tv_ascend = findViewById(R.id.textView_filter_ascend);
        tv_descend = findViewById(R.id.textView_filter_descend);
        tv_custom = findViewById(R.id.textView_filter_custom);
        tv_color = findViewById(R.id.textView_filter_color);
        tv_data = findViewById(R.id.textView_filter_data);
        rl_color = findViewById(R.id.rl_filter_color);
        rl_data = findViewById(R.id.rl_filter_data);
        iv_color = findViewById(R.id.imageView_filter_color);
        iv_data = findViewById(R.id.imageView_filter_data);

        tv_ascend.setOnClickListener(this);
        tv_descend.setOnClickListener(this);
        tv_custom.setOnClickListener(this);
        rl_color.setOnClickListener(this);
        rl_data.setOnClickListener(this);
        // This must follow setOnClickListener, which makes the view clickable again. When the
        // popup is not dirty, the color row is disabled and greyed.
        if (!multiSelectPanel.isDirty()) {
            rl_color.setClickable(false);
            tv_color.setTextColor(Color.parseColor("#DBDBDB"));
        }
        // Picks one of three labels by data type: 0, 1, or any other value.
        tv_data.setText(dataType == 0 ?
                R.string.yozo_office_ss_text_filter_by_text : dataType == 1 ?
                R.string.yozo_office_ss_text_filter_by_digital : R.string.yozo_office_ss_text_filter_by_date);

        showSelectFlag(multiSelectPanel.getFilterType());
    }

    public int getFilterType() {
        return filterType;
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.textView_filter_ascend) {
            // Ascending sends operator 0 and descending sends 1, both with where set to -1 and no
            // key, against the active table and the popup's anchor cell. Both then fall through to
            // the dismiss at the end of onClick.
            filterPanelListener.onViewUpdate(MainApp.getInstance().getActiveTable(), multiSelectPanel.getAnchorRow(),
                    multiSelectPanel.getAnchorCol(), 0, -1, null, false);
        } else if (vid == R.id.textView_filter_descend) {
            filterPanelListener.onViewUpdate(MainApp.getInstance().getActiveTable(), multiSelectPanel.getAnchorRow(),
                    multiSelectPanel.getAnchorCol(), 1, -1, null, false);
        } else if (vid == R.id.textView_filter_custom) {
            // The custom dialog is shown, and this menu is then dismissed at the end of onClick.
            new CustomizeFilterPadProDialog(mContext, multiSelectPanel).show();
        } else if (vid == R.id.rl_filter_color) {
            // The color and data rows dismiss first and return early, handing over to a popup that
            // receives this dialog as its back view.
            dismiss();
            // 按颜色筛选
            if (colorPopWindow == null) {
                colorPopWindow = new FilterByColorPadProPopWindow(mContext, multiSelectPanel);
            }
            colorPopWindow.setBackView(this);
            colorPopWindow.showPopWindow(v, locationX, locationY, isViewBottom, isViewRight);
            return;
        } else if (vid == R.id.rl_filter_data) {
            dismiss();
            // 按数据筛选
            if (popWindow == null) {
                popWindow = new FilterByDataPadProPopWindow(mContext, multiSelectPanel);
            }
            popWindow.setBackView(this);
            popWindow.showPopWindow(v, locationX, locationY, isViewBottom, isViewRight);
            return;
        } else {
            // Unknown ids leave the dialog open.
            return;
        }
        dismiss();
    }


    public void showDialog(int x, int y, boolean isDown, boolean isRight) {

        // Anchors the window at absolute x and y from the top-left and removes the dimming and
        // decor padding, with a white background. The position and direction are saved for the
        // popups before showing.
        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        lp.x = x;
        lp.y = y;
        lp.dimAmount = 0.0f; //去背景遮盖
        w.setAttributes(lp);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().getDecorView().setBackgroundColor(Color.WHITE);
        locationX = x;
        locationY = y;
        isViewBottom = isDown;
        isViewRight = isRight;
        super.show();
    }

    /**
     * Type 4 checks the color row, type 10 checks the data row, and any other value hides both
     * marks. The type is remembered for getFilterType.
     */
    public void showSelectFlag(int type) {
        if (type == 4) {
            iv_color.setVisibility(View.VISIBLE);
            iv_data.setVisibility(View.INVISIBLE);
        } else if (type == 10) {
            iv_color.setVisibility(View.INVISIBLE);
            iv_data.setVisibility(View.VISIBLE);
        } else {
            iv_color.setVisibility(View.INVISIBLE);
            iv_data.setVisibility(View.INVISIBLE);
        }
        filterType = type;
    }
}
