package com.ext.xml.parser.engine.core.util;

import com.ext.xml.parser.engine.core.api.DrawingState;
import com.ext.xml.parser.engine.core.api.LayoutConfig;

import java.util.ArrayList;

/**
 * A growable list of attributes that can be cleared and refilled.
 */
public class AttributeBuffer implements LayoutConfig {

	private final ArrayList<DrawingState>	names;
	private final ArrayList<String>			types;
	private final ArrayList<String>			values;

	public AttributeBuffer(int capacity) {
		names = new ArrayList<DrawingState>(capacity);
		types = new ArrayList<String>(capacity);
		values = new ArrayList<String>(capacity);
	}

	@Override
	public int addAttribute(DrawingState name, String type, String value) {
		// The name is copied, since callers reuse one name object for every attribute.
		names.add(new DrawingState(name));
		types.add(type);
		values.add(value);
		return names.size() - 1;
	}

	@Override
	public void removeAll() {
		names.clear();
		types.clear();
		values.clear();
	}

	@Override
	public int getLength() {
		return names.size();
	}

	@Override
	public String getName(int index) {
		return index >= 0 && index < names.size() ? names.get(index).rawName : null;
	}

	@Override
	public String getValue(int index) {
		return index >= 0 && index < values.size() ? values.get(index) : null;
	}
}
