package emo.fc.biff;

import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import emo.commonkit.MeasureUtil;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontNameUtil;
import app.doors.DoorsRecord;
import emo.fc.util.ExceptionLogger;
import emo.ole.convert.PageSettings;
import emo.ole.convert.UnitConverter;
import emo.simpletext.layout.CharStyle;
import emo.system.MessageDialog;

/**
 * Number format helper class
 */
public class NumberFormatHelper {
	/**
	 * Get the type expressed by the number format
	 * @param numberFormat
	 * @return the type
	 */
	protected static byte toCategory(int numberFormat) {
		switch (numberFormat) {
		case 0x1: 
		case 0x7:
		case 0x9:
		case 0xB:
			return 2;
		case 0x2:
		case 0x8:
		case 0xA:
		case 0xC:
			return 5;
		case 0x3:
			return 4;
		case 0x4:
			return 6;
		case 0x5:
			return 1;
		case 0x6:
			return 3;
		default:
			return 0;
		}
	}

	/**
	 * Gets the format kind for a format index and a value.
	 * @param fmt
	 * @param pages
	 * @return the format kind, 0 if the value is 0 or the format is -1
	 */
	protected static byte getFormatKind(int fmt, float pages) {
		// A value of 0 and a format of -1 (0xFFFFFFFF) both short-circuit to kind 0 before the
		// switch.
		if (pages == 0 || fmt == 0xFFFFFFFF) {
			return 0;
		}

		switch (fmt) {
		case 0x00:
			// The 1.5 threshold splits three ways: below 1.5 gives 1, exactly 1.5 gives 2, above
			// gives 5; the default branch repeats this.
			if (pages < 1.5d) {
				return 1;
			}

			return pages == 1.5d ? (byte) 2 : 5;
		case 0x01:
			return 7;
		case 0x02:
			// Format 2 switches at any value above 1.0, while formats 3 to 5 switch at 1.5 or
			// more, so 1.2 gives 8 here but 4 for format 3.
			return pages > 1.0f ? (byte) 8 : 4;
		case 0x03:
			return pages >= 1.5d ? (byte) 8 : 4;
		case 0x04:
			return pages >= 1.5d ? (byte) 10 : 9;
		case 0x05:
			return pages >= 1.5d ? (byte) 12 : 11;
		case 0x06:
		case 0x07:
		case 0x08:
		case 0x09:
		case 0x0a:
		case 0x0b:
		case 0x0c:
		case 0x0d:
		case 0x0e:
		case 0x0f:
		case 0x10:
			return 6;
		default:
			if (pages < 1.5d) {
				return 1;
			}

			return pages == 1.5d ? (byte) 2 : 5;
		}
	}

	/**
	 * Converts the value with UnitConverter and scales it by 10 / 25.4.
	 * @param point
	 * @return the converted value
	 */
	public static double pointsToMillimetres(double point) {
		return UnitConverter.toNearest(point) * 10D / 25.4D; // choice: convert -> toNearest (MeasureUtil.cmToInch, points to centimetres)
	}

	/**
	 * Converts a page margin held in points (PageSettings keeps margins in points) to inches.
	 * @param points the value in points
	 * @return the value in inches
	 */
	public static double toInches(double points) {
		return points / 72.0D;
	}

	/**
	 * Get formatted int properties
	 * @param colum
	 * @param row
	 * @param doorsRecord
	 * @return the property value, -1 if there is none
	 */
	public static int getIntProperty(int colum, int row, DoorsRecord doorsRecord) {
		int epropId;
		switch (colum) {
		case 3:
		case 12:
			epropId = 16;
			break;
		case 1:
		case 4:
			epropId = 15;
			break;
		case 2:
		case 8:
			epropId = 14;
			break;
		default:
			epropId = 13;
		}

		Object stringAttributeValue = doorsRecord.getAttribute(row, epropId);

		return (stringAttributeValue != null)
				? ((Integer) stringAttributeValue).intValue()
				: -1;
	}

