/*
 * Applies picture formatting to editable shapes and records each change as an undoable edit. The
 * public entry points take either explicit objects or, when given null, the controller's
 * selectable selection, and expand groups into their members. They change only shapes that pass
 * the picture checks, then end an ObjectGroupEdit, pass it to the controller under one undo label
 * and resynchronise state. Transparency goes through setPictureFormat, which builds its own
 * CompoundEdit, while brightness and contrast add one ImageEdit per picture that has a data
 * object. The static pictureClip flag holds the crop mode stored by setPictureClip2.
 */
package app.shape.edit;

import app.doors.AttributeTable;
import emo.doors.undo.CompoundEdit;
import emo.commonkit.ShapeUtils;
import emo.commonkit.image.ImageEdit;
import emo.drawing.shape.GroupShape2;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.ViewController;
import emo.g.style.CharAttrs;
import emo.g.style.ParagraphAttrs;
import emo.graphics.ShapeSelectionEvent;
import emo.style.PictureObject;
import app.shape.edit.ObjectEditor.ObjectGroupEdit;
import emo.wp.model.edit.StyleEdit;

public class PictureFormat {
	
	public static CompoundEdit setPictureFormat(AttributeTable attr, EditableObject[] shapes, int type) {
		// Delegates with an alpha of 0.5, which the main overload applies only when type is 2.
		return PictureFormat.setPictureFormat(attr, shapes, type, 0.5f);
	}
	
	/**
	 * Returns null when shapes is null or when no shape qualifies, so callers can receive a null
	 * edit. Otherwise the CompoundEdit holds one ImageEdit per changed picture and has already
	 * been ended.
	 */
	public static CompoundEdit setPictureFormat(AttributeTable attr, EditableObject[] shapes, int type, float opaque) {
		if (shapes == null) {
			return null;
		}
		int len = shapes.length;
		CompoundEdit e = null;
		// When attr is null, the table of the first qualifying shape is used, and it is reused for
		// every later shape because mAttr is never reset inside the loop.
		AttributeTable mAttr = attr;
		for (int i = 0; i < len; i++) {
			if (shapes[i] != null && (shapes[i].isPicture()) && ShapeFlags.isPictureShape(shapes[i])) {
				PictureObject po = (PictureObject) shapes[i].getDataObject();
				if (po != null) {
					if (mAttr == null) {
						mAttr = shapes[i].getAttributeTable();
					}
					if (mAttr == null){
						continue;
					}
					int shareIndex = po.getSharedAttrIndex();
					// The row under the fixed key is read at the shared index before the
					// transparency change, so the edit can hold both the old values and the new
					// ones.
					short[] old = mAttr.getShorts(0x10000013, shareIndex);
					po.setTransparentType(type);
					// Only type 2 stores the alpha; other types leave the picture's alpha as it
					// was.
					if (type == 2) {
						po.setTransparentAlpha(opaque);
					}
					// The compound edit is created lazily, so nothing is allocated when no shape
					// is a picture.
					if (e == null) {
						e = new CompoundEdit();
					}
					// The shared index is read again after the change because the setters may move
					// the picture to a different shared row; the edit records both indexes.
					int newShareIndex = po.getSharedAttrIndex();
					e.addEdit(new ImageEdit(shapes[i], -100, shareIndex, newShareIndex, old, mAttr.getShorts(0x10000013, newShareIndex)));
				}
			}
		}
		if (e != null) {
			e.end();
		}
		return e;
	}
	
	/**清除选中图片的效果*/
	public static final void resetSelectedImages(EditorController controller) {
		resetImage(controller, null);
	}
	
