package emo.pg.animatic;

import com.android.a.a.ag;
import com.android.a.a.d.n;
import emo.commonkit.font.FontGraphics;
import emo.editor.control.EditableObject;
import emo.i.i.layout.LayoutView;

/**
 * Hooks that rescale a shape or its font while a frame is drawn.
 */
public interface ShapeAdjuster {
	public com.android.a.a.ag adjustShape(EditableObject model,
			com.android.a.a.ag shape, int index, double sx, double sy, com.android.a.a.d.n anchor);

	public FontGraphics adjustFont(EditableObject model, LayoutView view,
			FontGraphics gc, int realIndex, float sx, float sy, float framesPerUnit);

	/** Draws the shape's glow or other frame effect with the graphics at the scale; returns the graphics to go on with. */
	public com.android.a.a.p adjustShape(EditableObject model, com.android.a.a.p g, int status, double sx, double sy,
			com.android.a.a.d.n anchor);
}
