package emo.drawing.shape;

import com.android.a.a.g;
import com.android.a.a.ae;
import com.android.a.a.ag;
import com.android.a.a.d.n;
import com.android.a.a.d.p;
import com.android.a.a.d.i;

import emo.style.FillPainter;
import emo.commonkit.ShapeUtils;
import emo.commonkit.TextShapeUtils;
import emo.commonkit.ColorUtil;
import emo.commonkit.ConstantPool;
import app.doors.DoorsBaseObject;
import app.doors.AttributeTable;
import app.doors.DocumentRegistry;
import app.doors.Disposable;
import app.doors.Copyable;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import app.doors.OthersUtil;
import app.shape.edit.ElementStyle;
import app.shape.edit.AnchorTool;
import emo.drawing.formula.FormulaObject;
import emo.drawing.geom.ShapeGeometry;
import app.layout.AutoFit;
import emo.editor.control.SolidObjectEditor;
import emo.editor.control.EditableObject;
import app.table.action.TextEditor;
import emo.i.view.CellState;
import emo.layout.ColorHelper;
import emo.main.MainApp;
import app.wp.control.TextObject;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;

public class ShapeObject extends DoorsBaseObject implements Disposable, Copyable, EditableObject, Serializable, Enumeration {
    public transient int lockAttr;
    public transient int controlAttr;
    public transient int matrixAttr;
    public transient int pathAttr;
    public transient int formulaAttr;
    public transient int textAttr;
    protected transient boolean prepared;
    public transient com.android.a.a.d.i inkPath;
    protected transient com.android.a.a.d.p bounds;
    protected transient ElementStyle frame;
    transient CellState owner;
    transient Object attachment;
    transient boolean dirty;
    protected transient EditableObject[] childShapes;
    protected transient int childCount;
    transient boolean grouped;
    protected transient ArrayList<Float> pointList;
    protected transient int[] charSpacingIds;
    private transient boolean suppressed;
    private transient boolean tagSet;
    transient com.android.a.a.d.p clipBounds;
    protected transient com.android.a.a.g fillPaint;
    public transient boolean visibleState;
    transient boolean animating;
    transient boolean disposed;
    protected transient boolean shadowFlag;
    transient boolean layoutPending;
    transient boolean hasEmptyChild;
    protected transient EditableObject[] cachedParts;
    private transient boolean boundsChanged;
    private transient int stateFlags;
    private transient com.android.a.a.d.n.b[] cachedPaths;
    private transient EditableObject parentObject;
    private transient boolean hasMarks;
    private transient boolean charSpacingLoaded;
    private transient com.android.a.a.g fillColor2;
    private transient boolean pending;
    private transient int childIdsCache;
    private transient FillPainter painter;
    private transient FillPainter shadowPainter;
    private transient boolean mirrored;
    private transient com.android.a.a.d.p shapeBounds;
    private boolean autoFit;
    private transient com.android.a.a.g foreColor;
    private transient com.android.a.a.g backColor;
    public transient int coordAttr;
    public transient int scriptAttr;
    private boolean locked;
    private transient float angle;
    protected int mode;
    protected int shapeType;
    protected byte indexValue;
    private int auxValue;
    private int topValue;
    private transient int bottomValue;
    protected transient boolean contentChanged;
    protected transient boolean contentLoaded;
    transient boolean dirty2;
    private transient boolean borderLoaded;
    protected transient boolean layoutDirty;
    private transient boolean extra;
    protected transient boolean cachedPartsDirty;
    protected transient boolean childShapesDirty;
    private transient boolean marked;
    private boolean canFlip;
    private boolean flippable;
    protected transient DoorsRecord docRecord;
    protected transient AttributeTable attrTable;
    private transient boolean placeholder;

    @Override
    public boolean isHidden2() {
        // Only bit 2 of the stored value marks the shape hidden, and a missing value means
        // visible.
        int t = OthersUtil.getInt(others, 16430);
        if (!OthersUtil.isValid(t)) {
            return false;
        }
        return (t & 2) != 0;
    }

