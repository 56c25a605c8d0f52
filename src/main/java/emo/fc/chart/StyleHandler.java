/*
 * Reads one chart text-appearance block from a binary record stream and writes what it decodes as
 * chart attributes on the object objectId of a sheet. parse first calls readHeader, then reads
 * sub-records by type code until type 4148, filling per-block fields such as header, text, label,
 * offsets, the line and fill styles, the rich-text run list and the series index. It then calls
 * applyStyle, which picks a target by object kind and header[0]: a title-like group, a text slot
 * under 0x000C0000, a whole series, or a single data point. reset clears most per-block fields
 * before each block, while firstRun, cache, overlay and mapping persist across blocks until
 * dispose.
 */
package emo.fc.chart;

import emo.i.build.DataStream;
import app.table.action.TextEditor;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.chart.attr.ChartEditUtil;
import emo.chart.edit.ArrayUtil;
import emo.commonkit.AttrHelper;
import emo.commonkit.format.FormatTypeResolver;
import app.doors.AttributeTable;
import app.doors.CellRangeUtils;
import app.doors.DoorsRecord;
import emo.fc.para.FileUtil2;
import emo.fc.para.ParaAttributes;
import emo.resource.object.graphics.ChartWizardConstantsObj;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.CharStyleWriter;
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextLeafElement;
import emo.ss.style.StyleRecord;
import emo.style.IntArrayList;
import emo.style.TextStyle;
import emo.attr.LinkAttr;
import app.ui.widget.FormatAttributes;
import app.wp.control.TextObject;
import emo.wp.model.WPDocument;

import java.util.Hashtable;

public class StyleHandler {

	/**
	 * Shared record stream; each read method reads a length first, then seeks to mark plus length,
	 * so trailing bytes it does not parse are skipped.
	 */
	private DataStream reader;
	private DoorsRecord sheet;
	private ChartRecordParser2 source;
	private int objectId;
	private int mode;
	/** 描述系列数据 **/
	private int[] header;
	/** 文本名称 **/
	private String text;
	/** 缺省的样式 **/
	private int refIndex = -1;
	/** 是否隐藏 **/
	private boolean hidden;
	/** 是否换行 **/
	private boolean wrapped;
	/** 标签位置 **/
	private byte position;
	/** 文本框的样式标志 **/
	private int styleFlags;
	/** 标签的文本内容 **/
	private String label;
	/** 0：水平对齐方式 1：垂直对齐方式 2：标志位 4：旋转角度 **/
	private int[] attrs;
	/** 文本框样式索引 **/
	private int styleId;
	/**
	 * Table that AttributeUtils.getStyleIndex uses to turn a FormatAttributes into a style index.
	 */
	private AttributeTable styleTable;
	/** 外框内边距偏移量 **/
	private float[] offsets;
	/** 线条样式 **/
	private int[] lineStyles;
	/** 填充颜色和透明度 **/
	private int[] fillStyles;
	/** 系列映射表：每三个数一组，第一个数为系列ID，第二个数为对应索引 **/
	private IntArrayList mapping;
	/** 富文本分段：每两个数一组，前一个为起始字符位置，后一个为样式索引 **/
	private IntArrayList indexList;
	/** 已写入的数字格式：系列索引后跟取负的格式索引 **/
	private IntArrayList overlay;
	/** 上下文 **/
	private SheetLoader context;
	private TextStyleConverter styles;
	private int seriesIndex;

	private boolean emptyBorder;

	/**
	 * Holds the visibility of the last kind 2 block; a later block of another kind with refIndex
	 * -1 takes its visibility from here.
	 */
	private boolean firstRun = true;

	/**
	 * Maps a run's style index to the attribute set built for it, so repeated runs reuse one set;
	 * it lives across blocks until dispose.
	 */
	private Hashtable<Integer, SimpleAttributeSet> cache;

	/**
	 * Set by readLabel and cleared in applySeries after one "," label is written for a data point
	 * that has no label of its own.
	 */
	private boolean textPending;

	public StyleHandler(DataStream reader, DoorsRecord sheet, ChartRecordParser2 source, int objectId, int mode,
			SheetLoader context) {
		super();
		this.reader = reader;
		this.sheet = sheet;
		this.source = source;
		this.objectId = objectId;
		this.mode = mode;
		this.context = context;
		// The converter is taken from the context once; parseTextRecords, applyProperties and
		// applyOutline all go through it.
		this.styles = context.getContext();
		this.styleTable = sheet.getOwner().getStyleTable();
	}

