/*
 * Shows a full-screen white dialog that hosts an embedded table's editing view, used for picking a
 * chart's data source. The constructor inflates the layout, takes the container and the OK button
 * from it, and stretches the window to fill the screen. show(embed, scale) opens the dialog and
 * then asks the EmbedTable to start editing inside the container at screen size. The OK button
 * only dismisses the dialog.
 */
package com.syrotro.ui.cmcc;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.syrotro.office.base.R;

import emo.drawing.shape.ShapeObject;
import emo.main.MainApp;
import emo.ss.embed.EmbedTable;

/**
 * @Description: 图表编辑 数据源对话框
 */
public class ChartDataSourceDialog extends Dialog implements View.OnClickListener {

    private ViewGroup container;
    private TextView ok;
    /**
     * Uses the MainApp context, so the dialog can be built without a caller-supplied Context.
     */
    public ChartDataSourceDialog() {
        super(MainApp.getInstance().getContext(), R.style.full_screen_base_dialog_style);
        View view = getLayoutInflater().inflate(R.layout.yozo_ui_pg_dialog_layout_chart_edit_datasource, null);
        setContentView(view);
        container = view.findViewById(R.id.embedtable_datasource_container);
        ok = view.findViewById(R.id.btn);
        ok.setOnClickListener(this);
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // Removing the decor view padding lets the MATCH_PARENT width and height actually reach
        // the screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setAttributes(wlp);
        window.getDecorView().setBackgroundColor(Color.WHITE);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    /**
     * Stores a callback for reporting a range text; the shown code only stores it.
     */
    private OnTitleBackListener listener;

    public void setOnTitleBackListener(OnTitleBackListener listener) {
        this.listener = listener;
    }

    public interface OnTitleBackListener {
        void onTitleBack(String rangeText);
    }

    /**
     * Width and height start from the shape frame's c and d values. They are replaced by the
     * display size when a WindowManager is available, leaving 100 px off the height, so a
     * 1080x2340 display gives 1080x2240. The dialog is shown before beginEdit receives the
     * container.
     */
    public void show(EmbedTable embed, float scale) {
        float width = ((ShapeObject) embed.getSolidObject()).getFramePoints().c;
        float height = ((ShapeObject) embed.getSolidObject()).getFramePoints().d;
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            width = outMetrics.widthPixels;
            height = outMetrics.heightPixels - 100;
        }

        show();
        embed.beginEdit(container, 0, 0, width, height, 0.0 , scale);
    }
}