	/**
	 * Checks whether a range exceeds the row limit 65535 or the column limit 255.
	 * @param sheet
	 * @param sx start row
	 * @param sy end row
	 * @param sz start column
	 * @param ez end column
	 * @param flag
	 * @return 0 within limits, 1 both directions, 2 rows, 3 columns, -1 or -2 when the range can't be used
	 */
	public static int checkRangeOverflow(SheetView sheet,int sx,int sy ,int sz, int ez, boolean flag){

		//The start row and start column must be within the limits
		if(sx > 65535 || sz > 255){
			// An out-of-range start row or column is rejected without a dialog: -1 when flag is
			// set, -2 otherwise.
			if(!flag){
				return -2;
			}
			return -1;
		}

		// With no sheet there is no data to inspect, so whole-row or whole-column ranges are
		// accepted from their bounds alone.
		if (sheet == null) {
			if( sx <= 65535 
					&& sz <= 255 
					&& sy <= 65535
					&& ez <= 255){
				return 0;
			}
			else if( sx == 0 && sy > 65535 && sz == 0 && ez > 255 ){
				return 1; 
			}
			else if(sx == 0 && sy > 65535 ){
				return 2; 
			}
			else if(sz == 0 && ez > 255 ){
				return 3; 
			}

			else if(flag){
				return -1;
			}
			else{
				// When flag is false the user is asked; choosing option 0 gives -1, anything else
				// gives -2.
				int result = MessageDialog.showOnUiThread("cb1603");
				return result == 0 ? -1 : -2;
			}
		}

		// The sheet's last used row and column decide whether an oversized whole-row or
		// whole-column range still fits.
		int endX = sheet.getLastRow();
		int endY = sheet.getLastColumn();
		//Whole rows and whole columns exceed the limits
		if( sx == 0 && sy > 65535 && sz == 0 && ez > 255 ){
			// The existing data fits within the limits in both directions
			if(endX <= 65535 && endY <= 255){
				return 1; 

			}
			if(flag){
				return -1;
			}
			else{
				int result = MessageDialog.showOnUiThread("cb1603");
				return result == 0 ? -1 : -2;
			}									
		}

		//Whole columns exceed the row limit
		else if(sx == 0 && sy > 65535 ){
			// The existing data does not exceed the row limit
			if(endX <= 65535 ){
				return 2;
			}

			if(ez <= 255){							
				// Scans only the rows past 65535, from the end row down; any non-empty cell
				// between the end and start columns there makes the range unusable.
				for ( int nRow = sy; nRow > 65535; nRow--) {
					if(sheet.getColumnCount(nRow) > 255){
						for(int nCol = ez; nCol >= sz; nCol--){
							CellAttribute doc = sheet.getCell(nRow, nCol);
							if(doc == null || doc.getCellValue() == null){
								continue;
							}
							if(flag){
								return -1;
							}
							else{
								int result = MessageDialog.showOnUiThread("cb1603");
								return result == 0 ? -1 : -2;
							}															

						}
					}
				}

				return 2; 
			}
			else{
				if(flag){
					return -1;
				}
				else{
					int result = MessageDialog.showOnUiThread("cb1603");
					return result == 0 ? -1 : -2;
				}														
			}

		}

		//Only the end row exceeds the row limit
		else if(sy > 65535){
			if(flag){
				return -1;
			}
			else{
				int result = MessageDialog.showOnUiThread("cb1603");
				return result == 0 ? -1 : -2;
			}									
		}

		//Whole rows exceed the column limit
		else if( sz == 0 && ez > 255 ){

			// The existing data does not exceed the column limit
			if(endY <= 255 ){
				return 3;
			}

			if( sy <= 65535 ){

				for ( int nRow = sx; nRow <= sy; nRow++) {
					if(sheet.getColumnCount(nRow) > 255){
						// Only columns past 255 are checked, from the end column down; cells at or
						// below the limit never block the conversion.
						for(int nCol = ez; nCol > 255; nCol--){
							CellAttribute doc = sheet.getCell(nRow, nCol);
							if(doc == null || doc.getCellValue() == null){
								continue;
							}
							if(flag){
								return -1;
							}
							else{
								int result = MessageDialog.showOnUiThread("cb1603");
								return result == 0 ? -1 : -2;
							}

						}
					}
				}

				return 3; 
			}
			else{
				if(flag){
					return -1;
				}
				else{
					int result = MessageDialog.showOnUiThread("cb1603");
					return result == 0 ? -1 : -2;
				}			
			}
		}

		//Only the end column exceeds the column limit
		else if(ez > 255){							
			if(flag){
				return -1;
			}
			else{
				int result = MessageDialog.showOnUiThread("cb1603");
				return result == 0 ? -1 : -2;
			}									
		}

		//Within the limits
		return 0;
	}