	/**
	 * 反序列化多样式文本框
	 */
	private TextEditor buildTextObject(FormatAttributes attrs) {
		char[] str;
		// An empty or absent text yields null, and callers then link no object.
		int len = this.text != null ? this.text.length() : 0;
		if (len == 0) {
			return null;
		}
		int[] indexList = this.indexList.toArray();
		int l = indexList != null ? indexList.length : 0;
		// indexList holds pairs (start, style), and each run ends where the next pair starts, so
		// the last pair only marks an end. Example: [0,5,3,7,6,5] with text length 6 gives count
		// 2, so runs [0,3) in style 5 and [3,6) in style 7.
		int count = l / 2 - 1;
		for (int j = 0; j < count; j++) {
			int k = j * 2;
			// Any negative, decreasing or out-of-range bound rejects the whole run list and
			// returns null.
			if (indexList[k] < 0 || indexList[k] > indexList[k + 2] || indexList[k] >= len || indexList[k + 2] > len) {
				return null;
			}
		}
		TextEditor editor = new TextObject(sheet, 19);
		Document2 doc = new WPDocument(sheet, 19);
		ParaAttributes attr = new ParaAttributes(36);
		attr.init(doc, ((SheetView) sheet.getSheetView()).getModel().getSharedAttrLib(), // choice: init's table is the owner document's shared attribute lib, as twin RecordParser:889 passes appContext.getModel().getSharedAttrLib()
				((SheetView) sheet.getSheetView()).getDefaultAttrIndex(), 0); // choice: the sheet's default attribute index, as the first-commit getDefaultStyleIndex calls are settled in TableWriter:3450 and SortHandler:1118 (SheetView.getDefaultAttrIndex)
		ComposeElement composeElement = (ComposeElement) ElementFactory.createElementWithSheetAndRow(doc, sheet, 1);
		int row = composeElement.getStartRow();
		SimpleAttributeSet base = new SimpleAttributeSet();
		SimpleAttributeSet model = CharStyleWriter.toAttributeSet(doc.getAttributeStyleManager(), base, // choice: the writer of a FormatAttributes' character settings into an attribute set (CharStyleWriter, onto which the first-commit ContentTypeUtil.toAttributeSet(manager, set, format) of TextControlUtil:458 is settled; same parameters and result)
				attrs != null ? attrs : new FormatAttributes());
		Paragraph paragraph = ElementFactory.createElementFromRange(doc, model, 0L, 0L);
		// The paragraph goes in column 0 of the element's row, runs go in columns 1 to count, and
		// the closing newline goes in column count+1.
		sheet.setValue(row, 0, paragraph);
		if (cache == null) {
			cache = new Hashtable<>();
		}
		int k = 0;
		while (k < count) {
			str = this.text.substring(indexList[k * 2], indexList[k * 2 + 2]).toCharArray();
			int idx = indexList[k * 2 + 1];
			// attr is refilled for each new style index, and toModel takes the set from it before
			// the next fill.
			model = cache.get(idx);
			if (model == null) {
				context.model.fillStyle(idx, attr, false);
				model = attr.toModel();
				cache.put(idx, model);
			}
			Paragraph element = ElementFactory.createTextElement(doc, model, str);
			sheet.setValue(row, k + 1, element);
			k++;
		}
		// The newline takes the last run's set, or the base set built from attrs when there are no
		// runs.
		Paragraph end = ElementFactory.createTextElement(doc, model, "\n".toCharArray());
		sheet.setValue(row, k + 1, end);
		composeElement.setDataByPointer(doc);
		editor.setEditingRange(composeElement, null);
		return editor;
	}

