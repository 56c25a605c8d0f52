/*
 * Reads one chart sheet from a record stream into the attributes of a DoorsRecord, under index
 * currentIndex, and into the SheetView that shows it. load() runs the steps in stream order:
 * readPreamble reads up to record 4098 (page setup, header and footer, palette, hidden rows and
 * columns, and cell values in mode 2), readRecords reads chart records up to 4148, applyCellStyles
 * turns the collected style fields into attributes, applyChartData reads series numbers and labels
 * up to record 10, and applyDisplayState writes the remaining flags. The protected fields are only
 * reset and read in this class; the parsers built with a reference to this loader receive that
 * reference. load() reads this.model in several steps, so setModel must come first.
 */
package emo.fc.chart;

import com.android.a.a.ae;

import emo.i.build.DataStream;
import emo.book.model.SheetView;
import emo.book.model.TableCursor;
import emo.editor.control.EditableObject;
import emo.chart.attr.ChartEditUtil;
import emo.chart.edit.ArrayUtil;
import emo.chart.pie.ChartUtils;
import emo.commonkit.AttrHelper;
import emo.commonkit.CellCache;
import emo.commonkit.ConstantPool;
import emo.commonkit.format.FormatTypeResolver;
import emo.style.IntArrayList;
import emo.style.TextStyle;
import emo.attr.LinkAttr;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.d.formula.FormulaConstants;
import emo.fc.convert.RecordStreamParser;
import emo.fc.convert.ShapeUtil;
import emo.fc.biff.WorkbookLoader;
import emo.fc.biff.NumberFormatHelper;
import emo.fc.biff.SheetRecordLoader;
import emo.fc.util.FileUtil;
import emo.fc.compound.VbaExtractor;
import emo.main.MainControl;
import emo.ole.convert.PageSettings;
import emo.ole.convert.UnitConverter;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An instance serves a single load(), because releaseResources drops the text converter, the
 * parsers and the model, and resetFields does not rebuild the converter.
 */
public class SheetLoader {

	/**
	 * Gives the page settings, the row, column and sheet counts, and takes hidden rows and columns
	 * and, in mode 2, cell values.
	 */
	private SheetView book;
	private DataStream dataStream;
	
	/**
	 * Receives every chart attribute through AttrHelper, each keyed by currentIndex.
	 */
	private DoorsRecord xls;	

	/**
	 * Stays -1 until the first record 236; it then holds the position two bytes before that
	 * record's body, where its length sits.
	 */
	private int offset = -1;	
	private int currentIndex;

	/**
	 * Chooses branches throughout: mode 0 clears the stored size, modes 1 and 3 store page setup,
	 * header, footer and shapes, and mode 2 writes cell values and hides rows and columns.
	 */
	private int mode;
	/**
	 * Gets one bound[3] key for each bound that applyScales scales, in reverse order of the
	 * bounds.
	 */
	protected IntArrayList tempList;
	/**
	 * Each entry holds the four ints readShapeRecord reads: applyScales compares [0] and [1] with
	 * the target size, starts from [2] and keys the result by [3].
	 */
	private Vector<int[]> bounds;
	/**
	 * Maps a bound's key to its scale after the division by 20 in applyScales.
	 */
	protected Hashtable<Integer, Float> scaleMap;

	/**
	 * The fields from here to defaultColorIndex are reset in resetFields and read by
	 * applyCellStyles, applyChartData and readRecords.
	 */
	protected IntArrayList dataList;
	protected IntArrayList styleList;
	/**
	 * alignMask, borderMask and fillMask are -1 when unset; applyCellStyles combines whichever are
	 * set into the value stored under 31/-134.
	 */
	protected int alignMask;
	/**
	 * Any count above 1 adds bit 0x20 to the value applyCellStyles stores.
	 */
	protected int spanCount;
	protected String fontName;
	protected int borderMask;
	protected int fillMask;
	/**
	 * Starts at 1; readFlags may flip bit 0 and set bit 2, readFrameRecord sets bit 4,
	 * applyDisplayState sets 0x100 and then stores the whole value under -197.
	 */
	protected int flagBits;
	/**
	 * applyCellStyles tests bit 0 (default line attribute, no colour border) and bit 1 (attribute
	 * -163 on the fill).
	 */
	protected int protectFlags;
	/**
	 * When not -1, applyCellStyles writes it under 30 for series with sub-type 4/0 whose status
	 * slot is -3.
	 */
	protected int defaultColorIndex;

	/**
	 * Supplies colorPalette, resourceStrings and resolveFontName; set by setModel and dropped at
	 * the end of load.
	 */
	protected WorkbookLoader model;
	/**
	 * Built at the first 4099 record or, if a 4132 record comes first, by handleStyleRecord.
	 */
	protected StyleHandler styleHandler;
	/**
	 * Built at the first 4099 record and reset on each later one; null when the stream has none,
	 * which makes the apply steps take their short paths.
	 */
	protected ChartRecordParser2 sheetState;
	/**
	 * Only the six-argument constructor sets it; without it the VBA bytes read in applyChartData
	 * are not written anywhere.
	 */
	private DoorsDocument doc;

	/**
	 * header and footer stay null except in modes 1 and 3 when the record body is longer than 3.
	 */
	private String header = null;
	private String footer = null;
	private TextStyleConverter context;

