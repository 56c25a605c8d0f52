package emo.wp.funcs.hyperlink;

import com.android.a.a.g;
import emo.style2.ShapeStyle;
import emo.commonkit.link.FileLink;
import emo.layout.ColorHelper;
import app.doors.CellRangeUtils;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.editor.control.EditableObject;
import emo.doc.model.CopyContext;
import emo.doc.model.Document2;
import emo.doc.model.ObjectEnumerator;
import emo.doc.model.Paragraph;
import emo.pg.model.PresentationModel;
import emo.resource.error.SelectionStrings;
import emo.resource.label.MiscLabels;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.wp.funcs.field.FieldHandler;
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementTreeUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextSegment;
import emo.system.MessageDialog;
import app.wp.control.ControlUtil;
import emo.wp.funcs.AbstractHandler;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.funcs.bookmark.BookmarkHandler;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.SheetNode;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

import java.util.ArrayList;
import java.util.TreeSet;
import java.util.Vector;

/**
 * 超链接处理器
 */
public class HyperlinkHandler extends AbstractHandler {
	private STWord word;
	boolean isCopyFt = true;
	private Document2 doc;
	public HyperlinkHandler(Document2 doc) {
		this.doc = doc;
	}
	
	/*
	 * 跳过分隔标记字符，调整offset到真实的值
	 */
	private long adjustOffset(long offset){
		boolean allBKSign = isAllBreakSign(doc, offset, offset+1);
		while(allBKSign){
			offset++;
			allBKSign = isAllBreakSign(doc, offset, offset+1);
		}
		return offset;
	}

	public static void createBookmarkForDestdoc(FileLink fl, DoorsRecord sm) {
		if(fl == null || sm == null){
			return;
		}
		String filePath = fl.getPath();
		
		int sid = fl.getFlags();
		if(fl.getTooltip() != null){
			return;
		}
		DoorsRecord destSm = sm.getOwner().getRecord(sid);
		if(destSm == null){
			return;
		}
		Document2 destDoc = ContentTypeUtil.getManager().getDocument(destSm);
		BookmarkHandler hand = (BookmarkHandler)destDoc
				.getHandler(0);
		Bookmark bs = null;
		String discoverTip = null;
		if(fl.getWidth() == 0){
			discoverTip = "_Top";
			bs = hand.getBookmark(discoverTip);
			if(bs == null){
				bs = hand.createHideBookmark(0, 0, 3);
				discoverTip = bs.getName();
			}
		}else if(fl.getWidth() == 1){
			long setOffset = fl.getTimestamp();
			bs = hand.getBookmark("_" + filePath);
			if(bs != null){
				Bookmark[] bsS = hand.getBookmarks(setOffset, setOffset+1);
				if(bsS != null){
					bs = bsS[0];
				}else{
					bs = hand.createHideBookmark(setOffset, setOffset, 4);
				}
			}else{
				bs = hand.createHideBookmark(setOffset, setOffset, 4);
			}
			discoverTip = bs.getName();
		}else if(fl.getWidth() == 2){
			fl.setTooltip(filePath);
			return;
		}else{
			return;
		}
		fl.setTooltip(discoverTip);
		return;
	}

	/*
	 * 判断选择的结尾是否在另外一个超链接的头部
	 */
	private boolean endIsInOtherStart(long start, long end){
		if(start == end){//光标选择
			return false;
		}
		long otherStart = getAreaHyperlinkStart(end, end);
		if(end == otherStart){//超链接的头部
			return true;
		}
		return false;
	}
	

	private void getAreaHeadings(Vector v) {
		long[] areaOffsets = {0L, 1152921504606846976L, 2305843009213693952L, 3458764513820540928L, 4611686018427387904L};
		for(int i=0; i<5; i++){
			int sectionIndex = WpTextUtils.getParagraphCount(doc, areaOffsets[i]);
			getHeadings(doc, sectionIndex, null, areaOffsets[i], v);
		}
	}
	
	private void getHeadings(Document2 doc, int areaIndex, ComposeElement area, long areaOffset, Vector v){
		STAttrStyleManager attr = doc.getAttributeStyleManager();
		BookmarkHandler handler = (BookmarkHandler) doc.getHandler(0);
		String headstr = null;
		String bookMarkName = "";
		for(int j=0;j<areaIndex;j++)
        {
			Paragraph para = doc.getParagraph0(areaOffset, j);
			if(ElementTreeUtil.hasExtraAttr(doc, para)){
				long start = para.getStartOffset(doc);
				long paraLength = para.getLength(doc);
				long length = paraLength > 0 ? paraLength-1 : 0;
				long end = start + length;
				int count = v.size();
				while(start <= end){
					para = doc.getParagraph(start);
					int level = attr.getBasedStyle(para.getAttributes());
					long tempende = para.getEndOffset(doc);
					if(level > 0 && level < 10){
						int sNO;//章节序号
						if(count == 0){
							sNO = 1;
						}else{
							sNO = 1 + (Integer) v.elementAt(count - 6);
						}
						TextSegment c2 = ElementTreeUtil.getTextRange(doc, start, tempende - start);
						if (c2 != null)
							headstr = c2.toString();
						Bookmark[] bms = handler.getBookmarks(start, start+1);
						if(bms != null){
							bookMarkName = bms[0].getName();
						}
						if(headstr != null && !headstr.equals("")
								&& !headstr.equals("\r")  && !headstr.equals("\n")){
							v.add(sNO);// 序号
							v.add(headstr);// 标题名
							v.add(start);// 起始位置
							v.add(area);// area
							v.add(areaOffset);
							v.add(bookMarkName);
						}
					}
					start = tempende;
				}
			}else{
				int level = attr.getBasedStyle(para.getAttributes());
				long tempsta = para.getStartOffset(doc);
				tempsta = adjustOffset(tempsta);
				if(level > 0 && level < 10){
					headstr = FUtilities.getParagraphNotHiddenText(doc, para).trim();
					Bookmark[] bms = handler.getBookmarks(tempsta, tempsta+1);
					if(bms != null){
						bookMarkName = bms[0].getName();
					}
					if(!headstr.equals("")){
						v.add(level);// 序号
						v.add(headstr);// 标题名
						v.add(tempsta);// 起始位置
						v.add(area);// area
						v.add(areaOffset);
						v.add(bookMarkName);
					}
				}
			}
        }
	}

