/*
 * Reads chart formatting records from a DataStream into small int arrays, turns them into document
 * attributes through AttrHelper, and builds byte blocks and property records that describe fills,
 * frames and lines for output. On the read side, parseTextRecords walks the records of one text
 * item and sends each outline, frame or embedded-data record to its reader. The readers share the
 * styleFlags, colorParams and lineParams arrays, and applyProperties and applyOutline later copy
 * them into the document. On the write side, writeToTempFile, writePaint and the build*Data
 * methods emit records that readEmbeddedData can read back. Callers must supply setResources,
 * setFormatter and fontTable before any method that uses the palette, the formatter or the font
 * table; reset drops all of them.
 */
package emo.fc.chart;

import com.android.a.a.aa;
import com.java.awt.TexturePaint;

import emo.chart.attr.ChartEditUtil;
import emo.chart.pie.ChartUtils;
import emo.chart.pie.PieLabelUtil;
import emo.commonkit.AttrHelper;
import emo.commonkit.ConstantPool;
import emo.commonkit.FileFormatUtil;
import emo.commonkit.FillAttrKit;
import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import emo.fc.biff.StringEncoder;
import emo.fc.biff.WorkbookLoader;
import emo.fc.convert.MetafileWriter;
import emo.fc.convert.PatternTables;
import emo.fc.convert.PictureLoader;
import emo.fc.convert.ShapeStyle;
import emo.fc.convert.ShapeUtil;
import emo.fc.para.FileUtil2;
import emo.i.build.DataStream;
import emo.gradient.ExtendedGradientSpec;
import emo.resource.object.format.TextureConstantsObj;
import emo.simpletext.model.AttributeUtils;
import emo.style.IntArrayList;
import app.ui.widget.FormatAttributes;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * 文本格式转换器。
 * 
 */
public class TextStyleConverter {

	/**
	 * Section of the document that every AttrHelper read and write in this class is scoped to.
	 */
	private int sectionIndex;

	/**
	 * Multiplier applied to font point sizes in getFontIndex and getGlyph; it starts at 1.0 and
	 * only setScale changes it.
	 */
	private float scale;

	/**
	 * Input stream that parseTextRecords and the record readers consume; its position is moved
	 * with truncate (skip) and setFlags (absolute seek).
	 */
	private DataStream stream;

	private DoorsRecord document;

	/**
	 * Record cache of the document model, used to create font styles, look up fill effects and
	 * feed the metafile writer.
	 */
	private AttributeTable pageContext;

	protected boolean isVertical;

	/**
	 * Style attribute read once in the constructor and later passed to PieLabelUtil by
	 * getMappedColor.
	 */
	protected int firstLine;

	/**
	 * True only when firstLine is positive and not Integer.MAX_VALUE, which this class treats as
	 * the unset marker.
	 */
	protected boolean hasExplicitWidth;

	protected int spaceBefore;

	protected int spaceAfter;

	protected int spaceLeft;

	/**
	 * Outline flag taken from bit 0x4 of the header in parseTextRecords or of the flag word in
	 * readFlag.
	 */
	protected boolean hasOutline;

	/**
	 * Frame settings: [0] is 0 for automatic, 1 for none and 2 for explicit; [1] is the pattern,
	 * [2] the weight, [3] the colour and [4] a flag. readFrameStyle allocates five slots, and
	 * buildEffectData allocates four when the array is still null.
	 */
	protected int[] styleFlags;

	/**
	 * Outline and fill settings: [0] is a flag, [2] is 0 for automatic, 1 for none and 2 for
	 * explicit, [3] is a colour or range attribute, and [4] and [5] hold the two raw bytes that
	 * readOutlineRecord reads and readEmbeddedData turns into colours.
	 */
	protected int[] colorParams;

	/**
	 * Line settings filled by readBorderStyle: [0] mode, [1] marker type, [2] weight, [3] and [4]
	 * colours, and [5] and [6] markers that are -1 normally and -2 when the matching colour is
	 * transparent.
	 */
	protected int[] lineParams;

	/**
	 * Byte block most recently built by writePaint or a build*Data method; each call replaces it,
	 * so a caller that keeps the returned array must not expect it to survive the next call.
	 */
	protected byte[] cellData;

	/**
	 * Set by buildFrameData when the fill has an effect, so that no explicit colour bytes are
	 * written into the frame block.
	 */
	protected boolean useAltColor;

	/**
	 * Flat list of triples (font, style id, formatter index) that caches getFontIndex results; the
	 * caller must assign it before the first lookup.
	 */
	protected IntArrayList fontTable;

	/**
	 * Font number that getFontIndex uses in place of a negative font.
	 */
	protected int defaultFont;

	protected int baseIndex;

	protected StringEncoder formatter;

	/**
	 * Result of the last readColor call; it is null when the record did not describe a colour.
	 */
	private com.android.a.a.g currentColor;

	/**
	 * Lazily created cache from font format index to the scaled FormatAttributes that getGlyph
	 * returns.
	 */
	private HashMap<Integer, FormatAttributes> glyphCache;

	/**
	 * Alpha value captured by readColor when the fourth byte is 16; -1 means that none has been
	 * seen, and applyProperty copies any other value into the secondary-colour property.
	 */
	private int pendingAlpha = -1;

	/**
	 * Twenty times the unscaled point size of the font that getFontIndex created most recently;
	 * for a 12 pt font this is 240.
	 */
	private int lineHeight;

	/**
	 * Workbook source of the colour palette and font formats; readers index colorPalette only
	 * after folding an index into the range 8 to 63.
	 */
	private WorkbookLoader styleSheet;

	/**
	 * Sheet source whose scaleMap, when present, gives absolute point sizes per font index for
	 * getGlyph.
	 */
	private SheetLoader styleSource;

	/**
	 * Takes the stream, the document and the section index, and reads four layout attributes and
	 * the vertical flag for that section once; scale starts at 1.0.
	 */
	public TextStyleConverter(DataStream stream, DoorsRecord sr, int idx) {
		this.stream = stream;
		document = sr;
		sectionIndex = idx;
		pageContext = document.getModel().getRecordCache();
		scale = 1.0f;
		firstLine = AttrHelper.getAttr16630(sr, idx);
		hasExplicitWidth = firstLine > 0 && firstLine != Integer.MAX_VALUE;
		spaceBefore = AttrHelper.getAttrFlag196608(sr, idx);
		spaceAfter = AttrHelper.getAttr16432(sr, idx);
		spaceLeft = AttrHelper.getAttr16629(sr, idx);
		isVertical = ChartEditUtil.isSpecialChartType(sr, idx);
	}

	/**
	 * 从指定的数据流中，读取颜色集合。
	 * 
	 * @param sr   数据流。
	 * 
	 * @param type 颜色集合类型。
	 */
	private void readColor(DataStream sr, int type) {
		// Clears currentColor first, so that every early return leaves it null and callers can
		// tell that no colour was read.
		currentColor = null;
		com.android.a.a.g c = null;
		// Reads four unsigned bytes; the fourth byte, p, selects how the first three are
		// interpreted: direct RGB when p is below 8, a palette or fixed colour when p is 8, and an
		// alpha value when p is 16.
		int r = (int) (sr.readByte() & 0xFF);
		int g = (int) (sr.readByte() & 0xFF);
		int b = (int) (sr.readByte() & 0xFF);
		int p = (int) (sr.readByte() & 0xFF);
		if (p < 8) {
			c = ConstantPool.colorFromRgb(r, g, b);
		} else if (p == 8) {
			// Palette indices 8 to 63 come from the workbook palette, and 64, 65, 78 and 80 map to
			// fixed colours; any other index returns with currentColor null.
			if (r >= 8 && r <= 63) {
				c = styleSheet.colorPalette[r];
			} else if (r == 64) {
				c = com.android.a.a.g.k;
			} else if (r == 65 || r == 78) {
				c = com.android.a.a.g.c;
			} else if (r == 80) {
				c = ConstantPool.colorFromRgb(0xfe, 0xff, 0xcc);
			} else {
				return;
			}
		} else if (p == 16) {
			// Stores an alpha value instead of a colour: when g is 2 it is 510 minus b, so b = 100
			// gives 410; otherwise it is b. currentColor stays null.
			pendingAlpha = g == 2 ? (510 - b) : b;
			return;
		} else if (type == 0 && p == 18) {
			c = com.android.a.a.g.c;
		} else {
			return;
		}
		currentColor = c;
	}

