/*
 * Represents a text range as packed start and end positions plus a shared attribute index and an
 * extra `others` attribute array. `getType` returns 0 when `others` carries key 16048 and the
 * auxiliary sheet has rows at 89, and 3 otherwise. For type 0, offsets, lengths and child lookups
 * are derived from the linked table model's rows through `ElementTreeUtil`. For type 3 they come
 * straight from `startPos` and `endPos`. The `clone` methods copy the linked table model and
 * several int-array attributes into the target sheet's attribute library, and `getBytes` saves
 * only `startPos`.
 */
package emo.simpletext.model;

import emo.book.model.SheetView;
import app.table.model.TableModel;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.commonkit.font.FontCache;
import app.doors.AttributeTable;
import app.doors.DoorsBaseObject;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import emo.doors.codec.ArrayCodec;
import emo.doors.codec.ByteBuf;
import emo.interfacekit.table.TableUtils;
import emo.system.ErrorLog;

/**
 * 文本范围对象，存储对象在主文档中的起始位置与结束位置。
 * 位置的高4位为类型号，第32位起为行号，低32位为偏移量。
 * 同时实现父对象、子对象的定位功能。
 */
public class TextRangeElement extends ParagraphElement {
    private long startPos;
    /**
     * Marked `transient`, so Java serialization skips it, and `getBytes` does not write it either;
     * only `startPos` is saved.
     */
    private transient long endPos;

    /**
     * Leaves both positions at zero and no shared attribute bound.
     */
    public TextRangeElement(){
    }

    public TextRangeElement(int sharedAttrIndex, long start, long end, Document2 document) {
        DoorsRecord sheet = document.getSysSheet();
        startPos = start;
        endPos = end;
        // Both positions are stored exactly as passed, and the shared attribute index is bound in
        // the sys sheet's library with the sys sheet index as both sheet arguments.
        setSharedAttrIndex(sheet.getOwner().getSharedAttrLib(), sharedAttrIndex,
                sheet.getSheetIndex(), sheet.getSheetIndex());
    }

    /**
     * 计算范围的起始与结束偏移量；范围关联表格模型时，逐段累加其中各段的长度并传给子范围。
     */
    private void computeOffsets(DoorsRecord sheet, long start, long end) {
        // Object list 89 holds table models, and `others` key 16048 selects which one. Without a
        // model, this range simply takes `start`/`end`. With a model, every nested range in the
        // table is positioned one after another.
        TableModel tableModel = (TableModel) sheet.getObject(89,
                emo.interfacekit.lookup.PackedTable.lookup(getOtherAttr(), 16048));
        if (tableModel != null) {
            int startCellRow = tableModel.getStartRow(), endCellRow = tableModel.getEndRow();
            int startCellCol = tableModel.getStartCol(), endCellCol = tableModel.getEndCol();
            int sheetID = tableModel.getSheetID();
            DoorsRecord cellSheet = sheet.getOwner().getSheet(sheetID);
            // The leaf rows of the table live in the sheet whose ID is the cell sheet's ID plus
            // 100000.
            DoorsRecord leafSheet = sheet.getOwner().getSheet(sheetID+100000);
            for (int cellRow = startCellRow; cellRow <= endCellRow; cellRow++) {
                for (int cellCol = startCellCol; cellCol <= endCellCol; cellCol++) {
                    Object obj = ((SheetView)cellSheet).getCellValue(cellRow, cellCol);
                    if (obj!=null && obj instanceof ComposeElement) {
                        final ComposeElement composeElement = (ComposeElement) obj;
                        int startRow = composeElement.getStartParaRow(null);
                        int endRow = composeElement.getEndParaRow(null);
                        // `endRow` is exclusive, so a compose element spanning rows 4..6 visits
                        // rows 4 and 5.
                        for (int row = startRow; row < endRow; row++) {
                            // Column 0 of each leaf row must hold a `TextRangeElement`; the cast
                            // fails otherwise.
                            TextRangeElement range = (TextRangeElement) CodeClassifier.getValue(leafSheet, row, 0);
                            // The nested range receives the running positions before this row's
                            // length is added. With `start` = `end` = 10 and rows of 3 and 5
                            // characters, the first range gets (10,10) and the second (13,13).
                            range.computeOffsets(sheet, start, end);
                            long rangeEnd = 0;
                            TableModel ft = (TableModel) sheet.getObject(89,
                                    emo.interfacekit.lookup.PackedTable.lookup(range.getOtherAttr(), 16048));
                            // A nested range that has its own table advances by that table's whole
                            // length instead of counting its leaf characters.
                            if (ft != null) {
                                long size = ft.getLength(sheet);
                                start += size;
                                end += size;
                            } else {
                                // Columns 1..count of the row hold the leaves; only
                                // `TextLeafElement` values add their raw character count.
                                int count = CodeClassifier.getSuperRowAt(leafSheet, row);
                                for (int i = 0; i < count; i++) {
                                    Object leafElem = CodeClassifier.getValue(leafSheet, row, i + 1);
                                    if (leafElem instanceof TextLeafElement) {
                                        rangeEnd += ((TextLeafElement) leafElem).getCharsRaw().length;
                                    }
                                }
                                // `start` and `end` move by the same amount, so their gap is kept
                                // for each successive range.
                                start += rangeEnd;
                                end += rangeEnd;
                            }
                        }
                    }
                }
            }
        } else {
            this.startPos = start;
            this.endPos = end;
        }
    }