	private void getTextHeadings(Document2 doc, Vector v) {
		ObjectEnumerator textAreaList = AuxSheetUtil.createEnum(doc, 995328);
		while(textAreaList.hasMoreElements()){
			ComposeElement area = (ComposeElement) textAreaList.nextElement();
			int areaIndex = WpTextUtils.getParagraphCount(doc, area.getStartOffset(doc));
			getHeadings(doc, areaIndex, area, area.getStartOffset(doc), v);
		}
	}

	private void hyperlinkRangeCheck(int index) {
		int count = getHyperlinkCount();
		if (index >= count || index < 0) {
			throw new IndexOutOfBoundsException("Index:" + index + ",Size: " + count);
		}
	}
	
	/*
	 * 判断在区间里，是否所有字符都是分隔标记字符
	 */
	private boolean isAllBreakSign(Document2 doc, long st, long et){
		if(st>=et){
			return false;
		}
		while(st<et){
			String text = doc.getText(st, 1).toString();
			char c = text.charAt(0);
			if(c != '\u000e' && c != '\u000f'){
				return false;
			}
			st++;
		}
		return true;
	}
	
	private void processAfterPaste(Document2 doc, long s, long l, CopyContext demission) {
		if(l==0){
			return ;
		}
		STAttrStyleManager attr = doc.getAttributeStyleManager();
		long offset = s;
		offset = s == doc.getAreaStartOffset(s) ? s : s - 1;
		Paragraph leaf = doc.getLeaf(offset);
		
		offset = s + l;
		offset = offset == doc.getAreaEndOffset(offset) ? offset - 1 : offset;
		Paragraph leaf1 = doc.getLeaf(offset);
		int style = attr.getBasedStyle(leaf.getAttributes());
		FileLink fileLink = attr.getHyperLink(leaf.getAttributes());
		FileLink fileLink1 = attr.getHyperLink(leaf1.getAttributes());
		if (fileLink != null || fileLink1 != null) {
			if(fileLink != null && fileLink1!=null && fileLink == fileLink1){
				if (style == 85) {
					FileLink textFile = fileLink;
					setHyperlinkAttr(textFile,word,s, l, true);
				} else if (style == 86) {
					FileLink textFile = fileLink;
					resetHyperlinkAttr(textFile,s, l, true);
				}
			}
		}else{
			if(demission.isFlagSet(18)){ // choice: bit 18 is the one copy() sets with setFlagBit(true, 18) (line 363); isFlagSet reads those flags
				removeHyperlinkAttrForPaste(s, l);
			}
		}
	}
	
	/**
	 * 跳转到超链接指向的位置
	 * @param fl 超链接
	 * @param s 当前编辑器
	 * @param sm 超链接所在文档
	 */
	public static void wpGoto(FileLink fl, STWord s, DoorsDocument sm) {
		if(fl == null){
			return;
		}
		int sid = fl.getFlags();
		if(sid == -1 || sid == 0 ){
			MessageDialog.showOnUiThread("w10705");
			return;
		}
		if(s != null && ContentTypeUtil.isWPType(s.getComponentType()) && s.getMediator() != null ){
			s.getMediator().deSelectAll();
		}
		//获取当前真实Document
		DoorsRecord screenDoc = fl.getDocument();
		DoorsDocument currentDoc;
		if(screenDoc != null){
			currentDoc = screenDoc.getOwner();
		}else{
			currentDoc = sm;
		}
		DoorsRecord oSM = currentDoc.getSheet(sid); // choice: the record of sheet sid is DoorsSheets.getSheet, as PasteLinkUtil:197 fetches it
		Document2 destDoc = ContentTypeUtil.getManager().getDocFowWP(oSM);
		if(destDoc == null){
			MessageDialog.showOnUiThread("w10705");
			return;
		}
		if(s == null || (!ContentTypeUtil.isWPType(s.getComponentType())) && s.getDocument().getContentType() != 12) {
			createBookmarkForDestdoc(fl,
					destDoc.getSysSheet());
		}
		STWord log = ContentTypeUtil.getActiveWord();
    	if(log == null){//获取目标的编辑应用
    		log = ContentTypeUtil.getManager().getEWord(destDoc);
    	}
		String s1 = fl.getTooltip();
    	Bookmark opt = ((BookmarkHandler)destDoc.getHandler(0)).getBookmark(s1);
    	if(log != null && opt == null){
			if(s != null && fl != null && fl.getPath() != null &&
					fl.getPath().startsWith("#")){//目标是选中文本的头部
				long st = s.getCaret().getMark();
				long et = s.getCaret().getDot();
				long areaStart = ((HyperlinkHandler)s.getDocument().getHandler(18)).getAreaHyperlinkStart(st, et);
				s.getCaret().setSelectionStart(areaStart);
				return;
			}
			ControlUtil.setSelection(log, 0, 0,true);
		}else{
			BookmarkHandler hand = ((BookmarkHandler)destDoc.getHandler(0));
			hand.gotoBookmark(log, s1, false);
		}
	}

