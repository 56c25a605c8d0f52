package emo.pg.ptext;

import com.android.a.a.ac;
import com.android.a.a.ae;
import com.android.a.a.b.a;

import emo.layout.ColorHelper;
import emo.commons.TextUtils;
import emo.doors.settings.AppSettings;
import emo.editor.control.EditorController;
import emo.interfacekit.table.FTControlUtil;
import emo.interfacekit.table.TableUtils;
import emo.editor.control.EditorController; // was emo.interfaces.control.ControlHandler: the presentation's controller handles esc and cursor resets
import emo.editor.control.EditableObject;
import emo.editor.control.ViewController;
import emo.interfaces.event.command.PresentationCommand;
import app.table.model.ElementContainer;
import app.table.model.TableModel;
import app.wp.control.ActionManager;
import app.table.action.EditorControl;
import app.table.action.TextEditor;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.main.MainApp;
import emo.pg.action.ViewAction;
import emo.pg.clipboard.PasteManager;
import emo.pg.model.PresentationModel;
import emo.pg.model.group.Slide;
import emo.pg.undo.ParaRowUndo;
import emo.pg.undo.SlideAdjustEdit;
import emo.pg.undo.WordCaretEdit;
import emo.presentation.view.PresentationController;
import emo.presentation.view.PresentationView;
import emo.resource.label.CommandLabels;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.segment.TextSegment;
import emo.simpletext.autocorrect.TextListUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.SimpleAttributeSet;
import emo.system.MessageBox;
import app.wp.control.AttrApplier;
import app.wp.control.ControlUtil;
import app.wp.control.FormatStyleStack;
import app.wp.control.TextObject;
import app.wp.control.WPCaretControl;
import app.wp.control.WordAction;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.autocorrect.AutoCorrectHandler;
import emo.wp.funcs.autotext.AutoTextHandler;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.list.ListHandler;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.layout.ViewUtil;
import emo.simpletext.layout.TextLayoutUtil;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;
import emo.wp.model.edit.ElementEdit;
import emo.wp.pastelink.LinkRangeHandler;
import emo.wp.pastelink.PasteLinkState;

import java.util.Vector;

/**
 * 演示稿编辑器键盘事件处理
 * 继承WordAction，处理回车、Tab、退格等按键
 */
public final class PAction extends WordAction {

	public PAction(int modifiers, int index) {
		super(modifiers, index);
	}

	public PAction(int modifiers, int index, STWord word) {
		super(modifiers, index, word);
	}

