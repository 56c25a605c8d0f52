/*
 * Reads and writes the values of the autosave record stream. Each value starts with an int marker
 * whose 0x70000000 bits give its array depth and whose other bits give its kind, and read
 * dispatches on them to primitive decoding, bitmaps, lists, doors objects, typed object arrays and
 * nested primitive arrays. Doors objects are decoded field by field by one shared ObjectCodec,
 * then handed the record's stub, type and size through adjustAfterOpen. The single instance caches
 * the codec, the document of the last stream and the stub fetched for the last record, so read,
 * write and clear are synchronized on it, and clear drops that cache.
 */
package emo.autosave;

import app.doors.Document2;
import app.doors.DoorsDocument;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import app.doors.DoorsReference;
import emo.doors.codec.ArrayCodec;
import emo.doors.codec.ByteBuf;
import emo.doors.codec.ClassDescRegistry;
import emo.doors.codec.DoorsTypeRegistry;
import emo.doors.codec.ObjectCodec;
import emo.doors.codec.RecordUtil;
import emo.doors.codec.SharedDoorsObject;
import com.android.a.a.ai;
import com.android.a.a.x;
import com.android.a.a.e.ac;
import emo.system.ErrorLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;
import java.util.Vector;

public class ObjectSerializer {

    private static Random random;
    /**
     * The single shared serializer; the constructor is private, so every caller goes through this
     * instance and shares its cache.
     */
    public static final ObjectSerializer instance;

    /**
     * The document context of the last stream seen; when a stream's getContext differs from it,
     * the stub in state is fetched again from the new document.
     */
    DoorsDocument source;
    /**
     * Created lazily by the first read or write that needs it, and reset and dropped by clear.
     */
    ObjectCodec codec;
    /**
     * The stub of the record in hand (ElementHeader gives the sheet of its table id). It is
     * fetched again whenever its getKind no longer matches the record's getExtraSize, so
     * consecutive records of one table reuse it.
     */
    DoorsRecord state;

    static {
        instance = new ObjectSerializer();
        ObjectSerializer.random = new Random();
    }

    private ObjectSerializer() {
    }

    /**
     * Returns the byte length of a primitive value of the kind. When any depth bit is set, the
     * length is the next int of the stream. Otherwise the listed kinds return a fixed size (8, 4,
     * 2 or 1) without reading, one listed kind reads a count and doubles it, and any other kind
     * reads its length as the next int.
     */
    public static int elementSize(final RecordStream stream, int flags) {
        boolean scalar = (flags & 0x70000000) != 0;
        if (scalar) {
            flags &= 0x8FFFFFFF;
        }
        if (scalar) {
            return stream.readInt();
        }
        switch (flags) {
            case -1879048210: {
                return 8;
            }
            case -1879048198: {
                return 8;
            }
            case -1879048209: {
                return 4;
            }
            case -1879048199: {
                return 4;
            }
            case -1879048197: {
                return 4;
            }
            case -1879048207: {
                return 4;
            }
            case -1879048206: {
                return 2;
            }
            case -1879048196: {
                return 2;
            }
            case -1879048195: {
                return 2;
            }
            case -1879048205: {
                return 2;
            }
            case -1879048204: {
                return 1;
            }
            case -1879048194: {
                return 1;
            }
            case -1879048193: {
                return 1;
            }
            case -1879048203: {
                return 1;
            }
            case -1879048200: {
                return 8;
            }
            case -1879048208: {
                return 8;
            }
            // The length is twice the count read, e.g. a count of 5 gives 10 bytes.
            case -1879048201: {
                return stream.readInt() * 2;
            }
            default: {
                return stream.readInt();
            }
        }
    }

    /**
     * Reads a width, a height, then width times height ints, e.g. 3 and 2 read six ints after the
     * two sizes; a negative size returns null once the two size ints are consumed, with nothing
     * more read.
     */
    private x readBitmap(final RecordStream stream) {
        final int w = stream.readInt();
        final int h = stream.readInt();
        if (w < 0 || h < 0) {
            return null;
        }
        final int[] arr = new int[w * h];
        for (int i = 0; i < arr.length; ++i) {
            arr[i] = stream.readInt();
        }
        // The ints go in with offset 0 and the width as the last argument, and the image built
        // from them is returned.
        final ac imgs = new ac(w, h, arr, 0, w);
        ai sl = ai.i();
        x img = sl.a(imgs);
        return img;
    }

