package emo.drawing.shape;

import com.android.a.a.ag;
import com.android.a.a.d.n;
import com.android.a.a.d.p;

import emo.commonkit.ShapeUtils;
import emo.commonkit.ChartAttributes;
import emo.commonkit.FillAttrKit;
import emo.commonkit.image.EnhancedEffectImageLib;
import app.doors.DoorsBaseObject;
import app.doors.AttributeTable;
import app.doors.Disposable;
import app.doors.Copyable;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import app.doors.CellRangeUtils;
import emo.doors.codec.ByteBuf;
import emo.doors.codec.ArrayCodec;
import emo.doors.settings.AppSettings;
import app.shape.edit.OverlayPainter;
import app.shape.edit.CanvasLayout;
import app.shape.edit.ElementStyle;
import emo.drawing.geom.ShapeGeometry;
import emo.g.style.BulletAttrs;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.i.view.CellState;
import emo.pg.animatic.ShapeAdjuster;
import emo.ebeans.methods.DataSource;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.List;

public class ShapeObject extends DoorsBaseObject implements Disposable, Copyable, EditableObject, Serializable, Enumeration {

    private static transient boolean flagStatic = false;
    public transient int attrA;
    public transient int attrB;
    public transient int attrC;
    public transient int attrD;
    public transient int attrSlotE;
    public transient int attrSlotF;
    public transient com.android.a.a.d.i cachedAttrs;
    protected transient ElementStyle frame;
    transient CellState owner;
    transient Object attachment;
    transient boolean dirty;
    protected transient boolean clipped;
    private boolean flipped;
    transient boolean dirty2;
    protected transient ShapeAdjuster animation;
    private transient boolean locked;
    private transient int[] extraAttrs;
    private transient boolean flagY;
    transient p bounds3;
    protected transient boolean visibleFlag;
    public transient boolean flagAk;
    protected transient com.android.a.a.g fillPaint;
    protected transient com.android.a.a.g currentPaint;
    public transient boolean hidden;
    protected transient boolean animating;
    transient boolean hasShadow;
    transient boolean hasEmptyChild;
    private transient EditableObject parentObject;
    private transient byte[] byteData;
    private transient int childIdsCache;
    private boolean grouped2;
    private transient boolean selectable;
    private transient List<Integer> indexList;
    private transient boolean sizable;
    private transient com.android.a.a.g borderPaint;
    private transient com.android.a.a.g backPaint;
    private transient com.android.a.a.g fillStyle;
    private transient boolean updated;
    private transient double rotation;
    protected String name;
    protected byte opacity;
    protected float offsetX;
    protected float offsetY;
    protected float originX;
    protected float originY;
    public transient int arrowType;
    private transient float angleVal;
    protected int mode;
    protected int shapeType;
    protected int fillMode;
    protected byte alignment;
    protected int typeCode;
    private int attrS;
    protected boolean mirrored;
    private int attrT;
    protected transient boolean dirtyLayout;
    protected transient boolean boundsDirty;
    transient boolean linked;
    private transient float pageX;
    private transient float pageY;
    private transient long oldOffset;
    private transient byte coordState;
    private transient boolean pendingUpdate;
    private transient boolean inGroup;
    private transient int altText;
    private boolean canFlip;
    protected transient DoorsRecord documentRef;
    protected transient AttributeTable attrSet;
    private transient boolean flagAW;

    public float getLeftInset2() {
        float v = CellRangeUtils.getFloat(others, 16415);
        return !CellRangeUtils.isValidFloat(v) ? 0.0f : v;
    }

    public float getTopInset2() {
        float v = CellRangeUtils.getFloat(others, 16416);
        return !CellRangeUtils.isValidFloat(v) ? 0.0f : v;
    }

    @Override
    public int getTextDirection() {
        int v = CellRangeUtils.lookupRef(others, 16434);
        // Only 1 to 3 are kept; anything else, missing included, reads as 0.
        return v < 1 || v > 3 ? 0 : v;
    }

