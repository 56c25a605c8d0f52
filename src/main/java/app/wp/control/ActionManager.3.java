package app.wp.control;

import emo.commonkit.ShapeUtils;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.api.text.model.AttributeSet;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.graphics.ShapeSelectionEvent;
import app.shape.edit.CellChange;
import app.shape.edit.LayoutHelper;
import emo.interfacekit.table.FTControlUtil;
import emo.interfacekit.table.TableUtils;
import emo.main.MainApp;
import emo.main.YozoApplication;
import emo.resource.label.CommandLabels;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.CopyPasteMenu;
import emo.simpletext.control.STWord;
import emo.simpletext.control.WordLayoutContext;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.table.TableHelper;
import emo.system.link.paste.PasteLinkUtil;
import emo.table.control.TableControlUtil;
import emo.table.model.FTModel;
import emo.table.model.settings.TableSorter;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.RevisionEditor;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

/**
 * 在Action的基础上加入了逻辑结构,如果功能操作不满足设定的逻辑,就不执行对应Action
 */
public class ActionManager extends WordControlAdapter {

	/**
	 * 段落排列设置对齐方式
	 */
	@Override
	public void barAlignment(STWord widget,int alignType,boolean unicodeOrdering){
		widget.initActiveCompoundEdit();
 		STAttrStyleManager asm=widget.getDocument().getAttributeStyleManager();
 		SimpleAttributeSet attr=new SimpleAttributeSet();
 		asm.setParaAlignType(attr,alignType);
 		if(!actionBegin(widget,1023))
 			return;
      	setParagraphAttributes(widget,widget.getSelectionArray(), attr);
      	// Alignment type 1 also updates justify layout.
      	if(alignType==1){
      		ControlUtil.updateJustify(widget);
      	}
      	
      	long startOffset=widget.getSelectionStart();
      	long endOffset=widget.getSelectionEnd();
		Document2 doc = widget.getDocument();
		// 选区两端都不在可视区域内时,需要刷新选区
		boolean isStlMV = false;
		// The visibility check is skipped when both ends lie in tables. Otherwise isStlMV is true
		// only when neither end's view point is inside the visible rectangle.
		if(!(TableUtils.hasTableAt(doc, startOffset)&&TableUtils.hasTableAt(doc, endOffset))){
			com.android.a.a.ae rect = widget.getVisibleRect();
			com.android.a.a.ae start=widget.getUI().modelToView(startOffset, false);
			com.android.a.a.ae end=widget.getUI().modelToView(endOffset, false);
			if(rect !=null && start !=null && end !=null)
				isStlMV = !(rect.f(start.a, start.b)||rect.f(end.a, end.b));
		}

  		widget.startViewEvent();
		// The selection refresh runs after startViewEvent so it uses the updated layout.
		if(isStlMV){
			WPCaretControl caret=(WPCaretControl)widget.getCaret();
			caret.refreshSelection();
		}
  		widget.fireUndoableEditUpdate(CommandLabels.PARAGRAPH_ALIGNMENT);
		WPShapeMediator mediator=(WPShapeMediator)widget.getMediator();
		EditableObject[] obj=mediator.getSelectedObjectsAndComment(0);
		mediator.getModel().fireStateChangeEvent(ShapeSelectionEvent.obtain(mediator.getView(), obj));
		mediator.synchronizeState(obj);
      	actionEnd(widget, 4);
	}
	
