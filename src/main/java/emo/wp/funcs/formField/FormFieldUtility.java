/*
 * Static helpers for navigating, checking and filling form fields in a document edited through an
 * STWord. Form fields are recognized by low flags 131, 132 and 133. Most methods get the
 * form-field handler from the document as handler 25 and the general field handler as handler 4.
 * Whether a position can be filled depends on the document content type: type 3 counts everywhere,
 * while type 4 depends on whether the section at that position is protected. checkFormDot computes
 * the caret target for moving to the next or previous form field, and selectFillStateFormField
 * places the caret or selection there, calling checkFormDot and then itself when the caret sits in
 * a protected section.
 */
package emo.wp.funcs.formField;

import emo.commonkit.format.FormatException;
import app.table.action.EditorControl;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.simpletext.segment.TextSegment;
import emo.simpletext.control.STWord;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.model.SimpleAttributeSet;
import emo.ss.formula2.FormulaEvaluator;
import app.wp.control.WPCaretControl;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.field.FieldUtility;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WpTextUtils;

import java.util.Vector;

public class FormFieldUtility {

	/**
	 * Returns true for any field with flag 132 or 133, and for flag 131 unless its form type is 3,
	 * 4 or 5; a null field or any other flag gives false.
	 */
	public static boolean canSelectForFill(STWord word ,TextSegment field){
		FormFieldHandler fieldHandler = (FormFieldHandler) word.getDocument().getHandler(25);
		if(field!=null){
			int fieldType = field.getLowFlags();
			if(fieldType == 131){
				int formType = fieldHandler.getFormType(field);
				if(formType==3 || formType ==4 ||formType ==5){
					return false;
				}
				return true;
			}else if(fieldType == 132){
				return true;
			}else if(fieldType == 133){
				return true;
			}
		}
		return false;
		
	}
	
	/**
	 * Lowercases the whole string and uppercases only its first non-blank character, keeping
	 * leading whitespace; for example "  hELLO wORLD" becomes "  Hello world". A blank string
	 * comes back lowercased but otherwise unchanged.
	 */
	private static String capitalInitial(String src) {
		src = src.toLowerCase();
		String trimmed = src.trim();
		if (trimmed.length() == 0)
			return src;
		char initial = trimmed.charAt(0);
		int index = src.indexOf(initial);
		return src.substring(0, index) + String.valueOf(initial).toUpperCase() + src.substring(index + 1);
	}
	
	/**
	 * 检查书签名是否合法，有两个限制：
	 * 1）	书签名 第一位不能为：数字 或 下划线（_）；
	 * 2）           名称中不能出现空格和功能分隔符
	 */
	public static boolean checkBookmarkNameValid(String bookName) {
		boolean valid = true;
		char first ='9'; //只要不是下划线，就可以为任意数字
		int len = bookName.length();
		
		if (len > 0)
			first = bookName.charAt(0);
		
		// The placeholder first character only matters for an empty name, and an empty name is
		// rejected here anyway; "_tag" and "1tag" also fail, while "tag1" goes on to the character
		// scan.
		if (len ==0 || ( len > 0 && ((first >= '0' && first <= '9') || first == '_'))) {
			return false;
		}
		
		//判断空格和功能分隔符
		for(int i=0;i<len ;i++){
			char c = bookName.charAt(i);
			// A space or any listed punctuation anywhere fails the name, so "my.mark" and "my
			// mark" are rejected; letters, digits, underscores after the first position and
			// non-ASCII characters pass.
			if(c =='-'|| c=='='|| c=='!'|| c=='@'|| c=='#'|| c=='$'|| c=='%'|| c=='^'|| c=='&'|| c=='*'|| c=='('|| c==')'
				||c==' '|| c=='+'|| c=='|'|| c=='\\'|| c=='~'|| c=='`'|| c=='{'|| c=='}' || c=='[' || c==']' || c==';'||c==':'
				||c=='\''|| c=='"'|| c==','|| c=='<'|| c=='>'|| c=='.' || c=='/'|| c=='?')
				return false;
		}
		return valid;
	}
	
