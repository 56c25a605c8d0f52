package app.wp.control;

import android.view.MotionEvent;
import com.syrotro.office.base.R;
import emo.doc.model.Document2;
import emo.api.text.model.Element;
import app.table.model.ElementContainer;
import app.table.model.TableAttributes;
import app.table.model.TableModel;
import app.ui.widget.CharFormat;
import emo.commonkit.link.FileLink;
import emo.commonkit.link.LinkHandler;
import emo.interfacekit.table.FTControlUtil;
import emo.interfacekit.table.TableUtils;
import emo.resource.content.ContentStrings;
import emo.resource.error.SelectionStrings;
import emo.resource.label.CommandLabels;
import emo.simpletext.control.STWord;
import emo.simpletext.model.SimpleAttributeSet;
import emo.system.MessageDialog;
import emo.table.control.TableControlUtil;
import emo.table.model.TableModelOps;
import emo.wp.fieldformat.FieldFormatTables;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.hyperlink.HyperlinkHandler;
import emo.wp.funcs.list.BNUtility;
import emo.wp.funcs.list.ListHandler;
import emo.wp.funcs.list.WListHandler;
import emo.wp.funcs.textFrame.TextFrameUtil;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.insert.frame.InsertionUtil;
import emo.wp.layout.ParagraphView;
import emo.wp.layout.ViewUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 控制操作事件
 */
public class ActionManager extends WordControlAdapter {

	/**
	 * Holds the model offset hit-tested by openWpHyperlink; openHyperlink(STWord) and
	 * insertPageNumber(STWord, int[]) read it, so they act on the last touched position.
	 */
	private long offset;

	/**
	 * 插入超链接
	 */
	protected long insertHyperlinkModel(STWord word, long begin, long end, Object model) {
		boolean keepStyle = false;
		Document2 doc = word.getDocument();
		FileLink link = (FileLink) model;
		HyperlinkHandler handler = (HyperlinkHandler) doc.getHandler(18);
		keepStyle = (word != null && ComponentTypes.isWordComponent(word.getComponentType())) || doc.getContentType() == 12;


		if(keepStyle && link.getLinkType() == 1 && (link.getWidth() == 0 || link.getWidth() ==1)) {
			HyperlinkHandler.createBookmarkForDestdoc(link, doc.getSysSheet());
		}

		String showingText = handler.getShowText(word);
		String newShowingText = link.getAnchor();
		long start = begin;


		// Widens the range to cover any hyperlink it overlaps and strips that link first, so the
		// new link replaces it instead of nesting. With selection 10–20 and a link at 5–15, the
		// range becomes 5–20.
		long end1 = handler.getAreaHyperlinkStart(begin, end);
		if (end1 != -1) {
			long end2 = handler.getAreaHyperlinkEnd(begin, end, end1);
			handler.removeHyperlinkAttr(end1, end2 - end1, true);
			start = end1 <= begin ? end1 : begin;
			end = end2 <= end ? end : end2;
		}

		if (showingText.equals(newShowingText) && newShowingText.equals(" ")) {
			newShowingText = link.getPath();
		}
		// An empty range, or one holding only paragraph marks, would give the link no visible
		// text, so the path is shown instead.
		if (showingText.equals(newShowingText)) {
			String t = word.getDocument().getTextString(start, end - start);
			boolean isreturn = true;
			if (t != null) {
				int length = t.length();
				for (int i = 0; i < length; i++) {
					if (t.charAt(i) != '\n') {
						isreturn = false;
						break;
					}
				}
				if (isreturn) {
					newShowingText = link.getPath();
				}
			}

		}

		// Text is replaced only when it differs and is not SelectionStrings.selectedText. The
		// start offset is adjusted again after removal, and end is recomputed from the new text's
		// length.
		if (!showingText.equals(newShowingText) && !newShowingText.equals(SelectionStrings.selectedText)) {
			word.remove(start, end - start, true, false);
			start = WPShapeUtil.adjustOffset(word.getDocument(), start);
			word.insertString(start, newShowingText, null);
			end = start + newShowingText.length();
		}
		handler.setHyperlinkAttr(link, word, start, end - start, false);


		// Returns the end offset of the linked text.
		return end;
	}


