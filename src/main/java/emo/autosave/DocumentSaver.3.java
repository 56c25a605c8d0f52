package emo.autosave;

import com.android.a.a.ae;
import emo.api.content.ContentHolder;
import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.book.text.copy.CopyContext;
import app.table.action.TextEditor;
import emo.commonkit.FileFormatUtil;
import emo.commonkit.MeasureUtil;
import emo.data.app.table.ConstantTable;
import app.doors.CellRangeUtils;
import app.doors.Document2;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import app.doors.LongHashtable;
import emo.doors.codec.Delimiters;
import emo.doors.settings.AppSettings;
import emo.crypt.Md5Hasher;
import emo.main.MainControl;
import emo.simpletext.model.ComposeElement;
import emo.system.ErrorLog;
import emo.system.MessageDialog;
import emo.system.SheetObjectUtils;
import emo.system.link.ClipBoard;
import emo.system.link.ClipItem;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class DocumentSaver implements Runnable {
	private static boolean writing;
	private CipherConfig config;
	private boolean tailless;
	private int maxBackups;
	private RecordStream journal;
	private File altFile;
	private boolean autoRecover;
	private boolean dirty2;
	private String appVersion;
	private String backupPath;
	private String lastPath;
	private boolean hasTrailer;
	private long trailerEnd;
	private long trailerOffset;
	private boolean dirtyFlag;
	private boolean pendingFlag;
	transient boolean deferred;
	long fileLength;
	long dataEnd;
	long dataOffset;
	long endIndex;
	transient Hashtable<Integer, LongHashtable> cachedObjects = new Hashtable<Integer, LongHashtable>();
	private boolean autoSaveOn = false;
	private boolean cleared = false;
	private boolean enabled = true;
	private int accessMode = 0;
	protected Vector<File> pendingFiles = new Vector<File>();
	public Vector<File> recentFiles = new Vector<File>();
	private long formatLimit = 0x2001L;
	private boolean autoSave2 = false;
	private DoorsDocument document;

	/**
	 * Returns false only after a failed move or copy, or a failed plain write; on those paths a
	 * warning is shown when dirtyFlag is set, and a zero-length target is deleted.
	 */
	private boolean commitWithBackup(File target, File temp) throws IOException {
		if (this.maxBackups > 0 && this.accessMode != 0 && SheetObjectUtils.isSupportedFile(target.getName(), 0)) {
			if (this.pendingFlag) {
				writeToFile(this.getCurrentFile(), target, 0, -1L, true);
			}

			if (!this.moveTail(temp, target, this.dataEnd)) {
				if (this.dirtyFlag) {
					MessageDialog.showOnUiThread("w10727", target.getAbsolutePath(), "");
				}

				if (target != null) {
					if (target.length() == 0L) {
						target.delete();
					}
				}

				temp.delete();
				return false;
			}

			// The tail has been moved out of the target, so every position after dataEnd moves
			// back by dataEnd - dataOffset; e.g. fileLength 500, dataEnd 300, dataOffset 100 gives
			// tailOffset 300.
			long tailOffset = this.fileLength - this.dataEnd + this.dataOffset;
			if (this.hasTrailer) {
				// The trailer now starts endIndex bytes past the relocated tail, and its end
				// shifts back by the same amount as the tail.
				this.trailerOffset = tailOffset + this.endIndex;
				this.trailerEnd += -this.dataEnd + this.dataOffset;
			}

			if (!this.tailless) {
				// Copies endIndex bytes, starting at dataOffset - endIndex in temp, to tailOffset
				// in the target; a failure warns, removes an empty target and drops temp.
				if (!this.copyChannelRange(temp, this.dataOffset - this.endIndex, this.endIndex, target, tailOffset)) {
					if (this.dirtyFlag) {
						MessageDialog.showOnUiThread("w10727", target.getAbsolutePath(), "");
					}

					if (target != null) {
						if (target.length() == 0L) {
							target.delete();
						}
					}

					temp.delete();
					return false;
				}

				RecordStream stream;
				// Truncation is only needed when the target still extends past the expected end:
				// tailOffset + endIndex without a trailer, trailerEnd with one.
				if ((this.hasTrailer || target.length() <= tailOffset + this.endIndex)
						&& (!this.hasTrailer || target.length() <= this.trailerEnd)) {
					return true;
				}

				stream = new RecordStream(target, "rw");
				// Cuts off leftover bytes from the older, longer content so the file ends at the
				// rewritten tail.
				stream.setLength(tailOffset + this.endIndex);
				stream.close();
			}
		} else {
			// The static flag stays set until writeToFile's finally block clears it; when a
			// trailer is present no write happens, so the flag stays set.
			writing = true;
			if (!this.hasTrailer && !writeToFile(temp, target, 0, -1L, true)) {
				if (this.dirtyFlag) {
					MessageDialog.showOnUiThread("w10727", target.getAbsolutePath(), "");
				}

				if (target != null) {
					if (target.length() == 0L) {
						target.delete();
					}
				}

				return false;
			}
		}

		return true;
	}

	/**
	 * Appends the target's bytes from offset onward to the end of buffer, then replaces the whole
	 * target with buffer's contents. Forcing buffer to disk before truncating the target keeps one
	 * durable copy of the data at every step. Any exception returns false, which can leave the
	 * streams open.
	 */
	private boolean moveTail(File buffer, File target, long offset) {
		try {
			RecordStream bufferStream = new RecordStream(buffer, "rw");
			FileChannel bufferChannel = bufferStream.getFile().getChannel();
			bufferStream.truncate(buffer.length());
			RecordStream targetStream = new RecordStream(target, "rw");
			FileChannel targetChannel = targetStream.getFile().getChannel();
			if (target.length() > offset) {
				targetChannel.transferTo(offset, target.length() - offset, bufferChannel);
			}

			bufferChannel.force(true);
			targetChannel = targetChannel.truncate(0L);
			bufferChannel.transferTo(0L, bufferChannel.size(), targetChannel);
			targetChannel.force(true);
			bufferStream.close();
			targetStream.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean writeTo(Object source, File target, int offset, long length) {
		return writeToFile(source, target, offset, length, false);
	}

	/**
	 * Copies from a File or a byte array into target, starting at offset for at most length bytes.
	 * A negative length, or one larger than the source, means the whole source. The target is
	 * truncated to the copied count only when length is negative, so a partial write keeps the
	 * target's later bytes. For any other source type nothing is written. The method always clears
	 * the static writing flag. Returns false when source or target is null or when an IOException
	 * occurs.
	 */
	private static boolean writeToFile(Object source, File target, int offset, long length, boolean append) {
		if (source != null && target != null) {
			FileChannel sourceChannel = null;
			RecordStream stream = null;

			try {
				File parent = target.getParentFile();
				// Assumes target has a parent directory; a bare relative name would give a null
				// parent here.
				if (!parent.exists()) {
					parent.mkdirs();
				}

				stream = new RecordStream(target, "rw");
				FileChannel targetChannel = stream.getFile().getChannel();
				long count;
				if (source instanceof File) {
					sourceChannel = (new RecordStream((File) source, "r")).getFile().getChannel();
					if (length >= 0L && length <= sourceChannel.size()) {
						count = length;
					} else {
						count = sourceChannel.size();
					}

					sourceChannel.transferTo((long) offset, count, targetChannel);
				} else if (source instanceof byte[]) {
					ByteBuffer bytes = ByteBuffer.wrap((byte[]) source);
					if (length >= 0L && length <= (long) bytes.capacity()) {
						count = length;
					} else {
						count = (long) bytes.capacity();
					}

					((Buffer) bytes).position(offset);
					((Buffer) bytes).limit((int) count + offset);
					targetChannel.write(bytes);
				} else {
					count = length;
				}

				if (length < 0L) {
					targetChannel.truncate(count);
				}

				return true;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} finally {
				writing = false;

				try {
					if (sourceChannel != null) {
						sourceChannel.close();
					}

					if (stream != null) {
						stream.close();
					}
				} catch (IOException e) {
				}
			}
		} else {
			return false;
		}
	}

	/**
	 * With a disk-type config, the digest of the key file's bytes is compared; otherwise the MD5
	 * of the path string is compared. A missing key file, or digests of different lengths, gives
	 * false.
	 */
	private boolean matchesStored(String path, byte[] stored) {
		if (stored == null) {
			return false;
		} else {

			byte[] digest = null;

			try {
				if (this.config != null && this.config.isDiskType()) {
					if (this.config.isDiskType()) {
						this.config.setKeyFilePath(path);
						digest = CipherConfig.digest(this.config.readKeyBytes());
					}
				} else {
					digest = Md5Hasher.hashString(path);
				}

				if (digest != null && digest.length == stored.length) {
					for (int i = digest.length - 1; i >= 0; --i) {
						if (digest[i] != stored[i]) {
							return false;
						}
					}

					return true;
				}
			} catch (FileNotFoundException e) {

			}

			return false;
		}
	}

	private static boolean containsCell(Hashtable<CellAttribute, ae[]> areas, int row, int column, CellAttribute attribute) {
		ae[] rects = areas.get(attribute);
		if (rects == null) {
			return false;
		} else {
			for (ae rect : rects) {
				// Rectangles are half-open: rows [b, b+d) and columns [a, a+c).
				if (row >= rect.b && row < rect.b + rect.d
						&& column >= rect.a && column < rect.a + rect.c) {
					return true;
				}
			}

			return false;
		}
	}

	private boolean hasSmallFile(String[] paths) {
		int limit = AppSettings.getTimeoutMillis();

		for (String path : paths) {
			// The setting is multiplied by 1000 and compared against a byte length, so a value of
			// 5 means files under 5000 bytes.
			if (FileFormatUtil.getCanonicalFileOrSelf(path).length() < (long) limit * 1000L) {
				return true;
			}
		}

		return false;
	}

	private boolean containsName(String[] names, String name) {
		boolean found = false;
		// Only the text after the last dot is matched, case-insensitively; a name with no dot is
		// compared whole.
		int dot = name.lastIndexOf('.');
		if (dot >= 0) {
			name = name.substring(dot + 1);
		}

		for (int i = names.length - 1; i >= 0; --i) {
			if (names[i].equalsIgnoreCase(name)) {
				found = true;
				break;
			}
		}

		return found;
	}

	/**
	 * The id order is selected or all regular sheets first, then FT sheets, then table sheets.
	 * Sheet names go under attribute (10, 7) only for the first group. When sheetIndexes is given,
	 * it overrides includeSheets.
	 */
	private int[] collectSheetIds(DoorsRecord target, Workbook workbook, boolean includeSheets, int[] sheetIndexes) {
		int[] ids;
		if (workbook != null) {
			Vector<SheetView> sheets = null;
			if (includeSheets) {
				sheets = workbook.getSheetVector();
			}

			Vector<SheetView> ftSheets = workbook.getFTSheetVector();
			Vector<SheetView> tableSheets = workbook.getTableSheetVector();
			int sheetCount = sheets == null ? 0 : sheets.size();
			if (sheetIndexes != null) {
				sheetCount = sheetIndexes.length;
			}

			int ftCount = ftSheets == null ? 0 : ftSheets.size();
			int tableCount = tableSheets == null ? 0 : tableSheets.size();
			ids = new int[sheetCount + ftCount + tableCount];
			int next = 0;
			String[] names = new String[sheetCount];

			for (int i = 0; i < sheetCount; ++i) {
				DoorsRecord sheet = null;
				if (sheetIndexes == null) {
					sheet = sheets.get(i);
				} else {
					sheet = workbook.getSheet(sheetIndexes[i]);
				}

				ids[next++] = sheet.getId();
				names[i] = sheet.getName();
			}

			target.setAttribute(10, 7, names);

			for (int i = 0; i < ftCount; ++i) {
				ids[next++] = ftSheets.get(i).getId();
			}

			for (int i = 0; i < tableCount; ++i) {
				ids[next++] = tableSheets.get(i).getId();
			}
		} else {
			ids = new int[0];
		}

		return ids;
	}

	public static DoorsDocument readDocument(RecordStream stream, long start, long end) {
		Delimiters.reset();
		DoorsDocument doc = new Document2();
		stream.seek(start);
		long header = stream.readLong();
		DocumentSaver saver = doc.getSaver();
		saver.onAutoSave(false);
		saver.formatLimit = 0xFFFFFFFFL & header;
		stream.setHeader(header, header, header);
		stream.attachContext(doc);
		int count = stream.readInt();
		// Rejects a negative count, or one whose offsets (8 bytes each) could not fit in the rest
		// of the stream, before the array is allocated.
		if (count < 0 || (long) count > (stream.getLength() - stream.getPosition()) / 8L) {
			Delimiters.reset();
			return null;
		}
		long[] offsets = new long[count];

		for (int i = 0; i < count; ++i) {
			offsets[i] = stream.readLong();
		}

		long base = stream.getPosition();
		// Offsets come in start/end pairs relative to base; an odd final entry is ignored. The
		// main record pass then ends at the first pair's start instead of the given end.
		if (count > 0 && offsets[0] >= 0L) {
			int pairs = count / 2;
			for (int i = 0; i < pairs; ++i) {
				readRecords(doc, stream, offsets[i * 2] + base, offsets[i * 2 + 1] + base);
			}

			notifyDoorsSaved(doc);
			doc.getRecord(ConstantTable.IDS[20][0]).dispose();
			end = offsets[0] + base;
		}

		readRecords(doc, stream, base, end);
		finishDocument(doc);
		Delimiters.reset();
		return doc;
	}

	public static DoorsDocument openDocument(String path) {
		DoorsDocument doc = DocumentRegistry.find(path);
		if (doc != null) {
			return doc;
		}
		return openDocumentInternal(path, false, true);
	}

	private static DocumentHeader readHeader(long position, RecordStream stream) {
		DocumentHeader header = new DocumentHeader();

		try {
			stream.seek(DocumentHeader.getHeaderSize() + position);
			String version = DocumentHeader.readFixedString(30, stream);
			stream.seek(position);
			// The version string sits 30 bytes long just after the fixed header; only this exact
			// value selects the record layout, and any other value is read as the legacy layout.
			if (version.equals("1.2-0000-100")) {
				header.readRecords(stream);
			} else {
				header.readLegacyHeader(stream);
			}

			return header;
		} catch (IOException e) {
			// EOF means a short or empty file and returns null silently; other I/O errors are
			// logged.
			if (!(e instanceof EOFException)) {
				ErrorLog.logException(e);
			}

			return null;
		}
	}

	private static ClipItem buildClipboard(DoorsDocument doc, int tableId, EditableObject[] editableObjects) {
		ClipItem clip = ClipBoard.createClipItem();
		int count = editableObjects.length;
		int[][][] tableData = new int[1][][];
		int[][] cells = new int[count][7];
		ArrayList<Object> copies = new ArrayList<Object>();
		DoorsRecord record = doc.getRecord(tableId).getBaseRecord();

		for (int i = 0; i < count; ++i) {
			int index = CellRangeUtils.writeCell(record, 49, editableObjects[i].getData(), clip.getDocument(), 49,
					-1, 268435456);
			// Each clipboard cell entry has seven ints; the id, column 49 and the written index
			// let the copy be found again.
			cells[i] = new int[] { 1, 1769472, record.getId(), 49, index, -1, -1 };
			((EditableObject) clip.getDocument().findRecord(record.getId()).getValue(49, index)).setIndex(index);
			if (editableObjects[i].hasChildren()) {
				EditableObject[] children = editableObjects[i].getChildren();
				int childCount = children.length;

				for (int j = 0; j < childCount; ++j) {
					if (children[j] != null) {
						SolidObjectEditor editor = children[j].getEditor();
						if (editor instanceof TextEditor) {
							TextEditor textEditor = (TextEditor) editor;
							ComposeElement range = textEditor.getRange();
							copies.add((CopyContext) textEditor.getEWord().getDocument().copy(clip.getDocument(), range));
						}
					}
				}
			}
		}

		tableData[0] = cells;
		clip.setTableData(tableData);
		int size = copies.size();
		if (size > 0) {
			ContentHolder[] items = new ContentHolder[size];

			for (int i = 0; i < size; ++i) {
				items[i] = (ContentHolder) copies.get(i);
			}

			clip.setItems(items);
		}

		return clip;
	}

	private void writeRecord(int docIndex, int rowIndex, int colIndex, Object value) {
		// A journal write happens only while cleared is true; it is set false for the duration of
		// the write, so a nested call during the write is dropped.
		if (this.cleared && this.autoSaveOn && this.altFile != null && this.journal != null) {
			// In deferred mode the value is only queued.
			if (this.deferred) {
				this.putRecord(docIndex, rowIndex, colIndex, value);
			} else {
				try {
					boolean wasSaving = DocumentRegistry.saving;
					DocumentRegistry.saving = true;
					Delimiters.reset();
					DoorsRecord record = null;
					if (this.document != null) {
						record = this.document.getRecord(docIndex);
					}

					boolean adjusted = false;
					if (value instanceof DoorsObject) {
						((DoorsObject) value).adjustBeforeSave(record, rowIndex, colIndex);
						adjusted = true;
					}

					ElementHeader header = new ElementHeader();
					header.set(docIndex, rowIndex, colIndex, value);
					this.cleared = false;
					this.journal.writeRecord(header, (byte) 3);
					this.journal.reset();
					DocumentRegistry.saving = wasSaving;
					this.cleared = true;
					if (adjusted) {
						((DoorsObject) value).adjustAfterSave(record, rowIndex, colIndex);
					}
				} catch (IOException e) {
					this.discardTemp();
				}
			}
		}
	}

	private void writeExternalLink(DoorsDocument doc, RecordStream stream) throws IOException {
		if (doc.hasLinkedFile()) {
			String linkedPath = doc.getLinkedPath();
			File linkedFile = new File(linkedPath);
			stream.writeString(linkedPath);
			this.copyFileTo(linkedFile, stream);
		}
	}

	private static void readRecords(DoorsDocument doc, RecordStream stream, long start, long end) {
		stream.seek(start);
		SheetView sheet = null;
		DoorsRecord record = null;
		int sheetIndex = 0;
		int row = 0;
		int column = 0;
		int lastSheetIndex = -1;

		while (start < end) {
			Object item;
			try {
				item = stream.readRecordInto(doc, sheet, sheetIndex, row, column);
			} catch (Exception e) {
				if (!(e instanceof IOException)) {
					throw e;
				}
				// a damaged record is skipped; reading resumes at the current position
				start = stream.getPosition();
				if (start >= end) {
					return;
				}
				continue;
			}

			if (item instanceof CellRange) {
				CellRange cellRange = (CellRange) item;
				sheetIndex = cellRange.sheetIndex;
				row = cellRange.startRow;
				column = cellRange.endColumn;
				CellAttribute attribute = cellRange.range;
				if (lastSheetIndex != sheetIndex) {
					sheet = doc.getSheetView(sheetIndex);
					lastSheetIndex = sheetIndex;
				}

				// Stored coordinates are 1-based; 0 passes this check and becomes -1 on the call
				// below.
				if (sheet != null && row >= 0 && row <= 1048576 && column >= 0 && column <= 16384) {
					sheet.setCellAttribute(row - 1, column - 1, attribute);
				}
			}

			if (item instanceof ElementHeader) {
				ElementHeader header = (ElementHeader) item;
				if (record == null || record.getId() != header.kind) {
					record = doc.obtainRecord(header.kind);
					// A header with flags -65536 carries the capacity of a newly obtained record
					// instead of a cell value.
					if (header.flags == -65536) {
						record.setCapacity(((Integer) header.value).intValue());
					}
				}

				if (record != null && header.flags >= 0 && header.length >= 0) {
					record.putValue(header.flags, header.length, header.value, 2);
				}
			}

			start = stream.getPosition();
			if (start >= end) {
				break;
			}
		}
	}

	public static void writeDocument2(RecordStream stream, DoorsDocument doc) throws IOException {
		stream.attachContext(doc);
		stream.writeLong(27021597764231177L);
		stream.writeChar(2);
		// Two placeholder longs reserve space for the style and end offsets, which are filled in
		// after the data is written.
		long indexPosition = stream.getLength();

		for (int i = 0; i < 2; ++i) {
			stream.writeLong(-1L);
		}

		long dataStart = stream.getLength();
		int[] ids = doc.getRecordIds();
		DoorsRecord lastRecord = null;
		int lastId = ConstantTable.IDS[20][0];
		int styleId = ConstantTable.IDS[6][0];
		int count = ids.length;

		for (int i = 0; i < count; ++i) {
			// The style record and the record with lastId are held back so they come after all
			// other tables and sheets, in that order.
			if (ids[i] != lastId && ids[i] != styleId) {
				writeTable(stream, doc.getRecord(ids[i]));
			}
		}

		Workbook workbook = doc.getWorkbook();
		if (workbook != null) {
			Vector<SheetView> sheets = workbook.getSheetVector();
			if (sheets != null) {
				int size = sheets.size();

				for (int i = 0; i < size; ++i) {
					SheetView sheet = sheets.get(i);
					if (sheet != null) {
						writeSheet(stream, sheet);
					}
				}
			}
		}

		long styleStart = stream.getLength();
		writeTable(stream, doc.getRecord(styleId));
		int[] allIds = doc.getRecordIds();
		count = allIds.length;

		for (int i = 0; i < count; ++i) {
			if (allIds[i] == lastId) {
				lastRecord = doc.getRecord(allIds[i]);
				break;
			}
		}

		if (lastRecord != null) {
			writeTable(stream, lastRecord);
			Delimiters.reset();
		}

		long endPosition = stream.getLength();
		stream.skipTo(indexPosition);
		// Both offsets are relative to dataStart, matching readDocument, which adds the position
		// after the index.
		stream.writeLong(styleStart - dataStart);
		stream.writeLong(endPosition - dataStart);
		stream.skipTo(endPosition);
	}

	private boolean shouldSave(int type, boolean force) {
		if (type == 2 && this.appVersion == null) {
			return true;
		}
		return this.isBackupUsable(this.backupPath);
	}

	public static boolean hasUnsavedChanges(DoorsDocument doc) {
		if (doc == null) {
			return false;
		} else {
			Workbook workbook = doc.getWorkbook();
			if (workbook != null && workbook.isMustSave()) {
				Vector<SheetView> sheets = workbook.getSheetVector();
				if (sheets != null && sheets.size() > 0 && workbook.isMustSave()) {
					return true;
				}
			}

			Vector<DoorsRecord> records = doc.getRecords();
			if (records != null) {
				int size = records.size();

				for (int i = 0; i < size; ++i) {
					DoorsRecord record = records.elementAt(i);
					if (record != null && record.isModified()) {
						return true;
					}
				}
			}

			return false;
		}
	}

	private void normalizeSizes(DoorsDocument doc, boolean skipSave) {
		if (!skipSave && !MainControl.forEIOConvert) {
			this.savePendingEdits(1);
			this.savePendingEdits(3);
		}

		Vector<DoorsRecord> objects = doc.getRecords();

		for (int i = objects.size() - 1; i >= 0; --i) {
			DoorsRecord object = objects.get(i);
			// Only records of type 1 and 3 get the current pixels-per-point value under attribute
			// (84, 0).
			if (object.getType() == 1 || object.getType() == 3) {
				object.setAttribute(84, 0, new Float(MeasureUtil.pixelsPerPoint));
			}
		}

	}

	public static boolean confirmOverwrite(DoorsDocument document, int flags) {
		if (document != null && !SheetObjectUtils.isSupportedFile(document.getFilePath(), 1)
				&& (flags & 31) != 0) {
			// Any answer other than 0 cancels; this applies only to unsupported files with one of
			// the low five flag bits set.
			if (MessageDialog.confirm("q51402") != 0) {
				return false;
			}

			FileFormatUtil.hasZip64Entries(FileFormatUtil.getCanonicalFileOrSelf(document.getFilePath()));
		}

		return true;
	}

}
