/*
 * Maps picture and media paths to the keys under which a document stores them, and turns package
 * paths of the form "pack|offset|size" back into temporary files. Static tables shared by every
 * method keep the mapping both ways: aliases and pathToAlias for files extracted while loading,
 * keyToPath and pathToKey for entries written into the ATTR_ID record while saving, with
 * fixedNames consulted first by lookupPath. resolveFile and aliasFile extract through
 * openCachedFile and extractToTemp, which keep one input stream open per extracted file until
 * closeStreams runs. storeResource assigns random keys and records sheet indexes. initTables must
 * run before registerImages, aliasFile or the alias branch of storeResource, since those read the
 * tables without a null check.
 */
package emo.doors.codec;

import emo.commonkit.ZlibFileCodec;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.autosave.DocumentSaver;
import emo.system.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;
import java.util.Vector;

/**
 * All state is static, so every document in the process shares one set of tables; later initTables
 * calls clear only the save-side tables.
 */
public class Delimiters {
    /**
     * Key given to an extracted file, mapped to its temporary path; filled by resolveFile and
     * aliasFile, read by lookupPath and isCached.
     */
    static Hashtable aliases;
    /**
     * Stored key to absolute path, the inverse of pathToKey; its size is taken as the next row
     * index of the ATTR_ID record, so the two maps and the record rows must grow together.
     */
    static Hashtable keyToPath;
    /**
     * Temporary path back to its alias key, so storeResource can reuse that alias instead of
     * drawing a new random key.
     */
    static Hashtable pathToAlias;
    static Hashtable pathToKey;
    /**
     * Checked first by lookupPath, ahead of aliases and keyToPath.
     */
    static Hashtable fixedNames;
    /**
     * Existing plain files for which storeResource could not build a valid CacheRef; handed out by
     * getDeletableFiles and cleared by initTables.
     */
    static Vector<String> deletableFiles;
    /**
     * Id of the document record whose column 1 holds keys, column 2 arrays of sheet indexes and
     * column 3 a CacheRef, one row per key.
     */
    public static int ATTR_ID = 600011;
    /**
     * Extracted temporary path to the FileInputStream opened on it, at most one per path; emptied
     * by closeStreams.
     */
    static Hashtable openStreams;
    /**
     * Computed once by getTempDir and always ending with File.separator.
     */
    private static String tempDir;
    /**
     * Source of the long numbers in generated keys and temporary names, such as a key
     * "<long>.png".
     */
    private static transient Random random = new Random();
    /**
     * A path containing this character is a package entry, "pack|offset|size" for extractable
     * chunks; isValidPath and extractToTemp test for it.
     */
    public static char SEPARATOR = '|';
    /** Marks a path inside a package ("package|entry"); same as SEPARATOR. */
    public static char MARKER = SEPARATOR;
    /** The dot before a file name's suffix. */
    public static char dot = '.';
    static boolean disabled = false;


    /**
     * Drops everything from the last 'z' and appends "f": "123.emz" becomes "123.emf" and
     * "123.wmz" becomes "123.wmf". With no 'z', lastIndexOf gives -1 and substring throws.
     */
    static String toMetafileName(String name) {
        String base = name.substring(0, name.lastIndexOf("z"));
        return base + "f";
    }

    /**
     * An uncached name is returned as given, or the absolute path when the relative one is null. A
     * cached key whose stored path has no separator returns that path; a packaged one is extracted
     * and opened, and the temporary path is put in aliases, so the next call for the same key
     * finds a plain path directly. Returns null when extraction fails.
     */
    public static String resolveFile(String relativePath, String absolutePath){
        String target;
        boolean cached = isCached(relativePath, absolutePath);
        if (!cached) {
            target = relativePath;
            if (relativePath == null && absolutePath != null) {
                target = absolutePath;
            }
            return target;
        }
        String storedPath = lookupPath(relativePath, absolutePath);
        boolean valid = isValidPath(relativePath, storedPath);
        if (valid) {
            return storedPath;
        }
        String cachedPath = Delimiters.openCachedFile(relativePath, storedPath);
        if (cachedPath == null) return null;
        aliases.put(relativePath, cachedPath);
        return cachedPath;
    }