	/**
	 * 从指定的数据流中，读取颜色渐变。
	 * 
	 * @param sr    数据流。
	 * 
	 * @param sl    记录长度。
	 * 
	 * @param shape 形状风格。
	 */
	private void readGradient(DataStream sr, int sl, ShapeStyle shape) {
		// Remembers the position after the length field, so that each exit, whether by early
		// return or normal end, seeks to that position plus sl, the end of the record.
		int available = sr.available();
		int pc = sr.readInt();
		sr.truncate(2);
		int es = sr.readInt();
		// A non-positive entry size or count means there are no stops; the record is skipped and
		// the shape keeps its gradient fields.
		if (es <= 0 || pc <= 0) {
			sr.setFlags(available + sl);
			return;
		}
		// Limits the count to the entries that fit in the record after the 6-byte header; for
		// example, sl = 30 and es = 8 allow (30 - 6) / 8 = 3 stops even if pc says more.
		int pc1 = (sl - 6) / es;
		if (pc1 < pc) {
			pc = pc1;
		}
		if (pc <= 0) {
			sr.setFlags(available + sl);
			return;
		}
		com.android.a.a.g[] colors = new com.android.a.a.g[pc];
		// Holds pc - 1 gaps rather than absolute stops: stops at fp values 0, a and b give
		// positions [a, b - a].
		float[] positions = new float[pc - 1];
		float pos = 0f;
		for (int i = 0; i < pc; i++) {
			int r = sr.readByte();
			int g = sr.readByte();
			int b = sr.readByte();
			sr.truncate(1);
			int rp = sr.readUnsignedByte();
			float fp = rp / 65536f;
			if (i != 0) {
				positions[i - 1] = (fp - pos);
			}
			pos = fp;
			colors[i] = ConstantPool.colorFromRgb(r, g, b);
		}
		sr.setFlags(available + sl);
		shape.gradientColors = colors;
		shape.gradientPositions = positions;
	}

	/**
	 * 从指定的数据流中，存储对应的属性。
	 * 
	 * @param sr 数据流。
	 * 
	 * @param op 属性的标签。
	 * @param so 形状封装对象。
	 */
	private void applyProperty(DataStream sr, int op, ShapeStyle so) {
		// Dispatches on the property id: the listed ids read one unsigned byte into the
		// ShapeStyle, 0x0181 and 0x0183 read four bytes through readColor, and any other id skips
		// its 4-byte value so that the next entry stays aligned.
		switch (op) {
		case 0x0180:
			so.mode = sr.readUnsignedByte();
			break;
		case 0x0181:
			// Passes the shape's mode as the colour type, so an earlier 0x0180 property controls
			// whether p = 18 is accepted.
			readColor(sr, so.mode);
			so.primaryColor = currentColor;
			break;
		case 0x0182:
			so.bulletSize = sr.readUnsignedByte();
			break;
		case 0x0183:
			readColor(sr, so.mode);
			so.secondaryColor = currentColor;
			if (pendingAlpha != -1) {
				so.bulletFontIndex = pendingAlpha;
			}
			break;
		case 0x0184:
			so.gradientTransparency = sr.readUnsignedByte();
			break;
		case 0x018b:
			so.gradientAngle = sr.readUnsignedByte() / 0x10000;
			break;
		case 0x018c:
			so.gradientFocus = sr.readUnsignedByte();
			break;
		case 0x018d:
			so.gradientFocusX = sr.readUnsignedByte();
			break;
		case 0x018e:
			so.gradientFocusY = sr.readUnsignedByte();
			break;
		case 0x0186:
			so.dashStyle = sr.readUnsignedByte();
			break;
		case 0x0196:
			so.shadePreset = sr.readUnsignedByte();
			break;
		case 0x019c:
			so.gradientMode = sr.readUnsignedByte();
			break;
		case 0x01bf:
			// Each flag is assigned only when the first isInRange check passes; otherwise the
			// ShapeStyle keeps its previous value for that flag.
			int s = sr.readUnsignedByte();
			if (ShapeUtil.isInRange(s, 443, 447, true)) {
				so.isEnabledRender = ShapeUtil.isInRange(s, 443, 447, false);
			}
			if (ShapeUtil.isInRange(s, 441, 447, true)) {
				so.hasTextFrame = ShapeUtil.isInRange(s, 441, 447, false);
			}
			if (ShapeUtil.isInRange(s, 442, 447, true)) {
				so.boldFlag = ShapeUtil.isInRange(s, 442, 447, false);
			}
			break;
		default:
			sr.truncate(4);
			break;
		}
	}

	/**
	 * 获取格式映射表中，指定字体与样式编号对应的映射编号。
	 * 
	 * @param font 字体编号。
	 * @param id   样式编号。
	 * 
	 * @return 映射编号。
	 */
	protected int getFontIndex(int font, int id) {
		// Substitutes defaultFont for a negative font, so -1 and defaultFont share one cache
		// entry.
		if (font < 0) {
			font = defaultFont;
		}
		int index = -1;
		int len = fontTable.size();
		// Scans the triples linearly and compares font and id; a match returns the stored
		// formatter index without creating a style.
		for (int i = 0; i < len; i += 3) {
			if (fontTable.get(i) == font && fontTable.get(i + 1) == id) {
				index = fontTable.get(i + 2);
				break;
			}
		}
		if (index >= 0) {
			return index;
		}
		// On a miss, builds the style from the record cache, records lineHeight from the unscaled
		// size, scales the size, registers the style with the formatter, and appends the new
		// triple so that the next call hits.
		FormatAttributes attr = AttributeUtils.createStyleByIndex(font, pageContext);
		lineHeight = (int) (20 * attr.getPointSize());
		if (scale != 1.0f) {
			attr.setPointSize(attr.getPointSize() * scale);
			attr.setPointSizeSet(true);
		}
		index = formatter.addFont(attr, id);
		fontTable.append(font);
		fontTable.append(id);
		fontTable.append(index);
		return index;
	}

	/**
	 * Clears the per-item arrays, reads the header (its length, the outline flag and a value z
	 * when the header has at least 4 bytes) and seeks past it. It then reads record ids until
	 * 0x1034 and returns z.
	 */
	protected int parseTextRecords(boolean border) {
		hasOutline = false;
		styleFlags = null;
		colorParams = null;
		lineParams = null;
		int plen = stream.readShort();
		int available = stream.available();
		hasOutline = stream.readShort() == 0x0004;
		int z = plen >= 0x0004 ? stream.readShort() : 0;
		stream.setFlags(plen + available);
		int complex = -1;
		boolean has = false;
		while (true) {
			// Once a record that followed a 0x0851 header has been handled, jumps to the end of
			// that header's block, so that a reader that stopped early does not leave the stream
			// misaligned.
			if (complex != -1 && has) {
				stream.setFlags(complex + available);
				complex = -1;
			}
			int t = stream.readInt();
			has = t != 0x0851;
			switch (t) {
			case 0x100a:
				readOutlineRecord(border);
				break;
			case 0x1007:
				readFrameStyle();
				break;
			case 0x0851:
				// A 0x0851 header holds the block length and its own position; following records
				// are measured from that position until the block is consumed.
				complex = stream.readInt();
				available = stream.available();
				stream.truncate(4);
				break;
			case 0x1066:
				// readEmbeddedData consumes the whole chain of continuation records itself, so the
				// pending 0x0851 block is dropped here.
				readEmbeddedData();
				complex = -1;
				break;
			default:
				if (complex == -1) {
					// An unknown record outside a 0x0851 block is skipped by its own length;
					// inside a block, the stream jumps to the block end.
					stream.truncate(stream.readShort());
				} else {
					stream.setFlags(complex + available);
					complex = -1;
				}
				break;
			}
			// Checked after the switch, so the 0x1034 end marker is skipped like any other unknown
			// record before z is returned.
			if (t == 0x1034) {
				return z;
			}
		}
	}