	/**
	 * Gets the pixel height for a font name and size.
	 * @param fontName
	 * @param fontSize
	 * @return the height, 8 if it is not positive
	 */	
	public static int getFontPixelSize(String fontName, int fontSize) {
		// Size 11 is raised to 12 for CJK fonts and the listed Japanese font, except the two named
		// fonts that keep 11.
		if ((fontSize == 11) &&
				(isCjkFontName(fontName) || "ＭＳ Ｐゴシック".equalsIgnoreCase(fontName))) {
			if ((fontName.equals("新細明體")) || (fontName.equals("等线")) 
					) {
				// these fonts keep their size
			} else {
				fontSize++;
			}
		} else if ((fontSize == 10) && (!isCjkFontName(fontName)
				&& !"Geneva".equalsIgnoreCase(fontName) && !"Arial Cyr".equalsIgnoreCase(fontName) && !"Arial CE".equalsIgnoreCase(fontName))) {
			fontSize-- ;
			if ("MS Sans Serif".equalsIgnoreCase(fontName)) {
			} else if ("Helv".equalsIgnoreCase(fontName)) {
			}
		}
		int pointSize = fontSize;
		if ((fontSize == 9) && "Geneva".equalsIgnoreCase(fontName)) {
			// Geneva 9 is measured one size larger
			pointSize++;
		}

		// height of 'o' converted to pixels
		int vheight = (int) ( FontCache.resolveFont(FontCache.resolveFont(FontCache.getFontByName(fontName, 0, pointSize)))
				.getCharHeight('o', CharStyle.DEFAULT, FontNameUtil.getDefaultTextOnly(), 0)
				* 1.3333536F / MeasureUtil.pixelsPerPoint + 0.5 );

		// A non-positive measured height falls back to 8 pixels so callers never get zero or a
		// negative height.
		if( vheight <= 0 ){

			vheight = 8;
		}

		return vheight;
	}
	
