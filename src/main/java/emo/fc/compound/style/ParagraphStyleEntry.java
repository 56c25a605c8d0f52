package emo.fc.compound.style;

import emo.doc.model.AttributeSet2;

/**
 * One paragraph style read from a document's style part, kept by its style index (in
 * WmlPropertyReader.paragraphStyles) so that a paragraph naming the style can look up the
 * style's paragraph attributes, such as its special indent.
 */
public class ParagraphStyleEntry {

	/** The style index the document gives the style. */
	public int styleIndex;
	/** The paragraph attributes the style holds. */
	public AttributeSet2 attributes;

	public ParagraphStyleEntry(int styleIndex, AttributeSet2 attributes) {
		this.styleIndex = styleIndex;
		this.attributes = attributes;
	}
}
