package emo.fc.d.writer;

import com.android.a.a.g;
import emo.commonkit.FileFormatUtil;
import emo.commonkit.media.sound.SoundPlayer;
import app.doors.DoorsDocument;
import emo.doors.settings.AppSettings;
import emo.i.build.BuildStore;
import emo.i.build.DataStream;
import emo.editor.control.EditableObject;
import emo.fc.convert.ShapeUtil;
import emo.fc.convert.SoundExContext;
import emo.fc.convert.SoundRecordWriter;
import emo.fc.para.FileUtil2;
import emo.filter.crypt.EncryptionInfo;
import emo.crypt.RecordDecryptor;
import emo.ole.embed.EmbeddedPicture;
import emo.main.MainControl;
import emo.pg.model.PresentationModel;
import emo.pg.model.group.BackgroundSettings;
import emo.pg.model.group.MasterPage;
import emo.pg.model.group.SelectableShapes;
import emo.pg.model.group.ShapeGroup2;
import emo.pg.model.group.Slide;
import emo.pg.model.shape.TextAnimation;
import emo.pg.ptext.PUtilities;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ParagraphElement;
import emo.style.IntArrayList;
import emo.style.ItemList;
import emo.style.format.LayoutInfo;
import emo.style2.NamedIndexList;
import app.wp.control.TextObject;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

public class DocumentWriter implements BuildStore {

	private PresentationModel model;
	private RecordWriter recordWriter;
	private RecordWriter recordWriter2;
	private DoorsDocument document;
	private SoundExContext byteStream;
	private int pageCount;
	private int contentHeight;
	private int baseIndex;
	private boolean hasExtras;
	private int[][] crcTable;
	private boolean allowAny;
	private EncryptionInfo docContext;
	private DataStream secondaryStream;
	private DataStream pictureStream;
	private Vector<EmbeddedPicture> fontList;
	private SelectableShapes animations;

