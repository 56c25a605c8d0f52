/*
 * Bookmark is a named text range stored as two document position ids, which a Document2 resolves
 * to long offsets through getPosition and moves through setPosition. Flags and extra keyed
 * integers (hide, print, read-only, id, field type, removed, doc field list) live in the short
 * array others and are read and written through AttributeTextBuilder. As a DoorsObject it can be
 * cloned into another record, which merges its shared attribute index between attribute tables and
 * copies the rows that special entries of others refer to. getBytes writes others, the two ids,
 * the name, the type and, for attribute types of 8 and up, the encoded attribute.
 */
package emo.wp.funcs.bookmark;

import app.doors.AttributeTable;
import app.doors.CellRangeUtils;
import app.doors.ColorScheme;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import emo.doors.codec.ArrayCodec;
import emo.doors.codec.ByteBuf;
import emo.doc.model.Document2;
import emo.autosave.RecordStream;
import emo.simpletext.model.SimpleAttributeSet;
import app.ui.widget.FormatAttributes;
import emo.wp.funcs.docfield.DocFieldHandler;
import emo.wp.model.AttributeTextBuilder;

public class Bookmark implements DoorsObject {

	/**
	 * Position id, not an offset; getStart(Document2) turns it into an offset. The Document2
	 * constructor fills it from createPosition, while the int constructors store the given value
	 * as is.
	 */
	private int start;
	private int end;
	private String name;
	private int type;
	
	/**
	 * Keyed extra values; clone(...) walks it in groups of three shorts, the first being a code
	 * checked by CellRangeUtils.isSpecialCode.
	 */
	private short[] others;

	/**
	 * Index into an attribute table; merged only when getAttrType() is above 0, which is never the
	 * case here unless getAttrType is overridden.
	 */
	private int sharedAttrIndex;
	
	private transient Object[] toolTip;
	
	/**
	 * Not written by getBytes; it is set only through the setFontAttr methods.
	 */
	private transient FormatAttributes fontAttr;
	
	public Bookmark() {
	}
	
	public Bookmark(int start, int end, String name, int type, long lext) {
		super();
		this.start = start;
		this.end = end;
		this.name = name;
		this.type = type;
	}

	public Bookmark(int position, String name, long lext) {
	    this(position, position, name, 0, lext);
    }

	/**
	 * Creates fresh positions in doc for both offsets, so the bookmark follows later edits through
	 * those ids.
	 */
	public Bookmark(long start, long end, String name, int type, Document2 doc) {
        this.start = doc.createPosition(start, false);
        this.end = doc.createPosition(end, false);
        this.name = name;
        this.type = type;
    }


    @Override
    public Object clone() {
        // The shallow copy would share others with the source, so the array is cloned, letting
        // flag changes on the copy leave the original alone. The attribute index is reset to 0
        // rather than carried over.
        try {
        	Bookmark ne = (Bookmark) super.clone();
        	if (others != null) {
        		ne.others = others.clone();
        	}
        	ne.setAttrIndexDirectly(0);
        	return ne;
        } catch (CloneNotSupportedException ex) {
            return null;
        }
	}
	
	public void refClone(DoorsRecord sheets, int family, ColorScheme scheme, int row) {

    }

    @Override
    public DoorsObject clone(DoorsRecord fromSheets, int fromRow, DoorsRecord toSheets, int toRow, int count) {
    	
    	// The index is read before clone(), because clone() resets the copy's index to 0.
    	int attrType = getAttrType();
    	int attrIndex = getSharedAttrIndex();
    	short[] others2 = others == null ? null : others.clone();
    	
        Bookmark copy = (Bookmark) clone();
        AttributeTable fromTable = fromSheets.getAttributeTable();
        AttributeTable toTable = toSheets.getAttributeTable();
        
    	// With getAttrType() at 0 here, this merge is skipped and the copy keeps index 0.
    	if (attrType > 0) {
    		attrIndex = AttributeTable.mergeAtWithDefault(fromTable, toTable, attrType, attrIndex, count);
    		copy.setSharedAttrIndex(fromTable, toTable, attrIndex, count, count);
    	}
    	
    	if (others == null) return copy;
    	
    	DoorsRecord sh1 = getOtherSheet(fromSheets);
    	DoorsRecord sh2 = getOtherSheet(toSheets);
    	
    	// For each special triple, the row that the last two shorts point to is copied from the
    	// source's related sheet to the target's related sheet, and the new row is written back
    	// into the copy's array at i + 1.
    	for (int i = 0, n = others2.length; i < n; i += 3) {
            if (CellRangeUtils.isSpecialCode(others2[i])) {
                int row2 = CellRangeUtils.copyRow(sh1, CellRangeUtils.packRef(others[i + 1], others[i + 2]), sh2, -1, count);
                CellRangeUtils.setInt(others2, i + 1, row2);
            }
        }
    	copy.others = others2;
    	return copy;
	}

