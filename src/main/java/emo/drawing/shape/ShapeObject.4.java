package emo.drawing.shape;

import com.android.a.a.e_2;
import com.android.a.a.g;
import com.android.a.a.ag;
import com.android.a.a.d.n;
import com.android.a.a.d.p;
import com.android.a.a.d.i;
import com.android.a.a.d.a;
import com.android.a.a.e.e;

import emo.style.FillPainter;
import emo.commonkit.ChartAttributes;
import emo.commonkit.ShapeUtils;
import emo.commonkit.ShapeUtils2;
import app.doors.DoorsBaseObject;
import app.doors.AttributeTable;
import app.doors.Disposable;
import app.doors.Copyable;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import app.doors.CellRangeUtils;
import emo.doors.settings.AppSettings;
import app.shape.edit.LayoutHelper;
import app.shape.edit.ElementStyle;
import app.shape.edit.CurveUtil;
import emo.drawing.model.ShapeModel;
import emo.graphics.shape.animation.AnimationObject;
import emo.shape.TextArtShape;
import emo.ebeans.methods.DataSource;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.i.view.CellState;
import emo.pg.animatic.ShapeAdjuster;
import emo.system.link.paste.LinkHandler;
import emo.system.link.paste.LinkOptions;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

public class ShapeObject extends DoorsBaseObject implements Disposable, Copyable, EditableObject, Serializable, Enumeration {
    public transient int attrA;
    public transient int attrB;
    public transient int attrC;
    public transient int attrD;
    public transient int attrSlotE;
    public transient int attrSlotF;
    protected transient boolean modeActive;
    transient int editIndex;
    public transient com.android.a.a.d.i cachedAttrs;
    protected transient boolean needsRedraw;
    protected transient com.android.a.a.d.p.b cachedBounds;
    protected transient com.android.a.a.d.p bounds;
    protected transient com.android.a.a.e.e bitmap;
    public transient com.android.a.a.d.n anchor;
    protected transient ElementStyle frame;
    transient CellState owner;
    transient Object attachment;
    transient boolean marked;
    transient com.android.a.a.d.p bounds2;
    protected transient boolean clipped;
    protected transient ArrayList<Float> pointList;
    protected transient int[] charSpacingIds;
    protected transient boolean dirtyFlag;
    protected transient ShapeAdjuster animation;
    private transient boolean locked;
    private transient int[] extraAttrs;
    private transient com.android.a.a.d.n[] cachedNodes;
    protected transient float[] dashArray;
    protected transient float[] sampleBuffer;
    transient com.android.a.a.d.p bounds3;
    transient boolean needAdjust;
    public transient boolean fadeStyle;
    protected transient com.android.a.a.g fillPaint;
    protected transient com.android.a.a.g currentPaint;
    public transient boolean hidden;
    transient double[] coords;
    transient com.android.a.a.e.e[] handles;
    protected transient EditableObject[] cachedParts;
    private transient boolean boundsChanged;
    private transient SolidObjectEditor textBody;
    private transient LinkHandler linkRef;
    private transient int kindCode;
    private transient EditableObject parentObject;
    private transient String label;
    private transient boolean hasName;
    private transient com.android.a.a.e_2 linkInfo;
    private transient int childIdsCache;
    private transient boolean noRotation;
    private transient FillPainter clickHandler;
    private transient FillPainter shadowB;
    private transient Vector children;
    private transient boolean editable;
    private transient com.android.a.a.d.p shapeBounds;
    private boolean forced;
    private transient com.android.a.a.g borderPaint;
    private transient com.android.a.a.g backPaint;
    private transient com.android.a.a.g fillStyle;
    protected byte opacity;
    protected float offsetX;
    protected float offsetY;
    protected float originX;
    protected float originY;
    public transient int arrowType;
    public transient int attrY;
    protected int mode;
    protected int shapeType;
    protected int typeCode;
    private int attrS;
    protected boolean mirrored;
    private int attrT;
    protected transient boolean dirtyLayout;
    protected transient boolean boundsDirty;
    transient double angle;
    transient boolean linked;
    private transient int savedIndex;
    private transient boolean dirtyOne;
    private transient boolean dirtyTwo;
    private transient boolean dirtyThree;
    private transient boolean dirtyFour;
    private transient long stamp;
    private transient boolean autoFitDone;
    private transient boolean dragable;
    private transient boolean inGroup;
    public transient int zOrder;
    protected transient DoorsRecord documentRef;
    protected transient AttributeTable attrSet;
    private transient boolean lockSelect;

