package emo.wp.layout;

import emo.commonkit.pool.IntList;
import emo.i.i.layout.FragmentSource;
import emo.i.i.layout.LayoutEngine;
import emo.i.i.layout.LayoutItem;
import emo.i.i.layout.LayoutView;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.simpletext.layout.ParagraphAttributes;
import emo.wp.model.AttributeStyleManager;
import java.util.List;

public class BasePageLayouter implements LayoutEngine {

	protected Object lock = new Object();



	protected void paintRow(DocumentView view, PageView row, float rowInsets,
			float rowY, float rowX, int from, int fitSortSize, float fitAlign) {
		DirectionUtil.layoutFitted(view, row, rowInsets, rowY, rowX, from,
				fitSortSize, fitAlign);
	}


	protected long sectionStart;
	protected long endLimit;
	protected long pageLimit;

	protected ContainerView2 model;
	protected ParagraphAttributes currentParaAttrs;
	protected ParagraphAttributes paraAttrs = new ParagraphAttributes();

	protected FragmentSource borderA, borderB;
	protected FragmentSource endNoteView;
	protected FragmentSource borderD;
	protected AttributeStyleManager document;
	protected Document2 document2;
	ViewIterator viewCursor;


	/**
	 * viewCursor must be non-null, and its document's style manager must be an
	 * AttributeStyleManager or the cast fails.
	 */
	public void attach(ContainerView2 model, FragmentSource flowView, FragmentSource headerView, FragmentSource footnoteView, FragmentSource footerView, ViewIterator viewCursor) {
		this.model = model;
		borderA = flowView;
		borderB = headerView;
		endNoteView = footnoteView;
		borderD = footerView;
		this.viewCursor = viewCursor;
		document2 = viewCursor.getDocument();
		document = (AttributeStyleManager)document2.getAttributeStyleManager();
	}