    @Override
    public int getTextAnchor() {
        int v = CellRangeUtils.lookupRef(others, 16435);
        return !CellRangeUtils.isValid(v) ? -1 : v;
    }

    @Override
    public EditableObject getParentObject2() {
        int v = CellRangeUtils.lookupRef(others, 16435);
        // Uses the same key as getTextAnchor, reading it as an index into object kind 49.
        if (CellRangeUtils.isValid(v))
            return (EditableObject) documentRef.getObject(49, v);
        return null;
    }

    @Override
    public int removeChild2(EditableObject child) {
        boundsDirty = true;
        // The child list is rebuilt without the removed id; the return value is the index it had,
        // 0 when it was the only child, or -1 when it was not found or there were no children.
        int[] ids = getPathPoints();
        int dex = -1;
        if (ids != null) {
            // The child's target is cleared before the list is searched, even when its id turns
            // out not to be in the list.
            child.setTarget((Object) null);
            int length = ids.length;
            // A single remaining child clears the list to null instead of storing an empty array.
            if (length == 1) {
                setChildIds((int[]) null);
                return 0;
            }
            int k = 0;
            // The new array is one shorter, so each id is assumed to appear at most once; a second
            // match would not fit.
            int[] cids = new int[length - 1];
            int idx = child.getObjectId();
            for (int i = 0; i < length; i++) {
                if (idx != ids[i]) {
                    cids[k] = ids[i];
                    k++;
                } else dex = i;
            }
            setChildIds(cids);
        }
        return dex;
    }

    public void setLineSpacing(byte v) {
        others = CellRangeUtils.setIntKeep(others, 16364, v, false);
    }

    @Override
    public void setPaddingX(float v) {
        others = CellRangeUtils.setFloatKeep(others, 16010, v, false);
    }

    @Override
    public void layoutBounds(float x, float y, float w, float h) {
        if (isDisposed()) return;
        if (flagStatic) return;
        float ax = originX;
        float ay = originY;
        float px = offsetX;
        float py = offsetY;
        // linked stays false while the frame is rebuilt and the object moved, and becomes true
        // only after the move.
        linked = false;
        // w and h become half sizes here, so sx and sy are the centre; w1 and h1 restore the full
        // sizes.
        w /= 2.0f;
        float sx = x + w;
        h /= 2.0f;
        float sy = y + h;
        float x1 = x;
        float y1 = y;
        float w1 = w * 2.0f;
        float h1 = h * 2.0f;
        int style = getHitSector();
        // quarter-turned shapes keep their centre and swap width and height
        switch (style) {
            case 1:
            case 3: {
                // For a box at x=10, y=20, size 40 by 10 the centre is (30, 25); after the swap
                // the frame is x=25, y=5, size 10 by 40, with the same centre.
                x1 = sx - h;
                y1 = sy - w;
                float t = w1;
                w1 = h1;
                h1 = t;
                break;
            }
            default: {
                // Styles other than 1 and 3 may still be quarter-turned through the chart
                // attributes, which pick their own style from the page.
                if (ChartAttributes.isEnabled(attrSet, getTypeCodeF(), getCheckedState())) {
                    style = ChartAttributes.getStyle(getPage(), getTypeCodeF(), getCheckedState());
                    switch (style) {
                        case 1:
                        case 3: {
                            x1 = sx - h;
                            y1 = sy - w;
                            float t = w1;
                            w1 = h1;
                            h1 = t;
                            break;
                        }
                    }
                }
                break;
            }
        }
        // grow the frame by half the outline width on every side
        if (hasBorder() && FillAttrKit.isFillTransparent(attrSet, getTypeCodeB(), getAuxType())) {
            // The bullet size is scaled by 4/3 and halved to get the outward growth on each side;
            // a size of 6 gives ex = 4 and adds 8 to width and height.
            float ex = BulletAttrs.getBulletSize(attrSet, getTypeCodeC(), getDepth()) * 4.0f / 3.0f / 2.0f;
            // Growth is at least 1 on each side, but the size grows by only 1 in that case, not 2.
            if (ex < 1.0f) {
                ex = 1.0f;
                w1 += 1.0f;
                h1 += 1.0f;
            } else {
                w1 += ex * 2.0f;
                h1 += ex * 2.0f;
            }
            x1 -= ex;
            y1 -= ex;
        }
        // With attribute O equal to 1 the frame keeps the caller's corner, but still uses the
        // swapped and grown size.
        if (getAttrO() == 1) {
            x1 = x;
            y1 = y;
        }
        getPaintBounds().setFrame(this, x1, y1, w1, h1);
        p r = getViewBounds();
        // The frame is stored first and the view bounds compared afterwards; the object is moved
        // only when it lies a whole unit or more from the requested x and y, so sub-unit rounding
        // never causes a move.
        float dx = (float) (x - r.a());
        float dy = (float) (y - r.b());
        if (Math.abs(dx) >= 1.0f || Math.abs(dy) >= 1.0f) {
            moveBy(dx, dy, dx, dy, 0);
        }
        linked = true;
        // Only a shift of more than 0.01 in origin or offset marks the container frame's layout
        // dirty, so tiny float drift from the frame update and move above causes no relayout.
        if (Math.abs(ax - this.originX) > 0.01d || Math.abs(ay - this.originY) > 0.01d || Math.abs(px - this.offsetX) > 0.01d || Math.abs(py - this.offsetY) > 0.01d) {
            DrawingState f = CanvasLayout.findContainerFrame(this);
            if (f != null) {
                f.setLayoutDirty(true);
            }
        }
    }

