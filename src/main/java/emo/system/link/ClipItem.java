/*
 * ClipItem holds one clipboard entry: a table of attributes keyed by format name, plus an optional
 * backing DoorsDocument, an owner ContentHolder, a list of items and an index table. When
 * ClipBoard.getUseState() returns 1, the document, items and table data are read from and written
 * to the static sharedDocument, which every instance shares, instead of the per-instance document.
 * save() has the owner write its content and a property record into the document and then writes
 * that document to a temp file, recording the file's path. reload() reads the file back through
 * loadDocument and replaceDocument, which rebinds each item to the new document. getData picks a
 * payload: the document for some content types, otherwise the first of four format attributes that
 * ClipBoard.getSystemData fills in.
 */
package emo.system.link;

import com.android.a.a.e.e;

import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import app.doors.RecordSet;
import app.doors.DocumentRegistry;
import emo.api.content.ContentHolder;
import emo.autosave.DocumentSaver;
import emo.autosave.RecordStream;
import emo.commonkit.image.ImageKit;
import emo.ebeans.ThemeColors;
import emo.editor.control.EditableObject;
import emo.system.ErrorLog;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.SheetNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.Hashtable;

/**
 * clone() copies every field by reference and then gives the copy its own attribute table, so the
 * document, owner, items and table data stay shared between the original and the copy.
 */
public class ClipItem implements Serializable, Cloneable {
    private int revision;
    /**
     * putAttribute drops null keys and values, so hasAttribute and getAttribute can treat a null
     * lookup as an absent key.
     */
    private Hashtable<String, Object> attributes;
    private boolean enabled;
    private boolean selected;
    private boolean ready;
    public boolean isModel;
    private String title;
    private String description;
    private String tempPath;
    private String filePath;
    private transient String cacheKey;
    private ContentHolder owner;
    private int hash;// 相对唯一值
    /**
     * Starts at -1 until setMode is called; getEnabled reports false whenever this is 3.
     */
    private int mode;
    /**
     * A value of -1 means unset: outside shared mode readElement then returns null, and isExternal
     * returns false.
     */
    private int contentType;
    private EditableObject layoutInfo;
    private EditableObject viewInfo;
    /**
     * Transient, so an item restored from a stream has no document until reload() or
     * replaceDocument supplies one.
     */
    private transient DoorsDocument document;
    private boolean exported;
    private boolean locked;
    private boolean temporary;
    /**
     * Set only by save() once its file exists; isEmpty and attachDocument use it to choose between
     * filePath and document as the content source.
     */
    private transient boolean hasTempFile;
    private ContentHolder[] items;
    protected int[][][] tableData;
    /**
     * save() fills one slot per item; a slot for a null item keeps 0, e.g. items {a, null, b}
     * leave offsets[1] at 0.
     */
    private int[] offsets;// 内容的位置索引信息
    private boolean embedded;
    private int selection;
    private boolean keepTemp;
    private int flags;
    private int options;

    public ClipItem() {
        this(false);
    }

    /**
     * With clearDocument false the item binds to the registry's current binder; with true it has
     * no document and is marked temporary. The hash is taken once here from the identity hashCode.
     */
    public ClipItem(boolean clearDocument) {
        attributes = new Hashtable<String, Object>();
        if (clearDocument == false) {
            if (document == null) {
                document = DocumentRegistry.getCurrentBinder();
            }
        }
        refreshHash();
        mode = -1;
        contentType = -1;
		selection = -1;
        temporary = clearDocument;
    }

    /**
     * In shared mode the given document replaces the static sharedDocument for every instance and
     * this item's own document stays null; otherwise the document belongs to this item only.
     */
    public ClipItem(DoorsDocument doc) {
        attributes = new Hashtable<String, Object>();
        mode = -1;
        contentType = -1;
        selection = -1;
        if (ClipBoard.getUseState() == 1) {
            sharedDocument = doc;
        } else {
            document = doc;
        }
        temporary = false;
    }

    public static boolean isSharedLoading() {
        return sharedLoading;
    }

    public static boolean isFileLoading() {
        return fileLoading;
    }

    /**
     * The name is built once and then reused: the clip temp path, then a random int below
     * 1000000000, then the current milliseconds, joined as decimal text; e.g. random 42 and millis
     * 5000 give the prefix followed by "425000".
     */
    public String getTempPath() {
        if (tempPath == null) {
            tempPath = ClipBoard.getClipTempPath() + (int) (Math.random() * 1000000000)
                    + System.currentTimeMillis();
        }
        return tempPath;
    }

