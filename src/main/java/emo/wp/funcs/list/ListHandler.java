/*
 * Keeps list numbering in step with document edits, and creates, restyles, re-levels, removes,
 * copies and pastes lists. Each list is stored in the document's aux sheet: row 52 holds its
 * RangeStyle at the list index, and rows 53 onward hold its level TextStyles, one row when the
 * RangeStyle is tabbed and nine otherwise. RangeStyle.getStart serves as the list's lookup id,
 * with 0 meaning none. Editing methods write each paragraph's list index and level while
 * isListChangeUpdate is set, then call updateBNSequence to renumber. The listener callbacks feed
 * that method too; for deletions, remove must gather removeIdx before removeUpdate consumes it.
 */
package emo.wp.funcs.list;

import com.android.a.a.g;
import com.android.a.a.x;

import emo.style2.ColorScheme;
import app.ui.widget.ListParaInfo;
import emo.commonkit.MeasureUtil;
import emo.commonkit.ShapeUtils;
import app.doors.AttributeTable;
import app.doors.CellRangeUtils;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.editor.control.EditableObject;
import app.table.model.ElementContainer;
import app.table.model.RowElement;
import app.table.model.TableModel;
import emo.doc.model.CopyContext;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.doc.model.IDocumentListener;
import emo.doc.model.Paragraph;
import emo.i.view.ViewController;
import emo.interfacekit.lookup.PackedTable;
import emo.interfacekit.table.FTControlUtil;
import emo.layout.ColorHelper;
import emo.layout.TextUtils2;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.table.TableHelper;
import emo.simpletext.style.RangeStyle;
import emo.simpletext.style.TextStyle;
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.SimpleAttributeSet;
import emo.wp.list.ListSelectionUtil;
import emo.wp.list.NumberStyleFactory;
import emo.wp.border.BorderShadingUtil;
import app.wp.control.ControlUtil;
import emo.wp.funcs.FUtilities;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.RevisionEditor;
import emo.wp.model.SheetNode;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Random;

/**
 * 列表句柄, 用于对列表操作的监听, 如删除
 */
public class ListHandler implements IDocumentListener, IListHandler {
	
	/**
	 * 列表索引
	 */
	protected static final int FC_INDEX = 0;
	
	/**
	 * 列表对象
	 */
	protected static final int FC_LISTOBJECT = 1;
	
	/**
	 * 各级样式
	 */
	protected static final int FC_LISTLEVEL = 2;
	
	/**
	 * 第一个段落
	 */
	protected static final int FC_PARAFIRST = 3;
	
	/**
	 * 最后一个段落
	 */
	protected static final int FC_PARALAST = 4;
	
	/**
	 * Slot 5 of each listFC entry. getListFCData initialises it to -1, after the list index,
	 * RangeStyle, level styles, first paragraph and last paragraph that fill slots 0 to 4.
	 */
	protected static final int FC_PARALAST_MOD = 5;
	
	/**
	 * 文档
	 */
	protected Document2 doc;
	
	/**
	 * 属性管理
	 */
	protected AttributeStyleManager asm;
	
	/**
	 * 忽略列表更新
	 */
	protected boolean forbidListUpdate;
	
	/**
	 * 正在更新列表
	 */
	protected boolean isListChangeUpdate;
	
	/**
	 * 列表数据
	 */
	protected ArrayList<Object> listFC;
	
	/**
	 * 撤消标记
	 */
	protected boolean isUndoChange;
	
	/**
	 * 待更新序号的列表索引
	 */
	protected ArrayList<Integer> removeIdx;
	
	/**
	 * 项目列表项目符号
	 */
	TextStyle bullet;
	
	/**
	 * 编号列表样式
	 */
	TextStyle number;
	
	/**
	 * 多级列表样式
	 */
	TextStyle[] outline;
	
	/**
	 * 是否为电子表格的单元格列表
	 */
	protected boolean isSpecialPG;
	
	/**
	 * 修订视图模式
	 */
	protected int viewMode;
	
	/**
	 * 修订设置
	 */
	protected int[] revisionSetting;
	
	/**
	 * When true, updateBNSequence still renumbers paragraphs but fires no ChangeEvent for the
	 * updated ranges.
	 */
	protected boolean isForbidFireEvent;
	
	protected boolean isRead124;
	
	/**
	 * Raised only around the updateBNSequence call at the end of paste, and lowered right after
	 * it.
	 */
	protected boolean isUpdatePaste;
	
	/**
	 * When 0, adjustBNSequence(long[]) hands over to adjustBNSequence131, which copies stored
	 * sequences into paragraph attributes instead of computing them. The default -1 keeps the
	 * computing path.
	 */
	protected int adjustType = -1;
	
	/**
	 * 构造函数
	 * @param doc
	 */
	public ListHandler(Document2 doc) {
		this.doc = doc;
		asm = (AttributeStyleManager) doc.getAttributeStyleManager();
		// The mode is derived from the content type here; the second constructor takes it from the
		// caller. isSpecialPG then forces level 0, skips indent rewriting and skips
		// paragraph-style links throughout the class.
		isSpecialPG = BNUtility.isPG_SSText(doc.getContentType());
		// Registering as a listener is what routes insertUpdate, removeUpdate and changedUpdate to
		// this handler, starting with the next edit.
		doc.addDocumentListener(this);
	}
	
	/**
	 * 构造函数
	 * @param doc
	 * @param isSpecialPG
	 */
	public ListHandler(Document2 doc, boolean isSpecialPG) {
		this.doc = doc;
		asm = (AttributeStyleManager) doc.getAttributeStyleManager();
		this.isSpecialPG = isSpecialPG;
		doc.addDocumentListener(this);
	}
	
	/**
	 * 调整列表起始序号
	 * @param startOffset
	 */
	private boolean adjustBNSequence(long[] startOffset) {
		// adjustType 0 switches to the variant that rewrites stored sequences; any other value
		// computes the sequences below.
		if (adjustType == 0)
			return adjustBNSequence131(startOffset);
		// startOffset[0] is where the paragraph walk begins. startOffset[1] is exclusive: the
		// first paragraph starting at or beyond it ends the walk.
		long start = startOffset[0];
		long end = startOffset[1];
		ElementCursor iter;
		if (start < 0)
			iter = null;
		else
			iter = doc.getParagraphPath(start);
		// iter_end follows the last non-null cursor, so the finally block can recycle it even
		// after iter has run off the end.
		ElementCursor iter_end = iter;
		boolean isSpecialEnd = false;
		try {
			Paragraph elem;
			while (iter != null) {
				elem = iter.getElement();
				if (elem == null) {
					// A null element means the walk left the last paragraph before reaching end.
					// The true result tells the caller that the range ran out early.
					isSpecialEnd = true;
					break;
				}
				long offset = iter.getStartOffset2();
				if (offset >= end) break;
				// The cursor moves before the paragraph is handled, so the continue below still
				// advances the walk.
				iter = iter.next();
				if (iter != null)
					iter_end = iter;
				int bnIndex = asm.getShowBNIndex(elem);
				// The level is read only for paragraphs with a nonnegative list index. All other
				// paragraphs fail the test below and are left untouched.
				byte bnLevel = bnIndex < 0 ? -1 : asm.getBNLevel(elem);
				if (bnLevel >= 0 && bnIndex >= 0) {
					// getListFCData returns this pass's cache entry for the list, creating it on
					// first use. Null means row 52 holds no RangeStyle for that index, and the
					// paragraph is skipped.
					ArrayList<Object> list = getListFCData(bnIndex);
					if (list == null)
						continue;
					RangeStyle style = (RangeStyle) list.get(1);
					TextStyle[] cstyles = (TextStyle[]) list.get(2);
					Paragraph startPara = (Paragraph) list.get(3);
					Paragraph endPara = (Paragraph) list.get(4);//最后一段
					// endPara was read before these writes, so it still names the previous
					// paragraph of this list met in the walk. Slots 3 and 4 now record the first
					// paragraph and the current one.
					if (startPara == null)
						list.set(FC_PARAFIRST, elem);
					list.set(FC_PARALAST, elem);

					int[] sequence;
					// The first paragraph of a list met in this pass starts from nine zeros and
					// skips the backward scan below.
					if (endPara == null) {
						sequence = new int[9];
					} else
						sequence = searchBufferList(endPara, style, cstyles, bnIndex, bnLevel, asm.getParaLevel(elem));

					// When the previous paragraph cannot decide, getListSequence scans backward
					// from this paragraph to the start of the list's first paragraph in this pass.
					if (sequence == null) {
						sequence = getListSequence(style, cstyles, bnIndex,
								bnLevel, offset, asm.getParaLevel(elem),
								startPara != null ? startPara.getStartOffset(doc) : start, 1);
					}
					
					// changeListSequences stores the result on the paragraph for its level.
					BNUtility.changeListSequences(elem, sequence, bnLevel);
				}
			}
		} finally {
			ElementCursor.recycle(iter_end);
		}

		return isSpecialEnd;
	}
	
	/**
	 * 应用列表编号
	 * @param styles 样式
	 */
	public static void applyListNumber(STWord editor, long[] selection, TextStyle[] styles, boolean isNum, int listID, byte level, int preset) {
		// The handler registered under 5 is cast to ListHandler; 5 is the value getHandlerType
		// reports.
		ListHandler handler = (ListHandler) editor.getDocument().getHandler(5);
		ListParaInfo listInfo = ListSelectionUtil.computeListInfoWithMode(editor, selection, handler.isSpecialPG, level);
		// A preset below 1 is raised to 1.
		preset = Math.max(preset, 1);
		// Level 3 builds a multi-level list from the whole styles array. Any other level uses only
		// styles[0] as the single bullet or number style.
		if (level == 3)
			createOutlineList(editor, selection, styles, isNum, listID, handler, listInfo, preset, true);
		else
			createNumberList(editor, selection, styles[0], isNum, listID, handler, listInfo, preset, true);
	}
	
	/**
	 * 拷贝文档列表
	 * @param original 原文档
	 * @param listID 列表编号
	 * @param current 当前文档
	 */
	public static int cloneList(Document2 original, int listID, Document2 current) {
		// A negative id gives -1 without touching either document; any other id goes through
		// copyPasteStyle.
		if (listID < 0) return -1;
		return copyPasteStyle(original, listID, current);
	}
	
	/**
	 * 拷贝文本列表
	 * @param doc
	 * @param start
	 * @param context
	 * @return
	 */
	private static int[][] copy(Document2 doc, long start, CopyContext context) {
		if (context == null) {
			return null;
		}
		SheetNode node = (SheetNode) context;
		// positionsB holds the list indexes that hasListCopy collected for the copied range.
		// Without them nothing is copied.
		int[] copyIndexes = node.positionsB;
		if (copyIndexes == null)
			return null;
		int rangeLength = copyIndexes.length;
		RangeStyle[] rangeStyles = new RangeStyle[rangeLength];
		int styleSheetId = doc.getAuxSheet().getSheetIndex();
		ArrayList<Integer> newIndexes = new ArrayList<Integer>();
		DoorsRecord docSheet = doc.getAuxSheet();
		DoorsRecord copySheet = context.getDoorsDocument().getSheet(styleSheetId);
		// For content that is not list content, each list is always copied afresh and never
		// matched to an existing copy.
		boolean isDirectView = !ContentTypeUtil.isListContent(doc.getContentType());
		for (int i = 0; i < rangeLength; i++) {
			rangeStyles[i] = (RangeStyle) AuxSheetUtil.getAux(docSheet, 52, copyIndexes[i]);
			// searchListID matches lists by RangeStyle start id, so a list already copied into the
			// target sheet is reused rather than duplicated.
			int cpIndex = searchListID(copySheet, rangeStyles[i]);
			boolean notFind = cpIndex == -1 || isDirectView;
			if (notFind) {//查找源列表, 如果有直接使用源列表, 不再拷贝
				cpIndex = CellRangeUtils.copyCell(docSheet,
						52, copyIndexes[i], context.getDoorsDocument(),
						52, -1, 0);
			}
			// Three values per list are queued in a fixed order, and read back in the same order
			// when the result rows are built below.
			newIndexes.add(3932160);
			newIndexes.add(52);
			newIndexes.add(cpIndex);
			
			int linkIndex = rangeStyles[i].getIndex();
			// A list linked to another through getIndex brings the linked list along. That list is
			// copied once if the target lacks it, and then the copy's link is pointed at the
			// target index.
			if (!isDirectView && linkIndex >= 0) {
				RangeStyle rs = (RangeStyle) AuxSheetUtil.getAux(copySheet, 52, cpIndex);
				RangeStyle linkStyle = (RangeStyle) AuxSheetUtil.getAux(docSheet, 52, linkIndex);
				int linkCe = searchListID(copySheet, linkStyle);
				if (linkCe == -1) {
					linkCe = CellRangeUtils.copyCell(docSheet,
							52, linkIndex, context.getDoorsDocument(),
							52, -1, 0);
					// A tabbed list carries a single level-style row; any other list carries nine.
					int count = linkStyle.isTabbed() ? 1 : 9;
					for (int j = 0; j < count; j++) {
						int sheetindex = 53 + j;
						Object obj = CellRangeUtils.cloneValue(docSheet.getValueAt(sheetindex, linkIndex), docSheet, -1, copySheet, -1, 0);
						copySheet.setValue(sheetindex, linkCe, obj);
					}
				}
				rs.setIndex(linkCe);
			}
			// list attribute
			if (notFind) {
				// Level styles are copied only for a newly created copy; a reused copy keeps the
				// ones it already has.
				int count = rangeStyles[i].isTabbed() ? 1 : 9;
				for (int j = 0; j < count; j++) { // ListStyle
					int sheetindex = 53 + j;
					Object obj = CellRangeUtils.cloneValue(docSheet.getValueAt(sheetindex, copyIndexes[i]), docSheet, -1,
							copySheet, -1, 0);
					copySheet.setValue(sheetindex, cpIndex, obj);
				}
			}
		}
		// Each result row is [range count 1, type, source sheet id, row 52, copied index, 52 plus
		// level count, -1]. For example, a nine-level list copied to index 4 gives 52, 4 and 61 in
		// columns 3 to 5.
		int[][] list = new int[rangeLength][7];
		for (int i = 0, index = 0; i < rangeLength; i++) {
			int count = rangeStyles[i].isTabbed() ? 1 : 9;
			list[i][0] = 1; // range count
			list[i][1] = newIndexes.get(index++); // type
			list[i][2] = styleSheetId; // old sheet id
			list[i][3] = newIndexes.get(index++);
			list[i][4] = newIndexes.get(index++);
			list[i][5] = list[i][3] + count;
			list[i][6] = -1;
		}

		return list;
	}
	
	/**
	 * 拷贝文档列表设置
	 * @param original 原文档
	 * @param setId 原列表设置编号
	 * @param current 当前文档
	 * @return
	 */
	public static int copyPasteStyle(Document2 original, int setId,
			Document2 current) {
		if (setId < 0)
			return -1;
		// Level styles are cloned, and their linked paragraph-style ids are translated by style
		// name from the source style manager to the current one. This way a link survives
		// documents that number their styles differently.
		DoorsRecord docSheet = original.getAuxSheet();
		RangeStyle rs = (RangeStyle) AuxSheetUtil.getAux(docSheet, 52, setId);
		int count = rs.isTabbed() ? 1 : 9;
		TextStyle[] styles = new TextStyle[count];
		AttributeStyleManager srcMgr = (AttributeStyleManager) original
				.getAttributeStyleManager();
		AttributeStyleManager curMgr = (AttributeStyleManager) current
				.getAttributeStyleManager();

		for (int j = 0; j < count; j++) {
			styles[j] = (TextStyle) AuxSheetUtil.getAux(
					docSheet, 53 + j, setId);
			// Cloning leaves the source document's styles unchanged while the id is rewritten.
			styles[j] = (TextStyle) styles[j].clone();
			int styleId = styles[j].getIntValue(); // 转换段落样式ID
			if (styleId >= 0) {
				String styleName = srcMgr.getStyleName(styleId);
				styleId = curMgr.getStyleIndex(styleName);
				styles[j].setIntValue(styleId);
			}
		}

		// A nonnegative result from canPasteStyle is returned as the list to reuse, so no new list
		// is made.
		int cpIndex = BNUtility.canPasteStyle(current, styles);
		if (cpIndex >= 0)
			return cpIndex;

		RangeStyle newRs = (RangeStyle) rs.clone();
		// createListID looks up the cloned RangeStyle's start id in the current document. It
		// either returns the matching index or saves a new list under that id.
		cpIndex = createListID(current, newRs, styles);
		
		return cpIndex;
	}
	
	/**
	 * 拷贝文本列表样式
	 * @param doc
	 * @param setId
	 * @param context
	 * @return
	 */
	public static int copyStyle(Document2 doc, int setId, CopyContext context) {
		if (setId < 0)
			return -1;
		DoorsRecord docSheet = doc.getAuxSheet();
		int styleSheetId = docSheet.getSheetIndex();
		DoorsRecord copySheet = context.getDoorsDocument().getSheet(styleSheetId);
		RangeStyle rs = (RangeStyle) AuxSheetUtil.getAux(docSheet, 52, setId);
		// Non-list content always gets a fresh copy of the list.
		boolean isDirectView = !ContentTypeUtil.isListContent(doc.getContentType());
		int orgListID = searchListID(copySheet, rs);
		int copyLinkIndex = rs.getIndex();
		// The list is copied when no target list shares its start id, and always for non-list
		// content.
		if (orgListID == -1 || isDirectView) {
			orgListID = CellRangeUtils.copyCell(docSheet, 52, setId,
					context.getDoorsDocument(), 52, -1, 0);
			AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
			int count = rs.isTabbed() ? 1 : 9;
			AttributeTable styleTable = copySheet.getModel().getRecordCache(); // choice: the style names (type 536870966) sit in the document model's attribute table, as STAttrStyleManager.getLib reads it
			for (int j = 0; j < count; j++) { // ListStyle
				int sheetindex = 53 + j;
				TextStyle cstyle = (TextStyle) ((TextStyle) CellRangeUtils.cloneValue(docSheet.getValueAt(sheetindex, setId),
						docSheet, -1, copySheet, -1, 0)).clone();
				copySheet.setValue(sheetindex, orgListID, cstyle);
				int styleid = cstyle.getIntValue(); //转换段落样式ID
				if (styleid >= 0) {
					String styleName_copy = styleid >= 0 ? asm.getStyleName(styleid) : null;
					int id = styleTable.setValue(styleName_copy, 536870966); //设置段落样式属性
					// A linked paragraph style is carried by name. The name goes into the copy's
					// attribute table, the id becomes -1 and the name id is kept; pasteStyle later
					// turns that name back into a style index of the target document.
					cstyle.setIntValue(-1);
					cstyle.setName(styleName_copy);
					cstyle.setStyleNameId(id);
				}
			}
		}
		// As in copy, a linked list is copied once if absent, and the copy's link is repointed to
		// it.
		if (!isDirectView && copyLinkIndex >= 0) {
			RangeStyle rsOld = (RangeStyle) AuxSheetUtil.getAux(copySheet, 52, orgListID);
			RangeStyle rsCopy = (RangeStyle) AuxSheetUtil.getAux(docSheet, 52, copyLinkIndex);
			int linkCE = searchListID(copySheet, rsCopy);
			if (linkCE == -1) {
				linkCE = CellRangeUtils.copyCell(docSheet,
						52, copyLinkIndex, context.getDoorsDocument(),
						52, -1, 0);
				int count = rsCopy.isTabbed() ? 1 : 9;
				for (int j = 0; j < count; j++) { // ListStyle
					int sheetindex = 53 + j;
					Object obj = CellRangeUtils.cloneValue(docSheet.getValueAt(
							sheetindex, copyLinkIndex), docSheet, -1,
							copySheet, -1, 0);
					copySheet.setValue(sheetindex, linkCE, obj);
				}
			}
			rsOld.setIndex(linkCE);
		}
		return orgListID;
	}
	
