package emo.fc.export2;

import emo.api.text.model.AttributeSet2;
import emo.api.text.model.Document2;
import emo.style.IntArrayList;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.fc.export.ColorUtil;
import emo.fc.export.UofConstants;
import emo.fc.para.FileUtil2;
import emo.fc.util.Logger;
import emo.simpletext.style.RangeStyle;
import emo.simpletext.attr.bullet.TextStyle;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.wp.model.AttributeTextBuilder;

import java.io.File;
import java.io.FileOutputStream;
import orge.dom4j.DocumentHelper;
import orge.dom4j.Element;
import orge.dom4j.Namespace;
import orge.dom4j.QName;
import orge.dom4j.io.EXMLWriter;

public abstract class AbstractUofWriter {

	/** 文档模型元素，用以控制导出的文档内容 */
	public Document2 layoutContext;
	
	/** 样式管理器 */
	public STAttrStyleManager styleManager;
	
	/** 属性集 */
	public DoorsRecord attrSet;
	
	/** 用于比较的基准属性 */
	protected AttributeSet2 attrCollector;
	
	/** 边框命名空间 */
	public Namespace borderNamespace;
	
	/** 段落命名空间 */
	public Namespace docNamespace;

	/** 导出模式 */
	public int exportMode;

	/**
	 * 写段落属性
	 * @param p		段落 XML 父节点
	 * @param attr	段落属性
	 */
	public void writeParaProperties(Element p, AttributeSet2 attr, String paraId, int level)  {
		try {
			STAttrStyleManager m = this.styleManager;
			short[] attrID = null;
			attrID = attr.getAttributes(this.layoutContext);
			
			// 大纲级别
			if (exportMode == 2) { // 模式 2 下，所有的段落都写出大纲级别属性
				Element outlineLevel = p.addElement(new QName("大纲级别_417C", this.docNamespace));
				// In mode 2 every paragraph gets an outline level; a non-negative level argument
				// overrides the level stored in the attributes.
				String v = Integer.toString(level >= 0?level:m.getParaLevel(attr));
				outlineLevel.addText(v);
		
			} else if(AttributeTextBuilder.hasAttribute(attrID, -328)) {
				Element outlineLevel = p.addElement(new QName("大纲级别_417C", this.docNamespace));
				String v = Integer.toString(m.getParaLevel(attr));
				outlineLevel.addText(v);
			}
		
			// 段落对齐方式		
			int parAlign = -1;	// 水平对齐
			int chineseAlign = -1;	// 中文标点对齐
			// Mode 0 writes horizontal alignment for every paragraph, even when the paragraph does
			// not set it.
			if(exportMode == 0) { // 模式 0 下，所有的段落都写出段落对齐属性
				parAlign = m.getParaAlignType(attr);
			} else if (AttributeTextBuilder.hasAttribute(attrID, -329)) {
				parAlign = m.getParaAlignType(attr);
			}

			if(AttributeTextBuilder.hasAttribute(attrID, -317)) {
				chineseAlign = m.getChineseAlignType(attr);
			}

			// The alignment element is written if either value was read, but each attribute is
			// added only for values 0..4, so the element may be written with no attributes.
			if (parAlign != -1 || chineseAlign != -1){			// 对齐
				Element alignElement = p.addElement(new QName("对齐_417D", this.docNamespace));
				if (parAlign >= 0 && parAlign <= 4)
					alignElement.addAttribute("水平对齐_421D",UofConstants.distributedAlignments[parAlign]);
				if (chineseAlign >= 0 && chineseAlign <= 4)
					alignElement.addAttribute("文字对齐_421E",UofConstants.textAnchors[chineseAlign]);
			}

			boolean flagHideBullet = false;
			// The hidden flag is written only when it differs from the base attributes; when it is
			// written, the left and first-line indents and the numbering block are forced out
			// along with it.
			if(AttributeTextBuilder.hasAttribute(attrID, -312) && m.isHideBulletNumber(attrID)) {
				if(!m.isHideBulletNumber(attrCollector)){	//基准属性中编号未隐藏
					flagHideBullet = true;
				}
			}
			// 段落左缩进，可能是因为需要写 hideBullet 属性而必须需要处理
			Element paraLeftIndent = null;
			// Left indent is also written when flagHideBullet is set, so the hidden numbering
			// keeps its indentation in the output.
			if (AttributeTextBuilder.hasAttribute(attrID, -327) || flagHideBullet == true) {
				paraLeftIndent = DocumentHelper.createElement(new QName("左_410E", this.docNamespace));
				float indent = m.getParaLeftIndent(attr);
				if (m.isParaLeftIndentByChar(attr)) {
					Element reletiveElement = paraLeftIndent.addElement(new QName("相对_4109", this.docNamespace));
					String v = Float.toString(indent);
					reletiveElement.addAttribute("值_4108",v);
				} else {
					Element absoluteElement = paraLeftIndent.addElement(new QName("绝对_4107", this.docNamespace));
					String v = Float.toString(indent);
					absoluteElement.addAttribute("值_410F",v);
				}
			}

			// 段落右缩进
			Element paraRightIndent = null;
			if (AttributeTextBuilder.hasAttribute(attrID, -326)) {
				paraRightIndent = DocumentHelper.createElement(new QName("右_4110", this.docNamespace));
				float indent = m.getParaRightIndent(attr);
				if (m.isParaRightIndentByChar(attr)) {
					Element reletiveElement = paraRightIndent.addElement(new QName("相对_4109", this.docNamespace));
					String v = Float.toString(indent);
					reletiveElement.addAttribute("值_4108",v);
				} else {
					Element absoluteElement = paraRightIndent.addElement(new QName("绝对_4107", this.docNamespace));
					String v = Float.toString(indent);
					absoluteElement.addAttribute("值_410F",v);
				}
			}

			// 段落首行缩进
			Element paraFirstLineIndent = null;
			if (AttributeTextBuilder.hasAttribute(attrID, -325) || flagHideBullet == true) {
				paraFirstLineIndent = DocumentHelper.createElement(new QName("首行_4111", this.docNamespace));
				int type = m.getParaSpecialIndentType(attr);
				float indent = m.getParaSpecialIndentValue(attr);
				// Type 2 indents are written as negative values, e.g. a value of 2.0 with type 2
				// becomes "-2.0".
				if (type == 2) indent = -indent;	// 类型 2 写为负值

				if (m.isParaSpecialIndentByChar(attr)) {
					Element reletiveElement = paraFirstLineIndent.addElement(new QName("相对_4109", this.docNamespace));
					String v = Float.toString(indent);
					reletiveElement.addAttribute("值_4108",v);
				} else {
					Element absoluteElement = paraFirstLineIndent.addElement(new QName("绝对_4107", this.docNamespace));
					String v = Float.toString(indent);
					absoluteElement.addAttribute("值_410F",v);
				}
			}
			// Indent children are built detached first and attached only if at least one exists,
			// so an empty indent element is never written; the order is always left, right, first
			// line.
			if (paraLeftIndent != null || paraRightIndent != null || paraFirstLineIndent != null){
				Element indentElement = p.addElement(new QName("缩进_411D", this.docNamespace));
				if (paraLeftIndent != null) indentElement.add(paraLeftIndent);
				if (paraRightIndent != null) indentElement.add(paraRightIndent);
				if (paraFirstLineIndent != null) indentElement.add(paraFirstLineIndent);
			}
		
			// 段落行距
			if (AttributeTextBuilder.hasAttribute(attrID, -322) || AttributeTextBuilder.hasAttribute(attrID, -321)){
				int type = m.getParaLineSpaceType(attr);
				float a = m.getParaLineSpaceValue(attr);
				String av = null;
				Element LineSpaceElement = p.addElement(new QName("行距_417E", this.docNamespace));
				// Types 1 and 2 write fixed multiples and ignore the stored value; any unknown
				// type falls back to single spacing "1".
				if (type == 1){			// 1.5倍行距
					LineSpaceElement.addAttribute("类型_417F","multi-lines");
					av = "1.5";
				}else if (type == 2){	// 2倍行距
					LineSpaceElement.addAttribute("类型_417F","multi-lines");
					av = "2";
				}else if (type == 3){			// 最小值
					LineSpaceElement.addAttribute("类型_417F","at-least");
					av = Float.toString(a);
				}else if (type == 4){		// 固定值
					LineSpaceElement.addAttribute("类型_417F","fixed");
					av = Float.toString(a);
				}else if(type == 5){		// 多倍行距
					LineSpaceElement.addAttribute("类型_417F","multi-lines");
					av = Float.toString(a);
				}else{							// 单倍行距
					LineSpaceElement.addAttribute("类型_417F","multi-lines");
					av = "1";
				}
				LineSpaceElement.addAttribute("值_4108",av);
			}
	
			// 段前距
			Element beforeElement = null;
			if (AttributeTextBuilder.hasAttribute(attrID, -324)){
				beforeElement = DocumentHelper.createElement(new QName("段前距_4181", this.docNamespace));
				// The automatic form is chosen only when the auto attribute is present and true;
				// otherwise a numeric value is written.
				if (AttributeTextBuilder.hasAttribute(attrID, -309) && m.getParaIsBeforeSpaceAuto(attr)) {
					beforeElement.addElement(new QName("自动_4182", this.docNamespace));
				} else {
					float v = m.getParaBeforeSpace(attr);
					// Negative spacing is clamped to 0 before writing.
					if (v < 0.0f) v = 0.0f;

					String value = null;
					Element beforeValueElement = null;
					if (m.isParaBeforeSpaceByChar(attr)) {
						beforeValueElement = beforeElement.addElement(new QName("相对值_4184", this.docNamespace));
						value = Float.toString(v);
					} else {
						beforeValueElement = beforeElement.addElement(new QName("绝对值_4183", this.docNamespace));
						value = Float.toString(v);
					}
					beforeValueElement.addText(value);
				}
			}
			
			// 段后距
			Element afterElement = null;
			if(AttributeTextBuilder.hasAttribute(attrID, -323)){
				afterElement = DocumentHelper.createElement(new QName("段后距_4185", this.docNamespace));
				if(AttributeTextBuilder.hasAttribute(attrID, -308) && m.getParaIsAfterSpaceAuto(attr)){
					afterElement.addElement(new QName("自动_4182", this.docNamespace));
				} else {
					float v = m.getParaAfterSpace(attr);
					if (v < 0.0f) v = 0.0f;
					
					String value = null;
					Element afterValueElement = null;
					if(m.isParaAfterSpaceByChar(attr)){
						afterValueElement = afterElement.addElement(new QName("相对值_4184", this.docNamespace));
						value = Float.toString(v);
					} else {
						afterValueElement = afterElement.addElement(new QName("绝对值_4183", this.docNamespace));
						value = Float.toString(v);
					}
					afterValueElement.addText(value);
				}
			}
	
			// The spacing wrapper appears only when before or after spacing exists, with before
			// always first.
			if (beforeElement != null || afterElement != null) {
				Element spaceElement = p.addElement(new QName("段间距_4180", this.docNamespace));
				if (beforeElement != null) spaceElement.add(beforeElement);
				if (afterElement != null) spaceElement.add(afterElement);
			}

			// 自动编号信息
			int seqNum = -1;
			int bulletLevel = -1;
			int startNum = -1;
			if (AttributeTextBuilder.hasAttribute(attrID, -10) || AttributeTextBuilder.hasAttribute(attrID, -54) || flagHideBullet == true) {
				int index = m.getBNIndex(attr);
				// 类型 52 为编号定义
				RangeStyle bulletStyle = (RangeStyle) this.attrSet.getObject(52, index);
				if (index > -1 && bulletStyle != null && !(m.isHideBulletNumber(attrID))) {
					bulletLevel = m.getBNLevel(attrID);
					if (bulletLevel >= 0 && bulletLevel <= 8) {
						if (bulletStyle.needsRestart()) {
							if (backgroundWriter == null) backgroundWriter = new IntArrayList();

							// Restart information is written only the first time a numbering index
							// is seen; later paragraphs with the same index continue the count
							// without a start number.
							if (!backgroundWriter.contains(index)) {
								backgroundWriter.add(index);

								// 类型 53 起为各级编号的起始信息
								TextStyle ts = (TextStyle) this.attrSet.getObject(53 + bulletLevel, index);
								if (ts != null) {
									startNum = ts.getStartNumber();
									// A negative start number is clamped to 0, so the restart
									// attribute is always written with a non-negative value.
									if (startNum < 0) startNum = 0;
								}
							}
						}
						
						seqNum = index;
					} else {
						bulletLevel = -1;
					}
				} else {	// 使用基准属性中的编号
					// When the paragraph hides its numbering or has no usable definition, the base
					// attributes supply the index, and an index with no type-52 definition becomes
					// -1 so no reference is written.
					if (!m.isHideBulletNumber(attrCollector)) {
						index = m.getBNIndex(attrCollector);
						if (index > -1 && this.attrSet.getObject(52, index) == null) {
							index = -1;
						}
					}
				}
				
				// This overwrites the seqNum set inside the level check, so a level outside 0..8
				// still yields a reference with bulletLevel -1, which writes level "0".
				seqNum = index;
			}
			
			if (seqNum > -1) {
				// bulletRefSet is recreated only while bulletSeqCounter is 0, so references stay
				// consistent across calls once the first one is handed out; resetting the counter
				// to 0 starts a fresh reference table.
				if (this.bulletSeqCounter == 0) {
					this.bulletRefSet = new IntArrayList();
				}
				
				
				// Reference numbers follow first-use order, not the index value: with indices 7,
				// 3, 7 the output refs are built from 0, 1, 0.
				int refNum = this.bulletRefSet.indexOf(seqNum);
				if (refNum == -1) {
					this.bulletRefSet.addElement(seqNum);
					refNum = this.bulletSeqCounter++;
				}

				Element bnElement = p.addElement(new QName("自动编号信息_4186", this.docNamespace));
				String v = ColorUtil.buildRef("bn", refNum);
				bnElement.addAttribute("编号引用_4187", v); // 编号引用

				v = Integer.toString(bulletLevel + 1);
				bnElement.addAttribute("编号级别_4188", v); // 多级符号的级别，从 1 开始
				
				if (startNum > -1) {
					bnElement.addAttribute("是否重新编号_4189", "true");
					bnElement.addAttribute("起始编号_4152", Integer.toString(startNum));					
				}
			}
			
			// 孤行控制
			if (AttributeTextBuilder.hasFlag(attrID, -319, 64)) {
				Element isIsolatedControl = p.addElement(new QName("孤行控制_418A", this.docNamespace));
				String v = m.isIsolatedParaControl(attr) ? "1" : "0";
				isIsolatedControl.addText(v);
			}
				
			// 是否段中不分页
			if(AttributeTextBuilder.hasFlag(attrID, -319, 128)){
				Element isNoNewPageInParaControl = p.addElement(new QName("是否段中不分页_418C", this.docNamespace));
				String v = Boolean.toString(m.isNoNewPageInPara(attr));
				isNoNewPageInParaControl.addText(v);
			}
	
			// 是否与下段同页
			if(AttributeTextBuilder.hasFlag(attrID, -319, 256)){
				Element isInSamePageWithNextParaControl = p.addElement(new QName("是否与下段同页_418D", this.docNamespace));
				String v = Boolean.toString(m.isInSamePageWithNextPara(attr));
				isInSamePageWithNextParaControl.addText(v);
			}

			// 是否段前分页
			if(AttributeTextBuilder.hasFlag(attrID, -319, 512)){
				Element isNewPageBeforeParaControl = p.addElement(new QName("是否段前分页_418E", this.docNamespace));
				String v = Boolean.toString(m.isNewPageBeforePara(attr));
				isNewPageBeforeParaControl.addText(v);
			}
		
			// 段落的边框、边距信息
			short[] setting = m.getBorderSetting(attr);
			Element paraLeftBorder = null, paraAboveBorder = null, paraRightBorder = null, paraBelowBorder = null;
			
			boolean hasBorder = false;
			if(AttributeTextBuilder.hasAttribute(attrID, 49)){
				hasBorder = true;
				paraLeftBorder = DocumentHelper.createElement(new QName("左_C613", this.borderNamespace));
				writeBorder(paraLeftBorder, m.getParaLeftBorder(attr), m.getBorderDistanceLeft(setting, true)); 
			}
			if(AttributeTextBuilder.hasAttribute(attrID, 47)){
				hasBorder = true;
				paraAboveBorder = DocumentHelper.createElement(new QName("上_C614", this.borderNamespace));
				writeBorder(paraAboveBorder, m.getParaAboveBorder(attr), m.getBorderDistanceTop(setting, true)); 
			}
			if(AttributeTextBuilder.hasAttribute(attrID, 50)){
				hasBorder = true;
				paraRightBorder = DocumentHelper.createElement(new QName("右_C615", this.borderNamespace));
				writeBorder(paraRightBorder, m.getParaRightBorder(attr), m.getBorderDistanceRight(setting, true)); 
			}
			if(AttributeTextBuilder.hasAttribute(attrID, 48)){
				hasBorder = true;
				paraBelowBorder = DocumentHelper.createElement(new QName("下_C616", this.borderNamespace));
				writeBorder(paraBelowBorder, m.getParaBelowBorder(attr), m.getBorderDistanceBottom(setting, true));
			}
			
			// Individual border sides take priority; attribute 151 alone writes all four sides in
			// the fixed order left, top, right, bottom.
			if (hasBorder) {
				Element borderElement = p.addElement(new QName("边框_4133", this.docNamespace));
				String shadowType = m.getBorderHasShadow(setting)?"right-bottom":"none";
				borderElement.addAttribute("阴影类型_C645",shadowType);
				if(paraLeftBorder != null)borderElement.add(paraLeftBorder);
				if(paraAboveBorder != null)borderElement.add(paraAboveBorder);
				if(paraRightBorder != null)borderElement.add(paraRightBorder);
				if(paraBelowBorder != null)borderElement.add(paraBelowBorder);
			} else if(AttributeTextBuilder.hasAttribute(attrID, 151)) {
				Element borderElement = p.addElement(new QName("边框_4133", this.docNamespace));
				String shadowType = m.getBorderHasShadow(setting)?"right-bottom":"none";
				borderElement.addAttribute("阴影类型_C645",shadowType);
				
				writeBorder(borderElement.addElement(new QName("左_C613", this.borderNamespace)),					 
					m.getParaLeftBorder(attr), m.getBorderDistanceLeft(setting, true));
				writeBorder(borderElement.addElement(new QName("上_C614", this.borderNamespace)),
					m.getParaAboveBorder(attr), m.getBorderDistanceTop(setting, true));
				writeBorder(borderElement.addElement(new QName("右_C615", this.borderNamespace)),
					m.getParaRightBorder(attr), m.getBorderDistanceRight(setting, true));
				writeBorder(borderElement.addElement(new QName("下_C616", this.borderNamespace)),
					m.getParaBelowBorder(attr), m.getBorderDistanceBottom(setting, true));
			}
			
			writeShading(p, m.getParaShading(attr)); 
			writeTabStops(p, attr);

			// 是否对齐网格
			if (AttributeTextBuilder.hasFlag(attrID, -320, 32)) {
				Element isSnap2GridControl = p.addElement(new QName("是否对齐网格_4190", this.docNamespace));
				String w = Boolean.toString(m.isParaSnapToGrid(attr));
				isSnap2GridControl.addText(w);
			}
			// 是否取消断字
			if(AttributeTextBuilder.hasFlag(attrID, -319, 2048)){
				Element isIsolatedParaControl = p.addElement(new QName("是否取消断字_4192", this.docNamespace));
				String v = Boolean.toString(m.isNoDispartWord(attr));
				isIsolatedParaControl.addText(v);
			}
			// 是否取消行号
			if(AttributeTextBuilder.hasFlag(attrID, -319, 1024)) {
				Element isNoLinenumber = p.addElement(new QName("是否取消行号_4193", this.docNamespace));
				String v = Boolean.toString(m.isNoLinenumber(attr));
				isNoLinenumber.addText(v);
			}
			// 是否允许单词断字
			if(AttributeTextBuilder.hasFlag(attrID, -318, 128)){
				Element allowEnglishNewLineInWord = p.addElement(new QName("是否允许单词断字_4194", this.docNamespace));
				String v = Boolean.toString(m.isAllowEnglishNewLineInWord(attr));
				allowEnglishNewLineInWord.addText(v);

			}
			// 是否行首尾标点控制
			if(AttributeTextBuilder.hasFlag(attrID, -318, 256)){
				Element isPunctationControl = p.addElement(new QName("是否行首尾标点控制_4195", this.docNamespace));
				String v = Boolean.toString(m.isAllowPunctuationOverflow(attr));
				isPunctationControl.addText(v);
			}

			// 是否行首标点压缩
			if(AttributeTextBuilder.hasFlag(attrID, -318, 512)){
				Element isStartPunctationCut = p.addElement(new QName("是否行首标点压缩_4196", this.docNamespace));
				String v = Boolean.toString(m.isAllowLineStartPuncuationCompress(attr));
				isStartPunctationCut.addText(v);
			}
			// 是否采用中文习惯首尾字符
			if(AttributeTextBuilder.hasFlag(attrID, -318, 64)){
				Element isControlHeadAndEndChar =  p.addElement(new QName("是否采用中文习惯首尾字符_4197", this.docNamespace));
				String v = Boolean.toString(m.isControlStartEndChar(attr));
				isControlHeadAndEndChar.addText(v);
			}
			// 是否自动调整中英文字符间距
			if(AttributeTextBuilder.hasFlag(attrID, -318, 1024)){
				Element isAdjustCnulnSpace = p.addElement(new QName("是否自动调整中英文字符间距_4198", this.docNamespace));
				String v = Boolean.toString(m.isAutoFitChineseEnglishSpace(attr));
				isAdjustCnulnSpace.addText(v);
			}
			// 是否自动调整中文与数字间距
			if(AttributeTextBuilder.hasFlag(attrID, -318, 2048)){
				Element isAutoFixCnNumberInterval = p.addElement(new QName("是否自动调整中文与数字间距_4199", this.docNamespace));
				String v = Boolean.toString(m.isAutoFitChineseNumberSpace(attr));
				isAutoFixCnNumberInterval.addText(v);
			}
			// 是否有网格自动调整右缩进
			if(AttributeTextBuilder.hasFlag(attrID, -320, 16)){
				Element isFixRightIndent = p.addElement(new QName("是否有网格自动调整右缩进_419A", this.docNamespace));
				String v = Boolean.toString(m.isAutoFitRightIndentToGrid(attr));
				isFixRightIndent.addText(v);
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * 写字符属性
	 */
	public void writeCharProperties(Element parent, AttributeSet2 attr, boolean isInRunCell) {
		Element e = parent.addElement(new QName("句属性_4158", this.docNamespace));
		AttributeSet2 base = attrCollector;
		// Only in mode 1 without autoSize is a based-on style used as the comparison base;
		// otherwise attrCollector is the base.
		if (exportMode == 1 && !autoSize) {
			if (AttributeTextBuilder.hasOwnAttribute(attr, -307, this.layoutContext)) {
				int id = this.styleManager.getBasedStyle(attr);
				if (id > -1) {
					// Based-on styles are cached by id so each style's attribute set is built once
					// per writer.
					base = (AttributeSet2) this.styleCache.get(id);
					if (base == null) {
						base = new SimpleAttributeSet(this.styleManager.getStyle(id));
						this.styleCache.put(id, base);
					}
					
					e.addAttribute("式样引用_417B", ColorUtil.buildRef("id", id));
				}
			}
		}

		writeCharProperties(e, attr, base, isInRunCell);
	}
	
	/** 样式属性缓存 */
	protected IntHashtable2 styleCache;

	public void exportComposeElement(Element parent, ComposeElement elem, int elemType, String shapeId) {
		// State is pushed before the range filter and popped after writing; the push and pop must
		// stay paired.
		this.pushState(elemType);		
		this.filterRange(elem.getStartOffset(this.layoutContext), elem.getEndOffset(this.layoutContext));
		this.writeComposeElementXml(parent, elem, shapeId);
		this.popState();
	}

	/** 临时文件名称的前缀 */
	protected String namePrefix;

	public void writeComposeElementXml(Element parent, ComposeElement elem, String shapeId) {
		try {
			File f = FileUtil2.createTempFile(this.namePrefix, ".tmp");
			EXMLWriter xmlWriter = new EXMLWriter(new FileOutputStream(f), "UTF-8");
			int start = elem.getStartParaRow(this.layoutContext);
			int end = elem.getEndParaRow(this.layoutContext);
			DoorsRecord rec = elem.getSheet();
			int shapeCount = 0;

			// The end row is exclusive; hasShading marks only the last row and is cleared
			// afterwards.
			for (int i = start; i < end; i++) {
				if (i == end - 1) {
					this.hasShading = true;
				}
				
				if (shapeId == null) {
					this.writeParagraph(parent, rec.getParagraph(i), rec.getParagraphAttributes(i), null, xmlWriter);
				} else {
					// Paragraph ids are the shape id plus "p" and a running count, e.g. shape "s1"
					// gives "s1p0", "s1p1".
					StringBuffer sb = new StringBuffer(shapeId).append("p").append(shapeCount++);
					this.writeParagraph(parent, rec.getParagraph(i), rec.getParagraphAttributes(i), sb.toString(), xmlWriter);
				}
			}
			
			this.hasShading = false;

			// The parent element receives a reference to the temp file path, not the paragraph XML
			// itself.
			String ref = "#RefFile@noEncode" + f.getPath();
			parent.addText(ref);
			// The writer is flushed and closed only on success; an exception skips the close and
			// leaves the stream open.
			xmlWriter.flush();
			xmlWriter.close();

		} catch (Exception e) {
			Logger.logException(e);
		}
	}
	
	/** 是否正在写出最后一个段落 */
	private boolean hasShading;
	/** 已写出重新编号信息的编号索引 */
	private IntArrayList backgroundWriter;
	/** 已分配的编号引用个数 */
	private int bulletSeqCounter;
	
	/** 已引用的编号索引 */
	private IntArrayList bulletRefSet;
	
	protected boolean autoSize;
	
}
