/*
 * Composite element spanning a block of rows in a DoorsRecord sheet, with a child Paragraph in
 * column 0 of each row and ParagraphElement text from column 1 on. Its formatting is a shared
 * attribute id in the document record cache under attribute type 268435468, plus an others array
 * of key/value triples such as the position id under key 2 and a counter under key 16291. Offset
 * queries read the children's offsets, and getChildIndex caches the last row it found.
 * setDataByPointer registers the element in row 23 of the sheet, and dispose clears that entry for
 * type 350.
 */
package emo.simpletext.model;

import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import app.doors.AttributeTable;
import app.doors.CellRange;
import app.doors.CellRangeUtils;
import app.doors.Disposable;
import app.doors.DoorsBaseObject;
import app.doors.DoorsDocument;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import emo.doors.codec.ArrayCodec;
import emo.doors.codec.ByteBuf;
import emo.interfacekit.lookup.PackedTable;

public class ComposeElement extends CellRange implements Disposable, Paragraph {
    /**
     * Id of this element's shared attribute set in the record cache, looked up under attribute
     * type 268435468.
     */
    private int shareAttr;
    /**
     * Flat triples of key, high short and low short, read by PackedTable.lookup and written by
     * AttributeUtils.setAttr; it is null when no extra attributes are held.
     */
    private short others[];
    private short type;
    private transient DoorsRecord sheet; // 所属表
    /**
     * Row last returned by getChildIndex; it is checked first on the next lookup, so nearby
     * offsets skip the search.
     */
    private transient int cacheIndex; // 缓存的索引号，最后一次位置
    /**
     * Scratch slots indexed by key and grown by setTempData; they are not written by getBytes and
     * are dropped on clone and dispose.
     */
    private transient Object[] tempData; // 临时的数据对象
    /**
     * Makes setDataByPointer use addPaintCell instead of addCell when it registers the element in
     * row 23.
     */
    private transient boolean isPaintEle;

    public ComposeElement() {

    }

    public ComposeElement(DoorsRecord sheet, int startParaRow, int endParaRow, int shareAttrID, short type,
            int entityBookmarkID) {
        this(sheet, startParaRow, endParaRow, shareAttrID, type);
        // The bookmark id goes under key 2 of others, the same key getPositionID reads; -1 writes
        // nothing.
        if (entityBookmarkID != -1) {
            this.others = AttributeUtils.setAttr(others, 2, entityBookmarkID);
        }
    }

    public ComposeElement(DoorsRecord mSheet, int startParaRow, int endParaRow, int shareAttrID, short type) {
        this(mSheet, startParaRow, endParaRow, shareAttrID, type, false);
    }

    public ComposeElement(DoorsRecord mSheet, int startParaRow, int endParaRow, int shareAttrID, short type,
            boolean isPaintEle) {
        this.sheet = mSheet;
        // The stored end row is inclusive, so endParaRow is converted by ele2Range: paragraph rows
        // 4 to 7 exclusive give a stored end row of 6. The record cache call below passes -1 for
        // the old attribute, unlike setAttrsID, which passes the old id.
        this.set(startParaRow, -1, ele2Range(endParaRow), -1);
        this.shareAttr = shareAttrID;
        this.type = type;
        this.isPaintEle = isPaintEle;
        // 设置共享属性的引用
        mSheet.getDocument().getRecordCache().replaceInt(-1, -1, -1, 268435468, shareAttrID,
                this.sheet.getSheetIndex());
    }

    /**
     * Converts an exclusive paragraph end row to the inclusive range end; range2Ele undoes it, so
     * 8 becomes 7 and back.
     */
    private static int ele2Range(int endParaRow) {
        return endParaRow - 1;
    }

    /**
     * Scans others in steps of three for key 16362. In revision view modes 2 and 3 the two shorts
     * after that key are packed into the attribute id to use. In any other mode, or when the key
     * is absent, the shared id is returned. For example, a triple (16362, 0, 5) in mode 2 gives
     * packToInt(0, 5).
     */
    private int getAttrsID_Revision(int mode) {
        int sharedAttrIndex = getSharedAttrIndex();
        short[] others = getOtherAttr();
        if (others != null) {
            for (int i = 0; i < others.length; i = i + 3) {
                if (others[i] == 16362) {
                    if (mode == 2 || mode == 3) {
                        return AttributeUtils.packToInt(others[i + 1], others[i + 2]);
                    }
                }
            }
            return sharedAttrIndex;
        } else {
            return sharedAttrIndex;
        }
    }

