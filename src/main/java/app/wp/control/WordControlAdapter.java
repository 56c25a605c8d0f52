/*
 * Supplies default, mostly empty implementations of the WordActionHandler command hooks for the
 * word-processing component, so a subclass overrides only the actions it supports and every other
 * command is accepted and ignored. Methods that must return something return a fixed null, false,
 * true or zero instead of doing work. A few methods do change the document model of the STWord
 * they are given: they apply character or paragraph attributes or styles to selected text objects,
 * and paragraph, leaf, adjust-width and section attributes over a selection. That selection is
 * passed as a long array holding a range count followed by start and end offset pairs. The
 * selection-based edits are wrapped in stopViewEvent and startViewEvent on the component, and they
 * fall back to the caret or selection start when the array is null or too short for the count it
 * declares.
 */
package app.wp.control;

import emo.wp.model.FloatView;
import android.view.MotionEvent;
import android.view.View;

import com.android.a.a.g;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.SolidObjectEditor;
import emo.book.model.SheetObject;
import app.table.model.ElementContainer;
import app.table.model.RowElement;
import app.table.model.TableModel;
import emo.api.text.action.ActionData;
import app.table.action.WordActionHandler;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.wp.funcs.bookmark.Bookmark;
import emo.doors.undo.Edit;
import emo.ole.convert.Convertible;
import emo.simpletext.segment.TextSegment;
import emo.simpletext.edit.TextStyle;
import emo.simpletext.control.STWord;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.model.SimpleAttributeSet;
import emo.system.link.ClipItem;
import emo.style.TableDefaults;
import app.ui.widget.BookmarkInfo;
import app.ui.widget.StyleSet;
import emo.wp.funcs.adjustWidth.AWHandler;

import java.util.ArrayList;

/**
 * 利用空的方法实体覆盖
 */
public abstract class WordControlAdapter implements WordActionHandler{

	/**
	 * Returns whatever controller the component itself reports through getMediator; it is one of
	 * the few members here with a body, and a null component throws NullPointerException.
	 */
	@Override
	public EditorController getMeditor(STWord WPComponent) {
		return WPComponent.getMediator();
	}
	
	/**
	 * The file commands that take no component have empty bodies, so calling them changes nothing
	 * until a subclass overrides them.
	 */
	public void fileNew() {
		
	}

	public void fileSave() {
		
	}
	
	public void fileSaveAs() {
		
	}
	
	public void fileSaveWorkArea() {
		
	}
	
	/**
	 * This batch overload is independent of editRedo(STWord) further down, and neither calls the
	 * other, so overriding one leaves the other empty.
	 */
	public void editRedo(STWord WPComponent, int batchCount) {

	}

	public void fileOpen() {
	
	}

	public void fileClose() {
		
	}

	public void fileProperty() {
		
	}
	
	public void insertPicFromFile(STWord WPComponent, String[] fileName, int insertStyle) {
		
	}

	public void insertPicBarBola() {
		
	}
	
	public void barPaint() {
		
	}

	public void insertPicAutoShape() {
		
	}

	public void insertOLE() {
		
	}
	
	public void previewModel(STWord WPComponent, boolean result) {
		
	}

	public void barMultiSymbol(STWord WPComponent) {
		
	}
	
	public void barItemSymbol(STWord WPComponent) {
		
	}
    
	public void insertInscription() {
		
	}
	
	public void formatOLE() {
		
	}

	public void numberRestart(STWord WPComponent) {
		
	}

	public void numberContinue(STWord WPComponent) {
		
	} 
	
	public void formatItemSymbolAndNum() {
		
	}
	
	public void barSnapMode() {
		
	}
	
	public void viewSign(STWord WPComponent, boolean result) {
		
	}
	
	public void insertPicArtWord() {
		
	}

	public void viewParaSign() {
		
	}

	public void toolsSpell(STWord WPComponent) {
	
	}
	
    public void barHeaderFooterClose(STWord WPComponent) {
		
	}
	
	public void barInsertControl(int type) {
		
	}

	public void showTitle(STWord WPComponent,int identityID) {
		
	}
	
	public void insertPageNumFormat(STWord WPComponent, Object Format) {
		
	}

	public void exportData(STWord WPComponent, Object dataSourceInfo) {
		
	}

	public void dataValidate(STWord WPComponent, Object DSoperatorSignal) {
		
	}

	public void autoFormateForFT(STWord WPComponent) {
		
	}

	/**
	 * Receives a table, two byte direction flags and an alignment type, but reads none of them and
	 * leaves the table unchanged.
	 */
	public void setCellTextAlignment(
			STWord WPComponent, TableModel table, byte start2end,
			byte top2bottom, int alignType) {
		
	}
	
	/**
	 * The mediator and attribute object are not read, so no paragraph formatting happens through
	 * this hook.
	 */
	@Override
	public void formatPara(STWord WPComponent,EditorController mediator, Object attr) {
		
	}

	public void updateIndex(STWord WPComponent) {
		
	}

	@Override
	public void lockFields(STWord WPComponent, long start, long end,
			boolean lock) {
		
	}

	@Override
	public void titleRepeatForFT(STWord WPComponent) {
		
	}

	public void splitFTTable(STWord WPComponent, boolean splitGroup) {
		
	}

	public void refreshResultForFt(STWord WPComponent) {
		
	}

	public void autoAdjustForFT(STWord WPComponent, int type) {
		
	}

	public void tableRubberAction(STWord WPComponent) {
		
	}

	/**
	 * Applies one attribute set to the text range of every selected object whose content is a
	 * TextObject, editing each object's own STWord document rather than the view passed in.
	 * fontAttriProp picks which model call is made, and objects whose content is any other type
	 * are skipped. After the loop the view is cast to STWord and repainted, so view must be an
	 * STWord, or a ClassCastException is thrown after the documents have already been edited.
	 */
	@Override
	public void setSelectTextObject(View view,
			EditableObject[] editableObject, AttributeSet2 attriSets,
			int fontAttriProp) {
		// One slot per editable object; slots whose content is not a TextObject stay null.
		TextObject[] textObjects = new TextObject[editableObject.length];
		for (int i = 0; i < editableObject.length; i++) {
			// The content, not the EditableObject wrapper, carries the text range and the word
			// component that owns it.
			SolidObjectEditor content = editableObject[i].getContent();
			if (content instanceof TextObject) {
				textObjects[i] = (TextObject) content;
				STWord eWord = textObjects[i].getEWord();
				// View events are paused on the object's own component, not on the view argument,
				// before its document is changed.
				eWord.stopViewEvent();
				Document2 model = eWord.getDocument();
				// The edited length is end minus start, so start 5 and end 12 cover 7 positions in
				// every branch below.
				long startOffset = textObjects[i].getStartOffset();
				long endOffset = textObjects[i].getEndOffset();
				// An offset of -1 on either end means the object has no usable range, and no
				// attribute call is made for it.
				if (startOffset != -1 && endOffset != -1) {
					// 0: 字符属性, 1: 段落属性, 2: 字符样式, 3: 段落样式
					if (fontAttriProp == 0) {
						// Character-level attributes are set on the leaves in the range; a
						// fontAttriProp outside 0 to 3 matches no branch and leaves the document
						// as it was.
						model.setLeafAttributes(startOffset, endOffset - startOffset, attriSets);
					} else if (fontAttriProp == 1) {
						model.setParagraphAttributes(startOffset, endOffset - startOffset, attriSets);
					} else if (fontAttriProp == 2) {
						// For the style cases the attribute set is first turned into a style by
						// the document's attribute style manager, and that style, not the raw set,
						// is applied over the range.
						model.setLeafStyle(startOffset, endOffset - startOffset,
								model.getAttributeStyleManager().getBasedStyle(attriSets));
					} else if (fontAttriProp == 3) {
						// Same style lookup as the character-style branch, applied at paragraph
						// level over the same start and length.
						model.setParagraphStyle(startOffset, endOffset - startOffset,
								model.getAttributeStyleManager().getBasedStyle(attriSets));
					}
					// Resumes view events on this object's component once the chosen model call
					// has returned.
					eWord.startViewEvent();
				}
			}
		}
		((STWord) view).repaint();
	}

