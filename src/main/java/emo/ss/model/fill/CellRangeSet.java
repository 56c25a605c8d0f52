/*
 * Collects the workbook's current selection, or a one-off replacement left in cachedSelection, as
 * rectangles and answers layout questions about them for a fill. fromSelection builds the set and,
 * when asked to prepare, runs markOverlaps, which sets the bounding box in left/top/right/bottom
 * and the per-rect flags. isMarked and collectSpans read those flags, so they need a prepared set.
 * collectSpans reads one line across the bounding box and leaves merged, sorted spans in
 * sortedRows and sortedCols. absorbRect and setOrientation reuse the same four bound fields for
 * the first rect, so their results depend on the order of calls.
 */
package emo.ss.model.fill;

import emo.book.model.Workbook;
import app.doors.CellRange;

import java.util.Vector;

public class CellRangeSet {

	/**
	 * After markOverlaps, left, top, right and bottom hold the bounding box. absorbRect overwrites
	 * them with the first rect's bounds and may move top or left.
	 */
	int bottom;
	int left;
	int right;
	boolean overlapFound;
	int top;
	boolean cleared;
	/**
	 * Line index last read by collectSpans: a column when horizontal, a row otherwise.
	 */
	int pivot;
	/**
	 * Span ends from collectSpans, sorted together with sortedRows, which holds the matching
	 * starts. Both are rows when horizontal and columns otherwise.
	 */
	int[] sortedCols;
	boolean horizontal;
	int[] sortedRows;
	protected int progress;
	int[] selectIds;
	/**
	 * Width (right - left) or height (bottom - top) as chosen by setOrientation, which is one less
	 * than the cell count.
	 */
	int span;
	int[][] scratch;
	/**
	 * Each rect is {left, top, right, bottom}, inclusive, in CellRange start/end column and row
	 * order.
	 */
	int[][] rects;
	int rectCount;
	/**
	 * One byte per rect: bit 1 is set when it intersects another rect, bit 2 when it lies inside
	 * one. This stays null until markOverlaps runs.
	 */
	byte[] flags;

	// a prepared range set, a single CellRange or an int[] rect used once in place of the selection
	public static Object cachedSelection;

	/**
	 * With markNow false, flags stays null so fromSelection can decide whether to mark.
	 */
	protected CellRangeSet(int[] selectIds, int[][] outRects,
			boolean markNow) {
		this.selectIds = selectIds;
		this.rects = outRects;
		this.rectCount = outRects.length;
		this.horizontal = true;
		if (markNow)
			markOverlaps();
	}

	public static CellRangeSet fromSelection(Workbook workbook,
			boolean prepare, boolean adjust) {

		// cachedSelection is read once and cleared, so a prepared set or replacement range applies
		// to a single call only.
		Object pending = cachedSelection;
		cachedSelection = null;

		if ((pending != null)
				&& ((pending instanceof CellRangeSet))) {
			// A prepared set is returned as it stands, and prepare and adjust are ignored.
			return ((CellRangeSet) pending);
		}
		int[] ids = workbook.getSelectID();
		int idCount = ids.length;
		Vector<CellRange> ranges = null;
		int count = 1;
		// When a replacement range is pending, only it is used, so count stays 1.
		if (pending == null) {
			ranges = workbook.getSelectVector();
			count = ranges.size();
		}
		// No selected ranges, or no selection ids, yields null.
		if ((count > 0) && (idCount > 0)) {
			int[][] outRects = new int[count][];
			if (pending == null) {
				for (int i = 0; i < count; i++) {
					CellRange range = ranges.elementAt(i);
					outRects[i] = new int[] {
							range.getStartColumn(),
							range.getStartRow(),
							range.getEndColumn(),
							range.getEndRow() };
				}
			} else {
				if ((pending instanceof CellRange)) {
					CellRange range = (CellRange) pending;
					outRects[0] = new int[] { range.getStartColumn(),
							range.getStartRow(),
							range.getEndColumn(),
							range.getEndRow() };
				} else {
					// Any other pending object fails this int[] cast. The array is stored without
					// copying, so absorbRect can change the caller's array.
					outRects[0] = ((int[]) pending);
				}
			}
			CellRangeSet rangeSet = new CellRangeSet(ids, outRects,
					false);
			if (prepare) {
				// prepareRanges marks overlaps and returns false, so this null return is not
				// taken. For a replacement range, flags is still null and gets marked below.
				if ((pending == null)
						&& (rangeSet
								.prepareRanges(workbook, adjust)))
					return null;
				if (rangeSet.flags == null)
					rangeSet.markOverlaps();
			}
			return rangeSet;
		}
		return null;
	}