	/**
	 * 处理退格键，删除前一个字符或选中内容，并同步更新演示稿动画区域。
	 *
	 * @param word 文本编辑器实例
	 * @param drawing 演示稿绘制状态
	 */
	private void backSpace(STWord word, PresentationModel drawing) {
		Document2 document = word.getDocument();
		word.getInputAttrManager().startSelectionAttr();

		// 停止视图事件，等待退格操作完成
		word.stopViewEvent();
		if (AttrApplier.undoOnBackSpace) {
			word.getUndoManager().compoundUndo(1);
			word.getInputAttrManager().updateCurrentAttrs(); // choice: applyToLeaf read as refresh, which PGActionManager calls at the same points after an edit
			word.getInputAttrManager().resetAttrState();
			AttrApplier.undoOnBackSpace = false;
			return;
		}

		// 获取当前选中区域的范围数组
		long[] ranges = word.getSelectionArray();

		long dot = word.getCaret().getDot();
		long mark = word.getCaret().getMark();
		long min = Math.min(dot, mark);
		long max = Math.max(dot, mark);
		// 获取演示稿控制器
		PresentationController presentationcontroller = drawing.getPresentationController();

		// 如果当前是文本占位框编辑状态，检查初始光标位置以防止越界删除
		if (document.getContentType() == 14) {
			EditableObject eo = presentationcontroller.getView().getEditObject();
			if (eo.getObjectType() == 23) {
				long position = ((TextObject) eo.getData()).getInitCaretPosition();
				if (min == max && min <= position) {
					return; // 光标在初始范围内，直接返回
				}
			}
		}

		// 解析虚拟选区边界
		long start = ContentTypeUtil.validOffset(word, min, min); // choice: the twin TextKeyAction.backSpace resolves both bounds with validOffset
		long end = ContentTypeUtil.validOffset(word, start, max);

		if (ranges == null) {
			Paragraph paragraph = document.getParagraph(start);
			if (start == paragraph.getStartOffset(document)) {
				AttributeStyleManager attmgr = (AttributeStyleManager) document.getAttributeStyleManager();
				if (attmgr.getBNIndex(paragraph.getAttributes()) >= 0
						&& !attmgr.isHideBulletNumber(paragraph.getAttributes())) {
					word.fireActiveCompoundEdit(WordCaretEdit.create(word));

					// 移除列表节点
					ListHandler.removeListNode(document, start, end);

					// 触发撤销更新状态
					word.fireUndoableEditUpdate(CommandLabels.AUTOFORMAT);

					// 刷新视图事件
					presentationcontroller.setSyncSuppressed(true);
					word.startViewEvent();
					presentationcontroller.setSyncSuppressed(false);

					word.getInputAttrManager().updateCurrentAttrs();
					// 发出状态变更事件
					word.fireStatusEvent();
					return;
				}
			}

			// 位于区域起点时无可删除内容
			if (start == document.getAreaStartOffset(start)) {
				word.getInputAttrManager().updateCurrentAttrs();
				return;
			}
			long prev = start - 1L;

			// 前一个字符不能删除时直接返回
			if (word.checkRemove(prev, 1L) == 1) {
				if (FUtilities.hasField(word.getDocument())) { // choice: guards the FieldHandler cast below; getOutsideField(prev) null-checks the position
					TextSegment segment = ((FieldHandler) document.getHandler(4)).getOutsideField(prev);
					if (segment != null) {
						word.getCaret().setSelectionStart(segment.getStartOffset(document));
						word.getCaret().setSelectionEnd(segment.getEndOffset(document));
					}
				}
				word.getInputAttrManager().updateCurrentAttrs();
				return;
			}

			// 检查相应的字符是否为批注字符：首次退格先选中，再次退格才删除
			if (((AttributeStyleManager) document.getAttributeStyleManager())
					.isCommentHidden(document.getLeaf(prev).getAttributes())) {
				word.startViewEvent();
				long s = document.getLeafStartOffset(prev);
				long e = document.getLeafEndOffset(prev);
				EditableObject[] objects = ((CommentHandler) document.getHandler(3)).getWordComments(s, e);
				boolean verify = false;
				if (objects != null) {
					if (word.getComponentType() == 10
							&& s == document.getSection(s).getStartOffset(document)) {
						word.getInputAttrManager().updateCurrentAttrs();
						return;
					}
					// 要求同时满足两个条件
					for (int i = 0; i < objects.length; i++) {
						EditableObject eo = objects[i];
						long spos = document.getPosition(eo.getStartPosition());
						if (spos + 1L == document.getPosition(eo.getEndPosition()) && document.getChar(spos) == '\u0007') {
							verify = true;
						}
					}
				}
				// 如果满足条件，选中之
				if (verify) {
					if ((word.getComponentType() != 8 || s != document.getSection(s).getStartOffset(document))
							&& (word.getComponentType() != 14 || s != document.getAreaStartOffset(s))) {
						word.getCaret().setSelectionStart(s - 1L);
					}
					word.getCaret().setSelectionEnd(e + 1L);
					word.getInputAttrManager().updateCurrentAttrs();
					word.getInputAttrManager().resetAttrState();
					word.fireStatusEvent();
					return;
				}
				if (objects != null && objects.length > 0 && s != document.getAreaStartOffset(start)) {
					start = document.getLeafStartOffset(prev);
				}
			}

			// 如果该字符为合并字符或圆圈字符，直接选中
			long before = start - 1L;
			AttributeSet2 attributeset2 = document.getLeaf(before).getAttributes();
			AttributeStyleManager attmgr = (AttributeStyleManager) document.getAttributeStyleManager();
			if (attmgr.isUnitedChar(attributeset2) || attmgr.getCircledCharStyle(attributeset2) > 0) {
				word.getCaret().setSelectionStart(document.getLeafStartOffset(before));
				word.getCaret().setSelectionEnd(document.getLeafEndOffset(before));
				return;
			}

			// 带拼音的字符同样整体选中
			if (attmgr.getPinYin(attributeset2) != null) {
				word.getCaret().setSelectionStart(document.getLeafStartOffset(before));
				word.getCaret().setSelectionEnd(document.getLeafEndOffset(before));
				return;
			}

			// 删除超链接
			long caretOffset = word.getCaret().getDot();
			long linkstart = -1;
			long linkend = -1;
			if (caretOffset > document.getAreaStartOffset(caretOffset)) {
				linkstart = PUtilities.getHyperlinkstart(word, (caretOffset - 1L));
				linkend = PUtilities.getHyperlinkend(word, (caretOffset - 1L));
			}

			if (linkstart != -1 && linkend != -1 && caretOffset == linkend) {
				word.initActiveCompoundEdit();
				word.stopViewEvent();
				AttributeStyleManager attrstylemanager = (AttributeStyleManager) document.getAttributeStyleManager();
				SimpleAttributeSet hyperlinkattr = new SimpleAttributeSet();
				attrstylemanager.setHyperLink(hyperlinkattr, null);
				attrstylemanager.setClickActionInfo(hyperlinkattr, null);
				attrstylemanager.setMoveActionInfo(hyperlinkattr, null);
				document.setLeafAttributes(linkstart, (linkend - linkstart), hyperlinkattr);
				word.startViewEvent();
				word.getInputAttrManager().updateCurrentAttrs();
				word.getInputAttrManager().resetAttrState();
				word.fireUndoableEditUpdate("删除超链接");
				return;
			}

			TableModel table = TableUtils.getTableContaining(start, document);
			if (table != null) {
				if (TableUtils.isCellBoundary(table, start, document)) {
					MessageBox.show("w10069");
					return;
				}
				if (TableUtils.isAtCellStartOf(table, start, document)) {
					return;
				}
			} else if (TableUtils.hasTableAt(document, before)) {
				// 在表格前
				return;
			}

			Paragraph leaf = document.getLeaf(before);
			int nodetype = attmgr.getNodeType(leaf);
			if (nodetype > 0) {
				if (nodetype == 10006) {
					long prevLeaf = before - 1L;
					leaf = document.getLeaf(prevLeaf);
					nodetype = attmgr.getNodeType(leaf);
					if (nodetype == 10001) {
						word.getInputAttrManager().updateCurrentAttrs();
						word.select(prevLeaf, before + 1L);
						return;
					}
					start = before;
				}
				if (leaf != null && nodetype == 10001) {
					long position = document.getPosition(attmgr.getEndPosition(leaf));
					word.getInputAttrManager().updateCurrentAttrs();
					word.select(start - 1L, position);
					return;
				}
			}

			word.fireActiveCompoundEdit(WordCaretEdit.create(word));
			long target = start - 1L;
			if (word.getComponentType() == 8) {
				Paragraph section = document.getSection(target);
				Paragraph paraNode = document.getParagraph(target);
				// 幻灯片末注意特殊情况
				if (start == section.getEndOffset(document) && attmgr.getParaLevel(paraNode) > 0
						&& target == paraNode.getStartOffset(document)
						&& target > section.getStartOffset(document)) {
					start = target;
				}
			}
			word.remove(start - 1L, 1L, true, false, false);

			// 刷新视图事件
			presentationcontroller.setSyncSuppressed(true);
			word.startViewEvent();
			presentationcontroller.setSyncSuppressed(false);

			// 设置光标至当前位置
			EditorControl caret = word.getCaret();
			long online = TextLayoutUtil.getLineStart(word, target, false);
			caret.setListening(false);
			if (target == online) {
				caret.setDot(target, false); // choice: placeDot read as setDot(offset, isBack), the caret placement with a bias
			} else {
				caret.setDot(target, true);
			}
			caret.setListening(true);

			TextEditor textObject = word.getTextObject();
			if (textObject != null) {
				// 应用动画效果
				EditableObject eo = textObject.getSolidObject();
				if (eo != null && drawing != null) {
					Vector<EditableObject> vector = new Vector<>();
					vector.add(eo);
					presentationcontroller.applyAnimationObjects(drawing.getPresentationModel().getCurrentGroup(), vector); // choice: the group animated is the model's current group, as PGActionManager:854
				}
			}

			// 触发撤销更新状态
			word.fireUndoableEditUpdate(CommandLabels.CLEAR);
			word.getInputAttrManager().updateCurrentAttrs();
		} else { // 存在选区
			if (word.getComponentType() == 8) {
				Paragraph section = document.getSection(start);
				Paragraph paragraph = document.getParagraph(start);
				int level = ((AttributeStyleManager) document.getAttributeStyleManager()).getParaLevel(paragraph.getAttributes());
				if (end == section.getEndOffset(document)) {
					// 不可以删除最后一个节点
					if (level > 0) {
						if ((end - start) <= 1L) {
							if (start == paragraph.getStartOffset(document)
									&& start > section.getStartOffset(document)) {
								start = start - 1L;
								end = end - 1L;
							}
						} else {
							end = end - 1L;
						}
					} else if (end < document.getAreaEndOffset(start)) {
						paragraph = document.getParagraph0(end);
						if (((AttributeStyleManager) document.getAttributeStyleManager()).getParaLevel(paragraph) > 0
								&& (end - start) > 1L) {
							end = end - 1L;
						}
					}
				} else if (((AttributeStyleManager) document.getAttributeStyleManager()).getParaLevel(paragraph) > 0
						&& start == paragraph.getStartOffset(document) && start > section.getStartOffset(document)) {
					// 先查看最后选中的文本
					paragraph = document.getParagraph(end - 1);
					if (end != paragraph.getEndOffset(document)
							&& ((AttributeStyleManager) document.getAttributeStyleManager()).getParaLevel(paragraph) == 0) {
						// 分割为两段选区分别删除
						long startoffset = paragraph.getStartOffset(document);
						ranges = new long[] { 2, 0, (start - 1L), startoffset - 1, startoffset, end };
					}
				}
				if (end == document.getLength(0L) && start > paragraph.getStartOffset(document)) {
					// 不可以删除最后一个节点
					end = end - 1L;
				}
			} else if (end == document.getAreaEndOffset(start)) {
				// 不允许删除区域尾部
				end = end - 1L;
			}

			long size = end - start;
			if (word.checkRemove(start, size) == 1) {
				word.getInputAttrManager().updateCurrentAttrs();
				return;
			}

			word.initActiveCompoundEdit();
			if (ranges[0] == 1) {
				word.remove(start, size, true, false, false);
			} else {
				// 存在多个选区，从后向前删除
				for (int i = (int) (ranges[0]); i > 0; i--) {
					start = ranges[2 * i];
					word.remove(start, ranges[2 * i + 1] - start, true, false, false);
				}
			}

			// 刷新视图事件
			presentationcontroller.setSyncSuppressed(true);
			word.startViewEvent();
			presentationcontroller.setSyncSuppressed(false);

			// 设置光标至被删除文本前的位置
			if (start == document.getAreaEndOffset(start)) {
				word.getCaret().setDot(start - 1, false);
			} else if (start == TextLayoutUtil.getLineEnd(word, start, false)) {
				word.getCaret().setDot(start - 1, true);
			} else if (start == TextLayoutUtil.getLineStart(word, start, false)) {
				word.getCaret().setDot(start, false);
			} else {
				word.getCaret().setDot(start, true);
			}

			// 触发撤销更新状态
			word.fireUndoableEditUpdate(CommandLabels.CLEAR);
			word.getInputAttrManager().updateCurrentAttrs();
			word.getInputAttrManager().resetAttrState();
		}

		word.fireStatusEvent();
	}

	/**
	 * 添加自动更正
	 *
	 * @param word
	 *            编辑器实例
	 * @param isUndoDot
	 *            光标位于段首时是否后移一位再更正
	 */
	private void ctrlCorrect(STWord word, boolean isUndoDot) {
		if (word.isNeedAutoCorrect()) {
			long start = word.getCaret().getDot();
			word.initActiveCompoundEdit();
			AutoCorrectHandler helper = (AutoCorrectHandler) word.getDocument().getHandler(10);
			helper.autoFormat(word, start, '\u000b');
			if (helper.isAutoFormatted()) {
				word.getCaret().setDot(word.getCaret().getDot(), false);
				helper.setBackSpaceBool(false);
				word.fireUndoableEditUpdate(CommandLabels.AUTOFORMAT);
			}
			if (helper.isNeedCorrect()) {
				start = word.getCaret().getDot();
				if (isUndoDot) {
					Document2 doc = word.getDocument();
					Paragraph para = doc.getParagraph(start);
					if (para == null) {
						return;
					}
					if (para.getStartOffset(doc) == start) {
						start += 1;
					}
				}
				word.initActiveCompoundEdit();
				helper.autoCorrectWord(word, start, '\u000b');
				if (AutoCorrectHandler.isAutoCorrect()) {
					if (AutoCorrectHandler.isNeedSetDot()) {
						word.getCaret().setSelectionStart(word.getCaret().getDot() + 1L);
					}
					helper.setIsAutoCorrect(false);
					word.fireUndoableEditUpdate("自动更正");
				}
			}
		}
	}

