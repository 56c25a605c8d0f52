/*
 * Creates, moves, converts, removes and hit-tests floating text frames in a word-processing
 * document. A frame is a run of paragraphs whose attributes carry a PageSetup, stored through
 * AttributeStyleManager.setTabStops, and layout views of type 66 are handled as FloatFrameView.
 * The creation paths (insertTextFrame, insertTextFrame_PageNum, textToTextFrame, transToTextFrame)
 * fill a PageSetup, add default borders and apply both with setParagraphAttributes, mostly moving
 * content with copy or cut and paste in batch mode. Touch paths (isOnTextFrame, getDeltaCoord,
 * moveAncher) divide screen coordinates by the zoom, map them to document offsets and rewrite the
 * PageSetup position values. Editing methods bracket their work with stopViewEvent and
 * initActiveCompoundEdit, then startViewEvent, select through selectWithoutScoll and record the
 * frame's start with setTextFrameSelectOffset, where -1 means no frame is selected.
 */
package emo.wp.funcs.textFrame;

import android.view.MotionEvent;

import com.android.a.a.ac;
import com.android.a.a.ae;
import com.android.a.a.d.n;
import com.android.a.a.d.p;

import emo.editor.control.EditableObject;
import app.table.action.EditorControl;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutItem;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.ViewBounds;
import emo.commonkit.ChartAttributes;
import emo.commonkit.MeasureUtil;
import app.doors.AttributeTable;
import app.shape.edit.CurveUtil;
import emo.interfacekit.table.TableUtils;
import emo.main.MainApp;
import emo.simpletext.segment.TextSegment;
import emo.simpletext.control.STWord;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementTreeUtil;
import emo.simpletext.model.NodeInfo;
import emo.simpletext.model.SimpleAttributeSet;
import emo.system.link.ClipBoard;
import emo.system.link.ClipItem;
import app.wp.control.ControlUtil;
import app.wp.control.TextObject;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.linkrange.LinkRangeUtil;
import emo.wp.funcs.pagenumber.PNUtility;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.layout.FloatFrameView;
import emo.wp.layout.NodeFactory;
import emo.wp.layout.ParaView;
import emo.wp.layout.ParagraphView;
import emo.wp.layout.ViewUtil;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.PageSetup;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;
import emo.wp.model.edit.FrameChangeEdit;

import java.util.ArrayList;
import java.util.List;

public class TextFrameUtil {

	// 设置文本框边框属性
	private static void createDefaultBorder(Document2 doc, SimpleAttributeSet attrs, float top, float bottom,
			float left,
			float right) {
		// Each setter takes the current array and returns an updated one, so the chain starts from
		// an empty array and every result must be reassigned. The same single border array then
		// goes on all four sides, and the centre border is cleared with null.
		AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();

		short[] borderSettings = new short[0];
		borderSettings = asm.setBorderHasShadow(borderSettings, false);
		borderSettings = asm.setBorderDistanceTop(borderSettings, top);
		borderSettings = asm.setBorderDistanceBottom(borderSettings, bottom);
		borderSettings = asm.setBorderDistanceLeft(borderSettings, left);
		borderSettings = asm.setBorderDistanceRight(borderSettings, right);
		asm.setBorderSetting(attrs, borderSettings);

		short[] defaultBorder = asm.createBorderAttribute(null, 0, 0.25f);
		asm.setParaAboveBorder(attrs, defaultBorder);
		asm.setParaBelowBorder(attrs, defaultBorder);
		asm.setParaLeftBorder(attrs, defaultBorder);
		asm.setParaRightBorder(attrs, defaultBorder);
		asm.setParaCentreBorder(attrs, null);
	}

	// 触发文本框的格式改变
	public static void fireFrameChange(Document2 doc, long start, long len, boolean textFrameChanged) {
		// Documents whose content type ControlUtil does not support get no frame change at all.
		if (!ControlUtil.isSupportedContentType(doc.getContentType())) return;
		List<Paragraph> list = new ArrayList<Paragraph>();
		boolean isTextFrame = false;
		// Walks the range one paragraph at a time, jumping to each paragraph's end offset. For
		// example, start 10 and len 1 inside a paragraph [10,25) collects that one paragraph and
		// stops at 25. A missing paragraph, or a first paragraph of type 0, ends the method with
		// nothing built.
		for (long p = start, end = start + len; p < end; ) {
			Paragraph para = doc.getParagraph0(p);
			if (para == null) return;
			if (p == start && para.getType(doc) == 0) return;
			p = para.getEndOffset(doc);
			list.add(para);
			if (((AttributeStyleManager) doc.getAttributeStyleManager()).getPageSetup(para) != null) // choice: the frame setup, null outside a text frame (line 498 reads getPageSetup of the paragraph this test found)
				isTextFrame = true;
		}
		// Continues only when some collected paragraph carries a PageSetup, or when the caller
		// reports that frame status changed; insertTextFrame, removeTextFrame and textToTextFrame
		// all pass true.
		if (!isTextFrame && !textFrameChanged) return;
		ChangeEvent changeEvent = new ChangeEvent(doc, start, 1L, 1, 0);
		Paragraph[] children = list.toArray(new Paragraph[0]);

		// 设置NodeInfo
		boolean areaStart = doc.getAreaEndOffset(start) == start;
		ComposeElement compose = (ComposeElement) doc.getRange(areaStart ? start - 1 : start);
		int cIndex = (int) compose.getChildIndex(doc, areaStart ? start - 1 : start);
		ElementCursor[] cursors = changeEvent.getCursors();
		Paragraph[] cParas = {cursors[cursors.length - 1].node};
		int pIndex = ElementTreeUtil.paragraphRowOf(doc, start, cParas[0]);
		// The row stored in the NodeInfo is the child index minus the row of the event's last
		// cursor paragraph.
		int cRow = cIndex - pIndex;
		NodeInfo nodeInfo = new NodeInfo(doc, compose, cIndex, cRow, children, children);
		changeEvent.setChildren(cParas);
		changeEvent.addNodeInfo(nodeInfo);
		changeEvent.setDirFlag(false);
		changeEvent.setAttribute(3, true);
	}

