package emo.fc.convert;

import emo.i.build.DataStream;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.api.sheet.BaseTableView;
import emo.style.FormulaToken;
import emo.api.sheet.RangeModel;
import emo.api.sheet.Workbook;
import emo.style.PictureObject;
import emo.base.RangeRef;
import emo.attr.ShapeStyleAttr;
import emo.chart.attr.ChartObject;
import emo.commonkit.ShapeUtils2;
import emo.commonkit.link.FileLink;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import app.shape.edit.ObjectEditor;
import app.shape.edit.ObjectRotator;
import emo.drawing.shape.GroupShape;
import emo.drawing.shape.GroupShape2;
import emo.drawing.shape.ObjectContainer;
import emo.drawing.shape.ShapeObject;
import emo.fc.compound.CompoundDocument;
import emo.fc.biff.WorkbookLoader;
import emo.fc.para.FileUtil2;
import emo.fc.para.ParaAttributes;
import emo.ole.embed.EmbeddedPicture;
import emo.pg.model.group.ShapeGroup2;
import emo.ss.link.CellRangeLink;
import emo.ss.model.data.RangeObject;
import emo.ss.autoshape.AutoShapeManager;
import emo.system.link.paste.LinkHandler;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.WPDocument;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Parses drawing and embedded object records.
 */
public class RecordParser {

	private DoorsRecord context;
	private ShapeGroup2 pageModel;
	private boolean autoFlag;
	private EditableObject currentShape;
	private BaseTableView appContext;
	private RecordDecoder handler;
	private WorkbookLoader chartData;
	private String lastText;
	private String label;
	private WPDocument wpDocument;
	private CompoundDocument attrCache;
	private int bookmark;
	private WPDocument targetDocument;
	private FileContext contentInfo;
	private HashMap<Integer, RecordHeader> entries;
	// target of the parsed shapes: 1 spreadsheet, 2 word processor, 3 presentation
	private byte mode = -1;
	private ChartObject chartObject;
	private int chartIndex = -1;
	private DataStream cellReader;
	private IntHashtable2 context2;
	private int kind;
	private boolean formControl;
	private boolean hasChart;
	private boolean hasSheetLink;
	private int counter;
	private DataStream recordStream;
	private ParaAttributes documentBuilder;

