package emo.fc.field;

import emo.table.model.TableModelOps;
import emo.style.IntArrayList;
import emo.style.TextStyle;
import emo.commonkit.format.NumberParser2;
import emo.commonkit.font.FontNameUtil;
import emo.commonkit.link.FileLink;
import emo.doc.attr.common.DefaultAttrs;
import app.doors.AttributeTable;
import app.doors.CellRange;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.fc.convert.FileContext;
import emo.fc.convert.ShapeRecordReader;
import emo.fc.convert.ShapeUtil;
import emo.fc.html.ParaState;
import emo.fc.field.StyleParser;
import emo.fc.loader.ShapeSnapshot;
import emo.fc.d.charfmt.DocFormatConstants;
import emo.fc.para.CellUtil;
import emo.fc.para.ParaBuffer;
import emo.fc.ooxml.RelationResolver;
import emo.fc.oox.drawing.DrawingReader;
import emo.fc.oox.notes.FormatInfo;
import emo.fc.oox.notes.PropertyGroups;
import emo.drawing.shape.ShapeObject;
import emo.simpletext.segment.TextSegment;
import emo.simpletext.edit.TextRun;
import emo.simpletext.model.SimpleAttributeSet;
import emo.sheet.WorkBook;
import emo.ss1.SheetView;
import emo.sheet.StyleAttrCache;
import emo.wp.model.WPDocument;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.dom4j.Element;
import emo.commonkit.ChartAttributes;
import emo.doc.attr.common.ExportConstants;
import emo.doors.settings.PropertyWriter;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.SolidObjectEditor;
import emo.doc.model.Paragraph;
import emo.simpletext.model.ComposeElement;
import app.wp.control.TextObject;
import emo.wp.model.WpTextUtils;
import emo.fc.export.ColorUtil;
import emo.sheet.Cell;
import emo.fc.oox.notes.PropertySet;
import emo.resource.label.MiscLabels;
import emo.table.model.FTModel;
import emo.interfacekit.table.TableUtils;
import emo.commonkit.ConstantPool;
import app.doors.IntHashtable2;
import emo.wp.funcs.wpshape.WPShapeMediator;
import java.util.ArrayList;
import emo.book.model.CellAttribute;
import emo.commonkit.format.NumberParser;
import emo.fc.html.PresetTables;
import emo.fc.common.StringUtil;
import emo.fc.para.FileUtil2;
import emo.fc.util.ValueUtil;
import emo.fc.para.PositionRegistry;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.formField.FormFieldHandler;
import emo.fc.ooxml.OoxConstants;
import emo.resource.object.file.PropertiesConstantsObj;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.pastelink.LinkRangeHandler;
import java.text.SimpleDateFormat;
import java.util.Date;
import app.doors.DocumentRegistry;
import emo.fc.ooxml.Relation;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.layout.LayoutSettings;

public class FieldCodeConverter {
	
	private RelationResolver commentsPart;
	private boolean alternateIds;
	private PropertyGroups tableStyle;
	private WorkBook workBook;
	private StyleAttrCache attrPool;
	private int tableDepth;
	private SheetView cellProps;
	private DoorsRecord currentRecord;
	private Vector<CellRange> currentRowCells;
	private IntArrayList currentRowMap;
	private TextStyle cellAttrs;
	protected RelationResolver currentPart;
	private FileLink currentElement;
	private int currentDepth;
	private boolean hasPendingBreak;
	private int fieldDepth;
	private ParaState fieldInfo;
	private TextSegment currentAttr;
	private int attrIndex;
	private FormatInfo fieldRange;
	private int shapeIndex;
	private DrawingReader oxEquationInfo;
	private boolean cellPending;
	private emo.fc.doc.attr.FrameProperties fontInfoHolder; // choice: the type of ShapeSnapshot.shapeRef, the only value it holds
	private boolean hasUnitedChar;
	private int columnCount;
	private int footerCount;
	private boolean commentPending;
	private int commentIndex;
	private String commentHeader;
	private int bookmarkCount;
	private FileContext fieldFormat;
	private int formatIndex;
	protected boolean hasMainPart;
	protected List parts;
	protected DoorsDocument context;
	protected DoorsRecord docWriter;
	public DoorsRecord docModel;
	public WPDocument wpDocument;
	protected AttributeStyleManager attrStyleManager;
	protected AttributeTable elementAccess;
	protected StyleParser fieldAccess;
	protected long currentPosition;
	protected long altStartOffset;
	protected int columnCount2;
	private RelationResolver baseStyle;
	private RelationResolver charStyle;
	private RelationResolver endnotesRels;
	
	protected int defaultCharSet;
	protected int baseIndex = 111;
	protected long defaultFlags;
	protected int defaultLatinSize;
	
	protected int bodyIndex;
	protected ShapeSnapshot fontDefaults;
	private Vector<SimpleAttributeSet> pendingAttrs;
	protected SimpleAttributeSet currentRun;
	protected DocumentLoader colorResolver;
	private IntArrayList bodyRanges;
	private Vector<PropertyGroups> fieldItems;
	private boolean firstRowFlag;
	private Vector<Boolean> flagList;
	private boolean firstColFlag;
	private Vector<Boolean> boolList;
	private IntArrayList bufferO;
	private IntArrayList bufferP;
	private Vector<SheetView> fieldList;
	private int defaultSize;
	private IntArrayList bufferU;
	private Vector<Vector<CellRange>> columnRanges;
	private Vector<IntArrayList> bufferList;
	private Vector<Boolean> boolFlags;
	private Hashtable<String, Element> commentElements;
	private Vector<Element> commentNodes;
	private Vector<Element> elementListAlt;
	private Vector<Long> commentPositions;
	private Vector<Long> footerOffsets;
	private Hashtable<String, Long> bookmarks;
	private Hashtable<String, Long> commentEndOffsets;
	private String baseName;
	private Vector<String> bookmarkIdList;
    public Vector<ShapeObject> commentObjects;
    private Vector<Element> elementVector;
    private Vector<RelationResolver> docVector;
    private Vector<int[]> intArrayList;
    private Vector<String> bookmarkIds;
    private Vector<String> bookmarkNames;
    private Hashtable<String, Long> bookmarkStarts;
    private Hashtable<String, Long> bookmarkEnds;
	protected ParaBuffer positionMapper; // choice: the reader's position ids, as DocxTableReader.textBuffer
	private Vector<FileLink> elementStack;
	private IntArrayList bookmarkList;
	
	private Vector<String> headerTexts;
	private Vector<ParaState> cellList;
	private Vector<TextSegment> attrList;
	private Vector<TextSegment> attrListAlt;
	private Hashtable<TextSegment, ParaState> attrInfoMap;
	private Vector<String> linkTexts;
	private Vector<Long> linkStarts;
	private Vector<Long> endOffsets;
	private Hashtable<String, Integer> bookmarkIndexes;
	private IntArrayList bufferX;
	private IntArrayList bufferY;
	private boolean[] flagArray;
	
	public FieldCodeConverter(DocumentLoader colorResolver, String baseName) {
		super();
		defaultCharSet = 111;
		defaultFlags = 5764607523034234880L;
		defaultLatinSize = 251;
		bodyIndex = 251;
		fontDefaults = new ShapeSnapshot();
		pendingAttrs = new Vector<SimpleAttributeSet>();
		currentRun = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
		bodyRanges = new IntArrayList();
		fieldItems = new Vector<PropertyGroups>();
		firstRowFlag = false;
		flagList = new Vector<Boolean>();
		firstColFlag = false;
		boolList = new Vector<Boolean>();
		bufferO = new IntArrayList();
		bufferP = new IntArrayList();
		fieldList = new Vector<SheetView>();
		defaultSize = 251;
		bufferU = new IntArrayList();
		columnRanges = new Vector<Vector<CellRange>>();
		bufferList = new Vector<IntArrayList>();
		boolFlags = new Vector<Boolean>();
		footnoteElements = new Hashtable<String, Element>();
		endnoteElements = new Hashtable<String, Element>();
		commentNodes = new Vector<Element>();
		elementListAlt = new Vector<Element>();
		commentPositions = new Vector<Long>();
		footerOffsets = new Vector<Long>();
		commentElements = new Hashtable<String, Element>();
		bookmarks = new Hashtable<String, Long>();
		commentEndOffsets = new Hashtable<String, Long>();
		bookmarkIdList = new Vector<String>();
	    commentObjects = new Vector<ShapeObject>();
	    elementVector = new Vector<Element>();
	    docVector = new Vector<RelationResolver>();
	    intArrayList = new Vector<int[]>();
	    bookmarkIds = new Vector<String>();
	    bookmarkNames = new Vector<String>();
	    bookmarkStarts = new Hashtable<String, Long>();
	    bookmarkEnds = new Hashtable<String, Long>();
		positionMapper = new ParaBuffer();
		elementStack = new Vector<FileLink>();
		bookmarkList = new IntArrayList();
		
		headerTexts = new Vector<String>();
		cellList = new Vector<ParaState>();
		attrList = new Vector<TextSegment>();
		attrListAlt = new Vector<TextSegment>();
		attrInfoMap = new Hashtable<TextSegment, ParaState>();
		linkTexts = new Vector<String>();
		linkStarts = new Vector<Long>();
		endOffsets = new Vector<Long>();
		bookmarkIndexes = new Hashtable<String, Integer>();
		bufferX = new IntArrayList();
		bufferY = new IntArrayList();
		flagArray = new boolean[7];
		this.colorResolver = colorResolver;
		this.baseName = baseName;
	}
	
	/**
	 * An EQ code with "\*" switches goes to the equation parser. Every other code uses the
	 * argument parser.
	 */
	private void convertField() {
		if(fieldInfo.instruction.trim().toUpperCase().startsWith("EQ \\*"))
			convertEquationField();
		else
			convertGeneralField();
	}
	
	private void convertGeneralField() {
		try{
			String code = fieldInfo.instruction;
			SimpleAttributeSet aSet;

			int start = code.indexOf("(");
			int mid = code.indexOf(",");
			int end = code.lastIndexOf(")");
			String value = "";
			
			// The form "(a,b)" requires "(" after position 0, so a code starting with "(" goes to
			// the single-argument branch. It also requires the comma between the parentheses and
			// ")" after the comma.
			if((start > 0) && (mid > start) && (end > mid)) {
				int start1 = start+1;
				String arg1 = code.substring(start1,mid);
				int start2 = mid+1;
				String arg2 = code.substring(start2,end);
				// More than one comma means a list of pieces rather than enclose/combine. Each
				// piece is applied at its own offset within the code, with start2 advanced past
				// every comma.
				if (this.countChar(',',code)!=1){
					this.applyTextAt(arg1,start1);
					while((mid = arg2.indexOf(","))>=0){
						this.applyTextAt(arg2.substring(0, mid),start2);
						start2 += (mid+1);
						arg2 = arg2.substring(mid+1);
					}
					this.applyTextAt(arg2, start2);
					return;
				}
				int addEndnotesRelId = 0;
				float circleSize = 10.5f;
				// Enclosed-character field (\ac or \ad). arg1 must end up as the enclosed text and
				// arg2 as the enclosure, with start1 and start2 swapped together so the attribute
				// lookup stays aligned.
				if(((addEndnotesRelId = code.indexOf("\\ac")) > 0) || ((code.indexOf("\\ad"))>0)){
					// the enclosure may come first; swap so that arg2 holds it
					if(CellUtil.isEnclosure(arg1)){
						int temp = start2;
						start2 = start1;
						start1 = temp;
						String temps = arg2;
						arg2 = arg1;
						arg1 = temps;
					}
					aSet = currentRun;
					int count = fieldInfo.texts.size();
					// This finds the run covering the code offset start1 by walking cumulative
					// text lengths. For example, texts "EQ " and "\\o(" cover 0..2 and 3..6. If no
					// run covers it, currentRun is kept.
					for(int i=0, count2=0;i<count; i++){
						String s = fieldInfo.texts.elementAt(i);
						if(start1 >= count2 && start1 < count2 + s.length()){
							aSet = fieldInfo.attrs.elementAt(i);
							break;
						}
						count2 += s.length();
					}
					boolean zoom = false;
					for(int i=0, count2=0;i<count; i++){
						String s = fieldInfo.texts.elementAt(i);
						if(start2 >= count2 && start2 < count2 + s.length()){
							SimpleAttributeSet bSet = fieldInfo.attrs.elementAt(i);
							zoom = AttributeTextBuilder.hasAttribute(bSet, -292, wpDocument);
							// zoom means the enclosure has attribute -292 and char position type
							// 2. Only then is the run's own size kept. Otherwise the run takes the
							// enclosure's size.
							zoom = zoom && attrStyleManager.getCharPositionType(bSet) == 2;
							circleSize = attrStyleManager.getFontSize(bSet, DoorsRecord.DEFAULT_RECORD);
							break;
						}
						count2 += s.length();
					}
					attrStyleManager.setFarEastScript(aSet,true);
					// An empty enclosed text ends here, after setFarEastScript has already been
					// applied to aSet.
					if(arg1.length() <= 0) return;
					appendText(aSet,arg1);
					float size = this.attrStyleManager.getFontSize(aSet,DoorsRecord.DEFAULT_RECORD);
					if(!zoom){
						attrStyleManager.setFontSize(aSet,circleSize);
					}
					attrStyleManager.setCircledCharStyle(aSet,zoom?2:1);
					attrStyleManager.setCircle(aSet,arg2);
					// This is the ratio of the enclosure size to the original run size, read
					// before setFontSize. For example, 10.5 / 21 = 0.5.
					attrStyleManager.setCircleSize(aSet,circleSize/size);	
					return;
				}
				else if(code.indexOf("\\up") > 0){
					aSet = currentRun;
					float zoom = circleSize;
					int s = arg1.indexOf('('), e = arg1.indexOf(')'),
						s2 = arg2.indexOf('('), e2 = arg2.indexOf(')'),
						len = 0;
					if(s > 0 && e > s){
						int u = arg1.indexOf("\\up") + 3;
						if(u < s){
							String zoomS = arg1.substring(u,s).trim();
							zoom = NumberParser2.parseIntRadix(zoomS, 10);
						}
						value += arg1.substring(s+1,e);
						len = e-s-1;
						int count = fieldInfo.texts.size();
						if(count > 0){
							// Maps arg1's "(" back into the whole code: s + 1 within arg1, plus
							// start + 1 for the opening "(" of the code.
							u = (s+1) + start + 1;
							for(int k=0, l=0;k<count; k++){
								String as = fieldInfo.texts.elementAt(k);
								if(u >= l && u < as.length()+l){
									aSet = fieldInfo.attrs.elementAt(k);
									break;
								}
								l += as.length();
							}
						}
					}
					if(s2 > 0 && e2 > s2){
						value = value + arg2.substring(s2+1,e2);
					}
					else if(arg2.length() > 0){
						value = value + arg2;
					}
					// With no upper part in parentheses, the whole value counts as the upper
					// length.
					if(len == 0) len = value.length();
					if(aSet != null){
						zoom = attrStyleManager.getFontSize(aSet, DoorsRecord.DEFAULT_RECORD);
					}
					else{
						aSet = currentRun;
						attrStyleManager.setFontSize(aSet,zoom);
					}
					if(value.length() <= 0) return;
					appendText(aSet,value);
					attrStyleManager.setIsUnitedChar(aSet, true);
					String fontName = null;
					boolean hasName = AttributeTextBuilder.hasAttribute(aSet, -58, wpDocument);
					// The Asian font is chosen if the run has a font name (-58) and is far-east,
					// or if the first character is Asian. Otherwise the Latin font is used.
					if((hasName && attrStyleManager.isFarEastScript(aSet)) || FontNameUtil.isAsianChar(value.charAt(0), false)){
						fontName = attrStyleManager.getAsiaNameForFC(aSet,DoorsRecord.DEFAULT_RECORD);
					}
					else fontName = attrStyleManager.getLatinNameForFC(aSet,DoorsRecord.DEFAULT_RECORD);
					attrStyleManager.setUnitedAsiaFontName(aSet,fontName);
					attrStyleManager.setUnitedLatinFontName(aSet,fontName);
					attrStyleManager.setUnitedCharFontSize(aSet, zoom);
					attrStyleManager.setUnitedCharAboveLength(aSet, len);
					attrStyleManager.setUnitedCharZoom(aSet, attrStyleManager.getCharZoom(aSet,DoorsRecord.DEFAULT_RECORD));
					return;
				}
				else {
					aSet = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
					if (fieldInfo.attrs.size() > 0)
						aSet = this.fieldInfo.attrs.elementAt(0);
					int i = arg1.indexOf("\\");
					int j = arg1.indexOf("(");
					// Strips a nested "\sw(" style prefix so only the text after its "(" remains.
					if ((i >= 0) && (j > i)){
						arg1 = arg1.substring(j+1);
					}
					// A nested "(...)" plus a switch in arg2 is not flattened. The field produces
					// no text in that case.
					if(arg1.endsWith(")") && (arg2.indexOf("(") >= 0) && (arg2.indexOf(")") > 0) && (arg2.indexOf("\\") >= 0))
						return;
					value = arg1 + arg2;
				}
			}
			else if( (start > 0) && (end > start))
			{
				value = code.substring(start+1,end);
				
				if (value.length()<=0) return;
				
				aSet = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
				if (fieldInfo.attrs.size() > 0)
					aSet = this.fieldInfo.attrs.elementAt(0);
			} else {
				return;
			}
			appendText(aSet,value);
		}catch(Exception e){
			ShapeUtil.logException(e);
		}
	}