	/**
	 * 选中文字加粗(在没有选中文字的情况下,对输入属性进行设置）
	 */
	public void barBold(STWord widget){
		Document2 doc=widget.getDocument();
		AttributeSet attr=null;
		if(widget.getSelectionArray()!=null){
			attr=doc.getLeaf(widget.getSelectionStart());
		}else{
			attr=widget.getInputAttributes();
		}
 		STAttrStyleManager asm=doc.getAttributeStyleManager();
  		// Toggles from the state at the selection start: the first leaf when there is a selection,
  		// otherwise the input attributes.
  		this.barBold(widget, !asm.isBold(attr, doc.getParagraph(widget.getSelectionStart())));
	}
	/**
	 * 选中文字加粗
	 */
	@Override
	public void barBold(STWord widget,boolean value){
 		STAttrStyleManager asm=widget.getDocument().getAttributeStyleManager();
 		long[] range=widget.getSelectionArray();
 		AttributeSet attr=null;
 		// The selection array holds the range count at index 0 and start/end pairs from index 2.
 		// For example, count 2 needs length 6, with pairs at 2..3 and 4..5. Only a complete array
 		// gets a fresh attribute set; otherwise the input attributes are changed so the next typed
 		// text is bold.
 		if(range!=null&&(range.length>=range[0]*2+2)){
 			attr=new SimpleAttributeSet();
 		}else{
 			attr=widget.getInputAttributes();
 		}
 		asm.setBold((SimpleAttributeSet)attr, value);
		
		// Bold is set for complex-script text too, so both stay the same.
		asm.setBoldComplexText((SimpleAttributeSet) attr, value);

  		widget.initActiveCompoundEdit();
 		
 		if(!actionBegin(widget,1023))
 			return;
  		setLeafAttributes(widget,widget.getSelectionArray(),attr,false);
      	widget.fireUndoableEditUpdate(CommandLabels.FONT_BOLD);
      	AttrApplier.refreshAttributes(widget);
      	// Complete ranges end with code 15, everything else with 4, the same rule used by the
      	// other attribute actions.
      	actionEnd(widget, (range!=null&&(range.length>=range[0]*2+2))?15:4);		
		AttrApplier.updateInputAttributes(widget);	
	}

	/**
	 * 改变区域的字体大小by list
	 */
	@Override
	public void barChangeFontSizeByList(STWord widget,boolean increase){
 		if(!actionBegin(widget,1023))
 			return;
 		widget.initActiveCompoundEdit();
		EditableObject[]	arrayMarkedObject = widget.getMediator().getSelectedObjects();//通过判断选中对象来增大字体
		EditableObject[]	filterMarkedObject = LayoutHelper.filterSelection(arrayMarkedObject);
		boolean isInsideListSelect = ControlUtil.isTextObjectSelected(filterMarkedObject);
		Document2 doc = widget.getDocument();
 		STAttrStyleManager asm=doc.getAttributeStyleManager();
 		if(isInsideListSelect){
	 		for(int i=0;i<filterMarkedObject.length;i++){
				SolidObjectEditor editor = filterMarkedObject[i].getEditor();
				if(editor instanceof TextObject){
					TextObject textObj = (TextObject)editor;
					STWord wd = textObj.getEWord();
					Document2 doc2 = wd.getDocument();
					long startOffset = textObj.getStartOffset();
					long endOffset = textObj.getEndOffset();
					// An offset of -1 returns from the whole method at once, skipping any
					// remaining objects, the undo entry and actionEnd.
					if(startOffset==-1||endOffset==-1)
						return;
					ControlUtil.changeFontSize(doc2, startOffset, endOffset, increase);
					wd.startViewEvent();
					PasteLinkUtil.removeLinkObject(filterMarkedObject[i]);
				}
	 		}
	      	if(increase)
	      		widget.fireUndoableEditUpdate("\u589e\u5927\u5b57\u4f53");
	      	else
	      		widget.fireUndoableEditUpdate("\u7f29\u5c0f\u5b57\u4f53");
		  	AttrApplier.refreshAttributes(widget);
	      	widget.getActionManager().actionEnd(widget,4);		
	 	}else{
	 		long[] range=widget.getSelectionArray();
	 		if(range!=null&&(range.length>=range[0]*2+2)){
		 		for(int i=1;i<=range[0];i++){
					int rangeIndex=i*2;
					long startOffset=range[rangeIndex];
					long endOffset=range[rangeIndex+1];
					ControlUtil.changeFontSize(doc, startOffset, endOffset, increase);
		 		}
	 		}else{
	 			AttributeSet attr =  widget.getInputAttributes();
	 			float nowValue=0;
	 			long offset=0;
	 			// With no -304 entry in the input attributes, the current size comes from the leaf
	 			// and paragraph at the caret; otherwise it comes from the input attributes.
	 			if(!AttributeTextBuilder.hasAttribute((SimpleAttributeSet)attr,-304)){
	 				offset=widget.getCaret().getDot();
	 				AttributeSet attr1= doc.getLeaf(offset).getAttributes();
	 				AttributeSet	attr2= doc.getParagraph(offset).getAttributes();
	 				nowValue= asm.getFontSize(attr1, attr2);
	 			}else{
	 				nowValue = asm.getFontSize((SimpleAttributeSet)attr);
	 			}
	 			// Sizes at or outside 1 and 1638 are left unchanged. The stepped size is clamped
	 			// back into 1..1638.
	 			if(nowValue<=1||nowValue>=1638)//高于最大值和低于最小值不处理
	 				return;
	 			nowValue=ControlUtil.nextFontSize(nowValue, ControlUtil.getFontSizeList(), increase);
	 			if(nowValue<1){
	 				nowValue=1;
	 			}else if(nowValue>1638)
	 				nowValue=1638;
	 			asm.setFontSize((SimpleAttributeSet)attr, nowValue);
	 			offset=widget.getSelectionStart();
	 			// The caret is just before the paragraph end, for example on an empty paragraph,
	 			// so the new size is also applied to that one-character paragraph mark.
	 			if(doc.getParagraph(offset).getEndOffset(doc)==offset+1){
		 			ControlUtil.applyAttributes(widget, offset, 1L, (SimpleAttributeSet)attr);
	 			}
	 		}
	      	if(increase)
	      		widget.fireUndoableEditUpdate("\u589e\u5927\u5b57\u4f53");
	      	else
	      		widget.fireUndoableEditUpdate("\u7f29\u5c0f\u5b57\u4f53");
		  	AttrApplier.refreshAttributes(widget);
	      	widget.getActionManager().actionEnd(widget,(range!=null&&(range.length>=range[0]*2+2))?15:4);		
	 	}
	 	
	 	//更新当前文字设置
	 	SimpleAttributeSet attr = new SimpleAttributeSet();
	 	long offset=widget.getSelectionStart();
		AttributeSet attr1= doc.getLeaf(offset).getAttributes();
		AttributeSet	attr2= doc.getParagraph(offset).getAttributes();
		asm.setFontSize(attr, asm.getFontSize(attr1, attr2));
		AttrApplier.updateCurrentAttributes(widget, attr);
	}
	
