package emo.commonkit.link;

import app.doors.CellRangeUtils;
import app.doors.DocumentRegistry;
import app.doors.DoorsBaseObject;
import app.doors.DoorsDocument;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import emo.doors.codec.ArrayCodec;
import emo.doors.codec.ByteBuf;
import emo.layout.ColorHelper;
import emo.resource.label.MiscLabels;
import emo.simpletext.model.ComposeElement;

import java.io.File;

/**
 * A link to a file or to a place in a document. Only linkType and path are saved by getBytes.
 * Display name, label, tooltip and the integer settings live in the inherited others table, and
 * the strings sit in the document's shared attribute pool 24.
 */
public class FileLink extends DoorsBaseObject {

    private static boolean safeEquals(String s1, String s2) {
        return s1 == null ? s2 == null : s1.equals(s2);
    }

    private transient long sourceOffset;
    private transient long sourceLength;

    private int linkType;
    private String path;

    public String caption;// 标题

    private transient long timestamp;
    private transient ComposeElement composeElement;
    private transient DoorsRecord document;
    private transient boolean modified;
    private transient String lastDocPath;// 停靠文档路径, 用于相对路径计算
    private transient String anchor;// 锚点， 不需要保存
    private transient String resolvedPath;// 解析后的路径, 不需要保存

    /** Sets the title (caption) of the link. */
    public void setTitle(String title) {
        this.caption = title;
    }

    /** The title (caption) of the link. */
    public String getTitle() {
        return caption;
    }

    public void setTypeAndPath(int linkType, String path) {
        this.linkType = linkType;
        if (path == null) {
            path = "";
        }
        // The path is resolved again only when it changes. Calling this with a new linkType and
        // the same path keeps the old resolvedPath.
        if (path == null || !path.equals(this.path)) {
            this.path = path;
            refreshPath();
        }
    }

    /**
     * The path is resolved against whatever document is current when this is called, not
     * necessarily the document that owns this link.
     */
    private void refreshPath() {
        String currentPath = DocumentRegistry.getCurrentPath();
        lastDocPath = currentPath;
        resolvedPath = LinkHandler.resolvePath(this.linkType, currentPath, this.path);
    }

    /**
     * Resolved lazily, because resolvedPath is transient and is null after deserialization until
     * refreshed.
     */
    /**
     * Docks the link at the document with the given path: a relative link path is resolved
     * against it (see refreshPath, which takes the current document's path instead).
     */
    public void setDocumentPath(String docPath) {
        lastDocPath = docPath;
        resolvedPath = LinkHandler.resolvePath(this.linkType, docPath, this.path);
    }

    public String getResolvedPath() {
        if (resolvedPath == null) {
            refreshPath();
        }
        return resolvedPath;
    }

    public boolean isModified() {
        return modified;
    }

    public void setDocument(DoorsRecord document) {
        this.document = document;
    }

    public DoorsRecord getDocument() {
        return this.document;
    }

    public DoorsDocument getDocumentModel() {
        if (document == null) {
            return null;
        }
        return document.getModel();
    }

    public int getLinkType() {
        return linkType;
    }

