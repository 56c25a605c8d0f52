/*
 * Reads the list or bullet state of the current text selection and applies a preset numbering
 * style to it. buildParagraphListInfo walks the paragraphs of every selection block to find the
 * list index and level to report and whether the selection mixes lists. buildListState adds that
 * list's level styles from the aux sheet and derives the current and selected states.
 * applyListStyle enters editing if needed and wraps the change in an action bracket with undo. It
 * then removes the list for state 0, or creates one from preset styles for states 1 to 14.
 */
package emo.pg.list;

import app.ui.widget.ListParaInfo;
import emo.layout.SelectionHelper;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import app.table.action.WordActionHandler;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.main.MainApp;
import emo.resource.label.CommandLabels;
import emo.simpletext.control.STWord;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.table.TableHelper;
import emo.simpletext.style.RangeStyle;
import emo.simpletext.style.TextStyle;
import app.wp.control.TextObject;
import emo.wp.funcs.list.ListDataEdit;
import emo.wp.funcs.list.ListHandler;
import emo.wp.funcs.list.PListHandler;
import emo.wp.list.NumberStyleFactory;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AuxSheetUtil;

public class ListNumbering {

	/**
	 * When not -1, buildListState reports this as the selected state instead of the current one.
	 */
	private static int lastListIndex = -1;