    public static String resolveImage(String relativePath, String absolutePath, DoorsRecord record){
        Object stored;
        boolean inUse = DocumentRegistry.saving;
        // While saving, the method only translates and changes no table: it returns relativePath
        // when that key is already mapped to absolutePath, looked up in aliases first and then
        // keyToPath, and otherwise returns absolutePath unchanged.
        if (inUse) {
            if (relativePath == null) {
                return absolutePath;
            }
            Hashtable table = aliases;
            if (table == null) {
                stored = null;
            } else {
                stored = table.get(relativePath);
            }
            if (stored == null) {
                table = keyToPath;
                if (table != null) {
                    stored = table.get(relativePath);
                }
            }
            if(stored instanceof String){
                String mName = (String)stored;
                if(mName.equals(absolutePath)){
                    return relativePath;
                }
                return absolutePath;
            }
            return absolutePath;
        }
        // Outside saving, uncached names are stored only for format version 1 and give null for
        // other versions; cached keys always go to storeResource.
        boolean cached = isCached(relativePath, absolutePath);
        if (!cached) {
            if (DocumentSaver.getFormatVersion() != 1) return null;
        }
        return Delimiters.storeResource(relativePath, absolutePath, record);
    }

    /**
     * Works like resolveImage, except that outside saving an uncached name is skipped with null
     * when isTransform is true, whatever the format version.
     */
    public static String resolveImageOrSkip(String relativePath, String absolutePath, boolean isTransform, DoorsRecord record){
        Object stored;
        boolean inUse = DocumentRegistry.saving;
        if (inUse) {
            if (relativePath == null) {
                return absolutePath;
            }
            Hashtable table = aliases;
            if (table == null) {
                stored = null;
            } else {
                stored = table.get(relativePath);
            }
            if (stored == null) {
                table = keyToPath;
                if (table != null) {
                    stored = table.get(relativePath);
                }
            }
            if(stored instanceof String){
                String mName = (String)stored;
                if(mName.equals(absolutePath)){
                    return relativePath;
                }
                return absolutePath;
            }
            return absolutePath;
        }
        boolean cached = isCached(relativePath, absolutePath);
        if (!cached) {
            if (isTransform) return null;
        }
        return Delimiters.storeResource(relativePath, absolutePath, record);
    }


    /**
     * The first call only creates the tables. Later calls clear the save-side maps and
     * deletableFiles but keep aliases, pathToAlias and fixedNames, so files extracted earlier stay
     * resolvable.
     */
    public static void initTables() {
        if (aliases == null) {
            aliases = new Hashtable();
            pathToAlias = new Hashtable();
            keyToPath = new Hashtable();
            pathToKey = new Hashtable();
            fixedNames = new Hashtable();
            return;
        }
        if (deletableFiles != null) {
            deletableFiles.clear();
        }
        keyToPath.clear();
        pathToKey.clear();
    }

    /**
     * Merges the document's image reference table, key to sheet indexes, into the ATTR_ID record;
     * read-only owners, a missing record and an empty table leave everything unchanged.
     */
    public static void registerImages(DoorsDocument document){
        if (document.getOwner().isReadOnly()) {
            return;
        }
        DoorsRecord record = document.getRecord(ATTR_ID);
        if (record == null) {
            return;
        }
        Hashtable refs = document.getImageRefs();
        if(refs.size() == 0){
            return;
        }
        // count starts at the number of existing rows in column 1 and becomes the index of each
        // appended row.
        int count = record.rowLength(1);
        Vector<Object> mVec = new Vector<>(count);
        for (int i2 = 0; i2 < count; ++i2) {
            mVec.add(record.getCell(1, i2));
        }
        for (String val : (Set<String>) refs.keySet()) {
            // Ids are remapped through the document first; a null or empty result adds nothing for
            // that key.
            int[] ids = document.remapIds((int[]) refs.get(val));
            if (ids == null) continue;
            if (ids.length == 0) continue;
            // For a key already in the record the arrays are concatenated without removing
            // repeats, e.g. {1,2} plus {2,5} gives {1,2,2,5}.
            if (mVec.contains(val)) {
                int index = mVec.indexOf(val);
                int[] oldIds = (int[])record.getCell(2, index);
                int[] merged = new int[oldIds.length + ids.length];
                System.arraycopy(oldIds, 0, merged, 0, oldIds.length);
                System.arraycopy(ids, 0, merged, oldIds.length, ids.length);
                record.setCell(2, index, merged);
                continue;
            }
            // A new key gets a new row whose path comes from lookupPath (a temporary path or the
            // key itself), and both maps are updated so storeResource later finds the path in
            // pathToKey.
            String path = Delimiters.lookupPath(val, null);
            record.setCell(1, count, val);
            record.insertCell(2, count, ids);
            CacheRef ref = new CacheRef(path, document);
            record.setCell(3, count, ref);
            keyToPath.put(val, path);
            pathToKey.put(path, val);
            ++count;
        }
    }