    @Override
    public void setRotationAngle(int v) {
        attrT = v;
    }

    public void setBorderStyle(int v, boolean flag) {
        // Unless forced, an unchanged value is skipped. A forced change passes -1 for the old
        // entry, so it adds a new entry instead of replacing attrC's current one.
        if (!flag && attrC == v) {
            return;
        }
        attrC = flag ? attrSet.changeAttr(-1, -1, -1, getTypeCodeB(), v, documentRef.getRecordId())
                : attrSet.changeAttr(getTypeCodeB(), attrC, documentRef.getRecordId(), getTypeCodeB(), v, documentRef.getRecordId());
        // Cached shadow, reflection and shape images depend on the border, so all three are
        // dropped after it changes.
        clearImageCache();
    }

    public final void updateAttrA(AttributeTable oldAttrSet, AttributeTable newAttrSet, int oldStyle, int newStyle, int version) {
        int styleID = getTypeCodeD();
        // Attributes are merged into the new table only when the style id is positive; otherwise
        // attrA is left as it was.
        if (styleID > 0) {
            attrA = AttributeTable.mergeAttribute(styleID, attrA, newStyle, oldAttrSet, styleID, oldStyle, version, newAttrSet);
        }
    }

    @Override
    public void setTextValue(Object v) {
        int idx = documentRef.addObject(24, v);
        others = CellRangeUtils.setIntKeep(others, 16027, idx, false);
    }

    @Override
    public void setFlipped(boolean v) {
        this.animating = v;
    }

    @Override
    public void setChildIndexes(int[] s) {
        // The array lives in the document's object table (kind 77); this object keeps only its
        // index, with -1 meaning none.
        int ref = CellRangeUtils.lookupRef(others, 32680);
        if (!CellRangeUtils.isValid(ref) || ref == -1) {
            // With no stored slot, a null array adds nothing; a non-null one gets a new slot.
            if (s != null) {
                int idx = documentRef.addObject(77, s);
                others = CellRangeUtils.setIntKeep(others, 32680, idx, false);
            }
        } else {
            // An existing slot is overwritten in place, and set back to -1 here when the array is
            // null.
            documentRef.setObject(77, ref, s);
            if (s == null) {
                others = CellRangeUtils.setIntKeep(others, 32680, -1, false);
            }
        }
        // The text is marked fixed whatever array was passed, null included.
        setTextFixed(true);
    }