    private boolean isDeepClone() {
        // Only element types 350 and 10000 have their child rows copied by clone.
        return getElementType() == 350 || getElementType() == 10000;
    }

    /**
     * 返回本元素在第23行中的列号，不存在时返回-1
     */
    private int isExist(DoorsRecord sheet) {
        // Compares by identity across every column of row 23, so an equal but distinct element is
        // not found.
        int cols = sheet.getColumnCount(23);
        for (int i = 0; i < cols; i++) {
            if (this == sheet.getCell(23, i)) {
                return i;
            }
        }
        return -1;
    }

    private static int range2Ele(int endParaRow) {
        return endParaRow + 1;
    }

    @Override
    public void adjustAfterOpen(DoorsRecord sheet, int row, int col) {
        // The sheet field is transient, so it is restored here after loading.
        this.sheet = sheet;
    }

    /**
     * 重建共享属性的引用
     */
    public void assignSharedAttr() {
        // Registers shareAttr with the record cache again, for example after setAttrsID(int)
        // changed only the field. It does nothing when the sheet has no document.
        DoorsDocument doc = sheet.getDocument();
        if (doc != null) {
            doc.getRecordCache().replaceInt(-1, -1, -1, 268435468, shareAttr, sheet.getSheetIndex());
        }
    }

    public void changeSC(int sc) {
        // Adds a signed delta to the counter under key 16291.
        setSc(getSc() + sc);
    }

    @Override
    public void clear(DoorsRecord sheet, int row, int col) {
        CellRangeUtils.clearRange(sheet, this, col);
    }

    /**
     * 清理临时数据
     */
    public void clearTempData() {
        if (tempData == null) {
            return;
        }
        for (int i = 0; i < tempData.length; i++) {
            tempData[i] = null;
        }
        tempData = null;
    }

    @Override
    public DoorsObject clone(DoorsRecord fromSheet, int fromRow, DoorsRecord toSheet, final int toRow,
            final int flag) {
        return clone(fromSheet, fromRow, toSheet, toRow, flag, false);
    }

    public ComposeElement clone(DoorsRecord fromSheet, int fromRow, DoorsRecord toSheet, final int toRow, final int flag,
            boolean onlyShapeAttr) {
        final ComposeElement ele = (ComposeElement) super.clone();

        // Reset to 0 because setSharedAttrIndex merges into the clone's current id, which would
        // otherwise still be the source's id.
        ele.shareAttr = 0;
        if (others != null) {
            ele.others = others.clone();
        }

        // 复制共享属性，并建立引用
        final AttributeTable from = fromSheet.getDocument().getRecordCache();
        final AttributeTable to = toSheet.getDocument().getRecordCache();
        // mergeAtWithDefault carries the source attribute set from the source cache into the
        // target cache, and the result is merged into the clone's id.
        ele.setSharedAttrIndex(from, to, AttributeTable.mergeAtWithDefault(from, to, 268435468, shareAttr, flag), flag,
                flag);
        // others is rebuilt by copyWithFlag against the target owner, replacing the plain array
        // copy made above.
        ele.others = CellRangeUtils.copyWithFlag(others, fromSheet, toSheet.getOwner(), flag);
        ele.sheet = toSheet;

        // Child rows are deep-copied only for types 350 and 10000, only when more than shape
        // attributes are wanted, and only when the flag's kind is not 3.
        if (isDeepClone() && !onlyShapeAttr && DoorsBaseObject.getFlag(flag) != 3) {
            int row = getStartParaRow(null);
            int endRow = getEndParaRow(null);
            int rows = getRowCount();

            // 创建对应的空行
            toSheet.insertRows(ele, rows, fromSheet.getRows(row, endRow));

            // 填充子元素的数据
            int start = ele.getStartParaRow(null);
            // Copies every cell of each source row into the matching new row, where source row i
            // maps to start + i - row. With source rows 10 to 12 and a new block starting at 40,
            // row 11 fills row 41.
            for (int i = row; i < endRow; i++) {
                int cols = fromSheet.getColumnCount(i);
                int toi = start + i - row;
                for (int j = 0; j < cols; j++) {
                    toSheet.setCell(toi, j,
                            CellRangeUtils.cloneValue(fromSheet.getCell(i, j), fromSheet, i, toSheet, toi, flag));
                }
            }

            // 更新新元素在目标表中的指针
            if (ele.getElementType() != 10000) {
                // Registers the clone in row 23 of the target sheet; type 10000 elements are not
                // registered.
                ele.setDataByPointer(null, toSheet);
            }
        }
        // The shallow copy shares tempData, so only the clone's reference is cleared.
        ele.tempData = null;// 清理掉
        return ele;
    }

