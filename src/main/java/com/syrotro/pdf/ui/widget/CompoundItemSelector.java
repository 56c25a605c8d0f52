/*
 * Builds a checkable list row from layout attributes. The row shows an optional icon, a styled
 * text label or a divider drawable in place of the text, and an optional 2-pixel separator line.
 * The constructor reads the attributes, inflates the row layout and applies them once. After that,
 * only the text and the checked state can change. A click moves the row only from unchecked to
 * checked, and OnItemSelectedListener is notified on that transition. The checked flag is also
 * exposed as the drawable state state_checked so that background selectors can react to it.
 */
package com.syrotro.pdf.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrotro.office.R;

public class CompoundItemSelector extends RelativeLayout implements Checkable {
    private OnItemSelectedListener mListener = null;        //监听事件
    /**
     * Lets setText tell whether the label view exists yet. Before inflation it only stores the
     * string.
     */
    private boolean mInflated = false;                    //是否加载过重绘
    private boolean mChecked = false;                    //是否被选中

    private String mText = "";                            //文本内容
    private int mTextColor;                                //字体颜色
    private int mTextSize;                                //字体尺寸
    private boolean mBold = false;                        //加粗
    private boolean mItalic = false;                    //斜体
    private boolean mUnderline = false;                    //下划线
    private boolean mStrickout = false;                    //删除线

    private boolean mLine = false;                        //添加分割线
    private Drawable mIcon = null;                        //Icon图标
    private Drawable mDrawableLine = null;                //分割线


    public CompoundItemSelector(Context context, AttributeSet attrs) {
        super(context, attrs);

        setClickable(true);

        // Defaults are set first so that any attribute present in the layout overrides them. The
        // text size is in pixels and is later applied with COMPLEX_UNIT_PX.
        mTextColor = context.getResources().getColor(R.color._phone_white);
        mTextSize = (int) context.getResources().getDimensionPixelSize(R.dimen._phone_widget_label_text_size);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.item_selector);
        int index = a.getIndexCount();
        // Walks only the attributes actually set in XML. Fields whose attribute is absent keep
        // their defaults.
        for (int i = 0; i < index; ++i) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.item_selector_checked) {
                mChecked = a.getBoolean(attr, false);
            } else if (attr == R.styleable.item_selector_style_yozo) {
                int value = a.getInt(attr, 0);
                // Only style value 1 turns on the separator line; every other value leaves it off.
                if (value == 1)
                    mLine = true;
            } else if (attr == R.styleable.item_selector_text_yozo) {
                mText = a.getString(attr);
            } else if (attr == R.styleable.item_selector_textColor_yozo) {
                mTextColor = a.getColor(attr, 0);
            } else if (attr == R.styleable.item_selector_textSize_yozo) {
                mTextSize = a.getDimensionPixelSize(attr, mTextSize);
            } else if (attr == R.styleable.item_selector_bold_yozo) {
                mBold = a.getBoolean(attr, false);
            } else if (attr == R.styleable.item_selector_italic_yozo) {
                mItalic = a.getBoolean(attr, false);
            } else if (attr == R.styleable.item_selector_underline_yozo) {
                mUnderline = a.getBoolean(attr, false);
            } else if (attr == R.styleable.item_selector_strickout) {
                mStrickout = a.getBoolean(attr, false);
            } else if (attr == R.styleable.item_selector_icon_yozo) {
                mIcon = a.getDrawable(attr);
            } else if (attr == R.styleable.item_selector_line) {
                mDrawableLine = a.getDrawable(attr);
            }
        }
        a.recycle();

        inflate(context, R.layout._phone_widget_item_selector, this);
        mInflated = true;

        ImageView icon = (ImageView) findViewById(R.id._image_item_selector_image);
        // Without an icon attribute the image view is GONE, so it takes no space in the row.
        if(mIcon == null)
            icon.setVisibility(GONE);
        else
            icon.setImageDrawable(mIcon);

        if(mLine)
        {
            View line = findViewById(R.id._image_item_selector_line);
            ViewGroup.LayoutParams parma = line.getLayoutParams();
            // The separator is forced to 2 pixels high and given the white colour resource,
            // whatever size the layout declares for it.
            parma.height = 2;
            line.setLayoutParams(parma);
            line.setVisibility(VISIBLE);
            line.setBackgroundResource(R.color._phone_white);
        }

        TextView textView = (TextView) findViewById(R.id._text_item_selector_display);
        // A line drawable turns the row into a pure divider: the shared line view shows the
        // drawable and the text view is hidden, so none of the text attributes are applied.
        if(mDrawableLine != null)
        {
            View line = findViewById(R.id._image_item_selector_line);
            line.setVisibility(VISIBLE);
            line.setBackgroundDrawable(mDrawableLine);
            textView.setVisibility(GONE);
        }
        else {
            textView.setText(mText);
            textView.setTextColor(mTextColor);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);

            if (mBold)
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            if (mItalic)
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
            if(mUnderline)
                textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            if(mStrickout)
                textView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // Applies the checked attribute read above to the drawable state of the freshly inflated
        // children.
        refreshDrawableState();
    }

    public static interface OnItemSelectedListener {
        void onItemSelected(View view);
    }

    public void SetItemSelectedListener(OnItemSelectedListener listener) {
        this.mListener = listener;
    }


    public String getText() {
        return mText;
    }


    /**
     * Single-entry state set that is merged into the drawable state while the row is checked.
     */
    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    public boolean isChecked() {
        return mChecked;
    }

    /**
     * Refreshes drawable state only on a real change, so setting the same value twice does no
     * work.
     */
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
        // A checked row stays checked when clicked again and does not re-notify the listener. The
        // call to super still runs so that ordinary click listeners fire.
        if (!mChecked) {
            toggle();

            if (null != mListener) {
                mListener.onItemSelected(this);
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
}
