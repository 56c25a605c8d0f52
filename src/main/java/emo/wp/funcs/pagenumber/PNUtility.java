package emo.wp.funcs.pagenumber;

import app.ui.widget.CharFormat;
import emo.editor.control.EditableObject;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.RootView;
import emo.resource.object.wpconstants.WpmodelObj;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.table.TableHelper;
import app.wp.control.ControlUtil;
import emo.wp.fieldformat.FieldFormatTables;
import emo.wp.funcs.field.FieldUtility;
import emo.wp.funcs.list.BNUtility;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.layout.DocumentView;
import emo.wp.layout.FlowRootView;
import emo.wp.layout.ParagraphView;
import emo.wp.layout.ViewUtil;
import emo.wp.model.AttributeStyleManager;

/**
 * 页码处理类
 *
 */

public class PNUtility {
	// 自动缩进的缩进值
	private static final float INDENT = 18.0F;

	/**
	 * 取得页码的文本
	 * 
	 * @param pageNum
	 *            页码
	 * @param format
	 *            页码的相关格式
	 * @param pvp
	 *            所在的段落的view
	 * @return
	 */
	public static String getPageNumStr(int pageNum, CharFormat format,
			ParagraphView pvp) {
		if (format == null) {
			return String.valueOf(pageNum);
		}
		int index = FieldUtility.getNumberFormat(format.getFormat());
		if (index == -1) {
			index = 0;
		}
		
		String pageNumStr = FieldUtility.getFormatedNum(index, pageNum);
		
		if (format.isIncludeChapter() && pvp != null) {
			AttributeStyleManager manager = (AttributeStyleManager) pvp.getDocument()
					.getAttributeStyleManager();
			DocumentView doView = (DocumentView) pvp.getParent();
			if (doView == null) {
				return pageNumStr;
			}
			if (!doView.isLayoutFinished()&&!isFlag) {
				return pageNumStr;
			}
			long start = 0;
			start = pvp.getEndOffset(pvp.getDocument());
			if (start > 0) {
				pageNumStr = PNUtility.getBNText(start - 1, format,
						manager, pageNumStr, pvp.getDocument(), pvp);
			}
		}
		return pageNumStr;
	}
	/**
	 * 取得页码的文本
	 * 
	 * @param pageNum
	 *            页码号
	 * @param format
	 *            页码的相关格式
	 * @param layoutView
	 *            页码所在的view
	 * @param index
	 *            数字格式，小于0时从格式开关中取得
	 * @return String 返回页码文本
	 */
	public static String getPageNumStr (int pageNum , CharFormat format,LayoutView layoutView, int index) {
		if(format == null)
			return String.valueOf(pageNum);
		if (index < 0) {
			index = FieldUtility.getNumberFormat(format.getFormat());
		}
		if(index == -1) 
			index = 0;
		String numberFormat = FieldUtility.getNumberPictureFormat(format.getFormat());
		String pageNumStr;
		if(numberFormat == null)
			pageNumStr = FieldUtility.getFormatedNum(index, pageNum);
		else 
			pageNumStr = FieldUtility.getFormatedNumberPicture(numberFormat, pageNum);
		if(format.isIncludeChapter()) {
			AttributeStyleManager  manager = (AttributeStyleManager)layoutView.getDocument().getAttributeStyleManager();
			ParagraphView pview = ViewUtil.findContainerParent(layoutView); // choice: the page (type 8 or 53) above the view, as ViewUtil.findContainerParent walks it
			if(pview != null) {
				DocumentView dView = (DocumentView)pview.getParent();
				if(dView != null) {
					if(!dView.isLayoutFinished()&&!isFlag) {
						return pageNumStr;
					}
				}else {
					return pageNumStr;
				}
				long  offset = 0;
				LayoutView tabView = pview.getLastChild();
				while(tabView != null) {
					if(tabView.getType() == 3) {
						offset = tabView.getElemEnd(layoutView.getDocument());
						break;
					}
					tabView = tabView.getLastChild();
				}
				if(offset > 0) {
					pageNumStr = PNUtility.getBNText(offset-1, format, manager, pageNumStr, layoutView.getDocument(),pview);
				}
			}
		}
		return pageNumStr;
	}
	
	/**
	 * 为真时即使排版未完成也计算章节编号
	 */
	private static boolean isFlag = false;

