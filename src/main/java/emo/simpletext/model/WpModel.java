/*
 * Maps document offsets onto range rows in the host's system sheet and answers range, paragraph
 * and offset queries by reading cells of that sheet. The top bits of a 64-bit offset choose one of
 * five root RangeElement objects, and each of these finds its child ranges with a cached binary
 * search. The constructor needs the host before initRanges runs, and setStartRow then assigns each
 * root to a sheet row. Most edit hooks do nothing, while updateComposeElement and replace change
 * the host document.
 */
package emo.simpletext.model;

import app.doors.DoorsRecord;
import emo.doc.model.AttributeSet2;
import emo.doc.model.DocumentEvent;
import emo.doc.model.Document2;
import emo.doc.model.ElementIterator;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutView;
import emo.system.link.ClipItem;

public class WpModel implements ElementIterator {
	
	/**
	 * Root element for one offset range, reading its child ranges from the cells of sheet row
	 * `row`, with the last used column cached to speed up repeated lookups.
	 */
	protected final class RangeElement implements Paragraph
	{
		Document2 host;
		DoorsRecord sheet;
		long startOffset;
		int row;
		boolean hasGapCell;
		
		protected RangeElement(Document2 host, long startOffset)
		{
			super();
			this.host = host;
			this.sheet = host.getSysSheet();
			this.startOffset = startOffset;
			this.row = getRangeRow(startOffset);
			// Only the roots starting at 1<<60 and 2<<60 set this flag, and only with it set do
			// getNextIndex and getPrevIndex skip over null cells.
			hasGapCell = startOffset == 1152921504606846976L || startOffset == 2305843009213693952L;
		}
		public void release()
		{
			host = null;
			sheet = null;
		}
		public int getAddress(Document2 document2)
		{
			return row;
		}
		public AttributeSet2 getAttributes()
		{
			return (AttributeSet2)host;
		}
		public short[] getAttributes(Document2 document2)
		{
			return null;
		}
		public short[] getAttributesForFC(Document2 document2)
		{
			return null;
		}
		public int getAttrsID()
		{
			return host.getAttrsID();
		}
		public byte getBidiDirection(Document2 document2)
		{
			return (byte)document2.getAttributeStyleManager().getDocLanguageType(this);
		}
		public Paragraph getChild(Document2 document2, long pos)
		{
			long in = getChildIndex(document2, pos);
			return getChildOfIndex(document2,in);
		}
		private int lastChildIndex;
		/**
		 * Checks the cached column first: if its child spans [40,60), address 50 returns it at
		 * once, address 70 searches from that column plus one, and address 20 searches only the
		 * columns before it. An empty window returns its lower bound without searching.
		 */
		public long getChildIndex(Document2 document2, long address)
		{
			int startRow=0;
			int endRow =CodeClassifier.getSuperRowAt(sheet, row);
			Paragraph ele;
			if(lastChildIndex>=0 && lastChildIndex<endRow){
				ele = (Paragraph)sheet.getRaw(row, lastChildIndex);
				if(ele!=null){
					long soff = ele.getStartOffset(document2);
					long eoff =ele.getEndOffset(document2);
					if(soff<=address && address<eoff){
						return lastChildIndex;
					}
					if(address>=soff){
						startRow = lastChildIndex+1;
					}else{
						endRow = lastChildIndex;
					}
				}
			}
			// This also covers a row with no columns, where the result is 0.
			if(startRow>=endRow){
				return Math.min(startRow, endRow);
			}
			long index = ElementTreeUtil.searchElementIndex(document2,sheet,row,startRow,endRow,address); // choice: the row binary search RootRangeModel.getChildIndex calls in the same cached-index passage
			// Caches the found column for the next call.
			lastChildIndex = (int)index;
			return index;
		}
		public Paragraph getChildOfIndex(Document2 document2, long index)
		{
			return (Paragraph)sheet.getRaw(row, (int)index);
		}
		public short getElementType()
		{
			return 0;
		}
		public long getEndIndex(Document2 document2)
		{
			return CodeClassifier.getSuperRowAt(sheet, row)-1;
		}
		/**
		 * Takes the last range in the row, steps to the row before that range's end paragraph row,
		 * and returns the end offset of the paragraph at column 0 there. It returns 0 if either
		 * cell is empty.
		 */
		public long getEndOffset(Document2 document2) {
			int c = CodeClassifier.getSuperRowAt(sheet, row);
			ComposeElement ele = (ComposeElement)sheet.getRaw(row, c-1);
			if(ele==null)return 0;
			int end = ele.getEndParaRow(document2)-1;
			Paragraph para  = (Paragraph)sheet.getRaw(end, 0);
			if(para == null)return 0;
			return para.getEndOffset(document2);
		}
		public long getLength(Document2 document2)
		{
			return getEndOffset(document2)-getStartOffset(document2);
		}
		public byte getLevel(Document2 document2)
		{
			return getBidiDirection(document2);
		}
		/**
		 * With gaps, children at 0 and 3 and nulls at 1 and 2 give getNextIndex(0) = 3. The scan
		 * stops at the column count, so the result can be one past the last column.
		 */
		public long getNextIndex(Document2 document2, long index)
		{
			index++;
			if(hasGapCell){
				long end = getEndIndex(document2)+1;
				while(index<end){
					if(getChildOfIndex(document2,index)!=null)break;
					index++;
				}
			}
			return index;
		}
		public short[] getOtherAttr()
		{
			return null;
		}
		public long getPrevIndex(Document2 document2, long index)
		{
			// With gaps and no non-null child below index, the loop ends at 0 and the method
			// returns -1.
			if(hasGapCell){
				while(index>0){
					index--;
					if(getChildOfIndex(document2,index)!=null)return index;
				}
			}
			
			return index-1;
		}
		public DoorsRecord getSheet(Document2 document2)
		{
			return sheet;
		}
		public long getSize(Document2 document2)
		{
			return (long)row;
		}
		public long getStartIndex(Document2 document2)
		{
			return 0;
		}
		public long getStartOffset(Document2 document2)
		{
			return startOffset;
		}
		public String getText()
		{
			return host.getTextString(startOffset, getLength(host));
		}
		public byte getType(Document2 document2)
		{
			return 1;
		}
		public void setAttrsID(int attrsid, Document2 document2)
		{
			document2.setAttrsID(attrsid);
		}
		public void setOtherAttr(short[] otherattr)
		{
		}
		public String toString()
		{
			// Appends the range index startOffset>>60 straight after the flag.
			return "[root: hasGapCell:"+hasGapCell+(startOffset>>60)+"rangeRow:"+row+"]";
		}
		
		
		
	}
	/**
	 * Shifting right by 60 leaves the top bits, so 1<<60 plus any smaller offset gives index 1.
	 */
	private static int rangeIndexOf(long offset)
	{
		return (int)(offset>>60);
	}
	protected RangeElement[] rangeElements;

