/*
 * Generates the text of an index from collected entry fields and inserts it into the document.
 * insert builds the text once and inserts it, forces a full page layout, then builds it again so
 * page numbers come from that layout, replaces the first version, and finally applies paragraph
 * styles and bold or italic page numbers. layoutIndex walks the entries and calls the header,
 * indented or run-in, and page-number helpers, which all append to the shared text and advance the
 * shared offset together. Only the storing pass records style and page positions, which setStyles
 * and setPageAttr read afterwards.
 */
package emo.wp.funcs.indexandtoc;

import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.resource.error.IndexStrings;
import emo.simpletext.segment.TextSegment;
import emo.simpletext.control.STWord;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.model.SimpleAttributeSet;
import emo.wp.layout.DocumentView;
import emo.wp.layout.ViewUtil;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.funcs.bookmark.IBookmarkHandler;
import emo.wp.funcs.field.FieldUtility;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;

import java.util.Vector;

public class IndexView {
	private Document2 doc;
	/**
	 * Document position where the next appended character will land; it starts at the insertion
	 * point and every append to text must add the same length here, or the stored positions drift.
	 */
	private long offset;// 偏移量
	private String text;// 索引文本
	/**
	 * Flat pairs of (Long position, Integer style ID), one pair per index paragraph, filled only
	 * when the storing pass runs.
	 */
	private Vector styles;// 存储段落样式信息
	/**
	 * Flat triples of (Long start position, String page text, attribute set or null); setPageAttr
	 * reads them in steps of three.
	 */
	private Vector pages;// 存储页码偏移量、文本及字样属性

	public IndexView(Document2 doc) {
		this.doc = doc;
	}

	// 清除变量
	private void clear() {
		// Resets per-insert state so the object can build another index; dispose instead also
		// drops the document.
		offset = 0L;
		text = "";
		styles = null;
		pages = null;
	}

	// 处理索引头中的内容
	private void dealIndexHeader(String fieldCode, String currContent,
			String lastContent, boolean store, boolean isBlankLine) {
		// Decides between a capital letter and a single space as the header text of a new group.
		boolean hasContent = FieldUtility.hasIndexHeaderContent(fieldCode);

		char c1 = currContent.charAt(0);
		// A space marks that there is no previous entry, which forces a new group for the first
		// entry.
		char c2 = ' ';
		if (lastContent != null && lastContent.length() > 0)
			c2 = lastContent.charAt(0);

		// 字母不同，要分组
		if (c2 == ' '
				|| String.valueOf(c1).compareToIgnoreCase(String.valueOf(c2)) != 0) {
			// Every group after the first is separated by an extra empty line; for example "apple"
			// then "Banana" compares 'a' with 'B', differs, and appends "\n" then "B".
			if (isBlankLine) {
				text = text.concat("\n");
				offset += 1;
			}

			if (hasContent) {
				text = text.concat(String.valueOf(c1).toUpperCase());
			} else {
				text = text.concat(" ");
			}
			offset += 1;

			if (store) {
				// The recorded offset lies just after the header character, inside the header
				// paragraph, so that paragraph later gets style ID 33.
				saveStyles(33);
			}
		}
	}

	// 处理页码内容
	private void dealPageNum(String currContent, TextSegment currSegment,
			String lastContent, TextSegment lastSegment,
			boolean hasTabConnected, SimpleAttributeSet attr, boolean store) {
		// Computed in both passes, but page-number results only reflect the inserted index after
		// layoutPages has run.
		String pagesNum = getPageText(currSegment);
		String currFiledCode = FieldUtility.getFieldCode(doc, currSegment);

		if (store) {// 存储页码内字样属性和页码数
			// 判断是否存储,相同的条目无需存储多次
			if (FieldUtility.getXEPageType(currFiledCode) == 0
					|| lastContent == ""
					|| currContent.compareToIgnoreCase(lastContent) != 0
					|| (currContent.compareToIgnoreCase(lastContent) == 0 && pagesNum
							.compareToIgnoreCase(getPageText(lastSegment)) != 0)) {
				// 设置页码属性，目前支持粗体和斜体
				SimpleAttributeSet newAttr = null;
				if (FieldUtility.isXEPageNumBold(currFiledCode)
						|| FieldUtility.isXEPageNumItalic(currFiledCode)) {
					newAttr = getPageAttr(currFiledCode, attr);
				}

				// 存储页码和字样属性
				if (lastContent != "" && 0 == currContent.compareToIgnoreCase(lastContent)
						|| !hasTabConnected) {
					text = text.concat(", ");
					offset += 2;
				}
				// Saved before the page text is appended, so the stored offset is the start of
				// that page text.
				savePages(pagesNum, newAttr);
			} else {
				// 相同条目且页码相同，不再输出页码
				return;
			}
		} else {
			// The non-storing pass applies the same separator rule but never skips duplicates, so
			// its text can be longer than the final one.
			if (lastContent != "" && 0 == currContent.compareToIgnoreCase(lastContent)
					|| !hasTabConnected) {
				text = text.concat(", ");
				offset += 2;
			}
		}

		text = text.concat(pagesNum);
		offset += pagesNum.length();
	}

