/*
 * Builds a workbook from a line-based text format. buildFile opens or creates the document,
 * guesses the encoding from the start of the file, and passes each line to parseLine, which acts
 * on the line's first letter. P lines define styles, which are looked up in the lib set and
 * remembered in order; F lines set column widths, the current cell style, the anchor and row
 * heights; C lines write a value at the anchor. The anchor, styleIndex and value carry over
 * between lines, so a C line without X, Y or K reuses the earlier ones.
 */
package emo.fc.biff;

import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import emo.book.model.TableCursor;
import emo.book.model.Workbook;
import emo.commonkit.CellCache;
import emo.commonkit.ConstantPool;
import emo.encoding.EncodingDetector;
import emo.style.TextStyle;
import emo.system.ErrorLog;
import emo.i.build.AbstractBuilder;
import emo.i.build.Builder;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class TextFormatLoader extends AbstractBuilder implements Builder {

	private byte[] data ;

	private DoorsDocument document ;

	/**
	 * The last K value read; a later C line without K writes this same value again.
	 */
	private Object value ;

	private SheetView sheet ;
	private TableCursor libSet ;

	/**
	 * Pixel size of the default font, used as the unit for W column widths.
	 */
	private int baseWidth ;
	/**
	 * One list reused for every line: splitTokens clears and refills it, and isMergedPair reads
	 * what the current line left in it.
	 */
	private ArrayList<String> tokens;

	private TextStyle defaultStyle ;

	/**
	 * Lib set index of each style in definition order. Entry 0 is the default style, so the first
	 * P line's style is referred to as M1.
	 */
	private ArrayList<Integer> styleIndexes;
	
	private String filePath ;

	/**
	 * Set by an S token on an F line and used by every later C line until the next S.
	 */
	private int styleIndex ;
	
	private int targetRow ;

	private int rowHeight ;

	private int anchorCol ;

	private int anchorRow ;

	private long fileSize ;

	/**
	 * Colour table for L tokens, indexed by the token's number minus one; built once per loader.
	 */
	private com.android.a.a.g[] styles ;

	public TextFormatLoader(File file) {
		this.filePath = file.getPath() ;
		fileSize = file.length() ;
		tokens = new ArrayList<String> () ;
	}
	
	public TextFormatLoader(byte[] data, String filePath) {
		this.data = data ;
		fileSize = data.length ;
		this.filePath = filePath ;
	}
	
	@Override
	public int getType() {
		return 36;
	}

	/**
	 * Drops the first two characters (the line letter and the separator after it) before splitting
	 * on ';'; lines shorter than two characters are ignored.
	 */
	private void parseLine(String line) {
		if (line == null) return ;
		if (line.length() < 2) return ;

		String tstr = line.substring(2) ;
		tokens = splitTokens(tstr) ;

		int num = tokens.size() ;
		
		if (line.startsWith("P")) {
			TextStyle style = null ;
			for (int i = 0; i < num; ++i) {
				tstr = tokens.get(i) ;
				style = applyStyleToken(tstr, style) ;
			}

			// A P line with no recognised token adds no entry, so it takes no M index and later
			// styles keep their numbers.
			if (style != null) {
				styleIndexes.add(libSet.indexOf(style)) ;
			}
		} else if (line.startsWith("F")) {
			for (int i = 0; i < num; i++) {
				applyToken(tokens.get(i));
			}

			// Only an F line holding exactly one M and one R token sets a row height. For example,
			// "F;M300;R2" sets row index 1 to 15.
			if (isMergedPair()) {
				sheet.setRowHeight(targetRow, rowHeight, false);
			}
		} else if (line.startsWith("C")) {
			for (int i = 0; i < num; i++) {
				tstr =tokens.get(i) ;
				parseSetting(tstr) ;
			}
			// The value and the style may both come from earlier lines when this line does not set
			// them.
			CellAttribute attr = CellCache.getCellWithAttr(value, styleIndex);
			sheet.setCell(anchorRow, anchorCol, attr) ;
		}
	}

	private Workbook openDocument(int r, String path) {
		// Type 2 creates a new named document; any other type opens the one at the path.
		if (r == 2) {
			document = DocumentRegistry.newNamedBinder(path, 1);
		} else {
			document = DocumentRegistry.open(path, 1);
		}

		Workbook book = document.getWorkBook() ;
		sheet = book.getSheet() ;
		libSet = book.getLibSet() ;

		defaultStyle = new TextStyle() ;
		defaultStyle.hasFontSize = true ;
		defaultStyle.fontSize = 11 ;

		// The default style's index becomes styleIndexes entry 0 and is also stored on the first
		// sheet at (1, 2).
		int index = libSet.indexOf(defaultStyle) ;
		styleIndexes = new ArrayList<Integer>() ;
		styleIndexes.add(index) ;
		book.getDoorsSheet(0).setAttribute(1, 2, Integer.valueOf(index)) ;

		baseWidth = NumberFormatHelper.getFontPixelSize(defaultStyle.fontName, (int)defaultStyle.fontSize);

		if (styles == null) {
			styles = new com.android.a.a.g[] {
				null, null, null, null, null, null, null, null,
				ConstantPool.paletteBlack, ConstantPool.paletteWhite,
				ConstantPool.paletteDarkTeal, ConstantPool.paletteOliveLight,
				ConstantPool.paletteGreyShade, ConstantPool.paletteMaroon,
				ConstantPool.paletteLightGrey, ConstantPool.paletteGreyMid,
				ConstantPool.paletteDarkRed, ConstantPool.colorFromRgb(0x00, 0x80, 0x00),
				ConstantPool.paletteDarkBlue, ConstantPool.paletteOliveDark,
				ConstantPool.paletteViolet, ConstantPool.paletteTeal, 
				ConstantPool.paletteMaroonLight, ConstantPool.paletteSilverDark,
				ConstantPool.paletteSkyBlue, ConstantPool.palettePlum,
				ConstantPool.paletteIvory, ConstantPool.paletteLightCyan,
				ConstantPool.colorFromRgb(0x66, 0x00, 0x66), ConstantPool.paletteSalmon,
				ConstantPool.paletteSeaBlue, ConstantPool.paletteLightLavender, 
				ConstantPool.paletteDarkBlue, ConstantPool.paletteLightGrey,
				ConstantPool.paletteMaroon, ConstantPool.paletteGreyMid,
				ConstantPool.paletteViolet, ConstantPool.paletteDarkRed, 
				ConstantPool.paletteTeal, ConstantPool.paletteGreyShade, 
				ConstantPool.paletteSkyCyan, ConstantPool.paletteLightCyanAlt, 
				ConstantPool.paletteMintGreen, ConstantPool.paletteLightYellow,
				ConstantPool.palettePaleBlue, ConstantPool.paletteRoseLight,
				ConstantPool.paletteLavender, ConstantPool.paletteTan,
				ConstantPool.paletteBlue, ConstantPool.paletteTurquoise, 
				ConstantPool.paletteYellowGreen, ConstantPool.paletteGold, // choice: Excel lime 99CC00 (ConstantPool has no paletteLime)
				ConstantPool.paletteOrange, ConstantPool.paletteVermilion, 
				ConstantPool.paletteIndigoGrey, ConstantPool.paletteGrey150,
				ConstantPool.paletteMidnightBlue, ConstantPool.paletteSeaGreen, 
				ConstantPool.paletteDarkGreen, ConstantPool.paletteOliveDeep,
				ConstantPool.paletteBrown, ConstantPool.palettePlum,
				ConstantPool.paletteIndigo, ConstantPool.paletteGrey51
			} ;
		}
		return book ;
	}

	/**
	 * Splits on ';' only while the separator is past the first character. "a;;b" gives "a" and
	 * then ";b", because the remaining ";b" starts with a separator and is kept whole.
	 */
	private ArrayList<String> splitTokens(String s) {
		if (tokens.size() > 0) {
			tokens.clear() ;
		}
		
		int idx = 0 ;
		while ((idx = s.indexOf(';')) > 0) {
			tokens.add(s.substring(0, idx)) ;
			s = s.substring(idx + 1) ;
		}
		tokens.add(s) ;

		return tokens ;
	}

	/**
	 * Returns the text between the first and last space, then the text after the last space. "W 2
	 * 10" gives "2" and "10". With a single space the first part is empty, and parsing it then
	 * fails.
	 */
	private String[] splitPair(String s) {
		String[] str = new String[2] ;

		int idx1 = s.indexOf(' ') ;
		int idx2 = s.lastIndexOf(' ') ;

		str[0] = s.substring(idx1 + 1, idx2) ;
		str[1] = s.substring(idx2 + 1) ;

		return str ;
	}

	private void applyToken(String s) {
		if (s.startsWith("W")) {
			String[] ints = splitPair(s);
			int cidx = Integer.parseInt(ints[0]) - 1;
			// A width of n characters gives baseWidth × (n + 0.625), truncated; with baseWidth 8
			// and n 10 that is 85.
			int size = (int) (baseWidth * (Integer.parseInt(ints[1]) + 0.625));
			sheet.setColumnWidth(cidx, size, false);
		} else if (s.startsWith("S")) {
			TextStyle style = null;
			s = s.substring(1) ;
			// "M<n>" refers to a style defined by an earlier "P" line
			if (s.indexOf("M") >= 0) {
				// The style number follows the first 'M'. A number outside styleIndexes falls back
				// to a copy of the default style below.
				String ref = s.substring(s.indexOf('M') + 1);
				int refIndex = Integer.parseInt(ref) ;
				if (refIndex >= 0 && refIndex < styleIndexes.size()) {
					int ssidx = styleIndexes.get(refIndex) ;
					// Cloned so that adding flags changes a new style and not the one already
					// stored in the lib set.
					style = (TextStyle) libSet.cellAt(ssidx).clone();
				}
			}
			
			if (style == null) {
				style = (TextStyle) defaultStyle.clone() ;
			}

			// The letters are searched anywhere after the S, so "SDTM2" is style 2 made bold with
			// a top border.
			if (s.indexOf('I') >= 0) {
				style.setItalic(true);
			}
			if (s.indexOf('D') >= 0) {
				style.setBold(true);
			}
			if (s.indexOf('T') >= 0) {
				applyBorder(3, style, 0, 1, null) ;
			}
			if (s.indexOf('B') >= 0) {
				applyBorder(4, style, 0, 1, null) ;
			}
			if (s.indexOf('L') >= 0) {
				applyBorder(1, style, 0, 1, null) ;
			}
			if (s.indexOf('R') >= 0) {
				applyBorder(2, style, 0, 1, null) ;
			}
			styleIndex = libSet.indexOf(style);
		} else if (s.startsWith("X")) {
			anchorCol = Integer.parseInt(s.substring(1)) - 1;
		} else if (s.startsWith("Y")) {
			anchorRow = Integer.parseInt(s.substring(1)) - 1;
		} else if (s.startsWith("M")) {
			// Height is given in twentieths and truncated, so M300 and M310 both give 15.
			rowHeight = Integer.parseInt(s.substring(1)) / 20;
		} else if (s.startsWith("R")) {
			targetRow = Integer.parseInt(s.substring(1)) - 1;
		}
	}

	/**
	 * Maps a side code to one of the style's flag groups: 1 left, 2 right, 3 top, 4 bottom. Every
	 * caller here passes index 0, ratio 1 and no colour.
	 */
	private void applyBorder(int mode, TextStyle style, int col, float ratio, com.android.a.a.g color) {
		switch (mode) {
			case 1:
				style.hasFlagOne = true ;
				style.flagOneIndex = col ;
				style.flagOneRatio = ratio ;
				style.flagOneColor = color ;
				break ;
			case 2:
				style.hasFlagFour = true ;
				style.flagFourIndex = col ;
				style.flagFourRatio = ratio ;
				style.flagFourColor = color ;
				break ;
			case 3:
				style.hasFlagTwo = true ;
				style.flagTwoIndex = col ;
				style.flagTwoRatio = ratio ;
				style.flagTwoColor = color ;
				break ;
			case 4:
				style.hasFlagThree = true ;
				style.flagThreeIndex = col ;
				style.flagThreeRatio = ratio ;
				style.flagThreeColor = color ;
				break ;
			case 5:
				style.hasFlagFive = true ;
				style.flagFiveIndex = col ;
				style.flagFiveRatio = ratio ;
				style.flagFiveColor = color ;
				break ;
			case 6:
				style.hasFlagSix = true ;
				style.flagSixIndex = col ;
				style.flagSixRatio = ratio ;
				style.flagSixColor = color ;
				break ;
		default :
			break ;
		}
	}

	/**
	 * True only for exactly two tokens, one starting with M and one with R, in either order.
	 */
	private boolean isMergedPair() {
		if (tokens.size() == 2) {
			String pair1 = tokens.get(0) ;
			String pair2 = tokens.get(1) ;
			if ((pair1.startsWith("M") && pair2.startsWith("R"))
				|| (pair2.startsWith("M") && pair1.startsWith("R"))) {
				return true ;
			}
		}
		return false ;
	}

	/**
	 * Samples at most the first 4096 bytes. If the file cannot be read, the error is logged and
	 * the file.encoding system property is used instead.
	 */
	private String detectEncoding() {
		byte[] buffer ;

		try {
			FileInputStream fis = new FileInputStream(filePath) ;
		
			long size = fis.getChannel().size() ;
			int len = (int) (size > 4096 ? 4096 : size) ;
			buffer = new byte[len] ;
			fis.read(buffer, 0, buffer.length) ;
			fis.close() ;
		} catch (Exception e) {
			ErrorLog.logError("WP235033", e);
			return System.getProperties().getProperty("file.encoding") ;
		}

		return EncodingDetector.detectEncoding(buffer) ;
	}

	/*
	 * 设置字体名称、大小等信息
	 */
	private TextStyle applyStyleToken(String s, TextStyle style) {
		// The first F, E, M or L token clones the default style; later tokens on the same P line
		// change that same clone.
		int cidx ;
		if (s.startsWith("F") || s.startsWith("E")) {	// 字体名称
			if (style == null) {
				style = (TextStyle) defaultStyle.clone() ;
			}
			String font = s.substring(1) ;
			style.hasFontName = true ;
			style.fontName = font ;
		} else if (s.startsWith("M")) {	// 字体大小
			if (style == null) {
				style = (TextStyle) defaultStyle.clone() ;
			}
			s = s.substring(1) ;
			// The font size is given in twentieths and truncated, as for row heights.
			int fh = Integer.parseInt(s) / 20 ;
			style.hasFontSize = true ;
			style.fontSize = fh ;
		} else if (s.startsWith("L")) {	// 文字颜色
			if (style == null) {
				style = (TextStyle) defaultStyle.clone() ;
			}
			s = s.substring(1) ;
			// L numbers count from one; numbers outside the colour table still create the style
			// but set no colour.
			cidx = Integer.parseInt(s) - 1 ;
			if (cidx >= 0 && cidx < styles.length) {
				com.android.a.a.g color = styles[cidx] ;
				style.hasColor = true ;
				style.color = color ;
			}
		}

		return style ;
	}

	private void parseSetting(String s) {
		if (s.startsWith("X")) {
			anchorCol = Integer.parseInt(s.substring(1)) - 1 ;
		} else if (s.startsWith("Y")) {
			anchorRow = Integer.parseInt(s.substring(1)) - 1 ;
		} else if (s.startsWith("K")) {
			s = s.substring(1) ;
			// Any quote makes the first and last characters count as delimiters: K"abc" gives abc,
			// and two characters or fewer give an empty string. The value stays a String either
			// way.
			if (s.indexOf('"') >= 0) {
				int idx1 = s.length() ;
				if (idx1 > 2) {
					s = s.substring(1, idx1 - 1) ;
				} else {
					s = "" ;
				}
			}
			value = s ;
		}
	}

	@Override
	public void buildFile(int type) throws IOException {
		// The document must be opened before reading because parseLine needs sheet, libSet and
		// styleIndexes. An exception on any line ends the loop, so the rest of the file is not
		// read.
		Workbook workbook = openDocument(type, filePath) ;
		String encoding = detectEncoding() ;

		BufferedReader in = null ;
		try {
			FileInputStream input = new FileInputStream(filePath) ;
			InputStreamReader reader = new InputStreamReader(input, encoding) ;
			in = new BufferedReader(reader) ;

			String str = in.readLine() ;
			while (str != null) {
				parseLine(str) ;
				str = in.readLine() ;
			}
		} catch (Exception e) {
			e.printStackTrace() ;
		} finally {
			if (in != null) {
				in.close() ;
			}
		}

		// Refresh and data recovery run only for documents not loaded in the background.
		if (!workbook.isBackground()) {
			workbook.setRefresh(true);
			workbook.recoverSSData();
		}
	}

	@Override
	public void prepare() {}

	@Override
	public void finish() {}

	@Override
	public DoorsDocument getDocument() {
		return document;
	}

	@Override
	public void dispose() {
		// Clears every field; the loader cannot build again after this.
		document = null;

		if (tokens != null) {
			tokens.clear();
			tokens = null ;
		}

		sheet = null;
		libSet = null;
		value = null;
		defaultStyle = null;

		if (styleIndexes != null) {
			styleIndexes.clear();
			styleIndexes = null;
		}

		filePath = null;
		data = null;
		styles = null;
	}

	/*
	 * 判断是否为IDF文件
	 */
	public static boolean isIdFile(File file) {
		// False for a null file, a file under 20 bytes, or any read error. Otherwise true only
		// when the first four bytes match fixed values.
		if (file == null) {
			return false;
		}
		
		if (file.length() < 20L) {
			return false;
		}
		
		RandomAccessFile raf = null;
		boolean matched = false;
		try {
			raf = new RandomAccessFile(file, "r");
			if (raf.readByte() == (byte) 0x49 && raf.readByte() == (byte) 0x44 
				&& raf.readByte() == (byte) 0x3b) {
				matched = raf.readByte() == (byte) 0x50;
			}
		} catch (Exception e) {
			return false;
		} finally {
			if (null != raf) {
				try {
					raf.close();
				} catch (IOException e) {
					return false;
				}
			}
		}
		return matched;
	}
}