	/**
	 * 按对象类型写入外观属性
	 *
	 * @param kind  对象类型
	 * @param color 填充颜色
	 */
	private void applyStyle(int kind, com.android.a.a.g color) {
		// Visibility comes from refIndex. A block with no reference index that is not kind 2
		// inherits the kind 2 result instead.
		boolean visible = isVisible(refIndex);
		if (refIndex == -1 && kind != 2) {
			visible = firstRun;
		}
		FormatAttributes attrs = styles.getGlyph(refIndex);
		// A kind 2 block with no glyph gets a font taken from the workbook style whose name
		// matches a fixed name, ignoring case. The scan runs from the last style record in row 18
		// of sheet 0, and the East Asian font name wins when it is set.
		if (kind == 2 && attrs == null) {
			attrs = new FormatAttributes();
			Workbook book = sheet.getOwner().getWorkBook();
			int sidx = 0;
			DoorsRecord doorsSheet = book.getDoorsSheet(sidx);
			int styleCount = doorsSheet.rowLength(18);
			int idx = -1;
			styleLoop: {
				for (int k = styleCount - 1; k >= 0; k--) {
					Object obj = doorsSheet.getRaw(18, k);
					if (obj != null) {
						StyleRecord ss = (StyleRecord) obj;
						if ("\u5e38\u89c4".equalsIgnoreCase(ss.getName())) {
							idx = ss.getAttrIndex();
							break styleLoop;
						}
					}
				}
			}
			TextStyle style = book.getLibSet().cellAt(idx);
			if (style.hasFontNameEa) {
				attrs.setLabel(style.fontNameEa);
				attrs.setLabelSet(true);
			} else {
				attrs.setText(style.fontName);
				attrs.setTextSet(true);
			}
			attrs.setPointSize(style.fontSize);
			attrs.setPointSizeSet(true);
		}
		// The value passed as color becomes the back color, and it replaces the font color only
		// when a font color is already set.
		if (attrs != null && color != null) {
			attrs.setBackColor(color);
			attrs.setBackColorSet(true);
			if (attrs.isFontColorSet()) {
				attrs.setFontColor(color);
			}
		}
		if (attrs == null) {
			styleId = -1;
		} else {
			// Bit 0 of the flags clears both colors; the same bit makes readHeader return null.
			if ((this.attrs[2] & 1) == 1) {
				attrs.setBackColor((com.android.a.a.g) null);
				attrs.setBackColorSet(false);
				attrs.setFontColor((com.android.a.a.g) null);
				attrs.setFontColorSet(false);
			}
			styleId = AttributeUtils.getStyleIndex(attrs, styleTable);
		}
		// A kind 2 block writes visibility only when it is hidden, and it records its visibility
		// for later blocks.
		if (kind == 2) {
			firstRun = visible;
			if (!visible) {
				AttrHelper.setIntAttrDefault(sheet, objectId, 0x00030000, -194, 0);
			}
			if (styleId != -1) {
				AttrHelper.setIntAttrDefault(sheet, objectId, 0x00030000, 10, styleId);
			}
		} else if (kind == 3) {
			AttrHelper.setIntAttrDefault(sheet, objectId, 0x00070000, -184, (visible ? 2 : 0));
			if (styleId != -1) {
				AttrHelper.setIntAttrDefault(sheet, objectId, 0x00070000, 10, styleId);
			}
		} else if (kind == 10) {
			return;
		} else if (kind == 12) {
			AttrHelper.setIntAttrDefault(sheet, objectId, 0x00060000, -191, (visible ? 2 : 0));
			if (styleId != -1) {
				AttrHelper.setIntAttrDefault(sheet, objectId, 0x00060000, 10, styleId);
			}
		} else if (header == null) {
			return;
		} else if (header[0] == 4) {
			this.applySeries(attrs, visible);
		} else {
			// The text slot under 0x000C0000 is chosen as follows: header 1 gives slot 0; header 2
			// gives slot 2 for kinds 4 and 7 and slot 4 for kinds 5 and 9; header 3 gives slot 1
			// for kinds 4 and 6 and slot 3 for kinds 5 and 8; header 7 keeps 9; header 12 maps
			// kinds 6 to 9 onto slots 5 to 8. Anything else gives -1 and stops.
			int state = 9;
			if (header[0] == 1) {
				state = 0;
			} else if (header[0] == 2) {
				switch (kind) {
				case 4:
				case 7:
					state = 2;
					break;
				case 5:
				case 9:
					state = 4;
					break;
				default:
					state = -1;
					break;
				}
				// Headers 2 and 3 write nothing when there is no text.
				if (text == null || text.length() == 0) {
					return;
				}
			} else if (header[0] == 3) {
				switch (kind) {
				case 4:
				case 6:
					state = 1;
					break;
				case 5:
				case 8:
					state = 3;
					break;
				default:
					state = -1;
					break;
				}
				if (text == null || text.length() == 0) {
					return;
				}
			} else if (header[0] != 7) {
				if (header[0] == 12) {
					if (kind == 6) {
						state = 5;
					} else if (kind == 7) {
						state = 6;
					} else if (kind == 8) {
						state = 7;
					} else if (kind == 9) {
						state = 8;
					} else {
						state = -1;
					}
					// When flag 0x40 is set, bit 0x40 of the value stored at sub-index kind-6 is
					// flipped with XOR, not set.
					if ((this.attrs[2] & 0x40) == 0x40) {
						int pos = AttrHelper.getIntAttrB(sheet, objectId, 0x00020000, kind - 6, 29, -140);
						pos = pos ^ 0x40;
						AttrHelper.setIntAttrTwo(sheet, objectId, 0x00020000, kind - 6, 29, -140, pos);
					}
				} else {
					state = -1;
				}
			}
			if (state == -1) {
				return;
			}
			if ((this.attrs[2] & 0x40) == 0x40 && header[0] != 12 && state == 0) {
				AttrHelper.setIntAttrWithIndex(sheet, objectId, 0x000C0000, state, -187, 0);
			}
			Object object = null;
			// Without a run list the text becomes a single element in styleId; otherwise
			// buildTextObject builds it with per-run styles.
			if (indexList == null) {
				if (text != null && text.length() > 0) {
					object = new TextLeafElement(this.styleId, text.toCharArray(), sheet);
				}
				AttrHelper.setIntAttrWithIndex(sheet, objectId, 0x000C0000, state, 10, this.styleId);
			} else {
				object = buildTextObject(attrs);
			}
			if (object != null) {
				ChartEditUtil.setLinkedObject(sheet, objectId, 0x000C0000, state, object);
			}
			if (lineStyles != null) {
				styles.applyProperties(0x000C0000, state, 27, lineStyles);
			}
			if (fillStyles != null) {
				styles.applyOutline(0x000C0000, state, 19, fillStyles);
			}
			// Offsets apply only when record 4175 did not mark an empty border, flag bit 5 is
			// clear, and both offsets lie in [0,1).
			if (!emptyBorder && offsets != null && !FileUtil2.isBitSet(this.attrs[2], 5)) {
				if (offsets[0] >= 0 && offsets[1] >= 0 && offsets[0] < 1 && offsets[1] < 1) {
					if (state == 0) {
						if (offsets[0] != 0 || offsets[1] != 0) {
							AttrHelper.setFloatAttrEx(sheet, objectId, 0x000C0000, state, 16215, offsets[0]);
							AttrHelper.setFloatAttrEx(sheet, objectId, 0x000C0000, state, 16216, offsets[1]);
						}
					} else {
						// Slots other than 0 store offsets relative to the 0x00040000 margins, and
						// offsets is changed in place. Example: 0.05 less a margin of 0.02 stores
						// 0.03.
						float marginX = AttrHelper.getFloatAttrDefault(sheet, objectId, 0x00040000, 16211);
						float marginY = AttrHelper.getFloatAttrDefault(sheet, objectId, 0x00040000, 16212);
						if (marginX >= 0 && marginY >= 0) {
							offsets[0] = offsets[0] - marginX;
							offsets[1] = offsets[1] - marginY;
							AttrHelper.setFloatAttrEx(sheet, objectId, 0x000C0000, state, 16215, offsets[0]);
							AttrHelper.setFloatAttrEx(sheet, objectId, 0x000C0000, state, 16216, offsets[1]);
						}
					}
				}
			}
			// Bit 1 of the auto-text value asks for generated text when none was read, the slot is
			// 0 or header is 12, bit 0x40 is clear and bit 0x10 is set; bit 4 comes from wrapped.
			// Example: all four conditions met and wrapped gives 1|4 = 5.
			boolean flag = (text == null && (state == 0 || header[0] == 12) && ((this.attrs[2] & 64) != 64)
					&& ((this.attrs[2] & 16) == 16));
			int autoText = 0;
			autoText |= flag ? 1 : 0;
			autoText |= wrapped ? 4 : 0;
			AttrHelper.setIntAttrWithIndex(sheet, objectId, 0x000C0000, state, -186, (visible ? 2 : 0));
			AttrHelper.setIntAttrWithIndex(sheet, objectId, 0x000C0000, state, -187, (autoText));
			AttrHelper.setIntAttrWithIndex(sheet, objectId, 0x000C0000, state, 26, computeAlignment());
		}
	}