    public short[] cloneOtherAttr() {
        // Returns others with its references adjusted within this element's own sheet.
        return CellRangeUtils.adjustRefs(others, sheet, sheet, -1);
    }

    public int cloneShareAttr() {
        final AttributeTable from = sheet.getDocument().getRecordCache();
        // Runs the same merge clone uses, with this sheet's cache as both source and target. It
        // returns the resulting id and leaves shareAttr unchanged.
        return AttributeTable.mergeAtWithDefault(from, from, 268435468, shareAttr, -1);
    }

    public void decreaseSC(int sc) {
        // Subtracts from the key-16291 counter; getSc reads a negative stored value as 0.
        setSc(getSc() - sc);
    }

    @Override
    public void dispose() {
        // Type 350 elements first remove their row-23 entry, found through the column stored in
        // the TextRangeElement child.
        if (getElementType() == 350) {
            int index = getOffsetCol();
            if (index >= 0) {
                sheet.setCell(this.getRangeRow(), index, null);
            }
        }
        if (sheet == null) {
            return;
        }
        // A positive counter under key 16291 stops disposal here, so the rows, sheet and others
        // are kept.
        if (getSc() > 0) {
            return;
        }

        // 清除引用计数
        if (getRowCount() > 0 && CodeClassifier.getValue(sheet, getStartRow(), 0) != null) {
            CodeClassifier.clearRowSpan(sheet, this, getStartRow(), getRowCount());
        }
        sheet = null;
        others = null;
        clearTempData();
    }

    public void dispose(Document2 document2) {

    }

    @Override
    @Deprecated
    public int getAddress(Document2 doc) {
        // Returns the row index of the element's start offset, found through ElementFactory.
        return ElementFactory.findRowIndexByOffset(doc, getStartOffset(doc));
    }

    @Override
    public int getAttrType() {
        return 268435468;
    }

    @Override
    public AttributeSet2 getAttributes() {
        // The element serves as its own attribute set.
        return this;
    }

    @Override
    public short[] getAttributes(Document2 mDoc) {
        // Looks up the revision-view attribute id first. If the table has no attributes for that
        // id, it falls back to the plain shared id.
        AttributeTable table = mDoc.getSharedAttrLib();
        short attr[] = table.getAttrs(268435468, this.getAttrsID_Revision(mDoc.getRevisionViewMode()));
        if (attr == null) {
            attr = table.getAttrs(268435468, this.getSharedAttrIndex());
        }
        return attr;
    }

    @Override
    public short[] getAttributesForFC(Document2 doc) {
        // When others has entries, it is combined with the shared attributes through
        // mergeAttrArray.
        short[] attr = doc.getSharedAttrLib().getAttrs(268435468, getSharedAttrIndex());
        if (others != null && others.length > 0) {
            return AttributeUtils.mergeAttrArray(attr, others);
        } else {
            return attr;
        }
    }

    @Override
    public int getAttrsID() {
        return shareAttr;
    }

    public int getAttrsID(Document2 mDoc) {
        return getAttrsID_Revision(mDoc.getRevisionViewMode());
    }

    @Override
    public byte getBidiDirection(Document2 mDoc) {
        int direction = mDoc.getAttributeStyleManager().getDirection(this);
        return (byte) direction;
    }

    @Override
    public byte[] getBytes(DoorsRecord sheet, int flag) {
        // 保存之前调整
        adjustBeforeSave(sheet, -1, -1);

        // The layout is the range superclass bytes, then the encoded shared attribute set, then
        // others, then the type. adjustBeforeSave and adjustAfterSave run around this encoding.
        final ByteBuf buf = new ByteBuf();
        byte bytes[] = super.getBytes(sheet, flag);
        if (bytes != null) {
            buf.writeBytes(bytes);
        }
        bytes = sheet.getDocument().getRecordCache().encodeAttribute(268435468, shareAttr, true, flag);
        buf.writeBytes(bytes);

        bytes = CellRangeUtils.toBytes(others, sheet, flag);
        if (bytes != null) {
            buf.writeBytes(bytes);
        }

        // reserve adds two bytes that writeShort fills at size - 2, so the type is always the last
        // two bytes.
        buf.reserve(2);
        ArrayCodec.writeShort(buf.buffer, buf.size - 2, type);

        // 保存之后，恢复状态
        adjustAfterSave(sheet, -1, -1);
        return buf.toByteArray();
    }