	private BackgroundSettings background;
	public IntArrayList attributeTable;
	public IntArrayList extraAttributes;
	public int streamOffset;
	public boolean dirty;
	public boolean enabled;
	public int checksum;
	public ItemList colorScheme;
	public Vector masterSlides;
	public Vector imageList;
	public Vector slides;
	public Vector comments;
	public Vector comments2;
	public LayoutSettings context3;
	protected Vector extraRecords;
	public Vector<RecordAttributes> hyperlinks;
	public HashMap<Integer, TextAnimation> shapeMap;
	public byte[] defaultHeader = new byte[] { 0, 0, -128, 2, -1, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	private void writeViewSettings() throws IOException {
		if (model.hasPrintOptions()) {

			int position = this.recordWriter.getPosition();
			this.recordWriter.writeHeader(0, 0, 6000, 0);

			int level = model.getPrintWhat();
			if (level <= 0 || level > 5) {
				level = 0;
			} else {
				++level;
			}

			this.recordWriter.writeChar(level);

			level = model.getPrintColorMode();
			if (level != 2) {
				if (level == 1) {
					level = 1;
				} else {
					level = 2;
				}
			} else {
				level = 0;
			}

			this.recordWriter.writeChar(level);
			this.recordWriter.writeChar(model.isPrintHidden() ? 1 : 0);
			this.recordWriter.writeChar(model.isScaleToFit() ? 1 : 0);
			this.recordWriter.writeChar(model.isFrameSlides() ? 1 : 0);
			this.recordWriter.finishRecord(position);
		}

	}

	private void writeSlideEntries(RecordWriter writer) throws IOException {
		int baseIndex = this.baseIndex;
		int endPos = writer.getPosition();
		Slide[] slideArray = this.model.getSlides();
		Slide s;
		int idIndex;
		EditableObject editableObject;
		LayoutInfo layout;

		writer.writeHeader(0, 15, 4080, 0);
		if (this.animations != null) {
			baseIndex++;
		}

		if (this.background != null || hasExtras) {
			baseIndex++;
		}

		this.extraRecords = new Vector();

		for (int i = 0; i < slideArray.length; i++) {
			s = slideArray[i];
			int slideId = s.getId() + 256;
			writer.writeHeader(0, 0, 1011, 20);
			writer.writeInt(i + 2 + baseIndex);
			editableObject = s.getTitleObject();
			ParagraphElement p = (ParagraphElement) (editableObject != null
					? this.document.getParagraph(((TextObject) editableObject.getDataObject()).getRange().getStartRow(), 0)
					: this.context3.textDocument.getParagraph(PUtilities.getCaretPositionBySlideIndex(i, context3.textDocument)));
			if (p != null && context3.outlineView.isParaCollapse(p)) {
				writer.writeInt(FileUtil2.setBit(0, 1, true));
			} else {
				writer.writeInt(0);
			}
			layout = s.getHeaderFooter();
			idIndex = this.context3.getLayoutIndex(layout);

			writer.writeInt(idIndex);
			writer.writeInt(slideId);
			writer.writeInt(0);
			idIndex = 0;

			editableObject = Layout2.getPlaceholder(s, 0, true);
			if (editableObject != null && Layout2.isPlaceholderVisible(editableObject, s, false)) {
				int startPos = this.extraRecords.size();
				this.extraRecords.add(Integer.valueOf(slideId));
				context3.writeAnimationInfo(writer.getWriter(), s, editableObject, 0, this.extraRecords, true);
				if (!context3.hasTimings) {
					this.trimTimings(startPos);
				} else {
					this.extraRecords.add(Integer.valueOf(-2));
					context3.hasTimings = false;
				}
				idIndex++;
				
			} else if (editableObject == null && layout.showsDate()){
                writer.writeHeader(0, 0, 3999, 4);
                writer.writeSized(0, 4);
                idIndex = 1;
            }

			editableObject = Layout2.getPlaceholder(s, 1, true);
			if (editableObject != null && Layout2.isPlaceholderVisible(editableObject, s, false)) {
				int startPos = this.extraRecords.size();
				this.extraRecords.add(Integer.valueOf(slideId));
				context3.writeAnimationInfo(writer.getWriter(), s, editableObject, 1, this.extraRecords, true);
				if (!context3.hasTimings) {
					this.trimTimings(startPos);
				} else {
					this.extraRecords.add(Integer.valueOf(-2));
					context3.hasTimings = false;
				}
				idIndex++;
			} else if (editableObject == null && layout.showsSlideNumber()){
                writer.writeHeader(idIndex, 0, 3999, 4);
                writer.writeSized(idIndex, 4);
                idIndex++;
            }

			editableObject = Layout2.getPlaceholder(s, 2, true);
			if (editableObject != null && Layout2.isPlaceholderVisible(editableObject, s, true)) {
				int startPos = this.extraRecords.size();
				this.extraRecords.add(Integer.valueOf(slideId));
				context3.writeAnimationInfo(writer.getWriter(), s, editableObject, 2, this.extraRecords, true);
				if (!context3.hasTimings) {
					this.trimTimings(startPos);
				} else {
					this.extraRecords.add(Integer.valueOf(-2));
					context3.hasTimings = false;
				}
				
			}else if (editableObject == null && layout.showsFooter()){
			    writer.writeHeader(idIndex, 0, 3999, 4);
			     if (idIndex == 2) {
			         writer.writeSized(7, 4);
			         
			     }else {
			         writer.writeSized(idIndex, 4);
			     }
			     
			}

		}

		writer.finishRecord(endPos);
	}

	private void writeHeaderRecord() {
		recordWriter.writeHeader(0, 1, 1025, 80);
		PresentationModel  model = this.model;
		int value = model.getFontIndex();

		if (value >= 0 && value <= 7) {
			byte[] bts = new byte[] { 0, 0, 0, (byte) value };
			recordWriter.writeBytes(bts);
		} else {
			g colorValue = model.getFontStyle();
			if (colorValue != null) {
				recordWriter.writeChar(colorValue.c());
				recordWriter.writeChar(colorValue.e());
				recordWriter.writeChar(colorValue.f());
			} else {
				recordWriter.writeChar(0);
				recordWriter.writeChar(0);
				recordWriter.writeChar(0);
			}

			recordWriter.writeChar(0xfe);
		}

		recordWriter.writeBool(!model.isHidden3());
		value = model.getFirstSlideIndex();
		int value2 = model.getLastSlideIndex();
		int value3 = model.getRow();
		int[] arr = Layout2.toSlideRange(value, value2, value3);
		recordWriter.writePair(arr[0], arr[1]);
		NamedIndexList[] listArr = colorScheme.getItems();
		String string = null;
		if (listArr != null) {
			int index = model.getListIndex();
			if (index < listArr.length) {
				string = listArr[index].getName();
			}
		}

		int pos = recordWriter.getPosition();

		for (int i = 0; i < 32 * 2; i++) {
			recordWriter.writeChar(0);
		}

		if (string != null) {
			recordWriter.seek(pos);
			if (string.length() > 32) {
				string = string.substring(0, 32);
			}

			recordWriter.writeText(string);
			recordWriter.seek(pos + 32 * 2);
		}

		this.writeFlags();
		recordWriter.writeWord(0);
	}

	private void writeFlags() {
		int flags = 0;
		PresentationModel model = this.model;
		if (!model.isHidden3()) {
			flags |= 1;
		}

		if (!model.isLocked()) {
			flags |= 2;
		}

		int value = model.getSlideShowType();
		if (value == 1) {
			flags |= 4;
		} else if (value == 2) {
			flags |= 8;
		}

		if (model.clearCache() == 1) {
			flags |= 32;
		}

		if (!model.isAutoFitHeight()) {
			flags |= 64;
		}

		if (model.isAutoFitWidth()) {
			flags |= 128;
		}

		recordWriter.writeByte(flags);
	}

	private void writeStringSection() throws IOException {
		int startPos = this.recordWriter2.getPosition();
		this.recordWriter2.writeHeader(0, 15, 5002, 0);
		this.recordWriter2.writeTextAt(0, "");
		this.writeVectors();
		this.recordWriter2.finishRecord(startPos);
	}

	private void writeVectors() throws IOException {
		int position = recordWriter2.getPosition();
		recordWriter2.writeHeader(0, 0, 5003, 0);
		Vector imageItems = slides;
		if (imageItems != null) {
			this.writeIndexTable(0, 1, imageItems);
		}

		imageItems = this.comments;
		if (imageItems != null) {
			this.writeIndexTable(1, 5, imageItems);
		}

		imageItems = this.comments2;
		if (imageItems != null) {
			this.writeIndexTable(2, 5, imageItems);
		}

		imageItems = this.imageList;
		if (imageItems != null) {
			this.writeIndexTable(5, 5, imageItems);
		}

		Vector masterItems = this.masterSlides;
		if (masterItems != null) {
			this.writeIndexTable(6, 1, masterItems);
		}

		imageItems = this.comments;
		if (imageItems != null) {
			this.writeIndexTable(7, 5, imageItems);
			this.writeIndexTable(8, 5, this.comments);
		}

		recordWriter2.finishRecord(position);
	}

	private void writeEntries() throws IOException {
		int pos = this.recordWriter.getPosition();
		this.recordWriter.writeHeader(1, 15, 4080, 0);
		int baseIndex = this.baseIndex;
		int entrySize = 0;

		for (int i = 0; i < baseIndex; i++) {
			MasterPage m = this.model.getMaster(i);
			int attr = m.getKind();
			if (attr != 0) {
				entrySize = 4;
			}

			recordWriter.writeRect(2 + i, entrySize, 0, -2147483648 + m.getId());
		}

		recordWriter.finishRecord(pos);
	}

	private boolean pruneShapeEntries() {
		if (this.hyperlinks == null) {
			return false;
		} else {
			int size = this.hyperlinks.size();

			for (int i = 0; i < size; i++) {
				RecordAttributes hyperlink = this.hyperlinks.get(i);
				int type = hyperlink.getType();
				int param = hyperlink.getParam();
				if ((type != 3 || param != 0 && param != 1 && param != 2 && param != 3) && (type != 4 || param != 7 && param != 8 && param != 9 && param != 10) && type != 7) {
					this.hyperlinks.remove(i);
					size--;
					i--;
				}
			}

			return this.hyperlinks.size() > 0;
		}
	}

	private int getPageType() {
		int pageValue = AppSettings.getPageSizeCode(this.document.getPageSetup());
		if (pageValue != 3 && pageValue != 6) {
			if (pageValue == 4) {
				pageValue = 18;
			} else if (pageValue == 7) {
				pageValue = 24;
			} else if (pageValue == 8) {
				pageValue = 12;
			} else {
				pageValue = 1;
			}
		} else {
			pageValue = 13;
		}

		return pageValue;
	}

	private void beginShape() {
		recordWriter2.writeHeader(1, 15, 61764, 0);
		pageCount++;
	}

	public int getSymbolWidth(int symbol) throws IOException {
		if (symbol < 1) {
			return 0;
		} else if (symbol == 1) {
			return 1;
		} else {
			String[] soundNames = model.getSoundNames();
			SoundRecordWriter helper = getHelper();
			if (symbol < SoundPlayer.sources.length) {
				helper.resolveSound(symbol, null, byteStream);
			} else if (soundNames != null && soundNames.length != 0) {
				helper.resolveSound(21, soundNames[symbol - SoundPlayer.sources.length], this.byteStream);
			} else {
				return 0;
			}

			return helper.getSoundId();
		}
	}

	@Override
	public void open() {
		FileFormatUtil.ensureDirectories();
	}

	public void writeUnknownsBox(int id, DataStream stream) {
		stream.write(new byte[] {});
		int position = stream.getPosition();
		stream.skip(4);
		stream.writeInt(20);
		stream.write(new byte[] {});
		stream.writeInt(id);
		stream.writeShort(8);
		stream.write(new byte[] {});
		stream.writeByte(3);
		stream.writeByte(0);
		stream.writeShort(0);
		stream.writeString("unknowns");
		stream.writeInt(8);
		int current = stream.getPosition();
		stream.seek(position);
		stream.writeInt(current - position - 4);
		stream.seek(current);
		stream.writeName("unknowns");
	}

	public void writeImageHeader(int imageType, byte[] imageBytes, int timing, int width, RecordWriter writer) {
		writer.writeHeader(0, 0, 1021, 4 * 13);
		writer.writeInt(imageType);
		writer.writeInt(100);
		writer.writeInt(imageType);
		writer.writeInt(100);
		writer.writeBytes(imageBytes);
		writer.writeChar(timing);
		writer.writeChar(0);
		writer.writeChar(width);
		writer.writeChar(0);
	}

	public void addEmbeddedPicture(EmbeddedPicture pic) {
		if (this.fontList == null) {
			this.fontList = new Vector<>();
		}

		this.fontList.addElement(pic);
	}

	public void writeRuler(RecordWriter writer) {
		int value = model.getSelectionEnd();

        double scaleY = value == 0 ? model.getScaleY() : model.getGridHeightScale();
        double scaleX = value == 0 ? model.getScaleX() : model.getGridWidthScale();
        
        writer.writeHeader(1, 15, 1044, 7 * 4);
        int flags = 0;
        writer.writeHeader(0, 0, 1045, 20);
        int zoom = model.getZoomLevel();
        int value2 = model.getSlideWidthUnit();

        if (value == 0 && (zoom == 1 || zoom == 2)) {
            writer.writeBytes(new byte[] {});
        } else if (value == 1 && (value2 == 1 || value2 == 2)) {
            writer.writeBytes(new byte[] {});
        } else {
            writer.writeInt((int)(scaleY * 1.0E9D));
        }

        byte[] empty = new byte[] {};
        writer.writeBytes(empty);
        if (scaleX == 0) {
            writer.writeBytes(new byte[] {});
        } else {
            writer.writeInt((int)(scaleX * 1.0E9D));
        }

        writer.writeBytes(empty);
        if (value == 0 && (zoom == 1 || zoom == 2) || value == 1 && (value2 == 1 || value2 == 2)) {
            writer.writeChar(0);
        } else {
            writer.writeChar(1);
        }

        writer.writeChar(1);
        if (value == 0) {
            flags = FileUtil2.setBit(0, 8, true);
        }

        if (value == 0 && zoom == 1 || value == 1 && value2 == 1) {
            flags = FileUtil2.setBit(flags, 9, true);
        }

        writer.writeWord(flags);
    }
	public void setDrawContext(SoundExContext stream) {
		byteStream = stream;
	}
	public void writeDocumentHeader(DataStream stream) {
		int count = this.attributeTable.size();
		stream.writeShort(0);
		stream.writeShort(4085); // write the opcode 0x0FF5 for header
		stream.writeInt(enabled ? 32 : 28);
		if (this.model.getShadowOffset() == 5) {
			MasterPage masterPage = this.model.getMaster(this.model.getActiveMasterIndex());
			if (masterPage != null) {
				stream.writeInt(masterPage.getId() + Integer.MIN_VALUE);
			} else {
				stream.skip(4);
			}
		} else {
			stream.skip(4);
		}
		
		stream.writeInt(0x03000A9C);
		stream.skip(4);
		
		int dataSize = (this.dirty ? this.contentHeight - 36 : this.contentHeight) - ((count + 3) * 4);
		stream.writeInt(dataSize);
		stream.writeInt(1);
		stream.writeInt(count);
		stream.writeShort(this.mapShapeType(this.model.getShadowOffset()));
		stream.writeShort(222);
		if (enabled) {
			stream.writeInt(count);
		}

	}

	public void copyPictureData(DataStream stream, int start, int end) {
		int size = end - start;
		try {
			if (docContext != null && size > 0) {
				
				DataStream input = FileUtil2.openStorage(FileUtil2.createTempPathInFcDir(".Pictures"), "", MainControl.isWeb);
				final int MAX_READ_SIZE = 1024 * 4;
				int copySize = size > MAX_READ_SIZE ? MAX_READ_SIZE : size;
				
				byte[] bs = new byte[copySize];
				stream.seek(start);
				input.seek(0);

				int len;
				while (true) {
					len = stream.read(bs, 0, copySize);
					if (len == -1) {
						break;
					}
					input.write(bs, 0, len);
					copySize = end - stream.getPosition();
					if (copySize <= 0) {
						break;
					}
					if (copySize > MAX_READ_SIZE) {
						copySize = MAX_READ_SIZE;
					}
				}
				input.seek(0);
				RecordDecryptor decryptor = new RecordDecryptor(docContext);
				DataStream output = FileUtil2.openStorage(FileUtil2.createTempPathInFcDir(".Pictures"), "", MainControl.isWeb);
				
				if (decryptor.decryptAll(input, output)) {
					stream.seek(start);
					output.seek(0);
					int readSize = size > MAX_READ_SIZE ? MAX_READ_SIZE : size;
					
					while (true) {
						int read = output.read(bs, 0, readSize);
						if (read == -1) {
							break;
						}

						stream.write(bs, 0, read);
						readSize = size - output.getPosition();
						if (readSize <= 0) {
							break;
						}

						if (readSize > MAX_READ_SIZE) {
							readSize = MAX_READ_SIZE;
						}
					}

					output.close();
					this.pictureStream.close();
					return;
				}

				return;
			}
		} catch ( Exception ex) {
		}

	}

	public void writeDrawing(DataStream stream, Slide slide) throws IOException {
		int startPos = stream.getPosition();
		ShapeUtil.writeRecord(1036, 15, 0, stream);
        ShapeUtil.writeRecord(61442, 15, 0, stream);
        int startPos2 = stream.getPosition();
        int count = byteStream.getVersion();
        ShapeUtil.writeRecord(61448, (byteStream.getColorTable() != null ? byteStream.getColorTable().size() + 1 : 1) << 4, 8, stream);
        int v = count + 1024 + 1;
        byteStream.addColor(4);
        stream.writeInt(3);
        stream.writeInt(1 + v + 1);
        byteStream.setVersion(count + 1024);
        ShapeUtil.writeRecord(61443, 15, 0, stream);
        ShapeUtil.writeRecord(61444, 15, 0x28, stream);
        ShapeUtil.writeRecord(61449, 0, 0x10, stream);
        stream.skip(0x10);
        ShapeUtil.writeRecord(61450, 0, 8, stream);
        stream.writeInt(byteStream.getVersion());
        stream.writeRawInt(0x05000000);
        ShapeUtil.writeRecord(61444, 15, 0x52, stream);
        ShapeUtil.writeRecord(61450, 0x12, 8, stream);
        int nextId = v + 1;
        stream.writeInt(nextId);
        stream.writeRawInt(0x20020000);
        ShapeUtil.writeRecord(61451, 0x33, 0x12, stream);
        stream.writeRawInt(0x7F000400);
        stream.writeRawInt(0x0400BF01);
        stream.writeRawInt(0x01001100);
        stream.writeRawInt(0xFF010100);
        stream.writeRawShort(0x0100);
        ShapeUtil.writeRecord(61456, 0, 8, stream);
        stream.writeRawInt(0xB001D002);
        stream.writeRawInt(0x100E200A);
        ShapeUtil.writeRecord(61457, 15, 0x10, stream);
        ShapeUtil.writeRecord(3011, 0, 8, stream);
        stream.skip(4);
        stream.writeRawInt(0x0B005903);
        writeSlideHeader(stream, slide, nextId);
        stream.writeIntAt(startPos2 + 20, stream.getPosition() - startPos2 - 24);
        ShapeUtil.writeRecord(61444, 15, 0x48, stream);
        ShapeUtil.writeRecord(61450, 18, 8, stream);
        stream.writeInt(byteStream.getVersion() + 1);
        stream.writeInt(3584);
        ShapeUtil.writeRecord(61451, 0x83, 0x40, stream);
        stream.writeRawInt(0x81010000);
        stream.writeRawInt(0x00088301);
        stream.writeRawInt(0x05000008);
        stream.writeRawInt(0x9301DEBD);
        stream.writeRawInt(0x68009401);
        stream.writeRawInt(0x8E9F8B00);
        stream.writeRawInt(0xBF011200);
        stream.writeRawInt(0x1200FF01);
        stream.writeRawInt(0x00000800);
        stream.writeRawInt(0x04030900);
        stream.writeRawInt(0x00003F03);
        stream.writeRawInt(0x01000100);
        stream.writeIntAt(startPos2 - 4, stream.getPosition() - startPos2);
        stream.writeIntAt(startPos + 4, stream.getPosition() - startPos - 8);
	}

	public void addRecord(ShapeGroup2 text, int pos, int len, int type) {
		this.recordWriter2.writeParagraph(text, pos, len, type);
	}

	public void writeTimeline(boolean json, int timeline, RecordWriter writer) {
		int tl;
		PresentationModel m = this.model;
		if (timeline == 0) {
			tl = m.getSlideZoom();
		} else {
			tl = m.getNotesZoom();
		}

		if (tl <= 0) {
			tl = 100;
			json = true;
		}

		this.writeImageHeader(tl, new byte[] {}, json ? 1 : 0, 0, writer);
	}

	public void updateChecksum(byte[] data, int key) {
		if (crcTable == null) {
			crcTable = Layout2.createCrcTable();
		}

		int length = data.length;
		int i = 0;
		int value;

		while (i < length) {
			value = this.checksum;
			int cut = i + 1;
			this.checksum = value ^ crcTable[(cut * key) % 256][data[i] & 255];
			i = cut;
		}

	}

	public boolean isTextContent(EditableObject ox) {
		if (ox != null && ox.getDataObject() != null && ox.getDataObject().getContentType() == 7 && (allowAny || ox.getPlaceholderType() == -1 || ox.getPlaceholderType() == 0)) {
			ComposeElement element = ((TextObject) ox.getDataObject()).getRange();
			return this.hasAnimatedAttr(element.getSheet(), element.getStartParaRow(null), element.getEndParaRow(null));
		} else {
			return false;
		}
	}
}