	private GroupShape readShapeGroup(int size, Bounds attrs, boolean nested) throws IOException {

		int shapeCount = 0;

		recordStream.truncate(2);
		int id = recordStream.readInt();
		int length = recordStream.readUnsignedByte();

		size = size - 8 - length;

		ArrayList list = new ArrayList();
		FileLink link = null;
		GroupShape result = null;
		RecordHeader header = null;

		do {
			switch(id){
			case 0xF004: // shape container
				FileLink link2 = parseRecord(length, attrs, false);
				if(link == null) {
					link = link2;
				}

				if (attrs.isGroup && currentShape.getType() == 21) {
					break;
				}

				if (currentShape != null && ! currentShape.isHidden()) {
					list.add(currentShape);
				}
				break;
			case 0xF003: // nested group container
				GroupShape res = readShapeGroup(length, new Bounds(), true);
				if(res != null) list.add(res);
				break;
			default:
				recordStream.truncate(length);
				break;
			}


			if(size > 0){
				recordStream.truncate(2);
				id = recordStream.readInt();
				length = recordStream.readUnsignedByte();
				size -= 8; size -= length;
			}else break;

		} while (true);


		shapeCount = list.size();
		if(attrs.isGroup){
			ObjectContainer container = attrs.group;
			result = container;
			if(mode == 1){
				result.setSourceType(0);
			}else if(mode == 2){
				result.setSourceType(1);
			}else if(mode == 3){
				result.setSourceType(2);
			}
			for(int i = 0; i < shapeCount; i++){
				container.addChild((EditableObject)list.get(i), false);
			}
			container.setBatchMode(true);
			result.setSelectable(false);
		}else{
			if(shapeCount == 0) return null;
			result = new GroupShape2(context, shapeCount, null);
			result.setNewGroup(true);
			int[] ids = result.getChildIds();
			int zOrder = ShapeUtils2.maxZOrder;
			for(int i = 0; i < shapeCount; i++){
				EditableObject pa = (EditableObject)list.get(i);
				ObjectEditor.setLevelInfo(pa, zOrder, false);
				ids[i] = pa.getId();
			}
			ShapeUtils2.maxZOrder++;
			applyShapeFormat(result, false, false);
			ShapeUtil.applyDefaultOthers(result);

			if(link != null) result.setLink(link);
		}

		result.setShapeId(attrs.shapeId);
		contentInfo.putItemById(attrs.shapeId, result);
		if(attrs.flipH){
			result.setFlippedH(true);
		}
		if(attrs.flipV){
			result.setFlippedV(true);
		}

		if(mode == 1){
			if(attrs.properties.locked){
				result.setLockMode(1);
			}
			if(hasChart == false){
				((AutoShapeManager)appContext.getShapeManager()).addShape(result, false);
			}else{
				chartObject.getShapeLayer().addShape(result, false);
			}
		}else if(mode == 2){
			if(this.entries != null){
				header = entries.get(attrs.shapeId);
				if(header != null){
					applyStyle(result, header, attrs.properties, false);
					result.setCoordinateState((byte) 1);
				}
			}

			int level = AuxSheetUtil.nextLevel(context, 49);
			AuxSheetUtil.addObject(targetDocument, context, 49, level, result);
			result.setLevel(level);

			result.setSourceType(1);

			if(attrs.properties.hyperlink != null){
				result.setHyperlink(attrs.properties.hyperlink);
				result.setLinkActive(false);
			}
		}else if(mode == 3 && pageModel != null){
			if(attrs.properties.locked){
				result.setLockMode(1);
			}
			if(nested){ // nested group goes directly to the page model
				result.setPageModel(this.pageModel);
				result.setSourceType(2);
				int id1 = context.addItem(49, result);
				result.setLevel(id1);
				result.setShapeId(id1);
			}else{
				pageModel.addShape(result);
				if(result != null) {
					int zoomState = pageModel.getZoom();
					if(zoomState == 0 || zoomState == 3 || zoomState == 1 || zoomState == 2){
						result.setScaleFixed(true);
					}
				}
			}
		}
		for(int i = 0; i < shapeCount; i++){
			EditableObject pa = (EditableObject)list.get(i);
			pa.setParent((Object) result);
			if(this.mode == 1){
				if(hasChart == false){
					((AutoShapeManager)appContext.getShapeManager()).removeId(pa.getId());
				}else{
					chartObject.getShapeLayer().removeId(pa.getId());
				}
			}
		}

		result.setVisibility(attrs.properties.hidden ? 1 : 0);

		result.setStyle(attrs.properties.style);

		result.setChildBounds(attrs.childLeft, attrs.childTop, attrs.childRight, attrs.childBottom, true);
		if(nested == true || mode != 1){
			result.setBounds(attrs.left, attrs.top, (attrs.right - attrs.left), (attrs.bottom - attrs.top));
		}else{
			if(hasChart){
				result.setChartLeft(attrs.left / 4000f);
				result.setChartTop(attrs.top / 4000f);
				result.setChartRight(attrs.right / 4000f);
				result.setChartBottom(attrs.bottom / 4000f);
			}else if(chartData != null){
				if(chartData.shapeLoader.boundsMap == null){
					chartData.shapeLoader.boundsMap = new HashMap<>();
				}
				chartData.shapeLoader.boundsMap.put(attrs.shapeId, attrs);
			}
		}
		if(attrs.isGroup){
			((ObjectContainer)result).setBatchMode(false);
			result.restored = true;
		}

		if(label != null && label.length() > 0 && result != null){
			result.setName(label);
		}

		if((nested == true || mode != 1) && (attrs.flipH || attrs.flipV) ){
			ObjectRotator.mirrorAcrossCenter(result, attrs.flipH, attrs.flipV);
		}

		// 75 means no pending anchor mode
		if(attrs.isGroup && contentInfo.pendingAnchorMode != 75){
			result.setAnchorMode(contentInfo.pendingAnchorMode);
			contentInfo.pendingAnchorMode = 75;
		}
		return result;
	}

	private void ignoreData(byte[] data){
	}

