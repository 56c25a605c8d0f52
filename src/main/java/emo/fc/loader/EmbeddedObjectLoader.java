package emo.fc.loader;

import emo.commonkit.ConstantPool;
import emo.commonkit.FileFormatUtil;
import emo.commonkit.MeasureUtil;
import emo.commonkit.format.NumberParser2;
import emo.commonkit.image.IMetedata;
import emo.commonkit.image.PictureUtil;
import emo.commonkit.link.FileLink;
import emo.doc.attr.constants.ClassIdConstants;
import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import emo.i.build.DataStream;
import emo.editor.control.EditableObject;
import emo.fc.compound.CompoundFileWriter;
import emo.fc.compound.DirEntry;
import emo.fc.compound.DirectoryEntry;
import emo.fc.d.charfmt.TextProps;
import emo.fc.d.charfmt.TextStyle;
import emo.fc.convert.FileContext;
import emo.fc.convert.RecordDecoder;
import emo.fc.convert.ShapeStyle;
import emo.fc.convert.ShapeUtil;
import emo.fc.para.FileUtil2;
import emo.elbow.ArcShape;
import emo.elbow.ElbowConnector;
import emo.drawing.geom.ShapeGeometry;
import emo.graphics.shape.animation.AnimationObject;
import emo.drawing.shape.ShapeHelper;
import emo.drawing.shape.ShapeObject;
import emo.g.style.BulletAttrs;
import emo.drawing.attr.LineAttrs;
import emo.shape.TextArtShape;
import emo.main.MainControl;
import emo.ole.embed.EmbeddedPicture;
import emo.resource.label.MiscLabels;
import emo.simpletext.model.SimpleAttributeSet;
import emo.style.IntArrayList;
import emo.style.PictureObject;
import app.wp.control.TextObject;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.AuxSheetUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.Vector;

public class EmbeddedObjectLoader extends FieldCommandBase {

	private AttributeTable pageLayout;
	private boolean flipHorizontal;
	private boolean flipVertical;
	private boolean hasIndex;
	private boolean inText;
	private boolean collectValue;
	private boolean pendingKey;
	private float offsetX;
	private float offsetY;
	private int skipBytes;
	private boolean inBinary;
	private boolean wordDocFound;
	private int pendingFlag;
	private int[] pathValues;
	private String pathData;
	private int pathPointLimit;
	private boolean flagOnce;
	private int savedLevel;
	private boolean flagLocked;
	private boolean textEffectLocked;
	private String name;
	private String rawData;
	private int left;
	private int top;
	private int right;
	private int bottom;
	private boolean anchorLocked;
	private boolean autoSize;
	private float percentScale;
	private float heightScale;
	private float widthScale;
	private com.android.a.a.g borderColor;
	private int borderLineType;
	private boolean hasBorder;
	private boolean borderStyleSet;
	private boolean borderShadow;
	private String hyperlink;
	private String frameName;
	private int linkMode;
	private boolean hasLayer28;
	protected DataStream stream;
	private boolean hasClose;
	private boolean scopePending;
	private int scopeLevel;
	private TextStyle savedRoot;
	private boolean savedFlag;
	private int savedDepth;
	private TextProps savedLayout;
	private boolean inNestedScope;
	private boolean isPicture;
	private boolean needsReset;
	private int levelMark;
	private EditableObject shape;
	private int objectKind = 1;
	private boolean typeKnown = false;
	private int pendingKeyHash = -1;
	private String pendingText = "";
	private int hexRemaining = -1;
	private int mode = -1;
	private long startPos = -1L;
	private String textBuffer = "";
	private byte horAlignTo = 2;
	private byte verAlignTo = 2;
	private byte horAlignType = -1;
	private byte verAlignType = -1;
	private int paraAlign = -1;
	private float borderWidth = 0.5F;
	private String[] rowTexts = null;
	private String extraA = null;
	private String extraB = null;
	private String extraC = null;
	private RtfReader host;
	private DoorsRecord document;
	private int objType;
	private String fileName;
	private String progId;
	ArrayList<EditableObject> shapes;
	ShapeStyle props;
	private int[] slotValues;
	private boolean skipOutput;
	protected int[] numbers;

	public EmbeddedObjectLoader(RtfReader host, int objType, ArrayList<EditableObject> shapes) {
		super(host);
		this.host = host;
		this.document = host.altSheet;
		this.objType = objType;
		this.fileName = null;
		this.progId = "";
		this.shapes = shapes;
		this.props = new ShapeStyle();
		this.props.setDefaultColors(); // choice: the default line colours and style id, as RecordParser after reset
		this.props.setShapeType((byte) 4);
		this.slotValues = new int[10];
		Arrays.fill(this.slotValues, Integer.MAX_VALUE);
		if (objType == 3440682 || objType == 2068014949) {
			this.objectKind = 75;
			this.typeKnown = true;
			this.props.isEnabledRender = false;
			this.props.hasTextEffect = false;
			this.skipOutput = true;
		}

		if (this.objType == -1023368385) {
			this.props.isEnabledRender = false;
			this.props.hasTextEffect = false;
		}

		this.numbers = new int[17];
		this.numbers[9] = 100;
		this.numbers[10] = 100;
	}

	private int hexDigitValue(byte digit) {
		return digit - (digit >= 97 ? 'W' : '0');
	}

	private int bytesToInt(byte first, byte second, byte third, byte fourth) {
		return (first & 255) + ((second & 255) << 8) + ((third & 255) << 16) + ((fourth & 255) << 24);
	}

	private static int indexOfChar(int start, char target, char[] chars) {
		while (start < chars.length) {
			if (chars[start] == target) {
				return start;
			}

			++start;
		}

		return chars.length - 1;
	}

	private int parseHexWord(String text, int offset) {
		if (offset > text.length() - 8) {
			return 0;
		} else {
			byte[] digits = text.substring(offset, offset + 8).getBytes();
			byte first = (byte) (this.hexDigitValue(digits[0]) << 4 | this.hexDigitValue(digits[1]));
			byte second = (byte) (this.hexDigitValue(digits[2]) << 4 | this.hexDigitValue(digits[3]));
			byte third = (byte) (this.hexDigitValue(digits[4]) << 4 | this.hexDigitValue(digits[5]));
			int high = this.hexDigitValue(digits[6]) << 4;
			byte fourth = (byte) (high | this.hexDigitValue(digits[7]));
			return this.bytesToInt(first, second, third, fourth);
		}
	}

	private com.android.a.a.g parseColor(String text, com.android.a.a.g fallback) {
		int value = NumberParser2.parseInt(text, 0);
		return value <= 16777215 ? ConstantPool.colorFromRgb(value & 0xff, (0xff00 & value) >> 8, (0xff0000 & value) >> 16) : fallback;
	}

	private String buildPointString(int[] values) {
		StringBuffer buffer = new StringBuffer();
		int length = values.length;

		for (int index = 0; index < length; ++index) {
			if ((values[index] >> 16 & 0xffff) == 32768) {
				values[index] -= Integer.MIN_VALUE;
				buffer.append(";@");
				buffer.append(values[index]);
			} else {
				buffer.append(";");
				buffer.append(values[index]);
			}

			++index;
			if ((values[index] >> 16 & 0xffff) == 32768) {
				values[index] -= Integer.MIN_VALUE;
				buffer.append(",@");
				buffer.append(values[index]);
			} else {
				buffer.append(",");
				buffer.append(values[index]);
			}
		}

		return buffer.length() < 2 ? null : buffer.substring(1).toString();
	}

	private ArrayList<Byte> parseOpcodes(IntArrayList segments, IntArrayList subPathEnds, IntArrayList pointCounts) {
		ArrayList<Byte> kinds = new ArrayList<>();
		int count = segments.size();
		if (count < 1) {
			return kinds;
		}

		int index = 0;
		while (index < count) {
			int segment = segments.get(index);
			index++;
			switch (segment) {
				case 16384: {
					int size = kinds.size();
					if (size != 0) {
						size--;
						subPathEnds.add(size);
					}
					continue;
				}
				case 24577:
					kinds.add(Byte.valueOf((byte) 0));
					pointCounts.add(0);
					this.hasClose = true;
					continue;
				case 32768:
					continue;
				case 41728:
				case 44032:
				case 44288:
				case 44544:
				case 44800:
				case 45056:
				case 45312:
				case 45568:
				case 45824: {
					int pointCode = ShapeUtil.getArrowIndex(segment); // choice: the node kind of the escape segment (corner 3, smooth 2, symmetric 1, else 0), as RecordParser.readByteList
					int previous = index - 2;
					byte kind;
					if (((previous > 0 ? segments.get(previous) : 0) & 0xf000) == 8192) {
						kind = (byte) 2;
					} else {
						kind = 0;
					}

					int next;
					if (index < count) {
						next = segments.get(index);
					} else {
						next = 0;
					}

					int nextType = 0xf000 & next;
					if (nextType == 8192) {
						kind |= 1;
					}

					kinds.add(Byte.valueOf(kind));
					pointCounts.add(pointCode);
					int repeat = next & 0xfff;
					if (repeat > 1 && repeat != 44032 && repeat != 44288 && repeat != 44544 && repeat != 44800 && repeat != 45056
							&& repeat != 45312 && repeat != 45824 && repeat != 24577 && repeat != 32768 && repeat != 8193 && repeat != 16384) {
						int start;
						if (nextType == 0) {
							repeat--;
							start = 0;
						} else if (nextType == 8192) {
							kinds.remove(kinds.size() - 1);
							pointCounts.removeAt(pointCounts.size() - 1);
							if (kinds.size() == 0) {
								kinds.add(Byte.valueOf((byte) 1));
								pointCounts.add(pointCode);
								start = 1;
							} else {
								start = 0;
							}
							kind = 3;
						} else {
							start = 0;
						}

						for (; start < repeat; start++) {
							kinds.add(Byte.valueOf(kind));
							pointCounts.add(pointCode);
						}
					} else if (next == 24577) {
						this.hasClose = true;
					} else if (next == 16384) {
						int size = kinds.size();
						if (size != 0) {
							size--;
							subPathEnds.add(size);
						}
					}

					index++;
					continue;
				}
				default:
					for (int repeat = 0; repeat < segment && kinds.size() < this.pathPointLimit; repeat++) {
						kinds.add(Byte.valueOf((byte) 0));
						pointCounts.add(0);
					}
					continue;
			}
		}

		return kinds;
	}

	private void applyPathData(EditableObject target, String vertices, String segmentInfo) {
		if (vertices == null || segmentInfo == null) {
			return;
		}

		IntArrayList subPathEnds = new IntArrayList(5);
		IntArrayList pointCounts = new IntArrayList();
		ArrayList<float[]> points = parsePointList(vertices);
		this.pathPointLimit = points.size();
		ArrayList<Byte> kinds = this.parseOpcodes(this.tokenizeValues(segmentInfo), subPathEnds, pointCounts);
		AnimationObject freeform = (AnimationObject) target.getGeometry();
		this.applyPathPoints(points, subPathEnds, pointCounts, kinds, freeform);
		points.clear();
		kinds.clear();
		subPathEnds.clear();
		pointCounts.clear();
		freeform.setShapeMode(0);
		if (this.props.tabStopCount != 0 && this.props.tabStopIndex != 0) {
			if (freeform.getBounds() == null) {
				freeform.initBounds();
			}

			com.android.a.a.d.p bounds = freeform.getBounds();
			if (this.props.tabStopCount - this.props.leftSpacing != bounds.d() || this.props.tabStopIndex - this.props.topSpacing != bounds.c()) {
				freeform.resizeToBounds(this.props.leftSpacing, this.props.topSpacing, this.props.tabStopCount, this.props.tabStopIndex, bounds); // choice: resizeToBounds(left, top, right, bottom, source) maps the nodes from the source box onto left..right x top..bottom, the form AnimationObject's own callers use; the test above compares right - left and bottom - top with the box
			}
		}

		if (this.props.isPlaceholder) {
			((AnimationObject) target.getGeometry()).setPlaceholder(true); // choice: the twin binary reader RecordParser:3227 sets setPlaceholder(true) on the AnimationObject under the same isPlaceholder test
		}
	}