    protected DoorsRecord getOtherSheet(DoorsRecord sheets) {
		return sheets.getRelatedSheet();
	}

    @Override
    public int getSharedAttrIndex() {
        return this.sharedAttrIndex;
    }
    
	/**
	 * Same table for both sides of the merge.
	 */
	public final void setSharedAttrIndex(AttributeTable attr, int value, int from, int amount) {
		setSharedAttrIndex(attr, attr, value, from, amount);
	}
	
	public final void setSharedAttrIndex(AttributeTable table1, AttributeTable table2, int newVal, int from, int amount) {

		int type = getAttrType();
		if (type > 0) {
			sharedAttrIndex = AttributeTable.mergeAttribute(type, sharedAttrIndex, from, table1, type, newVal, amount, table2);
		}
	}
    
    /**
     * Sets the index without any table merge; clone() and setFontAttr rely on this.
     */
    public void setAttrIndexDirectly(int index) {
    	sharedAttrIndex = index;
    }

    public int getAttrType() {
        return 0;
    }
    
    public String getName() {
        return name;
    }

    public int getStart() {
        return start;
    }

    public long getStart(Document2 doc) {
        return doc.getPosition(start);
    }

    public int getTypeForObject() {
        return type;
    }

    public long getStartPosition(Document2 doc) {
        return getStart(doc);
    }

