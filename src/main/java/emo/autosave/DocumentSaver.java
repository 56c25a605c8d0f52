package emo.autosave;

import com.android.a.a.ae;
import emo.commonkit.FileFormatUtil;
import emo.autosave.ConstantTable;
import app.doors.Document2;
import app.doors.DoorsDocument;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import emo.autosave.BufferPool;
import emo.doors.settings.AppSettings;
import emo.crypt.Md5Hasher;
import emo.crypt.Rc4Stream;
import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.i.view.ViewController;
import emo.main.ApplicationPane;
import emo.main.MainApp;
import emo.main.MainControl;
import emo.main.MainTool;
import emo.presentation.view.PresentationView;
import emo.system.MessageDialog;
import emo.system.StoragePaths;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;
import emo.main.SystemConfig;
import emo.system.link.ClipBoard;
import emo.system.link.ClipItem;
import java.io.UnsupportedEncodingException;
import emo.api.content.ContentHolder;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.doc.model.CopyContext;
import app.table.action.TextEditor;
import emo.commonkit.MeasureUtil;
import app.doors.CellRangeUtils;
import app.doors.DocumentRegistry;
import app.doors.LongHashtable;
import emo.doors.codec.Delimiters;
import emo.simpletext.model.ComposeElement;
import emo.system.ErrorLog;
import emo.system.MessageDialog;
import emo.system.SheetObjectUtils;
import java.io.EOFException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import android.view.View;
import emo.i.i.layout.RootView;
import emo.commonkit.EditUndoHelper;
import emo.commonkit.SequenceCounter;
import app.doors.SaveAdjustable;
import emo.doors.cache.SaveCache;
import emo.ebeans.ThemeColors;
import emo.autosave.CipherConfig;
import emo.file.crypto.PasswordEncoder;
import emo.file.store.autosave.Checker;
import emo.file.crypto.PasswordUtil;
import emo.main.FileHelper;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.model.cache.text.TextCache;
import app.wp.control.EWord;
import emo.wp.layout.DocumentView;
import java.util.Arrays;
import emo.commonkit.font.FontNameUtil;
import com.javax.swing.SwingUtilities;
import app.doors.ImagePictureObject;
import app.doors.ProtectedSheetModel;
import app.doors.ViewFactory;
import app.table.action.EditorState;
import emo.ss.model.TrackChanges;
import emo.wp.model.WPDocument;
import java.text.DateFormat;
import java.util.Date;
import emo.autosave.DocumentHeader;
import emo.commonkit.ChartUtils;
import emo.commonkit.ShapeUtils2;
import app.doors.FormulaRefCounter;
import emo.doors.codec.ValueCache;
import emo.doors.settings.PropertyWriter;
import emo.simpletext.table.TableHelper;
import emo.autosave.RecordStream;
import emo.commonkit.ConstantPool;
import app.doors.IntObjectMap;
import emo.ss1.sparse.CellIterator;

public class DocumentSaver implements Runnable {

   private static boolean busy;
   private static File tempFile;
   private static String tempFileName = "SampleSuite \u4e34\u65f6 .eio";
   /**
    * Created lazily by nextRandomLong, the only method that reads it.
    */
   private static Random random;
   private static int nextId = 1;
   public static int lastMode;
   public static DoorsDocument currentDocument;
   public static boolean globalSaving;
   public static boolean globalCancelled;
   /** Set when a save of the binder is requested (DocumentRegistry.saveBinder). */
   public static boolean saveRequested;
   /**
    * Directory that ensureBackupDir creates; it comes from the same StoragePaths slot as
    * backupDir, which the temporary and recovery files use.
    */
   public static String backupDirPath = StoragePaths.getPath(6);
   public static String realTimeSaveDirPath = DocumentSaver.backupDirPath + File.separatorChar + "RealTimeSave";
   private static final Object LOCK = new Object();
   private static final int[] SPECIAL_IDS = new int[]{600002, 600011};
   // Placeholder key bytes; the real key is supplied separately.
   private static final byte[] DEFAULT_KEY = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
   private static final String[] MACRO_EXTENSIONS = new String[]{"docm", "dotm", "xlsm", "xltm", "pptm", "potm", "ppsm", "xml"};
   public static final String[] PLAIN_EXTENSIONS = new String[]{"txt", "csv", "dbf"};
   private byte[] dataBytes;
   private String content;
   private byte[] storedPasswordHash;
   private String encodingName;
   private byte[] defaultKey;
   private String docTitle;
   private Rc4Stream cipher;
   private CipherConfig cipherConfig;
   private byte fileType;
   private boolean closing;
   private boolean recovering;
   private int saveCount;
   private File backupFile;
   private File swapFile;
   private File lockFile;
   private File outputFile;
   private Object source;
   private long headerOffset;
   private long bodyOffset;
   private long indexOffset;
   private long endOffset = -1L;
   private boolean headerWritten;
   private int[] sheetIds;
   private int[] rowCounts;
   private long lastSaveTime;
   private int[] savedIds;
   private int[] savedTypes;
   private long[] savedStarts;
   private long[] savedEnds;
   private String originalPath;
   private boolean readOnly;
   private boolean modified;
   private long trailerOffset;
   private boolean converting;
   private boolean cancelled;
   private int saveType;
   private int errorCode;
   private boolean hasMacros;
   private boolean template;
   private boolean compressed;
   private boolean unsupported;
   private boolean exporting;
   private CellAttribute currentCell;
   private DocumentHeader header;
   private Checker checker;
   private String fileExtension;
   private String fileName;
   private String filePath;
   private long startTime;
   private long elapsedTime;
   private long fileSize;
   private long savedSize;
   private long dataOffset;
   private long modifiedTime;
   private boolean useBackup;
   private String[] recentPaths;
   private boolean backgroundSave;
   private boolean primaryFlag;
   private byte[] thumbnail;
   private boolean needsRepair;
   private long recoverStart;
   private long recoverEnd;
   private int pageIndex;
   private int pageCount;
   private long[] offsets;
   private byte[] signature;
   private int version;
   private int[] docTypes;
   private String passwordHint;
   private int encryptType;
   private int[] keyIds;
   private String[] keyNames;
   private String tempName;
   private boolean autoRecover;
   private boolean tempStoreOpen;
   private long lastAutoSave;
   private boolean dirty;
   private DoorsRecord record;
   private String savedPath;
   private int[] sectionIds;
   private boolean interrupted;
   private int retryCount;
   private boolean forceSave;
   private boolean silent;
   transient boolean inUse;
   long firstOffset;
   long currentOffset;
   long limitOffset;
   protected boolean sharedMode;
   protected boolean remote;
   public boolean saveAsCopy;
   public boolean changed;
   long readStart;
   long readEnd;
   public boolean embedded;
   private boolean saving;
   private boolean recordMode;
   transient Hashtable<Integer, DoorsObject> objectTable = new Hashtable<>();
   transient Vector<Integer> objectIds = new Vector<>();
   private boolean savingCopy = false;
   private boolean aborted = false;
   private boolean showProgress = true;
   private boolean allowUndo = true;
   private String lastError = "";
   private boolean overwrite = false;
   private boolean writeThumbnail = true;
   private boolean writeIndex = true;
   private boolean checkFormat = true;
   private boolean trailerPending = false;
   private boolean useTempStore = false;
   private boolean cacheEnabled = true;
   private String versionTag = "0";
   protected Vector<File> tempFiles = new Vector<>();
   public Vector<File> backupFiles = new Vector<>();
   /**
    * Format limit reported by getFormatLimit. 8201 counts as the default (isDefaultFormatLimit),
    * and resetState puts it back after a save. readDocument keeps only the low 32 bits of the
    * value it reads, and closeDoorTabs flags protected sheets when the limit is below 18.
    */
   private long headerVersion = 8201L;
   private long lastSavedPos = -1L;
   private long lastReadPos = -1L;
   private boolean showDialog = true;
   private boolean promptOnError = true;
   private String appName = "";
   private byte[] extraData = null;
   private Properties properties = null;
   private boolean deleteOnExit = true;
   private boolean useCustomTemp = AppSettings.isUseCustomTemp();
   private DoorsDocument document;
    /**
     * Running number in the names createTempFileInternal makes; a name already on disk or open
     * pushes it further.
     */
    public static int saveCounter;
    public static String backupDir = StoragePaths.getPath(6);
    /**
     * Folder for recovery files. getBackupFile uses it for documents in save mode 0, getBackupPath
     * uses it when activeIndex is 0, and deleteImportFiles clears numbered .imp files from it.
     */
    public static String realTimeSaveDir = DocumentSaver.backupDir + File.separatorChar + "RealTimeSave";
    /**
     * Bytes the open password is checked against: loadState reads them from the header, and
     * setPassword refills them. requiresKey compares entered text with them, and a non-null value
     * makes openDocument ask for a key.
     */
    private byte[] data;
    /**
     * Stored check value of the write password, read from the header's preview field.
     * promptPassword compares entered text with it and keeps a match in encodingName.
     */
    private byte[] buffer;
    /**
     * Value read from the header's signature field. checkPassword tries it first, and getKeyBytes
     * writes it back unchanged when no docTitle is set.
     */
    private byte[] blobBytes;
    private emo.io.access.DocumentAccess access;
    private SaveTask saveTask;
    private boolean pendingChange;
    private File currentFile;
    private long prevSavedAt;
    /**
     * Header position that decides how openDocument reads the body. At or past lastTimeAlt2 the
     * body is read in one pass; below it, the body is read block by block. loadState replaces the
     * value with lastTimeAlt2 when it lies under the largest block offset.
     */
    private long pageCursor;
    private int[] pageTable;
    private int[] charMap;
    private long blockSize;
    private int[] pageIndexes;
    /**
     * Block start offsets from the header, trimmed by loadState to one more than pageIndexes.
     * openDocument takes the last one as the start of the final block, and maxOffset scans them up
     * to the first zero.
     */
    private long[] blockOffsets;
    private String authorName;
    private long docVersion;
    private boolean compressFlag;
    private int activeIndex;
    private String appVersion;
    /**
     * End of the first range that openDocument reads in block order. Non-extended headers whose
     * value lies past the first block offset get 10248, the same start offset openDocument uses
     * for those files.
     */
    private long minOffset;
    private long endOffset2;
    /**
     * End of the body for non-extended headers, which openDocument takes as dataEnd, and the value
     * loadState moves pageCursor to.
     */
    private long lastTimeAlt2;
    private long docType;
    private byte[] extraBytes;
    private long[] recordOffsets;
    private byte[] recordData;
    private int recordLength;
    private int[] recordFlags;
    private String fontName;
    private int fontSize;
    /**
     * End of the saved data section in the file. It is set from the header on open,
     * commitWithBackup uses it as the cut point, and resetState replaces it with dataOffset after
     * a successful save.
     */
    long dataEnd;
    private boolean enabled = true;
    private String protectionMode = "0";
    /**
     * Flag value passed to RecordStream.setHeader on open and written as header entry 30 through
     * getFlagMask, which replaces it when it is out of range.
     */
    private long flagsA = -1L;
	/**
	 * Static flag that commitWithBackup sets before a plain copy; writeToFile's finally block
	 * clears it whatever the result.
	 */
	private static boolean writing;
	private CipherConfig config;
	private boolean tailless;
	/**
	 * When above zero, commitWithBackup keeps the old file's tail instead of copying the temp file
	 * over the target, and resetState shifts fileLength by the change in data end.
	 */
	private int maxBackups;
	/**
	 * Open journal stream. writeRecord and flushPending append to it, and closeJournal or
	 * discardJournal close it.
	 */
	private RecordStream journal;
	/**
	 * writeRecord journals only while this is set. resetJournal sets it from its path argument,
	 * and discardJournal clears it.
	 */
	private File altFile;
	private boolean dirty2;
	private String backupPath;
	private String lastPath;
	private boolean hasTrailer;
	private long trailerEnd;
	/**
	 * Set by save for a new document. Together with pendingFlag it makes saveInternal keep
	 * saveVersion and makes resetState adopt the new offsets; it also turns on the w10727 warnings
	 * on failure.
	 */
	private boolean dirtyFlag;
	/**
	 * True when the save target differs, ignoring case, from backupPath (set in saveWithTemp);
	 * commitWithBackup then copies the current file to the target first.
	 */
	private boolean pendingFlag;
	/**
	 * While set, writeRecord queues values through putRecord instead of writing them; flushPending
	 * clears it and writes the queue.
	 */
	transient boolean deferred;
	long fileLength;
	/**
	 * Size of the trailing section written from writeExternalLink onward, measured in
	 * saveInternal; commitWithBackup copies that many bytes from the temp file.
	 */
	long endIndex;
	private boolean autoSaveOn = false;
	/**
	 * Gate for writeRecord. saveInternal clears it for the whole save and restores it, and
	 * writeRecord clears it during its own write.
	 */
	private boolean cleared = false;
	/**
	 * Save state: 0 new, 1 opened, 2 or 3 read-only, 4 saved by saveAs, saveDocument or markSaved.
	 * setSaveMode maps the other open modes to 1.
	 */
	private int accessMode = 0;
    /**
     * Target of saveToPendingFile; nothing is saved while it is null.
     */
    private static File pendingFile;
    /** Version of the save format: 1, or 2 while a compatible copy is written. */
    private static int saveVersion = 1;
    public static boolean documentOpened;
    // Stands for a stored null value in the pending value tables.
    private static final Object lock;
    private byte[] passwordKey;
    private String password;
    private String tag;
    private byte[] cachedKey;
    private String verifiedPassword;
    /**
     * Cipher settings, created during an open and by setPassword for strong encryption. Their type
     * decides whether getCipherKey and matchesStored use a password digest or a key-file digest.
     */
    private CipherConfig keys;
    private ProtectionSettings protection;
    /**
     * When above zero, a save goes out in pieces (isPartialSave). save refuses with w10847 while
     * more than one piece waits in deferred mode, and saveDocument resets the count to 0 after a
     * multi-piece save.
     */
    private byte pendingPieces;
    private boolean opened;
    private boolean recovered;
    private int openMode;
    private File journalFile;
    private File workFile;
    /**
     * The .bak1 copy in the backup directory that openDocument reads when the input is in a cached
     * format. commitTempFile, closeOldState and saveDocument delete it.
     */
    private File backupFile2;
    private Object lastInput;
    private boolean modifiedFlag;
    private int counter;
    private boolean replaced;
    private boolean tempCleanOnExit;
    private long openTime;
    private boolean retryRequested;
    private int selectedIndex;
    private int startIndex;
    private boolean saveStarted;
    private long oldLastModified;
    private DoorsRecord pageSetup;
    private int[] pageRange;
    private int stateFlags;
    private boolean fileFlag;
    long saveStart;
    protected boolean isWebURL;
    public boolean isNewDoc;
    public boolean fileAssigned;
    long saveSize;
    long saveTime;
    /**
     * Values queued by putRecord in deferred mode, keyed by table id. Each table maps a position,
     * with the row in the high and the column in the low 32 bits, to its value.
     */
    transient Hashtable<Integer, LongHashtable> pendingValues = new Hashtable<>();
    /**
     * Order in which flushPending writes the tables; putRecord puts table 600002 first.
     */
    transient Vector<Integer> pendingTables = new Vector<>();
    private boolean readOnly2 = false;
    private boolean firstOpen = true;
    private boolean deleteOldFile = true;
    private boolean exported = false;
    private String defaultName = "";

	private String label;
	private Rc4Stream docReader;
	private boolean restoring;
	/**
	 * Header of the file last opened or saved. readRecord fills it, and saveInternal creates one
	 * when there is none.
	 */
	private DocumentHeader checksum;
	private long lastFileModified;
	/**
	 * Header size from the file. endIndex starts from it at each save, and resetState sets it back
	 * from endIndex.
	 */
	long dataSize;
	long rangeStart;
	long rangeEnd;
	private boolean promptEnabled = true;
	private boolean allowOverwrite = true;
    /**
     * Extensions that make save hand the document to saveAs instead of writing it in place;
     * containsName compares only the extension.
     */
    private static final String[] macroExtensions = {"docm", "dotm", "xlsm", "xltm", "pptm", "potm", "ppsm", "xml"};
    /**
     * Endings that isTextFormat checks the document path against.
     */
    public static final String[] textExtensions = {"txt", "csv", "dbf"};
    private boolean saveSkipped;
    private boolean autoRecovered;
    /**
     * The *Alt fields hold section offsets measured while saveInternal writes. resetState copies
     * them into the live fields (prevSavedAt, pageCursor, endOffset2, minOffset, blockOffsets,
     * pageIndexes), and only after a successful save that set dirtyFlag or pendingFlag.
     */
    private long prevSavedAtAlt;
    private long prevCreatedAtAlt;
    private int[] prevCharMapAlt;
    private long[] recordOffsetsAlt;
    /**
     * Set once commitTempFile has copied the .bak1 copy to the target; toBackupBytes does nothing
     * before that.
     */
    private boolean tempCommitted;
    private long prevModifiedAlt;
    private long lastTimeAlt;
    private long prevModifiedAt;
    private boolean backupNeeded;
    private boolean convertedFlag;
    private boolean textMode;
    protected boolean protectedFlag;
    public boolean isRenamed;
    private boolean autoSave = true;
    private boolean backupOnSave = true;
    private boolean newDocument = false;
    private boolean interactive = true;

	public static DoorsDocument activeDocument;
	private boolean needsRefresh;
	/**
	 * Linked names seen by the previous dirty save; saveInternal compares the new list with it
	 * entry by entry, in order.
	 */
	private String[] lastNames;
	/**
	 * Tables that writeTables skips; saveInternal writes them later, after the sheet index and the
	 * linked-name check.
	 */
	private static final int[] skipIds;
    /**
     * Table and sheet ids in write order, paired index by index with offsetBuffer. writeTableRows
     * and writeSheet add to both, and writeVariables stores them in record 600001 and clears them.
     */
    private static Vector<Integer> idBuffer = new Vector<Integer>();
    private static Vector<Long> offsetBuffer = new Vector<Long>();
    private byte[] readBuffer;
    private boolean bRead = false;
    private boolean bDocSaved;
    private CellAttribute prevTemplate;
    private Checker templateCell2;
    long startOffset2;

   public DocumentSaver() {
   }

   public DocumentSaver(DoorsDocument document) {
      this();
      this.document = document;
   }

   /**
    * Creates the backup directory and its parents when missing; a failed mkdirs is not reported.
    */
   private static void ensureBackupDir() {
      File dir = FileFormatUtil.getCanonicalFileOrSelf(backupDirPath);
      if (!dir.exists()) {
         dir.mkdirs();
      }

   }

   /**
    * In a presentation pane whose controller reports no page, adds a slide at index 0, then clears
    * and sets document state 17 again.
    */
   private void resetPresentationState() {
      ApplicationPane pane = MainApp.getInstance().getApplicationPane();
      if (pane instanceof PresentationView) {
         ViewController controller = (ViewController)pane.getApplicationInfo(46, null);
         if (controller.getPage() < 1) {
            ((PresentationView)pane).getManager().addSlide(0, true);
            this.document.clearState(17);
            this.document.updateState(17);
         }
      }

   }

   // Bit 0: primary flag, bit 1: document is locked.
   private int computeFlags() {
      int flags = this.primaryFlag ? 1 : 0;
      return this.isSaveLocked(this.document) ? flags | 2 : flags;
   }

   /**
    * Header entry 28: the digest of the write password, or null when there is none, so a file
    * saved without a write password stores no digest.
    */
   private byte[] getEncodingHash() {
      return this.encodingName != null && this.encodingName.length() > 0 ? Md5Hasher.hashString(this.encodingName) : null;
   }

   /**
    * Header entry 33: the digest of docTitle, which checkPassword sets after a match against the
    * stored signature. Without a docTitle, the signature read from the header is written back
    * unchanged.
    */
   private byte[] getKeyBytes() {
      return this.docTitle != null && this.docTitle.length() > 0 ? Md5Hasher.hashString(this.docTitle) : this.blobBytes; // choice: defaultKey/cachedKey/blobBytes share a slot (main, load and password pieces)
   }

   /**
    * Header entry 27. When an open password (content) exists, resolvePath first points the key
    * file at the configured path. A local or no-cipher setting gives the password's digest, and a
    * disk setting gives the digest of the key file's bytes. No password, no configuration or
    * another type gives null.
    */
   private byte[] getCipherKey() throws FileNotFoundException {
      if (this.content != null && this.content.length() > 0) {
         CipherConfig config = this.keys; // choice: the pieces' one CipherConfig (main cipherConfig, piece 3 config, piece 4 and the load piece keys) is kept in keys, the only one created
         if (config != null) {
            resolvePath(config.getKeyPath());
            if (this.keys.isNone() || this.keys.isLocalType()) {
               return Md5Hasher.hashString(this.content);
            }

            if (this.keys.isDiskType()) {
               return CipherConfig.digest(this.keys.readKeyBytes());
            }
         }
      }

      return null;
   }

   /**
    * Entry 46, which also selects entry 29's value: {3} for a spreadsheet workbook, null
    * otherwise.
    */
   private long[] getVersionTags() {
      if (this.document.getWorkBook() != null && this.document.getWorkBook().isSSWorkBook()) {
         return new long[]{3L};
      } else {
         return null;
      }
   }

   /**
    * Marks a save as running; flushPending(DoorsDocument) commits the record cache only while this
    * mark is set. The value caches are cleared unless a format conversion is running.
    */
   private void prepareSave() {
      this.saving = true;
      if (!MainControl.forEIOConvert) {
         this.clearCaches();
      }

   }

   private static long nextRandomLong() {
      if (random == null) {
         random = new Random();
      }

      return random.nextLong();
   }

   private boolean isPersistent() {
      return false;
   }

