package emo.pg.animatic;

import com.android.graphics.awt.GraphicsDecorator;
import com.android.graphics.awt.geom.DoublePoint;
import emo.commonkit.font.FontGraphics;
import emo.editor.control.EditableObject;
import emo.editor.text.layout.LayoutView;

/**
 * Hooks that rescale a shape or its font while a frame is drawn.
 */
public interface ShapeAdjuster {
	public GraphicsDecorator adjustShape(EditableObject model,
			GraphicsDecorator shape, int index, double sx, double sy, DoublePoint anchor);

	public FontGraphics adjustFont(EditableObject model, LayoutView view,
			FontGraphics gc, int realIndex, float sx, float sy, float framesPerUnit);
}