	/**
	 * 删除批注
	 */
	@Override
	public void barDeleteComment(STWord widget){
		long[] arr=widget.getSelectionArray2();
		// Spans from the first range's start to the last range's end. For count 2 the end is
		// arr[5], so any text between ranges is included.
		long startOffset=arr[2];
		long length=arr[(int)arr[0]*2+1]-startOffset;
		deleteComment(widget, startOffset, length);
	}
	
	
	/**
	 * 选中文字设置颜色
	 */
	@Override
	public void barFontColor(STWord widget,com.android.a.a.g c){
		if(!actionBegin(widget,1023))
 			return;
		widget.initActiveCompoundEdit();
 		Document2 doc=widget.getDocument();
 		STAttrStyleManager asm=doc.getAttributeStyleManager();
 		
 		long[] range=widget.getSelectionArray();
 		
		EditableObject[] editors=widget.getActionManager().getMeditor(widget).getSelectedObjects();
		boolean isInEditor = ControlUtil.isTextObjectSelected(editors);
		boolean isWPS = ContentTypeUtil.isWpsContent(doc.getContentType());//wps
		SimpleAttributeSet attr = null;
		if(isInEditor){
			attr = new SimpleAttributeSet();
		}else if(range!=null&&(range.length>=range[0]*2+2)){
 			attr=new SimpleAttributeSet();
 		}else{
 			attr=(SimpleAttributeSet)widget.getInputAttributes();
 		}
		// For WPS content the color scheme is set to -1 along with the explicit color.
		if(isWPS)
			asm.setFontColorScheme(attr, -1);
 		asm.setFontColor(attr,c);
 		
 		// Text objects selected in the editor take the color through the text-object path instead
 		// of leaf ranges, and their input attributes are not updated afterwards.
 		if(isInEditor){
 			widget.getActionManager().setSelectTextObject(widget, editors, attr, 0);
 		}else{
 	  		setLeafAttributes(widget,range,attr,false);
 		}

      	widget.fireUndoableEditUpdate(CommandLabels.FONT_COLOR);
      	AttrApplier.refreshAttributes(widget);
      	actionEnd(widget,(range!=null&&(range.length>=range[0]*2+2))?15:4);
      	if(!isInEditor){
      		AttrApplier.updateInputAttributes(widget);
      	}
		YozoApplication.getInstance().performActionFromApplication(439,new Object[]{1,CopyPasteMenu.MENU_SELECT,null});

	}