    public int getSourceIndex() {
        int n = OthersUtil.getInt(others, 16429);

        // Integer.MAX_VALUE is the store's "unset" value, so it is mapped to -1 here.
        return n == Integer.MAX_VALUE ? -1 : n;
    }

    @Override
    public EditableObject getSourceObject() {
        int n = getSourceIndex();

        // -1 means there is no source. Otherwise the shape is looked up in table 49.
        return n == -1 ? null : (EditableObject) docRecord.getObject(49, n);
    }

    @Override
    public EditableObject getParentObject() {
        return parentObject;
    }

    @Override
    public byte getAlignment2() {
        int n = OthersUtil.getInt(others, 16364);
        if (!OthersUtil.isValid(n)) {
            return 0;
        }
        return (byte) n;
    }

    public float getPadLeft() {
        return OthersUtil.getFloat(others, 16312);
    }

    public float getPadTop() {
        return OthersUtil.getFloat(others, 16313);
    }

    @Override
    public float getPadRight() {
        return OthersUtil.getFloat(others, 16314);
    }

    @Override
    public float getPadBottom() {
        return OthersUtil.getFloat(others, 16315);
    }

    /**
     * A missing value defaults to auto-fit on, and only 1 counts as on when the value is set.
     */
    public boolean isAutoFit2() {
        int b = OthersUtil.getInt(others, 16360);
        return !OthersUtil.isValid(b) || b == 1;
    }

    /**
     * Unlike auto-fit, a missing value here means not selectable.
     */
    @Override
    public boolean isSelectable3() {
        int b = OthersUtil.getInt(others, 16381);
        return OthersUtil.isValid(b) && b == 1;
    }

    @Override
    public String getTitle() {
        int i = OthersUtil.getInt(others, 32674);
        return (String) docRecord.getObject(24, i);
    }

    @Override
    public String getDescription() {
        int i = OthersUtil.getInt(others, 32645);
        return (String) docRecord.getObject(24, i);
    }

    /**
     * Stores pointList as whole hundredths in a shared int-array slot, so 1.25 is stored as 125. A
     * null or empty list stores null and marks the slot with -1, but the slot itself is kept.
     */
    public void setCharSpacings() {
        int[] shapeLocks = null;
        if (pointList != null) {
            int c = pointList.size();
            if (c > 0) {
                shapeLocks = new int[c];
                for (int i = 0; i < c; i++) {
                    shapeLocks[i] = Math.round(pointList.get(i) * 100);
                }
            }
        }
        // An invalid or -1 index means no slot exists yet. A new slot is allocated only when there
        // is data to store.
        int i = OthersUtil.getInt(others, 32673);
        if (!OthersUtil.isValid(i) || i == -1) {
            if (shapeLocks != null) {
                i = docRecord.addObject(77, shapeLocks);
                others = OthersUtil.setInt(others, 32673, i, false);
            }
        } else {
            // An existing slot is reused even when the list is now empty. It is overwritten with
            // null and the index is set to -1, so the next save allocates a new slot.
            docRecord.setObject(77, i, shapeLocks);
            if (shapeLocks == null) {
                others = OthersUtil.setInt(others, 32673, -1, false);
            }
        }
    }

    /**
     * Returns the raw hundredths. hasCharSpacings converts them back to floats.
     */
    public int[] getCharSpacings() {
        int t = OthersUtil.getInt(others, 32673);
        if (OthersUtil.isValid(t)) {
            return (int[]) docRecord.getObject(77, t);
        }
        return null;
    }

    @Override
    public Object getBoundEditor() {
        if (shapeType != 20) {
            Object tag = getTag();
            if (tag != null && tag instanceof DrawingState) {
                return (DrawingState) tag;
            }
        }
        return null;
    }