	public Element insertPageNum(STWord control, Object textFrame, long pos, long frameInfo, boolean hasImage, String imgFile, SimpleAttributeSet attr) {
	 	return null;
	}


	public void insertPageNumber(STWord word, int type, boolean heade) {
		if (!actionBegin(word, 1023)) return;
		word.initActiveCompoundEdit();
		word.stopViewEvent();
		Document2 doc = word.getDocument();

		long[] range = ControlUtil.getSelectionRange(word);
		long begin = range[0];
		long end = range[1];
		int isDelete = word.checkRemove(begin, end - begin);
		if (isDelete == 1) {
			return;
		}
		if (begin != end) {
			if (!word.remove(begin, end - begin, true)) {
				word.startViewEvent();
				actionEnd(word, 15);
				return;
			}

		}
		Element leaf = doc.getLeaf(begin);
		SimpleAttributeSet attrs = new SimpleAttributeSet(leaf.getAttributes(doc));
		String preText = "";
		// Type 2 and type 3 add a prefix. begin moves past it so the Page field lands after the
		// prefix.
		if (type == 2) {
			preText = word.getResources().getString(R.string.a0000_AT) + " ";
		} else if (type == 3) {
			preText = word.getResources().getString(R.string.a0000_ATTRIBUTE_KEY_NAMES_278) + ":";
		}

		if (type == 2 || type == 3) {
			doc.insertString(begin, preText, attrs);
			begin = begin + preText.length();
		}
		FieldHandler formatHandler = (FieldHandler) doc.getHandler(4);
		// Each field gets its own copy of the attribute set.
		end = formatHandler.insertField(begin, 55, "Page", attrs.copy()).getEndOffset(doc);
		// Types 1 and 3 add "/" and a NumPages field at end + 1, just after the slash.
		if (type == 1 || type == 3) {
			doc.insertString(end, "/", attrs);
			end = formatHandler.insertField(end + 1, 98, "NumPages", attrs.copy()).getEndOffset(doc);
		}
		if (type == 2) {
			String str = " " + word.getResources().getString(R.string.a0000_PAGE);
			doc.insertString(end, str, attrs);
			end = end + str.length();
		}
		WPShapeUtil.processTextBoxState(word);
		word.startViewEvent();
		word.getCaret().setCaretOffset(end);
		word.fireUndoableEditUpdate(CommandLabels.INSERT_PAGE_NUMBER);
		ControlUtil.refreshAfterEdit(word);
		actionEnd(word, 15);
	}

