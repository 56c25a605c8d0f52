package emo.file.core.save;

import emo.book.model.Workbook;
import emo.commonkit.ChartUtils;
import emo.commonkit.EditUndoHelper;
import emo.commonkit.FileFormatUtil;
import emo.commonkit.ShapeUtils2;
import emo.commonkit.font.FontNameUtil;
import emo.data.attr.base.ConstantTable;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import app.doors.FormulaRefCounter;
import app.doors.LongHashtable;
import emo.doors.codec.Delimiters;
import emo.doors.codec.ValueCache;
import emo.doors.settings.AppSettings;
import emo.doors.settings.PropertyWriter;
import emo.ebeans.ThemeColors;
import emo.main.MainControl;
import emo.simpletext.table.TableHelper;
import emo.system.ErrorLog;
import emo.system.MessageDialog;
import emo.system.SheetObjectUtils;
import emo.system.StoragePaths;
import emo.system.link.ClipBoard;
import emo.system.link.ClipItem;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;

public class BlockView implements Runnable {

	public static DoorsDocument activeDocument;
	private File currentFile;
	private boolean needsRefresh;
	private boolean pendingFlag;
	private boolean dirtyFlag;
	private boolean forceSave;
	private boolean interactive = true;
	private boolean enabled = true;
	private boolean cleared = false;
	private int accessMode = 0;

	private static int version;

	private DoorsDocument document;
	long dataEnd;
	transient Hashtable<Integer, LongHashtable> cachedObjects = new Hashtable<Integer, LongHashtable>();
	transient Vector<Integer> cachedIndexes = new Vector<Integer>();
	protected boolean protectedFlag;
	long dataSize;
	private static Vector<Integer> pendingIds;
	private static Vector<Long> pendingOffsets;
	public static String backupDir;
	private static final Object lock;
	private long prevModifiedAlt;
	private long lastTimeAlt;
	private long prevCreatedAtAlt;
	private long lastTimeAlt2;
	private String savedPath;
	private String[] lastNames;

	long dataOffset;
	long endIndex;
	public Vector<File> recentFiles = new Vector<File>();
	private boolean autoSave2 = false;
	private DocumentHeader checksum;
	private static final int[] skipIds;
	private long docVersion;
	private int[] prevCharMapAlt;
	private long[] recordOffsetsAlt;
	private long prevSavedAtAlt;
	private boolean tempCommitted;

	static {
		BlockView.activeDocument = null;
		BlockView.version = 1;
		BlockView.pendingIds = new Vector<Integer>();
		BlockView.pendingOffsets = new Vector<Long>();
		BlockView.backupDir = StoragePaths.getPath(6);
		lock = new Object();
		skipIds = new int[] { 600002, 600011 };
	}


