package emo.fc.convert;

import emo.i.build.DataStream;
import emo.editor.control.EditableObject;
import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import emo.book.model.TableCursor;
import emo.api.sheet.Workbook;
import app.table.model.TableAttributes;
import app.table.model.TableModel;
import emo.chart.attr.ChartObject;
import emo.commonkit.ChartAttributes;
import emo.commonkit.FillAttrKit;
import emo.commonkit.ReflectionHelper;
import emo.doc.base.constants.ClassIdConstants;
import app.doors.AttributeTable;
import app.doors.CellRange;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.ebeans.basic.ColorKit;
import emo.fc.biff.WorkbookLoader;
import emo.fc.d.writer.DocConvertUtil;
import emo.fc.d.writer.WpRecordReader;
import emo.fc.util.BitUtil;
import emo.graphics.entity.ShapeEntity;
import emo.elbow.ElbowConnector;
import emo.graphics.geometry.ShapeObject;
import emo.graphics.geometry.special.AnimationObject;
import emo.interfacekit.table.TableFactory;
import emo.interfacekit.table.TableUtils;
import emo.pg.model.group.ShapeGroup2;
import emo.simpletext.model.ComposeElement;
import emo.style.IntArrayList;
import emo.style.TextStyle;
import app.wp.control.TextObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

// Record parser: reads shape records, connector rules and geometry values from the
// drawing stream and builds a sheet table from a group of cell shapes.
public class RecordParser {

	private int counter; 

	private ArrayList<Object> items; 

	private ClientDataReader clientDataReader; 

	private EditableObject contextItem; 

	private DoorsRecord context; 

	private DataStream recordStream; 

	private int[] recordAttrs; 

	private RecordHelper recordHelper; 

	private FileContext contentInfo; 

	private EditableObject currentObject; 

	private ShapeGroup2 pageModel; 

	private WpRecordReader handler; 

	private boolean hasChart; 
	
	private boolean done; 

	private byte mode = -1; 

	private boolean firstRecord = true; 

	private WorkbookLoader chartData; 

	private void skipArrayData(int recordLen) {

		int start = recordStream.getPosition();

		recordStream.skip(10); 

		int countA = recordStream.readUnsignedShort();
		int countB = recordStream.readUnsignedShort();

		recordStream.seek(start + recordLen);

		if (countA > 0) {

			int flag = recordStream.readByte() & 0xff;

			// largest block the characters may take before they continue in the next block
			int limit; 

			if (flag == 1) {

				limit = 8222;

			} else {

				limit = 8224;
			}

			if (countA > limit) {

				recordStream.seek(recordStream.getPosition() - 1);

				int totalBytes = countA * (flag + 1);

				while (totalBytes > limit) {

					recordStream.skip(limit);
					totalBytes -= limit;
				}

				recordStream.skip(totalBytes);

			} else {

				recordStream.skip(countA * (flag + 1));
			}
		}

		if (countB > 0) { 

			recordStream.skip(countB);
		}
	}

