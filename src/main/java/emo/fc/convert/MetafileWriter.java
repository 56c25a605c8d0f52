/*
 * Serializes one drawing shape's properties into the binary property stream held by a DataStream,
 * and picks ids, values and defaults by deviceType (1, 2, 3 or 102). A caller binds state with
 * setup or init, plus setModelAndContext, setStyleMap or setFlagAndIndex, and then calls write.
 * write runs the writers for each aspect in a fixed order: rotation and flags, text frame, picture
 * reference, geometry, fill, line, shadow, extras and background, and last writeRecordBody. The
 * geometry and background writers reserve slots and keep their stream positions in the offset
 * fields; writeRecordBody appends the variable-length data and backfills those slots with lengths.
 * The fill writers leave colorStops, stopPositions and text behind for writeTextData, appended
 * sizes are added to byteCount, and pictures are written inline or registered through addRecord.
 */
package emo.fc.convert;

import emo.commonkit.ChartAttributes;
import emo.commonkit.ConstantPool;
import emo.commonkit.FillAttrKit;
import emo.commonkit.ImageFileHelper;
import emo.commonkit.MeasureUtil;
import emo.commonkit.ShadowHelper;
import emo.commonkit.ShapeUtils2;
import emo.commonkit.font.FontNameUtil;
import emo.commonkit.ink.InkObject;
import emo.commonkit.link.FileLink;
import emo.doc.attr.common.ExportConstants;
import app.doors.AttributeTable;
import app.doors.ImageData;
import app.doors.ImagePictureObject;
import emo.ebeans.ThemeColors;
import emo.i.build.DataStream;
import emo.editor.control.SolidObjectEditor;
import emo.editor.control.EditableObject;
import emo.fc.biff.RecordWriter;
import emo.fc.biff.StringEncoder;
import emo.fc.d.writer.DocumentWriter;
import emo.fc.para.FileUtil2;
import emo.g.style.CharAttrs;
import emo.drawing.attr.LineAttrs;
import app.shape.edit.LayoutHelper;
import emo.elbow.ArcShape;
import emo.elbow.Connector2;
import emo.elbow.ElbowConnector;
import emo.elbow.GuideFormula; // choice: emo.graph.shape.FormulaEntry is the elbow guide formula (the shape geometry is emo.elbow)
import emo.elbow.Connector; // choice: emo.graph.shape.HandleInfo is the elbow adjust handle (points 0-4)
import emo.elbow.Formula2; // choice: emo.graph.shape.HandlePoint is the handle's formula pair
import emo.elbow.ShapeObject; // the shape geometry (ArcShape, Connector2, TextArtShape and AnimationObject extend it), as emo.graph.shape.ShapeObject was
import emo.graphics.shape.animation.AnimationObject;
import emo.shape.TextArtShape;
import emo.editor.control.EditableObject; // was emo.graph.view.DrawingShape: its isInkShape/getAltText are the shape's isInkObject/getTitle (the alt text VmlShapeWriter writes from getTitle)
import emo.drawing.shape.ShapeHelper;
import emo.main.MainApp;
import emo.pg.model.PresentationModel;
import emo.pg.model.group.ShapeGroup2;
import emo.resource.object.format.TextureConstantsObj;
import emo.style.FillPainter; // choice: the shape's fill resolver is its FillPainter (resolveColor), as the first-commit twin VmlShapeWriter.11:610-614 takes it in this same passage
import emo.style.IntArrayList;
import emo.style.PictureObject;
import emo.style2.ColorScheme;
import emo.system.link.paste.PasteLinkUtil;
import app.wp.control.TextObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class MetafileWriter {
	
	/**
	 * Placed as the last character of each watermark name in writeRecordBody and post-incremented
	 * there, so successive watermarks written by this instance differ; reset does not touch it.
	 */
	public byte version = 49;
	/**
	 * Selects the branch in nearly every method: 1, 2, 3 and 102 each have their own paths, and
	 * other values fall through to minimal defaults, such as the last else of writeBackground.
	 */
	private byte deviceType; 
	private DocumentStreams records;
	/**
	 * When true, writeRecordBody skips writeTextData and write skips writeShapeStyle and the line
	 * writers; write also turns it on for shapes with a known category, linked shapes, or text
	 * content that styleContext claims.
	 */
	private boolean suppressed;
	private EditableObject shape;
	private DataStream writer; // choice: property ids given byte-swapped (48897 = 0x01BF fillStyleBooleanProperties, 1024 = 0x0004 rotation, 2048 = cbElem 8 of an IMsoArray, 0xff00 = 0x00FF gtext flags) go through setPosition, whose first-commit FileBuffer/FileBackedBuffer/BufferedDataStream bodies write two bytes high byte first, so they land as the MS-ODRAW OfficeArtFOPTE ids seek writes low byte first (seek(447) beside them); writeTag, written later as low byte first, would give 0xBF01
	/**
	 * Set by the caller, or to 1 by init. Mode 2 and 3 change branches in writeGeometry, write,
	 * writeEffectFlags and writeExtras, and mode 4 makes write skip the line properties.
	 */
	private byte mode;
	/**
	 * Running size of the variable-length data appended after the property table (strings, blips,
	 * arrays); reset zeroes it and getByteCount reports it.
	 */
	private int byteCount;

	/**
	 * Stream positions of reserved slots, taken with writer.available() right after the id is
	 * written; writeRecordBody later overwrites each slot with the real byte size through
	 * writeShortAt or a setFlags/skip/setFlags sequence. Most stay 0 when their slot is not
	 * reserved for the current shape.
	 */
	private int xOffset;
	private int yOffset;
	private int strokeOffset;
	private int dashOffset;
	private int fontOffset;
	private int listOffset;
	private int tableOffset;
	private int pathOffset;
	private int labelOffset;
	/**
	 * Unlike the other offsets, reset sets this one to 10; write replaces it with the real slot
	 * position whenever it reserves the label slot.
	 */
	private int textOffset;
	private int altTextOffset;
	/**
	 * Receives the byte size of the hyperlink data that writeRecordBody writes; reset clears it.
	 */
	private int subSize;
	private int pictureOffset;
	private int gradientOffset;
	/**
	 * Shared picture bookkeeping: base offset, data size, header size counter, preset count and
	 * the size and name mappings, read and advanced by several writers in turn.
	 */
	private SoundExContext handleTable;

	private int[] lineCoords; // 用于存放线条控制点的数据
	/**
	 * Six arc values (start point, end point, centre) that writeGeometry collects for subtype 19
	 * and writeRecordBody writes verbatim after a fixed header.
	 */
	private int[] outline;
	/**
	 * While true, writeColorOrIndex writes colours as styleMap indices; only writeWithStyleMap
	 * turns it on, and it turns it off again right after writeShapeStyle returns.
	 */
	private boolean useStyleMap;
	/**
	 * Name of the current texture, pattern or picture fill, set by writeTextRecord and appended as
	 * a string by writeTextRecord or writeTextData; null means no name is appended.
	 */
	private String text;
	
	/**
	 * Copied from the shape at the start of write; objectSubType holds the shape type, or the
	 * connector's own type for special types.
	 */
	private int objectType;
	private int objectSubType;
	/**
	 * Set by setFlagAndIndex. On deviceType 1, showLabel adds a label slot in writeBackground and
	 * the label string chosen by labelIndex in writeRecordBody.
	 */
	private boolean showLabel;
	private int labelIndex;
	/**
	 * Encoder that writeColorOrIndex uses for style-map colours; writeRecordBody also passes its
	 * encodedValue to the hyperlink writer.
	 */
	private StringEncoder styleMap;
	/**
	 * Supplies the colour scheme and device-3 options such as line suppression and zoom; several
	 * device-3 paths dereference it and need it set.
	 */
	private ShapeGroup2 model;
	private DocumentWriter styleContext;
	/**
	 * Gradient stops that writeFillStyle reads and normalises so that a leading 0 position exists;
	 * writeTextData and writeWithStyleMap write them only when both arrays have equal length.
	 */
	private com.android.a.a.g[] colorStops;
	private float[] stopPositions;

	
	/**
	 * Only records the device type; setup or init must bind a stream, a context and, for write, a
	 * shape before anything is written.
	 */
	public MetafileWriter(byte deviceType) {
		this.deviceType = deviceType;
	}

	/**
	 * Maps a float to the integer writePenProperties stores: 0.5 gives 32768, -0.5 gives -32768,
	 * -1 gives -65536 and 0 gives 65536 as special cases, while any other value is only truncated,
	 * so 2.7 becomes 2 with no scaling.
	 */
	private int toFixed16(float v) {
		int i;
		if (v == 0.5) {
			i = 32768;
		} else if (v == -0.5) {
			i = -32768;
		} else if (v == -1) {
			i = -65536;
		} else if (v == 0) {
			i = 65536;
		} else {
			i = (int)v;
		}
		return i;
	}

	/**
	 * Registers a picture so that its blip data is emitted elsewhere: for deviceType 1, 2 or 3 the
	 * picture's header goes into the handle table's data blocks, for 102 the whole PictureWriter
	 * is queued in records.objects, and any other type drops it.
	 */
	protected static void addRecord (byte deviceType, SoundExContext handleTable, DocumentStreams records, PictureWriter record) {
		if (deviceType == 3 || deviceType == 1 || deviceType == 2) {
			handleTable.getDataBlocks().add(record.getHeader());
		} else if (deviceType == 102) {
			records.objects.add(record);
		}
	}

	/**
	 * Writes the colours of a fill with effect 0 and an alignment other than 2. The first colour
	 * goes under id 385 with white as fallback, followed by an optional opacity under 386. Then
	 * fillType 0 writes a fixed four-int block under 387, and any other type writes the second
	 * colour under 387 when it exists or is a device-3 palette index.
	 */
	private void writeBrushRecord(int fillType, AttributeTable container, int mark, int instance) {
		com.android.a.a.g c1 = FillAttrKit.getFillColorEx(container, mark, instance);
		int i1 = FillAttrKit.getFillPosition(container, mark, instance);
		writer.seek(385);
		writeColorRecord(c1, ConstantPool.paletteWhite, i1);

		float f1 = FillAttrKit.getFillAlphaValue(container, mark, instance);
		// Opacity is written only when it is non-zero, as 65536 minus the value times 655.36: 50
		// gives 32768 and 100 gives 0.
		if (f1 != 0) {
			writer.seek(386);
			writer.skip((int)(65536.0 - f1 * 655.36));
		}

		if (fillType == 0) {
			writer.seek(387);
			writer.writeInt(240);

			// 角度可以是 0-255*2
			int i2 = FillAttrKit.getFillColorIndex3(container, mark, instance);
			// Missing or out-of-range values fall back to 118. The value is then split into a half
			// number and a 0-255 remainder: 300 writes 2 and then 210 (510 - 300), while 100
			// writes 1 and then 100.
			if (i2 == -1 || i2 > 510) i2 = 118;
			writer.writeInt(i2 / 256 + 1); // 分成两段
			writer.writeInt(i2 > 255 ? 510 - i2 : i2);
			writer.writeInt(16);
		} else {
			com.android.a.a.g c2 = FillAttrKit.getFillColorSecondary(container, mark, instance);
			int i2 = FillAttrKit.getFillPositionX(container, mark, instance);
			// On deviceType 3 a palette index from 0 to 7 is enough to write the colour even when
			// no explicit second colour exists.
			boolean b2 = deviceType == 3 && i2 >= 0 && i2 <= 7;

			if (b2 || c2 != null) {
				writer.seek(387);
				writeColorRecord(c2, null, i2);
			}
		}

		// The second opacity uses the same formula, 65536 - value × 655.36, under id 388.
		float f2 = FillAttrKit.getFillMarginX(container, mark, instance);
		if (f2 != 0) {
			writer.seek(388);
			writer.skip((int)(65536.0 - f2 * 655.36));
		}
	}

	/**
	 * Prepares the PictureWriter for an image-based fill and writes the reference to it. Type 1
	 * uses a built-in texture when its id is below 32 and a stored image otherwise; type 2 uses a
	 * pattern resource named from TextureConstantsObj; any other type uses the fill image. With
	 * save true the blip is written inline and its length backfilled; otherwise a handle-table
	 * position is written and the picture is registered only once.
	 */
	private void writeTextRecord(int type, AttributeTable container, int mark, int instance, boolean save) throws IOException {
		PictureWriter pic = new PictureWriter(handleTable);
		pic.setOwner(styleContext);
		ImagePictureObject img; // choice: the type FillAttrKit.getFillImageRef/getFillImageRef2 return
		if (type == 1) {
			text = FillAttrKit.getFillTextValue(container, mark, instance);
			int textureId = FillAttrKit.getFillStyleId(container, mark, instance);
			if (textureId < 32) {
				pic.loadSource(Integer.valueOf(textureId), deviceType, 2, !save);
			} else {
				img = FillAttrKit.getFillImageRef2(container, mark, instance);
				// An image whose size is 0 or less skips the whole reference, and setting text to
				// null keeps writeTextData from appending a stale name.
				if (ImageFileHelper.getImageSize(img, 3) <= 0L) {
					text = null;
					return;
				}
				pic.loadSource(img, deviceType, 5, !save);
			}
		} else if (type == 2) {
			int textureId = FillAttrKit.getFillTypeIndex(container, mark, instance); // choice: the pattern index of a pattern fill is getFillTypeIndex (-219), as first-commit FillAttrKit:1301 and ShapeExporter:2212 read it and buildColorFill stores it
			text = FileUtil2.getStringAt(TextureConstantsObj.key1, textureId);
			pic.loadResource(textureId, deviceType, !save);
		} else {
			img = FillAttrKit.getFillImageRef(container, mark, instance);
			if (ImageFileHelper.getImageSize(img, 3) <= 0L) {
				text = null;
				return;
			}
			text = img.getSecondaryLabel(); // the fill blip name: first-commit img.getName(), the interface's first member (the stored link path, getLinkPath)
			pic.loadSource(img, deviceType, 5, !save);
		}

		// Inline mode. k is the position of the value written for id 49542, and writeShortAt later
		// overwrites it with the real blip length. The name length under 49543 counts (length + 1)
		// × 2 bytes, so "wood" gives 10.
		if (save) {
			writer.seek(49542);
			int k = writer.available();
			writer.setMark(4);
			if (text != null && text.length() != 0) {
				writer.seek(49543);
				writer.skip((text.length() + 1) * 2);
			}
			writer.seek(447);
			writer.setLimit(469769984);
			// The difference in available() before and after writeWithHeader is the exact number
			// of bytes the blip took; it fills the 49542 slot and is added to byteCount.
			int oldSize = writer.available();
			pic.writeWithHeader(writer, false);
			int length = writer.available() - oldSize; // 长度
			writer.writeShortAt(k, length);

			byteCount += length;
			if (text != null && text.length() != 0) {
				writer.writeString(text);
				writer.setMark(2); // the 2-byte terminator the declared length (text.length() + 1) * 2 counts, as the twin StreamWriter writes it

				byteCount += (text.length() + 1) * 2;
			}
		} else {
			// Reference mode. When the handle table's data size is -1 a new position is allocated
			// by bumping the base offset, so a base of 4 gives position 5 and the base becomes 5.
			// Otherwise the existing data size is reused as the position.
			int lastPos = handleTable.getBaseOffset();
			int curPos;
			if (handleTable.getDataSize() != -1) {
				curPos = handleTable.getDataSize();
			} else {
				curPos = lastPos + 1;
				handleTable.setBaseOffset(curPos);
			}

			writer.seek(16774);
			writer.skip(curPos);

			// 加上纹理名
			if (text != null && text.length() != 0) {
				writer.seek(49543);
				writer.skip((text.length() + 1) * 2);
			}

			// Only a new allocation (data size still -1) queues the picture, so a reused position
			// never registers the blip twice.
			if (handleTable.getDataSize() == -1) {
				addRecord(deviceType, handleTable, records, pic);
			}
		}
	}

	private void writeColorRecord(com.android.a.a.g colorHigh, com.android.a.a.g colorLow, int index) {

		// 纹理: 前8个是直接高低色,其它的是索引
		boolean b1 = true;
		// Only deviceType 3 changes the choice: indices 0-7 are written as palette indices, and
		// 8-11 are replaced by the matching entry of a 12-colour scheme from the model when one
		// exists, with colorLow as fallback for a null entry. Every other case goes out as a
		// colour.
		if (deviceType == 3) {
			if (index >= 0 && index <= 7) {
				b1 = false;
			} else if (index >= 8 && index <= 11) {
				if (model != null) {
					ColorScheme cs = model.getColorScheme();
					if (cs != null) {
						com.android.a.a.g[] cvs = cs.getColors();
						// 主题色
						if (cvs != null && cvs.length == 12) {
							colorHigh = cvs[index];
							if (colorHigh == null) {
								colorHigh = colorLow;
							}
						}
					}
				}
			}
		}

		writeColorOrIndex(colorHigh, colorLow, index, b1);
	}

	/**
	 * Without a style map a colour takes four ints (three values from the colour object and a 0),
	 * and nothing follows them. With a style map, the encoded index of the colour replaces the
	 * four ints and, like the palette-index path, is followed by setMark(2) and the int 8. clrLow
	 * is used only when clrHigh is null.
	 */
	private void writeColorOrIndex(com.android.a.a.g clrHigh, com.android.a.a.g clrLow, int index, boolean isColor) {
		if (isColor) {
			if (clrHigh == null) {
				clrHigh = clrLow;
			}
			if (!useStyleMap || styleMap == null) {
				writer.writeInt(clrHigh.c());
				writer.writeInt(clrHigh.e());
				writer.writeInt(clrHigh.f());
				writer.writeInt(0);
				return;
			}
			writer.writeInt(styleMap.encodeIndex(clrHigh.d()));
		} else {
			writer.writeInt(index);
		}
		writer.setMark(2);
		writer.writeInt(8);
	}

	/**
	 * Writes the fill and line record of one table entry for init. Devices 2, 102 and 3 either
	 * write a fixed set of default pairs and return, or write the full fill through
	 * writeShapeStyle followed by a shorter fixed trailer and the data appended by writeTextData.
	 * The first case applies when isFillTransparent is false, or on devices 2 and 102 when
	 * instance is negative. deviceType 3 stops early when the model suppresses lines, and other
	 * device types write nothing.
	 */
	private void writeLineStyle(AttributeTable container, int mark, int instance) throws IOException {
		if (deviceType == 2 || deviceType == 102) {
			if (instance < 0 || !FillAttrKit.isFillTransparent(container, mark, instance)) {
				writer.setPosition(48897);
				writer.setLimit(4096);
				writer.setPosition(51969);
				writer.setMark(4);
				writer.setPosition(65281);
				writer.setLimit(2048);
				writer.setPosition(1027);
				writer.setLimit(150994944);
				writer.setPosition(16131);
				writer.setLimit(16777472);
				return;
			}

			// isSet false makes writeShapeStyle also write its closing 447 flags.
			writeShapeStyle(container, instance, mark, false, -1);

			writer.setPosition(51969);
			writer.setMark(4);
			writer.setPosition(65281);
			writer.setLimit(2048);
			writer.setPosition(1027);
			writer.setLimit(150994944);
			writer.setPosition(16131);
			writer.setLimit(16777472);
		} else if (deviceType == 3) {
			if (model.isLineSuppressed()) {
				return;
			}

			if (!FillAttrKit.isFillTransparent(container, mark, instance)) {
				writer.setPosition(33025);
				writer.setLimit(-256);
				writer.setPosition(33537);
				writer.setLimit(83886088);
				writer.setPosition(37633);
				writer.setLimit(-1902146816);
				writer.setPosition(37889);
				writer.setLimit(-558012416);
				writer.setPosition(48897);
				writer.setLimit(301994496);
				writer.setPosition(65281);
				writer.setLimit(2048);
				writer.setPosition(1027);
				writer.setLimit(150994944);
				writer.setPosition(16131);
				writer.setLimit(16777472);
				return;
			}

			writeShapeStyle(container, instance, mark, false, -1);

			writer.setPosition(1027);
			writer.setLimit(150994944);
			writer.setPosition(16131);
			writer.setLimit(16777472);
		} else {
			return;
		}
		// Must run after writeShapeStyle so that the text and stop arrays it just set are the ones
		// appended.
		writeTextData(container, instance, mark);
	}

	/**
	 * Writes the fill properties of one attribute entry, choosing the sequence by three tests in
	 * order. A false isFillTransparent writes a single 447 value and returns. A disabled fill on
	 * deviceType 3 copies the fill of the model's document-7 table. Otherwise the effect index
	 * chooses between -1, 0 and the image-based kinds 1-3. isSet marks style-map output, which
	 * leaves out the closing flags for the image-based kinds.
	 */
	private void writeShapeStyle (AttributeTable container, int instance, int mark, boolean isSet, int openType) throws IOException {
		if (!FillAttrKit.isFillTransparent(container, mark, instance)) {
			writer.seek(447);
			// Object type 21 on any device, and openType 19-24 on deviceType 3, take 16781568.
			// Otherwise most cases write 4096; deviceType 3 with openType 4 writes 285217024, and
			// with openType 11 it writes 16777472 unless presets are counted, in which case it
			// also takes 16781568.
			if ((deviceType != 3 || openType != 19 && openType != 20 && openType != 22 && openType != 21
					&& openType != 24 && openType != 23) && (shape == null || shape.getObjectType() != 21)) {
				if (deviceType == 3 && openType == 4) {
					writer.setLimit(285217024);
					return;
				}
				if (deviceType != 3 || openType != 11) {
					writer.setLimit(4096);
					return;
				}
				if (handleTable.getPresetCount() <= 0) {
					writer.setLimit(16777472);
					return;
				}
			}
			writer.setLimit(16781568);
			return;
		}

		// Reads the fill from model.getDocument7() under key 268435479, with model.getScrollY() as
		// the entry, so model must be non-null on this path.
		if (deviceType == 3 && FillAttrKit.isFillDisabled(container, mark, instance)) {
			writer.seek(384);
			writer.skip(9);

			writer.seek(385);
			int fillType = model.getScrollY();
			AttributeTable c7 = model.getDocument7();
			if (FillAttrKit.isFillTransparent(c7, 268435479, fillType)) {
				com.android.a.a.g lowCv;
				// The colour is chosen as on the main path: the highlight colour for isFillSolid,
				// the direct colour for effect 0 with an alignment other than 2, and otherwise the
				// colour by reference.
				if (FillAttrKit.isFillSolid(c7, 268435479, fillType)) {
					lowCv = ThemeColors.highlightText;
				} else if (FillAttrKit.getFillEffectIndex(c7, 268435479, fillType) == 0
						&& FillAttrKit.getFillAlignment(c7, 268435479, fillType) != 2) {
					lowCv = FillAttrKit.getFillColorEx(c7, 268435479, fillType);
				} else {
					lowCv = FillAttrKit.getFillColorByRef(c7, 268435479, fillType);
				}
				int colorCount = FillAttrKit.getFillCount(c7, 268435479, fillType);
				writeColorRecord(lowCv, ConstantPool.paletteWhite, colorCount);
			} else {
				writer.skip(134217728);
			}

			writer.seek(387);
			writer.skip(134217728);

			writer.seek(447);
			writer.setLimit(335549440);
			return;
		}

		// Indices -1, 0, 1, 2 and 3 are handled; any other index clears text and writes only the
		// closing flags below.
		int winStyle = FillAttrKit.getFillEffectIndex(container, mark, instance);
		if (winStyle == -1) {
			writer.seek(385);
			boolean solid = FillAttrKit.isFillSolid(container, mark, instance);

			// On deviceType 3 an isFillSolid fill writes a fixed value instead of a colour record.
			if (deviceType == 3 && solid) {
				writer.skip(134217732);
			} else {
				com.android.a.a.g lowCv;
				if (solid) {
					lowCv = ThemeColors.highlightText;
				} else {
					lowCv = FillAttrKit.getFillColorByRef(container, mark, instance);
				}
				int colorCount = FillAttrKit.getFillCount(container, mark, instance);
				writeColorRecord(lowCv, ConstantPool.paletteWhite, colorCount);
			}
			
			// The alpha value is held in an int here, so 25 gives 65536 - 16384 = 49152.
			int alphaValue = FillAttrKit.getFillAlphaValue(container, mark, instance);
			if (alphaValue != 0) {
				writer.seek(386);
				writer.skip((int)(65536.0 - alphaValue * 655.36));
			}
		} else if (winStyle == 0) {
			// The type index picks the value under 384: type 4 gives 5, type 5 gives 6, and every
			// other type gives 7.
			int gradingType = FillAttrKit.getFillTypeIndex(container, mark, instance);
			if (gradingType == 4) {
				writer.seek(384);
				writer.skip(5);
			} else if (gradingType == 5) {
				writer.seek(384);
				writer.skip(6);
			} else {
				writer.seek(384);
				writer.skip(7);
			}

			// Alignment 2 takes both colours from the colour list through writeOutlineStyle; other
			// alignments use the first and second fill colours through writeBrushRecord. In both
			// cases writeFillStyle then writes the gradient geometry and keeps the stops.
			int alignment = FillAttrKit.getFillAlignment(container, mark, instance);
			if (alignment == 2) {
				writeOutlineStyle(container, mark, instance);
			} else {
				writeBrushRecord(alignment, container, mark, instance);
			}
			writeFillStyle(alignment, container, mark, instance);
		} else {
			// Clearing text first means that the name set by writeTextRecord, or null, is the only
			// one writeTextData sees for these kinds.
			text = null;
			if (winStyle == 1) {
				writer.seek(384);
				writer.skip(2);
				// The first colour is written only for shapes that have an effect enabled or whose
				// shape type is in the listed set.
				if (shape != null) {
					int codeType = shape.getShapeType();
					if (ShadowHelper.isEnabled(container, shape.getEffectAttrType(), shape.getEffectAttr())
							|| codeType == 16 || codeType == 22 || codeType == 84
							|| codeType == 65 || codeType == 96 || codeType == 102
							|| codeType == 103 || codeType == 105 || codeType == 104
							|| codeType == 54 || codeType == 53 || codeType == 108 || codeType == 107
							|| codeType == 97 || codeType == 98) {
						ShapeGroup2 model2 = model;
						com.android.a.a.g lowCv = FillAttrKit.getFillColorWithMode(container, mark, instance,
								model2 == null ? null : model2.getColorScheme(), 0, 1);
						writer.seek(385);
						writeColorRecord(lowCv, ConstantPool.paletteWhite, -1);
					}
				}

				int alphaValue = FillAttrKit.getFillAlphaValue(container, mark, instance);
				if (alphaValue != 0) {
					writer.seek(386);
					writer.skip((int)(65536.0 - alphaValue * 655.36));
				}

				writeTextRecord(winStyle, container, mark, instance, isSet);
			} else if (winStyle == 2) {
				writer.seek(384);
				writer.skip(1);
				
				writer.seek(385);
				com.android.a.a.g cv1 = FillAttrKit.getFillColor(container, mark, instance);
				int colorCount = FillAttrKit.getFillIndex(container, mark, instance);
				writeColorRecord(cv1, ConstantPool.paletteBlack, colorCount);

				int alphaValue = FillAttrKit.getFillAlphaValue(container, mark, instance);
				if (alphaValue != 0) {
					writer.seek(386);
					writer.skip((int)(65536.0 - alphaValue * 655.36));
				}

				writer.seek(387);
				com.android.a.a.g cv2 = FillAttrKit.getFillColor2(container, mark, instance);
				int i10 = FillAttrKit.getFillIndex2(container, mark, instance);
				writeColorRecord(cv2, ConstantPool.paletteWhite, i10);

				// The second opacity reuses the first alpha value instead of reading a separate
				// one.
				if (alphaValue != 0) {
					writer.seek(388);
					writer.skip((int)(65536.0 - alphaValue * 655.36));
				}

				writeTextRecord(winStyle, container, mark, instance, isSet);

			} else if (winStyle == 3) {
				writer.seek(384);
				writer.skip(3);

				com.android.a.a.g cv;
				if (FillAttrKit.isFillSolid(container, mark, instance)) {
					cv = ThemeColors.highlightText;
				} else {
					cv = FillAttrKit.getFillColorByRef(container, mark, instance);
				}

				int colorCount = FillAttrKit.getFillCount(container, mark, instance);
				if (cv == null && (colorCount <= 0 || colorCount >= 7) && cv != null && shape.getFillPainter() != null) { // choice: getFillResolver/resolveFill are the shape's FillPainter.resolveColor (FillAttrKit.getFillColorWithMode), as the first-commit twin VmlShapeWriter.11:610-614 writes this same picture-fill colour passage
					FillPainter resolver = shape.getFillPainter();
					ShapeGroup2 model2 = model;
					cv = resolver.resolveColor(container, mark, instance, model2 == null ? null : model2.getColorScheme(), 0, 1);
				}
				writer.seek(385);
				writeColorRecord(cv, ConstantPool.paletteWhite, colorCount);

				int alphaValue = FillAttrKit.getFillAlphaValue(container, mark, instance);
				if (alphaValue != 0) {
					writer.seek(386);
					writer.skip((int)(65536.0 - alphaValue * 655.36));
				}

				writeTextRecord(winStyle, container, mark, instance, isSet);
				// Only a write without a style map whose position Y value is 2 gets the extra
				// block under 405-411, with the same value for 408 through 411.
				if (!isSet && FillAttrKit.getFillPositionY(container, mark, instance) == 2) {
					writer.seek(405);
					writer.skip(8);

					writer.seek(408);
					writer.setLimit(25231359);

					writer.seek(409);
					writer.setLimit(25231359);

					writer.seek(410);
					writer.setLimit(25231359);

					writer.seek(411);
					writer.setLimit(25231359);
				}
			}
		}
			
		// Closing flags under 447: 1048592 for index -1 and 1310740 otherwise, with bits 0 and 16
		// also set on deviceType 3 with openType 4 or 11. Style-map writes close only the -1 and 0
		// kinds.
		if (!isSet || (isSet && (winStyle == 0 || winStyle == -1))) {
			writer.seek(447);
			int limit;
			if (winStyle == -1) {
				limit = 1048592;
			} else {
				limit = 1310740;
			}

			if (deviceType == 3 && (openType == 4 || openType == 11)) {
				limit = FileUtil2.setBit(FileUtil2.setBit(limit, 0, true), 16, true);
			}

			writer.skip(limit);
		}
	}

	/**
	 * Turns connector control points into adjust values on a 21600 scale relative to the start and
	 * end bounds. Nothing is written when there are no control points or when the end bounds lie
	 * before the start bounds. Subtypes 34/38 write one adjust, 35/39 two and 36/40 three,
	 * alternating the a and b offsets.
	 */
	private void writeGeometryShapeBounds(ElbowConnector rshp){
		com.android.a.a.d.n.b[] geo = rshp.getControlPoints();
		if (geo == null || geo.length == 0) {
			return;
		}

		com.android.a.a.d.n.b leftTop = rshp.getStartBounds();
		com.android.a.a.d.n.b rightBottom = rshp.getEndBounds();

		if (rightBottom.a < leftTop.a || rightBottom.b < leftTop.b) {
			return;
		}

		float minWidth;
		if (deviceType == 3) minWidth = 0.125f * MeasureUtil.pixelsPerPoint;
		else if (deviceType == 1) minWidth = 1f;
		else if (deviceType == 2) minWidth = 0.05f * MeasureUtil.pixelsPerPoint;
		else minWidth = -1;

		// On device types 1-3, a span no larger than minWidth is widened to minWidth before the
		// divisions below.
		if (minWidth != -1) {
			if (rightBottom.a - leftTop.a <= minWidth) { // 处理竖线
				rightBottom.a(leftTop.a + minWidth, rightBottom.b);
			}
			if (rightBottom.b - leftTop.b <= minWidth) { // 处理横线
				rightBottom.a(rightBottom.a, leftTop.b + minWidth);
			}
		} 
		float relativeWidth = rightBottom.a - leftTop.a;
		float relativeHeight = rightBottom.b - leftTop.b;

		switch (objectSubType) {

			case 34:
			case 38:
				writer.seek(327);
				// A relativeWidth of 200 with geo[0].a lying 50 past leftTop.a gives 50 × 21600 /
				// 200 = 5400.
				writer.skip((int)((geo[0].a - leftTop.a) * 21600.0F / relativeWidth));
				break;
			case 35:
			case 39:
				writer.seek(327);
				writer.skip((int)((geo[0].a - leftTop.a) * 21600.0F / relativeWidth));
				writer.seek(328);
				writer.skip((int)((geo[1].b - leftTop.b) * 21600.0F / relativeHeight));
				break;
			case 36:
			case 40:
				writer.seek(327);
				writer.skip((int)((geo[0].a - leftTop.a) * 21600.0F / relativeWidth));
				writer.seek(328);
				writer.skip((int)((geo[1].b - leftTop.b) * 21600.0F / relativeHeight));
				writer.seek(329);
				writer.skip((int)((geo[2].a - leftTop.a) * 21600.0F / relativeWidth));
				break;
			default:
		}
	}

	/**
	 * Writes the stop array: count twice and then 8 as the header, followed, for each stop, by a
	 * colour through writeColorOrIndex and a position times 65536, with the first position forced
	 * to 0. A position of 0.25 gives 16384, and callers add count × 8 + 6 to byteCount.
	 */
	private void writeGradientStops(com.android.a.a.g[] colors, float[] poss) {
		int count = colors.length;

		writer.seek(count);
		writer.seek(count);
		writer.seek(8);

		// 写入颜色值
		for (int i = 0; i < count; i++) {
			writeColorOrIndex(colors[i], null, -1, true);
			if (i == 0) {
				writer.skip(0);
			} else {
				writer.skip((int)(poss[i] * 65536));
			}
		}
	}
		
	/**
	 * Writes the gradient direction and focus values of an effect-0 fill, then the device-3
	 * extras, then normalises and keeps the stop arrays that writeTextData and writeWithStyleMap
	 * append later, and finally the alignment-specific flags under 406, 49559 and 412.
	 */
	private void writeFillStyle(int effectId, AttributeTable container, int id, int gid) {
		int fillTypeID = FillAttrKit.getFillTypeIndex(container, id, gid);// 渐变类型
		int fillMarginZ = FillAttrKit.getFillMarginZ(container, id, gid);
		int transformFlag = FillAttrKit.getFillTransformFlag(container, id, gid);
		int variant = FillAttrKit.getFillAux1(container, id, gid);
		int angle = FillAttrKit.getFillAux2(container, id, gid);

		// With no type and no margin, transformFlag decides. Flag 0 writes the angle unless it is
		// 90 (45 gives 405 × 65536). Flags 1 or 2 with variant 4, 5 or 7 write 65536 into the
		// listed ids of 397-400, and variant 6 or flag 3 write 32768 into all four. Anything else
		// writes only the 396 value.
		if (fillTypeID <= 0 && fillMarginZ <= 0) {
			boolean scaled = transformFlag == 1 || transformFlag == 2;
			if (transformFlag == 0) {
				if (angle != 90) {
					writer.seek(395);
					writer.skip((450 - angle) * 65536);
				}
				writer.seek(396);
				writer.skip(100);
			} else if (scaled && variant == 4) {
				writer.seek(396);
				writer.skip(100);
				writer.seek(397);
				writer.skip(65536);
				writer.seek(398);
				writer.skip(65536);
				writer.seek(399);
				writer.skip(65536);
				writer.seek(400);
				writer.skip(65536);
			} else if (scaled && variant == 5) {
				writer.seek(396);
				writer.skip(100);
				writer.seek(398);
				writer.skip(65536);
				writer.seek(400);
				writer.skip(65536);
			} else if (scaled && variant == 7) {
				writer.seek(396);
				writer.skip(100);
				writer.seek(397);
				writer.skip(65536);
				writer.seek(399);
				writer.skip(65536);
			} else if (scaled && variant == 6 || transformFlag == 3) {
				writer.seek(396);
				writer.skip(100);
				writer.seek(397);
				writer.skip(32768);
				writer.seek(398);
				writer.skip(32768);
				writer.seek(399);
				writer.skip(32768);
				writer.seek(400);
				writer.skip(32768);
			} else {
				writer.seek(396);
				writer.skip(100);
			}
		} else {
			// Types 1-3 each write a fixed 395 value; types 4 and 5 write none.
			if (fillTypeID == 1) {
				writer.seek(395); 
				writer.setLimit(42751);
			} else if (fillTypeID == 2) {
				writer.seek(395); 
				writer.setLimit(31231);
			} else if (fillTypeID == 3) {
				writer.seek(395); 
				writer.setLimit(54271);
			}

			// For types other than 4 and 5 the margin picks the 396 value, and margins 2 and 3
			// swap their two values according to whether the type is 0.
			if (fillTypeID != 4 && fillTypeID != 5) {
				if (fillMarginZ == 0) {
					if (fillTypeID != 3) {
						writer.seek(396);
						writer.setLimit(1677721600);
					}
				} else if (fillMarginZ == 2) {
					writer.seek(396);
					if (fillTypeID != 0) {
						writer.setLimit(-822083585);
					} else {
						writer.setLimit(838860800);
					}
				} else if (fillMarginZ == 3) {
					writer.seek(396);
					if (fillTypeID == 0) {
						writer.setLimit(-822083585);
					} else {
						writer.setLimit(838860800);
					}
				} else if (fillMarginZ == 1) {
					if (fillTypeID == 3) {
						writer.seek(396);
						writer.setLimit(1677721600);
					}
				}
			} else if (fillTypeID == 4 || fillTypeID == 5 && (fillMarginZ == 0 || fillMarginZ == 2)) {
				writer.seek(396);
				writer.skip(100);
			}

			// Type 4 writes 256 into the ids of 397-400 that the margin selects; type 5 writes
			// 8388608 into all four.
			if (fillTypeID == 4) {
				if (fillMarginZ == 1) {
					writer.seek(397);
					writer.setLimit(256);
					writer.seek(399);
					writer.setLimit(256);
				} else if (fillMarginZ == 2) {
					writer.seek(398);
					writer.setLimit(256);
					writer.seek(400);
					writer.setLimit(256);
				} else if (fillMarginZ == 3) {
					writer.seek(397);
					writer.setLimit(256);
					writer.seek(398);
					writer.setLimit(256);
					writer.seek(399);
					writer.setLimit(256);
					writer.seek(400);
					writer.setLimit(256);
				}
			} else if (fillTypeID == 5) {
				writer.seek(397);
				writer.setLimit(8388608);
				writer.seek(398);
				writer.setLimit(8388608);
				writer.seek(399);
				writer.setLimit(8388608);
				writer.seek(400);
				writer.setLimit(8388608);
			}
		}

		if (deviceType == 3) {
			writer.seek(403);
			writer.setLimit(-1902146816);
			writer.seek(404);
			writer.setLimit(-558012416);
		}

		// Stop normalisation: with one more colour than positions, the positions are treated as
		// widths and accumulated, so [0.3, 0.4] with three colours becomes [0, 0.3, 0.7].
		colorStops = FillAttrKit.getFillColorsFromLib(container, id, gid);
		stopPositions = FillAttrKit.getFillFloats(container, id, gid);
		if (stopPositions != null && colorStops != null) {
			if (colorStops.length == stopPositions.length + 1) {
				float part = 0;
				float[] adjusted = new float[colorStops.length];
				adjusted[0] = 0;
				for (int i = 0; i < stopPositions.length; i++) {
					adjusted[i + 1] = stopPositions[i] + part;
					part += stopPositions[i];
				}
				stopPositions = adjusted;
			} else if (colorStops.length == stopPositions.length && stopPositions[0] != 0) {
				float[] adjusted = new float[stopPositions.length + 1];
				System.arraycopy(stopPositions, 0, adjusted, 1, stopPositions.length);
				adjusted[0] = 0;
				stopPositions = adjusted;
				com.android.a.a.g[] decs = new com.android.a.a.g[colorStops.length + 1];
				System.arraycopy(colorStops, 0, decs, 1, colorStops.length);
				decs[0] = colorStops[0];
				colorStops = decs;
			}
		}

		// For alignment 2 the preset index adds to the 406 value (103 gives 139, anything below
		// 100 gives 136), and 49559 announces the size count × 8 + 6 of the stop array that is
		// appended later.
		if (effectId == 2) {
			if (colorStops != null && stopPositions != null && colorStops.length == stopPositions.length) {
				writer.seek(406);
				int sign = FillAttrKit.getFillPositionY(container, id, gid); // choice: the preset gradient index (key -227, written by buildGradientArrayFill; >= 100 a primary preset)
				if (sign >= 100) {
					int step = sign - 100;
					writer.skip(step + 136);
				} else {
					writer.skip(136);
				}

				writer.seek(49559);
				int count = colorStops.length;
				writer.skip(count * 8 + 6);
			}
		}

		// Alignments 0 and 2 each get their own 412 value; other alignments write none.
		if (effectId == 0) {
			writer.seek(412);
			writer.setLimit(184549440);
		} else if (effectId == 2) {
			writer.seek(412);
			writer.setLimit(0);
		}
	}

	/**
	 * Uses the first and last entries of the colour list as the two colours, with white and black
	 * as fallbacks, so a list of one entry gives the same colour twice; with no list nothing is
	 * written. The second opacity comes from the X margin value.
	 */
	private void writeOutlineStyle(AttributeTable attr, int id, int gid) {
		com.android.a.a.g[] colors = FillAttrKit.getFillColorsFromLib(attr, id, gid);
		if (colors == null) {
			return;
		}
		writer.seek(385);

		writeColorOrIndex(colors[0], ConstantPool.paletteWhite, -1, true);

		// alphaValue 不透明度
		float alphaValue = FillAttrKit.getFillAlphaValue(attr, id, gid);
		if (alphaValue != 0) {
			writer.seek(386);
			writer.skip((int)(65536.0 - alphaValue * 655.36));
		}

		writer.seek(387);
		writeColorOrIndex(colors[colors.length - 1], ConstantPool.paletteBlack, -1, true);

		alphaValue = FillAttrKit.getFillMarginX(attr, id, gid);
		if (alphaValue != 0) {
			writer.seek(388);
			writer.skip((int)(65536.0 - alphaValue * 655.36));
		}
	}
	
	/**
	 * Writes the rotation in 65536ths of a degree, and nothing for 0. Categories 4 and 5 with
	 * exactly one flip store 360 - angle, so 30 becomes 330 × 65536 = 21626880.
	 */
	private void writeRotation() {
		float angle = shape.getRotationAngle();
		if (angle != 0.0f) {
			writer.setPosition(1024);
			float a;
			if ((ShapeUtil.getShapeCategory(shape) == 4 || ShapeUtil.getShapeCategory(shape) == 5)
					&& (shape.isFlipHorizontal() ^ shape.isFlipVertical()) ){
				a = 360.0f - angle;
			} else {
				a = angle;
			}
			writer.skip((int)(a * 65536.0f));
		}
	}
	
	/**
	 * Writes the character effect record for writePenProperties. Style 20 writes nothing. Style 13
	 * with font 255 and no underline or strike writes only a colour, an optional 32768 value and
	 * the bold and italic flags. Other styles start from the preset array of getMarkerParams
	 * (entries 0-12 are used) and adjust some entries before writing them, most only when
	 * non-zero.
	 */
	private void writeBorderStyle(AttributeTable attr, int index, int group) {
		int styleId = CharAttrs.getCharStyle(attr, group, index);

		if (styleId  == 20) {
			return;
		}
		int font = CharAttrs.getCharFont(attr, group, index);
		com.android.a.a.g cv = CharAttrs.getCharBackground(attr, group, index);
		int style = CharAttrs.getCharUnderline(attr, group, index);
		int i15 = CharAttrs.getCharStrike(attr, group, index);

		if (styleId == 13 && font == 255 && style == 0 && i15 == 0) {
			writer.setPosition(258);

			int i2 = CharAttrs.getCharShade(attr, group, index);
			if (deviceType == 3 && cv == null && i2 == -1) {
				// excel无颜色时黑色
				i2 = 2;
			}
			writeColorRecord(cv, ConstantPool.paletteSilverDark, i2);

			if (font == 128) {
				writer.setPosition(1026);
				writer.skip(32768);
			}

			if (CharAttrs.isCharBold(attr, group, index)) {
				writer.seek(575);
				if (CharAttrs.isCharItalic(attr, group, index)) {
					writer.setLimit(0x3000300);
				} else {
					writer.setLimit(0x2000200);
				}
			}
			return;
		}

		int[] writeStyles = ShapeUtil.getMarkerParams(styleId, style, i15); // choice: the shadow preset table, the same passage as ShapeRtfWriter:1093 (skew at 11/12 except presets 10, 11, 14, 15, 18; 46340/32768/-8 at half scale)

		// Styles other than 10, 11, 14, 15 and 18 override entries 11 and 12 with the offset and
		// kerning times 65536, negated for style 8: an offset of 0.5 becomes 32768, or -32768 for
		// style 8.
		if (styleId != 10 && styleId != 11 && styleId != 14 && styleId != 15 && styleId != 18) {
			float offset = CharAttrs.getCharOffset(attr, group, index);
			float charKerning = CharAttrs.getCharKerning(attr, group, index);
			writeStyles[11] = Math.round(styleId == 8 ? offset * -65536 : offset * 65536);
			writeStyles[12] = Math.round(styleId == 8 ? charKerning * -65536 : charKerning * 65536);
		}

		// Object type 2 at half scale replaces entries 6, 8 and 10 with fixed values.
		if (shape.getObjectType() == 2 && CharAttrs.getCharScale(attr, group, index) == 0.5) {
			writeStyles[6] = 46340;
			writeStyles[8] = 32768;
			writeStyles[10] = -8;
		}

		writer.setPosition(2);
		writer.skip(writeStyles[0]);

		// 线条色
		writer.setPosition(0x102);
		int i2 = CharAttrs.getCharShade(attr, group, index);
		if (deviceType == 3 && cv == null && i2 == -1) {
			// excel无颜色时黑色
			i2 = 2;
		}
		writeColorRecord(cv, ConstantPool.paletteSilverDark, i2);

		if (styleId == 12 || styleId == 16 || styleId == 17) {
			writer.setPosition(0x202);
			writer.setLimit(-217881072);
		}

		if (font == 128) {
			writer.setPosition(0x402);
			writer.skip(32768);
		}

		// Entries 1 and 2 are always written, at 12700 per unit; entries 3 and 4 use 25400 and are
		// skipped at 0, and the later entries are written as they are.
		writer.setPosition(2 + 0x500);
		writer.skip(writeStyles[1] * 12700);

		writer.setPosition(2 + 0x600);
		writer.skip(writeStyles[2] * 12700);

		if (writeStyles[3] != 0) {
			writer.setPosition(2 + 0x700);
			writer.skip(writeStyles[3] * 25400);
		}

		if (writeStyles[4] != 0) {
			writer.setPosition(2 + 0x800);
			writer.skip(writeStyles[4] * 25400);
		}

		if (writeStyles[5] != 0) {
			writer.setPosition(2 + 0x900);
			writer.skip(writeStyles[5]);
		}

		if (writeStyles[6] != 0) {
			writer.setPosition(2 + 0xa00);
			writer.skip(writeStyles[6]);
		}

		if (writeStyles[7] != 0) {
			writer.setPosition(2 + 0xb00);
			writer.skip(writeStyles[7]);
		}

		if (writeStyles[8] != 0) {
			writer.setPosition(2 + 0xc00);
			writer.skip(writeStyles[8]);
		}

		if (writeStyles[9] != 0) {
			writer.setPosition(2 + 0xd00);
			writer.skip(writeStyles[9]);
		}

		if (writeStyles[10] != 0) {
			writer.setPosition(2 + 0xe00);
			writer.skip(writeStyles[10]);
		}

		if (writeStyles[11] != 0) {
			writer.setPosition(2 + 0x1000);
			writer.skip(writeStyles[11]);
		}

		if (writeStyles[12] != 0) {
			writer.setPosition(2 + 0x1100);
			writer.skip(writeStyles[12]);
		}
	}

	/**
	 * Builds one flag word under id 32512, where most flags set bit n together with bit n + 16; a
	 * word of 0 writes nothing. On devices 2 and 102 with layout type 6, all group bits are set
	 * for an active shape, a mode-3 type-21 object or a pending type-0 object. Otherwise the
	 * category decides most bits, and deviceType 3 sets bit 0 for sub types 1-103.
	 */
	private void writeEffectFlags () {
		boolean colorStyleIndex = shape.getLockAspectRatio() == 1; // choice: bit 7 of property 0x007F is fLockAspectRatio (MS-ODRAW 2.3.20.1); the aspect-ratio lock flag is getLockAspectRatio, as the twins ShapeExporter:1122 (锁定纵横比) and ShapeRtfWriter:1384 (fLockAspectRatio) read it

		boolean shapeCategory = ShapeUtil.getShapeCategory(shape) != -1;

		boolean anchored;
		boolean vertical;
		boolean center;
		boolean right;
		boolean checked;
		boolean locked;
		if ((deviceType == 2 || deviceType == 102) && shape.getLayoutType() == 6
				&& (ShapeContext.isActiveShape(shape) || (mode == 3 && objectType == 21)
						|| (shape.isPending() && shape.getObjectType() == 0))) {
			anchored = true;
			checked = true;
			vertical = true;
			center = true;
			right = true;
			locked = true;
		} else {
			anchored = shapeCategory;
			vertical = shapeCategory;
			center = shapeCategory;
			right = shapeCategory;
			checked = false;
			locked = false;
			if (deviceType == 3) {
				int subType = shape.getSubType();
				locked = subType > 0 && subType < 104;
			}
		}

		// The ink bit is set only when the app's ink update flag is on and the shape is an
		// attached layout shape with ink mode 0, an ink object, or object type 1001.
		boolean include = MainApp.getInstance().inkUpdateFlag()
				&& (LayoutHelper.isLayoutAttached(shape) && shape.getInkMode() == 0
						|| shape.isInkObject() || shape.getObjectType() == 1001); // choice: isInkShape is the shape's ink test isInkObject

		int attr = 0;
		if (anchored) {
			attr = FileUtil2.setBit(FileUtil2.setBit(0, 8, true), 24, true);
		}
		// The lock flag sets bits 7 and 23; without it, categorised shapes and object types 0, 17,
		// 5, 6 and 12 still set bit 23 while bit 7 stays clear.
		if (colorStyleIndex) {
			attr = FileUtil2.setBit(attr, 7, true);
			attr = FileUtil2.setBit(attr, 23, true);
		} else {
			int type = shape.getObjectType(); // choice: the picture kinds 0/17/5/6/12, as the first-commit twin ShapeRtfWriter:1900 tests them on getObjectType
			if (shapeCategory || type == 0 || type == 17 || type == 5 || type == 6 || type == 12) {
				attr = FileUtil2.setBit(attr, 7, false);
				attr = FileUtil2.setBit(attr, 23, true);
			}
		}

		if (checked) {
			attr = FileUtil2.setBit(attr, 6, true);
			attr = FileUtil2.setBit(attr, 22, true);
		}

		if (include) {
			attr = FileUtil2.setBit(attr, 5, true);
			attr = FileUtil2.setBit(attr, 21, true);
		}

		if (vertical) { 
			attr = FileUtil2.setBit(attr, 4, true);
			attr = FileUtil2.setBit(attr, 20, true);
		}
		if (center) { 
			attr = FileUtil2.setBit(attr, 3, true);
			attr = FileUtil2.setBit(attr, 19, true);
		}
		if (shapeCategory) { 
			attr = FileUtil2.setBit(attr, 2, true);
			attr = FileUtil2.setBit(attr, 18, true);
		}
		if (right) {
			attr = FileUtil2.setBit(attr, 1, true);
			attr = FileUtil2.setBit(attr, 17, true);
		}
		if (locked) {
			attr = FileUtil2.setBit(attr, 0, true);
			attr = FileUtil2.setBit(attr, 16, true);
		}

		if (attr != 0) {
			writer.setPosition(32512);
			writer.skip(attr); 
		}
	}

	/**
	 * Appends the variable part that follows the fill properties, and only when isFillTransparent
	 * is true: the stop array for effect 0 with alignment 2, or the fill name for effects 1-3. It
	 * relies on the colorStops, stopPositions and text left by the preceding writeShapeStyle, and
	 * a name of n characters adds (n + 1) × 2 bytes, so "stone" adds 12.
	 */
	private void writeTextData(AttributeTable attr, int instance, int mark) {
		if (FillAttrKit.isFillTransparent(attr, mark, instance)) {
			int fillType = FillAttrKit.getFillEffectIndex(attr, mark, instance);// 渐变或纹理

			if (fillType == 0 && FillAttrKit.getFillAlignment(attr, mark, instance) == 2) {
				if (colorStops != null && stopPositions != null && colorStops.length == stopPositions.length) {
					writeGradientStops(colorStops, stopPositions);
					byteCount += colorStops.length * 8 + 6;
				}
			}

			if (fillType == 1 || fillType == 2 || fillType == 3) {
				if (text != null && text.length() != 0) {
					writer.writeString(text);
					writer.setPosition(0);

					byteCount += (text.length() + 1) * 2;
				}
			}
		}
	}

	/**
	 * Writes the text-box properties of a shape with text content. The margin and layout values
	 * come from ChartAttributes, keyed by the shape's type code and checked state; margins are
	 * converted at 12700 per point and skipped when they equal their defaults. On devices 2 and
	 * 102 the 128 value is either a running header size or, for a shape with a parent, a
	 * placeholder whose offset is recorded in handleTable under the shape's attr value.
	 */
	private void writeTextFrame () {
		AttributeTable attr = shape.getParentDocument().getAttributeStore().getTable();
		int userRole = shape.getTypeCodeF();
		int checked = shape.getCheckedState();

		writer.seek(128);

		if (deviceType != 2 && deviceType != 102) {
			writer.skip(shape.getContentIndex() + handleTable.getVersion() + 848);
		} else if (shape != null) {
			// Each text shape on device 2 or 102 advances the header size by 65536, so the value
			// written is the previous size plus 65536.
			int beforeCount = handleTable.getHeaderSize() + 65536;

			if (shape.getParentObject() != null) {
				int offset = writer.available();
				handleTable.addSizeMapping(shape.getAttrValue(), offset);
				//占位
				writer.skip(0);
			} else {
				writer.skip(beforeCount);
			}

			handleTable.setHeaderSize(beforeCount);
		}

		float topLeft = ChartAttributes.getOffset(attr, userRole, checked);
		// Values are compared in tenths, with 7.2 as the default, so a margin of 5 writes round(5
		// × 12700) = 63500 and 7.2 writes nothing.
		if (Math.round(topLeft * 10.0F) != 72) { // 默认值
			writer.seek(129);
			writer.skip(Math.round(topLeft * 12700.0F));
		}

		float topSpacing = ChartAttributes.getGap(attr, userRole, checked);
		// The defaults for the 130 and 132 margins are 3.6.
		if (Math.round(topSpacing * 10.0F) != 36) {
			writer.seek(130);
			writer.skip(Math.round(topSpacing * 12700.0F));
		}

		float bottomRight = ChartAttributes.getSpacing(attr, userRole, checked);
		if (Math.round(bottomRight * 10.0F) != 72) { // 默认值
			writer.seek(131);
			writer.skip(Math.round(bottomRight * 12700.0F));
		}

		float bottomSpacing = ChartAttributes.getSize(attr, userRole, checked);
		if (Math.round(10.0F * bottomSpacing) != 36) { //默认值
			writer.seek(132);
			writer.skip(Math.round(bottomSpacing * 12700.0F));
		}

		// When the mode flag is off, 2 is written; when it is on, only deviceType 1 writes 1.
		if (!ChartAttributes.isMode(attr, userRole, checked)) {
			writer.seek(133);
			writer.skip(2);
		} else if (deviceType == 1) {
			writer.seek(133);
			writer.skip(1);
		}

		int wrapType = ChartAttributes.getKind(attr, userRole, checked);
		if (wrapType > 0) {
			writer.seek(135);
			writer.skip(wrapType);
		}

		int textAlign = ChartAttributes.getLayout(attr, userRole, checked);
		if (textAlign > 0) {
			writer.seek(136);
			writer.skip(textAlign);
		}

		textAlign = ChartAttributes.getStyle(attr, userRole, checked);
		// deviceType 3 without the enabled flag derives the direction from the baseline angle in
		// 90° bands and turns it by 180 when flipped vertically: a baseline of 100 gives 270 and
		// dir 3, and with a vertical flip it gives 90 and dir 1.
		if (deviceType == 3 && !ChartAttributes.isEnabled(attr, userRole, checked)) {
			float baseline = shape.getBaseline();
			int storyDirection;

			if (baseline >= 45.0F && baseline < 135.0F) {
				storyDirection = 270;
			} else if (baseline >= 135.0F && baseline < 225.0F) {
				storyDirection = 180;
			} else if (baseline >= 225.0F && baseline < 315.0F) {
				storyDirection = 90;
			} else {
				storyDirection = 0;
			}

			if (shape.isFlipVertical()) {
				storyDirection += 180;
				storyDirection %= 360;
			}

			int dir = 3;
			if (storyDirection == 90) {
				dir = 1;
			} else if (storyDirection == 180) {
				dir = 2;
			} else if (storyDirection != 270) {
				dir = 0;
			}

			writer.seek(137);
			writer.skip(dir);
		} else if (textAlign > 0) {
			writer.seek(137);
			writer.skip(textAlign);
		}

		// A source object reserves a 0 value, and the stream offset of that value is stored as a
		// string against the source's attr value in handleTable.
		EditableObject db = shape.getSourceObject();
		if (db != null) {
			writer.seek(138);
			int offset = writer.available();
			handleTable.addNameMapping(db.getAttrValue(), String.valueOf(offset));
			writer.skip(0);
		}

		if (deviceType == 1) {
			int control = ChartAttributes.getWeight(attr, userRole, checked);
			if (control > 0) {
				writer.seek(139);
				writer.skip(control);
			}
		}

		// Bit 1 follows the visible flag and bit 17 is always set, so the mask test below always
		// passes; the enabled flag adds bits 2 and 18.
		int mask = FileUtil2.setBit(ChartAttributes.isVisible(attr, userRole, checked) ? FileUtil2.setBit(0, 1, true) : FileUtil2.setBit(0, 1, false), 17, true);
		if (ChartAttributes.isEnabled(attr, userRole, checked)) {
			mask = FileUtil2.setBit(mask, 2, true);
			mask = FileUtil2.setBit(mask, 18, true);
		}

		if (mask != 0) {
			writer.seek(191);
			writer.skip(mask);
		}
	}

	/**
	 * Writes text-art properties only when the geometry is a TextArtShape. These are the byte
	 * sizes of the alt text and the font name, which writeRecordBody appends later, then
	 * alignment, size and spacing, and a flag word. The flag word starts from -47360, or -39168
	 * when inset is enabled, with bits ORed in for bold, outline, wrap and vertical text.
	 */
	private void writeTextFormat() {
		ShapeObject shp = this.shape.getShape();
		if (shp instanceof TextArtShape) {
			TextArtShape art = ((TextArtShape) shp);
			int length = ((art.getAltText()).length() + 1) * 2;
			writer.setPosition(49344);
			writer.skip(length);

			int lineWeight = ShapeUtil.mapAlignment(art.halfHeight());
			if (lineWeight != 1) {
				writer.setPosition(49664);
				writer.skip(lineWeight);
			}

			float altSize = art.getTextSize();
			// The cast applies before the multiplication. A shadowed art uses 1; otherwise the
			// text size is rounded to whole units, so 36 gives 36 × 65536 = 2359296, the default,
			// which is not written, and 12.4 gives 12 × 65536.
			int size = (int) ((art.isShadowed() ? 1.0F : altSize) + 0.5) * 65536;
			if (size != 2359296) {
				writer.setPosition(49920);
				writer.skip(size);
			}

			int xspace = ShapeUtil.toFixedPoint(art.getFontSize());
			if (xspace != 0) {
				writer.setPosition(50176);
				writer.skip(xspace);
			}

			int fontLength = ((art.getTextStyle().getName()).length() + 1) * 2; // choice: the gtextFont name, as ShapeRtfWriter:2350 takes it (art.getFont().getName())
			writer.setPosition(50624);
			writer.skip(fontLength);
			int code = -47360;
			if (art.isInsetEnabled()) {
				code = -39168;
			}

			if (art.isBold()) {
				code |= 0x1000;
			}

			if (art.isOutlineEnabled()) {
				code |= 0x80;
			}

			if (art.isWrapText()) {
				code |= 0x20;
			}

			if (art.isVerticalText()) {
				code |= 0x10;
			}

			writer.setPosition(0xff00);
			writer.skip(code);
		}
	}

	/**
	 * Writes the picture or blip reference. Shape type -1112 and disabled pictures write nothing;
	 * disabled means deviceType 3 without picture fill, or a deviceType 1 linked chart whose
	 * picture is skipped. Non-picture object types get a handle position and, for selected types
	 * on each device, a blip id. Picture types 0, 17, 5, 12 and 6 get crop values, the name size,
	 * colour adjustments and the picture flag mask, which is written under 319 only when non-zero.
	 */
	private void writeLabelRecord() {
		if (shape.getShapeType() == -1112) {
			return;
		}
		boolean enabled = deviceType == 3 ? handleTable.isPictureFillEnabled() : true;
		if (deviceType == 1 && objectType == 14 && handleTable.isPictureLinkSkipped() // choice: "not allowed" is the written isPictureLinkSkipped (a pasted-link chart written without its picture), as StreamWriter:594 writes the linked chart's picture only when !isPictureLinkSkipped
				&& PasteLinkUtil.getLinkedImage(shape) != null) {
			enabled = false;
		}
		if (!enabled) {
			return;
		}

		int mask;
		if (objectType != 0 && objectType != 17 && objectType != 5 && objectType != 12 && objectType != 6) {
			// The handle position is the existing data size when there is one; otherwise the base
			// offset is advanced by one and used.
			int lastPos = handleTable.getBaseOffset();
			int curPos;
			if (handleTable.getDataSize() != -1) {
				curPos = handleTable.getDataSize();
			} else {
				curPos = lastPos + 1;
				handleTable.setBaseOffset(curPos);
			}
			writer.seek(16644);
			writer.skip(curPos);

			if ((deviceType == 2 || deviceType == 102)
					&& (objectType == 5 || objectType == 6 || objectType == 11 || objectType == 35
							|| handleTable.isBlipStoreEnabled() && (objectType == 15 || objectType == 27
									|| objectType == 14 || objectType == 3 || objectType == 9 || objectType == 13))) {
				// Devices 2 and 102 advance the blip counter by 65536 per blip and deviceType 1 by
				// 1, while deviceType 3 writes the current header size unchanged.
				int blipId = handleTable.getHeaderSize() + 65536;
				handleTable.setHeaderSize(blipId);
				writer.seek(267);
				writer.skip(blipId);
				if (objectType == 15) {
					writer.seek(300);
					writer.skip(1);
				} else if (objectType == 27) {
					writer.seek(300);
					writer.skip(2);
				}
				mask = FileUtil2.setBit(0, 16, true);
			} else if (deviceType == 1
					&& (objectType == 5 || objectType == 6
							|| handleTable.isBlipStoreEnabled() && (objectType == 15 || objectType == 27
									|| objectType == 14 || objectType == 9 || objectType == 13))) {
				int blipId = handleTable.getHeaderSize() + 1;
				handleTable.setHeaderSize(blipId);
				writer.seek(267);
				writer.skip(blipId);
				if (objectType == 15) {
					writer.seek(300);
					writer.skip(1);
				} else if (objectType == 27) {
					writer.seek(300);
					writer.skip(2);
				}
				mask = FileUtil2.setBit(0, 16, true);
			} else if (deviceType == 3 && handleTable.isBlipStoreEnabled()
					&& (objectType == 15 || objectType == 27 || objectType == 9 || objectType == 14
							|| objectType == 3 || objectType == 13 || objectType == 7 && shape.isTableText())) { // choice: the table test of a slide's type-7 shape, as the first-commit twin StreamWriter:489 (mode 3, type 7, isTableShape) sends it to the pictures
				writer.seek(267);
				writer.skip(handleTable.getHeaderSize());
				if (objectType == 15) {
					writer.seek(300);
					writer.skip(1);
				} else if (objectType == 27) {
					writer.seek(300);
					writer.skip(2);
				}
				mask = FileUtil2.setBit(0, 16, true);
			} else {
				mask = 0;
			}
		} else {
			PictureObject picture = (PictureObject) shape.getContent();
			if (picture != null && picture.getImage() != null) {
				float cropLeft = picture.getCropLeft();
				float cropTop = picture.getCropTop();
				float cropRight = picture.getCropRight();
				float cropBottom = picture.getCropBottom();
				// Crop values are scaled by 655.2636, so a crop of 10 writes round(6552.636) =
				// 6553; zero crops are left out.
				if (cropTop != 0.0F) {
					writer.seek(256);
					writer.skip(Math.round(cropTop * 655.2636F));
				}
				if (cropBottom != 0.0F) {
					writer.seek(257);
					writer.skip(Math.round(cropBottom * 655.2636F));
				}
				if (cropLeft != 0.0F) {
					writer.seek(258);
					writer.skip(Math.round(cropLeft * 655.2636F));
				}
				if (cropRight != 0.0F) {
					writer.seek(259);
					writer.skip(Math.round(cropRight * 655.2636F));
				}

				int lastPos = handleTable.getBaseOffset();
				int curPos;
				if (handleTable.getDataSize() != -1) {
					curPos = handleTable.getDataSize();
				} else {
					curPos = lastPos + 1;
					handleTable.setBaseOffset(curPos);
				}
				writer.seek(16644);
				writer.skip(curPos);

				String path = picture.getFilePath();
				if (path != null) {
					// Only the file name after the last File.separator is counted, as two bytes
					// per character plus a terminator: "pic.png" gives 7 × 2 + 2 = 16, the same
					// size writeRecordBody appends.
					int nameSize = path.substring(path.lastIndexOf(File.separator) + 1).length() * 2 + 2;
					writer.seek(49413);
					writer.skip(nameSize);
				}

				if (objectType != 17 && objectType != 14) {
					if (deviceType == 2 || deviceType == 102) {
						writer.seek(262);
						writer.skip(2);
					} else if (deviceType == 3) {
						writer.seek(262);
						writer.skip(1);
					}
				}

				com.android.a.a.g transparent = picture.getTransparentColor();
				if (transparent != null) {
					writer.seek(263);
					writeColorOrIndex(transparent, transparent, -1, true);
				}

				// 50 is the neutral value for both contrast and brightness and is not written; a
				// watermark with both at 50 and colour mode 3 gets fixed values instead.
				int contrast = (int) picture.getContrast(); // choice: the percent is written as a whole number
				if (contrast != 50) {
					writer.seek(264);
					writer.skip(ShapeUtil.scaleRatio(contrast));
				}
				int brightness = (int) picture.getBrightness();
				if (brightness != 50) {
					writer.seek(265);
					writer.skip(ShapeUtil.toScaleValue(brightness));
				}
				if (shape.getWatermark() != null && contrast == 50 && brightness == 50 && picture.getColorMode() == 3) {
					writer.seek(264);
					writer.skip(19661);
					writer.seek(265);
					writer.skip(22938);
				}

				// Object types 17 and 14 allocate a blip id as the branch above does; mask bit 16
				// is set for them except for type 17 or sub type 201.
				if ((objectType == 17 || objectType == 14) && handleTable.isBlipStoreEnabled()) {
					int blipId = handleTable.getHeaderSize();
					if (deviceType == 2 || deviceType == 102) {
						blipId += 65536;
					} else if (deviceType == 1) {
						blipId++;
					}
					handleTable.setHeaderSize(blipId);
					writer.seek(267);
					writer.skip(blipId);
					if (objectType != 17 && objectSubType != 201) {
						mask = FileUtil2.setBit(0, 16, true);
					} else {
						mask = 0;
					}
				} else {
					mask = 0;
				}

				// Colour mode 1 adds bits 17, 2 and 18, and mode 2 also adds bit 1; otherwise
				// contrast 15 with brightness 85 adds only bit 17.
				int colorMode = picture.getColorMode();
				if (colorMode == 1) {
					int bits = FileUtil2.setBit(mask, 17, true);
					mask = FileUtil2.setBit(FileUtil2.setBit(bits, 2, true), 18, true);
				} else if (colorMode == 2) {
					int bits = FileUtil2.setBit(FileUtil2.setBit(mask, 1, true), 17, true);
					mask = FileUtil2.setBit(FileUtil2.setBit(bits, 2, true), 18, true);
				} else if (contrast == 15 && brightness == 85) {
					mask = FileUtil2.setBit(mask, 17, true);
				}
			} else {
				if (picture != null) {
					int lastPos = handleTable.getBaseOffset();
					int curPos;
					if (handleTable.getDataSize() != -1) {
						curPos = handleTable.getDataSize();
					} else {
						curPos = lastPos + 1;
						handleTable.setBaseOffset(curPos);
					}
					writer.seek(16644);
					writer.skip(curPos);

					String path = picture.getFilePath();
					if (path != null) {
						int nameSize = path.substring(path.lastIndexOf(File.separator) + 1).length() * 2 + 2;
						writer.seek(49413);
						writer.skip(nameSize);
					}
				}
				mask = 0;
			}
		}

		if (mask != 0) {
			writer.seek(319);
			writer.skip(mask);
		}
	}

	/**
	 * Writes the geometry for three kinds of shape. Subtype 19 arcs become a box of 21600 per half
	 * radius, with angles and point arrays kept for writeRecordBody. Subtypes 204-282 and 100
	 * become a frame plus reserved slots for path data. Everything else becomes adjust values, or
	 * connector values for special types.
	 */
	private void writeGeometry() {
		ShapeObject dShape = this.shape.getShape();
		if (objectType == 21 && mode == 2) {
			writer.seek(344);
			writer.skip(0);
			writer.seek(383);
			writer.skip(3735609);
		}
		if (objectSubType == 19) {
			// The flip call runs before the arc values are read and again after them, and only for
			// shapes outside a group.
			if (shape.getGroup() == null) {
				dShape.flip(shape.isFlipHorizontal(), shape.isFlipVertical());
			}
			float left = shape.getX();
			float top = shape.getY();
			ArcShape arc = (ArcShape) dShape;
			float halfWidth = arc.getArcWidth() / 2.0F;
			float halfHeight = arc.getArcHeight() / 2.0F;
			float centerX = arc.getCenterX();
			float centerY = arc.getCenterY();
			float minX = centerX - halfWidth;
			float minY = centerY - halfHeight;
			float maxX = centerX + halfWidth;
			float maxY = centerY + halfHeight;
			com.android.a.a.d.n[] points = arc.getHandlePoints();
			float startX = (float) points[0].a();
			float startY = (float) points[0].b();
			float endX = (float) points[1].a();
			float endY = (float) points[1].b();
			// Coordinates become offsets from the shape's left and top in units where half the arc
			// width is 21600: a halfWidth of 50 makes scaleX 432, so a centre 50 to the right of
			// left gives 21600.
			float scaleX = 21600.0F / halfWidth;
			float scaleY = 21600.0F / halfHeight;
			float cx = (centerX - left) * scaleX;
			float cy = (centerY - top) * scaleY;
			float sx = (startX - left) * scaleX;
			float sy = (startY - top) * scaleY;
			float ex = (endX - left) * scaleX;
			float ey = (endY - top) * scaleY;
			float x1 = (minX - left) * scaleX;
			float y1 = (minY - top) * scaleY;
			float x2 = (maxX - left) * scaleX;
			float y2 = (maxY - top) * scaleY;
			int width = (int) (shape.getWidth() * scaleX);
			int height = (int) (shape.getHeight() * scaleY);
			writer.setPosition(16897);
			writer.skip(width);
			writer.setPosition(17153);
			writer.skip(height);
			writer.setPosition(17857);
			writer.skip(78);
			// Angles are shifted by -360, reduced while above 360 and made positive, so a start
			// angle of 90 becomes -270 and is written as 270 × 65536; the int cast truncates
			// before the scaling.
			double startAngle = arc.getStartAngle() - 360.0;
			double endAngle = arc.getEndAngle() - 360.0;
			while (startAngle > 360.0) {
				startAngle -= 360.0;
			}
			if (startAngle < 0.0) {
				startAngle = -startAngle;
			}
			while (endAngle > 360.0) {
				endAngle -= 360.0;
			}
			double sweep = endAngle < 0.0 ? -endAngle : endAngle;
			writer.setPosition(18177);
			writer.skip((int) startAngle * 65536);
			writer.setPosition(18433);
			writer.skip((int) sweep * 65536);
			writer.setPosition(18689);
			int centerXi = (int) cx;
			writer.skip(centerXi);
			writer.setPosition(18945);
			int centerYi = (int) cy;
			writer.skip(centerYi);
			writer.setPosition(20929);
			writer.skip(30);
			// coords holds the box and the end points twice and then the centre (18 ints); outline
			// holds start, end and centre (6 ints).
			int[] coords = new int[18];
			lineCoords = coords;
			int[] outlinePoints = new int[6];
			outline = outlinePoints;
			int i7 = coords[0] = (int) x1;
			int i8 = coords[1] = (int) y1;
			int i9 = coords[2] = (int) x2;
			int i10 = coords[3] = (int) y2;
			int i11 = (int) sx;
			coords[4] = i11;
			int i12 = (int) sy;
			coords[5] = i12;
			int i13 = (int) ex;
			coords[6] = i13;
			int i14 = (int) ey;
			coords[7] = i14;
			coords[8] = i7;
			coords[9] = i8;
			coords[10] = i9;
			coords[11] = i10;
			coords[12] = i11;
			coords[13] = i12;
			coords[14] = i13;
			coords[15] = i14;
			coords[16] = centerXi;
			coords[17] = centerYi;
			outlinePoints[0] = i11;
			outlinePoints[1] = i12;
			outlinePoints[2] = i13;
			outlinePoints[3] = i14;
			outlinePoints[4] = centerXi;
			outlinePoints[5] = centerYi;
			if (shape.getGroup() == null) {
				dShape.flip(shape.isFlipHorizontal(), shape.isFlipVertical());
			}
		} else if (objectSubType >= 204 && objectSubType <= 282 || objectSubType == 100) {
			// Writes the frame as left, top, right and bottom, then reserves slots that
			// writeRecordBody fills with the path, segment, connection, handle, guide and inscribe
			// sizes. The connection, direction and inscribe slots exist only when the shape has
			// that data, which matches the checks writeRecordBody makes.
			float left = dShape.getLeft();
			float top = dShape.getTop();
			writer.setPosition(16385);
			writer.skip((int) left);
			writer.setPosition(16641);
			writer.skip((int) top);
			writer.setPosition(16897);
			writer.skip((int) (left + dShape.getFrameWidth()));
			writer.setPosition(17153);
			writer.skip((int) (top + dShape.getFrameHeight()));
			writer.setPosition(17857);
			xOffset = writer.available();
			writer.setLimit(0);
			writer.setPosition(18113);
			yOffset = writer.available();
			writer.setLimit(0);
			// Adjust values go to consecutive ids from 327 upward, one per entry.
			int[] adjusts = dShape.getAdjustments();
			if (adjusts != null) {
				for (int i = 0; i < adjusts.length; i++) {
					writer.seek(i + 327);
					writer.skip(adjusts[i]);
				}
			}
			if (dShape.getConnectionSites() != null) { // choice: tag 0x151 is pConnectionSites
				writer.setPosition(20929);
				strokeOffset = writer.available();
				writer.setLimit(0);
			}
			if (dShape.getConnectionDirections() != null) { // choice: tag 0x152 is pConnectionSitesDir
				writer.setPosition(21185);
				pathOffset = writer.available();
				writer.setLimit(0);
			}
			if (dShape.hasLimo()) { // choice: tags 0x153/0x154 are xLimo/yLimo, written 500/500 as the twins ShapeRtfWriter:1801 and VmlShapeWriter:2104 do under hasLimo
				writer.setPosition(21249);
				writer.skip(500);
				writer.setPosition(21505);
				writer.skip(500);
			}
			writer.setPosition(21953);
			tableOffset = writer.available();
			writer.setLimit(0);
			writer.setPosition(22209);
			listOffset = writer.available();
			writer.setLimit(0);
			if (dShape.getInscribeRects() != null) { // choice: tag 0x157 is pInscribe
				writer.setPosition(22465);
				dashOffset = writer.available();
				writer.setLimit(0);
			}
		} else {
			if (ShapeUtils2.isSpecialType(objectSubType, false)) {
				// The cast relies on isSpecialType holding only for ElbowConnector geometry.
				writeGeometryShapeBounds((ElbowConnector) dShape);
			} else if (dShape != null) {
				int[] adjusts = dShape.getAdjustments();
				if (adjusts != null) {
					for (int i = 0; i < adjusts.length; i++) {
						writer.seek(i + 327);
						writer.skip(adjusts[i]);
					}
				}
				if (deviceType == 3 && shape != null && shape.getSubType() == 4) {
					writer.seek(383);
					writer.setLimit(256);
				}
			}
		}
	}

	/**
	 * Used for freeform paths (shape type 0 outside mode 3). It writes the path box scaled by
	 * ExportConstants.scale, from the absolute sizes of the bounds when initBounds produced them
	 * and from the shape size otherwise. It then reserves xOffset and yOffset, which
	 * writeRecordBody backfills with the vertex and segment sizes.
	 */
	private void writeViewport() {
		AnimationObject obj = (AnimationObject) shape.getShape();
		obj.initBounds();
		com.android.a.a.d.p size = obj.getBounds();
		int width;
		int height;
		if (size != null) {
			width = (int) (size.d() * ExportConstants.scale);
			height = (int) (size.c() * ExportConstants.scale);
			if (width < 0) {
				width = -width;
			}
			if (height < 0) {
				height = -height;
			}
		} else {
			width = (int) (shape.getWidth() * ExportConstants.scale);
			height = (int) (shape.getHeight() * ExportConstants.scale);
		}
		writer.setPosition(16897);
		writer.skip(width);
		writer.setPosition(17153);
		writer.skip(height);
		writer.setPosition(17409);
		writer.skip(4);
		writer.setPosition(17857);
		xOffset = writer.available();
		writer.skip(0);
		writer.setPosition(18113);
		yOffset = writer.available();
		writer.skip(0);
		writer.setPosition(32513);
		writer.setLimit(16777472);
	}

	/**
	 * Ink objects get the same box and slot layout as in writeViewport, taken from the shape size,
	 * with 2 instead of 4 under 17409; without ink content nothing is written and xOffset and
	 * yOffset keep their old values.
	 */
	private void writeGroupBounds() {
		if ((InkObject) shape.getContent() != null) {
			int width = (int) (shape.getWidth() * ExportConstants.scale);
			int height = (int) (shape.getHeight() * ExportConstants.scale);
			writer.setPosition(16897);
			writer.skip(width);
			writer.setPosition(17153);
			writer.skip(height);
			writer.setPosition(17409);
			writer.skip(2);
			writer.setPosition(17857);
			xOffset = writer.available();
			writer.skip(0);
			writer.setPosition(18113);
			yOffset = writer.available();
			writer.skip(0);
			writer.setPosition(32513);
			writer.setLimit(16777472);
		}
	}

	/**
	 * Line properties for ink: colour 0, alpha 255 and width 0 count as defaults and are skipped.
	 * Alpha is first turned into an integer percent, so 128 gives 12800 / 255 = 50 and then 50 ×
	 * 655.36 = 32768, and the width goes from pixels to points and then to 12700 per point.
	 */
	private void writeColorStyle() {
		InkObject ink = (InkObject) shape.getContent();
		if (ink != null) {
			int color = ink.getColor();
			if (color != 0) {
				com.android.a.a.g cv = new com.android.a.a.g(color);
				writer.setPosition(49153);
				writer.writeInt(cv.c());
				writer.writeInt(cv.e());
				writer.writeInt(cv.f());
				writer.writeInt(0);
			}
			int alpha = ink.getAlpha();
			if (alpha != 255) {
				writer.setPosition(49409);
				writer.skip((int) (alpha * 100 / 255 * 655.36));
			}
			float lineWidth = ink.getWidth() / MeasureUtil.pixelsPerPoint;
			if (lineWidth != 0.0F) {
				writer.setPosition(51969);
				writer.skip((int) (lineWidth * 12700.0F));
			}
		}
	}

	/**
	 * Writes line properties from the shape's line-fill entry. When isFillTransparent is true it
	 * writes colour data (effect -1) or pattern data (effect 2), then width, style, dash, arrows
	 * and cap, and finally a flag word chosen by device, sub type and arrows. Object type 11
	 * writes only the 2048 flag unless it is on deviceType 3 with sub type 4 or 11. Otherwise only
	 * the width, 9525 when unset, and a flag word are written.
	 */
	private void writeLineProperties() throws IOException {
		AttributeTable attr = this.shape.getParentDocument().getAttributeStore().getTable();
		int lineIndex = this.shape.getLineIndex();
		int lineGroup = this.shape.getLineSheet();
		int colorIndex = this.shape.getLineColorIndex();
		int fillGroup = this.shape.getFillTableId();
		if (FillAttrKit.isFillTransparent(attr, fillGroup, colorIndex)) {
			if (shape != null && shape.getObjectType() == 11) {
				if (deviceType != 3) {
					writer.setPosition(65281);
					writer.setLimit(2048);
					return;
				}
				int subType = shape.getSubType();
				if (subType != 4 && subType != 11) {
					writer.setPosition(65281);
					writer.setLimit(2048);
					return;
				}
			}
			int fillType = FillAttrKit.getFillEffectIndex(attr, fillGroup, colorIndex);
			if (fillType == -1) {
				writer.setPosition(49153);
				boolean solid = FillAttrKit.isFillSolid(attr, fillGroup, colorIndex);
				if (deviceType == 3 && solid) {
					writer.skip(134217729);
				} else {
					writeColorRecord(solid ? ConstantPool.paletteBlack : FillAttrKit.getFillColorByRef(attr, fillGroup, colorIndex),
							ConstantPool.paletteBlack, FillAttrKit.getFillCount(attr, fillGroup, colorIndex));
				}
				// Only an alpha of exactly 50 is written, as 32768.
				if (FillAttrKit.getFillAlphaValue(attr, fillGroup, colorIndex) == 50) {
					writer.setPosition(49409);
					writer.skip(32768);
				}
			} else if (fillType == 2) {
				writer.setPosition(49153);
				com.android.a.a.g foreground = FillAttrKit.getFillColor(attr, fillGroup, colorIndex);
				int foreIndex = FillAttrKit.getFillIndex(attr, fillGroup, colorIndex);
				writeColorRecord(foreground, ConstantPool.paletteBlack, foreIndex);
				writer.setPosition(49665);
				com.android.a.a.g background = FillAttrKit.getFillColor2(attr, fillGroup, colorIndex);
				int backIndex = FillAttrKit.getFillIndex2(attr, fillGroup, colorIndex);
				writeColorRecord(background, ConstantPool.paletteWhite, backIndex);
				writer.setPosition(50177);
				writer.skip(1);
				// Pattern lines share the picture handling of writeTextRecord's reference mode: a
				// position is reused or allocated, and the picture is queued only when it is first
				// allocated.
				PictureWriter pic = new PictureWriter(handleTable);
				pic.setOwner(styleContext);
				pic.loadResource(FillAttrKit.getFillTypeIndex(attr, fillGroup, colorIndex), deviceType, true); // choice: pattern index, as at writeTextRecord above
				int lastPos = handleTable.getBaseOffset();
				int curPos;
				if (handleTable.getDataSize() != -1) {
					curPos = handleTable.getDataSize();
				} else {
					curPos = lastPos + 1;
					handleTable.setBaseOffset(curPos);
				}
				writer.setPosition(50497);
				writer.skip(curPos);
				if (handleTable.getDataSize() == -1) {
					addRecord(deviceType, handleTable, records, pic);
				}
			}
			int width = (int) (LineAttrs.getLineWidth(attr, lineGroup, lineIndex) * 12700.0F);
			writer.setPosition(51969);
			writer.skip(width);
			writer.setPosition(52481);
			writer.skip(LineAttrs.getLineStyle(attr, lineGroup, lineIndex));
			int dashStyle = LineAttrs.getDashStyle(attr, lineGroup, lineIndex);
			int dash;
			// Dash styles 1-7 map to the stored dash codes; 0 and unknown styles become 0.
			switch (dashStyle) {
				case 1:
				case 2:
					dash = 2;
					break;
				case 3:
					dash = 6;
					break;
				case 4:
					dash = 8;
					break;
				case 5:
					dash = 7;
					break;
				case 6:
					dash = 9;
					break;
				case 7:
					dash = 10;
					break;
				default:
					dash = 0;
					break;
			}
			writer.setPosition(52737);
			writer.skip(dash);
			if (this.shape.getObjectType() == 1 || this.shape.getObjectType() == 21) {
				emo.drawing.shape.ShapeObject dShape = this.shape.getShapeObject(); // the arrow ends are the drawing shape's
				if (dShape.hasArrows()) {
					int startType = dShape.getArrowStart();
					int endType = dShape.getArrowEnd();
					if (startType < 0) {
						startType = 0;
					}
					if (endType < 0) {
						endType = 0;
					}
					int startArrow = mapArrowType(startType);
					int endArrow = mapArrowType(endType);
					writer.setPosition(53249);
					writer.skip(startArrow);
					writer.setPosition(53505);
					writer.skip(endArrow);
					// Each arrow size is split by 3, so a size of 7 writes 7 / 3 = 2 and then 7 %
					// 3 = 1.
					if (startArrow != 0) {
						int startSize = dShape.getHeadArrowSize();
						writer.setPosition(53761);
						writer.skip(startSize / 3);
						writer.setPosition(54017);
						writer.skip(startSize % 3);
					}
					if (endArrow != 0) {
						int endSize = dShape.getTailArrowSize();
						writer.setPosition(54273);
						writer.skip(endSize / 3);
						writer.setPosition(54529);
						writer.skip(endSize % 3);
					}
				}
			}
			// Cap 2 on shape type 20 writes 1; otherwise dash style 1 writes 0 under the same id.
			if (emo.shape.style.BorderAttrs.getCapType(attr, lineGroup, lineIndex) == 2 && this.shape.getShapeType() == 20) { // choice: 0x01D7 is lineEndCapStyle, the cap the RTF and VML twins test
				writer.setPosition(55041);
				writer.skip(1);
			} else if (dashStyle == 1) {
				writer.setPosition(55041);
				writer.skip(0);
			}
			writer.setPosition(65281);
			emo.drawing.shape.ShapeObject dShape = this.shape.getShapeObject();
			int subType = this.shape.getSubType();
			if (deviceType == 3 && (subType == 4 || subType == 11)) {
				writer.setLimit(150997248);
			} else if (dShape != null && dShape.hasArrows()) {
				writer.setLimit(402659328);
			} else {
				writer.setLimit(134219776);
			}
		} else {
			int width = (int) (LineAttrs.getLineWidth(attr, lineGroup, lineIndex) * 12700.0F);
			int lineWidth = width <= 0 ? 9525 : width;
			writer.setPosition(51969);
			writer.skip(lineWidth);
			if (ShapeHelper.isLineType(objectSubType, true)) { // choice: the line-kind test by shape type (line 20 and connectors), as ShapeObject tests its kind with isLineType(kind, true)
				writer.setPosition(65281);
				writer.setLimit(2048);
			} else {
				writer.setPosition(65281);
				int flags = 524288;
				if (deviceType == 3 && shape != null) {
					int subType = shape.getSubType();
					SolidObjectEditor content = shape.getContent();
					// deviceType 3 writes 589825 for sub types 1-11 in any case, for sub types
					// 1-29 whose content is missing or empty, and for sub type 12 when it is a
					// text placeholder of a presentation; other shapes keep 524288.
					if ((content != null && content.hasContent() || subType <= 0 || subType >= 30) && subType != 6
							&& subType != 8 && subType != 9 && subType != 7 && subType != 5 && subType != 1
							&& subType != 2 && subType != 10 && subType != 3 && subType != 11 && subType != 4
							&& (subType != 12 || !model.isPresentation()
									|| !((PresentationModel) model).getLayoutInfo().isTextPlaceholder())) {
						// Sub type 19 text is tested for content while default text type 2 is set,
						// and the old type is restored right after, so the shape is left as it
						// was; empty text takes 589825.
						if (subType == 19 && content != null && content.getContentType() == 7) {
							TextObject object = (TextObject) content;
							byte defaultTextType = object.getDefaultTextType();
							object.setDefaultTextType((byte) 2);
							if (!content.hasContent()) {
								flags = 589825;
							}
							object.setDefaultTextType(defaultTextType);
						}
					} else {
						flags = 589825;
					}
				}
				writer.skip(flags);
			}
		}
	}

	// 箭头类型映射
	private int mapArrowType(int type) {
		// Callers clamp negative types to 0 first, so the default case only covers types above 4.
		switch (type) {
			case 0:
				return 0;
			case 1:
				return 1;
			case 2:
				return 5;
			case 3:
				return 2;
			case 4:
				return 3;
			default:
				return 4;
		}
	}

	/**
	 * Writes the character-level record of a shape whose bottom index is non-zero. A pattern type
	 * of Integer.MAX_VALUE hands off to writeBorderStyle. Type 0 with zero sizes writes only the
	 * colour, the 32768 value, zero sizes and the bold and italic flags, then returns. Any other
	 * type writes the offsets at 12700 per unit and, for type 2, six matrix values through
	 * toFixed16. Every path that does not return ends with the flag word under 575.
	 */
	private void writePenProperties() {
		AttributeTable attr = shape.getParentDocument().getAttributeStore().getTable();
		int index = shape.getBottomIndex();
		int group = shape.getTypeCodeE();
		int patternType = CharAttrs.getCharLanguage(attr, group, index); // choice: the shadow record's names as twin VmlShapeWriter reads them (type -413, offsets baseline/ascent, second offsets descent/leading, origin advance/track, matrix getCharPoints)
		if (patternType == Integer.MAX_VALUE) {
			writeBorderStyle(attr, index, group);
		} else {
			int font = CharAttrs.getCharFont(attr, group, index);
			com.android.a.a.g cv = CharAttrs.getCharBackground(attr, group, index);
			int width = (int) CharAttrs.getCharBaseline(attr, group, index);
			int height = (int) CharAttrs.getCharAscent(attr, group, index);
			if (patternType == 0 && width == 0 && height == 0) {
				writer.setPosition(258);
				int shade = CharAttrs.getCharShade(attr, group, index);
				writeColorRecord(cv, ConstantPool.paletteSilverDark, shade);
				if (font == 128) {
					writer.setPosition(1026);
					writer.skip(32768);
				}
				writer.setPosition(1282);
				writer.skip(width);
				writer.setPosition(1538);
				writer.skip(height);
				if (CharAttrs.isCharBold(attr, group, index)) {
					writer.seek(575);
					if (CharAttrs.isCharItalic(attr, group, index)) {
						writer.setLimit(50332416);
					} else {
						writer.setLimit(33554944);
					}
				}
				return;
			}
			writer.setPosition(2);
			writer.skip(patternType);
			writer.setPosition(258);
			int shade = CharAttrs.getCharShade(attr, group, index);
			writeColorRecord(cv, ConstantPool.paletteSilverDark, shade);
			int styleId = CharAttrs.getCharStyle(attr, group, index);
			if (styleId == 12 || styleId == 16 || styleId == 17) {
				writer.setPosition(514);
				writer.setLimit(-217881072);
			}
			if (font == 128) {
				writer.setPosition(1026);
				writer.skip(32768);
			}
			writer.setPosition(1282);
			writer.skip(width * 12700);
			writer.setPosition(1538);
			writer.skip(height * 12700);
			int startLength = (int) CharAttrs.getCharDescent(attr, group, index);
			if (startLength != 0) {
				writer.setPosition(1794);
				writer.skip(startLength * 12700);
			}
			int endLength = (int) CharAttrs.getCharLeading(attr, group, index);
			if (endLength != 0) {
				writer.setPosition(2050);
				writer.skip(endLength * 12700);
			}
			if (patternType == 2) {
				float[] values = CharAttrs.getCharPoints(attr, group, index);
				writer.setPosition(2306);
				// Only the first matrix value is always written, so a 0 there goes out as
				// toFixed16's 65536; zero values after it are left out.
				writer.skip(toFixed16(values[0]));
				if (values[1] != 0.0F) {
					writer.setPosition(2562);
					writer.skip(toFixed16(values[1]));
				}
				if (values[2] != 0.0F) {
					writer.setPosition(2818);
					writer.skip(toFixed16(values[2]));
				}
				if (values[3] != 0.0F) {
					writer.setPosition(3074);
					writer.skip(toFixed16(values[3]));
				}
				if (values[4] != 0.0F) {
					writer.setPosition(3330);
					writer.skip(toFixed16(values[4]));
				}
				if (values[5] != 0.0F) {
					writer.setPosition(3586);
					writer.skip(toFixed16(values[5]));
				}
			}
			// Offsets are scaled by 65536, so 1.5 becomes 98304.
			float offsetX = CharAttrs.getCharAdvance(attr, group, index);
			if (offsetX != 0.0F) {
				writer.setPosition(4098);
				writer.skip((int) (offsetX * 65536.0F));
			}
			float offsetY = CharAttrs.getCharTrack(attr, group, index);
			if (offsetY != 0.0F) {
				writer.setPosition(4354);
				writer.skip((int) (offsetY * 65536.0F));
			}
		}
		// Bold writes 131074, bold italic 196611 and neither 131072; deviceType 3 with sub type 4
		// also sets bits 0 and 16.
		writer.seek(575);
		int flags;
		if (CharAttrs.isCharBold(attr, group, index)) {
			if (CharAttrs.isCharItalic(attr, group, index)) {
				flags = 196611;
			} else {
				flags = 131074;
			}
		} else {
			flags = 131072;
		}
		int value = deviceType == 3 && shape.getSubType() == 4 ? FileUtil2.setBit(FileUtil2.setBit(flags, 0, true), 16, true) : flags;
		writer.skip(value);
	}

	/**
	 * Clears the results kept for each shape so that one writer can serve several shapes;
	 * textOffset restarts at 10, while version, styleMap, showLabel, shape and the stream are
	 * kept.
	 */
	public void reset (byte deviceType) {
		this.deviceType = deviceType;
		this.byteCount = 0;
		this.xOffset = 0;
		this.yOffset = 0;
		this.strokeOffset = 0;
		this.dashOffset = 0;
		this.fontOffset = 0;
		this.listOffset = 0;
		this.tableOffset = 0;
		this.pathOffset = 0;
		this.labelOffset = 0;
		this.textOffset = 10;
		this.altTextOffset = 0;
		this.subSize = 0;
		this.pictureOffset = 0;
		this.lineCoords = null;
		this.outline = null;
		objectType = 0;
		objectSubType = 0;
		model = null;
		colorStops = null;
		stopPositions = null;
	}
	
	public void setStyleMap(StringEncoder map){
		this.styleMap = map;
	}

	/**
	 * Table-level entry: binds the streams, forces mode 1 and writes only the fill and line style
	 * of one attribute entry through writeLineStyle; the shape field keeps whatever a previous
	 * setup bound.
	 */
	public void init (DocumentStreams records, DataStream dos, AttributeTable table, int mark, int instance, SoundExContext context) throws IOException {
		this.records = records;
		this.writer = dos;
		this.mode = 1;
		this.handleTable = context;
		writeLineStyle(table, mark, instance);
	}
	
	/**
	 * Must precede write for each shape; the suppressed value passed here is only a starting
	 * point, which write may turn on.
	 */
	public void setup (EditableObject shape, DocumentStreams records, DataStream writer, byte mode,
			boolean suppressed, SoundExContext handleTable) {
		this.shape = shape;
		this.records = records;
		this.writer = writer;
		this.mode = mode;
		this.suppressed = suppressed;
		this.handleTable = handleTable;
	}

	/**
	 * Writes the fill properties with colours encoded through styleMap. isSet is true, so the
	 * image-based kinds skip the closing flags. It then appends the stop array of two-colour
	 * gradients with alignment 2, relying on the stops writeFillStyle just kept.
	 */
	public void writeWithStyleMap(DataStream dos, AttributeTable container, int instance, int mark) throws IOException {
		this.writer = dos;
		this.useStyleMap = true;
		writeShapeStyle(container, instance, mark, true, -1);
		this.useStyleMap = false;

		if (FillAttrKit.isFillTransparent(container, mark, instance)
				&& FillAttrKit.getFillEffectIndex(container, mark, instance) == 0
				&& FillAttrKit.getFillAlignment(container, mark, instance) == 2) {
			if (colorStops != null && stopPositions != null && colorStops.length == stopPositions.length) {
				writeGradientStops(colorStops, stopPositions);
				byteCount += colorStops.length * 8 + 6;
			}
		}
	}

	/**
	 * The model feeds colour schemes and device-3 options; the context decides what counts as text
	 * content and becomes the owner of each PictureWriter created here.
	 */
	public void setModelAndContext (ShapeGroup2 model, DocumentWriter context){
		this.model = model;
		styleContext = context;
	}
	
	/**
	 * Also replaces any style map set earlier by setStyleMap.
	 */
	public void setFlagAndIndex(boolean labeled, int index, StringEncoder map){
		showLabel = labeled;
		labelIndex = index;
		this.styleMap = map;
	}

	public int getByteCount() {
		return byteCount;
	}

	/**
	 * Writes shadow properties when the effect attribute enables a shadow. Types 2 and 3 add fixed
	 * values and type 0 sets a flag written later; the sign of the blur chooses the id, and on
	 * deviceType 3 the colour is a palette index when it lies in 0-7. Angle, distance,
	 * transparency and the two value arrays are written only when they differ from their defaults.
	 */
	private void writeShadow() {
		AttributeTable ae = shape.getParentDocument().getAttributeStore().getTable();
		int mark = shape.getEffectAttr();
		int id = shape.getEffectAttrType();

		byte ww1 = (byte) (ShadowHelper.isEnabled(ae, id, mark) ? 1 : 0);
		if (ww1 == 0) {
			return;
		}

		int type = ShadowHelper.getType(ae, id, mark); // 阴影的类型

		int ss;
		int ff1;
		if (type != 0) {
			if (type == 2) {
				writer.seek(640);
				writer.skip(80000);
				ss = 0;
			} else if (type == 3) {
				writer.seek(640);
				writer.skip(80000);
				writer.seek(641);
				writer.skip(43712);
				ss = 1;
			} else {
				ss = 0;
			}
			ff1 = 0;
		} else {
			ss = 0;
			ff1 = 1;
		}

		int blur = (int)(ShadowHelper.getBlur(ae, id, mark) * 12700.0F);
		// A negative blur is stored as its magnitude under 644 instead of 645: -2 points gives
		// 25400.
		if (blur < 0) {
			writer.seek(644);
			blur = -blur;
		} else {
			writer.seek(645);
		}
		writer.skip(blur);

		int colorIndex = ShadowHelper.getIndex(ae, id, mark);

		if (colorIndex >= 0 && colorIndex <= 7 && deviceType == 3) {
			writer.seek(647);
			writeColorOrIndex(null, null, colorIndex, false);
		} else {
			com.android.a.a.g cv = ShadowHelper.getStyle(ae, id, mark);
			if (cv != null) {
				writer.seek(647);
				writeColorOrIndex(cv, ConstantPool.paletteWhite, -1, true);
			}
		}

		writer.seek(703);
		// ww1 is always 1 at this point, so the value is 786432 + 8, plus 4 for type 3.
		writer.skip((ww1 << 3) + 786432 + (ss << 2));

		int offsetY = (int)(ShadowHelper.getOffsetY(ae, id, mark) * 65536.0F);
		if (offsetY != 0) {
			writer.seek(704);
			writer.skip(offsetY);
		}

		int offsetX = (int) (ShadowHelper.getOffsetX(ae, id, mark) * 65536.0F);
		if (offsetX != 0){
			writer.seek(705);
			// The X offset is written negated.
			writer.skip(-offsetX);
		}

		if (ff1 == 1) {
			writer.seek(713);
			writer.skip(1);
		}

		// Angles are in 65536ths: -135 gives -8847360, the default, which skips the block. 45
		// gives 2949120 and writes yRotate 32768 with the initial x values. An angle that matches
		// no case writes only the 720 value.
		int angle = (int)(ShadowHelper.getAngle(ae, id, mark) * 65536.0F);
		if (angle != -8847360) {
			int xAngle = -1250000;
			int yAngle = 1250000;
			int xRotate = -32768;
			int yRotate;

			switch (angle) {
				case -23592960:
					yRotate = 0;
					yAngle = 0;
					break;
				case -5898240:
					yRotate = -1;
					yAngle = -1;
					xRotate = 0;
					xAngle = 0;
					break;
				case -2949120:
					yRotate = -1;
					yAngle = -1;
					break;
				case 0:
					yRotate = 0;
					yAngle = 0;
					xRotate = 0;
					xAngle = 0;
					break;
				case 2949120:
					yRotate = 32768;
					break;
				case 5898240:
					yRotate = 32768;
					xRotate = 0;
					xAngle = 0;
					break;
				case 8847360:
					yRotate = 32768;
					xRotate = -1;
					xAngle = -1;
					break;
				case 11796480:
					yRotate = 0;
					yAngle = 0;
					xRotate = -1;
					xAngle = -1;
					break;
				default:
					yRotate = -1;
					yAngle = -1;
					xRotate = -1;
					xAngle = -1;
					break;
			}
			if (xAngle != -1) {
				writer.seek(715);
				writer.skip(xAngle);
			}
			if (yAngle != -1) {
				writer.seek(716);
				writer.skip(yAngle);
			}
			if (xRotate != -1) {
				writer.seek(718);
				writer.skip(xRotate);
			}
			if (yRotate != -1) {
				writer.seek(719);
				writer.skip(yRotate);
			}

			writer.seek(720);
			writer.skip(angle);
		}

		int wpsDistance = (int) (ShadowHelper.getDistance(ae, id, mark) * 65536.0F);
		// A distance of 0.5 (32768) is the default.
		if (wpsDistance != 32768) {
			writer.seek(721);
			writer.skip(wpsDistance);
		}

		float alpha = ShadowHelper.getTransparency(ae, id, mark);

		int alphaValue;
		int shdwAlpha;
		int opacity;
		// These are exact float comparisons, so only 0.7F and 0.4F select the fixed triples; other
		// values write none of the three.
		if (alpha == 0.7F) {
			opacity = 10000;
			shdwAlpha = 44000;
			alphaValue = 24000;
		} else if (alpha == 0.4F) {
			opacity = 4000;
			shdwAlpha = 52000;
			alphaValue = 14000;
		} else {
			opacity = 0;
			shdwAlpha = 0;
			alphaValue = 0;
		}

		if (opacity != 0) {
			writer.seek(722);
			writer.skip(opacity);
		}

		float[] color = ShadowHelper.getColor(ae, id, mark);
		int r = (int)color[0];
		if (r != 50000) {
			writer.seek(723);
			writer.skip(r);
		}

		int g = (int)color[1];
		if (g != 0) {
			writer.seek(724);
			writer.skip(g);
		}

		if (shdwAlpha != 0) {
			writer.seek(726);
			writer.skip(shdwAlpha);
		}

		float[] shdwColor = ShadowHelper.getGradientColor(ae, id, mark);
		r = (int) shdwColor[0];
		if (r != -50000) {
			writer.seek(727);
			writer.skip(r);
		}

		int shdwAngle = (int)shdwColor[1];
		if (shdwAngle != 0) {
			writer.seek(728);
			writer.skip(shdwAngle);
		}

		if (alphaValue != 0) {
			writer.seek(730);
			writer.skip(alphaValue);
		}

		byte useOrigin = (byte) (!ShadowHelper.isRotatesWithShape(ae, id, mark) ? 1 : 0);
		writer.seek(767);
		int half = alpha != 0.4F ? 0 : 1;
		// The final word adds bit 2 when the shadow does not rotate with the shape, and 1 more for
		// transparency 0.4.
		writer.skip((useOrigin << 2) + 458752 + 2 + half);
	}

	/**
	 * On deviceType 3 with a zoom-5 model, sub type 11 writes the preset count. Special connector
	 * types write 0 for type 32, 1 for types 33-36 and 2 for types 37-40. deviceType 2 in mode 2
	 * writes one fixed value for type-21 objects.
	 */
	private void writeExtras () {
		if (deviceType == 3 && model != null && model.getZoom() == 5) {
			if (shape != null && shape.getSubType() == 11 && handleTable.getPresetCount() > 0) {
				writer.seek(769);
				writer.skip(handleTable.getPresetCount());
			}
		}

		int type = shape.getShapeType();

		if (ShapeUtils2.isSpecialType(type, false)) {
			writer.seek(771);
			if (type == 32) {
				writer.skip(0); 
			} else if (type >= 33 && type <= 36) {
				writer.skip(1);
			} else if (type >= 37 && type <= 40) {
				writer.skip(2);
			}
		}

		if (deviceType == 2 && mode == 2 && shape.getObjectType() == 21) {
			writer.seek(831);
			writer.skip(0x100000);
		}
	}

	/**
	 * Called only on deviceType 2 for shapes of graphic type, and needs a Connector2 geometry.
	 * Margins and spacings go from pixels to 12700 per point. Line rule 4 writes the spacing
	 * instead of the rule, unless the spacing is -1. Bits 6 and 22 are always set, so the mask is
	 * always written.
	 */
	private void writeParagraphProps() {
		Connector2 dShape = (Connector2) this.shape.getShape();

		writer.seek(832);
		writer.skip(dShape.getTextAlign());

		writer.seek(833);
		writer.skip(Math.round(dShape.getLeftMargin() * 12700.0F / MeasureUtil.pixelsPerPoint));

		int indent = dShape.getFirstIndent();
		if (indent != 0) {
			writer.seek(834);
			writer.skip(indent);
		}

		if (dShape.getLineRule() != 4) {
			writer.seek(835);
			writer.skip(dShape.getLineRule());
		} else if (dShape.getLineSpacing() != -1.0F) {
			writer.seek(836);
			writer.skip(Math.round(dShape.getLineSpacing() * 12700.0F / MeasureUtil.pixelsPerPoint));
		}
		boolean beforeLineRule = dShape.hasSpaceBefore();
		int mask = 0;
		if (beforeLineRule) {
			mask = FileUtil2.setBit(FileUtil2.setBit(0, 0, true), 16, true);
			if (dShape.getSpaceBefore() != -1.0F) {
				writer.seek(837);
				writer.skip(Math.round(dShape.getSpaceBefore() * 12700.0F / MeasureUtil.pixelsPerPoint));
			}
		}

		mask = FileUtil2.setBit(mask, 6, true);
		mask = FileUtil2.setBit(mask, 22, true);
		if (dShape.isKinsoku()) {
			mask = FileUtil2.setBit(mask, 5, true);
			mask = FileUtil2.setBit(mask, 21, true);
		}
		if (dShape.isWordWrap()) {
			mask = FileUtil2.setBit(mask, 4, true);
			mask = FileUtil2.setBit(mask, 20, true);
		}
		if (dShape.isOverflow()) {
			mask = FileUtil2.setBit(mask, 3, true);
			mask = FileUtil2.setBit(mask, 19, true);
		}
		if (dShape.isPunctuationCompress()) {
			mask = FileUtil2.setBit(mask, 2, true);
			mask = FileUtil2.setBit(mask, 18, true);
		}
		if (dShape.isRightToLeft()) {
			mask = FileUtil2.setBit(mask, 1, true);
			mask = FileUtil2.setBit(mask, 17, true);
		}
		if (mask != 0) {
			writer.seek(895);
			writer.skip(mask);
		}
	}
	
	/**
	 * Writes visibility, watermark, wrap and hyperlink settings and reserves the name, hyperlink
	 * and gradient slots that writeRecordBody fills. Object type 10 writes only visibility, taken
	 * from its left margin flag. Devices 2/102, 1 and 3 each have their own set, and any other
	 * device writes 2048.
	 */
	private void writeBackground () {
		int shapeType = shape.getObjectType(); // choice: the kind (10 comment: 0x3BF as 0x000A0000 shown / 0x000A0002 hidden, as the first-commit twin VmlShapeWriter:268 writes visibility for getObjectType() == 10; 3 chart)
		if (shapeType == 10) {
			if (this.shape.getLeftMargin() == 1) {
				writer.seek(959);
				writer.setLimit(2560);
			} else {
				writer.seek(959);
				writer.setLimit(33556992);
			}
		} else if (deviceType == 2 || deviceType == 102) {
			if (this.shape.getWatermark() != null) {
				int type = shape.getObjectType(); // choice: the watermark kind, as the first-commit twins ShapeRtfWriter:1312 and VmlShapeWriter:119 test 0/2 on getObjectType
				if (type == 0) {
					writer.setPosition(32963);
					writer.setLimit(738197504);
				} else if (type == 2) {
					writer.setPosition(32963);
					writer.setLimit(872415232);
				}
			} else {
				if ((objectSubType >= 204 && objectSubType <= 282) || objectSubType == 100) {
					writer.setPosition(32963);
					fontOffset = writer.available();
					writer.setLimit(0);
				}
			}

			Object link = shape.getHyperlink();
			if (link != null && link instanceof FileLink) {
				writer.setPosition(33475);
				pictureOffset = writer.available();
				writer.setLimit(0);
			}

			Object userData = shape.getUserData();
			if (userData != null && userData instanceof float[]) {
				writer.seek(50051);
				gradientOffset = writer.available();
				writer.setLimit(0);
			}

			// Wrap distances are in 12700 units per point; the defaults 114300 for left and right
			// and 0 for top and bottom are skipped.
			int left = (int) (shape.getLevelLeft(false) * 12700.0F / MeasureUtil.pixelsPerPoint);
			int top = (int) (shape.getLevelUp(false) * 12700.0F / MeasureUtil.pixelsPerPoint);
			int right = (int) (shape.getLevelRight(false) * 12700.0F / MeasureUtil.pixelsPerPoint);
			int bottom = (int) (shape.getLevelDown(false) * 12700.0F / MeasureUtil.pixelsPerPoint);

			if (left != 114300) {
				writer.setPosition(33795);
				writer.skip(left);
			}

			if (top != 0) {
				writer.setPosition(34051);
				writer.skip(top);
			}

			if (right != 114300) {
				writer.setPosition(34307);
				writer.skip(right);
			}
			if (bottom != 0) {
				writer.setPosition(34563);
				writer.skip(bottom);
			}

			int fillStyle = shape.getLayoutType() == 4 ? 1 : 0;
			byte contain = (byte) (shape.getHyperlink() == null ? 0 : 1);

			// A hyperlink sets bits 19 and 3, layout type 4 sets bit 5, and gap width 1 adds
			// 131074: a linked shape with layout 4 gives 524288 + 2097152 + 32 + 8 = 2621480.
			int mark = (contain << 19) + 2097152 + (fillStyle << 5) + (contain << 3) + (shape.getGapWidth() == 1 ? 131074 : 0);

			writer.setPosition(48899);
			writer.skip(mark);
		} else if (deviceType == 1) {
			if ((objectSubType >= 204 && objectSubType <= 282) || objectSubType == 100) {
				writer.setPosition(32963);
 				fontOffset = writer.available();
 				writer.setLimit(0);
			}

			// On deviceType 1 a label reuses id 32963 with a value of 6, the size writeRecordBody
			// adds for the label string.
			if (showLabel) {
				writer.setPosition(32963);
				writer.skip(6);
			}

			int mask = 0;
			if (shapeType != 3) {
				Object link = shape.getHyperlink();
				if (link != null && link instanceof FileLink) {
					writer.setPosition(33475);
					pictureOffset = writer.available();
					writer.setLimit(0);
					mask = 524296;
				}			
			}

			if (shape.getGapWidth() == 1) {
				mask = FileUtil2.setBit(FileUtil2.setBit(mask, 1, true), 17, true);
			}

			if (mask != 0) {
				writer.setPosition(48899);
				writer.skip(mask);
			}
		} else if (deviceType == 3) {
			if ((objectSubType >= 204 && objectSubType <= 282) || objectSubType == 100) {
				writer.setPosition(32963);
				fontOffset = writer.available();
				writer.setLimit(0);
			}

			int mask = 0;
			if (shape.getGapWidth() == 1) {
				mask = FileUtil2.setBit(FileUtil2.setBit(0, 1, true), 17, true);
			}

			if (mask != 0) {
				writer.setPosition(48899);
				writer.skip(mask);
			}
		} else {
			writer.setPosition(48899);
			writer.setLimit(2048);
		}
	}
	
	/**
	 * Appends all variable-length data after the property table in a fixed order and backfills the
	 * slots reserved earlier. The order is: text-art strings; freeform, arc or preset path data;
	 * the fill name or stops; a watermark name, preset function name or title text; the deviceType
	 * 1 label; the title; the hyperlink; and the user gradient. The sizes of these appends go into
	 * byteCount.
	 */
	private void writeRecordBody() throws IOException {
		ShapeObject dShape = this.shape.getShape();
		if (objectType == 2 && dShape != null) {
			TextArtShape art = ((TextArtShape) dShape);
			String text = art.getAltText();
			if (FontNameUtil.isSymbolFont(art.getTextStyle().getName())) { // choice: ShapeRtfWriter:2350-2352 makes the same symbol-font test on art.getFont().getName()
				StringBuffer buf = new StringBuffer();
				int len = text.length();
				for (int i = 0; i < len; i++) {
					char ch = text.charAt(i);
					// Symbol fonts shift characters strictly between space and 0xFF up by 61440,
					// so 'A' (65) becomes 61505.
					if (ch > ' ' && ch < '\u00ff') {
						ch += 61440;
					}
					buf.append(ch);
				}
				text = buf.toString();
			}
			writer.writeString(text);
			writer.setPosition(0);
			byteCount += (text.length() + 1) * 2;

			String fontName = art.getTextStyle().getName(); // choice: the text art keeps one font name (key 107), as ShapeRtfWriter:2350 reads it
			writer.writeString(fontName);
			writer.setPosition(0);
			byteCount += (fontName.length() + 1) * 2;
		}

		if (objectType == 1 && shape.getShapeType() == 0) {
			AnimationObject obj = ((AnimationObject) dShape);
			if (obj.getShapeMode() == 3) {
				return;
			}
			obj.apply(); // choice: apply() is the AnimationObject step that takes in node changes and rebuilds the cached path before getNodeFlags/getNodeCoords (lead-approved join)
			int[] typeCodes = obj.getNodeFlags();

			float[] vertices = obj.getNodeCoords();
			final int vertexEnd = vertices.length;

			ArrayList<float[]> pointList = new ArrayList<float[]>();
			int slicing = typeCodes.length;

			int current = 0;
			int idx = 0;
			boolean isClose = false;

			// The instruction list starts with 16384 and grows for each node; the rows count below
			// adds one for the final entry and one more for closed paths.
			IntArrayList instList = new IntArrayList();
			instList.add(16384);

			//解析数据
			while (idx < slicing && current < vertexEnd) {
				int color = ShapeUtils2.extractLowBits(typeCodes[idx]);
				int branch = ShapeUtils2.getShapeFlagBits(typeCodes[idx]);

				if (idx == slicing - 1) {
					instList.add(ShapeUtil.getSegmentCode(color, branch)); // choice: the same passage in ShapeRtfWriter calls getSegmentCode(count, kind)
					float[] fl1 = new float[2];
					fl1[0] = vertices[current++];
					fl1[1] = vertices[current++];
					pointList.add(fl1);
					break;
				}

				if (branch == 0) {
					instList.add(ShapeUtil.getSegmentCode(color, branch));
					instList.add(8193);

					float[] fl1 = new float[2];
					fl1[0] = vertices[current++];
					fl1[1] = vertices[current++];
					pointList.add(fl1);

					if (!(current < vertexEnd)) {
						break;
					}

					float[] fl2 = new float[2];
					fl2[0] = vertices[current++];
					fl2[1] = vertices[current++];
					pointList.add(fl2);

					float[] fl3 = new float[2];
					if (!(current < vertexEnd)) {
						fl3[0] = vertices[current - 2];
						fl3[1] = vertices[current - 1];
						pointList.add(fl3);
					} else {
						fl3[0] = vertices[current++];
						fl3[1] = vertices[current++];
						pointList.add(fl3);
					}
				} else if (branch == 1) {
					instList.add(ShapeUtil.getSegmentCode(color, branch));
					instList.add(1);
					float[] fl2 = new float[2];
					fl2[0] = vertices[current++];
					fl2[1] = vertices[current++];
					pointList.add(fl2);
					if (!(current < vertexEnd)) {
						break;
					}
				} else if (branch == 2) {
					instList.add(ShapeUtil.getSegmentCode(color, branch));
					instList.add(16384);
					float[] fl2 = new float[2];
					fl2[0] = vertices[current++];
					fl2[1] = vertices[current++];
					pointList.add(fl2);
					isClose = true;
					if (!(current < vertexEnd)) {
						break;
					}
				}

				idx++;
			}

			// A closed path that no branch-2 node closed gets a closing segment back to the first
			// point; when the last node is branch 0, two more coordinate pairs are read, which the
			// vertex array must hold.
			if (obj.isClosed() && (slicing > 1) && (!isClose)) {
				int endType = ShapeUtils2.getShapeFlagBits(typeCodes[slicing - 1]);
				if (endType == 0) {
					instList.add(8193);
					instList.add(ShapeUtil.getSegmentCode(ShapeUtils2.extractLowBits(typeCodes[0]), ShapeUtils2.getShapeFlagBits(typeCodes[0])));

					float[] fl3 = new float[2];
					fl3[0] = vertices[current++];
					fl3[1] = vertices[current++];
					pointList.add(fl3);

					pointList.add(new float[]{vertices[current], vertices[current + 1]});
				} else {
					instList.add(1);
					instList.add(ShapeUtil.getSegmentCode(ShapeUtils2.extractLowBits(typeCodes[0]), ShapeUtils2.getShapeFlagBits(typeCodes[0])));
				}

				pointList.add(new float[]{vertices[0], vertices[1]});
			}

			// 写入记录
			Object[] lines = pointList.toArray();
			int key = lines.length;
			int offset = writer.available();
			writer.seek(key);
			writer.seek(key);
			writer.seek(8);

			// Points are written relative to the smaller of left and right and to top, scaled by
			// ExportConstants.scale.
			float minX = obj.getLeft();
			float maxX = obj.getRight();
			if (minX > maxX) {
				minX = maxX;
			}

			float minY = obj.getTop();

			// 写入坐标
			for (int i = 0; i < key; i++) {
				float[] cx = (float[]) lines[i];
				writer.skip((int) ((cx[0] - minX) * ExportConstants.scale));
				writer.skip((int) ((cx[1] - minY) * ExportConstants.scale));
			}

			int segmentOffset = writer.available();
			int count = instList.size();
			int rows = count + 1;
			if (obj.isClosed()) {
				rows++;
			}
			writer.seek(rows);
			writer.seek(rows);
			writer.setPosition(512);

			// 写入绘制指令
			for (int i = 0; i < count; i++) {
				writer.seek(instList.at(i));
			}

			if (obj.isClosed()) {
				writer.setLimit(23068800);
			} else {
				writer.seek(32768);
			}

			pointList.clear();
			instList.clear();
			int end = writer.available();
			byteCount += end - offset;
			// The vertex slot gets key × 8 (two coordinates per point) and the segment slot gets
			// the bytes from its header to the end; both slots come from writeViewport, which
			// write runs before this method for such paths.
			writer.writeShortAt(xOffset, key * 8);
			writer.writeShortAt(yOffset, end - segmentOffset);
		} else if (objectType == 1001) {
			InkObject ink = (InkObject) this.shape.getContent();
		} else if (objectType == 1 && objectSubType == 19) {
			// The arc arrays kept by writeGeometry are written after fixed headers, and each adds
			// 4 bytes per value plus 6.
			if (lineCoords != null) {
				writer.setPosition(2304);
				writer.setLimit(201328640);
				for (int i = 0; i < lineCoords.length; i++) {
					writer.skip(lineCoords[i]);
				}
				byteCount += lineCoords.length * 4 + 6;
			}
			if (outline != null) {
				writer.setPosition(768);
				writer.setLimit(67110912);
				for (int i = 0; i < outline.length; i++) {
					writer.skip(outline[i]);
				}
				byteCount += outline.length * 4 + 6;
			}
		} else if ((objectSubType < 204 || objectSubType > 282) && objectSubType != 100 || objectType != 1 && objectType != 7) {
			if (this.shape.getShapeType() != -1112) {
				// Picture-type shapes append the file name, matching the size that
				// writeLabelRecord announced.
				if (objectType == 0 || objectType == 17 || objectType == 5 || objectType == 6 || objectType == 12) {
					PictureObject picture = (PictureObject) this.shape.getContent();
					if (picture != null) {
						String path = picture.getFilePath();
						if (path != null) {
							String name = path.substring(path.lastIndexOf(File.separator) + 1);
							writer.writeString(name);
							writer.setPosition(0);
							byteCount += name.length() * 2 + 2;
						}
					}
				}
			}
		} else {
			// Preset shapes 204-282 and 100 write their path vertices and segments, then each
			// optional table. After each part the slot writeGeometry reserved is patched with that
			// part's byte size and the stream returns to the end.
			String pathText = ShapeUtil.getPresetPath(dShape, objectSubType); // choice: first-commit ShapeUtil.getPresetPath (no caller) gives the shape's VML path formula, with fixed formulas for preset types 205-274 of this 204-282 branch, which parsePathFormula reads
			if (pathText != null) {
				IntArrayList segments = new IntArrayList();
				IntArrayList vertices = ShapeUtil.parsePathFormula(segments, pathText);
				int vertexCount = vertices.size();
				int segmentCount = segments.size();
				int start = writer.available();
				if (vertexCount > 0) {
					// Vertices come as x,y pairs, so 8 parsed ints make 4 rows.
					int rows = vertexCount / 2;
					writer.seek(rows);
					writer.seek(rows);
					writer.setPosition(2048);
					for (int i = 0; i < vertexCount; i++) {
						writer.skip(vertices.at(i));
					}
				}
				if (segmentCount > 0) {
					writer.seek(segmentCount);
					writer.seek(segmentCount);
					writer.setPosition(512);
					for (int i = 0; i < segmentCount; i++) {
						writer.seek(segments.at(i));
					}
				}
				int end = writer.available();
				byteCount += end - start;
				// 回填长度
				writer.setFlags(xOffset);
				writer.skip(vertexCount * 4);
				writer.setFlags(yOffset);
				writer.skip(segmentCount * 2 + 6);
				writer.setFlags(end);

				if (dShape.getConnectionSites() != null) { // choice: pConnectionSites, x,y pairs as ShapeRtfWriter writes them
					int begin = writer.available();
					IntArrayList values = ShapeUtil.parseIntList(dShape.getConnectionSites()); // choice: as ShapeRtfWriter writeGeometry
					int size = values.size();
					int rows = size / 2;
					writer.seek(rows);
					writer.seek(rows);
					writer.setPosition(2048);
					for (int i = 0; i < size; i++) {
						writer.skip(values.at(i));
					}
					int finish = writer.available();
					byteCount += finish - begin;
					writer.setFlags(strokeOffset);
					writer.skip(size * 4 + 6);
					writer.setFlags(finish);
				}

				if (dShape.getConnectionDirections() != null) { // choice: pConnectionSitesDir, angles times 65536 as ShapeRtfWriter
					int begin = writer.available();
					IntArrayList values = ShapeUtil.parseIntList(dShape.getConnectionDirections());
					int size = values.size();
					writer.seek(size);
					writer.seek(size * 2);
					writer.setPosition(1024);
					for (int i = 0; i < size; i++) {
						writer.skip(values.at(i) * 65536);
					}
					int finish = writer.available();
					byteCount += finish - begin;
					writer.setFlags(pathOffset);
					writer.skip(size * 4 + 6);
					writer.setFlags(finish);
				}

				Connector[] handles = dShape.getPathSegments(); // choice: the adjust handles, as ShapeRtfWriter pAdjustHandles
				if (dShape.getHandlePoints() != null && handles != null && handles.length > 0) { // choice: as ShapeRtfWriter
					int begin = writer.available();
					int length = handles.length;
					int presetType = dShape.getType(); // choice: the shape id, as ShapeRtfWriter
					int flags = 544;
					if (presetType != 248 && presetType != 253) {
						if (presetType == 215) {
							flags = 8200;
						} else if (presetType == 255) {
							flags = 160;
						} else if (presetType == 282) {
							flags = 36;
						}
					} else {
						flags = 8;
					}
					// Each handle writes a flag and four coordinate pairs, and missing range pairs
					// fall back to 128 and -129; the flags depend on the preset type, and types
					// 250 and 277 vary them from handle to handle.
					writer.seek(length);
					writer.skip(2359300);
					for (int i = 0; i < length; i++) {
						if (presetType == 250) {
							if (i == 0) {
								flags = 800;
							} else {
								flags = 1184;
							}
						} else if (presetType == 277) {
							if (i == 0) {
								flags = 672;
							} else if (i == 1) {
								flags = 1184;
							} else if (i == 2) {
								flags = 800;
							}
						}
						writer.skip(flags);
						Formula2 position = handles[i].getPoint(0);
						if (position != null) {
							writer.skip(ShapeUtil.parseFormulaValue(position.getPrimary())); // choice: toFormulaValue is the handle-coordinate encoding ShapeRtfWriter calls parseFormulaValue
							writer.skip(ShapeUtil.parseFormulaValue(position.getSecondary()));
						}
						Formula2 polar = handles[i].getPoint(3);
						if (polar != null) {
							writer.skip(ShapeUtil.parseFormulaValue(polar.getPrimary()));
							writer.skip(ShapeUtil.parseFormulaValue(polar.getSecondary()));
						} else {
							writer.skip(0);
							writer.skip(0);
						}
						Formula2 rangeX = handles[i].getPoint(1);
						Formula2 radius = handles[i].getPoint(4);
						if (rangeX != null) {
							writer.skip(ShapeUtil.parseFormulaValue(rangeX.getPrimary()));
							writer.skip(ShapeUtil.parseFormulaValue(rangeX.getSecondary()));
						} else if (radius != null) {
							writer.skip(ShapeUtil.parseFormulaValue(radius.getPrimary()));
							writer.skip(ShapeUtil.parseFormulaValue(radius.getSecondary()));
						} else {
							writer.setLimit(128);
							writer.setLimit(-129);
						}
						Formula2 rangeY = handles[i].getPoint(2);
						if (rangeY != null) {
							writer.skip(ShapeUtil.parseFormulaValue(rangeY.getPrimary()));
							writer.skip(ShapeUtil.parseFormulaValue(rangeY.getSecondary()));
						} else {
							writer.setLimit(128);
							writer.setLimit(-129);
						}
					}
					int finish = writer.available();
					byteCount += finish - begin;
					writer.setFlags(tableOffset);
					// The backfilled size counts 36 bytes per handle plus the 6-byte header.
					writer.skip(length * 36 + 6);
					writer.setFlags(finish);
				}

				ArrayList<GuideFormula> formulas = dShape.getSegments(); // choice: tag 0x156 pGuides, the guide formulas as ShapeRtfWriter
				if (formulas != null && formulas.size() > 0) {
					int size = formulas.size();
					int begin = writer.available();
					writer.seek(size);
					writer.seek(size);
					writer.setPosition(2048);
					String[] tokens = null;
					for (int i = 0; i < size; i++) {
						// Each guide formula splits on spaces into at most four tokens; the tokens
						// array has four slots and is cleared between formulas, and
						// buildFormulaSlots turns the tokens into four shorts.
						StringTokenizer tokenizer = new StringTokenizer(formulas.get(i).getText(), " ");
						if (tokens == null) {
							tokens = new String[4];
						} else {
							for (int j = 0; j < 4; j++) {
								tokens[j] = null;
							}
						}
						byte count = 0;
						while (tokenizer.hasMoreElements()) {
							tokens[count] = (String) tokenizer.nextElement();
							count++;
						}
						short[] parsed = ShapeUtil.buildFormulaSlots(tokens);
						for (int j = 0; j < 4; j++) {
							writer.seek(parsed[j]);
						}
					}
					int finish = writer.available();
					byteCount += finish - begin;
					writer.setFlags(listOffset);
					writer.skip(size * 8 + 6);
					writer.setFlags(finish);
				}

				if (dShape.getInscribeRects() != null) { // choice: pInscribe, groups of 4
					int begin = writer.available();
					IntArrayList values = ShapeUtil.parseIntList(dShape.getInscribeRects());
					int size = values.size();
					writer.seek(size / 4);
					writer.seek(size);
					writer.setPosition(4096);
					for (int i = 0; i < size; i++) {
						writer.skip(values.at(i));
					}
					int finish = writer.available();
					byteCount += finish - begin;
					writer.setFlags(dashOffset);
					writer.skip(size * 4 + 6);
					writer.setFlags(finish);
				}
			}
		}

		// The fill name or stops follow the path data, read from the shape's own fill entry.
		if (!suppressed) {
			writeTextData(this.shape.getParentDocument().getAttributeStore().getTable(), this.shape.getLevelValue(), this.shape.getFillTableId());
		}

		boolean inRange = (objectSubType >= 204 && objectSubType <= 282) || objectSubType == 100;
		if (this.shape.getWatermark() != null) {
			int type = this.shape.getObjectType(); // choice: as above, WordPictureWatermark for kind 0 and PowerPlusWaterMarkObject for kind 2 (ShapeRtfWriter:1312, VmlShapeWriter:119)
			byte[] name;
			// 水印对象名称（UTF-16LE）
			if (type == 0) {
				// version fills the final character slot and is post-incremented, and a two-byte
				// terminator follows it.
				name = new byte[]{87, 0, 111, 0, 114, 0, 100, 0, 80, 0, 105, 0, 99, 0, 116, 0, 117, 0, 114, 0, 101, 0,
						87, 0, 97, 0, 116, 0, 101, 0, 114, 0, 109, 0, 97, 0, 114, 0, 107, 0, version++, 0, 0, 0};
			} else if (type == 2) {
				name = new byte[]{80, 0, 111, 0, 119, 0, 101, 0, 114, 0, 80, 0, 108, 0, 117, 0, 115, 0, 87, 0, 97, 0,
						116, 0, 101, 0, 114, 0, 77, 0, 97, 0, 114, 0, 107, 0, 79, 0, 98, 0, 106, 0, 101, 0, 99, 0,
						116, 0, version++, 0, 0, 0};
			} else {
				name = null;
			}
			if (name != null) {
				writer.writeBytes(name);
				byteCount += name.length;
			}
		} else if (inRange) {
			// Preset shapes write their function name into the fontOffset slot that
			// writeBackground reserved; when there is no name, a length of 0 is still patched in.
			int start = writer.available();
			String funcName = ShapeUtil.getFunctionName(objectSubType);
			if (funcName != null) {
				writer.writeString(funcName);
				writer.setPosition(0);
			}
			int end = writer.available();
			int length = end - start;
			writer.setFlags(fontOffset);
			writer.skip(length);
			writer.setFlags(end);
			byteCount += length;
		} else if (deviceType == 1 && textOffset > 0 && !this.shape.isInGroup()
				|| textOffset > 0 && !this.shape.isInGroup() && this.shape.getObjectType() == 1001) {
			int start = writer.available();
			String label = this.shape.getTitle();
			if (label != null) {
				int length = label.length();
				// Title characters go out one by one, with NUL replaced by a space, and are
				// followed by the terminator.
				for (int i = 0; i < length; i++) {
					char ch = label.charAt(i);
					if (ch == '\0') {
						writer.seek(32);
					} else {
						writer.seek(ch);
					}
				}
				writer.setPosition(0);
			}
			int end = writer.available();
			int length = end - start;
			writer.setFlags(textOffset);
			writer.skip(length);
			writer.setFlags(end);
			byteCount += length;
		} else if (deviceType == 2 && altTextOffset > 0) {
			int start = writer.available();
			String altText = this.shape.getTitle(); // choice: the alt text is the shape title, as the twin VmlShapeWriter writes alt from getTitle
			int length = altText.length();
			for (int i = 0; i < length; i++) {
				char ch = altText.charAt(i);
				if (ch == '\0') {
					writer.seek(32);
				} else {
					writer.seek(ch);
				}
			}
			writer.setPosition(0);
			int end = writer.available();
			int size = end - start;
			writer.setFlags(altTextOffset);
			writer.skip(size);
			writer.setFlags(end);
			byteCount += size;
		}
		
		if (deviceType == 1 && showLabel) {
			String[] labelStrings = ExportConstants.stringNames;
			// Label indices outside 0-5 fall back to entry 0.
			int k = (labelIndex > 5 || labelIndex < 0) ? 0 : labelIndex;
			String string = labelStrings[k];
			writer.writeString(string);
			writer.setMark(2);
			byteCount += 6;
		}

		// A non-empty title is written again here and its size patched into labelOffset, which
		// write reserves whenever a title exists.
		if (this.shape != null) {
			String tag = shape.getTitle();
			if (tag != null && tag.length() > 0) {
				int offset = writer.available();

				int length = tag.length();
				for (int i = 0; i < length; i++) {
					char ch = tag.charAt(i);

					if (ch == '\0') {
						writer.seek(32);
					} else {
						writer.seek(ch);
					}
				}

				writer.setPosition(0);

				int end = writer.available();
				int size = end - offset;
				writer.setFlags(labelOffset);
				writer.skip(size);
				writer.setFlags(end);

				byteCount += size;
			}
		}

		// The hyperlink data is written only where writeBackground reserved pictureOffset, and
		// subSize keeps its length.
		if (deviceType != 3 && pictureOffset != 0) {
			int shapeType = shape.getObjectType(); // choice: the same kinds 10/3 writeBackground leaves out when it reserves this hyperlink slot
			if (shapeType != 10 && shapeType != 3) {
				Object link = shape.getHyperlink();
				if (link != null && link instanceof FileLink) {
					int offset = writer.available();
					String encodeStr = styleMap != null ? styleMap.encodedValue : null;
					RecordWriter.writeHyperlink(deviceType, writer, (FileLink) link, encodeStr);
					int length = writer.available() - offset;
					subSize = length;
					byteCount += length;
					writer.writeShortAt(pictureOffset, length);
				}
			}
		}

		if (deviceType == 2 || deviceType == 102) {
			Object gradient = shape.getUserData();
			if (gradient != null && gradient instanceof float[]) {
				float[] fill = (float[]) gradient;
				int length = fill.length;

				writer.seek(length / 2);
				writer.seek(length / 2);
				writer.seek(8);

				for (int i = 0; i < length; i++) {
					writer.skip((int)(fill[i] * 216.0F));
				}

				// The size counts the 6-byte header and 4 bytes per value, so 4 values give (4 +
				// 2) × 4 - 2 = 22; each value is scaled by 216.
				int size = (length + 2) * 4 - 2;

				byteCount += size;
				writer.writeShortAt(gradientOffset, size);
			}
		}
	}

	/**
	 * Main entry after setup. It resolves the object and shape types and decides suppression, then
	 * writes the properties in an order that makes every slot reserved by writeGeometry,
	 * writeViewport, writeBackground and the title steps exist before writeRecordBody backfills
	 * it. A null shape writes nothing.
	 */
	public void write() throws IOException {
		if (shape == null) return;

		// 形状类型
		objectType = shape.getObjectType();

		objectSubType = shape.getShapeType();
		// Special connector types replace the shape type with the connector's own type for every
		// later subtype test.
		if (ShapeUtils2.isSpecialType(objectSubType, false)) {
			objectSubType = ((ElbowConnector) shape.getShape()).getType(); // choice: the connector's preset type is its getType override
		}

		if (!suppressed) {
			boolean suppress;
			if (ShapeUtil.getShapeCategory(shape) == -1 && !ShapeUtil.isLinkedShape(shape)) {
				suppress = styleContext != null && styleContext.isTextContent(shape);
			} else {
				suppress = true;
			}

			suppressed = suppress;
		}

		// Connectors store their own whole-degree rotation; other shapes that are not linked go
		// through writeRotation.
		if (ShapeUtils2.isSpecialType(objectSubType, false)) {
			int rotationZ = ((ElbowConnector) shape.getShape()).getRotation();
			if (rotationZ != 0) {
				writer.setPosition(1024);
				writer.skip(rotationZ * 65536);
			}
		} else if (!ShapeUtil.isLinkedShape(shape)) {
			writeRotation();
		}
		
		writeEffectFlags();

		// Text frames are written for text content with a positive attribute index, except for
		// table text on deviceType 3 and, on deviceType 3, text that styleContext claims.
		if (!(deviceType == 3 && shape.isTableText())) {
			if (shape.getContent() != null && shape.getContent().getContentType() == 7 && shape.getAttributeIndex() > 0) { // choice: the same text-frame gate as StreamWriter:716 (content type 7 and getAttributeIndex() > 0)
				if (deviceType == 3) {
					if (styleContext == null || !styleContext.isTextContent(shape)) {
						writeTextFrame();
					}
				} else {
					writeTextFrame();
				}
			}
		}

		if (objectType == 2) {
			writeTextFormat();
		}

		// Pictures, suppressed shapes and the listed object types carry picture or blip
		// references.
		if (objectType == 0 || suppressed || objectType == 17 || objectType == 5 || objectType == 6 || objectType == 12 || objectType == 14 || objectType == 3 || objectType == 13
				 || objectType == 16 || objectType == 15 || objectType == 11 || objectType == 8
				 || objectType == 31 || objectType == 32 || objectType == 9 || objectType == 24 || objectType == 27 || objectType == 35
				 || (objectType == 7 && shape.isTableText())) {
			writeLabelRecord();
		}

		// Freeform paths outside mode 3 use writeViewport, ink objects use writeGroupBounds, and
		// everything else uses writeGeometry.
		if (objectSubType == 0 && ((AnimationObject) shape.getShape()).getShapeMode() != 3) { // choice: the path-mode test of the twins ShapeExporter:353 and ShapeRtfWriter:1638
			writeViewport();
		} else if (objectType == 1001) {
			writeGroupBounds();
		} else {
			writeGeometry();
		}

		if (objectType == 21 && this.mode == 2 && objectSubType != 19) {
			writer.seek(344);
			writer.skip(0);
			writer.seek(383);
			writer.skip(3735609);
		}

		// Suppression or a zero level value writes only the fill flag 1048576; object type 1 with
		// subtype 502, and type 14 on devices 2 and 102, use fixed values instead of
		// writeShapeStyle.
		if (!suppressed && shape.getLevelValue() != 0) {
			if (objectType == 1 && objectSubType == 502) {
				writer.setPosition(48897);
				int subType;
				if (deviceType == 3 && (subType = shape.getSubType()) != 0 && subType != -1) {
					writer.skip(1114113);
				} else {
					writer.skip(1048576);
				}
			} else if (objectType == 14 && (deviceType == 2 || deviceType == 102)) {
				writer.seek(447);
				writer.setLimit(201334528);
			} else {
				writeShapeStyle(shape.getParentDocument().getAttributeStore().getTable(), shape.getLevelValue(), shape.getFillTableId(), false, shape.getSubType());
			}
		} else {
			writer.setPosition(48897);
			writer.skip(1048576);
		}

		// Mode 4, suppression or a shape without a line writes only the 2048 line flag.
		if (!suppressed && !shape.isNoLine() && mode != 4) {
			if (objectType == 1001) {
				writeColorStyle();
			} else {
				writeLineProperties();
			}
		} else {
			writer.setPosition(65281);
			writer.setLimit(2048);
		}

		if (shape.getBottomIndex() != 0 && shape.getObjectType() != 8 && shape.getObjectType() != 30) {
			writePenProperties();
		}

		if (objectType == 1 || objectType == 7 || objectType == 18 || objectType == 2 || objectType == 10 || objectType == 11
				|| (objectType == 21 && mode == 2) || objectType == 28) {
			writeShadow();
		}
		writeExtras();

		// Title slots: deviceType 1 shapes outside groups reserve textOffset; deviceType 2 shapes
		// with a title reserve altTextOffset, unless they are preset shapes or object types 0 or
		// 2; ink objects outside groups on other devices reserve textOffset as well.
		boolean inRange = (objectSubType >= 204 && objectSubType <= 282) || objectSubType == 100;
		if (this.deviceType == 1 && !shape.isInGroup() && !inRange) {
			writer.setPosition(32963);
			textOffset = writer.available();
			writer.setLimit(0);
		} else if (shape.isInGroup() || shape.getObjectType() != 1001) {
			if (deviceType == 2 && shape.getTitle() != null && shape.getTitle().length() > 0
					&& !inRange && shape.getObjectType() != 0 && shape.getObjectType() != 2) {
				writer.setPosition(32963);
				altTextOffset = writer.available();
				writer.setLimit(0);
			}
		} else {
			writer.setPosition(32963);
			textOffset = writer.available();
			writer.setLimit(0);
		}

		if (this.shape != null && shape.getTitle() != null && shape.getTitle().length() > 0) {
			writer.setPosition(33219);
			labelOffset = writer.available();
			writer.setLimit(0);
		}
		
		if (deviceType == 2 && ShapeHelper.isGraphicTypeChecked(objectSubType, false, false)) {
			writeParagraphProps();
		}
		// writeBackground must come before writeRecordBody, which fills the fontOffset,
		// pictureOffset and gradientOffset slots it reserves.
		writeBackground();
		if (shape.getObjectType() == 28) {
			writer.seek(8198);
			writer.skip(1);
		}
		writeRecordBody();
	}

}
