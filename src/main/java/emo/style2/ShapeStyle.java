package emo.style2;

import emo.commonkit.link.FileLink;
import app.doors.CellRangeUtils;
import app.doors.DoorsBaseObject;
import app.doors.DoorsObject;
import app.doors.Host;
import emo.layout.ColorHelper;

/**
 * Style record whose mode, hidden, locked, read-only, layer and level flags are packed as
 * attributes into the inherited others field. Name, description and paint live in the host's
 * object tables (24 for strings, 30 for links), and only their indices are kept here.
 */
public final class ShapeStyle extends DoorsBaseObject implements DoorsObject {
    private transient Host document;
    private int state;
    private int type;

    public ShapeStyle() {
    }

    /**
     * The host is set first because later setters can read from or add objects to it. The result
     * has every flag cleared, layer -1 and level 0.
     */
    public ShapeStyle(Host builder, int style) {
        setDocument(builder);
        setMode(0);
        setState(0);
        setReadOnly(false);
        setHidden(false);
        setType(style);
        setLocked(false);
        setLayer(-1);
        setLevel(0);
        setDescription("");
    }

    /**
     * The copy is rebound to the target host opt. It is registered with ColorHelper only when the
     * flag for idx is 2 and the copy has a layer other than -1.
     */
    public DoorsObject clone(app.doors.DoorsRecord builder, int pos, app.doors.DoorsRecord opt, int id, int idx) { // DoorsObject's clone: the first commit's Host is its DoorsRecord
        ShapeStyle ss = (ShapeStyle) super.clone(builder, pos, opt, id, idx);
        ss.setDocument((Host) opt);
        if (getFlag(idx) == 2 && ss.getLayer() != -1) {
            ColorHelper.getInstance().register(ss);
        }
        getFlag(idx);
        return ss;
    }

    /**
     * Mode is kept under attribute key 16073, and getMode reports 0 when the key holds no valid
     * value.
     */
    public void setMode(int nMode) {
        this.others = CellRangeUtils.setIntKeep(this.others, 16073, nMode, false);
    }

    public int getMode() {
        int nMode = CellRangeUtils.lookupRef(this.others, 16073);
        if (!CellRangeUtils.isValid(nMode)) {
            return 0;
        }
        return nMode;
    }

    /**
     * The first non-null name adds a string to table 24 and stores its index. Later names
     * overwrite that table entry in place, so the index stays stable. A null name leaves
     * everything unchanged.
     */
    public void setName(String name) {
        int i = CellRangeUtils.lookupRef(this.others, 32750);
        if (!CellRangeUtils.isValid(i)) {
            if (name != null) {
                this.others = CellRangeUtils.setIntKeep(this.others, 32750, this.document.addObject(24, name), false);
            }
        } else if (name != null) {
            this.document.setObject(24, i, name);
        }
    }

    /**
     * Never returns null: a missing index and a missing table entry both give "".
     */
    public String getName() {
        int i = CellRangeUtils.lookupRef(this.others, 32750);
        if (!CellRangeUtils.isValid(i)) {
            return "";
        }
        String name = (String) this.document.getObject(24, i);
        if (name == null) {
            return "";
        }
        return name;
    }

    /**
     * State is a plain field, not a packed attribute. Any state other than 1 drops the paint
     * reference.
     */
    public void setState(int state) {
        this.state = state;
        // only state 1 keeps a paint reference
        if (this.state != 1 && getPaint() != null) {
            setPaint((FileLink) null);
        }
    }

    public int getState() {
        return this.state;
    }

    public void setHidden(boolean flag) {
        this.others = CellRangeUtils.setIntKeep(this.others, 16079, flag ? 1 : 0, false);
    }

    public boolean isHidden() {
        return CellRangeUtils.lookupRef(this.others, 16079) != 0;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }

    public void setLevel(int level) {
        this.others = CellRangeUtils.setIntKeep(this.others, 16076, level, false);
    }