    public int getViewAttrIndex(Document2 document) {
        // Chooses between the shared and the other attribute index according to the document's
        // revision view mode.
        return AttributeUtils.getSharedOrOtherAttr(this, document.getRevisionViewMode());
    }

    public long getStartPos(){
        return startPos;
    }



    public DoorsObject cloneForPaste(DoorsRecord fromSheet, int fromRow, DoorsRecord toSheet, int toRow, int newAuxSheetID, TableModel model, int tableIndex, int rowIndex) {
        // Keeps this element's own `others`, since `tre.others` is rewritten below and the source
        // lookups must read the originals.
        short[] others = this.others;
        TextRangeElement tre = (TextRangeElement) super.clone(fromSheet, fromRow, toSheet, toRow, newAuxSheetID);
        // The table model is copied only when the shared attributes map key -311 to 0.
        // `clonePartTable` copies just the part selected by `tableIndex` and `rowIndex`.
        if(emo.interfacekit.lookup.PackedTable.lookup(fromSheet.getOwner().getSharedAttrLib().getShorts(268435469, getSharedAttrIndex()), -311) == 0){
            int idx = emo.interfacekit.lookup.PackedTable.lookup(tre.others, 16048);
            if(idx >= 0){
                DoorsRecord oldAux = getOtherSheet(fromSheet);
                DoorsRecord newAux = getOtherSheet(toSheet);
                if (oldAux == null || newAux == null) {
                    ErrorLog.logException(new Exception("从ft的Auxsheet得不到FTModel所在的sheet，请与FT联系"));
                }
                TableModel model1 = (TableModel) oldAux.getObject(89, idx);
                if(model1 != null) {
                    idx = newAux.addObject(89, model1.clonePartTable(fromSheet, toSheet, tableIndex, rowIndex));
                    // The clone's key 16048 is repointed to the model's new index in the target
                    // aux sheet.
                    tre.others = AttributeUtils.setAttr(tre.getOtherAttr(), 16048, idx);
                }
            }
        }

        if (others == null) {
            return tre;
        }
        // Key 32735 indexes an int array in the source library. A negative lookup means no array
        // and leaves the clone as is.
        int rel = emo.interfacekit.lookup.PackedTable.lookup(others, 32735);
        int[] ext = rel < 0 ? null : (int[]) fromSheet.getOwner().getSharedAttrLib().getObjectAt(536870967, rel);
        if (ext != null) {
            // The array is copied before storing, so the target library gets its own instance, and
            // `setValue` returns its index there.
            int[] nonRel = new int[ext.length];
            System.arraycopy(ext, 0, nonRel, 0, ext.length);
            int newIdx = toSheet.getOwner().getSharedAttrLib().setValue(nonRel, 536870967);
            tre.others = AttributeUtils.setAttr(tre.others, 32735, newIdx);
        }
        return tre;

    }