	/**
	 * Filled only by record 2150 in modes 1 and 3 and only when parsing does not throw.
	 */
	private EditableObject[] shapes = null;
	/**
	 * Defaults to 1 and is overwritten by record 161 in modes 1 and 3.
	 */
	private int viewMode = 1;

	
	/**
	 * createContext is overridable and runs here inside the constructor, so an override runs
	 * before a subclass's own field initialisers.
	 */
	public SheetLoader(DataStream dis, SheetView book, DoorsRecord xls, int index, int mode) {
		this.dataStream = dis;
		this.book = book;
		this.currentIndex = index;
		this.mode = mode;
		this.xls = xls;

		// createContext already assigns this.context; this line stores the same object again.
		this.context = createContext(this.dataStream, this.xls, index);
	}

	
	/**
	 * Same as the five-argument constructor, and also keeps doc so applyChartData can hand VBA
	 * data on.
	 */
	public SheetLoader(DataStream dis, SheetView book, DoorsRecord xls, int index, int mode, DoorsDocument doc) {
		this.dataStream = dis;
		this.book = book;
		this.currentIndex = index;
		this.mode = mode;
		this.xls = xls;
		this.doc = doc;

		this.context = createContext(this.dataStream, this.xls, index);
	}


	
	/**
	 * Fills tempList and scaleMap from bounds; a non-positive target makes it fall back to the
	 * size stored under 16197/16198, which readRecords and readPreamble write before calling.
	 * Example: target 2060 by 1030, bound {8000, 4000, 20, k}: each ratio is 2060/1.03*20/8000 = 5
	 * and 1030/1.03*20/4000 = 5, so scale is 20*5/20 = 5 under key k.
	 */
	private void applyScales(int targetWidth, int targetHeight) {

		// Nothing to do in mode 2 or before any shape record; bounds is also null once
		// releaseResources has run.
		if (this.mode == 2 || this.bounds == null || this.bounds.size() <= 0) {
			return;
		}

		if (targetWidth <= 0 || targetHeight <= 0) {
			targetWidth = AttrHelper.getIntAttrFlag(this.xls, this.currentIndex, 196608, 16197, false);
			targetHeight = AttrHelper.getIntAttrFlag(this.xls, this.currentIndex, 196608, 16198, false);
		}

		float scale;
		// When no usable size is known, each bound keeps its own base bound[2].
		boolean useOriginalSize = targetWidth <= 0 || targetHeight <= 0;

		// Walks from the last bound to the first, so tempList ends in reverse order of the shape
		// records.
		for (int i = this.bounds.size(); i > 0; ) {
			int[] bound = this.bounds.elementAt(--i);
			scale = 1f;

			if (useOriginalSize) {
				scale = bound[2];
			} else {
				// Bounds wider or taller than 20479 keep their base scale instead of being fitted.
				if (bound[0] > 20479 || bound[1] > 20479) {
					scale *= bound[2];
				} else {
					// The smaller of the two ratios wins so the shape fits both ways; a zero
					// dimension gives an infinite float ratio, which the range check below turns
					// into 1.
					float widthRatio = targetWidth / 1.03f * 20f / bound[0];
					float heightRatio = targetHeight / 1.03f * 20f / bound[1];
					float ratio = widthRatio < heightRatio ? widthRatio : heightRatio;
					// A zero ratio leaves the bound out of both tempList and scaleMap.
					if (ratio == 0) {
						continue;
					} else if (ratio > 10f || ratio < 0.1) {
						ratio = 1f;
					}
					scale = bound[2] * ratio;
				}
			}

			// Every path divides by 20 here, including the unscaled one.
			scale = scale / 20f;
			tempList.append(bound[3]);
			scaleMap.put(bound[3], Float.valueOf(scale));
		}
	}

	
	/**
	 * Reads chart records until a 4148 that ends the chart; scaleFlag is readPreamble's result and
	 * is only passed on to the parser in mode 2.
	 */
	private void readRecords(boolean scaleFlag) {
		boolean decodeFlag = false;
		// Stays -1 except after a 160 or 2129 record, and survives records 4164, 4161, 4132, 4133,
		// 4099 and 4146, so a later 4148 still closes that block.
		int blockLength = -1;
		boolean textParsed = false;
		int code;
		
		// Record codes here come from readInt, unlike applyChartData, which reads them with
		// readShort.
		do {
			code = this.dataStream.readInt();
			switch (code) {
			// The record keeps its end position so the stream is put right after it whatever was
			// read.
			case 160: {
				blockLength = this.dataStream.readInt();
				int end = this.dataStream.available();
				// A ratio below 0.1 or above 4 falls back to 1; for example 3/2 gives 1.5 and 9/2
				// gives 1.
				float scale = (float) this.dataStream.readInt() / this.dataStream.readInt();
				if (scale < 0.1 || scale > 4f) {
					scale = 1.0f;
				}
				PageSettings pageSetup = this.book.getPageSettings();
				int pageMode = this.mode;
				// The printable area is paper size minus both margins; when either side is not
				// positive, nothing is stored.
				if (pageMode == 1 && pageSetup != null) {
					double pageWidth = pageSetup.getPaperWidth() - pageSetup.getLeftMargin() - pageSetup.getRightMargin();
					double pageHeight = pageSetup.getPaperHeight() - pageSetup.getTopMargin() - pageSetup.getBottomMargin();

					if (pageWidth > 0 && pageHeight > 0) {
						ae rect = new ae();
						double factor = scale;
						// rect's c and d are stored as the size when both are positive; otherwise
						// both keys get -1.
						rect.b(0.0, 0.0, pageWidth * factor, pageHeight * factor);
						if (rect.c > 0 && rect.d > 0) {
							AttrHelper.setAttrF(this.xls, this.currentIndex, 196608, 16197, rect.c);
							AttrHelper.setAttrF(this.xls, this.currentIndex, 196608, 16198, rect.d);
						} else {
							AttrHelper.setAttrF(this.xls, this.currentIndex, 196608, 16197, -1);
							AttrHelper.setAttrF(this.xls, this.currentIndex, 196608, 16198, -1);
						}
					}
				} else if ((pageMode == 2 || pageMode == 3) && scale != 1f) {
					// In modes 2 and 3 the stored size is multiplied by the scale and truncated;
					// for example 300 by 200 at scale 1.5 becomes 450 by 300.
					int width = AttrHelper.getIntAttrNoDefault(this.xls, this.currentIndex, 196608, 16197);
					int height = AttrHelper.getIntAttrNoDefault(this.xls, this.currentIndex, 196608, 16198);
					AttrHelper.setAttrF(this.xls, this.currentIndex, 196608, 16197, (int) (width * scale));
					AttrHelper.setAttrF(this.xls, this.currentIndex, 196608, 16198, (int) (height * scale));
				}

				// applyScales gets -1 on purpose so it reads the size written just above; this
				// order matters.
				if (this.mode != 0) {
					this.applyScales(-1, -1);
					this.context.setScale(scale);
				}

				// Seeks to the end of the 160 record even when fewer bytes were read.
				this.dataStream.setFlags(end + blockLength);
				break;
			}
			// Only the length is read and 4 bytes skipped; the length then decides how the closing
			// 4148 is handled.
			case 2129:
				blockLength = this.dataStream.readShort();
				this.dataStream.truncate(4);
				break;
			// The flag it returns applies to every later 4161 record; a 4161 before any 4164 is
			// decoded with false.
			case 4164:
				decodeFlag = this.readFlags();
				if (this.sheetState != null) {
					this.styleHandler.setMapping(this.sheetState.getKeyList()); // choice: applyList read as StyleHandler's one IntArrayList setter
				}
				break;
			case 4161:
				new RecordDecoder(this.dataStream, this.xls, this.currentIndex, this).parseRecords(decodeFlag);
				break;
			case 4195:
				this.readFrameRecord();
				blockLength = -1;
				break;
			// handleStyleRecord also creates styleHandler if no 4099 came before.
			case 4132:
				this.handleStyleRecord();
				break;
			// Needs styleHandler to exist from an earlier 4099 or 4132 record.
			case 4133:
				styleHandler.parse(1);
				break;
			// The first 4099 builds the parser and a new style handler bound to it; later ones
			// reuse the parser after reset, keeping the same handler.
			case 4099:
				if (sheetState == null) {
					int modeTemp = this.mode;
					// Bit 0x10000 is added to the mode passed to the parser only in mode 2 with
					// scaleFlag set.
					if (modeTemp == 2 && scaleFlag) {
						modeTemp = modeTemp | 0x10000;
					}
					sheetState = new ChartRecordParser2(this.dataStream, xls, currentIndex, modeTemp, this);
					styleHandler = new StyleHandler(dataStream, xls, sheetState, currentIndex, mode, this);
				} else {
					sheetState.reset();
				}
				sheetState.parseRecords();
				break;
			case 4148:
				// A closing 4148 whose saved length is 6 skips no bytes; any other saved length
				// skips the length read next.
				if (blockLength != -1) {
					if (blockLength != 6) {
						this.dataStream.truncate(this.dataStream.readShort());
					}
					// this end record closes the block read before it, not the chart
					code = 0;
				} else {
					this.dataStream.truncate(this.dataStream.readShort());
				}
				blockLength = -1;
				break;
			// Text records are parsed, then three bits join the stored -199 value; for example
			// stored 0 with colorParams[2] = 1, an outline and colorParams[0] = 0 gives 3.
			case 4146: {
				context.parseTextRecords(false);
				int[] attrset = context.colorParams;
				int border = AttrHelper.getIntAttr(this.xls, this.currentIndex, 196608, -199);

				if (attrset[2] == 1) {
					border = border | 1;
				}
				if (context.hasOutline) {
					border = border | 2;
				}
				if (attrset[0] == 1) {
					border = border | 4;
				}
				// Stored before applyProperties and applyOutline, which read the converter's state
				// from the same parse.
				AttrHelper.setIntAttrDefault(this.xls, this.currentIndex, 196608, -199, border);

				this.context.applyProperties(196608, -1, 27, context.styleFlags);
				this.context.applyOutline(196608, -1, 19, attrset);
				textParsed = true;
				break;
			}
			// Skips a whole group through the converter and clears the saved block length.
			case 4102:
				this.context.skipGroup(true);
				blockLength = -1;
				break;

			// Unknown records are skipped by their short length.
			default:
				this.dataStream.truncate(this.dataStream.readShort());
				blockLength = -1;
				break;
			}
		} while (code != 4148);

		// Without any 4146 record, both default text attributes are written here so they are never
		// left unset.
		if (!textParsed) {
			AttrHelper.setIntAttrEx(this.xls, this.currentIndex, 196608, 27, -155, 1);
			AttrHelper.setIntAttrEx(this.xls, this.currentIndex, 196608, 19, -210, 1);
		}
	}

	
	/**
	 * keyList holds triples (code, offset, series); each triple with the target code and series
	 * turns that offset into NaN in place, and the same array is returned. Example: keyList [1, 2,
	 * 5], seriesIndex 5, targetCode 1 sets values[2] to NaN; offsets at or past the end are
	 * ignored.
	 */
	private double[] clearMatchingValues(double[] values, IntArrayList keyList, int seriesIndex, int targetCode) {
		if (keyList == null || keyList.size() == 0) {
			return values;
		}
		int valueLen = values == null ? 0 : values.length;
		
		// size is taken once, so the list is read in steps of three up to that size.
		for (int i = 0, size = keyList.size(); i < size; i += 3) {
			if (keyList.get(i) == targetCode && keyList.get(i + 2) == seriesIndex) {
				int offset = keyList.get(i + 1);
				if (offset < valueLen) {
					values[offset] = Double.NaN;
				}
			}
		}
		return values;
	}

	
	/**
	 * Builds exactly length labels, using "" for missing keys, and returns null when the map is
	 * empty.
	 */
	private String[] toStringArray(IntHashtable2 map, int length) {
		if (map == null || map.size() == 0) {
			return null;
		}
		// Only keys below the map's own size are looked up; keys at or above it leave their slots
		// empty. Example: keys {0, 1, 2} with length 5 gives three labels and then two "".
		int len = map.size();
		// Values are cast to String, so the map must hold only strings.
		if (len >= length) {
			String[] labels = new String[length];
			for (int i = 0; i < length; i++) {
				Object label = map.get(i);
				labels[i] = label == null ? "" : (String) label;
			}
			return labels;
		} else {
			String[] labels = new String[length];
			for (int i = 0; i < len; i++) {
				Object label = map.get(i);
				labels[i] = label == null ? "" : (String) label;
			}
			for (int i = len; i < length; i++) {
				labels[i] = "";
			}
			return labels;
		}
	}