    public int getLevel() {
        int level = CellRangeUtils.lookupRef(this.others, 16076);
        if (!CellRangeUtils.isValid(level)) {
            return 0;
        }
        return level;
    }

    /**
     * Layer -1 means no layer, and getLayer returns -1 when the attribute is unset, which clone
     * relies on.
     */
    public void setLayer(int layer) {
        this.others = CellRangeUtils.setIntKeep(this.others, 16075, layer, false);
    }

    public int getLayer() {
        int layer = CellRangeUtils.lookupRef(this.others, 16075);
        if (!CellRangeUtils.isValid(layer)) {
            return -1;
        }
        return layer;
    }

    public void setLocked(boolean flag) {
        this.others = CellRangeUtils.setIntKeep(this.others, 16078, flag ? 1 : 0, false);
    }

    public boolean isLocked() {
        return CellRangeUtils.lookupRef(this.others, 16078) != 0;
    }

    /**
     * A null or empty description is ignored rather than clearing the old one. Each non-empty call
     * adds a new string entry instead of replacing the previous one.
     */
    public void setDescription(String desc) {
        if (desc != null && desc.length() > 0 && desc != "") {
            this.others = CellRangeUtils.setIntKeep(this.others, 32751, this.document.addObject(24, desc), false);
        }
    }

    public String getDescription() {
        int i = CellRangeUtils.lookupRef(this.others, 32751);
        if (!CellRangeUtils.isValid(i)) {
            return "";
        }
        return (String) this.document.getObject(24, i);
    }

    public void setReadOnly(boolean flag) {
        this.others = CellRangeUtils.setIntKeep(this.others, 16080, flag ? 1 : 0, false);
    }

    public boolean isReadOnly() {
        return CellRangeUtils.lookupRef(this.others, 16080) != 0;
    }

    /**
     * The link is added to table 30 even when null, as setState does when clearing, and the new
     * index is stored.
     */
    public void setPaint(FileLink objRef) {
        this.others = CellRangeUtils.setIntKeep(this.others, 32752, this.document.addObject(30, objRef), false);
    }

    /**
     * Stores the raw table index directly without adding anything to the host.
     */
    public void setPaintId(int nId) {
        this.others = CellRangeUtils.setIntKeep(this.others, 32752, nId, false);
    }

    public FileLink getPaint() {
        int i = CellRangeUtils.lookupRef(this.others, 32752);
        if (!CellRangeUtils.isValid(i)) {
            return null;
        }
        return (FileLink) this.document.getObject(30, i);
    }

    public int getPaintId() {
        int i = CellRangeUtils.lookupRef(this.others, 32752);
        if (!CellRangeUtils.isValid(i)) {
            return -1;
        }
        return i;
    }

    /** True when the action has a link target stored (see setPaint). */
    public boolean hasTarget() {
        // choice: the action's target is the link kept in table 30 (getPaint)
        return getPaint() != null;
    }

    /**
     * Only state 0, unlocked and visible count as default. Mode, level, read-only and description
     * are not considered.
     */
    public boolean isDefault() {
        if (getState() != 0 || isLocked() || isHidden()) {
            return false;
        }
        return true;
    }

    public void setDocument(Host builder) {
        this.document = builder;
    }

    public Host getDocument() {
        return this.document;
    }

    /**
     * The host is reassigned after the base adjustment because the document field is transient and
     * is not restored with the object.
     */
    public void adjustAfterOpen(app.doors.DoorsRecord builder, int pos, int idx) {
        super.adjustAfterOpen(builder, pos, idx);
        this.document = (Host) builder;
    }

    /**
     * After the base move, the style points at the destination host so later name and paint
     * lookups use its tables.
     */
    public void prepareMove(app.doors.DoorsRecord pSrc, int iBoxPos, app.doors.DoorsRecord pDest, int iObjId,
            int passoc, int childCount) {
        super.prepareMove(pSrc, iBoxPos, pDest, iObjId, passoc, childCount);
        setDocument((Host) pDest);
    }

