/*
 * Opens a TrueType font file, possibly at an offset inside a larger file, and reads its table
 * directory so that tables can be built on demand. The constructor skips the version, reads the
 * table count and three search fields, then records every tag; the offset and length are kept for
 * six tags only. getTable builds a HeadTable or Os2Table once per tag and caches it, and any other
 * tag gives null. close releases the file and drops the maps, so the reader must not be queried
 * afterwards.
 */
package emo.commonkit.font;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;

public class TrueTypeReader extends RandomAccessFile {

	/**
	 * Tables already built, keyed by tag and filled by getTable.
	 */
	private HashMap<String, FontTable> tables = new HashMap<String, FontTable>();
	/**
	 * Every tag in the directory, in file order, including tags whose offsets are not kept.
	 */
	private ArrayList<String> tableTags = new ArrayList<String>();
	private HashMap<String, Integer> tableOffsets = new HashMap<String, Integer>();
	private HashMap<String, Integer> tableLengths = new HashMap<String, Integer>();
	private int numTables;

	public TrueTypeReader(String name, int offset) throws IOException {
		this(name, "r", offset);
	}

	public TrueTypeReader(String name, String modes, int offset) throws IOException {
		super(name, modes);
		// The directory offsets and lengths are stored exactly as read from the file.
		seek(offset);

		skipBytes(FontTable.fixedSize); // version
		numTables = readUnsignedShort();
		skipBytes(FontTable.ushortSize * 3); // searchRange, entrySelector, rangeShift

		// A font at the start of the file has its whole table directory read at once;
		// otherwise the directory is read entry by entry.
		if (offset == 0) {
			readDirectoryBulk();
		} else {
			readDirectoryStreamed();
		}

	}

	private boolean isNeededTable(String tableTag) {
		return tableTag.equals("cmap") || tableTag.equals("gasp") || tableTag.equals("head") || tableTag.equals("kern")
				|| tableTag.equals("name") || tableTag.equals("OS/2");
	}

	private void readDirectoryBulk() throws IOException {
		// Bulk read the entire table directory as an array of bytes.
		byte[] bytes = new byte[numTables * 16];
		read(bytes);
		int off = 0;

		for (int i = 0; i < numTables; i++) {
			String tag = new String(bytes, off, 4);
			tableTags.add(tag);
			off += 4 + 4; // tag and checksum
			if (isNeededTable(tag)) {
				tableOffsets.put(tag, FontTable.readInt32(bytes[off++], bytes[off++], bytes[off++], bytes[off++]));
				tableLengths.put(tag, FontTable.readInt32(bytes[off++], bytes[off++], bytes[off++], bytes[off++]));
			} else {
				// Skips the offset and length of a table that is not kept.
				off += 8;
			}
		}
	}

	private void readDirectoryStreamed() throws IOException {
		for (int i = 0; i < numTables; i++) {
			String tag = new String(readBytes(FontTable.uint32Size));
			tableTags.add(tag);
			skipBytes(FontTable.uint32Size); // checksum
			if (isNeededTable(tag)) {
				tableOffsets.put(tag, (int) readUInt32());
				tableLengths.put(tag, (int) readUInt32());
			} else {
				skipBytes(8);
			}
		}
	}

	public int readOneByte() throws IOException {
		return read();
	}

	public FontTable getTable(String tag) throws IOException {
		FontTable table = null;

		if (tables.containsKey(tag)) {
			return tables.get(tag);
		}
		// A tag that is in the directory but is neither head nor OS/2 yields null and is not
		// cached.
		if (!tableTags.contains(tag)) {
			return null;
		} else if (tag.equals("head")) {
			table = new HeadTable(this, tableOffsets.get(tag), tableLengths.get(tag));
		} else if (tag.equals("OS/2")) {
			table = new Os2Table(this, tableOffsets.get(tag), tableLengths.get(tag));
		}

		if (table != null) {
			tables.put(tag, table);
		}
		return table;
	}

	public byte[] readBytes(int count) throws IOException {
		byte[] bytes = new byte[count];
		read(bytes);

		return bytes;
	}

	public long readUInt32() throws IOException {
		// Assembles four bytes with the first one most significant.
		return (long) (readOneByte() << 24) | (readOneByte() << 16) | (readOneByte() << 8) | readOneByte();
	}

	@Override
	public void close() throws IOException {
		super.close();
		// The maps are cleared and set to null after the file is closed, so getTable must not be
		// called once close has run.
		if (tables != null) {
			tables.clear();
		}
		if (tableOffsets != null) {
			tableOffsets.clear();
		}
		if (tableLengths != null) {
			tableLengths.clear();
		}
		tables = null;
		tableOffsets = null;
		tableLengths = null;
	}

}