	/**
	 * 根据域开关取得偏移量处的页码文本
	 * 
	 * @param offset
	 *            偏移量
	 * @param switchStr
	 *            域开关
	 * @param document
	 *            文档模型
	 * @return result 返回页码的文本
	 */
	public static String getPageNumStr (long offset, String switchStr,
			Document2 document) {
		String result = null;
		STWord content = ContentTypeUtil.getCurrentWord();
		if(content == null) {
			int pageNum = FieldUtility.getPageNumber(switchStr);
			return "" + (pageNum + 1);
		}
		EditableObject curObject;
		if (ControlUtil.isComponentOffset(content.getComponentType(), offset)) {
			curObject = TableHelper
					.findObjectInWord(content, offset);
			if (curObject != null
					&& (curObject.getType() == 7 || curObject
							.getType() == 1)){
				offset = WPShapeUtil.getShapeOffset(document, curObject);
			} else {
				offset = 0;
			}
		}
		int pageNum;
		ParagraphView localView = ViewUtil.getParagraphViewAt(content, offset, false);
		int number = 0;
		if (localView != null) {
			RootView rootView = localView.getRoot();
			number = rootView.getType() == 47 ? localView
					.getEndIndex() : localView.getStartIndex();
		}
		pageNum = number
				+ FieldUtility.getPageNumber(switchStr);
		result = String.valueOf(pageNum);
		int valueSwitch = FieldUtility.getNumberFormat(switchStr);
		if (valueSwitch != -1) {
			result = FieldUtility.getFormatedNum(valueSwitch, pageNum);
		} else {
			Paragraph paragraph = document.getSection(offset);
			if (paragraph == null) {
				return result;
			}
			AttributeSet2 attribute = paragraph.getAttributes();
			AttributeStyleManager manager = (AttributeStyleManager) document
					.getAttributeStyleManager();
			CharFormat format = manager.getPageNumberFormat(attribute);
			if (format == null) {
				return result;
			}
			int index = FieldUtility.getNumberFormat(format
					.getFormat());
			if (index == -1) {
				index = 0;
			}
			result = FieldUtility.getFormatedNum(index, pageNum);
			if (format.isIncludeChapter()) {
				result = PNUtility.getBNText(offset, format, manager,
						result, document,localView);
			}
		}
		return result;
	}

	/**
	 * 按所在节的页码格式取得页码的文字
	 * @param pageNum
	 * @param offset
	 * @param content
	 * @return result
	 */
	public static String getPageNumStr_ForOthers(int pageNum, long offset,
			STWord content) {
		String result = null;
		if (offset < 0) {
			return String.valueOf(pageNum);
		}
		Paragraph paragraph = null;
		Document2 document = content.getDocument();
		if(offset > 1152921504606846976L && offset < 2305843009213693952L)
			paragraph = ControlUtil.getCurrentSection(content);
		else
			paragraph = document.getSection(offset);
		if (paragraph == null) {
			return String.valueOf(pageNum);
		}
		AttributeSet2 attribute = paragraph.getAttributes();
		AttributeStyleManager manager = (AttributeStyleManager) document
				.getAttributeStyleManager();
		CharFormat format = manager.getPageNumberFormat(attribute);
		if (format == null) {
			return String.valueOf(pageNum);
		}
		if(format.getFormat().equals("" + " "
				+"\\* Arabic")){
			return String.valueOf(pageNum);
		}
		int index = FieldUtility.getNumberFormat(format
				.getFormat());
		if (index == -1) {
			index = 0;
		}
		result = FieldUtility.getFormatedNum(index, pageNum);
		return result;
	}

	/**
	 * 取得LayoutView所在的页的view
	 * 
	 * @param layoutview
	 * @return
	 */
	public static ParagraphView getPageView(LayoutView layoutview) {
		ParagraphView vpage = null;
		FlowRootView frootView = null;
		LayoutView root = null;
		while (layoutview != null) {
			int type = layoutview.getType();
			if (type == 8 || type == 53) {
				vpage = (ParagraphView) layoutview;
				break;
			} else if (type == 18) {
				frootView = (FlowRootView) layoutview;
			}
			layoutview = layoutview.getParent();
		}
		if (vpage == null && frootView != null) {
			long offset = frootView.getStartPosition();
			root = frootView.getParentPage().getChildView();
			while (root != null) {
				if (root.getType() == 10) {
					root = ((RootView) root).getViewByOffset(offset);
					if (root != null) {
						vpage = ViewUtil.findContainerParent(root); // choice: as at getPageView's own walk, the type 8 or 53 view above
						break;
					} else {
						break;
					}
				}
				root = root.getNextView();
			}
		}
		return vpage;
	}

	/**
	 * 对起始结束范围内的节，若页码格式有效则取消自动编号并将起始页码设置为1
	 * 
	 * @param document
	 * @param paragraph
	 * @param startOffset
	 * @param endOffset
	 * @return
	 */
	public static boolean resetPageNumber(Document2 document,
			Paragraph paragraph, long startOffset, long endOffset) {
		AttributeStyleManager manager = (AttributeStyleManager) document
				.getAttributeStyleManager();
		CharFormat format = manager.getPageNumberFormat((AttributeSet2) paragraph);
		if (format == null || !format.isEnabled()) {
			return false;
		}
		CharFormat format2 = (CharFormat) format.clone();
		format2.setContinuous(false);
		format2.setStartNumber(1);
		SimpleAttributeSet attrs = new SimpleAttributeSet();
		manager.setBorder(attrs, format2); // choice: setBorder stores the page number format (key 144) that getPageNumberFormat reads
		document.setSectionAttributes(startOffset, endOffset, attrs);
		return true;
	}