	/**
	 * selection[0] holds the block count n, and block k (1..n) spans selection[2k] to
	 * selection[2k+1]. With n=2, the overall end is selection[5] and the head paragraph starts at
	 * selection[2].
	 */
	private static ListParaInfo buildParagraphListInfo(Document2 doc2, long[] selection) {
		AttributeStyleManager attrMan = (AttributeStyleManager) doc2.getAttributeStyleManager();
		ListParaInfo info = new ListParaInfo();
		long printRange_EOffset = selection[2*(int)selection[0]+1];

		Paragraph headParagraph = doc2.getParagraph(selection[2]);
		long headParagraph_SOffset = headParagraph.getStartOffset(doc2);
		long headParagraph_Len = headParagraph.getLength(doc2);

		// A paragraph whose bullet or number is hidden counts as having no list, with index and
		// level -1.
		boolean isFirstParagraphLocal = attrMan.isHideBulletNumber(headParagraph);
		int firstIndex = isFirstParagraphLocal ? -1 : attrMan.getBNIndex(headParagraph);
		byte firstLevel = firstIndex < 0 ? -1 : attrMan.getBNLevel(headParagraph);

		int divType = attrMan.getDirection(headParagraph);
		info.setDirection(divType);

		long firstPara_SOff = 0;

		boolean haveFirstPara;

		// A list index without an aux sheet entry is discarded, so the rest of the method sees
		// index and level -1.
		if (!isFirstParagraphLocal && TableHelper.hasAuxSheetEntry(doc2, firstIndex, firstLevel)) {
			firstPara_SOff = headParagraph_SOffset;
			haveFirstPara = true;
		} else {
			haveFirstPara = false;
			firstIndex = -1;
			firstLevel = -1;
		}

		info.setValid(true);
		boolean hasMixedList = false;
		// Paragraphs after the head are scanned only when the selection ends past the head
		// paragraph.
		if (printRange_EOffset > (headParagraph_SOffset + headParagraph_Len)) {
			for (int i = 1; i <= (int) selection[0]; i++) {
				int startsIndex = i * 2;
				long sd2 = selection[startsIndex];
				long rEOff = selection[startsIndex + 1];

				long sOff = sd2;
				long eOff = doc2.getAreaEndOffset(sd2);
				// 每个块内段落
				long eOffset = Math.min(eOff, rEOff);

				// Paragraphs are visited by jumping from each paragraph's end to the next,
				// stopping when an end lands exactly on the block end.
				while (sOff <= eOffset) {
					Paragraph para = doc2.getParagraph(sOff);
					boolean isCurrentParaLocal = attrMan.isHideBulletNumber(para);
					int currentIndex = isCurrentParaLocal ? -1 : attrMan.getBNIndex(para);
					byte currentLevel = currentIndex < 0 ? -1 : attrMan.getBNLevel(para);

					if (!isCurrentParaLocal && TableHelper.hasAuxSheetEntry(doc2, currentIndex, currentLevel)) {
						// A paragraph in the same list and level becomes the reference, so the
						// reported start offset moves to the last such paragraph.
						if (PListHandler.isSameListLevel2(doc2, firstIndex, firstLevel, currentIndex, currentLevel)) {
							firstPara_SOff = para.getStartOffset(doc2);
							firstLevel = currentLevel;
							haveFirstPara = true;
							firstIndex = currentIndex;
						} else {
							haveFirstPara = true;
							hasMixedList = true;
						}
					} else if (haveFirstPara) {
						hasMixedList = true;
					}

					sOff = para.getEndOffset(doc2);
					if (sOff == eOffset) {
						break;
					}
				}
			}
		}
		info.setApplyRange(false);

		info.setMixedList(hasMixedList);
		info.setLevelDimmed(false);

		if (firstIndex >= 0) {
			info.setListIndex(firstIndex);
			info.setListLevel(firstLevel);
			info.setListStartOffset(firstPara_SOff);
			info.setHasList(haveFirstPara);
			int[] level_s = attrMan.getParaListSequences(headParagraph, firstLevel);
			// Nine zero sequences are used when there is no list or no sequences are stored.
			info.setListSequences(level_s != null ? level_s : (new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0 }));
		} else {
			info.setListSequences(new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0 });
		}

		return info;
	}

	public static Object buildListState(STWord view) {
		if (null == view)
			return null;
		Document2 doc2 = view.getDocument();
		ListParaInfo info = buildParagraphListInfo(doc2, view.getSelectionArray2());
		// The paragraph type is fixed at 2, which is also the starting state.
		int ptype = 2;
		info.setParaType(ptype);

		int initAttrIndex = info.getListIndex();
		boolean isOutling = info.isOutline();
		int currentState = ptype;

		if (initAttrIndex > -1 && !isOutling) {
			// aux sheet entry 52 holds the list range, entries from 53 on the level styles
			RangeStyle listRage = (RangeStyle) AuxSheetUtil.getEntry(doc2.getAuxSheet(), 52, initAttrIndex);
			// A tabbed list range carries a single level style; otherwise there are nine.
			TextStyle[] listStyles = new TextStyle[listRage.isTabbed() ? 1 : 9];

			for (int i = 0; i < listStyles.length; i++) {
				TextStyle style = (TextStyle) AuxSheetUtil.getEntry(doc2.getAuxSheet(), i + 53, initAttrIndex);
				// Font names are applied to the clone rather than to the stored aux sheet entry.
				style = (TextStyle) style.clone();
				NumberStyleFactory.applyFontNames(doc2.getAttributeStyleManager(), style);
				listStyles[i] = style;
			}

			info.setLevelStyles(listStyles);

			if (listRage.getPriority() != 0) { // choice: twin ListSelectionUtil:664 tests the aux-52 RangeStyle's getListType the same way
				// Level -1 is read as level 0. The state is 1 unless that level's type is 23 or
				// -1, in which case it is 0.
				int curlevel = info.getListLevel() == -1 ? 0 : info.getListLevel();
				int type = listStyles[curlevel].getType();
				currentState = type != 23 && type != -1 ? 1 : 0;
				info.setCurrentStyle(listStyles[curlevel]);
			}
		} else {
			// No list, or an outline, gives state -1.
			currentState = -1;
		}

		info.setCurrentState(currentState);
		if (lastListIndex != -1)
			info.setSelectedState(lastListIndex);
		else
			info.setSelectedState(currentState);

		return info;
	}

	public static void applyListStyle(int state) {
		EditableObject[] editableObjects = MainApp.getInstance().getActiveMediator().getSelectedObjects();
		STWord view = SelectionHelper.getWord(editableObjects);

		// If the first selected object is not being edited and its editor is a TextObject, editing
		// begins and the caret moves to the start of its range.
		if (!editableObjects[0].isEditing()) {
			SolidObjectEditor textObjectEditor = editableObjects[0].getSolidEditor();
			if (textObjectEditor instanceof TextObject) {
				TextObject textObject = (TextObject) textObjectEditor;
				long position = textObject.getRange().getStartOffset(textObject.getEWord().getDocument());
				MainApp.getInstance().getActiveMediator().getView().beginEdit();
				view.getCaret().moveTo(position, true);
			}
		}

		if (view == null)
			return;

		view.initActiveCompoundEdit();

		WordActionHandler dtool = view.getActionManager();
		// If the action cannot begin, the method returns before any change or view event handling.
		if (!dtool.actionBegin(view, 1023))
			return;
		view.stopViewEvent();

		Document2 doc = view.getDocument();
		STAttrStyleManager attrMan = doc.getAttributeStyleManager();

		if (state == 0) {
			ListHandler.removeListNode(view);
		} else {
			ListParaInfo info = (ListParaInfo) buildListState(view);
			info.setListMode(0);

			TextStyle[] newTextStyles;
			RangeStyle newRageStyle;
			// states 1-7 and 8-14 pick a style from the first or second list group
			if (state > 0 && state <= 7 || (state > 7 && state <= 14)) {
				int index;
				// States 1-7 pick style index state in group 1, and states 8-14 pick state-7 in
				// group 2: state 10 gives group 2, style 3.
				if (state > 0 && state <= 7) {
					info.setStyleIndex(state);
					index = 1;
				} else {
					info.setStyleIndex(state - 7);
					index = 2;
				}

				TextStyle textStyle = NumberStyleFactory.getPresetStyle(attrMan, index, info.getStyleIndex(), true);

				textStyle.setNoSave(false);
				TableHelper.applyFontNames(attrMan, textStyle);

				newTextStyles = NumberStyleFactory.getLevelStyles(attrMan, index, info.getStyleIndex(), true);
				// Level 0 is replaced by the preset style, which has its font names applied and
				// its no-save flag cleared.
				newTextStyles[0] = textStyle;

				ListHandler lhandle = (ListHandler) doc.getHandler(5);
				info.setListType(index);
				info.setCurrentStyle(textStyle);
				info.setCreated(true);
				newRageStyle = new RangeStyle();

				// The list data edit is recorded only while the document collects undo edits.
				if (doc.getUndoFlag()) {
					ListDataEdit dtEdit = new ListDataEdit(lhandle, index);
					doc.fireUndoableEditUpdate(dtEdit);
				}
				newRageStyle.setPriority((byte) 4);
				// A single level style marks the new range as tabbed, matching how buildListState
				// reads it back.
				newRageStyle.setTabbed(newTextStyles.length == 1);

				ListHandler.createList(view, newRageStyle, newTextStyles, false, 0,
						info);
			} else if (state > 14 && state <= 21) {
				// States 15-21 record only the style index state-14; this branch creates no list.
				info.setStyleIndex(state - 14);
			}
		}
		// View events resume, the bullet-number undo label is fired and the action is closed, for
		// removal and creation alike.
		view.startViewEvent();
		view.fireUndoableEditUpdate(CommandLabels.BULLET_NUMBER);
		dtool.actionEnd(view, 15);

	}

}