	private boolean readSheetTable(int recordLen) {

		contextItem = null;

		recordStream.skip(2); 
		
		int recType = recordStream.readUnsignedShort();
		int skipLen = recordStream.readInt();

		recordLen -= 8; 

		if (recType != 0xf004) { 

			recordStream.skip(skipLen);
			return false;
		}

		recordLen -= skipLen;

		ShapeInfo groupInfo = readCellRecord(skipLen); 

		// every row needs at least one cell record of 8 or more bytes in the remaining data
		if (groupInfo.segmentCount <= 0 || groupInfo.segmentCount > recordLen / 8 + 1) { 

			if (contextItem != null) {

				DoorsRecord record = contextItem.getRecord();
				int val = contextItem.getTextAttrIndex();

				if (val >= 0 && val != Integer.MAX_VALUE) {

					record.setObject(0x1a, val, null);
				}

				val = contextItem.getShapeAttrIndex();

				if (val >= 0 && val != Integer.MAX_VALUE) {

					record.setObject(0x30, val, null);
				}

				contextItem = null;
			}

			return false; 
		}

		ArrayList infos = new ArrayList(); 

		int segmentCount = groupInfo.segmentCount; 

		Object[] buckets = new Object[segmentCount]; 

		for (int bi = 0; bi < groupInfo.segmentCount; ++bi) {

			buckets[bi] = new ArrayList(); 
		}

		ArrayList<ShapeInfo> zeroWidth = new ArrayList<ShapeInfo>(); 
		ArrayList<ShapeInfo> zeroHeight = new ArrayList<ShapeInfo>(); 
		ArrayList<ShapeInfo> others = new ArrayList<ShapeInfo>(); 

		DoorsDocument doc = context.getDocument();
		Workbook workbook = doc.getWorkbook(); 

		if (workbook == null) { 

			workbook = (Workbook) ReflectionHelper.createInstanceWithArgs("emo.ss1.WorkBook", new Object[] { doc });
			doc.setWorkbook(workbook);
		}

		SheetView sheet = workbook.addFTSheet(); 
		DoorsRecord record = sheet.getRecord();
		int sheetId = sheet.getSheetId(); 

		TableModel tableModel = TableFactory.createTableModel(); 
		
		tableModel.setStartRow(0); 
		tableModel.setStartCol(0); 
		tableModel.setSheetID(sheetId); 

		int savedIndex = context.addObject(89, tableModel); 

		handler.startEditing(true, record, (TextObject) contextItem.getDataObject());

		IntArrayList offsets = new IntArrayList();
		do {

			recordStream.skip(2);

			recType = recordStream.readUnsignedShort();
			skipLen = recordStream.readInt();
			recordLen -= 8;

			if (recType != 0xf004) { 

				recordStream.skip(skipLen);
				break;
			}

			recordLen -= skipLen;

			ShapeInfo info = readCellRecord(skipLen); 

			if (info != null) {

				infos.add(info); 

				if (info.shapeType == 1) { 

					placeInGroup(buckets, info); 

					updateSortedIndex(offsets, info.left);
					updateSortedIndex(offsets, info.right);
				} else if (info.shapeType == 0x14) { 

					if (info.width == 0) {

						zeroWidth.add(info); 

					} else if (info.height == 0) {

						zeroHeight.add(info); 

					} else {

						others.add(info); 
					}
				}
			}
		} while (recordLen > 0); 

		if (contextItem == null) { 
			
			infos.clear(); 
			zeroWidth.clear();
			zeroHeight.clear();
			others.clear();
			
			context.removeObject(89, savedIndex); 
			
			return false;
		}

		AttributeTable attrs = contextItem.getAttributeTable();
		int chartType = contextItem.getAttrId();

		int shapeSize = ChartAttributes.setBottomInset(attrs, chartType, 
			ChartAttributes.setRightInset(attrs, chartType, 
			ChartAttributes.setTopInset(attrs, chartType, 
			ChartAttributes.setLeftInset(attrs, chartType, 
			ChartAttributes.setAutoSize(attrs, chartType, 
			ChartAttributes.setResizeToFit(attrs, chartType, 
			ChartAttributes.setWordWrap(attrs, chartType, contextItem.getFlags(), true), true), false), 1.0f), 1.0f), 1.0f), 1.0f);

		contextItem.setTable(true); 
		contextItem.setFlags(shapeSize); 
		
		int fillFlags = FillAttrKit.resolve(attrs, contextItem.getStyleId(), contextItem.getFillIndex(), false);
		contextItem.setFillIndex(fillFlags); 
		int lineFlags = FillAttrKit.resolve(attrs, contextItem.getStyleId(), contextItem.getLineIndex(), false);
		contextItem.setLineIndex(lineFlags); 

		Vector<CellRange> spans = new Vector<CellRange>(); 

		TableCursor cursor = workbook.getLibSet();

		int[] colEdges = new int[segmentCount + 1]; 

		for (int bi = 0; bi < segmentCount; ++bi) {

			ArrayList bucket = (ArrayList) buckets[bi];

			if (bucket.size() <= 0) { 

				infos.clear(); 
				zeroWidth.clear();
				zeroHeight.clear();
				others.clear();
				
				context.removeObject(89, savedIndex); 
				
				return false;
			}

			colEdges[bi] = ((ShapeInfo) bucket.get(0)).top; 

			int bucketSize = bucket.size();

			for (int bj = 0; bj < bucketSize; ++bj) {

				if (colEdges[bi] > ((ShapeInfo) bucket.get(bj)).top) {

					colEdges[bi] = ((ShapeInfo) bucket.get(bj)).top;
				}
			}
		}

		colEdges[segmentCount] = ((ShapeInfo) ((ArrayList) buckets[segmentCount - 1]).get(0)).bottom;

		float scaleX = groupInfo.targetWidth / groupInfo.width;
		float scaleY = groupInfo.targetHeight / groupInfo.height;

		int b = 0; 

		while (b < segmentCount) {

			sheet.setRowAttribute(b, 0x3f8d, 1); 
			sheet.setRowAttribute(b, 0x3f84, (int) (TableUtils.roundToThousandth((colEdges[b + 1] - colEdges[b]) / ClassIdConstants.UNIT_SCALE) * 1000.0f * scaleY));
			b++;
		}

		int[] textEdges = offsets.toArray();
		int textCols = textEdges.length - 1;
		// one more column than there are gaps between the edges
		int colCount = textCols + 1;

		sheet.setCell(segmentCount, colCount, (CellAttribute) null, 1024);

		tableModel.setEndRow(segmentCount - 1); 
		tableModel.setEndCol(textCols);

		b = 0;

		while (b < textCols) {

			sheet.setColumnAttribute(b, 0x3f87, (int) (TableUtils.roundToThousandth((textEdges[b + 1] - textEdges[b]) / ClassIdConstants.UNIT_SCALE) * 1000.0f * scaleX));
			b++;
		}

		TextStyle style = new TextStyle(); 

		style.resetAll();

		style.setIndexedValue(1, -2); 
		style.setIndexedValue(2, -2);
		style.setIndexedValue(3, -2);
		style.setIndexedValue(4, -2);
		style.setIndexedValue(5, -2);
		style.setIndexedValue(6, -2);

		sheet.setDefaultStyle(cursor.indexOf(style)); 

		record.setAttribute(0xcb, 18, 0);
		record.setAttribute(0xcb, 19, ColorKit.defaultColor());
		record.setAttribute(0xcb, 20, 0.5f);

		record.setAttribute(0xcb, 21, 0);
		record.setAttribute(0xcb, 22, ColorKit.defaultColor());
		record.setAttribute(0xcb, 23, 0.5f);

		int lastCell = -1;
		for (int r = 0; r < segmentCount; ++r) {

			ArrayList bucket = (ArrayList) buckets[r]; 
			int bucketSize = bucket.size(); 

			int pos = 0; 

			for (int c = 0; c < colCount; ++c) { 

				int cellStyle; 

				int col;

				CellAttribute cellAttr = (CellAttribute) ReflectionHelper.createInstance("emo.ss1.Cell");

				if (c != textCols) { 

					sheet.putCell(r, c, cellAttr); 
					
					int spanCount = spans.size();
					boolean spanFound = false; 

					for (int i = 0; i < spanCount; ++i) {

						CellRange cellRange = spans.elementAt(i);

						if (r >= cellRange.getStartRow() && r <= cellRange.getEndRow() && c >= cellRange.getStartColumn() && c <= cellRange.getEndColumn()) {

							lastCell = sheet.getStyleIndex(cellRange.getStartRow(), cellRange.getStartColumn());
							spanFound = true;
							break;
						}
					}

					ShapeInfo info = null;

					if (!spanFound && pos < bucketSize) {

						info = (ShapeInfo) bucket.get(pos);

						if (info.left == textEdges[c]) {

							++pos;
						} else {

							info = null;
						}
					}

					if (info == null) { 

						sheet.setCellStyle(r, c, lastCell, 1024);
						col = c;
						cellStyle = -1;
						lastCell = -1;

					} else {

						if (info.blockStart != -1) {

							recordStream.seek(info.blockStart);
							handler.readUntil(info.blockEnd); 
							info.styleIndex = handler.getElementIndex(); 
						}

						cellStyle = info.styleIndex; 

						int spanHeight = colEdges[r + 1] - colEdges[r];

						int rowSpan = 0;

						if (info.height > spanHeight) {

							int heightLeft = info.height;

							for (int next = r; next < segmentCount; ++next) {

								heightLeft -= colEdges[next + 1] - colEdges[next];
								++rowSpan;

								if (heightLeft <= 0) {

									--rowSpan;
									break;
								}
							}
						}

						int colSpan = 0; 

						// the cell goes to the column whose left edge matches the shape
						col = c;

						for (int i = 0; i < textCols; ++i) {

							if (info.left == textEdges[i]) {

								col = i;

								int spanStep = textEdges[i + 1] - textEdges[i];

								if (info.width > spanStep) {

									int widthLeft = info.width;

									for (int next = i; next < textCols; ++next) {

										widthLeft -= textEdges[next + 1] - textEdges[next];
										++colSpan;

										if (widthLeft <= 0) {

											--colSpan;
											break;
										}
									}
								}
								break;
							}
						}

						style.resetAll();

						if (rowSpan != 0 || colSpan != 0) {

							spans.add(new CellRange(r, col, r + rowSpan, col + colSpan));
							style.hasIndent = true; 

							style.indent = true; 
						}

						ShapeInfo currentInfo = info;

						applyCellFormat(style, info, sheet, r, col, attrs, scaleX);
						applyBorderSide(style, findMatchingRange(zeroWidth, currentInfo, 1), 1);
						applyBorderSide(style, findMatchingRange(zeroHeight, currentInfo, 2), 2);
						applyBorderSide(style, findMatchingRange(zeroWidth, currentInfo, 3), 3);
						applyBorderSide(style, findMatchingRange(zeroHeight, currentInfo, 4), 4);
						applyBorderSide(style, findMatchingRange(others, currentInfo, 5), 5);
						applyBorderSide(style, findMatchingRange(others, currentInfo, 6), 6);

						sheet.setCellStyle(r, col, cursor.indexOf(style), 1024);
					}

				} else {

					sheet.setCell(r, textCols, cellAttr, 1024);

					handler.appendEmpty(); 
					cellStyle = handler.getElementIndex(); 
					col = textCols;
				}

				if (cellStyle != -1) {

					sheet.setCellAttribute(r, col, 0x7fc4, cellStyle);
				}
			}
		}

		handler.endEditing(savedIndex); 

		sheet.setMergedRanges(spans); 

		TableUtils.insertTable(handler.docModel, tableModel);

		for (int r = 0; r < segmentCount; ++r) { 

			ArrayList bucket = (ArrayList) buckets[r];
			int bucketSize = bucket.size();

			for (int pos = 0; pos < bucketSize; ++pos) {

				ShapeInfo info = (ShapeInfo) bucket.get(pos);

				if (info.extraStart != -1) { 

					recordStream.seek(info.extraStart);

					DocConvertUtil.readHeader(recordStream, handler.context.recordHeader);

					if (handler.context.recordHeader[1] == 0x1388) {

						DocConvertUtil.readHeader(recordStream, handler.context.recordHeader);

						if (handler.context.recordHeader[1] == 0x138a) {

							DocConvertUtil.readHeader(recordStream, handler.context.recordHeader);

							if (handler.context.recordHeader[1] == 0xfba) {

								recordStream.skip(handler.context.recordHeader[2]);

								DocConvertUtil.readHeader(recordStream, handler.context.recordHeader);

								if (handler.context.recordHeader[1] == 0x138b) { 

									handler.readTextBlock(); 
								}
							}
						}
					}

					recordStream.seek(info.extraEnd);
				}

				if (info.blockStart != -1) { 

					handler.setElement((ComposeElement) record.getObject(23, info.styleIndex));
					recordStream.seek(info.blockStart);

					readStyleRecord(info.blockEnd, (EditableObject) null); 
				}
			}
		}

		TableAttributes tableAttr = tableModel.getTableAttr();

		if (tableAttr == null) { 

			tableAttr = tableModel.createTableAttr();
		}

		tableAttr.setAutoResize(false); 
		tableModel.setTableAttr(tableAttr); 

		pageModel.addObject(contextItem);

		int zoom = pageModel.getType(); 
		
		if (zoom == 0 || zoom == 3 || zoom == 1 || zoom == 2) { 

			contextItem.setAutoFit(true); 
		}

		infos.clear(); 
		zeroWidth.clear();
		zeroHeight.clear();
		others.clear();

		contentInfo.putItemById(groupInfo.shapeId, contextItem); 

		return true;
	}

