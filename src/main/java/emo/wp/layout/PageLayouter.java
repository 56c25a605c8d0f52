/*
 * Lays out a word-processing document page by page on demand, and keeps a bit map of the pages
 * that are already laid out. A pass enters through findCaretView. It resets the pass in
 * resolveOffset and then runs layoutVisible, which finds its start view with locatePageStart; that
 * in turn fixes the current page range through layoutPageStart, getReadPageArea and
 * computePageRange before the base layoutSection runs. layoutNextView stamps each page's number,
 * sets its bit and, once the body has passed pageEnd, moves on with layoutScreens. tryLayoutAround
 * and layoutPageAt lay out a chosen page out of turn, parking the layouter state in the document
 * view's saved fields for layoutNextView to restore, while computePageSize, fitPageSize and
 * alignSectionView derive page size and margins from the view's bounds.
 */
package emo.wp.layout;

import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.api.text.view.FragmentSource;
import emo.i.i.layout.LayoutView;
import app.table.model.TableModel;
import emo.interfacekit.table.TableUtils;
import emo.interfacekit.table.TableUtils2;
import emo.commonkit.MeasureUtil;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.TextLayoutUtil;
import emo.simpletext.control.STWord;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

import java.util.Vector;

public class PageLayouter extends BasePageLayouter {

	/**
	 * pageNumber is the 1-based current page and pageIndex is the child index of its view in the
	 * document view; computePageRange sets pageNumber to that index plus 1.
	 */
	private int pageNumber = 1, pageIndex;
	
	/**
	 * Page size and side margins, written by computePageSize or fitPageSize and copied into
	 * paraAttrs by alignSectionView; refreshLayout compares them with a tolerance of 2.
	 */
	private int pageWidth, pageHeight, marginLeft, marginRight;
	
	/**
	 * Grown on demand by ensureBits and released by dispose; page n lives in byte (n-1)/8, highest
	 * bit first.
	 */
	private byte[] pageBits; // 每一位标记一页是否已布局
	
	/**
	 * Holds a start and an end offset, plus a third entry when computePageRange finds the start
	 * not below the end.
	 */
	private Vector<Long> pageRange = new Vector<Long>(2); // 当前页区域
	
	/**
	 * pageEnd stays 0 until a range is known, and needsLayout reports nothing to do while it is 0.
	 */
	private long pageStart, pageEnd; // 当前页区域
	
	/**
	 * Set when the document view neither has the offset among pooled pages nor can load it;
	 * layoutNextView then sleeps 200 ms and clears it instead of laying out.
	 */
	private volatile boolean layoutPending;

	/**
	 * Set by refreshLayout when the page geometry changed by more than the tolerance, and read
	 * through isDirty.
	 */
	private boolean needsRelayout;

	/**
	 * Zeroed at the end of every visible layoutVisible pass.
	 */
	private long pendingOffset; // 获取当前页区域时所暂时保存的布局偏移量
	
	/**
	 * currentFragment and currentOffset are the outputs of locatePageStart: the fragment and the
	 * document offset a pass starts from, with currentOffset -1 when none was found.
	 */
	private LayoutView currentFragment;
	
	/**
	 * lastLayoutMark and layoutMarkEnd are the dirty range snapshot taken by markTime; a
	 * lastLayoutMark of 0 means no mark.
	 */
	private long currentOffset, lastLayoutMark, layoutMarkEnd;
	
	/**
	 * True only while findCaretView or layoutPageAt runs layoutVisible; isSpecialLayout checks it.
	 */
	private boolean inLayout;
	// choice: layout direction and the over-table wrap state are plain state that this layouter sets and reads (saved in layoutPage2, restored from the DocumentView)
	private int layoutDirection;
	/**
	 * needsLayout refuses to report a page end while either over-table value is set; layoutPageAt
	 * saves both and layoutNextView restores them.
	 */
	private boolean overTableWrap;
	private Paragraph[] overTables;
	// The start offset of the page range laid out from a page (set in the page lookup, saved with the layouter state).
	private long limitOffset;

	/**
	 * Sizes the page when revision balloons are shown. With first true it sets pageWidth,
	 * pageHeight and the margins for a w by h area: a narrow area takes a 10:7 height, a wider one
	 * height h with a text width of min(w, ratio*h) plus the balloon width measured by ViewUtil.
	 * With first false it tries half the width at ratio 0.9 and redoes the full width at the
	 * default ratio when that half page is too narrow. Returns the balloon space.
	 */
	private float fitPageSize(STWord partEditor, Document2 document, int w, int h,
			float maxSpace, float showTip, int r, boolean first, float ratio) {
		// Balloon side: 0 puts the extra space on the left margin and 1 on the right, as the
		// margin lines below show.
		int type = ((WPDocument) document).getRevisionEditor().getBalloonSide();
		float space = 0f;
		// A zero ratio selects the default 0.77 width-to-height ratio.
		float rat = ratio == 0 ? 0.77f : ratio;
		if (first) {
			float width;
			// Example: w=600 and h=1000 give 0.6, so pageHeight = round(6000/7) = 857 and
			// pageWidth = max(700, maxSpace).
			if (w / (float) h < 0.7) {
				pageHeight = Math.round(w * 10 / 7f);
				int round = Math.round(h * 0.7f);
				pageWidth = (round > maxSpace) ? round : Math.round(maxSpace);
				width = 0f;
			} else {
				pageHeight = h;
				pageWidth = (w > maxSpace) ? w : Math.round(maxSpace);
				// Example: w=1000, h=1200 and maxSpace=500 at ratio 0.77 give width = min(1000,
				// 924) = 924.
				width = (w > maxSpace) ? Math.min(w, Math.round(rat * pageHeight)) : 0f;
			}
			float extra;
			// A nonzero width means the text width is fixed, so the page grows by the balloon
			// width measured with 6.5% edges on both sides.
			if (width != 0f) {
				float edge = width * 0.065f;
				extra = ViewUtil.computeBalloonWidth(document, this.attrSet, width,
						edge, edge, partEditor, true);
				pageWidth = Math.round(width + extra);
			} else {
				extra = 0f;
			}
			float pageConWidth = 0.935f;
			// Type 1 with no fixed text width keeps the whole page as text width when it is wide
			// enough; otherwise it derives the text width, e.g. pageWidth 1000 and showTip 100
			// give (1000-100-40)/0.935 ≈ 919.8 and a space of about 80.2.
			if (r == 1 && width == 0f) {
				if (pageWidth >= (showTip + 35f) / 0.065f) {
					width = pageWidth;
				} else {
					width = (pageWidth - showTip - 40f) / pageConWidth;
					space = pageWidth - width;
				}
			} else if (r != 0 || width != 0f) {
				space = extra;
			} else {
				// Type 0 with no fixed text width adjusts both the threshold and the divisor by
				// showTip and its square.
				float tip = 0.065f * showTip;
				float tipSquare = showTip * showTip;
				if (pageWidth >= 35f / (0.065f + tip - showTip - tipSquare)) {
					width = pageWidth;
				} else {
					pageConWidth = 0.935f - tip + showTip + tipSquare;
					width = (pageWidth - 40) / pageConWidth;
					space = pageWidth - width;
				}
			}
			
			// The comment handler registered under id 3, if present, receives the balloon space.
			if (document.existHandler(3)) {
				CommentHandler handler = (CommentHandler) document.getHandler(3);
				handler.setAddWidthForBalloon(space);
			}
			
			// Both minimums are applied after every branch.
			this.pageWidth = Math.max(MeasureUtil.toPixelsInt(160.0f), this.pageWidth);
			this.pageHeight = Math.max(MeasureUtil.toPixelsInt(71.0f), this.pageHeight);
			
			// 批注框宽度加在批注所在一侧的页边距上
			float margin = width * 0.065f;
			// Example: a text width of 924 gives margins of round(60.06) = 60, with the space
			// added on the balloon side.
			this.marginLeft = Math.round(type == 0 ? margin + space : margin);
			this.marginRight = Math.round(type == 1 ? margin + space : margin);
		} else {
			// The half-width attempt at ratio 0.9 sets the space this method returns.
			space = fitPageSize(partEditor, document, Math.round(w / 2f),
					h, maxSpace, showTip, r, true, 0.9f);
			// If the text part of the half-width page is under 0.9 of the height, the full width
			// is redone; the returned space still comes from the half-width try.
			if (!((this.pageWidth - space) / (float) h >= 0.9)) {
				fitPageSize(partEditor, document, w, h, maxSpace,
						showTip, r, true, 0);
			}
		}
		return space;
	}

