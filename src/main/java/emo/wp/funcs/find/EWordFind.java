package emo.wp.funcs.find;

import com.android.a.a.ae;

import emo.editor.control.EditableObject;
import app.table.model.ElementContainer;
import app.table.action.EditorControl;
import emo.i.i.document.DocumentHolder;
import emo.i.i.document.SelectionEditor;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.LeafElement;
import emo.doc.model.Paragraph;
import emo.commonkit.font.FontNameUtil;
import emo.doors.settings.AppSettings;
import emo.interfacekit.table.FTControlUtil;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.control.STWord;
import emo.simpletext.segment.TextSegment;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import app.wp.control.AttrApplier;
import app.wp.control.EWord;
import app.wp.control.ProtectionUtil;
import app.wp.control.WPCaretControl;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.funcs.bookmark.BookmarkHandler;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.linkrange.LinkRangeUtil;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

public class EWordFind implements SelectionEditor {
	private boolean isNeedShowDlg;

	private STWord word;
	private DocumentHolder bookmarkHandler;
	private DocumentHolder fieldHandler;

	private Document2 wpdoc;
	private STAttrStyleManager styleManager;

	private ElementCursor leafPath;
	private ElementCursor paraPath;

	private LayoutContext docAttr;

	private Paragraph leafElem;
	private Paragraph paraElem;
	private boolean isRunMacro;
	
	public EWordFind()
	{
		this.isNeedShowDlg = true;
		configure();
	}

	public EWordFind(STWord word) 
	{
		this.isNeedShowDlg = true;
		this.word = word;
		configure();
	}
	public void canAction(long start,long end)
	{ProtectionUtil.canEditSpan(this.word, start,end);}
	
	@Override
	public void configure() 
	{
		if (word == null)
			return;
		wpdoc = word.getDocument();
		styleManager =wpdoc.getAttributeStyleManager();

		if (FUtilities.existHandler(4, wpdoc)) {
			fieldHandler = wpdoc.getHandler(4);
		}
		if (FUtilities.existHandler(0, wpdoc))
			bookmarkHandler = wpdoc.getHandler(0);
		if(docAttr == null)
			docAttr = new LayoutContext();
		this.docAttr.allTextShown = AppSettings.isCloudSyncEnabled(); // choice: the field AttributeStyleManager.fillDocAttrForView fills from isCloudSyncEnabled next to readOnlyMode
		this.docAttr.readOnlyMode = AppSettings.isReadOnlyMode();
	}
	
	@Override
	public void dispalySelectText(long startPos, long endPos, boolean merge,boolean useAnimation) 
	{
		WPCaretControl caret = (WPCaretControl) word.getCaret();
		boolean hideCaret = caret.isHideCaret();
		caret.setHideCaret(true);
		if (Math.abs(endPos - startPos) == 1 && WPShapeUtil.getShapeByOffset(wpdoc, startPos) != null) {
			caret.selectRange(startPos, endPos, useAnimation);
		} else {	
			boolean word_seg = false;
			if (word instanceof EWord)	//集合编辑模式
			{
				EWord sword = (EWord) word;
				if (sword.isCollectMode())
					word_seg = true;
			}
		
			long start = word.getSelectionStart();
			long end = word.getSelectionEnd();
			if (word_seg) {
				word.getDocument().getParagraph(start == end ? start : end - 1);
			}
			
			long[] startPosAndLen = { startPos, endPos, startPos };
			
			if(fieldHandler != null)
				startPosAndLen = ((FieldHandler)fieldHandler).getSuitedSelection(word, startPosAndLen);
			
			startPos = startPosAndLen[0];
			endPos = startPosAndLen[1];
			
			boolean specialF = WpTextUtils.isCircledOrUnited(wpdoc.getLeaf(startPos), wpdoc)
					|| (styleManager.getPinYin(wpdoc.getLeaf(startPos)) != null && wpdoc.getLeaf(startPos).getLength(wpdoc) > 1L);
			boolean specialL = false;
			if (wpdoc.getLeafStartOffset(endPos) != endPos) {
				specialL = WpTextUtils.isCircledOrUnited(wpdoc.getLeaf(endPos), wpdoc)
							|| (styleManager.getPinYin(wpdoc.getLeaf(endPos)) != null && wpdoc.getLeaf(endPos).getLength(wpdoc) > 1L);
			}	
			
			boolean isAl = false;
			if (FontNameUtil.isAlef(wpdoc.getChar(startPos))) {
				long prev = startPos-1;
				if(prev >= wpdoc.getAreaStartOffset(startPos) && wpdoc.getChar(prev)=='\u0644')
					isAl = true;
			}
				
			if (merge) {
				if(!specialF && !specialL) {
					if (isAl)
						startPos -= 1;
				}
				else {
					if (specialF)
						startPos = wpdoc.getLeafStartOffset(startPos);
					else if (isAl)
						startPos -= 1;
					if (specialL)
						endPos = wpdoc.getLeafEndOffset(endPos);
				}
				caret.selectRange(startPos, endPos, useAnimation);
			} else {
				if(!specialF && !specialL){
					if (isAl)
						startPos -= 1;
					else if (FTControlUtil.isInFormulaCell(word, startPos)) {
						ElementContainer cell = TableUtils.getTableContaining(startPos, wpdoc).getCell(startPos, wpdoc);
						startPos = cell.getStartOffset();
						endPos = cell.getEndOffset();
					}
	
				}else {
					if (specialF)
						startPos = wpdoc.getLeafStartOffset(startPos);
					else if (isAl)
						startPos -= 1;
					if (specialL)
						endPos = wpdoc.getLeafEndOffset(endPos);
				}
				
				caret.selectRange(startPos, endPos, useAnimation);
			}
		}
		caret.setHideCaret(hideCaret);
	}