	private void convertEquationField() {
		try {
			String code = fieldInfo.instruction;
			char value;
			float size = 10f;
			float pos = 1f;
			int align = 1;
			String targetExp = "";

			int index = code.indexOf("jc"); // 对齐方式
			if (index > 0) {
				code = code.substring(index + 2);
				if ((index = code.indexOf(" ")) > 0) {
					align = NumberParser2.parseInt(code.substring(0, index).trim());
					code = code.substring(index + 1);
				} else if ((index = code.indexOf("\\")) > 0) {
					align = NumberParser2
							.parseInt(code.substring(0, index).trim());
					code = code.substring(index + 1);
				} else
					align = 1;
				// jc 3 maps to 1 and jc 4 maps to 2. Any other value, including 0 to 2, maps to 0.
				// When no number can be read, align defaults to 1, which also becomes 0 here.
				if (align == 3) {
					align = 1;
				} else if (align == 4) {
					align = 2;
				} else
					align = 0;
			}

			String font = ""; // 字体名称
			if ((index = code.indexOf("Font:")) > 0) {
				code = code.substring(index + 5);
				// A quoted font name ends at the closing quote. Otherwise it ends at the next
				// backslash.
				if ((index = code.indexOf("\"")) > 0) {
					font = code.substring(0, index);
					code = code.substring(index + 1);
				} else if ((index = code.indexOf("\\")) > 0) {
					font = code.substring(0, index).trim();
					code = code.substring(index + 1);
				}
			}

			if ((index = code.indexOf("hps")) > 0) {
				code = code.substring(index + 3);
				if ((index = code.indexOf(" ")) > 0) {
					// hps is given in half-points. For example, hps21 gives 10.5.
					size = NumberParser2.parseFloat((code.substring(0, index).trim())) / 2f;
					code = code.substring(index + 1);
				} else if ((index = code.indexOf("\\")) > 0) {
					size = NumberParser2.parseFloat((code.substring(0, index).trim())) / 2f;
					code = code.substring(index + 1);
				}
			}

			if ((index = code.indexOf("up")) > 0) { // 上升偏移量
				code = code.substring(index + 2);
				if ((index = code.indexOf("(")) > 0) {
					pos = NumberParser2.parseFloat(code.substring(0, index).trim());
				} else
					pos = 1f;
			}
			
			String codeSet = "";	//带圈文本

			// The last "(" begins the final group, whose text up to ")" is the enclosure.
			if ((index = code.lastIndexOf("(")) > 0) {
				code = code.substring(index + 1);
				if((index = code.indexOf(")")) > 0){
					codeSet = code.substring(0, index).trim();
				}
			}

			// The enclosed text follows the comma (or the semicolon) inside that group. Without it
			// the field is dropped.
			if ((index = code.indexOf(",")) > 0) { // 被带圈文字
				String rest = code.substring(index + 1);
				if ((index = rest.indexOf(")")) > 0) {
					targetExp = rest.substring(0, index);
				}
			}
			else {
				if((index = code.indexOf(";")) > 0){
					String rest = code.substring(index+1);
					if ((index = rest.indexOf(")")) > 0) {
						targetExp = rest.substring(0, index);
					}
				}
			}

			if (targetExp.length() < 1)
				return;

			// 带圈类型
			int len = codeSet.length();
			int circleStyle = 0;
			if (len > 0) {
				// Only the last character of codeSet picks the style: a digit 0 to 4 is used as
				// is, and any other digit falls back to 0. For example, a codeSet ending in '2'
				// gives circleStyle 2.
				value = codeSet.charAt(len - 1);
				boolean success = true;
				if (Character.isDigit(value)) {
					circleStyle = (int) value - 48;
					if (!(circleStyle >= 0 && circleStyle <= 4)) {
						circleStyle = 0;
						success = true;
					}
				} else
					success = false;
				// Each character of codeSet is checked against accentedVowels, mapping index j to
				// (j % 4) + 1. There is no break, so the last match in scan order decides the
				// style.
				if (!success) {
					int count = DocFormatConstants.accentedVowels.length;
					for (int i = 0; i < len; i++) {
						for (int j = 0; j < count; j++) {
							if (codeSet.charAt(i) == DocFormatConstants.accentedVowels[j]) {
								circleStyle = (j % 4) + 1;
							}
						}
					}
				}
			}

			SimpleAttributeSet aSet = currentRun;
			// The offset of targetExp in the full code selects the run whose attributes the
			// enclosed text takes.
			int start = fieldInfo.instruction.indexOf(targetExp);

			if (start > 0) {
				int count = fieldInfo.texts.size();
				if (count > 0) {
					for (int i = 0, j = 0; i < count; i++) {
						String s = fieldInfo.texts.elementAt(i);
						if (start >= j && start < j + s.length()) {
							aSet = fieldInfo.attrs.elementAt(i);
							break;
						}
						j += s.length();
					}
				}
			}
			int gary = 0;
			start = fieldInfo.instruction.indexOf(codeSet); // 字符标识颜色
			if (start > 0) {
				int count = fieldInfo.texts.size();
				if (count > 0) {
					for (int i = 0, j = 0; i < count; i++) {
						String s = fieldInfo.texts.elementAt(i);
						if (start >= j && start < j + s.length()) {
							gary = attrStyleManager.getFontColorRGB(fieldInfo.attrs.elementAt(i));
							// Integer.MIN_VALUE means the run has no explicit font color, as
							// distinct from any real RGB value.
							gary = attrStyleManager.getFontColor(fieldInfo.attrs.elementAt(i)) == null ? Integer.MIN_VALUE
									: gary;
							break;
						}
						j += s.length();
					}
				}
			}

			// 写入内容
			appendText(aSet, targetExp);
			if (codeSet.length() < 1) {
				return;
			}
			// Vertical offset of the enclosure relative to the run. For example, up 6 with a
			// 10.5pt run gives 6 - 10.5 + 1 = -3.5.
			float offset = pos - attrStyleManager.getFontSize(aSet, DoorsRecord.DEFAULT_RECORD) + 1f;
			TextRun cmp2 = new TextRun();
			cmp2.setStyleIndex(align); // choice: the ruby alignment is the style index (PhoneticRun, twin AbstractDocumentLoader)
			cmp2.setSize(offset); // choice: the vertical offset is kept in size (TableWriter adds getRawSize back to the font size)
			cmp2.setText(codeSet);
			cmp2.setFontId(circleStyle); // choice: the pinyin tone 1-4 from the accented vowel (fontId, as the twin DocxTableReader)
			cmp2.applyAttributes(wpDocument, font, size, gary); // choice: font name, size and color of the run
			// The TextRun is stored under type 33 with the current shapeIndex. The run's attribute
			// 32733 then holds that same index (shapeIndex - 1 after the increment), which is the
			// only link between text and enclosure.
			docModel.setObject(33, shapeIndex++, cmp2);
			AttributeTextBuilder.setAttribute(aSet, 32733, shapeIndex - 1);
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}
	
	private void convertOoxField() {
		try {
			// A key (the enclosure) and extra (the enclosed text) are both required. Without
			// either there is nothing to draw.
			if (fieldRange == null || !StringUtil.hasText(fieldRange.key) 
					|| !StringUtil.hasText(fieldRange.extra))
				return;

			// This marks fieldRange as consumed before any early exit below, so it is not
			// converted again.
			fieldRange.kind = -1;

			int align = 0;
			if(StringUtil.hasText(fieldRange.name)){
				if("left".equalsIgnoreCase(fieldRange.name)){
					align = 1;
				}
				else if("right".equalsIgnoreCase(fieldRange.name))
					align = 2;
				else align = 0;
			}
			float size = attrStyleManager.getFontSize(fieldRange.styleRef,DoorsRecord.DEFAULT_RECORD);
			if(StringUtil.hasText(fieldRange.text)){
				size = NumberParser2.parseFloat(fieldRange.text)/2f;
			}
			float fontSize = attrStyleManager.getFontSize(fieldRange.fontRef,DoorsRecord.DEFAULT_RECORD);
			if(StringUtil.hasText(fieldRange.label)){
				fontSize = NumberParser2.parseFloat(fieldRange.label)/2f;
			}
			float pos = 0f;
			if(StringUtil.hasText(fieldRange.value)){
				// Values are in half-points, hence the /2. The offset is relative to the truncated
				// font size. For example, value "12" with a 10.5pt font gives 6 + 1 - 10 = -3.
				pos = NumberParser2.parseFloat(fieldRange.value)/2f + 1 - (int)fontSize;
			}
			int gary = attrStyleManager.getFontColorRGB(fieldRange.styleRef);
			gary = attrStyleManager.getFontColor(fieldRange.styleRef) == null ? Integer.MIN_VALUE : gary;
			String fontName = null;
			boolean hasName = AttributeTextBuilder.hasAttribute(fieldRange.styleRef, -58, wpDocument);
			if(hasName && attrStyleManager.isFarEastScript(fieldRange.styleRef)){
				fontName = attrStyleManager.getAsiaNameForFC(fieldRange.styleRef);
			}
			else fontName = attrStyleManager.getLatinNameForFC(fieldRange.styleRef);
			
			appendText(fieldRange.fontRef,fieldRange.extra);			// 写字符内容
			char[] circleSys = fieldRange.key.toCharArray();		//带圈类型
			int len = circleSys.length;
			int circleStyle = 0;
			boolean success  = true;
			// Only the last character of the key picks the style: a digit 0 to 4 is used as is,
			// and any other digit falls back to 0. For example, a key ending in '3' gives
			// circleStyle 3.
			if(Character.isDigit(circleSys[len-1])){
				circleStyle = (int)circleSys[len-1] - 48;
				if(!(circleStyle >= 0 && circleStyle <= 4)){
					circleStyle = 0;
					success = true;
				}
			}
			else 
				success = false;
			// When the key ends in a non-digit, each character is matched against accentedVowels
			// and the index j maps to style (j % 4) + 1, so the result is always 1 to 4. The break
			// stops at the first match per character, but a later character still overrides an
			// earlier one.
			if(!success){
				for(int i=0;i<len;i++){
					int count = DocFormatConstants.accentedVowels.length;
					for(int j=0; j<count; j++){
						if(circleSys[i] == DocFormatConstants.accentedVowels[j]){
							circleStyle = (j%4)+1;
							break;
						}
					}
				}
			}
            TextRun cmp2 = new TextRun();
            cmp2.setStyleIndex(align);						// 对齐方式 // choice: as above
            cmp2.setSize(pos);						// 纵向偏移量
            cmp2.setText(fieldRange.key);				// 带圈文本
            cmp2.setFontId(circleStyle);				// 带圈类型
            cmp2.applyAttributes(wpDocument,fontName,size, gary);	// 文本格式
            // Same pairing as the EQ path: the object slot and attribute 32733 on fontRef must use
            // the same index, so the increment has to come first.
            docModel.setObject(33,shapeIndex++,cmp2);
            AttributeTextBuilder.setAttribute(fieldRange.fontRef, 32733,shapeIndex - 1);
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}
    private boolean parsingFlag;
    private DoorsRecord doorsRecord;
    protected List contentList;
    protected int currentIndex;

    private void flushRange() {
        // baseIndex < defaultCharSet means text has been collected since the last flush. It
        // becomes one paragraph under the next section index, then both bounds are made equal so
        // the same text is not emitted twice.
        if (this.baseIndex < this.defaultCharSet) {
            Paragraph paragraph = WpTextUtils.createParagraph(this.wpDocument, fieldAccess.defaultStyle, this.baseIndex, this.defaultCharSet);
            this.docWriter.putObject(101, this.fieldAccess.sectionIndex++, paragraph);
            this.baseIndex = this.defaultCharSet;
            fieldAccess.defaultStyle.setAttributes(DefaultAttrs.defaults);
        }
    }

    private void applyBaseStyle() {
        // Runs are not closed while a cell is pending. The cell code appends its own mark.
        if (this.cellPending) {
            return;
        }
        if (!AttributeTextBuilder.hasAttribute(this.fontDefaults.primaryModel, -307,
                this.wpDocument)) {
            this.attrStyleManager.setBasedStyle(this.fontDefaults.primaryModel,
                    this.fieldAccess.defaultParaStyleId);
        }
        // The mark type follows pageSetupParsed: a section mark after section properties,
        // otherwise a paragraph mark. The flag is cleared after commitState so that the mark and
        // the flush refer to the same section.
        if (this.fieldAccess.pageSetupParsed) {
            this.appendRun(this.fontDefaults.secondaryModel, ExportConstants.sectionMark);
        } else {
            this.appendRun(this.fontDefaults.secondaryModel, ExportConstants.paragraphMark);
        }
        this.commitState();

        if (this.fieldAccess.pageSetupParsed) {
            this.fieldAccess.pageSetupParsed = false;
            this.flushRange();
        }
    }

    private void commitState() {
        // fitTextUsed is consumed here and reset, so it never carries over into the next
        // paragraph.
        this.fontDefaults.mode = this.tableDepth;
        this.fontDefaults.hasPendingFlag = this.fieldAccess.fitTextUsed;
        this.fieldAccess.fitTextUsed = false;
        this.advanceOffset();
    }

    /**
     * 连续同组且宽度相同的适应文字段, 按组数放大其调整宽度
     */
    private void equalizeWidths() {
        if (!this.fontDefaults.hasPendingFlag) {
            return;
        }

        int i = 0;
        int merge = 0;
        short w = 0;
        int iw = 0;
        int ic = 0;
        int im = 0;
        short wx;
        int id;
        SimpleAttributeSet styleAttributes;
        // merge counts the runs in the open stretch, im is its first run, ic is its group id, w is
        // its shared width, and iw is how many runs matched w. Because of the short cast, w * iw
        // wraps around if the product goes past 32767.
        for (; i < this.fontDefaults.counter; i++) {
            id = this.fontDefaults.bookmarks.get(i);
            // A run with id 0 closes any open stretch. The stretch is written first, then all
            // counters reset, so an ungrouped run never joins a stretch.
            if (id == 0) {
                if (merge > 1 && iw > 1) {
                    for (int j = im; j < im + merge; j++) {
                        styleAttributes = this.fontDefaults.modelList
                                .elementAt(j);
                        this.attrStyleManager.setTextAdjustWidth(styleAttributes,
                                (short) (w * iw));
                    }
                }
                merge = 0;
                w = 0;
                iw = 0;
                ic = 0;
                im = 0;
                continue;
            }

            // The same group id as the previous run extends the stretch without reading this run's
            // width. Only merge grows here, not iw, so the written width counts only runs that
            // took the width-comparison path.
            if (ic == id) {
                merge += 1;
            } else {
                styleAttributes = this.fontDefaults.modelList.elementAt(i);
                if (merge == 0) {
                    w = this.attrStyleManager.getTextAdjustWidth(styleAttributes);
                    merge = 1;
                    iw = 1;
                    ic = id;
                    im = i;
                } else {
                    wx = this.attrStyleManager
                            .getTextAdjustWidth(styleAttributes);
                    // A change of group id with an equal width continues the same stretch. Ids
                    // that differ but sit next to each other are merged as long as their widths
                    // match.
                    if (w == wx) {
                        merge += 1;
                        iw += 1;
                    } else {
                        // The width changed, so the finished stretch is written out, and a new
                        // stretch starts at this run with its own width.
                        if (merge > 1 && iw > 1) {
                            for (int j = im; j < im + merge; j++) {
                                SimpleAttributeSet styleAttrTemp = this.fontDefaults.modelList.elementAt(j);
                                this.attrStyleManager.setTextAdjustWidth(
                                        styleAttrTemp, (short) (w * iw));
                            }
                        }
                        w = wx;
                        merge = 1;
                        iw = 1;
                        im = i;
                    }
                    ic = id;
                }
            }
        }
        // The last stretch has no id-0 run after it to close it, so it is flushed here after the
        // loop.
        if (merge > 1 && iw > 1) {
            for (int j = im; j < im + merge; j++) {
                styleAttributes = this.fontDefaults.modelList.elementAt(j);
                this.attrStyleManager.setTextAdjustWidth(styleAttributes,
                        (short) (w * iw));
            }
        }
    }

    private void popRange() {
        int count = intArrayList.size();
        if (count > 0)
            intArrayList.remove(count - 1);

    }

    /**
     * 合并属性相同的相邻文本段
     */
    private void mergeRuns() {

        // With zero or one run there is nothing to merge. textBuffer is left untouched in that
        // case.
        if (this.fontDefaults.counter <= 1) {
            return;
        }
        this.fieldAccess.textBuffer.clear();

        SimpleAttributeSet t0 = this.fontDefaults.modelList.elementAt(0);
        boolean b = false;

        // Adjacent runs are joined only when neither one carries special layout: united chars,
        // circled chars, autoshapes, notes, text adjust width or page fields. Their attributes and
        // other attributes must also be equal. A merged run's text is removed and collected in
        // textBuffer, and i is stepped back so the next run is compared at the same index.
        for (int i = 1; i < this.fontDefaults.counter; i++) {
            SimpleAttributeSet t1 = this.fontDefaults.modelList.elementAt(i);
            if (!this.attrStyleManager.isUnitedChar(t0)
                    && this.attrStyleManager.getCircledCharStyle(t0) <= 0
                    && !this.attrStyleManager.isUnitedChar(t1)
                    && this.attrStyleManager.getCircledCharStyle(t1) <= 0
                    && this.attrStyleManager.getAutoshape(t0) < 0
                    && this.attrStyleManager.getAutoshape(t1) < 0
                    && this.attrStyleManager.getNoteType(t0) == 0
                    && this.attrStyleManager.getNoteType(t1) == 0
                    && this.attrStyleManager.getTextAdjustWidth(t0) <= 0
                    && this.attrStyleManager.getTextAdjustWidth(t1) <= 0
                    && this.attrStyleManager.getPGFieldType(t0) <= 0
                    && this.attrStyleManager.getPGFieldType(t1) <= 0
                    && AttributeTextBuilder.equalArrays(t0.getAttributes(this.wpDocument),
                    t1.getAttributes(this.wpDocument))
                    && AttributeTextBuilder.equalArrays(t0.getOtherAttr(), t1.getOtherAttr())) {
                String obj = this.fontDefaults.stringList.remove(i);
                this.fieldAccess.textBuffer.append(obj);
                this.fontDefaults.modelList.remove(i);
                this.fontDefaults.counter--;
                i--;
                b = true;
            } else {
                // When a run breaks the chain, the buffered texts are appended to the last kept
                // run, the one at i - 1. t0 then moves forward so later runs compare against the
                // new base.
                if (b) {
                    this.fontDefaults.stringList.setElementAt(
                            (String) this.fontDefaults.stringList.elementAt(i - 1)
                                    + this.fieldAccess.textBuffer.toString(), i - 1);
                    this.fieldAccess.textBuffer.clear();
                    b = false;
                }
                t0 = t1;
            }
        }

        // A chain that reaches the end of the list is flushed into the final run.
        if (b) {
            this.fontDefaults.stringList
                    .setElementAt((String) this.fontDefaults.stringList
                            .elementAt(this.fontDefaults.counter - 1)
                            + this.fieldAccess.textBuffer.toString(), this.fontDefaults.counter - 1);
        }
    }

    /**
     * 压入当前样式对象
     */
    private void pushState() {
        // The pushed object is the live one, and later edits go to a copy, so popState brings back
        // exactly the attributes that were in effect before the push.
        this.pendingAttrs.addElement(this.currentRun);
        // 添加一个属性集赋值
        this.currentRun = this.currentRun.copy();
    }

    /**
     * 从列表中弹出最后一个样式对象填充到当前样式属性集
     */
    private void popState() {
        int count = this.pendingAttrs.size();
        // Popping an empty stack leaves currentRun unchanged.
        if (count > 0)
            this.currentRun = this.pendingAttrs
                    .remove(count - 1);
    }

    private void pushStyleName() {
        this.bodyRanges.append(this.fieldAccess.fitTextId);

    }

    private void popStyleName() {
        if (this.bodyRanges.size() > 0) {
            // The top value is read before it is dropped. An empty stack keeps the current
            // fitTextId.
            this.fieldAccess.fitTextId = this.bodyRanges.pop();
            this.bodyRanges.dropLast();
        }
    }

    private void loadHeaders() {
        this.setState(1);

        this.currentPart = this.charStyle;
        this.hasMainPart = this.currentPart != null
                && this.currentPart.hasRelationships();
        // commentNodes and commentPositions are read in step up to columnCount, so both must hold
        // at least that many entries. Each header paragraph is mapped to its stored document
        // position.
        for (int i = 0; i < this.columnCount; i++) {
            Element element = this.commentNodes.get(i);
            this.readChildren(element);

            if (this.baseIndex < this.defaultCharSet) {
                int ch = this.positionMapper.allocate(this.commentPositions.get(i).longValue(), true);
                Paragraph paragraph = WpTextUtils.createHeaderParagraphWithAttrs(this.wpDocument,
                        this.baseIndex,
                        this.defaultCharSet, ch);
                this.docWriter.putObject(104, i, paragraph);
                this.baseIndex = this.defaultCharSet;
            }
        }
    }

    private void loadFooters() {
        this.setState(4);

        this.currentPart = this.endnotesRels;
        this.hasMainPart = this.currentPart != null
                && this.currentPart.hasRelationships();
        // Footers use the same scheme as headers, driven by elementListAlt, footerOffsets and
        // footerCount.
        for (int i = 0; i < this.footerCount; i++) {
            Element element = this.elementListAlt.get(i);
            this.readChildren(element);

            if (this.baseIndex < this.defaultCharSet) {
                int ch = this.positionMapper.allocate(this.footerOffsets.get(i).longValue(), true);
                Paragraph paragraph = WpTextUtils.createFooterParagraphWithAttrs(this.wpDocument,
                        this.baseIndex,
                        this.defaultCharSet, ch);
                this.docWriter.putObject(105, i, paragraph);
                this.baseIndex = this.defaultCharSet;
            }
        }
    }

    private void applyHeaderFormats() {
        this.setState(2);
        SimpleAttributeSet ss = new SimpleAttributeSet(DefaultAttrs.defaults);
        this.attrStyleManager.setBasedStyle(ss,
                this.attrStyleManager.getStyleIndexByID(31));

        int secCount;
        // With no per-section references, the three slots 0 to 2 get default parts. Otherwise only
        // sections that already exist are handled, up to sectionIndex. A missing entry gets
        // defaults only for the first section.
        if (this.fieldAccess.headerRefsBySection == null) {
            this.appendPartRef(0, ss);
            this.appendPartRef(1, ss);
            this.appendPartRef(2, ss);
        } else {
            secCount = this.fieldAccess.headerRefsBySection.size();
            if (secCount > this.fieldAccess.sectionIndex) {
                secCount = this.fieldAccess.sectionIndex;
            }
            for (int i = 0; i < secCount; i++) {
                String[] sec =
                        this.fieldAccess.headerRefsBySection.get(i);
                if (sec != null) {
                    this.loadHeader(sec[0], 0, i, ss);
                    this.loadHeader(sec[1], 1, i, ss);
                    this.loadHeader(sec[2], 2, i, ss);
                } else if (i == 0) {
                    this.appendPartRef(0, ss);
                    this.appendPartRef(1, ss);
                    this.appendPartRef(2, ss);
                }
            }
        }
    }

    private void applyFooterFormats() {
        this.setState(7);
        SimpleAttributeSet ss = new SimpleAttributeSet(DefaultAttrs.defaults);
        this.attrStyleManager.setBasedStyle(ss,
                this.attrStyleManager.getStyleIndexByID(32));

        int secCount;
        // This mirrors applyHeaderFormats, using style id 32 and the footer references.
        if (this.fieldAccess.footerRefsBySection == null) {
            this.insertFieldRef(0, ss);
            this.insertFieldRef(1, ss);
            this.insertFieldRef(2, ss);
        } else {
            secCount = this.fieldAccess.footerRefsBySection.size();
            if (secCount > this.fieldAccess.sectionIndex) {
                secCount = this.fieldAccess.sectionIndex;
            }
            for (int i = 0; i < secCount; i++) {
                String[] sec =
                        this.fieldAccess.footerRefsBySection.get(i);
                if (sec != null) {
                    this.loadFooter(sec[0], 0, i, ss);
                    this.loadFooter(sec[1], 1, i, ss);
                    this.loadFooter(sec[2], 2, i, ss);
                } else if (i == 0) {
                    this.insertFieldRef(0, ss);
                    this.insertFieldRef(1, ss);
                    this.insertFieldRef(2, ss);
                }
            }
        }
    }

    private void loadComments() {
        this.currentPart = this.commentsPart;
        this.hasMainPart = this.currentPart != null
                && this.currentPart.hasRelationships();
        // Comments are visited in the order of bookmarkIdList. An id with no comment element is
        // skipped, and commentIndex is not advanced for it.
        for (int i = 0; i < this.bookmarkCount; i++) {
            String key = this.bookmarkIdList.get(i);
            Element element = this.commentElements.get(key); // choice: collectComments fills commentElements (its piece's comment map, the slot piece 1 named commentElements2)
            if (element != null) {
                // When the date attribute is absent, the comment time falls back to the current
                // time.
                long lTime = System.currentTimeMillis();
                String s = element.attributeValue("date");
                if (StringUtil.hasText(s)) {
                    lTime = CellUtil.parseDate(s);
                }
                String author = element.attributeValue("author");
                if (!StringUtil.hasText(author)) {
                    author = "Unknown";
                }
                String initials = element.attributeValue("initials");
                if (!StringUtil.hasText(initials)) {
                    initials = "";
                }
                // Clears the low 32 bits of defaultFlags before reading the comment body. After
                // each comment that produced text, 1 is added to the high 32 bits.
                this.defaultFlags &= -4294967296L;
                this.setState(3);
                // The visible header text "批注[<initials><n>]：" is not stored as text. Its length
                // plus one is added to currentPosition so the positions of the following content
                // stay aligned.
                this.commentHeader = "批注["
                        + initials + Integer.toString(this.commentIndex + 1) + "]：";
                this.currentPosition += this.commentHeader.length() + 1;
                this.commentPending = true;
                this.readChildren(element);
                this.commentPending = false;
                // A comment object is built only when reading the body added text, that is when
                // defaultLatinSize < bodyIndex. An empty comment produces no object.
                if (this.defaultLatinSize < this.bodyIndex) {
                    ComposeElement composeElement = new ComposeElement(
                            this.docModel, this.defaultLatinSize, this.bodyIndex, 0,
                            (short) 350);
                    this.docModel.addElement(23,
                            composeElement);
                    EditableObject editableObject = new ShapeObject(
                            this.docModel, 23, 1, null, null);
                    editableObject.setSuspended(true);
                    editableObject.setTextEditable(true);
                    editableObject.setComment(true);
                    SolidObjectEditor obj = editableObject.getEditor();
                    if ((obj != null) && (obj instanceof TextObject)) {
                        TextObject textObject = (TextObject) obj;
                        textObject.setEditorType(13);
                        textObject.setEditingRange(composeElement, null);
                    } else {
                        editableObject.setEditor(new TextObject(composeElement,
                                null, this.elementAccess, this.docModel, 13));
                    }
                    // Assumes that every listed comment id also has a start entry and an end
                    // entry. A missing key would throw here.
                    long startPosition = this.bookmarks.get(key).longValue();
                    long endPosition = this.commentEndOffsets.get(key).longValue();
                    editableObject.setStartPosition(
                            this.positionMapper.allocate(startPosition, false));
                    editableObject.setEndPosition(
                            this.positionMapper.allocate(endPosition, false));
                    editableObject.setAnchorType(1);

                    ShapeRecordReader.applyDefaults(editableObject, this.fieldFormat); // choice: the comment shape takes the file context's default attribute indexes, as the twins NoteReader and WriterParser.applyShapeLayout do at this step and BiffWorkbookReader does for a comment with ShapeRecordReader.applyDefaults

                    editableObject.setAttribute(lTime);
                    int authID = this.wpDocument.getRevisionEditor().getAuthorIndex(author); // choice: the author table is the revision tracker, as AbstractDocumentImporter and TableWriter read it
                    editableObject.setOrderIndex(-1);
                    editableObject.setAuthorIndex(authID);
                    editableObject.setInitials(initials);
                    editableObject.setSize(10.0F, 10.0F);
                    int stateAttr = editableObject.getCheckedState();
                    int objectType = editableObject.getTypeCodeF();
                    stateAttr = ChartAttributes.setMode(this.elementAccess, objectType, stateAttr, true);
                    editableObject.setAttrIndex(ChartAttributes.setVisible(this.elementAccess, objectType, stateAttr, true));

                    editableObject.setCommentIndex(this.commentIndex);
                    editableObject.setHasText(true);
                    // Suspension is lifted only to detach the controller, then restored.
                    editableObject.setSuspended(false);
                    editableObject.setController((EditorController) null);
                    editableObject.setSuspended(true);
                    this.docModel.putObject(65, this.commentIndex++, editableObject);
                    // The next comment's text begins where this one ended.
                    this.defaultLatinSize = this.bodyIndex;
                    this.defaultFlags += 4294967296L;
                }
            }
        }
    }


    private void loadNotes() {
        // elementVector, commentObjects and docVector are indexed together up to formatIndex. Each
        // note's text is attached to the object that was created earlier for it.
        for (int i = 0; i < formatIndex; i++) {
            Element element = elementVector.get(i);
            EditableObject editableObject = commentObjects.get(i);
            if (element != null && editableObject != null) {
                this.currentPart = this.docVector.get(i);
                this.hasMainPart = this.currentPart != null
                        && this.currentPart.hasRelationships();
                this.defaultFlags &= -4294967296L;
                this.setState(5);
                this.readChildren(element);

                if (this.defaultLatinSize < this.bodyIndex) {
                    ComposeElement composeElement = new ComposeElement(
                            this.docModel, this.defaultLatinSize, this.bodyIndex, 0,
                            (short) 350);
                    this.docModel.addElement(23, composeElement);
                    SolidObjectEditor obj = editableObject.getEditor();
                    if ((obj != null) && (obj instanceof TextObject)) {
                        TextObject textObject = (TextObject) obj;
                        textObject.setEditorType(13);
                        textObject.setEditingRange(composeElement, null);
                    } else {
                        editableObject.setEditor(new TextObject(composeElement,
                                null, this.elementAccess, this.docModel, 13));
                    }
                    editableObject.setHasText(true);
                    this.defaultLatinSize = this.bodyIndex;
                    this.defaultFlags += 4294967296L;

                }
            }

        }
    }

    private void loadExtendedProperties() {
        String path = this.baseStyle
                .findTarget("http://schemas.openxmlformats.org/officeDocument/2006/relationships/extended-properties");

        if (!StringUtil.hasText(path)) {
            return;
        }

        Element root = this.findPart(path,
                "Properties");
        if (root == null) {
            return;
        }

        List children = root.elements();
        if (children == null) {
            return;
        }
        int count = children.size();
        for (int i = 0; i < count; i++) {
            Element child = (Element) children.get(i);
            if (child == null) {
                continue;
            }
            String key = child.getName();
            String value = child.getText();
            if (!StringUtil.hasText(key)
                    || !StringUtil.hasText(value)) {
                continue;
            }
            if ("Manager".equalsIgnoreCase(key)) {
                PropertyWriter.setManager(this.context, value);
            } else if ("Company".equalsIgnoreCase(key)) {
                PropertyWriter.setCompany(this.context, value);
            } else if ("TotalTime".equalsIgnoreCase(key)) {
                long l = NumberParser2.parseInt(value, 0);
                if (l > 0) {
                    // TotalTime is a count of minutes, and it is stored multiplied by 60 (30
                    // becomes 1800).
                    PropertyWriter.setEditTime(this.context, l * 60);
                }

            }
        }
    }

    private void loadCoreProperties() {
        String path = this.baseStyle
                .findTarget("http://schemas.openxmlformats.org/package/2006/relationships/metadata/core-properties");

        if (!StringUtil.hasText(path)) {
            return;
        }

        Element root = this.findPart(path,
                "coreProperties");
        if (root == null) {
            return;
        }

        List children = root.elements();
        if (children == null) {
            return;
        }
        int count = children.size();
        for (int i = 0; i < count; i++) {
            Element child = (Element) children.get(i);
            if (child == null) {
                continue;
            }
            String key = child.getName();
            String value = child.getText();
            if (!StringUtil.hasText(key)
                    || !StringUtil.hasText(value)) {
                continue;
            }
            // 时间值统一加 8 小时 (28800000 毫秒)
            if ("title".equalsIgnoreCase(key)) {
                PropertyWriter.setTitle(this.context, value);
            } else if ("subject".equalsIgnoreCase(key)) {
                PropertyWriter.setSubject(this.context, value);
            } else if ("creator".equalsIgnoreCase(key)) {
                PropertyWriter.setAuthor(this.context, value);
            } else if ("keywords".equalsIgnoreCase(key)) {
                PropertyWriter.setKeywords(this.context, value);
            } else if ("description".equalsIgnoreCase(key)) {
                PropertyWriter.setComments(this.context, value);
            } else if ("lastModifiedBy".equalsIgnoreCase(key)) {
                PropertyWriter.setLastAuthor(this.context, value);
            } else if ("revision".equalsIgnoreCase(key)) {
                int i2 = NumberParser2.parseInt(value, 0);
                if (i2 > 0) {
                    PropertyWriter.setRevision(this.context, i2);
                }
            } else if ("lastPrinted".equalsIgnoreCase(key)) {
                long l = emo.fc.html.StyleParser.parseLongValue(value);
                if (l > 0) {
                    this.context.setCellValue(600001,
                            1,
                            7,
                            Long.valueOf(l + 28800000L));
                }
            } else if ("created".equalsIgnoreCase(key)) {
                long l = emo.fc.html.StyleParser.parseLongValue(value);
                if (l > 0) {
                    PropertyWriter.setCreateTime(this.context, l
                            + 28800000L);
                }
            } else if ("modified".equalsIgnoreCase(key)) {
                long l = emo.fc.html.StyleParser.parseLongValue(value);
                if (l > 0) {
                    PropertyWriter.setModifyTime(this.context, l
                            + 28800000L);
                }
            } else if ("category".equalsIgnoreCase(key)) {
                PropertyWriter.setCategory(this.context, value);
            }
        }

    }

    private void loadCustomProperties() {
        String path = this.baseStyle
                .findTarget("http://schemas.openxmlformats.org/officeDocument/2006/relationships/custom-properties");

        if (!StringUtil.hasText(path)) {
            return;
        }

        Element root = this.findPart(path,
                "Properties");
        if (root == null) {
            return;
        }

        List children = root.elements();
        if (children == null) {
            return;
        }
        int count = children.size();
        for (int i = 0; i < count; i++) {
            Element child = (Element) children.get(i);
            if (child == null) {
                continue;
            }
            String key = child.getName();
            // Only property children are used, and other elements are skipped.
            if ("property".equalsIgnoreCase(key))
                this.applyDocProperty(child);
        }
    }

    private void releaseResources() {
        // Drops the table-parsing state so it can be garbage collected. After this runs, the
        // nulled fields must not be used again.
        this.workBook = null;
        this.attrPool = null;
        this.cellAttrs = null;
        this.cellProps = null;
        this.sheetRecord = null;
        if (this.bufferO != null) {
            this.bufferO.clear();
            this.bufferO = null;
        }
        if (this.bufferP != null) {
            this.bufferP.clear();
            this.bufferP = null;
        }
        if (this.fieldList != null) {
            this.fieldList.clear();
            this.fieldList = null;
        }
        if (this.bufferU != null) {
            this.bufferU.clear();
            this.bufferU = null;
        }
        if (this.columnRanges != null) {
            this.columnRanges.clear();
            this.columnRanges = null;
        }
        if (this.currentRowCells != null) {
            this.currentRowCells.clear();
            this.currentRowCells = null;
        }
        if (this.currentRowMap != null) {
            this.currentRowMap.clear();
            this.currentRowMap = null;
        }
        if (this.bufferList != null) {
            this.bufferList.clear();
            this.bufferList = null;
        }
        if (this.boolFlags != null) {
            this.boolFlags.clear();
            this.boolFlags = null;
        }
        if (this.fieldItems != null) {
            this.fieldItems.clear();
            this.fieldItems = null;
        }
        if (this.tableStyle != null) {
            this.tableStyle.clearAll();
            this.tableStyle = null;
        }
        if (this.flagList != null) {
            this.flagList.clear();
            this.flagList = null;
        }
        if (this.boolList != null) {
            this.boolList.clear();
            this.boolList = null;
        }
        this.flagArray = null;
    }


    /**
     * 判断 某个字符在字符串出现的次数
     *
     * @return 在字符串 s 中 字符 c 出现的次数
     */
    private int countChar(char c, String s) {
        // For a null or empty string the count is 0.
        if (s == null || s.length() == 0) {
            return 0;
        }

        int num = 0;
        for (int i = 0, len = s.length(); i < len; i++) {
            if (c == s.charAt(i)) {
                num++;
            }
        }

        return num;
    }
	private DoorsRecord record;
	
	private IntArrayList columnEnds = new IntArrayList();
	
	private int parseCell(Element elem, int currentRow, int currentCol, boolean flag) {
		int endRow = currentRow + 1;
		int status = currentCol + 1;
		boolean started = false;
		CellRange currentCellRange = null;
		
		try {
			List<Element> secondlyChildren = elem.elements();
			if (secondlyChildren != null) {
				for (int i = 0, sizeI = secondlyChildren.size(); i < sizeI; i++) {
					Element childrenElement = secondlyChildren.get(i);
					if (childrenElement == null)
						continue;
					String childrenElementName = childrenElement.getName();
					if (tableStyle != null && "cnfStyle".equalsIgnoreCase(childrenElementName)) {
						String str_val = childrenElement.attributeValue("val");
						boolean operate = StringUtil.hasText(str_val);
						if (operate == true) {
							// the digits of the value select which table style part applies to the cell
							try {
								long val = Long.parseLong(str_val);
								if (!flag) {
									if (val / 1000000000L == 1L) {
										if (tableStyle.firstCol != null)
											cellAttrs = emo.fc.oox.ColorUtil.mergeStyles(cellAttrs, tableStyle.firstCol.lineAttrs);
									} else if (val / 100000000L == 1L) {
										if (tableStyle.lastCol != null)
											cellAttrs = emo.fc.oox.ColorUtil.mergeStyles(cellAttrs, tableStyle.lastCol.lineAttrs);
									} else if (val / 10000000L == 1L) {
										if (tableStyle.band1Vert != null)
											cellAttrs = emo.fc.oox.ColorUtil.mergeStyles(cellAttrs, tableStyle.band1Vert.lineAttrs);
									} else if (val / 1000000L == 1L) {
										if (tableStyle.band2Vert != null)
											cellAttrs = emo.fc.oox.ColorUtil.mergeStyles(cellAttrs, tableStyle.band2Vert.lineAttrs);
									}
								}
								if ((val = val % 10000L) > 0) {
									if (val == 1000L) {
										if (tableStyle.nwCell != null)
											cellAttrs = emo.fc.oox.ColorUtil.mergeStyles(cellAttrs, tableStyle.nwCell.lineAttrs);
										else
											continue;
									} else if (val == 100L) {
										if (tableStyle.neCell != null)
											cellAttrs = emo.fc.oox.ColorUtil.mergeStyles(cellAttrs, tableStyle.neCell.lineAttrs);
										else
											continue;
									} else if (val == 10L) {
										if (tableStyle.swCell != null)
											cellAttrs = emo.fc.oox.ColorUtil.mergeStyles(cellAttrs, tableStyle.swCell.lineAttrs);
										else
											continue;
									} else if (val == 1L) {
										if (tableStyle.seCell != null)
											cellAttrs = emo.fc.oox.ColorUtil.mergeStyles(cellAttrs, tableStyle.seCell.lineAttrs);
										else
											continue;
									} else
										continue;
								}
							} catch (Exception e) {
							}
						}
					} else if ("tcW".equalsIgnoreCase(childrenElementName)) {
						String str_val = childrenElement.attributeValue("type");
						if (StringUtil.hasText(str_val)) {
							if ("dxa".equalsIgnoreCase(str_val)) {
								str_val = childrenElement.attributeValue("w");
								if (StringUtil.hasText(str_val)) {
									int val = NumberParser2.parseInt(str_val, 0);
									if (val > 31680)
										val = 31680;
									else if (val < 0)
										val = 0;
									cellProps.setExtAttr(currentRow, currentCol, 16265, val * 50);
								}
							} else if ("pct".equalsIgnoreCase(str_val)) {
								if (sheetRecord.getValue(203, 12) == null) { // choice: pieces 3-6 call the current table's record `record` (never set), the slot after cellProps that the table piece fills as sheetRecord = cellProps.getRecord(), as the twin DocxTableReader takes attrStore = currentSheet.getRecord()
									sheetRecord.setValue(203, 12, Integer.valueOf(1));
								}
								cellProps.setExtAttr(currentRow, currentCol, 16266, 1);
							
								str_val = childrenElement.attributeValue("w");
								if (StringUtil.hasText(str_val)) {
									int val = NumberParser2.parseInt(str_val, 0);
									if (val > 30000)
										val = 30000;
									else if (val < 0)
										val = 0;
									cellProps.setExtAttr(currentRow, currentCol, 16265, val * 20);
								}
							}
						}
						continue;
					} else if ("vAlign".equalsIgnoreCase(childrenElementName)) {
						String str_val = childrenElement.attributeValue("val");
						if (StringUtil.hasText(str_val)) {
							if ("top".equalsIgnoreCase(str_val)) {
								cellAttrs.hasTextDirection = true;
								cellAttrs.textDirection = 0;
							} else if ("center".equalsIgnoreCase(str_val)) {
								cellAttrs.hasTextDirection = true;
								cellAttrs.textDirection = 1;
							} else if ("bottom".equalsIgnoreCase(str_val)) {
								cellAttrs.hasTextDirection = true;
								cellAttrs.textDirection = 2;
							}
							continue;
						}
					} else if ("gridSpan".equalsIgnoreCase(childrenElementName)) {
						String str_val = childrenElement.attributeValue("val");
						if (StringUtil.hasText(str_val)) {
							int val = NumberParser2.parseInt(str_val, 1);
							if (val > 1) {
								if (currentCellRange == null) {
									currentCellRange = new CellRange();
									currentCellRange.setStartRow(currentRow);
									currentCellRange.setEndRow(endRow - 1);
								}
								currentCellRange.setStartColumn(currentCol);
								status = currentCol + val;
								currentCellRange.setEndColumn(status - 1);
								bufferO.pushLast(status);
							}
							continue;
						}
					} else if ("vMerge".equalsIgnoreCase(childrenElementName)) {
						String str_val = childrenElement.attributeValue("val");
						boolean operate = true;
						if (StringUtil.hasText(str_val) && "restart".equalsIgnoreCase(str_val))
							operate = true;
						else
							operate = false;
						
						int index = currentRowMap.size() - 1;
						if (operate) {
							if (currentCellRange == null) {
								currentCellRange = new CellRange();
								currentCellRange.setStartColumn(currentCol);
								currentCellRange.setEndColumn(status - 1);
							}
							currentCellRange.setStartRow(currentRow);
							currentCellRange.setEndRow(endRow - 1);
							started = true;
							continue;
						}
						// continue a vertical merge that ends in the row above at the same start column
						for (; index >= 0; ) {
							currentCellRange = (CellRange) currentRowCells.get(currentRowMap.at(index));
							if (currentCellRange.getEndRow() != currentRow - 1 || currentCol != currentCellRange.getStartColumn()) {
								--index;
							} else {
								status = currentCellRange.getEndColumn() + 1;
								cellPending = true;
								currentCellRange.setEndRow(currentRow);
								break;
							}
						}
						
						if (cellPending)
							continue;
						
						for (int j = 0, sizeJ = currentRowMap.size(); j < sizeJ; j++) {
							currentCellRange = (CellRange) currentRowCells.get(currentRowMap.at(j));
							
							if (currentCellRange.getEndRow() == currentRow - 1) {
								if ((currentCol > currentCellRange.getStartColumn() && currentCol <= currentCellRange.getEndColumn()) || 
										(status > currentCellRange.getStartColumn() && status <= currentCellRange.getEndColumn())) {
									currentCol = currentCellRange.getStartColumn();
									status = currentCellRange.getEndColumn() + 1;
									cellPending = true;
									currentCellRange.setEndRow(currentRow);
									break;
								}
							}
						}
						continue;
					} else if ("hMerge".equalsIgnoreCase(childrenElementName)) {
						String str_val = childrenElement.attributeValue("val");
						boolean operate = true;
						if (StringUtil.hasText(str_val) && "restart".equalsIgnoreCase(str_val))
							operate = true;
						else
							operate = false;
						
						int index = currentRowMap.size() - 1;
						if (operate) {
							if (currentCellRange == null) {
								currentCellRange = new CellRange();
								currentCellRange.setStartRow(currentRow);
								currentCellRange.setEndRow(endRow - 1);
							}
							currentCellRange.setStartColumn(currentCol);
							currentCellRange.setEndColumn(status - 1);
							started = true;
							continue;
						}
						// continue a horizontal merge that ends just left of this cell in the same row
						for (; index >= 0; ) {
							currentCellRange = (CellRange) currentRowCells.get(currentRowMap.at(index));
							if (currentCellRange.getEndColumn() != currentCol - 1 || currentRow != currentCellRange.getStartRow()) {
								--index;
							} else {
								cellPending = true;
								currentCellRange.setEndColumn(status - 1);
								break;
							}
						}
						continue;
					} else if ("tcBorders".equalsIgnoreCase(childrenElementName)) {
						parseBorders(childrenElement, true);
						continue;
					} else if ("shd".equalsIgnoreCase(childrenElementName)) {
						cellAttrs.tabs = fieldAccess.buildCellShading(childrenElement);
						if (cellAttrs.tabs > -1)
							cellAttrs.hasTabs = true;
						continue;
					} else if ("tcMar".equalsIgnoreCase(childrenElementName)) {
						boolean margin = parseBorderSides(childrenElement);
						cellProps.setExtAttr(currentRow, currentCol, 16267, margin ? 1 : 0);
						continue;
					} else if ("nowrap".equalsIgnoreCase(childrenElementName)) {
						cellAttrs.keepTogether = false;
						cellAttrs.hasKeepTogether = false;
						continue;
					} else if ("tcFitText".equalsIgnoreCase(childrenElementName)) {
						cellAttrs.hidden = true;
						cellAttrs.hasHideFlag = true;
						continue;
					} else if ("textDirection".equalsIgnoreCase(childrenElementName)) {
						String str_val = childrenElement.attributeValue("val");
						if (StringUtil.hasText(str_val)) {
							if ("btLr".equalsIgnoreCase(str_val)) {
								cellAttrs.hasCharset = true;
								cellAttrs.charset = 2;
							} else if ("tbRlV".equalsIgnoreCase(str_val)) {
								cellAttrs.hasCharset = true;
								cellAttrs.charset = 1;
							} else if ("tbRl".equalsIgnoreCase(str_val)) {
								cellAttrs.hasCharset = true;
								cellAttrs.charset = 3;
							} else if ("lrTbV".equalsIgnoreCase(str_val)) {
								cellAttrs.hasCharset = true;
								cellAttrs.charset = 4;
							}
						}
						continue;
					}
				}
			}
		} catch (Exception e) {
			ShapeUtil.logException(e);
		} finally {
			if (currentCellRange != null) {
				cellAttrs.hasIndent = true;
				cellAttrs.indent = true;
				if (!cellPending) {
					if (started)
						currentRowMap.append(currentRowCells.size());
					currentRowCells.add(currentCellRange);
				}
			}
			
			int k = attrPool.indexOf(cellAttrs);
			for (int i = currentCol; i < status; i++) {
				Cell attr = (Cell) cellProps.getCellAt(currentRow, i);
				if (attr == null)
					attr = new Cell();
				cellProps.setCellStyleWithFlags(currentRow, i, attr.setAttrIndex(k), 1024);
			}
			
			bufferO.pushLast(status); // choice: piece 3's columnEnds (never added to, so pushLast threw) is the column stack convertCell pops and parseTable opens with bufferO.add(0); the twin DocxTableReader uses one stack (attrA) for both
		}
		
		return currentCol; // startColumn
	}

    public DoorsRecord store;

    protected StyleParser styleReader;

    /**
     * Styles of text Portion, these texts have the same style
     */
    private long writeTextRuns(DoorsRecord rd, int para, long off0) {
        if (fontDefaults.shapeRef != null) {
            attrStyleManager.setTextDirection(fontDefaults.primaryModel, fontDefaults.shapeRef.textDirection);
            attrStyleManager.setTabStops(fontDefaults.primaryModel, emo.fc.para.CellUtil.encodeFrame(fontDefaults.shapeRef));
        }
        // Kind 7 shares its flag slot with kind 2, so a bullet or numbering index seen in either
        // kind marks the same entry. flagArray has seven entries, so columnCount2 must be 0 to 7
        // here or the lookup below throws.
        int idx = columnCount2;
        if (idx == 7) {
            idx = 2;
        }
        // Remember per kind whether a paragraph with a bullet/numbering index was written
        if (!flagArray[idx] && attrStyleManager.getBNIndex(fontDefaults.primaryModel) >= 0) {
            flagArray[idx] = true;
            if (columnCount2 == 5) {
                flagArray[6] = true;
            }
        }
        // Run widths are equalized and adjacent runs merged before the runs are counted, so the
        // loop below sees the final run list; doing it later would leave the element array sized
        // for the unmerged runs.
        equalizeWidths();
        mergeRuns();
        // Slot 0 is kept for the paragraph element, which can only be built after all run lengths
        // are summed; the runs fill slots 1 to count.
        Object[] children = new Object[fontDefaults.counter + 1];
        long off = off0;
        for (int i = 0; i < fontDefaults.counter; i++) {
            String text = fontDefaults.stringList.elementAt(i);
            // off advances by each run's length, so the paragraph spans off0 to off0 plus the
            // total text length. For example, runs "ab" and "cde" starting at 10 give a paragraph
            // from 10 to 15, and 15 is returned as the next start offset.
            off += text.length();
            children[i + 1] = emo.wp.model.WpTextUtils.createTextElement(wpDocument,
                    fontDefaults.modelList.elementAt(i), text.toCharArray());
        }
        children[0] = emo.wp.model.WpTextUtils.insertElementWithAttrs(
                wpDocument, fontDefaults.primaryModel, off0, off);
        rd.setRow(para, children);
        return off;
    }

    /**
     * Reads the row properties (w:trPr) of a table row.
     *
     * @param rttr Element
     * @param i_0  Row values
     * @param sa   attributes of the row paragraph
     * @return the conditional style that applies to the row, or null
     */
    private PropertySet parseRowProperties(Element rttr, int i_0, SimpleAttributeSet sa) {
        try {
            PropertySet lps = null;
            List list = rttr.elements();
            if (list != null) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    Element element = (Element) list.get(i);
                    if (element == null) {
                        continue;
                    }
                    String tagName = element.getName();
                    if (tableStyle != null && "cnfStyle".equalsIgnoreCase(tagName)) {
                        String val = element.attributeValue("val");
                        if (StringUtil.hasText(val)) {
                            try {
                                long type = Long.parseLong(val);
                                // cnfStyle values are compared as whole decimal numbers, so only
                                // these four exact values select a conditional style. Any other
                                // value, including a mix of several bits, leaves lps unchanged,
                                // and a value that fails to parse is skipped silently.
                                if (type == 100000000000L) {
                                    if (tableStyle.firstRow != null) {
                                        applyRowFlags(tableStyle.firstRow, i_0);
                                        // When several cnfStyle children are present, the last
                                        // match wins, both for the returned style and for the row
                                        // flags written by applyRowFlags.
                                        lps = tableStyle.firstRow;
                                    }
                                } else if (type == 10000000000L) {
                                    if (tableStyle.lastRow != null) {
                                        applyRowFlags(tableStyle.lastRow, i_0);
                                        lps = tableStyle.lastRow;
                                    }
                                } else if (type == 100000L) {
                                    if (tableStyle.band1Horz != null) {
                                        applyRowFlags(tableStyle.band1Horz, i_0);
                                        lps = tableStyle.band1Horz;
                                    }
                                } else if (type == 10000L) {
                                    if (tableStyle.band2Horz != null) {
                                        applyRowFlags(tableStyle.band2Horz, i_0);
                                        lps = tableStyle.band2Horz;
                                    }
                                }
                            } catch (Exception ex) {
                            }
                        }
                    } else if ("trHeight".equalsIgnoreCase(tagName)) {
                        boolean exact = false;//This value is false, which means "at least" hRule
                        String hRule = element.attributeValue("hRule");
                        // The hRule defaults to "at least"; only the literal "exact" switches to a
                        // fixed height.
                        if (StringUtil.hasText(hRule) && "exact".equalsIgnoreCase(hRule)) {
                            exact = true;
                        }
                        String val = element.attributeValue("val");
                        if (StringUtil.hasText(val)) {
                            int height = NumberParser2.parseInt(val, 0);
                            height = styleReader.normalizeAngle(height, 31680);
                            // A negative height flips the rule set by hRule: "at least" becomes
                            // exact and exact becomes "at least". The magnitude is kept either
                            // way.
                            if (height < 0) {
                                exact = !exact;
                                height = -height;
                            }
                            if (exact) {
                                TableModelOps.setRowAttribute(cellProps, i_0, 16269, 1);
                            }
                            // The height is stored at 50 times the parsed value. For example, val
                            // 400 is stored as 20000.
                            TableModelOps.setRowAttribute(cellProps, i_0, 16260, height * 50);
                        }
                    } else if ("tblHeader".equalsIgnoreCase(tagName)) {
                        TableModelOps.setRowAttribute(cellProps, i_0, 16262, 1);
                    } else if ("cantSplit".equalsIgnoreCase(tagName)) {
                        TableModelOps.setRowAttribute(cellProps, i_0, 16261, 0);
                    } else if ("gridBefore".equalsIgnoreCase(tagName)) {
                        String val = element.attributeValue("val");
                        if (StringUtil.hasText(val)) {
                            int span = NumberParser2.parseInt(val, 0);
                            if (span > 0) {
                                // Only positive spans are queued; zero, negative or unparsable
                                // gridBefore values add nothing to bufferO.
                                bufferO.pushLast(span);
                            }
                        }
                    } else if ("hidden".equalsIgnoreCase(tagName)) {
                        attrStyleManager.setHidden(sa, true);
                    }
                }
            }
            return lps;
        } catch (Exception ex) {
            // Any failure while reading the row is logged and the method returns null, so the
            // caller gets no conditional style even if some attributes were already written to
            // cellProps.
            emo.fc.convert.ShapeUtil.logException(ex);
        }
        return null;
    }