	/**
	 * 查找空闲页的函数，查找所有未设置的点，找到后到它两边查找一个能容纳多页的区域，
	 * 其折中位置最接近这个未设置的点。
	 * @param startPage		查找的开始页
	 * @param endPage		查找的结束页
	 * @return 最接近开始页的空闲区域折中的位置
	 */
	private int findFreePage(int startPage, int endPage) {
		// The forward result is a set page only when no free run was found forward, and then the
		// search runs backward from startPage.
		int bSearch = searchFreeEdge(startPage, endPage, true);
		if (isBitSet(bSearch)) {	// 第一次尝试向后查找
			bSearch = searchFreeEdge(startPage, endPage, false);
		}
		this.logMessage("foece layout : " + bSearch);
		return bSearch;
	}
	
	/**
	 * @param first 为 true 时向后查找，否则向前查找
	 * @return 空闲区域的一个适当位置
	 */
	private int searchFreeEdge(int startPage, int endPage, boolean first) {
		// startEdge is the first free page met, num marks that a free run has begun, and edge is
		// the last free page of that run, or -1 when the scan ran out first.
		int endEdge = 0, num = 0, startEdge = -1;
		int edge;
		e: {
			// Example: with pages 1-3 and 10 laid out and a forward scan over 1..20, the run
			// starts at 4, page 10 ends it at 9, and the result is (4+9)/2 = 6.
			if (first) {
				// 开始处的边缘
				for (; startPage <= endPage; startPage++) {
					if (!isBitSet(startPage) && num == 0) {
						startEdge = startPage;
						num = 1;
					} else if (isBitSet(startPage) && num != 0) {
						edge = startPage - 1;
						break e;
					}
				}
			} else {
				// 结束处的边缘
				for (; startPage > 0; startPage--) {
					if (!isBitSet(startPage) && num == 0) {
						startEdge = startPage;
						num = 1;
					} else if (isBitSet(startPage) && num != 0) {
						edge = startPage + 1;
						break e;
					}
				}
			}
			edge = -1;
		}

		if (edge == -1) {
			if (first) {
				endEdge = endPage;
			}
		} else {
			endEdge = edge;
		}
		// With no free page, num stays 0 and the loop variable has run past the range: endPage+1
		// forward, capped to endPage, or 0 backward.
		int n0 = (num != 0) ? (endEdge + startEdge) / 2 : startPage;
		return Math.min(n0, endPage);
	}

	/**
	 * Binary search over the document view's children between the indexes startPage and endPage
	 * for one on page pageNum. A match at either end returns that end; otherwise it recurses into
	 * the half chosen by the middle child's page number, and an empty range returns max(0,
	 * endPage).
	 */
	private int searchPageIndex(DocumentView document, int startPage,
			int endPage, int pageNum) {
		int value = (endPage + startPage) / 2;
		if (startPage > endPage) {
			return Math.max(0, endPage);
		}
		int start = document.getParagraphAt(startPage).getPageNumber();
		int end = document.getParagraphAt(endPage).getPageNumber();
		int compute = document.getParagraphAt(value).getPageNumber();

		if (start != pageNum) {
			if (end == pageNum) {
				startPage = endPage;
			} else if (start == pageNum) {
				startPage = value;
			} else if (compute > pageNum) {
				startPage = searchPageIndex(document, startPage, value - 1,
						pageNum);
			} else {
				startPage = searchPageIndex(document, value + 1, endPage,
						pageNum);
			}
		}
		return startPage;
	}


	/**
	 * Walks the fragment chain from the view at index from and returns the first later fragment
	 * whose start offset equals offset. It returns null when the indexed view is null, when that
	 * view itself already starts at offset, or when the chain ends without a match.
	 */
	private LayoutView findFragmentAt(Document2 document, FragmentSource src, int from, long offset) {
		LayoutView fragView = src.getView(from);

		if (fragView != null && fragView.getStartOffset(document) != offset) {
			do {
				fragView = fragView.getNextFrag();

				if (fragView == null) {
					return null;
				}
			} while (fragView.getStartOffset(document) != offset);
			return fragView;
		}
		return null;
	}
	
	/**
	 * 确定跨页段落的关键参数。
	 */
	private ParagraphView locatePageStart(PageView2 container, ParagraphView paragraph, ParagraphView next, 
			long index, long end, boolean visible) {
		// located is the view holding the start offset; in visible mode the walk starts from the
		// left probe given by layoutVisible and treats located as its target, otherwise it starts
		// from located.
		ParagraphView located = ViewUtil.toParagraphView(container.getViewByOffset(index)); // choice: index is a document offset here (getAreaMask(index) below)
		ParagraphView paragraph0 = visible ? paragraph : located;
		long areaType = WpTextUtils.getAreaMask(index);
		// 可见区域的底部坐标，超过它的段落不再考虑
		com.android.a.a.ae rect;
		int y;
		if (visible && (rect = container.getScaledParentBounds()) != null) { // choice: getVisibleRect -> DocumentView.getScaledParentBounds, the visible area in layout units (null when unknown)
			y = rect.b + rect.d;
		} else {
			y = 0;
		}
		currentFragment = null;
		currentOffset = -1;
		// The walk sets currentOffset to the start of the first usable fragment, going back past
		// views with no child and views whose first fragment is an empty table node; if it finds
		// none, currentOffset stays -1 and the final call uses index.
		if (paragraph0 != null && located != null && visible || paragraph0 != null && !visible) {
			boolean flag = true;
			outer: while (paragraph0 != null) {
				currentOffset = -1;
				// 可见布局时先跳到定位到的段落
				if (visible && flag && next != paragraph0 && (next != null || paragraph0.getIndex() != 0)
						&& located.getIndex() > paragraph0.getIndex()) {
					paragraph0 = (ParagraphView) paragraph0.getNextView();
					continue;
				}
				if (visible && located.getIndex() == paragraph0.getIndex() - 1) {
					paragraph0 = located;
					flag = false;
				}
				// Views are examined here in visible mode, when they are on the current page, or
				// while the container needs a full layout.
				found: {
					if (visible || paragraph0.getPageNumber() == this.pageNumber || container.needsFullLayout()) {
						LayoutView childView = paragraph0.getChildView();
						currentFragment = childView;
						if (childView != null) {
							LayoutView childView1 = childView.getChildView();
							currentFragment = childView1;
							// A fragment of type 4 that TableUtils2 reports empty gives no usable
							// start, so the walk moves to the previous view.
							if (childView1 != null && childView1.getElement() != null) {
								if (!currentFragment.isFrag() || currentFragment.getType() != 4
										|| !TableUtils2.isEmptyNode(currentFragment)) {
									currentOffset = currentFragment.getStartOffset(document2);
									break outer;
								}
								paragraph0 = (ParagraphView) paragraph0.getPreView();
							} else {
								// A grandchild without an element falls back to the start of the
								// paragraph at index, or 0, and ends the walk.
								if (currentFragment != null) {
									Paragraph element = document2.getParagraph0(index);
									currentOffset = (element != null) ? element
											.getStartOffset(document2) : 0;
									break found;
								}
								// With no grandchild, the walk keeps going backward only for the
								// two area masks tested here; any other area stops it with
								// paragraph0 null.
								if (areaType != 3458764513820540928L && areaType != 4611686018427387904L) {
									paragraph0 = null;
								} else {
									LayoutView preView = paragraph0.getPreView();
									currentFragment = preView;
									if (preView == null) {
										currentFragment = null;
										currentOffset = 0;
										break outer;
									}
									paragraph0 = (ParagraphView) preView;
									flag = false;
								}
							}
						} else {
							paragraph0 = (ParagraphView) paragraph0.getPreView();
							flag = false;
						}
						// In visible mode a previous view whose y is at or past the b plus d of
						// the bounds ends the walk.
						if (visible
								&& paragraph0 != null
								&& y <= paragraph0.getY()) {
							paragraph0 = null;
						}
						currentFragment = null;
						continue;
					}
					// 段落不属于当前页，直接定位到当前页
					paragraph0 = ViewUtil.findParagraphView(container, pageNumber, 1);
					// Layout then runs forward from index on the current page.
					layoutDirection = 1;
					currentOffset = index;
				}
				currentFragment = null;
				break;
			}
		}
		long offset = currentOffset;
		// Passes the offset found, or index when none was found, to layoutPageStart, which sets
		// this pass's page range.
		this.layoutPageStart(container, (offset >= 0 ? offset : index), end);
		return paragraph0;
	}

