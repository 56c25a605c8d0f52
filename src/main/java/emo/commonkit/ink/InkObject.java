/*
 * Wraps one ink drawing as an embeddable object that holds its serialized bytes, the parsed
 * ShapeGroup and a ShapeStyle of flattened points, color and width. The first constructor
 * serializes the shape when no bytes are given, and the second parses the bytes into a shape.
 * setSolidObject attaches the owning ShapeObject, stores the bytes in that owner's data store,
 * builds a style from the shape if none was given, and hands the shape's frame the owner. paint
 * draws the shape onto the Android canvas behind the graphics wrapper. rescalePoints stretches the
 * style's points to the owner's size once after each setDirty(true).
 */
package emo.commonkit.ink;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.android.a.a.p;
import com.android.a.a.d.n;

import app.doors.CellRangeUtils;
import app.doors.DoorsBaseObject;

import emo.commonkit.font.AndroidCanvasHolder;
import emo.commonkit.font.FontGraphics;
import emo.drawing.shape.ShapeObject;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;

public class InkObject extends DoorsBaseObject implements SolidObjectEditor {
    private transient byte[] data;
    private transient ShapeGroup shape;
    private transient EditableObject solidObject;
    /**
     * The style accessors below dereference this, so they need either the second constructor's
     * style or one built by setSolidObject.
     */
    private transient ShapeStyle style;
    private transient boolean dirty;
    private transient com.android.a.a.d.p bounds;

    public InkObject(ShapeGroup shape, byte[] data) {
        this.shape = shape;
        // With null data the bytes are produced by serializing the shape.
        this.data = data != null ? data : shape.toBytes();
    }

    public InkObject(byte[] data, ShapeStyle style) {
        this.data = data;
        this.shape = ShapeRenderer.parse(new GrowableByteBuffer(data), false);
        this.style = style;
    }

    public ShapeStyle getStyle() {
        return style;
    }

    public void setWidth(float width) {
        style.setWidth(width);
    }

    public void setColor(int color) {
        style.setColor(color);
    }

