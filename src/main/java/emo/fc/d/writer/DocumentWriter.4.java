package emo.fc.d.writer;

import emo.commonkit.ImageFileHelper;
import emo.commonkit.media.sound.SoundPlayer;
import app.doors.DoorsRecord;
import emo.i.build.BuildStore;
import emo.i.build.DataStream;
import emo.editor.control.EditableObject;
import emo.editor.text.model.Paragraph;
import emo.fc.convert.PresentationWriter;
import emo.fc.convert.SoundExContext;
import emo.fc.para.FileUtil2;
import emo.main.MainControl;
import emo.crypt.RecordDecryptor;
import emo.crypt.Sha1Cipher;
import emo.ole.embed.EmbeddedPicture;
import emo.pg.model.PresentationModel;
import emo.pg.model.group.BackgroundSettings;
import emo.pg.model.group.GroupEditor;
import emo.pg.model.group.ShapeGroup;
import emo.pg.model.group.ShapeGroup2;
import emo.pg.model.group.Slide;
import emo.pg.model.group.SlidePlaceholder;
import emo.pg.model.shape.TextAnimation;
import emo.style.IntArrayList;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class DocumentWriter implements BuildStore {

	private PresentationWriter context;
	private DoorsRecord document;
	private DoorsRecord container;
	
	private SoundExContext byteStream;

	private HashMap<TextAnimation, Integer> shapeIndex;
    private List<TextAnimation> pendingShapes;

	public IntArrayList attributeTable;
	private Sha1Cipher docContext;

	public int count;
	public boolean dirty;
	public Vector slides;
	public Vector<String> names;
	public IntArrayList context2;
	public LayoutSettings context3;
	public boolean enabled;

	private PresentationModel model;
	private BackgroundSettings background;
	private RecordWriter recordWriter2;

	private void writeAnimFlags(TextAnimation anim) {
		if (anim.getEffectType() == 3) {
			if (anim.isRotating()) {
				this.recordWriter2.writeBytes(new byte[]{});
			}
			if (anim.isLoop()) {
				this.recordWriter2.writeBytes(new byte[]{});
			}
		}
	}

	private void writeRotation(TextAnimation anim, float value, int mode) {
		int start = 0;
		int end = 25;
		if (mode == 2) {
			end = 24;
		} else if (mode != 3) {
			start = 3;
		}

		this.recordWriter2.writeBytes(new byte[]{});
		this.recordWriter2.writeInt(start);
		this.recordWriter2.writeBytes(new byte[]{});
		if (value != -5.0F) {
			this.recordWriter2.writeInt((int)value);
		} else {
			this.recordWriter2.writeInt((int)shapeScale(anim));
		}

		this.recordWriter2.writeInt(end);
	}

	
	private void writeShapeAtom(TextAnimation anim, GroupEditor editor) {
		int effect = anim.getStartIndex();
		if (effect == -1) {
			return;
		}

		int colorIndex = anim.getColorIndex();
		this.recordWriter2.writeBytes(new byte[]{});
		this.recordWriter2.writeBytes(new byte[]{});
		this.recordWriter2.writeInt(shapeIndex.get(anim).intValue());
		this.recordWriter2.writeInt(this.byteStream.getIntMapping(colorIndex));
		this.recordWriter2.writeBytes(new byte[]{});
		this.recordWriter2.writeBytes(new byte[]{});
		if (effect == 0) {
			this.recordWriter2.writeInt(3);
			this.recordWriter2.writeInt(1);
		} else if (effect != 1) {
			this.recordWriter2.writeInt(1);
			this.recordWriter2.writeInt(effect - 1);
		} else {
			this.recordWriter2.writeInt(0);
			this.recordWriter2.writeInt(1);
		}

		boolean reverse = anim.isHasReversePath();
		boolean colorLocked = anim.isColorLocked();
		boolean autoLoop = anim.isAutoLoop();
		int scaled = (int)(anim.getStartScale() * 1000.0F);
		if (reverse && !colorLocked) {
			this.recordWriter2.writeChar(1);
			this.recordWriter2.writeChar(0);
			this.recordWriter2.writeChar(0);
		} else if (!reverse && !colorLocked) {
			this.recordWriter2.writeChar(0);
			this.recordWriter2.writeChar(0);
			this.recordWriter2.writeChar(1);
		} else if (reverse && colorLocked) {
			this.recordWriter2.writeChar(1);
			this.recordWriter2.writeChar(1);
			this.recordWriter2.writeChar(0);
		} else if (!reverse && colorLocked) {
			this.recordWriter2.writeChar(0);
			this.recordWriter2.writeChar(1);
			this.recordWriter2.writeChar(1);
		}

		RecordWriter writer = this.recordWriter2;
		if (autoLoop) {
			writer.writeChar(1);
		} else {
			writer.writeChar(0);
		}

		this.recordWriter2.writeInt(scaled);
	}

	private void writeShape(TextAnimation anim, ShapeGroup2 group) throws IOException {
		int effectType = anim.getEffectType();
		int rawType = anim.getRawType();
		int savedPos = this.recordWriter2.getPosition();

		beginShape();
		this.recordWriter2.writeHeader(0, 0, 61735, 32);
		this.recordWriter2.writeAlign(12);
		if (effectType == 1 && (rawType == 4 || rawType == 6 || rawType == 7 || rawType == 28 || rawType == 30)) {
			this.recordWriter2.writeInt(0);
		} else if (effectType == 4 || !anim.hasFlag()) {
			this.recordWriter2.writeInt(3);
		} else {
			this.recordWriter2.writeInt(1);
		}

		this.recordWriter2.writeAlign(12);
		this.recordWriter2.writeInt(1);
		int headerPos = this.recordWriter2.getPosition();
		this.recordWriter2.writeInt(-247660529);
		this.recordWriter2.writeAlign(4);
		int shapeCode = DocConvertUtil.lookupMetric(effectType, rawType);
		writeEnumRecord(20, anim.getDirection() + 1);
		writeEnumRecord(9, effectType == 4 ? rawType + 1 : shapeCode);
		writeEnumRecord(10, DocConvertUtil.mapShapeCode(shapeCode, anim));
		writeEnumRecord(11, this.mapAlignment(effectType));
		if (effectType != 4 && this.shapeIndex.containsKey(anim)) {
			writeEnumRecord(19, this.shapeIndex.get(anim).intValue());
		}

		this.recordWriter2.finishRecord(headerPos);
		int optCount = anim.getLoopCount();
		if (optCount > 0) {
			byte[] data;
			if (effectType == 1 && rawType == 28) {
				data = new byte[]{};
				this.recordWriter2.writeBytes(data);
			} else {
				this.recordWriter2.writeBytes(new byte[]{});
				int fieldIndex = this.floatBits(anim.getStepScale());
				this.recordWriter2.writeInt(fieldIndex);
				this.recordWriter2.writeChar(optCount);
				this.recordWriter2.writeBytes(new byte[]{});
			}
		} else if (optCount == 0 && effectType == 0 && rawType == 21 && anim.getParagraphIndex() != -1) {
			EditableObject editable = (EditableObject)this.container.getEntry(49, anim.getColorIndex());
			if (editable != null && editable.getType() == 7 && editable.getBmValue() != 0 && editable.getBmValue() != -1) {
				byte[] data = new byte[]{};
				this.recordWriter2.writeBytes(data);
			}
		}

		this.recordWriter2.writeBytes(new byte[]{});
		float duration = anim.getScaleSnap();
		this.recordWriter2.writeInt((int)(duration * 1000.0F));
		if (anim.getStartIndexValue() == 5) {
			this.recordWriter2.writeBytes(new byte[]{});
		}

		this.writeAnimFlags(anim);
		if (effectType != 4) {
			this.writeAdjustValue(anim.getSpeedIndex(), (float)anim.getSpeedFactor());
		}

		if (effectType == 3 && anim.isAnimated()) {
			this.recordWriter2.writeBytes(new byte[]{});
		}

		if (anim.getRepeatValue() != 2) {
			this.writeShape2(group, anim);
		}

		int layerIndex = anim.getDelayValue();
		if (layerIndex > 0) {
			if (layerIndex == 1) {
				this.writeShapeBase(group, anim, layerIndex, -1);
			} else {
				int symbolIndex = this.floatBits(layerIndex);
				if (symbolIndex == -1) {
					int delay = anim.getDelay();
					if (delay != -1) {
						// indexes past the built-in sounds refer to the document's own sounds
						symbolIndex = delay + SoundPlayer.sources.length;
					}
				}

				if (symbolIndex > 0) {
					this.writeShapeBase(group, anim, layerIndex, symbolIndex);
				}
			}
		}

		if (effectType == 0) {
			this.writeEffects(anim, group);
		} else if (effectType == 1) {
			this.writeImageStyle(anim, group);
		} else if (effectType == 2) {
			this.writeAnimation(anim, group);
		} else if (effectType == 3) {
			this.writePathOutline(group, anim);
		} else if (effectType == 4) {
			this.writePlayCommand(group, anim);
			if (this.pendingShapes == null) {
				this.pendingShapes = new ArrayList();
			}

			this.pendingShapes.add(anim);
		}
		this.recordWriter2.finishRecord(savedPos);
	}

	private void writeTimedShape(TextAnimation anim, ShapeGroup2 group, String text, String text2) throws IOException {
		int savedPos = this.recordWriter2.getPosition();
		
		beginShape();
		int effectType = anim.getEffectType();
		int rawType = anim.getRawType();
		if (effectType == 0 && rawType == 12) {
			this.writeRotation(anim, -5.0F, 3);
		} else if (effectType == 1) {
			float scale;
			if (rawType == 23) {
				scale = this.shapeScale(anim) * 0.1F;
				writeRotation(anim, scale, 1);
			} else if (rawType == 26) {
				scale = this.shapeScale(anim) * 0.95F;
				writeRotation(anim, scale, 1);
			} else {
				writeRotation(anim, -5.0F, 1);
			}
		} else {
			writeRotation(anim, 1.0F, 1);
		}

		this.recordWriter2.writeHeader(0, 15, 61757, 0);
		int innerPos = this.recordWriter2.getPosition();
		
		this.recordWriter2.writeHeader(0, 15, 61745, 0);
		this.recordWriter2.writeHeader(0, 0, 61754, 8);
		this.recordWriter2.writeInt(1);
		this.recordWriter2.writeInt(1);
		writeTextRecord(1, text);
		writeLayoutEntry(group, anim, 4, true, text2);
		this.recordWriter2.finishRecord(innerPos);
	
		if (effectType != 0) {
			float timingFactor;
			
			if (effectType == 1 && rawType == 26) {
				timingFactor = this.shapeScale(anim) * 0.05F;
				this.writeRecordHeader((int)timingFactor);
			} else if (effectType == 2) {
				if (rawType != 15 && rawType != 17) {
					timingFactor = this.shapeScale(anim) - 1.0F;
					this.writeRecordHeader((int)timingFactor);
				} else {
					writeRecordHeader(0);
				}
			}
		} else {
			writeRecordHeader(0);
		}
		this.recordWriter2.finishRecord(savedPos);
	}

	
	private void resetShapesByName(String name) {
		int total = container.getCount(49);
		for (int i = 0; i < total; i++) {
			EditableObject editable = (EditableObject)container.getEntryAt(49, i);
			if (editable != null && editable.getType() == 17 && editable.getValue() instanceof EmbeddedPicture) {
				EmbeddedPicture picture = (EmbeddedPicture) editable.getValue();
				String path = picture.resolveFilePath();
				if (path != null && path.contains(name)) {
					picture.reset();
				}
			}
		}
	}

	private void writeFloatPairs(float[] values, int index, RecordWriter writer) {
		int length = values.length;

		for (int i = 0; i < length; ++i) {
			writer.writeHeader(7, 0, 1019, 8);
			writer.writeInt(index);
			writer.writeInt((int)(values[i] * 8.0F));
		}

	}

	private void writeStrings(String[] strings) throws IOException {
		if (strings != null && strings.length != 0) {
			int position = this.recordWriter2.getPosition();
			this.recordWriter2.writeHeader(1, 15, 61758, 0);
			for (String s : strings) {
				writeTextRecord(0, s);
			}
			this.recordWriter2.finishRecord(position);
		}
	}

	private boolean hasAnimatedAttr(DoorsRecord record, int start, int end) {
		for (int i = start; i < end; i++) {
			int attrCount = record.getAttrCount(i);
			Object[] attrs = record.getAttrs(i);
			if (attrs != null) {
				for (int j = 1; j < attrCount; j++) {
					short[] otherAttr = ((Paragraph)attrs[j]).getOtherAttr();
					if (otherAttr != null && otherAttr.length > 0 && context3.attributes.getAttribute(otherAttr, 16524) == 10001) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private int writePlaceholders(int count) throws IOException {
		Slide[] slides = model.getSlideArray();
		int written = 0;
		for (int i = 0; i < count; i++) {
			SlidePlaceholder placeholder = this.model.getPlaceholder(i);
			if (placeholder != null) {
				if (DocConvertUtil
						.findFirstField(placeholder, 12, false) == null &&
						DocConvertUtil.isShapeAttached(slides[i], document)) {
					placeholder.setAutoFitText(placeholder.createTextShape());
				}
				written++;
				int attrIndex = slides[i].getOpenIndex() + 256;
				int savedPos = this.recordWriter2.getPosition();
				this.attributeTable.add(savedPos);
				int layerCount = this.countPlaceholderLayers(placeholder);
				this.recordWriter2.writeHeader(0, 15, 1008, 0);
				this.recordWriter2.writeData(attrIndex, layerCount, new byte[]{});
				this.context.writePlaceholderTo(placeholder, this.recordWriter2.getWriter());
				this.writePlaceholderBody(placeholder);
				this.recordWriter2.finishRecord(savedPos);
			}
			else if (DocConvertUtil
					.isShapeAttached(slides[i], document)) {
				written++;
				int attrIndex = slides[i].getOpenIndex() + 256;
				int savedPos = this.recordWriter2.getPosition();
				this.attributeTable.add(savedPos);
				this.recordWriter2.writeHeader(0, 15, 1008, 0);
				this.recordWriter2.writeData(attrIndex, 7, new byte[]{});
				this.writeSlideAttributes(this.recordWriter2.getWriter(), slides[i]);
				this.recordWriter2.finishRecord(savedPos);
			}
		}
		return written;
	}

	private int addTextOffsets(int base, int offset) {
		int size = names.size();
		for (int i = 0; i < size; i++) {
			attributeTable.add(offset);
			int length = (int)ImageFileHelper.getImageSize((String)names.get(i), 4);
			if (length > 0) {
				length += 12;
				base += length;
				offset += length;
			}
		}
		return base;
	}

	private int buildFlags(ShapeGroup2 group) {
		int flags = 0;
		if (group.isVisibleFlag()) {
			flags |= 1;
		}

		if (group.isFlagged()) {
			flags |= 4;
		}

		if (group.isHidden()) {
			flags |= 64;
		}

		if (group.isShadowed()) {
			flags |= 1024;
		}

		if (group.getShadowOffset() != 0) {
			flags |= 16;
		}

		return flags;
	}

	private String getColorHex(TextAnimation anim) {
		String color;
		switch(anim.getAnimSpeed()) {
			case 0:
				color = "";
				break;
			case 1:
				color = "";
				break;
			case 2:
				color = "";
				break;
			case 3:
				color = "";
				break;
			case 4:
				color = "";
				break;
			case 5:
				color = "";
				break;
			case 6:
				color = "";
				break;
			case 7:
				color = "";
				break;
			default:
				com.android.a.a.g r = new com.android.a.a.g(anim.getEndIndex());
				color = "#" + (r.c() > 15 ? Integer.toHexString(r.c()) : "0" + Integer.toHexString(r.c())) + (r.e() > 15 ? Integer.toHexString(r.e()) : "0" + Integer.toHexString(r.e())) + (r.f() > 15 ? Integer.toHexString(r.f()) : "0" + Integer.toHexString(r.f()));
		}

		return color;
	}

	private void writeFillColors(int mode, RecordWriter writer) {
		float[] values;
		float[] alternate;
		if (mode == 0) {
			values = model.resetAttrs();
			alternate = model.getChildIds();
		} else {
			values = model.getLayoutWidth();
			alternate = model.getKind();
		}

		if (values != null) {
			this.writeFloatPairs(values, 0, writer);
		}

		if (alternate != null) {
			this.writeFloatPairs(alternate, 1, writer);
		}

	}

	private void copyFrame(DataStream source, DataStream target) {
		try {
			source.seek(source.getPosition() - 44);
			int length = source.readInt();
			source.seek(length);
			int remaining = source.getPosition() - length;
			byte[] bytes = new byte[remaining];
			source.read(bytes, 0, remaining);
			RecordDecryptor decryptor = new RecordDecryptor(docContext);
			DataStream mainStream = FileUtil2.openStorage(FileUtil2.createTempPathInFcDir(".PowerPoint Document"), "", MainControl.isWeb);
			if (decryptor.init(source, mainStream, target, length)) {
				mainStream.seek(length);
				mainStream.write(bytes);
				this.copyStream(mainStream, source);
			}
			decryptor.close();
		} catch (Exception ex) {
		}
	}

	// Shapes with the same colour index are numbered in turn; shapes that also share
	// a highlight value share one number.
	private void assignShapeIndexes(GroupEditor editor) {
		if (shapeIndex == null) {
			shapeIndex = new HashMap<>();
		}

		HashMap<Integer, Integer> counts = new HashMap<Integer, Integer>();
		HashMap<String, Integer> keyIndex = new HashMap<String, Integer>();
		ShapeGroup group = editor.getOrCreateGroup();
		int total = group.shapeCount();
		int i;
		TextAnimation anim;
		int id;

		for (i = 0; i < total; i++) {
			anim = group.getShape(i);
			if (anim == null) {
				continue;
			}
			id = anim.getColorIndex();
			if (counts.containsKey(id)) {
				int highlight = anim.getHighlightValue();
				int index;
				if (highlight == -1) {
					index = counts.get(id).intValue() + 1;
					counts.put(id, index);
					shapeIndex.put(anim, index);
				} else {
					String key = Integer.toString(id) + Integer.toString(highlight);
					if (keyIndex.containsKey(key)) {
						index = keyIndex.get(key).intValue();
						shapeIndex.put(anim, index);
					} else {
						int next = counts.get(id).intValue() + 1;
						counts.put(id, next);
						keyIndex.put(key, next);
						shapeIndex.put(anim, next);
					}
				}
			} else {
				counts.put(id, 0);
				int highlight = anim.getHighlightValue();
				if (highlight != -1) {
					keyIndex.put(Integer.toString(id) + Integer.toString(highlight), 0);
				}
				shapeIndex.put(anim, 0);
			}
		}

		int[][] ids = editor.getIdTable();
		if (ids != null) {
			int rows = ids.length;
			for (int row = 0; row < rows; row++) {
				int cols = ids[row].length - 1;
				for (int col = 0; col < cols; col++) {
					anim = editor.getShapeAt(row, col);
					if (anim == null) {
						continue;
					}
					id = anim.getColorIndex();
					if (counts.containsKey(id)) {
						int highlight = anim.getHighlightValue();
						if (highlight == -1) {
							int next = counts.get(id).intValue() + 1;
							counts.put(id, next);
							shapeIndex.put(anim, next);
						} else {
							String key = Integer.toString(id) + Integer.toString(highlight);
							if (keyIndex.containsKey(key)) {
								int existing = keyIndex.get(key).intValue();
								shapeIndex.put(anim, existing);
							} else {
								int next = counts.get(id).intValue() + 1;
								counts.put(id, next);
								keyIndex.put(key, next);
								shapeIndex.put(anim, next);
							}
						}
					} else {
						counts.put(id, 0);
						int highlight = anim.getHighlightValue();
						if (highlight != -1) {
							keyIndex.put(Integer.toString(id) + Integer.toString(highlight), 0);
						}
						shapeIndex.put(anim, 0);
					}
				}
			}
		}

		counts.clear();
		keyIndex.clear();
	}


	private void writePlayCommand(ShapeGroup2 group, TextAnimation anim) throws IOException {
		String command;
		int savedPos = this.recordWriter2.getPosition();
		
		beginShape();
		writeRotation(anim, 1.0F, 1);
		this.recordWriter2.writeHeader(0, 15, 61757, 0);
		int innerPos = this.recordWriter2.getPosition();
		this.recordWriter2.writeInt(-248381425);
		this.recordWriter2.writeAlign(4);
		this.recordWriter2.writeBytes(new byte[] {});
		if (anim.getRawType() == 0) {
			int alignIndex = anim.getAlignIndex();
			if (alignIndex == 0) {
				command = "playFrom(0.0)";
				this.writeTextRecord(1, command);
			} else if (alignIndex == 1) {
				command = "play";
				this.writeTextRecord(1, command);
			} else if (alignIndex == 2) {
				command = "playFrom(" + Integer.toString(anim.getFlagValue()) + ")";
				this.writeTextRecord(1, command);
			}
		} else {
			command = "togglePause";
			this.writeTextRecord(1, command);
		}

		this.writeLayoutEntry(group, anim, 0, true, null);
		this.recordWriter2.finishRecord(innerPos);
		this.recordWriter2.finishRecord(savedPos);
	}

	private void writeMediaShape(ShapeGroup2 group, TextAnimation anim, float rotation, float recordValue, byte[] data, String text, byte[] trailer) throws IOException {
		int savedPos = this.recordWriter2.getPosition();
		
		beginShape();
		writeRotation(anim, rotation, 1);
		this.recordWriter2.writeHeader(0, 15, 61757, 0);
		int innerPos = this.recordWriter2.getPosition();
		this.recordWriter2.writeInt(-248578033);
		this.recordWriter2.writeAlign(4);
		this.recordWriter2.writeBytes(data);
		this.writeLayoutEntry(group, anim, 4, true, text);
		this.recordWriter2.finishRecord(innerPos);
	
		if (recordValue != -5.0F) {
			this.writeRecordHeader((int)recordValue);
		}

		if (trailer != null) {
			this.recordWriter2.writeBytes(trailer);
		}

		this.recordWriter2.finishRecord(savedPos);
	}

	private void writeAtomWrapper(Slide slide) throws IOException {
		int savedPos = this.recordWriter2.getPosition();
		this.recordWriter2.writeHeader(0, 15, 4057, 0);
		this.writeSlide(slide);
		this.recordWriter2.finishRecord(savedPos);
	}

}
