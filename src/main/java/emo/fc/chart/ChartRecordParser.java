/*
 * Reads one chart group from a DataStream, handling one record type per pass in parse() until
 * record 4148, and stores the results as attributes on the DoorsRecord through AttrHelper.
 * Attributes go under the layer chosen in the constructor, which is 58 for axis id 0 and 59
 * otherwise. Most record readers only set shared fields such as mode, styleCode, inverted,
 * reversed, hasExtra, rotation and flags. After the loop, applyChartProperties combines those
 * fields into a type code and appends it to context.styleList. readVisibleFlag must run first,
 * because it consumes the group header. applyChartProperties must run last, because it relies on
 * every field the loop set.
 */
package emo.fc.chart;

import emo.commonkit.AttrHelper;
import emo.commonkit.ConstantPool;
import app.doors.DoorsRecord;
import emo.i.build.DataStream;
import emo.chart.attr.ChartEditUtil;
import emo.fc.para.FileUtil2;

public class ChartRecordParser {
	/**
	 * Read position is handled the same way throughout: read a length, take available() as the
	 * start, read fields, then call setFlags(start + length) so any unread bytes of the record are
	 * skipped.
	 */
	private DataStream stream;
	private DoorsRecord graphics;
	private int sheetIndex;
	private SheetLoader context;
	private TextStyleConverter buffer;
	/**
	 * Set once in the constructor to 58 or 59; every setIntAttrEx call that passes it targets that
	 * layer, and several readers also pick between paired attribute ids by comparing it with 58.
	 */
	private int layer;
	
	/**
	 * Set by whichever mode-setting record was read last; after the loop it becomes the high word
	 * of the type code pushed by applyChartProperties.
	 */
	private int mode;
	private int styleCode;
	private int kind;
	private boolean inverted;
	private boolean reversed;
	private boolean hasExtra;
	private int rotation;
	private int elevation;
	private int distance;
	/**
	 * Bit 0 is set when view flag bit 2 is set, bit 1 when view flag bit 0 is clear, and bit 2
	 * when view flag bit 1 is clear; only readViewRecord sets bits.
	 */
	private int optionFlags;
	/**
	 * Three booleans that stay null until readSeriesRecord meets a nested 4147 block;
	 * applyChartProperties treats null as "no series block" and then creates them.
	 */
	private boolean[] flags;
	private boolean hasError;
	private boolean hasBorder;
	private int transparency;
	private int shape;
	private boolean smooth;
	private boolean clockwise;

	/**
	 * -1 marks "not read"; the range checks in applyChartProperties (0..200 for depthPercent,
	 * 5..500 for gapDepth, >= 0 for pendingOffset) skip a field that still holds -1.
	 */
	private int depthPercent = -1;
	private int gapDepth = -1;
	private int pendingOffset = -1;

	/**
	 * axisId is appended to styleList before anything else, so each group adds, in order, the axis
	 * id, the style value from readVisibleFlag and the final type code.
	 */
	public ChartRecordParser(DataStream stream, DoorsRecord graphics, int sheetIndex, int axisId, SheetLoader context) {
		this.stream = stream;
		this.graphics = graphics;
		this.sheetIndex = sheetIndex;
		this.context = context;
		this.buffer = context.getContext();
		context.styleList.add(axisId);
		this.layer = axisId == 0 ? 58 : 59;
	}

	/**
	 * role is the value from the last 4124 record, or -1 if there was none; for any role other
	 * than 0 or 1 the record body is skipped by its length and nothing is written.
	 */
	private void writeFillColor(int role) {
		if (role == 0 || role == 1) {
			this.buffer.readFrameStyle();
			AttrHelper.setIntAttrEx(this.graphics, this.sheetIndex, 196608, this.layer, role == 0 ? -122 : -121, 1);
			int[] style = this.buffer.styleFlags;
			if (style != null && style[0] != 0) {
				int colorIndex = style[3];
				// Indexes 77 to 79 are kept; any other index above 63 is reduced by 56 until it is
				// at most 63, e.g. 130 becomes 74 and then 18.
				if (colorIndex != 77 && colorIndex != 78 && colorIndex != 79) {
					while (colorIndex > 63) {
						colorIndex -= 56;
					}
				}

				int color = 0;
				// Only indexes 8 to 63 are looked up in the palette; every other index leaves the
				// colour at 0.
				if (colorIndex > 7 && colorIndex < 64) {
					color = this.context.model.colorPalette[colorIndex].getRGB();
				}

				// For any line style other than 2, style[1], style[2] and the colour are all
				// passed to createLineAttr as Integer.MAX_VALUE; the override also writes into the
				// buffer's shared array.
				if (style[0] != 2) {
					style[1] = Integer.MAX_VALUE;
					style[2] = Integer.MAX_VALUE;
					color = Integer.MAX_VALUE;
				}

				int attr = ChartEditUtil.createLineAttr(this.graphics, style[0], style[1], style[2], color);
				// Role 0 writes attribute 186 and role 1 writes 77, matching the -122 and -121
				// markers set above.
				AttrHelper.setIntAttrEx(this.graphics, this.sheetIndex, 196608, this.layer, role == 0 ? 186 : 77, attr);
			}
		} else {
			this.stream.truncate(this.stream.readInt());
		}

	}