	/**
	 * 写入系列数据点的外观属性
	 */
	private void applyPlainStyle(int kind, FormatAttributes attrs) {
		// kind is a data-point index under 0x000D0000 here, not an object type.
		AttrHelper.setIntAttrWithIndex(sheet, objectId, 0x000D0000, kind, 10, styleId);
		// Keeps only bits 0 to 3 and 6 to 7 of the stored status, dropping bits 0x10 and 0x20, and
		// then consumes the hidden mark.
		if (hidden) {
			int status = AttrHelper.getIntAttrDThird(sheet, objectId, 0x000D0000, kind, -172);
			AttrHelper.setIntAttrWithIndex(sheet, objectId, 0x000D0000, kind, -172, status & 0xcf);
			hidden = false;
		}
		if (lineStyles != null) {
			styles.applyProperties(0x000D0000, kind, 74, lineStyles);
		}
		if (fillStyles != null) {
			styles.applyOutline(0x000D0000, kind, 68, fillStyles);
		}
		int status = AttrHelper.getIntAttrDThird(sheet, objectId, 0x000D0000, kind, -172);
		// The status is read again after the hidden adjustment, so wrapping adds bit 64 on top of
		// it.
		int attributes = wrapped ? status | 64 : status;
		Object object = null;
		if (indexList == null || text == null) {
			object = null;
			if (text != null) {
				object = new TextLeafElement(styleId, text.toCharArray(), sheet);
			}
			AttrHelper.setIntAttrWithIndex(sheet, objectId, 0x000D0000, kind, 10, styleId);
		} else {
			object = buildTextObject(attrs);
		}
		if (object != null) {
			ChartEditUtil.setLinkedObject(sheet, objectId, 0x000D0000, kind, object);
		}
		AttrHelper.setIntAttrWithIndex(sheet, objectId, 0x000D0000, kind, 26, computeAlignment());
		// A nonzero series index flips bit 0x02. Example: status 0x41 with seriesIndex 5 gives
		// 0x43.
		attributes = seriesIndex != 0 ? attributes ^ 0x02 : attributes;
		AttrHelper.setIntAttrWithIndex(sheet, objectId, 0x000D0000, kind, -172, attributes);
		applyOverlay(0x000D0000, kind);
	}

