package emo.fc.convert;

import emo.commonkit.ChartAttributes;
import emo.commonkit.ColorUtil;
import emo.commonkit.FileFormatUtil;
import emo.commonkit.ShapeUtils;
import emo.commonkit.ZlibFileCodec;
import app.doors.DoorsRecord;
import emo.doors.codec.Delimiters;
import emo.drawing.shape.GroupShape;
import emo.i.build.DataStream;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.editor.model.BaseTableView;
import emo.fc.compound.CompoundDocument;
import emo.fc.biff.WorkbookLoader;
import emo.fc.d.writer.DocConvertUtil;
import emo.fc.d.writer.TextLayout;
import emo.fc.d.writer.WpRecordReader;
import emo.fc.para.FileUtil2;
import emo.fc.para.ParaAttributes;
import emo.pg.model.group.ShapeGroup2;
import emo.pg.model.group.Slide;
import emo.simpletext.model.ComposeElement;
import app.wp.control.TextObject;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

public class RecordParser {

	private boolean done;
	private RecordReader chartReader;
	private int[] blockTable;
	private OffsetAware currentStyle;
	private DoorsRecord context;
	private WPDocument wpDocument;
	private ParaAttributes documentBuilder;
	private DataStream recordStream;
	private WPDocument targetDocument;
	private RecordDecoder handler;
	private FileContext contentInfo;
	private EditableObject currentShape;
	private ShapeGroup2 pageModel;
	private WpRecordReader cellWriter;
	private TextLayout fillStyle;
	private int alignmentType;
	private BaseTableView appContext;
	private CompoundDocument attrCache;
	private DataStream cellReader;
	private boolean hasSheetLink;
	private byte mode = -1;
	private int chartIndex = -1;
	private WorkbookLoader chartData;

	/**
	 * Copies one embedded file out of the record stream and returns a path to it, or null when the
	 * block table rules out the range, the backing file is absent, or inflating fails.
	 */
	private String readEmbeddedFile(int sectionOffset, boolean compressed) throws IOException {
		recordStream.seek(sectionOffset + 4); // 指向record的信息部分
		int fileSize = recordStream.readInt() - 4;
		recordStream.skip(4);
		int pos = recordStream.getPosition();
		int blockNo = pos / 512; // 数据流在第几个数据块
		int start = pos % 512; // 本数据流在第一个数据块的偏移量
		// Counts the 512-byte blocks after the first that the data touches. For example, start 500
		// and fileSize 30 gives (30+500+511)/512-1 = 1, so the data spills into one more block.
		int blockates = (fileSize + start + 511) / 512 - 1;
		// Rejects a block range that falls outside the block table, so the lookups below cannot
		// index past its end.
		if (blockTable != null && (blockNo >= blockTable.length || blockNo + blockates - 1 < 0
				|| blockNo + blockates - 1 >= blockTable.length)) {
			return null;
		}
		// The data is contiguous in the file only when the last block number equals the first plus
		// the span. In that case the bytes are read straight from the file instead of being
		// copied.
		if (blockTable != null && blockTable[blockNo] == blockTable[blockNo + blockates - 1] - blockates + 1) {
			// 在连续位置，直接使用文件中的位置
			if (cellWriter.context.file == null) {
				return null;
			}
			// The block number is turned into a file offset. The extra 512 skips the header block
			// in front of block 0.
			int startLocation = blockTable[blockNo] * 512 + 512 + start;
			// For uncompressed data no bytes are copied. The returned name carries the source
			// path, the offset and the length, joined by the separator, and ends in ".ezf".
			String tempFileName = cellWriter.context.file.getAbsolutePath() + Delimiters.SEPARATOR + startLocation
					+ Delimiters.SEPARATOR + fileSize;
			if (compressed) {
				String path = FileUtil2.createTempPath(".eof");
				RandomAccessFile in = null;
				RandomAccessFile out = null;
				boolean inflated;
				try {
					in = new RandomAccessFile(cellWriter.context.file, "r");
					in.seek(startLocation);
					out = new RandomAccessFile(path, "rw");
					inflated = ZlibFileCodec.inflateInto(in, out, fileSize);
				} catch (Exception ex) {
					return null;
				} finally {
					if (in != null) {
						in.close();
					}
					if (out != null) {
						out.close();
					}
				}
				return inflated ? path : null;
			}
			return tempFileName + ".ezf";
		}
		// Fragmented data is copied through the stream into a new temp file, which is converted
		// afterwards if it is compressed.
		String tempFileName = FileUtil2.createTempPath(".ezf");
		DataStream os = FileUtil2.openStorage(tempFileName, "rw", false);
		FileFormatUtil.transferBytes(recordStream, os, fileSize);
		os.close();
		return compressed ? ZlibFileCodec.toEofPath(tempFileName) : tempFileName;
	}

