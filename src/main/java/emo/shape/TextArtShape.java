/*
 * A shape that lays a text string along a preset path. It keeps its settings in the sheet's
 * AttributeTable: the shared set of getAttrType, written through updateAttr, and the 268435470 set
 * at attrIndex, written through setAttrIndex. The attrs field must be the owning record's table
 * before any accessor runs; the constructor, adjustAfterOpen, copyWithAttrs and prepareMove set
 * it. Many setters then mark the TextPathLayout with setFlags(1), or with setFlags(2) for size,
 * handle, preset, outline and adjustment changes. buildPath feeds normalized handle positions to
 * that layout and centers the result. Saving copies attrIndex into the shared set under 0xA, which
 * opening reads back.
 */
package emo.shape;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import com.android.a.a.d.i;
import com.android.a.a.d.n;
import com.android.a.a.d.p;
import com.android.a.a.k;

import emo.commonkit.MeasureUtil;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontFileParseKit;
import app.doors.AttributeTable;
import app.doors.CellRangeUtils;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import emo.doors.codec.ArrayCodec;
import emo.doors.codec.ByteBuf;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.graphics.ShapeFactory;
import emo.elbow.ShapeObject;

public final class TextArtShape extends ShapeObject {
    static transient com.android.a.a.c.a sharedContext = new com.android.a.a.c.a(new com.android.a.a.d.a(), true, true);
    protected transient AttributeTable attrs;
    protected transient int attrIndex;
    /**
     * Created lazily by getRenderer2, cloned by copyWithAttrs and dropped by release.
     */
    transient TextPathLayout renderer;
    /**
     * Holds handle positions as fractions of the bounds, parallel to getHandlePoints; filled by
     * normalizePoints and moveHandle.
     */
    protected transient float[] normX, normY;
    private transient i hitRegion;
    /**
     * Set by setFont or built lazily by getTextStyle, then cached until release clears it.
     */
    private transient k font;
    /**
     * Starts at -1, so the first setCacheIndex with any other value marks the layout.
     */
    private transient int cachedIndex = -1;
    /**
     * Returned as the alt text and appended to the saved bytes.
     */
    private String text;

    public TextArtShape() {
    }

    public TextArtShape(EditorController ctrl, DoorsRecord sheet) {
        this(ctrl, sheet, 1);
    }

    public TextArtShape(EditorController ctrl, DoorsRecord sheet, int shapeType) {
        super(sheet);
        assert sheet != null : "sheet can't be null";
        // attrs is set first because every setter called below reads and writes it.
        attrs = sheet.getModel().getRecordCache();
        if (ctrl != null) {
            // Without a controller, no custom library is stored under -32766.
            updateAttr(attrs.setInt(268435476, getSharedAttrIndex(), -32766, ctrl.getCustomWordArtLib()));
        }
        // Stores the preset under -434 and copies the preset shape's state before the default text
        // size of 36 is written.
        initShapeType(shapeType);
        setUpdatable(false);
        setTextSize(36f);
    }

    private void normalizePoints() {
        // Handles are read fresh on each call, so the fractions follow the current bounds.
        handleCache = getHandlePoints();
        int n = handleCache.length;
        float width = (boundRight - boundLeft) * 100f / 100f;
        float height = (boundBottom - boundTop) * 100f / 100f;
        width = Math.round(width);
        height = Math.round(height);
        // A zero span becomes ±1 according to the flip state, which avoids dividing by zero below.
        if (width == 0) {
            width = flipX ? -1 : 1;
        }
        if (height == 0) {
            height = flipY ? -1 : 1;
        }
        // The arrays are reallocated only when the handle count changes.
        if (normX == null || normX.length != n) {
            normX = new float[n];
            normY = new float[n];
        }
        for (int i = 0; i < n; ++i) {
            // Values are rounded to two decimals; for example, left 10, width 200 and handle x 60
            // give 0.25.
            normX[i] = Math.round((handleCache[i].a() - boundLeft) / width * 100d) / 100f;
            normY[i] = Math.round((handleCache[i].b() - boundTop) / height * 100d) / 100f;
        }
    }