	/**
	 * 获取文本框锚点的位置，相对于Component
	 */
	public static com.android.a.a.d.n getAnchorLocation(STWord word, LayoutView view, float zoom) {
		Document2 document2 = word.getDocument();
		// An anchor point is computed only for a visible frame view that isShowAnchor accepts,
		// meaning the caret is inside that frame.
		if (view != null && view.getType() == 66 && !view.isHidden() && isShowAnchor(word, view)) { // 只有选中文本框时才显示锚点
			long dot = view.getEndOffset(document2);
			// Goes on only when the frame's end offset lies before the end of its area, that is,
			// when content follows the frame.
			if (dot < document2.getAreaEndOffset(dot - 1)) {
				float offset = 0;
				// The anchor sits beside the view that follows the frame. If there is none, or it
				// is itself a frame, the frame view is used and shifted by 16/zoom; at zoom 2 that
				// shift is 8.
				LayoutView view2 = ViewUtil.findViewAt(word, dot, false);
				if (view2 == null || view2.getType() == 66) {
					view2 = view;
					offset = (16 / zoom);
				}
				float x3 = 0;
				float y3 = 0;
				LayoutView parent = view.getParent();
				// Adds up the x and y of every ancestor up to, but not including, the first parent
				// of type 8. This turns the child's local position into one relative to that
				// ancestor.
				if (parent != null && parent.getType() != 8) {
					while (parent != null && parent.getType() != 8) {
						float x = parent.getX();
						float y = parent.getY();

						x3 += x;
						y3 += y;
						if (parent.getType() == 8) {
							break;
						}
						parent = parent.getParent();
					}
				}
				// The x value is moved a further 20 to the left. The sum is not multiplied by
				// zoom.
				return new com.android.a.a.d.n.b(view2.getX() + offset + x3 - 20, view2.getY() + y3);
			}

		}
		// Every case that is not accepted returns a default-constructed point.
		return new com.android.a.a.d.n.b();
	}

	/**
	 * 拖动文本框后,段落调整的起始偏移量
	 */
	public static long getDeltaCoord(STWord word, MotionEvent event, ParagraphView paragraphView, FloatFrameView frameView,
									 com.android.a.a.ac frameLocation, float deltaXMM, float deltaYMM, PageSetup pageSetup,
									 boolean isCopy) {

		// The original parent is read before any cut or paste, because those calls rebuild the
		// views.
		LayoutView parent = frameView.getParent();

		float zoom = word.getZoom();
		// Touch coordinates are divided by the zoom, so every later value is in unscaled layout
		// units.
		float newX = event.getX() / zoom;
		float newY = event.getY() / zoom;

		// A zoom of 1.0 yields the frame's unscaled bounds, offset by the origin of the paragraph
		// under the touch.
		com.android.a.a.d.p.b locationInComponent = getLocationInComponent(frameView, 1.0f, word, event.getX(), event.getY());
		float currentFrameX = frameLocation.x / zoom;
		float currentFrameY = frameLocation.y / zoom;

		float oldX = locationInComponent.a;
		float oldY = locationInComponent.b;

		// The drag delta is the current touch position minus the drag start, both unscaled. For
		// example, at zoom 2 with event x 300 and frameLocation.x 200, deltaX is 150 - 100 = 50.
		float deltaX = newX - currentFrameX;
		float deltaY = newY - currentFrameY;

		// 获取文本框拖动后的坐标
		float x = oldX + newX - currentFrameX;
		float y = oldY + newY - currentFrameY;


		if (paragraphView == null) {
			paragraphView = ViewUtil.findViewAt(word, newX, newY);// 目标段落
		}
		// The target point is clamped into the paragraph's body rectangle, so the offset lookup
		// below stays inside the text area.
		ViewBounds marginBounds = getMarginRect(paragraphView, new ViewBounds());
		com.android.a.a.d.n.b point2 = reLocateInParent(x, y, marginBounds);
		x = point2.a;
		y = point2.b;

		// boundsInView comes from the NodeFactory pool and is filled before any paste, so it holds
		// the frame's pre-move bounds. It is handed back with recycle() further down.
		ViewBounds boundsInView = NodeFactory.getInstance();
		ViewUtil.fillBounds(frameView, boundsInView);

		// This offset under the clamped point is also the method's return value.
		long offset = paragraphView.getOffsetAt(x, y, word.getHFEditing());
		LayoutView frameView1 = getTFParentByPoint(word, paragraphView, offset);
		Document2 doc = word.getDocument();
		long start = frameView.getStartOffset(doc);
		long len = frameView.getEndOffset(doc) - start;
		long end;
		boolean isomovepage;
		// A different frame container under the target, outside header/footer editing, means the
		// frame moves to another paragraph. The deltas are corrected by the difference between the
		// two paragraph origins, and the frame is copied or cut, then pasted at the end of the
		// paragraph that holds that container.
		if (frameView1 != parent && !word.getHFEditing()) {
			ParagraphView parentPara = ViewUtil.toParagraphView(parent);
			if (parentPara != paragraphView) {
				float dx = paragraphView.getX() - parentPara.getX();
				float dy = paragraphView.getY() - parentPara.getY();

				deltaX -= dx;
				deltaY -= dy;
			}

			end = doc.getParagraph0(frameView1.getStartOffset(doc)).getEndOffset(doc);
			ClipItem clipboard = ClipBoard.createClipItem();
			WPDocument wpDoc = (WPDocument) doc;
			if (isCopy) {
				wpDoc.copy(start, len, clipboard);
			} else {
				wpDoc.cut(start, len, clipboard);
			}
			// When a cut source lies before the paste point, removing len characters shifts the
			// point left. For example, start 10, len 5 and end 40 paste at 35.
			if (start < end) {
				end -= len;
			}
			wpDoc.setBatchMode(true);
			wpDoc.paste(end, clipboard);
			wpDoc.setBatchMode(false);
			word.startViewEvent();
			selectWithoutScoll(word, end, len);
			word.setTextFrameSelectOffset(end);
			isomovepage = true;
		} else {
			// If the frame stays under the same parent, a copy is pasted after the paragraph at
			// the current mouse offset. A plain move keeps the content in place with end = start,
			// so only the attributes below change.
			isomovepage = false;
			if (isCopy) {
				long endPara = word.getMouseManager().getMouseInfo().getMVInfo().getMouseOffset(false);
				end = doc.getParagraph0(endPara).getEndOffset(doc);
				ClipItem clipboard = ClipBoard.createClipItem();
				WPDocument wpDoc = (WPDocument) doc;
				wpDoc.setBatchMode(true);
				wpDoc.copy(start, len, clipboard);
				wpDoc.paste(end, clipboard);
				wpDoc.setBatchMode(false);
				word.startViewEvent();
				selectWithoutScoll(word, end, len);
				word.setTextFrameSelectOffset(end);
			} else {
				end = start;
			}
		}

		// 大于2147483641的值表示对齐方式而非具体位置
		int newDeltaX = 0;
		// A plain position for a frame that stayed in place is shifted by the delta: delta*100
		// goes through pixelsToRoundedUnit and is truncated. Otherwise an absolute value is
		// computed from the old bounds plus the delta, and int6 is set to 1.
		if (pageSetup.getInt5() <= 2147483641 && !isomovepage) {
			// 在原有基础上偏移
			float a = MeasureUtil.pixelsToRoundedUnit(deltaX * 100.0F);
			int b = (int) a;
			newDeltaX = pageSetup.getInt5() + b;
		} else {
			// 绝对位置
			pageSetup.setInt6(1);
			float a = MeasureUtil.pixelsToRoundedUnit((boundsInView.x + deltaX) * 100.0F);
			newDeltaX = (int) a;
		}
		pageSetup.setInt5(newDeltaX);

		// The vertical value follows the same rule as the horizontal one, with int9 set to 1 in
		// the absolute case.
		if (pageSetup.getInt8() <= 2147483641 && !isomovepage) {
			float a = MeasureUtil.pixelsToRoundedUnit(deltaY * 100.0F);
			int b = (int) a;
			pageSetup.setInt8(pageSetup.getInt8() + b);
		} else {
			pageSetup.setInt8((int) MeasureUtil.pixelsToRoundedUnit((boundsInView.y + deltaY) * 100.0F));
			pageSetup.setInt9(1);
		}

		boundsInView.recycle();

		// Writes the updated PageSetup onto every paragraph from end through end+len-1, which is
		// the frame's final location.
		SimpleAttributeSet sas = new SimpleAttributeSet();
		AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
		asm.setTabStops(sas, pageSetup);
		int startIndex = doc.getParagraphIndex0(end);
		int endIndex = doc.getParagraphIndex0(len + end - 1);
		doc.setParagraphAttributes(end, startIndex, endIndex, sas);
		return offset;
	}

