/*
 * Builds a checkable list row with a text label and an optional "next step" view. There are two
 * ways in: a click on the row goes through performClick, which checks an unchecked row and
 * notifies the select listener. A click on the next view goes through onClick, which checks the
 * row and then notifies the select listener followed by the next-step listener. The checked flag
 * is exposed as state_checked for drawable selectors.
 */
package com.syrotro.pdf.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrotro.office.R;

public class CompoundItemSelector2 extends RelativeLayout implements View.OnClickListener, Checkable {
    private CompoundItemSelector.OnItemSelectedListener mListenerSelect = null;        //选中
    private OnItemNextStepListener mListenerNext = null;        //下一步

    /**
     * Lets setText tell whether the label view exists yet. Before inflation it only stores the
     * string.
     */
    private boolean mInflated = false;                    //是否加载过重绘

    /**
     * True only when the style attribute equals 1. It decides whether the next view is visible.
     */
    private boolean mNext = false;                        //是否显示下一步
    private boolean mChecked = false;                    //是否被选中

    private String mText = "";                            //文本内容


    public CompoundItemSelector2(Context context, AttributeSet attrs) {
        super(context, attrs);

        setClickable(true);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.item_selector2);
        int index = a.getIndexCount();
        // Walks only the attributes actually set in XML. Unset fields keep their defaults.
        for (int i = 0; i < index; ++i) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.item_selector2_checked) {
                mChecked = a.getBoolean(attr, false);
            } else if (attr == R.styleable.item_selector2_style_yozo) {
                int value = a.getInt(attr, 0);
                if (value == 1)
                    mNext = true;
            } else if (attr == R.styleable.item_selector2_text_yozo) {
                mText = a.getString(attr);
            }
        }

        a.recycle();

        inflate(context, R.layout._phone_widget_item_selector_2, this);
        mInflated = true;

        TextView textView = (TextView) findViewById(R.id._text_item_selector_display);
        textView.setText(mText);

        View next = findViewById(R.id._phone_widget_item_next);
        if (mNext) {
            next.setVisibility(VISIBLE);
        } else {
            next.setVisibility(GONE);
        }
        // The listener is attached even while the view is GONE, so it only matters once the view
        // is visible.
        next.setOnClickListener(this);

        // Applies the checked attribute read above to the drawable state of the inflated children.
        refreshDrawableState();
    }

    public static interface OnItemNextStepListener {
        void onItemNextStep(CompoundItemSelector2 view);
    }

    public void SetItemSelectedListener(CompoundItemSelector.OnItemSelectedListener listener) {
        this.mListenerSelect = listener;
    }

    public void SetItemNextStepListener(OnItemNextStepListener listener) {
        this.mListenerNext = listener;
    }

    public String getText() {
        return mText;
    }


    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        if (this.mChecked != checked) {
            this.mChecked = checked;
            refreshDrawableState();
        }
    }


    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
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


    @Override
    public boolean performClick() {
        // As with the row click in CompoundItemSelector, only an unchecked row changes and
        // notifies. A checked row just passes the click on.
        if (!mChecked) {
            toggle();

            if (null != mListenerSelect) {
                mListenerSelect.onItemSelected(this);
            }
        }
        return super.performClick();
    }

    public void setText(String text) {
        mText = text;
        if (mInflated) {
            TextView textView = (TextView) findViewById(R.id._text_item_selector_display);
            textView.setText(mText);
        }
    }

    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id._phone_widget_item_next) {
            // Unlike performClick, this notifies the select listener even when the row was already
            // checked, and it always does so before the next-step listener.
            setChecked(true);

            if (null != mListenerSelect) {
                mListenerSelect.onItemSelected(this);
            }

            if (null != mListenerNext) {
                mListenerNext.onItemNextStep(this);
            }
        }
    }
}
