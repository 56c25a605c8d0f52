/*
 * Imports CSV text into the workbook's sheet and writes that sheet back out as CSV. buildFile
 * opens a document, names the sheet after the file, picks an encoding, counts line feeds to size
 * the sheet, then decodes the bytes in 40 KB chunks and splits them on commas and line breaks,
 * tracking quote parity; adjustCellValue stores each field. save walks the sheet's rows through
 * appendCell and append, which quote fields and cache each cell's written text, and then reads the
 * written file back into buffer for toBytes. dispose drops the style, cell and text caches.
 */
package emo.fc.biff;

import emo.i.build.AbstractBuilder;
import emo.i.build.BuildStore;
import emo.i.build.Builder;
import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import emo.book.model.TableCursor;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.chart.attr.ChartObject;
import emo.commonkit.CellCache;
import emo.commonkit.CellTextUtil;
import emo.commonkit.FileFormatUtil;
import emo.commonkit.format.CellTextInfos;
import app.doors.DocumentRegistry;
import emo.fc.convert.ShapeUtil;
import emo.autosave.RecordStream;
import emo.simpletext.model.ComposeElement;
import emo.style.TextStyle;
import emo.system.MessageDialog;
import emo.encoding.EncodingDetector;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Hashtable;

public class CsvFilter extends AbstractBuilder implements Builder, BuildStore{

	private app.doors.DoorsDocument doordoc;
	private TableCursor libSet;
	private String filePath;
	/**
	 * Style-to-index cache for libSet, filled lazily by indexOf.
	 */
	private Hashtable<TextStyle, Integer> indexs;
	private Hashtable<String, CellAttribute> currentCells;
	/**
	 * Written CSV text per cell attribute; save replaces it with a fresh table before any
	 * appendCell call.
	 */
	private Hashtable<CellAttribute, String> currentCellStrings;
	private long length;
	private byte[] buffer;
	/**
	 * In-memory CSV bytes; when null, buildFile reads the file at filePath instead.
	 */
	private byte[] data;
	private emo.fc.convert.ShapeUtil shapeUtil;
	/**
	 * Set when the counted rows exceed 65535; adjustCellValue then keeps raw text instead of
	 * calling lookupObject.
	 */
	private boolean overCom65535;

	private final char SEPARATOR = ',';

	private final char CARRIAGE_RETURN = '\r';

	private final char QUOTATION_MARK = '"';

	private final char DECIMAL_POINT = '.';

	private final char LINE_FEED = '\n';
	
	private final String NEW_LINE = "\r\n";



    /**
     * Returns the libSet index of a style, caching it. The first call only creates the table, so
     * it always falls through to libSet.indexOf.
     */
    private int indexOf(TextStyle style){
    	
        if (indexs==null){
        	indexs= new Hashtable<TextStyle, Integer>();
        } else {
        	Integer value = indexs.get(style);
			if(value != null){
				return value;
			}			
        }
        
        int index = libSet.indexOf(style);
        indexs.put(style, index);
		return index;
    }
    
    /**
     * Counts LF bytes (value 10) until read returns zero or less; "a\nb\n" gives 2, and a last
     * line without LF is not counted. The stream is left at its end.
     */
    private int getRowCount(RecordStream rf){
		int maxRow = 0;
		int max = 40*1024;
		byte[] buf = new byte[max];
		while(true){
			int length = rf.read(buf, 0, max);
			if (length <= 0){
				break;
			} else {
				for (int i = 0; i < length; i++) {
					if(buf[i] == 10)
						maxRow++;
				}
			}
		}
		return maxRow;
	}

