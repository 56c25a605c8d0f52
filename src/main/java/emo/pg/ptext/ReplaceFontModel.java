/*
 * Collects and replaces font names across a presentation's text. findUsedNames walks the outline
 * document, the text ranges of each editor-type-14 text object in the object table, and each
 * slide's range in the notes document, gathering Asian and Latin names into usedName; the
 * constructor runs it once. actionReplace visits the same three sources plus the style table,
 * rewrites leaves whose font matches the old name ignoring case, re-lays out the views, commits
 * one undo edit and broadcasts an attribute event. getSelectName reports the font under the caret,
 * the selection or the selected objects, and the remaining getters hand back font lists from
 * FontFileParseKit.
 */
package emo.pg.ptext;

import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontNameUtil;
import app.doors.DoorsRecord;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.view.ActionMode2;
import emo.i.view.event.SelectionEvent;
import emo.simpletext.control.ContentTypeUtil;
import emo.pg.model.PresentationModel;
import emo.pg.model.group.Slide;
import emo.pg.undo.LayoutEdit;
import emo.pg.undo.StyleChangeEdit;
import emo.presentation.view.PresentationView;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextSegment;
import app.wp.control.TextObject;
import emo.wp.layout.FlowRootView;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocumentTextUtil;

import java.util.Vector;

public class ReplaceFontModel {
	PresentationView view;
	/**
	 * Distinct font names found by the last findUsedNames call; rebuilt as a new Vector on each
	 * call and set to null by dispose.
	 */
	Vector usedName;

	public ReplaceFontModel(PresentationView view) {
		this.view = view;
		// Filling usedName here means getUsedName returns a list straight after construction.
		findUsedNames();// 查找关联的字体名

	}

	/**
	 * 增加字体名
	 * 
	 * @param name
	 *            字体名
	 */
	private void addFont(String name) {
		// Vector.contains compares with equals, so names differing only in case are both kept, and
		// a null name is stored at most once.
		if (!usedName.contains(name)) {
			usedName.add(name);
		}
	}

	/**
	 * 查找一个区域，加入字体名
	 * 
	 * @param doc
	 *            文档模型
	 * @param start
	 *            开始位置
	 * @param end
	 *            结束位置
	 */
	private void findOneArea(Document2 doc, long start, long end) {
		STAttrStyleManager asm = doc.getAttributeStyleManager();
		Paragraph para;
		// Walks leaf by leaf: each step jumps start past the whole leaf, so a leaf of length 5 at
		// offset 10 moves start to 15, and a leaf that runs past end is still read in full.
		while (start < end) {
			para = doc.getLeaf(start);
			start += para.getLength(doc);
			addFont(asm.getAsiaName(para, doc.getParagraph(start))); // 要加入的字体名
			addFont(asm.getLatinName(para, doc.getParagraph(start)));
		}
	}

