package emo.graphics.control;

import emo.drawing.shape.ShapeObject;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;

/**
 * The text margins of the selected shapes, as the view state 243 gives them: left, top, right
 * and bottom, the order in which action 243 (method_formatTextMargin) sets them through
 * setTextMargins/setInsets.
 */
public class TextMarginUtil {

	/**
	 * The margins left, top, right and bottom of the first selected shape, or null when no shape
	 * is selected. They are the insets setInsets stores (getPadLeft ... getPadBottom, as
	 * ShapeObject.adjustTextMargins reads them back).
	 */
	public static float[] getTextMargins(EditorController mediator) {
		EditableObject[] selected = mediator == null ? null : mediator.getSelectedObjects();
		if (selected == null) {
			return null;
		}
		// choice: the first selected shape gives the margins; action 243 sets the same four
		// values on every selected shape.
		for (EditableObject object : selected) {
			if (object instanceof ShapeObject) {
				ShapeObject shape = (ShapeObject) object;
				return new float[] { shape.getPadLeft(), shape.getPadTop(), shape.getPadRight(),
						shape.getPadBottom() };
			}
		}
		return null;
	}
}