	@Override
	public int[][]  copy(Document2 activeDoc, long start, long length,
			CopyContext copyContext) {
		STAttrStyleManager attr = activeDoc.getAttributeStyleManager();
		long areaS,areaE;
		Paragraph leaf = activeDoc.getLeaf(start);
		FileLink hyperLink = attr.getHyperLink(leaf.getAttributes());
		Paragraph leaf1 = activeDoc.getLeaf(start+length-1);
		FileLink hyperLink1 = attr.getHyperLink(leaf1.getAttributes());
		areaS = getAreaHyperlinkStart(start,start);
		areaE = getAreaHyperlinkEnd(start,start,areaS);
		//超链接结尾是段落结尾时，不包括段落标记
		if(hyperLink == hyperLink1 &&  areaE > 0 && areaE == activeDoc.getParagraph(areaE-1).getEndOffset(activeDoc)){
				areaE = areaE-1;
		}
		ArrayList<Integer> tempCol = new ArrayList<Integer>();
		ArrayList<Long> positionLength = new ArrayList<Long>();
		ArrayList<Long> positionOffset = new ArrayList<Long>();
		ArrayList<Integer> a = null;
		FileLink[] hyperlinks;
		/*
		 * 选中位置在同一个超链接内部，且不是完整的超链接
		 */
		if((hyperLink == hyperLink1) &&
				((start == areaS && 
				start+length<areaE) || 
				(start>areaS && 
				start+length == areaE) ||
				(start>areaS&&(start+length) < areaE)
				)){
			copyContext.setFlagBit(true, 18); // choice: the (boolean, bit) form is CopyContext.setFlagBit, as TrackHandler sets bit 22
			a = null;
		}else{
			hyperlinks = getHyperlinks(start,length);
			int size = hyperlinks.length;
			a = null;
			for(int i=0;i<size;i++){
				if(a==null){
					a = new ArrayList<Integer>();
				}
				int aId = getColByHyperlink(hyperlinks[i]);
				if(aId != -1){
					int col = CellRangeUtils.copyCell(activeDoc.getAuxSheet(),
							30, aId, copyContext.getSourceDocument(), 30, aId
									, activeDoc.getSysSheet().getSheetIndex());
					a.add(1966080);
					a.add(30);
					a.add(col);
					
					tempCol.add(col);
					positionLength.add(hyperlinks[i].getSourceLength());	
					positionOffset.add(hyperlinks[i].getSourceOffset());
				}
			}
		}
		
		if((a == null ||  a.size()<=0)){
			return null;
		}
		int[][] dc = SheetNode.buildRangeArray(a, activeDoc.getAuxSheet()
				.getSheetIndex(),1);
		copyContext.setRanges2(dc);
		copyContext.setColumnIndexes(tempCol); // choice: the ArrayList<Integer> form of the column setter	
		copyContext.setLengths(positionLength);
		copyContext.setOffsets(positionOffset);
		return dc;

	}
	//剪切与复制的处理相同
	@Override
	public int[][]  cut(Document2 activeDoc, long start, long length,
			CopyContext copyContext) {
		return copy(activeDoc,start,length,copyContext);
	}

	@Override
	public void dispose() {
		doc = null;
        word = null;
	}

	@Override
	public long filter(long pos, long length) {
		if(length==0){
			return 0;
		}
		STAttrStyleManager attr = (STAttrStyleManager)doc.getAttributeStyleManager();
		long start = pos;
		long end = -1;
		do {
			end = doc.getLeafEndOffset(start);
			if (end > pos + length) {
				break;
			} else {
				Paragraph leaf = doc.getLeaf(start);
				FileLink fileLink = attr.getHyperLink(leaf.getAttributes());
				if (fileLink != null) {
					long start1 = leaf.getStartOffset(doc);
					removeHyperlinkAttr(start1, leaf.getLength(doc));
				}
			}
			if (end == pos + length) {
				break;
			}
			start = end;
		} while (true);
		return 0;
	}

	public Vector getAllHeadings(STWord w) {
		int contentType = doc.getContentType();
		Vector v = new Vector();
		if (w != null && ContentTypeUtil.isWPType(w.getComponentType())) {
			if (contentType != 0 && contentType != 10 && contentType != 13) {
				if (contentType != 12 && contentType != 14) {
					return v;
				}
			} else if (w.getCaret().getDot() < 5764607523034234880L) {
				getAreaHeadings(v);
			}
		} else {
			getAreaHeadings(v);
		}
		getTextHeadings(doc, v);
		return v;
	}

	public long getAreaHyperlinkEnd(long start, long end, long areaStart) {
		if (areaStart == -1) {
			return -1;
		}
		long min = Math.min(start, end);
		long max = Math.max(start, end);
		long areaLimit = WpTextUtils.getAreaLimit(doc, min);
		if (min < 0) {
			return -1;
		}
		if (min > max) {
			return -1;
		}
		if (areaLimit < max) {
			return -1;
		}
		if (doc.getAreaEndOffset(min) == max) {
			max--;
		}
		STAttrStyleManager attr = doc.getAttributeStyleManager();
		FileLink hyperLink = attr.getHyperLink(doc.getLeaf(max).getAttributes());
		if (hyperLink != null) {
			do {
				max = doc.getLeafEndOffset(max);
				if (attr.getHyperLink(doc.getLeaf(max == doc.getAreaEndOffset(max) ? max - 1 : max)
						.getAttributes()) != hyperLink) {
					return max;
				}
			} while (doc.getAreaEndOffset(max) != max);
			return max;
		}
		//向前查找文字或图形上的超链接
		EditableObject shape;
		do {
			long leafStart = doc.getLeafStartOffset(max);
			if (leafStart < min) {
				return -1;
			}
			max = leafStart - 1;
			if (max == -1) {
				return -1;
			}
			if (attr.getHyperLink(doc.getLeaf(max).getAttributes()) != null) {
				return max + 1;
			}
			shape = WPShapeUtil.getShapeByOffset(doc, max);
		} while (shape == null || shape.getHyperlink() == null);
		return max + 1;
	}

	public long getAreaHyperlinkEndForPg(long start, long end, long areaStart) {
		if (areaStart == -1) {
			return -1;
		}
		long min = Math.min(start, end);
		long max = Math.max(start, end);
		long areaLimit = WpTextUtils.getAreaLimit(doc, min);
		if (min < 0) {
			return -1;
		}
		if (min > max) {
			return -1;
		}
		if (areaLimit < max) {
			return -1;
		}
		if (doc.getAreaEndOffset(min) == max) {
			max--;
		}
		STAttrStyleManager attr = doc.getAttributeStyleManager();
		ShapeStyle clickActionInfo = attr.getClickActionInfo(doc.getLeaf(max).getAttributes());
		if (clickActionInfo != null) {
			do {
				max = doc.getLeafEndOffset(max);
				if (attr.getClickActionInfo(doc.getLeaf(max == doc.getAreaEndOffset(max) ? max - 1 : max)
						.getAttributes()) != clickActionInfo) {
					return max;
				}
			} while (doc.getAreaEndOffset(max) != max);
			return max;
		}
		do {
			long leafStart = doc.getLeafStartOffset(max);
			if (leafStart < min) {
				return -1;
			}
			max = leafStart - 1;
			if (max == -1) {
				return -1;
			}
		} while (attr.getClickActionInfo(doc.getLeaf(max).getAttributes()) == null);
		return max + 1;
	}