    public long getEndPosition(Document2 doc) {
        return getEnd(doc);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStart(int start) {
        this.start = start;
    }

    /**
     * Moves the existing position id to the new offset; the start field itself keeps the same id.
     */
    public void setStart(long start, Document2 doc) {
        doc.setPosition(this.start, start);
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public void setEnd(long end, Document2 doc) {
        doc.setPosition(this.end, end);
    }

    public int getEnd() {
        return end;
    }

    public long getEnd(Document2 doc) {
        return doc.getPosition(end);
    }

    /**
     * For names that begin with DocFieldHandler.symbol, drops the first character and cuts at the
     * first symbol_2. With a one-character symbol, symbol + "abc" + symbol_2 + "x" gives "abc".
     * Any other name is returned whole.
     */
    public String getShowText() {
        if (name.startsWith(DocFieldHandler.symbol)) {
            String ret = name.substring(1);
            int index = ret.indexOf(DocFieldHandler.symbol_2);
            if (index != -1) {
                ret = ret.substring(0, index);
            } 
            return ret;
        }
        return name;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Raw types 0 and 10 both report as 0, so callers that filter on type 0 also pick up type 10.
     */
    public int getType() {
    	int t = type;
    	if (t == 0 || t == 10) {
    		return 0;
    	}
    	return t;
    }

    /**
     * Rough size: 16 for the four ints, 4 per name character, 2 per short in others.
     */
    public long getDoorsObjectSize(int family) {
        int size = 4 * 4;
        if (name != null)
            size += name.length() * 4;
        if (others != null)
            size += others.length * 2;
        return size;
    }
    
    @Override
    public int getInternalType() {
        return 3735552;
    }
    
    @Override
    public int getDoorsObjectType() {
        return 3735552;
    }
    
    @Override
    public void adjustBeforeSave(DoorsRecord sheets, int start, int end) {
    }

    @Override
    public void adjustAfterOpen(DoorsRecord sheets, int start, int end) {
    }

    @Override
    public void adjustAfterSave(DoorsRecord sheets, int start, int end) {
    }

    @Override
    public void clear(DoorsRecord sheets, int start, int end) {
    }
    
    @Override
    public void prepareMove(DoorsRecord from, int family, DoorsRecord to, int toRow, int fromRow, int count) {
    }
    
    public long readContent(RecordStream in, long len, DoorsRecord sheets, int startRow, int rowCount) {
    	return -1;
    }
    
    public long writeContent(RecordStream out, DoorsRecord sheets, int startRow, int rowCount) {
    	return -1;
    }
    
	public long adjustDOORSAddress(int srcFamily, int srcRow, int desFamily, int desRow, long l) {
    	return -1;
    }
    
    @Override
    public byte[] getBytes(DoorsRecord sheets, int family) {
        // Both adjust hooks are empty here, so the -1 bounds have no effect in this class.
        adjustBeforeSave(sheets, -1, -1); 
        ByteBuf buf = new ByteBuf();
        byte[] bs = CellRangeUtils.toBytes(others, sheets, family);
        if (bs != null)
            buf.writeBytes(bs);
        // reserve(4) grows the buffer, and the int is written into those last four bytes. start
        // and end go out as position ids, not offsets.
        buf.reserve(4);
        ArrayCodec.writeInt(buf.buffer, buf.size - 4, start);
        buf.reserve(4);
        ArrayCodec.writeInt(buf.buffer, buf.size - 4, end);
        bs = ArrayCodec.encodeString(name);
        if (bs != null)
            buf.writeBytes(bs);
        buf.reserve(4);
        ArrayCodec.writeInt(buf.buffer, buf.size - 4, type);
        
        AttributeTable map = sheets.getAttributeTable();
        // Attribute bytes are appended only for types 8 and above; with getAttrType() at 0, no
        // attribute is written here.
        if (getAttrType() >= 8) {
        	bs = map.encodeAttribute(getAttrType(), getSharedAttrIndex(), true, family);
        	if (bs != null) {
        		buf.writeBytes(bs);
        	}
        }

        adjustAfterSave(sheets, -1, -1);
        return buf.toByteArray();
    }

	public long getCompatibleIndex() {
		return -10000;
	}

	public void setCompatibleIndex(long l) {
	}

    public void setFontAttr(FormatAttributes fontAttr) {
        this.fontAttr = fontAttr;
    }
    
    public FormatAttributes getFontAttr(){
        return fontAttr;
    }
    
    /**
     * Converts the format attributes into a SimpleAttributeSet via DocFieldHandler, adds them to
     * the document's attribute pool and stores the returned pool index directly. A null argument
     * adds null to the pool.
     */
    public void setFontAttr(Document2 doc, FormatAttributes condFontAttr) {
        this.fontAttr = condFontAttr;
        SimpleAttributeSet tempAttrSet = condFontAttr == null ? null : new SimpleAttributeSet();
        if (condFontAttr != null) {
            tempAttrSet = DocFieldHandler.getCustomFieldAttrs(doc, condFontAttr, tempAttrSet);
        }
        setAttrIndexDirectly(doc.getAttributeStyleManager().addAttrToPool(tempAttrSet == null ? null : tempAttrSet.getAttributes(doc), 268435470));
    }

    public final short[] getOthers() {
        return others;
    }

    public final void setOthers(short[] others) {
        this.others = others;
    }

    /**
     * 设置或覆盖隐藏书签
     * @param 如果为true，隐藏书签，反之不隐藏
     */
    public void setHide(boolean hide) {
        // Stored as 1 or 0 under its key; getHide reads an absent key as not hidden.
        setOthers(AttributeTextBuilder.setIntValue(getOthers(), 16451, hide? 1 : 0));
    }

    /**
     * 取得书签是否隐藏，true 隐藏，false 未隐藏
     */
    public boolean getHide() {
        // AttributeTextBuilder.getIntValue yields Integer.MIN_VALUE when the key is absent, so
        // that value means "never set".
        int hide = AttributeTextBuilder.getIntValue(getOthers(), 16451);
        if(hide == Integer.MIN_VALUE){
            return false;
        }else{
            return hide == 1? true : false;
        }
    }

    /**
     * 设置或覆盖打印书签；默认是打印，如果没有设置取得的返回true；
     * @param 如果为true，设置打印，反之不打印
     */
    public void setPrint(boolean print) {
        setOthers(AttributeTextBuilder.setIntValue(getOthers(), 16452, print? 1 : 0));
    }

    /**
     * 取得书签是否打印，true 打印，false 不打印
     */
    public boolean getPrint() {
        int print = AttributeTextBuilder.getIntValue(getOthers(), 16452);
        // Unset means printed, unlike the other flags, which default to false.
        if(print == Integer.MIN_VALUE){
            return true;
        }else{
            return print == 1? true : false;
        }
    }

    /**
     * 设置或覆盖只读书签
     * @param 如果为true，只读书签，反之非只读
     */
    public void setReadonly(boolean readonly) {
        setOthers(AttributeTextBuilder.setIntValue(getOthers(), 16453, readonly? 1 : 0));
    }

    /**
     * A read-only mark on an empty range (start equals end) throws IllegalArgumentException;
     * clearing read-only is allowed on any range.
     */
    public void setReadonly(boolean readonly, Document2 doc) {
        if(getStart(doc) == getEnd(doc) && readonly){
            throw new IllegalArgumentException("start == end");
        }else{
            setOthers(AttributeTextBuilder.setIntValue(getOthers(), 16453, readonly? 1 : 0));
        }
    }

    /**
     * 取得书签是否为只读状态
     */
    public boolean getReadonly() {
        int readonly = AttributeTextBuilder.getIntValue(getOthers(), 16453);
        if(readonly == Integer.MIN_VALUE){
            return false;
        }else{
            return readonly == 1? true : false;
        }
    }

    /**
     * Returns -1 when no field type has been stored.
     */
    public int getFieldType() {
        int id = AttributeTextBuilder.getIntValue(getOthers(), 16561);
        if(id != Integer.MIN_VALUE){
            return id;
        }else{
            return -1;
        }
    }

    public void setFieldType(int type) {
        setOthers(AttributeTextBuilder.setIntValue(getOthers(), 16561, type));
    }

    /**
     * Returns -1 when no id has been stored.
     */
    public int getId() {
        int id = AttributeTextBuilder.getIntValue(getOthers(), 16560);
        if(id != Integer.MIN_VALUE){
            return id;
        }else{
            return -1;
        }
    }

    public void setId(int id) {
        setOthers(AttributeTextBuilder.setIntValue(getOthers(), 16560, id));
    }

    /**
     * 取得书签是否为删除状态
     */
    public boolean isRemove() {
        // An absent key reads as removed, so a new bookmark counts as removed until
        // setRemove(false) is called.
        int remove = AttributeTextBuilder.getIntValue(getOthers(), 16646);
        if(remove == Integer.MIN_VALUE){
            return true;
        }else{
            return remove == 0? false : true;
        }
    }
    
    /**
     * 设置或覆盖删除书签
     * @param 如果为true，是否为删除状态，反之不是
     */
    public void setRemove(boolean remove) {
        setOthers(AttributeTextBuilder.setIntValue(getOthers(), 16646, remove? 1 : 0));
    }

    /**
     * Each string is stored in the system sheet's attribute table, and the array of their ids is
     * stored as one more entry; only that entry's index goes into others. A null or empty list
     * drops the key if it is present.
     */
    public void setDocFieldList(Document2 doc, String[] docFieldList) {
        if(docFieldList != null && docFieldList.length > 0){
            AttributeTable tab = doc.getSysSheet().getAttributeTable();
            int[] oids = new int[docFieldList.length];
            for (int i = 0; i < oids.length; i++) {
                oids[i] = tab.setValue(docFieldList[i], 536870966);
            }
            int index = tab.setValue(oids, 536870967);
            setOthers(AttributeTextBuilder.setIntValue(getOthers(), 16649, index));
        }else{
            if(AttributeTextBuilder.hasValue(getOthers(), 16649)){
                setOthers(AttributeTextBuilder.clearValue(getOthers(), 16649));
            }
        }
    }

    /**
     * Reverses setDocFieldList: the stored index gives the id array, and each id gives one string.
     * Returns null when the table has no array or the array is empty.
     */
    public String[] getDocFieldList(Document2 doc) {
        int index = AttributeTextBuilder.getIntValue(getOthers(), 16649);
        String[] docFieldList = null;
        Object value = doc.getSysSheet().getAttributeTable().getObjectAt(536870967, index);
        if(value != null){
            int[] oids = (int[]) value;
            if(oids != null && oids.length > 0){
                docFieldList = new String[oids.length];
                for (int i = 0; i < oids.length; i++) {
                    docFieldList[i] = (String) doc.getSysSheet().getAttributeTable().getObjectAt(536870966, oids[i]);
                }
            }
        }
        return docFieldList;
    }

    /**
     * True when the system sheet's attribute table returns an object for the stored list index.
     */
    public boolean hasDocFieldList(Document2 doc) {
        int index = AttributeTextBuilder.getIntValue(getOthers(), 16649);
        Object value = doc.getSysSheet().getAttributeTable().getObjectAt(536870967, index);
        return value == null ? false : true;
    }

}
