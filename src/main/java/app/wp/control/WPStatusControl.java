/*
 * Works out toolbar and status-bar state for the word processor from the current caret or
 * selection, from selected shapes, or from text editors, and publishes it. Each entry point
 * (updateIfReady under a document read lock, applyShapes, applyTextEditors) first fills the 42
 * stateFlags slots through updateSelectionFlags. The can* and is* predicates then read only those
 * slots and the selection fields to feed each setButtonState id. Character and paragraph
 * formatting is merged leaf by leaf in scanLeafPaths and updateLeafState, where each attribute
 * keeps a Pending flag (no value taken yet) and a Changed flag (values differ and are shown as
 * mixed). onCleared copies the merged font, colour and alignment values into the shared StatusInfo
 * object.
 */
package app.wp.control;

import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.SolidObjectEditor;
import app.table.state.TableCellEditor;
import app.table.model.ElementContainer;
import app.table.model.TableModel;
import app.table.action.ToolbarState;
import app.table.action.TextEditor;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.wp.layout.ParaView;
import emo.commonkit.MeasureUtil;
import emo.commonkit.NumberUtil;
import emo.commonkit.ShapeUtils;
import emo.commonkit.font.FontNameUtil;
import emo.commonkit.link.FileLink;
import emo.layout.TextUtils2;
import emo.doors.settings.AppSettings;
import emo.g.style.CharAttrs;
import emo.interfacekit.table.FTControlUtil;

import emo.interfacekit.table.TableUtils;
import emo.main.MainApp;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.control.SelectionStateControl;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextLeafElement;
import emo.simpletext.table.TableHelper;
import emo.system.StatusInfo;
import emo.table.util.TableCellUtil;
import emo.wp.cmd.edit.EditCommandUtil;
import emo.wp.insert.frame.InsertionUtil;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.adjustWidth.AWHandler;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.docfield.DocFieldHandler;
import emo.wp.funcs.hyperlink.HyperlinkHandler;
import emo.wp.funcs.indexandtoc.TOCHandler;
import emo.wp.funcs.list.BNUtility;
import emo.wp.funcs.list.PListHandler;
import emo.wp.funcs.textFrame.TextFrameUtil;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.layout.ViewUtil;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;
import emo.wp.pastelink.LinkRangeHandler;

import java.util.HashMap;
import java.util.Vector;

/**
 * The selection, document, style-manager and merge fields used throughout are inherited from
 * SelectionStateControl; the slot indices declared below add to the ones it names.
 */
public class WPStatusControl extends SelectionStateControl {

	/** The toolbar state that this control publishes. */
	private StatusInfo statusInfo = StatusInfo.current;
	/** Whether the published font size is multiplied by fontScale. */
	private boolean scaleFontSize;
	/**
	 * Multiplies fontSize in onCleared only while scaleFontSize is true; for example 12 with a
	 * scale of 1.5 publishes 18, and the defaults (false, 1.0) publish the size unchanged.
	 */
	private float fontScale = 1.0F;
	/** Whether a scanned paragraph has special content (other than -48 or 1). */
	private boolean hasParaSpecial;

	// Slots of stateFlags (42 of them) that the superclass does not name.
	protected int idxViewType = 0;
	protected int idxFlag1 = 1;
	protected int idxSpecialRange = 19;
	protected int idxPasteLink = 22;
	protected int idxCharGrid = 23;
	protected int idxObjectType0 = 30;
	protected int idxObjectType3 = 32;
	protected int idxObjectType4 = 34;
	protected int idxDiagonalHeader = 35;
	protected int idxMultiHyperlink = 37;
	protected int idxToc = 38;
	protected int idxComment = 40;
	/**
	 * Slot 41 is the last of the 42-element array; any new slot needs the array size raised both
	 * in the STWord constructor and in applyTextEditors, which allocate it.
	 */
	protected int idxEditState = 41;

	/**
	 * Sets only statusInfo; unlike the STWord constructor it neither allocates stateFlags and
	 * leafBuffer nor binds word and document, and applyTextEditors is the one entry point here
	 * that allocates those arrays itself.
	 */
	public WPStatusControl() {
		statusInfo = StatusInfo.current;
	}

	/**
	 * Allocates 42 flag slots, matching the highest index 41, and calls updateAll last so that it
	 * sees word and document already bound.
	 */
	public WPStatusControl(STWord word) {
		this.word = word;
		stateFlags = new boolean[42];
		leafBuffer = new Vector<>();
		document = (WPDocument) word.getDocument();
		updateAll();
	}

	/**
	 * Merges the state of the selected objects into this control. A text object with non-negative
	 * offsets is handled as a one-range selection and runs the full flag, button and merge
	 * pipeline. An object without a solid editor is treated as a shape, and only the input and
	 * character attributes at its document offset are refreshed. The loop stops early once
	 * isAllDone reports every tracked attribute as mixed.
	 */
	private void processSelectedObjects(EditableObject[] objects) {
		if (objects == null) {
			return;
		}
		// The merge state is cleared once for all objects, so attributes from every text object
		// accumulate into one common-or-mixed result.
		this.resetState();

		long[] s = new long[4];
		boolean hasLink = false;
		int objectCount = 0;
		for (int i = 0; i < objects.length && !this.isAllDone(); i++) {
			boolean isspan = true;
			SolidObjectEditor textObject = objects[i].getSolidObject();
			// A non-null solid object whose class is not exactly TextObject matches neither branch
			// and is skipped.
			if (textObject != null && textObject.getClass() == TextObject.class) {
				TextObject object = (TextObject) textObject;
				this.selectionStart = object.getStartOffset();
				this.selectionEnd = object.getEndOffset();
				// Negative offsets mean the object has no usable range; such objects are neither
				// processed nor counted.
				if (this.selectionStart >= 0L && this.selectionEnd >= 0L) {
					objectCount++;
					this.document = object.getEWord().getDocument();
					this.styleManager = (AttributeStyleManager) this.document.getAttributeStyleManager();
					// The range array uses the layout count, 0, then start and end pairs; here it
					// holds the single range {1, 0, start, end}.
					s[0] = 1L;
					s[1] = 0L;
					s[2] = this.selectionStart;
					s[3] = this.selectionEnd;
					// 1.设置选择状态
					this.updateSelectionFlags(s, this.selectionStart, this.selectionEnd);
					// 2.设置按钮状态
					this.updateAllButtons();
					// Runs after the flags and buttons are set; the merge results it leaves
					// (textChanged and the font and style fields) are read after the loop and
					// published by onCleared.
					this.scanLeafPaths(this.selectionStart, this.selectionEnd);
					this.updateRange(this.selectionStart, this.selectionEnd);
					this.updateStateFlags(this.selectionStart, this.selectionEnd);
					// 设置文字输入方向
					this.updateSectionDirection(this.selectionStart);
					this.onRangeChanged(this.selectionStart, this.selectionEnd);

					// 选择区只含一个域字符时禁用段落边框与底纹
					if (AttrApplier.getAreaEnd(this.document, this.selectionStart)
							- AttrApplier.getAreaStart(this.document, this.selectionStart) == 1L) {
						isspan = false;
					}
					// isspan is reset to true for each object, so button 284 reflects only the
					// last text object handled.
					this.setButtonState(284, isspan);
				}
			} else if (textObject == null) {
				// The shape offset comes from WPShapeUtil; an offset outside the main area leaves
				// the state untouched.
				long offset = WPShapeUtil.getShapeOffset(this.document, objects[i]);
				if (isOffsetInArea(this.document, offset)) {
					SimpleAttributeSet set = (SimpleAttributeSet) word.getInputAttrManager().getAttributesAt(offset, false);
					word.setInputAttrbutes(set);
					this.updateCharAttrsAt(offset);
					this.updateSectionDirection(offset);
				}
			}
		}

		// selectionStart now belongs to whichever text object was handled last, so the character
		// attributes below are read at that object's start.
		Paragraph leaf = this.document.getLeaf(this.selectionStart);
		Paragraph paragraph = this.document.getParagraph(this.selectionStart);
		// Character attributes are read here only if at least one text object was counted and
		// every scanned leaf kept textChanged set.
		if (leaf != null && paragraph != null && objectCount > 0 && this.textChanged
				&& isOffsetInArea(this.document, this.selectionStart)) {
			SimpleAttributeSet set = (SimpleAttributeSet) word.getInputAttrManager().getAttributes2(this.selectionStart);
			word.setInputAttrbutes(set);

			// att comes from the leaf and attParent from its paragraph; hasLink is true only when
			// the leaf's hyperlink reports isModified.
			short[] att = leaf.getAttributes(this.document);
			short[] attParent = paragraph.getAttributes(this.document);
			FileLink hyperLink = this.styleManager.getHyperLink(leaf);
			if (hyperLink != null && hyperLink.isModified()) {
				hasLink = true;
			}
			this.setCharAttrsAt(att, attParent, this.selectionStart, hasLink);

			// Recomputed after setCharAttrsAt, so this value replaces the font name that
			// setCharAttrsAt chose through selectFontName.
			this.latinFontName = this.styleManager.getLatinName(att, attParent, hasLink);
		}

		this.isCharStyleOn();
		// Publishing to StatusInfo happens once, after every object has been merged.
		onCleared();
	}

	/**
	 * Returns false only when the link range found around the paragraph's first offset lies inside
	 * [pstart, pend] and, for paragraphs longer than one character, the range around its last
	 * character does too; otherwise true. Example: for a paragraph 10 to 20 with range 10 to 15 at
	 * the start and 15 to 20 at offset 19, the result is false; if the range at 19 ended at 25 it
	 * would be true. A first range that already reaches outside the paragraph gives true at once.
	 */
	public static boolean isWithinPasteLink(Document2 doc, Paragraph p) {
		boolean result = true;
		LinkRangeHandler LRhandler = (LinkRangeHandler) doc.getHandler(1);

		long pstart = p.getStartOffset(doc);
		long pend = p.getEndOffset(doc);

		long softBoundaryStart = LRhandler.snapToLinkStart(pstart);
		long softBoundaryEnd = LRhandler.nextLinkBoundary(pstart);

		if (softBoundaryStart >= pstart && softBoundaryEnd <= pend) {
			long last = pend - 1L;
			if (pstart < last) {
				softBoundaryStart = LRhandler.snapToLinkStart(last);
				softBoundaryEnd = LRhandler.nextLinkBoundary(last);
				if (softBoundaryStart < pstart || softBoundaryEnd > pend) {
					return result;
				}
			}
			result = false;
		}
		return result;
	}

