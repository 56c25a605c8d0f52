package emo.fc.doc.context;

import emo.doc.model.AttributeSet2;

/**
 * The context in which a reader resolves character attributes: attributeSource is the style
 * attribute set passed to the attribute manager's getters (font size, font names, character
 * zoom) along with the attributes being read; null resolves them without a style.
 */
public class FormatContext {

	public AttributeSet2 attributeSource;
}