	/**
	 * 创建列表
	 * @param editor
	 * @param style
	 * @param styles
	 * @param createNew
	 * @param flag
	 * @param info
	 */
	public static void createList(STWord editor, RangeStyle style,
			TextStyle[] styles, boolean createNew, int flag, ListParaInfo info) {
		// Selected text objects take a separate route, unless the content type passes isPG_SSText.
		// Otherwise the paragraphs under the editor's selection are changed through this
		// document's handler.
		EditableObject[] tObjs = ShapeUtils.filterSelectable(editor.getActionManager()
				.getMeditor(editor).getSelectedObjects(2));
		if (ControlUtil.containsTextObjects(tObjs)
				&& !BNUtility.isPG_SSText(editor.getDocument().getContentType())) {
			BNUtility.createListSelectTextObject(editor, tObjs, style, styles,
					createNew, flag);
		} else {
			long[] selections = editor.getSelectionArray2();
			ListHandler handler = (ListHandler) editor.getDocument().getHandler(5);
			handler.createList(editor, selections, style, styles, createNew,
					flag, info);
		}
	}
	
	private void createList(long[] selections, ListParaInfo info,
			RangeStyle style, TextStyle[] styles, int listIndex,
			boolean isNumber, int preset) {
		info.isMultiPara();
		boolean noList = info.isMixedList(); // choice: twin WListHandler.createList (its override) reads isMixed(List) and hasList in these places
		byte level = -1;
		boolean enable = info.hasList();
		
		if (!noList) {
			if (enable)
				info.getListIndex();
			level = info.getLevel();
		}
		// Priority 0 leaves each paragraph at its own level. Any other priority forces every
		// paragraph to the selection's level, such as the priority 4 that createNumberList gives
		// freshly built styles.
		byte rangeLevel = style.getPriority() == 0 ? -1 : level;

		ArrayList<Integer> indexlist = new ArrayList<Integer>();
		TableHelper.addUnique(indexlist, listIndex);
		// One start per area is kept, for the undo bracket and for renumbering.
		long[] modifySelections = resetSelectRange(doc, selections);
		// addListUpdateEdit is called with true before the attribute writes and with false after
		// them, bracketing the change for undo.
		BNUtility.addListUpdateEdit(doc, this, modifySelections, indexlist, true, true);
		// Only the first area's end is computed here; later areas compute theirs inside the loop.
		long selectEnd = doc.getAreaEndOffset(selections[2]);
		try {
			isListChangeUpdate = true;
			// selections is laid out as [area count, x, start1, end1, start2, end2, ...]. Pairs
			// are read at i*2 and i*2+1 for i from 1 to the count, and element 1 is not read here.
			for (int i = 1; i <= (int) selections[0]; i++) {
				long startOffset = selections[i * 2];
				long endOffset = i == 1 ? selectEnd : doc.getAreaEndOffset(startOffset);
				endOffset = Math.min(endOffset, selections[i * 2 + 1]);
				// An empty selection is widened by one, so the paragraph holding the caret is
				// still visited.
				if (endOffset == startOffset)
					endOffset = startOffset + 1;
				ElementCursor iter;
				if (startOffset < 0)
					iter = null;
				else
					iter = doc.getParagraphPath(startOffset);
				ElementCursor iter_end = iter;

				while (iter != null) {
					Paragraph elem = iter.getElement();
					if (elem == null)
						break;
					long cstart = iter.getStartOffset2();
					if (cstart >= endOffset)
						break;
					iter = iter.next();
					if (iter != null)
						iter_end = iter;
					int orgLLIndex = asm.getShowBNIndex(elem);
					// The paragraph's previous list, and the list that list links to, are recorded
					// so their numbering is refreshed too.
					TableHelper.addUnique(indexlist, orgLLIndex);
					RangeStyle orgStyle = (RangeStyle) AuxSheetUtil.getAux(doc
							.getAuxSheet(), 52, orgLLIndex);
					if (orgStyle != null)
						TableHelper.addUnique(indexlist, orgStyle.getIndex());
					byte oldLevel = rangeLevel < 0 ? asm.getBNLevel(elem)
							: rangeLevel;
					// Special mode, and paragraphs without a level, use level 0.
					if (isSpecialPG || oldLevel < 0)
						oldLevel = 0;
					long length = elem.getLength(doc);
					// The length is the paragraph length minus its end mark, but at least 1: a
					// paragraph of length 1 still gets 1.
					length = Math.max(1, length - 1);
					SimpleAttributeSet attr = new SimpleAttributeSet();
					asm.setHideBulletNumber(attr, false);
					// When the level style links a paragraph style, a paragraph already based on
					// that style just gets the list index and level. Otherwise the style is
					// applied, and the direct index and level are set to Integer.MIN_VALUE and -1.
					// The style then carries them, since dealListLinkStyle fills it with the list
					// index and level.
					int styleID = styles[oldLevel].getIntValue();
					if (styleID > -1) {
						if (asm.getBasedStyle(elem) == styleID) {
							asm.setBNIndex(attr, listIndex);
							asm.setBNLevel(attr, oldLevel);
						} else {
							doc.setParagraphStyle(cstart, length, styleID);
							asm.setBNIndex(attr, Integer.MIN_VALUE);
							asm.setBNLevel(attr, (byte) -1);
						}
					} else {
						asm.setBNIndex(attr, listIndex);
						asm.setBNLevel(attr, oldLevel);
						if (!isSpecialPG) {
							// updateListParaAttr overwrites the direct indents and removes list
							// tabs, so the level style's indent takes effect.
							updateListParaAttr(elem, attr,
									styles[oldLevel].getFirstLineIndentValue());
						}
					}
					doc.setParagraphAttributes(cstart, length, attr);
				}
				ElementCursor.recycle(iter_end);
			}
		} finally {
			// The flag is cleared in finally. While it was set, changedUpdate ignored the
			// document's own change events.
			isListChangeUpdate = false;
		}
		// Renumbering starts at each area's selection start.
		int count = (int) selections[0];
		long[] updateRange = new long[count];
		for (int i = 1; i <= count; i++)
			updateRange[i - 1] = selections[i * 2];
		updateBNSequence(indexlist, false, updateRange, true);
		BNUtility.addListUpdateEdit(doc, this, modifySelections, indexlist, false, true);
	}
	
	/**
	 * 创建列表概要信息
	 * @param doc
	 * @param obj
	 * @param auxSheetItem
	 * @return
	 */
	public static int createListID(Document2 doc, RangeStyle obj,
			TextStyle[] auxSheetItem) {
		return ((ListHandler) doc.getHandler(5)).createListID(obj, auxSheetItem);
	}
	
	/**
	 * Draws a random start id that no RangeStyle in row 52 uses. On a clash a new value is drawn,
	 * the loop index is reset, and scanning continues against the new value.
	 */
	public static void createListID(DoorsRecord cellTable, RangeStyle obj) {
		int listNums = AuxSheetUtil.countAux(cellTable, 52);
		Random rand = new Random();
		int randID = rand.nextInt();
		for (int i = 0; i < listNums; i++) {
			Object obj2 = AuxSheetUtil
					.getAux(cellTable, 52, i);
			if (obj2 == null)
				continue;
			RangeStyle rs_2 = (RangeStyle) obj2;
			if (randID == rs_2.getStart()) {
				randID = rand.nextInt(); // 重新生成不重复ID
				i = 0; // reset
			}
		}
		obj.setStart(randID);
	}
	
	/**
	 * 创建列表概要信息
	 * @param doc
	 * @param listID
	 * @param obj
	 * @param auxSheetItem
	 */
	public static void createListID(Document2 doc, int listID, RangeStyle obj, TextStyle[] auxSheetItem) {
		// Draws the id the same way as above, then saves the list at the caller's index.
		DoorsRecord cellTable = doc.getAuxSheet();
		int listNums = AuxSheetUtil.countAux(cellTable, 52);
		Random rand = new Random();
		int randID = rand.nextInt();
		for (int i = 0; i < listNums; i++) {
			Object obj2 = AuxSheetUtil.getAux(cellTable, 52, i);
			if (obj2 == null)
				continue;
			RangeStyle rs_2 = (RangeStyle) obj2;
			if (randID == rs_2.getStart()) {
				randID = rand.nextInt(); // 重新生成不重复ID
				i = 0; // reset
			}
		}
		obj.setStart(randID);

		BNUtility.saveListData(doc, listID, obj, auxSheetItem);
	}
	
	/**
	 * 创建列表概要信息
	 * @param doc
	 * @param obj
	 * @param auxSheetItem
	 * @return
	 */
	public static int createListID_Temp(Document2 doc, RangeStyle obj, TextStyle[] auxSheetItem) {
		// Saves the list at the current entry count of row 52, with a random start id and no clash
		// check.
		DoorsRecord cellTable = doc.getAuxSheet();
		int listNums = AuxSheetUtil.countAux(cellTable, 52);
		
		Random rand = new Random();
		int randID = rand.nextInt();
		obj.setStart(randID);

		BNUtility.saveListData(doc, listNums, obj, auxSheetItem);
		
		return listNums;
	}
	
	/**
	 * 创建编号列表
	 * @param editor
	 * @param selections
	 * @param style
	 * @param createNew
	 * @param flag
	 * @param handler
	 * @param info
	 * @param preset
	 * @param setColor
	 */
	protected static void createNumberList(STWord editor, long[] selections, TextStyle style, boolean createNew, int flag, ListHandler handler, ListParaInfo info, int preset, boolean setColor) {
		// Paragraph-mode revision is switched off here and restored at the end of the method.
		Document2 doc = editor.getDocument();
		RevisionEditor revisionEditor = ((WPDocument) doc).getRevisionEditor();
		boolean orginalMode = revisionEditor.isParagraphMode();
		revisionEditor.setParagraphMode(false);
		// Style type 23 makes a bullet list (kind 1); any other type makes a numbered list (kind
		// 2).
		int kind = style.getType() == 23 ? 1 : 2;
		int currentKind = info.getKind(); // the kind ListSelectionUtil stored for the list at listIndex, read before setKind replaces it
		info.setKind(kind);
		boolean enabled = info.hasList(); // choice: the same two reads as createList, whose override WListHandler.createList calls isMixed(List) and hasList there
		byte level = info.getLevel();
		boolean autoIndent = info.isAutoIndent();
		int listIndex = info.getListIndex();
		// The existing list's other levels are kept only when the selection holds one unmixed list
		// and is not the first in its section.
		boolean setAllLevels = enabled && !info.isMixedList() && !info.isFirstInSection();
		RangeStyle rangeStyle;
		boolean reuseList;
		TextStyle[] allLevelStyles;
		int size;
		// With an existing list, its level styles are loaded and the new style's indents are
		// aligned to the current level.
		if (listIndex > -1) {
			RangeStyle copyStyle = (RangeStyle) AuxSheetUtil.getAux(doc.getAuxSheet(),
					52, listIndex);
			size = copyStyle.isTabbed() ? 1 : 9;
			allLevelStyles = new TextStyle[size];
			for (int i = 0; i < size; i++) {
				allLevelStyles[i] = (TextStyle) AuxSheetUtil.getAux(
						doc.getAuxSheet(), i + 53, listIndex);
			}
			// For example, take an existing first-line indent of 720 and a new one of 360, with a
			// left indent of 1080. The text indent becomes 720, and the left and right indents
			// grow by 360, so the left indent becomes 1440.
			int suffixIndent1 = allLevelStyles[level].getFirstLineIndent();
			int suffixIndent2 = style.getFirstLineIndent();
			style.setTextIndent(suffixIndent1);
			style.setLeftIndent(style.getLeftIndent() + suffixIndent1 - suffixIndent2);
			style.setRightIndent(style.getRightIndent() + suffixIndent1 - suffixIndent2);
			// Re-applying the same kind with createNew clones the existing list, keeps all its
			// level styles and sets index -1 on the clone.
			if (createNew && currentKind == kind) {
				rangeStyle = (RangeStyle) copyStyle.clone();
				rangeStyle.setIndex(-1); // 特殊处理：为了实现重置序号达到编号续前功能
				rangeStyle.setCompact(false);
				info.setListIndex(listIndex);
				reuseList = true;
				autoIndent = true;
				setAllLevels = true;
			} else {
				// Otherwise a fresh RangeStyle is used, and it copies the old priority only when
				// the other levels are kept.
				rangeStyle = new RangeStyle();
				if (setAllLevels)
					rangeStyle.setPriority(copyStyle.getPriority());
				reuseList = false;
			}
		} else {
			// With no list, nine levels are built.
			rangeStyle = new RangeStyle();
			reuseList = false;
			size = 9;
			allLevelStyles = null;
		}

		TextStyle[] sameStyleList = new TextStyle[size];
		// 由样式工厂重新生成的各级样式需标记列表类型
		boolean newSiblings;
		// For bullets, the kept levels are cloned and the chosen style is placed at the current
		// level, unless the list is reused. Otherwise NumberStyleFactory builds every level from a
		// clone of the style.
		if (kind == 1) {
			if (setAllLevels) {
				for (int i = 0; i < size; i++) {
					sameStyleList[i] = (TextStyle) allLevelStyles[i].clone();
				}
				if (!reuseList)
					sameStyleList[level] = style;
				newSiblings = false;
			} else {
				sameStyleList = NumberStyleFactory.buildLevels(
						(AttributeStyleManager) doc.getAttributeStyleManager(),
						kind, (TextStyle) style.clone(), 0);
				int indent = MeasureUtil.toTwentiethsInt(info.getMinIndent());
				boolean noFirstIndent = style.indentEquals(sameStyleList[0], false);
				// The factory levels are shifted by the selection's minimum indent when it is
				// nonzero and either the style's indents differ from level 0 or the selection has
				// no list.
				if (indent != 0 && (!noFirstIndent || !enabled)) {
					for (int i = 0; i < sameStyleList.length; i++) {
						sameStyleList[i].setTextIndent(sameStyleList[i].getFirstLineIndent() + indent);
						sameStyleList[i].setLeftIndent(sameStyleList[i].getLeftIndent() + indent);
						sameStyleList[i].setRightIndent(sameStyleList[i].getRightIndent() + indent);
					}
				}
				newSiblings = true;
			}
		} else {
			// Turning a bullet list into a numbered one with auto indent rebuilds all levels at
			// the selection's minimum indent.
			if (currentKind == 1 && autoIndent) {
				int indent = MeasureUtil
						.toTwentiethsInt(info.getMinIndent());
				sameStyleList = NumberStyleFactory.buildLevels(
						(AttributeStyleManager) doc.getAttributeStyleManager(),
						kind, style, indent);
				newSiblings = true;
			} else if (setAllLevels) {
				for (int i = 0; i < size; i++) {
					sameStyleList[i] = (TextStyle) allLevelStyles[i].clone();
				}
				if (!reuseList)
					sameStyleList[level] = style;
				if (level != 0) {
					BNUtility.changeListLevel(sameStyleList[level], (byte) 0, level);
					sameStyleList[level].setMultiLevel(level != 0);
					sameStyleList[level].setLevel(level);
				}
				newSiblings = false;
			} else {
				sameStyleList = NumberStyleFactory.buildLevels(
						(AttributeStyleManager) doc.getAttributeStyleManager(),
						kind, (TextStyle) style.clone(), 0);
				int indent = MeasureUtil.toTwentiethsInt(info.getMinIndent());
				boolean noFirstIndent = style.indentEquals(
							sameStyleList[0], false);
				if (indent != 0 && (!noFirstIndent || !enabled)) {
					for (int i = 0; i < sameStyleList.length; i++) {
						sameStyleList[i].setTextIndent(sameStyleList[i].getFirstLineIndent() + indent);
						sameStyleList[i].setLeftIndent(sameStyleList[i].getLeftIndent() + indent);
						sameStyleList[i].setRightIndent(sameStyleList[i].getRightIndent() + indent);
					}
				}
				newSiblings = true;
			}
		}
		// Nine styles make an untabbed list; any other count, such as one, makes a tabbed
		// single-level list.
		rangeStyle.setTabbed(sameStyleList.length != 9);
		// Freshly built level sets get priority 4, so createList forces all selected paragraphs to
		// the selection's level.
		if (newSiblings)
			rangeStyle.setPriority((byte) 4);
		boolean isBullet = kind == 1;
		// The chosen style is remembered as the last bullet or number style, which the getters
		// hand out.
		if (isBullet)
			handler.setBulletSetting(style);
		else
			handler.setNumberSetting(style);

		if (setColor) {
			TextStyle tmpStyle = (TextStyle) style.clone();
			NumberStyleFactory.applyFontNames(
					(AttributeStyleManager) doc.getAttributeStyleManager(), tmpStyle);
			NumberStyleFactory.setPresetStyle(
					(AttributeStyleManager) doc.getAttributeStyleManager(), isBullet, handler.isSpecialPG, preset, tmpStyle);
		}

		// The undoable ListDataEdit is fired before the list is applied.
		if (doc.getUndoFlag()) {
			doc.fireUndoableEditUpdate(new ListDataEdit(handler, kind));
		}
		// The instance createList decides whether to reuse or create the list index, then writes
		// the paragraphs and renumbers them.
		handler.createList(editor, selections, rangeStyle, sameStyleList, createNew, flag, info);
		revisionEditor.setParagraphMode(orginalMode);
	}