    /**
     * 设置起始行号（类型号置为5），并重新计算偏移量
     */
    public void setStartRow(int row,DoorsRecord sheet){
        // Bits 32..59 hold the row, so the row must fit in 28 bits. The mask `0xf0000000ffffffffL`
        // keeps the type nibble and the offset and clears the old row. The second mask drops the
        // type so it can be set to 5.
        long f = row ;
        // The end is rewritten only when it lies beyond the start, compared before either value
        // changes.
        if(endPos > startPos){
            long tep = endPos;
            tep &= 0xf0000000ffffffffL;
            tep |= (f << 32);
            tep &= 0xfffffffffffffffL;
            tep |= 5L << 60;
            endPos = tep;
        }
        f <<= 32;
        // Example: row 3 with an offset of 7 gives `(5L<<60)|(3L<<32)|7`.
        f |= (startPos & 0xf0000000ffffffffL);
        f &=0xfffffffffffffffL;
        f |= (5L << 60);
        startPos = f;
        // Recomputation runs after both packed values are set, so a linked table sees the new row
        // in its positions.
        computeOffsets(sheet,this.startPos,this.endPos);
    }



    public void setStartPos(long startPos) {
        this.startPos = startPos;
    }

    public void moveStart(Document2 doc, long newstart) {
        // The end moves by the same delta, so the length is kept. For a table range, cell offsets
        // are then reindexed from the new start.
        long delta = newstart - startPos;
        startPos = newstart;
        endPos += delta;
        if(getType(doc)==0) {
            TableUtils.reindexCellOffsets(TableUtils.loadTableOfParagraph(this,doc), newstart);
        }
    }

    public void applyAttributes(SimpleAttributeSet attr, DoorsRecord sheet) {
        // The attributes come as triples of key, high short and low short. The two shorts are
        // packed into one int before being stored.
        short[] shorts = attr.getAttributes(null);
        AttributeTable source = sheet.getOwner().getSharedAttrLib();
        // A null attribute set returns before anything is changed.
        if (shorts == null)
            return;
        for(int i = 0;i < shorts.length;i += 3){
            short key = shorts[i];
            int value = emo.interfacekit.lookup.PackedTable.pack(shorts[i+1], shorts[i+2]);
            int setAttrIndex = source.setInt(268435469, getSharedAttrIndex(), key, value);
            // Each `setInt` yields a new index, which is rebound at once so the next key builds on
            // the updated set instead of the original one.
            setSharedAttrIndex(source, setAttrIndex, sheet.getSheetIndex(), sheet.getSheetIndex());
        }
    }

    public long getEndPos() {
        return endPos;
    }

    public void setEndPos(long endPos) {
        this.endPos = endPos;
    }

    /**
     * 我们使用起始位置的前32位存储范围起始行号
     */
    public int getStartRow() {
        // The type nibble is dropped before shifting, so the result is the 28-bit row. For
        // `(5L<<60)|(3L<<32)|7` this gives 3.
        return (int) ((startPos&0xfffffffffffffffL)>>32);
    }

    public void extendEnd(long delat){
        endPos += delat;
    }