    /**
     * Replaces this shape's geometry with a clone of the factory preset for shapeType; a null from
     * the factory leaves the shape unchanged.
     */
    private void applyPresetShape(int shapeType, boolean updateGeometry) {
        // map the word art type to its preset shape type
        if (shapeType >= 1 && shapeType <= 18 || shapeType >= 21 && shapeType <= 38) {
            // For example, 1 becomes 136, 39 becomes 154 and 19 becomes 174.
            shapeType = shapeType + 135;
        } else if (shapeType == 39 || shapeType == 40) {
            shapeType = shapeType + 115;
        } else {
            shapeType = shapeType + 155;
        }
        ShapeObject shape = ShapeFactory.createShape(shapeType);
        if (shape != null) {
            copyStateFrom((ShapeObject) shape.clone(), updateGeometry);
        }
    }

    private void updateAttr(int index) {
        // Skips re-registering when the table returned the index already held.
        if (index != getSharedAttrIndex()) {
            setSharedAttrIndex(attrs, index, document.getSheetIndex(), document.getSheetIndex());
        }
    }

    private boolean isValidIndex(int index) {
        return index >= 1 && CellRangeUtils.isValid(index);
    }

    private int resolveAttr(int type) {
        // Reads key type from the shared set; an index that CellRangeUtils rejects becomes 0.
        int index = attrs.getShortValue(getAttrType(), getSharedAttrIndex(), type);
        if (!CellRangeUtils.isValid(index)) {
            index = 0;
        }
        return index;
    }

    @Override
    public int getJoinStyle() {
        return 1;
    }

    public DoorsObject copyWithAttrs(DoorsRecord owner, int scope, DoorsRecord fromRecord, int fromScope, int mask, boolean createAttrs) {
        // srcTable comes from owner and dstTable from fromRecord; the copy's attrIndex is reset to
        // 0 and then rebuilt in dstTable from this shape's attrIndex.
        TextArtShape shape = (TextArtShape) super.clone(owner, scope, fromRecord, fromScope, mask);
        AttributeTable srcTable = owner.getModel().getRecordCache();
        AttributeTable dstTable = fromRecord.getModel().getRecordCache();
        shape.attrIndex = 0;
        shape.applyAttrs(srcTable, dstTable, AttributeTable.mergeAndSync(srcTable, dstTable, 268435470, attrIndex, mask), mask, mask);
        // The copy belongs to fromRecord; hitRegion and the normalized arrays are dropped so they
        // are rebuilt there, while the renderer is cloned rather than shared.
        shape.document = fromRecord;
        shape.attrs = dstTable;
        shape.hitRegion = null;
        shape.normX = shape.normY = null;
        shape.renderer = renderer != null ? (TextPathLayout) renderer.clone() : null;
        return shape;
    }

    public void setFontSize(float entry) {
        // Stored under -432 in the shared set, separate from the size that getTextSize reads under
        // -304.
        updateAttr(attrs.setFloat(268435476, getSharedAttrIndex(), -432, entry));
        markAllDirty();
        getRenderer2().setFlags(1);
    }

    @Override
    public void moveHandle(n p, int handle) {
        super.moveHandle(p, handle);
        // Only the moved handle's fraction is updated, and it is not rounded, unlike in
        // normalizePoints.
        n[] points = getHandlePoints();
        n point = points[handle];
        int n = points.length;
        if (normX == null || normX.length != n) {
            normX = new float[n];
            normY = new float[n];
        }
        normX[handle] = (float) ((point.a() - boundLeft) / (boundRight - boundLeft));
        normY[handle] = (float) ((point.b() - boundTop) / (boundBottom - boundTop));
        getRenderer2().setFlags(2);
    }