	/**
	 * Layout of args: [0] == 1 enables numbering, [1] step, [2] placement, [3] alignment, [4]
	 * string-array resource id or 0, [5] format index. [5] is read only when [4] is 0, and [1]–[4]
	 * are always read.
	 */
	public void insertPageNumber(final STWord word, int[] args) {
		if (args == null || args.length == 0) return;

		boolean hasPageNumber = args[0] == 1;
		int step = args[1];
		int placement = args[2];
		int align = args[3];
		String header = null;
		String middle = null;
		String footer = null;

		ParagraphView paragraphView = ViewUtil.getParagraphView(word, word.getCaret().getCaretOffset());
		if (placement == 0) {
			word.scrollTo(0, (int) (paragraphView.getY() - paragraphView.getHeight() / 4.0F));
			removeHF(word, true, false);
		} else if (placement == 1) {
			word.scrollTo(0, (int) (paragraphView.getY() + paragraphView.getHeight() * 3.0F / 4.0F));
			removeHF(word, false, true);
		}
		if (args[4] != 0) {
			// The resource array must hold at least three entries, taken in order as header,
			// middle and footer.
			String[] hff = word.getResources().getStringArray(args[4]);
			header = hff[0];
			middle = hff[1];
			footer = hff[2];
		}
		word.initActiveCompoundEdit();
		List lst = InsertionUtil.getPageNumberInfo(word);

		CharFormat format = (CharFormat) lst.get(2);
		if (format != null) {
			format = (CharFormat) format.clone();
		}
		if(format == null){
			format = new CharFormat();
		}
		format.setEnabled(hasPageNumber);
		String str = null;
		if (args[4] == 0) {
			str = " " + FieldFormatTables.FormatSwitches[args[5]];
		} else {
			str = " " + FieldFormatTables.FormatSwitches[0];
		}
		format.setFormat(str);

		format.setStep(step);
		format.setShowNumber(false);
		// Slot indexes are positions in the list returned by getPageNumberInfo, and this call
		// overwrites slots 0–3 and 17.
		lst.set(0, placement);
		lst.set(1, align);
		lst.set(2, format);
		lst.set(3, args[0]);
		lst.set(17, true);
		// Settings are applied before the frame is inserted, and both calls use the stored offset.
		InsertionUtil.applyPageNumberInfo(word, lst, offset, 0L);
		TextFrameUtil.insertTextFrame_PageNum(word, lst, offset, false, "", null, header, middle, footer);
		word.startViewEvent();
		word.fireUndoableEditUpdate(CommandLabels.INSERT_PAGE_NUMBER);
		ControlUtil.refreshAfterEdit(word);

		actionEnd(word, 15);
	}


	/**
	 * 添加文件中的图片
	 */
	public void insertPicFromFile(STWord yozoControl, String title) {
		if (!actionBegin(yozoControl, 1023)) return;
		yozoControl.stopViewEvent();
		yozoControl.initActiveCompoundEdit();
		if (title != null) {
			yozoControl.getMediator().insertPicture(title);
		}
		yozoControl.startViewEvent();
		ControlUtil.refreshAfterEdit(yozoControl);
		actionEnd(yozoControl, 15);
	}

	public boolean isAutoWrap(STWord yozoControl) {
		return false;
	}

	/**
	 * Returns 0 for no table or a non-surrounded table, -1 for a table with a parent, and 1 when
	 * overlap is allowed.
	 */
	public int isFTAllowLap(STWord yozoControl) {
		Document2 doc = yozoControl.getDocument();
		long[] rangs = FTControlUtil.getSuitedRange(yozoControl);
		long begin = rangs[0];
		long end = rangs[rangs.length - 1];
		TableModel model = TableUtils.getTable(doc, rangs);
		if (model == null) return 0;
		if (model.getParent() != null) {
			return -1;
		}
		boolean result = false;
		if (model.isSurrounded()) {
			result = model.isAllowOverlap();
		} else {
			return 0;
		}


		return result ? 1 : 0;
	}

	public boolean isFTMoveByText(STWord yozoControl) {

		Document2 doc = yozoControl.getDocument();
		long[] rangs = FTControlUtil.getSuitedRange(yozoControl);
		long begin = rangs[0];
		long end = rangs[rangs.length - 1];

		TableModel model = TableUtils.getTable(doc, rangs);
		if (model != null) {
			if (model.isSurrounded()) {
				return model.isMovedByText();
			}
		}
		return false;
	}

	/**
	 * Returns -1 for no table or a non-surrounded table, 1 when the level-left value is below 500,
	 * otherwise 0.
	 */
	public int isFTWrapUpAndDown(STWord yozoControl) {
		Document2 doc = yozoControl.getDocument();
		long[] rangs = FTControlUtil.getSuitedRange(yozoControl);
		long begin = rangs[0];
		long end = rangs[rangs.length - 1];

		TableModel model = TableUtils.getTable(doc, rangs);
		if (model == null) {
			return -1;
		}
		boolean result = false;
		if (model.isSurrounded()) {
			result = !(model.getLevelLeft() >= 500.0F);
		} else {
			return -1;
		}

		return result ? 1 : 0;
	}

	public boolean isHideFTTableBorder() {
		return false;
	}