	/**
	 * Detects the encoding from at most the first 4096 bytes; on any exception the JVM's
	 * file.encoding property is returned.
	 */
	private String getFileEncoding(String filename){
		byte[] b1;
		try {
			File file = new File(filename);
			FileInputStream is = new FileInputStream(file);
			long len = is.getChannel().size();
			len = (len > 4096) ? 4096 : len;
			b1 = new byte[(int) len];
			is.read(b1, 0, b1.length);
			is.close();
		} catch (Exception e) {
			emo.system.ErrorLog.logError("WP235033", e);
			return System.getProperties().getProperty("file.encoding");
		}
		return EncodingDetector.detectEncoding(b1);

	}

	/**
	 * Quotes the text when it contains a quote, a comma, a line feed or a carriage return (the
	 * reader ends a field at an unquoted CR), doubling inner quotes: a"b
	 * becomes "a""b". The written form is cached per cell so that later cells sharing the same
	 * attribute object reuse it.
	 */
	private void append(CellAttribute cell, StringBuffer buf, String text) {
		boolean addQuotationMark = 
				(text.indexOf(QUOTATION_MARK) > -1) ? true
				: (text.indexOf(SEPARATOR) > -1) ? true
				: (text.indexOf(LINE_FEED) > -1) ? true
				: (text.indexOf(CARRIAGE_RETURN) > -1) ? true : false;
		if (!addQuotationMark) {
			buf.append(text);
			currentCellStrings.put(cell, text);
			return;
		}

		int length = text.length();
		int len = buf.length();
		buf.append(QUOTATION_MARK);
		for (int i = 0; i < length; i++) {
			if (text.charAt(i) == QUOTATION_MARK) {
				buf.append(QUOTATION_MARK);
			}
			buf.append(text.charAt(i));
		}
		buf.append(QUOTATION_MARK);
		// Only the text this call appended is cached, from the opening quote on: a,b is stored as
		// "a,b" with its quotes.
		currentCellStrings.put(cell, buf.toString().substring(len));
	}
	
	
	private void adjustCellValue(String value, int row, int col, SheetView sv){
		try {
			CellAttribute cell = currentCells.get(value);
			if (cell == null) {
				// Below the row threshold lookupObject turns the text into a cell value; above it
				// the string itself is stored.
				Object obj = overCom65535 ? (Object)value : sv.lookupObject(value, row, col);
				TextStyle libStyle = sv.getTextStyle(row, col);
				// When the position has a text style, the cell is built with that style's libSet
				// index.
				if (libStyle == null) {
					cell = CellCache.getCell(obj);
				} else {
					cell = CellCache.getCellWithAttr(obj, indexOf(libStyle));
				}
			}
			sv.setCell(row, col, cell);
		} catch (Exception e) {
			// On any failure the field is kept as plain text so the import goes on.
			sv.setCellText(row, col, value);
			ShapeUtil.logException(e);
		}
	}