    @Override
    public Paragraph getChild(Document2 document2, long childIndex) {
        // Maps the offset to a row through getChildIndex, then returns column 0 of that row.
        int index = (int) getChildIndex(document2, childIndex);
        return (Paragraph) sheet.getCell(index, 0);
    }

    @Override
    public long getChildIndex(Document2 doc, long offset) {
        // Tries the cached row first; a hit returns at once, and a miss narrows the search to the
        // rows after or before it. For example, with children in rows 5 to 9 and the cache on row
        // 7 covering offsets 100 to 120, offset 130 sets start to 8 and offset 50 sets end to 7.
        int start = getStartParaRow(doc);
        int end = getEndParaRow(doc);
        int i = cacheIndex;
        if (start <= i && i < end) {
            final Paragraph e = (Paragraph) sheet.getCell(i, 0);
            final long startOffset = e.getStartOffset(doc);
            final long endOffset;
            final int nextIndex = i + 1;
            // A child's end is taken as the next child's start, so only the last row uses its own
            // end offset.
            if (nextIndex < end) {
                endOffset = ( (Paragraph) sheet.getCell(nextIndex, 0) ).getStartOffset(doc);
            } else {
                endOffset = e.getEndOffset(doc);
            }

            // 未命中缓存时，只在缓存位置之后或之前的区间中查找
            if (startOffset <= offset && offset < endOffset) {
                return i;
            } else if (offset >= startOffset) {
                start = nextIndex;
            } else {
                end = i;
            }
        }

        // When narrowing leaves no rows, the row before end is returned. For example, the cache on
        // the last row 9 with a larger offset gives start 10 and end 10, so the result is 9.
        if (start >= end) {
            return end - 1;
        }
        // Searches only the remaining rows and stores the found row as the new cache.
        i = cacheIndex = ElementTreeUtil.findRowIndex(doc, sheet, start, end, offset);
        return i;
    }

    @Override
    public Paragraph getChildOfIndex(Document2 document2, long index) {
        // The index is used directly as the sheet row, unlike getChild, which takes an offset.
        return (Paragraph) sheet.getCell((int) index, 0);
    }

    public int getDoorsObjectSize() {
        // The size is a fixed 18 plus 4 per entry of others, so six entries give 42.
        int size = 18;
        if (others == null) {
            size += 0;
        } else {
            size += others.length * 4;
        }
        return size;
    }

    @Override
    public int getDoorsObjectType() {
        return 995328;
    }

    @Override
    public short getElementType() {
        return type;
    }

    @Override
    public long getEndIndex(Document2 doc) {
        // The last child row, one before the exclusive end row.
        return getEndParaRow(doc) - 1;
    }

    @Override
    public long getEndOffset(Document2 doc) {
        try {
            // The element ends where its last child in column 0 ends.
            return ( (Paragraph) sheet.getCell(getEndParaRow(doc) - 1, 0) ).getEndOffset(doc);
        } catch (Exception e) {
            String message = "" + sheet;
            if (sheet != null) {
                for (int i = getStartParaRow(doc); i < getEndParaRow(doc); i++) {
                    int row = CodeClassifier.getSuperRowAt(sheet, i);
                    // A super row count of 0 marks an empty row and stops the scan.
                    if (row == 0) {
                        message += ";行:" + i + "数据空!";
                        break;
                    } else {
                        for (int j = 0; j < row; j++) {
                            Object t = (Object) CodeClassifier.getValue(sheet, i, 0);
                            if (!(t instanceof Paragraph)) {
                                message += ";行:" + i + "列:" + j + "数据不正确" + e;
                            }
                        }
                    }
                }
            } else {
                message += ";根据Sheet ID ， Sheet 取不到!";
            }

            throw new IllegalStateException(message);
        }
    }

    public int getEndParaRow(Document2 doc) {
        return range2Ele(getEndRow());
    }

