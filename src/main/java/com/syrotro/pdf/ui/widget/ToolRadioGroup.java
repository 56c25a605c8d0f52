/*
 * Makes RadioToolButton children act as a single-choice group and reports the checked id to a
 * listener. A hierarchy listener installed at construction gives each added RadioToolButton an id
 * and attaches one shared CheckedStateTracker to it. When a button reports a change, the tracker
 * unchecks the previously recorded button and records the new id. mCheckedId, with -1 for none, is
 * the state every path reads and writes. mProtectFromCheckedChange silences the tracker while the
 * group unchecks a button itself.
 */
package com.syrotro.pdf.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class ToolRadioGroup extends LinearLayout {

    private int mCheckedId = -1;

    // holds the checked id; the selection is empty by default

    // tracks children radio buttons checked state
    private CompoundToolButton.OnCheckedChangeListener mChildOnCheckedChangeListener;
    // when true, CheckedStateTracker discards events
    private boolean mProtectFromCheckedChange = false;
    private OnCheckedChangeListener mOnCheckedChangeListener;
    /**
     * Installed once as the real hierarchy listener in init. User listeners are chained through
     * it, so the child wiring stays in place.
     */
    private PassThroughHierarchyChangeListener mPassThroughListener;


    public ToolRadioGroup(Context context) {
        super(context);
        init();
    }

    public ToolRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();

    }

    private void init() {
        mChildOnCheckedChangeListener = new CheckedStateTracker();
        mPassThroughListener = new PassThroughHierarchyChangeListener();
        super.setOnHierarchyChangeListener(mPassThroughListener);
    }


    /**
     * Searches this group and its descendants for the id. An id that finds nothing, or finds a
     * view that is not a RadioToolButton, is ignored.
     */
    private void setCheckedStateForView(int viewId, boolean checked) {
        View checkedView = findViewById(viewId);
        if (checkedView != null && checkedView instanceof RadioToolButton) {
            ((RadioToolButton) checkedView).setChecked(checked);
        }
    }


    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // This runs before super.addView, so the tracker is not yet attached to this button. A
        // button that is already checked when added takes over the selection, and the earlier
        // button is unchecked under the guard flag.
        if (child instanceof RadioToolButton) {
            final RadioToolButton button = (RadioToolButton) child;
            if (button.isChecked()) {
                mProtectFromCheckedChange = true;
                if (mCheckedId != -1) {
                    setCheckedStateForView(mCheckedId, false);
                }
                mProtectFromCheckedChange = false;
                setCheckedId(button.getId());
            }
        }


        super.addView(child, index, params);
    }


    /**
     * Example: with 5 checked, check(7) unchecks 5, checks 7 and reports 7. The early return skips
     * only a repeated real id, so check(-1) still reports -1 even when nothing was checked.
     */
    public void check(int id) {
        // don't even bother
        if (id != -1 && (id == mCheckedId)) {
            return;
        }

        if (mCheckedId != -1) {
            setCheckedStateForView(mCheckedId, false);
        }

        if (id != -1) {
            setCheckedStateForView(id, true);
        }

        setCheckedId(id);
    }


    public void clearCheck() {
        check(-1);
    }


    public int getCheckedRadioButtonId() {
        return mCheckedId;
    }



    /**
     * During inflation, addView may already have set mCheckedId from a checked child. Here that
     * state is applied again and the listener is told once the hierarchy is complete.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // checks the appropriate radio button as requested in the XML file
        if (mCheckedId != -1) {
            mProtectFromCheckedChange = true;
            setCheckedStateForView(mCheckedId, true);
            mProtectFromCheckedChange = false;
            setCheckedId(mCheckedId);
        }
    }

    /**
     * Only stores the id and notifies the listener. It changes no button, so calling it directly
     * can leave the buttons out of step with mCheckedId.
     */
    public void setCheckedId(int id) {
        mCheckedId = id;
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(this, mCheckedId);
        }
    }



    public void setOnCheckedChangeListener(
            OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    /**
     * Keeps the internal listener in place. The given listener is stored and called after the
     * group's own handling.
     */
    @Override
    public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
        // the user listener is delegated to our pass-through listener
        mPassThroughListener.mOnHierarchyChangeListener = listener;
    }


    public interface OnCheckedChangeListener {
        /**
         * <p>Called when the checked radio button has changed. When the
         * selection is cleared, checkedId is {@code -1}.</p>
         *
         * @param group     the group in which the checked radio button has changed
         * @param checkedId the unique identifier of the newly checked radio button
         */
        void onCheckedChanged(ToolRadioGroup group, int checkedId);
    }

    // Enforce all children have ids
    private class PassThroughHierarchyChangeListener implements
            ViewGroup.OnHierarchyChangeListener {
        private OnHierarchyChangeListener mOnHierarchyChangeListener;

        @Override
        public void onChildViewAdded(View parent, View child) {
            // Only direct RadioToolButton children are wired. A child with no id gets its hashCode
            // as its id, so findViewById can locate it later.
            if (parent == ToolRadioGroup.this && child instanceof RadioToolButton) {
                int id = child.getId();
                // generates an id if it's missing
                if (id == View.NO_ID) {
                    id = child.hashCode();
                    child.setId(id);
                }
                ((RadioToolButton) child).setOnCheckedChangeListener(mChildOnCheckedChangeListener);
            }

            if (mOnHierarchyChangeListener != null) {
                mOnHierarchyChangeListener.onChildViewAdded(parent, child);
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
            if (parent == ToolRadioGroup.this && child instanceof RadioToolButton) {
                ((RadioToolButton) child).setOnCheckedChangeListener(null);
            }

            if (mOnHierarchyChangeListener != null) {
                mOnHierarchyChangeListener.onChildViewRemoved(parent, child);
            }
        }
    }

    private class CheckedStateTracker implements CompoundToolButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundToolButton buttonView, boolean isChecked) {
            // Without this check, unchecking the old button below would re-enter here and record
            // the old button's id as the selection.
            if (mProtectFromCheckedChange) {
                return;
            }

            mProtectFromCheckedChange = true;
            if (mCheckedId != -1) {
                setCheckedStateForView(mCheckedId, false);
            }
            mProtectFromCheckedChange = false;

            int id = buttonView.getId();
            setCheckedId(id);
        }
    }
}