	@Override
	public void open() {
	}

	
	/**
	 * 将CSV内容读入工作表
	 * @param fileVersion 文件版本
	 */
	@Override
	public void buildFile(int fileVersion) {
		// Version 2 selects the extended open; any other value uses the plain open.
		doordoc = fileVersion == 2 ? DocumentRegistry.openExtended(filePath, 1) : DocumentRegistry.open(filePath, 1);
		Workbook book = doordoc.getWorkBook();
		 
		// The title is the name between the last separator and the last dot: /tmp/data.csv gives
		// a=5, b=9 and "data". Without a dot, or with the dot at index 0, it runs to the end.
		int a = filePath.lastIndexOf(File.separatorChar) + 1;
		int b = filePath.lastIndexOf('.');
		b = b > 0 ? b : filePath.length();
		if (b < a) {
			int tmp = b;
			b = a;
			a = tmp;
		}
		String title = filePath.substring(a, b);
		// Titles are cut to 31 characters.
		if(title != null && title.length() > 31){
			title = title.substring(0, 31);
		}
		SheetView sheet = book.getSheet();
		book.setSheetName(sheet, title);
		libSet = book.getLibSet();
		// A style with only hasFontName set is registered in libSet, and its index is stored as
		// value (1,2) of the first doors sheet.
		TextStyle textStyle = new TextStyle();
		textStyle.hasFontName = true;
		book.getDoorsSheet(0).setValue(1, 2, Integer.valueOf(libSet.indexOf(textStyle)));
		
		currentCells = new Hashtable<String, CellAttribute>();
		String encoding = null;
		RecordStream rf = null;
		try {
			if (data == null) {
				encoding = getFileEncoding(filePath);
				rf = new RecordStream(filePath, "r");
			} else {
				encoding = EncodingDetector.detectEncoding(data);
				rf = new RecordStream(data);
			}
			// Rows are estimated by counting line-feed bytes (the splitter below ends a row only at
			// LF); afterwards the stream is rewound with seek(0).
			int maxRow = getRowCount(rf);

			// Clamped to 1048575 rows; the splitter also stops advancing rows past that number.
			maxRow = (maxRow >= 1048575) ? 1048575 : maxRow;
			sheet.setCellData(maxRow, -1, new emo.sheet.data.CellAttribute());
			overCom65535 = (maxRow > 65535);
			// Rows 0 to maxRow-1 are allocated, or at most 65536 rows, always over columns 0 to
			// 10.
			if(!overCom65535){
			sheet.allocateRange(0, 0, maxRow - 1, 10); // choice: the range is set up for the bulk import, as allocateRange does
			}else{
				sheet.allocateRange(0, 0, 65535, 10); // choice: as above
			}
			rf.seek(0);
			// A leading short of -2 (bytes FF FE) or -257 (bytes FE FF) is skipped as a byte-order
			// mark; otherwise reading restarts at offset 0.
			short mark = rf.readShort();
			if (mark == -2) {
				// The mark is skipped, so the chunks carry no mark: "UTF-16" would decode them
				// big-endian, the bytes after FF FE are little-endian.
				encoding = "UTF-16LE";
			} else if (mark != -257) {
				rf.seek(0);
			}

			long length = data == null ? rf.getFileLength() : data.length; // an in-memory stream throws on getFileLength
			this.length = length;
			// Reading starts after any skipped byte-order mark.
			long temlegth1 = rf.getPosition();
			StringBuffer stb = new StringBuffer();
			byte[] byteArray = new byte[40 * 1024];
			int col = 0;
			int row = 0;
			// Quote characters seen in the current field; an odd count means the reader is inside
			// quotes.
			short sum = 0;

			for (;;) {
				// Once every byte is consumed, the last field (one not followed by a line break)
				// is flushed before the sheet is refreshed.
				if (temlegth1 >= length) {
					if(stb.length() > 0){
						adjustCellValue(stb.toString(), row, col, sheet);
					}
					stb.setLength(0);
					if(!book.isBackground()){
						book.setRefresh(true);
						shapeUtil = new ShapeUtil();
						shapeUtil.applySheetPaths(book); // choice: the workbook-level apply is the layout of each sheet's objects
						book.recoverSSData();
					}
					return;
				} else {
					byte[] varBytes = null;
					// Full chunks reuse byteArray; the last partial chunk gets an exact-size array
					// so no stale bytes are decoded.
					if (length - temlegth1 >= 40 * 1024) {
						varBytes = byteArray;
						temlegth1 += 40 * 1024;
					} else {
						int freBuf = (int) (length - temlegth1);
						varBytes = new byte[freBuf];
						temlegth1 += freBuf;
					}
					rf.read(varBytes, 0, (40 * 1024 > varBytes.length ? varBytes.length : 40 * 1024));
					
					int length1 = 0;

					String str = null;
					// A leading UTF-8 mark (EF BB BF) is dropped when the detected name is utf8;
					// it is tested on every chunk.
					if (encoding.equalsIgnoreCase("utf8")
							&& varBytes.length >= 3
							&& varBytes[0] == -17 && varBytes[1] == -69
							&& varBytes[2] == -65) {
						str = new String(varBytes, 3, varBytes.length - 3, encoding);
					} else {
						str = new String(varBytes, 0, varBytes.length , encoding);
					}
					length1 = str.length();
					int j = 0;
					while (j < length1) {
						char ch = str.charAt(j);
						switch (ch) {
						case LINE_FEED:
							// A line feed inside quotes belongs to the field; otherwise it ends
							// the field and moves to column 0 of the next row.
							if (sum != 0 && sum % 2 != 0) {
								stb.append(ch);
								break;
							}
							if (row > 1048575)
								break;
							// Empty fields are not stored, so ,, leaves that cell blank.
							if (stb.length() > 0) {
							adjustCellValue(stb.toString(), row, col, sheet);
							}
							row++;
							col = 0;
							stb.setLength(0);
							sum = 0;
							break;
						case CARRIAGE_RETURN:
							// An unquoted CR ends the field but keeps row and column, so CRLF
							// advances the row once, at the LF.
							if (sum != 0 && sum % 2 != 0) {
								stb.append(ch);
								break;
							}
							if (row > 1048575)
								break;
							if (stb.length() > 0) {
							adjustCellValue(stb.toString(), row, col, sheet);
							}
							
							stb.setLength(0);
							sum = 0;
							break;
						case QUOTATION_MARK:
							// For "a""b" the counts go 1 (dropped), 2 (dropped), 3 (kept), 4
							// (dropped), giving a"b.
							sum++;
							// 引号内的双引号转义只保留一个
							if (sum % 2 != 0 && sum != 1) {
								stb.append(ch);
							}
							break;
						case SEPARATOR:
							// A comma inside quotes is kept as text.
							if (sum % 2 != 0 || row > 1048575) {
								stb.append(ch);
								break;
							}
							if (stb.length() > 0) {
								adjustCellValue(stb.toString(), row, col, sheet);
							}
							// The next field goes to the next column, and the quote count
							// restarts.
							col = (short) (col + 1);
							stb.setLength(0);
							sum = 0;
							break;

						default:
							stb.append(ch);
							break;
						}
						j++;
					}
				}
			}

		} catch (Exception e) {
			// On failure the document is closed and getDocument returns null.
			DocumentRegistry.closeBinder(doordoc);
			doordoc = null;
			ShapeUtil.logException(e);
		}finally{
			if(rf != null){
				try {
					rf.close();
				} catch (IOException e) {}
			}
		}
	}
	
	
	/**
	 * Appends one cell followed by a comma; save strips the comma after a line's last cell.
	 */
	void appendCell(int row, int col, SheetView sv, StringBuffer buf, boolean includeFormats) {

            CellAttribute cell = sv.getCell(row, col);
            // An empty position writes only the separator.
            if (cell == null) {
            	buf.append(',');
            } else {
                // A cell attribute already written during this save reuses its cached text.
                String formString = currentCellStrings.get(cell);
                if(formString == null){
                    Object ob = cell.getCellValue();
                        if (ob instanceof ValueWrapper) {
                            ValueWrapper vw = (ValueWrapper) ob;
                            // With formulas shown, the formula text is written; otherwise the
                            // formula's result (Formula.toString).
                            if (includeFormats) {
                                append(cell, buf, sv.formatValue(vw, row, col));
                                buf.append(',');
                                return;
                            } else {
								ob = vw.toString();
                            }
                        }
                        if (ob != null) {
                        	String str = null;
                        	if (ob instanceof Number) {
                        			// Numbers are written as their formatted label from
                        			// CellTextInfos, not as raw values.
                        			emo.commonkit.format.CellFormatInfo cti = CellTextInfos.fromCell(sv, row, col);
                    				str = cti.getLabel();
                    		}else if (ob instanceof String){
                        		str = ob.toString();
                    		}else if(ob instanceof ChartObject){
                    			return;
                    		}else if(ob instanceof ComposeElement){
                        		str = CellTextUtil.getPlainText((ComposeElement)ob);
                        	}else {
                    			str = ob.toString();
                    		}
							append(cell, buf, str);
                        }
                    buf.append(',');
                }else{
                	buf.append(formString);
	                buf.append(',');
                }
            }
	}
	
