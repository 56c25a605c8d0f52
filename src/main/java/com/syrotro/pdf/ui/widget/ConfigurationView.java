/*
 * Lets a LinearLayout take a different fixed height in landscape and in portrait. The heights come
 * from XML attributes. The height is applied once when the view attaches to a window, then again
 * on each configuration change, and after that the optional listener is told of the change. The
 * new height is written straight into the current layout params.
 */
package com.syrotro.pdf.ui.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.syrotro.office.base.R;

public class ConfigurationView extends LinearLayout {
    public interface OnConfigurationChangedListener {
        void onConfigurationChanged(Configuration newConfig);
    }

    OnConfigurationChangedListener onConfigurationChangedListener;

    /**
     * Pixel height for landscape; 0 means the current height is left alone.
     */
    int landHeight;
    /**
     * Defaults to WRAP_CONTENT (-2), which is not 0. In portrait the height is therefore reset to
     * wrap content unless the attribute gives a size.
     */
    int portraitHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    public ConfigurationView(Context context) {
        this(context, null);
    }

    public ConfigurationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConfigurationView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ConfigurationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Uses the four-argument LinearLayout constructor, which exists only from API level 21.
        super(context, attrs, defStyleAttr, defStyleRes);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ConfigurationView);
        int index = a.getIndexCount();
        for (int i = 0; i < index; ++i) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.ConfigurationView_landscape_height) {
                landHeight = a.getDimensionPixelSize(attr, 0);
            } else if (attr == R.styleable.ConfigurationView_portrait_height) {
                portraitHeight = a.getDimensionPixelSize(attr, 0);
            }
        }
        a.recycle();
    }

    /**
     * Orientations other than landscape or portrait, such as undefined, leave the height
     * unchanged. The layout params must already exist, which holds once the view is attached.
     */
    private void updateHeight(int orientation) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (landHeight != 0) {
                getLayoutParams().height = landHeight;
            }
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (portraitHeight != 0) {
                getLayoutParams().height = portraitHeight;
            }
        }
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Configuration configuration = getResources().getConfiguration();
        // Applies the height for the orientation the view starts in, because
        // onConfigurationChanged only fires on later changes.
        updateHeight(configuration.orientation);
    }

    @Override protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The height is updated before the listener runs, so the listener sees the new params.
        updateHeight(newConfig.orientation);
        if (onConfigurationChangedListener != null) {
            onConfigurationChangedListener.onConfigurationChanged(newConfig);
        }
    }

    public void setOnConfigurationChangedListener(OnConfigurationChangedListener listener) {
        this.onConfigurationChangedListener = listener;
    }
}