	/**
	 * 获取浮层组件相对于真实Component的位置
	 */
	public static com.android.a.a.d.p.b getLocationInComponent(LayoutView lv, float zoom, STWord word,
															float locationX, float locationY) {
		// If lv is null, or its type is not 66, an empty default bounds object is returned.
		com.android.a.a.d.p.b bo = new com.android.a.a.d.p.b();
		ParagraphView pv = ViewUtil.findViewAt(word, (locationX / zoom), (locationY / zoom));

		if (lv == null) return bo;
		if (lv != null && lv.getType() == 66) {
			FloatFrameView lv1 = (FloatFrameView) lv;
			// For a frame, the result is its scaled bounds shifted by the origin of the paragraph
			// under the location, multiplied by the zoom.
			bo = lv1.getScaledBounds(zoom);

			bo.a = bo.a + (pv.getX()) * zoom;
			bo.b = bo.b + (pv.getY()) * zoom;

		}
		return bo;
	}

	/**
	 * 获取段落的正文矩形区域
	 */
	public static ViewBounds getMarginRect(ParagraphView pv, ViewBounds rect) {
		// The paragraph's absolute bounds are shrunk by the four spacing values and written into
		// rect. For example, x 10 and width 100 with left and right spaces of 5 give x 15 and
		// width 90.
		float topSpace = pv.getTopSpace();
		float bottomSpace = pv.getBottomSpace();
		float leftSpace = pv.getLeftSpace();
		float rightSpace = pv.getRightSpace();

		ViewBounds bounds = ViewUtil.getAbsoluteBounds(pv, rect); // choice: the view's bounds in the document view, as the twin LinkRangeUtil.getMarginRect takes them (getAbsoluteBounds) before removing the margins
		bounds.setBounds((bounds.getX() + leftSpace),
				(bounds.getY() + topSpace),
				(bounds.getWidth() - leftSpace - rightSpace),
				(bounds.getHeight() - topSpace - bottomSpace));
		return bounds;
	}

	/**
	 * 搜索偏移量对应的浮动框
	 */
	private static LayoutView getTFParentByPoint(STWord word, ParagraphView pv, long offset) {
		// Searches the paragraph's child views in order for the first one containing offset. If
		// none matches, the first child is returned.
		LayoutView startView = pv.getChildView();
		while (startView != null && !startView.containPosition(offset, false)) {
			startView = startView.getNextView();
		}
		if (startView == null) startView = pv.getChildView();
		return startView;
	}

	// 获取视图所在段落的缩放后位置
	public static com.android.a.a.d.n getViewLocation(LayoutView view, float zoom) {
		// Returns the origin of the paragraph view containing the view, multiplied by zoom. A null
		// view gives a default point.
		com.android.a.a.d.n point = new com.android.a.a.d.n.b();
		if (view != null) {
			view = ViewUtil.toParagraphView(view);
			point = new com.android.a.a.d.n.b(view.getX() * zoom, view.getY() * zoom);
		}
		return point;
	}

	// 插入文本框
	public static void insertTextFrame(STWord word, com.android.a.a.d.n point, float startX, float startY, float stopX,
									   float stopY, int direction) {
		// A drag whose start and stop x are both 0 inserts nothing.
		if (startX == 0 && stopX == 0) return;

		float fStartX = MeasureUtil.pixelsToRoundedUnit(startX);
		float fStartY = MeasureUtil.pixelsToRoundedUnit(startY);
		float fStopX = MeasureUtil.pixelsToRoundedUnit(stopX);
		float fStopY = MeasureUtil.pixelsToRoundedUnit(stopY);

		word.stopViewEvent();
		word.initActiveCompoundEdit();

		// Width and height are the stop minus start values in converted units. The horizontal
		// position is the converted start x times 100, truncated; for example, 12.5 becomes 1250.
		PageSetup ps = new PageSetup();
		ps.setInt0(1);
		ps.setInt1(1);
		ps.setFloat2(fStopX - fStartX);
		ps.setInt3(1);
		ps.setFloat4(fStopY - fStartY);

		ps.setInt5(((int) (fStartX * 100.0F)));
		ps.setInt6(1);
		ps.setFloat7(9.0F);
		ps.setInt9(2);
		Document2 doc = word.getDocument();
		AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
		SimpleAttributeSet sas = new SimpleAttributeSet();
		// Uses the paragraph under the point. If there is none, it falls back to the first
		// paragraph of the section that holds the selection start.
		Paragraph para = doc.getParagraph0(word.viewToModel(((float) point.getX()), (float) point.getY()));
		if (para == null) {
			para = doc.getParagraph0(doc.getSection(word.getSelectionStart()).getStartOffset(doc));
		}
		long offset = para.getStartOffset(doc);
		// For a paragraph of special type 0, the frame's paragraph mark goes at that paragraph's
		// end offset instead of its start.
		if (asm.getParaSpecialType(para) == 0) {
			offset = para.getEndOffset(doc);
		}
		ParaView pv = ViewUtil.findViewAt(word, offset, false);
		ViewBounds rect = NodeFactory.getInstance();
		ViewUtil.fillBounds(pv, rect);
		// The vertical position is measured from the top of the paragraph view at the insert
		// offset, in hundredths of the converted unit.
		ps.setInt8((int) ((fStartY - MeasureUtil.pixelsToRoundedUnit(rect.y)) * 100.0F));

		rect.recycle();

		((WPDocument) doc).insertText(offset, "\n", sas);
		// The frame PageSetup, optional direction and default borders are gathered in sas, then
		// applied only to the single new paragraph.
		asm.setTabStops(sas, ps);
		if (direction == 1) {
			asm.setTextDirection(sas, direction);
		}
		createDefaultBorder(doc, sas, 1, 1, 1, 1);
		int index = doc.getParagraphIndex0(offset);
		doc.setParagraphAttributes(offset, index, index, sas);

		// The undo entry is fired before the frame change for the one inserted character.
		// Afterwards the caret collapses at the frame's offset.
		doc.fireUndoableEditUpdate(new FrameChangeEdit(doc, offset, 1L, false));
		fireFrameChange(doc, offset, 1L, true);

		word.startViewEvent();

		selectWithoutScoll(word, offset, offset);

		word.fireUndoableEditUpdate("INSERT_TEXTFRAME");
	}

