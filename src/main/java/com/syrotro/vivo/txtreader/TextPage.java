/*
 * Holds one page of text with its start and end offsets in the source, and splits it into display
 * lines. layout and measureLines fill lines with inclusive character index pairs using
 * Paint.breakText, then countLines and splitLines read them back. lineCount is a separately
 * recorded count that layout checks its result against.
 */
package com.syrotro.vivo.txtreader;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class TextPage {
	public int lineCount;
	public long startOffset;
	public long endOffset;
	public String text;
	/**
	 * Each entry is {first, last}, inclusive character indexes into text.
	 */
	public List<int[]> lines;

	private int tag;

	public TextPage(String pageContent, long startOffset, long endOffset) {
		this.text = pageContent;
		this.startOffset = startOffset;
		this.endOffset = endOffset;
	}

	public TextPage(String pageContent, long startOffset, long endOffset, int tag) {
		this(pageContent, startOffset, endOffset);
		this.tag = tag;
	}

	public boolean hasLines() {
		return lines != null && lines.size() > 0;
	}

	/**
	 * 排版，得到分行信息
	 */
	public boolean layout(Paint paint, float maxWidth) {
		if (lines == null) {
			lines = new ArrayList<int[]>();
		} else {
			lines.clear();
		}

		int start = 0, count = 0;
		int length = text.length();
		while (start < length) {
			count = paint.breakText(text, start, length, true, maxWidth, null);// 自动分行函数
			lines.add(new int[] { start, start + count - 1 });// 一行的Text,以(start, start + count - 1)标记
			start += count;// 指明下次自动换行开始的地方
		}
		return lineCount == lines.size();//分行数量是否与记录的行数一致
	}
	
	/**
	 * 测量分行数量
	 */
	int measureLines(Paint paint, float maxWidth) {
		if (lines == null) {
			lines = new ArrayList<int[]>();
		} else {
			lines.clear();
		}
		
		int start = 0, count = 0;
		int length = text.length();
		while (start < length) {
			count = paint.breakText(text, start, length, true, maxWidth, null);// 自动分行函数
			lines.add(new int[] { start, start + count - 1 });// 一行的Text,以(start, start + count - 1)标记
			start += count;// 指明下次自动换行开始的地方
		}
		return lines.size();
	}
	
	public long getEndOffset() {
		return endOffset;
	}

	/**
	 * Falls back to lineCount before any split.
	 */
	public int countLines() {
		if (lines == null || lines.size() == 0) {
			return lineCount;//尚未分行时返回记录的行数
		}
		return lines.size();
	}
	
	/**
	 * Needs layout or measureLines to have run first so lines is non-null; the end index gets +1
	 * because substring excludes its end.
	 */
	public Vector<String> splitLines() {
		Vector<String> strLines = new Vector<String>();
		for (int i = 0; i < lines.size(); i++) {
			int[] pos = lines.get(i);
			strLines.add(text.substring(pos[0], pos[1] + 1));
		}
		return strLines;
	}
	
	public int getTag() {
		return tag;
	}

	public long getStartOffset() {
		return startOffset;
	}

	/**
	 * Zeroing lineCount makes countLines return 0 until the page is split again.
	 */
	public void clearLines() {
		lineCount = 0;
		if (lines != null) {
			lines.clear();
		}
	}
}