	/**
	 * 获得当前选择文字对应的字体名
	 * 
	 * @param text
	 *            当前文档模型
	 * @param start
	 *            开始位置
	 * @param end
	 *            结束位置
	 * @return 字体名
	 */
	private String getFontName(STWord text, long start, long end) {
		String str = null;
		String fontName = null;
		boolean isAsia = false;
		if (start == end) {// 没有选择时，跳过隐藏域取光标处的字符
			Document2 doc = text.getDocument();
			STAttrStyleManager asmManage = doc.getAttributeStyleManager();
			long startOffset = start;
			StringBuffer sb;
			// With the caret after the area's first position, the character read is the one before
			// the caret; start itself is moved back, so the leaf used for the font further down is
			// also the one before the caret.
			if (startOffset > doc.getAreaStartOffset(startOffset)) {
				start -= 1;
				startOffset = start;
				Paragraph p = doc.getLeaf(startOffset);
				while (asmManage.isFieldHidden(p)) {
					// Jumps to the last offset before the hidden leaf, continuing backwards until
					// a visible leaf is found or the offset falls below zero.
					startOffset = doc.getLeafStartOffset(startOffset) - 1;
					if (startOffset < 0) {
						break;
					}
					p = doc.getLeaf(startOffset);
				}
				sb = WPDocumentTextUtil.getTextBuffer(doc, startOffset, 1, false);
				if (sb == null) {
					str = null;
				} else {
					str = sb.toString();
				}
			} else {
				// At the area start there is nothing before the caret, so hidden leaves are
				// skipped forwards to the first visible character.
				Paragraph p = doc.getLeaf(startOffset);
				while (asmManage.isFieldHidden(p)) {
					startOffset = doc.getLeafEndOffset(startOffset);
					p = doc.getLeaf(startOffset);
				}
				sb = WPDocumentTextUtil.getTextBuffer(doc, startOffset, 1, false);
				if (sb == null) {
					str = null;
				} else {
					str = sb.toString();
				}
			}
		} else {
			// Only visible rendered characters of the selection are collected, so hidden text does
			// not decide the font.
			TextSegment segment = WPDocumentTextUtil.getVisibleRenderedChars(text.getDocument(), start, end - start,
					null);
			if (segment != null) {
				str = segment.toString();
			}
		}
		if (str != null) {
			char ch = str.charAt(0);
			Document2 doc = text.getDocument();
			STAttrStyleManager asmManage = doc.getAttributeStyleManager();
			Paragraph para = doc.getLeaf(start);
			// The leaf's replacement font is kept only when the first character is a symbol
			// character and that font is a symbol font; otherwise the Asian or Latin name is
			// chosen from the character's script.
			fontName = asmManage.getReplaceFontName(para);
			if (!(FontNameUtil.isSymbolChar(ch) && FontNameUtil.isSymbolFont(fontName))) {
				if (FontNameUtil.isAsianChar(ch, asmManage.isFarEastScript(para))) {// eastasian
					fontName = asmManage.getAsiaName(para, doc.getParagraph(start));
					isAsia = true;
				} else {// latin
					fontName = asmManage.getLatinName(para, doc.getParagraph(start));
				}
				// 西文时查找后面的东亚字符
				if (!isAsia && str.length() > 1) {
					for (int i = 1; i < str.length(); i++) {
						final long len = start + i;
						para = doc.getLeaf(len);
						if (FontNameUtil.isAsianChar(str.charAt(i), asmManage.isFarEastScript(para))) {// eastasian
							fontName = asmManage.getAsiaName(para, doc.getParagraph(len));
							return fontName;
						}
					}
				}
			}
		}
		return fontName;
	}

