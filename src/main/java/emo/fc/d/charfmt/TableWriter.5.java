package emo.fc.d.charfmt;

import emo.commonkit.ImageFileHelper;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontNameUtil;
import emo.commonkit.image.PictureUtil;
import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import emo.fc.convert.DrawingWriter;
import emo.fc.convert.ShapeUtil;
import emo.fc.para.CellUtil;
import emo.fc.para.FileUtil2;
import emo.i.build.BuildStore;
import emo.i.build.DataStream;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Paragraph;
import emo.simpletext.edit.TextRun;
import emo.simpletext.segment.TextSegment;
import emo.simpletext.style.TextStyle;
import emo.simpletext.model.ComposeElement;
import emo.style.IntArrayList;
import emo.system.StoragePaths;
import app.wp.control.TextObject;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class TableWriter implements BuildStore {

	private AttributeStyleManager fieldModel;

	private RecordWriter buffer;

	private CharFormatEncoder layoutState;

	protected DoorsRecord documentModel;

	private BinaryWriter textWriter;

	private BinaryRecordWriter binaryWriter;

	private int bookmarkEnds;

	private IntArrayList bookmarkMap;

	private ArrayList<Long> altPositions;

	private ArrayList<Long> bookmarkPositions;

	private Vector<EditableObject> altFields;

	private Vector<EditableObject> bookmarks;

	private IntArrayList altBlocks;

	private boolean backFlag;

	private boolean bookmarksEnabled;

	private WPDocument document;

	private boolean hasRange;

	private int hiddenCount;
	
	private DataStream txtStream;

	private boolean fieldsActive;

	private boolean markFirstRow;

	private boolean firstRowInRange;

	private Hashtable<Long, Boolean> flagMap;

	private Hashtable<Long, TextSegment> elementCache;

	private boolean writingRange;
	private int autoshapeCount;
	private IntArrayList blockBuilder;
	private int[] txtBlockPositions;
	private int[] hfcBlockPositions;
	private DataStream hfcStream;
	private Vector<String> pictureNames = new Vector<String>();
	 DrawingWriter dataWriter;
	 protected AttributeTable workbookHolder;
	 private boolean writeTargets;
	private DoorsRecord cells;

	private void writeFieldCode(Paragraph paragraph, String code, EditableObject field, int index) {

		writeEntryMarker(index, paragraph, 1);
		int begin = this.textWriter.getPosition();
		this.textWriter.writeText(code);
		this.layoutState.writeParagraphRecord(paragraph, begin, begin + code.length() * 2, 0);
		if (this.backFlag) {
			this.altFields.addElement(field);
			int position = this.textWriter.getPosition();
			this.altPositions.add(Long.valueOf((position - 1536) / 2 - this.bookmarkEnds + 1));
			this.altBlocks.append(field.getBlockNumber());
		}

		writeFieldMarker(paragraph, 1);
		int position = this.textWriter.getPosition();
		if (this.bookmarksEnabled) {
			this.bookmarks.addElement(field);
			this.bookmarkPositions.add(Long.valueOf((position - 1536) / 2));
			this.bookmarkMap.append(field.getBlockNumber());
		}

		this.textWriter.writeCharCode(8);
		this.layoutState.headerRun = 0;
		this.layoutState.writeParagraphRecord(paragraph, position, position + 2, 1);
		this.layoutState.headerRun = 0;
		begin = this.textWriter.getPosition();
		this.textWriter.writeText("\u0001");
		this.layoutState.headerRun = this.buffer.position();
		try {
			EditableObject source = createDrawingObject(field);
			this.dataWriter.writeBlipFrame(source, this.buffer.getStream());
			this.documentModel.setValue(26, source.getAnchorType());
			this.documentModel.setValue(47, source.getHorizontalAnchor());
			this.documentModel.setValue(48, source.getVerticalAnchor());
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
		this.layoutState.writeParagraphRecord(paragraph, begin, begin + 2, 5);
		this.layoutState.headerRun = 0;
		writeFieldEnd(paragraph, 1, false);
	}

	private void writePinYin(Paragraph paragraph, char[] chars) {
		try {
			AttributeSet2 attributes = paragraph.getAttributes();
			TextRun unit = this.fieldModel.getPinYin(attributes);
			char[] arr = unit.getChars();
			int jc = unit.getStyleIndex();
			String fontName = unit.getFontName(this.workbookHolder);
			float hps = unit.getSpacing(this.workbookHolder);
			StringBuffer tokenBuffer = new StringBuffer("EQ \\* jc");
			jc = jc == 0 ? 0 : jc + 2;
			tokenBuffer.append(jc);
			tokenBuffer.append(" \\* \"Font:");
			tokenBuffer.append(fontName);
			tokenBuffer.append("\" \\* hps");
			tokenBuffer.append((int) (hps * 2.0f));
			tokenBuffer.append(" \\o\\ad(\\s\\up ");
			tokenBuffer.append((int) (this.fieldModel.getFontSize(attributes, this.layoutState.currentParagraph) + unit.getRawSize() - 1.0f));
			tokenBuffer.append("(");
			writeLinkRecord(49, paragraph, 1);
			int position = this.textWriter.getPosition();
			this.textWriter.writeText(tokenBuffer.toString());
			position += tokenBuffer.length() * 2;
			this.layoutState.writeParagraphRecord(paragraph, position - tokenBuffer.length() * 2, position, 0);
			this.textWriter.writeChars(arr);
			int offset = position + arr.length * 2;
			this.layoutState.color = unit.getColor(this.workbookHolder);
			if (this.layoutState.color == null)
				this.layoutState.color = this.layoutState.baseAttributes == null ? this.fieldModel.getFontColor(attributes) : this.fieldModel.getFontColor(attributes,
						this.layoutState.baseAttributes);
			this.layoutState.writeParagraphRecord(paragraph, position, offset, 4);
			this.layoutState.color = null;
			this.textWriter.writeText(")");
			this.textWriter.writeText(",");
			this.textWriter.writeChars(chars);
			this.textWriter.writeText(")");
			position = offset + (chars.length + 3) * 2;
			this.layoutState.writeParagraphRecord(paragraph, offset, position, 0);
			writeFieldEnd(paragraph, 1, false);
		} catch (Exception e) {
			this.layoutState.color = null;
			ShapeUtil.logException(e);
		}
	}

	private void writeCharStyle(Paragraph paragraph, char[] chars, int type) {

		try {
			AttributeSet2 attributes = paragraph.getAttributes();
			writeLinkRecord(49, paragraph, 1);
			if (type == 0) {
				String ring = this.fieldModel.getCircle(attributes);
				float fontSize = this.fieldModel.getFontSize(attributes, this.layoutState.currentParagraph);
				int position = this.textWriter.getPosition();
				this.textWriter.writeText("eq \\o\\ac(");
				position += "eq \\o\\ac(".length() * 2;
				this.layoutState.writeParagraphRecord(paragraph, position - "eq \\o\\ac(".length() * 2, position, 0);
				this.textWriter.writeText(ring);
				int offset = position + ring.length() * 2;
				if (this.fieldModel.getCircledCharStyle(attributes) == 2) {
					this.layoutState.dirty = true;
					this.layoutState.specialFontSize = this.fieldModel.getCircleSize(attributes) * fontSize;
				}

				this.layoutState.fontFlag = true;
				this.layoutState.writeParagraphRecord(paragraph, position, offset, 8);
				this.layoutState.fontFlag = false;
				this.layoutState.dirty = false;
				this.layoutState.specialFontSize = 0f;
				this.textWriter.writeText(",");
				this.textWriter.writeChars(chars);
				this.textWriter.writeText(")");
				int end = offset + (chars.length + 2) * 2;
				if (this.fieldModel.getCircledCharStyle(attributes) == 1) {
					this.layoutState.specialFontSize = fontSize / this.fieldModel.getCircleSize(attributes);
				}
				this.layoutState.writeParagraphRecord(paragraph, offset, end, 12);
				this.layoutState.specialFontSize = 0f;
			} else if (type == 1) {
				int count = (int) this.fieldModel.getUnitedCharAboveLength(attributes);
				char[] subset;
				if (count < chars.length && count > 0) {
					char[] head = CellUtil.subChars(chars, 0, count);
					subset = CellUtil.subCharsFrom(chars, count);
					chars = head;
				} else {
					subset = new char[] { '\u3000' };
				}
				this.layoutState.specialFontSize = this.fieldModel.getUnitedCharFontSize(attributes);
				int f = (int) this.layoutState.specialFontSize;
				this.layoutState.label = FontNameUtil.isEastAsianChar(chars[0]) ? this.fieldModel.getUnitedAsiaFontName(attributes) : this.fieldModel.getUnitedLatinFontName(attributes);
				if (FontFileParseKit.isCJKFont(this.layoutState.label)) {
					this.layoutState.fontFlag = true;
				}

				this.layoutState.charZoomRatio = this.fieldModel.getUnitedCharZoom(attributes);
				int colorIndex = this.textWriter.getPosition();
				this.textWriter.writeText("eq \\o(\\s\\up ");
				this.textWriter.writeText(Integer.toString(f));
				this.textWriter.writeText("(");
				this.textWriter.writeChars(chars);
				this.textWriter.writeText("),\\s\\do ");
				this.textWriter.writeText(Integer.toString(f % 3 == 0 ? f / 3 : f / 3 + 1));
				this.textWriter.writeText("(");
				this.textWriter.writeChars(subset);
				this.textWriter.writeText(")");
				this.textWriter.writeText(")");
				this.layoutState.writeParagraphRecord(paragraph, colorIndex, this.textWriter.getPosition(), 9);

				this.layoutState.specialFontSize = 0f;
				this.layoutState.label = null;
				this.layoutState.fontFlag = false;
				this.layoutState.charZoomRatio = 0f;
			}

			writeFieldEnd(paragraph, 1, false);

		} catch (Exception exp) {
			ShapeUtil.logException(exp);
			this.layoutState.specialFontSize = 0f;
			this.layoutState.fontFlag = false;
			this.layoutState.dirty = false;
			this.layoutState.label = null;
		}
	}

	private void writeCharRun(Paragraph paragraph, char[] chars, long pos) {

		AttributeSet2 attributes = paragraph.getAttributes();
		long length = pos + chars.length;
		applyRange(pos, length, false);
		if (this.fieldModel.getPinYin(attributes) != null) {
			this.writePinYin(paragraph, chars);
		} else if (this.fieldModel.getCircledCharStyle(attributes) <= 0) {
			if (this.fieldModel.isUnitedChar(attributes)) {
				this.writeCharStyle(paragraph, chars, 1);
			} else if (AttributeTextBuilder.matchesAttribute(attributes, 16040, 2, document)) {
				this.layoutText(chars, pos, paragraph, true);
			} else if (AttributeTextBuilder.matchesAttribute(attributes, 16040, 1, document)) {
				this.layoutText(chars, pos, paragraph, false);
			} else {
				int kind = this.fieldModel.getAutoshape(attributes);
				if (kind != -2) {
					this.writeObjectField(paragraph, kind);
				} else {
					if (this.writeTargets) {
						int target = this.fieldModel.getTarget(attributes);
						if (target > 0) {
							this.writePictureShape(paragraph, target, pos);
							updateBookmarkStart(pos + 1L);
						}
					}

					if (this.layoutState.currentParagraph != null && this.fieldModel.getParaSpecialType(this.layoutState.currentParagraph) == -48) {
						this.writeDrawingObjects(this.layoutState.currentParagraph, paragraph);
						updateBookmarkStart(pos + 1L);
					}

					if ((hasRange || !this.fieldModel.isFieldHidden(attributes)) && (!this.hasRange || !this.fieldModel.isFieldHidden(attributes) || this.hiddenCount != 0)) {
						this.writeRunChars(paragraph, attributes, chars, chars.length, 0);
					}

				}
			}
		} else {
			writeCharStyle(paragraph, chars, 0);
		}
	}

	private void writeRunRecord(TextStyle run, byte flag) {
		this.binaryWriter.writeIntAt(run.getLevel());
		byte data = run.getType();
		data = data == Byte.MAX_VALUE ? -1 : data;
		this.binaryWriter.writeShortAt(data);
		byte flags = run.getSpacingMode();
		if (run.isWrapped()) {
			flags = (byte) (flags | 4);
		}

		boolean flag6 = run.getMarker() == flag;
		flag6 = flag6 && (run.isLocked() || flag == 0);
		if (!flag6) {
			flags = (byte) (flags | 8);
		}

		if (run.isFlagged()) {
			flags = (byte) (flags | 0x40);
		}

		this.binaryWriter.writeShortAt(flags);
		byte[] array = run.getDataBytes();
		if (array == null || array.length != 9) {
			array = new byte[9];
		}

		this.binaryWriter.writeBytes(array);
		this.binaryWriter.writeShortAt(run.getKind());
		this.binaryWriter.writeIntAt(0);
		if (run.isFlagged()) {
			this.binaryWriter.writeIntAt(run.getRightIndent() - run.getLeftIndent());
		} else {
			this.binaryWriter.writeIntAt(0);
		}

		int rpr = 0;
		short[] subranges = run.getRanges();
		if (subranges != null && subranges.length > 0) {
			this.layoutState.buildCharProps(subranges);
			rpr = this.layoutState.lastResult;
		}

		if (run.isDynamic()) {
			String path = run.getPicturePath();
			if (path != null && path.length() > 0) {
				if (!run.isGrouped()) {
					path = StoragePaths.getDefaultPath().concat(path);
				} else if (!ImageFileHelper.fileExists(path)) {
					path = ImageFileHelper.getImagePath(run, 2);
				}

				if (PictureUtil.getPictureService().getMetedata(path) != null) {
					if (!this.pictureNames.contains(path)) {
						this.pictureNames.add(path);
					}

					int index = this.pictureNames.indexOf(path);
					rpr = this.layoutState.putShort(this.layoutState.encodeBuffer, rpr, 26759);
					rpr = this.layoutState.writeInt(this.layoutState.encodeBuffer, rpr, index);
					rpr = this.layoutState.putShort(this.layoutState.encodeBuffer, rpr, 18568);
					rpr = this.layoutState.putShort(this.layoutState.encodeBuffer, rpr, 1);
				}
			}
		}

		this.binaryWriter.writeShortAt(rpr);
		this.layoutState.writeRangeRecord(run);
		this.binaryWriter.writeShortAt(this.layoutState.index);
		if (flag6 == false) {
			this.binaryWriter.writeIntAtPos(0);
		} else {
			this.binaryWriter.writeIntAtPos(run.getMarker());
		}

		this.binaryWriter.writeRawBytes(this.layoutState.outputBuffer, this.layoutState.index);
		if (rpr > 0) {
			this.binaryWriter.writeRawBytes(this.layoutState.encodeBuffer, rpr);
		}

		char[] chars = run.getChars();
		int length = chars.length;
		this.binaryWriter.writeIntAtPos(length);

		for (int i = 0; i < length; ++i) {
			this.binaryWriter.writeIntAtPos(chars[i]);
		}

	}

	private void visitCellElement(ComposeElement element, DoorsRecord record) {
		if(element!=null){
			try {
				int begin = element.getStartRow();
				int end = begin + element.getRowCount();
				for (int row = begin; row < end; ++row) {
					Object[] data = record.getRowData(row);
					if (data != null) {
						int columns = record.getRowSize(row);
						for (int column = 1; column < columns; ++column) {
							if (data[column] == null) {
								break;
							}
							Paragraph paragraph = (Paragraph) data[column];
							int kind = this.fieldModel.getAutoshape(paragraph.getAttributes());
							if (kind != -2) {
								this.writeObjectField(paragraph, kind);
							}
						}
					}
				}
			} catch (Exception e) {
			}
		}
		
	}

	private void writeTextObject(TextObject object) {
		this.writingRange = true;

		ComposeElement element = object.getRange();
		if (element != null) {
			hasRange = false;
			fieldsActive = false;
			int begin = element.getStartParaRow(document);
			long start = element.getStartOffset(document);
			long end = element.getEndOffset(document);
			updateRange(start, end);
			end = element.getEndRow();
			for (int row = begin; row <= end; ++row) {
				this.firstRowInRange = this.markFirstRow && row == begin;
				layoutParagraph(this.documentModel.getRowData(row), this.documentModel.getRowSize(row), false);
			}
			this.firstRowInRange = false;
			collectNames();
		}

		this.writingRange = false;
	}

	// Codes 19, 20 and 21 mark a field's begin, separator and end.
	private void insertFieldRanges(Vector<Long> bounds, IntArrayList codes, IntArrayList markers, int index) {

		try {
			int length = this.documentModel.getRowSize(index);
			if (length >= 1) {
				Object[] row = this.documentModel.getRowData(index);

				for (int i = 0; i < length; ++i) {
					TextSegment segment = (TextSegment) row[i];
					if (segment != null) {
						int type = segment.getLowFlags();
						boolean boolA2 = segment.isSpanFlag();
						long start = this.document.getPosition(segment.getStartPosition());
						long middle = this.document.getPosition(segment.getBodyPosition()) - 1L;
						long end = this.document.getPosition(segment.getEndPosition());
						--end;
						int size;
						int injectIdx;
						if (end > middle && middle > start && start >= 0L) {
							size = bounds.size();
							injectIdx = -1;
							for (int idx = 0; idx < size - 1; ++idx) {
								long lhs = bounds.elementAt(idx).longValue();
								long rhs = bounds.elementAt(idx + 1).longValue();
								if (idx == 0 && end < lhs) {
									injectIdx = idx;
									break;
								}
								if (start > lhs && end < rhs) {
									injectIdx = idx + 1;
									break;
								}
							}

							if (injectIdx >= 0) {
								bounds.insertElementAt(Long.valueOf(start), injectIdx);
								codes.insert(19, injectIdx);
								markers.insert(type, injectIdx);
								bounds.insertElementAt(Long.valueOf(middle), injectIdx + 1);
								codes.insert(20, injectIdx + 1);
								markers.insert(type, injectIdx + 1);
								bounds.insertElementAt(Long.valueOf(end), injectIdx + 2);
								codes.insert(21, injectIdx + 2);
								markers.insert(type, injectIdx + 2);
							} else {
								bounds.addElement(Long.valueOf(start));
								bounds.addElement(Long.valueOf(middle));
								bounds.addElement(Long.valueOf(end));
								codes.append(19);
								codes.append(20);
								codes.append(21);
								markers.append(type);
								markers.append(type);
								markers.append(type);
							}

							if (boolA2) {
								this.flagMap.put(Long.valueOf(start), boolA2);
							}

							this.elementCache.put(Long.valueOf(middle), segment);
						} else if (CellUtil.isNumberedFieldType(type) && middle < 0L && end > start && start >= 0L) {
							size = bounds.size();
							injectIdx = -1;
							for (int idx = 0; idx < size - 1; ++idx) {
								long lhs = bounds.elementAt(idx).longValue();
								long rhs = bounds.elementAt(idx + 1).longValue();
								if (idx == 0 && end < lhs) {
									injectIdx = idx;
									break;
								}
								if (start > lhs && end < rhs) {
									injectIdx = idx + 1;
									break;
								}
							}

							if (injectIdx >= 0) {
								bounds.insertElementAt(Long.valueOf(start), injectIdx);
								codes.insert(19, injectIdx);
								markers.insert(type, injectIdx);
								bounds.insertElementAt(Long.valueOf(end), injectIdx + 1);
								codes.insert(21, injectIdx + 1);
								markers.insert(type, injectIdx + 1);
							} else {
								bounds.addElement(Long.valueOf(start));
								bounds.addElement(Long.valueOf(end));
								codes.append(19);
								codes.append(21);
								markers.append(type);
								markers.append(type);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}

	}

	private void writeFieldBlocks(boolean hfc, int origin) {
		try {
			Vector<EditableObject> v = null;
			int size = 0;
			if (this.dataWriter != null) {
				v = this.dataWriter.getShapes(hfc);
				if (v != null) {
					size = v.size();
				}
			}

			if (v != null && size > 0) {
				if (hfc == true) {
					this.hfcStream = FileUtil2.openStorage(FileUtil2.createTempPathInFcDir("hfcbftxbxsStream.txt"), "rw", false);
				} else {
					this.txtStream = FileUtil2.openStorage(FileUtil2.createTempPathInFcDir("txtcbftxbxsStream.txt"), "rw", false);
				}
				int[] fid = buildParentIndex(v, size);
				this.blockBuilder = new IntArrayList();
				for (int i = 0; i < size; ++i) {
					EditableObject shape = v.elementAt(i);
					if (shape != null) {
						SolidObjectEditor pane = shape.getContentEditor();
						boolean boolA2;
						if (pane != null && pane.getContentType() == 7) {
							if (pane.hasContent()) {
								boolA2 = fid[i] == -1 ? true : false;
								writeObject(shape, origin, boolA2);
								if (hfc) {
									writeFieldMarks(false, fid[i], this.dataWriter.getRecords().indexOf(shape.getShapeId()), this.hfcStream);
								} else {
									writeFieldMarks(false, fid[i], this.dataWriter.getRecords().indexOf(shape.getShapeId()), this.txtStream);
								}
								continue;
							}
						}

						writeShapeField(shape, false, null);
						this.blockBuilder.append((this.textWriter.getPosition() - origin) / 2);
						if (hfc) {
							writeFieldMarks(true, fid[i], this.dataWriter.getRecords().indexOf(shape.getShapeId()), this.hfcStream);
						} else {
							writeFieldMarks(true, fid[i], this.dataWriter.getRecords().indexOf(shape.getShapeId()), this.txtStream);
						}
					}
				}

				this.blockBuilder.trimToSize();
				if (hfc == false) {
					this.txtBlockPositions = this.blockBuilder.toArray();
				} else {
					this.hfcBlockPositions = this.blockBuilder.toArray();
				}
			}
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}

	}

	private void writeFieldMarks(boolean flag, int value, int blocknum, DataStream stream) {

		if (flag) {
			stream.writeBytes(new byte[] { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, -1, -1, -1 });
			stream.writeBytes(ShapeUtil.intToBytes(blocknum));
			stream.writeBytes(new byte[] { 0, 0, 0, 0 });
		} else {
			if (value == -1) {
				stream.writeBytes(new byte[] { -1, -1, -1, -1, 0, 0, 0, 0, 1, 0, -1, -1, -1, -1, 0, 0, 0, 0, 0, 0, 0, 0 });
			} else {
				stream.writeBytes(ShapeUtil.intToBytes(value));
				stream.writeBytes(new byte[] { 0, 0, 0, 0, 0, 0, -1, -1, -1, -1 });
				stream.writeBytes(ShapeUtil.intToBytes(blocknum));
				stream.writeBytes(new byte[] { 0, 0, 0, 0 });
			}
		}
	}
    
}