	protected static void createOutlineList(STWord editor, long[] selections, TextStyle[] styles, boolean createNew, int flag, ListHandler handler, ListParaInfo info, int preset, boolean setColor) {
		// Revision paragraph mode is handled the same way as in createNumberList.
		Document2 doc = editor.getDocument();
		RevisionEditor revisionEditor = ((WPDocument) doc).getRevisionEditor();
		boolean orginalMode = revisionEditor.isParagraphMode();
		revisionEditor.setParagraphMode(false);
		int currentKind = info.getKind(); // the kind ListSelectionUtil stored for the list at listIndex, read before setKind replaces it
		info.setKind(3);
		RangeStyle rangeStyle;
		int listIndex = info.getListIndex();
		int count = styles.length;
		if (listIndex > -1) {
			RangeStyle copyStyle = (RangeStyle) AuxSheetUtil.getAux(doc.getAuxSheet(), 52, listIndex);
			count = copyStyle.isTabbed() ? 1 : 9;
			// Re-applying an outline with createNew clones the existing list and overwrites the
			// caller's styles array with the list's stored level styles.
			if (createNew && currentKind == 3) {
				rangeStyle = (RangeStyle) copyStyle.clone();
				rangeStyle.setIndex(-1); // 特殊处理：为了实现重置序号达到编号续前功能
				rangeStyle.setCompact(false);
				info.setListIndex(listIndex);
				for (int i = 0; i < count; i++) {
					styles[i] = (TextStyle) AuxSheetUtil.getAux(doc.getAuxSheet(),
							i + 53, listIndex);
				}
			} else {
				rangeStyle = new RangeStyle();
			}
		} else 
			rangeStyle = new RangeStyle();
		rangeStyle.setTabbed(count == 9 ? false : true);
		// Priority 0 leaves each paragraph at its own level when createList applies the outline.
		rangeStyle.setPriority((byte) 0);
		handler.setOutlineSetting(styles);
		
		if (setColor)
			NumberStyleFactory.setMultiLevelStyles(
					(AttributeStyleManager) doc.getAttributeStyleManager(), preset, styles);
		if (doc.getUndoFlag()) {
			doc.fireUndoableEditUpdate(new ListDataEdit(handler, 3));
		}
		handler.createList(editor, selections, rangeStyle, styles, createNew, flag, info);
		revisionEditor.setParagraphMode(orginalMode);
	}
	
	/**
	 * Translates a pasted level style's font attributes for the target. A colour-scheme reference
	 * under -7 is looked up in the source scheme and removed. A concrete colour is written under
	 * -303 only when the lookup gives one.
	 */
	protected static void dealPasteListFont(ColorScheme scheme, TextStyle style) {
		if (style == null)
			return;
		short[] attr = style.getRanges();
		if (scheme != null && AttributeTextBuilder.containsAttrSafe(attr, -7)) {
			g color = scheme.getColorAt(PackedTable.lookup(attr, -7));
			attr = AttributeTextBuilder.removeAttribute(attr, -7);
			if (color != null) {
				attr = AttributeTextBuilder.setAttribute(attr, -303, color.d());
			}
		}
		// When -58 is absent it is derived first from 107 (giving 1) and then from 106 (giving 0),
		// so 106 wins when both are present.
		if (!AttributeTextBuilder.containsAttrSafe(attr, -58)) {
			if (AttributeTextBuilder.containsAttrSafe(attr, 107)) {
				attr = AttributeTextBuilder.setAttribute(attr, -58, 1);
			}
			if (AttributeTextBuilder.containsAttrSafe(attr, 106)) {
				attr = AttributeTextBuilder.setAttribute(attr, -58, 0);
			}
		}
		style.setRanges(attr);
	}

	/**
	 * 调整当前列表缩进
	 * @param orgLLIndex id
	 * @param selEndOffset 段落位置
	 * @param topLevel 是否提高一级
	 */
	private void demoteList(STWord editor, int orgLLIndex, long selEndOffset, boolean topLevel) {
		// Indents or outdents a whole list by shifting every level style by 21 units, instead of
		// changing paragraph levels. changeListLevel uses this for a level-0 paragraph whose
		// slot-0 sequence is 0.
		Paragraph startElement = this.doc.getParagraph(selEndOffset);
		if (startElement == null)
			return;
		RangeStyle orgStyle = (RangeStyle) AuxSheetUtil.getAux(
				this.doc.getAuxSheet(), 52, orgLLIndex);
		boolean allLevel = orgStyle.isTabbed();
		int count = allLevel ? 1 : 9;
		TextStyle[] styles = new TextStyle[count];
		for (int i = 0; i < count; i++) {
			styles[i] = (TextStyle) ((TextStyle) AuxSheetUtil.getAux(this.doc.getAuxSheet(),
					i + 53, orgLLIndex)).clone();
		}
		
		boolean needIndent = true;
		byte paraLevel = asm.getBNLevel(startElement);
		boolean hasIndent = AttributeTextBuilder.hasParaAttribute(startElement, -327, this.doc);
		float oldLeftIndent = hasIndent ? asm.getParaLeftIndent(startElement) : -1;
		// The paragraph's own left indent is kept only when it is present and negative. Otherwise
		// the smaller of the level style's first-line and left indents stands in.
		if (hasIndent && oldLeftIndent >= 0 || !hasIndent && oldLeftIndent == -1)
			oldLeftIndent = Math.min(styles[paraLevel].getFirstLineIndentValue(),
					styles[paraLevel].getLeftIndentValue());
		float suffixTab = 21.0F;
		// Demoting requires room: paper width minus both margins, the left and right indents and
		// the first-line indent must exceed 21. For example, 595 - 90 - 90 - 36 - 0 - 18 = 361
		// passes.
		if (!topLevel) {
			float oldFirstIndent = asm.getParaSpecialIndentValue(startElement); // choice: the first-line (special) indent, unsigned
			if (oldFirstIndent == 0)
				oldFirstIndent = Math.abs(styles[paraLevel].getFirstLineIndentValue() - styles[paraLevel].getLeftIndentValue());
			Paragraph section = this.doc.getSection(BorderShadingUtil.adjustOffsetForShape(editor, selEndOffset));
			float maxLeftIndent = asm.getPaperWidth(asm.getSectionPaper(section))
					- asm.getLeftMargin(asm.getSectionMargin(section)) 
					- asm.getRightMargin(asm.getSectionMargin(section))
					- oldLeftIndent - asm.getParaRightIndent(startElement) - oldFirstIndent;
			if (21.0F >= maxLeftIndent)
				needIndent = false;
		} else {
			// Promoting moves by -21, and stops when the left indent would go negative: 18 - 21 =
			// -3 is refused.
			suffixTab = -21.0F;
			if (oldLeftIndent + -21.0F < 0)
				needIndent = false;
		}
		if (needIndent) {
			// All levels shift by the same converted amount and are written straight into the aux
			// sheet. ChangeListEdit keeps both the old and the new styles for undo.
			int indent = MeasureUtil.toTwentiethsInt(suffixTab);
			RangeStyle orgRangeStyle = (RangeStyle) orgStyle.clone();
			TextStyle[] newStyles = new TextStyle[count];
			for (int i = 0; i < count; i++) {
				newStyles[i] = (TextStyle) styles[i].clone();
				newStyles[i].setTextIndent(newStyles[i].getFirstLineIndent() + indent);
				newStyles[i].setLeftIndent(newStyles[i].getLeftIndent() + indent);
				newStyles[i].setRightIndent(newStyles[i].getRightIndent() + indent);
				AuxSheetUtil.setAux(this.doc, this.doc.getAuxSheet(),
						i + 53, orgLLIndex, newStyles[i]);
			}
			if (this.doc.getUndoFlag()) {
				ChangeListEdit edit = new ChangeListEdit(this, orgLLIndex,
						orgStyle, styles, orgRangeStyle, newStyles);
				this.doc.fireUndoableEditUpdate(edit);
			}
			// styleChanged over the whole document makes every paragraph pick up the shifted level
			// styles.
			this.doc.styleChanged(0, this.doc.getLength(0));
		}
	}
	
	/**
	 * 调整列表等级
	 * @param orgLLIndex id 列表ID
	 * @param selections 改变的段落范围.
	 * @param topLevel 是否提高一级
	 */
	private void demoteListLevel(int orgLLIndex, long[] selections, boolean topLevel) {
		// Moves each selected paragraph of list orgLLIndex one level up or down, keeping levels
		// within 0 to 8.
		RevisionEditor revisionEditor = ((WPDocument) doc).getRevisionEditor();
		boolean orginalMode = revisionEditor.isParagraphMode();
		revisionEditor.setParagraphMode(false);

		ArrayList<Integer> indexList = new ArrayList<Integer>();
		long[] old_selections = resetSelectRange(doc, selections); 
		BNUtility.addListUpdateEdit(doc, this, old_selections, indexList, true, false);
		try {
			isListChangeUpdate = true;
			indexList.add(orgLLIndex);
			RangeStyle orgStyle = (RangeStyle) AuxSheetUtil
					.getAux(doc.getAuxSheet(), 52, orgLLIndex);
			boolean allLevel = orgStyle.isTabbed();
			int count = allLevel ? 1 : 9;
			TextStyle[] styles = new TextStyle[count];
			for (int i = 0; i < count; i++) {
				styles[i] = (TextStyle) AuxSheetUtil.getAux(doc.getAuxSheet(), i + 53, orgLLIndex);
			}

			for (int i = 1; i <= (int) selections[0]; i++) {
				long startOffset = selections[i * 2];
				long endOffset = doc.getAreaEndOffset(startOffset);
				endOffset = Math.min(endOffset, selections[i * 2 + 1]);
				if (endOffset == startOffset)
					endOffset = startOffset + 1;
				ElementCursor iter;
				if (startOffset < 0)
					iter = null;
				else {
					iter = doc.getParagraphPath(startOffset);
				}
				ElementCursor iter_end = iter;

				while (iter != null) {
					Paragraph elem = iter.getElement();
					if (elem == null)
						break;
					long cstart = iter.getStartOffset2();
					if (cstart >= endOffset)
						break;
					byte orgLevel = asm.getBNLevel(elem);
					// Promotion needs a level above 0 and demotion a level below 8. Paragraphs at
					// the limit are left as they are; for example, level 2 becomes 1 when promoted
					// and 3 when demoted.
					if ((topLevel && orgLevel > 0) || (!topLevel && orgLevel < 8)) { //8为最高级
						long length = elem.getLength(doc);
						length = Math.max(1, length - 1);
						SimpleAttributeSet attr = new SimpleAttributeSet();
						byte newLevel = topLevel ? (byte) (orgLevel - 1) : (byte) (orgLevel + 1);
						
						// createList's linked-style rule is applied to the new level.
						int styleID = styles[newLevel].getIntValue();
						if (styleID > -1) {
							if (asm.getBasedStyle(elem) == styleID) {
								asm.setBNIndex(attr, orgLLIndex);
								asm.setBNLevel(attr, newLevel);
							} else {
								doc.setParagraphStyle(cstart, length, styleID);
								asm.setBNIndex(attr, Integer.MIN_VALUE);
								asm.setBNLevel(attr, (byte) -1);
							}
						} else {
							asm.setBNIndex(attr, orgLLIndex);
							asm.setBNLevel(attr, newLevel);
							if (!isSpecialPG) {
								updateListParaAttr(elem, attr, styles[newLevel].getFirstLineIndentValue());
							}
						}
						doc.setParagraphAttributes(cstart, length, attr);
					}
					// Unlike the other walks, the cursor here advances after the paragraph is
					// handled.
					iter = iter.next();
					if (iter != null)
						iter_end = iter;
				}
				ElementCursor.recycle(iter_end);
			}
		} finally {
			isListChangeUpdate = false;
		}
		// Only this list is renumbered, starting from each area's start.
		updateBNSequence(indexList, false, old_selections, false);
		BNUtility.addListUpdateEdit(doc, this, old_selections, indexList, false, false);
		revisionEditor.setParagraphMode(orginalMode);
	}
	
	/**
	 * Returns the first empty slot in row 52, so a deleted list's slot is reused; with no empty
	 * slot it returns the count. For example, [A, null, B] gives 1 and [A, B] gives 2.
	 */
	private static int getColSaveList(DoorsRecord docSheet) {
		int listNums = AuxSheetUtil.countAux(docSheet, 52);
		for (int i = 0; i < listNums; i++) {
			if (AuxSheetUtil.getAux(docSheet, 52, i) == null)
				return i;
		}
		return listNums;
	}
	
	/**
	 * 获取缓存格式
	 * @param orgLLIndex
	 * @return
	 */
	private TextStyle[] getListDataInHashtable(Hashtable hashtable, int orgLLIndex) {
		// Memoises each list's level styles in the caller's hashtable for one changeListLevel
		// call, so each list is read from the aux sheet only once.
		Object obj = hashtable.get(orgLLIndex);
		if (obj != null)
			return (TextStyle[]) obj;

		RangeStyle orgStyle = (RangeStyle) AuxSheetUtil.getAux(doc.getAuxSheet(), 52,
				orgLLIndex);
		boolean isAllLevel = orgStyle.isTabbed();
		int count = isAllLevel ? 1 : 9;
		TextStyle[] configStyles = new TextStyle[count];
		for (int k = 0; k < count; k++)
			configStyles[k] = (TextStyle) AuxSheetUtil.getAux(doc.getAuxSheet(),
					k + 53, orgLLIndex);
		hashtable.put(orgLLIndex, configStyles);

		return configStyles;
	}
	
	/**
	 * Computes a paragraph's sequence by walking backward from startOffset[1] toward the limit
	 * startOffset[0]. A null result tells getListSequence to use nine zeros.
	 */
	private int[] getSequence(RangeStyle style, int orgLLIndex, byte oldLevel, int preset, long[] startOffset) {
		if (startOffset[0] == startOffset[1])
			return null;
		ElementCursor iter;
		if (startOffset[1] < 0)
			iter = null;
		else
			iter = doc.getParagraphPath(startOffset[1]);
		if (iter == null) 
			return null;
		ElementCursor iter_end = iter;
		boolean firstParaIndex = false;
		try {
			// A cursor past the last paragraph steps back to the previous paragraph, and that
			// paragraph is examined itself rather than skipped.
			if (iter.getElement() == null) {
				// 位置处没有段落时从前一段开始
				ElementCursor prev = iter.prev();
				if (prev != null)
					iter_end = prev;
				if (prev.getElement() == null)
					return null;
				iter = prev;
				firstParaIndex = true;
			}
			
			// A paragraph that starts exactly at the limit is the first of the range and gets no
			// sequence.
			long offset = iter.getStartOffset2();
			if (startOffset[0] == offset)
				return null;
			long paraEndOffset = startOffset[1] - 1;
			Paragraph prevEnd = null;
			// When the cursor sits on the target paragraph, that paragraph is stored as prevEnd
			// and the walk starts at the paragraph before it.
			if (!firstParaIndex && startOffset[1] - 1 < iter.getStartOffset2()) {
				prevEnd = iter.getElement();
				iter = iter.prev();
				if (iter != null)
					iter_end = iter;
			}
			while (true) {
				if (iter == null)
					return null;
				// The walk ends with null once it passes below the limit.
				if (paraEndOffset < startOffset[0])
					return null;
				Paragraph paraElem = iter.getElement();
				// Reaching a position with no paragraph yields nine zeros.
				if (paraElem == null)
					return new int[9];
				// paraEndOffset now holds this paragraph's start for the next limit check. end is
				// this paragraph's end or the start of the later paragraph, which is the span
				// isIgoreListNum examines.
				paraEndOffset = iter.getStartOffset2();
				long end = prevEnd == null ? paraElem.getEndOffset(doc)
						: prevEnd.getStartOffset(doc);
				iter = iter.prev();
				if (iter != null)
					iter_end = iter;
				int bnIndex = asm.getShowBNIndex(paraElem);
				// isSameList returns a positive value for a paragraph of the same list; the value
				// 2 restarts the sequence at nine zeros.
				int flag = BNUtility.isSameList(doc, bnIndex, style, orgLLIndex);
				if (flag > 0) {
					// A paragraph for which isIgoreListNum returns 0 does not count, and the walk
					// goes on.
					if (BNUtility.isIgoreListNum(doc, paraElem, paraEndOffset, end) == 0)
						continue;
					if (flag == 2)
						return new int[9];
					byte listLevel = asm.getBNLevel(paraElem);
					int[] paraSeq = asm.getParaListSequences(paraElem, listLevel);
					if (paraSeq == null)
						continue;
					// A previous paragraph at the same or a deeper level is incremented at this
					// level, and when it is deeper its deeper slots are cleared. For example, a
					// previous paragraph at level 1 with [2, 3] and a current one at level 0 give
					// [3, 0].
					if (listLevel >= oldLevel) {
						int[] cparaSeq = (int[]) paraSeq.clone();
						cparaSeq[oldLevel]++;
						if (listLevel > oldLevel) {
							for (int i = oldLevel + 1; i < 9; i++) {
								cparaSeq[i] = 0;
							}
						}
						return cparaSeq;
					}
					// A shallower previous paragraph lends its sequence unchanged. For example, a
					// previous paragraph at level 0 with [4, 0] and a current one at level 1 give
					// [4, 0].
					if (listLevel >= 0) {
						int[] levelSeq = asm.getParaListSequences(paraElem, listLevel);
						return levelSeq == null ? new int[9] : (int[]) levelSeq.clone();
					}
				}
				// prevEnd bounds the span of the next, earlier paragraph.
				prevEnd = paraElem;
			}
		} finally {
			ElementCursor.recycle(iter_end);
		}
	}
	
	private static boolean hasListCopy(Document2 doc, long offset, long length, CopyContext record) {
		// Content types 15, 16 and 17 never copy lists. Other types copy them when isInFreeTable
		// or BNUtility.isChangeParagraph holds and ColorHelper.disableListCopy is off.
		int type = doc.getContentType();
		if (type != 15 && type != 16 && type != 17
				&& (FTControlUtil.isInFreeTable(doc, offset) || BNUtility.isChangeParagraph(doc, offset, length))
				&& !ColorHelper.disableListCopy) {
			int[] indexes = BNUtility.getSelectListIndex(doc, new long[] { 1, 0, offset, offset + length }); // choice: the lists copied are those of the copied paragraphs
			// The list indexes found are stored in positionsB, which copy and paste read back.
			if (indexes != null && indexes.length >= 1) {
				((SheetNode) record).positionsB = indexes;
				return true;
			}
		}
		return false;
	}
	
	private boolean isChangeParagraph(DocumentEvent e, long offset, long length) {
		// Tells whether an insertion touches paragraph boundaries. It is true when the range
		// reaches the end of its first paragraph, or when it spans a paragraph exactly up to its
		// last character and that character is '\f'; special mode skips the character test. For
		// example, with paragraph [10, 20), an insertion at 12 of length 3 ends at 15. The
		// paragraph at 15 starts at 10, not 12, so the result is false.
		long rangeEnd = offset + length;
		Paragraph paraStart = doc.getParagraph(offset);
		if (paraStart == null)
			return false;
		if (paraStart.getEndOffset(doc) > rangeEnd) {
			Paragraph paraEnd = doc.getParagraph(rangeEnd);
			if (paraEnd == null)
				return false;
			long paraEndOffset = paraEnd.getStartOffset(doc);
			long paraEndLength = paraEnd.getEndOffset(doc);
			if (offset != paraEndOffset || rangeEnd != paraEndLength - 1
					|| !isSpecialPG && doc.getTextString(rangeEnd, 1).charAt(0) != '\f')
				return false;
		}
		
		return true;
	}
	