	/**
	 * Reads a text box record: it applies the tint bits to the current shape's fill, then builds
	 * text elements from the string and its character runs. The text is returned only when
	 * textShape is null; otherwise it is bound to the shape and null is returned.
	 */
	private String readTextBox(TextObject textShape, int streamLength) {
		int sidbStart = this.recordStream.getPosition();
		long flag = this.recordStream.readUnsignedInt();
		int leftSkip = FileUtil2.extractBits(1, 3, flag);
		int rightSkip = FileUtil2.extractBits(4, 3, flag);
		// Each 3-bit field is used as a tint step. Values above 4 are capped at 4, and values 1 to
		// 4 are lowered by one, so 0 stays 0.
		if (leftSkip > 4) {
			leftSkip = 4;
		} else if (leftSkip > 0) {
			leftSkip = leftSkip - 1;
		}
		if (rightSkip > 4) {
			rightSkip = 4;
		} else if (rightSkip > 0) {
			rightSkip = rightSkip - 1;
		}
		int fillColor = currentShape.getFillColor();
		int colorIndex = currentShape.getColorIndex();
		int color = ChartAttributes.setTint(contentInfo.getTheme(), colorIndex, fillColor, leftSkip);
		color = ChartAttributes.setTint2(contentInfo.getTheme(), colorIndex, color, rightSkip);
		currentShape.setFillColor(color);
		this.recordStream.skip(8);
		int byteLen = this.recordStream.readUnsignedShort();
		int attrLen = this.recordStream.readUnsignedShort();
		// The stream jumps past this record to the text that follows it. The record's start offset
		// is kept for the empty-text case.
		this.recordStream.seek(sidbStart + streamLength);
		if (byteLen == 0) {
			// With no text, the two bytes just before the record hold the length of trailing array
			// data. That length is read and the data skipped, so the stream ends past it.
			this.recordStream.seek(sidbStart - 2);
			this.skipArrayData(this.recordStream.readUnsignedShort());
			return null;
		}
		int type;
		StringBuffer buf = new StringBuffer();
		int ptxtFlag = this.recordStream.readByte() & 0xff;
		if (ptxtFlag == 1) {
			// A segment holds 4111 characters when the flag marks one-byte text and 8223
			// otherwise. Every further segment starts with its own flag byte.
			type = 4111;
		} else {
			type = 8223;
		}

		// 文本被分成多段存放，每段前有一个压缩标志字节
		if (byteLen > type) {
			while (byteLen > type) {
				buf.append(this.recordStream.readString(type, ptxtFlag));
				byteLen -= type;
				ptxtFlag = this.recordStream.readUnsignedByte();
				if (ptxtFlag == 1) {
					type = 4111;
				} else {
					type = 8223;
				}
			}
			// The flag of the last segment is read again, so the final readString uses that
			// segment's encoding.
			recordStream.seek(recordStream.getPosition() - 1);
			ptxtFlag = recordStream.readUnsignedByte();
		}
		buf.append(this.recordStream.readString(byteLen, ptxtFlag));
		// A paragraph mark always ends the text, so bufStr is never empty at this point.
		buf.append('\r');
		String bufStr = buf.toString();
		if (bufStr == null || bufStr.length() == 0) {
			this.recordStream.skip(attrLen);
			return null;
		}
		int len = bufStr.length();
		int position = this.recordStream.getPosition();
		if (wpDocument == null) {
			// The scratch document and its attribute builder are created once and reused for later
			// text boxes.
			wpDocument = new WPDocument(context, 12);
			if (this.documentBuilder == null) {
				this.documentBuilder = new ParaAttributes(36);
			}
			this.documentBuilder.init(wpDocument, this.appContext.getModel().getSharedAttrLib(), context.getAttributeLib(), 0);
		}
		Vector<Object> process = new Vector<>();
		process.addElement(WpTextUtils.createElement(wpDocument, null, 0L, 1L));

		// Each run entry takes 8 bytes: the start, the format index, and 4 skipped bytes. Any
		// remainder below 8 is ignored.
		int attrs = attrLen / 8;
		int lastWrote = 0;
		boolean hasWrote = false;
		int pendingAttr = 0;
		for (int i = 0; i < attrs; i++) {
			int atStart = this.recordStream.readUnsignedShort();
			int atLen = this.recordStream.readUnsignedShort();
			this.recordStream.skip(4);
			if (lastWrote < len) {
				// Run starts past the text are clamped to its length. A start that falls on the
				// trailing mark is moved past it, so the mark stays in the last run.
				if (atStart > len) {
					atStart = len;
				}
				// A run at 0, or one that does not move forward, only records its format. That
				// format is then used for the next text written, which keeps runs and formats one
				// entry apart.
				if (atStart != 0 && atStart > lastWrote) {
					if (atStart == len - 1) {
						atStart = atStart + 1;
					}
					this.chartData.applyCharFormat(hasWrote ? pendingAttr : atLen, this.documentBuilder, true);
					process.addElement(WpTextUtils.createTextElement(wpDocument, this.documentBuilder.getAttributes(),
							bufStr.substring(lastWrote, atStart).toCharArray()));
					if (hasWrote) {
						pendingAttr = atLen;
					}
					lastWrote = atStart;
				} else {
					pendingAttr = atLen;
					hasWrote = true;
				}
			}
		}
		this.recordStream.seek(position + attrLen);
		// Only the leading element exists, so there is no text to attach.
		if (process.size() < 2) {
			return null;
		}
		if (textShape == null) {
			return bufStr;
		}
		int currentOffset = context.getRowCount();
		// Data rows start at 251 or more, so they never clash with rows below 250.
		if (currentOffset < 250) {
			currentOffset = 251;
		}
		int size = process.size();
		for (int i = 0; i < size; i++) {
			context.setData(currentOffset, i, process.get(i));
		}
		int attr = wpDocument.getAttributeStyleManager().createElementAttrs(-1, 268435468);
		ComposeElement composeElement = new ComposeElement(context, currentOffset, currentOffset + 1, attr, (short) 350);
		composeElement.setDataByPointer(wpDocument, context);
		textShape.setEditingRange(composeElement, null);
		textShape.changeSSTextBoxAtt();
		return null;
	}

