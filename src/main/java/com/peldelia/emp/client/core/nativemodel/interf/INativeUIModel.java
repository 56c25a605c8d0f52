package com.peldelia.emp.client.core.nativemodel.interf;

import android.view.View;
import android.view.ViewGroup;

import com.peldelia.emp.client.core.nativemodel.BaseContainerUIModel;

/**
 * Interface of NativeUIModel
 */
public interface INativeUIModel extends IModel {

    /**
     * get parent
     */
    INativeUIModel getParent();

    /**
     * set parent
     */
    void setParent(BaseContainerUIModel parent);

    /**
     * get value of ui
     */
    String getValue();

    /**
     * set value
     */
    void setValue(String value);

    /**
     * render ui
     */
    void render();

    /**
     * set background
     */
    void setBackground();

    /**
     * get display
     */
    void getDisplay();

    /**
     * set display
     */
    void setDisplay(String display);

    /**
     * get visibility
     */
    String getVisibility();

    /**
     * set visibility
     */
    void setVisibility(String visibility);

    /**
     * get opacity
     */
    String getOpacity();

    /**
     * set opacity
     */
    void setOpacity(String opacity);

    /**
     * create ui
     */
    void creatUi();

    /**
     * get nativeWidget
     */
    View getNativeWidget();

    /**
     * set nativeWidget
     */
    void setNativeWidget(View nativeWidget);

    /**
     * set layoutParams
     */
    void setLayoutParams(ViewGroup.LayoutParams layoutParams);

    /**
     * get width
     */
    String getWidth();

    /**
     * set width
     */
    void setWidth(String width);

    /**
     * get height
     */
    String getHeight();

    /**
     * set height
     */
    void setHeight(String height);

    /**
     * get top margin
     */
    String getMarginTop();

    /**
     * set top margin
     */
    void setMarginTop(String topMargin);

    /**
     * get bottom margin
     */
    String getMarginBottom();

    /**
     * set bottom margin
     */
    void setMarginBottom(String bottomMargin);

    /**
     * get left margin
     */
    String getMarginLeft();

    /**
     * set left margin
     */
    void setMarginLeft(String leftMargin);

    /**
     * get right margin
     */
    String getMarginRight();

    /**
     * set right margin
     */
    void setMarginRight(String rightMargin);

    /**
     * get top padding
     */
    String getPaddingTop();

    /**
     * set top padding
     */
    void setPaddingTop(String topPadding);

    /**
     * get bottom padding
     */
    String getPaddingBottom();

    /**
     * set bottom padding
     */
    void setPaddingBottom(String bottomPadding);

    /**
     * get left padding
     */
    String getPaddingLeft();

    /**
     * set left padding
     */
    void setPaddingLeft(String leftPadding);

    /**
     * get right padding
     */
    String getPaddingRight();

    /**
     * set right padding
     */
    void setPaddingRight(String rightPadding);

    /**
     * get backgroundColor
     */
    String getBackgroundColor();

    /**
     * get tag
     */
    String getTag();

    /**
     * setTag
     */
    void setTag(String tag);

    /**
     * set backgroundColor
     */
    void setBackgroundColor(String value);
}
