package com.ext.xml.parser.engine.core.api;

/**
 * The attributes of one element, in the order they were added.
 */
public interface LayoutConfig {

	/**
	 * Adds an attribute and returns its index.
	 */
	public int addAttribute(DrawingState name, String type, String value);

	public void removeAll();

	public int getLength();

	/**
	 * The raw name of the attribute at the index, or null when the index is out of range.
	 */
	public String getName(int index);

	/**
	 * The value of the attribute at the index, or null when the index is out of range.
	 */
	public String getValue(int index);
}
