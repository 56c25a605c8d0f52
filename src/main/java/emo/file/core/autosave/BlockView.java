package emo.file.core.autosave;

import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.commonkit.FileFormatUtil;
import emo.commonkit.font.FontNameUtil;
import emo.data.attr.base.ConstantTable;
import app.doors.Document2;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.doors.codec.Delimiters;
import emo.crypt.Rc4Stream;
import emo.main.MainApp;
import emo.main.MainControl;
import emo.system.ErrorLog;
import emo.system.MessageDialog;
import emo.system.SheetObjectUtils;
import emo.system.StoragePaths;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * Opens document files into the registry, preferring a temporary copy in the backup directory, and
 * can merge an auto-recovery backup into the result.
 */
public class BlockView implements Runnable {

	public static DoorsDocument openingDocument;
	public static boolean converting;
	public static String backupDir = StoragePaths.getPath(6);
	private byte[] data;
	private String content;
	private byte[] buffer;
	private String label;
	private Rc4Stream docReader;
	private CipherConfig keys;
	private boolean restoring;
	private File backupFile;
	private File saveToFile;
	private File workFile;
	private File currentFile;
	private File backupFile2;
	private Object lastInput;
	private long prevSavedAt;
	private long pageCursor;
	private boolean openReadOnly;
	private int[] pageTable;
	private int[] pageIndexes;
	private long blockSize;
	private int[] recoveredIds;
	private long[] blockOffsets;
	private long recoverOffset;
	private boolean compressFlag;
	private int activeIndex;
	private boolean autoRecover;
	private boolean dirty2;
	private DocumentHeader checksum;
	private String backupPath;
	private String lastPath;
	private long minOffset;
	private long endOffset2;
	private long lastTimeAlt2;
	private long docType;
	private int fontSize;
	private int[] keyIds;
	private long lastFileModified;
	transient boolean deferred;
	long dataEnd;
	long dataSize;
	public boolean isNewDoc;
	long rangeStart;
	long rangeEnd;
	private boolean promptEnabled = true;
	private boolean allowOverwrite = true;
	private boolean pendingSave = false;
	private boolean cleared = false;
	// 是否启用自动恢复功能
	private boolean enabled = true;
	private String protectionMode = "0";
	// 记录访问模式
	private int accessMode = 0;
	protected Vector<File> tempFiles = new Vector<>();
	public Vector<File> recentFiles = new Vector<>();
	private long flagsA = -1L;
	private long endOffset = -1L;
	private DoorsDocument document;

