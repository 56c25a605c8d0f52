/*
 * Holds the shared state of one conversion pass: integer-keyed lookup tables, counters, flags, a
 * document reader and two scratch streams opened on demand in the converter's temp directory. Most
 * collections are created lazily, on first write or first get, so until something is stored a
 * getter may return null (the color table, the key arrays) or a fallback such as -1. The offset,
 * length, size and name tables keep their values as decimal strings and parse them back on read. A
 * second block holds per-drawing state that clear() resets between drawings, while close() runs
 * clear() and then release(), which empties and drops the lookup tables and lets go of the reader
 * and scratch streams.
 */
package emo.fc.convert;

import app.doors.IntHashtable2;
import emo.fc.compound.DirEntry;
import emo.fc.para.FileUtil2;
import emo.i.build.DataStream;
import emo.style.IntArrayList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class SoundExContext {

    /**
     * Int id to String; getNameIndex parses the stored String with Integer.parseInt, so only
     * numeric names read back.
     */
    private IntHashtable2 nameMap;
    private HashMap<String, Object> properties;
    private IntArrayList colorTable;
    private int version;
    private int depth;
    private int headerSize;
    private int dataSize;
    private int baseOffset;
    private boolean compressed;
    private boolean looping;
    private boolean hidden;
    private DirEntry documentRef;
    private DataStream soundExFile;
    private ArrayList<byte[]> dataBlocks;
    private ArrayList<Object[]> entries;
    private DataStream collectionFile;
    private HashMap<Integer, Integer> intIntMap;
    /**
     * Like lengthMap and sizeMap, holds String.valueOf of the int given to the add method, so a
     * lookup allocates no Integer but must parse on every read.
     */
    private IntHashtable2 offsetMap;
    private IntHashtable2 lengthMap;
    private int shapeCounter;
    private IntHashtable2 indexMap;
    private int pageCounter;
    private Vector<int[]> intArrays;
    private IntHashtable2 stringMap;
    private Vector<String> stringList;
    private DocumentStreams reader;
    private IntHashtable2 sizeMap;
    /**
     * Starts at -1 and changes only through setSelectedIndex; neither release nor clear resets it.
     */
    private int selectedIndex = -1;

    /**
     * Each collection is cleared before its field is nulled, so any caller still holding a list
     * returned by getDataBlocks, getEntries, getStringMap and the like sees it empty too. A later
     * getter then builds a fresh one. Scalars, counters and the drawing block below are left
     * untouched.
     */
    public void release() {
        if (indexMap != null) {
            indexMap.clear();
            indexMap = null;
        }
        if (dataBlocks != null) {
            dataBlocks.clear();
            dataBlocks = null;
        }
        if (colorTable != null) {
            colorTable.clear();
            colorTable = null;
        }
        if (properties != null) {
            properties.clear();
            properties = null;
        }
        if (entries != null) {
            entries.clear();
            entries = null;
        }
        if (intIntMap != null) {
            intIntMap.clear();
            intIntMap = null;
        }
        if (stringMap != null) {
            stringMap.clear();
            stringMap = null;
        }
        if (intArrays != null) {
            intArrays.clear();
            intArrays = null;
        }
        if (stringList != null) {
            stringList.clear();
            stringList = null;
        }
        if (nameMap != null) {
            nameMap.clear();
            nameMap = null;
        }
        if (lengthMap != null) {
            lengthMap.clear();
            lengthMap = null;
        }
        if (offsetMap != null) {
            offsetMap.clear();
            offsetMap = null;
        }
        if (sizeMap != null) {
            sizeMap.clear();
            sizeMap = null;
        }
        documentRef = null;
        // Any exception from closing or marking is swallowed, so release never throws from here;
        // the first failure ends the block, and the steps after it are not run.
        try {
            if (reader != null) {
                reader.close();
                reader = null;
            }
            if (soundExFile != null) {
                // The scratch streams are marked, not closed. Nulling the field makes the next
                // getSoundExFile or getCollectionFile call open storage again.
                soundExFile.mark();
                soundExFile = null;
            }
            if (collectionFile != null) {
                collectionFile.mark();
                collectionFile = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * The fallback differs by state. Before any addIndexMapping call the result is 0. Once the map
     * exists, an unmapped index comes back unchanged. After addIndexMapping(3, 7),
     * getMappedIndex(3) is 7, getMappedIndex(5) is 5, and before any mapping getMappedIndex(5) is
     * 0.
     */
    public int getMappedIndex(int index) {
        if (indexMap == null) {
            return 0;
        }
        Integer mapped = (Integer) indexMap.get(index);
        return mapped == null ? index : mapped;
    }

    public DocumentStreams getReader() {
        return reader;
    }

    public Object getProperty(String key) {
        if (key == null || properties == null) {
            return null;
        }
        return properties.get(key);
    }

    /**
     * A second call with the same i replaces the earlier target.
     */
    public void addIndexMapping(int i, int i2) {
        if (indexMap == null) {
            indexMap = new IntHashtable2();
        }
        indexMap.put(i, Integer.valueOf(i2));
    }

    /**
     * The map is created before the -1 check, so even a rejected call makes getNameKeys return the
     * map's keys instead of null.
     */
    public void addNameMapping(int i, String str) {
        if (nameMap == null) {
            nameMap = new IntHashtable2();
        }
        if (i == -1) {
            return;
        }
        nameMap.put(i, str);
    }

    public void setReader(DocumentStreams reader) {
        this.reader = reader;
    }

    /**
     * Null keys and null values are ignored, yet the map is still created; getProperty returns
     * null for both absent and ignored keys.
     */
    public void setProperty(String key, Object value) {
        if (properties == null) {
            properties = new HashMap<>();
        }
        if (key == null || value == null) {
            return;
        }
        properties.put(key, value);
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    /**
     * Returns the live list, so callers append to it directly.
     */
    public ArrayList<byte[]> getDataBlocks() {
        if (dataBlocks == null) {
            dataBlocks = new ArrayList<>();
        }
        return dataBlocks;
    }

    public void setBaseOffset(int baseOffset) {
        this.baseOffset = baseOffset;
    }

    public void putIntMapping(int key, int value) {
        if (intIntMap == null) {
            intIntMap = new HashMap<>();
        }
        intIntMap.put(key, value);
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public int getBaseOffset() {
        return baseOffset;
    }

    public void setHeaderSize(int headerSize) {
        this.headerSize = headerSize;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void addLengthMapping(int i, int i2) {
        if (lengthMap == null) {
            lengthMap = new IntHashtable2();
        }
        if (i == -1) {
            return;
        }
        // For example, addLengthMapping(4, 120) stores "120" and getLength(4) gives 120.
        lengthMap.put(i, String.valueOf(i2));
    }

    public int getHeaderSize() {
        return headerSize;
    }

    public void setDataSize(int dataSize) {
        this.dataSize = dataSize;
    }

    public void addOffsetMapping(int i, int i2) {
        if (offsetMap == null) {
            offsetMap = new IntHashtable2();
        }
        if (i == -1) {
            return;
        }
        offsetMap.put(i, String.valueOf(i2));
    }

    public int getDataSize() {
        return dataSize;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void addSizeMapping(int i, int i2) {
        if (sizeMap == null) {
            sizeMap = new IntHashtable2();
        }
        if (i == -1) {
            return;
        }
        sizeMap.put(i, String.valueOf(i2));
    }

    public int getVersion() {
        return version;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public int getDepth() {
        return depth;
    }

    public void addColor(int i) {
        if (colorTable == null) {
            colorTable = new IntArrayList();
        }
        colorTable.add(i);
    }

    public IntArrayList getColorTable() {
        return colorTable;
    }

    /**
     * A stored -1 cannot be told apart from a missing key, since both read as -1.
     */
    public int getIntMapping(int key) {
        if (intIntMap == null || !intIntMap.containsKey(key)) {
            return -1;
        }
        return intIntMap.get(key);
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public boolean isCompressed() {
        return compressed;
    }

    /**
     * -1 means no table yet or no entry for i. A value stored as -1 reads the same way.
     */
    public int getLength(int i) {
        String key = "";
        if (lengthMap == null) {
            return -1;
        }
        key = (String) lengthMap.get(i);
        if (key == null) {
            return -1;
        }
        return Integer.parseInt(key);
    }

    public boolean isLooping() {
        return looping;
    }

    public int getOffset(int i) {
        String key = "";
        if (offsetMap == null) {
            return -1;
        }
        key = (String) offsetMap.get(i);
        if (key == null) {
            return -1;
        }
        return Integer.parseInt(key);
    }

    public boolean isHidden() {
        return hidden;
    }

    public int getSize(int i) {
        String key = "";
        if (sizeMap == null) {
            return -1;
        }
        key = (String) sizeMap.get(i);
        if (key == null) {
            return -1;
        }
        return Integer.parseInt(key);
    }

    /**
     * Opened read-write on first use and then reused until release drops it.
     */
    public DataStream getSoundExFile() {
        if (soundExFile == null) {
            soundExFile = FileUtil2.openStorage(FileUtil2.createTempPathInFcDir("pptSoundExObject.txt"), "rw", false);
        }
        return soundExFile;
    }

    /**
     * A name stored through addNameMapping that is not a decimal integer makes Integer.parseInt
     * throw NumberFormatException here.
     */
    public int getNameIndex(int i) {
        String key = "";
        if (nameMap == null) {
            return -1;
        }
        key = (String) nameMap.get(i);
        if (key == null) {
            return -1;
        }
        return Integer.parseInt(key);
    }

    public DataStream getCollectionFile() {
        if (collectionFile == null) {
            collectionFile = FileUtil2.openStorage(FileUtil2.createTempPathInFcDir("pptSoundColltion.txt"), "rw", false);
        }
        return collectionFile;
    }

    /**
     * Both counters only go up; no method of this class resets them, not even release or clear.
     */
    public void incrementShapeCounter() {
        shapeCounter++;
    }

    public int getShapeCounter() {
        return shapeCounter;
    }

    public void incrementPageCounter() {
        pageCounter++;
    }

    public int getPageCounter() {
        return pageCounter;
    }

    public IntHashtable2 getStringMap() {
        if (stringMap == null) {
            stringMap = new IntHashtable2();
        }
        return stringMap;
    }

    public Vector<int[]> getIntArrays() {
        if (intArrays == null) {
            intArrays = new Vector<>();
        }
        return intArrays;
    }

    public Vector<String> getStringList() {
        if (stringList == null) {
            stringList = new Vector<>();
        }
        return stringList;
    }

    public ArrayList<Object[]> getEntries() {
        if (entries == null) {
            entries = new ArrayList<>();
        }
        return entries;
    }

    /**
     * Unlike release, this keeps the map object, so later putIntMapping calls reuse it.
     */
    public void clearIntMapping() {
        if (intIntMap != null) {
            intIntMap.clear();
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Null until the first addLengthMapping call, even one with i == -1, creates the table.
     */
    public int[] getLengthKeys() {
        if (lengthMap == null) {
            return null;
        }
        return lengthMap.keys();
    }

    public int[] getNameKeys() {
        if (nameMap == null) {
            return null;
        }
        return nameMap.keys();
    }

    public DirEntry getDocumentRef() {
        return documentRef;
    }

    /*
     * Drawing state of an office-drawing write: the drawing's id, the shape ids handed out, the
     * pictures (blips) written to the blip store, and the kind of document written.
     */
    private boolean wordDocument;
    private boolean pictureLinkSkipped;
    private int sharedBlipId = -1;
    private int drawingId;
    private int blipCount;
    private int pictureId;
    private ArrayList<Object> blips;
    private HashMap<Integer, Integer> tableShapeIds;

    /** True while the shapes of a word-processing document are written. */
    public boolean isWordDocument() {
        return wordDocument;
    }

    public void setWordDocument(boolean wordDocument) {
        this.wordDocument = wordDocument;
    }

    /** True when charts pasted as links are written as plain shapes, without their picture. */
    public boolean isPictureLinkSkipped() {
        return pictureLinkSkipped;
    }

    public void setPictureLinkSkipped(boolean skipped) {
        this.pictureLinkSkipped = skipped;
    }

    /** Blip id that every picture fill of this write reuses, or -1 when each adds its own. */
    public int getSharedBlipId() {
        return sharedBlipId;
    }

    public void setSharedBlipId(int blipId) {
        this.sharedBlipId = blipId;
    }

    /**
     * The shape id count (getVersion) before the drawing being written took its cluster: its
     * patriarch shape is this plus 1024, the first id of the cluster (MS-ODRAW OfficeArtIDCL).
     */
    public int getDrawingId() {
        return drawingId;
    }

    public void setDrawingId(int drawingId) {
        this.drawingId = drawingId;
    }

    public int getBlipCount() {
        return blipCount;
    }

    public void setBlipCount(int blipCount) {
        this.blipCount = blipCount;
    }

    public int getPictureId() {
        return pictureId;
    }

    public void setPictureId(int pictureId) {
        this.pictureId = pictureId;
    }

    /** The blips written so far, in blip id order. */
    public ArrayList<Object> getBlips() {
        if (blips == null) {
            blips = new ArrayList<Object>();
        }
        return blips;
    }

    /** Records the shape id given to a table's frame, keyed by the table object's id. */
    public void putTableShapeId(int objectId, int shapeId) {
        if (tableShapeIds == null) {
            tableShapeIds = new HashMap<Integer, Integer>();
        }
        tableShapeIds.put(objectId, shapeId);
    }

    /**
     * -1 when no frame id was recorded for objectId or before the first putTableShapeId.
     */
    public int getTableShapeId(int objectId) {
        Integer id = tableShapeIds == null ? null : tableShapeIds.get(objectId);
        return id == null ? -1 : id;
    }

    /** Forgets the drawing state so that the context can serve the next drawing. */
    public void clear() {
        sharedBlipId = -1;
        drawingId = 0;
        blipCount = 0;
        pictureId = 0;
        if (blips != null) {
            blips.clear();
        }
        if (tableShapeIds != null) {
            tableShapeIds.clear();
        }
    }

    /** Ends the conversion: drops the drawing state and releases the collections and streams. */
    public void close() {
        // clear() runs first because release() does not touch the drawing block; together they
        // leave only the scalar fields and flags set.
        clear();
        release();
    }
}