    public void setStyle(ShapeStyle style) {
        this.style = style;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    // keeps the raw data in the solid object's data store; its index is remembered in others
    public void setRawData(byte[] data) {
        // Integer.MAX_VALUE means no stored slot is known; the lookup runs only when a shape
        // exists. solidObject must already be set, because the data store is reached through it.
        int index = Integer.MAX_VALUE;
        if (shape != null) {
            index = CellRangeUtils.lookupRef(others, 32656);
        }

        if (shape != null) {
            // If others already records a slot under key 32656, that slot's value is replaced.
            // Otherwise a new slot is added and its index is saved into others, so later calls
            // update the same slot.
            if(index != Integer.MAX_VALUE)
                solidObject.getDataStore().setValue(94, index, data);
            else{
                index = solidObject.getDataStore().addData(94, data);
                others = CellRangeUtils.setIntKeep(others, 32656, index, false);
            }
        } else if (index != Integer.MAX_VALUE) {
            solidObject.getDataStore().setValue(94, index, null);
        }
    }

    public void setAlpha(int alpha) {
        style.setAlpha(alpha);
    }

    public float[] getPoints() {
        return style.getPoints();
    }

    public int getColor() {
        return style.getColor();
    }

    public float getWidth() {
        return style.getWidth();
    }

    public int getAlpha() {
        return style.getAlpha();
    }

    /**
     * The frame of the ink in its document, set by the controller when the ink is placed.
     */
    public com.android.a.a.d.p getBounds() {
        // The bounds object is created on first request and the same instance is returned after
        // that.
        if (bounds == null) {
            bounds = new com.android.a.a.d.p.b();
        }
        return bounds;
    }

    public ShapeGroup getShape() {
        return shape;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public int getClickMode() {
        return 0;
    }

    @Override
    public boolean canEdit() {
        return false;
    }

    @Override
    public void beginEdit(ViewGroup editLayer, float l, float t, float r, float b, double angle, float maxWidth) {

    }

    @Override
    public void stopEdit(ViewGroup editLayer) {

    }

    @Override
    public boolean hasContent() {
        return this.shape != null && this.data != null;
    }

    @Override
    public int getInternalType() {
        return 0x570000;
    }

    @Override
    public int getDoorsObjectType() {
        return 0x570000;
    }

    @Override
    public int getContentType() {
        return 1001;
    }

    @Override
    public boolean isEditing() {
        return false;
    }

    @Override
    public void fireAttrChange(int what) {}

    @Override
    public void paint(com.android.a.a.p g, float l, float t, float r, float b, float rotation, int curPage, float ph, float pc, boolean drawFixedObject, int realClickMode, boolean fixedSource) {
        // Only the two known graphics wrappers expose a canvas; any other kind draws nothing.
        Canvas canvas = null;
        if(g instanceof FontGraphics){
            canvas = ((FontGraphics)g).getCanvas();
        }else if(g instanceof AndroidCanvasHolder){
            canvas =  ((AndroidCanvasHolder)g).getAndroidCanvas();
        }
        if (canvas != null) {
            canvas.save();
            // l and t are multiplied by ph and pc so the offset is in canvas units. The scale then
            // lets the shape draw in its own units, and the rotation pivots on (r/2, b/2) in that
            // scaled space. save and restore keep these transforms from leaking into later
            // drawing.
            canvas.translate(l * ph, t * pc);
            canvas.scale(ph, pc);
            canvas.rotate(rotation, r / 2f, b / 2f);
            // The paint choice depends on whether the group holds exactly one shape and that shape
            // is timed.
            this.shape.draw(canvas, StrokeRenderer.getPaint(shape.hasSingleFilled()));
            canvas.restore();
        }
    }

    @Override
    public View getEditor() {
        return null;
    }

    @Override
    public void setSolidObject(Object obj) {
        // Any owner that is not a ShapeObject throws ClassCastException here.
        solidObject = (ShapeObject) obj;
        // solidObject has to be assigned first, because setRawData reaches the data store through
        // it.
        setRawData(data);
        if (style == null) {
            // buildStyle returns null when the shape has no points, so style can remain null after
            // this.
            style = shape.buildStyle();
        }
        if (shape.getFrame() != null) {
            shape.getFrame().setOwner(obj);
        }
    }

    @Override
    public Object getSolidObject() {
        return solidObject;
    }

    @Override
    public com.android.a.a.d.n getEditorOffset() {
        return null;
    }

    @Override
    public void resetSize(float objTopX, float objTopY, float objWidth, float objHeight, double rotation) {

    }

    @Override
    public void resetSize(float objWidth, float objHeight) {

    }

    @Override
    public void dispose() {
        solidObject = null;
        data = null;
    }

    public void rescalePoints(){
        // dirty is cleared immediately, so each setDirty(true) allows one rescale.
        if(!dirty) return;
        dirty = false;
        ShapeObject obj = (ShapeObject) getSolidObject();
        // Owners one unit wide or high, or smaller, are left unscaled.
        if(!(obj.getWidth() > 1.0f && obj.getHeight() > 1.0f)) return;
        float[] points = getPoints();
        int ptCount = points != null ? points.length / 2 : 0;

        float x, y;
        float conX = 0, conY = 0;
        int i;
        // calc max x/y for point
        for(i= 0; i < ptCount; i++){
            if(conX < (x = points[i * 2])){
                conX = x;
            }
            if(conY < (y = points[i * 2 + 1])){
                conY = y;
            }
        }
        // calc scale
        float scaleX = obj.getWidth() / conX;
        // For example, a largest x of 50 and an owner width of 200 give scaleX 4, so x=50 becomes
        // 200. The array belongs to the style and is changed in place.
        float scaleY = obj.getHeight() / conY;
        for(i = 0; i < ptCount; i++){
            points[i * 2] = points[2 * i] * scaleX;
            points[i * 2 + 1] = points[i * 2 + 1] * scaleY;
        }
    }
}
