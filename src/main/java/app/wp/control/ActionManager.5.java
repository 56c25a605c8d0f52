package app.wp.control;

import emo.commonkit.MeasureUtil;
import emo.commonkit.ShapeUtils;
import emo.commonkit.link.FileLink;
import emo.doors.settings.AppSettings;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.SolidObjectEditor;
import emo.editor.control.ViewController;
import app.table.action.EditorControl;
import emo.i.i.layout.RootView;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.api.text.model.Element;
import emo.e.layout.ColumnSpacing;
import emo.interfacekit.table.FTControlUtil;
import emo.main.SystemConfig;
import emo.main.YozoApplication;
import emo.resource.format.WatermarkStrings;
import emo.resource.label.word.WordStrings;
import app.shape.edit.CellChange;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.table.TableHelper;
import emo.system.link.ClipBoard;
import emo.system.link.ClipItem;
import app.ui.widget.BookmarkInfo;
import app.ui.widget.ParagraphFormat;
import emo.wp.insert.frame.InsertionUtil;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.bookmark.BookmarkHandler;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.find.FindHandler;
import emo.wp.funcs.hyperlink.HyperlinkHandler;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.layout.DocumentView;
import emo.wp.model.SheetNode;
import emo.wp.model.WPDocument;
import java.util.Vector;

/**
 * Editor actions on a text pane. Most are wrapped in actionBegin/actionEnd, and their changes are
 * gathered by initActiveCompoundEdit into one undo entry named by fireUndoableEditUpdate.
 */
public class ActionManager extends DrawingState {
	private boolean isNeedUpdateForDelete;
	
	@Override
	public void deleteBookMark(STWord textPane, BookmarkInfo bookmark){
		if(!this.actionBegin(textPane, 1023)){
			return;
		}
		// View events are held off while the bookmark is removed and resumed before the undo entry
		// is named.
		textPane.stopViewEvent();
		textPane.initActiveCompoundEdit();
		Document2 doc = textPane.getDocument();
		BookmarkHandler handler = (BookmarkHandler)doc.getHandler(0);
		handler.deleteBookMark(bookmark.getId());
		textPane.startViewEvent();	
		textPane.fireUndoableEditUpdate("编辑书签");
		
		this.actionEnd(textPane, 15);
		ControlUtil.refreshControl(textPane);	
	}
	
	public void deleteComment(STWord textPane, long start, long length, boolean flag){
		this.actionBegin(textPane, 1022);
		textPane.stopViewEvent();
		textPane.initActiveCompoundEdit();
		Document2 document = textPane.getDocument();
		((CommentHandler) document.getHandler(3)).deleteComment(textPane, start, start + length, false);
		textPane.startViewEvent();
		// The caret moves to the start of the deleted range. An undo entry is named only when flag
		// is set.
		textPane.getCaret().setOffset(start);
		if(flag){
			textPane.fireUndoableEditUpdate("删除批注");
		}
		this.actionEnd(textPane, 15);
	}
	
	@Override
	public void deleteWatermark(STWord textPane){
		textPane.initActiveCompoundEdit();
		if(!this.actionBegin(textPane, 1023)){
			return;
		}
		// The caret's view position and paragraph are recorded before the watermark goes. If
		// removal changes the paragraph at the caret offset, the caret is put back at the same
		// on-screen point.
		int caretX = textPane.getCaret().getViewX();
		int caretY = textPane.getCaret().getViewY();
		Document2 doc = textPane.getDocument();
		long caret = textPane.getCaret().getOffset();
		Element para = doc.getParagraph(caret);
		
		doc.fireUndoableEditUpdate(WPShapeUtil.removeWartermark(doc));
		textPane.fireUndoableEditUpdate(WatermarkStrings.setWatermark);
		
		this.actionEnd(textPane, 15);
		Element p = doc.getParagraph(caret);
		if(para != p){
			long offset = textPane.viewToModel(caretX, caretY);
			textPane.getCaret().setOffset(offset);
		}
	}
	
	@Override
	public void editClearContent(STWord textPane) {
		// Row, column and table selections go to their own removal and return without opening an
		// action here.
		int c = FTControlUtil.getSelection(textPane);
		switch (c) {
		case 2:
			removeFTRow(textPane); // 对行的清除
			return;
		case 3:
			removeFTColumn(textPane); // 对列的清除
			return;
		case 4:
			removeFTTable(textPane); // 对表的清除
			return;
		default:
			break;
		}

		if(!this.actionBegin(textPane, 1023)){
			return;
		}
		textPane.initActiveCompoundEdit();
		delete(textPane, textPane.getSelectionArray());
		if(this.isNeedUpdateForDelete){
			this.actionEnd(textPane, 15);
		}
	}