	public boolean isTitleRepeat(STWord word) {
		Document2 doc = word.getDocument();
		long[] rangs = FTControlUtil.getSuitedRange(word);
		long begin = rangs[0];
		long end = rangs[rangs.length - 1];
		// end is exclusive, so the header row is looked up at the last position inside the range.
		if (end > begin) {
			end--;
		}
		TableModel model = TableUtils.getTable(doc, rangs);
		if (model == null) {
			return false;
		}
		return model.getRow(end, doc).getRowAttr().isRepeatHeader();
	}

	@Override
	public void mergeFTCell(STWord yozoControl) {
		if (!actionBegin(yozoControl, 1023)) return;
		if (FTControlUtil.popUpRevision(yozoControl)) return;
		long[] rangs = FTControlUtil.getSuitedRange(yozoControl);
		yozoControl.stopViewEvent();
		yozoControl.initActiveCompoundEdit();
		TableModel model = FTControlUtil.getCorrectTable(yozoControl.getDocument(), rangs[0], rangs[rangs.length - 1]);
		if (model.getTableAttr().isProtected()) {
			MessageDialog.showOnUiThread("w11070");
			return;
		}
		// Merging 200 or more selected cells is refused.
		if (TableModelOps.getSelectedCells(yozoControl.getDocument(), model, rangs).length >= 200) {
			MessageDialog.showOnUiThread("w11071");
			return;
		}
		ElementContainer cell = null;
		if (model != null) {
			if(!FTControlUtil.inCludingDiagonalHeader(model, rangs)){
				if(TableControlUtil.hasMultipleContents(model, rangs)){
					int id = MessageDialog.showOnUiThread("w21014");
					// A reply of 2 to the multiple-contents prompt cancels the merge.
					if(id == 2){
						return;
					}
				}
			}
			TableControlUtil.mergeCells(model, rangs);

			cell = TableModelOps.getFirstCell(yozoControl.getDocument(), rangs);
		}
		yozoControl.startViewEvent();
		if (cell != null) {
			// The move is bracketed by the adjusting flag, and then the selection is set to span
			// the merged cell.
			yozoControl.getCaret().setAdjusting(true);
			yozoControl.getCaret().moveTo(cell.getStartOffset(), false);
			yozoControl.getCaret().setAdjusting(false);
			yozoControl.getCaret().setSelectionRanges(new long[]{cell.getStartOffset(), cell.getEndOffset()});

			yozoControl.fireUndoableEditUpdate(CommandLabels.MERGE_CELLS);

		}


		actionEnd(yozoControl, 15);
	}

	@Override
	public void numberContinue(STWord yozoControl) {
		yozoControl.initActiveCompoundEdit();
		if (!actionBegin(yozoControl, 1023)) {
			return;
		}
		yozoControl.stopViewEvent();

		WListHandler.continueList(yozoControl);
		yozoControl.startViewEvent();

		yozoControl.fireUndoableEditUpdate("");
		actionEnd(yozoControl, 15);
		ControlUtil.refreshList(yozoControl);
	}

	@Override
	public void numberRestart(STWord yozoControl) {
		yozoControl.initActiveCompoundEdit();
		if (!actionBegin(yozoControl, 1023)) {
			return;
		}
		yozoControl.stopViewEvent();

		WListHandler.restartList(yozoControl);
		yozoControl.startViewEvent();

		yozoControl.fireUndoableEditUpdate("");
		actionEnd(yozoControl, 15);
		ControlUtil.refreshList(yozoControl);
	}


	@Override
	public void openHyperlink(STWord control) {
		Document2 doc = control.getDocument();
		HyperlinkHandler handler = (HyperlinkHandler) doc.getHandler(18);
		long begin = handler.getAreaHyperlinkStart(offset, offset);
		long end = handler.getAreaHyperlinkEnd(offset, offset, begin);
		openHyperlink(control, begin, end);
	}