	@Override
	public void dispose() 
	{
		word = null;
		wpdoc = null;
		styleManager = null;
		fieldHandler = null;

		ElementCursor.recycle(leafPath);
		this.leafPath = null;
		ElementCursor.recycle(paraPath);
		this.paraPath = null;
		leafElem = null;
		paraElem = null;
		this.docAttr = null;
	}

	@Override
	public void fireUndoableEditUpdate(String name) 
	{
		word.fireUndoableEditUpdate(name);
	}

	public long getBookmarkLength(long position, boolean isStart) 
	{
		if(this.bookmarkHandler == null)
			return 0L;
		
		BookmarkHandler handler = (BookmarkHandler) this.bookmarkHandler;
		Bookmark bk = handler.getProctedBookmark(position);
		if (bk != null) {
			boolean isBreak = false;
			if(isStart) { //bookmark的开始
				if(bk.getStart(wpdoc) == position && ProtectionUtil.canUserEditBookmark(wpdoc, bk))
					isBreak = true;
			} else { //bookmark的结束
				if(bk.getEnd(wpdoc) - 1 == position && ProtectionUtil.canUserEditBookmark(wpdoc, bk))
					isBreak = true;
			}
			return isBreak ? bk.getEnd(wpdoc) - bk.getStart(wpdoc) : -1;
		} 
		return -1L;
	}

	@Override
	public EditorControl getCaret() 
	{
		return this.word.getCaret();
	}

	@Override
	public char getChar(long position) 
	{
		return wpdoc.getChar(position);
	}

	@Override
	public char[] getChars() 
	{
		return ((LeafElement) leafElem).getChars();
	}

	public Paragraph getCurrentLeafElement() 
	{
		return leafElem;
	}

	public long getDocLength(long position)
	{
		return wpdoc.getLength(position);
	}

	@Override
	public Document2 getDocument()
	{
		return wpdoc;
	}

	@Override
	public boolean getElement(long position) 
	{
		ElementCursor.recycle(leafPath);
		this.leafPath = wpdoc.getLeafPath(position);
		if (leafPath == null)
			return false;
		leafElem = this.leafPath.getElement();
		return true;
	}

	@Override
	public long getEndOffset() 
	{
		return this.leafPath.getEndOffset();
	}

