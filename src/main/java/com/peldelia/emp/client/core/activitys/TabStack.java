/*
 * Keeps a tab's page URLs in a LinkedList whose head is the top; pop and getFirst return null on
 * an empty stack instead of throwing.
 */
package com.peldelia.emp.client.core.activitys;

import java.util.LinkedList;

/**
 * 页签内的页面栈：位置 0 为栈顶（最后打开的页面）
 */
public class TabStack {

	private final LinkedList<String> pages = new LinkedList<String>();

	public void push(String url) {
		pages.addFirst(url);
	}

	/** 弹出栈顶，栈空时为 null */
	public String pop() {
		return pages.isEmpty() ? null : pages.removeFirst();
	}

	/** 从栈顶弹出 index+1 个页面 */
	public void popSome(int index) {
		// With pages [c, b, a], popSome(1) removes c and b; the isEmpty check ends the loop early
		// when index is past the stack.
		for (int i = 0; i <= index && !pages.isEmpty(); i++) {
			pages.removeFirst();
		}
	}

	/** 栈顶页面，栈空时为 null */
	public String getFirst() {
		return pages.isEmpty() ? null : pages.getFirst();
	}

	/** 页面距栈顶的位置（栈顶为 0），不在栈中为 -1 */
	public int getIndexByViewsName(String url) {
		// push allows duplicates, and indexOf returns the one nearest the top.
		return pages.indexOf(url);
	}

	public int size() {
		return pages.size();
	}

	public void clear() {
		pages.clear();
	}
}
