package emo.fc.field;

import emo.style.IntArrayList;
import emo.style.TextStyle;
import emo.commonkit.format.NumberParser2;
import emo.commonkit.font.FontNameUtil;
import emo.commonkit.link.FileLink;
import emo.data.attr.common.DefaultAttrs;
import app.doors.AttributeTable;
import app.doors.CellRange;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.fc.convert.FileContext;
import emo.fc.convert.ShapeUtil;
import emo.fc.html.ParaState;
import emo.fc.core.StyleParser;
import emo.fc.loader.ShapeSnapshot;
import emo.fc.d.charfmt.DocFormatConstants;
import emo.fc.doc.format.FontInfo;
import emo.fc.para.CellUtil;
import emo.fc.para.Layout2;
import emo.fc.ooxml.RelationResolver;
import emo.fc.oox.drawing.DrawingReader;
import emo.fc.oox.notes.FormatInfo;
import emo.fc.oox.notes.PropertyGroups;
import emo.drawing.shape.ShapeObject;
import emo.simpletext.segment.TextSegment;
import emo.simpletext.edit.TextRun;
import emo.simpletext.model.SimpleAttributeSet;
import emo.sheet.WorkBook;
import emo.sheet.SheetView;
import emo.sheet.StyleAttrCache;
import emo.wp.model.WPDocument;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Element;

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
	private FontInfo fontInfoHolder;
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
	protected ShapeContentWriter fieldAccess;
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
	private Hashtable<String, Element> elementsByKey;
	private Vector<Element> commentNodes;
	private Vector<Element> elementListAlt;
	private Vector<Long> commentPositions;
	private Vector<Long> footerOffsets;
	private Hashtable<String, Element> commentElements2;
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
	protected Layout2 positionMapper;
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
		commentElements = new Hashtable<String, Element>();
		elementsByKey = new Hashtable<String, Element>();
		commentNodes = new Vector<Element>();
		elementListAlt = new Vector<Element>();
		commentPositions = new Vector<Long>();
		footerOffsets = new Vector<Long>();
		commentElements2 = new Hashtable<String, Element>();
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
		positionMapper = new Layout2();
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
		if(fieldInfo.code.trim().toUpperCase().startsWith("EQ \\*"))
			convertEquationField();
		else
			convertGeneralField();
	}
	
	private void convertGeneralField() {
		try{
			String code = fieldInfo.code;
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
							zoom = NumberParser2.parseNumber(zoomS, 10);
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
			String code = fieldInfo.code;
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
			int start = fieldInfo.code.indexOf(targetExp);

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
			start = fieldInfo.code.indexOf(codeSet); // 字符标识颜色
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
			cmp2.setAlign(align);
			cmp2.setOffset(offset);
			cmp2.setText(codeSet);
			cmp2.setCircleType(circleStyle);
			cmp2.setFormat(wpDocument, font, size, gary);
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
			if (fieldRange == null || !StyleParser.hasText(fieldRange.key) 
					|| !StyleParser.hasText(fieldRange.extra))
				return;

			// This marks fieldRange as consumed before any early exit below, so it is not
			// converted again.
			fieldRange.kind = -1;

			int align = 0;
			if(StyleParser.hasText(fieldRange.name)){
				if("left".equalsIgnoreCase(fieldRange.name)){
					align = 1;
				}
				else if("right".equalsIgnoreCase(fieldRange.name))
					align = 2;
				else align = 0;
			}
			float size = attrStyleManager.getFontSize(fieldRange.styleRef,DoorsRecord.DEFAULT_RECORD);
			if(StyleParser.hasText(fieldRange.text)){
				size = NumberParser2.parseFloat(fieldRange.text)/2f;
			}
			float fontSize = attrStyleManager.getFontSize(fieldRange.fontRef,DoorsRecord.DEFAULT_RECORD);
			if(StyleParser.hasText(fieldRange.label)){
				fontSize = NumberParser2.parseFloat(fieldRange.label)/2f;
			}
			float pos = 0f;
			if(StyleParser.hasText(fieldRange.value)){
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
            cmp2.setAlign(align);						// 对齐方式
            cmp2.setOffset(pos);						// 纵向偏移量
            cmp2.setText(fieldRange.key);				// 带圈文本
            cmp2.setCircleType(circleStyle);				// 带圈类型
            cmp2.setFormat(wpDocument,fontName,size, gary);	// 文本格式
            // Same pairing as the EQ path: the object slot and attribute 32733 on fontRef must use
            // the same index, so the increment has to come first.
            docModel.setObject(33,shapeIndex++,cmp2);
            AttributeTextBuilder.setAttribute(fieldRange.fontRef, 32733,shapeIndex - 1);
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}
}
