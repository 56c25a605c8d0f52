package emo.wp.funcs.caption;

import com.android.a.a.ac;
import com.android.a.a.ae;
import com.android.a.a.g;

import emo.editor.control.EditableObject;
import app.table.model.TableModel;
import app.table.view.node.TableView;
import emo.i.i.document.DocumentHolder;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.ViewBounds;
import emo.commonkit.ChartAttributes;
import emo.commonkit.FillAttrKit;
import app.doors.DocumentRegistry;
import app.doors.DoorsRecord;
import emo.interfacekit.table.FTControlUtil;
import emo.interfacekit.table.TableUtils;
import emo.interfacekit.table.TableUtils2;
import emo.resource.object.insert.CaptionConstantsObj;
import emo.resource.error.ErrorStrings;
import emo.resource.label.MiscLabels;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.ElementTreeUtil;
import emo.simpletext.table.TableHelper;
import emo.simpletext.segment.TextSegment;
import app.wp.control.ControlUtil;
import app.wp.control.TextObject;
import emo.wp.fieldformat.FieldFormatTables;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.field.FieldUtility;
import emo.wp.funcs.linkrange.LinkRangeUtil;
import emo.wp.funcs.list.BNUtility;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.layout.NodeFactory;
import emo.wp.layout.ViewUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

public class CaptionHandler implements DocumentHolder{
	private static ArrayList<String> oleListHasAutoCaption = new ArrayList<String>();

	private static ArrayList<String> oleListAutoCaptionLabel = new ArrayList<String>();

	private Document2 doc;
	private FieldHandler fieldHandler;
	private STAttrStyleManager attrStyleManager;
	private LayoutContext docAttr;

	private Vector<TextSegment> vector = new Vector<TextSegment>();
	private Vector<TextSegment> tempVector = new Vector<TextSegment>();

	private AttributeSet2 simpleAttr = new SimpleAttributeSet();

	// 域开关
	private final String switchP = "\\p";
	private final String switchR = "\\r";
	private final String switchN = "\\n";
	private final String switchW = "\\w";
	private final String switchT = "\\t";
	private final String switchS = "\\s";

	// 题注信息
	private String currentLabel ;		//当前题注标号

	private ViewBounds ftBounds;
	
	private static boolean isFirstNew = true;

	public CaptionHandler(Document2 doc){
		this.doc = doc;
		fieldHandler = (FieldHandler) doc.getHandler(4);
		attrStyleManager = doc.getAttributeStyleManager();
		docAttr = new LayoutContext();
		attrStyleManager.fillDocAttrForView((AttributeSet2) doc, docAttr);
		if(isFirstNew){
			isFirstNew = false;
			resetPositon();
		}
	}

	// 首次创建时重置各题注标号的位置设置
	private void resetPositon(){
		int count = DocumentRegistry.getSheet(0).rowLength(48);
		for(int i = 0 ; i < count ; i++){
			DocumentRegistry.setSheetObject(0, 49, i,
					Long.valueOf(CaptionConstantsObj.LABELDATA[0].equalsIgnoreCase((String)DocumentRegistry.getSheetValue(0,48,i)) ||
					CaptionConstantsObj.LABELDATA[1].equalsIgnoreCase((String)DocumentRegistry.getSheetValue(0,48,i)) ?
					CaptionUtility.setAbove(((Long)DocumentRegistry.getSheetValue(0,49,i)).longValue(), true) :
						CaptionUtility.setAbove(((Long)DocumentRegistry.getSheetValue(0,49,i)).longValue(), false)));
		}
	}

	/**
	 * 获得章节号
	 */
	private String getChapNO(long start, int level){
		String chap = null;
		if (ControlUtil.getAreaType(start) != 0) {
			return ErrorStrings.seqError1Message;
		} else {
			chap = getDistrictChapNO(start,0,level);
			if(chap!=null) return chap;
			else{
				long end = doc.getAreaEndOffset(start);
				chap = getDistrictChapNO(start,end,level);
				if(chap!=null) return chap;
				else{
					return MiscLabels.ERROR_STYLE;
				}
			}
		}
	}

	private String getDistrictChapNO(long start,long end, int level){
		int style = attrStyleManager.getStyleIndexByID(level);
		boolean isForward = (start < end);
		while (isForward ? (start < end) : (start >= end)) {
			Paragraph para = doc.getParagraph(start);
			AttributeSet2 attr = para.getAttributes();
			int styleId = attrStyleManager.getBasedStyle(attr);
			if (styleId  == style) {
				return BNUtility.getSpecialListText(doc, attrStyleManager,
						para, 1);
			}
			start = isForward ? para.getEndOffset(doc) : para
					.getStartOffset(doc) -1;
		}
		return null;
	}

