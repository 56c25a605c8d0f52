package emo.fc.d.writer;

import emo.i.build.BuildStore;
import emo.pg.model.group.BackgroundSettings;
import emo.pg.model.group.ShapeGroup2;
import emo.pg.model.shape.TextAnimation;
import emo.style.IntArrayList;
import java.io.IOException;
import java.util.HashMap;

public class DocumentWriter implements BuildStore {
	private BackgroundSettings background;
	private RecordWriter recordWriter2;
	public int count;
	public boolean dirty;
	public HashMap<Integer, TextAnimation> shapeMap;
	public IntArrayList indexList;

	// Writes the records of the given animation, chosen by its preset type.
	private void writeImageStyle(TextAnimation a1, ShapeGroup2 c1) throws IOException {
		int v1 = a1.getPresetType();
		int v2, v3;
		switch (v1) {
			case 0:
				v2 = this.recordWriter2.getPosition();
				beginShape();
				{
					writeRotation(a1, -5.0F, 1);
					v3 = this.recordWriter2.getPosition();
					this.recordWriter2.writeInt(-248512497);
					this.recordWriter2.writeAlign(4);
					this.recordWriter2.writeBytes(new byte[]{});
					// Scales are written as float bits in percent.
					int xScale = 0x43160000, yScale = xScale, repeatCount = a1.getRepeatCount();
					if(repeatCount==-1) {
						float scale = a1.getScaleValue();
						if(scale==0) xScale = yScale = Integer.MIN_VALUE;
						else xScale = yScale = floatBits(scale * 100);
					} else if(repeatCount==0) xScale = yScale = 0x41C80000;
					else if(repeatCount==1) xScale = yScale = 0x42480000;
					else if(repeatCount==3) xScale = yScale = 0x43C80000;
					
					int transIndex = a1.getFrameIndex();
					if(transIndex==0) yScale = 0x42C80000;
					else if(transIndex==1) xScale = 0x42C80000;
					
					this.recordWriter2.writeInt(xScale);
					this.recordWriter2.writeInt(yScale);
					
					byte[] noData = new byte[0];
					this.recordWriter2.writeBytes(noData);
					writeLayoutEntry(c1, a1, 0, true, null);
					this.recordWriter2.finishRecord(v3);
				}
				break;
			case 1:
			case 2:
			case 5:
				writeShape(c1, a1, -5.0F, -5.0F, null, null
					, v1==2?"stroke.color":v1==5?"style.color":"fillcolor", new byte[0], null);
				if(v1==1) {
					writeNamedShape(c1, a1, "solid", "fill.type", null);
					writeNamedShape(c1, a1, "true", "fill.on", null);
				}
				return;
			case 3:
				v2 = this.recordWriter2.getPosition();
				beginShape();
				{
					writeRotation(a1, -5.0F, 1);
					v3 = this.recordWriter2.getPosition();
					this.recordWriter2.writeInt(-248840177);
					this.recordWriter2.writeAlign(4);
					this.recordWriter2.writeBytes(new byte[]{});
					float size = .25F; int repeatCount = a1.getRepeatCount();
					if(repeatCount==-1) size = a1.getScaleValue();
					else if(repeatCount!=0) {
						if(repeatCount==1) size = .5F;
						else if(repeatCount==3) size = 4;
						else size = 1.5F;
					}
					writeTextRecord(3, Float.toString(size));
					writeStringEntry(c1, a1, 4, new String[]{"style.fontSize"}, new byte[0]);
					this.recordWriter2.finishRecord(v3);
				}
				break;
			case 4:
				v2 = this.recordWriter2.getPosition();
				beginShape();
				{
					writeRotation(a1, -5.0F, 1);
					v3 = this.recordWriter2.getPosition();
					this.recordWriter2.writeInt(-248446961);
					this.recordWriter2.writeAlign(4);
					this.recordWriter2.writeBytes(new byte[]{});
					writeTextRecord(1, a1.getText());
					writeStringEntry(c1, a1, 4, new String[]{"style.fontFamily"}, new byte[0]);
					this.recordWriter2.finishRecord(v3);
				}
				break;
			case 6:
				v1 = a1.getFlags();
				boolean italic = (v1 & 0x00000002) == 2;
				boolean bold = (v1 & 0x00000001) == 1;
				boolean underline = (v1 & 0x00000004) == 4;
				byte[] noData = new byte[0];
				writeNamedShape(c1, a1, italic ? "italic" : "normal", "style.fontStyle", noData);
				writeNamedShape(c1, a1, bold ? "bold" : "normal", "style.fontWeight", noData);
				writeNamedShape(c1, a1, underline ? "true" : "false", "style.textDecorationUnderline", noData);
				return;
			case 7:
				byte[] noData1 = new byte[0];
				v1 = a1.getRepeatCount();
				if(v1==-1) writeNamedShape(c1, a1, Float.toString(a1.getScaleValue()), "style.opacity", noData1);
				else {
					float opacity = .5F;
					if(v1==0) opacity = .25F;
					else if(v1==2) opacity = .75F;
					else if(v1==3) opacity = 1;
					writeNamedShape(c1, a1, Float.toString(opacity), "style.opacity", noData1);
				}
				return;
			case 8:
				// Angles are written as float bits; the other rotate mode turns the opposite way.
				int angle = 0x43B40000, repeatCount = a1.getRepeatCount();
				boolean dual = a1.getRotateMode()==0;
				if(dual) {
					if(repeatCount==-1) angle = floatBits(a1.getScaleValue());
					else if(repeatCount==0) angle = 0x42B40000;
					else if(repeatCount==1) angle = 0x43340000;
					else if(repeatCount==2) angle = 0x43B40000;
					else if(repeatCount==3) angle = 0x44340000;
				} else {
					if(repeatCount==-1) angle = floatBits(a1.getScaleValue()) ^ 0x80000000;
					else if(repeatCount==0) angle = 0xC2B40000;
					else if(repeatCount==1) angle = 0xC3340000;
					else if(repeatCount==2) angle = 0xC3B40000;
					else if(repeatCount==3) angle = 0xC4340000;
				}

				v2 = this.recordWriter2.getPosition();
				beginShape();
				{
					writeRotation(a1, -5.0F, 1);
					v3 = this.recordWriter2.getPosition();
					this.recordWriter2.writeInt(-248578033);
					this.recordWriter2.writeAlign(4);
					this.recordWriter2.writeBytes(new byte[]{});
					this.recordWriter2.writeInt(angle);
					this.recordWriter2.writeInt(0);
					this.recordWriter2.writeInt(0x43B40000);
					this.recordWriter2.writeInt(0);
					writeLayoutEntry(c1, a1, 4, true, "");
					this.recordWriter2.finishRecord(v3);
				}
				break;
			case 9:
			case 10:
			case 11:
			case 12:
			case 15:
				byte[] mm = v1==9 ? new byte[]{(byte)0,(byte)0,(byte)53,(byte)241,(byte)52,(byte)0,(byte)0,(byte)0,(byte)9,(byte)0,(byte)0,(byte)0
					,(byte)1,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)32,(byte)0,(byte)0,(byte)0
					,(byte)64,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0
					,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0
					,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0}
					: v1==10 ? new byte[]{(byte)0,(byte)0,(byte)53,(byte)241,(byte)52,(byte)0,(byte)0,(byte)0,(byte)9,(byte)0,(byte)0,(byte)0
					,(byte)1,(byte)0,(byte)0,(byte)0,(byte)85,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0
					,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0
					,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0
					,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0}
					: v1==11 ? new byte[]{(byte)0,(byte)0,(byte)53,(byte)241,(byte)52,(byte)0,(byte)0,(byte)0,(byte)9,(byte)0,(byte)0,(byte)0
					,(byte)1,(byte)0,(byte)0,(byte)0,(byte)171,(byte)255,(byte)255,(byte)255,(byte)0,(byte)0,(byte)0,(byte)0
					,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0
					,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0
					,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0}
					: v1==12 ? new byte[]{(byte)0,(byte)0,(byte)53,(byte)241,(byte)52,(byte)0,(byte)0,(byte)0,(byte)9,(byte)0,(byte)0,(byte)0
					,(byte)1,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)76,(byte)255,(byte)255,(byte)255
					,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0
					,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0
					,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0}
					: new byte[]{(byte)0,(byte)0,(byte)53,(byte)241,(byte)52,(byte)0,(byte)0,(byte)0,(byte)9,(byte)0,(byte)0,(byte)0
					,(byte)1,(byte)0,(byte)0,(byte)0,(byte)128,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0
					,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0
					,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0
					,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0};
				noData = new byte[0];
				writeShape(c1, a1, -5.0F, -5.0F, null, mm, "style.color", noData, null);
				noData = new byte[0];
				writeShape(c1, a1, -5.0F, -5.0F, null, mm, "fillcolor", noData, null);
				writeShape(c1, a1, -5.0F, -5.0F, null, mm, "stroke.color", noData, null);
				writeTimedShape(a1, c1, "solid", "fill.type");
				return;
			case 13:
			case 21:
				String color = getColorHex(a1);
				noData = new byte[0];
				writeNamedShape(c1, a1, color, "style.color", noData);
				writeNamedShape(c1, a1, color, "fillcolor", null);
				writeNamedShape(c1, a1, "solid", "fill.type", null);
				return;
			case 14:
				float size2 = shapeScale(a1);
				noData = new byte[0];
				byte[] mm1 = new byte[0];
				byte[] mm2 = new byte[0];
				byte[] mm3 = new byte[0];
				float w = size2 * .5F;
				writeShape(c1, a1, w, 0, noData, null, "style.color", mm1, mm3);
				writeShape(c1, a1, w, 0, noData, null, "fillcolor", mm2, mm3);
				writeTimedShape(a1, c1, "solid", "fill.type");
				writeTimedShape(a1, c1, "true", "fill.on");
				mm1 = new byte[0];
				writeStrokedPath(c1, a1, w, 0, mm1, mm3);
				return;
			case 16:
				writeBaseShape(c1, a1);
				float size = shapeScale(a1) * .5F;
				byte[] noData3 = new byte[0];
				byte[] shapePath = new byte[0];
				writeStrokedPath(c1, a1, size, -5.0F, noData3, shapePath);
				return;
			case 17:
				byte[] shapePath1 = new byte[0];
				byte[] mm5 = new byte[0];
				writeShape(c1, a1, -5.0F, -5.0F, null, null, "style.color", shapePath1, null);
				writeShape(c1, a1, -5.0F, -5.0F, null, null, "fillcolor", mm5, null);
				writeTimedShape(a1, c1, "solid", "fill.type");
				writeTimedShape(a1, c1, "true", "fill.on");
				return;
			case 18:
				byte[] mm7 = new byte[0];
				writeShapeWithData(c1, a1, mm7, "style.fontWeight", new byte[0]);
				return;
			case 19: 
				byte[] mm8 = new byte[]{(byte)0,(byte)0,(byte)53,(byte)241,(byte)52,(byte)0,(byte)0,(byte)0,(byte)9,(byte)0,(byte)0,(byte)0
					,(byte)1,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)224,(byte)255,(byte)255,(byte)255
					,(byte)192,(byte)255,(byte)255,(byte)255,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0
					,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0
					,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0,(byte)0};
				byte[] mm9 = new byte[0];
				byte[] mm10 = new byte[0];
				writeShape(c1, a1, -5.0F, -5.0F, null, mm8, "style.color", mm9, null);
				writeShape(c1, a1, -5.0F, -5.0F, null, mm8, "fillcolor", mm10, null);
				writeShape(c1, a1, -5.0F, -5.0F, null, mm8, "stroke.color", mm10, null);
				writeTimedShape(a1, c1, "solid", "fill.type");
				return;
			case 20:
				writeTimedShape(a1, c1, "true", "style.textDecorationUnderline");
				return;
			case 22:
				byte[] mm11 = new byte[0];
				byte[] mm12 = new byte[0];
				writeShape(c1, a1, -5.0F, -5.0F, null, null, "style.color", mm11, null);
				writeShape(c1, a1, -5.0F, -5.0F, null, null, "fillcolor", mm12, null);
				writeShape(c1, a1, -5.0F, -5.0F, null, null, "stroke.color", mm12, null);
				writeTimedShape(a1, c1, "solid", "fill.type");
				byte[] mm14 = new byte[0];
				writeShapeWithData(c1, a1, mm14, "style.fontSize", new byte[0]);
				return;
			case 23:
				float size4 = shapeScale(a1);
				byte[] d3 = new byte[0];
				byte[] d2 = new byte[0];
				float w3 = size4 * .1F;
				writeShape(c1, a1, w3, -5.0F, null, null, "style.color", d3, null);
				writeShape(c1, a1, w3, -5.0F, null, null, "fillcolor", d2, null);
				writeTimedShape(a1, c1, "solid", "fill.type");
				writeTimedShape(a1, c1, "true", "fill.on");
				float w4 = size4 * .2F;
				float w5 = size4 * .2F;
				float w6 = size4 * .4F;
				float w7 = size4 * .6F;
				float w8 = size4 * .8F;
				byte[] mm15 = new byte[0];
				writeMediaShape(c1, a1, w3, 0, mm15, "", null);
				byte[] mm16 = new byte[0];
				writeMediaShape(c1, a1, w4, w5, mm16, "", null);
				byte[] mm17 = new byte[0];
				writeMediaShape(c1, a1, w4, w6, mm17, "", null);
				writeMediaShape(c1, a1, w4, w7, mm16, "", null);
				writeMediaShape(c1, a1, w4, w8, mm15, "", null);
				return;
			case 24:
				float size3 = shapeScale(a1);
				byte[] d1 = new byte[0];
				byte[] d4 = new byte[0];
				byte[] f1 = new byte[0];
				float w2 = size3 * .5F;
				writeShape(c1, a1, w2, -5.0F, null, null, "style.color", d1, f1);
				writeShape(c1, a1, w2, -5.0F, null, null, "fillcolor", d4, f1);
				writeTimedShape(a1, c1, "solid", "fill.type");
				writeTimedShape(a1, c1, "true", "fill.on");
				return;
			case 25:
				float size1 = shapeScale(a1);
				byte[] pp = new byte[0];
				byte[] pp2 = new byte[0];
				float w0 = size1 * .5F;
				writeStrokedPath(c1, a1, w0, 0, pp2, pp);
				byte[] mm13 = new byte[0];
				writeTextPath(c1, a1, w0, 0, null, mm13, "", pp);
				byte[] mm18 = new byte[0];
				writeTextPath(c1, a1, w0, 0, null, mm18, "", pp);
				byte[] mm19 = new byte[0];
				writeMediaShape(c1, a1, w0, 0, mm19, "", pp);
				return;
			case 26:
				float size5 = shapeScale(a1);
				byte[] mm20 = new byte[0];
				byte[] mm21 = new byte[0];
				float w9 = size5 * .95F;
				float w10 = size5 * .05F;
				writeShape(c1, a1, w9, w10, null, null, "style.color", mm20, null);
				writeShape(c1, a1, w9, w10, null, null, "fillcolor", mm21, null);
				writeTimedShape(a1, c1, "solid", "fill.type");
				writeTimedShape(a1, c1, "true", "fill.on");
				float w11 = size5 * .1F;
				byte[] mm22 = new byte[0];
				writeStrokedPath(c1, a1, w11, 0, mm22, null);
				byte[] mm23 = new byte[0];
				writeStrokedPath(c1, a1, w11, w11, mm23, null);
				byte[] mm24 = new byte[0];
				writeStrokedPath(c1, a1, size5 * .3F, size5 * .7F, mm24, null);
				return;
			case 27:
				float size6 = shapeScale(a1);
				v2 = this.recordWriter2.getPosition();
				beginShape();
				{
					float w12 = size6 * .5F;
					writeRotation(a1, w12, 1);
					v3 = this.recordWriter2.getPosition();
					this.recordWriter2.writeInt(-248643569);
					this.recordWriter2.writeAlign(4);
					this.recordWriter2.writeBytes(new byte[]{});
					writeStringEntry(c1, a1, 4, new String[]{"", ""}, new byte[]{});
					this.recordWriter2.finishRecord(v3);
					writeRecordHeader(0);
					this.recordWriter2.writeBytes(new byte[]{});
					this.recordWriter2.finishRecord(v2);
					byte[] ss7 = new byte[]{};
					float w13 = size6 * .25F;
					writeMediaShape(c1, a1, w13, 0, ss7, "", null);
					byte[] mm26 = new byte[0];
					writeMediaShape(c1, a1, w13, w13, mm26, "", null);
					writeMediaShape(c1, a1, w13, w12, mm26, "", null);
					writeMediaShape(c1, a1, w13, size6 * .75F, ss7, "", null);
				}
				return;
			case 28:
				byte[] mm28 = new byte[0];
				writeNamedShape(c1, a1, "bold", "style.fontWeight", mm28);
				return;
			case 29:
				byte[] mm29 = new byte[0];
				writeTextPath(c1, a1, -5.0F, -5.0F, null, mm29, "style.visibility", null);
				return;
			case 30: 
				String ff = getColorHex(a1);
				byte[] ff9 = new byte[0];
				writeNamedShape(c1, a1, ff, "style.color", ff9);
				writeNamedShape(c1, a1, "italic", "style.fontStyle", ff9);
				writeNamedShape(c1, a1, "bold", "style.fontWeight", null);
				writeNamedShape(c1, a1, "true", "style.textDecorationUnderline", null);
				return;
			default:
				return;
		}
		this.recordWriter2.finishRecord(v2);
	}
}