	public void tableBrushAction(STWord WPComponent) {
		
	}

	public void sortFTTable(STWord WPComponent, Object obj) {
		
	}

	public void formulaFTTable(STWord WPComponent, Object obj) {
		
	}

	@Override
	public void selectFTTable(STWord WPComponent, int selectType) {
		
	}

	public void diagonalFTHead(STWord WPComponent) {
		
	}

	public void formatAutoAppFormat(STWord WPComponent) {
		
	}

	@Override
	public void tableProtity(STWord WPComponent, Object assistInfo) {
		
	}

	@Override
	public void formatAdjustWidth(STWord WPComponent, Object WidthModelTypeEvent, boolean haslabel) {
	}

	public void deleteLink(STWord WPComponent) {
		
	}

	public void viewDocStru(STWord WPComponent) {
		
	}

	public void insertPageNum(STWord WPComponent, Object alignAbsolute) {
		
	}

	public void createAutoText(STWord WPComponent, Object autoTextInfo) {
		
	}

	@Override
	public void editLink(STWord WPComponent) {
		
	}

	public void updateLink(STWord WPComponent) {
		
	}

	@Override
	public void fileMargine(STWord WPComponent, Object paraInfo) {
		
	}

	@Override
	public void formatList(STWord WPComponent, Object info) {
		
	}

	public void moveField(STWord WPComponent, long offset, int fieldType) {
		
	}

	/**
	 * Returns null for every eventID and parameter, and no button action is carried out.
	 */
	public Object doButtonAction(STWord WPComponent, short eventID, Object parameter) {
		return null;
	}

	public void setSelectedDropDownItem(STWord WPComponent, TextSegment textSegment, int selectIteamIndex) {
		
	}

	/**
	 * Reports false, and is separate from the range overload updateField(STWord, long, long)
	 * further down, which also returns false.
	 */
	public boolean updateField(STWord WPComponent) {
		return false;
	}

	public void changeFieldCell(STWord WPComponent, Object fieldCell) {
		
	}

	@Override
	public void replaceWordOrSentence(STWord WPComponent, String newString, int showLog) {
		
	}

	public void refreshQuery(STWord WPComponent) {
		
	}

	public void nextError(STWord WPComponent) {
		
	}

	public void formatDELUnitedChar(STWord WPComponent, Object attrInfo) {
		
	}

	public void updatePageNumber(STWord WPComponent) {
		
	}

	public void formatDELDoubleLine(STWord WPComponent, Object attrInfo) {
		
	}

	public void viewFullScreen(STWord WPComponent, STWord temComp, boolean isFullScreen) {
		
	}

	public void addField(STWord WPComponent, Object attrInfo, long startOffset) {
		
	}

	public void removeField(STWord WPComponent, long startOffset) {
		
	}

	public void changeField(STWord WPComponent, Object attrInfo) {
		
	}

	public void fileExit() {
		
	}

	/**
	 * There are three delete overloads, with and without isBackDelete and afterMarkCelectInput;
	 * all are empty and none calls another.
	 */
	@Override
	public void delete(STWord WPComponent, long[] fieldInfo, boolean isBackDelete) {
	}

	public void barNumber(STWord WPComponent) {
		
	}

	public void reduceIndent(STWord WPComponent, long[] fieldInfo,
			boolean isAutoLeft) {
	}

	public void barDeomote(STWord WPComponent, long[] reduceIndentInfo) {
		
	}

	@Override
	public void formatCircledChar(STWord WPComponent, Object attrInfo) {
	}

	public void formatUnitedChar(STWord WPComponent, Object attrInfo) {
		
	}

	@Override
	public void delete(STWord WPComponent, long[] fieldInfo) {
		
	}

	public void insertDocument(STWord WPComponent, Object fieldInfo) {
		
	}

	public void barDesignMode() {
		
	}

	public void barBorderColor(STWord WPComponent,
			EditorController mediator, g colorValue,
			boolean frontandBackSame) {
		
	}

	public void barOddEvenPage(STWord WPComponent, boolean isOddEven) {
		
	}

	@Override
	public void barFactualPage(STWord WPComponent, boolean isFactual) {
		
	}

	public void barShadingColor(STWord WPComponent,
			EditorController mediator, g colorValue,
			boolean colorValueHasChanged) {
		
	}

	public void barDoubleScreen(STWord WPComponent, boolean doubleScreen) {
		
	}

	public void formatDoubleLine(STWord WPComponent, Object attrInfo) {
		
	}

	public void toolsOption(STWord WPComponent, Object option, int OptionCount) {
		
	}

	public void barGotoRecord(STWord WPComponent, int record) {
		
	}

	public void showComment(STWord WPComponent, boolean isShowComment) {
		
	}

	public void exempleData(STWord WPComponent, boolean isSource) {
		
	}

	public void barMergeToMail(STWord WPComponent, Object mergeRecord) {
		
	}

	public void barMergeToNewDoc(STWord WPComponent, Object mergeRecord) {
		
	}

	public void barMergeToPrinter(STWord WPComponent, Object mergeRecord) {
		
	}

	public void barFirstRecord(STWord WPComponent) {
		
	}

	public void barForwardRecord(STWord WPComponent) {
		
	}

	public void refreshAll(STWord butController) {
		
	}

	public void footAndEndConver(STWord WPComponent, Object option) {
		
	}

	@Override
	public void barCollapseAll(STWord WPComponent) {
		
	}

	/**
	 * Separate from insertDocument(STWord, Object) above; the byte stream and file name are not
	 * read.
	 */
	public void insertDocument(STWord WPComponent, byte[] textStream, String fileName) {
		
	}

	public void updateAll(STWord WPComponent) {}

	public void resetFormField(STWord WPComponent) {}

	@Override
	public void setFontEffect(STWord WPComponent,int modeStyle, boolean isEnable) {

	}
	
	/**
	 * The int-typed jumpToNote overload further down is a separate empty method, so overriding
	 * this one does not cover it.
	 */
	@Override
	public void jumpToNote(STWord WPComponent, boolean isToNext) {

	}

	public void rightMenuCollapse(STWord WPComponent) {

	}

	public void rightMenuExpand(STWord WPComponent) {

	}

	@Override
	public void insertHyperlink(STWord WPComponent, Object eventID) {

	}

	@Override
	public void openHyperlink(STWord WPComponent) {

	}

	/**
	 * Returns null instead of a style string, whatever name is passed.
	 */
	public String getStyleString(STWord WPComponent, Object name) {
		return null;
	}

	/**
	 * Returns null rather than a StyleSet for any name.
	 */
	public StyleSet formatStyleChanged(STWord WPComponent, Object name) {
		return null;
	}

	/**
	 * Returns no Edit (null); the void formatWatermark(STWord, Object) overload is likewise empty,
	 * and neither calls the other.
	 */
	public Edit formatWatermark(STWord WPComponent, Object info, long offset) {
		return null;
	}

	public void setDocField(STWord WPComponent, Object attrs) {}
	
	public void deleteDocField(STWord WPComponent, Bookmark doc, boolean deleteDoc) {}
	
	public void gotoDocField(STWord WPComponent, Bookmark doc) {}
	
	public void insertDocField(STWord WPComponent, Bookmark docField) {}
	
	public void renameDocField(STWord WPComponent, Object attrs) {}

	public void insertAutoText(STWord WPComponent, String key) {}

	@Override
	public void switchView(STWord WPComponent, int viewMode) {
		
	}
	/**
	 * Creates no segment and returns null, whatever range, type, name and attributes are passed.
	 */
	public TextSegment insertFPCustomField(STWord WPComponent, long start, long len, String type, String name, SimpleAttributeSet sas) {
		return null;
	}

