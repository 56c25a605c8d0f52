/*
 * Draws a CompoundButton's state drawable itself instead of letting the base class draw it at the
 * side. setButtonDrawable keeps the drawable in image, drawableStateChanged pushes the pressed and
 * checked state into it, and onDraw maps its bounds onto the padded view area with a matrix. Only
 * FIT_XY and CENTER get their own mapping; every other scale type, MATRIX and CENTER_CROP
 * included, is drawn like FIT_CENTER.
 */
package com.syrotro.pdf.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.syrotro.office.R;

/**
 * A check box drawn as an image: its button drawable (with checked and unchecked states) fills
 * the view as the scale type says. The image_compound_button attributes give the scale type (an
 * index into SCALE_TYPE_ARRAY).
 */
public class ImageCompoundButton extends CompoundButton {

    public static final ImageView.ScaleType[] SCALE_TYPE_ARRAY = {
            ImageView.ScaleType.MATRIX,
            ImageView.ScaleType.FIT_XY,
            ImageView.ScaleType.FIT_START,
            ImageView.ScaleType.FIT_CENTER,
            ImageView.ScaleType.FIT_END,
            ImageView.ScaleType.CENTER,
            ImageView.ScaleType.CENTER_CROP,
            ImageView.ScaleType.CENTER_INSIDE
    };

    /**
     * Used when the attribute is absent or outside the array.
     */
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
    private Drawable image;
    private final RectF srcRect = new RectF();
    private final RectF dstRect = new RectF();
    private final Matrix matrix = new Matrix();

    public ImageCompoundButton(Context context) {
        this(context, null);
    }

    public ImageCompoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.image_compound_button);
        // The default -1 marks a missing attribute, which the range check below then ignores.
        int scaleTypeIndex = arr.getInt(R.styleable.image_compound_button_scaleType, -1);
        if (scaleTypeIndex >= 0 && scaleTypeIndex < SCALE_TYPE_ARRAY.length) {
            scaleType = SCALE_TYPE_ARRAY[scaleTypeIndex];
        }
        arr.recycle();
    }

    @Override
    public void setButtonDrawable(Drawable d) {
        // Passing null to the base class stops it from drawing the drawable in its own place, so
        // only onDraw draws it.
        super.setButtonDrawable(null);
        // The old drawable's callback is cleared so it no longer invalidates this view.
        if (image != null) {
            image.setCallback(null);
        }
        image = d;
        if (d != null) {
            d.setCallback(this);
            d.setState(getDrawableState());
        }
        invalidate();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (image != null) {
            image.setState(getDrawableState());
            invalidate();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Accepting image here lets invalidations that come through the drawable's callback redraw
        // this view.
        return who == image || super.verifyDrawable(who);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (image == null) {
            return;
        }
        // A drawable with no intrinsic size, such as a plain colour, takes the view's full size
        // instead.
        int w = image.getIntrinsicWidth() > 0 ? image.getIntrinsicWidth() : getWidth();
        int h = image.getIntrinsicHeight() > 0 ? image.getIntrinsicHeight() : getHeight();
        image.setBounds(0, 0, w, h);
        srcRect.set(0, 0, w, h);
        dstRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        if (scaleType == ImageView.ScaleType.FIT_XY) {
            matrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.FILL);
        } else if (scaleType == ImageView.ScaleType.CENTER) {
            // No scaling: the image's centre goes to the centre of the padded area, so a 48x48
            // image in a 100x60 view without padding is moved by (26, 6).
            matrix.setTranslate(dstRect.centerX() - w / 2f, dstRect.centerY() - h / 2f);
        } else {
            // For a 48x48 image in a 100x60 view without padding, the scale is min(100/48, 60/48)
            // = 1.25, giving a 60x60 image spanning x 20 to 80.
            matrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.CENTER);
        }
        // save and restore keep the matrix from affecting later drawing on this canvas.
        canvas.save();
        canvas.concat(matrix);
        image.draw(canvas);
        canvas.restore();
    }
}