	/**
	 * b is the visible flag from parse; init records whether a series block had already created
	 * flags, and several cases branch on it.
	 */
	private void applyChartProperties(boolean b) {
		boolean init = this.flags == null;
		if (init) {
			this.flags = new boolean[3];
		}

		if (b) {
			AttrHelper.setIntAttrEx(this.graphics, this.sheetIndex, 196608, this.layer, -458, 1);
		}

		if (this.hasExtra) {
			// The depth value is halved, e.g. 200 gives 100; it is written only when optionFlags
			// bit 1 is clear.
			if (!FileUtil2.isBitSet(this.optionFlags, 1) && this.depthPercent >= 0 && this.depthPercent <= 200) {
				AttrHelper.setIntAttrEx(this.graphics, this.sheetIndex, 196608, this.layer, -69, this.depthPercent / 2);
			}

			// The gap value is written unless optionFlags bits 0 and 1 are both set.
			if (!FileUtil2.isBitSet(this.optionFlags, 0) || !FileUtil2.isBitSet(this.optionFlags, 1)) {
				if (this.gapDepth >= 5 && this.gapDepth <= 500) {
					AttrHelper.setIntAttrEx(this.graphics, this.sheetIndex, 196608, this.layer, -100, this.gapDepth);
				}
			}

			// Only the two low bits are stored, so the bit-2 marker stays internal to the style
			// selection below.
			AttrHelper.setIntAttrEx(this.graphics, this.sheetIndex, 196608, this.layer, -103, this.optionFlags & 3);
		}

		switch (this.mode) {
			case 0:
			case 1:
				// A stored type of -1 or Integer.MAX_VALUE counts as absent and sends control to
				// the else branch, which derives the style from this group alone.
				int storedType = AttrHelper.getIntAttrFlag(this.graphics, this.sheetIndex, 196608, 16209, false);
				if (storedType != -1 && storedType != Integer.MAX_VALUE) {
					if (this.mode == 0) {
						if (this.inverted) {
							if (this.reversed) {
								this.styleCode = 2;
							} else {
								this.styleCode = 1;
							}
						} else if (FileUtil2.isBitSet(this.optionFlags, 2) && (storedType != 786432 || this.styleCode != 2)) {
							this.styleCode = 6;
						} else {
							this.styleCode = 0;
						}
					} else if (this.mode == 1) {
						if (this.inverted) {
							if (this.reversed) {
								this.styleCode = 5;
							} else {
								this.styleCode = 4;
							}
						} else {
							this.styleCode = 3;
						}
					}

					if (this.rotation >= 0 && this.rotation <= 360) {
						AttrHelper.setIntAttrEx(this.graphics, this.sheetIndex, 196608, this.layer, -380, this.rotation);
					}

					if (this.distance >= 20 && this.distance <= 2000) {
						AttrHelper.setIntAttrEx(this.graphics, this.sheetIndex, 196608, this.layer, -379, this.distance);
					}

					if (this.elevation >= -90 && this.elevation <= 90) {
						AttrHelper.setIntAttrEx(this.graphics, this.sheetIndex, 196608, this.layer, -381, this.elevation);
					}

					// mode takes the high word of the stored type, so the pushed code combines the
					// stored mode with the style just derived, e.g. stored 0x30001 with styleCode
					// 4 pushes 0x30004.
					this.mode = storedType >> 16;
				} else {
					if (this.inverted) {
						if (this.reversed) {
							this.styleCode = 2;
						} else {
							this.styleCode = 1;
						}
					} else {
						this.styleCode = 0;
					}

					// With view data the base style moves up by 3 (0 to 3, 1 to 4, 2 to 5), and 3
					// becomes 6 when optionFlags bit 2 is set.
					if (this.hasExtra) {
						this.styleCode += 3;
						if (this.styleCode == 3 && FileUtil2.isBitSet(this.optionFlags, 2)) {
							this.styleCode = 6;
						}

						if (this.rotation >= 0 && this.rotation <= 360) {
							AttrHelper.setIntAttrEx(this.graphics, this.sheetIndex, 196608, this.layer, -380, this.rotation);
						}

						if (this.distance >= 20 && this.distance <= 2000) {
							AttrHelper.setIntAttrEx(this.graphics, this.sheetIndex, 196608, this.layer, -379, this.distance);
						}

						if (this.elevation >= -90 && this.elevation <= 90) {
							AttrHelper.setIntAttrEx(this.graphics, this.sheetIndex, 196608, this.layer, -381, this.elevation);
						}
					}
				}
				break;
			case 2:
				// Without a series block, flags[2] is forced on, so the style below is raised by
				// 3.
				if (init) {
					this.flags[2] = true;
				} else if (!this.flags[0]) {
					// A series block in which flags[0] stayed false sets bit 0 of protectFlags.
					this.context.protectFlags |= 1;
				}

				if (this.inverted) {
					if (this.reversed) {
						this.styleCode = 2;
					} else {
						this.styleCode = 1;
					}
				} else {
					this.styleCode = 0;
				}

				if (this.flags[2]) {
					this.styleCode += 3;
				}

				if (this.hasExtra) {
					// View data overrides whatever style the inverted and flags[2] tests gave.
					this.styleCode = 6;
					if (this.rotation >= 0 && this.rotation <= 360) {
						AttrHelper.setIntAttrEx(this.graphics, this.sheetIndex, 196608, this.layer, -380, this.rotation);
					}

					if (this.distance >= 20 && this.distance <= 2000) {
						AttrHelper.setIntAttrEx(this.graphics, this.sheetIndex, 196608, this.layer, -379, this.distance);
					}

					if (this.elevation >= -90 && this.elevation <= 90) {
						AttrHelper.setIntAttrEx(this.graphics, this.sheetIndex, 196608, this.layer, -381, this.elevation);
					}
				}

				if (this.hasError) {
					// The group number is the styleList size at this moment. Each series whose
					// 16242 attribute equals it and whose 16397 is still unset (Integer.MAX_VALUE)
					// gets 16397 set to 1.
					int group = this.context.styleList.size();
					int[] seriesIndexes = ChartEditUtil.getSeriesIndexes(this.graphics, this.sheetIndex);
					int count = seriesIndexes == null ? 0 : seriesIndexes.length;

					for (int i = 0; i < count; ++i) {
						if (group == AttrHelper.getIntAttrG(this.graphics, this.sheetIndex, 655360, seriesIndexes[i], 16242)
								&& AttrHelper.getIntAttrC(this.graphics, this.sheetIndex, 655360, seriesIndexes[i], 16397, false) == Integer.MAX_VALUE) {
							AttrHelper.setAttrFFull(this.graphics, this.sheetIndex, 655360, seriesIndexes[i], 16397, 1);
						}
					}
				}
				break;
			case 3:
				if (this.hasExtra) {
					if (this.flags[1]) {
						this.styleCode = 3;
					} else {
						this.styleCode = 1;
					}

					AttrHelper.setIntAttrEx(this.graphics, this.sheetIndex, 196608, this.layer, -381, this.elevation);
				} else if (this.kind == 1) {
					this.styleCode = 2;
				} else if (this.kind == 2) {
					this.styleCode = 5;
				} else if (this.flags[1]) {
					this.styleCode = 4;
				}

				// A pendingOffset of 0 is still written; layer 58 uses 16424 and layer 59 uses
				// 16425, the same split as in case 6.
				if (this.pendingOffset >= 0) {
					if (this.layer != 58) {
						AttrHelper.setAttrF(this.graphics, this.sheetIndex, 196608, 16425, this.pendingOffset);
					} else {
						AttrHelper.setAttrF(this.graphics, this.sheetIndex, 196608, 16424, this.pendingOffset);
					}
				}
				break;
			case 4:
				if (init) {
					this.flags[2] = true;
					this.flags[0] = true;
				}

				// Traced through: flags[2] and flags[0] both true give 1 (3 with an error flag);
				// only flags[0] gives 2 (4); neither sets protectFlags bit 1 and leaves styleCode
				// as it was; only flags[2] gives 0.
				if (this.flags[2] && this.flags[0]) {
					this.styleCode = 1;
					if (this.hasError) {
						this.styleCode = 3;
					}
				} else if (!this.flags[2] && this.flags[0]) {
					this.styleCode = 2;
					if (this.hasError) {
						this.styleCode = 4;
					}
				} else if (!this.flags[2] || this.flags[0]) {
					this.context.protectFlags |= 2;
				} else {
					this.styleCode = 0;
				}
				break;
			case 5:
				if (this.inverted) {
					if (this.reversed) {
						this.styleCode = 2;
					} else {
						this.styleCode = 1;
					}
				}

				if (this.hasExtra) {
					if (this.inverted) {
						if (this.reversed) {
							this.styleCode = 5;
						} else {
							this.styleCode = 4;
						}
					} else {
						this.styleCode = 3;
					}

					if (this.rotation >= 0 && this.rotation <= 360) {
						AttrHelper.setIntAttrEx(this.graphics, this.sheetIndex, 196608, this.layer, -380, this.rotation);
					}

					if (this.distance >= 20 && this.distance <= 2000) {
						AttrHelper.setIntAttrEx(this.graphics, this.sheetIndex, 196608, this.layer, -379, this.distance);
					}

					if (this.elevation >= -90 && this.elevation <= 90) {
						AttrHelper.setIntAttrEx(this.graphics, this.sheetIndex, 196608, this.layer, -381, this.elevation);
					}
				}
				break;
			case 6:
				if (this.flags[1]) {
					this.styleCode = 1;
				}

				if (this.pendingOffset >= 0) {
					if (this.layer == 58) {
						AttrHelper.setAttrF(this.graphics, this.sheetIndex, 196608, 16424, this.pendingOffset);
					} else {
						AttrHelper.setAttrF(this.graphics, this.sheetIndex, 196608, 16425, this.pendingOffset);
					}
				}
				break;
			case 7:
				// A 4158 record sets styleCode 1; it drops back to 0 when a series block was read
				// and flags[2] is false.
				if (!init && this.styleCode == 1 && !this.flags[2]) {
					this.styleCode = 0;
				}
				break;
			case 8:
				if (this.hasBorder) {
					this.styleCode = 1;
				} else {
					this.styleCode = 0;
				}

				if (this.shape == 2) {
					// This case writes to layer 58 directly rather than this.layer.
					AttrHelper.setIntAttrEx(this.graphics, this.sheetIndex, 196608, 58, -534, 1);
				} else {
					AttrHelper.setIntAttrEx(this.graphics, this.sheetIndex, 196608, 58, -534, 0);
				}

				// The value from readAxisRecord is clamped to 0..300 before it is stored, e.g. 450
				// is stored as 300 and -5 as 0.
				if (this.transparency < 0) {
					this.transparency = 0;
				} else if (this.transparency > 300) {
					this.transparency = 300;
				}

				AttrHelper.setIntAttrEx(this.graphics, this.sheetIndex, 196608, 58, -533, this.transparency);
				if (this.smooth) {
					AttrHelper.setIntAttrEx(this.graphics, this.sheetIndex, 196608, 58, -532, 1);
				} else {
					AttrHelper.setIntAttrEx(this.graphics, this.sheetIndex, 196608, 58, -532, 0);
				}
				break;
			case 13:
				// An elevation of 90 with rotation 0 gives 2 or 3; any other view gives 0 or 1,
				// with clockwise taking the lower code in both pairs.
				if (this.elevation == 90 && this.rotation == 0) {
					if (this.clockwise) {
						this.styleCode = 2;
					} else {
						this.styleCode = 3;
					}
				} else if (this.clockwise) {
					this.styleCode = 0;
				} else {
					this.styleCode = 1;
				}

				if (this.rotation >= 0 && this.rotation <= 360) {
					AttrHelper.setIntAttrEx(this.graphics, this.sheetIndex, 196608, this.layer, -380, this.rotation);
				}

				if (this.distance >= 20 && this.distance <= 2000) {
					AttrHelper.setIntAttrEx(this.graphics, this.sheetIndex, 196608, this.layer, -379, this.distance);
				}

				if (this.elevation >= -90 && this.elevation <= 90) {
					AttrHelper.setIntAttrEx(this.graphics, this.sheetIndex, 196608, this.layer, -381, this.elevation);
				}
		}

		// mode in the high word, style code in the low word
		int typeCode = (this.mode << 16) + this.styleCode;
		// Example: mode 5 with styleCode 4 pushes 0x50004, which is 327684.
		this.context.styleList.add(typeCode);
	}

