package emo.wp.layout;

import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import app.table.model.ElementContainer;
import app.table.model.TableModel;
import app.table.action.EditorState;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.FoldableView;
import emo.i.i.layout.LayoutItem;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.RootView;
import emo.commonkit.MeasureUtil;
import app.doors.DoorsRecord;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.segment.TextSegment;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.simpletext.layout.TextLayoutUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.TextModel;
import app.wp.control.TextObject;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.field.FieldUtility;
import emo.wp.funcs.list.BNUtility;
import emo.wp.funcs.track.TrackHandler;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;
import java.util.List;

public final class ViewUtil {
	/**
	 * Always returns false.
	 */
	public static final boolean isFeatureDisabled() {
		return false;
	}

	public static boolean compareLength(float lenT1, float lenT2, int compare) {
		// 按 20 倍精度取整后比较两个长度
		int t1 = (int) ((lenT1 / MeasureUtil.pixelsPerPoint * 20) + 0.025);
		int t2 = (int) ((lenT2 / MeasureUtil.pixelsPerPoint * 20) + 0.025);

		// Codes 1 to 6 mean <, <=, ==, >, >=, !=. Any other code returns false.
		switch (compare) {
		case 1:
			return t1 < t2;
		case 2:
			return t1 <= t2;
		case 3:
			return t1 == t2;
		case 4:
			return t1 > t2;
		case 5:
			return t1 >= t2;
		case 6:
			return t1 != t2;
		}
		return false;
	}

	public static boolean shouldSkipShape(EditableObject obj, int encodingType) {
		// Only these encodings skip shapes, and a null object is always skipped. Under 10 every
		// object must count as a picture; under 14 and 16, objects of type 8 are kept as they are.
		if (encodingType == 14 || encodingType == 16 || encodingType == 10) {
			if (obj == null)
				return true;

			int type = obj.getObjectType();
			if (encodingType == 10 || type != 8) {
				if (!WPShapeUtil.canConsiderAsPic(obj)) {
					return true;
				}
			}
		}
		return false;
	}