	/**
	 * Reads a little-endian UTF-16 string.
	 * @param xactBytes
	 * @param strIndex
	 * @param strSize number of characters
	 * @return the string
	 */
	public static String readUtf16StringAt(byte[] xactBytes, int strIndex, int strSize) {
		// Reads 2 * strSize bytes from strIndex; bytes 0x41 0x00 become 'A'. Too few bytes throw
		// ArrayIndexOutOfBoundsException.
		char[] elfHeader = new char[strSize];
		int x = 0;
		int i = 0;
		int j = 0;

		while (i < strSize) {
			x = (xactBytes[(j + strIndex)] & 0xFF)
					+ ((xactBytes[(j + 1 + strIndex)] & 0xFF) << 8);
			elfHeader[i] = ((char) x);
			i++;
			j += 2;
		}
		return String.valueOf(elfHeader);
	}
	/**
	 * Reads a little-endian int.
	 * @param data
	 * @param idx
	 * @return the value
	 */
	public static int readInt(byte[] data, int idx) {
		int b1 = data[idx] & 255;

		int b2 = data[idx + 1] & 255;

		int b3 = data[idx + 2] & 255;

		int b4 = data[idx + 3] & 255;

		// Least significant byte first: bytes 01 00 00 00 give 1, bytes FF FF FF FF give -1.
		return b1 << 0 | b2 << 8 | b3 << 16 | b4 << 24;
	}
	public static String buildFormatPattern(String prevFormat) {
		// The first three characters are taken as the prefix and quoted, so the format must be at
		// least 3 characters long.
		String currencyPre = "\"" + prevFormat.substring(0, 3) + "\"";
		String fmt = "";
		if(prevFormat.indexOf("[Red]") >= 0){
			if(prevFormat.indexOf("(") == -1){
				if(prevFormat.indexOf("-") != -1){
					int prevIndex = prevFormat.indexOf(";");
					if (prevIndex >= 0) {
						String bodyFormat = prevFormat.substring(3, prevIndex);            
						// With [Red] and no parentheses, the negative section gets an escaped
						// minus only when the format contains "-".
						fmt = currencyPre + bodyFormat + ";[Red]\\-" + currencyPre + bodyFormat; 
					}
				}else{
					int prevIndex = prevFormat.indexOf(";");
					if (prevIndex >= 0) {
						String bodyFormat = prevFormat.substring(3, prevIndex);            
						fmt = currencyPre + bodyFormat + ";[Red]" + currencyPre + bodyFormat; 
					}
				}
			} else {
				// Parenthesised formats end their body at the first "_" instead of the first ";".
				int prevIndex = prevFormat.indexOf("_");
				if (prevIndex >= 0) { 
					String bodyFormat = prevFormat.substring(3, prevIndex);
					fmt = currencyPre + bodyFormat + "_);[Red]\\(" + currencyPre + bodyFormat + "\\)"; 
				}
			}
		}else{
			if(prevFormat.indexOf("(") < 0) {
				int prevIndex = prevFormat.indexOf(";");
				if (prevIndex >= 0) {
					String bodyFormat = prevFormat.substring(3, prevIndex);                      
					fmt = currencyPre + bodyFormat + ";\\-" + currencyPre + bodyFormat; 
				}
			} else {
				int prevIndex = prevFormat.indexOf("_");
				if (prevIndex >= 0) { 
					String bodyFormat = prevFormat.substring(3, prevIndex);
					fmt = currencyPre + bodyFormat + "_);\\(" + currencyPre + bodyFormat + "\\)"; 
				}
			}
		}

		// fall back to the quoted prefix followed by the rest of the format
		if ("".equals(fmt)) {
			fmt = currencyPre.concat(prevFormat.substring(3, prevFormat.length()));
		}
		
		return fmt;
	}
	
	public static void applyFontMetricsDefault(int fontRecord, int row,
			DoorsRecord attrRec) {
		fillFontInfo(fontRecord, row, attrRec, false);
	}

	private static int indexOfFontId(int fontId) { // choice: the code table searched is PageSettings.paperSizeCodes (was SHAPES), whose position indexes paperSizeTable below
		int retIdx = -1;
		// Returns -1 for a missing table or font id -1; otherwise the first matching position
		// wins.
		if (PageSettings.paperSizeCodes == null || fontId == -1) {
			return retIdx;
		}
		for ( int i = 0; i < PageSettings.paperSizeCodes.length; i++ ) {
			if (PageSettings.paperSizeCodes[i] == fontId) {
				retIdx = i;
				break;
			}
		}
		return retIdx;
	}

	protected static void writeLittleEndian(byte[] out, long value, int offsetInXact, int numBytes) {
		for (int i = 0; i < numBytes; i++) {
			// Writes value least significant byte first; bytes past the eighth are 0 because of
			// the unsigned shift.
			out[(offsetInXact + i)] = ((byte) (int) (value >>> i * 8));
		}
	}