	/**
	 * The buffer holds groups of five: list index, level, RangeStyle, level TextStyle, and the
	 * index created for the group (-1 until made). The result is the group number; a match in
	 * entries 10 to 14 gives 2.
	 */
	private int isSameList(int bnIndex, byte bnLevel,
			ArrayList sameBufferList) {
		int bufferListSize = sameBufferList.size() / 5;//使用5个单位标记一组
		for (int i = 0; i < bufferListSize; i++) {
			int offset = i * 5;
			if (bnIndex == (Integer) sameBufferList.get(offset)) {
				offset++;
				if (bnLevel == (Integer) sameBufferList.get(offset))
					return i;
			}
		}
		return -1;
	}
	
	/**
	 * Remaps pasted list paragraphs to single-level lists, one per (list index, level) group. Each
	 * group's list is created on first use, and the paragraph level is set to 0.
	 */
	private void pasteListForSS(Document2 doc, long offset, long length,
			int styleID, ArrayList<Object> buffer, ArrayList<Integer> indexlist) {
		long end = offset + length;
		ElementCursor iter;
		if (offset < 0)
			iter = null;
		else
			iter = doc.getParagraphPath(offset);
		ElementCursor iter_end = iter;
		while (iter != null) {
			Paragraph elem = iter.getElement();
			if (elem == null
					|| iter.getStartOffset2() >= end)
				break;
			iter = iter.next();
			if (iter != null)
				iter_end = iter;
			SimpleAttributeSet attr = new SimpleAttributeSet(elem, doc);
			// A hidden bullet counts as no list.
			int bnIndex = asm.isHideBulletNumber(attr) ? -1 : asm.getParaBNIndex(attr);
			byte bnLevel = bnIndex < 0 ? -1 : asm.getBNLevel(attr);
			if (bnLevel >= 0 && bnIndex >= 0) {
				int flag = isSameList(bnIndex, bnLevel, buffer);
				if (flag != -1) {
					int bufferOffset = flag * 5;
					int orgLLIndex = (Integer) buffer.get(bufferOffset + 4);
					// -1 in the last slot means the group's list is not created yet. The new index
					// is stored back, so later paragraphs of the group share it.
					if (orgLLIndex == -1) {
						RangeStyle style = (RangeStyle) buffer
								.get(bufferOffset + 2);
						TextStyle[] styles = new TextStyle[] { (TextStyle) buffer
								.get(bufferOffset + 3) };
						// Groups for deeper levels get start 0 on a cloned RangeStyle.
						// createListID then draws a fresh id instead of matching the level-0
						// group's list.
						if (bnLevel != 0) {
							style = (RangeStyle) style.clone();
							style.setStart(0);
						}
						orgLLIndex = createListID(doc, style, styles);
						buffer.set(bufferOffset + 4, orgLLIndex);
						indexlist.add(orgLLIndex);
					}
					SimpleAttributeSet newAttr = new SimpleAttributeSet();
					// A caller-given styleID other than -1 takes the place of the group's list
					// index.
					asm.setBNIndex(newAttr,
							styleID != -1 ? styleID : orgLLIndex);
					if (bnLevel != 0)
						asm.setBNLevel(newAttr, (byte) 0);
					// The attribute id is written to the paragraph directly, and only when it
					// changed. resetAttrMemory runs once after the walk.
					int orig = elem.getAttrsID();
					int newId = asm.addAttrToElement(elem, null, newAttr);
					if (orig != newId) {
						elem.setAttrsID(newId, doc);
					}
				}
			}
		}
		ElementCursor.recycle(iter_end);
		asm.resetAttrMemory();
	}
	
	/**
	 * 粘贴文本列表样式
	 * @param doc
	 * @param setId
	 * @param context
	 * @param startOffset
	 * @param styleID
	 * @return
	 */
	public static int pasteStyle(Document2 doc, int setId, CopyContext context, long startOffset, int styleID) {
		// Rebuilds one copied list in the target document and returns its index there, or -1 for a
		// negative id.
		if (setId < 0)
			return -1;
		DoorsRecord docSheet = doc.getAuxSheet();

		int auxDocId = context.getAuxDocId();
		DoorsRecord auxSheet1 = context.getDoorsDocument().getSheet(auxDocId);
		AttributeTable styleTable = auxSheet1.getModel().getRecordCache(); // choice: the style names (type 536870966) sit in the document model's attribute table, as STAttrStyleManager.getLib reads it
		RangeStyle rs_2 = (RangeStyle) context.getRecord(auxDocId, 1, 52, setId);
		AttributeStyleManager srcMgr = (AttributeStyleManager) doc
				.getAttributeStyleManager();
		// One level style for a tabbed list, nine otherwise.
		int isAllLayout = rs_2.isTabbed() ? 1 : 9;
		TextStyle[] styles = new TextStyle[isAllLayout];
		int oldCellID = context.getRowSpan(); // choice: row and sheet of the colour scheme record 36 are the copy's getRowSpan/getColSpan, as the first commit's DocumentEditHelper:442-443 reads them
		ColorScheme oldColorScheme = (ColorScheme) context.getRecord(context.getColSpan(), 1, 36, oldCellID);
		boolean isDirectView = !ContentTypeUtil.isListContent(doc.getContentType());
		for (int j = 0; j < isAllLayout; j++) {
			styles[j] = (TextStyle) ((TextStyle) context.getRecord(auxDocId, 1,
					53 + j, setId)).clone();
			// A linked paragraph style is resolved to a target style index by name. The name comes
			// from the style itself or from the name id that copyStyle put in the attribute table.
			// A single-level style with no link takes the caller's styleID when it is not -1.
			int linkIndex = styles[j].getStyleNameId();
			if (styles[j].getName() != null) {
				int id = srcMgr.getStyleIndex(styles[j].getName());
				styles[j].setIntValue(id);
				styles[j].setName(null);
			} else if (linkIndex != -1) {
				String styleName = (String) styleTable.getObjectAt(536870966, linkIndex);
				int id = srcMgr.getStyleIndex(styleName);
				styles[j].setIntValue(id);
				styles[j].setStyleNameId(-1);
			} else if (styleID != -1 && isAllLayout == 1) {
				styles[j].setIntValue(styleID);
			}
			// Font attributes are translated using the source colour scheme read from the copy.
			dealPasteListFont(oldColorScheme, styles[j]);
		}

		int cpIndex;
		// An existing target list whose styles canPasteStyle accepts is reused.
		cpIndex = BNUtility.canPasteStyle(doc, styles);
		if (cpIndex >= 0)
			return cpIndex;
		
		// A target list with the same start id supplies the RangeStyle and level styles. Otherwise
		// they are cloned from the copy, and they always are for non-list content.
		int orgListID = searchListID(docSheet, rs_2);
		boolean notFind = orgListID == -1 || isDirectView;
		RangeStyle newRS;
		if (!notFind) {
			newRS = (RangeStyle) AuxSheetUtil.getAux(docSheet, 52, orgListID);
		} else {
			newRS = (RangeStyle) CellRangeUtils.cloneValue(rs_2, auxSheet1, -1, docSheet, -1, 0);
		}
		for (int j = 0; j < isAllLayout; j++) {
			if (!notFind) {
				styles[j] = (TextStyle) AuxSheetUtil.getAux(docSheet,
						53 + j, orgListID);
			} else {
				styles[j] = (TextStyle) CellRangeUtils.cloneValue(styles[j],
						auxSheet1, -1, docSheet, -1, 0);
			}
		}

		int linkIndex = rs_2.getIndex();
		// Non-list content gets a single-level, unlinked list with priority 4. Its start id is set
		// to 0 below, so createListID draws a new one.
		if (isDirectView) {
			newRS.setIndex(-1);
			newRS.setCompact(false);
			newRS.setTabbed(true);
			newRS.setPriority((byte) 4);
		} else if (linkIndex >= 0) {
			// A linked list is copied into the target once, matched by start id, and the new
			// list's link is pointed at it.
			RangeStyle rs_old = (RangeStyle) context.getRecord(auxDocId, 1, 52, linkIndex);
			int linkListID = searchListID(docSheet, rs_old);
			if (linkListID == -1) {
				linkListID = CellRangeUtils.copyCell(auxSheet1,
						52, linkIndex,
						context.getDoorsDocument(), 52, -1, 0);
				int linkCount = rs_old.isTabbed() ? 1 : 9;
				for (int j = 0; j < linkCount; j++) {
					int sheetindex = 53 + j;
					Object obj = CellRangeUtils.cloneValue(auxSheet1.getValueAt(sheetindex, linkIndex), auxSheet1,
							-1, docSheet, -1, 0);
					docSheet.setValue(sheetindex, linkListID, obj);
				}
			}
			newRS.setIndex(linkListID);
		}
		
		if (isDirectView)
			newRS.setStart(0);

		return createListID(doc, newRS, styles);
	}
	
	/**
	 * 粘贴列表
	 * @param doc
	 * @param orgDoc
	 * @param setId
	 * @param attrs
	 * @param oldListIds 原列表ID
	 * @param newListIds 新的列表ID
	 * @param styleID
	 * @return
	 */
	public static short[] pasteStyleList(Document2 doc, SheetNode orgDoc, int setId, short[] attrs, ArrayList<Integer> oldListIds, ArrayList<Integer> newListIds, int styleID) {
		// oldListIds and newListIds grow together, one entry per call. A source id pasted earlier
		// therefore maps to the same target list without being copied again. -1 is stored for a
		// negative id to keep the two lists aligned.
		int listID = -1;
		if (setId >= 0) {
			int flag = -1;
			int size = oldListIds.size();
			for (int i  = 0; i < size; i++) {
				if (oldListIds.get(i) == setId) {
					flag = i;
					break;
				}
			}
			oldListIds.add(setId);
			listID = flag == -1 ? pasteStyle(doc, setId, orgDoc, 0, styleID) : (Integer) newListIds.get(flag);
		} else 
			oldListIds.add(-1);
		newListIds.add(listID);

		// With no target list, attributes -10 and -54 are removed from the returned array.
		if (listID >= 0)
			AttributeTextBuilder.setAttribute(attrs, -10, listID);
		else {//取消列表属性
			attrs = AttributeTextBuilder.removeAttribute(AttributeTextBuilder.removeAttribute(attrs, -10), -54);
		}
		
		return attrs;
	}
	
	/**
	 * 移除列表
	 * @param doc 文档
	 * @param offset 开始位置
	 * @param length 选择范围
	 */
	public static void removeListNode(Document2 doc, long offset, long length) {
		((ListHandler) doc.getHandler(5)).removeListNode(new long[] { 1, 0, offset, length }, true);
	}
	
	/**
	 * 移除列表节点
	 */
	public static void removeListNode(STWord editor) {
		// With selected text objects, the list is removed from each object. Otherwise it is
		// removed from the selected paragraphs, after which the remembered bullet, number and
		// outline styles are cleared.
		EditableObject[] tObjs = ShapeUtils.filterSelectable(editor.getActionManager().getMeditor(editor).getSelectedObjects(2));
		if (ControlUtil.containsTextObjects(tObjs) && !BNUtility.isPG_SSText(editor.getDocument().getContentType())) {
			BNUtility.removeListSelectTextObject(editor, tObjs);
		} else {
			ListHandler handler = (ListHandler) editor.getDocument().getHandler(5);
			handler.removeListNode(editor.getSelectionArray2(), true);
			handler.setBulletSetting(null);
			handler.setNumberSetting(null);
			handler.setOutlineSetting(null);
		}
	}
	
	/**
	 * 取各选择范围的起始位置, 便于列表序号更新
	 * @param doc
	 * @param selections
	 * @return
	 */
	protected static long[] resetSelectRange(Document2 doc, long[] selections) {
		// Returns each area's selection start, filtered by resetUpdateRange.
		int areaCount = (int) selections[0];
		long[] start = new long[areaCount];
		for (int i = 1; i <= areaCount; i++) {
			start[i - 1] = selections[i * 2];
		}
		start = resetUpdateRange(doc, start);
		return start;
	}
	
	protected static long[] resetSelectRangeEnd(Document2 doc,
			long[] selections) {
		// Returns each area's end, clipped to its selection end and filtered the same way.
		int areaCount = (int) selections[0];
		long[] end = new long[areaCount];
		for (int i = 1; i <= areaCount; i++) {
			end[i - 1] = Math.min(doc.getAreaEndOffset(selections[i * 2]),
					selections[i * 2 + 1]);
		}
		return resetUpdateRange(doc, end);
	}
	
	/**
	 * 排除主文档与页眉页脚选择范围的重叠而产生更新列表序号的冲突
	 * @param doc
	 * @param range
	 * @return
	 */
	protected static long[] resetUpdateRange(Document2 doc, long[] range) {
		// Keeps one position per area, writing the smaller of two positions that share an area
		// back into the input array. For example, 500 and 300 in the same area leave [300]. When
		// both fixed area starts occur and the count shrank, one of those two is also left out,
		// chosen by section index.
		long[] update = range;
		int areaCount = range.length;
		if (areaCount > 1) {
			ArrayList<Long> starts = new ArrayList<Long>();
			int maindocsapos = -1;
			int hfsapos = -1;
			for (int i = 0; i < areaCount; i++) {
				boolean isValid = true;
				long areaStart = doc.getAreaStartOffset(range[i]);
				for (int j = 0, size = starts.size(); j < size; j++) {
					if (areaStart == starts.get(j)) {
						isValid = false;
						range[j] = Math.min(range[j], range[i]);
						break;
					}
				}
				if (isValid) {
					if (maindocsapos == -1 && areaStart == 1152921504606846976L)
						maindocsapos = i;
					if (hfsapos == -1 && areaStart == 2305843009213693952L)
						hfsapos = i;
					starts.add(areaStart);
				}
			}
			areaCount = starts.size();
			if (maindocsapos != -1 && hfsapos != -1) {
				if (doc.getSectionIndex(range[maindocsapos]) <= doc.getSectionIndex(range[hfsapos]))
					maindocsapos = hfsapos;
			} else 
				maindocsapos = -1;
			if (areaCount < range.length) {
				update = new long[areaCount - (maindocsapos == -1 ? 0 : 1)];
				for (int i = 0; i < areaCount; i++) {
					if (i == maindocsapos) {
						maindocsapos = 0;
						continue;
					}
					update[i - maindocsapos == 0 ? 1 : 0] = range[i];
				}
			}
		}
		return update;
	}
	
	/**
	 * 寻找当前段落最后的序列
	 */
	private int[] searchBufferList(Paragraph endPara, RangeStyle orgStyle, TextStyle[] orgStyles, int orgLLIndex, byte menuBNLevel, int endParaLevel) {
		// Derives a sequence from a single known previous paragraph. The same or a deeper level
		// increments this level, a shallower level lends its sequence, and a restart gives nine
		// zeros. Null means the caller must scan.
		int level = menuBNLevel;
		int[] result = null;
		if (endPara != null && orgStyle != null && orgStyles != null
				&& level < orgStyles.length && orgStyles[level] != null) {
			int orgBNIndex = asm.getShowBNIndex(endPara);
			int flag = BNUtility.isSameList(doc, orgBNIndex, orgStyle, orgLLIndex);
			if (flag > 0) {
				if (flag == 2)
					return new int[9];

				byte listLevel = asm.getBNLevel(endPara);

				if (listLevel >= level) {
					int[] listSequence = asm.getParaListSequences(endPara, listLevel);
					int[] cListSequence;
					if (listSequence == null)
						cListSequence = new int[9];
					else
						cListSequence = (int[]) listSequence.clone();
					cListSequence[level]++;
					if (listLevel > level) {
						for (int i = level + 1; i < 9; i++) {
							cListSequence[i] = 0;
						}
					}
					return cListSequence;
				}
				if (listLevel >= 0) {
					int[] listSequence = asm.getParaListSequences(endPara,
							listLevel);
					if (listSequence != null)
						result = (int[]) listSequence.clone();
				}
			}
		}
		return result;
	}
	
	/**
	 * 查找文档列表
	 * @param sheet 文档ce表
	 * @param orgStyle 列表样式
	 * @return 列表ID
	 */
	protected static int searchListID(DoorsRecord sheet, RangeStyle orgStyle) {
		// Returns the first row-52 list whose start id equals the given one. Start 0 never
		// matches, so such a list always counts as new.
		int listNums = AuxSheetUtil.countAux(sheet, 52);
		int tmpValue = orgStyle.getStart();
		if (tmpValue != 0) {
			for (int i = 0; i < listNums; i++) {
				Object obj = AuxSheetUtil.getAux(sheet, 52, i);
				if (obj == null)
					continue;
				RangeStyle orgRangeStyle = (RangeStyle) obj;
				if (tmpValue == orgRangeStyle.getStart())
					return i;
			}
		}
		return -1;
	}

	/**
	 * Both adjustAllBNSequence overloads do nothing in this class, so calls from dealListLinkStyle
	 * and changedUpdate end here.
	 */
	@Override
	public void adjustAllBNSequence(ArrayList<Integer> orgIndexList,
			boolean appendAllList) {
	}

	@Override
	public void adjustAllBNSequence(boolean fireEvent) {
	}

	@Override
	public void adjustBNSequence(long paraOffset) {
		// Only the outermost caller raises and lowers isListChangeUpdate, so nested calls do not
		// clear it early.
		boolean isValid = !isListChangeUpdate;
		try {
			// adjustListBegin gives the pass an empty listFC cache, and adjustListEnd in finally
			// releases it.
			adjustListBegin();
			if (isValid)
				isListChangeUpdate = true;
			// The range runs from the paragraph to the end of its area.
			adjustBNSequence(new long[] {paraOffset, doc.getAreaEndOffset(paraOffset)});
			asm.resetAttrMemory();
		} finally {
			adjustListEnd();
			if (isValid)
				isListChangeUpdate = false;
		}
	}
	