	/**
	 * 生成带域代码字符串
	 */
	private String getSeqCodeStringWithSetting(String label,long setting){
		StringBuffer sb = new StringBuffer();
		sb.append(" Seq ");
		sb.append(label + " ");
		sb.append(FieldUtility.getNumberFormatCode(CaptionUtility.getFormat(setting)) + " ");
		if (CaptionUtility.getInclude(setting)) {
			sb.append("\\s " + (CaptionUtility.getStyleNO(setting) + 1) + " ");
		}
		return sb.toString();
	}

	/**
	 * 获取题注标号对应的设置
	 */
	public static long getSetting(String label){
		String temp = (String) DocumentRegistry.getSheetValue(0, 48, 0);
		int i = 0;
		for (; temp != null && !label.equalsIgnoreCase(temp); temp = (String) DocumentRegistry.getSheetValue(0, 48, i)) {
			i++;
		}
		return (Long) DocumentRegistry.getSheetValue(0, 49, i);
	}

	/**
	 * 获取题注域的位置信息
	 * @param position：插入题注的位置
	 * @param label：题注标号
	 * @param include:是否包含章节号
	 * @param level：放在几级标题之后
	 * @param excludeCurrent:是否剔除自己区域的设置（可能是在题注旁）
	 */
	private int getSortIndex(long position, String label, boolean include,int level,boolean excludeCurrent) {
		int style = attrStyleManager.getStyleIndexByID(level);
		long start = doc.getAreaStartOffset(position);
		boolean isInShape = (position >= 5764607523034234880L);
		if (isInShape) {
			EditableObject shape = TableHelper.findObjectAt(doc, position);
			if (shape == null)
				return -1;
			long controlOffset = WPShapeUtil.getShapeOffset(doc, shape);
			if (controlOffset > 1152921504606846976L) {
				if (excludeCurrent)
					return 0;
				tempVector = fieldHandler.getSeriesFields(59, label, 1152921504606846976L,
						controlOffset + 1 - 1152921504606846976L, tempVector, false);
				return (tempVector != null) ? getValidCaptionVector(tempVector).size() + 1 : 1;
			}
			position = controlOffset+1;
			start = 0;
		}
		if (include) {//如果包含章节号，则从所在章节的标题段落开始统计
			long pos = position;
			while (true) {
				if (pos >= start) {
					Paragraph para = doc.getParagraph(pos);
					AttributeSet2 attr = para.getAttributes();
					int styleId = attrStyleManager.getBasedStyle(attr);
					if (styleId > style || styleId == 0) {//小于当前级别的标题
						pos = para.getStartOffset(doc) - 1;
						continue;
					}
					start = para.getStartOffset(doc);
				} else {
					start = -1;
				}
				if (start < 0)
					start = 0;
				break;
			}
		}
		tempVector = fieldHandler.getSeriesFields(59, label, start, position - start, tempVector,
				true);
		int sortIndex = (tempVector != null) ? getValidCaptionVector(tempVector).size() + 1 : 1;
		return (excludeCurrent && isInShape) ? sortIndex-1 : sortIndex;//获取当前自动图注浮动式图形的变量和正常插图时的变量不统一
	}

	/**
	 * 获得域StyleRef域代码
	 */
	private String getStylerefCodeString(long setting){
		StringBuffer sb = new StringBuffer();
		sb.append(" StyleRef ");
		sb.append((CaptionUtility.getStyleNO(setting) + 1) + " ");
		sb.append("\\s ");
		return sb.toString();
	}

