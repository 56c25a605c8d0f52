/*
 * Converts doors objects, boxed and primitive values, and arrays of them to a flat byte layout and
 * back, choosing the layout from an integer type code for each field. On the write side,
 * writeFields walks a ClassDesc's fields in order and writes each value into a pooled ByteBuf,
 * recursing for nested doors objects. encodeObject, encodeArray, encodeObjectArray, encodeValue
 * and encodeScalar each produce a fresh buffer that starts with a header holding a type word and a
 * payload size. On the read side, readFieldsBounded and readFieldsBoundedOrFree call readField
 * once per field, and each call returns the offset just past what it consumed; decodeValue
 * rebuilds values stored in Object-typed fields. No field names are stored, so writer and reader
 * must walk the same ClassDesc field order, and both share a cached per-document stub that is
 * passed to every nested object's adjust hooks.
 */
package emo.doors.codec;

import com.android.a.a.e.af;
import com.android.a.a.x;
import com.java.awt.MediaTracker;

import app.doors.Document2;
import app.doors.DoorsDocument;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import emo.autosave.Record;

import java.lang.reflect.Field;

/**
 * Reads and writes the fields of doors objects, wrapper values and arrays
 * to and from a flat byte layout. Type codes carry an array flag in the
 * bits 0x70000000; the remaining bits name the element type.
 */
public class ObjectCodec {

    // document whose stub record is cached in adjuster
    private DoorsDocument context;

    /**
     * Stub record fetched with rec.getStub for the document held in context. readField,
     * writeFields, encodeArray and encodeObjectArray refetch it when the document changes, when
     * nothing is cached, or when its extra size no longer equals the record's; otherwise the same
     * stub is reused across calls. It is handed unchanged to adjustBeforeSave, adjustAfterSave and
     * adjustAfterOpen on every nested doors object.
     */
    private DoorsRecord adjuster;

    /**
     * Clearing both fields means the next call that gets a non-null Record fetches a new stub,
     * even for the same document, because the context no longer matches and the adjuster is null.
     */
    public void reset() {
        context = null;
        adjuster = null;
    }

    // a count of elements of at least unit bytes each must fit in the bytes left after pos
    private static void requireAvailable(byte[] data, int pos, int count, int unit) {
        // Dividing the remaining bytes by unit, instead of multiplying count by unit, keeps the
        // test free of int overflow for very large counts. Example: with 100 bytes of data, pos 20
        // and unit 8, (100 - 20) / 8 is 10, so a count of 10 passes and 11 throws. A count of zero
        // or less is never checked, so each caller has to handle negative lengths on its own, and
        // a pos past the end only throws when count is positive.
        if (count > 0 && (pos < 0 || pos > data.length || count > (data.length - pos) / unit)) {
            throw new IndexOutOfBoundsException("count " + count + " at " + pos);
        }
    }