   /**
    * With a temp store and encrypted temp files, opens the numbered .bak name from getBackupFile
    * as the journal, empties it, writes the head that readHeaderMagic checks (carrying docVersion)
    * and binds it to the document. With a temp store but no encryption, tempStoreOpen becomes
    * false. The thumbnail is taken in every case.
    */
   private void initTempStorage() throws IOException {
      if (this.useTempStore) {
         if (AppSettings.isTempEncrypted()) {
            this.journalFile = this.getBackupFile(1, this.document);
            this.journal = new RecordStream(this.journalFile, "rw");
            this.journal.closed = true;
            this.tempStoreOpen = true;
            // Drops any bytes already under that name, so the journal starts with the new head.
            if (this.journal.getFileLength() > 0L) {
               this.journal.setLength(0L);
            }

            this.writeTrailer(this.docVersion, this.journal);
            this.journal.attachContext(this.document);
         } else {
            this.tempStoreOpen = false;
         }
      }

      this.createThumbnail();
   }

   private boolean isDataEmpty() {
      return this.data == null;
   }

   private boolean canSaveNow() {
      return true;
   }

   /**
    * Returns true at once when no write password is stored. Otherwise it loops: dialog style 0
    * cancels (false), 2 opens read-only by setting save state 2, and any other answer is checked
    * with matchesStored. A match is kept in encodingName; a miss shows e10053 and asks again.
    */
   private boolean promptPassword() {
      if (this.buffer == null) {
         return true;
      } else {
         while(true) {
            String hint = this.passwordHint == null ? "" : this.passwordHint;
            emo.autosave.MessageDialog dialog = new emo.autosave.MessageDialog(MainTool.getContext(), true, this.getCurrentPath(), hint);
            dialog.show();
            int result = dialog.getStyle();
            if (result == 0) {
               return false;
            }

            if (result == 2) {
               this.accessMode = 2;
               return true;
            }

            String pwd = dialog.getTitle();
            if (pwd != null && this.matchesStored(pwd, this.buffer)) {
               this.encodingName = pwd;
               return true;
            }

            MessageDialog.showOnUiThread("e10053");
         }
      }
   }

   /** Asks for the open password until it matches data and keeps it in content; false on cancel. */
   private boolean requiresKey() {
      if (this.data == null) {
         return true;
      }
      while (true) {
         String hint = this.passwordHint == null ? "" : this.passwordHint;
         emo.autosave.MessageDialog dialog = new emo.autosave.MessageDialog(MainTool.getContext(), true, this.getCurrentPath(), hint);
         dialog.show();
         // choice: only 0 cancels; read-only (2, see promptPassword) cannot skip an open password
         if (dialog.getStyle() == 0) {
            return false;
         }
         String pwd = dialog.getTitle();
         if (pwd != null && this.matchesStored(pwd, this.data)) {
            this.content = pwd;
            return true;
         }
         MessageDialog.showOnUiThread("e10053");
      }
   }

   /**
    * Largest of the leading non-zero values; a zero after the first entry ends the scan. Example:
    * {100, 300, 0, 900} gives 300. Null or empty input gives Long.MAX_VALUE, which makes
    * loadState's pageCursor test always true.
    */
   private long maxOffset(long[] values) {
      if (values != null && values.length >= 1) {
         long max = values[0];

         for(int index = 1; index < values.length; ++index) {
            if (values[index] == 0L) {
               break;
            }

            if (values[index] > max) {
               max = values[index];
            }
         }

         return max;
      } else {
         return Long.MAX_VALUE;
      }
   }

   /**
    * Measures the block of cells that share one attribute object, compared by identity, starting
    * at the given cell. Height runs down the first column. Width grows to the right while a column
    * is not already covered in the cache and matches on every counted row. A block is returned
    * only when it is at least 3 tall or 3 wide: a 2-row by 4-column run yields one, while a 2 by 2
    * run yields null, and its cells are then written one by one.
    */
   private static ae findMergeRange(int rowIndex, int colIndex, CellAttribute cell, SheetView sheet, Hashtable<CellAttribute, ae[]> mergeCache) {
      if (cell != null && rowIndex >= 0 && colIndex >= 0) {
         boolean mismatch = false;

         int height;
         for(height = 1; cell == sheet.getAttribute(rowIndex + height, colIndex); ++height) {
         }

         int width;
         // A column with any mismatch ends the scan before width counts it.
         for(width = 1; !containsCell(mergeCache, rowIndex, colIndex + width, cell) && cell == sheet.getAttribute(rowIndex, colIndex + width); ++width) {
            for(int row = rowIndex; row < rowIndex + height; ++row) {
               if (cell != sheet.getAttribute(row, colIndex + width)) {
                  mismatch = true;
                  break;
               }
            }

            if (mismatch) {
               break;
            }
         }

         return height < 3 && width < 3 ? null : new ae(colIndex, rowIndex, width, height);
      } else {
         return null;
      }
   }

   /**
    * Reads a document in the simple clip layout: a header long (its low 32 bits become the format
    * limit), a count and list of long offsets, a count and list of table ids, then the records.
    * BufferPool is reset before and after. The new document's saver has journaling switched off,
    * so values read here are not copied into a journal.
    */
   public static DoorsDocument readDocument(RecordStream stream, long start, long end) {
      BufferPool.reset();
      stream.seek(start);
      long headerValue = stream.readLong();
      int offsetCount = stream.readInt();
      long[] recordOffsets = new long[offsetCount];

      for(int index = 0; index < offsetCount; ++index) {
         recordOffsets[index] = stream.readLong();
      }

      int idCount = stream.readInt();
      int[] ids = new int[idCount];

      for(int index = 0; index < idCount; ++index) {
         ids[index] = stream.readInt();
      }

      DoorsDocument doc = new Document2(ids, new DocumentSaver());
      doc.setOptions(1342177280);
      DocumentSaver saver = doc.getDocumentSaver();
      saver.onAutoSave(false);
      saver.headerVersion = headerValue & 4294967295L;
      stream.setHeader(headerValue, headerValue, headerValue);
      stream.attachContext(doc);
      long base = stream.getPosition();
      // A non-negative first offset marks extra sections. They are read first, and the main pass
      // then stops where they begin.
      if (recordOffsets[0] >= 0L) {
         // Offsets come in start/end pairs relative to the body position.
         for(int pair = 0; pair < offsetCount / 2; ++pair) {
            int first = pair * 2;
            readRecords(doc, stream, recordOffsets[first] + base, recordOffsets[first + 1] + base);
         }

         notifyDoorsSaved(doc);
         doc.getComponent(ConstantTable.VALUES[20][0]).dispose();
         // Example: base 500 and a first offset of 2000 make the main pass read from 500 to 2500.
         end = recordOffsets[0] + base;
      }

      readRecords(doc, stream, base, end);
      Workbook workbook = doc.getWorkBook();
      if (workbook != null) {
         workbook.recoverData();
      }

      finishDocument(doc);
      BufferPool.reset();
      return doc;
   }

    public static app.doors.DoorsDocument openDocument(String path, boolean readOnly) {
        return openDocumentInternal(path, readOnly, false);
    }

    /**
     * Picks a reader by detected file type. Type 2 opens read-only and without prompts through
     * openReadOnly, and type 1 goes to the MS importer. The listed types and type 26 go to the
     * other-format importer, with type 26's cached format stubbed out and restored around the
     * call. Any other type is read as CSV only when the path ends in .csv; otherwise the result is
     * null.
     */
    private static app.doors.DoorsDocument openDocumentInternal(String path, boolean readOnly, boolean disableCache) {
        File inputFile = new File(path);
        if (!inputFile.exists()) {
            return null;
        }
        try {
            // Making the path canonical is best effort; on failure the path as given is used.
            inputFile = inputFile.getCanonicalFile();
        } catch (IOException e) {
        }

        int fileType = emo.commonkit.FileFormatUtil.detectFileType(inputFile);
        if (fileType == 2) {
            return openReadOnly(inputFile);
        }

        app.doors.DoorsDocument doc = null;
        try {
            if (fileType == 1) {
                Object[] result = emo.main.MainApp.getInstance().getMainControl().fileMethods.processMSFile(inputFile, 2, true);
                if (result != null) {
                    doc = (app.doors.DoorsDocument) result[1];
                }
            } else if (fileType == 7 || fileType == 8 || fileType == 10 || fileType == 11 || fileType == 24 || fileType == 28 || fileType == 29 || fileType == 27 || fileType == 13 || fileType == 12 || fileType == 30) {
                doc = emo.main.MainApp.getInstance().getMainControl().fileMethods.processOtherFile(inputFile, fileType, 1, 2);
                if (doc == null) {
                    return null;
                }
            } else if (fileType == 26) {
                int cachedFormat = emo.commonkit.FileFormatUtil.getCachedFormat(inputFile);
                if (cachedFormat != -1) {
                    emo.commonkit.FileFormatUtil.stub(inputFile);
                }

                doc = emo.main.MainApp.getInstance().getMainControl().fileMethods.processOtherFile(inputFile, fileType, 1, 2);
                if (cachedFormat != -1) {
                    emo.commonkit.FileFormatUtil.restoreCachedFormat(inputFile, cachedFormat);
                }

                if (doc == null) {
                    return null;
                }
            } else if (path.toLowerCase().endsWith(".csv")) {
                doc = emo.main.MainApp.getInstance().getMainControl().fileMethods.processOtherFile(inputFile, 12, 1, 2);
                if (doc == null) {
                    return null;
                }
            }
        } catch (Exception e) {
            // Any importer exception cancels the pending open and gives null.
            emo.autosave.DocumentManager.cancelOpen();
            emo.system.ErrorLog.logException(e);
            return null;
        }

        if (doc == null) {
            return null;
        } else {
            doc.setFlags(1073741824);
            doc.setOpenMode(17);
            doc.setSaveMode(17);
            return doc;
        }
    }

    private static RecordStream openRandomFile(Object doc) throws FileNotFoundException {
        return emo.commonkit.FileFormatUtil.openReader(doc);
    }

    /**
     * Names a backup for the current file. Tags 1, 2 and 3 add .bak, .atr and .ets, and tag 4 adds
     * nothing. All tags except 4 go into the current file's folder when the document's save mode
     * is not 0, else into realTimeSaveDir, with a '$' prefix, and take the first free numbered
     * form: '$a.eio.bak', then '$a.eio(2).bak'. Tag 4 is a fixed hidden name beside the file ('.$'
     * when dpiScaleX is 1). It gives null when a file without the FileFormatUtil marker already
     * holds that name.
     */
    private File getBackupFile(int tag, app.doors.DoorsDocument doc) {
        String type = null;
        if (doc != null && doc.getSaveMode() != 0) {
            type = getCurrentFile().getParent();
        } else {
            type = realTimeSaveDir;
        }

        File f = new File(type);
        // A plain file where the folder should be is renamed with a 'backup' suffix so the folder
        // can be created.
        if (f.isFile()) {
            File ff = new File(type.concat("backup"));
            f.renameTo(ff);
            f = new File(type);
        }

        if (!f.isDirectory()) {
            f.mkdirs();
        }

        String sf = "$";
        if (tag == 4 && emo.ebeans.ThemeColors.dpiScaleX == 1) {
            sf = ".$";
        }

        String backupName = tag == 4 ? this.currentFile.getParent() + File.separatorChar + sf + this.currentFile.getName() : type + File.separatorChar + "$" + this.currentFile.getName();
        int i3 = 2;
        String suffix = "";
        if (tag == 1) {
            suffix = ".bak";
        } else if (tag == 2) {
            suffix = ".atr";
        } else if (tag == 3) {
            suffix = ".ets";
        }

        File result = new File(backupName.concat(suffix));
        if (tag != 4) {
            while (result.exists()) {
                String f1 = "(" + i3 + ")" + suffix;
                result = new File(backupName.concat(f1));
                ++i3;
            }
        }

        if (tag == 4 && result.exists() && !emo.commonkit.FileFormatUtil.hasMarker(result)) {
            return null;
        } else {
            return result;
        }
    }

    public static File createTempFile(int backupType, boolean com) {
        return createTempFileInternal(backupType, com, false);
    }

    /**
     * Picks a fresh numbered temp name: the folder label from getTypeLabel, the counter from
     * saveCounter, the extension from getExtension. Example: counter 3 with '.eio' gives
     * '<tmp>/<label>3.eio', then 4, 5 and so on while the name exists on disk or belongs to an
     * open document. A negative type reuses the current counter unless it is still 0. Only the
     * name is chosen; no file is created.
     */
    public static File createTempFileInternal(int backupType, boolean com, boolean sync) {
        if (backupType >= 0 || saveCounter == 0) {
            ++saveCounter;
        }

        String tmpPath = StoragePaths.getPath(0);
        File f = new File(tmpPath);
        if (f.isFile()) {
            File ff = new File(tmpPath.concat("backup"));
            f.renameTo(ff);
            f = new File(tmpPath);
        }

        if (!f.isDirectory()) {
            f.mkdirs();
        }

        String type = getTypeLabel(backupType);
        String backupPath = tmpPath + File.separator + type;
        String suffix = getExtension(com, backupType, sync);
        String minorVer = backupPath + saveCounter + suffix;

        // Advance the counter until the numbered name is neither on disk nor open
        while (fileExists(minorVer) || emo.autosave.DocumentManager.findByPath(minorVer) != null) {
            minorVer = backupPath + ++saveCounter + suffix;
        }

        File result = new File(minorVer);
        // Non-negative types also make sure the manager's temp folder exists.
        if (backupType >= 0) {
            String tempDir = emo.autosave.DocumentManager.getTempDir();

            File dir = new File(tempDir);
            if (!dir.exists() && !dir.isDirectory()) {
                dir.mkdirs();
            }
        }

        return result;
    }

    /**
     * Looks for a backup that belongs to savingDoc's current version. It walks the same numbered
     * names as getBackupFile and returns the first existing one whose stored version equals
     * savingDoc's stored timestamp: readHeaderMagic for .bak and .atr, readStoredTimestamp
     * otherwise. The walk stops with null at the first name that does not exist.
     */
    private File findBackupFile(File savingDoc, String backupdoc, int backupType) {
        // The backupdoc argument is replaced, so only savingDoc's name and activeIndex choose the
        // base path: activeIndex 0 puts the '$' name in realTimeSaveDir, any other value in the
        // document's own folder.
        backupdoc = this.getBackupPath(savingDoc, backupdoc);
        String suffix = "";
        if (backupType == 1) {
            suffix = ".bak";
        } else if (backupType == 2) {
            suffix = ".atr";
        } else if (backupType == 3) {
            suffix = ".ets";
        }

        File result = new File(backupdoc.concat(suffix));
        int i3 = 2;

        for (; result.exists(); ++i3) {
            long savingDocVersion = backupType == 1 || backupType == 2 ? readHeaderMagic(result) : readStoredTimestamp(result);
            long currentDocVersion = readStoredTimestamp(savingDoc);
            if (savingDocVersion == currentDocVersion) {
                return result;
            }
            String f = "(" + i3 + ")" + suffix;

            result = new File(backupdoc + f);
        }

        return null;
    }

    /**
     * Writes the given objects as a clipboard document into a new .tmp file with writeDocument2
     * and returns its path, or null when the file does not exist. The clip's document is disposed
     * and the clip cleared afterwards, the file is deleted when the VM exits, and the clipboard
     * use state goes back to 0 even after an IOException.
     */
    public static String saveToTempFile(app.doors.DoorsDocument doc, int docType, emo.editor.control.EditableObject[] info) {
        String fileName = emo.commonkit.FileFormatUtil.newTempPath(".tmp");
        File file = new File(fileName);
        ClipBoard.setUseState(1);

        ClipItem tempClip = buildClipboard(doc, docType, info);
        ClipBoard.addClip(tempClip);

        try {
            RecordStream writer = new RecordStream(file, "rw");
            writeDocument2(writer, tempClip.getDocument());
            if (tempClip.getDocument() != null) {
                tempClip.getDocument().dispose();
            }

            tempClip.clearAll();
            file.deleteOnExit();
            writer.close();
        } catch (IOException e) {
            emo.system.ErrorLog.logException(e);
        }

        ClipBoard.setUseState(0);
        String path = null;
        if (file.exists()) {
            path = fileName;
        }

        return path;
    }

    private String getBackupPath(File mainDoc, String backupdoc) {
        return this.activeIndex == 0 ? realTimeSaveDir + File.separatorChar + "$" + mainDoc.getName() : mainDoc.getParent() + File.separatorChar + "$" + mainDoc.getName();
    }

    /**
     * For type 7, keeps only the part after the last separator, either the platform one or '/':
     * 'dir/sub/c.eio' gives 'c.eio'. Other types return the path unchanged, so toStoredName, which
     * passes 0, returns its input.
     */
    public static String getFileName(String path, int nFileType) {
        if (nFileType == 7) {
            int s1 = path.lastIndexOf(File.separatorChar);
            int s2 = path.lastIndexOf(47);
            int len = Math.max(s1, s2);
            if (len >= 0) {
                path = path.substring(len + 1);
            }
        }

        return path;
    }

    /**
     * With sync set, the extension follows the type (0 .xls, 2 .ppt, others .doc); otherwise com
     * picks the template .eit over .eio.
     */
    private static String getExtension(boolean com, int backupType, boolean sync) {
        String ext = null;
        ext = sync ? backupType != 0 ? (backupType != 2 ? ".doc" : ".ppt") : ".xls" : (com ? ".eit" : ".eio");
        return ext;
    }

    /**
     * Reverses encodeUtf8Padded: UTF-8 text up to the first zero byte, with the 'RESERVED'
     * placeholder that encodeUtf8Padded writes for null turned back into null. Null or empty input
     * gives null.
     */
    protected static String bytesToString(byte[] bts) {
        if (bts == null || bts.length < 1) {
            return null;
        } else {
            // The text ends at the first zero byte
            int len;
            for (len = 0; len < bts.length && bts[len] != 0; ++len) {
            }

            byte[] temp = new byte[len];
            System.arraycopy(bts, 0, temp, 0, len);
            String result = null;

            try {
                result = new String(temp, "UTF8");
            } catch (UnsupportedEncodingException e) {
            }

            return result != null && result.equals("RESERVED") ? null : result;
        }
    }

    /**
     * Despite the name, reads the element records from startPos to sectorLen back into doc; type 5
     * makes writeRecords skip cell-attribute records.
     */
    private void writeDocument(app.doors.DoorsDocument doc, RecordStream writer, long startPos, long sectorLen) {
        this.writeRecords(writer, doc, startPos, sectorLen, false, 5);
    }

    /**
     * Fills row 7 of record 600001 with the header entries (versions, password digests, flags,
     * sheet ids and names, page data, author), writes entries 1 onward as element records, then
     * patches two header fields with positions learned during the write. A null sheetIds means all
     * sheet ids of the document.
     */
    private void writeDocumentBody(app.doors.DoorsDocument doc, RecordStream writer, long startPos, int[] sheetIds, int[] ignoreSheets, boolean ignoreForms) throws IOException {
        int[] ids = sheetIds;
        if (sheetIds == null) {
            ids = emo.system.SheetObjectUtils.collectSheetIds(doc);
        }

        // Zero-filled arrays, one longer than the id list (the sizes five longer still), stored as
        // entries 11 and 12.
        int maxCount = ids == null ? 1 : ids.length + 1;
        long[] offsets = new long[maxCount];
        long[] recordSizes = new long[maxCount + 5];
        Workbook wb = doc.getWorkBook();
        app.doors.DoorsRecord rec = doc.getRecord(600001);
        rec.setValue(7, 1, 0);
        rec.setValue(7, 2, 0);
        rec.setValue(7, 3, 1);
        rec.setValue(7, 4, 0);
        rec.setValue(7, 5, this.docVersion);
        rec.setValue(7, 6, 0L);
        rec.setValue(7, 7, 0L);
        rec.setValue(7, 8, 0L);
        rec.setValue(7, 9, 0L);
        rec.setValue(7, 10, 0L);
        rec.setValue(7, 11, offsets);
        rec.setValue(7, 12, recordSizes);
        rec.setValue(7, 13, ConstantTable.columnWidths);
        rec.setValue(7, 14, collectSheetIds(rec, wb, ignoreForms, ignoreSheets));
        rec.setValue(7, 15, ids);
        rec.setValue(7, 16, (Object) null);
        // Text entries are stored as 90-byte zero-padded UTF-8, with null written as 'RESERVED';
        // entry 40 keeps its full length (size -1).
        rec.setValue(7, 17, encodeUtf8Padded(this.protectionMode, 90));
        rec.setValue(7, 19, encodeUtf8Padded(this.appVersion, 90));
        rec.setValue(7, 21, encodeUtf8Padded(SystemConfig.getVersion(), 90));
        rec.setValue(7, 22, encodeUtf8Padded(System.getProperty("java.version"), 90));
        rec.setValue(7, 27, this.getCipherKey());
        rec.setValue(7, 28, this.getEncodingHash());
        rec.setValue(7, 33, this.getKeyBytes());
        long[] pageIndex = this.getVersionTags();
        // Entry 29 gets one of two fixed values, chosen by whether getVersionTags returned
        // offsets.
        rec.setValue(7, 29, pageIndex != null ? 315251973915942921L : 27021597764231177L);
        rec.setValue(7, 30, this.getFlagMask(true));
        rec.setValue(7, 31, this.getFlagMask(false));
        rec.setValue(7, 32, this.compressFlag);
        rec.setValue(7, 34, 3);
        rec.setValue(7, 35, this.pageCount);
        rec.setValue(7, 36, this.recordOffsets);
        rec.setValue(7, 37, this.recordData);
        rec.setValue(7, 38, this.recordLength);
        rec.setValue(7, 39, this.recordFlags);
        rec.setValue(7, 40, encodeUtf8Padded(emo.doors.settings.AppSettings.getUserName(), -1));
        rec.setValue(7, 41, doc.getViewState());
        // collectKeys rebuilds keyIds and keyNames before they are stored as entries 42 and 43.
        this.collectKeys(wb, ignoreForms, sheetIds);
        rec.setValue(7, 42, this.keyIds);
        rec.setValue(7, 43, (Object) this.keyNames);
        rec.setValue(7, 44, this.computeFlags());
        // The thumbnail goes into entry 45 only for this write and is removed again at the end.
        if (doc.getPreviewCount() > 0) {
            rec.setValue(7, 45, this.thumbnail);
        }

        rec.setValue(7, 46, pageIndex);
        int count = doc.getRecord(600001).rowLength(7);
        int offset = 0;
        ElementHeader elementHeader = new ElementHeader();

        // Entry 0 is not written; each later entry becomes one element record, in order.
        for (int i = 1; i < count; ++i) {
            elementHeader.set(600001, 7, i, doc.getValue(600001, 7, i));
            // The stream position where entry 17 begins is recorded before that entry is written.
            if (i == 17) {
                writer.reset();
                offset = (int) writer.getLength();
            }

            writer.writeRecord(elementHeader, (byte) 3);
        }

        // Entry 2 was already written holding 0, so the record keeps the real offset and the
        // stream gets it through the patch below.
        rec.setValue(7, 2, offset);
        writer.reset();
        long lastOffset = writer.getLength();
        // Patch the header with the offset of entry 17 and the end position
        writer.skipTo(startPos + 38L + 2L);
        writer.writeInt(offset);
        writer.skipTo(startPos + 95L + 16L + 8L + 17L);
        writer.writeLong(lastOffset);
        writer.skipTo(lastOffset);
        if (doc.getPreviewCount() > 0) {
            rec.setValue(7, 45, (Object) null);
        }
    }