	public long getInsideFieldLength(long position, boolean isStart) 
	{
		if(this.fieldHandler == null)
			return 0L;

		FieldHandler handler = (FieldHandler) this.fieldHandler;
		TextSegment tr = handler.getInsideField(position, true);
		if (tr != null) {
			boolean isBreak = false;
			if(isStart) { //域的开始
				if(tr.getStartOffset(wpdoc) == position)
					isBreak = true;
			} else { //域的结束
				if(tr.getEndOffset(wpdoc) - 1 == position)
					isBreak = true;
			}
			return isBreak ? tr.getEndOffset(wpdoc) - tr.getStartOffset(wpdoc) : 0L;
		} 
		return 0L;
	}

	public long getLeafEndOffset(long position)
	{
		return wpdoc.getLeafEndOffset(position);
	}

	public long getLeafLength(long position)
	{
		return wpdoc.getLeaf(position).getLength(null);
	}

	public long getLeafStartOffset(long position)
	{
		return wpdoc.getLeafStartOffset(position);
	}

	public char[] getLeafchars(long position) 
	{
		return ((LeafElement) wpdoc.getLeaf(position)).getChars();
	}

	@Override
	public int getLength() 
	{
		return (int) leafElem.getLength(null);
	}

	public WPShapeMediator getMediator() 
	{
		return (WPShapeMediator) word.getMediator();
	}

	@Override
	public boolean getParaElement(long position) 
	{
		ElementCursor.recycle(paraPath);
		this.paraPath = wpdoc.getParagraphPath(position);
		if (paraPath == null)
			return false;
		paraElem = this.paraPath.getElement();
		return true;
	}

	@Override
	public long getParaEndOffset() 
	{
		return this.paraPath.getEndOffset();
	}

	@Override
	public long getParastartOffset() 
	{
		return this.paraPath.getStartOffset2();
	}

	@Override
	public long[] getSelectionArray() 
	{
		return word.getSelectionArray();
	}
	
	public long getSelectionEnd() 
	{
		return word.getSelectionEnd();
	}

	public long getSelectionStart() 
	{
		return word.getSelectionStart();
	}

	public long[] getSuitedSelection(long[] range)
	{
		if(fieldHandler != null)
			range = ((FieldHandler)fieldHandler).getSuitedSelection(word, range);
		return range;
	}

	@Override
	public String getText(long start, long end) 
	{
		return wpdoc.getTextString(start, end);
	}

	@Override
	public long getstartOffset() 
	{
		return this.leafPath.getStartOffset2();
	}

	@Override
	public void initActiveCompoundEdit() 
	{
		word.initActiveCompoundEdit();
	}

	public void insertString(long offset, String data, AttributeSet2 attrs) 
	{
		wpdoc.insertString(offset, data, attrs,false);
	}

	public boolean isDiffTable(long p) 
	{
		return TableUtils.getTableContaining(p, wpdoc) != TableUtils.getTableContaining(p + 1, wpdoc);
	}
	@Override
	public boolean isHidden() 
	{
		return styleManager.isHiddenForView2(leafElem, paraElem, docAttr, false);
	}
	public boolean isHidden(long p) 
	{
		return styleManager.isHiddenForView2(wpdoc.getLeaf(p), wpdoc.getParagraph(p), docAttr, false);
	}
	@Override
	public boolean isOpenTC()
	{
		return styleManager.isTrackRevisions((WPDocument) wpdoc);
	}

	/**
	 * 判断偏移处的SolidObject是否需要中断
	 */
	public boolean isSolidObjectBreak(char c, long p)
	{
		EditableObject shape = WPShapeUtil.getShapeByOffset(wpdoc, p);

		switch (c) {
		case '\u0015':
		case '\u0001':
			return shape != null && shape.getLayoutType() != 6;
		case '\u0005':
			return shape != null && shape.getType() != 5;
		case '\u0006':
			return shape != null && shape.getType() != 6;
		}
		return false;
	}
	
	/**<p>是pin Yin或带圈字符返回true,否则返回false.*/
	public boolean isSpecialElement(long pos, boolean includeLeft)
	{
		boolean isRef = styleManager.getPinYin(leafElem) != null && leafElem.getLength(wpdoc) > 1L;
		isRef = isRef || styleManager.getTarget(leafElem) > 0;
		Paragraph leafElem = wpdoc.getLeaf(includeLeft ? pos : pos - 1L);
		isRef = isRef || (WpTextUtils.isCircledOrUnited(leafElem, wpdoc) || WpTextUtils.isCircledOrUnited(this.leafElem, wpdoc)) && leafElem != this.leafElem;
		return isRef;
	}
	
