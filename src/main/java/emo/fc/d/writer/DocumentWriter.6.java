package emo.fc.d.writer;
import emo.style.IntArrayList;
import emo.style2.ColorScheme;
import emo.fc.convert.SoundExContext;
import emo.pg.model.group.BackgroundSettings;
import emo.pg.model.group.ShapeGroup2;
import emo.pg.model.shape.TextAnimation;
import emo.i.build.BuildStore;
import emo.i.build.DataStream;
import java.io.IOException;

/**
 * Writes drawing records for shape effects through recordWriter2; byteStream supplies the
 * size-to-id mapping used by the font record.
 */
public class DocumentWriter implements BuildStore {
	private SoundExContext byteStream;

	public int count;

	public boolean dirty;
	public IntArrayList context2;

	private BackgroundSettings background;
	private RecordWriter recordWriter2;

    /**
     * Maps the shape's start index to a base value: 0 gives 5000, 1 gives 3000, 2 gives 2000, 3
     * and 4 give 500, other indexes give 1000.
     */
    private float shapeScale(TextAnimation shape) {
        int startIndex = shape.getStartIndexValue();
        float value = 1000.0F;
        if (startIndex == 0) {
            value = 5000.0F;
        } else if (startIndex == 1) {
            value = 3000.0F;
        } else if (startIndex == 2) {
            value = 2000.0F;
        } else if (startIndex != 3) {
            if (startIndex != 4) {
                // Indexes 5 and 6 return -1 with no base value, so callers that scale this result
                // get a negative number.
                if (startIndex == 5 || startIndex == 6) {
                    return -1.0F;
                }
                // Index -1 derives the value from the scale range, e.g. start 0.5 and end 1.5 give
                // (1.5 - 0.5) * 1000 = 1000.
                if (startIndex == -1) {
                    return (shape.getEndScaleValue() - shape.getStartScaleValue()) * 1000.0F;
                }
            }
            value = 500.0F;
        }
        return value;
    }

    /**
     * Type 0 maps to 1, types 3 to 9 follow the table, and any other type, including 1, 2 and
     * negatives, falls back to 7.
     */
    private int mapShapeType(int type) {
        if (type != 0) {
            switch (type) {
                case 3: return 8;
                case 4: return 0;
                case 5: return 2;
                case 6: return 10;
                case 7: return 4;
                case 8: return 5;
                case 9: return 3;
                default: return 7;
            }
        }
        return 1;
    }

    private void writeFontRecord(int id, int size) {
        // The header length of 60 has to match the 48 fixed bytes plus the three ints written
        // after them.
        recordWriter2.writeHeader(id, 15, 61733, 60);
        recordWriter2.writeBytes(new byte[] {
                0, 0, 40, -15, 16, 0, 0, 0, 1, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 15, 0, 60, -15, 28, 0, 0, 0, 0, 0, -5, 42, 20, 0,
                0, 0, 0, 0, 0, 0, 1, 0, 0, 0 });
        recordWriter2.writeInt(byteStream.getIntMapping(size));
        recordWriter2.writeInt(-1);
        recordWriter2.writeInt(-1);
    }

    // Copies the whole source into the target in chunks of at most 4096 bytes; errors are ignored.
    private void copyStream(DataStream source, DataStream target) {
        try {
            byte[] buffer = new byte[4096];
            source.setFlags(0);
            target.setFlags(0);
            while (true) {
                int chunk = 4096;
                while (true) {
                    int read = source.readBytes(buffer, 0, chunk);
                    if (read != -1) {
                        target.writeBytesRange(buffer, 0, read);
                        // The next chunk is what remains of the source; a result of 0 or less ends
                        // the copy, and anything above 4096 restarts the inner loop at a full
                        // 4096-byte chunk.
                        chunk = source.readVersion() - source.available();
                        if (chunk > 0) {
                            if (chunk > 4096) {
                                break;
                            }
                            continue;
                        }
                    }
                    // Reached at end of input or when nothing remains; the source is marked and
                    // the target flags are reset before returning.
                    source.mark();
                    target.setFlags(0);
                    return;
                }
            }
        } catch (Exception e) {
        }
    }

    private void writeHyperlink(ShapeGroup2 group) {
        ColorScheme scheme = group.getHeight2();
        if (scheme != null) {
            // The header is written only when a scheme exists, so groups without one add no record
            // at all.
            recordWriter2.writeHeader(1, 0, 2032, 32);
            recordWriter2.writeBorders(scheme);
        }
    }