	/**
	 * Returns the offset the caret should move to when jumping right or left from caretPos to a
	 * selectable, enabled form field. If nothing qualifies in the requested direction it wraps
	 * around from the document's first field, and in content type 4 it may return the start or end
	 * of an unprotected section instead. If nothing qualifies at all, caretPos itself is returned.
	 */
	public static long checkFormDot(STWord word,long caretPos,boolean right){
		Document2 doc = word.getDocument();
		FieldHandler fieldHandler = (FieldHandler) doc.getHandler(4);
	    FormFieldHandler formFieldHandler = (FormFieldHandler) doc.getHandler(25);
	    int modelType = ContentTypeUtil.getContentType(doc);
        long nextFieldbodyOffset = caretPos;
        TextSegment nextField = null;
        if(right) {
            // The forward search needs the field to start strictly after the caret, so a field
            // starting at the caret is skipped; the fillable-position check is not applied in this
            // direction.
            TextSegment segment=fieldHandler.gotoNextField(nextFieldbodyOffset);
            while(segment!=null){
            	nextFieldbodyOffset = segment.getStartOffset(doc);
            	if(nextFieldbodyOffset>caretPos){
            		if(canSelectForFill(word, segment) && formFieldHandler.isEnabled(segment)){
            			nextField=segment;
            			break;
            		}
            	}
            	segment = fieldHandler.gotoNextField(nextFieldbodyOffset);
            }
        }else {
            // The backward search accepts a field starting at or before the caret, but also needs
            // its start position to be fillable.
            TextSegment pre = fieldHandler.gotoPreField(nextFieldbodyOffset);
            while(pre!=null){
            	nextFieldbodyOffset = pre.getStartOffset(doc);
            	if(nextFieldbodyOffset<=caretPos && isCanFillFormField(word,nextFieldbodyOffset) && canSelectForFill(word, pre) && formFieldHandler.isEnabled(pre)){
         		   nextField=pre;
         		   break;
            	}
                pre = fieldHandler.gotoPreField(nextFieldbodyOffset);
            }
        }
        AttributeStyleManager styleManager = (AttributeStyleManager) doc.getAttributeStyleManager();
        TextSegment firstField=null;
        if(nextField==null){
        	// Nothing matched in the requested direction, so scanning restarts from the first
        	// field returned for argument 64.
        	firstField=fieldHandler.getFirstField(64);
        	TextSegment formFieldSegment = firstField;
        	if(right){
        		while(firstField!=null){
        			long firstPos=firstField.getStartOffset(doc);
        			if(canSelectForFill(word, firstField) && isCanFillFormField(word,firstPos) && formFieldHandler.isEnabled(firstField)){
                  		   nextField=firstField;
                  		   break;
        			}
        			firstField = fieldHandler.gotoNextField(firstPos);
        		}
        		// In content type 4, a wrapped target that lies before the caret in the caret's
        		// own section, or no target at all, sends the caret to the start of the next
        		// unprotected section instead, searching later sections first and then earlier
        		// ones.
        		if(modelType==4){
        			Paragraph currentSection = doc.getSection(caretPos);
        			/**
        			 * 按tab键，可能不能直接跳转到其他域中，需要找到可以跳转的段落
        			 */
        			//下一个控件不为空，并位于停留位置控件所在的段落中
        			if(nextField!=null){
        				Paragraph nextFiledSection = doc.getSection(nextField.getStartOffset(doc));
        				if(currentSection!=null && nextFiledSection!=null 
        						&& currentSection==nextFiledSection && nextField.getStartOffset(doc)<caretPos){
        					int sectionIndex1 = doc.getSectionIndex(caretPos);
        					//重置光标的区域保护状态
        					word.getCaret().setInProtectedSection(false);
        					int sectionCount = doc.getSectionCount(0);
        					for(int i=sectionIndex1+1;i<sectionCount;i++){
        						Paragraph section = doc.getSectionElement(i);
        						if(section!=null && !styleManager.isSectionProtected(section.getAttributes())){
        							return section.getStartOffset(doc);
        						}
        					}
        					for(int i=0;i<sectionIndex1;i++){
        						Paragraph section = doc.getSectionElement(i);
        						if(section!=null && !styleManager.isSectionProtected(section.getAttributes())){
        							return section.getStartOffset(doc);
        						}
        					}
        				}
        			}else{
        				//没有可跳转的控件时，找到其他未保护段落的开始位置
        				if(currentSection==null){
        					// Without a section at the caret there is nowhere to jump, so the
        					// caret stays where it is.
        					return caretPos;
        				}
        				int sectionIndex1 = doc.getSectionIndex(caretPos);
        				word.getCaret().setInProtectedSection(false);
    					int sectionCount = doc.getSectionCount(0);
    					for(int i=sectionIndex1+1;i<sectionCount;i++){
    						Paragraph section = doc.getSectionElement(i);
    						if(section!=null && !styleManager.isSectionProtected(section.getAttributes())){
    							return section.getStartOffset(doc);
    						}
    					}
    					for(int i=0;i<sectionIndex1;i++){
    						Paragraph section = doc.getSectionElement(i);
    						if(section!=null && !styleManager.isSectionProtected(section.getAttributes())){
    							return section.getStartOffset(doc);
    						}
    					}
        			}
        		}
        	}else if(modelType==3 || modelType==4){
        		//向后寻找到最后一个可编辑的控件
        		while(firstField!=null){
        			// formFieldSegment starts as the first field and becomes each enabled field
        			// that follows a selectable, fillable field with a later start offset. When
        			// the walk reaches the final field, that candidate is chosen if it is enabled;
        			// otherwise the walk ends with no target.
        			long firstPos = firstField.getStartOffset(doc);
        			TextSegment nextFieldTmp = fieldHandler.gotoNextField(firstPos);
        			if(nextFieldTmp==null){
        				if(formFieldHandler.isEnabled(formFieldSegment)){
        					nextField = formFieldSegment;
        					break;
        				}else{
        					firstField = nextFieldTmp;
        				}
        			}else{
        				if(canSelectForFill(word, firstField) && isCanFillFormField(word,firstPos) 
            					&& nextFieldTmp.getStartOffset(doc)>firstField.getStartOffset(doc)){
        					if(formFieldHandler.isEnabled(nextFieldTmp)){
               		   			formFieldSegment = nextFieldTmp;
               		   			firstField = formFieldSegment;
        					}else{
        						firstField = nextFieldTmp;
        					}
                   }else{
            		   firstField=nextFieldTmp;
            	   }
        			}
        			
        		}
        		// In content type 4, a candidate after the caret is replaced by the last position
        		// of the nearest unprotected section at or before the caret's section. Failing
        		// that, it uses the nearest unprotected one counting back from the last section.
        		// An end offset of 10 yields 9, and 0 stays 0.
        		if(modelType==4 && nextField!=null && formFieldSegment.getStartOffset(doc)>caretPos){
        			if(doc.getSection(caretPos)==null){
        				return caretPos;
        			}
        			int curSectionIndex = doc.getSectionIndex(caretPos);
        			for(int i=curSectionIndex;i>=0;i--){
        				Paragraph section = doc.getSectionElement(i);
        				if(section!=null && !styleManager.isSectionProtected(section.getAttributes())){
        					long endOffset = section.getEndOffset(doc);
        					return endOffset!=0?endOffset-1:0l;
        				}
        			}
        			int sectionCount = doc.getSectionCount(0)-1;
        			for(int i=sectionCount;i>curSectionIndex;i--){
        				Paragraph section = doc.getSectionElement(i);
        				if(section!=null && !styleManager.isSectionProtected(section.getAttributes())){
        					long endOffset = section.getEndOffset(doc);
        					return endOffset!=0?endOffset-1:0l;
        				}
        			}
        		}
        	}
        }
        if(nextField!=null){
           return nextField.getStartOffset(doc);
        }
        return caretPos;
	}
	/**
	 * Opens a compound edit and pauses view events, then replaces the content of a numeric text
	 * form field when its value does not evaluate to plain digits. The value is the filled text,
	 * or the field's default when nothing is filled. A FormatException during evaluation leaves
	 * the value null, so nothing is replaced.
	 */
	public static void checkNumberTextForm(STWord word,TextSegment field){
		word.initActiveCompoundEdit();
		word.stopViewEvent();
		Document2 doc = word.getDocument();
		FormFieldHandler fieldHandler = (FormFieldHandler) doc.getHandler(25);
		String sourceTxt = fieldHandler.getTextFormFillingVal(field);
		String formaterTxt = sourceTxt==null?fieldHandler.getDefaultText(field):sourceTxt;
		if(formaterTxt!=null){
			Object value = null;
			try{
				value = FormulaEvaluator.evaluateSimple(formaterTxt);
			}catch(FormatException e){
				
			}
			//将多余的非数字字符去除
			if(value instanceof String){
				boolean notOnlyNumb = false;
				if(value!=null){
					String valTmp = (String) value;
					int len= valTmp.length();
					for(int i=0;i<len;i++){
						char c = valTmp.charAt(i);
						if((c>=48&& c<=57) || c==8 || c ==	'\n' || c=='\r'){
						}else{
							notOnlyNumb =true;
							break;
						}
					}
				}
				if(notOnlyNumb){
					long pos = field.getBodyOffset(doc);
					// Removes the body from its body offset up to but not including the field's
					// last position, then inserts the new text with input attributes marked as
					// field content.
					word.remove(pos, field.getEndOffset(doc)-pos-1,true,true,false);
					AttributeSet2 inputAttr = word.getInputAttributes();
					doc.getAttributeStyleManager().setIsField((SimpleAttributeSet)inputAttr, true);
					//替换成控件中的数字字符
					String showTxt = getNumberString(formaterTxt);
					if(showTxt == null || showTxt.length()==0)
						showTxt = String.valueOf(0);
					word.insertString(pos, showTxt, inputAttr);
					fieldHandler.setTextFormFillingVal(field, showTxt);
					// View events are resumed and the undoable edit is fired under a fixed name
					// only on this replacement path.
					word.startViewEvent();
					word.fireUndoableEditUpdate("\u8bbe\u7f6e\u7a97\u4f53\u57df\u683c\u5f0f");
				}
			}
		}
	}
	
