/*
 * EditText whose text scrolls vertically inside the view and which, on each draw, paints a rounded
 * stroked rectangle from the model's borderColor, borderWidth and cornerRadius properties,
 * converting the dip values to pixels.
 */
package com.peldelia.emp.client.core.nativeui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.text.method.ScrollingMovementMethod;
import android.widget.EditText;

import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.Tools;

public class EmpEditText extends EditText {

	private BaseWidgetModel model = null;
	
	private Context context;

	public EmpEditText(Context context,BaseWidgetModel model) {
		super(context);
		this.context = context;
		this.setMovementMethod(ScrollingMovementMethod.getInstance());
		this.setVerticalScrollBarEnabled(true);
		this.model = model;
	}

	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		String borderColor = model.getFinalProperty("borderColor");
		// Empty properties count as 0; others must be integers or parseInt throws, e.g. "2"
		// becomes 2 dip before conversion.
		int borderWidth = Tools.isStrEmpty(model.getFinalProperty("borderWidth"))?0:Integer.parseInt(model.getFinalProperty("borderWidth"));
		int cornerRadius = Tools.isStrEmpty(model.getFinalProperty("cornerRadius"))?0:Integer.parseInt(model.getFinalProperty("cornerRadius"));
		// Both a colour and a non-zero width are needed for anything to be drawn.
		if (Tools.isStrEmpty(borderColor) || borderWidth == 0) {
			return;
		}
		// Clears the view's own background colour before the drawable is painted.
		setBackgroundColor(Color.TRANSPARENT);
		GradientDrawable bgdDrawable = new GradientDrawable();
		String backgroundColor = model.getBackgroundColor();
		if (!Tools.isStrEmpty(backgroundColor)) {
			bgdDrawable.setColor(Color.parseColor(backgroundColor));
		} else {
			bgdDrawable.setColor(Color.TRANSPARENT);
		}
		bgdDrawable.setShape(GradientDrawable.RECTANGLE);
		bgdDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		bgdDrawable
				.setGradientRadius((float) (Math.sqrt(2.0) * 60.0));
		// Bounds are inset 1 px from each edge.
		bgdDrawable.setBounds(new Rect(1, 1, this.getWidth() - 1,
				this.getHeight() - 1));
		float radius = Tools.dip2px(context, cornerRadius);
		canvas.save();
		setCornerRadii(bgdDrawable, radius, radius, radius, radius);
		bgdDrawable.setStroke(Tools.dip2px(context, borderWidth), Color.parseColor(borderColor));
		// Drawn after super.onDraw, so the filled rectangle lies over what the EditText has
		// already drawn.
		bgdDrawable.draw(canvas);
		canvas.restore();
	}

	static void setCornerRadii(GradientDrawable drawable,
			float topLeftRadius, float topRightRadius,
			float bottomRightRadius, float bottomLeftRadius) {

		// Eight values, an x and y radius for each corner in the order top-left, top-right,
		// bottom-right, bottom-left.
		drawable.setCornerRadii(new float[] { topLeftRadius, topLeftRadius,
				topRightRadius, topRightRadius, bottomRightRadius,
				bottomRightRadius, bottomLeftRadius, bottomLeftRadius });
	}

}