	// Returns 0 if the first rect already reaches the end of the given one,
	// 2 or 1 if the first rect grew toward its end or start, -1 otherwise.
	int absorbRect(int[] rect) {
		// Loads the first rect's bounds into the bound fields, then tries to grow the first rect
		// along a shared pair of edges and trims the given rect to the part that was added. With
		// first {2,5,4,8} and rect {2,5,4,12}, first becomes {2,5,4,12}, rect becomes {2,9,4,12},
		// and 2 is returned.
		int[] first = this.rects[0];
		this.left = first[0];
		this.right = first[2];
		this.top = first[1];
		this.bottom = first[3];

		int newLeft = rect[0];
		int newTop = rect[1];
		int newRight = rect[2];
		int newBottom = rect[3];
		if ((newLeft == this.left) && (newRight == this.right)) {
			// Same columns and top; the newBottom test still admits an empty rect whose bottom is
			// one above its top.
			if ((newTop == this.top) && (newBottom >= newTop - 1)) {
				if (newBottom <= this.bottom) {
					// When first already covers the rect, top moves to the row after it, or stays
					// at the shared top when both end together; first itself is not changed.
					if (newBottom != this.bottom)
						this.top = (newBottom + 1);
					else
						this.top = newTop;
					return 0;
				}
				first[3] = newBottom;
				rect[1] = (this.bottom + 1);
				return 2;
			}
			// Same bottom but reaching higher: first grows upward and rect keeps only the rows
			// above the old top.
			if ((newBottom == this.bottom) && (newTop < this.top)) {
				first[1] = newTop;
				rect[3] = (this.top - 1);
				return 1;
			}
		} else if ((newTop == this.top) && (newBottom == this.bottom)) {
			// Matching rows switch to column growth. horizontal stays false for later calls, since
			// the branch above never sets it back.
			this.horizontal = false;
			if ((newLeft == this.left) && (newRight >= newLeft - 1)) {
				if (newRight <= this.right) {
					if (newRight != this.right)
						this.left = (newRight + 1);
					else
						this.left = newLeft;
					return 0;
				}
				first[2] = newRight;
				rect[0] = (this.right + 1);
				return 2;
			}
			if ((newRight == this.right) && (newLeft < this.left)) {
				first[0] = newLeft;
				rect[2] = (this.left - 1);
				return 1;
			}
		}
		return -1;
	}

	/**
	 * Uses whatever bounds absorbRect or markOverlaps last left, so it must be called after one of
	 * them.
	 */
	void setOrientation(boolean horizontal) {
		this.horizontal = horizontal;

		int i;
		int j;
		if (this.horizontal) {
			i = this.right;
			j = this.left;
		} else {
			i = this.bottom;
			j = this.top;
		}

		this.span = (i - j);
	}

	// Computes the bounding box and flags intersecting rects; bit 2 marks a rect lying inside another.
	private void markOverlaps() {
		// Rect 0 seeds the bounding box. Every pair is tested once with inclusive bounds, so rects
		// that share only an edge line count as overlapping.
		this.flags = new byte[this.rectCount];
		for (int i = 0; i < this.rectCount; i++) {
			int[] rect = this.rects[i];
			int left = rect[0];
			int top = rect[1];
			int right = rect[2];
			int bottom = rect[3];
			if (i == 0) {
				this.left = left;
				this.top = top;
				this.right = right;
				this.bottom = bottom;
			} else {
				if (this.left > left)
					this.left = left;
				if (this.right < right)
					this.right = right;
				if (this.top > top)
					this.top = top;
				if (this.bottom < bottom)
					this.bottom = bottom;
			}
			for (int j = i + 1; j < this.rectCount; j++) {
				int[] jRect = this.rects[j];
				int jRight = jRect[2];
				if (left <= jRight) {
					int jLeft = jRect[0];
					if (jLeft <= right) {
						int jBottom = jRect[3];
						if (top <= jBottom) {
							int jTop = jRect[1];
							if (jTop <= bottom) {
								this.overlapFound = true;
								byte iFlag = 1;
								byte jFlag;
								// When one rect lies inside the other, only the inner one gets bit
								// 2. For two identical rects that is the later one, j.
								if ((jLeft >= left) && (jRight <= right)
										&& (jTop >= top)
										&& (jBottom <= bottom)) {
									jFlag = 3;
								} else {
									if ((left >= jLeft) && (right <= jRight)
											&& (top >= jTop)
											&& (bottom <= jBottom))
										iFlag = 3;
									jFlag = 1;
								}
								byte[] ownFlags = this.flags;
								ownFlags[i] = (byte) (ownFlags[i] | iFlag);
								byte[] otherFlags = this.flags;
								otherFlags[j] = (byte) (otherFlags[j] | jFlag);
							}
						}
					}
				}
			}
		}
	}

	void release() {
		// Also drops any pending cachedSelection. Afterwards isEmpty is true, and methods that
		// read rects must not be called.
		cachedSelection = null;
		this.rects = null;
		this.flags = null;
		this.selectIds = null;
		this.scratch = null;
		this.sortedCols = null;
		this.sortedRows = null;
	}

	boolean hasOverlap() {
		return this.overlapFound;
	}

	boolean isSingleRect() {
		return this.rectCount == 1;
	}

	// True once released or when no rect is held.
	boolean isEmpty() {
		return this.rects == null || this.rectCount == 0;
	}

	boolean allCoverIndex(int index) {
		// True when every rect is a single row (horizontal) or a single column at index. With no
		// rects it is true.
		for (int i = 0; i < this.rectCount; i++)
			if (!matchesLine(this.rects[i], this.horizontal, index))
				return false;
		return true;
	}