    @Override
    public DoorsObject clone(DoorsRecord fromSheet, int fromRow, DoorsRecord toSheet, int toRow, int newAuxSheetID) {
        // The source `others` is kept for the lookups below, because `tre.others` is reassigned as
        // each attribute is copied.
        short[] others = this.others;
        TextRangeElement tre = (TextRangeElement) super.clone(fromSheet, fromRow, toSheet, toRow, newAuxSheetID);
        AttributeTable source = fromSheet.getOwner().getSharedAttrLib();
        short[] shareAttr = source.getShorts(268435469, getSharedAttrIndex());
        // The value under key -311 chooses the path. 0 copies the linked table model with
        // `cloneForWP`. -48, together with a present -48 key, strips keys -48 and -311 for certain
        // destination sheets.
        int idx = emo.interfacekit.lookup.PackedTable.lookup(shareAttr, -311);
        if (idx == 0) {
            idx = emo.interfacekit.lookup.PackedTable.lookup(tre.others, 16048);
            if (idx >= 0) {
                DoorsRecord oldAux = getOtherSheet(fromSheet);
                DoorsRecord newAux = getOtherSheet(toSheet);
                if (oldAux == null || newAux == null) {
                    ErrorLog.logException(new Exception("从ft的Auxsheet得不到FTModel所在的sheet，请与FT联系"));
                }
                DoorsBaseObject obj = (DoorsBaseObject) oldAux.getObject(89, idx);
                if (obj != null) {
                    idx = newAux.addObject(89, ((TableModel) obj).cloneForWP(oldAux, 89, newAux, 89, newAuxSheetID));
                    tre.others = AttributeUtils.setAttr(tre.getOtherAttr(), 16048, idx);
                }
            }
        } else if (idx == -48 && emo.interfacekit.lookup.PackedTable.lookup(shareAttr, -48) >= 0) {
            DoorsRecord dstSheet = getOtherSheet(toSheet);
            if (dstSheet != null && dstSheet.getSheetType() != 2) {
                int dstType = dstSheet.getParentSheet().getSheetIndex();
                AttributeTable dstAttrLib = dstSheet.getOwner().getSharedAttrLib();
                tre.getSharedAttrIndex();
                // Only destination parent sheet indices up to 65536, or from 465537 to 475536, get
                // the keys stripped.
                if (dstType <= 65536 || (dstType >= 465537 && dstType <= 475536)) {
                    int inx = dstAttrLib.removeValue(268435469, tre.getSharedAttrIndex(), -48);
                    // If removing -48 returns -1, an empty attribute entry is created first, so
                    // -311 is removed from a valid index.
                    inx = dstAttrLib.removeValue(268435469, inx == -1 ? dstAttrLib.setShortsAt(new short[0], 268435469) : inx, -311);
                    // The stripped set is bound with the new aux sheet ID rather than the source
                    // sheet's.
                    tre.setSharedAttrIndex(dstAttrLib, inx, newAuxSheetID, newAuxSheetID);
                }
            }
        }

        if (others == null) {
            return tre;
        }
        int rel = emo.interfacekit.lookup.PackedTable.lookup(others, 32735);
        int[] ext = rel < 0 ? null : (int[]) fromSheet.getOwner().getSharedAttrLib().getObjectAt(536870967, rel);
        if (ext != null) {
            int[] nonRel = new int[ext.length];
            System.arraycopy(ext, 0, nonRel, 0, ext.length);
            int newIdx = toSheet.getOwner().getSharedAttrLib().setValue(nonRel, 536870967);
            others = AttributeUtils.setAttr(tre.others, 32735, newIdx);
            tre.others = others;
        }
        // The same copy-to-target step is repeated for keys 16042 and 32654. Each reads the
        // `others` just updated, so earlier rewrites are not lost.
        rel = AttributeUtils.getAttrValue(others, 16042);
        ext = rel < 0 ? null : (int[]) fromSheet.getOwner().getSharedAttrLib().getObjectAt(536870967, rel);
        if (ext != null) {
            int[] protec = new int[ext.length];
            System.arraycopy(ext, 0, protec, 0, ext.length);
            int newIdx = toSheet.getOwner().getSharedAttrLib().setValue(protec, 536870967);
            others = AttributeUtils.setAttr(tre.others, 16042, newIdx);
            tre.others = others;
        }
        rel = AttributeUtils.getAttrValue(others, 32654);
        ext = rel < 0 ? null : (int[]) fromSheet.getOwner().getSharedAttrLib().getObjectAt(536870967, rel);
        if (ext != null) {
            int[] permission = new int[ext.length];
            System.arraycopy(ext, 0, permission, 0, ext.length);
            int newIdx = toSheet.getOwner().getSharedAttrLib().setValue(permission, 536870967);
            tre.others = AttributeUtils.setAttr(tre.others, 32654, newIdx);
        }
        return tre;
    }

    /**
     * 设置起始位置，不更新结束位置
     */
    public void resetStartPos(long startPos1) {
        this.startPos = startPos1;
    }

