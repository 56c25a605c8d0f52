package emo.fc.d.writer;

import emo.i.build.BuildStore;
import emo.pg.model.group.ShapeGroup2;
import emo.pg.model.shape.TextAnimation;
import emo.style.IntArrayList;
import java.io.IOException;

public class DocumentWriter implements BuildStore {

    private RecordWriter recordWriter2;

    public IntArrayList context2;

    public boolean dirty;

    // Writes the records for the animation's effect type; returns false for an unknown type.
    private boolean applyShapeStyles(TextAnimation ani, ShapeGroup2 node) throws IOException
    {
        switch (ani.getAnimationType()) {
            case 0:
            case 1:
            case 4:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 13:
            case 14:
            case 15:
            case 17:
            case 18:
            case 19:
                this.writeTimedShape(ani, node, "visible", "style.visibility");
                writeShape(node, ani);
                break;
            case 2:
            case 12:
                this.writeTimedShape(ani, node, "visible", "style.visibility");
                break;
            case 3:
            case 5:
                switch (ani.getCurrentFlag()) {
                    case 0:
                        this.writeTimedShape(ani, node, "visible", "style.visibility");
                        writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                        writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                        break;
                    case 1:
                        this.writeTimedShape(ani, node, "visible", "style.visibility");
                        writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                        writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                        break;
                    case 2:
                    case 6:
                        this.writeTimedShape(ani, node, "visible", "style.visibility");
                        writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                        writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                        break;
                    case 3:
                    case 7:
                        this.writeTimedShape(ani, node, "visible", "style.visibility");
                        writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                        writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                        break;
                    case 4:
                        this.writeTimedShape(ani, node, "visible", "style.visibility");
                        writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                        writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                        break;
                    case 5:
                        this.writeTimedShape(ani, node, "visible", "style.visibility");
                        writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                        writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                        break;
                }
                break;
            case 16:
                this.writeTimedShape(ani, node, "visible", "style.visibility");
                write_shape_body(node, ani);
                break;
            case 20:
                this.writeTimedShape(ani, node, "visible", "style.visibility");
                writeShape(node, ani);
                writeTextPath(node, ani, -5.0F, -5.0F, null, new byte[]{}, "", null);
                writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                break;
            case 21:
                this.writeTimedShape(ani, node, "visible", "style.visibility");
                writeTextRecord(node, -5.0F, ani, null, "", "", null, -5.0F, null);
                writeTextRecord(node, -5.0F, ani, null, "", "", null, -5.0F, null);
                writeShape(node, ani);
                break;
            case 22:
                this.writeTimedShape(ani, node, "visible", "style.visibility");
                writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                writeShape(node, ani);
                break;
            case 23:
                this.writeTimedShape(ani, node, "visible", "style.visibility");
                writeTextRecord(node, -5.0F, ani, null, "", "", null, -5.0F, null);
                writeTextRecord(node, -5.0F, ani, null, "", "", null, -5.0F, null);
                writeTextPath(node, ani, -5.0F, -5.0F, null, new byte[]{}, "style.rotation", null);
                writeShape(node, ani);
                break;
            case 24:
                this.recordWriter2.writeBytes(new byte[]{});
                this.writeTimedShape(ani, node, "visible", "style.visibility");
                writeTextRecord(node, -5.0F, ani, null, "", "", null, -5.0F, null);
                writeTextRecord(node, -5.0F, ani, null, "", "", null, -5.0F, null);
                writeTextPath(node, ani, -5.0F, -5.0F, null, new byte[]{}, "style.rotation", null);
                writeShape(node, ani);
                break;
            case 25:
                this.writeTimedShape(ani, node, "visible", "style.visibility");
                writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                writeShape(node, ani);
                break;
            case 26:
                this.writeTimedShape(ani, node, "visible", "style.visibility");
                writeShape(node, ani);
                writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                break;
            case 27:
                this.writeTimedShape(ani, node, "visible", "style.visibility");
                int currentFlag = ani.getCurrentFlag();
                switch (currentFlag) {
                    case 0:
                        writeTextRecord(node, -5.0F, ani, null, "", "", null, -5.0F, null);
                        writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                        break;
                    case 1:
                        writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                        writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                        writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                        writeTextRecord(node, -5.0F, ani, null, "", "", null, -5.0F, null);
                        break;
                    case 2:
                    case 3:
                        writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                        writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                        writeTextRecord(node, -5.0F, ani, null, "", "", null, -5.0F, null);
                        writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                        break;
                    case 4:
                        writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                        writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                        writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                        writeTextRecord(node, -5.0F, ani, null, "", "", null, -5.0F, null);
                        break;
                    default:
                        break;
                }
                break;
            case 28:
                this.writeTimedShape(ani, node, "visible", "style.visibility");
                writeShape(node, ani);
                writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                float w = shapeScale(ani);
                float l = w * 0.9f;
                float t = w * 0.1f;
                writeTextRecord(node, l, ani, "", "", "", null, -5.0F, new byte[]{});
                writeTextRecord(node, t, ani, "", "", "", null, l, new byte[]{});
                break;
            case 29:
                this.writeTimedShape(ani, node, "visible", "style.visibility");
                currentFlag = ani.getCurrentFlag();
                switch (currentFlag) {
                    case 0:
                        writeTextRecord(node, -5.0F, ani, null, "", "", null, -5.0F, null);
                        writeTextRecord(node, -5.0F, ani, null, "", "", null, -5.0F, null);
                        break;
                    case 1:
                        writeTextRecord(node, -5.0F, ani, null, "", "", null, -5.0F, null);
                        writeTextRecord(node, -5.0F, ani, null, "", "", null, -5.0F, null);
                        writeTextPath(node, ani, -5.0F, -5.0F, null, new byte[]{}, "", null);
                        writeTextPath(node, ani, -5.0F, -5.0F, null, new byte[]{}, "", null);
                        break;
                    case 2:
                    case 3:
                    case 5:
                        writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                        writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                        break;
                    case 4:
                        writeTextPath(node, ani, -5.0F, -5.0F, null, new byte[]{}, "", null);
                        writeTextPath(node, ani, -5.0F, -5.0F, null, new byte[]{}, "", null);
                        writeTextPath(node, ani, -5.0F, -5.0F, null, new byte[]{}, "", null);
                        writeTextPath(node, ani, -5.0F, -5.0F, null, new byte[]{}, "", null);
                        break;
                    default:
                        break;
                }
                break;
            case 30:
                this.writeTimedShape(ani, node, "visible", "style.visibility");
                writeShape(node, ani);
                writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                writeTextRecord(node, -5.0F, ani, "", "", "", null, -5.0F, null);
                break;
            default:
                return false;
        }
        return true;
    }
}