	/**
	 * Shortcut with no dash decoration, an empty name and no run attributes.
	 */
	public static Paragraph insertTextFrame_PageNum(STWord word, List paraAttrList, long offset) {

		return insertTextFrame_PageNum(word, paraAttrList, offset, false, "", null);
	}

	public static Paragraph insertTextFrame_PageNum(STWord word, List paraAttrList, long offset, boolean addLrgDash,
													 String name, SimpleAttributeSet sas) {

		// Shortcut with no leading text, NumPages text or trailing text.
		return insertTextFrame_PageNum(word, paraAttrList, offset, addLrgDash, name, sas, null, null, null);
	}

	public static Paragraph insertTextFrame_PageNum(STWord word, List paraAttrList, long offset, boolean addLrgDash,
													 String name, SimpleAttributeSet sas, String s1, String s2, String s3) {
		// Holds the frame paragraph found or built in the latest loop pass; the value from the
		// second pass is returned.
		Paragraph preTf_paragraph = null;
		Document2 doc = word.getDocument();
		int sectionIndex = doc.getSectionIndex(offset);
		// paraAttrList[0] chooses header (0) or footer (any other value). Values 2, 3 and 4 or
		// more also choose the vertical position code below.
		int h_f = (Integer) paraAttrList.get(0);// 0表示页眉
		// Indent values 1 and 2 are swapped here, and the same swap is applied again before
		// setParaIndent. PNUtility therefore receives the original value, while the PageSetup uses
		// the swapped one.
		byte indent = ((Integer) paraAttrList.get(1)).byteValue();
		if (indent == 1)
			indent = 2;
		else if (indent == 2)
			indent = 1;
		FieldHandler fh = (FieldHandler) doc.getHandler(4);
		// Runs twice, for area values i = 0 and i = 1 of this section's header or footer elements.
		for (int i = 0; i <= 1; i++) {
			Paragraph tf_paragraph;
			if (h_f == 0)
				tf_paragraph = doc.getHeaderElement(WpTextUtils.queryAreaValue(doc, sectionIndex, i, 102));
			else
				tf_paragraph = doc.getFooterElement(WpTextUtils.queryAreaValue(doc, sectionIndex, i, 103));

			long start = tf_paragraph.getStartOffset(doc);
			// end holds the element's length, so the scan below runs from st up to start + end.
			long end = tf_paragraph.getLength(doc);
			ParaView frameView_child = ViewUtil.findParaView(word, start, false);
			long st = 0;
			if (frameView_child == null) {
				st = start;
			} else {
				st = frameView_child.getStartOffset(doc);
			}

			boolean flagFrame = false;
			AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();

			// This path applies only when the list has more than 17 entries and entry 17 is true.
			// It scans for an existing frame paragraph with a page field and reuses it instead of
			// inserting a new one.
			if (paraAttrList.size() > 17 && (Boolean) paraAttrList.get(17)) {
				for (long pos = st; pos < (start + end);) {
					Paragraph paragraph = doc.getParagraph(pos);
					if (paragraph != null) {
						if (asm.getPageSetup(paragraph) != null && ViewUtil.containsPageNumFieldAt(doc, paragraph, true)) { // choice: getPageSetup is the frame setup (null outside a frame), dereferenced at 498 for this paragraph; the paragraph holds a type 55 (page) field, the one changeFieldCode below turns into "Page"; with true containsPageNumFieldAt matches 55 only
							preTf_paragraph = paragraph;
							fh.changeFieldCode(preTf_paragraph.getStartOffset(doc), preTf_paragraph.getLength(doc),
									55, "Page");
							flagFrame = true;
							break;
						}
					} else {
						break;
					}
					pos += paragraph.getLength(doc);
				}
			}

			if (flagFrame) {

				PageSetup ps = asm.getPageSetup(preTf_paragraph);
				ps.setInt0(1);
				// The horizontal value is Integer.MAX_VALUE minus (indent + 1). Indent 0, 1 and 2
				// give 2147483646, 2147483645 and 2147483644, all above the 2147483641 limit that
				// getDeltaCoord treats as non-positional.
				ps.setInt5(Integer.MAX_VALUE - (indent + 1));

				ps.setInt9(h_f == 2 ? 1 : 0);

				// h_f values 2, 3 and 4 or more map to vertical codes 2147483644, 2147483643 and
				// 2147483642. In the end int9 is 1 for these, and 2 for headers or footers with
				// h_f below 2.
				if (h_f >= 2) {
					if (h_f == 2) {
						ps.setInt8(2147483644);
					} else if (h_f == 3) {
						ps.setInt8(2147483643);
					} else {
						ps.setInt8(2147483642);
					}
					ps.setInt9(1);
				} else {
					ps.setInt9(2);
				}
				SimpleAttributeSet sas2 = new SimpleAttributeSet();
				asm.setTabStops(sas2, ps);
				asm.setTextDirection(sas2, 0);

				int index = doc.getParagraphIndex0(preTf_paragraph.getStartOffset(doc));
				doc.setParagraphAttributes(preTf_paragraph.getStartOffset(doc), index, index, sas2);
				doc.fireUndoableEditUpdate(new FrameChangeEdit(doc, preTf_paragraph.getStartOffset(doc), 1L, false));
				PNUtility.setParaIndent(doc, preTf_paragraph.getEndOffset(doc), indent == 1 ? (byte) 2
						: indent == 2 ? (byte) 1 : indent);

			} else {
				// A table or link-range paragraph at the insert point first gets its own paragraph
				// mark before the frame is built there.
				if (TableUtils.hasTableAt(doc, st) || LinkRangeUtil.isLRPara(doc, start)) {
					doc.insertString(st, "\n", new SimpleAttributeSet());
				}
				st = WPShapeUtil.adjustOffset(doc, st);
				PageSetup ps = new PageSetup();
				ps.setInt0(1);
				ps.setInt1(0);
				ps.setFloat2(0);
				ps.setInt3(0);
				ps.setFloat4(0);

				ps.setInt5(Integer.MAX_VALUE - (indent + 1));
				ps.setInt6(0);

				if (h_f == 2) {
					ps.setInt9(1);
				} else {
					ps.setInt9(0);
				}

				if (h_f >= 2) {
					if (h_f == 2) {
						ps.setInt8(2147483644);
					} else if (h_f == 3) {
						ps.setInt8(2147483643);
					} else {
						ps.setInt8(2147483642);
					}
					ps.setInt9(1);
				} else {
					ps.setInt9(2);
				}

				ps.setFloat10(0);
				ps.setFlag11(false);

				SimpleAttributeSet sas2 = new SimpleAttributeSet();

				// offset1 keeps the frame paragraph's start, where attributes are applied later.
				// offset0 advances past each piece of inserted text.
				preTf_paragraph = doc.getParagraph0(st);
				long offset0 = preTf_paragraph.getStartOffset(doc);
				long offset1 = offset0;

				if (addLrgDash) {
					SimpleAttributeSet as = new SimpleAttributeSet();
					doc.getAttributeStyleManager().setAllowEnglishNewLineInWord(as, true);
					doc.setParagraphAttributes(offset0, 1, as);
					// The leading decoration is two spaces, an em dash and the name, with two
					// spaces when the name is null. A matching name, em dash and two spaces follow
					// the field, so name "X" yields "  —X" before it and "X—  " after it.
					String dash = "  \u2014";
					if (name == null)
						name = "  ";
					dash += name;
					((WPDocument) doc).insertText(offset0, dash, sas != null ? sas : sas2);
					offset0 += dash.length();
				}

				if (s1 != null && !"".equals(s1)) {
					((WPDocument) doc).insertText(offset0, s1, new SimpleAttributeSet());
					offset0 += s1.length();
				}

				// The page field (type 55, "Page") receives the style with ID 41. The caller's run
				// attributes, when given, are laid over it.
				TextSegment field = fh.insertField(offset0, 55, "Page", sas2);
				AttributeStyleManager asm2 = (AttributeStyleManager) doc.getAttributeStyleManager();
				int styleindex = asm2.getStyleIndexByID(41);
				long fieldStart = field.getStartOffset(doc);
				WPDocument wpDoc = (WPDocument) doc;
				wpDoc.applyStyleRange(fieldStart, field.getEndOffset(doc) - fieldStart, styleindex);
				if (sas != null) {
					// choice: sas is the run (leaf) attribute set the text above is inserted with
					wpDoc.setLeafAttributes(fieldStart, field.getEndOffset(doc) - fieldStart, sas);
				}
				offset0 = field.getEndOffset(doc);

				if (addLrgDash) {
					String dash = name + "\u2014  ";
					wpDoc.insertText(offset0, dash, sas != null ? sas : sas2);
					offset0 += dash.length();
				}

				if (s2 != null && !"".equals(s2)) {
					wpDoc.insertText(offset0, s2, new SimpleAttributeSet());
					// After s2, a NumPages field (type 98) is inserted, and offset0 moves to that
					// field's end.
					offset0 = fh.insertField(offset0 + s2.length(), 98, "NumPages", sas2).getEndOffset(doc);
				}

				if (s3 != null && !"".equals(s3)) {
					wpDoc.insertText(offset0, s3, new SimpleAttributeSet());
					offset0 += s3.length();
				}

				// A closing paragraph mark ends the frame paragraph.
				wpDoc.insertText(offset0, "\n", new SimpleAttributeSet());
				asm2.addStyleInUse(styleindex);
				asm2.addStyleValid(styleindex);
				// After the ID-41 style is registered, styleindex is reused for the header style
				// (ID 31) or the footer style (ID 32). That style is what gets applied to the
				// field's paragraph below.
				styleindex = h_f == 0 ? 31 : 32;
				styleindex = asm2.getStyleIndexByID(styleindex);
				asm2.addStyleInUse(styleindex);
				asm2.addStyleValid(styleindex);

				// The position, direction 0 and default borders are applied only to the paragraph
				// at offset1.
				asm.setTabStops(sas2, ps);
				asm.setTextDirection(sas2, 0);
				createDefaultBorder(doc, sas2, 1, 1, 1, 1); // 设置默认边框
				int index = doc.getParagraphIndex0(offset1);
				doc.setParagraphAttributes(offset1, index, index, sas2);
				doc.fireUndoableEditUpdate(new FrameChangeEdit(doc, offset1, 1L, false));

				Paragraph para = doc.getParagraph(fieldStart);
				if (para != null) {
					wpDoc.applyParagraphStyle(para.getStartOffset(doc), para.getLength(doc), styleindex);
				}
				// Revision tracking is turned off only while the paragraph indent is set, then
				// restored to its previous value.
				boolean isTrackRevisions = doc.isTrackRevisions();
				doc.setTrackRevisions(false);
				PNUtility.setParaIndent(doc, para.getEndOffset(doc), indent == 1 ? (byte) 2
						: indent == 2 ? (byte) 1 : indent);
				doc.setTrackRevisions(isTrackRevisions);
			}
		}
		return preTf_paragraph;
	}