    /**
     * Decodes one field starting at offset lmt, stores it into obj by reflection, and returns the
     * offset just past the bytes it consumed; the readers feed that value into the next field's
     * call. The declared typeCode comes from the ClassDesc, while nested objects and Object-typed
     * fields also read their own type word from the data. Unhandled codes consume nothing and
     * leave the field as it was. isImage picks the unbounded nested reader, and
     * readFieldsBoundedOrFree passes true again, so the choice carries down through every nested
     * level.
     */
    private final int readField(Document2 doc, Object obj, Field field,
            int typeCode, byte[] data, int lmt, boolean isImage, Record rec) throws IllegalAccessException {

        // Only bits 28 to 30 are taken as the array flag; clearing them with 0x8fffffff keeps the
        // sign bit, so a negative element code stays negative and matches the same case labels
        // used for single values.
        int arrayType = typeCode & 0x70000000;
        if (arrayType != 0) {
            typeCode &= 0x8fffffff;
        }

        int oldType;
        int oldExtra;
        // oldType and oldExtra carry the record's type and size into every adjustAfterOpen call
        // below, and both are -1 when there is no record. The stub cache is only touched when a
        // record is present.
        if (rec != null) {
            // Switching to another document always refetches the stub; for the same document it is
            // refetched only when missing or when its extra size differs from the record's.
            if (context != doc) {
                context = doc;
                adjuster = rec.getStub(doc);
            } else if (adjuster == null || adjuster.getExtraSize() != rec.getExtraSize()) {
                adjuster = rec.getStub(doc);
            }
            oldType = rec.getType();
            oldExtra = rec.getSize();
        } else {
            oldType = -1;
            oldExtra = -1;
        }

        if (arrayType != 0) {
            // Only the 0x10000000 flag has a layout here. Any other flag value returns at once
            // without moving lmt, so the next field is read from the same offset.
            if (arrayType != 0x10000000) {
                return lmt;
            }
            // Nonnegative element codes are read as arrays of doors objects built through
            // DoorsTypeRegistry; negative ones fall through to the value-type switch below.
            if (typeCode >= 0) {
                // array of doors objects: total size, element count, then one sized record per element
                int size = ArrayCodec.readInt(data, lmt + 4);
                // The 8 skipped bytes are the array's own type word and its size word; lmt now
                // points at the element count. A size of 0 or less, which writeFields stores as -1
                // for a null array, leaves the field untouched after skipping those 8 bytes.
                lmt += 8;
                if (size > 0) {
                    int count = ArrayCodec.readInt(data, lmt);
                    lmt += 4;
                    // Every element takes at least 8 bytes, its type word and size word, hence
                    // unit 8. A count larger than the remaining data allows throws here before
                    // newArray allocates anything.
                    requireAvailable(data, lmt, count, 8);
                    Object[] array = DoorsTypeRegistry.newArray(typeCode, count);
                    // The element type is read once, from the first element's header, and every
                    // element is built as that class; the type words of later elements are skipped
                    // along with their headers.
                    int ts = ArrayCodec.readInt(data, lmt);
                    // In the image path each element is read until the end of the data rather than
                    // to its own size, yet lmt still advances by the stored size, so the next
                    // element starts at the right offset however far the nested read went.
                    if (isImage) {
                        for (int i = 0; i < count; i++) {
                            int sizePos = lmt + 4;
                            // A size of 0 or less is a null slot: it occupies exactly 8 bytes and
                            // leaves array[i] null.
                            if (ArrayCodec.readInt(data, sizePos) > 0) {
                                Object ref = DoorsTypeRegistry.newInstance(ts);
                                ref = readFieldsBoundedOrFree(doc, ref,
                                        ClassDescRegistry.forClassId(ref.getClass(), ts), data,
                                        lmt + 8, rec);
                                ((DoorsObject) ref).adjustAfterOpen(adjuster, oldType, oldExtra);
                                // Example: an element header at offset 40 with a stored size of 24
                                // has its fields from 48 up to 72, and the next element header
                                // starts at 40 + 24 + 8 = 72.
                                lmt += ArrayCodec.readInt(data, sizePos) + 8;
                                array[i] = ref;
                            } else {
                                lmt += 8;
                            }
                        }
                    } else {
                        for (int i = 0; i < count; i++) {
                            int sizePos = lmt + 4;
                            if (ArrayCodec.readInt(data, sizePos) > 0) {
                                Object ref = DoorsTypeRegistry.newInstance(ts);
                                int len = ArrayCodec.readInt(data, sizePos);
                                ClassDesc clsDesc = ClassDescRegistry.forClassId(ref.getClass(), ts);
                                int begin = lmt + 8;
                                // readFieldsBounded stops at begin + len, so an element that holds
                                // fewer fields than the current ClassDesc keeps its constructed
                                // values for the rest.
                                ref = readFieldsBounded(doc, ref, clsDesc, data, begin, begin + len, rec);
                                ((DoorsObject) ref).adjustAfterOpen(adjuster, oldType, oldExtra);
                                lmt += len + 8;
                                array[i] = ref;
                            } else {
                                lmt += 8;
                            }
                        }
                    }
                    // Only reached for a positive size, so a null array never overwrites what the
                    // field already held.
                    field.set(obj, array);
                }
                return lmt;
            }
            // Value-type arrays: every case first reads a 4-byte element count. Boxed element
            // types then precede each element with its own 4-byte marker, and primitive element
            // types pack their values with no markers.
            switch (typeCode) {
            case -1879048210: {
                int len = ArrayCodec.readInt(data, lmt);
                lmt += 4;
                // A negative count is the null-array marker written by writeFields; the 4 count
                // bytes are consumed and the field is left untouched.
                if (len < 0)
                    break;
                // Unit 4 because every boxed element has at least its 4-byte marker, even when it
                // is null.
                requireAvailable(data, lmt, len, 4);
                Double[] doubles = new Double[len];
                for (int i = 0; i < len; i++) {
                    int eltLen = ArrayCodec.readInt(data, lmt);
                    lmt += 4;
                    // A marker of 0 or more means a value follows: 8 bytes holding the double's
                    // raw bits, boxed through ValueCache.boxDouble. A negative marker leaves the
                    // slot null and consumes only the marker.
                    if (eltLen >= 0) {
                        doubles[i] = ValueCache.boxDouble(Double.longBitsToDouble(ArrayCodec.readLong(data, lmt)));
                        lmt += 8;
                    }
                }
                field.set(obj, doubles);
                break;
            }
            case -1879048209: {
                int len = ArrayCodec.readInt(data, lmt);
                lmt += 4;
                if (len < 0)
                    break;
                requireAvailable(data, lmt, len, 4);
                Float[] floats = new Float[len];
                for (int i = 0; i < len; i++) {
                    int eltLen = ArrayCodec.readInt(data, lmt);
                    lmt += 4;
                    // Float elements take 4 value bytes after the marker, so n present floats use
                    // 8n bytes after the count.
                    if (eltLen >= 0) {
                        floats[i] = ValueCache.boxFloat(Float.intBitsToFloat(ArrayCodec.readInt(data, lmt)));
                        lmt += 4;
                    }
                }
                field.set(obj, floats);
                break;
            }
            case -1879048208: {
                int len = ArrayCodec.readInt(data, lmt);
                lmt += 4;
                if (len < 0)
                    break;
                requireAvailable(data, lmt, len, 4);
                Long[] longs = new Long[len];
                for (int i = 0; i < len; i++) {
                    int eltLen = ArrayCodec.readInt(data, lmt);
                    lmt += 4;
                    // Long elements take 8 value bytes after the marker, 12 bytes for each present
                    // element.
                    if (eltLen >= 0) {
                        longs[i] = ValueCache.boxLong(ArrayCodec.readLong(data, lmt));
                        lmt += 8;
                    }
                }
                field.set(obj, longs);
                break;
            }
            case -1879048207: {
                int len = ArrayCodec.readInt(data, lmt);
                lmt += 4;
                if (len < 0)
                    break;
                requireAvailable(data, lmt, len, 4);
                Integer[] ints = new Integer[len];
                for (int i = 0; i < len; i++) {
                    int eltLen = ArrayCodec.readInt(data, lmt);
                    lmt += 4;
                    // Integer elements take 4 value bytes after the marker, 8 bytes for each
                    // present element.
                    if (eltLen >= 0) {
                        ints[i] = ValueCache.boxInt(ArrayCodec.readInt(data, lmt));
                        lmt += 4;
                    }
                }
                field.set(obj, ints);
                break;
            }
            case -1879048206: {
                int len = ArrayCodec.readInt(data, lmt);
                lmt += 4;
                if (len < 0)
                    break;
                requireAvailable(data, lmt, len, 4);
                Short[] shorts = new Short[len];
                for (int i = 0; i < len; i++) {
                    int eltLen = ArrayCodec.readInt(data, lmt);
                    lmt += 4;
                    // Short elements take 2 value bytes after the marker; a null slot takes only
                    // its 4-byte marker.
                    if (eltLen >= 0) {
                        shorts[i] = ValueCache.boxShort(ArrayCodec.readShort(data, lmt));
                        lmt += 2;
                    }
                }
                field.set(obj, shorts);
                break;
            }
            case -1879048205: {
                int len = ArrayCodec.readInt(data, lmt);
                lmt += 4;
                if (len < 0)
                    break;
                requireAvailable(data, lmt, len, 4);
                Character[] chars = new Character[len];
                for (int i = 0; i < len; i++) {
                    int eltLen = ArrayCodec.readInt(data, lmt);
                    lmt += 4;
                    if (eltLen >= 0) {
                        // The (char) cast reinterprets the stored short, so a stored -1 comes back
                        // as the char 0xFFFF.
                        chars[i] = ValueCache.boxChar((char) ArrayCodec.readShort(data, lmt));
                        lmt += 2;
                    }
                }
                field.set(obj, chars);
                break;
            }
            case -1879048204: {
                int len = ArrayCodec.readInt(data, lmt);
                lmt += 4;
                if (len < 0)
                    break;
                requireAvailable(data, lmt, len, 4);
                Byte[] bytes = new Byte[len];
                for (int i = 0; i < len; i++) {
                    int eltLen = ArrayCodec.readInt(data, lmt);
                    lmt += 4;
                    if (eltLen >= 0) {
                        // One raw byte follows the marker, boxed to a Byte when stored into the
                        // array.
                        bytes[i] = data[lmt];
                        lmt++;
                    }
                }
                field.set(obj, bytes);
                break;
            }
            case -1879048203: {
                int len = ArrayCodec.readInt(data, lmt);
                lmt += 4;
                if (len < 0)
                    break;
                requireAvailable(data, lmt, len, 4);
                Boolean[] booleans = new Boolean[len];
                for (int i = 0; i < len; i++) {
                    int eltLen = ArrayCodec.readInt(data, lmt);
                    lmt += 4;
                    if (eltLen >= 0) {
                        // Any nonzero byte reads as true; writeFields only ever stores 1 or 0.
                        booleans[i] = (data[lmt++] != 0) ? Boolean.TRUE
                                : Boolean.FALSE;
                    }
                }
                field.set(obj, booleans);
                break;
            }
            case -1879048201: {
                int len = ArrayCodec.readInt(data, lmt);
                lmt += 4;
                if (len < 0)
                    break;
                requireAvailable(data, lmt, len, 4);
                String[] strings = new String[len];
                for (int i = 0; i < len; i++) {
                    // Each string is a char count, negative for null, followed by two bytes per
                    // char. Example: a count of 3 covers 6 bytes, so the next string's count
                    // starts 10 bytes after this one's.
                    int sLen = ArrayCodec.readInt(data, lmt);
                    lmt += 4;
                    char[] chs;
                    if (sLen >= 0) {
                        chs = new char[sLen];
                        for (int j = 0; j < sLen; lmt += 2, j++) {
                            chs[j] = (char) ArrayCodec.readShort(data, lmt);
                        }
                        // The chars are turned into a String through ValueCache.internString
                        // before being stored.
                        strings[i] = ValueCache.internString(chs);
                    }
                }
                field.set(obj, strings);
                break;
            }
            case -1879048200: {
                int len = ArrayCodec.readInt(data, lmt);
                lmt += 4;
                // Primitive arrays have no markers: the count, then packed values, so n doubles
                // take 4 + 8n bytes and a negative count leaves the field untouched.
                if (len >= 0) {
                    // With unit 8 equal to the element size, passing this check means the whole
                    // array lies inside data before any element is read.
                    requireAvailable(data, lmt, len, 8);
                    double[] doubles = new double[len];
                    for (int i = 0; i < len; i++) {
                        doubles[i] = Double.longBitsToDouble(ArrayCodec.readLong(data, lmt));
                        lmt += 8;
                    }
                    field.set(obj, doubles);
                }
                break;
            }
            case -1879048199: {
                int len = ArrayCodec.readInt(data, lmt);
                lmt += 4;
                if (len >= 0) {
                    requireAvailable(data, lmt, len, 4);
                    float[] floats = new float[len];
                    for (int i = 0; i < len; i++) {
                        floats[i] = Float.intBitsToFloat(ArrayCodec.readInt(data, lmt));
                        lmt += 4;
                    }
                    field.set(obj, floats);
                }
                break;
            }
            case -1879048198: {
                int len = ArrayCodec.readInt(data, lmt);
                lmt += 4;
                if (len >= 0) {
                    requireAvailable(data, lmt, len, 8);
                    long[] longs = new long[len];
                    for (int i = 0; i < len; i++) {
                        longs[i] = ArrayCodec.readLong(data, lmt);
                        lmt += 8;
                    }

                    field.set(obj, longs);
                }
                break;
            }
            case -1879048197: {
                int len = ArrayCodec.readInt(data, lmt);
                lmt += 4;
                if (len >= 0) {
                    requireAvailable(data, lmt, len, 4);
                    int[] ints = new int[len];
                    for (int i = 0; i < len; i++) {
                        ints[i] = ArrayCodec.readInt(data, lmt);
                        lmt += 4;
                    }
                    field.set(obj, ints);
                }
                break;
            }
            case -1879048196: {
                int len = ArrayCodec.readInt(data, lmt);
                lmt += 4;
                if (len >= 0) {
                    requireAvailable(data, lmt, len, 2);
                    short[] shorts = new short[len];
                    for (int i = 0; i < len; i++) {
                        shorts[i] = ArrayCodec.readShort(data, lmt);
                        lmt += 2;
                    }
                    field.set(obj, shorts);
                }
                break;
            }
            case -1879048195: {
                int len = ArrayCodec.readInt(data, lmt);
                lmt += 4;
                if (len >= 0) {
                    requireAvailable(data, lmt, len, 2);
                    char[] chars = new char[len];
                    // The loop update advances lmt after each char, so lmt ends 2 * len bytes past
                    // the count.
                    for (int i = 0; i < len; lmt += 2, i++) {
                        chars[i] = (char) ArrayCodec.readShort(data, lmt);
                    }

                    field.set(obj, chars);
                }
                break;
            }
            case -1879048194: {
                int len = ArrayCodec.readInt(data, lmt);
                lmt += 4;
                if (len >= 0) {
                    requireAvailable(data, lmt, len, 1);
                    byte[] bytes = new byte[len];
                    // The whole array is copied in one block; the check with unit 1 just above
                    // guarantees the source range lies inside data.
                    System.arraycopy(data, lmt, bytes, 0, len);
                    lmt += len;
                    field.set(obj, bytes);
                }
                break;
            }
            case -1879048193: {
                int len = ArrayCodec.readInt(data, lmt);
                lmt += 4;
                if (len >= 0) {
                    requireAvailable(data, lmt, len, 1);
                    boolean[] booleans = new boolean[len];
                    for (int i = 0; i < len; i++) {
                        // Each boolean is one byte, and any nonzero value reads as true.
                        booleans[i] = (data[lmt++] != 0);
                    }
                    field.set(obj, booleans);
                }
                break;
            }
            // An unhandled element code consumes no bytes beyond what was read above, and the
            // field keeps its value.
            default:
                break;
            }
            return lmt;
        }

        // Single values: negative codes are value types, 0 is a field declared as Object whose
        // value carries its own type, 268370944 is passed to RecordUtil.readRecordEnd, and any
        // other positive code is a nested doors object.
        if (typeCode < 0) {
            switch (typeCode) {
            // These three codes hold a boxed value with no null marker: the value bytes start
            // right at lmt.
            case -1879048221:
                field.set(obj, ValueCache.boxDouble(Double.longBitsToDouble(ArrayCodec.readLong(data, lmt))));
                lmt += 8;
                break;
            case -1879048219:
                field.set(obj, ValueCache.boxLong(ArrayCodec.readLong(data, lmt)));
                lmt += 8;
                break;
            // This code stores a Long from a 4-byte int, sign-extended by the cast. writeFields
            // writes it with intValue(), so the high 32 bits are lost on the round trip; for
            // example 4294967297L is written as 1 and read back as 1L.
            case -1879048218:
                field.set(obj, ValueCache.boxLong((long) ArrayCodec.readInt(data, lmt)));
                lmt += 4;
                break;
            // Boxed single values: a 4-byte marker, negative for null, then the value. On null
            // only the marker is consumed and the field keeps its previous value.
            case -1879048210: {
                int eltLen = ArrayCodec.readInt(data, lmt);
                lmt += 4;
                if (eltLen >= 0) {
                    field.set(obj, ValueCache.boxDouble(Double.longBitsToDouble(ArrayCodec.readLong(data, lmt))));
                    lmt += 8;
                }
                break;
            }
            case -1879048209: {
                int eltLen = ArrayCodec.readInt(data, lmt);
                lmt += 4;
                if (eltLen >= 0) {
                    field.set(obj, ValueCache.boxFloat(Float.intBitsToFloat(ArrayCodec.readInt(data, lmt))));
                    lmt += 4;
                }
                break;
            }
            case -1879048208: {
                int eltLen = ArrayCodec.readInt(data, lmt);
                lmt += 4;
                if (eltLen >= 0) {
                    field.set(obj, ValueCache.boxLong(ArrayCodec.readLong(data, lmt)));
                    lmt += 8;
                }
                break;
            }
            case -1879048207: {
                int eltLen = ArrayCodec.readInt(data, lmt);
                lmt += 4;
                if (eltLen >= 0) {
                    field.set(obj, ValueCache.boxInt(ArrayCodec.readInt(data, lmt)));
                    lmt += 4;
                }
                break;
            }
            case -1879048206: {
                int eltLen = ArrayCodec.readInt(data, lmt);
                lmt += 4;
                if (eltLen >= 0) {
                    field.set(obj, ValueCache.boxShort(ArrayCodec.readShort(data, lmt)));
                    lmt += 2;
                }
                break;
            }
            case -1879048205: {
                int eltLen = ArrayCodec.readInt(data, lmt);
                lmt += 4;
                if (eltLen >= 0) {
                    field.set(obj, ValueCache.boxChar((char) (ArrayCodec.readShort(data, lmt))));
                    lmt += 2;
                }
                break;
            }
            case -1879048204: {
                int eltLen = ArrayCodec.readInt(data, lmt);
                lmt += 4;
                if (eltLen >= 0) {
                    field.set(obj, data[lmt]);
                    lmt++;
                }
                break;
            }
            case -1879048203: {
                int eltLen = ArrayCodec.readInt(data, lmt);
                lmt += 4;
                if (eltLen >= 0) {
                    field.set(obj, (data[lmt] != 0) ? Boolean.TRUE
                            : Boolean.FALSE);
                    lmt++;
                }
                break;
            }
            // A string field is a char count, negative for null, then two bytes per char; the
            // check with unit 2 guarantees every char lies inside data.
            case -1879048201: {
                int len = ArrayCodec.readInt(data, lmt);
                lmt += 4;
                if (len < 0) {
                    break;
                }
                requireAvailable(data, lmt, len, 2);
                char[] chs = new char[len];
                for (int i = 0; i < len; lmt += 2, i++) {
                    chs[i] = (char) ArrayCodec.readShort(data, lmt);
                }

                field.set(obj, ValueCache.internString(chs));
                break;
            }
            // Primitive fields have no marker and go through the typed Field setters; a field
            // whose declared type cannot take the value makes the setter throw
            // IllegalArgumentException.
            case -1879048200:
                field.setDouble(obj, Double.longBitsToDouble(ArrayCodec.readLong(data, lmt)));
                lmt += 8;
                break;
            case -1879048199:
                field.setFloat(obj, Float.intBitsToFloat(ArrayCodec.readInt(data, lmt)));
                lmt += 4;
                break;
            case -1879048198:
                field.setLong(obj, ArrayCodec.readLong(data, lmt));
                lmt += 8;
                break;
            case -1879048197:
                field.setInt(obj, ArrayCodec.readInt(data, lmt));
                lmt += 4;
                break;
            case -1879048196:
                field.setShort(obj, ArrayCodec.readShort(data, lmt));
                lmt += 2;
                break;
            case -1879048195:
                field.setChar(obj, (char) ArrayCodec.readShort(data, lmt));
                lmt += 2;
                break;
            case -1879048194:
                // data[lmt++] reads the byte and advances the offset in one step.
                field.setByte(obj, data[lmt++]);
                break;
            case -1879048193:
                field.setBoolean(obj, data[lmt++] != 0);
                break;
            default:
                break;
            }
            return lmt;
        } else if (typeCode == 0) {
            // value of a declared Object field: size, then the value's own type code and payload
            int len = ArrayCodec.readInt(data, lmt + 4);
            // lmt now points at the value's own type word, and len counts from there, so it
            // includes that word; that is why lmt advances by exactly len below.
            lmt += 8;
            // A size of 0 or less, which writeFields stores as -1 for null, leaves the field
            // untouched after skipping 8 bytes.
            if (len <= 0) {
                return lmt;
            }
            int code = ArrayCodec.readInt(data, lmt);
            int ts;
            // The array flag is stripped only to classify the value; decodeValue receives the full
            // code and strips it again itself.
            if ((0x70000000 & code) == 0) {
                ts = code;
            } else {
                ts = code & 0x8fffffff;
            }
            // Negative codes are values. The bytes after the type word are copied to a scratch
            // array and decoded; when the stripped code is the string code, 8 bytes are skipped
            // instead of 4, so the char count is not copied. Example: a single string stored with
            // len 12 gives a 4-byte copy, which decodeValue reads as 2 chars.
            if (ts < 0) {
                // Unit 1 checks that the len bytes starting at lmt all lie inside data before the
                // copy.
                requireAvailable(data, lmt, len, 1);
                // The scratch array comes from the autosave pool and goes back right after
                // decoding; decodeValue builds new arrays and strings from it and never returns
                // the scratch array itself.
                byte[] raw = emo.autosave.BufferPool.acquire(ts == -1879048201 ? len - 8 : len - 4);
                // Copies raw.length bytes, the length of the pooled array, into it from just past
                // the skipped words.
                System.arraycopy(data, ts == -1879048201 ? lmt + 8 : lmt + 4, raw, 0, raw.length);
                Object value = decodeValue(raw, code);
                emo.autosave.BufferPool.release(raw);
                lmt += len;
                field.set(obj, value);
                return lmt;
            }
            // Any other nonnegative code builds the doors object it names and reads its fields
            // starting after the 8 bytes of its own header, bounded at lmt + len in the bounded
            // reader; adjustAfterOpen runs with the cached stub before the field is set.
            if (ts != 268370944) {
                Object ref = DoorsTypeRegistry.newInstance(ts);
                ClassDesc clsDesc = ClassDescRegistry.forClassId(ref.getClass(), ts);
                int begin = lmt + 8;
                if (isImage) {
                    ref = readFieldsBoundedOrFree(doc, ref, clsDesc, data, begin, rec);
                } else {
                    ref = readFieldsBounded(doc, ref, clsDesc, data, begin, lmt + len, rec);
                }
                ((DoorsObject) ref).adjustAfterOpen(adjuster, oldType, oldExtra);
                lmt += len;
                field.set(obj, ref);
                return lmt;
            }
            // For 268370944 the offset comes from RecordUtil.readRecordEnd instead of len.
            return RecordUtil.readRecordEnd(data, lmt);
        } else if (typeCode == 268370944) {
            return RecordUtil.readRecordEnd(data, lmt);
        } else {
            // The type word is read from the data rather than taken from the declared typeCode, so
            // the stored code decides which class is built.
            int ts = ArrayCodec.readInt(data, lmt);
            int sizePos = lmt + 4;
            // A size of 0 or less is the null marker written by writeFields and costs exactly 8
            // bytes; the field is left as it was.
            if (ArrayCodec.readInt(data, sizePos) > 0) {
                Object ref = DoorsTypeRegistry.newInstance(ts);
                int len = ArrayCodec.readInt(data, sizePos);
                ClassDesc clsDesc = ClassDescRegistry.forClassId(ref.getClass(), ts);
                int begin = lmt + 8;
                if (isImage) {
                    ref = readFieldsBoundedOrFree(doc, ref, clsDesc, data, begin, rec);
                } else {
                    ref = readFieldsBounded(doc, ref, clsDesc, data, begin, begin + len, rec);
                }
                ((DoorsObject) ref).adjustAfterOpen(adjuster,
                        oldType, oldExtra);
                // Advances past the 8-byte header plus the stored size, however many bytes the
                // nested read actually consumed.
                lmt += len + 8;
                field.set(obj, ref);
                return lmt;
            }
            return lmt + 8;
        }
    }