	@Override
	public void editClearFormat(STWord textPane) {
		if(!this.actionBegin(textPane, 1023)){
			return;
		}
		textPane.stopViewEvent();
		textPane.initActiveCompoundEdit();

		// 得到所在文档
		Document2 doc = textPane.getDocument();
		// 构建字符属性样式属性集
		SimpleAttributeSet charAttrs = new SimpleAttributeSet(new short[] {-9, 0, 0});
		CellChange mediator = textPane.getMediator();
		EditableObject[] objects = ShapeUtils.filterSelectable(mediator.getSelectedObjects());
		// A single ungrouped text box falls through to the general clearing below with its text
		// selected. Several objects or a group are cleared one text box at a time, then the method
		// ends early with the caret at the first object's shape offset.
		if (objects != null && objects.length > 0 && objects[0] != null && mediator.getTextBoxState() != 0) {
			if (objects.length == 1 && !objects[0].isGroupObject()) {
				EditorControl cacher = textPane.getCaret();
				SolidObjectEditor editor = objects[0].getEditor();
				if (editor instanceof TextObject) {
					TextObject textObject = (TextObject)editor;
					//应该记录文本框的选择
					mediator.getView().beginEdit(objects[0]);
					long textStart = textObject.getStartOffset();
					long textEnd = textObject.getEndOffset();
					// 文本框内容区的起始偏移
					if(textStart >= 5764607523034234880L){
						cacher.setSelectionStart(textStart);
						cacher.setSelectionEnd(textEnd);
					} 
				}
			} else {
				objects = ShapeUtils.expandGroups(objects);
				for (int i =0 ;i< objects.length; i++) {
					SolidObjectEditor editor = objects[i].getEditor();
					if (editor instanceof TextObject) {
						TextObject textObject = (TextObject)editor;
						//应该记录文本框的选择
						mediator.getView().beginEdit(objects[i]);
						textObject.beginEditDoc();
						long start = textObject.getStartOffset();
						long end = textObject.getEndOffset();
						
						// A text object's range is cleared only when its start lies above the
						// bound.
						if(start > 5764607523034234880L){
		                    // This is a one-range selection array in the count/slot/pairs layout,
		                    // covering only this text box's content.
		                    long[] range = new long[]{1, 0, start, end};
		                    this.clearFormat(textPane, range, charAttrs);
						}
						mediator.getView().stopEdit(objects[i]);
					}
				}
                long offset = WPShapeUtil.getShapeOffset(doc, objects[0]);
                textPane.startViewEvent();
                //将原文档的所有文本选中的状态都清除掉，再重新选择要改变的文本
                mediator.deSelectAll();
                textPane.getCaret().setOffset(offset);
                textPane.fireUndoableEditUpdate("清除格式");
				AttrApplier.refreshViews(textPane);
				this.actionEnd(textPane, 15);
				return;
			}
		}
			
			// 选中的首个对象不是文本框时，先清除对象的字符属性
			if (objects != null && objects.length > 0 && objects[0] != null && !(objects[0].getEditor() instanceof TextObject)) {
				this.clearFormat(textPane, null, charAttrs);
				this.clearFormat(textPane, textPane.getSelectionArray(), charAttrs);
			} else {
				this.clearFormat(textPane, textPane.getSelectionArray(), charAttrs);
			}
			
			// 清除格式后需更新相关对话框
			if(textPane.getSelectionArray() != null){
				textPane.getAWManager().updateAll();
			}
			
			textPane.startViewEvent();
			//重绘文档区
			((WPCaretControl)textPane.getCaret()).refreshSelection();
			textPane.fireUndoableEditUpdate("清除格式");
			
			// 自动清除格式后重新计算各种状态
			AttrApplier.refreshViews(textPane);
			this.actionEnd(textPane, 15);
			// 在桌面软件模式下应主动触发控件条目状态变化
			if (SystemConfig.DESK) {
				// 清除格式
				YozoApplication.getInstance().performActionFromApplication(439, new Object[] { -1, -1, null });
			}
	}