	/**
	 * index is 0 for the first 4157 record of the group and higher after that; every index other
	 * than 0 uses attributes 81 and 64.
	 */
	private void writeLabelRecord(int index) {
		AttrHelper.setIntAttrEx(this.graphics, this.sheetIndex, 196608, this.layer, -120, 1);
		// The label value is read 2 bytes in, and then the position is restored so
		// parseTextRecords reads the record from its start.
		int start = this.stream.available();
		this.stream.truncate(2);
		int labelValue = this.stream.readInt();
		this.stream.setFlags(start);
		this.buffer.parseTextRecords(false);
		AttrHelper.setIntAttrEx(this.graphics, this.sheetIndex, 196608, this.layer, -119, labelValue);
		int styleAttrId;
		int colorAttrId;
		if (index == 0) {
			styleAttrId = 78;
			colorAttrId = 63;
		} else {
			styleAttrId = 81;
			colorAttrId = 64;
		}

		int[] style = this.buffer.styleFlags;
		// The colour index is folded the same way as in writeFillColor, but here it is always
		// applied, and the line attribute is written whenever the style is nonzero.
		if (style != null) {
			int color = 0;
			int colorIndex = style[3];
			if (colorIndex != 77 && colorIndex != 78 && colorIndex != 79) {
				while (colorIndex > 63) {
					colorIndex -= 56;
				}
			}

			if (colorIndex > 7 && colorIndex < 64) {
				color = this.context.model.colorPalette[colorIndex].getRGB();
			}

			if (style[0] != 0) {
				int attr = ChartEditUtil.createLineAttr(this.graphics, style[0], style[1], style[2], color);
				AttrHelper.setIntAttrEx(this.graphics, this.sheetIndex, 196608, this.layer, styleAttrId, attr);
			}
		}

		int[] colorParams = this.buffer.colorParams;
		if (colorParams != null && colorParams[2] != 0) {
			// A colour type of 1 replaces colorParams[3] with a new range attribute. A null array
			// or type 0 falls back to white for the first label and black for later ones.
			if (colorParams[2] == 1) {
				colorParams[3] = ChartEditUtil.createRangeAttr(this.graphics, 1, -1);
			}

			AttrHelper.setIntAttrEx(this.graphics, this.sheetIndex, 196608, this.layer, colorAttrId, colorParams[3]);
		} else {
			AttrHelper.setIntAttrEx(this.graphics, this.sheetIndex, 196608, this.layer, colorAttrId,
					ChartEditUtil.createRangeAttr(this.graphics, 2, (index == 0 ? ConstantPool.paletteWhite : ConstantPool.paletteBlack).getRGB()));
		}

	}