	/**
	 * Runs after applyChartData, since the chart type and the row flag are taken from the series
	 * already loaded.
	 */
	private void applyDisplayState(boolean scaleFlag) {
		ChartEditUtil.adjustChartSubType(this.xls, this.currentIndex); // choice: the same first-commit call as ChartXmlReader:516 (normalizeChartType after the chart is loaded), settled there onto adjustChartSubType (chart type 16209 from the loaded series)
		if (ArrayUtil.isSeriesInRows(this.xls, this.currentIndex)) { // choice: bit 8 of -197 is the by-row flag (VChart.chartIsRow), as at the twin UOF loader
			this.flagBits = this.flagBits | 0x100;
		}

		// extraList holds groups of four: target index, a flag whose value 1 writes -181 as 0, and
		// two attributes where -1 means none.
		IntArrayList extraList = this.sheetState == null ? null : this.sheetState.getExtraList();
		if (extraList != null) {
			for (int i = 0, count = extraList.size(); i < count; i += 4) {
				int targetIndex = extraList.get(i);
				int dateValue = extraList.get(i + 1);
				int objectAttr = extraList.get(i + 2);
				int selectAttr = extraList.get(i + 3);
				// Targets at 65535 or above write all three attributes in the 524288 group.
				boolean isPanelSheet = targetIndex >= 65535;
				
				if (isPanelSheet) {
					
					if (dateValue == 1) {
						AttrHelper.setIntAttrWithIndex(this.xls, this.currentIndex, 524288, targetIndex, -181, 0);
					}
					if (objectAttr != -1) {
						AttrHelper.setIntAttrWithIndex(this.xls, this.currentIndex, 524288, targetIndex, -183, objectAttr);
					}
					if (selectAttr != -1) {
						AttrHelper.setIntAttrWithIndex(this.xls, this.currentIndex, 524288, targetIndex, 10, selectAttr);
					}
				} else {
					// For series targets, those whose 16243 value has 3 or 6 in its upper 16 bits
					// are skipped; -181 goes to the 655360 group while -183 and 10 still go to
					// 524288.
					int definedIndex = AttrHelper.getIntAttrG(this.xls, this.currentIndex, 655360, targetIndex, 16243);
					int panelIndex = definedIndex >>> 16;
					if (panelIndex == 3 
							|| panelIndex == 6) {
						continue;
					}
					if (dateValue == 1) {
						AttrHelper.setIntAttrWithIndex(this.xls, this.currentIndex, 655360, targetIndex, -181, 0);
					}
					if (objectAttr != -1) {
						AttrHelper.setIntAttrWithIndex(this.xls, this.currentIndex, 524288, targetIndex, -183, objectAttr);
					}
					if (selectAttr != -1) {
						AttrHelper.setIntAttrWithIndex(this.xls, this.currentIndex, 524288, targetIndex, 10, selectAttr);
					}
				}
			}
		}
		
		// Written after the row bit above so the stored value includes it.
		AttrHelper.setIntAttrDefault(this.xls, this.currentIndex, 196608, -197, this.flagBits);
		
		// Mode 0 always ends with the stored size cleared to -1, whatever the stream held.
		if (this.mode == 0) {
			AttrHelper.setAttrF(this.xls, this.currentIndex, 196608, 16197, -1);
			AttrHelper.setAttrF(this.xls, this.currentIndex, 196608, 16198, -1);
		} else if (this.mode == 2) {
			if (scaleFlag) {
				// With scaleFlag, rows from the book's row count up to countRows inclusive are
				// hidden; without it the same countRows bound is used for columns.
				int empty = this.book.getRowCount();
				int allCount = AttrHelper.countRows(this.xls, this.currentIndex);
				for (int i = empty; i <= allCount; i++) {
					this.book.setRowHiddenEdit(i, true);
				}
			} else {
				int empty = this.book.getColumnCount();
				int allCount = AttrHelper.countRows(this.xls, this.currentIndex);
				for (int i = empty; i <= allCount; i++) {
					this.book.setHeaderHiddenDefault(i, true);
				}
			}
		}

		
		// The parser packs a series in the upper 16 bits and a value in the lower 16; for example
		// 0x00030002 checks -180 of series 3 and stores 2.
		int mergeIndex = this.sheetState == null ? -1 : this.sheetState.getOutputIndex();
		if (mergeIndex != -1) {
			int key;
			// A -180 of 0 on that series picks key 16425, anything else 16424.
			if (AttrHelper.getIntAttrAltFlag(this.xls, this.currentIndex, 655360, mergeIndex >> 16, -180, 
					false) == 0) {
				key = 16425;
			} else {
				key = 16424;
			}
			AttrHelper.setAttrF(this.xls, this.currentIndex, 196608, key, 
					mergeIndex & 0x0000FFFF);
		}
	}

	/**
	 * Returns null for an empty map; otherwise every key from 0 to length-1 is looked up, missing
	 * ones becoming NaN, and values must be Double.
	 */
	private double[] toDoubleArray(IntHashtable2 map, int length) {
		int len = 0;
		if (map != null) {
			len = map.size();
		}
		if (len <= 0) {
			return null;
		}
		double[] values = new double[length];
		for (int i = 0; i < length; i++) {
			Object value = map.get(i);
			if (value == null) {
				values[i] = Double.NaN;
			} else {
				values[i] = ((Double) value).doubleValue();
			}
		}
		return values;
	}

	/**
	 * Runs at the start of each load, so the collections are fresh and the masks read as unset
	 * until a parser fills them.
	 */
	private void resetFields() {
		bounds = new Vector<int[]>();
		tempList = new IntArrayList();
		scaleMap = new Hashtable<Integer, Float>();
		dataList = new IntArrayList();
		styleList = new IntArrayList();
		alignMask = -1;
		spanCount = -1;
		fontName = null;
		borderMask = -1;
		fillMask = -1;
		// Starts with bit 0 set; readFlags may flip it off.
		flagBits = 1;
		protectFlags = 0;
		defaultColorIndex = -1;
	}