	// 去掉处于删除修订状态的题注域
	private Vector<TextSegment> getValidCaptionVector(Vector<TextSegment> vec) {
		for(int k=0; k<vec.size(); k++){
			TextSegment segment = vec.get(k);
			long segOff = segment.getBodyOffset(doc);
			AttributeSet2 attr = doc.getLeaf(segOff).getAttributes();
			int[] authors = attrStyleManager.getRevision(attr);
			if (authors != null) {
				int x = ((WPDocument) doc).getRevisionHandler().findRevision(authors, 2);
				if (x != -1) {
					vec.remove(k);
					k--;
				}
			}
		}
		return vec;
	}
	/**
	 * 把题注插入到选中的浮动式图形
	 */
	private long insertCaptionWithObjects(STWord eword, String label,EditableObject[] ebox,String al){
		EditableObject tb = eword.getMediator().getSolidObject(7);

		float startx = ebox[0].getX();
		float endx = startx + ebox[0].getWidth();
		float starty = ebox[0].getY();
		float endy = starty + ebox[0].getHeight();
		for(int j=1; j<ebox.length; j++){
			float zx = ebox[j].getX();
			float zy = ebox[j].getY();
			float zzx = zx + ebox[j].getWidth();
			float zyy = zy + ebox[j].getHeight();
			if (zx < startx){
				startx = zx;
			}
			if (zzx > endx){
				endx = zzx;
			}
			if (zyy > endy){
				endy = zyy;
			}
			if (zy < starty){
				starty = zy;
			}
		}

		if(CaptionUtility.getAbove(getSetting(label))){
			tb.setLocation(startx, starty-48);
			tb.setSize(endx-startx, 48);
		}else{
			tb.setLocation(startx, endy+6);
			tb.setSize(endx-startx, 10);
		}

		// 设置边框
		tb.setLineAttr(ChartAttributes.createLineAttr(tb.getAttrSheet(), tb.getLineIndex(), tb.getLineFlags(),
				false));
		tb.setLineAttr(ChartAttributes.createBorderAttr(tb.getAttrSheet(),
				tb.getLineIndex(), tb.getLineFlags(), true));
		tb.setFillAttr(FillAttrKit.createFillAttr(tb.getAttrSheet(), tb.getFillIndex(),
				tb.getFillFlags(), (g) null)); // 背景色
		tb.setLayoutType(ebox[0].getLayoutType());

		// 插入文本框到文档
		doc.fireUndoableEditUpdate(eword.getMediator().addObject(tb));
		// 插入题注
		TextObject textObj = (TextObject) tb.getDataObject();
		long sp = textObj.getStartOffset();
		long ep = sp;
		sp = insertCaptionWithStartEnd(label, sp, ep,al);
		textObj.dolayout();
		eword.getMediator().getView().recalcTextBox(tb, 1);

		return sp;
	}

	/**
	 * 插入题注
	 */
	private long insertCaptionWithStartEnd(String label,long start,long end, String al) {
		long setting = getSetting(label);

		ContentTypeUtil.getManager().getEWord(doc);
		if (start != end) {
			if (!CaptionUtility.getAbove(setting)) {
				int v = doc.getPM2().storeValue(end, true);
				if(end != doc.getParagraph(end-1).getEndOffset(doc)){
					doc.insertString(end, "\n", simpleAttr);
					end = end+1;
				}
				if (end == doc.getAreaEndOffset(end))
					doc.insertString(end - 1, "\n", simpleAttr);
				Paragraph para = doc.getParagraph(end);
				if (end != para.getEndOffset(doc) - 1)
					doc.insertString(end, "\n", simpleAttr);
				start = end;
				start = insertOnlyCaption(start,label,al);
				doc.getPM2().removeValue(v);
			} else {
				if(CaptionUtility.isNeedToInsertParaOutOfTable(start,end,doc)){
					if(TableUtils.isInTable(start-1, doc))
						insertParagraph(start);
					else
						insertParagraph(start - 1);
					start = insertOnlyCaption(start,label,al);
				}else{
					long s = doc.getParagraph(start).getStartOffset(doc);
					if(start!=s &&
							!CaptionUtility.isAllReversionHidden(doc, attrStyleManager, s, start)){
						doc.insertString(start, "\n", simpleAttr);
						start = start + 1;
					}
					insertParagraph(start);
					start = insertOnlyCaption(start,label,al);
				}
			}
		} else {
			start = insertOnlyCaption(start,label,al);
		}

		int v = doc.getPM2().storeValue(start,true);

		if(CaptionUtility.getInclude(setting)){
			updateAllFields(label, null,setting);
		}else{
			updateAllResult(label, false);
		}
		return doc.getPM2().getValue(v);
	}

	/**
	 * 在FT表格下方插入文本框并在其中插入题注
	 */
	private long insertCaptionWrapFT(STWord word, String label,String al, boolean isAutoCaption){
		long startOff;
		float x,y;
		if(isAutoCaption && ftBounds !=null){
			ae rect = new ae();
			ac pt = new ac((int) ftBounds.x,(int)ftBounds.y);
			rect = ViewUtil.getRectForRange(pt, rect, word);
			x = ftBounds.x - rect.a;
			y = ftBounds.y + ftBounds.height - rect.b + 25;
		}else{
			TableModel tableModel = null;
			if((tableModel  = FTControlUtil.getCorrectTable(word.getDocument(), word.getSelectionArray2())) == null){
				return 0;
			}
			TableView tableview = TableUtils2.findTableView(tableModel, word);
			if(tableview ==null) return 0;
			ViewBounds rect = ViewUtil.getAbsoluteBounds(tableview, NodeFactory.getInstance()); // choice: the table view's document bounds, as ZoomHandler and ActionManager take a view's bounds (getAbsoluteBounds)
			x = rect.getX();
			y = rect.getY() + rect.getHeight() + 5;
			rect.recycle();
		}

		// 插入的文本框的框
		EditableObject tb = word.getMediator().getSolidObject(7);
		tb.setFillAttr(FillAttrKit.createFillAttr(tb.getAttrSheet(), tb.getFillIndex(),
				tb.getFillFlags(), (g) null)); // 背景色
		tb.setLayoutType((byte)0);
		tb.setLocation(x, y);
		tb.setSize(70, 30);

		tb.setLineAttr(ChartAttributes.createBorderAttr(tb.getAttrSheet(),
				tb.getLineIndex(), tb.getLineFlags(), true));
		// 插入文本框到文档
		doc.fireUndoableEditUpdate(word.getMediator().addObject(tb));
		// 插入题注
		TextObject textObj = (TextObject) tb.getDataObject();
		startOff = textObj.getStartOffset();
		long endOff = startOff;
		if (startOff != -1) {
			endOff = insertCaptionWithStartEnd(label, startOff, endOff,al);
			textObj.dolayout();
			word.getMediator().getView().recalcTextBox(tb, 1);
		}else{
			return 0;
		}
		return endOff;
	}