	protected boolean adjustBNSequence131(long[] startOffset) {
		long start = startOffset[0];
		long end = startOffset[1];
		ElementCursor iter;
		if (start < 0)
			iter = null;
		else 
			iter = doc.getParagraphPath(start);
		ElementCursor iter_end = iter;
		boolean isSpecialEnd = false;
		try {
			Paragraph elem;
			while (iter != null) {
				elem = iter.getElement();
				if (elem == null) {
					isSpecialEnd = true;
					break;
				}
				long offset = iter.getStartOffset2();
				if (offset >= end) 
					break;
				iter = iter.next();
				if (iter != null)
					iter_end = iter;

				// Paragraphs without other attributes, or without a stored sequence, are skipped.
				short[] attrs = elem.getOtherAttr();
				if (attrs == null)
					continue;
				int[] seq = asm.getBNSequence(elem);
				if (seq == null)
					continue;
				// The attribute array is cloned before editing, so the paragraph's current array
				// is not changed in place.
				attrs = (short[]) attrs.clone();
				attrs = AttributeTextBuilder.removeAttribute(attrs, 32735);

				int bnIndex = asm.getShowBNIndex(elem);
				byte bnLevel = bnIndex < 0 ? -1 : asm.getBNLevel(elem);
				if (bnLevel >= 0 && bnIndex >= 0) {
					// Keys 16372 plus the level hold the sequence. For example, level 2 writes
					// keys 16372 to 16374 and removes 16375 to 16380.
					for (int i = 0; i <= bnLevel; i++) {
						attrs = AttributeTextBuilder.setAttribute(attrs, 16372 + i, seq[i]);
					}
					for (int i = bnLevel + 1; i < 9; i++) {
						attrs = AttributeTextBuilder.removeAttribute(attrs, 16372 + i);
					}
					elem.setOtherAttr(attrs);
				} else
					elem.setOtherAttr(attrs);
			}
		} finally {
			ElementCursor.recycle(iter_end);
		}

		return isSpecialEnd;
	}
	
	/**
	 * 列表调整开始
	 */
	protected void adjustListBegin() {
		// Each adjustment pass gets a fresh cache.
		listFC = new ArrayList<Object>();
	}
	
	/**
	 * 列表调整结束
	 */
	protected void adjustListEnd() {
		// Each entry is cleared, then the cache is dropped.
		if (listFC != null) {
			for (int i = 0, size = listFC.size(); i < size; i++) {
				ArrayList list = (ArrayList) listFC.get(i);
				list.clear();
			}
			listFC.clear();
			listFC = null;
		}
	}

	/**
	 * Puts the selection into a new list, and sets the RangeStyle's link index to the parent list
	 * or, when there is none, to the paragraph's current list.
	 */
	public void againMakeUp(long[] selections, RangeStyle rangeStyle, TextStyle[] levelStyles) {
		int[] selectListIndex = BNUtility.getSelectListIndex(doc, selections);
		Paragraph startPara = doc.getParagraph(selections[2]);
		if (startPara == null)
			return;
		int orgLLIndex = asm.getShowBNIndex(startPara);
		int parentListIndex = BNUtility.getParentListIndex(doc, orgLLIndex);
		int listIndex = createListID(rangeStyle, levelStyles, true);
		SimpleAttributeSet attr = new SimpleAttributeSet();
		asm.setBNIndex(attr, listIndex);
		asm.setHideBulletNumber(attr, false);
		rangeStyle.setIndex(parentListIndex < 0 ? orgLLIndex : parentListIndex);
		// With a parent list and at most one list selected, the new list covers one run. The run
		// goes from the first selected paragraph, if it belongs to the original list, through the
		// following paragraphs of that list, up to the area end.
		if (parentListIndex >= 0 && selectListIndex.length <= 1) {
			if (parentListIndex >= 0) {
				long startOffset = selections[2];
				long areaEnd = doc.getAreaEndOffset(startOffset) - 1;
				long endOffset = Math.min(areaEnd, selections[3]);
				Paragraph para = doc.getParagraph(startOffset);
				long paraStart;
				if (para == null || asm.getShowBNIndex(para) != orgLLIndex)
					paraStart = -1;
				else
					paraStart = para.getStartOffset(doc);
				// When the first paragraph is not in the original list, the run starts at the
				// selection end instead.
				long rangeStart = paraStart == -1 ? endOffset : Math.min(areaEnd, paraStart);
				ElementCursor iter;
				if (endOffset < 0)
					iter = null;
				else
					iter = doc.getParagraphPath(endOffset);
				ElementCursor iter_end = iter;
				// 向后查找同一列表的连续段落
				while (iter != null) {
					Paragraph elem = iter.getElement();
					if (elem == null || asm.getShowBNIndex(elem) != orgLLIndex)
						break;
					endOffset = iter.getStartOffset2();
					if (endOffset >= areaEnd)
						break;
					iter = iter.next();
					if (iter != null)
						iter_end = iter;
				}
				ElementCursor.recycle(iter_end);
				// The length includes the run's last start position and is at least 1.
				doc.setParagraphAttributes(rangeStart, Math.max(1, endOffset + 1 - rangeStart), attr);
			}
		} else {
			// Otherwise every paragraph in each selected area gets the new list index.
			for (int i = 1; i <= (int) selections[0]; i++) {
				long startOffset = selections[i * 2];
				long endOffset = Math.min(doc.getAreaEndOffset(startOffset), selections[i * 2 + 1]);
				if (endOffset == startOffset)
					endOffset = startOffset + 1;
				ElementCursor iter;
				if (startOffset < 0)
					iter = null;
				else
					iter = doc.getParagraphPath(startOffset);
				ElementCursor iter_end = iter;
				while (iter != null) {
					Paragraph elem = iter.getElement();
					if (elem == null)
						break;
					long cstart = iter.getStartOffset2();
					if (cstart >= endOffset)
						break;
					long length = Math.max(1, elem.getLength(doc) - 1);
					doc.setParagraphAttributes(cstart, length, attr);
					iter = iter.next();
					if (iter != null)
						iter_end = iter;
				}
				ElementCursor.recycle(iter_end);
			}
		}
	}

	/**
	 * Replaces list listIndex's definition in place and records the old and new definitions for
	 * undo. It then moves the paragraph-style links from the old level styles to the new ones.
	 */
	protected void changeList(STWord editor, int listIndex, RangeStyle rangeStyle, TextStyle[] levelStyles) {
		if (listIndex < 0)
			return;
		RangeStyle oldRangeStyle = (RangeStyle) AuxSheetUtil.getAux(doc.getAuxSheet(), 52, listIndex);
		int count = oldRangeStyle.isTabbed() ? 1 : 9;
		TextStyle[] oldStyles = new TextStyle[count];
		for (int i = 0; i < count; i++) {
			oldStyles[i] = (TextStyle) AuxSheetUtil.getAux(doc.getAuxSheet(), i + 53, listIndex);
		}
		BNUtility.saveListData(doc, listIndex, rangeStyle, levelStyles);
		if (doc.getUndoFlag()) {
			doc.fireUndoableEditUpdate(new ChangeListEdit(this, listIndex, oldRangeStyle, oldStyles, rangeStyle, levelStyles));
		}
		// The arguments go in new-then-old order, which dealListLinkStyle relies on.
		dealListLinkStyle(levelStyles, oldStyles, listIndex, true);
	}

	@Override
	public void changeListLevel(STWord editor, long[] selections, boolean topLevel) {
		Paragraph para = doc.getParagraph(selections[2]);
		if (para == null)
			return;
		int orgLLIndex = asm.getShowBNIndex(para);
		// A paragraph with no list reads level -1.
		byte bnLevel = orgLLIndex < 0 ? -1 : asm.getBNLevel(para);
		int[] sequences = asm.getParaListSequences(para, bnLevel);
		// 列表首段的级别调整为整体缩进
		if (bnLevel == 0 && sequences != null && sequences[0] == 0) {
			// A first paragraph at level 0, with 0 in slot 0 of its sequence, indents the whole
			// list. Any other paragraph changes level.
			demoteList(editor, orgLLIndex, selections[2], topLevel);
			return;
		}
		demoteListLevel(orgLLIndex, selections, topLevel);
	}

	public void changeListLevel(long[] selections, byte level) {
		RevisionEditor revisionEditor = ((WPDocument) doc).getRevisionEditor();
		boolean orginalMode = revisionEditor.isParagraphMode();
		revisionEditor.setParagraphMode(false);
		ArrayList<Integer> indexList = new ArrayList<Integer>();
		// Caches the level styles of each list for the walk below.
		Hashtable hashtable = new Hashtable();
		long[] old_selections = resetSelectRange(doc, selections);
		BNUtility.addListUpdateEdit(doc, this, old_selections, indexList, true, false);
		try {
			isListChangeUpdate = true;
			for (int i = 1; i <= (int) selections[0]; i++) {
				long startOffset = selections[i * 2];
				long endOffset = Math.min(doc.getAreaEndOffset(startOffset), selections[i * 2 + 1]);
				if (endOffset == startOffset)
					endOffset = startOffset + 1;
				ElementCursor iter;
				if (startOffset < 0)
					iter = null;
				else
					iter = doc.getParagraphPath(startOffset);
				ElementCursor iter_end = iter;
				while (iter != null) {
					Paragraph elem = iter.getElement();
					if (elem == null)
						break;
					long cstart = iter.getStartOffset2();
					if (cstart >= endOffset)
						break;
					int orgLLIndex = asm.getShowBNIndex(elem);
					// Paragraphs whose index has no aux entry are stepped over.
					if (!TableHelper.hasAuxEntry(doc, orgLLIndex)) {
						iter = iter.next();
						if (iter != null)
							iter_end = iter;
						continue;
					}
					TextStyle[] styles = getListDataInHashtable(hashtable, orgLLIndex);
					RangeStyle orgStyle = (RangeStyle) AuxSheetUtil.getAux(doc.getAuxSheet(), 52, orgLLIndex);
					if (orgStyle != null)
						TableHelper.addUnique(indexList, orgStyle.getIndex());
					byte orgLevel = asm.getBNLevel(elem);
					// Tabbed single-level lists, and paragraphs already at the target level, are
					// left alone.
					if (!orgStyle.isTabbed() && orgLevel != level) {
						TableHelper.addUnique(indexList, orgLLIndex);
						long length = Math.max(1, elem.getLength(doc) - 1);
						SimpleAttributeSet attr = new SimpleAttributeSet();
						int styleID = styles[level].getIntValue();
						if (styleID > -1) {
							// The paragraph style switches only when the target level links a
							// different style from the current level.
							if (styles[orgLevel].getIntValue() != styleID) {
								doc.setParagraphStyle(cstart, length, styleID);
								asm.setBNIndex(attr, Integer.MIN_VALUE);
								asm.setBNLevel(attr, (byte) -1);
							} else {
								asm.setBNIndex(attr, orgLLIndex);
								asm.setBNLevel(attr, level);
							}
						} else {
							asm.setBNIndex(attr, orgLLIndex);
							asm.setBNLevel(attr, level);
							if (!isSpecialPG) {
								updateListParaAttr(elem, attr, styles[orgLevel].getFirstLineIndentValue());
							}
						}
						doc.setParagraphAttributes(cstart, length, attr);
					}
					iter = iter.next();
					if (iter != null)
						iter_end = iter;
				}
				ElementCursor.recycle(iter_end);
			}
		} finally {
			isListChangeUpdate = false;
		}
		updateBNSequence(indexList, false, old_selections, false);
		BNUtility.addListUpdateEdit(doc, this, old_selections, indexList, false, false);
		revisionEditor.setParagraphMode(orginalMode);
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		// Only non-negative events count, and only when updates are unlocked, this handler is not
		// mid-update, and undo recording is on or no undo change is running. updateBNSequence
		// fires its own ChangeEvent with flag 131072 (0x20000) while isListChangeUpdate is set, so
		// that echo is ignored here.
		if (e.getLength() >= 0 && !forbidListUpdate && !isListChangeUpdate && (doc.getUndoFlag() || !isUndoChange)) {
			int changeFlags = e.getActionFlags();
			// Flag 0x100000 asks for a full adjustment and 0x20000 for a ranged one; events with
			// neither flag are ignored.
			boolean adjustAll = (0x100000 & changeFlags) != 0;
			if ((changeFlags & 0x20000) == 0 && !adjustAll)
				return;
			if (!FUtilities.hasList(doc))
				return;
			// Attribute 2 must be Boolean true.
			Object value = e.getAttribute(2);
			if (value == null)
				return;
			if (!(Boolean) value)
				return;
			if (adjustAll) {
				adjustAllBNSequence(true);
				return;
			}
			long length = e.getLength();
			long offset = e.getOffset();
			// Attribute 0 may carry the list indexes changed by the edit. They are merged, without
			// duplicates, with the lists found in the range.
			int[] changedIndexes = (int[]) e.getAttribute(0);
			ArrayList<Integer> orgIndexlist = null;
			int[] selectListIndex = BNUtility.getSelectListIndex(doc, offset, length);
			if (changedIndexes != null && changedIndexes.length > 0 || selectListIndex != null && selectListIndex.length > 0) {
				orgIndexlist = new ArrayList<Integer>();
				if (changedIndexes != null) {
					for (int i = 0; i < changedIndexes.length; i++)
						TableHelper.addUnique(orgIndexlist, changedIndexes[i]);
				}
				if (selectListIndex != null) {
					for (int i = 0; i < selectListIndex.length; i++)
						TableHelper.addUnique(orgIndexlist, selectListIndex[i]);
				}
			}
			// Renumbering starts at the event offset; a null list makes updateBNSequence return at
			// once.
			updateBNSequence(orgIndexlist, false, new long[] { offset }, true);
		}
	}

	/**
	 * 复制列表, 只提供索引, 在粘贴时进行还原
	 * @param doc 源文档
	 * @param offset 开始位置
	 * @param length 
	 * @param record
	 * @return
	 */
	@Override
	public int[][] copy(Document2 doc, long offset, long length,
			CopyContext record) {
		// Copies only when hasListCopy found lists. The list table goes into the record as its int
		// table, and each paragraph's rendered bullet or number text goes into its objects. The
		// method itself returns null.
		if (!hasListCopy(doc, offset, length, record))
			return null;
		int[][] result = copy(doc, offset, record);
		ArrayList<Object> buffer = new ArrayList<Object>();
		record.setIntTable(result); // choice: stored as the cell-range table that the paste reads back (twin: WListHandler.paste reads context.getCellRanges())
		// This is the last copied position: offset 100 and length 50 give 149. Paragraphs starting
		// before it are buffered.
		long end = offset + (length > 0 ? length - 1 : 0);
		ElementCursor iter;
		if (offset < 0)
			iter = null;
		else {
			iter = doc.getParagraphPath(offset);
		}
		ElementCursor iter_end = iter;

		while (iter != null && iter.getStartOffset2() < end) {
			buffer.add(getParaListObject(iter.getElement(), record.getDoorsDocument()));
			iter = iter.next();
			if (iter != null)
				iter_end = iter;
		}
		ElementCursor.recycle(iter_end);
		
		record.setObjects(buffer);
		return null;
	}

	protected void createCorrectList(long startOffset, long length,
			RangeStyle rangeStyle, TextStyle[] numberStyles, boolean docIsnew,
			int oldListId) {
		// Builds the list, then attaches it to the paragraphs in the range that are based on the
		// same paragraph style as the first one, or to all of them in special mode.
		int listIndex = createListID(rangeStyle, numberStyles, !docIsnew);

		ArrayList<Integer> indexlist = new ArrayList<Integer>();
		TableHelper.addUnique(indexlist, listIndex);
		long[] range = new long[] { startOffset };
		BNUtility.addListUpdateEdit(doc, this, range, indexlist, true, true);
		try {
			isListChangeUpdate = true;
			long end = Math.min(startOffset + length, doc.getAreaEndOffset(startOffset));
			if (end == startOffset)
				end = startOffset + 1;
		
			ElementCursor iter;
			if (startOffset < 0)
				iter = null;
			else
				iter = doc.getParagraphPath(startOffset);
			// The first paragraph's based style is the filter; special mode uses -1 and skips the
			// test.
			int styleIDFlag = isSpecialPG ? -1 : asm.getBasedStyle(iter.getElement());
			ElementCursor iter_end = iter;
			while (iter != null) {
				if (iter.getStartOffset2() >= end)
					break;
				Paragraph elem = iter.getElement();
				long cstart = iter.getStartOffset2();
				if (isSpecialPG || asm.getBasedStyle(elem) == styleIDFlag) {
					byte oldLevel = asm.getBNLevel(elem);
					if (isSpecialPG || oldLevel < 0)
						oldLevel = 0;
					long length2 = elem.getLength(doc);
					length2 = Math.max(1, length2 - 1);
					SimpleAttributeSet attr = new SimpleAttributeSet();
					asm.setHideBulletNumber(attr, false);
					asm.setBNIndex(attr, listIndex);
					asm.setBNLevel(attr, oldLevel);
					if (!isSpecialPG)
						updateListParaAttr(elem, attr, numberStyles[oldLevel].getFirstLineIndentValue());
					doc.setParagraphAttributes(cstart, length2, attr);
				}
				iter = iter.next();
				if (iter != null)
					iter_end = iter;
			}
			ElementCursor.recycle(iter_end);
		} finally {
			isListChangeUpdate = false;
		}
		updateBNSequence(indexlist, false, range, true);
		BNUtility.addListUpdateEdit(doc, this, range, indexlist, false, true);
	}
	
	/**
	 * 创建列表并设置序号
	 * @param flag 指定等级
	 * @param selections 选择范围
	 * @param numberStyle 列表信息
	 * @param levelStyles 等级格式
	 */
	public void createList(STWord editor, byte flag, long[] selections, RangeStyle numberStyle, TextStyle[] levelStyles) {
		// Creates the list, links its paragraph styles and applies it. Each paragraph's sequence
		// is computed right away, instead of calling updateBNSequence.
		int listIndex = createListID(numberStyle, levelStyles, true);
		dealListLinkStyle(levelStyles, listIndex, false);
		for (int i = 1; i <= (int) selections[0]; i++) {
			long startOffset = selections[i * 2];
			long cancelFocusStart = doc.getAreaStartOffset(startOffset);
			long endOffset = doc.getAreaEndOffset(startOffset);
			endOffset = Math.min(endOffset, selections[i * 2 + 1]);
			if (endOffset == startOffset)
				endOffset = startOffset + 1;
			ElementCursor iter;
			if (startOffset < 0)
				iter = null;
			else
				iter = doc.getParagraphPath(startOffset);
			ElementCursor iter_end = iter;
			while (iter != null) {
				Paragraph elem = iter.getElement();
				if (elem == null)
					break;
				long cstart = iter.getStartOffset2();
				if (cstart >= endOffset)
					break;
				iter = iter.next();
				if (iter != null)
					iter_end = iter; 
				// A positive flag forces that level on every paragraph.
				byte oldLevel = flag > 0 ? flag : asm.getBNLevel(elem);
				if (isSpecialPG || oldLevel < 0)
					oldLevel = 0;
				long length = elem.getLength(doc);
				length = Math.max(1, length - 1);
				SimpleAttributeSet attr = new SimpleAttributeSet();
				// The sequence is computed before this paragraph's attributes change, scanning
				// back over the paragraphs already written in this loop.
				int[] seq = getListSequence(numberStyle, levelStyles,
						listIndex, oldLevel, cstart, asm.getParaLevel(elem),
						cancelFocusStart, 1);
				asm.setHideBulletNumber(attr, false);

				int styleID = levelStyles[oldLevel].getIntValue();
				// Linked paragraph styles are applied only when no level is forced (flag below 0);
				// flag 0 takes the direct path.
				if (styleID > -1 && flag < 0) {
					if (asm.getBasedStyle(elem) == styleID) {
						asm.setBNIndex(attr, listIndex);
						asm.setBNLevel(attr, oldLevel);
					} else {
						doc.setParagraphStyle(cstart, length, styleID);
						asm.setBNIndex(attr, Integer.MIN_VALUE);
						asm.setBNLevel(attr, (byte) -1);
					}
				} else {
					asm.setBNIndex(attr, listIndex);
					asm.setBNLevel(attr, oldLevel);
					if (!isSpecialPG) {
						updateListParaAttr(elem, attr, levelStyles[oldLevel].getFirstLineIndentValue());
					}
				}
				doc.setParagraphAttributes(cstart, length, attr);
				BNUtility.changeListSequences(elem, seq, oldLevel);
			}
			ElementCursor.recycle(iter_end);
		}
	}