	/**
	 * 处理 Ctrl+Enter。
	 * 大纲视图中插入新段落或新幻灯片；
	 * 幻灯片视图下在标题中 Ctrl+Enter 后自动切换到下一个文本框并全选。
	 *
	 * @param word 文本编辑器实例
	 * @param insertElement 是否按所在幻灯片的折叠标题处理
	 */
	private void ctrlEnter(STWord word, boolean insertElement) {
		// 获取当前的数据模型
		Document2 doc = word.getDocument();
		// 获取状态对象
		PresentationModel drawing = (PresentationModel) ColorHelper.getModel(doc);
		int contentType = doc.getContentType();
		if (contentType != 8) {
			if (contentType == 10) {
				// 在标题中，切换到正文文本框并全选
				if (((AttributeStyleManager) doc.getAttributeStyleManager())
						.getParaLevel(doc.getParagraph(word.getSelectionStart()).getAttributes()) == 0) {
					EditorController controller = drawing.getPresentationController();
					Slide slide = drawing.getCurrentSlide();
					if (slide != null) {
						EditableObject eo = slide.getBodyObject();
						if (eo != null) {
							ctrlCorrect(word, true);
							ViewController view = controller.getView();
							view.stopEdit();
							controller.select(eo, true);
							view.beginEdit(eo);
							STWord editor = (STWord) view.getEditor();
							editor.getActionManager().editSelectAll(editor);
							return;
						}
					}
				}
				if (((AttributeStyleManager) doc.getAttributeStyleManager())
						.getParaBodyIndex(doc.getSection(word.getSelectionStart()).getAttributes()) == 1) {
					Slide slide = drawing.getCurrentSlide();
					if (slide != null) {
						EditorController controller = drawing.getPresentationController();
						EditableObject eo = slide.getNextPlaceholder();
						if (eo != null) {
							ViewController view = controller.getView();
							view.stopEdit();
							controller.select(eo, true);
							view.beginEdit(eo);
							STWord editor = (STWord) view.getEditor();
							editor.getActionManager().editSelectAll(editor);
							return;
						}
					}
				}
			} else {
				if (contentType != 14) {
					return;
				}
				int viewType = drawing.getViewMode();
				if (viewType != 0 && viewType != 9) {
					return;
				}
			}
			ctrlCorrect(word, true);
			drawing.getPresentationView().getManager().addSlide(0, false);
			return;
		}

		// 如果没有任何幻灯片，即按下Ctrl+Enter，则添加一张新幻灯片
		if (drawing.getSlideCount() == 0) {
			word.initActiveCompoundEdit();
			PModelUtil.insertOneSlide(drawing, 0, false);
			word.fireUndoableEditUpdate("新幻灯片");
			return;
		}
		long position = word.getSelectionEnd();
		// 如果是文档尾部，向回推一个，否则索引无法增长
		if (position == doc.getLength(0L)
				|| (word.getSelectionStart() != position && position == doc.getParagraph(position).getStartOffset(doc))) {
			position = position - 1;
		}
		int index = TextUtils.getSectionIndexFor(doc, position);
		Paragraph paraNode = doc.getParagraph(position);
		AttributeSet2 inputattr = paraNode.getAttributes();

		Slide slide = drawing.getSlide(index);
		AttributeStyleManager as = (AttributeStyleManager) doc.getAttributeStyleManager();
		Paragraph current;
		if (insertElement && as.getParaLevel(inputattr) != 0) {
			long slideStart = PUtilities.getCaretPositionBySlideIndex(index, doc);
			current = doc.getParagraph(slideStart);
			if (as.isParaCollapse(current)) {
				inputattr = current.getAttributes();
				position = slideStart;
			} else {
				current = paraNode;
			}
		} else {
			current = paraNode;
		}
		int currentstyle = as.getParaLevel(inputattr);
		String basename = "SLIDE";
		if (currentstyle == 0) {
			// 判断应在标题输入还是内容输入
			Paragraph next = doc.getParagraph(current.getEndOffset(doc));
			boolean bix = false;
			if (next != null
					&& as.getParaBodyIndex(doc.getSection(next.getStartOffset(doc)).getAttributes()) == 2) {
				bix = true;
			}
			if (next != null && as.getParaLevel(next.getAttributes()) != 0 && !bix) {
				// 折叠状态时将其展开
				if (((AttributeStyleManager) doc.getAttributeStyleManager()).isParaCollapse(inputattr)) {
					long[] range = new long[2];
					TextUtils.getSectionBounds(doc, index, range);
					PModelUtil.setSlideExpand(drawing, index, 1);
					WPDocument wpdoc = (WPDocument) doc;
					wpdoc.fireChangedUpdate(wpdoc.createSpecialEvent(doc, range[0], range[1] - range[0], 32, 0));
					word.startViewEvent();
				}
			} else {
				word.stopViewEvent();
				// 将幻灯片注销，否则应用格式后段落乱掉
				TextUtils.logoutSynchronize(drawing);

				word.initActiveCompoundEdit();
				if (((AttributeStyleManager) doc.getAttributeStyleManager()).isParaCollapse(inputattr)) {
					PModelUtil.setSlideExpand(drawing, index, 1);
				}
				EditableObject eo = slide.getBodyObject();
				ComposeElement bodyn;
				if (eo != null) {
					bodyn = ((TextObject) eo.getData()).getRange();
				} else {
					bodyn = null;
				}
				AttributeSet2 inputAttributes = word.getInputAttributes();
				AttributeSet2 attr0 = bodyn != null
						? AuxSheetUtil.getElement(drawing.getDocument2().getSysSheet(), bodyn.getStartParaRow(doc), 1).getAttributes() // choice: the paragraph at a range's start row is read from the sys sheet, as PModelUtil:254
						: inputAttributes;
				long pos = current.getEndOffset(doc);
				doc.fireUndoableEditUpdate(new SlideAdjustEdit(drawing, index, true));
				// 插入行末段落符
				PasteLinkState.setAutoInput(true);
				WPDocument wpdoc = (WPDocument) doc;
				wpdoc.insertTextPlain(pos, "\r", attr0);
				PasteLinkState.setAutoInput(false);
				if (slide.isAutoFitHeight() == 1) { // choice: title-layout test as PModelUtil:259 (TITLE vs SLIDE style)
					basename = "TITLE";
				}
				String stylename = basename + String.valueOf(1);
				// 设置新行的属性
				SimpleAttributeSet attrset;
				if (bodyn != null) {
					attrset = new SimpleAttributeSet(AuxSheetUtil.getElement(drawing.getDocument2().getSysSheet(), // choice: the paragraph at a range's start row is read from the sys sheet, as PModelUtil:254
							bodyn.getStartParaRow(doc), 0).getAttributes(), doc);
				} else {
					attrset = new SimpleAttributeSet();
					as.setBasedStyle(attrset, drawing.getPStyleInstance().getStyleIndex(stylename, slide.isAutoFitWidth()));
				}
				PModelUtil.setParaAttributeReplace(doc, current.getEndOffset(doc), 1L, attrset);

				// 调整幻灯片行映射关系，段落被拆分为二，因此向后增加一个注册
				ComposeElement fsect = (ComposeElement) doc.getSection(pos);
				ParaRowUndo step;
				ComposeElement addsec;
				if (bix) {
					int startRow = fsect.getStartParaRow(doc);
					fsect.setStartParaRow(startRow + 1);
					addsec = (ComposeElement) emo.simpletext.model.ElementFactory.createElementFromSource(doc, null, startRow, startRow + 1); // choice: createSectionElement/createSection/createElementInRange read as ElementFactory.createElementFromSource, the type-101 section over the rows (as ParaRowUndo builds it)
					int rowIndex = PModelUtil.getElemIndex(drawing, index) + 1;
					AuxSheetUtil.insertSheetObjects(doc, doc.getSysSheet(), drawing.getSheetId(), rowIndex, 0,
							new Object[] { addsec });
					step = new ParaRowUndo(drawing, addsec, rowIndex);
				} else if ((fsect.getEndOffset(doc) - 1) == pos) {
					int endRow = fsect.getEndParaRow(doc);
					fsect.setEndParaRow(endRow - 1);
					addsec = (ComposeElement) emo.simpletext.model.ElementFactory.createElementFromSource(doc, null, endRow - 1, endRow);
					int rowIndex = PModelUtil.getElemIndex(drawing, index) + 1;
					AuxSheetUtil.insertSheetObjects(doc, doc.getSysSheet(), drawing.getSheetId(), rowIndex, 0,
							new Object[] { addsec });
					step = new ParaRowUndo(drawing, addsec, rowIndex);
				} else {
					int startRow = fsect.getStartParaRow(doc);
					fsect.setStartParaRow(startRow + 1);
					addsec = (ComposeElement) emo.simpletext.model.ElementFactory.createElementFromSource(doc, null, startRow, startRow + 1);
					int rowIndex = PModelUtil.getElemIndex(drawing, index) + 1;
					AuxSheetUtil.insertSheetObjects(doc, doc.getSysSheet(), drawing.getSheetId(), rowIndex, 0,
							new Object[] { addsec });
					step = new ParaRowUndo(drawing, addsec, rowIndex);
				}
				doc.fireUndoableEditUpdate(step);
				if (bodyn != null) {
					addsec.setAttrsID(bodyn.getAttrsID(), doc);
					doc.fireUndoableEditUpdate(ElementEdit.create(doc, addsec.getStartOffset(doc), 1L, addsec));
				}
				PModelUtil.adjustSlideDoc(index, drawing); // 设置新注册点
				doc.fireUndoableEditUpdate(new SlideAdjustEdit(drawing, index, false));
				word.startViewEvent();
				TextUtils.loginSynchronize(drawing);

				long newPos = current.getEndOffset(doc);
				wpdoc.fireChangedUpdate(wpdoc.createSpecialEvent(doc, newPos, 1L, 8, 0));
				word.startViewEvent();
				// 设置光标至当前位置
				word.getCaret().setSelectionStart(newPos);
				word.fireUndoableEditUpdate("键入");
			}
			ctrlCorrect(word, false);
			word.getCaret().setSelectionStart(current.getEndOffset(doc));
			return;
		}

		if (as.getParaBodyIndex(doc.getSection(position).getAttributes()) == 1) {
			EditableObject eo = slide.getNextPlaceholder();
			if (eo != null) {
				TextObject object = (TextObject) eo.getData();
				if (object.getEditorType() == 10) {
					word.getCaret().setSelectionStart(object.getRange().getStartOffset(doc));
				} else {
					ComposeElement range = object.getRange();
					word.stopViewEvent();
					TextUtils.logoutSynchronize(drawing);
					word.initActiveCompoundEdit();
					if (((AttributeStyleManager) doc.getAttributeStyleManager()).isParaCollapse(inputattr)) {
						PModelUtil.setSlideExpand(drawing, index, 1);
					}
					doc.fireUndoableEditUpdate(new SlideAdjustEdit(drawing, index, true));
					Paragraph section = doc.getSection(position);
					long endOffset = section.getEndOffset(doc);
					boolean atEnd = endOffset == doc.getLength(endOffset);
					AttributeSet2 inputAttributes = word.getInputAttributes();
					AttributeSet2 attrs = range != null
							? AuxSheetUtil.getElement(drawing.getDocument2().getSysSheet(), range.getStartParaRow(doc), 1).getAttributes() // choice: the paragraph at a range's start row is read from the sys sheet, as PModelUtil:254
							: inputAttributes;
					((WPDocument) doc).insertTextPlain(endOffset, "\r", attrs);
					SimpleAttributeSet attrset;
					if (range != null) {
						attrset = new SimpleAttributeSet(AuxSheetUtil.getElement(drawing.getDocument2().getSysSheet(), // choice: the paragraph at a range's start row is read from the sys sheet, as PModelUtil:254
								range.getStartParaRow(doc), 0).getAttributes(), doc);
					} else {
						String stylename = "SLIDE" + String.valueOf(1);
						attrset = new SimpleAttributeSet();
						as.setBasedStyle(attrset, drawing.getPStyleInstance().getStyleIndex(stylename, slide.isAutoFitWidth()));
					}
					PModelUtil.setParaAttributeReplace(doc, endOffset, 1L, attrset);
					ComposeElement fsect = (ComposeElement) doc.getSection(endOffset);
					ComposeElement addsec;
					if (atEnd) {
						int endRow = fsect.getEndParaRow(doc);
						fsect.setEndParaRow(endRow - 1);
						addsec = (ComposeElement) emo.simpletext.model.ElementFactory.createElementFromSource(doc, null, endRow - 1, endRow);
						int count = AuxSheetUtil.getCount(doc.getSysSheet(), drawing.getSheetId());
						AuxSheetUtil.insertSheetObjects(doc, doc.getSysSheet(), drawing.getSheetId(), count, 0,
								new Object[] { addsec });
						doc.fireUndoableEditUpdate(new ParaRowUndo(drawing, addsec, count));
					} else {
						int startRow = fsect.getStartParaRow(doc);
						fsect.setStartParaRow(startRow + 1);
						int elemCol = PModelUtil.getElemCol(drawing, fsect);
						addsec = (ComposeElement) emo.simpletext.model.ElementFactory.createElementFromSource(doc, null, startRow, startRow + 1);
						AuxSheetUtil.insertSheetObjects(doc, doc.getSysSheet(), drawing.getSheetId(), elemCol, 0,
								new Object[] { addsec });
						doc.fireUndoableEditUpdate(new ParaRowUndo(drawing, addsec, elemCol));
					}
					if (range != null) {
						addsec.setAttrsID(range.getAttrsID(), doc);
					}
					PModelUtil.adjustSlideDoc(index, drawing);
					doc.fireUndoableEditUpdate(new SlideAdjustEdit(drawing, index, false));
					word.startViewEvent();
					TextUtils.loginSynchronize(drawing);
					word.getCaret().setSelectionStart(section.getEndOffset(doc));
					word.fireUndoableEditUpdate("键入");
				}
				return;
			}
		}

		// 在当前幻灯片之后插入一张新幻灯片
		word.stopViewEvent();
		TextUtils.logoutSynchronize(drawing);
		word.initActiveCompoundEdit();
		if (insertElement && ((AttributeStyleManager) doc.getAttributeStyleManager()).isParaCollapse(inputattr)) {
			PModelUtil.setSlideExpand(drawing, index, 1);
		}
		Paragraph section = doc.getSection(position);
		long endOffset = section.getEndOffset(doc);
		((WPDocument) doc).insertTextPlain(endOffset, "\r", null);
		String stylename = "SLIDE" + String.valueOf(0);
		SimpleAttributeSet attrset = new SimpleAttributeSet();
		as.setBasedStyle(attrset, drawing.getPStyleInstance().getStyleIndex(stylename, slide.isAutoFitWidth()));
		PModelUtil.setParaAttributeReplace(doc, endOffset, 1L, attrset);
		ComposeElement fsect = (ComposeElement) doc.getSection(endOffset);
		ParaRowUndo step;
		if (endOffset == fsect.getEndOffset(doc) - 1L) {
			int endRow = fsect.getEndParaRow(doc);
			fsect.setEndParaRow(endRow - 1);
			ComposeElement addsec = (ComposeElement) emo.simpletext.model.ElementFactory.createElementFromSource(doc, null, endRow - 1, endRow);
			int count = AuxSheetUtil.getCount(doc.getSysSheet(), drawing.getSheetId());
			AuxSheetUtil.insertSheetObjects(doc, doc.getSysSheet(), drawing.getSheetId(), count, 0,
					new Object[] { addsec });
			step = new ParaRowUndo(drawing, addsec, count);
		} else {
			int elemCol = PModelUtil.getElemCol(drawing, fsect);
			int startRow = fsect.getStartParaRow(doc);
			fsect.setStartParaRow(startRow + 1);
			ComposeElement addsec = (ComposeElement) emo.simpletext.model.ElementFactory.createElementFromSource(doc, null, startRow, startRow + 1);
			AuxSheetUtil.insertSheetObjects(doc, doc.getSysSheet(), drawing.getSheetId(), elemCol, 0,
					new Object[] { addsec });
			step = new ParaRowUndo(drawing, addsec, elemCol);
		}
		doc.fireUndoableEditUpdate(step);
		int nextIndex = index + 1;
		PModelUtil.insertOneSlide(drawing, nextIndex, false);
		doc.fireUndoableEditUpdate(new SlideAdjustEdit(drawing, new int[] { index, nextIndex }, false));
		PUtilities.changeSlideNo(drawing, nextIndex);
		word.startViewEvent();
		TextUtils.loginSynchronize(drawing);
		word.getCaret().setSelectionStart(section.getEndOffset(doc));
		word.fireUndoableEditUpdate("键入");
		ctrlCorrect(word, false);
	}