    /**
     * Removes the record's sheet index from the list held for imagePath, only the first match.
     */
    public static void releaseReference(String imagePath, DoorsRecord record){
        if (imagePath == null) {
            return;
        }
        if (record == null) return;
        Hashtable refs = record.getDocument().getImageRefs();
        int[] ids = (int[])refs.get(imagePath);
        if (ids == null) return;
        int id = record.getSheetIndex();
        int length = ids.length;
        for (int i2 = 0; i2 < length; ++i2) {
            if (ids[i2] != id) continue;
            // E.g. ids {3,7,9} without 7 copies ranges [0,1) and [2,3) into {3,9}; removing the
            // last remaining id deletes the entry instead of leaving an empty array.
            int newLength = length - 1;
            if (newLength > 0) {
                int[] remaining = new int[newLength];
                System.arraycopy(ids, 0, remaining, 0, i2);
                System.arraycopy(ids, i2 + 1, remaining, i2, length - i2 - 1);
                refs.put(imagePath, remaining);
                return;
            }
            refs.remove(imagePath);
        }
    }



    public static void setDisabled(boolean flag) {
        disabled = flag;
    }




    /**
     * The "Temp" folder under StoragePaths.getPath(6), with a trailing separator; the folder is
     * recreated on every call if it has been removed.
     */
    public static String getTempDir() {
        String path;
        if (tempDir == null) {
            tempDir = StoragePaths.getPath(6);
            if (!tempDir.endsWith(File.separator)) {
                tempDir = tempDir.concat(File.separator);
            }
            tempDir = tempDir + "Temp" + File.separator;
            File tempFile = new File(tempDir);
            if (!tempFile.exists()) {
                tempFile.mkdirs();
            }
        } else {
            File tempFile = new File(tempDir);
            if (!tempFile.exists()) {
                tempFile.mkdirs();
            }
        }
        path = tempDir;
        return path;
    }