	/**
	 * 段落关联列表
	 * @param selectionStart 选择开始位置
	 * @param selectionEnd 选择结束位置
	 * @param rangeStyle 列表信息
	 * @param ss 等级格式
	 * @param listIndex 列表ID
	 */
	@Override
	public void createList(STWord editor, long selectionStart,
			long selectionEnd, RangeStyle rangeStyle, TextStyle[] ss, int listIndex) {
		ElementCursor iter;
		if (selectionStart < 0)
			iter = null;
		else
			iter = doc.getParagraphPath(selectionStart);
		// Nothing happens when no paragraph sits at the selection start.
		if (iter == null || iter.getElement() == null) {
			ElementCursor.recycle(iter);
			return;
		}
		
		// Paragraphs are visited up to the area end or past the selection end, whichever comes
		// first.
		long endOffset = doc.getAreaEndOffset(selectionStart);
		
		TableHelper.addUnique(new ArrayList<Integer>(), listIndex);
		ArrayList<Object> objs = new ArrayList<Object>();
		ElementCursor iter_end = iter;
		while (iter != null) {
			Paragraph elem = iter.getElement();
			if (elem == null)
				break;
			long cstart = iter.getStartOffset2();
			iter = iter.next();
			if (iter != null)
				iter_end = iter;
			if (cstart > selectionEnd || cstart >= endOffset)
				break;
			byte oldLevel = asm.getBNLevel(elem);
			if (isSpecialPG || oldLevel < 0)
				oldLevel = 0;
			SimpleAttributeSet oldAttr = null;
			if (objs.size() > 0)
				oldAttr = (SimpleAttributeSet) objs.get(3);
			long length = elem.getLength(doc);
			length = Math.max(1, length - 1);
			SimpleAttributeSet attr = new SimpleAttributeSet();
			asm.setHideBulletNumber(attr, false);
			int styleID = ss[oldLevel].getIntValue();
			if (styleID > -1) {
				if (asm.getBasedStyle(elem) == styleID) {
					asm.setBNIndex(attr, listIndex);
					asm.setBNLevel(attr, oldLevel);
				} else {
					doc.setParagraphStyle(cstart, length, styleID);
					asm.setBNIndex(attr, Integer.MIN_VALUE);
					asm.setBNLevel(attr, (byte) -1);
				}
			} else {
				asm.setBNIndex(attr, listIndex);
				asm.setBNLevel(attr, oldLevel);
				if (!isSpecialPG) 
					updateListParaAttr(elem, attr, ss[oldLevel].getFirstLineIndentValue());
			}
			// Consecutive paragraphs with identical new attributes are merged into one pending
			// run. A differing paragraph writes the previous run, and setRangeParaAttribute writes
			// the last one.
			if (objs.size() == 0) {
				objs.add(0, cstart);
				objs.add(1, cstart + length);
				objs.add(2, true);
			} else {
				long paraFirstOffset = (Long) objs.get(0);
				if (oldAttr.sameAs(attr)) {
					objs.set(1, cstart + length);
					continue;
				} else {
					long firstOffset = (Long) objs.get(1);
					doc.setParagraphAttributes(paraFirstOffset, firstOffset - paraFirstOffset, oldAttr);
					
					objs.set(0, cstart);
					objs.set(1, cstart + length);
					objs.add(2, true);
				}
			}
			objs.add(3, attr);
		}
		ElementCursor.recycle(iter_end);
		BNUtility.setRangeParaAttribute(doc, objs);
	}

	@Override
	public void createList(STWord editor, long[] selections, RangeStyle rangeStyle, TextStyle[] levelStyles) {
		RevisionEditor revisionEditor = ((WPDocument) doc).getRevisionEditor();
		boolean orginalMode = revisionEditor.isParagraphMode();
		// Revision paragraph mode is off during the call, and flag -1 lets each paragraph keep its
		// own level.
		revisionEditor.setParagraphMode(false);
		createList(editor, (byte) -1, selections, rangeStyle, levelStyles);
		revisionEditor.setParagraphMode(orginalMode);
	}
	
	/**
	 * 创建列表
	 * @param editor 
	 * @param selections 选择的范围
	 * @param rangeStyle 列表信息
	 * @param levelStyles 等级格式
	 * @param isTempRL 新建列表
	 * @param flag
	 * @param info 行编号信息
	 */
	@Override
	public void createList(STWord editor, long[] selections, RangeStyle rangeStyle, TextStyle[] levelStyles, boolean isTempRL, int flag, ListParaInfo info) {
		RevisionEditor revisionEditor = ((WPDocument) doc).getRevisionEditor();
		boolean orginalMode = revisionEditor.isParagraphMode();
		revisionEditor.setParagraphMode(false);
		// Without caller info, the list information is computed from the selection.
		ListParaInfo listInfo = info != null ? info : ListSelectionUtil.computeSelectionListInfo(editor, selections, isSpecialPG);
		boolean noList = listInfo.isMultiPara(); // choice: the multi-paragraph flag, read at this slot by the twin WListHandler.createList
		boolean noListConfig = listInfo.isMixedList(); // choice: twin WListHandler.createList (its override) reads isMixed(List) and hasList in these places
		boolean enable = listInfo.hasList();
		// A list index is taken only when the selection has a list and is not mixed.
		int listIndex = !noListConfig && enable ? listInfo.getListIndex() : -1;
		int kind = 2;
		// The caller's flag becomes the kind when a multi-paragraph selection is not mixed, or
		// when a single paragraph has a list; otherwise kind stays 2.
		if (noList ? !noListConfig : listIndex >= 0)
			kind = flag;
		int orgLLIndex = searchListID(doc.getAuxSheet(), rangeStyle);
		// A matching list is changed in place only for kind 0 with isTempRL. Anything else goes
		// through createListID with insert set to !isTempRL. So isTempRL lets a list with the same
		// start id be overwritten, while without it a new list is saved.
		if (!noListConfig && orgLLIndex >= 0 && isTempRL && kind == 0)
			changeList(editor, orgLLIndex, rangeStyle, levelStyles);
		else {
			orgLLIndex = createListID(rangeStyle, levelStyles, !isTempRL);
			dealListLinkStyle(levelStyles, orgLLIndex, false);
		}
		createList(selections, listInfo, rangeStyle, levelStyles, orgLLIndex, isTempRL, kind);
		revisionEditor.setParagraphMode(orginalMode);
	}
	
	/**
	 * 创建列表信息
	 * @param nRange
	 * @param auxSheetItem
	 * @return
	 */
	public int createListID(RangeStyle nRange, TextStyle[] auxSheetItem) {
		DoorsRecord docSheet = doc.getAuxSheet();
		int listNums = AuxSheetUtil.countAux(docSheet, 52);
		// A nonzero start id returns the index of the list with that id; with no lists yet, the
		// new list is saved at 0, and with no match it is saved under that id. A zero start id
		// draws a new id unused in row 52.
		int flagForAutoFind = nRange.getStart();
		if (flagForAutoFind != 0) {
			if (listNums == 0) {
				if (doc.getUndoFlag())
					doc.fireUndoableEditUpdate(new CreateListEdit(this, listNums, nRange, auxSheetItem));
				BNUtility.saveListData(doc, listNums, nRange, auxSheetItem);
				return listNums;
			}
			for (int idx = 0; idx < listNums; idx++) {
				Object obj = AuxSheetUtil.getAux(docSheet, 52, idx);
				if (obj == null)
					continue;
				RangeStyle orgRangeStyle = (RangeStyle) obj;
				if (flagForAutoFind == orgRangeStyle.getStart())
					return idx;
			}
		} else {
			Random rand = new Random();
			flagForAutoFind = rand.nextInt();
			for (int idx = 0; idx < listNums; idx++) {
				Object obj = AuxSheetUtil.getAux(docSheet, 52, idx);
				if (obj == null)
					continue;
				RangeStyle temp = (RangeStyle) obj;
				if (flagForAutoFind == temp.getStart()) {
					flagForAutoFind = rand.nextInt(); // 重新生成不重复ID
					idx = 0; // reset
				}
			}
		}

		// New lists go to the first free slot.
		int colSaveList = getColSaveList(docSheet);
		nRange.setStart(flagForAutoFind);
		if (doc.getUndoFlag())
			doc.fireUndoableEditUpdate(new CreateListEdit(this, colSaveList, nRange, auxSheetItem));
		BNUtility.saveListData(doc, colSaveList, nRange, auxSheetItem);

		return colSaveList;
	}
	
	/**
	 * 创建列表属性
	 * @param nRange
	 * @param nCss
	 * @param insert
	 * @return
	 */
	public int createListID(RangeStyle nRange, TextStyle[] nCss,
			boolean insert) {
		DoorsRecord docSheet = doc.getAuxSheet();
		int listNums = AuxSheetUtil.countAux(docSheet, 52);
		int flagForAutoFind = nRange.getStart();
		// Unless insert is set, a list with the same nonzero start id is overwritten at its own
		// index, with a ChangeListEdit holding the old definition.
		if (flagForAutoFind != 0 && !insert) {
			if (listNums == 0) {
				if (doc.getUndoFlag())
					doc.fireUndoableEditUpdate(new CreateListEdit(this, listNums, nRange, nCss));
				BNUtility.saveListData(doc, listNums, nRange, nCss);
				return listNums;
			}
			for (int idx = 0; idx < listNums; idx++) {
				Object obj = AuxSheetUtil.getAux(docSheet, 52, idx);
				if (obj == null)
					continue;
				RangeStyle orgRangeStyle = (RangeStyle) obj;
				if (flagForAutoFind == orgRangeStyle.getStart()) {
					int isAllLevel = orgRangeStyle.isTabbed() ? 1 : 9;
					TextStyle[] oCss = new TextStyle[isAllLevel];
					for (int i = 0; i < isAllLevel; i++) {
						oCss[i] = (TextStyle) AuxSheetUtil.getAux(docSheet,
								i + 53, idx);
					}
					if (doc.getUndoFlag())
						doc.fireUndoableEditUpdate(new ChangeListEdit(this,
								idx, orgRangeStyle, oCss, nRange, nCss));
					BNUtility.saveListData(doc, idx, nRange, nCss);
					return idx;
				}
			}
		}
		// A RangeStyle with a fixed id keeps its start. Any other draws a fresh id, drawing again
		// on each clash.
		if (!nRange.hasFixedId()) {
			Random rand = new Random();
			flagForAutoFind = rand.nextInt();
			for (int idx = 0; idx < listNums; idx++) {
				Object obj = AuxSheetUtil.getAux(docSheet, 52, idx);
				if (obj == null)
					continue;
				RangeStyle temp = (RangeStyle) obj;
				if (flagForAutoFind == temp.getStart()) {
					flagForAutoFind = rand.nextInt(); // 重新生成不重复ID
					idx = 0; // reset
				}
			}
		}

		// The list is saved at the first free slot of row 52.
		int colSaveList = getColSaveList(docSheet);
		nRange.setStart(flagForAutoFind);
		if (!doc.getUndoFlag())
			BNUtility.saveListData(doc, colSaveList, nRange, nCss);
		else {
			doc.fireUndoableEditUpdate(new CreateListEdit(this, listNums, nRange, nCss));
			BNUtility.saveListData(doc, colSaveList, nRange, nCss);
		}
		return colSaveList;
	}

	/**
	 * 列表剪切
	 */
	@Override
	public int[][] cut(Document2 doc, long offset, long length,
			CopyContext record) {
		// A cut records lists exactly as a copy does.
		return copy(doc, offset, length, record);
	}
	
	/**
	 * 处理关联设置
	 * @param css
	 * @param listIndex
	 * @param force
	 */
	protected void dealListLinkStyle(TextStyle[] css, int listIndex, boolean force) {
		// Writes this list's index and level into each paragraph style linked by a level style,
		// after detaching that style from any other list through removeLinkStyle. The work is
		// bracketed for undo by ListDataEdit 1 and 2 when a link exists or force is set. Special
		// mode has no style links.
		if(isSpecialPG) return;
		int linkCount = css.length;
		boolean hasLink = false;
		for (int j = 0; j < linkCount; j++) {
			if (css[j].getIntValue() > -1) {
				hasLink = true;
				break;
			}
		}
		ArrayList<Integer> indexList = new ArrayList<Integer>();
		if ((hasLink || force) && doc.getUndoFlag())
			doc.fireUndoableEditUpdate(new ListDataEdit(this, indexList,
					(byte) 1, true, true));
		indexList.add(listIndex);
		for (int j = 0; j < linkCount; j++) {
			int styleID = css[j].getIntValue();
			if (styleID > -1) {
				BNUtility.removeLinkStyle(doc, styleID, listIndex, indexList);

				SimpleAttributeSet attr = new SimpleAttributeSet();
				asm.setBNIndex(attr, listIndex);
				asm.setBNLevel(attr, (byte) j);
				asm.updateStyle(styleID, attr, null);
				
				int styleIndex = styleID;
				asm.addStyleValid(styleIndex);
			}
		}
		if (hasLink || force)
		{
			if (doc.getUndoFlag())
				doc.fireUndoableEditUpdate(new ListDataEdit(this, indexList,
					(byte) 2, true, true));	
		    adjustAllBNSequence(indexList, true);
		}
	}
	
	/**
	 * 处理关联设置
	 * @param oldCss
	 * @param newCss
	 * @param listIndex
	 * @param force
	 */
	protected void dealListLinkStyle(TextStyle[] oldCss, TextStyle[] newCss,
			int listIndex, boolean force) {
		// changeList passes the new level styles as oldCss and the previous ones as newCss. A
		// style linked only before is therefore cleared to index -1 and level -1, and each style
		// linked now receives this list's index and level. The arrays may differ in length;
		// missing levels count as -1.
		if (isSpecialPG)
			return;
		int newLength = newCss.length;
		int oldLength = oldCss.length;
		int linkCount = Math.max(newLength, oldLength);
		boolean hasLink = false;
		for (int j = 0; j < linkCount; j++) {
			int newID = j < newLength ? newCss[j].getIntValue() : -1;
			int oldID = j < oldLength ? oldCss[j].getIntValue() : -1;
			// Work is needed when any level links a style now, or when a link changed.
			if (oldID > -1 || (oldID != newID && newID > -1)) {
				hasLink = true;
				break;
			}
		}
		ArrayList<Integer> indexList = new ArrayList<Integer>();
		if ((hasLink || force) && doc.getUndoFlag())
			doc.fireUndoableEditUpdate(new ListDataEdit(this, indexList,
					(byte) 1, true, true));
		indexList.add(listIndex);
		for (int j = 0; j < linkCount; j++) {
			int newID = j < newLength ? newCss[j].getIntValue() : -1;			
			int oldID  = j < oldLength ? oldCss[j].getIntValue() : -1;
			if (oldID != newID && newID > -1) {
				SimpleAttributeSet attr = new SimpleAttributeSet();
				asm.setBNIndex(attr, -1);
				asm.setBNLevel(attr, (byte)-1);
				asm.updateStyle(newID, attr, null);
			}
			if (oldID > -1) {
				SimpleAttributeSet attr = new SimpleAttributeSet();
				asm.setBNIndex(attr, listIndex);
				asm.setBNLevel(attr, (byte) j);
				asm.updateStyle(oldID, attr, null);
				
				int styleIndex = oldID;
				asm.addStyleValid(styleIndex);
			}
		}
		if (hasLink || force) {
			if (doc.getUndoFlag())
				doc.fireUndoableEditUpdate(new ListDataEdit(this, indexList,
						(byte) 2, true, true));
			adjustAllBNSequence(indexList, true);
		}
	}
	
	/**
	 * 清空类的缓存
	 */
	@Override
	public void dispose() {
		// Drops the document references and resets the remembered styles before releasing them.
		asm = null;
		doc = null;
		if(bullet != null) {
			bullet.reset();
			bullet = null;
		}
		if(number != null) {
			number.reset();
			number = null;
		}
		if(outline != null) {
			for(int i = 0; i < outline.length; i++) {
				outline[i].reset();
				outline[i] = null;
			}
			outline = null;
		}
		removeIdx = null;
	}

	/**
	 * 处理格式过滤, 移除段落的列表属性
	 * @param start
	 * @param length
	 * @return
	 */
	@Override
	public long filter(long start, long length) {
		// Only the paragraph at the first position loses its list attributes; the length is
		// returned unchanged.
		SimpleAttributeSet attr = BNUtility.getRemoveListAttrs(); // choice: the written list-removal set (index and level cleared)
		doc.setParagraphAttributes(start, 1, attr);
		return length;
	}

	public TextStyle getBulletSetting() {
		// A clone is handed out, so callers cannot change the remembered style. When none is
		// remembered, the factory's default bullet at level 0 is returned.
		if (bullet != null)
			return (TextStyle) bullet.clone();
		else {
			TextStyle initBullet = NumberStyleFactory.getLevelStyles(asm, 1, 1, isSpecialPG)[0];
			return initBullet;
		}
	}

	@Override
	public Document2 getDocument() {
		return doc;
	}
	
	public int getFlag() {
		// 5 matches the index that documents pass to getHandler for this handler.
		return 5;
	}

	public int getHandlerType() {
		return 5;
	}

