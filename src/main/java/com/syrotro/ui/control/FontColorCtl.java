/*
 * Font color panel controller. setAttributes reads the current color from action 291 (a Vector,
 * when appType is 0) or from action 52 (an Object[] otherwise), taking element 2 and falling back
 * to black. It caches that color in fontColor and preselects it on the ColorPanel. Picking a color
 * sends action 58 only when it differs from the cached one, and the panel hides either way. Other
 * layouts are passed to FreeTableAttributeCtl.notHandViewEvent.
 */
package com.syrotro.ui.control;

import android.graphics.Color;
import android.view.View;

import com.syrotro.IAppActionInterface;
import com.syrotro.office.R;
import com.syrotro.pdf.ui.widget.ColorPanel;
import com.syrotro.pdf.ui.widget.ViewAnimatorEx;

import java.util.Vector;

public class FontColorCtl extends Interactive implements ColorPanel.OnColorChangedListener {

    /**
     * Last known font color, set when the panel opens and on each changed pick, so repeat picks
     * send nothing.
     */
    private int fontColor;

    private int appType;

    public FontColorCtl(IFrameAction frameAction, IAppActionInterface appActionInterface, ViewAnimatorEx mAnimatorLayout, int appType) {
        super(frameAction, appActionInterface, mAnimatorLayout);
        this.appType = appType;
    }

    @Override
    public void onColorChanged(ColorPanel view, int color) {
        // If the panel opened on black and black is picked, no action is sent, but the panel still
        // closes.
        if (fontColor != color) {
            fontColor = color;
            performAction(58, fontColor);
        }

        panelHide();
    }

    @Override
    public void setAttributes(int layoutid, View aw, View view) {
        if (layoutid == R.layout._phone_panel_color_selector) {
            int colorFont;
            if (appType == 0) {
                Vector values = (Vector) getActionValue(291);
                // The Vector must have at least three elements, with the color at index 2.
                if (values != null && values.get(2) != null) {
                    colorFont = (int) values.get(2);
                } else {
                    colorFont = Color.BLACK;
                }
            } else {
                Object value = getActionValue(52);
                if (value != null) {
                    Object[] values = (Object[]) value;
                    // The instanceof test sends non-Integer values to the black fallback as well.
                    if (values[2] != null && values[2] instanceof Integer) {
                        colorFont = (int) values[2];
                    } else {
                        colorFont = Color.BLACK;
                    }
                } else {
                    colorFont = Color.BLACK;

                }

            }

            fontColor = colorFont;
            ColorPanel colorPanel = (ColorPanel) aw.findViewById(R.id._color_panel);
            colorPanel.setOnColorChangedListener(this);
            colorPanel.setSelectedColor(fontColor);

        } else {
            FreeTableAttributeCtl.notHandViewEvent(view);
        }

    }

    @Override
    public void setImageRes(int layoutid) {

    }
}