    /**
     * Sorts the document's link cells by the type in their first int array (1 local, 2 selected, 3
     * trace) and collects the name each carries at index 2; other types are ignored. Without a
     * target, the sheet names and the three lists go into record 600001 row 1 entries 19, 20, 21
     * and 31, and the manager is updated. With a target, they go into that FileInfo. No workbook
     * gives an empty sheet-name list.
     */
    private static void fillSheetNames(app.doors.DoorsDocument doc, emo.fileinfo.FileInfo targetInfo) {
        Workbook workbook = doc.getWorkBook();
        String[] allSheetName = workbook == null ? new String[0] : doc.getWorkBook().getAllSheetName();
        Object[][] links = doc.getCells();
        Vector localVector = new Vector<>();
        Vector selectedVector = new Vector<>();
        Vector traceVector = new Vector<>();
        int lenLinks;
        if (links != null) {
            lenLinks = links.length;

            for (int i = 0; i < lenLinks; ++i) {
                int type = ((int[]) links[i][0])[1];
                if (type == 1) {
                    localVector.addElement((String) links[i][2]);
                } else if (type == 2) {
                    selectedVector.addElement((String) links[i][2]);
                } else if (type == 3) {
                    traceVector.addElement((String) links[i][2]);
                }
            }
        }

        lenLinks = localVector.size();
        String[] local = new String[lenLinks];
        if (localVector.size() != 0) {
            for (int i2 = 0; i2 < localVector.size(); ++i2) {
                local[i2] = (String) localVector.get(i2);
            }
        }

        int selectedLen = selectedVector.size();
        String[] selected = new String[selectedLen];
        if (selectedVector.size() != 0) {
            for (int i3 = 0; i3 < selectedVector.size(); ++i3) {
                selected[i3] = (String) selectedVector.get(i3);
            }
        }

        int traceLen = traceVector.size();
        String[] trace = new String[traceLen];
        if (traceVector.size() != 0) {
            for (int i4 = 0; i4 < traceVector.size(); ++i4) {
                trace[i4] = (String) traceVector.get(i4);
            }
        }

        if (targetInfo == null) {
            doc.setCellValue(600001, 1, 19, allSheetName);
            doc.setCellValue(600001, 1, 20, local);
            doc.setCellValue(600001, 1, 21, selected);
            doc.setCellValue(600001, 1, 31, trace);
            emo.autosave.DocumentManager.update(doc);
        } else {
            targetInfo.setSheets(allSheetName);
            targetInfo.setLocalNames(local);
            targetInfo.setSelectedNames(selected);
            targetInfo.setTraceNames(trace);
        }

    }

    /**
     * Runs only when temp files are kept. It copies src into the secondary temp folder under its
     * own name and warns with w10727 when the folder cannot be made. A copy that detectFormat
     * reports as 2 then gets the current time written at a position read from the footer plus 109;
     * any failure there is ignored.
     */
    public static void backupFile(app.doors.DoorsDocument temp, File src) {
        if (!emo.doors.settings.AppSettings.isKeepTemp()) {
            return;
        }

        String backupPath = emo.doors.settings.AppSettings.getSecondaryTempDir();
        File backupDir = new File(backupPath);

        String backupFilePath = backupPath + File.separator + src.getName();
        File backupFile = new File(backupFilePath);

        if (!backupDir.isDirectory() && !backupDir.mkdirs()) {
            emo.system.MessageDialog.showOnUiThread("w10727", backupFilePath, "");
            return;
        }

        writeTo(src, backupFile, 0, -1L);

        int format = emo.commonkit.FileFormatUtil.detectFormat(backupFile);
        if (format == 2) {
            try {
                RecordStream art = new RecordStream(backupFile, "rw");
                art.seek(DocumentHeader.getFooterSize());
                // Example: a footer int of 4000 puts the timestamp at 4109.
                art.seek((long) (art.readIntValue() + 92 + 19 - 2));
                art.writeLongValue(currentTimestamp());
                art.close();
            } catch (Exception e) {
            }
        }

    }

    public static void onFileSaved(app.doors.DoorsDocument doc, String dst) {
    }

    private void writeRecord(app.doors.DoorsRecord targetRecord) {
        emo.simpletext.table.TableHelper.adjustEditorsAfterOpen(targetRecord);
    }

    /**
     * Copies the parsed header into the saver's fields; the open and later saves work from these
     * copies.
     */
    private void loadState(DocumentHeader header) {
        this.docType = header.documentId;
        this.authorName = header.getCreator();
        this.docVersion = header.baseOffset;
        this.appVersion = header.getApplication();
        this.protectionMode = header.getLocale();
        this.pageTable = header.getPageIndexes();
        this.pageIndexes = header.getFontIndexes();
        this.autoRecover = header.isLandscape();
        this.charMap = header.getVersionParts();
        this.headerVersion = header.getFileFlagsUnsigned();
        this.blockSize = header.getFileFlags();
        this.flagsA = header.getStartOffset();
        this.endOffset = header.getEndOffset();
        this.compressFlag = header.isHidden();
        this.minOffset = header.getChecksumA();
        this.blockOffsets = header.getFontOffsets();
        // Keep no more offsets than there are indexes
        if (this.blockOffsets != null && this.blockOffsets.length - 1 > this.pageIndexes.length) {
            // Example: 5 page indexes with 9 offsets keep offsets 0 to 5.
            long[] mutil4Line = new long[this.pageIndexes.length + 1];
            System.arraycopy(this.blockOffsets, 0, mutil4Line, 0, mutil4Line.length);
            this.blockOffsets = mutil4Line;
        }

        this.pageCursor = header.getChecksumB();
        this.endOffset2 = header.getChecksumC();
        this.prevSavedAt = header.getFooterOffset();
        this.lastTimeAlt2 = header.getIndexOffset();
        this.data = header.getThumbnail();
        this.buffer = header.getPreview();
        this.blobBytes = header.getSignature();
        this.pageIndex = header.getRowCount();
        this.pageCount = header.getSheetCount();
        this.recordOffsets = header.getPageOffsets();
        this.recordData = header.getPageData();
        this.recordLength = header.getPageIndex();
        this.recordFlags = header.getPageSizes();
        this.fontName = header.getAuthor();
        this.fontSize = header.getRevision();
        this.keyIds = header.getPrinterSettings();
        this.keyNames = header.getSheetNames();
        this.thumbnail = header.getPreviewData();
        this.extraBytes = header.getExtraData();
        // A non-extended header may carry a minOffset past the first block; it is reset to 10248,
        // the fixed start offset openDocument uses for such files.
        if (!header.extended && this.blockOffsets != null && this.minOffset > this.blockOffsets[0]) {
            this.minOffset = 10248L;
        }

        // A cursor below the largest block offset falls back to lastTimeAlt2. With no offsets,
        // maxOffset gives Long.MAX_VALUE, so the fallback always applies.
        if (this.pageCursor < this.maxOffset(this.blockOffsets)) {
            this.pageCursor = this.lastTimeAlt2;
        }

    }

    /**
     * For a non-extended header whose summary has exactly 16 values, copies properties from record
     * 1001 into record 600001 row 1. Row 1 entries 1 to 4 go to 3 to 6 and entry 5 to 18; row 2
     * entries 1 to 9 go to 7 to 15 and entry 10 to 16; row 3 entry 1 goes to 17, and entries 2 and
     * 3 to 1 and 2. A failure is logged and stops the copy.
     */
    private void restoreDocument(DocumentHeader header, app.doors.DoorsDocument doc) {
        if (!header.extended) {
            Object[] summary = header.toValueArray((emo.fileinfo.FileInfo) null);
            if (summary != null && summary.length == 16) {
                try {
                    int i;
                    for (i = 1; i < 5; ++i) {
                        doc.setCellValue(600001, 1, i + 2, doc.getValue(1001, 1, i));
                    }

                    doc.setCellValue(600001, 1, 18, doc.getValue(1001, 1, 5));

                    for (i = 1; i < 10; ++i) {
                        doc.setCellValue(600001, 1, 6 + i, doc.getValue(1001, 2, i));
                    }

                    doc.setCellValue(600001, 1, 16, doc.getValue(1001, 2, 10));
                    doc.setCellValue(600001, 1, 17, doc.getValue(1001, 3, 1));

                    for (i = 2; i < 4; ++i) {
                        doc.setCellValue(600001, 1, i - 1, doc.getValue(1001, 3, i));
                    }

                    doc.setCellValue(600001, 1, 17, doc.getValue(1001, 3, 1));
                } catch (Exception e) {
                    emo.system.ErrorLog.logException(e);
                }

            }
        }
    }

