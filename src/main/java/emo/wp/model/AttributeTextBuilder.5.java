package emo.wp.model;
import emo.simpletext.model.AttributeUtils;

public class AttributeTextBuilder extends AttributeUtils {


    // Records are triples of shorts; for the listed types the value gets its mask bits set.
    public static short[] applyTypeMasks(final short[] array) {
        for (int i = 0; i < array.length; i += 3) {
            final short type = array[i];
            if (type == 16043 || type == 16040 || type == -320 || type == -396 || type == -319 || type == -318 || type == -365 || type == -361 || type == -359 || type == -296) {
                final int shift = getTypeSize(type);
                final int valueIndex = i + 1;
                // Shift binds looser than minus, so this ORs in ((1 << shift) - 1) << shift; with
                // shift 4 that is 15 << 4, bits 4 to 7.
                setRecordValue(array, valueIndex, packToInt(array[valueIndex], array[i + 2]) | (1 << shift) - 1 << shift);
            }
        }
        return array;
    }


    public static void setRecordValue(short[] array, final int index, int value) {
        app.doors.CellRangeUtils.setInt(array, index, value);
    }


    public static short[] mergeRecords(short[] target, final short[] source) {
        // A source shorter than one record leaves target untouched, so a null target stays null.
        if (source != null && source.length >= 3) {
            if (target == null) {
                target = new short[0];
            }
            for (int i = 0; i < countAttrs(source); ++i) {
                target = appendAttributes(target, getFloatAttr(source, i), getByteAttr(source, i), getHighByteAttr(source, i));
            }
        }
        return target;
    }


    public static short[] setRecord(final short[] array, final int index, final int lowByte) {
        // Multiplying by 10000 and dividing by 100 scales by 100, so 1.5f becomes 150, truncated
        // toward zero.
        int scaled = (int) (getFloatAttr(array, index) * 10000.0f / 100.0f);
        setRecordValue(array, index * 3, scaled);
        // The high byte is kept and only the low byte of the record's third short is replaced.
        array[index * 3 + 2] = (short) ((getHighByteAttr(array, index) << 8) + lowByte);
        return repositionRecord(array, index);
    }


    // Moves the record at the given index to its place in key order.
    public static short[] repositionRecord(final short[] array, final int index) {
        final short[] records = new short[array.length];
        int offset = index * 3;
        final int key = packToInt(array[offset], array[offset + 1]);
        final short value = array[index * 3 + 2];
        System.arraycopy(array, 0, records, 0, index * 3);
        System.arraycopy(array, index * 3 + 3, records, index * 3, array.length - (index + 1) * 3);
        // A zero key matching the first remaining record only overwrites that record's third short
        // and drops the last record, never shrinking below one record.
        if (key == 0 && packToInt(records[0], records[1]) == key) {
            records[2] = value;
            final int newLength = records.length > 3 ? records.length - 3 : 3;
            final short[] result = new short[newLength];
            System.arraycopy(records, 0, result, 0, newLength);
            return result;
        }
        for (int i = 0; i < records.length; i += 3) {
            final int currentKey = packToInt(records[i], records[i + 1]);
            // Inserting before the first larger key keeps ascending order; at the last slot a
            // smaller key is inserted there too, which shifts the final record off the end.
            if (currentKey > key || (i == records.length - 3 && currentKey < key)) {
                System.arraycopy(records, i, records, i + 3, records.length - (i + 3));
                setRecordValue(records, i, key);
                records[i + 2] = value;
                break;
            }
            // An equal nonzero key replaces that record's third short and the array shrinks by one
            // record.
            if (currentKey == key && currentKey != 0) {
                records[i + 2] = value;
                final short[] result = new short[records.length - 3];
                System.arraycopy(records, 0, result, 0, result.length);
                return result;
            }
        }
        return records;
    }


    public static short[] removeRecord(final short[] array, final int offset) {
        // Removing the only record yields null, not an empty array.
        if (array.length == 3) {
            return null;
        }
        final short[] result = new short[array.length - 3];
        System.arraycopy(array, 0, result, 0, offset);
        System.arraycopy(array, offset + 3, result, offset, result.length - offset);
        return result;
    }



    private static void repairAuxSheet(final emo.interfaces.impl.common.Document2 document) {
        final int count = FloatView.getItemCount(document.getAuxSheet(), 50);
        for (int i = 0; i < count; ++i) {
            final Object item = FloatView.getItem(document.getAuxSheet(), 50, i);
            if (item != null && item instanceof short[]) {
                final short[] array = (short[]) item;
                if (getAttrValue(array, -307) == i - 2) {
                    FloatView.setItem(document, document.getAuxSheet(), 50, i, removeAttr(array, -307));
                }
            }
        }
    }

}