    /**
     * Writes obj's fields in ClassDesc order into buf.buffer starting at offset lmt and returns
     * the offset after the last byte written. To write a nested object, a caller reserves room for
     * the header, passes lmt + PacketHeader.SIZE_TOTAL_BYTES, and then fills in the type and size
     * words from the returned offset. Reflection errors surface as IllegalAccessException, and
     * unboxing a null where no null marker exists throws NullPointerException; encodeObject wraps
     * both in a StorageException.
     */
    public final int writeFields(Document2 doc, Object obj, ClassDesc clsDesc,
            int lmt, ByteBuf buf, Record rec) throws StorageException,
            IllegalAccessException {

        Field[] fields = clsDesc.fields;
        int[] fieldEnc = clsDesc.fieldTypes;

        int oldType;
        int oldExtra;

        // Same stub cache and record values as in readField, so the adjust hooks on save see the
        // same stub as those on open.
        if (rec != null) {
            if (context != doc) {
                context = doc;
                adjuster = rec.getStub(doc);
            } else if (adjuster == null || adjuster.getExtraSize() != rec.getExtraSize()) {
                adjuster = rec.getStub(doc);
            }
            oldType = rec.getType();
            oldExtra = rec.getSize();
        } else {
            oldExtra = -1;
            oldType = -1;
        }

        for (int i = 0, len = fieldEnc.length; i < len; i++) {

            Field fld = fields[i];
            // Same flag split as in readField: only 0x10000000 gets an array layout below, and a
            // field with any other flag value writes nothing, which matches readField consuming
            // nothing for it.
            int arrayType = fieldEnc[i] & 0x70000000;
            int typeCode = (arrayType == 0) ? fieldEnc[i] : (fieldEnc[i] & 0x8fffffff);
            if (arrayType == 0) {
                if (typeCode >= 0) {
                    // Object-declared field: a 4-byte word at lmt that readField skips, a size
                    // word at lmt + 4, then the value's own standalone encoding beginning with its
                    // type word.
                    if (typeCode == 0) {
                        buf.reserve(4);
                        int tmLen = lmt + 4;
                        buf.reserve(4);
                        Object o = fld.get(obj);
                        // A null value writes -1 as the size, which readField treats as absent,
                        // and nothing more follows for this field.
                        if (o == null) {
                            ArrayCodec.writeInt(buf.buffer, tmLen, -1);
                            lmt = tmLen + 4;
                            continue;
                        }
                        long info = DoorsTypeRegistry.classInfoCode(o.getClass());
                        // A negative high word marks a value type, encoded standalone by
                        // encodeScalar; every other value is cast to DoorsObject and encoded with
                        // encodeObject.
                        if ((int) (info >> 32) < 0) {
                            ByteBuf ba = encodeScalar(o, info);
                            // The size word is ba.size, the whole standalone encoding including
                            // its type word, which matches readField advancing by len from that
                            // type word.
                            ArrayCodec.writeInt(buf.buffer, tmLen, ba.size);
                            lmt = tmLen + 4;
                            lmt += ba.size;
                            buf.writeBytes(ba.toByteArray());
                            // ba is returned to the pool only after its bytes have been appended
                            // to buf.
                            BufferPool.release(ba);
                            continue;
                        }
                        DoorsObject ref = (DoorsObject) o;
                        // adjustBeforeSave and adjustAfterSave bracket the encoding, so the bytes
                        // reflect the object as adjustBeforeSave leaves it, and adjustAfterSave
                        // runs once encodeObject has returned.
                        ref.adjustBeforeSave(adjuster, oldType, oldExtra);
                        ByteBuf ba = encodeObject(doc, ref, rec);
                        ref.adjustAfterSave(adjuster, oldType, oldExtra);
                        ArrayCodec.writeInt(buf.buffer, tmLen, ba.size);
                        lmt = tmLen + 4;
                        lmt += ba.size;
                        buf.writeBytes(ba.toByteArray());
                        BufferPool.release(ba);
                        continue;
                    }

                    // Nested doors object stored inline: type word, size word, fields. A null
                    // reference writes the declared code and -1, an 8-byte slot that readField
                    // skips as null.
                    DoorsObject ref = (DoorsObject) fld.get(obj);
                    if (ref == null) {
                        buf.reserve(4);
                        ArrayCodec.writeInt(buf.buffer, lmt, fieldEnc[i]);
                        lmt += 4;
                        buf.reserve(4);
                        ArrayCodec.writeInt(buf.buffer, lmt, -1);
                        lmt += 4;
                    } else {
                        ref.adjustBeforeSave(adjuster, oldType, oldExtra);
                        // The header takes the object's own internal type rather than the declared
                        // code, and the fields are looked up for that type, so readField rebuilds
                        // the same class.
                        typeCode = ref.getInternalType();
                        buf.reserve(PacketHeader.SIZE_TOTAL_BYTES);
                        // The fields are written after a gap of PacketHeader.SIZE_TOTAL_BYTES; the
                        // header is filled in only once the nested write returns its end offset
                        // i2.
                        int i2 = writeFields(doc, ref, ClassDescRegistry
                                .forClassId(ref.getClass(), typeCode), lmt
                                + PacketHeader.SIZE_TOTAL_BYTES, buf, rec);
                        ref.adjustAfterSave(adjuster, oldType, oldExtra);
                        // Example: with the header at 100, a header size of 8 and fields ending at
                        // 140, the size word becomes 140 - 100 - 8 = 32.
                        PacketHeader.writeAtOffset4(buf.buffer, lmt, i2
                                - lmt - PacketHeader.SIZE_TOTAL_BYTES);
                        PacketHeader.writeAt(buf.buffer, lmt, typeCode);
                        lmt = i2;
                    }
                    continue;
                }

                // Value-type fields, using the same byte sizes and null markers that readField
                // expects for each code.
                switch (typeCode) {
                // Boxed double, boxed long and the int-sized long have no null marker, so a null
                // field makes the unboxing throw NullPointerException.
                case -1879048221:
                    buf.reserve(8);
                    ArrayCodec.writeLong(buf.buffer, lmt, Double
                            .doubleToLongBits(((Double) fld.get(obj)).doubleValue()));
                    lmt += 8;
                    break;
                case -1879048219:
                    buf.reserve(8);
                    ArrayCodec.writeLong(buf.buffer, lmt, ((Long) fld.get(obj)).longValue());
                    lmt += 8;
                    break;
                case -1879048218:
                    buf.reserve(4);
                    // Only the low 32 bits of the Long are stored; readField widens them back with
                    // a sign-extending cast.
                    ArrayCodec.writeInt(buf.buffer, lmt, ((Long) fld.get(obj)).intValue());
                    lmt += 4;
                    break;
                // Boxed single values: a null field writes -1 in the 4-byte marker; a present one
                // moves past the marker and writes the value after it.
                case -1879048210: {
                    buf.reserve(4);
                    Double d = (Double) fld.get(obj);
                    if (d == null) {
                        ArrayCodec.writeInt(buf.buffer, lmt, -1);
                        lmt += 4;
                    } else {
                        lmt += 4;
                        // A second reserve covers the 8 value bytes that follow the marker
                        // reserved above.
                        buf.reserve(8);
                        ArrayCodec.writeLong(buf.buffer, lmt, Double
                                .doubleToLongBits(d.doubleValue()));
                        lmt += 8;
                    }
                    break;
                }
                case -1879048209: {
                    buf.reserve(4);
                    Float f = (Float) fld.get(obj);
                    if (f == null) {
                        ArrayCodec.writeInt(buf.buffer, lmt, -1);
                        lmt += 4;
                    } else {
                        lmt += 4;
                        buf.reserve(4);
                        ArrayCodec.writeInt(buf.buffer, lmt, Float
                                .floatToIntBits(f.floatValue()));
                        lmt += 4;
                    }
                    break;
                }
                case -1879048208: {
                    buf.reserve(4);
                    Long l = (Long) fld.get(obj);
                    if (l == null) {
                        ArrayCodec.writeInt(buf.buffer, lmt, -1);
                        lmt += 4;
                    } else {
                        lmt += 4;
                        buf.reserve(8);
                        ArrayCodec.writeLong(buf.buffer, lmt, l.longValue());
                        lmt += 8;
                    }
                    break;
                }
                case -1879048207: {
                    buf.reserve(4);
                    Integer integer = (Integer) fld.get(obj);
                    if (integer == null) {
                        ArrayCodec.writeInt(buf.buffer, lmt, -1);
                        lmt += 4;
                    } else {
                        lmt += 4;
                        buf.reserve(4);
                        ArrayCodec.writeInt(buf.buffer, lmt, integer.intValue());
                        lmt += 4;
                    }
                    break;
                }
                case -1879048206: {
                    buf.reserve(4);
                    Short s = (Short) fld.get(obj);
                    if (s == null) {
                        ArrayCodec.writeInt(buf.buffer, lmt, -1);
                        lmt += 4;
                    } else {
                        lmt += 4;
                        buf.reserve(2);
                        ArrayCodec.writeShort(buf.buffer, lmt, s.shortValue());
                        lmt += 2;
                    }
                    break;
                }
                case -1879048205: {
                    buf.reserve(4);
                    Character c = (Character) fld.get(obj);
                    if (c == null) {
                        ArrayCodec.writeInt(buf.buffer, lmt, -1);
                        lmt += 4;
                    } else {
                        lmt += 4;
                        buf.reserve(2);
                        ArrayCodec.writeShort(buf.buffer, lmt,
                                (short) c.charValue());
                        lmt += 2;
                    }
                    break;
                }
                case -1879048204: {
                    buf.reserve(4);
                    Byte b = (Byte) fld.get(obj);
                    if (b == null) {
                        ArrayCodec.writeInt(buf.buffer, lmt, -1);
                        lmt += 4;
                    } else {
                        lmt += 4;
                        buf.reserve(1);
                        buf.buffer[lmt++] = b;
                    }
                    break;
                }
                case -1879048203: {
                    buf.reserve(4);
                    Boolean b = (Boolean) fld.get(obj);
                    if (b == null) {
                        ArrayCodec.writeInt(buf.buffer, lmt, -1);
                        lmt += 4;
                    } else {
                        lmt += 4;
                        buf.reserve(1);
                        buf.buffer[lmt++] = b.booleanValue() ? (byte) 1
                                : (byte) 0;
                    }
                    break;
                }
                case -1879048201: {
                    buf.reserve(4);
                    String s = (String) fld.get(obj);
                    if (s == null) {
                        ArrayCodec.writeInt(buf.buffer, lmt, -1);
                        lmt += 4;
                    } else {
                        // Strings store the UTF-16 char count, then each char as a 2-byte short,
                        // so a surrogate pair takes two slots and comes back unchanged. Example:
                        // "ab" takes 4 + 4 = 8 bytes.
                        int size = s.length();
                        ArrayCodec.writeInt(buf.buffer, lmt, size);
                        lmt += 4;
                        buf.reserve(size * 2);
                        for (int k = 0; k < size; k++) {
                            ArrayCodec.writeShort(buf.buffer, lmt, (short) s.charAt(k));
                            lmt += 2;
                        }
                    }
                    break;
                }
                // Primitive fields use the typed getters, so there is neither boxing nor a null
                // case.
                case -1879048200:
                    buf.reserve(8);
                    ArrayCodec.writeLong(buf.buffer, lmt, Double
                            .doubleToLongBits(fld.getDouble(obj)));
                    lmt += 8;
                    break;
                case -1879048199:
                    buf.reserve(4);
                    ArrayCodec.writeInt(buf.buffer, lmt, Float.floatToIntBits(fld
                            .getFloat(obj)));
                    lmt += 4;
                    break;
                case -1879048198:
                    buf.reserve(8);
                    ArrayCodec.writeLong(buf.buffer, lmt, fld.getLong(obj));
                    lmt += 8;
                    break;
                case -1879048197:
                    buf.reserve(4);
                    ArrayCodec.writeInt(buf.buffer, lmt, fld.getInt(obj));
                    lmt += 4;
                    break;
                case -1879048196:
                    buf.reserve(2);
                    ArrayCodec.writeShort(buf.buffer, lmt, fld.getShort(obj));
                    lmt += 2;
                    break;
                case -1879048195:
                    buf.reserve(2);
                    ArrayCodec.writeShort(buf.buffer, lmt, (short) fld.getChar(obj));
                    lmt += 2;
                    break;
                case -1879048194:
                    buf.reserve(1);
                    buf.buffer[lmt++] = fld.getByte(obj);
                    break;
                case -1879048193:
                    buf.reserve(1);
                    buf.buffer[lmt++] = fld.getBoolean(obj) ? (byte) 1 : (byte) 0;
                    break;
                default:
                    break;
                }
            } else if (arrayType == 0x10000000) {
                if (typeCode >= 0) {
                    Object[] array = (Object[]) fld.get(obj);
                    buf.reserve(4);
                    if (array != null) {
                        ArrayCodec.writeInt(buf.buffer, lmt, fieldEnc[i]);
                        buf.reserve(4);
                        // pos starts at the count word, just after the header's type and size
                        // words; the size word is patched once all elements are written.
                        int pos = lmt + 4 + 4;
                        buf.reserve(4);
                        ArrayCodec.writeInt(buf.buffer, pos, array.length);
                        pos += 4;
                        for (int j = 0; j < array.length; j++) {
                            if (array[j] != null) {
                                DoorsObject ref = (DoorsObject) array[j];
                                ref.adjustBeforeSave(adjuster, oldType, oldExtra);
                                int tp = ref.getInternalType();
                                buf.reserve(PacketHeader.SIZE_TOTAL_BYTES);
                                int i2 = writeFields(doc, ref, ClassDescRegistry
                                        .forClassId(ref.getClass(), tp), pos
                                        + PacketHeader.SIZE_TOTAL_BYTES, buf, rec);
                                ref.adjustAfterSave(adjuster, oldType, oldExtra);
                                PacketHeader.writeAtOffset4(buf.buffer, pos, i2
                                        - pos - PacketHeader.SIZE_TOTAL_BYTES);
                                PacketHeader.writeAt(buf.buffer, pos, tp);
                                pos = i2;
                            } else {
                                buf.reserve(4);
                                // A null element's slot carries the stripped element code;
                                // readField takes the element type from the first slot, so a
                                // leading null still names a class to build.
                                ArrayCodec.writeInt(buf.buffer, pos, typeCode);
                                pos += 4;
                                buf.reserve(4);
                                ArrayCodec.writeInt(buf.buffer, pos, -1);
                                pos += 4;
                            }
                        }
                        // The array's size counts from the end of its header to the end of the
                        // last element, the count word included. Example: with the header at 200,
                        // a header size of 8 and elements ending at 260, the size is 52.
                        PacketHeader.writeAtOffset4(buf.buffer, lmt,
                                pos - lmt - PacketHeader.SIZE_TOTAL_BYTES);
                        lmt = pos;
                        continue;
                    }
                    // Null array: the declared code and a size of -1, 8 bytes in all, which
                    // readField skips as a null array.
                    ArrayCodec.writeInt(buf.buffer, lmt, fieldEnc[i]);
                    lmt += 4;
                    buf.reserve(4);
                    ArrayCodec.writeInt(buf.buffer, lmt, -1);
                    lmt += 4;
                    continue;
                }
                // Arrays of value types: a count word, -1 for a null array, then elements in the
                // layout that readField reads for the same code.
                switch (typeCode) {
                case -1879048210: {
                    buf.reserve(4);
                    Double[] doubles = (Double[]) fld.get(obj);
                    if (doubles == null) {
                        ArrayCodec.writeInt(buf.buffer, lmt, -1);
                        lmt += 4;
                    } else {
                        ArrayCodec.writeInt(buf.buffer, lmt, doubles.length);
                        lmt += 4;
                        // One 4-byte marker per element is reserved up front; each present element
                        // then reserves its own value bytes as it goes.
                        buf.reserve(doubles.length * 4);
                        for (int j = 0; j < doubles.length; j++) {
                            if (doubles[j] == null) {
                                ArrayCodec.writeInt(buf.buffer, lmt, -1);
                                lmt += 4;
                            } else {
                                lmt += 4;
                                buf.reserve(8);
                                ArrayCodec.writeLong(buf.buffer, lmt, Double
                                        .doubleToLongBits(doubles[j].doubleValue()));
                                lmt += 8;
                            }
                        }
                    }
                    break;
                }
                case -1879048209: {
                    buf.reserve(4);
                    Float[] floats = (Float[]) fld.get(obj);
                    if (floats == null) {
                        ArrayCodec.writeInt(buf.buffer, lmt, -1);
                        lmt += 4;
                    } else {
                        ArrayCodec.writeInt(buf.buffer, lmt, floats.length);
                        lmt += 4;
                        buf.reserve(floats.length * 4);
                        for (int j = 0; j < floats.length; j++) {
                            if (floats[j] == null) {
                                ArrayCodec.writeInt(buf.buffer, lmt, -1);
                                lmt += 4;
                            } else {
                                lmt += 4;
                                buf.reserve(4);
                                ArrayCodec.writeInt(buf.buffer, lmt, Float
                                        .floatToIntBits(floats[j].floatValue()));
                                lmt += 4;
                            }
                        }
                    }
                    break;
                }
                case -1879048208: {
                    buf.reserve(4);
                    Long[] longs = (Long[]) fld.get(obj);
                    if (longs == null) {
                        ArrayCodec.writeInt(buf.buffer, lmt, -1);
                        lmt += 4;
                    } else {
                        ArrayCodec.writeInt(buf.buffer, lmt, longs.length);
                        lmt += 4;
                        buf.reserve(longs.length * 4);
                        for (int j = 0; j < longs.length; j++) {
                            if (longs[j] == null) {
                                ArrayCodec.writeInt(buf.buffer, lmt, -1);
                                lmt += 4;
                            } else {
                                lmt += 4;
                                buf.reserve(8);
                                ArrayCodec.writeLong(buf.buffer, lmt, longs[j].longValue());
                                lmt += 8;
                            }
                        }
                    }
                    break;
                }
                case -1879048207: {
                    buf.reserve(4);
                    Integer[] ints = (Integer[]) fld.get(obj);
                    if (ints == null) {
                        ArrayCodec.writeInt(buf.buffer, lmt, -1);
                        lmt += 4;
                    } else {
                        ArrayCodec.writeInt(buf.buffer, lmt, ints.length);
                        lmt += 4;
                        buf.reserve(ints.length * 4);
                        for (int j = 0; j < ints.length; j++) {
                            if (ints[j] == null) {
                                ArrayCodec.writeInt(buf.buffer, lmt, -1);
                                lmt += 4;
                            } else {
                                lmt += 4;
                                buf.reserve(4);
                                ArrayCodec.writeInt(buf.buffer, lmt, ints[j].intValue());
                                lmt += 4;
                            }
                        }
                    }
                    break;
                }
                case -1879048206: {
                    buf.reserve(4);
                    Short[] shorts = (Short[]) fld.get(obj);
                    if (shorts == null) {
                        ArrayCodec.writeInt(buf.buffer, lmt, -1);
                        lmt += 4;
                    } else {
                        ArrayCodec.writeInt(buf.buffer, lmt, shorts.length);
                        lmt += 4;
                        buf.reserve(shorts.length * 4);
                        for (int j = 0; j < shorts.length; j++) {
                            if (shorts[j] == null) {
                                ArrayCodec.writeInt(buf.buffer, lmt, -1);
                                lmt += 4;
                            } else {
                                lmt += 4;
                                buf.reserve(2);
                                ArrayCodec.writeShort(buf.buffer, lmt,
                                        shorts[j].shortValue());
                                lmt += 2;
                            }
                        }
                    }
                    break;
                }
                case -1879048205: {
                    buf.reserve(4);
                    Character[] chars = (Character[]) fld.get(obj);
                    if (chars == null) {
                        ArrayCodec.writeInt(buf.buffer, lmt, -1);
                        lmt += 4;
                    } else {
                        ArrayCodec.writeInt(buf.buffer, lmt, chars.length);
                        lmt += 4;
                        buf.reserve(chars.length * 4);
                        for (int j = 0; j < chars.length; j++) {
                            if (chars[j] == null) {
                                ArrayCodec.writeInt(buf.buffer, lmt, -1);
                                lmt += 4;
                            } else {
                                lmt += 4;
                                buf.reserve(2);
                                ArrayCodec.writeShort(buf.buffer, lmt,
                                        (short) chars[j].charValue());
                                lmt += 2;
                            }
                        }
                    }
                    break;
                }
                case -1879048204: {
                    buf.reserve(4);
                    Byte[] bytes = (Byte[]) fld.get(obj);
                    if (bytes == null) {
                        ArrayCodec.writeInt(buf.buffer, lmt, -1);
                        lmt += 4;
                    } else {
                        ArrayCodec.writeInt(buf.buffer, lmt, bytes.length);
                        lmt += 4;
                        buf.reserve(bytes.length * 4);
                        for (int j = 0; j < bytes.length; j++) {
                            if (bytes[j] == null) {
                                ArrayCodec.writeInt(buf.buffer, lmt, -1);
                                lmt += 4;
                            } else {
                                lmt += 4;
                                buf.reserve(1);
                                buf.buffer[lmt] = bytes[j];
                                lmt++;
                            }
                        }
                    }
                    break;
                }
                case -1879048203: {
                    buf.reserve(4);
                    Boolean[] booleans = (Boolean[]) fld.get(obj);
                    if (booleans == null) {
                        ArrayCodec.writeInt(buf.buffer, lmt, -1);
                        lmt += 4;
                    } else {
                        ArrayCodec.writeInt(buf.buffer, lmt, booleans.length);
                        lmt += 4;
                        buf.reserve(booleans.length * 4);
                        for (int j = 0; j < booleans.length; j++) {
                            if (booleans[j] == null) {
                                ArrayCodec.writeInt(buf.buffer, lmt, -1);
                                lmt += 4;
                            } else {
                                lmt += 4;
                                buf.reserve(1);
                                buf.buffer[lmt++] = booleans[j].booleanValue() ? (byte) 1
                                        : (byte) 0;
                            }
                        }
                    }
                    break;
                }
                case -1879048201: {
                    buf.reserve(4);
                    String[] strings = (String[]) fld.get(obj);
                    if (strings == null) {
                        ArrayCodec.writeInt(buf.buffer, lmt, -1);
                        lmt += 4;
                    } else {
                        ArrayCodec.writeInt(buf.buffer, lmt, strings.length);
                        lmt += 4;
                        // Markers are reserved for all strings at once, and each present string
                        // then reserves two bytes per char.
                        buf.reserve(strings.length * 4);
                        for (int j = 0; j < strings.length; j++) {
                            String s = strings[j];
                            if (s == null) {
                                ArrayCodec.writeInt(buf.buffer, lmt, -1);
                                lmt += 4;
                            } else {
                                int size = s.length();
                                ArrayCodec.writeInt(buf.buffer, lmt, size);
                                lmt += 4;
                                buf.reserve(size * 2);
                                for (int k = 0; k < size; k++) {
                                    ArrayCodec.writeShort(buf.buffer, lmt, (short) s.charAt(k));
                                    lmt += 2;
                                }
                            }
                        }
                    }
                    break;
                }
                // Primitive arrays reserve all element bytes at once, since each element has a
                // fixed size and no marker.
                case -1879048200: {
                    buf.reserve(4);
                    double[] doublesarray = (double[]) fld.get(obj);
                    if (doublesarray == null) {
                        ArrayCodec.writeInt(buf.buffer, lmt, -1);
                        lmt += 4;
                    } else {
                        ArrayCodec.writeInt(buf.buffer, lmt, doublesarray.length);
                        lmt += 4;
                        buf.reserve(doublesarray.length * 8);
                        for (int j = 0, l = doublesarray.length; j < l; j++) {
                            ArrayCodec.writeLong(buf.buffer, lmt, Double
                                    .doubleToLongBits(doublesarray[j]));
                            lmt += 8;
                        }
                    }
                    break;
                }
                case -1879048199: {
                    buf.reserve(4);
                    float[] floatsarray = (float[]) fld.get(obj);
                    if (floatsarray == null) {
                        ArrayCodec.writeInt(buf.buffer, lmt, -1);
                        lmt += 4;
                    } else {
                        ArrayCodec.writeInt(buf.buffer, lmt, floatsarray.length);
                        lmt += 4;
                        buf.reserve(floatsarray.length * 4);
                        for (int j = 0, l = floatsarray.length; j < l; j++) {
                            ArrayCodec.writeInt(buf.buffer, lmt, Float
                                    .floatToIntBits(floatsarray[j]));
                            lmt += 4;
                        }
                    }
                    break;
                }
                case -1879048198: {
                    buf.reserve(4);
                    long[] longsarray = (long[]) fld.get(obj);
                    if (longsarray == null) {
                        ArrayCodec.writeInt(buf.buffer, lmt, -1);
                        lmt += 4;
                    } else {
                        ArrayCodec.writeInt(buf.buffer, lmt, longsarray.length);
                        lmt += 4;
                        buf.reserve(longsarray.length * 8);
                        for (int j = 0, l = longsarray.length; j < l; j++) {
                            ArrayCodec.writeLong(buf.buffer, lmt, longsarray[j]);
                            lmt += 8;
                        }
                    }
                    break;
                }
                case -1879048197: {
                    buf.reserve(4);
                    int[] intsarray = (int[]) fld.get(obj);
                    if (intsarray == null) {
                        ArrayCodec.writeInt(buf.buffer, lmt, -1);
                        lmt += 4;
                    } else {
                        ArrayCodec.writeInt(buf.buffer, lmt, intsarray.length);
                        lmt += 4;
                        buf.reserve(intsarray.length * 4);
                        for (int j = 0, l = intsarray.length; j < l; j++) {
                            ArrayCodec.writeInt(buf.buffer, lmt, intsarray[j]);
                            lmt += 4;
                        }
                    }
                    break;
                }
                case -1879048196: {
                    buf.reserve(4);
                    short[] shortsarray = (short[]) fld.get(obj);
                    if (shortsarray == null) {
                        ArrayCodec.writeInt(buf.buffer, lmt, -1);
                        lmt += 4;
                    } else {
                        ArrayCodec.writeInt(buf.buffer, lmt, shortsarray.length);
                        lmt += 4;
                        buf.reserve(shortsarray.length * 2);
                        for (int j = 0, l = shortsarray.length; j < l; j++) {
                            ArrayCodec.writeShort(buf.buffer, lmt, shortsarray[j]);
                            lmt += 2;
                        }
                    }
                    break;
                }
                case -1879048195: {
                    buf.reserve(4);
                    char[] charsarray = (char[]) fld.get(obj);
                    if (charsarray == null) {
                        ArrayCodec.writeInt(buf.buffer, lmt, -1);
                        lmt += 4;
                    } else {
                        ArrayCodec.writeInt(buf.buffer, lmt, charsarray.length);
                        lmt += 4;
                        buf.reserve(charsarray.length * 2);
                        for (int j = 0, l = charsarray.length; j < l; j++) {
                            ArrayCodec.writeShort(buf.buffer, lmt, (short) charsarray[j]);
                            lmt += 2;
                        }
                    }
                    break;
                }
                case -1879048194: {
                    buf.reserve(4);
                    byte[] bytes = (byte[]) fld.get(obj);
                    if (bytes == null) {
                        ArrayCodec.writeInt(buf.buffer, lmt, -1);
                        lmt += 4;
                    } else {
                        ArrayCodec.writeInt(buf.buffer, lmt, bytes.length);
                        lmt += 4;
                        buf.reserve(bytes.length);
                        // A byte[] is copied in one block after its count; the boolean[] case
                        // below writes one 0 or 1 byte per element.
                        System.arraycopy(bytes, 0, buf.buffer, lmt, bytes.length);
                        lmt += bytes.length;
                    }
                    break;
                }
                case -1879048193: {
                    buf.reserve(4);
                    boolean[] boolArray = (boolean[]) fld.get(obj);
                    if (boolArray == null) {
                        ArrayCodec.writeInt(buf.buffer, lmt, -1);
                        lmt += 4;
                    } else {
                        ArrayCodec.writeInt(buf.buffer, lmt, boolArray.length);
                        lmt += 4;
                        buf.reserve(boolArray.length);
                        for (int j = 0, l = boolArray.length; j < l; j++) {
                            buf.buffer[lmt++] = boolArray[j] ? (byte) 1 : (byte) 0;
                        }
                    }
                    break;
                }
                default:
                    break;
                }
            }
        }
        // lmt is now the end of the last field, which callers use to compute the enclosing
        // header's size word.
        return lmt;
    }