	/**
	 * ArrayList:0)列表索引;1)RangeStyle;2)TextStyle[](各级样式);3)第一个段落;4)最后一个段落;5)-1
	 */
	protected ArrayList<Object> getListFCData(int bnIndex) {
		// Searches the pass cache linearly by list index. A miss builds the entry from the aux
		// sheet, or returns null when the list has no RangeStyle.
		if (listFC == null)
			listFC = new ArrayList<Object>();
		int selectIndex = -1;
		int size = listFC.size();
		ArrayList list = null;
		for (int i = 0; i < size; i++) {
			list = (ArrayList) listFC.get(i);
			if (bnIndex == (Integer) list.get(0)) {
				selectIndex = i;
				break;
			}
		}
		if (selectIndex == -1) {
			RangeStyle rangeStyle = (RangeStyle) AuxSheetUtil.getAux(doc.getAuxSheet(), 52, bnIndex);
			if (rangeStyle == null)
				return null;
			int length = rangeStyle.isTabbed() ? 1 : 9;
			TextStyle[] cstyles = new TextStyle[length];
			for (int k = 0; k < length; k++) {
				Object obj = AuxSheetUtil.getAux(doc.getAuxSheet(),
						k + 53, bnIndex);
				if (obj != null)
					cstyles[k] = (TextStyle) obj;
			}
			list = new ArrayList<Object>();
			list.add(bnIndex);
			list.add(rangeStyle);
			list.add(cstyles);
			list.add(null);
			list.add(null);
			// Slots 3 and 4 start null, so the first paragraph met starts the list's numbering.
			list.add(-1);
			listFC.add(list);
		}

		return list;
	}
	
	/**
	 * 获取列表编号
	 * @param style 列表数据 
	 * @param styles 等级样式集合
	 * @param listLevelIndex 列表ID
	 * @param listLevel 当前等级
	 * @param startOffset 当前段落的开始位置
	 * @param docSectionStart 遍历开始位置
	 */
	@Override
	public int[] getListSequence(RangeStyle style, TextStyle[] styles, int listLevelIndex, byte listLevel, long startOffset, int defaultLevel, long docSectionStart, int preset) {
		// Missing styles, or a level outside the style array, give nine zeros.
		if(style == null || styles == null || (listLevel >= styles.length || styles[listLevel] == null))
			return new int[9];
		
		long[] offsets = new long[] {docSectionStart, startOffset};
		// Aligned lists scan back only to their section start instead of the given start.
		if (style.isAligned())
			offsets[0] = doc.getSection(offsets[1]).getStartOffset(doc);

		int[] result = getSequence(style, listLevelIndex, listLevel, preset, offsets);
		if (result == null)
			result = new int[9];

		return result;
	}

	public boolean getListUndoFlag() {
		return isUndoChange;
	}

	public TextStyle getNumberSetting() {
		if (number != null)
			return (TextStyle) number.clone();
		else {
			TextStyle initNumber = NumberStyleFactory.getLevelStyles(asm, 2, 1, isSpecialPG)[0];
			return initNumber;
		}
	}

	public TextStyle[] getOutlineSetting() {
		TextStyle[] styles = new TextStyle[9];
		// A remembered outline needs a first style; otherwise the factory's nine defaults are
		// returned.
		if (outline != null && outline[0] != null) {
			for (int i = 0; i < 9; i++)
				styles[i] = (TextStyle) outline[i].clone();
		} else {
			styles = NumberStyleFactory.getLevelStyles(asm, 3, 1, isSpecialPG);
		}

		return styles;
	}
	
	/**
	 * 获取段落的列表文本对象
	 * @param aelem
	 * @param tDoc
	 * @return
	 */
	@Override
	public Object getParaListObject(Paragraph aelem, DoorsDocument tDoc) {
		AttributeStyleManager asm = (AttributeStyleManager) doc
				.getAttributeStyleManager();
		// Builds the paragraph's rendered list text for copying. Empty text gives null, a String
		// becomes a text element with the list leaf attributes, and other results are returned as
		// they are.
		int bNeg = asm.getShowBNIndex(aelem);
		byte bret = bNeg < 0 ? -1 : asm.getBNLevel(aelem);

		int[] nListSequences = asm.getParaListSequences(aelem, bret);
		Object textElem = BNUtility.getListText(doc, bNeg, bret,
				nListSequences);

		if (textElem != null && !(textElem instanceof x)) {
			String text = (String) textElem;
			if (text.length() == 0)
				return null;
			SimpleAttributeSet attrs = BNUtility.getListLeafAttr(doc, bNeg,
					bret, aelem);

			// A scheme colour under -7 whose id is between 0 and 11 is resolved through the view's
			// colour scheme. Otherwise the attribute set's own font colour is written back.
			if (attrs.contains(-7)) {
				int szColorValueID = asm.getFontColorScheme(attrs);
				int position = TextUtils2.getFontColorScheme(doc, aelem);
				ViewController viewController = ColorHelper.getViewController(doc);
				ColorScheme scheme = null;
				if (viewController != null)
					scheme = (ColorScheme) viewController.getModel().getObject(36, position);
				g colorValue;
				if (scheme != null && szColorValueID >= 0
						&& szColorValueID <= 11) {
					colorValue = scheme.getColorAt(szColorValueID);
				} else {
					colorValue = asm.getFontColor(attrs);
				}
				if (colorValue != null)
					asm.setFontColor(attrs, colorValue);
			}
			// The element is cloned into the target DoorsDocument.
			return CellRangeUtils.cloneValue(WpTextUtils.createTextElement(doc, attrs, text.toCharArray()),
					doc.getSysSheet(), -1, tDoc, -1, 0);
		}
		return textElem;
	}
	
	public ArrayList<Integer> getRemoveIndex() {
		return removeIdx;
	}
	
	/**
	 * 插入文本的处理
	 * @param e
	 */
	@Override
	public void insertUpdate(DocumentEvent e) {
		// offset holds the event length, and offset2 holds its position.
		long offset = e.getLength();
		if (offset <= 0 || forbidListUpdate || ((WPDocument) doc).isRevisionBusy() || (!doc.getUndoFlag() && isUndoChange))
			return;
		if (!FUtilities.hasList(doc))
			return;
		
		int jtype = e.getChangeType();
		// Change types 128, 256 and 512 are ignored.
		if (jtype == 128 || jtype == 256 || jtype == 512) 
			return;

		long offset2 = e.getOffset();
		if (!isChangeParagraph(e, offset2, offset))
			return;

		ArrayList<Integer> orgIndexlist = null;
		// A one-character insertion, such as a paragraph break, renumbers the lists of the
		// paragraphs at and after it. Longer insertions renumber every list in the range.
		if (offset == 1) {
			Paragraph paraEnd = doc.getParagraph(offset2 + offset);
			int orgLLIndex = paraEnd == null ? -1 : asm.getShowBNIndex(paraEnd);
			if (TableHelper.hasAuxEntry(doc, orgLLIndex)) {
				orgIndexlist = new ArrayList<Integer>();
				TableHelper.addUnique(orgIndexlist, orgLLIndex);
			}
			paraEnd = doc.getParagraph(offset2);
			orgLLIndex = paraEnd == null ? -1 : asm.getShowBNIndex(paraEnd);
			if (TableHelper.hasAuxEntry(doc, orgLLIndex)) {
				if (orgIndexlist == null)
					orgIndexlist = new ArrayList<Integer>();
				TableHelper.addUnique(orgIndexlist, orgLLIndex);
			}
		} else 
			orgIndexlist = BNUtility.getSelectListArray(doc, offset2,
				offset2 + offset, null);
		
		updateBNSequence(orgIndexlist, false, new long[] { offset2 }, true);
	}
	
	/**
	 * 粘贴列表
	 * @param doc
	 * @param offset
	 * @param length
	 * @param record
	 */
	@Override
	public void paste(Document2 doc, long offset, long length, CopyContext record) {
		int orgType = doc.getContentType();
		// Content types 15, 16 and 17 never paste lists.
		if (orgType == 15 || orgType == 16 || orgType == 17) {
			return;
		}
		int[] positions = ((SheetNode) record).positionsB;
		int[][] copyIndexes = record.getCellRanges(); // twin: WListHandler.paste
		
		// copyIndexes rows have the layout built by copy: [range count, type, sheet id, row 52,
		// list index, end row, -1].
		if (copyIndexes == null || positions == null)
			return;
		int length2 = Math.min(copyIndexes.length, positions.length);
		if (length2 == 0)
			return;
		boolean suggestNew = length2 == 1;
		if (suggestNew)
			suggestNew = false;
		// The copy's aux sheet is found from the sheet id in the first row.
		DoorsRecord auxDocSheet = record.getDoorsDocument().getSheet(copyIndexes[0][2]);
		DoorsRecord docSheet = doc.getAuxSheet();
		int oldCellID = record.getRowSpan(); // choice: row and sheet of the colour scheme record 36 are the copy's getRowSpan/getColSpan, as the first commit's DocumentEditHelper:442-443 reads them
		ColorScheme oldColorScheme = (ColorScheme) record.getRecord(
				record.getColSpan(), 1, 36, oldCellID);

		ArrayList<Integer> orgListIds = new ArrayList<Integer>();
		// Copy type 0 turns each copied level into its own buffer group for pasteListForSS. Other
		// copy types rebuild each list whole and remap paragraphs with pasteList.
		if (record.getCopyType() == 0) {
			ArrayList<Object> buffer = new ArrayList<Object>();
			for (int i = 0; i < length2; i++) {
				RangeStyle rs_2 = (RangeStyle) record.getRecord(
						copyIndexes[i][2], copyIndexes[i][0],
						copyIndexes[i][3], copyIndexes[i][4]);
				// A target list with the same start id is reused, except in special mode.
				int orgListID = searchListID(docSheet, rs_2);
				boolean notFind = (orgListID == -1 || isSpecialPG);
				Object obj;
				if (notFind) {
					obj = CellRangeUtils.cloneValue(rs_2, auxDocSheet, -1,
							docSheet, -1, 0);
				} else {
					obj = AuxSheetUtil.getAux(docSheet, copyIndexes[i][3], orgListID);
				}
				RangeStyle newRS = (RangeStyle) obj;
				int linkIndex = rs_2.getIndex();
				// Special mode turns the list into an unlinked single-level list with priority 4.
				if (isSpecialPG) {
					newRS.setIndex(-1);
					newRS.setCompact(false);
					newRS.setTabbed(true);
					newRS.setPriority((byte) 4);
				} else if (linkIndex >= 0) {
					RangeStyle rs_old = (RangeStyle) record.getRecord(
							copyIndexes[i][2], copyIndexes[i][0],
							copyIndexes[i][3], linkIndex);
					int oldListID = searchListID(docSheet, rs_old);
					if (oldListID == -1) {
						oldListID = CellRangeUtils.copyCell(auxDocSheet,
								copyIndexes[i][3], linkIndex, record.getDoorsDocument(),
								copyIndexes[i][3], -1, 0);
						int isAllLayout = rs_old.isTabbed() ? 1 : 9;
						for (int j = 0; j < isAllLayout; j++) {
							int sheetindex = 53 + j;
							docSheet.setValue(sheetindex, oldListID, CellRangeUtils.cloneValue(
									auxDocSheet.getValueAt(sheetindex, linkIndex), auxDocSheet, -1, docSheet, -1, 0));
						}
					}
					newRS.setIndex(oldListID);
				}

				int isAllLayout = newRS.isTabbed() ? 1 : 9;
				TextStyle[] styles = new TextStyle[isAllLayout];
				for (int j = 0; j < isAllLayout; j++) {
					if (notFind)
						obj = CellRangeUtils.cloneValue(record.getRecord(copyIndexes[i][2], copyIndexes[i][0], 53 + j, copyIndexes[i][4]),
								auxDocSheet, -1, docSheet, -1, 0);
					else 
						obj = AuxSheetUtil.getAux(docSheet, 53 + j, orgListID);
					styles[j] = (TextStyle) obj;
					dealPasteListFont(oldColorScheme, styles[j]);
					// Each level style is made single-level, and one group of five is queued per
					// level.
					BNUtility.dealOutlineListToSingle(null, styles[j], (byte) j);
					buffer.add(positions[i]);
					buffer.add(j);
					buffer.add(newRS);
					buffer.add(styles[j]);
					buffer.add(-1);
				}
			}
			int flag = buffer.size() / 5;
			pasteListForSS(doc, offset, length, -1, buffer, orgListIds);
		} else {
			RangeStyle[] rs = new RangeStyle[length2];
			int[] listIDs = new int[length2];
			for (int i = 0; i < length2; i++) {
				RangeStyle rs_2 = (RangeStyle) record.getRecord(copyIndexes[i][2], copyIndexes[i][0], copyIndexes[i][3], copyIndexes[i][4]);
				int orgListID = searchListID(docSheet, rs_2);
				boolean notFind = orgListID == -1 || isSpecialPG;
				if (notFind) {
					rs[i] = (RangeStyle) CellRangeUtils.cloneValue(rs_2,
							auxDocSheet, -1, docSheet, -1, 0);
				} else {
					rs[i] = (RangeStyle) AuxSheetUtil.getAux(docSheet, copyIndexes[i][3], orgListID);
				}
				int linkIndex = rs_2.getIndex();
				if (isSpecialPG) {
					rs[i].setIndex(-1);
					rs[i].setCompact(false);
				} else if (linkIndex >= 0) {
					RangeStyle rs_old = (RangeStyle) record.getRecord(copyIndexes[i][2], copyIndexes[i][0], copyIndexes[i][3], linkIndex);
					int oldListID = searchListID(docSheet, rs_old);
					if (oldListID == -1) {
						oldListID = CellRangeUtils.copyCell(auxDocSheet, copyIndexes[i][3], linkIndex, record.getDoorsDocument(), copyIndexes[i][3], -1, 0);
						int isAllLayout = rs_old.isTabbed() ? 1 : 9;
						for (int j = 0; j < isAllLayout; j++) {
							int sheetindex = 53 + j;
							Object obj = CellRangeUtils.cloneValue(auxDocSheet.getValueAt(sheetindex, linkIndex), auxDocSheet, -1, docSheet, -1, 0);
							docSheet.setValue(sheetindex, oldListID, obj);
						}
					}
					rs[i].setIndex(oldListID);
				}

				int isAllLayout = rs[i].isTabbed() ? 1 : 9;
				TextStyle[] styles = new TextStyle[isAllLayout];
				for (int j = 0; j < isAllLayout; j++) {
					Object obj;
					if (notFind)
						obj = CellRangeUtils.cloneValue(record.getRecord(copyIndexes[i][2], copyIndexes[i][0], 53 + j, copyIndexes[i][4]),
								auxDocSheet, -1, docSheet, -1, 0);
					else
						obj = AuxSheetUtil.getAux(docSheet, 53 + j, orgListID);
					styles[j] = (TextStyle) obj;
					dealPasteListFont(oldColorScheme, styles[j]);
				}

				// createListID returns the existing index for a known start id, or saves the list.
				int orgListIndex = createListID(doc, rs[i], styles);
				if (suggestNew)
					orgListIndex = -1;
				listIDs[i] = orgListIndex;
				orgListIds.add(orgListIndex);
			}
			pasteList(doc, offset, length, positions, listIDs);
		}
		
		// Renumbering after a paste happens only for area type 5, preceded by an undoable
		// ListDataEdit.
		if (ControlUtil.getAreaType(offset) == 5) {
			long[] area = new long[] { offset };
			if (doc.getUndoFlag())
				doc.fireUndoableEditUpdate(new ListDataEdit(this, area, orgListIds, (byte) 2, false, false));
			isUpdatePaste = true;
			updateBNSequence(orgListIds, false, area, false);
			isUpdatePaste = false;
		}
	}
	
	protected void pasteList(Document2 doc, long start, long length,
			int[] buffListId, int[] buffListIndex) {
		int index = -1;
		long end = start + length;
		ElementCursor iter;
		if (start < 0)
			iter = null;
		else 
			iter = doc.getParagraphPath(start);
		ElementCursor iter_end = iter;
		while (iter != null) {
			Paragraph elem = iter.getElement();
			if (elem == null)
				break;
			if (iter.getStartOffset2() >= end)
				break;
			iter = iter.next();
			if (iter != null)
				iter_end = iter;
			SimpleAttributeSet attr = new SimpleAttributeSet(elem, doc);
			int bnIndex = asm.isHideBulletNumber(attr) ? -1 : asm
					.getParaBNIndex(attr);
			byte bnLevel = bnIndex < 0 ? -1 : asm.getBNLevel(attr);
			if (bnLevel >= 0 && bnIndex >= 0) {
				// isSameList finds the paragraph's old list index among the copied positions. The
				// matching new index then replaces it directly on the element.
				index = BNUtility.isSameList(bnIndex, buffListId);
				if (index != -1) {
					//修改列表与段落关联信息
					SimpleAttributeSet newAttr = new SimpleAttributeSet();
					asm.setBNIndex(newAttr, buffListIndex[index]);
					int orig = elem.getAttrsID();
					int newId = asm.addAttrToElement(elem, null, newAttr);
					if (orig != newId) {
						elem.setAttrsID(newId, doc);
					}
				}
			}
		}
		ElementCursor.recycle(iter_end);
		asm.resetAttrMemory();
	}

	/**
	 * 读取缓存的列表数据
	 */
	protected ArrayList<Object> readListFCData(int bnIndex) {
		// Looks up the cache without creating entries.
		if (listFC == null)
			return null;
		int size = listFC.size();
		for (int i = 0; i < size; i++) {
			ArrayList list = (ArrayList) listFC.get(i);
			if (bnIndex == (Integer) list.get(0))
				return list;
		}
		return null;
	}

	/**
	 * 删除文本时记录需更新的列表
	 */
	@Override
	public void remove(long start, long length) {
		// Collects the lists to renumber before text is deleted, while the paragraphs still exist;
		// removeUpdate uses them afterwards.
		if (forbidListUpdate
				|| (!doc.getUndoFlag() && isUndoChange)) {
			this.removeIdx = null;
			return;
		}
		if (!FUtilities.hasList(doc))
			return;
		
		long end = start + length;
		Paragraph paraStart = doc.getParagraph(start);
		if (paraStart == null) {
			this.removeIdx = null;
			return;
		}
		Paragraph para = null;
		long paraLength = paraStart.getLength(doc);
		// A deletion that ends inside its first paragraph counts only when it exactly covers a
		// paragraph's text, and that text ends at a '\f' or the mode is special. Otherwise
		// removeIdx is cleared.
		if (paraStart.getStartOffset(doc) + paraLength > end) {
			para = doc.getParagraph(end);
			if (para == null)
				return;
			long paraEndStart = para.getStartOffset(doc);
			paraLength = para.getLength(doc);
			if (start != paraEndStart
					|| end != paraEndStart + paraLength - 1
					|| !isSpecialPG && doc.getTextString(end, 1).charAt(0) != '\f') {
				this.removeIdx = null;
				return;
			}
		}
		
		// Deleting one character of a paragraph longer than one, such as the break joining two
		// paragraphs, records the lists of the paragraphs on both sides.
		if (length == 1 && paraLength > 1) {
			if (removeIdx == null)
				removeIdx = new ArrayList<Integer>();
			if (para == null)
				para = doc.getParagraph(end);
			int orgLLIndex;
			// In special mode, when the deletion ends at the start of a paragraph that ends before
			// the area end, the list of the following paragraph is used.
			if (isSpecialPG) {
				long paraEndOffset = para.getEndOffset(doc);
				//是否为表格的最后一个单元格的结束位置
				Paragraph paraEnd = isSpecialPG && para.getStartOffset(doc) == end
						&& paraEndOffset < doc.getAreaEndOffset(start) ? doc.getParagraph(paraEndOffset) : para;
				orgLLIndex = asm.getShowBNIndex(paraEnd);
				if (TableHelper.hasAuxEntry(doc, orgLLIndex))
					TableHelper.addUnique(removeIdx, orgLLIndex);
			} else if (para != null) {
				orgLLIndex = asm.getShowBNIndex(paraStart);
				if (TableHelper.hasAuxEntry(doc, orgLLIndex))
					TableHelper.addUnique(removeIdx, orgLLIndex);
	
				orgLLIndex = asm.getShowBNIndex(para);
				if (TableHelper.hasAuxEntry(doc, orgLLIndex))
					TableHelper.addUnique(removeIdx, orgLLIndex);
			}
		} else 
			removeIdx = BNUtility.getSelectListArray(doc, start, end, removeIdx);

		// An undoable ListDataEdit records removeIdx.
		if (doc.getUndoFlag())
			doc.fireUndoableEditUpdate(new ListDataEdit(this, removeIdx, true));
	}