	/**
	 * @param isFlag
	 *            the isFlag to set
	 */
	public static void setFlag(boolean isFlag) {
		PNUtility.isFlag = isFlag;
	}

	// 在页码前加上章节编号，找不到编号时返回原页码文本
	public static String getBNText(long offset, CharFormat format,
			AttributeStyleManager manager, String pageNumStr,Document2 document,LayoutView vpRoot) {
		String text = pageNumStr;
		int index = format.getChapterStyle();
		int nIndex = BNUtility.getListIndexInStyle(document, index + 1);
		if (nIndex < 0) {
			return text;
		}
		text = "";
		long curOffset = offset;
		// 先往前找
		while (curOffset >= 0) {
			Paragraph paragraph = document.getParagraph(curOffset);
			if (paragraph == null)
				break;
			long start = paragraph.getStartOffset(document);
			if (vpRoot != null && start > vpRoot.getStartOffset(document)
					&& document.getChar(start) == '\u000F') {
				curOffset = start - 1;
				continue;
			}
			int bnIndex = manager.getShowBNIndex(paragraph);
			int baseAttr = manager.getBasedStyle(paragraph);
			String styleName = manager.getStyleName(baseAttr);
			if (bnIndex == nIndex
					&& WpmodelObj.HEADINGSTYLEDATA[index].equals(styleName)) {
				text = BNUtility.getSpecialListText(document, manager, paragraph, 3);
				if (text.length() > 0)
					break;
			}
			curOffset = start - 1;
		}
		// 前面找不到再往后找
		if (text.length() <= 0) {
			long areaEndOffset = document.getAreaEndOffset(offset);
			while (offset < areaEndOffset) {
				Paragraph paragraph = document.getParagraph(offset);
				if (paragraph == null)
					break;
				AttributeSet2 attributes = paragraph.getAttributes();
				int bnIndex = manager.getBNIndex(attributes);
				int baseAttr = manager.getBasedStyle(paragraph);
				String styleName = manager.getStyleName(baseAttr);
				if (bnIndex == nIndex
						&& WpmodelObj.HEADINGSTYLEDATA[index].equals(styleName)) {
					text = BNUtility.getSpecialListText(document, manager, paragraph, 3);
					if (text.length() > 0)
						break;
				}
				offset = paragraph.getEndOffset(document);
			}
		}
		if (text.length() > 0) {
			String chapSign = text;
			String splitSign = FieldFormatTables.Separators[format
					.getSeparator()];
			text = chapSign.concat(splitSign).concat(pageNumStr);
		} else {
			text = pageNumStr;
		}
		return text;
	}

	/**
	 * 获取段落所处的章节的模式
	 * 
	 * @param document
	 * @param paragraph
	 * @return
	 */
	public static int getChapStyleID(Document2 document, Paragraph paragraph) {
		AttributeSet2 attributes = paragraph.getAttributes();
		AttributeStyleManager stylemanager = (AttributeStyleManager) document
				.getAttributeStyleManager();
		CharFormat format = stylemanager.getPageNumberFormat(attributes);
		int styleId = format.getChapterStyle();

		if (styleId < 0) {
			styleId = -1;
		} else {
			styleId++;
		}
		return styleId;
	}
	
	//设置首行缩进
	private static void setParaFirstLineIndent(Document2 document, long offset) {
        AttributeSet2 attrs = document.getParagraph(offset).getAttributes();
        AttributeStyleManager manager = (AttributeStyleManager) document.getAttributeStyleManager();
        if (manager.getParaSpecialIndentType(attrs)==1 &&
        		manager.getParaSpecialIndentValue(attrs)>INDENT)
        	return;
        SimpleAttributeSet mattrs = new SimpleAttributeSet();
        manager.setParaSpecialIndentType(mattrs, 1);
        manager.setParaSpecialIndentValue(mattrs, INDENT);
        document.setParagraphAttributes(offset, 1, mattrs);
    }
	
	//右缩进
	private static void setParaRightIndent(Document2 document, long offset) {
        AttributeSet2 attrs = document.getParagraph(offset).getAttributes();
        AttributeStyleManager manager = (AttributeStyleManager) document.getAttributeStyleManager();
        if (manager.getParaRightIndent(attrs) >= INDENT)
            return;
        SimpleAttributeSet mattrs = new SimpleAttributeSet();
        manager.setParaRightIndent(mattrs, INDENT);
        document.setParagraphAttributes(offset, 1, mattrs);
    }
	
	//设置自动段落缩进
	public static void setParaIndent(Document2 document, long offset, byte indentType) {
        switch (indentType) {
            case 0:
                setParaFirstLineIndent(document, offset);
                break;
            case 2:
                setParaRightIndent(document, offset);
                break;
            case 3:
            case 4:
                setParaFirstLineIndent(document, offset);
                setParaRightIndent(document, offset);
                break;
            default:
                return;
        }
    }
}