    /**
     * Extracts the file, then keeps a FileInputStream open on it until closeStreams. A path
     * already in openStreams returns at once without a second stream; a file that cannot be opened
     * still returns its path, just without a stream.
     */
    public static String openCachedFile(String relativePath, String absolutePath) {
        String result;
        String extractedPath = Delimiters.extractToTemp(relativePath, absolutePath);
        if (extractedPath != null) {
            FileInputStream fileInputStream = null;
            if (openStreams == null) {
                openStreams = new Hashtable();
            }
            if (openStreams.containsKey(extractedPath)) {
                return extractedPath;
            }
            try {
                fileInputStream = new FileInputStream(extractedPath);
            }
            catch (FileNotFoundException e) {
                // 파일이 없으면 스트림 없이 경로만 반환한다.
            }
            if (fileInputStream != null) {
                openStreams.put(extractedPath, fileInputStream);
            }
            result = extractedPath;
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Assigns or reuses the key under which absolutePath is saved and records the record's sheet
     * index against it.
     */
    private static String storeResource(String relativePath, String absolutePath, DoorsRecord record){
        // An empty absolutePath is replaced by the lookup of relativePath; that gives null only
        // when relativePath is null, since lookupPath otherwise falls back to the key itself.
        if ((absolutePath == null || absolutePath.length() == 0) && (absolutePath = Delimiters.lookupPath(relativePath, absolutePath)) == null) return absolutePath;
        if (absolutePath.length() == 0) {
            return absolutePath;
        }
        if (keyToPath == null) {
            keyToPath = new Hashtable();
            pathToKey = new Hashtable();
        }
        // Without a record the path is returned without being registered.
        if (record == null) {
            return absolutePath;
        }
        int num = record.getSheetIndex();
        // The current map size is the row index a new entry will take in the ATTR_ID record.
        int entryCount = keyToPath.size();
        Object existingKey = pathToKey.get(absolutePath);
        boolean isNew = existingKey == null;
        if (isNew) {
            CacheRef ref = new CacheRef(absolutePath, record.getDocument());
            // inTemp means the file already sits in the temporary folder under its own key; its
            // reference is kept alive and that key is reused unchanged.
            boolean inTemp = Delimiters.isCached(relativePath, absolutePath) && (Delimiters.getTempDir() + relativePath).equals(absolutePath);
            if (inTemp) {
                ref.setKeepAlive(true);
            }
            // An invalid reference is not registered; if it is an existing plain file it is listed
            // for deletion, and the path is returned instead of a key.
            if (!ref.isValid()) {
                if (Delimiters.isValidPath(relativePath, absolutePath) && new File(absolutePath).exists()) {
                    if (deletableFiles == null) {
                        deletableFiles = new Vector();
                    }
                    deletableFiles.add(absolutePath);
                }
                return absolutePath;
            }
            if (!inTemp) {
                // A simple name of a file that was aliased on loading keeps its alias key from
                // pathToAlias.
                if (relativePath != null && relativePath.indexOf(File.separator) < 0 && relativePath.indexOf(SEPARATOR) < 0 && (aliases.contains(absolutePath) || fixedNames.contains(absolutePath))) {
                    relativePath = (String)pathToAlias.get(absolutePath);
                } else if (absolutePath.lastIndexOf('.') > 0) {
                    String newPath;
                    // Otherwise the key is a random long plus the path's suffix, e.g. "/d/pic.png"
                    // gives "<long>.png". The suffix starts at the last '.', so "a.pkg|100|50"
                    // gives ".pkg|100|50", which contains the separator and sends it to extraction
                    // below.
                    newPath = random.nextLong() + absolutePath.substring(absolutePath.lastIndexOf('.'));
                    if (newPath.endsWith(".emz") || newPath.endsWith(".wmz")) {
                        newPath = Delimiters.toMetafileName(newPath);
                    }
                    // A packaged path ending in ".ezf" loses that suffix, and the reference is
                    // renamed to match.
                    if (absolutePath.lastIndexOf(SEPARATOR) > 0 && absolutePath.endsWith(".ezf")) {
                        absolutePath = absolutePath.substring(0, absolutePath.lastIndexOf('.'));
                        ref.setName(absolutePath);
                    }
                    // Packaged and ".eio" entries are extracted; on success the key takes the
                    // temporary file's suffix and the temporary path is stored instead of the
                    // package path, while on failure the random key points at the package path.
                    if (newPath.contains(".eio") || newPath.lastIndexOf(SEPARATOR) > -1) {
                        String string = Delimiters.openCachedFile(relativePath, absolutePath);
                        if (string != null) {
                            String tmp = random.nextLong() + string.substring(string.lastIndexOf('.'));
                            relativePath = tmp;
                            absolutePath = string;
                        } else {
                            relativePath = newPath;
                        }
                    } else {
                        relativePath = newPath;
                    }
                } else {
                    // A path with no '.' after its first character gets a bare random number as
                    // key.
                    relativePath = String.valueOf(random.nextLong());
                }
            }

            // Both maps and the three record columns are written at the same index so rows and map
            // sizes stay in step.
            keyToPath.put(relativePath, absolutePath);
            pathToKey.put(absolutePath, relativePath);
            record.getDocument().setCellValue(ATTR_ID, 1, entryCount, relativePath);
            record.getDocument().setCellValue(ATTR_ID, 2, entryCount, new int[]{num});
            record.getDocument().setCellValue(ATTR_ID, 3, entryCount, ref);
            return relativePath;
        }else{
            // The path already has a key: the row whose column 1 equals that key is searched for;
            // the last matching row wins, and row 0 is used if none matches.
            String mName = null;
            int mCount = keyToPath.size();
            int foundIdx = 0;
            for (int i2 = 0; i2 < mCount; ++i2) {
                mName = (String)pathToKey.get(absolutePath);
                if (!mName.equals(record.getDocument().getCellValue(ATTR_ID, 1, i2))) continue;
                foundIdx = i2;
            }
            int[] intArr = (int[])record.getDocument().getCellValue(ATTR_ID, 2, foundIdx);
            // The sheet index is appended without a check, so a second use by sheet 2 turns {2}
            // into {2,2}.
            int[] mTemp = new int[intArr.length + 1];
            System.arraycopy(intArr, 0, mTemp, 0, intArr.length);
            mTemp[intArr.length] = num;
            record.getDocument().setCellValue(ATTR_ID, 2, foundIdx, mTemp);
            return mName;
        }
    }


    public static void reset() {
    }

    private static boolean hasNoSeparator(String s) {
        return s.indexOf(SEPARATOR) < 0;
    }


    public static boolean isCached(String strPath, String strKey) {
        // 해당이미지가 이미 처리된 항목인지 검사한다.
        boolean bResult = false;

        // A null key never counts as cached; only keys present in aliases or keyToPath do.
        if(strPath!=null){
            if((aliases!=null && aliases.containsKey(strPath)) ||
                    (keyToPath!=null && keyToPath.containsKey(strPath))){
                bResult = true;
            }
        }

        return bResult;
    }

    public static void prepare() {
    }

    /**
     * True only for a non-null stored path without the separator, i.e. a plain file path; packaged
     * and null paths give false.
     */
    public static boolean isValidPath(String paramKey, String storedPath) {
        boolean bResult = false;

        if (storedPath != null) {
            int separatorIdx = storedPath.indexOf(SEPARATOR);
            if (separatorIdx == -1) {
                bResult = true;
            }
        }

        return bResult;
    }


    /**
     * A packaged name, or one with a directory separator after its first character, is extracted
     * and replaced by a fresh "<long>.<suffix>" alias recorded in both alias maps. Other names and
     * failed extractions return the original; null gives null.
     */
    public static String aliasFile(String strOriginal, String absolutePath) {
        String newKey;
        newKey = strOriginal;

        if (newKey == null) {
            return null;
        }

        if (newKey.indexOf(SEPARATOR) >= 0 ||
                newKey.indexOf(File.separator) > 0) {
            String strTmpFile = null;

            String cachePath = Delimiters.lookupPath(strOriginal, absolutePath);
            strTmpFile = Delimiters.openCachedFile(strOriginal, cachePath);

            if (strTmpFile != null) {
                newKey = random.nextLong() + strTmpFile.substring(strTmpFile.lastIndexOf('.'));
                aliases.put(newKey, strTmpFile);
                pathToAlias.put(strTmpFile, newKey);
            }
        }

        return newKey;
    }



    /**
     * Returns a copy, and an empty array rather than null when nothing is listed.
     */
    public static String[] getDeletableFiles() {
        String[] result = new String[0];

        if(deletableFiles==null){
            return result;
        }

        if (deletableFiles.size() == 0) {
            return result;
        }else{
            result = deletableFiles.toArray(result);
        }

        return result;
    }

    /**
     * Lookup order is fixedNames, aliases, keyToPath; an unknown key comes back unchanged, so the
     * result is null only for a null key.
     */
    private static String lookupPath(String strKey, String absolutePath) {
        String storedPath;

        if (strKey == null) {
            return null;
        }

        if (fixedNames != null &&
                (storedPath = (String)fixedNames.get(strKey)) != null) {
            return storedPath;
        }

        if (aliases != null &&
                (storedPath = (String)aliases.get(strKey)) != null) {
            return storedPath;
        }

        if (keyToPath != null &&
                (storedPath = (String)keyToPath.get(strKey)) != null) {
            return storedPath;
        }

        return strKey;
    }


    /**
     * Closes every FileInputStream and empties the table; an IOException from any close ends the
     * loop before clear, so the remaining entries stay in the table.
     */
    public static void closeStreams() {
        Iterator iterator;

        if (openStreams == null) {
            return;
        }

        if (openStreams.size()== 0) {
            return;
        }else{
            iterator = openStreams.keySet().iterator();
        }

        try {
            while (iterator.hasNext()) {
                Object tmpObject = iterator.next();
                tmpObject = openStreams.get(tmpObject);

                if ((tmpObject instanceof FileInputStream)) {
                    FileInputStream fileInputStream = (FileInputStream)tmpObject;
                    fileInputStream.close();
                }
            }

            openStreams.clear();
        }catch (IOException e) {
            // 닫기 실패는 무시한다.
        }

        return;
    }



    /**
     * strKey is the stored path and is looked up from strPath when empty. A plain path comes back
     * trimmed, a packaged one is extracted into the temporary folder, and a failure returns null.
     */
    private static String extractToTemp(String strPath, String strKey) {
        String resultPath, storedPath;
        resultPath = null;
        storedPath = strKey;

        // 파라미터 키에 대한 저장 경로를 얻어와서 이후 추출 및 이동처리의 기준 정보로 사용한다.
        if (storedPath == null || storedPath.length() == 0) {
            storedPath = Delimiters.lookupPath(strPath, storedPath);

            if (storedPath == null || storedPath.length() == 0) {
                return resultPath;
            }
        }

        String actualPath = storedPath.trim();

        // actualPath 문자열안에 키분리 문자가 있으면 추출 대상으로 판단한다.
        int separatorIndex = actualPath.indexOf(SEPARATOR);

        if (separatorIndex != -1) {
            try {
                String extractTargetPath = null;
                boolean bCase2;
                bCase2 = false;

                // A simple strPath keeps its name if the part before the dot is a long number,
                // otherwise it is renamed: "logo.png" becomes "<long>.png" while "42.png" stays. A
                // name without a dot is kept as is; a packaged or null strPath gives "<long>.png".
                if(strPath!=null && Delimiters.hasNoSeparator(strPath)){
                    String baseName;

                    if (strPath.lastIndexOf(".") > 0) {
                        baseName = strPath.substring(0, strPath.lastIndexOf("."));
                        try {
                            Long.valueOf(baseName); // Long 형태의 정수가 아니면 예외발생
                        } catch(Exception e){
                            // Long 형태의 정수가 아닌 경우 랜덤값+확장자 형태로 만든다.
                            baseName = random.nextLong() + strPath.substring(strPath.lastIndexOf('.'));
                            strPath = baseName;
                        }
                    }

                    // Only .emf and .wmf targets go through ZlibFileCodec.extractEofFile, which
                    // receives the whole packaged string.
                    bCase2 = strPath.endsWith("emf") || strPath.endsWith("wmf");

                    String tempDirPath2 = Delimiters.getTempDir() + strPath;
                    extractTargetPath = tempDirPath2;
                } else {
                    String urlBasedTempPath = Delimiters.getTempDir() + (random.nextLong()) + ".png";
                    extractTargetPath = urlBasedTempPath;
                }

                File extractTargetFile = new File(extractTargetPath);
                boolean bExists = false;

                // 임시파일 목적지가 이미 존재하면 작업을 중단한다.
                if (extractTargetFile.exists()) {
                    // An existing target is returned without extracting again, so repeated calls
                    // for one key reuse the same file.
                    return extractTargetPath;
                }

                if (bCase2) {
                    // .emf/.wmf 형태를 임시 폴더에 추출한다.
                    String chunkTargetPath = extractTargetPath; // dst : .emf/.wmf 파일이 추출될 경로
                    bExists = ZlibFileCodec.extractEofFile(actualPath, chunkTargetPath);

                    if(bExists==false){
                        return null;
                    }

                    return extractTargetPath;
                } else {
                    // .emf/.wmf 가 아닌 형태는 패킹된 파일의 구간을 빼내서 임시폴더로 옮긴다.

                    String packFilePath = actualPath.substring(0, separatorIndex); // src : 패킹된 파일
                    // Parses "/d/a.pkg|100|50" into pack "/d/a.pkg", offset 100 and size 50, then
                    // copies up to 50 bytes from offset 100 into the target. A missing second
                    // separator or a non-numeric part throws, and the catch turns that into null.
                    int prevSeparatorIndex = separatorIndex;
                    separatorIndex = actualPath.indexOf(SEPARATOR, prevSeparatorIndex + 1);
                    int startOffset = Integer.parseInt(actualPath.substring(prevSeparatorIndex + 1, separatorIndex)); // 시작 오프셋
                    int contentSize = Integer.parseInt(actualPath.substring(separatorIndex + 1, actualPath.length())); // 구간 크기

                    RandomAccessFile randomAccessFile = new RandomAccessFile(packFilePath, "r");
                    byte[] chunkData = new byte[contentSize];
                    randomAccessFile.seek(startOffset);
                    randomAccessFile.read(chunkData, 0, contentSize);
                    randomAccessFile.close();

                    FileOutputStream outputStream = new FileOutputStream(extractTargetPath);
                    outputStream.write(chunkData);
                    outputStream.close();

                    // Success is judged by the target existing afterwards; otherwise the method
                    // falls through to null.
                    bExists = new File(extractTargetPath).exists();
                    if (bExists == true) {
                        return extractTargetPath;
                    }
                }
            } catch (Exception e) {
                // 추출 실패 시 null을 반환한다.
            }

            return resultPath;
        }else {
            // 정상패턴이 아닌 경우 별도 처리없이 경로만 리턴한다.
            return actualPath;
        }
    }

    /** True when both paths name the same file. */
    public static boolean samePath(String a, String b) {
        if (a == null || b == null) {
            return false;
        }
        // Exact string equality is tried first; otherwise both are made absolute against the
        // working directory, without resolving ".." or links.
        return a.equals(b) || new File(a).getAbsoluteFile().equals(new File(b).getAbsoluteFile());
    }

    /** The name resolved against the folder of base; base itself for a null name, the name for an absolute one. */
    public static String joinPath(String base, String name) {
        if (name == null || name.length() == 0) {
            return base;
        }
        File file = new File(name);
        if (file.isAbsolute() || base == null) {
            return name;
        }
        File parent = new File(base).getParentFile();
        // E.g. base "/d/doc.x" and name "img/a.png" give "/d/img/a.png"; a base with no parent
        // folder leaves the name as given.
        return parent == null ? name : new File(parent, name).getPath();
    }

    /** The path when there is one, else the file name of the source. */
    public static String resolveName(String source, String path) {
        if (path != null || source == null) {
            return path;
        }
        return new File(source).getName();
    }



    /** The paths of the files that the saved document links, sorted so that two saves compare in order (the sort is a choice). */
    public static String[] getNames() {
        // Returns null, not an empty array, when nothing is registered.
        if (keyToPath == null || keyToPath.size() == 0) {
            return null;
        }
        Vector<String> names = new Vector<>(keyToPath.size());
        // Repeated paths are dropped, since different keys can map to the same path.
        for (Object path : keyToPath.values()) {
            if (path != null && !names.contains(path)) {
                names.add((String) path);
            }
        }
        String[] result = names.toArray(new String[0]);
        java.util.Arrays.sort(result);
        return result;
    }

    /** Records that the record uses the resource of this key, as registerImages does for pictures. */
    public static void register(String key, DoorsRecord record) {
        // Null arguments, a record without a document or a document without a reference table
        // leave everything unchanged.
        if (key == null || record == null || record.getDocument() == null) {
            return;
        }
        Hashtable refs = record.getDocument().getImageRefs();
        if (refs == null) {
            return;
        }
        int id = record.getSheetIndex();
        int[] ids = (int[]) refs.get(key);
        if (ids == null) {
            refs.put(key, new int[]{id});
            return;
        }
        // Unlike storeResource, a sheet index already present is not added a second time.
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                return;
            }
        }
        int[] merged = new int[ids.length + 1];
        System.arraycopy(ids, 0, merged, 0, ids.length);
        merged[ids.length] = id;
        refs.put(key, merged);
    }

    /** Before saving: the key under which the media file is stored with the document; the name itself when it is not stored. */
    public static String toSavedDisplayName(String displayName, String fileName, DoorsRecord record) {
        // resolveImage gives null for an uncached name outside format version 1 when not saving,
        // and then the display name is kept.
        String key = resolveImage(displayName, fileName, record);
        return key != null ? key : displayName;
    }

}