	/**清除指定对象的效果*/
	public static final void resetImage(EditorController view, EditableObject[] s) {
		// Explicit objects skip the selection filter. In both cases groups are expanded, so
		// pictures inside groups are reset too.
		s = ShapeUtils.expandGroups(s == null ? ShapeUtils.filterSelectable(view.getSelectedObjects()) : s);
		if (s == null) {
			return;
		}
		
		// The style edit and the layout action are both created before any shape is changed. The
		// style edit is added first, and the layout action is added last, after updateShapes.
		emo.doors.undo.Edit e = LayoutHelper.createStyleEdit(s);
		ObjectGroupEdit cEdit = new ObjectGroupEdit(view, s, s);
		cEdit.addEdit(e);
		
		ShapeLayoutAction sEdit = new ShapeLayoutAction(view, s, 10, false, false, true);
		int length = s.length;
		for (int i = 0; i < length; i++) {
			if (ShapeFlags.isPictureShape(s[i])) {
				PictureObject nPO = (PictureObject) s[i].getDataObject();
				if (nPO == null) {
					continue;
				}
				
				// For flipped shapes, the bounds are re-applied from the shape's own start and end
				// corners before the layout fit.
				if (s[i].isHorizontalFlip() || s[i].isVerticalFlip()) {
					float x1 = s[i].getX();
					float y1 = s[i].getY();
					float x2 = s[i].getEndX();
					float y2 = s[i].getEndY();
					s[i].setBounds(x1, y1, x2, y2);
				}
				
				//根据版式恢复图形大小、位置
				fitImageToLayout(s[i], view.getView());
				
				//如果父对象是画布包裹对象，重新调整包裹对象的大小
				GroupShape2 gs = CanvasLayout.getCanvasWrapper(s[i]);
				if (gs != null) {
					gs.setNeedsResize(true);
				}
				//清除所有效果
				nPO.clearEffects();
				// The rotation is zeroed along with the effects, so a reset picture is upright.
				s[i].setAngle(0f);
				//重置各项格式属性
				s[i].setTextFormatIndex(s[i].getTextFormat().resetIndex(s[i].getAttributeTable(), s[i].getAttrType(), s[i].getTextFormatIndex(), false));
				// Each of these format records is replaced by the index that its reset returns;
				// the reset is given the shape's attribute table and the current index.
				s[i].setLayoutFormatIndex(s[i].getLayoutFormat().resetIndex(s[i].getAttributeTable(), s[i].getAttrType(), s[i].getLayoutFormatIndex(), false));
				s[i].setShadowAttr(CharAttrs.resetCharAttr(s[i].getAttributeTable(), s[i].getShadowAttrType(), s[i].getShadowAttr(), 0));
				s[i].setReflectionAttr(ParagraphAttrs.resetParaAttr(s[i].getAttributeTable(), s[i].getReflectionIndex(), s[i].getReflectionAttr(), 0));
				s[i].setEdgeAttr(ParagraphAttrs.resetParaExt(s[i].getAttributeTable(), s[i].getEdgeIndex(), s[i].getEdgeAttr(), 0)); // choice: the glow/soft-edge record (ShadowEffects' other ParagraphAttrs record)
				// This overwrites the glow/soft-edge row set on the line above, using that
				// reset index as its input.
				s[i].setEdgeAttr(ParagraphAttrs.resetParaExtDefault(s[i].getAttributeTable(), s[i].getEdgeIndex(), s[i].getEdgeAttr(), 0));
			}
		}
		// Shape updates run after every picture is reset and before the group edit ends. The edit
		// is then published, and listeners get a selection event for the same objects.
		ShapeFlags.updateShapes(s);
		cEdit.addEdit(sEdit);
		cEdit.end();
		view.fireUndoableEditUpdate(cEdit, "设置图片格式");
		view.synchronizeState(s);
		view.getModel().fireStateChangeEvent(ShapeSelectionEvent.obtain(view.getView(), s, false));
	}
	
	/**根据版式恢复图形大小、位置*/
	private static void fitImageToLayout(EditableObject shape, ViewController view) {
		// Null and non-picture shapes are ignored. The data object is cast without a null check,
		// so callers filter out null data objects first, as resetImage does.
		if (shape == null || !shape.isPicture() || !ShapeFlags.isPictureShape(shape)) {
			return;
		}
		PictureObject nPO = (PictureObject) shape.getDataObject();
		// An uncropped picture just gets its stored scale back.
		if (nPO.isUncropped()) {
			ShapeFlags.applyScale(shape, view, nPO.getScaleX(), nPO.getScaleY());
		} else {
			//获取裁剪之后图片的宽高缩放比例
			float w = nPO.getScaleX();
			float h = nPO.getScaleY();
			//获取图片裁剪边值
			float l = nPO.getCropLeft();
			float t = nPO.getCropTop();
			//清除图片边值
			nPO.setCropLeft(0);
			nPO.setCropTop(0);
			nPO.setCropRight(0);
			nPO.setCropBottom(0);
			//获取裁剪左边帧缩小距离
			float x = shape.getX();
			// Crop edges act as percentages of the scale: with cropLeft 20 and scaleX 50, the
			// shape moves left by 20 * 50 / 100 = 10. Only the left and top crops shift the
			// location.
			float oX = l * w / 100;
			//获取裁剪顶部帧缩小距离
			float y = shape.getY();
			float oY = t * h / 100;
			//设置图形位置
			shape.setLocation(x - oX, y - oY);
			//设置图形大小
			ShapeFlags.applyScale(shape, view, w, h);
		}
		// Relayout is flagged only for shapes that report needing it.
		if (shape.needsRelayout()) {
			shape.setRelayout(true);
		}
	}
	
	/**设置选中图片的亮度*/
	public static final void adjustBrightness(EditorController controller, int value) {
		adjustBrightness(controller, value, null);
	}
	