	/**
	 * Finds the page range around offset; a negative offset falls back to limit, or to 0. If no
	 * pooled page covers the offset and the view cannot load it, layoutPending is set and null
	 * returned. Otherwise the range of the page view at that offset comes from computePageRange
	 * and, when valid, pageIndex is set and the shared pageRange vector is returned. Every other
	 * outcome logs and returns null.
	 */
	private Vector<Long> getReadPageArea(Document2 document, PageView2 container,
			long offset, long limit, boolean visibility) {
		DocumentView d = container.getDocumentView();
		if (d != null) {
			offset = (offset < 0) ? Math.max(limit, 0) : offset;
			boolean pooled = hasPageAt(document, d, offset);
			this.layoutPending = !pooled
					&& !d.ensureLayoutForOffset(offset, visibility);
			
			if (!layoutPending) {
				ParagraphView view = ViewUtil.findParagraphView(d, offset, false);
				if (!isInvalid(view) || (view != null && pooled)) {
					computePageRange(document, view, offset, -1);
					if (isValidRange(this.pageRange)) {
						this.pageIndex = view.getIndex();
						return pageRange;
					}
				}
				this.logMessage("get the read page area error");
			}
		}
		return null;
	}

	/**
	 * Refills pageRange for the page view newLay, widened by the caller's bounds (an oldEnd of -1
	 * leaves the page end alone), and sets pageNumber to the view's index plus 1. If the page
	 * starts inside an earlier table, the start moves to at least that table's end; an end inside
	 * a table grows to the table's end. Example: page 100..250, oldStart 120, table 80..180 at
	 * 100: start = max(min(120,100), 180) = 180.
	 */
	private Vector<Long> computePageRange(Document2 document, ParagraphView newLay,
			long oldStart, long oldEnd) {
		this.pageRange.clear();

		long newStart = ViewUtil.getLastChildStart(newLay, document);
		long newEnd = ViewUtil.lastEndOffset(newLay, document);

		// 1. 获取文档区间
		long start = Math.max(0, newStart);
		long end = Math.max(0, newEnd);
		long oldSt = Math.min(oldStart, start);
		long oldEd = Math.max(oldEnd, end);

		// 2. 区间的边界落在表格内时扩展到表格的结束位置
		TableModel table1 = TableUtils.findTableAtOffset(start, document);
		TableModel table2 = TableUtils.findTableAtOffset(end, document);
		long tableStart = 0;
		if (table1 != null) {
			tableStart = table1.getStartOffset();
			if (tableStart < start) {
				oldSt = Math.max(oldSt, table1.getEndOffset());
			}
		}

		if (table2 != null) {
			oldEd = Math.max(oldEd, table2.getEndOffset());
		}

		pageRange.add(oldSt);
		pageRange.add(oldEd);

		// The third entry is the start of the table at the page start, or 0 without one;
		// isValidRange still accepts equal bounds.
		if (oldSt >= oldEd) {
			pageRange.add(tableStart);
		}
		this.pageNumber = newLay.getIndex() + 1;
		return pageRange;
	}

	/**
	 * 在开始对当前页进行布局前，准备一些信息
	 */
	private void updatePageOffsets(PageView2 container, ParagraphView startUse, ParagraphView endUse) {
		// When endUse lies on a later page than startUse, layoutOffset and pendingOffset move to
		// the end of the child view at index endUse's page number minus 1, if that end is
		// positive. Otherwise layoutOffset becomes pageEnd unless pageEnd is 0. A dirty end from
		// markTime beyond the result wins in both cases.
		DocumentView docView = container.getDocumentView();
		if (docView != null && startUse != null && endUse != null) {
			int index = endUse.getPageNumber();
			if (index > startUse.getPageNumber()) {
				index = index - 1;
				ParagraphView paragraph = docView.getParagraphAt(index);
				long offset = (paragraph != null && document2 != null) ? ViewUtil
						.lastEndOffset(paragraph, document2) : 0;
				if (offset > 0) {
					pendingOffset = layoutOffset = offset;
				}
			} else {
				layoutOffset = (pageEnd == 0 ? layoutOffset : pageEnd);
			}
		}
		if (layoutMarkEnd > layoutOffset) {
			pendingOffset = layoutOffset = layoutMarkEnd;
		} 
	}
	
	/**
	 * True when any page from index up to min(max, index+count), or from index down to max(1,
	 * index-count), has a clear bit; e.g. index 5, count 10 and max 8 check 5..8 and then 5..1.
	 */
	private boolean isFreeRange(int index, int max, int count){
		int end = (int) Math.min(max, index + count);		
		for (int i = index; i <= end; i++) {
			if (!isBitSet(i))
				return true;
		}
		
		int start = (int) Math.max(1, index - count);		
		for (int i = index; i >= start; i--) {
			if (!isBitSet(i))
				return true;
		}
		return false;
	}


	/**
	 * Lays out page index out of turn, returning true only when the child view at index-1 covers
	 * no offsets. Otherwise it snapshots the layouter state and runs a hidden layoutVisible over
	 * that view's offsets with the page number forced to index. It then writes the snapshot into
	 * the view's saved fields, restores page number and bounds, and resumes with
	 * layoutNextView(true), which reads those fields back; it returns false in every such case.
	 */
	private boolean layoutPageAt(PageView2 document, int index) {
		DocumentView doc = document.getDocumentView();
		this.document2 = document.getDocument();
		doc.ensureLayoutAtIndex(index, true);

		ParagraphView lay = doc.getParagraphAt(index - 1);

		long sLayOffset = (lay != null) ? ViewUtil.getLastChildStart(lay, this.document2) : 0;
		long eLayOffset = (lay != null) ? ViewUtil.lastEndOffset(lay, this.document2) : 0;
		if (sLayOffset >= eLayOffset) {
			return true;
		} else {
			// 备份所有布局器的状态
			int mPageNumber = pageNumber;
			long mPageStart = pageStart;
			long mPageEnd = pageEnd;
			ParagraphView oldLay = viewCursor.getCurrentParagraph();
			if (oldLay != null) {
				oldLay.getPreView();
			}
			int oldLayFragIndex = viewCursor.getBodyIndex();
			LayoutView oldLFV = viewCursor.getBodyPending();
			LayoutView oldSplitFragment = null;
			int oldSplitFragIndex = 0;
			if (endNoteView != null) { // choice: the twin BasePageLayouter.layoutElement reads the tail index/view (getSplitFragIndex returns getTailIndex) under endNoteView != null
				oldSplitFragIndex = viewCursor.getTailIndex();
				oldSplitFragment = viewCursor.getSplitFragment();
			}
			int oldLayMode = layoutMode;
			int oldLayDirect = layoutDirection;
			boolean oldOverTableWrap = overTableWrap;
			Paragraph[] oldOverTables = overTables;
			int oldPageInf = pageInfo;
			int oldOverTableIndex = viewCursor.getOverTableIndex();
			LayoutView oldOverTableView = viewCursor.getOverTableView();
			boolean oldLayFragment = layingFragment;
			long oldLay_LimitOffset = limitOffset;
			long oldLay_LayOffset = layoutOffset;

			// The hidden pass starts from a fresh style context, using this class's fillDocStyle,
			// with both float lists emptied.
			endLimit = this.document2.getAreaEndOffset(0); // choice: twin BasePageLayouter.layoutElement: endLimit = getAreaEndOffset(0L); lastOffset = 0L; then fillDocStyle
			lastOffset = 0;
			this.document = (AttributeStyleManager) this.document2.getAttributeStyleManager(); // piece 2's styleManager is document (its slot)
			fillDocStyle(this.document2, attrSet);
			TextLayoutUtil.setBit(TextLayoutUtil.setBit(TextLayoutUtil.setBit(
					TextLayoutUtil.setBit(0, 6, true), 3, true), 4, true), 16, true);
			leftFloats.clear(); // choice: the same twin clears leftFloats and rightFloats after the same setBit flags
			rightFloats.clear();

			// Here the start is below the end, so this is always the view's end offset.
			layoutOffset = eLayOffset <= sLayOffset ? sLayOffset - eLayOffset + sLayOffset
					: eLayOffset;
			
			document.layoutValid = false;
			layoutDirection = 1;
			document.resetLayout();
			attrSet.layoutStart = sLayOffset;
			attrSet.layoutEnd = layoutOffset;
			// inLayout lets isSpecialLayout end the hidden pass at the page end; attrSet's range
			// is reset to -1 right after it.
			inLayout = true;
			this.pageNumber = index;
			layoutVisible(document, null, 0, sLayOffset, layoutOffset, 0, false);

			inLayout = false;
			attrSet.layoutStart = -1;
			attrSet.layoutEnd = -1;
			// Without an earlier current paragraph the snapshot is not stored and layoutNextView
			// is not called.
			if (oldLay == null) {
				return false;
			} else {
				// 恢复布局器的状态
				viewCursor.restored = true;
				document.savedFragIndex = oldLayFragIndex;
				document.savedFragView = oldLFV;
				document.savedSplitFragIndex = oldSplitFragIndex;
				document.savedSplitFragment = oldSplitFragment;
				document.savedLayoutMode = oldLayMode;
				document.savedDirty = false;
				document.savedLayoutDirection = oldLayDirect;
				document.savedOverTableWrap = oldOverTableWrap;
				document.savedOverTables = oldOverTables;
				document.savedPageInfo = oldPageInf;
				document.savedOverTableIndex = oldOverTableIndex;
				document.savedOverTableView = oldOverTableView;
				document.savedLayoutFragment = oldLayFragment;
				document.savedLimitOffset = oldLay_LimitOffset;
				document.savedLayoutOffset = oldLay_LayOffset;
				document.savedParagraph = oldLay;
				pageNumber = mPageNumber;
				pageStart = mPageStart;
				pageEnd = mPageEnd;
				oldLay = document.savedParagraph;
				Paragraph paragraph = oldLay.getElement();
				// A missing element falls back to the section at the restored pageStart before
				// hidden sections are skipped.
				if (paragraph == null) {
					logMessage("the element of old layout page is null");
					paragraph = this.document2.getSection(pageStart);
				}
				oldLay.setElement(skipHiddenSections(paragraph, document)); // choice: the same step as the first-commit BasePageLayouter.7:592 startState.setElement(skipHiddenSections(section, view)): the first visible section from here
			}
		}

		layoutNextView(true); // choice: this file's layoutPage2 override is now layoutNextView (BasePageLayouter.21's first-commit name)
		return false;
	}

