/*
 * Draws a cross as two diagonal lines across a scaled box. Every editor and data-source call gets
 * a fixed answer: the shape is never editing, cannot be edited, and has no editor view, solid
 * object or bytes. Its tag is a clone of itself, made through copy.
 */
package emo.drawing.shape;

import android.view.View;
import android.view.ViewGroup;

import com.android.a.a.p;
import com.android.a.a.d.n;

import app.doors.DoorsBaseObject;
import emo.ebeans.methods.DataSource;
import emo.editor.control.SolidObjectEditor;

public class CrossShape extends DoorsBaseObject implements DataSource, SolidObjectEditor{

	@Override
	public boolean isEditing() {
		return false;
	}

	@Override
	public int getClickMode() {
		return 0;
	}

	@Override
	public Object getTag() {
		return copy();
	}

	public DataSource copy() {
		return (DataSource) super.clone();
	}

	@Override
	public void setSolidObject(Object solidObject) {
	}

	@Override
	public boolean hasContent() {
		return true;
	}

	@Override
	public Object getSolidObject() {
		return null;
	}

	@Override
	public int getContentType() {
		return 0;
	}

	@Override
	public void resetSize(float width, float height) {
	}

	@Override
	public void paint(com.android.a.a.p g, float x, float y, float w, float h,
			float angle, int rotation, float scaleX, float scaleY,
			boolean selected, int reError, boolean visible) {
		// Each corner is scaled on its own axis and truncated to int. For example, x=10, w=20 and
		// scaleX=1.5 give x1=15 and x2=45.
		int x1 = (int) (x * scaleX);
		int y1 = (int) (y * scaleY);
		int x2 = (int) ((x + w) * scaleX);
		int y2 = (int) ((y + h) * scaleY);

		// The first line runs from top-left to bottom-right and the second from bottom-left to
		// top-right. The angle, rotation and selection arguments are not read, so the cross is
		// always drawn axis-aligned.
		g.drawLine(x1, y1, x2, y2);
		g.drawLine(x1, y2, x2, y1);
		
	}

	@Override
	public View getEditor() {
		return null;
	}

	@Override
	public boolean canEdit() {
		return false;
	}

	@Override
	public byte[] getBytes() {
		return null;
	}

	@Override
	public void resetSize(float x, float y, float width, float height,
			double angle) {
	}

	@Override
	public com.android.a.a.d.n getEditorOffset() {
		// A new zero offset is built on every call.
		return new com.android.a.a.d.n.b(0.0F, 0.0F);
	}
	@Override
	public void beginEdit(ViewGroup parent, float x, float y, float width,
			float height, double angle, float scale) {
	}
	@Override
	public void stopEdit(ViewGroup wrapper) {
	}

	@Override
	public void fireAttrChange(int value) {
	}

	@Override
	public void dispose() {
	}

	@Override
	public int getAttrType() {
		return 0;
	}

	@Override
	public int getDoorsObjectType() {
		return 0x9101;
	}

	@Override
	public int getInternalType() {
		return 0;
	}

}