	public void barFontName(STWord widget,Object fontName,boolean asia){	}
	/**
	 * 选中文字设置字体名
	 */
	public void barFontName(STWord widget,String fontName){
		// A null font name only refreshes the input attributes and records no edit.
		if(fontName==null){
			AttrApplier.updateInputAttributes(widget);
			return;
		}
		widget.initActiveCompoundEdit();
  		long[] range=widget.getSelectionArray();
  		STAttrStyleManager asm=widget.getDocument().getAttributeStyleManager();
		boolean isWPS = ContentTypeUtil.isWpsContent(widget.getDocument().getContentType());//wps
  		AttributeSet attr=  null;
  		// WPS content always uses a fresh set, so the input attributes are changed only for
  		// non-WPS content without complete ranges.
  		if((range==null||(range.length<range[0]*2+2)) && !isWPS){
  			attr = widget.getInputAttributes();
  		}else{
  			attr=new SimpleAttributeSet();
  		}
 		if(!actionBegin(widget,1023))
 			return;
 		asm.setAsiaName((SimpleAttributeSet)attr, fontName);
 		asm.setLatinName((SimpleAttributeSet)attr, fontName);
 		asm.setFarEastScript((SimpleAttributeSet)attr, true);
  		setLeafAttributes(widget,range,attr,false);
      	widget.fireUndoableEditUpdate(CommandLabels.FONT_NAME);
      	AttrApplier.refreshAttributes(widget);
      	actionEnd(widget,(range!=null&&(range.length>=range[0]*2+2))?15:4);		
		AttrApplier.updateInputAttributes(widget);	

	}
	
	/**
	 * 格式刷
	 */
	@Override
	public void barFormatBrush(STWord widget,int mode){
		EditableObject[] objs=null;
		CellChange ob=widget.getMediator();
		if(ob !=null)
			objs=ob.getSelectedObjects();
		// Selected objects with the view not editing, or a single object inside an editor, use the
		// object format painter after an edit-permission check. Everything else uses the text
		// brush.
		if (ob!= null && objs!=null && (!ob.getView().isEditing() 
				 ||(objs.length==1 && WPShapeUtil.isObjectInEditor(objs[0])))) { 
			if (!ProtectionUtil.checkEditPermission(widget, false))
				return;
	        MainApp.getInstance().getActiveMediator().setFormatPainterInfo(mode);
		} else {
			  ControlUtil.prepareFormatBrush(widget);
			
			  widget.getWordInfo();
			  WordLayoutContext.setSuspended(false);
		      widget.getWordInfo().setBrushMode(mode);
	        //　表格部分处理,与文字的格式刷分开
	        if (mode == 1 || mode == 2) {
	        	TableHelper.updateWordInfo(widget, widget.getSelectionArray(), false);
	        }
		}
      widget.fireUndoableEditUpdate(CommandLabels.PASTE_FORMAT);
      actionEnd(widget, 2);
	}

	public void barForwardChangeOrComment(STWord widget){

	}

	/**
	 * 转到上一个批注
	 */
	@Override
	public void barForwardComment(STWord widget){
 		Document2 doc=widget.getDocument();
 		CommentHandler ch=(CommentHandler)doc.getHandler(3);
 		
 		// The edited comment shape is read before stopEditingComment, which may return a different
 		// widget. Its id is -1 when there is none.
 		EditableObject o=ch.getEditCommentShape(widget);
		widget=FUtilities.stopEditingComment(widget, 1);

 		ContentTypeUtil.getInstance().setActiveWord(widget);
 		
 		actionBegin(widget,1022);
 		widget.stopViewEvent();
		widget.initActiveCompoundEdit();
		long selectionIndex=widget.getSelectionStart();
		// Searches backwards from the selection start; barNextComment searches forward from the
		// selection end.
		ch.previousCommentOrChange(widget, selectionIndex, (o==null ? -1 :o.getId()));
		widget.startViewEvent();

		actionEnd(widget, 15);
	}

	public void barHFLinkAhead(STWord widget,int type,int page,boolean singleHF){}
	@Override
	public void barHeaderFooterClose(STWord widget){
		viewPageHeaderAndFooter(widget,false);
	}

	
	/**
	 * 文字高亮
	 */
	@Override
	public void barHighLight(STWord widget,com.android.a.a.g c,boolean delColor){
		barHighLight(widget, c, widget.getSelectionArray(), delColor);
	}
	