    @Override
    public EditableObject[] getChildren() {
        return null;
    }

    @Override
    public int getAttrA() {
        int v = CellRangeUtils.lookupRef(others, 16562);
        return !CellRangeUtils.isValid(v) ? -1 : v;
    }

    @Override
    public int getAttrB() {
        int v = CellRangeUtils.lookupRef(others, 16563);
        return !CellRangeUtils.isValid(v) ? -1 : v;
    }

    public boolean isFlagE3() {
        return selectable;
    }

    public List<Integer> getIndexList() {
        return indexList;
    }

    public boolean isFlagG3() {
        return sizable;
    }

    @Override
    public boolean isFlagA3() {
        return flipped;
    }

    @Override
    public com.android.a.a.g getShadowGeometry() {
        return borderPaint;
    }

    @Override
    public com.android.a.a.g getReflectGeometry() {
        return backPaint;
    }

    @Override
    public com.android.a.a.g getShapeGeometry2() {
        return fillStyle;
    }

    @Override
    public double getRotationValue2() {
        return rotation;
    }

    @Override
    public boolean isFlagK2() {
        return updated;
    }

    @Override
    public int getAttrC() {
        int v = CellRangeUtils.lookupRef(others, 16564);
        return !CellRangeUtils.isValid(v) ? -1 : v;
    }

    @Override
    public void markDirty() {
        others = CellRangeUtils.setIntKeep(others, 16566, 1, false);
    }

    @Override
    public boolean isMarked2() {
        int v = CellRangeUtils.lookupRef(others, 16566);
        return CellRangeUtils.isValid(v) && v == 1;
    }

    @Override
    public float getFloatAR() {
        return angleVal;
    }

    @Override
    public boolean isFlagU() {
        return inGroup;
    }

    @Override
    public byte[] getByteData() {
        return byteData;
    }

    @Override
    public String[] getStringArray() {
        // The alt-text index is looked up again on each call, and any stored object that is not a
        // String array gives an empty array.
        altText = attrSet.getShortValue(
                getFirstRowIndex(),
                getSharedAttrIndex(),
                -510);
        Object value = documentRef.getObject(32651, altText);
        return value instanceof String[] ? (String[]) value : new String[0];
    }

    @Override
    public int getAttrE() {
        return attrSlotE;
    }

    @Override
    public int getAttrF() {
        return attrSlotF;
    }

    @Override
    public int getAttrType2() {
        // flagAW chooses which of the two type codes is returned; getAttrType decides the same way
        // from isPlaceholderShape.
        if (flagAW) {
            return 201326602;
        }
        return 268435528;
    }

    public String getNameText() {
        int ref = CellRangeUtils.lookupRef(others, 32646);
        // A missing name reference gives an empty string, never null.
        return CellRangeUtils.isValid(ref) ? (String) documentRef.getObject(24, ref) : "";
    }

    public void clearImageCache() {
        EnhancedEffectImageLib.Instance().removeCachedReflectImage(this);
        EnhancedEffectImageLib.Instance().removeCachedShadowImage(this);
        EnhancedEffectImageLib.Instance().removeCachedShapeImage(this);
    }

    @Override
    public ShapeAdjuster getAnimation() {
        return animation;
    }

    public boolean isFlagCa() {
        return grouped2;
    }

    public boolean isFlagCb() {
        return canFlip;
    }

    @Override
    public void setPaddingY(float v) {
        others = CellRangeUtils.setFloatKeep(others, 16017, v, false);
    }