	/**
	 * 判断视图是否整个落在同一个表格的内部
	 */
	private boolean isInTable(ParagraphView view) {
		long start = ViewUtil.getLastChildStart(view, document2);
		long end = ViewUtil.lastEndOffset(view, document2);
		TableModel table1 = TableUtils.findTableAtOffset(start, document2);
		TableModel table2 = TableUtils.findTableAtOffset(end, document2);
		// Both ends must lie in the same table, which must start before and end after them; a view
		// sharing an end with the table does not count.
		return table1 != null && table1 == table2 && table1.getStartOffset() < start
				&& table1.getEndOffset() > end;
	}

	/**
	 * Needs at least two entries with the first not above the second; a third entry is ignored.
	 */
	private boolean isValidRange( final Vector<Long> range) {
		return range != null && range.size() >= 2 && range.get(0) <= range.get(1);
	}
	
	/**
	 * Shifts the document view's pooled window after a page: when the pool is non-empty and
	 * position-1 is at or after its start, the new range starts at position with one entry fewer.
	 * Example: 3 pooled pages from 2 and position 5 give setPooledRange(5, 2); with one pooled
	 * page the count is 0, pooling is switched off and -1 is passed as start.
	 */
	private void markLineBreaks(PageView2 document, int position) {
		if (document == null) {
			return;
		}
		DocumentView docView = document.getDocumentView();
		int size = docView.getPooledCount();
		int start = -1;
		int end = position - 1;
		if (size > 0 && end >= docView.getPooledStart()) {
			int last = size + end - 1;
			if (end <= last) {
				end++;
				int count = last - end + 1;
				if (count > 0) {
					start = end;
				}
				if (count <= 0) {
					docView.setPooling(false);
				}
				docView.setPooledRange(start, count);
			}
		}
	}


	/**
	 * Page n maps to byte (n-1)/8, and pages 0 and below map to byte 0; e.g. page 9 is in byte 1.
	 */
	private int byteIndexOf(int pageNum) {
		return Math.max(0,pageNum-1) / 8;
	}

	private void setDirty(boolean allow) {
		this.needsRelayout = allow;
	}

	/**
	 * Position in the byte counted from 8 down to 1; the mask is 1 << (offset-1), so page 1 is bit
	 * 0x80 and page 8 is bit 0x01.
	 */
	private int bitOffset(int pageNum) {
		return 8 - ((pageNum - 1) % 8);
	}
	
	/**
	 * 获取段落插入的位置
	 * @param document				文档
	 * @param paragraphView			段落视图
	 * @return 段落插入视图中的位置
	 */
	protected int insertPosition(DocumentView document, ParagraphView paragraphView){
		int count = document.getChildCount();
		int pos = 0;
		if (count != 0) {
			int index = paragraphView.getPageNumber();
			int finalIndex = paragraphView.getIndexInPage();
			// The result p means the new view goes after child p-1, and 0 means at the front; the
			// binary search only finds a start point, and the steps below refine it.
			int position = searchPageIndex(document, 0, count - 1, index);
			ParagraphView pv = document.getParagraphAt(position);
			done: {
				after: {
					if (pv == null || pv.getPageNumber() == index) {
						if (pv != null && pv.getPageNumber() == index) {
							// mark records the last step direction (0 back, 1 forward) so the walk
							// stops instead of swinging; it ends before the first child with a
							// larger index in page, or before one with an equal index.
							int mark = -1;					// 标记查找方向
							while (position < count && position >= 0) {	// 对齐位置
								ParagraphView cur = document.getParagraphAt(position);
								int cursor = cur.getIndexInPage();
								if (cur.getPageNumber() != index) {
									// A later page ends the walk before it; an earlier page leaves
									// through the after label, whose step adds one so the view
									// goes after that child.
									if (cur.getPageNumber() > index) {
										break;
									}
									break after;
								}
								if (cursor == finalIndex) {
									break;
								}
								if (cursor > finalIndex) {
									if (mark == 1) {
										break;
									}
									position--;
									mark = 0;
								} else {
									position++;
									if (mark == 0) {
										break;
									}
									mark = 1;
								}
								if (position < count && position >= 0) {
									continue;
								}
								if (position < 0) {
									return pos;
								}
								break;
							}
						}
						break done;
					}
					// No child on this page was found, so the walk steps toward the target page
					// until the page number changes: going back, it inserts after the changed
					// child; going forward, before it; and running off the front returns 0.
					int lastIndex = pv.getPageNumber();
					while (true) {		// 跳出循环的情况，定位到两个节点之间
						if (position >= count || position < 0) {
							break done;
						}
						position = (lastIndex > index) ? position - 1 : position + 1;
						if (position >= count || position < 0) {
							if (position < 0) {
								return pos;
							}
							break done;
						}
						if (lastIndex != document.getParagraphAt(position).getPageNumber()) {
							if (lastIndex > index) {
								break;
							}
							break done;
						}
						lastIndex = document.getParagraphAt(position).getPageNumber();
					}
				}
				position += 1;
			}
			pos = position;
		}
		return pos;
	}
	
