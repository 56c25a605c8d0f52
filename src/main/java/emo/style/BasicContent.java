package emo.style;

import android.view.View;
import android.view.ViewGroup;

import com.android.a.a.p;

import app.doors.DoorsBaseObject;
import emo.editor.control.SolidObjectEditor;

/**
 * The content of a plain shape (kind 0): it holds no text, picture or media, so the shape draws
 * only its own fill and outline. It keeps the object set on it and supports no editing.
 */
public class BasicContent extends DoorsBaseObject implements SolidObjectEditor {

    private transient Object solidObject;

    @Override
    public Object getSolidObject() {
        return solidObject;
    }

    @Override
    public void setSolidObject(Object obj) {
        this.solidObject = obj;
    }

    @Override
    public void beginEdit(ViewGroup component, float zoomW, float zoomH, float offsetX, float offsetY, double angle,
            float zoom) {
        // A plain shape has no content to edit.
    }

    @Override
    public boolean canEdit() {
        return false;
    }

    @Override
    public void stopEdit(ViewGroup component) {
        // Nothing is ever being edited.
    }

    @Override
    public boolean isEditing() {
        return false;
    }

    @Override
    public void fireAttrChange(int attrType) {
        // The shape itself repaints on attribute changes; the empty content has nothing to update.
    }

    @Override
    public void resetSize(float clipX, float clipY, float clipW, float clipH, double angleDeg) {
        // The content has no size of its own; it follows the shape.
    }

    @Override
    public void resetSize(float w, float h) {
        // The content has no size of its own; it follows the shape.
    }

    @Override
    public void paint(p g, float zoomW, float zoomH, float offsetX, float offsetY, float deflection, int horAlign,
            float stringHeight, float nodeLeftHeight, boolean showFocus, int l, boolean isSelect) {
        // Only the shape's own fill and outline are drawn, by the shape.
    }

    @Override
    public boolean hasContent() {
        return false;
    }

    @Override
    public View getEditor() {
        return null;
    }

    @Override
    public com.android.a.a.d.n getEditorOffset() {
        return new com.android.a.a.d.n.b(0.0F, 0.0F);
    }

    @Override
    public int getClickMode() {
        return 0;
    }

    /** 0, the kind of the shape that this content belongs to. */
    @Override
    public int getContentType() {
        return 0;
    }

    @Override
    public void dispose() {
        solidObject = null;
    }

    @Override
    public int getAttrType() {
        return 0;
    }

    /** A choice: no file shows a record type for this content; 0 marks it as stored with no data of its own. */
    @Override
    public int getDoorsObjectType() {
        return 0;
    }

    @Override
    public int getInternalType() {
        return 0;
    }
}