	public static int readUnsignedShortAt(byte[] bytes, int i) {
		int n = bytes[i] & 0XFF;
		n += (bytes[(i + 1)] & 0XFF) << 8;
		return n;
	}

	public static long readLong(byte[] bytes, int i) {
		// Masking each half with 0xFFFFFFFFL stops the low int's sign from spreading into the high
		// 32 bits.
		long n = readInt(bytes, i) & 0XFFFFFFFFL;
		n += (readInt(bytes, i + 4) & 0XFFFFFFFFL) << 32;
		return n;
	}

	public static double readDouble(byte[] bytes, int i) {
		double n = Double.longBitsToDouble(readLong(bytes, i));
		return n;
	}

	public static void fillFontInfo(int fw, int row, DoorsRecord
			attrRec, boolean level) {
		// Font records below 1 leave the attributes untouched.
		if (fw < 1) {
			return;
		}
		int arrayIdx = indexOfFontId(fw);
		if ( (arrayIdx != -1) && (PageSettings.paperSizeTable != null) ) {
			float[] sizes = PageSettings.paperSizeTable[arrayIdx];
			if (sizes != null) {
				// level swaps the two table entries between height and width, so the same size
				// serves both orientations.
				if (level) {
					attrRec.setAttribute(row, PageSettings.heightKey, Double.valueOf(sizes[0]));
					attrRec.setAttribute(row, PageSettings.widthKey, Double.valueOf(sizes[1]));
				} else {
					attrRec.setAttribute(row, PageSettings.heightKey, Double.valueOf(sizes[1]));
					attrRec.setAttribute(row, PageSettings.widthKey, Double.valueOf(sizes[0]));
				}
				// A table entry takes precedence; the default size is used only when no entry is
				// found.
				return;
			}
		}
		if (PageSettings.defaultPaperSize == null) {
			return;
		}
		try {
			double[] sizes = PageSettings.defaultPaperSize;
			attrRec.setAttribute(row, PageSettings.heightKey, Double.valueOf(sizes[1]));
			attrRec.setAttribute(row, PageSettings.widthKey, Double.valueOf(sizes[0]));
		} catch (Exception e) {
			ExceptionLogger.log(e);
		}
	}

	public static String readAsciiStringAt(byte[] bytes, int strIndex, int strSize) {
		char[] elfHeader = new char[strSize];
		for (int i = 0; i < strSize; i++) {
			// Each byte is cast directly to char, so bytes 0x80 to 0xFF become U+FF80 to U+FFFF
			// rather than Latin-1 characters.
			elfHeader[i] = ((char) bytes[(i + strIndex)]);
		}
		return String.valueOf(elfHeader);
	}

	/**
	 * Repacks the entry array of a row: entry 0 is kept, entries 1 and 2 take the first and last index,
	 * followed by every second entry of the old array.
	 * @param attrRec
	 * @param rw
	 */
	public static void unpackColArrayToRow(DoorsRecord attrRec, int rw) {
		if (	(attrRec == null) ||
				(attrRec.getRow(rw) == null) 
				) {
			return;
		}
		// The row is copied before clearRow so the old entries can still be read while the new
		// layout is written.
		Object[] array = (Object[]) attrRec.getRow(rw).clone();
		int ncols = attrRec.getSize(rw);
		attrRec.clearRow(rw);
		//keep the first entry
		attrRec.setValue(rw, 0, array[0]);
		//first index
		int startIndex = (Integer) array[1];
		//last index
		int endIndex = (Integer) array[ncols - 2];
		attrRec.setValue(rw, 1, Integer.valueOf(startIndex));
		attrRec.setValue(rw, 2, Integer.valueOf(endIndex));
		// Old entries 2, 4, 6 and on become new entries 3, 4, 5; indices 1 to 3 give three values,
		// stopping early if the copy runs out.
		int arrSize = endIndex - startIndex + 1;
		for ( int i = 0; i < arrSize; i++ ){
			int ndx = 2 * i + 2;
			if ( ndx >= array.length ){
				return;
			}
			attrRec.setValue(rw, i + 3, array[ndx]);
		}
	}
	
