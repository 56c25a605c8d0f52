/*
 * Shows a full-screen white loading dialog with a title, a file-type icon and a cancel image. The
 * file-name constructor picks the icon from the name's extension and puts the name in the title.
 * Tapping cancel dismisses the dialog and then calls the listener set through
 * setCancelClickedListener, so the listener has to be set before the tap. show applies the
 * full-screen window layout again every time the dialog appears.
 */
package com.syrotro.pdf.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrotro.office.R;

public class PrintLoadingDialog extends Dialog {

    private TextView title;
    private ImageView fileTypeIcon;
    private onCancelClickedListener cancelClickedListener;
    private String fileName;
    public PrintLoadingDialog(Context context) {
        super(context, R.style.full_screen_base_dialog_style);
        setContentView(R.layout._eben_dialog_print_loading);

        title = (TextView) findViewById(R.id.yozo_id_hint_print);
        ImageView imageView = (ImageView) findViewById(R.id.yozo_id_cancel_print);
        fileTypeIcon = (ImageView) findViewById(R.id.yozo_ui_print_icon);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                cancelClickedListener.onCancelClicked();
            }
        });
    }


    public PrintLoadingDialog(Context context, String filename) {
        this(context);
        this.fileName = filename;
        // Extensions are matched as case-sensitive name suffixes, so "REPORT.XLSX" or any other
        // ending keeps the icon from the layout.
        if (filename.endsWith("xls") || filename.endsWith("xlsx")) {
            fileTypeIcon.setImageResource(R.drawable.yozo_ui_local_file_ss1);
        } else if (filename.endsWith("ppt") || filename.endsWith("pptx")) {
            fileTypeIcon.setImageResource(R.drawable.yozo_ui_local_file_pg1);
        } else if (filename.endsWith("doc") || filename.endsWith("docx")) {
            fileTypeIcon.setImageResource(R.drawable.yozo_ui_local_file_wp1);
        }


        // The title is a fixed prefix followed by the raw file name; setHint replaces the whole
        // title.
        title.setText("正在打开 " + filename);
    }

    public void setHint(int resId) {
        title.setText(resId);
    }

    /**
     * 设置取消点击后的监听事件
     * @param onCancelClickedListener
     */
    public void setCancelClickedListener(onCancelClickedListener onCancelClickedListener) {
        this.cancelClickedListener = onCancelClickedListener;
    }

    public interface onCancelClickedListener {
        void onCancelClicked();
    }

    @Override
    public void show() {

        super.show();
        // Runs after super.show on each call: the window fills the screen, is anchored to the
        // bottom, has no decor padding and gets a white background.
        WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
        attributes.gravity = Gravity.BOTTOM;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(attributes);
        getWindow().getDecorView().setBackgroundColor(Color.WHITE);
    }
}