	/**
	 * 在演示稿文档中按下回车键时，插入一个换行符，并根据当前段落类型执行相应的处理。
	 *
	 * @param word 文本编辑器的实例
	 * @param drawing 演示稿的绘图状态
	 */
	private void enter(STWord word, PresentationModel drawing) {
		Document2 doc = word.getDocument();
		// 在编辑中的表格单元格按下回车键时插入新行
		if (word.getComponentType() == 14) {
			EditorController ec = drawing.getPresentationController();
			ViewController spvc = ec.getView();
			EditableObject eo = spvc.getEditObject();
			if (eo.isTableText()) { // choice: the edited object is table text (TextObject's 表格文本 test), as the row insert below needs
				long start = word.getSelectionStart();
				if (TableUtils.isInSpanningCell(start, doc)) {
					FTControlUtil.insertTableRow(word);
					return;
				}
			}
		}

		if (doc.getContentType() == 8 && drawing.getSlideCount() == 0) {
			// 如果没有任何幻灯片，即按下回车，则添加一张新幻灯片
			word.initActiveCompoundEdit();
			PModelUtil.insertOneSlide(drawing, 0, false);
			word.fireStatusEvent();
			word.fireUndoableEditUpdate("新幻灯片");
			return;
		}

		if (TextListUtil.isOption30() && AttrApplier.autoTextEnabled
				&& (AutoTextHandler.isAutoTextEntry(word, false) || AutoTextHandler.isListTextEntry(word, false))) {
			processAutoTextToolTip(word);
			AttrApplier.clearAutoTextState();
			word.fireStatusEvent();
			return;
		}

		AttributeStyleManager as = (AttributeStyleManager) doc.getAttributeStyleManager();
		long start = word.getSelectionStart();
		long end = word.getSelectionEnd();

		word.getInputAttrManager().setCached(false);

		boolean flag = false;
		if (word.getComponentType() == 10) {
			int level = as.getParaLevel(doc.getParagraph(start).getAttributes());
			if (level == 0)
				flag = true;
		}
		if (word.getComponentType() == 8) {
			LinkRangeHandler lh = (LinkRangeHandler) doc.getHandler(1);
			if (lh.isInLinkRange(end)) {
				int level = as.getParaLevel(doc.getParagraph(end).getAttributes());
				if (level == 0)
					flag = true;
			}
		}

		if (flag) {
			// 用回车插入段落时，下段承接之前段落属性
			word.stopViewEvent();

			word.initActiveCompoundEdit();
			boolean complete = false;
			if (start != end) {
				complete = word.remove(start, (end - start), true, true);
			}
			doc.insertBreak(start, word.getInputAttributes(), 2, -1);

			word.startViewEvent();
			word.getCaret().setDot(start + 1, false);
			word.fireUndoableEditUpdate("", "", start, complete);

			if (word.isNeedAutoCorrect()) {
				start = word.getCaret().getDot();
				word.initActiveCompoundEdit();
				AutoCorrectHandler helper = (AutoCorrectHandler) word.getDocument().getHandler(10);
				helper.autoFormat(word, start, '\u000b');
				if (helper.isAutoFormatted()) {
					word.getCaret().setSelectionStart(word.getCaret().getDot());
					helper.setBackSpaceBool(false);
					word.fireUndoableEditUpdate(CommandLabels.AUTOFORMAT);
				}
				if (!helper.isNeedCorrect()) {
					return;
				}
				start = word.getCaret().getDot();
				word.initActiveCompoundEdit();
				helper.autoCorrectWord(word, start, '\u000b');
				if (AutoCorrectHandler.isAutoCorrect()) {
					if (AutoCorrectHandler.isNeedSetDot()) {
						word.getCaret().setSelectionStart(word.getCaret().getDot() + 1L);
					}
					helper.setIsAutoCorrect(false);
					word.fireUndoableEditUpdate("自动更正");
				}
			}
		} else if (TextUtils.isTableComponent(word) || start == end
				|| doc.getParagraph(end - 1).getEndOffset(doc) != end) {
			boolean xx = false;
			if (TextUtils.isTableComponent(word) && start == end) {
				Paragraph paragraph = doc.getParagraph(start);
				if ((start == paragraph.getEndOffset(doc) - 1) && as.getParaLevel(paragraph) == 0
						&& as.isParaCollapse(paragraph)) {
					long len = paragraph.getEndOffset(doc);
					if (len < doc.getLength(start)) {
						paragraph = doc.getParagraph(len);
						if (as.getParaLevel(paragraph) > 0) {
							xx = true;
						}
					}
				}
			}
			if (xx) {
				// 折叠标题的段尾回车，按 Ctrl+Enter 处理
				long pos = TextUtils.getSectionRange(doc, start)[1] - 1;
				word.getCaret().moveCaretTo(pos, false, false, false, false); // choice: the five-argument caret move is EditorControl.moveCaretTo(offset, isBack, scroll, multiSelect, keepMark)
				ctrlEnter(word, false);
			} else {
				ControlUtil.insertText("\r", word, true, true);
			}
		} else {
			word.stopViewEvent();

			word.initActiveCompoundEdit();
			word.remove(start, ((end - start) - 1), false, true, false);

			word.startViewEvent();
			word.getCaret().setDot(start, false);
			word.fireUndoableEditUpdate("键入");
		}

		word.fireStatusEvent();
	}