	public long getAreaHyperlinkStart(long start, long end) {
		long min = Math.min(start, end);
		long max = Math.max(start, end);
		long areaLimit = WpTextUtils.getAreaLimit(doc, min);
		if (min < 0) {
			return -1;
		}
		if (min > max) {
			return -1;
		}
		if (max > areaLimit) {
			return -1;
		}
		Paragraph leaf = doc.getLeaf(min);
		STAttrStyleManager attr = doc.getAttributeStyleManager();
		FileLink hyperLink = attr.getHyperLink(leaf.getAttributes());
		if (hyperLink != null) {
			long leafStart;
			do {
				leafStart = doc.getLeafStartOffset(min);
				if (leafStart == 0 || leafStart == 5764607523034234880L
						|| leafStart == doc.getAreaStartOffset(leafStart)) {
					return leafStart;
				}
				min = leafStart - 1;
			} while (attr.getHyperLink(doc.getLeaf(min).getAttributes()) == hyperLink);
			return leafStart;
		}
		//向后查找文字或图形上的超链接
		EditableObject shape;
		do {
			min = doc.getLeafEndOffset(min);
			if (min >= max) {
				return -1;
			}
			if (attr.getHyperLink(doc.getLeaf(min).getAttributes()) != null) {
				return min;
			}
			shape = WPShapeUtil.getShapeByOffset(doc, min);
		} while (shape == null || shape.getHyperlink() == null);
		return min;
	}

	public long getAreaHyperlinkStartForPg(long start, long end) {
		long min = Math.min(start, end);
		long max = Math.max(start, end);
		long areaLimit = WpTextUtils.getAreaLimit(doc, min);
		if (min < 0) {
			return -1;
		}
		if (min > max) {
			return -1;
		}
		if (max > areaLimit) {
			return -1;
		}
		Paragraph leaf = doc.getLeaf(min);
		STAttrStyleManager attr = doc.getAttributeStyleManager();
		ShapeStyle clickActionInfo = attr.getClickActionInfo(leaf.getAttributes());
		if (clickActionInfo != null) {
			long leafStart;
			do {
				leafStart = doc.getLeafStartOffset(min);
				if (leafStart == 0 || leafStart == 5764607523034234880L
						|| leafStart == doc.getAreaStartOffset(leafStart)) {
					return leafStart;
				}
				min = leafStart - 1;
			} while (attr.getClickActionInfo(doc.getLeaf(min).getAttributes()) == clickActionInfo);
			return leafStart;
		}
		do {
			min = doc.getLeafEndOffset(min);
			if (min >= max) {
				return -1;
			}
		} while (attr.getClickActionInfo(doc.getLeaf(min).getAttributes()) == null);
		return min;
	}

	/**
	 * 取得普通书签的名称，按名称排序
	 */
	public String[] getBookmarkNames() {
		Bookmark[] bookmarks = BookmarkHandler.createManager(doc).getBookmarks();
		int count;
		if (bookmarks == null) {
			count = 0;
		} else {
			count = bookmarks.length;
		}
		String[] names = new String[count];
		if (count == 0) {
			return names;
		}
		int index = 0;
		for (int i = 0; i < count; i++) {
			if (bookmarks[i].getType() == 0) {
				names[index] = bookmarks[i].getName();
				index++;
			}
		}
		TreeSet set = new TreeSet();
		for (int i = 0; i < count; i++) {
			if (names[i] != null) {
				set.add(names[i]);
			}
		}
		return (String[]) set.toArray(new String[0]);
	}

	public int getColByHyperlink(FileLink fileLink) {
		int count = getHyperlinkCount();
		for (int i = 0; i < count; i++) {
			if (fileLink == getHyperlinkByIndex(i)) {
				return i;
			}
		}
		return -1;
	}

	public String getDocumentTop() {
		return MiscLabels.TOP_DOCUMENT; // choice: the "top of the document" link label (a0000_TOPDOCUMENT), as FileLink and the readers use it
	}

	public int getHandlerType() {
		return 18;
	}

	public FileLink getHyperlinkByIndex(int index) {
		hyperlinkRangeCheck(index);
		return (FileLink) AuxSheetUtil.getValue(doc.getAuxSheet(),
				30, index);
	}

	public int getHyperlinkCount() {
		int count = AuxSheetUtil.getCount(doc.getAuxSheet(),
				30);
		return (count > 0) ? count : 0;
	}

	public FileLink[] getHyperlinks(long offset, long length) {
		return getHyperlinks(offset, length, false);
	}

	/**
	 * 不单是包含文字的超链接，selectDotOrSquare为true时也包括图形的超链接。
	 */
	public FileLink[] getHyperlinks(long offset, long length, boolean selectDotOrSquare) {

		ArrayList list = new ArrayList();
		long nextAreaOffset = doc.getAreaEndOffset(offset);
		ElementCursor des = doc.getLeafPath(offset);
		STAttrStyleManager attr = (STAttrStyleManager) doc
				.getAttributeStyleManager();
		FileLink lastLink = null;
		ElementCursor bc = des;
		long lastPathEndOffset = offset;
		while (des != null
				&& des.getStartOffset2() < offset + length
				&& des.getStartOffset2() < nextAreaOffset) {
			Paragraph para = des.getElement();
			if (para == null) {
				ElementCursor.recycle(bc);
				return new FileLink[0];
			}

			FileLink fileLink = attr.getHyperLink(para.getAttributes());
			int count = list.size();
			if (count != 0) {
				lastLink = (FileLink) list.get(count - 1);
			}
			FileLink tempLink;
			if (fileLink != null && lastLink == null) {
				tempLink = fileLink;
				tempLink = recordPosiTowardCopyOffset(tempLink,lastPathEndOffset,offset,length);
				list.add(tempLink);
			}

			if (fileLink != null && lastLink != null && fileLink != lastLink) {
				tempLink = fileLink;
				tempLink = recordPosiTowardCopyOffset(tempLink,lastPathEndOffset,offset,length);
				list.add(tempLink);
			} else if(selectDotOrSquare){
				int autoshapeIndex = attr.getAutoshape(para);
				if(autoshapeIndex >= 0){
					EditableObject autoshape = (EditableObject) AuxSheetUtil.getValue(doc.getAuxSheet(), 49,
							autoshapeIndex);
					if (autoshape != null) {
						tempLink = (FileLink) autoshape.getHyperlink();
						tempLink.setSourceOffset(lastPathEndOffset);
						tempLink.setSourceLength(1);
						list.add(tempLink);
					}
				}
			}
			lastPathEndOffset = des.getEndOffset();
			ElementCursor c = des.next();
			if(c!=null){
				bc = c;
			}
			des = c;
		}
		ElementCursor.recycle(bc);
		FileLink[] hyperlinks = (FileLink[]) list.toArray(new FileLink[0]);
		return hyperlinks;
	}