	/**
	 * 打开文档文件.
	 *
	 * @param input       要打开的文档,可以是 {@link java.io.File File} 或 byte[] 类型数据
	 * @param path        input 为 byte[] 时使用的文档路径,可为空
	 * @param saveMode    保存方式
	 * @param interactive 是否以界面方式打开(允许弹出提示)
	 * @return 文档对象;若打开失败(如 input 为 null 或出错),则返回 null
	 */
	private DoorsDocument openDocument(Object input, String path, int saveMode, boolean interactive) {
		DoorsDocument doors = null;
		RecordStream randFile = null;
		if (input == null) {
			return doors;
		}
		this.lastInput = input;
		if (input instanceof File) {
			File inputFile = (File) input;
			this.currentFile = inputFile;
			path = FileFormatUtil.getCanonicalPathOrEmpty(inputFile);
			this.backupPath = path;
		} else if (input instanceof byte[]) {
			if (path == null || path.length() == 0) {
				this.currentFile = fileForSlot(-1);
				path = FileFormatUtil.getCanonicalPathOrEmpty(this.currentFile);
				this.backupPath = path;
			} else {
				this.backupPath = path;
				this.currentFile = FileFormatUtil.getCanonicalFileOrSelf(path);
			}
		} else {
			path = null;
		}
		if (saveMode == 4) {
			// saveTo
			this.saveToFile = this.currentFile;
		}
		Delimiters.setBusy(true);
		boolean EIOFormat = MainControl.forEIOConvert;
		this.cleared = false;

		setSaveMode(saveMode);
		this.lastPath = this.backupPath;
		converting = true;

		CacheFormat format = DocumentReader.open(input).readDocument();
		boolean isecml = false;
		try {
			isecml = format.isValid(input);
		} catch (IOException e) {
		}

		if (isecml) {
			closeOldState();

			// 在备份目录下生成临时文件
			int slash = Math.max(this.backupPath.lastIndexOf(File.separatorChar),
					this.backupPath.lastIndexOf('/'));
			// The temporary name keeps only the last path segment, whether it is split by the
			// platform separator or by '/'. For example, "/a/b/report.eio" becomes backupDir +
			// separator + "report.eio.bak1". With no separator, slash is -1 and the whole path is
			// used.
			String sPath = backupDir + File.separatorChar + this.backupPath.substring(slash + 1) + ".bak1";
			this.backupFile2 = new File(sPath);
			// If the copy cannot be written, the open stops here, before the registry snapshot is
			// taken and before any document exists.
			if (!format.save(input, this.backupFile2)) {
				Delimiters.setBusy(false);
				return doors;
			}
		}

		DoorsDocument oldDocument = DocumentRegistry.snapshot();
		// 为真时表示文档已成功打开,结束时不再释放
		boolean keepDocument = false;
		try {
			// 使用临时文件打开RandomFile
			Object source = this.backupFile2;
			// Headers are read from the temporary copy when one was made, otherwise from the
			// original input.
			randFile = openRandomFile(source == null ? input : source);
			// 加载文件头信息
			this.checksum = readRecord(0L, randFile);
			// The stream is closed before any dialog can return early, and it is reopened at the
			// load step below.
			randFile.close();

			this.canSaveFormat(saveMode);

			// Modes 5 and 6 skip the overwrite setting, read a recovery offset instead, and later
			// suppress event 256.
			if (saveMode != 5 && saveMode != 6) {
				this.allowOverwrite = this.docType == 17592186044414L;
			}
			this.fontSize = 0;

			// State flag bit 1 blocks an interactive open with a message.
			if (interactive && (this.checksum.stateFlags & 1) != 0) {
				String key = "e10872";
				MessageDialog.showOnUiThread(key);
				return doors;
			} else if (interactive && this.accessMode != 2
					&& !this.protectionMode.equals("0")) {
				DoorsDocument[] arr = DocumentRegistry.findByPath(this.backupPath);
				int len = arr == null ? 0 : arr.length;
				boolean flag = true;
				for (int i = 0; i < len; i++) {
					if (arr[i].getOpenMode() != 0) {
						flag = false;
						break;
					}
				}
				if (!flag) {
					String key = "w11253";
					MessageDialog.showOnUiThread(key);
					return doors;
				}
			}

			boolean notSaved = !isSaved();
			if (saveMode == 5 || saveMode == 6) {
				this.recoverOffset = readRecoverOffset();
			}
			String creator = this.checksum.getCreator();
			// Only extended headers that carry a creator can be opened. In EIO conversion this
			// fails silently, without a message.
			if (!this.checksum.extended || creator == null) {
				if (EIOFormat) {
					return doors;
				}
				MessageDialog.showOnUiThread("w11035");
				return doors;
			}
			this.keys = new CipherConfig();
			// With data present, the page count is at least 1 before it selects the cipher id.
			if (this.data != null && this.getPageCount() == 0) {
				this.setPageCount(1);
			}
			this.keys.setSelectedId(this.getPageCount());
			if (this.keys.getKeyType() != 0
					&& this.data != null) {
				if (EIOFormat) {
					return doors;
				}
				if (!this.requiresKey()) {
					return doors;
				}
				if (this.keys.isLocalType()) {
					this.docReader = new Rc4Stream();
				} else if (this.keys.isDiskType()) {
					this.keys.setPassword(this.content);
					this.keys.initialize();
				} else if (this.keys.useDiskKey()) {
					this.keys.useRandomKey();
					this.keys.initialize();
				}
			}

			if (this.accessMode != 2 && interactive && saveMode != 7) {
				if (this.buffer != null) {
					if (EIOFormat || !this.checkBuffer()) {
						return doors;
					}
				} else if (this.compressFlag) {
					if (EIOFormat) {
						return doors;
					}
					// Answer 0 continues read-only, answer 2 cancels, and any other answer opens
					// normally.
					int result = MessageDialog.showOnUiThread("q61042", toStoredName(this.backupPath), "");
					if (result == 0) {
						this.accessMode = 2;
					} else if (result == 2) {
						return doors;
					}
				}
			}
			// The open is refused when none of the key ids maps to a type name.
			if (this.keyIds != null && this.keyIds.length != 0) {
				String key = "w11199";
				boolean flag = true;
				final int len = this.keyIds == null ? 0
						: this.keyIds.length;
				for (int i = 0; i < len; i++) {
					if (this.mapTypeName(this.keyIds[i]) != null) {
						flag = false;
						break;
					}
				}
				if (flag) {
					MessageDialog.showOnUiThread(key);
					return doors;
				}
			}

			boolean isExtended = this.checksum.extended;
			// 取出文件结尾
			this.dataSize = this.checksum.getHeaderSize();
			if (!isExtended) {
				this.dataEnd = this.lastTimeAlt2;
			} else {
				this.dataEnd = this.checksum.getFooterOffset()
						+ this.dataSize;
			}

			boolean keepClean = this.checksum.changed ? true : notSaved;
			// A page table that is missing, empty or longer than 0x10001 entries is replaced by an
			// empty one, so the document is never built from it.
			if (this.pageTable == null || this.pageTable.length == 0 || this.pageTable.length > 0x10001) {
				this.pageTable = new int[0];
			}
			// 是否从备份文件恢复数据
			boolean recoverBackup = false;
			// 取文件中的数据过程
			if (interactive) {
				this.document = DocumentRegistry.create(this.pageTable, false, this);
				this.document.setFilePath(toStoredName(this.backupPath));
				DocumentRegistry.activate(this.document);
				this.document.setMode(0);
				if (this.enabled) {
					File destFile = this.currentFile;
					File f = this.findBackupFile(
							destFile, destFile.getPath(), 1);
					this.backupFile = f;

					if (f != null && !this.isOutdated(f)) {
						// A backup shorter than 40 bytes is ignored. The restore below starts
						// reading at offset 40, so only data after that header length counts.
						if (this.backupFile.length() >= 40L) {
							if (this.minOffset == 0L && this.endOffset2 == 0L) {
								this.currentFile.getPath().startsWith("\\\\");
							}
							this.dirty2 = true;
							this.document.setNeedsRepair(true);
							recoverBackup = true;
						}
					} else {
						this.enabled = false;
					}
				}
			} else {
				this.document = new Document2(this.pageTable, this);
				this.document.setFilePath(toStoredName(this.backupPath));
				this.document.setFlagMask(1073741824);
				DocumentRegistry.prepare(this.document);
				DocumentRegistry.restore(this.document);
				this.document.setMode(0);
			}
			if ((this.checksum.stateFlags & 2) != 0) {
				this.document.setHasError(true);
			}

			if (!this.shouldSave(saveMode, interactive)) {
				return doors;
			}

			if (saveMode != 5 && saveMode != 6) {
				boolean autoRecover = this.autoRecover;
			}
			DoorsDocument previous = openingDocument;
			openingDocument = this.document;
			if (this.accessMode == 2) {
				openingDocument.setReadOnly(true);
			}
			// 设定活动索引
			this.document.setActiveIndex(this.activeIndex);
			Object file = this.backupFile2;
			randFile = openRandomFile(file == null ? input : file);
			randFile.attachContext(this.document);
			randFile.setHeader(this.flagsA, this.blockSize, this.endOffset);
			Delimiters.commit();

			// A non-extended file starts its data at the fixed offset 10248.
			long startOffset = isExtended ? this.checksum.getLastSaveTime() : 10248L;
			// The page count is the data span in 8192-byte pages. For example, dataEnd 26632 with
			// startOffset 10248 gives 16384 / 8192 = 2 pages, and any remainder is dropped.
			randFile.setPageCount((int) ((this.dataEnd - startOffset) / 8192L));
			Workbook wb = this.document.getWorkbook();

			long pageCursor = this.pageCursor;
			long lastTimeAlt2 = this.lastTimeAlt2;
			if (pageCursor >= lastTimeAlt2) {
				long[] offsets = this.blockOffsets;
				// When the last block offset lies before lastTimeAlt2, the tail after that offset
				// is written first and the head up to it second. Otherwise the whole range is
				// written in one pass.
				if (offsets != null && offsets.length > 0 && offsets[offsets.length - 1] < lastTimeAlt2) {
					writeRecords(randFile, this.document, offsets[offsets.length - 1], lastTimeAlt2, true, 1);
					writeRecords(randFile, this.document, startOffset, offsets[offsets.length - 1], true, 1);
				} else {
					writeRecords(randFile, this.document, startOffset, lastTimeAlt2, true, 1);
				}
				if (wb != null) {
					wb.recoverData();
				}
				FontNameUtil.apply(this.document);
			} else {
				// This branch reads the last element of blockOffsets, so it expects that array to
				// be non-null and non-empty.
				writeRecords(randFile, this.document, this.blockOffsets[this.blockOffsets.length - 1], pageCursor, false, 1);
				notifyDoorsSaved(this.document);
				FontNameUtil.apply(this.document);
				writeRange(randFile, this.document, startOffset, this.minOffset);
				if (interactive
						&& (saveMode == 1 || saveMode == 0 || saveMode == 8)
						&& this.fontSize == 1 && !skipsPrompt()) {
					// This early exit releases the state and restores the prior document itself.
					// The finally block then also removes and closes this document, because
					// keepDocument is still false.
					release();
					DocumentRegistry.restore(oldDocument);
					return doors;
				}

				writeRecords(randFile, this.document, this.minOffset, this.blockOffsets[this.blockOffsets.length - 1], true, 1);

				if (wb != null) {
					Vector<SheetView> v = wb.getSheetVector();
					if (v != null) {
						final int sz = v.size();
						Object obj = this.document.getAttribute(600001, 0xa, 0x7);
						if (obj instanceof String[]) {
							String[] names = (String[]) obj;
							// Names are applied only when their count equals the sheet count. Null
							// entries get numbered defaults, so two unnamed sheets become
							// "template1" and "template2".
							if (sz == names.length) {
								int index = 0x1;
								for (int i = 0; i < sz; i++) {
									if (names[i] == null) {
										v.get(i).setName("template" + index);
										index++;
									} else {
										v.get(i).setName(names[i]);
									}
								}
							}
						}
					}
				}

				if (wb != null) {
					boolean flag3 = wb.recoverData(interactive);
					if (!flag3) {
						return doors;
					}
				}

				// The trailing document section is written only for header sizes above 0x13.
				if (this.checksum.getHeaderSize() > 0x13) {
					writeDocument(this.document, randFile, this.prevSavedAt, this.dataEnd);
				}
			}

			this.document.getRecord(ConstantTable.table[0x14][0]).dispose();
			// A non-interactive open finishes here and returns early. It deletes the current file
			// only when its canonical path ends in ".bak1", and it restores both the registry
			// snapshot and the prior openingDocument.
			if (!interactive) {
				if (FileFormatUtil.getCanonicalPathOrEmpty(this.currentFile).endsWith(".bak1")) {
					this.currentFile.delete();
				}
				this.document.prepareClose();
				finishDocument(this.document);
				this.document.finishLoad();
				DocumentRegistry.restore(oldDocument);
				openingDocument = previous;
				keepDocument = true;
				return this.document;
			}

			if (recoverBackup) {
				DoorsDocument doc = openingDocument = this.document;
				this.dirty2 = true;
				// The page indexes are detached while the backup is replayed and put back
				// afterwards, so the restore does not act on them.
				int[] savedIndexes = this.pageIndexes;
				this.pageIndexes = null;
				// Notifications are switched on only for the duration of the backup replay.
				doc.getSettings().setEnabledNotify(true);
				restoreFromBackup(this.backupFile, 40L, false, false);
				if (wb != null) {
					wb.resetData();
				}
				int sheetIds[] = this.document.getSheetIds();
				int slen = sheetIds == null ? 0
						: sheetIds.length;
				for (int i = 0; i < slen; i++) {
					DoorsRecord rec = this.document.getRecord(sheetIds[i]);
					if (rec != null && rec.getType() == 1) {
						this.restoreRecord(rec);
					}
				}
				openingDocument.getSettings()
						.setEnabledNotify(false);
				this.pageIndexes = savedIndexes;
				this.document.markDirty();
			}

			this.closeDoorTabs(saveMode);
			this.document.finishLoad();
			DocumentRegistry.setBusy(false);

			if (!isExtended) {
				restoreDocument(this.checksum,
						this.document);
			}
			DocumentRegistry.endBatch();

			try {
				// A recovered document is marked modified unless the header already marked it
				// changed or unsaved, or its path begins with "\\\\".
				if (this.dirty2 && !keepClean
						&& !this.backupPath.startsWith("\\\\")) {
					this.document.markDirty();
				}
			} catch (Exception e) {
				ErrorLog.logException(e);
			}

			if (recoverBackup) {
				int length = this.recoveredIds.length;
				int count = 0;
				// Counting stops at the first id below 1, so only the leading run of positive ids
				// is copied.
				for (int i = 0; i < length && this.recoveredIds[i] >= 1; i++) {
					count++;
				}
				if (count > 0) {
					int[] ids = new int[count];
					System.arraycopy(this.recoveredIds, 0, ids, 0, count);
				}
			}

			// 变动文档路径
			if (path != null
					&& !path.equals(this.backupPath)) {
				this.currentFile = FileFormatUtil.getCanonicalFileOrSelf(path);
				this.backupPath = path;
				this.document
						.setFilePath(toStoredName(path));

				if (randFile != null) {
					try {
						randFile.close();
					} catch (IOException e) {
					}
				}
			}

			if (saveMode != 5 && saveMode != 6) {
				this.document.fireEvent(256, null);
			}
			DocumentRegistry
					.autoSave(this.document);
			DocumentRegistry
					.endBatch();

			// Without a recovery merge, the load itself must not leave the document looking
			// modified.
			if (!this.dirty2) {
				this.document.clearModifyFlags(0x11);
				this.document.clearStateFlags(0x11);
			}
			openingDocument = null;
			converting = false;
			this.isNewDoc = true;
			this.lastFileModified = this.currentFile
					.lastModified();

			String filePath = this.document.getFilePath();
			MainApp.getInstance().getMainControl().getNavigation();
			if (!SheetObjectUtils.isSupportedFile(filePath,
					5)
					&& !filePath.toLowerCase().endsWith(
							".eio")) {
				// A file that is not a supported format and not ".eio" is offered for re-saving
				// under an ".eio" name. For example, "x/book.xls" becomes "x/book.eio". A name
				// with no dot after position 0 simply gets ".eio" appended.
				int path_index = filePath.lastIndexOf('.');
				filePath = path_index > 0
						? filePath.substring(0,
								path_index)
						: filePath;

				filePath += ".eio";
				MainApp.getInstance().getMainControl().getNavigation().openAs(this.document, filePath);
			}

			if (this.document.getWorkbook() != null) {
				this.document.getWorkbook().openRefreshQuery(
						this.document.getWorkbook(),
						(this.openReadOnly) ? 1 : 3);
				this.document.getWorkbook()
						.resetShowFlag();
			}
			Delimiters.setBusy(false);
			// After recovering from a backup, the user is asked to save at once, and answer 0
			// saves the document.
			if (interactive && this.dirty2
					&& MessageDialog.showOnUiThread("q51106") == 0) {
				MainApp.getInstance().getMainControl().fileMethods
						.save(this.document);
				this.document.fireEvent(26, this.document);
			}
			keepDocument = true;
			return this.document;
		} catch (Exception ex) {
			String errKey = "w10727";
			ErrorLog.logException(ex);
			if (interactive) {
				MessageDialog.showOnUiThread(errKey, toStoredName(this.backupPath), "");
			}
			if (this.document != null) {
				DocumentRegistry.remove(this.document);
				this.document.close();
			}
			return doors;
		} finally {
			// This runs on every exit path, so the busy flag set before loading is always cleared,
			// including the early returns inside the try.
			Delimiters.setBusy(false);
			if (randFile != null) {
				try {
					randFile.close();
				} catch (IOException e1) {
				}
			}
			if (!keepDocument) {
				converting = false;
				if (this.document != null) {
					DocumentRegistry.remove(this.document);
					this.document.close();
					// On every failed or abandoned open the half-built document is unregistered
					// and closed, and the registry snapshot taken before loading is put back, so
					// the previously active document stays current.
					DocumentRegistry.restore(oldDocument);
				}
			}
		}
	}
}