	private boolean readObjectData(int[] idata, int offset){
		cellReader.setFlags(offset + 2);
		int remaining = cellReader.readInt();
		int end = cellReader.getPosition() + remaining;

		kind = 0;

		HashMap<String, Object> hashMap = null;
		boolean found = false;
		String linkedName = null;
		int objectMode = 0;
		String linkPos;

		do{
			int id = cellReader.readRecordId();
			int recSize = cellReader.readInt();
			if(recSize < 0){
				break;
			}
			remaining = remaining - 4;

			switch(id){
			case 0:
			case 0x100:
			case 0x200:
			case 0x300:
			case 0x500:
			case 0x600:
			case 0x700:
				cellReader.truncate(recSize);
				break;

			case 0x400:
				{
					int start = cellReader.getPosition();
					if(recSize > 9 && cellReader.readInt() == 7){
						cellReader.truncate(7);
						int index = cellReader.readByte();
						if(index >= 1 && appContext != null){
							DoorsRecord doorsSheet = appContext.getBook().getDoorsSheet(0);
							index--;
							Object value = doorsSheet.getItem(17, index);
							if(value instanceof String){
								linkedName = (String) value;
							}
						}
					}
					cellReader.setFlags(start + recSize);
					if(!found || linkedName == null || currentShape == null || currentShape.getContent() == null
							|| currentShape.getContent().getContentType() != 8){
						lastText = linkedName;
					}
					break;
				}

			case 0x800:
				objectMode = (cellReader.readShort() & 8) >>> 3;
				break;

			case 0x900:
				{
					int start = cellReader.getPosition();
					int headerSize = cellReader.readInt();
					int dataSize = -1;
					int nameFlag = -1;
					boolean emptyName = false;
					int dataOffset = -1;
					if(headerSize + 2 == recSize){
						// reference to a cell range
						int formulaSize = cellReader.readInt();
						if(formulaSize + 4 + 2 <= headerSize){
							cellReader.truncate(4);
							LinkHandler linker = null;
							String tableName = null;
							int tableId = 0, colLeft = 0, rowStart = 0, colRight = 0, rowEnd = 0;
							try{
								FormulaToken token = chartData.styleReader.getFormula(formulaSize);
								if(token != null){
									RangeRef[] items = appContext.resolveRanges(token, 0, 0);
									if(items != null && items.length > 0){
										colLeft = items[0].startCol;
										rowStart = items[0].startRow;
										colRight = items[0].endCol;
										rowEnd = items[0].endRow;

										if(colRight < 0) colRight = colLeft;
										if(rowEnd < 0) rowEnd = rowStart;

										Workbook workbook = appContext.getModel().getWorkbook();
										tableId = appContext.getActiveSheetId();
										if(items[0].sheetName.length() > 0){
											tableId = workbook.getSheetID(items[0].sheetName);
										}
										tableName = workbook.getBookName();
										linker = new CellRangeLink(tableName, tableId, colLeft, rowStart, colRight, rowEnd);
									}
								}
							}catch(Exception e){
							}
							if(linker != null){
								try{
									linker.setType(9);
									RangeModel object = new RangeObject(tableName, tableId, colLeft, rowStart, colRight, rowEnd);
									object.setLink(linker);
									object.setLinked(true);
									currentShape = new ShapeObject(context, (SolidObjectEditor) object, 75, null, null);
									currentShape.setObjectType(9);
									found = true;
								}catch(Exception e){
								}
							}
						}
						cellReader.setFlags(start + recSize);
					}else if(recSize > 16){
						int nameEnd = cellReader.getPosition() + headerSize;
						cellReader.truncate(12);
						short cch = cellReader.readShort();
						String objName = cellReader.readStringAt(cch, cellReader.readStatus());
						cellReader.setFlags(nameEnd);
						dataOffset = cellReader.readUnsignedByte();
						emptyName = "".equalsIgnoreCase(objName);

						if(dataOffset > -1 && objName != null && objName.length() > 0){
							nameFlag = 1;
						}else nameFlag = -1;

						if(nameFlag != -1){
							dataSize = cellReader.readUnsignedByte();
						}else dataSize = -1;

						if(dataOffset != -1 && kind == 8 && cellReader.getPosition() + 8 < start + recSize){
							cellReader.truncate(4);
							cellReader.readInt();
							int formulaSize = cellReader.readInt();
							cellReader.truncate(4);
							try{
								FormulaToken token = chartData.styleReader.getFormula(formulaSize);
								if(token != null){
									RangeRef[] items = appContext.resolveRanges(token, 0, 0);
									if(items != null && items.length > 0){
										String cellValue = items[0].toString();
										if(cellValue != null){
											cellValue.length();
										}
									}
								}
							}catch(Exception e){}
						}

						cellReader.setFlags(start + recSize);
					}else if(recSize == 16){
						cellReader.truncate(8);
						cellReader.truncate(6);
						dataOffset = 0;
					}else{
						cellReader.truncate(recSize - 2);
					}

					if(dataOffset != -1){
						if((idata[3] >>> 4 & 0x0f) == 1 && idata[0] == 0 || idata[1] == 201 && emptyName || recSize == 16){
							String templateFileName;
							try{
								templateFileName = chartData.getFormatCache().extractObject(attrCache, dataOffset, emptyName ? -5 : 5);
							}catch(Exception e){
								ShapeUtil.handleException(e);
								templateFileName = null;
							}
							if(templateFileName != null){
								if(emptyName){
									EditableObject obj = ShapeUtil.loadTemplateObject(templateFileName, this.context, 12, null);
									if(obj != null)
										currentShape = obj;
									else {
										currentShape = new ShapeObject(context, new PictureObject(), idata[1], null, null);
										currentShape.setObjectType(0);
									}
								}else{
									EmbeddedPicture po = new EmbeddedPicture();
									po.setFilePath(templateFileName);
									po.setMode(objectMode);
									currentShape = new ShapeObject(context, po, idata[1], null, null);
									currentShape.setObjectType(17);
								}
								found = true;
							}else if(dataSize <= 0){
								currentShape = new ShapeObject(context, new PictureObject(), idata[1], null, null);
								currentShape.setObjectType(0);
								found = true;
							}
						}

						if(found == false && kind == 8){
							if(nameFlag != -1 && contentInfo.getDataStream() != null){
								try{
									DataStream stream = contentInfo.getDataStream();
									int fileSize = stream.available();
									if(dataOffset >= 0 && dataSize != 0 && dataOffset + dataSize <= fileSize){
										stream.setFlags(dataOffset);
										String tmpPath = FileUtil2.createTempPathInFcDir(".bin");
										byte[] strBytes = new byte[dataSize];
										stream.readBytes(strBytes, 0, dataSize);
										FileOutputStream fos = new FileOutputStream(tmpPath);
										fos.write(strBytes);
										fos.close();
									}
								}catch(Exception err){}
							}
							currentShape = new ShapeObject(context, new PictureObject(), 75, null, null);
							currentShape.setObjectType(0);
							found = true;
						}
					}
					break;
				}

			case 0xA00:
			case 0xB00:
			case 0xD00:
			case 0x1000:
			case 0x1100:
				cellReader.truncate(recSize);
				break;

			case 0xC00:
				{
					if(hashMap == null){
						cellReader.truncate(recSize);
						break;
					}
					cellReader.truncate(4);
					int value = cellReader.readInt();
					if(kind == 16){
						hashMap.put("value", (double) value);
					}else{
						hashMap.put("value", value);
					}
					int minimum = cellReader.readInt();
					if(kind == 16){
						hashMap.put("minimumValue", minimum);
					}else if(kind == 17){
						hashMap.put("minimum", minimum);
					}
					int maximum = cellReader.readInt();
					if(kind == 16){
						hashMap.put("maximumValue", maximum);
					}else if(kind == 17){
						hashMap.put("maximum", maximum);
					}
					int increment = cellReader.readInt();
					if(kind == 16){
						hashMap.put("increment", increment);
					}else if(kind == 17){
						hashMap.put("unitIncrement", increment);
					}
					cellReader.truncate(recSize - 12);
					break;
				}

			case 0xE00:
				if(kind != 16 && kind != 17 && kind != 18 && kind != 20){
					cellReader.truncate(recSize);
					break;
				}
				linkPos = readFormulaText(recSize, cellReader.getPosition());
				if(hashMap != null && linkPos != null)
					hashMap.put("linkedCell", linkPos);
				break;

			case 0xF00:
				cellReader.truncate(4);
				autoFlag = (cellReader.readShort() & 1) != 0;
				cellReader.truncate(recSize - 6);
				break;

			case 0x1200:
				if(kind != 11 && kind != 12){
					cellReader.truncate(recSize);
					break;
				}
				if(cellReader.readShort() == 0){
					if(hashMap != null) hashMap.put("selected", Boolean.FALSE);
				}else if(hashMap != null) hashMap.put("selected", Boolean.TRUE);
				cellReader.truncate(recSize - 2);
				break;

			case 0x1300:
				{
					cellReader.truncate(2);
					if(kind == 20){
						String fillRange = readFormulaText(-1, -1);
						cellReader.truncate(2);
						if(cellReader.readByte() != 0 && fillRange == null){
							hasSheetLink = false;
						}
						String rowCount = Integer.toString(cellReader.readShort());
						if(hashMap != null){
							if(fillRange != null)
								hashMap.put("listFillRange", fillRange);
							if(rowCount != null)
								hashMap.put("maximumRowCount", rowCount);
						}
					}else if(kind == 18){
						String fillRange = readFormulaText(-1, -1);
						if(fillRange != null){
							cellReader.truncate(5);
						}else{
							cellReader.setFlags(cellReader.getPosition() - 2);
						}
						short flags = cellReader.readShort();
						if(hashMap != null){
							if(fillRange != null)
								hashMap.put("listFillRange", fillRange);
							hashMap.put("selectionMode", (0xffff & flags) >> 4);
						}
					}else{
						cellReader.truncate(14);
					}
					// this record ends the object data
					remaining = -1;
					continue;
				}

			case 0x1400:
				linkPos = readFormulaText(recSize, cellReader.getPosition());
				if(hashMap != null && linkPos != null)
					hashMap.put("linkedCell", linkPos);
				break;

			case 0x1500:
				{
					int start = cellReader.getPosition();
					kind = cellReader.readInt();
					int objectId = cellReader.readInt();
					formControl = (0x10 & cellReader.readInt()) != 0;

					if(kind == 25){
						if(idata[1] == 202)
							idata[1] = 1;
						currentShape = new ShapeObject(context, 10, idata[1], null, null);
						if(chartData.commentHolder != null){
							if(chartData.commentHolder.shapeMap == null){
								chartData.commentHolder.shapeMap = new HashMap<>();
								chartData.commentHolder.shapeList = new Vector<>();
							}
							chartData.commentHolder.shapeMap.put(objectId, currentShape);
							chartData.commentHolder.shapeList.add(currentShape);
						}
						found = true;
					}else if(kind == 5){
						chartIndex = context.addAttributes(new ShapeStyleAttr[]{});
						currentShape = new ShapeObject(context, new ChartObject(context, chartIndex), 1, null, null);
						currentShape.setObjectType(3);
						if(idata[0] == 0)
							idata[0] = 1;
						found = true;
					}else if(kind == 20){
						hashMap = new HashMap<>();
						hashMap.put("name", "ComboBox");
						hashMap.put("formMode", true);
					}
					cellReader.setFlags(start + recSize);
					break;
				}

			default:
				cellReader.setFlags(cellReader.getPosition() - 4);
				break;
			}
			remaining = remaining - recSize;
		}while(remaining >= 0);

		cellReader.setFlags(end);

		return found;
	}