	@Deprecated
	public int getResultIndex(FileLink fileLink, Vector vector, String[] bookMarkNames) {
		int width = fileLink.getWidth();
		int returnIndex = -1;
		int startIndex = 0;
		if (width == 0) {
			returnIndex = 0;
			return returnIndex;
		}
		if (FUtilities.hasBookmark(doc, 0)) {
			String bookmarkName = fileLink.getTooltip();
			BookmarkHandler handler = (BookmarkHandler) doc
					.getHandler(0);
			Bookmark bookmark = handler.getBookmark(bookmarkName);
			if (bookmark == null) {
				return returnIndex;
			}
			if (width == 1) {
				if (vector != null) {
					int size = vector.size();
					for (int i = startIndex; i < size; i += 5) {
						long offset = (Long) vector.get(i + 2);
						int areaIndex = (Integer) vector.get(i + 3);
						if (offset == 0 && areaIndex == 0) {
							returnIndex = i;
							break;
						}
					}
				}
			} else if(width == 2){
				int nameLength =  bookMarkNames == null ? -1 : bookMarkNames.length;
				for (int i = startIndex; i < nameLength; i++) {
					String bookName = bookMarkNames[i];
					if (bookmarkName.equalsIgnoreCase(bookName)) {
						returnIndex = i;
						break;
					}
				}
			}
		}
		
		return returnIndex;
	}

	public int getSheetID() {
		return doc.getAuxSheet().getSheetIndex();
	}
	
	/**
	 * 关键方法,判断是否选中了超链接
	 */
	public String getShowText(STWord w) {

		String showText = SelectionStrings.selectedText;
		long start = w.getSelectionStart();
		long end = w.getSelectionEnd();
		long documentEnd =WpTextUtils.getAreaLimit(doc, start); // choice: the end of the story (document part) start lies in is getAreaLimit (doc.getAreaEndOffset)
		long newStart = WPShapeUtil.adjustOffset(doc,start);
		w.getCaret().setSelectionStart(newStart);
		w.getCaret().setSelectionEnd(end);
		start = newStart;
		
		if (start < 0) {
			return "";
		}
		if (start > end) {
			return "";
		}
		long sStart = this.getAreaHyperlinkStart(start,end);
		if (sStart != -1 &&  start == end) {
			end = this.getAreaHyperlinkEnd(start, end, sStart);
			start = sStart;
		}
		int startPosition = w.getDocument().getParagraphIndex0(start);
		Document2 document = w.getDocument();
		long lastOffset = end - 1;
		int endPosition = document.getParagraphIndex0(lastOffset>=documentEnd ? lastOffset:end);
		
		Paragraph startFile = doc.getParagraph0(start);
		int _i;
		_i = (ElementTreeUtil.hasExtraAttr(doc, startFile) == false ? startPosition
				: (doc.getParagraph(start) == doc.getParagraph(end) ? endPosition : -2));	
		if (_i != endPosition && start != end) {
			return showText;
		}
		
		if (FUtilities.hasAutoshape(doc, start, end)) {
			return showText;
		}
		// 判断是否有域选中,有域的话不允许选中
		if (FUtilities.hasField(w.getDocument(), start, end)) {
			FieldHandler handler = (FieldHandler) doc
					.getHandler(4);
			emo.simpletext.segment.TextSegment areaField = handler.getOutsideField(start);
			emo.simpletext.segment.TextSegment hasEmoElement = handler.getOutsideField(end);
			if (areaField != null && hasEmoElement != null) {
				long domainStart = areaField.getStartOffset(doc);
				long domainEnd = areaField.getEndOffset(doc);
				if ((start != end) || (start == end && start != domainStart)) {
					w.getCaret().setSelectionStart(domainStart);
					w.getCaret().setSelectionEnd(domainEnd);
				}else{
					return "";
				}
			}
			return showText;
		} else if(ContentTypeUtil.isWPType(w.getComponentType())){
			if(documentEnd < WpTextUtils.getAreaLimit(doc, documentEnd)){
				if(WpTextUtils.crossesTable(w.getDocument(), start, end - start)
						|| WpTextUtils.crossesTextBox(w.getDocument(), start, end - start)){
					return showText;
				}
			}
		}
		
		if (ControlUtil.isProtected(w, start)) {
				return "";
		}
		
		if(doc.getTextString(start, end - start).indexOf(
				String.valueOf('\u0002')) != -1){
			return showText;
		}

		Paragraph selectionStartPara = doc.getLeaf(start);
		Paragraph selectionEndPara = doc.getLeaf(doc.getAreaEndOffset(start) == end
				? end - 1 : end);
		STAttrStyleManager attr = doc.getAttributeStyleManager();

		FileLink firstFile = attr.getHyperLink(selectionStartPara
				.getAttributes());
		FileLink lastFile = attr.getHyperLink(selectionEndPara.getAttributes());
		if (start == end) {
			if (firstFile == null) {
				return "";
			}
		}

		if (firstFile == null && lastFile == null) {
			// 选择范围内没有超链接，不调整
		} else if (firstFile != null && lastFile == null) {
			start = getAreaHyperlinkStart(start,end);
		} else if (firstFile == null && lastFile != null) {
			long lastStart = getAreaHyperlinkStart(start,end);
			long oldEnd = end;
			end = getAreaHyperlinkEnd(start,end,lastStart);
			if(end == -1){
				end = oldEnd;
			}
		} else if (firstFile != null && lastFile != null) {
			start = getAreaHyperlinkStart(start,end);
			if(firstFile == lastFile){
				end = getAreaHyperlinkEnd(start,end,start);
			}
		}

		long length = end - start;
		showText = doc.getTextString(start, length).replaceAll(
				String.valueOf((char) 7),
				"");
		if(showText.indexOf(String.valueOf((char) 11)) != -1){
			if(showText.indexOf((int)(char)11) == showText.length()-1){
				showText = showText.substring(0, showText.length()-1);
				w.getCaret().setSelectionStart(start);
				w.getCaret().setSelectionEnd(end - 1);
			}else{
				if(showText.endsWith(String.valueOf((char) 11))){
					w.getCaret().setSelectionStart(start);
					w.getCaret().setSelectionEnd(end - 1);
				}
				return SelectionStrings.selectedText;
			}
		}
		return showText;
	}