	/**
	 * 按系列索引写入数字格式，已写入的格式直接复用
	 */
	private void applyOverlay(int type, int kind) {
		// -1 means the series-index record asked for no number format.
		if (seriesIndex == -1) {
			return;
		}
		if (overlay == null) {
			overlay = new IntArrayList();
		}
		// overlay stores pairs (seriesIndex, -formatIndex). A hit writes the stored value negated
		// again, which is the original format index, without resolving anything.
		int af = overlay.indexOf(seriesIndex);
		if (af != -1) {
			int style = overlay.get(af + 1);
			AttrHelper.setIntAttrWithIndex(sheet, objectId, type, kind, 25, -style);
			return;
		}
		// The lookup key is the hex form of the index. Below 59 it gets an "INNER_" prefix unless
		// resourceStrings has the bare key. Example: 14 gives "e" or "INNER_e".
		String seted = seriesIndex < 59
				? (context.model.resourceStrings.get(Integer.toHexString(seriesIndex)) == null
						? "INNER_" + Integer.toHexString(seriesIndex)
						: Integer.toHexString(seriesIndex))
				: Integer.toHexString(seriesIndex);
		String formatString = context.model.resolveFontName(seted);
		int ft = FormatTypeResolver.detectFormatType(formatString);
		// An unrecognized format writes nothing and is not cached, so a later call resolves it
		// again.
		if (ft != -1 && formatString != null) {
			AttrHelper.setIntAttrTwo(sheet, objectId, type, kind, 25, -260, ft);
			int index = AttrHelper.getIntAttrDThird(sheet, objectId, type, kind, 25);
			// The format string is found or added in the string attributes, starting from the
			// index currently stored, and the resulting index is written back.
			index = AttrHelper.findStringAttr(sheet, 268435485, index, 124, formatString);
			AttrHelper.setIntAttrWithIndex(sheet, objectId, type, kind, 25, index);
			overlay.append(seriesIndex);
			overlay.append(-index);
		}
	}

