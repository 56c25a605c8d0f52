/*
 * Turns a LinearLayout into a single-choice group over every Checkable view nested anywhere inside
 * it. refresh runs once inflation finishes: it walks the view tree, records each Checkable in
 * mChilds, and registers the layout as the change listener of radio buttons and of both selector
 * types. A selection from a child arrives through onCheckedChanged or onItemSelected, unchecks
 * every other recorded child and reports the chosen view id. check does the same starting from an
 * id. Children added later are ignored until refresh is called again.
 */
package com.syrotro.pdf.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.ArrayList;

/**
 * 为LinearLayout提供单选得能力
 *
 */
public class SingleSelectLinearLayout extends LinearLayout implements
        CompoundButton.OnCheckedChangeListener,
        CompoundItemSelector.OnItemSelectedListener {
    /**
     * Checkables in depth-first tree order; the positions used by getCheckedIndex and getChildID
     * refer to this order.
     */
    private ArrayList<Checkable> mChilds = null;

    public SingleSelectLinearLayout(Context context) {
        super(context);
        mChilds = new ArrayList<Checkable>();
    }

    public SingleSelectLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mChilds = new ArrayList<Checkable>();
    }

    /**
     * Recurses only into groups that are not Checkable, so a Checkable that is itself a group
     * hides its descendants. Checkables of other types are recorded but get no listener, so they
     * only change through check or when another child is selected.
     */
    private void loadCheckable(View v) {
        if (v instanceof Checkable) {
            if (v instanceof RadioButton) {
                RadioButton btn = (RadioButton) v;
                btn.setOnCheckedChangeListener(SingleSelectLinearLayout.this);
            } else if (v instanceof CompoundItemSelector) {
                ((CompoundItemSelector) v).SetItemSelectedListener(
                        SingleSelectLinearLayout.this);
            } else if (v instanceof CompoundItemSelector2) {
                ((CompoundItemSelector2) v).SetItemSelectedListener(
                        SingleSelectLinearLayout.this);
            }
            mChilds.add((Checkable) v);
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            int count = g.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = g.getChildAt(i);
                loadCheckable(child);
            }
        }
    }

    /**
     * Checks every child whose id matches and unchecks the rest. The listener fires only when a
     * matching child was unchecked before, so checking the current choice again reports nothing,
     * and an id that matches nothing just clears all.
     */
    public void check(int id) {
        boolean stateChanged = false;
        for (Checkable c : mChilds) {
            if (((View) c).getId() == id) {
                if (!c.isChecked()) {
                    stateChanged = true;
                    c.setChecked(true);
                }
            } else {
                c.setChecked(false);
            }
        }

        if (stateChanged) {
            if (onSelectedChangeListener != null) {
                onSelectedChangeListener.onSelectedChanged(this, id);
            }
        }
    }

    /**
     * Returns the position of the first checked child in tree order, or -1 when none is checked.
     */
    public int getCheckedIndex() {
        for (int i = 0; i < mChilds.size(); i++) {
            if (mChilds.get(i).isChecked()) {
                return i;
            }
        }
        return -1;
    }

    public Checkable getCheckedItem() {
        for (int i = 0; i < mChilds.size(); i++) {
            if (mChilds.get(i).isChecked()) {
                return mChilds.get(i);
            }
        }
        return null;
    }

    public int getChildID(int index) {
        Checkable c = mChilds.get(index);
        if (c != null) {
            return ((View) c).getId();
        }
        return -1;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Uncheck events are dropped, which keeps the setChecked(false) calls in onItemSelected
        // from re-entering this path.
        if (isChecked) {
            this.onItemSelected(buttonView);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        refresh();
    }

    @Override
    public void onItemSelected(View view) {
        for (int i = 0; i < mChilds.size(); i++) {
            Checkable c = mChilds.get(i);
            // Compared by reference, so only the view that was selected keeps its state.
            if (view != c) {
                c.setChecked(false);
            }
        }

        if (onSelectedChangeListener != null) {
            onSelectedChangeListener.onSelectedChanged(this, view.getId());
        }
    }

    /**
     * Clearing first prevents duplicates when this is called again after the children changed.
     */
    public void refresh() {
        mChilds.clear();
        loadCheckable(this);
    }

    public void setOnSelectedChangeListener(final
                                            OnSelectedChangeListener listener) {
        this.onSelectedChangeListener = listener;
    }

    private OnSelectedChangeListener onSelectedChangeListener = null;

    public interface OnSelectedChangeListener {
        void onSelectedChanged(SingleSelectLinearLayout linearLayout,
                               int checkedId);
    }
}
