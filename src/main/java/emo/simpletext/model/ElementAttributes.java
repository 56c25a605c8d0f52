/*
 * Caches the paragraph-tree lookups behind Document2 offset queries so that repeated reads near
 * the same offset skip walking the tree. It keeps three nested ranges: element, the leaf child
 * holding the offset, and that leaf's children with prefix-sum offsets. locate reloads only the
 * innermost level that no longer contains the offset. A separate text-run cache backs getRun, and
 * two single-value caches back the line queries. Every public query skips the caches when
 * doc.isDataValid() is false, and cached ranges are dropped only through reset or clearAll.
 */
package emo.simpletext.model;

import app.doors.DoorsRecord;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.wp.model.AuxSheetUtil;

/**
 * Document 元素中缓存的属性数据
 *
 */
public class ElementAttributes {
	/**
	 * Outer node, set by loadElement or replaced by findLeaf in loadChildren; elementStart and
	 * elementEnd bound it as the half-open range [start, end).
	 */
	private Paragraph element;
	private long elementStart;
	private long elementEnd;
	/**
	 * 最新取的段落（叶子节点）
	 */
	private Paragraph leaf;
	/**
	 * leaf的起始偏移量
	 */
	private long leafStart;
	/**
	 * leaf的结束偏移量
	 */
	private long leafEnd;
	/**
	 * 最新取的段落的子节点
	 */
	private Paragraph[] children;
	/**
	 * child节点数量
	 */
	private int childCount;
	/**
	 * 子节点偏移量，childOffsets长度为childCount+1，
	 * 用以标识每个子节点的起始和结束的位置，childOffsets[0]为最新取的段落的起始偏移，
	 * childOffsets[childCount]为最新取的段落的结束偏移
	 */
	private long[] childOffsets;
	/**
	 * 最新获取的子节点
	 */
	private Paragraph currentChild;
	/**
	 * 最新获取子节点的起始偏移量
	 */
	private long currentStart;
	/**
	 * 最新获取子节点的结束偏移量
	 */
	private long currentEnd;
	/**
	 * 最新获取子节点的索引
	 */
	private int childIndex;
	/**
	 * 最新获取的文本段
	 */
	private TextSegment cachedRun;

	/**
	 * Last value returned by getLineStart, or -1 when nothing is cached; cachedLineEnd works the
	 * same for getLineEnd.
	 */
	private long cachedLineStart;

	private long cachedLineEnd;

	/**
	 * On a new object element is null, so reset leaves the range fields at their default 0. Every
	 * check is start <= offset < end, so those empty 0..0 ranges never match and the first lookup
	 * loads all levels.
	 */
	public ElementAttributes() {
		super();
		reset();
	}

	/**
	 * 搜索最新的文档偏移量所在的段落
	 *
	 * @param doc 文档
	 * @param element 段落
	 * @param offset 文档偏移量
	 * @return 段落
	 */
	private Paragraph findLeaf(Document2 doc, Paragraph element, long offset) {
		// Steps down one child per pass and stops when the child at offset is null or has type 3.
		// It returns the node above that child, so loadChildren can take its type-3 child as leaf.
		Paragraph elem = element;
		Paragraph child;
		do {
			child = elem.getChild(doc, offset);
			element = elem;
			elem = child;
		} while (elem != null && elem.getType(doc) != 3);
		return element;
	}

	/**
	 * 在已找到最新的段落基础上，搜索文档偏移量所在的子节点
	 *
	 * @param offset 偏移量
	 */
	private void findChildIndex(long offset) {
		// An offset equal to the leaf start maps to child 0 without searching.
		if (offset != childOffsets[0]) {
			int startIndex = 0;
			int endIndex = childCount - 1;
			// 当前索引可以用于二分法查找
			if (childIndex >= 0 && childIndex <= endIndex) {
				// 在之前索引的前面
				if (offset < currentStart) {
					endIndex = childIndex;
				} else {
					startIndex = childIndex;
				}
			}
			// index and indexStart keep the last probe so that the fallback after the loop can
			// place the offset next to it.
			int index = 0;
			long indexStart = leafStart;
			// Example: childOffsets {10, 14, 20, 25}, no previous index, offset 21. Probe 1 covers
			// [14, 20) and the offset lies past it, so startIndex becomes 2. Probe 2 covers [20,
			// 25) and matches, so childIndex is 2.
			while (startIndex <= endIndex) {
				// 在startIndex endIndex范围内二分查找
				index = (endIndex - startIndex) / 2 + startIndex;
				// 当前索引的偏移量范围
				indexStart = childOffsets[index];
				long indexEnd = childOffsets[index + 1];
				// 如果偏移量在索引的范围内
				if (offset >= indexStart && offset < indexEnd) {
					childIndex = index;
					updateCurrent();
					return;
				} else if (offset < indexStart) {
					// 如果偏移量在该索引范围的前面，那么到前面继续查找
					endIndex = index - 1;
				} else {
					// 否则到后面继续查找
					startIndex = index + 1;
				}
			}
			// Reached when no range matched: the result is the slot after the last probe if the
			// offset is at or beyond its start, otherwise the probe itself.
			childIndex = offset >= indexStart ? index + 1 : index;
			updateCurrent();
		} else {
			childIndex = 0;
			updateCurrent();
		}
	}