    public String getFirstText() {
        // Reads only column 1 of the first row, returning null when that cell is empty.
        int startParaRow = getStartParaRow(null);
        ParagraphElement paragraphElement = (ParagraphElement) sheet.getCell(startParaRow, 1);
        return paragraphElement != null ? paragraphElement.getText() : null;
    }

    @Override
    public int getInternalType() {
        return 995328;
    }

    @Override
    public long getLength(Document2 doc) {
        // Both ends are recomputed through the children on each call.
        return getEndOffset(doc) - getStartOffset(doc);
    }

    @Override
    public byte getLevel(Document2 doc) {
        return getBidiDirection(doc);
    }

    public long getLocation(Document2 document2) {
        // The position id under key 2 is turned into an offset by document2.getPM().
        int positionID = PackedTable.lookup(others, 2);
        return document2.getPM().getOffset(positionID);
    }

    @Override
    public long getNextIndex(Document2 document2, long index) {
        return index + 1;
    }

    public int getOffsetCol() {
        // Returns the row-23 column recorded in the first TextRangeElement child. It returns -1
        // when there is no sheet or no such child.
        if (sheet == null) {
            return -1;
        }
        int startParaRow = getStartParaRow(null);
        int endParaRow = getEndParaRow(null);
        Object offsetNote;
        for (int i = startParaRow; i < endParaRow; i++) {
            offsetNote = sheet.getCell(i, 0);
            if (offsetNote instanceof TextRangeElement) {
                return ( (TextRangeElement) offsetNote ).getStartRow();
            }
        }
        return -1;
    }

    @Override
    public short[] getOtherAttr() {
        return others;
    }

    public int getPositionID() {
        return PackedTable.lookup(others, 2);
    }

    @Override
    public long getPrevIndex(Document2 document2, long index) {
        return index - 1;
    }

    public int getRangeRow() {
        // The sheet row where elements register themselves; isExist, setDataByPointer and dispose
        // all use it.
        return 23;
    }

    public int getSc() {
        // A negative lookup result is read as 0.
        int sc = PackedTable.lookup(others, 16291);
        return sc < 0 ? 0 : sc;
    }

    @Override
    public int getSharedAttrIndex() {
        return shareAttr;
    }

    public DoorsRecord getSheet() {
        return sheet;
    }

    @Override
    public DoorsRecord getSheet(Document2 mDoc) {
        return sheet;

    }

    @Override
    public long getSize(Document2 mDoc) {
        // Packs the start row into the high 32 bits and the exclusive end into the low bits, so
        // rows 3 to 7 give 0x0000000300000007.
        long start = getStartParaRow(mDoc);
        int end = getEndParaRow(mDoc);
        return end + (start << 32);
    }

    @Override
    public long getStartIndex(Document2 document2) {
        return getStartParaRow(document2);
    }

    @Override
    public long getStartOffset(Document2 doc) {
        try {
            // The element starts where its first child starts. Failures build the same diagnostic
            // as getEndOffset, plus a note for a missing cell on a NullPointerException.
            return ( (Paragraph) sheet.getCell(getStartParaRow(doc), 0) ).getStartOffset(doc);
        } catch (Exception e) {
            String message = "" + sheet;
            if (sheet != null) {
                for (int i = getStartParaRow(doc); i < getEndParaRow(doc); i++) {
                    int row = CodeClassifier.getSuperRowAt(sheet, i);
                    if (row == 0) {
                        message += ";行:" + i + "数据空!";
                        break;
                    } else {
                        for (int j = 0; j < row; j++) {
                            Object t = (Object) CodeClassifier.getValue(sheet, i, 0);
                            if (!(t instanceof Paragraph)) {
                                message += ";行:" + i + "列:" + j + "数据不正确" + e;
                            }
                        }
                    }
                }
            } else {
                message += ";根据Sheet ID ， Sheet 取不到!";
            }
            if (e instanceof NullPointerException) {
                message += ";行:" + getStartParaRow(doc) + "列:" + 0 + "数据不存在" + e;
            }

            throw new IllegalStateException(message);
        }
    }

    public int getStartParaRow(Document2 doc) {
        // The paragraph start row equals the range start row; only the end row is shifted by one.
        return this.getStartRow();
    }

    public Object getTempData(int key) {
        // A key beyond the current array gives null rather than an exception.
        if (tempData != null && tempData.length > key) {
            return tempData[key];
        } else {
            return null;
        }
    }

