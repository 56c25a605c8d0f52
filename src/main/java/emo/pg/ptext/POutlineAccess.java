/*
 * Keeps the outline text document and the presentation model's slides matched in both directions.
 * Text edits arrive through remove and insertString. removeSlide works out which slide sections a
 * deleted range touches, fires undo edits on the document, removes those slides from the model and
 * dispatches a selection event. modelChanged goes the other way: it deletes the outline sections
 * of slides removed elsewhere, or moves the outline caret to the current slide, either at once or
 * through a one-shot timer that ends in actionPerformed. caretUpdate switches the current slide
 * when the outline caret enters another slide's section. The changeSlide, caretChange and static
 * removeSlide flags stop each direction from re-triggering the other.
 */
package emo.pg.ptext;

import com.android.a.a.b.b;

import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.doc.model.DocumentListener;
import emo.doc.model.IDocumentListener;
import emo.doc.model.Paragraph;
import app.table.action.CaretListener;
import emo.i.view.event.SelectionEvent;
import emo.i.view.event.SelectionListener;
import emo.doors.undo.Edit;
import emo.ebeans.ETimer;
import emo.layout.ColorHelper;
import emo.layout.TextUtils2;
import emo.pg.model.PresentationModel;
import emo.pg.model.group.Slide;
import emo.pg.undo.SlideAdjustEdit;
import emo.pg.undo.SlideItemsEdit;
import emo.pg.undo.StringInsertEdit;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.control.WordSource;
import emo.simpletext.control.undo.TextEditRecord;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.NodeInfo;
import emo.simpletext.model.SimpleAttributeSet;
import emo.system.MessageDialog;
import emo.system.link.ClipItem;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

import java.util.Arrays;

/**
 * 类POutlineAccess.java的实现描述：大纲视图中手动编辑的响应
 */
