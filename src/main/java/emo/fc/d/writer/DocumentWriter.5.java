package emo.fc.d.writer;

import emo.i.build.BuildStore;
import emo.pg.model.group.BackgroundSettings;
import emo.pg.model.group.ShapeGroup2;
import emo.pg.model.shape.TextAnimation;
import emo.style.IntArrayList;
import java.io.IOException;

public class DocumentWriter implements BuildStore {

    public int count;

    public boolean c;
    public IntArrayList context2;

    private BackgroundSettings background;

    /** Writer that receives the output records. */
    private RecordWriter recordWriter2;

    /**
     * Writes the effect records of the shape's preset (31 to 51); nothing is written
     * when applyShapeStyles already handled the shape.
     */
    private void writeAnimation(final TextAnimation shape, final ShapeGroup2 group) throws IOException {
        if (!applyShapeStyles(shape, group)) {
            switch (shape.getPresetType()) {
                case 31 :
                    recordWriter2.writeBytes(new byte[0]);
                    writeTimedShape(shape, group, "visible", "style.visibility");
                    writeTextRecord(group, -5, shape, "", "", "", null, -5, null);
                    writeTextRecord(group, -5, shape, "", "", "", null, -5, null);
                    writeShape(group, shape);
                    break;

                case 32 :
                    writeTimedShape(shape, group, "visible", "style.visibility");
                    writeShapeWithData(group, shape, new byte[0], "style.color", new byte[0]);
                    writeShapeWithData(group, shape, new byte[0], "fillcolor", null);
                    writeTimedShape(shape, group, "solid", "fill.type");
                    break;

                case 33 :
                    writeTimedShape(shape, group, "visible", "style.visibility");
                    writeShape(group, shape);
                    writeTextRecord(group, -5, shape, "", "", "", null, -5, null);
                    writeTextRecord(group, -5, shape, "", "", "", null, -5, null);
                    break;

                case 34 : {
                    writeTimedShape(shape, group, "visible", "style.visibility");
                    writeShape(group, shape);
                    final float size = shapeScale(shape);
                    float offset = size * 0.4f;
                    writeTextRecord(group, offset, shape, "", "", "", null, -5, null);
                    writeTextRecord(group, offset, shape, "", "", "", null, -5, null);
                    byte[] trailer = new byte[0];
                    float length = size * 0.6f;
                    writeTextPath(group, shape, length, offset, null, new byte[0], "", trailer);
                    writeTextPath(group, shape, length, offset, null, new byte[0], "", trailer);
                    break;
                }

                case 35 : {
                    writeTimedShape(shape, group, "visible", "style.visibility");
                    writeShape(group, shape);
                    final float size = shapeScale(shape);
                    writeTextPath(group, shape, size * 0.911f, -5, new byte[0], new byte[0], "", null);
                    float inner = size * 0.332f;
                    writeTextPath(group, shape, inner, -5, new byte[0], new byte[0], "", null);
                    writeTextPath(group, shape, inner, inner, new byte[0], new byte[0], "", null);
                    writeTextPath(group, shape, size * 0.166f, size * 0.662f, new byte[0], new byte[0], "", null);
                    writeTextPath(group, shape, size * 0.082f, size * 0.828f, new byte[0], new byte[0], "", null);
                    float markX = size * 0.013f;
                    writeStrokedPath(group, shape, markX, size * 0.325f, new byte[0], null);
                    byte[] lineData = new byte[0];
                    byte[] lineTrailer = new byte[0];
                    float lineX = size * 0.083f;
                    writeStrokedPath(group, shape, lineX, size * 0.338f, lineData, lineTrailer);
                    writeStrokedPath(group, shape, markX, size * 0.656f, new byte[0], null);
                    writeStrokedPath(group, shape, lineX, size * 0.669f, lineData, lineTrailer);
                    writeStrokedPath(group, shape, markX, size * 0.821f, new byte[0], null);
                    writeStrokedPath(group, shape, lineX, size * 0.834f, lineData, lineTrailer);
                    writeStrokedPath(group, shape, markX, size * 0.904f, new byte[0], null);
                    writeStrokedPath(group, shape, lineX, size * 0.917f, lineData, lineTrailer);
                    break;
                }

                case 36 : {
                    writeTimedShape(shape, group, "visible", "style.visibility");
                    writeShape(group, shape);
                    final float size = shapeScale(shape);
                    float offset = size * 0.385f;
                    writeStrokedPath(group, shape, offset, -5, new byte[0], new byte[0]);
                    byte[] trailer = new byte[0];
                    float length = size * 0.615f;
                    writeStrokedPath(group, shape, length, offset, new byte[0], trailer);
                    writeFilledPath(group, shape, offset, -5, new byte[0], "", null);
                    writeTextPath(group, shape, length, offset, null, new byte[0], "", trailer);
                    writeFilledPath(group, shape, offset, -5, new byte[0], "", null);
                    writeTextPath(group, shape, length, offset, null, new byte[0], "", trailer);
                    break;
                }

                case 37 : {
                    writeTimedShape(shape, group, "visible", "style.visibility");
                    byte[] trailer = new byte[0];
                    float half = shapeScale(shape) * 0.5f;
                    writeTextPath(group, shape, half, -5, null, new byte[0], "style.rotation", trailer);
                    writeTextRecord(group, half, shape, "", "", "", null, -5, trailer);
                    byte[] endTrailer = new byte[0];
                    writeTextRecord(group, half, shape, "", "", "", null, half, endTrailer);
                    writeTextRecord(group, -5, shape, "", "", "", null, -5, null);
                    writeTextRecord(group, half, shape, "", "", "", null, -5, trailer);
                    writeTextRecord(group, half, shape, "", "", "", null, -5, trailer);
                    writeTextRecord(group, half, shape, "", "", "", null, half, endTrailer);
                    writeShape(group, shape);
                    break;
                }

                case 38 : {
                    writeTimedShape(shape, group, "visible", "style.visibility");
                    writeShape(group, shape);
                    byte[] trailer = new byte[0];
                    final float size = shapeScale(shape);
                    float offset = size * 0.8f;
                    writeTextPath(group, shape, offset, -5, null, new byte[0], "style.rotation", trailer);
                    writeTextRecord(group, offset, shape, "", "", "", null, -5, trailer);
                    writeTextRecord(group, offset, shape, "", "", "", null, -5, trailer);
                    byte[] endTrailer = new byte[0];
                    float start = size * 0.2f;
                    writeTextRecord(group, start, shape, "", "", "", null, offset, endTrailer);
                    writeTextRecord(group, start, shape, "", "", "", null, offset, endTrailer);
                    break;
                }

                case 39 : {
                    writeTimedShape(shape, group, "visible", "style.visibility");
                    final float size = shapeScale(shape);
                    writeTextPath(group, shape, size * 0.7f, -5, null, new byte[0], "", null);
                    float scale2 = (size * 0.2f);
                    float length = (size * 0.6f);
                    writeTextPath(group, shape, scale2, length, null, new byte[0], "xshear", new byte[0]);
                    byte[] trailer = new byte[0];
                    writeStrokedPath(group, shape, scale2, length, new byte[0], trailer);
                    writeTextPath(group, shape, scale2, length, null, new byte[0], "", trailer);
                    break;
                }

                case 40 :
                case 50 :
                    recordWriter2.writeBytes(new byte[0]);
                    writeTimedShape(shape, group, "visible", "style.visibility");
                    writeTextRecord(group, -5, shape, "", "", "", null, -5, null);
                    writeTextRecord(group, -5, shape, "", "", "", null, -5, null);
                    writeTextRecord(group, -5, shape, "", "", "", null, -5, null);
                    writeTextRecord(group, -5, shape, "", "", "", null, -5, null);
                    writeShape(group, shape);
                    break;

                case 41 :
                    writeTimedShape(shape, group, "visible", "style.visibility");
                    writeTextPath(group, shape, -5, -5, null, new byte[0], "", null);
                    writeTextRecord(group, -5, shape, "", "", "", null, -5, null);
                    writeTextPath(group, shape, -5, -5, null, new byte[0], "", null);
                    writeTextPath(group, shape, -5, -5, null, new byte[0], "", null);
                    writeShape(group, shape);
                    break;

                case 42 : {
                    recordWriter2.writeBytes(new byte[0]);
                    writeTimedShape(shape, group, "visible", "style.visibility");
                    final float size = shapeScale(shape);
                    float offset = size * 0.455f;
                    writeFilledPath(group, shape, offset, -5, new byte[0], "style.rotation", null);
                    writeTextPath(group, shape, offset, offset, null, new byte[0], "style.rotation", null);
                    writeTextPath(group, shape, offset, -5, null, new byte[0], "", null);
                    writeTextPath(group, shape, size * 0.156f, offset, null, new byte[0], "", new byte[0]);
                    writeTextPath(group, shape, size * 0.136f, size * 0.864f, null, new byte[0], "", null);
                    break;
                }

                case 43 : {
                    writeTimedShape(shape, group, "visible", "style.visibility");

                    int recordStartPos = recordWriter2.getPosition();
                    beginShape();
                    float half = shapeScale(shape) * 0.5f;
                    writeRotation(shape, half, 3);
                    int recordStartPos2 = recordWriter2.getPosition();
                    recordWriter2.writeInt(-248840177);
                    recordWriter2.writeAlign(4);
                    recordWriter2.writeBytes(new byte[0]);
                    writeAttribute(1, "");
                    writeStringEntry(group, shape, 4, new String[] { "" }, new byte[0]);
                    recordWriter2.finishRecord(recordStartPos2);
                    recordWriter2.writeBytes(new byte[0]);
                    recordWriter2.finishRecord(recordStartPos);

                    writeTextPath(group, shape, half, -5, null, new byte[0], "", new byte[0]);
                    writeTextPath(group, shape, -5, -5, null, new byte[0], "", null);

                    recordStartPos = recordWriter2.getPosition();
                    beginShape();
                    writeRotation(shape, -5, 3);
                    writeDataEntry(group, shape, new byte[0], "");
                    writeRecordHeader(0);
                    recordWriter2.finishRecord(recordStartPos);
                    break;
                }

                case 44 :
                    writeTimedShape(shape, group, "visible", "style.visibility");
                    writeTextRecord(group, -5, shape, null, "", "", null, -5, null);
                    writeTextRecord(group, -5, shape, null, "", "", null, -5, null);
                    writeTextPath(group, shape, -5, -5, null, new byte[0], "", null);
                    writeTextPath(group, shape, -5, -5, null, new byte[0], "", null);
                    break;

                case 45 : {
                    writeTimedShape(shape, group, "visible", "style.visibility");
                    byte[] trailer = new byte[0];
                    writeStrokedPath(group, shape, -5, -5, new byte[0], trailer);

                    int recordStartPos = recordWriter2.getPosition();
                    beginShape();
                    writeRotation(shape, -5, 1);
                    int recordStartPos2 = recordWriter2.getPosition();
                    recordWriter2.writeInt(-248643569);
                    recordWriter2.writeAlign(4);
                    recordWriter2.writeBytes(new byte[0]);
                    writeStringEntry(group, shape, 4, new String[] { "", "" }, new byte[0]);
                    recordWriter2.finishRecord(recordStartPos2);
                    recordWriter2.writeBytes(trailer);
                    recordWriter2.finishRecord(recordStartPos);
                    writeShape(group, shape);
                    break;
                }

                case 46 :
                    recordWriter2.writeBytes(new byte[0]);
                    writeTimedShape(shape, group, "visible", "style.visibility");
                    writeTextPath(group, shape, -5, -5, null, new byte[0], "style.rotation", null);
                    writeTextPath(group, shape, -5, -5, null, new byte[0], "", null);
                    writeTextRecord(group, -5, shape, "", "", "", null, -5, null);
                    writeShape(group, shape);
                    break;

                case 47 :
                    writeTimedShape(shape, group, "visible", "style.visibility");
                    writeShape(group, shape);
                    writeTextPath(group, shape, -5, -5, null, new byte[0], "style.rotation", null);
                    writeTextRecord(group, -5, shape, null, "", "", null, -5, null);
                    writeTextRecord(group, -5, shape, null, "", "", null, -5, null);
                    break;

                case 48 :
                    recordWriter2.writeBytes(new byte[0]);
                    writeTimedShape(shape, group, "visible", "style.visibility");
                    writeTextPath(group, shape, -5, -5, null, new byte[0], "", null);
                    writeTextPath(group, shape, -5, -5, null, new byte[0], "", null);
                    writeTextPath(group, shape, -5, -5, null, new byte[0], "", null);
                    writeTextRecord(group, -5, shape, "", "", "", null, -5, null);
                    break;

                case 49 : {
                    writeTimedShape(shape, group, "visible", "style.visibility");
                    int variant = shape.getVariant();
                    if (variant == 0) {
                        writeTextPath(group, shape, -5, -5, null, new byte[0], "", null);
                        writeTextRecord(group, -5, shape, "", "", "", null, -5, null);
                    } else if (variant == 1) {
                        writeTextRecord(group, -5, shape, "", "", "", null, -5, null);
                        writeTextPath(group, shape, -5, -5, null, new byte[0], "", null);
                    }
                    break;
                }

                case 51 :
                    writeTimedShape(shape, group, "visible", "style.visibility");
                    writeTextRecord(group, -5, shape, "", "", "", null, -5, null);
                    writeTextRecord(group, -5, shape, "", "", "", null, -5, null);
                    break;

                default :
                    return;
            }
        }
    }

}