	@Override
	public void editClearTableContent(STWord textPane) {
		if(!this.actionBegin(textPane, 1023)){
			return;
		}
		textPane.initActiveCompoundEdit();
		delete(textPane, textPane.getSelectionArray());
		if(this.isNeedUpdateForDelete){
			this.actionEnd(textPane, 15);
		}
	}

	
	// 复制动作实现
	@Override
	public void editCopy(STWord textPane) {
		this.actionBegin(textPane, 1022);
		
		PasteController.controller.setSystemCopy(AppSettings.isAnimateTransitions());
		ClipItem citem = PasteController.controller.getCopyItem(textPane);

		if (citem != null) {

			ClipBoard.tempItemComeFromSS = false;
			if (citem.getContentType() == -1) // unicodeString
				citem.putAttribute("Unicode String", SheetNode.extractLinkText(citem));
			else
				citem.setExported(true);
			ClipBoard.addClip(citem);

			citem.setDescription(SheetNode.extractLinkTextLimited(citem, 60));

			this.actionEnd(textPane, 4);
		}
	}
	// 剪切动作实现
	@Override
	public void editCut(STWord textPane) {
		this.actionBegin(textPane, 1023);
		textPane.initActiveCompoundEdit();
		PasteController.controller.setSystemCopy(AppSettings.isAnimateTransitions());
		ClipItem citem = PasteController.controller.getCutItem(textPane);

		if (citem != null) {

			// The cut item is disabled before it enters the clipboard.
			citem.setEnabled(false);

			if (citem.getContentType() == -1) // Unicodestring
				citem.putAttribute("Unicode String", SheetNode.extractLinkText(citem));
			else
				citem.setExported(true);
			ClipBoard.addClip(citem);

			citem.setDescription(SheetNode.extractLinkTextLimited(citem, 60));

			TableHelper.refreshSelectionState(textPane);

			textPane.fireUndoableEditUpdate(WordStrings.CUT);
			this.actionEnd(textPane, 15);
		}
	}
	// 剪切后粘贴到指定位置
	public void editCutAndPaste(STWord textPane, long targetOffset) {
		
		this.actionBegin(textPane, 1023);
		textPane.initActiveCompoundEdit();
		PasteController.controller.setSystemCopy(AppSettings.isAnimateTransitions());
		ClipItem citem = PasteController.controller.getCutItem(textPane);

		if (citem != null) {

			citem.setEnabled(false);

			if (citem.getContentType() == -1) // Unicodestring
				citem.putAttribute("Unicode String", SheetNode.extractLinkText(citem));
			else
				citem.setExported(true);
			ClipBoard.addClip(citem);

			citem.setDescription(SheetNode.extractLinkTextLimited(citem, 60));

			TableHelper.refreshSelectionState(textPane);

			// Cut and paste share one compound edit, so a single undo entry labelled CUT reverts
			// both.
			textPane.getCaret().setOffset(targetOffset);
			editPaste0(textPane, -1);
			
			textPane.fireUndoableEditUpdate(WordStrings.CUT);
		}
		this.actionEnd(textPane, 15);
	}
	
	@Override
	public void editHyperlink(STWord textPane) {
		HyperlinkHandler handler = (HyperlinkHandler) textPane.getDocument().getHandler(18);
		long area = textPane.getCaret().getArea();
		long offset = textPane.getCaret().getOffset();
		long start = handler.getAreaHyperlinkStart(area, offset);
		long end = handler.getAreaHyperlinkEnd(area, offset, start);
		// -1 from either lookup means there is no hyperlink at the caret.
		if (start != -1L && end != -1L) {
			Element element = textPane.getDocument().getLeaf(start);
			FileLink link = textPane.getDocument().getAttributeStyleManager().getHyperLink(element.getAttributes());
			// Only link type 0 is opened, after its anchor is refreshed from the linked text.
			if (link != null && link.getLinkType() == 0) {
				String anchor = element.getText();
				if (anchor != null && !anchor.equals(link.getAnchor()))
					link.setAnchor(anchor);
				YozoApplication.getInstance().performActionFromApplication(652, link);
			}
		}
	}
	
	public void editInsert(STWord textPane) {
		int c = FTControlUtil.getSelection(textPane);
		switch (c) {
		case 2:
			insertFTRow(textPane, false); // 对行的插入
			break;
		case 3:
			insertFTColumn(textPane, false); // 对列的插入
			break;
		// Selection kinds 4, 8 and 9 insert a row, like kind 2.
		case 4:
		case 8:
		case 9:
			insertFTRow(textPane, false); 
			break;
		default:
			break;
		}
	}

