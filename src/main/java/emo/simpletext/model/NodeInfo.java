/*
 * Holds a description of a run of children under a node: a start index, an end index or a count, a
 * type code and arrays of child and span paragraphs, all read back through getters. The
 * constructors differ only in how count, type and endIndex are filled; the two that take a count
 * directly store type 111 and endIndex 0.
 */
package emo.simpletext.model;

import emo.doc.model.Document2;
import emo.doc.model.Paragraph;

public class NodeInfo {
	private int startIndex;
	private int endIndex;
	private Paragraph parent;
	private int count;
	private Paragraph[] children;
	private Paragraph[] spans;
	private short type;
	private Document2 doc;
	/**
	 * count is derived from endIndex; for example endIndex 5 gives count 4 when type is 1 and 5
	 * for any other type.
	 */
	public NodeInfo(Document2 doc,int startIndex, int endIndex, short type,
			Paragraph[] children, Paragraph[] spans) {
		this.doc = doc;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		this.type = type;
		// for type 1 the count is one less than the end index
		this.count = (type == 1) ? (int) endIndex - 1 : (int) endIndex;
		this.children = children;
		this.spans = spans;
	}
	
	public NodeInfo(Document2 doc,int startIndex, int endIndex, short type,
			Paragraph[] children, Paragraph[] spans, Paragraph[] removedChildren) {
		this(doc, startIndex, endIndex, type, children, spans);
	}
	
	public NodeInfo(Document2 doc,int startIndex, int count,
			Paragraph[] children, Paragraph[] spans) {
		this.doc = doc;
		this.startIndex = startIndex;
		this.count = count;
		this.endIndex = 0;
		this.type = 111;
		this.children = children;
		this.spans = spans;
	}
	
	/**
	 * Only this constructor records parent; the other constructors leave it null.
	 */
	public NodeInfo(Document2 doc,Paragraph parent, int startIndex, int count,
			Paragraph[] children, Paragraph[] spans) {
		this.doc = doc;
		this.parent = parent;
		this.startIndex = startIndex;
		this.count = count;
		this.endIndex =0;
		this.type = 111;
		this.children = children;
		this.spans = spans;
	}
	public int getCount() {
		return this.count;
	}

	public Paragraph[] getChildren() {
		return this.children;
	}

	public Paragraph[] getSpans() {
		return this.spans;
	}

	public int getStartIndex() {
		return this.startIndex;
	}

	public int getType() {
		return this.type;
	}

	/**
	 * The arrays are concatenated with their default Object string form, not their contents.
	 */
	public String toString() {
		String ret = "[" + startIndex + "," + endIndex + "]"
				+ spans + children;
		return ret;
	}
}