	/**
	 * Moves the temp file written by saveInternal into target. With backups on, for an opened,
	 * supported target, moveTail rebuilds target from the temp file and the target's bytes past
	 * dataEnd; the new trailing section (endIndex bytes) is then placed at tailOffset and anything
	 * beyond it trimmed. Otherwise the whole temp file is copied over target. Each failure warns
	 * with w10727 when dirtyFlag is set, deletes an empty target and returns false.
	 */
	private boolean commitWithBackup(File target, File temp) throws IOException {
		if (this.maxBackups > 0 && this.accessMode != 0 && SheetObjectUtils.isSupportedFile(target.getName(), 0)) {
			if (this.pendingFlag) {
				// Saving to a new path starts from a copy of the current file, so the old tail is
				// present in the target.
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

			// Where the trailing section lands: the old length shifted by the change in data end.
			// Example: fileLength 9000, dataEnd 6000 and dataOffset 6500 give 9500.
			long tailOffset = this.fileLength - this.dataEnd + this.dataOffset;
			// A trailer moves by the same shift and sits right after that section.
			if (this.hasTrailer) {
				this.trailerOffset = tailOffset + this.endIndex;
				this.trailerEnd += -this.dataEnd + this.dataOffset;
			}

			if (!this.tailless) {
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
				// Nothing is trimmed when the target is no longer than its expected end
				// (tailOffset plus endIndex, or trailerEnd when there is a trailer); otherwise it
				// is cut to tailOffset plus endIndex.
				if ((this.hasTrailer || target.length() <= tailOffset + this.endIndex)
						&& (!this.hasTrailer || target.length() <= this.trailerEnd)) {
					return true;
				}

				stream = new RecordStream(target, "rw");
				stream.setLength(tailOffset + this.endIndex);
				stream.close();
			}
		} else {
			// In the plain branch the temp file replaces target whole, unless a trailer exists.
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
	 * Rebuilds target through the buffer file. The target's bytes from offset onward are
	 * transferred into the buffer's channel, the buffer is forced to disk, target is emptied, and
	 * the whole buffer is copied into it and forced. Any exception gives false.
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
	 * Copies bytes from a File (starting at offset) or a byte array (from index offset) to the
	 * start of target, creating its folder. The count is length when 0 ≤ length ≤ the source size,
	 * else the whole source. Only a negative length truncates target to the copied count: a
	 * 10-byte source over a 50-byte target then leaves 10 bytes, while with a length given, older
	 * bytes past the copy stay. Other source types copy nothing and still return true; an
	 * IOException gives false.
	 */
	private static boolean writeToFile(Object source, File target, int offset, long length, boolean append) {
		if (source != null && target != null) {
			FileChannel sourceChannel = null;
			RecordStream stream = null;

			try {
				File parent = target.getParentFile();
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
				// The static writing flag is cleared whatever the outcome.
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
	 * Compares the digest of the entered text with a stored digest. With a disk-type cipher, the
	 * text is taken as the key file's path and that file's bytes are digested; otherwise the text
	 * itself is hashed. A null store, a length mismatch, any differing byte or a missing key file
	 * gives false.
	 */
	private boolean matchesStored(String path, byte[] stored) {
		if (stored == null) {
			return false;
		} else {

			byte[] digest = null;

			try {
				if (this.keys != null && this.keys.isDiskType()) {
					if (this.keys.isDiskType()) {
						this.keys.setKeyFilePath(path);
						digest = CipherConfig.digest(this.keys.readKeyBytes());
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

	/**
	 * True when (row, column) lies inside one of the blocks recorded for this attribute: row in
	 * [b, b + d) and column in [a, a + c).
	 */
	private static boolean containsCell(Hashtable<CellAttribute, ae[]> areas, int row, int column, CellAttribute attribute) {
		ae[] rects = areas.get(attribute);
		if (rects == null) {
			return false;
		} else {
			for (ae rect : rects) {
				if (row >= rect.b && row < rect.b + rect.d
						&& column >= rect.a && column < rect.a + rect.c) {
					return true;
				}
			}

			return false;
		}
	}

	/**
	 * True when any file is shorter than the timeout setting times 1000 bytes; with a setting of
	 * 30 the bound is 30000 bytes. A missing file has length 0 and so counts as short.
	 */
	private boolean hasSmallFile(String[] paths) {
		int limit = AppSettings.getTimeoutMillis();

		for (String path : paths) {
			if (FileFormatUtil.getCanonicalFileOrSelf(path).length() < (long) limit * 1000L) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Matches the name's extension, taken after the last dot, against the list ignoring case; a
	 * name with no dot is compared whole. Example: 'Book.XLSM' matches 'xlsm'.
	 */
	private boolean containsName(String[] names, String name) {
		boolean found = false;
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
	 * Lists sheet indexes in the order normal sheets, free-table sheets, table sheets. Normal
	 * sheets come from sheetIndexes when given, whatever includeSheets says; otherwise from the
	 * sheet vector, and only when includeSheets is set. The normal sheets' names are stored at
	 * attribute (10, 7) of target, which openDocument reads back to rename sheets. Without a
	 * workbook the result is empty and no names are stored.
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

				ids[next++] = sheet.getSheetIndex();
				names[i] = sheet.getName();
			}

			target.setAttribute(10, 7, names);

			for (int i = 0; i < ftCount; ++i) {
				ids[next++] = ftSheets.get(i).getSheetIndex();
			}

			for (int i = 0; i < tableCount; ++i) {
				ids[next++] = tableSheets.get(i).getSheetIndex();
			}
		} else {
			ids = new int[0];
		}

		return ids;
	}

	/**
	 * A document already registered under the path is returned as it is; otherwise the file is
	 * imported.
	 */
	public static DoorsDocument openDocument(String path) {
		DoorsDocument doc = DocumentRegistry.find(path);
		if (doc != null) {
			return doc;
		}
		return openDocumentInternal(path, false, true);
	}

	/**
	 * Reads the 30-character version string that follows the fixed header, then rereads from
	 * position with the parser for that version: the current one for '1.2-0000-100', the legacy
	 * one otherwise. End of file gives null quietly; other IO errors are logged and give null.
	 */
	private static DocumentHeader readHeader(long position, RecordStream stream) {
		DocumentHeader header = new DocumentHeader();

		try {
			stream.seek(DocumentHeader.getHeaderSize() + position);
			String version = DocumentHeader.readFixedString(30, stream);
			stream.seek(position);
			if (version.equals("1.2-0000-100")) {
				header.readRecords(stream);
			} else {
				header.readLegacyHeader(stream);
			}

			return header;
		} catch (IOException e) {
			if (!(e instanceof EOFException)) {
				ErrorLog.logException(e);
			}

			return null;
		}
	}

	/**
	 * Copies each editable object's entry from the base record into the clip document and records
	 * it as a 7-int descriptor holding the record's sheet index and the entry's new index; the
	 * copy is given its new index. Text editors among an object's children also copy their
	 * selected range, and those copies become the clip's items. All descriptors form the single
	 * table in the clip's table data.
	 */
	private static ClipItem buildClipboard(DoorsDocument doc, int tableId, EditableObject[] editableObjects) {
		ClipItem clip = ClipBoard.createClipItem();
		int count = editableObjects.length;
		int[][][] tableData = new int[1][][];
		int[][] cells = new int[count][7];
		ArrayList<Object> copies = new ArrayList<Object>();
		DoorsRecord record = doc.getRecord(tableId).getBaseRecord();

		for (int i = 0; i < count; ++i) {
			int index = CellRangeUtils.copyCell(record, 49, editableObjects[i].getDataIndex(), clip.getDocument(), 49,
					-1, 268435456);
			cells[i] = new int[] { 1, 1769472, record.getSheetIndex(), 49, index, -1, -1 };
			((EditableObject) clip.getDocument().findRecord(record.getSheetIndex()).getValue(49, index)).setIndex(index);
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

	/**
	 * Journals one changed value when the gate is open, journaling is on and both a journal and
	 * its alternate file exist. In deferred mode the value is only queued through putRecord.
	 * Otherwise it is written at once as one element record with DocumentRegistry.saving set and
	 * then restored, and a DoorsObject value gets its before-save and after-save adjustments
	 * around the write. An IOException discards the journal.
	 */
	private void writeRecord(int docIndex, int rowIndex, int colIndex, Object value) {
		if (this.cleared && this.autoSaveOn && this.altFile != null && this.journal != null) {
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
					// With the gate closed, any call that reaches writeRecord during this write
					// returns at once.
					this.cleared = false;
					this.journal.writeRecord(header, (byte) 3);
					this.journal.reset();
					DocumentRegistry.saving = wasSaving;
					this.cleared = true;
					if (adjusted) {
						((DoorsObject) value).adjustAfterSave(record, rowIndex, colIndex);
					}
				} catch (IOException e) {
					this.discardJournal();
				}
			}
		}
	}

	/**
	 * Writes the linked file's path followed by its raw bytes; when the path does not name a file,
	 * copyFileTo adds nothing after the path.
	 */
	private void writeExternalLink(DoorsDocument doc, RecordStream stream) throws IOException {
		if (doc.hasLinkedFile()) {
			String linkedPath = doc.getLinkedPath();
			File linkedFile = new File(linkedPath);
			stream.writeString(linkedPath);
			this.copyFileTo(linkedFile, stream);
		}
	}

	/**
	 * Reads records from start until the stream passes end. Cell-attribute records carry 1-based
	 * row and column and are applied one lower, only within 0 to 1048576 rows and 0 to 16384
	 * columns; the sheet is looked up only when its index changes. Element records go into the
	 * record of their kind, and a header whose flags are -65536 carries the row count, as
	 * writeTableRows writes it first. IOExceptions move on from the current position; other
	 * exceptions propagate.
	 */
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

				if (sheet != null && row >= 0 && row <= 1048576 && column >= 0 && column <= 16384) {
					sheet.setCellAttribute(row - 1, column - 1, attribute);
				}
			}

			if (item instanceof ElementHeader) {
				ElementHeader header = (ElementHeader) item;
				if (record == null || record.getSheetIndex() != header.kind) {
					record = doc.obtainRecord(header.kind);
					if (header.flags == -65536) {
						record.resizeRows(((Integer) header.value).intValue());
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

	/**
	 * Writes the clipboard layout: a marker long, a version char 2, two long placeholders, every
	 * table except ConstantTable.IDS[6][0] and IDS[20][0], the sheets' cell attributes, then those
	 * two tables in that order. The placeholders are then patched with the start of the IDS[6][0]
	 * table and the end, both relative to where the tables begin. Example: tables starting at 30,
	 * that table at 900 and the end at 1200 store 870 and 1170.
	 */
	public static void writeDocument2(RecordStream stream, DoorsDocument doc) throws IOException {
		stream.attachContext(doc);
		stream.writeLong(27021597764231177L);
		stream.writeChar(2);
		long indexPosition = stream.getLength();

		for (int i = 0; i < 2; ++i) {
			stream.writeLong(-1L);
		}

		long dataStart = stream.getLength();
		int[] ids = doc.getSheetIds();
		DoorsRecord lastRecord = null;
		int lastId = ConstantTable.IDS[20][0];
		int styleId = ConstantTable.IDS[6][0];
		int count = ids.length;

		for (int i = 0; i < count; ++i) {
			if (ids[i] != lastId && ids[i] != styleId) {
				writeTable(stream, doc.getRecord(ids[i]));
			}
		}

		Workbook workbook = doc.getWorkBook();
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
		int[] allIds = doc.getSheetIds();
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
		stream.writeLong(styleStart - dataStart);
		stream.writeLong(endPosition - dataStart);
		stream.skipTo(endPosition);
	}

	/**
	 * Decides whether openDocument goes on: mode 2 with no application version in the header
	 * always does; otherwise the current path must name an existing file.
	 */
	private boolean shouldSave(int type, boolean force) {
		if (type == 2 && this.appVersion == null) {
			return true;
		}
		return this.isBackupUsable(this.backupPath);
	}

	/**
	 * True when the workbook must be saved and has at least one sheet, or when any record reports
	 * a change; null gives false.
	 */
	public static boolean hasUnsavedChanges(DoorsDocument doc) {
		if (doc == null) {
			return false;
		} else {
			Workbook workbook = doc.getWorkBook();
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

	/**
	 * Before a save, unless skipSave is set or a conversion runs, pushes the word editor's pending
	 * page into its document. Then every record with style id 1 or 3 gets the current
	 * pixels-per-point at attribute (84, 0).
	 */
	private void normalizeSizes(DoorsDocument doc, boolean skipSave) {
		if (!skipSave && !MainControl.forEIOConvert) {
			this.savePendingEdits(1);
			this.savePendingEdits(3);
		}

		Vector<DoorsRecord> objects = doc.getRecords();

		for (int i = objects.size() - 1; i >= 0; --i) {
			DoorsRecord object = objects.get(i);
			if (object.resolveStyleId() == 1 || object.resolveStyleId() == 3) {
				object.setAttribute(84, 0, new Float(MeasureUtil.pixelsPerPoint));
			}
		}

	}

	/**
	 * For a format that isSupportedFile (kind 1) rejects, with flags in the low five bits, asks
	 * q51402; any answer other than 0 refuses. Null documents and all other cases pass.
	 */
	public static boolean confirmOverwrite(DoorsDocument document, int flags) {
		if (document != null && !SheetObjectUtils.isSupportedFile(document.getFilePath(), 1)
				&& (flags & 31) != 0) {
			if (MessageDialog.confirm("q51402") != 0) {
				return false;
			}

			FileFormatUtil.hasZip64Entries(FileFormatUtil.getCanonicalFileOrSelf(document.getFilePath()));
		}

		return true;
	}

    /**
     * Any exception from either attempt is logged and reported as failure.
     */
    public boolean trySave(RecordStream stream, DoorsDocument doc, boolean append, int mode) {
        try {
            this.retryRequested = false;
            if (this.saveInternal(stream, doc, append, mode)) {
                return true;
            }
            // One more attempt when the first pass asked for it.
            if (this.retryRequested) {
                return this.saveInternal(stream, doc, append, mode);
            }
            return false;
        }
        catch (Exception ex) {
            ErrorLog.logException(ex);
            return false;
        }
    }

    public boolean saveToFile(File file, DoorsDocument doc) {
        return this.saveWithTemp(file, doc, false, 0);
    }

    /**
     * Takes one of two paths. When the PDF option is on, a .pdf target is rendered by the exporter
     * for the view's kind, through images when the sequence counter is 1, with threaded image
     * loading off during the export; other views give false. Any other target is written by
     * saveToMSFile after the document is renamed to the target; a failure restores the old name.
     */
    public boolean saveAs(File file, DoorsDocument doc, View view) {
        boolean bit = false;
        if (SystemConfig.WORD_SAVEAS_PDF && file != null && file.getAbsolutePath().endsWith(".pdf")) {
            MainApp.getInstance().setNoThreadLoadImage(false);
            boolean byImage = SequenceCounter.getInstance().getValue() == 1;
            if (view instanceof EWord) {
                bit = byImage ? FileHelper.SaveWordToPdfByImage(view, file, null) : FileHelper.saveWordToPdf(view, file, null);
            }
            else if (view instanceof PresentationView) {
                bit = byImage ? FileHelper.savePptToPdfByImage(view, file, null) : FileHelper.savePptToPdf(view, file, null);
            }
            else if (view instanceof SheetView) {
                bit = byImage ? FileHelper.saveXlsToPdfByImage(view, file, MainApp.getInstance().getSStoPdfType(), null) : FileHelper.saveXlsToPdf(view, file, MainApp.getInstance().getSStoPdfType(), null);
            }
            MainApp.getInstance().setNoThreadLoadImage(true);
            return bit;
        }
        if (view instanceof EWord) {
            RootView rootModel = (RootView) ContentTypeUtil.getManager().getIRoot(((EWord) view).getDocument(), 10);
            if (rootModel != null) {
                DocumentView layoutView = (DocumentView) rootModel;
                try {
                    // Wait until the layout is complete before writing.
                    while (!layoutView.isLayoutFinished()) {
                        Thread.sleep(100L);
                    }
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        if (this.document == null) {
            this.document = doc;
        }
        String pPath = file.getAbsolutePath();
        String tempName = doc.getFilePath();
        doc.setFileName(toDocumentName(pPath));
        // The current file's handle is released before writing, as saveDocument also does.
        if (FileFormatUtil.getHandleState(this.currentFile) != -1) {
            FileFormatUtil.releaseFile(this.currentFile);
        }
        if (!FileHelper.saveToMSFile(doc, file, view)) {
            doc.setFileName(tempName);
            return false;
        }
        this.isNewDoc = false;
        // A new document's previous temporary file is deleted once it is saved elsewhere, unless
        // that file has the same path or lies in the manuscript folder.
        if (this.accessMode == 0) {
            File pFile = this.currentFile;
            if (pFile != null && !this.forceSave && this.deleteOldFile) {
                String s1 = pFile.getAbsolutePath();
                String s2 = file.getAbsolutePath();
                if (!s1.equals(s2) && s2 != null && !s2.contains(StoragePaths.manuscriptDir)) {
                    this.currentFile.delete();
                }
            }
        }
        // The saver now belongs to the target: save state 4, the new modification time and path.
        this.currentFile = file;
        this.oldLastModified = file.lastModified();
        this.accessMode = 4;
        this.backupPath = pPath;
        File pFile = this.currentFile;
        if (pFile != null && pFile.exists()) {
            String lower = this.backupPath.toLowerCase();
            // PowerPoint names (.ppt, .pot) are checked with the legacy detector, others with the
            // quick one.
            if (!lower.endsWith(".ppt") && !lower.endsWith(".pot")) {
                FileFormatUtil.detectFormatQuick(this.currentFile);
            }
            else {
                FileFormatUtil.detectFormatLegacy(this.currentFile, 2);
            }
        }
        return true;
    }

    /**
     * Saves to file in the chosen format. Targets in the own format (.eio) or its template (.eit)
     * are written by saveToFile after any .bak1 copy is committed there; others go to the
     * importer's writeFile with the password. password, pagesize and orient are kept in
     * defaultName, counter and saveVersion. Afterwards the saver is rebound to file with state 4,
     * except that a .pdf target returns right after the old-file cleanup.
     */
    public boolean saveDocument(File file, DoorsDocument doc, String password, int pagesize, int orient, boolean hasRemoveCmd) throws IOException {
        // A saver asked to save another document takes it over and logs the mismatch.
        if (this.document != doc) {
            ErrorLog.logMessage("binder is not fit");
            this.document = doc;
        }
        if ((!this.isPartialSave() || this.pendingPieces <= 1) && this.currentFile.getParent() != null) {
            this.currentFile.getParent().toLowerCase();
        }
        String storagePath = FileFormatUtil.getCanonicalPathOrEmpty(file);
        String previous = storagePath.toLowerCase();
        boolean tipFormat = isNativeFormat(previous) || isTemplateFormat(previous);
        this.defaultName = password;
        this.counter = pagesize;
        DocumentSaver.saveVersion = orient;
        this.lastPath = storagePath;
        String pPath = doc.getFilePath();
        String pageOnlyPath = doc.getDocDir();
        doc.setFileName(toDocumentName(storagePath));
        this.docVersion = currentVersion();
        // A template target sets entry 16 of row 1 in record 600001.
        if (isTemplateFormat(previous)) {
            this.isWebURL = true;
            doc.setCellValue(600001, 1, 16, Boolean.TRUE);
        }
        if (FileFormatUtil.getHandleState(this.currentFile) != -1) {
            FileFormatUtil.releaseFile(this.currentFile);
        }
        this.saveStarted = true;
        if (EditUndoHelper.getUndoState() == 1 && AppSettings.isTelemetryAllowed() && doc.getWorkBook() != null) {
            doc.getWorkBook().recalculateWholeBook(doc.getWorkBook());
        }
        doc.setCellValue(600001, 1, 18, Boolean.TRUE);
        if (!tipFormat) {
            if (!MainApp.getInstance().getMainControl().fileMethods.writeFile(doc, storagePath, this.defaultName)) {
                doc.setFileName(pPath);
                return false;
            }
            if (doc.getCount(3) != 0) {
                this.fileFlag = true;
            }
            this.isNewDoc = false;
        }
        else {
            // A read-only document cannot be saved over its own path; w10625 refuses the save and
            // the old name is restored.
            if (this.accessMode == 2 && storagePath.equals(this.backupPath)) {
                MessageDialog.showOnUiThread("w10625", storagePath, "");
                doc.setFileName(pPath);
                return false;
            }
            if (!this.modifiedFlag) {
                this.prepareSave();
            }
            this.commitTempFile(file);
            if (!this.saveToFile(file, doc)) {
                doc.setFileName(pPath);
                return false;
            }
            this.isNewDoc = true;
            this.fileFlag = false;
        }
        this.defaultName = password;
        // A new document, or one saved in several pieces, drops its previous file once it is saved
        // under another path. The paths compare ignoring case unless dpiScaleX is 1.
        if (this.accessMode == 0 || this.isPartialSave() && this.pendingPieces > 1) {
            this.replaced = true;
            if (this.currentFile != null && !this.forceSave && this.deleteOldFile) {
                boolean caseSensitive = ThemeColors.dpiScaleX == 1;
                String url1 = this.currentFile.getAbsolutePath();
                String url2 = file.getAbsolutePath();
                if (!caseSensitive) {
                    url1 = url1.toLowerCase();
                    url2 = url2.toLowerCase();
                }
                if (!url1.equals(url2)) {
                    this.currentFile.delete();
                }
            }
        }
        String newPath = doc.getFilePath();
        // A document saved under a new path passes its old file to toBackupBytes, which acts only
        // after commitTempFile has run.
        if (this.accessMode != 0 && !pPath.equalsIgnoreCase(newPath)) {
            this.toBackupBytes((Object) this.currentFile);
        }
        File oldBackup = this.backupFile2;
        if (oldBackup != null) {
            oldBackup.delete();
            this.backupFile2 = null;
        }
        if (previous.endsWith(".pdf")) {
            return true;
        }
        this.currentFile = file;
        this.lastInput = file;
        this.oldLastModified = file.lastModified();
        this.accessMode = 4;
        this.textMode = true;
        this.backupPath = storagePath;
        File savedFile = this.currentFile;
        if (savedFile != null && savedFile.exists()) {
            this.tempCleanOnExit = AppSettings.isTempCleanOnExit();
            String lower = this.backupPath.toLowerCase();
            // A protected document written through writeFile (isNewDoc false) loses its
            // protection; format detection then runs only for unprotected documents.
            if (doc.isProtected() && !this.isNewDoc) {
                doc.setProtected(false);
            }
            if (!doc.isProtected()) {
                if (!lower.endsWith(".ppt") && !lower.endsWith(".pot")) {
                    FileFormatUtil.detectFormatQuick(this.currentFile);
                }
                else {
                    FileFormatUtil.detectFormatLegacy(this.currentFile, 2);
                }
            }
        }
        // A multi-piece save ends by resetting the piece count and keeps the journal; any other
        // save closes the journal against the document's folder.
        if (this.isPartialSave() && this.pendingPieces > 1) {
            this.pendingPieces = 0;
        }
        else {
            this.closeJournal(pageOnlyPath);
        }
        return true;
    }

    public boolean saveToFile(File file, DoorsDocument doc, boolean append) {
        return this.saveWithTemp(file, doc, append, 0);
    }

    /**
     * Writes the document into a timestamped 'Template.tem' file in the backup directory, syncs it
     * to disk and lets commitWithBackup move it into target; onSaved runs only after a successful
     * commit. The finally block closes the stream, calls resetState with trySave's result even
     * when the commit failed, and deletes the temp file. Null arguments warn with w10727.
     */
    public boolean saveWithTemp(File target, DoorsDocument doc, boolean append, int mode) {
        boolean success = false;
        if (target == null || doc == null) {
            MessageDialog.showOnUiThread("w10727", target != null ? target.getAbsolutePath() : "", "");
            return false;
        }
        File temp = null;
        RecordStream stream = null;
        try {
            ensureBackupDir();
            temp = new File(backupDir + File.separatorChar + "Template.tem" + System.currentTimeMillis());
            stream = new RecordStream(temp, "rw");
            this.savedPath = target.getAbsolutePath();
            // pendingFlag records a save under a different path, compared ignoring case, which
            // makes commitWithBackup copy the current file to the target first.
            this.pendingFlag = !target.getPath().equalsIgnoreCase(this.backupPath);
            success = this.trySave(stream, doc, append, mode);
            if (success) {
                stream.getFile().getFD().sync();
                if (this.commitWithBackup(target, temp)) {
                    this.onSaved(doc, target);
                }
                else {
                    return false;
                }
            }
        }
        catch (IOException e) {
            return false;
        }
        finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            }
            catch (IOException exception) {}
            this.resetState(success);
            temp.delete();
        }
        return success;
    }

    public boolean acceptName(String name) {
        return true;
    }

    /**
     * Sets the read-only state when update is true and returns the current state; being
     * synchronized, a set and its read do not interleave with another call on the same saver.
     */
    public synchronized boolean updateReadOnly(boolean update, boolean on) {
        if (update) {
            this.readOnly2 = on;
        }
        return this.readOnly2;
    }

    /**
     * The default is 200000 when the option is missing or not a number.
     */
    public int getOption(int key) {
        return this.getOption(key, 200000);
    }

    /**
     * The option stored under the key in the saver's properties, or def when the key is missing or
     * does not hold a number.
     */
    public int getOption(int key, int def) {
        // choice: options are kept in the saver's properties under the decimal key
        String value = this.properties == null ? null : this.properties.getProperty(String.valueOf(key));
        if (value == null) {
            return def;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Frees what this document holds in shared caches: undo edits for its path, the text cache
     * keyed by its identity hash, presentation resources through info 257, the auto-shape cache,
     * and unused workbook data.
     */
    public void releaseResources() {
        String url = this.document.getFilePath();
        EditUndoHelper.getGlobalUndoManager().discardEditsInBook(url, 2);
        String pageID = String.valueOf(System.identityHashCode(this.document));
        TextCache.release(pageID);
        ApplicationPane pane = MainApp.getInstance().getApplicationPane();
        if (pane != null && pane instanceof PresentationView) {
            pane.getApplicationInfo(257, null);
        }
        if (MainApp.getInstance().getMainControl().getAutoShapeManager() != null && MainApp.getInstance().getMainControl().getAutoShapeManager().shapeCache != null) {
            MainApp.getInstance().getMainControl().getAutoShapeManager().shapeCache.release(this.document);
        }
        Workbook book = this.document.getWorkBook();
        if (book != null) {
            book.clearUnusedData();
        }
    }

    public void saveToPendingFile(DoorsDocument doc, String name) {
        File pending = DocumentSaver.pendingFile;
        if (pending != null) {
            this.saveToFile(pending, doc);
        }
    }

    /**
     * Binds the saver to a file as a new document (state 0), so the next save takes the
     * new-document path.
     */
    public void setFile(File file) {
        this.accessMode = 0;
        this.isNewDoc = false;
        this.currentFile = file;
        this.backupPath = file.getAbsolutePath();
        this.fileAssigned = true;
    }

    /**
     * A non-empty password loads the protection settings and applies the password by their
     * encryption kind: strong creates the cipher settings when missing, while standard and legacy
     * store the password. It is then kept as the open password, with its key bytes in data. An
     * empty or null password only replaces content, and data keeps its old value.
     */
    public void setPassword(String password, boolean markDirty) {
        if (markDirty) {
            this.document.markDirty();
        }
        if (password != null && password.length() != 0) {
            (this.protection = new ProtectionSettings()).load();
            if (this.protection.isStrongEncryption() && this.keys == null) {
                this.keys = new CipherConfig();
            }
            else if (this.protection.isStandardEncryption()) {
                this.protection.setPassword(password);
                this.protection.apply();
            }
            else if (this.protection.isLegacyEncryption()) {
                this.protection.reset();
                this.protection.setLegacyPassword(password);
                this.protection.apply();
            }
            this.content = password;
            this.data = PasswordUtil.toKeyBytes(password);
            return;
        }
        this.content = password;
    }

    public void onFlag(boolean on) {
    }

    public void defer() {
        this.deferred = true;
    }

    /**
     * Binds the saver to a document opened from its own path: state 2 when the document is
     * read-only, else 1. It loads the document's settings and stamps record 600001 row 1 with
     * 'EIO2006' (entry 30), TRUE (entry 18) and the open time.
     */
    public void attach(DoorsDocument doc) {
        if (doc == null) {
            return;
        }
        this.document = doc;
        documentOpened = true;
        this.lastPath = this.backupPath = doc.getFilePath();
        File file = new File(this.backupPath);
        this.currentFile = file;
        this.lastInput = file;
        this.oldLastModified = file.lastModified();
        if (doc.isReadOnly()) {
            this.accessMode = 2;
        }
        else {
            this.accessMode = 1;
        }
        this.firstOpen = false;
        this.loadSettings(doc);
        doc.setCellValue(600001, 1, 30, "EIO2006");
        doc.setCellValue(600001, 1, 18, Boolean.valueOf(true));
        doc.setOpenTime(System.currentTimeMillis());
    }

    /**
     * Binds the saver to a document opened from the file, as attach does for a document's own
     * path; opened marks the document as opened.
     */
    private void attachDocument(File file, DoorsDocument doc, boolean opened) {
        this.document = doc;
        documentOpened = opened;
        this.currentFile = file;
        this.lastInput = file;
        this.lastPath = this.backupPath = file.getAbsolutePath();
        this.oldLastModified = file.lastModified();
    }

    public void setEmbedded(boolean embedded) {
        this.embedded = embedded;
    }

    /**
     * Index 0 stands for no password, so only null or empty text passes. Other indexes first try
     * the stored signature; a match is kept in docTitle, so getKeyBytes writes its digest. Failing
     * that, the text is checked against the write password stored at that index of row 16 in
     * record 600001.
     */
    public boolean checkPassword(String password, int index) {
        if (index == 0) {
            return password == null || password.length() == 0;
        }
        byte[] key = this.blobBytes;
        if (key != null && this.matchesStored(password, key)) {
            this.docTitle = password;
            return true;
        }
        return this.matchesStored(password, (byte[]) this.document.getTable(600001).getRaw(16, index));
    }

    public String getPassword(boolean ignored) {
        return this.content;
    }

    /**
     * Writes all queued values to the journal, table by table in pendingTables order, and within a
     * table by ascending position, that is by row and then column. Example: row 2, column 5 is key
     * 2·2^32 + 5 = 8589934597 and sorts after every row-1 key. The lock marker turns back into
     * null. Without a document or journal the queues are dropped. An IOException discards the
     * journal; the queues are emptied in every case.
     */
    public void flushPending() {
        this.deferred = false;
        if (this.document != null && this.journal != null) {
            try {
                boolean wasSaving = DocumentRegistry.saving;
                SaveCache.reset();
                int size = this.pendingTables.size();
                CellRecord record = new CellRecord();
                for (int i = 0; i < size; i++) {
                    int tableId = this.pendingTables.get(i).intValue();
                    LongHashtable values = this.pendingValues.get(tableId);
                    DoorsRecord table = this.document.getTable(tableId);
                    if (table != null) {
                        long[] positions = values.keys();
                        Arrays.sort(positions);
                        for (long position : positions) {
                            Object value = values.get(position);
                            if (value == lock) {
                                value = null;
                            }
                            DocumentRegistry.saving = true;
                            boolean adjustable = value instanceof SaveAdjustable;
                            if (adjustable) {
                                ((SaveAdjustable) value).adjustBeforeSave(table, (int) (position >> 32), (int) position);
                            }
                            // The position keeps the row in its high and the column in its low 32 bits.
                            int row = (int) (position >> 32);
                            int column = (int) position;
                            record.set(tableId, row, column, value);
                            this.writing = false;
                            this.journal.writeRecord(record, (byte) 3);
                            this.writing = true;
                            DocumentRegistry.saving = wasSaving;
                            if (adjustable) {
                                ((SaveAdjustable) value).adjustAfterSave(table, row, column);
                            }
                        }
                    }
                    // A table's queue is cleared even when the table no longer exists.
                    values.clear();
                }
                this.journal.flush();
                DocumentRegistry.saving = wasSaving;
            }
            catch (IOException e) {
                this.discardJournal();
            }
        }
        else {
            for (LongHashtable values : this.pendingValues.values()) {
                values.clear();
            }
        }
        this.pendingValues.clear();
        this.pendingTables.clear();
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    /**
     * Saves into an in-memory stream and returns its bytes, or null when the save fails. With temp
     * cleaning on exit, the result is replaced by the exporter's output for the last input.
     * resetState then runs with whether bytes were produced.
     */
    public byte[] toBytes(DoorsDocument doc) {
        RecordStream stream = null;
        byte[] bytes = null;
        try {
            stream = new RecordStream();
            if (this.trySave(stream, doc, false, 0)) {
                bytes = stream.readAll();
            }
            if (AppSettings.isTempCleanOnExit()) {
                bytes = FormatHandlers.get(this.lastInput).getExporter().export(this.lastInput);
            }
        }
        finally {
            if (stream != null) {
                try {
                    stream.close();
                }
                catch (IOException e) {}
            }
            this.resetState(bytes != null);
        }
        return bytes;
    }

    /**
     * Reserves the hidden backup beside the file (getBackupFile tag 4); when a file without the
     * marker holds that name, nothing is done.
     */
    public void prepareBackup() {
        File file = this.getBackupFile(4, this.document);
        this.backupFile = file;
        if (file != null) {
            FileFormatUtil.stub(file);
            FileFormatUtil.detectFormatQuick(this.backupFile);
        }
    }

    /**
     * Clears that write-password slot; addPassword can reuse it.
     */
    public void removePassword(int index) {
        this.document.getTable(600001).setValue(16, index, (Object) null);
        this.document.markDirty();
    }

    /**
     * Bit 0 of stateFlags; isCompressed reads bit 1.
     */
    public void setFirstFlag(boolean on) {
        this.stateFlags = on ? this.stateFlags | 1 : this.stateFlags & ~1;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean isExported() {
        return this.exported;
    }

    public DoorsRecord getPageSetup() {
        return this.pageSetup;
    }

    /**
     * Closes and deletes the journal and keeps path for the next one (resetJournal). It then
     * releases and deletes the work file, the hidden backup and every tracked temp file.
     */
    public void closeJournal(String path) throws IOException {
        RecordStream stream = this.journal;
        if (stream != null) {
            stream.close();
            File file = this.journalFile;
            if (file != null) {
                file.delete();
            }
            this.resetJournal(path);
        }
        File file = this.workFile;
        if (file != null) {
            FileFormatUtil.releaseFile(file);
            this.workFile.delete();
            this.workFile = null;
        }
        File file1 = this.backupFile;
        if (file1 != null) {
            FileFormatUtil.releaseFile(file1);
            this.backupFile.delete();
            this.backupFile = null;
        }
        this.cleanupTempFiles();
    }

    public String getEncodingName() {
        return this.encodingName;
    }

    public void setPassword(String password) {
        this.setPassword(password, true);
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int[] getPageRange() {
        return this.pageRange;
    }

    /**
     * Marks the document changed even when no password is added. A non-empty password takes the
     * first empty slot from 1 onward in row 16 of record 600001, or the slot after the last when
     * all are full, and its index is returned; slot 0 stays for 'no password' (see checkPassword).
     * Empty text gives 0.
     */
    public int addPassword(String password) {
        this.document.markDirty();
        if (password != null && password.length() != 0) {
            DoorsRecord table = this.document.getTable(600001);
            int count = table.getRowCount(16);
            int index;
            // Takes the first free slot after the first one.
            for (index = 1; index < count && table.getRaw(16, index) != null; index++) {}
            table.setValue(16, index, PasswordEncoder.encode(password));
            return index;
        }
        return 0;
    }

    public File getFile() {
        return this.currentFile;
    }

    public String getBackupPath() {
        return this.backupPath;
    }

    /**
     * Closes and deletes the journal. resetJournal(null) also clears altFile, so writeRecord stops
     * journaling until a new journal is set up. Close errors are ignored.
     */
    public void discardJournal() {
        try {
            RecordStream stream = this.journal;
            if (stream != null) {
                stream.close();
                this.journal = null;
                this.journalFile.delete();
            }
            this.resetJournal(null);
        }
        catch (IOException e) {}
        this.writing = false;
    }

    public int getSaveState() {
        return this.accessMode;
    }

    /**
     * Sets the save state that getSaveState reports (0 new, 1 opened from a file, 2 opened
     * read-only, 4 saved); the importers mark a workbook read from another format as opened (1).
     */
    public void setSaveState(int state) {
        setAccessMode(state);
    }

    /** True while the saver has a document to keep. */
   public boolean isActive() {
      return this.document != null;
   }

   public boolean isLocked() {
        return false;
    }

    public boolean isShared() {
        return false;
    }

    public long getFormatLimit() {
        return this.headerVersion;
    }

    public boolean isDefaultFormatLimit() {
        return this.headerVersion == 8201L;
    }

    @Override
    public void run() {}

    /**
     * Releases the file handle, removes the document from the registry and disposes it, then
     * disables the save cache; the saver has no document afterwards.
     */
    public void close() {
        converting = false;
        File file = this.currentFile;
        if (file != null && FileFormatUtil.getHandleState(file) != -1) {
            FileFormatUtil.releaseFile(this.currentFile);
        }
        DoorsDocument doc = this.document;
        if (doc != null) {
            DocumentRegistry.removeBinder(doc);
            this.document = null;
            doc.dispose();
        }
        SaveCache.setEnabled(false);
    }

    public String getDefaultTitle() {
        return this.authorName;
    }

    public String getSavedPath() {
        return this.savedPath;
    }

    public boolean isEmbedded() {
        return this.embedded;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public int getStartIndex() {
        return this.startIndex;
    }

    public String getPassword() {
        return this.getPassword(false);
    }

    /**
     * The first write password kept in the document's properties, in its stored form; null when
     * the document has none.
     */
    public String getWritePassword() {
        if (this.document == null) {
            return null;
        }
        DoorsRecord table = this.document.getTable(600001);
        Object stored = table == null ? null : table.getRaw(16, 1);
        return stored == null ? null : String.valueOf(stored);
    }

    /** Adds a write password (see addPassword) and answers its index. */
    public long storePassword(String password) {
        return addPassword(password);
    }

    /** How the document was opened for saving: 0 as a new one, 1 normally, 2 or 3 read-only. */
    public int getSaveMode() {
        return this.accessMode;
    }

    /** Releases what the document keeps outside of itself (see releaseResources). */
    public void release() {
        releaseResources();
    }

    public String getTag() {
        return this.tag;
    }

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
		// The input decides the file and path: a File uses its canonical path, and a byte array
		// uses the given path, or a fresh temp name when none is given. Other inputs keep no path.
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
			this.workFile = this.currentFile;
		}
		// Delimiters stay disabled for the whole load; the finally block enables them again.
		Delimiters.setDisabled(true);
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

		// An input in the cached format is first copied to '<name>.bak1' in the backup directory,
		// and the rest of the open reads that copy; a failed copy ends the open with null.
		if (isecml) {
			closeOldState();

			// 在备份目录下生成临时文件
			int slash = Math.max(this.backupPath.lastIndexOf(File.separatorChar),
					this.backupPath.lastIndexOf('/'));
			String sPath = backupDir + File.separatorChar + this.backupPath.substring(slash + 1) + ".bak1";
			this.backupFile2 = new File(sPath);
			if (!format.save(input, this.backupFile2)) {
				Delimiters.setDisabled(false);
				return doors;
			}
		}

		DoorsDocument oldDocument = DocumentRegistry.snapshot();
		// 为真时表示文档已成功打开,结束时不再释放
		boolean keepDocument = false;
		try {
			// 使用临时文件打开RandomFile
			Object source = this.backupFile2;
			randFile = openRandomFile(source == null ? input : source);
			// 加载文件头信息
			this.checksum = readRecord(0L, randFile);
			randFile.close();

			this.canSaveFormat(saveMode);

			if (saveMode != 5 && saveMode != 6) {
				this.allowOverwrite = this.docType == 17592186044414L;
			}
			this.fontSize = 0;

			// Header state bit 0 refuses an interactive open with e10872. A protected file already
			// open elsewhere in a mode other than 0 is refused with w11253.
			if (interactive && (this.checksum.stateFlags & 1) != 0) {
				String key = "e10872";
				MessageDialog.showOnUiThread(key);
				return doors;
			} else if (interactive && this.accessMode != 2
					&& !this.protectionMode.equals("0")) {
				DoorsDocument[] arr = DocumentRegistry.findBindersByPath(this.backupPath);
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
				this.docVersion = readRecoverOffset();
			}
			String creator = this.checksum.getCreator();
			// Only extended headers with a creator are opened; others warn with w11035 unless a
			// conversion runs.
			if (!this.checksum.extended || creator == null) {
				if (EIOFormat) {
					return doors;
				}
				MessageDialog.showOnUiThread("w11035");
				return doors;
			}
			this.keys = new CipherConfig();
			// A stored open-password value with a page count of 0 sets the count to 1 before the
			// count becomes the cipher's selected id.
			if (this.data != null && this.getPageCount() == 0) {
				this.setPageCount(1);
			}
			this.keys.setSelectedId(this.getPageCount());
			if (this.keys.getSelectedId() != 0
					&& this.data != null) {
				if (EIOFormat) {
					return doors;
				}
				// The password prompt must succeed before the cipher is set up. The local type
				// reads through an Rc4Stream, the disk type uses the password as key, and the
				// disk-key type a random key.
				if (!this.requiresKey()) {
					return doors;
				}
				if (this.keys.isLocalType()) {
					this.docReader = new Rc4Stream();
				} else if (this.keys.isDiskType()) {
					this.keys.setPassword(this.content);
					this.keys.initialize();
				} else if (this.keys.isDiskKey()) {
					this.keys.useRandomKey();
					this.keys.initialize();
				}
			}

			// Unless the open is read-only or mode 7, a stored write password is asked for.
			// Without one, the header's hidden flag asks q61042: 0 opens read-only and 2 cancels.
			if (this.accessMode != 2 && interactive && saveMode != 7) {
				if (this.buffer != null) {
					if (EIOFormat || !this.promptPassword()) {
						return doors;
					}
				} else if (this.compressFlag) {
					if (EIOFormat) {
						return doors;
					}
					int result = MessageDialog.showOnUiThread("q61042", toStoredName(this.backupPath), "");
					if (result == 0) {
						this.accessMode = 2;
					} else if (result == 2) {
						return doors;
					}
				}
			}
			// A file that lists key types must have at least one that mapTypeName knows; otherwise
			// w11199 refuses it.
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
			// dataEnd is the end of the body: lastTimeAlt2 for legacy headers, footer offset plus
			// header size for extended ones.
			if (!isExtended) {
				this.dataEnd = this.lastTimeAlt2;
			} else {
				this.dataEnd = this.checksum.getFooterOffset()
						+ this.dataSize;
			}

			boolean keepClean = this.checksum.changed ? true : notSaved;
			// An empty page table, or one with more than 65537 entries, is replaced by an empty
			// one.
			if (this.pageTable == null || this.pageTable.length == 0 || this.pageTable.length > 0x10001) {
				this.pageTable = new int[0];
			}
			// 是否从备份文件恢复数据
			boolean recoverBackup = false;
			// 取文件中的数据过程
			if (interactive) {
				this.document = DocumentRegistry.create(this.pageTable, false, this);
				this.document.setFilePath(toStoredName(this.backupPath));
				DocumentRegistry.setActive(this.document);
				this.document.setMode(0);
				// An interactive open looks for a .bak journal of the same version. One that is
				// not older than the file and is at least 40 bytes long is replayed after loading
				// and marks the document for repair. Finding none, or an outdated one, turns
				// recovery off.
				if (this.enabled) {
					File destFile = this.currentFile;
					File f = this.findBackupFile(
							destFile, destFile.getPath(), 1);
					this.journalFile = f;

					if (f != null && !this.isOutdated(f)) {
						if (this.journalFile.length() >= 40L) {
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
			// Header state bit 1 marks the document as having an error.
			if ((this.checksum.stateFlags & 2) != 0) {
				this.document.setHasError(true);
			}

			if (!this.shouldSave(saveMode, interactive)) {
				return doors;
			}

			if (saveMode != 5 && saveMode != 6) {
				boolean autoRecover = this.autoRecover;
			}
			DoorsDocument previous = activeDocument;
			activeDocument = this.document;
			if (this.accessMode == 2) {
				activeDocument.setReadOnly(true);
			}
			// 设定活动索引
			this.document.setCurrentIndex(this.activeIndex);
			Object file = this.backupFile2;
			randFile = openRandomFile(file == null ? input : file);
			randFile.attachContext(this.document);
			randFile.setHeader(this.flagsA, this.blockSize, this.endOffset);
			Delimiters.initTables();

			// Extended headers give the body start; legacy ones start at 10248. The page count is
			// the body length in 8192-byte pages: dataEnd 92168 with start 10248 gives 10.
			long startOffset = isExtended ? this.checksum.getLastSaveTime() : 10248L;
			randFile.setPageCount((int) ((this.dataEnd - startOffset) / 8192L));
			Workbook wb = this.document.getWorkBook();

			long pageCursor = this.pageCursor;
			long lastTimeAlt2 = this.lastTimeAlt2;
			// With the cursor at or past lastTimeAlt2, the body is read as a whole; when the last
			// block begins before lastTimeAlt2, that tail is read first, then the rest from the
			// start.
			if (pageCursor >= lastTimeAlt2) {
				long[] offsets = this.blockOffsets;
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
				writeRecords(randFile, this.document, this.blockOffsets[this.blockOffsets.length - 1], pageCursor, false, 1);
				notifyDoorsSaved(this.document);
				FontNameUtil.apply(this.document);
				writeRange(randFile, this.document, startOffset, this.minOffset);
				// Interactive opens in modes 0, 1 and 8 stop here with null when fontSize reads 1
				// and the saver is not silent; the registry snapshot is restored first.
				if (interactive
						&& (saveMode == 1 || saveMode == 0 || saveMode == 8)
						&& this.fontSize == 1 && !skipsPrompt()) {
					release();
					DocumentRegistry.restore(oldDocument);
					return doors;
				}

				writeRecords(randFile, this.document, this.minOffset, this.blockOffsets[this.blockOffsets.length - 1], true, 1);

				if (wb != null) {
					Vector<SheetView> v = wb.getSheetVector();
					if (v != null) {
						final int sz = v.size();
						// Sheet names saved at (10, 7) of record 600001 are put back when their
						// count matches the sheets; unnamed sheets become 'template1', 'template2'
						// and so on.
						Object obj = this.document.getCellValue(600001, 0xa, 0x7);
						if (obj instanceof String[]) {
							String[] names = (String[]) obj;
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
					// A workbook that refuses recovery ends the open.
					boolean flag3 = wb.recoverData(interactive);
					if (!flag3) {
						return doors;
					}
				}

				// A header larger than 19 also brings element records from prevSavedAt to dataEnd.
				if (this.checksum.getHeaderSize() > 0x13) {
					writeDocument(this.document, randFile, this.prevSavedAt, this.dataEnd);
				}
			}

			this.document.getRecord(ConstantTable.table[0x14][0]).dispose();
			// A non-interactive open finishes here and returns early. It deletes the current file
			// only when its canonical path ends in ".bak1", and it restores both the registry
			// snapshot and the prior activeDocument.
			if (!interactive) {
				if (FileFormatUtil.getCanonicalPathOrEmpty(this.currentFile).endsWith(".bak1")) {
					this.currentFile.delete();
				}
				this.document.resetFlags();
				finishDocument(this.document);
				this.document.finishLoad();
				DocumentRegistry.restore(oldDocument);
				activeDocument = previous;
				keepDocument = true;
				return this.document;
			}

			if (recoverBackup) {
				DoorsDocument doc = activeDocument = this.document;
				this.dirty2 = true;
				// The version parts (charMap) are detached while the backup is replayed and put back
				// afterwards, so the restore does not act on them.
				int[] savedIndexes = this.charMap;
				this.charMap = null;
				doc.getSettings().setEnabledNotify(true);
				// The journal's records are replayed from offset 40 with loadFile, which reads
				// with type 6.
				loadFile(this.journalFile, 40L, false, false);
				if (wb != null) {
					wb.resetData();
				}
				int sheetIds[] = this.document.getSheetIds();
				int slen = sheetIds == null ? 0
						: sheetIds.length;
				// Sheet records with style id 1 are restored after the replay.
				for (int i = 0; i < slen; i++) {
					DoorsRecord rec = this.document.getRecord(sheetIds[i]);
					if (rec != null && rec.resolveStyleId() == 1) {
						this.restoreRecord(rec);
					}
				}
				activeDocument.getSettings()
						.setEnabledNotify(false);
				this.charMap = savedIndexes;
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
				// A recovered document is marked changed unless the header's changed flag was set,
				// the saver already had unsaved state, or the path is a UNC share.
				if (this.dirty2 && !keepClean
						&& !this.backupPath.startsWith("\\\\")) {
					this.document.markDirty();
				}
			} catch (Exception e) {
				ErrorLog.logException(e);
			}

			if (recoverBackup) {
				int length = this.pageIndexes.length;
				int count = 0;
				for (int i = 0; i < length && this.pageIndexes[i] >= 1; i++) {
					count++;
				}
				if (count > 0) {
					int[] ids = new int[count];
					System.arraycopy(this.pageIndexes, 0, ids, 0, count);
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

			// Modes 5 and 6 fire no event 256.
			if (saveMode != 5 && saveMode != 6) {
				this.document.fireEvent(256, null);
			}
			DocumentRegistry
					.autoSave(this.document);
			DocumentRegistry
					.endBatch();

			// Without a replayed journal, the document starts unmodified.
			if (!this.dirty2) {
				this.document.clearModifyFlags(0x11);
				this.document.clearStateFlags(0x11);
			}
			activeDocument = null;
			converting = false;
			this.isNewDoc = true;
			this.lastFileModified = this.currentFile
					.lastModified();

			String filePath = this.document.getFilePath();
			MainApp.getInstance().getMainControl().getNavigation();
			// A name in a format not supported here is offered under an .eio name: 'dir/b.xyz'
			// becomes 'dir/b.eio', and a name without a dot just gets '.eio' appended.
			if (!SheetObjectUtils.isSupportedFile(filePath,
					5)
					&& !filePath.toLowerCase().endsWith(
							".eio")) {
				int path_index = filePath.lastIndexOf('.');
				filePath = path_index > 0
						? filePath.substring(0,
								path_index)
						: filePath;

				filePath += ".eio";
				MainApp.getInstance().getMainControl().getNavigation().openAs(this.document, filePath);
			}

			if (this.document.getWorkBook() != null) {
				this.document.getWorkBook().openRefreshQuery(
						this.document.getWorkBook(),
						(this.readOnly) ? 1 : 3);
				this.document.getWorkBook()
						.resetShowFlag();
			}
			Delimiters.setDisabled(false);
			// After a replay the user is asked q51106; answer 0 saves at once and fires event 26.
			if (interactive && this.dirty2
					&& MessageDialog.showOnUiThread("q51106") == 0) {
				MainApp.getInstance().getMainControl().fileMethods
						.save(this.document);
				this.document.fireEvent(26, this.document);
			}
			keepDocument = true;
			return this.document;
		} catch (Exception ex) {
			// Any failure is logged, warns with w10727 in interactive mode, and disposes the
			// half-built document.
			String errKey = "w10727";
			ErrorLog.logException(ex);
			if (interactive) {
				MessageDialog.showOnUiThread(errKey, toStoredName(this.backupPath), "");
			}
			if (this.document != null) {
				DocumentRegistry.removeBinder(this.document);
				this.document.dispose();
			}
			return doors;
		} finally {
			Delimiters.setDisabled(false);
			if (randFile != null) {
				try {
					randFile.close();
				} catch (IOException e1) {
				}
			}
			// Every return before the document is handed out leaves keepDocument false, so here
			// the document is removed, disposed and the registry snapshot restored.
			if (!keepDocument) {
				converting = false;
				if (this.document != null) {
					DocumentRegistry.removeBinder(this.document);
					this.document.dispose();
					DocumentRegistry.restore(oldDocument);
				}
			}
		}
	}

    public static boolean isEitFile(String extension) {
        return extension.toLowerCase().endsWith(".eit");
    }

    // Reads the stored timestamp from the record table; falls back to the file's modification time.
    private static long readFileDate(File file) {
        RecordStream stream = null;
        try {
            stream = new RecordStream(file, "r");
            long length = DocumentHeader.getHeaderSize();
            if (file.length() > 60L + length + 1L) {
                stream.seek(length);
                // Only current-layout files are scanned. The record table's offset is read from
                // the footer, and records of row 7 are read until entry 5, the docVersion that
                // writeDocumentBody stores, is found. An offset of 0 gives 0, and a record outside
                // row 7 ends the scan.
                if ("1.2-0000-100".equals(DocumentHeader.readFixedString(30, stream))) {
                    stream.seek(DocumentHeader.getFooterSize());
                    int recordOffset = stream.readInt();
                    long position = 0L;
                    if (recordOffset == 0) {
                        return 0L;
                    }
                    stream.seek((long) recordOffset);
                    long fileLength = stream.length();
                    while (position < fileLength) {
                        Object record = stream.readObject();
                        position = stream.getPosition();
                        if (record instanceof ElementHeader) {
                            ElementHeader header = (ElementHeader) record;
                            if (header.flags != 7) {
                                break;
                            }
                            if (header.length == 5 && header.value instanceof Long) {
                                return (Long) header.value;
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            if (!(e instanceof EOFException)) {
                ErrorLog.logException(e);
            }
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
        return file.lastModified();
    }

    private boolean canSaveFormat(int format) {
        return format != 4 && !readOnly;
    }

    /**
     * Header entries 30 and 31. Entry 30 (flagsA) is replaced by a fixed value when it is negative
     * or its low 32 bits exceed 8201; entry 31 (endOffset) when it is negative or its low 32 bits
     * are below 8201. The replacement is kept in the field.
     */
    private long getFlagMask(boolean isA5A5) {
        if (isA5A5) {
            long flagsA = this.flagsA;
            if (flagsA < 0L || 8201L < (0xffffffffL & flagsA)) {
                this.flagsA = 27021597764231177L;
            }
            return this.flagsA;
        }
        long endOffset = this.endOffset;
        if (endOffset < 0L || 8201L > (0xffffffffL & endOffset)) {
            this.endOffset = 27021597764231177L;
        }
        return this.endOffset;
    }

    /**
     * Finishes loading the records. For a document opened through openFileWithOptions (isRenamed),
     * row 9 entries 1 to 4 of record 600001 are cleared, record 600004 is disposed in mode 6, and
     * style-1 or style-3 view records are detached. Protected inner sheets get flag 67 when the
     * format limit is below 18.
     */
    private void closeDoorTabs(int doorsId) {
        finishDocument(document);
        if (isRenamed) {
            DoorsRecord doorTab = document.getRecord(600001);
            if (doorTab != null) {
                for (int idx = 1; idx <= 4; idx++) {
                    if (doorTab.getValue(9, idx) != null) {
                        doorTab.setValue(9, idx, null, 0);
                    }
                }
            }
            if (doorsId == 6) {
                DoorsRecord record = document.getRecord(600004);
                if (record != null) {
                    record.dispose();
                }
            }
        }
        int[] ids = document.getSheetIds();
        for (int idx = ids.length - 1; idx >= 0; --idx) {
            DoorsRecord doorTab = document.getRecord(ids[idx]);

            if (!(doorTab.resolveStyleId() == 1 || doorTab.resolveStyleId() == 3)) {
                continue;
            }
            if (!(doorTab instanceof ViewFactory)) {
                continue;
            }
            if (isRenamed) {
                ((ViewFactory) doorTab).detached = true;
            }

            DoorsRecord innerTab = doorTab.getInner();
            if (innerTab instanceof ProtectedSheetModel) {
                if (headerVersion < 18L) {
                    innerTab.applyFlag(67);
                }
            }
        }
    }

    /**
     * Locked when the document is shared, or when workbook unit (0, 1, 15) is an int array
     * starting with 1.
     */
    private boolean isSaveLocked(DoorsDocument doors) {
        if (doors.isShared()) {
            return true;
        }
        Workbook workbook = doors.getWorkBook();
        if (workbook == null) {
            return false;
        }
        Object st = workbook.getDoorsUnit(0, 1, 15);
        if (!(st instanceof int[])) {
            return false;
        }
        return (((int[]) st)[0] == 1);
    }

    /**
     * Modes 2 and 3 are kept, 5 and 6 leave the current state untouched, and every other mode
     * becomes 1; mode 4, for example, becomes 1.
     */
    private void setSaveMode(int mode) {
        if (!(mode == 2 || mode == 3)) {
            if (mode == 5 || mode == 6) {
                return;
            }
            mode = 1;
        }
        accessMode = mode;
    }

    /**
     * Commits the record cache only when a save marked itself running, and clears that mark.
     */
    private void flushPending(DoorsDocument doors) {
        if (saving) {
            saving = false;
            doors.getRecordCache().commit();
        }
    }

    /**
     * Copies the .bak1 copy made at open time over the target, deletes it and records the commit
     * in tempCommitted.
     */
    private void commitTempFile(File doc) {
        File tempFile = backupFile2;
        if (tempFile != null) {
            writeTo(tempFile, doc, 0, -1L);
            backupFile2.delete();
            backupFile2 = null;
            tempCommitted = true;
        }
    }

    /**
     * Saves through performSave only for new or modified documents.
     */
    private void saveIfNeeded(boolean isNew) {
        if (isNew || modifiedFlag) {
            performSave();
        }
    }

    /**
     * Own-format files reach here from openDocumentInternal: a fresh saver reads the file
     * read-only, in mode 1 and without any prompt.
     */
    private static DoorsDocument openReadOnly(File file) {
        DocumentSaver s = new DocumentSaver();
        s.readOnly = true;
        return s.openDocument(file, "", 1, false);
    }

    /**
     * Looks the id up in ConstantTable.sortOrder and returns the resource name at the same index;
     * null when the id is absent.
     */
    private String mapTypeName(int type) {
        int count = ConstantTable.sortOrder == null ? 0 : ConstantTable.sortOrder.length;
        for (int idx = 0; idx < count; ++idx) {
            if (ConstantTable.sortOrder[idx] == type) {
                return ConstantTable.resourceNames[idx];
            }
        }
        return null;
    }

    /**
     * Renames the first view to the document's title when the two differ.
     */
    private void syncNavigation(DoorsDocument doors) {
        Vector<DoorsRecord> tmp = doors.getViews();
        if (tmp.size() > 0) {
            DoorsRecord ocx = tmp.get(0);
            if (!doors.getTitle().equals(ocx.getName())) {
                MainApp.getInstance().getMainControl().getNavigation();
                SheetObjectUtils.renameItem(doors, tmp.get(0), doors.getTitle());
            }
        }
    }

    /**
     * Ends a save. When dirtyFlag or pendingFlag is set and hasBackup is true, the offsets
     * measured by saveInternal become the live ones, dataEnd and dataSize take the new section end
     * and size, the format limit returns to 8201, and authorName takes the application version.
     * With backups kept, fileLength shifts by the data-end change: 9000 with dataEnd 6000 and
     * dataOffset 6500 becomes 9500. The save flags are cleared in every case.
     */
    private void resetState(boolean hasBackup) {
        savedPath = null;
        boolean changed = (dirtyFlag || pendingFlag);
        if (changed && hasBackup) {
            pageCursor = prevCreatedAtAlt;
            endOffset2 = lastTimeAlt;
            prevSavedAt = prevSavedAtAlt;
            minOffset = prevModifiedAlt;
            blockOffsets = recordOffsetsAlt;
            pageIndexes = prevCharMapAlt;
            if (maxBackups > 0) {
                fileLength = fileLength - dataEnd + dataOffset;
            }
            dataEnd = dataOffset;
            dataSize = endIndex;
            headerVersion = 8201L;
            authorName = SystemConfig.getVersion();
        }
        dirtyFlag = false;
        protectedFlag = false;
        pendingFlag = false;
    }

    /**
     * In an editor pane, saves the editor's current page and flushes the page manager of its
     * document.
     */
    private void savePendingEdits(int saveFlags) {
        ApplicationPane app = MainApp.getInstance().getApplicationPane();
        if (app instanceof EditorState) {
            EditorState s = (EditorState) app;
            s.getEditor().savePage();
            WPDocument doc = (WPDocument) s.getEditor().getDocument();
            doc.getPageManager().flush();
        }
    }

    /**
     * When record 600002 exists, resets the image path of every cached picture object of type
     * 536870979.
     */
    private static void notifyDoorsSaved(DoorsDocument doors) {
        DoorsRecord formula = doors.getRecord(600002);
        if (formula != null) {
            Object[] arr = doors.getRecordCache().getObjects(536870979);
            if (arr != null) {
                for (int idx = 0, count = arr.length; idx < count; ++idx) {
                    ImagePictureObject pic = (ImagePictureObject) arr[idx];
                    if (pic != null) {
                        pic.resetImagePath();
                    }
                }
            }
        }
    }

    /**
     * Label for createTempFileInternal's file names: in web mode, types 0, 1 and 2 each have their
     * own label; every other case shares one.
     */
    private static String getTypeLabel(int type) {
        if (MainControl.isWeb) {
            if (type == 0) {
                return "\u8868\u683c";
            }
            if (type == 1) {
                return "\u6587\u6863";
            }
            if (type == 2) {
                return "\u7b80\u62a5";
            }
        }
        return "\u6587\u4ef6";
    }

    /**
     * Deletes '<title>0.imp', '<title>1.imp' and so on in realTimeSaveDir, stopping at the first
     * missing or empty one; without a title the document's own is used.
     */
    private void deleteImportFiles(String title) {
        if (title == null && document == null) {
            return;
        }
        int count = 0;
        if (title == null) {
            title = document.getTitle();
        }
        while (true) {
            File importFile = new File(realTimeSaveDir + File.separatorChar + title + count + ".imp");
            if (importFile.length() <= 0L) {
                return;
            }
            importFile.delete();
            count++;
        }
    }

    private static boolean fileExists(String path) {
        return new File(path).exists();
    }

    public static int getFormatVersion() {
        return saveVersion;
    }

    public boolean isDirtyFlagSet() {
        return tempStoreOpen;
    }

    public boolean isSupported() {
        return true;
    }

    public boolean isConverted() {
        return convertedFlag;
    }

    /**
     * The format of the file the saver works with (FileFormatUtil.detectFileType), read from the
     * file the first time it is asked for; 0 while there is no file.
     */
    public int getFormatType() {
        // Detected once and cached; a detected 0 is detected again on the next call.
        if (this.fileType == 0 && this.currentFile != null && this.currentFile.exists()) {
            this.fileType = (byte) emo.commonkit.FileFormatUtil.detectFileType(this.currentFile);
        }
        return this.fileType;
    }

    public int getPageIndex() {
        return this.pageIndex;
    }

    public int getRetryCount() {
        return fontSize;
    }

    public boolean isCompressed() {
        return (stateFlags & 2) != 0;
    }

    /** Marks that the file's format cannot be saved to, as the loader found when saving. */
    public void setUnsupported(boolean unsupported) {
        this.unsupported = unsupported;
    }

    public boolean isUnsupported() {
        return this.unsupported;
    }

    /**
     * Compares the Long at (19, 2) of record 600001 with the Long at (1, 6) and is true when the
     * first is not older. A missing first value gives false; a second value that is not a Long,
     * such as the date text that save writes there, gives true.
     */
    public boolean isUpToDate() {
        Object timestamp = document.getCellValue(600001, 19, 2);
        if (timestamp instanceof Long) {
            long v1 = ((Long) timestamp).longValue();
            Object documentTimestamp = document.getCellValue(600001, 1, 6);
            if (documentTimestamp instanceof Long) {
                return v1 >= ((Long) documentTimestamp).longValue();
            }
            return true;
        }
        return false;
    }

    public boolean isNew() {
        return newDocument;
    }

    /**
     * Only in app type 0 after a save has set textMode; the path must then end with txt, csv or
     * dbf.
     */
    public boolean isTextFormat() {
        if (textMode && MainApp.getInstance().getAppType() == 0) {
            String path = document.getFilePath().toLowerCase();
            for (int idx = textExtensions.length - 1; idx >= 0; --idx) {
                if (path.endsWith(textExtensions[idx])) {
                    return true;
                }
            }
        }
        return false;
    }

    public int getMappedValue(int index, int type) {
        if (charMap == null) charMap = ConstantTable.columnWidths; // choice: header entry 13 is read into charMap (loadState) and written as ConstantTable.columnWidths (writeDocumentBody)
        return charMap[index];
    }

    /** One part of the file version kept from the header (0 = major version), as getMappedValue reads it. */
    public int getVersion(int index) {
        return getMappedValue(index, 0); // choice: the version parts are the header's getVersionParts kept in charMap
    }

    /**
     * Copies the entry at offset of column 16 of the other document's record 600001 (its write
     * passwords, see addPassword) into the first free slot here, and answers the new index; the
     * protected ranges copied across books keep their password this way.
     */
    public int storeThumbnail(DoorsDocument doors, int offset) {
        // An offset of 0 or less is returned unchanged, and a missing or non-byte entry gives 0.
        if (offset <= 0) return offset;
        Object thumb = doors.getRecord(600001).getValue(16, offset);
        if (thumb == null || !(thumb instanceof byte[])) return 0;
        DoorsRecord sec = document.getRecord(600001);
        int count = sec.rowLength(16);
        int idx = 1;
        for (; idx < count; ++idx) {
            if (sec.getValue(16, idx) == null) {
                break;
            }
        }
        // The bytes are cloned so the two documents do not share the array.
        sec.putValue(16, idx, (Object) ((byte[]) thumb).clone());
        return idx;
    }

    public DoorsDocument openFile(File file, int mode, String path) {
        return openFileWithOptions(file, mode, path, false);
    }

    /**
     * A saver that already has a document returns it. Type -1 warns with w10072 unless mode is 65.
     * Own-format files open through openDocument in mode 6 when mode exceeds 63, else 5, and are
     * bound to file in state 0 with the read-only mark set. MS files and the other listed types go
     * through the importers, whose saver is bound to file the same way. Other types return the
     * current document, which is null.
     */
    public DoorsDocument openFileWithOptions(File file, int mode, String path, boolean sync) {
        if (this.document != null) return this.document;
        int type = FileFormatUtil.detectFileType(file);
        DoorsRecord targetView = null;
        if (type == -1 && mode != 65) {
            ErrorLog.logMessage("file not exists: " + file.getAbsolutePath());
            MessageDialog.showOnUiThread("w10072", file.getAbsolutePath(), "");
            return null;
        }
        if (type == 2) {
            this.docVersion = currentVersion();
            this.isRenamed = true;
            DoorsDocument doc = openDocument(file, "", mode > 63 ? 6 : 5, true);
            this.isRenamed = false;
            if (doc == null) {
                return null;
            }
            Vector<DoorsRecord> views = this.document.getViews();
            // The loop runs from the end, so targetView finishes as the first view; every view
            // stores path at (0, 249).
            for (int idx = views.size() - 1; idx >= 0; --idx) {
                targetView = views.get(idx);
                targetView.putValue(0, 249, path);
            }
            DocumentRegistry.clearTempBinder();
            this.document.setCellValue(600001, 1, 5, Long.valueOf(System.currentTimeMillis()));
            attachDocument(file, this.document, true);
            accessMode = 0;
            updateReadOnly(true, true);
            this.isNewDoc = false;
            refreshState();
            DocumentRegistry.register(this.document, true);
            // The first view is activated by its style id (1, 2 and 3 map to 64, 128 and 4096); a
            // document without views activates its first sheet.
            if (targetView != null) {
                int viewType = targetView.resolveStyleId();
                if (viewType == 1) {
                    this.document.setActiveView(64, targetView);
                } else if (viewType == 2) {
                    this.document.setActiveView(128, targetView);
                } else if (viewType == 3) {
                    this.document.setActiveView(4096, targetView);
                }
            } else {
                SheetView sheet = this.document.getWorkBook().getSheet();
                if (sheet != null) {
                    this.document.setActiveSheet(32, sheet);
                }
            }
        } else if (type == 27 || type == 28 || type == 1 || type == 13 || type == 31) {
            converting = true;
            try {
                if (FileFormatUtil.getCanonicalPathOrEmpty(file) != null) {
                    try {
                        DoorsDocument df;
                        if (type == 1) {
                            Object[] fileInfo = MainApp.getInstance().getMainControl().fileMethods
                                    .processMSFile(file, 1, 1, false, sync);
                            if (fileInfo != null && fileInfo[1] != null) {
                                df = (DoorsDocument) fileInfo[1];
                                this.document = df;
                            }
                        } else {
                            df = MainApp.getInstance().getMainControl().fileMethods
                                    .processOtherFile(file, type != 28 && type != 27 ? 13 : type);
                            this.document = df;
                        }
                        DoorsDocument opened = this.document;
                        if (opened != null) {
                            DocumentSaver s = opened.getDocumentSaver();
                            s.accessMode = 0;
                            updateReadOnly(true, true);
                            s.isNewDoc = false;
                            s.currentFile = file;
                            s.lastInput = file;
                            s.backupPath = FileFormatUtil.getCanonicalPathOrEmpty(file);
                            refreshState();
                        }
                    } catch (Exception e) {
                        ErrorLog.logException(e);
                    }
                }
            } catch (Exception e) {
                ErrorLog.logException(e);
            } finally {
                converting = false;
            }
        }
        return this.document;
    }

    /**
     * Parses a header and copies it into the fields; when it cannot be read the result is null and
     * the fields stay as they were.
     */
    public DocumentHeader readRecord(long offset, RecordStream stream) {
        DocumentHeader header = readHeader(offset, stream);
        if (header == null) {
            return null;
        }
        loadState(header);
        return header;
    }

    public void clearSaveState() {
        saveIfNeeded(false);
    }

    public void setAccessMode(int accessMode) {
        this.accessMode = accessMode;
    }

    public void setSourceFile(File file) {
        currentFile = file;
    }

    /**
     * Switches the journal on or off: while it is off, values written to the document's records
     * are not copied to the autosave journal. Callers read the state first (isBusy) and put it
     * back afterwards.
     */
    public void onAutoSave(boolean on) {
        this.autoSaveOn = on;
    }

    /** True while values written to the records go to the autosave journal. */
    public boolean isBusy() {
        return this.autoSaveOn;
    }

    /** Same as isBusy. */
    public boolean isLocked2() {
        return this.autoSaveOn;
    }

    /** Same as onAutoSave. */
    public void setSaveFlag(boolean on) {
        onAutoSave(on);
    }

    /** Same as isBusy. */
    public boolean isAutoSave() {
        return this.autoSaveOn;
    }

    /** Same as onAutoSave. */
    public void setAutoSave(boolean on) {
        onAutoSave(on);
    }

    /** Same as isBusy. */
    public boolean isSaveEnabled() {
        return this.autoSaveOn;
    }

    /** Same as onAutoSave. */
    public void setSaveEnabled(boolean on) {
        onAutoSave(on);
    }

    /** Same as isBusy. */
    public boolean isRecording() {
        return this.autoSaveOn;
    }

    /** Same as onAutoSave. */
    public void setRecording(boolean on) {
        onAutoSave(on);
    }

    /** Marks a save as running (true) or over (false). */
    private void setEnabled(boolean on) {
        this.saving = on;
    }

    public boolean trySave(DoorsDocument doors) {
        try {
            return save(doors, false);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Saves in place when the document has a writable home; otherwise, and for read-only
     * documents, hands over to saveAs. A save while more than one piece waits in deferred mode is
     * refused with w10847.
     */
    public boolean save(DoorsDocument doors, boolean a) throws IOException {
        if (this.document == null) {
            this.document = doors;
        }
        if (this.hasPendingSave() && this.pendingPieces > 1) {
            MessageDialog.showOnUiThread("w10847", this.backupPath == null ? "" : this.backupPath, "");
            return false;
        }
        if (accessMode != 2) {
            backupNeeded = false;
            ApplicationPane app = MainApp.getInstance().getApplicationPane();
            Workbook book = doors.getWorkBook();
            boolean isTableApp = (app != null && MainApp.getInstance().getAppType() == 0);
            int mode = accessMode;
            // Saving in place needs all of these: a state other than 0; for a document opened
            // normally (state 1, not new), autorecovery on or an extension outside
            // ConstantTable.reservedNames; a supported format for a new document; no browser cache
            // path; properties or a writable target; and no macro extension. Failing any sends the
            // document to saveAs.
            if (mode != 0 && (isNewDoc || mode != 1 || AppSettings.isAutoRecoveryEnabled()
                    || !containsName(ConstantTable.reservedNames, backupPath))
                    && (!isNewDoc || SheetObjectUtils.isSupportedFile(backupPath, 1))
                    && backupPath.indexOf("Temporary Internet Files") == -1
                    && (properties != null || FileFormatUtil.isWritableTarget(currentFile))
                    && !containsName(macroExtensions, backupPath)) {
                saveSkipped = false;
                if (isTableApp) {
                    boolean notifyEnabled = MainApp.getInstance().getMainControl().getSsMainControl().isNotifyEnabled();
                    MainApp.getInstance().getMainControl().getSsMainControl().setNotifyEnabled(false);
                    // A pane answering info 23 stops the save; the spreadsheet control's notify
                    // setting is put back first.
                    if (app.getApplicationInfo(23, null) != null) {
                        MainApp.getInstance().getMainControl().getSsMainControl().setNotifyEnabled(notifyEnabled);
                        return false;
                    }
                } else if (app != null && app.getApplicationInfo(23, null) != null) {
                    return false;
                }
                // A shared workbook first takes over the tracked-change sheet from the copy on
                // disk.
                if (doors.isShared() && accessMode != 0 && currentFile.exists()) {
                    DoorsDocument saved = openDocument(FileFormatUtil.getCanonicalPathOrEmpty(currentFile), true);
                    TrackChanges.copyTrackSheet(saved.getWorkBook(), doors.getWorkBook());
                    saved.dispose();
                    DocumentRegistry.refresh();
                }
                doors.setState(16384);

                // An unmodified document whose file exists and whose state 3 is 0 needs no write:
                // the result is true with saveSkipped set.
                boolean writable = doors.getState(3) == 0 && currentFile.exists();
                if (writable) {
                    if (!modifiedFlag) {
                        saveSkipped = true;
                        return true;
                    }
                    isTextFormat();
                }
                // An unmodified, non-new document whose path fails the compatibility check is
                // handed to saveAs (mode 4) later on the UI queue, and this save reports false.
                if (!modifiedFlag && !doors.getDocumentSaver().isNew()
                        && !FileFormatUtil.checkCompatibility(doors.getFilePath())) {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            MainApp.getInstance().getMainControl().fileMethods.saveAs(DocumentSaver.this.document, 4);
                        }
                    });
                    return false;
                }
                // A non-interactive saver still confirms with w60231; any answer other than 0
                // cancels.
                if (!interactive && MessageDialog.showOnUiThread("w60231", backupPath, "") != 0) {
                    return false;
                }
                MainApp.getInstance().getMainControl().getNavigation().notifyChange(doors, doors.getFilePath());
                if (EditUndoHelper.getUndoState() == 1 && AppSettings.isTelemetryAllowed() && doors.getWorkBook() != null) {
                    doors.getWorkBook().recalculateWholeBook(doors.getWorkBook());
                }
                // The save date is written as formatted text at (1, 6) of record 600001.
                doors.setCellValue(600001, 1, 6, DateFormat.getDateTimeInstance().format(new Date()));
                // With temp copies on, the current file is first copied to 'Backup of <name>.ebk'
                // in the same folder.
                if (AppSettings.isUseTemp()) {
                    String tmp = getCurrentFile().getName();
                    File bk = new File(getCurrentFile().getParent() + File.separator + "Backup of " + tmp + ".ebk");

                    writeTo(getCurrentFile(), bk, 0, -1L);
                }
                if (book != null && !book.checkReferedBookSaved()) {
                    return false;
                }
                saveIfNeeded(isNewDoc);
                boolean success;
                // A new document goes to the own format through saveToFile after any .bak1 copy is
                // committed; an opened one is written back by the importer's writeFile. App type 2
                // with a .txt path goes to saveAs.
                if (isNewDoc) {
                    dirtyFlag = true;
                    // With properties set, the document is only passed to toBytes or
                    // writeContents, and the save reports false.
                    if (properties != null && !properties.isEmpty()) {
                        toBytes(doors);
                        success = false;
                    } else {
                        commitTempFile(currentFile);
                        success = saveToFile(currentFile, doors);
                    }
                } else {
                    if (MainApp.getInstance().getAppType() == 2 && this.backupPath.endsWith(".txt")) {
                        return MainApp.getInstance().getMainControl().fileMethods.saveAs(doors);
                    }
                    if (properties != null && !properties.isEmpty()) {
                        MainApp.getInstance().getMainControl().fileMethods.writeContents(doors, doors.getFilePath(), defaultName);
                        success = false;
                    } else {
                        success = MainApp.getInstance().getMainControl().fileMethods.writeFile(doors, this.backupPath, defaultName);
                    }
                    if (backupNeeded) {
                        success = MainApp.getInstance().getMainControl().fileMethods.saveAs(doors, 8);
                    }
                }
                // Success stamps state 1, the file time and lastPath.
                if (success) {
                    fileFlag = !isNewDoc;
                    doors.setState(1);
                    lastFileModified = currentFile.lastModified();
                    textMode = true;
                    lastPath = backupPath;
                    if (isNewDoc) {
                        tempCommitted = AppSettings.isTempCleanOnExit();
                    }
                    return true;
                }
                return false;
            }
        }
        return MainApp.getInstance().getMainControl().fileMethods.saveAs(doors);
    }

	static {
		DocumentSaver.activeDocument = null;
		DocumentSaver.saveVersion = 1;
		DocumentSaver.idBuffer = new Vector<Integer>();
		DocumentSaver.offsetBuffer = new Vector<Long>();
		DocumentSaver.backupDir = StoragePaths.getPath(6);
		lock = new Object();
		skipIds = new int[] { 600002, 600011 };
	}


	/**
	 * Writes the whole document into recordStream in the own format and records where each section
	 * starts, for writeHeader and resetState. The order is fixed: header, body entries, tables,
	 * free-table and table sheets, normal sheets, sheet index, the skipIds tables, variables,
	 * external link; writeHeader then patches the header with those positions. silent skips
	 * recalculation and the linked-name check and stores FALSE at entry 18.
	 */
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
			// Mode 1 for a format not supported for saving stamps docVersion with the file's
			// modification time.
			this.docVersion = this.currentFile.lastModified();
		}

		// When dirtyFlag or pendingFlag is set, the current format version stays. Otherwise mode 1
		// switches it to 2 and mode 2 to 1, and the finally block restores it.
		final boolean keepVersion = this.dirtyFlag || this.pendingFlag;
		final boolean cleared = this.cleared;

		// Journaling is held off for the whole save; the old gate is restored at the end.
		this.cleared = false;
		this.normalizeSizes(doorsDocument, silent);
		this.protectedFlag = true;

		doorsDocument.setDirty(false);

		if (!silent && EditUndoHelper.getUndoState() == 1) {
			if (AppSettings.isTelemetryAllowed() && doorsDocument.getWorkBook() != null) {
				doorsDocument.getWorkBook().recalculateWholeBook(doorsDocument.getWorkBook());
			}
		}

		// An opened document saved under dirtyFlag with flag 1 set is first prepared by the
		// registry.
		if (this.accessMode != 0 && this.dirtyFlag && doorsDocument.getFlag(1) != 0) {
			DocumentRegistry.prepareSave(doorsDocument);
		}
		
		Delimiters.initTables();
		final int oldVersion = DocumentSaver.saveVersion;

		if (!keepVersion) {
			Delimiters.initTables();
			if (saveMode == 1) {
				DocumentSaver.saveVersion = 2;
			}
			else if (saveMode == 2) {
				DocumentSaver.saveVersion = 1;
			}
		}
		
		DocumentRegistry.beforeSave(doorsDocument);
		
		this.logConvert(doorsDocument, silent);
		
		// The section end and size start from their current values and are overwritten once the
		// new ones are measured.
		this.dataOffset = this.dataEnd;
		this.endIndex = this.dataSize;
		// The document's property string is saved here and put back at the end for every mode
		// other than 0.
		final String savedProperty = PropertyWriter.getProperty(doorsDocument);
		String[] names = null;

		try {
			this.fillSheetNames(doorsDocument, null);
			if (silent) {
				doorsDocument.setCellValue(600001, 1, 18, Boolean.valueOf(false));
			}
			recordStream.attachContext(doorsDocument);
			// The stream is emptied, so it starts with a fresh header in the current format
			// version.
			recordStream.setLength(0L);
			DocumentSaver.activeDocument = doorsDocument;
			if (this.checksum == null) {
				this.checksum = new DocumentHeader();
			}
			this.checksum.setVersion(DocumentSaver.saveVersion);
			this.checksum.writeHeader(recordStream);
			recordStream.reset();
			final long pos = recordStream.getLength();
			this.writeDocumentBody(doorsDocument, recordStream, pos, null, null, true);
			recordStream.reset();
			final long length = recordStream.getLength();
			// The id and offset buffers start empty, so writeVariables records only this save's
			// tables and sheets.
			DocumentSaver.idBuffer.clear();
			DocumentSaver.offsetBuffer.clear();
			this.writeTables(doorsDocument, recordStream);
			// A pending refresh writes record ConstantTable.ids[22][0] once, content first, and
			// clears the request.
			if (this.needsRefresh) {
				final DoorsRecord record = doorsDocument.getRecord(ConstantTable.ids[22][0]);
				this.writeTable(recordStream, record.getContent());
				this.writeTable(recordStream, record);
				this.needsRefresh = false;
			}
			recordStream.reset();
			final Workbook workbook = doorsDocument.getWorkBook();
			if (workbook != null) {
				this.writeSheets(recordStream, workbook.getFTSheetVector());
				this.writeSheets(recordStream, workbook.getTableSheetVector());
			}
			recordStream.reset();
			// Start of the normal sheets, the second section position handed to writeHeader.
			this.prevModifiedAlt = recordStream.getLength();
			if (workbook != null) {
				this.writeSheets(recordStream, workbook.getSheetVector());
			}
			recordStream.reset();
			this.writeSheetIndex(doorsDocument, recordStream);
			recordStream.reset();
			// Only for a dirty, non-silent save that is not already forced: the linked file names
			// are compared in order with the previous save, and a change that hasSmallFile
			// accepts sets forceSave and aborts this save.
			if (!silent && !this.forceSave && this.dirtyFlag) {
				names = Delimiters.getNames();
				int count = 0;
				if (names != null) {
					count = names.length;
				}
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
				if (count > 0 && !same && this.hasSmallFile(names)) {
					this.forceSave = true;
					return false;
				}
			}
			FontNameUtil.apply(doorsDocument);
			FormulaRefCounter.collectRefs(doorsDocument);
			this.syncNavigation(doorsDocument);
			Delimiters.registerImages(doorsDocument);
			// The tables that writeTables skipped are written here, after the sheets, the index
			// and the name check.
			for (int k = 0; k < DocumentSaver.skipIds.length; ++k) {
				final int id = DocumentSaver.skipIds[k];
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
			Delimiters.initTables();
			// With nothing written between them, prevCreatedAtAlt and lastTimeAlt hold the same
			// position: the start of the variables.
			this.prevCreatedAtAlt = recordStream.getLength();
			recordStream.reset();
			this.lastTimeAlt = recordStream.getLength();
			this.writeVariables(doorsDocument, recordStream);
			recordStream.reset();
			this.prevSavedAtAlt = recordStream.getLength();
			this.writeExternalLink(doorsDocument, recordStream);
			recordStream.reset();
			this.dataOffset = recordStream.getLength();
			// Length of the document data section alone, measured from where writeExternalLink
			// began to the end of the stream.
			this.endIndex = this.dataOffset - this.prevSavedAtAlt;
			// The five section starts go to writeHeader as tableElements 0 to 4, together with the
			// sheet-index offsets from writeSheetIndex.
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
			// The finally block restores the shared state in every outcome; dataEnd falls back to
			// dataOffset when no section end was known yet.
			this.setEnabled(false);
			if (!keepVersion) {
				Delimiters.closeStreams();
				DocumentSaver.saveVersion = oldVersion;
			}
			if (saveMode != 0) {
				PropertyWriter.setProperty(doorsDocument, savedProperty);
			}
			this.cleared = cleared;
			this.lastNames = names;
			if (this.dataEnd == 0L) {
				this.dataEnd = this.dataOffset;
			}
		}
	}

	/**
	 * Acts only after commitTempFile and only for input that detectFileType reports as 2. A byte
	 * array is converted by the cached format's toBytes. A File is passed to toBytes only when its
	 * folder is writable and the state is not read-only. Every File case returns null.
	 */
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
			type = FileFormatUtil.detectFileType((byte[])o);
		}

		if (type != 2) {
			return null;
		}
		
		final CacheFormat format = DocumentReader.open(o).readDocument();
		
		if (!isFile) {
			return format.toBytes(o);
		}
		
		final File file = (File)o;

		if (!file.exists()) {
			return null;
		}

		final String path = file.getPath();
		final File parentFile = file.getParentFile();
		
		if (!isWritable(parentFile) || this.accessMode == 2) {
			final int max = Math.max(path.lastIndexOf(File.separatorChar), path.lastIndexOf('/'));
			final String backupPath = String.valueOf(DocumentSaver.backupDir) + File.separatorChar + path.substring(max + 1) + ".bak1";
			new File(backupPath).exists();
			return null;
		}

		format.toBytes(file);

		return null;
	}

	/**
	 * UTF-8 bytes of text, with null stored as 'RESERVED'. A negative size returns the bytes as
	 * they are; otherwise they are cut or zero-padded to size, so 'abc' with size 5 gives a, b, c,
	 * 0, 0. bytesToString reads the result back.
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

	/**
	 * Reads a file in readDocument's layout and wraps the document in a clip item; an unreadable
	 * file gives null.
	 */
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

	/**
	 * Temp file name for the slot; slot -1 reuses the current counter once the counter is past 0.
	 */
	public static File fileForSlot(final int slot) {
		return createTempFile(slot, false);
	}

	/**
	 * The hidden companion of file ('.$' or '$' prefix, as with getBackupFile tag 4) when it
	 * exists, else null.
	 */
	public static File hiddenFileOf(final File file) {
		if (file != null && file.exists()) {
			final String prefix = (ThemeColors.dpiScaleX == 1) ? ".$" : "$";
			final String string = String.valueOf(file.getParent()) + File.separatorChar + prefix + file.getName();
			final File hidden = new File(String.valueOf(string) + "");
			if (hidden.exists()) {
				return hidden;
			}
		}
		return null;
	}

	/**
	 * Queues a value for flushPending under the key (high << 32) + low. A negative column is
	 * ignored, and null is stored as the lock marker. Example: row 3, column 7 gives 12884901895.
	 * A later value for the same cell replaces the earlier one, and table 600002 is queued ahead
	 * of all others.
	 */
	private void putRecord(final int id, final int high, final int low, final Object value) {
		if (low < 0) {
			return;
		}
		final long key = ((long)high << 32L) + low;
		final LongHashtable longHashtable = this.pendingValues.get(id);
		if (longHashtable == null) {
			final LongHashtable created = new LongHashtable();
			this.pendingValues.put(id, created);
			created.put(key, (value == null) ? DocumentSaver.lock : value);
			if (id == 600002) {
				this.pendingTables.insertElementAt(id, 0);
			}
			else {
				this.pendingTables.add(id);
			}
		}
		else {
			longHashtable.put(key, (value == null) ? DocumentSaver.lock : value);
		}
	}

	private void writeTrailer(final long offset, final RecordStream recordStream) throws IOException {
		// The same marker value is checked by readHeaderMagic; the long written after it (the document
		// version) is what that reader returns.
		recordStream.writeLong(17592186044415L);
		recordStream.writeLong(offset);
		recordStream.writeChar(40);
		recordStream.writeChar(31);
		recordStream.writeChar(82);
		recordStream.writeChar(19);
		recordStream.writeLong(1095199817727L);
		recordStream.reset();
	}

	/**
	 * Writes each table that has a non-negative id and is neither listed at (7, 15) of record
	 * 600001 nor among skipIds; writeSheetIndex writes the listed ones later. Kind 0 writes the
	 * record's content and then, falling into case 2, the record itself; kind 2 writes the record
	 * only; other kinds are skipped.
	 */
	private void writeTables(final DoorsDocument doorsDocument, final RecordStream recordStream) throws IOException {
		final int[] ids = doorsDocument.getSheetIds();
		final Object excluded = doorsDocument.getRecord(600001).getAttribute(7, 15);
		final int[] excludedIds = (excluded == null) ? null : ((int[])excluded);
		for (int i = 0; i < ids.length; ++i) {
			if (!containsInt(ids[i], excludedIds)) {
				final DoorsRecord record = doorsDocument.getRecord(ids[i]);
				if (ids[i] >= 0) {
					if (!containsInt(ids[i], DocumentSaver.skipIds)) {
						final int kind = record.getKind();
						switch (kind) {
							case 0: {
								this.writeTable(recordStream, record.getContent());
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
		if (doorsDocument == DocumentRegistry.getActiveBinder()) {
			return;
		}
		
		final boolean forEIOConvert = MainControl.forEIOConvert;
	}

	public static String toStoredName(final String name) {
		return getFileName(name, 0);
	}


	/**
	 * Writes the records listed at (7, 15) of record 600001, content then record, and keeps their
	 * ids and the stream offsets around them. Example: two records starting at 1000 and ending at
	 * 1500 and 1800 give offsets {1000, 1500, 1800}. Listed ids with no record are skipped, and
	 * their slots stay 0. With no list, the single offset is the current length.
	 */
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
						this.writeTable(recordStream, record.getContent());
						this.writeTable(recordStream, record);
						offsets[++n] = recordStream.getLength();
					}
				}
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

	/**
	 * Returns the long after the journal marker that writeTrailer writes, or -1 when the marker is
	 * missing or the file cannot be read.
	 */
	private long readHeaderMagic(final File file) {
		RecordStream recordStream = null;

		try {
			recordStream = new RecordStream(file, "r");
			final long longValue = recordStream.readLongValue();
			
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

	/**
	 * Post-load pass over every record: kind-1 records get their layers, charts and child shapes
	 * rebuilt, and kind-0 records in mode 1 or 3 get their floating layouts rescaled. The stream
	 * reader is flushed and the value caches cleared at the end.
	 */
	private static void finishDocument(final DoorsDocument doorsDocument) {
		final int[] ids = doorsDocument.getSheetIds();
		final int n = (ids == null) ? 0 : ids.length;

		for (int j = 0; j < n; ++j) {
			final DoorsRecord record = doorsDocument.getRecord(ids[j]);
			
			if (record != null) {
				if (record.getKind() == 1) {
					ShapeUtils2.refreshAllLayers(record);
					ChartUtils.refreshCharts(record, 49);
					ShapeUtils2.attachChildrenToParents(record);
				}
				else if (record.getKind() == 0 && (record.getMode() == 1 || record.getMode() == 3)) { // choice: the subkind is the record mode (getMode)
					TableHelper.rescaleFloatingLayouts(record, record.getContent());
				}
			}
		}

		StreamReader.instance.flush();
		ValueCache.clearCaches();
	}

    /**
     * 把整个文档写入文档
     */
    public static void writeDocument(RecordStream stream, DoorsDocument doc) throws IOException {
        int lastVersion = saveVersion;
        // Format version 2 holds for this write only; the finally block puts the old one back.
        saveVersion = 2;
        try {
            stream.attachContext(doc);
            // write header
            stream.writeLong(27021597764231177L);
            stream.writeChar(2);

            long offStart = stream.getLength();
            // placeholders for the two section lengths
            final int HDR_SIZE = 2;
            for (int h = 0; h < HDR_SIZE; h++) {
                stream.writeLong(-1);
            }

            /*****************************************************************************************************/
            /***************************create element index****************************/
            /*****************************************************************************************************/

            int[] elemKeys = null;
            // we need to write a index, which records the position index of every element
            Workbook workBook = doc.getWorkBook();
            if (workBook != null) {
                // drop unused data before the index is built
                workBook.clearUnusedData();
                // elements are sheets and emb
                Vector sheets = workBook.getSheetVector();
                Vector ftSheets = workBook.getFTSheetVector();
                Vector tableSheets = workBook.getTableSheetVector();
                int sheetSize = sheets == null ? 0 : sheets.size();
                int ftSheetSize = ftSheets == null ? 0 : ftSheets.size();
                int tableSheetSize = tableSheets == null ? 0 : tableSheets.size();
                int size = sheetSize + ftSheetSize + tableSheetSize;
                elemKeys = new int[size];
                int k = 0;
                for (int i = 0; i < sheetSize; i++, k++) {
                    elemKeys[k] = ((SheetView) sheets.get(i)).getSheetIndex();
                }
                for (int i = 0; i < ftSheetSize; i++, k++) {
                    elemKeys[k] = ((SheetView) ftSheets.get(i)).getSheetIndex();
                }

                for (int i = 0; i < tableSheetSize; i++, k++) {
                    elemKeys[k] = ((SheetView) tableSheets.get(i)).getSheetIndex();
                }
            } else {
                elemKeys = new int[0];
            }

            // index size
            int size = elemKeys.length;
            // The element index is a count followed by the sheet indexes in the order normal,
            // free-table, table sheets.
            stream.writeChar(size);
            // index elements
            for (int i = 0; i < size; i++) {
                stream.writeChar(elemKeys[i]);
            }

            // variables
            long start = stream.getLength();

            int[] keys = doc.getSheetIds();
            DoorsRecord vars;
            // write every table except the outline and style tables
            final int tbOutLine = ConstantTable.entries[20][0];
            final int tbStyle = ConstantTable.entries[6][0];
            int count = keys.length;

            for (int i = 0; i < count; i++) {
                if (keys[i] != tbOutLine && keys[i] != tbStyle) {
                    writeTable(stream, doc.getTable(keys[i]));
                }
            }

            /*****************************************************************************************************/
            /**************************************write elements***************************************************/
            /*****************************************************************************************************/

            if (workBook != null) {
                int size2;
                Vector sheets = workBook.getSheetVector();
                // write sheet
                if (sheets != null) {
                    size2 = sheets.size();
                    for (int i = 0; i < size2; i++) {
                        SheetView sheet = (SheetView) sheets.get(i);
                        if (sheet != null) {
                            writeSheet(stream, sheet);
                        }
                    }
                }
                //emb
                Vector embs = workBook.getTableSheetVector();
                if (embs != null) {
                    size2 = embs.size();
                    for (int i = 0; i < size2; i++) {
                        SheetView emb = (SheetView) embs.get(i);
                        if (emb != null) {
                            writeSheet(stream, emb);
                        }
                    }
                }

                //freetables
                Vector ftSheets = workBook.getFTSheetVector();
                if (ftSheets != null) {
                    size2 = ftSheets.size();
                    for (int i = 0; i < size2; i++) {
                        SheetView sheet = (SheetView) ftSheets.get(i);
                        if (sheet != null) {
                            writeSheet(stream, sheet);
                        }
                    }
                }
            }

            // offEnd marks the end of the elements; table 600002 and then the outline table
            // follow.
            long offEnd = stream.getLength();

            // table 600002
            vars = doc.getTable(600002);
            writeTable(stream, vars);

            keys = doc.getSheetIds();
            count = keys.length;
            int key;
            // the outline table is written last

            vars = null;
            for (int i = 0; i < count; i++) {
                key = keys[i];

                if (key == tbOutLine) {
                    vars = doc.getTable(keys[i]);
                    break;
                }
            }

            if (vars != null) {
                writeTable(stream, vars);
                Delimiters.reset();
            }

            long end = stream.getLength();

            // write position

            stream.skipTo(offStart);
            // Both lengths are measured from the start of the variables: start 120, offEnd 5000
            // and end 6400 give 4880 and 6280.
            stream.writeLong(offEnd - start);
            stream.writeLong(end - start);

            stream.skipTo(end);
        } finally {
            saveVersion = lastVersion;
        }
    }

    /**
     * Reads the records between start and end into the document.
     */
    private void writeRange(RecordStream stream, DoorsDocument doc, long start, long end) {
        writeRecords(stream, doc, start, end, true, 1);
        DocumentRegistry.update(doc);
    }

    /**
     * Despite its name, reads records from start until end into doc; a dirty stream starts at the
     * header's data offset instead. Type 6 reads whole records; other types read cells with the
     * running sheet, row and column. Cell-attribute records apply for types 1 to 4 and 6, not 5.
     * Element records fill the table of their id, first resized by a -65536 header. Non-IO errors
     * are logged and reading resumes at the next chunk marker; an IOException ends the read as an
     * unchecked exception.
     */
    private void writeRecords(RecordStream stream, DoorsDocument doc, long start, long end, boolean testFlag, int type) {
        try {
            if (checksum == null) {
                checksum = new DocumentHeader();
            }

            stream.seek(stream.dirty ? checksum.getDataOffset() : start);

            Object o;
            SheetView sheet = null;
            long pos = start;
            DoorsRecord vars = null;
            int index = 0, col = 0, last = 0, count = 0, lastEnd = -1;

            while (pos < end) {
                try {
                    if (type == 6) {
                        o = stream.readRecord(doc, 1);
                    } else {
                        o = stream.readCellAt(sheet, index, col, last);
                    }
                } catch (Throwable t) {
                    if (t instanceof IOException) {
                        throw t;
                    }
                    // skip the damaged record and go on with the next one
                    ErrorLog.logException(t);
                    stream.findChunkMarker(1);
                    pos = stream.getPosition();

                    if (pos >= end) {
                        break;
                    }

                    continue;
                }

                if (type == 2 || type == 3 || type == 4 || type == 1 || type == 6) {
                    if (o instanceof CellRange) {
                        CellRange cellRange = (CellRange) o;
                        index = cellRange.sheetIndex;
                        col = cellRange.startRow;
                        last = cellRange.startColumn;
                        prevTemplate = cellRange.range;

                        if (lastEnd != index) {
                            sheet = doc.getSheetView(index);
                            lastEnd = index;
                        }

                        // Positions are 1-based in the file; only those in range are applied, one
                        // lower.
                        if (sheet != null && col >= 0 && col <= 1048576 && last >= 0 && last <= 16384) {
                            sheet.setAttribute(col - 1, last - 1, prevTemplate);
                        }
                    }
                }

                if (o instanceof ElementHeader) {
                    ElementHeader element = (ElementHeader) o;

                    if (vars == null || vars.getSheetIndex() != element.tableId) {
                        vars = doc.obtainTable(element.tableId);

                        if (element.flags == -65536 && vars != null) {
                            vars.resizeRows(((Integer) element.value).intValue());
                        }
                    }

                    if (vars != null && element.flags >= 0 && element.length >= 0) {
                        vars.setCell(element.flags, element.length, element.value, 2);
                    }

                    if (count == 0 && testFlag && element.tableId == 0 && element.flags == 0 && element.length == 20) {
                        count = 1;
                    }
                }

                // A type-6 read from offset 40, as in a journal replay, applies any checker record
                // it meets.
                if (type == 6 && o instanceof Checker && start == 40) {
                    templateCell2 = (Checker) o;
                    templateCell2.apply();
                }

                pos = stream.getPosition();

                if (pos >= end) {
                    break;
                }
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Patches the header placeholders with the positions measured during the save. The fields sit
     * at fixed steps after posDocHeader: with posDocHeader 200, the four section starts go to 363,
     * 390, 417 and 444, and the sheet-index offsets to 467; for three offsets, the combined list
     * of section starts and offsets goes to 518. The size of the section from the external link
     * onward is written near the start, and a 1 at the trailer position. An IOException warns with
     * w10727.
     */
    private void writeHeader(RecordStream stream, DoorsDocument document, long posDocHeader, long[] tableElements, long[] elemsFt) {
        final int size = elemsFt.length;

        // positions of the header fields that are patched below
        long posTable1 = 95L + posDocHeader + 16L + 8L + 17L + 19L + 8L;
        long posTable2 = posTable1 + 19L + 8L;
        long posTable3 = posTable2 + 19L + 8L;
        long posTable4 = posTable3 + 19L + 8L;
        long posElemsFt = posTable4 + 19L - 4L + 8L;
        long posAllElems = 19L + posElemsFt + size * 8 + 4L + 4L;

        long[] elemsFt2 = new long[size];

        for (int i = 0; i < size; i++) {
            elemsFt2[i] = elemsFt[i];
        }

        int tableSize = tableElements.length;
        int size2 = size + tableSize;
        long[] l = new long[size2];

        for (int i = 0; i < size2; i++) {
            if (i < tableSize) {
                l[i] = tableElements[i];
            } else {
                l[i] = elemsFt2[i - tableSize];
            }
        }

        try {
            long offset = stream.getLength();
            stream.skipTo(DocumentHeader.getExtendedHeaderSize());
            stream.writeChar((int) posDocHeader);
            stream.writeChar((int) (offset - tableElements[4]));
            stream.skipTo(posTable1);
            stream.writeLong(tableElements[1]);
            stream.skipTo(posTable2);
            stream.writeLong(tableElements[2]);
            stream.skipTo(posTable3);
            stream.writeLong(tableElements[3]);
            stream.skipTo(posTable4);
            stream.writeLong(tableElements[4]);
            stream.skipTo(posElemsFt);

            ObjectSerializer.instance.writeArray(elemsFt2, stream, null);
            stream.reset();

            stream.skipTo(posAllElems);
            ObjectSerializer.instance.writeArray(l, stream, null);
            stream.reset();

            stream.skipTo(DocumentHeader.getTrailerSize());
            stream.writeChar(1);

        } catch (IOException e) {
            MessageDialog.showOnUiThread("w10727", toStoredName(document.getDocName()), "");
            ErrorLog.logException(e);
        }
    }

    private static void writeTable(RecordStream stream, DoorsRecord table) throws IOException {
        writeTableRows(stream, table, -1);
    }

    /**
     * Writes one table. Its id and start offset go into the shared buffers, then a record with
     * flags -65536 carrying the last row index, then every non-null value row by row, with columns
     * from the highest down. Example: a row with values in columns 0 and 3 writes column 3 first.
     * A null table writes nothing.
     */
    private static void writeTableRows(RecordStream out, DoorsRecord table, int sheetId) throws IOException {
        if (table == null) {
            return;
        }

        int maxY, maxX, x, y;
        Object value;

        maxY = table.getMaxRow();

        if (sheetId == -1) {
            sheetId = table.getSheetIndex();
        }

        idBuffer.add(sheetId);
        offsetBuffer.add(out.getLength());

        // the first record carries the last row index
        ElementHeader el = new ElementHeader();
        el.set(sheetId, -65536, -65536, ConstantPool.internInteger(maxY));
        out.writeRecord(el, (byte) 3);

        for (y = 0; y <= maxY; y++) {
            maxX = table.getMaxColumn(y);

            for (x = maxX; x >= 0; x--) {
                value = table.getValue(y, x);

                if (value == null) {
                    continue;
                }

                el.set(sheetId, y, x, value);
                out.writeRecord(el, (byte) 3);
            }
        }

        out.reset();
    }

    /**
     * Writes a sheet's cell attributes. Each non-empty cell within 1048576 rows and 16384 columns
     * becomes one of these: a block record (flags 125, type 4) when findMergeRange finds a run of
     * 3 or more; a short record of part 13 when it shares its attribute object with the cell to
     * its left, or part 14 with the cell above; or a full record (type 1) with 1-based row, column
     * and attribute. Cells inside an already written block are skipped.
     */
    private static void writeSheet(RecordStream out, SheetView sheet) throws IOException {
        int id = sheet.getSheetIndex();
        // remember the sheet's id and its offset in the stream
        idBuffer.add(id);
        offsetBuffer.add(out.getLength());

        CellRange el = new CellRange();
        if (!sheet.isTemporary()) {
            sheet.getModel().clearDirty();
        }
        Hashtable<CellAttribute, ae[]> margin = new Hashtable<CellAttribute, ae[]>();
        CellIterator<CellAttribute> it = sheet.getForwardCells();

        while (it.hasNext()) {
            CellAttribute template = it.next();

            if (template.isEmpty()) {
                continue;
            }

            int row = it.currentRowIndex();
            int col = it.currentColIndex();

            if (row > 1048575 || col > 16383) {
                continue;
            }

            if (containsCell(margin, row, col, template)) {
                continue;
            }

            ae r = findMergeRange(row, col, template, sheet, margin);

            if (r != null) {
                el.sheetIndex = sheet.getSheetIndex();
                el.startRow = (int) r.b() + 1;
                el.startColumn = (int) r.a() + 1;
                el.endRow = el.startRow + (int) r.c() - 1;
                el.endColumn = el.startColumn + (int) r.d() - 1;
                el.range = template;
                out.writeRecordFlags(el, (byte) 125, (byte) 4);
                addMergeRecord(template, margin, r);

                continue;
            }

            // same attribute as the cell on the left (13) or above (14)
            int part = 0;
            CellAttribute subRun = (CellAttribute) sheet.getAttribute(row, col - 1);
            CellAttribute subRun2 = null;

            if (subRun != null && template == subRun) {
                part = 13;
                el.startRow = row + 1;
                el.startColumn = col + 1;
                el.endColumn = col;
            } else {
                subRun2 = (CellAttribute) sheet.getAttribute(row - 1, col);

                if (subRun2 != null && template == subRun2) {
                    part = 14;
                    el.startRow = row + 1;
                    el.startColumn = col + 1;
                    el.endRow = row;
                } else {
                    el.setValues(id, row + 1, col + 1, template);
                    out.writeRecord(el, (byte) 1);

                    continue;
                }
            }

            out.writeRecord(el, (byte) part);
        }

        margin.clear();
    }

    /**
     * Each sheet's table of values is written before its attributes.
     */
    private void writeSheets(RecordStream out, Vector<SheetView> sheets) throws IOException {
        if (sheets == null) {
            return;
        }

        int i, size = sheets.size();
        SheetView sheet;

        for (i = 0; i < size; i++) {
            sheet = sheets.get(i);

            if (sheet != null) {
                writeTable(out, sheet.getDoors());
                writeSheet(out, sheet);
            }
        }
    }

    /**
     * Appends the block to the attribute's array, growing it by one copy each time.
     */
    private static void addMergeRecord(CellAttribute template, Hashtable<CellAttribute, ae[]> map, ae r) {
        ae[] subRuns = map.get(template);

        if (subRuns == null) {
            subRuns = new ae[1];
            subRuns[0] = r;
            map.put(template, subRuns);
        } else {
            ae[] subRuns2 = new ae[subRuns.length + 1];
            System.arraycopy(subRuns, 0, subRuns2, 0, subRuns.length);
            subRuns2[subRuns.length] = r;
            map.put(template, subRuns2);
        }
    }

    /**
     * Rebuilds keyIds and keyNames, the type ids the document uses and their names. With
     * defaultSheet set and sheets present, the library's first default is added. The ids come from
     * the style ids of items or, without items, from the document's link cells, and are named by
     * mapTypeName.
     */
    private void collectKeys(Workbook workBook, boolean defaultSheet, int[] items) {
        int[] keys;
        IntObjectMap temp = new IntObjectMap();
        Object[][] template;
        String name;

        if (defaultSheet && workBook != null && workBook.getSheetVector().size() > 0) {
            keys = LibraryDefaults.keys;
            temp.put(keys[0], LibraryDefaults.names[0]);
        }

        int i, keyInt;
        int count = items == null ? 0 : items.length;

        if (count > 0) {
            for (i = count - 1; i >= 0; i--) {
                keyInt = this.document.getTable(items[i]).resolveStyleId();
                name = (String) temp.get(keyInt);

                if (name != null) {
                    continue;
                }

                name = mapTypeName(keyInt);
                temp.put(keyInt, name);
            }
        } else {
            template = document.getCells();
            count = template == null ? 0 : template.length;
            for (i = 0; i < count; i++) {
                keyInt = ((int[]) template[i][0])[1];
                name = (String) temp.get(keyInt);

                if (name != null) {
                    continue;
                }

                name = mapTypeName(keyInt);

                if (name != null) {
                    temp.put(keyInt, name);
                }
            }
        }

        // Previous entries are kept only when mapTypeName has no name for the id and keyNames
        // holds one at the same index.
        count = keyIds == null ? 0 : keyIds.length;

        for (i = 0; i < count; i++) {
            name = (String) temp.get(keyIds[i]);

            if (name != null) {
                continue;
            }

            name = mapTypeName(keyIds[i]);

            if (name != null) {
                continue;
            }

            if (keyNames != null && keyNames.length > i) {
                temp.put(keyIds[i], keyNames[i]);
            }
        }

        // The collected map replaces both arrays, so keyIds and keyNames always end up the
        // same length and aligned.
        keys = temp.keys();
        count = keys.length;
        keyIds = new int[count];
        keyNames = new String[count];

        for (i = 0; i < count; i++) {
            keyIds[i] = keys[i];
            keyNames[i] = (String) temp.get(keys[i]);
        }

        temp.clear();
    }

    /**
     * Replays a backup or journal file from offset 'what' into the document with type 6; a .bak
     * name marks the document as a recovered backup. Errors are logged, and the library set is
     * advanced only after a read without an IOException.
     */
    private void loadFile(File file, long what, boolean bEmb, boolean serVerPara) {
        long end = file.length();

        String fileName = FileFormatUtil.getFileName(file);

        if (fileName.toLowerCase().endsWith(".bak")) {
            document.setBackup(true);
            document.setRecovered(true);
        }

        RecordStream in = null;

        try {
            in = new RecordStream(file, "r");

            in.setHeader(flagsA, blockSize, endOffset);

            in.attachContext(document);

            writeRecords(in, document, what, end, bEmb, 6);

            in.close();
            in = null;

            if (document.getWorkBook() != null) {
                document.getWorkBook().getLibSet().advance();
            }
        } catch (IOException ioe) {
            ErrorLog.logException(ioe);
        } finally {

            if (in != null) {
                try {
                    in.close();
                } catch (IOException ioe) {
                    ErrorLog.logException(ioe);
                }
            }

        }
    }

    /**
     * Appends the file's bytes to out in 8192-byte pieces until its length is reached or a read
     * returns nothing; a 20000-byte file goes as 8192, 8192 and 3616. A path that is not a file
     * writes nothing.
     */
    public static void copyFileTo(File tempfile, RecordStream out) throws IOException {
        if (!tempfile.isFile()) {
            return;
        }

        byte[] buffer = new byte[8192];

        long len = tempfile.length(), length = 0;

        out.reset();

        RecordStream in = new RecordStream(tempfile, "r");

        int max;
        while (true) {
            synchronized (buffer) {
                long remain = len - length;

                max = in.readBytes(buffer, 0, remain >= 8192L ? 8192 : (int) remain);
                if (max <= 0) {
                    break;
                }
                length += max;
                out.writeBytes(buffer, 0, max);
            }
            if (length >= len) {
                break;
            }
        }

        in.close();
    }

    private boolean containsId(int id, int[] items) {
        int i, total;

        if (items == null) {
            return false;
        }

        for (i = 0, total = items.length; i < total; i++) {
            if (id == items[i]) {
                return true;
            }
        }

        return false;
    }

    /**
     * Stores the ids and offsets collected by writeTableRows and writeSheet at entries 24 and 25
     * of row 1 in record 600001, clears the buffers and stamps entry 30 with the version. It then
     * writes row 1's entries from 0 up to its max column. When the last written entry is not a
     * Long, a fixed Long goes after it as an end marker.
     */
    private boolean writeVariables(DoorsDocument doc, RecordStream out) throws IOException {
        int[] sIds;
        int i, total, k;

        total = idBuffer.size();
        sIds = new int[total];

        for (k = 0; k < total; k++) {
            sIds[k] = idBuffer.get(k);
        }

        total = offsetBuffer.size();

        long[] offsets = new long[total];

        for (k = 0; k < total; k++) {
            offsets[k] = offsetBuffer.get(k);
        }
        DoorsRecord vars = doc.getTable(600001);
        vars.putValue(1, 24, sIds);
        vars.putValue(1, 25, offsets);

        idBuffer.clear();
        offsetBuffer.clear();
        // 增加版本号
        vars.putValue(1, 30, SystemConfig.getVersion());
        if (vars != null) {
            int count = vars.getMaxColumn(1);
            ElementHeader el = new ElementHeader();

            for (i = 0; i < count; i++) {
                el.set(600001, 1, i, doc.getValue(600001, 1, i));
                out.writeRecord(el, (byte) 3);
            }

            // end marker
            if (!(doc.getValue(600001, 1, count - 1) instanceof Long)) {
                el.set(600001, 1, count, new Long(-2158126927774613504L));
                out.writeRecord(el, (byte) 3);
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Cuts targetFile at targetStart and transfers sourceEnd bytes, counted from sourceStart of
     * sourceFile, forcing them to disk; any exception gives false.
     */
    private boolean copyChannelRange(File sourceFile, long sourceStart, long sourceEnd, File targetFile, long targetStart) {
        try {
            RecordStream in = new RecordStream(sourceFile, "r");
            FileChannel source = in.getFile().getChannel();
            RecordStream out = new RecordStream(targetFile, "rw");
            FileChannel target = out.getFile().getChannel();
            out.truncate(targetStart);
            source.transferTo(sourceStart, sourceEnd, target);
            target.force(true);
            in.close();
            out.close();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    // ---- small helpers that the save and open code above calls

    /** The file being saved or opened. */
    public File getCurrentFile() {
        return this.currentFile;
    }

    /** Path of the file being saved or opened; the last saved path when there is none. */
    public String getCurrentPath() {
        return this.currentFile != null ? this.currentFile.getPath() : this.savedPath;
    }

    private boolean containsInt(int value, int[] values) {
        return containsId(value, values);
    }

    private static long currentTimestamp() {
        return System.currentTimeMillis();
    }

    /** The version stamp a document gets when it is saved or opened now. */
    private static long currentVersion() {
        return currentTimestamp();
    }

    /** The save time kept in the header of a stored document (see readFileDate). */
    private static long readStoredTimestamp(File file) {
        return readFileDate(file);
    }

    /** The name a document takes from the path it is saved to (see toStoredName). */
    private static String toDocumentName(String path) {
        return toStoredName(path);
    }

    /** True for a name in the application's own format (see isEioName). */
    private static boolean isNativeFormat(String name) {
        return name != null && isEioName(name);
    }

    /** Forgets the journal; a path names the file the next journal is kept for. */
    private void resetJournal(String path) {
        this.journal = null;
        this.journalFile = null;
        this.altFile = path == null ? null : new File(path);
    }

    /** Deletes the temporary files made for this document and forgets them. */
    private void cleanupTempFiles() {
        for (int i = this.tempFiles.size() - 1; i >= 0; i--) {
            File file = this.tempFiles.get(i);
            if (file != null && file.exists()) {
                FileFormatUtil.releaseFile(file);
                file.delete();
            }
        }
        this.tempFiles.clear();
    }

    /** Finishes a save to target (see onFileSaved). */
    private void onSaved(DoorsDocument doc, File target) {
        onFileSaved(doc, target.getPath());
    }

    /**
     * Points the cipher's key file at the path given; a relative path is taken from the folder of
     * the document's file.
     */
    private void resolvePath(String keyPath) {
        if (keyPath == null || this.keys == null) {
            return;
        }
        File key = new File(keyPath);
        if (!key.isAbsolute() && this.currentFile != null && this.currentFile.getParentFile() != null) {
            key = new File(this.currentFile.getParentFile(), keyPath);
        }
        this.keys.setKeyFilePath(key.getPath());
    }

    /** Clears the value caches of the codec before a save, so that the save reads fresh values. */
    private void clearCaches() {
        ValueCache.clearCaches();
    }

    /** A silent saver (setSilent) asks nothing, so it skips the prompt. */
    private boolean skipsPrompt() {
        return this.silent;
    }

    /** True when the backup is older than the file it backs up, so it holds no newer data. */
    private boolean isOutdated(File backup) {
        // choice: the backup is compared by modification time with the document's file
        return this.currentFile != null && this.currentFile.exists()
                && backup.lastModified() < this.currentFile.lastModified();
    }

    /** True while values wait in deferred mode to be written. */
    private boolean hasPendingSave() {
        return this.deferred;
    }

    /** True when a backup file exists at the path. */
    private boolean isBackupUsable(String path) {
        return path != null && new File(path).isFile();
    }

    /** Saves the document now (see trySave). */
    private void performSave() {
        if (this.document != null) {
            trySave(this.document);
        }
    }

    /** True while a save goes out in more than one piece. */
    private boolean isPartialSave() {
        return this.pendingPieces > 0;
    }

    /** True for a name in the application's own template format, .eit (see isEitFile). */
    private static boolean isTemplateFormat(String name) {
        return isEitFile(name);
    }

    int getPageCount() {
        return this.pageCount;
    }

    void setPageCount(int count) {
        this.pageCount = count;
    }

    /** True when nothing is waiting to be saved. */
    boolean isSaved() {
        return !dirty;
    }

    /**
     * Gives a checked throwable back as an unchecked one to throw; errors and unchecked exceptions
     * are thrown as they are.
     */
    private static RuntimeException rethrow(Throwable t) {
        if (t instanceof RuntimeException) {
            return (RuntimeException) t;
        }
        if (t instanceof Error) {
            throw (Error) t;
        }
        return new IllegalStateException(t);
    }

    /** Marks the document as saved to its current file (save state 4), with nothing waiting. */
    public void markSaved() {
        this.accessMode = 4;
        this.dirty = false;
    }

    /** Sets the write password (encodingName; see promptPassword and getEncodingHash). */
    public void setEncoding(String encoding) {
        this.encodingName = encoding;
    }

    /** Sets the open password (content); the cipher key is made from it on the next save or open. */
    public void setContentAndCache(String text) {
        this.content = text;
    }

    /** True once a save of the document has begun (the flag the save sets, see protectedFlag). */
    public boolean isProtected() {
        return protectedFlag;
    }

    /*
     * Whether the document is a wrapper file (DoorsDocument.setWrapperFile: the PPT reader sets it
     * for compound file flags 2); only set, kept as read.
     */
    private boolean wrapperFile;

    /** Sets whether the document is a wrapper file. */
    public void setWrapperFile(boolean wrapper) {
        this.wrapperFile = wrapper;
    }

    /**
     * Takes the document's preview picture as the thumbnail that header entry 45 is written from:
     * the PNG file CellTextUtil.savePreviewImage writes and records as attribute 246, when the
     * document keeps a preview (getPreviewCount). Without one, the thumbnail read from the file's
     * header (loadState) stays.
     */
    private void createThumbnail() {
        DoorsDocument doc = this.document;
        if (doc == null || doc.getPreviewCount() <= 0) {
            return;
        }
        Object ref = doc.getCellValue(0, 0, 246);
        if (!(ref instanceof emo.doors.codec.FileRef)) {
            return;
        }
        File file = ((emo.doors.codec.FileRef) ref).getFile();
        if (file == null || !file.isFile()) {
            return;
        }
        try {
            this.thumbnail = java.nio.file.Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            ErrorLog.logException(e);
        }
    }

    /**
     * Drops the temporary copy (".bak1") an earlier open left in the backup directory, releasing
     * its handle first, before openDocument makes a new one (as saveAs and commitTempFile drop it).
     */
    private void closeOldState() {
        File old = this.backupFile2;
        if (old != null) {
            FileFormatUtil.releaseFile(old);
            old.delete();
            this.backupFile2 = null;
        }
    }
}
