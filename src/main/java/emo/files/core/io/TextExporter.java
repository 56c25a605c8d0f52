package emo.files.core.io;

import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;
import emo.chart.attr.ChartObject;
import emo.commonkit.CellTextUtil;
import emo.commonkit.format.CellTextInfos;
import emo.fc.convert.ShapeUtil;
import emo.simpletext.model.ComposeElement;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.Hashtable;

/**
 * Saves a sheet as tab-separated text, one line for each row: the twin of CsvFilter.save with a
 * tab in place of the comma.
 */
public class TextExporter {

	/** exportToFile's result when the text was written. */
	private static final int SAVED = 2;

	/** exportToFile's result when nothing was written: no sheet, or the write failed. */
	private static final int NOT_SAVED = 0;

	private static final char SEPARATOR = '\t';

	private static final char QUOTATION_MARK = '"';

	private static final char LINE_FEED = '\n';

	/**
	 * Writes the sheet to the file. Returns 2 when the text was written and 0 when not, the two
	 * outcomes CsvFilter.save reports as true and false.
	 */
	public static int exportToFile(SheetView sv, File file, String charset) {
		return write(sv, file, charset) != null ? SAVED : NOT_SAVED;
	}

	/**
	 * Writes the sheet to the file at path and returns the bytes written, or null when nothing was
	 * written; as ClipImport.exportBytes does for the comma-separated twin.
	 */
	public static byte[] exportToBytes(SheetView sv, String path, String charset) {
		return write(sv, new File(path), charset);
	}

	/**
	 * Writes the rows from the first one that holds cells, each from the leftmost column any row
	 * starts at, and returns the file's bytes, or null when the sheet is missing or the write
	 * failed.
	 */
	private static byte[] write(SheetView sv, File file, String charset) {
		if (sv == null) {
			return null;
		}
		try {
			Charset cs = toCharset(charset);
			RandomAccessFile wr = new RandomAccessFile(file, "rw");
			wr.setLength(0L);

			StringBuffer line = new StringBuffer();
			Hashtable<CellAttribute, String> cellStrings = new Hashtable<CellAttribute, String>();
			int rows = sv.getRowCount();
			int cols = sv.getColumnCount();

			// Leading empty rows are left out.
			int i = 0;
			for (; i < rows; i++) {
				if (sv.getRowEnd(i) > 0) {
					break;
				}
			}

			// choice: CsvFilter.save starts this minimum at sv.getStartColumn(), which no SheetView
			// declares; here it starts at the column count, so the leftmost row start decides.
			int maxCol = cols;
			for (int k = i; k < rows; k++) {
				maxCol = Math.min(maxCol, sv.getRowStart(k) - 1);
				if (maxCol <= 0) {
					maxCol = 0;
					break;
				}
			}

			for (; i < rows; i++) {
				if (maxCol < sv.getRowEnd(i)) {
					for (int j = maxCol; j < cols; j++) {
						appendCell(i, j, sv, line, cellStrings);
					}
					// Removes the trailing tab left by the last appendCell.
					if (line.length() > 0) {
						line.deleteCharAt(line.length() - 1);
					}
				}
				line.append("\r\n");
				wr.write(line.toString().getBytes(cs));
				line.setLength(0);
			}
			// An extra CRLF follows the last row.
			wr.write("\r\n".getBytes(cs));

			byte[] buffer = new byte[(int) wr.length()];
			wr.seek(0);
			wr.readFully(buffer);
			wr.close();
			return buffer;
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
		return null;
	}

	/**
	 * The named charset when the text names one the platform supports; otherwise (the callers
	 * pass a save-type description by default) the platform default, as CsvFilter.save writes.
	 */
	private static Charset toCharset(String charset) {
		if (charset != null && !charset.isEmpty()) {
			try {
				if (Charset.isSupported(charset)) {
					return Charset.forName(charset);
				}
			} catch (IllegalArgumentException e) {
				// Not a charset name.
			}
		}
		return Charset.defaultCharset();
	}

	/**
	 * Appends one cell followed by a tab; chart objects return without a tab, so they add no
	 * column. The text written for a cell object is reused for later cells sharing it.
	 */
	private static void appendCell(int row, int col, SheetView sv, StringBuffer buf,
			Hashtable<CellAttribute, String> cellStrings) {
		CellAttribute cell = sv.getCell(row, col);
		if (cell == null) {
			buf.append(SEPARATOR);
			return;
		}
		String formString = cellStrings.get(cell);
		if (formString != null) {
			buf.append(formString);
			buf.append(SEPARATOR);
			return;
		}
		Object ob = cell.getCellValue();
		// The formula text while the sheet shows formulas, otherwise the formula's result (below), as
		// CsvFilter.save writes it.
		if (ob instanceof ValueWrapper && sv.isShowFormulas()) {
			append(cell, buf, sv.formatValue((ValueWrapper) ob, row, col), cellStrings);
			buf.append(SEPARATOR);
			return;
		}
		if (ob != null) {
			String str;
			if (ob instanceof Number) {
				str = CellTextInfos.fromCell(sv, row, col).getLabel();
			} else if (ob instanceof String) {
				str = ob.toString();
			} else if (ob instanceof ChartObject) {
				return;
			} else if (ob instanceof ComposeElement) {
				str = CellTextUtil.getPlainText((ComposeElement) ob);
			} else {
				str = ob.toString();
			}
			append(cell, buf, str, cellStrings);
		}
		buf.append(SEPARATOR);
	}

	/**
	 * Quotes the text when it contains a quote, a tab or a line feed, doubling inner quotes: a"b
	 * becomes "a""b".
	 */
	private static void append(CellAttribute cell, StringBuffer buf, String text,
			Hashtable<CellAttribute, String> cellStrings) {
		boolean addQuotationMark = text.indexOf(QUOTATION_MARK) > -1 || text.indexOf(SEPARATOR) > -1
				|| text.indexOf(LINE_FEED) > -1;
		if (!addQuotationMark) {
			buf.append(text);
			cellStrings.put(cell, text);
			return;
		}
		int len = buf.length();
		buf.append(QUOTATION_MARK);
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == QUOTATION_MARK) {
				buf.append(QUOTATION_MARK);
			}
			buf.append(text.charAt(i));
		}
		buf.append(QUOTATION_MARK);
		cellStrings.put(cell, buf.substring(len));
	}
}