	private ShapeInfo readCellRecord(int recordLen) {

		int start = recordStream.getPosition() + recordLen; 

		recordStream.skip(2); 
		int recType = recordStream.readUnsignedShort();
		int recSize = recordStream.readInt();

		recordLen -= 8;

		ShapeInfo groupInfo = new ShapeInfo(); 
		ShapeStyle shapeStyle = new ShapeStyle(); 

		shapeStyle.reset(); 
		shapeStyle.setMode(mode); 
		groupInfo.lineInfo = shapeStyle; 

		firstRecord = true; 

		boolean isGroup = false; 

		while (recordLen > 0) {

			switch (recType) {

			case 0xf009:
			case 0xf00f: { 

				recordLen -= recSize;

				groupInfo.left = recordStream.readInt();
				groupInfo.top = recordStream.readInt();
				groupInfo.right = recordStream.readInt();
				groupInfo.bottom = recordStream.readInt();

				groupInfo.width = groupInfo.right - groupInfo.left;
				groupInfo.height = groupInfo.bottom - groupInfo.top;

				break;
				}
				
			case 0xf00a: { 

				recordLen -= recSize;

				readShapeHeader();

				isGroup = BitUtil.isSet(recordAttrs[3], 0);
				boolean isChild = BitUtil.isSet(recordAttrs[3], 1);

				groupInfo.shapeType = recordAttrs[1];
				groupInfo.shapeId = recordAttrs[2];

				if (isGroup) {

					DoorsRecord owner = context;

					contextItem = new ShapeEntity(owner, new TextObject(owner, 14), 1, null, null);
					contextItem.setGroup(true);
					contextItem.setShapeId(recordAttrs[2]);

					applyShapeFormat(contextItem, false, false);
					ShapeUtil.initShape(contextItem);

					contextItem.setImported(true);
					contextItem.setFixed(true);

				} else if (isChild) {

					groupInfo.flipHorizontal = BitUtil.isSet(recordAttrs[3], 6);
					groupInfo.flipVertical = BitUtil.isSet(recordAttrs[3], 7);
				}

				break;
				}
				
			case 0xf00b:
			case 0xf122: { 

				recordLen -= recSize;

				parseShapeRecords(recSize, false, shapeStyle, null, false);

				if (groupInfo.shapeType == 0 && shapeStyle.arrayDataSize > 0) {

					// the array holds a 6-byte header followed by 4-byte entries
					groupInfo.segmentCount = (shapeStyle.arrayDataSize - 6) / 4;

					if (shapeStyle.arrayDataType == 3) {

						if (contextItem != null) {

							contextItem.setTableStyle(21);
						}
					}
				}

				break;
				}
				
			case 0xf00d: { 

				recordLen -= recSize;

				groupInfo.blockStart = recordStream.getPosition();
				groupInfo.blockEnd = groupInfo.blockStart + recSize;

				recordStream.skip(recSize);

				break;
				}
				
			case 0xf010: { 

				recordLen -= recSize;

				if (isGroup && contextItem != null) {

					readCoordinates(false, null, recSize, contextItem, groupInfo);

				} else {

					recordStream.skip(recSize);
				}

				break;
				}
				
			case 0xf011: { 

				recordLen -= recSize;

				int end = recordStream.getPosition() + recSize;

				if (isGroup) {

					if (clientDataReader == null) {

						clientDataReader = new ClientDataReader(recordStream);

					} else {

						clientDataReader.setStream(recordStream);
					}

					if (groupInfo.segmentCount > 0) {

						clientDataReader.read(pageModel, handler, contextItem, recordAttrs, recSize, items, shapeStyle);
					}

				} else {

					groupInfo.extraStart = recordStream.getPosition();
					groupInfo.extraEnd = groupInfo.blockStart + recSize;
				}

				recordStream.seek(end);

				break;
				}

			default: {

				recordLen -= recSize;
				recordStream.skip(recSize);

				break;
				}
			}

			recordStream.skip(2);
			recType = recordStream.readUnsignedShort();
			recSize = recordStream.readInt();
			recordLen -= 8;
		}

		recordStream.seek(start);

		return groupInfo; 
	}