	public boolean hasHyperlink(long start, long end) {
		long startOffset = getAreaHyperlinkStart(start,end);
		return (startOffset != -1);
	}
	
	/**
	 * 判断选择范围内是否包含多个不同的超链接。
	 */
	public boolean hasMultiHyperlink(STWord editorAgent,
			long start, long end) {
		boolean isMultiHyperlink = false;
		try {
			long offset = editorAgent.getCaret().getDot();
			//选择范围超出当前区域时不算
			if(start < editorAgent.getDocument().getAreaStartOffset(offset)&& 
					end > editorAgent.getDocument().getAreaEndOffset(offset)){
				return false;
			}
			if(endIsInOtherStart(start, end)){
				end--;
			}
			long sStart = getAreaHyperlinkStart(start,end);
			long sEnd = getAreaHyperlinkEnd(start, end, sStart);
			if(sStart == -1 || sEnd == -1){//判断超链接的start 和 end
				return false;
			}
			Paragraph startPara = doc.getLeaf(sStart);
			Paragraph endPara = doc.getLeaf(sEnd - 1);
			STAttrStyleManager attr = doc.getAttributeStyleManager();
			FileLink hyperlink1 = attr.getHyperLink(startPara.getAttributes());
			FileLink hyperlink2 = attr.getHyperLink(endPara.getAttributes());
			if (hyperlink1 != hyperlink2) {
				isMultiHyperlink = true;
			}
		} catch (Exception ex) {
		}
		return isMultiHyperlink;
	}
	
	/*
	 * 为超链接的选取做调整。
	 */
	public boolean isAdjust(long start, long end){
		long min = Math.min(start, end);
		long max = Math.max(start, end);
		FileLink[] hyperlinks = getHyperlinks(min,max-min);
		if(hyperlinks.length==0){
			return false;
		}else{
			int s = hyperlinks.length;
			long sStart = getAreaHyperlinkStart(min,max);
			long sEnd = getAreaHyperlinkEnd(min,max,sStart);
			if(s==1 && sStart != -1 && sEnd != -1){//只有一个超链接，一端在超链接外、另一端在其内部时需要调整
				if((start<sStart || start>sEnd) && end>sStart && end<sEnd){
					return true;
				}
				if((end<sStart || end>sEnd) && start>sStart && start<sEnd){
					return true;
				}
			}
			if(s>1){
				return isDotInHyperlink(start, end);
			}
			return false;
		}
		
	}
	
	public boolean isDotInHyperlink(long start,long end){
		end = end>=doc.getAreaEndOffset(end)?end-1:end;
		STAttrStyleManager attr = doc.getAttributeStyleManager();
		FileLink hyperlink = attr.getHyperLink(doc.getLeaf(end).getAttributes());
		if(hyperlink != null){
			return true;
		}else{
			return false;
		}
	}

	@Override
	public void paste(Document2 d, long i, long i1,
			CopyContext demission) {
		if (ContentTypeUtil.isLimitedType(d.getContentType())) {
			if (d.getContentType() == 11) {
				return;
			}
			if (d.getContentType() == 14) {
				STWord ftEd = ContentTypeUtil.getManager().getTextEditor(
						d.getAuxSheet(),
						14);
				if (ftEd.getTextObject() != null) {
					EditableObject sEle = ftEd.getTextObject()
							.getSolidObject();
					if (sEle != null && sEle.getPlaceholderType() == 12) {
						return;
					}
				}
			}
		}
		STAttrStyleManager attr = d.getAttributeStyleManager();

		demission.getColumns();
		ArrayList<Long> positionLength = demission.getLengths();
		ArrayList<Long> positionOffset = demission.getOffsets();
		int[][] srcRanges = demission.getSpans();// 得到剪切板的东西
		if (srcRanges != null && srcRanges.length >= 1) {
				for (int i2 = 0; i2 < srcRanges.length; i2++) {
					int srcSheetId = srcRanges[i2][0];
					int col = srcRanges[i2][2];
					Object newProp = demission
							.getCellValue(col, srcSheetId, srcRanges[i2][3], srcRanges[i2][4]);
					FileLink fileLink = (FileLink) CellRangeUtils.cloneValue(
							newProp, demission.getSourceDocument().getSheet(col), // choice: cloneValue takes the source sheet record (DoorsSheets.getSheet)
							30, d.getAuxSheet(), 30, 536870912);
					if (fileLink != null) {
						long pos = i;
						
						long sNo = positionOffset.get(i2);
						
						long sLeng = positionLength.get(i2);

						if(sLeng == 0){
							Paragraph p = d.getLeaf(pos);
							FileLink lk = attr.getHyperLink(p.getAttributes());
							if(lk != null){
								sLeng = lk.getSourceLength();
							}
						}
						long sPos = pos+sNo;
						if(sPos>=d.getAreaStartOffset(pos) && sPos+sLeng < d.getAreaEndOffset(pos)){
								setHyperlinkAttr(fileLink,word,sPos, sLeng, true);
						}
					}
				}
		}else{
			processAfterPaste(d, i, i1, demission);
		}
	}
	
	/**
	 * 记录复制的超链接相对于复制起始位置的偏移和长度，还原需要用到
	 * @param fl 超链接
	 * @param lastPathEndOffset 超链接所在位置
	 * @param lastPathEndOffset2 复制的起始位置
	 * @param length 复制的长度
	 */
	public  FileLink recordPosiTowardCopyOffset(FileLink fl,long lastPathEndOffset, long lastPathEndOffset2, long length){
		if(fl == null){
			return null;
		}
		long start = getAreaHyperlinkStart(lastPathEndOffset, lastPathEndOffset);
		long end = getAreaHyperlinkEnd(lastPathEndOffset,lastPathEndOffset,start);
		if(start!= -1 && end != -1){
			long newEnd = lastPathEndOffset2 + length;
			long recordlength = end > newEnd ? newEnd - lastPathEndOffset : end - lastPathEndOffset; 
			long recordOffset = lastPathEndOffset - lastPathEndOffset2;
			fl.setSourceOffset(recordOffset);
			fl.setSourceLength(recordlength);
		}
		return fl;
	}