    public void refreshHash() {
        hash = hashCode();
    }

    /**
     * The owner's flag is set only when turning embedding on; turning it off leaves the SheetNode
     * flag as it was.
     */
    public void setEmbedded(boolean e) {
        embedded = e;
        if (embedded && owner != null && owner instanceof SheetNode) {
            ((SheetNode) owner).setFlag0(true);
        }
    }

    /**
     * When the stored flag is false but an owner exists, the answer comes from owner.isType(15);
     * setOwner caches this result into embedded.
     */
    public boolean getEmbedded() {
        if ((owner != null) && (!embedded)) {
            return owner.isType(15);
        }
        return embedded;
    }

    public boolean getTemporary() {
        return temporary;
    }

    public int getFlags() {
        return flags;
    }

    public int getOptions() {
        return options;
    }

    public void setKeepTemp(boolean b) {
        keepTemp = b;
    }

    public boolean getKeepTemp() {
        return keepTemp;
    }

    // 读取指定内容
    public Object readElement(int recordIndex, int block,
                              int fieldNumber, int index) {
        // block chooses the accessor: 0 uses getValue(field, index), 1 uses fetchCell(field,
        // index) and 2 uses getString(field), which ignores index. Any other block, or a record
        // that cannot be fetched, gives null.
        DoorsRecord r = null;
        if (ClipBoard.getUseState() != 1) {
            if (contentType != -1 && document != null) {
                r = document.getRecord(recordIndex);
            }
        } else {
            r = sharedDocument.getRecord(recordIndex);
        }
        if (r == null) {
            return null;
        }
        switch (block) {
            case 0:
                return r.getValue(fieldNumber, index);
            case 1:
                return r.fetchCell(fieldNumber, index);
            case 2:
                return r.getString(fieldNumber);
        }
        return null;
    }

    private static DoorsDocument sharedDocument;

    private static transient boolean sharedLoading;

    /**
     * True only while loadDocument is reading; the finally block resets it even when the read
     * throws.
     */
    private static transient boolean fileLoading;

    public DoorsDocument getDocument() {
        if (ClipBoard.getUseState() == 1) {
            return sharedDocument;
        }
        return document;
    }

    public void setRevision(int rev) {
        revision = rev;
    }

    /**
     * Does nothing until a file path is set, by save() or setFilePath. Passing null disposes the
     * current document before the item drops it.
     */
    public void replaceDocument(DoorsDocument doc) {
        if (filePath != null) {
            if (doc == null && document != null) {
                document.dispose();
            }
            document = doc;
            attachDocument(doc);
        }
    }

    public void setOwner(ContentHolder arg) {
        owner = arg;
        embedded = getEmbedded();
    }

    public void setLayoutInfo(EditableObject arg) {
        layoutInfo = arg;
    }

    public void putAttribute(String key, Object value) {
        if (key == null || value == null) {
            return;
        }
        attributes.put(key, value);
    }

    /**
     * Only a "Unicode String" value held as a File is read, as UTF-16LE; any other value is
     * returned through toString. If the read fails, whatever text was read so far is used.
     */
    private String loadText(String type, Object o, boolean single) {
        if (type == "Unicode String" && (o instanceof File)) {
            StringBuilder sb = new StringBuilder();
            try {
                FileInputStream fis = new FileInputStream((File) o);
                InputStreamReader reader = new InputStreamReader(fis, "UTF-16LE");
                // Single mode returns after the first read of at most 60 chars, with line breaks
                // turned into spaces, and does not cache it, which suits a short preview.
                char[] chars = new char[single ? 60 : 4096];
                int len;
                while ((len = reader.read(chars)) > 0) {
                    sb.append(chars, 0, len);
                    if (single) {
                        String string = sb.toString().replaceAll("\r\n", " ")
                                .replace('\r', ' ');
                        reader.close();
                        return string;
                    }
                }
                reader.close();
            } catch (Exception e) {
            }
            String val = sb.toString();
            // Only the last U+FFFD replacement char is removed, e.g. one produced by an odd
            // trailing byte.
            int index = val.lastIndexOf('\uFFFD');
            if (index != -1)
            {
                sb.deleteCharAt(index);
                val = sb.toString();
            }
            // "ab\r\ncd\r\n" becomes "ab\ncd\n" and then "ab\ncd"; only one trailing LF is
            // dropped.
            val = val.replaceAll("\r\n", "\n");
            if (val.endsWith("\n"))
            {
                val = val.substring(0, val.length() - 1);
            }
            if (!single) {
                // The full text replaces the File in the table, so later lookups no longer touch
                // the file.
                attributes.put("Unicode String", val);
            }
            return val;
        }
        return o.toString();
    }

