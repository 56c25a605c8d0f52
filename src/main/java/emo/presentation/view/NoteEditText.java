/*
 * Note editor that draws ruled lines beneath its text; the paint colour comes from a resource. The
 * line count is the larger of the text's lines and the lines that fit in the view's height. Each
 * line sits at (i+1)*lineHeight - lineHeight/6, so a 36-pixel line height gives lines at y 30, 66,
 * 102. Lines are drawn before super.onDraw so the text lies on top.
 */
package emo.presentation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

import com.syrotro.office.base.R;

public class NoteEditText extends EditText {
	private Paint linePaint;
	private Rect lineRect;
	public NoteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setFocusable(true);
		this.setScrollbarFadingEnabled(true);
		this.setBackgroundColor(Color.WHITE);
		this.linePaint = new Paint();
		this.linePaint.setStyle(Paint.Style.STROKE);
		this.linePaint.setColor(getResources().getColor(R.color._phone_note_edit_line));
		this.lineRect = new Rect();
		setLineSpacing(2, 1.5f);
	}
	@Override
	protected void onDraw(Canvas canvas){
		int lineHeight = getLineHeight();
		int count = getLineCount();
		// 控件高度可容纳的最大行数
		int max = getHeight()/lineHeight;
		getLineBounds(0, lineRect);
		if(count < max){
			count = max;
		}
		for(int i = 0;i < count; i++){
			int lineDis = (i+1) * lineHeight - lineHeight/6;
			canvas.drawLine(lineRect.left, lineDis, lineRect.right, lineDis, linePaint);
		}
		super.onDraw(canvas);
	}

}