	/**
	 * 替换样式表中的字体。
	 * 
	 * @param doc
	 *            文档模型
	 * @param oldFont
	 *            原字体名
	 * @param newFont
	 *            新字体名
	 * @return 是否有样式被替换
	 */
	private boolean replaceDStyle(Document2 doc, String oldFont, String newFont) {
		PStyle pstyle = view.getPresentation().getPStyleInstance();
		STAttrStyleManager asmManage = doc.getAttributeStyleManager();
		boolean result = false;
		SimpleAttributeSet styleSet;
		String fontUsed;
		short[] style;
		// Checks style indices 1 to 17; a null slot is skipped.
		for (int index = 1; index < 18; index++) {
			style = pstyle.getStyle(index);
			if (style != null) {
				// The clone keeps the original array untouched so it can be handed to
				// StyleChangeEdit as the value before the change.
				styleSet = new SimpleAttributeSet((short[]) style.clone());
				boolean replace = false;
				fontUsed = asmManage.getAsiaName(styleSet);
				// Matching ignores case, so an oldFont of arial also rewrites a style naming
				// Arial; Asian and Latin names are tested separately and either match marks the
				// style.
				if (fontUsed != null && fontUsed.equalsIgnoreCase(oldFont)) {
					asmManage.setAsiaName(styleSet, newFont);
					replace = true;
				}
				fontUsed = asmManage.getLatinName(styleSet);
				if (fontUsed != null && fontUsed.equalsIgnoreCase(oldFont)) {
					asmManage.setLatinName(styleSet, newFont);
					replace = true;
				}
				if (replace) {
					// The undo edit is fired before setStyle so it records the style as it was
					// before the replacement.
					if (doc.getUndoFlag()) {
						doc.fireUndoableEditUpdate(new StyleChangeEdit(pstyle, index, style));
					}
					pstyle.setStyle(index, styleSet.getAttributes(doc));
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * 替换一个区域的字体。
	 * 
	 * @param doc
	 *            文档模型
	 * @param start
	 *            开始位置
	 * @param end
	 *            结束位置
	 * @param oldFont
	 *            原字体名
	 * @param newFont
	 *            新字体名
	 * @param substitute
	 *            为true时只检查叶子自身设置的字体
	 * @return 是否有字体被替换
	 */
	private boolean replaceOneArea(Document2 doc, long start, long end, String oldFont, String newFont,
			boolean substitute) {
		Paragraph para;
		SimpleAttributeSet setAttr;
		String fontUsed;
		long len;
		STAttrStyleManager asmManage = doc.getAttributeStyleManager();
		boolean replace = false;
		while (start < end) {
			para = doc.getLeaf(start);
			// Length is read before any attribute change, and start advances by it at the end of
			// the loop.
			len = para.getLength(doc);
			fontUsed = null;
			// With substitute, only a name the leaf sets itself counts, detected by attribute key
			// 107 for the Asian name and 106 for the Latin one below; otherwise the name resolved
			// together with the paragraph counts.
			if (substitute) {
				if (AttributeTextBuilder.containsAttrSafe(para.getAttributes(doc), 107)) {
					fontUsed = asmManage.getAsiaName(para);
				}
			} else {
				fontUsed = asmManage.getAsiaName(para, doc.getParagraph(start));
			}
			if (fontUsed != null && fontUsed.equalsIgnoreCase(oldFont)) {
				// A fresh set carrying only the new Asian name is applied to the leaf's range, so
				// nothing else is put into that write.
				setAttr = new SimpleAttributeSet();
				asmManage.setAsiaName(setAttr, newFont);
				doc.setLeafAttributes(start, len, setAttr);
				replace = true;
			}
			fontUsed = null;
			if (substitute) {
				if (AttributeTextBuilder.containsAttrSafe(para.getAttributes(doc), 106)) {
					fontUsed = asmManage.getLatinName(para);
				}
			} else {
				fontUsed = asmManage.getLatinName(para, doc.getParagraph(start));
			}
			// Latin is checked independently, so a leaf using oldFont for both scripts gets two
			// attribute writes over the same range.
			if (fontUsed != null && fontUsed.equalsIgnoreCase(oldFont)) {
				setAttr = new SimpleAttributeSet();
				asmManage.setLatinName(setAttr, newFont);
				doc.setLeafAttributes(start, len, setAttr);
				replace = true;
			}
			start += len;
		}
		return replace;
	}

	/**
	 * 执行替换字体操作
	 * 
	 * @param oldFont
	 *            原字体名
	 * @param newFont
	 *            新字体名
	 */
	public void actionReplace(String oldFont, String newFont) {
		PresentationModel model = view.getPresentation();
		// The compound LayoutEdit is opened on the outline pane before any document is touched and
		// committed by fireUndoableEditUpdate after every change; re-laid-out objects are added to
		// it as targets along the way.
		model.reset();
		LayoutEdit layoutEdit = new LayoutEdit(model,
				model.getActiveSlide2() != null ? model.getActiveSlide2().getObjects() : null);
		view.getOutlinePane().fireActiveCompoundEdit(layoutEdit);
		// 第一步，处理大纲文档的文字和样式
		Document2 doc = view.getOutlinePane().getDocument();
		// View events stay stopped during the outline rewrite and are restarted here only when
		// some outline leaf was actually changed.
		view.getOutlinePane().stopViewEvent();// 停止事件
		if (replaceOneArea(doc, 0, doc.getAreaEndOffset(0), oldFont, newFont, true)) {
			view.getOutlinePane().startViewEvent();// 处理布局及属性事件
		}
		// /////////////////////////////////////////////////////////
		// / 样式中的字体
		boolean hasDStyle = replaceDStyle(doc, oldFont, newFont);

		// /////////////////////////////////////////////////////////
		// 文字部分
		STWord text = ContentTypeUtil.getManager().getTextEditor(model.getModel(), 14);
		text.stopViewEvent();
		// 处理图形对象
		doc = text.getDocument();
		DoorsRecord dbase = model.getModel();
		TextObject tobj;
		ComposeElement ed;
		boolean isSlide;
		// getLastIndex gives the last index, hence the inclusive loop bound.
		int len = dbase.getLastIndex(48);
		for (int i = 0; i <= len; i++) {
			Object obj = dbase.getObject(48, i);
			if (obj instanceof TextObject) {
				tobj = (TextObject) obj;
				ed = tobj.getRangeForFC();
				if (ed != null && tobj.getEditorType() == 14) {
					// Only text whose solid object belongs to a Slide is matched on the leaf's own
					// font settings; other text objects compare resolved names.
					if (tobj.getSolidObject() != null
							&& tobj.getSolidObject().getOwner() instanceof Slide) {
						isSlide = true;
					} else {
						isSlide = false;
					}
					if (replaceOneArea(doc, ed.getStartOffset(doc), ed.getEndOffset(doc),
							oldFont, newFont, isSlide) || hasDStyle) {
						tobj.dolayout();
						if (tobj.getSolidObject() != null) {
							layoutEdit.addTargets(new EditableObject[] { tobj.getSolidObject() });
						}
					}
				}
			}
		}
		// ////////////////////////////////////////////////////////////////
		// 注释部分
		doc = view.getNotePane().getDocument();
		view.getNotePane().stopViewEvent();
		Slide slide;
		for (int i = 0; i < model.getSlideCount(); i++) {
			slide = model.getSlide(i);
			if (slide != null) {
				ed = slide.getComposeElement();
				if (ed != null) {
					// Notes are matched on each leaf's own settings only; each slide's notes range
					// comes from its compose element.
					replaceOneArea(doc, ed.getStartOffset(doc), ed.getEndOffset(doc), oldFont, newFont, true);
				}
			}
		}
		// The slide-text and notes editors had their view events stopped above; their document
		// listeners are restarted here before each is laid out again.
		text.getUI().getDocumentListener().start();
		if (text.getUI().getLayout().getChildView() != null) { // choice: the root view is the layout container's child, as EWord:4048 takes it (getBlockLayout wraps the same getLayout())
			text.getUI().getBlockLayout().relayout();// 重新布局
		}
		view.getNotePane().getUI().getDocumentListener().start();
		if (view.getNotePane().getUI().getLayout().getChildView() instanceof FlowRootView) {
			FlowRootView root = (FlowRootView) view.getNotePane().getUI().getLayout().getChildView();
			root.layoutAll();// 重新布局 // choice: FlowRootView.layoutAll lays the whole root out again (FloatObjectView's comment names layoutFromStart where it calls layoutAll)
			view.getNotePane().repaint();
		}
		// /////////////////////////////////////////////////////////
		// 提交撤销编辑并发送字体事件
		view.getOutlinePane().fireUndoableEditUpdate("\u66ff\u6362\u5b57\u4f53");
		SelectionEvent attr = new SelectionEvent(model, 107);
		attr.setMode(ActionMode2.All);
		model.dispatchModelEvent(attr);
		STWord word = ContentTypeUtil.getActiveWord();
		// With an active text editor its input attributes are reset and a status event fired;
		// otherwise the mediator re-syncs the selected objects unless the focus view is 4, 0 or 6.
		if (word != null) {
			word.getInputAttrManager().resetAttrState();
			word.fireStatusEvent();
		} else {
			if (view.getCurrentFocusView() != 4
					&& view.getCurrentFocusView() != 0
					&& view.getCurrentFocusView() != 6) {
				view.getMediator().synchronizeState(view.getMediator().getSelectedObjects());
			}
		}
	}

	/**
	 * After dispose, usedName is null, so getUsedName returns null.
	 */
	public void dispose() {
		view = null;
		if (usedName != null) {
			usedName.clear();
			usedName = null;
		}
	}

	/**
	 * 查找使用到的字体
	 * 
	 * @return 使用到的字体名列表
	 */
	public Vector findUsedNames() {
		// Each call starts a new list, so a list returned earlier is no longer updated.
		usedName = new Vector();
		Document2 doc = view.getOutlinePane().getDocument();
		findOneArea(doc, 0, doc.getAreaEndOffset(0));
		STWord textEditor = ContentTypeUtil.getManager().getTextEditor(view.getPresentation().getModel(),
				14);
		doc = textEditor.getDocument();
		DoorsRecord dbase = view.getPresentation().getModel();
		TextObject tobj;
		ComposeElement ed;
		int len = dbase.getLastIndex(48);
		for (int i = 0; i <= len; i++) {
			Object obj = dbase.getObject(48, i);
			if (obj instanceof TextObject) {
				tobj = (TextObject) obj;
				ed = tobj.getRangeForFC();
				if (ed != null && tobj.getEditorType() == 14) {
					findOneArea(doc, ed.getStartOffset(doc), ed.getEndOffset(doc));
				}
			}
		}
		doc = view.getNotePane().getDocument();
		for (int i = 0; i < view.getPresentation().getSlideCount(); i++) {
			ed = view.getPresentation().getSlide(i).getComposeElement();
			if (ed != null) {
				findOneArea(doc, ed.getStartOffset(doc), ed.getEndOffset(doc));
			}
		}
		return usedName;
	}

	/**
	 * 得到全部字体名列表。
	 */
	public Vector getAllName() {
		return FontFileParseKit.getAllFontName();
	}

	/**
	 * <p>
	 * 得到亚洲字体组列表。
	 * </p>
	 */
	public Vector getAsianName() {
		return FontFileParseKit.getAsianName();
	}

	/**
	 * 取当前选择的字体名。
	 * 
	 * @return 字体名，选择中字体不一致时为null
	 */
	public String getSelectName() {
		// An active text editor takes priority: its selection, or its caret when start equals end,
		// decides the name.
		STWord text = ContentTypeUtil.getActiveWord();
		if (text != null) {
			return getFontName(text, text.getSelectionStart(), text.getSelectionEnd());
		}
		EditableObject[] objs = view.getMediator().getSelectedObjects();
		if (objs != null && objs.length > 0) {
			String str2;
			String str = null;
			// Across selected text objects the first non-null name is kept; a later object whose
			// name differs ignoring case, or is null, makes the result null, and with no text
			// objects the result is null.
			for (int i = 0; i < objs.length; i++) {
				SolidObjectEditor editor = objs[i].getSolidEditor();
				if (editor instanceof TextObject) {
					TextObject tobj = (TextObject) editor;
					text = (STWord) tobj.getEditor();
					ComposeElement ed = tobj.getRangeForFC();
					if (ed != null) {
						str2 = getFontName(text, ed.getStartOffset(text.getDocument()), ed.getEndOffset(text
								.getDocument()));
						if (str == null) {
							str = str2;
						} else if (!str.equalsIgnoreCase(str2)) {
							return null;
						}
					}
				}
			}
			return str;
		}
		return null;
	}

	/**
	 * <p>
	 * 根据指定的字体参数确定与之相匹配的字体列表。
	 * </p>
	 * 
	 * @param name
	 *            指定字体名。
	 * @return 返回相似字体列表。
	 */
	public Vector<String> getSimilarFont4PG(String name) {
		Vector res = null;
		// Checks run in order Latin, Chinese, Big5, Japanese, Korean, so a name matching several
		// groups takes the first; an unmatched name falls back to the full list.
		if (FontFileParseKit.isLatinFont(name)) {
			res = FontFileParseKit.allName;
		} else if (FontFileParseKit.isChineseFont(name)) {
			res = FontFileParseKit.getChineseFont();
		} else if (FontFileParseKit.isBig5Font(name)) {
			res = FontFileParseKit.getBig5Font();
		} else if (FontFileParseKit.isJapaneseFont(name)) {
			res = FontFileParseKit.getJapaneseName();
		} else if (FontFileParseKit.isKoreanFont(name)) {
			res = FontFileParseKit.getKoreanFont();
		} else {
			res = FontFileParseKit.allName;
		}
		return res;
	}

	/**
	 * 取使用的字体名。
	 * 
	 * @return 使用的字体名列表
	 */
	public Vector getUsedName() {
		// Returns the field itself, so callers see the list built by the latest findUsedNames.
		return usedName;
	}

}