	/**
	 * 检测文本字段型窗体域是否符合条件
	 * 当域的的类型为数字型： 采用公式计算忽略掉非数字字符
	 */
	public static void checkTextFormField(STWord word){
		Document2 doc = word.getDocument();
		FormFieldHandler fieldHandler = (FormFieldHandler) doc.getHandler(25);
		Vector<TextSegment> allFields = fieldHandler.getAllFormFields();
		if(allFields!=null && allFields.size()>0){
			for(TextSegment field:allFields){
				if(field!=null){
					int fieldType = field.getLowFlags();
					// Only flag 131 fields with form type 1 are treated as numeric and passed to
					// checkNumberTextForm.
					if(fieldType == 131){
						int formType = fieldHandler.getFormType(field);
						if(formType==1){
							//处理数字类型的控件
							checkNumberTextForm(word,field);
						}	
					}
				}
			}
		}
	}	
	
	/**
	 * Applies case or kana conversion by format type: 0 upper, 1 lower, 2 first letter only, 3
	 * each word via FieldUtility, 4 half-width kana, 5 full-width kana. Null, empty or any other
	 * type returns the input unchanged.
	 */
	public static String getFormatedText(int formatType,String originalString){
		if(originalString == null || originalString.length() == 0)
			return originalString;
		if(formatType == 0){
			return originalString.toUpperCase();
		}else if(formatType == 1){
			return originalString.toLowerCase();
		}else if(formatType == 2){
			return capitalInitial(originalString);
		}else if(formatType == 3){
			return FieldUtility.capitialWordFirst(originalString);
		}else if(formatType == 4){
			return WpTextUtils.toHalfWidthKana(originalString);
		}else if(formatType == 5){
			return WpTextUtils.toFullWidthKana(originalString);
		}
		return originalString;
	}
	/**
	 * Keeps only ASCII digits and dots, in order, so "$1,234.50" gives "1234.50" and "abc" gives
	 * ""; null or whitespace-only text is returned as is.
	 */
	public static String getNumberString(String text){
		if(text!=null && text.trim().length()>0){
			String numberString="";
			for(int i=0;i<text.length();i++){
				char c = text.charAt(i);
				if(c>=48 && c<=57 || c=='.'){
					numberString = numberString.concat(String.valueOf(c));
				}
			}
			return numberString;
		}
		return text;
	}
	