	/**
	 * Maps align to a move direction. 0 and 4 move vertically, 1, 3 and 5 move horizontally toward
	 * smaller x, and 2 moves toward larger x. Any other value falls back to vertical.
	 */
	protected void alignSection(PageView view, byte align) {
		/*
		 * 按照小节的对齐方式（居中、靠后、两端对齐）移动或拉伸该view下的小节视图，
		 * 同时调整对应的浮动对象
		 */

		// 移动方向：0-纵向移动，1-横向减少，2-横向增加
		int alignType = 0;
		if (align == 0 || align == 4)
			alignType = 0;
		else if (align == 1 || align == 3 || align == 5)
			alignType = 1;
		else if (align == 2)
			alignType = 2;
		Document2 doc = view.getDocument();
		LayoutView son = view.getChildView();
		LayoutView lastSon = view.getLastChild();
		// An empty page has nothing to align.
		if (lastSon == null || son == null) {
			return;
		}
		int sectionIndex = doc.getSectionIndex(son.getElemStart(doc));
		int lastSectionIndex = doc.getSectionIndex(lastSon.getElemStart(doc));
		if (sectionIndex != lastSectionIndex) {// 跨小节
			int newAlignType = 0;
			Paragraph section;
			// Ends as the alignment shared by every section on the page, or 0 as soon as any
			// section differs from the first one.
			for (int i = sectionIndex; i <= lastSectionIndex; i++) {// 判断所有相关小节对齐方式是否相同
				section = doc.getSectionElement(i);
				int sectionAlign = document.getSectionAlignType(
						section.getAttributes());
				if (newAlignType != sectionAlign) {
					newAlignType = i == sectionIndex ? sectionAlign : 0;
				}
			}
			if (newAlignType != 1 && newAlignType != 2) {
				if (newAlignType == 3) { // 所有小节的对齐方式都是两端对齐的话，需要不同小节进行特殊处理
					LayoutView lastView = view.getChildView();
					Paragraph lastSection = doc.getSectionElement(lastSectionIndex);
					// Assumes the last section has a child view on this page. Otherwise
					// getNextView runs off the list and the loop fails.
					while (lastView.getElement() != lastSection) {
						lastView = lastView.getNextView();
					}
					// 每个小节中最多的子视图个数
					IntList lineCounts = new IntList(6);
					// Free space is the last section view's extent minus its used spread. It is
					// spread over the gaps between rows. For example, 90 free across 4 rows gives
					// 3 gaps of 30.
					float freeSize = (alignType == 0 ? lastView.getHeight() : lastView.getWidth())
							- measureViewSpread(lastView, alignType, false);
					LayoutView sv = view.getChildView();
					while (sv != null) {
						Paragraph element = sv.getElement();
						int maxCount = 0;
						for (; sv != null && sv.getElement() == element; sv = sv.getNextView()) {
							int count = 0;
							for (LayoutView child = sv.getChildView(); child != null; child = child.getNextView()) {
								count++;
							}
							SectionView sectionView = (SectionView) sv;
							for (LayoutView tvp = sectionView.getFooterViews(); tvp != null; tvp = tvp.getNextView()) {
								count += tvp.getChildCount();
							}
							for (LayoutView tvp = sectionView.getHeaderViews(); tvp != null; tvp = tvp.getNextView()) {
								count += tvp.getChildCount();
							}
							if (count > maxCount) {
								maxCount = count;
							}
						}
						// Inserting at size() appends. There is one entry per section element, in
						// child order, and the second walk below reads it back by groupIndex in
						// that same order.
						lineCounts.insert(maxCount, lineCounts.size());
					}
					int groupCount = lineCounts.size();
					int totalCount = 0;
					for (int i = 0; i < groupCount; i++) {
						totalCount += lineCounts.get(i);
					}
					// With 0 or 1 rows there is no gap to fill. This check also keeps the division
					// below from dividing by zero.
					if (totalCount <= 1) {
						return;
					}
					float step = freeSize / (totalCount - 1);
					if (step < 1.0) {
						return;
					}
					List<LayoutItem> floatViews = view.getItems();
					LayoutItem[] floatArray = null;
					if (floatViews != null && floatViews.size() > 0) {
						// 以第一个浮动对象的起始位置为基准进行一次划分
						int size = floatViews.size();
						floatArray = new LayoutItem[size];
						floatViews.toArray(floatArray);
						// This is one quicksort partition pass, not a sort. Afterwards the first
						// item sits at index i. Items before it start no later than it, and items
						// after it start no earlier. Neither side is ordered.
						int i = 0,j = size - 1;
						LayoutItem tmp = floatArray[i];
						long tmpKey = tmp.getStartOffset(doc);
						while(i < j){
							while(i < j && floatArray[j].getStartOffset(doc) >= tmpKey){
								j --;
							}
							floatArray[i] = floatArray[j];
							while(i < j && floatArray[i].getStartOffset(doc) <= tmpKey){
								i ++;
							}
							floatArray[j] = floatArray[i];
						}
						floatArray[i] = tmp;
					}
					LayoutView layoutView = view.getChildView();
					int groupIndex = -1;
					int floatViewIndex = 0;
					float offset = 0.0F;
					while (layoutView != null) {
						Paragraph element = layoutView.getElement();
						groupIndex++;
						int count = lineCounts.get(groupIndex);
						for (; layoutView != null && layoutView.getElement() == element; layoutView = layoutView.getNextView()) {
							float sectionSize;
							if (alignType == 0) {
								sectionSize = layoutView.getHeight();
							} else {
								sectionSize = layoutView.getWidth();
							}
							if (alignType == 0) {
								layoutView.setY(layoutView.getY() + offset);
								float height = layoutView.getHeight();
								// Earlier sections grow by their share. The last section has
								// already been shifted by the full offset, so it shrinks by that
								// amount to keep its far edge in place.
								layoutView.setHeight(element != lastSection ? height + count * step : height - offset);
							} else {
								float x = layoutView.getX();
								float width;
								if (alignType == 1) {
									layoutView.setX(x - offset);
									if (element == lastSection) {
										width = layoutView.getWidth() - offset;
									} else {
										width = layoutView.getWidth() + count * step;
									}
								} else {
									layoutView.setX(x + offset);
									if (element == lastSection) {
										width = layoutView.getWidth() - offset;
									} else {
										width = layoutView.getWidth() + count * step;
									}
								}
								layoutView.setWidth(width);
							}
							// measureAndJustify returns the next unused float index, which is
							// carried from one section view to the next.
							floatViewIndex = measureAndJustify(floatArray, floatViewIndex,
									(element == lastSection ? sectionSize - offset : sectionSize + count * step)
									- measureViewSpread(layoutView, alignType, true), (SectionView) layoutView, alignType, element == lastSection);
						}
						// Offset grows after each section element, so every later group is shifted
						// by the space given to all groups before it.
						offset += count * step;
					}
				}else {
					Paragraph lastSection = doc.getSectionElement(lastSectionIndex);
					int lastSectionAlignType = document.getSectionAlignType(
							lastSection.getAttributes());
					if (lastSectionAlignType == 3) {
						LayoutView lastView;
						for (lastView = view.getChildView(); lastView.getElement() != lastSection; lastView = lastView.getNextView()) {}
						List<LayoutItem> floatViews = view.getItems();
						LayoutItem[] floatArray = null;
						if (floatViews != null && floatViews.size() > 0) {
							// 以第一个浮动对象的起始位置为基准进行一次划分
							int size = floatViews.size();
							floatArray = new LayoutItem[size];
							floatViews.toArray(floatArray);
							int i = 0,j = size - 1;
							LayoutItem tmp = floatArray[i];
							long tmpKey = tmp.getStartOffset(doc);
							while(i < j){
								while(i < j && floatArray[j].getStartOffset(doc) >= tmpKey){
									j --;
								}
								floatArray[i] = floatArray[j];
								while(i < j && floatArray[i].getStartOffset(doc) <= tmpKey){
									i ++;
								}
								floatArray[j] = floatArray[i];
							}
							floatArray[i] = tmp;
						}
						// 找到最后一个小节中的第一个浮动对象
						int floatViewIndex = 0;
						if (floatArray != null && floatArray.length > 0) {
							long lastSectionStart = lastSection.getStartOffset(doc);
							// Scans from the end for the last float starting before the last
							// section. Index 0 is never tested. If nothing earlier is found, the
							// index stays 0.
							for (int i = floatArray.length - 1; i > 0; i--) {
								if (floatArray[i].getStartOffset(doc) < lastSectionStart) {
									floatViewIndex = i + 1;
									break;
								}
							}
						}
						for (; lastView != null && lastView.getElement() == lastSection; lastView = lastView.getNextView()) {
							floatViewIndex = measureAndJustify(floatArray, floatViewIndex,
									(alignType == 0 ? lastView.getHeight() : lastView.getWidth())
									- measureViewSpread(lastView, alignType, true), (SectionView) lastView, alignType, true);
						}
					}
				}
			}else {
				LayoutView lastView = view.getChildView();
				Paragraph lastSection = doc.getSectionElement(lastSectionIndex);
				while (lastView.getElement() != lastSection) {
					lastView = lastView.getNextView();
				}
				// Centre alignment (1) moves by half the free space, end alignment (2) by all of
				// it. For example, 120 free gives 60 or 120.
				float step = (alignType == 0 ? lastView.getHeight() : lastView.getWidth())
						- measureViewSpread(lastView, alignType, false);
				if (newAlignType == 1) {
					step /= 2.0F;
				}
				if (step < 1.0) {
					return;
				}
				for (LayoutView tvp = view.getChildView(); tvp != null; tvp = tvp.getNextView()) {
					if (alignType == 0) {
						tvp.setY(tvp.getY() + step);
					} else {
						float x = tvp.getX();
						tvp.setX(alignType == 1 ? x - step : x + step);
					}
				}
			}
		} else {// 不跨小节，居中或者靠后对齐时整体移动
			// Uses the paraAttrs field, not the align argument. For example, a view of 500 with a
			// section spread of 300 moves by 100 when centred and 200 when aligned to the end.
			if (paraAttrs.align == 1 || paraAttrs.align == 2) {
				SectionView sectionView = (SectionView) view.getChildView();
				float viewSize;
				if (alignType == 0) {
					viewSize = sectionView.getHeight();
				} else {
					viewSize = sectionView.getWidth();
				}
				float sectionSize = measureViewSpread(sectionView, alignType, false);// 获取小节的长度
				float step = paraAttrs.align == 1
						? (viewSize - sectionSize) / 2.0F : (viewSize - sectionSize);
				if (step < 1.0f) {
					return;
				}
				SectionView tw;
				LayoutView tvp = view.getChildView();
				// Every child must be a SectionView. Casting null yields null, which ends the loop
				// after the last child.
				while ((tw = ((SectionView) tvp)) != null) {
					tvp = tw.getChildView();
					if (alignType == 0) {
						while ((tvp) != null) {
							tvp.setY(tvp.getY() + step);
							tvp = tvp.getNextView();
						}
						tvp = tw.getHeaderViews();
						while (tvp != null) {
							tvp.setY(tvp.getY() + step);
							tvp = tvp.getNextView();
						}
						tvp = tw.getFooterViews();
						while (tvp != null) {
							tvp.setY(tvp.getY() + step);
							tvp = tvp.getNextView();
						}
					} else if(alignType == 1){
						while ((tvp) != null) {
							tvp.setX(tvp.getX() - step);
							tvp = tvp.getNextView();
						}
						tvp = tw.getHeaderViews();
						while (tvp != null) {
							tvp.setX(tvp.getX() - step);
							tvp = tvp.getNextView();
						}
						tvp = tw.getFooterViews();
						while (tvp != null) {
							tvp.setX(tvp.getX() - step);
							tvp = tvp.getNextView();
						}
					}else {
						while ((tvp) != null) {
							tvp.setX(tvp.getX() + step);
							tvp = tvp.getNextView();
						}
						tvp = tw.getHeaderViews();
						while (tvp != null) {
							tvp.setX(tvp.getX() + step);
							tvp = tvp.getNextView();
						}
						tvp = tw.getFooterViews();
						while (tvp != null) {
							tvp.setX(tvp.getX() + step);
							tvp = tvp.getNextView();
						}
					}
					tvp = tw.getNextView();
				}
				// 把所有浮动对象移动到对应位置上
				List<LayoutItem> floatViews = view.getItems();
				int ownCount = floatViews != null ? floatViews.size() : 0;
				if (ownCount > 0) {
					for (int i = 0; i < ownCount; i++) {
						LayoutItem item = floatViews.get(i);
						item.setInvalidate(true);
						// Only items whose row is 49 are moved. The others are only invalidated
						// and then revalidated.
						if (item.getRow() == 49) {
							com.android.a.a.d.n org = item.getTransform();
							// A missing transform is replaced by a new n.a before its coordinates
							// are read.
							if (org == null) {
								org = new com.android.a.a.d.n.a();
							}
							com.android.a.a.d.n newPos = new com.android.a.a.d.n.a();
							double x = org.a();
							double y;
							if (alignType == 0) {
								y = org.b() + step;
							} else {
								if (alignType == 1) {
									x -= step;
								} else {
									x += step;
								}
								y = org.b();
							}
							newPos.a(x, y);
							item.setTransform(newPos);
						}
						item.setInvalidate(false);
					}
				}
				return;

			}else if (paraAttrs.align == 3) {
				List<LayoutItem> floatViews = view.getItems();
				LayoutItem[] floatArray = null;
				if (floatViews != null && floatViews.size() > 0) {
					// 以第一个浮动对象的起始位置为基准进行一次划分
					int size = floatViews.size();
					floatArray = new LayoutItem[size];
					floatViews.toArray(floatArray);
					int i = 0,j = size - 1;
					LayoutItem tmp = floatArray[i];
					long tmpKey = tmp.getStartOffset(doc);
					while(i < j){
						while(i < j && floatArray[j].getStartOffset(doc) >= tmpKey){
							j --;
						}
						floatArray[i] = floatArray[j];
						while(i < j && floatArray[i].getStartOffset(doc) <= tmpKey){
							i ++;
						}
						floatArray[j] = floatArray[i];
					}
					floatArray[i] = tmp;
				}
				LayoutView layoutView = view.getChildView();
				SectionView lv;
				float sectionSize;
				int floatViewIndex = 0;
				while ((lv = ((SectionView)layoutView)) != null) {
					sectionSize = alignType == 0 ? lv.getHeight() : lv.getWidth();
					// In justify mode each section view is stretched into its own free space,
					// independent of the others.
					float step = sectionSize - measureViewSpread(lv, alignType, true);// 获取小节的可利用长度
					floatViewIndex = measureAndJustify(floatArray, floatViewIndex, step, lv, alignType, true);
					layoutView = lv.getNextView();
				}
			}
		}
	}



}