    /**
     * Encodes one doors object into a fresh pooled buffer: fields from offset
     * PacketHeader.SIZE_TOTAL_BYTES, then a header at offset 0 with the object's internal type and
     * the byte count of its fields. The caller owns the returned buffer and gives it back with
     * BufferPool.release, as writeFields, encodeArray and encodeObjectArray do. Any exception from
     * writeFields, checked or not, is wrapped in a StorageException with code 9.
     */
    public final ByteBuf encodeObject(Document2 doc, DoorsObject obj, Record rec)
            throws StorageException {

        ByteBuf buf = BufferPool.acquire();

        int lmt = PacketHeader.SIZE_TOTAL_BYTES;

        // Reserving room for the header first lets writeFields start writing right after it.
        buf.reserve(lmt);
        int tp = obj.getInternalType();
        ClassDesc clsDesc = ClassDescRegistry.forClassId(obj.getClass(), tp);
        try {
            lmt = writeFields(doc, obj, clsDesc, lmt, buf, rec);
        } catch (Exception ioex) {
            throw new StorageException(9, ioex);
        }
        // The header is written last because the size word is only known once all fields are
        // written.
        PacketHeader.writeAt(buf.buffer, 0, tp);
        PacketHeader.writeAtOffset4(buf.buffer, 0, lmt - PacketHeader.SIZE_TOTAL_BYTES);
        return buf;
    }