	/**
	 * 读取图表中的边框数据。
	 */
	protected void readFrameStyle() {
		// Reads the length, skips 4 bytes, reads four shorts, then seeks to the end of the record,
		// whatever the body size.
		int len = stream.readInt();
		int available = stream.available();
		stream.truncate(4);
		int pattern = stream.readShort(); // 边框样式
		short weight = stream.readShort(); // 边框宽度
		short flags = stream.readShort(); // 属性集合
		short color = stream.readShort(); // 边框颜色
		stream.setFlags(len + available);
		if (styleFlags == null) {
			styleFlags = new int[5];
		}
		// Pattern 5 means no frame, flag bit 0x1 means automatic, and anything else is explicit
		// (mode 2).
		if (pattern == 5) {// 无边框
			styleFlags[0] = 1;
		} else {// 有边框
			if ((flags & 0x1) == 0x1) {// 设置自动选择边框
				styleFlags[0] = 0;
			} else {
				styleFlags[0] = 2;
			}
		}
		// Only explicit frames keep pattern, weight and colour. The pattern is shifted for
		// storage: 0 to 4 become 1 to 5, and 6 and 7 swap, so 2 is stored as 3. buildEffectData
		// reverses this mapping.
		if (styleFlags[0] == 2) {
			if (pattern < 5) {
				pattern += 1;
			} else if (pattern == 5) {
				pattern = 0;
			} else if (pattern == 6) {
				pattern = 7;
			} else if (pattern == 7) {
				pattern = 6;
			}
			styleFlags[1] = pattern;
			// Stores the weight plus 2, so a weight of 0 becomes 2; buildEffectData subtracts 2
			// again.
			styleFlags[2] = weight + 2;
			styleFlags[3] = color;
		}
		if ((flags & 0x4) == 0x4) {
			styleFlags[4] = 1;
		} else {
			styleFlags[4] = 0;
		}
	}

	/**
	 * 设置缩放比例，用于解析图形自带文本。
	 * 
	 * @param scale 缩放比例。
	 */
	protected void setScale(float scale) {
		// The float is widened to double for the test; a NaN scale is ignored and the previous
		// scale stays.
		if (!Double.isNaN(scale)) {
			this.scale = scale;
		}
	}

	/**
	 * 读取图表中的边框数据。
	 * 
	 * @param color 自动边框时使用的颜色索引。
	 */
	protected void readBorderStyle(int color) {
		// Two colours are built from three readStatus values each, packed from high to low; 0x12,
		// 0x34 and 0x56 give 0x123456. A padding byte follows each colour.
		int len = stream.readInt();
		int available = stream.available();
		int c1 = (stream.readStatus() << 16) + (stream.readStatus() << 8)
				+ stream.readStatus();
		stream.truncate(1);
		int c2 = (stream.readStatus() << 16) + (stream.readStatus() << 8)
				+ stream.readStatus();
		stream.truncate(1);
		int pattern = stream.readShort(); // 边框样式
		int flags = stream.readShort(); // 属性集合
		int bc = stream.readShort();
		int fc = stream.readShort();
		// Converts the stored weight by dividing by 20 and clamps it to 2..32; 60 gives 3, and
		// 1000 gives 50, which is clamped to 32.
		int weight = stream.readShort() / 20;
		if (weight > 32) {
			weight = 32;
		} else if (weight < 2) {
			weight = 2;
		}

		stream.setFlags(len + available);
		// Allocates seven slots once and zeroes them on later calls, so no value from a previous
		// border survives.
		if (lineParams == null) {
			lineParams = new int[7];
		} else {
			lineParams[0] = 0;
			lineParams[1] = 0;
			lineParams[2] = 0;
			lineParams[3] = 0;
			lineParams[4] = 0;
			lineParams[5] = 0;
			lineParams[6] = 0;
		}
		if ((flags & 0x1) == 0x1) {// 设置自动选择边框
			lineParams[0] = 0;
		} else {
			// Pattern 0 means no line: mode 1 is stored and the method returns with the other
			// slots left at zero.
			if (pattern == 0) {
				lineParams[0] = 1;
				return;
			}
			lineParams[0] = 2;
			if ((flags & 0x1) == 0x1) {// 自动线条样式
				if (color >= 0) {
					lineParams[1] = ChartUtils.toMarkerType(color); // choice: this record is a MarkerFormat (imk, fNotShowInt/fNotShowBrd, miSize); symbol as the twin reader ChartParser:766

					lineParams[2] = weight;

					int idx = color + 32;
					while (idx > 63) {
						idx -= 56;
					}
					lineParams[3] = styleSheet.colorPalette[idx].d();
					lineParams[4] = lineParams[3];
				} else {
					lineParams[0] = 0;
				}
			} else {
				// Remaps the pattern before converting it to a marker type: 1 stays 1, 2 becomes
				// 0, 3 to 5 drop by one, 6 and 7 rise by one, and 8 or more drop by three; for
				// example 4 gives 3 and 9 gives 6. Negative values are clamped to 0.
				if (pattern == 1) {
					pattern = 1;
				} else if (pattern == 2) {
					pattern = 0;
				} else if (pattern < 6) {
					pattern = pattern - 1;
				} else if (pattern < 8) {
					pattern = pattern + 1;
				} else {
					pattern = pattern - 3;
				}
				lineParams[1] = ChartUtils
						.toMarkerType(pattern >= 0 ? pattern : 0); // choice: the same imk remap and call as ChartParser:752-766
				lineParams[2] = weight;
				// Colour indices 77, 78 and 79 take the black palette colour instead of the packed
				// colour read from the record.
				if (bc == 77 || bc == 78 || bc == 79) {
					lineParams[3] = ConstantPool.paletteBlack.d();
				} else {
					lineParams[3] = c1;
				}
				lineParams[5] = -1;
				if (fc == 77 || fc == 78 || fc == 79) {
					lineParams[4] = ConstantPool.paletteBlack.d();
				} else {
					lineParams[4] = c2;
				}
				lineParams[6] = -1;
				// A transparent inner or outer colour is stored as Integer.MAX_VALUE, and its
				// marker slot is set to -2 instead of -1.
				if (FileUtil2.isBitSet(flags, 4)) {// 边框/线条的内部颜色是否是透明
					lineParams[4] = Integer.MAX_VALUE;
					lineParams[6] = -2;
				}
				if (FileUtil2.isBitSet(flags, 5)) {// 边框/线条的外部颜色是否是透明
					lineParams[3] = Integer.MAX_VALUE;
					lineParams[5] = -2;
				}
			}
		}
	}