	@Override
	public void barHighLight(STWord widget, com.android.a.a.g c,long[] range, boolean delColor) {
		widget.initActiveCompoundEdit();
 		if(!actionBegin(widget,3))
 			return;
 		Document2 doc=widget.getDocument();
		// Brush mode and highlight brush color are stored even when range is null. In that case
		// nothing else runs, including actionEnd.
		widget.getWordInfo().setBrushMode(0);
		widget.getWordInfo().setHighlightBrushColor(c);
		if (range!=null) {
			widget.stopViewEvent();
			STAttrStyleManager asm=doc.getAttributeStyleManager();
	 		SimpleAttributeSet style=new SimpleAttributeSet();
	 		// A color equal to g.a is stored as a null highlight value; any other color, or null,
	 		// is passed through unchanged.
	 		com.android.a.a.g value=(c!=null && c.equals(com.android.a.a.g.a))?null:c;
	 		asm.setHighlightColor(style, value);
	 		
	 		for(int o=1;o<=range[0];o++){
				int rangeIndex=o*2;
		        long startOffset=range[rangeIndex];
		        long endOffset=range[rangeIndex+1];
		        long preObdate = AttrApplier.getPreviousObjectOffset(doc, startOffset);
		        long nexObdate = AttrApplier.getNextObjectOffset(doc, startOffset);
		        if( o == range[0]) {
		            // Only the last range is adjusted. While the start sits in an empty paragraph,
		            // the start moves forward if that paragraph ends before both endOffset and the
		            // next object offset; otherwise it snaps back to the paragraph start.
		            while (true) {
	                    Paragraph p =  doc.getParagraph(startOffset);
	                    long tempStart = p.getStartOffset(doc);
	                    long tempEnd = p.getEndOffset(doc);
	                    if (tempEnd-tempStart==1) {
	                        if (tempEnd<endOffset && tempEnd<nexObdate) {
	                            startOffset = tempEnd;
	                            continue;
	                        }
	                        startOffset = tempStart;
	                    }
	                    break;
	                }

		            while (true) {
		                // Trims the end of the last range only. The names are swapped: tempStart
		                // holds the paragraph's end offset and tempEnd its start. An empty
		                // paragraph (length 1) with no getBNIndex at or above zero moves the end
		                // back to its start and the loop repeats, so trailing empty paragraphs are
		                // left out. The loop stops at startOffset or at the previous object
		                // offset.
		                Paragraph e =  doc.getParagraph(endOffset - 1);
		                long tempStart = e.getEndOffset(doc);
		                long tempEnd = e.getStartOffset(doc);
		                if (tempStart - tempEnd!=1) {
		                    int c1 = asm.getBNIndex(e.getAttributes());
		                    // The range ends exactly at a non-empty paragraph's end. With no
		                    // getBNIndex the paragraph mark is dropped (end minus 1); with one the
		                    // mark stays in the range.
		                    if (tempStart == endOffset && c1 < 0) {
		                        endOffset = endOffset - 1;
		                        break;
		                    } else if (tempStart == endOffset && c1 >= 0) {
		                        endOffset = tempStart;
		                    }
		                    break;
		                } else {
		                    int c2 = asm.getBNIndex(e.getAttributes());
		                    if (c2 >= 0) {
		                        endOffset = tempStart;
		                        break;
		                    } else if (tempEnd <= startOffset) {
		                        endOffset = tempEnd;
		                        break;
		                    } else if (tempEnd <= preObdate) {
		                        endOffset = preObdate;
		                        break;
		                    } else {
		                        endOffset = tempEnd;
		                    }
		                }
		            } 
		        }
		        // The adjustments above can leave endOffset equal to startOffset, giving a
		        // zero-length call.
		        doc.setLeafAttributes(startOffset, endOffset-startOffset, style);
	 		}
	 		widget.startViewEvent();

		widget.fireUndoableEditUpdate("\u9ad8\u4eae\u663e\u793a");

	 	   	AttrApplier.refreshAttributes(widget);
		actionEnd(widget, 15);		
		}

	}
	
	public void barIncreaseIndent(STWord widget, boolean indentByPoint, boolean secondaryIndent){
		increaseIndent(widget, widget.getSelectionArray(), indentByPoint, secondaryIndent);
	}
	