	/**
	 * Skips 16 bytes, reads the option and style ints, and appends the style to styleList, with
	 * 65535 stored as 0. Then it jumps to the end of the record and returns option bit 0.
	 */
	private boolean readVisibleFlag() {
		short length = this.stream.readShort();
		int start = this.stream.available();
		this.stream.truncate(16);
		int options = this.stream.readInt();
		int style = this.stream.readInt();
		if (style == 65535) {
			style = 0;
		}

		this.context.styleList.add(style);
		this.stream.setFlags(start + length);
		return (options & 1) == 1;
	}

	/**
	 * The second short is stored negated under -132. Style flag bit 0 selects mode 1 (else 0), and
	 * bits 1 and 2 set inverted and reversed.
	 */
	private void readStyleRecord() {
		this.stream.truncate(2);
		int negated = -this.stream.readShort();
		short value = this.stream.readShort();
		short styleFlags = this.stream.readShort();
		this.mode = (styleFlags & 1) == 1 ? 1 : 0;
		this.inverted = (styleFlags & 2) == 2;
		this.reversed = (styleFlags & 4) == 4;
		AttrHelper.setIntAttrEx(this.graphics, this.sheetIndex, 196608, this.layer, -133, value);
		AttrHelper.setIntAttrEx(this.graphics, this.sheetIndex, 196608, this.layer, -132, negated);
	}