	/**
	 * 加载文本段
	 *
	 * @param doc 文档
	 * @param start 开始偏移
	 * @param length 文本段长度
	 * @return 文本段
	 */
	private TextSegment loadRun(Document2 doc, long start, long length) {
		// A hit returns a new segment over the cached array with begin shifted by start -
		// startOffset. Cached startOffset 100 and begin 0 with a request at 120 give begin 20.
		if (cachedRun != null && cachedRun.startOffset <= start && start + length <= cachedRun.endOffset) {
			return TextSegment.obtain()
					.init(cachedRun.getArray(), start, (int) (cachedRun.begin + start - cachedRun.startOffset), (int) length);
		}
		Paragraph para = doc.getParagraph(start);
		long paraStart = para.getStartOffset(doc);
		long paraEnd = para.getEndOffset(doc);
		// On a miss the fetch covers both the paragraph containing start and the request.
		// Paragraph 100..150 with start 120 and length 40 loads pos 100, len 60, so later requests
		// inside it hit.
		long pos = Math.min(paraStart, start);
		long len = Math.max(paraEnd, start + length) - pos;
		cachedRun = ElementTreeUtil.getTextRange(doc, pos, len);
		return TextSegment.obtain()
				.init(cachedRun.getArray(), start, (int) (cachedRun.begin + start - cachedRun.startOffset), (int) length);
	}

	/**
	 * 更新当前
	 */
	private void updateCurrent() {
		// Requires childIndex in 0..childCount-1, since it reads children[childIndex] and
		// childOffsets[childIndex + 1].
		currentChild = children[childIndex];
		currentStart = childOffsets[childIndex];
		currentEnd = childOffsets[childIndex + 1];
	}

	/**
	 * 搜索文档偏移量所属的子节点
	 *
	 * @param offset 偏移量
	 */
	private void locate(Document2 doc, long offset) {
		if (currentStart <= offset && offset < currentEnd) { // 当前正好包含offset
			return;
		}
		// Checks run from inner to outer range so that only stale levels reload: inside the leaf
		// needs only a search, inside the element needs new children, and anything else reloads
		// the element too.
		if (leafStart <= offset && offset < leafEnd) {
			findChildIndex(offset); // 在当前leaf中更新
		} else if (elementStart <= offset && offset < elementEnd) {
			loadChildren(doc, offset); // 防止再次取element
			findChildIndex(offset);
		} else {
			loadElement(doc, offset);
			loadChildren(doc, offset);
			findChildIndex(offset);
		}
	}

	/**
	 * 为最新的某偏移的保存到element字段
	 *
	 * @param offset 偏移量
	 */
	private void loadElement(Document2 doc, long offset) {
		element = ElementTreeUtil.leafElementAt(doc, offset);
		elementStart = element.getStartOffset(doc);
		elementEnd = element.getEndOffset(doc);
	}

	/**
	 *
	 * 为最新的某偏移加载子节点
	 *
	 * @param offset 偏移量
	 */
	private void loadChildren(Document2 doc, long offset) {
		long index = element.getChildIndex(doc, offset);
		leaf = element.getChildOfIndex(doc, index);
		// When the child at offset is not type 3, element is replaced by the node findLeaf
		// returns, and its range and child index are recomputed against it.
		if (leaf.getType(doc) != 3) {
			element = findLeaf(doc, element, offset);
			elementStart = element.getStartOffset(doc);
			elementEnd = element.getEndOffset(doc);
			index = element.getChildIndex(doc, offset);
			leaf = element.getChildOfIndex(doc, index);
		}
		DoorsRecord sheet = element.getSheet(doc);
		leafStart = leaf.getStartOffset(doc);
		leafEnd = leaf.getEndOffset(doc);
		// The leaf's children come from the element's sheet row at the leaf's index. Slot 0 of
		// that row is skipped, hence the count minus one and reads from i + 1.
		int childSheet = (int) index;
		int len = AuxSheetUtil.getChildCount(sheet, childSheet) - 1;
		this.childCount = len;
		// The arrays are reused while the count is unchanged; reset leaves them in place for this.
		if (children == null || children.length != childCount) {
			children = new Paragraph[childCount];
			childOffsets = new long[childCount + 1];
		}
		childOffsets[0] = leafStart;
		for (int i = 0; i < childCount; i++) {
			children[i] = (Paragraph) sheet.getRaw(childSheet, i + 1);
			// Running sums of child lengths from leafStart, so child i covers [childOffsets[i],
			// childOffsets[i + 1]).
			childOffsets[i + 1] = childOffsets[i] + children[i].getLength(null);
		}
		// Clearing the current child makes the next findChildIndex search the full range instead
		// of narrowing around a stale index.
		childIndex = -1;
		currentEnd = currentStart = -1;
		currentChild = null;
	}

