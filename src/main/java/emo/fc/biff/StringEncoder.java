package emo.fc.biff;

import app.ui.widget.FormatAttributes;
import emo.api.chart.ChartElement;
import emo.book.model.Workbook;
import emo.doc.model.AttributeSet2;
import emo.editor.control.EditableObject;
import emo.fc.compound.CompoundFileWriter;
import emo.fc.compound.DirEntry;
import emo.fc.para.FileUtil2;
import emo.i.build.BuildStore;
import emo.i.build.DataStream;
import emo.main.MainControl;
import emo.wp.model.AttributeStyleManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * Workbook writer of the binary spreadsheet format (BIFF8). It keeps the tables that the
 * records of one workbook share: the colour palette, the fonts, the number formats, the sheet
 * names and the sounds, and writes the workbook stream into a compound file.
 */
public class StringEncoder implements BuildStore {

	/** First index of the number formats that a workbook defines itself. */
	private static final int FIRST_CUSTOM_FORMAT = 164;

	/** Folder of the file being written; hyperlinks are written relative to it. */
	public String basePath;

	/** The base path as it is written into hyperlink records. */
	public String encodedValue;

	/** When set, encode writes into the given parent entry rather than a storage of its own. */
	public boolean preserveRoot;

	/** Palette slots 8 to 63; slots taken by colours that the default palette lacks are filled in. */
	private final int[] palette = new int[64];
	private final boolean[] paletteUsed = new boolean[64];

	private final Vector<Object> fonts = new Vector<Object>();
	private final Vector<String> formats = new Vector<String>();
	private final Vector<String> sheetNames = new Vector<String>();
	private final SoundList sounds = new SoundList();

	private byte[] bytes;

	public StringEncoder() {
		for (int i = 8; i < 64; i++) {
			if (FileUtil2.codeTable[i] != null) {
				palette[i] = FileUtil2.codeTable[i].d() & 0xFFFFFF;
				paletteUsed[i] = true;
			}
		}
	}

	/** The sounds that the workbook's shapes play. */
	public static class SoundList {
		private final Vector<Object> items = new Vector<Object>();

		public int add(Object sound) {
			int index = items.indexOf(sound);
			if (index < 0) {
				items.add(sound);
				index = items.size() - 1;
			}
			return index;
		}

		public int getCount() {
			return items.size();
		}
	}

	public void open() {
		bytes = null;
	}

	/**
	 * Returns the palette index of the colour, taking a free slot of the palette for a colour
	 * that it does not hold yet; when the palette is full the nearest colour's index is returned.
	 */
	public int getColorIndex(int color) {
		color &= 0xFFFFFF;
		for (int i = 8; i < 64; i++) {
			if (paletteUsed[i] && palette[i] == color) {
				return i;
			}
		}
		for (int i = 8; i < 64; i++) {
			if (!paletteUsed[i]) {
				palette[i] = color;
				paletteUsed[i] = true;
				return i;
			}
		}
		int best = 8;
		long bestDistance = Long.MAX_VALUE;
		for (int i = 8; i < 64; i++) {
			int dr = ((palette[i] >> 16) & 0xFF) - ((color >> 16) & 0xFF);
			int dg = ((palette[i] >> 8) & 0xFF) - ((color >> 8) & 0xFF);
			int db = (palette[i] & 0xFF) - (color & 0xFF);
			long distance = (long) dr * dr + (long) dg * dg + (long) db * db;
			if (distance < bestDistance) {
				bestDistance = distance;
				best = i;
			}
		}
		return best;
	}

	/** Palette index of an RGB colour, as chart records write it. */
	public int encode(int rgb) {
		return getColorIndex(rgb);
	}

	/** Palette index of an RGB colour, as drawing records write it. */
	public int encodeIndex(int rgb) {
		return getColorIndex(rgb);
	}