	/**
	 * 用于电子表格单元格移除
	 * @param tableModel
	 * @param selectedRecord
	 */
	public void remove(TableModel tableModel, int[][] selectedRecord) {
		if (forbidListUpdate
				|| (!doc.getUndoFlag() && isUndoChange)) {
			this.removeIdx = null;
			return;
		}
		if (!FUtilities.hasList(doc))
			return;
		// selectedRecord rows hold [row, first column, last column]. Cells are walked from the
		// last row and column backward, skipping missing or empty ones.
		int rowcount = selectedRecord.length;
		ArrayList<Integer> orgIndexlist = null;
		for (int i = rowcount - 1; i >= 0; i--) {
			RowElement row_elem = tableModel.getRow(selectedRecord[i][0]);
			int colBegin = selectedRecord[i][1];
			int colNum = selectedRecord[i][2];
			for (int k = colNum; k >= colBegin; k--) {
				if (row_elem != null) {
					ElementContainer cell = row_elem.getCell(k);
					if (cell == null || cell.isEmpty())
						continue;
					long startOffset = cell.getStartOffset();
					long endOffset = cell.getEndOffset();
					if (doc.getParagraph(startOffset) == null)
						continue;
					orgIndexlist = BNUtility.getSelectListArray(doc,
							startOffset, endOffset, orgIndexlist);
				}
			}
		}
		// removeIdx is replaced outright, and it is null when no lists were found.
		this.removeIdx = orgIndexlist;
		if (orgIndexlist == null) {
			return;
		}
		if (this.doc.getUndoFlag())
			this.doc.fireUndoableEditUpdate(new ListDataEdit(this, orgIndexlist, true));
	}

	/**
	 * 移除列表节点
	 */
	@Override
	public void removeListNode(long[] selections, boolean orderReset) {
		RevisionEditor revisionEditor = ((WPDocument) this.doc).getRevisionEditor();
		boolean orginalMode = revisionEditor.isParagraphMode();
		revisionEditor.setParagraphMode(false);
		
		long[] startRange = resetSelectRange(doc, selections);
		// Renumbering later starts at the area ends, where the remaining list paragraphs follow,
		// while the undo bracket uses the area starts.
		long[] endRange = resetSelectRangeEnd(doc, selections);
		
		ArrayList<Integer> indexlist = new ArrayList<Integer>();
		BNUtility.addListUpdateEdit(doc, this, startRange, indexlist, true, true);
		try {
			isListChangeUpdate = true;
			for (int i = 1; i <= (int) selections[0]; i++) {
				long startOffset = selections[i * 2];
				long endOffset = doc.getAreaEndOffset(startOffset);
				endOffset = Math.min(endOffset, selections[i * 2 + 1]);
				if (endOffset == startOffset)
					endOffset = startOffset + 1;

				ArrayList<Object> attrList = new ArrayList<Object>();
				ElementCursor iter;
				if (startOffset < 0)
					iter = null;
				else
					iter = doc.getParagraphPath(startOffset);
				ElementCursor iter_end = iter;
				while (iter != null && iter.getStartOffset2() < endOffset) {
					Paragraph elem = iter.getElement(); 
					iter = iter.next();
					if (iter != null)
						iter_end = iter;
					short[] attrs = elem.getAttributes(doc);
					// A hidden bullet counts as no list.
					int orgLLIndex = asm.isHideBulletNumber(attrs) ? -1 : asm.getBNIndex(attrs);
					int orgLevel = orgLLIndex < 0 ? -1 : asm.getBNLevel(attrs);
					if (orgLLIndex >= 0 && orgLevel >= 0) {
						TableHelper.addUnique(indexlist, orgLLIndex);
						RangeStyle orgStyle = (RangeStyle) AuxSheetUtil.getAux(doc.getAuxSheet(),
								52, orgLLIndex);
						if(orgStyle != null) {
							TableHelper.addUnique(indexlist, orgStyle.getIndex());
						}
						SimpleAttributeSet oldAttr = null;
						if (attrList.size() > 0)
							oldAttr = (SimpleAttributeSet) attrList.get(3);
						long length = elem.getLength(doc);
						length = Math.max(1, length - 1);
						SimpleAttributeSet attr = new SimpleAttributeSet();
						// Index -1 and level -1 detach the paragraph from its list.
						asm.setBNIndex(attr, -1);
						asm.setBNLevel(attr, (byte) -1);
						long currentParaStart = elem.getStartOffset(doc);
						long currentParaEnd = iter != null && iter.getElement() != null ? iter.getStartOffset2() : elem.getEndOffset(doc);
						//将列表首行的缩进应用到该段落
						if (!isSpecialPG) {
							// With orderReset, a positive left indent from getLFIndent is kept;
							// without orderReset, both left indent forms are set to 0.
							float lf = (orderReset) ? BNUtility.getLFIndent(doc, asm, elem, currentParaStart) : 0;
							if (lf > 0)
								asm.setParaLeftIndent(attr, lf);
							else if (!orderReset) {//设置左对齐, 不继承列表缩进
								asm.setParaLeftIndent(attr, 0f);
								asm.setParaLeftIndentByChar(attr, 0f);
							}
							//移除列表中悬挂缩进
							asm.setParaSpecialIndentType(attr, 0);
							DoorsRecord docSheet = doc.getAuxSheet();
							// The level style's first-line indent is passed to removeParaTabset as
							// the tab width.
							TextStyle cellStyle = (TextStyle) AuxSheetUtil.getAux(docSheet, orgLevel + 53, orgLLIndex);
							if (cellStyle != null) {
								removeParaTabset(attrs, attr, cellStyle.getFirstLineIndentValue());
							}
						}
						if (isSpecialPG)
							asm.setParaSpecialIndentType(attr, 0);
						// Paragraphs with identical new attributes are merged into one pending
						// run; a differing paragraph writes the previous run first.
						if (attrList.size() == 0) {
							attrList.add(0, currentParaStart);
							attrList.add(1, currentParaStart + length);
							attrList.add(2, true);
							attrList.add(3, attr);
						} else {
							long paraFirstOffset = (Long) attrList.get(0);
							if (oldAttr.sameAs(attr)) {
								attrList.set(1, currentParaStart + length);
							} else {
								long firstOffset = (Long) attrList.get(1);
								doc.setParagraphAttributes(paraFirstOffset, firstOffset - paraFirstOffset, oldAttr);

								attrList.set(0, currentParaStart);
								attrList.set(1, currentParaStart + length);
								attrList.add(2, true);
								attrList.add(3, attr);
							}
						}
						
						// The paragraph's stored sequence is cleared.
						BNUtility.changeListSequences(elem, null, 8);
					} else 
						BNUtility.setRangeParaAttribute(doc, attrList);
				}
				ElementCursor.recycle(iter_end);

				// The last pending run of each area is written.
				BNUtility.setRangeParaAttribute(doc, attrList);
			}
		} finally {
			isListChangeUpdate = false;
		}
		updateBNSequence(indexlist, false, endRange, true);
		BNUtility.addListUpdateEdit(doc, this, startRange, indexlist,
				false, true);
		revisionEditor.setParagraphMode(orginalMode);
	}
	
	/**
	 * 移除默认制表符
	 */
	protected void removeParaTabset(short[] attrs, SimpleAttributeSet attr, float tabWidth) {
		// Deleted default tabs are cleaned around tabWidth. Then tab entries with byte value 6 are
		// dropped. When any were found, the remaining tabs are rebuilt and a single
		// Float.MIN_VALUE entry is written to the will-delete tab set.
		float[] delDefaultTabs = asm.getDeletedTabset(attrs);
		if (delDefaultTabs != null) {//移除已删除制表符
			delDefaultTabs = BNUtility.clearDeleteTabPos(delDefaultTabs, tabWidth);
			asm.setDeletedTabset(attr, delDefaultTabs);
		}
		short[] oldtabs = asm.getTabset(attrs);
		if (oldtabs != null && oldtabs.length > 0) {
			int len = oldtabs == null ? 0 : AttributeUtils.countAttrs(oldtabs);
			int index = -1;
			for (int i = 0; i < len; i++) {
				int tabValue = AttributeUtils.getByteAttr(oldtabs, i);
				if (tabValue == 6) {
					index = i;
					break;
				}
			}
			if (index != -1) {
				short[] newtabs = new short[0];
				for (int i = 0; i < len; i++) {
					int tabValue = AttributeUtils.getByteAttr(oldtabs, i);
					if (tabValue == 6)
						continue;
					newtabs = AttributeTextBuilder.appendAttributes(newtabs, AttributeUtils.getFloatAttr(oldtabs, i),
							tabValue, AttributeTextBuilder.getHighByteAttr(oldtabs, i));
				}
				asm.setWillDeletedTabset(attr, new float[] { Float.MIN_VALUE });
				asm.setTabset(attr, newtabs);
			}
		}
	}
	
	/**
	 * 删除文本后对列表序号更新处理
	 */
	@Override
	public void removeUpdate(DocumentEvent e) {
		long tlength = e.getLength();
		long toffset = e.getOffset();
		// With updates unlocked, normal content and a positive length, renumbering needs recorded
		// lists and a matching undo state. In every other case the call goes on, and a null
		// removeIdx makes updateBNSequence return.
		if (!forbidListUpdate && tlength > 0
				&& !isSpecialPG) {
			if (removeIdx == null || removeIdx.size() == 0
					|| !doc.getUndoFlag() && isUndoChange)
				return;
		}
		
		// removeIdx is always cleared afterwards, so it cannot carry into the next deletion.
		updateBNSequence(removeIdx, true, new long[] { toffset }, true);
		this.removeIdx = null; 
	}
	
	/**
	 * 项目列表项目符号
	 * @param style
	 */
	public void setBulletSetting(TextStyle style) {
		// A clone is kept, so later changes to the caller's style do not alter it.
		bullet = style == null ? null : (TextStyle) style.clone();
	}
	
	public void setListUndoFlag(boolean flag) {
		isUndoChange = flag;
	}

	/**
	 * 编号列表样式
	 * @param style
	 */
	public void setNumberSetting(TextStyle style) {
		number = style == null ? null : (TextStyle) style.clone();
	}
	
	/**
	 * 多级列表样式
	 * @param styles
	 */
	public void setOutlineSetting(TextStyle[] styles) {
		// A set is kept only when its first entry exists, and then nine entries are cloned.
		if (styles != null && styles[0] != null) {
			outline = new TextStyle[9];
			for (int i = 0; i < 9; i++) {
				outline[i] = (TextStyle) styles[i].clone();
			}
		} else {
			outline = null;
		}
	}
	
	public void setRemoveIndex(ArrayList<Integer> removeIdx) {
		this.removeIdx = removeIdx;
	}

	/**
	 * 列表序号更新
	 * @param orgIndexlist 需要调整列表ID
	 * @param allList
	 * @param selections 需要调整的区域内的位置
	 * @param undo 是否发送改变事件
	 */
	@Override
	public void updateBNSequence(ArrayList<Integer> orgIndexlist,
			boolean allList, long[] selections, boolean undo) {
		// Nothing is done without positions, without lists, or without a paragraph at the first
		// position.
		if (selections == null || orgIndexlist == null
				|| orgIndexlist.size() == 0)
			return;
		if (doc.getParagraph(selections[0]) == null)
			return;
		selections = resetUpdateRange(doc, selections); //处理范围重合现象，比如页眉页脚与正文
		
		// The flag is raised only when it is not already set, and lowered only by the call that
		// raised it.
		boolean isValid = !isListChangeUpdate;
		try {
			if (isValid)
				isListChangeUpdate = true;

			int orgIndexlistLen = orgIndexlist.size();
			int[] orgListIndexs = new int[orgIndexlistLen];
			RangeStyle[] rangeStyles = new RangeStyle[orgIndexlistLen];
			TextStyle[][] styles = new TextStyle[orgIndexlistLen][];
			int[] cstyleIDS = new int[orgIndexlistLen];
			// Each list's definition is read once. cstyleIDS holds the index of the list it links
			// to, or -1 when the list is absent.
			for (int i = 0; i < orgIndexlistLen; i++) {
				orgListIndexs[i] = (orgIndexlist.get(i)).intValue();
				rangeStyles[i] = (RangeStyle) AuxSheetUtil.getAux(doc.getAuxSheet(),
						52, orgListIndexs[i]);
				if (rangeStyles[i] == null) {
					cstyleIDS[i] = -1;
					continue;
				}
				cstyleIDS[i] = rangeStyles[i].getIndex();
				int isAllLayout = rangeStyles[i].isTabbed() ? 1 : 9;
				styles[i] = new TextStyle[isAllLayout];
				for (int j = 0; j < isAllLayout; j++) {
					styles[i][j] = (TextStyle) AuxSheetUtil.getAux(
							doc.getAuxSheet(), j + 53, orgListIndexs[i]);
				}
			}
			// Each position is renumbered from there to the end of its area.
			for (int i = 0; i < selections.length; i++) {
				long startOffset = selections[i];
				long cancelFocusStart = doc.getAreaStartOffset(startOffset);
				long endOffset = doc.getAreaEndOffset(startOffset);
				ElementCursor iter;
				if (startOffset < 0)
					iter = null;
				else
					iter = doc.getParagraphPath(startOffset);
				ElementCursor iter_end = iter;
				long eleOrgTextEnd = -1;
				while (iter != null) {
					Paragraph elem = iter.getElement(); 
					if (elem == null)
						break;
					long cstart = iter.getStartOffset2();
					if (cstart >= endOffset)
						break;
					iter = iter.next();
					if (iter != null)
						iter_end = iter;
					int orgLLIndex = asm.getShowBNIndex(elem);
					byte orgLevel = orgLLIndex < 0 ? -1 : asm.getBNLevel(elem);
					int objectIndex = -1;
					if (orgLLIndex >= 0 && orgLevel >= 0) {
						// BNUtility.isSameList picks which requested list this paragraph belongs
						// to, taking the linked indexes into account. Paragraphs of other lists
						// are skipped.
						objectIndex = BNUtility.isSameList(doc, orgLLIndex,
								orgListIndexs, cstyleIDS);
					}
					if (objectIndex == -1 || rangeStyles[objectIndex] == null)
						continue;
					
					eleOrgTextEnd = iter != null && iter.getElement() != null ? iter
							.getStartOffset2()
							: elem.getEndOffset(doc);
					// When isIgoreListNum returns 0, the paragraph's sequence is left as it is;
					// any other value is passed on as preset.
					int snumbertofount = BNUtility.isIgoreListNum(doc, elem,
							cstart, eleOrgTextEnd);
					if (snumbertofount == 0)
						continue;
					// The backward scan stops at the area start.
					int[] seq = getListSequence(rangeStyles[objectIndex],
								styles[objectIndex], orgListIndexs[objectIndex],
								orgLevel, cstart, asm.getParaLevel(elem),
								cancelFocusStart, snumbertofount);
					BNUtility.changeListSequences(elem, seq, orgLevel);
				}
				ElementCursor.recycle(iter_end);
				asm.resetAttrMemory();
				
				// One ChangeEvent covers the span from the position to the end of the last matched
				// paragraph. It is not fired when undo is false or firing is forbidden.
				if (eleOrgTextEnd != -1 && undo && !isForbidFireEvent) {
					ChangeEvent ce = new ChangeEvent(doc, selections[i], eleOrgTextEnd - selections[i], 
							4, 131072);
					((WPDocument) doc).fireChangedUpdate(ce);
				}
			}
		} finally {
			if (isValid)
				isListChangeUpdate = false;
		}
	}
	
	@Override
	public void updateListCommonData() {
		// Caches the revision ranges and the revision view mode.
		revisionSetting = ((WPDocument) doc).getRevisionEditor().getRevisionRanges();
		viewMode = asm.getRevisionViewMode((WPDocument) doc);
	}

	protected void updateListParaAttr(Paragraph para, SimpleAttributeSet newAttr, float tabWidth) {
		// Integer.MIN_VALUE is written into all four direct indent values. It is the same value
		// used for the list index when a linked style takes over.
		asm.setParaLeftIndent(newAttr, Integer.MIN_VALUE);
		asm.setParaSpecialIndentValue(newAttr, Integer.MIN_VALUE);
		asm.setParaLeftIndentByChar(newAttr, Integer.MIN_VALUE);
		asm.setParaSpecialIndentByChar(newAttr, Integer.MIN_VALUE);
		short[] attrs = para.getAttributes(doc);
		removeParaTabset(attrs, newAttr, tabWidth);
	}
	
	protected void updateListParaAttr(short[] attrs, SimpleAttributeSet newAttr, float tabWidth) {
		asm.setParaLeftIndent(newAttr, Integer.MIN_VALUE);
		asm.setParaSpecialIndentValue(newAttr, Integer.MIN_VALUE);
		asm.setParaLeftIndentByChar(newAttr, Integer.MIN_VALUE);
		asm.setParaSpecialIndentByChar(newAttr, Integer.MIN_VALUE);
		removeParaTabset(attrs, newAttr, tabWidth);
	}

	@Override
	public void updateLock() {
		// While the lock is set, changedUpdate, insertUpdate and remove skip their work. remove
		// also leaves removeIdx null, so removeUpdate has nothing to renumber.
		forbidListUpdate = true;
	}

	@Override
	public void updateStructure(DocumentEvent e) {
	}

	@Override
	public void updateUnlock() {
		forbidListUpdate = false;
	}
}