	@Override
	public void editPaste(STWord textPane) {
		editPaste(textPane, 0);
	}

	// 粘贴动作实现(剪贴板);
	@Override
	public void editPaste(STWord textPane, int pasteStyle) {
		
		this.actionBegin(textPane, 1023);
		textPane.initActiveCompoundEdit();
		editPaste0(textPane, pasteStyle);
		textPane.fireUndoableEditUpdate(WordStrings.PASTE);
		this.actionEnd(textPane, 15);
	}
	
	@Override
	public void editPaste(STWord textPane, ClipItem item, long[] actSel) {
		textPane.initActiveCompoundEdit();
		if(editPasteNoUndo(textPane, item, actSel)){
			textPane.fireUndoableEditUpdate(WordStrings.PASTE);
		}
		  this.actionEnd(textPane, 15);
	}

	// 粘贴动作实现(剪贴板)
	public void editPaste0(STWord textPane, int pasteStyle) {
		// -1 按 0 处理
		pasteStyle = (pasteStyle == -1) ? 0 : pasteStyle; 
		ClipBoard.pasteWithHtml(true);
		//向剪切板取内容.
		ClipItem item = ControlUtil.isTextComponent(textPane.getComponentType()) ? ClipBoard
				.getClipString(pasteStyle) : ClipBoard.getClipItem(pasteStyle);
		ClipBoard.pasteWithHtml(false);
		editPaste0(textPane, item, null);
	}

	public boolean editPaste0(STWord textPane, ClipItem item, long[] start) {
		int mode = -1;
		if(textPane != null && item != null){
			// An item that carries a selection ends shape editing and deselects all shapes before
			// it is pasted.
			if(item.getSelection() != -1){
				textPane.getMediator().stopAll();
				textPane.getMediator().deSelectAll(false);
				((WPShapeMediator)textPane.getMediator()).setMouseInEditor(false);
			}
		}
		//从剪贴板复制得到内容，粘贴
		Document2 doc = textPane.getDocument();
		BookmarkHandler handler = (BookmarkHandler)doc.getHandler(0);
		handler.setFunDel(true);
		
		boolean track = doc.isTrackRevisions();
		boolean ok;
		// The track-revisions flag is put back even if pasteItem throws, so a paste never leaves
		// revision tracking changed.
		try {
			ok = PasteController.controller.pasteItem(textPane, item, start);
			handler.setFunDel(false);
		} finally {
			doc.setTrackRevisions(track);
		}
		// A failed paste returns before any caret, selection or shape state is touched.
		if(!ok){
			return false;
		}
		long selSt = TableHelper.getSelectionOffset(textPane);
		if((FUtilities.hasAutoshape(doc, AttrApplier.getPosX(doc, selSt), AttrApplier.getPosY(doc, selSt)))
				&& textPane.getComponentType() == 0) {
			if (TableHelper.getCurrentMediator() != null) {
				if (TableHelper.getCurrentMediator().getSelectedObjects() != null) {
					TableHelper.refreshSelectionState(textPane);
				}
			}
		}
		
		EditorController mediator = textPane.getMediator();
		if(mediator != null){
			ViewController view = mediator.getView();
			if(view != null){
				mode = view.getEditMode();
			}
		}
		// Edit mode 1 needs the text selection shown again after the paste.
		if(mode == 1){
			textPane.getCaret().setSelectionShown(true);
		}
		textPane.setPasteTextFailuer(false);

		return ok;
	}