    /**
     * Reads an array of doors objects of one kind: a skipped int and the count, then for each
     * element a skipped int, a byte length and that many bytes of fields.
     */
    private Object readArray(final RecordStream stream, final int kind, final Record record) {
        stream.readInt();
        int count = stream.readInt();
        int shapeType = -1;
        int p = -1;
        // The same stub refresh as in read; the record's type and size (for ElementHeader its row
        // and column) are kept and passed to each element's adjustAfterOpen.
        if (record != null) {
            if (this.source != stream.getContext()) {
                this.source = stream.getContext();
                this.state = record.getStub(this.source);
            } else if (this.state == null || this.state.getKind() != record.getExtraSize()) {
                this.state = record.getStub(this.source);
            }
            shapeType = record.getType();
            p = record.getSize();
        }
        // The array comes from the type registry for the kind and count before any element is
        // read.
        final Object obj = DoorsTypeRegistry.newArray(kind, count);
        int i = 0;
        // On a valid stream each element is decoded with readFieldsBoundedOrFree; otherwise
        // readFieldsBounded gets the element's length as an explicit bound. The two loops match in
        // every other step.
        if (stream.valid) {
            while (i < count) {
                stream.readInt();
                final int len = stream.readInt();
                Object tmp = null;
                // An element with a length of 0 or less, or whose bytes could not be read, leaves
                // its slot as the registry made it.
                if (len > 0) {
                    final byte[] bytes = BufferPool.acquire(len);
                    final int n = stream.read(bytes, 0, len);
                    if (n >= 0) {
                        tmp = DoorsTypeRegistry.newInstance(kind);
                        // Exceptions are swallowed per element: if decoding throws, the slot gets
                        // the fresh instance, and if adjustAfterOpen throws, it gets the decoded
                        // one, so one bad element does not stop the array.
                        try {
                            tmp = this.codec.readFieldsBoundedOrFree((Document2) stream.getContext(), tmp, ClassDescRegistry.forClassId(tmp.getClass(), kind), bytes, 0, record);
                            ((DoorsObject) tmp).adjustAfterOpen(this.state, shapeType, p);
                        } catch (Exception ex) {
                        }
                        // The pooled buffer goes back once the element is done, on both the
                        // success and the failure path.
                        BufferPool.release(bytes);
                    } else {
                        BufferPool.release(bytes);
                    }
                }
                if (tmp != null) {
                    ((Object[]) obj)[i] = tmp;
                }
                ++i;
            }
        } else {
            while (i < count) {
                stream.readInt();
                final int len = stream.readInt();
                Object tmp = null;
                if (len > 0) {
                    final byte[] bytes = BufferPool.acquire(len);
                    final int n = stream.read(bytes, 0, len);
                    if (n >= 0) {
                        tmp = DoorsTypeRegistry.newInstance(kind);
                        try {
                            tmp = this.codec.readFieldsBounded((Document2) stream.getContext(), tmp, ClassDescRegistry.forClassId(tmp.getClass(), kind), bytes, 0, len, record);
                            ((DoorsObject) tmp).adjustAfterOpen(this.state, shapeType, p);
                        } catch (Exception ex2) {
                        }
                        BufferPool.release(bytes);
                    } else {
                        BufferPool.release(bytes);
                    }
                }
                if (tmp != null) {
                    ((Object[]) obj)[i] = tmp;
                }
                ++i;
            }
        }
        return obj;
    }

