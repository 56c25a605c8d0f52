package emo.graphics.control;

import com.android.a.a.d.n;

import app.shape.edit.LayoutHelper;
import emo.drawing.shape.ShapeObject;
import emo.editor.control.EditableObject;
import emo.editor.control.ViewController;

/**
 * Hit tests on the control points of a selected object, in view space.
 */
public class HitTestUtil {

	/**
	 * The control (connection) point of obj nearest to near, in view space (scale sx, sy, origin
	 * origin), or null when obj has none. Callers then test its distance to the point, as
	 * WPShapeUtil does with LayoutHelper.getNearestPoint before the frame test.
	 */
	public static n hitTest(ViewController view, n near, EditableObject obj, double sx, double sy, n origin,
			boolean any) {
		return obj instanceof ShapeObject
				? LayoutHelper.getNearestPoint(view, near, (ShapeObject) obj, sx, sy, origin, any) : null;
	}
}