	/**
	 * Reads records up to 4098, then the 4098 record itself, and returns whether record 4181
	 * carried 1; load passes that on as scaleFlag.
	 */
	private boolean readPreamble() {
		DoorsRecord page;
		int as;
		// Outside modes 1 and 3 there is no page row, and every page-setup case below must check
		// the mode before using page.
		if (this.mode != 1 && this.mode != 3) {
			page = null;
			as = 0;
		} else {
			// Uses the page-settings sheet 600006, at row index equal to its row count but never
			// below 2, and links that row to this chart under 201/42.
			page = this.book.getWorkbook().getParent().getSheet(600006);
			as = page.getRowCount();
			if (as < 2) {
				as = 2;
			}
			this.xls.setValue(201, 42, Integer.valueOf(as));

			page.setValue(as, PageSettings.typeKey, Byte.valueOf((byte) 2));
			page.setValue(as, PageSettings.sizeKey, Byte.valueOf((byte) 0));

			// Defaults for type, size and side margins are written before the records, which may
			// overwrite them.
			Double margins = UnitConverter.toPrecise(1.9);
			page.setValue(as, PageSettings.leftMarginKey, margins);
			page.setValue(as, PageSettings.rightMarginKey, margins);
		}

		// A 2057 substream before the first record is skipped by its int length.
		int code = this.dataStream.readInt();
		if (code == 2057) {
			this.dataStream.truncate(this.dataStream.readInt());
			code = this.dataStream.readInt();
		}

		TableCursor udm = this.xls.getDocument().getWorkBook()
				.getLibSet();

		int printFlags = 0;
		boolean isProtected = false;
		boolean userColorSet = false;
		int printRowEnd = 0;
		int printColumnEnd = 0;
		boolean pageBreak = false;
		// A case ending in continue has consumed its own record; one ending in break falls through
		// to the short-length skip after the switch.
		for (; code != 4098; code = this.dataStream.readInt()) {
			switch (code) {
			// Header and footer: when the body is longer than 3, the next int and byte go to
			// readStringAt; the stream then seeks to the record end.
			case 20:
				if (mode == 1 || mode == 3) {
					int len = this.dataStream.readInt();
					int counts = this.dataStream.available();
					if (len > 3) {
						int pos = this.dataStream.readInt();
						this.header = this.dataStream.readStringAt(pos, (int) this.dataStream.readByte());
					}
					this.dataStream.setFlags(counts + len);
				} else {
					this.dataStream.truncate(this.dataStream.readInt());
				}
				continue;
			case 21:
				if (mode == 1 || mode == 3) {
					int len = this.dataStream.readInt();
					int counts = this.dataStream.available();
					if (len > 3) {
						int pos = this.dataStream.readInt();
						this.footer = this.dataStream.readStringAt(pos, (int) this.dataStream.readByte());
					}
					this.dataStream.setFlags(counts + len);
				} else {
					this.dataStream.truncate(this.dataStream.readInt());
				}
				continue;
			// Three record codes share one rule: after 2 bytes, an int of 1 marks the sheet
			// protected, stored after the loop.
			case 18:
			case 99:
			case 221:
				this.dataStream.truncate(2);
				if (this.dataStream.readInt() == 1) {
					isProtected = true;
				}
				continue;
			// This record is skipped by the short length after the switch.
			case 93:
				break;
			// Margins skip 2 bytes and store the rounded double; other modes skip the whole
			// record.
			case 38:
				if (mode == 1 || mode == 3) {
					this.dataStream.truncate(2);
					page.setValue(as, PageSettings.leftMarginKey, UnitConverter.clampRound(this.dataStream.readDouble()));
				} else {
					this.dataStream.truncate(this.dataStream.readInt());
				}
				continue;
			case 39:
				if (mode == 1 || mode == 3) {
					this.dataStream.truncate(2);
					page.setValue(as, PageSettings.rightMarginKey, UnitConverter.clampRound(this.dataStream.readDouble()));
				} else {
					this.dataStream.truncate(this.dataStream.readInt());
				}
				continue;
			case 40:
				if (mode == 1 || mode == 3) {
					this.dataStream.truncate(2);
					page.setValue(as, PageSettings.topMarginKey, UnitConverter.clampRound(this.dataStream.readDouble()));
				} else {
					this.dataStream.truncate(this.dataStream.readInt());
				}
				continue;
			case 41:
				if (mode == 1 || mode == 3) {
					this.dataStream.truncate(2);
					page.setValue(as, PageSettings.bottomMarginKey, UnitConverter.clampRound(this.dataStream.readDouble()));
				} else {
					this.dataStream.truncate(this.dataStream.readInt());
				}
				continue;
			// The palette is only read when counts colours of 4 bytes each fit in the body less 2;
			// the long multiplication keeps a large count from overflowing.
			case 146: {
				int attr = this.dataStream.readInt();
				int cou = this.dataStream.available();
				try {
					int counts = this.dataStream.readInt();
					if (counts >= 0 && counts * 4L <= attr - 2L) {
						// The first 8 slots stay null; read colours start at index 8.
						model.colorPalette = new com.android.a.a.g[counts + 8];
						for (int i = 0; i < counts; i++) {
							// Three bytes give red, green and blue and the fourth is skipped.
							com.android.a.a.g color = ConstantPool.colorFromRgb(this.dataStream.readStatus(), this.dataStream.readStatus(), this.dataStream.readStatus());
							this.dataStream.truncate(1);
							this.model.colorPalette[i + 8] = color;
						}
					}
				} catch (Exception e) {
					// a damaged palette record is skipped
				}
				// Seeks to the record end and marks the palette as set even when reading threw, so
				// mode 2 then keeps the partly read palette.
				this.dataStream.setFlags(cou + attr);
				userColorSet = true;
				continue;
			}
			// Reads the colour index 16 bytes into the body; indexes above 63 drop by 56 until in
			// range, so 70 becomes 14.
			case 2146: {
				int attr = this.dataStream.readInt();
				int counts = this.dataStream.available();
				this.dataStream.truncate(16);
				int ce = this.dataStream.readInt();
				// 0x7F: no tab colour (MS-XLS 2.4.259), kept past the palette so that nothing is stored
				while (ce > 63 && ce != 127) {
					ce -= 56;
				}
				
				// An index outside the palette, or an empty slot, stores no colour.
				com.android.a.a.g tabColor = paletteColor(ce);
				if (tabColor != null) {
					xls.setValue(201, 27, Integer.valueOf(tabColor.d()));
				}
				this.dataStream.setFlags(counts + attr);
				continue;
			}
			// Page setup; outside modes 1 and 3 only the seek to the record end happens.
			case 161: {
				int attr = this.dataStream.readInt();
				int counts = this.dataStream.available();
				if (mode != 1 && mode != 3) {
					this.dataStream.setFlags(counts + attr);
					continue;
				}
				// A paper size of 0 or below keeps the default paper.
				int paperSize = this.dataStream.readInt();
				if (paperSize > 0) {
					page.setValue(as, PageSettings.paperIndexKey, Integer.valueOf(paperSize));
					NumberFormatHelper.applyFontMetricsDefault(paperSize, as, page);
				}
				this.dataStream.truncate(2);
				viewMode = this.dataStream.readInt();
				this.dataStream.truncate(4);
				int options = this.dataStream.readStatus();

				// Setup (MS-XLS 2.4.257): fPortrait (bit 1) holds only when neither fNoPls (bit 2) nor
				// fNoOrient (bit 6, portrait) is set; ChartWriter2 writes 68 (both) or fPortrait alone.
				if (!FileUtil.isBitSet(options, 2) && !FileUtil.isBitSet(options, 6) && !FileUtil.isBitSet(options, 1)) {
					printFlags |= 1;

					// the paper is turned, so width and height swap
					Object th = page.getAttr(as, PageSettings.widthKey);
					Object tw = page.getAttr(as, PageSettings.heightKey);
					if ((th == null || tw == null) && PageSettings.defaultPaperSize != null) {
						double[] temp = PageSettings.defaultPaperSize;
						th = temp[0];
						tw = temp[1];
					}
					page.setValue(as, PageSettings.heightKey, th);
					page.setValue(as, PageSettings.widthKey, tw);
				} else {
					printFlags &= ~1;
				}
				// The two doubles after the 5 skipped bytes are stored rounded.
				this.dataStream.truncate(5);
				// choice: the first-commit HEADER_MARGIN/FOOTER_MARGIN go to the left/right space keys, where first-commit
				// HtmlWorkbookImporter.2:163/168 stores mso-header-margin/mso-footer-margin and SSToXLSX.7:59/61 takes pageMargins header/footer
				page.setValue(as, PageSettings.leftSpaceKey, UnitConverter.clampRound(this.dataStream.readDouble()));
				page.setValue(as, PageSettings.rightSpaceKey, UnitConverter.clampRound(this.dataStream.readDouble()));
				this.dataStream.setFlags(counts + attr);
				continue;
			}
			// Only the first 236 record's position is kept; later ones are skipped by the same
			// length.
			case 236: {
				short length = this.dataStream.readShort();
				if (this.offset == -1) {
					int pos = this.dataStream.available();
					this.offset = pos - 2;
					this.dataStream.setFlags(pos + length);
					continue;
				}
				this.dataStream.truncate(length);
				continue;
			}
			case 2057: {
				// skip an embedded substream
				this.dataStream.truncate(this.dataStream.readInt());
				int depth = 0;
				int inner;
				do {
					inner = this.dataStream.readInt();
					if (inner != 10) {
						if (inner == 2057) {
							depth++;
						}
						this.dataStream.truncate(this.dataStream.readInt());
					} else {
						this.dataStream.truncate(this.dataStream.readInt());
						depth--;
					}
				} while (inner != 10 && depth == 0);
				continue;
			}
			// In mode 2 a label cell is written; in other modes the record goes to the
			// short-length skip after the switch.
			case 4: 
				if (mode == 2) {
					int attr = this.dataStream.readInt();
					int cou = this.dataStream.available();
					int row = this.dataStream.readInt();
					int column = this.dataStream.readInt();
					this.dataStream.truncate(2);
					int textLength = this.dataStream.readInt(); // choice: MS-XLS LABEL after rw, col and ixfe: the XLUnicodeString cch, a little-endian unsigned short (readInt's body; getPosition's reads high byte first), as rw and col are read above
					String label = this.dataStream.readStringAt(textLength, 
							this.dataStream.readStatus());
					// A cell holding just one space is left empty.
					if (textLength != 1 || !" ".equals(label)) {
						this.book.setCellStyleWithFlags(row, column, CellCache.getCell((Object) label), 1024); // choice: the cell put with option 1024, as FieldCodeConverter puts its cells
					}
					this.dataStream.setFlags(cou + attr);
					continue;
				}
				break;
			// A number cell in mode 2: the format id is read as hex, and ids below 59 missing from
			// resourceStrings get the INNER_ prefix, so 14 becomes INNER_e.
			case 3: 
				if (mode == 2) {
					int cou = this.dataStream.readInt();
					int flags = this.dataStream.available();
					int row = this.dataStream.readInt();
					int column = this.dataStream.readInt();
					this.dataStream.truncate(1);
					int tempType = this.dataStream.readInt();
					String id;
					if (tempType < 59 && this.model.resourceStrings.get(Integer.toHexString(tempType)) == null) {
						id = "INNER_".concat(Integer.toHexString(tempType));
					} else {
						id = Integer.toHexString(tempType);
					}
					String remarkText = model.resolveFontName(id);
					// When a format type is detected, the text style carries the format text and
					// type; otherwise it is a plain style.
					int type = FormatTypeResolver.detectFormatType(remarkText);
					
					TextStyle remark = new TextStyle();
					if (type != -1 && remarkText != null) {
						remark.hasFrame = true; // choice: hasFrame is the set flag of frameType/frameText (number format), as TextStyle.mergeFrom copies the three together
						remark.frameText = remarkText;
						remark.frameType = type;
					}
					double dcount = this.dataStream.readDouble();
					// udm.indexOf(remark) supplies the style index stored with the number.
					this.book.setCellStyleWithFlags(row, column, CellCache.getCellWithAttr(Double.valueOf(dcount), udm.indexOf(remark)), 1024);
					this.dataStream.setFlags(flags + cou);
					continue;
				}
				break;
			// Shapes are parsed only when xls is set and the mode is 1 or 3; errors are logged and
			// the finally block always seeks past the record.
			case 2150: {
				int cou = this.dataStream.readInt();
				int flags = this.dataStream.available();
				try {
					if (this.xls != null && (mode == 1 || mode == 3)) {
						RecordStreamParser reader = new RecordStreamParser();
						// The parser writes through a temporary storage file made for this call.
						reader.setStreams(model, this.dataStream, emo.fc.para.FileUtil2
								.openStorage(new File(emo.fc.para.FileUtil2
										.createTempPath("xlsshape.data")), "rw",
										MainControl.isWeb));
						shapes = reader.parseShapes(model.colorPalette, cou, this.xls);
					}
				} catch (Exception e) {
					ShapeUtil.logException(e);
				} finally {
					this.dataStream.setFlags(flags + cou);
				}
				continue;
			}
			// Both codes carry shape bounds for applyScales.
			case 4192:
			case 4200:
				this.readShapeRecord();
				continue;
			// Each range is a start and end; rows from the last end up to start-1 are hidden.
			// Example: ranges (2, 5) and (8, 9) from 0 hide rows 0, 1, 5, 6 and 7 and leave the
			// end at 9.
			case 4179: {
				int counts = this.dataStream.readInt();
				int cou = this.dataStream.available();
				int ranges = counts / 4;
				for (int i = 0; i < ranges; i++) {
					int start = this.dataStream.readInt();
					while (start > printRowEnd) {
						this.book.setRowHiddenEdit(printRowEnd++, true);
					}
					printRowEnd = this.dataStream.readInt();
				}
				this.dataStream.setFlags(cou + counts);
				continue;
			}
			// Same as the row ranges, applied to columns.
			case 4180: {
				int counts = this.dataStream.readInt();
				int cou = this.dataStream.available();
				int ranges = counts / 4;
				for (int i = 0; i < ranges; i++) {
					int start = this.dataStream.readInt();
					while (start > printColumnEnd) {
						this.book.setHeaderHiddenDefault(printColumnEnd++, true);
					}
					printColumnEnd = this.dataStream.readInt();
				}
				this.dataStream.setFlags(cou + counts);
				continue;
			}
			// Returns through pageBreak as load's scaleFlag.
			case 4181: {
				int attr = this.dataStream.readInt();
				int counts = this.dataStream.available();
				pageBreak = this.dataStream.readInt() == 1;
				this.dataStream.setFlags(counts + attr);
				continue;
			}
			// Unknown preamble records are skipped by their int length.
			default:
				this.dataStream.truncate(this.dataStream.readInt());
				continue;
			}
			// Reached only by codes 93 and, outside mode 2, 3 and 4.
			this.dataStream.truncate(this.dataStream.readShort());
		}

		if (page != null) {
			// choice: print flags go to attributeKey, whose bit 1 PageSettings.isAutoOrientation reads.
			page.setValue(as, PageSettings.attributeKey, Integer.valueOf(printFlags));
		}
		// Protection is written once, after all records.
		if (isProtected) {
			xls.setValue(201, 10, 0L);
		}

		// The 4098 record: after 8 bytes come two longs scaled down by 65535, so 6553600 gives
		// 100.
		int counts = this.dataStream.readInt();
		int flags = this.dataStream.available();
		this.dataStream.truncate(8);
		int scaleX = (int) (this.dataStream.readLong() / 65535L);
		int scaleY = (int) (this.dataStream.readLong() / 65535L);
		// Mode 0 fits the shape bounds to this size at once; other modes store it when both sides
		// are positive and scale later in readRecords.
		if (mode == 0) {
			this.applyScales(scaleX, scaleY);

		} else {
			if (scaleX > 0 && scaleY > 0) {
				AttrHelper.setAttrF(xls, this.currentIndex, 196608, 16197, scaleX);
				AttrHelper.setAttrF(xls, this.currentIndex, 196608, 16198, scaleY);
			}
		}

		this.dataStream.setFlags(flags + counts);

		// Mode 2 falls back to the default palette when no palette record came, and hides every
		// row and column after the last range end.
		if (this.mode == 2) {
			if (!userColorSet) {
				this.model.colorPalette = FileUtil.codeTable;
			}
			int row = this.book.getRowCount();
			int col = this.book.getColumnCount();
			for (; printRowEnd < row; printRowEnd++) {
				this.book.setRowHiddenEdit(printRowEnd, true);
			}
			for (; printColumnEnd < col; printColumnEnd++) {
				this.book.setHeaderHiddenDefault(printColumnEnd, true);
			}
		}

		return pageBreak;
	}

	
	/**
	 * Reads series numbers and labels up to record 10 and writes them onto each chart link; mode 2
	 * only stores the links.
	 */
	private void applyChartData() throws IOException {
		if (mode != 2) {
			int flag = this.sheetState == null ? 0 : this.sheetState.getFlags();
			// Scans the third entry of each styleList triple, from the last triple back, for an
			// upper 16 bits of 8.
			int len = this.styleList == null ? -1 : this.styleList.size() - 1;
			boolean fillFlag = false;
			for (; len >= 0; len = len - 3) {
				if (this.styleList.get(len) >> 16 == 8) {
					fillFlag = true;
					break;
				}
			}
			// A found style counts only when the parser flags are nonzero; otherwise any flag bit
			// in the low byte other than 0x04 turns it on, so 4 gives false and 5 gives true.
			if (fillFlag) {
				if (flag == 0) {
					fillFlag = false;
				}
			} else {
				if ((flag & 0xFB) == 0) {
					fillFlag = false;
				} else {
					fillFlag = true;
				}
			}

			// Triples (code active when read, first int, second int) from record 513, used to
			// blank values.
			IntArrayList referenceList = null;
			int lastCode = 0;
			Vector<double[]> data1 = null; 
			// Slot 0 collects value records read under code 1 and slot 1 those under code 3.
			Vector[] data2 = new Vector[2]; 
			Vector<String[]> data3 = null; 
			
			byte[] vba_data = null;
			int count = 0;

			short code = 0;
			do {
				// Record codes here are read with readShort.
				code = this.dataStream.readShort();
				switch (code) {
				// count numbers the 574 records seen so far; the 160 records below use it to
				// choose an image.
				case 574: 
					count++;
					if (mode == 1 || mode == 3) {
						int length = this.dataStream.readInt();
						int pos = this.dataStream.available();
						this.dataStream.truncate(1);
						// When bit 0x02 is set, the owner sheet 0's active-sheet list for this
						// entry is updated.
						if ((this.dataStream.readStatus() & 0x02) == 0x02) {
							DoorsRecord page = book.getOwner().getSheetById(0);

							int[] pageIDs = (int[]) page.getRaw(11, 1);
							if (pageIDs != null) {
								int[] actives = (int[]) page.getRaw(
										pageIDs[count - 1], 6);
								if (actives != null) {
									int active = book.getSheetIndex();
									// Sheet index 1 writes 0 to slot 0; otherwise the first zero
									// slot after slot 0 gets the sheet index less one, so index 4
									// with [2, 0, 0] gives [2, 3, 0].
									if (active == 1) {
										active = active - 1;
										actives[0] = active;
									} else if (actives.length > 1) {
										for (int i = 1; i < actives.length; i++) {
											if (actives[i] == 0) {
												active--;
												actives[i] = active;
												break;
											}
										}
									}
									page.setValue(pageIDs[count - 1], 6, actives);
								}
							}
						}
						this.dataStream.setFlags(pos + length);
					} else {
						this.dataStream.truncate(this.dataStream.readInt());
					}

					break;
				// Image scale is read only in modes 1 and 3 when an image id exists at position
				// count; otherwise the record is skipped.
				case 160:
					if (mode == 1 || mode == 3) {
						int[] imageIDs = (int[]) this.xls.getRaw(11, 1);
						if (imageIDs != null && count < imageIDs.length) {
							SheetRecordLoader.readImageScale(dataStream, this.xls,
									imageIDs[count]);
							break;
						}
					}
					this.dataStream.truncate(this.dataStream.readInt());
					break;

				// Same tab colour rule as in readPreamble.
				case 2146: {
					int length = this.dataStream.readInt();
					int pos = this.dataStream.available();
					this.dataStream.truncate(16);
					int colorIndex = this.dataStream.readInt();

					// 0x7F: no tab colour (MS-XLS 2.4.259), kept past the palette so that nothing is stored
					while (colorIndex > 63 && colorIndex != 127) {
						colorIndex -= 56;
					}
					com.android.a.a.g tabColor = paletteColor(colorIndex);
					if (tabColor != null) {
						this.xls.setValue(201, 27, Integer.valueOf(tabColor.d()));
					}
					this.dataStream.setFlags(pos + length);
					break;
				}
				// This record has a fixed size: 2 bytes, two ints and 2 bytes, with no length
				// read.
				case 513:
					if (referenceList == null) {
						referenceList = new IntArrayList();
					}
					this.dataStream.truncate(2);
					referenceList.append(lastCode);
					referenceList.append(this.dataStream.readInt());
					referenceList.append(this.dataStream.readInt());
					this.dataStream.truncate(2);
					break;

				// The code from the last 4197 record routes value records: 2 to category numbers,
				// 1 to values, 3 to bubble sizes; any other code skips them.
				case 515:
					if (lastCode == 2) {
						if (data1 == null) {
							data1 = new Vector<double[]>();
						}
						data1.addElement(readValueRecord());
					} else if (lastCode == 1) {
						if (data2[0] == null) {
							data2[0] = new Vector<double[]>();
						}
						data2[0].addElement(readValueRecord());
					} else if (lastCode == 3) {
						if (data2[1] == null) {
							data2[1] = new Vector<double[]>();
						}
						data2[1].addElement(readValueRecord());
					} else {
						dataStream.truncate(dataStream.readInt());
					}
					break;
				// Labels are kept only under code 2.
				case 516:
					if (lastCode == 2) {
						if (data3 == null) {
							data3 = new Vector<String[]>();
						}
						data3.addElement(this.readLabelRecord());
					} else {
						dataStream.truncate(dataStream.readInt());
					}
					break;
				// With fillFlag off or in mode 2, lastCode becomes 0, so the value and label
				// records after it are skipped.
				case 4197: {
					int length = this.dataStream.readInt();
					if (mode == 2 || !fillFlag) {
						this.dataStream.truncate(length);
						lastCode = 0;
						break;
					}
					int pos = this.dataStream.available();
					lastCode = this.dataStream.readInt();
					this.dataStream.setFlags(pos + length);
					break;
				}
				// The string is read only to move past it; its text is not kept.
				case 442: {
					int length = this.dataStream.readInt();
					int pos = this.dataStream.available();
					this.dataStream.readStringAt(this.dataStream.readInt(),
							this.dataStream.readStatus());
					// the record is kept whole, header included
					if (length >= 0 && length <= Integer.MAX_VALUE - 2) {
						vba_data = new byte[length + 2];
						this.dataStream.setFlags(pos - 2);
						this.dataStream.readBytes(vba_data, 0, length + 2);
					}
					this.dataStream.setFlags(pos + length);
					break;
				}
				default:
					this.dataStream.truncate(this.dataStream.readShort());
				}
			} while (code != 10);

			// VBA bytes are handed on only when a document was given to the constructor.
			if (vba_data != null && this.doc != null) {
				new VbaExtractor().writeVbaData(doc, this.xls.getSheetIndex(), vba_data, "VBA_XLS_NAME"); // choice: first-commit twins RecordReader:1016 and BorderPool:5454 make a VbaExtractor and call writeVbaData
			}

			// Without a chart parser, no links are stored.
			if (this.sheetState == null) {
				return;
			}
			IntArrayList chartList = this.sheetState.getKeyList();
			IntArrayList attrList = this.sheetState.getSizeList();
			LinkAttr[] links = this.sheetState.getCharts();
			int chartCount = links.length;
			
			// One map is kept across series; data1 replaces it with a new map, while data3 adds
			// into whatever map is current.
			IntHashtable2 map = null;
			for (int i = 0; i < chartCount; i++) {
				
				// The series key is the first entry of the first key-list triple whose middle
				// entry is this link's value, or 0 when none matches.
				int linkAttr = links[i].getValue();
				int seriesKey = 0;
				for (int k = 0, size = chartList.size(); k < size; k += 3) {
					if (chartList.get(k + 1) == linkAttr) {
						seriesKey = chartList.get(k);
						break;
					}
				}

				int categoryCount = 0;
				int valueCount = 0;
				int bubbleCount = 0;
				int linkedIndex = 0;

				// attrList groups of six are scanned from the end; the last entry of a group is
				// the link value, and the four before it give the range flags and the bubble,
				// value and category counts.
				for (int k = attrList.size() - 1; k >= 0; k -= 6) {
					if (attrList.get(k) == linkAttr) {
						linkedIndex = attrList.get(k - 1);
						bubbleCount = attrList.get(k - 2);
						valueCount = attrList.get(k - 3);
						categoryCount = attrList.get(k - 4);
						break;
					}
				}

				// The count is lowered by one, raised to the largest index found and raised back,
				// so it covers both; categories 3 with indexes 0 to 2 stays 3.
				if (data1 != null && data1.size() > 0) {
					map = new IntHashtable2();
					categoryCount--;
					for (int k = 0, size = data1.size(); k < size; k++) {
						double[] refs = data1.elementAt(k);
						if (refs[1] == seriesKey) {
							int index = (int) refs[0];
							// whole numbers are written without a fraction
							map.put(index, refs[2] - (long) refs[2] == 0.0
									? String.valueOf((long) refs[2]) : String.valueOf(refs[2]));
							categoryCount = Math.max(index, categoryCount);
						}
					}
					categoryCount++;
					String[] labels = toStringArray(map, categoryCount);
					if (labels != null && categoryCount > 0) {
						ArrayUtil.setCategories(this.xls, links[i], labels);
					}
				}

				// Labels use the same counting as the numbers, and a label overwrites a number at
				// the same index in the shared map.
				if (data3 != null && data3.size() > 0) {
					if (map == null) {
						map = new IntHashtable2();
					}
					int labelCount = categoryCount - 1;
					for (int k = 0, size = data3.size(); k < size; k++) {
						String[] refs = data3.elementAt(k);
						if (Integer.parseInt(refs[1]) == seriesKey) {
							int index = Integer.parseInt(refs[0]);
							map.put(index, refs[2]);
							labelCount = Math.max(index, labelCount);
						}
					}
					labelCount++;
					String[] labels = toStringArray(map, labelCount);
					if (labels != null && labelCount > 0) {
						ArrayUtil.setCategories(this.xls, links[i], labels);
					}
				}

				// Values are counted and filled the same way, missing indexes becoming NaN.
				IntHashtable2 valueMap = new IntHashtable2();
				int valueLength = valueCount - 1;
				int valueSize = data2[0] == null ? 0 : data2[0].size();
				for (int k = 0; k < valueSize; k++) {
					double[] refds = (double[]) data2[0].elementAt(k);
					if (refds[1] == seriesKey) {
						int index = (int) refds[0];
						valueMap.put(index, Double.valueOf(refds[2]));
						valueLength = Math.max(index, valueLength);
					}
				}
				valueLength++;
				// References made under code 1 for this series blank their values before storing.
				double[] values = clearMatchingValues(toDoubleArray(valueMap, valueLength), referenceList, seriesKey, 1);
				if (values != null && valueLength > 0) {
					ArrayUtil.setValues(this.xls, links[i], 32760, values);
				}

				// Bubble sizes follow the value rules but are not blanked by references.
				IntHashtable2 bubbleMap = new IntHashtable2();
				int bubbleLength = bubbleCount - 1;
				int bubbleSize = data2[1] == null ? 0 : data2[1].size();
				for (int k = 0; k < bubbleSize; k++) {
					double[] refds = (double[]) data2[1].elementAt(k);
					if (refds[1] == seriesKey) {
						int index = (int) refds[0];
						bubbleMap.put(index, Double.valueOf(refds[2]));
						bubbleLength = Math.max(index, bubbleLength);
					}
				}
				bubbleLength++;
				double[] bubbles = toDoubleArray(bubbleMap, bubbleLength);
				if (bubbles != null && bubbleLength > 0) {
					ArrayUtil.setValues(this.xls, links[i], 32761, bubbles);
				}

				ArrayUtil.setRangeFlags(links[i], linkedIndex); // choice: linkedIndex is the slot ChartRecordParser2.createChart fills with the series' range mask (1 name, 2 categories, 4 values, 8 bubble sizes), set on the link as ChartXmlLoader:1015 and ChartXmlReader:2093 do
			}

			// A series with neither a cell range nor values gets a single value 0.
			for (int i = 0; i < chartCount; i++) {
				if (ArrayUtil.getLinkedAttr(links[i], 16238, this.xls, this.currentIndex) == null // choice: getLinkedAttr gives the series' cell range under the key (16238 values), null without one
						&& ArrayUtil.getValues(this.xls, links[i], 32760) == null) {
					ArrayUtil.setValues(this.xls, links[i], 32760, new double[] { 0 });
				}
			}
			// The id returned for the stored links goes under 16208.
			AttrHelper.setAttrF(this.xls, this.currentIndex, 196608, 16208,
					this.xls.addObjects(links));
		} else {
			if (sheetState == null) {
				return;
			}
			LinkAttr[] links = sheetState.getCharts();
			AttrHelper.setAttrF(this.xls, this.currentIndex, 196608, 16208,
					this.xls.addObjects(links));
		}
	}