    /**
     * Encodes an array whose elements may mix values, doors objects, nested arrays and instances
     * of x, classifying each element with DoorsTypeRegistry.classInfoCode. The layout is a header,
     * the element count, then each element's own encoding back to back, or -10 for a null element.
     * typeInfo only supplies the header's type id, and the returned buffer belongs to the caller.
     */
    public final ByteBuf encodeArray(Document2 doc, Object[] array, long typeInfo, Record rec) {
        int oldType, oldExtra;
        if (rec != null) {
            if (context != doc) {
                context = doc;
                adjuster = rec.getStub(doc);
            } else if (adjuster == null || adjuster.getExtraSize() != rec.getExtraSize()) {
                adjuster = rec.getStub(doc);
            }
            oldType = rec.getType();
            oldExtra = rec.getSize();
        } else {
            oldType = -1;
            oldExtra = -1;
        }

        ByteBuf buf = BufferPool.acquire();
        int lmt = PacketHeader.SIZE_TOTAL_BYTES;
        // Reserves the header plus the count word, so the count can be written at offset
        // SIZE_TOTAL_BYTES.
        buf.reserve(PacketHeader.SIZE_TOTAL_BYTES + 4);
        ArrayCodec.writeInt(buf.buffer, lmt, array.length);
        lmt += 4;
        for (int i = 0; i < array.length; i++) {
            if (array[i] == null) {
                // null elements are marked with -10
                buf.reserve(4);
                ArrayCodec.writeInt(buf.buffer, lmt, -10);
                lmt += 4;
                continue;
            }

            long info = DoorsTypeRegistry.classInfoCode(array[i].getClass());
            // subtype is the high 32 bits of info; the (int) cast below keeps the low 32 bits,
            // which are 0 for a single value and nonzero for an array.
            int subtype = (int) (info >> 32);
            ByteBuf ba;
            // Single values: a negative subtype is a value type encoded by encodeScalar; otherwise
            // the element is handled as an instance of x, a doors object, or neither.
            if ((int) info == 0) {
                if (subtype < 0) {
                    ba = encodeScalar(array[i], info);
                    lmt += ba.size;
                    buf.writeBytes(ba.toByteArray());
                } else {
                    // Instances of x go to encodeImage; any other element is tried as a doors
                    // object first.
                    if (!(array[i] instanceof x)) {
                        if (array[i] instanceof DoorsObject) {
                            ((DoorsObject) array[i]).adjustBeforeSave(adjuster, oldType, oldExtra);
                            // If encoding throws, the element adds no bytes and the loop moves on,
                            // while the count written above stays array.length.
                            try {
                                ByteBuf encoded = encodeObject(doc, (DoorsObject) array[i], rec);
                                ((DoorsObject) array[i]).adjustAfterSave(adjuster, oldType, oldExtra);
                                lmt += encoded.size;
                                buf.writeBytes(encoded.toByteArray());
                                BufferPool.release(encoded);
                                continue;
                            } catch (Exception ioex) {
                                continue;
                            }
                        }
                        // An element that is neither x nor a doors object gets an 8-byte slot
                        // whose second word is -1 when its subtype is 0, and adds nothing
                        // otherwise.
                        if (subtype == 0) {
                            buf.reserve(4);
                            lmt += 4;
                            buf.reserve(4);
                            ArrayCodec.writeInt(buf.buffer, lmt, -1);
                            lmt += 4;
                        }
                        continue;
                    }
                    ba = encodeImage((x) array[i]);
                    lmt += ba.size;
                    buf.writeBytes(ba.toByteArray());
                }
            } else {
                // Nested arrays: subtype 0 recurses into encodeArray with the element's own info,
                // other nonnegative subtypes use encodeObjectArray, and negative subtypes are
                // value arrays encoded by encodeScalar.
                if (subtype >= 0) {
                    ByteBuf encoded;
                    if (subtype == 0) {
                        encoded = encodeArray(doc, (Object[]) array[i], info, rec);
                        lmt += encoded.size;
                        buf.writeBytes(encoded.toByteArray());
                    } else {
                        encoded = encodeObjectArray(doc, (Object[]) array[i], info, rec);
                        lmt += encoded.size;
                        buf.writeBytes(encoded.toByteArray());
                    }
                    BufferPool.release(encoded);
                    continue;
                }
                ba = encodeScalar(array[i], info);
                lmt += ba.size;
                buf.writeBytes(ba.toByteArray());
            }
            // Releases the scalar or image buffer; the branches that continued earlier released
            // their own buffer or never acquired one.
            BufferPool.release(ba);
        }
        // The header is written once all elements are in, so the size word covers the count and
        // every element.
        PacketHeader.writeAt(buf.buffer, 0, DoorsTypeRegistry.toTypeId(typeInfo));
        PacketHeader.writeAtOffset4(buf.buffer, 0, lmt - PacketHeader.SIZE_TOTAL_BYTES);
        return buf;
    }