	/**
	 * Runs the base fragment layout and sets the lowest result bit when the markTime dirty range
	 * reaches before index or past end. If the base returned 0 while the container wants a full
	 * layout, the flag is cleared, the range re-read and the base run once more unless the new
	 * range falls outside again. An exception ends the call with the last result.
	 */
	@Override
	protected int layoutFragments(DocumentView document, ParagraphView frag,
			ParaView pageSize, long index, long end, long page,
			int level, long lastStart, long lastEnd, boolean visible) {
		PageView2 document0 = (PageView2) document;
		int result = 0;
		try {
			result = super.layoutFragments(document, frag, pageSize,
					index, end, page, level, lastStart, lastEnd, visible);
			if ((lastLayoutMark != 0 && lastLayoutMark < index) || layoutMarkEnd > end) {
				result |= 1;
			}
			if (result == 0 && document0.needsFullLayout()) {
				document0.setNeedsFullLayout(false);
				this.markTime();
				if ((lastLayoutMark != 0 && lastLayoutMark < index) || layoutMarkEnd > end) {
					return result | 1;
				}
				result = super.layoutFragments(document, frag, pageSize,
						index, end, page, level, lastStart, lastEnd, visible);
			}
			return result;
		} catch (Exception e) {
			return result;
		}
	}

	/**
	 * Sets pageStart and pageEnd for a pass and returns its start offset. During a full layout the
	 * bounds are zeroed, pageNumber follows the view at startPage and startPage is returned.
	 * Otherwise an earlier nonzero dirty start replaces startPage, getReadPageArea fills pageRange
	 * and its bounds become the page bounds.
	 */
	protected long layoutPageStart(DocumentView document, long startPage, long endPage) {
		PageView2 page = (PageView2) document;
		if (page.needsFullLayout()) {
			pageStart = 0;
			pageEnd = 0;
			pageIndex = 0;
			DocumentView document0 = page.getDocumentView();
			ParagraphView paragraph = ViewUtil.findParagraphView(document0, startPage, false);
			if (paragraph != null) {
				this.pageNumber = paragraph.getIndex() + 1;
			}
			return startPage;
		}
		long start = lastLayoutMark;
		if (start == 0 || start >= startPage) {
			start = startPage;
		}
		getReadPageArea(this.document2, page, start, endPage, true);
		long areaStart;
		if (isValidRange(pageRange)) {
			areaStart = pageRange.get(0);
			endPage = pageRange.get(1);
		} else {
			areaStart = 0;
		}
		this.pageStart = areaStart;
		this.pageEnd = endPage;

		// layoutOffset is kept if it lies from pageStart up to its area's end, or if its area mask
		// is nonzero; otherwise layout stops at pageEnd.
		layoutOffset = (layoutOffset >= pageStart && layoutOffset < this.document2.getAreaEndOffset(layoutOffset))
				|| WpTextUtils.getAreaMask(layoutOffset) != 0 ? layoutOffset
				: pageEnd;
		return start;
	}

	/**
	 * Starts a pass by clearing the page bounds and dirty snapshot; unless a full layout is
	 * pending it takes a new markTime snapshot, where an earlier dirty start pulls startOffset
	 * back and otherwise a later dirty end pushes layoutOffset out. When the iterator is flagged
	 * for relayout, the page bits are cleared from the page of its end state or saved fragment
	 * onward. Returns the start offset.
	 */
	@Override
	protected long resolveOffset(DocumentView v_iterator, ViewIterator presetValues,
			long startOffset, long endOffset) {
		pageStart = 0;
		pageEnd = 0;
		pageIndex = 0;
		lastLayoutMark = 0;
		layoutMarkEnd = 0;
		PageView2 document = (PageView2) v_iterator;
		if (!document.needsFullLayout()) {
			markTime();
			if (lastLayoutMark < startOffset) {
				startOffset = lastLayoutMark;
			} else if(layoutMarkEnd > layoutOffset) {
				layoutOffset = layoutMarkEnd;
			}
		} else {
			ParagraphView paragraph = ViewUtil.findParagraphView(document.getDocumentView(), startOffset, false);
			if (paragraph != null) {
				this.pageNumber = paragraph.getIndex() + 1;
			}
		}

		// 清除上一视图的缓存
		ParagraphView lastParagraph = presetValues.getEndState(); // choice: end state and state as captured/reset in BasePageLayouter (state reset to Integer.MAX_VALUE)
		boolean oFragmentFlag = presetValues.needsRelayout(); // choice: the twin BasePageLayouter.layoutElement reads needsRelayout (the iterator's dirty flag, set when the view lists change) beside getEndState/getState
		if((lastParagraph != null) && oFragmentFlag){
			clearBits(lastParagraph.getPageNumber());
		}else if(oFragmentFlag){
			int fragIndex = presetValues.getState();
			if(fragIndex != Integer.MAX_VALUE){
				FragmentSource fragmentLay = fragmentSource;
				LayoutView fragment = fragmentLay.getView(fragIndex);
				if(fragment != null){
					long  offset = fragment.getStartOffset(this.document2);
					ParagraphView paragraph = ViewUtil.findParagraphView(document.getDocumentView(), offset, false);
					// Without a view at that offset, bits are cleared from page 1, which empties
					// the whole map.
					clearBits((paragraph != null)?paragraph.getIndex()+1:1);
				}
			}
		}
		return startOffset;
	}
	
	/**
	 * 清除视图块间隔视图缓存
	 * 
	 * @param pagePosition					间隔视图的起始位置
	 */
    protected void clearBits(int pagePosition){
    	// Clears the bit of pagePosition and of every later page: the rest of its byte bit by bit,
    	// then each later byte. Example: page 3 clears pages 3 to 8 and then bytes 1 onward.
    	// Nothing happens when the map is null or too short for the page.
    	if ((pageBits != null) && (pageBits.length * 8 > pagePosition)) {
    		int index = byteIndexOf(pagePosition);
    		int offset = bitOffset(pagePosition);
    		while (offset > 0) {	// 清除同一字节中其后的位
    			setBit(pagePosition, false);
    			offset--;
    			pagePosition ++;
    		}
    		while (++index < pageBits.length) {
    			pageBits[index] = 0;
    		}
    	}
    }

	/**
	 * The map is grown first, so setting a bit for a page beyond its end works.
	 */
	protected void setBit(int pageIndex, boolean set) {
		this.pageBits = ensureBits(pageIndex);

		int ai = byteIndexOf(pageIndex);
		byte oldV = this.pageBits[ai];
		int bi = bitOffset(pageIndex);
		int i = 1 << (Math.max(0, bi - 1));
		byte newV = (byte) (set ? (oldV | i) : (oldV & ~i));
		this.pageBits[ai] = newV;
	}

	@Override
	protected void fillDocStyle(Document2 abdoc, LayoutContext context) { // choice: overrides the base fillDocStyle (same form; the @Override and the super call show it)
		context.pageMode = true; // choice: paging = the context's pageMode
		super.fillDocStyle(abdoc, context);
		// pageMode is set before the base fill and the other two flags after it, so the base fill
		// cannot override them.
		context.showFormatMarks = false;
		context.readOnlyMode = true; // choice: not editable = readOnlyMode
	}
	
	/**
	 * Moves the layouter to the next page after the body passes pageEnd. It loads the pages at
	 * pEndOff and returns while they are pending. From the child after pageIndex it skips views
	 * lying wholly inside one table, then takes the page range of the last view reached and sets
	 * pageNumber, forward direction, limitOffset, layoutOffset and the bounds, stamping the
	 * cursor's current paragraph.
	 */
	protected void layoutScreens(PageView2 mView, long pEndOff,
			boolean visible) {
		DocumentView cView = mView.getDocumentView();
		if (cView == null) {
			return;
		}
		boolean forward = !visible;
		boolean pooled = hasPageAt(document2, cView, pEndOff);
		this.layoutPending = !cView.ensureLayoutForOffset(pEndOff, forward) && !pooled; // choice: as at line 352 (the same first-commit loadPagesAtOffset)

		if (layoutPending) {
			return;
		}
		LayoutView cLayout = cView.getParagraphAt(++pageIndex);

		if (!isInvalid(cLayout)) {
			// 向后跳过整页都在表格内的视图
			long start = -1;
			boolean flag = true;
			LayoutView nextView;
			// The first non-null view is always visited; later ones only while the previous view
			// lay inside a table.
			for (LayoutView view = cLayout; (start == -1 || flag) && view != null; view = nextView) {
				this.layoutPending = !pooled && !cView.ensureLayoutAtIndex(((ParagraphView) view) // choice: as at line 465 (the same first-commit loadPagesAtIndex)
						.getIndex() + 1, forward);
				if (layoutPending) {
					return;
				}
				ParagraphView paragraph = (ParagraphView) view;
				this.pageIndex = paragraph.getIndex();
				start = ViewUtil.getLastChildStart(view, this.document2);
				flag = this.isInTable(paragraph);
				nextView = view.getNextView();
				cLayout = view;
			}
			if (cLayout == null) {
				return;
			}

			ParagraphView paragraph = (ParagraphView) cLayout;
			if (isValidRange(pageRange = computePageRange(document2, paragraph, start, -1))) {
				this.pageNumber = (paragraph.getIndex() + 1);
				this.layoutDirection = 1;
				this.limitOffset = start;
				this.layoutOffset = pageRange.get(1);
				this.pageStart = pageRange.get(0);
				this.pageEnd = pageRange.get(1);
				ParagraphView paraStart = viewCursor.getCurrentParagraph();
				if (paraStart != null) {
					paraStart.setPageNumber(pageNumber);
					paraStart.setLayoutDirection(layoutDirection);
				}
				return;
			}
		}
		logMessage("layoutScrrens() method pageArea error");
	}