	private void writeMatrixItems(StringBuffer buffer, int[] values, emo.elbow.ShapeObject geometry) {
		if (values == null) {
			return;
		}

		int length = values.length;
		String[] formulas = new String[length / 4];
		int index = 0;

		int item;
		for (item = 0; index < length; formulas[item++] = buffer.toString()) {
			buffer.setLength(0);
			buffer.append(ShapeUtil.getOperatorName(values[index++]));
			buffer.append(" ");
			buffer.append(ShapeUtil.getOperandName(values[index++]));
			buffer.append(" ");
			buffer.append(ShapeUtil.getOperandName(values[index++]));
			buffer.append(" ");
			buffer.append(ShapeUtil.getOperandName(values[index++]));
		}

		geometry.appendSegments(formulas, true);
		if (this.slotValues != null) {
			buffer.setLength(0);
			index = 0;

			for (item = this.slotValues.length; index < item; ++index) {
				if (this.slotValues[index] != Integer.MAX_VALUE) {
					buffer.append(this.slotValues[index]);
					buffer.append(",");
				}
			}

			if (buffer.length() > 0) {
				geometry.setAdjustmentString(buffer.toString());
			}
		}
	}

	private void applyPathPoints(ArrayList<float[]> points, IntArrayList subPathEnds, IntArrayList pointCounts, ArrayList<Byte> kinds, AnimationObject freeform) {
		int size = kinds.size();
		int total = 0;

		for (int index = 0; index < size; ++index) {
			byte kind = kinds.get(index).byteValue();
			if (kind == 3) {
				total += 6;
			} else if (kind != 2 && kind != 1) {
				total += 2;
			} else {
				total += 4;
			}
		}

		if (total == 0) {
			return;
		}

		int[] pointIndex = ShapeUtil.buildPathPoints(kinds, pointCounts);
		float[] coords = new float[total];
		int pointCount = points.size();
		int position = 0;
		int pointNumber = 0;

		for (int index = 0; index < size && pointNumber < pointCount; ++index) {
			byte kind = kinds.get(index).byteValue();
			if (position >= total) {
				break;
			}

			float[] point;
			if (kind == 3) {
				point = points.get(pointNumber);
				coords[position++] = point[0];
				coords[position++] = point[1];
				++pointNumber;
				point = points.get(pointNumber);
				coords[position++] = point[0];
				coords[position++] = point[1];
				++pointNumber;
				point = points.get(pointNumber);
				coords[position++] = point[0];
				coords[position++] = point[1];
				++pointNumber;
			} else if (kind != 2 && kind != 1) {
				point = points.get(pointNumber);
				coords[position++] = point[0];
				coords[position++] = point[1];
				++pointNumber;
			} else {
				point = points.get(pointNumber);
				coords[position++] = point[0];
				coords[position++] = point[1];
				++pointNumber;
				point = points.get(pointNumber);
				coords[position++] = point[0];
				coords[position++] = point[1];
				++pointNumber;
			}
		}

		freeform.setDocument(this.document);
		freeform.setCommands(pointIndex); // choice: the encoded segment list goes to setCommands and the coordinates to setPoints, as the first-commit DiagramLoader twin (:2236) sets an Animation path
		freeform.setPoints(coords);
		int subPathCount;
		if (subPathEnds != null) {
			subPathCount = subPathEnds.size();

			for (int index = 0; index < subPathCount; ++index) {
				freeform.setSegmentBits(subPathEnds.get(index), 2, pointIndex);
			}
		} else {
			subPathCount = 0;
		}

		if (this.hasClose) {
			if (subPathCount > 0) {
				freeform.setClosed(true);
				freeform.setFilled(true);
			} else if (size > 1) {
				freeform.closeAt(size - 1);
			}
		}
	}

	private Object parseFillColor(String text, com.android.a.a.g fallback) {
		int value = NumberParser2.parseInt(text, 0);
		int red = value & 0xff;
		int green = (0xff00 & value) >> 8;
		int blue = (0xff0000 & value) >> 16;
		int type = (value & ~0xffffff) >> 24;
		if (type == 0) {
			return ConstantPool.colorFromRgb(red, green, blue);
		} else if (type == 16) {
			if (red == 241) {
				return ShapeUtil.transformColor(green, blue, this.props.hasTextEffect ? this.props.foregroundColor
						: this.props.primaryColor == null ? com.android.a.a.g.c : this.props.primaryColor);
			}

			return green == 2 ? 510 - blue : blue;
		} else {
			return fallback;
		}
	}

	private String joinPoints(int[] values) {
		StringBuffer buffer = new StringBuffer();
		int length = values.length;

		for (int index = 0; index < length; ++index) {
			buffer.append(",");
			buffer.append(values[index] / 65536);
		}

		return buffer.length() < 2 ? null : buffer.substring(1).toString();
	}

	protected static ArrayList<float[]> parsePointList(String text) {
		char[] chars = text.toCharArray();
		ArrayList<float[]> points = new ArrayList<>(15);
		String first = "";
		String second = "";
		int index = 0;

		while (index < chars.length) {
			char current = chars[index];
			if (current != '(') {
				if (current != ')') {
					if (current == ',') {
						index++;
						int end = indexOfChar(index, ')', chars);
						second = text.substring(index, end);
						index = end;
						continue;
					}
				} else {
					points.add(new float[]{NumberParser2.parseFloat(first, 0.0F), NumberParser2.parseFloat(second, 0.0F)});
				}

				index++;
				continue;
			}

			index++;
			int end = indexOfChar(index, ',', chars);
			first = text.substring(index, end);
			index = end;
		}

		return points;
	}