    /**
     * Encodes a value of typeInfo's type, recursing one array level per call while the low word
     * exceeds 1, and hands the innermost level to encodeScalar. Example: a low word of 3 encodes
     * each element with a low word of 2, whose elements go with a low word of 1 to encodeScalar as
     * value arrays. The returned buffer belongs to the caller.
     */
    public final ByteBuf encodeValue(Object obj, long typeInfo) {
        // the low word holds the array depth; nested arrays recurse one level at a time
        if ((int) typeInfo > 1) {
            ByteBuf buf = BufferPool.acquire();
            int lmt = PacketHeader.SIZE_TOTAL_BYTES;
            buf.reserve(PacketHeader.SIZE_TOTAL_BYTES + 4);
            if (obj != null) {
                Object[] array = (Object[]) obj;
                ArrayCodec.writeInt(buf.buffer, lmt, array.length);
                lmt += 4;
                // Subtracting 1 from the long lowers only the low word; it is at least 2 here, so
                // the high word, which carries the element type, is not affected.
                long innerInfo = typeInfo - 1L;
                for (int i = 0; i < array.length; i++) {
                    if (array[i] == null) {
                        buf.reserve(4);
                        // Null elements are marked with -1 here, unlike the -10 that encodeArray
                        // writes.
                        ArrayCodec.writeInt(buf.buffer, lmt, -1);
                        lmt += 4;
                    } else {
                        ByteBuf ba = encodeValue(array[i], innerInfo);
                        lmt += ba.size;
                        buf.writeBytes(ba.toByteArray());
                        BufferPool.release(ba);
                    }
                }
            } else {
                // A null array is written as a count of -1 with no elements.
                ArrayCodec.writeInt(buf.buffer, lmt, -1);
                lmt += 4;
            }
            PacketHeader.writeAt(buf.buffer, 0, DoorsTypeRegistry.toTypeId(typeInfo));
            PacketHeader.writeAtOffset4(buf.buffer, 0, lmt - PacketHeader.SIZE_TOTAL_BYTES);
            return buf;
        }
        return encodeScalar(obj, typeInfo);
    }