	/**
	 * Turns styleList and the mask fields into series and chart attributes; it must run after
	 * readRecords has filled them.
	 */
	private void applyCellStyles() {

		int size = this.styleList == null ? 0 : this.styleList.size();

		// Without a chart parser, only the third entry of the first triple, when present, is
		// stored as the chart style.
		if (this.sheetState == null) {
			if (size >= 3) {
				AttrHelper.setAttrF(xls, this.currentIndex, 196608, 16209, styleList.get(2));
			}
			return;
		}

		IntArrayList chartList = this.sheetState.getKeyList();
		int dataStyle = 0;

		
		for (int i = 0; i < size; i += 3) {
			// The first entry of each triple has bit 0 flipped before it is stored under -180.
			int property = 1 ^ this.styleList.get(i);
			int local = this.styleList.get(i + 1);
			int styleIndex = this.styleList.get(i + 2);
			// The triple whose second entry is 0 gives the chart-level style stored under 16209.
			if (local == 0) {
				dataStyle = styleIndex;
			}
			
			int chartCount = chartList.size();
			// Each key-list triple whose third entry equals this triple's second entry gets the
			// style and property on series key[1]. Example: triple (0, 2, 0x30001) gives -180 of 1
			// and 16243 of 0x30001 to every series listed against 2.
			for (int count = 0; count < chartCount; count += 3) {
				int index = chartList.get(count + 1);
				if (local == chartList.get(count + 2)) {
					AttrHelper.setAttrFFull(xls, this.currentIndex, 655360, index, 16243, styleIndex);
					AttrHelper.setIntAttrWithIndex(xls, this.currentIndex, 655360, index, 
							-180, property);
				}
			}
		}

		AttrHelper.setAttrF(xls, this.currentIndex, 196608, 16209, dataStyle);

		int[] seriesIndexes = ChartEditUtil.getSeriesIndexes(xls, this.currentIndex);
		// With protectFlags bit 0, series whose type has 2 in the upper 16 bits and no 72
		// attribute get -155 of 1 there.
		if (FileUtil.isBitSet(this.protectFlags, 0)) {
			int count = seriesIndexes == null ? -1 : seriesIndexes.length - 1;
			for (; count >= 0; count--) {
				int cat = AttrHelper.getIntAttrG(xls, this.currentIndex, 655360, seriesIndexes[count], 16243) >> 16;
				if (cat == 2) {
					int aindex = AttrHelper.getIntAttrDThird(xls, this.currentIndex, 655360, seriesIndexes[count], 72);
					if (aindex == -1) {
						AttrHelper.setIntAttrTwo(xls, this.currentIndex, 655360, seriesIndexes[count], 
								72, -155, 1);
					}
				}
			}
		}

		com.android.a.a.g[] ccList = this.model.colorPalette;
		com.android.a.a.g[] vccList = FormulaConstants.colorPalette; // choice: the 56 default series colours in series order (entry s = palette index s+24, as the branch below compares with ccList[series + 24]); ChartUtils.paletteColor reads the same table as a series' default colour
		// For each series, the statusList entry holds its index, followed by slots read here at
		// +1, +2 and +3, where -1 means no value was read.
		IntArrayList statusList = this.sheetState.getStatusList();

		int len = seriesIndexes == null ? -1 : seriesIndexes.length;

		for (int count = 0; count < len; count++) {
			int border = 0;

			int series = seriesIndexes[count];
			int colorIndex = 0;
			int defaultColor = AttrHelper.getIntAttrG(xls, this.currentIndex, 655360, series, 16243);
			int local = defaultColor >> 16;
			int value = defaultColor & 0x0000FFFF;
			
			// Types 2, 4 and 7 take palette index series+32 brought into 8..63 by steps of 56, so
			// series 40 gives 16.
			if (local == 2 || local == 4 || local == 7) {
				int copy = series % 56;
				if (copy >= 56) {
					copy = copy - 48;
				}
				colorIndex = series + 32;

				while (colorIndex > 63) {
					colorIndex -= 56;
				}

				if (colorIndex < 0) {
					colorIndex = 8;
				}

				// Attributes are only written when this palette colour differs from the default
				// colour of the series.
				int rgb = ccList[colorIndex].d();

				if (vccList[copy].d() != rgb) {
					int staus = statusList.indexOf(series);
					// A line attribute is made when slot +1 is -1, except for type 4/0 and when
					// protectFlags bit 0 is set.
					if (!((local == 4) && (value == 0))) {
						if (!FileUtil.isBitSet(this.protectFlags, 0)) {
							
							if (statusList.get(staus + 1) == -1) {
								border = ChartEditUtil.createLineAttr(xls, 2, 0, 2, rgb);
								AttrHelper.setIntAttrWithIndex(xls, this.currentIndex, 655360, series, 72, border);
							}
						}
					}
					// These sub-types also get a marker fill in the same colour when slot +3 is
					// -1.
					if ((local == 2 && (value == 3 || value == 4 || value == 5))
							|| (local == 4 && (value == 0 || value == 1 || value == 3))
							|| (local == 7 && value == 1)) {
						if (statusList.get(staus + 3) == -1) {
							border = ChartEditUtil.createFillAttr(xls, 2,
									ChartUtils.getDefaultMarkerType(series, AttrHelper.getAttr16629(xls, this.currentIndex)), 5, rgb, // choice: -162 of a marker format is the symbol; the automatic one by series (as ChartXmlWriter:682)
									rgb, -1, -1);
							AttrHelper.setIntAttrWithIndex(xls, this.currentIndex, 655360, series, 30, border);
						}
					}
					staus += 1;
					
					// Slot +1 of -3 on type 4/0 takes the default fill index and, with
					// protectFlags bit 1, the extra -163 flag.
					if (statusList.get(staus) == -3) {
						if (local == 4 && value == 0) {
							if (defaultColorIndex != -1) {
								AttrHelper.setIntAttrWithIndex(xls, this.currentIndex, 655360, series, 30, defaultColorIndex);
							}
							if (FileUtil.isBitSet(this.protectFlags, 1)) {
								AttrHelper.setIntAttrTwo(xls, this.currentIndex, 655360, series, 30, -163, 1);
							}
						}
					}
				}
			} else if (local != 3
					&& local != 6) {
				// Other types except 3 and 6 use palette index series+24, and get a range
				// attribute under 66 when slot +2 is -1.
				int defaultIndex = series % 56;
				colorIndex = series + 24;

				while (colorIndex > 63) {
					colorIndex -= 56;
				}

				if (colorIndex < 0) {
					colorIndex = 8;
				}

				if (vccList[defaultIndex].d() != ccList[colorIndex].d()) {
					int staus = statusList.indexOf(series) + 2;
					
					if (statusList.get(staus) == -1) {
						border = ChartEditUtil.createRangeAttr(
								this.xls, 2, ccList[colorIndex].d());
						AttrHelper.setIntAttrWithIndex(xls, this.currentIndex, 655360, series,
								66, border);
					}
				}
			}
		}

		int value;
		// With all three masks unset, the chart takes the series' shared 31/-134 value, read by
		// position 0 to n-1, and any difference or a 0 ends the method; once stored, the fillMask
		// check below also ends it.
		if (alignMask == -1 && fillMask == -1 && borderMask == -1) {
			int end = seriesIndexes.length;
			value = 0;
			for (int i = 0; i < end; i++) {
				int current = AttrHelper.getIntAttrB(xls, this.currentIndex, 655360, i, 31, -134);
				if (i == 0) {
					value = current;
				}
				if (value != current || value == 0) {
					return;
				}
			}
			AttrHelper.setIntAttrEx(xls, this.currentIndex, 196608, 31, -134, value);
		} else {
			value = 0;
		}

		// A set borderMask wins outright; otherwise the mapping depends on the chart style and
		// fillMask.
		if (alignMask != -1) {
			if (borderMask != -1) {
				value = borderMask;
			} else if (dataStyle >> 16 == 3) {
				// For chart style 3, fillMask bits 0, 1 and 4 give 4, 8 and 2.
				if (fillMask != -1) {
					if ((fillMask & 1) == 1) {
						value = value | 4;
					}
					if (((fillMask >> 1) & 1) == 1) {
						value = value | 8;
					}
					if (((fillMask >> 4) & 1) == 1) {
						value = value | 2;
					}
				} else {
					// Without fillMask, alignMask bits 14, 2, 12, 13 and 11 give 2, 4, 8, 16 and
					// 10; bits 14 and 2 alone give 6.
					value = (((alignMask >> 14) & 1) == 1 ? 2 : 0) | value
							| (((alignMask >> 2) & 1) == 1 ? 4 : 0)
							| (((alignMask >> 12) & 1) != 1 ? 0 : 8)
							| (((alignMask >> 13) & 1) == 1 ? 16 : 0)
							| (((alignMask >> 11) & 1) != 1 ? 0 : 10);
				}
			} else if (fillMask == 1) {
				// fillMask exactly 1 gives 4 and exactly 16 gives 2; any other value falls to the
				// alignMask bits, without bit 2.
				value = 4;
			} else if (fillMask == 16) {
				value = 2;
			} else if (alignMask != -1) {
				value = (((alignMask >> 14) & 1) == 1 ? 2 : 0) | value
						| (((alignMask >> 12) & 1) != 1 ? 0 : 8)
						| (((alignMask >> 13) & 1) == 1 ? 16 : 0)
						| (((alignMask >> 11) & 1) != 1 ? 0 : 10);
			}
		} else if (fillMask == -1) {
			// Neither align nor fill is set, so nothing is stored.
			return;
		} else if (fillMask == 1) {
			value = 4;
		} else if (fillMask == 16) {
			value = 2;
		}

		// alignMask bit 1 and a span count above 1 both set 32.
		if (alignMask != -1) {
			value |= ((alignMask >> 1) & 1) == 1 ? 32 : 0;
		}
		if (spanCount > 1) {
			value |= 0x20;
		}
		
		// A lone 2 is kept only when fillMask bit 1 is set or the stored chart style has 3 in its
		// upper bits.
		if (value == 2) {
			if ((fillMask == -1 || ((fillMask >> 1) & 1) != 1)
					&& AttrHelper.getIntAttrNoDefault(xls, this.currentIndex, 196608, 16209) >> 16 != 3) {
				value = 0;
			}
		}
		// A lone 4 is cleared for chart styles 3 and 6 when neither fill nor border was set.
		if (value == 4) {
			int type = dataStyle >> 16;
			if ((type == 3 || type == 6) && fillMask == -1 && borderMask == -1) {
				value = 0;
			}
		}
		// The font name is only stored with a nonzero value.
		if (value != 0) {
			AttrHelper.setIntAttrEx(xls, this.currentIndex, 196608, 31, 
					-134, value);
			if (fontName != null) {
				AttrHelper.setStringAttrSimple(xls, this.currentIndex, 196608, 31, 
						125, fontName);
			}
		}

	}