	public static final boolean hasVisibleComments(Document2 doc) {
		DoorsRecord record = doc.getAuxSheet();
		if (AuxSheetUtil.getCount(record, 65) > 0) {
			int commentCount = AuxSheetUtil.getCount(record, 65);
			if (commentCount > 0) {
				for (int i = 0; i < commentCount; i++) {
					EditableObject obj = ((EditableObject) AuxSheetUtil.getElement(doc.getAuxSheet(), 65, i));
					int shapeID = obj.getShapeId();
					// The first comment whose shape passes the view filter is enough.
					if (((WPDocument) doc).getViewFilter().isVisible(shapeID)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public static boolean isSameLineBreak(Document2 model, float y, CompositeView preview, CompositeView cv, long documentEnd) {
		// There is no match when preview starts at or before documentEnd.
		if (preview == null || cv == null || preview.getStartOffset(model) <= documentEnd) {
			return false;
		}
		if (preview.owner == cv.owner) {
			// Both sides are truncated after adding 0.05, so positions that differ only by float
			// noise still compare equal.
			if (((int) (y + cv.getTopInset() + 0.05)) == ((int) (cv.getY() + 0.05))) {
				if (preview.getPreView() != null) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean containsPageNumField(Document2 doc, Paragraph para) {
		return containsPageNumFieldAt(doc, para, false);
	}

	public static boolean containsPageNumFieldAt(Document2 doc, Paragraph para, boolean countAll) {
		if (!doc.isSupportPageNum()) {
			return false;
		}
		if (para != null) {
			long offset = para.getStartOffset(doc);
			for (long end = para.getEndOffset(doc); offset < end;) {
				Paragraph tmpPara = doc.getLeaf(offset);
				if (WpTextUtils.isFieldLeaf(tmpPara, doc)) {
					// With countAll only type 55 matches; without it, types 55, 58 and 74 match.
					if (!countAll && (WpTextUtils.getFieldType(offset, doc) == 55
							|| WpTextUtils.getFieldType(offset, doc) == 58
							|| WpTextUtils.getFieldType(offset, doc) == 74)
							|| countAll && WpTextUtils.getFieldType(offset, doc) == 55) {
						return true;
					}
				}
				// The walk advances leaf by leaf, so it relies on every leaf having a nonzero
				// length.
				offset += tmpPara.getLength(doc);
			}
		}
		return false;
	}

	protected static boolean canPlaceView(Document2 doc, LayoutView pview, RootView root, long start, long end, List obstacles) {
		if (getOffsetInRange(root, start, end) == -1L)
			return false;
		if (obstacles != null && root != null) {
			// Any wrap segment from the obstacles, or a child of type 40, prevents placement.
			if (FloatLayout.computeWrapSegments(doc,
					pview, pview.getDirection(), pview.getX(), pview.getY(), pview.getWidth(), pview.getHeight(),
					obstacles) != null)
				return false;

			LayoutView cv = pview.getChildView();
			while (cv != null) {
				if (cv.getType() == 40) {
					return false;
				}
				cv = cv.getNextView();
			}
		}
		return true;
	}

	public static boolean isTrackedVisible(Document2 doc, LayoutContext lc, STWord word) {
		if (word == null) {
			word = ContentTypeUtil.getInstance().getEWord(doc);
		}
		if (word == null)
			return false;

		EditorState state = ContentTypeUtil.getEditorState(word);
		if (state == null) {
			return false;
		}
		boolean shouldHideRevisions = false;
		boolean hasTracked = AuxSheetUtil.getCount(doc.getAuxSheet(), 65) > 0;
		boolean hasFound = ((TrackHandler) doc.getHandler(22)).getTrackerFind().hasRevision(word);
		if (hasTracked || hasFound) {
			// The name aside, the result follows lc.showMarkup when lc is given, and otherwise is
			// true for revision view modes 0 and 2. With no tracked items and no found revision it
			// stays false.
			if (!hasTracked || hasVisibleComments(doc) && state.isReviewComment() || hasFound) {
				if (lc != null) {
					shouldHideRevisions = lc.showMarkup;
				} else {
					int mode = doc.getRevisionViewMode();
					shouldHideRevisions = mode == 0 || mode == 2;
				}
			} else {
				shouldHideRevisions = false;
			}
		}
		return shouldHideRevisions;
	}

	public static boolean isHiddenRange(Document2 doc, STAttrStyleManager asm, LayoutContext lc, ParagraphAttributes pa,
			Paragraph para) {
		if (para == null)
			return false;
		long offset = para.getStartOffset(doc), end = para.getEndOffset(doc);
		long flag = WpTextUtils.getAreaType(offset);
		// A main-area paragraph that runs to the end of its area is never hidden.
		if (flag == 0 && para.getEndOffset(doc) == doc.getAreaEndOffset(offset))
			return false;

		// 脚注、尾注区域按其引用位置判断是否隐藏
		if (flag == 0x3000000000000000L) {
			long loc = ((ComposeElement) doc.getFootNote(offset)).getLocation(doc);
			Paragraph p1 = doc.getLeaf(loc);
			Paragraph p2 = doc.getParagraph(loc);
			if (asm.isReversionHidden(p1, p2, lc)) {
				return true;
			}
		}
		if (flag == 0x4000000000000000L) {
			long loc = ((ComposeElement) doc.getEndNote(offset)).getLocation(doc);
			Paragraph p1 = doc.getLeaf(loc);
			Paragraph p2 = doc.getParagraph(loc);
			if (asm.isReversionHidden(p1, p2, lc)) {
				return true;
			}
		}

		boolean isParaTrack = asm.getParaSpecialType(para) == 0;
		if (isParaTrack) {
			// Locked paragraphs are always hidden. A paragraph in a table with lock type 2 is
			// never hidden.
			if (pa != null && pa.lockLevel > 0) {
				return true;
			}
			TableModel table = TableUtils.getTableOfElement(para, doc);
			if (table != null && table.getTableAttr().getLockType() == 2) {
				return false;
			}
		}

		boolean enableTrack = true;
		boolean inTable = false;
		ElementCursor ec = doc.getLeafPath(offset);
		if (isParaTrack) {
			enableTrack = asm.isHiddenForView2(doc.getLeaf(para.getEndOffset(doc) - 1), para, lc, enableTrack);
			TableModel table = TableUtils.getTableOfElement(para, doc);
			if (table != null) {
				ElementContainer cell = table.getCell(para.getEndOffset(doc) - 1, doc);
				if (cell != null) {
					inTable = cell.isMerged();
				}
			}
			// A tracked paragraph whose mark is hidden is hidden as a whole, unless its cell is
			// merged; then each leaf is checked below.
			if (enableTrack && !inTable) {
				ElementCursor.recycle(ec);
				return true;
			}
		}
		Paragraph ptemp = para;
		ElementCursor tmpec = ec;
		// The range counts as hidden only if every leaf up to end is hidden. The first visible
		// leaf returns false.
		while (ec != null && ec.getStartOffset2() < end) {
			Paragraph me = ec.getElement();
			if (isParaTrack) {
				ptemp = (Paragraph) AuxSheetUtil.getElement(ec.getSheet(), (int) ec.getIndex(), 0);
			}
			if (me != null && !asm.isHiddenForView2(me, ptemp, lc, true)) {
				ElementCursor.recycle(tmpec);
				return false;
			}
			ec = ec.next();
			if (ec != null) {
				tmpec = ec;
			}
		}

		// tmpec keeps the last non-null cursor, because ec.next() can return null. This way the
		// cursor is recycled exactly once on every exit after it is obtained.
		ElementCursor.recycle(tmpec);
		return true;

	}

	public static boolean isAttrLayoutDone(Document2 doc, AttributeStyleManager lm, LayoutContext cxt, CharAttributes ca,
			long start, long end, long trueEnd) {
		CharWidthCalc.measureRange(doc, start, end, trueEnd, cxt, ca);
		return ca.layoutState.isMeasured() && ca.layoutState.isComplete();
	}

	public static boolean hasViewEndingAbove(LayoutView view, float y) {
		while (view != null) {
			if (view.getY() + view.getLayoutSpan((byte) 1) <= y) {
				return true;
			}
			view = view.getNextView();
		}
		return false;
	}

	public static boolean isPointPastView(ParagraphView p, com.android.a.a.d.n p1) {
		if (p == null)
			return false;
		float epr_x = p.getLayoutLocation((byte) 0) + p.getLayoutSpan((byte) 0);
		if (p1.a() >= epr_x) {
			return true;
		}
		float epr_y = p.getLayoutLocation((byte) 1) + p.getLayoutSpan((byte) 1);
		if (p1.b() >= epr_y) {
			return true;
		}
		return false;
	}

	private static boolean containsPoint(ParagraphView view, boolean hideSpace, float x,
			float y, float interval) {
		// The x test allows interval of slack on the right edge only. With hideSpace, y must fall
		// in the body band starting after the top gap; otherwise y must lie in (top, bottom].
		return view.getX() <= x && x <= (view.getX() + view.getWidth()) + interval &
				(hideSpace ? view.getY() <= y && y <= view.getY() + view.getTopGap() + view.getBodyHeight() &&
					y >= view.getY() + view.getTopGap() :
				view.getY() < y && y <= view.getY() + view.getHeight());
	}

	public static char[] getFieldText(LayoutView preView, int count) {
		char[] text = new char[1];
		text[0] = ' ';
		Document2 doc = preView.getDocument();
		if (doc != null) {
			String field = "";
			FieldHandler handler = (FieldHandler) doc.getHandler(4);
			TextSegment ts = handler.getOutsideField(preView.getStartOffset(doc));
			if (ts != null) {
				field = FieldUtility.getFieldCode(doc, ts);
			}
			// The greedy pattern replaces everything from the first { to the last } with count.
			// For "{PAGE}*2" and count 4 this gives "4*2" before evaluation.
			String numText = field.replaceAll("\\{.*\\}", String.valueOf(count));
			numText = numText.replaceAll("\\s", "");
			numText = FieldUtility.executeFormula(numText, null, false);
			text = numText.toCharArray();
		}
		return text;
	}

	public static char[] getFormattedNumber(LayoutView preView, int count, int literal) {
		char[] text = new char[1];
		text[0] = ' ';
		Document2 doc = preView.getDocument();
		if (doc != null) {
			String field = "";
			String numText = null;
			// A count of -1 means the literal is formatted with the field's picture switch; a
			// blank picture falls back to plain decimal digits.
			if (count != -1) {
				numText = FieldUtility.getFormatedNum(count, literal);
			} else {
				FieldHandler handler = (FieldHandler) doc.getHandler(4);
				TextSegment ts = handler.getOutsideField(preView.getStartOffset(doc));
				if (ts != null) {
					field = FieldUtility.getFieldCode(doc, ts);
				}
				String picture = FieldUtility.getNumberPictureFormat(field);
				if (picture != null && !picture.trim().equals("")) {
					numText = FieldUtility.getFormatedNumberPicture(picture, literal);
				} else {
					numText = literal + "";
				}
			}
			if (numText != null) {
				text = numText.toCharArray();
			}
		}
		return text;
	}

	public static float[] measureBlock(Document2 doc, Paragraph para, LayoutContext lc, ParagraphAttributes pa,
			CharAttributes ca, TextModel model, long lineStart, long start, long end, float width, float reserved, LayoutView owner, boolean fontShape) {
		float[] measure = null;
		if (pa.alignment == 1 || pa.alignment == 0) {
			measure = measureSimpleBlock(doc, para, lc, pa, ca, model, lineStart, start, end, width, reserved, fontShape);
		}
		if (measure == null) {
			byte oldVertDirection = ca.vertDirection;
			byte oldTabMode = ca.tabMode;
			float oldLineHeight = ca.lineHeight;
			float oldFrontJT = ca.frontJT, oldBackJT = ca.backJT;
			try {
				ParaView pview = (ParaView) NodeFactory.createView(para, (short) 4, doc);
				pview.setParent(owner);
				pview.setDirection((short) 2);

				ca.vertDirection = 0;
				ca.tabMode = 0;
				int mode = TextLayoutUtil.setBit(0, 2, true);
				mode = TextLayoutUtil.setBit(mode, 8, true);
				mode = TextLayoutUtil.setBit(mode, 4, true);
				// The width is effectively unlimited so no line wraps, which makes the content
				// width the natural width of the block.
				pview.setSize(2.1474836E09F, pa.availableHeight);
				pview.layout(doc, lc, pa, ca, null, null, null, lineStart, start, end, (short) 2, mode,
						pa.availableHeight);

				// ca.blockMeasure is reused as the result array, so the returned array is shared
				// and a later call overwrites it; callers must copy the values they keep. Index 0
				// is the content width and index 1 is the height.
				measure = ca.blockMeasure;
				if (measure == null || measure.length != 2) {
					measure = new float[2];
					ca.blockMeasure = measure;
				}
				measure[0] = pview.getContentWidth();
				measure[1] = measureViewHeight(doc, pview, lc, ca);
				pview.close();
			} catch (Exception e) {
				// 排版出错时忽略，使用已得到的结果
			} finally {
				// Layout changes these fields on ca, so they are restored here on both the normal
				// and the failing path.
				ca.vertDirection = oldVertDirection;
				ca.tabMode = oldTabMode;
				ca.lineHeight = oldLineHeight;
				ca.frontJT = oldFrontJT;
				ca.backJT = oldBackJT;
			}
			if (measure == null) {
				measure = new float[2];
			}
		}
		return measure;
	}

	public static final boolean isPageNumberObject(TextObject obj) {
		if (obj != null) {
			Document2 doc = obj.getEWord().getDocument();
			if (!doc.isSupportPageNum()) {
				return false;
			}
			long offset = obj.getStartOffset();
			// Offsets below this constant always return false; otherwise the whole containing area
			// is scanned for a field of type 55.
			if (offset < 5764607523034234880L) {
				return false;
			} else {
				long end = doc.getAreaEndOffset(offset);
				for (offset = doc.getAreaStartOffset(offset); offset < end;) {
					Paragraph tmpPara = doc.getLeaf(offset);
					if (WpTextUtils.isFieldLeaf(tmpPara, doc)) {
						if (WpTextUtils.getFieldType(offset, doc) == 55) {
							return true;
						}
					}
					offset += tmpPara.getLength(doc);
				}
			}
		}
		return false;
	}

	// 遇到高度为 0 且未隐藏的视图时返回 true；否则重排所有子视图并返回 false
	public static boolean layoutChildrenVertically(PageController pc, AttributeStyleManager lm) {
		if (pc == null) {
			return false;
		}
		LayoutView cv = pc.getChildView();
		float y = cv.getY();
		while (cv != null) {
			// A zero-height child that is not hidden aborts the pass with true, after earlier
			// children were already moved. Hidden zero-height children keep their y and add no
			// height.
			if (cv.getHeight() <= 0) {
				if (!cv.isHidden()) {
					return true;
				}
			} else {
				cv.setY(y);
				y += getViewHeight(lm, cv);
			}
			cv = cv.getNextView();
		}
		((FoldableView) pc).reset();
		return false;
	}

	// 遇到高度为 0 的视图时返回 true；否则调整范围内外视图的位置并返回 false
	public static boolean layoutRangeVertically(PageController pc, AttributeStyleManager lm, long start, long end) {
		if (pc == null) {
			return false;
		}
		Document2 doc = pc.getDocument();
		LayoutView cv = pc.viewTable.findByOffset(start, doc);
		// The scan starts at the view before the one holding start, unless that one is first. Its
		// y then anchors the restack.
		if (cv != pc.viewTable.get(0))
			cv = cv.getPreView();
		if (cv == null) {
			return false;
		}
		float y = cv.getY();
		while (cv != null && cv.getEndOffset(doc) <= end) {
			cv.setY(y);
			y += getViewHeight(lm, cv);
			cv = cv.getNextView();
		}
		if (cv != null) {
			// Views after the range keep their spacing and only shift by the change in height of
			// the range.
			float dy = y - cv.getY();
			while (cv != null) {
				if (cv.getHeight() <= 0) {
					// Returning here leaves the earlier views already moved and skips the reset.
					return true;
				}
				cv.setY(cv.getY() + dy);
				cv = cv.getNextView();
			}
		}
		((FoldableView) pc).reset();
		return false;
	}

	public static boolean isBlankTrailingArea(STWord w, long offset) {
		boolean showMark = false;
		if (!w.isShowAllMark() && !w.isShowHiddenMark()) {
			ParaView view = ViewUtil.getViewAt(w, offset, false);
			if (view != null) {
				Document2 doc = w.getDocument();
				long start0 = doc.getAreaStartOffset(offset);
				long end0 = doc.getAreaEndOffset(offset);
				long start1 = view.getStartOffset(doc);
				long end1 = view.getEndOffset(doc);
				if (start1 == start0 && end1 == end0 && end1 >= view.getElemEnd(doc)) {
					LayoutView cv = view.getChildView();
					// The walk only descends while each level has a single child. The area counts
					// as blank when that chain ends in a view of type 1.
					while (cv != null && cv.getNextView() == null) {
						if (cv.getChildView() == null) {
							return cv.getType() == 1;
						}
						cv = cv.getChildView();
					}
				}
			}
		}
		return showMark;
	}

	public static boolean shouldShowBullet(STWord w, Document2 doc, LayoutContext lc, Paragraph para) {
		AttributeStyleManager am = (AttributeStyleManager) doc.getAttributeStyleManager();
		if (am.isHideBulletNumber(para)) {
			return false;
		}
		AttributeSet2 as = para.getAttributes();
		int numID = am.getBNIndex(as);
		int level = am.getBNLevel(as);
		return BNUtility.isShowBN(doc, para, w, lc, numID, level);
	}

	public static boolean hitTestPage(STWord w, float x, float y) {
		boolean hit = false;
		if (y < 0) {
			return false;
		}
		int typeID = ViewUtil.getRootViewType(w, 0);
		RootView rv = ContentTypeUtil.getInstance().getIRoot(w.getDocument(), typeID);
		if (rv == null || rv.getType() != typeID) {
			return hit;
		}
		float z = w.getZoom();
		// Page geometry is unzoomed, so the point is scaled down to match it.
		x /= z;
		y /= z;
		DocumentView dv = (DocumentView) rv;
		float interval = w.getViewPageSpace() / 2;
		LayoutView cv = dv.getLastChild();
		ParagraphView pview = (ParagraphView) cv;
		while (pview != null && pview.getY() + (dv.isHideSpaceEnabled() ? pview.getTopGap() + pview.getBodyHeight() : pview.getHeight()) > pview.getY()
				&& !(x >= pview.getX() && x <= pview.getX() + pview.getWidth())) {
			pview = (ParagraphView) pview.getPreView();
		}
		if (pview != null) {
			float ypoint = pview.getY() + (dv.isHideSpaceEnabled() ? pview.getTopGap() + pview.getBodyHeight() : pview.getHeight());
			if (y > ypoint) {
				// A y below the bottom of the last page under x is pulled to just past that
				// bottom, so a click under the pages still tests against the final row.
				y = ypoint + 5;
			}
		}
		pview = (ParagraphView) dv.getChildView();
		// For optimization, we must not suppose that the paragraph which the Y-Coordinate is between it's origin and bottom 
		// is the only one paragraph.
		if (pview == null) {
			return false;
		}
		float thresholdY = pview.getY() + (dv.isHideSpaceEnabled() ? pview.getTopGap() + pview.getBodyHeight() : pview.getHeight()) + interval;
		float pageRight = 2.1474836E09F;
		while (pview != null) {
			// Rows that end, with spacing, above y are skipped. A point inside one of them is a
			// page hit, not a gap.
			if (y > thresholdY) {
				if (containsPoint(pview, dv.isHideSpaceEnabled(), x, y, interval)) {
					return false;
				}
				pview = (ParagraphView) pview.getNextView();
				if (pview == null)
					break;
			} else {
				break;
			}
			thresholdY = pview.getY() + (dv.isHideSpaceEnabled() ? pview.getTopGap() + pview.getBodyHeight() : pview.getHeight()) + interval;
		}
		float marginHeight = 0;
		float pageLeft = 0.f;
		while (pview != null &&
				pview.getY() + (dv.isHideSpaceEnabled() ? pview.getTopGap() + marginHeight : 0) < thresholdY) {
			if (containsPoint(pview, dv.isHideSpaceEnabled(), x, y, interval)) {
				return false;
			}
			pageLeft = Math.max(pageLeft, pview.getX() + pview.getWidth());
			pageRight = Math.min(pageRight, pview.getX());
			marginHeight = pview.getBodyHeight();

			pview = (ParagraphView) pview.getNextView();
			if (pview == null)
				break;
		}
		// The point hits only when it lies in no page but falls between the smallest left edge and
		// the largest right edge of the pages in this row. With pages at 0–600 and 620–1220, x =
		// 610 hits. pageRight and pageLeft hold the left and right extremes as named.
		hit = x > pageRight && x <= pageLeft;
		return hit;
	}

	private static void layoutTextObjects(List objects, int modification, DocumentView dv, ParagraphView el) {
		if (objects == null || objects.size() == 0) {
			return;
		}
		for (int i = 0; i < objects.size(); i++) {
			LayoutItem item = (LayoutItem) objects.get(i);
			// Only items in row 49 are laid out here.
			if (item == null || item.getRow() != 49) {
				continue;
			}
			EditableObject obj = (EditableObject) item.getObject();
			if (obj == null) {
				continue;
			}
			SolidObjectEditor eo = obj.getEditor();
			if (eo == null || !(eo instanceof TextObject)) {
				continue;
			}
			TextObject tobj = (TextObject) eo;
			FlowRootView srv = tobj.getSimpleRoot();
			if (srv == null || !srv.isLaidOut()) {
				// A text object whose root is missing or not laid out ends the whole pass; later
				// objects are not processed.
				return;
			}
			LayoutView cview = srv.getChildView();
			while (cview != null) {
				if (cview.getType() == 4) {
					visitViews(cview, modification, dv, el);
				} else {
					updateColumnWidths(cview, modification, dv, el);
				}
				cview = cview.getNextView();
			}
		}
	}
}