    @Override
    public void applyOrder(int order) {
        if (isDisposed()) return;
        ShapeGeometry b = getPaintBounds();
        if (b != null) {
            // Order 1 only marks the geometry dirty and flags a pending update. Order 0 locks
            // every child, walking from last to first, and marks the container dirty unless the
            // object is clipped or shadowed.
            if (order == 1) {
                b.markDirty();
                setFlagH(true);
            } else if (order == 0) {
                dirtyLayout = true;
                int[] idx = getPathPoints();
                if (idx != null) {
                    for (int i = idx.length - 1; i >= 0; i--) {
                        EditableObject s = getChildAt(idx[i]);
                        if (s != null) s.setLocked3(true);
                    }
                }
                if (!clipped && !hasShadowFlag()) {
                    DrawingState f = CanvasLayout.findContainerFrame(this);
                    if (f != null) {
                        f.setLayoutDirty(true);
                    }
                }
            }
        }
        // The object is locked and its frame marked changed for every order, even when there is no
        // geometry.
        setLocked3(true);
        ElementStyle f2 = frame;
        if (f2 != null) f2.setChanged(true);
    }

    public void setAttrA(int v, boolean flag) {
        if (!flag && attrA == v) {
            return;
        }
        attrA = flag ? attrSet.changeAttr(-1, -1, -1, getTypeCodeD(), v, documentRef.getRecordId())
                : attrSet.changeAttr(getTypeCodeD(), attrA, documentRef.getRecordId(), getTypeCodeD(), v, documentRef.getRecordId());
    }

    public final void updateAttrD(AttributeTable oldAttrSet, AttributeTable newAttrSet, int oldStyle, int newStyle, int version) {
        int styleID = getTypeCodeF();
        if (styleID > 0) {
            attrD = AttributeTable.mergeAttribute(styleID, attrD, newStyle, oldAttrSet, styleID, oldStyle, version, newAttrSet);
        }
    }

    @Override
    public void setParentObject(EditableObject parent) {
        // A null parent is stored as owner id Integer.MAX_VALUE.
        setOwner(parent == null ? Integer.MAX_VALUE : parent.getObjectId());
    }

    @Override
    public void setValue(Object v) {
        setTarget(v);
    }

    @Override
    public void setGroupIndexes(int[] s) {
        // Same storage rules as setChildIndexes, under a separate key, marking the fixed Y flag
        // instead.
        int ref = CellRangeUtils.lookupRef(others, 32681);
        if (!CellRangeUtils.isValid(ref) || ref == -1) {
            if (s != null) {
                int idx = documentRef.addObject(77, s);
                others = CellRangeUtils.setIntKeep(others, 32681, idx, false);
            }
        } else {
            documentRef.setObject(77, ref, s);
            if (s == null) {
                others = CellRangeUtils.setIntKeep(others, 32681, -1, false);
            }
        }
        setTextFixedY(true);
    }

    @Override
    public com.android.a.a.d.i getAttrSet() {
        // Clipped objects and any content type other than 20 build their outline by laying out
        // this object and then each bound editor in the chain.
        if (clipped || getContentType() != 20) {
            ag ps = layoutChild(this,
                          getPaintBounds().getShape());
            Object next = getBoundEditor();
            while (next != null) {
                ps = layoutChild((DrawingState) next, ps);
                next = ((DrawingState) next).getBoundEditor();
            }
            return new com.android.a.a.d.i(ps);
        }
        return OverlayPainter.getShapeOutline((EditableObject) getTag(), this);
    }

    @Override
    public void setSpacing(float v) {
        others = CellRangeUtils.setFloatKeep(others, 16350, v, false);
    }

    @Override
    public void appendIndex(int index) {
        // Each call copies into an array one longer and puts the index last; a null list starts at
        // length 1.
        int[] ids = getExtraAttrs();
        int[] nids;
        if (ids == null) {
            nids = new int[1];
        } else {
            int length = ids.length;
            nids = new int[length + 1];
            System.arraycopy(ids, 0, nids, 0, length);
        }
        nids[nids.length - 1] = index;
        setExtraAttrs(nids);
    }

    public void setAttrB(int v, boolean flag) {
        int type = getContentType();
        // Content types 3 and 14 ignore this attribute completely.
        if (type != 3 && type != 14) {
            if (!flag && attrB == v) {
                return;
            }
            attrB = flag ? attrSet.changeAttr(-1, -1, -1, getTypeCodeE(), v, documentRef.getRecordId())
                    : attrSet.changeAttr(getTypeCodeE(), attrB, documentRef.getRecordId(), getTypeCodeE(), v, documentRef.getRecordId());
        }
    }

