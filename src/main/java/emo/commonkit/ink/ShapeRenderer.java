/*
 * Turns a ShapeGroup into a byte buffer and back, each time through a fresh RenderContext kept in
 * a static field. render runs the ShapeEncoder steps in a fixed order on one Encoder, appends the
 * encoder limit and a zero as variable-length integers, and frees the context. parse reads a
 * header through a small state machine and then reads records with ExportResources until the data
 * ends or a record returns nonzero, storing the outcome in the group's mode and closedPath.
 */
package emo.commonkit.ink;

import emo.commonkit.ink.codec.Encoder;
import emo.commonkit.ink.codec.VarInt;

public class ShapeRenderer {

    private static RenderContext context;

    public static GrowableByteBuffer render(ShapeGroup data) {
        return render(data, false);
    }

    public static GrowableByteBuffer render(ShapeGroup data,
                                            boolean removePadding) {
        // Only non-null, non-empty groups in mode 0 are encoded; any other input gives an empty
        // buffer.
        if (data != null && !data.isEmpty()
                && data.mode == 0) {
            context = new RenderContext();
            context.engine = new Encoder();
            Encoder engine = context.engine;
            // Each step writes into the same engine, so the order of these calls is the order of
            // sections in the output.
            ShapeEncoder.loadState(context, data);
            ShapeEncoder.encodeViewBox(context, data);
            ShapeEncoder.encodeBorder(context, data);
            ShapeEncoder.encodeTranslation(context, data);
            ShapeEncoder.encodePaints(context, data);
            ShapeEncoder.encodeMask(context, data);
            ShapeEncoder.encodeVertices(context, data);
            ShapeEncoder.encodeTransforms(context, data);
            ShapeEncoder.encodeSegments(context, data);

            VarInt.writeValue(engine, engine.getLimit(), true);
            VarInt.writeValue(engine, 0, true);
            GrowableByteBuffer result = new GrowableByteBuffer(engine.toBytes());
            context.engine.release();
            context.engine = null;
            context.release();
            context = null;
            // With removePadding the result of copy is returned in place of the buffer itself.
            return (removePadding) ? result.copy() : result;
        }
        return new GrowableByteBuffer();
    }

    public static ShapeGroup parse(GrowableByteBuffer data, boolean offsetLength) {
        ShapeGroup shapeGroup = new ShapeGroup();
        context = new RenderContext();
        context.engine = new Encoder(
                (offsetLength) ? GrowableByteBuffer.decodeBase64(data) : data);
        int state = 0;
        // Empty input ends at once with mode 2.
        if ((int) context.engine.getLimit() == 0) {
            shapeGroup.mode = 2;
            state = 1;
        }
        while (state != 1) {
            switch (state) {
                case 0:
                    // State 0: a nonzero first value ends parsing with mode 1 and closedPath true;
                    // zero moves on to the length check.
                    if ((short) ((int) VarInt.readValue(context.engine)) == 0) {
                        state = 2;
                        break;
                    }
                    shapeGroup.mode = 1;
                    shapeGroup.closedPath = true;
                    state = 1;
                    break;
                case 2:
                    // State 2: the length must equal the bytes left, e.g. 120 remaining and a
                    // stored 120 go on to state 3; any mismatch ends with mode 2.
                    if (VarInt.readValue(context.engine) == (context.engine
                            .getLimit() - context.engine.getOffset())) {
                        shapeGroup.closedPath = false;
                        state = 3;
                    } else {
                        shapeGroup.mode = 2;
                        state = 1;
                    }
                    break;
                case 3:
                    // State 3 repeats while data remains and each record returns 0; mode keeps the
                    // last value readRecord returned, or its earlier value if the data was already
                    // used up.
                    if ((!context.engine.isEmpty()) && (
                            (shapeGroup.mode = ExportResources
                                    .readRecord(context, shapeGroup)) == 0)) {
                        state = 3;
                    } else {
                        state = 1;
                    }
                    break;
                default:
                    break;
            }
        }
        context.engine.release();
        context.engine = null;
        context.release();
        context = null;
        return shapeGroup;
    }

}
