package emo.wp.layout;

import emo.doc.model.Paragraph;

/**
 * The view of a story segment laid out on a page apart from the body text (the footnote or
 * endnote area, a header or footer segment of a section): a composite of the segment's
 * paragraphs. Segments of one kind are chained through their next views.
 */
public class CompositeView2 extends CompositeView {

	/** A segment view whose element is set when it is built from saved layout. */
	public CompositeView2() {
		super(null);
	}

	public CompositeView2(Paragraph element) {
		super(element);
	}

	@Override
	public Object getCopy() {
		CompositeView2 copy = new CompositeView2(paragraph);
		copyTo(copy);
		return copy;
	}
}
