/*
 * Maps document offsets onto rows of the document's system sheet. The top bits of an offset
 * (offset >> 60) select one of five root elements. Root i is given range row 101 + i, and its
 * cells hold ComposeElement ranges whose start and end paragraph rows point into the paragraph
 * rows starting at 111. The end of an area is found by following the last range to its end
 * paragraph row. The paragraph at that row minus one, column 0, supplies the end offset. The
 * constructor must build the roots before resetRangeStartRow assigns their rows; initDocument
 * seeds an empty sheet, and the editing hooks adjust text and rows around inserts, removals and
 * structural changes.
 */
package emo.wp.model;

import emo.doc.model.AttributeSet2;
import emo.doc.model.DocumentEvent;
import emo.doc.model.Document2;
import emo.doc.model.ElementIterator;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutView;
import app.doors.DoorsRecord;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementTreeUtil;
import emo.simpletext.model.NodeInfo;
import emo.system.link.ClipItem;
import emo.wp.funcs.linkrange.LinkRangeUtil;
import emo.wp.layout.ColorOptions;

/**
 * 文档根元素的管理，每个根元素对应系统表中的一个范围行。
 */
public class RootRangeModel implements ElementIterator{
    /**<p>这里使用全局的Sheet</p>*/
    protected DoorsRecord sheet;
    /**文档章节元素*/
    protected RootElement[] roots;
    /**
     * Single-slot array reused by getView; each call overwrites the slot and returns the same
     * array.
     */
    private LayoutView[] temp=new LayoutView[1];
    protected Document2 doc;
    public RootRangeModel(Document2 doc){
        this.doc=doc;
        this.sheet=doc.getSysSheet();
        intRoots();
        resetRangeStartRow(101);
    }

    /**
     * Arithmetic shift of the top four bits; for example, (2L << 60) gives 2. Negative offsets
     * give negative results, which is why getRangeIndex returns early for them.
     */
    private static int getIndex(long offset){
        return (int)(offset>>60);
    }

    @Override
    public void dispose() {
        // Roots are released and all references cleared, so the model cannot be used after this
        // call.
        doc=null;
        temp[0]=null;
        temp=null;
        if(roots != null && roots.length>0){
            for(int i=0;i < roots.length;i++){
                if(roots[i] != null){
                    roots[i].release();
                }
            }
        }
        roots=null;
        sheet=null;
    }

    @Override
    public long getAreaEndOffset(Document2 doc, long offset) {
        DoorsRecord sheet=getRangeSheet(offset);
        int row= getRangeRow(offset);
        int col = getEndRangeCol(offset);
        // col is the cell count of the range row, so col - 1 is the last range. With 3 ranges,
        // cell 2 is read.
        ComposeElement range = (ComposeElement) sheet.getCell(row, col-1);
        //此处判断是否为null
        if(range == null){
            // A missing range or paragraph yields 0 rather than an exception.
            return 0;
        }
        int paraRow=range.getEndParaRow(doc);
        Paragraph para=(Paragraph) sheet.getCell(paraRow-1, 0);
        //容错
        if (para == null){
            return 0;
        }
        return para.getEndOffset(doc);
    }

    @Override
    public long getAreaStartOffset(Document2 doc, long offset) {
        // The area start comes from the offset's area mask alone; the document is not consulted.
        return WpTextUtils.getAreaMask(offset);
    }
    @Override
    public int getDocParaEndRow(long offset) {
        // The end row is read from the value stored at sheet row 0, whatever the offset.
        return AuxSheetUtil.getRowValue(sheet, 0);
    }

    @Override
    public int getDocParaStartRow(long offset) {
        // Paragraph rows start at the fixed row 111 for every area.
        return 111;
    }
    public Paragraph getElement(int row, int col){
        // Reads through the document's current system sheet rather than the field cached at
        // construction.
        DoorsRecord sheet=doc.getSysSheet();
        return (Paragraph)AuxSheetUtil.getElementAt(sheet, row, col);
    }

    @Override
    public int getEndParagraphRow(long offset) {
        int rowProw = getRangeRow(offset);
        int col = getEndRangeCol(offset);
        Paragraph parent = doc.getElement(offset, rowProw, col-1);
        // Falls back to the first paragraph row when the last range is missing or is not a
        // ComposeElement.
        if (parent != null && parent instanceof ComposeElement){
            return ((ComposeElement) parent).getEndParaRow(doc);
        }
        return getDocParaStartRow(offset);
    }
    @Override
    public int getEndRangeCol(long offset) {
        int index = WpTextUtils.getAreaIndex(offset);
        // The area index must fall within the five roots, or the array access throws.
        int row=roots[index].row;
        return AuxSheetUtil.getRowCount(sheet, row);
    }