    /**
     * Encodes one value or one value array into a fresh pooled buffer owned by the caller. The
     * high word of type selects the element type, and a low word of 0 means a single value. A
     * single value's bytes start at offset 4, right after the type word, and only the array branch
     * writes a size word; an unhandled subtype writes no value bytes. A null obj throws
     * NullPointerException when unboxed or cast to read its length.
     */
    public final ByteBuf encodeScalar(Object obj, long type) {

        ByteBuf buf = BufferPool.acquire();
        int subtype = (int) (type >> 32);
        // t tracks the write offset for strings and arrays; 8 is where a single string's chars
        // begin, after the type word and the char count.
        int t = 8;
        if ((int) type == 0) {
            // single value: type word followed by the raw value
            buf.reserve(4);
            switch (subtype) {
            case -1879048210:
                buf.reserve(8);
                ArrayCodec.writeLong(buf.buffer, 4,
                        Double.doubleToLongBits(((Double) obj).doubleValue()));
                break;
            case -1879048209:
                buf.reserve(4);
                ArrayCodec.writeInt(buf.buffer, 4, Float
                        .floatToIntBits(((Float) obj).floatValue()));
                break;
            case -1879048208:
                buf.reserve(8);
                ArrayCodec.writeLong(buf.buffer, 4, ((Long) obj).longValue());
                break;
            case -1879048207:
                buf.reserve(4);
                ArrayCodec.writeInt(buf.buffer, 4, ((Integer) obj).intValue());
                break;
            case -1879048206:
                buf.reserve(2);
                ArrayCodec.writeShort(buf.buffer, 4, ((Short) obj).shortValue());
                break;
            case -1879048205:
                buf.reserve(2);
                ArrayCodec.writeShort(buf.buffer, 4, (short) ((Character) obj).charValue());
                break;
            case -1879048204:
                buf.reserve(1);
                buf.buffer[4] = (Byte) obj;
                break;
            case -1879048203:
                buf.reserve(1);
                buf.buffer[4] = ((Boolean) obj).booleanValue() ? (byte) 1
                        : (byte) 0;
                break;
            case -1879048201: {
                String s = (String) obj;
                int len = s.length();
                // Reserves the count word and two bytes per char in one step. Example: "abc" needs
                // 4 + 6 bytes after the type word, with chars at offsets 8, 10 and 12.
                buf.reserve((len * 2) + 4);
                ArrayCodec.writeInt(buf.buffer, 4, len);
                for (int i = 0; i < len; i++) {
                    ArrayCodec.writeShort(buf.buffer, t, (short) s.charAt(i));
                    t += 2;
                }
                break;
            }
            default:
                break;
            }
        } else {
            // array: header, element count at offset 8, elements from offset 12
            buf.reserve(8);
            buf.reserve(4);
            switch (subtype) {
            case -1879048210: {
                Double[] doubles = (Double[]) obj;
                int len = doubles.length;
                ArrayCodec.writeInt(buf.buffer, 8, len);
                // Boxed arrays reserve one 4-byte marker per element first and then grow for each
                // present element; a null slot is a lone -1 marker.
                buf.reserve(len * 4);
                // Elements start at offset 12, after the type word, the size word and the count.
                t = 12;
                for (int i = 0; i < len; i++) {
                    if (doubles[i] == null) {
                        ArrayCodec.writeInt(buf.buffer, t, -1);
                        t += 4;
                        continue;
                    }
                    t += 4;
                    buf.reserve(8);
                    ArrayCodec.writeLong(buf.buffer, t, Double.doubleToLongBits(doubles[i].doubleValue()));
                    t += 8;
                }
                break;
            }
            case -1879048209: {
                Float[] floats = (Float[]) obj;
                int len = floats.length;
                ArrayCodec.writeInt(buf.buffer, 8, len);
                buf.reserve(len * 4);
                t = 12;
                for (int i = 0; i < len; i++) {
                    if (floats[i] == null) {
                        ArrayCodec.writeInt(buf.buffer, t, -1);
                        t += 4;
                        continue;
                    }
                    t += 4;
                    buf.reserve(4);
                    ArrayCodec.writeInt(buf.buffer, t, Float.floatToIntBits(floats[i].floatValue()));
                    t += 4;
                }
                break;
            }
            case -1879048208: {
                Long[] longs = (Long[]) obj;
                int len = longs.length;
                ArrayCodec.writeInt(buf.buffer, 8, len);
                buf.reserve(len * 4);
                t = 12;
                for (int i = 0; i < len; i++) {
                    if (longs[i] == null) {
                        ArrayCodec.writeInt(buf.buffer, t, -1);
                        t += 4;
                        continue;
                    }
                    t += 4;
                    buf.reserve(8);
                    ArrayCodec.writeLong(buf.buffer, t, longs[i].longValue());
                    t += 8;
                }
                break;
            }
            case -1879048207: {
                Integer[] ints = (Integer[]) obj;
                int len = ints.length;
                ArrayCodec.writeInt(buf.buffer, 8, len);
                buf.reserve(len * 4);
                t = 12;
                for (int i = 0; i < len; i++) {
                    if (ints[i] == null) {
                        ArrayCodec.writeInt(buf.buffer, t, -1);
                        t += 4;
                        continue;
                    }
                    t += 4;
                    buf.reserve(4);
                    ArrayCodec.writeInt(buf.buffer, t, ints[i].intValue());
                    t += 4;
                }
                break;
            }
            case -1879048206: {
                Short[] shorts = (Short[]) obj;
                int len = shorts.length;
                ArrayCodec.writeInt(buf.buffer, 8, len);
                buf.reserve(len * 4);
                t = 12;
                for (int i = 0; i < len; i++) {
                    if (shorts[i] == null) {
                        ArrayCodec.writeInt(buf.buffer, t, -1);
                        t += 4;
                        continue;
                    }
                    t += 4;
                    buf.reserve(2);
                    ArrayCodec.writeShort(buf.buffer, t, (shorts[i]).shortValue());
                    t += 2;
                }
                break;
            }
            case -1879048205: {
                Character[] chars = (Character[]) obj;
                int len = chars.length;
                ArrayCodec.writeInt(buf.buffer, 8, len);
                buf.reserve(len * 4);
                t = 12;
                for (int i = 0; i < len; i++) {
                    if (chars[i] == null) {
                        ArrayCodec.writeInt(buf.buffer, t, -1);
                        t += 4;
                        continue;
                    }
                    t += 4;
                    buf.reserve(2);
                    ArrayCodec.writeShort(buf.buffer, t, (short) chars[i].charValue());
                    t += 2;
                }
                break;
            }
            case -1879048204: {
                Byte[] bytes = (Byte[]) obj;
                int len = bytes.length;
                ArrayCodec.writeInt(buf.buffer, 8, len);
                buf.reserve(len * 4);
                t = 12;
                for (int i = 0; i < len; i++) {
                    if (bytes[i] == null) {
                        ArrayCodec.writeInt(buf.buffer, t, -1);
                        t += 4;
                        continue;
                    }
                    t += 4;
                    buf.reserve(1);
                    buf.buffer[t] = bytes[i];
                    t++;
                }
                break;
            }
            case -1879048203: {
                Boolean[] booleans = (Boolean[]) obj;
                int len = booleans.length;
                ArrayCodec.writeInt(buf.buffer, 8, len);
                buf.reserve(len * 4);
                t = 12;
                for (int i = 0; i < len; i++) {
                    if (booleans[i] == null) {
                        ArrayCodec.writeInt(buf.buffer, t, -1);
                        t += 4;
                        continue;
                    }
                    t += 4;
                    buf.reserve(1);
                    buf.buffer[t++] = booleans[i].booleanValue() ? (byte) 1
                            : (byte) 0;

                }
                break;
            }
            case -1879048201: {
                String[] strings = (String[]) obj;
                int len = strings.length;
                ArrayCodec.writeInt(buf.buffer, 8, len);
                buf.reserve(len * 4);
                t = 12;
                for (int i = 0; i < len; i++) {
                    if (strings[i] == null) {
                        ArrayCodec.writeInt(buf.buffer, t, -1);
                        t += 4;
                        continue;
                    }
                    int size = strings[i].length();
                    ArrayCodec.writeInt(buf.buffer, t, size);
                    t += 4;
                    buf.reserve(size * 2);
                    for (int k = 0; k < size; k++) {
                        ArrayCodec.writeShort(buf.buffer, t, (short) (strings[i]).charAt(k));
                        t += 2;
                    }
                }
                break;
            }
            case -1879048200: {
                double[] doubles = (double[]) obj;
                int len = doubles.length;
                ArrayCodec.writeInt(buf.buffer, 8, len);
                // Primitive arrays are packed with no markers, so t ends at 12 + 8 * len, which
                // sets the size word.
                buf.reserve(len * 8);
                t = 12;
                for (int i = 0; i < len; i++, t += 8) {
                    ArrayCodec.writeLong(buf.buffer, t, Double.doubleToLongBits(doubles[i]));
                }
                break;
            }
            case -1879048199: {
                float[] floats = (float[]) obj;
                int len = floats.length;
                ArrayCodec.writeInt(buf.buffer, 8, len);
                buf.reserve(len * 4);
                t = 12;
                for (int i = 0; i < len; i++, t += 4) {
                    ArrayCodec.writeInt(buf.buffer, t, Float.floatToIntBits(floats[i]));
                }
                break;
            }
            case -1879048198: {
                long[] longs = (long[]) obj;
                int len = longs.length;
                ArrayCodec.writeInt(buf.buffer, 8, len);
                buf.reserve(len * 8);
                t = 12;
                for (int i = 0; i < len; i++, t += 8) {
                    ArrayCodec.writeLong(buf.buffer, t, longs[i]);
                }
                break;
            }
            case -1879048197: {
                int[] ints = (int[]) obj;
                int len = ints.length;
                ArrayCodec.writeInt(buf.buffer, 8, len);
                buf.reserve(len * 4);
                t = 12;
                for (int i = 0; i < len; i++, t += 4) {
                    ArrayCodec.writeInt(buf.buffer, t, ints[i]);
                }
                break;
            }
            case -1879048196: {
                short[] shorts = (short[]) obj;
                int len = shorts.length;
                ArrayCodec.writeInt(buf.buffer, 8, len);
                buf.reserve(len * 2);
                t = 12;
                for (int i = 0; i < len; i++, t += 2) {
                    ArrayCodec.writeShort(buf.buffer, t, shorts[i]);
                }
                break;
            }
            case -1879048195: {
                char[] chars = (char[]) obj;
                int len = chars.length;
                ArrayCodec.writeInt(buf.buffer, 8, len);
                buf.reserve(len * 2);
                t = 12;
                for (int i = 0; i < len; i++, t += 2) {
                    ArrayCodec.writeShort(buf.buffer, t, (short) chars[i]);
                }

                break;
            }
            case -1879048194: {
                byte[] bytes = (byte[]) obj;
                int len = bytes.length;
                ArrayCodec.writeInt(buf.buffer, 8, len);
                buf.reserve(len);
                // The bytes are copied in one block and t is set past them, so the size word
                // covers them. Example: 5 bytes give t = 17.
                System.arraycopy(bytes, 0, buf.buffer, 12, len);
                t = 12 + len;
                break;
            }
            case -1879048193: {
                boolean[] booleans = (boolean[]) obj;
                int len = booleans.length;
                ArrayCodec.writeInt(buf.buffer, 8, len);
                buf.reserve(len);
                t = 12;
                for (int i = 0; i < len; i++) {
                    buf.buffer[t++] = booleans[i] ? (byte) 1 : (byte) 0;
                }
                break;
            }
            default:
                break;
            }
            // The size word counts everything after the header up to t.
            PacketHeader.writeAtOffset4(buf.buffer, 0, t - PacketHeader.SIZE_TOTAL_BYTES);
        }
        // The type word at offset 0 is written last in both branches, from
        // DoorsTypeRegistry.toTypeId.
        PacketHeader.writeAt(buf.buffer, 0, DoorsTypeRegistry.toTypeId(type));

        return buf;
    }