    private void writeShape(ShapeGroup2 group, TextAnimation shape) throws IOException {
        // The start position is kept so finishRecord can close the record that this method opens.
        int pos = recordWriter2.getPosition();
        beginShape();
        int effectType = shape.getEffectType();
        int rawType = shape.getRawType();
        byte[] data = null;
        // -5 marks a value that is left out
		float scale;
        byte[] trailer;
        float curveH;
        // Effect 0 sets only the scale; its curve value stays left out, so no record header is
        // written for it.
        if (effectType == 0) {
            if (rawType != 41) {
                switch (rawType) {
                    case 34:
                        // For raw types 34, 35, 36 and 38 the scale is the base value times a
                        // fixed factor, e.g. start index 0 with type 34 gives 5000 * 0.1 = 500.
                        scale = shapeScale(shape) * 0.1F;
                        trailer = null;
                        break;
                    case 35:
                        scale = shapeScale(shape) * 0.29F;
                        trailer = new byte[] { 0, 0, 41, -15, 8, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, 63, 0, 0, 41,
                                -15, 8, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0 };
                        break;
                    case 36:
                        scale = shapeScale(shape) * 0.385F;
                        trailer = new byte[] { 0, 0, 41, -15, 8, 0, 0, 0, 4, 0, 0, 0, 0, 0, -128, 63 };
                        break;
                    case 37:
                        trailer = new byte[] { 0, 0, 41, -15, 8, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 41,
                                -15, 8, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0, 63 };
                        scale = -5.0F;
                        break;
                    case 38:
                        scale = shapeScale(shape) * 0.8F;
                        trailer = new byte[] { 0, 0, 41, -15, 8, 0, 0, 0, 4, 0, 0, 0, 0, 0, -128, 63 };
                        break;
                    default:
                        trailer = null;
                        scale = -5.0F;
                        break;
                }
            } else {
                trailer = null;
                scale = -5.0F;
                // Type 41 writes a prebuilt record in place of the empty 61757 header, and no
                // scale is given.
                data = new byte[] { 15, 0, 61, -15, 43, 0, 0, 0, 0, 1, 66, -15, 35, 0, 0, 0, 3, 48, 0,
                        44, 0, 48, 0, 59, 0, 32, 0, 46, 0, 53, 0, 44, 0, 32, 0, 49, 0, 59, 0, 32, 0, 49,
                        0, 44, 0, 32, 0, 49, 0, 0, 0 };
            }
            curveH = -5.0F;
        } else if (effectType == 2) {
            // For effect 2 the two factors of each type add up to 1, e.g. 0.9 + 0.1 for type 34,
            // so curveH and scale split the same base value.
            if (rawType != 41) {
                switch (rawType) {
                    case 34: {
                        float base = shapeScale(shape);
                        curveH = base * 0.9F;
                        scale = 0.1F * base;
                        trailer = null;
                        break;
                    }
                    case 35: {
                        float base = shapeScale(shape);
                        trailer = new byte[] { 0, 0, 41, -15, 8, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, 63, 0, 0, 41,
                                -15, 8, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0 };
                        curveH = base * 0.91F;
                        scale = 0.09F * base;
                        break;
                    }
                    case 36: {
                        float base = shapeScale(shape);
                        trailer = new byte[] { 0, 0, 41, -15, 8, 0, 0, 0, 3, 0, 0, 0, 0, 0, -128, 63 };
                        curveH = base * 0.615F;
                        scale = 0.385F * base;
                        break;
                    }
                    case 37:
                        trailer = new byte[] { 0, 0, 41, -15, 8, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, 63, 0, 0, 41,
                                -15, 8, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0 };
                        scale = -5.0F;
                        curveH = -5.0F;
                        break;
                    case 38: {
                        float base = shapeScale(shape);
                        trailer = new byte[] { 0, 0, 41, -15, 8, 0, 0, 0, 3, 0, 0, 0, 0, 0, -128, 63 };
                        curveH = base * 0.2F;
                        scale = 0.8F * base;
                        break;
                    }
                    default:
                        trailer = null;
                        scale = -5.0F;
                        curveH = -5.0F;
                        break;
                }
            } else {
                trailer = null;
                curveH = -5.0F;
                scale = -5.0F;
                data = new byte[] { 15, 0, 61, -15, 43, 0, 0, 0, 0, 1, 66, -15, 35, 0, 0, 0, 3, 48, 0,
                        44, 0, 48, 0, 59, 0, 32, 0, 46, 0, 53, 0, 44, 0, 32, 0, 48, 0, 59, 0, 32, 0, 49,
                        0, 44, 0, 32, 0, 49, 0, 0, 0 };
            }
        } else if (effectType == 1 && rawType == 16) {
            trailer = null;
            curveH = -5.0F;
            scale = -5.0F;
            data = new byte[] { 15, 0, 61, -15, 63, 0, 0, 0, 0, 1, 66, -15, 55, 0, 0, 0, 3, 48, 0,
                    44, 0, 32, 0, 48, 0, 59, 0, 32, 0, 46, 0, 50, 0, 44, 0, 32, 0, 46, 0, 53, 0, 59,
                    0, 32, 0, 46, 0, 56, 0, 44, 0, 32, 0, 46, 0, 53, 0, 59, 0, 32, 0, 49, 0, 44, 0,
                    32, 0, 48, 0, 0, 0 };
        } else {
            trailer = null;
            scale = -5.0F;
            curveH = -5.0F;
        }
        // The rotation is written even when scale is -5, so writeRotation receives the left-out
        // marker as it is.
        writeRotation(shape, scale, 2);
        RecordWriter writer = recordWriter2;
        if (data != null) {
            writer.writeBytes(data);
        } else {
            // When no prebuilt data exists, an empty 61757 header with zero length takes its
            // place.
            writer.writeHeader(0, 15, 61757, 0);
        }
        writeImageStyle(group, shape);
        // The curve header is written only when a value was computed. A base of -1 from start
        // index 5 or 6 still yields a negative value that is written.
        if (curveH != -5.0F) {
            writeRecordHeader((int) curveH);
        }
        if (trailer != null) {
            recordWriter2.writeBytes(trailer);
        }
        recordWriter2.finishRecord(pos);
    }
}