	public static void unpackRowArrayToCol(DoorsRecord grid, int startColIndex, int colCount) {
		int index = 2;
		for (int col = startColIndex; col < (startColIndex + colCount); col++) {
			if (grid.getRow(col) != null) {	
				Object[] array = (Object[]) grid.getRow(col).clone();
				grid.clearRow(col);
				//keep the first entry
				grid.setValue(col, 0, array[0]);
				
				// Columns without a first or last index keep only entry 0.
				if (array[1] == null || array[2] == null ){
					continue;
				}

				//first index
				int startRowIndex = (Integer) array[1];
				//last index
				int endRowIndex = (Integer) array[2];
				index = 3;

				int iRow = startRowIndex;

				// store each index followed by its value
				for ( int i = 1; iRow <= endRowIndex && index < array.length; iRow++,i += 2, index++ ){
					grid.setValue(col, i, Integer.valueOf(iRow));
					grid.setValue(col, i + 1, array[index]);
				}
			}
		}
	}
	
	public static String buildCurrencyFormat(String nativeFormat) {
		String currencySymbol = nativeFormat.substring(2, 5);
		int colon = nativeFormat.indexOf(';');
		// Assumes fixed offsets: the symbol at 2..5, the body from 7 to two characters before the
		// first ';'; a format without ';' throws.
		String fmtBody = nativeFormat.substring(7, colon - 2);
		int colon2 = nativeFormat.indexOf(';', colon + 1);
		String fmt = "_-\"" + currencySymbol + "\"* " + fmtBody + "_ ;_-\"" + currencySymbol + "\"* \\-" + fmtBody
				+ "\\ ;_-\"" + currencySymbol + "\"*"
				+ nativeFormat.substring(colon2 + 7, nativeFormat.indexOf(';', colon2 + 1) - 1) + " ;_-@_ ";
		return fmt;
	}
	public static String buildDateFormat(String nativeFormat){

		String currencySymbol = nativeFormat.substring(2, 3);
		int colon = nativeFormat.indexOf(';');
		int colon2 = nativeFormat.indexOf(';', colon + 1);
		int colon3 = nativeFormat.indexOf(';', colon2 + 1);
		// A space at position 3 moves the start of the body from 5 to 6.
		int trimFirst = " ".equals(nativeFormat.substring(3, 4)) ? 6 : 5;
		String fmtBody = nativeFormat.substring(trimFirst, colon - 2);
		String fmt = "_ \"" + currencySymbol + "\"* " + fmtBody + "_ ;_ \"" + currencySymbol + "\"* \\-" + fmtBody
				+ "_ ;_ \"" + currencySymbol + "\"*"
				+ nativeFormat.substring(colon2 + trimFirst, colon3 - 1) + " ;_ @_ ";
		return fmt;

	}
	
	public static String buildTimeFormat(String nativeFormat){
		String currencySymbol = nativeFormat.substring(2, 3);
		int colon = nativeFormat.indexOf(';');
		int colon2 = nativeFormat.indexOf(';', colon + 1);
		int colon3 = nativeFormat.indexOf(';', colon2 + 1);
		String fmtBody,fmt,pattern = nativeFormat.substring(1, 2);
		// A '-' at position 1 puts the body at offset 5, otherwise at 6, with the third section
		// cut one further in.
		if(pattern.equals("-")){
			fmtBody = nativeFormat.substring(5, colon - 2);
			int trimFirst = 6;
			fmt = "_-\\" + currencySymbol + "* " + fmtBody + "_ ;_-\\" + currencySymbol + "* \\-" + fmtBody
					+ "\\ ;_-\\" + currencySymbol + "* "
					+ nativeFormat.substring(colon2 + trimFirst, colon3 - 1) + " ;_-@_ ";
		}else{

			fmtBody = nativeFormat.substring(6, colon - 2);
			int trimFirst = 7;
			fmt = "_-\\" + currencySymbol + "* " + fmtBody + "_ ;_-\\" + currencySymbol + "* \\-" + fmtBody
					+ "\\ ;_-\\" + currencySymbol + "* "
					+ nativeFormat.substring(colon2 + trimFirst, colon3 - 1) + " ;_-@_ ";
		}

		return fmt;
	}
	
