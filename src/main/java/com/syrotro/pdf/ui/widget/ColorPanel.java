/*
 * Shows a fixed palette of colour buttons as a radio group, paints each button with its colour,
 * and reports the picked colour as a resolved colour int. The sorted table of button id and colour
 * resource id pairs links the two: a check change goes through the internal wrapper, which moves
 * the selection indicator and then looks the id up in the table to fire the colour callback.
 * setSelectedColor goes the other way, from colour to button. It sets byMe around its own check
 * calls so that only user picks reach the colour listener.
 */
package com.syrotro.pdf.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.syrotro.office.R;

import java.util.Arrays;
import java.util.Comparator;
import com.syrotro.pdf.ui.widget.ToolRadioGroup.OnCheckedChangeListener;

public class ColorPanel extends RelativeRadioGroup {
    /**
     * Reused buffer for the checked button's bounds, filled in just before each
     * requestRectangleOnScreen call so that layout passes do not allocate.
     */
    private Rect colorBounds = new Rect();
    /**
     * True only while setSelectedColor is checking or clearing a button, so fireColorChanged does
     * not report a change the caller made itself.
     */
    private boolean byMe;
    private OnColorChangedListener onColorChangedListener;
    /**
     * Installed on the parent group in init; the public setOnCheckedChangeListener stores callers'
     * listeners inside it instead of replacing it.
     */
    private OnCheckedChangeListenerWrap listenerWrap;

    /**
     * Each row is {button view id, colour resource id}. The static block sorts the rows by view id
     * so fireColorChanged can binary-search them, so row order in the source does not matter.
     */
    private static final int[][] BUTTON_COLOR_MAP2 = new int[][]{{R.id._color_01, R.color.eben_color_1}, {R.id._color_02, R.color.eben_color_2}, {
            R.id._color_03,
            R.color.eben_color_3},
                                                                 {R.id._color_04, R.color.eben_color_4}, {R.id._color_05, R.color.eben_color_5}, {
                                                                         R.id._color_06,
                                                                         R.color.eben_color_6},
                                                                 {R.id._color_07, R.color.eben_color_7}, {R.id._color_08, R.color.eben_color_8}, {
                                                                         R.id._color_09,
                                                                         R.color.eben_color_9},
                                                                 {R.id._color_10, R.color.eben_color_10}, {R.id._color_11, R.color.eben_color_11}, {
                                                                         R.id._color_12,
                                                                         R.color.eben_color_12},
                                                                 {R.id._color_13, R.color.eben_color_13}, {R.id._color_14, R.color.eben_color_14}, {
                                                                         R.id._color_15,
                                                                         R.color.eben_color_15},
                                                                 {R.id._color_16, R.color.eben_color_16}, {R.id._color_17, R.color.eben_color_17}, {
                                                                         R.id._color_18,
                                                                         R.color.eben_color_18},
                                                                 {R.id._color_19, R.color.eben_color_19}, {R.id._color_20, R.color.eben_color_20}, {
                                                                         R.id._color_21,
                                                                         R.color.eben_color_21},
                                                                 {R.id._color_22, R.color.eben_color_22}, {R.id._color_23, R.color.eben_color_23}, {
                                                                         R.id._color_24,
                                                                         R.color.eben_color_24},
                                                                 {R.id._color_25, R.color.eben_color_25}, {R.id._color_26, R.color.eben_color_26}, {
                                                                         R.id._color_27,
                                                                         R.color.eben_color_27},
                                                                 {R.id._color_28, R.color.eben_color_28}, {R.id._color_29, R.color.eben_color_29}, {
                                                                         R.id._color_30,
                                                                         R.color.eben_color_30},
                                                                 {R.id._color_31, R.color.eben_color_31}, {R.id._color_32, R.color.eben_color_32}, {
                                                                         R.id._color_33,
                                                                         R.color.eben_color_33},
                                                                 {R.id._color_34, R.color.eben_color_34}, {R.id._color_35, R.color.eben_color_35}, {
                                                                         R.id._color_36,
                                                                         R.color.eben_color_36},
                                                                 {R.id._color_37, R.color.eben_color_37}, {R.id._color_38, R.color.eben_color_38}, {
                                                                         R.id._color_39,
                                                                         R.color.eben_color_39},
                                                                 {R.id._color_40, R.color.eben_color_40}, {R.id._color_41, R.color.eben_color_41}, {
                                                                         R.id._color_42,
                                                                         R.color.eben_color_42},
                                                                 {R.id._color_43, R.color.eben_color_43}, {R.id._color_44, R.color.eben_color_44}, {
                                                                         R.id._color_45,
                                                                         R.color.eben_color_45},
                                                                 {R.id._color_46, R.color.eben_color_46}, {R.id._color_47, R.color.eben_color_47}, {
                                                                         R.id._color_48,
                                                                         R.color.eben_color_48}};

    private static Comparator<int[]> comparator = new Comparator<int[]>() {
        @Override
        public int compare(int[] lhs, int[] rhs) {
            // Orders rows by their first element, the view id. Both the sort and the binary search
            // must use this same comparator.
            return lhs[0] - rhs[0];
        }
    };

    static {
        Arrays.sort(BUTTON_COLOR_MAP2, comparator);
    }