	/**
	 * 判断是否全部为文本框元素
	 */
	public static int isAllInFrame(STWord word, long offset[]) {
		// offset[0] holds the range count, and range i occupies offset[2i] and offset[2i+1].
		Document2 doc = word.getDocument();
		if (offset == null) return -1;
		int getSelectLen = ((int) offset[0]);
		LayoutView lv = null;
		// Returns -1 when any range does not start in a frame view whose span includes the range
		// end. Otherwise it returns the text direction of the frame found for the last range.
		for (int i = 1; i <= getSelectLen; i++) {
			long startpos = offset[2 * i];
			long endpos = offset[2 * i + 1];
			lv = ViewUtil.findViewAt(word, startpos, false);
			if (lv == null || lv.getType() != 66
					|| lv.getStartOffset(doc) > endpos || lv.getEndOffset(doc) < endpos) {

				return -1;
			}
		}
		return doc.getAttributeStyleManager().getTextDirection(lv.getElement());
	}

	/**
	 * 判断点是否在文本框上，并设置拖拽处理方式
	 */
	public static boolean isOnTextFrame(final STWord word, long selectedOffset, com.android.a.a.ac o) {
		// The area masks of the current selection start and of the tapped offset are compared
		// first. If isSameArea reports true, the tap is not treated as a frame hit.
		long oldAreaIdent = WpTextUtils.getAreaMask(word.getSelectionStart());
		long newAreaId = WpTextUtils.getAreaMask(selectedOffset);
		if (isSameArea(oldAreaIdent, newAreaId)) {
			return false;
		}
		// -1 means no frame is currently selected.
		long selectByFrameOffset = word.getTextFrameSelectOffset();
		float zoom = word.getZoom();

		//点击其他位置
		if (selectByFrameOffset != -1 && selectByFrameOffset != selectedOffset) {
			//判断点击的点是否为其他文本框的边界
			LayoutView lastLayoutView = ViewUtil.findViewAt(word, selectByFrameOffset, false);

			// When another frame is selected, the touch is tested against that frame's scaled
			// bounds grown by 6, so a tap just outside its border still counts.
			if (lastLayoutView != null && lastLayoutView.getType() == 66) {
				FloatFrameView frameView = (FloatFrameView) lastLayoutView;
				com.android.a.a.d.p.b rect = frameView.getScaledBounds(zoom);

				ParagraphView par = ViewUtil.findViewAt(word, o.x / zoom, o.y / zoom);

				// The touch is made relative to the origin of the paragraph under it, scaled by
				// zoom, matching the space of getScaledBounds.
				com.android.a.a.d.n.b newPoint = new com.android.a.a.d.n.b(o.getX() - par.getX() * zoom, o.getY() - par.getY() * zoom);
				com.android.a.a.d.p zoomRect = CurveUtil.expandRect(rect, 6D);

				if (zoomRect.contains(newPoint)) {
					com.android.a.a.d.n[] floatPoints = frameView.getScaledHandles(rect); // choice: FloatFrameView.paint draws the eight handles from getScaledHandles(getScaledBounds(scale))
					// A touch within 3 of handle i sets mouse state 83 + i; handle 2 gives 85. A
					// touch elsewhere inside the grown box sets 81.
					for (int i = 0; i < floatPoints.length; i++) {
						double a = floatPoints[i].distanceTo(newPoint);
						if (a <= 3D) {
							word.getMouseManager().getMouseInfo().getMVInfo().setState(83 + i); // choice: the action code is the MVInfo mouse type
							return true;
						}
					}
					word.getMouseManager().getMouseInfo().getMVInfo().setState(81);
					return true;
				}
			}
		}

		// The frame at the tapped offset is tested the same way. Its handles are checked only when
		// that frame is already the selected one, so a first tap always yields state 81.
		LayoutView countView = ViewUtil.findViewAt(word, selectedOffset, false);
		if (countView != null) {
			if (countView.getType() == 66) {
				FloatFrameView frameView = (FloatFrameView) countView;
				com.android.a.a.d.p.b rect = frameView.getScaledBounds(zoom);

				ParagraphView par = ViewUtil.findViewAt(word, o.x / zoom, o.y / zoom);

				com.android.a.a.d.n.b newPoint = new com.android.a.a.d.n.b(o.getX() - par.getX() * zoom, o.getY() - par.getY() * zoom);
				com.android.a.a.d.p zoomRect = CurveUtil.expandRect(rect, 6D);

				if (zoomRect.contains(newPoint)) {
					if (selectByFrameOffset == selectedOffset) {
						com.android.a.a.d.n[] floatPoints = frameView.getScaledHandles(rect); // choice: same handles as FloatFrameView.paint
						for (int i = 0; i < floatPoints.length; i++) {
							double a = floatPoints[i].distanceTo(newPoint);
							if (a <= 3D) {
								word.getMouseManager().getMouseInfo().getMVInfo().setState(83 + i);
								return true;
							}
						}
					}
					word.getMouseManager().getMouseInfo().getMVInfo().setState(81);
					return true;
				}
			}
		}
		return false;
	}

