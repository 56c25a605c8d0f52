package com.ext.xml.parser.engine.core.api;

/**
 * A run of characters from the source: a slice of a char array.
 */
public class LayoutSettings {

	public char[]	ch;
	public int		offset;
	public int		length;

	public LayoutSettings(char[] ch, int offset, int length) {
		this.ch = ch;
		this.offset = offset;
		this.length = length;
	}

	@Override
	public String toString() {
		return length > 0 ? new String(ch, offset, length) : "";
	}
}