	public boolean editPasteNoUndo(STWord textPane, ClipItem item, long[] actSel) {
		if(actSel == null){
			return false;
		}
		// actSel keeps the range count in element 0 and the range pairs from element 2 on, with
		// element 1 skipped. For example, actSel {2, x, 10, 15, 30, 40} gives start {10, 15, 30,
		// 40}.
		long[] start = new long[(int) actSel[0] * 2];
		for (int i = 0; i < actSel[0] * 2; i++) {
			start[i] = actSel[i + 2];
		}
		long offset;
		Document2 doc = textPane.getDocument();
		long selSt = textPane.getSelectionStart();
		long selEd = textPane.getSelectionEnd();
		if(selSt != selEd){
			offset = selEd - 1;
		}else {
			offset = selSt;
		}
		doc.getParagraph(offset);
		//从剪贴板复制得到内容，粘贴
		boolean ok = PasteController.controller.pasteItem(textPane, item, start);
		if(!ok){
			return false;
		}
		// A clip item pasted as a picture skips the shape selection refresh.
		if(textPane.isClipItemToPic()){
			return ok;
		}
		if(textPane instanceof EWord){
			((EWord)textPane).isCollectMode();
		}
		selSt = TableHelper.getSelectionOffset(textPane);
		if((FUtilities.hasAutoshape(doc, AttrApplier.getPosX(doc, selSt), AttrApplier.getPosY(doc, selSt)))
				&& textPane.getComponentType() == 0) {
			if (TableHelper.getCurrentMediator() != null) {
				if (TableHelper.getCurrentMediator().getSelectedObjects() != null) {
					TableHelper.refreshSelectionState(textPane);
				}
			}
		}
		return ok;
	}
	
	@Override
	public void editSelectAll(STWord textPane) {
		long start = textPane.getSelectionStart();
		this.selectAll(textPane, start);
	}

	// 反向查找
	public boolean findBackward(STWord area, boolean ifMatchCase,
			boolean ifFindWholeWord, String key) {
		// 准备查找的参数
		if (key != null && key.length() > 0) {
			// 获取查找的模式
			int mode = 8520224;
			FindHandler handler = (FindHandler) area.getDocument().getHandler(24);
			SimpleAttributeSet attr = new SimpleAttributeSet();
			SimpleAttributeSet mask = new SimpleAttributeSet();
			return handler.findNext(mode, key, attr, mask);
		} else {
			return false;
		}
	}

	public Vector findBackwardAll(STWord area, boolean ifMatchCase, boolean ifFindWholeWord, String key) {
		// A null or empty key searches nothing and returns null.
		if (key != null && key.length() > 0) {
			int mode;
			if (ifMatchCase) {
				mode = 8519681;
			} else {
				mode = 8519680;
			}

			if (ifFindWholeWord) {
				// Whole-word search sets bit value 4, and match case adds 1 to the base. With both
				// on, the mode is 8519681 | 4 = 8519685.
				mode |= 4;
			} else {
				mode &= ~4;
			}

			FindHandler handler = (FindHandler) area.getDocument().getHandler(24);
			SimpleAttributeSet attr = new SimpleAttributeSet();
			SimpleAttributeSet mask = new SimpleAttributeSet();
			boolean replace = true;
			return handler.findNextAll(mode, key, attr, mask, replace);
		} else {
			return null;
		}
	}

	// 正向查找
	public boolean findForward(STWord area, boolean ifMatchCase,
			boolean ifFindWholeWord, String key) {
		// 准备查找的参数
		if (key != null && key.length() > 0) {
			// 获取查找的模式
			int mode = 8520208;
			FindHandler handler = (FindHandler) area.getDocument().getHandler(24);
			SimpleAttributeSet attr = new SimpleAttributeSet();
			SimpleAttributeSet mask = new SimpleAttributeSet();
			return handler.findNext(mode, key, attr, mask);
		} else {
			return false;
		}
	}
	
	public void fontItalic_TextBox(EditableObject[] objects, CellChange mediator) {
		if (objects == null) {
			return;
		}
		// Italic is toggled only in edit mode 0. The new state is the opposite of the first
		// character of the first text object.
		if (mediator.getView().getEditMode() == 0) {
			TextObject textObj = getFirstTextObject(objects);
			if (textObj != null) {
				Document2 doc = textObj.getEWord().getDocument();
				STAttrStyleManager manager = doc.getAttributeStyleManager();
				Element leaf = doc.getLeaf(textObj.getStartOffset());
				boolean isItalic = manager.isItalic(leaf);
				fontItalic_TextBox(objects, mediator, !isItalic);
			}
		}
	}
	