	/**
	 * True when handler 25 finds a field for the start-to-end range and that field has a
	 * form-field flag.
	 */
	public static boolean hasFormField(STWord word,long start,long end){
		Document2 doc = word.getDocument();
		FormFieldHandler fieldHandler = (FormFieldHandler) doc.getHandler(25);
		TextSegment field = fieldHandler.getField(word, start, end);
		if(field!=null){
			int fieldType = field.getLowFlags();
			if(fieldType==131 || fieldType==132 || fieldType==133){
				return true;
			}
		}
		return false;
	}	
	
	/**
	 * True for any position in content type 3, or when the section at the position is protected,
	 * which isSectionProtect reports only in content type 4.
	 */
	public static boolean isCanFillFormField(STWord word,long position){
		return isSectionProtect(word.getDocument(),position) || ContentTypeUtil.getContentType(word.getDocument())== 3;
	}
	
	/**
	 * Fill mode applies when the content type is 3 or the caret's section is protected, and only
	 * if the document holds at least one form field.
	 */
	public static boolean isFillFormField(STWord word){
		if(ContentTypeUtil.getContentType(word.getDocument())== 3 || isSectionProtect(word.getDocument(),word.getCaret().getDot())){
			FormFieldHandler handler = (FormFieldHandler) word.getDocument().getHandler(25);
			Vector<TextSegment> fields = handler.getAllFormFields();
			return fields!=null && fields.size()>0; 
		}
		return false;
	}
	
