/*
 * Finds tracked-revision ranges in a word-processing document model and reports them either as
 * {start, end, type} long arrays or as flat five-slot Object records. The public entry points walk
 * the document's areas in a fixed order and hand each area to findRevisionRange. That method
 * chooses a backward walk (searchRevisionRange, searchRevisionBackward) or a forward walk
 * (searchRevisionRangeInArea, searchRevisionBackwardInArea). Each walk tests leaves, paragraph
 * marks and section marks against the revision view mode, the document mode and the shown author
 * ids, and the find*Start/find*End helpers widen a hit to its full run of adjacent elements. Two
 * cached booleans record whether matching revisions exist and are cleared separately, by reset and
 * by setRanges(null), while the ranges field holds a range that findRevisionRange reuses as its
 * reference.
 */
package emo.wp.model;

import emo.editor.control.EditableObject;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.simpletext.control.STWord;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.table.TableHelper;
import app.wp.control.ControlUtil;
import app.wp.control.TextObject;
import emo.wp.funcs.list.BNUtility;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.layout.Balloon;
import emo.wp.layout.ViewUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RevisionRangeFinder {
	/**
	 * Range last handed to setRanges, read as {start, end, type}. findRevisionRange copies its
	 * first three slots and uses it as the reference range only when its start lies in the same
	 * area as the search start.
	 */
	private long[] ranges;
	private boolean enabled = false;
	/**
	 * Cached result of hasInsertDeleteRevision and its staleness flag. The flag starts true, so
	 * the first call computes the value, and only reset sets it back to true.
	 */
	private boolean insertDeleteCache = false;
	private boolean insertDeleteStale = true;
	/**
	 * Cached result of hasAttributeRevision and its staleness flag. It is recomputed only after
	 * setRanges(null) marks it stale; reset leaves this pair alone.
	 */
	private boolean attributeCache = false;
	private boolean attributeStale = true;

	/**
	 * One collected revision run. equals compares all five fields, so collectRevisionItems can
	 * drop a run that several leaves report identically by using List.contains.
	 */
	private static class RevisionRange {
		long start, end;
		byte type;
		int colorRGB;
		boolean visible;

		/**
		 * 构造函数
		 * 
		 * @param start
		 *            修订起始位置
		 * @param end
		 *            修订终止位置
		 * @param type
		 *            修订类型
		 * @param colorRGB
		 *            修订颜色
		 * @param showable
		 *            该修订在编辑区是否可显示
		 */
		RevisionRange(long start, long end, byte type, int colorRGB,
				boolean showable) {
			this.start = start;
			this.end = end;
			this.type = type;
			this.colorRGB = colorRGB;
			this.visible = showable;
		}

		/**
		 * Flattens the list into five slots per range in the order start, end, type, color,
		 * visible, boxed as Long, Long, Byte, Integer and Boolean. For example, two ranges give a
		 * ten-element array with the second range at indices 5 to 9. A null or empty list gives
		 * null rather than an empty array, and callers read null as "no revisions".
		 */
		public static Object[] toObjectArray(List<RevisionRange> rangeList) {
			if (rangeList != null && rangeList.size() != 0) {
				int size = rangeList.size();
				Object[] objects = new Object[size * 5];

				for (int i = 0; i < size; i++) {
					RevisionRange range = rangeList.get(i);

					objects[i * 5] = range.start;
					objects[i * 5 + 1] = range.end;
					objects[i * 5 + 2] = range.type;
					objects[i * 5 + 3] = range.colorRGB;
					objects[i * 5 + 4] = range.visible;
				}

				return objects;
			} else {
				return null;
			}
		}

		@Override
		public boolean equals(Object obj) {
			boolean ret = false;

			if (obj instanceof RevisionRange) {
				RevisionRange v = (RevisionRange) obj;

				ret = this.start == v.start && this.end == v.end
						&& this.type == v.type && this.colorRGB == v.colorRGB
						&& this.visible == v.visible;
			}

			return ret;
		}

		@Override
		public String toString() {
			return " start " + start + " end " + end + " type " + type
					+ " colorRGB " + colorRGB + " isshow " + visible;
		}
	}

	/**
	 * 根据修订类型从修订登记表中取得修订作者对应的颜色。
	 * 
	 * @param registry
	 *            修订登记表
	 * @param ids
	 *            登记表中的索引数组
	 * @param type
	 *            修订类型
	 * @param authorIndex
	 *            修订作者ID
	 * @return 修订颜色，修订类型不支持时返回null
	 */
	private com.android.a.a.g findRevisionItem(RevisionEditor registry,
			int[] ids, byte type, int authorIndex) {
		int revIndex;

		// Each supported type reads its own slot of ids as the registry index: type 1 uses ids[1],
		// type 2 uses ids[3], and types 12, 17 and 19 share ids[5]. Any other type returns null
		// before the registry is used, so callers that unwrap the result must pass one of these
		// five types.
		switch (type) {
		case 1:
			revIndex = ids[1];
			break;

		case 2:
			revIndex = ids[3];
			break;

		case 12:
		case 17:
		case 19:
			revIndex = ids[5];
			break;

		default:
			return null;
		}

		return registry.getAuthorColor(revIndex, authorIndex);
	}

	/**
	 * Returns the first balloon on the page holding start whose offsets enclose both start and
	 * end, inclusive at both ends; balloons without children are skipped. For a balloon spanning
	 * 10 to 20, the pair 12..20 matches but 8..15 does not. The result is null when the page has
	 * no balloon list or no balloon encloses the pair.
	 */
	private Balloon findRangeCovering(STWord range, long start, long end) {
		List<Balloon> balloons = ViewUtil.findPageForOffset(range, start) // choice: twin getCharBounds:4787 takes the page, then getBalloons; its body passes the same atEnd false
				.getBalloons();

		if (balloons == null) {
			return null;
		}

		Document2 doc = range.getDocument();
		int size = balloons.size();
		Balloon balloon;

		for (int i = 0; i < size; i++) {
			balloon = balloons.get(i);
			if (balloon.getChildCount() >= 1) { // choice: a balloon's items are its child views (BaseElement.getChildCount)
				long st = balloon.getStartOffset(doc);
				long ed = balloon.getEndOffset(doc);

				if (start >= st && start <= ed && end >= st && end <= ed) {
					return balloon;
				}
			}
		}

		return null;
	}

	/**
	 * 根据修订登记表，判断指定ID的修订是否满足给定的条件。
	 * 
	 * @param revId
	 *            修订作者ID
	 * @param revType
	 *            指定修订的修订类型
	 * @param revMarks
	 *            需显示的修订ID集合
	 * @param exclRevs
	 *            登记表中的索引数组，为null时不满足条件
	 * @param exclInsDel
	 *            指定插入修订删除修订是否应当显示
	 * @param exclAttrs
	 *            指定插入和删除之外的修订是否应当显示
	 * @return 指定修订是否满足给定的条件
	 */
	private boolean matchesRevisionType(int revId, byte revType, int[] revMarks,
			int[] exclRevs, boolean exclInsDel, boolean exclAttrs) {
		// With no shown author ids or a null index array, nothing matches, whatever the type.
		if (revMarks == null || revMarks.length == 0 || exclRevs == null) {
			return false;
		}

		boolean matches;

		// Types 1 and 2 are gated by the insert/delete display flag, and every other type by the
		// attribute display flag. A revision passes only when its flag is true and revId appears
		// in revMarks. For example, type 12 with exclAttrs false fails at once even if its author
		// is shown.
		matches = revType == 1 || revType == 2;

		if (matches) {
			if (!exclInsDel) {
				return false;
			}
		} else {
			if (!exclAttrs) {
				return false;
			}
		}

		for (int i = 0; i < revMarks.length; i++) {
			if (revMarks[i] == revId) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Same gate as matchesRevisionType, but driven by the document mode instead of the index
	 * array. Document mode 1 rejects every revision, and document mode 2 also rejects types 1 and
	 * 2 while still letting other types through.
	 */
	private boolean matchesRevisionAt(int docMode, int[] revMarks, int revId,
			int modifyMode, byte revType, boolean exclInsDel, boolean exclAttrs) {
		if (docMode == 1) {
			return false;
		}

		if (revMarks == null || revMarks.length == 0) {
			return false;
		}

		boolean matches;

		matches = revType == 1 || revType == 2;

		if (matches) {
			if (!exclInsDel || docMode == 2) {
				return false;
			}
		} else {
			if (!exclAttrs) {
				return false;
			}
		}

		for (int i = 0; i < revMarks.length; i++) {
			if (revMarks[i] == revId) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Passes only when docMode is neither 1 nor 2, the attribute flag is true and revId is among
	 * revMarks; the revision type plays no part.
	 */
	private boolean containsRevisionId(int docMode, int[] revMarks, int revId,
			boolean exclAttrs) {
		if (docMode == 1) {
			return false;
		}

		if (revMarks == null || revMarks.length == 0 || !exclAttrs) {
			return false;
		}

		if (docMode == 2) {
			return false;
		}

		for (int i = 0; i < revMarks.length; i++) {
			if (revMarks[i] == revId) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Reports whether the area containing start holds at least one matching revision. It runs
	 * scanLeavesForRevision over one or more {start, end} windows, chosen by the kind of area
	 * start lies in.
	 */
	private boolean hasRevisionInRange(Document2 doc, long start, int mode,
			int[] exclMarks, int[] insdelMarks, boolean exclInsDel,
			boolean exclAttrs, boolean concern) {
		// The window starts as {start, end of start's area, -1}. Only the first two slots are read
		// by the scan; the third is scratch and is reset to -1 before each text object.
		long[] range = { start, doc.getAreaEndOffset(start), -1 };

		// 文本对象所在的区域，逐个文本对象检查
		if (start >= 5764607523034234880L) {
			// The object found at the area end is scanned first, using the window built above
			// rather than the object's own bounds. Each later object from
			// getListSolidObjectByOffset(..., false) then loads its own range. If no object is
			// found at that offset, the loop body never runs and the result is false.
			EditableObject obj = TableHelper.findObjectByIndex(doc, range[1]);

			for (boolean has = obj != null; has;) {
				range[2] = -1;

				if (scanLeavesForRevision(doc, range, mode, exclMarks,
						insdelMarks, exclInsDel, exclAttrs, concern)) {
					return true;
				}

				obj = WPShapeUtil.getListSolidObjectByOffset(doc, obj, false);

				if (obj == null) {
					break;
				}

				TextObject txt = (TextObject) obj.getDataObject();

				range[0] = txt.getRange().getStartOffset(doc);
				range[1] = txt.getRange().getEndOffset(doc);
			}

			return false;
		}

		long st = range[0];
		long area = AreaUtil.getArea(start);

		// 页眉页脚区域
		if (area == 1152921504606846976L || area == 2305843009213693952L) {
			range[1] = BNUtility.getHFEndOffset(doc, st);
			range[0] = BNUtility.getHFStartOffset(doc, range[1] - 1);

			while (!scanLeavesForRevision(doc, range, mode, exclMarks,
					insdelMarks, exclInsDel, exclAttrs, concern)) {
				long[] nextRange = BNUtility.getHFOffsetNext(doc, range[1] - 1);

				if (nextRange == null) {
					return false;
				}

				range[0] = nextRange[0];
				range[1] = nextRange[1];
			}

			return true;
		}

		// Any other area is scanned in one pass from start to the end of its area.
		if (scanLeavesForRevision(doc, range, mode, exclMarks, insdelMarks,
				exclInsDel, exclAttrs, concern)) {
			return true;
		}

		return false;
	}

	/**
	 * Walks the leaf cursor from range[0] until a leaf reaches range[1]. At each leaf it tests the
	 * leaf's own revisions, then the paragraph mark when the leaf opens its paragraph, then the
	 * section mark when it opens its section; the first match returns true. concern selects
	 * matchesRevisionType with types 17 and 19 for the marks; otherwise it uses matchesRevisionAt
	 * for leaves and matchesRevisionAttribute for marks.
	 */
	private boolean scanLeavesForRevision(Document2 doc, long[] range,
			int mode, int[] exclMarks, int[] insdelMarks, boolean exclInsDel,
			boolean exclAttrs, boolean concern) {
		AttributeStyleManager sm = (AttributeStyleManager) doc
				.getAttributeStyleManager();
		Paragraph para = doc.getParagraph(range[0]);

		if (para == null) {
			return false;
		}

		int docMode = ((WPDocument) doc).getRevisionEditor().getDocumentMode();
		long secStart = range[0];
		ElementCursor path = doc.getLeafPath(secStart);
		long paraStart = para.getStartOffset(doc);
		// Sections are tracked only in the main-text area (area 0). Elsewhere sec stays null and
		// section marks are never tested; secEnd's default of start + 1 is only read once sec is
		// set.
		boolean isMainText = AreaUtil.getArea(secStart) == 0;
		long secEnd = secStart + 1;
		ElementCursor lastPath = path;
		long pos = secStart;
		Paragraph sec = null;

		if (isMainText) {
			sec = doc.getSection(pos);
			secStart = sec.getStartOffset(doc);
			secEnd = sec.getEndOffset(doc);
		}

		while (pos < range[1]) {
			Paragraph leaf = path != null ? path.getLeaf() : null;

			if (leaf == null) {
				ElementCursor.recycle(lastPath);
				return false;
			}

			// The paragraph is refreshed only when the cursor enters a new paragraph element. The
			// section is refreshed too when that paragraph starts at or past the current section
			// end, so each mark check uses the elements that own the current leaf.
			if (para != path.element) {
				para = path.element;
				paraStart = para.getStartOffset(doc);

				if (sec != null && paraStart >= secEnd) {
					sec = doc.getSection(paraStart);
					secStart = sec.getStartOffset(doc);
					secEnd = sec.getEndOffset(doc);
				}
			}

			// Revision data comes in groups of four ints per revision, with the author id at index
			// i * 4; the type is read through getRevisionType.
			int[] revisions = sm.getRevision(leaf);
			int size = sm.getRevisionCount(revisions);

			for (int i = 0; i < size; i++) {
				byte revType = (byte) sm.getRevisionType(revisions, i);
				boolean matches;

				if (concern) {
					matches = matchesRevisionType(revisions[i * 4], revType,
							exclMarks, insdelMarks, exclInsDel, exclAttrs);
				} else {
					matches = matchesRevisionAt(docMode, exclMarks,
							revisions[i * 4], mode, revType, exclInsDel,
							exclAttrs);
				}

				if (matches) {
					ElementCursor.recycle(lastPath);
					return true;
				}
			}

			// pos equals paraStart only at a paragraph's first leaf, so each paragraph mark is
			// tested once, and only the first author id in the mark is consulted.
			if (pos == paraStart) {
				int[] markRevisions = sm.getRevision(para);

				if (sm.getRevisionCount(markRevisions) > 0
						&& (concern ? matchesRevisionType(markRevisions[0],
								(byte) 17, exclMarks, insdelMarks, exclInsDel,
								exclAttrs) : matchesRevisionAttribute(docMode,
								exclMarks, markRevisions[0], exclAttrs))) {
					ElementCursor.recycle(lastPath);
					return true;
				}
			}

			if (sec != null && pos == secStart) {
				int[] markRevisions = sm.getRevision(sec);

				if (sm.getRevisionCount(markRevisions) > 0
						&& (concern ? matchesRevisionType(markRevisions[0],
								(byte) 19, exclMarks, insdelMarks, exclInsDel,
								exclAttrs) : matchesRevisionAttribute(docMode,
								exclMarks, markRevisions[0], exclAttrs))) {
					ElementCursor.recycle(lastPath);
					return true;
				}
			}

			// pos takes the end of the leaf just tested before the cursor moves on. lastPath keeps
			// the last non-null cursor, because next() yields null past the end, and that cursor
			// is the one passed to recycle on every exit.
			pos = path.getEndOffset();
			path = path.next();

			if (path != null) {
				lastPath = path;
			}
		}

		ElementCursor.recycle(lastPath);
		return false;
	}

	/**
	 * Tests areas in a fixed order and stops at the first match. The order is: main text from 0,
	 * the first text object listed at 0L, then, unless the view mode is 1 or 3, the area at
	 * 3458764513820540928L, the area at 4611686018427387904L, and one header/footer area. The
	 * first header/footer base is tried when it has content, and the second only otherwise. With
	 * concern true the search ends there; otherwise it also tries the first text object listed at
	 * a header/footer base.
	 */
	private boolean hasRevisionInDocument(STWord range, boolean concern) {
		Document2 doc = range.getDocument();
		AttributeStyleManager sm = (AttributeStyleManager) doc
				.getAttributeStyleManager();
		AttributeSet2 base = (AttributeSet2) doc;
		// The view mode, display flags and author lists are read once and passed down unchanged,
		// so every area is judged against the same settings.
		int mode = sm.getRevisionViewMode(base);
		boolean exclInsDel = sm.isShowRevisionInsertDelete(base);
		boolean exclAttrs = sm.isShowRevisionAttribute(base);
		WPDocument wpdoc = (WPDocument) doc;
		int[] exclMarks = wpdoc.getRevisionEditor().getShownAuthorIds();
		int[] insdelMarks = wpdoc.getRevisionEditor().getRevisionIndexes();

		if (hasRevisionInRange(doc, 0, mode, exclMarks, insdelMarks, exclInsDel,
				exclAttrs, concern)) {
			return true;
		}

		TextObject sdt = WPShapeUtil.getListFirstTextObject(doc, false, 0L);

		if (sdt != null) {
			long ostart = sdt.getRange().getStartOffset(doc);

			if (hasRevisionInRange(doc, ostart, mode, exclMarks, insdelMarks,
					exclInsDel, exclAttrs, concern)) {
				return true;
			}
		}

		// View modes 1 and 3 stop here, after main text and the first main-text object have
		// already been scanned.
		if (mode == 1 || mode == 3) {
			return false;
		}

		// An area has content when its end lies beyond its base offset; an empty area ends at its
		// base and is skipped.
		if (doc.getAreaEndOffset(3458764513820540928L) > 3458764513820540928L) {
			if (hasRevisionInRange(doc, 3458764513820540928L, mode, exclMarks,
					insdelMarks, exclInsDel, exclAttrs, concern)) {
				return true;
			}
		}

		if (doc.getAreaEndOffset(4611686018427387904L) > 4611686018427387904L) {
			if (hasRevisionInRange(doc, 4611686018427387904L, mode, exclMarks,
					insdelMarks, exclInsDel, exclAttrs, concern)) {
				return true;
			}
		}

		if (doc.getAreaEndOffset(1152921504606846976L) > 1152921504606846976L) {
			if (hasRevisionInRange(doc, 1152921504606846976L, mode, exclMarks,
					insdelMarks, exclInsDel, exclAttrs, concern)) {
				return true;
			}
		} else if (doc.getAreaEndOffset(2305843009213693952L) > 2305843009213693952L) {
			if (hasRevisionInRange(doc, 2305843009213693952L, mode, exclMarks,
					insdelMarks, exclInsDel, exclAttrs, concern)) {
				return true;
			}
		}

		// The header/footer text objects are searched only for the concern-false scan used by
		// hasInsertDeleteRevision.
		if (concern) {
			return false;
		}

		sdt = WPShapeUtil.getListFirstTextObject(doc, false,
				1152921504606846976L);

		if (sdt != null) {
			long ostart = sdt.getRange().getStartOffset(doc);

			if (hasRevisionInRange(doc, ostart, mode, exclMarks, insdelMarks,
					exclInsDel, exclAttrs, concern)) {
				return true;
			}
		} else {
			sdt = WPShapeUtil.getListFirstTextObject(doc, false,
					2305843009213693952L);

			if (sdt != null) {
				long ostart = sdt.getRange().getStartOffset(doc);

				if (hasRevisionInRange(doc, ostart, mode, exclMarks,
						insdelMarks, exclInsDel, exclAttrs, concern)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * 以给定的修订范围为参照，向后查找下一个修订范围。
	 * 
	 * @param offset
	 *            查找的终止位置
	 * @param doc
	 *            文档模型
	 * @param range
	 *            当前修订范围：起始偏移量、终止偏移量和修订类型
	 * @return 找到的修订范围，如果没有找到则返回null
	 */
	private long[] expandRevisionRange(long offset, Document2 doc,
			long[] range) {
		if (range == null) {
			return null;
		}

		long st = range[0];
		Paragraph para = doc.getParagraph(st);

		if (para == null) {
			return null;
		}

		AttributeStyleManager sm = (AttributeStyleManager) doc
				.getAttributeStyleManager();
		AttributeSet2 base = (AttributeSet2) doc;
		boolean exclInsDel = sm.isShowRevisionInsertDelete(base);
		boolean exclAttrs = sm.isShowRevisionAttribute(base);
		WPDocument wpdoc = (WPDocument) doc;
		int[] exclMarks = wpdoc.getRevisionEditor().getShownAuthorIds();
		int[] insdelMarks = wpdoc.getRevisionEditor().getRevisionIndexes();
		boolean secChanged = false;

		// 首先检查范围的起始是否在节的起始处
		if (AreaUtil.getArea(st) == 0) {
			Paragraph sec = doc.getSection(st);

			if (st == sec.getStartOffset(doc)) {
				int[] revisions = sm.getRevision(sec);

				if (sm.getRevisionCount(revisions) > 0
						&& matchesRevisionType(revisions[0], (byte) 19,
								exclMarks, insdelMarks, exclInsDel, exclAttrs)) {
					secChanged = st == findRevisionStart(doc, st);
				}
			}
		}

		// When the reference is a paragraph run (17), the next candidate is the section run at the
		// same start. When the reference is a section run (19), all same-start checks are skipped
		// and the forward scan runs at once.
		if (range[2] == 17) {
			if (secChanged) {
				return new long[] { st, findRevisionEnd(doc, st), 19 };
			}
		} else if (range[2] != 19) {
			int[] revisions = sm.getRevision(doc.getLeaf(st));
			int count = sm.getRevisionCount(revisions);

			// 起始处有多个修订时，检查给定修订之后的其它修订
			if (count > 1 && (range[2] == 2 || range[2] == 1)) {
				boolean typeExists = false;

				for (int i = 0; i < count; i++) {
					byte revType = (byte) sm.getRevisionType(revisions, i);
					long revType1 = revType;

					if (revType1 != range[2]) {
						if ((typeExists || revType != 2 && revType != 1)
								&& matchesRevisionType(revisions[i * 4],
										revType, exclMarks, insdelMarks,
										exclInsDel, exclAttrs)) {
							long spIndex = findRevisionStartOfType(doc, st,
									revType);

							if (spIndex == st) {
								return new long[] { spIndex,
										findRevisionEndOfType(doc, st, revType),
										revType1 };
							}
						}
					} else {
						// 检查到指定的修订
						typeExists = true;
					}
				}
			}

			long paraStart = para.getStartOffset(doc);

			// At a paragraph start, the paragraph run comes next when its mark matches type 17 and
			// findParagraphStart shows the run begins at st.
			if (st == paraStart) {
				int[] markRevisions = sm.getRevision(para);

				if (sm.getRevisionCount(markRevisions) > 0
						&& matchesRevisionType(markRevisions[0], (byte) 17,
								exclMarks, insdelMarks, exclInsDel, exclAttrs)
						&& st == findParagraphStart(doc, st)) {
					return new long[] { paraStart, findParagraphEnd(doc, st),
							17 };
				}
			}

			if (secChanged) {
				return new long[] { st, findRevisionEnd(doc, st), 19 };
			}
		}

		// Otherwise the forward scan resumes at the end of the leaf holding st, so that first leaf
		// is not tested again. The reference range goes along, so a run of the same type is
		// skipped until the scan passes the reference end.
		long st1 = doc.getLeafEndOffset(st);

		return searchRevisionRangeInArea(offset, doc, range, st1, offset - st1,
				false);
	}

	/**
	 * 从给定的位置向前定位修订范围。
	 * 
	 * @param offset
	 *            查找的下限位置
	 * @param doc
	 *            文档模型
	 * @param range
	 *            要忽略的修订范围
	 * @param st
	 *            查询的起始位置
	 * @return 找到的前一个修订范围，如果没有找到则返回null
	 */
	private long[] searchRevisionRange(long offset, Document2 doc,
			long[] range, long st) {
		// The window is empty when the position searched back from is not above the lower bound.
		if (st <= offset) {
			return null;
		}

		long area = AreaUtil.getArea(st);
		EditableObject obj;
		long[] ret = null;
		TextObject text;

		// Each text object is searched back from its end to its start. The previous object
		// (getListSolidObjectByOffset with true) then replaces both bounds, and the reference
		// range is dropped because it belongs to the object just searched.
		if (st >= 5764607523034234880L) {
			obj = TableHelper.findObjectByIndex(doc, st);

			while (true) {
				ret = searchRevisionBackward(offset, doc, range, st);

				if (ret != null) {
					return ret;
				}

				obj = WPShapeUtil.getListSolidObjectByOffset(doc, obj, true);

				if (obj == null) {
					return null;
				}

				text = (TextObject) obj.getDataObject();
				ComposeElement path = text.getRange();

				offset = path.getStartOffset(doc);
				st = path.getEndOffset(doc);
				range = null;
			}
		}

		// 页眉页脚区域
		if (area == 1152921504606846976L || area == 2305843009213693952L) {
			long[] offsets = { offset, st };

			offsets[0] = BNUtility.getHFStartOffset(doc, offsets[1]);

			do {
				ret = searchRevisionBackward(offsets[0], doc, range,
						offsets[1]);

				if (ret != null) {
					return ret;
				} else {
					offsets = BNUtility.getHFOffsetPre(doc, offsets[0]);
				}
			} while (offsets != null);

			return null;
		} else {
			ret = searchRevisionBackward(offset, doc, range, st);

			if (ret != null) {
				return ret;
			} else {
				return null;
			}
		}
	}

	/**
	 * 在指定的区域及其子区域内向后定位修订范围
	 * 
	 * @param offset
	 *            查找的终止位置
	 * @param doc
	 *            文档模型
	 * @param range
	 *            要忽略的修订范围
	 * @param st
	 *            查询的起始位置
	 * @param size
	 *            当前区域的大小
	 * @param trimmed
	 *            是否检查起始位置之前紧邻的插入或删除修订
	 * @return 如果找到则返回修订范围的起始偏移量、终止偏移量和修订类型
	 */
	private long[] searchRevisionRangeInArea(long offset, Document2 doc,
			long[] range, long st, long size, boolean trimmed) {
		// ed is the exclusive end of the window. Callers pass size = offset - st, so ed normally
		// equals offset.
		long area = AreaUtil.getArea(st);
		long ed = st + size;
		EditableObject obj;
		long[] offsets;
		long[] ret;

		// The object is looked up at ed, and each object is scanned forward over its own bounds.
		// The next object from getListSolidObjectByOffset(..., false) is then taken, and the
		// reference range is dropped once the first object is left.
		if (st >= 5764607523034234880L) {
			obj = TableHelper.findObjectByIndex(doc, ed);

			while (true) {
				ret = searchRevisionBackwardInArea(ed, doc, range, st, ed - st,
						trimmed);

				if (ret != null) {
					return ret;
				}

				obj = WPShapeUtil.getListSolidObjectByOffset(doc, obj, false);

				if (obj == null) {
					return null;
				}

				TextObject text = (TextObject) obj.getDataObject();
				ComposeElement path = text.getRange();

				st = path.getStartOffset(doc);
				ed = path.getEndOffset(doc);
				range = null;
			}
		} else if (area == 1152921504606846976L || area == 2305843009213693952L) {
			offsets = new long[] { st, doc.getAreaEndOffset(st) };

			offsets[1] = BNUtility.getHFEndOffset(doc, st);

			do {
				ret = searchRevisionBackwardInArea(offsets[1], doc, range,
						offsets[0], offsets[1] - offsets[0], trimmed);

				if (ret != null) {
					return ret;
				} else {
					offsets = BNUtility.getHFOffsetNext(doc, offsets[1] - 1);
				}
			} while (offsets != null);

			return null;
		} else {
			// An empty window, with st at or past min(ed, offset), has nothing to scan.
			if (st >= Math.min(ed, offset)) {
				return null;
			}

			ret = searchRevisionBackwardInArea(offset, doc, range, st, size,
					trimmed);

			if (ret != null) {
				return ret;
			}
		}

		return null;
	}

	/**
	 * 在给定位置处查找一个修订范围。
	 * 
	 * @param range
	 *            对编辑中的文档模型进行操作的代理
	 * @param offset
	 *            查找的另一端位置
	 * @param st
	 *            查找的起始位置
	 * @param ed
	 *            当前修订范围的终止位置
	 * @param backward
	 *            是否向前查找
	 * @param trimmed
	 *            是否以当前修订范围为参照进行查找
	 * @return 找到的修订范围，没有找到则返回null
	 */
	private long[] findRevisionRange(STWord range, long offset, long st,
			long ed, boolean backward, boolean trimmed) {
		Document2 doc = range.getDocument();
		int mode = ((AttributeStyleManager) doc.getAttributeStyleManager())
				.getRevisionViewMode((AttributeSet2) doc);
		long[] ret = null;

		// View modes 1 and 3 report no range at all. The same cut-off is applied in
		// collectRevisionItems, collectRevisionsAt and hasRevisionOfType.
		if (mode == 1 || mode == 3) {
			return null;
		}

		Paragraph para = doc.getParagraph(st);
		Paragraph node = doc.getLeaf(st);

		if (para == null || node == null) {
			return null;
		}

		// A stored range is taken as the reference only when AreaUtil.getArea puts it in the same
		// area as st; it is copied into ret before use.
		long[] given = getRanges();

		if (given != null && AreaUtil.getArea(st) == AreaUtil.getArea(given[0])) {
			ret = new long[] { given[0], given[1], given[2] };
		}

		// 没有记录的修订范围时，从批注框中查找与给定范围一致的修订
		if (ret == null && trimmed) {
			Balloon highRange = findRangeCovering(range, st, ed);

			if (highRange != null) {
				long start = highRange.getStartOffset(doc);
				long end = highRange.getEndOffset(doc);

				if (start == st && end == ed) {
					ret = new long[] { start, end, highRange.getShapeType() }; // choice: Balloon.shapeType holds the revision type (objects[i + 2] of findTrackedRuns, 1, 2, 12, 17)
				}
			}
		}

		// With a reference and trimmed set, the search steps past that reference:
		// findRevisionBefore when going backward, expandRevisionRange when going forward. Without
		// both, it starts fresh from st with no reference, and the fresh forward search always
		// checks the run ending just before st.
		if (ret != null && trimmed) {
			if (backward) {
				return findRevisionBefore(offset, doc, ret);
			} else {
				return expandRevisionRange(offset, doc, ret);
			}
		}

		if (backward) {
			return searchRevisionRange(offset, doc, null, st);
		} else {
			return searchRevisionRangeInArea(offset, doc, null, st,
					offset - st, true);
		}
	}

	/**
	 * 收集指定范围内的所有修订信息。
	 * 
	 * @param doc
	 *            文档模型
	 * @param start
	 *            查询范围的起始位置
	 * @param end
	 *            查询范围的终止位置
	 * @param type
	 *            要排除的修订类型，-1表示不排除
	 * @param concern
	 *            是否只收集当前编辑区显示出来的修订
	 * @return 该指定范围内的所有修订信息
	 */
	private Object[] collectRevisionItems(Document2 doc, long start, long end,
			byte type, boolean concern) {
		AttributeStyleManager sm = (AttributeStyleManager) doc
				.getAttributeStyleManager();
		AttributeSet2 base = (AttributeSet2) doc;
		int mode = sm.getRevisionViewMode(base);

		if (mode == 1 || mode == 3) {
			return null;
		}

		WPDocument wpdoc = (WPDocument) doc;
		int docMode = wpdoc.getRevisionEditor().getDocumentMode();
		// The window is clipped to the end of start's area, so one call never crosses areas. A
		// start beyond that end gives null, and a start equal to it yields no records, which also
		// becomes null.
		long ed = Math.min(end, doc.getAreaEndOffset(start));

		if (start > ed) {
			return null;
		}

		Paragraph para = doc.getParagraph(start);
		Paragraph node = doc.getLeaf(start);

		if (para == null || node == null) {
			return null;
		}

		int[] insdelMarks = wpdoc.getRevisionEditor().getRevisionIndexes();
		boolean exclInsDel;
		boolean exclAttrs;
		int[] exclMarks;

		// With concern false, every display filter is switched off and the per-revision checks are
		// skipped, so each revision found is collected.
		if (concern) {
			exclInsDel = sm.isShowRevisionInsertDelete(base);
			exclAttrs = sm.isShowRevisionAttribute(base);
			exclMarks = wpdoc.getRevisionEditor().getShownAuthorIds();
		} else {
			exclMarks = null;
			exclAttrs = true;
			exclInsDel = true;
		}

		long pstart = para.getStartOffset(doc);
		Paragraph sec = null;
		long next = start + 1;
		boolean isMainText = AreaUtil.getArea(start) == 0;
		long secStart = start;

		if (isMainText) {
			sec = doc.getSection(start);
			secStart = sec.getStartOffset(doc);
			next = sec.getEndOffset(doc);
		}

		ElementCursor path = doc.getLeafPath(start);
		ArrayList<RevisionRange> revRanges = new ArrayList<RevisionRange>();
		RevisionRange range;

		// 当前显示模式下不参与收集的修订类型
		int parType = 2;
		// Mode 2 leaves out type 2, and every other mode leaves out type 1.
		if (mode != 2) {
			parType = 1;
		}

		ElementCursor cursor = path;
		long leafEnd;

		for (long offset = start; offset < ed; offset = leafEnd) {
			node = cursor != null ? cursor.getLeaf() : null;

			if (node == null) {
				break;
			}

			if (para != cursor.element) {
				para = cursor.element;
				pstart = para.getStartOffset(doc);

				if (sec != null && pstart >= next) {
					// 节过渡
					sec = doc.getSection(pstart);
					secStart = sec.getStartOffset(doc);
					next = sec.getEndOffset(doc);
				}
			}

			leafEnd = cursor.getEndOffset();
			int[] revisions = sm.getRevision(node);
			int revCount = sm.getRevisionCount(revisions);

			for (int i = 0; i < revCount; i++) {
				byte revType = (byte) sm.getRevisionType(revisions, i);

				// A leaf revision is kept when it is not parType, not the excluded type, and, with
				// concern, passes matchesRevisionAt. The first author id of the group picks its
				// color.
				if (revType != parType
						&& (type == -1 || revType != type)
						&& (!concern || matchesRevisionAt(docMode, exclMarks,
								revisions[i * 4], mode, revType, exclInsDel,
								exclAttrs))) {
					// 获得修订对应的作者ID
					int revIndex = revisions[i * 4];

					// The run is widened from the current leaf, and runs that start before the
					// window are dropped. For example, a type 12 run over 5..40 scanned from 10 is
					// skipped at every leaf, because its start 5 is below 10.
					long rangeStart = findRevisionStartOfType(doc, offset,
							revType);

					if (rangeStart >= start) {
						long rangeEnd = findRevisionEndOfType(doc, offset,
								revType);
						com.android.a.a.g color = findRevisionItem(
								wpdoc.getRevisionEditor(), insdelMarks,
								revType, revIndex);
						range = new RevisionRange(rangeStart, rangeEnd,
								revType, color.d(), true);

						// Every leaf of one run produces the same five fields, so contains keeps a
						// single copy per run.
						if (!revRanges.contains(range)) {
							revRanges.add(range);
						}
					}
				}
			}

			// Paragraph marks are tested at each paragraph's first leaf. They are recorded only
			// when the paragraph opens its run (findParagraphStart returns pstart), with the end
			// taken from findParagraphEnd.
			if (offset == pstart) {
				int[] markRevisions = sm.getRevision(para);

				if (sm.getRevisionCount(markRevisions) > 0
						&& ((!concern || matchesRevisionAttribute(docMode,
								exclMarks, markRevisions[0], exclAttrs)) && pstart == findParagraphStart(
								doc, pstart))) {
					com.android.a.a.g color = findRevisionItem(
							wpdoc.getRevisionEditor(), insdelMarks, (byte) 17,
							markRevisions[0]);
					range = new RevisionRange(pstart, findParagraphEnd(doc,
							pstart), (byte) 17, color.d(), true);

					if (!revRanges.contains(range)) {
						revRanges.add(range);
					}
				}
			}

			// Section marks follow the same rule at each section's first leaf, using
			// findRevisionStart and findRevisionEnd.
			if (sec != null && offset == secStart) {
				int[] markRevisions = sm.getRevision(sec);

				if (sm.getRevisionCount(markRevisions) > 0
						&& (!concern || matchesRevisionAttribute(docMode,
								exclMarks, markRevisions[0], exclAttrs))
						&& secStart == findRevisionStart(doc, secStart)) {
					com.android.a.a.g color = findRevisionItem(
							wpdoc.getRevisionEditor(), insdelMarks, (byte) 19,
							markRevisions[0]);
					range = new RevisionRange(secStart, findRevisionEnd(doc,
							secStart), (byte) 19, color.d(), true);

					if (!revRanges.contains(range)) {
						revRanges.add(range);
					}
				}
			}

			cursor = cursor.next();

			if (cursor != null) {
				path = cursor;
			}
		}

		// path trails the cursor as the last non-null one, and it is the cursor handed to recycle.
		ElementCursor.recycle(path);
		return RevisionRange.toObjectArray(revRanges);
	}

	/**
	 * 收集给定位置处的所有修订信息，每条修订占5个元素：起始位置、终止位置、修订类型、颜色和是否可显示。
	 * 
	 * @param doc
	 *            文档模型
	 * @param offset
	 *            给定的位置
	 * @param concern
	 *            是否只收集当前编辑区显示出来的修订
	 * @param trimmed
	 *            是否只收集起始于给定位置的修订
	 * @return 该位置处的所有修订信息，没有修订时返回null
	 */
	private Object[] collectRevisionsAt(Document2 doc, long offset,
			boolean concern, boolean trimmed) {
		AttributeStyleManager sm = (AttributeStyleManager) doc
				.getAttributeStyleManager();
		AttributeSet2 base = (AttributeSet2) doc;
		int mode = sm.getRevisionViewMode(base);
		// This single Boolean true fills the visible slot of every full record.
		Boolean shown = true;

		if (mode == 1 || mode == 3) {
			return null;
		}

		WPDocument wpdoc = (WPDocument) doc;
		int docMode = wpdoc.getRevisionEditor().getDocumentMode();
		Paragraph leaf = doc.getLeaf(offset);

		if (leaf == null) {
			return null;
		}

		Paragraph para = doc.getParagraph(offset);

		if (para == null) {
			return null;
		}

		int[] insdelMarks = wpdoc.getRevisionEditor().getRevisionIndexes();
		boolean exclInsDel;
		boolean exclAttrs;
		int[] exclMarks;

		if (concern) {
			exclInsDel = sm.isShowRevisionInsertDelete(base);
			exclAttrs = sm.isShowRevisionAttribute(base);
			exclMarks = wpdoc.getRevisionEditor().getShownAuthorIds();
		} else {
			exclMarks = null;
			exclAttrs = true;
			exclInsDel = true;
		}

		long paraStart = para.getStartOffset(doc);
		int[] revisions = sm.getRevision(leaf);
		int revCount = sm.getRevisionCount(revisions);
		// Paragraph and section marks are considered only when offset opens a paragraph.
		// atParaStart is cleared when the paragraph carries no mark.
		boolean atParaStart = offset == paraStart;
		boolean isMainText = AreaUtil.getArea(offset) == 0;
		ArrayList<Object> items = new ArrayList<Object>();

		if (atParaStart) {
			int[] markRevisions = sm.getRevision(para);
			int paraRevId;

			if (sm.getRevisionCount(markRevisions) < 1) {
				paraRevId = -1;
				atParaStart = false;
			} else {
				paraRevId = markRevisions[0];
			}

			// Mark records are added only with concern true; with concern false, paragraph and
			// section marks are never reported here.
			if (concern
					&& atParaStart
					&& matchesRevisionAttribute(docMode, exclMarks,
							markRevisions[0], exclAttrs)) {
				// With trimmed, the mark is recorded only when its run starts at this paragraph.
				// Without trimmed, rangeStart is paraStart and the check always passes.
				long rangeStart = trimmed ? findParagraphStart(doc, paraStart)
						: paraStart;

				if (paraStart == rangeStart) {
					items.add(Long.valueOf(rangeStart));
					items.add(Long.valueOf(findParagraphEnd(doc, paraStart)));
					items.add(Byte.valueOf((byte) 17));
					items.add(Integer.valueOf(findRevisionItem(
							wpdoc.getRevisionEditor(), insdelMarks, (byte) 17,
							paraRevId).d()));
					items.add(shown);
				}
			}

			// Section marks are looked at only in main text, and only when offset is also the
			// section start.
			if (isMainText) {
				Paragraph sec = doc.getSection(offset);
				long secStart = sec.getStartOffset(doc);
				boolean atSecStart = offset == secStart;
				int secRevId;

				if (atSecStart) {
					markRevisions = sm.getRevision(sec);

					if (sm.getRevisionCount(markRevisions) < 1) {
						secRevId = -1;
						atSecStart = false;
					} else {
						secRevId = markRevisions[0];
					}
				} else {
					secRevId = -1;
				}

				if (concern
						&& atSecStart
						&& matchesRevisionAttribute(docMode, exclMarks,
								markRevisions[0], exclAttrs)) {
					long rangeStart = trimmed ? findRevisionStart(doc, secStart)
							: secStart;

					if (secStart == rangeStart) {
						items.add(Long.valueOf(rangeStart));
						// The section end is walked from offset, which equals secStart on this
						// path.
						items.add(Long.valueOf(findRevisionEnd(doc, offset)));
						items.add(Byte.valueOf((byte) 19));
						items.add(Integer.valueOf(findRevisionItem(
								wpdoc.getRevisionEditor(), insdelMarks,
								(byte) 19, secRevId).d()));
						items.add(shown);
					}
				}
			}
		}

		// Each revision on the leaf at offset is reported, filtered by matchesRevisionAt only when
		// concern is set.
		for (int i = 0; i < revCount; i++) {
			byte revType = (byte) sm.getRevisionType(revisions, i);
			boolean visible;

			if (concern
					&& !matchesRevisionAt(docMode, exclMarks, revisions[i * 4],
							mode, revType, exclInsDel, exclAttrs)) {
				visible = false;
			} else {
				visible = true;
			}

			if (visible) {
				int revIndex = revisions[i * 4];
				long rangeStart = findRevisionStartOfType(doc, offset, revType);

				// With trimmed, a run that started before offset is still reported, but only as
				// its type. Its positions and color are null and its visible slot is false, which
				// getRevisionItems checks before choosing a target record.
				if (trimmed && rangeStart != offset) {
					// 不起始于给定位置的修订只记录其类型
					items.add(null);
					items.add(null);
					items.add(Byte.valueOf(revType));
					items.add(null);
					items.add(Boolean.valueOf(false));
				} else {
					long rangeEnd = findRevisionEndOfType(doc, offset, revType);

					// Runs whose end does not pass their start are dropped, and a null registry
					// item is stored as color -1.
					if (rangeEnd > rangeStart) {
						items.add(Long.valueOf(rangeStart));
						items.add(Long.valueOf(rangeEnd));
						items.add(Byte.valueOf(revType));
						com.android.a.a.g color = findRevisionItem(
								wpdoc.getRevisionEditor(), insdelMarks,
								revType, revIndex);
						items.add(Integer.valueOf(color == null ? -1 : color
								.d()));
						items.add(shown);
					}
				}
			}
		}

		Object[] arr = items.toArray();

		// No records gives null, never an empty array.
		if (arr.length == 0) {
			return null;
		}

		return arr;
	}

	/**
	 * Drops attributes 51 and -141 before styles are compared. Two leaves that differ only in
	 * those attributes therefore still count as one type 12 run.
	 */
	private short[] normalizeAttributes(short[] attribs) {
		attribs = AttributeTextBuilder.removeAttribute(attribs, 51);
		return AttributeTextBuilder.removeAttribute(attribs, -141);
	}

	/**
	 * 根据修订登记表，判断指定ID的段落或节修订是否满足给定的条件，
	 * 
	 * @param docMode
	 *            文档模式
	 * @param revMarks
	 *            需显示的修订ID集合
	 * @param revId
	 *            指定的修订ID
	 * @param exclAttrs
	 *            指定插入和删除之外的修订是否应当显示
	 * @return 指定修订是否满足给定的条件
	 */
	private boolean matchesRevisionAttribute(int docMode, int[] revMarks,
			int revId, boolean exclAttrs) {
		// Unlike matchesRevisionAt, this ignores document mode 2 and the revision type. Only
		// document mode 1, an empty id list or a false attribute flag rule a mark out.
		if (docMode == 1) {
			return false;
		}

		if (revMarks == null || revMarks.length == 0) {
			return false;
		}

		if (!exclAttrs) {
			return false;
		}

		for (int i = 0; i < revMarks.length; i++) {
			if (revMarks[i] == revId) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Gives the range before a reference range. It tries, in order: another type sharing the
	 * reference's start, the enclosing section or paragraph run, and finally a general backward
	 * search from the leaf before, or from inside, the reference's first leaf.
	 */
	private long[] findRevisionBefore(long offset, Document2 doc, long[] range) {
		if (range == null) {
			return null;
		}

		long st = range[0];
		Paragraph para = doc.getParagraph(st);

		if (para == null) {
			return null;
		}

		AttributeStyleManager sm = (AttributeStyleManager) doc
				.getAttributeStyleManager();
		AttributeSet2 base = (AttributeSet2) doc;
		boolean exclInsDel = sm.isShowRevisionInsertDelete(base);
		boolean exclAttrs = sm.isShowRevisionAttribute(base);
		WPDocument wpdoc = (WPDocument) doc;
		int[] exclMarks = wpdoc.getRevisionEditor().getShownAuthorIds();
		int[] insdelMarks = wpdoc.getRevisionEditor().getRevisionIndexes();

		long paraStart = para.getStartOffset(doc);
		boolean paraChanged = false;

		// 首先检查范围的起始是否是段的起始
		if (st == paraStart) {
			int[] revisions = sm.getRevision(para);

			if (sm.getRevisionCount(revisions) > 0
					&& (matchesRevisionType(revisions[0], (byte) 17,
							exclMarks, insdelMarks, exclInsDel, exclAttrs) && st == findParagraphStart(
							doc, st))) {
				paraChanged = true;
			}
		}

		if (range[2] != 17) {
			if (range[2] != 19) {
				long pstart = paraStart;
				int[] revisions = sm.getRevision(doc.getLeaf(st));
				int count = sm.getRevisionCount(revisions);

				// For a reference whose type is not 1, 2, 17 or 19, another matching type on the
				// same first leaf whose run starts exactly at st is returned first.
				if (count > 1 && range[2] != 2 && range[2] != 1) {
					for (int i = 0; i < count; i++) {
						byte revType = (byte) sm.getRevisionType(revisions, i);
						long revType1 = revType;

						if (revType1 != range[2]
								&& matchesRevisionType(revisions[i * 4],
										revType, exclMarks, insdelMarks,
										exclInsDel, exclAttrs)) {
							long spIndex = findRevisionStartOfType(doc, st,
									revType);

							if (spIndex == st) {
								return new long[] { spIndex,
										findRevisionEndOfType(doc, st, revType),
										revType1 };
							}
						}
					}
				}

				// 前移一个字符
				long next = st - 1;

				// In main text, when st lies inside its section (st > secStart) and that section's
				// mark matches and opens its run, the enclosing section run is returned.
				if (AreaUtil.getArea(st) == 0) {
					Paragraph sec = doc.getSection(st);
					long secStart = sec.getStartOffset(doc);
					boolean secChanged;

					if (st > secStart) {
						int[] markRevisions = sm.getRevision(sec);

						if (sm.getRevisionCount(markRevisions) > 0
								&& (matchesRevisionType(markRevisions[0],
										(byte) 19, exclMarks, insdelMarks,
										exclInsDel, exclAttrs) && secStart == findRevisionStart(
										doc, secStart))) {
							secChanged = true;
						} else {
							secChanged = false;
						}
					} else {
						secChanged = false;
					}

					if (secChanged) {
						return new long[] { secStart,
								findRevisionEnd(doc, secStart), 19 };
					}
				}

				// Inside a paragraph, when the leaf before st is the paragraph's first leaf and
				// the paragraph run starts there, that run is returned. A missing leaf at st - 1
				// ends the search with null.
				if (st > paraStart) {
					if (doc.getLeaf(next) == null) {
						return null;
					}

					next = doc.getLeafStartOffset(next);

					if (next == pstart) {
						int[] markRevisions = sm.getRevision(para);

						if (sm.getRevisionCount(markRevisions) > 0
								&& matchesRevisionType(markRevisions[0],
										(byte) 17, exclMarks, insdelMarks,
										exclInsDel, exclAttrs)
								&& pstart == findParagraphStart(doc, pstart)) {
							return new long[] { pstart,
									findParagraphEnd(doc, pstart), 17 };
						}
					}
				}

				// st becomes the end of the leaf before the reference, so the backward search
				// below starts on that leaf.
				if (next >= offset) {
					if (doc.getLeaf(next) == null) {
						return null;
					}

					st = doc.getLeafEndOffset(next);
				}
			} else {
				if (paraChanged) {
					return new long[] { paraStart, findParagraphEnd(doc, st),
							17 };
				}

				// For section references without a paragraph step, and for paragraph references,
				// the backward search restarts one past the first leaf's start, so it retests that
				// leaf. There searchRevisionBackward skips the section check for types 17 and 19,
				// and the paragraph check for type 17.
				st = doc.getLeafStartOffset(st) + 1;
			}
		} else {
			st = doc.getLeafStartOffset(st) + 1;
		}

		return searchRevisionRange(offset, doc, range, st);
	}

	/**
	 * 从给定的位置向开始方向（前面位置）定位修订范围。
	 * 
	 * @param offset
	 *            查找的下限位置
	 * @param doc
	 *            文档模型
	 * @param range
	 *            要忽略的修订范围，其第三个元素是修订类型
	 * @param st
	 *            查询的起始位置
	 * @return 找到的前一个修订范围，如果没有找到则返回null
	 */
	private long[] searchRevisionBackward(long offset, Document2 doc,
			long[] range, long st) {
		// st is exclusive, so the first character examined is st - 1.
		if (st <= offset) {
			return null;
		}

		// 将起始位置前移一个字符
		st = st - 1;
		ElementCursor path = doc.getLeafPath(st);
		// Without a leaf path, the paragraph is looked up directly; the loop then stops at once on
		// the null cursor.
		Paragraph para = path != null ? path.element : doc.getParagraph(st);

		if (para == null) {
			ElementCursor.recycle(path);
			return null;
		}

		long paraStart = para.getStartOffset(doc);
		boolean isMainText = AreaUtil.getArea(st) == 0;
		long next = st + 1;
		Paragraph sec = null;
		long secStart = st;

		if (isMainText) {
			sec = doc.getSection(st);
			secStart = sec.getStartOffset(doc);
			next = sec.getEndOffset(doc);
		}

		AttributeStyleManager sm = (AttributeStyleManager) doc
				.getAttributeStyleManager();
		AttributeSet2 base = (AttributeSet2) doc;
		boolean exclInsDel = sm.isShowRevisionInsertDelete(base);
		boolean exclAttrs = sm.isShowRevisionAttribute(base);
		WPDocument wpdoc = (WPDocument) doc;
		int[] exclMarks = wpdoc.getRevisionEditor().getShownAuthorIds();
		int[] insdelMarks = wpdoc.getRevisionEditor().getRevisionIndexes();
		// secType is the reference type, or -1 without one. It keeps the reference's own section
		// or paragraph run from being reported again.
		int secType = range != null ? (int) range[2] : -1;
		ElementCursor cursor = path;

		// Leaves are walked backward while st, reset to each leaf's start, stays at or above
		// offset, so a leaf starting exactly at offset is still tested.
		while (st >= offset) {
			Paragraph leaf = cursor != null ? cursor.getLeaf() : null;

			if (leaf == null) {
				ElementCursor.recycle(path);
				return null;
			}

			if (para != cursor.element) {
				para = cursor.element;
				paraStart = para.getStartOffset(doc);

				if (sec != null && paraStart >= next) {
					sec = doc.getSection(paraStart);
					secStart = sec.getStartOffset(doc);
					next = sec.getEndOffset(doc);
				}
			}

			// st takes the leaf's start so the section and paragraph checks below compare leaf
			// starts with mark starts.
			st = cursor.getStartOffset();

			long leafEnd = cursor.getEndOffset();

			if (st == secStart
					&& sec != null
					&& (secType == -1 || (secType != 19 && secType != 17))) {
				int[] revisions = sm.getRevision(sec);

				if (sm.getRevisionCount(revisions) > 0
						&& (matchesRevisionType(revisions[0], (byte) 19,
								exclMarks, insdelMarks, exclInsDel, exclAttrs) && secStart == findRevisionStart(
								doc, secStart))) {
					ElementCursor.recycle(path);
					return new long[] { secStart,
							findRevisionEnd(doc, secStart), 19 };
				}
			}

			if (st == paraStart && (secType == -1 || secType != 17)) {
				int[] revisions = sm.getRevision(para);

				if (sm.getRevisionCount(revisions) > 0
						&& (matchesRevisionType(revisions[0], (byte) 17,
								exclMarks, insdelMarks, exclInsDel, exclAttrs) && paraStart == findParagraphStart(
								doc, paraStart))) {
					ElementCursor.recycle(path);
					return new long[] { paraStart,
							findParagraphEnd(doc, paraStart), 17 };
				}
			}

			int[] revisions = sm.getRevision(leaf);
			final int revisionCount = sm.getRevisionCount(revisions);
			byte revTypes[] = new byte[revisionCount];
			ArrayList<Integer> indices = new ArrayList<Integer>(revisionCount);

			// Insert and delete revisions are moved to the front of indices, and the list is read
			// from its end, so other types are tried before types 1 and 2. For example, types [1,
			// 12, 2] give indices [2, 0, 1], tried as type 12, then type 1, then type 2.
			if (revisionCount > 1) {
				for (int i = 0; i < revisionCount; i++) {
					revTypes[i] = (byte) sm.getRevisionType(revisions, i);

					if (revTypes[i] != 2 && revTypes[i] != 1) {
						indices.add(i);
					} else {
						// 将插入和删除修订放在列表前面
						if (indices.size() > 0) {
							indices.add(0, i);
						} else {
							indices.add(i);
						}
					}
				}

			} else if (revisionCount > 0) {
				revTypes[0] = (byte) sm.getRevisionType(revisions, 0);

				indices.add(0);
			}

			long[] ret = null;

			for (int i = indices.size() - 1; i >= 0; i--) {
				int index = indices.get(i);

				if (matchesRevisionType(revisions[index * 4], revTypes[index],
						exclMarks, insdelMarks, exclInsDel, exclAttrs)) {
					long rangeStart = findRevisionStartOfType(doc, st,
							revTypes[index]);

					// Only runs that begin at this leaf's start count; a run that began earlier is
					// left for its own first leaf.
					if (rangeStart < st) {
						continue;
					}

					// A later candidate overwrites ret's end and type only while ret's end falls
					// short of the leaf end. A run reaching the leaf end is returned at once;
					// otherwise the last candidate written is returned after the loop.
					if (rangeStart == st && (ret == null || leafEnd > ret[1])) {
						long rangeEnd = findRevisionEndOfType(doc, st,
								revTypes[index]);

						if (ret == null) {
							ret = new long[3];
							ret[0] = rangeStart;
						}

						ret[1] = rangeEnd;
						ret[2] = revTypes[index];

						if (leafEnd <= ret[1]) {
							ElementCursor.recycle(path);
							return ret;
						}
					}
				}
			}

			if (ret != null) {
				ElementCursor.recycle(path);
				return ret;
			}

			cursor = cursor.prev();

			if (cursor != null) {
				path = cursor;
			}
		}

		ElementCursor.recycle(path);
		return null;
	}

	/**
	 * 在一个指定的区域范围内，从给定的位置起向后查找修订范围。
	 * 
	 * @param offset
	 *            查找的终止位置
	 * @param doc
	 *            文档模型
	 * @param range
	 *            要忽略的修订范围，其第二个元素是终止偏移量，第三个元素是修订类型
	 * @param st1
	 *            查询的起始位置
	 * @param size1
	 *            当前区域的大小
	 * @param trimmed
	 *            是否检查起始位置之前紧邻的插入或删除修订
	 * @return 如果找到则返回修订范围的起始偏移量、终止偏移量和修订类型
	 */
	private long[] searchRevisionBackwardInArea(long offset, Document2 doc,
			long[] range, long st1, long size1, boolean trimmed) {
		// ed1 clips the window to offset, and an empty window returns null.
		long ed1 = Math.min(st1 + size1, offset);

		if (st1 >= ed1) {
			return null;
		}

		AttributeStyleManager sm = (AttributeStyleManager) doc
				.getAttributeStyleManager();
		AttributeSet2 base = (AttributeSet2) doc;
		int revType;

		// revType is the insert/delete type looked for just before st1: type 1 in view mode 2 and
		// type 2 otherwise, which is the type that collectRevisionItems keeps.
		if (sm.getRevisionViewMode(base) == 2) {
			revType = 1;
		} else {
			revType = 2;
		}

		Paragraph para = doc.getParagraph(st1);
		Paragraph node = doc.getLeaf(st1);

		if (para == null || node == null) {
			return null;
		}

		boolean exclInsDel = sm.isShowRevisionInsertDelete(base);
		boolean exclAttrs = sm.isShowRevisionAttribute(base);
		WPDocument wpdoc = (WPDocument) doc;
		int[] exclMarks = wpdoc.getRevisionEditor().getShownAuthorIds();
		int[] insdelMarks = wpdoc.getRevisionEditor().getRevisionIndexes();

		long paraStart = para.getStartOffset(doc);
		int[] revisions = sm.getRevision(node);
		int revisionCount = sm.getRevisionCount(revisions);
		int index = -1;

		// With trimmed and st1 inside a paragraph, a missing revType on the leaf at st1 triggers a
		// check of the leaf at st1 - 1. If that leaf has the type and it matches, the run is
		// reported as ending at st1. For example, a type 2 run over 3..8 with st1 = 8 gives {3, 8,
		// 2}.
		if (trimmed && st1 > paraStart && revisionCount > 0) {
			for (int i = 0; i < revisionCount; i++) {
				if (revType == (byte) sm.getRevisionType(revisions, i)) {
					index = i;
					break;
				}
			}
		}

		if (trimmed && st1 > paraStart && index == -1) {
			long prev = st1 - 1; // 将起始位置前移一个字符
			Paragraph leaf = doc.getLeaf(prev);
			int[] prevRevisions;

			if (leaf != null) {
				prevRevisions = sm.getRevision(leaf);
			} else {
				prevRevisions = null;
			}

			int prevCount = sm.getRevisionCount(prevRevisions);

			for (int i = 0; i < prevCount; i++) {
				if (revType == (byte) sm.getRevisionType(prevRevisions, i)) {
					index = i;
					break;
				}
			}

			if (index != -1) {
				byte prevType = (byte) sm.getRevisionType(prevRevisions, index);

				if (matchesRevisionType(prevRevisions[index * 4], prevType,
						exclMarks, insdelMarks, exclInsDel, exclAttrs)) {
					return new long[] {
							findRevisionStartOfType(doc, prev, prevType), st1,
							prevType };
				}
			}
		}

		boolean isMainText = AreaUtil.getArea(st1) == 0;
		long secEnd = st1 + 1;
		long secStart;
		Paragraph sec;

		if (isMainText) {
			sec = doc.getSection(st1);
			secStart = sec.getStartOffset(doc);
			secEnd = sec.getEndOffset(doc);
		} else {
			secStart = st1;
			sec = null;
		}

		ElementCursor path = doc.getLeafPath(st1);
		byte specifiedType;

		// specifiedType is the reference type. While st1 is still before the reference end
		// range[1], revisions of that type are skipped so the reference itself is not found again.
		if (range != null) {
			specifiedType = (byte) (int) range[2];
		} else {
			specifiedType = -1;
		}

		ElementCursor cursor = path;
		long next;

		for (; st1 < ed1; st1 = next) {
			Paragraph leaf = cursor != null ? cursor.getLeaf() : null;

			if (leaf == null) {
				ElementCursor.recycle(path);
				return null;
			}

			if (para != cursor.element) {
				para = cursor.element;
				paraStart = para.getStartOffset(doc);

				if (sec != null && paraStart >= secEnd) {
					// 节过渡
					sec = doc.getSection(paraStart);
					secStart = sec.getStartOffset(doc);
					secEnd = sec.getEndOffset(doc);
				}
			}

			next = cursor.getEndOffset();
			int[] leafRevisions = sm.getRevision(leaf);
			int leafCount = sm.getRevisionCount(leafRevisions);
			byte revTypes[] = new byte[leafCount];
			ArrayList<Integer> indices = new ArrayList<Integer>(leafCount);

			// Insert and delete revisions are moved to the front, and here the list is read from
			// the front, so they are tried first. For example, types [1, 12, 2] are tried as type
			// 2, then type 1, then type 12.
			if (leafCount > 1) {
				for (int i = 0; i < leafCount; i++) {
					revTypes[i] = (byte) sm.getRevisionType(leafRevisions, i);

					if (revTypes[i] != 2 && revTypes[i] != 1) {
						indices.add(i);
					} else {
						// 将插入和删除修订放在列表前面
						if (indices.size() > 0) {
							indices.add(0, i);
						} else {
							indices.add(i);
						}
					}
				}
			} else if (leafCount > 0) {
				revTypes[0] = (byte) sm.getRevisionType(leafRevisions, 0);

				indices.add(0);
			}

			long[] ret = null;
			int idxCount = indices.size();

			for (int i = 0; i < idxCount; i++) {
				int idx = indices.get(i);

				if ((specifiedType == -1 || st1 >= range[1] || revTypes[idx] != specifiedType)
						&& matchesRevisionType(leafRevisions[idx * 4],
								revTypes[idx], exclMarks, insdelMarks,
								exclInsDel, exclAttrs)) {
					long rangeStart = findRevisionStartOfType(doc, st1,
							revTypes[idx]);

					// Same selection rule as the backward walk: a later candidate overwrites ret
					// only while ret's end falls short of next, and a run reaching next returns at
					// once.
					if (rangeStart == st1 && (ret == null || next > ret[1])) {
						long rangeEnd = findRevisionEndOfType(doc, st1,
								revTypes[idx]);

						if (ret == null) {
							ret = new long[3];
							ret[0] = rangeStart;
						}

						ret[1] = rangeEnd;
						ret[2] = revTypes[idx];

						if (next <= ret[1]) {
							ElementCursor.recycle(path);
							return ret;
						}
					}
				}
			}

			if (ret != null) {
				ElementCursor.recycle(path);
				return ret;
			}

			// Paragraph and section marks are tried only after the leaf's own revisions, so at a
			// shared start a character-level run is reported first.
			if (st1 == paraStart) {
				int[] markRevisions = sm.getRevision(para);

				if (sm.getRevisionCount(markRevisions) > 0
						&& matchesRevisionType(markRevisions[0], (byte) 17,
								exclMarks, insdelMarks, exclInsDel, exclAttrs)
						&& st1 == findParagraphStart(doc, st1)) {
					ElementCursor.recycle(path);
					return new long[] { paraStart, findParagraphEnd(doc, st1),
							17 };
				}
			}

			if (sec != null && st1 == secStart) {
				int[] markRevisions = sm.getRevision(sec);

				if (sm.getRevisionCount(markRevisions) > 0
						&& matchesRevisionType(markRevisions[0], (byte) 19,
								exclMarks, insdelMarks, exclInsDel, exclAttrs)
						&& st1 == findRevisionStart(doc, st1)) {
					ElementCursor.recycle(path);
					return new long[] { secStart, findRevisionEnd(doc, st1),
							19 };
				}
			}

			cursor = cursor.next();

			if (cursor != null) {
				path = cursor;
			}
		}

		ElementCursor.recycle(path);
		return null;
	}

	/**
	 * 从给定的偏移量向前寻找同一作者的连续节修订的起始位置。
	 * 
	 * @param doc
	 *            文档模型
	 * @param start
	 *            给定的查找偏移量
	 * @return 连续节修订的起始位置
	 */
	private long findRevisionStart(Document2 doc, long start) {
		// An offset at its area start is already the earliest position possible.
		long lbound = doc.getAreaStartOffset(start);
		if (start == lbound) {
			return start;
		}

		Paragraph sec = doc.getSection(start);
		if (sec == null) {
			return start;
		}

		AttributeStyleManager sm = (AttributeStyleManager) doc
				.getAttributeStyleManager();
		int[] revisions = sm.getRevision(sec);

		if (sm.getRevisionCount(revisions) < 1) {
			return start;
		}

		// The walk moves backward section by section from the one before sec. A previous section
		// extends the run only while its mark has revId as first author and its built attributes
		// equal the starting section's. For example, sections 0..10, 10..30 and 30..50 with one
		// author and style, started from 35, give 0; a different author on 10..30 gives 30.
		int revId = revisions[0];
		long pos = sec.getStartOffset(doc) - 1;
		// attribs is built once from the starting section, and every candidate is compared against
		// it. Building is skipped when a candidate's attribute id and other attributes equal those
		// of the last compared section.
		SimpleAttributeSet style = AttributeTextBuilder.buildStyleFromOtherAttr(sec, doc);
		short[] attribs = style == null ? null : style.getAttributes(doc);
		Paragraph prev;

		for (; pos > lbound; pos = prev.getStartOffset(doc) - 1) {
			prev = doc.getSection(pos);
			if (prev == null) {
				return pos + 1;
			}

			int[] prevRevisions = sm.getRevision(prev);
			if (sm.getRevisionCount(prevRevisions) < 1) {
				return pos + 1;
			}

			if (revId != prevRevisions[0]) {
				return pos + 1;
			}

			if (sec == null
					|| sec.getAttrsID() != prev.getAttrsID()
					|| !Arrays.equals(sec.getOtherAttr(),
							prev.getOtherAttr())) {
				SimpleAttributeSet style2 = AttributeTextBuilder
						.buildStyleFromOtherAttr(prev, doc);

				if (!Arrays.equals(attribs,
						style2 == null ? null : style2.getAttributes(doc))) {
					return pos + 1;
				}

				sec = prev;
			}
		}

		return pos + 1;
	}

	/**
	 * 从给定的偏移量向后寻找同一作者的连续节修订的终止位置。
	 * 
	 * @param doc
	 *            文档模型
	 * @param start
	 *            给定的查找偏移量
	 * @return 连续节修订的终止位置
	 */
	private long findRevisionEnd(Document2 doc, long start) {
		// Forward mirror of findRevisionStart: each following section extends the run under the
		// same author and style test, and the end of the last qualifying one is returned. For
		// example, sections 0..10, 10..30 and 30..50 started at 5 give 50 when the area ends at
		// 50.
		long rbound = doc.getAreaEndOffset(start);

		if (start >= rbound) {
			return start;
		}

		Paragraph sec = doc.getSection(start);

		if (sec == null) {
			return start;
		}

		AttributeStyleManager sm = (AttributeStyleManager) doc.getAttributeStyleManager();
		int[] revisions = sm.getRevision(sec);

		if (sm.getRevisionCount(revisions) < 1) {
			return start;
		}

		int revId = revisions[0];
		long pos = sec.getEndOffset(doc);
		SimpleAttributeSet style = AttributeTextBuilder
				.buildStyleFromOtherAttr(sec, doc);
		short[] attribs = style == null ? null : style.getAttributes(doc);
		Paragraph following;

		for (; pos < rbound; pos = following.getEndOffset(doc)) {
			following = doc.getSection(pos);

			if (following == null) {
				return pos;
			}

			int[] nextRevisions = sm.getRevision(following);

			if (sm.getRevisionCount(nextRevisions) < 1) {
				return pos;
			}

			if (revId != nextRevisions[0]) {
				return pos;
			}

			if (sec == null
					|| sec.getAttrsID() != following.getAttrsID()
					|| !Arrays.equals(sec.getOtherAttr(),
							following.getOtherAttr())) {
				SimpleAttributeSet style2 = AttributeTextBuilder
						.buildStyleFromOtherAttr(following, doc);

				if (!Arrays.equals(attribs,
						style2 == null ? null : style2.getAttributes(doc))) {
					return pos;
				}

				sec = following;
			}
		}

		return pos;
	}

	/**
	 * 从给定的偏移量向前寻找同一作者的连续段落修订的起始位置。
	 * 
	 * @param doc
	 *            文档模型
	 * @param start
	 *            给定的查找偏移量
	 * @return 连续段落修订的起始位置
	 */
	protected long findParagraphStart(Document2 doc, long start) {
		// Same backward walk as findRevisionStart, but over paragraphs, and the loop also tests
		// the paragraph that holds lbound itself.
		long lbound = doc.getAreaStartOffset(start);
		if (start == lbound) {
			return start;
		}

		Paragraph para = doc.getParagraph(start);
		if (para == null) {
			return start;
		}

		AttributeStyleManager sm = (AttributeStyleManager) doc.getAttributeStyleManager();
		int[] revisions = sm.getRevision(para);
		if (sm.getRevisionCount(revisions) < 1) {
			return start;
		}

		int revId = revisions[0];
		long pos = para.getStartOffset(doc) - 1;
		SimpleAttributeSet style = AttributeTextBuilder.buildStyleFromOtherAttr(para, doc);
		short[] attribs = style == null ? null : style.getAttributes(doc);
		Paragraph prev;

		for (; pos >= lbound; pos = prev.getStartOffset(doc) - 1) {
			prev = doc.getParagraph(pos);

			if (prev == null) {
				return pos + 1;
			}

			int[] prevRevisions = sm.getRevision(prev);

			if (sm.getRevisionCount(prevRevisions) < 1) {
				return pos + 1;
			}

			if (revId != prevRevisions[0]) {
				return pos + 1;
			}

			if (para == null
					|| para.getAttrsID() != prev.getAttrsID()
					|| !Arrays.equals(para.getOtherAttr(),
							prev.getOtherAttr())) {
				SimpleAttributeSet style2 = AttributeTextBuilder
						.buildStyleFromOtherAttr(prev, doc);

				if (!Arrays.equals(attribs,
						style2 == null ? null : style2.getAttributes(doc))) {
					return pos + 1;
				}

				para = prev;
			}
		}

		return pos + 1;
	}

	/**
	 * 从给定的偏移量向前寻找所有同类型同作者的连续修订，向前查找到修订改变为止。
	 * 
	 * @param doc
	 *            文档模型
	 * @param start
	 *            给定的查找偏移量
	 * @param type
	 *            给定偏移量处的修订类型
	 * @return 连续修订的起始位置
	 */
	protected long findRevisionStartOfType(Document2 doc, long start, byte type) {
		// Same walk without comparing revision times.
		return findRevisionStartOfTypeEx(doc, start, type, false);
	}

	/**
	 * 从给定的偏移量向前寻找所有同类型同作者的连续修订，向前查找到修订改变为止。
	 * 
	 * @param doc
	 *            文档模型
	 * @param start
	 *            给定的查找偏移量
	 * @param type
	 *            给定偏移量处的修订类型
	 * @param checkTime
	 *            是否检查修订的修订时间一样
	 * @return 连续修订的起始位置
	 */
	protected long findRevisionStartOfTypeEx(Document2 doc, long start,
			byte type, boolean checkTime) {
		// An offset at its area start is returned unchanged.
		long lbound = doc.getAreaStartOffset(start);
		if (start == lbound) {
			return start;
		}

		Paragraph node = doc.getLeaf(start);
		if (node == null) {
			return start;
		}

		AttributeStyleManager sm = (AttributeStyleManager) doc.getAttributeStyleManager();
		int[] revisions = sm.getRevision(node);
		int revCount = sm.getRevisionCount(revisions);
		boolean checkStyle = type == 12;
		int revId = -1;
		long time = -1;
		short[] nodeStyle = null;
		int i = 0;

		// The first revision of the given type on the starting leaf supplies the author id and
		// time that earlier leaves must share. For type 12, its normalized style is kept too, and
		// leaf records the last element whose style was built.
		for (; i < revCount; i++) {
			if (revisions[i * 4 + 1] == type) {
				revId = revisions[i * 4];
				time = sm.getRevisionTime(revisions, i);
				if (checkStyle) {
					SimpleAttributeSet style = AttributeTextBuilder.buildStyleFromOtherAttr(node, doc);
					nodeStyle = normalizeAttributes(style == null ? null : style.getAttributes(doc));
				} else {
					node = null;
				}

				break;
			}
		}

		if (i >= revCount) {
			node = null;
		}

		// When the starting leaf has no revision of this type, start is returned unchanged.
		if (revId == -1) {
			return start;
		}

		Paragraph leaf = node;

		ElementCursor path = doc.getLeafPath(start);

		if (path == null) {
			return start;
		}

		long pos = start;

		// pos begins at the starting leaf's start, so a lone leaf returns its own start rather
		// than start. For example, start 17 inside a leaf 15..20 with no matching neighbour
		// returns 15.
		if (path != null) {
			pos = path.getStartOffset();
		}

		ElementCursor cursor = path.prev();

		if (cursor != null) {
			path = cursor;
		}

		// An earlier leaf continues the run when any of its revisions has the same type and
		// author, the same time with checkTime, and, for type 12, an equal normalized style. The
		// style is rebuilt only when attribute id or other attributes differ from the last built
		// leaf.
		while (pos >= lbound && cursor != null) {
			node = cursor.getLeaf();
			if (node == null) {
				break;
			}

			revisions = sm.getRevision(node);
			revCount = sm.getRevisionCount(revisions);
			boolean cont = false;

			for (int j = 0; j < revCount; j++) {
				boolean b = (byte) revisions[j * 4 + 1] == type && revId == revisions[j * 4];

				if (checkTime) {
					b = b && time == sm.getRevisionTime(revisions, j);
				}
				if (b) {
					cont = true;
					break;
				}
			}

			if (cont && checkStyle) {
				short[] nodeStyle2;

				if (leaf != null
						&& leaf.getAttrsID() == node.getAttrsID()
						&& Arrays.equals(leaf.getOtherAttr(),
								node.getOtherAttr())) {
					nodeStyle2 = nodeStyle;
				} else {
					SimpleAttributeSet style = AttributeTextBuilder
							.buildStyleFromOtherAttr(node, doc);
					nodeStyle2 = normalizeAttributes(style == null ? null : style
							.getAttributes(doc));
					leaf = node;
				}

				cont = Arrays.equals(nodeStyle, nodeStyle2);
			}

			if (!cont) {
				break;
			}

			pos = cursor.getStartOffset();
			cursor = cursor.prev();

			if (cursor != null) {
				path = cursor;
			}
		}

		ElementCursor.recycle(path);

		return pos;
	}

	/**
	 * 设置标志
	 * 
	 * @param b
	 *            标志值
	 */
	public void setEnabled(boolean b) {
		this.enabled = b;

	}

	/**
	 * 设置查找到的修订范围，为null时同时重置样式和格式修订的查询状态
	 * 
	 * @param ranges
	 *            查找到的修订范围
	 */
	public void setRanges(long[] ranges) {
		// Only a null argument marks the attribute cache stale. A new range leaves both caches as
		// they are, and the insert/delete cache is cleared only by reset.
		this.ranges = ranges;

		if (ranges == null) {
			this.attributeStale = true;
			this.attributeCache = false;
		}
	}

	/**
	 * 返回设置的标志
	 * 
	 * @return 标志值
	 */
	public boolean isEnabled() {
		return this.enabled;
	}

	/**
	 * 带条件地判断指定作者ID、指定类型的修订在当前编辑区是否可显示
	 * 
	 * @param doc
	 *            文档模型
	 * @param revId
	 *            修订作者ID
	 * @param type
	 *            修订类型
	 * @return 该修订是否可显示
	 */
	protected boolean hasRevisionOfType(Document2 doc, int revId, byte type) {
		// Modes 1 and 3 and document mode 1 reject every revision. Types 1 and 2 also need the
		// insert/delete flag and a document mode other than 2, and are further rejected for type 2
		// in view mode 2 and type 1 in view mode 0. Other types need the attribute flag.
		AttributeStyleManager sm = (AttributeStyleManager) doc.getAttributeStyleManager();
		AttributeSet2 base = (AttributeSet2) doc;
		int mode = sm.getRevisionViewMode(base);

		if (mode == 1 || mode == 3) {
			return false;
		}

		WPDocument wpdoc = (WPDocument) doc;
		int docMode = wpdoc.getRevisionEditor().getDocumentMode();

		if (docMode == 1) {
			return false;
		}

		int[] revisions = wpdoc.getRevisionEditor().getShownAuthorIds();
		if (revisions == null || revisions.length == 0) {
			return false;
		}

		boolean exclInsDel = sm.isShowRevisionInsertDelete(base);
		boolean exclAttrs = sm.isShowRevisionAttribute(base);

		boolean matches = type == 2 || type == 1;

		if (matches) {
			if (!exclInsDel || docMode == 2) {
				return false;
			} else {
				if ((type == 2 && mode == 2) || (type == 1 && mode == 0)) {
					return false;
				}
			}
		} else {
			if (!exclAttrs) {
				return false;
			}
		}

		for (int i = 0; i < revisions.length; i++) {
			// Because docMode != 2 is checked for each id, document mode 2 also rejects types
			// other than 1 and 2.
			if (docMode != 2 && revisions[i] == revId) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 判断文档中是否存在需显示的修订，结果被缓存直到调用reset
	 * 
	 * @param range
	 *            对编辑中的文档模型进行操作的代理
	 * @return 文档中是否存在需显示的修订
	 */
	public boolean hasInsertDeleteRevision(STWord range) {
		// The scan runs with concern false, so leaf revisions go through matchesRevisionAt and
		// marks through matchesRevisionAttribute, and header/footer text objects are included.
		if (insertDeleteStale) {
			insertDeleteCache = hasRevisionInDocument(range, false);
			insertDeleteStale = false;
		}

		return insertDeleteCache;

	}

	/**
	 * 从给定偏移量所在的区域开始，依次在各区域中查找修订范围，直到第一次找到修订范围为止。
	 * 
	 * @param range
	 *            对编辑中的文档模型进行操作的代理
	 * @param offset
	 *            给定的偏移量
	 * @return 该文档中的修订范围
	 */
	public long[] getRevisionRange(STWord range, long offset) {
		// Starting from offset's area type, areas are tried in this order, each with a fresh
		// forward search over its whole extent: main-text objects (type 0), the area at
		// 3458764513820540928L (type 5), the area at 4611686018427387904L (type 3), then
		// header/footer (type 4). The first hit is returned, and other area types return null at
		// once.
		long[] ret = null;
		int area = ControlUtil.getAreaType(offset);
		Document2 doc = range.getDocument();
		long st, ed;

		if (area == 0) {
			TextObject sdt = WPShapeUtil.getListFirstTextObject(doc, false, 0L);

			if (sdt != null) {
				st = sdt.getRange().getStartOffset(doc);
				ed = doc.getAreaEndOffset(st);

				ret = getPreviousRevisionRangeIn(range, ed, st, st, false);

				if (ret != null) {
					return ret;
				}
			}

			area = 5;
		}

		if (area == 5) {
			st = 3458764513820540928L;
			long length = doc.getLength(st);

			if (length > 0) {
				ret = getPreviousRevisionRangeIn(range, length + st, st, st, false);

				if (ret != null) {
					return ret;
				}
			}

			area = 3;
		}

		if (area == 3) {
			st = 4611686018427387904L;
			long length = doc.getLength(st);

			if (length > 0) {
				ret = getPreviousRevisionRangeIn(range, length + st, st, st, false);

				if (ret != null) {
					return ret;
				}
			}

			area = 4;
		}

		if (area == 4) {
			// 页眉页脚区域
			st = 1152921504606846976L;
			long length = doc.getLength(st);

			// Only one header/footer base is searched: the second only when the first is empty.
			if (length > 0) {
				ret = getPreviousRevisionRangeIn(range, length + st, st, st, false);

				if (ret != null) {
					return ret;
				}
			} else {
				st = 2305843009213693952L;
				length = doc.getLength(st);

				if (length > 0) {
					ret = getPreviousRevisionRangeIn(range, length + st, st, st, false);

					if (ret != null) {
						return ret;
					}
				}
			}

		}

		return null;
	}

	/**
	 * 在给定的位置处开始，向前查找到第一个修订范围为止。
	 * 
	 * @param word
	 *            文档视图模型，通过该模型获得当前编辑中的文档模型
	 * @param previous
	 *            查找的下限位置
	 * @param offset
	 *            给定的起始位置
	 * @param limit
	 *            当前修订范围的终止位置
	 * @param strict
	 *            是否以当前修订范围为参照进行查找
	 * @return 找到的修订范围
	 */
	public long[] getRevisionRangeIn(STWord word, long previous, long offset,
			long limit, boolean strict) {
		// previous is the lower bound and offset the position searched back from; limit with
		// strict describes the reference range.
		return findRevisionRange(word, previous, offset, limit, true, strict);

	}

	/**
	 * 获得给定位置处或给定范围内的所有修订。
	 * 
	 * @param doc
	 *            文档模型
	 * @param minOffset
	 *            查询的起始位置，为-1时返回null
	 * @param maxOffset
	 *            查询的终止位置，为-1时只查询起始位置处的修订
	 * @param carried
	 *            是否在找到的修订范围内继续收集后续的其它修订
	 * @return 修订信息，每条修订占5个元素
	 */
	public Object[] getRevisionItems(Document2 doc, long minOffset,
			long maxOffset, boolean carried) {
		if (minOffset == -1) {
			return null;
		}

		Object[] ret;

		// Range form: collects every run in the window with concern true and keeps those starting
		// at or after minOffset. An empty result here is an empty array, not null.
		if (maxOffset != -1) {
			ret = collectRevisionItems(doc, minOffset, maxOffset, (byte) -1,
					true);

			if (ret == null) {
				return null;
			}

			ArrayList<Object> items = new ArrayList<Object>();
			int count = ret.length / 5;

			for (int i = 0; i < count; i++) {
				if ((Long) ret[i * 5] >= minOffset) {
					items.add(ret[i * 5]);
					items.add(ret[i * 5 + 1]);
					items.add(ret[i * 5 + 2]);
					items.add(ret[i * 5 + 3]);
					items.add(ret[i * 5 + 4]);
				}
			}

			return items.toArray();
		}

		// Point form: the trimmed records at minOffset, where runs that started earlier appear
		// only as placeholders.
		ret = collectRevisionsAt(doc, minOffset, true, true);

		if (ret == null) {
			return null;
		}

		int mode = ((AttributeStyleManager) doc.getAttributeStyleManager())
				.getRevisionViewMode((AttributeSet2) doc);
		byte revType;
		Object[] ret2 = null;
		// target is the insert/delete type the view mode shows: 1 in mode 2 and 2 otherwise. The
		// first visible record of that type fixes rangeStart, rangeEnd and type.
		int target = 2;

		if (mode == 2) {
			target = 1;
		}

		int count = ret.length / 5;
		int index = -1;
		long rangeStart = minOffset, rangeEnd = minOffset;
		byte type = -1;

		// 查找第一条满足条件的修订
		for (int i = 0; i < count; i++) {
			revType = (Byte) ret[i * 5 + 2];

			if (revType == target && ((Boolean) ret[i * 5 + 4])) {
				index = i;
				rangeStart = (Long) ret[i * 5];
				rangeEnd = (Long) ret[i * 5 + 1];
				type = revType;
				break;
			}
		}

		// With carried, revisions inside that run beyond its first leaf are appended, collected
		// from the leaf end to the run end with the run's type excluded, so the run itself is not
		// added again.
		if (carried && index != -1) {
			long leafEnd = doc.getLeafEndOffset(minOffset);

			if (leafEnd < rangeEnd) {
				ret2 = collectRevisionItems(doc, leafEnd, rangeEnd, type,
						true);
			}
		} else {
			ret2 = null;
		}

		if (ret2 != null) {
			Object[] modified = new Object[(count + ret2.length / 5) * 5];

			System.arraycopy(ret, 0, modified, 0, ret.length);
			System.arraycopy(ret2, 0, modified, ret.length, ret2.length);
			ret = modified;
		}

		if (index == -1) {
			return ret;
		}

		count = ret.length / 5;

		List<Object> items = new ArrayList<Object>();

		for (int i = 0; i < count; i++) {
			// For example, with a target over 10..50, a paragraph record over 20..40 is dropped
			// and one over 5..40 is kept; records of other types always stay.
			revType = (Byte) ret[i * 5 + 2];

			// 去掉被找到的修订范围覆盖的段落修订
			if (revType != 17 && revType != 17
					|| (rangeStart > (Long) ret[i * 5] || rangeEnd < (Long) ret[i * 5 + 1])) {
				items.add(ret[i * 5]);
				items.add(ret[i * 5 + 1]);
				items.add(ret[i * 5 + 2]);
				items.add(ret[i * 5 + 3]);
				items.add(ret[i * 5 + 4]);
			}

		}

		Object[] arr = items.toArray();

		if (arr == null || arr.length == 0) {
			return null;
		} else {
			return arr;
		}
	}

	/**
	 * 从给定的偏移量向后寻找同一作者的连续段落修订的终止位置。
	 * 
	 * @param doc
	 *            文档模型
	 * @param start
	 *            给定的查找偏移量
	 * @return 连续段落修订的终止位置
	 */
	protected long findParagraphEnd(Document2 doc, long start) {
		// Forward paragraph walk with the same author and style test as findRevisionEnd, returning
		// the end of the last qualifying paragraph.
		long rbound = doc.getAreaEndOffset(start);

		if (start >= rbound) {
			return start;
		}

		Paragraph para = doc.getParagraph(start);

		if (para == null) {
			return start;
		}

		AttributeStyleManager sm = (AttributeStyleManager) doc.getAttributeStyleManager();
		int[] revisions = sm.getRevision(para);

		if (sm.getRevisionCount(revisions) < 1) {
			return start;
		}

		int revId = revisions[0];
		long pos = para.getEndOffset(doc);
		SimpleAttributeSet style = AttributeTextBuilder
				.buildStyleFromOtherAttr(para, doc);
		short[] attribs = style == null ? null : style.getAttributes(doc);
		Paragraph following;

		for (; pos < rbound; pos = following.getEndOffset(doc)) {
			following = doc.getParagraph(pos);

			if (following == null) {
				return pos;
			}

			int[] nextRevisions = sm.getRevision(following);

			if (sm.getRevisionCount(nextRevisions) < 1) {
				return pos;
			}

			if (revId != nextRevisions[0]) {
				return pos;
			}

			if (para == null
					|| para.getAttrsID() != following.getAttrsID()
					|| !Arrays.equals(para.getOtherAttr(),
							following.getOtherAttr())) {
				SimpleAttributeSet style2 = AttributeTextBuilder
						.buildStyleFromOtherAttr(following, doc);

				if (!Arrays.equals(attribs,
						style2 == null ? null : style2.getAttributes(doc))) {
					return pos;
				}

				para = following;
			}
		}

		return pos;
	}

	/**
	 * 从给定的偏移量向后寻找所有同类型同作者的连续修订，向后查找到修订改变为止。
	 * 
	 * @param doc
	 *            文档模型
	 * @param start
	 *            给定的查找偏移量
	 * @param type
	 *            给定偏移量处的修订类型
	 * @return 连续修订的终止位置
	 */
	protected long findRevisionEndOfType(Document2 doc, long start, byte type) {
		return findRevisionEndOfTypeEx(doc, start, type, false);
	}

	/**
	 * 从给定的偏移量向后寻找所有同类型同作者的连续修订，向后查找到修订改变为止。
	 * 
	 * @param doc
	 *            文档模型
	 * @param start
	 *            给定的查找偏移量
	 * @param type
	 *            给定偏移量处的修订类型
	 * @param checkTime
	 *            是否检查修订的修订时间一样
	 * @return 连续修订的终止位置
	 */
	protected long findRevisionEndOfTypeEx(Document2 doc, long start,
			byte type, boolean checkTime) {
		// An offset at or past its area end is returned unchanged. Otherwise the first revision of
		// the type on the leaf at start fixes the author, time and, for type 12, the normalized
		// style.
		long rbound = doc.getAreaEndOffset(start);
		if (start >= rbound) {
			return start;
		}

		Paragraph node = doc.getLeaf(start);
		if (node == null) {
			return start;
		}

		AttributeStyleManager sm = (AttributeStyleManager) doc.getAttributeStyleManager();
		int[] revisions = sm.getRevision(node);
		int revCount = sm.getRevisionCount(revisions);
		boolean checkStyle = type == 12;
		int revId = -1;
		long time = -1;
		short[] nodeStyle = null;
		int i = 0;

		for (; i < revCount; i++) {
			if (((byte) revisions[i * 4 + 1]) == type) {
				revId = revisions[i * 4];
				time = sm.getRevisionTime(revisions, i);
				if (checkStyle) {
					SimpleAttributeSet style = AttributeTextBuilder.buildStyleFromOtherAttr(node, doc);
					nodeStyle = normalizeAttributes(style == null ? null : style.getAttributes(doc));
				} else {
					node = null;
				}
				break;
			}
		}

		if (i >= revCount) {
			node = null;
		}

		if (revId == -1) {
			return start;
		}

		Paragraph leaf = node;

		ElementCursor path = doc.getLeafPath(start);
		if (path == null) {
			return start;
		}

		long pos = start;

		if (path != null) {
			// pos begins at the starting leaf's end and then moves to the end of each following
			// leaf that keeps the same type and author. For example, leaves 0..5, 5..9 and 9..14
			// carrying type 1 from one author, started at 2, give 14 when the next leaf lacks it.
			pos = path.getEndOffset();
		}

		ElementCursor cursor = path.next();

		if (cursor != null) {
			path = cursor;
		}

		while (pos <= rbound && cursor != null) {
			node = cursor.getLeaf();
			if (node == null) {
				break;
			}

			revisions = sm.getRevision(node);
			revCount = sm.getRevisionCount(revisions);
			boolean cont = false;
			boolean isTypeEqual;

			for (int j = 0; j < revCount; j++) {
				isTypeEqual = ((byte) sm.getRevisionType(revisions, j)) == type
						&& revId == revisions[j * 4];

				if (checkTime) {
					isTypeEqual = isTypeEqual
							&& time == sm.getRevisionTime(revisions, j);
				}

				if (isTypeEqual) {
					cont = true;
					break;
				}
			}

			if (cont && checkStyle) {
				short[] nodeStyle2;

				if (leaf != null && leaf.getAttrsID() == node.getAttrsID()
						&& Arrays.equals(leaf.getOtherAttr(),
								node.getOtherAttr())) {
					nodeStyle2 = nodeStyle;
				} else {
					SimpleAttributeSet style2 = AttributeTextBuilder.buildStyleFromOtherAttr(node, doc);
					nodeStyle2 = normalizeAttributes(style2 == null ? null : style2.getAttributes(doc));
					leaf = node;
				}

				cont = Arrays.equals(nodeStyle, nodeStyle2);
			}

			if (!cont) {
				break;
			}

			pos = cursor.getEndOffset();
			cursor = cursor.next();

			if (cursor != null) {
				path = cursor;
			}
		}

		ElementCursor.recycle(path);

		return pos;
	}

	/**
	 * 判断在文档中是否存在样式和格式等修订，结果被缓存直到修订范围被清空
	 * 
	 * @param range
	 *            对编辑中的文档模型进行操作的代理
	 * @return 文档中是否存在该类修订
	 */
	public boolean hasAttributeRevision(STWord range) {
		// Runs with concern true, so revisions are judged by matchesRevisionType with the shown
		// author ids and both display flags, and header/footer text objects are not scanned.
		if (attributeStale) {
			attributeCache = hasRevisionInDocument(range, true);
			attributeStale = false;
		}

		return attributeCache;

	}

	/**
	 * Whether the document holds revisions the finder reports: insert/delete or style and format
	 * revisions (the test ViewUtil's revision-markup check and MainApp make with the same two
	 * members).
	 */
	public boolean isFinding(STWord range) {
		// hasInsertDeleteRevision is consulted first; when it is true, the attribute cache is
		// neither computed nor refreshed.
		return hasInsertDeleteRevision(range) || hasAttributeRevision(range);
	}

	/**
	 * 获得最后设置的修订范围
	 * 
	 * @return 最后设置的修订范围
	 */
	public long[] getRanges() {
		return this.ranges;
	}

	/** True when no found revision ranges are set (see {@link #setRanges}). */
	public boolean isCleared() {
		return this.ranges == null;
	}

	/**
	 * 从给定偏移量所在的区域开始，依次在各区域中向前查找修订范围，直到第一次找到修订范围为止。
	 * 
	 * @param range
	 *            对编辑中的文档模型进行操作的代理
	 * @param offset
	 *            给定的偏移量
	 * @return 该文档中的修订范围
	 */
	public long[] getPreviousRevisionRange(STWord range, long offset) {
		// Areas are walked in this order, each searched backward from its end with no reference:
		// header/footer (second base first), the area at 4611686018427387904L, the area at
		// 3458764513820540928L, the last main-text object, and main text from 0. Entering at area
		// type 0 starts at header/footer, types 1 or 2 at 4611686018427387904L, 4 at
		// 3458764513820540928L, 3 at the text object and 5 at main text.
		long[] ret = null;
		int area = ControlUtil.getAreaType(offset);
		Document2 doc = range.getDocument();
		long st, ed;

		if (area == 0) {
			// 页眉页脚区域
			long length = doc.getLength(2305843009213693952L);

			if (length > 0) {
				ed = length + 2305843009213693952L;
				st = 2305843009213693952L;
				ret = getRevisionRangeIn(range, st, ed, ed, false);
			} else {
				long length1 = doc.getLength(1152921504606846976L);

				if (length1 <= 0) {
					ret = null;
				} else {
					ed = length1 + 1152921504606846976L;
					st = 1152921504606846976L;
					ret = getRevisionRangeIn(range, st, ed, ed, false);
				}
			}

			if (ret != null) {
				return ret;
			}

			area = 1;
		}

		if (area == 1 || area == 2) {
			st = 4611686018427387904L;
			long length = doc.getLength(st);

			if (length > 0) {
				ed = length + st;
				ret = getRevisionRangeIn(range, st, ed, ed, false);

				if (ret != null) {
					return ret;
				}
			}

			area = 4;
		}

		if (area == 4) {
			st = 3458764513820540928L;
			long length = doc.getLength(st);

			if (length > 0) {
				ed = length + st;
				ret = getRevisionRangeIn(range, st, ed, ed, false);

				if (ret != null) {
					return ret;
				}
			}

			area = 3;
		}

		if (area == 3) {
			TextObject txt = WPShapeUtil.getLastTextObject(doc, 0L);

			if (txt != null) {
				st = txt.getRange().getStartOffset(doc);
				ed = doc.getAreaEndOffset(st);

				ret = getRevisionRangeIn(range, st, ed, ed, false);

				if (ret != null) {
					return ret;
				}
			}

			area = 5;
		}

		if (area == 5) {
			st = 0L;
			ed = doc.getAreaEndOffset(st);

			ret = getRevisionRangeIn(range, st, ed, ed, false);

			if (ret != null) {
				return ret;
			}

		}

		return null;
	}

	/**
	 * 在给定的位置处开始，向后查找到第一个修订范围为止。
	 * 
	 * @param word
	 *            文档视图模型，通过该模型获得当前编辑中的文档模型
	 * @param previous
	 *            查找的终止位置
	 * @param offset
	 *            给定的起始位置
	 * @param limit
	 *            当前修订范围的终止位置
	 * @param strict
	 *            是否以当前修订范围为参照进行查找
	 * @return 找到的修订范围
	 */
	public long[] getPreviousRevisionRangeIn(STWord word, long previous,
			long offset, long limit, boolean strict) {
		return findRevisionRange(word, previous, offset, limit, false, strict);

	}

	/**
	 * 获得给定位置处可显示修订的最小起始位置。
	 * 
	 * @param doc
	 *            文档模型
	 * @param start
	 *            给定的偏移量
	 * @return 最前端的修订范围起始位置，如果没有修订则返回给定的偏移量
	 */
	public long getMinRevisionStart(Document2 doc, long start) {
		// Uses untrimmed records, so every visible run through start counts with its real start,
		// and the smallest start wins. For example, runs starting at 30, 12 and 25 give 12; with
		// no visible record, start itself is returned.
		Object[] ret = collectRevisionsAt(doc, start, true, false);
		if (ret == null) {
			return start;
		}

		int cnt = ret.length / 5;
		long offset = -1;

		for (int i = 0; i < cnt; i++) {
			if (((Boolean) ret[i * 5 + 4]).booleanValue()) {
				if (offset == -1) {
					offset = (Long) ret[i * 5];
				} else {
					offset = Math.min(offset, ((Long) ret[i * 5]).longValue());
				}
			}
		}

		return offset != -1 ? offset : start;
	}

	/**
	 * 根据提供的修订类型和位置，确定修订的起始位置。
	 * 
	 * @param doc
	 *            文档模型
	 * @param offset
	 *            给定的偏移量
	 * @param revType
	 *            修订类型
	 * @return 修订起始位置
	 */
	public long getRevisionEdge(Document2 doc, long offset, byte revType) {
		// Types 1, 2 and 12 use the leaf-level walk, 19 the section walk and 17 the paragraph
		// walk; any other type returns offset.
		switch (revType) {
		case 1:
		case 2:
		case 12:
			return findRevisionStartOfType(doc, offset, revType);

		case 19:
			return findRevisionStart(doc, offset);

		case 17:
			return findParagraphStart(doc, offset);
		}

		return offset;

	}

	/**
	 * 重置缓存的修订查询结果，仅仅重置hasInsertDeleteRevision的状态。
	 */
	public void reset() {
		this.insertDeleteStale = true;
		this.insertDeleteCache = false;

	}

	/**
	 * 以给定的位置为中心获得指定类型的修订范围。
	 * 
	 * @param doc
	 *            文档模型
	 * @param center
	 *            给定的偏移量
	 * @param revType
	 *            指定的修订类型
	 * @return 修订范围的起始和终止位置
	 */
	public long[] getRevisionSpan(Document2 doc, long center, byte revType) {
		// Same type dispatch as getRevisionEdge, pairing each start walk with its matching end
		// walk. Any other type gives the empty span {center, center}.
		switch (revType) {
		case 1:
		case 2:
		case 12:
			return new long[] { findRevisionStartOfType(doc, center, revType),
					findRevisionEndOfType(doc, center, revType) };

		case 19:
			return new long[] { findRevisionStart(doc, center),
					findRevisionEnd(doc, center) };

		case 17:
			return new long[] { findParagraphStart(doc, center),
					findParagraphEnd(doc, center) };
		}

		return new long[] { center, center };

	}


}