	/**
	 * 选中文字倾斜(在没有选中文字的情况下,对输入属性进行设置
	 */
	public void barItalic(STWord widget){
		Document2 doc=widget.getDocument();
		AttributeSet attr=null;
		if(widget.getSelectionArray()!=null){
			attr=doc.getLeaf(widget.getSelectionStart());
		}else{
			attr=widget.getInputAttributes();
		}
 		STAttrStyleManager asm=doc.getAttributeStyleManager();
  		this.barItalic(widget, !asm.isItalic(attr, doc.getParagraph(widget.getSelectionStart())));
	}

	@Override
	public void barItalic(STWord widget,boolean value){
		widget.initActiveCompoundEdit();
		widget.repaint(((WPCaretControl) widget.getCaret()).getCaretBounds());
 		STAttrStyleManager asm=widget.getDocument().getAttributeStyleManager();
 		long[] range=widget.getSelectionArray();
 		AttributeSet attr=null;
 		if(range!=null&&(range.length>=range[0]*2+2)){
 			attr=new SimpleAttributeSet();
 		}else{
 			attr=widget.getInputAttributes();
 		}
 		asm.setItalic((SimpleAttributeSet)attr, value);
		asm.setItalicComplexText((SimpleAttributeSet)attr, value);
 		if(!actionBegin(widget,1023))
 			return;
 		setLeafAttributes(widget,widget.getSelectionArray(),attr,false);
 	   	widget.fireUndoableEditUpdate(CommandLabels.FONT_ITALIC);
      	AttrApplier.refreshAttributes(widget);
      	actionEnd(widget,(range!=null&&(range.length>=range[0]*2+2))?15:4);		
     	AttrApplier.updateInputAttributes(widget);	
	}

	/**
	 * 段落排列设置行间距
	 */
	public void barLineSpace(STWord widget,float lineSpace){
		if(!actionBegin(widget,1023))
			return;
   		widget.initActiveCompoundEdit();
   		STAttrStyleManager asm=widget.getDocument().getAttributeStyleManager();
   		SimpleAttributeSet attr=new SimpleAttributeSet();
   		// The values 1, 1.5 and 2 map to types 0, 1 and 2. Any other value uses type 5 with the
   		// value stored, for example 1.2 becomes type 5 with value 1.2.
   		if(lineSpace==1){
   			asm.setParaLineSpaceType(attr,0);
   		}else if(lineSpace==1.5){
   			asm.setParaLineSpaceType(attr,1);
   		}else if(lineSpace==2){
   			asm.setParaLineSpaceType(attr,2);
   		}else{
   			asm.setParaLineSpaceType(attr,5);
   			asm.setParaLineSpaceValue(attr,lineSpace);
   			
   		}
 		
  		setParagraphAttributes(widget,widget.getSelectionArray(), attr);

     	widget.fireUndoableEditUpdate(CommandLabels.PARAGRAPH_SPACE);
     	actionEnd(widget, 15);		
	}

	public void barNextChangeOrComment(STWord widget){

	}
	/**
	 * 转到下一个批注
	 */
	@Override
	public void barNextComment(STWord widget){
 		Document2 doc=widget.getDocument();
 		CommentHandler ch=(CommentHandler)doc.getHandler(3);
 		
 		EditableObject o=ch.getEditCommentShape(widget);
		widget=FUtilities.stopEditingComment(widget, 1);

		ContentTypeUtil.getInstance().setActiveWord(widget);
 		
 		actionBegin(widget,1022);
 		widget.stopViewEvent();
		widget.initActiveCompoundEdit();
		long selectionIndex=widget.getSelectionEnd();
		ch.nextCommentOrChange(widget, selectionIndex, (o==null ? -1 :o.getId()));
		widget.startViewEvent();
 		actionEnd(widget, 15);
	}
	public void barReduceIndent(STWord widget,boolean indentByPoint,boolean secondaryIndent){
		reduceIndent(widget, widget.getSelectionArray(), indentByPoint, secondaryIndent);
	}