	/**
	 * Reads one shape bound: three ints, 2 skipped bytes, then the key; the stream then seeks to
	 * the record end.
	 */
	private void readShapeRecord() {
		int len = this.dataStream.readInt();
		int flag = this.dataStream.available();
		int[] values = new int[4];
		values[0] = this.dataStream.readInt();
		values[1] = this.dataStream.readInt();
		values[2] = this.dataStream.readInt();
		this.dataStream.truncate(2);
		values[3] = this.dataStream.readInt();

		bounds.addElement(values);
		this.dataStream.setFlags(flag + len);
	}

	/**
	 * A handler made here gets the current sheetState, which is null if no 4099 came first.
	 */
	private void handleStyleRecord() {
		if (this.styleHandler == null) {
			this.styleHandler = new StyleHandler(this.dataStream, this.xls, this.sheetState, this.currentIndex, this.mode, this);
		}

		this.dataStream.truncate(2);
		short by = this.dataStream.readShort();
		this.dataStream.truncate(2);

		
		// Only a second field of 2 is parsed as a style; any other value skips the group.
		if (by != 2) {
			this.context.skipGroup(true);
		} else {
			this.styleHandler.parse(2);
		}
	}

	/**
	 * Stores the second field under -196 and returns whether bit 0x10 of the first is set; bytes
	 * after the two fields are skipped.
	 */
	private boolean readFlags() {
		int len = this.dataStream.readInt();
		int flag = this.dataStream.available();
		short cc = this.dataStream.readShort();

		short address = this.dataStream.readShort();
		this.dataStream.setFlags(flag + len);

		AttrHelper.setIntAttrDefault(xls, this.currentIndex, 196608, -196, address);

		// Without bit 2 and outside mode 2, bit 0 flips; after resetFields this turns the starting
		// 1 into 0.
		if ((cc & 2) != 2 && mode != 2) {
			this.flagBits = this.flagBits ^ 1;
		}

		// Without bit 4, flagBits gets bit 2.
		if ((cc & 4) != 4) {
			this.flagBits = this.flagBits | 2;
		}

		return (cc & 0x10) == 16;
	}