    public final void updateAttrE(AttributeTable oldAttrSet, AttributeTable newAttrSet, int oldStyle, int newStyle, int version) {
        int styleID = getTypeCodeG();
        if (styleID > 0) {
            attrSlotE = AttributeTable.mergeAttribute(styleID, attrSlotE, newStyle, oldAttrSet, styleID, oldStyle, version, newAttrSet);
        }
    }

    @Override
    public void setOwner(EditableObject source) {
        this.parentObject = source;
    }

    @Override
    public void setFlagH(boolean flag) {
        this.pendingUpdate = flag;
    }

    @Override
    public int getAttrType() {
        if (isPlaceholderShape()) {
            return 201326602;
        }
        return 268435471;
    }

    @Override
    public byte[] getBytes(DoorsRecord eot, int version) {
        // The pre-save adjustment runs before anything is written, and the matching post-save
        // adjustment runs after the last field.
        adjustBeforeSave(eot, -1, -1);
        ByteBuf buf = new ByteBuf();
        byte[] bytes = super.getBytes(eot, version);
        if (bytes != null) {
            buf.writeBytes(bytes);
        }
        // Field order is part of the stored format: base bytes, mode, the name if present,
        // opacity, offsets, origins, shape type, fill mode, alignment, geometry, content, then the
        // mirror flag. Reordering breaks existing data.
        buf.reserve(4);
        ArrayCodec.writeInt(buf.buffer, buf.size - 4, mode);
        // A null name writes no bytes at all, so the reader cannot skip it by position alone.
        if (name != null) {
            buf.writeBytes(ArrayCodec.encodeString(name));
        }
        buf.reserve(1);
        buf.buffer[buf.size - 1] = opacity;
        buf.reserve(4);
        // Floats are stored as their raw int bits so they round-trip exactly.
        ArrayCodec.writeInt(buf.buffer, buf.size - 4, Float.floatToIntBits(offsetX));
        buf.reserve(4);
        ArrayCodec.writeInt(buf.buffer, buf.size - 4, Float.floatToIntBits(offsetY));
        buf.reserve(4);
        ArrayCodec.writeInt(buf.buffer, buf.size - 4, Float.floatToIntBits(originX));
        buf.reserve(4);
        ArrayCodec.writeInt(buf.buffer, buf.size - 4, Float.floatToIntBits(originY));
        buf.reserve(4);
        ArrayCodec.writeInt(buf.buffer, buf.size - 4, shapeType);
        buf.reserve(4);
        ArrayCodec.writeInt(buf.buffer, buf.size - 4, fillMode);
        buf.reserve(1);
        buf.buffer[buf.size - 1] = alignment;
        DoorsObject b = getPaintBounds();
        if (b != null) {
            buf.writeBytes(b.getBytes(eot, version));
        }
        SolidObjectEditor c = getContentObject();
        if (c != null && c instanceof DoorsObject) {
            buf.writeBytes(((DoorsObject) c).getBytes(eot, version));
        } else if (c != null && c instanceof DataSource) {
            // Data-source content is left out only when version bit 2 is set and the object is
            // hidden.
            if ((version & 2) != 2 || !isHidden2()) {
                buf.writeBytes(((DataSource) c).getBytes());
            }
        }
        buf.reserve(4);
        // The mirror flag takes a full 4-byte int, either 1 or 0.
        ArrayCodec.writeInt(buf.buffer, buf.size - 4, mirrored ? 1 : 0);
        adjustAfterSave(eot, -1, -1);
        return buf.toByteArray();
    }

    @Override
    public byte getCoordinateState() {
        return coordState;
    }

    public EditableObject[] getCurrentObjects() {
        return null;
    }

    @Override
    public int getDoorsObjectType() {
        return 1769472;
    }

