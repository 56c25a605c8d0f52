package emo.fc.export2;

import com.android.a.a.g;
import emo.book.model.SheetView;
import app.table.model.TableModel;
import emo.book.text.para.Paragraph;
import emo.commonkit.font.FontDescriptor;
import emo.commonkit.format.NumberParser2;
import emo.commonkit.link.FileLink;
import emo.document.attribute.constant.DefaultAttrs;
import app.doors.CellRange;
import app.doors.DoorsRecord;
import emo.fc.export.ColorUtil;
import emo.fc.export.NodeInfo;
import emo.fc.html.DocumentState;
import emo.fc.html.StyleParser;
import emo.fc.para.ParaAttributes;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.SimpleAttributeSet;
import emo.style.IntArrayList;
import emo.style.TextStyle;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Element;

public abstract class AbstractDocumentLoader
{

	protected HashMap<String, Element> elementsByAlias;

	private int depth;

	private NodeInfo current;

	private SheetView attributeSink;

	private DoorsRecord attrSource;

	private TextStyle borderAttrs;

	private IntArrayList boundsFlags;
	
	private Vector<CellRange> cellList;

	private IntArrayList blockLengths;
	
	public WPDocument document;

	protected AttributeStyleManager docModel;


	protected long currentPosition;

	
	protected Hashtable<String, String> attrValues;

	public double scale = 1;// 缩放比

	protected Vector<String> hyperlinkTargets = new Vector<String>();

	public int currentIndex = -1;

	protected Hashtable<String, Long> bookmarkEnds2 = new Hashtable<String, Long>();

	//记录所有域点的列表
	private Vector<NodeInfo> fieldList = new Vector<NodeInfo>();
	
	protected DocumentState builder = new DocumentState();
	
	/** 当前段落属性 */
	protected SimpleAttributeSet currentAttributes = new SimpleAttributeSet(DefaultAttrs.defaults);
	
	/** 段落边框记录 */
	protected ParaAttributes borderSetting = new ParaAttributes(24);
	
	/** 在表格属性中，单元元素的开始。 */
	private int cellCursor = 251;
	
	public int docType;
	
	/**
	 * 单元格内容解析工作。由于是循环递归的过程，每一次进入都应认为是一个新的表格。
	 * @param cellElement 单元格元素
	 * @param row 所在的行
	 * @param skip 无新内容时是否再次记录列
	 */
	private void loadCells(Element cellElement, int row, boolean skip)
	{
		// ending starts as the cellCursor value before the children run; after the loop it becomes
		// the number of positions the cell's content added, so 0 means the cell produced no
		// content.
		int ending = cellCursor, col;

		// boundsFlags holds the next column for the current row; it is popped here and the found
		// column pushed back so nested tables entering this method see a consistent stack.
		col = findFreeRow(row, boundsFlags.pop());
		boundsFlags.pushLast(col);
		
		List cellElements = cellElement.elements();

		if(cellElements != null)
		{
			for(int i = 0, size = cellElements.size(); i < size; i++)
			{
				Element el = (Element)cellElements.get(i);

				if(el != null)
				{
					String name = el.getName();
					if("单元格属性_41B7".equals(name))		//单元格属性
					{
						applyCellAttributes(el, row, col);
					}
					else if("段落_416B".equals(name))		//单元格段落
					{
						// Cell paragraphs are loaded inside a pushed context and popped right
						// after, so paragraph state set inside the cell does not leak into the
						// enclosing document.
						pushContext();
						loadParagraphs(el, true, 0);
						popContext();
					}
					else if("文字表_416C".equals(name))	    //单元格内的表格
					{
						// A nested table re-enters loading through loadSheet; each entry is
						// treated as a new table, so cellCursor and boundsFlags must be balanced
						// on return.
						loadSheet(el);
					}
				}
			}
		}

		ending = cellCursor - ending;

		if(ending == 0)
		{
			if(skip)
			{
				// When skip is set and the cell is empty, the same column is pushed again so the
				// next cell of this row is placed from it too.
				boundsFlags.pushLast(col);
			}
			
			int k = cellList.size();
			if(k > 0)
			{
				CellRange r = cellList.lastElement();
				int m = r.getStartRow();
				int n = r.getStartColumn();
				if(n == col && m == row)
				{
					// An empty cell whose range was recorded last at this exact row and column is
					// dropped, so ranges are kept only for cells that received content.
					cellList.remove(k - 1);	   // skip
				}
			}
		}
		else if(ending > 0)
		{
			// 单元格内容的起始位置，beginBlock 可能改变 cellCursor
			int start = cellCursor - ending;
			Object obj[] = attrSource.getEntry(cellCursor - 1);
			// A table marker on the last paragraph means the cell ends on a nested table; a
			// closing block is added so the cell does not end inside that table.
			if(obj != null && TableUtils.hasTableMarker((Paragraph)obj[0], document))
			{
				beginBlock();
			}

			int attr = docModel.createElementAttrs(-1, 268435468);
			// The cell element spans from start to the current cellCursor, which already includes
			// any block added just above.
			ComposeElement cell = new ComposeElement(attrSource, start, cellCursor, attr, (short)10000);
			TableUtils.setCellObject(attributeSink, row, col, cell);
		}
	}