	public WpModel( Document2 document2 ) {
		super();
		this.host = document2;
		this.sheet = document2.getSysSheet();
		// Each RangeElement constructor reads host.getSysSheet(), so host must be assigned before
		// this call.
		initRanges();
		setStartRow(101);
	}
	protected void initRanges()
	{
		rangeElements = new RangeElement[5];
		rangeElements[0] = new RangeElement(host, 0L);
		rangeElements[1] = new RangeElement(host, 1152921504606846976L);
		rangeElements[2] = new RangeElement(host, 2305843009213693952L);
		rangeElements[3] = new RangeElement(host, 3458764513820540928L);
		rangeElements[4] = new RangeElement(host, 4611686018427387904L);
	}
	protected void setStartRow( int row )
	{
		if(rangeElements!=null){
			for( int i = 0 ; i < rangeElements.length ; i++ ){
				// A base of 101 puts the five roots on rows 101 to 105.
				if(rangeElements[i]!=null)rangeElements[i].row = row + i;
			}
		}
	}
	
	protected Document2 host;
	protected DoorsRecord sheet;
	
	private LayoutView[] viewCache = new LayoutView[1];

	/**
	 * Releases each root's host and sheet references and drops the array and the view cache.
	 */
	public void dispose()
	{
		host = null;
		viewCache[0] = null;
		viewCache = null;
		if(rangeElements!=null&&rangeElements.length>0){
			for( int i = 0 ; i < rangeElements.length ; i++ ){
				if(rangeElements[i]!=null)
					rangeElements[i].release();
			}
		}
		rangeElements = null;
		
	}