	/**
	 * Both formatLetterPaper overloads return true without touching the component; the extra int
	 * argument here is ignored.
	 */
	public boolean formatLetterPaper(STWord WPComponent, Object object,
			int i) {
				
		return true;
	}

	public boolean formatLetterPaper(STWord WPComponent, Object object) {
		return true;
	}

	public void changeBind(STWord WPComponent, long offset) {}
	@Override
	public void setExpandCollapse(STWord WPComponent, long[] info, boolean isExpanded) {}
	public void deleteGroupRows(STWord WPComponent) {}
	public void insertGroupRows(STWord WPComponent, int lastRow, int rowcount) {}
	public void changeGroupBind(STWord WPContainer, int destGroup, Object bindInfo) {}
	/**
	 * Returns null for every type and parameter list, as does setBeanStyleProperty on the next
	 * line.
	 */
	public Object insertGroupBean(STWord WPContainer, int type, ArrayList<Object> paramList) {return null;}
	public Object setBeanStyleProperty(STWord WPContainer, int type, Object func) {return null;}
	public void formatStyleClose(STWord WPContainer) {}
	public void formatStyleModify(STWord WPContainer, Object para) {}
	public void formatStyleDelete(STWord WPContainer, Object para) {}
	public void formatStyleAdd(STWord WPContainer, Object para) {}
	public void formatStyle(STWord WPContainer,Object attrs){}
	public void formatDateStyle(STWord WPContainer, Object attrs) {}
	public void changeFieldFormat(STWord WPContainer) {}	
	public void ruler(STWord WPContainer,Object attrs){}
	public void saveBeanFontAttr(STWord WPContainer, Object attr){}
	public void saveBordersAndShadeAttr(STWord WPContainer, Object object) {}
	public void viewFormatInfo(STWord WPContainer){}
	/**
	 * Returns false, and nothing is saved; the neighbouring view, print and delete format-info
	 * hooks are empty.
	 */
	public boolean saveFormatInfo(STWord WPContainer) {return false;}
	public void printFormatInfo(STWord WPContainer) {}
	public void deleteFormatInfo(STWord WPContainer) {}
	public void changeFormFieldProperties(STWord WPComponent) {}
	/**
	 * Applies paragraph attributes to each range in paraInfo, or to the paragraph at the caret
	 * when paraInfo is null or shorter than its declared count needs. paraInfo[0] holds the range
	 * count n, and ranges sit in pairs at indices 2 and 3, 4 and 5, up to 2n and 2n+1; index 1 is
	 * never read. For n = 2 the array needs at least 6 entries, for example {2, x, 0, 10, 30, 45}.
	 */
	@Override
	public void setParagraphAttributes(STWord WPComponent, long[] paraInfo,AttributeSet2 paragraphAttribute) {
		WPComponent.stopViewEvent();
		Document2 model = WPComponent.getDocument();
		// The length is compared with 2n+2 in long arithmetic; with n = 3 an array of 7 entries is
		// too short, so only the caret's paragraph is changed, as a single position starting at
		// the caret.
		if (paraInfo == null || paraInfo.length < 2 * paraInfo[0] + 2)
			model.setParagraphAttributes(
					WPComponent.getCaret().getPosition(), 1,
					paragraphAttribute);
		else {
			// The count is narrowed to int to serve as the loop bound and index base.
			int length = (int) paraInfo[0];
			// Pairs are visited from the last to the first, so {2, x, 0, 10, 30, 45} edits 30..45
			// before 0..10.
			for (int i = length; i > 0; i--) {
				int index = i * 2;
				long sos = paraInfo[index]; // 段首所在位置；
				long eos = paraInfo[index + 1]; // 段尾所在位置；
				// Math.max keeps the length at least 1, so a collapsed pair such as 30..30 still
				// changes the paragraph holding offset 30 instead of passing a zero length.
				model.setParagraphAttributes(sos, Math.max(1, eos - sos),
						paragraphAttribute);
			}
		}
		// View events resume once, after every range has been edited.
		WPComponent.startViewEvent();
		
	}
	/**
	 * Applies leaf attributes through the document's adjust-width handler instead of on the model
	 * directly, with the same three cases as setLeafAttributes: no usable selection, a single
	 * collapsed range, or a list of ranges. The first two cases only set the component's input
	 * attributes for text typed next, plus paragraph-end attributes when the caret is on its
	 * paragraph's last position. Unlike setLeafAttributes, it never widens a range that stops one
	 * short of its paragraph's end.
	 */
	public void setAdjustWidthLeafAttributes(
			STWord WPComponent, long[] AdjustWidthSelectionData,
			AttributeSet2 attrs) {
		// View events are paused before the handler lookup and any change to the model.
		WPComponent.stopViewEvent();
		Document2 model = WPComponent.getDocument();
		// 21: 调整宽度处理器
		AWHandler func = (AWHandler)model.getHandler(21);
		// Null, or fewer entries than 2n+2 where n is element 0, is treated as a plain caret with
		// no range.
		if (AdjustWidthSelectionData == null
				|| AdjustWidthSelectionData.length < 2 * AdjustWidthSelectionData[0] + 2) {	
			// The selection start stands in for the caret position.
			long caretPosition = WPComponent.getSelectionStart();
			// The cast requires attrs to be a SimpleAttributeSet; any other AttributeSet2 throws
			// ClassCastException before any change is made.
			WPComponent.setInputAttrbutes((SimpleAttributeSet)attrs);
			Paragraph para = model.getParagraph(caretPosition);
			long eos = para.getEndOffset(model);
			// The paragraph's end offset equals caret + 1 only when the caret is on the
			// paragraph's last position: paragraph 20..31 with caret 30 gets the paragraph-end
			// attributes at 30, while caret 25 gets only the input attributes.
			if (eos == caretPosition + 1) {
				ContentTypeUtil.applyParagraphEndAttributes(WPComponent, caretPosition, 1, attrs);
			}
		} else if (AdjustWidthSelectionData[0] == 1 && AdjustWidthSelectionData[2] == AdjustWidthSelectionData[3]) {
			// A single range whose start equals its end, such as {1, x, 15, 15}, is handled as a
			// caret at 15, exactly like the branch above.
			long caretPosition = AdjustWidthSelectionData[2];
			WPComponent.setInputAttrbutes((SimpleAttributeSet)attrs);
			Paragraph para = model.getParagraph(caretPosition);
			long eos = para.getEndOffset(model);
			if (eos == caretPosition + 1) {
				ContentTypeUtil.applyParagraphEndAttributes(WPComponent, caretPosition, 1, attrs);
			}
		} else {
			// FloatView.getFloatPositions may return its own list of ranges together with one type
			// per range; when it returns null or an empty first row, the original ranges are kept
			// and every range receives attrs unchanged.
			long[][] floatPositions = FloatView.getFloatPositions(WPComponent, attrs,
						AdjustWidthSelectionData);
			long[] floatTypes = null;
			if (floatPositions != null && floatPositions[0].length > 0){
				// The replacement array must keep the same layout, count at index 0 and pairs from
				// index 2, because the loop below reads it that way.
				AdjustWidthSelectionData = floatPositions[0];
				// floatTypes[i - 1] is the type of pair i, so this row needs at least as many
				// entries as the count.
				floatTypes = floatPositions[1];
			}
			// Three attribute sets are in play from here on: attrs itself, defFntSAs built from it
			// by ContentTypeUtil, and floatAS copied from defFntSAs.
			SimpleAttributeSet defFntSAs = ContentTypeUtil.createLeafAttributes(model, attrs);
			// The copy is taken before attribute 107 is removed from defFntSAs, so floatAS keeps
			// 107 and loses 106 and -58, while defFntSAs keeps 106 and -58 and loses only 107.
			SimpleAttributeSet floatAS = defFntSAs.copy();
			defFntSAs.removeAttr(107);
			floatAS.removeAttr(106);
			floatAS.removeAttr(-58);
			// n is read after any swap, so it counts the replacement ranges whenever FloatView
			// supplied them.
			int length = (int) AdjustWidthSelectionData[0];
			// k is the start of the first range after any swap, and it is the offset passed to
			// getAreaEndOffset once the loop ends.
			long k = AdjustWidthSelectionData[2];
			long z = AdjustWidthSelectionData[2 * length + 1];
			// Pairs are applied from the last back to the first, each with the same final argument
			// 2 to setAdjustWidthLeafAttr.
			for (int i = length; i > 0; i--) {
				int index = i * 2;
				long sos = AdjustWidthSelectionData[index]; // 段中各个片段的段首所在位置；
				long eos = AdjustWidthSelectionData[index + 1]; // 段中各个片段的段尾所在位置；
				FloatView.getParagraphEndOffset(model, sos);
				// 片段类型: 0 原属性, 1 defFntSAs, 2 floatAS, 其他不处理
				if (floatTypes == null || floatTypes[i - 1] == 0) {
					func.setAdjustWidthLeafAttr(WPComponent, attrs, sos, eos, 2);
				} else if (floatTypes[i - 1] == 1) {
					func.setAdjustWidthLeafAttr(WPComponent, defFntSAs, sos, eos, 2);
				} else if (floatTypes[i - 1] == 2) {
					func.setAdjustWidthLeafAttr(WPComponent, floatAS, sos, eos, 2);
				}
			}
			model.getAreaEndOffset(k);
		}
		WPComponent.startViewEvent();
		
	}
	/**
	 * Applies character attributes over the selection in leafInfo, or sets the component's input
	 * attributes when there is only a caret. leafInfo uses the count-then-pairs layout, and
	 * afterMarkCelectInput decides whether a range covering a whole paragraph except its last
	 * position is widened to include that position. The case order and float-type handling match
	 * setAdjustWidthLeafAttributes, but the model is edited directly with setLeafAttributes.
	 */
	@Override
	public void setLeafAttributes(STWord WPComponent, long[] leafInfo, AttributeSet2 attriSets,
			boolean afterMarkCelectInput) {
		WPComponent.stopViewEvent();
		Document2 model = WPComponent.getDocument();
		// A null array or one shorter than 2n+2 means no range was passed, and the selection start
		// is treated as the caret.
		if (leafInfo == null || leafInfo.length < 2 * leafInfo[0] + 2) {
			long caretPosition = WPComponent.getSelectionStart();
			// This branch makes no setLeafAttributes call on the model; it sets input attributes
			// for text typed next and, below, possibly paragraph-end attributes.
			WPComponent.setInputAttrbutes((SimpleAttributeSet)attriSets);
			Paragraph para = model.getParagraph(caretPosition);
			long eos = para.getEndOffset(model);
			// With paragraph 20..31 and caret 30, 31 == 30 + 1, so the position at 30 also
			// receives the attributes through applyParagraphEndAttributes; with caret 25 nothing
			// more is done.
			if (eos == caretPosition + 1) {
				ContentTypeUtil.applyParagraphEndAttributes(WPComponent, caretPosition, 1, attriSets);
			}
		} else if (leafInfo[0] == 1 && leafInfo[2] == leafInfo[3]) {
			// One collapsed pair, such as {1, x, 15, 15}, follows the same path as a caret at 15.
			long caretPosition = leafInfo[2];
			WPComponent.setInputAttrbutes((SimpleAttributeSet)attriSets);
			Paragraph para = model.getParagraph(caretPosition);
			long eos = para.getEndOffset(model);
			if (eos == caretPosition + 1) {
				ContentTypeUtil.applyParagraphEndAttributes(WPComponent, caretPosition, 1, attriSets);
			}
		} else {
			// As in the adjust-width method, getFloatPositions may replace leafInfo with its own
			// ranges and a parallel type row, and the loop then reads those instead.
			long[][] floatPositions = FloatView.getFloatPositions(WPComponent, attriSets,
						leafInfo);
			long[] floatTypes = null;
			if (floatPositions != null && floatPositions[0].length > 0){
				leafInfo = floatPositions[0];
				floatTypes = floatPositions[1];
			}
			// defFntSAs loses attribute 107 below, while floatAS, copied before that removal,
			// loses 106 and -58 instead.
			SimpleAttributeSet defFntSAs = ContentTypeUtil.createLeafAttributes(model, attriSets);
			SimpleAttributeSet floatAS = defFntSAs.copy();

			defFntSAs.removeAttr(107);
			floatAS.removeAttr(106);
			floatAS.removeAttr(-58);
			// The count comes from the possibly replaced array, so it matches the ranges actually
			// walked.
			int length = (int) leafInfo[0];
			long k = leafInfo[2];
			long z = leafInfo[2 * length + 1];
			// Ranges are edited from the last pair back to the first, and each edit passes eos -
			// sos as the length.
			for (int i = length; i > 0; i--) {
				int index = i * 2;
				long sos = leafInfo[index]; // 段中各个片段的段首所在位置；
				long eos = leafInfo[index + 1]; // 段中各个片段的段尾所在位置；
				// Widening is skipped when afterMarkCelectInput is true, or when eos is not before
				// the offset FloatView.getParagraphEndOffset reports for sos.
				if(!afterMarkCelectInput && eos<FloatView.getParagraphEndOffset(model, sos)){
					// The paragraph is looked up at eos - 1, the last position inside the range,
					// so the test measures the paragraph the range actually ends in.
					Paragraph para = model.getParagraph(eos-1);
					// Only a range starting at its paragraph's start and ending one before that
					// paragraph's end offset is widened: with paragraph 20..31, range 20..30
					// becomes 20..31, length 11 instead of 10, while 22..30 stays as it is.
					if(sos==para.getStartOffset(model)&&eos==para.getEndOffset(model)-1){
						eos+=1;
					}
				}
				// 片段类型: 0 原属性, 1 defFntSAs, 2 floatAS, 其他不处理
				if (floatTypes == null || floatTypes[i - 1] == 0)
					model.setLeafAttributes(sos, eos - sos, attriSets);
				else if (floatTypes[i - 1] == 1)
					model.setLeafAttributes(sos, eos - sos, defFntSAs);
				else if (floatTypes[i - 1] == 2)
					model.setLeafAttributes(sos, eos - sos, floatAS);
			}
			model.getAreaEndOffset(k);
		}
		WPComponent.startViewEvent();
		
	}
	/**
	 * Applies section attributes to every range in secInfo, or to the section at the selection
	 * start when secInfo is null or too short for its count. The test is written the other way
	 * round from the paragraph method, and && makes a null array go straight to the caret branch.
	 */
	public void setSectionAttributes(STWord WPComponent, long[] secInfo, AttributeSet2 sectionAttribute) {
		WPComponent.stopViewEvent();
		Document2 model = WPComponent.getDocument();
		if (secInfo != null
				&& secInfo.length >= 2 * secInfo[0] + 2) {
			long sos;
			long eos;
			// The count sets how many pairs are read, starting from the pair at indices 2n and
			// 2n+1.
			int length =(int) secInfo[0]; 
			// Pairs run last to first; with {2, x, 0, 100, 200, 350} the range 200..350 is done
			// before 0..100.
			for(int i = length; i >0; i--) {
				int index = i*2;
				sos = secInfo[index];
				eos = secInfo[index + 1];
				// A zero-length pair still passes length 1, so the section holding sos is changed.
				model.setSectionAttributes(sos, Math.max(1, eos - sos), sectionAttribute);
			}
		} else {
			long gotoSectionIndex = WPComponent.getSelectionStart();
			// Length 1 at the selection start targets the section that contains that offset.
			model.setSectionAttributes(gotoSectionIndex, 1, sectionAttribute);
		}
		WPComponent.startViewEvent();
	}
	/**
	 * Both hyperlink openers here return false, and the motion event is not read.
	 */
	@Override
	public boolean openWpHyperlink(STWord WPComponent, MotionEvent event) {return false;}
	@Override
	public boolean openPGHyperlink(STWord WPComponent) {return false;}