    public void shiftPos(long delta){
        // Both ends move together; the length and the packed row/type bits are unchanged unless
        // the delta carries into them.
        this.startPos += delta;
        this.endPos += delta;
    }

    @Override
    @Deprecated
    public int getAddress(Document2 document) {
        // Finds the row by the current start offset, which for a table range is first recomputed
        // from its rows.
        return ElementFactory.findRowIndexByOffset(document, getStartOffset(document));
    }

    @Override
    public int getAttrType() {
        return 268435469;
    }

    @Override
    public AttributeSet2 getAttributes() {
        return this;
    }

    @Override
    public short[] getAttributes(Document2 document) {
        AttributeTable attrs = document.getSharedAttrLib();
        int attr = AttributeUtils.getSharedOrOtherAttr(this, document.getRevisionViewMode());
        // If the index chosen by view mode has no entry, the plain shared index is used instead.
        short[] rets = attrs.getShorts(268435469, attr);
        if (rets == null) {
            rets = attrs.getShorts(268435469, getSharedAttrIndex());
        }
        return rets;
    }

    @Override
    public short[] getAttributesForFC(Document2 document) {
        short[] rets = document.getSharedAttrLib().getShorts(268435469, this.getSharedAttrIndex());
        // The extra attributes are merged over the shared ones only when `others` is non-empty.
        if (others != null && others.length > 0) {
            rets = AttributeUtils.mergeAttrArray(rets, others);
        }
        return rets;
    }

    @Override
    public int getAttrsID() {
        return getSharedAttrIndex();
    }

    @Override
    public byte getBidiDirection(Document2 document) {
        // Reads the direction from the style manager; `getLevel` returns this same value.
        return (byte) document.getAttributeStyleManager().getDirection(this);
    }

    @Override
    public byte[] getBytes(DoorsRecord sheet,int uid){
        // `adjustBeforeSave` and `adjustAfterSave` bracket the serialization, so any state changed
        // for saving is restored after the bytes are built.
        adjustBeforeSave(sheet,-1,-1);
        ByteBuf buffer = new ByteBuf();
        byte[] res = super.getBytes(sheet,uid);
        if(res != null){
            buffer.writeBytes(res);
        }
        // Only `startPos` is written after the superclass bytes; `endPos` is not saved.
        buffer.reserve(8);
        ArrayCodec.writeLong(buffer.buffer, buffer.size-4,startPos);
        adjustAfterSave(sheet,-1,-1);
        return buffer.toByteArray();
    }

    @Override
    public Paragraph getChild(Document2 doc, long pos) {
        // Child navigation exists only for table ranges (type 0); type 3 ranges throw.
        if(getType(doc)!= 0)
            throw new UnsupportedOperationException();
        TableModel rangeModel = ElementTreeUtil.paragraphOf(doc,this);
        DoorsRecord sheet = ElementTreeUtil.sheetOf(doc,rangeModel);
        return ElementTreeUtil.searchElementInRows(doc, sheet, rangeModel.getStartRow(), rangeModel.getEndRow(), pos);
    }

    @Override
    public long getChildIndex(Document2 document2, long position) {
        if(getType(document2)!= 0)
            throw new UnsupportedOperationException();
        TableModel rangeModel = ElementTreeUtil.paragraphOf(document2,this);
        DoorsRecord sheet = ElementTreeUtil.sheetOf(document2,rangeModel);
        return ElementTreeUtil.searchOffsetInRows(document2, sheet, rangeModel.getStartRow(), rangeModel.getEndRow(), position);
    }
    @Override
    public Paragraph getChildOfIndex(Document2 doc,long index) {
        if(getType(doc)!= 0)
            throw new UnsupportedOperationException();
        TableModel tableModel = ElementTreeUtil.paragraphOf(doc,this);
        DoorsRecord sheet2 = ElementTreeUtil.sheetOf(doc,tableModel);
        // The index packs two cell coordinates: its high 32 bits are passed first and its low 32
        // bits second.
        return CodeClassifier.getCell(sheet2, (int)(index>>32),(int)(index));
    }

