/*
 * A Hashtable that also acts as a Doors record object: its open, save, move and clear hooks do
 * nothing, both clone forms return a shallow Hashtable copy, and getBytes serializes the entries.
 * getBytes runs the before-save hook, writes any bytes CellRangeUtils gives for the flag array,
 * then writes each key followed by its value as tagged data, and finishes with the after-save
 * hook.
 */
package app.doors;

import emo.doors.codec.ByteBuf;
import emo.doors.codec.ArrayCodec;

import java.util.Enumeration;
import java.util.Hashtable;

public class AttributeTable2 extends Hashtable implements DoorsObject {

	private short[] attrFlags;
	
	private Hashtable values;

    /**
     * The default sizing is the same as the other tables in this package: 101 buckets and load
     * factor 0.75.
     */
    public AttributeTable2() {
        this(101, (float) 0.75);
    }

    public AttributeTable2( int initialCapacity) {
        this(initialCapacity, (float) 0.75);
    }

    public AttributeTable2(int initialCapacity, float loadFactor) {
    	super(initialCapacity, loadFactor);
    }

    /**
     * Hashtable.clone copies the bucket structure but not the keys and values, and the attrFlags
     * and values references are shared with the copy.
     */
    public AttributeTable2 copy() {
    	return (AttributeTable2) super.clone();
    }


	@Override
	public void adjustAfterOpen(DoorsRecord rec, int from, int to) {
	}

	@Override
	public void adjustAfterSave(DoorsRecord rec, int from, int to) {
	}

	@Override
	public void adjustBeforeSave(DoorsRecord rec, int from, int to) {
	}

	@Override
	public void clear(DoorsRecord rec, int from, int to) {
	}

	@Override
	public DoorsObject clone(DoorsRecord src, int srcIdx, DoorsRecord dest, int destIdx, int len) {
	    return copy();
	}

	@Override
	public Object clone() {
	    return copy();
	}

	@Override
	public byte[] getBytes(DoorsRecord rec, int cellIndex) {
	    adjustBeforeSave(rec, -1, -1);
	    ByteBuf buf = new ByteBuf();
	    // When CellRangeUtils answers null, no flag bytes come before the entries.
	    byte[] bs = CellRangeUtils.toBytes(attrFlags, rec, cellIndex);
	    if (bs != null) {
	        buf.writeBytes(bs);
	    }
	    // Entries are written in the Hashtable's enumeration order, which depends on the bucket
	    // layout, so two tables with equal content can produce bytes in a different order.
	    Enumeration keys = keys();
	    while (keys.hasMoreElements()) {
	        Object key = keys.nextElement();
	        Object val = get(key);
	        // each entry is written as a type tag (2 = int, 3 = string, 4 = long) followed by its data
	        if (key instanceof Integer) {
                // Each writeInt targets buf.size-4, the four bytes just reserved, so the tag and
                // the int key land back to back; a long takes a four-byte tag plus eight data
                // bytes.
                buf.reserve(4);
                ArrayCodec.writeInt(buf.buffer, buf.size-4, 2);
                buf.reserve(4);
                ArrayCodec.writeInt(buf.buffer, buf.size-4, ((Integer)key).intValue());
            } else if (key instanceof String) {
                buf.reserve(4);
                ArrayCodec.writeInt(buf.buffer, buf.size-4, 3);
                bs = ArrayCodec.encodeString((String)key);
                buf.writeBytes(bs);
            } else if (key instanceof Long) {
                buf.reserve(4);
                ArrayCodec.writeInt(buf.buffer, buf.size-4, 4);
                buf.reserve(8);
                ArrayCodec.writeLong(buf.buffer, buf.size-8, ((Long)key).longValue());
            } else {
            	// A key of any other type gets neither tag nor data; its value is still written
            	// next, and only the console message and stack trace record the skip.
            	System.out.println("Not supported type: "+key.getClass().getName());
            	Thread.dumpStack();
            }
	        if (val instanceof Integer) {
                buf.reserve(4);
                ArrayCodec.writeInt(buf.buffer, buf.size-4, 2);
                buf.reserve(4);
                ArrayCodec.writeInt(buf.buffer, buf.size-4, ((Integer)val).intValue());
            } else if (val instanceof String) {
                buf.reserve(4);
                ArrayCodec.writeInt(buf.buffer, buf.size-4, 3);
                bs = ArrayCodec.encodeString((String)val);
                buf.writeBytes(bs);
            } else if (val instanceof Long) {
                buf.reserve(4);
                ArrayCodec.writeInt(buf.buffer, buf.size-4, 4);
                buf.reserve(8);
                ArrayCodec.writeLong(buf.buffer, buf.size-8, ((Long)val).longValue());
            } else {
                System.out.println("Not supported type: "+val.getClass().getName());
                Thread.dumpStack();
            }
	    }
	    adjustAfterSave(rec, -1, -1);
	    return buf.toByteArray();
	}

	@Override
	public int getDoorsObjectType() {
		return 0x630000;
	}

	@Override
	public int getInternalType() {
		return 0x400000;
	}

	@Override
	public int getSharedAttrIndex() {
		return 0;
	}

	@Override
	public void prepareMove(DoorsRecord src, int srcIdx, DoorsRecord dest, int destIdx, int length, int mode) {
	}

}