	/**
	 * 拒绝全部修订
	 */
	@Override
	public void barRefuseAll(STWord widget){
		actionBegin(widget, 1023);
		widget.initActiveCompoundEdit();
		widget.stopViewEvent();
		WPDocument doc = (WPDocument)widget.getDocument();
		RevisionEditor tracker = doc.getRevisionTracker();
		long offset = widget.getCaret().getDot();
		long startOffset;
		// The start offset is taken before rejecting revisions. Header and footer areas use their
		// own paragraph start; other areas use the area start.
		if(WpTextUtils.getAreaType(offset)==1152921504606846976L) {
			Paragraph para=doc.getHeader(offset);
			startOffset=para.getStartOffset(doc);
		} else if(WpTextUtils.getAreaType(offset)==2305843009213693952L ){
			Paragraph para=doc.getFooter(offset);
			startOffset=para.getStartOffset(doc);
		}else{
			startOffset=doc.getAreaStartOffset(offset);
		}
		tracker.rejectAllRevisions();

		WPShapeMediator mediator=(WPShapeMediator) widget.getMediator();
		if(mediator !=null)
			mediator.synchronizeState(ShapeUtils.expandGroups(mediator.getSelectedObjects()));
         widget.startViewEvent();

		// If the caret's area type is one of these two and its end note or footer count is now
		// zero, the caret falls back to offset 0.
		if (WpTextUtils.getAreaType(startOffset)==4611686018427387904L
				&& doc.getEndNoteCount() == 0) {
			startOffset = 0;
		} else if (WpTextUtils.getAreaType(startOffset)==3458764513820540928L
				&& doc.getFooterCount() == 0) {
			startOffset = 0;
		}
		widget.getCaret().setDot(startOffset);

		// The caret goes to 0 when no area element remains at the chosen offset, or when the
		// offset is in area index 5 in a text component without a text box there.
		if (WpTextUtils.getAreaElement(doc, startOffset) == null) {
            widget.getCaret().setDot(0);
        }

        if (ControlUtil.getAreaIndex(startOffset) == 5
                && ControlUtil.isTextComponent(widget.getComponentType())) {
            if (WPShapeUtil.getTextBoxByOffset(doc, startOffset) == null) {
                widget.getCaret().setDot(0);
            }
        }
		actionEnd(widget, 15);
		// The undo entry is fired after actionEnd here, the reverse of the other actions.
		widget.fireUndoableEditUpdate("\u62d2\u7edd\u4fee\u8ba2");
	}
	
	/**
	 * 对FT表单中选中区域进行排序
	 */
	@Override
    public void barSortFTTable(STWord widget, boolean ascend) {
        if (!actionBegin(widget, 1023)) {
            return;
        }

        widget.initActiveCompoundEdit();

        long[] ranges = FTControlUtil.getSuitedRange(widget);
        // A collapsed range uses its offset. Otherwise the last range's end minus 1 is used, which
        // stays inside the table.
        long offset = (ranges[0] == ranges[1] ? ranges[0] : ranges[ranges.length - 1] - 1);
        Document2 doc = widget.getDocument();
        FTModel table = (FTModel) TableUtils.getTableContaining(offset, doc); // 获取该位置所在的table
        boolean result = TableSorter.sortColumns(widget,table, TableControlUtil.getCurrentCellIndex(widget), ascend,
                widget.getSelectionArray2());
        // The caret moves to the table start whether or not the sort succeeded. Only a successful
        // sort adds an undo entry.
        widget.getCaret().moveDot(table.getStartOffset());

		if (result) {
			widget.fireUndoableEditUpdate(ascend ? CommandLabels.ASCEND_SORT : CommandLabels.DESCEND_SORT);
		}
		actionEnd(widget, 15);
		
	}
	
	/**
	 * 修订模式
	 */
	@Override
	public void barTrackChange(STWord widget){ 
		barTrackChange(widget, !widget.getDocument().isTrackRevisions());
	}
	@Override
	public void barTrackChange(STWord widget,boolean value){
		barTrackChange(widget, value, true);
	}
	public void barTrackChange(STWord widget,boolean value,boolean modifyUndo){
		actionBegin(widget, 1023);
		widget.stopViewEvent();
		widget.getDocument().setTrackRevisions(value);
		widget.startViewEvent();
		actionEnd(widget, 15);
	}

	public void barUnderLine(STWord widget){ 
	      
		// Defaults to line type 2, no color, object line type 0 and no font decoration.
		this.barUnderLine(widget, 2, null, 0, false);
	}
	public void barUnderLine(STWord widget,int lineType,com.android.a.a.g lineColor,int objLineType,boolean decorateFont){
		this.barUnderLine(widget, lineType, lineColor, objLineType, decorateFont, true);
	}


}