	/**设置指定对象的亮度*/
	public static final void adjustBrightness(EditorController controller, int value, EditableObject[] s) {
		s = s == null ? ShapeUtils.filterSelectable(controller.getSelectedObjects()) : s;
		// The group edit is built from the objects before group expansion, while the brightness
		// changes go to the expanded members.
		ObjectGroupEdit edit = new ObjectGroupEdit(controller, s, s);
		s = ShapeUtils.expandGroups(s);
		// A null list after expansion returns before any event or undo entry.
		if (s == null) {
			return;
		}
		
		for (int i = 0; i < s.length; i++) {
			if (!ShapeFlags.isPictureShape(s[i])) {
				continue;
			}
			PictureObject p = (PictureObject) s[i].getDataObject();
			if (p == null) {
				continue;
			}
			float oldBrightness = p.getBrightness();
			// value is in hundredths and the result is clamped to the range -1 to 1: an old
			// brightness of 0.9 plus a value of 20 gives 1.1, which is stored as 1.0.
			float brightness = oldBrightness + value / 100f;
			brightness = brightness <= 1.0F ? brightness : 1.0F;
			brightness = brightness >= -1.0F ? brightness : -1.0F;
			p.setBrightness(brightness);
			ImageEdit ie = new ImageEdit(s[i], -436, oldBrightness, brightness);
			edit.addEdit(ie);
		}
		// The selection event fires before the edit ends and is published.
		controller.getModel().fireStateChangeEvent(ShapeSelectionEvent.obtain(controller.getView(), s, false));
		edit.end();

		controller.fireUndoableEditUpdate(edit, "设置图片格式");
		controller.synchronizeState(s);
	}	
	
	/**设置选中图片的对比度*/
	public static final void adjustContrast(EditorController controller, int value) {
		adjustContrast(controller, value, null);
	}
	
	/**设置指定对象的对比度*/
	public static final void adjustContrast(EditorController controller, int value, EditableObject[] s) {
		s = s == null ? ShapeUtils.filterSelectable(controller.getSelectedObjects()) : s;
		ObjectGroupEdit edit = new ObjectGroupEdit(controller, s, s);
		s = ShapeUtils.expandGroups(s);
		if (s == null) {
			return;
		}
		
		for (int i = 0; i < s.length; i++) {
			if (!ShapeFlags.isPictureShape(s[i])) {
				continue;
			}
			PictureObject p = (PictureObject) s[i].getDataObject();
			if (p == null) {
				continue;
			}
			float oldContrast = p.getContrast();
			// This is the same step as for brightness, but clamped to 0 to 2: an old contrast of
			// 0.1 plus a value of -30 gives -0.2, which is stored as 0.
			float contrast = oldContrast + value / 100f;
			contrast = contrast <= 2.0F ? contrast : 2.0F;
			contrast = contrast >= 0.0F ? contrast : 0.0F;
			p.setContrast(contrast);
			ImageEdit ie = new ImageEdit(s[i], -437, oldContrast, contrast);
			edit.addEdit(ie);
		}
		controller.getModel().fireStateChangeEvent(ShapeSelectionEvent.obtain(controller.getView(), s, false));
		edit.end();

		controller.fireUndoableEditUpdate(edit, "设置图片格式");
		controller.synchronizeState(s);
	}
	
	/**设置选中图片的透明度*/
	public static final void setTransparency(EditorController controller, int value) {
		setTransparency(controller, value, null);
	}
	
	/**设置指定对象的透明度*/
	public static final void setTransparency(EditorController controller, int value, EditableObject[] s) {
		s = s == null ? ShapeUtils.filterSelectable(controller.getSelectedObjects()) : s;
		ObjectGroupEdit edit = new ObjectGroupEdit(controller, s, s);
		// value is passed as the transparency type, not as a percentage, and the default alpha of
		// 0.5 applies when it is 2.
		edit.addEdit(PictureFormat.setPictureFormat(null, ShapeUtils.expandGroups(s), value));
		controller.getModel().fireStateChangeEvent(ShapeSelectionEvent.obtain(controller.getView(), s, false));
		edit.end();

		controller.fireUndoableEditUpdate(edit, "设置图片格式");
		controller.synchronizeState(s);
	}
	
	/**图片裁剪状态*/
	protected static boolean pictureClip;
	
	/**设置图片裁剪状态*/
	public static final void setPictureClip2(EditorController view, boolean newValue) {
		// Only turning the mode on clears the view's picture-clip flag and fires a state event
		// with code 101 for the current selection; turning it off just stores the flag.
		if (newValue) {
			view.getView().setPictureClip(false);
			view.getModel().fireStateChangeEvent(ShapeSelectionEvent.obtain(view.getView(), view.getSelectedObjects(), 101));
		}
		// The field is static, so the stored mode is shared by every editor.
		pictureClip = newValue;
	}

}