	/**
	 * 获得段落范围的尾
	 * @param document 文档模型
	 * @param offset 段落范围的尾部偏移量
	 */
	public long getAreaEndOffset( Document2 document, long offset )
	{
		// Works like RangeElement.getEndOffset but finds the row and column count from the offset,
		// and returns 0 when a cell is missing.
		DoorsRecord sheet = getRangeSheet(offset);
		int row = getRangeRow(offset);
		int count = getEndRangeCol(offset);
		ComposeElement last = (ComposeElement)sheet.getRaw(row, count-1);
		if(last==null)return 0;
		int endRow = last.getEndParaRow(document)-1;
		Paragraph ele = (Paragraph)sheet.getRaw(endRow, 0);
		if(ele==null)return 0;
		return ele.getEndOffset(document);
	}

	/**
	 * 获得段落范围的头
	 * @param document 文档模型
	 * @param offset 段落范围中的一个偏移量
	 */
	public long getAreaStartOffset( Document2 document, long offset )
	{
		return ElementFactory.getOffsetType(offset);
	}

	/**
	 * 获得一个文档元素（文本段落）的系统表中的结束行
	 * @param offset 段落范围中的一个偏移量
	 */
	public int getDocParaEndRow( long offset )
	{
		return CodeClassifier.getSuperRowAt(sheet, 0);
	}

	/**
	 * 获得一个文档元素（文本段落）的系统表中的开始行
	 * @param offset 段落范围中的一个偏移量
	 */
	public int getDocParaStartRow( long offset )
	{
		return 0x6f;
	}

	public int getEndParagraphRow( long offset ) {
		int rangeRow = getRangeRow(offset);
		int endRangeCol = getEndRangeCol(offset);
		// Asks the host for the last range column in the range row.
		Paragraph ele = host.getElement(offset, rangeRow, endRangeCol-1);
		// Falls back to the fixed start row when no compose range is there.
		if(ele==null || !(ele instanceof ComposeElement))return getDocParaStartRow(offset);
		return ((ComposeElement)ele).getEndParaRow(host);
	}

	public int getEndRangeCol( long offset )
	{
		int index = ElementFactory.getOffsetTypeIndex(offset);
		int row = rangeElements[index].row;
		return CodeClassifier.getSuperRowAt(sheet, row);
	}
	public int getParagraphCount(long offset) {
		// When neither end has a compose range, both sides fall back to the same row and the count
		// is 0.
		return getEndParagraphRow(offset)-getStartParagraphRow(offset);
	}
	public DoorsRecord getParagraphSheet( long offset )
	{
		return sheet;
	}

	/**
	 * 获得一个文档段落范围对象
	 * @param offset 段落范围的中间偏移量
	 * @param attrsid 该文档范围所在的列
	 */
	public ComposeElement getRange( long offset, int attrsid)
	{
		
		int rangeRow = getRangeRow(offset);
		DoorsRecord sheet = getRangeSheet(offset);
		return (ComposeElement)sheet.getRaw(rangeRow, attrsid);
	}

	/**
	 * 获得范围个数
	 * @param offset 根据行得到的当前范围
	 */
	public int getRangeCount( long offset )
	{
		int row = getRangeRow(offset);
		return CodeClassifier.getSuperRowAt(getRangeSheet(offset), row);
	}

	public int getRangeIndex( long offset )
	{
		// A negative offset maps to column 0 instead of indexing the array.
		if(offset<0)return 0;
		int index = rangeIndexOf(offset);
		RangeElement range = rangeElements[index];
		// An offset of (1<<60)+500 selects root 1 and returns the column found by its cached
		// search.
		return (int) range.getChildIndex(host, offset);
	}
	public int getRangeRow( long offset )
	{
		return ElementFactory.getOffsetTypeIndex(offset)+101;
	}
	public DoorsRecord getRangeSheet( long offset )
	{
		return sheet;
	}

	/**
	 * 通过偏移量获取根文档元素
	 */
	public Paragraph getRootElement( long offset )
	{
		// Negative offsets are rejected here, unlike getRangeIndex, which maps them to 0.
		if(offset<0)throw new IllegalArgumentException("Offset不合法！"+offset);
		int row = ElementFactory.getOffsetTypeIndex(offset);
		// Indexes past the five roots return null instead of throwing.
		if(row>=rangeElements.length)return null;
		return rangeElements[row];
	}

