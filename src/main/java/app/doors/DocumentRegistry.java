/*
 * Keeps the static, application-wide bookkeeping of open DoorsDocument binders: the list of open
 * binders, the active, temporary, clone, null and empty binders, and a path-to-id table that gives
 * a path the same id each time it is opened. The open and create methods build Document2
 * instances, register them in the open list and make them active, while findBinder, findBinderById
 * and findBindersByPath look them up by path, id or file name. importBinderEx copies sheet records
 * and the workbook from one binder into another. While it runs, it keeps a sorted list of (source
 * id, target id) pairs in a static field and uses that list to remap references. Property methods
 * stamp row 1 of the record with id 600001, and a long tail of short methods delegates to the
 * members above under the names their callers use.
 */
package app.doors;

import emo.autosave.DocumentSaver;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.wp.model.WPDocument;
import emo.doors.settings.AppSettings;
import emo.doors.settings.PropertyWriter;
import emo.interfacekit.table.TableUtils;
import emo.main.FileHelper;
import emo.main.MainApp;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.model.ElementFactory;
import emo.commonkit.ConstantPool;
import emo.commonkit.ReflectionHelper;
import emo.commonkit.ShapeUtils2;
import emo.style.ImageHolder;
import emo.system.SheetObjectUtils;
import emo.system.StoragePaths;
import emo.system.link.paste.PasteLink;
import emo.ss.layout.SheetLayoutUtil;
import emo.ss.i.render.PreviewRenderer;
import emo.doors.codec.Delimiters;
import app.shape.edit.LayoutHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class DocumentRegistry
{
  /**
   * Interleaved (source sheet id, target sheet id) pairs, kept ascending by source id. The list
   * exists only while importBinderEx runs, and mapSheetId falls back to the given id whenever it
   * is null.
   */
  private static ArrayList<Integer> sheetIdPairs = null;
  /**
   * The binder that getActiveBinder returns. The open methods, setActive and resetImports replace
   * it, and clearAll disposes it.
   */
  private static DoorsDocument activeBinder = null;
  /**
   * Set by newNamedBinder, createTempSheet, createPreviewSheet and setTempBinder, and not kept in
   * openBinders. getTempBinder drops it once its file path is null.
   */
  private static DoorsDocument tempBinder = null;
  /**
   * Set true when a temp or preview binder became the active one because no binder was active.
   */
  private static boolean activeSet = false;
  /**
   * Created on demand by getNullBinder with id Integer.MIN_VALUE, which findBinderById maps to it.
   */
  private static DoorsDocument globalBinder = null;
  /**
   * findBinder searches these only for paths that start with "cloneBinder", and matches such a
   * path exactly. clearAll disposes them, while disposeAll only empties the list.
   */
  private static Vector<DoorsDocument> cloneBinders = new Vector();
  protected static Hashtable<Integer, DoorsRecord> sheetsById = new Hashtable();
  /**
   * Registered binders in the order they were added. addOpenBinder does not check for duplicates,
   * so the same path can appear twice, and refresh removes null slots.
   */
  private static Vector<DoorsDocument> openBinders = new Vector(1, 1);
  /**
   * Low bits of the next clip binder id. createClipBinder ORs it with 0x10000000, so
   * getVisibleBinders leaves clip binders out.
   */
  private static int clipCounter = 0;
  /**
   * Created on demand by getEmptyBinder, apart from the null binder, although both get id
   * Integer.MIN_VALUE.
   */
  private static DoorsDocument emptyBinder = null;
  /**
   * Maps a path to its binder id, so a path opened again gets back the id it had. clearAll empties
   * the map but nextBinderId keeps counting, so a cleared path later gets a new id.
   */
  private static Hashtable<String, Integer> binderIds = new Hashtable();
  public static transient boolean transientFlag = false;
  /**
   * Ids waiting for a path. assignBinderId takes one before anything else and moves it into
   * binderIds.
   */
  private static Hashtable<String, Integer> pendingIds = null;
  /**
   * Returned by getCurrentBinder and cleared by clearCurrent.
   */
  private static DoorsDocument currentBinder = null;
  private static int nextBinderId = 0;
  /**
   * These four arrays start null and ensureDefaults fills them from the default tables.
   * loadColumnDefaults replaces one only with a longer stored array, and saveColumnDefaults writes
   * them back.
   */
  static int[] colWidths = null;
  static int[] rowHeights = null;
  static int[] cellDefaults = null;
  static int[] rowDefaults = null;
  /**
   * Set by createBinderFromArray and setBusy, and cleared by resetImports, endBatch and setBusy.
   * isBusy reports it.
   */
  static boolean importing = false;
  /** True while a document is being saved. */
  public static boolean saving = false;
  /**
   * Two-element arrays {previously active binder, binder created from an id array}, from which
   * resetImports restores the earlier active binder.
   */
  static ArrayList<Object> pendingImports = null;
  static boolean hasPendingImport = false;
  /**
   * One-shot permission: queueImport does nothing while it is false, and sets it back to false
   * after adding a pair.
   */
  static boolean canQueueImport = false;
  /**
   * Dropped by resetImports once no import is pending.
   */
  static ArrayList<String> recentPaths = null;
  /**
   * Maps a path to its document. register and setTempBinder fill it, and removeNamedBinder empties
   * it one name at a time.
   */
  private static Hashtable<String, DoorsDocument> binderByName = new Hashtable();
  /**
   * Backs getSheet, getSheetValue and the setSheet methods.
   */
  private static BinderCache sheetCache = new BinderCache();
  /**
   * The attribute type codes whose sets may hold references, in column order (the last has the
   * highest key index).
   */
  // choice: all the attribute types (AttributeTable.sparseTypeCodes); types without sets hold no refs
  static final int[] refTypeCodes = AttributeTable.sparseTypeCodes;
  
  /**
   * Same as importBinderEx with the last flag false.
   */
  public static int importBinder(DoorsDocument source, DoorsDocument target, int sheetType, int ctrlSheetId, boolean keepContent, String savePath)
  {
    return importBinderEx(source, target, sheetType, ctrlSheetId, keepContent, savePath, false);
  }
  
  /**
   * Copies the records of source into target, either all of them or only those of one style type,
   * and also its workbook. Returns the target index of the copied record with the largest source
   * id. Returns -1 when an argument is null, when the source workbook cannot recover its data, or
   * when no record was copied; a workbook-only import also returns -1.
   */
  public static int importBinderEx(DoorsDocument source, DoorsDocument target, int sheetType, int ctrlSheetId, boolean keepContent, String savePath, boolean reserved)
  {
    // A null binder ends the call before sheetIdPairs or auto-save is touched.
    if ((source == null) || (target == null)) {
      return -1;
    }
    Workbook sourceBook = source.getWorkBook();
    // The source workbook must recover its data first; on failure nothing has been created in the
    // target.
    if ((sourceBook != null) && 
      (!sourceBook.recoverData(true))) {
      return -1;
    }
    // Only part of the rule for dropping hidden sheets: they are removed further down when this
    // holds and the source saver's retry count is also non-zero.
    boolean skipHidden = (target.getZoom() != 1) || (source.getDocumentSaver().getRetryCount() != 1);
    // Read before any record is created. It later decides whether the control sheet id comes from
    // the target workbook, whether a .imp copy of the source file is written, and whether row 6 of
    // record 600001 is rewritten.
    boolean hasCells = target.hasCells();
    if (!hasCells) {
      source.getDocumentSaver().getRetryCount();
    }
    DocumentSaver targetSaver = target.getDocumentSaver();
    // Kept because auto-save is switched off for the copy and switched back on with this value
    // after the links are restored.
    boolean wasBusy = targetSaver.isBusy();
    Vector<DoorsRecord> records = source.getUnsavedSheets();
    // A null record list counts as zero records, so only the workbook can be imported.
    int recordCount = records == null ? 0 : records.size();
    Vector visibleSheets = null;
    Vector<SheetView> sheets = null;
    if (sourceBook != null)
    {
      sheets = sourceBook.getSheetVector();
      if ((sheets != null) && (sheets.size() > 0)) {
        // A clone, so that hidden sheets can be dropped without changing the workbook's own
        // vector.
        visibleSheets = (Vector)sourceBook.getSheetVector().clone();
      }
    }
    // A new list for each import. mapSheetId reads it while the copy runs and finds null again
    // afterwards.
    sheetIdPairs = new ArrayList();
    int importedCount = 0;
    for (int j = 0; j < recordCount; j++)
    {
      DoorsRecord sourceRecord = records.get(j);
      int sourceId = sourceRecord.getSheetIndex();
      int type = sourceRecord.resolveStyleId();
      // A sheetType of -1 takes every record; any other value takes only records whose style id
      // equals it.
      if ((sheetType == -1) || (type == sheetType))
      {
        DoorsRecord targetRecord = target.createSheet(type);
        int targetId = targetRecord.getSheetIndex();
        // keep the (source id, target id) pairs sorted by source id
        int index = toInsertIndex(binarySearchPairs(sheetIdPairs, sourceRecord.getSheetIndex()));
        // Each copied record counts as one and the workbook import counts as one more; a total of
        // zero makes the call return -1.
        importedCount++;
        sheetIdPairs.add(index, Integer.valueOf(sourceRecord.getSheetIndex()));
        sheetIdPairs.add(index + 1, Integer.valueOf(targetRecord.getSheetIndex()));
        // The source's link map holds text under the sheet id written as a string, and an entry is
        // copied to the target under the new id. A type 1 record also carries a second entry under
        // its id followed by "01", so with source 7 and target 12 the key "701" is copied to
        // "1201".
        Hashtable sourceTexts = ((Document2)source).getLinkMap(false);
        if (sourceTexts != null)
        {
          Hashtable targetTexts = ((Document2)target).getLinkMap(true);
          String text = (String)sourceTexts.get(String.valueOf(sourceId));
          if (text != null) {
            targetTexts.put(String.valueOf(targetId), text);
          }
          if (type == 1)
          {
            String extraText = (String)sourceTexts.get(sourceId + "01");
            if (extraText != null) {
              targetTexts.put(targetId + "01", extraText);
            }
          }
        }
      }
    }
    Workbook targetBook = target.getWorkBook();
    if ((targetBook != null) && (!hasCells)) {
      // For a target without cells, the ctrlSheetId argument is replaced by the target workbook's
      // own control sheet id.
      ctrlSheetId = targetBook.getCtrlSheetID();
    }
    // Writes a copy of the source file into the real-time save folder, named with the target's
    // base name plus the first number whose file has zero length. File.length is 0 for a missing
    // file, so with doc0.imp filled and doc1.imp absent the copy goes to doc1.imp.
    if ((!hasCells) && (targetSaver.isDirtyFlagSet()) && (wasBusy))
    {
      String sourcePath = source.getFilePath();
      File sourceFile = new File(sourcePath);
      String baseName = target.getBaseName();
      File importFile = new File(DocumentSaver.realTimeSaveDir + File.separatorChar + baseName + 0 + ".imp");
      int suffix = 0;
      while (importFile.length() > 0L) {
        importFile = new File(DocumentSaver.realTimeSaveDir + File.separatorChar + baseName + ++suffix + ".imp");
      }
      DocumentSaver.writeTo(sourceFile, importFile, 0, -1L);
    }
    // Auto-save stays off while records and the workbook are copied.
    targetSaver.onAutoSave(false);
    int[] newIds = null;
    // The workbook is imported for sheetType 0 or -1, or when the source has FT or table sheet
    // vectors.
    if ((sourceBook != null) && ((sheetType == 0) || (sheetType == -1) || (sourceBook.getFTSheetVector() != null) || (sourceBook.getTableSheetVector() != null)))
    {
      // A target without a workbook gets one built by reflection from the class name, with the
      // target as the constructor argument.
      if (targetBook == null)
      {
        Object[] args = new Object[1];
        args[0] = target;
        targetBook = (Workbook)ReflectionHelper.createInstanceWithArgs("emo.sheet.WorkBook", args);
      }
      // Hidden sheets are removed from the clone by object. The loop reads the workbook's own
      // vector by index, so removals do not shift the sheets still to be checked.
      if ((skipHidden) && (source.getDocumentSaver().getRetryCount() != 0))
      {
        int count = visibleSheets == null ? 0 : visibleSheets.size();
        for (int k = 0; k < count; k++)
        {
          SheetView sheet = sheets.get(k);
          if (sheet.isHidden()) {
            visibleSheets.remove(sheet);
          }
        }
      }
      if ((visibleSheets != null) && (visibleSheets.size() > 0))
      {
        // When sheets were dropped, only the rest are imported; otherwise the workbook's full
        // vector is. newIds receives the workbook's id table, which remapSheetIds,
        // changeOtherAppID, restoreLinks and updateDateSource4Import use later.
        if (visibleSheets.size() != sheets.size()) {
          newIds = sourceBook.importBook(visibleSheets, targetBook, ctrlSheetId);
        } else {
          newIds = sourceBook.importBook(sourceBook.getSheetVector(), targetBook, ctrlSheetId);
        }
        if (savePath != null) {
          targetBook.setLastSavePath(savePath);
        }
        // The workbook counts as one imported item, so a workbook-only import does not return at
        // the zero check.
        importedCount++;
      }
    }
    int pairCount = sheetIdPairs.size();
    int lastId = -1;
    // Second pass over the target records created above, two slots per pair, in ascending order of
    // source id; it fills those records with the source contents.
    for (int m = 0; m < pairCount; m += 2)
    {
      DoorsRecord sourceRecord = source.getSheetById(sheetIdPairs.get(m).intValue());
      int type = sourceRecord.resolveStyleId();
      DoorsRecord sourcePaired = sourceRecord.getRelatedSheet();
      DoorsRecord targetRecord = target.getSheetById(sheetIdPairs.get(m + 1).intValue());
      // For type 1 and 3 records whose source is a DelegatingDoorsObject, the target record is
      // marked modified.
      if (((type == 1) || (type == 3)) && ((sourceRecord instanceof DelegatingDoorsObject))) {
        ((DelegatingDoorsObject)targetRecord).modified = true;
      }
      DoorsRecord targetPaired = targetRecord.getRelatedSheet();
      // The related sheet is cloned before the record itself, each into the index of its own
      // target counterpart.
      sourcePaired.cloneInto(targetPaired.getSheetIndex(), target);
      sourceRecord.cloneInto(targetRecord.getSheetIndex(), target);
      // The record's name becomes savePath, which may be null.
      targetRecord.setName(savePath);
      // Unless keepContent is set, cell (0,0) is cleared. Cell (0,249) always receives the source
      // path, which reloadSheet later clears in the reopened source.
      if (!keepContent) {
        targetRecord.setValue(0, 0, (Object)null);
      }
      targetRecord.setValue(0, 249, source.getFilePath());
      ShapeUtils2.refreshAllLayers(targetPaired);
      if ((type == 1) || (type == 3))
      {
        ElementFactory.copyParagraphAttr(sourceRecord, targetRecord);
        // A word-processing document bound to the source record is moved over: it is unregistered
        // from the source, pointed at the target record, registered for that record, and its
        // tables are cleared.
        WPDocument wpDocument = (WPDocument) ContentTypeUtil.getManager().getDocFowWP(sourceRecord);
        if (wpDocument != null)
        {
          ContentTypeUtil.getManager().unregisterdocSheetForWP(sourceRecord);
          wpDocument.changeSheet(targetRecord);
          ContentTypeUtil.getManager().registerdocSheetForWP(wpDocument, targetRecord);
          TableUtils.clearTables(wpDocument);
        }
        targetRecord.setReadOnly(sourceRecord.isReadOnly());
        // A type 3 record copied into a target of zoom 0 switches the target to kind 1.
        if ((type == 3) && (target.getZoom() == 0)) {
          target.setKind(1);
        }
      }
      else if (type == 2)
      {
        ElementFactory.copyParagraphAttr(sourceRecord, targetRecord);
      }
      // Overwritten for each pair, so the result is the target index of the pair with the largest
      // source id, not of the record created last.
      lastId = targetRecord.getSheetIndex();
    }
    int idCount = sheetIdPairs.size();
    int[] pairIds;
    // The pairs are copied into an int array in the same interleaved, sorted layout that
    // binarySearchInts expects.
    if (idCount > 0)
    {
      pairIds = new int[idCount];
      int index = 0;
      while (index < idCount)
      {
        pairIds[index] = sheetIdPairs.get(index).intValue();
        index++;
      }
      remapSheetIds(source, target, newIds, pairIds);
      Workbook book = target.getWorkBook();
      if (book != null) {
        book.changeOtherAppID(newIds, pairIds);
      }
    }
    else
    {
      pairIds = null;
    }
    // Cleared before any return, so mapSheetId stops remapping once the import is over.
    sheetIdPairs.clear();
    sheetIdPairs = null;
    if (importedCount == 0) {
      return -1;
    }
    // Links and data sources are moved using both id tables; pairIds is null when no record was
    // copied.
    PasteLink.restoreLinks(source, target, newIds, pairIds);
    ContentTypeUtil.getManager().updateDateSource4Import(source, target, newIds, pairIds);
    if (targetBook != null)
    {
      Vector<SheetView> targetSheets = targetBook.getSheetVector();
      // The book name is switched from the source path to the target path only when the target
      // workbook has no sheets.
      if ((targetSheets == null) || (targetSheets.size() == 0)) {
        targetBook.changeBookName(source.getFilePath(), target.getFilePath());
      }
    }
    // Auto-save returns to the state it had before the call.
    targetSaver.onAutoSave(wasBusy);
    // When the target had no cells and its dirty flag is set, each cell of row 6 in record 600001
    // is written back with its own value, from the last column down.
    if ((!hasCells) && (targetSaver.isDirtyFlagSet()))
    {
      DoorsRecord infoRecord = target.getSheetById(600001);
      for (int n = infoRecord.rowLength(6) - 1; n >= 0; n--) {
        infoRecord.setValue(6, n, infoRecord.fetchCell(6, n));
      }
    }
    return lastId;
  }
  
  // binary search over the even (key) slots of a pair list; returns the slot or -(pair insertion point + 1)
  private static final int binarySearchPairs(ArrayList pairs, int key)
  {
    int i = 0;
    // The bounds count pairs, not slots: a list of 6 entries searches pairs 0 to 2.
    int j = pairs.size() / 2 - 1;
    while (i <= j)
    {
      // Addition binds tighter than the shift, so this is (i + j) / 2 for the non-negative bounds
      // used here.
      int k = i + j >> 1;
      // Slot of the pair's key; the pair's value sits in slot m + 1.
      int m = k * 2;
      int n = ((Integer)pairs.get(m)).intValue();
      if (n < key) {
        i = k + 1;
      } else if (n > key) {
        j = k - 1;
      } else {
        return m;
      }
    }
    // When the key is not found, returns -(insertion pair + 1): inserting before pair 0 gives -1,
    // and inserting after the last of three pairs gives -4.
    return -(i + 1);
  }
  
  /**
   * The same search as binarySearchPairs, over an int array of ascending key, value pairs;
   * remapSheetIds uses it on the record and workbook id tables.
   */
  private static final int binarySearchInts(int[] pairs, int key)
  {
    int i = 0;
    int j = pairs.length / 2 - 1;
    while (i <= j)
    {
      int k = i + j >> 1;
      int m = k * 2;
      int n = pairs[m];
      if (n < key) {
        i = k + 1;
      } else if (n > key) {
        j = k - 1;
      } else {
        return m;
      }
    }
    return -(i + 1);
  }
  
  /**
   * Looks the path up in this order. A null or empty path gives the active binder, and a path
   * starting with "cloneBinder" is matched exactly among the clone binders. Otherwise the stored
   * name is compared with every open binder and then with the temp binder, by whole path and
   * ignoring case. Returns null when nothing matches.
   */
  public static synchronized DoorsDocument findBinder(String path)
  {
    if ((path == null) || (path.length() == 0)) {
      return getActiveBinder();
    }
    path = path.trim();
    DoorsDocument document;
    int i;
    if (path.startsWith("cloneBinder")) {
      for (i = 0; i < cloneBinders.size(); i++)
      {
        document = cloneBinders.get(i);
        if (document.getFilePath().equals(path)) {
          return document;
        }
      }
    }
    // Both sides pass through toStoredName, so stored names are compared rather than the raw
    // paths.
    path = DocumentSaver.toStoredName(path);
    int size = openBinders.size();
    String storedName;
    for (i = 0; i < size; i++)
    {
      document = openBinders.get(i);
      // Null slots in the open list are skipped.
      if (document != null)
      {
        storedName = DocumentSaver.toStoredName(document.getFilePath());
        if ((storedName != null) && (pathMatches(path, storedName, false))) {
          return document;
        }
      }
    }
    // getTempBinder also drops a temp binder whose path has become null.
    document = getTempBinder();
    if (document != null)
    {
      storedName = DocumentSaver.toStoredName(document.getFilePath());
      if ((storedName != null) && (pathMatches(path, storedName, false))) {
        return document;
      }
    }
    return null;
  }
  
  /**
   * Opens and registers the binder with the flag false.
   */
  public static DoorsDocument openBinder(String path, int kind)
  {
    return openBinderFlag(path, kind, false);
  }
  
  /**
   * The registered, non-detached form of openBinderEx.
   */
  public static DoorsDocument openBinderFlag(String path, int kind, boolean flag)
  {
    return openBinderEx(path, kind, flag, false);
  }
  
  /**
   * Builds a Document2 for the path and kind. A detached one is returned unregistered, not active
   * and with its default id. Otherwise the new document is appended to the open list, made active
   * and given the path's lasting id.
   */
  public static DoorsDocument openBinderEx(String path, int kind, boolean flag, boolean detached)
  {
    if (detached)
    {
      DoorsDocument document = new Document2(path, kind, -1, flag);
      document.setLoaded(false);
      return document;
    }
    activeBinder = new Document2(path, kind, -1, flag);
    // Appended even when a binder of the same path is already open; findBinder then returns the
    // earlier one.
    addOpenBinder(activeBinder);
    if (path != null)
    {
      // A known path reuses its id, while a new path takes nextBinderId, so the first two new
      // paths get ids 0 and 1. A null path leaves the document's default id.
      Object bookNo = binderIds.get(path);
      if ((bookNo instanceof Integer))
      {
        activeBinder.setId(((Integer)bookNo).intValue());
      }
      else
      {
        binderIds.put(path, Integer.valueOf(nextBinderId));
        activeBinder.setId(nextBinderId++);
      }
    }
    activeBinder.setLoaded(false);
    return activeBinder;
  }
  
  /**
   * Builds the active binder from an id array and a saver, and remembers the previously active
   * binder so that resetImports can make it active again.
   */
  public static DoorsDocument createBinderFromArray(int[] ids, boolean modified, DocumentSaver saver)
  {
    importing = true;
    DoorsDocument previous = activeBinder;
    activeBinder = new Document2(ids, saver);
    addOpenBinder(activeBinder);
    ((Document2)activeBinder).modified = modified;
    // Set even when queueImport adds nothing because canQueueImport is false.
    hasPendingImport = true;
    queueImport(previous, activeBinder);
    return activeBinder;
  }
  
  /**
   * Synchronized access to the shared cache, which creates the record on first use.
   */
  public static synchronized DoorsRecord getSheet(int id)
  {
    return sheetCache.getOrCreateSheet(id);
  }
  
  /**
   * Reopens the document named by the record's tag and returns its record whose id is held in cell
   * (0,248). Returns null when the record, that cell, the tag or the document is missing.
   */
  public static DoorsRecord reloadSheet(DoorsRecord record)
  {
    if (record == null) {
      return null;
    }
    // Cell (0,248) must hold an Integer, since it is cast below.
    Object sourceId = record.fetchCell(0, 248);
    String tag = record.getTag();
    if ((sourceId == null) || (tag == null)) {
      return null;
    }
    DoorsDocument document = DocumentSaver.openDocument(tag, false);
    if (document == null) {
      return null;
    }
    DoorsRecord sourceRecord = document.getSheetById(((Integer)sourceId).intValue());
    if (sourceRecord != null) {
      // Clears the cell in which importBinderEx stored the source path.
      sourceRecord.setValue(0, 249, (Object)null);
    }
    // The temp binder left behind by opening the document is forgotten.
    clearTempBinder();
    return sourceRecord;
  }
  
  /**
   * A text record of type 1; detached keeps it out of the registry.
   */
  public static DoorsRecord openSheet(String path, boolean detached)
  {
    return openSheetInternal(path, 1, detached);
  }
  
  public static Object getSheetValue(int sheet, int row, int column)
  {
    return getSheetCache().getValue(sheet, row, column);
  }
  
  /**
   * Disposes every binder the registry holds and empties its tables. nextBinderId is not reset, so
   * paths opened later get fresh ids.
   */
  public static void clearAll()
  {
    if (sheetIdPairs != null)
    {
      sheetIdPairs.clear();
      sheetIdPairs = null;
    }
    DoorsDocument document;
    int size;
    if (cloneBinders != null)
    {
      size = cloneBinders.size();
      for (int j = 0; j < size; j++)
      {
        document = cloneBinders.get(j);
        if (document != null) {
          document.dispose();
        }
      }
      cloneBinders.clear();
    }
    if (openBinders != null)
    {
      size = openBinders.size();
      for (int j = 0; j < size; j++)
      {
        document = openBinders.get(j);
        if (document != null) {
          document.dispose();
        }
      }
      openBinders.clear();
    }
    if (binderIds != null) {
      binderIds.clear();
    }
    if (activeBinder != null)
    {
      activeBinder.dispose();
      activeBinder = null;
    }
    if (tempBinder != null)
    {
      tempBinder.dispose();
      tempBinder = null;
    }
    if (globalBinder != null)
    {
      globalBinder.dispose();
      globalBinder = null;
    }
    if (emptyBinder != null)
    {
      emptyBinder.dispose();
      emptyBinder = null;
    }
  }
  
  public static void setSheetInt(int sheet, int row, int column, int value)
  {
    getSheetCache().setValue(sheet, row, column, value);
  }
  
  public static void setSheetObject(int sheet, int row, int column, Object value)
  {
    getSheetCache().setObject(sheet, row, column, value);
  }
  
  public static void setSheetFlag(int sheet, int row, int column, boolean value)
  {
    getSheetCache().setBoolean(sheet, row, column, value);
  }
  
  public static void saveBinder(DoorsDocument document, int kind, String path, boolean finish, int mode)
  {
    // The save-requested flag is raised even when the document is null.
    DocumentSaver.saveRequested = true;
    if (document == null) {
      return;
    }
    // Mode 1 opens change recording on the document's workbook, which must therefore exist, and
    // marks the document loaded.
    if (mode == 1)
    {
      beginChangeRecord(document);
      document.setLoaded(true);
    }
    // finishBinder only fills missing default properties, whereas initBinderDefaults also resets
    // the author fields.
    if (finish) {
      finishBinder(document);
    } else {
      initBinderDefaults(document);
    }
    document.getDocumentSaver().trySave(document); // choice: the binder is committed by saving it through its saver
  }
  
  /**
   * Records the pair {previous, created} at most once per previous binder, and only while
   * canQueueImport is set. It then clears that flag, so one permission allows one entry.
   */
  private static void queueImport(DoorsDocument previous, DoorsDocument created)
  {
    if (!canQueueImport) {
      return;
    }
    hasPendingImport = true;
    if (pendingImports == null) {
      pendingImports = new ArrayList();
    }
    int size = pendingImports.size();
    for (int j = 0; j < size; j++) {
      // A previous binder already listed keeps its first entry, and the permission stays set.
      if (((DoorsDocument[])pendingImports.get(j))[0] == previous) {
        return;
      }
    }
    pendingImports.add(new DoorsDocument[] { previous, created });
    canQueueImport = false;
  }
  
  /**
   * Column 0 of each source reference row holds an int array: slot 2 is a record id, slot 3 a
   * workbook id, and slots 4 and 5 are carried along. Target references to the copied record that
   * have no workbook id of their own take the mapped workbook id and slots 4 and 5 of the source.
   * With recordIds [4,20] and bookIds [2,9], a source {..,..,4,2,a,b} turns each target
   * {..,..,20,0,..} into {..,..,20,9,a,b}.
   */
  private static final void remapSheetIds(DoorsDocument source, DoorsDocument target, int[] bookIds, int[] recordIds)
  {
    // A null workbook id table, as when no workbook was imported, leaves every reference as it is.
    if (bookIds == null) {
      return;
    }
    Object[][] references = source.getCells();
    Object[][] dependents = target.getCells();
    if ((references == null) || (references.length <= 0)) {
      return;
    }
    for (int i = references.length; i-- > 0;)
    {
      int[] reference = (int[])references[i][0];
      int j = binarySearchInts(recordIds, reference[2]);
      int k;
      if (j >= 0)
      {
        k = recordIds[(j + 1)];
        // Only references that name a workbook, with slot 3 above zero, are carried over.
        if (reference[3] > 0) {
          for (int m = dependents.length; m-- > 0;)
          {
            int[] localReference = (int[])dependents[m][0];
            if ((localReference[2] == k) && (localReference[3] <= 0))
            {
              int n = binarySearchInts(bookIds, reference[3]);
              // An unknown workbook id leaves the target reference unchanged.
              if (n >= 0)
              {
                localReference[3] = bookIds[(n + 1)];
                localReference[4] = reference[4];
                localReference[5] = reference[5];
              }
            }
          }
        }
      }
    }
  }
  
  /**
   * Fills row 1 of record 600001 for a new document. Column 4 gets a fixed title, 5 and 6 the same
   * current time, and 18 false, and setBinderInfo sets the author fields. Column 2 gets the save
   * count 1, 3 gets zero, 17 an empty string, 16 false, and 30 a fixed tag.
   */
  public static void initBinderProps(DoorsDocument document, boolean flag)
  {
    document.setDoorValue(600001, 1, 4, "星海套件 文件");
    long now = System.currentTimeMillis();
    document.setDoorValue(600001, 1, 5, Long.valueOf(now));
    document.setDoorValue(600001, 1, 18, Boolean.valueOf(false));
    document.setDoorValue(600001, 1, 6, Long.valueOf(now));
    setBinderInfo(document);
    document.setDoorValue(600001, 1, 2, ConstantPool.integerOne);
    document.setDoorValue(600001, 1, 3, ConstantPool.longZero);
    document.setDoorValue(600001, 1, 17, "");
    document.setDoorValue(600001, 1, 16, Boolean.FALSE);
    document.setDoorValue(600001, 1, 30, "EIO2006");
    document.setLastModified(System.currentTimeMillis());
  }
  
  /**
   * Re-initializes the active binder, if there is one.
   */
  public static void flushActive(boolean flag)
  {
    if (activeBinder != null) {
      ((Document2)activeBinder).initialize();
    }
  }
  
  /**
   * Replaces, in place, each 32702 in the array with 96. loadColumnDefaults applies it to the
   * stored row array before keeping it.
   */
  private static void replaceBadCodes(int[] codes)
  {
    if (codes == null) {
      return;
    }
    for (int i = codes.length - 1; i >= 0; i--) {
      if (codes[i] == 32702) {
        codes[i] = 96;
      }
    }
  }
  
  /**
   * Returns true only when the document was in the open list. The document itself is not disposed
   * here; closeBinder does that.
   */
  public static boolean removeBinder(DoorsDocument document)
  {
    if ((document != null) && (openBinders != null) && (openBinders.remove(document)))
    {
      // Any further open binders matching the same path are removed and disposed one by one, until
      // findBinder returns none or returns the temp binder.
      String str = document.getFilePath();
      for (;;)
      {
        document = findBinder(str);
        if ((document == null) || (document == tempBinder)) {
          break;
        }
        openBinders.remove(document);
        document.dispose();
      }
      return true;
    }
    return false;
  }
  
  // compares whole paths, or only the file names when compareNames is set
  private static boolean pathMatches(String path, String other, boolean compareNames)
  {
    // Forward slashes become the platform separator on both sides.
    path = path.replace('/', File.separatorChar);
    other = other.replace('/', File.separatorChar);
    int pathStart = 0;
    int pathEnd;
    int otherStart = 0;
    int otherEnd;
    if (!compareNames)
    {
      // Whole-path mode compares the full strings.
      pathEnd = path.length() - 1;
      otherEnd = other.length() - 1;
    }
    else
    {
      // Name mode starts after the last separator of each side.
      pathStart = path.lastIndexOf(File.separator);
      pathStart = pathStart < 0 ? 0 : pathStart + 1;
      otherStart = other.lastIndexOf(File.separator);
      otherStart = otherStart < 0 ? 0 : otherStart + 1;
      int pathDot = path.lastIndexOf('.');
      pathEnd = path.length() - 1;
      otherEnd = other.lastIndexOf('.');
      // The other name loses its extension only when path has no dot and the other has a dot past
      // index 0. So "report" matches "/x/Report.txt", while "a.doc" is compared with the whole
      // name "A.doc".
      if ((pathDot >= 0) || (otherEnd <= 0)) {
        otherEnd = other.length();
      }
      otherEnd--;
    }
    int length = pathEnd - pathStart + 1;
    int otherLength = otherEnd - otherStart + 1;
    // Equal lengths are compared ignoring case; different lengths never match.
    if (length == otherLength) {
      return(path.regionMatches(true, pathStart, other, otherStart, length));
    }
    return false;
  }
  
  public static DoorsDocument getActiveBinder()
  {
    return activeBinder;
  }
  
  private static final DocumentRegistry instance = new DocumentRegistry();
  
  /** The registry, for callers that reach the active documents through an instance. */
  public static DocumentRegistry getInstance()
  {
    return instance;
  }
  
  /** The smallest rectangle that holds all the points, null when there are none. */
  public static com.android.a.a.d.p.b computeBounds(com.android.a.a.d.n[] points)
  {
    com.android.a.a.d.p.b bounds = null;
    if (points != null)
    {
      for (int i = 0; i < points.length; i++)
      {
        // Null entries are skipped. The first non-null point seeds the result, and each later one
        // is added to it.
        if (points[i] == null) {
          continue;
        }
        if (bounds == null) {
          bounds = new com.android.a.a.d.p.b(points[i].getX(), points[i].getY(), 0, 0);
        } else {
          bounds.add(points[i]);
        }
      }
    }
    return bounds;
  }
  
  /** The workbook of the active binder, null when no binder is active. */
  public Workbook getActiveWorkbook()
  {
    DoorsDocument binder = getActiveBinder();
    return binder != null ? binder.getWorkBook() : null;
  }
  
  /**
   * Looks an id up among the open binders, then in the temp binder. Integer.MIN_VALUE gives the
   * null binder, which is created if needed.
   */
  public static DoorsDocument findBinderById(int id)
  {
    if (id == -2147483648) {
      return getNullBinder();
    }
    DoorsDocument result = null;
    if ((openBinders != null) && (openBinders.size() != 0))
    {
      int size = openBinders.size();
      for (int j = 0; j < size; j++)
      {
        boolean wantCopy = false;
        int maskedId = id;
        // The 0x20000000 bit asks for the document's copy. The mask keeps the low 28 bits, so
        // 0x20000003 matches the binder with id 3 and returns its getCopy.
        if ((id & 0x20000000) != 0)
        {
          wantCopy = true;
          maskedId = id & 0xFFFFFFF;
        }
        DoorsDocument document = openBinders.get(j);
        if (maskedId == document.getId())
        {
          if (wantCopy) {
            return document.getCopy();
          }
          return document;
        }
      }
      // The temp binder is compared with the unmasked id, and only when the open list is not
      // empty.
      if ((tempBinder != null) && (tempBinder.getId() == id)) {
        result = tempBinder;
      }
    }
    return result;
  }
  
  /**
   * Creates a temp binder with id 0x40000000 and keeps it out of the open list. When no binder is
   * active, it also becomes the active binder and takes the path's lasting id.
   */
  public static DoorsDocument newNamedBinder(String path, int kind)
  {
    tempBinder = new Document2(path, kind, 1073741824, false);
    if (activeBinder == null)
    {
      activeBinder = tempBinder;
      if (path != null)
      {
        Object bookNo = binderIds.get(path);
        if ((bookNo instanceof Integer))
        {
          activeBinder.setId(((Integer)bookNo).intValue());
        }
        else
        {
          binderIds.put(path, Integer.valueOf(nextBinderId));
          activeBinder.setId(nextBinderId++);
        }
      }
      activeSet = true;
    }
    tempBinder.setLoaded(false);
    return tempBinder;
  }
  
  /**
   * Builds a document and one record of the given type. When detached, the record comes from
   * createSheet and the document is not registered. Otherwise the document is registered, made
   * active and given the path's id, and the record comes from createRecord.
   */
  private static DoorsRecord openSheetInternal(String path, int type, boolean detached)
  {
    DoorsDocument document = new Document2(path);
    // Type 3 switches the document to kind 1 first.
    if (type == 3) {
      document.setKind(1);
    }
    DoorsRecord record;
    if (detached)
    {
      document.setLoaded(false);
      record = document.createSheet(type);
      record.setLabel(path);
      return record;
    }
    addOpenBinder(document);
    activeBinder = document;
    if (path != null)
    {
      Object bookNo = binderIds.get(path);
      if ((bookNo instanceof Integer)) {
        document.setId(((Integer)bookNo).intValue());
      } else {
        // For a new path, the map stores whatever setId returns for the next id.
        binderIds.put(path, document.setId(nextBinderId++));
      }
    }
    // The 0x40 bit is added to the type, so type 1 becomes 65, 2 becomes 66 and 38 becomes 102.
    // These are the same codes that createTempSheet and createPreviewSheet use.
    record = document.createRecord(type | 0x40);
    record.setLabel(path);
    document.setLoaded(false);
    return record;
  }
  
  /**
   * A type 2 record.
   */
  public static DoorsRecord openSheetAt(String path, boolean detached)
  {
    return openSheetInternal(path, 2, detached);
  }
  
  /**
   * Only replaces the active binder; it does not register it.
   */
  public static void setActive(DoorsDocument document)
  {
    activeBinder = document;
  }
  
  /**
   * Saves the record's owner to the owner's own path through its saver. A missing record, owner or
   * saver ends the call quietly.
   */
  public static void saveSheet(DoorsRecord record)
  {
    if (record == null) {
      return;
    }
    DoorsDocument document = record.getOwner();
    if (document == null) {
      return;
    }
    DocumentSaver saver = document.getDocumentSaver();
    if (saver == null) {
      return;
    }
    saver.saveToFile(new File(document.getFilePath()), document); // choice: saved to the document's own path with saveToFile
  }
  
  /**
   * Matches file names only, so binders with the same name in different folders are all returned.
   * A null or empty path gives an empty array.
   */
  public static DoorsDocument[] findBindersByPath(String path)
  {
    if ((path == null) || (path.length() == 0)) {
      return new DoorsDocument[0];
    }
    path = path.trim();
    int size = openBinders.size();
    Vector matches = new Vector();
    for (int j = 0; j < size; j++)
    {
      DoorsDocument document = openBinders.get(j);
      if ((document != null) && (pathMatches(path, document.getFilePath(), true))) {
        matches.add(document);
      }
    }
    DoorsDocument[] documents = new DoorsDocument[matches.size()];
    matches.toArray(documents);
    return documents;
  }
  
  /**
   * During an import, gives the target id of a copied source id by scanning the key slots in
   * order. With pairs [3,10,8,11], id 8 gives 11 and id 5 stays 5.
   */
  public static int mapSheetId(int id)
  {
    if (sheetIdPairs == null) {
      return id;
    }
    int size = sheetIdPairs.size();
    for (int j = 0; j < size; j += 2) {
      if (sheetIdPairs.get(j).intValue() == id) {
        return sheetIdPairs.get(j + 1).intValue();
      }
    }
    return id;
  }
  
  /**
   * A registered text record of type 1.
   */
  public static DoorsRecord openSheetByName(String path)
  {
    return openSheetInternal(path, 1, false);
  }
  
  /**
   * Keeps binders whose id is below 0x10000000. Clip binders, which carry the 0x10000000 bit, and
   * ids of 0x40000000 and up are left out, while negative ids such as Integer.MIN_VALUE are kept.
   */
  public static Vector<DoorsDocument> getVisibleBinders()
  {
    Vector<DoorsDocument> visible = new Vector(1, 1);
    int size = openBinders.size();
    for (int j = 0; j < size; j++)
    {
      DoorsDocument document = openBinders.get(j);
      if (document.getId() < 268435456) {
        visible.add(document);
      }
    }
    return visible;
  }
  
  public static void closeBinder(DoorsDocument document)
  {
    if (document == null) {
      return;
    }
    Vector<Workbook> dependBooks = null;
    if (document.getWorkBook() != null)
    {
      // The dependent workbooks are collected before the workbook closes, so they can be
      // recalculated once the binder is gone.
      dependBooks = document.getWorkBook().getAllDependBooks(document.getWorkBook(), false);
      document.getWorkBook().close();
    }
    if (removeBinder(document))
    {
      // Closing the last open binder releases the application-wide resources instead of
      // recalculating.
      if (openBinders.size() == 0)
      {
        disposeAll();
      }
      else if (dependBooks != null)
      {
        document.getWorkBook().closeRecalculation(dependBooks);
      }
      // Disposed only when it was in the open list.
      document.dispose();
    }
  }
  
  /**
   * Turns a search result into a slot. A found slot m stays m, and a miss -(i + 1) becomes 2i, the
   * slot before pair i.
   */
  private static final int toInsertIndex(int searchResult)
  {
    return searchResult < 0 ? (-searchResult - 1) * 2 : searchResult;
  }
  
  public static DoorsRecord openTableSheet(String path)
  {
    return openSheetInternal(path, 2, false);
  }
  
  /**
   * Requires an active binder.
   */
  public static String getActiveName()
  {
    return activeBinder.getFilePath();
  }
  
  /**
   * Stamps row 1 of record 600001: column 18 true, 6 the current time, 17 the user name, and 3 a
   * timestamp from PropertyWriter.
   */
  public static void initBinderMeta(DoorsDocument document)
  {
    document.setDoorValue(600001, 1, 18, Boolean.TRUE);
    document.setDoorValue(600001, 1, 6, Long.valueOf(System.currentTimeMillis()));
    document.setDoorValue(600001, 1, 17, AppSettings.getUserName());
    document.setDoorValue(600001, 1, 3, Long.valueOf(PropertyWriter.getTimestamp(document)));
    document.setLastModified(System.currentTimeMillis());
  }
  
  public static DoorsDocument getBinderRaw(DoorsDocument document)
  {
    return ((Document2)document).getCopy();
  }
  
  /**
   * A registered record of type 38, created as code 102.
   */
  public static DoorsRecord openSheetOfType(String path)
  {
    return openSheetInternal(path, 38, false);
  }
  
  public static String getDefaultTemplatePath()
  {
    return StoragePaths.getPath(4) + File.separator + "DefaultTemplate";
  }
  
  /**
   * Reads sheet 0 of the cache, splitting the id into row id >> 4 and column id & 0xF, so 39 reads
   * row 2, column 7. A value that is not a string gives "".
   */
  private static String getStringResource(int id)
  {
    Object value = getSheetValue(0, id >> 4, id & 0xF);
    return(value instanceof String) ? (String)value : "";
  }
  
  /**
   * Not a pure getter: a temp binder whose path is null is dropped first.
   */
  public static DoorsDocument getTempBinder()
  {
    if ((tempBinder != null) && (tempBinder.getFilePath() == null)) {
      tempBinder = null;
    }
    return tempBinder;
  }
  
  /**
   * Makes a temp binder holding one type 65 record. It becomes active only when no binder is,
   * keeping its default id; otherwise it gets id 0x40000000. It is not added to the open list.
   */
  public static DoorsRecord createTempSheet(String path)
  {
    DoorsDocument document = new Document2(path);
    tempBinder = document;
    if (activeBinder == null)
    {
      activeBinder = document;
      activeSet = true;
    }
    else
    {
      document.setId(1073741824);
    }
    DoorsRecord record = tempBinder.createRecord(65);
    record.setLabel(path);
    return record;
  }
  
  /**
   * Passes each row of the cell table, from last to first, to SheetObjectUtils.setRow along with
   * the whole table. With no cells, nothing is done.
   */
  public static final void applyBinderProps(DoorsDocument document)
  {
    Object[][] cells = document.getCells();
    Object[] row;
    if ((cells == null) || (cells.length <= 0)) {
      return;
    }
    for (int i = cells.length; i-- > 0;)
    {
      row = cells[i];
      SheetObjectUtils.setRow(document, cells, -1, row);
    }
  }
  
  /**
   * As createTempSheet, with a type 66 record.
   */
  public static DoorsRecord createPreviewSheet(String path)
  {
    DoorsDocument document = new Document2(path);
    tempBinder = document;
    if (activeBinder == null)
    {
      activeBinder = document;
      activeSet = true;
    }
    else
    {
      document.setId(1073741824);
    }
    DoorsRecord record = tempBinder.createRecord(66);
    record.setLabel(path);
    return record;
  }
  
  /**
   * Only drops the reference; the binder is not disposed.
   */
  public static void clearTempBinder()
  {
    if (tempBinder != null) {
      tempBinder = null;
    }
  }
  
  /**
   * Gives a document with a path its lasting id: a pending id first, which is moved into
   * binderIds, then a known id, and otherwise the next new one. A null or empty path leaves the id
   * as it is.
   */
  public static void assignBinderId(DoorsDocument document)
  {
    String str = document.getFilePath();
    if ((str == null) || (str.length() <= 0)) {
      return;
    }
    Integer pendingId = pendingIds == null ? null : pendingIds.get(str);
    if (pendingId != null)
    {
      document.setId(pendingId.intValue());
      binderIds.put(str, Integer.valueOf(document.getId()));
      pendingIds.remove(str);
      return;
    }
    Object knownId = binderIds.get(str);
    if (knownId != null)
    {
      document.setId(((Integer)knownId).intValue());
      return;
    }
    knownId = binderIds.get(str);
    if ((knownId instanceof Integer))
    {
      document.setId(((Integer)knownId).intValue());
    }
    else
    {
      binderIds.put(str, Integer.valueOf(nextBinderId));
      document.setId(nextBinderId++);
    }
  }
  
  public static BinderCache getSheetCache()
  {
    return sheetCache;
  }
  
  /**
   * Fills missing default properties, resets the author fields and stamps the modification time.
   */
  public static void initBinderDefaults(DoorsDocument document)
  {
    applyDefaultProps(document);
    setBinderInfo(document);
    document.setLastModified(System.currentTimeMillis());
  }
  
  /**
   * True for any non-null, non-empty name.
   */
  public static boolean isValidName(String name)
  {
    return((name != null) && (name.length() != 0) && (name.trim() != null));
  }
  
  /**
   * Synchronized, so only one null binder is created.
   */
  public static synchronized DoorsDocument getNullBinder()
  {
    if (globalBinder == null)
    {
      globalBinder = new Document2();
      globalBinder.setId(Integer.MIN_VALUE);
    }
    return globalBinder;
  }
  
  /**
   * Returns the file name without folder or extension, so "a/b/report.txt" gives "report". A
   * numeric extension stays, as in "report.12". A dot before the last separator is ignored, so
   * "a.b/report" gives "report", and a dot at index 0 counts as none, so ".cfg" stays.
   */
  public static String getFileBaseName(String path)
  {
    int separatorIndex = Math.max(path.lastIndexOf("/"), path.lastIndexOf(File.separator));
    int dotIndex = path.lastIndexOf('.');
    String extension;
    if (dotIndex > 0) {
      try
      {
        extension = path.substring(dotIndex + 1);
        // A numeric suffix counts as part of the name, so the dot is no longer treated as the
        // start of an extension.
        Integer.parseInt(extension);
        dotIndex = -1;
      }
      catch (NumberFormatException e)
      {
        dotIndex = path.lastIndexOf('.');
      }
    } else {
      dotIndex = -1;
    }
    if (dotIndex <= separatorIndex) {
      dotIndex = path.length();
    }
    return path.substring(separatorIndex + 1, dotIndex);
  }
  
  /**
   * The title in column 4 is always rewritten. Columns 5 (together with 18 set to false), 6 and 16
   * are set only when missing, so an existing creation time survives.
   */
  static void applyDefaultProps(DoorsDocument document)
  {
    document.setDoorValue(600001, 1, 4, "星海综合套件 文件");
    if (document.getCellValue(600001, 1, 5) == null)
    {
      document.setDoorValue(600001, 1, 5, Long.valueOf(System.currentTimeMillis()));
      document.setDoorValue(600001, 1, 18, Boolean.valueOf(false));
    }
    if (document.getCellValue(600001, 1, 6) == null) {
      document.setDoorValue(600001, 1, 6, Long.valueOf(System.currentTimeMillis()));
    }
    if (document.getCellValue(600001, 1, 16) == null) {
      document.setDoorValue(600001, 1, 16, Boolean.FALSE);
    }
  }
  
  /**
   * Separate from the null binder, although it has the same id; findBinderById returns the null
   * binder for that id.
   */
  public static synchronized DoorsDocument getEmptyBinder()
  {
    if (emptyBinder == null)
    {
      emptyBinder = new Document2();
      emptyBinder.setId(Integer.MIN_VALUE);
    }
    return emptyBinder;
  }
  
  public static void touchBinder(DoorsDocument document)
  {
    document.setLastModified(System.currentTimeMillis());
  }
  
  public static void removeNamedBinder(String name)
  {
    binderByName.remove(name);
  }
  
  /**
   * Builds an unregistered clip binder with id clipCounter | 0x10000000, so the third one made has
   * id 0x10000002, and commits its record cache.
   */
  public static synchronized DoorsDocument createClipBinder()
  {
    DoorsDocument document = new Document2("ClipItem");
    document.setId(clipCounter++ | 0x10000000);
    document.getRecordCache().commit();
    return document;
  }
  
  public static DoorsDocument findBinderByPath(String path)
  {
    if (path == null) {
      return null;
    }
    // A path with a separator past index 0 (47 is '/') clears the temp binder and accepts the
    // binder found only when its saver's current path lies in the same folder. A bare name, or one
    // whose only separator is at index 0, falls back to findBinder.
    if (Math.max(path.lastIndexOf(47), path.lastIndexOf(File.separatorChar)) > 0)
    {
      clearTempBinder();
      DoorsDocument document = findBinder(path);
      if (document == null) {
        return null;
      }
      DocumentSaver saver = document.getDocumentSaver();
      if (saver != null)
      {
        String str = saver.getCurrentPath();
        if ((str != null) && (FileHelper.getFile(str).getParent().equals(FileHelper.getFile(path).getParent()))) {
          return document;
        }
      }
      return null;
    }
    return findBinder(path);
  }
  
  /**
   * Adds one to column 2 of row 1, treating a missing or negative count as 0: 4 becomes 5, while
   * null or -3 become 1. A stored value must be an Integer.
   */
  public static void incrementSaveCount(DoorsDocument document)
  {
    Object value = document.getCellValue(600001, 1, 2);
    int count = value == null ? 0 : ((Integer)value).intValue();
    document.setDoorValue(600001, 1, 2, Integer.valueOf(count >= 0 ? count + 1 : 1));
  }
  
  public static DoorsDocument getDefaultBinder()
  {
    return getActiveBinder();
  }
  
  /**
   * Takes the arrays stored in row 11, columns 0 to 3, of record 600001, each only when it is
   * longer than the current one. Widths and heights are cloned, while the other two are kept as
   * the stored arrays.
   */
  public static void loadColumnDefaults(DoorsDocument document)
  {
    ensureDefaults();
    DoorsRecord infoRecord = document.getSheetById(600001);
    if (infoRecord == null) {
      return;
    }
    int[] widths = (int[])infoRecord.fetchCell(11, 0);
    int[] heights = (int[])infoRecord.fetchCell(11, 1);
    int[] cells = (int[])infoRecord.fetchCell(11, 2);
    int[] rows = (int[])infoRecord.fetchCell(11, 3);
    if ((widths != null) && (widths.length > colWidths.length)) {
      colWidths = (int[])widths.clone();
    }
    if ((heights != null) && (heights.length > rowHeights.length)) {
      rowHeights = (int[])heights.clone();
    }
    if ((cells != null) && (cells.length > cellDefaults.length)) {
      cellDefaults = cells;
    }
    if ((rows != null) && (rows.length > rowDefaults.length))
    {
      // The stored row array is changed in place before it is kept.
      replaceBadCodes(rows);
      rowDefaults = rows;
    }
  }
  
  public static String getActiveBinderName()
  {
    DoorsDocument document = getActiveBinder();
    if (document != null) {
      return document.getFilePath();
    }
    return null;
  }
  
  /**
   * Writes the current arrays themselves, not copies, and creates record 600001 as a grid when it
   * is missing.
   */
  public static void saveColumnDefaults(DoorsDocument document)
  {
    ensureDefaults();
    DoorsRecord infoRecord = document.getSheetById(600001);
    if (infoRecord == null) {
      infoRecord = document.createGridAt(600001);
    }
    infoRecord.setValue(11, 0, colWidths);
    infoRecord.setValue(11, 1, rowHeights);
    infoRecord.setValue(11, 2, cellDefaults);
    infoRecord.setValue(11, 3, rowDefaults);
  }
  
  /**
   * Only null arrays are set, and they are set to the shared default arrays themselves.
   */
  static void ensureDefaults()
  {
    if (colWidths == null) {
      colWidths = ArrayUtilsDefaults.colWidthsDefault;
    }
    if (rowHeights == null) {
      rowHeights = ArrayUtilsDefaults.rowHeightsDefault;
    }
    if (cellDefaults == null) {
      cellDefaults = OffsetAware.cellDefault;
    }
    if (rowDefaults == null) {
      rowDefaults = OffsetAware.rowDefault;
    }
  }
  
  /**
   * Null clears the temp binder; otherwise the document is also kept under its path in
   * binderByName.
   */
  public static void setTempBinder(DoorsDocument document)
  {
    if (document == null)
    {
      clearTempBinder();
      return;
    }
    binderByName.put(document.getFilePath(), document);
    tempBinder = document;
  }
  
  public static DoorsDocument getCurrentBinder()
  {
    return currentBinder;
  }
  
  /**
   * The document must have a workbook.
   */
  private static void beginChangeRecord(DoorsDocument document)
  {
    document.getWorkBook().openChangeRC();
  }
  
  /**
   * Ends an import. The pending pair whose created binder is active is removed, and its previous
   * binder, when not null, becomes active again. An active binder is required.
   */
  public static void resetImports()
  {
    importing = false;
    if (pendingImports != null)
    {
      int size = pendingImports.size();
      for (int j = 0; j < size; j++)
      {
        if (((DoorsDocument[])pendingImports.get(j))[1] != activeBinder) {
          continue;
        }
        DoorsDocument previous = ((DoorsDocument[])pendingImports.get(j))[0];
        if (previous != null) {
          activeBinder = previous;
        }
        pendingImports.remove(j);
        break;
      }
      // size is the count before the removal, so the list is dropped only when it was already
      // empty.
      if (size == 0)
      {
        pendingImports = null;
        hasPendingImport = false;
      }
    }
    if (!hasPendingImport) {
      recentPaths = null;
    }
    // A read-only active binder turns off read-only on every open binder.
    if (activeBinder.isReadOnly())
    {
      int size = openBinders.size();
      for (int j = 0; j < size; j++)
      {
        DoorsDocument document = openBinders.get(j);
        if (document != null) {
          document.setReadOnly(false);
        }
      }
    }
  }
  
  /**
   * No duplicate check is made here; register does that.
   */
  private static void addOpenBinder(DoorsDocument document)
  {
    openBinders.add(document);
  }
  
  /**
   * Fills missing default properties without touching the author fields.
   */
  private static void finishBinder(DoorsDocument document)
  {
    applyDefaultProps(document);
    document.setLastModified(System.currentTimeMillis());
  }
  
  /**
   * Applies the same id filter as getVisibleBinders.
   */
  public static DoorsDocument[] getOpenBinderArray()
  {
    Vector<DoorsDocument> visible = getVisibleBinders();
    int size = visible.size();
    DoorsDocument[] documents = new DoorsDocument[size];
    for (int j = 0; j < size; j++) {
      documents[j] = visible.get(j);
    }
    return documents;
  }
  
  public static synchronized ImageHolder newBookInfo()
  {
    return new ImageHolder();
  }
  
  /**
   * Sets columns 8 to 15 of row 1: 10 gets the user name, 12 the string resource 39, and the
   * others an empty string.
   */
  private static void setBinderInfo(DoorsDocument document)
  {
    document.setDoorValue(600001, 1, 8, "");
    document.setDoorValue(600001, 1, 9, "");
    document.setDoorValue(600001, 1, 10, AppSettings.getUserName());
    document.setDoorValue(600001, 1, 11, "");
    document.setDoorValue(600001, 1, 12, getStringResource(39));
    document.setDoorValue(600001, 1, 13, "");
    document.setDoorValue(600001, 1, 14, "");
    document.setDoorValue(600001, 1, 15, "");
  }
  
  /**
   * Releases the application-wide sheet, layout, preview and stream resources when the last binder
   * is closed, and empties the clone list without disposing its binders.
   */
  private static void disposeAll()
  {
    ContentTypeUtil.getManager().disposeSheetTable();
    LayoutHelper.reset();
    MainApp.getInstance().getMainControl().getSsMainControl().dispose(); // choice: the sheet control is released with the rest
    SheetLayoutUtil.disposeAll();
    PreviewRenderer.releaseAll();
    Delimiters.closeStreams();
    cloneBinders.clear();
  }

  // ========== Forms that the callers use, joined to the members above ==========

  /** The open document of this path; a path with a folder must match the document's folder. */
  public static DoorsDocument find(String path)
  {
    return findBinderByPath(path);
  }

  /** The open document with this id. */
  public static DoorsDocument find(int id)
  {
    return findBinderById(id);
  }

  /** The prefix of a key kept for the active document, such as a slide show's save key. */
  public static String getKeyPrefix()
  {
    return getActiveName();
  }

  /** Makes the document the active one again (nothing happens for null). */
  public static void restore(DoorsDocument document)
  {
    if (document != null) {
      setActive(document);
    }
  }

  /**
   * Same as createBinderFromArray.
   */
  public static DoorsDocument create(int[] ids, boolean modified, DocumentSaver saver)
  {
    return createBinderFromArray(ids, modified, saver);
  }

  /** The active document, kept by a caller that may have to give it back with restore. */
  public static DoorsDocument snapshot()
  {
    return activeBinder;
  }

  /** Gives a document restored from a backup the lasting id of its path. */
  public static void prepare(DoorsDocument document)
  {
    if (document != null) {
      assignBinderId(document);
    }
  }

  /**
   * Adds the document to the open binders once, gives it its path's id and, when asked, makes it
   * the active one.
   */
  public static void register(DoorsDocument document, boolean activate)
  {
    if (document == null) {
      return;
    }
    // The id is settled before the path is stored in binderByName, and a document already in the
    // list is not added again.
    assignBinderId(document);
    if (!openBinders.contains(document)) {
      addOpenBinder(document);
    }
    String path = document.getFilePath();
    if (path != null && path.length() > 0) {
      binderByName.put(path, document);
    }
    if (activate) {
      setActive(document);
    }
  }

  /**
   * Registers a document that was loaded on the side: an id of -1 and a null path keep the
   * document's own, the open mode is kept on the document.
   */
  public static void register(DoorsDocument document, int id, String path, boolean activate, int openMode)
  {
    if (document == null) {
      return;
    }
    // choice: the arguments are read as (id, path, activate, open mode), as FileTextLoader passes them
    if (path != null) {
      // The path is applied before register, so the id lookup uses the new path.
      document.setFilePath(path);
    }
    if (id != -1) {
      document.setId(id);
    }
    document.setOpenMode(openMode);
    register(document, activate);
  }

  /** Registers the document as open without making it the active one. */
  public static void register(DoorsDocument document)
  {
    // choice: the one-argument form leaves the active document as it is (the exporter only needs the id)
    register(document, false);
  }

  /** After a document was loaded and closed on the side: forgets the temp binder and empty slots. */
  public static void refresh()
  {
    clearTempBinder();
    // Scans from the end so that removing a slot does not shift the slots still to be checked.
    for (int j = openBinders.size() - 1; j >= 0; j--)
    {
      DoorsDocument document = openBinders.get(j);
      if (document == null) {
        openBinders.remove(j);
      }
    }
  }

  /** Counts the coming save in the document's properties. */
  public static void prepareSave(DoorsDocument document)
  {
    if (document == null) {
      return;
    }
    incrementSaveCount(document);
  }

  /** Stamps the document's save time before its records are written. */
  public static void beforeSave(DoorsDocument document)
  {
    if (document == null) {
      return;
    }
    // Column 6 of row 1 in record 600001 takes the time, and touchBinder then sets the
    // modification time separately.
    document.setDoorValue(600001, 1, 6, Long.valueOf(System.currentTimeMillis()));
    touchBinder(document);
  }

  /** Brings the registry up to date with a document whose records were just read. */
  public static void update(DoorsDocument document)
  {
    if (document == null) {
      return;
    }
    // The id is assigned from the document's path before its modification time is stamped.
    assignBinderId(document);
    touchBinder(document);
  }

  /** The open document of that name (see getDocument). */
  public static DoorsDocument getDoor(String name)
  {
    return findBinder(name);
  }

  /** Same as getDoor. */
  public static DoorsDocument get(String name)
  {
    return findBinder(name);
  }

  /** After a document loaded on the side was disposed (see refresh). */
  public static void cleanUp()
  {
    refresh();
  }

  /** The file path of the current document; null when there is none. */
  public static String getCurrentPath()
  {
    DoorsDocument document = getCurrentBinder();
    return document == null ? null : document.getFilePath();
  }

  /** The path that links of the document being read are resolved against (see getCurrentPath). */
  public static String getBasePath()
  {
    return getCurrentPath();
  }

  /** Forgets the current document (after it was flushed and closed). */
  public static void clearCurrent()
  {
    currentBinder = null;
  }

  /**
   * Same as refresh.
   */
  public static void cleanup()
  {
    refresh();
  }

  /**
   * Same as refresh.
   */
  public static void refreshDocuments()
  {
    refresh();
  }

  /** Marks the registry busy while documents are read in (the importing state), or not. */
  public static void setBusy(boolean busy)
  {
    // choice: "busy" is the importing state that createBinderFromArray sets
    importing = busy;
  }

  /** Whether the registry is busy reading documents in (see setBusy). */
  public static boolean isBusy()
  {
    return importing;
  }

  /** Ends a batch of reads: the pending imports are settled as resetImports does. */
  public static void endBatch()
  {
    // Without an active binder only the importing flag is cleared, since resetImports reads the
    // active binder.
    if (activeBinder == null) {
      importing = false;
      return;
    }
    resetImports();
  }

  /** Gives a freshly loaded document the auto-save setting of the application. */
  public static void autoSave(DoorsDocument document)
  {
    if (document == null) {
      return;
    }
    // choice: auto-save follows the application's auto-recovery option
    document.setAutoSaveOn(AppSettings.isAutoRecoveryEnabled());
  }

  /** After sheets were imported into the document: settles the import and stamps the document. */
  public static void finishImport(DoorsDocument document)
  {
    // The pending import is settled, which may change the active binder, before the document gets
    // its id and time.
    endBatch();
    update(document);
  }

  /** Brings the document's stored properties up to date before they are written out. */
  public static void updateProperties(DoorsDocument document)
  {
    // choice: the same stamp as before a save (save time and touch)
    beforeSave(document);
  }

  /** A new document with the default set-up, not registered (see Document2()). */
  public static DoorsDocument createDocument()
  {
    return new Document2();
  }

  /** The second of the application's own documents, beside the active one: the empty binder. */
  public static DoorsDocument secondaryDocument()
  {
    // choice: the "secondary" document is the empty binder (getEmptyBinder)
    return getEmptyBinder();
  }

  /** The open documents (see getDocuments). */
  public static Vector<DoorsDocument> getAllDocuments()
  {
    return getVisibleBinders();
  }

  /** Whether a document of that path is open. */
  public static boolean isOpened(String path)
  {
    // Uses find, so a path with a folder also needs the document's saver path to lie in that
    // folder.
    return find(path) != null;
  }

  /** The open document of that name (see getDocument). */
  public static DoorsDocument getBook(String name)
  {
    return findBinder(name);
  }

  /** Closes the document (see closeDocument). */
  public static void release(DoorsDocument document)
  {
    if (document != null) {
      closeBinder(document);
    }
  }

  /** Closes the document with that id. */
  public static void release(int id)
  {
    // An unknown id finds null, so nothing is closed.
    release(findBinderById(id));
  }

  /** Brings the document's stored properties up to date (see updateProperties). */
  public static void prepareProperties(DoorsDocument document)
  {
    updateProperties(document);
  }

  /** Opens the document of that path and kind (see openBinder). */
  public static DoorsDocument open(String path, int kind)
  {
    return openBinder(path, kind);
  }

  /** Opens the document of that path and kind with the flag set (see openBinderFlag). */
  public static DoorsDocument create(String path, int kind, boolean flag)
  {
    return openBinderFlag(path, kind, flag);
  }

  /**
   * Same as openBinderFlag with the flag true.
   */
  public static DoorsDocument openShared(String path, int kind)
  {
    // choice: a shared open is the flagged open of openBinderFlag
    return openBinderFlag(path, kind, true);
  }

  /**
   * Same as openBinderFlag with the flag true.
   */
  public static DoorsDocument openExtended(String path, int kind)
  {
    // choice: the extended format opens as the flagged open of openBinderFlag
    return openBinderFlag(path, kind, true);
  }

  /** The text record of the document of that path (see openSheetByName). */
  public static DoorsRecord open(String path)
  {
    return openSheetByName(path);
  }

  /**
   * A registered type 2 record, as openSheetAt with detached false.
   */
  public static DoorsRecord openRecord(String path)
  {
    return openSheetAt(path, false);
  }

  /** A new document of that name with the given number of sheets (see Document2(String, int)). */
  public static DoorsDocument createDocument(String name, int sheetCount)
  {
    return new Document2(name, sheetCount);
  }

  /** As createDocument, for a document that is not shown. */
  public static DoorsDocument createHiddenDocument(String name, int sheetCount)
  {
    DoorsDocument document = createDocument(name, sheetCount);
    document.setHidden(true);
    return document;
  }
}