    /**
     * Name and layer take no part in the comparison. Paint is compared only when the other style
     * has one.
     */
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ShapeStyle)) {
            return false;
        }
        ShapeStyle ds = (ShapeStyle) o;
        if (ds.getType() != getType()) {
            return false;
        }
        if (ds.getState() != getState()) {
            return false;
        }
        if (ds.getMode() != getMode()) {
            return false;
        }
        if (ds.isReadOnly() != isReadOnly()) {
            return false;
        }
        if (ds.isLocked() != isLocked()) {
            return false;
        }
        if (ds.getLevel() != getLevel()) {
            return false;
        }
        if (!ds.getDescription().equals(getDescription())) {
            return false;
        }
        if (ds.isHidden() != isHidden()) {
            return false;
        }
        if (ds.getPaint() != null && !ds.getPaint().equals(getPaint())) {
            return false;
        }
        return true;
    }

    public int getInternalType() {
        return 0x220000;
    }

    public int getAttrType() {
        return 0;
    }

    public int getDoorsObjectType() {
        return 0x220000;
    }

    public byte[] getBytes(app.doors.DoorsRecord pDoorsDocument, int nActionId) {
        return null;
    }

    /**
     * A style on the record that an object lives in; every record is the host of its own
     * objects, so the record serves as the host.
     */
    public ShapeStyle(app.doors.DoorsRecord record, int style) {
        this((Host) record, style);
    }

    /** The embedded sound data of the action (getSoundData); no reader sets it, so it stays null. */
    private byte[] soundData;
    /** True when the shape is highlighted (animated) when its action runs. */
    private boolean animated;

    public boolean hasSound() {
        // choice: the readers keep an action's sound as the locked flag (DocConvertUtil.applyHyperlink sets it with the sound kind as level; WpRecordReader and TextBodyParser pass their sound there, ColorRegistry sets the same flag and level itself, ImageFilter writes it back from isLocked/getLevel)
        return isLocked();
    }

    public int getSoundFormat() {
        // choice: the sound kind is the level applyHyperlink stores with the locked flag: 1 stops the sounds playing (WpRecordReader reads it from flag bit 1, which DocFormatWriter writes for format 1), 21 a sound file
        return getLevel();
    }

    public byte[] getSoundData() {
        return this.soundData;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public boolean isAnimated() {
        // choice: the highlight-on-click flag is the hidden flag, as the readers set it (WpRecordReader from fAnimated flag bit 0, which DocFormatWriter writes from isAnimated; TextBodyParser from highlightClick) and ImageFilter writes it back; nothing sets animated
        return isHidden();
    }

    private transient android.media.MediaPlayer player;

    /** Plays the action's sound file from its start; a sound that cannot be read is skipped. */
    public void playSound() {
        // choice: the sound file is the description, which the readers set only with a level above 1 (DocConvertUtil.applyHyperlink, ColorRegistry SOUND)
        if (getLevel() <= 1) {
            return;
        }
        android.media.MediaPlayer mp = new android.media.MediaPlayer();
        try {
            mp.setDataSource(getDescription());
            mp.prepare();
            mp.start();
            player = mp;
        } catch (Exception e) {
            mp.release();
        }
    }

    /** Stops the sound if it is playing and frees the player. */
    public void stopSound() {
        android.media.MediaPlayer mp = player;
        player = null;
        if (mp != null) {
            try {
                mp.stop();
            } catch (IllegalStateException e) {
                // not started: nothing to stop
            }
            mp.release();
        }
    }

    /**
     * Marks the action's link as followed. The visited state is kept on the link (getPaint), where
     * TextUtils2 reads it to draw the followed-link colour; an action without a link keeps nothing.
     */
    public void setVisited(boolean visited) {
        FileLink link = getPaint();
        if (link != null) {
            link.setModified(visited);
        }
    }
}