public final class POutlineAccess implements b, SelectionListener,
		CaretListener, IDocumentListener, DocumentListener {

	/**
	 * Set to true just before removeSlide takes slides out of the model. modelChanged resets it
	 * and skips its own text deletion for the event that removal dispatches, so the sections are
	 * not deleted a second time. Because it is static, every instance shares it.
	 */
	public static boolean removeSlide = false;

	/**
	 * True after remove when removeSlide returned false, which happens only when the user answers
	 * 2 to the slide-show prompt; callers read it through isInterrupted.
	 */
	private boolean interrupted;

	private Document2 doc;

	/**
	 * Non-null while a deferred caret move is pending. Later 105 events in the meantime only
	 * update curIndex, so the one pending timer moves the caret to the latest slide.
	 */
	private ETimer changeCaretTimer;
	private int curIndex;

	/**
	 * changeSlide is true while this class moves the outline caret itself, so caretUpdate ignores
	 * the caret event that move produces. caretChange is true while caretUpdate changes the slide
	 * number, so modelChanged does not move the caret back.
	 */
	private boolean changeSlide, caretChange;

	public POutlineAccess(Document2 doc) {
		this.doc = doc;
	}

	@Override
	public boolean isInterrupted() {
		return interrupted;
	}

	@Override
	public void setInterrupted(boolean interrupted) {

		this.interrupted = interrupted;
	}

	public byte getOrder() {

		return 1;
	}

	/** 在不改变段落属性的时删除要判断是否删除幻灯片 */
	@Override
	public void remove(long start, long len) {

		// The empty replacement string makes removeSlide treat this as a plain deletion in its
		// string-dependent checks (the sIndex shift and the isLast/isFirst cases).
		interrupted = !removeSlide(doc, start, len, "");
	}

	/**
	 * Returns false only when a slide about to be removed is in slide show and the user answers 2.
	 * Every other path returns true, including ranges that remove no slide and positions outside
	 * area 0. Ranges longer than one character are handled by the first branch, and single
	 * characters by the second.
	 */
	public static boolean removeSlide(Document2 doc, long start, long len,
			String str) {
		if (WpTextUtils.getAreaIndex(start) != 0) {
			return false;
		}
		PresentationModel pageModel = (PresentationModel) ColorHelper.getModel(doc);

		AttributeStyleManager manager = (AttributeStyleManager) doc
				.getAttributeStyleManager();

		if (len > 1) {
			int n = -1;
			int startLevel = 0;
			int sIndex = -1, eIndex = -1;
			boolean isInside = false;

			int startParaIndex = doc.getParagraphIndex0(start);
			Paragraph startPara = doc.getParagraph(start);
			startLevel = manager.getParaLevel(startPara.getAttributes());
			long rend = start + len;
			long end = rend - 1;
			int endParaIndex = doc.getParagraphIndex0(end);
			Paragraph endPara = doc.getParagraph(end);
			int endLevel = manager.getParaLevel(endPara.getAttributes());
			// The range stays inside one paragraph and stops before its end, so no paragraph mark
			// is deleted and no slide boundary can change.
			if (startPara == endPara && rend != endPara.getEndOffset(doc))// 段落小于一个并且的总文本长度没有到段落末
				return true;

			// When exactly the first title paragraph is selected up to its end and the next
			// paragraph is a body level, len shrinks by one. The range end then falls before that
			// paragraph's end offset in the section checks below.
			if (startParaIndex == 0 && startLevel == 0) {
				if (startParaIndex == endParaIndex // 从第一个段落到第一个段落的末尾
						&& rend == startPara.getEndOffset(doc)) {
					Paragraph para = doc.getParagraph0(0L, endParaIndex + 1);
					if (para != null
							&& manager.getParaLevel(para.getAttributes()) != 0) {
						len -= 1;
					}
				}
			}

			if (startParaIndex == 0) {
				long[] sectionRange = new long[2];
				long[] pageRange = new long[2];
				long rangeEnd = start + len;
				int endIndex = TextUtils2.getSlideIndex(doc, rangeEnd - 1);
				TextUtils2.getSectionBounds(doc, 0, sectionRange);
				TextUtils2.getSectionBounds(doc, endIndex, pageRange);
				// The range ends inside the first slide's section: only that slide is marked for
				// adjustment and nothing is removed.
				if (rangeEnd < sectionRange[1])// 删除封面中的一部分文本时
				{
					doc.getTrackerState().add(0);
					doc.fireUndoableEditUpdate(new SlideAdjustEdit(pageModel, 0,
							true));
					return true;
				}
				// The range runs from the first section into the next slide's section without
				// reaching its end. Counting starts one paragraph later, and isInside blocks the
				// sIndex shift further down.
				if (rangeEnd > sectionRange[1] && rangeEnd < pageRange[1])// 删除封面中的部分文本和下一页的一部分文本时
				{
					startParaIndex++; // 下一页
					doc.getTrackerState().add(0);
					doc.fireUndoableEditUpdate(new SlideAdjustEdit(pageModel, 0,
							true));
					isInside = true;
				}
			}

			// Counts title (level 0) paragraphs in the range. n jumps to the slide index of the
			// first title found and grows by one per further title, and eIndex follows as n + 1.
			// Example: titles of slides 3 and 4 in range give sIndex 3, n 4, eIndex 5. With no
			// title, n stays -1 and eIndex stays 0.
			for (int ai = startParaIndex; ai <= endParaIndex; ai++) {
				Paragraph pa = doc.getParagraph0(0L, ai);
				int l = manager.getParaLevel(pa.getAttributes());
				if (l == 0 && start + len >= pa.getStartOffset(doc)) {// 删除文本到了幻灯片标题段落
					n++;
					if (sIndex == -1) {
						// 保存幻灯片索引
						sIndex = TextUtils2.getSlideIndex(doc, pa.getStartOffset(doc));
						n = sIndex;
					}

					// A range that starts inside a body paragraph and ends exactly at the last
					// title's end also takes the next slide, provided the following paragraph is a
					// title as well.
					if (ai == endParaIndex) {
						if (startLevel > 0 && start != startPara.getStartOffset(doc)
								&& start + len == pa.getEndOffset(doc)) {
							Paragraph nextPa = doc.getParagraph(start + len);
							// 选择段后一个段落为标题
							if (nextPa != null && nextPa != pa) {
								if (manager.getParaLevel(nextPa) == 0) {
									n++;
								}
							}
						}
					}
				}
				eIndex = n + 1;
			}

			// The range starts at a paragraph start, spans paragraphs and ends inside a title
			// paragraph. That title stays partly in place, so one slide fewer is removed.
			if (start > 0 && startParaIndex != endParaIndex
					&& start == startPara.getStartOffset(doc)
					&& endLevel == 0
					&& start + len < endPara.getEndOffset(doc)) {
				eIndex -= 1;
			}

			// A non-empty replacement that reaches the end of the last paragraph moves the first
			// removed slide one index later.
			if (!isInside && str.length() > 0
					&& start + len == endPara.getEndOffset(doc)) {
				sIndex = sIndex + 1;
			}

			// No title paragraph is deleted. The method returns without edits when both ends share
			// a section and the level checks hold. Otherwise it marks the slide at start and the
			// following slide for adjustment.
			if (n == -1) {// 不删除段落,只删除文字
				Paragraph section = doc.getSection(start);
				Paragraph endSection = doc.getSection(start + len);
				Paragraph nextpHorH = doc.getParagraph(start + len);
				if (section == endSection
						&& (startLevel != 0 || endLevel == startLevel)
						&& (startLevel <= 0 || nextpHorH != null && endLevel != 0
								&& nextpHorH.getEndOffset(doc) != doc.getAreaEndOffset(start))) {
					return true;
				}

				int columnIndex = TextUtils2.getSlideIndex(doc, start);
				doc.getTrackerState().add(columnIndex);
				doc.getTrackerState().add(columnIndex + 1);
				int[] index = new int[2];
				index[0] = columnIndex;
				index[1] = index[0] + 1;
				doc.fireUndoableEditUpdate(new SlideAdjustEdit(pageModel,
						index, true));
				return true;
			}
			Slide pg0;
			// The user is asked at most once, for the first slide in the range that is in slide
			// show. Answer 2 aborts before anything has been changed, and any other answer
			// continues.
			for (int f = sIndex; f < eIndex; f++) {
				pg0 = pageModel.getSlide(f);
				if (pg0 == null || !pg0.getSlideShowType()) {// 没有打开的演示中的时候
					continue;
				} else {
					int op = MessageDialog.showOnUiThread("q20373");
					if (op == 2) {
						return false;
					}
					break;
				}
			}
			// Lists the removed indexes sIndex to eIndex - 1; for example 3 and 5 give {3, 4}.
			int[] indexs = new int[eIndex - sIndex];
			// Set before the removal event is dispatched, so modelChanged sees it and leaves the
			// outline text alone.
			removeSlide = true;
			for (int i = sIndex, j1 = 0; i < eIndex; i++) {
				indexs[j1] = i;
				j1++;
			}

			// The slides are captured before removal so that the undo edits can restore them.
			Slide[] data = new Slide[indexs.length];

			for (int i = 0; i < data.length; i++) {
				data[i] = pageModel.getSlide(indexs[i]);
			}

			// The range reaches past the end of its starting paragraph, so the slide before the
			// removed ones is marked for adjustment as well.
			if (sIndex > 0 && start + len >= startPara.getEndOffset(doc)) {
				doc.getTrackerState().add(sIndex - 1);
				doc.fireUndoableEditUpdate(new SlideAdjustEdit(pageModel,
						sIndex - 1, true));
			}

			doc.fireUndoableEditUpdate(new SlideAdjustEdit(pageModel, sIndex,
					true));
			doc.getTrackerState().add(sIndex);
			doc.fireUndoableEditUpdate(new SlideAdjustEdit(pageModel, eIndex,
					true));
			doc.getTrackerState().add(eIndex);
			if (eIndex > sIndex) {
				doc.fireUndoableEditUpdate(new SlideItemsEdit(pageModel, data,
						indexs));
			}
			Edit removeEdit = PModelUtil.getRemoveUndo(pageModel, data);
			if (removeEdit != null) {
				doc.fireUndoableEditUpdate(removeEdit);
			}
			// Each removal shifts later slides down, so removing at sIndex eIndex - sIndex times
			// takes out exactly the listed slides.
			for (int i = sIndex; i < eIndex; i++) {
				pageModel.removeSlideAt(sIndex);
			}
			// The current slide becomes the one before the first removed slide, or slide 0.
			PUtilities.changeSlideNo(pageModel, sIndex > 0 ? sIndex - 1
					: sIndex);
			SelectionEvent evt = new SelectionEvent(pageModel, 104);
			evt.setIndexes(indexs);
			pageModel.dispatchModelEvent(evt);
		} else {
			// Handles deleting a single character.
			int columnIndex = TextUtils2.getSlideIndex(doc, start);
			Paragraph para = doc.getParagraph(start);

			long[] pageRange = new long[2];
			TextUtils2.getSectionBounds(doc, columnIndex, pageRange);

			int level = manager.getParaLevel(para.getAttributes());
			int index = columnIndex;
			boolean isLast = false;
			boolean isFirst = false;
			// isLast: a plain deletion of the last character of a slide's section, when that
			// paragraph is a title or a non-empty body. isFirst: a plain deletion at the start of
			// an empty title paragraph on a slide after the first. In that case that slide goes
			// and index points to the slide before it.
			if (str.length() == 0
					&& (level == 0 || level > 0
							&& para.getLength(doc) > 1)
					&& start == pageRange[1] - 1
					&& columnIndex < pageModel.getSlideCount()) {// 删除文本到段落尾之后还余一个剩余字符
				isLast = true;
			} else if (str.length() == 0 && level == 0 && start == pageRange[0]
					&& para.getLength(doc) == 1 && columnIndex > 0) {
				isFirst = true;
				index = index - 1;
			}

			// Neither case removes a slide. The current slide and the next one are only marked for
			// adjustment when a title joins a non-title, the range crosses sections, or a body
			// paragraph meets a title or the area end.
			if (!isLast && !isFirst) {
				Paragraph startPara = doc.getSection(start);
				Paragraph endPara = doc.getSection(start + len);
				Paragraph nextpHorH = doc.getParagraph(start + len);

				int endLevel;
				if (nextpHorH == null) {
					endLevel = level;
				} else {
					endLevel = manager.getParaLevel(nextpHorH.getAttributes());
				}

				if ((level == 0 && endLevel != level)
						|| startPara != endPara
						|| (level > 0 && (nextpHorH == null || endLevel == 0 || nextpHorH
								.getEndOffset(doc) == doc.getAreaEndOffset(start)))) {
					doc.getTrackerState().add(columnIndex);
					doc.getTrackerState().add(columnIndex + 1);
					int[] indexs = new int[2];
					indexs[0] = columnIndex;
					indexs[1] = columnIndex + 1;
					doc.fireUndoableEditUpdate(new SlideAdjustEdit(pageModel,
							indexs, true));
				}
				return true;
			}

			// For isLast, start is not the section start, so the following slide is removed unless
			// the current slide is the last one. For isFirst, start is the section start, so the
			// current slide itself is removed.
			if (start != pageRange[0]
					&& columnIndex != pageModel.getSlideCount() - 1) {
				columnIndex++;
			}
			Slide pg = pageModel.getSlide(columnIndex);
			if (pg != null && pg.getSlideShowType()) {
				int op = MessageDialog.showOnUiThread("q20373");
				if (op == 2) {
					return false;
				}
			}

			removeSlide = true;
			Slide[] data = new Slide[1];
			data[0] = pageModel.getSlide(columnIndex);

			doc.fireUndoableEditUpdate(new SlideAdjustEdit(pageModel, new int[] {
					columnIndex + 1, columnIndex - 1 }, true));
			doc.fireUndoableEditUpdate(new SlideItemsEdit(pageModel, data,
					new int[] { columnIndex }));
			Edit removeEdit = PModelUtil.getRemoveUndo(pageModel, data);
			if (removeEdit != null) {
				doc.fireUndoableEditUpdate(removeEdit);
			}
			PUtilities.changeSlideNo(pageModel, index);
			pageModel.removeSlideAt(columnIndex);

			SelectionEvent evt = new SelectionEvent(pageModel, 104);
			evt.setIndex(columnIndex);
			pageModel.dispatchModelEvent(evt);
			doc.getTrackerState().add(index);
		}
		// Runs after slides have been removed in either branch; the early returns above skip it.
		PModelUtil.deleteSlideFormat(doc);
		return true;
	}

	@Override
	public long insertString(long start, String str, AttributeSet2 attr) {

		AttributeStyleManager manager = (AttributeStyleManager) doc
				.getAttributeStyleManager();
		int lineIndex = TextUtils2.getSlideIndex(doc, start);
		PresentationModel pageModel = (PresentationModel) ColorHelper.getModel(doc);
		Slide slide = pageModel.getSlide(lineIndex);

		if (slide == null)
			return start;
		Paragraph para = doc.getParagraph(start);
		int level = manager.getParaLevel(para.getAttributes());

		// Line breaks typed into a title may split off a new section, so only the current slide
		// and the next one are marked for adjustment.
		if (level == 0) {
			if ("\r".equals(str) || "\n".equals(str)
					|| str.indexOf('\n') != -1
					|| str.indexOf('\r') != -1) {
				doc.fireUndoableEditUpdate(new SlideAdjustEdit(pageModel,
						lineIndex, true));
				doc.fireUndoableEditUpdate(new SlideAdjustEdit(pageModel,
						lineIndex + 1, true));
				return start;
			}
			if (slide.getTitleObject() != null) {
				return start;
			}

			// The child count is read before the object is added, so the edit records where the
			// new object goes.
			int editCount = slide.getChildCount();
			StringInsertEdit edit = new StringInsertEdit(
					slide,
					slide.createBodyObject((ComposeElement) doc.getSection(start)), editCount);
			doc.fireUndoableEditUpdate(edit);
		} else {
			if (slide.getBodyObject() != null) {
				return start;
			}
			// Positions with any of the high 32 bits set are skipped.
			if ((start & 0xffffffff00000000l) != 0L)
			{
				return start;
			}
			int editCount = slide.getChildCount();
			StringInsertEdit edit = new StringInsertEdit(
					slide,
					slide.addTextObject((ComposeElement) doc.getSection(start),
							1), editCount);
			doc.fireUndoableEditUpdate(edit);
		}
		return start;
	}

	@Override
	public void insertUpdate(DocumentEvent evt) {
	}

	@Override
	public void removeUpdate(DocumentEvent evt) {
	}

	@Override
	public void changedUpdate(DocumentEvent evt) {

	}

	@Override
	public void modelChanged(SelectionEvent evt) {
		PresentationModel pageModel = (PresentationModel) ColorHelper.getModel(doc);

		if (evt.getIndex() == 104) {
			// With no slides left, the note view shows the note for the stored note index. If
			// there is none, a new element is created and its column is stored as the note index.
			if (pageModel.getSlideCount() == 0) {
				STWord noteView = TextUtils2.getNoteView(pageModel);

				Object note = null;
				int noteIndex = pageModel.getNoteIndex(); // 当前Note索引
				if (noteIndex > -1) {
					note = AuxSheetUtil.getElement(pageModel.getModel(),
							23, noteIndex);
				}

				ComposeElement section;
				if (note != null) { // 对应的note是否存在
					section = (ComposeElement) note;
				} else {
					section = (ComposeElement) WpTextUtils.createElement(11, noteView.getDocument());
					pageModel.setNoteIndex(section.getOffsetCol());
				}
				PUtilities.updateNote(noteView, section);
			}

			if (!doc.getUndoFlag())
				return;

			if (removeSlide) {
				removeSlide = false;
				return;
			}

			int[] indexs = evt.getIndexes();

			Arrays.sort(indexs);

			long[] range = new long[2];

			TextUtils2.beginOutlineChange(pageModel);
			STWord inlineView = pageModel.clearElements().getOutlinePane();
			inlineView.initActiveCompoundEdit();

			// Sections are deleted from the highest index down, so offsets of lower sections stay
			// valid. A section spanning the whole document keeps its last character; for example,
			// length 20 deletes 0 to 19.
			for (int i = indexs.length - 1; i >= 0; i--) {
				TextUtils2.getSectionBounds(doc, indexs[i], range);
				if (range[0] == 0L && range[1] == doc.getLength(0L)) {
					range[1] -= 1;
				}
				((WPDocument) doc).deleteRange(range[0], range[1] - range[0]);
			}

			// When one character is left and its paragraph is a body level, the based style is
			// rounded down to a multiple of 18 (for example 40 becomes 36).
			if (doc.getLength(0L) == 1) {
				Paragraph pa = doc.getParagraph(0L);
				if (((AttributeStyleManager) doc.getAttributeStyleManager())
						.getParaLevel(pa.getAttributes()) > 0) {
					int basedStyle = ((AttributeStyleManager) doc
							.getAttributeStyleManager()).getBasedStyle(pa
							.getAttributes());
					int headingStyle = basedStyle
							- (basedStyle % 18);

					SimpleAttributeSet atts = new SimpleAttributeSet();
					((AttributeStyleManager) doc.getAttributeStyleManager())
							.setBasedStyle(atts, headingStyle);
					((WPDocument) doc).applyParagraphAttributesRange(0l, 1l, atts);
				}

				if (pageModel.getSlideCount() == 0) {
					short[] paraAttrs = new short[] { -313, 0, 0 };
					SimpleAttributeSet atts = new SimpleAttributeSet(paraAttrs);
					((WPDocument) doc).applyParagraphAttributesRange(0l, 1l, atts);
				}
			}

			inlineView.startViewEvent();
			// After the descending loop, range holds the lowest removed section. Its start is
			// moved back one place if it equals the document length.
			inlineView.getCaret().setDot(
					range[0] == doc.getLength(0L) ? range[0] - 1 : range[0]);

			Edit undo = inlineView.getUndoManager().getActiveUndoEdit();
			if (undo instanceof TextEditRecord) {
				((TextEditRecord) undo).saveState(inlineView);
			}
			PModelUtil.deleteSlideFormat(doc);

			TextUtils2.endOutlineChange(pageModel);

			// Each removed index is shifted one later, except the index that was the last slide
			// before removal, which is shifted one earlier. Example: 5 slides, {4} removed, 4
			// slides left; 4 equals 4 + 1 - 1, so it becomes 3.
			int[] newIndexs = new int[indexs.length];
			for (int i = 0; i < indexs.length; i++) {
				newIndexs[i] = indexs[i] + 1;
				if (indexs[i] == pageModel.getSlideCount() + indexs.length - 1) {
					newIndexs[i] = indexs[i] - 1;
				}
			}
			doc.fireUndoableEditUpdate(new SlideAdjustEdit(pageModel, newIndexs,
					false));
		} else if ((evt.getIndex() == 103 || evt.getIndex() == 123)
				&& pageModel.clearElements() != null
				&& pageModel.clearElements().getOutlinePane() != null) {

			STWord outlineView = pageModel.clearElements().getOutlinePane();

			// changeSlide is held around the move so that caretUpdate does not act on it; any
			// exception from the move is dropped.
			if (!caretChange && outlineView.isShown()) { // choice: the UI's text view is the outline pane itself; isShown is the view's on-screen test
				try {
					Document2 tdoc = outlineView.getDocument();
					long t = PUtilities.getCaretPositionBySlideIndex(
							ColorHelper.getModel(tdoc).getColumn(),
							tdoc);
					changeSlide = true;
					outlineView.getCaret().moveCaretTo(t, false, true,
							false, false);
					changeSlide = false;
				} catch (Exception e) {
				}
			}

			if (evt.getIndex() != 123) {
				outlineView.repaint();
			}
		} else if (evt.getIndex() == 105
				&& pageModel.clearElements() != null
				&& pageModel.clearElements().getOutlinePane() != null
				&& pageModel.clearElements().getNormalView() != null) {

			STWord outlineView = pageModel.clearElements().getOutlinePane();

			// Only the first event starts a timer; later ones before it fires just refresh
			// curIndex.
			if (!caretChange && outlineView.isShown()) {
				curIndex = pageModel.getCurrentIndex();
				if (changeCaretTimer == null) {
					changeCaretTimer = new ETimer(200, this);
					changeCaretTimer.setRepeating(false);
					changeCaretTimer.start();
				}
			}
			if (evt.getIndex() != 123) {
				outlineView.repaint();
			}
		}

	}

	@Override
	public void caretUpdate(WordSource em) {
		STWord table = em.getWord();

		if (changeSlide)
			return;

		PresentationModel pageModel = (PresentationModel) ColorHelper.getModel(doc);
		if (table != null && table.getComponentType() != 8) {
			return;
		}
		if (pageModel.clearElements() != null
				&& pageModel.clearElements().getCurrentFocusView() != 1) {
			return;
		}

		long dot = table.getSelectionStart();
		long mark = table.getSelectionEnd();
		int oldIndex = pageModel.getCurrentIndex();

		int newIndex = TextUtils2.getSlideIndex(table.getDocument(), dot);

		// slideNo is 1-based, so the check keeps newIndex between 0 and slideCount - 1. The
		// model's selection is updated whether or not the slide changed.
		if (oldIndex != newIndex) {
			int slideNo = newIndex + 1;
			if (slideNo >= 1 && slideNo <= pageModel.getSlideCount()) {
				caretChange = true;
				PUtilities.changeSlideNo(pageModel, newIndex);
				caretChange = false;
			}
		}

		pageModel.setSelection(dot, mark);
	}

	/** 定时器触发：把大纲视图的光标移到当前幻灯片 */
	@Override
	public void actionPerformed(com.android.a.a.b.a e) {
		try {
			STWord outlineView = ContentTypeUtil.getManager().getEWord(doc);
			long t = PUtilities.getCaretPositionBySlideIndex(curIndex, doc);
			changeSlide = true;
			outlineView.getCaret().moveCaretTo(t, false, true,
					false, false);
			changeSlide = false;
		} catch (Exception ex) {
		}
		changeCaretTimer = null;
	}

	/**
	 * Attribute, style, shape, clipboard, note, break and case operations are left empty here;
	 * only text removal, insertion and structure changes affect the slide model.
	 */
	@Override
	public void setParagraphAttributes(long pos, long len, AttributeSet2 as) {

	}

	@Override
	public void setLeafAttributes(long pos, long len, AttributeSet2 as) {

	}

	@Override
	public void setParagraphStyle(long pos, long len, int headingLevel) {

	}

	@Override
	public void setLeafStyle(long pos, long len, int layout) {

	}

	@Override
	public void insertShapeLeaf(long pos, AttributeSet2 as) {

	}

	@Override
	public void removeShapeLeaf(long pos, long offset) {

	}

	@Override
	public void moveShapeLeaf(long pos, long targetPos) {

	}

	@Override
	public void paste(long pos, ClipItem doc) {

	}

	@Override
	public void copy(long[] cursor, ClipItem sccd) {

	}

	@Override
	public void setDocAttributes(AttributeSet2 dc) {

	}

	@Override
	public void updateStructure(DocumentEvent e) {
		if ((e.getFlags() & 0x20000) != 0) {
			PresentationModel model = (PresentationModel) ColorHelper.getModel(doc);
			long end = model.getChangeOffset();
			model.setChangeOffset(Math.min(e.getOffset(), end));
			return;
		}

		NodeInfo info = e.getNodeInfo();
		if (info == null) {
			return;
		}

		Paragraph[] children = info.getChildren();
		Paragraph[] others = info.getSpans();
		if ((children != null && children.length > 0)
				|| (others != null && others.length > 0)) {
			PresentationModel model = (PresentationModel) ColorHelper.getModel(doc);
			long end = model.getChangeOffset();
			model.setChangeOffset(Math.min(e.getOffset(), end));
		}
	}

	@Override
	public void insertString(long pos, String str, AttributeSet2 as0,
			AttributeSet2 as1, int views) {
		insertString(pos, str, as0);
	}

	@Override
	public void insertNote(long pos, AttributeSet2 oas, int type, String str,
			int preWordCount) {

	}

	@Override
	public void insertBreak(long pos, AttributeSet2 oas, int type, int nextType) {

	}

	@Override
	public void insertString(long pos, String[] strs, String str0,
			AttributeSet2[] oass) {
		insertString(pos, str0, null);
	}

	@Override
	public void changeCase(long pos, long length, int type) {

	}

	public void removeShapeLeaf(long pos) {

	}

	@Override
	public void setSectionAttributes(long pos, long length, AttributeSet2 as) {

	}

	@Override
	public void setParagraphAttributes(long pos, int type, int shapeType,
			AttributeSet2 as) {

	}
}