	public void selectAll(STWord WPComponent,long cellIndex) {}
	/**
	 * Both insertDocumentField overloads return null and insert nothing.
	 */
	public TextSegment insertDocumentField(STWord WPComponent, String docLink) {
		return null;
	}
	public TextSegment insertDocumentField(STWord WPComponent, int fieldType,
			long fieldPostion, String filedName) {
		return null;
	}
	public void insertInMark(STWord WPComponent) {
	}
	public void insertArchivesField(STWord WPComponent, long startOffset,long endOffset,String fileName,boolean canprint,String fieldType) {
	}
	public void stopInMark(STWord WPComponent) {
		
	}

	/**
	 * Returns null; the start, end, field type, name, items and choose flag are not read.
	 */
	public TextSegment insertFormField(STWord WPComponent, long start, long end,int fieldType, String name, Object Items,boolean isChoose) {
		return null;
	}

	public void showFormFieldShading(STWord WPComponent, boolean isShowFormFieldShading) {
		
	}

	/**
	 * Returns null for any range, field type and name.
	 */
	@Override
	public TextSegment insertField(STWord WPComponent, long startOffset,
			long endOffset, int fieldType, String name, boolean isStyle) {
		return null;
	}

	public void insertBookMark(STWord WPComponent,BookmarkInfo bi) {
		
	}

