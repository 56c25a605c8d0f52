package emo.autosave;

import com.android.a.a.ae;
import emo.commonkit.FileFormatUtil;
import emo.data.model.base.ConstantTable;
import app.doors.Document2;
import app.doors.DoorsDocument;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import emo.doors.buffer.BufferPool;
import emo.doors.settings.AppSettings;
import emo.crypt.Md5Hasher;
import emo.crypt.Rc4Stream;
import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import emo.interfaces.model.Workbook;
import emo.i.view.ViewController;
import emo.main.ApplicationPane;
import emo.main.MainApp;
import emo.main.MainControl;
import emo.main.MainTool;
import emo.presentation.view.PresentationView;
import emo.system.Alerts;
import emo.system.StoragePaths;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Random;
import java.util.Vector;

public class DocumentSaver implements Runnable {

   private static boolean busy;
   private static File tempFile;
   private static String tempFileName = "SampleSuite \u4e34\u65f6 .eio";
   private static Random random;
   private static int nextId = 1;
   public static int lastMode;
   public static DoorsDocument currentDocument;
   public static boolean globalSaving;
   public static boolean globalCancelled;
   private static Vector<Integer> pendingIds = new Vector<>();
   private static Vector<Long> pendingOffsets = new Vector<>();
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
   private RecordStream tempStream;
   private File tempStoreFile;
   private File backupFile;
   private File swapFile;
   private File lockFile;
   private File outputFile;
   private Object source;
   private long headerOffset;
   private long bodyOffset;
   private long indexOffset;
   private long endOffset;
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
   private int passwordState = 0;
   protected Vector<File> tempFiles = new Vector<>();
   public Vector<File> backupFiles = new Vector<>();
   private long headerVersion = 8201L;
   private long lastSavedPos = -1L;
   private long lastReadPos = -1L;
   private boolean showDialog = true;
   private boolean promptOnError = true;
   private boolean hasEmbedded = false;
   private String appName = "";
   private byte[] extraData = null;
   private Properties properties = null;
   private boolean deleteOnExit = true;
   private boolean useCustomTemp = AppSettings.isUseCustomTemp();
   private DoorsDocument document;

   public DocumentSaver() {
   }

   public DocumentSaver(DoorsDocument document) {
      this();
      this.document = document;
   }

   private static void ensureBackupDir() {
      File dir = FileFormatUtil.getCanonicalFileOrSelf(backupDirPath);
      if (!dir.exists()) {
         dir.mkdirs();
      }

   }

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
      return this.isLocked(this.document) ? flags | 2 : flags;
   }

   private byte[] getEncodingHash() {
      return this.encodingName != null && this.encodingName.length() > 0 ? Md5Hasher.hashString(this.encodingName) : null;
   }

   private byte[] getKeyBytes() {
      return this.docTitle != null && this.docTitle.length() > 0 ? Md5Hasher.hashString(this.docTitle) : this.defaultKey;
   }

   private byte[] getCipherKey() throws FileNotFoundException {
      if (this.content != null && this.content.length() > 0) {
         CipherConfig config = this.cipherConfig;
         if (config != null) {
            resolvePath(config.getKeyPath());
            if (this.cipherConfig.isNone() || this.cipherConfig.isLocalType()) {
               return Md5Hasher.hashString(this.content);
            }

            if (this.cipherConfig.isDiskType()) {
               return CipherConfig.digest(this.cipherConfig.readKeyBytes());
            }
         }
      }

      return null;
   }

   private long[] getVersionTags() {
      if (this.document.getWorkBook() != null && this.document.getWorkBook().isSSWorkBook()) {
         return new long[]{3L};
      } else {
         return null;
      }
   }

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

   private void initTempStorage() throws IOException {
      if (this.useTempStore) {
         if (AppSettings.isTempEncrypted()) {
            this.tempStoreFile = this.getBackupFile(1, this.document);
            this.tempStream = new RecordStream(this.tempStoreFile, "rw");
            this.tempStream.closed = true;
            this.tempStoreOpen = true;
            if (this.tempStream.getFileLength() > 0L) {
               this.tempStream.setLength(0L);
            }

            this.writeTrailer(this.trailerOffset, this.tempStream);
            this.tempStream.attachContext(this.document);
         } else {
            this.tempStoreOpen = false;
         }
      }

      this.createThumbnail();
   }

   private boolean isDataEmpty() {
      return this.dataBytes == null;
   }

   private boolean canSaveNow() {
      return true;
   }

   private boolean promptPassword() {
      if (this.storedPasswordHash == null) {
         return true;
      } else {
         while(true) {
            String hint = this.passwordHint == null ? "" : this.passwordHint;
            MessageDialog dialog = new MessageDialog(MainTool.getContext(), true, this.getCurrentPath(), hint);
            dialog.show();
            int result = dialog.getStyle();
            if (result == 0) {
               return false;
            }

            if (result == 2) {
               this.passwordState = 2;
               return true;
            }

            String pwd = dialog.getTitle();
            if (pwd != null && this.matchesStored(pwd, this.storedPasswordHash)) {
               this.encodingName = pwd;
               return true;
            }

            Alerts.showOnUiThread("e10053");
         }
      }
   }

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

   private static ae findMergeRange(int rowIndex, int colIndex, CellAttribute cell, SheetView sheet, Hashtable<CellAttribute, ae[]> mergeCache) {
      if (cell != null && rowIndex >= 0 && colIndex >= 0) {
         boolean mismatch = false;

         int height;
         for(height = 1; cell == sheet.getAttribute(rowIndex + height, colIndex); ++height) {
         }

         int width;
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
      DocumentSaver saver = doc.getSaver();
      saver.onAutoSave(false);
      saver.headerVersion = headerValue & 4294967295L;
      stream.setHeader(headerValue, headerValue, headerValue);
      stream.attachContext(doc);
      long base = stream.getPosition();
      if (recordOffsets[0] >= 0L) {
         // Offsets come in start/end pairs relative to the body position.
         for(int pair = 0; pair < offsetCount / 2; ++pair) {
            int first = pair * 2;
            readRecords(doc, stream, recordOffsets[first] + base, recordOffsets[first + 1] + base);
         }

         notifyDoorsSaved(doc);
         doc.getComponent(ConstantTable.VALUES[20][0]).dispose();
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
}
