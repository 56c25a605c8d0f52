/*
 * Embedded content editor for a solid object. It wraps a content object (getSolidObject,
 * setSolidObject) and paints it at a given zoom, offset and alignment. It runs an in-place editing
 * session on an Android ViewGroup between beginEdit and stopEdit. It also joins the Disposable,
 * content-box, shape-content and object-content contracts.
 */
package emo.editor.control;

import android.view.View;
import android.view.ViewGroup;

import com.android.a.a.d.n;
import com.android.a.a.p;

import app.doors.Disposable;

/**
 * 对象编辑器接口
 */
public interface SolidObjectEditor extends Disposable, emo.api.control.ContentBox, ShapeContent, emo.api.shape.ObjectContent
{
	public Object getSolidObject();
	
	public void setSolidObject(Object obj);
	
	
	/**
	 * The zoom, offsets and angle passed here set how the editor view is laid over the object
	 * during the session.
	 */
	public void beginEdit(ViewGroup component,float zoomW, float zoomH, float offsetX, float offsetY, double angle, float zoom);
	public boolean canEdit();
	public void stopEdit(ViewGroup component);
	public boolean isEditing();
	/* 触发数据有变化的请求，同时传递参数*/
	public void fireAttrChange(int attrType);
	/**
	 * This overload takes a clip rectangle plus a rotation in degrees; the other resetSize takes
	 * only width and height.
	 */
	public void resetSize(float clipX, float clipY, float clipW, float clipH, double AngleDeg);
	public void resetSize(float w, float h);
	public void paint(p g, float zoomW, float zoomH, float offsetX, float offsetY, float deflection, int HORAlign, float stringHeight, float nodeLeftHeight, boolean showFocus, int l, boolean isSelect);
	public boolean hasContent();
	public View getEditor();
	public n getEditorOffset();
	public int getClickMode();
	public int getContentType();
}