	public void deleteBookMark(STWord WPComponent,BookmarkInfo bi) {
		
	}

	public void gotoBookmark(STWord WPComponent,BookmarkInfo bi) {
		
	}

	public void insertIndexAndTOC(STWord WPComponent, Object obj) {
		
	}

	public void insertFootEndNote(STWord WPComponent,Object fieldInfo) {
	}

	public void editRename(STWord WPComponent) {
	}

	public void editQuery(STWord WPComponent,Object parameter) {
	}

	public void editRange(STWord WPComponent) {
		
	}

	@Override
	public void contentManager(STWord WPComponent,String url) {
	}

	/**
	 * Returns false for any offset and length.
	 */
	@Override
	public boolean changeOptionField(STWord WPComponent, long offset, long len) {
		return false;
	}

	/**
	 * This range overload returns false independently of updateField(STWord).
	 */
	public boolean updateField(STWord WPComponent, long beginPos, long endPos) {
		return false;
	}

	public void deleteDocumentField(STWord WPComponent,String name) {
		
	}

	@Override
	public void unlinkFields(STWord WPComponent, long beginPos, long endPos) {
		
	}

	@Override
	public void insertXE(STWord WPComponent, Object fieldInfo) {
		
	}

	public void removeHyperlink(STWord WPComponent, long beginPos, long endPos) {
		
	}
	public void gotoToc(STWord WPComponent) {
		
	}

	public void closeFormatView(STWord WPComponent) {
		
	}
	public void updateToc(STWord WPComponent) {
		
	}
	public void nextComment(STWord WPComponent, long currentCursorPos) {
	
	}
	public void previousComment(STWord WPComponent, long currentCursorPos) {
		
	}
	public void barShowFormatting(STWord WPComponent, boolean isShowFormat) {
		
	}
	public void jumpToNote(STWord WPComponent, int type) {
		
	}
	public void acceptAllShowTrack(STWord WPComponent) {
		
	}
	public void refuseAllShowTrack(STWord WPComponent) {
		
	}
	public void acceptOrRefuseTrack(STWord WPComponent, long beginPos,
			long endPos, boolean isAccept) {
		
	}
	public void showReview(STWord WPComponent, String author, boolean isAll) {
		
	}
	public void insertComment(STWord WPComponent) {
		
	}
	public void editComment(STWord WPComponent, long beforeSelectionStart,
			long beforeSelectionEnd) {
		
	}
	public void deleteComment(STWord WPComponent, long beforeSelectionStart,
			long beforeSelectionEnd) {
		
	}
	public void viewStatusBar(STWord WPComponent, boolean isPanelShown) {
		
	}
	public void showFirstLine(STWord WPComponent, boolean isFirstLine) {
		
	}
	public void changeTo(STWord WPComponent, int fieldType) {
	}

	public void barIncreaseIndent(STWord WPComponent,boolean alttextAction) {
		
	}

	public void barReduceIndent(STWord WPComponent,boolean alttextAction) {
		
	}

	@Override
	public void barAcceptTrack(STWord WPComponent, long startOffset, long endOffset) {
	}

	@Override
	public void barAcceptAll(STWord WPComponent) {
	}

	@Override
	public void barAcceptTrack(STWord WPComponent) {
	}

	@Override
	public void barForwardComment(STWord WPComponent) {
	}

	@Override
	public void barLineSpace(STWord WPComponent,int value) {
	}

	@Override
	public void barMoveDown(STWord WPComponent) {
	}

	/**
	 * The range overloads of barMoveDown and barMoveUp are independent of the versions without a
	 * range; all four are empty.
	 */
	public void barMoveDown(STWord WPComponent, long itemStartOffset,
			long itemEndOffset) {
	}

	@Override
	public void barMoveUp(STWord WPComponent) {
	}

	public void barMoveUp(STWord WPComponent, long itemStartOffset,
			long itemEndOffset) {
	}

	@Override
	public void barNextComment(STWord WPComponent) {
	}

	@Override
	public void barPromote(STWord WPComponent) {
	}

	@Override
	public void barRefuseTrack(STWord WPComponent) {
	}

	@Override
	public void barRefuseAll(STWord WPComponent) {
	}
	@Override
    public void barAlignment(STWord WPComponent,int alignment){
    }
	public void showReview(STWord WPComponent,String authorName) {
	}

	@Override
	public void showLevel(STWord WPComponent, int level) {
	}

	@Override
	public void barPasteText(STWord WPComponent,int x, int y) {
	}

	@Override
	public void barPasteGoal(STWord WPComponent,int x, int y) {
	}

	@Override
	public void barPasteFountain(STWord WPComponent,int x, int y) {
	}

	@Override
	public void barShowEditSign(STWord WPComponent, boolean isShowEditSign) {
	}

	@Override
	public void barFontColor(STWord WPComponent,g color) {
	}

	@Override
	public void barFontName(STWord WPComponent,Object familyName) {
	}

	@Override
	public void barFontSize(STWord WPComponent,String fontSize) {
	}

	@Override
	public void barZoom(STWord WPComponent,Object zoomValue) {
	}

	@Override
	public void barInsertSymbol(STWord WPComponent,String fontName) {
	}

	@Override
	public void barCollapse(STWord WPComponent) {
	}

	@Override
	public void barDeleteComment(STWord WPComponent) {
	}

	@Override
	public void barEditComment(STWord WPComponent) {
	}

	@Override
	public void barExpand(STWord WPComponent) {
	}

	@Override
	public void barExpandAll(STWord WPComponent) {
	}

	@Override
	public void barChangeFontSize(STWord WPComponent,boolean isIncrease) {
	}

	@Override
	public void barChangeFontSizeByList(STWord WPComponent,boolean isIncrease) {
	}

	@Override
	public void barBold(STWord WPComponent,boolean bold) {
	}

	@Override
	public void barItalic(STWord WPComponent,boolean italic) {
	}

	/**
	 * The two barUnderLine overloads differ only in their last argument, an int or a boolean, and
	 * both are empty.
	 */
	@Override
	public void barUnderLine(STWord WPComponent,int underLineType, g color,int projectType) {
	}
	@Override
	public void barUnderLine(STWord WPComponent,int underlineType, g color,boolean doubleLine) {
	}

	@Override
	public void barTrackChange(STWord WPComponent) {
	}

	/**
	 * Separate from barTrackChange(STWord) above; the button flag is not read.
	 */
	@Override
	public void barTrackChange(STWord WPComponent,boolean buttonDown) {
	}

	public void barDoubleLine() {
	}

	public void barShowMergeData(STWord WPComponent, boolean isShowMergeData) {
	}

