/*
 * EditText that, after its normal drawing, overlays a bracket-shaped underline in a resource
 * colour: a horizontal line along the bottom with short vertical ticks at both ends.
 */
package com.syrotro.pdf.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.syrotro.office.R;

public class CustomEditText extends EditText
{
    private int lineColor  = getResources().getColor(R.color._phone_custom_edit_text_line_color);
    private float lineWidth = 2.0f;

    public CustomEditText(Context context)
    {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setStrokeWidth(lineWidth);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(lineColor);
        float height = getHeight();
        float width = getWidth();
        float padding = 3.0f;
        // Ticks run from two thirds of the height down to 3 pixels above the bottom; for a
        // 60-pixel-tall field that is y 40 to y 57.
        canvas.drawLine(padding, height * 2 / 3, padding, height - padding, paint);
        canvas.drawLine(width - padding, height * 2 / 3, width - padding, height - padding, paint);
        canvas.drawLine(padding, height - padding, width - padding, height - padding, paint);

    }

}