	private int findValueRecord(int length){
		int id = recordStream.getPosition();// record start offset
		while(length > 0){
			int headerSize = recordStream.readInt();
			int val = recordStream.readInt();
			int recSize = recordStream.readUnsignedByte();
			length = length - 8;

			if(val == 3011){
				recordStream.truncate(4);
				int val1 = recordStream.readStatus();
				recordStream.setFlags(id);
				return val1;
			}
			if((headerSize & 0x0f) != 0x0f){// container records are entered, others skipped
				length = length - recSize;
				recordStream.truncate(recSize);
			}
		}
		recordStream.setFlags(id);
		return -1;
	}

	private static int mapTypeCode(int msVal, int msValType){
		switch(msVal){
		case 3:
			return 6;
		case 10:
			return 5;
		case 42:
			return 2;
		case 12:
			return 2;
		case 13:
		case 17:
			return 0;
		case 14:
		case 18:
			return 1;
		case 15:
			return 6;
		case 16:
			return 5;
		case 19:
		case 49:
			return msValType;
		}
		if(msValType == 0)
			return 0;
		else if(msValType == 1)
			return 1;
		return 4;
	}

	private void skipRecords(int len){
		if(recordStream.getPosition() >= recordStream.available())
			return;

		int lastPos  = recordStream.getPosition() + len;
		int id = -1;
		int headerSize = -1;
		do{
			recordStream.truncate(2);
			id = recordStream.readInt();
			headerSize = recordStream.readUnsignedByte();
			len -= (headerSize + 8);
			if(id != 0xF012){
				recordStream.truncate(headerSize);
			}else{
				applyChartLink();
			}
		}while(len > 0);

		recordStream.setFlags(lastPos);
	}

}
