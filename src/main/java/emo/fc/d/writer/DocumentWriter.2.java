package emo.fc.d.writer;

import com.android.port.awt.geom.PathIterator;
import emo.i.build.BuildStore;
import emo.editor.control.EditableObject;
import emo.base.DocumentContext;
import emo.commonkit.MeasureUtil;
import app.doors.DoorsRecord;
import emo.pg.model.PresentationModel;
import emo.pg.model.group.BackgroundSettings;
import emo.pg.model.group.GroupEditor;
import emo.pg.model.group.ShapeGroup;
import emo.pg.model.group.ShapeGroup2;
import emo.pg.model.shape.TextAnimation;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class DocumentWriter implements BuildStore {
	private RecordWriter recordWriter;
	private DoorsRecord container;
	private HashMap<TextAnimation, Integer> shapeIndex;
	public int count;
	public boolean dirty;
	public DocumentContext context;
	private PresentationModel model;
	private BackgroundSettings background;
	private RecordWriter recordWriter2;

	private void writeGroupTable(GroupEditor editor) throws IOException {
		int markerPosition = this.recordWriter2.getPosition();
		this.recordWriter2.writeInt(721551375);
		this.recordWriter2.writeAlign(4);
		ShapeGroup shapeGroup = editor.getOrCreateGroup();
		List dedupSet = null;
		int index;
		if (shapeGroup != null) {
			dedupSet = new ArrayList();
			int shapeCount = shapeGroup.shapeCount();
			for (index = 0; index < shapeCount; ++index) {
				TextAnimation textAnimation = shapeGroup.getShape(index);
				if (textAnimation == null || textAnimation.getEffectType() == 4) continue;
				int colorIndex = textAnimation.getColorIndex();
				int shapeNumber = this.shapeIndex.get(textAnimation).intValue();
				String string = Integer.toString(colorIndex) + "#" + Integer.toString(shapeNumber);
				if (dedupSet.contains(string)) continue;
				this.writeShapeAtom(textAnimation, editor);
				dedupSet.add(string);
			}
		}
		int[][] idTable = editor.getIdTable();
		if (idTable != null) {
			int slideIndex;
			if (dedupSet == null) {
				dedupSet = new ArrayList();
			}
			int length = idTable.length;
			for (index = 0; index < length; ++index) {
				// the last entry of each row is not a shape
				int lastColumn = idTable[index].length - 1;
				for (slideIndex = 0; slideIndex < lastColumn; ++slideIndex) {
					TextAnimation textAnimation = editor.getShapeAt(index, slideIndex);
					if (textAnimation == null || textAnimation.getEffectType() == 4) continue;
					int colorIndex = textAnimation.getColorIndex();
					int shapeNumber = this.shapeIndex.get(textAnimation).intValue();
					String string = Integer.toString(colorIndex) + "#" + Integer.toString(shapeNumber);
					if (dedupSet.contains(string)) continue;
					this.writeShapeAtom(textAnimation, editor);
					dedupSet.add(string);
				}
			}
		}
		this.recordWriter2.finishRecord(markerPosition);
	}

	private void writeNameRecord(ShapeGroup2 group) throws IOException {
		int startPosition = this.recordWriter2.getPosition();
		int shadowOffset = group.getShadowOffset();
		int shadowSize = 0;
		if (shadowOffset > 1) {
			shadowSize = this.getSymbolWidth(shadowOffset);
		}
		int effectParam;
		int colorParam;
		int fillMode = group.getFillMode();
		// maps the fill mode to the pair of values stored in the record
		switch (fillMode) {
			case 0:
				effectParam = 2;
				colorParam = 0;
				break;
			case 1:
				effectParam = 1;
				colorParam = 2;
				break;
			case 2:
				effectParam = 0;
				colorParam = 2;
				break;
			case 3:
				effectParam = 1;
				colorParam = 11;
				break;
			case 4:
				effectParam = 0;
				colorParam = 11;
				break;
			case 5:
				effectParam = 0;
				colorParam = 3;
				break;
			case 6:
				effectParam = 1;
				colorParam = 3;
				break;
			case 7:
				effectParam = 0;
				colorParam = 21;
				break;
			case 8:
				effectParam = 1;
				colorParam = 21;
				break;
			case 9:
				effectParam = 3;
				colorParam = 4;
				break;
			case 10:
				effectParam = 0;
				colorParam = 4;
				break;
			case 11:
				effectParam = 2;
				colorParam = 4;
				break;
			case 12:
				effectParam = 1;
				colorParam = 4;
				break;
			case 13:
				effectParam = 6;
				colorParam = 4;
				break;
			case 14:
				effectParam = 4;
				colorParam = 4;
				break;
			case 15:
				effectParam = 7;
				colorParam = 4;
				break;
			case 16:
				effectParam = 5;
				colorParam = 4;
				break;
			case 18:
				effectParam = 1;
				colorParam = 0;
				break;
			case 19:
				effectParam = 0;
				colorParam = 5;
				break;
			case 20:
				effectParam = 0;
				colorParam = 23;
				break;
			case 21:
				effectParam = 0;
				colorParam = 6;
				break;
			case 22:
				effectParam = 0;
				colorParam = 22;
				break;
			case 23:
				effectParam = 3;
				colorParam = 20;
				break;
			case 24:
				effectParam = 0;
				colorParam = 20;
				break;
			case 25:
				effectParam = 2;
				colorParam = 20;
				break;
			case 26:
				effectParam = 1;
				colorParam = 20;
				break;
			case 27:
				effectParam = 0;
				colorParam = 8;
				break;
			case 28:
				effectParam = 1;
				colorParam = 8;
				break;
			case 29:
				effectParam = 0;
				colorParam = 27;
				break;
			case 30:
				effectParam = 0;
				colorParam = 17;
				break;
			case 31:
				effectParam = 0;
				colorParam = 18;
				break;
			case 32:
			case 33:
				effectParam = 0;
				colorParam = 13;
				break;
			case 34:
				effectParam = 3;
				colorParam = 13;
				break;
			case 35:
				effectParam = 2;
				colorParam = 13;
				break;
			case 36:
				effectParam = 6;
				colorParam = 9;
				break;
			case 37:
				effectParam = 4;
				colorParam = 9;
				break;
			case 38:
				effectParam = 7;
				colorParam = 9;
				break;
			case 39:
				effectParam = 5;
				colorParam = 9;
				break;
			case 40:
				effectParam = 3;
				colorParam = 7;
				break;
			case 41:
				effectParam = 0;
				colorParam = 7;
				break;
			case 42:
				effectParam = 2;
				colorParam = 7;
				break;
			case 43:
				effectParam = 1;
				colorParam = 7;
				break;
			case 44:
				effectParam = 6;
				colorParam = 7;
				break;
			case 45:
				effectParam = 4;
				colorParam = 7;
				break;
			case 46:
				effectParam = 7;
				colorParam = 7;
				break;
			case 47:
				effectParam = 5;
				colorParam = 7;
				break;
			case 48:
				effectParam = 0;
				colorParam = 19;
				break;
			case 49:
				effectParam = 1;
				colorParam = 26;
				break;
			case 50:
				effectParam = 2;
				colorParam = 26;
				break;
			case 51:
				effectParam = 3;
				colorParam = 26;
				break;
			case 52:
				effectParam = 4;
				colorParam = 26;
				break;
			case 53:
				effectParam = 8;
				colorParam = 26;
				break;
			case 54:
				effectParam = 3;
				colorParam = 10;
				break;
			case 55:
				effectParam = 0;
				colorParam = 10;
				break;
			case 56:
				effectParam = 2;
				colorParam = 10;
				break;
			case 57:
				effectParam = 1;
				colorParam = 10;
				break;
			case 58:
				effectParam = 1;
				colorParam = 1;
				break;
			default:
				effectParam = 0;
				colorParam = 0;
		}
		int rotation = group.getRotationStep();
		int flags = this.buildFlags(group);
		if (shadowOffset == 1) {
			flags |= 0x100;
		}
		int lineStyle = group.getLineMode();
		this.recordWriter2.writeBounds(lineStyle, shadowSize, effectParam, colorParam, rotation, flags);
		this.recordWriter2.finishRecord(startPosition);
	}

	private void writeLabelRecord(ShapeGroup2 group, float rotation, TextAnimation animation, String fill, String border, String extra, byte[] border2, float writeRotation, byte[] rotation2) throws IOException {
		int recordStart = this.recordWriter2.getPosition();
		this.beginShape();
		this.writeRotation(animation, rotation, 1);
		this.recordWriter2.writeHeader(0, 15, 61757, 0);
		this.writeLabelEntry(group, animation, fill, border, extra, border2);
		// -5 marks an absent value
		if (writeRotation != -5.0f) {
			this.writeRecordHeader((int)writeRotation);
		}
		if (rotation2 != null) {
			this.recordWriter2.writeBytes(rotation2);
		}
		this.recordWriter2.finishRecord(recordStart);
	}

	private void writeStyleRecord(ShapeGroup2 group, int kind) {
		String textB;
		String textA;
		int formatCode;
		boolean hasNote;
		boolean enabledFlagD;
		boolean enabledFlagA;
		boolean enabledFlagB;
		boolean enabledFlagC;
		// without a group the presentation-wide settings are used
		if (group == null) {
			enabledFlagA = this.model.isDateShown();
			enabledFlagB = this.model.isAutoDate();
			enabledFlagC = this.model.isFooterShown();
			enabledFlagD = this.model.isSlideNumberShown();
			hasNote = false;
		} else {
			enabledFlagA = group.isDateShown();
			enabledFlagB = group.isAutoDate();
			if (group.getKind() == 3) {
				hasNote = group.isHeaderShown();
			} else {
				hasNote = false;
			}
			enabledFlagC = group.isFooterShown();
			enabledFlagD = group.isSlideNumberShown();
		}
		int payloadSize = 12;
		int alignCode = 0;
		String textC = "";
		if (enabledFlagA) {
			if (enabledFlagB) {
				int imageIndex;
				int imageFlags;
				if (group == null) {
					imageIndex = this.model.getDateFormat();
					imageFlags = this.model.getDateLanguage();
				} else {
					imageIndex = group.getDateFormat();
					imageFlags = group.getDateLanguage();
				}
				formatCode = DocConvertUtil.mapFormatCode(imageIndex, imageFlags);
				textA = "";
				alignCode = 3;
			} else {
				if (group == null) {
					textA = this.model.getDateText();
				} else {
					textA = group.getDateText();
				}
				formatCode = 0;
				if (textA != null && textA.length() != 0) {
					payloadSize += 8 + textA.length() * 2;
				}
				alignCode = 5;
			}
		} else {
			formatCode = 0;
			textA = "";
		}
		if (hasNote) {
			if (group == null) {
				textB = this.model.getHeaderText();
			} else {
				textB = group.getHeaderText();
			}
			if (textB != null && textB.length() != 0) {
				payloadSize += 8 + textB.length() * 2;
			}
			alignCode |= 0x12;
		} else {
			textB = "";
		}
		if (enabledFlagC) {
			if (group == null) {
				textC = this.model.getFooterText();
			} else {
				textC = group.getFooterText();
			}
			if (textC != null && textC.length() != 0) {
				payloadSize += 8 + textC.length() * 2;
			}
			if (kind == 4) {
				alignCode |= 0x22;
			} else if (kind == 3) {
				alignCode |= 0x24;
			}
		}
		if (kind == 4) {
			if (enabledFlagD) {
				alignCode |= 0xA;
			}
		} else if (kind == 3) {
			if (enabledFlagD) {
				alignCode |= 0xC;
			}
			if (alignCode == 0) {
				alignCode = 2;
			}
		}
		this.recordWriter.writeHeader(kind, 15, 4057, payloadSize);
		if (kind == 4) {
			if (enabledFlagA && !enabledFlagB && (enabledFlagD || enabledFlagC || hasNote)) {
				alignCode -= 2;
			}
		} else if (kind == 3 && enabledFlagA && enabledFlagB && (enabledFlagD || enabledFlagC)) {
			alignCode -= 4;
		}
		this.writeIntRecord(formatCode, alignCode);
		if (enabledFlagA && !enabledFlagB && textA != null && textA.length() != 0) {
			this.recordWriter.writeTextAt(0, textA);
		}
		if (hasNote && textB != null && textB.length() != 0) {
			this.recordWriter.writeTextAt(1, textB);
		}
		if (enabledFlagC && textC != null && textC.length() != 0) {
			this.recordWriter.writeTextAt(2, textC);
		}
	}

	private void writeIndexedPairs(ShapeGroup2 group, ShapeGroup slices) throws IOException {
		int recordStart = this.recordWriter2.getPosition();
		this.beginShape();

		this.recordWriter2.writeBytes(new byte[]{});

		this.recordWriter2.writeBytes(new byte[]{});

		this.recordWriter2.writeBytes(new byte[]{});

		this.recordWriter2.writeBytes(new byte[]{});

		this.recordWriter2.writeBytes(new byte[]{});

		Vector<Integer> starts = slices.getSegmentStarts();
		int count = starts.size() - 1;
		for (int i = 0; i < count; ++i) {
			int startValue = (starts.get(i)).intValue();
			int endValue = (starts.get(i + 1)).intValue();
			this.writeAttributeRecord(startValue, endValue, slices, group, i);
		}
		this.recordWriter2.finishRecord(recordStart);
	}

	private void writePathOutline(ShapeGroup2 group, TextAnimation animation) throws IOException {
		boolean hasClose;
		int recordStart = this.recordWriter2.getPosition();
		this.beginShape();
		this.writeRotation(animation, -5.0f, 1);
		this.recordWriter2.writeHeader(0, 15, 61757, 0);
		int innerStart = this.recordWriter2.getPosition();
		this.recordWriter2.writeInt(-248643569);
		this.recordWriter2.writeAlign(4);
		EditableObject editableObject = (EditableObject)this.container.getObject(49, animation.getObjectId());
		boolean hasStrokeMode = false;
		hasClose = false;
		if (editableObject != null) {
			this.recordWriter2.writeBytes(new byte[]{});
			hasStrokeMode = editableObject.hasStrokeMode();
			hasClose = editableObject.hasClose();
			PathIterator iterator = editableObject.getGeometry().getShape().
					getPathIterator(null);
			StringBuilder strBuilder = new StringBuilder();
			boolean st = false;
			float scaleX = MeasureUtil.pixelsPerPoint * this.model.getScaleX();
			float scaleY = MeasureUtil.pixelsPerPoint * this.model.getScaleY();
			float[] coords = new float[6];
			// coordinates are written relative to the scale, in thousandths
			while (!iterator.isDone()) {
				int type = iterator.currentSegment(coords);
				if (type == 0) {
					if (st) {
						strBuilder.append(" ");
					}
					strBuilder.append("").append(" ").append(new DecimalFormat("###,###,###.#####").format(coords[0] * 1000.0f / scaleX)).append(" ").append(new DecimalFormat("###,###,###.#####").format(coords[1] * 1000.0f / scaleY));
					st = true;
				} else {
					switch (type) {
						case 1: {
							strBuilder.append(" ").append("").append(" ").append(new DecimalFormat("###,###,###.#####").format(coords[0] * 1000.0f / scaleX)).append(" ").append(new DecimalFormat("###,###,###.#####").format(coords[1] * 1000.0f / scaleY));
							break;
						}
						case 3: {
							strBuilder.append(" ").append("").append(" ").append(new DecimalFormat("###,###,###.#####").format(coords[0] * 1000.0f / scaleX)).append(" ").append(new DecimalFormat("###,###,###.#####").format(coords[1] * 1000.0f / scaleY)).append(" ").append(new DecimalFormat("###,###,###.#####").format(coords[2] * 1000.0f / scaleX)).append(" ").append(new DecimalFormat("###,###,###.#####").format(coords[3] * 1000.0f / scaleY)).append(" ").append(new DecimalFormat("###,###,###.#####").format(coords[4] * 1000.0f / scaleX)).append(" ").append(new DecimalFormat("###,###,###.#####").format(coords[5] * 1000.0f / scaleY));
							break;
						}
						case 4: {
							strBuilder.append(" ").append("");
						}
					}
				}
				iterator.next();
			}
			this.writeTextRecord(1, strBuilder.toString());
		}
		byte[] byts;
		if (!hasStrokeMode) {
			byts = new byte[]{15, 0, 61, -15, 21, 0, 0, 0, 48, 0, 66, -15, 2, 0, 0, 0, 0, 1, -96, 0, 66, -15, 3, 0, 0, 0, 3, 0, 0};
		} else {
			byts = new byte[]{15, 0, 61, -15, 21, 0, 0, 0, 48, 0, 66, -15, 2, 0, 0, 0, 0, 0, -96, 0, 66, -15, 3, 0, 0, 0, 3, 0, 0};
		}
		this.writeStringEntry(group, animation, 4, new String[]{"", ""}, byts);
		this.recordWriter2.finishRecord(innerStart);
		if (hasClose) {
			this.recordWriter2.writeBytes(new byte[]{});
		}
		this.recordWriter2.finishRecord(recordStart);
	}

	private void writeFilledPath(ShapeGroup2 group, TextAnimation animation, float rotation, float writeRotation, byte[] fixedBytes, String dataStr, byte[] dynamicBytes) throws IOException {
		int recordStart = this.recordWriter2.getPosition();
		this.beginShape();
		this.writeRotation(animation, rotation, 1);
		this.recordWriter2.writeHeader(0, 15, 61757, 0);
		int innerStart = this.recordWriter2.getPosition();
		this.recordWriter2.writeInt(-248446961);
		this.recordWriter2.writeAlign(4);
		this.recordWriter2.writeBytes(fixedBytes);
		this.writeLayoutEntry(group, animation, 4, true, dataStr);
		this.recordWriter2.finishRecord(innerStart);
		if (writeRotation != -5.0f) {
			this.writeRecordHeader((int)writeRotation);
		}
		if (dynamicBytes != null) {
			this.recordWriter2.writeBytes(dynamicBytes);
		}
		this.recordWriter2.finishRecord(recordStart);
	}

	private void writeStrokedPath(ShapeGroup2 group, TextAnimation animation, float rotation, float writeRotation, byte[] fixedBytes, byte[] dynamicBytes) throws IOException {
		int recordStart = this.recordWriter2.getPosition();
		this.beginShape();
		if (animation.getEffectType() == 1) {
			this.writeRotation(animation, rotation, 1);
		} else {
			this.writeRotation(animation, rotation, 3);
		}
		this.recordWriter2.writeHeader(0, 15, 61757, 0);
		int innerStart = this.recordWriter2.getPosition();
		this.recordWriter2.writeInt(-248512497);
		this.recordWriter2.writeAlign(4);
		this.recordWriter2.writeBytes(fixedBytes);
		this.writeLayoutEntry(group, animation, 0, true, null);
		this.recordWriter2.finishRecord(innerStart);
		if (writeRotation != -5.0f) {
			this.writeRecordHeader((int)writeRotation);
		}
		if (dynamicBytes != null) {
			this.recordWriter2.writeBytes(dynamicBytes);
		}
		this.recordWriter2.finishRecord(recordStart);
	}

	private void writeTextPath(ShapeGroup2 group, TextAnimation animation, float rotation, float writeRotation, byte[] fixedBytes, byte[] dynamicBytes, String dataStr, byte[] someBytes) throws IOException {
		int recordStart = this.recordWriter2.getPosition();
		this.beginShape();
		this.writeRotation(animation, rotation, 1);
		if (fixedBytes != null) {
			this.recordWriter2.writeBytes(fixedBytes);
		}
		int innerStart = this.recordWriter2.getPosition();
		this.recordWriter2.writeInt(-248840177);
		this.recordWriter2.writeAlign(4);
		this.recordWriter2.writeBytes(dynamicBytes);
		this.writeLayoutEntry(group, animation, 4, true, dataStr);
		this.recordWriter2.finishRecord(innerStart);
		if (writeRotation != -5.0f) {
			this.writeRecordHeader((int)writeRotation);
		}
		if (someBytes != null) {
			this.recordWriter2.writeBytes(someBytes);
		}
		this.recordWriter2.finishRecord(recordStart);
	}
}