    /**
     * Brings the cached size in line with the model before a width or height is returned. It does
     * nothing while the first flag is set or when there is no model.
     */
    private void ensureModelSize(){
        ShapeModel so = getPaintBounds();
        if (isFirstFlag() || so == null) return;
        so.update();
        if (so.isSizeDirty()) {
            // keep the shape centred on its previous middle point
            float wp = originX + offsetX / 2.0F;
            float hp = originY + offsetY / 2.0F;
            // The flag is cleared before refresh, so a getWidth or getHeight reached from refresh
            // or the layout finds it clean and does not run this block again.
            so.setSizeDirty(false);
            refresh();
            LayoutHelper.updateLayout(this);
            recenterModel(so, wp, hp);
        }
    }

    // quadrant of the rotation for a chart content: 0 up to 45 degrees, then 1, 2 and 3
    private final int getHitSector(){
        SolidObjectEditor obj = getContentObject();
        if(obj != null && obj.getContentType() == 7){
            if(!ChartAttributes.isEnabled(attrSet, getTypeCodeF(), getCheckedState())){
                double rotation = this.getRotation();
                // A negative angle is wrapped into 0..360, so -90 becomes 270 and falls in sector
                // 3. Angles of 315 and above, and all angles when the chart attributes are
                // enabled, give sector 0.
                if(rotation < 0){
                    rotation += 360;
                }
                if(rotation >= 45 && rotation < 135){
                    return 1;
                }
                if(rotation >= 135 && rotation < 225 ){
                    return 2;
                }
                if(rotation >= 225 && rotation < 315 ){
                    return 3;
                }
            }
        }
        return 0;
    }
    @Override
    public ShapeModel getPaintBounds() {
        // The model is looked up in pool 26 by typeCode. Its zOrder is overwritten with this
        // shape's order on every call. The result can be null, and callers such as getShadowPoints
        // and getLeft dereference it without a check.
        ShapeModel elbowObject = (ShapeModel)
                documentRef.getObject(26, this.typeCode);
        if(elbowObject != null){
            elbowObject.zOrder = this.zOrder;
        }
        return elbowObject;
    }
    @Override
    public void setOrderIndex(int zOrder) {
        setAttrA(zOrder, false);
    }
    @Override
    public void setVisibleFlag(boolean b){
        // This only acts on a flipped shape that is not rotated; otherwise the call is ignored.
        // The layout flags are raised only on a real change, but the attribute is written either
        // way.
        if(isFlipped() && !isRotated()){
            if(isVisibleFlag() != b){
                autoFitDone = true;
                dirtyLayout = true;
            }
            setSharedAttrIndex2(this.attrSet.setAttribute(getCoordState(), getSharedAttrIndex(), -416, b ? 1 : 0));
        }
    }
    @Override
    public void setRotationIndex(int infoIndex) {
        setAttrB(infoIndex, false);
    }
    @Override
    public void setBorderFlag(boolean check) {
        // Bit 0 of the 16001 word. When no valid value is stored, the word starts as just 1 or 0.
        // Otherwise the other bits are kept and only the low 16 bits survive a clear.
        int info = CellRangeUtils.getInt(others, 16001);
        if (!CellRangeUtils.isValid(info)) {
            info = check ? 1 : 0;
        } else if (check) {
            info |= 1;
        } else {
            info &= 0xfffe;
        }
        others = CellRangeUtils.setInt(others, 16001, info, false);
    }
    @Override
    public com.android.a.a.d.n[] getShadowPoints() {
        // The handle nodes are turned by this shape's rotation and then by every enclosing group
        // up to the top. This only happens when the shape's own rotation is non-zero.
        // getPaintBounds must not be null here.
        DoublePoint[] points = getPaintBounds().getHandleNodes();
        if(getRotation() != 0.0F && points != null){
            for(int i = 0; i < points.length; i++){
                com.android.a.a.d.n pt = CurveUtil.rotatePoint(points[i], this, false);
                GroupShape2 p = (GroupShape2)getBoundEditor();
                while(p != null){
                    pt = CurveUtil.rotatePoint(pt, p, false);
                    p = (GroupShape2)p.getBoundEditor();
                }
                points[i] = pt;
            }
        }
        return points;
    }
    @Override
    public void setGroupIndex(int index) {
        setAttrD(index, false);
    }
    @Override
    public void setHiddenFlag(boolean hidden) {
        // Bit 1 of the same 16001 word used by setBorderFlag. When no valid value is stored, the
        // word starts as 2 or 0.
        int info = CellRangeUtils.getInt(others, 16001);
        if (!CellRangeUtils.isValid(info)) {
            info = hidden ? 2 : 0;
        } else if (hidden) {
            info |= 2;
        } else {
            info &= 0xffd;
        }
        others = CellRangeUtils.setInt(others, 16001, info, false);
    }
    @Override
    public void setDataOther(int otherInfoX) {
        others = CellRangeUtils.setInt(others, 32721, otherInfoX, false);
    }
    public void setOther16104(boolean o) {
        others = CellRangeUtils.setInt(others, 16104, o ? 1 : 0, false);
    }
    public void setOther32722(int o) {
        others = CellRangeUtils.setInt(others, 32722, o, false);
    }
    @Override
    public void setOther16357(boolean o) {
        others = CellRangeUtils.setInt(others, 16357, o ? 1 : 0, false);
    }
    @Override
    public int[] getIntArray() {
        return extraAttrs;
    }
    @Override
    public DoorsRecord getSheetRef() {
        return documentRef;
    }
    @Override
    public void setSmartArtId(int smartArtID) {
        others = CellRangeUtils.setInt(others, 32726, smartArtID, false);
    }
    @Override
    public void setNoShadow(boolean noShadow) {
        others = CellRangeUtils.setInt(others, 16358, noShadow ? 1 : 0, false);
    }
    @Override
    public int getAttrValue() {
        return attrT;
    }
    @Override
    public void setElementIndex(int elementIndex) {
        others = CellRangeUtils.setInt(others, 32727, elementIndex, false);
    }
    public void setNewSlide(boolean newSlide) {
        others = CellRangeUtils.setInt(others, 16360, newSlide ? 1 : 0, false);
    }
    @Override
    public AttributeTable getPage() {
        return attrSet;
    }
    @Override
    public void setSheetAttr(int e) {
        others = CellRangeUtils.setInt(others, 32728, e, false);
    }
    @Override
    public void setSheetFlag(boolean newNode) {
        others = CellRangeUtils.setInt(others, 16381, newNode ? 1 : 0, false);
    }
    @Override
    public int getModelIndex() {
        return this.typeCode;
    }
    @Override
    public void setElementId(int element) {
        // A value of -1 is stored as 0.
        if(element == -1){
            element = 0;
        }
        others = CellRangeUtils.setInt(others, 16002, element, false);
    }
    @Override
    public void setOther16382(boolean b) {
        others = CellRangeUtils.setInt(others, 16382, b ? 1 : 0, false);
    }
    @Override
    public int getRotationValue() {
        return attrS;
    }
    public void setElementRef(int element) {
        others = CellRangeUtils.setInt(others, 32729, element, false);
    }
    @Override
    public void setMarked(boolean b) {
        this.marked = b;
    }
    @Override
    public SolidObjectEditor getContentObject() {
        // An attrS of -1 means there is no content, even if a cached body is set. Otherwise the
        // cached textBody wins over pool 48.
        int index = this.attrS;
        if (index == -1){
            return null;
        }
        SolidObjectEditor cached = this.textBody;
        if(cached != null){
            return cached;
        }
        return (SolidObjectEditor)documentRef.getObject(48, index);
    }
    @Override
    public void markDirty(int i) {
        // Only kinds 1 to 4 are recorded; any other value is ignored.
        if (i == 1) {
            dirtyOne = true;
            return;
        } else if (i == 2) {
            dirtyTwo = true;
            return;
        } else if (i == 3) {
            dirtyThree = true;
            return;
        } else if (i == 4) {
            dirtyFour = true;
            return;
        }
    }
    @Override
    public void setEditable(boolean b) {
        this.editable = b;
    }
    @Override
    public SolidObjectEditor getCachedContent() {
        return textBody;
    }
    @Override
    public void setPoint(int point) {
        others = CellRangeUtils.setInt(others, 16003, point, false);
        dirtyTwo = true;
    }
    @Override
    public void setShowPlaceholder(boolean showPlaceholder) {
        // Bit 1 of the anchor word is cleared and then set as asked. For example, anchor 5 with
        // true gives 7, and with false stays 5. The same pattern is used for bits 2 and 3 below.
        setAnchor(getAnchor() & ~2 | (showPlaceholder ? 2 :  0));
    }
    @Override
    public void reset() {
        this.modeActive = false;
        mode = -1;
    }
    @Override
    public void setSmooth(int smooth) {
        others = CellRangeUtils.setInt(others, 16004, smooth, false);
        dirtyOne = true;
    }
    @Override
    public void setAnchorBit4(boolean b) {
        setAnchor(getAnchor() & ~4 | (b ? 4 :  0));
    }
    @Override
    public void setNode(int node) {
        dirtyFour = true;
        others = CellRangeUtils.setInt(others, 16007, node, false);
    }
    @Override
    public void setAnchorBit8(boolean b) {
        setAnchor(getAnchor() & ~8 | (b ? 8 :  0));
    }
    @Override
    public boolean isLocked() {
        // A missing value counts as locked. A stored value counts as locked only when it is
        // exactly 1.
        int lock = CellRangeUtils.getInt(others, 16294);
        if (!CellRangeUtils.isValid(lock)) {
            return true;
        } else {
            return lock == 1 ? true : false;
        }
    }
    public String getShapeName() {
        int n = CellRangeUtils.getInt(others, 32643);
        return (String)documentRef.getObject(24, n);
    }
    @Override
    public void setTextPoint(int textPoint) {
        dirtyThree = true;
        others = CellRangeUtils.setInt(others, 16008, textPoint, false);
    }
    @Override
    public void setOther16025(boolean b) {
        others = CellRangeUtils.setInt(others, 16025, b ? 1 : 0, false);
    }
    @Override
    public byte getOpacity() {
        return opacity;
    }
    @Override
    public void setSegType(int segType) {
        // The segment type is only written while data-other is 0; otherwise the call has no
        // effect.
        if(getDataOther()==0){
            others = CellRangeUtils.setInt(others, 16011, segType, false);
        }
    }
    @Override
    public void setDragable(boolean dragable) {
       this.dragable = dragable;
    }
    @Override
    public void setAdjust(int adjust) {
        // Setting an adjust value also makes the shape draggable. setOldPoint does the same.
        setDragable(true);
        others = CellRangeUtils.setInt(others, 16029, adjust, false);
    }
    @Override
    public void setCanceled(boolean canceled) {
        forced = true;
    }
    @Override
    public boolean isFixed() {
        return mirrored;
    }
    @Override
    public float getWidth() {
        ensureModelSize();
        return offsetX;
    }
    @Override
    public void setOldPoint(int oldPoint) {
        setDragable(true);
        others = CellRangeUtils.setInt(others, 16030, oldPoint, false);
    }
    @Override
    public void setNeedAdjust(boolean needAdjust) {
        this.needAdjust = needAdjust;
    }
    @Override
    public float getHeight() {
        ensureModelSize();
        return offsetY;
    }
    @Override
    public void setOther16031(int man) {
        others = CellRangeUtils.setInt(others, 16031, man, false);
    }
    @Override
    public void setNoRotation(boolean noRotation) {
        this.noRotation = noRotation;
    }
    @Override
    public float getLeft() {
        // An unclipped shape computes its own position, while a clipped one takes it from the
        // model. getTop follows the same rule.
        if(!clipped){
            return computeLeft(false);
        }else{
            return getPaintBounds().getLeft();
        }
    }
    public void setAnchor(int ancho){
        others = CellRangeUtils.setInt(others, 16032, ancho, false);
    }
    @Override
    public void setFadeStyle(boolean fadeStyle) {
        this.fadeStyle = fadeStyle;
    }
    @Override
    public float getTop() {
        if(!clipped){
            return computeTop(false);
        }else{
            return getPaintBounds().getTop();
        }
    }
    @Override
    public float getLevelUp(boolean set) {
        // When nothing valid is stored, the application default is used. That default is written
        // back only when set is true. The other three levels work the same way.
        float levelUp = CellRangeUtils.getFloat(others, 16307);
        if (!CellRangeUtils.isValidFloat(levelUp)) {
            levelUp = AppSettings.getDefaultLevelUp();
            if (set) {
                setLevelUp(levelUp);
            }
        }
        return levelUp;
    }
    @Override
    public void setWrapWords(int wrapWords) {
        others = CellRangeUtils.setInt(others, 16014, wrapWords, false);
    }
    @Override
    public float getLevelDown(boolean set) {
        float levelUp = CellRangeUtils.getFloat(others, 16308);
        if (!CellRangeUtils.isValidFloat(levelUp)) {
            levelUp = AppSettings.getDefaultLevelDown();
            if (set) {
                setLevelDown(levelUp);
            }
        }
        return levelUp;
    }
    @Override
    public com.android.a.a.d.p getPen() {
        // A default geometry is returned when no bounds have been set.
        return shapeBounds == null ? getDefaultGeometry() : shapeBounds;
    }
    @Override
    public void setRightMargin(int rightMargin) {
        others = CellRangeUtils.setInt(others, 16015, rightMargin, false);
    }
    @Override
    public float getLevelLeft(boolean set) {
        float levelUp = CellRangeUtils.getFloat(others, 16309);
        if (!CellRangeUtils.isValidFloat(levelUp)) {
            levelUp = AppSettings.getDefaultLevelLeft();
            if (set) {
                setLevelLeft(levelUp);
            }
        }
        return levelUp;
    }
    @Override
    public void setHPos(int hPos) {
        others = CellRangeUtils.setInt(others, 16016, hPos, false);
    }
    @Override
    public boolean isSelectable() {
        return boundsChanged;
    }
    @Override
    public float getLevelRight(boolean set) {
        float levelUp = CellRangeUtils.getFloat(others, 16310);
        if (!CellRangeUtils.isValidFloat(levelUp)) {
            levelUp = AppSettings.getDefaultLevelRight();
            if (set) {
                setLevelRight(levelUp);
            }
        }
        return levelUp;
    }
    @Override
    public void setYPos(int yPos) {
        others = CellRangeUtils.setInt(others, 16293, yPos, false);
    }
    @Override
    public boolean isVisibleOnly() {
        // A missing value counts as visible-only. A stored value counts only when it is 0.
        int locked = CellRangeUtils.getInt(others, 16567);
        if (!CellRangeUtils.isValid(locked)) {
            return true;
        } else {
            return locked == 0 ? true : false;
        }
    }
    @Override
    public void setSpType(int spType) {
        others = CellRangeUtils.setInt( others, 16023, spType, false);
    }
    public void setCheckBit(boolean b){
        int check = CellRangeUtils.getInt(others, 16430);
        if(!CellRangeUtils.isValid(check)){
            check = 0;
        }
        // An invalid stored value is treated as 0. For example, 6 with true gives 7, and 7 with
        // false gives 6.
        check = b ? (check | 1) : (0xfffe & check);
        others = CellRangeUtils.setInt(others, 16430, check, false);
    }
    @Override
    public boolean isGroupEditable(){
        return getPaintBounds() instanceof AnimationObject && ((AnimationObject)getPaintBounds()).isGrouped();
    }
    @Override
    public int getCount() {
        return computeFlags();
    }
    @Override
    public void setOpTypes(int opTypes) {
        others = CellRangeUtils.setInt( others, 16024, opTypes, false);
    }
    @Override
    public void setLockSelect(boolean lockSelect) {
        this.lockSelect = lockSelect;
    }
    @Override
    public int getContentType(){
        SolidObjectEditor s = getContentObject();
        int type = this.shapeType;
        // Shape types 1 and 18, link type 79 and standalone shapes keep their own type. So do
        // types 23, 28, 10 and 16, and shapes without content. The exception is content whose type
        // is above 10000, which always wins.
        if(type != 1 && type != 18 && getLinkType() != 79 && !isStandalone()) {
            int current = this.shapeType;
            if (current != 23 && current != 28 && s != null && current != 10 && current != 16) {
                return s.getContentType();
            }
        }
        if(s != null && s.getContentType() > 10000){
            return s.getContentType();
        }
        return this.shapeType;
    }
    public com.android.a.a.ag getOffsetAt(double x1, double y1, com.android.a.a.d.n offset){
        return LayoutHelper.getCenter(getPaintBounds().getShape(), x1, y1,  offset);
    }
    @Override
    public com.android.a.a.ag transform(com.android.a.a.ag shape){
        if(shape == null){
            return shape;
        }
        GroupShape2 group = (GroupShape2)getBoundEditor();
        SolidObjectEditor con = getContentObject();
        // This is true only while the content is being edited, and only for a non-chart content or
        // a chart whose attributes are enabled.
        boolean flag = con != null && con.isEditing() && (con.getContentType() == 7 && ChartAttributes.isEnabled(attrSet, getTypeCodeF(), getCheckedState()) || con.getContentType() != 7);
        if(flag) {
            // while the content is being edited, the group rotation is undone around the shape's centre
            if (group != null && getRotation() != getBaseline()) {
                shape = transformBy(this, shape);
                while(group != null){
                    shape = transformBy(group, shape);
                    group = (GroupShape2)group.getBoundEditor();
                }
                double angle = getRotation();
                // The rotation is undone around the centre at scale 1.0, so the edited content is
                // drawn unrotated.
                if (angle != 0) {
                    com.android.a.a.d.n center = getRotationCenter(1.0, 1.0, null);
                    com.android.a.a.d.a p = ShapeUtils.getTransformer();
                    p.setToRotation(-angle*Math.PI/180, center.getX(), center.getY());
                    shape = p.createTransformedShape(shape);
                }
            }
            return shape;
        }
        com.android.a.a.ag s = transformBy(this, shape);
        while (group != null) {
            s = transformBy(group, s);
            group = (GroupShape2) group.getBoundEditor();
        }
        return s;
    }