    @Override
    public long getDoorsObjectSize(int prevSize) {
        // 16 fixed bytes plus 2 per short in `others`; three extra shorts give 22.
        return 16 + (others == null ? 0 : others.length) * 2;
    }

    @Override
    public int getDoorsObjectType() {
        return 4259840;
    }

    @Override
    public short getElementType() {
        return 111;
    }

    @Override
    public long getEndIndex(Document2 document2) {
        if(getType(document2)!= 0)
            throw new UnsupportedOperationException();
        TableModel rangeModel = ElementTreeUtil.paragraphOf(document2,this);
        DoorsRecord sheet = ElementTreeUtil.sheetOf(document2,rangeModel);
        return ElementTreeUtil.lastElementPosition(document2, sheet, rangeModel.getStartRow(), rangeModel.getEndRow());
    }

    @Override
    public long getEndOffset(Document2 document) {
        // For a table range the end comes from the last row's end offset; otherwise the stored
        // `endPos` is returned as is.
        if(getType(document) == 0) {
            TableModel rangeModel = ElementTreeUtil.paragraphOf(document,this);
            DoorsRecord sheet = ElementTreeUtil.sheetOf(document,rangeModel);
            return ElementTreeUtil.lastEndOffset(document,sheet,rangeModel.getStartRow(),rangeModel.getEndRow());
        }else {
            return endPos;
        }
    }

    @Override
    public int getInternalType() {
        return 4259840;
    }

    @Override
    public long getLength(Document2 document) {
        if(getType(document) == 0) {
            TableModel rangeModel = ElementTreeUtil.paragraphOf(document,this);
            DoorsRecord sheet = ElementTreeUtil.sheetOf(document,rangeModel);
            int startRow = rangeModel.getStartRow();
            int endRow = rangeModel.getEndRow();
            // For type 3 the length is `endPos - startPos`. When both share the same row/type bits
            // these cancel: offsets 7 and 12 under the same row give 5.
            return ElementTreeUtil.lastEndOffset(document,sheet,startRow,endRow)-ElementTreeUtil.firstStartOffset(document,sheet,startRow,endRow);
        }else {
            return endPos - startPos;
        }
    }

    @Override
    public byte getLevel(Document2 document) {
        return getBidiDirection(document);
    }

    @Override
    public long getNextIndex(Document2 doc, long index) {
        if(getType(doc)!= 0)
            throw new UnsupportedOperationException();
        TableModel rangeModel = ElementTreeUtil.paragraphOf(doc,this);
        DoorsRecord sheet = ElementTreeUtil.sheetOf(doc,rangeModel);
        return ElementTreeUtil.nextElementPosition(doc, sheet, rangeModel.getStartRow(), rangeModel.getEndRow(), index);
    }

    @Override
    public short[] getOtherAttr() {
        return others;
    }

    @Override
    protected DoorsRecord getOtherSheet(DoorsRecord sheet){
        int id = sheet.getSheetIndex();
        // Sheets indexed from 165537 up to 199999 have no aux sheet of their own, so their main
        // record's aux sheet is fetched from the owner.
        if (id >= 165537 && id < 199999) {
            int tmpID = sheet.getMainRecord().getSheetIndex();
            return sheet.getOwner().getAuxSheet(tmpID);
        }
        return sheet.getAuxSheet();
    }
    @Override
    public long getPrevIndex(Document2 doc, long index) {
        if(getType(doc)!= 0)
            throw new UnsupportedOperationException();
        TableModel rangeModel = ElementTreeUtil.paragraphOf(doc,this);
        DoorsRecord sheet = ElementTreeUtil.sheetOf(doc,rangeModel);
        return ElementTreeUtil.previousElementPosition(doc, sheet, rangeModel.getStartRow(), rangeModel.getEndRow(), index);
    }

    @Override
    public DoorsRecord getSheet(Document2 document) {
        if(getType(document)!= 0)
            throw new UnsupportedOperationException();
        TableModel rangeModel = ElementTreeUtil.paragraphOf(document,this);
        return ElementTreeUtil.sheetOf(document,rangeModel);
    }