	/**
	 * Writes frame settings in the styleFlags layout to the document; a null array writes nothing.
	 */
	protected void applyProperties(int page, int group, int idx,
			int[] properties) {
		if (properties == null) {
			return;
		}
		// Folds colour indices above 63 down by 56 unless they are 77 to 79: 70 gives 14, and 120
		// gives 64 and then 8.
		int bindex = properties[3];
		if (bindex != 77 && bindex != 78 && bindex != 79) {
			while (bindex > 63) {
				bindex -= 56;
			}
		}
		int borderColor;
		// Only indices 8 to 63 are looked up in the palette; any other index becomes
		// Integer.MAX_VALUE, which suppresses the -151 colour attribute below.
		if (bindex > 7 && bindex < 64) {
			borderColor = styleSheet.colorPalette[bindex].d();
		} else {
			borderColor = Integer.MAX_VALUE;
		}
		// A group of -1 addresses the item by page and index only; any other group uses the
		// three-level setter. In both cases the pattern, weight and colour are written only for
		// explicit frames (mode 2).
		if (group == -1) {
			AttrHelper.setIntAttrEx(document, sectionIndex, page,
					idx, -155, properties[0]);
			if (properties[0] == 2) {
				AttrHelper.setIntAttrEx(document, sectionIndex,
						page, idx, -154, properties[1]);
				AttrHelper.setIntAttrEx(document, sectionIndex,
						page, idx, -153, properties[2]);
				if (borderColor != Integer.MAX_VALUE) {
					AttrHelper.setIntAttrEx(document,
							sectionIndex, page, idx, -151, borderColor);
				}
			}
		} else {
			AttrHelper.setIntAttrTwo(document, sectionIndex, page,
					group, idx, -155, properties[0]);
			if (properties[0] == 2) {
				AttrHelper.setIntAttrTwo(document, sectionIndex,
						page, group, idx, -154, properties[1]);
				AttrHelper.setIntAttrTwo(document, sectionIndex,
						page, group, idx, -153, properties[2]);
				if (borderColor != Integer.MAX_VALUE) {
					AttrHelper.setIntAttrTwo(document,
							sectionIndex, page, group, idx, -151, borderColor);
				}
			}
		}
	}

	/**
	 * 设置样式表和格式映射器。
	 * 
	 * @param sheet     样式表。
	 * @param localBook 工作簿样式。
	 */
	protected void setResources(WorkbookLoader sheet, SheetLoader localBook) {
		// Both resources must be set before any palette lookup or getGlyph call; reset clears
		// them.
		styleSheet = sheet;
		styleSource = localBook;
	}

	/**
	 * 设置格式映射器。
	 * 
	 * @param formatter 格式映射器。
	 */
	protected void setFormatter(StringEncoder formatter) {
		// The formatter assigns colour and font indexes; every builder that writes a colour index
		// dereferences it.
		this.formatter = formatter;
	}

	/**
	 * 写入文本内容。
	 * 
	 * @param s        目标数据流。
	 * @param remove   传给写入器的参数。
	 * @param isVertix 是否在每段数据前写入 0x0851 记录头。
	 * @throws IOException
	 */
	protected void writeToTempFile(DataStream s, int remove, boolean isVertix)
			throws IOException {

		// Opens a fresh temp file and writes a header with placeholders; the metafile writer then
		// appends its records, and the header is patched once their length is known.
		DataStream data = FileUtil2.openStorage(
				FileUtil2.createTempPathInFcDir(".txt"), "rw", false);
		data.setMark(2);

		data.seek(0xf00b);
		data.setMark(4);

		MetafileWriter writer;
		writer = new MetafileWriter((byte) 0x66);
		if (formatter != null) {
			writer.setStyleMap(formatter);
		}
		writer.writeWithStyleMap(data, pageContext, remove, 0x10000017);

		// The header count is derived from the body length minus the writer's byte count: with len
		// = 68 and a byte count of 8 it is ((60 / 6) << 4) + 3 = 163, and the length field gets
		// 68.
		int len = data.readVersion() - 8;
		if (len != 0) {
			data.writeIntAt(0, ((len - writer.getByteCount()) / 6 << 4) + 3);
			data.writeShortAt(4, len);
		}

		data.setFlags(0);
		int length = data.readVersion();
		// Splits the temp data into chunks of at most step bytes; 0x5000 bytes with step 0x2020
		// give chunks of 0x2020, 0x2020 and 0x0FC0. The smaller step leaves room for the 0x0851
		// header written before each chunk.
		int step = 0x2020;
		if (isVertix) {
			step = 0x2018;
		}

		boolean flag = true;
		int len1 = 0;
		while (length > 0) {
			if (length > step) {
				len1 = step;
			} else {
				len1 = length;
			}
			length = length - len1;
			if (isVertix) {
				s.seek(0x0851);
				s.seek(len1 + 8);
				s.seek(0x0851);
				s.setMark(2);
			}
			// The first chunk is tagged 0x1066 and later ones 0x003c, which is the chain that
			// readEmbeddedData gathers back into one buffer.
			if (flag) {
				s.seek(0x1066);
				flag = false;
			} else {
				s.seek(0x003c);
			}
			s.seek(len1);
			FileFormatUtil.transferBytes(data, s, len1);
		}
		data.reset();
	}