    public void setFont(k font) {
        // A null font is ignored.
        if (font != null) {
            float fs = font.k();
            // Link fonts are compared in pixels: above 1638 points' worth, a font sized at 6
            // points' worth of pixels is fetched instead, and fs is then converted to points.
            if (FontFileParseKit.isLinkFont(font.b())) {
                if (fs > MeasureUtil.pixelsPerPoint * 1638f) {
                    this.font = FontCache.getLinkFontByName(font.b(), font.j(), MeasureUtil.pixelsPerPoint * 6);
                } else {
                    this.font = FontCache.getLinkFontByName(font.b(), font.j(), fs);
                }
                fs /= MeasureUtil.pixelsPerPoint;
            } else {
                fs /= MeasureUtil.pixelsPerPoint;
                if (fs > 1638f) {
                    this.font = FontCache.getFontByName(font.b(), font.j(), 6f);
                } else {
                    this.font = font;
                }
            }
            // Both arguments are the same name, so the ordering check in setFontNames makes no
            // difference here.
            setFontNames(font.d(), font.d());
            // The uncapped size in points is stored even when a 6-point font was cached above.
            setTextSize(fs);
            setWrapText(font.isBold()); // choice: getTextStyle builds the font style from isWrapText as bit 1 (BOLD) and isVerticalText as bit 2 (ITALIC)
            setVerticalText(font.isItalic()); // choice: as above, bit 2 of the style is ITALIC
            getRenderer2().setFlags(1);
            markAllDirty();
        }
    }

    public final void applyAttrs(AttributeTable src, AttributeTable dst, int row, int mask, int col) {
        // Always true in this final class, since getAttrType returns 268435476.
        if (getAttrType() > 0) {
            attrIndex = AttributeTable.mergeAttribute(268435470, attrIndex, mask, src, 268435470, row, col, dst);
        }
    }

    @Override
    public void setShapeType(EditableObject document, int shapeType) {
        // Sets only the field: unlike setShapeType(int, boolean), nothing is written to the
        // attributes and no preset is applied.
        this.shapeType = shapeType;
    }

    public void setFontNames(String eastAsian, String latin) {
        // setEastAsianFont and setLatinFont write the same key, so the later call wins: the stored
        // name is eastAsian when it is a Latin font and latin otherwise.
        if (FontFileParseKit.isLatinFont(eastAsian)) {
            setEastAsianFont(latin);
            setLatinFont(eastAsian);
        } else {
            setEastAsianFont(eastAsian);
            setLatinFont(latin);
        }
    }

    @Override
    public String getAltText() {
        return text;
    }

    @Override
    public k getTextStyle() {
        // Built once and reused until setFont or release replaces it.
        if (font == null) {
            int flag = isWrapText() ? 1 : 0;
            if (isVerticalText()) {
                flag |= 2;
            }
            String fontName = getFontName();
            if (fontName == null) {
                fontName = StyleApplier.getDefaultFontName();
            }
            // Link fonts take the size in pixels and other fonts in points.
            font = !FontFileParseKit.isLinkFont(fontName) ? FontCache.getFontByName(fontName, flag, getTextSize())
                    : FontCache.getLinkFontByName(fontName, flag, getTextSize() * MeasureUtil.pixelsPerPoint);
        }
        return font;
    }

    public float getFontSize() {
        return attrs.getFloatValue(268435476, getSharedAttrIndex(), -432);
    }

    // choice: the keys are those AttrMerger.mergeBullets writes for these values (-362, -433, -329).
    public int getBulletColor() {
        return attrs.getShortValue(268435476, getSharedAttrIndex(), -362);
    }

    public int getBulletStyle() {
        return attrs.getShortValue(268435476, getSharedAttrIndex(), -433);
    }

    public int getBulletFont() {
        return attrs.getShortValue(268435476, getSharedAttrIndex(), -329);
    }

    public boolean isBold() {
        return attrs.getShortValue(268435476, getSharedAttrIndex(), -431) == 1;
    }

    public boolean isShadowed() {
        return attrs.getShortValue(268435476, getSharedAttrIndex(), -67) == 1;
    }

    public float getTextSize() {
        float size = attrs.getFloatValue(268435470, attrIndex, -304);
        // Only NaN differs from itself; it falls back to 36, the constructor's default.
        if (size != size) {
            size = 36f;
        }
        return size;
    }

    public String getFontName() {
        return (String) attrs.getNestedObject(268435470, attrIndex, 107, 536870972);
    }

    /**
     * Reads the same key as getFontName.
     */
    public String getFontNameRaw() {
        return (String) attrs.getNestedObject(268435470, attrIndex, 107, 536870972);
    }

    public boolean isWrapText() {
        return attrs.getShortValue(268435470, attrIndex, -306) == 1;
    }

    public boolean isVerticalText() {
        return attrs.getShortValue(268435470, attrIndex, -305) == 1;
    }