	/**
	 * Maps the frame bits 1, 2, 4 and 8 to 2, 4, 8 and 1; for example 5 gives 10 under -192, then
	 * reads the frame's records up to its 4148.
	 */
	private void readFrameRecord() {
		int len = this.dataStream.readInt();
		int flag = this.dataStream.available();
		this.flagBits = this.flagBits | 4;
		int address = 0;
		short cc = this.dataStream.readShort();
		address = ((cc & 1) == 1) ? 2 : 0;
		if ((cc & 2) == 2) {
			address += 4;
		}
		if ((cc & 4) == 4) {
			address += 8;
		}
		if ((cc & 8) == 8) {
			address += 1;
		}

		this.dataStream.setFlags(flag + len);

		AttrHelper.setIntAttrDefault(xls, this.currentIndex, 393216, -192, address);
		// A 4117 record opens a nested group whose codes are read with readInt; it ends at 4148,
		// and cc is cleared so the outer loop goes on.
		do {
			cc = this.dataStream.readShort();
			if (cc != 4117) {
				this.dataStream.truncate(this.dataStream.readShort());
			} else {
				this.dataStream.truncate(this.dataStream.readInt());
				do {
					address = this.dataStream.readInt();
					if (address != 4133) {
						if (address != 4146) {
							this.dataStream.truncate(this.dataStream.readShort());
						} else {
							this.context.parseTextRecords(false);
							this.context.applyProperties(393216,
									-1, 27,
									this.context.styleFlags);
						}
					} else {
						this.styleHandler.parse(12);
					}
				} while (address != 4148);
				cc = 0;
			}
		} while (cc != 4148);
	}