	public void barShowMergeFieldHighlighter(STWord WPComponent,boolean highlightMergeField) {
	}

	@Override
	public void barSortFTTable(STWord WPComponent,boolean dataBaseExists) {
	}

	public void barMailMergeSet(STWord WPComponent,Object mergeParameter) {
	}

	public void barMergeToEnvelop(STWord WPComponent, Convertible bar) {
	}

	public void barTextStyle(STWord WPComponent,Object styleName) {
	}

	@Override
	public void barHFInsertPageNumber(STWord WPComponent) {
	}

	public void viewEditBar() {
	}

	@Override
	public void barHighLight(STWord WPComponent,g color, boolean isCancel) {
	}

	public void viewParagraphMark(STWord WPComponent, boolean show) {
	}

	public void barLevel(STWord WPComponent,int level) {
	}
	@Override
	public void barZoomOrder(STWord WPComponent,int value) {
	}

	public void setChecked(STWord WPComponent, TextSegment segment) {
	}

	public void setDefaultValue(STWord WPComponent, Object defaultValue) {
	}

	/**
	 * The adapter declares no fields, so there is nothing for dispose to release here.
	 */
	@Override
	public void dispose() {
	}

	public void deleteWatermark(STWord WPComponent) {
	}

	public void toolsAutoCorrect() {
	}

	public void toolsLanguageDictionary() {
	}

	public void toolsLanguageSpell() {
	}

	public void toolsAcceptOrRefuseTrack() {
	}

	public void toolsShowTrack() {
	}

	public void toolsChangeToPG() {
	}

	public void viewGridLine(STWord WPComponent,boolean display) {
	}

	@Override
	public void insertBookmarkForFormField(STWord WPComponent,BookmarkInfo bi) {
	}

	@Override
	public void barFormatBrush(STWord WPComponent,int fontAttriProp) {
	}
	public void setAutoCaption(STWord WPComponent,Object captionInfoArry) {
	}

	public void batchVerify(STWord WPComponent, boolean isCollate) {
	}

	@Override
	public void showReviewStat(STWord WPComponent, int selectIteamIndex) {
	}
	public void textToTable(STWord WPComponent,Object para) {
	}

	public void barLevel(STWord WPComponent,long[] oListInfo,int level) {
	}

	public void barDeomoteToBodyText(STWord WPComponent,long[] oListInfo) {
	}

	public void barDeomoteToBodyText(STWord WPComponent) {

	}

	public void barPromoteFirst(STWord WPComponent,long[] oListInfo) {
	}

	public void barPromoteFirst(STWord WPComponent) {
	}

	public void charZoom(STWord WPComponent,int zoomType) {
	}

	@Override
	public void clearFontFormat(STWord WPComponent,long[] leafInfo) {
	}

	@Override
	public void clearParagraphFormat(STWord WPComponent,long[] leafInfo) {
	}

	@Override
	public void rejustCellsWidth(STWord WPComponent,TableModel table,ElementContainer[] cellsSelected,float value,boolean adjustParents, boolean change) {
	}

	@Override
	public void rejustColumnWidth(STWord WPComponent,ElementContainer cell,float value,boolean adjustParent, boolean change) {
	}

	@Override
	public void rejustRowHeight(STWord WPComponent,RowElement row,float dh) {
	}

	@Override
	public void rejustTableSize(STWord WPComponent,float oldR,float oldB,float[] dws,float[] dhs,TableModel table) {
	}

	public void viewZoom(STWord WPComponent) {
	}

	@Override
	public void insertBreakSign(STWord WPComponent,Object info) {
	}

	@Override
	public void viewPageHeaderAndFooter(STWord WPComponent,boolean isChangeToHF) {
	}

	/**
	 * Separate from the boolean overload above; the page number is not read.
	 */
	@Override
	public void viewPageHeaderAndFooter(STWord WPComponent,int curPage) {
	}

	public void increaseIndent(STWord WPComponent,long[] indentInfo,boolean isLeft) {
	}

	/**
	 * The four-argument indent overloads with afterMarkCelectInput are separate from the
	 * three-argument ones, and all of them are empty.
	 */
	@Override
	public void reduceIndent(STWord WPComponent,long[] indentInfo,boolean isAutoLeft,boolean afterMarkCelectInput) {
	}

	@Override
	public void increaseIndent(STWord WPComponent,long[] indentInfo,boolean isLeft, boolean afterMarkCelectInput) {
	}
	public void barPromote(STWord WPComponent,long[] oListInfo) {
	}

	/**
	 * Returns null instead of formatted text; the date-time value and format string are not read.
	 */
	public String insertTime(STWord WPComponent,long datetime,String format,boolean isFromField,boolean auto,AttributeSet2 specialAttribute) {
		return null;
	}

	public void toolsVisaDocProperty() {
	}

	public void toolsVisaAddVisa() {
	}

	public void toolsVisaReceiverManage() {
	}

	public void toolsVisaEncryptDoc() {
	}

	public void insertCaptionNum(STWord WPComponent, Object Info) { 
	}

	@Override
	public void promoteDeomote(STWord WPComponent,boolean isPromote) {
	}

	public void addBean(STWord WPComponent,int start,int end,long datasourceOffset) {
	}

	public void addBeans(STWord WPContainer, Object MailMergeInfo,boolean insertToBookmark) {
	}

	public void insertNode(STWord WPComponent,String dataAddress) {
	}

	public void addBean(STWord WPComponent, int beanType, long datasourceOffset) {
	}

	public void replacSTWordOrSentence(STWord WPComponent,String text, int replaceOption) {
	}

	public void addToLexicon(STWord WPComponent) {
	}

	public void ignoreAllSpelling(STWord WPComponent) {
	}

	/**
	 * Returns 0 for any parameter.
	 */
	public int styleBaseCheck(STWord WPComponent,Object para) {
		return 0;
	}

	public void insertTextArea(int type) {
	}

	public void insertMediaRecord(STWord WPContainer,String videoStr) {
	}

	public void insertMediaSound(STWord WPContainer,String videoStr) {
	}

	public void insertMediaFilm(STWord WPContainer,String videoStr) {
	}

	public void insertMediaPlayCD() {
	}

	public void insertMediaEditLib() {
	}

	public void insertAutoText(STWord WPContainer,long autoTextindex,long autotextOffset,String mode,AttributeSet2 paragraphAttribute) {
	}

	@Override
	public void editHyperlink(STWord WPComponent) {
	}

	@Override
	public void removeHyperlink(STWord WPComponent) {
	}

	@Override
	public void insertNumMode(STWord WPComponent,Object type) {
	}

	@Override
	public void mergeFTCell(STWord WPComponent) {
	}

	@Override
	public void removeFTCell(STWord WPComponent,boolean perVerticalIntelligence) {
	}

	@Override
	public void insertFTRow(STWord WPComponent,boolean beforeRow) {
	}

	@Override
	public void removeFTRow(STWord WPComponent) {
	}

	@Override
	public void insertFTCell(STWord WPComponent,boolean beforeCell) {
	}

	@Override
	public void splitFTCell(STWord WPComponent,int columnNum, int rowNum, boolean keepFormat) {
	}

	@Override
	public void removeFTColumn(STWord WPComponent) {
	}

	@Override
	public void insertFTColumn(STWord WPComponent,boolean beforeCol) {
	}

	@Override
	public void formatTextDirect(STWord WPComponent,int dir, EditableObject solidObject) {
	}

	@Override
	public void formatDropCap(STWord WPComponent,Object dropCapAttrMap) {
	}

	@Override
	public void insertFTTable(STWord WPComponent,TableDefaults defaultAttr, boolean adjustmentOfTable) {
	}

	@Override
	public void formatBoderAndShading(STWord WPComponent,Object attr){
	}

	/**
	 * This overload with leafInfo and a length is separate from formatBoderAndShading(STWord,
	 * Object) and is also empty.
	 */
	public void formatBoderAndShading(STWord WPComponent,Object attr,long[] leafInfo,long len){
	}

