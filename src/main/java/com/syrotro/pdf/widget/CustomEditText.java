/*
 * Draws a bottom border and short side ticks over a standard EditText.
 */
package com.syrotro.pdf.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.syrotro.R;

/**
 * 定制的编辑框，在底部绘制下边框及左右两侧的短边线
 */
public class CustomEditText extends EditText {

    /**
     * Read once per instance from resources at construction.
     */
    private int lineColor = getResources().getColor(
            R.color._phone_custom_edit_text_line_color);
    private float lineWidth = 2.0f;

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The lines are drawn after the text and inset 3 px from the edges. The side ticks run
        // from two thirds of the height down to the bottom line, so a 90 px tall box gets ticks
        // from y 60 to 87.
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setStrokeWidth(lineWidth);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(lineColor);
        float height = super.getHeight();
        float width = super.getWidth();
        //绘制左侧
        canvas.drawLine(3, 2 * height / 3, 3, height - 3, paint);
        //绘制右侧
        canvas.drawLine(width - 3, 2 * height / 3, width - 3, height - 3, paint);
        //绘制底侧
        canvas.drawLine(3, height - 3, width - 3, height - 3, paint);
    }
}
