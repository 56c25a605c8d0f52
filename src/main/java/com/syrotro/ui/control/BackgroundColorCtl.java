/*
 * Background color panel controller. When the color selector layout is set up, it reads the
 * current color from the app: action 291 returns a Vector when appType is 0, and action 52 returns
 * an Object[] otherwise. Element 2 of either holds the color, with black as the fallback, and that
 * color is preselected on the ColorPanel. Any pick sends action 455 with the color and hides the
 * panel. Other layouts go to FreeTableAttributeCtl.notHandViewEvent.
 */
package com.syrotro.ui.control;

import android.graphics.Color;
import android.view.View;

import com.syrotro.IAppActionInterface;
import com.syrotro.office.R;
import com.syrotro.pdf.ui.widget.ColorPanel;
import com.syrotro.pdf.ui.widget.ViewAnimatorEx;

import java.util.Vector;

public class BackgroundColorCtl extends Interactive implements ColorPanel.OnColorChangedListener {

    private int appType;

    public BackgroundColorCtl(IFrameAction frameAction, IAppActionInterface appActionInterface, ViewAnimatorEx mAnimatorLayout, int appType) {
        super(frameAction, appActionInterface, mAnimatorLayout);
        this.appType = appType;
    }

    /**
     * Written in setAttributes and used only to preselect the panel; onColorChanged does not
     * compare against it.
     */
    private int backColor;
    @Override
    public void onColorChanged(ColorPanel view, int color) {
        // Even re-picking the color already shown sends action 455.
        performAction(455, color);
        panelHide();
    }

    @Override
    public void setAttributes(int layoutid, View aw, View view) {
        if (layoutid == R.layout._phone_panel_color_selector) {
            int colorBack;
            if (appType == 0) {
                Vector values = (Vector) getActionValue(291);
                // The Vector must hold at least three elements, with the color at index 2.
                if (values != null && values.get(2) != null) {
                    colorBack = (int) values.get(2);
                } else {
                    colorBack = Color.BLACK;
                }
            } else {
                Object value = getActionValue(52);
                if (value != null) {
                    Object[] values = (Object[]) value;
                    // The instanceof test also turns non-Integer values into the black fallback.
                    if (values[2] != null && values[2] instanceof Integer) {
                        colorBack = (int) values[2];
                    } else {
                        colorBack = Color.BLACK;
                    }
                } else {
                    colorBack = Color.BLACK;

                }

            }
            backColor = colorBack;

            ColorPanel colorPanel = (ColorPanel) aw.findViewById(R.id._color_panel);
            colorPanel.setOnColorChangedListener(this);
            colorPanel.setSelectedColor(backColor);

        } else {
            FreeTableAttributeCtl.notHandViewEvent(view);
        }

    }

    @Override
    public void setImageRes(int layoutid) {

    }
}