    /**
     * Copies the Object[] trees that readNested builds into typed primitive arrays of two or three
     * levels, creating each level the first time a non-null entry needs it.
     */
    private Object deepCopyArray(final Object obj, int kind) {
        // the 0x70000000 bits give the array depth
        final int dims = kind & 0x70000000;
        if (dims != 0x0) {
            // Clearing the depth bits leaves the element kind, which picks the primitive type; the
            // mask keeps the sign bit and the low 28 bits.
            kind &= -1879048193;
        }
        Object result = null;
        // Anything but an Object[] gives null. Null entries leave their slots null, and when every
        // entry is null or the kind is none of the eight below, the result stays null rather than
        // an empty array.
        if (obj != null && obj instanceof Object[]) {
            for (int i = 0; i < ((Object[]) obj).length; ++i) {
                final Object element = ((Object[]) obj)[i];
                if (element != null) {
                    if (element instanceof Object[]) {
                        for (int j = 0; j < ((Object[]) element).length; ++j) {
                            final Object item = ((Object[]) element)[j];
                            if (item != null) {
                                // Depth 0x30000000 gives three levels: result[i] is sized to the
                                // i-th inner array, result[i][j] to the item, and the item is
                                // copied element by element.
                                if (!(item instanceof Object[]) && dims == 805306368) {
                                    switch (kind) {
                                        case -1879048193: {
                                            if (result == null) {
                                                result = new boolean[((Object[]) obj).length][][];
                                            }
                                            if (((boolean[][][]) result)[i] == null) {
                                                ((boolean[][][]) result)[i] = new boolean[((Object[]) element).length][];
                                            }
                                            ((boolean[][][]) result)[i][j] = new boolean[((boolean[]) item).length];
                                            for (int k = 0; k < ((boolean[]) item).length; ++k) {
                                                ((boolean[][][]) result)[i][j][k] = ((boolean[]) item)[k];
                                            }
                                            break;
                                        }
                                        case -1879048194: {
                                            if (result == null) {
                                                result = new byte[((Object[]) obj).length][][];
                                            }
                                            if (((byte[][][]) result)[i] == null) {
                                                ((byte[][][]) result)[i] = new byte[((Object[]) element).length][];
                                            }
                                            ((byte[][][]) result)[i][j] = new byte[((byte[]) item).length];
                                            for (int k = 0; k < ((byte[]) item).length; ++k) {
                                                ((byte[][][]) result)[i][j][k] = ((byte[]) item)[k];
                                            }
                                            break;
                                        }
                                        case -1879048195: {
                                            if (result == null) {
                                                result = new char[((Object[]) obj).length][][];
                                            }
                                            if (((char[][][]) result)[i] == null) {
                                                ((char[][][]) result)[i] = new char[((Object[]) element).length][];
                                            }
                                            ((char[][][]) result)[i][j] = new char[((char[]) item).length];
                                            for (int k = 0; k < ((char[]) item).length; ++k) {
                                                ((char[][][]) result)[i][j][k] = ((char[]) item)[k];
                                            }
                                            break;
                                        }
                                        case -1879048196: {
                                            if (result == null) {
                                                result = new short[((Object[]) obj).length][][];
                                            }
                                            if (((short[][][]) result)[i] == null) {
                                                ((short[][][]) result)[i] = new short[((Object[]) element).length][];
                                            }
                                            ((short[][][]) result)[i][j] = new short[((short[]) item).length];
                                            for (int k = 0; k < ((short[]) item).length; ++k) {
                                                ((short[][][]) result)[i][j][k] = ((short[]) item)[k];
                                            }
                                            break;
                                        }
                                        case -1879048197: {
                                            if (result == null) {
                                                result = new int[((Object[]) obj).length][][];
                                            }
                                            if (((int[][][]) result)[i] == null) {
                                                ((int[][][]) result)[i] = new int[((Object[]) element).length][];
                                            }
                                            ((int[][][]) result)[i][j] = new int[((int[]) item).length];
                                            for (int k = 0; k < ((int[]) item).length; ++k) {
                                                ((int[][][]) result)[i][j][k] = ((int[]) item)[k];
                                            }
                                            break;
                                        }
                                        case -1879048199: {
                                            if (result == null) {
                                                result = new float[((Object[]) obj).length][][];
                                            }
                                            if (((float[][][]) result)[i] == null) {
                                                ((float[][][]) result)[i] = new float[((Object[]) element).length][];
                                            }
                                            ((float[][][]) result)[i][j] = new float[((float[]) item).length];
                                            for (int k = 0; k < ((float[]) item).length; ++k) {
                                                ((float[][][]) result)[i][j][k] = ((float[]) item)[k];
                                            }
                                            break;
                                        }
                                        case -1879048198: {
                                            if (result == null) {
                                                result = new long[((Object[]) obj).length][][];
                                            }
                                            if (((long[][][]) result)[i] == null) {
                                                ((long[][][]) result)[i] = new long[((Object[]) element).length][];
                                            }
                                            ((long[][][]) result)[i][j] = new long[((long[]) item).length];
                                            for (int k = 0; k < ((long[]) item).length; ++k) {
                                                ((long[][][]) result)[i][j][k] = ((long[]) item)[k];
                                            }
                                            break;
                                        }
                                        case -1879048200: {
                                            if (result == null) {
                                                result = new double[((Object[]) obj).length][][];
                                            }
                                            if (((double[][][]) result)[i] == null) {
                                                ((double[][][]) result)[i] = new double[((Object[]) element).length][];
                                            }
                                            ((double[][][]) result)[i][j] = new double[((double[]) item).length];
                                            for (int k = 0; k < ((double[]) item).length; ++k) {
                                                ((double[][][]) result)[i][j][k] = ((double[]) item)[k];
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    } else if (dims == 536870912) {
                        // Depth 0x20000000 gives two levels: each entry is a primitive array
                        // copied into a new row result[i] of its own length.
                        switch (kind) {
                            case -1879048193: {
                                if (result == null) {
                                    result = new boolean[((Object[]) obj).length][];
                                }
                                ((boolean[][]) result)[i] = new boolean[((boolean[]) element).length];
                                for (int l = 0; l < ((boolean[]) element).length; ++l) {
                                    ((boolean[][]) result)[i][l] = ((boolean[]) element)[l];
                                }
                                break;
                            }
                            case -1879048194: {
                                if (result == null) {
                                    result = new byte[((Object[]) obj).length][];
                                }
                                ((byte[][]) result)[i] = new byte[((byte[]) element).length];
                                for (int l = 0; l < ((byte[]) element).length; ++l) {
                                    ((byte[][]) result)[i][l] = ((byte[]) element)[l];
                                }
                                break;
                            }
                            case -1879048195: {
                                if (result == null) {
                                    result = new char[((Object[]) obj).length][];
                                }
                                ((char[][]) result)[i] = new char[((char[]) element).length];
                                for (int l = 0; l < ((char[]) element).length; ++l) {
                                    ((char[][]) result)[i][l] = ((char[]) element)[l];
                                }
                                break;
                            }
                            case -1879048196: {
                                if (result == null) {
                                    result = new short[((Object[]) obj).length][];
                                }
                                ((short[][]) result)[i] = new short[((short[]) element).length];
                                for (int l = 0; l < ((short[]) element).length; ++l) {
                                    ((short[][]) result)[i][l] = ((short[]) element)[l];
                                }
                                break;
                            }
                            case -1879048197: {
                                if (result == null) {
                                    result = new int[((Object[]) obj).length][];
                                }
                                ((int[][]) result)[i] = new int[((int[]) element).length];
                                for (int l = 0; l < ((int[]) element).length; ++l) {
                                    ((int[][]) result)[i][l] = ((int[]) element)[l];
                                }
                                break;
                            }
                            case -1879048199: {
                                if (result == null) {
                                    result = new float[((Object[]) obj).length][];
                                }
                                ((float[][]) result)[i] = new float[((float[]) element).length];
                                for (int l = 0; l < ((float[]) element).length; ++l) {
                                    ((float[][]) result)[i][l] = ((float[]) element)[l];
                                }
                                break;
                            }
                            case -1879048198: {
                                if (result == null) {
                                    result = new long[((Object[]) obj).length][];
                                }
                                ((long[][]) result)[i] = new long[((long[]) element).length];
                                for (int l = 0; l < ((long[]) element).length; ++l) {
                                    ((long[][]) result)[i][l] = ((long[]) element)[l];
                                }
                                break;
                            }
                            case -1879048200: {
                                if (result == null) {
                                    result = new double[((Object[]) obj).length][];
                                }
                                ((double[][]) result)[i] = new double[((double[]) element).length];
                                for (int l = 0; l < ((double[]) element).length; ++l) {
                                    ((double[][]) result)[i][l] = ((double[]) element)[l];
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Reads one primitive value: elementSize gives its byte length, the bytes go into a pooled
     * buffer, and decodeValue turns them into the value for the kind; a failed read returns null.
     */
    private Object readObject(final RecordStream stream, final int kind) {
        final int len = elementSize(stream, kind);
        final byte[] bytes = BufferPool.acquire(len);
        final int n = stream.read(bytes, 0, len);
        if (n >= 0) {
            if (this.codec == null) {
                this.codec = new ObjectCodec();
            }
            final Object value = this.codec.decodeValue(bytes, kind);
            BufferPool.release(bytes);
            return value;
        }
        return null;
    }

    /**
     * Reads one doors object: an int byte length, then the fields, decoded into a new instance of
     * the kind and then adjusted with the cached stub and the record's type and size.
     */
    private Object readDoorsObject(final RecordStream stream, final int kind, final Record record) {
        int shapeType = -1;
        int p = -1;
        final int len = stream.readInt();
        if (record != null) {
            if (this.source != stream.getContext()) {
                this.source = stream.getContext();
                this.state = record.getStub(this.source);
            } else if (this.state == null || this.state.getKind() != record.getExtraSize()) {
                this.state = record.getStub(this.source);
            }
            shapeType = record.getType();
            p = record.getSize();
        }
        byte[] bytes = null;
        try {
            bytes = BufferPool.acquire(len);
        } catch (Throwable ex) {
        }
        final int n = stream.read(bytes, 0, len);
        if (n >= 0) {
            // prepare is called on the cached document before any object is built from the bytes.
            if (this.source != null) {
                this.source.prepare();
            }
            Object value = DoorsTypeRegistry.newInstance(kind);
            // An instance whose doors type is 65535 ends the read with null after the stream's
            // getHead call, and its bytes are not decoded.
            if (((DoorsObject) value).getDoorsObjectType() == 65535) {
                stream.getHead();
                return null;
            }
            try {
                if (stream.valid) {
                    value = this.codec.readFieldsBoundedOrFree((Document2) stream.getContext(), value, ClassDescRegistry.forClassId(value.getClass(), kind), bytes, 0, record);
                    // A decoded DoorsReference carries the real object's bytes. The real object's
                    // kind is the int at offset 0 of toBytes and its fields start at offset 8. It
                    // is decoded there, bound to the reference as its listener and returned
                    // instead of the reference, unless the registry's instance for that kind is a
                    // ProxyMarker, in which case the reference is kept.
                    if (value instanceof DoorsReference) {
                        final DoorsReference ref = (DoorsReference) value;
                        final int refKind = ArrayCodec.readInt(ref.toBytes(), 0);
                        Object target = DoorsTypeRegistry.newInstance(refKind);
                        if (!(target instanceof ProxyMarker)) {
                            target = this.codec.readFieldsBoundedOrFree((Document2) stream.getContext(), target, ClassDescRegistry.forClassId(target.getClass(), ((DoorsObject) target).getDoorsObjectType()), ref.toBytes(), 8, record);
                            ref.bindListener((SharedDoorsObject) target);
                            value = target;
                        }
                    }
                } else {
                    // Without a valid stream the decode is bounded by the length read above;
                    // references are handled as in the branch before.
                    value = this.codec.readFieldsBounded((Document2) stream.getContext(), value, ClassDescRegistry.forClassId(value.getClass(), kind), bytes, 0, len, record);
                    if (value instanceof DoorsReference) {
                        final DoorsReference ref = (DoorsReference) value;
                        final int refKind = ArrayCodec.readInt(ref.toBytes(), 0);
                        Object target = DoorsTypeRegistry.newInstance(refKind);
                        if (!(target instanceof ProxyMarker)) {
                            this.codec.readFieldsBoundedOrFree((Document2) stream.getContext(), target, ClassDescRegistry.forClassId(target.getClass(), ((DoorsObject) target).getDoorsObjectType()), ref.toBytes(), 8, record);
                            ref.bindListener((SharedDoorsObject) target);
                            value = target;
                        }
                    }
                }
                ((DoorsObject) value).adjustAfterOpen(this.state, shapeType, p);
                // The buffer goes back only after the object and any reference target are decoded
                // and adjusted.
                BufferPool.release(bytes);
                return value;
            } catch (Exception ex2) {
                // Any exception while decoding or adjusting is logged, and the value becomes null.
                ErrorLog.logException(ex2);
                return null;
            }
        }
        BufferPool.release(bytes);
        return null;
    }

    /**
     * Reads nested arrays of primitives as Object[] trees. Depth 0x10000000 is a leaf read by
     * readObject; depths 0x20000000 to 0x40000000 read a skipped int and a count, then each
     * element after its own marker, recursively.
     */
    private Object readNested(final RecordStream stream, final int kind) {
        switch (kind & 0x70000000) {
            case 268435456: {
                return this.readObject(stream, kind);
            }
            case 536870912:
            case 805306368:
            case 1073741824: {
                stream.readInt();
                final int count = stream.readInt();
                // A negative count gives null.
                if (count >= 0) {
                    final Object[] obj = new Object[count];
                    for (int i = 0; i < count; ++i) {
                        // Each element carries its own marker, so inner levels may have any depth;
                        // e.g. a two-row array of depth 0x20000000 reads two markers of depth
                        // 0x10000000, each followed by its primitive value.
                        obj[i] = this.readNested(stream, stream.readInt());
                    }
                    return obj;
                }
                return null;
            }
            default: {
                return null;
            }
        }
    }

    /**
     * Reads the next value and returns it, or null for the null marker and for kinds it does not
     * handle. The record, when given, supplies the stub, type and size that doors objects are
     * adjusted with.
     */
    public synchronized Object read(final RecordStream stream, final Record record) {
        final int marker = stream.readInt();
        final int temp = (marker >> 16 & 0xFFFF);
        // A marker whose upper 16 bits are 44254 is not a value: the stream moves back 4 bytes so
        // the marker stays for the next reader, and null is returned.
        if (temp == 44254) {
            stream.seek(stream.getPosition() - 4L);
            return null;
        }
        // -10 is the marker that write emits for a null object.
        if (marker == -10) {
            return null;
        }
        // This marker skips a whole record through RecordUtil and returns what skipRecord gives.
        if (marker == 268370944) {
            return RecordUtil.skipRecord(stream);
        }
        // The stub is fetched again when the stream's document changed or the cached stub's kind
        // differs from the record's getExtraSize; otherwise the one from the last record is
        // reused.
        if (record != null) {
            if (this.source != stream.getContext()) {
                this.source = stream.getContext();
                this.state = record.getStub(this.source);
            } else if (this.state == null || this.state.getKind() != record.getExtraSize()) {
                this.state = record.getStub(this.source);
            }
            record.getType();
            record.getSize();
        }
        if (this.codec == null) {
            this.codec = new ObjectCodec();
        }
        int kind = 0;
        // kind is the marker with its depth bits cleared, e.g. marker 0x10000005 gives kind 5 at
        // depth 0x10000000.
        final boolean scalar = (marker & 0x70000000) != 0x0;
        if (!scalar) {
            kind = marker;
        } else {
            kind = (marker & 0x8FFFFFFF);
        }
        int count = 0;
        switch (marker & 0x70000000) {
            // Depth 0x10000000 is a one-level array. A negative kind is a primitive array read
            // whole by readObject, kind 0 is an Object[] whose values are each read by read
            // itself, and any other kind is an array of doors objects of that kind.
            case 268435456: {
                if (kind < 0) {
                    return this.readObject(stream, marker);
                }
                if (kind == 0) {
                    stream.readInt();
                    count = stream.readInt();
                    final Object[] obj = new Object[count];
                    for (int i = 0; i < count; ++i) {
                        obj[i] = this.read(stream, record);
                    }
                    return obj;
                }
                return this.readArray(stream, kind, record);
            }
            // Depth 0 is a single value. Negative kinds are primitives, one of them a bitmap; kind
            // 0 reads one int and gives null; two kinds are a Vector and an ArrayList; all other
            // positive kinds are doors objects.
            case 0: {
                if (kind < 0) {
                    if (kind == -1879048202) {
                        return this.readBitmap(stream);
                    }
                    return this.readObject(stream, marker);
                } else if (kind == 0) {
                    stream.readInt();
                    return null;
                } else if (kind == 268369921) {
                    stream.readInt();
                    final int size = stream.readInt();
                    final Vector v = new Vector<>();
                    for (int j = 0; j < size; ++j) {
                        v.addElement(this.read(stream, record));
                    }
                    return v;
                } else if (kind == 268369922) {
                    stream.readInt();
                    final int size = stream.readInt();
                    final ArrayList l = new ArrayList();
                    for (int j = 0; j < size; ++j) {
                        l.add(this.read(stream, record));
                    }
                    return l;
                } else {
                    return this.readDoorsObject(stream, kind, record);
                }
            }
            // Deeper arrays of primitives are read as Object[] trees and then turned into typed
            // arrays of two or three levels; deeper arrays of any other kind give null without
            // reading further.
            default: {
                if (kind < 0) {
                    return this.deepCopyArray(this.readNested(stream, marker), marker);
                }
                return null;
            }
        }
    }

    /**
     * Drops the cache: the codec is reset and released and the document and stub are forgotten, so
     * the next call builds a new codec and fetches the stub again.
     */
    public synchronized void clear() {
        if (this.codec != null) {
            this.codec.reset();
        }
        this.codec = null;
        this.source = null;
        this.state = null;
    }

    /**
     * Writes one value as the codec encodes it. The low 32 bits of the registry's class info code
     * pick the group and the high 32 bits (flags) pick the encoding, mirroring the kinds that read
     * handles.
     */
    public synchronized void write(final Object obj, final RecordStream stream, final Record record) throws IOException {
        // A null object is written as -10, the marker that read returns null for.
        if (obj == null) {
            stream.writeChar(-10);
            return;
        }
        if (this.codec == null) {
            this.codec = new ObjectCodec();
        }
        final long info = DoorsTypeRegistry.classInfoCode(obj.getClass());
        final int flags = (int) (info >> 32);
        // The same stub refresh as in read, so the codec sees the stub of the record being
        // written.
        if (record != null) {
            if (this.source != stream.getContext()) {
                this.source = stream.getContext();
                this.state = record.getStub(this.source);
            } else if (this.state == null || this.state.getKind() != record.getExtraSize()) {
                this.state = record.getStub(this.source);
            }
            record.getType();
            record.getSize();
        }
        ByteBuf buf = null;
        switch ((int) info) {
            // Group 0: negative flags are encoded as a scalar, and the Vector and ArrayList flags
            // as arrays of their elements; any other class writes nothing and returns.
            case 0: {
                if (flags < 0) {
                    buf = this.codec.encodeScalar(obj, info);
                    stream.writeBytes(buf.buffer, 0, buf.size);
                    break;
                }
                if (flags == 268369921) {
                    buf = this.codec.encodeArray((Document2) stream.getContext(), ((Vector) obj).toArray(), info, record);
                    stream.writeBytes(buf.buffer, 0, buf.size);
                    break;
                }
                if (flags == 268369922) {
                    buf = this.codec.encodeArray((Document2) stream.getContext(), ((ArrayList) obj).toArray(), info, record);
                    stream.writeBytes(buf.buffer, 0, buf.size);
                    break;
                }
                return;
            }
            // Group 1: negative flags are scalars, flags 0 is a plain Object[] of values, and
            // anything else is an array of objects.
            case 1: {
                if (flags < 0) {
                    buf = this.codec.encodeScalar(obj, info);
                    stream.writeBytes(buf.buffer, 0, buf.size);
                    break;
                }
                if (flags == 0) {
                    buf = this.codec.encodeArray((Document2) stream.getContext(), (Object[]) obj, info, record);
                    stream.writeBytes(buf.buffer, 0, buf.size);
                    break;
                }
                buf = this.codec.encodeObjectArray((Document2) stream.getContext(), (Object[]) obj, info, record);
                stream.writeBytes(buf.buffer, 0, buf.size);
                break;
            }
            // Any other group: negative flags are encoded by encodeValue; otherwise -10 is
            // written, so the value reads back as null.
            default: {
                if (flags < 0) {
                    buf = this.codec.encodeValue(obj, info);
                    stream.writeBytes(buf.buffer, 0, buf.size);
                    break;
                }
                stream.writeChar(-10);
                return;
            }
        }
        // The buffer goes back to the codec's pool, which is named in full because an unqualified
        // BufferPool here means this package's class, the one the read side uses.
        emo.doors.codec.BufferPool.release(buf);
    }

    /**
     * Writes an array of values or objects; arrays go through write like any other object.
     */
    public void writeArray(final Object array, final RecordStream stream, final Record record) throws IOException {
        // writeArray takes the lock through write, so array writes follow the same cache rules as
        // any other value.
        write(array, stream, record);
    }
}