	/**
	 * 写入绘制信息。
	 * 
	 * @param sr    数据流。
	 * @param paint 绘制对象。
	 * @param info  绘制信息。
	 * @param bgc   标识位。
	 * @throws IOException
	 */
	protected void writePaint(DataStream sr, aa paint, Object[] info,
			boolean bgc) throws IOException {
		// Writes a 20-byte fill block whose layout depends on the paint type; bgc sets bit 0x02 of
		// byte 0x0e. Colour, texture and gradient fills may also add a 0x1066 property record.
		cellData = new byte[0x14];
		if (bgc) {
			cellData[0x0e] |= 2;
		}
		if (paint != null) {
			// A solid colour puts the three bytes of d() at offsets 4 to 6 and its formatter index
			// at 0x10. A colour with alpha below 255 also gets a property record.
			if (paint instanceof com.android.a.a.g) {
				com.android.a.a.g c = (com.android.a.a.g) paint;
				int color = c.d();
				cellData[0] = 0x0a;
				cellData[1] = 0x10;
				cellData[2] = 0x10;
				int index = formatter.getColorIndex(color);
				cellData[0x04] = (byte) (color >>> 16);
				cellData[0x05] = (byte) (color >>> 8);
				cellData[0x06] = (byte) (color);
				cellData[0x0C] = 0x1;
				cellData[0x10] = (byte) index;
				cellData[0x12] = 0x4f;
				sr.writeBytes(cellData);
				int alpha = c.g(); // 透明度
				if (alpha < 255) {
					// 写入透明度
					sr.seek(0x1066);
					int pos = sr.available();
					sr.seek(0);
					sr.setMark(2);
					sr.seek(0xf00b);
					sr.setMark(4);
					sr.seek(0x0181);
					sr.writeInt(index);
					sr.setMark(2);
					sr.writeInt(8);
					sr.seek(0x0182);
					// Scales alpha from 0..255 to 0..0x10000; 128 gives 0x10000 * 128 / 255 =
					// 32896.
					int gs = 0x10000 * alpha / 255;
					sr.skip(gs);
					sr.seek(0x01bf);
					sr.skip(0x100010);
					// Patches the record once its end is known: sl is the byte count after the
					// 2-byte length, and the property count is (sl - 8) / 6 entries of 6 bytes, so
					// ml = 18 gives (3 << 4) + 3 = 51.
					int tr = sr.available();
					int sl = tr - pos - 2;
					sr.writeShortAt(pos, sl);
					int ml = sl - 0x08;
					sr.writeIntAt(pos + 2, (ml / 6 << 4) + 3);
					sr.writeShortAt(pos + 6, ml);
				}
				return;
			} else if (paint instanceof TexturePaint) {
				// A texture paint needs info, holding an Integer type, a pen colour and a brush
				// colour; without it nothing is written, not even the block.
				if (info == null) {
					return;
				}

				cellData[0x00] = 0x0a;
				cellData[0x01] = 0x10;
				cellData[0x02] = 0x10;
				cellData[0x0C] = 0x1;
				sr.writeBytes(cellData);
				sr.seek(0x1066);
				int pos = sr.available();
				sr.seek(0);
				sr.setMark(2);
				sr.seek(0xf00b);
				sr.setMark(4);
				sr.seek(0x0180); // 样式
				sr.skip(1);
				com.android.a.a.g pen = (com.android.a.a.g) info[1];
				sr.seek(0x0181);
				int index = formatter.getColorIndex(pen.d());
				sr.writeInt(index);
				sr.setMark(2);
				sr.writeInt(8);
				com.android.a.a.g bru = (com.android.a.a.g) info[2];
				sr.seek(0x0183);
				index = formatter.getColorIndex(bru.d());
				sr.writeInt(index);
				sr.setMark(2);
				sr.writeInt(8);
				// 写入纹理
				sr.seek(0xc186);
				int nl = sr.available();
				sr.setMark(4);
				int type = (Integer) info[0];
				String texture = FileUtil2.getStringAt(
						TextureConstantsObj.key1, type);
				int l = 0;
				if (texture != null) {
					l = texture.length();
				}
				if (l > 0) {
					sr.seek(0xc187);
					sr.skip((l + 1) * 2);
				}
				sr.seek(0x01bf);
				sr.setLimit(0x1c001f00);
				int tl = sr.available();
				sr.writeBytes(PatternTables.buildRecord(type)); // choice: the complex fillBlip data whose byte count tl patches into the 4-byte op at nl; buildRecord gives the pattern picture's bytes (first-commit PictureWriter:556/1005 writeBytes them), and writeInt writes one byte
				tl = sr.available() - tl;
				sr.writeShortAt(nl, tl);
				if (l > 0) {
					sr.writeString(texture);
					sr.setMark(2);
					tl += (l + 1) * 2;
				}
				// 写入补充
				int tr = sr.available();
				int sl = tr - pos - 2;
				sr.writeShortAt(pos, sl);
				int ml = sl - 0x08;
				// tl counts the complex data bytes that follow the 6-byte entries and are excluded
				// from the property count.
				sr.writeIntAt(pos + 2, ((ml - tl) / 6 << 4) + 3);
				sr.writeShortAt(pos + 6, ml);
			} else if (paint instanceof ExtendedGradientSpec) {
				cellData[0x00] = 0x0a;
				cellData[0x01] = 0x10;
				cellData[0x02] = 0x10;
				cellData[0x0C] = 0x1;
				sr.writeBytes(cellData);
				ExtendedGradientSpec gradient = (ExtendedGradientSpec) paint;
				int type = gradient.getType();
				com.android.a.a.g[] colors = gradient.getColors();
				float[] positions = gradient.getStops();
				int pc = colors.length;
				// When the first stop is not 0, a copy of the first colour is added at 0: stops
				// [0.3, 1] with colours [A, B] become [0, 0.3, 1] with [A, A, B].
				if (positions[0] != 0) {
					com.android.a.a.g[] colors1 = new com.android.a.a.g[pc + 1];
					colors1[0] = colors[0];
					System.arraycopy(colors, 0, colors1, 1, pc);
					float[] positions1 = new float[pc + 1];
					positions1[0] = 0;
					System.arraycopy(positions, 0, positions1, 1, pc);
					colors = colors1;
					positions = positions1;
					pc = pc + 1;
				}
				// 写入颜色渐变
				sr.seek(0x1066);
				int pos = sr.available();
				sr.seek(0);
				sr.setMark(2);
				sr.seek(0xf00b);
				sr.setMark(4);
				sr.seek(0x0180); // 样式
				if (type == 0) {
					sr.skip(7);
				} else {
					sr.skip(6);
				}
				// The first and last colours become the 0x0181 and 0x0183 properties, which
				// applyProperty reads back as the primary and secondary colours.
				sr.seek(0x0181);
				int index = formatter.getColorIndex(colors[0].d());
				sr.writeInt(index);
				sr.setMark(2);
				sr.writeInt(8);
				sr.seek(0x0183);
				index = formatter.getColorIndex(colors[pc - 1].d());
				sr.writeInt(index);
				sr.setMark(2);
				sr.writeInt(8);
				int tl = 0;
				if (type == 0) {
					// 写入角度
					sr.seek(0x018c);
					sr.setLimit(0x64000000);
				} else {
					sr.seek(0x018c);
					sr.skip(0x64);
					sr.seek(0x018d);
					sr.setLimit(0x00800000);
					sr.seek(0x018e);
					sr.setLimit(0x00800000);
					sr.seek(0x018f);
					sr.setLimit(0x00800000);
					sr.seek(0x0190);
					sr.setLimit(0x00800000);
				}
				// More than two colours need the 0xc197 stop list, whose complex data is pc * 8 +
				// 6 bytes; 3 colours give tl = 30.
				if (pc > 2) {
					// 写入渐变颜色
					sr.seek(0x0196);
					sr.skip(0x88);
					sr.seek(0xc197);
					sr.skip(pc * 8 + 6);
					sr.seek(0x019c);
					sr.setLimit(0x00000000);
				}
				// 写入特殊属性
				sr.seek(0x01bf);
				sr.skip(0x140014);
				if (pc > 2) {
					// The stop list starts with three header values (pc, pc and 8), then holds,
					// per stop, c(), e(), f(), a zero and the position scaled by 65536.
					sr.seek(pc);
					sr.seek(pc);
					sr.seek(8);
					int i = 0;
					while (i < pc) {
						sr.writeInt(colors[i].c());
						sr.writeInt(colors[i].e());
						sr.writeInt(colors[i].f());
						sr.writeInt(0);
						sr.skip((int) (positions[i] * 65536));
						i = i + 1;
					}
					tl = pc * 8 + 6;
				}
				// 写入补充
				int tr = sr.available();
				int sl = tr - pos - 2;
				sr.writeShortAt(pos, sl);
				int ml = sl - 0x08;
				sr.writeIntAt(pos + 2, ((ml - tl) / 6 << 4) + 3);
				sr.writeShortAt(pos + 6, ml);
			}
		} else {
			cellData[0x00] = 0x0a;
			cellData[0x01] = 0x10;
			cellData[0x02] = 0x10;
			// 写入透明
			cellData[0x04] = (byte) 0xFF;
			cellData[0x05] = (byte) 0xFF;
			cellData[0x06] = (byte) 0xFF;
			cellData[0x10] = 0x4E;
			cellData[0x12] = 0x4d;
			sr.writeBytes(cellData);
		}
	}

	/**
	 * 写入绘制标识。
	 * 
	 * @param sr   数据流。
	 * @param flag 标识。
	 */
	protected void writeFlag(DataStream sr, boolean flag) {
		// Writes 0x1033 when the flag is set and 0x1034 otherwise; the skip methods treat 0x1033
		// as the start of a nested group and 0x1034 as its end, and parseTextRecords stops at
		// 0x1034.
		if (flag) {
			sr.seek(0x1033);
		} else {
			sr.seek(0x1034);
		}
		sr.setMark(2);
	}

	/**
	 * 规整边框绘制参数。
	 * 
	 * @param table 更新数组。
	 * @param flag  完整标识。
	 */
	protected boolean normalizeTable(IntArrayList table, int flag) {
		// Adds a (key, end page) pair for each series whose -180 flag differs from flag, returns
		// whether any series has flag 0, and then removes zero pairs from the table.
		int[] indexs = ChartEditUtil.getSeriesIndexes(document, sectionIndex,
				false);
		boolean exits = false;
		if (indexs != null) {
			for (int i = 0, pc = indexs.length; i < pc; i++) {
				int bflag = AttrHelper.getIntAttrDThird(document, sectionIndex,
						0xa0000, indexs[i], -180);
				if (bflag == 0) {
					exits = true;
				}
				if (bflag == flag) {
					continue;
				}
				int frompage = AttrHelper.getIntAttrG(document,
						sectionIndex, 0xa0000, indexs[i], 0x3f72);
				// Negative start pages are treated as page 0; an end page of -1 falls back to the
				// section attribute 0x3f51.
				if (frompage < 0) {
					frompage = 0;
				}

				int topage = AttrHelper.getIntAttrG(document,
						sectionIndex, 0xa0000, indexs[i], 0x3f73);
				if (topage == -1) {
					topage = AttrHelper.getAttr(document, sectionIndex,
							0x30000, 0x3f51);
				}
				// The key is the negated start page minus one, so page 0 gives -1 and page 3 gives
				// -4; the pair sits at slot frompage * 2, and a key already in the table is not
				// written again.
				int key = -frompage - 1;
				if (table.indexOf(key) == -1) {
					// Grows the table with zero pairs until slot frompage * 2 exists; for frompage
					// 2 and an empty table it appends three pairs, for a size of 6.
					while (frompage * 2 > table.size() - 2) {
						table.append(0);
						table.append(0);
					}
					table.set(frompage * 2, key);
					table.set(frompage * 2 + 1, topage);
				}
			}
		}
		// Walks the pairs from the end and removes each pair whose two values are zero; this
		// assumes the table holds whole pairs.
		int i = table.size() - 1;
		while (i > 0) {
			int value = table.get(i);
			if (value == 0 && table.get(i - 1) == 0) {
				table.take(i);
				table.take(i - 1);
			}
			i = i - 2;
		}
		return exits;
	}