    @Override
    public byte getHorAlignTo() {
        // When no value is stored, the application default is read and written back, so later
        // calls return the stored value. The other alignment and wrap getters follow the same
        // pattern.
        int v = CellRangeUtils.lookupRef(others, 16298);
        if (!CellRangeUtils.isValid(v)) {
            byte x = AppSettings.getAlignmentMode();
            setHorAlignTo(x);
            return x;
        }
        return (byte) v;
    }

    @Override
    public byte getHorAlignType() {
        int v = CellRangeUtils.lookupRef(others, 16297);
        if (!CellRangeUtils.isValid(v)) {
            byte x = AppSettings.getLineSpacingMode();
            setHorAlignType(x);
            return x;
        }
        return (byte) v;
    }

    @Override
    public int getInternalType() {
        return 1769472;
    }

    @Override
    public byte getLayoutType() {
        int v = CellRangeUtils.lookupRef(others, 16305);
        if (!CellRangeUtils.isValid(v)) {
            byte x = AppSettings.getIndentLevel();
            setLayoutType(x);
            return x;
        }
        return (byte) v;
    }

    @Override
    public float getLevelDown() {
        return levelDown(true);
    }

    @Override
    public float getLevelLeft() {
        return levelLeft(true);
    }

    @Override
    public float getLevelRight() {
        return levelRight(true);
    }

    @Override
    public float getLevelUp() {
        return levelUp(true);
    }

    @Override
    public long getOldOffset() {
        return oldOffset;
    }

    @Override
    public n getOrigin() {
        return null;
    }

    @Override
    public float getPageX() {
        return pageX;
    }

    @Override
    public float getPageY() {
        return pageY;
    }

    @Override
    public int getPositionID() {
        int v = CellRangeUtils.lookupRef(others, 16311);
        // Integer.MAX_VALUE marks a missing value and reads as 0.
        return v == Integer.MAX_VALUE ? 0 : v;
    }

    @Override
    public byte getVerAlignTo() {
        int v = CellRangeUtils.lookupRef(others, 16300);
        if (!CellRangeUtils.isValid(v)) {
            byte x = AppSettings.getFillMode();
            setVerAlignTo(x);
            return x;
        }
        return (byte) v;
    }

    @Override
    public byte getVerAlignType() {
        int v = CellRangeUtils.lookupRef(others, 16299);
        if (!CellRangeUtils.isValid(v)) {
            byte x = AppSettings.getBorderStyle();
            setVerAlignType(x);
            return x;
        }
        return (byte) v;
    }

    @Override
    public byte getWrapTextType() {
        int v = CellRangeUtils.lookupRef(others, 16306);
        if (!CellRangeUtils.isValid(v)) {
            byte x = AppSettings.getSpacingBefore();
            setWrapTextType(x);
            return x;
        }
        return (byte) v;
    }

