/*
 * Draws a radio button as its button drawable alone. The drawable is sized by the optional
 * iconWidth and iconHeight attributes, then placed either by a fit-center matrix or by the view's
 * gravity inside the padded content area. init reads these attributes once at construction.
 * setButtonDrawable keeps the drawable that onDraw later bounds, positions and draws. onDraw never
 * calls the superclass drawing, so this class draws no text and no default button.
 */
package com.syrotro.pdf.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.syrotro.office.R;

public class ImageRadioButton extends RadioButton {

    /**
     * Set only when the scaleType attribute is present; while it is null, onDraw places the
     * drawable by gravity instead of fitting it.
     */
    private ImageView.ScaleType scaleType;
    /**
     * Reused by every onDraw for the fit-center mapping, so drawing allocates no rectangles or
     * matrix.
     */
    private RectF srcRect = new RectF();
    private RectF dstRect = new RectF();
    private Matrix matrix = new Matrix();
    private int iconWidth;
    private int iconHeight;

    private Drawable buttonDrawable;

    public ImageRadioButton(Context context) {
        this(context, null);
    }

    public ImageRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public ImageRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray arr = context.obtainStyledAttributes(attrs,
                R.styleable.image_compound_button);

        for (int i = 0, N = arr.getIndexCount(); i < N; i++) {
            int index = arr.getIndex(i);
            if (index == R.styleable.image_compound_button_scaleType) {
                int scaleTypeIndex = arr.getInt(index, -1);
                // A missing or negative enum value leaves scaleType null; any other value is used
                // directly as an index into ImageCompoundButton.SCALE_TYPE_ARRAY.
                if (scaleTypeIndex >= 0)
                    scaleType = ImageCompoundButton.SCALE_TYPE_ARRAY[scaleTypeIndex];
            } else if (index == R.styleable.image_compound_button_iconWidth) {
                // getLayoutDimension can return the negative match_parent and wrap_content
                // constants, and the later "> 0" checks treat those as unset.
                iconWidth = arr.getLayoutDimension(index, 0);
            } else if (index == R.styleable.image_compound_button_iconHeight) {
                iconHeight = arr.getLayoutDimension(index, 0);
            }
        }

        arr.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = buttonDrawable;
        if (null != drawable) {
            int top = getPaddingTop();
            int bottom = getPaddingBottom();
            int viewHeight = this.getHeight() - top - bottom;
            int drawableHeight = drawable.getIntrinsicHeight();
            // Drawables with no intrinsic size, such as plain colors, take the padded content size
            // instead.
            if (drawableHeight <= 0)
                drawableHeight = viewHeight;

            int left = getPaddingLeft();
            int right = getPaddingRight();
            int viewWidth = this.getWidth() - left - right;
            int drawableWidth = drawable.getIntrinsicWidth();
            if (drawableWidth <= 0)
                drawableWidth = viewWidth;

            // With both limits the drawable is scaled evenly to fit inside them: a 48x32 drawable
            // with a 24x24 limit gets scales 0.5 and 0.75, so it becomes 24x16. With only one
            // limit, that side is matched and the other side keeps the aspect ratio.
            if (iconWidth > 0 && iconHeight > 0) {
                float wScale = 1.0f * iconWidth / drawableWidth;
                float hScale = 1.0f * iconHeight / drawableHeight;
                float s = Math.min(wScale, hScale);
                drawableWidth = (int) (drawableWidth * s);
                drawableHeight = (int) (drawableHeight * s);
            } else if (iconWidth > 0) {
                float wScale = 1.0f * iconWidth / drawableWidth;
                drawableHeight = (int) (drawableHeight * wScale);
                drawableWidth = iconWidth;
            } else if (iconHeight > 0) {
                float hScale = 1.0f * iconHeight / drawableHeight;
                drawableWidth = (int) (drawableWidth * hScale);
                drawableHeight = iconHeight;
            }

            drawable.setBounds(0, 0, drawableWidth, drawableHeight);
            // The save/restore pair undoes the translate and the matrix, so later drawing on this
            // canvas is not shifted.
            canvas.save();
            if (ImageView.ScaleType.FIT_CENTER.equals(scaleType)) {
                srcRect.set(0, 0, drawableWidth, drawableHeight);
                dstRect.set(0, 0, viewWidth, viewHeight);
                // Maps the scaled drawable into the content rectangle, keeping its aspect ratio
                // and centering it; the translate then moves the origin past the padding.
                matrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.CENTER);
                canvas.translate(left, top);
                canvas.concat(matrix);
            } else {
                switch (getGravity() & Gravity.VERTICAL_GRAVITY_MASK) {
                    case Gravity.TOP:
                        break;
                    case Gravity.CENTER_VERTICAL:
                        // Fall through
                    case Gravity.CENTER:
                        // For example, a content height of 40 and a drawable height of 16 shift
                        // the drawable down by 12.
                        int dh = (viewHeight - drawableHeight) / 2;
                        top += dh;
                        break;
                    case Gravity.BOTTOM:
                        int dh2 = viewHeight - drawableHeight;
                        top += dh2;
                        break;
                    default:
                        break;
                }
                switch (getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) {
                    case Gravity.LEFT:
                        break;
                    case Gravity.CENTER_HORIZONTAL:
                        // Fall through
                    case Gravity.CENTER:
                        int dw = (viewWidth - drawableWidth) / 2;
                        left += dw;
                        break;
                    case Gravity.RIGHT:
                        int dw2 = viewWidth - drawableWidth;
                        left += dw2;
                        break;
                    default:
                        break;
                }

                canvas.translate(left, top);
            }
            drawable.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public void setButtonDrawable(Drawable d) {
        super.setButtonDrawable(d);

        // Kept because onDraw draws this reference itself.
        buttonDrawable = d;
    }
}