	/**
	 * 插入有或没有章节号的域结构
	 */
	private long insertFields(long startPos, String label) {
		long setting = getSetting(label);
		return  insertFields(startPos, label, setting);
	}

	/**
	 * 插入有或没有章节号的域结构
	 */
	private long insertFields(long startPos, String label, long setting) {
		if (CaptionUtility.getInclude(setting)) {
			// 插入章节域
			TextSegment field = fieldHandler.insertField(startPos, 74, getStylerefCodeString(setting));
			startPos = field.getEndOffset(doc);

			String separator = FieldFormatTables.Separators[CaptionUtility.getSeparator(setting)];

			doc.insertString(startPos, separator, simpleAttr);
			startPos++;
		}

		// 插入标签域
		TextSegment field = fieldHandler.insertField(startPos, 59, getSeqCodeStringWithSetting(label, setting), new SimpleAttributeSet());
		return field.getEndOffset(doc);
	}
	
	/**
	 * 仅在指定位置插入题注
	 */
	private long insertOnlyCaption(long start, String label, String al){
		setCurrentLabel(label);				//在需要插入题注前设置当前题注信息	
		if (LinkRangeUtil.isLRPara(doc, start)) {
			insertParagraph(start);
		}
		doc.insertString(start, label + " ", simpleAttr);
		long fieldStart = start + label.length() + 1;
		start = insertFields(fieldStart, label);	
		if(al !=null){
			doc.insertString(start, al, simpleAttr);
			start = start + al.length();
		}
		// 题注样式
		doc.setParagraphStyle(fieldStart, 1, attrStyleManager.getStyleIndexByID(34));
		return start;
	}

	private void insertParagraph(long start) {
		STWord eword = ContentTypeUtil.getActiveWord();
		if (eword != null && !CaptionUtility.isFT(eword)) {
			doc.insertString(start, "\n",
					simpleAttr, null, -2);
		} else {
			doc.insertString(start, "\n",simpleAttr);
		}
	}

	/**
	 * FT类型是否设置了自动题注且题注在上方
	 */
	public static boolean isAutoCaptionUpOfFT(){
		CaptionHandler captionhanler = (CaptionHandler)ContentTypeUtil.getActiveWord().getDocument().getHandler(16);
		if(!captionhanler.isAutoCaption(CaptionConstantsObj.CHECK[3])) return false;
		String label = captionhanler.getAutoCaptionLabel(CaptionConstantsObj.CHECK[3]);
		if(!CaptionUtility.getAbove(getSetting(label))) return false;
		return true;
	}
	
	/**
	 * 设置当前题注信息变量
	 */
	private void setCurrentLabel(String label){
		this.currentLabel = label;
	}
	
	/**
	 * 返回当前题注信息
	 */
	public String getCurrentLable(STWord word){
		if(this.currentLabel!=null && hasLabel(this.currentLabel)){
			return this.currentLabel;
		}else{
			if(LinkRangeUtil.getCurrentLR(word)!=null){
				return CaptionConstantsObj.LABELDATA[3];
			}else if(CaptionUtility.isInTableAndSelectCol(word)){
				return CaptionConstantsObj.LABELDATA[0];
			}else{
				return CaptionConstantsObj.LABELDATA[2];
			}
		}
	}
	
	/**
	 * 取消自动添加题注的文档信息
	 */
	public void cancelAutoInsert(){
		oleListHasAutoCaption.clear();
		oleListAutoCaptionLabel.clear();
	}

	@Override
	public void dispose() {
		doc = null;
		docAttr = null;
		fieldHandler = null;
		vector = null;
		tempVector = null;
		attrStyleManager = null;
		simpleAttr = null;
		currentLabel = null;
	}

