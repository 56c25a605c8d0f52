package app.layout;

import emo.editor.control.EditableObject;

/**
 * A diagram layout: places the members of a diagram shape inside its bounds by the shape's
 * layout kind.
 */
public interface DiagramLayout {

	void layoutShape(EditableObject shape);

}