	private int getIndexStyleID(int level) {
		// Maps level 1, 2, 3 to style IDs 10, 11, 12.
		return level - 1 + 10;
	}

	// 获取条目需要扩展的最小层级
	private int getInsertLevel(String sEntry, String lastEntry) {
		// Returns the first level at which the current entry differs from the previous one, or -1
		// when every level of the current entry matches.
		int level = FieldUtility.getXELevel(sEntry);
		int insertLevel = -1;
		// 没有前一条目时，从第一级开始扩展
		int lastLevel = (lastEntry != "") ? FieldUtility.getXELevel(lastEntry) : -1;
		boolean isSame = true;
		// For example, previous "A:b" and current "A:c:d" differ first at level 2, so 2 is
		// returned and only "c" and "d" are written.
		for (int i = 1; i <= level; i++) {
			String temp1 = FieldUtility.getXESubEntry(sEntry, i).trim();
			if (!isSame) {
				break;
			}

			// 前一条目存在该级时才需比较
			if (i <= lastLevel) {
				String temp2 = FieldUtility.getXESubEntry(lastEntry, i);
				if (temp1.compareToIgnoreCase(temp2) != 0) {
					insertLevel = i;
					isSame = false;
				}
			} else {
				isSame = false;
				insertLevel = i;
			}
		}
		return insertLevel;
	}

	// 根据页码字段对页码进行字体设置
	private SimpleAttributeSet getPageAttr(String fieldCode,
			SimpleAttributeSet attr) {
		AttributeStyleManager manager = (AttributeStyleManager) doc
				.getAttributeStyleManager();
		// Works on a copy so the caller's attribute set, also used for the inserted text, keeps
		// its plain formatting.
		SimpleAttributeSet newSat = attr.copy();
		if (FieldUtility.isXEPageNumBold(fieldCode)) {
			manager.setBold(newSat, true);
		}
		if (FieldUtility.isXEPageNumItalic(fieldCode)) {
			manager.setItalic(newSat, true);
		}
		return newSat;
	}

	// 将doc中偏移量转换为页码
	private int getPageCount(long pos) {
		STWord word = ContentTypeUtil.getActiveWord();
		// Asks the layout of the active document for the value at pos, which the index uses as the
		// page number; it is only meaningful once layout has finished.
		int pages = emo.wp.layout.LayoutUtil.getLineCountAtIndex(word, pos, false, 10);
		return pages;
	}

	// 此处可以添加格式化操作。当前条件下直接返回
	private String getPageStrFormat(int result) {
		return String.valueOf(result);
	}