    public void setEnabled(boolean e) {
        // Enabling or disabling also sets the ready flag to the same value.
        enabled = e;
        setReady(e);
    }

    public void setItems(ContentHolder[] _items) {
        items = _items;
        // In shared mode the items are mirrored into sharedDocument; getItems reads them back from
        // there when an item has none of its own.
        if (ClipBoard.getUseState() == 1) {
            sharedDocument.setItems(items);
        }
    }

    public void setTableData(int[][][] tableData) {
        this.tableData = tableData;
        if (ClipBoard.getUseState() == 1) {
            sharedDocument.setTableData((Object) tableData);
        }
    }

    public boolean hasAttribute(String key) {
        return attributes.get(key) != null;
    }

    public Object getData() {
        if (ClipBoard.getUseState() == 1) {
            return sharedDocument;
        }
        // Content types 0, 1, 2, 4 and 5 are carried by the document itself; any other type falls
        // through to the system formats.
        if (contentType == 0
                || contentType == 1
                || contentType == 2
                || contentType == 4
                || contentType == 5) {
            return document;
        }
        // Formats are tried in a fixed order: EIO data, then HTML reader, then Unicode text, then
        // image. Each getSystemData call lets ClipBoard fill that key before it is looked up, and
        // the first non-null value wins.
        Object val = null;
        String key = "EIOData Format";
        ClipBoard.getSystemData(this, key);
        val = (Object) attributes.get(key);
        if (val != null) {
            return val;
        }
        key = "text/html; class=java.io.Reader; charset=Unicode";
        ClipBoard.getSystemData(this, key);
        val = (Object) attributes.get(key);
        if (val != null) {
            return val;
        }
        key = "Unicode String";
        ClipBoard.getSystemData(this, key);
        val = (Object) attributes.get(key);
        if (val != null) {
            // Text stored as a File is read in full and cached by loadText.
            return loadText(key, val, false);
        }
        key = "Image";
        ClipBoard.getSystemData(this, key);
        val = (Object) attributes.get(key);
        return val;
    }

    // 读取附件
    public Object getAttribute(String key) {
        int size = attributes.size();
        if (size == 0) {
            return null;
        }
        Object val = attributes.get(key);
        if (val != null) {
            return val;
        }
        return null;
    }

    public EditableObject getViewInfo() {
        return viewInfo;
    }

    public void setMode(int m) {
        mode = m;
    }

    public void setViewInfo(EditableObject obj) {
        viewInfo = obj;
    }

    public void setReady(boolean r) {
        ready = r;
    }

    // 对于特别的的文本情况;
    public Object getText(String key) {
        if (key == null) {
            return null;
        }
        Object val = null;
        String actualNull = key;
        // A File under "Unicode String" is read in full and replaced by its text, so later calls
        // return the cached string.
        if (actualNull == "Unicode String") {
            val = attributes.get(key);
            if (val instanceof File) {
                String text = loadText(key, val, false);
                attributes.put(key, text);
                return text;
            }
        }
        val = attributes.get(key);
        return val;
    }

    public void prepareContent() {

        // 第一步:组织新的keys,;
        if (owner != null && attributes.get("Unicode String") == null
                && (contentType == 0 || contentType == 1)) {
            String text = (String) owner.getContent(28,
                    this);
            if (text != null) {
                text = stripTrailingNewline(text);
                putAttribute("Unicode String", text);
            }
        }
        // While ThemeColors.dpiScaleX is non-zero, "BMP Image" is dropped and an "Image" held as a
        // path string is replaced by the loaded image. The entry is removed if the file is missing
        // or loading throws; a null load leaves the path in place.
        if (ThemeColors.dpiScaleX != 0) {
            removeAttribute("BMP Image");
            Object oriImg = getText("Image");
            if (oriImg instanceof String) {
                try {
                    if (new File((String) oriImg).exists()) {
                        e orgImg = ImageKit.getImage((String) oriImg, false, null,
                                false);
                        if (orgImg != null) {
                            putAttribute("Image", orgImg);
                        }
                    } else {
                        attributes.remove("Image");
                    }
                } catch (Exception e) {
                    attributes.remove("Image");
                }
            }
        }
        // Each preparation clears the exported flag.
        setExported(false);
    }