	@Override
	public boolean openHyperlink(STWord control, long start, long end) {
		actionBegin(control, 0);
		control.stopViewEvent();
		Document2 doc = control.getDocument();
		HyperlinkHandler hyperlinkHandler = (HyperlinkHandler) control.getDocument().getHandler(18);

		boolean isOk = false;
		if (start != -1 && end != -1) {
			// The attribute is reset first. The link is then read again from the leaf, so the path
			// opened comes from the attributes after the reset.
			FileLink link = doc.getAttributeStyleManager().getHyperLink(doc.getLeaf(start).getAttributes());

			hyperlinkHandler.resetHyperlinkAttr(link, start, end - start, false);
			control.startViewEvent();

			Element element = control.getDocument().getLeaf(start);
			FileLink link1 = control.getDocument().getAttributeStyleManager().getHyperLink(element.getAttributes());

			if (link1 != null) {
				LinkHandler.openExternal(control.getContext(), link1.getPath());
			}
			actionEnd(control, 15);
			isOk = true;
		} else {
			control.startViewEvent();
			actionEnd(control, 15);
		}
		return isOk;
	}

	@Override
	public boolean openWpHyperlink(STWord word, MotionEvent event) {
		Document2 doc = word.getDocument();
		HyperlinkHandler handler = (HyperlinkHandler) doc.getHandler(18);
		offset = word.getUI().viewToModel(event.getX(), event.getY(), new boolean[]{true, false}, false);
		long begin = handler.getAreaHyperlinkStart(offset, offset);
		handler.getAreaHyperlinkEnd(offset, offset, begin);
		// A negative start means no hyperlink lies under the touch point.
		if (begin < 0) {
			return false;
		}
		Element element = word.getDocument().getLeaf(begin);
		FileLink hyperLink = word.getDocument().getAttributeStyleManager().getHyperLink(element.getAttributes());

		return null != hyperLink;
	}

	/**
	 * 页面设置
	 *
	 * @param control
	 * @param marg       页边距
	 * @param applyRange 应用范围(0：当前节；1：当前节及之后的节；2：所有节)
	 */
	public void pageSetup(STWord control, float[] marg, int pageScope, int pagePagednt, byte applyRange) {
		if (!actionBegin(control, 1023)) return;


		Document2 document = control.getDocument();
		List<Integer> section = new ArrayList<>();
		int count = document.getSectionCount();
		int sectionIndex = (int)control.getCaret().getCaretOffset();

		// 0 selects the current section, 1 that section onward, and 2 all sections. Any other
		// value leaves the list empty.
		switch (applyRange){
			case 0:
				section.add(sectionIndex);
				break;
			case 1:
				for (int i = sectionIndex; i < count; i++) {
					section.add(i);
				}
				break;
			case 2:
				for (int i = 0; i < count; i++) {
					section.add(i);
				}
				break;
		}

		// Only this branch records an undo entry.
		if (pageScope == -1 && pagePagednt == -1 || pageScope == -1) {
			fileMargine(document, marg, section, pagePagednt);
			control.fireUndoableEditUpdate(ContentStrings.PAGE_SETUP);
		} else if (pagePagednt == -1) {
			fileMargine(document, marg, section, pagePagednt);
		}


		actionEnd(control, 15);
	}


	public void pageSetup(final STWord control, final Object[] objs) {
		if (!actionBegin(control, 1023)) return;
		// When margins are null and a watermark argument is present, the existing watermark is
		// cleared before the new one is applied.
		if (objs[0] == null && objs.length > 1) {
			formatWatermark(control, "");
		}
		control.initActiveCompoundEdit();
		fileMargine(control, (float[]) objs[0]);
		if (objs.length > 1) {
			formatWatermark(control, (String) objs[1]);
		}


		control.fireUndoableEditUpdate(ContentStrings.PAGE_SETUP);
		actionEnd(control, 15);
	}


	@Override
	public void reduceIndent(STWord control, long[] range, boolean isMultiParas, boolean isFireUndoEvent) {
		reduceIndent(control, range, isMultiParas, true, isFireUndoEvent);
	}