    @Override
    public int getParagraphCount(long offset) {
        return getEndParagraphRow(offset)-getStartParagraphRow(offset);
    }

    @Override
    public DoorsRecord getParagraphSheet(long offset) {
        return sheet;
    }

    @Override
    public ComposeElement getRange(long offset, int index) {
        int row= getRangeRow(offset);
        DoorsRecord sheet=getRangeSheet(offset);
        return (ComposeElement) sheet.getCell(row, index);
    }

    @Override
    public int getRangeCount(long offset) {
        int row= getRangeRow(offset);
        DoorsRecord sheet=getRangeSheet(offset);
        return AuxSheetUtil.getRowCount(sheet, row);
    }

    @Override
    public int getRangeIndex(long offset) {
        if (offset<0){
            return 0;
        }
        // The root is chosen by the offset's top bits, and its cached binary search finds the
        // range column.
        return (int) roots[getIndex(offset)].getChildIndex(doc,offset);
    }

    @Override
    public int getRangeRow(long offset) {
        int index=WpTextUtils.getAreaIndex(offset);
        // Matches the rows assigned by resetRangeStartRow(101), so area 0 uses row 101.
        return index+101;
    }

    @Override
    public DoorsRecord getRangeSheet(long offset) {
        return sheet;
    }

    @Override
    public Paragraph getRootElement(long offset) {
        if (offset < 0){
            throw new IllegalArgumentException("Offset不合法！"+offset);
        }
        int index = WpTextUtils.getAreaIndex(offset);
        // Area indexes beyond the root array give null, while negative offsets throw.
        if(index >=roots.length){
            return null;
        }
        return roots[index];
    }

    @Override
    public int getStartParaIndex(long offset) {
        return 0;
    }

    @Override
    public int getStartParagraphRow(long offset) {
        int rowProw = getRangeRow(offset);
        int col = getStartRangeCol(offset);
        Paragraph parent = doc.getElement(offset, rowProw, col);
        if (parent != null && parent instanceof ComposeElement){
            return ((ComposeElement) parent).getStartParaRow(doc);
        }
        return getDocParaStartRow(offset);
    }

    @Override
    public int getStartRangeCol(long offset) {
        return 0;
    }

    @Override
    public LayoutView[] getView(DocumentEvent evt, LayoutView view) {
        temp[0]=view;
        return temp;
    }

    @Override
    public void initDocument() {
        DoorsRecord sheet = doc.getSysSheet();
        int paraRow=getDocParaStartRow(0);
        int col=1;
        // If paragraph row 111, column 1, already holds raw content, the document exists already
        // and only the default styles are initialized.
        if (sheet.getRaw(paraRow, col) != null){
            AttributeTextBuilder.initDefaultStyles(doc);
            return;
        }
        int rangeRow=getRangeRow(0);
        DoorsRecord paraSheet= getParagraphSheet(0);
        int docStartRow=paraRow;
        //添加章节
        DoorsRecord rangeSheet = getParagraphSheet(0);
        //段落引用
        Paragraph ce = WpTextUtils.createParagraph(doc, null, paraRow, ++docStartRow);
        AuxSheetUtil.setElement(doc, rangeSheet, rangeRow, 0, ce);
        //段落
        ce=WpTextUtils.createElementFromRange(doc, null, 0L, 1L);
        AuxSheetUtil.setElement(doc, paraSheet, paraRow, 0, ce);
        char[] chars={'\n'};
        ce= WpTextUtils.createTextElement(doc, null, chars);
        AuxSheetUtil.setElement(doc, paraSheet, paraRow, 1,ce);
        //初始化文档
        AttributeTextBuilder.initDefaultStyles(doc);
        // Only content type 0 gets the header rows, written starting at docStartRow, which is 112
        // by now.
        if(doc.getContentType() == 0){
            WpTextUtils.applyHeaderSheet(doc, rangeSheet, docStartRow); // choice: applyRowDefaults read as applyHeaderSheet (writes the default header/footer rows of a new WP document into the sheet)
        }
    }

    protected void intRoots(){
        // Five roots are created; root i starts at offset i << 60, so roots 1 and 2 start at 1 <<
        // 60 and 2 << 60.
        int len=5;
        roots=new RootElement[len];
        for(int i=0;i<len;i++){
            roots[i]=new RootElement(doc,(long) i << 60);
        }
    }

    public boolean isCopySection(long offset0, long offset1) {
        return true;
    }

    @Override
    public boolean isRemoveJoinPre(long offset, long soffset, DocumentEvent evt, short status) {
        // Only statuses 101 and 111 suppress joining with the preceding element.
        return status != 101 && status != 111;
    }

    public boolean isValid() {
        return true;
    }

    @Override
    public void postPaste(long offset, ClipItem item) {

    }