    /**
     * Rebuilds a value from a payload that starts right after its type word, as readField copies
     * it. Arrays begin with their count at offset 0 and their elements at offset 4; single values
     * begin at offset 0. Array flags other than 0x10000000 and unhandled codes give null, and each
     * primitive or string array layout is reached from four codes that share one branch.
     */
    public final Object decodeValue(byte[] b, int type) {

        int arrayType = type & 0x70000000;
        if (arrayType != 0) {
            type &= 0x8fffffff;
        }

        int tk = 4;
        if (arrayType != 0) {
            if (arrayType != 0x10000000) {
                return null;
            }
            switch (type) {
            case -1879048249:
            case -1879048248:
            case -1879048247:
            case -1879048201: {
                // A negative count makes the array allocation throw NegativeArraySizeException,
                // since requireAvailable lets counts of zero or less through unchecked.
                int len = ArrayCodec.readInt(b, 0);
                requireAvailable(b, tk, len, 4);
                String[] strings = new String[len];
                for (int i = 0; i < len; i++) {
                    int sLen = ArrayCodec.readInt(b, tk);
                    tk += 4;
                    char[] chs;
                    // A negative char count leaves the string slot null and consumes only the
                    // count word.
                    if (sLen >= 0) {
                        chs = new char[sLen];
                        for (int j = 0; j < sLen; tk += 2, j++) {
                            chs[j] = (char) ArrayCodec.readShort(b, tk);
                        }
                        strings[i] = ValueCache.internString(chs);
                    }
                }
                return strings;
            }
            case -1879048246:
            case -1879048245:
            case -1879048244:
            case -1879048200: {
                int len = ArrayCodec.readInt(b, 0);
                // Unit 8 equals the element size, so passing the check means every double lies
                // inside b.
                requireAvailable(b, tk, len, 8);
                double[] doubles = new double[len];
                for (int i = 0; i < len; i++, tk += 8) {
                    doubles[i] = Double.longBitsToDouble(ArrayCodec.readLong(b, tk));
                }
                return doubles;
            }
            case -1879048243:
            case -1879048242:
            case -1879048241:
            case -1879048199: {
                int len = ArrayCodec.readInt(b, 0);
                requireAvailable(b, tk, len, 4);
                float[] floats = new float[len];
                for (int i = 0; i < len; i++, tk += 4) {
                    floats[i] = Float.intBitsToFloat(ArrayCodec.readInt(b, tk));
                }
                return floats;
            }
            case -1879048240:
            case -1879048239:
            case -1879048238:
            case -1879048198: {
                int len = ArrayCodec.readInt(b, 0);
                requireAvailable(b, tk, len, 8);
                long[] longs = new long[len];
                for (int i = 0; i < len; i++, tk += 8) {
                    longs[i] = ArrayCodec.readLong(b, tk);
                }
                return longs;
            }
            case -1879048237:
            case -1879048236:
            case -1879048235:
            case -1879048197: {
                int len = ArrayCodec.readInt(b, 0);
                requireAvailable(b, tk, len, 4);
                int[] ints = new int[len];
                for (int i = 0; i < len; i++, tk += 4) {
                    ints[i] = ArrayCodec.readInt(b, tk);
                }
                return ints;
            }
            case -1879048234:
            case -1879048233:
            case -1879048232:
            case -1879048196: {
                int len = ArrayCodec.readInt(b, 0);
                requireAvailable(b, tk, len, 2);
                short[] shorts = new short[len];
                for (int i = 0; i < len; i++, tk += 2) {
                    shorts[i] = ArrayCodec.readShort(b, tk);
                }
                return shorts;
            }
            case -1879048231:
            case -1879048230:
            case -1879048229:
            case -1879048195: {
                int len = ArrayCodec.readInt(b, 0);
                requireAvailable(b, tk, len, 2);
                char[] chars = new char[len];
                for (int i = 0; i < len; tk += 2, i++) {
                    chars[i] = (char) ArrayCodec.readShort(b, tk);
                }
                return chars;
            }
            case -1879048228:
            case -1879048227:
            case -1879048226:
            case -1879048194: {
                int len = ArrayCodec.readInt(b, 0);
                requireAvailable(b, tk, len, 1);
                byte[] bytes = new byte[len];
                // The bytes are copied in one block, and the check above guarantees the range lies
                // inside b.
                System.arraycopy(b, tk, bytes, 0, len);
                return bytes;
            }
            case -1879048225:
            case -1879048224:
            case -1879048223:
            case -1879048193: {
                int len = ArrayCodec.readInt(b, 0);
                requireAvailable(b, tk, len, 1);
                boolean[] booleans = new boolean[len];
                for (int i = 0; i < len; i++) {
                    booleans[i] = (b[tk++] != 0);
                }
                return booleans;
            }
            // Boxed arrays use the same marker layout as readField: a 4-byte marker per element,
            // negative for a null slot, with the value following only when present.
            case -1879048210: {
                int len = ArrayCodec.readInt(b, 0);
                requireAvailable(b, tk, len, 4);
                Double[] doubles = new Double[len];
                for (int i = 0; i < len; i++) {
                    int eltLen = ArrayCodec.readInt(b, tk);
                    tk += 4;
                    if (eltLen >= 0) {
                        doubles[i] = ValueCache.boxDouble(Double.longBitsToDouble(ArrayCodec.readLong(b, tk)));
                        tk += 8;
                    }
                }
                return doubles;
            }
            case -1879048209: {
                int len = ArrayCodec.readInt(b, 0);
                requireAvailable(b, tk, len, 4);
                Float[] floats = new Float[len];
                for (int i = 0; i < len; i++) {
                    int eltLen = ArrayCodec.readInt(b, tk);
                    tk += 4;
                    if (eltLen >= 0) {
                        floats[i] = ValueCache.boxFloat(Float.intBitsToFloat(ArrayCodec.readInt(b, tk)));
                        tk += 4;
                    }
                }
                return floats;
            }
            case -1879048208: {
                int len = ArrayCodec.readInt(b, 0);
                requireAvailable(b, tk, len, 4);
                Long[] longs = new Long[len];
                for (int i = 0; i < len; i++) {
                    int eltLen = ArrayCodec.readInt(b, tk);
                    tk += 4;
                    if (eltLen >= 0) {
                        longs[i] = ValueCache.boxLong(ArrayCodec.readLong(b, tk));
                        tk += 8;
                    }
                }
                return longs;
            }
            case -1879048207: {
                int len = ArrayCodec.readInt(b, 0);
                requireAvailable(b, tk, len, 4);
                Integer[] ints = new Integer[len];
                for (int i = 0; i < len; i++) {
                    int eltLen = ArrayCodec.readInt(b, tk);
                    tk += 4;
                    if (eltLen >= 0) {
                        ints[i] = ValueCache.boxInt(ArrayCodec.readInt(b, tk));
                        tk += 4;
                    }
                }
                return ints;
            }
            case -1879048206: {
                int len = ArrayCodec.readInt(b, 0);
                requireAvailable(b, tk, len, 4);
                Short[] shorts = new Short[len];
                for (int i = 0; i < len; i++) {
                    int eltLen = ArrayCodec.readInt(b, tk);
                    tk += 4;
                    if (eltLen >= 0) {
                        shorts[i] = ValueCache.boxShort(ArrayCodec.readShort(b, tk));
                        tk += 2;
                    }
                }
                return shorts;
            }
            case -1879048205: {
                int len = ArrayCodec.readInt(b, 0);
                requireAvailable(b, tk, len, 4);
                Character[] chars = new Character[len];
                for (int i = 0; i < len; i++) {
                    int eltLen = ArrayCodec.readInt(b, tk);
                    tk += 4;
                    if (eltLen >= 0) {
                        chars[i] = ValueCache.boxChar((char) ArrayCodec.readShort(b, tk));
                        tk += 2;
                    }
                }
                return chars;
            }
            case -1879048204: {
                int len = ArrayCodec.readInt(b, 0);
                requireAvailable(b, tk, len, 4);
                Byte[] bytes = new Byte[len];
                for (int i = 0; i < len; i++) {
                    int eltLen = ArrayCodec.readInt(b, tk);
                    tk += 4;
                    if (eltLen >= 0) {
                        bytes[i] = b[tk++];
                    }
                }
                return bytes;
            }
            case -1879048203: {
                int len = ArrayCodec.readInt(b, 0);
                requireAvailable(b, tk, len, 4);
                Boolean[] booleans = new Boolean[len];
                for (int i = 0; i < len; i++) {
                    int eltLen = ArrayCodec.readInt(b, tk);
                    tk += 4;
                    if (eltLen >= 0) {
                        booleans[i] = b[tk++] != 0 ? Boolean.TRUE : Boolean.FALSE;
                    }
                }
                return booleans;
            }
            default:
                return null;
            }
        }

        // Single values are read from offset 0; a string payload holds only chars, so its length
        // in bytes sets the char count.
        switch (type) {
        case -1879048210:
            return ValueCache.boxDouble(Double.longBitsToDouble(ArrayCodec.readLong(b, 0)));
        case -1879048209:
            return ValueCache.boxFloat(Float.intBitsToFloat(ArrayCodec.readInt(b, 0)));
        case -1879048208:
            return ValueCache.boxLong(ArrayCodec.readLong(b, 0));
        case -1879048207:
            return ValueCache.boxInt(ArrayCodec.readInt(b, 0));
        case -1879048206:
            return ValueCache.boxShort(ArrayCodec.readShort(b, 0));
        case -1879048205:
            return ValueCache.boxChar((char) ArrayCodec.readShort(b, 0));
        case -1879048204:
            return b[0];
        case -1879048203:
            // Any nonzero byte is true, and the result is autoboxed to a Boolean.
            return b[0] != 0 ? true : false;
        case -1879048201: {
            // Example: a 6-byte payload gives 3 chars; a payload of 0 or 1 byte gives the empty
            // string, and an odd trailing byte is ignored.
            int nChars = b.length / 2;
            if (nChars <= 0)
                return "";

            int x = 0;
            char[] chars = new char[nChars];
            for (int i = 0; i < nChars; i++, x += 2) {
                chars[i] = (char) ArrayCodec.readShort(b, x);
            }
            return ValueCache.internString(chars);
        }
        default:
            return null;
        }
    }

    /**
     * Writes a fixed code word, then the width, the height and width * height pixel ints from
     * offset 0, for 12 + 4 * width * height bytes in total; a 3 by 2 image gives 36 bytes. Unlike
     * the other encoders, it writes no size word. The caller releases the returned buffer.
     */
    private ByteBuf encodeImage(x image) {

        ByteBuf buf = BufferPool.acquire();
        int lmt = 0;
        buf.reserve(4);
        ArrayCodec.writeInt(buf.buffer, lmt, -1879048202);
        lmt += 4;
        // The tracker waits before the width and height are read; any failure is logged and
        // encoding goes on with whatever dimensions getWidth and getHeight then return.
        MediaTracker tracker = new MediaTracker();
        try {
            tracker.addImage(image, 0);
            tracker.waitForID(0);
        } catch (Exception ex) {
            emo.system.ErrorLog.logException(ex);
        }
        int width = image.getWidth(null);
        int height = image.getHeight(null);
        int size = width * height;
        int[] pixels = new int[size];
        try {
            // grab the pixels of the whole image into the array
            new af(image, 0, 0, width, height, pixels, 0,
                    width).b();

        } catch (InterruptedException ie) {
            // On interruption the failure is logged and the pixels array is written as it stands;
            // entries never filled keep the 0 that Java gives new int arrays.
            emo.system.ErrorLog.logException(ie);
        }
        buf.reserve(4);
        ArrayCodec.writeInt(buf.buffer, lmt, width);
        lmt += 4;
        buf.reserve(4);
        ArrayCodec.writeInt(buf.buffer, lmt, height);
        lmt += 4;
        // When either dimension is 0, size is 0 and only the 12-byte prefix is written.
        if (size > 0) {
            buf.reserve(size * 4);
            for (int i = 0; i < size; lmt += 4, i++) {
                ArrayCodec.writeInt(buf.buffer, lmt, pixels[i]);
            }
        }
        return buf;
    }

    /**
     * Reads fields into obj in ClassDesc order until the offset reaches dp, then returns obj
     * itself. A field that starts before dp is read in full even if it runs past dp, and fields
     * left when the bound is reached keep their current values, so data holding fewer fields than
     * the ClassDesc still loads. Each field is read with isImage false, so nested objects are also
     * bounded by their own stored sizes.
     */
    public final Object readFieldsBounded(Document2 doc, Object obj,
            ClassDesc clsDesc, byte b[], int lmt, int dp, Record rec)
            throws IllegalAccessException {

        Field[] fields = clsDesc.fields;
        int[] types = clsDesc.fieldTypes;
        int len = fields.length;

        // skip the object's own header when the data starts with it
        if (ArrayCodec.readInt(b, lmt) == ((DoorsObject) obj).getDoorsObjectType()) {
            // The 8-byte header is skipped only when its first word equals the object's doors
            // type; otherwise the first field is read from lmt itself.
            lmt += 8;
        }

        for (int i = 0; i < len; i++) {
            // The bound is checked before each field, never in the middle of one.
            if (lmt >= dp)
                break;
            lmt = readField(doc, obj, fields[i], types[i], b, lmt, false, rec);

        }
        return obj;
    }

    public final Object readFieldsBoundedOrFree(Document2 doc, Object obj, ClassDesc clsDesc,
            byte b[], int lmt, Record rec)
            throws IllegalAccessException {

        Field[] fields = clsDesc.fields;
        int[] types = clsDesc.fieldTypes;
        int len = types.length;

        for (int i = 0; i < len; i++) {
            // The only bound is the end of b, and there is no header check, unlike
            // readFieldsBounded.
            if (lmt >= b.length)
                break;
            // Every field is read with isImage true, so nested objects are read by this same
            // method as well.
            lmt = readField(doc, obj, fields[i], types[i], b, lmt, true, rec);
        }
        return obj;
    }

    /**
     * Encodes an array of doors objects: a header with typeInfo's type id, the element count, then
     * each element's encodeObject output back to back. A null slot is 8 bytes with -1 in the
     * second word. A non-null element that is not a DoorsObject, or whose encoding throws, adds no
     * bytes while the count stays array.length. The returned buffer belongs to the caller.
     */
    public final ByteBuf encodeObjectArray(Document2 doc, Object[] array, long typeInfo, Record rec) {

        ByteBuf baos = BufferPool.acquire();
        int lmt = PacketHeader.SIZE_TOTAL_BYTES;
        baos.reserve(PacketHeader.SIZE_TOTAL_BYTES + 4);
        ArrayCodec.writeInt(baos.buffer, lmt, array.length);
        lmt += 4;

        // Same stub cache and record values as in writeFields, so every element's adjust hooks get
        // the same stub.
        int oldType, oldExtra;
        if (rec != null) {
            if (context != doc) {
                context = doc;
                adjuster = rec.getStub(doc);
            } else if (adjuster == null || adjuster.getExtraSize() != rec.getExtraSize()) {
                adjuster = rec.getStub(doc);
            }
            oldType = rec.getType();
            oldExtra = rec.getSize();
        } else {
            oldType = -1;
            oldExtra = -1;
        }

        ByteBuf ba;
        for (int i = 0; i < array.length; i++) {
            if (array[i] != null) {
                if (array[i] instanceof DoorsObject) {
                    DoorsObject ref = (DoorsObject) array[i];
                    // Encoding runs between adjustBeforeSave and adjustAfterSave, so the bytes
                    // reflect the element as adjustBeforeSave leaves it.
                    ref.adjustBeforeSave(adjuster, oldType, oldExtra);
                    try {
                        ba = encodeObject(doc, ref, rec);
                        ref.adjustAfterSave(adjuster, oldType, oldExtra);
                        lmt += ba.size;
                        baos.writeBytes(ba.toByteArray());
                        BufferPool.release(ba);
                    } catch (Exception ioex) {
                    }
                }
            } else {
                // A null slot takes 8 bytes: 4 reserved and skipped, then -1.
                baos.reserve(4);
                lmt += 4;
                baos.reserve(4);
                ArrayCodec.writeInt(baos.buffer, lmt, -1);
                lmt += 4;

            }
        }

        // The header is written last so its size word covers the count and every element slot.
        PacketHeader.writeAt(baos.buffer, 0, DoorsTypeRegistry.toTypeId(typeInfo));
        PacketHeader.writeAtOffset4(baos.buffer, 0, lmt - PacketHeader.SIZE_TOTAL_BYTES);
        return baos;
    }

}