	/**
	 * Walks sibling records until the declared length is used up. Each header is 8 bytes, and its
	 * size counts toward the length.
	 */
	private void readRecordList(int streamLength) throws IOException {
		int reserveSize = streamLength; // 数据流的长度
		do {
			recordStream.skip(2);
			int recordId = recordStream.readUnsignedShort();
			int recordSize = recordStream.readInt();
			reserveSize -= 8;
			reserveSize -= recordSize;
			switch (recordId) {
			case 61443: {
				if (mode == 3) {
					int pos = recordStream.getPosition();
					if (hasEmbeddedPicture()) {
						// In mode 3 an embedded picture is first read as a sheet table, with
						// editing turned off meanwhile. On success the record is consumed;
						// otherwise the stream rewinds and the record is read as a group.
						currentShape = null;
						boolean editable = cellWriter.document.isEditable();
						cellWriter.document.setEditable(false);
						boolean useByString;
						try {
							useByString = readSheetTable(recordSize);
						} catch (Exception e) {
							RecordUtil.logException(e);
							useByString = false;
						}
						// Editability is restored and the writer reset whether or not the sheet
						// read threw.
						cellWriter.document.setEditable(editable);
						cellWriter.reset(false, null, null);
						if (useByString) {
							recordStream.seek(pos + recordSize);
							break;
						}
					}
					recordStream.seek(pos);
				}
				GroupShape group = readShapeGroup(recordSize, new Bounds(), false);
				if (group != null && mode == 2) {
					if (currentStyle.insertLayers) {
						if (contentInfo.getInsertionPoint() == null) {
							((WPShapeMediator) targetDocument.getHandler(2)).addLayer(group.getLayer());
						} else {
							((WPShapeMediator) targetDocument.getHandler(2)).insertLayer(alignmentType, group.getLayer());
						}
						// When inserting at a point, the index moves up so the following layers
						// keep their file order.
						alignmentType++;
					} else {
						((WPShapeMediator) targetDocument.getHandler(2)).addLayer(group.getLayer());
					}
					contentInfo.addShapeId(Integer.valueOf(group.getId()));
				}
				break;
			}
			case 61444:
				readShapeContainer(recordSize, null, false);
				if (mode == 2) {
					EditableObject shape = currentShape;
					if (shape != null && (shape.getType() != 100 || currentShape.getState() != 1)) {
						if (currentStyle.insertLayers) {
							if (contentInfo.getInsertionPoint() == null) {
								((WPShapeMediator) targetDocument.getHandler(2)).addLayer(currentShape.getLayer());
							} else {
								((WPShapeMediator) targetDocument.getHandler(2)).insertLayer(alignmentType,
										currentShape.getLayer());
							}
							alignmentType++;
						} else {
							((WPShapeMediator) targetDocument.getHandler(2)).addLayer(currentShape.getLayer());
						}
						contentInfo.addShapeId(Integer.valueOf(currentShape.getId()));
					}
				}
				break;
			default:
				recordStream.skip(recordSize);
				break;
			}
		} while (reserveSize > 0 && reserveSize <= recordStream.available());
		if (mode == 3) {
			cellWriter.context.bind(contentInfo, context);
		}
	}

