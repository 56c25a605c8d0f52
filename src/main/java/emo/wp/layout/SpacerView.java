package emo.wp.layout;

import emo.doc.model.Paragraph;

/**
 * A pooled line view that holds no content of its own and only takes the place of its element in
 * the layout (NodeFactory's view kind 15); it is laid out and measured as any composite line.
 */
public class SpacerView extends CompositeView {

	public SpacerView(Paragraph element) {
		super(element);
	}

	@Override
	public Object getCopy() {
		SpacerView copy = new SpacerView(paragraph);
		copyTo(copy);
		return copy;
	}
}