	public void reduceIndent(STWord control, long[] range, boolean isMultiParas, boolean isLeft, boolean isFireUndoEvt) {
		if (!actionBegin(control, 1023)) return;

		if (isFireUndoEvt) {
			control.initActiveCompoundEdit();
			control.stopViewEvent();
		}

		Document2 doc = control.getDocument();
		long[] offsets = ((WordCaret) control.getCaret()).getSelectionOffsets();
		// A floating table selected whole has its left indent lowered by 14 and clamped at 0. An
		// indent of 30 becomes 16, and 10 becomes 0.
		if (offsets != null && FTControlUtil.isInSameFTTable(control.getDocument(), offsets[0], offsets[1]) && FTControlUtil.getSelection(control) == 4) {
			// The end offset is exclusive, so the last selected position is end - 1.
			TableModel model = TableUtils.getTableAt(offsets[0] == offsets[1] ? offsets[0] : offsets[1] - 1, doc);
			if (model == null) return;
			TableAttributes attributes = model.getTableAttr();
			float x = attributes.getLeftIndent();
			x -= 14.0F;
			x = x < 0 ? 0 : x;
			attributes.setLeftIndent(x);
		} else {
			long[] offs = range;
			if (range == null) {
				// Range layout is [count, 0, start1, end1, start2, end2, ...]. With no range, the
				// current selection becomes the single pair.
				offs = new long[]{1, 0, control.getSelectionStart(), control.getSelectionEnd()};
			} else if (range[0] != 1 || range[2] != range[3]) {
				Vector vec = new Vector();
				for (int i = 1; i <= range[0]; i++) {
					long startOffset = range[(i * 2)];
					long endOffset = range[(i * 2) + 1];
					while (startOffset < endOffset) {
						Element para = doc.getParagraph(startOffset);
						if (!vec.contains(para)) vec.add(para);
						startOffset = para.getEndOffset(doc);
					}
				}
				offs = new long[2 + vec.size() * 2];
				offs[0] = vec.size();
				offs[1] = 0;
				for (int j = 0; j < offs[0]; j++) {
					Element para = (Element) vec.get(j);
					offs[(j * 2) + 2] = para.getStartOffset(doc);
					offs[(j * 2) + 3] = para.getEndOffset(doc);
				}
			}
			// In single-paragraph mode a list level change takes precedence. When it applies, the
			// method returns without indenting.
			if (!isMultiParas) {
				// Works on a copy so the bullet adjustments do not alter offs, which the indent
				// loop below still uses.
				long[] tmp = (long[]) offs.clone();
				int compType = FTControlUtil.getSelection(control);
				if (compType == 3 || compType == 8 || compType == 9) {
					FTControlUtil.modifyOffsetForBullet(control, tmp);
					tmp = BNUtility.mergeFTTableSelectRange(tmp);
				}
				if (BNUtility.canChangeListLevel(control, tmp)) {
					ListHandler handler = (ListHandler) doc.getHandler(5);
					handler.changeListLevel(control, tmp, true);
					if (isFireUndoEvt) {
						control.fireUndoableEditUpdate("\u51cf\u5c11\u7f29\u8fdb");
						control.startViewEvent();
						actionEnd(control, 14);
					}
					return;
				}
			}
			for (int i = 0; i < offs[0]; i++) {
				if (isLeft) {
					leftIndent(control, offs[(i * 2) + 2], offs[(i * 2) + 3], false, isMultiParas);
				} else {
					rightIndent(control, offs[(i * 2) + 2], offs[(i * 2) + 3], false, isMultiParas);
				}
			}
		}
		if (isFireUndoEvt) {
			control.startViewEvent();
			control.fireUndoableEditUpdate("\u51cf\u5c11\u7f29\u8fdb\u91cf");
			actionEnd(control, 14);
		}
	}


	@Override
	public void rejustCellsWidth(STWord yozoControl, TableModel model, ElementContainer[] cells, float width, final boolean wrapAround, boolean disperseWidth) {
		rejustCellsWidth(yozoControl, model, cells, width, wrapAround, disperseWidth, false);
	}
}
