package emo.fc.d.charfmt;

import emo.commonkit.font.FontNameUtil;
import emo.commonkit.link.FileLink;
import app.doors.DoorsRecord;
import emo.i.build.BuildStore;
import emo.i.build.DataStream;
import emo.editor.control.EditableObject;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Paragraph;
import emo.fc.compound.CompoundFileWriter;
import emo.fc.compound.DirEntry;
import emo.fc.convert.DrawingWriter;
import emo.fc.convert.ShapeUtil;
import emo.fc.para.CellUtil;
import emo.fc.para.FileUtil2;
import emo.main.MainControl;
import emo.style.IntArrayList;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;

import java.io.File;
import java.io.IOException;
import java.text.Bidi;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class TableWriter implements BuildStore {
	private boolean inlinePictureMarked;
	private int baseOffset;
	private int stackCount;
	private FieldEntry current;
	private Vector<FieldEntry> stack;
	private IntArrayList lengthStream;
	private IntArrayList markerStream;
	DrawingWriter dataWriter;
	private Vector<String> bookmarkNames;
	private IntArrayList lastMarker;
	private Hashtable<Long, Long> idMap;
	private Vector<Long> freeIds;
	private EditableObject[] shapes;
	private boolean inHyperlink;
	private FileLink currentLink;
	private boolean linkMarksPending;
	private String documentPath;
	private DataStream oleStream;
	private DataStream objInfoStream;
	private DataStream linkInfoStream;
	private Vector<Long> linkStartPositions;
	private Vector<Long> columnIds;
	protected DoorsRecord documentModel;
	private boolean atBlockEnd;
	private int shapeIndex;
	private Vector<EditableObject> bookmarks;
	private Vector<EditableObject> altFields;
	private ArrayList<Long> bookmarkPositions;
	private IntArrayList bookmarkMap;
	private ArrayList<Long> altPositions;
	private IntArrayList altBlocks;
	private boolean mainStory;
	private boolean backFlag;
	private boolean busy;
	private int[] autoshapeIds;
	private int autoshapeCount;
	private CompoundFileWriter compoundFile;
	private boolean ignoreRotation;
	private WPDocument document;
	private AttributeStyleManager fieldModel;
	private TextWriter textWriter;
	private RecordWriter buffer;
	private CharFormatEncoder layoutState;
	private DirEntry dirEntry;
	private int maxSize = 1048576;

	// Writes the anchor character or the SHAPE field of the drawing object stored at the given index.
	private void writeShapeAnchor(Paragraph paragraph, int index) {
		try {
			Object obj = documentModel.getObject(49, index);
			if (obj != null) {
				EditableObject shape = (EditableObject) obj;
				if (shape.getParentGroup() != null) {
					return;
				}
				int shapeType = shape.getShapeType();
				if (autoshapeIds == null) {
					return;
				}
				int scanIndex = 0;
				boolean found;
				while (true) {
					if (scanIndex >= autoshapeCount) {
						found = false;
						break;
					}
					if (autoshapeIds[scanIndex] == index) {
						found = true;
						break;
					}
					scanIndex++;
				}
				if (!found && shapeType != 2006 && shapeType != 9 && shapeType != 13) {
					return;
				}
				int pos = textWriter.getPosition();
				int shapeId = shape.getShapeId();
				if (shapeType > 10000) {
					shapeType = 0;
				}
				if (shape.getLayoutType() != 6) {
					if (busy) {
						return;
					}
					if (mainStory) {
						bookmarks.addElement(shape);
						bookmarkPositions.add(Long.valueOf((pos - 1536) / 2));
						bookmarkMap.append(shapeId);
					} else if (backFlag) {
						altFields.addElement(shape);
						altPositions.add(Long.valueOf((pos - 1536) / 2 - baseOffset));
						altBlocks.append(shapeId);
					}
					switch (shapeType) {
						case 0:
						case 1:
						case 2:
						case 7:
						case 8:
						case 18:
						case 24:
						case 28:
						case 31:
						case 32:
							textWriter.writeCharCode(8);
							layoutState.baseCode = 0;
							layoutState.writeParagraphRecord(paragraph, pos, pos + 2, 1);
							break;
						case 3:
						case 4:
						case 5:
						case 6:
						case 9:
						case 11:
						case 12:
						case 13:
						case 14:
						case 15:
						case 16:
						case 17:
						case 19:
						case 20:
						case 21:
						case 22:
						case 27:
						case 35:
						case 1001:
							textWriter.writeCharCode(8);
							layoutState.baseCode = 0;
							layoutState.writeParagraphRecord(paragraph, pos, pos + 2, 2);
							break;
						default:
							break;
					}
					return;
				}
				switch (shapeType) {
					case 2:
						textWriter.writeCharCode(1);
						layoutState.baseCode = buffer.position();
						layoutState.writeParagraphRecord(paragraph, pos, pos + 2, 5);
						dataWriter.writeShape(shape, buffer.getStream());
						return;
					case 1:
						if (busy) {
							return;
						}
						if (shape.getRotation() == 0.0F && ShapeUtil.getShapeKind(shape) == 3) {
							textWriter.writeCharCode(1);
							layoutState.baseCode = buffer.position();
							layoutState.writeParagraphRecord(paragraph, pos, pos + 2, 5);
							dataWriter.writeInlineShape(shape, layoutState.baseCode, buffer.getStream(), false);
							return;
						}
						writeFieldCode(paragraph, " SHAPE \\* MERGEFORMAT ", shape, 95);
						return;
					case 7:
					case 18:
					case 21:
					case 22:
					case 28:
						if (busy) {
							return;
						}
						writeFieldCode(paragraph, " SHAPE \\* MERGEFORMAT ", shape, 95);
						return;
					case 15:
					case 27:
						if (busy) {
							return;
						}
						if (shape.getRotation() != 0.0F) {
							writeFieldCode(paragraph, " SHAPE \\* MERGEFORMAT ", shape, 2);
							return;
						}
						writeObjectField(shape, true, paragraph);
						return;
					case 0:
					case 8:
					case 24:
					case 31:
					case 32:
						break;
					default:
						if (busy) {
							return;
						}
						writeObjectField(shape, true, paragraph);
						return;
				}
				float rotation = shape.getRotation();
				if (rotation == 0.0F || ignoreRotation || busy) {
					if (mainStory && shapeType == 0 && shape.needsPicturePreview()) {
						writeEntryMarker(95, paragraph, 1);
						int codePos = textWriter.getPosition();
						textWriter.writeText(" SHAPE \\* MERGEFORMAT ");
						layoutState.writeParagraphRecord(paragraph, codePos, codePos + 44, 0);
						writeFieldMarker(paragraph, 1);
						int shapePos = textWriter.getPosition();
						bookmarks.addElement(shape);
						bookmarkPositions.add(Long.valueOf((shapePos - 1536) / 2));
						bookmarkMap.append(shape.getShapeId());
						textWriter.writeCharCode(8);
						layoutState.baseCode = 0;
						layoutState.writeParagraphRecord(paragraph, shapePos, shapePos + 2, 1);
						layoutState.baseCode = 0;
						int picturePos = textWriter.getPosition();
						textWriter.writeText("\u0001");
						layoutState.baseCode = buffer.position();
						try {
							EditableObject drawing = createDrawingObject(shape);
							dataWriter.writeShapeData(drawing, buffer.getStream());
							documentModel.putObject(26, drawing.getTextData());
							documentModel.putObject(47, drawing.getEffectData());
							documentModel.putObject(48, drawing.getFillData());
						} catch (Exception ignored) {
							// ignored
						}
						layoutState.writeParagraphRecord(paragraph, picturePos, picturePos + 2, 5);
						layoutState.baseCode = 0;
						writeFieldEnd(paragraph, 1, false);
						return;
					}
					if (!inlinePictureMarked) {
						textWriter.beginPictures();
						inlinePictureMarked = true;
					}
					textWriter.writeCharCode(1);
					layoutState.baseCode = buffer.position();
					layoutState.writeParagraphRecord(paragraph, pos, pos + 2, 5);
					if (ignoreRotation) {
						shape.setRotation(0.0F);
					}
					dataWriter.writeInlineShape(shape, layoutState.baseCode, buffer.getStream(), false);
					if (ignoreRotation) {
						shape.setRotation(rotation);
					}
					return;
				}
				writeFieldCode(paragraph, " SHAPE \\* MERGEFORMAT ", shape, 2);
				return;
			}
		} catch (Exception e) {
			ShapeUtil.logError(e);
		}
	}

	private void writeLinkField(Paragraph paragraph, int index, int mode) {
		try {
			if (mode == 0) {
				String name = bookmarkNames.elementAt(index);
				int markerType = lastMarker.get(index);
				bookmarkNames.removeElementAt(index);
				lastMarker.removeAt(index);
				StringBuffer buffer = new StringBuffer("LINK Word.Document.8 \"");
				int length = documentPath.length();
				for (int c = 0; c < length; c++) {
					char charAt = documentPath.charAt(c);
					if (charAt == '\\') {
						buffer.append('\\');
					}
					buffer.append(charAt);
				}
				buffer.append("\" \"");
				buffer.append(name);
				buffer.append(markerType == 1 ? "\" \\a \\r" : "\" \\a \\t");
				String fieldCode = getSession().createStorageName(2, true);
				DirEntry entry = compoundFile.newEntry(fieldCode, 1, null, -1, 3);
				dirEntry.addChild(entry);
				oleStream = FileUtil2.openStorage(File.createTempFile("ole", ".txt"), "rw", MainControl.isWeb);
				objInfoStream = FileUtil2.openStorage(File.createTempFile("objInfo", ".txt"), "rw", MainControl.isWeb);
				linkInfoStream = FileUtil2.openStorage(File.createTempFile("linkInfo", ".txt"), "rw", MainControl.isWeb);
				entry.addChild(compoundFile.newEntry("\u0001Ole", 2, oleStream, -1, 0));
				entry.addChild(compoundFile.newEntry("\u0001ObjInfo", 2, objInfoStream, -1, 0));
				entry.addChild(compoundFile.newEntry("\u0001LinkInfo", 2, linkInfoStream, -1, 0));
				writeFormFieldData(name);
				writeObjInfo();
				writeString(name);
				writeLinkRecord(56, paragraph, 1);
				int pos = textWriter.getPosition();
				textWriter.writeText(buffer.toString());
				int end = buffer.length() * 2 + pos;
				layoutState.writeParagraphRecord(paragraph, pos, end, 0);
				layoutState.baseCode = getSession().getObjectId();
				writeFieldMarker(paragraph, 2);
				layoutState.baseCode = 0;
			} else if (mode == 1) {
				writeFieldEnd(paragraph, 1, false);
				if (columnIds.size() == 0) {
					linkMarksPending = false;
				}
			}
		} catch (Exception e) {
			ShapeUtil.logError(e);
		}
	}

	private void writePictureShape(Paragraph paragraph, int index, long position) {
		try {
			EditableObject shape = CellUtil.createLinkedShape(documentModel, document, index, position);
			if (shape != null) {
				if (shape.getDrawingId() == -1) {
					shape.setDrawingId(shapeIndex);
					shapeIndex++;
				}
				shape.setShapeId(maxSize);
				int pos = textWriter.getPosition();
				if (shape.getLayoutType() != 6) {
					if (busy) {
						return;
					} else {
						if (mainStory) {
							bookmarks.addElement(shape);
							bookmarkPositions.add(Long.valueOf((pos - 1536) / 2));
							bookmarkMap.append(maxSize);
						} else if (backFlag) {
							altFields.addElement(shape);
							altPositions.add(Long.valueOf((pos - 1536) / 2 - baseOffset));
							altBlocks.append(maxSize);
						}
						textWriter.writeCharCode(8);
						layoutState.baseCode = 0;
						layoutState.writeParagraphRecord(paragraph, pos, pos + 2, 2);
					}
				} else {
					writeObjectField(shape, true, paragraph);
				}
				maxSize++;
			}
		} catch (Exception e) {
			maxSize++;
			ShapeUtil.logError(e);
		}
	}

	private void writeFieldEnd(Paragraph paragraph, int mode, boolean flag) {
		try {
			int pos = textWriter.getPosition();
			lengthStream.append(textWriter.getCharPosition() - baseOffset);
			textWriter.writeCharCode(21);
			layoutState.writeParagraphRecord(paragraph, pos, pos + 2, mode);
			if (flag) {
				markerStream.append(37013);
			} else {
				markerStream.append(32917);
			}
		} catch (Exception e) {
			ShapeUtil.logError(e);
		}
	}

	private void writePendingField(Paragraph paragraph, long position) {
		if (stackCount > 0) {
			current = stack.elementAt(stackCount - 1);
			if (CellUtil.isDateFieldType(current.startRow)) {
				String text = stripFormatSwitches(current.title.trim());
				if (text.length() > 0) {
					handleText(paragraph, position - text.length(), text.toCharArray());
				}
			} else if (current.startRow != 71 && current.startRow != 73 && current.startRow != 70) {
				if (current.startRow == 131) {
					writeFormField(paragraph, position);
				} else if (current.startRow == 132) {
					writeCheckBoxField(paragraph, position);
				} else if (current.startRow == 133) {
					writeDropDownField(paragraph, position);
				} else if (current.startRow == 134) {
					writeAddinField(paragraph, position);
				}
			} else {
				writeRefField(paragraph);
			}
		}
	}

	private void closePendingMark(Paragraph paragraph, long position, int mode) {
		int i;
		if (mode == 0) {
			int size = linkStartPositions.size();
			for (i = 0; i < size; i++) {
				long value = linkStartPositions.elementAt(i).longValue();
				if (position == value) {
					freeIds.add(value);
					linkStartPositions.removeElementAt(i);
					writeLinkField(paragraph, i, 0);
					return;
				}
			}
			return;
		} else if (mode == 1) {
			int size = columnIds.size();
			for (i = 0; i < size; i++) {
				long value = columnIds.elementAt(i).longValue();
				if (position == value) {
					boolean removed = false;
					if (idMap.get(Long.valueOf(value)) != null) {
						long start = idMap.get(Long.valueOf(value)).longValue();
						int size2 = freeIds.size();
						for (int j = 0; j < size2; j++) {
							if (start == freeIds.elementAt(j).longValue()) {
								freeIds.removeElementAt(j);
								idMap.remove(Long.valueOf(value));
								removed = true;
								break;
							}
						}
					}
					columnIds.removeElementAt(i);
					if (removed) {
						writeLinkField(paragraph, i, 1);
					} else {
						if (columnIds.size() == 0) {
							linkMarksPending = false;
						}
						return;
					}
					return;
				}
			}
			return;
		}
	}

	private void startFieldRange(Paragraph paragraph, long start, long end) {
		if (!CellUtil.isResultField(current.startRow) && !CellUtil.isEmbeddedField(current.startRow)) {
			applyRange(start, end, true);
		} else {
			applyRange(start, end, false);
			writeLinkRecord(CellUtil.getFieldCode(current.startRow), paragraph, 1);
		}
	}

	private void closePendingFields(Paragraph paragraph, long position, boolean fromStack) {
		if (stackCount > 0) {
			if (fromStack) {
				current = stack.elementAt(stackCount - 1);
				if (current.index == 19) {
					endFieldAt(paragraph, position, position + 1);
				}
				if (current.index == 20) {
					closeFieldAt(paragraph, position, position + 1);
				}
			} else {
				while (stackCount > 0) {
					closeFieldAt(paragraph, position, position + 1);
				}
			}
		}
	}

	private void writeText(Paragraph paragraph, long position, char[] cs) {
		AttributeSet2 attributes = paragraph.getAttributes();
		FileLink direct = getShapeTextAttr(attributes);
		FileLink link = direct == null ? fieldModel.getHyperLink(attributes) : direct;
		if (inHyperlink && link == null) {
			inHyperlink = false;
			currentLink = null;
			writeFieldEnd(paragraph, 1, false);
		}
		if (linkMarksPending) {
			closePendingMark(paragraph, position, 1);
			closePendingMark(paragraph, position, 0);
		}
		if (link != null) {
			if (!inHyperlink) {
				writeHyperlinkText(paragraph, position, cs, link);
				return;
			} else if (currentLink != null && currentLink.hashCode() != link.hashCode()) {
				writeFieldEnd(paragraph, 1, false);
				inHyperlink = false;
				currentLink = null;
				writeHyperlinkText(paragraph, position, cs, link);
				return;
			}
		}
		writeTextLeaf(paragraph, position, cs);
	}

	private void writeHyperlinkText(Paragraph paragraph, long position, char[] cs, FileLink link) {
		String path;
		int length;
		try {
			path = link.resolveAgainst(documentPath);
			if (path == null) {
				writeTextLeaf(paragraph, position, cs);
				return;
			}
			inHyperlink = true;
			currentLink = link;
			String field = "";
			int linkType = link.getLinkType();
			String displayName = link.getDisplayName();
			if (linkType == 0 || linkType == 2) {
				String target = link.getPath();
				if (target.startsWith("#") && target.indexOf(".") < 0) {
					linkType = 1;
				}
			}
			if (linkType == 0 || linkType == 2) {
				if (!startsWithIgnoreCase(path, "http:") && !startsWithIgnoreCase(path, "www.") && path.indexOf(92) != -1) {
					StringBuffer buffer = new StringBuffer();
					length = path.length();
					for (int i = 0; i < length; i++) {
						char charAt = path.charAt(i);
						if (charAt == '\\') {
							buffer.append('\\');
						}
						buffer.append(charAt);
					}
					path = buffer.toString();
				}
				field = "HYPERLINK \"" + path + "\"";
			} else if (linkType == 1) {
				int mode = link.getMode();
				if (mode == 1) {
					path = link.getTooltip();
					if (path == null && link.getWidth() == 0) {
						path = "_Top";
					}
				} else if (mode != 0 && mode != 2) {
					path = " ";
				}
				if (path == null || path.length() == 0) {
					path = " ";
				}
				field = "HYPERLINK  \\l \"" + path + "\"";
			} else if (linkType == 3) {
				if (path.toLowerCase().indexOf("mailto:") < 0) {
					field = "HYPERLINK \"mailto:" + path + "\"";
				} else {
					field = "HYPERLINK \"" + path + "\"";
				}
			}
			if (displayName != null && displayName.length() > 0) {
				StringBuffer buffer = new StringBuffer();
				length = displayName.length();
				for (int i = 0; i < length; i++) {
					char charAt = displayName.charAt(i);
					if (charAt == '\u201c' || charAt == '\u201d' || charAt == '"' || charAt == '\\') {
						buffer.append('\\');
					}
					buffer.append(charAt);
				}
				field += " \\o \"" + buffer.toString() + "\"";
			}
			writeLinkRecord(88, paragraph, 1);
			int pos = textWriter.getPosition();
			textWriter.writeText(field);
			int end = field.length() * 2 + pos;
			layoutState.writeParagraphRecord(paragraph, pos, end, 0);
			writeFieldMarker(paragraph, 1);
			writeTextLeaf(paragraph, position, cs);
		} catch (Exception e) {
			ShapeUtil.logError(e);
		}
	}

	private void writeCharRun(Paragraph paragraph, AttributeSet2 attributes, char[] chars, int count, int mode) {
		try {
			layoutState.finished = Bidi.requiresBidi(chars, 0, count);
			if (AttributeTextBuilder.hasAttribute(attributes, 109, document) && FontNameUtil.isSymbolFont(layoutState.fontName = fieldModel.getReplaceFontName(attributes))) {
				int pos = textWriter.getPosition();
				for (int i = 0; i < count; i++) {
					layoutState.codeOffset = chars[i];
					textWriter.writeCharCode(40);
					layoutState.writeParagraphRecord(paragraph, pos, pos + 2, 6);
					pos += 2;
				}
			} else {
				int pos = textWriter.getPosition();
				if (!atBlockEnd) {
					textWriter.writeCharsConverted(chars, count);
					layoutState.writeParagraphRecord(paragraph, pos, count * 2 + pos, mode);
				} else {
					if (count > 1) {
						count--;
						textWriter.writeCharsConverted(chars, count);
						layoutState.writeParagraphRecord(paragraph, pos, count * 2 + pos, mode);
					}
					writePictureBullets();
					pos = textWriter.getPosition();
					textWriter.writeCharCode(13);
					layoutState.writeParagraphRecord(paragraph, pos, pos + 2, mode);
				}
			}
			layoutState.finished = false;
		} catch (IOException e) {
			layoutState.finished = false;
			ShapeUtil.logError(e);
		}
	}
}