	// 获取页码文本格式
	private String getPageText(TextSegment currSegment) {
		String currFieldCode = FieldUtility.getFieldCode(doc, currSegment);
		int PageType = FieldUtility.getXEPageType(currFieldCode);
		// Page types other than 0, 1 and 2 fall through with "1".
		String temp = String.valueOf(1);
		if (PageType == 0) { // 交叉引用
			temp = FieldUtility.getXECrossRef(currFieldCode);
		} else if (PageType == 1) { // 页码
			int tempPage = getPageCount(currSegment.getStartOffset(doc));
			temp = getPageStrFormat(tempPage);
		} else if (PageType == 2) { // 书签范围
			IBookmarkHandler bkHandler = (IBookmarkHandler) doc
					.getHandler(0);
			String name = FieldUtility.getXEBookmarkName(currFieldCode);
			Bookmark bookmark = bkHandler.getBookmark(name);
			// A missing bookmark yields the error text followed by the page of the field itself.
			if (bookmark == null) {
				temp = IndexStrings.bookmarkError.concat(String
						.valueOf(getPageCount(currSegment.getStartOffset(doc))));
				return temp;
			}

			long startOffset = doc.getPosition(bookmark.getStart());
			long endOffset = doc.getPosition(bookmark.getEnd());
			int startPage = getPageCount(startOffset);
			int endPage = getPageCount(endOffset);

			temp = getPageStrFormat(startPage);
			// A bookmark that starts on page 4 and ends on page 6 gives "4 - 6"; a single page
			// gives just "4".
			if (startPage != endPage) {
				temp = temp + " - "
						+ getPageStrFormat(endPage);
			}
		}
		return temp;
	}

	// 获取制表符或制表位的长度(可写区域长度)
	private float getTabLength(long offset) {
		AttributeSet2 attrSet = null;
		float[] width = null;
		float paperWidth;
		float topMs;
		float bottomMs;
		short[] paSize;
		short[] paMargin;
		AttributeStyleManager manager = (AttributeStyleManager) doc
				.getAttributeStyleManager();
		attrSet = doc.getSection(offset).getAttributes();
		int count = manager.getColumnCount(attrSet);
		// With several columns, the width of the first column is the writable width.
		if (count > 1) {
			width = manager.getColumnWidth(attrSet);
			return width[0];
		}

		paSize = manager.getSectionPaper(attrSet);
		int d = manager.getTextDirection(attrSet);
		// For text directions 0 and 4 the width runs across the paper minus left and right
		// margins; otherwise paper height minus top and bottom margins is used.
		if (d == 0 || d == 4) {
			paperWidth = manager.getPaperWidth(paSize);
			paMargin = manager.getSectionMargin(attrSet);
			topMs = manager.getLeftMargin(paMargin);
			bottomMs = manager.getRightMargin(paMargin);
		} else {
			paperWidth = manager.getPaperHeight(paSize);
			paMargin = manager.getSectionMargin(attrSet);
			topMs = manager.getAboveMargin(paMargin);
			bottomMs = manager.getBelowMargin(paMargin);
		}
		return paperWidth - topMs - bottomMs;
	}

	// 二级、三级条目段落格式交错的形式
	private void indentLayout(String currEntry, String prevEntry,
			boolean store, boolean isBlankLine) {
		int level = FieldUtility.getXELevel(currEntry);
		// 获取要进行扩写的索引
		int insertLevel = getInsertLevel(currEntry, prevEntry);

		if (insertLevel != -1) {
			for (int i = insertLevel; i <= level; i++) {
				String temp = FieldUtility.getXESubEntry(currEntry, i).trim();
				// Only the first level of the very first entry without a header starts without a
				// newline, since nothing comes before it.
				if (i == 1 && !isBlankLine) {
					temp = FieldUtility.getXESubEntry(currEntry, i).trim();
				} else {
					temp = "\n".concat(temp);
				}

				text = text.concat(temp);
				offset += temp.length();
				if (store) {
					// Each level gets its own paragraph style, and the recorded offset falls
					// within the line just written.
					saveStyles(getIndexStyleID(i));
				}
			}
		}
	}

