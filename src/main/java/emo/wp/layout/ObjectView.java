package emo.wp.layout;

import emo.doc.model.Paragraph;

/**
 * A line that holds an inline object (a picture, a shape, a formula) laid out with the text
 * (view type 40); it is aligned and measured as any line.
 */
public class ObjectView extends CompositeView {

	public ObjectView(Paragraph element) {
		super(element);
	}

	@Override
	public int getType() {
		return 40;
	}

	@Override
	public Object getCopy() {
		ObjectView copy = new ObjectView(paragraph);
		copyTo(copy);
		return copy;
	}
}