	/**
	 * Always selects mode 2; flag bits 0 and 1 become inverted and reversed.
	 */
	private void readMarkerRecord() {
		this.stream.truncate(2);
		this.mode = 2;
		short markerFlags = this.stream.readShort();
		this.inverted = (markerFlags & 1) == 1;
		this.reversed = (markerFlags & 2) == 2;
	}

	private void readFillRecord() {
		this.stream.truncate(2);
		short firstValue = this.stream.readShort();
		short secondValue = this.stream.readShort();
		short fillFlags = this.stream.readShort();
		// A second value of 0 gives mode 3 and stores only the first value (-126); any other value
		// gives mode 6 and stores both (-129 and -130).
		this.mode = secondValue == 0 ? 3 : 6;
		// Flag bit 1 sets 16422 on layer 58 and 16423 on layer 59.
		if (FileUtil2.isBitSet(fillFlags, 1)) {
			if (this.layer == 58) {
				AttrHelper.setAttrF(this.graphics, this.sheetIndex, 196608, 16422, 1);
			} else {
				AttrHelper.setAttrF(this.graphics, this.sheetIndex, 196608, 16423, 1);
			}
		}

		if (this.mode == 3) {
			AttrHelper.setIntAttrEx(this.graphics, this.sheetIndex, 196608, this.layer, -126, firstValue);
		}

		if (this.mode == 6) {
			AttrHelper.setIntAttrEx(this.graphics, this.sheetIndex, 196608, this.layer, -129, firstValue);
			AttrHelper.setIntAttrEx(this.graphics, this.sheetIndex, 196608, this.layer, -130, secondValue);
		}

	}

	/**
	 * Always selects mode 5; flag bits 0 and 1 become inverted and reversed.
	 */
	private void readPieRecord() {
		this.stream.truncate(2);
		short pieFlags = this.stream.readShort();
		this.mode = 5;
		this.inverted = (pieFlags & 1) == 1;
		this.reversed = (pieFlags & 2) == 2;
	}

	private void readDataPointRecord() {
		short length = this.stream.readShort();
		int start = this.stream.available();
		// kind is read here and consumed only by mode 3 in applyChartProperties, where 1 and 2
		// pick styles 2 and 5.
		this.kind = this.stream.readStatus();
		this.mode = 3;
		int sourceType = this.stream.readStatus();
		int valueType = this.stream.readInt();
		int intValue0 = this.stream.readInt();
		int intValue2 = this.stream.readInt();
		int extraValue1 = this.stream.readInt();
		int extraValue2 = this.stream.readInt();
		double doubleValue = this.stream.readDouble();
		// With sourceType 1 or valueType 3 no value is stored. Otherwise value types 0, 1 and 2
		// store the first int, the double or the third int, under 16418, 32683 and 16420 on layer
		// 58 and 16419, 32682 and 16421 on layer 59.
		if (sourceType != 1 && valueType != 3) {
			AttrHelper.setIntAttrEx(this.graphics, this.sheetIndex, 196608, this.layer, -114, valueType);
			if (this.layer == 58) {
				if (valueType == 0) {
					AttrHelper.setAttrF(this.graphics, this.sheetIndex, 196608, 16418, intValue0);
				} else if (valueType == 1) {
					ChartEditUtil.setChartObject(this.graphics, this.sheetIndex, 196608, 32683, doubleValue);
				} else if (valueType == 2) {
					AttrHelper.setAttrF(this.graphics, this.sheetIndex, 196608, 16420, intValue2);
				}
			} else if (valueType == 0) {
				AttrHelper.setAttrF(this.graphics, this.sheetIndex, 196608, 16419, intValue0);
			} else if (valueType == 1) {
				ChartEditUtil.setChartObject(this.graphics, this.sheetIndex, 196608, 32682, doubleValue);
			} else if (valueType == 2) {
				AttrHelper.setAttrF(this.graphics, this.sheetIndex, 196608, 16421, intValue2);
			}
		}

		// These two values are written whether or not the branch above stored anything.
		AttrHelper.setIntAttrEx(this.graphics, this.sheetIndex, 196608, this.layer, -113, extraValue1);
		AttrHelper.setIntAttrEx(this.graphics, this.sheetIndex, 196608, this.layer, -112, extraValue2);
		this.stream.setFlags(start + length);
	}

	/**
	 * Unlike most records here, the length is read as an int; only bit 0 of the first int is kept
	 * and stored under -460.
	 */
	private void readShadowRecord() {
		int length = this.stream.readInt();
		int start = this.stream.available();
		int shadow = this.stream.readInt() & 1;
		AttrHelper.setIntAttrEx(this.graphics, this.sheetIndex, 196608, this.layer, -460, shadow);
		this.stream.setFlags(start + length);
	}