	private boolean saveInternal(final RecordStream recordStream, final DoorsDocument doorsDocument, final boolean silent, final int saveMode) {
		if (this.document == null) {
			this.document = doorsDocument;
		}

		if (saveMode != 1) {
			final long currentTimeMillis = System.currentTimeMillis();
			// wait at most five seconds while isCompressed() reports true
			for (boolean busy = this.isCompressed(); busy && System.currentTimeMillis() - currentTimeMillis <= 5000L; busy = this.isCompressed()) {}
			this.setEnabled(true);
		}
		else if (!SheetObjectUtils.isSupportedFile(doorsDocument.getFilePath(), 1)) {
			this.docVersion = this.currentFile.lastModified();
		}

		// A save that starts with dirtyFlag or pendingFlag set keeps the current static version
		// and skips the Delimiters begin/end pair, so the finally block leaves the version alone
		// too.
		final boolean keepVersion = this.dirtyFlag || this.pendingFlag;
		final boolean cleared = this.cleared;

		this.cleared = false;
		this.normalizeSizes(doorsDocument, silent);
		this.protectedFlag = true;

		doorsDocument.setChanged(false);

		if (!silent && EditUndoHelper.getUndoState() == 1) {
			if (AppSettings.isTelemetryAllowed() && doorsDocument.getWorkbook() != null) {
				doorsDocument.getWorkbook().recalculateWholeBook(doorsDocument.getWorkbook());
			}
		}

		if (this.accessMode != 0 && this.dirtyFlag && doorsDocument.getFlag(1) != 0) {
			DocumentRegistry.prepareSave(doorsDocument);
		}
		
		Delimiters.clear();
		final int oldVersion = BlockView.version;

		// Save mode 1 writes with version 2 and mode 2 with version 1 while this call runs; the
		// previous value is put back in the finally block.
		if (!keepVersion) {
			Delimiters.begin();
			if (saveMode == 1) {
				BlockView.version = 2;
			}
			else if (saveMode == 2) {
				BlockView.version = 1;
			}
		}
		
		DocumentRegistry.beforeSave(doorsDocument);
		
		this.logConvert(doorsDocument, silent);
		
		this.dataOffset = this.dataEnd;
		this.endIndex = this.dataSize;
		final String savedProperty = PropertyWriter.getProperty(doorsDocument);
		String[] names = null;

		try {
			this.fillSheetNames(doorsDocument, null);
			if (silent) {
				doorsDocument.setAttribute(600001, 1, 18, Boolean.valueOf(false));
			}
			recordStream.attachContext(doorsDocument);
			recordStream.setLength(0L);
			BlockView.activeDocument = doorsDocument;
			if (this.checksum == null) {
				this.checksum = new DocumentHeader();
			}
			this.checksum.setVersion(BlockView.version);
			this.checksum.write(recordStream);
			recordStream.reset();
			// Offset just past the header; it goes to writeDocumentBody and then writeHeader, so
			// the header can point at the body that follows it.
			final long pos = recordStream.getLength();
			this.writeDocumentBody(doorsDocument, recordStream, pos, null, null, true);
			recordStream.reset();
			final long length = recordStream.getLength();
			BlockView.pendingIds.clear();
			BlockView.pendingOffsets.clear();
			this.writeTables(doorsDocument, recordStream);
			if (this.needsRefresh) {
				final DoorsRecord record = doorsDocument.getRecord(ConstantTable.ids[22][0]);
				this.writeTableData(recordStream, record.getContent());
				this.writeTable(recordStream, record);
				this.needsRefresh = false;
			}
			recordStream.reset();
			final Workbook workbook = doorsDocument.getWorkbook();
			if (workbook != null) {
				this.writeSheets(recordStream, workbook.getFTSheetVector());
				this.writeSheets(recordStream, workbook.getTableSheetVector());
			}
			recordStream.reset();
			// The offset is taken after the FT and table sheets and before the ordinary sheets, so
			// the stored value marks where the ordinary sheet vector begins.
			this.prevModifiedAlt = recordStream.getLength();
			if (workbook != null) {
				this.writeSheets(recordStream, workbook.getSheetVector());
			}
			recordStream.reset();
			this.writeSheetIndex(doorsDocument, recordStream);
			recordStream.reset();
			// Only for a dirty, non-silent save that is not already forced: the linked file names
			// are compared in order with the previous save, and a change that checkLinkedFiles
			// accepts sets forceSave and aborts this save.
			if (!silent && !this.forceSave && this.dirtyFlag) {
				names = Delimiters.getNames();
				int count = 0;
				if (names != null) {
					count = names.length;
				}
				// Two lists count as the same only when their lengths match and every name matches
				// at the same position; a null list counts as length zero.
				boolean same = count == ((this.lastNames == null) ? 0 : this.lastNames.length);
				long largest = 0L;
				for (int j = 0; j < count; ++j) {
					if (same && !names[j].equals(this.lastNames[j])) {
						same = false;
					}
					final File canonicalFileOrSelf = FileFormatUtil.getCanonicalFileOrSelf(names[j]);
					final long fileLength = canonicalFileOrSelf.length();
					if (fileLength > largest) {
						largest = fileLength;
					}
				}
				if (count > 0 && !same && this.checkLinkedFiles(names)) {
					this.forceSave = true;
					return false;
				}
			}
			FontNameUtil.updateFonts(doorsDocument);
			FormulaRefCounter.update(doorsDocument);
			this.refreshDocument(doorsDocument);
			Delimiters.apply(doorsDocument);
			// The skipped ids are left out of writeTables and written here, after fonts, formula
			// references and delimiters have been applied, so their tables hold the updated state.
			for (int k = 0; k < BlockView.skipIds.length; ++k) {
				final int id = BlockView.skipIds[k];
				final DoorsRecord skipped = doorsDocument.getRecord(id);
				if (skipped != null) {
					this.writeTable(recordStream, skipped);
				}
			}
			final DoorsRecord disposable = doorsDocument.getRecord(ConstantTable.ids[20][0]);
			if (disposable != null) {
				disposable.dispose();
			}
			recordStream.reset();
			Delimiters.clear();
			this.prevCreatedAtAlt = recordStream.getLength();
			recordStream.reset();
			this.lastTimeAlt = recordStream.getLength();
			this.writeVariables(doorsDocument, recordStream);
			recordStream.reset();
			this.prevSavedAtAlt = recordStream.getLength();
			this.writeDocumentData(doorsDocument, recordStream);
			recordStream.reset();
			this.dataOffset = recordStream.getLength();
			// Length of the document data section alone, measured from where writeDocumentData
			// began to the end of the stream.
			this.endIndex = this.dataOffset - this.prevSavedAtAlt;
			// The header receives the section offsets in a fixed order: tables, sheets, created,
			// last time, saved. The reader depends on this order.
			this.writeHeader(recordStream, doorsDocument, pos, new long[] { length, this.prevModifiedAlt, this.prevCreatedAtAlt, this.lastTimeAlt, this.prevSavedAtAlt }, this.recordOffsetsAlt);
			return true;
		}
		catch (IOException ex) {
			ErrorLog.logException(ex);
			if (this.dirtyFlag) {
				MessageDialog.showOnUiThread("w10727", this.savedPath, "");
			}
			return false;
		}
		catch (Exception ex2) {
			ErrorLog.logException(ex2);
			return false;
		}
		finally {
			this.setEnabled(false);
			if (!keepVersion) {
				Delimiters.end();
				BlockView.version = oldVersion;
			}
			if (saveMode != 0) {
				PropertyWriter.setProperty(doorsDocument, savedProperty);
			}
			this.cleared = cleared;
			this.lastNames = names;
			// dataEnd is set only on the first successful save; later saves keep the first end
			// offset.
			if (this.dataEnd == 0L) {
				this.dataEnd = this.dataOffset;
			}
		}
	}