	/**
	 * 写入系列的外观属性
	 */
	private void applySeries(FormatAttributes attrs, boolean visible) {
		int i = 0;
		// mapping is read as triples whose first value is matched against header[1]; the second
		// value is the series index. Without mapping nothing is written.
		if (this.mapping == null) {
			return;
		}
		int size = mapping.size();
		int index = -1;
		while (i < size) {
			if (header[1] == mapping.get(i)) {
				index = mapping.get(i + 1);
				break;
			}
			i = i + 3;
		}

		// An unmapped id is handled only when header[2] is -1. It is then looked up in the (id,
		// point index) pairs of context.dataList and written as a single data point, stopping at
		// the first match.
		if (index == -1) {
			if (header[2] != -1) {
				return;
			}
			if (context.dataList == null) {
				return;
			}
			size = context.dataList.size();
			int offset = 0;
			while (offset < size) {
				if (header[1] == context.dataList.get(offset)) {
					int idx = context.dataList.get(offset + 1);
					AttrHelper.setIntAttrWithIndex(sheet, objectId, 0x000D0000, idx, -164, (visible ? 2 : 0));
					applyPlainStyle(idx, attrs);
					if (!emptyBorder && offsets != null && !FileUtil2.isBitSet(this.attrs[2], 5)) {
						if (offsets[0] >= 0 && offsets[1] >= 0 && offsets[0] < 1 && offsets[1] < 1) {
							AttrHelper.setFloatAttrEx(sheet, objectId, 0x000D0000, idx, 16230, offsets[0]);
							AttrHelper.setFloatAttrEx(sheet, objectId, 0x000D0000, idx, 16231, offsets[1]);
						}
					}
					break;
				}
				offset = offset + 2;
			}
			return;
		}

		// The series' native state is matched against the middle value of each styleList triple.
		// The loop has no break, so the last matching triple supplies styleIndex.
		final int NATIVE_TSTATE = AttrHelper.getIntAttrC(sheet, objectId, 0x000A0000, index, 16242, false);
		IntArrayList isl = context.styleList;
		int styleIndex = 0;
		size = isl == null ? 0 : isl.size();
		int j = 0;
		while (j < size) {
			if (NATIVE_TSTATE == isl.get(j + 1)) {
				styleIndex = isl.get(j + 2);
			}
			j = j + 3;
		}
		boolean dashline = (this.attrs[2] & 0x02) == 0x02;
		boolean dot = (this.attrs[2] & 0x04) == 0x04;
		boolean triangle = (this.attrs[2] & 0x0800) == 0x0800;
		boolean rhombus = (this.attrs[2] & 0x1000) == 0x1000;
		boolean shuttle = (this.attrs[2] & 0x2000) == 0x2000;
		boolean circle = (this.attrs[2] & 0x4000) == 0x4000;
		boolean doubleLine;
		boolean radar;
		// A circle flag combined with style type 5 in the upper half of styleIndex becomes the
		// double-line and radar marks. Triangle implies rhombus, and circle implies triangle,
		// applied in that order.
		if (circle && (styleIndex >> 16) == 5) {
			circle = false;
			doubleLine = true;
			radar = true;
		} else {
			doubleLine = false;
			radar = false;
		}
		if (triangle) {
			rhombus = true;
		}
		if (circle) {
			triangle = true;
		}
		if ((styleFlags & 1) == 1) {
			radar = true;
		}
		// styleFlags bit 1 sets radar only in the double-line case where bit 1 is the sole bit
		// among the low five; otherwise it sets triangle.
		if ((styleFlags >> 1 & 1) == 1) {
			if (doubleLine && (styleFlags & 0x1f) == 2) {
				radar = true;
			} else {
				triangle = true;
			}
		}
		// Builds the mark as bits 1, 2, 4, 8, 16 and 32; each of bits 4 to 32 comes from
		// styleFlags or the matching header flag. Example: flags 0x4004 without style type 5 and
		// styleFlags 0 give 2+4 = 6. Flag 0x40 then clears all of it.
		int line = (radar ? 1 : 0) + (triangle ? 2 : 0) + ((styleFlags >> 2 & 1) == 1 || dot ? 4 : 0)
				+ ((styleFlags >> 3 & 1) == 1 || rhombus ? 8 : 0) + ((styleFlags >> 4 & 1) == 1 || shuttle ? 16 : 0)
				+ ((styleFlags >> 5 & 1) == 1 || dashline ? 32 : 0);
		line = (this.attrs[2] & 0x40) == 0x40 ? 0 : line;
		int id = index;
		int type, hr, fr;
		// header[2] -1 targets the whole series (0x000A0000, fields 73/67). Otherwise it targets
		// one point, with id index<<16 plus the point index. Example: 2 and 3 give 131075.
		if (header[2] == -1) {
			type = 0x000A0000;
			hr = 73;
			fr = 67;
			id = index;
			AttrHelper.setIntAttrWithIndex(sheet, objectId, 0x000A0000, id, -174, (visible ? 2 : 0));
			if (wrapped) {
				AttrHelper.setIntAttrWithIndex(sheet, objectId, 0x000A0000, id, -179, 1);
			}
		} else {
			id = (index << 16) + header[2];
			hr = 75;
			fr = 69;
			AttrHelper.setIntAttrWithIndex(sheet, objectId, 0x00050000, id, -173, (visible ? 2 : 0));
			AttrHelper.setIntAttrWithIndex(sheet, objectId, 0x00050000, id, -176, (wrapped ? 1 : 0));
			type = 0x00050000;
		}
		Object object = null;
		if (indexList == null) {
			if (attrs != null) {
				int idx = AttributeUtils.getStyleIndex(attrs, styleTable);
				AttrHelper.setIntAttrWithIndex(sheet, objectId, type, id, 10, idx);
			}
		} else {
			object = buildTextObject(attrs);
			if (object != null) {
				ChartEditUtil.setLinkedObject(sheet, objectId, type, id, object);
			}
		}
		if (lineStyles != null) {
			styles.applyProperties(type, id, hr, lineStyles);
		} else if (type == 0x00050000) {
			AttrHelper.setIntAttrTwo(sheet, objectId, type, id, 75, -155, 1);
		}
		if (fillStyles != null) {
			styles.applyOutline(type, id, fr, fillStyles);
		} else if (type == 0x00050000) {
			AttrHelper.setIntAttrTwo(sheet, objectId, type, id, 69, -210, 1);
		}

		AttrHelper.setIntAttrTwo(sheet, objectId, type, id, 31, -134, line | 0x40);
		if (label != null) {
			AttrHelper.setStringAttr(sheet, objectId, type, id, 31, 125, label);
		} else if (type == 0x00050000 && textPending) {
			AttrHelper.setStringAttr(sheet, objectId, type, id, 31, 125, ",");
			textPending = false;
		}
		// Text is stored as the label text only while flag bit 4 is clear.
		if (text != null && !FileUtil2.isBitSet(this.attrs[2], 4)) {
			AttrHelper.setStringAttr(sheet, objectId, type, id, 31, 126, text);
			AttrHelper.setIntAttrTwo(sheet, objectId, type, id, 31, -135, 0);
		}
		AttrHelper.setIntAttrWithIndex(sheet, objectId, type, id, 26, computeAlignment());
		// Position 3 stays 3, position 4 becomes 2, and any other value p becomes p-1. Position 0
		// gives -1, and nothing is written.
		int pos = position == 3 ? 3 : position == 4 ? 2 : position - 1;
		if (pos != -1) {
			AttrHelper.setAttrFFull(sheet, objectId, type, id, 16577, pos);
		}
		// A series index of 0 stops here; -1 continues, but applyOverlay then returns at once.
		if (seriesIndex == 0) {
			return;
		}
		if (type == 0x000A0000) {
			AttrHelper.setIntAttrWithIndex(sheet, objectId, type, id, -175, 0);
		} else {
			AttrHelper.setIntAttrWithIndex(sheet, objectId, type, id, -177, 0);
		}
		applyOverlay(type, id);
	}

	/**
	 * Needs attrs from readHeader. Alignment value 7 maps to 4 and any other value v to v-1. When
	 * the three extracted flag bits equal 1 or 4, the angle flag is 1 and the rotation is 0;
	 * otherwise the stored rotation is used.
	 */
	private int computeAlignment() {
		int hAlign = attrs[0] == 7 ? 4 : attrs[0] - 1;
		int vAlign = attrs[1] == 7 ? 4 : attrs[1] - 1;
		int bits = FileUtil2.extractBits(8, 3, attrs[2]);
		int angle = bits != 1 && bits != 4 ? 0 : 1;
		int value = angle != 1 ? attrs[4] : 0;
		return ChartEditUtil.createFontAttr(sheet, 0, 0, angle, value, hAlign, vAlign); // choice: the six-value chart attr set (direction, scale, vertical, angle, alignments) is ChartEditUtil.createFontAttr
	}