	/**
	 * 从指定的数据流中，读取绘制标识。
	 * 
	 * @param sr 数据流。
	 * 
	 * @return 绘制标识。
	 */
	protected boolean readFlag(DataStream sr) {
		// Reads one length-prefixed flag record: bit 0x1 is the return value, and bit 0x4 sets
		// hasOutline; the stream is then placed after the record.
		boolean draw = false;
		int length = sr.readInt();
		int available = sr.available();
		int flag = sr.readShort();
		draw = (flag & 0x1) == 0x1;
		hasOutline = (flag & 0x4) == 0x4;
		sr.setFlags(available + length);
		return draw;
	}

	/**
	 * 创建并获取指定颜色的特效数据。
	 * 
	 * @param color    颜色。
	 * @param series   序列索引。
	 * @param isInside 调色板索引，-1 表示自动颜色。
	 * @param id       图表类型。
	 * @return 特效数据。
	 */
	protected byte[] buildEffectData(int color, int series, int isInside,
			int id) {
		// Builds a 16-byte line block. For series 0, colour is an attribute index whose -155,
		// -154, -153 and -151 attributes give the mode, pattern, weight and colour; any other
		// series gets a fixed default block.
		cellData = new byte[0x10];
		if (styleFlags == null) {
			styleFlags = new int[4];
		}
		if (series == 0) {
			// An invalid colour index recurses with series -1, which lands in the default branch.
			if (color == -1 || color == Integer.MAX_VALUE) {
				return buildEffectData(0, -1, isInside, id);
			}
			styleFlags[0] = AttrHelper.getIntAttrDSecond(document,
					0x1000001f, color, -155);
			if (styleFlags[0] == 2) {
				styleFlags[1] = AttrHelper.getIntAttrDSecond(document,
						0x1000001f, color, -154);
				styleFlags[2] = AttrHelper.getIntAttrD(document,
						0x1000001f, color, -153, false);
				styleFlags[3] = AttrHelper.getIntAttrD(document,
						0x1000001f, color, -151, false);
			}
			cellData[0] = 0x07;
			cellData[1] = 0x10;
			cellData[2] = 0x0c;
			styleFlags[3] = AttrHelper.getIntAttrD(document,
					0x1000001f, color, -151, false);
			if (styleFlags[0] == 0 && styleFlags[3] == Integer.MAX_VALUE) {
				cellData[0x0c] = 0x09;
				cellData[0x0e] = 0x4d;
			} else if (styleFlags[0] == 1) {
				cellData[0x08] = 0x05;
				cellData[0x0e] = 0x4d;
			} else {
				boolean auto = false;
				if (styleFlags[3] == Integer.MAX_VALUE) {
					// A missing colour becomes black and is marked automatic when isInside is -1.
					// Otherwise isInside + 32 is folded into the code table: 5 gives 37, 40 gives
					// 72 and then 16, and an index below 8 is raised by 8.
					if (isInside == -1) {
						styleFlags[3] = ConstantPool.paletteBlack.d();
						auto = true;
					} else {
						int index = isInside + 32;
						while (index >= 64) {
							index -= 56;
						}
						if (index < 8) {
							index += 8;
						}
						styleFlags[3] = FileUtil2.codeTable[index].d();
					}
				}
				if (styleFlags[3] != Integer.MAX_VALUE) {
					cellData[0x04] = (byte) (styleFlags[3] >>> 16);
					cellData[0x05] = (byte) (styleFlags[3] >>> 8);
					cellData[0x06] = (byte) (styleFlags[3]);
				}
				// Reverses the pattern shift of readFrameStyle: 1 to 5 become 0 to 4, 6 and 7
				// swap, and other values pass through.
				if (styleFlags[1] < 6 && styleFlags[1] > 0) {
					cellData[0x08] = (byte) (styleFlags[1] - 1);
				} else if (styleFlags[1] == 6) {
					cellData[0x08] = (byte) 7;
				} else if (styleFlags[1] == 7) {
					cellData[0x08] = (byte) 6;
				} else {
					cellData[0x08] = (byte) styleFlags[1];
				}
				// A missing weight takes a default by chart type (3 for id 1, 1 for id 2,
				// otherwise 2) before the stored +2 offset is removed; a result of -1 writes
				// 0xffff, and lower values write 0.
				if (styleFlags[2] == Integer.MAX_VALUE) {
					if (id == 1) {
						styleFlags[2] = 0x03;
					} else if (id == 2) {
						styleFlags[2] = 0x01;
					} else {
						styleFlags[2] = 0x02;
					}
				}
				styleFlags[2] = styleFlags[2] - 2;
				if (styleFlags[2] == -1) {
					cellData[0x0a] = (byte) 0xff;
					cellData[0x0b] = (byte) 0xff;
				} else {
					cellData[0x0a] = styleFlags[2] >= 0 ? (byte) styleFlags[2]
							: 0;
				}
				if (styleFlags[3] == Integer.MAX_VALUE) {
					cellData[0x0e] = 0x4d;
				} else {
					cellData[0x0e] = (byte) formatter.getColorIndex(styleFlags[3]);
				}
				if (auto) {
					cellData[0x0e] = 0x4f;
				}
			}
			return cellData;
		} else {
			cellData[0] = 0x07;
			cellData[1] = 0x10;
			cellData[2] = 0x0c;
			if (id == 3) {
				cellData[8] = 5;
				cellData[0x0c] = 8;
			} else {
				cellData[0x0c] = (byte) 9;
			}
			cellData[0x0A] = 1;
			cellData[0x0E] = 0x4f;
		}
		return cellData;
	}