	/**
	 * 读入字体属性
	 * @param fontElement 字体名称（内部字体或外部字体）
	 * @param fontDesp 字体信息存放处
	 * @param charset 语言编号
	 */
	private void readFontInfo(Element fontElement, FontDescriptor fontDesp, byte charset)
	{
		List fontList = fontElement.elements();

		if(fontList == null)
		{
			return;
		}

		// panose stays ten zero bytes if the font element has no panose child; it is set on the
		// descriptor either way.
		byte[] panose = new byte[10];
		byte[] fontSignature = null;

		for(int i = 0, size = fontList.size(); i < size; i++)
		{
			Element el = (Element)fontList.get(i);

			if(el != null)
			{
				String name = el.getName();
				if("panose信息_F004".equals(name))
				{	
					int familyType = NumberParser2.parseInt(el.attributeValue("族类_F005"), 0);
					int serif = NumberParser2.parseInt(el.attributeValue("线型_F006"), 0);
					int weight = NumberParser2.parseInt(el.attributeValue("粗细度_F007"), 0);
					int proportion = NumberParser2.parseInt(el.attributeValue("比例_F008"), 0);
					int contrast = NumberParser2.parseInt(el.attributeValue("对比度_F009"), 0);
					int strokeVar = NumberParser2.parseInt(el.attributeValue("笔画变化_F00A"), 0);
					int armStyle = NumberParser2.parseInt(el.attributeValue("笔画类型_F00B"), 0);
					int letterform = NumberParser2.parseInt(el.attributeValue("字形_F00C"), 0);
					int midline = NumberParser2.parseInt(el.attributeValue("中线_F00D"), 0);
					int xHeight = NumberParser2.parseInt(el.attributeValue("水平高度_F00E"), 0);
					
					panose[0] = (byte)familyType;
					panose[1] = (byte)serif;
					panose[2] = (byte)weight;
					panose[3] = (byte)proportion;
					panose[4] = (byte)contrast;
					panose[5] = (byte)strokeVar;
					panose[6] = (byte)armStyle;
					panose[7] = (byte)letterform;
					panose[8] = (byte)midline;
					panose[9] = (byte)xHeight;
				}
				else if("signature信息_F00F".equals(name))
				{
					// The signature is 25 bytes: charset first, then six 32-bit values written
					// high byte first. For example, a first range of 0x01020304 gives bytes 1 to 4
					// as 01 02 03 04.
					fontSignature = new byte[25];
					fontSignature[0] = (byte)charset;
					
					int usb1 = NumberParser2.parseInt(el.attributeValue("编码范围1_F010"), 0);
					fontSignature[1] = (byte)((usb1 >> 24) & 0xff);
					fontSignature[2] = (byte)((usb1 >> 16) & 0xff);
					fontSignature[3] = (byte)((usb1 >> 8) & 0xff);
					fontSignature[4] = (byte)(usb1 & 0xff);
					
					int usb2 = NumberParser2.parseInt(el.attributeValue("编码范围2_F011"), 0);
					fontSignature[5] = (byte)((usb2 >> 24) & 0xff);
					fontSignature[6] = (byte)((usb2 >> 16) & 0xff);
					fontSignature[7] = (byte)((usb2 >> 8) & 0xff);
					fontSignature[8] = (byte)(usb2 & 0xff);
					
					int usb3 = NumberParser2.parseInt(el.attributeValue("编码范围3_F012"), 0);
					fontSignature[9] = (byte)((usb3 >> 24) & 0xff);
					fontSignature[10] = (byte)((usb3 >> 16) & 0xff);
					fontSignature[11] = (byte)((usb3 >> 8) & 0xff);
					fontSignature[12] = (byte)(usb3 & 0xff);

					int usb4 = NumberParser2.parseInt(el.attributeValue("编码范围4_F013"), 0);
					fontSignature[13] = (byte)((usb4 >> 24) & 0xff);
					fontSignature[14] = (byte)((usb4 >> 16) & 0xff);
					fontSignature[15] = (byte)((usb4 >> 8) & 0xff);
					fontSignature[16] = (byte)(usb4 & 0xff);

					int csb1 = NumberParser2.parseInt(el.attributeValue("代码页1_F014"), 0);
					fontSignature[17] = (byte)((csb1 >> 24) & 0xff);
					fontSignature[18] = (byte)((csb1 >> 16) & 0xff);
					fontSignature[19] = (byte)((csb1 >> 8) & 0xff);
					fontSignature[20] = (byte)(csb1 & 0xff);

					int csb2 = NumberParser2.parseInt(el.attributeValue("代码页2_F015"), 0);
					fontSignature[21] = (byte)((csb2 >> 24) & 0xff);
					fontSignature[22] = (byte)((csb2 >> 16) & 0xff);
					fontSignature[23] = (byte)((csb2 >> 8) & 0xff);
					fontSignature[24] = (byte)(csb2 & 0xff);
				}
			}
		}

		// Without a signature child only the charset is stored, as a one-byte signature.
		fontDesp.setSignature(fontSignature == null ? new byte[] { charset } : fontSignature);
		fontDesp.setPanose(panose);
	}	