    /**
     * Resizes the bounds to the layout's measured width and height, passing the preset from
     * halfWidth; which corners move depends on the signs of the current spans.
     */
    public void updateBounds() {
        width = boundRight - boundLeft;
        height = boundBottom - boundTop;
        int wa = halfWidth();
        float w = getRenderer2().measureMaxWidth(this, wa);
        float h = getRenderer2().measureTotalHeight(this, wa);
        // With non-negative spans the top-left stays and the bottom-right moves.
        if (width >= 0 && height >= 0) {
            setBottomRight(boundLeft + w, boundTop + h);
        } else if (width < 0 && height > 0) {
            // A negative span shrinks from boundLeft or boundTop: left 100, right 40 and a
            // measured 50 give a new left of 100 - (60 - 50) = 90, which is 50 from the right
            // edge.
            setTopLeft(boundLeft - (Math.abs(width) - w), boundTop);
            setBottomRight(boundRight, boundBottom - (Math.abs(height) - h));
        } else if (width > 0 && height < 0) {
            setTopLeft(boundLeft, boundTop - (Math.abs(height) - h));
            setBottomRight(boundRight - (Math.abs(width) - w), boundBottom);
        } else {
            setTopLeft(boundLeft - (Math.abs(width) - w), boundTop - (Math.abs(height) - h));
        }
    }

    public TextPathLayout getRenderer2() {
        if (renderer == null) {
            renderer = new TextPathLayout();
        }
        return renderer;
    }

    public android.graphics.Path buildPath() {
        // normX and normY must be refreshed before the layout reads them.
        normalizePoints();
        android.graphics.Path path = getRenderer2().getPath(this, normX, normY, Math.abs(getScaleX()), Math.abs(getScaleY()));
        if (path == null) {
            return null;
        }
        RectF bounds = new RectF();
        path.computeBounds(bounds, false);
        Matrix matrix = new Matrix();
        android.graphics.Path target = new Path();
        // Moves the path's own bounds center onto the shape's bounds center; for example, bounds 0
        // to 200 and a path centered at 30 shift the path by 70. The flip is post-applied about
        // that same center, so it mirrors the centered path.
        matrix.setTranslate((boundLeft + boundRight) / 2 - bounds.centerX(), (boundTop + boundBottom) / 2 - bounds.centerY());
        if (isFlipX() || isFlipY()) {
            matrix.postScale(isFlipX() ? -1 : 1, isFlipY() ? -1 : 1, (boundLeft + boundRight) / 2, (boundTop + boundBottom) / 2);
        }
        path.transform(matrix, target);
        return target;
    }

    @Override
    public void adjustAfterOpen(DoorsRecord document, int startRow, int startCol) {
        // document and attrs are rebound before resolveAttr reads key 0xA, the slot that
        // adjustBeforeSave writes.
        this.document = document;
        this.attrs = document.getModel().getRecordCache();
        attrIndex = resolveAttr(0xA);
        // Restores the preset geometry from the stored type, with updateGeometry set, before the
        // superclass finishes opening.
        applyPresetShape(halfWidth(), true);
        super.adjustAfterOpen(document, startRow, startCol);
    }

    @Override
    public void adjustBeforeSave(DoorsRecord document, int startRow, int startCol) {
        // Only an index of 1 or more that CellRangeUtils accepts is written; otherwise 0xA keeps
        // its previous value.
        if (isValidIndex(attrIndex)) {
            setSharedAttrIndex3(attrs.setInt(getAttrType(), getSharedAttrIndex(), 0xA, attrIndex));
        }
        super.adjustBeforeSave(document, startRow, startCol);
    }

    @Override
    public i getShape() {
        // A fresh region is made on each call; after updateGeometry, each visible sub-path is
        // passed to hitRegion.a.
        hitRegion = new i();
        updateGeometry();
        if (subPaths != null) {
            int n = subPaths.length;
            for (int i = 0; i < n; ++i) {
                if (subPaths[i].isVisible()) {
                    hitRegion.a(subPaths[i].getPath(), false);
                }
            }
        }
        return hitRegion;
    }

    public void setTextSize(float size) {
        setAttrIndex(attrs.setFloat(268435470, attrIndex, -304, size));
    }