	public void fontUnderLine(STWord textPane, boolean isUInderline){
		textPane.initActiveCompoundEdit();
		if(!this.actionBegin(textPane, 1023)){
			return;
		}
		long[] arr = textPane.getSelectionArray();
		SimpleAttributeSet sas;
		// A selection array has the same layout: a count, a slot, then count start/end pairs. A
		// full array (length at least 4 for one range) gets a fresh attribute set applied to its
		// ranges. Otherwise the input attributes are changed, so the underline applies to text
		// typed next.
		if(arr != null && arr.length>=arr[0]*2+2) {
		    sas = new SimpleAttributeSet();
		} else {
		    sas = (SimpleAttributeSet)textPane.getInputAttributes();
		}
		int type;
		if(isUInderline){
			type = 2;
		} else {
			type = 0;
		}
		
		textPane.getDocument().getAttributeStyleManager().setUnderlineType(sas, type);
		long[] newArr = textPane.getSelectionArray();
		setLeafAttributes(textPane, newArr, sas, false);
	    textPane.fireUndoableEditUpdate(WordStrings.FONT_UNDERLINE);
	    // Without a selection array the action is closed with 4 instead of 15.
	    this.actionEnd(textPane, newArr == null ? 4 : 15);
	}
	
	@Override
	public void formatBackground(STWord textPane, Object context){
		textPane.initActiveCompoundEdit();
		if(!this.actionBegin(textPane, 1023)){
			return;
		}
		Document2 doc = textPane.getDocument();
		STAttrStyleManager manager = doc.getAttributeStyleManager();
		AttributeSet2 attrSet = (AttributeSet2)doc;
		int color = manager.getDocFill(attrSet);
		// context must be a Vector whose first element is an Integer colour.
		int docColor = (Integer)((Vector)context).get(0);
		if(color == docColor){
			// Picking the current background colour changes nothing.
			return;
		}
		SimpleAttributeSet sas = new SimpleAttributeSet();
		manager.setDocFill(sas, docColor);
		manager.isDocShowBackground(attrSet);
		manager.setDocShowBackground(sas, true);
		doc.setDocAttributes(sas, true);
		// Both layout roots are refreshed when present so each shows the new background.
		RootView root = ContentTypeUtil.getLayoutManager().getIRoot(doc, 47);
		if(root != null){
			((DocumentView)root).updateLayout(doc);
		}
		root = ContentTypeUtil.getLayoutManager().getIRoot(doc, 10);
		if(root != null){
			((DocumentView)root).updateLayout(doc);
		}
	    textPane.repaint();
	    textPane.fireUndoableEditUpdate("背景");
	    this.actionEnd(textPane, 15);
	}
	


	// 插入分栏符
	public void formatColumnBreak(STWord textPane, int col) {
		// A null or disabled pane, or a column count of 0 or less, does nothing.
		if(textPane != null && textPane.isEnabled() && col > 0){
			WPCaretControl caret = (WPCaretControl)textPane.getCaret();
			WPDocument doc = (WPDocument)(textPane.getDocument());
			long offset = caret.getOffset();
			// 当光标在节末尾时，section会取到下一section
			long areaEnd = doc.getAreaEndOffset(caret.getArea());
			// At or past the area end, the section is read at areaEnd - 1. For example, with
			// areaEnd 100 and caret 100, the section at 99 is used, so the column settings follow
			// the caret's own section.
			long secSt = offset >= areaEnd ? areaEnd - 1 : offset;
			AttributeSet2 attr = doc.getSection(secSt).getAttributes();
			// 获取页面参数
			STAttrStyleManager manager = doc.getAttributeStyleManager();
			// 文字排列方向
			int secDir = manager.getSectionDirection(attr);
			// 镜像排列左右
			boolean isMirrorPL = false;
			if(secDir == 1){
				isMirrorPL = true;
			}
			short[] margins = manager.getSectionMargin(attr);
			short[] papers = manager.getSectionPaper(attr);
			float paperW = manager.getPaperWidth(papers);
			float paperH = manager.getPaperHeight(papers);
			// 多版排列时(2,3,4)版宽减半
			if(manager.getMarginDirection(margins) == 0 && manager.getMultiPageType(doc) >= 2) {
				paperW /= 2;
			}
			if(manager.getMarginDirection(margins) == 1 && manager.getMultiPageType(doc) >= 2) {
				paperH /= 2;
			}
			ColumnSpacing scale = MeasureUtil.createScale(paperW, manager.getLeftMargin(margins),manager.getRightMargin(margins), paperH,
					manager.getAboveMargin(margins), manager.getBelowMargin(margins),
					col, manager.getTextDirection(attr), manager.getBindingLinePosition(doc),
					manager.getBindingLine(margins), manager.getColumnHasLines(attr), isMirrorPL);
			int isPage = InsertionUtil.getInsertState(textPane).getInsertKind();
			// Insert kinds without a listed case map to scale index 0.
			switch (isPage) {
			case 2:
				isPage = 2;
				break;
			case 1:
			case 3:
			case 6:
			case 8:
				isPage = 3;
				break;
			case 4:
			case 7:
				isPage = 4;
				break;
			default:
				isPage = 0;
				break;
			}
			scale.setIndex(isPage);
			// Everything above only reads settings, so a refused action leaves the document
			// unchanged.
			if(!this.actionBegin(textPane, 1023)){
				return;
			}
			textPane.initActiveCompoundEdit();
			InsertionUtil.applyColumns(textPane, scale);
			textPane.fireUndoableEditUpdate(WordStrings.COLUMN_SET);
			this.actionEnd(textPane, 15);
		}
	}
	