	/**
	 * 应用文字表的用户表。
	 * @param tableElement
	 * @param table
	 * @param attrs
	 */
	private void applyTableProperties(Element tableElement, TableModel table, SimpleAttributeSet attrs)
	{
		// Table properties start from fixed defaults; the four border flags and the attrSource
		// entries are set to -2 before any style is read, so a style that leaves a side out still
		// yields a defined value.
		AttributeTextBuilder.applyAttribute(attrs, -311, 0);
		
		if(borderAttrs == null)
		{
			borderAttrs = new TextStyle();
		}
		else
		{
			// borderAttrs is reused across tables, so it is reset here to keep values from the
			// previous table out of this one.
			borderAttrs.resetAll();
		}
		borderAttrs.hasFlagOne = true;
		borderAttrs.flagOneIndex = -2;
		borderAttrs.hasFlagTwo = true;
		borderAttrs.flagTwoIndex = -2;
		borderAttrs.hasFlagFour = true;
		borderAttrs.flagFourIndex = -2;
		borderAttrs.hasFlagThree = true;
		borderAttrs.flagThreeIndex = -2;
		
		attrSource.setProperty(203, 18, Integer.valueOf(-2));
		attrSource.setProperty(203, 21, Integer.valueOf(-2));
		attrSource.setProperty(203, 6, Integer.valueOf(0));
		
		String alias = tableElement.attributeValue("式样引用_419C");

		//检查是否要应用文档的Style Sheet
		if(StyleParser.hasText(alias) && elementsByAlias != null)
		{
			Element style = (Element)elementsByAlias.get(alias);
			if(style != null)
			{
				// Referenced styles are applied first and the table element's own style last, so
				// direct settings override inherited ones.
				applyBasedOnStyle(style, table, attrs, alias, 0);
			}
		}
		
		applyTableStyle(tableElement, table, attrs);
	}

	/**
	 * 从格式表中获得对应的格式。
	 * @param style 相关的格式表。
	 * @param table 应用的单元格
	 * @param attrs 应用的段落
	 * @param alias 应用对应表格的唯一ID，避免循环引用
	 * @param recursion 已递归的层数
	 */
	private void applyBasedOnStyle(Element style, TableModel table, SimpleAttributeSet attrs, String alias, int recursion)
	{
		// Base styles are followed at most ten levels deep; beyond that only the current style is
		// applied, which stops chains that loop through different aliases.
		if(recursion < 10)
		{
			String baseAlias = style.attributeValue("基式样引用_4104");

			// A style naming itself as its base is not followed.
			if(StyleParser.hasText(baseAlias) && !baseAlias.equals(alias))
			{
				Element baseStyle = (Element)elementsByAlias.get(baseAlias);

				if(baseStyle != null)
				{
					// The base style is applied before this one, so the derived style overrides
					// what it inherits.
					applyBasedOnStyle(baseStyle, table, attrs, baseAlias, recursion + 1);
				}
			}
		}

		applyTableStyle(style, table, attrs);
	}