    @Override
    public i getRenderShape() {
        updateGeometry();
        // The outline is rebuilt only when none exists or the path is dirty.
        if (outline == null || pathDirty) {
            p.b bounds = getBoundsRect();
            // A negative c or d is folded into a or b and made positive; for example, a = 100 and
            // c = -40 become 60 and 40.
            if (bounds.c < 0) {
                bounds.a += bounds.c;
                bounds.c = -bounds.c;
            }
            if (bounds.d < 0) {
                bounds.b += bounds.d;
                bounds.d = -bounds.d;
            }
            android.graphics.Path path = buildPath();
            if (path != null) {
                RectF bb = new RectF();
                path.computeBounds(bb, true);
                bounds.add(bb.left, bb.top);
                bounds.add(bb.right, bb.bottom);
            }
            outline = new i(bounds);
            pathDirty = false;
        }
        return outline;
    }

    @Override
    protected void setSizeRaw(float width, float height, boolean immediate) {
        // The old size is captured before the superclass call, so the layout is flagged only for a
        // change above 1e-3.
        float w = this.width;
        float h = this.height;
        super.setSizeRaw(width, height, immediate);
        if (Math.abs(w - width) > 1e-3 || Math.abs(h - height) > 1e-3) {
            getRenderer2().setFlags(2);
        }
    }

    public void setShapeType(int t, boolean adjustDefaultSize) {
        // -434 holds the preset; without adjustDefaultSize only the attribute changes and the
        // layout is not flagged.
        updateAttr(attrs.setInt(268435476, getSharedAttrIndex(), -434, t));
        if (adjustDefaultSize) {
            applyPresetShape(t, false);
            getRenderer2().setFlags(2);
        }
    }

    @Override
    public void clear(DoorsRecord document, int startRow, int startCol) {
        super.clear(document, startRow, startCol);
        // setAttrIndex passes the old index to replaceInt along with 0.
        if (attrIndex > 0) {
            setAttrIndex(0);
        }
    }

    @Override
    public DoorsObject clone(DoorsRecord newOwner, int scope, DoorsRecord oldOwner, int mask, int col) {
        // Forwards to copyWithAttrs, so the copy is attached to the third argument's record and
        // table.
        return copyWithAttrs(newOwner, scope, oldOwner, mask, col, true);
    }

    /**
     * Reads the preset type stored under -434, as getTextType does.
     */
    public int halfWidth() {
        return attrs.getShortValue(268435476, getSharedAttrIndex(), -434);
    }

    public void initShapeType(int shapeType) {
        setShapeType(shapeType, true);
    }

    @Override
    public void release() {
        super.release();
        // getRenderer2, getTextStyle, getShape and normalizePoints recreate these fields when they
        // are next needed.
        handleCache = null;
        font = null;
        hitRegion = null;
        renderer = null;
    }

    @Override
    public int getAttrType() {
        return 268435476;
    }

    @Override
    public byte[] getBytes(DoorsRecord doc, int attrSet) {
        // adjustBeforeSave runs first so the superclass bytes include attrIndex under 0xA; the
        // text follows those bytes, and adjustAfterSave runs once both are written.
        adjustBeforeSave(doc, -1, -1);
        ByteBuf bb = new ByteBuf();
        byte[] data = super.getBytes(doc, attrSet);
        if (data != null) {
            bb.writeBytes(data);
        }
        bb.writeBytes(ArrayCodec.encodeString(text));
        adjustAfterSave(doc, -1, -1);
        return bb.toByteArray();
    }

    @Override
    public int getDoorsObjectType() {
        return 1855488;
    }

    @Override
    public int getInternalType() {
        return 1855488;
    }

    public int halfHeight() {
        // Reads -329, the key that setAdjustment writes and getBulletFont reads.
        return attrs.getShortValue(268435476, getSharedAttrIndex(), -329);
    }

    public int snapAngle() {
        // Reads -362, the key that setInsetEnabled writes.
        return attrs.getShortValue(268435476, getSharedAttrIndex(), -362);
    }

    public void setInsetEnabled(boolean enabled) {
        updateAttr(attrs.setInt(268435476, getSharedAttrIndex(), -362, enabled ? 1 : 0));
        getRenderer2().setFlags(1);
    }