	@Override
	public void formatColumnBreak(STWord WPComponent,Object attr){
	}

	public void formatPhonetic(STWord WPComponent,long startOffset,long endOffset,TextStyle textStyle){
	}

	@Override
	public void formatTab(STWord WPComponent,Object para){
	}

	/**
	 * The leafInfo overload of formatTab does not share code with the two-argument one.
	 */
	public void formatTab(STWord WPComponent,Object para,long[] leafInfo){
	}

	@Override
	public void formatFont(STWord WPComponent,EditorController font,Object paras){
	}

	@Override
	public void formatBackground(STWord WPComponent,Object GTarg){
	}

	public void deleteAllWriteComment(STWord WPComponent) {
	}

	@Override
	public void insertCaption(STWord WPComponent,Object caption) {
	}

	public void showWriteComment(STWord WPComponent, boolean isShow) {
	}

	public void showAllReview(STWord WPComponent, boolean isShow) {
		
	}
	public void deleteAllShowComment(STWord WPComponent) {
	}

	public void deleteAllDocComment(STWord WPComponent) {
	}

	public void selectResembleFormat(STWord WPComponent) {
	}

	public void barChangeToNormal(STWord WPComponent) {
	}

	public void barShowFormatting(STWord WPComponent) {
	}

	public void barHFLinkAhead(STWord WPComponent) {
	}

	public void barHFShowHide(STWord WPComponent,boolean isShowHFContent) {
	}

	public void barSectionFooterSpace(STWord WPComponent,float space) {
	}

	public void barSectionHeaderSpace(STWord WPComponent,float space) {
	}

	public void barHFSwitchHeaderFooter(STWord WPComponent,int versatileKey) {
	}

	public void barHFFormatPageNumber(STWord WPComponent) {
	}

	public void barHFGoto(STWord WPComponent,boolean isNext) {
	}

	public void mergeForm(STWord WPComponent,Object mergeToform) {
	}

	public void barHFInsertDate(STWord WPComponent) {
	}

	public void barHFInsertTime(STWord WPComponent) {
	}

	@Override
	public void formatLeftRight(STWord WPComponent,boolean isLeftToright) {
	}

	public void barZoomFont(STWord WPComponent,boolean isCopyAttr) {
	}

	public void fileSend() {
	}

	public void insertToc(STWord WPComponent,long beginPos,long endPos,String tocId) {
	}
	public void formatCondition(STWord WPComponent,Object parameters) {
	}
	public void barDataCheck(STWord WPComponent) {
	}
	public void barHFInsertNumberOfPages(STWord WPComponent) {
	}
	/**
	 * The selection-array overloads of barHighLight, barShadingColor and barBorderColor are
	 * separate from the mediator or flag based ones earlier; none of them does anything.
	 */
	public void barHighLight(STWord WPComponent,g color, long[] selectionInfo, boolean isCancel) {
	}
	public void barShadingColor(STWord WPComponent,long[] selectionInfo, g color,boolean colorValueHasChanged) {
	}
	public void barDataSourceSet() {
	}
	public void barBorderColor(STWord WPComponent,long[] selectionInfo, g color,boolean isDefault) {
	}
	public void barAlignment(STWord WPComponent,int para, boolean isBox) {
	}
	public void viewRuler(STWord WPComponent,boolean viewRulerFlag) {
	}
	/**
	 * Separate from viewRuler(STWord, boolean); the extra number is not read.
	 */
	public void viewRuler(STWord WPComponent, boolean arginfo,int defaultnum) {
	}

	public void batchAdd(STWord WPContainer) {
		
	}

	public void batchRemove(STWord WPComponent) {
		
	}

	public void batchNext(STWord WPComponent) {
		
	}

	public void batchFirst(STWord WPComponent) {
		
	}

	public void batchLast(STWord WPComponent) {
		
	}

	/**
	 * Returns true for any index although no navigation takes place; the batch hooks around it are
	 * empty.
	 */
	public boolean batchGoto(STWord WPComponent, int GoToIndex) {
		return true;
	}

	public void barLastRecord(STWord WPComponent) {
		
	}

	public void goToPageByPageNum(STWord WPComponent, int pageNum, float position) {
		
	}

	/**
	 * Returns null, and no segment is created for the given positions.
	 */
	public TextSegment insertNumber(STWord WPComponent, long position, long leafEnd, int autoType, String numberType,
			SimpleAttributeSet action) {
		return null;
	}

	/**
	 * Returns null, as insertTime does, whatever date-time and format are passed.
	 */
	public String insertDate(STWord WPContainer, long datetime, String format, boolean isFromField, boolean auto,
			AttributeSet2 specialAttribute) {
		return null;
	}

	public void insertNewAppDoc(int cmd) {
		
	}

	/**
	 * This four-argument overload returns null; the two-argument insertPageNum(STWord, Object) is
	 * a separate empty method.
	 */
	public Paragraph insertPageNum(STWord WPComponent, Object alignAbsolute, long leafStart, long leafEnd) {
		return null;
	}

	public void insertPicFormula(int formula) {
		
	}

	public void updateMenuToolbarStatus(STWord WPComponent) {
		
	}

	public void previewMagnifier(STWord WPComponent, boolean arginfo) {
	}

	/**
	 * Returns no Edit for any direction and object array.
	 */
	@Override
	public Edit formatTextDirectForSolidObjectLink(STWord WPComponent, int dir, EditableObject[] sobjArry,
			boolean isSolidObjectLink) {
		return null;
	}

	public void toolsSimpleTraditionalConvert(STWord WPComponent, int option) {
		
	}

	/**
	 * The selection overload returns false; the two-argument toolsSimpleTraditionalConvert is
	 * empty, and neither calls the other.
	 */
	public boolean toolsSimpleTraditionalConvert(STWord WPComponent, int option, long[] selection) {
		return false;
	}

	/**
	 * Third addBean overload; like the other two it reads none of its offsets.
	 */
	public void addBean(STWord WPComponent, int start, int end, long datasourceOffset, boolean insert) {
		
	}

	@Override
	public void tableToText(STWord WPComponent, Object obj) {
		
	}

	/**
	 * Returns true for every action type, and actionEnd below is empty, so a begin and end pair
	 * around an action has no effect here.
	 */
	@Override
	public boolean actionBegin(STWord WPComponent, int actionType) {
		return true;
	}

	@Override
	public void actionEnd(STWord WPComponent, int actionType) {
	}

	public void applyFootEndNote(STWord WPComponent, Object noteInfo) {
	}

	public void barColorProject(STWord WPComponent, int projectType, g color) {
	}

	@Override
	public void barDeomote(STWord WPComponent) {
	}

	public void barDistributeAlignment(STWord WPComponent, ActionData data) {
	}

	public void barInsertMergeField(STWord WPComponent, String fieldName) {
	}

	public void barNextRecord(STWord WPComponent) {
	}

	public void barNormal(STWord WPComponent) {
	}

	public void barProperty() {
	}

	/**
	 * barRefuseTrack has four overloads, with and without the button flag and the range, and each
	 * is empty.
	 */
	public void barRefuseTrack(STWord WPComponent, boolean buttonDown) {
	}

	public void barRefuseTrack(STWord WPComponent, boolean buttonDown, long startOffset, long endOffset) {
	}

	public void barSectionFirstPage(STWord WPComponent, boolean isFirstPage) {
	}

	public void barShadingColor() {
	}

	public void barTextBoxDirect(STWord WPComponent, int dir, EditableObject solidObject) {
	}

	/**
	 * Separate from the three-argument barTextBoxDirect; the link flag is not read.
	 */
	public void barTextBoxDirect(STWord WPComponent, int dir, EditableObject solidObject, boolean isSolidObjectLink) {
	}

	public void barshowNavigation() {
	}

	public void batchPreview(STWord WPComponent) {
	}