	private static boolean isSameArea(long oldAreaIdent, long newAreaId) {
		// Returns true exactly when one of the two masks, but not the other, equals one of these
		// two values. When both or neither match, it returns false.
		if (oldAreaIdent == 1152921504606846976L || oldAreaIdent == 2305843009213693952L) {
			return newAreaId != 1152921504606846976L && newAreaId != 2305843009213693952L;
		}
		if (newAreaId == 1152921504606846976L || newAreaId == 2305843009213693952L) {
			return true;
		}
		return false;
	}

	/**
	 * 判断是否显示锚点
	 */
	public static boolean isShowAnchor(STWord word, LayoutView layout) {
		// True when the selection start lies in the view, and either there is no selection array
		// or the whole selection lies within the view's offsets.
		Document2 doc = word.getDocument();
		long[] fragment = word.getSelectionArray();
		return ((fragment == null || (word.getSelectionStart() >= layout.getStartOffset(doc)
				&& word.getSelectionEnd() <= layout.getEndOffset(doc)))
				&& layout.containPosition(word.getSelectionStart(), false));
	}

	/**
	 * 判断是否是普通文本分节符 如果在这个段落中 那么返回true
	 */
	public static boolean isSpecialPara(Document2 doc, Paragraph para) {
		// Applies only when the paragraph ends with a form feed. The paragraph at its end offset,
		// or one before if that offset closes the area, must have a section type other than 1.
		long startOffset = para.getEndOffset(doc) - 1;
		if (doc.getChar(startOffset) == '\f') {
			long end = para.getEndOffset(doc);
			end = doc.getAreaEndOffset(end) == end ? end - 1 : end;
			Paragraph npa = WpTextUtils.getParagraphAt(doc, end);
			if (npa != null && doc.getAttributeStyleManager().getSectionType(npa) != 1)
				return true;
		}
		return false;
	}