	/**
	 * 重置上次解析的数据
	 */
	private void reset() {
		this.header = null;
		this.text = null;
		this.styleFlags = 0;
		this.label = null;
		this.refIndex = -1;
		this.offsets = null;
		this.attrs = null;
		this.wrapped = false;
		this.lineStyles = null;
		this.fillStyles = null;
		this.indexList = null;
	}

	/**
	 * 读取属性：外观记录
	 */
	private com.android.a.a.g readHeader() {
		// Record layout: an int length, two alignment bytes, two skipped bytes, three bytes for
		// the returned value, one skipped byte, two offset bytes, eight skipped bytes, an int of
		// flags, a second int, a position byte, one skipped byte, then an int angle.
		int length = reader.readInt();
		int mark = reader.available();
		attrs = new int[5];
		attrs[0] = reader.readByte() & 0xff;
		attrs[1] = reader.readByte() & 0xff;
		reader.truncate(2);
		com.android.a.a.g colour = new com.android.a.a.g((reader.readByte() & 0xff), (reader.readByte() & 0xff),
				(reader.readByte() & 0xff));
		reader.truncate(1);
		offsets = new float[2];
		// An unsigned byte over 4000 caps each offset at 255/4000, or 0.06375.
		offsets[0] = reader.readUnsignedByte() / 4000f;
		offsets[1] = reader.readUnsignedByte() / 4000F;
		reader.truncate(8);
		attrs[2] = reader.readInt();
		if ((attrs[2] & 0x40) == 0x40) {
			hidden = true;
		} else {
			hidden = false;
		}
		attrs[3] = reader.readInt();
		// Only the low four bits are kept, which gives 0 to 15.
		position = (byte) (reader.readByte() & 0xf);
		reader.truncate(1);
		int start = reader.readInt();
		// Angles outside 0 to 90, other than 255, become 90 minus the value. Example: 135 becomes
		// -45 and -30 becomes 120. Flag bit 0x08 forces a rotation of 0.
		start = ((start < 0 || start > 90) && (start != 255)) ? 90 - start : start;
		attrs[4] = (attrs[2] & 0x08) == 0x08 ? 0 : start;
		reader.setFlags(mark + length);
		return (attrs[2] & 0x01) == 0x01 ? null : colour;
	}

	/**
	 * 读取标志属性
	 */
	private void readFlags() {
		int length = reader.readInt();
		int mark = reader.available();
		reader.truncate(4);
		// Both bytes must be zero; when the first is nonzero the second is not read, and the final
		// seek keeps the stream aligned.
		emptyBorder = reader.readUnsignedByte() == 0 && reader.readUnsignedByte() == 0;
		reader.setFlags(mark + length);
	}

	/**
	 * 读取附加属性<br>
	 */
	private void readIndex() {
		int length = reader.readShort();
		int mark = reader.available();
		refIndex = reader.readShort();
		reader.setFlags(mark + length);
	}

	/**
	 * 读取文本属性
	 */
	private void readText() {
		int length = reader.readShort();
		int mark = reader.available();
		reader.truncate(2);
		// The two arguments are evaluated left to right, so the status is read before the byte.
		text = reader.readStringAt(reader.readStatus(), reader.readByte());
		// The newline added here counts in the text length that buildTextObject checks its run
		// bounds against.
		if (text != null && text.length() > 0)
			text += "\n";
		reader.setFlags(mark + length);
	}

	private void readIndexList() {
		int length = reader.readInt();
		int mark = reader.available();
		int count = length / 2;
		// A length of 2 or less leaves indexList null, which makes the callers take the plain-text
		// path.
		if (count > 1) {
			indexList = new IntArrayList();
			reader.truncate(2);
			for (int i = 1; i < count; i++) {
				indexList.append(reader.readInt());
			}
		}
		reader.setFlags(mark + length);
	}

	private void readSeriesIndex() {
		int length = reader.readInt();
		int mark = reader.available();
		reader.truncate(2);
		int marker = reader.readInt();
		this.seriesIndex = reader.readInt();
		// Marker 1 with index 0 becomes -1, meaning no number format; index 0 with any other
		// marker stays 0.
		if (this.seriesIndex == 0 && marker == 1) {
			this.seriesIndex = -1;
		}
		reader.setFlags(mark + length);
	}

	private void readHeaderInts() {
		int length = reader.readShort();
		int mark = reader.available();
		// header[0] selects the target branch in applyStyle, header[1] is the id looked up in
		// mapping or dataList, and header[2] is a point index or -1 for a whole series.
		header = new int[3];
		header[0] = reader.readShort();
		header[1] = reader.readShort();
		header[2] = reader.readShort();
		reader.setFlags(mark + length);
	}