	/**
	 * Returns index, series key and text as strings; applyChartData parses the first two back with
	 * Integer.parseInt.
	 */
	private String[] readLabelRecord() {
		short len = this.dataStream.readShort();
		int flag = this.dataStream.available();
		String[] result = new String[3];
		result[0] = Integer.toString(this.dataStream.readInt());
		result[1] = Integer.toString(this.dataStream.readInt());
		this.dataStream.truncate(2);
		int cc = this.dataStream.readInt();
		result[2] = this.dataStream.readStringAt(cc, (int) this.dataStream
				.readByte());
		this.dataStream.setFlags(len + flag);
		return result;
	}

	/**
	 * Returns index, series key and value; the two shorts become doubles, so applyChartData
	 * compares the key as a double.
	 */
	private double[] readValueRecord() {
		short len = this.dataStream.readShort();
		int flag = this.dataStream.available();
		double[] result = new double[3];
		result[0] = this.dataStream.readShort();
		result[1] = this.dataStream.readShort();
		this.dataStream.truncate(2);
		result[2] = this.dataStream.readDouble();
		this.dataStream.setFlags(flag + len);
		return result;
	}

	/**
	 * Ends a load; after this the converter is null, so setModel and a second load cannot use it.
	 */
	private void releaseResources() {
		this.tempList = null;
		this.bounds = null;
		this.dataList = null;
		this.styleList = null;
		if (this.styleHandler != null) {
			this.styleHandler.dispose(); // choice: finish read as dispose (release on teardown)
			this.styleHandler = null;
		}
		if (this.sheetState != null) {
			this.sheetState.release();
			this.sheetState = null;
		}
		if (this.context != null) {
			this.context.reset();
			this.context = null;
		}
		if (this.scaleMap != null) {
			this.scaleMap.clear();
			this.scaleMap = null;
		}
		this.model = null;
	}

	/**
	 * Returns null for no palette or an index outside it; slots 0 to 7 of a palette read from
	 * record 146 are null too.
	 */
	private com.android.a.a.g paletteColor(int index) {
		com.android.a.a.g[] colors = this.model.colorPalette;
		if (colors == null || index < 0 || index >= colors.length) {
			return null;
		}
		return colors[index];
	}

	/**
	 * Assigns the field itself as well as returning the converter.
	 */
	protected TextStyleConverter createContext(DataStream dataStream,
			DoorsRecord xls, int currentIndex) {
		this.context = new TextStyleConverter(dataStream, xls, currentIndex);
		return this.context;
	}
	
	public void load() throws IOException {
		resetFields();

		// The page-break result becomes scaleFlag for both readRecords and applyDisplayState.
		boolean scaleFlag = readPreamble();

		readRecords(scaleFlag);

		applyCellStyles();

		applyChartData();

		applyDisplayState(scaleFlag);

		releaseResources();
	}

	/**
	 * Must come before load, and after construction, since the converter gets the model and this
	 * loader here.
	 */
	public void setModel(WorkbookLoader model) {
		this.model = model;
		this.context.setResources(model, this);
	}

	/**
	 * -1 when no 236 record was read.
	 */
	public int getRecordOffset() {
		return offset;
	}

	protected TextStyleConverter getContext() {
		return this.context;
	}

	public String getHeaderText() {
		return header;
	}

	public String getFooterText() {
		return footer;
	}

	/**
	 * null unless a 2150 record was parsed in mode 1 or 3.
	 */
	public EditableObject[] getShapes() {
		return shapes;
	}

	
	public int getViewMode() {
		return viewMode;
	}

}
