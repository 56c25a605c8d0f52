/*
 * Holds one node's type, order, text range and attributes as public fields that callers fill in
 * and read directly.
 */
package emo.fc.export;

import emo.doc.model.AttributeSet2;
import emo.simpletext.model.SimpleAttributeSet;

import java.util.Vector;

import org.dom4j.Element;

public class NodeInfo {

	/**
	 * 节点类型
	 */
	public int type;

	/**
	 * 节点顺序，即节点索引
	 */
	public int ordinal;

	/**
	 * 段落开始
	 */
	public long startPos;

	/**
	 * 段落结束
	 */
	public long endPos;

	/**
	 * 文本长度
	 */
	public long length;

	/**
	 * 文本内容:节点所对应的文本
	 */
	public String text = "";

	/**
	 * 属性
	 */
	public AttributeSet2 content;

	/**
	 * 属性名称
	 */
	public Vector<String> names;

	public Vector<SimpleAttributeSet> styles;

	public Element element;

	public boolean hasChildren;
	
	public boolean isEmpty;

	/**
	 * Positions, length and ordinal start at -1 so an unassigned value stands out; names and
	 * styles start empty so callers can append at once.
	 */
	public NodeInfo() {
		startPos = -1;
		endPos = -1;
		length = -1;
		ordinal = -1;
		text = "";
		names = new Vector<String>();
		styles = new Vector<SimpleAttributeSet>();
	}

}