    @Override
    public com.android.a.a.d.p.b getPath(int shapeType){
        // For content type 10, the bounds are cached in cachedBounds. They are recomputed only
        // when drawable or for shapeType 3; otherwise the last rect is returned, which is empty
        // before the first computation.
        if (getContentType() == 10) {
            if (cachedBounds == null) {
                cachedBounds = new com.android.a.a.d.p.b();
            }
            if (isDrawable() || shapeType == 3) {
                boundsDirty = true;
                computeBounds(shapeType);
            } else return cachedBounds;
            cachedBounds.setRect(computeShape(1.0, 1.0, ShapeUtils2.defaultOrigin).getBounds());
            return cachedBounds;
        } else {
            return computeBounds(shapeType);
        }
    }
    @Override
    public DoorsObject copyTo(DoorsRecord srcSheet, DoorsRecord dstSheet, int type, boolean isSlide) {
        SolidObjectEditor cache = getContentObject();
        // No copy is made for content of doors type 1712128, or when isLocked2 is false and this
        // is not a slide copy.
        if(cache != null && cache instanceof DoorsObject &&
                ((DoorsObject)cache).getDoorsObjectType() == 1712128 || !isLocked2() && !isSlide){
            return null;
        }
        // Slide copy: a shallow clone with its own others array and a cloned model. The element
        // reference and auxiliary type are reset to -1.
        if(isSlide){
            ShapeObject resstemp =
                    (ShapeObject)super.clone();
            resstemp.setPageIndex(getContentType());
            resstemp.setAuxType(-1);
            if(others != null){
                resstemp.others = others.clone();
            }
            resstemp.setElementRef(-1);
            resstemp.attach(dstSheet);
            resstemp.refreshShapeType((ShapeModel)getPaintBounds().clone(srcSheet, 26,
                    dstSheet, 26, type));
            if (resstemp.getPaintBounds() instanceof TextArtShape) {
                TextArtShape textArtShapeA = (TextArtShape) resstemp.getPaintBounds();
                TextArtShape textArtShapeB = (TextArtShape) getPaintBounds();
                textArtShapeA.initShapeType(textArtShapeB.halfWidth());
                textArtShapeA.setFontSize(textArtShapeB.getFontSize());
                textArtShapeA.setInsetEnabled(textArtShapeB.isInsetEnabled());
                textArtShapeA.setOutlineEnabled(textArtShapeB.isOutlineEnabled());
                textArtShapeA.setAdjustment(textArtShapeB.halfHeight());
                // Adjust values are copied from the last index down to 0.
                int[] v = textArtShapeB.getAdjustValues();
                if (v != null) {
                    for (int i = v.length - 1; i >= 0; i--) {
                        textArtShapeA.setAdjustValue(i, v[i]);
                    }
                }
                textArtShapeA.getRenderer2().setState(0);
            }
            resstemp.frame = null;
            resstemp.children = null;
            resstemp.setAngle(getFloatAttr());
            resstemp.setBorderStyle(getBorderStyle());
            resstemp.setAutoFit(isAutoFit());
            resstemp.setVisibleFlag(isVisibleFlag());
            Vector vector = getChildVector();
            if (vector != null) {
                resstemp.setVectorList((Vector) vector.clone());
            }
            resstemp.cachedBounds = null;
            // With the link flag off, a link-type-80 shape is copied with sp type 0.
            if (!LinkOptions.isLinkFlag() && getLinkType() == 80) {
                resstemp.setSpType(0);
            }
            if (pointList != null) {
                resstemp.pointList = (ArrayList) pointList.clone();
            }
            resstemp.charSpacingIds = null;
            return resstemp;
        }
        // Ordinary copy: every attribute index is remapped from the source table into the
        // destination table. Per-instance caches are cleared, and stamp is set to -1.
        ShapeObject res = (ShapeObject)clone();
        res.stamp = -1L;
        AttributeTable astd = srcSheet.getModel().getAttributeTable();
        AttributeTable adts = dstSheet.getModel().getAttributeTable();
        int attr = getAttrType();
        if(attr > 0){
            res.setSharedAttrIndex(astd, adts, AttributeTable.copyAttribute(astd, adts, attr, getSharedAttrIndex(), type), type, type);
        }
        res.setArrowTypeIndex(astd, adts, AttributeTable.copyAttribute(astd, adts, getTypeCodeB(), arrowType, type), type, type);
        res.setAttrYIndex(astd, adts, AttributeTable.copyAttribute(astd, adts, getTypeCodeC(), attrY, type), type, type);
        res.setAttrCIndex(astd, adts, AttributeTable.copyAttribute(astd, adts, getTypeCodeB(), attrC, type), type, type);
        res.setAttrBIndex(astd, adts, AttributeTable.copyAttribute(astd, adts, getTypeCodeE(), attrB, type), type, type);
        res.setAttrAIndex(astd, adts, AttributeTable.copyAttribute(astd, adts, getTypeCodeD(), attrA, type), type, type);
        res.setAttrDIndex(astd, adts, AttributeTable.copyAttribute(astd, adts, getTypeCodeF(), attrD, type), type, type);
        res.setAttrEIndex(astd, adts, AttributeTable.copyAttribute(astd, adts, getTypeCodeG(), attrSlotE, type), type, type);
        res.setAttrFIndex(astd, adts, AttributeTable.copyAttribute(astd, adts, getTypeCodeH(), attrSlotF, type), type, type);
        res.attach(dstSheet);
        res.setLinkRef(linkRef);
        res.cachedAttrs = null;
        res.boundsDirty = true;
        res.cachedBounds = null;
        res.bounds = bounds == null ? null : (com.android.a.a.d.p)bounds.clone();
        res.bitmap = null;
        res.anchor = anchor == null ? null : (com.android.a.a.d.n)anchor.clone();
        res.frame = null;
        res.extraAttrs = null;
        res.owner = null;
        res.modeActive = false;
        res.attachment = null;
        res.bounds2 = null;
        res.cachedNodes = null;
        res.dashArray = null;
        res.sampleBuffer = null;
        res.bounds3 = null;
        res.linkInfo = null;
        res.children = null;
        res.clickHandler = null;
        res.shadowB = null;
        res.fillPaint = null;
        res.currentPaint = null;
        res.dragable = true;
        res.coords = null;
        res.handles = null;
        res.parentObject = null;
        if(others != null){
            res.others = others.clone();
        }
        // For flag 3 the copy returns here. The model and content are not cloned, so the copy
        // keeps the source typeCode and attrS.
        if(getFlag(type) == 3){
            if (!LinkOptions.isLinkFlag() && getLinkType() == 80) {
                res.setSpType(0);
            }
            return res;
        }
        if(getPaintBounds() != null){
            res.refreshShapeType((ShapeModel)getPaintBounds().clone(srcSheet, 26,
                    dstSheet, 26, type));
        }
        // the pooled content is copied, not the temporarily cached one
        SolidObjectEditor cs = this.textBody;
        // textBody is emptied so that getContentObject reads the pooled content. It is put back
        // afterwards, and the source keeps its cache.
        this.textBody = null;
        SolidObjectEditor obj = getContentObject();
        Object s;
        if(obj != null){
            if((obj instanceof DoorsObject)){
                obj = (SolidObjectEditor)((DoorsObject)obj).clone(srcSheet, 48,
                    dstSheet, 48, type);
                res.bindContent(obj);
                obj.setSolidObject(res);
            }else if(obj instanceof DataSource){
                s = ((DataSource)obj).getSource();
                if(s != null && s instanceof DataSource){
                    obj = (SolidObjectEditor) s;
                } else {
                    // A data source whose source is not itself a data source is replaced by a new
                    // CrossShape.
                    obj = new CrossShape();
                }
                res.bindContent(obj);
            }
        }else{
            res.bindContent(null);
        }
        this.textBody = cs;
        // This replaces the plain clone made above with one whose references are adjusted for the
        // destination sheet.
        res.others = CellRangeUtils.adjustRefs(others, getOtherSheet(srcSheet), dstSheet, type);
        int[] cids = getChildIds();
        if(cids != null){
            // Children are deep-copied into pool 49 and bound to the copy only when the
            // destination doc type is 2. Otherwise the copy has no child ids.
            if(dstSheet.getDocType() == 2){
                int size = cids.length;
                int newCids[] = res.getChildIds();
                if(newCids == null){
                    newCids = new int[size];
                }
                for(int i = 0 ; i < size; i++){
                    EditableObject shape = (EditableObject)((EditableObject)srcSheet.getObject(
                            49, cids[i])).copyTo(srcSheet, dstSheet, type, false);
                    newCids[i] = dstSheet.addObject(49, shape);
                    shape.setBoundEditor(res);
                    shape.setObjectId(newCids[i]);
                    shape.register(dstSheet.getModel().getContainer(),dstSheet,49,newCids[i], false, 0);
                }
                res.setChildIds(newCids);
            }else{
                res.setChildIds((int[])null);
            }
        }
        // Data-other is set to -1 only when no group copy is in progress.
        if(GroupShape.flagStack.size() == 0){
            res.setDataOther(-1);
        }
        // A flag-2 copy whose content type resolves to 3 has its sp type reset to 0.
        if(getFlag(type) == 2 && res.getContentType() == 3)
            res.setSpType(0);
        return res;
    }
}