	// 布局索引
	private void layoutIndex(TextSegment segment, Vector entryVector,
			SimpleAttributeSet attr, boolean isSave) {
		String fieldCode = FieldUtility.getFieldCode(doc, segment);
		String currEntry = "";
		int nCount = entryVector.size();

		// entryVector holds alternating TextSegment and entry string, so it is walked in steps of
		// two and the previous pair sits at i-2 and i-1.
		for (int i = 0; i < nCount; i += 2) {
			TextSegment currSegment = (TextSegment) entryVector.get(i);
			currEntry = (String) entryVector.get(i + 1);

			TextSegment lastSegment = null;
			String lastEntry = "";
			if (i != 0) {
				lastSegment = (TextSegment) entryVector.get(i - 2);
				lastEntry = (String) entryVector.get(i - 1);
			}

			// 按首字母分组插入索引头
			if (FieldUtility.hasIndexHeader(fieldCode)) {
				dealIndexHeader(fieldCode, currEntry, lastEntry, isSave,
						i != 0);
			}

			// With a header, every entry starts on a new line after the header character; without
			// one, only entries after the first do.
			boolean isBlankLine_inDealH = (!FieldUtility.hasIndexHeader(fieldCode)
					&& i == 0) ? false : true;

			if (FieldUtility.getIndexType(fieldCode) == 0) { // 缩进形式
				indentLayout(currEntry, lastEntry, isSave, isBlankLine_inDealH);

				// 添加制表符连接条目与页码
				if (FieldUtility.hasRightAlign(fieldCode)) {
					if (lastEntry == "") {
						text = text.concat("\t");
						offset += 1;
					} else {
						// A repeated entry adds no second tab, so its page number follows the
						// previous page after ", ".
						if (currEntry.compareToIgnoreCase(lastEntry) != 0) {
							text = text.concat("\t");
							offset += 1;
						}
					}
				}
			} else { // 嵌入形式
				run_inLayout(currEntry, lastEntry, isSave, isBlankLine_inDealH);
			}
			dealPageNum(currEntry, currSegment, lastEntry, lastSegment,
					FieldUtility.hasRightAlign(fieldCode), attr, isSave);
		}
	}

	// 根据形成的索引内容重新布局页面，以便计算页码
	private void layoutPages() {
		STWord word = ContentTypeUtil.getActiveWord();
		// Starting and stopping view events appears intended to push pending changes to the view
		// before layout is forced.
		word.startViewEvent();
		word.stopViewEvent();
		DocumentView root = (DocumentView) ContentTypeUtil.getManager().getIRoot(word.getDocument(), 10);
		// Layout is driven to completion so page numbers computed in the second pass see the
		// inserted index.
		while (!root.isLayoutFinished()) {
			root.layoutNow();
		}
	}

	// 嵌入形式布局，一级条目相同时合并
	private void run_inLayout(String currEntry, String lastEntry,
			boolean store, boolean isBlankLine) {

		String temp1 = FieldUtility.getXESubEntry(currEntry, 1);
		String temp2 = "";
		if (lastEntry != "") {
			temp2 = FieldUtility.getXESubEntry(lastEntry, 1);
		}

		// A new first-level entry starts a new paragraph; a matching one continues the existing
		// paragraph.
		if (temp2 == "" || temp1.compareToIgnoreCase(temp2) != 0) {
			singleEntry_Run_in(currEntry, store, isBlankLine);
		} else {
			uniteEntry_Run_in(currEntry, lastEntry);
		}
	}

	// 页码内容、字样属性保存到容器中
	private void savePages(String text, SimpleAttributeSet attr) {
		if (pages == null) {
			pages = new Vector();
		}

		// The same offset was already advanced by the separator, so it marks where the page text
		// begins.
		pages.add(new Long(offset));
		pages.add(text);
		pages.add(attr);
	}

	// 索引条目、样式信息暂时保存到容器中
	private void saveStyles(int styleID) {
		if (styles == null) {
			styles = new Vector();
		}

		styles.add(new Long(offset));
		styles.add(new Integer(styleID));
	}

	// 为text添加字样属性
	private void setPageAttr() {
		int nCount = pages.size();
		for (int i = 0; i < nCount; i += 3) {
			if (pages.get(i + 2) != null) {
				// Entries with no bold or italic request store null and are skipped.
				doc.setLeafAttributes((Long) pages.get(i), ((String) pages.get(i + 1))
						.length(), (SimpleAttributeSet) pages.get(i + 2));
			}

		}
	}