	/**
	 * 读取文本框属性
	 */
	private void readLabel() {
		int length = reader.readShort();
		int mark = reader.available();
		reader.truncate(12);
		styleFlags = reader.readInt();
		int i = reader.readInt();
		// The label is read only for a positive length and a record longer than 16 bytes, but
		// textPending is set in every case.
		if (i > 0 && (length - 16) != 0) {
			label = reader.readStringAt(i, reader.readStatus());
			// The space the writer adds after ",", ";" and "." is dropped; other separators are kept whole.
			if (label != null && label.length() == 2 && ",;.".indexOf(label.charAt(0)) >= 0 && label.charAt(1) == ' ') {
				label = label.substring(0, label.length() - 1);
			}
		}
		reader.setFlags(mark + length);
		textPending = true;
	}

	/**
	 * 读取记录直到结束记录，并写入外观属性
	 *
	 * @param kind 对象类型
	 */
	protected void parse(int kind) {
		this.reset();
		com.android.a.a.g color = this.readHeader();
		int dataLen = 0;
		int act = -1;
		int free = -1;
		boolean read = false;
		int type;
		do {
			// After type 2129 opens a container, only the next record is parsed; the following
			// pass seeks to the container's end, which is its length plus the position saved after
			// that length.
			if (act != -1 && dataLen != 0) {
				reader.setFlags(act + free);
				act = -1;
			}
			type = reader.readShort();
			dataLen = (type != 2129) ? 1 : 0;
			switch (type) {
			case 2129:
				act = reader.readShort();
				free = reader.available();
				reader.truncate(4);
				break;
			case 2155:
				this.readLabel();
				break;
			case 4109:
				this.readText();
				read = true;
				break;
			case 4146:
				this.styles.parseTextRecords(false);
				this.wrapped = this.styles.hasOutline;
				this.lineStyles = this.styles.styleFlags;
				this.fillStyles = this.styles.colorParams;
				// Clearing act after the text records keeps the stream where parseTextRecords left
				// it, instead of seeking back to the container end.
				act = -1;
				break;
			case 4134:
				this.readIndex();
				break;
			case 4135:
				this.readHeaderInts();
				break;
			case 4175:
				this.readFlags();
				break;
			case 4176:
				this.readIndexList();
				break;
			case 4177:
				this.readSeriesIndex();
				break;
			// An unknown type inside a container seeks to the container end; outside one it skips
			// a short length. The end type 4148 is skipped the same way before the loop stops.
			default:
				if (act != -1) {
					reader.setFlags(act + free);
					act = -1;
				} else {
					reader.truncate(reader.readShort());
				}
				break;
			}
		} while (type != 4148);
		// 针对系列标签数据源存在、标签文本不存在的情形进行处理
		if (header != null && !read && (FileUtil2.isBitSet(attrs[2], 4)) && !(FileUtil2.isBitSet(attrs[2], 6))) {
			if (header[0] == 1) {
				LinkAttr[] infos = source == null ? null : source.getCharts();
				boolean pass = true;
				// For header 1, the default text is kept off only when one chart is linked, or
				// styleList holds a single type 3 triple. That chart must also have range flag bit
				// 0 set or a non-empty value at 32758.
				if (infos != null && (infos.length == 1
						|| context.styleList.size() == 3 && context.styleList.get(2) >> 16 == 3)) {
					if (!FileUtil2.isBitSet(ArrayUtil.getRangeFlags(infos[0]), 0)) {
						String varName = (String) CellRangeUtils.getValue(infos[0].getOthers(), 32758, sheet);
						if (varName == null || varName.length() <= 0) {
							pass = false;
						}
					}
				} else {
					pass = false;
				}
				if (!pass) {
					text = ChartWizardConstantsObj.CHART_UNDO[3] + ChartWizardConstantsObj.STEP_THREE_1[0] + "\n";
				}
			} else if (header[0] == 2 || header[0] == 3) {
				text = ChartWizardConstantsObj.STEP_THREE_2[0] + ChartWizardConstantsObj.STEP_THREE_1[0] + "\n";
			}
		}
		this.applyStyle(kind, color);
	}

	/**
	 * Needed before any header 4 block is parsed, since applySeries writes nothing without it.
	 */
	protected void setMapping(IntArrayList mapping) {
		this.mapping = mapping;
	}

	protected void dispose() {
		mapping = null;
		header = null;
		text = null;
		label = null;
		offsets = null;
		attrs = null;
		lineStyles = null;
		fillStyles = null;
		indexList = null;
		if (cache != null) {
			cache.clear();
			cache = null;
		}
		overlay = null;
		// parse must not follow dispose, because context is read throughout it.
		context = null;
	}

	protected int getStyleId() {
		// The style index from the last applyStyle, or -1 when that block had no glyph.
		return styleId;
	}

	protected boolean isVisible(int index) {
		if (index == -1) {
			index = refIndex;
		}
		// Mode 2 and index -1 are always visible. Otherwise the index must be in tempList or
		// scaleMap.
		return mode == 2 || index == -1 || context.tempList.indexOf(index) != -1
				|| context.scaleMap.get(index) != null;
	}

}
