package emo.fc.biff;

import app.doors.CellRange;
import app.doors.DoorsRecord;
import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.commonkit.CellCache;
import emo.commonkit.ConstantPool;
import emo.commonkit.MeasureUtil;
import emo.commonkit.link.FileLink;
import emo.editor.control.EditableObject;
import emo.fc.convert.RecordStreamParser;
import emo.fc.i.export2.SheetModelSteps;
import emo.fc.para.FileUtil2;
import emo.i.build.DataStream;
import emo.ole.convert.PageSettings;
import emo.ole.convert.UnitConverter;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class BinaryRecordParser {
	
	private DataStream reader;
	private Workbook workbook;
	private WorkbookLoader model;
	
	private SheetView currentSheet;
	private Object[] constants ;
	// the cell style of each XF (BiffSheetReader2.buildStyles: -1 none, -2 the Normal style XF 15)
	private int[] styleIndexes;
	private CellAttrWriter cellWriter;
	private int charWidth = 8;
	// the sheet's window row and print settings row, the PANE kind WINDOW2 gives and the outline
	// levels met, as BiffWorkbookReader keeps them for its readSheet
	private int windowRow;
	private int paneFlags;
	private DoorsRecord pageTable;
	private int pageIndex;
	private boolean hasRowLevels;
	private boolean hasColumnLevels;
	// the header (0) and footer (1) text of each sheet, as XLSXToSS keeps them
	private String[][] headerFooters;

	public BinaryRecordParser(DataStream input, Workbook book, WorkbookLoader sst) {
		reader = input;
		workbook = book;
		model = sst;
	}

	public void setStyleIndexes(int[] styleIndexes) {
		this.styleIndexes = styleIndexes;
	}
	
	private String readString(int len) {
		String result;
		int size = 0, pos = 0;
		
		reader.truncate(2);
		size = reader.readInt();
		
		pos = reader.available();
		
		// each CONTINUE restarts with its own fHighByte; 16-bit characters take two bytes each
		int flag = reader.readStatus();
		int count = flag % 2 == 0 ? size - 1 : (size - 1) / 2;
		result = reader.readStringAt(count, flag);
		reader.setFlags(pos + size);		
		
		if((len = len - count) > 0) {
			result = result + readString(len);
		}
		
		return result;
	}

	private void parseRecord() {
		int tag, size;

		tag = reader.readInt();
		if (tag != 2057) {
			return;
		}

		size = reader.readInt();
		reader.truncate(size);
		int drawingPos = -1;

		do {
			tag = reader.readInt();
			switch (tag) {
			case 6:
				readRkCell();
				break;
			case 189:
				readSharedStringRange();
				break;
			case 214:
			case 516:
				readFormulaCell();
				break;
			case 2057:
				skipRecord();
				break;
			case 253:
				readLabel();
				break;
			case 512:
				readMerge();
				break;
			case 638:
				readSharedString();
				break;
			case 515:
				readDoubleCell();
				break;
			case 517:
				readBoolCell();
				break;
			case 513:
				readBlank();
				break;
			case 190:
				readMulBlank();
				break;
			case 520:
				readRow();
				break;
			case 125:
				readColumnInfo();
				break;
			case 85:
				readDefaultColumnWidth();
				break;
			case 549:
				readDefaultRowHeight();
				break;
			// the margins as BiffWorkbookReader.processSheetRecord reads them
			case 38:
				reader.truncate(2);
				pageTable.setAttribute(pageIndex, PageSettings.leftMarginKey, UnitConverter.clampRound(reader.readDouble()));
				break;
			case 39:
				reader.truncate(2);
				pageTable.setAttribute(pageIndex, PageSettings.rightMarginKey, UnitConverter.clampRound(reader.readDouble()));
				break;
			case 40:
				reader.truncate(2);
				pageTable.setAttribute(pageIndex, PageSettings.topMarginKey, UnitConverter.clampRound(reader.readDouble()));
				break;
			case 41:
				reader.truncate(2);
				pageTable.setAttribute(pageIndex, PageSettings.bottomMarginKey, UnitConverter.clampRound(reader.readDouble()));
				break;
			// the print records, as WorkbookSheetWriter writes them
			case 42:
			case 43:
			case 129:
			case 131:
			case 132:
			case 161:
				readPageSetup(tag);
				break;
			// HEADER (20) and FOOTER (21): the text (an empty record when none), composed after the last sheet as XLSXToSS does
			case 20:
			case 21:
				size = reader.readInt();
				int textPos = reader.available();
				if (size > 3) {
					if (headerFooters == null) {
						headerFooters = new String[2][workbook.getSheetVector().size()];
					}
					headerFooters[tag == 20 ? 0 : 1][workbook.getSheetVector().indexOf(currentSheet)] = reader.readStringAt(reader.readInt(), reader.readStatus());
				}
				reader.setFlags(textPos + size);
				break;
			case 28:
				readNote();
				break;
			// the loop stops after the WINDOW2 tag; readWindow2 reads its size and body
			case 574:
				break;
			// the sheet's drawing (MSODRAWING, OBJ, TXO, CONTINUE), read from its first MSODRAWING as
			// RecordParser reads a chart's drawing, the position kept around it; then skipped as before
			case 236:
				if (drawingPos == -1) {
					drawingPos = reader.available();
					RecordStreamParser drawing = new RecordStreamParser();
					drawing.setStreams(model, reader, FileUtil2.openStorage(new File(FileUtil2.createTempPathInFcDir("xlsshape.data")), "rw", false));
					drawing.parse(currentSheet, model.colorPalette, model.compoundDocument, false, null);
					drawing.finish();
					reader.setFlags(drawingPos);
				}
			default:
				size = reader.readInt();
				reader.truncate(size);
				break;
			}
		} while (tag != 10 && tag != 574);

		// choice: MergeCells follow the WINDOW block (MS-XLS 2.1.7.20.5 worksheet substream:
		// 1*WINDOW *CUSTOMVIEW *2SORT [DxGCol] *MergeCells ... EOF), after the Window2 (574) the
		// loop above stops at, so the records up to the sheet's EOF are read for them; the
		// Window2 itself and the Scl, Pane and Selection after it as BiffWorkbookReader reads them
		if (tag == 574) {
			readWindow2();
			Vector<CellRange> mergedRanges = new Vector<CellRange>();
			do {
				tag = reader.readInt();
				if (tag == 229) {
					readMergedCells(mergedRanges);
				} else if (tag == 160) {
					SheetRecordLoader.readZoom(reader, currentSheet.getDataSheet(), windowRow);
				} else if (tag == 65) {
					cellWriter.readChartStyle(reader, windowRow, currentSheet.getDataSheet(), paneFlags, SheetRecordLoader.scale);
				} else if (tag == 29) {
					cellWriter.readCellStyle(reader, windowRow, currentSheet.getDataSheet());
				} else if (tag == 440) {
					readHyperlink();
				} else if (tag == 2146) {
					// SHEETEXT (MS-XLS 2.4.259): frtHeader and cb, then icvPlain, the tab colour, read as SheetLoader reads
					// a chart sheet's into 201/27 (XLSXToSS.readSheetProperties' key); 0x7F is the default colour
					size = reader.readInt();
					int extPos = reader.available();
					reader.truncate(16);
					int colorIndex = reader.readInt();
					if (colorIndex > 7 && colorIndex < 64) {
						currentSheet.getDataSheet().setValue(201, 27, Integer.valueOf(model.colorPalette[colorIndex].d()));
					}
					reader.setFlags(extPos + size);
				} else {
					size = reader.readInt();
					reader.truncate(size);
				}
			} while (tag != 10);
			// choice: the sheet's merged range array (201, 17), as the XML readers store their merges
			// (SheetModelSteps.storeMergedRanges) and XLSXToSS.readMergeCells; the sheet's load step
			// (RangeSelection) gives the ranges' cells the merge flag
			SheetModelSteps.storeMergedRanges(currentSheet.getDataSheet(), mergedRanges);
		}
	}

	/**
	 * The print records on the keys XLSXToSS.readPrintOptions and readPageSetup use: PRINTHEADERS (42) flag 1024, PRINTGRIDLINES
	 * (43) flag 512, WSBOOL (129) fFitToPage flag 4, HCENTER (131) headerByteKey, VCENTER (132) footerByteKey; SETUP (161) paper
	 * size, scale and landscape (flag 1, width and height swapped, as SheetLoader) unless fNoPls, fit width (columnCountKey) and
	 * height (rowCountKey), over then down (flag 8), black and white (flag 524288), comments (gridByteKey 1 at end, 2 as
	 * displayed), errors (printRangeKey) and the header and footer margins (left/right space keys).
	 */
	private void readPageSetup(int tag) {
		int size = reader.readInt();
		int pos = reader.available();
		int value = reader.readInt();
		int flags = 0;
		if (tag == 42 || tag == 43) {
			flags = value == 1 ? (tag == 42 ? 1024 : 512) : 0;
		} else if (tag == 129) {
			flags = (value & 0x100) != 0 ? 4 : 0;
		} else if (tag != 161) {
			if (value == 1) {
				pageTable.setAttribute(pageIndex, tag == 131 ? PageSettings.headerByteKey : PageSettings.footerByteKey, Byte.valueOf((byte) 1));
			}
		} else {
			int scale = reader.readInt();
			reader.truncate(2);
			pageTable.setAttribute(pageIndex, PageSettings.columnCountKey, Integer.valueOf(reader.readInt()));
			pageTable.setAttribute(pageIndex, PageSettings.rowCountKey, Integer.valueOf(reader.readInt()));
			int options = reader.readInt();
			if ((options & 0x04) == 0) {
				if (value > 0) {
					pageTable.setAttribute(pageIndex, PageSettings.paperIndexKey, Integer.valueOf(value));
					NumberFormatHelper.applyFontMetricsDefault(value, pageIndex, pageTable);
				}
				if (scale > 9 && scale < 401) {
					pageTable.setAttribute(pageIndex, PageSettings.paperSourceKey, Integer.valueOf(scale));
				}
				if ((options & 0x42) == 0) {
					flags = 1;
					Object width = pageTable.getAttribute(pageIndex, PageSettings.widthKey);
					Object height = pageTable.getAttribute(pageIndex, PageSettings.heightKey);
					if ((width == null || height == null) && PageSettings.defaultPaperSize != null) {
						width = PageSettings.defaultPaperSize[0];
						height = PageSettings.defaultPaperSize[1];
					}
					pageTable.setAttribute(pageIndex, PageSettings.heightKey, width);
					pageTable.setAttribute(pageIndex, PageSettings.widthKey, height);
				}
			}
			flags |= ((options & 0x01) != 0 ? 8 : 0) | ((options & 0x08) != 0 ? 524288 : 0);
			if ((options & 0x20) != 0) {
				pageTable.setAttribute(pageIndex, PageSettings.gridByteKey, Byte.valueOf((byte) ((options & 0x200) != 0 ? 1 : 2)));
			}
			if ((options >> 10 & 3) != 0) {
				pageTable.setAttribute(pageIndex, PageSettings.printRangeKey, Byte.valueOf((byte) (options >> 10 & 3)));
			}
			reader.truncate(4);
			pageTable.setAttribute(pageIndex, PageSettings.leftSpaceKey, UnitConverter.clampRound(reader.readDouble()));
			pageTable.setAttribute(pageIndex, PageSettings.rightSpaceKey, UnitConverter.clampRound(reader.readDouble()));
		}
		if (flags != 0) {
			Object old = pageTable.getAttribute(pageIndex, PageSettings.attributeKey);
			pageTable.setAttribute(pageIndex, PageSettings.attributeKey, Integer.valueOf(flags | (old instanceof Integer ? ((Integer) old).intValue() : 0)));
		}
		reader.setFlags(pos + size);
	}

	// WINDOW2 as BiffWorkbookReader.readWindow2 (the BIFF8 record starts with its BIFF5 fields)
	private void readWindow2() {
		int size = reader.readInt();
		int pos = reader.available();
		DoorsRecord table = currentSheet.getDataSheet();
		int flags = reader.readStatus();
		if ((flags & 1) == 1) {
			table.setValue(windowRow, 6, Boolean.TRUE);
		}
		if ((flags & 2) != 2) {
			table.setValue(windowRow, 3, Boolean.FALSE);
		}
		if ((flags & 4) != 4) {
			table.setValue(windowRow, 5, Boolean.FALSE);
		}
		paneFlags = (flags & 8) == 8 ? 12 : 0;
		table.setValue(windowRow, 7, Integer.valueOf(0));
		if ((flags & 0x10) != 16) {
			table.setValue(windowRow, 9, Boolean.FALSE);
		}
		boolean customGridColor = (flags & 0x20) != 32;
		if ((flags & 0x40) == 64) {
			table.setValue(201, 19, Boolean.TRUE);
		}
		// the high byte: fFrozenNoSplit (0x01) and fSLV (0x08, page-break preview in slot 8 as XLSXToSS keeps view="pageBreakPreview")
		int high = reader.readStatus();
		if ((high & 1) == 1) {
			paneFlags = 12;
		}
		if ((high & 8) == 8) {
			table.setValue(windowRow, 8, Boolean.TRUE);
		}
		int paneRow = (Integer) table.getValue(windowRow, 13);
		int topRow = reader.readInt();
		int leftColumn = reader.readInt();
		table.setValue(paneRow, 0, Integer.valueOf(topRow));
		table.setValue(paneRow, 1, Integer.valueOf(leftColumn));
		table.setValue(paneRow, 5, ConstantPool.integerZero);
		int colorIndex = reader.readUnsignedByte();
		if (customGridColor && colorIndex > 7 && colorIndex < 64) {
			table.setValue(windowRow, 4, Integer.valueOf(model.colorPalette[colorIndex].d()));
		}
		reader.setFlags(pos + size);
	}

	/**
	 * Reads a MergeCells record (MS-XLS 2.4.168): cmcs, then cmcs Ref8 (rwFirst, rwLast, colFirst,
	 * colLast), each range added to mergedRanges in the order RecordWriter.writeCellRangeList writes
	 * them.
	 */
	private void readMergedCells(Vector<CellRange> mergedRanges) {
		int size = reader.readInt();
		int pos = reader.available();

		int count = Math.min(reader.readInt(), (size - 2) / 8);
		for (int i = 0; i < count; i++) {
			int firstRow = reader.readInt();
			int lastRow = reader.readInt();
			int firstCol = reader.readInt();
			int lastCol = reader.readInt();
			mergedRanges.addElement(new CellRange(firstRow, firstCol, lastRow, lastCol));
		}

		reader.setFlags(pos + size);	// set to end-position
	}

	// NOTE (MS-XLS 2.4.179): rw, col, grbit, idObj; the comment shape the drawing read under idObj is
	// bound to its cell as BiffWorkbookReader.readNote binds it
	private void readNote() {
		int size = reader.readInt();
		int pos = reader.available();
		int row = reader.readInt();
		int col = reader.readInt();
		int grbit = reader.readInt();
		// a NOTE whose comment object the drawing pass did not make is skipped, as the record was before
		EditableObject note = model.commentHolder.shapeMap != null ? model.commentHolder.shapeMap.get(reader.readInt()) : null;
		if (note != null) {
			note.setAdjust(row); // the cell under 16029/16030, as BiffWorkbookReader.readNote
			note.setOldPoint(col);
			note.setOther16031((grbit & 2) != 0 ? 1 : 0); // fShow, as DrawingRecordWriter writes it from 16031
			cellWriter.setCellExtAttr(row, col, 32716, note.getId());
		}
		reader.setFlags(pos + size);
	}

	// HLINK (MS-XLS 2.4.140): ref8, then the hyperlink object RecordWriter.writeCellLink writes through writeHyperlink(0, ...),
	// read as the drawing's hyperlink (SheetRecordLoader.readHyperlink, type 0); kept in the link row 30 under each cell's
	// ext attr 32715 as XLSXToSS.readHyperlinks keeps it
	private void readHyperlink() {
		int size = reader.readInt();
		int pos = reader.available();
		int firstRow = reader.readInt();
		int lastRow = reader.readInt();
		int firstCol = reader.readInt();
		int lastCol = reader.readInt();
		FileLink link = SheetRecordLoader.readHyperlink((byte) 0, size - 8, reader, currentSheet.getDataSheet());
		if (link != null) {
			int index = SheetModelSteps.addLink(currentSheet.getDataSheet(), link);
			for (int row = firstRow; row <= lastRow; row++) {
				for (int col = firstCol; col <= lastCol; col++) {
					cellWriter.setCellExtAttr(row, col, 32715, index);
				}
			}
		}
		reader.setFlags(pos + size);
	}

	// skips a nested block up to and including its end record
	private void skipRecord() {
		reader.setFlags(reader.available() - 2);
		int size, tag;
		
		do {
			tag = reader.readInt();
			size = reader.readInt();
			reader.truncate(size);
		} while (tag != 10);
	}

	private void readMerge() {
		int size = reader.readInt();
		int pos = reader.available();

		reader.truncate(4);
		int row = reader.readUnsignedByte();
		reader.truncate(2);
		int col = reader.readInt();

		if (row > 0 || col > 0) {
			row = row == 0 ? 1 : row;
			col = col == 0 ? 1 : col;
			
			currentSheet.setCell(row, col, (CellAttribute) null);
		}
		
		reader.setFlags(pos + size);	// set to end-position
	}

	private void readLabel() {
		int size = reader.readInt();
		int pos = reader.available();

		try {
			int row = reader.readInt();
			int col = reader.readInt();
			
			int style = styleIndexes[reader.readInt()];
			int index = reader.readUnsignedByte();
			Object v = constants[index] ;
			if (!(v instanceof String)) {
				v = ((Object[])v)[0] ;
			}
			CellAttribute a = CellCache.getCellWithAttr(v, style);
			currentSheet.setCell(row, col, a);
		} catch (Exception ex) {
		}

		reader.setFlags(pos + size);	// set to end-position
	}

	private void readSharedString() {
		int size = reader.readInt();
		int pos = reader.available();
		
		try {
			int row = reader.readInt();
			int col = reader.readInt();
			
			int style = styleIndexes[reader.readInt()];
			int index = reader.readUnsignedByte();
			
			Object v = model.decodeRkNumber((long) index);
			CellAttribute a = CellCache.getCellWithAttr(v, style);
			
			currentSheet.setCell(row, col, a);
		} catch (Exception e) {
		}
		
		reader.setFlags(pos + size);
	}

	private void readRkCell() {
		int size = reader.readInt();
		int pos = reader.available();

		int row = reader.readInt();
		int col = reader.readInt();

		boolean isString = false ;
		Object value = null;
		int style = -1;
		try {
			style = styleIndexes[reader.readInt()];
			
			int fmulPos = reader.available();
			reader.truncate(6);
			int status = reader.readInt();
			if (status != 0xFFFF) {
				reader.setFlags(fmulPos);
				long fmul = reader.getLength() ;
				double db = Double.longBitsToDouble(fmul) ;
				long tmp = ((long)db) ;
				
				if (tmp == db) value = Long.valueOf(tmp) ;
				else value = Double.valueOf(db) ;
				
			} else {
				reader.setFlags(fmulPos);
				byte status2 = reader.readByte();
				switch (status2) {
				default :
					isString = true ;
					break ;
					
				case 1:
					reader.truncate(1);
					int b = reader.readByte();
					value = b == 0 ? false : true;
					break;
				case 2:
					reader.truncate(1);
					int e = reader.readByte();
					value = FormulaEncoder.errorFromCode(e);
					break;
				}	
			}
			
		} catch (Exception ex) {
		}
		
		reader.setFlags(pos + size);
		if (isString) {
			value = readStringValue() ;
		}
		
		CellAttribute a = CellCache.getCellWithAttr(value, style);
		currentSheet.setCell(row, col, a);

		reader.setFlags(pos + size);	
	}
	
	private String readStringValue() {
		int type = reader.readInt();
		if (type != 519) {
			return "" ;
		}
		
		int size = reader.readInt();
		int pos = reader.available();	
		
		String value = "";				
		try {
			int datasize = reader.readInt();
			int flag = reader.readStatus();
			// the characters the STRING record holds: 16-bit characters take two bytes each
			int limit = flag % 2 == 0 ? size - 3 : (size - 3) / 2;
			if (datasize > limit) {
				value = reader.readStringAt(limit, flag);
				reader.setFlags(pos + size);
				value = value + readString(datasize - limit);
			} else {
				value = reader.readStringAt(datasize, flag);
			}
		} catch (Exception ex) {
			
		}
		
		reader.setFlags(pos + size);
		
		return value ;
	}

	private void readSharedStringRange() {
		int size = reader.readInt();
		int pos = reader.available();

		try {
			int row = reader.readInt();
			int col = reader.readInt();
			int len = (size - 6) / 6;

			for (int i = 0; i < len; i++) {
				int style = styleIndexes[reader.readInt()];
				int index = reader.readUnsignedByte();
				Object v = model.decodeRkNumber((long) index);
				CellAttribute a = CellCache.getCellWithAttr(v, style);
				currentSheet.setCell(row, col, a);
				
				col++;
			}
		} catch (Exception ex) {
		}
		
		reader.setFlags(pos + size);
	}

	private void readDoubleCell() {
		int size = reader.readInt();
		int pos = reader.available();
		
		try {
			int row = reader.readInt();
			int col = reader.readInt();
			int style = styleIndexes[reader.readInt()];
			double value = reader.readDouble();
			long tmp = (long)value ;
			
			if (tmp == value) {
				CellAttribute a = CellCache.getCellWithAttr(Long.valueOf(tmp), style);
				currentSheet.setCell(row, col, a);
			} else {
				CellAttribute a = CellCache.getCellWithAttr(Double.valueOf(value), style);
				currentSheet.setCell(row, col, a);
			}
		} catch (Exception ex) {
		}
		
		reader.setFlags(pos + size);
	}

	private void readBoolCell() {
		int size = reader.readInt();
		int pos = reader.available();
		try {
			int row = reader.readInt();
			int col = reader.readInt();
			int style = styleIndexes[reader.readInt()];
			int value = reader.readStatus();
			int etype = reader.readStatus();

			Object v = null;
			if (etype == 1) {
				v = FormulaEncoder.errorFromCode(value);
			} else if (etype == 0) {
				v = value == 0 ? false : true;
			}
			CellAttribute a = CellCache.getCellWithAttr(v, style);
			currentSheet.setCell(row, col, a);
		} catch (Exception ex) {
		}
		
		reader.setFlags(pos + size);
	}

	// BLANK, MULBLANK, ROW, COLINFO, DEFCOLWIDTH and DEFAULTROWHEIGHT as BiffWorkbookReader's
	// readBlank, readMulBlank, readRow, readColumnInfo, readDefaultColumnWidth, readDefaultRowHeight
	private void readBlank() {
		int size = reader.readInt();
		int pos = reader.available();
		try {
			int row = reader.readInt();
			int col = reader.readInt();
			int style = styleIndexes[reader.readInt()];
			currentSheet.setCell(row, col, CellCache.getCellWithAttr(null, style));
		} catch (Exception ex) {
		}
		reader.setFlags(pos + size);
	}

	private void readMulBlank() {
		int size = reader.readInt();
		int pos = reader.available();
		try {
			int row = reader.readInt();
			int col = reader.readInt();
			int count = size - 6 >> 1;
			int lastXf = -1;
			CellAttribute a = null;
			for (int i = 0; i < count; i++) {
				int xf = reader.readInt();
				if (lastXf != xf) {
					a = CellCache.getCellWithAttr(null, styleIndexes[xf]);
					lastXf = xf;
				}
				currentSheet.setCell(row, col + i, a);
			}
		} catch (Exception ex) {
		}
		reader.setFlags(pos + size);
	}

	private void readRow() {
		int size = reader.readInt();
		int pos = reader.available();
		int row = reader.readInt();
		reader.truncate(2);
		int lastCol = reader.readInt();
		int height = (int) (reader.readInt() * MeasureUtil.SCALE / 20.0F + 0.5);
		if (height >= 588) {
			height = currentSheet.getDefaultRowHeight();
		}
		reader.truncate(4);
		int flags = reader.readStatus();
		// the outline level (bits 0-2), fDyZero and fUnsynced
		short level = FileUtil2.extractBits(0, 3, flags);
		if (level > 0) {
			hasRowLevels = true;
			workbook.setRowLevel(row, level);
		}
		short options = FileUtil2.extractBits(5, 2, flags);
		if (height == 0) {
			options |= 1;
		}
		int style = -1;
		if ((flags & 0x80) == 128) {	// fGhostDirty: the row's own XF
			reader.truncate(1);
			style = styleIndexes[FileUtil2.extractBits(0, 12, reader.readInt())];
		}
		reader.setFlags(pos + size);
		cellWriter.setFontStyleColor(row, style, options, height, level, lastCol, false);
	}

	private void readColumnInfo() {
		int size = reader.readInt();
		int pos = reader.available();
		int firstCol = reader.readInt();
		int lastCol = reader.readInt();
		int width = reader.readInt();
		int style = styleIndexes[reader.readInt()];
		int flags = reader.readStatus();
		if ((flags & 1) == 1 && width == 0) {
			width = -1;
		}
		short level = FileUtil2.extractBits(0, 3, reader.readStatus());
		if (level > 0) {
			hasColumnLevels = true;
			for (int column = firstCol; column <= lastCol; column++) {
				workbook.setColumnLevel(column, level);
			}
		}
		reader.setFlags(pos + size);
		// fHidden and fUserSet, and the outline level
		CellAttribute a = CellCache.getCellWithAttr(CellCache.getStyle((int) (width * charWidth / 256.0F + 0.5), FileUtil2.extractBits(0, 2, flags), level, -16777216), style);
		cellWriter.fillColumnCells(firstCol, lastCol, a);
	}

	private void readDefaultColumnWidth() {
		int size = reader.readInt();
		int pos = reader.available();
		int width = (int) ((reader.readInt() + 1) * charWidth + 0.5);
		currentSheet.getDataSheet().setValue(201, 7, Double.valueOf(UnitConverter.fromInt(width)));
		reader.setFlags(pos + size);
	}

	private void readDefaultRowHeight() {
		int size = reader.readInt();
		int pos = reader.available();
		DoorsRecord sheetTable = currentSheet.getDataSheet();
		int flags = reader.readStatus();
		if ((flags & 1) == 1) {
			sheetTable.setValue(201, 5, Integer.valueOf(1));
		}
		reader.truncate(1);
		if ((flags & 2) == 2) {
			Integer current = (Integer) sheetTable.getValue(201, 4);
			sheetTable.setValue(201, 4, Integer.valueOf((current != null ? current.intValue() : 0) | 1));
			cellWriter.setForceRefresh(true);
		}
		int height = (int) (reader.readInt() * MeasureUtil.SCALE / 20.0F + 0.5);
		cellWriter.setDefaultSize(height);
		sheetTable.setValue(201, 6, Double.valueOf(UnitConverter.fromInt(height)));
		reader.setFlags(pos + size);
	}

	private void readFormulaCell() {
		int size = reader.readInt();
		int pos = reader.available();
		
		try {
			int row = reader.readInt();
			int col = reader.readInt();
			int len = 0;
			int style = styleIndexes[reader.readInt()];
			
			len = reader.readInt();
			int unicode = reader.readStatus() % 2;

			String formula = reader.readStringAt(len, unicode);
			CellAttribute a = CellCache.getCellWithAttr((Object) formula, style);
			
			currentSheet.setCell(row, col, a);

		} catch (Exception ex) {
		}
				
		reader.setFlags(pos + size);
	}

	public void parse() throws UnsupportedEncodingException {
		int tag = reader.readInt();

		if (tag != 2057) {
			return;
		}

		reader.truncate(2);

		int size = reader.readInt();

		if (size != 1536) {
			return;
		}

		boolean isProtected = false;

		reader.setFlags(0);
		int pos, pos2 = -1;
		do {
			reader.available();
			tag = reader.readInt();

			switch (tag) {
			case 47:
				size = reader.readInt();
				pos = reader.available();

				if (size > 0 && reader.readUnsignedByte() != 0) {
					return;
				}
				reader.setFlags(size + pos);
				break;
			case 18:
			case 431:
				size = reader.readInt();
				pos = reader.available();

				if (size > 0) {
					isProtected = reader.readInt() != 0;
				}
				reader.setFlags(size + pos);
				break;
			case 19:
			case 444:
				size = reader.readInt();
				pos = reader.available();

				if (size > 0 && reader.readInt() != 0 && isProtected) {
					return;
				}
				reader.setFlags(size + pos);
				break;
			case 252:
				BiffSheetReader2 biffSheetReader = new BiffSheetReader2();
				biffSheetReader.setStream(reader);
				Object[] vals = biffSheetReader.readBlockTable() ;
				constants = vals ;
				break ;
			case 133:
				if (pos2 == -1) {
					pos2 = reader.available() - 2;
				}
			default:
				size = reader.readInt();
				reader.truncate(size);
				break;
			}
		} while (tag != 10);

		reader.setFlags(pos2);
		// the column width unit from the first font, as BiffWorkbookReader.readFont
		if (model.fontInfos.size() > 0) {
			charWidth = NumberFormatHelper.getFontPixelSize(model.fontNames.elementAt(0), model.fontInfos.elementAt(0)[0] / 20);
		}
		cellWriter = new CellAttrWriter(workbook.getLibSet());
		int sheetIndex = 0;
		Vector<SheetView> ws = workbook.getSheetVector();
		do {
			tag = reader.readInt();

			if (tag == 133) {
				size = reader.readInt();
				pos = reader.available();

				currentSheet = ws.elementAt(sheetIndex++);

				long offset = reader.readLong();
				reader.truncate(1);
				int isHidden = reader.readStatus();

				int nameLength = reader.readStatus();
				int isUnicode = reader.readStatus();
				String name = reader.readStringAt(nameLength, isUnicode);
				currentSheet.setName(name);

				// the sheet's window rows, as BiffWorkbookReader.readWorkbook makes them before readSheet
				windowRow = SheetModelSteps.createWindowRows(workbook, currentSheet.getDataSheet());
				if (isHidden == 0) {	// only visible sheets are parsed
					reader.setFlags((int) offset);
					cellWriter.setSheet(currentSheet);
					// the print settings row, pane scale and outline levels as BiffWorkbookReader.readSheet
					pageTable = workbook.getParent().getTable(600006);
					pageIndex = SheetModelSteps.openPageRow(pageTable, currentSheet.getDataSheet());
					SheetRecordLoader.scale = 1.0F;
					hasRowLevels = false;
					hasColumnLevels = false;
					// each sheet's NOTE records bind the comment objects of its own drawing
					model.commentHolder.shapeMap = null;
					parseRecord();
					if (hasRowLevels) {
						workbook.dealLevelArray(currentSheet, true);
					}
					if (hasColumnLevels) {
						workbook.dealLevelArray(currentSheet, false);
					}
					if (hasRowLevels || hasColumnLevels) {
						workbook.clearLevelArray();
					}
				}

				reader.setFlags(pos + size);
			} else {
				size = reader.readInt();
				reader.truncate(size);
			}
		} while (tag != 10);
		// as BiffWorkbookReader.applyHeaderFooter
		if (headerFooters != null) {
			try {
				HeaderFooterComposer composer = new HeaderFooterComposer(workbook);
				composer.compose(headerFooters, null, null);
				composer.release();
			} catch (Exception e) {
				emo.fc.util.ExceptionLogger.log(e);
			}
		}
	}
}