	/**<p>是链接，合并单元格，表尾标记返回true*/
	public boolean isSpecialPara(long pos)
	{
		boolean bReturn = false;
		bReturn = bReturn || LinkRangeUtil.isLRPara(wpdoc, pos);
		bReturn = bReturn || TableUtils.isInSpanningCell(pos, wpdoc);
		bReturn = bReturn || TableUtils.isAtCellEnd(pos + 1, wpdoc);
		return bReturn;
	}
	@Override
	public boolean nextElement() 
	{
		this.leafPath = this.leafPath.next();
		if (leafPath == null)
			return false;
		leafElem = this.leafPath.getElement();
		return true;
	}

	@Override
	public boolean nextParaElement() 
	{
		this.paraPath = this.paraPath.next();
		if (paraPath == null)
			return false;
		paraElem = this.paraPath.getElement();
		return true;
	}

	@Override
	public boolean preElement() 
	{
		this.leafPath = this.leafPath.prev();
		if (leafPath == null)
			return false;
		leafElem = this.leafPath.getElement();
		return true;
	}

	@Override
	public boolean preParaElement() 
	{
		this.paraPath = this.paraPath.prev();
		if (paraPath == null)
			return false;
		paraElem = this.paraPath.getElement();
		return true;
	}

	public void remove(long position, long end) 
	{
		wpdoc.remove(position, end);
	}

	public void removeAttr(long offset, SimpleAttributeSet attr) 
	{
		int autoShape = styleManager.getAutoshape(attr);
		if (autoShape != -2)
			styleManager.setAutoshape(attr, Integer.MIN_VALUE);

		if(styleManager.getRevision(attr) != null)
			attr.removeAttribute(16042);
		
		if (styleManager.isFieldHidden(attr)) {
			TextSegment tr = ((FieldHandler) fieldHandler).getOutsideField(offset);
			if (tr != null && tr.getStartOffset(wpdoc) != offset)
				styleManager.setFieldHidden(attr,false);
			else
				attr.removeAttribute(16043);
		}

		if (styleManager.getPinYin(attr) != null) {
			styleManager.setPinYin(attr,null);
		}
	}

	@Override
	public void setCurrentCaret(long pStart, long pEnd) 
	{
		int area = FindUtility.getEditArea(wpdoc, pStart);
		if (area != 5 && area != 6)
			AttrApplier.applyAtOffset(word, pEnd);

		WPCaretControl caret = (WPCaretControl) this.getCaret();
		if (pStart == pEnd) {
			if(FTControlUtil.isInFormulaCell(word, pStart)) { //公式单元格
				ElementContainer cell = TableUtils.getTableContaining(pStart, wpdoc).getCell(pStart, wpdoc);
				caret.selectRange(cell.getStartOffset(), cell.getEndOffset(), false);
			} else
				caret.setCaretPosition(pStart);
		} else
			dispalySelectText(pStart, pEnd, false, false);

		//下面实现自动移动到当前查找到的文本区域的功能
		
		if(word.modelToView(pStart, false) != null) {
			ae visibleRect = this.word.getVisibleRect();
			ae rectCaret = this.word.modelToView(word.getCaret().getPosition(), false);
			
			// 如果光标的位置为0，就表示当前为空文字区域，就表示没有修正的必要
			if (rectCaret == null|| (rectCaret.c==0 &&rectCaret.d == 0))
				return ;
			  double dis = ((EWord)word).getVisibleRect(false).b()-rectCaret.b();
			  rectCaret.c=rectCaret.c>2?rectCaret.c:2;
			  rectCaret.d=rectCaret.d>2?rectCaret.d:2;
			  int temp=(int)(-dis)-80;
			// 如果光标不再文字可视区域，就自动使光标出现在文字可视区域中
			if(!visibleRect.contains(rectCaret))
			{
				((EWord)word).adjustViewPosition(0,temp);
			}
		}	
	}

	@Override
	public void startViewEvent() 
	{
		this.word.startViewEvent();
	}

	@Override
	public void stopViewEvent() 
	{
		this.word.stopViewEvent();
	}
}
