package com.peldelia.emp.client.core.nativemodel.other;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.peldelia.emp.client.uitl.ResourceUtil;

/**
 * 自定义对话框。
 *
 */
public class MyDialog extends Dialog {
    /**
     * 对话框的按钮单击事件。
     */
    public interface OnDialogButtonClickListener {
        /** 左键 */
        public static final int BUTTON_LEFT = 0;

        /** 右键 */
        public static final int BUTTON_RIGHT = 1;

        /**
         * 对话框的按钮单击事件处理方法。
         * 
         * @param activity
         *        Activity上下文。
         * @param dialog
         *        对话框。
         * @param which
         *        被单击的按钮。
         */
        void onDialogButtonClick(Activity activity, Dialog dialog, int which);
    }

    private Dialog dialog = this;

    LinearLayout t_content = null;

    public MyDialog(Activity context) {
        super(context);
        dialog = new Dialog(context, ResourceUtil.getStyleId(context, "Dialog"));

        t_content = new LinearLayout(context);
        t_content.setVerticalGravity(1);

        t_content.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        t_content.setGravity(Gravity.CENTER);

        dialog.setContentView(t_content);
    }

    public MyDialog(Activity context, int style) {
        super(context, style);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setCanceledOnTouchOutside(false);
    }

    /**
     * 创建并获取对话框。
     * 
     * @param tagName
     *        标签。
     * @return Dialog
     *         对话框。
     */
    public Dialog create(String tagName) {
        return this.dialog;
    }

    /**
     * 设置视图。
     * 
     * @param view
     *        视图。
     * @param type
     *        类型。
     * @param layoutParams
     *        布局参数。
     * @return MyDialog
     *         对话框模型 。
     */
    public MyDialog setView(View view, String type, ViewGroup.LayoutParams layoutParams) {
        if (view != null && "CustomDialog".equals(type)) {
        	LinearLayout t_content = this.t_content;
        	t_content.setLayoutParams(layoutParams);
        	t_content.addView(view);
        }

        return this;
    }
}
