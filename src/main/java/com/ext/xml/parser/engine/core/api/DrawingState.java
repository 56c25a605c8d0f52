package com.ext.xml.parser.engine.core.api;

/**
 * The name of an element or attribute as the parser reports it: prefix, local name, raw name
 * (as written in the source) and namespace URI.
 */
public class DrawingState {

	public String	prefix;
	public String	localName;
	public String	rawName;
	public String	uri;

	public DrawingState() {
	}

	/**
	 * Copies the four parts of the given name.
	 */
	public DrawingState(DrawingState name) {
		setValues(name.prefix, name.localName, name.rawName, name.uri);
	}

	public void setValues(String prefix, String localName, String rawName, String uri) {
		this.prefix = prefix;
		this.localName = localName;
		this.rawName = rawName;
		this.uri = uri;
	}

	@Override
	public String toString() {
		return rawName != null ? rawName : localName;
	}
}
