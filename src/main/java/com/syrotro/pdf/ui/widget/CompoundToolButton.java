/*
 * Makes a tool button checkable. Each click flips the checked state. That state drives the
 * state_checked drawable state, the label text (textOn or textOff) and an OnCheckedChangeListener.
 * setChecked is the only place that changes state; toggle and performClick both go through it. A
 * broadcasting flag stops a listener that calls setChecked from triggering nested notifications.
 */
package com.syrotro.pdf.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.TextView;

import com.syrotro.office.R;

public class CompoundToolButton extends ToolButton implements Checkable {

    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private CharSequence textOn;
    private CharSequence textOff;
    private boolean checked;
    /**
     * True while the listener is being called. A setChecked made from inside the listener still
     * updates the state and the text, but it is not broadcast again.
     */
    private boolean broadcasting;

    public CompoundToolButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.compound_tool_button);
        int index = a.getIndexCount();
        boolean checked = false;
        for (int i = 0; i < index; ++i) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.compound_tool_button_textOn) {
                textOn = a.getText(attr);
            } else if (attr == R.styleable.compound_tool_button_textOff) {
                textOff = a.getText(attr);
            } else if (attr == R.styleable.compound_tool_button_checked) {
                checked = a.getBoolean(attr, false);
            }
        }
        a.recycle();

        // The field starts false, so setChecked(false) does nothing here. The explicit
        // syncTextState call below is what applies textOff in that case.
        setChecked(checked);
        syncTextState();
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CompoundToolButton buttonView, boolean isChecked);
    }

    /**
     * Sets textOn when checked and textOff when unchecked. If the matching text is null, the label
     * keeps whatever it already shows.
     */
    private void syncTextState() {
        boolean checked = isChecked();
        TextView controlText = (TextView) findViewById(R.id.tool_button_control_text);
        CharSequence text = null;
        if (checked && textOn != null) {
            text = textOn;
        }

        if (!checked && textOff != null) {
            text = textOff;
        }

        if (text != null) {
            controlText.setText(text);
        }
    }

    @Override protected int[] onCreateDrawableState(int extraSpace) {
        final int[] drawableState;
        if (isChecked()) {
            // Asks for one extra slot so that state_checked can be merged without overflowing the
            // array.
            drawableState = super.onCreateDrawableState(extraSpace + 1);
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        } else {
            drawableState = super.onCreateDrawableState(extraSpace);
        }
        return drawableState;
    }

    @Override public boolean performClick() {
        // Every click toggles the state, so a checked button becomes unchecked. The toggle happens
        // before super's click handling.
        toggle();
        return super.performClick();
    }

    @Override public boolean isChecked() {
        return checked;
    }

    @Override public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
            syncTextState();

            if (broadcasting) {
                return;
            }

            broadcasting = true;
            if (onCheckedChangeListener != null) {
                onCheckedChangeListener.onCheckedChanged(this, checked);
            }
            broadcasting = false;
        }
    }

    @Override public void toggle() {
        setChecked(!checked);
    }

    private OnCheckedChangeListener onCheckedChangeListener;

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }
}