	/**
	 * 获取偏移量所处的叶子结点
	 *
	 * @param offset 偏移量
	 * @return 最新获取的段
	 */
	public synchronized Paragraph getLeafAt(Document2 doc, long offset) {
		if (!doc.isDataValid()) {
			return ElementTreeUtil.paragraphElementAt(doc, offset);
		}
		// The cached leaf is returned only inside its range; a miss queries the tree without
		// refreshing the cache.
		if (leafStart <= offset && offset < leafEnd) {
			return leaf;
		}
		return ElementTreeUtil.paragraphElementAt(doc, offset);
	}

	/**
	 * 获取位置所在的文本段
	 *
	 * @param doc 文档
	 * @param position 偏移量
	 * @param length 长度
	 * @return 位置所在的文本段
	 */
	public TextSegment getRun(Document2 doc, long position, long length) {
		if (!doc.isDataValid()) {
			return ElementTreeUtil.getTextRange(doc, position, length);
		}
		// Only the cached path takes the lock, because loadRun reads and replaces cachedRun.
		synchronized (this) {
			return loadRun(doc, position, length);
		}
	}

	/**
	 * 重置数据
	 */
	public synchronized void reset() {
		// Tree fields are cleared only when an element is cached. children and childOffsets are
		// kept, while the run and line caches are always cleared.
		if (element == null) {
			// 已经重置
		} else {
			element = null;
			elementStart = -1L;
			elementEnd = -1L;
			leaf = null;
			leafStart = -1L;
			leafEnd = -1L;
			childCount = -1;
			currentChild = null;
			currentStart = -1L;
			currentEnd = -1L;
			childIndex = -1;
		}
		if (cachedRun != null) {
			cachedRun = null;
		}
		cachedLineStart = -1L;
		cachedLineEnd = -1L;
	}

	public synchronized Paragraph getParagraphAt(Document2 doc, long offset) {
		if (!doc.isDataValid()) {
			return ElementTreeUtil.leafElementAt(doc, offset);
		}
		if (elementStart <= offset && offset < elementEnd) {
			return element;
		}
		return ElementTreeUtil.leafElementAt(doc, offset);
	}

	/**
	 * 清除所有属性值
	 */
	public void clearAll() {
		// Unlike reset, drops the child arrays, so loadChildren will reallocate them, but leaves
		// the offset ranges as they are.
		element = null;
		leaf = null;
		if (children != null) {
			for (int i = children.length - 1; i >= 0; i--) {
				children[i] = null;
			}
		}
		childOffsets = null;
		currentChild = null;
		cachedRun = null;
	}

	// 更新字段
	public synchronized Paragraph getChildAt(Document2 doc, long position) {
		if (!doc.isDataValid()) {
			return ElementTreeUtil.elementAt(doc, position);
		}
		// After locate, getChildStart or getChildEnd at the same offset return without another
		// search.
		locate(doc, position);
		return currentChild;
	}

	// 更新字段
	public synchronized long getChildStart(Document2 doc, long offset) {
		if (!doc.isDataValid()) {
			return ElementTreeUtil.getLeafStartOffset(doc, offset);
		}
		locate(doc, offset);
		return currentStart;
	}

	// 更新字段
	public synchronized long getChildEnd(Document2 doc, long offset) {
		if (!doc.isDataValid()) {
			return ElementTreeUtil.endOffsetAt(doc, offset);
		}
		locate(doc, offset);
		return currentEnd;
	}

	// 更新字段
	public synchronized char charAt(Document2 doc, long offset) {
		if (!doc.isDataValid()) {
			return ElementTreeUtil.charAt(doc, offset);
		}
		locate(doc, offset);
		// Expects the located child to be a TextLeafElement and indexes its characters relative to
		// currentStart.
		TextLeafElement leaf = (TextLeafElement)currentChild;
		return leaf.getCharsRaw()[(int)(offset - currentStart)];
	}

	public long getLineStart(Document2 doc, long position) {
		if (!doc.isDataValid()) {
			return ElementTreeUtil.areaStartOffset(doc, position);
		}
		// The cached value is reused only when position equals the previously returned start,
		// compared after ElementFactory.toUnsignedLong; any other position recomputes it.
		if (cachedLineStart == -1 || ElementFactory.toUnsignedLong(position) != ElementFactory.toUnsignedLong(cachedLineStart)) {
			cachedLineStart = ElementTreeUtil.areaStartOffset(doc, position);
		}
		return cachedLineStart;
	}

	public long getLineEnd(Document2 doc, long position) {
		if (!doc.isDataValid()) {
			return ElementTreeUtil.areaEndOffset(doc, position);
		}
		// Same rule as getLineStart, keyed on the previously returned end.
		if (cachedLineEnd == -1 || ElementFactory.toUnsignedLong(position) != ElementFactory.toUnsignedLong(cachedLineEnd)) {
			cachedLineEnd = ElementTreeUtil.areaEndOffset(doc, position);
		}
		return cachedLineEnd;
	}
}