    @Override
    public void postRemove(long start, long end){
        // Tables are merged only when the removal start lands on a boundary.
        if (ElementTreeUtil.isBoundary(doc, start, 0L)){
            TableUtils.mergeAdjacentTables(doc, start, 0L);
        }
    }

    @Override
    public String preInsertString(long offset, String str, AttributeSet2 attr) {
        // 插入单个换行符或制表符时应用颜色设置
        if (str != null && str.length() == 1 && (str.charAt(0) == '\n' || str.charAt(0) == '\r' || str.charAt(0) == '\t')) {
            ColorOptions.getInstance().apply(attr, doc);
        }

        // 末尾不是换行符且处于链接范围段落时，补上段落换行符
        if(str.endsWith("\n") || str.endsWith("\r")){

        } else if(LinkRangeUtil.isLRPara(doc, offset)) {
            str += "\n";
        }
        return str;
    }

    @Override
    public void prevPaste(long offset, ClipItem item) {

    }

    @Override
    public void removeSection(long startsparator, long endsparator) {
    }

    @Override
    public void replace(long offset, long length, String text, AttributeSet2 attr) {
        // The removal runs first, so the new text is inserted at the offset where the removed text
        // began.
        doc.remove(offset,length);
        doc.insertString(offset, text, attr);
    }

    public void replace(Paragraph newElement) {
    }