    /** Sets the kind of link; the path is kept and not resolved again (see setTypeAndPath). */
    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    public String getPath() {
        return path;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public ComposeElement getComposeElement() {
        return composeElement;
    }

    public void setSourceOffset(long offset) {
        this.sourceOffset = offset;
    }

    public void setSourceLength(long len) {
        this.sourceLength = len;
    }

    public long getSourceOffset() {
        return sourceOffset;
    }

    public long getSourceLength() {
        return sourceLength;
    }

    public void setDisplayName(String name) {
        if (name == null) {
            name = "";
        }

        // If key 32754 already holds a valid index, that pool slot is overwritten in place.
        // Otherwise a new pool string is added and its index stored, so repeated calls reuse one
        // slot.
        int index = CellRangeUtils.lookupRef(others, 32754);
        if (index < 0 || !CellRangeUtils.isValid(index)) {
            int stringIndex = document.addSharedAttr(24, name);
            others = CellRangeUtils.setIntKeep(others, 32754, stringIndex, false);
        } else {
            document.setValue(24, index, name);
        }
    }

    public String getDisplayName() {
        int index = CellRangeUtils.lookupRef(others, 32754);
        String label = (String) document.getRaw(24, index);
        // An empty or missing name falls back to the top-of-document label. This applies to type 1
        // links whose mode is 1 or 3 with width 0.
        if (label == null || label.length() == 0) {
            int mode = getMode();
            int width = getWidth();
            if (getLinkType() == 1 && ((mode == 1 && width == 0) || (mode == 3 && width == 0))) {
                label = MiscLabels.TOP_DOCUMENT;
            }
        }

        return label;
    }

    public void setLabel(String label) {
        if (label == null) {
            label = "";
        }

        int index = CellRangeUtils.lookupRef(others, 32753);
        if (index < 0 || !CellRangeUtils.isValid(index)) {
            int stringIndex = document.addSharedAttr(24, label);
            others = CellRangeUtils.setIntKeep(others, 32753, stringIndex, false);
        } else {
            document.setValue(24, index, label);
        }
    }

    public String getLabel() {
        int index = CellRangeUtils.lookupRef(others, 32753);
        String label = (String) document.getRaw(24, index);
        return label;
    }

    public void setTooltip(String tooltip) {
        if (tooltip == null) {
            tooltip = "";
        }

        int index = CellRangeUtils.lookupRef(others, 32745);
        if (index < 0 || !CellRangeUtils.isValid(index)) {
            int stringIndex = document.addSharedAttr(24, tooltip);
            others = CellRangeUtils.setIntKeep(others, 32745, stringIndex, false);
        } else {
            document.setValue(24, index, tooltip);
        }
    }

    public String getTooltip() {
        int index = CellRangeUtils.lookupRef(others, 32745);
        String tooltip = (String) document.getRaw(24, index);
        return tooltip;
    }

    public int getBorderStyle() {
        int value = CellRangeUtils.lookupRef(others, 16361);
        // A missing or invalid stored value reads as border style 0.
        if (!CellRangeUtils.isValid(value)) {
            value = 0;
        }
        return value;
    }

    public void setBorderStyle(int borderStyle) {
        others = CellRangeUtils.setIntKeep(others, 16361, borderStyle, false);
    }

    public int getMode() {
        return CellRangeUtils.lookupRef(others, 16159);
    }

    public void setMode(int mode) {
        others = CellRangeUtils.setIntKeep(others, 16159, mode, false);
    }

    public int getLevel() {
        return CellRangeUtils.lookupRef(others, 16160);
    }

    public void setLevel(int level) {
        others = CellRangeUtils.setIntKeep(others, 16160, level, false);
    }

    public int getWidth() {
        return CellRangeUtils.lookupRef(others, 16167);
    }

    public void setWidth(int width) {
        others = CellRangeUtils.setIntKeep(others, 16167, width, false);
    }

    public void resetWidth(int width) {
        others = CellRangeUtils.setIntKeep(others, 16167, width, false);
    }

    public int getSubType() {
        return CellRangeUtils.lookupRef(others, 16162);
    }

    public void setSubType(int subType) {
        others = CellRangeUtils.setIntKeep(others, 16162, subType, false);
    }

    public int getSize() {
        return CellRangeUtils.lookupRef(others, 16163);
    }

    public void setSize(int size) {
        others = CellRangeUtils.setIntKeep(others, 16163, size, false);
    }

    public int getCount() {
        return CellRangeUtils.lookupRef(others, 16164);
    }

    public void setCount(int count) {
        others = CellRangeUtils.setIntKeep(others, 16164, count, false);
    }

    public int getFlags() {
        return CellRangeUtils.lookupRef(others, 16166);
    }

    public void setFlags(int flags) {
        others = CellRangeUtils.setIntKeep(others, 16166, flags, false);
    }

    public void setLocked(boolean val) {
        others = CellRangeUtils.setIntKeep(others, 16170, val ? 1 : 0, false);
    }

    public void setVisible(boolean val) {
        others = CellRangeUtils.setIntKeep(others, 16171, val ? 1 : 0, false);
    }

    public String getAnchor() {
        return anchor;
    }

    public void setAnchor(String anchor) {
        this.anchor = anchor;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    @Override
    public int getAttrType() {
        return 0;
    }

    @Override
    public byte[] getBytes(DoorsRecord record, int index) {
        // Paths are adjusted against the current document location before the bytes are taken. The
        // same hook runs afterwards with -1, -1 as the position.
        adjustBeforeSave(record, -1, -1);
        ByteBuf bbuf = new ByteBuf();
        byte[] classState = super.getBytes(record, index);
        if (classState != null) {
            bbuf.writeBytes(classState);
        }

        // The saved layout is the superclass state, then linkType as 4 bytes at the end of the
        // reserved space, then the encoded path. A reader must consume them in this order.
        bbuf.reserve(4);
        ArrayCodec.writeInt(bbuf.buffer, bbuf.size - 4, linkType);// 4bytes
        bbuf.writeBytes(ArrayCodec.encodeString(path)); //path
        adjustAfterSave(record, -1, -1);
        return bbuf.toByteArray();
    }

    @Override
    public void adjustBeforeSave(DoorsRecord doc, int startRow, int startCol) {
        String currentPath = DocumentRegistry.getCurrentPath();
        if (document != null && document.getModel() != null) {
            currentPath = document.getModel().getFilePath();
        }
        // The path is rewritten only when the document's own path differs from the last one seen,
        // compared ignoring case. lastDocPath is updated before the type check, so a later save
        // from the same location does nothing, even for link types that return early.
        if (currentPath != null && !currentPath.equalsIgnoreCase(lastDocPath)) {
            lastDocPath = currentPath;

            // Only link types 0 and 2 carry a file path that depends on where the document is
            // stored. Any other type is kept as written.
            if (linkType != 0 && linkType != 2) {
                return;
            }

            // 文档内锚点: 目标文件不存在时保持原样
            if (path.startsWith("#") && path.indexOf('.') < 0) {
                String realPath = getResolvedPath();
                if (!new File(realPath).exists()) {
                    return;
                }
            }

            // The document option decides the stored form: the full resolved path, or that path
            // made relative to the document's current location.
            if (document.getModel().getOptions().useAbsolutePath()) {
                path = getResolvedPath();
            } else {
                path = LinkHandler.normalizeUrl(getResolvedPath(), currentPath);
            }
        }
    }

    @Override
    public void adjustAfterOpen(DoorsRecord doc, int startRow, int startCol) {
        super.adjustAfterOpen(doc, startRow, startCol);
        document = doc;
        // A stored display-name index whose pool entry is null is filled with "" after opening.
        // This keeps later reads from seeing null for a slot that exists.
        int index = CellRangeUtils.lookupRef(others, 32754);
        if (index >= 0 && CellRangeUtils.isValid(index) && document.getRaw(24, index) == null) {
            document.setValue(24, index, "");
        }
        // Transient path state is rebuilt after opening, since lastDocPath and resolvedPath are
        // not saved.
        refreshPath();
    }

    @Override
    public void prepareMove(DoorsRecord record, int index, DoorsRecord dest, int nDestBlock, int nType, int nClearSrcAreaType) {
        super.prepareMove(record, index, dest, nDestBlock, nType, nClearSrcAreaType);
        // The link follows the move, so later shared-attribute reads go to the destination record.
        document = dest;
    }

    @Override
    public DoorsObject clone(DoorsRecord record, int index, DoorsRecord destDoc, int nDestBlock, int nType) {
        FileLink link = (FileLink) super.clone(record, index, destDoc, nDestBlock, nType);
        link.document = destDoc;
        // For type 1 links, stored indices are remapped through DocumentRegistry.mapIndex when
        // copying: flags in mode 1, size in mode 2. This keeps them meaningful in the destination.
        if (this.linkType == 1) {
            int mode = this.getMode();
            if (mode == 1) {
                link.setFlags(DocumentRegistry.mapSheetId(this.getFlags()));
            } else if (mode == 2) {
                if (this.getFlag(nType) == 2 && this.getMode() == 2 && this.getSubType() == 2) {
                    link.setSize(destDoc.nextId()); // choice: the next free index of the destination is its row count (DoorsRecord.nextId)
                }
                link.setSize(DocumentRegistry.mapSheetId(this.getSize()));
                // Under flag 2, a copied mode 2 link whose count is not -1 is registered with
                // ColorHelper.
                if (this.getFlag(nType) == 2) {
                    if (link.getCount() != -1) {
                        ColorHelper.getInstance().register(link);
                    }
                }
            }
        }
        // A copy into another record keeps the modified state. The no-argument clone below resets
        // it to false.
        link.modified = this.modified;

        return link;
    }

    @Override
    public int getInternalType() {
        return 1966080;
    }

    @Override
    public int getDoorsObjectType() {
        return 1966080;
    }

    @Override
    public Object clone() {
        FileLink clone = (FileLink) super.clone();
        clone.linkType = linkType;
        clone.path = path;
        clone.anchor = anchor;
        clone.timestamp = timestamp;
        clone.composeElement = composeElement;
        // The shallow copy shares the same document and composeElement references as the source.
        clone.document = document;
        clone.modified = false;
        clone.lastDocPath = lastDocPath;
        clone.resolvedPath = resolvedPath;
        return clone;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FileLink)) {
            return false;
        }
        FileLink fl = (FileLink) obj;
        if (linkType != fl.getLinkType()) {
            return false;
        }

        // Equality always needs the same linkType, path and display name, where the name may be
        // the fallback label. For type 1 links, the fields compared depend on mode. Modes other
        // than 0 to 3 compare equal once the modes match.
        if (path.equals(fl.getPath()) && safeEquals(getDisplayName(), fl.getDisplayName())) {
            if (linkType != 1) {
                return true;
            } else {
                int mode = getMode();
                if (mode == fl.getMode()) {
                    if (mode == 0) {
                        return getLevel() == fl.getLevel();
                    } else if (mode == 1) {
                        return getWidth() == fl.getWidth() && getFlags() == fl.getFlags()
                                && safeEquals(getLabel(), fl.getLabel())
                                && getTimestamp() == fl.getTimestamp()
                                && getComposeElement() == fl.getComposeElement()
                                && safeEquals(getTooltip(), fl.getTooltip());
                    } else if (mode == 2) {
                        return getSubType() == fl.getSubType() && getSize() == fl.getSize()
                                && getBorderStyle() == fl.getBorderStyle()
                                && getCount() == fl.getCount();
                    } else {
                        // Mode 3 compares width and flags only.
                        return mode != 3 || getWidth() == fl.getWidth() && getFlags() == fl.getFlags();
                    }
                }
            }
        }
        return false;
    }