	// Wraps a Paintbrush file into an OLE compound file unless it already is one.
	private String writeOleWrapper(String path) throws IOException {
		DataStream source = FileUtil2.openStorage(path, "r", MainControl.isWeb);
		if (source.getLength() == -2226271756974174256L) { // choice: the 8-byte read is getLength (readLong reads 4 bytes in FileBuffer/FileBackedBuffer); the MS-CFB signature D0 CF 11 E0 A1 B1 1A E1 is 8 bytes
			source.mark();
			return path;
		} else {
			source.setFlags(0);
			DirectoryEntry rootEntry = new DirectoryEntry();
			rootEntry.setName("Root Entry");
			rootEntry.setType(5);
			rootEntry.setClassId(ClassIdConstants.Package_CLASSID);
			DirEntry root = new DirEntry(rootEntry);
			CompoundFileWriter writer = new CompoundFileWriter();
			DataStream oleStream = FileUtil2.openStorage(FileUtil2.createTempPathInFcDir(".ole"), "rw", ClassIdConstants.OLE_STREAM.length, MainControl.isWeb);
			oleStream.writeBytes(ClassIdConstants.OLE_STREAM);
			root.addChild(writer.newEntry("\u0001Ole", 2, oleStream, -1, 0));
			DataStream compStream = FileUtil2.openStorage(FileUtil2.createTempPathInFcDir(".comp"), "rw", 77, MainControl.isWeb);
			compStream.writeBytes(new byte[]{1, 0, -2, -1, 3, 10, 0, 0, -1, -1, -1, -1, 10, 0, 3, 0, 0, 0, 0, 0, -64, 0, 0, 0, 0, 0, 0, 70,
					7, 0, 0, 0, 80, 66, 114, 117, 115, 104, 0, 7, 0, 0, 0, 80, 66, 114, 117, 115, 104, 0, 7, 0, 0, 0, 80,
					66, 114, 117, 115, 104, 0, -12, 57, -78, 113, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
			root.addChild(writer.newEntry("\u0001CompObj", 2, compStream, -1, 0));
			DataStream nativeStream = FileUtil2.openStorage(FileUtil2.createTempPathInFcDir(".native"), "rw", MainControl.isWeb);
			int length = source.length();
			nativeStream.skip(length); // choice: the 4-byte LE write is skip (writeInt writes 1 byte); the \001Ole10Native stream starts with the 4-byte NativeDataSize (MS-OLEDS, OLE1 native data)
			FileFormatUtil.transferBytes(source, nativeStream, length);
			root.addChild(writer.newEntry("\u0001Ole10Native", 2, nativeStream, -1, 0));
			String output = FileUtil2.createTempPathInFcDir(".eof");
			writer.save(root, new File(output), MainControl.isWeb);
			source.mark();
			return output;
		}
	}

	private void openMediaFile(String extension) {
		this.skipBytes = -1;
		this.fileName = FileUtil2.createTempPathInFcDir(extension);
		this.stream = null;
	}

	private void writeHexData(String text) {
		try {
			if (this.skipBytes >= 0) {
				int length = text.length();
				int remaining = this.hexRemaining;
				if (remaining >= 0) {
					if (remaining < length) {
						int size = this.parseHexWord(text, remaining);
						this.hexRemaining = -1;
						this.skipBytes += size * 2 + 32;
					} else {
						this.hexRemaining = remaining - length;
					}
				}

				int skip = this.skipBytes;
				if (length > skip) {
					text = text.substring(skip);
					this.skipBytes = -1;
				} else {
					this.skipBytes = skip - length;
					text = "";
				}

				if (text.length() == 0) {
					return;
				}
			}

			if (this.fileName != null && this.fileName.endsWith(".eof") && text.startsWith("01050000") && text.length() == 8) {
				this.openMediaFile("wmf");
				this.hexRemaining = 8;
				this.skipBytes = 8;
				return;
			}

			if (this.stream == null && this.fileName != null) {
				this.stream = FileUtil2.openStorage(this.fileName, "rw", MainControl.isWeb);
			}

			if (this.stream != null) {
				// decodes pairs of hex digits into bytes in place
				byte[] bytes = text.getBytes();
				int count = bytes.length / 2;

				for (int index = 0; index < count; ++index) {
					int high = index * 2;
					if (bytes[high] >= 65 && bytes[high] <= 90) {
						bytes[high] += 32;
					}

					int low = high + 1;
					if (bytes[low] >= 65 && bytes[low] <= 90) {
						bytes[low] += 32;
					}

					bytes[index] = (byte) (this.hexDigitValue(bytes[high]) << 4 | this.hexDigitValue(bytes[low]));
				}

				this.stream.write(bytes, 0, count);
				this.stream.flush();
			}
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}

	private int[] parseIntList(String text) {
		char[] chars = text.toCharArray();
		IntArrayList values = new IntArrayList();
		int length = chars.length;
		String first = "";
		String second = "";
		int index = 0;

		while (index < length) {
			char current = chars[index];
			if (current != '(') {
				if (current != ')') {
					if (current == ',') {
						index++;
						int end = indexOfChar(index, ')', chars);
						second = text.substring(index, end);
						index = end;
						continue;
					}
				} else {
					values.add(NumberParser2.parseInt(first, 0));
					values.add(NumberParser2.parseInt(second, 0));
				}

				index++;
				continue;
			}

			index++;
			int end = indexOfChar(index, ',', chars);
			first = text.substring(index, end);
			index = end;
		}

		return values.toArray();
	}

	private String buildShapeCoords(String text) {
		if (text.length() != 49) {
			return null;
		} else {
			int offset = 17;
			StringBuffer buffer = new StringBuffer();

			for (int index = 0; index < 4; ++index) {
				int value = this.parseHexWord(text, offset);
				if ((value >> 16 & 0xffff) == 32768) {
					value -= Integer.MIN_VALUE;
					buffer.append(",@");
				} else {
					buffer.append(",");
				}

				buffer.append(value);
				offset += 8;
			}

			return buffer.length() < 2 ? null : buffer.substring(1).toString();
		}
	}

	private void parseVmlShapes(String text) {
		int length = text.length();
		int count = NumberParser2.parseInt(text.substring(3, 4));
		if (length >= 25 && count > 0) {
			StringBuffer buffer = new StringBuffer();
			this.rowTexts = new String[count];
			String[] handles = new String[count];
			int offset = 17;

			for (int index = 0; index < count; index++) {
				int flags = this.parseHexWord(text, offset);
				offset += 8;
				if (flags == 8200) {
					buffer.setLength(0);
					buffer.append("<v:h ");
					buffer.append("position=\"");
					buffer.append(ShapeUtil.getAlignName(this.parseHexWord(text, offset)));
					offset += 8;
					buffer.append(",");
					buffer.append(ShapeUtil.getAlignName(this.parseHexWord(text, offset)));
					buffer.append("\" ");
					int position = offset + 8;
					buffer.append("polar=\"");
					buffer.append(ShapeUtil.getAlignName(this.parseHexWord(text, position)));
					position += 8;
					buffer.append(",");
					buffer.append(ShapeUtil.getAlignName(this.parseHexWord(text, position)));
					buffer.append("\" ");
					position += 8;
					buffer.append("radiusrange=\"");
					buffer.append(ShapeUtil.getAlignName(this.parseHexWord(text, position)));
					position += 8;
					buffer.append(",");
					buffer.append(ShapeUtil.getAlignName(this.parseHexWord(text, position)));
					buffer.append("\"/>");
					offset = position + 8 + 16;
				} else {
					buffer.setLength(0);
					buffer.append("<v:h ");
					buffer.append("position=\"");
					if (flags == 36) {
						buffer.append(ShapeUtil.getAlignName(this.parseHexWord(text, offset)));
						offset += 8;
						buffer.append(",");
						buffer.append(ShapeUtil.getAlignName(this.parseHexWord(text, offset)));
						buffer.append("\" ");
						int position = offset + 8;
						buffer.append("switch=\"");
						buffer.append(ShapeUtil.getAlignName(this.parseHexWord(text, position)));
						position += 8;
						buffer.append(",");
						buffer.append(ShapeUtil.getAlignName(this.parseHexWord(text, position)));
						buffer.append("\" ");
						position += 8;
						buffer.append("xrange=\"");
						buffer.append(ShapeUtil.getAlignName(this.parseHexWord(text, position)));
						position += 8;
						buffer.append(",");
						buffer.append(ShapeUtil.getAlignName(this.parseHexWord(text, position)));
						buffer.append("\"/>");
						offset = position + 8 + 16;
					} else {
						buffer.append(ShapeUtil.getAlignName(this.parseHexWord(text, offset)));
						offset += 8;
						buffer.append(",");
						buffer.append(ShapeUtil.getAlignName(this.parseHexWord(text, offset)));
						buffer.append("\" ");
						int position = offset + 8;
						buffer.append("polar=\"");
						buffer.append(ShapeUtil.getAlignName(this.parseHexWord(text, position)));
						position += 8;
						buffer.append(",");
						buffer.append(ShapeUtil.getAlignName(this.parseHexWord(text, position)));
						buffer.append("\" ");
						position += 8;
						buffer.append("xrange=\"");
						buffer.append(ShapeUtil.getAlignName(this.parseHexWord(text, position)));
						position += 8;
						buffer.append(",");
						buffer.append(ShapeUtil.getAlignName(this.parseHexWord(text, position)));
						position += 8;
						buffer.append("yrange=\"");
						buffer.append(ShapeUtil.getAlignName(this.parseHexWord(text, position)));
						position += 8;
						buffer.append(",");
						buffer.append(ShapeUtil.getAlignName(this.parseHexWord(text, position)));
						buffer.append("\"/>");
						offset = position + 8;
					}
				}

				handles[index] = buffer.toString();
			}
		}
	}

	private int[] parseIntegers(String text) {
		int[] values = this.parseIntList(text);
		int length = values.length;
		IntArrayList result = new IntArrayList(length * 2);

		for (int index = 0; index < length; ++index) {
			int value = values[index];
			int high = value >> 16 & 0xffff;
			result.add(value - (high << 16));
			result.add(high);
		}

		return result.toArray();
	}

	private IntArrayList tokenizeValues(String text) {
		StringTokenizer tokenizer = new StringTokenizer(text, ";");
		if (tokenizer.hasMoreTokens()) {
			tokenizer.nextToken();
			if (tokenizer.hasMoreTokens()) {
				int declared = NumberParser2.parseInt(tokenizer.nextToken(), 0);
				int capacity = Math.max(0, Math.min(declared <= 0 ? -declared : declared, tokenizer.countTokens()));
				IntArrayList values = new IntArrayList(capacity);

				while (tokenizer.hasMoreTokens()) {
					values.add(NumberParser2.parseInt(tokenizer.nextToken(), 0));
				}

				return values;
			} else {
				return new IntArrayList(0);
			}
		} else {
			return new IntArrayList(0);
		}
	}

	private com.android.a.a.g parseColorOrDefault(String text) {
		return this.parseColor(text, com.android.a.a.g.c);
	}

	private void applyWatermark() {
		if (!this.props.isEnabledRender) {
			return;
		}

		this.shape = new ShapeObject(this.document, 1, 1, null, null);
		this.shape.setLoading(true);
		AttributeTextBuilder.setAttribute(this.host.docAttributes, 61,
				this.props.render(this.shape.getFillAttr(), this.shape.getFillSheetId(), // choice: the background fill stored under key 61 is built by render(..., true), as twin RecordParser mode 2 stores it under 61
						this.props.mode == 1 ? ConstantPool.internInteger(this.props.bulletScheme) : this.props.symbolFont,
						this.document.getOwner().getRecordCache(), this.shape, null, null, true)); // choice: the owner document's attribute table, as twin RecordParser.applyShapeStyle takes context.getModel().getAttributeTable() for the same render
	}

	private void parseColorStops(String text) {
		ArrayList<float[]> stops = parsePointList(text);
		int size = stops.size();
		if (size == 0) {
			return;
		}

		com.android.a.a.g[] colors = new com.android.a.a.g[size];
		float[] positions = new float[size - 1];
		float previous = 0.0F;

		for (int index = 0; index < size; ++index) {
			float[] stop = stops.get(index);
			int rgb = (int) stop[0];
			colors[index] = ConstantPool.colorFromRgb(rgb & 0xff, (0xff00 & rgb) >> 8, (rgb & 0xff0000) >> 16);
			float position = stop[1] / 65536.0F;
			if (index != 0) {
				positions[index - 1] = position - previous;
			}

			previous = position;
		}

		this.props.gradientColors = colors;
		this.props.gradientPositions = positions;
	}

	private void createShape() {
		if (this.objectKind == 75 && this.fileName == null) {
			this.skipOutput = false;
			this.objectKind = 1;
		}

		int category = ShapeUtil.getOperandCount(this.objectKind, 4);
		this.pageLayout = this.document.getOwner().getRecordCache(); // choice: the owner document's attribute table, as twin RecordParser takes context.getModel().getAttributeTable() for the shape's fill/line/shadow records
		int kind = this.objectKind;
		if (kind == -1) {
			return;
		}

		try {
			if (category == 2) {
				int artType = kind - 135;
				if (kind == 154) {
					artType = 39;
				} else if (kind == 155) {
					artType = 40;
				} else if (kind == 174) {
					artType = 19;
				} else if (kind == 175) {
					artType = 20;
				}

				this.shape = new ShapeObject(this.document, category, new TextArtShape(null, this.document, artType), null, null);
			} else if (category == 7) {
				this.shape = new ShapeObject(this.document, new TextObject(this.document, 13), this.objectKind, null, null);
				this.shape.setObjectType(category);
			} else {
				if (kind == 75 && this.props.objectFile != null) {
					category = 17;
				}

				this.shape = new ShapeObject(this.document, category, this.objectKind == 100 ? ShapeUtil.getFunctionCode(this.props.alternateText) : this.objectKind, null, null);
			}

			this.shape.setLoading(true);
			if (this.hasLayer28) {
				this.shape.setObjectType(28);
			}

			if (this.numbers[4] == 0) {
				this.host.shapeCounter++;
			} else {
				this.host.shapeCounter = this.numbers[4];
			}

			this.shape.setShapeId(this.host.shapeCounter);
			this.shape.setLoading(true);
			this.shape.setVisible(true);
			FileContext context = this.host.getFileContext();
			int fillAttr = context.getPictureId(); // choice: the default fill attribute that FileContext.bindStream makes first (268435479), as ShapeRecordReader.applyDefaults reads it
			if (fillAttr > 0) {
				this.shape.setFillAttr(fillAttr);
				this.shape.setLineIndex(context.getWidthId());
				this.shape.setShadowAttr(context.getColorId());
				this.shape.setLineFillIndex(context.getHeightId()); // choice: the line fill row, the default bindStream makes that is left, as ShapeRecordReader.applyDefaults
				this.shape.setEffectAttr(context.getStyleId()); // choice: the first-commit twin ShapeRecordReader.applyDefaults read the same ctx.getEffectAttr() into setEffectAttr; that call is getStyleId now
				this.shape.setCheckedState(context.getTextId()); // choice: the auto shape row (textId, 268435474), as ShapeRecordReader.applyDefaults sets it
				this.shape.setSharedAttrIndex2(context.getMarkId()); // choice: the last default row, as ShapeRecordReader.applyDefaults and NoteReader
			}

			ShapeUtil.applyDefaultOthers(this.shape); // choice: initShape is applyDefaultOthers: ShapeRecordReader follows applyDefaults with applyDefaultOthers where BiffWorkbookReader called initShape
			if (this.props.alternateText != null) {
				if (this.props.alternateText.startsWith("WordPictureWatermark")) {
					if (this.props.linkUrl != null) {
						this.shape.setWatermark(this.props.linkUrl);
					}
				} else if (this.props.alternateText.startsWith("PowerPlusWaterMarkObject") && this.props.textBody != null) {
					if (this.props.fontSizeDefault == 1) {
						this.props.fontSizeDefault = 110;
					}

					this.shape.setWatermark(this.props.textBody);
				}
			}

			if (this.name != null) {
				this.shape.setName(this.name);
			}

			if (this.objectKind != 19) {
				if (this.flipHorizontal) {
					this.shape.setFlipH(true);
				}

				if (this.flipVertical) {
					this.shape.setFlipV(true);
				}
			}

			if (this.objectKind == 0) {
				this.applyPathData(this.shape, this.pathData, this.rawData);
			}

			emo.elbow.ShapeObject geometry = this.shape.getShape(); // choice: the geometry type (emo.graphics.elbow.ShapeGeometry) is emo.elbow.ShapeObject, which RecordParser fills from the same record (coord size, origin, path, handles)
			if (this.objectKind == 100) {
				geometry.setDocument(this.document);
				if (this.extraA != null) {
					geometry.saveStyleProperty(3, this.extraA); // choice: the geometry string properties 3-5 (path spec, points, guide refs) stored as ShapeObject.saveStyleProperty stores them
				}

				if (this.extraB != null) {
					geometry.saveStyleProperty(4, this.extraB);
				}

				if (this.extraC != null) {
					geometry.saveStyleProperty(5, this.extraC);
				}
			}

			if (this.shape.getShapeType() == 100) {
				StringBuffer buffer = new StringBuffer();
				if (this.props.markerIndices != null && this.props.markerCounts != null) {
					String path = ShapeUtil.buildPathString(buffer, this.props.markerIndices, this.props.markerCounts);
					geometry.setTitle(path.equals("m0,0l0,21600,21600,21600,21600,0xm0,0l0@2@1@2@1,0xe")
							? "m0,0l0,21600,21600,21600,21600,0xm@1@0l@1@2@0@2@0@0xe" : path);
				}

				buffer.setLength(0);
				int width = this.props.tabStopCount - this.props.leftSpacing;
				int height = this.props.tabStopIndex - this.props.topSpacing;
				int sizeY = height <= 0 ? 21600 : height;
				buffer.append(width <= 0 ? 21600 : width);
				buffer.append(",");
				buffer.append(sizeY);
				geometry.setPrimaryText(buffer.toString());
				buffer.setLength(0);
				buffer.append(this.props.leftSpacing);
				buffer.append(",");
				buffer.append(this.props.topSpacing);
				geometry.setSecondaryText(buffer.toString());
				if (this.flagOnce) {
					geometry.setTextPathFlag(true);
					this.flagOnce = false;
				}

				buffer.setLength(0);
				this.writeMatrixItems(buffer, this.pathValues, geometry);
				if (this.rowTexts != null) {
					geometry.setSegmentTexts(this.rowTexts, true);
				}
			}

			this.shape.setRotation(this.props.rotation);
			if (this.stream != null && this.fileName != null && this.fileName.endsWith(".dib")) {
				// completes the bitmap file header: file size and offset of the pixel data
				try {
					int length = this.stream.length();
					this.stream.writeIntAt(2, length);
					this.stream.setFlags(28);
					int bitCount = this.stream.readByte() | this.stream.readByte() << 8;
					this.stream.skip(16);
					int low = this.stream.readShort();
					int colorsUsed = this.stream.readShort() << 16 | low;
					int dataOffset = bitCount <= 8 ? colorsUsed * 4 + 54 : 54;
					this.stream.writeIntAt(10, dataOffset);
				} catch (Exception e) {
					ShapeUtil.logException(e);
				}
			}

			float x1;
			float y1;
			float x2;
			float y2;
			if (this.shapes != null) {
				x1 = this.left * ClassIdConstants.TWIP_SCALE;
				y1 = this.top * ClassIdConstants.TWIP_SCALE;
				x2 = this.right * ClassIdConstants.TWIP_SCALE;
				y2 = this.bottom * ClassIdConstants.TWIP_SCALE;
			} else {
				x1 = this.numbers[0] * ClassIdConstants.TWIP_SCALE;
				float topValue = this.numbers[1];
				y1 = ClassIdConstants.TWIP_SCALE * topValue;
				if (this.isPicture && (this.objectKind == 75 || category == 2)) {
					float cropWidth = (this.numbers[13] + this.numbers[14]) * ClassIdConstants.TWIP_SCALE;
					cropWidth = cropWidth * this.numbers[9] / 100.0F;
					float cropHeight = (this.numbers[15] + this.numbers[16]) * ClassIdConstants.TWIP_SCALE;
					cropHeight = cropHeight * this.numbers[10] / 100.0F;
					if (this.numbers[11] == 0 && this.numbers[12] == 0) {
						if (this.fileName != null && !this.fileName.endsWith("eof")) {
							IMetedata metedata = PictureUtil.getPictureService().getMetedata(this.fileName);
							if (metedata != null && !this.fileName.endsWith("wmf")) {
								x2 = metedata.getWidth();
								y2 = metedata.getHeight();
							} else {
								x2 = this.offsetX * MeasureUtil.pixelsPerPoint * this.numbers[9] * 3.0F / 400.0F + x1 - cropWidth;
								y2 = this.offsetY * MeasureUtil.pixelsPerPoint * this.numbers[10] * 3.0F / 400.0F + y1 - cropHeight;
							}
						} else {
							x2 = this.offsetX * MeasureUtil.pixelsPerPoint * this.numbers[9] * 3.0F / 400.0F + x1 - cropWidth;
							y2 = this.offsetY * MeasureUtil.pixelsPerPoint * this.numbers[10] * 3.0F / 400.0F + y1 - cropHeight;
						}
					} else {
						float goalWidth = this.numbers[11] * ClassIdConstants.TWIP_SCALE;
						x2 = goalWidth * this.numbers[9] / 100.0F + x1 - cropWidth;
						y2 = this.numbers[12] * ClassIdConstants.TWIP_SCALE * this.numbers[10] / 100.0F + y1 - cropHeight;
					}
				} else {
					x2 = this.numbers[2] * ClassIdConstants.TWIP_SCALE;
					y2 = this.numbers[3] * ClassIdConstants.TWIP_SCALE;
				}
			}

			if (this.props.rotation >= 45.0F && this.props.rotation < 135.0F || this.props.rotation >= 225.0F && this.props.rotation < 315.0F) {
				float[] corners = ShapeUtil.scaleRange(new float[]{x1, y1, x2, y2});
				x1 = corners[0];
				y1 = corners[1];
				x2 = corners[2];
				y2 = corners[3];
			}

			this.shape.setBounds(x1, y1, x2, y2, true);
			if (this.props.dashPattern != null) {
				this.shape.setWrapPolygon(this.props.dashPattern);
				this.shape.setDirty(false); // choice: the first-commit twin RecordParser:479 follows the stored wrap polygon with setDirty(false) at this step
			}

			if (this.objectKind == 20) {
				if (geometry instanceof AnimationObject) {
					float startX = this.shape.getX1();
					float startY = this.shape.getY1();
					float endX = this.shape.getEndX();
					float endY = this.shape.getEndY();
					int[] types = new int[]{AnimationObject.encodeSegment(0, 0, 1), AnimationObject.encodeSegment(2, 0, 1)};
					((AnimationObject) geometry).setDocument(this.document);
					((AnimationObject) geometry).setNodeData(new float[]{startX, startY, endX, endY}, types); // choice: the two-point line path, as the UOF ShapeLoader.applyPathBounds twin writes it (setNodeData then setShapeMode(3))
					((AnimationObject) geometry).setShapeMode(3); // choice: as freeform.setShapeMode(0) above and the ShapeLoader twin
				}
			} else if (this.objectKind == 0) {
				if (geometry instanceof AnimationObject && (this.props.rotation >= 45.0F && this.props.rotation < 135.0F || this.props.rotation >= 225.0F && this.props.rotation < 315.0F)) {
					if (this.flipHorizontal || this.flipVertical) {
						((AnimationObject) geometry).flip(this.flipHorizontal, this.flipVertical); // choice: the geometry's own mirror, as the arc branch below calls ShapeObject.flip with the same pair
					}
				}
			} else if (this.objectKind == 19) {
				ArcShape arc = (ArcShape) this.shape.getGeometry();
				if (this.props.tabStopPositions != null) {
					this.props.applyTabStops(this.shape);
				} else {
					arc.setGeometry(this.shape.getLeft() * 2.0F, this.shape.getTop() * 2.0F, this.shape.getX1(), this.shape.getTop() + this.shape.getY1());
				}

				arc.setShapeType(this.shape, 19);
				if (this.flipHorizontal || this.flipVertical) {
					arc.flip(this.flipHorizontal, this.flipVertical);
					if (this.flipHorizontal) {
						this.shape.setFlipH(true);
					}

					if (this.flipVertical) {
						this.shape.setFlipV(true);
					}

					this.flipHorizontal = false;
					this.flipVertical = false;
				}
			} else if (this.objectKind >= 32 && this.objectKind <= 40) {
				ElbowConnector connector = (ElbowConnector) this.shape.getGeometry();
				connector.setMirrored2(true); // choice: the connector transform flag, as RecordParser.applyConnectorBounds sets it
				connector.setAngle3(this.props.rotation);
				connector.setFlipX(this.flipHorizontal);
				connector.setFlipY(this.flipVertical);
				float minSize = MeasureUtil.pixelsPerPoint * 0.05F;
				if (x1 == x2) {
					x2 += minSize;
				}

				if (y1 == y2) {
					y2 += minSize;
				}

				connector.setTopLeft(x1, y1); // choice: the bounds as RecordParser.applyConnectorBounds sets them from the same record
				connector.setBottomRight(x2, y2);
				ShapeUtil.applyConnectorType(connector, this.objectKind, this.props.tabStops, x1, y1, x2, y2);
				this.props.tabStops = null;
				connector.commitTo(this.shape);
			} else if (this.objectKind >= 136 && this.objectKind <= 175) {
				this.props.applyTextFormat(this.shape);
			} else if (this.objectKind == 75) {
				PictureObject picture = (PictureObject) this.shape.getPicture();
				picture.setDoorsRecord(this.document);
				if (this.isPicture) {
					if (this.fileName != null && !this.fileName.endsWith("eof")) {
						this.props.pictureFile = this.fileName;
					}

					if (this.numbers[11] != 0) {
						picture.setCropLeft(this.numbers[13] * 100.0F / this.numbers[11]);
						picture.setCropRight(this.numbers[14] * 100.0F / this.numbers[11]);
					}

					if (this.numbers[12] != 0) {
						picture.setCropTop(this.numbers[15] * 100.0F / this.numbers[12]);
						picture.setCropBottom(this.numbers[16] * 100.0F / this.numbers[12]);
					}
				}

				if (category == 17) {
					if ("PBrush".equalsIgnoreCase(this.progId)) {
						try {
							this.props.objectFile = this.writeOleWrapper(this.props.objectFile);
						} catch (Exception e) {
						}
					}

					EmbeddedPicture embedded = (EmbeddedPicture) picture;
					embedded.setFilePath(this.props.objectFile); // choice: EmbeddedPicture keeps the object file in filePath (setFilePath)
					embedded.setSourcePath(this.props.pictureFile, false); // choice: the picture path setter, as RecordParser calls it for kind 17
				}

				this.props.writeImage(picture, this.props.pictureFile, this.offsetY, this.offsetX); // choice: ShapeStyle.writeImage sets the picture path
				if (this.host.collectPictures) {
					if (this.host.pictureFiles == null) {
						this.host.pictureFiles = new Vector<>();
					}

					this.host.pictureFiles.add(this.props.pictureFile);
				}
			}

			if (this.props.anchorIndex != -1) {
				this.props.applyFrame(this.shape, this.pageLayout, false, this.host.getFileContext()); // choice: anchorIndex is set once a text inset or wrap prop (129-133) was read (RecordDecoder); applyFrame is the member that writes those insets, the wrap and the text anchor
			}

			if (ShapeHelper.isGraphicTypeChecked(this.objectKind, false, false) && this.props.hidden) { // choice: the callout-type test (41-52, 178-181) of the first-commit twin RecordParser.3:693, the (type, false, false) form
				this.props.applyParagraphFormat(this.shape); // choice: fCallout sets hidden and spcot..dxyCalloutLengthSpecified fill the same ShapeStyle fields RecordDecoder fills from 832-837; the twin RecordParser step applies them with applyParagraphFormat
			}

			int sheetIndex = this.shape.getLineSheet();
			int lineAttr = this.shape.getLineIndex();
			int widthAttr = LineAttrs.setLineWidth(this.pageLayout, sheetIndex, lineAttr, this.props.lineWidth / 12700.0F);
			AttributeTable table;
			int style;
			if (this.objectKind == 184) {
				table = this.pageLayout;
				style = 0;
			} else {
				table = this.pageLayout;
				style = this.props.glowRadius;
			}

			int styleAttr = LineAttrs.setLineStyle(table, sheetIndex, widthAttr, style);
			int dash = RecordDecoder.mapCode(this.props.arrowStyle); // choice: mapCode is the stored arrow-style mapping
			int dashValue = dash == 2 && this.props.textDirection == 0 ? 1 : dash;
			int dashAttr = LineAttrs.setDashStyle(this.pageLayout, sheetIndex, styleAttr, dashValue);
			int finalAttr = this.props.textDirection == 1 ? BulletAttrs.setNumberStyle(this.pageLayout, sheetIndex, dashAttr, 2) : dashAttr;
			this.shape.setLineIndex(finalAttr);
			this.props.applyFlagElement(this.shape, (int) this.props.shadowBlur, this.pageLayout, false); // choice: the line fill step (fLine, lineColor, lineBackColor, lineType) with the line pattern: shadowBlur holds the \bliptag of lineFillBlip less 196, the pattern index ShapeRtfWriter.writeLineProperties writes as bliptag = pattern + 196, as the first-commit twin RecordParser line step passes the lineFillBlip pattern to applyFlagElement
			this.props.applyLineStyle(this.shape); // choice: the arrowheads the \sn names below fill (startArrow, endArrow, their widths and lengths), applied right after the line step as twin RecordParser applies applyLineStyle after applyFlagElement
			if (this.props.hasShadow) {
				this.shape.setShadowType(1);
			}

			this.props.applyShadowEffect(this.shape, this.pageLayout); // choice: the shadow step (fShadow in hasEffect, shadowColor in defaultColor, set below), the (shape, table) step twin RecordParser runs before applyLayout
			Object fillSource;
			if (this.props.mode == 1) {
				int scheme = this.props.bulletScheme;
				fillSource = scheme >= 0 && scheme <= 47 ? ConstantPool.internInteger(scheme) : null;
			} else {
				fillSource = this.props.symbolFont;
			}

			this.shape.setFillAttr(this.props.render(this.shape.getFillAttr(), this.shape.getFillSheetId(), fillSource, this.pageLayout, this.shape, null, null));
			this.props.applyLayout(this.shape, this.pageLayout, false); // choice: the (shape, table, flag) step twin RecordParser runs after applyShadowEffect; false as applyFrame above (no master)

			for (int index = 0; index < 10; ++index) {
				if (this.slotValues[index] != Integer.MAX_VALUE) {
					this.shape.getGeometry().setAdjustValue(index, this.slotValues[index]);
				}
			}

			if (this.hyperlink != null && this.hyperlink.length() != 0) {
				this.applyHyperlink();
			}

			this.shape.setHorAlignType((byte) (this.horAlignType == -1 ? -1 : this.horAlignType - 1));
			this.shape.setVerAlignType((byte) (this.verAlignType == -1 ? -1 : this.verAlignType - 1));
			this.shape.setHorAlignTo(this.horAlignTo);
			this.shape.setVerAlignTo(this.verAlignTo);
			this.shape.setMovedByText(this.verAlignTo != 0 && this.verAlignTo != 1);
			this.shape.setWrapTextType((byte) this.numbers[6]);
			this.host.applyShapeWrap(this.shape, this.numbers[5], this.numbers[7], this.props.autoFit, this.props.hasGlow, this.props.hasOutline);
			if (this.isPicture && this.objectKind == 75) {
				this.shape.setLayoutType((byte) 6);
			} else if (category == 2 && this.isPicture) {
				this.shape.setLayoutType((byte) 6);
			}

			this.shape.setAnchorLock(this.anchorLocked);
			this.shape.setTableLayout(this.props.isPrintable);
			this.shape.setAllowOverlap(this.props.isSelectable);
			short[] others = ShapeUtil.growOthers(this.shape, 4);
			others = ShapeUtil.scaleShortArray(others, 16309, this.props.markerWidth / 12700.0F * MeasureUtil.pixelsPerPoint);
			others = ShapeUtil.scaleShortArray(others, 16310, this.props.markerHeight / 12700.0F * MeasureUtil.pixelsPerPoint);
			others = ShapeUtil.scaleShortArray(others, 16307, this.props.lineCap / 12700.0F * MeasureUtil.pixelsPerPoint);
			others = ShapeUtil.scaleShortArray(others, 16308, this.props.lineJoin / 12700.0F * MeasureUtil.pixelsPerPoint);
			ShapeUtil.setShapeOthers(this.shape, others);
			this.shape.setCoordinateState((byte) 1);
			int auxIndex = AuxSheetUtil.getCount(this.document, 49);
			AuxSheetUtil.addObject(this.host.control, this.document, 49, auxIndex, this.shape);
			this.shape.setId(auxIndex);
			this.shape.setState(1);
			if (this.shape != null) {
				this.shape.setOriginalLeft(this.shape.getLeft());
				this.shape.setOriginalTop(this.shape.getTop());
				FileContext currentContext = this.host.getFileContext();
				int objectId = this.shape.getObjectId();
				if (this.props.lockMode != -1 && this.props.lockMode != this.numbers[4]) {
					currentContext.putStringValue(objectId, String.valueOf(this.props.lockMode)); // choice: FileContext keeps id-to-string entries in its string table (putStringValue)
				}

				context.putItemById(this.numbers[4], this.shape); // choice: the shape is kept under its id, as RecordParser does
			}

			if (this.shapes != null) {
				this.shapes.add(this.shape);
			} else if (!this.hasIndex || !this.host.addToGroup(this.numbers[8], this.shape)) {
				((WPShapeMediator) this.host.control.getHandler(2)).addLayer(auxIndex);
			}

			int type = this.shape.getObjectType();
			if (this.autoSize) {
				if (this.host.docType != 0 && this.host.docType != 2 && type == 1) {
					return;
				}

				if (this.percentScale == 0.0F && this.widthScale == 0.0F) {
					this.percentScale = 100.0F;
				}

				if (this.percentScale != 0.0F) {
					this.widthScale = this.computeMarginWidth() * this.percentScale / 100.0F;
				}

				this.shape.setRect(0.0F, 0.0F, this.widthScale * MeasureUtil.pixelsPerPoint, this.heightScale * MeasureUtil.pixelsPerPoint);
				if (this.paraAlign != -1) {
					this.host.styles.setParaAlignType(this.host.paragraphAttributes, this.paraAlign);
				}

				if (this.isPicture) {
					this.shape.setLayoutType((byte) 6);
				}
			}

			if (this.host.pendingRegions != null && this.host.pendingRegions.size() > 0 && (type == 7 || type == 1 || type == 28)) {
				boolean isGroup = type == 28;
				if (isGroup) {
					this.shape.setObjectType(7);
				}

				String key = Integer.toString(this.host.shapeCounter);
				this.host.regionKeys.add(key);
				this.host.regionShapes.put(key, this.shape);
				int size = this.host.pendingRegions.size();

				for (int index = 0; index < size; ++index) {
					SimpleAttributeSet attributes = this.host.pendingRegions.get(index).attributes;
					if (isGroup && this.host.styles.getChineseAlignType(attributes) == 2) {
						this.host.styles.setChineseAlignType(attributes, 1);
					}
				}

				this.host.regionMap.put(key, (LinkedList) this.host.pendingRegions.clone());
				this.host.pendingRegions.clear();
			}

			if (this.hasBorder && this.shape.getLayoutType() == 6) {
				short[] widthSetting = this.host.styles.setBorderWidth(this.borderWidth, null);
				short[] colorSetting = this.host.styles.setBorderColor(this.borderColor, widthSetting);
				if (this.borderShadow) {
					short[] borderSetting = this.host.styles.getBorderSetting(this.host.currentAttributes);
					short[] copy = borderSetting != null ? (short[]) borderSetting.clone() : null;
					short[] shadowSetting = this.host.styles.setBorderHasShadow(copy, true);
					this.host.styles.setBorderSetting(this.host.currentAttributes, shadowSetting);
				}

				short[] lineSetting = this.host.styles.setBorderLineType(this.borderLineType, colorSetting);
				this.host.styles.setCharBorder(this.host.currentAttributes, lineSetting);
				this.host.styles.setCharBorderTwo(this.host.currentAttributes, null);
			}

			if (this.shapes == null && !this.host.collectPictures) {
				boolean savedSkip = this.skipOutput;
				int savedMode = this.mode;
				this.skipOutput = false;
				this.mode = 2;
				this.host.insertShape(this.shape);
				this.mode = savedMode;
				this.skipOutput = savedSkip;
			}

			if (this.shape.getLayoutType() == 6 && this.host.tableStack != null) {
				this.shape.setCellIndex(this.host.tableCellIndex - 1);
			}
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}

	// Reads the stream name of an embedded Word document from the collected hex data.
	private void readStreamName() {
		try {
			byte[] digits = this.textBuffer.getBytes();
			int count = digits.length / 2;
			if (count < 52) {
				return;
			}

			byte[] data = new byte[count];

			for (int index = 0; index < count; ++index) {
				int high = index * 2;
				int value = this.hexDigitValue(digits[high]) << 4;
				data[index] = (byte) (this.hexDigitValue(digits[high + 1]) | value);
			}

			int offset = 12 + this.bytesToInt(data[8], data[9], data[10], data[11]);
			if (offset + 4 >= count) {
				return;
			}

			int nameOffset = offset + 4 + this.bytesToInt(data[offset], data[offset + 1], data[offset + 2], data[offset + 3]);
			if (nameOffset + 4 >= count) {
				return;
			}

			int nameLength = this.bytesToInt(data[nameOffset], data[nameOffset + 1], data[nameOffset + 2], data[nameOffset + 3]);
			int start = nameOffset + 4;
			if (start + nameLength >= count) {
				return;
			}

			char[] chars = new char[nameLength];

			for (int index = 0; index < nameLength; ++index) {
				chars[index] = (char) data[start + index];
			}

			this.host.objectStarts.add(Long.valueOf(this.startPos));
			this.host.objectEnds.add(Long.valueOf(this.host.position));
			this.host.objectNames.add(String.valueOf(chars).trim());
			this.host.objectLinks.add(-1);
			this.host.objectKinds.add(this.pendingFlag);
			this.pendingFlag = 0;
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}

	private void applyHyperlink() {
		FileLink link = new FileLink();
		link.setDocument(this.document); // choice: FileLink keeps its record (setDocument/getDocument pair), as the twin hyperlink builders in DocxTableReader/FieldCodeConverter do
		int linkType = 0;
		if (this.linkMode == 1) {
			if (this.hyperlink.equalsIgnoreCase("_Top")) {
				link.resetWidth(0);
				link.setWidth(0);
				link.setTooltip(this.hyperlink);
				this.hyperlink = MiscLabels.TOP_DOCUMENT;
			} else if (!this.hyperlink.startsWith("_")) {
				link.resetWidth(2);
				link.setWidth(2);
				link.setTooltip(this.hyperlink);
			} else {
				link.resetWidth(1);
				link.setWidth(1);
				link.setTooltip(this.hyperlink);
				this.hyperlink = this.hyperlink.substring(1);
			}

			String sourceName = this.host.sourceFileName;
			int dot = sourceName.lastIndexOf(".");
			link.setLabel(dot > 0 ? sourceName.substring(0, dot) : sourceName);
			linkType = 1;
		} else {
			int index = this.hyperlink.indexOf("mailto:");
			if (index >= 0) {
				linkType = 3;
				index += 7;
				this.hyperlink = this.hyperlink.substring(index, this.hyperlink.length());
			}
		}

		link.setTypeAndPath(linkType, this.hyperlink);
		link.setMode(1); // choice: the link mode key (setMode/getMode pair), set to 1 by the twin builders
		if (linkType == 1) {
			link.setDocumentPath(this.document.getOwner().getFileName());
		} else {
			link.setLocked(true);
		}

		if (this.frameName != null && this.frameName.length() != 0) {
			link.setTargetFrame(this.frameName);
		}

		this.shape.setHyperlink(link);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	public void applyProperty(int key, String value) {
		switch (key) {
			case -2121706758:
				this.props.hasGlow = "1".equals(value);
				break;
			case -2043674343:
				this.name = value;
				break;
			case -2043379914:
				this.props.sweepPercent = NumberParser2.parseInt(value, -32768);
				break;
			case -2015053641:
				if (this.props.anchorIndex == -1) {
					this.props.anchorIndex = 100;
				}

				this.props.wrapSide = NumberParser2.parseInt(value, 0);
				break;
			case -2008495736:
				this.props.endArrowWidth = NumberParser2.parseInt(value, 0);
				break;
			case -2007980047:
				this.rawData = value;
				if (this.objectKind == 100) {
					this.props.markerCounts = this.tokenizeValues(value).toArray();
				}
				break;
			case -1939643488:
				this.frameName = value;
				break;
			case -1885843271:
				if (this.props.anchorIndex == -1) {
					this.props.anchorIndex = 100;
				}

				this.props.lineDirection = NumberParser2.parseInt(value, 0);
				break;
			case -1860541505:
				this.props.fontName = value;
				break;
			case -1859570328:
				if (!this.flagLocked) {
					this.props.renderFlagSet = true;
					this.props.isEnabledRender = "1".equals(value);
				}

				if (this.props.isEnabledRender) {
					this.flagLocked = this.props.isEnabledRender;
				}
				break;
			case -1857318844:
				this.props.isSelectable = "1".equals(value);
				break;
			case -1854307768:
				this.props.justified = "1".equals(value);
				break;
			case -1822070833:
				this.props.foregroundColor = this.parseColorOrDefault(value);
				this.props.hasTextColor = true;
				this.props.strokeColor = this.props.isEnabledRender ? this.props.primaryColor : this.props.foregroundColor;
				break;
			case -1807133155:
				this.props.glowRadius = NumberParser2.parseInt(value, 0);
				break;
			case -1803786702:
				this.props.lineWidth = NumberParser2.parseInt(value, 9525);
				break;
			case -1802028062:
				this.props.cropRight = NumberParser2.parseInt(value, 0);
				break;
			case -1797592286:
				this.props.hasShadow = "1".equals(value);
				break;
			case -1782468177:
				if ("1".equals(value)) {
					this.hasLayer28 = true;
				}
				break;
			case -1746686384:
				this.props.lineCap = NumberParser2.parseInt(value, 0);
				break;
			case -1693207507:
				this.props.isCompact = "1".equals(value);
				break;
			case -1663005143:
				this.props.textBody = value;
				break;
			case -1639277957: {
				int kind = this.objectKind = NumberParser2.parseInt(value, 0);
				this.typeKnown = true;
				if (kind == 75) {
					this.props.isEnabledRender = false;
					this.props.hasTextEffect = false;
					this.props.hasShadow = true;
				}

				if (ShapeUtil.getOperandCount(this.objectKind, 4) == 2) {
					this.props.isEnabledRender = true;
					this.props.hasTextEffect = true;
				}
				break;
			}
			case -1621819586:
				this.extraB = this.buildPointString(this.parseIntList(value));
				break;
			case -1589741021: {
				this.props.blackWhite = true;
				Object color = this.parseFillColor(value, null);
				if (color instanceof com.android.a.a.g) {
					this.props.defaultColor = (com.android.a.a.g) color;
				}
				break;
			}
			case -1540105105:
				this.extraC = this.joinPoints(this.tokenizeValues(value).toArray());
				break;
			case -1535443759:
				this.props.cornerRadius = NumberParser2.parseInt(value, 0);
				break;
			case -1534853753:
				if (this.objectKind == 100) {
					this.pathValues = this.parseIntegers(value);
				}
				break;
			case -1517909809:
				this.props.blackWhite = true;
				this.props.matrix0 = NumberParser2.parseInt(value, 0);
				break;
			case -1517909808:
				this.props.blackWhite = true;
				this.props.matrix2 = NumberParser2.parseInt(value, 0);
				break;
			case -1517880018:
				this.props.blackWhite = true;
				this.props.matrix1 = NumberParser2.parseInt(value, 0);
				break;
			case -1517880017:
				this.props.blackWhite = true;
				this.props.matrix3 = NumberParser2.parseInt(value, 0);
				break;
			case -1488649946:
				this.props.blackWhite = true;
				this.props.hasEffect = "1".equals(value);
				break;
			case -1470826662:
				this.borderColor = this.parseColor(value, ConstantPool.paletteBlack);
				break;
			case -1312819659:
				this.props.startAngle = NumberParser2.parseInt(value) / 65536.0F;
				break;
			case -1306825547:
			case -191726872:
				this.flipHorizontal = "1".equals(value);
				break;
			case -1306825533:
			case -191726858:
				this.flipVertical = "1".equals(value);
				break;
			case -1305821201:
				this.props.brightness = NumberParser2.parseInt(value, 0);
				break;
			case -1297081982:
				if (this.props.anchorIndex == -1) {
					this.props.anchorIndex = 100;
				}

				this.props.horizontalRelation = NumberParser2.parseInt(value, 0);
				break;
			case -1277047580:
				this.hyperlink = value;
				break;
			case -1272992639:
				this.props.pictureGray = "1".equals(value); // choice: the \sn name is pictureGray (fPictureGray, MS-ODRAW 0x013F bit 2), which RecordDecoder keeps in pictureGray and ShapeStyle.writeImage reads; nothing reads props.flipHorizontal
				break;
			case -1261922424:
				if (this.props.anchorIndex == -1) {
					this.props.anchorIndex = 100;
				}

				this.props.leftInsetEmu = NumberParser2.parseFloat(value, 91440.0F);
				break;
			case -1249498044:
				this.props.topSpacing = NumberParser2.parseInt(value, 0);
				break;
			case -1230714651:
				this.props.blackWhite = true;
				this.props.minWidth = NumberParser2.parseInt(value, 0);
				break;
			case -1230714650:
				this.props.blackWhite = true;
				this.props.minHeight = NumberParser2.parseInt(value, 0);
				break;
			case -1143763696:
				this.props.gradientAngle = NumberParser2.parseInt(value, 0) / 65536;
				break;
			case -1141881952:
				this.props.primaryColor = this.parseColor(value, null);
				break;
			case -1141405403:
				this.heightScale = NumberParser2.parseInt(value, 0) / 20.0F;
				break;
			case -1139119851:
				this.props.gradientFocus = NumberParser2.parseInt(value, 0);
				break;
			case -1126205161:
				this.props.gradientFocusY = NumberParser2.parseInt(value, 0);
				break;
			case -1049309217:
				this.props.spaceAfter = NumberParser2.parseInt(value, -1);
				break;
			case -1020597126:
				this.props.typeFlag = NumberParser2.parseInt(value, 0);
				this.props.blackWhite = true;
				break;
			case -1018886352:
				this.props.xOffset = NumberParser2.parseInt(value, 0);
				break;
			case -999566285:
			case 11087599:
			case 11087600:
			case 614331444:
			case 614331445:
				this.props.hasTextFrame = true;
				break;
			case -985692626:
				this.props.isLocked = "1".equals(value);
				break;
			case -949513525:
				this.props.blackWhite = true;
				this.props.wrapSpacing = NumberParser2.parseInt(value, 0);
				break;
			case -934666756:
				this.top = NumberParser2.parseInt(value, 0);
				break;
			case -914361649:
				this.paraAlign = NumberParser2.parseInt(value, 0);
				break;
			case -899438556:
				this.bottom = NumberParser2.parseInt(value, 0);
				break;
			case -889596543:
				this.props.cropLeft = NumberParser2.parseInt(value, 0);
				break;
			case -884748110:
				this.props.blackWhite = true;
				this.props.skewX = NumberParser2.parseInt(value, 0);
				break;
			case -884748109:
			case -85786477:
				this.props.blackWhite = true;
				this.props.skewY = NumberParser2.parseInt(value, 0);
				break;
			case -880163465:
				this.props.gradientType = NumberParser2.parseInt(value, 0);
				break;
			case -869894866:
				if (this.props.anchorIndex == -1) {
					this.props.anchorIndex = 100;
				}

				this.props.isHiddenShape = "1".equals(value);
				break;
			case -806227443:
				this.props.upperBound = NumberParser2.parseInt(value, 50000);
				break;
			case -806227442:
				this.props.mirrorFlag = NumberParser2.parseInt(value, 0);
				break;
			case -801514882:
				this.props.actionType = NumberParser2.parseInt(value, 0);
				break;
			case -789147613:
				this.slotValues[9] = NumberParser2.parseInt(value);
				break;
			case -773008370:
				this.props.alternateText = value;
				break;
			case -729604332:
				this.props.symbolFont = this.fileName;
				break;
			case -729055395:
				this.props.mode = NumberParser2.parseInt(value, 0);
				break;
			case -721231751: {
				Object color = this.parseFillColor(value, null);
				if (color instanceof com.android.a.a.g) {
					this.props.secondaryColor = (com.android.a.a.g) color;
					break;
				}

				if (color instanceof Integer) {
					this.props.bulletFontIndex = (Integer) color;
				}
				break;
			}
			case -713048005:
				this.props.startArrow = NumberParser2.parseInt(value, 0);
				break;
			case -645228885:
				this.props.startArrowLength = NumberParser2.parseInt(value, 0);
				break;
			case -579816524:
				this.props.linkUrl = value;
				break;
			case -568618749:
				this.right = NumberParser2.parseInt(value, 0);
				break;
			case -552869755:
				this.props.gradientFocusX = NumberParser2.parseInt(value, 0);
				break;
			case -542037790:
				this.props.endArrow = NumberParser2.parseInt(value, 0);
				break;
			case -513327727:
				this.props.yOffset = NumberParser2.parseInt(value, 0);
				break;
			case -480421595:
				this.props.cropBottom = NumberParser2.parseInt(value, 0);
				break;
			case -479594976:
				this.props.contrast = NumberParser2.parseInt(value, 65536);
				break;
			case -459228485:
				if (this.props.anchorIndex == -1) {
					this.props.anchorIndex = 100;
				}

				this.props.rightInsetEmu = NumberParser2.parseFloat(value, 91440.0F);
				break;
			case -415347156:
				if (this.objectKind == 100) {
					this.parseVmlShapes(value);
				}
				break;
			case -408672022:
				this.props.hidden = "1".equals(value);
				break;
			case -404990680:
				this.props.backgroundColor = this.parseColorOrDefault(value);
				break;
			case -391265469:
				this.horAlignTo = (byte) NumberParser2.parseInt(value, 2);
				break;
			case -391265455:
				this.verAlignTo = (byte) NumberParser2.parseInt(value, 2);
				break;
			case -319482758:
				this.parseColorStops(value);
				break;
			case -237608859:
				if (this.props.anchorIndex == -1) {
					this.props.anchorIndex = 100;
				}

				this.props.verticalRelation = NumberParser2.parseInt(value, 0);
				break;
			case -177898436:
				this.props.bulgeB = NumberParser2.parseInt(value, 0);
				break;
			case -99942226:
				this.slotValues[1] = NumberParser2.parseInt(value);
				if (this.objectKind >= 32 && this.objectKind <= 40) {
					this.props.tabStops[1] = this.slotValues[1];
				}
				break;
			case -79981832:
				this.props.leftSpacing = NumberParser2.parseInt(value, 0);
				break;
			case -72049643:
				this.props.autoRotate = "1".equals(value);
				break;
			case -71313075:
				this.slotValues[2] = NumberParser2.parseInt(value);
				if (this.objectKind >= 32 && this.objectKind <= 40) {
					this.props.tabStops[2] = this.slotValues[2];
				}
				break;
			case -56284452:
				this.props.blackWhite = true;
				this.props.matrix4 = NumberParser2.parseInt(value, 0);
				break;
			case -56284451:
				this.props.blackWhite = true;
				this.props.matrix5 = NumberParser2.parseInt(value, 0);
				break;
			case -53677816:
				this.props.bulletSize = NumberParser2.parseInt(value, 0);
				break;
			case -42683924:
				this.slotValues[3] = NumberParser2.parseInt(value);
				break;
			case -40300674: {
				float angle;
				for (angle = NumberParser2.parseInt(value, 0) / 65536.0F; angle < 0.0F; angle += 360.0F) {
				}

				this.props.rotation = (int) angle; // choice: whole degrees (int field)
				break;
			}
			case -33513861:
				this.props.isRightToLeft = "1".equals(value);
				break;
			case -14054773:
				this.slotValues[4] = NumberParser2.parseInt(value);
				break;
			case 99671:
				this.props.layoutFlag = "1".equals(value);
				break;
			case 110985:
				this.props.sourceType = 1;
				this.props.pictureFile = this.fileName;
				break;
			case 3446932:
				this.horAlignType = (byte) NumberParser2.parseInt(value, -1);
				break;
			case 3446946:
				this.verAlignType = (byte) NumberParser2.parseInt(value, -1);
				break;
			case 14574378:
				this.slotValues[5] = NumberParser2.parseInt(value);
				break;
			case 33136895:
				this.extraA = this.buildShapeCoords(value);
				break;
			case 36007734:
				this.props.spaceBeforeValue = NumberParser2.parseInt(value, -1);
				break;
			case 43203529:
				this.slotValues[6] = NumberParser2.parseInt(value);
				break;
			case 55261673:
				this.props.styleFlag = NumberParser2.parseInt(value, 0);
				break;
			case 61354302:
				this.props.strokeColor = this.parseColor(value, null);
				break;
			case 71832680:
				this.slotValues[7] = NumberParser2.parseInt(value);
				break;
			case 90456668:
				this.pathData = value;
				if (this.objectKind == 19) {
					ArrayList<float[]> points = parsePointList(value);
					int size = points.size();
					int[] coords = new int[size * 2];

					for (int index = 0; index < size; ++index) {
						float[] point = points.get(index);
						coords[index * 2] = (int) point[0];
						coords[index * 2 + 1] = (int) point[1];
					}

					this.props.tabStopPositions = new int[10];
					if (size == 9) {
						for (int index = 0; index < 8; ++index) {
							this.props.tabStopPositions[index] = coords[index];
						}

						this.props.tabStopPositions[8] = coords[16];
						this.props.tabStopPositions[9] = coords[17];
					}
					break;
				}

				if (this.objectKind == 100) {
					this.props.markerIndices = this.parseIntList(value);
				}
				break;
			case 96567674:
				if (!this.textEffectLocked) {
					this.props.hasTextEffect = "1".equals(value);
				}

				this.props.hideOutline = true; // choice: fLine was given, as RecordDecoder marks the use bit of fLine (508) in hideOutline, so the line step writes the line on or off

				if (this.props.hasTextEffect) {
					this.textEffectLocked = this.props.hasTextEffect;
				}
				break;
			case 100461831:
				this.slotValues[8] = NumberParser2.parseInt(value);
				break;
			case 102361387:
				this.props.anchorIndex = NumberParser2.parseInt(value, -1);
				break;
			case 106497451:
				this.percentScale = NumberParser2.parseInt(value, 0) / 10.0F;
				break;
			case 109640184:
				this.props.paragraphIndent = NumberParser2.parseInt(value, 1);
				break;
			case 109640187:
				this.props.lineSpacingRule = NumberParser2.parseInt(value, 3);
				break;
			case 109640203:
				this.props.lineSpacing = NumberParser2.parseInt(value, 3);
				break;
			case 113191031:
				this.flagOnce = true;
				break;
			case 168434001:
				this.props.lineCount = RecordDecoder.mapValue(NumberParser2.parseInt(value, 1)); // choice: mapValue maps the stored count code to lineCount
				break;
			case 170235100:
				this.props.tabStopIndex = NumberParser2.parseInt(value, 0);
				break;
			case 171806295:
				this.props.showGrid = "1".equals(value);
				break;
			case 172065000:
				this.props.isVertical = "1".equals(value);
				break;
			case 238104144:
				this.props.hasEffects = "1".equals(value);
				break;
			case 243720657:
				this.props.blackWhite = true;
				this.props.leftInset = NumberParser2.parseInt(value, 0);
				break;
			case 243720658:
				this.props.blackWhite = true;
				this.props.rightInset = NumberParser2.parseInt(value, 0);
				break;
			case 264896909:
				this.props.modeFlag = NumberParser2.parseInt(value, 0);
				break;
			case 281747652:
				this.props.gradientMode = NumberParser2.parseInt(value, 1073741827);
				break;
			case 316637843:
				if (this.props.anchorIndex == -1) {
					this.props.anchorIndex = 100;
				}

				this.props.topInsetEmu = NumberParser2.parseFloat(value, 45720.0F);
				break;
			case 337655284:
				this.props.minTextHeight = NumberParser2.parseInt(value, 0) / 12700.0F;
				break;
			case 351001190:
				this.props.textDirection = NumberParser2.parseInt(value);
				break;
			case 361120484:
				this.props.endArrowLength = NumberParser2.parseInt(value, 0);
				break;
			case 417428639:
				this.props.pictureBiLevel = "1".equals(value); // choice: the \sn name is pictureBiLevel (fPictureBiLevel, MS-ODRAW 0x013F bit 1), which RecordDecoder keeps in pictureBiLevel and ShapeStyle.writeImage reads; nothing reads props.flipVertical
				break;
			case 464239521:
				this.props.gradientTransparency = NumberParser2.parseInt(value, 0);
				break;
			case 621323464:
				this.props.gridStepY = NumberParser2.parseInt(value, 0);
				break;
			case 630420552:
				this.props.shadowText = "1".equals(value);
				break;
			case 694708269:
				if (this.props.anchorIndex == -1) {
					this.props.anchorIndex = 100;
				}

				this.props.bottomInsetEmu = NumberParser2.parseFloat(value, 45720.0F);
				break;
			case 736338123:
				this.props.lineSpacingPt = NumberParser2.parseFloat(value, -1.0F);
				break;
			case 756843781:
				this.props.reversed = "1".equals(value);
				break;
			case 772242817:
				this.props.minShift = NumberParser2.parseInt(value, -50000);
				break;
			case 772242818:
				this.props.offsetYEnd = NumberParser2.parseInt(value, 0);
				break;
			case 784662815:
				this.props.boldText = "1".equals(value);
				break;
			case 979083434:
				this.props.isPlaceholder = "1".equals(value);
				break;
			case 1006945967:
				this.props.lowerBound = NumberParser2.parseInt(value, 0);
				break;
			case 1066410644:
				this.props.rotationDegrees = NumberParser2.parseInt(value, 0) / 12700.0F;
				break;
			case 1089853504:
				this.left = NumberParser2.parseInt(value, 0);
				break;
			case 1138740002:
				this.slotValues[0] = NumberParser2.parseInt(value);
				if (this.objectKind >= 32 && this.objectKind <= 40) {
					this.props.tabStops[0] = this.slotValues[0];
				}
				break;
			case 1154412193:
				this.props.startArrowWidth = NumberParser2.parseInt(value, 0);
				break;
			case 1188665678:
				this.props.fillType = NumberParser2.parseInt(value, 0);
				break;
			case 1200076867:
				this.props.underlineText = "1".equals(value);
				break;
			case 1209313624:
				this.props.lockMode = NumberParser2.parseInt(value, -1);
				break;
			case 1270125240:
				this.props.markerHeight = NumberParser2.parseInt(value, 114300);
				break;
			case 1332402716:
				this.widthScale = NumberParser2.parseInt(value, 0) / 20.0F;
				break;
			case 1385154895:
				this.props.hasOutline = "1".equals(value);
				break;
			case 1495331995:
				this.props.cropTop = NumberParser2.parseInt(value, 0);
				break;
			case 1538669074:
				this.autoSize = "1".equals(value);
				break;
			case 1638785817: {
				ArrayList<float[]> points = parsePointList(value);
				int size = points.size();
				if (size > 0) {
					float[] coords = new float[size * 2];

					for (int index = 0; index < size; ++index) {
						float[] point = points.get(index);
						coords[index * 2] = point[0] / 216.0F;
						coords[index * 2 + 1] = point[1] / 216.0F;
					}

					this.props.dashPattern = coords;
				}
				break;
			}
			case 1774602064:
				this.props.lineJoin = NumberParser2.parseInt(value, 0);
				break;
			case 1806700675:
				this.props.defaultFont = value;
				break;
			case 1807082549:
				this.props.fontSizeDefault = NumberParser2.parseInt(value, 2359296) / 65536;
				break;
			case 1821191499:
				this.props.tabStopCount = NumberParser2.parseInt(value, 0);
				break;
			case 1829532796:
				this.props.arrowStyle = NumberParser2.parseInt(value, 0);
				break;
			case 1841663611:
				this.props.autoFit = "1".equals(value);
				break;
			case 1853490063:
				this.props.textSpacing = RecordDecoder.decodeScale(NumberParser2.parseInt(value, 1)); // choice: decodeScale turns the 16.16 fixed value into the float spacing
				break;
			case 1895316343:
				this.props.isPrintable = "1".equals(value);
				break;
			case 1919753141:
				this.props.boldFlag = "1".equals(value);
				break;
			case 1980451819:
				this.props.markerWidth = NumberParser2.parseInt(value, 114300);
				break;
			case 2032929406:
				if (this.props.anchorIndex == -1) {
					this.props.anchorIndex = 100;
				}

				this.props.isGroup = "1".equals(value);
				break;
			case 2042159986:
				this.props.strikeText = "1".equals(value);
				break;
			case 2042159987:
				this.props.smallCaps = "1".equals(value);
				break;
			case 2083349280:
				this.props.outlineText = "1".equals(value);
				break;
			case 2101797250:
				this.props.showRuler = "1".equals(value);
				break;
			case 2124823924:
				this.props.transparentColor = this.parseColor(value, null); // choice: the \sn name is pictureTransparent (MS-ODRAW 0x0107), which RecordDecoder reads as 263; ShapeStyle.writeImage applies it from transparentColor
				break;
			default:
				break;
		}
	}

	@Override
	public void writeText(String text) {
		if (this.inText) {
			if (this.pendingKey) {
				this.pendingKeyHash = text.hashCode();
				this.pendingKey = false;
			}

			if (this.collectValue) {
				int key = this.pendingKeyHash;
				String collected;
				if (key != 110985 && key != -729604332) {
					collected = this.pendingText + text;
				} else {
					this.writeHexData(text);
					collected = " ";
				}

				this.pendingText = collected;
			}
		} else {
			if (!this.skipOutput || this.needsReset) {
				int currentMode = this.mode;
				if (currentMode == 0) {
					if (!text.equalsIgnoreCase("Word.Document.8") && !text.equalsIgnoreCase("Word.Document.12")) {
						this.progId = text;
						return;
					}

					this.wordDocFound = true;
					this.startPos = this.host.position;
					return;
				}

				if (currentMode != 1) {
					if (currentMode == 2) {
						super.writeText(text);
					}

					return;
				}

				if (this.inBinary && this.wordDocFound) {
					this.textBuffer = this.textBuffer.concat(text);
					return;
				}
			}

			this.writeHexData(text);
		}
	}

	public void writeHexBytes(byte[] data, int start, int end) {
		try {
			if (this.skipBytes >= 0) {
				int length = end - start;
				int remaining = this.hexRemaining;
				if (remaining >= 0) {
					if (remaining < length) {
						int size = this.bytesToInt((byte) (this.hexDigitValue(data[remaining + start]) << 4 | this.hexDigitValue(data[this.hexRemaining + start + 1])),
								(byte) (this.hexDigitValue(data[this.hexRemaining + start + 2]) << 4 | this.hexDigitValue(data[this.hexRemaining + start + 3])),
								(byte) (this.hexDigitValue(data[this.hexRemaining + start + 4]) << 4 | this.hexDigitValue(data[this.hexRemaining + start + 5])),
								(byte) (this.hexDigitValue(data[this.hexRemaining + start + 6]) << 4 | this.hexDigitValue(data[this.hexRemaining + start + 7])));
						this.hexRemaining = -1;
						this.skipBytes += size * 2 + 32;
					} else {
						this.hexRemaining = remaining - length;
					}
				}

				int skip = this.skipBytes;
				if (length >= skip) {
					start += skip;
					end -= skip;
					this.skipBytes = -1;
				} else {
					int left = skip - length;
					this.skipBytes = left;
					end -= left;
					start += left;
				}
			}

			if (this.fileName != null && this.fileName.endsWith(".eof") && end == 8 && (new String(data, start, end)).startsWith("01050000")) {
				this.openMediaFile("wmf");
				this.hexRemaining = 8;
				this.skipBytes = 8;
				return;
			}

			if (this.stream == null && this.fileName != null) {
				this.stream = FileUtil2.openStorage(this.fileName, "rw", MainControl.isWeb);
				if (this.fileName.endsWith(".dib")) {
					// room for the bitmap file header, completed when the shape is created
					this.stream.writeShort(19778);
					this.stream.setMark(12);
				}
			}

			if (this.stream != null) {
				int count = 0;
				int read = start;
				int write = read;

				while (true) {
					int next = read + 1;
					if (next >= end) {
						break;
					}

					if (data[read] == 32) {
						read = next;
						continue;
					}

					if (data[read] >= 65 && data[read] <= 90) {
						data[read] += 32;
					}

					if (data[next] >= 65 && data[next] <= 90) {
						data[next] += 32;
					}

					int high = this.hexDigitValue(data[read]) << 4;
					data[write] = (byte) (this.hexDigitValue(data[next]) | high);
					read += 2;
					count++;
					write++;
				}

				this.stream.write(data, start, count);
				this.stream.flush();
			}
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}

	@Override
	public void flushBuffer() {
		super.flushBuffer();
		if (this.pendingKeyHash != -1 && !"".equals(this.pendingText)) {
			if (this.objectKind >= 32 && this.objectKind <= 40 && this.props.tabStops == null) {
				this.props.tabStops = new int[3];
				Arrays.fill(this.props.tabStops, 10800);
			}

			this.applyProperty(this.pendingKeyHash, this.pendingText);
			this.pendingKeyHash = -1;
			this.pendingText = "";
			if (this.stream != null) {
				try {
					this.stream.mark();
				} catch (Exception e) {
					ShapeUtil.logException(e);
				}

				this.stream = null;
			}
		}

		if (this.levelMark == this.host.groupDepth) {
			this.inText = false;
			this.pendingKey = false;
			this.collectValue = false;
		}

		if (this.skipOutput && this.savedLevel == this.host.groupDepth) {
			this.skipOutput = false;
		}

		if (this.needsReset) {
			this.needsReset = false;
		}

		if (this.scopePending && this.scopeLevel == this.host.groupDepth) {
			this.scopePending = false;
			this.host.restoreState();
			this.host.parseState.textStyle = this.savedRoot;
			this.host.parseState.styleFlag = this.savedFlag;
			this.host.parseState.nestLevel = this.savedDepth;
			this.host.parseState.textProps = this.savedLayout;
		}
	}

	@Override
	public boolean accept(int keyword) {
		String extension;
		switch (keyword) {
			case -2095806848:
				this.verAlignTo = 0;
				return true;
			case -1967134237:
				this.inBinary = true;
				return true;
			case -1659680479:
				this.objectKind = 75;
				this.typeKnown = true;
				this.needsReset = true;
				this.mode = 1;
				this.openMediaFile(".eof");
				this.props.objectFile = this.fileName;
				this.hexRemaining = 16;
				this.skipBytes = 16;
				return true;
			case -1633605457:
				extension = ".emf";
				break;
			case -1594075040:
				this.horAlignTo = 1;
				return true;
			case -1593151519:
				this.verAlignTo = 1;
				return true;
			case -1593151182:
				this.verAlignTo = 2;
				return true;
			case -1380936781:
				this.borderShadow = true;
				return true;
			case -1244722533:
				this.anchorLocked = true;
				return true;
			case -1023368385:
				if (this.inBinary) {
					this.host.pushDestination(new EmbeddedObjectLoader(this.host, keyword, null));
					return true;
				}
				return true;
			case -934426595:
				this.mode = 2;
				return true;
			case -903116843:
				if (this.objectKind != 75 && this.objectKind != 201) {
					this.host.pushDestination(new ItemScope(this.host));
					return true;
				}

				this.scopePending = true;
				this.scopeLevel = this.host.groupDepth;
				this.host.saveState();
				this.savedRoot = this.host.parseState.textStyle;
				this.savedFlag = this.host.parseState.styleFlag;
				this.savedDepth = this.host.parseState.nestLevel;
				this.savedLayout = this.host.parseState.textProps;
				return true;
			case -634807463:
				extension = ".jpg";
				break;
			case -431446886:
				extension = ".png";
				break;
			case 3675:
				this.inText = true;
				this.pendingKey = true;
				this.collectValue = false;
				return true;
			case 3677:
				this.levelMark = this.host.groupDepth;
				this.inText = true;
				this.pendingKey = false;
				this.collectValue = false;
				this.host.setDestination(this.host.currentDestination);
				return true;
			case 3683:
				this.inText = true;
				this.pendingKey = false;
				this.collectValue = true;
				return true;
			case 110753:
				if (this.inBinary) {
					return super.accept(keyword);
				}
				return true;
			case 113851:
				return true;
			case 3205328:
				this.collectValue = false;
				return true;
			case 3440682:
				if (this.inBinary) {
					this.savedLevel = this.host.groupDepth;
					this.host.pushDestination(new EmbeddedObjectLoader(this.host, keyword, null));
					return true;
				}

				if (!this.typeKnown) {
					this.objectKind = 75;
					this.typeKnown = true;
					this.skipOutput = true;
					return true;
				}

				this.skipOutput = true;
				return true;
			case 88899297:
				this.needsReset = true;
				this.mode = 0;
				return true;
			case 94000964:
			case 94000974:
			case 94000980:
				this.borderStyleSet = true;
				return true;
			case 94000982:
				this.hasBorder = true;
				return true;
			case 99370940:
				this.linkMode = 1;
				this.collectValue = true;
				return true;
			case 825550329:
				extension = ".pct";
				break;
			case 1038129383:
				this.horAlignTo = 2;
				return true;
			case 1311656767:
				this.horAlignTo = 0;
				return true;
			case 1491866171:
				this.pendingFlag = 1;
				return true;
			case 1491868231:
				this.pendingFlag = 0;
				return true;
			case 2068014949:
				if (!this.typeKnown) {
					this.objectKind = 75;
					this.typeKnown = true;
					this.skipOutput = true;
					return true;
				}

				this.skipOutput = true;
				return true;
			default: {
				int length = CharsetTables.CONTROL_WORD_HASHES.length; // choice: these are the String hash codes of RtfConstants.borderStyles (brdrs, brdrdot, ...), the border keywords RtfWriter writes by line type
				for (int index = 0; index < length; ++index) {
					if (keyword == CharsetTables.CONTROL_WORD_HASHES[index]) {
						this.borderLineType = index;
						return true;
					}
				}

				return super.accept(keyword);
			}
		}

		this.openMediaFile(extension);
		return true;
	}

	@Override
	public boolean onAttribute(int keyword, int value) {
		String extension;
		switch (keyword) {
			case -1602249050:
				this.numbers[3] = value;
				return true;
			case -1204616584:
				this.numbers[9] = value;
				return true;
			case -1204616583:
				this.numbers[10] = value;
				return true;
			case -1089341403:
			case -1089341402:
			case -578250982:
			case 3404369:
			case 3404384:
				return true;
			case -903125012:
				this.numbers[4] = value;
				return true;
			case -903117126:
				this.numbers[1] = value;
				return true;
			case -903114155:
				this.numbers[6] = value;
				return true;
			case -788653448:
			case -428654082:
				extension = ".wmf";
				break;
			case -745911160:
				this.numbers[16] = value;
				return true;
			case -745911150:
				this.numbers[13] = value;
				return true;
			case -745911144:
				this.numbers[14] = value;
				return true;
			case -745911142:
				this.numbers[15] = value;
				return true;
			case -742575023:
			case -741621711:
				this.numbers[12] = value;
				return true;
			case -728722208:
			case -727768896:
				this.numbers[11] = value;
				return true;
			case -314195391:
				this.numbers[2] = value;
				return true;
			case -207829516:
				extension = ".dib";
				break;
			case -26583287: {
				int key = this.pendingKeyHash;
				if (key == -729604332) {
					this.props.bulletScheme = value - 196;
					return true;
				}

				if (key == -1616183512) {
					this.props.shadowBlur = value - 196;
				}

				return true;
			}
			case 3440670:
				this.offsetY = value * MeasureUtil.pixelsPerPoint / 35.2776F;
				return true;
			case 3440685:
				this.offsetX = value * MeasureUtil.pixelsPerPoint / 35.2776F;
				return true;
			case 3529503:
				this.hasIndex = true;
				this.numbers[8] = value;
				return true;
			case 94000985:
				if (this.hasBorder && !this.borderStyleSet) {
					this.borderWidth = value / 20.0F;
				}

				return true;
			case 109414614:
				this.numbers[5] = value;
				return true;
			case 745461934:
				this.numbers[7] = value;
				return true;
			case 1144945766:
				extension = ".png";
				break;
			case 2067892034:
				this.numbers[0] = value;
				return true;
			default:
				return super.onAttribute(keyword, value);
		}

		this.openMediaFile(extension);
		return true;
	}

	@Override
	public void finishObject() {
		switch (this.objType) {
			case -1332194002:
				this.applyWatermark();
				break;
			case -1023368385:
				if (this.inBinary && this.wordDocFound) {
					this.readStreamName();
					break;
				}

				this.objectKind = 75;
				// falls through
			case 3440682:
			case 2068014949:
				this.isPicture = true;
				// falls through
			case 113851:
				this.createShape();
				break;
			default:
				break;
		}

		if (this.stream != null) {
			try {
				this.stream.mark();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void reset() {
		super.reset();
		this.savedRoot = null;
		this.savedLayout = null;
		this.document = null;
		this.shape = null;
		this.pageLayout = null;
		this.props = null;
		this.numbers = null;
		this.pendingText = null;
		this.stream = null;
		this.fileName = null;
		this.textBuffer = null;
		this.pathData = null;
		this.rawData = null;
		this.slotValues = null;
		this.borderColor = null;
		this.hyperlink = null;
		this.frameName = null;
		this.pathValues = null;
		this.rowTexts = null;
	}

	public boolean canSkipText() {
		if (this.inText) {
			if (this.collectValue) {
				int key = this.pendingKeyHash;
				if (key == 110985 || key == -729604332) {
					this.pendingText = " ";
					return true;
				}
			}
		} else {
			if (this.skipOutput && !this.needsReset) {
				return true;
			}

			int currentMode = this.mode;
			if (currentMode != 0 && currentMode == 1 && (!this.inBinary || !this.wordDocFound)) {
				return true;
			}
		}

		return false;
	}

	protected void openStreamIfNeeded() {
		try {
			if (this.stream == null && this.fileName != null) {
				this.stream = FileUtil2.openStorage(this.fileName, "rw", MainControl.isWeb);
			}
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}

	protected float computeMarginWidth() {
		if (this.host.parseState.nestLevel > 0) {
			return 1.0F;
		} else if (this.host.docType != 0 && this.host.docType != 1 && this.host.docType != 2 && this.host.docType != 4 && this.host.docType != 7) {
			if (this.inNestedScope) {
				if (this.numbers != null) {
					return this.props.verticalRelation == 1 ? (float) (this.numbers[3] - this.numbers[1]) : (float) (this.numbers[2] - this.numbers[0]);
				} else {
					return 0.0F;
				}
			} else {
				return this.host.styles.getRightMargin(this.host.sectionAttr) * 0.6F;
			}
		} else {
			float width = this.host.styles.getPaperWidth(this.host.pageAttr) - this.host.styles.getLeftMargin(this.host.sectionAttr) - this.host.styles.getRightMargin(this.host.sectionAttr);
			if (this.host.styles.getBindingLinePosition(this.host.docAttributes) == 0) {
				width -= this.host.styles.getBindingLine(this.host.sectionAttr);
			}

			return width;
		}
	}

	class ItemScope extends FieldCommandBase {
		public ItemScope(RtfReader reader) {
			super(reader);
			reader.enterMode(5);
			EmbeddedObjectLoader.this.inNestedScope = true;
			if (reader.pendingRegions == null) {
				reader.pendingRegions = new LinkedList<>();
			}

			if (reader.regionMap == null) {
				reader.regionMap = new HashMap<>();
				reader.regionShapes = new HashMap<>();
			}

			if (reader.regionKeys == null) {
				reader.regionKeys = new LinkedList<>();
			}
		}

		@Override
		public void writeText(String text) {
			super.writeText(text);
		}

		@Override
		public void finishObject() {
			int size = this.reader.pendingRegions.size();
			if (size == 0 || this.reader.parseState.pendingCount > 0) {
				this.reader.parseState.reset();
				this.reader.endParagraph(this.reader.paragraphAttributes);
				size++;
			}

			this.reader.flags &= ~0xffffffffL;
			if (size > 0) {
				this.reader.flags += 4294967296L;
			}

			this.reader.position = this.reader.flags;
			this.reader.markPosition = this.reader.position;
			this.reader.setMode(this.reader.baseMode);
			EmbeddedObjectLoader.this.inNestedScope = false;
		}
	}
}