	/**
	 * 创建并获取指定颜色的边框数据。
	 * 
	 * @param color  颜色。
	 * @param series 序列索引。
	 * @param inside 是否强制使用边框颜色。
	 * @return 边框数据。
	 */
	protected byte[] buildFrameData(int color, int series, boolean inside) {
		// Builds a 20-byte fill block. For series 0 with a valid colour index, the -212, -210 and
		// -229 attributes and the fill effect pick the mode; any other series gets a fixed block.
		useAltColor = false;
		cellData = new byte[0x14];
		if (colorParams == null) {
			colorParams = new int[4];
		}
		if (series == 0) {
			if (color == -1 || color == Integer.MAX_VALUE) {
				colorParams[2] = 0;
			} else {
				colorParams[0] = AttrHelper.getIntAttrDSecond(document,
						0x10000017, color, -212);
				colorParams[2] = AttrHelper.getIntAttrDSecond(document,
						0x10000017, color, -210);
				// A set inside flag forces an explicit fill whatever the stored mode is.
				if (inside) {
					colorParams[2] = 2;
				}
				if (colorParams[2] == 0) {// 自动选择情况。
					int fillType = FillAttrKit
							.getFillEffectIndex(pageContext,
									0x10000017,
									color);
					if (fillType != -1) {
						// 存在特效，无需取出其框线
					} else {
						// An automatic fill with no effect but a valid -229 colour is promoted to
						// an explicit fill with that colour.
						colorParams[3] = AttrHelper.getIntAttrDSecond(
								document,
								0x10000017,
								color,
								-229);
						if (colorParams[3] == -1
								|| colorParams[3] == Integer.MAX_VALUE) {

						} else {
							colorParams[2] = 2;
						}
					}
				} else if (colorParams[2] == 2) {
					int fillType = FillAttrKit
							.getFillEffectIndex(pageContext,
									0x10000017,
									color);
					if (fillType == -1) {
						colorParams[3] = AttrHelper.getIntAttrDSecond(
								document,
								0x10000017,
								color,
								-229);
					} else if (fillType == 3) {
						Object iv = FillAttrKit.getFillImageRef(pageContext,
								0x10000017, color);
						if (iv == null) {
							colorParams[2] = 0;
						} else {
							useAltColor = true;
						}
					} else {
						useAltColor = true;
					}
				}
			}
			cellData[0] = 0x0a;
			cellData[1] = 0x10;
			cellData[2] = 0x10;
			if (colorParams[2] == 0) {
				cellData[0x0c] = 0x01;
				cellData[0x0e] = 0x01;
				cellData[0x10] = 0x4e;
				cellData[0x12] = 0x4d;
			} else if (colorParams[2] == 1) {
				cellData[0x04] = (byte) 0xFF;
				cellData[0x05] = (byte) 0xFF;
				cellData[0x06] = (byte) 0xFF;
				cellData[0x10] = 0x4e;
				cellData[0x12] = 0x4d;
			} else {
				if (!useAltColor) {
					int index = formatter.getColorIndex(colorParams[3]);
					cellData[0x04] = (byte) (colorParams[3] >>> 16);
					cellData[0x05] = (byte) (colorParams[3] >>> 8);
					cellData[0x06] = (byte) (colorParams[3]);
					cellData[0x0C] = 0x01;
					cellData[0x10] = (byte) index;
					cellData[0x12] = 0x4f;
				} else {
					cellData[0x0C] = 0x01;
				}
			}
		} else {
			cellData[0x00] = 0x0a;
			cellData[0x01] = 0x10;
			cellData[0x02] = 0x10;
			cellData[0x0E] = 0x1;
			cellData[0x10] = 0x4e;
			cellData[0x12] = 0x4d;
		}
		return cellData;
	}

	/**
	 * Builds a 16-byte colour block; a null colour writes fixed bytes without a colour index.
	 */
	protected byte[] buildColorData(int mode, com.android.a.a.g color, int total) {
		cellData = new byte[16];
		cellData[0] = 0x7;
		cellData[1] = 0x10;
		cellData[2] = 0xc;
		if (color == null) {
			cellData[8] = 5;
			cellData[14] = 77;
		} else {
			cellData[4] = (byte) color.c();
			cellData[5] = (byte) color.e();
			cellData[6] = (byte) color.f();
			cellData[14] = (byte) formatter.getColorIndex(color.d());

			// Any positive mode is stored as 2, and zero or negative modes are stored unchanged.
			if (mode > 0) {
				cellData[8] = 2;
			} else {
				cellData[8] = (byte) mode;
			}
			// Byte 10 is the total capped at 3, minus one: 5 gives 2, 1 gives 0, and 0 gives -1,
			// stored as 0xff.
			int type = total > 3 ? 3 : total;
			cellData[10] = (byte) (type - 1);
		}
		return cellData;
	}

	/**
	 * 读取图表中的属性数据值。
	 */
	protected void readEmbeddedData() {
		// Collects the payloads of the 0x1066 and 0x003c records that writeToTempFile splits into
		// chunks, skipping each 6-byte 0x0851 header, into a temp stream, then parses them as one
		// property record.
		File tmpFile = new File(
				FileUtil2.createTempPathInFcDir(".data"));
		DataStream tmpStream = FileUtil2.openStorage(tmpFile,
				"rw", false);
		int flag = 0x1066;
		boolean groupFlag = false;
		while (flag == 0x1066 || flag == 0x003C || flag == 0x0851) {
			if (flag == 0x0851) {
				groupFlag = true;
				stream.truncate(6);
			} else {
				groupFlag = false;
				int length = stream.readInt();
				if (length > 0) {
					byte[] data = new byte[length];
					stream.readBytes(data, 0, length);
					tmpStream.writeBytesRange(data, 0, length);
				}
			}
			flag = stream.readInt();
		}
		// A following 0x1033 group is consumed here; any other id is stepped back over by 2 bytes
		// so that the caller reads it again.
		if (flag == 0x1033) {
			if (groupFlag) {
				skipRecords(2);
			} else {
				skipGroup(false);
			}
		} else {
			stream.setFlags(stream.available() - 2);
		}

		tmpStream.setFlags(0);
		// The property count is the top 12 bits of the first short, so 0x0033 gives 3; the rest of
		// the 8-byte header is skipped.
		int property = tmpStream.readShort() & 0xFFFF;
		int z = (property & 0xFFF0) >> 4;
		tmpStream.truncate(6);

		ShapeStyle shape = new ShapeStyle();
		shape.setShapeType((byte) 1);
		Object texture = null;
		IntArrayList temp = null;
		IntArrayList helper = null;
		for (int i = 0; i < z; i++) {
			int h = tmpStream.readShort() & 0xFFFF;
			// The low 14 bits give the property id. Bit 15 marks complex data, whose byte length
			// is kept and whose bytes are read after all entries, so the 0xc186, 0xc187 and 0xc197
			// ids that writePaint writes come back as 390, 391 and 407.
			int pid = h & 0x3FFF;
			int caihong = (h & 0x8000) >> 15;
			if (caihong == 1) {
				if (temp == null) {
					temp = new IntArrayList();
					helper = new IntArrayList();
				}
				temp.add(pid);
				helper.add(tmpStream.readUnsignedByte());
			} else {
				applyProperty(tmpStream, pid, shape);
			}
		}

		if (temp != null) {
			for (int i = 0, pc = temp.size(); i < pc; i++) {
				int first = temp.at(i);
				int last = helper.at(i);
				// The complex data is consumed in entry order: a picture (its rotation when the
				// type is 7, otherwise a path), a font name of (last - 2) / 2 characters, or
				// gradient stops.
				if (first == 390 && last >= 2) {
					PictureLoader pictureFactory = new PictureLoader();
					int type = pictureFactory.parse(tmpStream,
							tmpStream.available(), last, this.document.getModel());
					if (type == 7) {
						texture = Integer.valueOf(pictureFactory.getRotation());
					} else {
						texture = pictureFactory.getPlaceholderPath();
					}
				} else if (first == 391 && last >= 2) {
					shape.fontName = tmpStream.readStringAt((last - 2) / 2, 1);
					tmpStream.truncate(2);
				} else if (first == 407 && last > 6) {
					readGradient(tmpStream, last, shape);
				}
			}
		}
		tmpStream.mark();
		// Marks the outline as explicit and stores the rendered fill; this relies on colorParams
		// already holding six slots, as readOutlineRecord allocates, because slots 4 and 5 supply
		// the two colours.
		colorParams[1] = 1;
		colorParams[2] = 2;
		colorParams[3] = shape.render(0,
				0x10000017, texture, pageContext,
				null, ConstantPool.colorFromArgbInt(colorParams[4]),
				ConstantPool.colorFromArgbInt(colorParams[5]));
	}

	/**
	 * 应用轮廓属性值。
	 * 
	 * @param page       页面索引。
	 * @param group      组索引。
	 * @param idx        序列索引。
	 * @param properties 预读轮廓对象。
	 */
	protected void applyOutline(int page, int group, int idx, int[] properties) {
		// Copies colorParams into the document: the mode goes to -210, and the colour attribute is
		// written only for explicit outlines; a group of -1 selects the two-level setters.
		if (properties == null) {
			return;
		}
		if (group != -1) {
			if (properties[2] == 2) {
				AttrHelper.setIntAttrWithIndex(document, sectionIndex,
						page, group, idx, properties[3]);
			}
			AttrHelper.setIntAttrTwo(document, sectionIndex, page,
					group, idx, -210, properties[2]);
		} else {
			if (properties[2] == 2) {
				AttrHelper.setIntAttrDefault(document, sectionIndex,
						page, idx, properties[3]);
			}
			AttrHelper.setIntAttrEx(document, sectionIndex, page,
					idx, -210, properties[2]);
		}
	}