    /**
     * 获取整个段落的文本
     */
    @Override
    public String getText() {
        // Joins every non-null cell from column 1 on in each row; column 0 holds the child
        // paragraph and is skipped.
        final StringBuffer text = new StringBuffer();
        int startParaRow = getStartParaRow(null);
        int endParaRow = getEndParaRow(null);
        for (int row = startParaRow; row < endParaRow; row++) {
            int columnCount = sheet.getColumnCount(row);
            for (int col = 1; col < columnCount; col++) {
                ParagraphElement paragraphElement = (ParagraphElement) sheet.getCell(row, col);
                if (paragraphElement != null) {
                    paragraphElement.getText();
                    text.append(paragraphElement.getText());
                }
            }
        }
        return text.toString();
    }

    /**
     * 获取整个段落的文本，第一行从第3列开始
     *
     * @param isWithSign
     *            是否包含内部对象标识
     */
    public String getTextWithOutHead(boolean isWithSign) {
        final StringBuffer text = new StringBuffer();
        int startParaRow = getStartParaRow(null);
        int endParaRow = getEndParaRow(null);
        // k counts the rows done, so only the first row starts at column 3, skipping its columns 1
        // and 2.
        int k = 0;
        for (int row = startParaRow; row < endParaRow; row++) {
            int columnCount = sheet.getColumnCount(row);
            int col = 1;
            if (k == 0) {
                col = 3;
            }
            for (; col < columnCount; col++) {
                ParagraphElement paragraphElement = (ParagraphElement) sheet.getCell(row, col);
                if (paragraphElement != null) {
                    // With isWithSign, each cell that carries others gets a marker before its
                    // text.
                    if (isWithSign) {
                        if (paragraphElement.getOthers() != null) {
                            text.append("<对象>");
                        }
                    }
                    text.append(paragraphElement.getText());
                }
            }
            k++;
        }
        return text.toString();
    }

    @Override
    public byte getType(Document2 document2) {
        return 2;
    }

    public void increaseSC(int sc) {
        setSc(sc + getSc());
    }

    /*
     * 是否只包含一行且该行只有一个文本
     */
    public boolean isOnlyOneText() {
        int endParaRow = getEndParaRow(null);
        int startParaRow = getStartParaRow(null);
        // True only for a single row whose super row count is 2.
        return (endParaRow - startParaRow == 1)
                && CodeClassifier.getSuperRowAt(sheet, this.getStartParaRow(null)) == 2;
    }

    public boolean isPaintEle() {
        return isPaintEle;
    }

    @Override
    public void prepareMove(DoorsRecord fromSheet, int fromRow, DoorsRecord toSheet, int toRow, int flag, int len) {
        super.prepareMove(fromSheet, fromRow, toSheet, toRow, flag, len);
        // Keeps sheet pointing at the destination after a move, so later cell lookups use it.
        this.sheet = toSheet;
    }

    public void setAttributes(SimpleAttributeSet set, DoorsRecord sheet) {
        final short[] attrs = set.getAttributes(null);
        AttributeTable table = sheet.getDocument().getRecordCache();
        // A set with no attributes leaves shareAttr unchanged.
        if (attrs == null) {
            return;
        }
        // Each triple is packed into an int and written into the shared attribute set, and
        // shareAttr takes the id that setInt returns each time.
        for (int i = 0; i < attrs.length; i = i + 3) {
            short index = attrs[i];
            int value = PackedTable.pack(attrs[i + 1], attrs[i + 2]);
            shareAttr = table.setInt(268435468, shareAttr, index, value);
        }

    }

    public void setAttrsID(int value) {
        // Changes only the field; the record cache is not updated, unlike setAttrsID(int,
        // Document2) or assignSharedAttr.
        shareAttr = value;
    }

    @Override
    public void setAttrsID(int value, Document2 doc) {
        // Passes the old id and the new id to the record cache before storing the new one; without
        // a document, only the field changes.
        DoorsDocument document = sheet.getDocument();
        if (document != null) {
            document.getRecordCache().replaceInt(268435468, shareAttr, sheet.getSheetIndex(), 268435468, value,
                    this.sheet.getSheetIndex());
        }
        shareAttr = value;
    }