    @Override
    public long getSize(Document2 document) {
        if(getType(document)!= 0)
            throw new UnsupportedOperationException();
        TableModel rangeModel = ElementTreeUtil.paragraphOf(document,this);
        int startRow = rangeModel.getStartRow();
        int endRow = rangeModel.getEndRow();
        // Packs the first row into the high 32 bits and adds the last row: rows 4 and 9 give
        // `(4L<<32)+9`.
        long size = ((long)startRow)<<32;
        size += endRow;
        return size;
    }

    @Override
    public long getStartIndex(Document2 document) {
        if(getType(document)!= 0)
            throw new UnsupportedOperationException();
        TableModel rangeModel = ElementTreeUtil.paragraphOf(document,this);
        DoorsRecord sheet = ElementTreeUtil.sheetOf(document,rangeModel);
        return ElementTreeUtil.firstElementPosition(document, sheet, rangeModel.getStartRow(),rangeModel.getEndRow());
    }

    @Override
    public long getStartOffset(Document2 document) {
        if(getType(document) == 0) {
            TableModel rangeModel = ElementTreeUtil.paragraphOf(document,this);
            DoorsRecord sheet = ElementTreeUtil.sheetOf(document,rangeModel);
            long offset = ElementTreeUtil.firstStartOffset(document,sheet,rangeModel.getStartRow(),rangeModel.getEndRow());
            // The computed offset is cached into `startPos`, replacing any packed row and type
            // bits it held.
            startPos = offset;
        }
        return startPos;
    }

    @Override
    public String getText() {
        throw new UnsupportedOperationException();
    }

    @Override
    public byte getType(Document2 doc) {
        // With no extra attributes the range cannot link to a table and is always type 3.
        if(others == null){
            return 3;
        }
        DoorsRecord auxsheet = doc.getAuxSheet();
        // Type 0 also needs the aux sheet to hold table models at row 89 and key 16048 to be set.
        int size = CodeClassifier.getSuperRowAt(auxsheet,89);
        if(size > 0){
            int attachmentIdx = emo.interfacekit.lookup.PackedTable.lookup(getOtherAttr(), 16048);
            if(attachmentIdx>=0){
                return 0;
            }
        }
        return 3;
    }

    @Override
    public void setAttrsID(int id,Document2 doc) {
        // Rebinding to the same index is skipped, which also avoids the font cache reset.
        if(id==getSharedAttrIndex()){
            return;
        }
        // Cached Latin font data is cleared before the attribute index changes.
        FontCache.resetLatinCache((STAttrStyleManager) null);
        DoorsRecord sheet = doc.getSysSheet();
        AttributeTable lib = sheet.getOwner().getSharedAttrLib();
        setSharedAttrIndex(lib, id, sheet.getSheetIndex(), sheet.getSheetIndex());
    }

    @Override
    public void setOtherAttr(short[] attr) {
        // An empty array is stored as null, so `others` is either null or non-empty when set
        // through here.
        setOthers(attr==null || attr.length!=0?attr:null);
    }

    @Override
    public String toString() {
        try {
            long firstPos = startPos;
            // These locals shadow the fields and hold only the low 32 bits as the offset.
            int startPos = (int) firstPos;
            // The row is printed from 24 bits only. Negative positions, where the type's top bit
            // is set, fail both checks and print row and type as 0.
            int startRow = firstPos >= 0x1_00000000L ? (int) (firstPos >> 32) & 0xFFFFFF : 0;
            int rangeType = firstPos >= 0x1_00000000_000000L ? (int) (firstPos >> 60) : 0;

            long lastPos = endPos;
            int endPos = (int) lastPos;
            int endRow = lastPos >= 0x1_00000000L ? (int) (lastPos >> 32) & 0xFFFFFF : 0;
            int endRangeType = lastPos >= 0x1_00000000_000000L ? (int) (lastPos >> 60) : 0;

            return "{P:"+getSharedAttrIndex()+";("+rangeType +"-"+ startRow+"-" + startPos +
                    ";"+endRangeType+"-"+endRow+"-"+endPos+")}";
        }catch (Exception e){
            // Any failure while formatting is logged, and an empty string is returned.
            ErrorLog.logException(e);
        }
        return "";
    }
}