    public void setContentType(int c) {
        contentType = c;
    }

    public void setSelected(boolean s) {
        selected = s;
    }

    public Object clone() {
        ClipItem that = null;
        try {
            that = (ClipItem) super.clone();
            // Only the table is duplicated, so put and remove on the copy leave the original
            // alone; the stored values are still shared.
            that.attributes = (Hashtable<String, Object>) this.attributes.clone();
        } catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
        }
        return that;

    }

    // 读取附件：不用拷贝;
    Object peekAttribute(String key) {
        if (attributes.containsKey(key)) {
            return attributes.get(key);
        }
        return null;
    }

    // 当前剪切项,选择哪项
    public void setSelection(int s) {
        selection = s;
    }

    // 持锁
    public void setLocked(boolean b) {
        locked = b;
    }

    public boolean getEnabled() {
        // Mode 3 forces false whatever was passed to setEnabled.
        if (getMode() == 3) {
            return false;
        }
        return enabled;
    }

    public void setFlags(int f) {
        flags = f;
    }

    public void removeAttribute(String key) {
        if (attributes.containsKey(key)) {
            attributes.remove(key);
        }
    }

    public void setExported(boolean e) {
        exported = e;
    }

    public boolean getReady() {
        return ready;
    }

    public void setOptions(int o) {
        options = o;
    }

    public void setTitle(String s) {
        title = s;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setDescription(String s) {
        // A null description is ignored and the old one is kept; newlines become spaces, keeping
        // the description on one line.
        if (s != null) {
            description = s.replace('\n', ' ');
        }
    }

    public boolean getLocked() {
        return locked;
    }

    DoorsDocument loadDocument(String filePath) {
        // Reads from the item's own filePath, taking the whole file from offset 0 to its length;
        // returns null when no path is set or when the read throws an IOException, which is
        // logged.
        if (this.filePath == null) {
            return null;
        }
        DoorsDocument doc = null;
        fileLoading = true;
        File of = new File(this.filePath);
        try {
            RecordStream rs = new RecordStream(of, "r");
            doc = DocumentSaver.readDocument(rs, 0L, of.length());
            rs.close();
        } catch (IOException ex) {
            ErrorLog.logException(ex);
        } finally {
            fileLoading = false;
        }
        if (doc != null) {
            return doc;
        }
        return null;
    }

    /**
     * The records the clip carries: the document that holds them (the shared one in shared mode)
     * with the clip's index table.
     */
    public RecordSet getRecordSet() {
        RecordSet set = new RecordSet(getDocument());
        set.setIndexTable(getTableData());
        return set;
    }

    public int[][][] getTableData() {
        // In shared mode the table is pulled from sharedDocument on first use and cached in the
        // field.
        if ((tableData == null)
                && (ClipBoard.getUseState() == 1)) {
            tableData = (int[][][]) sharedDocument.getTableData();
        }
        return tableData;
    }

    public ContentHolder getOwner() {
        return owner;
    }

    public void setFilePath(String s) {
        filePath = s;
    }

    public String getTitle() {
        return title;
    }

    public String stripTrailingNewline(String s) {
        // Null and empty strings are returned unchanged, and only one char is removed: "a\r\n"
        // becomes "a\r".
        int len = (s == null) ? 0 : s.length();
        if (len == 0) {
            return s;
        }
        char lastChar = s.charAt(--len);
        if (lastChar == '\n' || lastChar == '\r') {
            return s.substring(0, len);
        } else {
            return s;
        }
    }

    public int getRevision() {
        return revision;
    }

    public int getMode() {
        return mode;
    }

    public int getContentType() {
        return contentType;
    }

    public void clearAll() {
        attributes.clear();
        layoutInfo = null;
        viewInfo = null;
        // The document is disposed only if it was modified, but the reference is dropped either
        // way; filePath, flags and the temp-file state are kept.
        if (document != null) {
            if (document.isModified()) {
                document.dispose();
            }
            document = null;
        }
        tableData = null;
        owner = null;
        items = null;
        offsets = null;
    }

    public boolean isEmpty() {
        // Empty means no attributes, no layout and no content source: without a temp file, no
        // document; with one, no recorded file path.
        if (attributes.isEmpty() && layoutInfo == null
                && ((!hasTempFile && document == null) || (hasTempFile && filePath == null))) {
            return true;
        }
        return false;
    }

    public boolean getExported() {
        return exported;
    }

    public ContentHolder[] getItems() {
        // In shared mode the first call turns sharedDocument's items into ContentHolders, binding
        // each with operateContent(0, sharedDocument), and caches the array.
        if (items == null && ClipBoard.getUseState() == 1) {
            Object[] obs = sharedDocument.getItems();
            if (obs != null) {
                int len = obs.length;
                ContentHolder[] h = new ContentHolder[len];
                for (int i = 0; i < len; i++) {
                    h[i] = (ContentHolder) obs[i];
                    h[i].operateContent(0, sharedDocument);
                }
                items = h;
            }
        }
        return items;
    }

    // 当前剪切项,选择哪项
    public int getSelection() {
        return selection;
    }

    public EditableObject getLayoutInfo() {
        return layoutInfo;
    }

    public String toString() {
        // This is the same text step as in prepareContent, so printing an item can add a "Unicode
        // String" attribute.
        if (owner != null && attributes.get("Unicode String") == null
                && (contentType == 0 || contentType == 1)) {
            String text = (String) owner.getContent(28,
                    this);
            if (text != null) {
                text = stripTrailingNewline(text);
                putAttribute("Unicode String", text);
            }
        }
        try {
            // A cached value that is not a String throws ClassCastException, which is caught and
            // turned into null.
            return (String) getText("Unicode String");
        } catch (Exception e) {
            return null;
        }
    }

    public void release() {
    }

    /**
     * Synchronized so that concurrent saves do not share the temp name or the property record.
     */
    public synchronized String save() {
        if (owner == null) {
            return null;
        }
        DoorsDocument doc = getDocument();
        // The path is the temp name with ".tmp" added; tempPath is then cleared, so the next save
        // picks a new name.
        String path = (tempPath == null) ? getTempPath() + ".tmp" : tempPath + ".tmp";
        tempPath = null;
        File of = new File(path);
        try {
            // The owner first writes its content into the document through operateContent(9, ...);
            // the property record is filled afterwards.
            owner.operateContent(9, new Object[]{doc, doc});

            // 写入剪贴板属性记录
            DoorsRecord propertyRecord = doc
                    .getRecord(600001);
            // Field 24 of record 600001 holds, by position: 1 mode, 2 content type, 3 revision, 4
            // table data, 5 offsets, 6 embedded, 7 selection, 8 cacheKey, 9 keepTemp, 10 the
            // constant 7, 11 flags, 12 options.
            propertyRecord.setValue(24, 1, mode);
            propertyRecord.setValue(24, 2,
                    contentType);
            propertyRecord.setValue(24, 3,
                    revision);
            propertyRecord.setValue(24, 4,
                    (Object) tableData);
            if (contentType == 1 || contentType == 2 || contentType == 5) {
                owner.operateContent(10,
                        propertyRecord, 25);
            }
            if (items != null) {
                offsets = new int[items.length];
                for (int i = 0; i < items.length; i++) {
                    // The used length is read before each write, so each item is appended after
                    // the previous ones and its position is kept in offsets.
                    int itemIndex = propertyRecord.usedLength(
                            25);
                    if (items[i] != null) {
                        propertyRecord.setValue(25, itemIndex,
                                items[i]);
                        offsets[i] = itemIndex;
                    }
                }
            }
            propertyRecord.setValue(24, 5, offsets);
            propertyRecord.setValue(24, 6, embedded);
            propertyRecord.setValue(24, 7, selection);
            propertyRecord.setValue(24, 8, cacheKey);
            propertyRecord.setValue(24, 9, keepTemp);
            propertyRecord.setValue(24, 10, 7);
            propertyRecord.setValue(24, 11, flags);
            propertyRecord.setValue(24, 12, options);

            RecordStream rs = new RecordStream(path, "rw");
            DocumentSaver.writeDocument(rs, doc);
            rs.close();
        } catch (IOException ex) {
            ErrorLog.logException(ex);
        }
        // Whether the file exists decides the outcome, not whether an exception was thrown: a
        // missing file clears filePath and returns null.
        if (!of.exists()) {
            filePath = null;
            return null;
        } else {
            filePath = path;
            hasTempFile = true;
        }
        return path;
    }

    // 重载文档
    public void reload() {
        // If loading fails, the current document stays in place.
        DoorsDocument doc = loadDocument(filePath);
        if (doc != null) {
            replaceDocument(doc);
        }
    }

    public String getFilePath() {
        return filePath;
    }

    private void attachDocument(DoorsDocument doc) {
        // A null document marks the item temporary unless it already has a temp file.
        if (doc == null) {
            if (!hasTempFile) {
                temporary = true;
            }
            document = null;
            return;
        }
        document = doc;
        if (items == null) {
            return;
        }
        // Each item is rebound to the new document with operateContent(0, doc), as getItems does
        // in shared mode.
        for (ContentHolder item : items) {
            item.operateContent(0, doc);
        }
    }

    /** The id of the book the item was copied from. */
    private int bookId;

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public int getBookId() {
        return bookId;
    }

    /** The object copied into the item, when a link to it can be pasted. */
    private transient EditableObject sourceObject;
    /** The object the item was last pasted as. */
    private transient EditableObject targetObject;
    /** Whether the item is pasted as a link to its source. */
    private boolean linked;

    public EditableObject getSourceObject() {
        return sourceObject;
    }

    public void setSourceObject(EditableObject obj) {
        sourceObject = obj;
    }

    public EditableObject getTargetObject() {
        return targetObject;
    }

    public void setTargetObject(EditableObject obj) {
        targetObject = obj;
    }

    public boolean isLinked() {
        return linked;
    }

    public void setLinked(boolean b) {
        linked = b;
    }

    /** Same as isLinked: whether the item can still be pasted as a link. */
    public boolean isLinkable() {
        return isLinked();
    }

    public void setLinkable(boolean b) {
        setLinked(b);
    }

    /** Same as getDoorName. */
    public String getDocName() {
        // Returns the title set by setTitle.
        return getTitle();
    }

    /** Whether the item was cut (its content leaves the source once pasted) rather than copied. */
    private boolean cut;

    public void setCut(boolean b) {
        cut = b;
    }

    public boolean isCut() {
        return cut;
    }

    /** The layout of a presentation clip: what it holds and one item per copied slide or object. */
    private emo.simpletext.layout.LayoutConfig layoutConfig;

    public void setLayoutConfig(emo.simpletext.layout.LayoutConfig layout) {
        this.layoutConfig = layout;
    }

    public emo.simpletext.layout.LayoutConfig getLayoutConfig() {
        return layoutConfig;
    }

    // choice: a clip is external when it was copied from another kind of document than a text one (content type set and not 1).
    public boolean isExternal() {
        // For example, -1 (unset) and 1 give false, while 0, 2 or 5 give true.
        return contentType >= 0 && contentType != 1;
    }

    // An item marked pending is consumed once by the next clip-state update (PasteLinkUtil.updateClipState).
    private boolean pending;

    public void setPending(boolean p) {
        pending = p;
    }

    public boolean isPending() {
        return pending;
    }

    // Whether the item's content is held compressed; the slide clip takes it over from the text clip it wraps (PresentationClipboard).
    private boolean compressed;

    public void setCompressed(boolean c) {
        compressed = c;
    }

    public boolean getCompressed() {
        return compressed;
    }

    // The style ids of the copied text (the copy's SheetNode style indexes), kept with the item as the word copy builds it (WPDocument.buildClipboard).
    private java.util.ArrayList<Integer> styleIds;

    public void setStyleIds(java.util.ArrayList<Integer> ids) {
        styleIds = ids;
    }

    /**
     * Whether the item holds a whole sheet: its content is a cell range that spans every row and
     * column of the sheet (CellObject.isWholeSheet).
     */
    public boolean isWholeSheet() {
        ContentHolder content = getOwner();
        // False when there is no owner or the owner is not a CellObject.
        return content instanceof emo.book.model.CellObject
                && ((emo.book.model.CellObject) content).isWholeSheet();
    }
}