	/**
	 * Tells the container the page, index in page and vertical place to start at. A part view that
	 * allows multiple pages gets the reset values only. When paragraph is on page index, the walk
	 * goes back until a view has index in page paraIndex, ending on the earliest view reached if
	 * none does; a null paragraph falls back to child index-1, and with no view the index is 1 and
	 * the place 0.
	 */
	protected void setPageStart(PageView2 container,
			ParagraphView paragraph, int index, int paraIndex) {
		LayoutView paraView = paragraph;
		STWord partEditor = container.getWordView();
		boolean partView = ViewUtil.isPartView(container);
		float f = 0;
		if(partView && partEditor != null && partEditor.isAllowMultipage()){
			container.setPageLayout(-1, 1, 0); // choice: PageView2.setPageLayout (first commit, uncalled) stores the start page, index in page and place; (-1, 1, 0) are its fields' initial values
			return;
		}
		if (paragraph != null && paragraph.getPageNumber() == index) {
			int oPAraIndex = paragraph.getIndexInPage();
			ParagraphView last = paragraph;
			while (paraView != null && oPAraIndex != paraIndex) {
				last = (ParagraphView) paraView;
				oPAraIndex = last.getIndexInPage();
				paraView = last.getPreView();
			}
			paragraph = last;
		}
		if (paragraph == null && container.getDocumentView() != null) {
			paragraph = container.getDocumentView().getParagraphAt(Math.max(0,
					index - 1));
		}

		container.setPageLayout(index, (paragraph != null) ? paragraph.getIndexInPage() : 1,
				(float) Math.round((paragraph != null) ? Math.max(0.0f, paragraph.getLayoutLocation((byte) 1))
						: f));
	}

	/**
	 * Gives the new view the child index after oldPara, or 0 at the front, and the current page
	 * number.
	 */
	protected void setPageValues(ContainerView2 container, ParagraphView oldPara,
			ParagraphView paragraph) {
		int i =  oldPara != null ?  (oldPara.getIndex() + 1) : 0;
		paragraph.setIndex(i);
		paragraph.setPageNumber(this.pageNumber);
	}
	
	/**
	 * Recomputes the page size once after the view reports a size change, then writes it into
	 * paraAttrs and the page. Top and bottom margins are 8.5% and 12.5% of the height, e.g. 106.25
	 * and 156.25 for a height of 1250.
	 */
	@Override
	protected void alignSectionView(ParagraphView page, short index) {
		PageView2 document = (PageView2) model; // choice: the layouter's attached root view is BasePageLayouter.model (as in its layoutNextView)
		if (document.isSizeChanged()) {
			this.computePageSize(document, this.document2);
			document.setSizeChanged(false);
		}
		paraAttrs.paperWidth = pageWidth;
		paraAttrs.paperHeight = pageHeight;
		paraAttrs.leftMargin = marginLeft;
		paraAttrs.rightMargin = marginRight;
		paraAttrs.aboveMargin = paraAttrs.paperHeight * 0.085f;
		paraAttrs.belowMargin = paraAttrs.paperHeight * 0.125f;

		page.setSize(paraAttrs.paperWidth, paraAttrs.paperHeight);
		page.setMargins(paraAttrs.leftMargin, paraAttrs.rightMargin, paraAttrs.aboveMargin, paraAttrs.belowMargin);
		DirectionUtil.applyPageAttributes(page, paraAttrs, attrSet); // choice: twin BasePageLayouter.alignSectionView ends the same size/margins step with DirectionUtil.applyLayoutStyle(page, paraAttrs, attrSet) (first commit), now applyPageAttributes
	}

	protected void logMessage(String message) {
		System.out.println(message);
	}