	private byte[] toBackupBytes(final Object o) {
		if (o == null) {
			return null;
		}
		if (!this.tempCommitted) {
			return null;
		}

		int type = -1;
		final boolean isFile = o instanceof File;
		if (isFile) {
			type = FileFormatUtil.detectFileType((File)o);
		}
		else if (o instanceof byte[]) {
			type = FileFormatUtil.detectDataType((byte[])o);
		}

		// Only type 2 data is converted, and only byte arrays return the bytes; a file is
		// converted in place and null is returned.
		if (type != 2) {
			return null;
		}
		
		final CacheFormat format = DocumentReader.open(o).getFormat();
		
		if (!isFile) {
			return format.toBytes(o);
		}
		
		final File file = (File)o;

		if (!file.exists()) {
			return null;
		}

		final String path = file.getPath();
		final File parentFile = file.getParentFile();
		
		// If the parent folder is not writable, or accessMode is 2, the backup path is built under
		// backupDir but nothing is written there.
		if (!isWritable(parentFile) || this.accessMode == 2) {
			final int max = Math.max(path.lastIndexOf(File.separatorChar), path.lastIndexOf('/'));
			final String backupPath = String.valueOf(BlockView.backupDir) + File.separatorChar + path.substring(max + 1) + ".bak1";
			new File(backupPath).exists();
			return null;
		}

		format.toBytes(file);

		return null;
	}