	/**
	 * Reads gradient stops: each entry holds RGB, a pad byte and a 16.16 fixed position. Positions
	 * are stored as gaps between neighbours, so 0.25 then 0.75 gives {0.5}.
	 */
	private void readGradient(int recordLength, OffsetAware style) {
		int start = recordStream.getPosition();
		int count = recordStream.readUnsignedShort();
		recordStream.skip(2);
		int entrySize = recordStream.readUnsignedShort();
		if (entrySize == 0) {
			recordStream.seek(start + recordLength);
			return;
		}
		// Count is capped by the entries that fit after the 6-byte header. A zero entry size or
		// count leaves the style unchanged.
		int maxCount = (recordLength - 6) / entrySize;
		if (maxCount < count) {
			count = maxCount;
		}
		if (count <= 0) {
			recordStream.seek(start + recordLength);
			return;
		}
		com.android.a.a.g[] colors = new com.android.a.a.g[count];
		float[] positions = new float[count - 1];
		float previous = 0.0F;
		for (int index = 0; index < count; index++) {
			colors[index] = ColorUtil.fromRgb(recordStream.readByte(), recordStream.readByte(), recordStream.readByte());
			recordStream.skip(1);
			float current = recordStream.readInt() / 65536.0F;
			// 保存相邻两个颜色之间的间隔
			if (index != 0) {
				positions[index - 1] = current - previous;
			}
			previous = current;
		}
		recordStream.seek(start + recordLength);
		style.gradientColors = colors;
		style.gradientPositions = positions;
	}