    /**
     * Link types other than 0 and 2 return the stored path unchanged. Others are resolved and then
     * expressed relative to basePath.
     */
    public String resolveAgainst(String basePath) {
        if (linkType != 0 && linkType != 2) {
            return path;
        }
        String realPath = getResolvedPath();
        return LinkHandler.normalizeUrl(realPath, basePath);
    }

    // A link to a slide keeps the slide's sheet id in the size (remapped as a sheet id in clone,
    // mode 2) and the id of the other document in the count (-1 for a slide of the same document;
    // clone registers the copies whose count is not -1).

    // choice: the presentation controller's setters of a slide link, in the order of the keys: locked, visible, mode, sub type.
    public void b(boolean locked) {
        setLocked(locked);
    }

    public void b(int mode) {
        setMode(mode);
    }

    /*
     * The index of the sheet a header/footer paste link (link type 2) was copied from, the clip's
     * sheet index (PasteLinkUtil); only set, kept as read. -1 when none.
     */
    private int sourceSheet = -1;

    /** The index of the sheet the link's source was copied from. */
    public void setSourceSheet(int sheetIndex) {
        this.sourceSheet = sheetIndex;
    }

    /*
     * The name of the frame a drawing hyperlink opens its target in, the frame name the document
     * reader (EmbeddedObjectLoader) read with the link; only set, kept as read.
     */
    private String targetFrame;

    /** The name of the frame the link's target opens in. */
    public void setTargetFrame(String frame) {
        this.targetFrame = frame;
    }

    /*
     * The category of a pasted cell link (PasteLinkUtil.buildPasteLink sets 0 for a cell link);
     * only set, kept as read.
     */
    private int category;

    /** The category of the pasted link. */
    public void setCategory(int category) {
        this.category = category;
    }

    /*
     * The offset and position of a header/footer paste link (link type 2): PasteLinkUtil sets the
     * offset 0 and the position from slot 19 of the clip's content; only set, kept as read.
     */
    private int offset;
    private int position;

    /** The offset of the pasted header/footer link. */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    /** The position of the pasted header/footer link (slot 19 of the clip's content). */
    public void setPosition(int position) {
        this.position = position;
    }
}