	/**
	 * A null text is encoded as "RESERVED". A negative size returns the raw bytes; otherwise the
	 * result is cut or zero-padded to exactly size bytes. For example, "ab" with size 4 gives 61
	 * 62 00 00.
	 */
	protected static byte[] encodeUtf8Padded(final String text, final int size) {
		String value = text;
		if (text == null) {
			value = "RESERVED";
		}
		try {
			final byte[] bytes = value.getBytes("UTF8");
			if (size < 0) {
				return bytes;
			}
			final byte[] array = new byte[size];
			System.arraycopy(bytes, 0, array, 0, (bytes.length <= size) ? bytes.length : size);
			return array;
		}
		catch (UnsupportedEncodingException ex) {
			return null;
		}
	}

	public static ClipItem openClipItem(final String path) {
		if (path == null) {
			return null;
		}
		DoorsDocument readDocument = null;
		try {
			final RecordStream recordStream = new RecordStream(path, "r");
			readDocument = readDocument(recordStream, 0L, recordStream.getFileLength());
			recordStream.close();
		}
		catch (IOException ex) {
			ErrorLog.logException(ex);
		}
		return (readDocument == null) ? null : ClipBoard.createClipItem(readDocument);
	}

	public static File fileForSlot(final int slot) {
		return createTempFile(slot, false);
	}

	public static File hiddenFileOf(final File file) {
		if (file != null && file.exists()) {
			// The hidden name uses the prefix ".$" when dpiScaleX is 1 and "$" otherwise; null is
			// returned unless both the file and its hidden twin exist.
			final String prefix = (ThemeColors.dpiScaleX == 1) ? ".$" : "$";
			final String string = String.valueOf(file.getParent()) + File.separatorChar + prefix + file.getName();
			final File hidden = new File(String.valueOf(string) + "");
			if (hidden.exists()) {
				return hidden;
			}
		}
		return null;
	}

	private void putRecord(final int id, final int high, final int low, final Object value) {
		if (low < 0) {
			return;
		}
		// High goes in the upper 32 bits and low in the lower. For example, high 1 and low 5 give
		// 4294967301. A negative low is rejected above, so the sign cannot borrow from high.
		final long key = ((long)high << 32L) + low;
		final LongHashtable longHashtable = this.cachedObjects.get(id);
		if (longHashtable == null) {
			final LongHashtable created = new LongHashtable();
			this.cachedObjects.put(id, created);
			// A null value is stored as the shared lock object, so a null entry can still be told
			// apart from a missing key.
			created.put(key, (value == null) ? BlockView.lock : value);
			// The id 600002 is always moved to the front of the index order, and other ids are
			// appended in first-seen order.
			if (id == 600002) {
				this.cachedIndexes.insertElementAt(id, 0);
			}
			else {
				this.cachedIndexes.add(id);
			}
		}
		else {
			longHashtable.put(key, (value == null) ? BlockView.lock : value);
		}
	}

	private void writeTrailer(final long offset, final RecordStream recordStream) throws IOException {
		// The same marker value is checked by readHeaderMagic; the long written after it is the
		// offset that reader returns.
		recordStream.writeLong(17592186044415L);
		recordStream.writeLong(offset);
		recordStream.writeChar(40);
		recordStream.writeChar(31);
		recordStream.writeChar(82);
		recordStream.writeChar(19);
		recordStream.writeLong(1095199817727L);
		recordStream.reset();
	}

	private void writeTables(final DoorsDocument doorsDocument, final RecordStream recordStream) throws IOException {
		final int[] ids = doorsDocument.getRecordIds();
		final Object excluded = doorsDocument.getRecord(600001).getAttribute(7, 15);
		final int[] excludedIds = (excluded == null) ? null : ((int[])excluded);
		for (int i = 0; i < ids.length; ++i) {
			if (!containsInt(ids[i], excludedIds)) {
				final DoorsRecord record = doorsDocument.getRecord(ids[i]);
				if (ids[i] >= 0) {
					if (!containsInt(ids[i], BlockView.skipIds)) {
						final int kind = record.getKind();
						switch (kind) {
							case 0: {
								// Kind 0 has no break, so it writes the record's content and then
								// falls through to writeTable; kind 2 writes only the table and
								// every other kind writes nothing.
								this.writeTableData(recordStream, record.getContent());
							}
							case 2: {
								this.writeTable(recordStream, record);
								continue;
							}
							default: {
								continue;
							}
						}
					}
				}
			}
		}
	}