    @Override
    public boolean hasContent() {
        SolidObjectEditor s = getContentObject();

        return s != null && s.hasContent();
    }

    @Override
    public int getWrapMode() {
        // Returns 2 for both directions, 0 for horizontal only, 1 for vertical only, and -1 for
        // neither.
        ShapeGeometry gs = getPaintBounds();
        boolean xl = gs.isHorizontal();
        boolean yl = gs.isVertical();
        if (xl && yl) {
            return 2;
        } else if (xl) {
            return 0;
        } else if (yl) {
            return 1;
        }
        return -1;
    }

    /**
     * Created lazily and recomputed only when it reports needsUpdate, using the transformed
     * outline of the paint bounds.
     */
    public ElementStyle getLayoutCache() {
        if (frame == null) {
            frame = new ElementStyle();
        }
        if (frame.needsUpdate()) {

            com.android.a.a.ag bounds = transform(getPaintBounds().getOutline(this));

            frame.update(bounds, this);
        }
        return frame;
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public int getLevel() {
        return getLevelValue();
    }

    /**
     * Children are cleared before super.clear and before this shape's own parts. Each child is
     * cleared and then its record slot is nulled, so no id in the child list points at a live
     * object.
     */
    @Override
    public void clear(DoorsRecord record, int n, int ord) {
        int[] childIds = getChildIds();

        if (childIds != null) {

            for (int i = 0; i < childIds.length; i++) {
                EditableObject p = (EditableObject) record.getObject(49, childIds[i]);
                if (p != null) {
                    p.clear(record, 49, ord);
                    record.setObject(49, p.getId(), null);
                }
            }
        }
        super.clear(record, n, ord);

        // The paint bounds and content object are released and their slots in tables 26 and 48 set
        // to null. The counters below are reset only when they are positive, which avoids needless
        // writes.
        DoorsObject s = getPaintBounds();
        if (s != null) {
            s.clear(record, n, ord);
            record.setObject(26, getPaintBoundsId(), null);
        }
        SolidObjectEditor p = getContentObject();
        if (p != null) {

            if (p instanceof DoorsObject) {
                ((DoorsObject) p).clear(record, n, ord);
            }
            record.setObject(48, getContentId(), null);
        }
        if (getLevelValue() > 0) {
            setLevelValue(0);
        }
        if (getDepthValue() > 0) {
            setDepthValue(0);
        }
        if (getAuxType() > 0) {
            setAuxType(0);
        }
        if (getTopIndex() > 0) {
            setTopIndex(0);
        }

        if (getBottomIndex() > 0) {
            setBottomIndex(0);
        }
        if (getCheckedState() > 0) {
            setCheckedState(0);
        }
    }

    /**
     * Shapes whose content has type 1712128 are never copied, and both clone paths return null for
     * them. Callers must accept a null result.
     */
    @Override
    public DoorsObject clone(DoorsRecord record, int n, DoorsRecord t, int rType, int ord) {
        SolidObjectEditor p = getContentObject();
        if (p != null && p instanceof DoorsObject && ((DoorsObject) p).getDoorsObjectType() == 1712128) {
            return null;
        }
        DoorsObject obj;
        obj = copyTo(record, t, ord, false);


        return obj;
    }

    @Override
    public Object clone() {
        // Anchor state is reset before copying so the copy does not inherit an active anchor drag.
        AnchorTool.setAnchorState(false, null, null, false);
        SolidObjectEditor p = getContentObject();
        if (p != null && p instanceof DoorsObject && ((DoorsObject) p).getDoorsObjectType() == 1712128) {
            return null;
        }
        ShapeObject so = (ShapeObject) super.clone();

        // The cached attribute handles and painters belong to the source's attribute table. They
        // are zeroed so the copy looks up its own handles and does not share them.
        so.coordAttr = 0;
        so.scriptAttr = 0;
        so.matrixAttr = 0;
        so.controlAttr = 0;
        so.lockAttr = 0;
        so.pathAttr = 0;
        so.formulaAttr = 0;
        so.textAttr = 0;
        so.painter = null;
        so.shadowPainter = null;
        if (pointList != null) {
            // The spacing list is copied shallowly (Float values are immutable), so later edits on
            // either shape do not affect the other. charSpacingIds is dropped for the same reason.
            so.pointList = (ArrayList<Float>) pointList.clone();
        }
        so.charSpacingIds = null;
        return so;
    }

    @Override
    public int getDepth() {
        return getDepthValue();
    }

    @Override
    public boolean isMirrored() {
        return mirrored;
    }

    // Attribute type codes; placeholder shapes all share one code.
    @Override
    public int getCoordType() {
        return placeholder ? 201326602 : 268435471;
    }

    @Override
    public int getLockType() {
        return placeholder ? 201326602 : 268435479;
    }

    @Override
    public int getScriptType() {
        return placeholder ? 201326602 : 268435483;
    }

    @Override
    public int getMatrixType() {
        return placeholder ? 201326602 : 268435480;
    }

    @Override
    public int getControlType() {
        return placeholder ? 201326602 : 268435481;
    }

    @Override
    public int getPathType() {
        return placeholder ? 201326602 : 268435474;
    }

    @Override
    public int getFormulaType() {
        return placeholder ? 201326602 : 268435528;
    }

    @Override
    public float getBaseline() {
        return getMeasure((EditableObject) null);
    }

    @Override
    public void bindToActiveMediator() {
        bind(MainApp.getInstance().getActiveMediator());
    }

    @Override
    public boolean isEditingText() {
        SolidObjectEditor p = getContentObject();
        return p != null && p.isEditing();
    }

    /**
     * Content type 20 uses the owner of the tag shape. An attached shape takes its owner from the
     * top ancestor and falls back to its own owner when none exists.
     */
    @Override
    public CellState getEditInfo() {
        if (getContentType() == 20) {
            return ((ShapeObject) getTag()).owner;
        }
        if (attachment != null) {
            ShapeObject so = (ShapeObject) ShapeUtils.getTopAncestor(this);
            if (so != null) {
                return so.owner;
            }
        }
        return owner;
    }

    @Override
    public boolean hasBorder() {
        int p = getBorderValue();

        // Values that are zero or negative, and values the store marks as invalid, both count as
        // no border.
        return p > 0 && OthersUtil.isValid(p);
    }

    // Sides 1 and 2 combine into 3; any other value resets to 0.
    @Override
    public void setAlignment(byte n) {
        byte al = getAlignment2();
        if (n != 0) {
            if (n == 1) {
                if (al == 2 || al == 3) {
                    setAlignment2((byte) 3);
                } else {
                    setAlignment2((byte) 1);
                }
                return;
            }
            if (n == 2) {
                if (al == 1 || al == 3) {
                    setAlignment2((byte) 3);
                } else {
                    setAlignment2((byte) 2);
                }
                return;
            }
            if (n == 3) {
                setAlignment2((byte) 3);
                return;
            }
        }
        setAlignment2((byte) 0);
    }

    @Override
    public void setPad(float b) {
        others = OthersUtil.setFloat(others, 16009, b, false);
    }

    /**
     * When the enclosing text box has link target 50 and this shape holds text, positive left and
     * right insets are first reduced by the text margins, so the margins are not counted twice.
     * Zero or negative insets are passed through unchanged.
     */
    @Override
    public void insetBounds(float x, float y, float w, float h) {
        ShapeObject s = AutoFit.findTextBox(this);
        if (s != null && s.getLinkTarget() == 50 && getContentObject() instanceof TextObject) {
            TextObject top = (TextObject) getContentObject();
            x = x > 0 ? (x - top.getMarginLeft()) : x;
            w = w > 0 ? (w - top.getMarginRight()) : w;
        }
        com.android.a.a.d.p gs = getViewBounds();
        double left = gs.getX() + x;
        double upper = gs.getY() + y;
        // Width and height shrink by both insets on each axis, and they can go negative if the
        // insets exceed the size. For example, width 100 with x=10 and w=5 gives 85.
        double width = gs.getWidth() - x - w;
        double height = gs.getHeight() - y - h;
        gs.setRect(left, upper, width, height);
        boundsChanged = true;
        // shapeBounds is created lazily and keeps a copy of the inset rectangle. The view bounds
        // object itself is then set as the clip path.
        if (shapeBounds == null) {
            shapeBounds = new com.android.a.a.ae();
        }
        shapeBounds.setRect(left, upper, width, height);

        setClipPath(gs);
    }

    /**
     * This returns early when the value is unchanged, so the editor type and geometry are not
     * touched. The editor type is switched only for writable shapes with a TextEditor. Index 2
     * switches it only when a border is set.
     */
    @Override
    public void setIndexValue(int index) {
        int value = getIndexValue();
        if (value == index) {
            return;
        }
        if (!isReadOnly()) {
            SolidObjectEditor ed = getContentObject();
            if (ed instanceof TextEditor) {
                TextEditor tmp = (TextEditor) ed;
                if (index == 0) {
                    tmp.setEditorType(12);
                } else if (index == 1) {
                    tmp.setEditorType(13);
                } else if (index == 2) {
                    if (!ColorHelper.isNone(getBorderValue())) {
                        tmp.setEditorType(14);
                    }
                }
            }
        }
        indexValue = (byte) index;
        // Any non-zero index invalidates the paint geometry so it is rebuilt for the new index.
        if (index != 0) {
            ShapeGeometry s = getPaintBounds();
            if (s != null) {
                s.invalidate();
            }
        }
    }

    /**
     * When btm is true, a fresh attribute is always created without releasing the old handle.
     * Otherwise the call does nothing if the code is unchanged, and the current handle is swapped.
     * The image cache is cleared only when a change happens.
     */
    public void setOrder(int code, boolean btm) {
        if (btm || scriptAttr != code) {
            if (btm) {
                scriptAttr = attrTable.changeAttr(-1, -1, -1, getScriptType(), code, docRecord.getDocIndex());
            } else {
                scriptAttr = attrTable.changeAttr(getScriptType(), scriptAttr, docRecord.getDocIndex(), getScriptType(), code, docRecord.getDocIndex());
            }
            clearImageCache();
        }
    }

    public void setFillColor2(com.android.a.a.g col) {
        // The stored second fill is always the given colour with transparency 50.
        fillColor2 = ColorUtil.withTransparency(col, 50);
    }

    /**
     * This merges only when the control type is positive. Note that placeholders share a single
     * code.
     */
    public final void applyTextLayout(AttributeTable tab1, AttributeTable tab2, int type, int value1, int value2) {
        int id = getControlType();

        if (id > 0) {

            controlAttr = AttributeTable.mergeAttribute(id, controlAttr, value1, tab1, id, type, value2, tab2);
        }
    }

    /**
     * The child is registered in the record first when it has no id yet (-1), so the stored array
     * only ever holds real ids.
     */
    @Override
    public void addChildShape(EditableObject obj) {
        int id = obj.getId();
        if (id == -1) {
            id = docRecord.addObject(49, obj);
            obj.setId(id);
        }
        int[] ary = getChildIds();
        int[] newAry;
        // The array grows by one on every add, which costs O(n) per child. It is written back
        // through setChildIds so the record holds the new array.
        if (ary == null) {
            newAry = new int[1];
        } else {
            int n = ary.length;
            newAry = new int[n + 1];
            System.arraycopy(ary, 0, newAry, 0, n);
        }
        obj.setParent((Object) this);
        newAry[newAry.length - 1] = id;
        setChildIds(newAry);
        // Flags the children as changed so any view built from the old id list gets rebuilt.
        setChildrenModified(true);
    }

    @Override
    public void setOwner(Object cs) {
        attachOwner(cs, false);
    }

    /**
     * getNameText must not return null here. Setting the same text does nothing, and null removes
     * the entry. Each change adds a new string slot.
     */
    public void setNameText(String title) {
        if (!getNameText().equals(title)) {
            if (title == null) {
                others = OthersUtil.remove(others, 32646);
            } else {
                int b = docRecord.addObject(24, title);
                others = OthersUtil.setInt(others, 32646, b, false);
            }
        }
    }

    @Override
    public void setDirty2(boolean b) {
        dirty2 = b;
    }

    /**
     * This follows the same slot rules as setCharSpacings, but for the child id array. Passing
     * null keeps the slot and writes -1 into the index.
     */
    public void setChildIds(int[] idAry) {
        int i = getChildIdsIndex();
        if (!OthersUtil.isValid(i) || i == -1) {
            if (idAry != null) {
                i = docRecord.addObject(40, idAry);
                others = OthersUtil.setInt(others, 32729, i, false);
            }
        } else {
            docRecord.setObject(40, i, idAry);
            if (idAry == null) {
                others = OthersUtil.setInt(others, 32729, -1, false);
            }
        }
    }

    @Override
    public int[] getChildIdsAlt() {
        int t = OthersUtil.getInt(others, 32680);
        if (OthersUtil.isValid(t)) {
            return (int[]) docRecord.getObject(77, t);
        }
        return null;
    }

    @Override
    public EditableObject[] getChildShapesAlt() {
        // The cache is rebuilt from ids only while it is flagged dirty. If the ids are null, the
        // previous array is kept and the flag is still cleared.
        if (cachedPartsDirty) {
            int[] ids = getChildIdsAlt();
            if (ids != null) {
                int arrLen = ids.length;
                cachedParts = new EditableObject[arrLen];
                for (int i = 0; i < arrLen; i++) {
                    cachedParts[i] = (EditableObject) docRecord.getObject(49, ids[i]);
                }
            }
            cachedPartsDirty = false;
        }
        return cachedParts;
    }

    @Override
    public int[] getChildIdsB() {
        int t = OthersUtil.getInt(others, 32681);
        if (OthersUtil.isValid(t)) {
            return (int[]) docRecord.getObject(77, t);
        }
        return null;
    }

    /**
     * This is the same lazy rebuild for the second child list, backed by childShapes.
     */
    @Override
    public EditableObject[] getChildShapesB() {
        if (childShapesDirty) {
            int[] ids = getChildIdsB();
            if (ids != null) {
                int arrLen = ids.length;
                childShapes = new EditableObject[arrLen];
                for (int i = 0; i < arrLen; i++) {
                    childShapes[i] = (EditableObject) docRecord.getObject(49, ids[i]);
                }
            }
            childShapesDirty = false;
        }
        return childShapes;
    }

    @Override
    public int getZOrder2() {
        int b = OthersUtil.getInt(others, 16436);
        return !OthersUtil.isValid(b) ? 0 : b;
    }

    @Override
    public boolean isVisibleFlag2() {
        int b = OthersUtil.getInt(others, 16438);
        // A missing value counts as visible. Otherwise only 1 counts as visible.
        return !OthersUtil.isValid(b) ? true : (b != 1 ? false : true);
    }

    public EditableObject getNextShape() {
        int i = OthersUtil.getInt(others, 16439);
        if (OthersUtil.isValid(i)) {
            return (EditableObject) docRecord.getObject(49, i);
        }
        return null;
    }

    @Override
    public boolean isGroupLike() {
        if (hasLinks()) {
            return true;
        }
        int b = OthersUtil.getInt(others, 16440);
        return !OthersUtil.isValid(b) ? false : (b != 1 ? false : true);
    }

    @Override
    public int getChildCount() {
        return childCount;
    }

    /**
     * Both counts refresh their caches first, so the arrays indexed below are current. Each
     * child's bounds are folded into this shape's own rectangle.
     */
    @Override
    public com.android.a.a.d.p.b getPathBounds2() {
        com.android.a.a.d.p.b gs = getOwnBounds(false);

        int count = countChildShapes();
        for (int i = 0; i < count; i++) {
            EditableObject p = cachedParts[i];
            gs.add(p.getPathBounds2());
        }

        count = countChildShapesB();
        for (int i = 0; i < count; i++) {
            EditableObject p = childShapes[i];
            gs.add(p.getPathBounds2());
        }

        return gs;
    }

    @Override
    public int countChildShapesB() {
        if (childShapesDirty) {
            getChildShapesB();
        }
        return childShapes != null ? childShapes.length : 0;
    }

    @Override
    public int countChildShapes() {
        if (cachedPartsDirty) {
            getChildShapesAlt();
        }
        return cachedParts != null ? cachedParts.length : 0;
    }

    @Override
    public int getLinkIndex2() {
        int b = OthersUtil.getInt(others, 16445);
        return !OthersUtil.isValid(b) ? -1 : b;
    }

    @Override
    public EditableObject getLinkedShape() {
        int i = OthersUtil.getInt(others, 16445);
        if (OthersUtil.isValid(i)) {
            return (EditableObject) docRecord.getObject(49, i);
        }
        return null;
    }

    @Override
    public void resetLinks() {
        // Links are reset only when the text direction is non-zero. The layout direction, link,
        // mark and index arrays are then cleared together.
        if (getTextDirection() != 0) {
            setLayoutDirection(0);
            setLinkIndex(-1);
            setMarkValue(-1);
            setChildIndexes((int[]) null);
            setGroupIndexes((int[]) null);
        }
    }

    @Override
    public final boolean isMarked() {
        return marked;
    }

    public final boolean isGrouped() {
        return grouped;
    }

    @Override
    public int getTextIndex() {
        return OthersUtil.getInt(others, 16446);
    }

    @Override
    public boolean isSpecialShape() {
        return (this instanceof ShapeContentWriter);
    }

    @Override
    public float[] getCharSpacingArray() {
        if (pointList != null) {
            int c = pointList.size();
            if (c != 0) {
                float[] tmp = new float[c];
                for (int i = 0; i < c; i++) {
                    tmp[i] = pointList.get(i);
                }
                return tmp;
            }
        }
        return null;
    }

    @Override
    public int[] getPathIds() {
        return computeScreenPoints(false, 1.0, 1.0, null, false);
    }

    // Loads the stored spacings (kept as hundredths) into pointList once.
    @Override
    public boolean hasCharSpacings() {
        if (!charSpacingLoaded) {
            int arrLen;
            int[] ids = getCharSpacings();
            // Loading happens once per object. Values are appended without clearing, so a list
            // that was filled earlier keeps its entries ahead of the stored ones.
            if (ids != null && (arrLen = ids.length) > 0) {
                if (pointList == null) {
                    pointList = new ArrayList<>();
                }

                for (int i = 0; i < arrLen; i++) {

                    // This divides by 100 to undo the rounding in setCharSpacings, so 125 becomes
                    // 1.25. Any precision below 0.01 was already lost when the values were saved.
                    pointList.add(Float.valueOf(ids[i] / 100f));
                }
            }
            charSpacingLoaded = true;
        }
        return pointList != null && pointList.size() != 0;
    }

    @Override
    public com.android.a.a.g getFillBrush() {
        // Only content type 16 gets the half-transparent grey brush. All other types return null.
        if (getContentType() != 16) {
            return null;
        }
        DocumentRegistry.computeBounds(getPaintBounds().getPoints());
        return ConstantPool.colorFromArgb(128, 128, 128, 128);
    }

    @Override
    public boolean isPending() {
        return pending;
    }

    @Override
    public boolean hasLinks() {
        return getLinkSource() > -1 || getLinkTarget() > -1;
    }

    @Override
    public int getLinkTarget() {
        int b = OthersUtil.getInt(others, 16437);
        return !OthersUtil.isValid(b) ? -1 : b;
    }

    @Override
    public boolean hasOffset() {
        return bounds != null && (bounds.getWidth() > 0 || bounds.getHeight() > 0);
    }

    @Override
    public boolean isPlaceholderShape() {
        return placeholder;
    }

    @Override
    public boolean isFixedSize() {
        return OthersUtil.getInt(others, 16356) == 1;
    }

    @Override
    public boolean isVisibleState() {
        return visibleState;
    }

    /**
     * The selected bit is set only when the dirty bit is clear. After markDirtyBit, markSelected
     * has no effect until clearStateFlags is called.
     */
    @Override
    public void markSelected() {
        if (!isDirtyBit()) {
            stateFlags |= 1;
        }
    }

    @Override
    public void markDirtyBit() {
        stateFlags |= 2;
    }

    @Override
    public void markLocked() {
        stateFlags |= 4;
    }

    @Override
    public boolean isLockedBit() {
        return (stateFlags & 4) != 0;
    }

    @Override
    public boolean isSelectedBit() {
        return (stateFlags & 1) != 0;
    }

    @Override
    public void dispose() {
        release(false);
    }

    @Override
    public boolean isDirtyBit() {
        return (stateFlags & 2) != 0;
    }

    @Override
    public void clearStateFlags() {
        stateFlags = 0;
    }

    public final boolean isAnimating() {
        return animating;
    }

    public final boolean hasShadowFlag() {
        return shadowFlag;
    }

    public boolean isExtra() {
        return extra;
    }

    @Override
    public void resetBounds() {
        cachedPaths = null;
        bind((Object) null);
        setNeedsLayout(true);
    }

    @Override
    public final boolean isDisposed() {
        return disposed;
    }

    /**
     * The result is true when this shape or any child, at any depth, has an empty child. Only
     * direct children are checked, and each one recurses. This assumes every child is a
     * ShapeObject.
     */
    boolean hasEmptyChildren() {
        if (!hasEmptyChild) {
            EditableObject[] childs = getChildren();
            if (childs != null) {
                for (int i = childs.length - 1; i >= 0; i--) {
                    if (childs[i] != null && ((ShapeObject) childs[i]).hasEmptyChildren()) {
                        return true;
                    }
                }
            }
        }
        return hasEmptyChild;
    }

    @Override
    public boolean hasMarks() {
        return hasMarks;
    }

    /**
     * Builds text of the form "name [number]: text". Content type 2 uses the formula source text.
     * Text shapes add the editor text between its start and end offsets, and a null text adds only
     * the ": ".
     */
    @Override
    public String getDisplayText() {
        String value = getName();
        String text = null;

        if (hasNumber()) {
            value += " ";
            value += String.valueOf(getNumber());
        }
        Object ed;
        if (getContentType() == 2) {
            ed = getPaintBounds();
            text = ((FormulaObject) ed).getSourceText();
            value += ": ";
            value += text;
        } else if (TextShapeUtils.hasTextContent(this) && hasContent()) {
            ed = getContentObject();
            TextEditor ed2 = (TextEditor) ed;
            long startPos = ed2.getStartOffset();
            long endPos = ed2.getEndOffset();
            value += ": ";
            text = ed2.getTextString(startPos, endPos);
            if (text != null) {
                value += text;
            }
        }
        return value;
    }

    public float getOffsetX2() {
        // Values the store marks as invalid read as 0.
        float p = OthersUtil.getFloat(others, 16413);
        return !OthersUtil.isValidFloat(p) ? 0 : p;
    }

    public float getOffsetY2() {
        float p = OthersUtil.getFloat(others, 16414);
        return !OthersUtil.isValidFloat(p) ? 0 : p;
    }
}