    public boolean isInsetEnabled() {
        return attrs.getShortValue(268435476, getSharedAttrIndex(), -362) == 1;
    }

    public int getOutlineWidth() {
        // Reads -433, the key that setOutlineEnabled writes.
        return attrs.getShortValue(268435476, getSharedAttrIndex(), -433);
    }

    public void setEastAsianFont(String s) {
        // Uses the same key as setLatinFont, so getFontName returns whichever of the two was
        // called last.
        setAttrIndex(attrs.setObjectAt(268435470, attrIndex, 107, s, 536870972));
    }

    public void setOutlineEnabled(boolean enable) {
        updateAttr(attrs.setInt(268435476, getSharedAttrIndex(), -433, enable ? 1 : 0));
        markAllDirty();
        getRenderer2().setFlags(2);
    }

    public boolean isOutlineEnabled() {
        return attrs.getShortValue(268435476, getSharedAttrIndex(), -433) == 1;
    }

    public void setLatinFont(String latinFont) {
        setAttrIndex(attrs.setObjectAt(268435470, attrIndex, 107, latinFont, 536870972));
    }

    public void setBold(boolean isBold) {
        updateAttr(attrs.setInt(268435476, getSharedAttrIndex(), -431, isBold ? 1 : 0));
    }

    public void setText(String text) {
        // A null text is ignored and the previous string is kept.
        if (text != null) {
            this.text = text;
            markAllDirty();
            getRenderer2().setFlags(1);
        }
    }

    public void setShadowed(boolean shadowed) {
        updateAttr(attrs.setInt(268435476, getSharedAttrIndex(), -67, shadowed ? 1 : 0));
    }

    public void setWrapText(boolean wrapText) {
        setAttrIndex(attrs.setInt(268435470, attrIndex, -306, wrapText ? 1 : 0));
    }

    public void setVerticalText(boolean vertical) {
        setAttrIndex(attrs.setInt(268435470, attrIndex, -305, vertical ? 1 : 0));
    }

    @Override
    public void prepareMove(DoorsRecord streamDataSheet, int startRow, DoorsRecord destDataSheet, int dStartArray, int rowCount, int colCount) {
        super.prepareMove(streamDataSheet, startRow, destDataSheet, dStartArray, rowCount, colCount);
        AttributeTable srcTable = streamDataSheet.getModel().getRecordCache();
        AttributeTable dstTable = destDataSheet.getModel().getRecordCache();
        setAttrIndex(AttributeTable.mergeAtRange(srcTable, dstTable, 268435470, attrIndex, rowCount, colCount));
        this.document = destDataSheet;
        this.attrs = dstTable;
    }

    public void setAdjustment(int entry) {
        updateAttr(attrs.setInt(268435476, getSharedAttrIndex(), -329, entry));
        markAllDirty();
        getRenderer2().setFlags(2);
    }

    public void setAttrIndex(int index) {
        // replaceInt receives the old and new index, with the sheet index for both sides; its
        // result becomes attrIndex.
        attrIndex = attrs.replaceInt(268435470, attrIndex, document.getSheetIndex(), 268435470, index, document.getSheetIndex());
    }

    public void setCacheIndex(int newCacheIndex) {
        // Only a changed index marks the layout.
        if (cachedIndex != newCacheIndex) {
            cachedIndex = newCacheIndex;
            getRenderer2().setFlags(1);
        }
    }

    public void setSharedAttrIndex3(int index) {
        // Unlike updateAttr, this registers the index even when it is unchanged.
        setSharedAttrIndex(attrs, index, document.getSheetIndex(), document.getSheetIndex());
    }

    // The layout of the text on the art shape, kept with the shape's text art attributes: the
    // horizontal alignment (-439), shrink to fit (-435), justification (-436), the font style
    // (-437) and the zoom of the text (-438). -434 holds the text art preset type.

    public int getHorizontalAlign() {
        // choice: -434 is the preset type (setShapeType, halfWidth); -439 is used by nothing else under 268435476
        int v = attrs.getShortValue(268435476, getSharedAttrIndex(), -439);
        // Negative stored values read as 0.
        return v < 0 ? 0 : v;
    }