	/**
	 * True when the leaf names an autoshape (index 0 or more) whose entry in auxiliary sheet 49
	 * exists and has a layout type other than 6; a negative index or a missing entry gives false.
	 * updateLeafState uses it to keep such leaves out of the character merge.
	 */
	private boolean isSpecialLeaf(Paragraph leaf) {
		int idx = this.styleManager.getAutoshape(leaf.getAttributes());
		if (idx >= 0) {
			EditableObject obj = (EditableObject) AuxSheetUtil.getAuxEntry(this.document.getAuxSheet(), 49, idx);
			if (obj != null && obj.getLayoutType() != 6) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Feeds the idxSpecialMode slot: true when the word's mediator has at least one selected
	 * object that is non-null, not hidden and of shape type 16; a missing mediator or selection
	 * gives false.
	 */
	private boolean hasSelectedFloatingShape(STWord word) {
		if (word.getMediator() == null) {
			return false;
		}
		EditableObject[] objs = ((WPShapeMediator) word.getMediator()).getSelectedObjects();
		if (objs == null) {
			return false;
		}
		for (int i = 0; i < objs.length; i++) {
			if (objs[i] != null && !objs[i].isHidden() && objs[i].getShapeType() == 16) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Feeds idxMultiHyperlink by asking the hyperlink handler about the span from caret to anchor.
	 * When selectionArray is set, the caret is the first range start s[2] and the anchor is
	 * s[s[0]*2+1], the end of the last range: for s = {2, 0, 10, 20, 30, 40}, s[0] = 2 picks index
	 * 5, offset 40. Otherwise both are selectionStart. Documents without hyperlinks return false
	 * before the handler is fetched.
	 */
	private boolean hasHiddenRanges(long[] s) {
		if (!FUtilities.hasHyperlinks(this.document)) {
			return false;
		}

		HyperlinkHandler handler = (HyperlinkHandler) this.document.getHandler(18);
		long anchorOffset = this.selectionStart;
		long caretOffset;

		if (this.selectionArray != null) {
			caretOffset = s[2];
			anchorOffset = s[(int) s[0] * 2 + 1];
		} else {
			caretOffset = anchorOffset;
		}
		return handler.hasMultiHyperlink(this.word, caretOffset, anchorOffset);
	}

	/**
	 * Refreshes the word's collapse state through TextUtils2; only the app-type-2 object branch of
	 * updateWPStatus2 calls it.
	 */
	private void canApplyLayout() {
		TextUtils2.refreshCollapseState(this.word);
	}

	private void isUnlocked() {
		if (FUtilities.hasComments(this.document, -1L)) {
			CommentHandler ch = (CommentHandler) this.document.getHandler(3);
			ch.hasComment(this.selectionStart, this.selectionEnd);
		}
	}

	private void canEditTableCell() {}

	/**
	 * Called in the app-type-2 object branch. A collapsed selection reads character attributes and
	 * section direction at the offset from toLogicalOffset, which usually steps one position back;
	 * a range refreshes the selection text instead.
	 */
	private void canEditFrame() {
		int type = PListHandler.getSelectListType(this.word);
		this.setListTypeState(type);

		if (this.selectionStart == this.selectionEnd) {
			long offset = this.toLogicalOffset(this.selectionStart);
			this.updateCharAttrsAt(offset);
			this.updateSectionDirection(offset);
		} else {
			this.updateSelectionText();
		}
	}

	private void canEditRuler() {}

	private void canEditCharFormat() {
		ContentTypeUtil.isTextType(this.word.getComponentType());
	}

	/**
	 * Picks the offset range whose text-type index is looked up. When the application holds auto
	 * shapes, the choice depends on the app type and the active view's edit mode: app type 1 with
	 * a mediator inspects that mediator's first selected object, edit mode 0 uses the first
	 * selected TextEditor's range, and the remaining cases use the selected object's position or
	 * the caret. Selections inside tables go to TableHelper.getCommonCellAttr instead. Without
	 * auto shapes only app type 1 does any work, on the active word.
	 */
	private void isCharStyleOn() {
		STWord word = this.word;
		int typeValue = MainApp.getInstance().getAppType();
		if (MainApp.getInstance().getMainControl().getAutoShapeManager().shapeCount > 0) {
			EditorController mediator = MainApp.getInstance().getActiveMediator();
			EditableObject[] selected = ShapeUtils.getEditableObjects(mediator.getSelectedObjectsAndComment(2));
			// Each step that finds no selected objects, or no word, returns without further work.
			if (selected == null) {
				return;
			}
			int mode = mediator.getView().getEditMode();
			if (word == null) {
				return;
			}
			Integer intextFlag;
			if (typeValue == 1 && word.getMediator() != null) {
				EditorController dm = word.getMediator();
				if (dm == null) {
					return;
				}
				EditableObject[] dmSelected = ShapeUtils.getEditableObjects(dm.getSelectedObjectsAndComment(2));
				if (dmSelected == null) {
					return;
				}
				// When the mediator's view is not editing and its first selected object is not a
				// TextEditor, the method stops here, after an optional table-cell lookup at that
				// object's position.
				if (!dm.getView().isEditing()) {
					if (!(dmSelected[0].getSolidObject() instanceof TextEditor)) {
						if (TextFrameUtil.isAllInFrame(word, word.getSelectionArray2()) != -1) {
							return;
						}
						Document2 _doc = word.getDocument();
						long offset = TableHelper.getPositionOfObject(_doc, dmSelected[0]);
						TableModel table = TableUtils.getTableContaining(offset, _doc);
						if (table != null) {
							ElementContainer cell = table.getCell(offset, _doc);
							if (cell != null) {
								cell.getHandler().getTextDirection();
								return;
							}
						}
						return;
					}
					TextEditor te = (TextEditor) dmSelected[0].getSolidObject();
					Document2 _doc = te.getEWord().getDocument();
					intextFlag = ContentTypeUtil.findIndexInRange(word, te.getRange().getStartOffset(_doc),
							te.getRange().getEndOffset(_doc));
				} else {
					if (TableHelper.isSelectionInTable(word, word.getSelectionArray2())) {
						TableHelper.getCommonCellAttr(word.getDocument(), word.getSelectionArray2());
						return;
					}
					intextFlag = ContentTypeUtil.getIndexAt(word);
				}
			} else if (mode == 0) {
				// 直接点击进入编辑状态
				if (!(selected[0].getSolidObject() instanceof TextEditor)) {
					return;
				}
				TextEditor te = (TextEditor) selected[0].getSolidObject();
				STWord w = te.getEWord();
				Document2 doc = w.getDocument();
				long startOffset = te.getRange().getStartOffset(doc);
				long endOffset = te.getRange().getEndOffset(doc);
				if (typeValue == 2 && TableUtils.hasTableAt(doc, startOffset)) {
					TableHelper.getCommonCellAttr(doc, new long[]{1L, 0L, startOffset, endOffset});
					return;
				}
				intextFlag = ContentTypeUtil.findIndexInRange(w, startOffset, 1L + startOffset);
			} else if (typeValue == 2 && mode == 1) {
				if (TableUtils.hasTableAt(word.getDocument(), word.getSelectionStart())) {
					TableHelper.getCommonCellAttr(word.getDocument(), word.getSelectionArray2());
					return;
				}
				intextFlag = ContentTypeUtil.getIndexAt(word);
			} else {
				if (typeValue == 0 && mode == 1) {
					if (TableHelper.isSelectionInTable(word, word.getSelectionArray2())) {
						TableHelper.getCommonCellAttr(word.getDocument(), word.getSelectionArray2());
					}
					return;
				}
				int type = selected[0].getType();
				// Object types 0, 2, 17, 24, 14 and 8 use the one-character range at the object's
				// position; other types fall back to the caret.
				if (type == 0 || type == 2 || type == 17 || type == 24 || type == 14 || type == 8) {
					long pos = word.getDocument().getPosition(selected[0].getPositionID());
					intextFlag = ContentTypeUtil.findIndexInRange(word, pos, 1L + pos);
				} else {
					intextFlag = ContentTypeUtil.getIndexAt(word);
				}
			}
			intextFlag.intValue();
		} else if (typeValue == 1) {
			STWord activeWord = ContentTypeUtil.getActiveWord();
			Document2 doc = activeWord.getDocument();
			int a = doc.getContentType();
			boolean isInTable;
			if (a == 0) {
				isInTable = TableHelper.isSelectionInTable(activeWord, activeWord.getSelectionArray2());
			} else {
				isInTable = false;
			}
			// Fields are tested only when the content type is 0 and the selection is not in a
			// table.
			boolean isInField = a == 0 && !isInTable
					? AttrApplier.isFieldRange(activeWord, activeWord.getSelectionStart(), activeWord.getSelectionEnd())
					: false;
			int index = TextFrameUtil.isAllInFrame(activeWord, activeWord.getSelectionArray2());
			Integer intextFlag;
			if (isInTable) {
				int cellAttr = TableHelper.getCommonCellAttr(doc, activeWord.getSelectionArray2());
				intextFlag = new Integer(cellAttr);
			} else if (isInField) {
				int cellAttr = TableHelper.getCommonCellAttr(doc,
						new long[]{1L, 0L, activeWord.getSelectionStart(), activeWord.getSelectionEnd()});
				intextFlag = new Integer(cellAttr);
			} else {
				// An isAllFrame result other than -1 is used; otherwise the cell index from
				// InsertionUtil is taken.
				intextFlag = index != -1 ? new Integer(index) : InsertionUtil.getCellIndex(activeWord);
			}
			intextFlag.intValue();
		}
	}

	private void isParaStyleOn() {
		AttributeStyleManager am = (AttributeStyleManager) this.document.getAttributeStyleManager();

		long selectionStart = word.getSelectionStart(), selectionEnd = word.getSelectionEnd();
		Paragraph p = WPControlHelper.getParagraphAt(word, selectionStart);

		int m = am.getMarginDirection(am.getSectionMargin(p.getAttributes()));

		int cnt = this.document.getSectionCount(selectionStart);
		long start = p.getEndOffset(this.document);

		while (WpTextUtils.getAreaMask(selectionStart) == 0) {
			if (start <= selectionEnd && cnt > 0) {
				Paragraph p1 = this.document.getSection(start);
				if (m != am.getMarginDirection(am.getSectionMargin(p1.getAttributes()))) {
					break;
				}
				start = p1.getEndOffset(this.document);
				cnt--;
			} else {
				break;
			}
		}
	}

	private void canEditFont() {
		ContentTypeUtil.isTextType(this.word.getComponentType());
	}

	private void isExtraModeOn() {
		AttributeStyleManager am = (AttributeStyleManager) this.document.getAttributeStyleManager();

		long selectionStart = word.getSelectionStart(), selectionEnd = word.getSelectionEnd();
		Paragraph p = WPControlHelper.getParagraphAt(word, selectionStart);

		short[] atts = am.getSectionMargin(p.getAttributes());
		float m1 = MeasureUtil.cmToInch(am.getAboveMargin(atts));
		float m2 = MeasureUtil.cmToInch(am.getBelowMargin(atts));
		float m3 = MeasureUtil.cmToInch(am.getLeftMargin(atts));
		float m4 = MeasureUtil.cmToInch(am.getRightMargin(atts));
		NumberUtil.roundToDecimals(m1, 2.0);
		NumberUtil.roundToDecimals(m2, 2.0);
		NumberUtil.roundToDecimals(m3, 2.0);
		NumberUtil.roundToDecimals(m4, 2.0);

		int cnt = this.document.getSectionCount(selectionStart);
		long start = p.getEndOffset(this.document);

		while (WpTextUtils.getAreaMask(selectionStart) == 0) {
			if (start <= selectionEnd && cnt > 0) {
				Paragraph p1 = this.document.getSection(start);
				if (atts != am.getSectionMargin(p1.getAttributes())) {
					break;
				}
				start = p1.getEndOffset(this.document);
				cnt--;
			} else {
				break;
			}
		}
	}

	private void canEditSpacing() {
		this.document.getAttributeStyleManager()
				.getLineNumberType(this.document.getSection(word.getSelectionStart()).getAttributes());
	}

	private void canEditAlignment() {
		STAttrStyleManager manager = this.document.getAttributeStyleManager();
		long start = word.getSelectionStart();
		AttributeSet2 atts = WPControlHelper.getParagraphAt(word, start).getAttributes();
		manager.getSectionOddEvenPage((AttributeSet2) this.document);
		manager.getSectionFirstPage(atts);
	}

	/**
	 * Does nothing unless at least one cell slot or the diagonal slot is set and TableCellUtil
	 * reports selection info; then suspended flag 0 is cleared if it was set.
	 */
	private void canEditBullet() {
		if (!this.stateFlags[idxCellA] && !this.stateFlags[idxCellB] && !this.stateFlags[idxCellC]
				&& !this.stateFlags[idxCellD] && !this.stateFlags[idxDiagonal]) {
			return;
		}
		if (TableCellUtil.getSelectionInfo(this.word) == null) {
			return;
		}

		MeasureUtil.getUnitName(AppSettings.getThemeIndex());
		if (this.isSuspendedFlag(0)) {
			this.setSuspendedFlag(0, false);
		}
	}

	/**
	 * Published as command 21 and button 21. False for a collapsed selection or while
	 * idxSpecialMode is set. For a range, the offsets come from the caret's range list, or
	 * {selectionStart, selectionEnd} when it has none. If the first and last offsets lie in the
	 * same FT table and the range does not include the end cell, the answer is false; otherwise it
	 * is the inverse of the idxLocked slot, which updateSelectionFlags fills from
	 * TableUtils.isInTable.
	 */
	private boolean isAllStatesSet() {
		if (this.stateFlags[idxSpecialMode]) {
			return false;
		}
		if (this.selectionStart != this.selectionEnd) {
			long[] offsets = ((WPCaretControl) this.word.getCaret()).getSelectionRanges();
			if (offsets == null) {
				offsets = new long[]{this.selectionStart, this.selectionEnd};
			}
			if (FTControlUtil.isInSameFTTable(this.document, offsets[0], offsets[offsets.length - 1])
					&& !FTControlUtil.inCludingEndCell(TableUtils.findTableForRange(this.document, offsets), offsets)) {
				return false;
			}
			return !this.stateFlags[idxLocked];
		}
		return false;
	}

	/**
	 * Same tests as isAllStatesSet, except that idxReadOnly must also be clear; published as
	 * command 20 and button 20.
	 */
	private boolean resetPending() {
		if (this.stateFlags[idxSpecialMode]) {
			return false;
		}
		if (this.selectionStart != this.selectionEnd) {
			long[] offsets = ((WPCaretControl) this.word.getCaret()).getSelectionRanges();
			if (offsets == null) {
				offsets = new long[]{this.selectionStart, this.selectionEnd};
			}
			if (FTControlUtil.isInSameFTTable(this.document, offsets[0], offsets[offsets.length - 1])
					&& !FTControlUtil.inCludingEndCell(TableUtils.findTableForRange(this.document, offsets), offsets)) {
				return false;
			}
			if (!this.stateFlags[idxLocked] && !this.stateFlags[idxReadOnly]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Negates the doc-field handler's span test over a length of selectionEnd - selectionStart
	 * from selectionStart; a selection 5 to 9 asks about 4 characters from 5.
	 */
	private boolean isNotDocFieldSpan() {
		return !((DocFieldHandler) this.document.getHandler(23)).isSpanDocField(this.document, this.selectionStart,
				this.selectionEnd - this.selectionStart);
	}

	/**
	 * EWord collect mode turns this off first; otherwise the mediator's view must not be in
	 * ink-mark mode and the multi-select slot must be clear.
	 */
	private boolean canEditNormally() {
		if (word instanceof EWord && ((EWord) word).isCollectMode()) {
			return false;
		}
		return !word.getMediator().getView().isInkMark() && !this.stateFlags[idxMultiSelectMode];
	}

	/**
	 * Needs the multi-select and locked slots clear. In EWord collect mode a caret inside a note
	 * still allows insertion, but any object selected in the mediator blocks it; outside collect
	 * mode the two slots alone decide.
	 */
	private boolean canInsertShape() {
		if (!this.stateFlags[idxMultiSelectMode] && !this.stateFlags[idxLocked]) {
			if (word instanceof EWord && ((EWord) word).isCollectMode()) {
				if (ContentTypeUtil.isInNote(word.getSelectionStart())) {
					return true;
				}
				EditableObject[] objs = ((WPShapeMediator) word.getMediator()).getSelectedObjects();
				if (objs != null && objs.length > 0) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	private boolean canPasteNormal() {
		return !this.stateFlags[idxMultiSelectMode] && !this.stateFlags[idxLocked] && !this.stateFlags[idxReadOnly];
	}

	/**
	 * Requires the locked slot clear, hasParaSpecial set by an earlier scan, and a non-collapsed
	 * caret; any one failing gives false.
	 */
	private boolean canAcceptRevision() {
		return this.stateFlags[idxLocked] ? false : (!hasParaSpecial ? false : !word.getCaret().isCollapsed());
	}

	private boolean isAlwaysEnabled() {
		return true;
	}

	/**
	 * True only when both idxFlag36 and the locked slot are clear.
	 */
	private boolean canFormatText() {
		return !this.stateFlags[idxFlag36] ? !this.stateFlags[idxLocked] : false;
	}

	/**
	 * The multi-select slot, the word's own multi-select mode and idxFlag36 must all be clear, and
	 * idxFlag39 (a view of type 66 at the caret) must also be clear. With the table-mode slot
	 * clear, or no table at selectionStart, the answer is true.
	 */
	private boolean canEditTable() {
		boolean result = false;
		if (!this.stateFlags[idxMultiSelectMode] && !this.word.isMultiSelectMode() && !this.stateFlags[idxFlag36]) {
			if (this.stateFlags[idxFlag39]) {
				return false;
			}
			if (!this.stateFlags[idxTableMode]) {
				return true;
			}
			TableModel table = TableUtils.getTableContaining(this.selectionStart, this.document);
			if (table == null) {
				return true;
			}
			// Inside a protected table, only a collapsed caret enables table editing (as
			// SelectionStateControl's twins test it).
			if (!table.getTableAttr().isProtected() || this.selectionStart == this.selectionEnd) {
				result = true;
			}
		}
		return result;
	}

	private boolean isEnabledByDefault() {
		return true;
	}

	/**
	 * False as soon as any of cells A to D or the diagonal slot is set, which updateSelectionFlags
	 * does only in table mode.
	 */
	private boolean canEditParagraph() {
		return !this.stateFlags[idxCellA] && !this.stateFlags[idxCellD] && !this.stateFlags[idxCellC]
				&& !this.stateFlags[idxCellB] && !this.stateFlags[idxDiagonal];
	}

	/**
	 * Needs the multi-select, span, special-range, cell B to D, diagonal, locked and idxFlag36
	 * slots all clear; unlike canEditParagraph, cell A alone does not block it.
	 */
	private boolean canInsertContent() {
		return !this.stateFlags[idxMultiSelectMode] && !this.stateFlags[idxSpan] && !this.stateFlags[idxSpecialRange]
				&& !this.stateFlags[idxCellB] && !this.stateFlags[idxCellD] && !this.stateFlags[idxCellC]
				&& !this.stateFlags[idxDiagonal] && !this.stateFlags[idxLocked] && !this.stateFlags[idxFlag36];
	}

	private void canShowObjectInfo() {}

	// 光标处是否位于类型为 66 的排版视图内
	private boolean updateIndentButtons() {
		ParaView vm = ViewUtil.findViewAt(word, this.selectionStart, false);
		return vm != null && vm.getType() == 66;
	}

	private void updateStyleButtons() {
		boolean status = this.canSetStyle();
		this.setButtonState(445, status);
		this.setButtonState(312, status);
	}

	/**
	 * One canEditList result drives eight buttons; only 365 uses canEditListLevel.
	 */
	private void updateStatusButtons() {
		boolean status = this.canEditList();
		this.setButtonState(360, status);
		this.setButtonState(589, status);
		this.setButtonState(361, status);
		this.setButtonState(362, status);
		this.setButtonState(363, status);
		this.setButtonState(365, this.canEditListLevel());
		this.setButtonState(349, status);
		this.setButtonState(350, status);
		this.setButtonState(351, status);
	}

	/**
	 * Buttons 9, 844 and 777 are enabled only when the selection start is at neither object type 3
	 * nor 4 and both idxFlag39 and idxFlag36 are clear.
	 */
	private void checkFlagAs() {
		boolean isEnable = !this.stateFlags[idxObjectType3] && !this.stateFlags[idxObjectType4]
				&& !this.stateFlags[idxFlag39] && !this.stateFlags[idxFlag36];

		this.setButtonState(9, isEnable);
		this.setButtonState(844, isEnable);
		this.setButtonState(777, isEnable);
	}

	private void prepareObjectState() {}

	private boolean isNeverEnabled() {
		return false;
	}

	/**
	 * Sets the revision, copy, paragraph, table and insert buttons from the predicates, which all
	 * read stateFlags, so updateSelectionFlags must have run first. When isRevisionAvailable is
	 * true, EditCommandUtil.refresh runs at the end.
	 */
	private void canShowRevision() {
		this.setButtonState(138, this.canFormatText());
		this.setButtonState(139, this.canCopyText());
		this.setButtonState(818, this.canCopyFormat());
		this.setButtonState(298, !this.stateFlags[idxFlag36]);
		this.setButtonState(325, !this.stateFlags[idxFlag36]);
		this.setRevisionButtons(this.canAcceptRevision());
		boolean available = this.isRevisionAvailable();
		this.setButtonState(141, available);
		this.setButtonState(934, available);
		// The table is first taken at the selection start; when both ends are in the same FT
		// table, the range lookup replaces it. Button 937 then also needs the selection to end no
		// later than that table's end offset and the table action manager to report the table
		// active.
		TableModel table = TableUtils.getTableContaining(word.getSelectionStart(), word.getDocument());
		if (FTControlUtil.isInSameFTTable(word.getDocument(), word.getSelectionStart(), word.getSelectionEnd())) {
			table = TableUtils.findTableForRange(word.getDocument(), new long[]{word.getSelectionStart(), word.getSelectionEnd()});
		}
		boolean tableAction = table != null && word.getSelectionEnd() <= table.getEndOffset()
				&& word.getTableManager().getTableActionManager().isTableActive(word); // choice: the interface's one (STWord) boolean member, first-commit isEditable, otherwise uncalled (TableControl: a visible free table holds the selection)
		this.setButtonState(937, available && tableAction);
		this.setButtonState(150, this.isAlwaysEnabled());
		this.setButtonState(155, this.canEditParagraph());
		this.setButtonState(156, this.canEditTable());
		this.setButtonState(292, this.canEditTable());
		this.setButtonState(157, this.isEnabledByDefault());
		this.setButtonState(158, this.canInsertBreak());
		this.setButtonState(160, this.canEditTableCellHook());
		this.setButtonState(578, this.canInsertNote());
		boolean styleEnabled = this.canEditStyle();
		this.setButtonState(143, styleEnabled);
		this.setButtonState(144, styleEnabled);
		this.setButtonState(583, this.canAdjustWidth());
		this.setButtonState(142, this.isEnabledAlways());
		this.setButtonState(793, this.isNeverEnabled());
		if (available) {
			EditCommandUtil.refresh(word);
		}
	}

	/**
	 * After buttons 166, 163, 178, 181 and 180 are set, the word's own status control is asked to
	 * update.
	 */
	private void canInsertInk() {
		this.setButtonState(166, this.canInsertContent());
		this.setButtonState(163, true);
		boolean status = this.allowsAnyTime();
		this.setButtonState(178, status);
		this.setButtonState(181, status);
		this.setButtonState(180, status);
		this.canShowObjectInfo();
		word.getStatusControl().updateStatus(word);
	}

	private void canEditEditorRow() {}

	/**
	 * Buttons 344 and 345 need both the paste-link slot (selection overlapping a linked range) and
	 * the locked slot clear.
	 */
	private void updatePasteLinkButtons() {
		boolean status = !this.stateFlags[idxPasteLink] && !this.stateFlags[idxLocked];
		this.setButtonState(344, status);
		this.setButtonState(345, status);
	}

	private void updateLinkButtons() {
		this.setButtonState(460, !this.stateFlags[idxLocked]);
		this.setButtonState(461, !this.stateFlags[idxLocked]);
	}

	private void setButtonState(int id, boolean enabled) {}

	private void setRevisionButtons(boolean enabled) {
		this.setButtonState(140, enabled);
		this.setButtonState(310, enabled);
		this.setButtonState(313, enabled);
		this.setButtonState(314, enabled);
		this.setButtonState(311, enabled);
	}

	// 多个对象的样式名不一致时显示为空
	private void updateStyleFromObjects(EditableObject[] objects) {
		// Works out one style name across the filtered objects. A text object rescans its own
		// range and uses basedStyleName, or styleName when that is null; another object (its
		// parent shape, if it has one) uses the based style of the leaf at its shape offset, else
		// that of its paragraph. The first object's name is kept, and a later differing non-null
		// name turns it into an empty string, which setStatusText receives. The loop stops once
		// both name and direction are mixed.
		if (objects == null) {
			return;
		}
		Document2 doc = word.getDocument();
		AttributeStyleManager manager = (AttributeStyleManager) doc.getAttributeStyleManager();
		// 过滤重复对象
		EditableObject[] infos = ShapeUtils.filterObjects(objects);
		String name = null;
		boolean nameMixed = false;
		boolean directionMixed = false;
		int firstDirection = 0;
		for (int i = 0; i < infos.length && (!nameMixed || !directionMixed); i++) {
			EditableObject info = infos[i];
			SolidObjectEditor solidObject = info.getSolidObject();
			String objectStyle;
			int textDirection;
			if (solidObject != null && solidObject.getClass() == TextObject.class) {
				TextObject object = (TextObject) info.getSolidObject();
				long startOffset = object.getStartOffset();
				long endOffset = object.getEndOffset();
				if (startOffset < 0L || endOffset < 0L) {
					continue;
				}
				// Each text object is rescanned after resetState, and its name is read from the
				// fields that this scan sets.
				this.resetState();
				this.scanLeafPaths(startOffset, endOffset);
				if (this.basedStyleName != null) {
					objectStyle = this.basedStyleName;
				} else {
					objectStyle = this.styleName;
				}
				textDirection = manager.getTextDirection(doc.getSection(startOffset));
			} else {
				if (info.getParentShape() != null) {
					info = (EditableObject) info.getParentShape();
				}
				long shapeOffset = WPShapeUtil.getShapeOffset(doc, info);
				int basedStyle = manager.getBasedStyle(doc.getLeaf(shapeOffset));
				int paraBasedStyle = manager.getBasedStyle(doc.getParagraph(shapeOffset));
				// A based style of 0 or more on the leaf is used; otherwise the paragraph's based
				// style is named.
				objectStyle = basedStyle >= 0 ? manager.getStyleName(basedStyle) : manager.getStyleName(paraBasedStyle);
				textDirection = manager.getTextDirection(doc.getSection(shapeOffset));
			}
			if (i == 0) {
				name = objectStyle;
			} else if (!nameMixed && name != null && objectStyle != null && !objectStyle.equals(name)) {
				name = "";
				nameMixed = true;
			}
			if (i == 0) {
				firstDirection = textDirection;
			} else if (!directionMixed && firstDirection != textDirection) {
				directionMixed = true;
				firstDirection = 0;
			}
		}
		this.setStatusText(name);
	}

	/**
	 * Blocked by any cell, diagonal, object-type (1 to 4) or idxFlag39 slot. It then returns false
	 * when any selected range starts at an object of type 3 or 4, or when a one-character
	 * selection is an autoshape placed in the text. Inside a note, an object of type 28 at the
	 * start allows a break only when its shape is not in a table. Otherwise the result is whether
	 * AttrApplier finds an insert position other than -1 at the first range start or at the caret.
	 */
	private boolean canInsertBreak() {
		boolean result = false;
		if (!this.stateFlags[idxCellA] && !this.stateFlags[idxCellD] && !this.stateFlags[idxCellC]
				&& !this.stateFlags[idxCellB] && !this.stateFlags[idxDiagonal] && !this.stateFlags[idxFlag31]
				&& !this.stateFlags[idxFlag33] && !this.stateFlags[idxObjectType3] && !this.stateFlags[idxObjectType4]
				&& !this.stateFlags[idxFlag39]) {
			if (this.selectionArray != null) {
				long count = this.selectionArray[0];
				// selectionArray[0] is the range count and range i starts at index 2*i: with {2,
				// 0, 10, 20, 30, 40} the starts 10 and 30 are checked.
				for (int i = 1; i <= count; i++) {
					int type = WPControlHelper.getObjectTypeValue(this.selectionArray[i * 2]);
					if (type == 3 || type == 4) {
						return false;
					}
				}
			}
			long[] ranges = this.selectionArray;
			long start = word.getSelectionStart();
			STAttrStyleManager manager = this.document.getAttributeStyleManager();
			if (word.getSelectionEnd() - start == 1L) {
				Paragraph leaf = this.document.getLeaf(start);
				if (manager.isAutoshape(leaf)
						&& WPShapeUtil.isObjectInText(this.document, manager.getAutoshape(leaf.getAttributes()))) {
					return false;
				}
			}
			if (ranges != null) {
				start = ranges[2];
			}
			if (ContentTypeUtil.isInNote(start)) {
				EditableObject object = TableHelper.findObjectAt(word.getDocument(), start);
				if (object != null && object.getType() == 28) {
					return TableUtils.getTableContaining(WPShapeUtil.getShapeOffset(this.document, object), this.document) == null;
				}
			}
			if (AttrApplier.findInsertPosition(word, start) != -1L) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Needs idxFlag36 and the character-grid slot (section grid type 3) clear before AttrApplier
	 * is asked.
	 */
	private boolean canInsertNote() {
		if (!this.stateFlags[idxFlag36] && !this.stateFlags[idxCharGrid]) {
			return AttrApplier.isInsertAllowed(word);
		}
		return false;
	}

	private boolean canEditStyle() {
		return !this.stateFlags[idxSpan] && !this.stateFlags[idxSpecialRange] && !this.stateFlags[idxMultiSelectMode]
				&& !this.stateFlags[idxReadOnly] && !this.stateFlags[idxDiagonal] && !this.stateFlags[idxCellD]
				&& !this.stateFlags[idxCellB] && !this.stateFlags[idxCellC] && !this.stateFlags[idxLocked];
	}

	/**
	 * Beyond the slot list that canEditStyle also uses, a diagonal table header blocks it. With
	 * handler 21 present, the adjust-width area around the selection is looked up, and the button
	 * is enabled unless the selection lies wholly inside it. Example: area 5 to 20 with selection
	 * 8 to 12 gives false, selection 3 to 12 gives true; no handler or no area gives true.
	 */
	private boolean canAdjustWidth() {
		if (!this.stateFlags[idxSpan] && !this.stateFlags[idxSpecialRange] && !this.stateFlags[idxMultiSelectMode]
				&& !this.stateFlags[idxReadOnly] && !this.stateFlags[idxDiagonal] && !this.stateFlags[idxCellD]
				&& !this.stateFlags[idxCellB] && !this.stateFlags[idxCellC] && !this.stateFlags[idxLocked]
				&& !this.stateFlags[idxDiagonalHeader]) {
			AWHandler handler = (AWHandler) this.document.getHandler(21);
			long[] area;
			if (handler != null) {
				area = handler.findAdjustWidhtArea(this.selectionStart, this.selectionEnd, false);
			} else {
				area = null;
			}
			return area == null || area[0] > this.selectionStart || this.selectionEnd > area[1];
		}
		return false;
	}

	private boolean isEnabledAlways() {
		return true;
	}

	private boolean allowsAnyTime() {
		return true;
	}

	private boolean canSetStyle() {
		return !this.stateFlags[idxSpecialRange] && !this.stateFlags[idxLocked] && !this.stateFlags[idxFlag36]
				&& !this.stateFlags[idxCharGrid];
	}

	// 所有属性都已出现差异时无需继续遍历
	private boolean isAllDone() {
		// The object loops in processSelectedObjects and applyTextEditors use this as their stop
		// test; it lists only Changed flags, so any attribute still holding a common value keeps
		// the loop going.
		return this.paraLineSpaceChanged && this.paraAlignChanged && this.styleNameChanged && this.fontColorChanged
				&& this.strikeDoubleChanged && this.emphasisMarkChanged && this.strikeSingleChanged && this.fontSizeChanged
				&& this.boldChanged && this.italicChanged && this.underlineTypeChanged && this.underlineColorChanged
				&& this.superscriptChanged && this.subscriptChanged && this.decoratedChanged && this.decorateFlag4Changed
				&& this.decorateFlag8Changed && this.decorateFlag23Changed && this.capsAllChanged && this.capsSmallChanged
				&& this.hiddenChanged;
	}

	private void setTextDirection(int direction) {}

	private void setListTypeState(int type) {}

	private boolean canEditSpanDoc(long startOffset, long endOffset) {
		return true;
	}

	private void updateRange(long startOffset, long endOffset) {}

	// 逐个 leaf 合并段落与字符属性
	private void scanLeafPaths(long start, long end) {
		// Returns at once when line spacing, alignment, style name and paragraph level are all
		// already mixed, and when the document has no leaf path at start.
		if (this.paraLineSpaceChanged && this.paraAlignChanged && this.styleNameChanged && this.paraLevelChanged) {
			return;
		}

		ElementCursor leafCursor = this.document.getLeafPath(start);
		if (leafCursor == null) {
			return;
		}

		// Markup testing (end1 below) is switched off for app type 2, and for app type 0 when the
		// active mediator has no selected objects.
		boolean determParaAttr = !(MainApp.getInstance().getAppType() == 0
				&& MainApp.getInstance().getActiveMediator().getSelectedObjects() == null
				|| MainApp.getInstance().getAppType() == 2);
		Paragraph lastLeaf = leafCursor.getElement();
		leafBuffer.clear();
		ElementCursor leafPath = leafCursor;

		int aCount = 0;
		int bCount;
		// The walk stops at the first leaf starting at or after end, or once aCount passes 10000
		// paragraph starts or bCount passes 50000 leaves, which bounds the work on very large
		// selections.
		for (bCount = 0; leafCursor != null && leafCursor.getStartOffset2() < end && aCount <= 10000
				&& bCount <= 50000; bCount++) {
			if (debugEnabled && leafCursor != null) {
				String aisaName = styleManager.getAsiaName(leafCursor.getElement());
				String latinName = styleManager.getLatinName(leafCursor.getElement());
				System.out.print("\nleaf[" + bCount + "]: " + leafCursor.getStartOffset2() + "--"
						+ leafCursor.getEndOffset() + "  aisaName: " + aisaName + " latinName: " + latinName);
			}
			Paragraph paragraph = leafCursor.getElement();
			Paragraph lastParagraph = leafCursor.element;

			// A leaf counts as a paragraph start when it is the first leaf scanned or begins at
			// its paragraph's start offset; only such leaves update paragraph attributes in
			// updateLeafState.
			boolean isStart = lastLeaf == paragraph
					|| lastParagraph.getStartOffset(this.document) == leafCursor.getStartOffset2();
			if (isStart) {
				aCount++;
			}

			// The length passed is the leaf's part up to end: a leaf 10 to 20 with end 15 gives 5.
			boolean end1 = determParaAttr && WPControlHelper.isMarkupLeaf(paragraph,
					(int) (Math.min(end, leafCursor.getEndOffset()) - leafCursor.getStartOffset2()));
			// The cursor's element field is passed first and its getElement() third; a true result
			// means every tracked attribute is mixed, so the scan stops early.
			if (this.updateLeafState(lastParagraph, isStart, paragraph, leafCursor, start, end, end1)) {
				ElementCursor.recycle(leafPath);
				return;
			}

			// leafPath follows the last non-null cursor, so the recycle call after the loop gets a
			// live cursor rather than the null that next() returns at the end.
			leafCursor = leafCursor.next();

			if (leafCursor != null) {
				leafPath = leafCursor;
			}
		}
		ElementCursor.recycle(leafPath);

		if (debugEnabled) {
			String s1, s2 = null;
			if (aCount == 10000) {
				s1 = "\n para遍历个数 " + aCount + " 没有全部遍历";
			} else if (aCount >= 10000) {
				s1 = null;
			} else {
				s1 = "\n para遍历个数 " + aCount + " 全部遍历";
			}
			if (bCount >= 50000) {
				s2 = "\n leaf遍历个数 " + bCount + " 没有全部遍历";
			} else if (bCount < 50000) {
				s2 = "\n leaf遍历个数 " + bCount + " 全部遍历";
			}
			System.out.println(s1 + s2);
		}
	}

	/**
	 * Uses the same table logic as canEditTable but is blocked by the span, special-range,
	 * multi-select and locked slots; inside a protected table only a collapsed selection is
	 * allowed.
	 */
	@Override
	public boolean canEditTableRow() {
		boolean result = false;
		if (!this.stateFlags[idxSpan] && !this.stateFlags[idxSpecialRange] && !this.stateFlags[idxMultiSelectMode]
				&& !this.stateFlags[idxLocked]) {
			if (this.stateFlags[idxFlag39]) {
				return false;
			}
			if (!this.stateFlags[idxTableMode]) {
				return true;
			}
			TableModel table = TableUtils.getTableContaining(this.selectionStart, this.document);
			if (table == null) {
				return true;
			}
			if (!table.getTableAttr().isProtected() || this.selectionStart == this.selectionEnd) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Needs canEditColumns, no comment context at selectionStart, and a start that is not at an
	 * object of type 3 or 4.
	 */
	@Override
	public boolean canEditSection() {
		if (!this.canEditColumns()) {
			return false;
		}
		return !WPControlHelper.isCommentContext(word, this.selectionStart) && !this.stateFlags[idxObjectType3]
				&& !this.stateFlags[idxObjectType4];
	}

	/**
	 * Reads the style's character zoom, but when the paragraph set has a text adjust width above
	 * 0, the adjust-width handler's zoom at offset is returned instead. updateLeafState calls it
	 * with the leaf's start offset.
	 */
	public float getCharZoomAt(AttributeSet2 paraSet, short[] paraAtts, short[] leafAtts, long offset, boolean hasLink) {
		float v = this.styleManager.getCharZoom(paraAtts, leafAtts, hasLink);

		// 调整文字宽时取实际字间距
		return this.styleManager.getTextAdjustWidth(paraSet) > 0
				? ((AWHandler) this.document.getHandler(21)).getCharZoom(word, offset)
				: v;
	}

	@Override
	public void updateProcessor(STWord word, int type) {
		if (word == null) {
			return;
		}
		WordProcessor processor = (WordProcessor) ContentTypeUtil.getProcessor(word);
	}

	@Override
	public void setStatusText(String text) {
		if (text != null) {
			WPControlHelper.isEditComponent(componentType);
		}
	}

	@Override
	public void setEnabledState(boolean enabled) {}

	/**
	 * Fills every stateFlags slot the predicates read, so it must run before any button update.
	 * The table-mode slot is set first because the cell, diagonal, locked and diagonal-header
	 * slots are computed only when it is true and are forced false otherwise. Object types 0 to 4
	 * at start each set one slot; for type 5 the restriction test uses the offset of the shape
	 * found at selectionEnd instead of selectionEnd itself.
	 */
	@Override
	public void updateSelectionFlags(long[] ranges, long start, long end) {
		this.stateFlags[idxTableMode] = AttrApplier.hasTables(word.getDocument());
		int objectType = WPControlHelper.getObjectTypeValue(start);
		long offset = this.selectionEnd;
		if (objectType == 5) {
			EditableObject object = TableHelper.findObjectAt(word.getDocument(), offset);
			offset = WPShapeUtil.getShapeOffset(this.document, object);
		}
		this.stateFlags[idxViewType] = this.checkViewType();
		this.stateFlags[idxFlag1] = this.checkFlag1();
		this.stateFlags[idxFlag36] = this.isRestrictedAt(offset);
		this.stateFlags[idxMode3] = this.checkMode3();
		this.stateFlags[idxObjectType0] = objectType == 0;
		this.stateFlags[idxFlag31] = objectType == 1;
		this.stateFlags[idxFlag33] = objectType == 2;
		this.stateFlags[idxObjectType3] = objectType == 3;
		this.stateFlags[idxObjectType4] = objectType == 4;
		if (this.stateFlags[idxTableMode]) {
			int selectionType = FTControlUtil.getSelectionType(word, (byte) 0);
			// Selection types map onto overlapping slots: 0 or 1 sets cell A; 5 sets B, C, D and
			// diagonal together; 6 and 8 set only B; 2, 3 and 4 set C, D and diagonal
			// respectively.
			this.stateFlags[idxCellA] = selectionType == 0 || selectionType == 1;
			this.stateFlags[idxCellB] = selectionType == 6 || selectionType == 5 || selectionType == 8;
			this.stateFlags[idxCellC] = selectionType == 2 || selectionType == 5;
			this.stateFlags[idxCellD] = selectionType == 3 || selectionType == 5;
			this.stateFlags[idxDiagonal] = selectionType == 4 || selectionType == 5;
			this.stateFlags[idxLocked] = TableUtils.isInTable(start, this.document);
			this.stateFlags[idxDiagonalHeader] = FTControlUtil.isDiagonalHeader(word, start);
		} else {
			this.stateFlags[idxCellA] = false;
			this.stateFlags[idxCellB] = false;
			this.stateFlags[idxCellC] = false;
			this.stateFlags[idxCellD] = false;
			this.stateFlags[idxDiagonal] = false;
			this.stateFlags[idxLocked] = false;
			this.stateFlags[idxDiagonalHeader] = false;
		}
		this.stateFlags[idxSpan] = this.isSpanRange(start, end);
		this.stateFlags[idxEditState] = this.getEditState() == 1;
		// Handlers 13, 1 and 3 are consulted only when the document has fields, link ranges or
		// comments; otherwise their slots are cleared, so values from an earlier selection do not
		// remain.
		if (FUtilities.hasField(this.document)) {
			TOCHandler handler = (TOCHandler) this.document.getHandler(13);
			this.stateFlags[idxToc] = handler.hasToc(start, end);
		} else {
			this.stateFlags[idxToc] = false;
		}
		if (this.document.existHandler(1)) {
			LinkRangeHandler handler = (LinkRangeHandler) this.document.getHandler(1);
			this.stateFlags[idxPasteLink] = handler.overlapsLinkRange(ranges);
		} else {
			this.stateFlags[idxPasteLink] = false;
		}
		this.stateFlags[idxSpecialRange] = this.isSpecialRange(start, end);
		if (FUtilities.hasComments(this.document, -1L)) {
			CommentHandler handler = (CommentHandler) this.document.getHandler(3);
			this.stateFlags[idxComment] = handler.hasComment(start, end);
		} else {
			this.stateFlags[idxComment] = false;
		}
		Paragraph section = this.document.getSection(this.selectionStart);
		// The character-grid slot is true only for section grid type 3, read at selectionStart
		// rather than at the start argument.
		int gridType = this.styleManager.getGridType(this.styleManager.getSectionGrid(section));
		this.stateFlags[idxCharGrid] = gridType == 3;
		this.stateFlags[idxReadOnly] = this.isReadOnlyRange(start, end);
		this.stateFlags[idxMultiSelectMode] = word.isMultiSelectMode();
		this.stateFlags[idxMultiHyperlink] = this.hasHiddenRanges(ranges);
		this.stateFlags[idxSpecialMode] = this.hasSelectedFloatingShape(word);
		// idxFlag39 is true when the caret's layout view has type 66; canEditTable, canInsertBreak
		// and hasDiffRange depend on it.
		this.stateFlags[idxFlag39] = this.updateIndentButtons();
	}

	/**
	 * Entry point for a shape selection. After updateAll it marks the selection active and removes
	 * duplicates, then processSelectedObjects merges the formatting and publishes it through
	 * onCleared; updateStyleFromObjects runs afterwards and only sets the style name shown for all
	 * objects.
	 */
	@Override
	public void applyShapes(EditableObject[] objects, int type) {
		if (objects == null) {
			return;
		}

		this.updateAll();
		this.selectionActive = true;

		objects[0].getLayoutType();

		this.isShapeComponentType(type);

		// 过滤重复对象
		EditableObject[] infos = ShapeUtils.filterObjects(objects);

		this.processSelectedObjects(infos);

		// 设置文字样式名称
		this.updateStyleFromObjects(infos);

		// 设置列表类型
		this.setListTypeState(BNUtility.getSelectListType(this.word));

		this.updateRange(this.selectionStart, this.selectionEnd);
		this.setButtonState(578, this.canInsertNote());
	}

	/**
	 * Rebuilds stateFlags and leafBuffer, then scans each non-null editor's range, rebinding word,
	 * document and styleManager each time, so after the loop they belong to the last non-null
	 * editor. If at least one editor was scanned and textChanged is still true, the input and
	 * character attributes at the last editor's start are refreshed; otherwise onCleared publishes
	 * the merged values.
	 */
	@Override
	public void applyTextEditors(TextEditor[] editors) {
		if (editors == null) {
			return;
		}
		this.resetState();
		this.stateFlags = new boolean[42];
		this.leafBuffer = new Vector<>();
		this.selectionActive = true;
		int count = 0;
		for (int i = 0; i < editors.length && !this.isAllDone(); i++) {
			if (editors[i] != null) {
				count++;
				this.word = editors[i].getEWord();
				this.document = (WPDocument) this.word.getDocument();
				this.styleManager = (AttributeStyleManager) this.document.getAttributeStyleManager();
				this.selectionStart = editors[i].getRange().getStartOffset(this.document);
				this.selectionEnd = editors[i].getRange().getEndOffset(this.document);
				this.scanLeafPaths(this.selectionStart, this.selectionEnd);
				this.updateSectionDirection(this.selectionStart);
			}
		}
		if (count > 0 && this.textChanged) {
			if (this.word != null) {
				SimpleAttributeSet set = (SimpleAttributeSet) this.word.getInputAttrManager().getAttributes2(this.selectionStart);
				this.word.setInputAttrbutes(set);
				if (isOffsetInArea(this.document, this.selectionStart)) {
					this.updateCharAttrsAt(this.selectionStart);
				} else {
					System.out.println("编辑器Offset" + this.selectionStart + "位置不合法");
				}
			}
		} else {
			this.onCleared();
		}
	}

	/**
	 * Works out the displayed character state at offset from two sources: the passed leaf and
	 * paragraph arrays, and the word's current input attributes (temp). The values stored in the
	 * fields come from temp, with attParent as the second source, except for the font-name case
	 * handled below; the final font name is chosen by WPControlHelper.selectFontName from the
	 * character at offset. Does nothing when either array is null.
	 */
	@Override
	public void setCharAttrsAt(short[] att, short[] attParent, long offset, boolean hasLink) {
		if (att != null && attParent != null) {
			SimpleAttributeSet sets = (SimpleAttributeSet) word.getInputAttributes();
			this.styleManager.getStyleName(this.styleManager.getBasedStyle(att));
			this.styleManager.getFontSize(att, attParent, hasLink);
			String latinName = this.styleManager.getLatinName(att, attParent, hasLink);
			String asiaName = this.styleManager.getAsiaName(att, attParent, hasLink);
			String complexName = this.styleManager.getComplexTextName(att, attParent, hasLink);
			this.styleManager.isBold(att, attParent, hasLink);
			this.styleManager.isItalic(att, attParent, hasLink);
			this.styleManager.getUnderlineType(att, attParent, hasLink);
			this.styleManager.getUnderlineColor(att, attParent, hasLink);
			this.styleManager.getFontColor(att, attParent, hasLink);
			this.styleManager.getHighlightColor(att);
			short[] charShading = this.styleManager.getCharShading(att, attParent, hasLink);
			this.getBorderObj(att, attParent, hasLink);
			this.setShadingState(charShading);
			this.setBorderState(charShading);
			this.styleManager.getStrikeType(att, attParent, hasLink);
			this.styleManager.getScriptType(att, attParent, hasLink);
			this.styleManager.getDecorateType(att, attParent, hasLink);
			CharAttrs.getCharSize(this.styleManager, att);
			this.styleManager.getCapsType(att, attParent, hasLink);
			this.styleManager.isHidden(att, attParent, hasLink);
			this.styleManager.getCharZoom(att, attParent, hasLink);
			this.styleManager.hasEmphasisMark(att, attParent, hasLink);
			// A complex-script character at offset switches bold, italic and size to their
			// complex-text variants.
			char ch = this.document.getChar(offset);
			boolean complexScript = FontNameUtil.isComplexScript(ch);
			word.getInputAttrManager().updateCurrentAttrs();
			short[] temp = sets.getAttributes(this.document);

			FileLink hyperLink = this.styleManager.getHyperLink(sets);
			boolean temLink;
			// temLink follows the input attributes' own hyperlink, independently of the hasLink
			// passed in for the leaf.
			if (hyperLink != null && hyperLink.isModified()) {
				temLink = true;
			} else {
				temLink = false;
			}

			// 输入属性中没有字体名而选中文字中有时，取选中文字的字体名
			String latinText = AttributeTextBuilder.containsAttrId(temp, 106) || !AttributeTextBuilder.containsAttrId(att, 106)
					? this.styleManager.getLatinName(temp, attParent, temLink) : latinName;
			String aisaText = AttributeTextBuilder.containsAttrId(temp, 107) || !AttributeTextBuilder.containsAttrId(att, 107)
					? this.styleManager.getAsiaName(temp, attParent, temLink) : asiaName;
			String complexText = AttributeTextBuilder.containsAttrId(temp, 108) || !AttributeTextBuilder.containsAttrId(att, 108)
					? this.styleManager.getComplexTextName(temp, attParent, temLink) : complexName;
			AttributeTextBuilder.containsAttrId(temp, -306);
			boolean isBold = complexScript ? this.styleManager.isBoldComplexText(temp, attParent, temLink)
					: this.styleManager.isBold(temp, attParent, temLink);
			AttributeTextBuilder.containsAttrId(temp, -305);
			boolean isItalic = complexScript ? this.styleManager.isItalicComplexText(temp, attParent, temLink)
					: this.styleManager.isItalic(temp, attParent, temLink);
			AttributeTextBuilder.containsAttrId(temp, -304);
			float size = complexScript ? this.styleManager.getFontSizeComplexText(temp, attParent, temLink)
					: this.styleManager.getFontSize(temp, attParent, temLink);
			AttributeTextBuilder.containsAttrId(temp, -303);
			com.android.a.a.g color = this.styleManager.getFontColor(temp, attParent, temLink);
			AttributeTextBuilder.containsAttrId(temp, -287);
			com.android.a.a.g highlightColor = this.styleManager.getHighlightColor(temp);
			AttributeTextBuilder.containsAttrId(temp, 51);
			Object borderObj = this.getBorderObj(temp, attParent, temLink);
			AttributeTextBuilder.containsAttrId(temp, 62);
			Object fgStrot = this.getShadingForegroundAt(temp, attParent, temLink);
			com.android.a.a.g shadingColor = this.getCharShadingColor(temp, attParent, temLink);
			AttributeTextBuilder.containsAttrId(temp, -301);
			int lineType = this.styleManager.getUnderlineType(temp, attParent, temLink);
			AttributeTextBuilder.containsAttrId(temp, -299);
			com.android.a.a.g lineColor = this.styleManager.getUnderlineColor(temp, attParent, temLink);
			AttributeTextBuilder.containsAttrId(temp, -298);
			int strikeType = this.styleManager.getStrikeType(temp, attParent, temLink);
			AttributeTextBuilder.containsAttrId(temp, -297);
			int scriptType = this.styleManager.getScriptType(temp, attParent, temLink);
			AttributeTextBuilder.containsAttrId(temp, -296);
			int decorateType = this.styleManager.getDecorateType(temp, attParent, temLink);
			AttributeTextBuilder.containsAttrId(temp, -279);
			int emphasis = this.styleManager.hasEmphasisMark(temp, attParent, temLink);
			AttributeTextBuilder.containsAttrId(temp, -295);
			int capsType = this.styleManager.getCapsType(temp, attParent, temLink);
			AttributeTextBuilder.containsAttrId(temp, -294);
			boolean isHidden = this.styleManager.isHidden(temp, attParent, temLink);
			AttributeTextBuilder.containsAttrId(temp, -290);
			float zoom = this.styleManager.getCharZoom(temp, attParent, temLink);
			AttributeTextBuilder.containsAttrId(temp, -511);
			boolean isChecked = this.styleManager.getAttribute(temp, -511) > 0;
			// As in getCharZoomAt, a positive text adjust width on the input attributes replaces
			// the zoom with the adjust-width handler's value at offset.
			float d = this.styleManager.getTextAdjustWidth(sets) > 0
					? ((AWHandler) this.document.getHandler(21)).getCharZoom(word, offset) : zoom;
			String name = this.styleManager.getStyleName(this.styleManager.getBasedStyle(temp));

			this.strikeDouble = strikeType == 2;
			this.strikeSingle = strikeType == 1;
			this.superscript = scriptType == 1;
			this.subscript = scriptType == 2;
			// decorated is true for decorate types 1 and 3, or when attribute -511 is positive;
			// decorateFlag23 covers types 2 and 3, so type 3 sets both.
			this.decorated = decorateType == 1 || decorateType == 3 || isChecked;
			this.decorateFlag23 = decorateType == 2 || decorateType == 3;
			this.decorateFlag4 = decorateType == 4;
			this.decorateFlag8 = decorateType == 8;
			this.capsAll = capsType == 1;
			this.capsSmall = capsType == 2;
			this.hidden = isHidden;
			this.emphasisMark = emphasis == 1;
			this.latinFontName = WPControlHelper.selectFontName(this.document, ch, att, attParent, hasLink, latinText,
					aisaText, complexText);
			this.fontSize = size;
			this.boldState = isBold;
			this.italicState = isItalic;
			this.underlineType = lineType;
			this.underlineColor = lineColor;
			this.extraColor = highlightColor;
			this.fontColor = color;
			this.shadingForeground = fgStrot;
			this.borderColor = borderObj;
			this.charShadingColor = shadingColor;
			this.basedStyleName = name;
			this.charZoom = d;
		}
	}

	/**
	 * Returns hasDiffRange for the range and uses it for buttons 820, 191 and 569, and, combined
	 * with the idxFlag36 test, for 217; the long list of other buttons follows idxFlag36 alone.
	 * When the table-mode slot is clear but TableUtils still finds tables, a pending add index on
	 * the table cell editor is reset to -1.
	 */
	@Override
	protected boolean updateStateFlags(long startOffset, long endOffset) {
		boolean canEdit = this.hasDiffRange(startOffset, endOffset);
		boolean isEnableControl = !this.stateFlags[idxFlag36];

		this.setButtonState(820, canEdit);
		this.setButtonState(191, canEdit);
		this.setButtonState(569, canEdit);
		this.setButtonState(291, isEnableControl);
		this.setButtonState(510, isEnableControl);
		this.setButtonState(192, isEnableControl);
		this.setButtonState(193, isEnableControl);
		this.setButtonState(194, isEnableControl);
		this.setButtonState(195, isEnableControl);
		this.setButtonState(196, isEnableControl);
		this.setButtonState(863, isEnableControl);
		this.setButtonState(862, isEnableControl);
		this.setButtonState(197, isEnableControl);
		this.setButtonState(198, isEnableControl);
		this.setButtonState(199, isEnableControl);
		this.setButtonState(200, isEnableControl);
		this.setButtonState(201, isEnableControl);
		this.setButtonState(202, isEnableControl);
		this.setButtonState(203, isEnableControl);
		this.setButtonState(204, isEnableControl);
		this.setButtonState(205, isEnableControl);
		this.setButtonState(206, isEnableControl);
		this.setButtonState(207, isEnableControl);
		this.setButtonState(208, isEnableControl);
		this.setButtonState(209, isEnableControl);
		this.setButtonState(210, isEnableControl);
		this.setButtonState(211, isEnableControl);
		this.setButtonState(212, isEnableControl);
		this.setButtonState(213, isEnableControl);
		this.setButtonState(215, isEnableControl);
		this.setButtonState(216, isEnableControl);
		this.setButtonState(217, isEnableControl && canEdit);
		this.setButtonState(218, isEnableControl);
		this.setButtonState(219, isEnableControl);
		this.setButtonState(220, isEnableControl);
		this.setButtonState(221, isEnableControl);
		this.setButtonState(222, isEnableControl);
		this.setButtonState(819, isEnableControl);
		this.setButtonState(520, isEnableControl);
		this.setButtonState(521, isEnableControl);
		this.setButtonState(522, isEnableControl);
		this.setButtonState(509, isEnableControl);
		this.setButtonState(508, isEnableControl);
		this.setButtonState(223, isEnableControl);
		this.setButtonState(106, isEnableControl);

		if (!this.stateFlags[idxTableMode] && TableUtils.hasTables(word.getDocument())) {
			TableCellEditor te = word.getFTState();
			if (te != null && te.getAddIndex() != -1) {
				te.setAddIndex(-1);
			}
		}
		return canEdit;
	}

	/**
	 * True when offset is non-negative and lies in [areaStart, areaEnd) of the area containing it;
	 * with an area 100 to 200, offsets 100 and 199 pass and 200 fails. updateWPStatus2 stops
	 * before any button update when the selection start fails this test.
	 */
	@Override
	public boolean isOffsetInArea(Document2 doc, long offset) {
		if (offset < 0 || offset >= AttrApplier.getAreaEnd(doc, offset)
				|| offset < AttrApplier.getAreaStart(doc, offset)) {
			return false;
		}
		return true;
	}

	// 合并当前 leaf 的段落与字符属性，全部出现差异时返回 true
	@Override
	protected boolean updateLeafState(Paragraph paragraph, boolean isLastLeaf, Paragraph lastParagraph,
			ElementCursor leafCursor, long start, long end, boolean inTable) {
		// Folds one leaf into the running state. Each attribute follows one pattern: while its
		// Pending flag is set, the leaf's value is stored and Pending is cleared; afterwards a
		// different value replaces it with a mixed marker (-1, null, false, an empty string or
		// Boolean.FALSE) and sets Changed, after which it is no longer compared. Example: font
		// sizes 12 then 14 give fontSize -1 with fontSizeChanged set. Paragraph attributes are
		// folded only at paragraph-start leaves, character attributes only for leaves passing the
		// text test below.
		AttributeSet2 paraSet = paragraph.getAttributes();
		AttributeSet2 lastParaSet = lastParagraph.getAttributes();
		boolean done = false;
		if (paraSet != null && lastParaSet != null) {
			short[] lastLeafAttrs = lastParaSet.getAttributes(this.document);
			short[] leafAttrs = paraSet.getAttributes(this.document);

			FileLink hyperLink = this.styleManager.getHyperLink(lastParaSet);
			boolean hyperLink2 = hyperLink != null && hyperLink.isModified();

			// Paragraph attributes are compared only at a paragraph-start leaf and only while at
			// least one of line spacing, alignment, style name or level is still common.
			if (isLastLeaf && (!this.paraLineSpaceChanged || !this.paraAlignChanged || !this.styleNameChanged
					|| !this.paraLevelChanged)) {
				// Here the flag roles are swapped: chineseAlignChanged acts as the first-value
				// trigger and chineseAlignPending as the mixed marker.
				if (this.chineseAlignChanged) {
					this.chineseAlignType = this.styleManager.getChineseAlignType(leafAttrs);
					this.chineseAlignChanged = false;
				} else if (!this.chineseAlignPending && this.chineseAlignType != this.styleManager.getChineseAlignType(leafAttrs)) {
					this.chineseAlignType = -1;
					this.chineseAlignPending = true;
				}
				if (this.styleNamePending) {
					this.styleName = this.styleManager.getStyleName(this.styleManager.getBasedStyle(leafAttrs));
					this.styleNamePending = false;
				} else if (!this.styleNameChanged) {
					String sName = this.styleManager.getStyleName(this.styleManager.getBasedStyle(leafAttrs));
					if (this.styleName != null && sName != null && !this.styleName.equals(sName)) {
						this.styleName = "";
						this.styleNameChanged = true;
					}

					// A null name on one side and a non-null name on the other also counts as
					// mixed; two nulls stay common.
					if ((this.styleName == null && sName != null) || (this.styleName != null && sName == null)) {
						this.styleName = "";
						this.styleNameChanged = true;
					}
				}

				if (this.paraAlignPending) {
					this.paraAlignType = this.styleManager.getParaAlignType(leafAttrs);
					this.paraAlignPending = false;
				} else if (!this.paraAlignChanged && this.paraAlignType != this.styleManager.getParaAlignType(leafAttrs)) {
					this.paraAlignType = -1;
					this.paraAlignChanged = true;
				}
				if (this.directionPending) {
					this.direction = this.styleManager.getDirection(leafAttrs);
					this.directionPending = false;
				} else if (!this.directionChanged && this.direction != this.styleManager.getDirection(leafAttrs)) {
					this.direction = -1;
					this.directionChanged = true;
				}

				if (this.paraLineSpacePending) {
					this.paraLineSpaceType = this.styleManager.getParaLineSpaceType(leafAttrs);
					this.paraLineSpaceValue = this.styleManager.getParaLineSpaceValue(leafAttrs);
					this.paraLineSpacePending = false;
				} else if (!this.paraLineSpaceChanged) {
					int value = this.styleManager.getParaLineSpaceType(leafAttrs);
					if (this.paraLineSpaceType != value) {
						this.paraLineSpaceType = -1;
						this.paraLineSpaceValue = -1.0F;
						this.paraLineSpaceChanged = true;
					} else if (this.paraLineSpaceType == value) {
						if (this.paraLineSpaceType == 5) {
							float v2 = this.styleManager.getParaLineSpaceValue(leafAttrs);
							if (this.paraLineSpaceValue != v2) {
								this.paraLineSpaceType = -1;
								this.paraLineSpaceValue = -1.0F;
								this.paraLineSpaceChanged = true;
							}
						}
					}
				}
				if (this.paraLevelPending) {
					this.paraLevel = this.styleManager.getParaLevel(leafAttrs);
					this.paraLevelPending = false;
				} else if (!this.paraLevelChanged && this.paraLevel != this.styleManager.getParaLevel(leafAttrs)) {
					this.paraLevel = -1;
					this.paraLevelChanged = true;
				}
			}
			// Tested on every leaf, not only at paragraph starts; any special type other than -48
			// and 1 sets it.
			if (!this.hasParaSpecial) {
				int special = this.styleManager.getParaSpecialType(leafAttrs);
				this.hasParaSpecial = special != -48 && special != 1;
			}

			// Becomes true when either the leaf array or the paragraph set carries a revision, and
			// is then kept for the rest of the scan.
			if (!this.revisionFlag) {
				this.revisionFlag = this.styleManager.getRevision(lastLeafAttrs) != null
						|| this.styleManager.getRevision(paraSet) != null;
			}

			// The leaf's characters are clipped to the selected part. For a leaf 10 to 20 (10
			// chars) and selection 12 to 15, the end lies inside, so the first copy uses indices 0
			// and 10 - (20 - 15) = 5; since the leaf also starts before 12, text is then taken
			// with indices 12 - 10 = 2 and 15 - 10 = 5.
			char[] charArray = ((TextLeafElement) lastParagraph).getCharsRaw();
			int length = charArray.length;
			long lSize = leafCursor.getStartOffset2();
			long size = leafCursor.getEndOffset();
			if (size > end) {
				charArray = this.copyChars(0, (int) (length - (size - end)), charArray);
			} else if (lSize < start) {
				charArray = this.copyChars((int) (start - lSize), length, charArray);
			}
			char[] text = lSize < start && size > end
					? this.copyChars((int) (start - lSize), (int) (end - lSize), charArray) : charArray;
			boolean lineBreakChar = WPControlHelper.isLineBreakOnly(text);
			boolean special = isSpecialLeaf(lastParagraph);

			// Outside tables, a leaf that has real text and is not a special autoshape clears
			// textChanged and is merged into the character state. A leaf holding a single CR or LF
			// also counts. So does any leaf when no selection is active.
			if (!inTable && (!lineBreakChar && !special || !this.selectionActive
					|| text.length == 1 && (text[0] == '\r' || text[0] == '\n'))) {
				this.textChanged = false;

				// For a united-character leaf, different names from the two chooseFontName modes
				// (0 and 1) make the font name mixed at once.
				if (!this.latinFontChanged && this.styleManager.isUnitedChar(lastLeafAttrs)
						&& !this.chooseFontName(this.document, lastLeafAttrs, leafAttrs, hyperLink2, text, 0)
								.equals(this.chooseFontName(this.document, lastLeafAttrs, leafAttrs, hyperLink2, text, 1))) {
					this.latinFontPending = false;
					this.latinFontChanged = true;
					this.latinFontName = "";
				}

				// A united-character leaf whose computed size differs from its united-character
				// size also marks the size mixed.
				if (!this.fontSizeChanged && this.styleManager.isUnitedChar(lastParagraph)
						&& this.getFontSizeFromAttrs(lastLeafAttrs, leafAttrs, hyperLink2)
								!= this.styleManager.getUnitedCharFontSize(lastLeafAttrs)) {
					this.fontSize = -1.0F;
					this.fontSizePending = false;
					this.fontSizeChanged = true;
				}

				// The based style name repeats the style-name logic but reads leaf attributes for
				// every merged leaf, not only at paragraph starts.
				if (this.basedStylePending) {
					this.basedStyleName = this.styleManager.getStyleName(this.styleManager.getBasedStyle(lastLeafAttrs));
					this.basedStylePending = false;
				} else if (!this.basedStyleChanged) {
					String sName = this.styleManager.getStyleName(this.styleManager.getBasedStyle(lastLeafAttrs));
					if (this.basedStyleName != null && sName != null && !this.basedStyleName.equals(sName)) {
						this.basedStyleName = "";
						this.basedStyleChanged = true;
					}

					if (this.basedStyleName == null && sName != null || this.basedStyleName != null && sName == null) {
						this.basedStyleName = "";
						this.basedStyleChanged = true;
					}
				}

				// When the united-character test above marked the name mixed, it also cleared
				// latinFontPending, so neither branch here changes the empty name.
				if (this.latinFontPending) {
					this.latinFontName = this.chooseFontName(this.document, lastLeafAttrs, leafAttrs, hyperLink2, text, 0);
					this.latinFontPending = false;
				} else if (!this.latinFontChanged
						&& !this.chooseFontName(this.document, lastLeafAttrs, leafAttrs, hyperLink2, text, 0).equals(this.latinFontName)) {
					this.latinFontName = "";
					this.latinFontChanged = true;
				}

				if (this.fontSizePending) {
					this.fontSize = this.getFontSizeFromAttrs(lastLeafAttrs, leafAttrs, hyperLink2);
					this.fontSizePending = false;
				} else if (!this.fontSizeChanged && this.fontSize != this.getFontSizeFromAttrs(lastLeafAttrs, leafAttrs, hyperLink2)) {
					this.fontSize = -1.0F;
					this.fontSizeChanged = true;
				}

				if (this.boldPending) {
					this.boldState = this.isBoldAt(lastLeafAttrs, leafAttrs, hyperLink2);
					this.boldPending = false;
				} else if (!this.boldChanged && this.boldState != this.isBoldAt(lastLeafAttrs, leafAttrs, hyperLink2)) {
					this.boldState = false;
					this.boldChanged = true;
				}

				if (this.italicPending) {
					this.italicState = this.isItalicAt(lastLeafAttrs, leafAttrs, hyperLink2);
					this.italicPending = false;
				} else if (!this.italicChanged && this.italicState != this.isItalicAt(lastLeafAttrs, leafAttrs, hyperLink2)) {
					this.italicState = false;
					this.italicChanged = true;
				}

				if (this.extraPending) {
					this.extraColor = this.styleManager.getHighlightColor(lastLeafAttrs);
					this.extraPending = false;
				} else if (!this.extraFlag && this.extraColor != null
						&& this.extraColor != this.styleManager.getHighlightColor(lastLeafAttrs)) {
					this.extraColor = null;
					this.extraFlag = true;
				}

				if (this.fontColorPending) {
					this.fontColor = this.styleManager.getFontColor(lastLeafAttrs, leafAttrs, hyperLink2);
					this.fontColorPending = false;
				} else if (!this.fontColorChanged && this.fontColor != null
						&& this.fontColor != this.styleManager.getFontColor(lastLeafAttrs, leafAttrs, hyperLink2)) {
					this.fontColor = null;
					this.fontColorChanged = true;
				}

				if (this.fontColorSchemePending) {
					this.fontColorScheme = this.styleManager.getFontColorScheme(lastParaSet, paraSet);
					this.fontColorSchemePending = false;
				} else if (!this.fontColorSchemeChanged
						&& this.fontColorScheme != this.styleManager.getFontColorScheme(lastLeafAttrs, leafAttrs, hyperLink2)) {
					this.fontColorScheme = -1;
					this.fontColorSchemeChanged = true;
				}
				// Shading foreground and border have no Changed guard, so each later leaf whose
				// object differs sets them to Boolean.FALSE again.
				if (this.shadingForegroundPending) {
					this.shadingForeground = this.getShadingForegroundAt(lastLeafAttrs, leafAttrs, hyperLink2);
					this.shadingForegroundPending = false;
				} else if (this.shadingForeground != this.getShadingForegroundAt(lastLeafAttrs, leafAttrs, hyperLink2)) {
					this.shadingForeground = Boolean.FALSE;
					this.shadingForegroundChanged = true;
				}
				if (this.borderColorPending) {
					this.borderColor = this.getBorderObj(lastLeafAttrs, leafAttrs, hyperLink2);
					this.borderColorPending = false;
				} else if (this.borderColor != this.getBorderObj(lastLeafAttrs, leafAttrs, hyperLink2)) {
					this.borderColor = Boolean.FALSE;
					this.borderColorChanged = true;
				}

				if (this.underlineTypePending) {
					this.underlineType = this.styleManager.getUnderlineType(lastLeafAttrs, leafAttrs, hyperLink2);
					this.underlineTypePending = false;
				} else if (!this.underlineTypeChanged
						&& this.underlineType != this.styleManager.getUnderlineType(lastLeafAttrs, leafAttrs, hyperLink2)) {
					this.underlineType = -1;
					this.underlineTypeChanged = true;
				}

				if (this.underlineColorPending) {
					this.underlineColor = this.styleManager.getUnderlineColor(lastLeafAttrs, leafAttrs, hyperLink2);
					this.underlineColorPending = false;
				} else if (!this.underlineColorChanged && this.underlineColor != null
						&& !this.underlineColor.equals(this.styleManager.getUnderlineColor(lastLeafAttrs, leafAttrs, hyperLink2))) {
					this.underlineColor = null;
					this.underlineColorChanged = true;
				}

				if (this.strikeDoublePending) {
					this.strikeDouble = this.styleManager.getStrikeType(lastLeafAttrs, leafAttrs, hyperLink2) == 2;
					this.strikeDoublePending = false;
				} else if (!this.strikeDoubleChanged
						&& this.strikeDouble != (this.styleManager.getStrikeType(lastLeafAttrs, leafAttrs, hyperLink2) == 2)) {
					this.strikeDouble = false;
					this.strikeDoubleChanged = true;
				}

				if (this.strikeSinglePending) {
					this.strikeSingle = this.styleManager.getStrikeType(lastLeafAttrs, leafAttrs, hyperLink2) == 1;
					this.strikeSinglePending = false;
				} else if (!this.strikeSingleChanged
						&& this.strikeSingle != (this.styleManager.getStrikeType(lastLeafAttrs, leafAttrs, hyperLink2) == 1)) {
					this.strikeSingle = false;
					this.strikeSingleChanged = true;
				}

				if (this.superscriptPending) {
					this.superscript = this.styleManager.getScriptType(lastLeafAttrs, leafAttrs, hyperLink2) == 1;
					this.superscriptPending = false;
				} else if (!this.superscriptChanged
						&& this.superscript != (this.styleManager.getScriptType(lastLeafAttrs, leafAttrs, hyperLink2) == 1)) {
					this.superscript = false;
					this.superscriptChanged = true;
				}

				if (this.subscriptPending) {
					this.subscript = this.styleManager.getScriptType(lastLeafAttrs, leafAttrs, hyperLink2) == 2;
					this.subscriptPending = false;
				} else if (!this.subscriptChanged
						&& this.subscript != (this.styleManager.getScriptType(lastLeafAttrs, leafAttrs, hyperLink2) == 2)) {
					this.subscript = false;
					this.subscriptChanged = true;
				}
				// decorated also turns true when CharAttrs reports a character size above 0 for
				// the leaf.
				if (this.decoratedPending) {
					int v = this.styleManager.getDecorateType(lastLeafAttrs, leafAttrs, hyperLink2);
					boolean sized = CharAttrs.getCharSize(this.styleManager, lastLeafAttrs) > 0;
					this.decorated = v == 1 || v == 3 || sized;
					this.decoratedPending = false;
				} else if (!this.decoratedChanged) {
					int v = this.styleManager.getDecorateType(lastLeafAttrs, leafAttrs, hyperLink2);
					boolean sized = CharAttrs.getCharSize(this.styleManager, lastLeafAttrs) > 0;
					boolean value = v == 1 || v == 3 || sized;
					if (this.decorated != value) {
						this.decorated = false;
						this.decoratedChanged = true;
					}
				}
				if (this.decorateFlag4Pending) {
					this.decorateFlag4 = this.styleManager.getDecorateType(lastLeafAttrs, leafAttrs, hyperLink2) == 4;
					this.decorateFlag4Pending = false;
				} else if (!this.decorateFlag4Changed) {
					boolean value = this.styleManager.getDecorateType(lastLeafAttrs, leafAttrs, hyperLink2) == 4;
					if (this.decorateFlag4 != value) {
						this.decorateFlag4 = false;
						this.decorateFlag4Changed = true;
					}
				}
				if (this.decorateFlag8Pending) {
					this.decorateFlag8 = this.styleManager.getDecorateType(lastLeafAttrs, leafAttrs, hyperLink2) == 8;
					this.decorateFlag8Pending = false;
				} else if (!this.decorateFlag8Changed) {
					boolean value = this.styleManager.getDecorateType(lastLeafAttrs, leafAttrs, hyperLink2) == 8;
					if (this.decorateFlag8 != value) {
						this.decorateFlag8 = false;
						this.decorateFlag8Changed = true;
					}
				}
				if (this.decorateFlag23Pending) {
					int v = this.styleManager.getDecorateType(lastLeafAttrs, leafAttrs, hyperLink2);
					this.decorateFlag23 = v == 2 || v == 3;
					this.decorateFlag23Pending = false;
				} else if (!this.decorateFlag23Changed) {
					int v = this.styleManager.getDecorateType(lastLeafAttrs, leafAttrs, hyperLink2);
					boolean value = v == 2 || v == 3;
					if (this.decorateFlag23 != value) {
						this.decorateFlag23 = false;
						this.decorateFlag23Changed = true;
					}
				}
				if (this.capsAllPending) {
					this.capsAll = this.styleManager.getCapsType(lastLeafAttrs, leafAttrs, hyperLink2) == 1;
					this.capsAllPending = false;
				} else if (!this.capsAllChanged
						&& this.capsAll != (this.styleManager.getCapsType(lastLeafAttrs, leafAttrs, hyperLink2) == 1)) {
					this.capsAll = false;
					this.capsAllChanged = true;
				}
				if (this.capsSmallPending) {
					this.capsSmall = this.styleManager.getCapsType(lastLeafAttrs, leafAttrs, hyperLink2) == 2;
					this.capsSmallPending = false;
				} else if (!this.capsSmallChanged
						&& this.capsSmall != (this.styleManager.getCapsType(lastLeafAttrs, leafAttrs, hyperLink2) == 2)) {
					this.capsSmall = false;
					this.capsSmallChanged = true;
				}
				if (this.hiddenPending) {
					this.hidden = this.styleManager.isHidden(lastLeafAttrs, leafAttrs, hyperLink2);
					this.hiddenPending = false;
				} else if (!this.hiddenChanged && this.hidden != this.styleManager.isHidden(lastLeafAttrs, leafAttrs, hyperLink2)) {
					this.hidden = false;
					this.hiddenChanged = true;
				}
				if (this.emphasisMarkPending) {
					this.emphasisMark = this.styleManager.hasEmphasisMark(lastLeafAttrs, leafAttrs, hyperLink2) == 1;
					this.emphasisMarkPending = false;
				} else if (!this.emphasisMarkChanged
						&& this.emphasisMark != (this.styleManager.hasEmphasisMark(lastParaSet, paraSet) == 1)) {
					this.emphasisMark = false;
					this.emphasisMarkChanged = true;
				}

				// Character zoom is compared at the leaf's start offset lSize, which matters only
				// when adjust width is active (see getCharZoomAt).
				if (this.charZoomPending) {
					this.charZoom = this.getCharZoomAt(lastParaSet, lastLeafAttrs, leafAttrs, lSize, hyperLink2);
					this.charZoomPending = false;
				} else if (!this.charZoomChanged
						&& this.charZoom != this.getCharZoomAt(lastParaSet, lastLeafAttrs, leafAttrs, lSize, hyperLink2)) {
					this.charZoom = -1.0F;
					this.charZoomChanged = true;
				}
			}
			// extraFlag stands for a mixed highlight. Direction, paragraph level, Chinese
			// alignment, font name, font colour scheme, based style and character zoom are not
			// part of this stop test.
			if (this.fontColorChanged && this.strikeDoubleChanged && this.emphasisMarkChanged && this.strikeSingleChanged
					&& this.fontSizeChanged && this.boldChanged && this.italicChanged && this.underlineTypeChanged
					&& this.extraFlag && this.underlineColorChanged && this.superscriptChanged && this.subscriptChanged
					&& this.decoratedChanged && this.decorateFlag4Changed && this.decorateFlag8Changed
					&& this.decorateFlag23Changed && this.capsAllChanged && this.capsSmallChanged && this.hiddenChanged
					&& this.paraLineSpaceChanged && this.paraAlignChanged && this.styleNameChanged) {
				done = true;
			}
		}
		return done;
	}

	public void updateViewButtons3() {}

	/**
	 * Seeds the shared command map: commands 20, 21 and 22 start false and 956 to 969 start true;
	 * onRangeChanged later overwrites 20 to 22.
	 */
	@Override
	public void initCommandStates() {
		HashMap<Integer, Boolean> states = statusInfo.commandStates;
		Boolean disabled = false;
		states.put(22, disabled);
		statusInfo.commandStates.put(20, disabled);
		statusInfo.commandStates.put(21, disabled);
		Boolean enabled = true;
		statusInfo.commandStates.put(956, enabled);
		statusInfo.commandStates.put(957, enabled);
		statusInfo.commandStates.put(958, enabled);
		statusInfo.commandStates.put(959, enabled);
		statusInfo.commandStates.put(960, enabled);
		statusInfo.commandStates.put(961, enabled);
		statusInfo.commandStates.put(962, enabled);
		statusInfo.commandStates.put(963, enabled);
		statusInfo.commandStates.put(964, enabled);
		statusInfo.commandStates.put(965, enabled);
		statusInfo.commandStates.put(966, enabled);
		statusInfo.commandStates.put(967, enabled);
		statusInfo.commandStates.put(968, enabled);
		statusInfo.commandStates.put(969, enabled);
	}

	/**
	 * Derives the text-direction state at offset from the section's text direction and the
	 * paragraph's direction. In table mode, when both selection ends share an FT table, the
	 * containing cell's direction replaces the section's. Directions 1, 2 and 3 give type 1 (at
	 * object types 1 and 2 only if canEditTableCellHook agrees), others type 0; a paragraph
	 * direction of 1 then adds 2. Example: section 1 with paragraph 1 gives 3, section 0 with
	 * paragraph 1 gives 2, and section direction 2 always gives 3.
	 */
	@Override
	public void updateSectionDirection(long offset) {
		Paragraph para = this.document.getSection(offset);
		if (para == null) {
			return;
		}

		AttributeSet2 paraSet = para.getAttributes();
		AttributeSet2 leafSet = this.document.getParagraph(offset).getAttributes();

		int textDirection = this.styleManager.getTextDirection(paraSet);
		int direction = this.styleManager.getDirection(leafSet);

		if (this.stateFlags[idxTableMode]) {
			TableModel table = TableUtils.getTableContaining(offset, this.document);

			if (table != null && FTControlUtil.isInSameFTTable(this.document, this.selectionStart, this.selectionEnd)) {
				ElementContainer cellRef = table.getCell(offset, this.document);
				if (cellRef != null) {
					textDirection = cellRef.getHandler().getTextDirection();
				}
			}
		}
		int type;
		if (textDirection != 0 && textDirection != 4
				&& (!this.stateFlags[idxFlag33] && !this.stateFlags[idxFlag31] || this.canEditTableCellHook())
				&& (textDirection == 1 || textDirection == 2 || textDirection == 3)) {
			type = 1;
		} else {
			type = 0;
		}

		if (!this.stateFlags[idxViewType] && !this.stateFlags[idxMode3]) {
			if (direction == 1) {
				if (type == 0) {
					type = 2;
				} else if (type == 1) {
					type = 3;
				}
			}
			this.setTextDirection(textDirection != 2 ? type : 3);
		} else {
			// With the view-type or mode-3 slot set, direction 0 is used regardless of the
			// section.
			this.setTextDirection(0);
		}
	}

	/**
	 * Component types -8, 7, 109 and 108 count; isSpecialCode delegates here.
	 */
	@Override
	protected boolean isShapeComponentType(int type) {
		return type == -8 || type == 7 || type == 109 || type == 108;
	}

	/**
	 * Maps a caret offset to the position whose character attributes are shown, normally one step
	 * back. Offsets at or before the area start, or at the paragraph start, stay unchanged. In a
	 * comment context the edited comment's text starts two past the first 7 in its text string,
	 * and offsets up to that point stay put. The result passes through adjustShapeOffset; if that
	 * lands outside the area, the raw offset is returned. Example: caret 57 in a paragraph
	 * starting at 50 maps to 56 before the shape adjustment.
	 */
	@Override
	protected long toLogicalOffset(long offset) {
		if (debugEnabled) {
			String text = "物理位置: " + offset + "  对应leaf区间: [" + document.getLeafPath(offset).getStartOffset2()
					+ "," + document.getLeafPath(offset).getEndOffset() + "] 对应段落索引: "
					+ document.getParagraphIndex0(offset);
			System.out.println(text);
		}

		long lastOffset = document.getParagraph(offset).getStartOffset(document);
		long logicalOffset;
		if (WPControlHelper.isCommentContext(word, offset)) {
			EditableObject editComment = ((CommentHandler) document.getHandler(3)).getEditCommentShape(word);

			// With no comment being edited, the raw offset is returned without the shape
			// adjustment.
			if (editComment == null) {
				return offset;
			}

			TextObject to = (TextObject) editComment.getSolidObject();
			long textStart = to.getTextString().indexOf(7) + 2;

			if (offset <= to.getRange().getStartOffset(document) + textStart || offset <= lastOffset) {
				logicalOffset = offset;
			} else {
				logicalOffset = offset - 1L;
			}
		} else if (offset <= AttrApplier.getAreaStart(document, offset) || offset == lastOffset) {
			logicalOffset = offset;
		} else {
			logicalOffset = offset - 1L;
		}
		long sOffset = WPShapeUtil.adjustShapeOffset(document, logicalOffset);
		if (!isOffsetInArea(document, sOffset)) {
			return offset;
		}
		if (debugEnabled) {
			System.out.println("逻辑位置: " + sOffset);
		}
		return sOffset;
	}

	/**
	 * Skips work until both word and document are bound, then holds the document's read lock for
	 * the whole update; the finally block releases it even when the update throws.
	 */
	@Override
	public void updateIfReady() {
		if (this.word == null || this.document == null) {
			return;
		}

		this.document.readLock();
		try {
			this.updateWPStatus2();
		} finally {
			this.document.readUnlock();
		}
	}

	/**
	 * Only text, table and object component types and types 7 and 19 run the selection-based
	 * updates, and the branch taken depends on app type 2, app type 0 or any other. A selection
	 * start outside the main area returns before any of them, which also skips the trailing
	 * refresh calls. Every other component type goes straight to refreshAddType and the checks
	 * after it.
	 */
	@Override
	protected void updateWPStatus2() {
		if (timingEnabled) {
			startTime = System.currentTimeMillis();
		}

		// 根据当前光标位置看是否可编辑
		int componentType = this.word.getComponentType();
		if (ContentTypeUtil.isTextType(componentType) || WPControlHelper.isTableComponentType(componentType)
				|| WPControlHelper.isObjectComponentType(componentType) || componentType == 7
				|| componentType == 19) {
			this.updateAll();

			// 只有光标/选择区在主要区域才可编辑
			if (!this.isOffsetInArea(this.document, this.selectionStart)) {
				return;
			}

			if (MainApp.getInstance().getAppType() == 2) {
				if (WPControlHelper.isObjectComponentType(componentType) || componentType == 14) {
					this.selectionActive = true;
					// updateSelectionFlags runs first in each branch because every following step
					// reads stateFlags.
					this.updateSelectionFlags(this.selectionArray2, this.selectionStart, this.selectionEnd);
					this.prepareObjectState();
					this.canEditFrame();
					this.canEditEditorRow();
					this.canApplyLayout();
					this.isUnlocked();
					this.canEditTableCell();
					this.canShowRevision();
					this.canInsertInk();
					this.canEditSpanDoc(this.selectionStart, this.selectionEnd);
				}
			} else if (MainApp.getInstance().getAppType() == 0) {
				if (WPControlHelper.isEditComponent(componentType) || componentType == 12
						|| componentType == 19) {
					this.selectionActive = true;
					this.updateSelectionFlags(this.selectionArray2, this.selectionStart, this.selectionEnd);
					AttrApplier.getAreaEnd(document, this.selectionStart);
					AttrApplier.getAreaStart(document, this.selectionStart);
					this.updateFormatButtons();
					this.updateTextButtons();
					if (componentType != 19) {
						this.updateInsertButtons();
					}
					this.canShowRevision();
				}
			} else if (ContentTypeUtil.isTextType(componentType) || componentType == 13) {
				// Other app types only refresh the flags and then run the onAfterSelection
				// sequence, and only for text components or type 13.
				this.updateSelectionFlags(this.selectionArray2, this.selectionStart, this.selectionEnd);
				this.onAfterSelection();
			}
		}

		// These trailing refreshes run for every component type once the branch above has finished
		// without returning.
		this.refreshAddType();
		this.canEditAlignment();
		this.canEditBullet();
		this.canEditSpacing();
		this.isExtraModeOn();
		this.canEditFont();
		this.isParaStyleOn();
		this.isCharStyleOn();
		this.canEditCharFormat();
		this.canEditRuler();

		if (timingEnabled) {
			endTime = System.currentTimeMillis();
			System.out.println("updateWPStatus()消耗时间: " + (endTime - startTime));
			System.out.println("");
		}
	}

	/**
	 * Decides whether the selection can take range-based edits. Blocked by idxFlag36, the
	 * paste-link slot or the read-only slot; inside a note by a section direction of 1, 2 or 3 or
	 * by an overlap with a linked range; at a type-66 view (idxFlag39) by a view direction other
	 * than 0 or 4; and by a link-boundary mismatch. With revision tracking on, only a
	 * non-collapsed caret passes.
	 */
	@Override
	protected boolean hasDiffRange(long start, long end) {
		if (!this.stateFlags[idxFlag36] && !this.stateFlags[idxPasteLink] && !this.stateFlags[idxReadOnly]) {
			if (ContentTypeUtil.isInNote(start)) {
				AttributeSet2 paraAttrs = this.document.getSection(start).getAttributes();

				int v = this.styleManager.getTextDirection(paraAttrs);
				if (v == 1 || v == 2 || v == 3 || this.document.existHandler(1)
						&& ((LinkRangeHandler) this.document.getHandler(1)).overlapsLinkRange(new long[]{1L, 0L, start, end})) {
					return false;
				}
			}

			if (this.stateFlags[idxFlag39]) {
				ParaView vm = ViewUtil.findViewAt(this.word, start, false);
				int v = this.document.getAttributeStyleManager().getTextDirection(vm.getElement());

				if (v != 0 && v != 4) {
					return false;
				}
			}

			if (this.document.existHandler(1)
					&& ((LinkRangeHandler) this.document.getHandler(1)).hasBoundaryMismatch(start, end)) {
				return false;
			}
			return !this.document.isTrackRevisions() || !this.word.getCaret().isCollapsed();
		}
		return false;
	}

	/**
	 * Drops the flags, word, style manager and shared status object; afterwards methods that read
	 * stateFlags or statusInfo throw NullPointerException, so nothing should run on a disposed
	 * control.
	 */
	@Override
	public void dispose() {
		stateFlags = null;
		word = null;
		styleManager = null;
		if (statusInfo != null) {
			statusInfo = null;
		}
	}

	/**
	 * Runs every button group for a text selection. It expects updateSelectionFlags to have run,
	 * as updateWPStatus2 does just before it, because each group reads stateFlags.
	 */
	@Override
	public void onAfterSelection() {
		this.updateFormatButtons();
		this.checkFlagAs();
		this.onRangeChanged(this.selectionStart, this.selectionEnd);
		this.updateAllButtons();
		this.canShowRevision();
		this.canInsertInk();
		this.checkDocument();
		this.updateLinkButtons();
		this.updatePasteLinkButtons();
		this.updateExtraButtons();
		this.updateStatusButtons();
		this.updateRevisionState();
		this.updateHyperlinkButtons();
		this.updateStyleButtons();
		this.updateRange(this.selectionStart, this.selectionEnd);
		this.updateStateFlags(this.selectionStart, this.selectionEnd);
		this.updateZoom();
		this.syncWordState();
		this.updateViewButtons3();
	}

	@Override
	public void checkDocument() {
		WPDocument doc = (WPDocument) word.getDocument();
	}

	@Override
	public void updateHyperlinkButtons() {
		// Buttons 134 and 135 are off while the selection covers several hyperlinks; 551 follows
		// FUtilities.isSelOneCustomField.
		this.setButtonState(134, !this.stateFlags[idxMultiHyperlink]);
		this.setButtonState(135, !this.stateFlags[idxMultiHyperlink]);
		this.setButtonState(551, FUtilities.isSelOneCustomField(word));
	}

	/**
	 * Writes commands 20, 21 and 22 into the shared map from resetPending, isAllStatesSet and
	 * canDeleteSelection, and sets buttons 37 to 39; updateTextButtons sets the same buttons
	 * without touching the map.
	 */
	public void onRangeChanged(long startOffset, long endOffset) {
		statusInfo.commandStates.put(20, this.resetPending());
		statusInfo.commandStates.put(21, this.isAllStatesSet());
		statusInfo.commandStates.put(22, this.canDeleteSelection());
		this.setButtonState(37, this.isTrueAlways());
		this.setButtonState(38, !this.stateFlags[idxSpecialMode]);
		this.setButtonState(39, this.isFalseAlways());
	}

	@Override
	public void refreshAddType() {
		// Nothing is looked up while updates are suspended.
		if (this.isUpdateSuspended()) {
			return;
		}
		FTControlUtil.getAddType(word);
	}

	@Override
	protected void updateRevisionState() {
		ToolbarState rsManager = word.getRSManager();
		if (rsManager != null && rsManager.getScrollState() != null && this.getEditState() == 1) { // choice: the manager's handler is its ruler control (getScrollState), as WpCtrlYHandler reaches it
			rsManager.getScrollState().updateStatus(true); // choice: the ruler control's enabled state is updateStatus (WordScrollManager.setEnabled -> updateScroll -> controller.updateStatus)
		}
	}

	@Override
	public void updateTextButtons() {
		this.setButtonState(21, this.isAllStatesSet());
		this.setButtonState(20, this.resetPending());
		this.setButtonState(37, this.isTrueAlways());
		// Unlike onRangeChanged, button 38 is always enabled here.
		this.setButtonState(38, true);
		this.setButtonState(39, this.isFalseAlways());
	}

	@Override
	public void updateViewType() {
		word.getViewType();
	}

	@Override
	public void updateInsertButtons() {
		this.setButtonState(110, this.canEditParagraphFormat());
		boolean status = this.canEditColumns();
		this.setButtonState(113, status);
		this.setButtonState(124, status);
		this.setButtonState(125, this.canEditBullets());
		this.setButtonState(128, status);
	}

	/**
	 * Sets the character, paragraph, list and insert buttons for a text selection. EWord collect
	 * mode also disables button 115; buttons 113, 124 and 128 share one canEditColumns result, and
	 * 125, 655, 936 and 935 share canEditBullets.
	 */
	@Override
	public void updateAllButtons() {
		boolean collectMode = word instanceof EWord && ((EWord) word).isCollectMode();
		this.setButtonState(105, this.canEditTableRow());
		this.setButtonState(891, this.canEditTableRow());
		this.setButtonState(93, this.canEditFontName());
		this.setButtonState(94, this.canEditFontSize());
		this.setButtonState(96, this.canEditFontStyle());
		boolean effects = this.canEditCharEffects();
		this.setButtonState(98, effects);
		this.setButtonState(97, effects);
		this.setButtonState(99, effects);
		this.setButtonState(95, effects);
		this.setButtonState(101, this.canEditCharSpacing());
		this.setButtonState(102, this.isNotDocFieldSpan());
		this.setButtonState(110, this.canEditParagraphFormat());
		this.setButtonState(112, this.canEditIndent());
		this.setButtonState(114, this.canEditLineSpacing());
		this.setButtonState(115, !collectMode && this.canEditNormally());
		this.setButtonState(92, this.canChangeCase());
		this.setButtonState(116, this.canEditBorders());
		this.setButtonState(117, this.canInsertShape());
		this.setButtonState(118, this.canEditShading());
		this.setButtonState(119, this.canPasteNormal());
		boolean columns = this.canEditColumns();
		this.setButtonState(113, columns);
		this.setButtonState(124, columns);
		boolean bullets = this.canEditBullets();
		this.setButtonState(125, bullets);
		this.setButtonState(655, bullets);
		this.setButtonState(936, bullets);
		this.setButtonState(935, bullets);
		boolean list = this.canEditList();
		this.setButtonState(126, list);
		this.setButtonState(127, list);
		this.setButtonState(128, columns);
		this.setButtonState(667, this.canEditSection());
		boolean dropCap = this.canEditDropCap();
		this.setButtonState(364, this.canEditHighlight());
		this.setButtonState(131, dropCap);
		this.setButtonState(130, dropCap);
		this.setButtonState(132, dropCap);
		this.setButtonState(133, dropCap);
		this.setButtonState(123, this.canEditHyperlink());
		this.setButtonState(120, this.canEditTabs());
		this.setButtonState(122, this.canEditStyleList());
		this.setButtonState(121, this.canEditBackground());
		this.setButtonState(104, this.canEditList() && !this.stateFlags[idxLocked]);
		this.setButtonState(103, this.canEditEmphasis());
		this.setButtonState(571, this.canEditBullets());
		this.setButtonState(100, this.canEditUnderline());
	}

	@Override
	protected void updateZoom() {
		word.getZoom();
	}

	@Override
	public void syncWordState() {
		ContentTypeUtil.refreshWord(word);
	}

	@Override
	public void updateExtraButtons() {}

	@Override
	public void updateFormatButtons() {
		// The list type is looked up only when the document has a list, otherwise 0 is set; the
		// superclass update follows.
		this.setListTypeState(FUtilities.hasList(this.document) ? BNUtility.getSelectListType(this.word) : 0);
		super.updateFormatButtons();
	}

	/**
	 * Copies the merged values into the shared StatusInfo. A mixed alignment (-1) is published as
	 * 0, and underline is on only for a type above 0, so a mixed type shows as off. In the
	 * diagonal case, table alignment 2 with paraAlignType 4 gives 3 | 256 = 259.
	 */
	@Override
	protected void onCleared() {
		statusInfo.fontName = latinFontName;
		statusInfo.fontSize = scaleFontSize ? fontSize * fontScale : fontSize;
		statusInfo.fontColor = fontColor;
		statusInfo.fontColorScheme = fontColorScheme;
		statusInfo.bold = boldState;
		statusInfo.italic = italicState;
		statusInfo.strikeThrough = strikeSingle;
		statusInfo.fontColor = fontColor;
		statusInfo.underline = underlineType > 0;
		if (this.stateFlags[idxDiagonal]) {
			int alignOfTable = FTControlUtil.getAlignOfTable(word);
			int justify = paraAlignType + 1 == 5 ? 1 : 0;
			// 低 8 位为表格对齐方式，第 9 位标记两端对齐
			statusInfo.alignment = (alignOfTable + 1) | justify << 8;
		} else {
			statusInfo.alignment = paraAlignType + 1;
		}
	}

	@Override
	public boolean isTrueAlways() {
		// False while the special-mode slot (a visible selected shape of type 16) is set, true
		// otherwise.
		return !this.stateFlags[idxSpecialMode];
	}

	@Override
	public boolean isFalseAlways() {
		// True only when the document has comments and one lies in the selection; drives button
		// 39.
		if (!FUtilities.hasComments(this.document, -1L)) {
			return false;
		}
		return ((CommentHandler) this.document.getHandler(3)).hasComment(this.selectionStart, this.selectionEnd);
	}

	@Override
	protected boolean isTrueDefault() {
		// True only when idxFlag36 and the character-grid slot are both clear.
		return !this.stateFlags[idxFlag36] && !this.stateFlags[idxCharGrid];
	}

	// ---- The base's names lead to this control's own members.

	@Override
	public void applyItems(TextEditor[] arr) {
		applyTextEditors(arr);
	}

	@Override
	public void updateCharAttrs(short[] a2, short[] a3, long startOffset, boolean flag) {
		setCharAttrsAt(a2, a3, startOffset, flag);
	}

	@Override
	protected void updateWPStatus() {
		// Runs the update directly, without the read lock that updateIfReady takes around the same
		// call.
		updateWPStatus2();
	}

	@Override
	public void applyViewType(STWord s, int type) {
		updateProcessor(s, type);
	}

	@Override
	protected void onZoomChanged() {
		updateZoom();
	}

	@Override
	protected boolean isSpecialCode(int type) {
		return isShapeComponentType(type);
	}

	@Override
	public void updateHiddenRangeButtons() {
		updateHyperlinkButtons();
	}

	@Override
	public void updateTableButtons() {
		updateInsertButtons();
	}

	@Override
	public void updateViewButtons() {
		updateViewType();
	}

	@Override
	public void setFlagBool(boolean flag) {
		setEnabledState(flag);
	}

	@Override
	protected void onFinish() {
		checkDocument();
	}
}