	/**
	 * Returns false for any name.
	 */
	public boolean checkFieldName(STWord WPComponent, Object name) {
		return false;
	}

	public void delete(STWord WPComponent, long[] fieldInfo, boolean isBackDelete, boolean afterMarkCelectInput) {
	}

	public void doGroupAction(STWord WPComponent, int type, Object info, ArrayList<Object> paramList) {
	}

	public void documentTools(STWord WPComponent, int cmd) {
	}

	public void documentTools2(STWord WPComponent, int cmd, Object info) {
	}

	public void editClearAll(STWord WPComponent) {
	}

	public void editClearComment(STWord WPComponent) {
	}

	@Override
	public void editClearContent(STWord WPComponent) {
	}

	/**
	 * The selection overload of editClearContent is separate from the one above and is empty too.
	 */
	public void editClearContent(STWord WPComponent, long[] selectionInfo) {
	}

	@Override
	public void editClearFormat(STWord WPComponent) {
	}

	@Override
	public void editCopy(STWord WPComponent) {
	}

	/**
	 * The selection overloads of editCopy and editCut are separate from the versions without a
	 * selection and are also empty.
	 */
	public void editCopy(STWord WPComponent, long[] selectionInfo) {
	}

	public void editCopyForTransferHtml(STWord WPComponent) {
	}

	@Override
	public void editCut(STWord WPComponent) {
	}

	public void editCut(STWord WPComponent, long[] selectionInfo) {
	}

	public void editFind(STWord WPComponent, int type) {
	}

	/**
	 * editPaste has three overloads: no extra argument, a paste style, and a clip item with a
	 * selection.
	 */
	public void editPaste(STWord WPComponent) {
	}

	// Like the other members of this adapter, these do nothing unless a subclass overrides them.
	public void editPaste(STWord WPComponent, int pasteStyle) {
	}

	public void editClearTableContent(STWord WPComponent) {
	}

	/**
	 * Third editPaste overload; the clip item and selection are not read.
	 */
	@Override
	public void editPaste(STWord WPComponent, ClipItem clipItem, long[] selectionInfo) {
	}

	public void editPasteAsLink(STWord WPComponent) {
	}

	public void editPasteLink(STWord WPComponent, EditorController mediator) {
	}

	@Override
	public void editPasteReference(STWord WPComponent, Object reference) {
	}

	@Override
	public void editRedo(STWord WPComponent) {
	}

	public void editReplace() {
	}

	@Override
	public void editSelectAll(STWord WPComponent) {
	}

	@Override
	public void editSelectedPaste(STWord WPComponent, EditorController mediator, Object pasteType) {
	}

	public void editTable(STWord WPComponent) {
	}

	@Override
	public void editUndo(STWord WPComponent) {
	}

	/**
	 * The batch overload is separate from editUndo(STWord); both are empty, matching the two
	 * editRedo overloads.
	 */
	@Override
	public void editUndo(STWord WPComponent, int batchCount) {
	}

	public void editUnformatPaste(STWord WPComponent) {
	}

	public void editXE(STWord WPComponent, Object fieldInfo) {
	}

	public void filePrint() {
	}

	public void filePrintPreview(STWord WPComponent, boolean isPreview) {
	}

	public void formatBarcode(EditableObject solidObject) {
	}

	public void formatBeanAttr(STWord WPComponent, Object attr) {
	}

	@Override
	public void formatChangeCase(int caseType, STWord WPComponent, EditorController mediator) {
	}

	/**
	 * The selection overload of formatChangeCase shares no code with the mediator one.
	 */
	public void formatChangeCase(int caseType, STWord WPComponent, long[] selectionInfo) {
	}

	public void formatDocGrid() {
	}

	@Override
	public void formatLinkRange(STWord WPComponent, Object info) {
	}

	@Override
	public void formatWatermark(STWord WPComponent, Object info) {
	}

	public void goToPage(STWord WPComponent, int page, float position) {
	}

	public void hideFTTableBorder(STWord WPComponent) {
	}

	public void insertAllXE(STWord WPComponent, Object fieldInfo) {
	}

	public void insertBlankPage(STWord WPComponent) {
	}

	public void insertCaptionCreateLabel(STWord WPComponent, Object info) {
	}

	public void insertCaptionDefault(STWord WPComponent, Object info) {
	}

	public void insertCaptionDeleteLabel(STWord WPComponent, Object info) {
	}

	public void insertChart(STWord WPComponent, int[] parm) {
	}

	public void insertComment(STWord WPComponent, long beginPos, long endPos) {
	}

	public void insertCrossRef(STWord WPComponent, Object info) {
	}

	@Override
	public void insertDateAndTime(STWord WPComponent, Object info) {
	}

	public void insertDateAndTimeDefault(STWord WPComponent, Object info) {
	}

	public void insertHyperlink(STWord WPComponent, long beginPos, long endPos, Object info) {
	}

	public void insertIndex(STWord WPComponent, long beginPos, long endPos, String indexId) {
	}

	public void insertPageNumFormat(STWord WPComponent, Object Format, long leafStart, long leafEnd) {
	}

	/**
	 * Returns null; no sheet object is created.
	 */
	@Override
	public SheetObject insertSSTable(STWord WPComponent, Object info) {
		return null;
	}

	/**
	 * Returns null rather than any text.
	 */
	public String insertSelectText(STWord WPComponent) {
		return null;
	}

	public void insertSymbol(STWord WPComponent, Object info) {
	}

	/**
	 * Returns false, and is separate from the void openHyperlink(STWord) overload above.
	 */
	public boolean openHyperlink(STWord WPComponent, long beginPos, long endPos) {
		return false;
	}

	public void pasteForTable(STWord WPComponent) {
	}

	public void plotGrid(STWord WPComponent, Object info) {
	}

	public void plotGridDefault(STWord WPComponent, Object info) {
	}

	@Override
	public void removeFTTable(STWord WPComponent) {
	}

	public void setTableBorder(STWord WPComponent, int borderType) {
	}

	public void showBall(STWord WPComponent, int type) {
	}

	public void showFirstLine(STWord WPComponent) {
	}

	public void showFormatting(STWord WPComponent, boolean isShowFormat) {
	}

	public void showHighLight(STWord WPComponent, boolean isShow) {
	}

	public void showInsertAndDelete(STWord WPComponent, boolean isShow) {
	}

	public void showOption(STWord WPComponent, Object option) {
	}

	public void showPopupWindow() {
	}

	public void sortFTTableDefault(STWord WPComponent, Object obj) {
	}

	public void toolsAutoSummarize(STWord WPComponent, Object info) {
	}

	public void toolsCalcWordCount() {
	}

	public void toolsCancelProtectDoc(STWord WPComponent, Object info) {
	}

	public void toolsCooperMeeting() {
	}

	public void toolsCooperOnline() {
	}

	public void toolsMacroRecordMacro() {
	}

	public void toolsMacroRunMacro() {
	}

	public void toolsMailLabel(STWord WPComponent, Object info) {
	}

	public void toolsMailMailTemplate() {
	}

	public void toolsMailMerge(STWord WPComponent, Object info) {
	}

	/**
	 * The recipients string, action data and include flag are not read.
	 */
	public void toolsMailMergeRecipients(STWord WPComponent, String recipients, ActionData data, boolean include) {
	}

	public void toolsMailRecipients(STWord WPComponent, Object info) {
	}

	public void toolsMailRecordDelimit(STWord WPComponent, Object info) {
	}

	public void toolsMailShowMergeBar() {
	}

	public void toolsProtectDoc(STWord WPComponent, Object info) {
	}

	public void toolsmacroMacroEditer() {
	}

	public void viewWPOutLineView(STWord WPComponent) {
	}

	public void viewWPPageView(STWord WPComponent) {
	}

	/**
	 * The split flag and position are not read, so the view is not split.
	 */
	public void windowSplitPane(STWord WPComponent, boolean isSplit, float position) {
	}

	public void zoomFormatView(STWord WPComponent, Object info) {
	}

};