    /**
     * Reads the table properties (w:tblPr) of a table.
     */
    private FTModel parseTableProperties(Element tblpr, SimpleAttributeSet sa) {
        // The table attributes are reset before parsing so that values left over from a previous
        // table do not carry into this one.
        AttributeTextBuilder.setAttribute(sa, -311, 0);

        // Restore attribute instance
        if (cellAttrs == null) {
            cellAttrs = new TextStyle();
        } else {
            cellAttrs.resetAll();
        }
        cellAttrs.hasFlagOne = true;
        cellAttrs.flagOneIndex = -2;
        cellAttrs.hasFlagTwo = true;
        cellAttrs.flagTwoIndex = -2;
        cellAttrs.hasFlagFour = true;
        cellAttrs.flagFourIndex = -2;
        cellAttrs.hasFlagThree = true;
        cellAttrs.flagThreeIndex = -2;
        sheetRecord.setValue(203, 18, Integer.valueOf(-2));
        sheetRecord.setValue(203, 21, Integer.valueOf(-2));
        FTModel ftt = null;
        try {
            boolean allowOverlap = true;
            int tss = -1;
            boolean wb = false;
            boolean fb = false;
            List list = tblpr.elements();
            if (list != null) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    Element element = (Element) list.get(i);
                    if (element == null) {
                        continue;
                    }
                    String tagName = element.getName();
                    if ("tblStyle".equalsIgnoreCase(tagName)) {
                        String id = element.attributeValue("val");
                        if (StringUtil.hasText(id)) {
                            // Table styles are looked up by the hash code of their id, so two ids
                            // with the same hash share one entry.
                            int ik = id.hashCode();
                            tss = styleReader.getTableStyleIndex(ik);
                            tableStyle = (PropertyGroups) styleReader.tableStyleProps.get(ik);
                            if (tableStyle != null) {
                                // This recursion applies the base properties of the style first.
                                // It resets cellAttrs and the record defaults again, then the
                                // remaining elements of this tblPr override what the style set. A
                                // style's fillProps must not lead back to the same style, or the
                                // recursion never ends.
                                applyRowProps(tableStyle.wholeTable, sa); // choice: twin DocxTableReader:1954 applies the style's wholeTable PropertySet with applyParaProps, whose body applyRowProps (first-commit .5:91, no caller) repeats
                            }
                        }
                    } else if ("tblLook".equalsIgnoreCase(tagName)) {
                        String val = element.attributeValue("val");
                        if (StringUtil.hasText(val)) {
                            String str = "0x" + val;
                            // tblLook val is read as hexadecimal. For example, "04A0" gives 0x4A0,
                            // which sets bits 32 and 128 but not 64 or 256.
                            int flag = emo.fc.export.ColorUtil.parseHex(str, 0);
                            firstRowFlag = (flag & 32) != 0;
                            firstColFlag = (flag & 64) != 0;
                            wb = (flag & 128) != 0;
                            fb = (flag & 256) != 0;
                        }
                    } else if ("tblW".equalsIgnoreCase(tagName)) {
                        String type = element.attributeValue("type");
                        if (StringUtil.hasText(type)) {
                            if ("dxa".equalsIgnoreCase(type)) {
                                String w = element.attributeValue("w");
                                if (StringUtil.hasText(w)) {
                                    int value = NumberParser2.parseInt(w, 0);
                                    // A dxa width is clamped to 0 to 31680 and then stored at 50
                                    // times that value, so the largest stored width is 1584000.
                                    if (value > 31680) {
                                        value = 31680;
                                    } else if (value < 0) {
                                        value = 0;
                                    }
                                    sheetRecord.setValue(203, 5,
                                            Integer.valueOf(value * 50));
                                }
                            } else if ("pct".equalsIgnoreCase(type)) {
                                sheetRecord.setValue(203, 8,
                                        Integer.valueOf(1));
                                String w = element.attributeValue("w");
                                if (StringUtil.hasText(w)) {
                                    int value = 0;
                                    value = NumberParser2.parseInt(w, 0);
                                    // A pct width is clamped to 0 to 30000 and stored at 20 times
                                    // that value. The type flag in slot 8 is set even when w is
                                    // missing.
                                    if (value > 30000) {
                                        value = 30000;
                                    } else if (value < 0) {
                                        value = 0;
                                    }
                                    sheetRecord.setValue(203, 5,
                                            Integer.valueOf(value * 20));
                                }
                            }
                        }
                    } else if ("jc".equalsIgnoreCase(tagName)) {
                        String val = element.attributeValue("val");
                        if (StringUtil.hasText(val)) {
                            if ("left".equalsIgnoreCase(val)) {
                                sheetRecord.setValue(203, 9,
                                        Integer.valueOf(0));
                                this.attrStyleManager.setParaAlignType(sa, 0);
                            } else if ("center".equalsIgnoreCase(val)) {
                                sheetRecord.setValue(203, 9,
                                        Integer.valueOf(1));
                                this.attrStyleManager.setParaAlignType(sa, 1);
                            } else if ("right".equalsIgnoreCase(val)) {
                                sheetRecord.setValue(203, 9,
                                        Integer.valueOf(2));
                                this.attrStyleManager.setParaAlignType(sa, 2);
                            }
                        }
                    } else if ("tblInd".equalsIgnoreCase(tagName)) {
                        String type = element.attributeValue("type");
                        if (StringUtil.hasText(type) && "dxa".equalsIgnoreCase(type)) {
                            String w = element.attributeValue("w");
                            if (StringUtil.hasText(w)) {
                                int value = NumberParser2.parseInt(w, 0);
                                // The indent is normalized against 21600, while the other lengths
                                // in this file use 31680.
                                value = styleReader.normalizeAngle(value, 21600);
                                sheetRecord.setValue(203, 10,
                                        Integer.valueOf(value * 50));
                            }
                        }
                    } else if ("tblBorders".equalsIgnoreCase(tagName)) {
                        parseBorders(element, false);
                    } else if ("tblCellSpacing".equalsIgnoreCase(tagName)) {
                        String type = element.attributeValue("type");
                        if (StringUtil.hasText(type) && "dxa".equalsIgnoreCase(type)) {
                            String w = element.attributeValue("w");
                            if (StringUtil.hasText(w)) {
                                int value = NumberParser2.parseInt(w, 0);
                                // A cell spacing of 0 is stored as -1. Positive values are capped
                                // at 31680 and stored at 100 times that value, and negative values
                                // are ignored.
                                if (value > 0) {
                                    if (value > 31680) {
                                        value = 31680;
                                    }
                                    sheetRecord.setValue(203, 0,
                                            Integer.valueOf(value * 100));
                                } else if (value == 0) {
                                    sheetRecord.setValue(203, 0,
                                            Integer.valueOf(-1));
                                }
                            }
                        }
                    } else if ("tblCellMar".equalsIgnoreCase(tagName)) {
                        parseBorders(element); // choice: the one-argument parseBorders reads the tblCellMar sides (top/left/bottom/right through applyTwipsValue into 203 keys 1/3/2/4), as DocxTableReader:2085 reads tblCellMar
                    } else if ("tblLayout".equalsIgnoreCase(tagName)) {
                        String type = element.attributeValue("type");
                        if (StringUtil.hasText(type) && "fixed".equalsIgnoreCase(type)) {
                            sheetRecord.setValue(203, 6,
                                    Integer.valueOf(0));
                        }
                    } else if ("bidiVisual".equalsIgnoreCase(tagName)) {
                        this.attrStyleManager.setDirection(sa, 1);
                    } else if ("tblpPr".equalsIgnoreCase(tagName)) {
                        //If present, the table floats and text wraps around it
                        ftt = new FTModel();
                        sheetRecord.setValue(203, 11, Integer.valueOf(1));
                        this.attrStyleManager.setNeedRaoPai(sa, true);
                        ftt.setLayoutType((byte) 0);
                        ftt.setHorAlignTo((byte) 2);
                        ftt.setMovedByText(false);
                        ftt.setHorAlignType((byte) 0);
                        ftt.setVerAlignTo((byte) 0);
                        //Obtain environment separation text
                        String wsr = element.attributeValue("leftFromText");
                        if (StringUtil.hasText(wsr)) {
                            int value = NumberParser2.parseInt(wsr, 0);
                            if (value > 31680) {
                                value = 31680;
                            } else if (value < 0) {
                                value = 0;
                            }
                            ftt.setLevelLeft(value * DocFormatConstants.pointScale);
                        }
                        String lsr = element.attributeValue("rightFromText");
                        if (StringUtil.hasText(lsr)) {
                            int value = NumberParser2.parseInt(lsr, 0);
                            if (value > 31680) {
                                value = 31680;
                            } else if (value < 0) {
                                value = 0;
                            }
                            ftt.setLevelRight(value * DocFormatConstants.pointScale);
                        }
                        String usr = element.attributeValue("topFromText");
                        if (StringUtil.hasText(usr)) {
                            int value = NumberParser2.parseInt(usr, 0);
                            if (value > 31680) {
                                value = 31680;
                            } else if (value < 0) {
                                value = 0;
                            }
                            ftt.setLevelUp(value * DocFormatConstants.pointScale);
                        }
                        String dsr = element.attributeValue("bottomFromText");
                        if (StringUtil.hasText(dsr)) {
                            int value = NumberParser2.parseInt(dsr, 0);
                            if (value > 31680) {
                                value = 31680;
                            } else if (value < 0) {
                                value = 0;
                            }
                            ftt.setLevelDown(value * DocFormatConstants.pointScale);
                        }
                        //Get the absolute alignment reference frame
                        String horzAnchor = element.attributeValue("horzAnchor");
                        if (StringUtil.hasText(horzAnchor)) {
                            if ("margin".equalsIgnoreCase(horzAnchor)) {
                                ftt.setHorAlignTo((byte) 0);
                            } else if ("page".equalsIgnoreCase(horzAnchor)) {
                                ftt.setHorAlignTo((byte) 1);
                            }
                        }
                        //Horizontal offset
                        String tblpX = element.attributeValue("tblpX");
                        if (StringUtil.hasText(tblpX)) {
                            int value = NumberParser2.parseInt(tblpX, 0);
                            value = styleReader.normalizeAngle(value, 31680);
                            // The stored offset is one unit less than the parsed value. For
                            // example, tblpX 1441 gives 1440 times pointScale.
                            ftt.setX((value - 1) * DocFormatConstants.pointScale);
                            // An explicit offset sets the alignment type to -1. If tblpXSpec is
                            // also present, it is read afterwards and replaces this with a
                            // predefined position.
                            ftt.setHorAlignType((byte) -1);
                        }
                        //The horizontal alignment specifies the predefined position:
                        String tblpXSpec = element.attributeValue("tblpXSpec");
                        boolean flg = StringUtil.hasText(tblpXSpec);
                        if (flg) {
                            if ("left".equalsIgnoreCase(tblpXSpec)) {
                                ftt.setHorAlignType((byte) 0);
                                sheetRecord.setValue(203, 9,
                                        Integer.valueOf(0));
                                this.attrStyleManager.setParaAlignType(sa, 0);
                            } else if ("center".equalsIgnoreCase(tblpXSpec)) {
                                ftt.setHorAlignType((byte) 1);
                                sheetRecord.setValue(203, 9,
                                        Integer.valueOf(1));
                                this.attrStyleManager.setParaAlignType(sa, 1);
                            } else if ("right".equalsIgnoreCase(tblpXSpec)) {
                                ftt.setHorAlignType((byte) 2);
                                sheetRecord.setValue(203, 9,
                                        Integer.valueOf(2));
                                this.attrStyleManager.setParaAlignType(sa, 2);
                            } else if ("inside".equalsIgnoreCase(tblpXSpec)) {
                                ftt.setHorAlignType((byte) 3);
                            } else if ("outside".equalsIgnoreCase(tblpXSpec)) {
                                ftt.setHorAlignType((byte) 4);
                            }
                        }
                        //Get the absolute alignment reference frame of the vertical axis
                        String vertAnchor = element.attributeValue("vertAnchor");
                        if (StringUtil.hasText(vertAnchor)) {
                            if ("page".equalsIgnoreCase(vertAnchor)) {
                                ftt.setVerAlignTo((byte) 1);
                            } else if ("text".equalsIgnoreCase(vertAnchor)) {
                                ftt.setVerAlignTo((byte) 2);
                                // Only a "text" vertical anchor makes the table move with the
                                // text; the other anchors keep the false set above.
                                ftt.setMovedByText(true);
                            }
                        }
                        //Vertical offset
                        String tblpY = element.attributeValue("tblpY");
                        if (StringUtil.hasText(tblpY)) {
                            int value = NumberParser2.parseInt(tblpY, 0);
                            value = styleReader.normalizeAngle(value, 31680);
                            ftt.setY((value - 1) * DocFormatConstants.pointScale);
                            // As with X, the -1 marks an explicit offset that a later tblpYSpec
                            // replaces.
                            ftt.setVerAlignType((byte) -1);
                        }
                        //Vertical alignment specifies a predefined position:
                        String tblpYSpec = element.attributeValue("tblpYSpec");
                        if (StringUtil.hasText(tblpYSpec)) {
                            if ("top".equalsIgnoreCase(tblpYSpec)) {
                                ftt.setVerAlignType((byte) 0);
                            } else if ("bottom".equalsIgnoreCase(tblpYSpec)) {
                                ftt.setVerAlignType((byte) 2);
                            } else if ("center".equalsIgnoreCase(tblpYSpec)) {
                                ftt.setVerAlignType((byte) 1);
                            } else if ("inside".equalsIgnoreCase(tblpYSpec)) {
                                ftt.setVerAlignType((byte) 3);
                            } else if ("outside".equalsIgnoreCase(tblpYSpec)) {
                                ftt.setVerAlignType((byte) 4);
                            }
                        }
                    } else if ("tblOverlap".equalsIgnoreCase(tagName)) {
                        String val = element.attributeValue("val");
                        if (StringUtil.hasText(val) && "never".equalsIgnoreCase(val)) {
                            allowOverlap = false;
                        }
                    }
                }
            }
            if (ftt != null) {
                // tblOverlap may come before or after tblpPr, so the overlap setting is applied
                // only after the whole element list has been read.
                ftt.setAllowOverlap(allowOverlap);
            }
            if (tss >= 0) {
                // Slot 0 holds the style index. Slots 1 to 4 hold 2 when the first-row,
                // first-column, and the bit-128 and bit-256 look flags are set, and stay 0
                // otherwise. This is written only when a table style was found.
                int indexes[] = new int[5];
                indexes[0] = tss;
                if (firstRowFlag) {
                    indexes[1] = 2;
                }
                if (firstColFlag) {
                    indexes[2] = 2;
                }
                if (wb) {
                    indexes[3] = 2;
                }
                if (fb) {
                    indexes[4] = 2;
                }
                sheetRecord.setValue(203, 7, indexes);
            }
        } catch (Exception ex) {
            emo.fc.convert.ShapeUtil.logException(ex);
        } finally {
            // Runs even after a parse failure, so the row always gets the index of the current
            // cellAttrs in the pool.
            int ia = attrPool.indexOf(cellAttrs);
            cellProps.setPrintAttr(ia);
        }
        return ftt;
    }

    /**
     * Finds a child of the xmlData element of a package part.
     *
     * @param respect Part name without the leading slash
     * @param ele     Subelement name
     * @return xml
     */
    private Element findPart(String respect, String ele) {
        // Part names in the package carry a leading slash, which the caller leaves off.
        String partName = "/".concat(respect);
        int size = parts.size();
        for (int i = 0; i < size; i++) {
            Element part = (Element) parts.get(i);
            if (part != null && "part".equals(part.getName())) {
                String name = part.attributeValue("name");
                if (partName.equals(name)) {
                    Element xmlData = part.element("xmlData");
                    if (xmlData != null) {
                        // Only the first part with a matching name is used, and null is returned
                        // if that part has no xmlData, without looking at later parts.
                        return xmlData.element(ele);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Writes an empty paragraph with the given attributes and links it
     * as a paragraph at the given index.
     *
     * @param index paragraph index
     * @param sa    SimpleAttributeSet
     */
    private void appendPartRef(int index, SimpleAttributeSet sa) {
        // Append the attribute, set to the paragraph position
        Object[] tmcelm = new Object[2];
        // Reserves exactly one character position for the empty paragraph: the element spans
        // altStartOffset to altStartOffset + 1, and the pre-increment leaves altStartOffset
        // pointing past it so the next inserted paragraph starts right after.
        tmcelm[0] = emo.wp.model.WpTextUtils.insertElementWithAttrs(wpDocument, sa, altStartOffset, ++altStartOffset);
        currentPosition = altStartOffset;
        //Create text flow
        tmcelm[1] = emo.wp.model.WpTextUtils.createTextElement(wpDocument, null, DefaultAttrs.TEXT_SEPARATOR);
        // The element pair is stored under the current defaultCharSet slot, which is then
        // advanced, so each call consumes one slot and no two calls write into the same one.
        docWriter.setRow(defaultCharSet, tmcelm);
        defaultCharSet++;
        // The new paragraph covers the range from the previous end (baseIndex) to the slot just
        // advanced to; baseIndex is then moved up so the next paragraph starts where this one
        // ended. Both counters start at 111, so the first call spans 111 to 112.
        Paragraph np = emo.wp.model.WpTextUtils.createHeaderParagraph(wpDocument, baseIndex, defaultCharSet);
        docWriter.setValue(102, index, np);
        baseIndex = defaultCharSet;
    }

    /**
     * Insert hyperlink
     */
    private void addHyperlink(int hlinkType, String path, String displayName) {
        this.currentElement = new FileLink();
        this.currentElement.setDocument(docWriter);
        this.currentElement.setFlags(docWriter.getIndex());
        if (hlinkType == 1) {
            // "_Top" points to the start of the current document, and the shown label replaces it
            // as the path. Other names with a leading underscore lose the underscore, and any
            // other name is kept as is. The original name is kept as the tooltip in all three
            // cases.
            if (path.equalsIgnoreCase("_Top")) { //Name of current document
                this.currentElement.resetWidth(0);
                this.currentElement.setWidth(0);
                this.currentElement.setTooltip(path);
                path = MiscLabels.TOP_DOCUMENT;
            } else if (path.startsWith("_")) {
                this.currentElement.resetWidth(1);
                this.currentElement.setWidth(1);
                this.currentElement.setTooltip(path);
                path = path.substring(1);
            } else {
                this.currentElement.resetWidth(2);
                this.currentElement.setWidth(2);
                this.currentElement.setTooltip(path);
            }
            this.currentElement.setMode(1);
        }
        this.currentElement.setTypeAndPath(hlinkType, path);
        if (displayName != null && displayName.length() > 0) {
            this.currentElement.setDisplayName(displayName);
        }

        // Every link type other than 1 is locked.
        if (hlinkType != 1) {
            this.currentElement.setLocked(true);
        }
        this.currentElement.setVisible(true);

        // Each link gets a fresh id from the store. The link and its id are pushed together so
        // that elementStack and bookmarkList stay in step, entry for entry.
        currentDepth = docModel.nextId(30); // choice: piece 4's public DoorsRecord store (never set) sits in the main slot of the public docModel, between docWriter and wpDocument
        docModel.setValue(30, currentDepth, this.currentElement);
        elementStack.add(this.currentElement);
        bookmarkList.add(currentDepth);
    }

    /**
     * Copies the header-row and split flags of a conditional style onto a row.
     */
    private void applyRowFlags(PropertySet rf, int i_0) {
        // Both flags are always written, so a style whose flags are false clears any header or
        // no-split setting made earlier on this row, and a later cantSplit or tblHeader element
        // overrides it again.
        TableModelOps.setRowAttribute(cellProps, i_0, 16262, rf.repeatHeader ? 1 : 0); // choice: the style's trPr flags StyleParser.parseRowFlags stores (tblHeader: repeatHeader; cantSplit: canSplit = false), which tblHeader/cantSplit write here as 16262 = 1 and 16261 = 0
        TableModelOps.setRowAttribute(cellProps, i_0, 16261, rf.canSplit ? 1 : 0);
    }

    private void applyRowProps(PropertySet rowProps, SimpleAttributeSet attrs) {
        sheetRecord.setValue(203, 9, Integer.valueOf(rowProps.alignment)); // choice: the tblPr jc StyleParser keeps in alignment, which the direct jc branch writes to 203/9 with setParaAlignType
        attrStyleManager.setParaAlignType(attrs, rowProps.alignment);
        // The top value is stored times 50, so 4 becomes 200.
        sheetRecord.setValue(203, 10, Integer.valueOf(rowProps.indent * 50)); // choice: tblInd folded into 21600 as StyleParser stores it, which the direct tblInd branch writes times 50 to 203/10
        cellAttrs.hasFlagOne = rowProps.fillAttrs.hasFlagOne;
        cellAttrs.flagOneIndex = rowProps.fillAttrs.flagOneIndex;
        cellAttrs.flagOneRatio = rowProps.fillAttrs.flagOneRatio;
        cellAttrs.flagOneColor = rowProps.fillAttrs.flagOneColor;
        cellAttrs.hasFlagTwo = rowProps.fillAttrs.hasFlagTwo;
        cellAttrs.flagTwoIndex = rowProps.fillAttrs.flagTwoIndex;
        cellAttrs.flagTwoRatio = rowProps.fillAttrs.flagTwoRatio;
        cellAttrs.flagTwoColor = rowProps.fillAttrs.flagTwoColor;
        cellAttrs.hasFlagFour = rowProps.fillAttrs.hasFlagFour;
        cellAttrs.flagFourIndex = rowProps.fillAttrs.flagFourIndex;
        cellAttrs.flagFourRatio = rowProps.fillAttrs.flagFourRatio;
        cellAttrs.flagFourColor = rowProps.fillAttrs.flagFourColor;
        cellAttrs.hasFlagThree = rowProps.fillAttrs.hasFlagThree;
        cellAttrs.flagThreeIndex = rowProps.fillAttrs.flagThreeIndex;
        cellAttrs.flagThreeRatio = rowProps.fillAttrs.flagThreeRatio;
        cellAttrs.flagThreeColor = rowProps.fillAttrs.flagThreeColor;
        if (rowProps.fillAttrs.hasFlagFive) {
            sheetRecord.setValue(203, 18, Integer.valueOf(rowProps.fillAttrs.flagFiveIndex));
            sheetRecord.setValue(203, 20, Float.valueOf(rowProps.fillAttrs.flagFiveRatio));
            if (rowProps.fillAttrs.flagFiveColor != null) {
                sheetRecord.setValue(203, 19, Integer.valueOf(rowProps.fillAttrs.flagFiveColor.d()));
            }
        }
        if (rowProps.fillAttrs.hasFlagSix) {
            sheetRecord.setValue(203, 21, Integer.valueOf(rowProps.fillAttrs.flagSixIndex));
            sheetRecord.setValue(203, 23, Float.valueOf(rowProps.fillAttrs.flagSixRatio));
            if (rowProps.fillAttrs.flagSixColor != null) {
                sheetRecord.setValue(203, 22, Integer.valueOf(rowProps.fillAttrs.flagSixColor.d()));
            }
        }
        cellAttrs.tabs = rowProps.fillAttrs.tabs;
        cellAttrs.hasTabs = rowProps.fillAttrs.hasTabs;
        DoorsRecord target;
        int value;
        // A positive cell spacing is stored times 100 (3 becomes 300) and zero becomes -1; a
        // negative one leaves key 0 unset.
        // choice: tblCellSpacing, which StyleParser keeps in cellSpacing and the direct branch writes to 203/0 the same way
        if (rowProps.cellSpacing > 0) {
            target = sheetRecord;
            value = rowProps.cellSpacing * 100;
            target.setValue(203, 0, Integer.valueOf(value));
        } else if (rowProps.cellSpacing == 0) {
            target = sheetRecord;
            value = -1;
            target.setValue(203, 0, Integer.valueOf(value));
        }
        // choice: the tblCellMar sides, clamped and times 50 by StyleParser, that the direct tblCellMar branch (parseBorders/applyTwipsValue) writes to 203 keys 1 top, 3 left, 2 bottom, 4 right
        sheetRecord.setValue(203, 1, Integer.valueOf(rowProps.topMargin));
        sheetRecord.setValue(203, 3, Integer.valueOf(rowProps.leftMargin));
        sheetRecord.setValue(203, 2, Integer.valueOf(rowProps.bottomMargin));
        sheetRecord.setValue(203, 4, Integer.valueOf(rowProps.rightMargin));
        sheetRecord.setValue(203, 6, Integer.valueOf(rowProps.autoFit ? 1 : 0)); // choice: tblLayout, which StyleParser keeps as autoFit (false for fixed) and the direct branch writes as 203/6 = 0 for fixed
    }

    private void setFieldFlag(SimpleAttributeSet attrs, int flag) {
        attrStyleManager.setIsField(attrs, true);
        if (flag == 0 || isInsideField()) { // choice: hasColumns is isInsideField (hidden inside an enclosing result field)
            attrStyleManager.setFieldHidden(attrs, true);
        }
    }

    private void applyTextAt(String text, int offset) {
        try {
            // The code text is cut to what lies between the first "(" and the last ")", and offset
            // is moved along by the cut prefix so it still indexes the full code string.
            int parenIndex = text.indexOf("(");
            if (parenIndex >= 0) {
                int start = parenIndex + 1;
                text = text.substring(start);
                offset += start;
            }
            int closeIndex = text.lastIndexOf(")");
            int index = 0;
            // Checking for greater than 0 rather than at least 0 keeps a ")" at position 0 from
            // cutting the text down to nothing.
            if (closeIndex > 0) {
                text = text.substring(0, closeIndex);
            }
            if (text.length() < 1) {
                return;
            }
            SimpleAttributeSet attrs = new SimpleAttributeSet(DefaultAttrs.EMPTY);
            int size = fieldInfo.texts.size();
            // If no piece contains the offset, the run keeps the empty default attributes; each
            // piece covers [pos, pos + length).
            int pos = 0;
            // Pick the attributes of the code piece that contains the offset.
            for (; index < size; index++) {
                String part = fieldInfo.texts.elementAt(index);
                if (offset >= pos && offset < part.length() + pos) {
                    attrs = fieldInfo.attrs.elementAt(index);
                    break;
                }
                pos += part.length();
            }
            appendRun(attrs, text);
            return;
        } catch (Exception e1) {
            ShapeUtil.logException(e1);
        }
    }

    private void loadHeader(String part, int kind, int section, SimpleAttributeSet attrs) {
        boolean hasPart = StringUtil.hasText(part);
        int missing = 0;
        boolean flag = true;
        if (hasPart) {
            String path = "word/".concat(part);
            Element element = findPart(path, "hdr");
            if (element != null) {
                RelationResolver resolver = findPartRelations(path);
                currentPart = resolver;
                // hasMainPart is true only when relations were found and they report a main part.
                hasMainPart = resolver == null || !resolver.hasRelationships() ? false : flag;
                readChildren(element);
                int start = baseIndex;
                int end = this.defaultCharSet;
                if (start < end) {
                    Paragraph paragraph = WpTextUtils.createHeaderParagraph(wpDocument, start, end);
                    // Each section gets three header slots, so section 1 with kind 2 lands in slot
                    // 5.
                    docWriter.setValue(102, section * 3 + kind, paragraph);
                    // baseIndex moves up to defaultCharSet, so the next header or footer starts
                    // after the paragraphs just read.
                    baseIndex = this.defaultCharSet;
                }
            } else {
                missing = 1;
            }
        } else {
            missing = 1;
        }
        // A missing header part only gets a placeholder in the first section; later sections leave
        // the slot empty.
        if (missing != 0 && section == 0) {
            appendPartRef(kind, attrs);
        }
    }

    private void convertTableBlock(String part, Element element) {
        // attrs keeps the run attributes from before the field, so the code, the result and the
        // text after the field all begin from the same copy, and the field flags set on the code
        // run do not leak into the result.
        SimpleAttributeSet attrs = currentRun.copy();
        newCell(false);
        fieldInfo.startPos = currentPosition;
        // The start position has to be stored before addSection(0), which maps it to the segment
        // start.
        fieldInfo.code = 66;
        fieldInfo.recognized = true;
        addSection(0);
        setFieldFlag(currentRun = attrs.copy(), 0);
        appendRun(currentRun, part);
        fieldInfo.stage = 20;
        // The separator position is stored before addSection(1), which maps separatorPosition + 1
        // to the body start.
        fieldInfo.separatorPos = currentPosition;
        currentRun = attrs.copy();
        addSection(1);
        currentRun = attrs.copy();
        readChildren(element);
        currentRun = attrs;
        finishFields();
    }

    private void recordRowSpan(Element element, int index) {
        intArrayList.add(fieldAccess.parseRevisionIds(element, index, currentRun)); // choice: the revision ids of a del (2) or ins (1) element, as StyleParser:4023 reads them for the run
    }

    private void convertCell(Element element, int rowIndex, PropertySet rowProps, boolean flag) {
        try {
            int startSize = defaultSize;
            // The width popped here is the current column width that parseCell may replace; it is
            // the width used to place the cell object.
            int width = bufferO.pop();
            TextStyle style = cellAttrs;
            if (style == null) {
                cellAttrs = new TextStyle();
            } else {
                style.resetAll();
            }
            cellAttrs.keepTogether = true;
            cellAttrs.hasKeepTogether = true;
            PropertyGroups groups = tableStyle;
            if (groups != null) {
                // With a table style present, the reset cellAttrs is replaced: merged with the row
                // line attributes when there are row properties, otherwise a clone so the style
                // object itself is not changed.
                cellAttrs = rowProps != null
                        ? emo.fc.oox.ColorUtil.mergeStyles(groups.wholeTable.lineAttrs, rowProps.lineAttrs)
                        : (TextStyle) groups.wholeTable.lineAttrs.clone();
            }
            List list = element.elements();
            if (list != null) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    Element child = (Element) list.get(i);
                    if (child != null) {
                        if ("tcPr".equalsIgnoreCase(child.getName())) {
                            width = parseCell(child, rowIndex, width, flag);
                        } else {
                            dispatchElement(child);
                        }
                    }
                }
            }
            // A compose element is only created when reading the cell moved defaultSize forward,
            // meaning the cell added content.
            if (startSize < defaultSize) {
                int attributes = attrStyleManager.createElementAttrs(-1, 268435468);
                ComposeElement composeElement = new ComposeElement(sheetRecord, startSize, defaultSize, attributes, (short) 10000);
                TableUtils.setCellObject(cellProps, rowIndex, width, composeElement);
            }
            cellPending = false;
        } catch (Exception e1) {
            ShapeUtil.logException(e1);
        }
    }

    private void convertCellRow(Element element, int rowIndex, PropertySet rowProps, boolean flag, Vector<Long> cellOffsets) {
        List list = element.elements();
        if (list == null) {
            return;
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {
            Element child = (Element) list.get(i);
            if (child != null) {
                if ("TC".equalsIgnoreCase(child.getName())) {
                    // Every cell start offset is recorded before the cell is converted, so it is
                    // the position where the cell begins.
                    cellOffsets.addElement(alternateIds ? altStartOffset : defaultFlags);
                    convertCell(child, rowIndex, rowProps, flag);
                } else {
                    convertCellRow(child, rowIndex, rowProps, flag, cellOffsets);
                }
            }
        }
    }

    private void convertRow(Element element, int rowIndex, Vector<Vector<Long>> rowCells) {
        try {
            List list = element.elements();
            if (list != null) {
                Vector<Long> cellOffsets = new Vector<>();
                TableModelOps.setRowAttribute(cellProps, rowIndex, 16260, 0);
                TableModelOps.setRowAttribute(cellProps, rowIndex, 16269, 0);
                TableModelOps.setRowAttribute(cellProps, rowIndex, 16261, 1);
                PropertyGroups groups = tableStyle;
                if (groups != null) {
                    applyRowFlags(groups.wholeTable, rowIndex); // choice: applyRowFlags writes the style's row flags, as for firstRow..band2Horz
                }
                SimpleAttributeSet attrs = new SimpleAttributeSet(DefaultAttrs.EMPTY);
                int size = list.size();
                PropertySet rowProps = null;
                boolean flag = false;
                for (int i = 0; i < size; i++) {
                    Element child = (Element) list.get(i);
                    if (child != null) {
                        String name = child.getName();
                        if ("trPr".equalsIgnoreCase(name)) {
                            rowProps = parseRowProperties(child, rowIndex, attrs);
                            if (rowProps != null) {
                                // flag is true only when the row properties equal the first-row
                                // style (with firstRowFlag) or the first-column style (with
                                // firstColFlag); tableStyle is dereferenced here only when one of
                                // these flags is set.
                                if (firstRowFlag && rowProps.equals(tableStyle.firstRow) || firstColFlag && rowProps.equals(tableStyle.lastRow)) {
                                    flag = true;
                                } else {
                                    flag = false;
                                }
                            }
                        } else if ("TC".equalsIgnoreCase(name)) {
                            cellOffsets.addElement(alternateIds ? altStartOffset : defaultFlags);
                            convertCell(child, rowIndex, rowProps, flag);
                        } else {
                            convertCellRow(child, rowIndex, rowProps, flag, cellOffsets);
                        }
                    }
                }
                long endOffset;
                if (alternateIds) {
                    endOffset = altStartOffset;
                } else {
                    endOffset = defaultFlags;
                }
                // The row list ends with the end offset and that offset plus one, giving the
                // closing boundary after the last cell.
                cellOffsets.addElement(endOffset);
                cellOffsets.addElement(endOffset + 1L);
                rowCells.addElement(cellOffsets);
                (fontDefaults = createNewLine(attrs)).mode = tableDepth;
                // One position is kept for the row-end mark added by createNewLine.
                currentPosition += 1L;
                commitState();
                int width = bufferO.pop();
                int attributes = attrStyleManager.createElementAttrs(-1, 268435468);
                int end;
                // The row-end element covers only the last unit, from defaultSize - 1 to
                // defaultSize.
                ComposeElement composeElement = new ComposeElement(sheetRecord, (end = defaultSize) - 1, end, attributes, (short) 10000);
                TableUtils.setCellObject(cellProps, rowIndex, width, composeElement);
                IntArrayList pending = bufferP;
                // bufferP keeps the largest row width seen so far, and bufferO is set back to 0
                // for the next row.
                pending.pushLast(Math.max(pending.pop(), bufferO.pop()));
                bufferO.pushLast(0);
            }
        } catch (Exception e1) {
            ShapeUtil.logException(e1);
        }
    }

    private void parseBorder(Element element, int side, boolean flag) {
        String value = element.attributeValue("val");
        boolean hasValue = StringUtil.hasText(value);
        // -2 stays for "nil" and for "none" when flag is false; a missing val means style 0, and
        // "none" with flag set means -1, which leaves the method before any side is written.
        int styleCode = -2;
        if (hasValue) {
            if ("none".equalsIgnoreCase(value)) {
                if (flag) {
                    styleCode = -1;
                }
            } else if (!"nil".equalsIgnoreCase(value)) {
                styleCode = emo.fc.export.ColorUtil.indexOf(emo.fc.ooxml.OoxConstants.borderStyles, value); // choice: the ST_Border table, as the twin StyleParser.parseBorderSide reads it
            }
        } else {
            styleCode = 0;
        }
        String sizeText = element.attributeValue("sz");
        int width;
        // A width that is missing, unparsable, below 1 or above 48 falls back to 2; it is then
        // divided by 8, so a size of 4 becomes 0.5 and the fallback 2 becomes 0.25.
        if (!StringUtil.hasText(sizeText) || (width = NumberParser2.parseInt(sizeText, 0)) < 1 || width > 48) {
            width = 2;
        }
        String colorText = element.attributeValue("color");
        com.android.a.a.g color;
        if (StringUtil.hasText(colorText)) {
            color = colorResolver.getColor(colorText);
        } else {
            color = null;
        }
        // Returning here happens after the colour lookup, so colorResolver is still consulted for
        // borders that end up skipped.
        if (styleCode == -1) {
            return;
        }
        if (side == 0) {
            cellAttrs.hasFlagOne = true;
            cellAttrs.flagOneIndex = styleCode;
            cellAttrs.flagOneRatio = width / 8.0F;
            cellAttrs.flagOneColor = color;
        } else if (side == 1) {
            cellAttrs.hasFlagTwo = true;
            cellAttrs.flagTwoIndex = styleCode;
            cellAttrs.flagTwoRatio = width / 8.0F;
            cellAttrs.flagTwoColor = color;
        } else if (side == 2) {
            cellAttrs.hasFlagFour = true;
            cellAttrs.flagFourIndex = styleCode;
            cellAttrs.flagFourRatio = width / 8.0F;
            cellAttrs.flagFourColor = color;
        } else if (side == 3) {
            cellAttrs.hasFlagThree = true;
            cellAttrs.flagThreeIndex = styleCode;
            cellAttrs.flagThreeRatio = width / 8.0F;
            cellAttrs.flagThreeColor = color;
        } else {
            DoorsRecord target;
            int code;
            if (side == 4) {
                sheetRecord.setValue(203, 18, Integer.valueOf(styleCode));
                sheetRecord.setValue(203, 20, Float.valueOf(width / 8.0F));
                if (color == null) {
                    return;
                }
                target = sheetRecord;
                code = 19;
            } else {
                if (side != 5) {
                    if (side == 6) {
                        cellAttrs.hasFlagFive = true;
                        cellAttrs.flagFiveIndex = styleCode;
                        cellAttrs.flagFiveRatio = width / 8.0F;
                        cellAttrs.flagFiveColor = color;
                        return;
                    }
                    if (side == 7) {
                        cellAttrs.hasFlagSix = true;
                        cellAttrs.flagSixIndex = styleCode;
                        cellAttrs.flagSixRatio = width / 8.0F;
                        cellAttrs.flagSixColor = color;
                    }
                    return;
                }
                sheetRecord.setValue(203, 21, Integer.valueOf(styleCode));
                sheetRecord.setValue(203, 23, Float.valueOf(width / 8.0F));
                if (color == null) {
                    return;
                }
                target = sheetRecord;
                code = 22;
            }
            target.setValue(203, code, Integer.valueOf(color.d()));
        }
    }

    private void parseBorders(Element element, boolean flag) {
        List list = element.elements();
        if (list == null) {
            return;
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {
            Element child = (Element) list.get(i);
            if (child != null) {
                String name = child.getName();
                if ("top".equalsIgnoreCase(name)) {
                    parseBorder(child, 0, flag);
                } else {
                    int side;
                    if ("left".equalsIgnoreCase(name)) {
                        side = 1;
                    } else if ("bottom".equalsIgnoreCase(name)) {
                        side = 2;
                    } else if ("right".equalsIgnoreCase(name)) {
                        side = 3;
                    } else if ("insideH".equalsIgnoreCase(name)) {
                        side = 4;
                    } else if ("insideV".equalsIgnoreCase(name)) {
                        side = 5;
                    } else if ("tl2br".equalsIgnoreCase(name)) {
                        side = 6;
                    } else {
                        if (!"tr2bl".equalsIgnoreCase(name)) {
                            continue;
                        }
                        side = 7;
                    }
                    parseBorder(child, side, flag);
                }
            }
        }
    }

    private void newCell(boolean flag) {
        // fieldDepth counts the nested fields that are open; every ParaState is added to cellList
        // in the order it was opened.
        fieldDepth++;
        (fieldInfo = new ParaState(flag)).stage = 19;
        cellList.addElement(fieldInfo);
    }

    // True when both positions lie in the same one of the 2^60-wide position ranges.
    private boolean sameRange(long first, long second) {
        // The ranges are [k*2^60, (k+1)*2^60) for k = 0..4, and everything from 5*2^60 up counts
        // as one last range; a negative position matches no range unless both are negative, which
        // returns false here.
        if (first >= 0L && first < 1152921504606846976L && second >= 0L && second < 1152921504606846976L) {
            return true;
        }
        if (first >= 1152921504606846976L && first < 2305843009213693952L && second >= 1152921504606846976L
                && second < 2305843009213693952L) {
            return true;
        }
        if (first >= 2305843009213693952L && first < 3458764513820540928L && second >= 2305843009213693952L
                && second < 3458764513820540928L) {
            return true;
        }
        if (first >= 3458764513820540928L && first < 4611686018427387904L && second >= 3458764513820540928L
                && second < 4611686018427387904L) {
            return true;
        }
        if (first >= 4611686018427387904L && first < 5764607523034234880L && second >= 4611686018427387904L
                && second < 5764607523034234880L) {
            return true;
        }
        // 5764607523034234880 is 5*2^60, the same value that defaultFlags starts at, so the last
        // range is open-ended upward.
        return first >= 5764607523034234880L && second >= 5764607523034234880L;
    }

    private RelationResolver findPartRelations(String path) {
        int lastSlash = path.lastIndexOf(47);
        int index = 0;
        String relPath;
        if (lastSlash > 0) {
            lastSlash++;
            // "word/header1.xml" becomes "/word/_rels/header1.xml.rels"; a path without a slash
            // past index 0 uses the package root relations.
            relPath = "/" + path.substring(0, lastSlash) + "_rels/" + path.substring(lastSlash) + ".rels";
        } else {
            relPath = "/_rels/.rels";
        }
        int size = parts.size();
        for (; index < size; index++) {
            Element part = (Element) parts.get(index);
            // Only the first part whose name matches exactly and that has xmlData/Relationships is
            // used; no match gives null.
            if (part != null && "part".equals(part.getName()) && relPath.equals(part.attributeValue("name"))) {
                Element xmlData = part.element("xmlData");
                if (xmlData != null) {
                    Element relationships = xmlData.element("Relationships");
                    if (relationships != null) {
                        return readRelationships(relationships);
                    }
                }
            }
        }
        return null;
    }

    private void addSection(int kind) {
        try {
            if (kind == 0) {
                appendSeparator(0);
                (currentAttr = new TextSegment()).setSpanFlag(false);
                currentAttr.setAuxFlag(false);
                currentAttr.setLowFlags(fieldInfo.code);
                attrList.add(currentAttr);
                attrInfoMap.put(currentAttr, fieldInfo);
                currentAttr.setIndex(attrIndex);
                docModel.setValue(64, attrIndex++, currentAttr);
                // The start is mapped with true, while body and end positions below are mapped
                // with false.
                currentAttr.setStartPosition(positionMapper.allocate(fieldInfo.startPos, true));
                // The first segment goes into attrListAlt; later segments are handled by
                // finishLists.
                if (attrList.size() == 1) {
                    attrListAlt.addElement(currentAttr);
                } else {
                    attachToParentField(); // choice: later segments are linked under the enclosing open field, as DocxTableReader's twin calls linkPendingParagraph here
                }
            } else if (kind == 1) {
                appendSeparator(1);
                TextSegment segment = currentStyle();
                currentAttr = segment;
                if (segment != null) {
                    segment.setBodyPosition(positionMapper.allocate(fieldInfo.separatorPos + 1L, false));
                }
            } else if (kind == 2) {
                appendSeparator(2);
                TextSegment segment = currentStyle();
                currentAttr = segment;
                if (segment != null) {
                    // The end is mapped one position past endPosition so the field-end mark is
                    // inside the segment.
                    segment.setEndPosition(positionMapper.allocate(fieldInfo.endPos + 1L, false));
                }
            }
        } catch (Exception e1) {
            ShapeUtil.logException(e1);
        }
    }

    private void insertFieldRef(int kind, SimpleAttributeSet attrs) {
        Object[] values = new Object[2];
        WPDocument doc = this.wpDocument;
        long startOffset = altStartOffset;
        // One position is kept for the placeholder paragraph: altStartOffset moves from n to n +
        // 1, and currentPosition follows it.
        values[0] = WpTextUtils.createParagraph(doc, attrs, startOffset, altStartOffset = 1L + startOffset);
        currentPosition = altStartOffset;
        values[1] = WpTextUtils.createTextElement(this.wpDocument, null, DefaultAttrs.TEXT_SEPARATOR);
        docWriter.setRow(defaultCharSet, values);
        // defaultCharSet is increased before the footer is made, so the footer covers baseIndex up
        // to and including the new row.
        int index = ++defaultCharSet;
        Paragraph paragraph = WpTextUtils.createFooterParagraph(this.wpDocument, baseIndex, index);
        docWriter.setValue(103, kind, paragraph);
        baseIndex = defaultCharSet;
    }

    private void readBookmark(int kind, Element element) {
        if (kind == 0) {
            String id = element.attributeValue("id");
            String name = element.attributeValue("name");
            if (StringUtil.hasText(id) && StringUtil.hasText(name)) {
                bookmarkIds.add(id);
                bookmarkNames.add(name);
                // A start is recorded only when both id and name are present; an end needs only an
                // id, so an end can exist without a matching start.
                bookmarkStarts.put(id, currentPosition);
                String colFirst = element.attributeValue("colFirst");
                String colLast = element.attributeValue("colLast");
                if (StringUtil.hasText(colFirst) && StringUtil.hasText(colLast)) {
                    // The column values are parsed but the results are not stored.
                    NumberParser2.parseInt(colFirst, 0);
                    NumberParser2.parseInt(colLast, 0);
                }
            }
        } else {
            String id = element.attributeValue("id");
            if (StringUtil.hasText(id)) {
                bookmarkEnds.put(id, currentPosition);
            }
        }
    }

    private void applyDefaultStyle(SimpleAttributeSet attrs) {
        // The depth is only written when an element is current, the autoshape value is -2 and the
        // paragraph special type is not -48.
        if (currentElement != null && attrStyleManager.getAutoshape(attrs) == -2 && attrStyleManager.getParaSpecialType(attrs) != -48) {
            AttributeTextBuilder.setAttr(attrs, 32728, currentDepth);
        }
    }

    private void appendText(SimpleAttributeSet attrs, String text) {
        // Text for kind 1 goes into key and text for kind 2 into extra; the first piece also fixes
        // the attributes, and later pieces are only appended. Any other kind drops the text.
        if (fieldRange.kind == 1) {
            if (fieldRange.key == null) {
                fieldRange.key = text;
                fieldRange.styleRef = attrs;
            } else {
                FormatInfo range = fieldRange;
                range.key = range.key.concat(text);
            }
        } else if (fieldRange.kind == 2) {
            if (fieldRange.extra == null) {
                fieldRange.extra = text;
                fieldRange.fontRef = attrs;
            } else {
                FormatInfo range = fieldRange;
                range.extra = range.extra.concat(text);
            }
        }
    }

    private void loadFooter(String part, int kind, int section, SimpleAttributeSet attrs) {
        boolean hasPart = StringUtil.hasText(part);
        int missing = 0;
        boolean flag = true;
        if (hasPart) {
            String path = "word/".concat(part);
            Element element = findPart(path, "ftr");
            if (element != null) {
                RelationResolver resolver = findPartRelations(path);
                currentPart = resolver;
                hasMainPart = resolver == null || !resolver.hasRelationships() ? false : flag;
                readChildren(element);
                int start = baseIndex;
                int end = this.defaultCharSet;
                if (start < end) {
                    Paragraph paragraph = WpTextUtils.createFooterParagraph(wpDocument, start, end);
                    // Footers use the same three slots per section as headers, under key 103
                    // instead of 102.
                    docWriter.setValue(103, section * 3 + kind, paragraph);
                    baseIndex = this.defaultCharSet;
                }
            } else {
                missing = 1;
            }
        } else {
            missing = 1;
        }
        if (missing != 0 && section == 0) {
            insertFieldRef(kind, attrs);
        }
    }

    private void readChildren(Element element) {
        List list = element.elements();
        if (list == null) {
            return;
        }
        // Each push is matched by a pop after the children are read, so the state nests with the
        // XML; an exception inside dispatchElement would leave the pop undone.
        pushState();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            dispatchElement((Element) list.get(i));
        }
        popState();
    }

    private static final int CODE_TA = 62;
    private static final int CODE_TOA = 86;
    private static final int CODE_MACROBUTTON = 107;
    private static final int CODE_XE = 131;
    private static final int CODE_FORMTEXT = 132;
    private static final int CODE_FORMDROPDOWN = 133;
    private static final int CODE_DATA = 134;
    private static final char SOFT_HYPHEN = 31;
    private static final char NOBREAK_HYPHEN = 30;

    private static int NOTETYPE_FTN = 2;
    private static int NOTETYPE_END = 1;

    private static final int NOTE_TEXT_TYPE_AUTO = 1;
    private static final int NOTE_TEXT_TYPE_MARK = 2;
    protected boolean active;
    protected DoorsRecord doorsTable; // choice: DoorsTable joined to DoorsRecord, as DrawingRecordWriter holds getSheetRef()'s record
    protected long lastPosition;
    private RelationResolver extraPart;
    protected int version = 111;
    protected int lastVersion = 111;
    protected long baseOffset = 5764607523034234880L;
    private Vector<SimpleAttributeSet> runStack = new Vector<>();
    private Vector<Boolean> paraFlags = new Vector<>();
    private Vector<Boolean> runFlags = new Vector<>();

    private void applyTwipsValue(Element element, int type) {
        String strType = element.attributeValue("type");
        if (StringUtil.hasText(strType) && "dxa".equalsIgnoreCase(strType)) {
            String strW = element.attributeValue("w");
            if (StringUtil.hasText(strW)) {
                int w = NumberParser2.parseInt(strW, 0);
                // width in twips is limited to 0..31680
                if (w > 31680) {
                    w = 31680;
                } else if (w < 0) {
                    w = 0;
                }
                w *= 50;
                switch(type) {
                    case 0:
                        sheetRecord.setAttribute(203, 1, Integer.valueOf(w));
                        break;
                    case 1:
                        sheetRecord.setAttribute(203, 3, Integer.valueOf(w));
                        break;
                	case 2:
                        sheetRecord.setAttribute(203, 2, Integer.valueOf(w));
                        break;
                    case 3:
                        sheetRecord.setAttribute(203, 4, Integer.valueOf(w));
                        break;
                }
            }
        }

    }

    private void handleNoteRef(Element element, boolean isFootnote) {
        String id = element.attributeValue("id");
        if (StringUtil.hasText(id)) {
            if (isFootnote) {
                Element fnElement = this.footnoteElements.get(id); // choice: collectFootnotes fills footnoteElements
                if (fnElement != null) {
                    attrStyleManager.setNoteType(this.currentRun, NOTETYPE_FTN);
                    this.commentPositions.addElement(this.currentPosition);
                    this.commentNodes.addElement(fnElement);
                    this.columnCount++;
                }
            } else {
                Element enElement = this.endnoteElements.get(id); // choice: collectEndnotes fills endnoteElements
                if (enElement != null) {
                    attrStyleManager.setNoteType(this.currentRun, NOTETYPE_END);
                    this.footerOffsets.addElement(this.currentPosition);
                    this.elementListAlt.addElement(enElement);
                    this.footerCount++;
                }
            }
        }
        if (ValueUtil.isFalseValue(element.attributeValue("customMarkFollows"))) {
            attrStyleManager.setNoteTextType(this.currentRun, NOTE_TEXT_TYPE_MARK);
        } else {
            attrStyleManager.setNoteTextType(this.currentRun, NOTE_TEXT_TYPE_AUTO);
            appendText(ExportConstants.NOTE_MARK);
        }
    }

    private void setNoteKind(boolean isFootnote) {
        attrStyleManager.setNoteType(this.currentRun, isFootnote ? NOTETYPE_FTN : NOTETYPE_END);
        attrStyleManager.setNoteTextType(this.currentRun, NOTE_TEXT_TYPE_AUTO);
        appendText(ExportConstants.NOTE_MARK);
    }

    private boolean readSpacingAttr(Element element, int flag, boolean matches) {
        String unit = element.attributeValue("type");
        if (StringUtil.hasText(unit) && "dxa".equalsIgnoreCase(unit)) {
            String value = element.attributeValue("w");
            if (StringUtil.hasText(value)) {
                int left = NumberParser2.parseInt(value, 0);
                if (left > 31680) {
                    left = 31680;
                } else if (left < 0) {
                    left = 0;
                }
                left *= 50;
                if (flag == 0) {
                    this.cellAttrs.hasKerning = true;
                    this.cellAttrs.kerning = left;
                    if (matches && !ConstantPool.internInteger(left).equals(this.sheetRecord
                            .getAttribute(203, 1))) {
                        matches = false;
                    }
                } else if (flag == 1) {
                    this.cellAttrs.hasRotation = true;
                    this.cellAttrs.rotation = left;
                    if (matches && !ConstantPool.internInteger(left).equals(this.sheetRecord
                            .getAttribute(203, 3))) {
                        matches = false;
                    }
                } else if (flag == 2) {
                    this.cellAttrs.hasOffset = true;
                    this.cellAttrs.offset = left;
                    if (matches && !ConstantPool.internInteger(left).equals(this.sheetRecord
                            .getAttribute(203, 2))) {
                        matches = false;
                    }
                } else if (flag == 3) {
                    this.cellAttrs.hasScale = true;
                    this.cellAttrs.scale = left;
                    if (matches && !ConstantPool.internInteger(left).equals(this.sheetRecord
                            .getAttribute(203, 4))) {
                        matches = false;
                    }
                }
            }
        }
        return matches;
    }

    private void appendSeparator(int kind) {
        String separator = kind == 0 ? "{" : kind == 1 ? "|" : "}";
        setFieldFlag(currentRun, 0);
        appendRun(currentRun, separator);
    }

    private void flushRevisions(SimpleAttributeSet attrs) {
        int elemCount = this.intArrayList.size();
        if (elemCount > 0) {
            int[] tempResult = new int[elemCount * 4];
            for (int i = 0; i < elemCount; ++i) {
                System.arraycopy(this.intArrayList.get(i), 0, tempResult, i * 4, 4);
            }
            int[] result = attrStyleManager.getRevision(attrs);
            if (result != null) {
                int[] tempResult2 = tempResult.clone();
                int[] tempResult3 = new int[tempResult2.length + result.length];
                System.arraycopy(result, 0, tempResult3, 0, result.length);
                System.arraycopy(tempResult2, 0, tempResult3, result.length, tempResult2.length);
                tempResult = tempResult3;
            }
            attrStyleManager.setRevision(attrs, tempResult);
        }
    }

    private void dispatchElement(Element elem) {
        if (elem == null) return;
        String name = elem.getName();
        char letter = name.length() == 1 ? name.charAt(0) : '\u0000';
        switch (letter) {
            case 'p':
                if ("p".equals(name)) {
                    readChildren(elem);
                    if (this.hasUnitedChar && this.tableDepth > 0) {
                        this.hasUnitedChar = false;
                    }
                    applyBaseStyle(); // choice: ends the paragraph with its mark, the body of DocxTableReader.applyParagraphStyle that its "p" case calls
                    break;
                }
            case 'r':
                if ("r".equals(name)) {
                    pushStyleName(); // the run scopes the fit-text id, as DocxTableReader "r" pushIndex/popIndex
                    readChildren(elem);
                    popStyleName();
                    break;
                }
            case 't':
                if ("t".equals(name)) {
                    appendText(elem.getText());
                    break;
                }
            default:
                switch (name.length()) {
                    case 1:
                        readChildren(elem);
                        break;
                    case 2:
                        if ("rt".equals(name)) {
                            if (this.fieldRange != null) this.fieldRange.kind = 1;
                            readChildren(elem);
                        } else if ("br".equals(name)) {
                            applyBreakType(elem);
                        } else {
                            readChildren(elem);
                        }
                        break;
                    case 3:
                        if ("tbl".equals(name)) {
                            parseTable(elem);
                            break;
                        } else if ("pPr".equals(name)) {
                            this.fontDefaults.shapeRef = this.fieldAccess.parseParaProps(elem, this.fontDefaults.primaryModel, null, false);
                            this.fontDefaults.secondaryModel = this.fieldAccess.defaultRunAttrs; // choice: twin of DocxTableReader's pPr step: the paragraph mark takes the run attributes read from the pPr (appendRun(fontDefaults.secondaryModel, paragraphMark))
                            if (this.hasUnitedChar && this.tableDepth > 0) {
                                this.fontInfoHolder = this.fontDefaults.shapeRef;
                            }
                            break;
                        } else if ("del".equals(name)) {
                            recordRowSpan(elem, 2);
                            readChildren(elem);
                            popRange();
                            break;
                        } else if ("ins".equals(name)) {
                            recordRowSpan(elem, 1);
                            readChildren(elem);
                            popRange();
                            break;
                        } else if ("rPr".equals(name)) {
                            this.fieldAccess.parseRunProps(elem, this.currentRun, false);
                            break;
                        } else if ("tab".equals(name)) {
                            appendText("\t");
                        } else if ("sym".equals(name)) {
                            parseSymbolChar(elem);
                        } else {
                            readChildren(elem);
                        }
                        break;
                    case 4:
                        if ("pict".equals(name)) {
                            readShape(elem);
                            break;
                        }
                        if ("ruby".equals(name)) {
                            this.fieldRange = new FormatInfo();
                            readChildren(elem);
                            convertOoxField(); // choice: the ruby/enclosure box from fieldRange, the body of DocxTableReader.addTextBox that its "ruby" case calls
                            this.fieldRange = null;
                            break;
                        }
                        readChildren(elem);
                        break;
                    case 5:
                        readChildren(elem);
                        break;
                    case 6:
                        if ("object".equals(name)) {
                            readShape(elem);
                            break;
                        }
                        if ("sectPr".equals(name)) {
                            this.fieldAccess.parseSectionProps(elem);
                            break;
                        }
                        if ("rubyPr".equals(name)) {
                            if (this.fieldRange != null) this.parseRuby(elem);
                            break;
                        } else if ("ffData".equalsIgnoreCase(name)) {
                            if (this.fieldDepth > 0) {
                                this.fieldInfo = this.cellList.elementAt(this.fieldDepth - 1);
                                this.fieldInfo.formFieldData = elem;
                                break;
                            }
                            break;
                        }
                    case 7:
                        if ("fldChar".equals(name)) {
                            handleFldChar(elem);
                            readChildren(elem);
                            break;
                        }
                        if ("drawing".equals(name)) {
                            readShape(elem);
                            break;
                        }
                        if ("delText".equals(name)) {
                            appendText(elem.getText());
                            break;
                        }
                        if ("fldData".equalsIgnoreCase(name)) {
                            if (this.fieldDepth > 0) {
                                this.fieldInfo = this.cellList.elementAt(this.fieldDepth - 1);
                                this.fieldInfo.formFieldData = elem;
                                break;
                            }
                            break;
                        }
                    case 8:
                        if ("rubyBase".equals(name)) {
                            if (this.fieldRange != null) this.fieldRange.kind = 2;
                            readChildren(elem);
                        } else {
                            readChildren(elem);
                        }
                        break;
                    case 9:
                        if ("fldSimple".equals(name)) {
                            pushState(); // as DocxTableReader fldSimple: pushFormat/popFormat
                            handleFldSimple(elem);
                            popState();
                            break;
                        } else if ("instrText".equals(name)) {
                            appendText(elem.getText());
                            break;
                        } else if ("hyperlink".equalsIgnoreCase(name)) {
                            if (readHyperlink(elem)) {
                                readChildren(elem);
                                popElement();
                            }
                            break;
                        }
                    case 10:
                        if ("endnoteRef".equals(name)) {
                            setNoteKind(false);
                            break;
                        }
                        if ("softHyphen".equals(name)) {
                            appendText(String.valueOf(SOFT_HYPHEN));
                            break;
                        }
                    case 11:
                        if ("footnoteRef".equals(name)) {
                            setNoteKind(true);
                            break;
                        } else if ("bookmarkEnd".equalsIgnoreCase(name)) {
                            readBookmark(1, elem);
                            break;
                        }
                        readChildren(elem);
                        break;
                    default:
                        if ("commentRangeStart".equals(name)) {
                            collectBookmarks(elem);
                            break;
                        } else if ("commentRangeEnd".equals(name)) {
                            recordPendingEnd(elem);
                            break;
                        } else if ("commentReference".equals(name)) {
                            recordBookmarkStart(elem);
                            break;
                        } else if ("footnoteReference".equals(name)) {
                            handleNoteRef(elem, true);
                            break;
                        } else if ("endnoteReference".equals(name)) {
                            handleNoteRef(elem, false);
                            break;
                        } else if ("bookmarkStart".equalsIgnoreCase(name)) {
                            readBookmark(0, elem);
                            break;
                        } else if ("delInstrText".equals(name)) {
                            appendText(elem.getText());
                            break;
                        } else if ("noBreakHyphen".equals(name)) {
                            appendText(String.valueOf(NOBREAK_HYPHEN));
                            break;
                        }
                        readChildren(elem);
                }
        }
    }

    private boolean isKnownPart(String part) {
        try {
            String code;
            int pos;
            if (part == null || part.length() < 1) return false;
            code = part.toLowerCase().trim();
            pos = code.indexOf(" ");
            if (pos > -1) {
                code = code.substring(0, pos);
            }
            if (code.length() < 1) return false;
            pos = CellUtil.getFieldTypeCode(code);
            if (pos != -1) {
                fieldInfo.code = pos;
                fieldInfo.recognized = true;
                fieldInfo.startPos = this.currentPosition;
                if (isBreakAllowed())
                    addSection(0);
            }
            return fieldInfo.recognized;
        } catch (Exception e) {
            ShapeUtil.logException(e);
            return fieldInfo.recognized;
        }
    }

    private void finishParts() {
        if (this.oxEquationInfo != null) {
            ArrayList<Integer> frameId = this.oxEquationInfo.getShapeIds();
            IntHashtable2 point = this.oxEquationInfo.getHost(); // choice: the reader's one id-to-shape IntHashtable2
            if (frameId != null) {
                int count = frameId.size();
                if (count > 0) {
                    for (int i = 0; i < count; ++i) {
                        int data = frameId.get(i).intValue();
                        Integer bindId = (Integer) point.get(data);
                        ShapeObject autoshape = null;
                        if (bindId != null) {
                            autoshape = (ShapeObject) this.docModel.getObject(49, bindId); // choice: the drawing reader queues each shape's getObjectId (ShapeImporter.registerShape), its index in object pool 49 of the record the reader was made with (docModel)
                        }
                        if (autoshape != null)
                            ((WPShapeMediator) this.wpDocument.getHandler(2))
                                    .addLayer(autoshape.getObjectId());
                    }
                    frameId.clear();
                    point.clear();
                }
            }
        }
    }

    private void appendText(String result) {
        try {
            if (StringUtil.hasText(result)) {
            	SimpleAttributeSet attrs;
                if (this.fieldInfo != null && this.fieldInfo.enabled && this.fieldInfo.stage == 19) {
                    fieldInfo.instruction = fieldInfo.instruction.concat(result);
                    if (!fieldInfo.recognized) {
                        isKnownPart(fieldInfo.instruction);
                    }
                    if (!fieldInfo.recognized || !isBreakAllowed()) {
                        fieldInfo.texts.add(result);
                        fieldInfo.attrs.add(currentRun);
                        return;
                    }
                    int count = fieldInfo.texts.size();
                    if (count > 0) {
                        for (int i = 0; i < count; ++i) {
                            attrs = fieldInfo.attrs.elementAt(i);
                            setFieldFlag(attrs, 0);
                            appendRun(attrs, fieldInfo.texts.elementAt(i));
                        }
                        fieldInfo.texts.removeAllElements();
                        fieldInfo.attrs.removeAllElements();
                    }
                    if (fieldInfo.code == 86) {
                        hasPendingBreak = true;
                    }
                    setFieldFlag(currentRun, 0);
                    attrs = currentRun;
                } else if (this.fieldInfo != null && this.fieldInfo.stage == 20) {
                    int sid;
                    if (fieldInfo.recognized && isBreakAllowed()) {
                        setFieldFlag(currentRun, 1);

                        if (hasPendingBreak && (fieldInfo.code == 66 || fieldInfo.code == 71 || fieldInfo.code == 73)) {
                            if (AttributeTextBuilder.hasAttribute(currentRun, -307, wpDocument)) {
                                sid = attrStyleManager.getBasedStyle(currentRun);
                                short styles[] = attrStyleManager.getStyle(sid);
                                if (styles != null) {
                                    sid = attrStyleManager.getStyleID(styles);
                                    if (sid == 85) {
                                        currentRun.removeAttr(-307);
                                    }
                                }
                            }
                        }
                    }
                    if(fieldInfo.code == CODE_MACROBUTTON
                            || fieldInfo.code == CODE_TA
                            || fieldInfo.code == CODE_FORMTEXT
                            || fieldInfo.code == CODE_FORMDROPDOWN)
                        return;
                    attrs = currentRun;
                } else {
                    attrs = currentRun;
                }
                appendRun(attrs, result);
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    private void handleFldChar(Element flagElem) {
        try {
            String type = flagElem.attributeValue("fldCharType");
            if ("begin".equalsIgnoreCase(type)) {
                newCell(true);
            } else if ("separate".equalsIgnoreCase(type)) {
                popStyleName();
                finishNotes();
            } else if ("end".equalsIgnoreCase(type)) {
                finishFields();
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    private void finishNotes() {
        if (fieldDepth > 0) {
            fieldInfo = cellList.elementAt(fieldDepth - 1);
            fieldInfo.stage = 20;
            fieldInfo.separatorPos = currentPosition;
            if (fieldInfo.recognized && isBreakAllowed()) {
                addSection(1);
            } else if (!hasPendingBreak && fieldInfo.code == 66) {
                parseHyperlinkField();
            }
        }
    }

    private void readShape(Element shapeElem) {
        String partName = baseName;
        if (this.oxEquationInfo == null) {
            this.oxEquationInfo = new DrawingReader(partName, this.docModel, this.wpDocument,
                    this.currentPart, this.elementAccess, this);
        } else {
            this.oxEquationInfo.setRelations(this.currentPart);
        }

        SimpleAttributeSet tmpRun = this.currentRun.copy();
        ShapeObject shape = this.oxEquationInfo.parseDrawing(shapeElem);
        if (shape != null && shape.getGroup() == null) {
            int type = shape.getShapeType();
            if (this.columnCount2 != 0 && this.columnCount2 != 2 && this.columnCount2 != 7
                    && (type == 1 || type == 7 || shape.getLayoutType() != 6)) {
                return;
            }
            int id = shape.getObjectId();
            if (id > -1) {
                attrStyleManager.setAutoshape(this.currentRun, id);
                appendRun(this.currentRun, String.valueOf('\u0008'));
                int pos = this.positionMapper.allocate(this.currentPosition - 1L, true);
                shape.setPositionID(pos);
                if (type == 22 || type == 21) {
                    ShapeUtil.setPositionRecursive(shape, pos);
                }
                if (shape.getLayoutType() == 6 && this.currentElement != null) {
                    shape.setSheetAttr(this.currentDepth); // choice: the twin DocxTableReader drawing step sets the same hyperlink id (autoShapeValue) with autoShape.setSheetAttr
                }
            }
        }
        this.currentRun = tmpRun;
    }

    private void finishFields() {
        if (fieldDepth > 0) {
            fieldInfo = cellList.elementAt(--fieldDepth);
            if (fieldInfo.recognized && isBreakAllowed()) {
                // choice: isSimpleCode read as isNumberedFieldType, as the twin close in html WriterParser (132/133 branches)
                if (fieldInfo.stage == 19 && !CellUtil.isNumberedFieldType(fieldInfo.code)) {
                    if (fieldInfo.code == CODE_FORMTEXT) {
                        applyCheckBoxField();
                    } else if (fieldInfo.code == CODE_FORMDROPDOWN) {
                        applyDropDownField();
                    } else {
                        beginRun();
                    }
                }
                fieldInfo.endPos = currentPosition;
                if (fieldInfo.code == CODE_TOA) {
                    hasPendingBreak = false;
                } else if (fieldInfo.code == CODE_XE) {
                    applyFormField(); // choice: code 131 closes a text form field (textInput), as DocxTableReader applyTextFormField at the same close; applyFormField was uncalled
                } else if (fieldInfo.code == CODE_DATA) {
                    applyFieldData();
                }
                addSection(2);
                popPendingNode();
            } else if (!hasPendingBreak && fieldInfo.code == 66) {
                popElement();
            } else if (fieldInfo.code == 69) {
                parseOleLinkField();
            } else if(fieldInfo.code == CODE_TA) {
                convertField();
            } else if (fieldInfo.code == CODE_MACROBUTTON) {
                applyMacroButtonField();
            } else if (isIndexField()) {
                finishBookmarks();
            }
            cellList.removeElementAt(fieldDepth);
        }
        restoreFieldInfo(); // first-commit member (piece 7)
    }

    private void handleFldSimple(Element fldElem) {
        try {
            SimpleAttributeSet oldAttrs;
            String result = fldElem.attributeValue("instr");
            if (result == null || result.length() == 0) return;
            oldAttrs = currentRun.copy();
            newCell(false);
            fieldInfo.startPos = currentPosition;
            if (isKnownPart(result) && isBreakAllowed()) {
                setFieldFlag(currentRun = oldAttrs.copy(), 0);
                appendRun(currentRun, result);
                fieldInfo.stage = 20;
                fieldInfo.separatorPos = currentPosition;
                currentRun = oldAttrs.copy();
                addSection(1);
            } else {
                fieldInfo.instruction = result;
            }
            currentRun = oldAttrs.copy();
            readChildren(fldElem);
            currentRun = oldAttrs;
            finishFields();
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    private boolean isIndexField() {
        boolean result = false;
        String part = fieldInfo.instruction.trim().toUpperCase();
        if (part.startsWith("PRIVATE") || part.startsWith("RD") || part.startsWith("TA")
                || part.startsWith("TC") || part.startsWith("XE"))
            result = true;

        return result;
    }

    private boolean readHyperlink(Element linkElem) {
        try {
            String relationsKey = linkElem.attributeValue("id");
            String anchor = linkElem.attributeValue("anchor");
            String tooltip = linkElem.attributeValue("tooltip");
            if (StringUtil.hasText(relationsKey)) {
                if (this.currentPart != null && this.currentPart.hasRelationships()) {
                    String filename = this.currentPart.findById(relationsKey).getTarget();
                    if (StringUtil.hasText(filename)) {
                        boolean startIndex = false;
                        if (filename.indexOf("mailto:") >= 0) {
                            startIndex = true;
                        } else {
                            if (filename.startsWith("file:///")) {
                                filename = filename.substring(8);
                            } else if (filename.startsWith("file://")) {
                                filename = filename.substring(7);
                            } else if (filename.startsWith("file:/")) {
                                filename = filename.substring(6);
                            }
                            filename = filename.replaceAll("%20", " ");
                            if (StringUtil.hasText(anchor)) {
                                filename = filename + "#" + anchor;
                            }
                        }
                        addHyperlink(startIndex ? 3 : 0, filename, tooltip);
                    }
                }
            } else if (StringUtil.hasText(anchor)) {
                if (hasPendingBreak) {
                    String hyperlinkField = "Hyperlink \\l \"" + anchor + "\"";
                    if (StringUtil.hasText(tooltip))
                        hyperlinkField += (" \\o \"" + tooltip + "\"");
                    convertTableBlock(hyperlinkField, linkElem);
                    return false;
                }
                if(anchor.toUpperCase().startsWith("OLE_LINK")) {
                    headerTexts.addElement(anchor);
                }
                addHyperlink(1, anchor, tooltip);
            }
        } catch (Exception e) {
        }
        return true;
    }

    private void finishBookmarks() {
        int count = fieldInfo.texts.size();
        SimpleAttributeSet attrs;
        if (count > 0) {
            attrs = fieldInfo.attrs.elementAt(0).copy();
            attrStyleManager.setHidden(attrs, true);
            appendRun(attrs, "{");
            for (int i = 0; i < count; ++i) {
                attrs = fieldInfo.attrs.elementAt(i);
                attrStyleManager.setHidden(attrs, true);
                appendRun(attrs, fieldInfo.texts.elementAt(i));
            }
            attrs = fieldInfo.attrs.elementAt(0).copy();
            attrStyleManager.setHidden(attrs, true);
            appendRun(attrs, "}");
        }
    }

    protected List          items;
    protected DoorsDocument doorsDocument;
    protected DoorsRecord   subDocument;
    public DoorsRecord      document;

    protected AttributeStyleManager styleManager;

    protected StyleParser styleParser;

    protected long subDocOffset;
    protected int                 subElementIndex  = 0x6F;
    protected int                 subElementBase   = 0x6F;
    protected long                mainOffset       = 5764607523034234880L;
    protected int                 mainElementIndex = 0xFB;
    protected ShapeSnapshot       paragraphInfo    = new ShapeSnapshot();

	private Vector<PropertyGroups> tableStyleStack    = new Vector<PropertyGroups>();
	private Vector<Boolean>        firstRowFlagStack  = new Vector<Boolean>();
	private Vector<Boolean>        firstColFlagStack  = new Vector<Boolean>();
	private Vector<SheetView>      sheetStack         = new Vector<SheetView>();
	private int                    cellElementIndex   = 0xFB;
	private IntArrayList            cellElementIndexStack = new IntArrayList();
	private Vector<Vector<CellRange>> rowCellsStack   = new Vector<Vector<CellRange>>();
	private Vector<IntArrayList>    rowMapStack        = new Vector<IntArrayList>();
	private Vector<Boolean>        cellPendingStack   = new Vector<Boolean>();
	private DoorsRecord            sheetRecord;

	private Hashtable<String, Element> footnoteElements;
	private Hashtable<String, Element> endnoteElements;

    protected PositionRegistry positionRegistry = new PositionRegistry();

    private Vector<ParaState> fieldStack = new Vector<ParaState>();

    private boolean                inSubDocument;


    
    /**
     * Ruby settings are copied as raw strings into fieldRange. Empty values are ignored, and a
     * later duplicate element overrides an earlier one.
     */
    private void parseRuby(Element el) {
        try {
            List<Element> children = el.elements();
            if (children == null) return;
            int count = children.size();
            for (int i = 0; i < count; i++) {
                Element child = children.get(i);
                if (child == null) continue;
                String childName = child.getName();

                if ("rubyAlign".equalsIgnoreCase(childName)) {
                    String val = child.attributeValue("val");
                    if (StringUtil.hasText(val)) { fieldRange.name = val; }
                } else if ("hps".equalsIgnoreCase(childName)) {
                    String val = child.attributeValue("val");
                    if (StringUtil.hasText(val)) { fieldRange.text = val; }
                } else if ("hpsRaise".equalsIgnoreCase(childName)) {
                    String val = child.attributeValue("val");
                    if (StringUtil.hasText(val)) { fieldRange.value = val; }
                } else if ("hpsBaseText".equalsIgnoreCase(childName)) {
                    String val = child.attributeValue("val");
                    if (StringUtil.hasText(val)) { fieldRange.label = val; }
                }
            }
        } catch (Exception ex) {
            ShapeUtil.logException(ex);
        }
    }

    /**
     * Any break type other than page or column, including a missing one, becomes a line break.
     */
    private void applyBreakType(Element el) {
        String type = el.attributeValue("type");
        String breakText = ExportConstants.LINE_BREAK;
        if ("page".equalsIgnoreCase(type)) {
            breakText = ExportConstants.PAGE_BREAK;
        } else if ("column".equalsIgnoreCase(type)) {
            breakText = ExportConstants.COLUMN_BREAK;
        }
        appendText(breakText);
    }

    /**
     * Under field type 0x42, a break is allowed only when hasPendingBreak is set. Types 0x3E, 0x45
     * and 0x6B never allow breaks, and every other type does.
     */
    private boolean isBreakAllowed() {
        switch (fieldInfo.code) {
            case 0x42:
                return hasPendingBreak;
            case 0x3E:
                return false;
            case 0x45:
            case 0x6B:
                return false;
            default:
                return true;
        }
    }

    /**
     * Records where the field's result begins before its section is added, so the separator offset
     * is the position before the section.
     */
    private void beginRun() {
        fieldInfo.separatorPos = currentPosition;
        fieldInfo.stage = 0x14;
        addSection(1);
    }

    private void parseSymbolChar(Element el) {
        String charCode = el.attributeValue("char");
        if (!StringUtil.hasText(charCode))
            return;
        String fontName = el.attributeValue("font");
        if (StringUtil.hasText(fontName)) {
            attrStyleManager.setReplaceFontName(currentRun, fontName);
            // Font names are collected only when the style parser asks for them, and each name is
            // added once.
            if (styleParser.collectFonts
                    && !styleParser.usedFontNames.contains(fontName)) {
                styleParser.usedFontNames.addElement(fontName);
            }
        }
        // The char attribute is read as hexadecimal and truncated to a single char.
        appendText(String.valueOf((char) ColorUtil.parseHex("0x".concat(charCode), 32)));
    }

    /**
     * Pushes the enclosing table's state, converts the rows, then pops that state back, so nested
     * tables can be parsed. Every push here needs a matching pop further down.
     */
    private void parseTable(Element tblEl) {
        try {

            // The table's start offset is captured before any rows are converted, because
            // converting rows moves the current offsets on.
            long tableStart = alternateIds ? altStartOffset : defaultFlags; // choice: this piece's inSubDocument/subDocOffset/mainOffset are the class's alternateIds/altStartOffset/defaultFlags (the twin cell-offset test `alternateIds ? altStartOffset : defaultFlags`; mainOffset and defaultFlags both start at 5*2^60); the piece's own copies were never set

            // A depth of 1 marks a top-level table. The depth goes back down before the paragraphs
            // are placed, so the tableDepth == 0 branch below runs for the outermost table.
            tableDepth++;

            if (this.workBook == null) {
                this.workBook = (WorkBook) this.context.getWorkBook(); // choice: the piece's doorsDocument (never set) is the main field list's DoorsDocument in the same slot, context = docWriter.getDocument()
                if (this.workBook == null) {
                    this.workBook = new WorkBook(this.context);
                    this.context.setWorkBook(this.workBook);
                }
            }

            // Save the enclosing table's state so that nested tables can be parsed.
            sheetStack.add(this.cellProps);
            cellElementIndexStack.add(this.defaultSize);
            rowCellsStack.addElement(this.currentRowCells);
            rowMapStack.addElement(this.currentRowMap);
            cellPendingStack.addElement(this.cellPending);
            this.cellPending = false;
            tableStyleStack.addElement(this.tableStyle);
            this.tableStyle = null;
            firstRowFlagStack.addElement(this.firstRowFlag);
            this.firstRowFlag = false;
            // The parent's firstColFlag is never pushed; a constant false is. After a nested table
            // ends, the outer table's firstColFlag is always false.
            firstColFlagStack.addElement(false);
            this.firstColFlag = false;

            if (tableDepth == 1)
                this.hasUnitedChar = true; // choice: piece 7's inTopTable is the flag piece 6 reads as hasUnitedChar, one field in the twin DocxTableReader (inHeader)

            this.currentRowCells = new Vector<CellRange>();
            this.currentRowMap = new IntArrayList();
            this.cellProps = (SheetView) this.workBook.addFTSheet();
            this.sheetRecord = this.cellProps.getRecord();
            // Each new sheet starts numbering its elements at the same base as the main document's
            // element index.
            this.defaultSize = 0xFB; // choice: the piece's cellElementIndex (0xFB) is the main slot defaultSize (251): the row index in the current sheet record that advanceOffset and the cell compose elements use
            this.cellProps.setAutoUpdate(false);
            this.sheetRecord.setAutoUpdate(false);

            if (this.attrPool == null) {
                this.attrPool = (StyleAttrCache) this.workBook.getLibSet();
            }

            // One entry per open table. bufferP's last entry supplies the column count passed to
            // resize, and it starts at 1 for every table.
            bufferO.add(0);
            bufferP.add(1);

            SimpleAttributeSet tableAttrs = new SimpleAttributeSet(DefaultAttrs.EMPTY);
            FTModel tableStyleHolder = null;
            Vector<Vector<Long>> columnWidths = new Vector<Vector<Long>>();
            int rowCount = 0;

            List<Element> children = tblEl.elements();
            if (children != null) {
                int childCount = children.size();
                for (int c = 0; c < childCount; c++) {
                    Element child = children.get(c);
                    if (child == null)
                        continue;
                    String childName = child.getName();
                    if ("tblPr".equalsIgnoreCase(childName)) {
                        tableStyleHolder = parseTableProperties(child, tableAttrs);
                    } else if ("tblGrid".equalsIgnoreCase(childName)) {
                        parseTableGrid(child);
                    } else if ("tr".equalsIgnoreCase(childName)) {
                        convertRow(child, rowCount, columnWidths);
                        rowCount++;
                    } else {
                        dispatchElement(child);
                    }
                }
            }

            // This is read after all rows are converted, so anything that changed the last bufferP
            // entry during conversion is picked up here.
            int totalCols = bufferP.pop();
            // With no tr children, rowCount stays 0, so resize gets zero rows and setEndRow below
            // gets -1.
            this.cellProps.setAttrAtIndex(rowCount, totalCols, (CellAttribute) null, 1024);

            FTModel sheetModel = null;
            int sheetId = this.cellProps.getSheetIndex();
            if (tableStyleHolder != null)
                sheetModel = tableStyleHolder;
            else
                sheetModel = new FTModel();
            boolean hasStyles = this.attrStyleManager.isNeedRaoPai(tableAttrs);
            // A position ID is registered only when isNeedRaoPai reports styles on the table
            // attributes.
            if (hasStyles)
                sheetModel.setPositionID(this.positionMapper.positionId(tableStart, true)); // choice: piece 7's positionRegistry (slot after the bookmark maps) is the main positionMapper that apply(docModel) resolves at the end; the twin DocxTableReader table end calls textBuffer.positionId(tableStart, true)
            sheetModel.setStartOffset(tableStart);
            sheetModel.setSheetID(sheetId);
            sheetModel.setStartRow(0);
            sheetModel.setEndRow(rowCount - 1);
            sheetModel.setStartCol(0);
            sheetModel.setEndCol(totalCols);

            int sheetElementId = this.docModel.addObject(89, sheetModel);
            Paragraph lastPara = WpTextUtils.createTextElement(this.wpDocument,
                    null, PresetTables.lineSeparator);
            short[] lastAttr = AttributeTextBuilder.setAttr(lastPara.getOtherAttr(),
                    16048, sheetElementId);
            lastPara.setOtherAttr(lastAttr);
            this.cellProps.setRanges(this.currentRowCells); // choice: the twin DocxTableReader table end hands its cell list with currentSheet.setRanges(cellList)

            // These pops must run in reverse order of the pushes above, so the enclosing table
            // gets its own row cells, style and flags back.
            this.currentRowCells = this.rowCellsStack
                    .remove(this.rowCellsStack.size() - 1);
            this.currentRowMap = this.rowMapStack
                    .remove(this.rowMapStack.size() - 1);
            this.cellPending = this.cellPendingStack
                    .remove(this.cellPendingStack.size() - 1);
            this.tableStyle = this.tableStyleStack
                    .remove(this.tableStyleStack.size() - 1);
            this.firstRowFlag = this.firstRowFlagStack
                    .remove(this.firstRowFlagStack.size() - 1);
            this.firstColFlag = this.firstColFlagStack
                    .remove(this.firstColFlagStack.size() - 1);
            SimpleAttributeSet lastParaAttrs = new SimpleAttributeSet(
                    lastAttr);
            // The pending font info is applied to the closing paragraph, then cleared, only for
            // the outermost table and only when the table attributes had no styles.
            if (tableDepth == 1) {
                if (!hasStyles) {
                    if (this.fontInfoHolder != null) {
                        this.attrStyleManager.setTabStops(lastParaAttrs,
                                emo.fc.para.CellUtil.encodeFrame(this.fontInfoHolder));
                    }
                }
                this.fontInfoHolder = null;
                this.hasUnitedChar = false;
            }

            tableDepth--;
            // The guards keep an unmatched pop on an empty list from throwing.
            if (!bufferO.isEmpty())
                bufferO.dropLast();
            if (!bufferP.isEmpty())
                bufferP.dropLast();

            this.cellProps.setAutoUpdate(true);
            this.sheetRecord.setAutoUpdate(true);

            Paragraph tblStartPara = WpTextUtils.insertElement(this.wpDocument,
                    tableAttrs, tableStart, alternateIds ? altStartOffset : defaultFlags,
                    lastParaAttrs.getOtherAttr());
            Paragraph[] allParas = new Paragraph[] { tblStartPara,
                    lastPara };
            sheetModel.setElement(allParas[0]);

            // When the outermost table finishes, its paragraphs go into the main document or the
            // sub-document, and the nesting stacks are cleared. A nested table instead restores
            // the parent sheet and is written into that sheet's record.
            if (tableDepth == 0) {
                if (alternateIds) {
                    this.docWriter.setRow(this.defaultCharSet, allParas); // choice: subDocument/document and their row counters 0x6F/0xFB are the main slots docWriter/docModel with defaultCharSet (111)/bodyIndex (251), advanced the same way by advanceOffset
                    this.defaultCharSet++;
                } else {
                    this.docModel.setRow(this.bodyIndex, allParas);
                    this.bodyIndex++;
                }
                sheetStack.clear();
                cellElementIndexStack.clear();
            } else if (tableDepth > 0) {
                this.cellProps = sheetStack
                        .remove(sheetStack.size() - 1);
                this.sheetRecord = this.cellProps.getRecord();
                this.defaultSize = cellElementIndexStack.take(cellElementIndexStack
                        .size() - 1);
                this.sheetRecord.setRow(this.defaultSize, allParas);
                this.defaultSize++;
            }

            TableUtils.registerTable(this.wpDocument, sheetModel);

        } catch (Exception ex) {
            ShapeUtil.logException(ex);
        }
    }

    /**
     * Only enclosing fields are checked, not the innermost field, which is fieldDepth - 1. Returns
     * true if any of them is at stage 0x13 with code 0x83 or 0x3C.
     */
    private boolean isInsideField() {
        if (this.fieldDepth > 1)
            for (int i = 0; i < this.fieldDepth - 1; i++) {
                ParaState fi = cellList.elementAt(i); // choice: piece 7's fieldStack is never added to; the open fields are the main cellList (Vector<ParaState>, the slot before attrList in both lists), which newCell adds to and reads as cellList.elementAt(fieldDepth - 1)
                if (fi.stage == 0x13
                        && (fi.code == 0x83 || fi.code == 0x3C))
                    return true;
            }
        return false;
    }

    /**
     * Links the current field segment under the one below it on attrList. This happens only if
     * that parent started earlier and is still open, meaning its endOffset is -1.
     */
    private void attachToParentField() {
        try {
            if (this.attrList.size() > 1) {

                TextSegment as = null;
                ParaState ps = null;
                as = this.attrList.elementAt(this.attrList.size() - 2);
                ps = this.attrInfoMap.get(as);

                // An endOffset of -1 is how this code marks a field that has not closed yet.
                if (as != null && ps != null
                        && this.fieldInfo.startPos > ps.startPos
                        && ps.endPos == -1) {

                    // Append the current field as the last child of the enclosing field.
                    if (as.getFirstChild(this.wpDocument) != null) {
                        TextSegment ts = as.getFirstChild(this.wpDocument);
                        // The chain of siblings is walked to its end on every call, so each attach
                        // costs time in proportion to how many children the parent already has.
                        while (ts.getNext(this.wpDocument) != null)
                            ts = ts.getNext(this.wpDocument);
                        ts.setNext(this.currentAttr);
                        this.currentAttr.setPrev(ts);
                    } else {
                        as.setFirstChild(this.currentAttr);
                        this.currentAttr.setParent(as);
                    }
                }
            }
        } catch (Exception ex) {
            ShapeUtil.logException(ex);
        }
    }

    private void parseBorders(Element bordersEl) {
        List<Element> children = bordersEl.elements();
        if (children == null)
            return;
        int count = children.size();
        for (int i = 0; i < count; i++) {
            Element child = children.get(i);
            if (child == null)
                continue;
            String n = child.getName();
            if ("top".equalsIgnoreCase(n))
                applyTwipsValue(child, 0);
            else if ("left".equalsIgnoreCase(n))
                applyTwipsValue(child, 1);
            else if ("bottom".equalsIgnoreCase(n))
                applyTwipsValue(child, 2);
            else if ("right".equalsIgnoreCase(n))
                applyTwipsValue(child, 3);
        }
    }

    private TextSegment currentStyle() {
        int sz = this.attrList.size();
        TextSegment as = null;
        if (sz > 0)
            as = this.attrList.elementAt(sz - 1);
        return as;
    }

    private void parseTableGrid(Element gridEl) {
        try {
            List<Element> children = gridEl.elements();
            if (children == null)
                return;
            int count = children.size();
            for (int i = 0; i < count; i++) {
                Element gc = children.get(i);
                if (gc == null)
                    continue;
                if (!"gridCol".equalsIgnoreCase(gc.getName()))
                    continue;
                String wStr = gc.attributeValue("w");
                if (StringUtil.hasText(wStr)) {
                    int w = NumberParser2.parseInt(wStr, 0);
                    // A gridCol width is clamped to the range 0..31680 before scaling. For
                    // example, 40000 becomes 31680, and 1440 is stored as 72000.
                    if (w > 31680)
                        w = 31680;
                    else if (w < 0)
                        w = 0;
                    // Setting row sizes by grid column index i is what the code does here. The
                    // index counts every child of tblGrid, including ones skipped because they are
                    // not gridCol.
                    this.cellProps.setRowSize(i, 16263,
                            w * 50);
                }
            }
        } catch (Exception ex) {
            ShapeUtil.logException(ex);
        }
    }

    private void popPendingNode() {
        int sz = this.attrList.size();
        if (sz > 0)
            this.attrList.removeElementAt(sz - 1);
    }

    /**
     * The running result is threaded through each side, so readSpacingAttr decides how one side
     * affects the combined outcome. With no children, the result is true.
     */
    private boolean parseBorderSides(Element bordersEl) {
        List<Element> children = bordersEl.elements();
        if (children == null)
            return true;

        boolean result = true;
        int count = children.size();
        for (int i = 0; i < count; i++) {
            Element child = children.get(i);
            if (child == null)
                continue;
            String n = child.getName();
            if ("top".equalsIgnoreCase(n))
                result = readSpacingAttr(child, 0, result);
            else if ("left".equalsIgnoreCase(n))
                result = readSpacingAttr(child, 1, result);
            else if ("bottom".equalsIgnoreCase(n))
                result = readSpacingAttr(child, 2, result);
            else if ("right".equalsIgnoreCase(n))
                result = readSpacingAttr(child, 3, result);
        }

        return result;
    }

    /**
     * Resyncs fieldInfo with the top of fieldStack after a push or pop. When no field is open,
     * fieldInfo is null.
     */
    private void restoreFieldInfo() {
        if (this.fieldDepth > 0)
            this.fieldInfo = this.cellList.elementAt(this.fieldDepth - 1);
        else
            this.fieldInfo = null;
    }

    private void collectFootnotes(Element rootEl) {
        List<Element> children = rootEl.elements();
        if (children == null)
            return;
        int count = children.size();
        for (int i = 0; i < count; i++) {
            Element child = children.get(i);
            if (child == null)
                continue;
            if (!"footnote".equals(child.getName()))
                continue;
            String id = child.attributeValue("id");
            if (StringUtil.hasText(id))
                this.footnoteElements.put(id, child);
        }
    }

    /**
     * The leader with the largest tab position wins. When two tabs have equal positions, the first
     * one is kept. With no tabs, result stays 1.
     */
    private void applyTabLeader() {
        try {
            if (this.fieldDepth > 0) {
                this.fieldInfo = this.cellList
                        .elementAt(this.fieldDepth - 1);
                if (this.fieldInfo.code == 0x56) {
                    // Adds the leader of the right-most tab stop as a \l switch.
                    short[] tabs = this.attrStyleManager // choice: the piece's styleManager/paragraphInfo (never set) are the main slots attrStyleManager/fontDefaults, whose primaryModel holds the current paragraph's attributes
                            .getTabset(this.fontDefaults.primaryModel);
                    int result = 1;
                    float maxPosition = -1F;
                    if (tabs != null) {
                        int size = AttributeTextBuilder
                                .getTabCount(tabs);
                        for (int k = 0; k < size; k++) {
                            float q = AttributeTextBuilder.getFloatAttr(tabs,
                                    k);
                            if (q > maxPosition) {
                                result = AttributeTextBuilder.getHighByteAttr(tabs,
                                        k);
                                maxPosition = q;
                            }
                        }
                    }
                    // A leader of 0 adds no switch.
                    if (result == 0)
                        return;
                    // The leading space is dropped when the instruction already ends with one, so
                    // exactly one space separates the switches.
                    String prefix = " \\l \"";
                    if (this.fieldInfo.instruction.endsWith(" "))
                        prefix = "\\l \"";
                    String tabText = prefix + String.valueOf(result) + "\"";
                    setFieldFlag(this.currentRun, 0);
                    appendRun(this.currentRun, tabText);
                }
            }
        } catch (Exception ex) {
            ShapeUtil.logException(ex);
        }
    }

    private void collectEndnotes(Element rootEl) {
        List<Element> children = rootEl.elements();
        if (children == null)
            return;
        int count = children.size();
        for (int i = 0; i < count; i++) {
            Element child = children.get(i);
            if (child == null)
                continue;
            if (!"endnote".equals(child.getName()))
                continue;
            String id = child.attributeValue("id");
            if (StringUtil.hasText(id))
                this.endnoteElements.put(id, child);
        }
    }

    /**
     * Field data is base64 of UTF-16LE text. Once it is applied, formFieldData is cleared so it is not
     * applied a second time.
     */
    private void applyFieldData() {
        try {
            FieldHandler fh = (FieldHandler) this.wpDocument
                    .getHandler(4);
            this.currentAttr = currentStyle();
            // Does nothing if there is no data, no field handler, or no open segment.
            if (this.fieldInfo.formFieldData == null || fh == null
                    || this.currentAttr == null)
                return;
            String base64Text = this.fieldInfo.formFieldData.getText();
            if (!StringUtil.hasText(base64Text))
                return;
            byte[] decoded = FileUtil2
                    .base64Decode(base64Text);
            if (decoded == null)
                return;
            // The "utf-16le" charset name can throw; that exception is caught below, along with
            // any others.
            String fieldData = new String(decoded, "utf-16le");
            fh.setAddinData(this.currentAttr,
                    fieldData);
            this.fieldInfo.formFieldData = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void collectComments(Element rootEl) {
        List<Element> children = rootEl.elements();
        if (children == null)
            return;
        int count = children.size();
        for (int i = 0; i < count; i++) {
            Element child = children.get(i);
            if (child == null)
                continue;
            if (!"comment".equals(child.getName()))
                continue;
            String id = child.attributeValue("id");
            if (StringUtil.hasText(id))
                this.commentElements.put(id, child);
        }
    }

    private void applyFormField() {
        try {
            FormFieldHandler fh = (FormFieldHandler) this.wpDocument
                    .getHandler(25);
            this.currentAttr = currentStyle();
            if (this.fieldInfo.formFieldData == null || fh == null
                    || this.currentAttr == null)
                return;

            Element nameEl = this.fieldInfo.formFieldData.element("name");
            if (nameEl != null) {
                String nameVal = nameEl.attributeValue("val");
                fh.setFormBookmark(this.currentAttr,
                        nameVal);
            }

            Element enabledEl = this.fieldInfo.formFieldData.element("enabled");
            // A missing enabled element means enabled. A value that cannot be parsed falls back to
            // -1, which also counts as enabled. Only a value of 0 disables the field.
            boolean enabled = enabledEl == null || NumberParser2.parseInt(enabledEl.attributeValue("val"), -1) != 0;
            fh.setEnabled(this.currentAttr, enabled);

            Element calcOnExitEl = this.fieldInfo.formFieldData
                    .element("calcOnExit");
            // calcOnExit is read the same way as enabled: missing or unparseable means true.
            boolean calcVal = calcOnExitEl == null || NumberParser2.parseInt(calcOnExitEl.attributeValue("val"), -1) != 0;
            fh.setCalculateOnExit(this.currentAttr,
                    calcVal);

            Element statusEl = this.fieldInfo.formFieldData
                    .element("statusText");
            if (statusEl != null) {
                String statusVal = statusEl.attributeValue("val");
                fh.setHelpText(this.currentAttr,
                        statusVal);
            }

            int formType = 0;
            String defaultText = "";
            // With no maxLength element, the length is unlimited. A maxLength value that cannot be
            // parsed becomes 0.
            int maxLen = Integer.MAX_VALUE;
            String formatStr = "";

            Element textInputEl = this.fieldInfo.formFieldData
                    .element("textInput");
            if (textInputEl != null) {

                Element typeEl = textInputEl.element("type");
                if (typeEl != null) {
                    String typeVal = typeEl.attributeValue("val");
                    // Any unrecognised type value maps to 0, the same as having no type element.
                    if ("number".equals(typeVal))
                        formType = 1;
                    else if ("date".equals(typeVal))
                        formType = 2;
                    else if ("currentDate".equals(typeVal))
                        formType = 3;
                    else if ("currentTime".equals(typeVal))
                        formType = 4;
                    else if ("calculated".equals(typeVal))
                        formType = 5;
                    else
                        formType = 0;
                }

                Element defEl = textInputEl.element("default");
                if (defEl != null) {
                    defaultText = defEl.attributeValue("val");
                }

                Element maxLenEl = textInputEl
                        .element("maxLength");
                if (maxLenEl != null) {
                    String lengthVal = maxLenEl.attributeValue("val");
                    maxLen = NumberParser2.parseInt(lengthVal, 0);
                }

                Element formatEl = textInputEl.element("format");
                if (formatEl != null) {
                    formatStr = formatEl.attributeValue("val");
                }
            }
            fh.setFormType(this.currentAttr, formType);
            fh.setMaxLen(this.currentAttr, maxLen);
            fh.setDefaultText(this.currentAttr,
                    defaultText);

            // The format code is worked out from both the form type and the raw format string.
            int formFormat = CellUtil.indexOfFieldArg(formType, formatStr);
            fh.setTextFormFormat(this.currentAttr, formFormat);

            this.fieldInfo.formFieldData = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Records the current offset as the bookmark's position. A repeated id overwrites the earlier
     * entry.
     */
    private void collectBookmarks(Element bmEl) {
        String id = bmEl.attributeValue("id");
        if (StringUtil.hasText(id))
            this.bookmarks.put(id, this.currentPosition);
    }
	private RelationResolver primaryResolver;
	private RelationResolver secondaryResolver;

	// Drop down list field.
	private void applyDropDownField() {
		try {
			FormFieldHandler handler = (FormFieldHandler) wpDocument.getHandler(25);
			currentAttr = currentStyle();
			if (fieldInfo.formFieldData == null || handler == null || currentAttr == null) {
				return;
			}
			Element nameElem = fieldInfo.formFieldData.element("name");
			if (nameElem != null) {
				String name = nameElem.attributeValue("val");
				// The same steps appear in applyCheckBoxField. A value that cannot be parsed
				// counts as non-zero, so it means enabled or true.
				handler.setFormBookmark(currentAttr, name);
			}

			// A missing element means enabled.
			boolean isEnabled = true;
			Element isEnabledElem = fieldInfo.formFieldData.element("enabled");
			if (isEnabledElem != null) {
				int valint = NumberParser2.parseInt(isEnabledElem.attributeValue("val"), -1);
				isEnabled = (valint != 0);
			}
			handler.setEnabled(currentAttr, isEnabled);

			// A missing element means true.
			boolean calcOnExit = true;
			Element calClk = fieldInfo.formFieldData.element("calcOnExit");
			if (calClk != null) {
				int valint = NumberParser2.parseInt(calClk.attributeValue("val"), -1);
				calcOnExit = (valint != 0);
			}
			handler.setCalculateOnExit(currentAttr, calcOnExit);

			Element helpStr = fieldInfo.formFieldData.element("statusText");
			if (helpStr != null) {
				String val = helpStr.attributeValue("val");
				handler.setHelpText(currentAttr, val);
			}

			Vector<String> listEntries = new Vector<String>();
			int index = 0;
			Element ddListElem = fieldInfo.formFieldData.element("ddList");
			if (ddListElem != null) {
				List sonList = ddListElem.elements();
				if (sonList != null) {
					int len = sonList.size();
					for (int i = 0; i < len; i++) {
						Element elem2 = (Element) (sonList.get(i));
						if (elem2 != null) {
							String name = elem2.getName();
							if ("result".equals(name)) {
								// An out-of-range or negative result index is reset to the first
								// entry below. This also happens when the list is empty.
								index = NumberParser2.parseInt(elem2.attributeValue("val"), 0);
							} else if ("listEntry".equals(name)) {
								listEntries.addElement(elem2.attributeValue("val"));
							}
						}
					}
				}
			}
			int count = listEntries.size();
			if (index < 0 || index >= count) {
				index = 0;
			}
			String[] list = new String[count];
			for (int i = 0; i < count; i++) {
				list[i] = listEntries.elementAt(i);
			}

			handler.setDropDownFormFillingVal(currentAttr, index);
			handler.setDropDownItems(currentAttr, list);

			// Opens the field result (stage 20, section 1) at the current position and writes a
			// single space as the result. formFieldData is then cleared so this field is not
			// applied a second time.
			SimpleAttributeSet temp = currentRun.copy();
			fieldInfo.stage = 20;
			fieldInfo.separatorPos = currentPosition;
			currentRun = temp.copy();
			addSection(1);
			SimpleAttributeSet result = temp.copy();
			setFieldFlag(result, 1);
			appendRun(result, " ");
			currentRun = temp.copy();
			fieldInfo.formFieldData = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void recordPendingEnd(Element elem) {
		String id = elem.attributeValue("id");
		if (StringUtil.hasText(id)) {
			commentEndOffsets.put(id, Long.valueOf(currentPosition));
		}
	}

	// Check box field.
	private void applyCheckBoxField() {
		try {
			FormFieldHandler handler = (FormFieldHandler) wpDocument.getHandler(25);
			currentAttr = currentStyle();
			if (fieldInfo.formFieldData == null || handler == null || currentAttr == null) {
				return;
			}

			Element nameElem = fieldInfo.formFieldData.element("name");
			if (nameElem != null) {
				String name = nameElem.attributeValue("val");
				handler.setFormBookmark(currentAttr, name);
			}

			// A missing element means enabled.
			boolean isEnabled = true;
			Element isEnabledElem = fieldInfo.formFieldData.element("enabled");
			if (isEnabledElem != null) {
				int valInt = NumberParser2.parseInt(isEnabledElem.attributeValue("val"), -1);
				isEnabled = (valInt != 0);
			}
			handler.setEnabled(currentAttr, isEnabled);

			// A missing element means true.
			boolean calcOnExit = true;
			Element calClk = fieldInfo.formFieldData.element("calcOnExit");
			if (calClk != null) {
				int valint = NumberParser2.parseInt(calClk.attributeValue("val"), -1);
				calcOnExit = (valint != 0);
			}
			handler.setCalculateOnExit(currentAttr, calcOnExit);

			Element helpStr = fieldInfo.formFieldData.element("statusText");
			if (helpStr != null) {
				String val = helpStr.attributeValue("val");
				handler.setHelpText(currentAttr, val);
			}
			int checkBoxsizeVal = 10;
			boolean isAuto = true;
			boolean checked = true;
			Element checkBoxElem = fieldInfo.formFieldData.element("checkBox");
			if (checkBoxElem != null) {
				Element sizeElem = checkBoxElem.element("size");
				if (sizeElem != null) {
					String val = sizeElem.attributeValue("val");
					if (StringUtil.hasText(val)) {
						checkBoxsizeVal = NumberParser2.parseInt(val, 20);
						isAuto = false;
						// The size value is halved: a size of 20 gives 10. When no size element is
						// present, the default of 10 is used and the size is set to auto.
						checkBoxsizeVal /= 2;
					}
				}

				Element checkedElem = checkBoxElem.element("checked");
				if (checkedElem != null) {
					String val = checkedElem.attributeValue("val");
					// Any value other than an on/off "off" value ("0", "false", "off"), including a missing one, means checked. When there
					// is no checked element, default is used; when neither exists, the box is
					// unchecked. With no checkBox element at all, the box stays checked.
					checked = !StringUtil.hasText(val) || ValueUtil.isFalseValue(val);
				} else {
					Element defaultElem = checkBoxElem.element("default");
					if (defaultElem != null) {
						String defaultVal = defaultElem.attributeValue("val");
						checked = !StringUtil.hasText(defaultVal) || ValueUtil.isFalseValue(defaultVal);
					} else {
						checked = false;
					}
				}
			}

			handler.setAuto(currentAttr, isAuto);
			handler.setExactlyValue(currentAttr, checkBoxsizeVal);
			handler.setChecked(currentAttr, checked);
			SimpleAttributeSet temp = currentRun.copy();
			fieldInfo.stage = 20;
			fieldInfo.separatorPos = currentPosition;
			currentRun = temp.copy();
			addSection(1);
			SimpleAttributeSet result = temp.copy();
			setFieldFlag(result, 1);
			appendRun(result, " ");
			currentRun = temp.copy();
			fieldInfo.formFieldData = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void recordBookmarkStart(Element elem) {
		String id = elem.attributeValue("id");
		if (StringUtil.hasText(id)) {
			// The first start recorded for an id wins. commentEndOffsets starts at the same
			// position until recordPendingEnd moves it.
			if (!bookmarks.containsKey(id)) {
				bookmarks.put(id, Long.valueOf(currentPosition));
			}
			if (!commentEndOffsets.containsKey(id)) {
				commentEndOffsets.put(id, Long.valueOf(currentPosition));
			}
			bookmarkIdList.addElement(id);
			bookmarkCount++;
			SimpleAttributeSet temp = currentRun.copy();
			// The comment mark is written as hidden text. currentRun is then restored so the
			// hidden attribute does not spread to the text that follows.
			attrStyleManager.setCommentHidden(currentRun, true);
			appendText(ExportConstants.COMMENT_MARK);
			currentRun = temp;
		}
	}

	private Vector<Bookmark> buildBookmarks() {
		try {
			int count = bookmarkNames.size();
			if (count > 0) {
				Vector<Bookmark> bmkList = new Vector<Bookmark>(count);
				for (int i = 0; i < count; ++i) {
					String id = bookmarkIds.elementAt(i);
					String name = bookmarkNames.elementAt(i);
					// OLE_LINK bookmarks are kept only when a hyperlink refers to them.
					if (name.startsWith("OLE_LINK")) {
						boolean hit = false;
						for (int k = 0; k < headerTexts.size(); ) {
							String elem = headerTexts.elementAt(k);
							if (name.equals(elem)) {
								headerTexts.removeElementAt(k);
								hit = true;
								continue;
							}
							++k;
						}
						if (!hit) {
							continue;
						}
					}
					if (StringUtil.hasText(name) && bookmarkStarts.containsKey(id) && bookmarkEnds.containsKey(id)) {
						long s = ((Long) bookmarkStarts.get(id)).longValue();
						long e = ((Long) bookmarkEnds.get(id)).longValue();
						// An inverted range or one that fails sameRange shrinks to an empty range
						// at its start. The bookmark is still kept, just with no length.
						if (s > e || !sameRange(s, e)) {
							e = s;
						}
						Bookmark b = new Bookmark();
						b.setName(name);
						b.setType(emo.fc.para.CellUtil.getBookmarkType(name));
						b.setStart(positionMapper.toPosition(s, false));
						b.setEnd(positionMapper.toPosition(e, false));
						bmkList.add(b);
					}
				}
				return bmkList;
			}
		} catch (Exception ie) {
		}
		return null;
	}

	private void applyDocProperty(Element elem) {
		List sonList = elem.elements();
		String pro = elem.attributeValue("name");
		if (sonList != null && pro != null) {
			String link = elem.attributeValue("linkTarget");
			int len = sonList.size();
			for (int i = 0; i < len; ++i) {
				Element child = (Element) (sonList.get(i));
				if (child != null) {
					String name = child.getName();
					String text = child.getText();
					if (StringUtil.hasText(text)) {
						// Index into PropertiesConstantsObj.TYPE_ARRAY.
						int val = 0;
						if (ColorUtil.indexOf(OoxConstants.DATE_TYPES, name) != -1) {
							long time = emo.fc.html.StyleParser.parseLongValue(text);
							if (time > 0) {
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
								// Adds 28800000 ms (8 hours) to the stored time before formatting
								// only the date part. A time of 0 or less, or one that cannot be
								// parsed, stays as the raw text with type index 0.
								text = sdf.format(new Date(time + 28800000));
								val = 1;
							}
						} else if ("bool".equalsIgnoreCase(name)) {
							text = "true".equals(text) ? PropertiesConstantsObj.YES_OR_NO[0] : PropertiesConstantsObj.YES_OR_NO[1];
							val = 3;
						} else if (ColorUtil.indexOf(OoxConstants.NUMBER_TYPES, name) != -1) {
							try {
								// Parses only to check the text; the property keeps its original
								// text. Text that is not a number falls back to type index 0.
								Double.parseDouble(text);
								val = 2;
							} catch (NumberFormatException nfe) {
							}
						}
						emo.doors.settings.PropertyWriter.addCustomProperty(context, pro, null, PropertiesConstantsObj.TYPE_ARRAY[val], text);
						if (StringUtil.hasText(link)) {
							((app.doors.Document2) context).setProperty(pro.concat(".link"), (Object) link);
						}
					}
				}
			}
		}
	}

	private void parseHyperlinkField() {
		try {
			String url = fieldInfo.instruction.trim();
			if (url.toUpperCase().indexOf("HYPERLINK ") < 0) {
				return;
			}
			// Removes the 10-character "HYPERLINK " prefix. It assumes the keyword starts the
			// trimmed instruction, although the check above accepts it at any position.
			url = url.substring(10).trim();
			if (url.toUpperCase().endsWith("\\* MERGEFORMAT")) {
				if (url.length() <= 16) {
					return;
				}
				url = url.substring(0, url.length() - 14).trim();
			}

			if (url.length() < 3) {
				return;
			}
			String remark = "";
			// The "\o" switch starts the tooltip text. It counts only when a space comes before
			// it, so a backslash-o inside the target itself is kept.
			int index = url.indexOf("\\o");
			if (index > 0 && url.charAt(index - 1) == ' ') {
				remark = url.substring(index + 2, url.length()).trim();
				url = url.substring(0, index).trim();
			}

			// The "\t" and "\s" switches and everything after them are cut off. The target ends
			// before the first of these switches.
			index = url.indexOf("\\t");
			if (index >= 0) {
				url = url.substring(0, index).trim();
			}
			index = url.indexOf("\\s");
			if (index >= 0) {
				url = url.substring(0, index).trim();
			}

			// Link type: 0 URL, 1 local bookmark, 3 e-mail.
			int type = 0;
			boolean isLocal = false;
			if (url.startsWith("\\l")) {
				url = url.substring(2).trim();
				type = 1;
				isLocal = true;
			}

			if (url.startsWith("\"")) {
				url = url.substring(1).trim();
			}
			if (url.endsWith("\"")) {
				url = url.substring(0, url.length() - 1).trim();
			}
			// A local target keeps only its first word up to a quote or a space. This is the
			// bookmark name; any OLE_LINK name is recorded so buildBookmarks keeps that bookmark.
			if (isLocal) {
				index = url.indexOf("\"");
				if (index > 0) {
					url = url.substring(0, index).trim();
				}
				index = url.indexOf(" ");
				if (index > 0) {
					url = url.substring(0, index).trim();
				}
				if (url.toUpperCase().startsWith("OLE_LINK")) {
					headerTexts.addElement(url);
				}
			} else if (url.indexOf("mailto:") >= 0) {
				type = 3;
			} else {
				if (url.endsWith("\"")) {
					url = url.substring(0, url.length() - 1).trim();
				}
				String lower = url.toLowerCase();
				// Strips the 6-character "file:/" or "file:\" scheme, so "file:/C:/a.doc" becomes
				// "C:/a.doc".
				if (lower.startsWith("file:/") || lower.startsWith("file:\\")) {
					url = url.substring(6);
				}
			}
			addHyperlink(type, url, remark);
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}

	/**
	 * elementStack and bookmarkList are kept at the same depth. After a pop, the parent becomes
	 * current again, or null when the stack is empty.
	 */
	private void popElement() {
		currentElement = null;
		int count = elementStack.size();
		if (count > 0) {
			elementStack.removeElementAt(count - 1);
			bookmarkList.removeAt(count - 1);
			if (count > 1) {
				currentElement = elementStack.elementAt(count - 2);
				currentDepth = bookmarkList.get(count - 2);
			}
		}
	}

	private void parseOleLinkField() {
		try {
			if (fieldInfo.instruction.toLowerCase().indexOf("word.document") < 0) {
				return;
			}
			// The last "\a" splits the instruction. The part before it holds the link source; the
			// switches from "\a" on choose type 1 for "\r", or type 0 for "\t" or "\h".
			int index = fieldInfo.instruction.lastIndexOf("\\a");
			if (index < 0) {
				return;
			}
			String s1 = fieldInfo.instruction.substring(0, index).trim();
			String s2 = fieldInfo.instruction.substring(index).trim().toLowerCase();
			int type;
			if (s2.indexOf("\\r") >= 0) {
				type = 1;
			} else if (s2.indexOf("\\t") >= 0 || s2.indexOf("\\h") >= 0) {
				type = 0;
			} else {
				return;
			}
			index = s1.toUpperCase().lastIndexOf("OLE_LINK");
			if (index <= -1) {
				return;
			}
			s1 = s1.substring(index);
			if (s1.endsWith("\"")) {
				s1 = s1.substring(0, s1.length() - 1);
			}

			// These five lists grow together, one entry per OLE_LINK field. applyPendingLinks
			// stops without doing anything if their sizes differ.
			linkStarts.add(Long.valueOf(fieldInfo.startPos));
			endOffsets.add(Long.valueOf(currentPosition));
			linkTexts.add(s1);

			bufferX.add(-1);
			bufferY.add(type);
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}

	// Pairs the collected OLE_LINK fields with the ranges of their bookmarks.
	private void applyPendingLinks() {
		try {
			int count = linkTexts.size();
			// bufferX is not in this size check, yet it is read at the same index as the others.
			if (count != linkStarts.size() || count != endOffsets.size() || count != bufferY.size()) {
				return;
			}
			// key is set outside the loop, so if a later name matches no bookmark, it keeps the
			// previous name's bookmark id. When several bookmark names match, the last one wins.
			String key = null;
			LinkRangeHandler handler = (LinkRangeHandler) wpDocument.getHandler(1);
			for (int i = 0; i < count; ++i) {
				String name = linkTexts.elementAt(i);
				int len = bookmarkNames.size();
				for (int k = 0; k < len; ++k) {
					String book = bookmarkNames.elementAt(k);
					if (book.equalsIgnoreCase(name)) {
						key = bookmarkIds.elementAt(k);
					}
				}
				if (key != null) {
					long s1 = bookmarkStarts.get(key) != null ? bookmarkStarts.get(key).longValue() : -1;
					long e1 = bookmarkEnds.get(key) != null ? bookmarkEnds.get(key).longValue() : -1;
					// A pair is created only when the bookmark has a start and an end and covers
					// at least one position, and the field itself also covers at least one
					// position.
					if (s1 > -1 && s1 < e1) {
						long s2 = ((Long) linkStarts.elementAt(i)).longValue();
						long e2 = ((Long) endOffsets.elementAt(i)).longValue();
						int b1 = bufferX.get(i);
						int b2 = bufferY.get(i);
						if (s2 < e2 && s2 >= 0) {
							int index = -1;
							if (bookmarkIndexes != null && bookmarkIndexes.get(name) != null) {
								index = ((Integer) bookmarkIndexes.get(name)).intValue();
							}
							handler.createLinkPair(index, s1, e1, b1, b2, s2, e2);
						}
					}
				}
			}
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}

	// Turns a MACROBUTTON field into a CUSTOM field showing the button text.
	private void applyMacroButtonField() {
		try {
			int count = fieldInfo.texts.size();
			if (count > 0) {
				String instr = "";
				for (int i = 0; i < count; ++i) {
					instr += (String) fieldInfo.texts.elementAt(i);
				}
				int index = instr.toUpperCase().indexOf("MACROBUTTON");
				if (index >= 0) {
					// 11 is the length of "MACROBUTTON". From here index counts characters in the
					// joined instruction text until it points past the macro name that follows the
					// keyword.
					index += 11;
					instr = instr.substring(index);
					int len = instr.length();
					if (len > 0) {
						for (int i = 0; i < len && instr.charAt(i) == ' '; ++i) {
							++index;
						}
					}
					instr = instr.trim();
					int pos = instr.indexOf(" ");
					if (pos < 0) {
						index += instr.length();
					} else {
						index += pos;
					}
					pos = 0;
					int flag = 1;
					int correct = -1;
					StringBuffer sb = new StringBuffer();
					SimpleAttributeSet attr = null;
					// Walks the instruction parts a second time, using the running length in pos
					// to find the part where the macro name ends. The text after that point
					// becomes the button text, and attr takes the attributes of the last part that
					// adds text.
					for (int i = 0; i < count; ++i) {
						instr = (String) fieldInfo.texts.elementAt(i);
						pos += instr.length();
						if (pos > index) {
							if (flag == 1) {
								flag = 0;
								correct = instr.length();
								correct -= pos - index;
								len = pos - index;
								instr = instr.substring(correct);
								correct = 0;
								// Skips the leading spaces in the rest of the first part. It stops
								// one short of that rest's length, so charAt never reads past the
								// end.
								while (instr.charAt(correct) == ' ' && ++correct < len) {
									;
								}
								instr = instr.substring(correct).trim();
								if (instr.toUpperCase().startsWith("\\* MERGEFORMAT")) {
									instr = instr.substring(14).trim();
								}
								if (instr.length() > 0) {
									attr = (SimpleAttributeSet) fieldInfo.attrs.elementAt(i);
									sb.append(instr);
								}
							} else {
								if (instr.toUpperCase().startsWith("\\* MERGEFORMAT")) {
									instr = instr.substring(14).trim();
								}
								if (instr.length() > 0) {
									attr = (SimpleAttributeSet) fieldInfo.attrs.elementAt(i);
									sb.append(instr);
								}
							}
						}
					}
					if (sb.length() > 0 && attr != null) {
						// Writes a whole new field in three steps: begin (stage 19, section 0),
						// the CUSTOM instruction, then separator (stage 20, section 1) with the
						// button text as the result, then end (section 2). currentRun is restored
						// from temp between steps so field flags do not carry over.
						SimpleAttributeSet temp = currentRun.copy();
						fieldInfo.stage = 19;
						fieldInfo.startPos = currentPosition;
						fieldInfo.code = 126;
						addSection(0);
						currentRun = temp.copy();
						setFieldFlag(currentRun, 0);
						instr = "CUSTOM \"" + sb.toString() + "\" \\* MERGEFORMAT";
						appendRun(currentRun, instr);
						fieldInfo.stage = 20;
						fieldInfo.separatorPos = currentPosition;
						currentRun = temp.copy();
						addSection(1);
						setFieldFlag(attr, 1);
						appendRun(attr, sb.toString());
						fieldInfo.endPos = currentPosition;
						currentRun = temp.copy();
						addSection(2);
						popPendingNode();
						currentRun = temp;
					}
				}
			}
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}

	private int nestedLevel;

	private LayoutSettings prevLayout;

	private DoorsRecord host;

	private Vector<CellRange> cellRanges;

	private boolean skipText;

	private boolean[] listFlags = new boolean[7];

	protected ConvertSession session;

    /**
     * Builds the document from the package's part elements. rowStart 1 creates a template record;
     * any other value creates a normal record. Returns null only when no part list, package
     * relations, main document target or valid main part is found. Once the record exists, an
     * exception is logged and the partly loaded document is still returned.
     */
    public DoorsDocument parseDocument(int rowStart, Element footnotedRelation) {
        try {
            this.parts = footnotedRelation.elements();
            if (this.parts == null) {
                DoorsDocument doorsDocument = null;
                return doorsDocument;
            }

            // The empty name looks up the package-level relationships, which give the target of
            // the main document part.
            this.baseStyle = findPartRelations("");
            if (this.baseStyle == null || !this.baseStyle.hasRelationships()) {
                DoorsDocument doorsDocument = null;
                return doorsDocument;
            }

            String docBackground = this.baseStyle.findTarget("http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument");
            if (!StringUtil.hasText(docBackground)) {
                DoorsDocument doorsDocument = null;
                return doorsDocument;
            }

            this.currentPart = findPartRelations(docBackground);
            this.hasMainPart = this.currentPart != null && this.currentPart.hasRelationships();
            if (!this.hasMainPart) {
                DoorsDocument doorsDocument = null;
                return doorsDocument;
            }

            // Everything before this returns null without creating a record. From here on, context
            // is set, so later failures return a document.
            this.docWriter = rowStart == 1 ? DocumentRegistry.openSheetByName(this.baseName) : DocumentRegistry.createTempSheet(this.baseName);
            this.docModel = this.docWriter.getAuxSheet(); // choice: the aux record: styles 50, lists 52/53, shapes 49/65, tables 89 are read from doc.getAuxSheet() (first-commit WPDocument:201)
            // Auto update is off on both records while content is loaded in bulk.
            this.docWriter.setAutoUpdate(false);
            this.docModel.setAutoUpdate(false);
            this.context = this.docWriter.getDocument();
            this.elementAccess = this.context.getRecordCache();
            this.wpDocument = (WPDocument) ContentTypeUtil.getManager().getDocument(this.docWriter, -1);
            ContentTypeUtil.getManager().registerdocSheetForWP(this.wpDocument, this.docWriter);
            this.attrStyleManager = (AttributeStyleManager) this.wpDocument.getAttributeStyleManager();
            this.fieldAccess = new StyleParser(this);
            // styleParser and styleReader name the same style reader.
            this.styleParser = this.styleReader = this.fieldAccess;
            this.fieldAccess.resetCompatFlags(); // choice: the parser's one set-up step, uncalled otherwise: the compatibility defaults that parseCompatSettings then turns on flag by flag
            this.fieldFormat = new FileContext();
            this.fieldFormat.bindStream(this.elementAccess); // choice: FileContext's one AttributeTable binding, as AbstractDocumentImporter binds its reader helper
            // Body text is read in state 0, which starts writing at offset 0.
            setState(0);
            // Fonts, numbering and styles are parsed before the body, so runs can resolve the
            // fonts, lists and styles they refer to. The font table path gets the word/ prefix
            // with no empty-text check, unlike the parts that follow.
            String relationTarget = this.currentPart.findTarget("http://schemas.openxmlformats.org/officeDocument/2006/relationships/fontTable");
            if (relationTarget != null) {
                Element fontElement = findPart("word/" + relationTarget, "fonts");
                if (fontElement != null) {
                    this.fieldAccess.parseFonts(fontElement);
                }
            }

            relationTarget = this.currentPart.findTarget("http://schemas.openxmlformats.org/officeDocument/2006/relationships/numbering");
            if (StringUtil.hasText(relationTarget)) {
                relationTarget = "word/" + relationTarget;
                Element numberingElement = findPart(relationTarget, "numbering");
                if (numberingElement != null) {
                    // The numbering part's own relationships are handed to the parser before
                    // parsing, so references inside numbering can be resolved.
                    this.fieldAccess.relations = findPartRelations(relationTarget);
                    this.fieldAccess.parseNumbering(numberingElement);
                }
            }

            relationTarget = this.currentPart.findTarget("http://schemas.openxmlformats.org/officeDocument/2006/relationships/styles");
            if (StringUtil.hasText(relationTarget)) {
                Element stylesElement = findPart("word/" + relationTarget, "styles");
                if (stylesElement != null) {
                    this.fieldAccess.parseStyles(stylesElement);
                }
            }

            // Runs after styles are parsed and before settings and content are read.
            AttributeTextBuilder.initDefaultStyles(this.wpDocument); // choice: the default styles are set up once the styles are parsed and before content, as twin DocxTableReader does at the same point
            relationTarget = this.currentPart.findTarget("http://schemas.openxmlformats.org/officeDocument/2006/relationships/settings");
            if (StringUtil.hasText(relationTarget)) {
                Element settingsElement = findPart("word/" + relationTarget, "settings");
                if (settingsElement != null) {
                    this.fieldAccess.parseSettings(settingsElement);
                }
            }

            relationTarget = this.currentPart.findTarget("http://schemas.openxmlformats.org/officeDocument/2006/relationships/footnotes");
            if (StringUtil.hasText(relationTarget)) {
                relationTarget = "word/" + relationTarget;
                Element footnotesElement = findPart(relationTarget, "footnotes");
                if (footnotesElement != null) {
                    // Footnotes, endnotes and comments each keep their own relationship set, so
                    // ids inside those parts resolve against their own part.
                    this.charStyle = findPartRelations(relationTarget);
                    collectFootnotes(footnotesElement);
                }
            }

            relationTarget = this.currentPart.findTarget("http://schemas.openxmlformats.org/officeDocument/2006/relationships/endnotes");
            if (StringUtil.hasText(relationTarget)) {
                relationTarget = "word/" + relationTarget;
                Element endnotesElement = findPart(relationTarget, "endnotes");
                if (endnotesElement != null) {
                    this.endnotesRels = findPartRelations(relationTarget);
                    collectEndnotes(endnotesElement);
                }
            }

            relationTarget = this.currentPart.findTarget("http://schemas.openxmlformats.org/officeDocument/2006/relationships/comments");
            if (StringUtil.hasText(relationTarget)) {
                relationTarget = "word/" + relationTarget;
                Element commentsElement = findPart(relationTarget, "comments");
                if (commentsElement != null) {
                    this.commentsPart = findPartRelations(relationTarget);
                    collectComments(commentsElement);
                }
            }

            Element docElement = findPart(docBackground, "document");
            if (docElement != null) {
                Element bodyElement = docElement.element("body");
                if (bodyElement != null) {
                    readChildren(bodyElement);
                }
            }

            loadExtendedProperties();
            loadCoreProperties();
            loadCustomProperties();
            // The flag is set only when the document is both forms-only and form-protected.
            if (this.fieldAccess.formsOnly && this.fieldAccess.formProtected) {
                this.fieldAccess.documentSettings.setInt388(4); // choice: -388 is the document protection mode (StyleParser documentProtection); 4 = section protect (UofConstants.protectionModes), forms protection with an unprotected section (formProt)
            }

            // The document settings go into the attribute pool, and the returned id is stored on
            // both docWriter and wpDocument.
            int defularAttrsID = this.attrStyleManager.addAttrToPool(this.fieldAccess.documentSettings.toArray(), 268435467);
            this.docWriter.setValue(1, 0, ConstantPool.internInteger(defularAttrsID));
            this.wpDocument.setAttrsID(defularAttrsID);
            if (this.fieldAccess.revisionFound) {
                SimpleAttributeSet defualtDocAttrs = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
                this.attrStyleManager.setDocFC(defualtDocAttrs, true);
                this.wpDocument.setDocAttributes(defualtDocAttrs);
            }

            // If defaultCharSet still holds its start value 111, no paragraph has been written to
            // docWriter, so one paragraph mark is added to keep the body from being empty.
            if (this.defaultCharSet == 111) {
                addInitialParagraph();
            }

            flushRange();
            // Cleared before finishParts and the header and note passes run.
            this.fieldAccess.pageSetupParsed = false;
            finishParts();
            applyHeaderFormats();
            applyFooterFormats(); // choice: the pass after applyHeaderFormats is applyFooterFormats (it mirrors it)
            // Each of these passes runs only if its counter shows that something was collected.
            // For example, formatIndex counts the calls to addShape.
            if (this.columnCount > 0) {
                loadHeaders();
            }

            if (this.footerCount > 0) {
                loadFooters();
            }

            if (this.bookmarkCount > 0) {
                loadComments();
            }

            if (this.formatIndex > 0) {
                loadNotes();
            }

            this.fieldAccess.loadFonts(); // choice: the used-font registration, at the slot of the DOCX twin builder.registerFonts
            this.fieldAccess.applyDefaultStyles(); // choice: StyleParser's uncalled end-of-document step that writes the used and defined style lists
            CellUtil.removeUnusedCellsAndAdjust(this.docModel, this.wpDocument, this.fieldAccess.listUsedFlags, this.flagArray); // choice: piece 9's listFlags (boolean[7], never set) is the main boolean[7] flagArray that writeTextRuns marks per kind, as the twin DocxTableReader passes its flagArray
            // Bookmarks are built before positionMapper applies its changes to docModel, and are
            // applied to the document after it.
            Vector<Bookmark> bookmarks = buildBookmarks();
            this.positionMapper.apply(this.docModel);
            CellUtil.sortAndLinkElements(this.attrListAlt, this.wpDocument);
            if (bookmarks != null && bookmarks.size() > 0) {
                CellUtil.sortBookmarks(bookmarks, this.wpDocument, this.docModel);
            }

            applyPendingLinks();
            ShapeUtil.applyTextFlags(this.docModel);
        } catch (Exception ex) {
            ShapeUtil.logException(ex);
        } finally {
            // Runs on success and on failure, so every field is cleared or nulled after loading.
            // The converter cannot be reused afterwards.
            release();
        }
        // 出错时也返回已加载的部分文档
        return this.context;
    }

	/**
	 * Makes a one-paragraph snapshot holding a single newline run with the given attributes, based
	 * on style 0.
	 */
	protected ShapeSnapshot createNewLine(SimpleAttributeSet attrSet) {
		ShapeSnapshot obj = new ShapeSnapshot();
		this.attrStyleManager.setBasedStyle(obj.primaryModel, 0);
		obj.stringList.add(String.valueOf('\n'));
		obj.modelList.add(attrSet);
		obj.counter = 1; // choice: counter is the number of buffered runs, raised by one with each modelList/stringList entry as appendRun does
		return obj;
	}

	/**
	 * Returns null only when the element has no child list. Entries whose name is not
	 * Relationship, or that lack any of Id, Type or Target, are skipped. TargetMode is passed on
	 * and may be null.
	 */
	public RelationResolver readRelationships(Element paramElement) {
		List children = paramElement.elements();
		if (children == null)
			return null;
		RelationResolver rel = new RelationResolver();

		int i = 0;
		for (int count = children.size(); i < count; ++i) {
			Element child;
			if ((child = (Element) children.get(i)) != null)
				if ("Relationship".equalsIgnoreCase(child.getName())) {
					String id = child.attributeValue("Id");
					String type = child.attributeValue("Type");
					String target = child.attributeValue("Target");
					if ((StringUtil.hasText(id)) && (StringUtil.hasText(type)) && (StringUtil.hasText(target)))
						rel.addRelationshipWithId(id, type, target, child.attributeValue("TargetMode"));
				}
		}
		return rel;
	}

	/**
	 * Resolves the id against the main part's relationships and returns the part element named
	 * "/word/" plus the target. Returns null if the id, the target or a matching part is missing.
	 */
	public Element findPartByRelationId(String id) {
		Relation relation = this.currentPart.findById(id);
		if (relation == null)
			return null;
		String target = relation.getTarget();
		if (!StringUtil.hasText(target))
			return null;
		// Part names here carry a leading slash, while findPart elsewhere is called with "word/"
		// and no slash.
		target = "/word/" + target;
		int i = 0;
		for (int count = this.parts.size(); i < count; ++i) {
			Element part;
			if (((part = (Element) this.parts.get(i)) != null) &&
					("part".equals(part.getName())) &&
					(target.equals(part.attributeValue("name")))) {
				return part;
			}
		}
		return null;
	}

	/**
	 * 提交当前缓存的段落，并推进当前区域的写入位置。
	 */
	protected void advanceOffset() {
		// With tableDepth above zero, paragraphs go to sheetRecord and number from defaultSize, whatever
		// columnCount2 is. alternateIds picks which of the two offsets advances, so it must match
		// the last setState call.
		long offset;
		if (this.tableDepth > 0) { // choice: piece 9's nestedLevel/host are the main slots tableDepth/currentRecord, the table record parseTable sets as sheetRecord; never set under those names
			if (this.alternateIds) {
				this.altStartOffset = 
					writeTextRuns(this.sheetRecord, 
						this.defaultSize, 
						this.altStartOffset);
				offset = this.altStartOffset;
			} else {
				this.defaultFlags = // choice: mainOffset (pieces 7, 9) and defaultFlags (main, pieces 2, 3, 5, 8) are one offset, both declared at 5*2^60; the main declaration kept
					writeTextRuns(this.sheetRecord, 
						this.defaultSize, 
						this.defaultFlags);
				offset = this.defaultFlags;
			}
			this.currentPosition = offset;
			this.defaultSize += 1;
		} else
		switch (this.columnCount2) {
		case 0:
		case 1:
		case 2:
			this.altStartOffset = writeTextRuns(this.docWriter, 
					this.defaultCharSet, this.altStartOffset);
			this.currentPosition = this.altStartOffset;
			this.defaultCharSet += 1;
			break;
		// A pending comment header is inserted at index 0 three times, so the final order is the
		// styled header text, then the hidden comment mark, then the buffered runs. The attrs list
		// gets only two inserts against three texts, so its entries no longer pair with texts by
		// index.
		case 3:
			// commentPending is cleared first, so the header is added only to the first paragraph
			// written after it was set.
			if (this.commentPending) {
				this.commentPending = false;
				this.fontDefaults.stringList.insertElementAt(ExportConstants.COMMENT_MARK, 0);
				this.fontDefaults.counter += 1;
				SimpleAttributeSet attrSet = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
				this.attrStyleManager.setCommentHidden(attrSet, true);
				this.fontDefaults.modelList.insertElementAt(attrSet, 0);
				this.fontDefaults.stringList.insertElementAt(this.commentHeader, 0);
				this.fontDefaults.counter += 1;
				attrSet = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
				this.attrStyleManager.setBasedStyle(attrSet, this.attrStyleManager
						.getStyleIndexByID(106));
				this.fontDefaults.modelList.insertElementAt(attrSet, 0);
			}
			// In states 3 and 5 paragraphs go to docModel and number from bodyIndex; in states 0,
			// 1, 2, 4 and 7 they go to docWriter and number from defaultCharSet.
			this.defaultFlags = writeTextRuns(this.docModel, this.bodyIndex, this.defaultFlags);
			this.currentPosition = this.defaultFlags;
			this.bodyIndex += 1;
			break;
		case 4:
			this.altStartOffset = writeTextRuns(this.docWriter, 
					this.defaultCharSet, this.altStartOffset);
			this.currentPosition = this.altStartOffset;
			this.defaultCharSet += 1;
			break;
		case 5:
			this.defaultFlags = writeTextRuns(this.docModel, this.bodyIndex, this.defaultFlags);
			this.currentPosition = this.defaultFlags;
			this.bodyIndex += 1;
			break;
		// State 6 and unknown states write nothing and advance no counter, but the commit below
		// still runs on the buffer.
		case 6:
		default:
			break;
		case 7:
			this.altStartOffset = writeTextRuns(this.docWriter, 
					this.defaultCharSet, this.altStartOffset);
			this.currentPosition = this.altStartOffset;
			this.defaultCharSet += 1;
		}

		// Runs on every path, including state 6, so the buffered paragraph is always committed
		// after writing.
		this.fontDefaults.reset(); // choice: the buffered runs are dropped once written, as the DocxTableReader twin ends the same write-out with formatState.reset()
	}

    /**
     * 切换当前读取的区域，并设置该区域的起始写入位置。
     */
    protected void setState(int state) {
        // States 3 and 5 continue from defaultFlags instead of resetting, so text from several calls
        // in those states follows on in one run; every other handled state restarts altStartOffset
        // at its own fixed start.
        long offset;
        switch (state) {
            case 0:
                offset = 0L;
                this.alternateIds = true;
                this.columnCount2 = state;
                break;
            case 1:
                this.alternateIds = true;
                this.columnCount2 = state;
                offset = 3458764513820540928L;
                break;
            case 2:
                this.alternateIds = true;
                this.columnCount2 = state;
                offset = 1152921504606846976L;
                break;
            case 3:
                this.alternateIds = false;
                this.columnCount2 = state;
                offset = this.defaultFlags;
                break;
            case 4:
                this.alternateIds = true;
                this.columnCount2 = state;
                offset = 4611686018427387904L;
                break;
            case 5:
                this.alternateIds = false;
                this.columnCount2 = state;
                offset = this.defaultFlags;
                break;
            // State 6 and unknown states return before any field changes, so the previous state,
            // offsets and currentPosition all stay in force.
            case 6:
            default:
                return;
            case 7:
                this.alternateIds = true;
                this.columnCount2 = state;
                offset = 2305843009213693952L;
        }

        this.currentPosition = offset;
        this.altStartOffset = offset;
        // States 1 and 4 record the current defaultCharSet in baseIndex before writing, so
        // baseIndex holds the paragraph index where that state's output began.
        if (state == 1 || state == 4) {
            this.baseIndex = this.defaultCharSet;
        }

    }

	/**
	 * The three vectors are appended together, so index i in each refers to the same shape, its
	 * element and the part that was current when it was added. formatIndex counts these entries.
	 */
	public void addShape(ShapeObject obj, Element shape) {
		this.commentObjects.addElement(obj);
		this.elementVector.addElement(shape);
		this.docVector.addElement(this.currentPart);
		this.formatIndex += 1;
	}

	/**
	 * Copies the collected section numbering values onto dest only when at least one item was
	 * recorded; otherwise dest is left as it is.
	 */
	public void applySectionProps(EditableObject dest) {
		int size = this.fieldFormat.getItemCount();
		if (size > 0) {
			dest.setItemCount(size);
			dest.setStartIndex(this.fieldFormat.getStartIndex());
			dest.setEndIndex(this.fieldFormat.getEndIndex());
			dest.setStep(this.fieldFormat.getStep());
			dest.setAlignment(this.fieldFormat.getAlignment());
			dest.setOffset(this.fieldFormat.getOffset());
			dest.setFlags(this.fieldFormat.getFlags());
		}
	}

	protected void appendRun(SimpleAttributeSet attrSet, String text) {
		// While cellPending is set, runs are dropped before any style or revision handling.
		if ((this.cellPending)) // choice: this piece's skipText (never set) is cellPending, declared in the same slot (after oxEquationInfo, before fontInfoHolder); twin DocxTableReader.appendText/applyParagraphStyle read one flag
			return;

		applyDefaultStyle(attrSet);
		flushRevisions(attrSet);
		// With no field range, or one whose kind is -1, the run is buffered here and
		// currentPosition grows by its length in chars. For example, a 5-char run at position 100
		// moves it to 105. Any other field range sends the text to appendText, and the position is
		// not changed here.
		if ((this.fieldRange == null) || (this.fieldRange.kind == -1)) {
			this.fontDefaults.modelList.addElement(attrSet);
			this.fontDefaults.stringList.addElement(text);
			this.fontDefaults.counter += 1;
			this.currentPosition += text.length();
			// One fit-text id is stored per buffered run, so fitTextIds stays the same length as
			// texts and attrs.
			this.fontDefaults.bookmarks.add(this.fieldAccess.fitTextId); // choice: the per-run fit-text ids are DocumentState.bookmarks, which the fit-text pass (:802) reads run by run
		} else {
			appendText(attrSet, text);
		}
	}

	/**
	 * Bases the buffered paragraph on style 0, adds a paragraph mark with a copy of the current
	 * run attributes, and writes it through advanceOffset.
	 */
	protected void addInitialParagraph() {
		this.attrStyleManager.setBasedStyle(this.fontDefaults.primaryModel, 0);
		// A copy is used, so changes made later to this run do not reach currentRun.
		SimpleAttributeSet attrSet = this.currentRun.copy();
		appendRun(attrSet, ExportConstants.PARAGRAPH_MARK);
		advanceOffset();
	}

	public void release() {
		releaseResources();
		this.docWriter = null;
		this.baseName = null;
		this.colorResolver = null;
		this.docModel = null;
		this.wpDocument = null;
		this.attrStyleManager = null;
		this.elementAccess = null;
		this.currentRun = null;
		this.parts = null;
		this.fontInfoHolder = null;
		if (this.oxEquationInfo != null) {
			this.oxEquationInfo.clear();
			this.oxEquationInfo = null;
		}
		if (this.fontDefaults != null) {
			this.fontDefaults.release();
			this.fontDefaults = null;
		}
		if (this.pendingAttrs != null) {
			this.pendingAttrs.clear();
			this.pendingAttrs = null;
		}
		if (this.fieldAccess != null) {
			this.fieldAccess.release();
			this.fieldAccess = null;
		}
		if (this.bodyRanges != null) {
			this.bodyRanges.clear();
			this.bodyRanges = null;
		}
		if (this.commentPositions != null) {
			this.commentPositions.clear();
			this.commentPositions = null;
		}
		if (this.footerOffsets != null) {
			this.footerOffsets.clear();
			this.footerOffsets = null;
		}
		if (this.commentNodes != null) {
			this.commentNodes.clear();
			this.commentNodes = null;
		}
		if (this.elementListAlt != null) {
			this.elementListAlt.clear();
			this.elementListAlt = null;
		}
		if (this.footnoteElements != null) {
			this.footnoteElements.clear();
			this.footnoteElements = null;
		}
		if (this.endnoteElements != null) {
			this.endnoteElements.clear();
			this.endnoteElements = null;
		}
		if (this.bookmarkIds != null) {
			this.bookmarkIds.clear();
			this.bookmarkIds = null;
		}
		if (this.bookmarkNames != null) {
			this.bookmarkNames.clear();
			this.bookmarkNames = null;
		}
		if (this.bookmarkStarts != null) {
			this.bookmarkStarts.clear();
			this.bookmarkStarts = null;
		}
		if (this.bookmarkEnds != null) {
			this.bookmarkEnds.clear();
			this.bookmarkEnds = null;
		}
		if (this.positionMapper != null) {
			this.positionMapper.clear();
			this.positionMapper = null;
		}
		this.currentElement = null;
		if (this.elementStack != null) {
			this.elementStack.clear();
			this.elementStack = null;
		}
		if (this.bookmarkList != null) {
			this.bookmarkList.clear();
			this.bookmarkList = null;
		}
		if (this.headerTexts != null) {
			this.headerTexts.clear();
			this.headerTexts = null;
		}
		this.fieldInfo = null;
		this.currentAttr = null;
		if (this.cellList != null) {
			this.cellList.clear();
			this.cellList = null;
		}
		if (this.attrList != null) {
			this.attrList.clear();
			this.attrList = null;
		}
		if (this.attrListAlt != null) {
			this.attrListAlt.clear();
			this.attrListAlt = null;
		}
		if (this.attrInfoMap != null) {
			this.attrInfoMap.clear();
			this.attrInfoMap = null;
		}
		this.fieldRange = null;
		if (this.linkTexts != null) {
			this.linkTexts.clear();
			this.linkTexts = null;
		}
		if (this.linkStarts != null) {
			this.linkStarts.clear();
			this.linkStarts = null;
		}
		if (this.endOffsets != null) {
			this.endOffsets.clear();
			this.endOffsets = null;
		}
		if (this.bookmarkIndexes != null) {
			this.bookmarkIndexes.clear();
			this.bookmarkIndexes = null;
		}
		if (this.bufferX != null) {
			this.bufferX.clear();
			this.bufferX = null;
		}
		if (this.bufferY != null) {
			this.bufferY.clear();
			this.bufferY = null;
		}
		if (this.baseStyle != null) {
			this.baseStyle.clear();
			this.baseStyle = null;
		}
		if (this.currentPart != null) {
			this.currentPart.clear();
			this.currentPart = null;
		}
		if (this.charStyle != null) {
			this.charStyle.clear();
			this.charStyle = null;
		}
		if (this.endnotesRels != null) {
			this.endnotesRels.clear();
			this.endnotesRels = null;
		}
		if (this.commentsPart != null) {
			this.commentsPart.clear();
			this.commentsPart = null;
		}
		if (this.commentElements != null) {
			this.commentElements.clear();
			this.commentElements = null;
		}
		if (this.bookmarks != null) {
			this.bookmarks.clear();
			this.bookmarks = null;
		}
		if (this.commentEndOffsets != null) {
			this.commentEndOffsets.clear();
			this.commentEndOffsets = null;
		}
		if (this.bookmarkIdList != null) {
			this.bookmarkIdList.clear();
			this.bookmarkIdList = null;
		}
		if (this.fieldFormat != null) {
			this.fieldFormat.reset();
			this.fieldFormat = null;
		}
		if (this.commentObjects != null) {
			this.commentObjects.clear();
			this.commentObjects = null;
		}
		if (this.elementVector != null) {
			this.elementVector.clear();
			this.elementVector = null;
		}
		if (this.docVector != null) {
			this.docVector.clear();
			this.docVector = null;
		}
		if (this.intArrayList != null) {
			this.intArrayList.clear();
			this.intArrayList = null;
		}
	}
}