	/**
	 * 应用边框属性
	 * 
	 * @param parElement 段落元素
	 * @param attrs 段落属性
	 */
	private void applyBorders(Element parElement, SimpleAttributeSet attrs)
	{
		List borderList = parElement.elements();
		
		if(borderList == null)
		{
			return;
		}
	
		// borderSetting is shared, so it is cleared before each paragraph's borders are read; a
		// paragraph element without children returns early and leaves the attrs untouched.
		borderSetting.clear();
		
		String shadow = parElement.attributeValue("阴影类型_C645");

		if(StyleParser.hasText(shadow))
		{
			// Any shadow value other than "none" turns the shadow on.
			boolean bool = !"none".equals(shadow);
			borderSetting.setShadow(bool);
		}
		
		for(int i = 0, size = borderList.size(); i < size; i++)
		{
			Element el = (Element)borderList.get(i);

			if(el != null)
			{
				String name = el.getName();
				if("左_C613".equals(name))
				{
					docModel.setParaLeftBorder(attrs, readLineBorder(el, borderSetting, 0, true));
				}
				else if("上_C614".equals(name))
				{
					docModel.setParaAboveBorder(attrs, readLineBorder(el, borderSetting, 1, true));
				}
				else if("右_C615".equals(name))
				{
					docModel.setParaRightBorder(attrs, readLineBorder(el, borderSetting, 2, true));
				}
				else if("下_C616".equals(name))
				{
					docModel.setParaBelowBorder(attrs, readLineBorder(el, borderSetting, 3, true));
				}
			}
		}		
		
		docModel.setBorderSetting(attrs, borderSetting.toArray());
	}

	/**
	 * 应用左右缩进
	 * @param parElement 缩进元素
	 * @param attrs 段落属性
	 * @param type 缩进方向
	 */
	private void applyIndent(Element parElement, SimpleAttributeSet attrs, int type)
	{
		List indentList = parElement.elements();
		
		// Only an element with exactly one child is read; none or several children leave the
		// indent unchanged.
		if(indentList == null || indentList.size() != 1)
		{
			return;
		}
		
		Element el = (Element)indentList.get(0);
		
		if(el == null)
		{
			return;
		}
		
		String name = el.getName();
		
		int indent;
		
		if("绝对_4107".equals(name))
		{
			String value = el.attributeValue("值_410F");
			
			if(!StyleParser.hasText(value))
			{
				return;
			}
			
			float relValue = ColorUtil.parseFloat(value, 0F);
			// Absolute indents are scaled and limited to 1584; relative (per-character) indents
			// are not scaled and are limited to 316.8.
			relValue = (float)(relValue * scale);

			float _newValue = emo.fc.export.ColorUtil.limit(relValue, 1584f);

			if(type == 0)
			{
				docModel.setParaLeftIndent(attrs, _newValue);
				return;
			}
			else if(type == 1)
			{
				docModel.setParaRightIndent(attrs, _newValue);
				return;
			}

			// For types other than left and right the value is packed into one int: hundredths
			// shifted left by one, with the low bit giving the kind. For example, 2.5 absolute
			// becomes 250 and then 500; 2.5 relative becomes 501.
			_newValue = (int)(_newValue * 100);
			
			// 最低位为 0 表示绝对缩进
			indent = ((int)_newValue << 1);
		}
		else if("相对_4109".equals(name))
		{
			String value = el.attributeValue("值_4108");
			if(!StyleParser.hasText(value))
			{
				return;
			}
			float relValue = ColorUtil.parseFloat(value, 0F);

			float _newValue = emo.fc.export.ColorUtil.limit(relValue, 316.8f);
						
			if(type == 0)
			{
				docModel.setParaLeftIndentByChar(attrs, _newValue);
				return;
			}
			else if(type == 1)
			{
				docModel.setParaRightIndentByChar(attrs, _newValue);
				return;
			}

			_newValue = (int)(_newValue * 100);

			// 最低位为 1 表示按字符缩进
			indent = ((int)_newValue << 1) | 0x1;
		}
		else
		{
			return;
		}

		AttributeTextBuilder.applyAttribute(attrs, -325, indent);
	}