	private void readShapeHeader() {

		// steps back to the record header to take the shape type from its instance field
		recordStream.seek(recordStream.getPosition() - 8); 

		int shapeType = (recordStream.readUnsignedShort() & 0xfff0) >> 4;

		if (shapeType == 0x12) { 

			shapeType = 59;
		} else if (shapeType == 0x18) {

			shapeType = 136;
		}

		if (recordAttrs == null) {

			recordAttrs = new int[4]; 

		} else {

			Arrays.fill(recordAttrs, 0);
		}

		recordAttrs[0] = ShapeUtil.mapShapeType(shapeType, mode);

		if (mode == 3 && shapeType >= 700) { 

			shapeType = 1;
		}

		recordAttrs[1] = shapeType;

		recordStream.skip(2); 
		recordStream.skip(4); 

		recordAttrs[2] = recordStream.readInt();
		recordAttrs[3] = recordStream.readInt();
	}

	private void readConnectorRule() {

		recordStream.skip(4); 

		int leftId = recordStream.readInt(); 
		int rightId = recordStream.readInt(); 
		int shapeId = recordStream.readInt(); 
		int startVal = recordStream.readInt(); 
		int endVal = recordStream.readInt(); 

		EditableObject shape = contentInfo.getItemById(shapeId); 

		if (shape == null) { 

			return;
		}

		ShapeObject baseShape = shape.getShape(); 

		if (baseShape == null) { 

			return;
		}

		int type = baseShape.getShapeType();

		if (type < 0x20 || type > 0x28) { 

			return;
		}

		EditableObject leftShape = contentInfo.getItemById(leftId); 
		EditableObject rightShape = contentInfo.getItemById(rightId); 

		Object pathData = shape.getPathData();

		if (pathData == null && mode == 1) { 

			if (chartData != null) {

				if (chartData.shapeLoader.fontNames == null) {

					chartData.shapeLoader.fontNames = new HashMap<>();
				}

				chartData.shapeLoader.fontNames.put(shape.getId(), new int[] { leftShape == null ? -1 : leftShape.getIndex(), rightShape == null ? -1 : rightShape.getIndex(), startVal, endVal });
			}
			
		} else {

			ElbowConnector connector = (ElbowConnector) baseShape;

			if (leftShape == null) {

				connector.connectStart(shape, null, false);

			} else {

				ShapeObject leftBase = leftShape.getShape();

				int leftType = leftShape.getObjectType();

				boolean setLeft = false; 

				if (leftType == 0 || leftType == 0x14) { 

					if (leftBase instanceof AnimationObject) { 

						if (startVal + 1 > ((AnimationObject) leftBase).getSiteCount()) { 

							connector.connectStart(shape, null, false);
							setLeft = true;
						}
					}
				}

				if (!setLeft) { 

					connector.connectStart(shape, leftShape, false);
				}
			}

			connector.connectEnd(shape, rightShape, false);

			if (startVal == -1 && leftShape != null) { 

				connector.connectStart(shape, null, false);

			} else {

				connector.setStartSite(startVal);
			}

			if (endVal == -1 && rightShape != null) {

				connector.connectEnd(shape, null, false);

			} else {

				connector.setEndSite(endVal);
			}
		}
	}