	boolean isRectangular() {
		int[] rect0 = this.rects[0];
		int firstLeft = rect0[0];
		int firstTop = rect0[1];
		int firstRight = rect0[2];
		int firstBottom = rect0[3];
		// Horizontal sets must share the first rect's columns; vertical sets must share its rows.
		for (int i = 1; i < this.rectCount; i++) {
			int[] rect_i = this.rects[i];
			if (this.horizontal) {
				if ((firstLeft != rect_i[0]) || (firstRight != rect_i[2]))
					return false;
			} else {
				if ((firstTop != rect_i[1]) || (firstBottom != rect_i[3]))
					return false;
			}
		}
		return true;
	}

	static boolean matchesLine(int[] rect, boolean horizontal,
			int index) {
		if (horizontal) {
			if ((rect[3] == index)
					&& (rect[1] == index)) {
				return true;
			}
		} else if ((rect[2] == index)
				&& (rect[0] == index)) {
			return true;
		}
		return false;
	}

	boolean prepareRanges(Workbook workbook, boolean adjust) {
		this.progress = 0;
		int n = this.rects.length;
		int minTop = Integer.MAX_VALUE;
		int maxBottom = 0;
		while (n-- > 0) {
			int[] rect = this.rects[n];
			if (minTop > rect[1])
				minTop = rect[1];
			if (maxBottom < rect[3])
				maxBottom = rect[3];
		}
		markOverlaps();
		return false;
	}

	boolean isMarked(int index) {
		// Bit 2 means the rect lies inside another, so collectSpans skips it. flags must already
		// be set.
		return (this.flags[index] & 0x2) != 0;
	}

	/**
	 * Reads column left + offset (horizontal) or row top + offset, and gathers the row or column
	 * spans of unmarked rects that cross it. Returns -1 when the line is outside the bounding box,
	 * 0 when no rect crosses it, and otherwise the number of merged spans.
	 */
	int collectSpans(int offset) {
		int c = this.rectCount;
		int i = 0;
		int x = -1;
		int[] starts = new int[c];
		int[] ends = new int[c];
		if (this.horizontal) {
			x = this.left + offset;
			if ((x > this.right) || (x < this.left))
				return -1;
			for (int k = 0; k < this.rectCount; k++) {
				if (!isMarked(k)) {
					int[] rect = this.rects[k];
					if ((x >= rect[0]) && (x <= rect[2])) {
						starts[i] = rect[1];
						ends[i] = rect[3];
						i++;
					}
				}
			}
		} else {
			int y = this.top + offset;
			if ((y > this.bottom) || (y < this.top)) {
				return -1;
			}
			for (int k = 0; k < this.rectCount; k++) {
				if (!isMarked(k)) {
					int[] rect = this.rects[k];
					if ((y >= rect[1]) && (y <= rect[3])) {
						starts[i] = rect[0];
						ends[i] = rect[2];
						i++;
					}
				}
			}
			x = y;
		}
		if (i == 0)
			return 0;
		this.pivot = x;

		// merge overlapping spans, starting over after each merge
		boolean bOverlapResolved = false;
		int first;
		int second;
		// For spans [5,8], [1,3], [7,10], the first and third merge into [5,10], so two spans
		// remain.
		while (!bOverlapResolved) {
			bOverlapResolved = true;
			for (first = 0; first < i - 1 && bOverlapResolved; first++) {
				int begin1 = starts[first];
				int end1 = ends[first];
				for (second = first + 1; second < i; second++) {
					int begin2 = starts[second];
					int end2 = ends[second];
					// The test is inclusive, so [1,3] and [4,6] stay separate while [1,4] and
					// [4,6] merge. The merged span keeps slot first, and the last span moves into
					// slot second.
					if ((begin1 <= end2) && (end1 >= begin2)) {
						bOverlapResolved = false;
						if (begin1 > begin2)
							starts[first] = begin2;
						if (end2 > end1)
							ends[first] = end2;
						i--;
						if (second != i) {
							starts[second] = starts[i];
							ends[second] = ends[i];
						}
						break;
					}
				}
			}
		}
		// sort the spans by start
		for (first = 0; first < i - 1; first++) {
			// Selection sort: the smallest start from first onward is swapped forward along with
			// its end, so [5,10], [1,3] come out as [1,3], [5,10].
			int begin1 = starts[first];
			second = first;
			for (int next = first + 1; next < i; next++) {
				int k = starts[next];
				if (begin1 > k) {
					second = next;
					begin1 = k;
				}
			}
			if (second != first) {
				starts[second] = starts[first];
				starts[first] = begin1;
				int tmp = ends[first];
				ends[first] = ends[second];
				ends[second] = tmp;
			}
		}
		// sortedRows gets the starts and sortedCols the ends, whatever the orientation.
		this.sortedRows = starts;
		this.sortedCols = ends;
		return i;
	}

	public int getTop() {
		return top;
	}

	public int getBottom() {
		return bottom;
	}

	public int getRight() {
		return right;
	}

	public int getLeft() {
		return left;
	}

	public boolean isHorizontal() {
		return horizontal;
	}

}
