package emo.fc.d.writer;

import emo.i.build.BuildStore;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import app.table.action.TextEditor;
import app.doors.Host;
import emo.fc.convert.PresentationWriter;
import emo.fc.convert.SoundExContext;
import emo.pg.model.group.BackgroundSettings;
import emo.pg.model.group.GroupEditor;
import emo.pg.model.group.MasterSlide;
import emo.pg.model.group.ShapeGroup2;
import emo.pg.model.group.Slide;
import emo.pg.model.shape.TextAnimation;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.TextRangeElement;
import emo.style.IntArrayList;
import emo.style2.ColorScheme;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class DocumentWriter implements BuildStore {
	private PresentationWriter context;
	
	private Host container;
	private SoundExContext byteStream;
	private int pageCount;
	public int count;
	public boolean dirty;
	public Vector slides;
	public IntArrayList context2;
	protected Vector extraRecords;
	public boolean enabled;
    
	private BackgroundSettings background;
	private RecordWriter recordWriter2;
    private int idCounter = 1;
    
    /**
	 * 写形状记录
	 */
	private void writeShape(ShapeGroup2 group, TextAnimation shape,
			float preserve, float unused, byte[] strokeData,
			byte[] fillData, String label, byte[] info1, byte[] info2)
			throws IOException {
		int position = this.recordWriter2.getPosition();
		this.beginShape();
		this.writeRotation(shape, preserve, 1);
        int speed;
		
		if (strokeData != null) {
			this.recordWriter2.writeBytes(strokeData);
		} else {
			this.recordWriter2.writeHeader(0, 15, 61757, 0);
		}
		int position2 = this.recordWriter2.getPosition();
		this.recordWriter2.writeInt(-248774641);
		this.recordWriter2.writeAlign(4);
		
		if (fillData != null) {
			this.recordWriter2.writeBytes(fillData);
		} else {
			this.recordWriter2.writeBytes(new byte[] {});
			speed = shape.getAnimSpeed();
			if (speed > -1) {
				this.recordWriter2.writeInt(2);
				this.recordWriter2.writeInt(speed);
				this.recordWriter2.writeInt(0);
				this.recordWriter2.writeInt(0);
			} else {
				com.android.a.a.g color = new com.android.a.a.g(shape.getEndIndex());
				this.recordWriter2.writeInt(0);
				this.recordWriter2.writeInt(color.c());
				this.recordWriter2.writeInt(color.e());
				this.recordWriter2.writeInt(color.f());
			}
		}
		
		this.writeStringEntry(group, shape, 4, new String[] { label }, info1);
		this.recordWriter2.finishRecord(position2);
		
		// -5 marks a missing value
		if (unused != -5.0f) {
			this.writeRecordHeader((int) unused);
		}
		
		if (info2 != null) {
			this.recordWriter2.writeBytes(info2);
		}
		this.recordWriter2.finishRecord(position);
	}
	
	private void writeShapeBase(ShapeGroup2 group, TextAnimation shape, int level, int extra)
		throws IOException {
		int position = this.recordWriter2.getPosition();
		this.recordWriter2.writeInt(-247136225);
		this.recordWriter2.writeAlign(4);
		byte[] bytes = { 
			(byte) 0x00, (byte) 0x00, (byte) 0x27, (byte) 0xF1, (byte) 0x20,
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
			(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) (level <= 1 ? 3 : 4), (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
			(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, 
            (byte) 0x00, (byte) 0x00, (byte) 0x08, (byte) 0x00, (byte) 0x00, 
            (byte) 0x00 
        };
		
		this.recordWriter2.writeBytes(bytes);
		int position2 = this.recordWriter2.getPosition();
		this.recordWriter2.writeHeader(0, 15, 61757, 0);
		this.writeEnumRecord(2, 1);
		this.writeEnumRecord(6, 1);
		this.writeEnumRecord(5, 0);
		if (level > 1) {
			this.writePairRecord(22, 1056964608);
		}
		this.recordWriter2.finishRecord(position2);
		if (level > 1) {
			byte[] bytes2 = {};
			this.recordWriter2.writeBytes(bytes2);
		} else {
			int position3 = this.recordWriter2.getPosition();
			this.recordWriter2.writeInt(-248381425);
			this.recordWriter2.writeAlign(4);
			this.recordWriter2.writeBytes(new byte[] {});
			this.writeTextRecord(1, "onstopaudio");
			this.writeLayoutEntry(group, shape, 0, false, null);
			this.recordWriter2.finishRecord(position3);
		}
		this.recordWriter2.writeHeader(1, 15, 61733, 24);
		this.recordWriter2.writeHeader(0, 0, 61736, 16);
		this.recordWriter2.writeInt(2);
		this.recordWriter2.writeInt(3);
		this.recordWriter2.writeInt(this.pageCount);
		this.recordWriter2.writeInt(0);
		if (level > 1) {
			int position4 = this.recordWriter2.getPosition();
			this.recordWriter2.writeBytes(new byte[] {});
			this.recordWriter2.finishRecord(position4);
		}
		this.recordWriter2.finishRecord(position);
	}
	
	private void writeLayoutEntry(ShapeGroup2 group, TextAnimation shape, int type, boolean isTextLayout, String attribute) throws IOException {
		int position = this.recordWriter2.getPosition();
		this.recordWriter2.writeHeader(0, 15, 61738, 0);
		this.recordWriter2.writeHeader(0, 0, 61747, 16);
		this.recordWriter2.writeInt(type);
		this.recordWriter2.writeInt(0);
		this.recordWriter2.writeInt(0);
		this.recordWriter2.writeInt(0);
		if (attribute != null) {
			this.writeStrings(new String[] { attribute });
		}
		this.writeRangeData(group, shape, isTextLayout);
		this.recordWriter2.finishRecord(position);
	}
	
	private void writeStringEntry(ShapeGroup2 group, TextAnimation shape, int type, String[] names, byte[] data) throws IOException {
		int position = this.recordWriter2.getPosition();
		this.recordWriter2.writeHeader(0, 15, 61738, 0);
		this.recordWriter2.writeHeader(0, 0, 61747, 16);
		this.recordWriter2.writeInt(type);
		this.recordWriter2.writeInt(0);
		this.recordWriter2.writeInt(0);
		this.recordWriter2.writeInt(0);
		if (names != null) {
			this.writeStrings(names);
		}
		if (data != null) {
			this.recordWriter2.writeBytes(data);
		}
		this.writeRangeData(group, shape, true);
		this.recordWriter2.finishRecord(position);
	}
	
	private void writeLabelEntry(ShapeGroup2 group, TextAnimation animation,
			String label, String v2, String v3, byte[] data) throws IOException {
		int position = this.recordWriter2.getPosition();
		this.recordWriter2.writeInt(-248840177);
		this.recordWriter2.writeAlign(4);
		this.recordWriter2.writeBytes(new byte[] {});
		if (data == null) {
			int position2 = this.recordWriter2.getPosition();
			this.recordWriter2.writeInt(-247529457);
			this.recordWriter2.writeAlign(4);
			byte[] bytes = {};
			this.recordWriter2.writeBytes(bytes);
			this.recordWriter2.writeInt(0);
			if (label != null) {
				this.writeTextRecord(0, label);
			} else {
				this.writePairRecord(0, 0);
			}
			this.writeTextRecord(1, (String) null);
			this.recordWriter2.writeBytes(bytes);
			this.recordWriter2.writeInt(1000);
			if (v2 != null) {
				this.writeTextRecord(0, v2);
			} else {
				this.writePairRecord(0, 0);
			}
			this.writeTextRecord(1, (String) null);
			this.recordWriter2.finishRecord(position2);
		} else {
			this.recordWriter2.writeBytes(data);
		}
		this.writeLayoutEntry(group, animation, 5, true, v3);
		this.recordWriter2.finishRecord(position);
	}
	
	private void writeNamedShape(ShapeGroup2 group, TextAnimation shape,
			String strokeTag, String fillTag, byte[] info) throws IOException {
		int position = this.recordWriter2.getPosition();
		this.beginShape();
		int effectType = shape.getEffectType();
		int shapeType = shape.getShapeType();
		if (effectType == 1) {
			if (shapeType == 13) {
				float av = this.shapeScale(shape);
				this.writeRotation(shape, av * .5f, 1);
			} else if (shapeType != 28) {
				this.writeRotation(shape, -5.0f, 1);
			} else {
				this.writeRotation(shape, -5.0f, 3);
			}
		} else {
			this.writeRotation(shape, -5.0f, 3);
		}
		this.recordWriter2.writeHeader(0, 15, 61757, 0);
		int data1 = this.recordWriter2.getPosition();
		this.recordWriter2.writeInt(-248446961);
		this.recordWriter2.writeAlign(4);
		this.recordWriter2.writeBytes(new byte[] {});
		this.writeTextRecord(1, strokeTag);
		this.writeStringEntry(group, shape, 4, new String[] {fillTag}, info);
		this.recordWriter2.finishRecord(data1);
		if (effectType == 1 && shapeType == 13) {
			this.recordWriter2.writeBytes(new byte[] {});
		}
		this.recordWriter2.finishRecord(position);
	}
	
	/**
	 * 写动画对应的文本范围
	 * */
	private void writeRangeData(ShapeGroup2 group, TextAnimation shape,
			boolean isTextLayout) {
		int value = 0;
		int paragraphIndex;
		EditableObject editableObject;
		SolidObjectEditor editor;
		ComposeElement te;
		int el, eps, eol;
		TextRangeElement tre, tre2;
        
		if (isTextLayout) {
			int shapeId = shape.getColorIndex();
			paragraphIndex = shape.getParagraphIndex();
			boolean reversePath = shape.hasReversePath();

			this.recordWriter2.writeHeader(0, 15, 61756, 28);
			this.recordWriter2.writeHeader(0, 0, 11003, 20);
			if (paragraphIndex == -1) {
				if (shape.getEffectType() == 4) {
					this.recordWriter2.writeInt(3);
				} else if (shape.getHighlightValue() != -1) {
					this.recordWriter2.writeInt(6);
				} else {
					if (shape.getStartIndex() == -1) {
						editableObject = (EditableObject) this.container.getObject(
								49, shapeId);
						if (editableObject == null
								|| editableObject.getEditor() != null) {
							value = 6;
						}
					} else if (!reversePath) {
						editableObject = (EditableObject) this.container.getObject(
								49, shapeId);
						if (editableObject != null) {
							editor = editableObject.getEditor();
							if (editor != null && (editor instanceof TextEditor)) {
								te = ((TextEditor) editor).getRange();
								if (te != null) {
									Host doc = te.getSheet();
									el = te.getStartParaRow(null);
									eol = te.getEndParaRow(null);
									eps = (int) ((TextRangeElement) doc.getObject(el, 0)).getStartPos();
									tre = (TextRangeElement) doc
											.getObject(eol - 1, 0);
									if (tre != null) {
										eol = (int) tre.getEndPos();
										eol -= eps;

										this.recordWriter2.writeInt(8);
										this.recordWriter2.writeInt(1);
										this.recordWriter2
												.writeInt(this.byteStream
														.getIntMapping(shapeId));
										this.recordWriter2.writeInt(0);
										this.recordWriter2.writeInt(eol);
										return;
									}
								}
							} else {
								this.recordWriter2.writeInt(8);
								this.recordWriter2.writeInt(1);
								this.recordWriter2
										.writeInt(this.byteStream
												.getIntMapping(shapeId));
								this.recordWriter2.writeInt(0);
								this.recordWriter2.writeInt(1);
							}
						}
					}
					this.recordWriter2.writeInt(value);
				}
			} else {
				editableObject = (EditableObject) this.container.getObject(49,
						shapeId);
				if (editableObject != null
						&& (editor = editableObject.getEditor()) != null
						&& (editor instanceof TextEditor) && (te = ((TextEditor) editor).getRange()) != null) {
					Host doc = te.getSheet();
					eps = te.getStartParaRow(null);
					int startPos = (int) ((TextRangeElement) doc.getObject(eps, 0)).getStartPos();
					tre2 = (TextRangeElement) doc.getObject(eps
							+ paragraphIndex, 0);
					if (tre2 != null) {
						el = (int) tre2.getStartPos();
						el -= startPos;
						eps = (int) tre2.getEndPos();
						eps -= startPos;

						this.recordWriter2.writeInt(2);
						this.recordWriter2.writeInt(1);
						this.recordWriter2.writeInt(this.byteStream
								.getIntMapping(shapeId));
						this.recordWriter2.writeInt(el);
						this.recordWriter2.writeInt(eps);
						return;
					}
				}
				
				this.recordWriter2.writeInt(value);
			}

			this.recordWriter2.writeInt(1);
			this.recordWriter2.writeInt(this.byteStream
					.getIntMapping(shapeId));
			this.recordWriter2.writeInt(-1);
			this.recordWriter2.writeInt(-1);
		} else {
			this.recordWriter2.writeHeader(0, 15, 61756, 12);
			this.recordWriter2.writeBytes(new byte[] {});
		}
	}
	
	private void writeVisibilityEntry(ShapeGroup2 group, TextAnimation shape, boolean visible, int type) throws IOException {
		int position = this.recordWriter2.getPosition();
		this.recordWriter2.writeHeader(0, 15, 61738, 0);
		this.recordWriter2.writeHeader(0, 0, 61747, 16);
		this.recordWriter2.writeInt(type);
		this.recordWriter2.writeInt(0);
		this.recordWriter2.writeInt(0);
		this.recordWriter2.writeInt(0);
        String attribute = visible ? "" : "style.visibility";
		this.writeStrings(new String[] { attribute });
		int position2 = this.recordWriter2.getPosition();
		this.recordWriter2.writeHeader(0, 15, 61757, 0);
		this.writeEnumRecord(6, 1);
		if (visible) {
			this.writeEnumRecord(4, 0);
			this.writeEnumRecord(5, 0);
		}
		this.recordWriter2.finishRecord(position2);
		this.writeRangeData(group, shape, true);
		this.recordWriter2.finishRecord(position);
	}
	
	private void writeDataEntry(ShapeGroup2 group, TextAnimation animation, byte[] data, String attribute) throws IOException {
		int position = this.recordWriter2.getPosition();
		this.recordWriter2.writeInt(-248578033);
		this.recordWriter2.writeAlign(4);
		if (data != null) {
			this.recordWriter2.writeBytes(data);
		}
		this.writeLayoutEntry(group, animation, 4, true, attribute);
		this.recordWriter2.finishRecord(position);
	}
	
	private void writeShapeWithData(ShapeGroup2 group, TextAnimation animation,
			byte[] data, String attribute, byte[] unused) throws IOException {
		int position = this.recordWriter2.getPosition();
		this.beginShape();
		if (animation.getEffectType() == 1) {
			this.writeRotation(animation, -5.0f, 1);
		} else {
			this.writeRotation(animation, -5.0f, 3);
		}
		this.recordWriter2.writeHeader(0, 15, 61757, 0);
		int position2 = this.recordWriter2.getPosition();
		this.recordWriter2.writeInt(-248840177);
		this.recordWriter2.writeAlign(4);
		this.recordWriter2.writeBytes(data);
		this.writeStringEntry(group, animation, 4, new String[] { attribute }, unused);
		this.recordWriter2.finishRecord(position2);
		this.recordWriter2.finishRecord(position);
	}
	
	// 按方向为2的动画分段写出，每段的起始时间是前面各段的最大进度之和
	private void writeShapeGroup(ShapeGroup2 group, List<TextAnimation> animArray, int index) throws IOException {
		ArrayList<TextAnimation> subGroup = null;
        int position = this.recordWriter2.getPosition();
		this.beginShape();
		this.recordWriter2.writeBytes(new byte[] {});
		this.recordWriter2.writeHeader(0, 15, 61757, 0);
		this.recordWriter2.writeBytes(new byte[] {});
		if (index > 0) {
			this.recordWriter2.writeInt(-1);
		} else {
			this.recordWriter2.writeInt(0);
		}
		int size = animArray.size();
		if (size == 1) {
			this.writeShapeList(0.0f, animArray, group);
		} else {
			subGroup = new ArrayList<TextAnimation>();
			List<Integer> list2 = new ArrayList<Integer>();
			list2.add(Integer.valueOf(0));
			TextAnimation animation;
			int i3 = 0;
			int i2 = 0;
			while (i3 < size) {
				animation = animArray.get(i3);
				subGroup.add(animation);
				if (animation != null && animation.getDirection() == 2) {
					list2.add(Integer.valueOf(i2));
				}
				++i3;
				++i2;
			}
			list2.add(Integer.valueOf(subGroup.size()));
            int nsize = list2.size();
			float[] offsets = new float[nsize];
			offsets[0] = 0.0f;
			int last = nsize - 1;
			i3 = 0;
			while (i3 < last) {
				List<TextAnimation> part = new ArrayList<TextAnimation>();
                int from = (Integer) list2.get(i3);
				int to = (Integer) list2.get(i3 + 1);
				float maxProgress = 0.0f;
				int i4;
				for (i4 = from; i4 < to; ++i4) {
					animation = subGroup.get(i4);
					part.add(animation);
					float progress = animation.computeProgress();
					if (progress > maxProgress) {
						maxProgress = progress;
					}
				}
				if (i3 < last - 1) {
					offsets[i3 + 1] = (offsets[i3] + (float) maxProgress);
				}
				this.writeShapeList(offsets[i3], part, group);
				++i3;
			}
		}
		this.recordWriter2.finishRecord(position);
	}
	
	private void writeFlagRecord(ShapeGroup2 group, boolean mark, boolean isShow)
			throws IOException {
		if (mark || isShow) {
			int position = this.recordWriter2.getPosition();
			this.recordWriter2.writeHeader(0, 15, 5002, 0);
			this.recordWriter2.writeString(0, "");
			int position2 = this.recordWriter2.getPosition();
			this.recordWriter2.writeHeader(0, 15, 5003, 0);
			if (mark) {
				this.recordWriter2.writeHeader(0, 0, 12010, 4);
				this.recordWriter2.writeInt(1);
			}
			if (isShow) {
				this.writePage(group);
			}
			this.recordWriter2.finishRecord(position2);
			this.recordWriter2.finishRecord(position);
		}
	}
	
	// 方向为0的动画开始新的一组
	private void writeSelection(ShapeGroup2 group, int[] ids) throws IOException {
        TextAnimation animation = null;
		int position = this.recordWriter2.getPosition();
		this.beginShape();
		this.recordWriter2.writeBytes(new byte[] {});
		int groupIndex = 0;
		this.writeFontRecord(3, ids[0]);
		this.writeFontRecord(1, ids[0]);
		this.recordWriter2.writeBytes(new byte[] {});
		int next = 1;
		List<TextAnimation> animArray = new ArrayList<TextAnimation>();
		int last = ids.length - 1;
		if (last != 1) {
			animation = (TextAnimation) this.container.getEntry(76, ids[1]);
			nextAnimation: while (true) {
				animArray.add(animation);
				while (next < last) {
					animation = (TextAnimation) this.container.getEntry(76, ids[++next]);
					if (animation.getDirection() != 0) {
						continue nextAnimation;
					}
					this.writeShapeGroup(group, animArray, groupIndex);
					animArray.clear();
					animArray.add(animation);
					groupIndex += 1;
				}
				if (animArray.size() > 0) {
					break;
				}
				animArray.clear();
				this.recordWriter2.finishRecord(position);
				return;
			}
		} else {
			animArray.add((TextAnimation) this.container.getEntry(76, ids[1]));
		}
		this.writeShapeGroup(group, animArray, groupIndex);
		animArray.clear();
		this.recordWriter2.finishRecord(position);
	}
    
    private void writeElement(Slide slide, int index) throws IOException {
		int position = this.recordWriter2.getPosition();
		this.recordWriter2.writeHeader(0, 15, 1006, 0);
		
		int layer = this.indexOfLayer(slide);
		this.addRecord(slide, slide.getFirstSlideIndex() + Integer.MIN_VALUE, index, layer);
		this.writeNameRecord(slide);
		if (!slide.getLastSlideIndex()) {
			this.writeAtomWrapper(slide);
		}
		PresentationWriter presentation = this.context;
		RecordWriter writer = this.recordWriter2;
		presentation.writeSlide(slide, writer.getWriter());
		
		this.writeSlideExtras(slide);
        
		this.writeFrameData(slide.getFrameData());
        
		GroupEditor groupEditor = slide.getGroupEditor();
		
		if (groupEditor != null) {
			if (groupEditor.getOrCreateGroup().shapeCount() > 0 || groupEditor.getIdTable() != null) {
				this.writeBackgroundRecord(slide);
			}
		}

		if (slide.isLocked()) {
			int position2 = this.recordWriter2.getPosition();
			this.recordWriter2.writeHeader(3, 0, 4026, 0);
			int id = this.idCounter++;
			this.recordWriter2.writeBytes(new byte[] {});
			this.recordWriter2.writeText(String.valueOf(id));
			this.recordWriter2.finishRecord(position2);
			this.recordWriter2.writeBytes(new byte[] {});
		}
		this.recordWriter2.finishRecord(position);
	}
    
    private void writeImageList(MasterSlide master) {
		ColorScheme[] styles = master.getBorderStyles();
		int length = styles.length;
		for (int i = 0; i < length; ++i) {
			this.recordWriter2.writeHeader(6, 0, 2032, 32);
			this.recordWriter2.writeColorScheme(styles[i]);
		}

	}
}