	/**
	 * Flag bit 0 chooses mode 8 over 4. transparency and shape are only used when mode 8 survives
	 * to applyChartProperties.
	 */
	private void readAxisRecord() {
		this.stream.truncate(2);
		this.transparency = this.stream.readInt();
		this.shape = this.stream.readInt();
		short axisFlags = this.stream.readShort();
		this.mode = (axisFlags & 1) == 1 ? 8 : 4;
		this.smooth = FileUtil2.isBitSet(axisFlags, 1);
	}

	/**
	 * Selects mode 13; only bit 0 of the flags, stored as clockwise, is kept.
	 */
	private void readPlotAreaRecord() {
		this.mode = 13;
		int length = this.stream.readInt();
		int start = this.stream.available();
		int plotFlags = this.stream.readInt();
		this.clockwise = FileUtil2.isBitSet(plotFlags, 0);
		this.stream.setFlags(start + length);
	}

	/**
	 * hasExtra tells applyChartProperties to apply rotation, elevation, distance, depth and gap.
	 * Elevation is read as a short, so it can be negative for the -90..90 check.
	 */
	private void readViewRecord() {
		this.hasExtra = true;
		int length = this.stream.readInt();
		int start = this.stream.available();
		this.rotation = this.stream.readInt();
		this.elevation = this.stream.readShort();
		this.depthPercent = this.stream.readInt();
		this.gapDepth = this.stream.readInt();
		this.distance = this.stream.readInt();
		this.stream.truncate(2);
		int viewFlags = this.stream.readInt();
		if (FileUtil2.isBitSet(viewFlags, 2)) {
			this.optionFlags |= 1;
		}

		if (!FileUtil2.isBitSet(viewFlags, 0)) {
			this.optionFlags |= 2;
		}

		if (!FileUtil2.isBitSet(viewFlags, 1)) {
			this.optionFlags |= 4;
		}

		this.stream.setFlags(start + length);
	}

	private void readLayoutRecord() {
		short length = this.stream.readShort();
		int start = this.stream.available();
		this.stream.truncate(8);
		// Both sizes are unsigned values divided by 4000, e.g. 200 gives 0.05; left and top below
		// use the same scale.
		float width = (float) this.stream.readUnsignedByte() / 4000.0F;
		float height = (float) this.stream.readUnsignedByte() / 4000.0F;
		int layoutMode = this.stream.readStatus();
		this.stream.truncate(1);
		short layoutFlags = this.stream.readShort();
		this.stream.setFlags(start + length);
		int textFlags = 15;
		int autoFlags = 0;
		int outlineFlags = 1;
		float left = 0.0F;
		float top = 0.0F;
		int hasSize = 1;
		short recordType;
		// Nested records are read until 4148: 4133 goes to the style handler, 4146 to the text
		// parser, 4175 gives the position, and any other type is skipped by its length.
		do {
			recordType = this.stream.readShort();
			if (recordType == 4133) {
				this.context.styleHandler.parse(3);
			} else if (recordType != 4146) {
				if (recordType != 4175) {
					this.stream.truncate(this.stream.readShort());
				} else {
					int posLength = this.stream.readInt();
					int posStart = this.stream.available();
					this.stream.truncate(2);
					// autoFlags bit 0 comes from a position mode of 2, and bit 1 from text flag
					// bit 0.
					autoFlags |= this.stream.readInt() == 2 ? 1 : 0;
					left = (float) this.stream.readUnsignedByte() / 4000.0F;
					top = (float) this.stream.readUnsignedByte() / 4000.0F;
					int posWidth = this.stream.readUnsignedByte();
					int posHeight = this.stream.readUnsignedByte();
					// A zero width or height in the position record turns off writing of the size.
					hasSize = posWidth != 0 && posHeight != 0 ? 1 : 0;
					this.stream.setFlags(posStart + posLength);
				}
			} else {
				textFlags = this.buffer.parseTextRecords(false);
				autoFlags |= FileUtil2.isBitSet(textFlags, 0) ? 2 : 0;
				if (this.buffer.hasOutline) {
					outlineFlags |= 2;
				}

				this.buffer.applyProperties(458752, -1, 27, this.buffer.styleFlags);
				this.buffer.applyOutline(458752, -1, 19, this.buffer.colorParams);
				if (this.buffer.hasOutline) {
					AttrHelper.setIntAttrDefault(this.graphics, this.sheetIndex, 458752, -185,
							AttrHelper.getIntAttr(this.graphics, this.sheetIndex, 268435497, -185) | 2);
				}
			}
		} while (recordType != 4148);

		boolean positioned;
		// Position is left unset when layoutMode isn't 7, layoutFlags bit 0 is set and either auto
		// bit is on. Otherwise left and top are stored when both are non-negative.
		if (layoutMode != 7 && (layoutMode == 7 || (layoutFlags & 1) == 1) && autoFlags != 0) {
			positioned = false;
		} else {
			if (left >= 0.0F && top >= 0.0F) {
				AttrHelper.setFloatAttr(this.graphics, this.sheetIndex, 458752, 16221, left);
				AttrHelper.setFloatAttr(this.graphics, this.sheetIndex, 458752, 16222, top);
				positioned = true;
			} else {
				positioned = false;
			}

			// A size is written only with a stored position, a nonzero position size, positive
			// sizes and text flag bit 0 clear.
			if (positioned && hasSize != 0 && width > 0.0F && height > 0.0F && !FileUtil2.isBitSet(textFlags, 0)) {
				AttrHelper.setFloatAttr(this.graphics, this.sheetIndex, 458752, 16223, width);
				AttrHelper.setFloatAttr(this.graphics, this.sheetIndex, 458752, 16224, height);
			}
		}

		// Layout flag bit 4 clear sets 16225 to 0; when it is set the attribute is left as it was.
		if (!FileUtil2.isBitSet(layoutFlags, 4)) {
			AttrHelper.setAttrF(this.graphics, this.sheetIndex, 458752, 16225, 0);
		}

		short placement;
		// Layout modes 0, 1, 2 and 4 map to placements 1, 2, 3 and 5; every other mode maps to 4.
		if (layoutMode == 0) {
			placement = 1;
		} else if (layoutMode == 1) {
			placement = 2;
		} else if (layoutMode == 2) {
			placement = 3;
		} else if (layoutMode == 4) {
			placement = 5;
		} else {
			placement = 4;
		}

		AttrHelper.setAttrF(this.graphics, this.sheetIndex, 458752, -185, outlineFlags);
		if (positioned) {
			// A stored position overrides the mapped placement with -1.
			placement = -1;
		}

		AttrHelper.setAttrF(this.graphics, this.sheetIndex, 458752, 16220, placement);
		this.context.flagBits |= 8;
	}