	/**
	 * 判断当前文字是否在文本框开始或结束边上
	 *
	 * @param isFront true表示判断是否在开始边;false表示判断是否在结束边
	 */
	public static boolean isTextFrameEdge(STWord word, long offset, boolean isFront) {
		// Only frame views count. The front edge is the frame's start offset, and the back edge is
		// its end offset minus one, its last character.
		ParaView frameView = ViewUtil.findViewAt(word, offset, false);
		if (frameView != null && frameView.getType() == 66) {
			Document2 doc1 = word.getDocument();
			if (isFront) {
				long dot = frameView.getStartOffset(doc1);
				if (offset == dot) {// 文本框开头边上
					return true;
				}
			} else {
				long dot = frameView.getEndOffset(doc1) - 1;
				if (offset == dot) {// 文本框末尾边上
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 文本框的移动
	 */
	public static void moveAncher(STWord word, long currentOffset, long offset, float zc) {
		word.stopViewEvent();
		word.initActiveCompoundEdit(); // 删除和插入分两步做，所以在此增设编辑合并
		Document2 doc = word.getDocument();
		// The target is snapped to the start of its paragraph, so the frame is pasted between
		// paragraphs.
		Paragraph par = doc.getParagraph0(offset);
		offset = par.getStartOffset(doc);
		LayoutView frameView = ViewUtil.findViewAt(word, currentOffset, false);
		long start = frameView.getStartOffset(doc);
		long end = frameView.getEndOffset(doc);
		PageSetup ps = ((AttributeStyleManager) doc.getAttributeStyleManager()).getPageSetup(frameView.getElement());
		// For a frame of type 2, the vertical value becomes zc*100 converted, with int9 set to 1.
		// These attributes are written before the copy, so the pasted frame carries them.
		if (ps.isType2()) {// 解除与段落的相对关系
			SimpleAttributeSet sas = new SimpleAttributeSet();
			ps.setInt8((int) MeasureUtil.pixelsToRoundedUnit(100.0F * zc));
			ps.setInt9(1);
			((AttributeStyleManager) doc.getAttributeStyleManager()).setTabStops(sas, ps);
			int startIndex = doc.getParagraphIndex0(start);
			int endIndex = doc.getParagraphIndex0(end - 1);
			doc.setParagraphAttributes(start, startIndex, endIndex, sas);
		}
		ClipItem clipItem = ClipBoard.createClipItem();
		long len = end - start;
		// 先删除
		doc.copy(start, len, clipItem);
		doc.remove(start, len);
		// 再插入
		WPDocument wpDoc = (WPDocument) doc;
		wpDoc.setBatchMode(true);
		// The frame is removed before pasting, so a target beyond currentOffset moves back by the
		// frame's length. For example, a frame [100,120) moved to 200 is pasted at 180.
		offset = offset - ((offset > currentOffset) ? (end - start) : 0); // 考虑到删除的因素
		doc.paste(offset, clipItem);
		wpDoc.setBatchMode(false);
		word.startViewEvent();

		selectWithoutScoll(word, offset, offset + end - start);

		word.setTextFrameSelectOffset(offset);

		word.fireUndoableEditUpdate("移动");
	}

	/**
	 * Clamps x into [mx, mx+mw] and y into [my, my+mh]. With mx 10 and mw 100, x 5 becomes 10 and
	 * x 150 becomes 110.
	 */
	public static com.android.a.a.d.n.b reLocateInParent(float x, float y, ViewBounds marginBounds) {

		float mx = marginBounds.getX();
		float my = marginBounds.getY();
		float mw = marginBounds.getWidth();
		float mh = marginBounds.getHeight();

		if (x < mx) {
			x = mx;
		}
		float maxX = mx + mw;
		if (x > maxX) {
			x = maxX;
		}

		if (y < my) {
			y = my;
		}

		float maxY = my + mh;
		if (y > maxY) {
			y = maxY;
		}
		return new com.android.a.a.d.n.b(x, y);
	}

	public static void removeTextFrame(STWord word) {
		word.stopViewEvent();
		Document2 doc = word.getDocument();
		long activeObjectOffset = word.getTextFrameSelectOffset();
		// With no frame recorded, the frame at the selection start is removed.
		activeObjectOffset = activeObjectOffset < 0L ? word.getSelectionStart() : activeObjectOffset;
		LayoutView activeView = ViewUtil.findViewAt(word, activeObjectOffset, false);
		long startOffset = activeView.getStartOffset(doc);
		long endOffset = activeView.getEndOffset(doc);

		word.initActiveCompoundEdit();

		// 清除图文框属性
		boolean isTrackRevisions = doc.isTrackRevisions();
		doc.setTrackRevisions(false);
		// FrameChangeEdit entries with true before the change and false after it bracket the
		// attribute change for the undo.
		doc.fireUndoableEditUpdate(new FrameChangeEdit(doc, startOffset, endOffset - startOffset, true));
		SimpleAttributeSet sas = new SimpleAttributeSet();
		((AttributeStyleManager) doc.getAttributeStyleManager()).setTabStops(sas, (PageSetup) null);
		int startIndex = doc.getParagraphIndex0(startOffset);
		int endIndex = doc.getParagraphIndex0(endOffset-1);
		doc.setParagraphAttributes(startOffset, startIndex, endIndex, sas);

		doc.setParagraphAttributes(startOffset, endOffset - startOffset, sas);

		// 生成撤销
		doc.fireUndoableEditUpdate(new FrameChangeEdit(doc, startOffset, endOffset - startOffset, false));
		fireFrameChange(doc, startOffset, endOffset - startOffset, true);
		word.startViewEvent();
		// Clears the frame selection and leaves a collapsed caret where the frame began.
		word.setTextFrameSelectOffset(-1);

		selectWithoutScoll(word, startOffset, startOffset);
		word.fireUndoableEditUpdate("格式化图文框");
		doc.setTrackRevisions(isTrackRevisions);
	}

	/**
	 * 不改动视图，选中数据
	 */
	public static void selectWithoutScoll(STWord word, long start, long end) {
		EditorControl control = word.getCaret();
		if (control != null) {
			// For an empty range only the caret moves, and the scroll lock is released either way.
			if (start != end) {
				control.setScrollLocked(true); // choice: the same step as the twin FormFieldUtility.selectWithoutScoll (its setSuppressScroll): the caret's scroll lock while the dot is placed
			}
			// setScrollLocked(false) runs in both branches, after the caret is placed.
			control.setPosition(start);
			control.setScrollLocked(false);
			if (start != end) {
				// Extending mode is turned off around extendTo(end) and switched back on
				// afterwards, so the control is left extending.
				control.setExtending(false);
				control.extendTo(end, false); // choice: forward bias, as EditorControl.setDot(long) defaults
				control.setExtending(true);
			}
		}
	}

	// 设置文本框方向
	public static void setTextDirection(STWord word, long[] offset, int direction) {
		SimpleAttributeSet as = new SimpleAttributeSet();
		word.getDocument().getAttributeStyleManager().setTextDirection(as, direction);
		long start = offset[0];
	}

	/**
	 * 将文字转换为图文框
	 *
	 */
	public static boolean textToTextFrame(STWord word, long start, long end) {
		int shapeParam[] = MainApp.getInstance().getShapeType();
		// Conversion runs only for this exact shape-type combination: [0] == 7, [1] == -1 and [2]
		// > 1. Otherwise the method returns false.
		if (shapeParam[0] == 7 && shapeParam[1] == -1 && shapeParam[2] > 1) {
			return textToTextFrame(word, start, end, shapeParam);
		}
		return false;
	}

	public static boolean textToTextFrame(STWord word, long start, long end, int shapeParam[]) {
		word.stopViewEvent();
		word.initActiveCompoundEdit();
		PageSetup ps = new PageSetup();
		ps.setInt0(1);

		// The horizontal value 2147483646 is above the 2147483641 limit, so it is not read as a
		// measured position. int6 is 2.
		ps.setInt5(2147483646);
		ps.setInt6(2);
		ps.setFloat7(9.0F);
		ps.setInt9(2);

		Document2 doc = word.getDocument();
		AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
		SimpleAttributeSet sas = new SimpleAttributeSet();
		// For shape parameter 3, vertical text direction 1 is set. The height is the bottom of the
		// end rectangle minus the top of the start rectangle: r1.b 100, r2.b 160 and r2.d 20 give
		// 80.
		if (shapeParam[2] == 3) {
			asm.setTextDirection(sas, 1);
			ps.setInt3(2);

			com.android.a.a.ae r1 = word.modelToView(start, false);
			com.android.a.a.ae r2 = word.modelToView(end, true);
			ps.setFloat4((float) (r2.b + r2.d - r1.b));
		}

		doc.fireUndoableEditUpdate(new FrameChangeEdit(doc, start, end - start, true));
		int startIndex = doc.getParagraphIndex0(start);
		// endIndex is the paragraph of the last selected character, while endIndex2 is the
		// paragraph at end itself.
		int endIndex = end == start ? startIndex : doc.getParagraphIndex0(end - 1);
		int endIndex2 = doc.getParagraphIndex0(end);
		long paraStart = doc.getParagraph0(start).getStartOffset(doc);

		asm.setTabStops(sas, ps);
		createDefaultBorder(doc, sas, 1, 1, 1, 1); // 设置默认边框
		// 如果start和end在相同的段落中，选中的文本必须能独立表示文本框，因此先插入段落标记
		long cutStart;
		// When start and end share a paragraph, a paragraph mark is inserted at its start. This
		// shifts the selection by one, and the new paragraph becomes the frame.
		if (startIndex == endIndex2) {
			((WPDocument) doc).insertText(paraStart, "\n", sas);
			cutStart = start + 1;
			end += 1;
			doc.setParagraphAttributes(cutStart, startIndex, endIndex, sas);

			fireFrameChange(doc, paraStart, 2, true);

		} else if ((end > start && end != doc.getParagraph0(end - 1).getEndOffset(doc)) || end == doc.getAreaEndOffset(start)) {
			((WPDocument) doc).insertText(end, "\n", sas);
			end += 1;
			cutStart = paraStart;
			doc.setParagraphAttributes(cutStart, startIndex, endIndex, sas);
		} else {
			cutStart = paraStart;
			doc.setParagraphAttributes(cutStart, startIndex, endIndex, sas);
		}

		// The range from cutStart to end is cut and pasted back at the paragraph start as one
		// batch.
		ClipItem clipItem = ClipBoard.createClipItem();
		WPDocument wpDoc = (WPDocument) doc;
		wpDoc.setBatchMode(true);
		long len = end - cutStart;
		doc.cut(cutStart, len, clipItem);
		doc.paste(paraStart, clipItem);
		wpDoc.setBatchMode(false);

		word.startViewEvent();

		selectWithoutScoll(word, paraStart, len);

		word.setTextFrameSelectOffset(paraStart);

		word.fireUndoableEditUpdate("插入图文框");
		return true;
	}

	/**
	 * 将图形转换为文本框
	 */
	public static void transToTextFrame(EditableObject eo) {
		TextObject object = (TextObject) eo.getOwner();
		STWord word = object.getEWord();
		word.stopViewEvent();
		Document2 doc = word.getDocument();
		word.initActiveCompoundEdit();
		// 获取图形所在的段落视图
		long offset = doc.getPosition(eo.getPositionID());
		ParagraphView paragraphView = ViewUtil.getParagraphViewAt(word, offset, false);
		LayoutItem item = paragraphView.findItemFor(eo);
		PageSetup pageSetup = new PageSetup();
		AttributeTable table = eo.getAttributes();
		int graphId = eo.getAttrCategory(); // choice: the column of the ChartAttributes isVisible/getLayout/isMode reads, getAttrCategory() as ShapeObject passes it to the same three
		int layoutId = eo.getCheckedState();
		// 可见性
		boolean visible = ChartAttributes.isVisible(table, graphId, layoutId);
		// 文字方向
		int textDir = ChartAttributes.getLayout(table, graphId, layoutId);

		// 对齐方式
		boolean align = ChartAttributes.isMode(table, graphId, layoutId);
		// int3 follows visibility (0 or 2), int1 follows the mode flag, and width and height come
		// from the shape's size in converted units.
		pageSetup.setInt3(visible ? 0 : 2);
		pageSetup.setFloat4(MeasureUtil.pixelsToRoundedUnit(eo.getHeightValue()));
		pageSetup.setInt1(align ? 1 : 0);
		pageSetup.setFloat2(MeasureUtil.pixelsToRoundedUnit(eo.getWidthValue()));
		float value = item.getX(true);
		pageSetup.setInt6(item.getInfo().getHorAlignTo());//相对元素
		byte horAlignType = item.getInfo().getHorAlignType();
		// Horizontal align type -1 stores x*100 converted. Types 2, 1, 3 and 4 map to 2147483645,
		// 2147483644, 2147483643 and 2147483642, and any other type maps to 2147483646.
		pageSetup.setInt5(horAlignType == -1 ? (int) MeasureUtil.pixelsToRoundedUnit(value * 100.0F) : horAlignType == 2 ? 2147483645 : horAlignType == 1 ? 2147483644 : horAlignType == 3 ? 2147483643
				: horAlignType == 4 ? 2147483642 : 2147483646);

		value = item.getY(true);
		pageSetup.setInt9(item.getInfo().getVerAlignTo());
		byte verAlignType = item.getInfo().getVerAlignType();
		// The vertical value uses the same mapping from the vertical align type, with -1 storing
		// y*100 converted.
		pageSetup.setInt8(verAlignType != -1 ? (verAlignType == 2 ? 2147483645 : verAlignType == 1 ? 2147483644 : verAlignType == 3 ? 2147483643
				: verAlignType == 4 ? 2147483642 : 2147483646)
				: (int) MeasureUtil.pixelsToRoundedUnit(value * 100.0F));
		pageSetup.setFlag11(item.getInfo().isAnchorLock());
		pageSetup.setInt0(1);
		pageSetup.setFloat7(item.getInfo().getLevelLeft());
		pageSetup.setFloat10(item.getInfo().getLevelUp());

		Paragraph ps = doc.getParagraph0(offset);
		offset = ps.getStartOffset(doc);

		// 删除图形对象，插入文本框
		offset = doc.getAttributeStyleManager().getParaSpecialType(ps) == 0 ? ps.getEndOffset(doc) : offset;
		ClipItem clipItem = ClipBoard.createClipItem();
		ComposeElement composeElement = object.getRange();
		long len = composeElement.getLength(doc);
		AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
		SimpleAttributeSet sas = new SimpleAttributeSet();

		// Frame attributes go onto the shape's own text range first. That range is then copied to
		// the insert offset, and the shape is deleted as part of the same undo.
		asm.setTabStops(sas, pageSetup);
		if (textDir != asm.getTextDirection(paragraphView.getElement()))
			asm.setTextDirection(sas, textDir);
		// The shape's four margins become the border distances.
		createDefaultBorder(doc, sas, object.getMarginTop(), object.getMarginBottom(), object.getMarginLeft(),
				object.getMarginRight()); // 设置默认边框
		long dot = composeElement.getStartOffset(doc);
		int startIndex = doc.getParagraphIndex0(dot);
		long endOffset = dot + len;
		doc.setParagraphAttributes(dot, startIndex, doc.getParagraphIndex0(endOffset - 1), sas);
		word.getUI().getLayout().reset();
		WPDocument wpDoc = (WPDocument) doc;
		wpDoc.setBatchMode(true);
		doc.copy(new long[]{dot, endOffset}, clipItem);
		doc.paste(offset, clipItem);
		wpDoc.setBatchMode(false);
		doc.fireUndoableEditUpdate(word.getMediator().deleteSelectObjects());
		word.startViewEvent();

		selectWithoutScoll(word, offset, offset + len);

		word.setTextFrameSelectOffset(offset);

		word.fireUndoableEditUpdate("转换");
	}

	/**
	 * 更新文本框
	 *
	 */
	public static void updateTextFrame(STWord word, long oldOffset, long offset) {
		// Clears the selected-frame offset. A repaint is requested only when the old and new
		// offsets fall in different views and at least one of them is a frame.
		word.setTextFrameSelectOffset(-1);
		LayoutView lvOld = ViewUtil.findViewAt(word, oldOffset, false);
		LayoutView lvNew = ViewUtil.findViewAt(word, offset, false);
		if (lvOld != null && lvNew != null && lvOld != lvNew) {
			if (lvOld.getType() == 66 || lvNew.getType() == 66)
				word.repaint();
		}
	}

	public static ViewBounds viewInComponent4Zoom(LayoutView ownerView, float zoom, ViewBounds result) {
		// Scales the absolute bounds by zoom; zoom 1.5 turns x 100 into 150. When no bounds are
		// returned, result comes back unchanged.
		ViewBounds b = ViewUtil.getAbsoluteBounds(ownerView, result); // choice: the same first-commit getBoundsInView as getMarginRect above
		if (b == null) return result;
		b.setBounds(b.x * zoom, b.y * zoom, b.width * zoom, b.height * zoom);
		return b;
	}
}