	public String doSeqResult(TextSegment segment, String labelName, SimpleAttributeSet attr){
		long startOff = segment.getStartOffset(doc);
		if(startOff > 1152921504606846976L && startOff < 5764607523034234880L){
			doc.getAttributeStyleManager().setBold(attr, true);
			return ErrorStrings.seqError1Message;
		}
		if("".equalsIgnoreCase(labelName)){
			doc.getAttributeStyleManager().setBold(attr, true);
			return ErrorStrings.seqError2Message;
		}
		String code = FieldUtility.getFieldCode(doc, segment);
		boolean include = FieldUtility.hasSwitch(code, "\\s", true);
		int styleNO = 0;
		if(include){
			String styleNOStr = FieldUtility.getSEQStyleNO(code);
			try{
				styleNO = Integer.valueOf(styleNOStr);
			}catch(NumberFormatException e){
				include = false;			//无效的章节号，不显示
			}

		}
		int index = getSortIndex(startOff, labelName, include, styleNO,true);
		if(index==-1){
			 long start = segment.getBodyOffset(doc);
			 return doc.getTextString(start, segment.getEndOffset(doc)-1 - start);
		}else{
			int nf = FieldUtility.getNumberFormat(code);
			if (nf != -1) return FieldUtility.getFormatedNum(nf, index);
			int tf = FieldUtility.getTextFormat(code);
			return FieldUtility.getFormatedText(tf, String.valueOf(index));
		}
	}

	public String doStylerefResult(long startOff, String code,TextSegment segment, SimpleAttributeSet attr){
		int tf = FieldUtility.getTextFormat(code);
		int level = 0;

		String levelString = FieldUtility.getCustomText(code, 74);
		try {
			level = Integer.parseInt(levelString);
			level = attrStyleManager.getStyleIndexByID(level);
		} catch (Exception e2) {
			level = attrStyleManager.getStyleIndex(levelString);
		}

		if (level == -1) {
			doc.getAttributeStyleManager().setBold(attr, true);
			return FieldUtility.getFormatedText(tf, ErrorStrings.error2Message);
		}
		int kind = attrStyleManager.getStyleType(level);
		boolean outline = ((kind == 0) || (kind == 2));

		long tstart = WpTextUtils.getOffsetType(startOff);
		
		// 根据域所在区域确定查找样式的起始位置
		long searchPos;
		if(tstart == 1152921504606846976L || tstart == 2305843009213693952L){
			return "a";
		}else if(tstart == 4611686018427387904L){
			Paragraph para = WpTextUtils.getEndNoteAt(doc, startOff);
			if(para!=null && para instanceof ComposeElement){
				searchPos = ((ComposeElement) para).getLocation(doc);
			}else{
				searchPos = startOff;
			}
		}else if(tstart == 3458764513820540928L){
			Paragraph para = WpTextUtils.getFootNoteAt(doc, startOff);
			if(para!=null && para instanceof ComposeElement){
				searchPos = ((ComposeElement) para).getLocation(doc);
			}else{
				searchPos = startOff;
			}
		}else if(tstart == 5764607523034234880L){
			EditableObject shape = TableHelper.findObjectAt(doc, startOff);
			if(shape !=null){
				searchPos = doc.getPosition(shape.getPositionID());
				tstart = WpTextUtils.getOffsetType(searchPos);
				if(tstart == 1152921504606846976L || tstart == 2305843009213693952L){
					return "a";
				}
			}else{
				searchPos = 0;
			}
		}else{
			if(!outline){
				searchPos = segment.getStartOffset(doc)-1;
			}else{
				searchPos = startOff;
			}
		}

		Object[] obj = null;
		if(searchPos>0){
			obj= CaptionUtility.searchElement(doc,searchPos,0,level,outline);
		}
		if(obj==null){
			obj = CaptionUtility.searchElement(doc,searchPos+1,doc.getAreaEndOffset(startOff),level,outline);
		}
		if(obj!=null){
			Paragraph para;
			String listText;
			boolean tableLabel = FieldUtility.hasSwitch(code, "\\t", true);
			String returnStr ="0";
			boolean styleno = FieldUtility.hasSwitch(code, "\\s", true);
			if(styleno){
				para = (Paragraph)obj[3];
				listText = BNUtility.getSpecialListText(doc, attrStyleManager, para,1);
				if(listText != "")  returnStr = listText;
			}else if (  FieldUtility.hasSwitch(code, "\\r", true) ) {
				para = (Paragraph)obj[3];
				listText = BNUtility.getSpecialListText(doc, attrStyleManager, para,4, startOff, tableLabel);
				if(listText != "") returnStr = listText;
			}else if (  FieldUtility.hasSwitch(code, "\\n", true) ) {
				para = (Paragraph)obj[3];
				listText = BNUtility.getSpecialListText(doc, attrStyleManager, para,5,-1,tableLabel);
				if(listText != "") returnStr = listText;
			}else if (  !FieldUtility.hasSwitch(code, "\\w", true) ) {
				returnStr = "";
			}else{
				para = (Paragraph)obj[3];
				listText = BNUtility.getSpecialListText(doc, attrStyleManager, para,6,-1,tableLabel);
				if(listText != "") returnStr = listText;
			}

			boolean hasRelation = FieldUtility.hasSwitch(code, "\\p", true);
			long startPosition = (Long)obj[0];
			long endPosition = (Long)obj[1];
			String relation = "";
			if(hasRelation){

				if(startPosition < startOff && startOff < endPosition){
					relation= ErrorStrings.error1Message;
				}else if(startOff > startPosition){
					relation = "见上方";
				}else if(startOff < endPosition){
					relation = "见下方";
				}
				if("".equalsIgnoreCase(returnStr)){
					returnStr = relation;
				}else if(relation != ErrorStrings.error1Message){
					returnStr  = returnStr+" "+relation;
				}
			}
			if(returnStr == "" ){
				if(startPosition < startOff && startOff < endPosition){
					returnStr = ErrorStrings.error1Message;
				}else{
					emo.simpletext.model.TextSegment seg = ElementTreeUtil.getTextRange(doc,startPosition,endPosition - startPosition);
					if(seg != null){
						// 将控制字符和退格符替换为空格
						returnStr = seg.toString().trim().replaceAll("[\u0002|\b]"," ");
					}
				}
			}
			return returnStr;
		}
		doc.getAttributeStyleManager().setBold(attr, true);
		return FieldUtility.getFormatedText(tf, ErrorStrings.error3Message);
	}