	/**
	 * 读取图表中的轮廓数据值。
	 * 
	 * @param border 是否设置嵌套的边框信息。
	 */
	protected void readOutlineRecord(boolean border) {
		// Zeroes or allocates six slots, so that fields from an earlier record do not leak into
		// this one.
		if (colorParams == null) {
			colorParams = new int[6];
		} else {
			colorParams[0] = 0;
			colorParams[1] = 0;
			colorParams[2] = 0;
			colorParams[3] = 0;
			colorParams[4] = 0;
			colorParams[5] = 0;
		}
		int len = stream.readInt();

		int available = stream.available();
		colorParams[4] = stream.readUnsignedByte();
		colorParams[5] = stream.readUnsignedByte();
		int pattern = stream.readShort();
		int flags = stream.readShort();
		int bc = stream.readShort();
		int fc = stream.readShort();
		stream.setFlags(len + available);
		// Bit 0x1 leaves the outline automatic (mode 0); pattern 0 gives no outline (mode 1); any
		// other pattern gives an explicit outline.
		if ((flags & 0x1) == 0x1) {
			// 轮廓为自动选择线条
		} else {
			if (pattern == 0) {
				colorParams[2] = 1;
			} else {
				colorParams[2] = 2;
				// Bit 0x10 selects the second colour index; without it the first one is used.
				if ((flags & 0x10) == 0x10) {
					// 使用第二个颜色索引
				} else {
					fc = bc;
				}
				if (fc == 77 || fc == 78 || fc == 79) {
					colorParams[2] = 1;
				} else {
					// Folds the index into the palette range 8 to 63: 70 gives 14, and 3 gives 11.
					int bindex = fc;
					while (bindex > 63) {
						bindex -= 56;
					}
					while (bindex < 8) {
						bindex += 8;
					}
					colorParams[3] = ChartEditUtil.createRangeAttr(document, 2,
							styleSheet.colorPalette[bindex].d());
				}
			}
			if (border
					&& colorParams[2] == 0) {
				colorParams[2] = 2;
				colorParams[3] = ChartEditUtil.createRangeAttr(document, 2,
						colorParams[4]);
			}
		}
		// Bit 0x2 is stored in slot 0 independently of the outline mode.
		if ((flags & 0x2) == 0x2) {
			colorParams[0] = 1;
		} else {
			colorParams[0] = 0;
		}
	}

	/**
	 * 获取初始化样式数据时记录的单行高度信息。
	 * 
	 * @return 单行高度信息。
	 */
	protected int getLineHeight() {
		// Holds the value recorded by the latest getFontIndex cache miss; it is 0 before any miss.
		return lineHeight;
	}

	/**
	 * 跳过多余的记录。
	 */
	protected void skipRecords(int flag) {
		// Flag 1 skips a length-prefixed block plus 16 bytes, flag 2 skips its length plus 4, and
		// any other flag skips nothing before the scan.
		if (flag == 1) {
			stream.truncate(stream.readShort());
			stream.truncate(0x10);
		} else if (flag == 2) {
			int length = stream.readShort();
			stream.truncate(length + 4);
		}

		boolean groupFlag = false;
		short flag2 = 0;
		// Reads record ids until 0x1034, recursing into nested 0x1033 groups, treating 0x0851 as a
		// 6-byte header and ignoring zero ids. The loop ends only when an 0x1034 id is read.
		while (flag2 != 0x1034) {
			flag2 = stream.readShort();
			if (flag2 == 0x1033) {
				if (groupFlag) {
					skipRecords(2);
				} else {
					skipGroup(false);
				}
			} else if (flag2 == 0x0851) {
				groupFlag = true;
				stream.truncate(6);
			} else if (flag2 == 0) {
				continue; // 忽略
			} else {
				groupFlag = false;
				int length = stream.readShort();
				stream.truncate(length);
			}
		}
		// Skips 4 bytes after the 0x1034 end marker.
		stream.truncate(4);
	}

	/**
	 * 跳过组记录内容。
	 * 
	 * @param b 是否先跳过当前记录。
	 */
	protected void skipGroup(boolean b) {
		// With b set, the current record body is skipped first; if the next id is not 0x1033, the
		// stream steps back 2 bytes and nothing more is consumed.
		if (b) {
			int length = stream.readShort();
			stream.truncate(length);
			int flag2 = stream.readInt();
			if (flag2 != 0x1033) {
				stream.setFlags(stream.available() - 2);
				return;
			}
		}
		stream.truncate(2);
		boolean groupFlag = false;
		short flag2 = 0;
		// Same scan as skipRecords, except that a zero id is read as a record length and no bytes
		// are skipped after the 0x1034 end marker.
		while (flag2 != 0x1034) {
			flag2 = stream.readShort();
			if (flag2 == 0x1033) {
				if (groupFlag) {
					skipRecords(2);
				} else {
					skipGroup(false);
				}
			} else if (flag2 == 0x0851) {
				groupFlag = true;
				stream.truncate(6);
			} else {
				groupFlag = false;
				int length = stream.readShort();
				stream.truncate(length);
			}
		}
	}

	protected int getMappedColor(int index) {
		// choice: the four font getters of the twin VChart.getShareTextAttIndex (same 16630 style; its builder getFontIndex is unwritten)
		int family = PieLabelUtil.getFontFamilyIndex(firstLine, index);
		int size = PieLabelUtil.getFontSizeIndex(firstLine, index);
		int style = PieLabelUtil.getFontStyleIndex(firstLine, index);
		int color = PieLabelUtil.getFontColorIndex(firstLine, index);
		return AttrHelper.buildChartAttrWithPage(document, family, size,
				style, color);
	}

	/**
	 * 重置相关变量。
	 */
	protected void reset() {
		// Drops the arrays, caches and resources; scale, pendingAlpha, lineHeight and the
		// constructor fields keep their values, so the caller must supply setResources,
		// setFormatter and fontTable again before reuse.
		styleFlags = null;
		colorParams = null;
		lineParams = null;
		cellData = null;
		currentColor = null;
		fontTable = null;
		glyphCache = null;
		styleSheet = null;
		formatter = null;
		styleSource = null;
	}

	/**
	 * 获取指定编号的格式属性。
	 * 
	 * @param index 字体格式编号。
	 * @return 格式属性。
	 */
	protected FormatAttributes getGlyph(int index) {
		if (index < 0) { // 小于0时不解析格式
			return null;
		}
		// Caches per index, and the cached object itself is returned, so a caller that changes it
		// also changes later results.
		if (glyphCache == null) {
			glyphCache = new HashMap<Integer, FormatAttributes>();
		}
		Object style = glyphCache.get(index);
		if (style != null) {
			return (FormatAttributes) style;
		}
		FormatAttributes attr = styleSheet.getFontFormat(index);
		Float scale;
		// A scaleMap entry gives an absolute point size; otherwise the format's own size is
		// multiplied by scale, so 10 pt at a scale of 1.5 gives 15.
		if (styleSource.scaleMap != null) {
			scale = styleSource.scaleMap.get(index);
		} else {
			scale = null;
		}

		if (scale != null) {
			attr.setPointSize(scale.floatValue());
		} else {
			attr.setPointSize(attr.getPointSize() * this.scale);
		}

		attr.setPointSizeSet(true); // 设置为true

		// 字号太小时忽略之
		if (attr.isPointSizeSet() && attr.getPointSize() <= 0.01) {
			attr.setPointSizeSet(false);
		}

		glyphCache.put(index, attr);
		return attr;
	}
}