    public ColorPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ColorPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void fireColorChanged(int checkedId) {
        if (!byMe) {
            if (onColorChangedListener != null) {
                int tmp[] = new int[]{checkedId, 0};
                // Only the first element of the probe is compared, so its colour slot can be
                // anything. A negative index means the checked id has no row, and then nothing is
                // fired.
                int index = Arrays.binarySearch(BUTTON_COLOR_MAP2, tmp, comparator);
                if (index >= 0) {
                    int colorId = BUTTON_COLOR_MAP2[index][1];
                    int color = getResources().getColor(colorId);
                    onColorChangedListener.onColorChanged(this, color);
                }
            }
        }
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflation must come before setupColor, which looks up every button by id. Each id in the
        // table has to exist in this layout, or the background call there fails.
        inflate(context, R.layout.eben_widget_color_panel, this);
        setupColor();
        // Goes straight to the parent's setter because this class's override only writes into
        // listenerWrap, which is still null at this point.
        super.setOnCheckedChangeListener(listenerWrap = new OnCheckedChangeListenerWrap());
    }

    private Drawable makeColorItemBackground(int color) {
        getResources();
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(color);
        gradientDrawable.setCornerRadius(4);
        gradientDrawable.setStroke(2, 0xffa6a6a6);

        return gradientDrawable;
    }

    /**
     * Gives each palette button a rounded, outlined background filled with its colour, resolved
     * from the resource at run time.
     */
    private void setupColor() {
        Resources resources = getResources();

        for (int[] button : BUTTON_COLOR_MAP2) {
            View rb = findViewById(button[0]);
            int color = resources.getColor(button[1]);
            Drawable colorBg = makeColorItemBackground(color);
            rb.setBackgroundDrawable(colorBg);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Only runs when a button is checked (the id is positive). After each layout it asks the
        // ancestors to scroll that button into view.
        if (getCheckedRadioButtonId() > 0) {
            View checkedButton = findViewById(getCheckedRadioButtonId());
            if (checkedButton != null) {
                colorBounds.left = checkedButton.getLeft();
                colorBounds.top = checkedButton.getTop();
                colorBounds.right = checkedButton.getRight();
                colorBounds.bottom = checkedButton.getBottom();

                requestRectangleOnScreen(colorBounds);
            }
        }
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        onColorChangedListener = listener;
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        // Depends on listenerWrap, so it works only after init has run. Replacing the listener
        // never removes the indicator and colour handling.
        listenerWrap.wrapped = onCheckedChangeListener;
    }

    /**
     * Every check change passes through here. The caller's listener is told first and is told even
     * during setSelectedColor. The indicator handling and the colour event follow.
     */
    private class OnCheckedChangeListenerWrap implements OnCheckedChangeListener {
        private OnCheckedChangeListener wrapped;

        @Override
        public void onCheckedChanged(RelativeRadioGroup group, int checkedId) {
            if (wrapped != null) {
                wrapped.onCheckedChanged(group, checkedId);
            }

            // The indicator is a single view reused for every selection; layout rules pin its
            // right and bottom edges to the checked button's.
            View indicator = findViewById(R.id._color_selected);
            if (checkedId != -1) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) indicator.getLayoutParams();
                layoutParams.addRule(ALIGN_RIGHT, checkedId);
                layoutParams.addRule(ALIGN_BOTTOM, checkedId);
                final View checkedButton = findViewById(checkedId);
                // Measured size is used once the button has been laid out. Before that, its
                // layout-params size is used. Both are grown by 4 pixels, so a 40x40 button gets a
                // 44x44 indicator.
                if (checkedButton.getWidth() != 0 && checkedButton.getHeight() != 0) {
                    layoutParams.width = checkedButton.getWidth() + 4;
                    layoutParams.height = checkedButton.getHeight() + 4;
                } else {
                    ViewGroup.LayoutParams layoutParamsTmp = checkedButton.getLayoutParams();
                    layoutParams.width = layoutParamsTmp.width + 4;
                    layoutParams.height = layoutParamsTmp.height + 4;
                }
                indicator.setLayoutParams(layoutParams);
                indicator.setVisibility(VISIBLE);
                indicator.requestLayout();

                fireColorChanged(checkedId);
            } else {
                // An id of -1 means the group was cleared. The indicator is hidden and no colour
                // event is sent.
                indicator.setVisibility(GONE);
            }
        }
    }

    /**
     * Linear search that resolves each row's colour and compares it with the given int. If two
     * rows share a colour, the one with the smaller view id wins because the table is sorted. If
     * nothing matches, the check is cleared.
     */
    public void setSelectedColor(int color) {
        Resources resources = getResources();
        boolean hit = false;
        for (int[] btnc : BUTTON_COLOR_MAP2) {
            if (color == resources.getColor(btnc[1])) {
                // byMe is raised only around check(), which triggers the wrapper synchronously.
                // The indicator still moves, but fireColorChanged stays silent.
                byMe = true;
                check(btnc[0]);
                byMe = false;

                RadioButton rb = (RadioButton) findViewById(btnc[0]);
                colorBounds.left = rb.getLeft();
                colorBounds.top = rb.getTop();
                colorBounds.right = rb.getRight();
                colorBounds.bottom = rb.getBottom();

                requestRectangleOnScreen(colorBounds);

                hit = true;
                break;
            }
        }

        if (!hit) {
            // Clearing also goes through the wrapper, which hides the indicator; byMe keeps the
            // colour listener silent.
            byMe = true;
            clearCheck();
            byMe = false;
        }
    }

    /**
     * Receives the resolved colour int, not the resource id, and only for selections the user
     * made.
     */
    public interface OnColorChangedListener {
        void onColorChanged(ColorPanel panel, int newColor);
    }
}
