package emo.fc.d.writer;

import emo.i.build.BuildStore;
import emo.pg.model.group.BackgroundSettings;
import emo.pg.model.group.ShapeGroup2;
import emo.pg.model.shape.TextAnimation;
import emo.style.IntArrayList;
import java.io.IOException;

public class DocumentWriter implements BuildStore {

	private RecordWriter recordWriter2;
	public boolean dirty;
	public IntArrayList context2;
	private BackgroundSettings background;

	// Writes an animation shape by its type, then marks it hidden.
	private void writeAnimation(TextAnimation ta, ShapeGroup2 context) throws IOException {

		if(writeShape2(ta,context)) return;

		String prefix;
		String value;
		String suffix;
		String altValue;

		switch (ta.getShapeType()) {

		case 44:
			writeTextRecord(context, -5.0F, ta, "", "", "", null, -5.0F, null);
			writeTextRecord(context, -5.0F, ta, "", "", "", null, -5.0F, null);
			writeTextPath(context, ta, -5.0F, -5.0F, null, new byte[]{}, "", null);
			writeTextPath(context, ta, -5.0F, -5.0F, null, new byte[]{}, "", null);
			break;
		case 45:
			recordWriter2.writeBytes(new byte[]{});
			writeTextPath(context, ta, -5.0F, -5.0F, null, new byte[]{}, "style.rotation", null);
			writeTextPath(context, ta, -5.0F, -5.0F, null, new byte[]{}, "", null);
			altValue = "";
			writeTextRecord(context, -5.0F, ta, "", altValue, "", null, -5.0F, null);
			writePathOutline(context, ta);
			break;
		case 46:
			{
				writePathOutline(context, ta);
				byte[] rotationData = {};
				value = null;
				writeTextPath(context, ta, -5.0F, -5.0F, null, rotationData, "style.rotation", null);
				writeTextRecord(context, -5.0F, ta, "", null, "", null, -5.0F, null);
				prefix = "";
				suffix = "";
				writeTextRecord(context, -5.0F, ta, prefix, value, suffix, null, -5.0F, null);
				break;
			}
		case 47:
			recordWriter2.writeBytes(new byte[]{});
			writeTextPath(context, ta, -5.0F, -5.0F, null, new byte[]{}, "", null);
			writeTextPath(context, ta, -5.0F, -5.0F, null, new byte[]{}, "", null);
			writeTextPath(context, ta, -5.0F, -5.0F, null, new byte[]{}, "", null);
			prefix = "";
			value = "";
			suffix = "";
			writeTextRecord(context, -5.0F, ta, prefix, value, suffix, null, -5.0F, null);
			break;
		case 48:
			{
				byte[] origin = {};
				byte[] dest;
				byte[] trailer = dest = new byte[]{};
				writeStrokedPath(context, ta, -5.0F, -5.0F, origin, dest);

				int rectedPos = recordWriter2.getPosition();
				beginShape();

				writeRotation(ta, -5.0F, 3);
				int partP = recordWriter2.getPosition();
				recordWriter2.writeInt(-248643569);

				recordWriter2.writeShort(4);
				recordWriter2.writeBytes(new byte[]{});
				writeStringEntry(context, ta, 4, new String[]{"",""}, new byte[]{});

				recordWriter2.setPosition(partP);
				writeRecordHeader(0);
				recordWriter2.writeBytes(trailer);

				recordWriter2.setPosition(rectedPos);

				writePathOutline(context, ta);
				break;
			}
		case 49:
			{
				int variant = ta.getVariant();
				if (variant != 0) {
					if (variant != 1) {
						break;
					}
					writeTextRecord(context, -5.0F, ta, "", "", "", null, -5.0F, null);
					writeTextPath(context, ta, -5.0F, -5.0F, null, new byte[]{}, "", null);
					break;
				}
				writeTextRecord(context, -5.0F, ta, "", "", "", null, -5.0F, null);
				writeTextPath(context, ta, -5.0F, -5.0F, null, new byte[]{}, "", null);
				break;
			}
		case 50:
			recordWriter2.writeBytes(new byte[]{});
			writeTextRecord(context, -5.0F, ta, "", "", "", null, -5.0F, null);
			writeTextRecord(context, -5.0F, ta, "", "", "", null, -5.0F, null);
			writeTextRecord(context, -5.0F, ta, "", "", "", null, -5.0F, null);
			altValue = "";
			writeTextRecord(context, -5.0F, ta, "", altValue, "", null, -5.0F, null);
			writePathOutline(context, ta);
			break;
		case 51:
			writeTextRecord(context, -5.0F, ta, "", "", "", null, -5.0F, null);
			prefix = "";
			value = "";
			suffix = "";
			writeTextRecord(context, -5.0F, ta, prefix, value, suffix, null, -5.0F, null);
			break;

		default:
			return;
		}
		writeVisibility(ta, context, "hidden", "style.visibility");
	}

}
