/*
 * A cell that carries, besides the value handled by Cell, an index into a workbook's shared
 * attribute library. It behaves as an immutable value: the setters return this object when nothing
 * changes and otherwise ask CellCache for a cell holding the new value and index. Cloning into
 * another workbook remaps the index into the target book's library. Serialisation appends the
 * encoded attribute to the bytes Cell writes, and the internal type is chosen from the runtime
 * class of the cell value.
 */
package emo.sheet;

import emo.book.model.CellAttribute;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.commonkit.CellCache;
import app.doors.AttributeTable;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import emo.doors.codec.ByteBuf;

public class MergeMarker extends Cell {

    int attrIndex;

    public MergeMarker () {
        super((Object) null);
    }

    public MergeMarker (int index, boolean b) {
        super();
        attrIndex = index;
    }

    public MergeMarker(Object value, int index) {
        this.value = value;
        attrIndex = index;
    }

    public DoorsObject clone(DoorsRecord record, int row, DoorsRecord target, int row2, int col2){
        return clone(record, row, target, row2, col2, false);
    }

    /**
     * The index is only remapped when source and target belong to different workbooks, because it
     * is only meaningful inside its own book's library; within one book the original index is
     * reused as is.
     */
    public DoorsObject clone(DoorsRecord record, int row, DoorsRecord target, int row2, int col2, boolean filter){
        Cell cell = (Cell) super.clone(record, row, target, row2, col2, filter);
        Workbook book = record.getOwner().getWorkBook();
        Workbook book2 = target.getOwner().getWorkBook();
        int at = attrIndex;
        if(book != book2){
            // Different books: map the attribute into the target book's library.
            int ai = AttributeTable.mergeAtWithDefault(book.getSharedAttrLib(), book2.getSharedAttrLib(), 268435484, attrIndex, 0);
            at = book2.getLibSet().addAttr(ai, book.getLibSet().cellAt(attrIndex));
        }
        return (DoorsObject) cell.setAttrIndex(at);
    }

    public Object clone(){
        return super.clone();
    }

    public CellAttribute cloneAttribute() {
        return CellCache.getCellWithAttr(null, attrIndex);
    }

    public CellAttribute delExtAttrValue(int i) {
        return this;
    }

    public void dispose(){
        super.dispose();
    }

    public boolean equals(Object obj) {
        return super.equals(obj) && this.attrIndex == ((MergeMarker) obj).attrIndex;
    }

    public int getAttrIndex(){
        return attrIndex;
    }

    public int getAttrType() {
        return 268435484;
    }

    public byte[] getBytes(DoorsRecord record, int version) {
        byte[] bytes = super.getBytes(record, version);
        ByteBuf buf = new ByteBuf();
        if(bytes != null){
            buf.writeBytes(bytes);
        }
        // The attribute block follows the Cell bytes, and either part is skipped when its encoder
        // returns null.
        byte[] ab = record.getOwner().getAttrStore().encodeAttribute(268435484, attrIndex, false, version);
        if(ab!=null){
            buf.writeBytes(ab);
        }
        return buf.toByteArray();
    }

    public int getDoorsObjectType(){
        return 2822144;
    }

    public int getExtAttrValue(int attrType) {
        return Integer.MAX_VALUE;
    }

    /**
     * A Long that survives narrowing to int gets 0x9804, any other Long 0x9802: 5L gives 0x9804,
     * while 3000000000L has a different intValue and gives 0x9802. Values of none of the tested
     * classes, including null, fall back to the object type.
     */
    public int getInternalType() {
        Object v = getCellValue();
        if (v instanceof Long) {
            Long l = (Long) v;
            if (l.longValue() == l.intValue())
                return 0x9804;
            else
                return 0x9802;
        } else if (v instanceof Double) {
            return 0x9806;
        } else if (v instanceof ValueWrapper)
            return 0x9808;
        else if(v instanceof String) {
            return 0x980d;
        }
        return 2822144;
    }

    public int getSharedAttrIndex(){
        return attrIndex;
    }

    public int getType(){
        return 1;
    }

    /**
     * Blank allows any index below 1, but isEmpty requires exactly -1, so a cell with index 0 and
     * a blank value counts as blank yet not empty.
     */
    public boolean isBlank(){
        return super.isBlank() && attrIndex<1;
    }

    public boolean isEmpty(){
        return super.isEmpty() && attrIndex==(-1);
    }

    /**
     * Returns this when the index is unchanged; otherwise the current value is paired with the new
     * index through the cache.
     */
    public CellAttribute setAttrIndex(int index){
        if(index!=attrIndex){
            return CellCache.getCellWithAttr(value, index);
        }
        return this;
    }

    public CellAttribute setCell(Object value, int attrIndex){
        // Values are compared by reference, so an equal but distinct value object still causes a
        // cache lookup.
        if(value!=getCellValue() || attrIndex!=this.attrIndex)
            return CellCache.getCellWithAttr(value, attrIndex);
        return this;
    }

    public CellAttribute setCellValue(Object value) {
        if (value != getCellValue()) {
            return CellCache.getCellWithAttr(value, attrIndex);
        }
        return this;
    }

    public CellAttribute setExtAttrValue(int attrType, int value) {
        // Extended attributes are handled by a StyledCell built from the same value and index, and
        // its result is what the caller receives.
        return new StyledCell(getCellValue(), attrIndex).setExtAttrValue(attrType, value);
    }

    public String toString() {
        return super.toString() + ",attribute index:" + attrIndex;
    }
}