	/**
	 * 在自由表格中按下 Shift+Tab 键时的处理。
	 * 选区超出当前单元格时选中整个单元格，否则执行反向跳格。
	 *
	 * @param start 当前选择的起始位置
	 * @param word 文本编辑器的实例
	 * @param range 当前选中的文本范围，或 null 表示无显式选择
	 */
	private void processPGShiftTab(long start, STWord word, long[] range) {
		TableModel table = TableUtils.getTableContaining(start, word.getDocument());
		ElementContainer cellElem = table.getCell(start, word.getDocument());
		if (range == null || (range.length == 2 && cellElem.getEndOffset() >= range[1])) {
			processShiftTab(word, table, cellElem);
		} else {
			word.getCaret().setSelectionStart(cellElem.getStartOffset());
			word.getCaret().setSelectionEnd(cellElem.getEndOffset() - 1);
		}
	}

	/**
	 * 在自由表格中按下 Tab 键时的处理。
	 * 选区超出当前单元格时选中整个单元格，否则执行跳格。
	 *
	 * @param start 当前选择的起始位置
	 * @param word 文本编辑器的实例
	 * @param range 当前选中的文本范围，或 null 表示无显式选择
	 */
	private void processPGTab(long start, STWord word, long[] range) {
		TableModel table = TableUtils.getTableContaining(start, word.getDocument());
		ElementContainer cellElem = table.getCell(start, word.getDocument());
		if (range == null || (range.length == 2 && cellElem.getEndOffset() >= range[1])) {
			word.initActiveCompoundEdit();
			processSingleTab(word, table, cellElem);
		} else {
			word.getCaret().setSelectionStart(cellElem.getStartOffset());
			word.getCaret().setSelectionEnd(cellElem.getEndOffset() - 1);
		}
	}

	/**
	 * Tab in a free table: selects the contents of the next cell, the one that starts where the
	 * current cell ends.
	 */
	// choice: in the last cell the selection stays (no row is added)
	private void processSingleTab(STWord word, TableModel table, ElementContainer cellElem) {
		long next = cellElem.getEndOffset();
		if (!table.containOffset(next)) {
			return;
		}
		ElementContainer nextCell = table.getCell(next, word.getDocument());
		if (nextCell != null) {
			word.getCaret().setSelectionStart(nextCell.getStartOffset());
			word.getCaret().setSelectionEnd(nextCell.getEndOffset() - 1);
		}
	}

	/**
	 * Shift+Tab in a free table: selects the contents of the previous cell, the one that ends
	 * where the current cell starts; in the first cell the selection stays.
	 */
	private void processShiftTab(STWord word, TableModel table, ElementContainer cellElem) {
		long previous = cellElem.getStartOffset() - 1;
		if (previous < 0 || !table.containOffset(previous)) {
			return;
		}
		ElementContainer prevCell = table.getCell(previous, word.getDocument());
		if (prevCell != null) {
			word.getCaret().setSelectionStart(prevCell.getStartOffset());
			word.getCaret().setSelectionEnd(prevCell.getEndOffset() - 1);
		}
	}

	/**
	 * 判断 Tab 键是否应改变段落级别：段落级别大于 0，且起点位于段首，
	 * 并且段落带有可见的项目符号编号，或选区覆盖了整个段落。
	 *
	 * @param doc 当前的数据模型
	 * @param start 开始坐标
	 * @param end 结束坐标
	 * @return 满足条件时返回 true
	 */
	private boolean tabChangeLevel(Document2 doc, long start, long end) {
		AttributeStyleManager as = (AttributeStyleManager) doc.getAttributeStyleManager();
		Paragraph sec = doc.getParagraph(start);
		int level = as.getParaLevel(sec);
		int bn = as.getBNIndex(sec);
		return level > 0 && (bn >= 0 && !as.isHideBulletNumber(sec) && start == sec.getStartOffset(doc)
				|| start == sec.getStartOffset(doc) && start != end && sec.getEndOffset(doc) - 1 <= end);
	}

	@Override
	public void actionPerformed(com.android.a.a.b.a e) {
		TextUtils.inKeyAction = true;
		super.actionPerformed(e);
		TextUtils.inKeyAction = false;
	}