    /**
     * 设置数据到ELE指针
     */
    public int setDataByPointer(Document2 doc) {
        // Updates the existing row-23 slot if there is one, otherwise appends one. The column is
        // then written into the TextRangeElement children through setOffsetCol, so getOffsetCol
        // can find it.
        int index = isExist(sheet);
        int row = this.getRangeRow();
        if (index >= 0) {
            this.sheet.setCell(row, index, this);
        } else {
            if (this.isPaintEle) {
                index = this.sheet.addPaintCell(row, this);
            } else {
                index = this.sheet.addCell(row, this);
            }
        }
        this.setOffsetCol(index);
        // doc.addParaEndOffset is called only when a document is given.
        if (doc != null) {
            doc.addParaEndOffset(doc, this);
        }
        return index;
    }

    public int setDataByPointer(Document2 doc, DoorsRecord sheet) {
        // Works like setDataByPointer(Document2) but registers in the given sheet rather than the
        // element's own; clone uses it for the target sheet.
        int index = isExist(sheet);
        int row = this.getRangeRow();
        if (index >= 0) {
            // 更新
            sheet.setCell(row, index, this);
        } else {
            if (this.isPaintEle) {
                index = sheet.addPaintCell(row, this);
            } else {
                index = sheet.addCell(row, this);
            }
        }
        this.setOffsetCol(index);
        if (doc != null) {
            doc.addParaEndOffset(doc, this);
        }
        return index;
    }

    public void setElementType(short type) {
        this.type = type;
    }

    public void setEndParaRow(int endParaRow) {
        // Converts the exclusive paragraph end to the inclusive range end, so 8 is stored as 7.
        setEndRow(ele2Range(endParaRow));
    }

    public void setOffsetCol(int value) {
        int startParaRow = getStartParaRow(null);
        int endParaRow = getEndParaRow(null);
        Object offsetNote;
        // Writes the value into every TextRangeElement child, while getOffsetCol reads only the
        // first one.
        for (int i = startParaRow; i < endParaRow; i++) {
            offsetNote = sheet.getCell(i, 0);
            if (offsetNote instanceof TextRangeElement) {
                ( (TextRangeElement) offsetNote ).setStartRow(value, sheet);
            }

        }
    }

    @Override
    public void setOtherAttr(short[] others) {
        // Stores a copy, so later changes to the caller's array do not reach this element.
        if (others != null) {
            this.others = new short[others.length];
            System.arraycopy(others, 0, this.others, 0, others.length);
        } else {
            this.others = null;
        }
    }

    public void setPaintEle(boolean isPaintEle) {
        this.isPaintEle = isPaintEle;
    }

    public void setPositionID(int positionID) {
        // Writes the position id under key 2, the key that getPositionID and getLocation read.
        AttributeUtils.setAttr(others, 2, positionID);
    }

    public void setSc(int value) {
        // Stores the counter under key 16291 that getSc reads, keeping the array setAttr returns.
        others = AttributeUtils.setAttr(others, 16291, value);
    }

    public final void setSharedAttrIndex(final AttributeTable from, final AttributeTable to, final int newProps,
            final int flag, final int fromSheet) {
        // Merges newProps from the source table into the current shareAttr in the target table and
        // stores the resulting id.
        shareAttr = AttributeTable.mergeAttribute(268435468, shareAttr, flag, from, 268435468, newProps, fromSheet, to);
    }

    public void setSheet(DoorsRecord sheet) {
        this.sheet = sheet;
    }

    public void setStartParaRow(int startParaRow) {
        this.setStartRow(startParaRow);
    }

    /**
     * 按key保存临时数据
     * 
     * @param key
     *            编号
     * @param value
     *            任意对象
     */
    public void setTempData(int key, Object value) {
        // Grows the array to exactly key + 1 slots, keeping the old values; key 4 on an empty
        // store gives five slots.
        if (tempData == null || tempData.length <= key) {
            Object[] object = new Object[key + 1];
            if (tempData != null) {
                System.arraycopy(tempData, 0, object, 0, tempData.length);
            }
            tempData = object;
        }
        tempData[key] = value;
    }

    @Override
    public String toString() {
        // Shows the sheet index, the paragraph row range and the shared id, then column 0 of each
        // row.
        String str = "[" + sheet.getSheetIndex() + "(" + getStartParaRow(null) + "-" + getEndParaRow(null) + ")" + "attr: "
                + shareAttr + "]";

        for (int i = getStartParaRow(null); i < getEndParaRow(null); i++) {
            Object object = (Object) CodeClassifier.getValue(sheet, i, 0);
            str += object == null ? "null" : object.toString();
        }
        return str;
    }

}