	/**
	 * 判断位置所在的受保护段落中是否有窗体域
	 */
	public static boolean isFillSectionForm(Document2 doc,long position){
		if(isSectionProtect(doc, position)){
			FieldHandler fieldHandler = (FieldHandler) doc.getHandler(4);
			Paragraph section = doc.getSectionElement(doc.getSectionIndex(position));
			// Fields are collected over the whole section, from its start offset for the length up
			// to its end offset.
			TextSegment[] fields = fieldHandler.getFields(section.getStartOffset(doc), section.getEndOffset(doc) - section.getStartOffset(doc));
			if(fields!=null && fields.length>0){
				for(int i=0;i<fields.length;i++){
					if(isFormField(fields[i]))
						return true;
				}
			}
		}
		return false;
	}

	public static boolean isFormField(TextSegment field){
		if(field!=null){
			int fieldType = field.getLowFlags();
			if(fieldType == 131  || fieldType == 132 || fieldType == 133){
				return true;
			}
		}
		return false;		
	}
	
	/**
	 * Only content type 4 checks section protection; every other content type reports false
	 * regardless of position.
	 */
	public static boolean isSectionProtect(Document2 doc,long position){
		int contentType = ContentTypeUtil.getContentType(doc);
		if(contentType==4){
			Paragraph section = doc.getSectionElement(doc.getSectionIndex(position));
			AttributeStyleManager styleManager = (AttributeStyleManager) doc.getAttributeStyleManager();
			if(styleManager.isSectionProtected(section.getAttributes())){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Places the caret or a selection on a fillable form field and records the chosen field's
	 * start through setFormFieldSelectOffset. nextFillField asks for a whole text field to be
	 * selected rather than just placing the caret.
	 */
	public static void selectFillStateFormField(STWord word ,boolean nextFillField){
		Document2 doc = word.getDocument();
		//tab后停留在可编辑区域的光标偏移量
		WPCaretControl caret = (WPCaretControl) word.getCaret();
		long offset = caret.getDot();
		FormFieldHandler formFieldHandler = (FormFieldHandler) word.getDocument().getHandler(25);
		TextSegment curField = formFieldHandler.getFormField(word, offset);
		if(curField!=null && isCanFillFormField(word, offset) && formFieldHandler.isEnabled(curField)){
			// An existing selection is left alone and nothing is recorded.
			if(word.getSelectionArray()!=null){
				return ;
			}
			int fieldType = curField.getLowFlags();
			if(fieldType == 131){
				//选中整个控件
				if(nextFillField && canSelectForFill(word, curField)){
					selectWithoutScoll(word, curField.getStartOffset(doc), curField.getEndOffset(doc));
				}else
				if(formFieldHandler.getTextFormFillingVal(curField)!=null && !"     ".equals(formFieldHandler.getTextFormFillingVal(curField))
						|| offset==curField.getStartOffset(doc) || offset==curField.getEndOffset(doc)){
					caret.moveTo(offset);
					caret.setCaretVisible(true);
				}
			}else{
				caret.moveTo(offset);
			}
		}else{
			FieldHandler fieldHandler = (FieldHandler) doc.getHandler(4);
			TextSegment segment = fieldHandler.getFirstField(64);
			int modeType = ContentTypeUtil.getContentType(doc);
			// Content type 3: the first selectable, fillable, enabled field becomes the target. A
			// text field is selected whole when nextFillField is set and it is selectable, or when
			// its value is null or five spaces; a filled one gets the caret at its start.
			if(modeType==3){
			//直接向后选取窗体域
				TextSegment fld = curField;
				while(segment!=null){
					long firstPos=segment.getStartOffset(doc);
					if(canSelectForFill(word, segment) && isCanFillFormField(word,firstPos) && formFieldHandler.isEnabled(segment)){
                		   fld=segment;
                		   break;
         			}
					segment = fieldHandler.gotoNextField(firstPos);
				}if(fld!=null){
					curField = fld;
					if(fld.getLowFlags()==131){
						if(nextFillField && canSelectForFill(word, fld) || formFieldHandler.getTextFormFillingVal(fld)==null
								|| "     ".equals(formFieldHandler.getTextFormFillingVal(fld))){
							selectWithoutScoll(word, fld.getStartOffset(doc), fld.getEndOffset(doc));
						}else{
							offset = fld.getStartOffset(doc);
							caret.moveTo(offset);
							caret.setCaretVisible(true);
						}
					}else{
						caret.moveTo(offset);
					}
				}
			}else if(modeType==4){
				Paragraph currentSection = doc.getSection(offset);
				if(currentSection != null){
					AttributeStyleManager styleManager = (AttributeStyleManager) doc.getAttributeStyleManager();
					// An unprotected section keeps the caret where it is. A protected one moves
					// the caret to checkFormDot's target and repeats the selection with
					// nextFillField false, returning before this call records anything.
					boolean sectionProtected = styleManager.isSectionProtected(currentSection); 
					if(!sectionProtected){
						caret.moveTo(offset);
						caret.setCaretVisible(true);
						return;
					}else{
						caret.moveTo(checkFormDot(word, offset, true));
						selectFillStateFormField(word,false);
						return;
					}
				}
			}
		}
		
		if(curField!=null){
			word.setFormFieldSelectOffset(curField.getStartOffset(doc));
		}
	}
	/**
	 * Selects from start to end without scrolling the view: the dot is set with scrolling locked,
	 * then extended with auto-scroll off, and both settings are restored afterwards. When start
	 * equals end only the caret is placed, and scroll lock is still cleared.
	 */
	public static void selectWithoutScoll(STWord word ,long start,long end){
		EditorControl caretControl = word.getCaret();
		if(caretControl!=null){
			if(start!=end){
				caretControl.setScrollLocked(true); // choice: suppressing the scroll is the caret's scroll lock (setScrollLocked/isScrollLocked pair); twin: TextFrameUtil.selectWithoutScoll
			}
			caretControl.setDot(start);
			caretControl.setScrollLocked(false);
			if(start!=end){
				caretControl.setAutoScroll(false);
				caretControl.moveDot(end);
				caretControl.setAutoScroll(true);
			}
		}
	}
}