	/**
	 * Alt+Shift 组合键处理
	 *
	 * @param e 事件
	 * @param word STWord实例
	 */
	@Override
	protected void altShiftAction(com.android.a.a.b.a e, STWord word) {
		Document2 doc = word.getDocument();

		switch (this.index) {
		case 49:
		case 57:
		case 65:
			PModelUtil.altShiftA((PresentationModel) ColorHelper.getModel(doc));
			break;
		case 45:
		case 109:
			PModelUtil.altShiftAdd((PresentationModel) ColorHelper.getModel(doc), 0);
			break;
		case 61:
		case 107:
			PModelUtil.altShiftAdd((PresentationModel) ColorHelper.getModel(doc), 1);
			break;
		case 37:
			word.getActionManager().barPromote(word);
			break;
		case 39:
			word.getActionManager().barDeomote(word);
			break;
		default:
			super.altShiftAction(e, word);
		}
	}

	/**
	 * ctrl 按键处理
	 *
	 * @param e
	 *            事件
	 * @param word
	 *            STWord实例
	 */
	@Override
	public void ctrlAction(com.android.a.a.b.a e, STWord word) {
		Document2 doc = word.getDocument();
		switch (this.index) {
		case 8:
		case 9:
		case 12:
			break;
		case 10:
			ctrlEnter(word, true);
			return;
		case 38:
			// 移到当前或上一张幻灯片的开头
			if (doc.getContentType() == 8) {
				WPCaretControl caret = (WPCaretControl) word.getCaret();
				long dot = caret.getDot();
				int slideIndex = TextUtils.getSectionIndexAt(doc, dot, dot > caret.getMark());
				long[] bounds = new long[2];
				TextUtils.getSectionBounds(doc, slideIndex, bounds);
				long target;
				if (dot == bounds[0] && slideIndex > 0) {
					slideIndex--;
					long[] prevBounds = new long[2];
					TextUtils.getSectionBounds(doc, slideIndex, prevBounds);
					target = prevBounds[0];
				} else {
					target = bounds[0];
				}
				caret.setDot(target, false);
				return;
			}
			super.ctrlAction(e, word);
			return;
		case 40:
			// 移到下一张幻灯片的开头，最后一张时移到末尾
			if (doc.getContentType() == 8) {
				WPCaretControl caret = (WPCaretControl) word.getCaret();
				long dot = caret.getDot();
				int slideIndex = TextUtils.getSectionIndexAt(doc, dot, dot > caret.getMark());
				if (slideIndex < ColorHelper.getModel(doc).getSlideCount() - 1) {
					long[] bounds = new long[2];
					TextUtils.getSectionBounds(doc, slideIndex + 1, bounds);
					caret.setDot(bounds[0], false);
				} else {
					long[] bounds = new long[2];
					TextUtils.getSectionBounds(doc, slideIndex, bounds);
					caret.setSelectionStart(bounds[1]);
				}
				return;
			}
			super.ctrlAction(e, word);
			return;
		case 61:
			word.initActiveCompoundEdit();
			processCtrlTab(word);
			super.ctrlAction(e, word);
			return;
		case 67:
			if (word.getSelectionStart() != word.getSelectionEnd()) {
				word.getActionManager().delete(word, word.getSelectionArray(), true);
				return;
			}
			super.ctrlAction(e, word);
			return;
		case 92:
			// 向上翻一屏
			if (doc.getContentType() == 8) {
				com.android.a.a.ae visible = new com.android.a.a.ae();
				word.computeVisibleRect(visible);
				float top = visible.b;
				if (top <= 0.0F) {
					return;
				}
				EditorControl caret = word.getCaret();
				long dot = caret.getDot();
				com.android.a.a.ae charRect = word.getUI().modelToView(dot, false);
				float offset = charRect.b - visible.b;
				if (offset < 0.0F) {
					offset = 0.0F;
				}
				float scrollTop = 0.0F;
				float newTop = top - (float) visible.getHeight();
				if (!(newTop <= 0.0F)) {
					scrollTop = newTop;
				}
				word.scrollRectToVisible(new com.android.a.a.ae(0, (int) scrollTop, (int) visible.getWidth(), (int) visible.getHeight()));
				caret.setSelectionStart(word.viewToModel(charRect.a, (int) (scrollTop + offset)));
				return;
			}
			super.ctrlAction(e, word);
			return;
		case 93:
			// 向下翻一屏
			if (doc.getContentType() == 8) {
				com.android.a.a.ae visible = new com.android.a.a.ae();
				word.computeVisibleRect(visible);
				float bottom = visible.b + visible.d;
				if (bottom >= word.getHeight()) {
					return;
				}
				EditorControl caret = word.getCaret();
				long dot = caret.getDot();
				com.android.a.a.ae charRect = word.getUI().modelToView(dot, false);
				float offset = charRect.b - visible.b;
				float shift = !(offset < 0.0F) ? offset : 0.0F;
				float rest = word.getHeight() - bottom;
				com.android.a.a.ae target = new com.android.a.a.ae(0, (int) bottom, (int) visible.getWidth(), (int) rest);
				word.scrollRectToVisible(target);
				caret.setSelectionStart(word.viewToModel(charRect.a, (int) (target.b + shift)));
				return;
			}
			super.ctrlAction(e, word);
			return;
		default:
			super.ctrlAction(e, word);
			return;
		}

		// 设置行距
		ActionManager actionManager = (ActionManager) word.getActionManager(); // choice: the PG word installs PGActionManager (extends ActionManager) through installActionManager
		int spacing = 2;
		if (this.index == 49) {
			spacing = 0;
		} else if (this.index != 50) {
			spacing = 1;
		}
		actionManager.barLineSpace(word, spacing);
	}

	/**
	 * ctrl + shift 按键处理
	 *
	 * @param e
	 *            事件
	 * @param word
	 *            STWord实例
	 */
	@Override
	public void ctrlShiftAction(com.android.a.a.b.a e, STWord word) {
		WPDocument doc = (WPDocument) word.getDocument();
		PresentationModel ds = (PresentationModel) ColorHelper.getModel(doc);
		switch (this.index) {
		case 38: {
			// 扩选到当前或上一张幻灯片的开头
			if (doc.getContentType() == 8) {
				WPCaretControl caret = (WPCaretControl) word.getCaret();
				long dot = caret.getDot();
				int slideIndex = TextUtils.getSectionIndexFor(doc, dot);
				long[] bounds = new long[2];
				TextUtils.getSectionBounds(doc, slideIndex, bounds);
				if (dot == bounds[0] && slideIndex > 0) {
					TextUtils.getSectionBounds(doc, slideIndex - 1, bounds);
				}
				caret.setSelectionEnd(bounds[0]);
				return;
			}
			break;
		}
		case 40: {
			// 扩选到当前或下一张幻灯片的末尾
			if (doc.getContentType() == 8) {
				WPCaretControl caret = (WPCaretControl) word.getCaret();
				long dot = caret.getDot();
				int slideIndex = TextUtils.getSectionIndexFor(doc, dot);
				long[] bounds = new long[2];
				TextUtils.getSectionBounds(doc, slideIndex, bounds);
				int slideCount = ds.getSlideCount();
				if (dot == bounds[1] && slideIndex < slideCount) {
					TextUtils.getSectionBounds(doc, slideIndex + 1, bounds);
				}
				caret.setSelectionEnd(bounds[1]);
				return;
			}
			break;
		}
		case 86: {
			// 粘贴文本样式
			word.stopViewEvent();
			word.fireActiveCompoundEdit(WordCaretEdit.create(word));
			long[] tmp = word.getSelectionArray();
			if (tmp != null && tmp[0] > 1) {
				for (int i = 0; i < tmp[0]; i++) {
					SimpleAttributeSet[][] styles = FormatStyleStack.getStyleArray();
					PModelUtil.setDocFormatPainter(word, styles, tmp[2 * i + 2], tmp[2 * i + 3]);
				}
			} else {
				long start = word.getSelectionStart();
				long end = word.getSelectionEnd();
				if (start == end) {
					start = TextUtils.getWordStart(word.getDocument(), start);
					end = TextUtils.getWordEnd(word.getDocument(), end);
				}
				long last = start == end && doc.getAreaStartOffset(start) == start
						&& doc.getAreaEndOffset(start) == start + 1L ? end + 1L : end;
				PModelUtil.setDocFormatPainter(word, FormatStyleStack.getStyleArray(), start, last);
				word.getDocument().getUpdatemanager().checkRange(start, last, 2);
			}
			if (word.getWordInfo().getState() == 1) {
				word.getWordInfo().setState(0);
				FormatStyleStack.setStyleArray((SimpleAttributeSet[][]) null);
			}

			word.startViewEvent();
			word.fireUndoableEditUpdate("应用文本样式");
			if (ds != null && ds.getPresentationController() != null
					&& ds.getPresentationController().getView() != null) {
				ds.getPresentationController().getView().changeEditorBackground();
			}
			return;
		}
		case 33: // !
			ControlUtil.insertText("!", word, true, true);
			return;
		case 34: { // 双引号
			long start = word.getSelectionStart();
			long elemStart = ViewUtil.getElementAt(word, start, true).getStartOffset(doc);
			if (elemStart == start) {
				ControlUtil.insertText("\u201C", word, true, true);
				return;
			}
			long prev = start > 0L ? start - 1L : 0L;
			char kovAtCaret = word.getDocument().getText(prev, 1L).first();
			// 前是半角空格、全角空格、制表位时插入左引号
			ControlUtil.insertText(kovAtCaret != ' ' && kovAtCaret != '\u3000' && kovAtCaret != '\t' ? "\u201D" : "\u201C",
					word, true, true);
			return;
		}
		case 35: { // 扩选到区域末尾
			EditorControl caret = word.getCaret();
			long start = word.getSelectionStart();
			if (doc.getContentType() == 8) {
				Paragraph sec = doc.getParagraph(start);
				if (((AttributeStyleManager) doc.getAttributeStyleManager()).getParaLevel(sec) == 0) {
					caret.setCaretOffset(ViewUtil.getLeftElement(word, start, false).getStartOffset(doc));
				}
			}
			caret.extendTo(doc.getAreaEndOffset(start), true);
			return;
		}
		case 36: { // 扩选到区域开头
			EditorControl caret = word.getCaret();
			caret.extendTo(doc.getAreaStartOffset(caret.getDot()), false);
		}
		case 67: {
			// 复制文本样式
			word.stopViewEvent();
			FormatStyleStack.setStyleArray(PModelUtil.getDocFormatPainter(word, word.getSelectionStart(),
					word.getSelectionEnd()));
			if (word.getWordInfo().getState() > 0) {
				word.getWordInfo().setState(0);
			}
			word.startViewEvent();
			return;
		}
		default:
			break;
		}
		super.ctrlShiftAction(e, word);
	}