	private void readAdjustValues() {

		StringBuffer text = new StringBuffer();
		int count = recordStream.readUnsignedShort(); 

		recordStream.skip(4); 

		for (int k = 0; k < count; k++) {

			text.append(","); 
			text.append(recordStream.readInt() / 65536); 
		}

		if (text.length() > 1) {

			currentObject.getShape().setGeometryValue(5, text.substring(1).toString()); 
		}
	}

	private void readVertices() {

		StringBuffer text = new StringBuffer();
		int count = recordStream.readUnsignedShort(); 

		recordStream.skip(4); 

		for (int k = 0; k < count * 2; k += 2) {

			int value = recordStream.readInt(); 

			// a high word of 0x8000 marks a reference instead of a plain value
			if ((value >> 16 & 0xffff) == 0x8000) { 
				
				value -= 0x80000000;
				text.append(";@");
				
			} else {
				
				text.append(";");
			}
			
			text.append(value); 

			value = recordStream.readInt(); 

			if ((value >> 16 & 0xffff) == 0x8000) { 
				
				value -= 0x80000000;
				text.append(",@");
				
			} else {
				
				text.append(",");
			}

			text.append(value); 
		}

		if (text.length() > 1) {

			currentObject.getShape().setGeometryValue(4, text.substring(1).toString()); 
		}
	}