	// 为索引不同层次的条目设置样式
	private void setStyles(TextSegment segment) {
		AttributeStyleManager attrManaget = (AttributeStyleManager) doc
				.getAttributeStyleManager();
		long indexStartOffset = segment.getStartOffset(doc);

		// 依次设置索引字段首末段落之间所有段落的属性
		long endOffset = doc.getParagraph0(indexStartOffset)
				.getEndOffset(doc);
		long startOffset = doc.getParagraph0(
				segment.getEndOffset(doc)).getStartOffset(doc);
		SimpleAttributeSet attr = new SimpleAttributeSet(new short[] {
				-9, 0, 0 });
		// Applies a fixed attribute set to each paragraph from the end of the index's first
		// paragraph up to the start of its last.
		while (endOffset < startOffset) {
			doc.setParagraphAttributes(endOffset, 1, attr);
			endOffset += doc.getParagraph0(endOffset).getLength(doc);
		}

		// 设置段落格式属性
		SimpleAttributeSet attrs = new SimpleAttributeSet();
		// The collapse state of the paragraph at the index start is copied onto every index
		// paragraph.
		boolean isExpand = attrManaget.isParaCollapse(doc.getParagraph(
				indexStartOffset).getAttributes());
		attrManaget.setParaCollapse(attrs, isExpand);

		// 添加制表位
		String fieldCode = FieldUtility.getFieldCode(doc, segment);
		// Only indented indexes with right-aligned page numbers get a tab stop at the full
		// writable width, using the field's leader.
		if (FieldUtility.getIndexType(fieldCode) == 0
				&& FieldUtility.hasRightAlign(fieldCode)) {
			doc.getAttributeStyleManager().setTabset(attrs,
					AttributeTextBuilder.buildAttributes(getTabLength(segment
							.getBodyOffset(doc) + 1),
							2, FieldUtility
									.getIndexLeader(fieldCode)));
		}

		// 设置段落格式
		int sCount = styles.size();
		for (int i = 0; i < sCount; i += 2) {
			long offset = (Long) styles.get(i);
			// Both calls act on the paragraph containing the stored offset, so offsets must refer
			// to the final inserted text.
			doc.setParagraphStyle(offset, 1,
					attrManaget.getStyleIndexByID((Integer) styles.get(i + 1)));
			doc.setParagraphAttributes(offset, 1, attrs);
		}
	}

	// 仅扩写一级条目的情形。
	private void singleEntry_Run_in(String sEntry, boolean store,
			boolean isBlankLine) {
		int level = FieldUtility.getXELevel(sEntry);
		for (int i = 1; i <= level; i++) {
			String temp = FieldUtility.getXESubEntry(sEntry, i);
			// "A:b:c" becomes "A: b; c" and the whole entry shares the level-1 style.
			if (i == 1) // 一级条目与前面的换行
			{
				if (isBlankLine) {
					temp = "\n".concat(temp);
				}
			} else if (i == 2) {
				temp = ": ".concat(temp);
			} else {
				temp = "; ".concat(temp);
			}
			text = text.concat(temp);
			offset += temp.length();
		}

		// 紧凑型条目样式暂时保存
		if (store) {
			saveStyles(getIndexStyleID(1));
		}
	}

	// 在已有一级条目后追加不同的子条目
	private void uniteEntry_Run_in(String currEntry, String lastEntry) {
		int level = FieldUtility.getXELevel(currEntry);
		int insertLevel = getInsertLevel(currEntry, lastEntry);

		// 存在扩展的情形
		if (insertLevel != -1) {
			for (int i = insertLevel; i <= level; i++) {
				String temp = FieldUtility.getXESubEntry(currEntry, i).trim();
				// Continues the existing run-in paragraph; for example previous "A:b" and current
				// "A:c" appends "; c".
				temp = "; ".concat(temp);
				text = text.concat(temp);
				offset += temp.length();
			}
		}
	}

	// 释放资源
	public void dispose() {
		doc = null;
		// -1 marks the object as no longer holding a valid position; it should not be used after
		// this.
		offset = -1;
		text = null;
		styles = null;
		pages = null;
	}

	// 插入索引
	public void insert(long offset, TextSegment segment, Vector entryVector,
			SimpleAttributeSet attr) {
		this.offset = offset;
		text = "";

		// 第一遍布局，获取偏移量、text大小精确值
		layoutIndex(segment, entryVector, attr, false);
		doc.insertString(offset, text, attr);

		// 第二遍布局，统计页码
		layoutPages();

		String lastText = text;
		text = "";

		// Restarting at the same offset makes positions stored in the second pass match the text
		// inserted below.
		this.offset = offset;
		layoutIndex(segment, entryVector, attr, true);
		// Removes the first-pass text by its own length, which can differ from the new text
		// because duplicates are dropped now.
		doc.remove(offset, lastText.length());
		doc.insertString(offset, text, attr);

		// 第三遍设置段落样式
		setStyles(segment);
		setPageAttr();
		clear();
	}
}
