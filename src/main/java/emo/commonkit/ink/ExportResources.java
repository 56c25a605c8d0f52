/*
 * Decodes a tagged binary ink stream one record at a time. readRecord reads a varint tag from
 * context.engine and hands off to a reader that consumes that record's payload. The readers fill
 * two shared objects. RenderContext holds tables (pathItems, shapes, markers, labels) and the
 * selection indices that tags 9, 23, 26 and 102 set. ShapeGroup collects stroke shapes, bounds and
 * descriptor ids. Each reader returns a byte status, and block readers stop looping at the first
 * nonzero one.
 */
package emo.commonkit.ink;

import com.android.a.a.d.a;
import emo.commonkit.compression.BitStream;
import emo.commonkit.compression.LongArrayWriter;
import emo.commonkit.compression.VarInt;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ExportResources {
    /**
     * Consumes exactly one tag plus its payload per call, so the caller loops over it. The result
     * is the chosen reader's status, and tags handled inline return 0. Tag 18 has no case here, so
     * at top level it falls to default and is skipped as unknown; only readTransformBlock reaches
     * readTransform's case 18.
     */
    public static byte readRecord(RenderContext context, ShapeGroup group) {
        // Read the tag in a varint.
        long tag = VarInt.readUVarint(context.engine);

        switch ((int) tag) {
            case 0:
                return readViewport(context, group);
            case 1:
                return readStrokeDescriptors(context, group);
            case 2:
                return readPropertyBlock(context, group);
            case 3:
                return readInkProperties(context, group);
            case 4:
                return readFlagRecords(context, group);
            case 5:
                return readFlagRecord(context, group);
            case 6:
                return skipTag(context, "TAG_BUTTONS");
            case 7:
                // Tag 7 has no payload: it only resets mode and clears filled on the group.
                group.mode = 0;
                group.filled = false;
                return 0;
            case 8:
                // Tag 8 also has no payload and only clears stroked.
                group.stroked = false;
                return 0;
            case 9:
                long start = VarInt.readUVarint(context.engine);
                // An out-of-range index is consumed but ignored, leaving the previous selection.
                // Because the check uses the current pathItems size, a selection only works after
                // the property record it points at has been read.
                if (start >= 0 && start < context.pathItems.size()) {
                    context.start = start;
                }
                return 0;
            case 10:
                return readStroke(context, group);
            case 11:
                skipTag(context, "TAG_STROKE_PROPERTY_LIST");
                return 0;
            case 12:
                return skipTag(context, "TAG_POINT_PROPERTY");
            case 13:
                // The value is read and discarded
                VarInt.readUVarint(context.engine);
                return 0;
            case 14:
                return skipTag(context, "TAG_COMPRESSION_HEADER");
            case 15:
                return readTransformBlock(context, group);
            // All six transform tags share one reader, which switches again on the same tag value
            // to know how many floats follow.
            case 17:
            case 16:
            case 19:
            case 20:
            case 21:
            case 22:
                return readTransform(context, group, tag);
            case 23:
                long transfId = VarInt.readUVarint(context.engine);
                // Selects which marker readStroke applies to later strokes; the index is checked
                // against the markers read so far.
                if (transfId >= 0 && transfId < context.markers.size()) {
                    context.limit = transfId;
                }
                return 0;
            case 24:
                return readStrokeBlock(context, group);
            case 25:
                return readStrokeGroup(context, group);
            case 26:
                long unitId = VarInt.readUVarint(context.engine);
                // Selects the unit table readStroke attaches; out-of-range values leave
                // context.end unchanged.
                if (unitId >= 0 && unitId < context.shapes.size()) {
                    context.end = unitId;
                }
                return 0;
            case 27:
                return skipTag(context, "TAG_MANTISSA");
            case 28:
                return readVersion(context, group);
            case 29:
                return readDimensions(context, group);
            case 30:
                return skipTag(context, "TAG_STROKE_IDS");

            case 100:
                return readStringBlock(context, group);
            case 101:
                return readString(context, group);
            case 102:
                long desIdx = VarInt.readSVarint(context.engine);
                // This index is signed and only its upper bound is checked, so a negative value is
                // stored; readStroke then applies no label, since it requires maxSize >= 0.
                if (desIdx < context.labels.size()) {
                    context.maxSize = desIdx;
                }
                return 0;
            default:
                // Tags declared by the stroke descriptors are read as sub records
                if (group.timestamp > 0
                        && tag >= 100
                        && tag <= group.timestamp) {
                    // Example: five descriptors make timestamp 104, so tags 103 and 104 land here,
                    // while 100 to 102 are already taken by the fixed cases above.
                    return readSubRecord(context, group, tag);
                }
                return skipTag(context, "Unknown " + tag);
        }
    }

    public static byte readSubRecord(RenderContext context, ShapeGroup group, long tag) {
        // Maps the tag back to a zero-based descriptor index, e.g. tag 103 gives index 3; an index
        // past the loaded descriptors returns 3 before any payload is read.
        long tTag = tag - 100;

        if (tTag >= group.attributes.size()) {
            return 3;

        }
        ArrayList<Long> intRecords = new ArrayList<Long>();
        Uuid uuid = group.attributes.get((int) tTag);

        long byteLen = VarInt.readUVarint(context.engine);
        // Reads one more byte than the stored length into a separate stream, then decodes using
        // the original length as the count.
        byteLen = byteLen + 1;
        BitStream subStream = new BitStream(context.engine.readBytes((short) byteLen));
        LongArrayWriter.decodeStreamAlt(subStream, byteLen - 1, intRecords);

        return 0;
    }

    /**
     * Always returns 0, so an unsupported record never stops an enclosing block loop; the label
     * only builds the message text.
     */
    public static byte skipTag(RenderContext context, String L) {
        skipTagWithMessage(context, L + " (Unsupported)");
        return 0;
    }

    private static GrowableByteBuffer skipBytes(RenderContext ctx, long count) {
        return skipBytesWithMessage(ctx, count, "");
    }

    /**
     * A zero count returns at once without touching the stream; otherwise the engine advances by
     * count, and the result is always a fresh empty buffer.
     */
    private static GrowableByteBuffer skipBytesWithMessage(RenderContext ctx, long count, String msg) {

        new GrowableByteBuffer();
        GrowableByteBuffer result = new GrowableByteBuffer();
        if (count == 0) {
            return result;
        }

        ctx.engine.skipBits((int) count);
        return result;
    }

    /**
     * Returns 3 when descriptors are already loaded, so only the first descriptor record counts.
     */
    public static byte readStrokeDescriptors(RenderContext context, ShapeGroup group) {
        if (group.attributes.size() != 0) {
            return 3;
        }
        // Each descriptor takes 16 bytes
        long difference = VarInt.readUVarint(context.engine);
        // The count is the payload length divided by 16 and truncated, e.g. 50 gives 3 descriptors
        // and 2 leftover units.
        short sizeCount = (short) (difference / 16);
        // Sets the highest custom tag number, 99 plus the count, which readRecord and
        // readInkProperties use to recognize descriptor-defined tags.
        group.timestamp = 99 + sizeCount;

        // The loop also ends early when hasBitsLeft(false) returns true, so fewer descriptors than
        // counted may be stored.
        for (int i = 0; !context.engine.hasBitsLeft(false) && i < sizeCount; i++) {
            Uuid uuid = new Uuid(context.engine.readBytes(((short) 16)).toArray());
            group.attributes.add(uuid);
            if (i != group.attributes.size() - 1) {
                return 6;
            }
        }
        return 0;
    }


    /**
     * Builds one new transform object per call from floats read in a tag-specific count, and
     * appends it to context.markers so tag 23 can later select it by index.
     */
    public static byte readTransform(RenderContext context, ShapeGroup group, long tag) {
        a transform = new a();

        BitStream bitStream = context.engine;
        switch ((int) tag) {
            // Tag 19 reads one float and divides it by 100 rather than by the constant the other
            // cases use.
            case 19: {
                float scale = VarInt.readFloat(bitStream) / 100.0F;
                transform.c(scale);
                break;
            }
            // Tags 18 and 21 read two scale floats, and tag 21 also reads two translation floats
            // after them.
            case 18: {
                float scaleX = VarInt.readFloat(bitStream) / 26.457245F;
                float scaleY = VarInt.readFloat(bitStream) / 26.457245F;
                transform.h(scaleX, scaleY);
                break;
            }
            case 20: {
                float translateX = VarInt.readFloat(bitStream);
                float translateY = VarInt.readFloat(bitStream);
                transform.g(translateX, translateY);
                break;
            }
            case 21: {
                float scaleX = VarInt.readFloat(bitStream) / 26.457245F;
                float scaleY = VarInt.readFloat(bitStream) / 26.457245F;
                float translateX = VarInt.readFloat(bitStream);
                float translateY = VarInt.readFloat(bitStream);
                transform.h(scaleX, scaleY);
                transform.g(translateX, translateY);

                break;
            }
            // Tag 16 reads six floats, and only the first two are divided by the constant.
            case 16: {
                float trX = VarInt.readFloat(bitStream) / 26.457245F;
                float trY = VarInt.readFloat(bitStream) / 26.457245F;

                float skewX = VarInt.readFloat(bitStream);
                float skewY = VarInt.readFloat(bitStream);
                float shX = VarInt.readFloat(bitStream);
                float shY = VarInt.readFloat(bitStream);

                // The arguments are not passed in read order: the two middle values are swapped,
                // so the fourth float read comes second and the second float read comes fourth.
                transform.a(trX, skewY, skewX, trY, shX, shY);
                break;
            }
            case 17: {
                // Uniform scale
                double scale = VarInt.readFloat(bitStream) / 26.457245F;
                transform.h(scale, scale);
                break;
            }
            // An unknown tag returns 5 before reading anything, and no marker is added.
            default:
                return 5;
        }

        // The marker is appended only on success, so marker indices count successful transforms
        // only.
        context.markers.add(transform);
        return 0;
    }

    /**
     * Reads a varint payload length and skips that many units; this is how every unsupported tag
     * and property stays in sync with the stream.
     */
    private static GrowableByteBuffer skipTagWithMessage(RenderContext ctx, String msg) {
        long field_count = VarInt.readUVarint(ctx.engine);
        return skipBytesWithMessage(ctx, field_count, "Got tag: " + msg + " with " + field_count + " bytes of payload");
    }

    /**
     * Returns 4 when the first varint is 0, and otherwise returns 0 only when the second varint is
     * exactly 65536, else 1.
     */
    public static byte readVersion(RenderContext context, ShapeGroup group) {
        long varint = VarInt.readUVarint(context.engine);
        context.engine.getPosition();
        if (varint == 0) {
            return 4;
        }
        long val = VarInt.readUVarint(context.engine);
        context.engine.getPosition();
        if (val == 65536) {
            return 0;
        }

        return 1;
    }

    /**
     * A zero first varint returns 4 without reading dimensions.
     */
    public static byte readDimensions(RenderContext context, ShapeGroup group) {
        if (VarInt.readUVarint(context.engine) == 0) {
            return 4;
        }

        // Only the first dimensions record is applied; a later one returns 3 and leaves its two
        // values unread in the stream.
        if (context.bounds.isEmpty()) {
            int maxW = (int) VarInt.readSVarint(context.engine);
            int maxH = (int) VarInt.readSVarint(context.engine);

            context.bounds.a(maxW, maxH);

            return 0;
        }
        return 3;
    }

    /**
     * Reads id/value pairs up to the record end into one ItemKey, then always appends it to
     * pathItems, so tag 9 can select it by its position in the list.
     */
    public static byte readInkProperties(RenderContext context, ShapeGroup group) {
        BitStream bitStream = context.engine;
        long recordLength = VarInt.readUVarint(bitStream);
        if (recordLength == 0) {
            return 4;
        }
        ItemKey itemKey = new ItemKey();
        // The end position is fixed before the loop, so properties are read until the stream
        // reaches that position or runs out.
        long recordEnd = recordLength + bitStream.getPosition();

        boolean alpha = false;
        while (bitStream.getPosition() < recordEnd && !bitStream.isExhausted()) {
            int id = (int) VarInt.readUVarint(bitStream);
            int val = (int) VarInt.readUVarint(bitStream);

            switch (id) {

                case 71:
                    if (val != 0) {
                        // Id 71 only ever sets bit 0x0200, and a zero value leaves capacity as it
                        // is.
                        itemKey.capacity |= 0x0200;
                    }
                    break;
                case 72:
                    // Because & binds tighter than |, this keeps capacity's high byte and ORs in
                    // the value, e.g. capacity 0x0200 with value 0x05 gives 0x0205.
                    itemKey.capacity = (short) val | 0xff00 & itemKey.capacity;
                    break;
                case 67:
                    break;
                case 68:
                    // Id 68 replaces the whole offset with the value's low 24 bits, which also
                    // drops any alpha bits an earlier id 80 placed in the top byte.
                    itemKey.offset = val & 0xffffff;
                    break;
                case 69: {
                    // Both arguments receive the same size, and the value is converted and offset
                    // by 0.005 before being passed.
                    double size = (float) ((float) val / 26.457245F - 0.005);
                    itemKey.key.a(size, size);
                    break;
                }
                case 70:
                    itemKey.key.b = (int) ((float) val / 26.457245F - 0.05);
                    break;
                case 80:
                    alpha = true;
                    // Puts the value's low byte into bits 24 to 31, e.g. value 0x80 makes the top
                    // byte 0x80 and keeps the lower 24 bits.
                    itemKey.offset = (val & 0xFF) << 24 | itemKey.offset;
                    break;
                case 87:
                    break;
                default:
                    String msg;
                    // Any other id, descriptor-defined or not, is followed by a length-prefixed
                    // payload that gets skipped; only the message differs.
                    if (group.timestamp > 0 && id >= 100 && id <= group.timestamp) {
                        msg = "TAG_PROPERTY_" + id;
                    } else {
                        msg = "Unknown property " + id;
                    }
                    skipTagWithMessage(context, msg);

            }
        }
        if (!alpha) {
            // No alpha given: make it fully opaque
            itemKey.offset = 0xFF << 24 | itemKey.offset;
        }
        if (bitStream.getPosition() > recordEnd) {
            bitStream.skipBits((int) (recordEnd - bitStream.getPosition()));
        }

        // Grows group.margin one component at a time to the largest pen size seen across all
        // property records.
        if (itemKey.key.a > group.margin.a) {
            group.margin.a(itemKey.key.a, group.margin.b);
        }
        if (itemKey.key.b > group.margin.b) {
            group.margin.a(group.margin.a, itemKey.key.b);
        }
        context.pathItems.add(itemKey);
        return 0;
    }


    /**
     * Reads consecutive property records until the block end; a nonzero status from any of them
     * stops the loop and is returned.
     */
    public static byte readPropertyBlock(RenderContext context, ShapeGroup group) {
        BitStream bitStream = context.engine;
        long byteOffset = VarInt.readUVarint(bitStream);
        if (byteOffset == 0) {
            return 4;
        }
        long recordEnd = bitStream.getPosition() + byteOffset;

        byte collect = 0;
        // Each inner record carries its own length prefix, so this loop tracks only the outer
        // block boundary.
        while (collect == 0  && bitStream.getPosition() < recordEnd && !bitStream.isExhausted()) {
            collect = readInkProperties(context, group);
        }

        return collect;
    }

    /**
     * Only the first viewport is accepted; a repeat returns 3 before reading any values.
     */
    public static byte readViewport(RenderContext context, ShapeGroup group) {
        if (!group.pathBounds.isEmpty()) {
            return 3;
        }
        BitStream bitStream = context.engine;
        // Four signed varints are stored in read order into a, b, c and d.
        group.pathBounds.a = (int) VarInt.readSVarint(bitStream);
        group.pathBounds.b = (int) VarInt.readSVarint(bitStream);
        group.pathBounds.c = (int) VarInt.readSVarint(bitStream);
        group.pathBounds.d = (int) VarInt.readSVarint(bitStream);

        return 0;

    }

    /**
     * Same block pattern as readPropertyBlock, applied to stroke groups; each successful inner
     * group adds one unit table.
     */
    public static byte readStrokeBlock(RenderContext context, ShapeGroup group) {
        BitStream bitStream = context.engine;
        long blockLength = VarInt.readUVarint(bitStream);
        if (blockLength == 0) {
            return 4;
        }
        long blockEnd = bitStream.getPosition() + blockLength;
        byte collect = 0;
        while (collect == 0 && bitStream.getPosition() < blockEnd && !bitStream.isExhausted()) {
            collect = readStrokeGroup(context, group);
        }

        return collect;
    }

    /**
     * Each entry is a number, a size, and then the spec fields; one UnitTable is appended per
     * call, even if no slot gets filled.
     */
    public static byte readStrokeGroup(RenderContext context, ShapeGroup group) {
        BitStream bitStream = context.engine;
        long groupLength = VarInt.readUVarint(bitStream);
        if (groupLength == 0) {
            return 4;
        }

        UnitTable table = new UnitTable();
        long recordLength = bitStream.getPosition() + groupLength;

        while (bitStream.getPosition() < recordLength && !bitStream.isExhausted()) {
            long number = VarInt.readUVarint(bitStream);
            long size = VarInt.readUVarint(bitStream);
            // Entries smaller than 7 are skipped whole, without parsing a spec.
            if (size < 7) {
                // skip
                skipBytes(context, size);
                continue;
            }
            UnitSpec spec = new UnitSpec();
            spec.min = VarInt.readSVarint(bitStream);
            spec.max = VarInt.readSVarint(bitStream);
            spec.type = (byte) bitStream.nextByte();
            spec.scale = VarInt.readFloat(bitStream);
            // Only numbers 50, 51 and 56 fill slots 0, 1 and 6; the other slots stay as the new
            // table leaves them.
            switch ((int) number) {
                case 50:
                    table.units[0] = spec;
                    break;
                case 51:
                    table.units[1] = spec;
                    break;
                case 56:
                    table.units[6] = spec;
                    break;

                // For other numbers the spec fields have already been consumed when this skip
                // runs.
                default:
                    // unknown block, skip it
                    skipBytes(context, size);
                    continue;
            }
        }

        // Tag 26 picks this table by index for later strokes.
        context.shapes.add(table);
        return 0;
    }

    /**
     * There is no zero-length check: a zero length means the loop never runs and 0 is returned.
     * Each entry is a tag number followed by that transform's floats.
     */
    public static byte readTransformBlock(RenderContext context, ShapeGroup group) {
        BitStream bitStream = context.engine;
        // An unknown transform number returns 5, which ends the loop.
        long blockEnd = VarInt.readUVarint(bitStream) + bitStream.getPosition();

        byte collect = 0;
        while (collect == 0 && bitStream.getPosition() < blockEnd && !bitStream.isExhausted()) {
            long number = VarInt.readUVarint(bitStream);
            collect = readTransform(context, group, number);
        }
        return collect;
    }

    /**
     * Decodes one stroke into a new PathShape, stamps it with the currently selected property,
     * unit table, marker and label, and widens group.bounds to cover it.
     */
    public static byte readStroke(RenderContext context, ShapeGroup group) {
        BitStream bitStream = context.engine;
        long strokeLength = VarInt.readUVarint(bitStream);
        long recordStart = bitStream.getPosition();
        if (strokeLength == 0) {
            return 4;
        }

        // The point count is read once and used for all three decoded lists.
        long record_length = VarInt.readUVarint(bitStream);
        ArrayList<Long> x_coordinates = new ArrayList<Long>();
        ArrayList<Long> y_coordinates = new ArrayList<Long>();
        ArrayList<Long> flags = new ArrayList<Long>();

        // X, then Y, then flags are decoded one after another from the main stream, so their order
        // must match the writer's.
        LongArrayWriter.decodeStream(bitStream, record_length, x_coordinates);
        LongArrayWriter.decodeStream(bitStream, record_length, y_coordinates);
        LongArrayWriter.decodeStream(bitStream, record_length, flags);

        if (x_coordinates.size() == record_length) {
            y_coordinates.size();
        }
        flags.size();

        group.shapes.add(new PathShape());
        PathShape shape = group.shapes.get(group.shapes.size() - 1);

        // apply the currently selected property, unit table, transform and label
        if (context.pathItems.size() != 0) {
            // The selection indices were range-checked only when they were set in readRecord.
            ItemKey key = context.pathItems.get((int) context.start);
            shape.setColor(key.offset);
            shape.setFlags(key.capacity);
            shape.setPenSize(key.key);
        }

        if (context.shapes.size() != 0) {
            UnitTable key = context.shapes.get((int) context.end);
            if (key != null) {
                shape.setExtra(key);
            }
        }
        if (context.markers.size() != 0) {
            a transform = context.markers.get((int) context.limit);
            if (transform != null) {
                shape.setScale(transform);
            }
        }

        // The label is applied only when tag 102 stored a non-negative index.
        if (context.labels.size() > 0 && context.maxSize >= 0) {
            String lab = context.labels.get((int) context.maxSize);
            shape.setName(lab);
        }

        List<TimedPoint> points = new ArrayList<>();
        // The loop reads x and y up to record_length, and reads flags at the same index whenever
        // the flags list is non-empty.
        for (int i = 0; i < record_length; i++) {
            points.add(new TimedPoint());
            TimedPoint point = points.get(points.size() - 1);
            point.setXY(x_coordinates.get(i), y_coordinates.get(i));
            // without flags every point gets 1023
            point.setTime(flags.size() == 0 ? 1023 : flags.get(i));
        }

        shape.setPoints(points);
        shape.computeBounds();

        // The first stroke copies its bounds, and each later stroke replaces group.bounds with the
        // result of f on the old bounds and the new shape's bounds.
        if (group.bounds.isEmpty()) {
            group.bounds.a(shape.getBounds());
        } else {
            group.bounds = group.bounds.f(shape.getBounds());
        }
        // Skips whatever is left of the declared stroke length, e.g. a length of 40 with 30
        // consumed skips 10.
        long recordEnd = strokeLength - (bitStream.getPosition() - recordStart);
        if (recordEnd > 0) {
            skipBytesWithMessage(context, recordEnd, "Remaining stroke data: " + recordEnd + " bytes");
        }
        return 0;
    }

    /**
     * Reads varint ids up to the record end and marks the context dirty if any id is not 6, 7, 8
     * or 11. It always returns 0, and a zero length reads nothing.
     */
    public static byte readFlagRecord(RenderContext context, ShapeGroup ctx) {
        BitStream stream = context.engine;
        long recordLength = VarInt.readUVarint(stream);
        long recordEnd = stream.getPosition() + recordLength;

        int id;
        while (stream.getPosition() < recordEnd && !stream.isExhausted()) {
            id = (int) VarInt.readUVarint(stream);
            if (id != 6 && id != 7 && id != 8 && id != 11) {
                context.dirty = true;
            }
        }
        return 0;
    }

    /**
     * Same block loop as the other readers, but readFlagRecord never returns nonzero, so it runs
     * until the block end or until the stream is exhausted.
     */
    public static byte readFlagRecords(RenderContext context, ShapeGroup ctx) {
        BitStream bitStream = context.engine;
        long recordLength = VarInt.readUVarint(bitStream);
        if (recordLength == 0) {
            return 4;
        }
        long recordEnd = bitStream.getPosition() + recordLength;

        byte collect = 0;
        while (collect == 0 && bitStream.getPosition() < recordEnd && !bitStream.isExhausted()) {
            collect = readFlagRecord(context, ctx);
        }

        return collect;
    }

    /**
     * Reads consecutive string records; readString always returns 0, so only the block end or
     * stream exhaustion stops the loop.
     */
    public static byte readStringBlock(RenderContext context, ShapeGroup ctx) {
        BitStream bitStream = context.engine;
        long recordLength = VarInt.readUVarint(bitStream);
        if (recordLength == 0) {
            return 4;
        }
        long recordEnd = bitStream.getPosition() + recordLength;
        byte collect = 0;
        while (collect == 0 && bitStream.getPosition() < recordEnd && !bitStream.isExhausted()) {
            collect = readString(context, ctx);
        }

        return collect;
    }

    /**
     * Appends one decoded string to context.labels, where tag 102 selects it by position. A
     * zero-size record adds nothing, because the position check fails.
     */
    public static byte readString(RenderContext context, ShapeGroup ctx) {
        BitStream bitStream = context.engine;

        long recordSize = VarInt.readUVarint(bitStream);
        long recordEnd = bitStream.getPosition() + recordSize;
        if (bitStream.getPosition() < recordEnd
                && !bitStream.isExhausted()
        ) {
            // The size is truncated to a short when the bytes are read.
            byte[] utf8Bytes = bitStream.readBytes((short) recordSize).toArray();
            String desc;
            try {
                // Decodes as UTF-8, and falls back to the platform default charset only if UTF-8
                // is reported unsupported.
                desc = new String(utf8Bytes, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                desc = new String(utf8Bytes);
            }
            context.labels.add(desc);
        }
        return 0;
    }

}