    @Override
    public ag getTransform() {
        if (getContentType() != 20) {
            ShapeGeometry b = getPaintBounds();
            // The render shape is refetched when the object is frozen or nothing is cached yet;
            // refetching also stops geometry updates and clears dirtyLayout.
            if (isCurrentlyFrozen() || cachedAttrs == null) {
                cachedAttrs = b.getRenderShape();
                boundsDirty = true;
                b.setUpdatable(false);
                dirtyLayout = false;
            }
            ag l = cachedAttrs;
            // A transparent fill uses the geometry's cached render instead of the cached shape.
            if (FillAttrKit.isFillTransparent(attrSet, getTypeCodeB(), arrowType)) {
                l = b.getCachedRender();
            }
            DrawingState next = (DrawingState) getBoundEditor();
            SolidObjectEditor content = getContentObject();
            // While content is being edited, chart content (type 7) takes this path only when
            // chart attributes are enabled; every other content type always takes it.
            if (content != null && content.isEditing() && ((content.getContentType() == 7
                    && ChartAttributes.isEnabled(attrSet, getTypeCodeF(), getCheckedState()))
                    || content.getContentType() != 7)) {
                // The editor chain is applied here only when there is a bound editor and the
                // rotation differs from the baseline; otherwise the shape goes back without the
                // chain.
                if (next != null && getRotation() != getBaseline()) {
                    l = layoutChild(this, l);
                    for (; next != null; next = (DrawingState) next.getBoundEditor()) {
                        l = layoutChild(next, l);
                    }
                    double rot = getRotation();
                    if (rot != 0.0d) {
                        n dp = getOffsetAt(1.0d, 1.0d, null);
                        com.android.a.a.d.a transform = ShapeUtils.getTransformer();
                        // Degrees become radians and are negated, so a rotation of 90 turns the
                        // shape by -pi/2 about the point returned for (1, 1).
                        transform.a(-rot * 3.141592653589793 / 180.0, dp.a(), dp.b());
                        l = transform.a(l);
                    }
                }
                return l;
            }
            ag ps = layoutChild(this, l);
            for (; next != null; next = (DrawingState) next.getBoundEditor()) {
                ps = layoutChild(next, ps);
            }
            return ps;
        }
        return OverlayPainter.getShapeOutline((EditableObject) getTag(), this);
    }

    @Override
    public void setScale(float x) {
        setScale(x, false);
    }

    @Override
    public void setSharedAttrIndex2(int idx) {
        setSharedAttrIndex(attrSet, idx, documentRef.getRecordId(), documentRef.getRecordId());
    }

    public void setAttrD(int v, boolean flag) {
        if (!flag && attrD == v) {
            return;
        }
        attrD = flag ? attrSet.changeAttr(-1, -1, -1, getTypeCodeF(), v, documentRef.getRecordId())
                : attrSet.changeAttr(getTypeCodeF(), attrD, documentRef.getRecordId(), getTypeCodeF(), v, documentRef.getRecordId());
        // The content object is notified after attribute D changes, because it may depend on it.
        SolidObjectEditor content = getContentObject();
        if (content != null) {
            content.fireAttrChange(1);
        }
    }

    public final void updateAttrF(AttributeTable oldAttrSet, AttributeTable newAttrSet, int oldStyle, int newStyle, int version) {
        // The merge key here comes from getAttrType2, so it depends on flagAW.
        int styleID = getAttrType2();
        if (styleID > 0) {
            attrSlotF = AttributeTable.mergeAttribute(styleID, attrSlotF, newStyle, oldAttrSet, styleID, oldStyle, version, newAttrSet);
        }
    }

    @Override
    public void setFlagAG(boolean flag) {
        this.dirty2 = flag;
    }

    @Override
    public boolean hasMoreElements() {
        return false;
    }

    @Override
    public p.b getDefaultBounds() {
        return computeBounds(5);
    }

    public void setOffsetY(float v) {
        others = CellRangeUtils.setFloatKeep(others, 16312, v, false);
    }

    @Override
    public void setFlagW(int flag) {
        this.typeCode = flag;
    }

    public void setAttrE(int v, boolean flag) {
        int type = getContentType();
        if (type != 3 && type != 14) {
            if (!flag && attrSlotE == v) {
                return;
            }
            attrSlotE = flag ? attrSet.changeAttr(-1, -1, -1, getTypeCodeG(), v, documentRef.getRecordId())
                    : attrSet.changeAttr(getTypeCodeG(), attrSlotE, documentRef.getRecordId(), getTypeCodeG(), v, documentRef.getRecordId());
        }
    }

    @Override
    public void setFlagAV(boolean flag) {
        this.locked = flag;
    }

    @Override
    public boolean isAllowOverlap() {
        int v = CellRangeUtils.lookupRef(others, 16303);
        // A missing value is stored from the settings and the method calls itself again, which
        // returns from the stored value on the second pass.
        if (!CellRangeUtils.isValid(v)) {
            setAllowOverlap(AppSettings.isLocked());
            return isAllowOverlap();
        }
        return v == 1;
    }

}