	/**
	 * Checks whether the font is a CJK font.
	 * @param name
	 * @return true for a CJK font
	 */
	public static boolean isCjkFontName(String name) {
		return FontFileParseKit.isCJKFont(name);
	}
	
	public static boolean hasMixedCharset(String rText) {
		if (rText == null) {
			return false;
		}
		boolean latin = false;
		boolean others = false;
		int i = rText.length();
		// Scans from the end and stops at the first point where both ASCII 0 to 126 and other
		// characters have been seen; line breaks are ignored.
		while (--i >= 0) {
			char c = rText.charAt(i);
			if (c == '\n' || c == '\r') {
				continue;
			}
			
			if (c >= 0 && c <= 126) {
				latin = true;
			} else {
				others = true;
			}
			
			if (others && latin) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Classifies a code into a category.
	 * @param code
	 * @return the category, 0 for an unknown code
	 */
	public static byte classifyCode(int code) {
		switch (code) {
		case 2:
		case 3:
		case 15:
		case 16:
		case 17:
		case 18:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 32:
		case 33:
		case 38:
		case 67:
		case 68:
		case 69:
		case 71:
		case 72:
		case 73:
		case 75:
		case 76:
		case 77:
		case 83:
		case 86:
		case 98:
		case 99:
		case 105:
		case 111:
		case 112:
		case 113:
		case 114:
		case 118:
		case 121:
		case 126:
		case 127:
		case 128:
		case 129:
		case 130:
		case 131:
		case 140:
		case 141:
		case 162:
		case 163:
		case 164:
		case 184:
		case 190:
		case 198:
		case 211:
		case 214:
		case 215:
		case 229:
		case 230:
		case 231:
		case 232:
		case 233:
		case 234:
		case 244:
		case 261:
		case 271:
		case 279:
		case 283:
		case 284:
		case 294:
		case 296:
		case 298:
		case 342:
		case 343:
		case 347:
		case 360:
			return 1;
		case 27:
		case 30:
		case 39:
		case 48:
		case 97:
		case 117:
		case 165:
		case 212:
		case 213:
		case 252:
		case 274:
		case 275:
		case 276:
		case 285:
		case 288:
		case 299:
		case 303:
		case 304:
		case 305:
		case 306:
		case 307:
		case 308:
		case 310:
		case 311:
		case 312:
		case 313:
		case 314:
		case 315:
		case 325:
		case 326:
		case 327:
		case 328:
		case 331:
		case 332:
		case 337:
		case 346:
		case 353:
		case 358:
			return 2;
		case 31:
		case 40:
		case 41:
		case 42:
		case 43:
		case 44:
		case 45:
		case 47:
		case 61:
		case 65:
		case 66:
		case 142:
		case 189:
		case 195:
		case 196:
		case 199:
		case 210:
		case 235:
		case 277:
		case 278:
		case 280:
		case 281:
		case 282:
		case 287:
		case 290:
		case 291:
		case 292:
		case 295:
		case 297:
		case 300:
		case 301:
		case 309:
		case 351:
			return 3;
		case 119:
		case 143:
		case 207:
		case 273:
		case 286:
		case 289:
		case 293:
		case 302:
		case 316:
		case 350:
			return 4;
		default:
			return 0;
		}
	}
}