    public boolean isShrinkToFit() {
        return attrs.getShortValue(268435476, getSharedAttrIndex(), -435) == 1;
    }

    public boolean isJustified() {
        return attrs.getShortValue(268435476, getSharedAttrIndex(), -436) == 1;
    }

    /** Bit 1 bold, bit 2 italic. */
    public int getFontStyle() {
        int v = attrs.getShortValue(268435476, getSharedAttrIndex(), -437);
        // A negative value falls back to the bold flag as bit 1, so on a bold shape
        // setItalic(true) writes 3.
        return v < 0 ? (isBold() ? 1 : 0) : v;
    }

    /** The zoom of the text as a factor (1 is 100 percent, as setInsideScale takes it), 1 when none is stored. */
    public float getZoomScale() {
        float v = attrs.getFloatValue(268435476, getSharedAttrIndex(), -438);
        // NaN or non-positive values read as 1; a stored 150 reads as 1.5.
        return v == v && v > 0 ? v / 100f : 1f;
    }

    /** The text art preset (the shape type of the text path). */
    public int getTextType() {
        return halfWidth();
    }

    public void setTextType(int type, boolean adjustDefaultSize) {
        setShapeType(type, adjustDefaultSize);
    }

    /** 1 when the text art is flipped horizontally. */
    public int getFlip() {
        // Only the horizontal flip is reported here and set by setFlip.
        return isFlipX() ? 1 : 0;
    }

    public void setFlip(boolean flip) {
        setFlipX(flip);
        markAllDirty();
    }

    public int[] getAdjustValues() {
        // Returns the field itself, so writes to the array change the shape's adjust values.
        return adjustValues;
    }

    /** The horizontal alignment of the text, as getHorizontalAlign reads it. */
    public void setAlignment(int align) {
        // choice: the alignment's own key (-439), not the preset type's -434
        updateAttr(attrs.setInt(268435476, getSharedAttrIndex(), -439, align));
        getRenderer2().setFlags(1);
    }

    /** The zoom of the text as a factor (1 is 100 percent, as getZoomScale reads it). */
    public void setInsideScale(float scale) {
        updateAttr(attrs.setFloat(268435476, getSharedAttrIndex(), -438, scale * 100f));
        getRenderer2().setFlags(1);
    }

    /** Sets or clears the italic bit (bit 2) of the font style that getFontStyle reads. */
    public void setItalic(boolean italic) {
        int style = getFontStyle();
        // The other bits of the current style are kept.
        style = italic ? (style | 2) : (style & ~2);
        updateAttr(attrs.setInt(268435476, getSharedAttrIndex(), -437, style));
        getRenderer2().setFlags(1);
    }

    /** Whether the italic bit (bit 2) of the font style is set, as setItalic writes it. */
    public boolean isItalic() {
        return (getFontStyle() & 2) != 0;
    }

    /** Whether the text is struck through (the character strike that setStrikethrough writes). */
    public boolean isStrikethrough() {
        return emo.g.style.CharAttrs.getCharStrike(attrs, 268435470, attrIndex) == 1;
    }

    /** Underlines the text (the character underline of the text attributes). */
    public void setUnderline(boolean underline) {
        setAttrIndex(emo.g.style.CharAttrs.setCharUnderline(attrs, 268435470, attrIndex, underline ? 1 : 0));
        // No layout flag is set here, only markAllDirty.
        markAllDirty();
    }

    /** Strikes the text through (the character strike of the text attributes). */
    public void setStrikethrough(boolean strike) {
        setAttrIndex(emo.g.style.CharAttrs.setCharStrike(attrs, 268435470, attrIndex, strike ? 1 : 0));
        markAllDirty();
    }

    /** Fits the text to the shape instead of a fixed font size (the shrink-to-fit flag isShrinkToFit reads). */
    public void setFitShape(boolean fit) {
        // choice: fitting the text to the shape is the shrink-to-fit flag (-435)
        updateAttr(attrs.setInt(268435476, getSharedAttrIndex(), -435, fit ? 1 : 0));
        markAllDirty();
        getRenderer2().setFlags(1);
    }

    /** An inset of 0 turns the text inset off, any other value turns it on. */
    public void setInset(int inset) {
        setInsetEnabled(inset != 0);
    }
}