	@Override
	public void formatList(STWord textPane, Object context){
		if(!this.actionBegin(textPane, 1023)){
			return;
		}
	    textPane.stopViewEvent();
	    textPane.initActiveCompoundEdit();
	    textPane.startViewEvent();
	    textPane.fireUndoableEditUpdate(WordStrings.BULLET_NUMBER);
	    this.actionEnd(textPane, 15);
		// textPane must be an EWord here, or the cast throws.
		EWord eword = (EWord)textPane;
		eword.getCtrlYHandler().setDialogModel(3, context);
		AttrApplier.refreshFormat(textPane);
	}
	
	// firstFormat，format1格式命令所带的参数
	// otherFormat，format2格式命令所带的参数
	// paraStartEnd，选择区域的起始和结束点
	public void formatPara(STWord editor, EditorController controller, ParagraphFormat firstFormat,
			  ParagraphFormat otherFormat, long[] paraStartEnd) {

		if(!this.actionBegin(editor, 1023)){
			return;
		}
		SimpleAttributeSet attrInsert = new SimpleAttributeSet();
		SimpleAttributeSet attrPaste = null;
		
		EditableObject[] objects = null;
		Document2 doc = editor.getDocument();
		objects = (!ContentTypeUtil.isTextOnly(doc.getContentType()))?controller.getSelectedObjects(2):null;
		// Text box formatting applies only to non-text-only content with text box state on, a
		// non-null first object and layout type other than 6.
		if (objects != null && controller.getTextBoxState() != 0 && objects[0] != null && objects[0].getLayoutType() != 6) {
			// 在文本框中设置缩进等属性
			SimpleAttributeSet attrFirst = new SimpleAttributeSet();
			
			attrFirst = InsertionUtil.buildParaAttrs(ContentTypeUtil.getEditorContext(controller), attrFirst, firstFormat);
			
			SimpleAttributeSet attrSecond = new SimpleAttributeSet();
			attrSecond = InsertionUtil.buildParaAttrs(ContentTypeUtil.getEditorContext(controller), attrSecond, otherFormat);
			
			String desc = "设置段落格式";
			
			//设置选择文本框对象
			ContentTypeUtil.applyObjectFormat(TableHelper.getAppView(controller), objects, attrFirst, 1,
					ContentTypeUtil.getTextBoxMode(controller), desc);
			
			AttrApplier.applyParagraphFormat(editor, attrFirst);
			// paraStartEnd must hold at least a start and an end offset.
			AttrApplier.applyParagraphRange(editor, paraStartEnd[0], paraStartEnd[1], attrSecond, true);
		} else {
			editor.stopViewEvent();
			editor.initActiveCompoundEdit();	
			
			InsertionUtil.setParaFormat(editor, firstFormat);
			InsertionUtil.setParaFormatRange(editor, paraStartEnd, otherFormat, true);
			
			attrPaste = InsertionUtil.buildParaAttrs(ContentTypeUtil.getEditorContext(controller), attrInsert, firstFormat);
			
			// A fresh set is needed so otherFormat's attributes are not merged into the set built
			// for firstFormat.
			attrInsert = new SimpleAttributeSet();
			attrInsert = InsertionUtil.buildParaAttrs(ContentTypeUtil.getEditorContext(controller), attrInsert, otherFormat);

			editor.fireUndoableEditUpdate("设置段落格式");

			editor.startViewEvent();
			
			AttrApplier.applyParagraphFormat(editor, attrPaste);
			AttrApplier.applyParagraphRange(editor, paraStartEnd[0], paraStartEnd[1], attrInsert, true);
			this.actionEnd(editor, 7);
		}
		AttrApplier.refreshLayout(editor);	
	}


}