	private void logConvert(final DoorsDocument doorsDocument, final boolean silent) {
		if (silent) {
			return;
		}
		if (doorsDocument == DocumentRegistry.getActiveDocument()) {
			return;
		}
		
		final boolean forEIOConvert = MainControl.forEIOConvert;
	}

	public static String toStoredName(final String name) {
		return getFileName(name, 0);
	}

	private void writeSheetIndex(final DoorsDocument doorsDocument, final RecordStream recordStream) throws IOException {
		final Object attribute = doorsDocument.getRecord(600001).getAttribute(7, 15);
		if (attribute != null) {
			final int[] array = (int[])attribute;
			if (array.length != 0) {
				int n = 0;
				final int[] writtenIds = new int[array.length];
				final long[] offsets = new long[array.length + 1];
				for (int i = 0; i < array.length; ++i) {
					final DoorsRecord record = doorsDocument.getRecord(array[i]);
					if (record != null) {
						writtenIds[n] = array[i];
						if (n == 0) {
							recordStream.reset();
							offsets[n] = recordStream.getLength();
						}
						this.writeTableData(recordStream, record.getContent());
						this.writeTable(recordStream, record);
						offsets[++n] = recordStream.getLength();
					}
				}
				// Never true, because n is at most array.length, so the ids and offsets are always
				// stored. offsets[0] is the start and offsets[i+1] is the end of the i-th written
				// record.
				if (n >= offsets.length) {
					return;
				}
				this.prevCharMapAlt = writtenIds;
				this.recordOffsetsAlt = offsets;
				return;
			}
		}
		recordStream.reset();
		(this.recordOffsetsAlt = new long[1])[0] = recordStream.getLength();
	}

	public static boolean isSupported(final File file) {
		return false;
	}

	public static boolean isPresent(final DoorsDocument doorsDocument) {
		return doorsDocument != null;
	}

	public static boolean isWritable(final File file) {
		return FileFormatUtil.canWriteDirectory(file);
	}

	public static boolean isEioName(final String name) {
		return name.toLowerCase().endsWith(".eio");
	}

	private long readHeaderMagic(final File file) {
		RecordStream recordStream = null;

		try {
			recordStream = new RecordStream(file, "r");
			final long longValue = recordStream.readLongValue();
			
			// A file that does not start with the marker, or that cannot be read, gives -1.
			if (longValue == 17592186044415L) {
				return recordStream.readLongValue();
			}

			return -1L;
		}
		catch (Exception ex2) {
		}

		finally {
			if (recordStream != null) {
				try {
					recordStream.close();
				}
				catch (IOException ex) {}
			}
		}
		
		return -1L;
	}

	private static void finishDocument(final DoorsDocument doorsDocument) {
		final int[] ids = doorsDocument.getRecordIds();
		final int n = (ids == null) ? 0 : ids.length;

		for (int j = 0; j < n; ++j) {
			final DoorsRecord record = doorsDocument.getRecord(ids[j]);
			
			if (record != null) {
				// Kind 1 records have their layers, charts and child links rebuilt. Kind 0 records
				// with sub-kind 1 or 3 have their objects rescaled.
				if (record.getKind() == 1) {
					ShapeUtils2.refreshAllLayers(record);
					ChartUtils.refreshCharts(record, 49);
					ShapeUtils2.attachChildrenToParents(record);
				}
				else if (record.getKind() == 0 && (record.getSubKind() == 1 || record.getSubKind() == 3)) {
					TableHelper.rescaleObjects(record, record.getContent());
				}
			}
		}

		StreamReader.instance.flush();
		ValueCache.clearCaches();
	}

}