	/**
	 * Skips the body of the current record and peeks at the next type; only 4147 starts the nested
	 * loop below, which runs until 4148.
	 */
	private void readSeriesRecord() {
		this.stream.truncate(this.stream.readShort());
		if (this.stream.readShort() != 4147) {
			// not a nested block: step back over the record type just read
			this.stream.setFlags(this.stream.available() - 2);
		} else {
			this.stream.truncate(this.stream.readShort());
			// Each nested block starts with fresh flags, so only the last block of a group reaches
			// applyChartProperties.
			this.flags = new boolean[3];

			short recordType;
			do {
				recordType = this.stream.readShort();
				short recordLength;
				if (recordType == 4103) {
					this.buffer.readFrameStyle();
					// flags[0] is set when the frame style isn't 1. In mode 4 with flags[0] still
					// false, the position moves back 4 bytes to re-read the record's last int,
					// whose bit 0 can also set it.
					this.flags[0] |= this.buffer.styleFlags[0] != 1;
					if (this.mode == 4 && !this.flags[0]) {
						this.stream.setFlags(this.stream.available() - 4);
						int frameFlags = this.stream.readInt();
						this.stream.truncate(2);
						if ((frameFlags & 1) == 1) {
							this.flags[0] = true;
						}
					}
				} else if (recordType != 4105) {
					if (recordType != 4107) {
						if (recordType != 4108) {
							if (recordType != 4189) {
								if (recordType != 4198) {
									// 4198 and unknown types are skipped the same way, by their
									// length.
									this.stream.truncate(this.stream.readShort());
								} else {
									this.stream.truncate(this.stream.readShort());
								}
							} else {
								recordLength = this.stream.readShort();
								int start = this.stream.available();
								short seriesFlags = this.stream.readShort();
								// Bit 0 also sets hasError, and bit 1 sets hasBorder, which case 8
								// uses to choose its style.
								this.flags[0] |= (seriesFlags & 1) == 1;
								this.stream.setFlags(start + recordLength);
								if (FileUtil2.isBitSet(seriesFlags, 0)) {
									this.hasError = true;
								}

								if (FileUtil2.isBitSet(seriesFlags, 1)) {
									this.hasBorder = true;
								}
							}
						} else {
							recordLength = this.stream.readShort();
							int start = this.stream.available();
							this.context.fillMask = this.stream.readShort();
							this.stream.setFlags(start + recordLength);
						}
					} else {
						recordLength = this.stream.readShort();
						int start = this.stream.available();
						// pendingOffset is kept even when it is 0, but only a positive value sets
						// flags[1].
						this.pendingOffset = this.stream.readShort();
						this.flags[1] = this.pendingOffset > 0;
						this.stream.setFlags(start + recordLength);
					}
				} else {
					this.buffer.readBorderStyle(-1);
					int[] lineParams = this.buffer.lineParams;
					// The fill attribute built from the border style goes to
					// context.defaultColorIndex; flags[2] records a fill type other than 1.
					this.context.defaultColorIndex = ChartEditUtil.createFillAttr(this.graphics, lineParams[0], lineParams[1], lineParams[2], lineParams[3],
							lineParams[4], lineParams[5], lineParams[6]);
					this.flags[2] = lineParams[0] != 1;
				}
			} while (recordType != 4148);

		}
	}

