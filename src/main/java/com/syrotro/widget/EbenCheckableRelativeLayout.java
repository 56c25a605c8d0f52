/*
 * Holds a checked flag and a group position, and each setter refreshes the drawable state only
 * when the value changes. onCreateDrawableState then adds state_checked when the row is checked,
 * plus one position state. A state-list background therefore sees a checked first row with both
 * state_checked and state_first. The four public setters are the only way to change the position,
 * which starts as single.
 */
package com.syrotro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

/**
 * A list row that can be checked and knows its place in a grouped list (single, first, middle or
 * last), which it shows through its drawable state so its background can round the group's ends.
 */
public class EbenCheckableRelativeLayout extends RelativeLayout implements Checkable {

    public static final int POSITION_SINGLE = 0;
    public static final int POSITION_FIRST = 1;
    public static final int POSITION_MIDDLE = 2;
    public static final int POSITION_LAST = 3;

    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};
    private static final int[] FIRST_STATE = {android.R.attr.state_first};
    private static final int[] MIDDLE_STATE = {android.R.attr.state_middle};
    private static final int[] LAST_STATE = {android.R.attr.state_last};
    private static final int[] SINGLE_STATE = {android.R.attr.state_single};

    private boolean checked;
    private int position = POSITION_SINGLE;

    public EbenCheckableRelativeLayout(Context context) {
        super(context);
    }

    public EbenCheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EbenCheckableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void setPosition(int position) {
        // An equal value returns early, which skips a needless drawable refresh.
        if (this.position != position) {
            this.position = position;
            refreshDrawableState();
        }
    }

    public int getPosition() {
        return position;
    }

    public void setSingle() {
        setPosition(POSITION_SINGLE);
    }

    public void setFirst() {
        setPosition(POSITION_FIRST);
    }

    public void setMiddle() {
        setPosition(POSITION_MIDDLE);
    }

    public void setLast() {
        setPosition(POSITION_LAST);
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // The two extra slots leave room for the checked state and one position state;
        // mergeDrawableStates writes into the free trailing slots and needs that space.
        int[] state = super.onCreateDrawableState(extraSpace + 2);
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE);
        }
        switch (position) {
            case POSITION_FIRST:
                mergeDrawableStates(state, FIRST_STATE);
                break;
            case POSITION_MIDDLE:
                mergeDrawableStates(state, MIDDLE_STATE);
                break;
            case POSITION_LAST:
                mergeDrawableStates(state, LAST_STATE);
                break;
            // POSITION_SINGLE lands here; since only the four setters set the position, no other
            // value can reach this case.
            default:
                mergeDrawableStates(state, SINGLE_STATE);
                break;
        }
        return state;
    }
}
