package com.syrotro.pdf.ui.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of an attribute panel that opens a choice: it shows the current value as text (a font
 * name), a colour swatch or an icon (a border style). When a colour is picked in the panel it
 * opens, the listener hears of it as from a ColorPanel.
 */
public class ExpandSelector extends LinearLayout {

    private final TextView textView;
    private final View colorView;
    private final ImageView iconView;
    private final GradientDrawable swatch = new GradientDrawable();
    private int selectedColor;
    private ColorPanel.OnColorChangedListener colorListener;

    public ExpandSelector(Context context) {
        this(context, null);
    }

    public ExpandSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        textView = new TextView(context);
        textView.setSingleLine();
        addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        colorView = new View(context);
        colorView.setBackground(swatch);
        colorView.setVisibility(GONE);
        addView(colorView, new LayoutParams(size, size));
        iconView = new ImageView(context);
        iconView.setVisibility(GONE);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, size));
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public CharSequence getText() {
        return textView.getText();
    }

    /** Shows the colour in the swatch. */
    public void setColor(int color) {
        selectedColor = color;
        swatch.setColor(color);
        colorView.setVisibility(VISIBLE);
    }

    public int getColor() {
        return selectedColor;
    }

    public void setIconResource(int resId) {
        iconView.setImageResource(resId);
        iconView.setVisibility(VISIBLE);
    }

    /** The colour the selector starts from when it opens its colour panel. */
    public void setSelectedColor(int color) {
        setColor(color);
    }

    public void setOnColorChangedListener(ColorPanel.OnColorChangedListener listener) {
        colorListener = listener;
    }

    /** A colour picked in the panel this selector opened. */
    public void onColorPicked(ColorPanel panel, int color) {
        setColor(color);
        if (colorListener != null) {
            colorListener.onColorChanged(panel, color);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        textView.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.5f);
    }
}
