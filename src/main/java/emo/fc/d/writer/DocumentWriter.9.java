package emo.fc.d.writer;

import java.io.IOException;
import emo.i.build.BuildStore;
import emo.style.IntArrayList;
import emo.pg.model.group.BackgroundSettings;
import emo.pg.model.group.ShapeGroup2;
import emo.pg.model.shape.TextAnimation;

public class DocumentWriter implements BuildStore {

	private RecordWriter recordWriter2;
	public IntArrayList context2;
	public boolean dirty;

    private BackgroundSettings background;

    /**
     * Writes the records of a text animation effect, chosen by its type and
     * current flag. Returns false when the effect type is not handled here.
     */
    private boolean writeShape2(final TextAnimation element, ShapeGroup2 shape) throws IOException {
        switch (element.getType()) {
            case 0:
            case 1:
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 12:
            case 13:
            case 14:
            case 16:
            case 18:
            case 19: {
                writeShape(shape, element);
                writeStyleProperty(element, shape, "hidden", "style.visibility");
                return true;
            }
            
            case 2:
            case 4: {
                String s;
                switch (element.getCurrentFlag()) {
                    case 0:
                    case 4:
                    case 5: {
                        s = "";
                        break;
                    }
                    case 1:
                    case 2: {
                        s = "";
                        break;
                    }
                    case 3:
                    case 6:
                    case 7: {
                        s = "";
                        break;
                    }
                    default: {
                        s = "";
                        break;
                    }
                }
                writeTextRecord(shape, -5f, element, "", s, "", null, -5f, null);
                writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                writeStyleProperty(element, shape, "hidden", "style.visibility");
                return true;
            }
            
            case 11: {
                writeTextRecord(shape, -5f, element, "hidden", "visible", "style.visibility", null, -5f, null);
                writeStyleProperty(element, shape, "hidden", "style.visibility");
                return true;
            }
            
            case 15: {
                writeShapeBody(shape, element);
                writeStyleProperty(element, shape, "hidden", "style.visibility");
                return true;
            }
            
            case 17: {
                writeStyleProperty(element, shape, "hidden", "style.visibility");
                return true;
            }
            
            case 20: {
                writeShape(shape, element);
                writeTextRecord(shape, -5f, element, null, null, "", new byte[]{}, -5f, null);
                writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                writeStyleProperty(element, shape, "hidden", "style.visibility");
                return true;
            }
            
            case 21: {
                writeTextRecord(shape, -5f, element, null, null, "", new byte[]{}, -5f, null);
                writeTextRecord(shape, -5f, element, null, null, "", new byte[]{}, -5f, null);
                writeShape(shape, element);
                writeStyleProperty(element, shape, "hidden", "style.visibility");
                return true;
            }
            
            case 22: {
                writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                writeShape(shape, element);
                writeStyleProperty(element, shape, "hidden", "style.visibility");
                return true;
            }
            
            case 23: {
                String s;
                switch (element.getCurrentFlag()) {
                    case 0: {
                        writeTextRecord(shape, -5f, element, "", null, "", null, -5f, null);
                        s = "";
                        break;
                    }
                    case 1: {
                        writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                        writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                        writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                        s = null;
                        break;
                    }
                    case 2:
                    case 3: {
                        writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                        writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                        writeTextRecord(shape, -5f, element, "", null, "", null, -5f, null);
                        s = "";
                        break;
                    }
                    case 4: {
                        writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                        writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                        writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                        s = null;
                        break;
                    }
                    default: {
                        return true;
                    }
                }
                writeTextRecord(shape, -5f, element, "", s, "", null, -5f, null);
                writeStyleProperty(element, shape, "hidden", "style.visibility");
                return true;
            }
            
            case 24: {
                writeTextRecord(shape, -5f, element, "", null, "", null, -5f, null);
                writeTextRecord(shape, -5f, element, "", null, "", null, -5f, null);
                writeTextRecord(shape, -5f, element, null, null, "style.rotation", new byte[]{}, -5f, null);
                writeShape(shape, element);
                writeStyleProperty(element, shape, "hidden", "style.visibility");
                return true;
            }
            
            case 25: {
                writeTextRecord(shape, -5f, element, "", null, "", null, -5f, null);
                writeTextRecord(shape, -5f, element, "", null, "", null, -5f, null);
                writeTextRecord(shape, -5f, element, null, null, "style.rotation", new byte[]{}, -5f, null);
                writeShape(shape, element);
                writeStyleProperty(element, shape, "hidden", "style.visibility");
                return true;
            }
            
            case 26: {
                writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                writeShape(shape, element);
                writeStyleProperty(element, shape, "hidden", "style.visibility");
                return true;
            }
            
            case 27: {
                writeShape(shape, element);
                writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                writeStyleProperty(element, shape, "hidden", "style.visibility");
                return true;
            }
            
            case 28: {
                writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                writeShape(shape, element);
                writeStyleProperty(element, shape, "hidden", "style.visibility");
                return true;
            }
            
            case 29: {
                byte[] ms;
                String s3;
                String s4;
                String s5;
                switch (element.getCurrentFlag()) {
                    case 0: {
                        s4 = null;
                        ms = null;
                        writeTextRecord(shape, -5f, element, "", null, "", null, -5f, null);
                        s5 = "";
                        s3 = "";
                        break;
                    }
                    case 1: {
                        s4 = null;
                        writeTextRecord(shape, -5f, element, "", null, "", null, -5f, null);
                        writeTextRecord(shape, -5f, element, "", null, "", null, -5f, null);
                        s5 = null;
                        writeTextRecord(shape, -5f, element, null, null, "", new byte[]{}, -5f, null);
                        ms = new byte[]{};
                        s3 = "";
                        break;
                    }
                    case 2: {
                        ms = null;
                        writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                        s5 = s4 = "";
                        s3 = "";
                        break;
                    }
                    case 3: {
                        ms = null;
                        writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                        s5 = s4 = "";
                        s3 = "";
                        break;
                    }
                    case 4: {
                        ms = null;
                        writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                        writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                        s5 = s4 = "";
                        s3 = "";
                        break;
                    }
                    case 5: {
                        ms = null;
                        writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                        s5 = s4 = "";
                        s3 = "";
                        break;
                    }
                    default: {
                        return true;
                    }
                }
                writeTextRecord(shape, -5f, element, s5, s4, s3, ms, -5f, null);
                writeStyleProperty(element, shape, "hidden", "style.visibility");
                return true;
            }
            
            case 30: {
                writeShape(shape, element);
                writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                writeStyleProperty(element, shape, "hidden", "style.visibility");
                return true;
            }
            
            case 31: {
                writeShape(shape, element);
                writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                writeStyleProperty(element, shape, "hidden", "style.visibility");
                return true;
            }
           
            case 32: {
                writeShapeWithData(shape, element, new byte[]{}, "style.color", new byte[]{});
                writeShapeWithData(shape, element, new byte[]{}, "fillcolor", null);
                writeStyleProperty(element, shape, "solid", "fill.type");
                writeStyleProperty(element, shape, "hidden", "style.visibility");
                return true;
            }
            
            case 33: {
                writeShape(shape, element);
                writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                writeStyleProperty(element, shape, "hidden", "style.visibility");
                return true;
            }
           
            case 34: {
                float f1 = shapeScale(element);
                byte[] ms;
                ms = new byte[]{};
                byte[] ms1;
                ms1 = new byte[]{};
                float f2 = 0.6f * f1;
                writeTextRecord(shape, f2, element, null, null, "", ms, 0.0f, ms1);
                float f3;
                f3 = 0.4f * f1;
                byte[] bs = null;
                writeTextRecord(shape, f3, element, "", "", "", null, f2, null);
                float f4 = f2;
                byte[] bs1 = ms1;
                ms1 = new byte[]{};
                writeTextRecord(shape, f4, element, null, null, "", ms1, 0.0f, bs1);
                writeTextRecord(shape, f3, element, "", "", "", bs, f2, bs);
                writeShape(shape, element);
                writeStyleProperty(element, shape, "hidden", "style.visibility");
                return true;
            }
            
            case 35: {
                writeShape(shape, element);
                float s = shapeScale(element);
                byte[] ms2;
                byte[] ms3;
                byte[] ms4;
                ms2 = new byte[]{};
                ms3 = new byte[]{};
                ms4 = new byte[]{};
                String z = "";
                
                float f4 = s*0.91f + 1.0f;
                writeTextPath(shape, element, s*0.91f + 1 , 0.0f,
                        ms2, ms3, z, null);
                writeTextRecord(shape, s * 0.09f - 1.0f, element, "", "", "", null, f4, null);
                
                ms2 = new byte[]{};
                ms3 = new byte[]{};
                f4 = s / 3.0f;
                writeTextPath(shape, element, f4, 0.0f, ms2, ms3, z, null);
                ms2 = new byte[]{};
                ms3 = new byte[]{};
                writeTextPath(shape, element, f4, f4, ms2, ms3, z, null);
                ms2 = new byte[]{};
                ms3 = new byte[]{};
                float f6 = s / 6.0f;
                writeTextPath(shape, element, f6, f4 * 2.0f, ms2, ms3, z, null);
                ms2 = new byte[]{};
                ms3 = new byte[]{};
                writeTextPath(shape, element, s / 12.0f, f6 * 5.0f, ms2, ms3, z, null);
               
                writeTextRecord(shape, s*0.09f, element, "", "", "", null, s*0.91f, ms4);
               
                ms2 = new byte[]{};
                f4 = 0.31f;
                float f5 = 0.013f;
                writeStrokedPath(shape, element, f5 * s, f4 * s, ms2, null);
                ms3 = new byte[]{};
                writeStrokedPath(shape, element, 0.083f*s, 0.323f*s, ms3, ms4);
                ms2 = new byte[]{};
                writeStrokedPath(shape, element, f5*s, 0.656f*s, ms2, null);
                writeStrokedPath(shape, element, 0.083f*s, 0.669f*s, ms3, ms4);
                ms2 = new byte[]{};
                writeStrokedPath(shape, element, f5*s, 0.821f*s, ms2, null);
                writeStrokedPath(shape, element, 0.083f*s,0.834f*s , ms3, ms4);
                ms2 = new byte[]{};
                writeStrokedPath(shape, element, f5*s,0.904f*s, ms2, null);
                writeStrokedPath(shape, element, 0.083f*s,0.917f*s, ms3, ms4);
                writeStyleProperty(element, shape, "hidden", "style.visibility");
                
                return true;
            }
            case 36: {
                writeShape(shape, element);
                byte[] ms2;
                
                ms2 = new byte[]{};
                String z  ="";
                float scale = shapeScale(element);
                float s = 0.385f*scale;
                float s1 = 0.615f*scale;
                writeStrokedPath(shape, element, s, s1, ms2, new byte[]{});
                writeStrokedPath(shape, element, s1, -5f, new byte[]{}, new byte[]{});
                ms2 = new byte[]{};
                byte[] ms3 = new byte[]{};
                byte[] ms1 = new byte[]{};
                writeTextPath(shape, element, s1, -5f, ms2, ms3, z, ms1);
                ms3 = new byte[]{};
                writeTextPath(shape, element, s, s1, ms2, ms3, z, null);
                writeTextPath(shape, element, s1, -5f, ms2, new byte[]{}, z, ms1);
                writeTextPath(shape, element, s, s1, ms2, new byte[]{}, z, null);
                
                writeStyleProperty(element, shape, "hidden", "style.visibility");
                
                return true;
            }
           
            case 37: {
                writeShape(shape, element);
                byte[] ms2 = new byte[]{};
                byte[] ms3 = new byte[]{};
                float f1 = 0.5f * shapeScale(element);
                float f2 = f1;
                writeTextRecord(shape, f2, element, "", "", "", null, 0.0f, ms3);
                writeTextRecord(shape, f2, element, "", "", "", null, f1, ms2);
                writeTextRecord(shape, f2, element, "", "", "", null, f1, ms3);
                writeTextRecord(shape, -5.0f, element, "", "", "", null, -5.0f, null);
                writeTextRecord(shape, f1, element, "", "", "", null, 0.0f, ms3);
                writeTextRecord(shape, f1, element, "", "", "", null, f1, ms2);
                byte[] ms4 = new byte[]{};
                writeTextPath(shape, element, f1, f1, new byte[]{}, ms4, "style.rotation", ms3);
                
                writeStyleProperty(element, shape, "hidden", "style.visibility");
                return true;
            }
            case 38: {
                writeShape(shape, element);
                float f2;
                float f3;
                
                float scale = shapeScale(element);
                f2 = 0.8f * scale;
                f3 = 0.2f * scale;
                
                byte[] ms2 = new byte[]{};
                byte[] ms1 = new byte[]{};
                byte[] ms = new byte[]{};
                writeTextPath(shape, element, f2, f3, ms1, ms, "style.rotation", ms2);
                ms = new byte[]{};
                writeTextRecord(shape, f3, element, "", "", "", null, -5.0f, ms);
                writeTextRecord(shape, f3, element, "", "", "", null, -5.0f, ms);
                writeTextRecord(shape, f2, element, "", "", "", null, f3, ms2);
                writeTextRecord(shape, f2, element, "", "", "", null, f3, ms2);
                
                writeStyleProperty(element, shape, "hidden", "style.visibility");
                return true;
            }
            
            case 39: {
                byte[] ms;
                ms = new byte[]{};
                byte[] ms1;
                ms1 = new byte[]{};
               
                writeTextPath(shape, element, -5f, 0.0f, ms1, ms, "", null);
                byte[] ms2 = new byte[]{};
                writeTextPath(shape, element, shapeScale(element)*0.2f, 0.0f, ms1, ms2, "xshear", new byte[]{});
                writeStyleProperty(element, shape, "hidden", "style.visibility");
                return true;
            }
            
            case 40: {
                
                writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
               
                writeShape(shape, element);
                writeStyleProperty(element, shape, "hidden", "style.visibility");
                return true;
            }
            
            case 41: {
                writeTextPath(shape, element, -5f, -5f, null, new byte[]{}, "", null);
                writeTextRecord(shape, -5f, element, "", "", "", null, -5f, null);
                writeTextPath(shape, element, -5f, -5f, null, new byte[]{}, "", null);
                writeTextPath(shape, element, -5f, -5f, null, new byte[]{}, "", null);
                writeShape(shape, element);
                writeStyleProperty(element, shape, "hidden", "style.visibility");
                return true;
            }
            
            case 42: {
                recordWriter2.writeBytes(new byte[]{});
                byte[] ms;
                ms = new byte[]{};
                writeTextPath(shape, element, -5f, 0.0f, null, ms, "style.rotation", null);
                writeTextRecord(shape, -5f, element, "", "", "", null, 0.0f, null);
                writeStyleProperty(element, shape, "hidden", "style.visibility");
                return true;
            }
            
            case 43: {
               
                int n = recordWriter2.getPosition();
                beginShape();
                float f2 = 0.5f * shapeScale(element);
                writeRotation(element, f2, 3);
                int n1 = recordWriter2.getPosition();
                recordWriter2.writeInt(-248840177);
                recordWriter2.writeAlign(4);
                recordWriter2.writeBytes(new byte[]{});
                writeStringProperty(2, "");
                writeStringProperty(3, "");
                
                byte[] ms = new byte[]{};
                String[] zz = new String[]{""};
                
                writeStringEntry(shape, element, 4, zz, ms);
                recordWriter2.finishRecord(n1);
                writeRecordHeader(0);
                ms = new byte[]{};
                recordWriter2.writeBytes(ms);
                recordWriter2.finishRecord(n);
                
                ms = new byte[]{};
                byte[] ms1; 
                ms1 = new byte[]{};
                writeTextPath(shape, element, f2, 0.0f, null, ms1, "", ms);
               
                ms1 = new byte[]{};
                writeTextPath(shape, element, -5f, 0.0f, null, ms1, "", null);
                int n2 = recordWriter2.getPosition();
                beginShape();
                writeRotation(element, -5f, 3);
                ms = new byte[]{};
                writeDataEntry(shape, element, ms, "");
                writeRecordHeader(0);
                recordWriter2.finishRecord(n2);
                writeStyleProperty(element, shape, "hidden", "style.visibility");
                return true;
            }
           
        }
        return false;
    }

}