	@Override
	protected void popupMenu(STWord word) {
		long pos = word.getSelectionStart();
		try {
			com.android.a.a.ae rect = word.getUI().modelToView(pos, false);
			if (rect != null) {
				int shiftX = rect.a;
				int shiftY = rect.b;
				com.android.a.a.ae visble = word.getVisibleRect();
				if (shiftY < visble.b) {
					shiftY = visble.b;
				}
				if (shiftX < visble.a) {
					shiftX = visble.a;
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * shift 按键处理：扩展选区、Shift+Tab 升级等。
	 *
	 * @param e 当前事件对象
	 * @param word 文本编辑器的实例
	 */
	@Override
	public void shiftAction(com.android.a.a.b.a e, STWord word) {
		Document2 doc = word.getDocument();
		AttributeStyleManager layoutPolicy = (AttributeStyleManager) doc.getAttributeStyleManager();

		switch (this.index) {
		case 22: {
			WPCaretControl mycaret = (WPCaretControl) word.getCaret();
			mycaret.setCaretMagic(false); // choice: setTracking read as setCaretMagic (magic column not re-taken while shift+up/down extends)
			long[] ranges = mycaret.getSelectedRanges();
			long start = mycaret.getDot();
			boolean[] cursor = { false, false };
			// 扩展选择
			long end = word.getUI().getNextSelectionPosition(start, mycaret.getBias(), cursor, (byte) 1, mycaret.getCaretPoint().x,
					mycaret.getCaretPoint().y, mycaret.getPositionState(), true); // choice: twin TextKeyAction:1154 (shift+down extends with getNextSelectionPosition and the caret's position state)

			// 检测当前位置是否在域中
			if (FUtilities.hasField(doc)) {
				end = ((FieldHandler) word.getDocument().getHandler(4)).getShiftDot(word, end);
			}

			// 位置相反时，应取尾字节点所在的段落
			AttributeStyleManager attrManager = (AttributeStyleManager) doc.getAttributeStyleManager();
			boolean reverse = false;
			if (mycaret.getMark() < end) {
				reverse = true;
			}
			Paragraph sec = doc.getParagraph(reverse ? mycaret.getMark() : end);
			int level = attrManager.getParaLevel(sec.getAttributes());
			if (word.getComponentType() == 8 && level == 0
					&& sec.getEndOffset(doc) <= (reverse ? end : mycaret.getMark())
					&& mycaret.getDot() < end && mycaret.getDot() == sec.getStartOffset(doc)) {
				end = sec.getEndOffset(doc);
			}
			FTControlUtil.shiftAction(word, mycaret, end, cursor, ranges, 22);
			if (cursor[1]) {
				com.android.a.a.ae rectangle = word.getUI().modelToView(mycaret.getDot(), mycaret.getBias());
				if (rectangle != null) {
					mycaret.setMagicPosition(new com.android.a.a.ac(rectangle.a, rectangle.b));
				}
			}
			if (word.getComponentType() == 10 && end > 1L
					&& end == doc.getSection(end - 1L).getEndOffset(doc)) {
				mycaret.setBack(true);
			}
			AttrApplier.updateCaretState(word);
			mycaret.setCaretMagic(true);
			return;
		}
		case 19: {
			WPCaretControl caret = (WPCaretControl) word.getCaret();
			long start = caret.getDot();
			caret.setCaretMagic(false);
			if (word.getComponentType() == 8) {
				caret.setCaretMagic(true);
			}
			boolean[] cursor1 = { false, false };
			// 扩展选择
			long end = word.getUI().getNextSelectionPosition(start, caret.getBias(), cursor1, (byte) 0, caret.getCaretPoint().x,
					caret.getCaretPoint().y, caret.getPositionState(), true); // choice: twin TextKeyAction:1200 (shift+up)

			long min = Math.min(caret.getDot(), caret.getMark());
			long adjusted = AttrApplier.adjustMinOffset(doc, min);
			if (start == end && TextLayoutUtil.getLineStart(word, min, true) == adjusted) {
				end = WPShapeUtil.adjustOffset(doc, adjusted);
				cursor1[0] = false;
				cursor1[1] = true;
			}

			FTControlUtil.shiftAction(word, caret, end, cursor1, caret.getSelectedRanges(), 19);
			ControlUtil.updateAfterSelection(word); // choice: the selection was extended, as WPMouseHandler's drag does before the same call

			if (cursor1[1]) {
				com.android.a.a.ae rectangle = word.getUI().modelToView(end, caret.getBias());
				if (rectangle != null) {
					caret.setMagicPosition(new com.android.a.a.ac(rectangle.a, rectangle.b));
				}
			}
			AttrApplier.updateCaretState(word);
			caret.setCaretMagic(true);
			return;
		}
		case 121:
			popupMenu(word);
			return;
		case 134: {
			PresentationModel drawing = (PresentationModel) ColorHelper.getModel(doc);
			new ViewAction(drawing.getPresentationView()).perform(0);
			return;
		}
		case 36: { // 扩选到行首
			EditorControl caret = word.getCaret();
			long dot = caret.getDot();
			long target;
			if (word.getComponentType() == 8) {
				target = ViewUtil.prevBoundaryStart(word, dot, caret.getBias());
				if (dot == target) {
					target = ViewUtil.prevBoundaryStart(word, dot, true);
				}
			} else {
				target = TextLayoutUtil.getLineStart(word, dot, caret.getBias());
				if (dot == target) {
					target = TextLayoutUtil.getLineStart(word, dot, true);
				}
			}
			caret.extendTo(target, false);
			com.android.a.a.ae rectangle = word.getUI().modelToView(caret.getDot(), caret.getBias());
			if (rectangle != null) {
				caret.setMagicPosition(new com.android.a.a.ac(rectangle.a, rectangle.b));
			}
			return;
		}
		case 35: { // 扩选到行尾
			EditorControl caret = word.getCaret();
			long dot = caret.getDot();
			long target;
			if (word.getComponentType() == 8) {
				target = ViewUtil.nextBoundaryEndScan(word, dot, caret.getBias());
				if (dot == target) {
					target = ViewUtil.nextBoundaryEndScan(word, dot, false);
				}
			} else {
				target = TextLayoutUtil.getLineEnd(word, dot, caret.getBias());
				if (dot == target) {
					target = TextLayoutUtil.getLineEnd(word, dot, false);
				}
			}
			caret.extendTo(target, true);
			com.android.a.a.ae rectangle = word.getUI().modelToView(caret.getDot(), caret.getBias());
			if (rectangle != null) {
				caret.setMagicPosition(new com.android.a.a.ac(rectangle.a, rectangle.b));
			}
			return;
		}
		case 92:
		case 93:
			singleKeyAction(e, word);
			return;
		case 9: {
			int section = doc.getContentType();
			long start = word.getSelectionStart();
			long end = word.getSelectionEnd();
			// 判断光标位于自由表格还是非自由表格
			if (FTControlUtil.isInFreeTable(doc, start)) {
				processPGShiftTab(start, word, ((WPCaretControl) word.getCaret()).getSelectedRanges());
				return;
			}
			if (section != 8 && !tabChangeLevel(doc, start, end)) {
				word.initActiveCompoundEdit();
				ControlUtil.insertText("\t", word, true);
				word.fireUndoableEditUpdate("插入制表符");
				word.startViewEvent();
				return;
			}
			int startPos = doc.getParagraphIndex0(start);
			int endPos = doc.getParagraphIndex0((end > start) ? end - 1 : end);
			boolean check = false;
			long tempPos = start;
			for (int j = 0; j <= endPos - startPos; j++) {
				Paragraph sec1 = doc.getParagraph(tempPos);
				int level = layoutPolicy.getParaLevel(sec1.getAttributes());
				if (level == 0 || (section != 8 && level == 1)) {
					check = true;
					break;
				}
				tempPos = sec1.getEndOffset(doc);
			}

			if (check)
				return;

			word.initActiveCompoundEdit();
			word.stopViewEvent();

			if (section == 8) {
				PModelUtil2.promoteDemoteOutline(doc, start, end, 1, true);
			} else {
				PModelUtil2.promoteDemoteText(doc, start, end, 1, true);
			}
			word.fireUndoableEditUpdate("设置段落格式");
			word.startViewEvent();

			word.select(start, end);
			return;
		}
		default:
			super.shiftAction(e, word);
		}
	}

	/**
	 * 单键处理
	 *
	 * @param e
	 *            事件
	 * @param word
	 *            STWord实例
	 */
	@Override
	public void singleKeyAction(com.android.a.a.b.a e, STWord word) {
		Document2 doc = word.getDocument();
		PresentationModel drawing = (PresentationModel) ColorHelper.getModel(doc);

		switch (this.index) {
		case 4:
			backSpace(word, drawing);
			return;
		case 67:
			word.getActionManager().delete(word, word.getSelectionArray(), true);
			return;
		case 66:
			enter(word, drawing);
			return;
		case 525:
			popupMenu(word);
			return;
		case 132: {
			int contentType = doc.getContentType();
			EditorController handler = ColorHelper.getModel(doc).getController();
			word.getActionManager().actionBegin(word, 1023);
			if (contentType == 14 || contentType == 10) {
				handler.escAction();
			}
			return;
		}
		case 124:
			if (AppSettings.isZoomLock()) {
				PasteManager.getInstance().pasteAt(drawing, -1, -1, -1);
			} else {
				PUtilities.setInsertKeyState(drawing, !drawing.getPresentationView().getOutlinePane().isOverwrite());
			}
			return;
		case 111: {
			int contentType = doc.getContentType();
			EditorController handler = ColorHelper.getModel(doc).getController();
			word.getActionManager().actionBegin(word, 1023);
			// 重置格式刷
			FormatStyleStack.setStyleArray((SimpleAttributeSet[][]) null);
			if (contentType != 14 && contentType != 10) {
				handler.resetCursor();
			} else {
				if (AttrApplier.hasTables(doc)
						&& FTControlUtil.isFTMouse(word.getMouseManager().getMouseInfo().getState().getType())) { // choice: the drag state's type, as WPTouchController:747 (first commit getDragState().getValue()) tests 22/23 on it
					FTControlUtil.cancelFTMouseAction(word);
				}
				handler.escAction();
				if (MainApp.getInstance().getMainControl().formulaBar != null
						&& MainApp.getInstance().getMainControl().formulaBar.isVisible()) {
					MainApp.getInstance().getMainControl().formulaBar.setAddress("");
					MainApp.getInstance().getMainControl().formulaBar.setFormula("");
				}
			}
			return;
		}
		case 61: {
			word.stopViewEvent();
			long start = word.getSelectionStart();
			long end = word.getSelectionEnd();
			// 在大纲中处理为降级
			if (doc.getContentType() == 8) {
				if (start < doc.getParagraph(0L).getEndOffset(doc)) {
					return;
				}
				word.initActiveCompoundEdit();
				PModelUtil2.promoteDemoteOutline(doc, start, end, 1, false);
				word.startViewEvent();
				word.fireUndoableEditUpdate("降级");
				word.select(start, end);
				return;
			}
			if (FTControlUtil.isInFreeTable(doc, start)) {
				processPGTab(start, word, ((WPCaretControl) word.getCaret()).getSelectedRanges());
			} else {
				boolean isDemotion = tabChangeLevel(doc, start, end);
				word.initActiveCompoundEdit();
				if (isDemotion) {
					PModelUtil2.promoteDemoteText(doc, start, end, 1, false);
					word.fireUndoableEditUpdate("降级");
				} else {
					ControlUtil.insertText("\t", word, true);
					word.fireUndoableEditUpdate("插入制表符");
				}
				word.startViewEvent();
			}
			return;
		}
		case 92: {
			// 上一张幻灯片
			int contentType = doc.getContentType();
			if (contentType == 8) {
				EditorControl caret = word.getCaret();
				int slideIndex = TextUtils.getSectionIndexFor(doc, word.getSelectionStart());
				if (slideIndex == 0) {
					return;
				}
				long[] bounds = new long[2];
				TextUtils.getSectionBounds(doc, slideIndex - 1, bounds);
				caret.setDot(bounds[0], false);
				return;
			}
			if (contentType != 11) {
				PresentationView view = drawing.getPresentationView();
				if (view.getCurrentFocusView() == 5) {
					if (view.getPresentation().getCurrentPlayIndex() > 0) {
						view.getPresentation().handleEvent(new PresentationCommand(view.getPresentation(), 110));
					}
				} else {
					int current = drawing.getCurrentIndex();
					if (current > 0) {
						drawing.getPresentationController().deSelectAll();
						PUtilities.changeSlideNo(drawing, current - 1);
					}
				}
				return;
			}
			break;
		}
		case 93: {
			// 下一张幻灯片
			int contentType = doc.getContentType();
			if (contentType == 8) {
				EditorControl caret = word.getCaret();
				int slideIndex = TextUtils.getSectionIndexFor(doc, word.getSelectionStart());
				if (slideIndex == TextUtils.getSectionCount(doc) - 1) {
					return;
				}
				long[] bounds = new long[2];
				TextUtils.getSectionBounds(doc, slideIndex + 1, bounds);
				caret.setDot(bounds[0], false);
				return;
			}
			if (contentType != 11) {
				PresentationView view = drawing.getPresentationView();
				if (view.getCurrentFocusView() == 5) {
					if (view.getPresentation().getCurrentPlayIndex() < view.getPresentation().getPlaySlideCount() - 1) {
						view.getPresentation().handleEvent(new PresentationCommand(view.getPresentation(), 110));
					}
				} else {
					int current = drawing.getCurrentIndex();
					if (current < drawing.getSlideCount() - 1) {
						drawing.getPresentationController().deSelectAll();
						PUtilities.changeSlideNo(drawing, current + 1);
					}
				}
				return;
			}
			break;
		}
		default:
			break;
		}
		super.singleKeyAction(e, word);
	}

	/**
	 * Enter while an auto-text tip is showing (the tip reads "按 Enter 插入", see
	 * AutoTextHandler.putToolTipToTipWord): the word typed before the caret, which the entry test
	 * matched as a prefix, is replaced by the entry the tip offers, through the auto-text handler's
	 * insert (which also expands the page, author and date entries into fields), as one undoable
	 * step. The entry tests are run again so the handler's last word is the one they matched.
	 */
	private void processAutoTextToolTip(STWord word) {
		String entry = null;
		if (AutoTextHandler.isAutoTextEntry(word, false)) {
			entry = AutoTextHandler.getAutoTextToolTip(word, false);
		} else if (AutoTextHandler.isListTextEntry(word, false)) {
			// choice: the first list entry with the typed prefix, as getAutoTextToolTip takes the first match
			Vector list = AutoTextHandler.getListAutoTextToolTip();
			if (list != null && list.size() > 0) {
				entry = (String) list.get(0);
			}
		}
		if (entry == null) {
			return;
		}
		Document2 doc = word.getDocument();
		AutoTextHandler handler = (AutoTextHandler) doc.getHandler(11);
		String typed = handler.getLastWordString();
		long end = word.getCaret().getDot();
		long start = end - typed.length();
		AttributeSet2 attr = word.getInputAttributes();

		word.stopViewEvent();
		word.initActiveCompoundEdit();
		word.remove(start, typed.length(), true, false);
		long after = handler.insert(start, entry, attr);
		word.startViewEvent();
		word.getCaret().setDot(after, false);
		word.fireUndoableEditUpdate("自动图文集");
	}
}