	/** A text as BIFF8 writes it uncompressed: UTF-16, low byte first. */
	public byte[] encode(String text) {
		return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_16LE);
	}

	/** Index of a font record; BIFF skips index 4, so the fifth font and later are one higher. */
	static int fontIndex(int position) {
		return position >= 4 ? position + 1 : position;
	}

	/** Adds a chart text font and returns its font record index; the same font is kept once. */
	public int addFont(FormatAttributes attr, int id) {
		for (int i = 0; i < fonts.size(); i++) {
			Object o = fonts.get(i);
			if (o instanceof Object[] && ((Object[]) o)[0].equals(attr) && ((Object[]) o)[1].equals(id)) {
				return fontIndex(i);
			}
		}
		fonts.add(new Object[]{attr, id});
		return fontIndex(fonts.size() - 1);
	}

	/** Font record index of a text run's attributes (wide: the run holds East Asian text). */
	public int getFontIndex(AttributeSet2 attr, AttributeStyleManager asm, boolean wide) {
		for (int i = 0; i < fonts.size(); i++) {
			Object o = fonts.get(i);
			if (o instanceof Object[] && ((Object[]) o)[0] == attr && ((Object[]) o)[1].equals(wide)) {
				return fontIndex(i);
			}
		}
		fonts.add(new Object[]{attr, wide});
		return fontIndex(fonts.size() - 1);
	}

	/**
	 * Returns the index of a number format; a format code that the workbook already holds keeps
	 * its index, a new one gets the next index from 164 up. Type 0 (general) is index 0.
	 */
	public int addString(String code, int type) {
		if (code == null || code.length() == 0 || type == 0 && "General".equalsIgnoreCase(code)) {
			return 0;
		}
		int index = formats.indexOf(code);
		if (index < 0) {
			formats.add(code);
			index = formats.size() - 1;
		}
		return FIRST_CUSTOM_FORMAT + index;
	}

	/**
	 * Whether StyleIndexTable puts every reference on the first sheet. The workbook save, the only path that builds that table,
	 * writes every sheet, so its references keep their sheets (the first commit shows no other state for this flag).
	 */
	public boolean useDefaultFormat() {
		return false;
	}

	/** Index of a sheet in the external sheet list, adding the sheet when it is new. */
	public int getSheetIndex(String name) {
		int index = sheetNames.indexOf(name);
		if (index < 0) {
			sheetNames.add(name);
			index = sheetNames.size() - 1;
		}
		return index;
	}

	public SoundList getSounds() {
		return sounds;
	}

	/**
	 * Writes a chart object as an embedded workbook: a storage of its own holding the workbook
	 * stream.
	 */
	public DirEntry encode(ChartElement obj, EditableObject app) throws IOException {
		CompoundFileWriter writer = new CompoundFileWriter();
		DirEntry root = writer.newEntry("Root Entry", 5, null, -1, 1);
		DirEntry stream = encode(obj, root, writer);
		if (stream != null) {
			root.addChild(stream);
		}
		return root;
	}

	/**
	 * Writes the workbook stream of doc and returns its entry; the caller adds it under parent.
	 */
	public DirEntry encode(Object doc, DirEntry parent, CompoundFileWriter writer) throws IOException {
		if (doc == null) {
			return null;
		}
		DataStream out = FileUtil2.openStorage(FileUtil2.createTempPathInFcDir(".xls"), "rw", 0, MainControl.isWeb);
		BiffWriter records = new BiffWriter(out, this);
		records.writeBof();
		// choice: MS-XLS 2.1.7.20.1 globals order: INTERFACE (InterfaceHdr, Mms, InterfaceEnd), WriteAccess,
		// CodePage, DSF; the written BiffWriter members write exactly these records (0xE1, 0xC1, 0xE2, 0x5C, 0x42, 0x161)
		records.writeCodePageUtf();
		records.writeSpacer();
		records.writeHiddenFlag();
		String user = emo.doors.settings.PropertyWriter.getLastSavedBy();
		// choice: WriteAccess is 112 bytes; 54 wide characters are the most its padded name holds
		records.writePaddedString(user == null ? "" : user.length() > 54 ? user.substring(0, 54) : user);
		records.writeBiffCodePage();
		records.clear();
		// the sheet writer looks over the cells first: their formats, fonts and strings
		WorkbookSheetWriter sheets = doc instanceof Workbook ? new WorkbookSheetWriter(out, this, records, (Workbook) doc) : null;
		if (sheets != null) {
			// WINDOW1 (0x3D): horizontal and vertical scroll bars and sheet tabs shown, first tab active
			records.writeLayoutBlock(new int[]{0, 0, 0x3000, 0x2000, 0, 0, 1, 1, 1, 0, 0, 1, 600});
			sheets.writeFonts();
		}
		if (!formats.isEmpty()) {
			for (int i = 0; i < formats.size(); i++) {
				// FORMAT record (0x41E): index, then the code as XLUnicodeString
				records.writeKeyedString(formats.get(i), FIRST_CUSTOM_FORMAT + i);
			}
		}
		if (sheets == null) {
			records.writeEndStub();
		} else {
			sheets.writeFormats();
			// PALETTE (0x92): slots 8 to 63, with the colours the fonts and cell formats took
			int[][] colors = new int[56][4];
			for (int i = 8; i < 64; i++) {
				colors[i - 8] = new int[]{palette[i] >> 16 & 0xFF, palette[i] >> 8 & 0xFF, palette[i] & 0xFF, 0};
			}
			records.writeMatrix(colors);
			sheets.writeSheets();
		}
		return writer.newEntry("Workbook", 2, out, -1, 0);
	}

	public boolean save(Object data, File file, String path) throws IOException {
		if (!(data instanceof Workbook) || file == null) {
			return false;
		}
		basePath = file.getAbsoluteFile().getParent();
		encodedValue = basePath;
		preserveRoot = true;
		CompoundFileWriter writer = new CompoundFileWriter();
		DirEntry root = writer.newEntry("Root Entry", 5, null, -1, 1);
		DirEntry stream = encode(data, root, writer);
		if (stream == null) {
			return false;
		}
		root.addChild(stream);
		boolean saved = writer.save(root, file, false);
		bytes = writer.getResultBytes();
		return saved;
	}

	/** Ends a save: releases the writer and drops its tables. */
	public void finish() {
		release();
		dispose();
	}

	public byte[] toBytes() {
		return bytes;
	}

	/** save closes the streams it opens, so nothing is left to release. */
	public void release() {
	}

	public void dispose() {
		fonts.clear();
		formats.clear();
		sheetNames.clear();
		bytes = null;
	}
}