	/**
	 * 插入超链接处理
	 * @param link
	 */
	private void insertHyperlink(FileLink link)
	{
		try
		{			
			// The current attributes are saved first and restored at the end, so the field codes
			// do not change the attributes of the text that follows.
			SimpleAttributeSet attrs = currentAttributes.copy();	
			
			depth++;
			// The hyperlink becomes a field node recorded in fieldList; its start position is
			// taken before the field text is appended and its end position after.
			current = new NodeInfo();
			current.type = 19;
			fieldList.addElement(current);
			current.startPos = currentPosition;
			current.ordinal = 66;
			current.isEmpty = true;
			handleRangeEvent(0);	
			String text = "Hyperlink \\l \"" + link.getTooltip() + "\"";	
		
			currentAttributes = attrs.copy();
			markField(currentAttributes, 0);
		   	appendTextRun(currentAttributes, text);
		   	// The type changes from 19 to 20 once the field text is written, before the closing
		   	// range event.
		   	current.type = 20;
		   	current.endPos = currentPosition;  
		   	currentAttributes = attrs.copy();
		   	handleRangeEvent(1);	    	  
			currentAttributes = attrs;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 应用默认级别
	 * @param attributes
	 */
	private void applyDefaultLevel(SimpleAttributeSet attributes)
	{
		// The default level is applied only when an index has been set and the autoshape value is
		// -2, and skipped when the primary model's special type is -48.
		if(currentIndex > -1 && docModel.getAutoshape(attributes) == -2)
		{
			if(docModel.getParaSpecialType(builder.primaryModel) != -48)
			{
				AttributeTextBuilder.applyAttribute(attributes, 32728, currentIndex);
			}
		}
	}
	
	/**
	 * 应用边框属性
	 */
	private void applyLineBorder(Element el, int type)
	{	
		String style = el.attributeValue("线型_C60D");
		
		int brdIndex;
		
		if(StyleParser.hasText(style))
		{
			if("none".equals(style))
			{
				// A "none" line style gives index -2, the same value used as the default when
				// table properties are reset; a missing style gives 0.
				brdIndex = -2;
			}
			else
			{
				String realStyle = el.attributeValue("虚实_C60E");
				brdIndex = ColorUtil.getBorderType(style, realStyle);
			}
		}
		else
		{
			brdIndex = 0;
		}
		
		float brdRatio;

		String ratio = el.attributeValue("宽度_C60F");

		if(StyleParser.hasText(ratio))
		{
			brdRatio = ColorUtil.parseFloat(ratio, 0F);
			
			brdRatio = (float)(brdRatio * scale);

			// A missing, zero or negative width falls back to 0.25 after scaling.
			if(brdRatio <= 0)
			{
				brdRatio = .25f;
			}
		}
		else
		{
			brdRatio = .25f;
		}

		g brdColor;

		String color = el.attributeValue("颜色_C611");

		if(StyleParser.hasText(color))
		{
			brdColor = ColorUtil.parseColor(color);
		}
		else
		{
			brdColor = null;
		}
		
		// Types 0 to 3 and 6 to 7 fill borderAttrs slots; types 4 and 5 write to attrSource
		// instead, and there the color is written only when one was given.
		if(0 == type)
		{
			borderAttrs.hasFlagTwo = true;
			borderAttrs.flagTwoIndex = brdIndex;
			borderAttrs.flagTwoRatio = brdRatio;
			borderAttrs.flagTwoColor = brdColor;
		}
		else if(1 == type)
		{
			borderAttrs.hasFlagOne = true;
			borderAttrs.flagOneIndex = brdIndex;
			borderAttrs.flagOneRatio = brdRatio;
			borderAttrs.flagOneColor = brdColor;
		}
		else if(2 == type)
		{
			borderAttrs.hasFlagThree = true;
			borderAttrs.flagThreeIndex = brdIndex;
			borderAttrs.flagThreeRatio = brdRatio;
			borderAttrs.flagThreeColor = brdColor;
			
		}
		else if(3 == type)
		{
			borderAttrs.hasFlagFour = true;
			borderAttrs.flagFourIndex = brdIndex;
			borderAttrs.flagFourRatio = brdRatio;
			borderAttrs.flagFourColor = brdColor;
		}
		else if(4 == type)
		{
			attrSource.setProperty(203, 18, Integer.valueOf(brdIndex));
			attrSource.setProperty(203, 20, Float.valueOf(brdRatio));
			if(brdColor == null)
			{
				return;
			}
			attrSource.setProperty(203, 19, Integer.valueOf(brdColor.d()));
		}
		else if(5 == type)
		{
			attrSource.setProperty(203, 21, Integer.valueOf(brdIndex));
			attrSource.setProperty(203, 23, Float.valueOf(brdRatio));
			if(brdColor == null)
			{
				return;
			}
			attrSource.setProperty(203, 22, Integer.valueOf(brdColor.d()));
		}
		else if(6 == type)
		{
			borderAttrs.hasFlagFive = true;
			borderAttrs.flagFiveIndex = brdIndex;
			borderAttrs.flagFiveRatio = brdRatio;
			borderAttrs.flagFiveColor = brdColor;
			
		}
		else if(7 == type)
		{
			borderAttrs.hasFlagSix = true;
			borderAttrs.flagSixIndex = brdIndex;
			borderAttrs.flagSixRatio = brdRatio;
			borderAttrs.flagSixColor = brdColor;
			
		}
	}

}