    /**
     * 重新设置范围段落的起始行数
     */
    protected void resetRangeStartRow(int index){
        if(roots != null){
            for(int i=0;i<roots.length;i++){
                if (roots[i] != null){
                    // Root i gets row index + i; with 101 the rows are 101 to 105.
                    roots[i].row=index+i;
                }
            }
        }
    }
    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();
        // Assumes all five roots exist, as intRoots creates them.
        sb.append("{WP:").append(roots[0]).append(roots[ 1]).append(roots[2]).append(roots[3]).append(roots[4]).append("}");
        return sb.toString();
    }

    /**根据{@link DocumentEvent}中的信息更新节点值。*/
    @Override
    public void updateComposeElement(DocumentEvent evt,
                                     ComposeElement element) {
        NodeInfo info= evt.getNodeInfo();
        if (info == null){
            return;
        }
        long offset=evt.getOffset();
        // The start row comes from the node info unless an element is given, in which case the
        // element's own start paragraph row is used.
        int paraRow = info.getStartIndex();
        if(element != null){
            paraRow  = element.getStartParaRow(doc);
        }
        // The difference between new spans and old children is the number of rows to shift. For
        // example, 3 spans replacing 1 child shift the following rows by 2, and no shift happens
        // when the counts match.
        int value = info.getSpans().length - info.getChildren().length;
        if (value != 0){
            int startRow = WpTextUtils.getRangeRow2(doc, offset);
            int endRow = WpTextUtils.findColumnByParaRow(doc, paraRow, offset);
            WpTextUtils.shiftElementRows(doc, startRow, endRow, value, false); // choice: range row and column of the paragraph, as shiftElementRows takes them
        }
    }
    /**
     * Presents one root as a Paragraph whose children are the range cells in its range row, with a
     * remembered index to speed up repeated lookups.
     */
    protected final class RootElement implements Paragraph{
        DoorsRecord sheet;
        Document2 doc;
        long offset;
        int row;
        /**
         * Set only for the roots starting at 1 << 60 and 2 << 60; for these, index stepping skips
         * null cells.
         */
        boolean hasGapCell;
        /** 上次获取的元素的索引位置。*/
        private int cachedChildIndex;
        protected RootElement(Document2 doc,long offset) {
            this.doc = doc;
            this.sheet=doc.getSysSheet();
            this.offset=offset;
            this.row= getRangeRow(offset);
            // The row assigned here is replaced by resetRangeStartRow once all roots exist.
            hasGapCell = offset == 1152921504606846976L || offset == 2305843009213693952L;
        }

        public void release(){
            this.doc=null;
            this.sheet=null;
        }

        @Override
        public int getAddress(Document2 doc) {
            return row;
        }

        @Override
        public AttributeSet2 getAttributes() {
            // The root uses the document itself as its attribute set, and its attribute ID is read
            // from and written to the document.
            return (AttributeSet2) doc;
        }

        @Override
        public short[] getAttributes(Document2 doc) {
            return null;
        }

        @Override
        public short[] getAttributesForFC(Document2 doc) {
            return null;
        }

        @Override
        public int getAttrsID() {
            return doc.getAttrsID();
        }

        @Override
        public byte getBidiDirection(Document2 doc) {
            return (byte) doc.getAttributeStyleManager().getDocLanguageType(this);
        }

        @Override
        public Paragraph getChild(Document2 doc, long offset) {
            return getChildOfIndex(doc,getChildIndex(doc,offset));
        }

        @Override
        public long getChildIndex(Document2 doc, long offset) {
            final int siz=AuxSheetUtil.getRowCount(sheet, row);
            int init=0;
            int end= siz;
            int lindex= cachedChildIndex;
            // The cached cell is checked first. If the offset falls inside it, that index is
            // returned directly; otherwise the search is narrowed to the side of the cache where
            // the offset lies.
            if(lindex >=0 && lindex<siz){
                Paragraph last= (Paragraph) sheet.getCell(row,lindex);
                if (last != null){
                    final long soff=last.getStartOffset(doc);
                    final long eoff=last.getEndOffset(doc);
                    if(soff <=offset && offset < eoff){
                        return lindex;
                    }else if(offset >=soff){
                        init=lindex+1;
                    }else{
                        init=0;
                        end=lindex;
                    }
                }
            }

            // An empty search window returns its bound. With the cache on the last of 4 cells and
            // an offset past its end, init and end are both 4, so 4 is returned.
            if(init >= end){
                return Math.min(init, end);
            }
            long index=ElementTreeUtil.searchElementIndex(doc, sheet, row, init, end,offset);
            // Only a completed search updates the cache; a direct hit leaves it unchanged.
            cachedChildIndex=(int) index ;
            return index;
        }

        @Override
        public Paragraph getChildOfIndex(Document2 doc, long index) {
            return (Paragraph) sheet.getCell(row, (int) index);
        }

        @Override
        public short getElementType() {
            return 0;
        }

        @Override
        public long getEndIndex(Document2 doc) {
            // Index of the last cell in the range row, or -1 when the row has no cells.
            return AuxSheetUtil.getRowCount(sheet, row)-1;
        }

        @Override
        public long getEndOffset(Document2 doc) {
            // Same path as getAreaEndOffset: the last range, then its end paragraph row minus one
            // at column 0. A missing range or paragraph yields 0.
            int rowCount = AuxSheetUtil.getRowCount(sheet, row);
            ComposeElement range= (ComposeElement) sheet.getCell(row, rowCount-1);
            //此处判断是否为null
            if(range == null){
                return 0;
            }
            int paraRow=range.getEndParaRow(doc);
            //上一个元素的结束行处的起始列位置。
            Paragraph element = (Paragraph) sheet.getCell(paraRow-1, 0);
            //容错
            if (element == null){
                return 0;
            }
            return element.getEndOffset(doc);
        }

        @Override
        public long getLength(Document2 doc) {
            return getEndOffset(doc)-getStartOffset(doc);
        }

        @Override
        public byte getLevel(Document2 doc) {
            return getBidiDirection(doc);
        }

        @Override
        public long getNextIndex(Document2 doc, long curIndex) {
            long ix = curIndex + 1;
            // When no non-null cell follows, the loop stops at the cell count, which is returned.
            if(hasGapCell){
                final long end = getEndIndex(doc)+1;
                for(;ix < end;ix++) {
                    Paragraph child = getChildOfIndex(doc,ix);
                    if(child != null){
                        return ix;
                    }
                }
            }
            return ix;
        }

        @Override
        public short[] getOtherAttr() {
            return null;
        }

        @Override
        public long getPrevIndex(Document2 doc, long curIndex) {
            // If every earlier cell is null, curIndex reaches 0 and -1 is returned. Starting from
            // 3 with cells 2, 1 and 0 empty gives -1.
            if (hasGapCell){
                while(curIndex > 0) {
                    curIndex--;
                    Paragraph child = getChildOfIndex(doc,curIndex);
                    if(child != null){
                        return curIndex;
                    }
                }
            }
            return curIndex - 1;
        }

        @Override
        public DoorsRecord getSheet(Document2 doc) {
            return sheet;
        }

        @Override
        public long getSize(Document2 doc) {
            return row;
        }

        @Override
        public long getStartIndex(Document2 doc) {
            return 0;
        }

        @Override
        public long getStartOffset(Document2 doc) {
            return offset;
        }

        @Override
        public String getText() {
            // Text runs from the root's start offset for the length between its start and end
            // offsets.
            return doc.getTextString(offset, getLength(doc));
        }

        @Override
        public byte getType(Document2 doc) {
            return 1;
        }
        @Override
        public void setAttrsID(int attrsID, Document2 doc) {
            doc.setAttrsID(attrsID);
        }

        @Override
        public void setOtherAttr(short[] attr) {}

        @Override
        public String toString(){
            StringBuilder sb=new StringBuilder();
            sb.append("[root: ");
            // Prints the flag, the root number taken from offset >> 60 and the range row.
            sb.append("hasGapCell:").append(hasGapCell).append(offset>>60).append("rangeRow:").append(row).append("]");
            return sb.toString();
        }
    }
}
