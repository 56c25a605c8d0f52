/*
 * Declares the callbacks a parser drives while reading a document. The document, elements, general
 * entities and CDATA sections each get a start and an end call. Declarations, comments, processing
 * instructions and text runs each arrive as single calls, and every call carries a ConvertResult.
 */
package com.ext.xml.parser.engine.core.api;

/**
 * Receives the events of a parsed document, in document order.
 */
public interface ShapeGeometry {

	public void startDocument(BookmarkState locator, String encoding, NamespaceContext namespaceContext, ConvertResult augs);

	public void xmlDecl(String version, String encoding, String standalone, ConvertResult augs);

	public void doctypeDecl(String name, String publicId, String systemId, ConvertResult augs);

	public void comment(LayoutSettings text, ConvertResult augs);

	public void processingInstruction(String target, LayoutSettings data, ConvertResult augs);

	/**
	 * This method and endElement are the only ones that declare CloneNotSupportedException, so
	 * callers must handle it.
	 */
	public void startElement(DrawingState element, LayoutConfig attributes, ConvertResult augs) throws CloneNotSupportedException;

	public void emptyElement(DrawingState element, LayoutConfig attributes, ConvertResult augs);

	public void startGeneralEntity(String name, RunStyle identifier, String encoding, ConvertResult augs);

	public void textDecl(String version, String encoding, ConvertResult augs);

	public void endGeneralEntity(String name, ConvertResult augs);

	/**
	 * The text is a slice of an array, given as offset and length; its toString gives an empty
	 * string when length is zero or less.
	 */
	public void characters(LayoutSettings text, ConvertResult augs);

	public void endElement(DrawingState element, ConvertResult augs) throws CloneNotSupportedException;

	public void startCDATA(ConvertResult augs);

	public void endCDATA(ConvertResult augs);

	public void endDocument(ConvertResult augs);
}