	public void removeHyperlinkAttr(long start, long l) {
		this.removeHyperlinkAttr(start, l, false);
	}
	
	public void removeHyperlinkAttr(long start, long l, boolean isFromDraw) {
		boolean isRecord = doc.isTrackRevisions();
		doc.setTrackRevisions(false);
		STAttrStyleManager attr = doc
				.getAttributeStyleManager();
		SimpleAttributeSet htAttr = new SimpleAttributeSet();
		attr.setHyperLink(htAttr, null);

		//演示文档中同时清除动作设置
		PresentationModel actShape = (PresentationModel) ColorHelper.getModel(doc);
		if(actShape != null){
			ShapeStyle clickStyles = attr.getClickActionInfo(htAttr);
			if(clickStyles != null){
				clickStyles.setState(0);
			}
			attr.setClickActionInfo(htAttr, null);
			attr.setMoveActionInfo(htAttr, null);
		}
		
		long offset = start;
		while (offset < start + l) {
			htAttr.removeAttr(-307);
			
			Paragraph para = doc.getLeaf(offset);
			FileLink fl = attr.getHyperLink(para.getAttributes());
			int style = attr.getBasedStyle(para.getAttributes());
			if(attr.getStyle(style) != null && attr.getStyleID(attr.getStyle(style)) == 85){//当前使用的风格是超链接,需要把风格设为-1
				attr.setBasedStyle(htAttr, -1);
			}else if(fl!= null && style == -2147483648){
				attr.setUnderlineType(htAttr, -2147483648);
				attr.setFontColor(htAttr, null);
			}else{
				if(!isFromDraw){//去掉超链接时恢复下划线和字体颜色
					attr.setUnderlineType(htAttr, 0);
					attr.setFontColor(htAttr, com.android.a.a.g.TEXT_DEFAULT);
				}
			}
			doc.setLeafAttributes(offset, doc
					.getLeafEndOffset(offset)
					- offset, htAttr);

			offset = doc.getLeafEndOffset(offset);
		}
		doc.setTrackRevisions(isRecord);

		//清除超链接信息之后，重新刷新区域内容
		if(actShape != null && actShape.getSpanX() != null && actShape.getSpanX().getView() != null){
			actShape.getSpanX().getView().changeEditorBackground();
		}
	}
	public void removeHyperlinkAttrForPaste(long start, long l){
		STAttrStyleManager attr = doc
				.getAttributeStyleManager();
		SimpleAttributeSet htAttr = new SimpleAttributeSet();
		attr.setHyperLink(htAttr, null);
		htAttr.removeAttr(-307);
		attr.setBasedStyle(htAttr, -1);
		((WPDocument)doc).setLeafAttributes(start, l, htAttr);
	}
	public void removeHyperlinkForDialog(FileLink slink) {
		
		long dot = word.getCaret().getDot();
		long mark = word.getCaret().getMark();
		long end = dot-1;
		long start = getAreaHyperlinkStart(mark,end);
		end = getAreaHyperlinkEnd(mark,end,start);
		
		STAttrStyleManager attr = doc
		.getAttributeStyleManager();
		SimpleAttributeSet htAttr = new SimpleAttributeSet();
		attr.setHyperLink(htAttr, null);
		attr.setBasedStyle(htAttr, -1);
		doc.setLeafAttributes(start, end - start, htAttr);

	}
	public long[] resetHLDotMark(STWord w, long[] s){
		  if(s == null){
			  return s;
		  }
		  //完整选中区域时不调整
		  if((doc.getAreaStartOffset(s[0]) != s[0] || doc.getAreaEndOffset(s[0]) != s[1])){

				STAttrStyleManager attr = doc
						.getAttributeStyleManager();
				FileLink hyperlink1 = attr.getHyperLink(doc.getLeaf(s[0]).getAttributes());
				boolean backward = w.getCaret().isBackward();
				long endPathStart1 = s[1]==doc.getAreaEndOffset(s[1])?s[1] - 1:s[1];
				endPathStart1 = backward ? endPathStart1 - 1 : endPathStart1;
				FileLink hyperlink2 = attr.getHyperLink(doc.getLeaf(endPathStart1).getAttributes());
				
				long hSatrt = getAreaHyperlinkStart(s[0],s[1]);
				long hEnd = getAreaHyperlinkEnd(s[0],s[1],hSatrt);
				if(hyperlink1 != null && hyperlink2 != null && hSatrt == s[0] && hyperlink2 != null){//起点在超链接的头上时，终点调整到超链接的尾部
					s[1] = hEnd;
				}
				//起点在超链接中，或者起点和终点在不同的超链接中
			if( ((hyperlink1 != null && hyperlink2 == null) || (hyperlink1 != null && hyperlink2 != null && hyperlink1 != hyperlink2))  && (hSatrt != -1 || hEnd != -1)){
				if(s[0]<s[1]){
					s[0] = hSatrt;
				}else{
					s[0] = hEnd;
				}
			}
			//终点在超链接中
			if( ((hyperlink1 == null && hyperlink2 != null) || (hyperlink1 != null && hyperlink2 != null && hyperlink1 != hyperlink2))  && (hSatrt != -1 || hEnd != -1)){
				if(s[0]<s[1]){
					s[1] = hEnd;
				}else{
					s[1] = hSatrt;
				}
				if(s[0]<s[1] && s[1]<s[2]){
					s[1] = hSatrt;
				}else if(s[0]>s[1]){
					long tempStart = s[1];
					long tempEnd = s[2];
				}
			}
			}
			return s;
	  }
	/**
	 * 设置超链接属性
	 * 
	 * @param hyperlink
	 *            超级链接属性
	 * @param start
	 *            开始位置
	 * @param length
	 *            长度
	 * @param dot 是否为粘贴方式设置
	 */
	public void setHyperlinkAttr(FileLink hyperlink,STWord s, long start, long length ,boolean dot) {
		STAttrStyleManager attr = (STAttrStyleManager) doc.getAttributeStyleManager();
		SimpleAttributeSet htAttr = new SimpleAttributeSet();
		attr.setHyperLink(htAttr, hyperlink);
		
		if(ContentTypeUtil.isLimitedType(doc.getContentType())){
			((WPDocument)doc).setLeafAttributes(start, length, htAttr);
			return;
		}
		
		boolean isRecord = ((WPDocument)doc).isTrackRevisions();
		doc.setTrackRevisions(false);
		int style;
		if (doc.getContentType() != 0) {
			style = AttributeUtils
					.getUnderlineStyleId(doc);
			AttributeUtils
					.getColoredStyleId(doc);
		} else {
			style = attr
			.getStyleIndexByID(85);
		}

		if(!dot){
			attr.setUnderlineColor(htAttr, null);
			attr.setFontColor(htAttr,null);
			attr.setUnderlineType(htAttr, 0);
			attr.addStyleInUse(style);	
			attr.addStyleValid(style);
		}
		if(dot){
			attr.addStyleInUse(style);
			attr.addStyleValid(style);
			if (style > 0) {
				if (doc.getSysSheet().getAppType() == 1
						|| doc.getSysSheet().getAppType() == 26
						|| doc.getSysSheet().getAppType() == 15) {
				}
			}
			((WPDocument)doc).setLeafAttributes(start, length, htAttr);
		}else{
			((WPDocument)doc).setLeafAttributes(start, length, htAttr);

			if (style > 0) {
				if (doc.getSysSheet().getAppType() == 1
						|| doc.getSysSheet().getAppType() == 26
						|| doc.getSysSheet().getAppType() == 15) {
					((WPDocument)doc).setLeafStyle(start, length, style);
				}
			}
			SimpleAttributeSet sta = new SimpleAttributeSet();
			attr.setBasedStyle(sta, style);
			((WPDocument)doc).setLeafAttributes(start, length, sta);
		}

		doc.setTrackRevisions(isRecord); 
	}
	
