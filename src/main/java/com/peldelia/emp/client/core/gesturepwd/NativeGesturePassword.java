/*
 * Wraps the gesture grid as a native panel widget. creatUi reads color and line-width properties
 * and writes them into the grid's template and line paints. render builds a FrameLayout holding
 * the line view and the grid, registers the input callback, and hands the container over as the
 * native widget. When a gesture finishes, the code is stored and the drawn line is cleared, and
 * only non-empty codes fire the "<modelId>onFinished" event.
 */
package com.peldelia.emp.client.core.gesturepwd;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.baseui.NativePanel;

/**
 * @title NativeGesturePassword.java
 * @description 原生组件：手势密码
 */

public class NativeGesturePassword extends NativePanel {
    private static final long serialVersionUID = -7747284643464281887L;

    private String passWordStr = null;
    private FrameLayout mGestureContainer;
    private GestureContentView mGestureContentView;

    public NativeGesturePassword(BaseActivity context) {
        super(context);
        // The content view is created in the constructor, so the property setters called from
        // creatUi always have its paints to write into.
        mGestureContentView = new GestureContentView(context);
    }

    @Override
    public void creatUi() {
        super.creatUi();
        // getFinalProperty results are passed in unchecked; each setter skips null and keeps the
        // defaults from PointView and GestureContentView.
        setBigPointBackgroundColor(getFinalProperty("bigPointBackgroundColor"));
        setBigPointHighlightColor(getFinalProperty("bigPointHighlightColor"));
        setSmallPointBackgroundColor(getFinalProperty("smallPointBackgroundColor"));
        setSmallPointHighlightColor(getFinalProperty("smallPointHighlightColor"));
        setPointBorderBackgroundColor(getFinalProperty("pointBorderColor"));
        setPointBorderHighlightColor(getFinalProperty("pointBorderHighlightColor"));
        setLineBackgroundColor(getFinalProperty("lineBackgroundColor"));
        setLineWidth(getFinalProperty("lineWidth"));
    }

    @Override
    public void render() {
        super.render();
        mGestureContainer = new FrameLayout(context);
        mGestureContainer.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        final Activity act = context;

        mGestureContentView.setGestureCallBack(new GestureDrawline.GestureCallBack() {
            @Override
            public void onGestureCodeInput(final String code) {
                // The code is stored before validation, so getPassword returns the last code even
                // when it was rejected.
                passWordStr = code;
                if (!isInputPassValidate(code)) {
                    // Rejected and accepted codes both clear the line at once, with zero delay;
                    // only accepted ones reach the event below.
                    mGestureContentView.clearDrawlineState(0L);
                    return;
                }

                mGestureContentView.clearDrawlineState(0L);
                // The event name is the model id with "onFinished" appended, and the payload is an
                // empty string; the code is not sent, only kept in passWordStr.
                EventManager.callBack(act, getModelId() + "onFinished", "");


            }
        });

        mGestureContentView.setParentView(mGestureContainer);
        setNativeWidget(mGestureContainer);
    }


    public void setBigPointBackgroundColor(final String colorStr) {
        if (colorStr == null) {
            return;
        }
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse. This
        // changes pv's template paint, which addChild hands to each child by reference.
        mGestureContentView.getPv().getBgPaint().setColor(Color.parseColor(colorStr));
    }

    public void setBigPointHighlightColor(final String colorStr) {
        if (colorStr == null) {
            return;
        }
        mGestureContentView.getPv().getSelectedBgPaint().setColor(Color.parseColor(colorStr));
        mGestureContentView.invalidate();
    }

    public void setSmallPointBackgroundColor(final String colorStr) {
        if (colorStr == null) {
            return;
        }
        mGestureContentView.getPv().getInnerPaint().setColor(Color.parseColor(colorStr));
        mGestureContentView.invalidate();
    }

    public void setSmallPointHighlightColor(final String colorStr) {
        if (colorStr == null) {
            return;
        }
        mGestureContentView.getPv().getSelectedInnerPaint().setColor(Color.parseColor(colorStr));
        mGestureContentView.invalidate();
    }

    public void setPointBorderBackgroundColor(final String colorStr) {
        if (colorStr == null) {
            return;
        }
        mGestureContentView.getPv().getStrokePaint().setColor(Color.parseColor(colorStr));
        mGestureContentView.invalidate();
    }

    public void setPointBorderHighlightColor(final String colorStr) {
        if (colorStr == null) {
            return;
        }
        mGestureContentView.getPv().getSelectedStrokePaint()
                .setColor(Color.parseColor(colorStr));
        mGestureContentView.invalidate();
    }

    public void setLineBackgroundColor(final String colorStr) {
        if (colorStr == null) {
            return;
        }
        mGestureContentView.getLinePaint().setColor(Color.parseColor(colorStr));
        mGestureContentView.invalidate();
    }

    public void setLineWidth(final String widthStr) {
        if (widthStr == null) {
            return;
        }
        // The width goes to the line paint as raw pixels, unlike the 3dp default that
        // GestureContentView converts; Float.parseFloat throws NumberFormatException on text that
        // is not a number.
        mGestureContentView.getLinePaint().setStrokeWidth(Float.parseFloat(widthStr));
        mGestureContentView.invalidate();
    }

    /**
     * 获取密码的方法
     *
     * @return 密码字符串，无密码时为 null
     */
    public String getPassword() {
        return passWordStr;
    }

    private boolean isInputPassValidate(String inputPassword) {
        // TextUtils.isEmpty rejects null and ""; any non-empty string passes.
        if (TextUtils.isEmpty(inputPassword) || inputPassword.length() < 0) {
            return false;
        }

        return true;
    }
}