	/**
	 * Reads a text header record of type 3998 or 3999 and maps its text type and the placeholder
	 * kind to a layout, anchor and level. It always leaves the stream at recordEnd, and it resets
	 * the chart reader's state when one is present.
	 */
	private void readStyleRecord(int recordEnd, EditableObject targetShape) {
		this.recordStream.skip(2);
		int recordType = this.recordStream.readUnsignedShort();
		this.recordStream.skip(4);
		int layout = this.pageModel.getLayout();

		int shapeId;
		if (targetShape != null) {
			shapeId = targetShape.getPlaceholderType();
		} else {
			shapeId = 0;
		}
		// 只处理 3998 和 3999 两种记录
		if (recordType != 3998 && recordType != 3999) {
			this.recordStream.seek(recordEnd);
			return;
		}
		int rType = this.recordStream.readInt();
		int order;
		boolean title;
		if (recordType == 3998) {
			if (rType == 0 && (shapeId == 14 || shapeId == 16 || shapeId == 18)) {
				order = rType;
				rType = 1;
			} else if (rType == 1 && (shapeId == 15 || shapeId == 13 || shapeId == 17)) {
				order = rType;
				rType = 0;
			} else {
				// On layouts 0 and 1 an unmatched body placeholder is changed into a plain shape
				// and its text is dropped.
				if ((layout == 1 || layout == 0) && targetShape != null) {
					this.context.removeData(48, targetShape.getDataId());
					targetShape.setDataId(-1);
					targetShape.setFlag(1, true);
					targetShape.setKind(1);
					targetShape.setPlaceholderType(0);
					return;
				}
				order = rType;
			}
			title = false;
		} else if ((shapeId == -1 || shapeId == 0 || shapeId == Integer.MAX_VALUE)
				&& (shapeId == 13 && rType == 4 || rType != 4)) {
			order = -1;
			title = true;
			if (rType == 6) {
				if (targetShape != null) {
					targetShape.setLayoutHint(-6);
				}
				shapeId = 15;
			} else if (rType == 5) {
				if (targetShape != null) {
					targetShape.setLayoutHint(-5);
				}
				shapeId = 16;
			} else if (rType == 0) {
				if (targetShape != null) {
					targetShape.setLayoutHint(-2);
				}
				shapeId = 13;
			} else if (rType == 1) {
				if (targetShape != null) {
					targetShape.setLayoutHint(-3);
				}
				shapeId = 14;
			} else if (rType == 7) {
				if (targetShape != null) {
					targetShape.setLayoutHint(-7);
				}
				shapeId = 14;
			} else if (rType == 8) {
				if (targetShape != null) {
					targetShape.setLayoutHint(-8);
				}
				shapeId = 14;
			} else {
				title = false;
			}
		} else if (shapeId == 13 && rType == 4) {
			if (targetShape != null) {
				targetShape.setPlaceholderType(0);
			}
			shapeId = 0;
			order = -1;
			title = false;
		} else if (shapeId != 0 || rType != 2) {
			order = -1;
			title = false;
		} else {
			if (targetShape != null) {
				targetShape.setLayoutHint(-4);
			}
			order = -1;
			title = false;
		}

		int anchor;
		switch (rType) {
		case 0:
		case 6:
			anchor = 0;
			break;
		case 1:
		case 5:
		case 7:
		case 8:
			anchor = 2;
			break;
		case 4:
			anchor = 1;
			break;
		default:
			if (shapeId == 13 || shapeId == 15 || shapeId == 17 || shapeId == 3 || shapeId == 1) {
				anchor = 0;
			} else if (shapeId == 14 || shapeId == 16 || shapeId == 18 || shapeId == 2 || shapeId == 10) {
				anchor = 2;
			} else {
				anchor = 1;
			}
			break;
		}
		int textType = mapTextType(shapeId, rType);
		int level = mapTextLevel(shapeId, rType);
		if (recordType == 3999) {
			if (title) {
				shapeId = 0;
			}
			if (shapeId == 13 && rType == 4) {
				textType = 4;
			}
		}

		// For kind 21, later sibling records are scanned for type 4008 or 4000. Finding one makes
		// the shape a kind-14 placeholder; the stream is then restored either way.
		if (shapeId == 21) {
			int savedPos = this.recordStream.getPosition();
			while (true) {
				this.recordStream.skip(2);
				int rTyp = this.recordStream.readUnsignedShort();
				int size = this.recordStream.readInt();
				if (rTyp != 4008 && rTyp != 4000) {
					this.recordStream.skip(size);
					if (this.recordStream.getPosition() <= recordEnd) {
						continue;
					}
				} else {
					targetShape.setKind(7);
					targetShape.setPlaceholderType(14);
					shapeId = 14;
				}
				this.recordStream.seek(savedPos);
				break;
			}
		}

		TextObject textobj;
		if (shapeId != 20 && shapeId != 22 && shapeId != 21 && shapeId != 24 && shapeId != 23 && targetShape != null
				&& ShapeUtils.supportsText(targetShape)) {
			SolidObjectEditor obj = targetShape.getEditor();
			if (obj instanceof TextObject) {
				textobj = (TextObject) obj;
				textobj.setEditorType(14);
			} else {
				textobj = new TextObject(targetShape.getDocument(), 14);
				targetShape.getDocument().removeData(48, targetShape.getDataId());
				targetShape.setEditor(textobj);
			}
		} else {
			textobj = null;
		}
		if (textobj == null && targetShape != null) {
			this.recordStream.seek(recordEnd);
			return;
		}

		TextObject object = null;
		boolean isHasToAdd = false;
		boolean isNext = false;
		int extent = -1;
		switch (rType) {
		case 0:
			object = textobj;
			if (layout == 4 && shapeId > 0) {
				if (recordType == 3998) {
					isHasToAdd = true;
				} else {
					isNext = true;
				}
			}
			break;
		case 1:
			object = textobj;
			if (layout == 4 && shapeId > 0) {
				if (recordType == 3998) {
					isHasToAdd = true;
					if (chartReader.state == 1 && shapeId != 16) {
						extent = 16;
						level = 7;
						textType = 5;
					}
				} else {
					isNext = true;
				}
			}
			break;
		case 2:
			object = textobj;
			if (recordType == 3998 && layout == 4 && shapeId > 0) {
				isHasToAdd = true;
				if (chartReader.state == 1 || chartReader.state == 0 && shapeId == 14) {
					extent = 32;
					level = 7;
					textType = 5;
				}
			}
			break;
		case 4:
			if (targetShape != null) {
				targetShape.setLayoutHint(-1);
			}
			object = textobj;
			break;
		case 5:
			object = textobj;
			if (recordType == 3999 && shapeId > 0) {
				isNext = layout == 4;
				textType = 1;
			}
			break;
		case 6:
			object = textobj;
			if (layout == 4 && shapeId > 0) {
				isNext = true;
			}
			break;
		case 7:
			object = textobj;
			if (recordType == 3999 && shapeId > 0) {
				isNext = layout == 4 && targetShape != null && targetShape.getPlaceholderType() == 14;
				anchor = 2;
				textType = 5;
			}
			break;
		case 8:
			object = textobj;
			if (recordType == 3999) {
				textType = 6;
			}
			break;
		default:
			break;
		}
		if (!isHasToAdd) {
			// Without a queued layout, the stream is moved back 12 bytes to the start of this
			// record's header, which covers the 8-byte header and the 4-byte type, for readUntil.
			this.recordStream.seek(this.recordStream.getPosition() - 12);
		}
		if (isNext && shapeId == 19) {
			isNext = false;
		}

		boolean apply;
		if (object != null) {
			object.setDefaultTextType(DocConvertUtil.mapKindCode(shapeId));
			if (anchor == 0) {
				object.setEditorType(9);
			} else if (anchor == 2) {
				object.setEditorType(10);
			}
			apply = true;
		} else {
			apply = targetShape == null;
		}
		if (apply) {
			if (!isHasToAdd) {
				if (this.fillStyle == null) {
					this.fillStyle = new TextLayout();
				} else {
					this.fillStyle.reset();
				}
				this.fillStyle.setTextType(textType);
				this.fillStyle.setAnchor(anchor);
				this.fillStyle.setLevel(level);
				this.fillStyle.setTextObject(object);
				this.fillStyle.setMask(extent);
				this.fillStyle.setShapeType(shapeId);
				this.fillStyle.setPageLayout(layout);
			}
			this.cellWriter.setIncludeMark(rType != 4 && (shapeId == 2 || shapeId == 10 || shapeId == 1 || shapeId == 3));

			if (isHasToAdd) {
				TextLayout temp = new TextLayout();
				temp.setTextType(textType);
				temp.setAnchor(anchor);
				temp.setLevel(level);
				temp.setTextObject(object);
				temp.setMask(extent);
				temp.setShapeType(shapeId);
				temp.setPageLayout(layout);
				temp.setOrder(order);
				if (shapeId == 14 || shapeId == 16 || shapeId == 18) {
					int type = DocConvertUtil.updateFieldIndex(targetShape, true);
					if (type == 1 || type == 2) {
						temp.setFieldType(type);
					}
				}
				if (this.cellWriter.paraList == null) {
					this.cellWriter.paraList = new Vector<>();
					this.cellWriter.paraList.add(temp);
				} else {
					// 按顺序号插入
					int len = this.cellWriter.paraList.size();
					if (len > 0 && order > -1) {
						for (int i = len - 1; i >= 0; i--) {
							if (order >= this.cellWriter.paraList.get(i).getOrder()) {
								this.cellWriter.paraList.add(i + 1, temp);
								break;
							}
							if (i == 0) {
								this.cellWriter.paraList.add(0, temp);
							}
						}
					} else {
						this.cellWriter.paraList.add(temp);
					}
				}
				if (anchor == 2) {
					this.cellWriter.forceFlag = true;
				}

				// Text is read now only when data remains before recordEnd.
				if (recordStream.getPosition() < recordEnd) {
					this.cellWriter.setTextLayout(temp);
					this.cellWriter.applyLayout();
					this.cellWriter.setEndOffset(recordEnd);
				}
			} else if (isNext && (!this.cellWriter.forceFlag && anchor == 2 || anchor == 0)) {
				this.cellWriter.setContinued(true);
				if (shapeId == 14 || shapeId == 16 || shapeId == 18) {
					int type = DocConvertUtil.updateFieldIndex(targetShape, true);
					if (targetShape != null && type == -1) {
						targetShape.setFieldFlag(1);
					}
				}
				this.cellWriter.setTextLayout(this.fillStyle);
				this.cellWriter.readUntil(recordEnd, false);
				if (anchor == 2) {
					this.cellWriter.forceFlag = true;
				}
				if (targetShape != null && targetShape.getLayoutHint() >= 0) {
					targetShape.setLayoutHint(-1);
				}
			} else {
				if (shapeId == 14 || shapeId == 16 || shapeId == 18) {
					DocConvertUtil.updateFieldIndex(targetShape, false);
				}
				this.cellWriter.setContinued(false);
				this.cellWriter.setTextLayout(this.fillStyle);
				this.cellWriter.readUntil(recordEnd, false);
				if (shapeId == 12 && this.pageModel.getLayout() == 5) {
					Slide slide = this.pageModel.getSlides().getSlide(this.pageModel.getCurrentIndex());
					if (slide != null) {
						slide.setComposeElement(this.cellWriter.composeElement);
						slide.setTextType(this.fillStyle.getTextType());
					}
				}
			}
		}

		this.recordStream.seek(recordEnd);
		RecordReader reader = this.chartReader;
		if (reader != null) {
			reader.state = -1;
		}
	}
}