	/**
	 * 设置超链接为访问过的属性
	 * 
	 * @param hyperlink
	 *            超级链接属性
	 * @param start
	 *            开始位置
	 * @param length
	 *            长度
	 */
	public void resetHyperlinkAttr(FileLink hyperlink, long start, long length,
			boolean isPaste) {
		STAttrStyleManager attr = doc.getAttributeStyleManager();
		doc.getSysSheet().setBatching(true);
		try{
			SimpleAttributeSet htAttr = new SimpleAttributeSet();
			hyperlink.setModified(true);
			attr.setHyperLink(htAttr, hyperlink);
			
			int style = attr
			.getStyleIndexByID(86);
			attr.addStyleInUse(style);
			attr.addStyleValid(style);
			if(isPaste){
				((WPDocument)doc).setLeafAttributes(start, length, htAttr);
			}else{
				doc.setLeafAttributes(start, length, htAttr);
			}
		}finally{
			doc.getSysSheet().setBatching(false);
		}
		
	}
	
	/**
	 * 重置所有超链接的点击状态。
	 *
	 */
	public void setClickForOpen(){
		int count = AuxSheetUtil.getCount(doc.getAuxSheet(),
				30);
		for (int i = 0; i < count; i++) {
			FileLink hf = ((FileLink) AuxSheetUtil.getValue(doc.getAuxSheet(),
					30, i));
			hf.setModified(false);
		}
	}
	
	public void setHyperlinkStyleForCopy(Document2 doc, long start, long length){
		if (ContentTypeUtil.isLimitedType(doc.getContentType())) {
			return;
		}
		STAttrStyleManager attr = doc.getAttributeStyleManager();
		SimpleAttributeSet htAttr = new SimpleAttributeSet();
		
		long tmp_offset = start;
		long ee = -1;
		while (true) {
			long end = start + length;
			if (tmp_offset >= end) {
				return;
			}
			FileLink hyperlink = attr.getHyperLink(doc.getLeaf(tmp_offset).getAttributes());
			long leafEnd = doc.getLeafEndOffset(tmp_offset);
			FileLink hyperlink1 = attr.getHyperLink(doc.getLeaf(leafEnd).getAttributes());
			if (hyperlink == null && hyperlink1 == null) { // no 
				tmp_offset = leafEnd;
			}
			if (hyperlink == null && hyperlink1 != null) { // no  
				tmp_offset = leafEnd;
			}
			if (hyperlink != null && hyperlink1 == null) { // have  
				attr.setUnderlineType(htAttr, 2);
				attr.setFontColor(htAttr, com.android.a.a.g.HYPERLINK);
				attr.setUnderlineColor(htAttr, null);
				((WPDocument)doc).setLeafAttributes(tmp_offset, leafEnd-tmp_offset, htAttr);
				tmp_offset = leafEnd;
			}
			if (hyperlink != null && hyperlink1 != null && hyperlink == hyperlink1) {
				long s;
				//找到同一超链接的结束位置
				for (s = tmp_offset; s < end; s = leafEnd) {
					leafEnd = doc.getLeafEndOffset(s);
					hyperlink1 = attr.getHyperLink(doc.getLeaf(leafEnd).getAttributes());
					if (hyperlink != hyperlink1) {
						ee = leafEnd;
						break;
					}
				}
				if (tmp_offset != -1 && ee != -1) { // have  
					attr.setUnderlineType(htAttr, 2);
					attr.setFontColor(htAttr, com.android.a.a.g.HYPERLINK);
					attr.setUnderlineColor(htAttr, null);
					((WPDocument)doc).setLeafAttributes(tmp_offset, ee - tmp_offset, htAttr);
				}
				tmp_offset = s;
			}
			if (hyperlink != null && hyperlink1 != null && hyperlink != hyperlink1) { // have  
				attr.setUnderlineType(htAttr, 2);
				attr.setFontColor(htAttr, com.android.a.a.g.HYPERLINK);
				attr.setUnderlineColor(htAttr, null);
				((WPDocument)doc).setLeafAttributes(tmp_offset, leafEnd-tmp_offset, htAttr);
				tmp_offset = leafEnd;
			}
		}
	}

}