	public Vector<Integer> getAllIndex(long startInsert, Vector vector) {
		Vector<Integer> indexV = new Vector<Integer>(3);
		for (Enumeration e = vector.elements(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			long s = getSetting(name);
			indexV.add(Integer.valueOf(getSortIndex(startInsert, name,CaptionUtility.getInclude(s),CaptionUtility.getStyleNO(s)+1 ,false)));
		}
		return indexV;
	}

	public Vector<String> getAllLabel() {
		String label = null;
		int i = 0;
		Vector<String> n = new Vector<String>(3);
		label = (String)DocumentRegistry.getSheetValue(0,48, 0);
		if(label == null){//没有题注标号时使用默认标号
			Vector<Long> newSetting = new Vector<Long>(3);
			for(int k = 0 ; k< CaptionConstantsObj.LABELDATA.length ; k++){
				n.add(CaptionConstantsObj.LABELDATA[k]);
				newSetting.add(Long.valueOf(CaptionUtility.createSetting(0, false, 0, false, 0)));
			}
			setLabelAndSetting(n,newSetting);
		}else{
			while ((label != null)){
				n.add(label);
				i++;
				label = (String)DocumentRegistry.getSheetValue(0,48, i);
			}
		}
		return n;
	}

	public Vector<Long> getAllSetting() {
		Long setting = null;
		int i = 0;
		Vector<Long> n = new Vector<Long>(3);
		setting = (Long)DocumentRegistry.getSheetValue(0,49, i);
		while ((setting != null)) {
			n.add(setting);
			i++;
			setting = (Long)DocumentRegistry.getSheetValue(0,49, i);
		}
		return n;
	}

	public String[] getAllStyleString(long position) {
		String[] s = new String[9];

		for (int i = 1; i <= 9; i++) {
			String chap = getChapNO(position, i);

			if (chap == MiscLabels.ERROR_STYLE){
				s[i - 1] = "1";			//未找到章节号时返回1
			}else if(chap.equalsIgnoreCase("0")){
				s[i - 1] = "1";
			} else {
				s[i - 1] = chap;
			}
		}
		return s;
	}

	public void getAutoCaptionInfo(String[] oleNames, boolean[] b,
			String[] labels) {
		for (int i = 0; i < oleNames.length; i++) {
			String ole = oleNames[i];
			int index = oleListHasAutoCaption.indexOf(ole);
			b[i] = index != -1;
			labels[i] = !b[i] ? null : oleListAutoCaptionLabel.get(index);
		}
	}

	public String getAutoCaptionLabel(String oleClassID) {
		int index = oleListHasAutoCaption.indexOf(oleClassID);
		if (index == -1) {
			return null;
		}
		return oleListAutoCaptionLabel.get(index);
	}

	public int getCount() {
		return oleListAutoCaptionLabel.size();
	}
	
	@Override
	public Document2 getDocument() {
		return doc;
	}

	public int getHandlerType() {
		return 16;
	}

	public boolean hasLabel(String label) {
		int i = 0;
		String temp = (String) DocumentRegistry.getSheetValue(0,48, i);
		if (temp == null) {
			getAllLabel(); // 初始化
			temp = (String) DocumentRegistry.getSheetValue(0,48, i);
		}
		if (temp == null) {
			return false;
		}
		for (; temp != null; temp = (String) DocumentRegistry.getSheetValue(0,48, i)) {
			if (temp.equals(label)) {
				return true;
			}
			i++;
		}
		return false;
	}

	/**
	 * 插入自动图注
	 * @param className 自动题注的对象类型
	 * @param range 插入题注的对象(浮动式图形或表格)或位置
	 */
	public long insertAutoCaption(String className,STWord eword,Object range){
		//处理批注形状，不允许插入
		long pos = eword.getSelectionEnd();
		CommentHandler handler = (CommentHandler)doc.getHandler(3);
		if(handler!=null&&handler.isInCommentShape(pos)){
			return pos;
		}

		if(range == null){
			return pos;
		}
		if(isAutoCaption(className)){
			eword.stopViewEvent();
			String label = getAutoCaptionLabel(className);
			long start, end;
			int v;
			if(CaptionConstantsObj.CHECK[3].equalsIgnoreCase(className)){//是FT
				v = doc.getPM2().storeValue(eword.getSelectionStart(), true);
				if(range instanceof TableModel){
					TableModel table = (TableModel)range;
					start = table.getStartOffset();
					if(ftBounds != null && ftBounds.width > 0 && !CaptionUtility.getAbove(getSetting(label)) && (WpTextUtils.getOffsetType(start)!=5764607523034234880L)){
						insertCaptionWrapFT(eword,label,"",true);
					}else{
						end = table.getEndOffset();
						pos = insertCaptionWithStartEnd(label, start, end, null);
					}
				}else{
					end = (Long)range;
					if(end != doc.getParagraph(end).getStartOffset(doc)){
						doc.insertString(end, "\n", simpleAttr);
						end = end+1;
					}
					start = end;
					pos= insertCaptionWithStartEnd(label, start,end, null);
				}
			}else if(CaptionConstantsObj.CHECK[1].equalsIgnoreCase(className)
					|| CaptionConstantsObj.CHECK[0].equalsIgnoreCase(className)){
				v = doc.getPM2().storeValue(eword.getSelectionStart(), false);

				pos = (Long)range;
				pos= insertCaptionWithStartEnd(label, pos, pos+1,null);
			}else{
				v = doc.getPM2().storeValue(eword.getSelectionEnd(), false);
				EditableObject tb = (EditableObject)range;
				if(tb.getLayoutType()== 6){
					int offset = tb.getPositionID();
					pos = doc.getPosition(offset);
					pos= insertCaptionWithStartEnd(label, pos, pos+1,null);
				}else{
					EditableObject tb1[] = new EditableObject[1];
					tb1[0] = tb;

					pos = insertCaptionWithObjects(eword, label, tb1,null);
				}
				if(!CaptionConstantsObj.CHECK[4].equalsIgnoreCase(className)){
					eword.getMediator().deSelect(tb);
				}
			}
			eword.startViewEvent();
			eword.getCaret().setPosition(doc.getPM2().getValue(v));
			doc.getPM2().removeValue(v);
		}
		return pos;
	}

	public void insertAutoCaption(STWord eword, EditableObject[] tb) {
		boolean isEWord = tb.length <= 1;
		if(isEWord){
			isEWord = tb[0].getObjectType() == 15;
		}
		String shapeKey = isEWord ? CaptionConstantsObj.CHECK[4] : CaptionConstantsObj.CHECK[5];
		if(isAutoCaption(shapeKey)){
			String label = getAutoCaptionLabel(shapeKey);
			if (label != null) {
				insertAutoCaption(shapeKey,eword,tb[!CaptionUtility.getAbove(getSetting(label)) ? tb.length-1 : 0]);
			}
		}
	}

	/**
	 * 插入题注
	 * 
	 * @param sp
	 *            - 题注编号后附加的文字
	 */
	public long insertCaption(String label, STWord eword, String sp) {
		WPShapeMediator mediator = (WPShapeMediator) eword.getMediator();
		EditableObject[] tb = mediator.getSelectedObjects(0);
		// 开始插入题注时取消选中的浮动对象
		if (tb != null && mediator.getTextBoxState() != 0) {
			for(EditableObject ob : tb){
				mediator.deSelect(ob);
			}
		}
		LinkRangeUtil.deSelectAllLR(eword);
		if (tb == null || mediator.getTextBoxState() == 0 || tb[0].getLayoutType() == 6) {
			if(CaptionUtility.isFTandWrap(eword) && !CaptionUtility.getAbove(
							getSetting(label))){
					return insertCaptionWrapFT(eword, label,sp,false);
			}

			long startPos, endPos;
			long[] selArr = eword.getSelectionArray();
			if (selArr != null && TableUtils.isRangeMatchingCells(selArr, doc)) {
				long offset = selArr[(int) (selArr[0] * 2) + 1] - 1; // 获得选区终点
				TableModel table = TableUtils.getTableContaining(offset, doc);
				startPos = table.getStartOffset();
				endPos = table.getEndOffset();
			} else {
				startPos = eword.getSelectionStart();
				endPos = eword.getSelectionEnd();
			}
			return insertCaptionWithStartEnd(label, startPos, endPos,sp);
		} else {
			return insertCaptionWithObjects(eword, label, tb,sp);
		}
	}

	public boolean isAutoCaption(String oleClassName) {
		if(oleClassName == null ) return false;
		return oleListHasAutoCaption.contains(oleClassName);
	}

	public void removeAutoCaption(String className) {
		int index = oleListHasAutoCaption.indexOf(className);
		if (index >= 0) {
			oleListHasAutoCaption.remove(index);
			oleListAutoCaptionLabel.remove(index);
		}
	}

	public void setAutoCaptionOleAndAutoLabel(String className, String label) {
		if (oleListHasAutoCaption.contains(className)) {
			return;
		}
		oleListHasAutoCaption.add(className);
		oleListAutoCaptionLabel.add(label);

	}

	public void setAutoCaptionOleAndAutoLabel(String[] classID, String[] labels) {
		oleListHasAutoCaption.clear();
		oleListAutoCaptionLabel.clear();
		for (int i = 0; i < classID.length; i++) {
			oleListHasAutoCaption.add(classID[i]);
			oleListAutoCaptionLabel.add(labels[i]);
		}
	}

	public void setFTLocation(ViewBounds ftBounds) {
		this.ftBounds = ftBounds;
	}

	public void setLabelAndSetting(Vector<String> labels,
			Vector<Long> settings) {
		int size = labels.size();
		String sL[] = new String[size];
		Long sS[] = new Long[settings.size()];
		labels.toArray(sL);
		settings.toArray(sS);

		DoorsRecord record = DocumentRegistry.getSheet(0);
		record.clearRow(48);
		record.clearRow(49);

		for (int i = 0; i < size; i++) {
			DocumentRegistry.setSheetObject(0,48, i, sL[i]);
			DocumentRegistry.setSheetObject(0,49, i, sS[i]);
		}
	}

	public void setSetting(String label, long setting) {
		int i = 0;
		String temp = (String) DocumentRegistry.getSheetValue(0,48, i);
		for (; temp != null && !label.equalsIgnoreCase(temp); temp = (String) DocumentRegistry.getSheetValue(0,48, i)) {
			i++;
		}

		DocumentRegistry.setSheetObject(0,49, i, Long.valueOf(setting));
	}
	

	public void updateAllFields(String label, STWord eword, long setting) {
		long startPos = doc.getAreaStartOffset(0);
		long endPos = doc.getAreaEndOffset(0);

		vector = fieldHandler.getSeriesFields(59, label, startPos, endPos - startPos, vector,true);
	
		if(vector==null) return;

		boolean isDelete = false;
		for (Enumeration e = vector.elements(); e.hasMoreElements();) {
			TextSegment segment = (TextSegment) e.nextElement();

			long segStart = segment.getStartOffset(doc);
			segment.getEndOffset(doc);

			TextSegment stylerefField = null;
			long t = segStart - 2;

			if(t>0){
				stylerefField = fieldHandler.getOutsideField(t);
			}

			if (stylerefField != null && stylerefField.getLowFlags() == 74 && t == stylerefField.getEndOffset(doc)-1) {
				fieldHandler.changeCode(stylerefField, getStylerefCodeString(setting), true);
				long stylerefEnd = stylerefField.getEndOffset(doc);
				long labelStart = segment.getStartOffset(doc);
				doc.remove(stylerefEnd, labelStart - stylerefEnd);
				isDelete = true;
			}

			if(!isDelete && stylerefField ==null && CaptionUtility.getInclude(setting)){
				stylerefField = fieldHandler.insertField(segStart, 74,getStylerefCodeString(setting));
				isDelete = true;
			}

			fieldHandler.changeCode(segment, getSeqCodeStringWithSetting(label, setting), true);

			if(isDelete && stylerefField!=null){
				String separator = FieldFormatTables.Separators[CaptionUtility.getSeparator(setting)];
				doc.insertString(stylerefField.getEndOffset(doc), separator, simpleAttr);
				isDelete = false;
			}
		}
	}

	public void updateAllResult(String sn, boolean isFrameLayout) {
		long startPos = doc.getAreaStartOffset(0);
		long endPos = doc.getAreaEndOffset(0);
		vector = fieldHandler.getSeriesFields(59, sn, startPos, endPos - startPos, vector,true);

		vector = getValidCaptionVector(vector);
		Enumeration<TextSegment> e = vector.elements();
		while (e.hasMoreElements()) {
			TextSegment segment = e.nextElement();
			if (isFrameLayout)
				fieldHandler.setThreadFild(segment);
			else
				fieldHandler.update(segment);
		}
	}
}