	private void readTextRect() {

		StringBuffer text = new StringBuffer();
		recordStream.skip(6);

		for (int k = 0; k < 4; k++) {

			int value = recordStream.readInt();

			if ((value >> 16 & 0xffff) == 0x8000) { 

				value -= 0x80000000;
				text.append(",@");

			} else {

				text.append(",");
			}

			text.append(value);
		}

		if (text.length() > 1) {

			currentObject.getShape().setGeometryValue(3, text.substring(1).toString());
		}
	}

	private int[] readPointArray() {

		int total = recordStream.readUnsignedShort(); 

		total *= 2; 

		recordStream.skip(2); 

		int elemSize = recordStream.readUnsignedShort();

		int width = elemSize == 0xfff0 ? 4 : elemSize; 

		int[] values = new int[total]; 

		int idx = 0; 

		if (width == 4) { 

			for (; idx < total; idx++) {

				values[idx] = recordStream.readUnsignedShort(); 
			}

		} else { 

			for (; idx < total; idx++) { 

				values[idx] = recordStream.readInt(); 
			}
		}

		return values; 
	}
	
	private void readShapeIds() {

		int count = recordStream.readInt();
		recordStream.skip(4);

		for (int idx = 0; idx < count; idx++) {

			int shapeId = recordStream.readInt();
			EditableObject shape = contentInfo.getItemById(shapeId);

			if (shape != null) {
				
				shape.refresh(null, true); 

				if (shape.getKind() == 3) { 
					
					((ChartObject) shape.getDataObject()).setChanged(true); 
				}
			}
		}
	}
}