	protected void parse() {
		// The visible flag is written as 1 or 0 here; applyChartProperties writes 1 again when it
		// is true.
		boolean visible = this.readVisibleFlag();
		if (visible) {
			AttrHelper.setIntAttrEx(this.graphics, this.sheetIndex, 196608, this.layer, -458, 1);
		} else {
			AttrHelper.setIntAttrEx(this.graphics, this.sheetIndex, 196608, this.layer, -458, 0);
		}

		// fillRole holds the last 4124 value for later 4103 records. blockStart pairs with
		// blockLength, and labelIndex counts 4157 records.
		int fillRole = -1;
		int blockStart = -1;
		boolean defaultTextSeen = false;
		int labelIndex = 0;
		// length of the block announced by record 2129, -1 when none is pending
		int blockLength = -1;

		short recordType;
		do {
			recordType = this.stream.readShort();
			// After a 2129 header, the next 2155, 4132, 4133 or unhandled record jumps to
			// blockStart + blockLength and clears the pending length.
			if (recordType == 2129) {
				blockLength = this.stream.readShort();
				blockStart = this.stream.available();
				this.stream.truncate(4);
			} else if (recordType == 2155) {
				int nameLength = this.stream.readShort();
				if (blockLength != -1) {
					this.stream.truncate(2);
					this.context.borderMask = this.stream.readStatus();
					this.stream.truncate(3);
					// 16 bytes of the length are fixed fields and one more is the width byte. With
					// width byte 1 the rest is halved into a character count, e.g. 27 becomes 11,
					// then 10, then 5 characters.
					nameLength -= 16;
					if (nameLength != 0) {
						--nameLength;
						int highByte = this.stream.readByte();
						this.context.fontName = this.stream.readStringAt(highByte == 1 ? nameLength / 2 : nameLength, highByte);
					}

					this.stream.setFlags(blockLength + blockStart);
					blockLength = -1;
				} else {
					// Without a pending 2129 block, the border mask is 12 bytes further in, and
					// the stream is not moved to the record's end afterwards.
					this.stream.truncate(12);
					this.context.borderMask = this.stream.readStatus();
					this.stream.truncate(3);
					nameLength -= 16;
					if (nameLength != 0) {
						--nameLength;
						int highByte = this.stream.readByte();
						this.context.fontName = this.stream.readStringAt(highByte == 1 ? nameLength / 2 : nameLength, highByte);
					}
				}
				// The space the writer adds after ",", ";" and "." is dropped, as StyleHandler.readLabel does.
				String separator = this.context.fontName;
				if (separator != null && separator.length() == 2 && ",;.".indexOf(separator.charAt(0)) >= 0 && separator.charAt(1) == ' ') {
					this.context.fontName = separator.substring(0, 1);
				}

				// defaultTextSeen is set only by 4132 and reset by 2155 and 4117. It controls
				// whether the next 4133 is parsed fully or only has alignMask read and is then
				// skipped.
				defaultTextSeen = false;
			} else if (recordType == 4117) {
				this.readLayoutRecord();
				defaultTextSeen = false;
			} else if (recordType == 4154) {
				this.readViewRecord();
			} else if (recordType == 4193) {
				this.readDataPointRecord();
			} else if (recordType == 4102) {
				this.readSeriesRecord();
			} else if (recordType == 4103) {
				this.writeFillColor(fillRole);
			} else if (recordType == 4132) {
				++this.context.spanCount;
				if (blockLength != -1) {
					this.stream.setFlags(blockLength + blockStart);
					blockLength = -1;
				} else {
					this.stream.truncate(this.stream.readShort());
				}

				defaultTextSeen = true;
			} else if (recordType == 4133) {
				if (!defaultTextSeen) {
					this.context.styleHandler.parse(11);
				} else {
					int position = this.stream.available();
					// alignMask is read 26 bytes in, and the position is restored before the
					// record is skipped as a group or as one record.
					this.stream.truncate(26);
					this.context.alignMask = this.stream.readShort();
					this.stream.setFlags(position);
					if (blockLength == -1) {
						this.buffer.skipGroup(true);
					} else {
						this.buffer.skipRecords(1);
						blockLength = -1;
					}
				}
			} else {
				switch (recordType) {
					case 4119:
						this.readStyleRecord();
						break;
					case 4120:
						this.readMarkerRecord();
						break;
					case 4121:
						this.readFillRecord();
						break;
					case 4122:
						this.readPieRecord();
						break;
					case 4123:
						this.readAxisRecord();
						break;
					// Record 4124 only stores the role; the following 4103 record uses it in
					// writeFillColor.
					case 4124:
						this.stream.truncate(2);
						fillRole = this.stream.readInt();
						break;
					case 4157:
						this.writeLabelRecord(labelIndex);
						++labelIndex;
						break;
					// 4158 and 4160 both select mode 7, with styleCode 1 and 2; case 7 of
					// applyChartProperties may reset 1 to 0.
					case 4158:
						this.mode = 7;
						this.styleCode = 1;
						this.readShadowRecord();
						break;
					case 4159:
						this.readPlotAreaRecord();
						break;
					case 4160:
						this.mode = 7;
						this.styleCode = 2;
						this.readShadowRecord();
						break;
					default:
						// A pending 2129 block is skipped as a whole; otherwise the record is
						// skipped by its own length.
						if (blockLength != -1) {
							this.stream.setFlags(blockLength + blockStart);
							blockLength = -1;
						} else {
							this.stream.truncate(this.stream.readShort());
						}
				}
			}
		} while (recordType != 4148);

		// Runs once, after 4148, so the type code reflects the last mode-setting record and the
		// last series block.
		this.applyChartProperties(visible);
	}
}