	@Override
	public boolean save(Object book, File file, String password) {
		Workbook wb = (Workbook) book;
		SheetView sv = wb.getSheet();
		if (sv == null) {
			return false;
		}
		
		try {

			// A nonzero dialog result makes the save call FileFormatUtil.update afterwards.
			boolean open = MessageDialog.showOnUiThread("c50001", file.getName(), "") != 0;

			RandomAccessFile wr = new RandomAccessFile(file, "rw");
			// Truncates an existing file so no old bytes remain past the new content.
			wr.setLength(0L);

			boolean includeFormats = sv.isShowFormulas(); // choice: formula text only while the sheet shows formulas, as HtmlExporter4 writes formatValue only under displayFormulas

			StringBuffer line = new StringBuffer();
			
			Hashtable<CellAttribute, String> cells = new Hashtable<CellAttribute, String>();
		    currentCellStrings = cells;
			int rows = sv.getRowCount();
			int cols = sv.getColumnCount();
			
			// 去除前面n行空行
			int i = 0;
			// Leading rows with getRowEnd of 0 are skipped, so their line breaks are not written.
			for(; i < rows; i++){
				if(sv.getRowEnd(i) > 0){
					break;
				}
			}

			// 算出起始列
			int maxCol = sv.getColumnCount();
			// The first column written is the minimum of getRowStart-1 over the remaining rows,
			// stopping early at 0.
			for(int k = i; k < rows; k++){
				maxCol = Math.min(maxCol, sv.getRowStart(k) - 1);
				if(maxCol <= 0){
					maxCol = 0;
					break;
				}
			}
             
			for (; i < rows; i++) {
				// A row whose end does not pass maxCol is written as an empty line.
				if (maxCol < sv.getRowEnd(i)) {
					for (int j = maxCol; j < cols; j++) {
						appendCell(i, j, sv, line, includeFormats);
					}
					if(line.length() > 0){
					line.deleteCharAt(line.length() - 1);
					}
				}
				line.append("\r\n");
				// Encoded with the platform default charset.
				wr.write(line.toString().getBytes());
				line.setLength(0);
			}
			// An extra CRLF follows the last row.
			wr.write('\r');
			wr.write('\n');


			// The whole file is read back so toBytes can return what was written.
			buffer = new byte[(int) wr.length()];
			wr.seek(0);
			wr.read(buffer);
			wr.close();
			if (open) {
				FileFormatUtil.update();
			}
			return true;
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
		return false;
	}

	@Override
	public void release() {
	}


	@Override
	 public int getFileType() {
	        return 12;
	    }

	@Override
	public void close() {
	}

	@Override
	public void finish() {
	}


	@Override
	public app.doors.DoorsDocument getDocument() {
		return doordoc;
	}

	
	@Override
	public void dispose() {
		if (indexs != null) {
			indexs.clear();
			indexs = null;
		}
		if (currentCells != null) {
			currentCells.clear();
			currentCells = null;
		}
		if (currentCellStrings != null) {
			currentCellStrings.clear();
			currentCellStrings = null;
		}
		data = null;
		if (shapeUtil != null) {
			shapeUtil.release();
			shapeUtil = null;
		}
	}

	@Override
	public byte[] toBytes() {
		return buffer;
	}

	/**
	 * Reads from the file's absolute path.
	 */
	public CsvFilter(File f) {
		filePath = f.getAbsolutePath();
	}
	/**
	 * Parses the given bytes; name supplies only the sheet title.
	 */
	public CsvFilter(byte[] filedata, String name) {
		data = filedata;
		filePath = name;
	}

}