	public int getStartParaIndex( long offset )
	{
		return 0;
	}
	public int getStartParagraphRow( long offset ) {
		int rangeRow = getRangeRow(offset);
		int startRangeCol = getStartRangeCol(offset);
		Paragraph ele = host.getElement(offset, rangeRow, startRangeCol);
		if(ele==null || !(ele instanceof ComposeElement))return getDocParaStartRow(offset);
		return ((ComposeElement)ele).getStartParaRow(host);
	}
	public int getStartRangeCol( long offset )
	{
		return 0;
	}

	public LayoutView[] getView( DocumentEvent event, LayoutView v )
	{
		// Returns the same one-element array on every call, so each call overwrites the view the
		// last caller got.
		viewCache[0] = v;
		return viewCache;
	}

	public void initDocument()
	{
		DoorsRecord sheet = host.getSysSheet();
		int startRow = getDocParaStartRow(0);
		Object obj = sheet.getCell(startRow, 1);
		// A value in column 1 of the start row means the document is already set up, so repeated
		// calls change nothing.
		if(obj!=null)return;
		
		int rangeRow = getRangeRow(0);
		// Both names refer to the same sheet, because getParagraphSheet ignores its offset.
		DoorsRecord rsheet = getParagraphSheet(0);
		DoorsRecord vsheet = getParagraphSheet(0);
		// Builds the root over paragraph rows startRow to startRow+1 and stores it at column 0 of
		// the range row for offset 0.
		Paragraph root = ElementFactory.createElementFromSource(host, null, startRow, startRow+1);
		CodeClassifier.setRangeValue(host, vsheet, rangeRow, 0, root);
		
		// Adds a range over offsets 0 to 1 and a text element holding one newline, so a new
		// document starts with a single paragraph mark.
		Paragraph range = ElementFactory.createElementFromRange(host, null, 0L, 1L);
		CodeClassifier.setRangeValue(host, rsheet, startRow, 0, range);
		
		char[] e = {'\n'};
		Paragraph end = ElementFactory.createTextElement(host, null, e);
		CodeClassifier.setRangeValue(host, rsheet, startRow, 1, end);
	}

	/**
	 * 文档类型为101或111时删除不合并前一段落。
	 */
	public boolean isRemoveJoinPre( long offset, long length, DocumentEvent event, short documentType )
	{
		// Returns false only for types 101 and 111; the offset, length and event are not used.
		return !((documentType == 101)
				|| (documentType == 111));
	}

	public void postPaste( long startOffset, ClipItem clipItem )
	{
	}

	public void postRemove( long startOffset, long endOffset )
	{

	}

	public String preInsertString( long offset, String str, AttributeSet2 atta )
	{
		return str;
	}

	public void prevPaste( long startOffset, ClipItem clipItem )
	{

	}

	public void removeSection( long offset, long length )
	{

	}

	public void replace( long offset, long length, String str, AttributeSet2 atta )
	{
        // Removing first means the new text goes in at offset once the old span is gone.
        host.remove(offset, length);
        host.insertString(offset, str, atta);
	}

	public String toString() {

		return "{WP:"
				+rangeElements[0]
				+rangeElements[1]
				+rangeElements[2]
				+rangeElements[3]
				+rangeElements[4]+"}";
	}

	public void updateComposeElement( DocumentEvent event, ComposeElement ele )
	{
		NodeInfo startInfo = event.getStartElement(); // choice: DocumentEvent.getStartElement returns the NodeInfo; start row, added and removed rows as RootRangeModel.updateComposeElement reads them
		if(startInfo==null)return;
		long offset = event.getOffset();
		// Begins with the event's start index, which a non-null ele then replaces with its own
		// start paragraph row.
		int starParaRow = startInfo.getStartIndex();
		if(ele!=null){
			starParaRow = ele.getStartParaRow(host);
		}
		// Spans minus children is the row shift, so 5 spans over 3 children shifts by 2. An equal
		// count means no row moved.
		int gap = startInfo.getSpans().length-startInfo.getChildren().length;
		if(gap==0){
			return;
		}
		int rangeRow = ElementFactory.findRowIndexByOffset(host, offset);
		int col = ElementFactory.findColumnByParaRow(host, starParaRow, offset);

		// Moves the range cells from the found column onward by gap rows.
		ElementFactory.shiftElementRows(host, rangeRow, col, gap, false);
	}

}