	/**
	 * True when a pooled page view, scanned from the last pooled one back, covers offset, with the
	 * end offset exclusive; a null doc is taken from the view.
	 */
	protected boolean hasPageAt(Document2 doc, DocumentView document, long offset) {
		doc = (doc == null) ? document.getDocument() : doc;

		if (document.hasPooledPages()) {
			int offs = document.getPooledCount();
			int start = document.getPooledStart();
			for (int i = offs; i > 0; i--) {
				ParagraphView paragraph = document.getParagraphAt(start + i - 1);
				if (paragraph != null && ViewUtil.getLastChildStart(paragraph, doc) <= offset
						&& ViewUtil.lastEndOffset(paragraph, doc) > offset) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * True when the next body fragment starts at or past pageEnd while the body is unfinished and
	 * no over-table state is set; a missing fragment counts as offset 0, and a pageEnd of 0 gives
	 * false.
	 */
	protected boolean needsLayout(Document2 doc, ViewIterator fragmentLay) {
		LayoutView fragment = fragmentLay.peekBody(); // choice: the first fragment still to lay out is the body view peekBody gives (null past the end)
		long startOffset = (fragment != null)?fragment.getStartOffset(doc): 0;
		return !overTableWrap && overTables == null && startOffset >= pageEnd && !fragmentLay.isBodyDone() && pageEnd != 0; // choice: at the end = the body stream laid out (isBodyDone), as the layouter tests its viewCursor
	}
	
	protected boolean isInvalid(LayoutView v) {
		return (v == null || v.isInvalidate());
	}

	/**
	 * Runs one visible pass from the resolved start up to layoutOffset, with inLayout set and the
	 * range recorded in attrSet; it returns false in every case, as layoutVisible does.
	 */
	@Override
	protected boolean findCaretView(DocumentView document, // choice: was layoutFrom; overrides the base findCaretView (same form, @Override; the base calls it)
			ParagraphView startAt, int mode, long startOffset, long endOffset,
			int flags) {
		inLayout = true;
		startOffset = resolveOffset(document, viewCursor, startOffset, endOffset); // choice: resolveOffset resets the pass and returns its start offset
		long end = layoutOffset;
		attrSet.layoutStart = startOffset;
		attrSet.layoutEnd = end;
		boolean flag = layoutVisible(document, startAt, mode, startOffset, end, flags, true);
		inLayout = false;
		return flag;
	}

	/**
	 * Lays out the section from startOffset, for the screen or as a hidden pass. It finds the
	 * start view with locatePageStart, reuses or creates the section view, finds the fragment
	 * index to resume from and calls the base layoutSection. A true result or an empty start
	 * fragment leads to one more hidden pass from a resolved offset, and a pending full layout to
	 * another; the method returns false in every case.
	 */
	protected boolean layoutVisible(DocumentView docView, ParagraphView paragraph, int mode,
			long startOffset, long endOffset, int flags, boolean visible) {
		long page = WpTextUtils.getAreaMask(startOffset);
		PageView2 container = (PageView2) docView;
		boolean isForward = visible;
		com.android.a.a.ae rect = docView.getScaledParentBounds(); // choice: as at line 257
		// Aligned-page mode applies only to visible passes; it restarts from pageStart in the
		// container's first child and drops the children after it.
		int pageNumbers = (container.isAlignPage() && isForward) ? 1 : 0;
		// 可见区域左侧与右侧三分之二处的段落
		ParagraphView start = null;
		ParagraphView end = null;
		if (isForward && rect != null) {
			int hight = rect.d / 2;
			// Two probes share the y of b plus half of d: end at x = a goes to locatePageStart,
			// and start at a plus two-thirds of c goes later to updatePageOffsets.
			end = ViewUtil.findViewAt(docView, (float) rect.a, (float) (rect.b + hight));
			start = ViewUtil.findViewAt(docView, (float) (rect.a + rect.c * 2 / 3),
					(float) (rect.b + hight));
		}

		ParagraphView current = locatePageStart(container, end, paragraph, startOffset, endOffset, visible);
		ParagraphView para = null;
		long mPageStart;
		if (pageNumbers != 0) {
			mPageStart = pageStart;
			currentOffset = mPageStart;
			LayoutView oldView = container.getChildView();
			if (oldView != null) {
				oldView.setElement(document2.getSection(mPageStart));
				container.deleteChild(oldView.getNextView(), true);
				current = (ParagraphView) oldView;
			} else {
				int index = (current == null) ? 1 : current.getIndexInPage();
				setPageStart(container, null, pageNumber, index);
			}
		} else {
			mPageStart = startOffset;
		}
		
		int offset0;
		// No view was found, so a new section view is made for the section at mPageStart, placed
		// with insertPosition and laid out from its start.
		if (current == null) {
			Paragraph section = document2.getSection(mPageStart);
			current = (ParagraphView) NodeFactory.createView(section, (short) 7, null);
			offset0 = fragmentSource.findIndex(mPageStart, document2);
			currentFragment = findFragmentAt(document2, fragmentSource, offset0, mPageStart);
			// A fragment found at exactly mPageStart is skipped by moving the index one past it.
			if (currentFragment != null && currentFragment.isFrag()) {
				offset0 += 1;
			}
			current.setParent(docView);
			current.setLayoutDirection(layoutDirection);
			current.setPageNumber(pageNumber);

			// 定位新段落的插入位置
			int position = insertPosition(docView, current);
			if (position > 0) {
				para = docView.getParagraphAt(position - 1);
			}
		    setPageValues((ContainerView2) container, para, current);
			docView.insertChild(para, current);
			// From here on, visible means a retry is needed, while isForward keeps the screen
			// mode.
			visible = false;
		} else {
			mPageStart = currentOffset;
			current.setElement(document2.getSection(mPageStart));
			
			offset0 = fragmentSource.findIndex(mPageStart, document2);
			currentFragment = findFragmentAt(document2, fragmentSource, offset0, mPageStart);
			
			if(currentFragment != null && currentFragment.isFrag()){
				// A found fragment whose start is not before its element end is empty, which skips
				// layoutSection and forces the retry below.
				visible = currentFragment.getStartOffset(document2) >= currentFragment.getElemEnd(document2);
				offset0 += 1;
			}else{
				currentFragment = null;
				visible = false;
			}
		}
		current.setInvalidate(true);
		if (!visible) {
			if (isForward && pageNumbers == 0) {
				setPageStart(container, current, pageNumber, current.getIndexInPage());
			}
			// Layout is pushed further when the right probe lies beyond the start view or the
			// dirty end passes endOffset; otherwise an offset kept from an earlier page lookup is
			// reused.
			if((start != null && start.getIndex() > current.getIndex()) || layoutMarkEnd > endOffset){
				updatePageOffsets(container, current, start);
			} else if(pendingOffset != 0) {				
				layoutOffset = pendingOffset;
			}
			visible = super.layoutSection(docView, current, currentFragment, mode, offset0,
					mPageStart, startOffset, page);
		}
		if(visible){
			logMessage("in the layoutVisible method: layoutlayoutImmediately firstly error!");
			// The retry is hidden and starts from a fresh resolveOffset, which also re-reads the
			// dirty range.
			mPageStart = resolveOffset(docView, viewCursor, mPageStart, endOffset);
			this.layoutVisible(docView, paragraph, mode, mPageStart, layoutOffset, flags, false);
		}
		if (container.needsFullLayout()) {
			container.setNeedsFullLayout(false);
			this.markTime();
			this.layoutVisible(docView, paragraph, mode, resolveOffset(docView, viewCursor, mPageStart, endOffset),
					layoutOffset, flags, false);
		}
		if(isForward){
			pendingOffset = 0;
		}
		return false;
	}
	
	/**
	 * Snapshots FloatLayout's dirty range for layoutFragments, layoutPageStart, resolveOffset and
	 * updatePageOffsets.
	 */
	protected void markTime() {
		lastLayoutMark = FloatLayout.getMinOffset(); // choice: the start of the range recordOffsetRange widens (its minimum offset)
		layoutMarkEnd = FloatLayout.getDirtyEnd();
	}

	/**
	 * Returns true for a null document, an empty bit map, a point over no view or a missing
	 * document view. Otherwise it is true only when isFreeRange finds a clear bit within 10 pages
	 * of the view under the point, which is shifted left by allowance and up by half the height.
	 */
	protected boolean isInsideArea(PageView2 document, float xPos,
			float yPos, float allowance, float height) {
		if (document == null) {
			return true;
		}

		// 已有布局标记时，检查该点所在页附近是否还有未布局的页
		if (pageBits != null) {
			ParagraphView paragraphView = ViewUtil.findViewAt(document,
					xPos - allowance, yPos - height / 2.0f);
			if (paragraphView != null) {
				int page = paragraphView.getPageNumber();
				DocumentView docView = document.getDocumentView();
				if (docView == null) {
					return true;
				}
				return isFreeRange(page, docView.getChildCount(), 10);
			}
		}
		return true;
	}

	/**
	 * Picks a page to lay out: position itself if its bit is clear; then on a swipe position+1 (up
	 * to the child count) and position-1 (from 1); otherwise a page from findFreePage over
	 * position..count. Later tries run only while no earlier layoutPageAt returned true. Example:
	 * a swipe at 5 tries 5, 6 and 4.
	 */
	protected boolean tryLayoutAround(PageView2 document, int position, boolean isSwipe, boolean isForward) {
		DocumentView docView = document.getDocumentView();
		if (docView == null) {
			return true;
		}
		int count = docView.getChildCount();

		boolean successfully = false;

		// 1. 尝试布局当前位置
		if (!isBitSet(position)) {
			successfully = layoutPageAt(document, position);
		}

		if (!successfully && isSwipe) {
			// 2. 尝试向前和向后查找一个位置布局
			position += 1;
			if (position <= count
					&& !isBitSet(position)) {
				successfully = layoutPageAt(document, position);
			}
			if (!successfully) {
				position -= 2;
				if (position >= 1 && !isBitSet(position)) {
					successfully = layoutPageAt(document, position);
				}
			}
		} else if (!successfully) {
			// 3. 查找空闲区域
			int i = findFreePage(position, count);
			if (i != position && !isBitSet(i)) {
				successfully = layoutPageAt(document, i);
			}
		}

		return successfully;
	}

	/**
	 * 提供一个刷新布局的方法，返回值标识了布局是否改变。
	 */
	protected boolean refreshLayout(PageView2 document, Document2 doc) {
		if (doc == null) {
			return true;
		} else {
			int oPageWidth = pageWidth;
			int oPageHeight = pageHeight;
			int oPWidth = marginLeft;
			int oPHeight = marginRight;
			// If all four values changed by at most 2, the old values are put back and no change
			// is reported; the dirty flag follows the result, and a null document reports a
			// change.
			computePageSize(document, doc);
			boolean r = !(Math.abs(oPageWidth - pageWidth) <= 2
					&&Math.abs(oPageHeight - pageHeight) <= 2
					&& Math.abs(oPWidth - marginLeft) <= 2
					&& Math.abs(oPHeight - marginRight) <= 2);
			if (!r) {
				pageWidth = oPageWidth;
				pageHeight = oPageHeight;
				marginLeft = oPWidth;
				marginRight = oPHeight;
			}
			setDirty(r);
			return r;
		}
	}

	/**
	 * A null next gives true. On different pages, a current view reaching pageEnd with next on the
	 * very next page gives false, and a later page whose bit is set gives true; every other case
	 * gives false.
	 */
	@Override
	protected boolean containsView(ParagraphView current, ParagraphView next) { // choice: the (ParagraphView, ParagraphView) hook of BasePageLayouter.layoutNextView
		if (next == null) {
			return true;
		}
		int startPage = current.getPageNumber();
		int endPage = next.getPageNumber();
		if (startPage != endPage) {
			if (current.getEndOffset(document2) >= pageEnd && startPage + 1 == endPage) {
				return false;
			}
			if (isBitSet(endPage)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Makes the map at least pageIndex/8 + 1 bytes long, copying the old bits into a larger array,
	 * and never shrinks it; e.g. page 17 needs 3 bytes.
	 */
	protected byte[] ensureBits(long pageIndex) {
		int length = (int) (pageIndex / 8 + 1);
		if (pageBits == null) {
			pageBits = new byte[length];
		} else if (length > pageBits.length) {
			byte[] grown = new byte[length];
			System.arraycopy(pageBits, 0, grown, 0, pageBits.length);
			pageBits = grown;
		}
		return pageBits;
	}

	/**
	 * Reads the page's bit, growing the map as setBit does, so an unseen page reads as clear.
	 */
	protected boolean isBitSet(int pageIndex) {
		this.pageBits = ensureBits(pageIndex);
		int ai = byteIndexOf(pageIndex);
		byte byteI = pageBits[ai];
		int bi = bitOffset(pageIndex);
		return ((byteI >> (Math.max(0, bi - 1))) & 1) == 1;
	}

	/**
	 * True only while inLayout is set and needsLayout finds the body past pageEnd.
	 */
	@Override
	protected boolean isSpecialLayout(Document2 document, ViewIterator pFragLayView) {
		return this.inLayout && needsLayout(document, pFragLayView);
	}

	protected boolean isDirty() {
		return this.needsRelayout;
	}

	/**
	 * After layoutPageAt, a visible call first rebuilds the cursor, over-table state and page
	 * bounds from the view's saved fields, re-reading the range from the saved fragment's offset.
	 * Then, unless pages are still loading, it advances with layoutScreens once the body passes
	 * pageEnd, shifts the pooled window, stamps the current paragraph, sets its page bit and
	 * defers to the base. While loading it sleeps 200 ms, clears the flag and returns null.
	 */
	@Override
	protected ParagraphView layoutNextView(boolean visible) {
		if (visible && model != null && viewCursor.restored) {
			DocumentView docView = (DocumentView) this.model;
			LayoutView startV = docView.savedFragView;
			// A saved fragment view that is null or has no children is replaced by the fragment at
			// the saved index.
			if(startV == null || startV.getChildView() == null){
				startV = fragmentSource.getView(docView.savedFragIndex);
			}
			long startOffset = (startV != null) ? (startV.getStartOffset(document2)) : 0;
			Vector<Long> area = this.getReadPageArea(document2, (PageView2) this.model, startOffset, -1,
					visible);
			// pageRange is never left null here; a failed lookup leaves an empty vector, which
			// isValidRange rejects.
			pageRange = (area != null) ? area : new Vector<Long>(2);

			if (!this.layoutPending) {
				if (isValidRange(pageRange)) {
					docView.savedLimitOffset = pageRange.get(0);
					docView.savedLayoutOffset = pageRange.get(1);
					this.pageStart = pageRange.get(0);
					this.pageEnd = pageRange.get(1);
				} else {
					logMessage("layoutPage() get the area is wrong!");
				}
				viewCursor.setStartState(docView.savedParagraph);
				viewCursor.setBodyIndex(docView.savedFragIndex);
				viewCursor.setBodyPending(docView.savedFragView);
				overTableWrap = docView.savedOverTableWrap;
				overTables = docView.savedOverTables;
				viewCursor.setStartState(docView.savedParagraph);
			}
		}

		if (!this.layoutPending) {
			if (needsLayout(document2, viewCursor)) {
				this.layoutScreens((PageView2) this.model, this.pageEnd, visible);
			}
			ParagraphView start = viewCursor.getCurrentParagraph();
			markLineBreaks((PageView2) this.model, pageNumber);
			if (start != null) {
				start.setPageNumber(pageNumber);
				setBit(pageNumber, true);
			}

			return super.layoutNextView(visible); // choice: the base member this override replaces
		} else if (layoutPending) {
			logMessage("to sleep");
			try {
				// An interruption is swallowed, and finally clears the flag so the next call
				// proceeds.
				Thread.sleep(200);
			} catch (InterruptedException e) {
			} finally {
				this.layoutPending = false;
			}
		}
		return null;
	}

	/**
	 * Derives the page size from the view's bounds: width from c minus three paddings (two when
	 * isMultiPage), height from d minus one. Without tracked balloons, a narrow area (ratio below
	 * 0.7) uses the full width and a 10:7 height, and a wider one the full height with 0.77 of it
	 * as width. In single-page mode a ratio above 1.2 instead caps the width at half the area or
	 * 0.9 of the height; margins are 6.5% each. With balloons, fitPageSize does the work.
	 */
	protected void computePageSize(PageView2 document, Document2 doc) {
		STWord partEditor = document.getWordView();
		com.android.a.a.ae s1 = document.getScaledParentBounds(); // choice: as at lines 259 and 1056 (the same first-commit getVisibleRect on the page view)
		if (s1 != null) {
			int padding = partEditor.getViewPageSpace();
			int width = s1.c;
			int height = s1.d - padding;
			boolean fit = ViewUtil.isTrackedVisible(doc, attrSet, partEditor); // choice: the true branch sizes the page beside the revision balloons (getBalloonWidthType), so "fit" is ViewUtil.isTrackedVisible (markup shown), uncalled otherwise
			boolean leftRight = document.isMultiPage(); // choice: the page view's multi-page getter (first-commit PageView2.isMultiPage, no other caller); true sizes one page over the width (two paddings), as its field holds !isAllowMultipage (ZoomHandler: allow-multipage = 2 columns)
			width = width - (leftRight ? padding * 2 : padding * 3);
			float r = width / (float) height;
			if (!fit) {
				if (leftRight) {
					// Example: width 1000 and height 1250 give r 0.8, so pageWidth = round(962.5)
					// = 963 and pageHeight = 1250, with margins round(62.6) = 63.
					pageWidth = (int) ((r < 0.7) ? width : Math.round(height * 0.77));
					pageHeight = ((r < 0.7) ? Math.round(width * 10 / 7f) : height);
				} else {
					if(r>1.2){
						pageHeight=height;
						// Example: width 2000 and height 1000 (r 2) give pageWidth min(1000, 900)
						// = 900.
						pageWidth=Math.min((int)(width/2f),(int) (height* 0.9f));
					}else{
					pageWidth = (int) ((r < 0.7) ? width : (height * 0.77 + 0.5));
					pageHeight = (int) ((r < 0.7) ? (width * 10 / 7f + 0.5)
							: height);
					}
				}
				
				pageWidth =Math.max(MeasureUtil.toPixelsInt(71.0f),pageWidth);
				pageHeight =Math.max(MeasureUtil.toPixelsInt(160.0f),pageHeight);

				marginLeft = Math.round(pageWidth * 0.065f);
				marginRight = Math.round(pageWidth * 0.065f);
			} else {
				WPDocument doc2 = (WPDocument) doc;
				doc2.getRevisionEditor().getBalloonSide();
				int btype = doc2.getRevisionEditor().getBalloonWidthType();
				float differV2 = 0;
				float differH2;
				// Type 1 holds an absolute balloon width converted by MeasureUtil, and maxSpace
				// becomes (40 + that width) * 10 / 7.195.
				if (btype == 1) {
					differH2 = MeasureUtil.toPixelsInt(doc2.getRevisionEditor().getBalloonWidth());
					differV2=(40+differH2)*10/7.195f;
				} else {
					differH2 = 0;
				}
				// Type 0 holds a percentage turned into a fraction f, with maxSpace = 400 / (7 +
				// 0.195(1+f) - 3(f²+f)); e.g. f = 0.3 gives 400 / 6.0835 ≈ 65.8. Other types pass
				// 0 for both.
				if (btype == 0) {
					differH2= (doc2.getRevisionEditor().getBalloonWidth()/100f);
					differV2 = 7+(0.195f * (1+differH2))- (3*(differH2*differH2+differH2));
					differV2=400/(differV2);
				}
				// isMultiPage is passed as first, so single-page mode goes through the half-width
				// attempt.
				fitPageSize(partEditor, doc, width, height, differV2, differH2,
						btype, leftRight, 0);
			}
		}
	}
	
	/**
	 * Releases the range vector and the page bit map after the base cleanup.
	 */
	@Override
	public void dispose(){
		super.dispose();
		pageRange = null;
		pageBits = null;
	}
}
