/*
 * Builds selection events for editable objects shown in a view and computes the area they cover,
 * padded for handles, rotation, group children, control points, anchors, selection frames,
 * animation arrows and previews. The obtain overloads reuse events from a static pool, which
 * recycle refills after clearing an event's view and shapes. Each obtained event stores a
 * computeBounds result taken with the view's own scale and origin. updatePendingBounds stores a
 * result that the next computeBounds call with attr 1 folds in and then discards, so calls share
 * this static state.
 */
package emo.graphics;

import com.android.a.a.ae;
import com.android.a.a.ag;
import com.android.a.a.d.a;
import com.android.a.a.d.n;

import emo.commonkit.ChartAttributes;
import emo.commonkit.ShapeUtils;
import emo.commonkit.ShapeUtils2;
import app.shape.edit.CanvasLayout;
import app.shape.edit.LayoutHelper;
import app.shape.edit.OverlayPainter;
import emo.drawing.shape.ShapeHelper;
import emo.editor.control.EditableObject;
import emo.editor.control.ViewController;
import emo.i.i.document.WordProvider;
import emo.i.i.layout.LayoutView;
import emo.graphics.shape.animation.AnimationObject;
import emo.main.MainApp;
import emo.simpletext.control.STWord;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.table.TableHelper;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.EventObject;

public class ShapeSelectionEvent extends EventObject{

	
	private EditableObject[] shapes;
	private EditableObject[] extraShapes;//其它形状
	private ViewController view;
	/**
	 * Computed once when the event is built or reused from the pool; it is not recomputed if the
	 * shapes change later.
	 */
	private ae bounds;
	/**
	 * Stays -1 unless an index-taking obtain overload, the constructor or setIndex sets it;
	 * getType returns the same value.
	 */
	private int index = -1;
	/**
	 * Holds the sticky argument given to obtain or the constructor.
	 */
	private boolean flag;
	
	/**
	 * Events waiting for reuse; 10 is only the initial capacity, so the pool can grow without
	 * limit.
	 */
	private static ArrayList pool = new ArrayList(10);
	/**
	 * Bounds saved by updatePendingBounds; the next computeBounds call with attr 1 uses them once
	 * and then clears them.
	 */
	private static ae pendingBounds;
	
	public static ae computeBounds(EditableObject[] shapes, double sx, double sy, n vl, int attr, ViewController view){
		return computeBounds(shapes, sx, sy, vl, attr, view, -1);
	 }
	
	 /**
	  * Returns null when shapes is null or empty, or when every entry (after the attr 1 ancestor
	  * substitution) is null. sx and sy divide document offsets throughout, so a zero scale is
	  * treated as 1 to avoid division by zero.
	  */
	 public static ae computeBounds(EditableObject[] shapes, double sx, double sy, n vl, int attr, ViewController view, int index){
	     ae bounds4Shapes;
	     if(shapes != null && shapes.length > 0){
	         bounds4Shapes = new ae();
	
	         if(sx == 0.0d){
	             sx = 1.0d;
	         }
	
	         if(sy == 0.0d){
	             sy = 1.0d;
	         }
	
	         // point is the view origin used to convert between screen and document coordinates;
	         // it falls back to a shared default when vl is null.
	         n point = vl == null ? ShapeUtils2.defaultOrigin : vl;
	
	         ae bounds4Shape = new ae();
	         ae bounds4Frame = new ae();

	        EditableObject oldEo;
	        EditableObject topEo;
	        boolean wasVisible;
	        // For this app type, display mode and layout type, the first shape is swapped for the
	        // object found at its position in the document, and the origin becomes that object's
	        // page view offset scaled by the zoom.
	        if(MainApp.getInstance().getAppType() == 1
	                 && (shapes[0] != null)
	                 && shapes[0].getDisplayMode() == 1
	                 && shapes[0].getLayoutType() == 6  ){

	             STWord word = ((WordProvider) view).getWord();
	             topEo = TableHelper.findObjectInWord(word, word.getDocument().getPosition(shapes[0].getPositionID()));

	             if(topEo != null){
	                float zoom = word.getZoom();
	                oldEo = shapes[0];
	                shapes[0] = topEo;
	                // Captured before tempeoSetView forces visibility, so the original state can
	                // be restored once the loop ends.
	                wasVisible = topEo.hasGraphic();
	                tempeoSetView(topEo, view);

	                long eoPosId = word.getDocument().getPosition(topEo.getPositionID());
	                LayoutView layoutView = ContentTypeUtil.getManager().getPageViewForGraphics(word, eoPosId, false);

	                // 图文绕排表格  需要考虑表格的偏移
	                point = new n.b(layoutView.getX() * zoom, layoutView.getY() * zoom);

	            } else {
	                wasVisible = false;
	                oldEo = null;
	            }

	        }else {
	             oldEo = null;
	             topEo = null;
	             wasVisible = false;
	         }

	         EditableObject eo;
	         int length = shapes.length;
	         int count = 0;
	         for (int i = 0; i < length; i++) {
	             if(attr == 1){ 	// 最大框
	                 // With attr 1 the outermost ancestor is measured instead of the shape itself,
	                 // unless no ancestor exists or the type 22 and index 147 case applies.
	                 eo = ShapeUtils.getTopAncestor(shapes[i]);
	                 if(eo == null || eo.getType() == 22 && index == 147) {
	                     eo = shapes[i];
	                 }
	             }else{
	                 eo = shapes[i];
	             }
	
	             if(eo == null) continue;

	             count++;
	             bounds4Shape.d(eo.getBoundsFor(attr));
	             // Integer padding that shrinks as the scale grows: sx 0.5 gives 10, sx 2 gives 2,
	             // and sx 6 truncates to 0.
	             int size = (int)(5.0/sx);

	             bounds4Shape.c(size, size);

	             // For type 21 the sub-shapes are measured recursively with attr 3, which never
	             // consumes pendingBounds.
	             if (attr != 2 && eo.getType() == 21) {
	                 final ae rect = computeBounds(eo.getSubShapes(), sx, sy, point, 3, view, index);
	                 if(rect != null){
	                     bounds4Shape.b(rect);
	                 }
	             }
	
	             // When d() times c() is zero, each zero value is replaced by 1.0 so the product
	             // is no longer zero.
	             if (bounds4Shape.d() * bounds4Shape.c() == 0.0) {
	                 if (bounds4Shape.d() == 0.0) {
	                     bounds4Shape.a(bounds4Shape.a(), bounds4Shape.b(), 1.0,
	                             bounds4Shape.c());
	                 }
	
	                 if (bounds4Shape.c() == 0.0) {
	                     bounds4Shape.a(bounds4Shape.a(), bounds4Shape.b(),
	                             bounds4Shape.d(), 1.0);
	                 }
	             }
	
	             if (i == 0) {
	                 bounds4Shapes.d((com.android.a.a.d.p) bounds4Shape);
	             } else {
	                 bounds4Shapes.b(bounds4Shape);
	             }

	             // Each referenced object's bounds get 2 subtracted from a and b and 4 added to c
	             // and d before being fed into the accumulated bounds4Shapes.
	             if(attr == 1){
	                 Enumeration elem = eo.getReferences();
	                 if (elem != null) {
	                     while (elem.hasMoreElements()) {
	                         bounds4Frame.d(((EditableObject)elem.nextElement()).getBoundsFor(attr));
	                         bounds4Frame.a(bounds4Frame.a - 2, bounds4Frame.b - 2,
	                                 bounds4Frame.c + 4, bounds4Frame.d + 4);
	                         bounds4Shapes.b(bounds4Frame);
	                     }
	                 }
	             }
	
	             final boolean isLayout = eo.isFixSize();
	             if (attr != 2 && eo.hasGraphic() && eo.getType() != 26) {
	                 bounds4Shape.d(ShapeUtils2.computeShapeBounds(eo, 1.0, 1.0, null, true));

	                 // Margin in document units for a screen-size handle; with sx 2 and a
	                 // fixed-size object d is 6, so a and b drop by 6 while c and d gain 12.
	                 double d = isLayout ? (12.0 / sx)
	                         : LayoutHelper.getHandleSize() / sx;
	                 double dd = 2.0 * d;
	                 bounds4Shape.b(bounds4Shape.a - d, bounds4Shape.b - d,
	                         bounds4Shape.c + dd, bounds4Shape.d + dd);

	                 // 简单形状
	                 final boolean isSimpleShape = ShapeUtils.isSimpleShape(eo);

	                 // 旋转后的形状按旋转后的外框计算
	                 if ((!isLayout || isSimpleShape && !ChartAttributes.isEnabled(eo.getAttrs(), eo.getTypeCodeF(), eo.getCheckedState()))
	                         && eo.getRotation() != 0.0F && eo.getHyperlink() == null) {
	                     n anchor = eo.getPoint(1.0, 1.0, null);
	                     a at = ShapeUtils.getTransformer();
	                     at.a(eo.getRotation() * Math.PI / 180.0, anchor.a(), anchor.b());
	                     bounds4Shape = at.a(bounds4Shape).getBounds();
	                 }
	                 bounds4Shapes.b(bounds4Shape);
	
	                 // Children are visited from last to first; each one with a graphic is
	                 // transformed, padded by d like its parent and fed into the accumulated
	                 // bounds.
	                 if (eo.isGroup()) {
	                     final int handleSize = (int) d;
	                     bounds4Shapes.c(handleSize, handleSize);
	                     EditableObject[] arr = eo.getChildren();
	                     if (arr != null) {
	                         for (int j = arr.length - 1; j >= 0; j--) {
	                             if (arr[j].hasGraphic()) {
	                                 bounds4Shape.d((com.android.a.a.d.p) arr[j].transformShape(
	                                         (ag) ShapeUtils2.computeShapeBounds(arr[j], 1.0, 1.0, null, true))
	                                         .getBounds());
	                                 bounds4Shape.b(
	                                         bounds4Shape.a - d,
	                                         bounds4Shape.b - d,
	                                         bounds4Shape.c + dd,
	                                         bounds4Shape.d + dd
	                                 );
	                                 bounds4Shapes.b(bounds4Shape);
	                             }
	                         }
	                     }
	                 }

	                 // Control points are converted to screen positions, and each one's bounds are
	                 // padded by 3 before being fed in.
	                 ag[] shapes2 = LayoutHelper.getControlPoints(eo, sx, sy, point);
	                 if (shapes2 != null) {
	                     for (int j = shapes2.length - 1; j >= 0; j--) {
	                         bounds4Shape = LayoutHelper.toScreen(shapes2[j], sx, sy, point).getBounds();
	                         bounds4Shape.c(3, 3);
	                         bounds4Shapes.b(bounds4Shape);
	                     }
	                 }

			            /*
			             * 图片形状锚点影响
			             */
	                 if (ShapeHelper.isEmbedType(eo.getKind())) {
	                     n[] pts = eo.getAnchors();
	                     // Each anchor is converted to screen coordinates, and a 12-pixel square
	                     // centred on it is mapped back to document units. With sx 2, x 106 and
	                     // origin 0, the square starts at 50 and is 6 units wide.
	                     for (int j = 0; j < pts.length; j++) {
	                         pts[j] = LayoutHelper.toScreen(pts[j], sx, sy, point);
	                         double x = pts[j].a();
	                         double y = pts[j].b();
	                         bounds4Shape.b((x - 6.0 - point.a()) / sx, (y - 6.0
	                                 - point.b())
	                                 / sy, 12.0 / sx, 12.0 / sy);
	                         bounds4Shapes.b(bounds4Shape);
	                     }
	                 }

	                 // Picture clip mode is switched off only while the selection frame is
	                 // computed and switched back on afterwards, so the frame measured is the one
	                 // outside clip mode.
	                 if (!ShapeUtils2.isUnsupported()) {
	                     // 计算选中框时暂时关闭图片裁剪模式
	                     boolean clip = view.isPictureClip();
	                     if (clip) {
	                         view.setPictureClip(false);
	                     }
	                     n pt2 = LayoutHelper.getSelectionFrame(view, null,
	                             eo, sx, sy, point, false);
	                     if (clip) {
	                         view.setPictureClip(clip);
	                     }
	                     if (pt2 != null) {
	                         // The frame point is converted back to document units, and the
	                         // rectangle spans from the object's point to that frame point
	                         // whichever way round they lie, using min for the corner and abs for
	                         // the size.
	                         double x1 = (pt2.a() - point.a()) / sx, y1 = (pt2
	                                 .b() - point.b())
	                                 / sy;
	                         n pt = eo.getPoint(1.0, 1.0, null);
	                         bounds4Shape.b(Math.min(pt.a(), x1), Math.min(pt.b(), y1),
	                                 Math.abs(pt.a() - x1), Math.abs(pt.b() - y1));
	                         int extent = (int) d;
	                         bounds4Shape.c(extent, extent);
	                         bounds4Shapes.b(bounds4Shape);
	                     }
	                 }

			            /*
			             * 动画影响
			             */
	                 if(eo.getType() == 20) {
	                	// Type 20 objects add the bounds of two arrow paths built from the
	                	// parent's point and the animation: the true path always, and the false
	                	// path only while the animation is not finished.
	                	n frame = ((EditableObject)eo.getParent()).getPoint(1.0, 1.0, null);
	                	AnimationObject animationObject = (AnimationObject) eo.getAnimation();
	                	ae bounds = LayoutHelper.toScreen(OverlayPainter.buildArrowPath(frame, eo, animationObject, sx, sy, point, true), sx, sy, point).getBounds();
	                	bounds.c(size, size);
	     				bounds4Shapes.b(bounds);
	                	if(!animationObject.isFinished()){
		     				ae bounds1 = LayoutHelper.toScreen(OverlayPainter.buildArrowPath(frame, eo, animationObject, sx, sy, point, false), sx, sy, point).getBounds();
		     				bounds1.c(size, size);
		     				bounds4Shapes.b(bounds1);
	                	}
	                 }
	             }

	             if (eo.hasGraphic()) {
	                 // The outline is computed in document units, converted to the screen and
	                 // padded by 2 before being fed in.
	                 ae bounds = LayoutHelper.toScreen(LayoutHelper.getOutline(eo, sx, sy, point).getBounds(), sx, sy, point).getBounds();
	                 bounds.c(2, 2);
	                 bounds4Shapes.b(bounds);
	             }

	             // This step reads shapes[i] instead of eo, so with attr 1 it looks at the
	             // selected shape's own animated children, not its ancestor's. Each child adds its
	             // arrow path bounds the same way as type 20 above.
	             if (shapes[i].hasGraphic() && OverlayPainter.isEnabled()) {
	                 int[] indexs = shapes[i].getChildIndices();
	                 if(indexs != null) {
	                     n frame = shapes[i].getPoint(1.0, 1.0, null);
	                     for(int m = indexs.length - 1; m >= 0; m--) {
	                         EditableObject childEo = shapes[i].getChild(indexs[m]);
	                         if(childEo != null) {
	                             AnimationObject animationObject = (AnimationObject) childEo.getAnimation();
	                             ae rect = LayoutHelper.toScreen(OverlayPainter.buildArrowPath(frame, childEo, animationObject, sx, sy, point, true), sx, sy, point).getBounds();
	                             rect.c(size, size);
	                             bounds4Shapes.b(rect);
	                             if(!animationObject.isFinished()) {
	                                 ae rect1 = LayoutHelper.toScreen(OverlayPainter.buildArrowPath(frame, childEo, animationObject, sx, sy, point, false), sx, sy, point).getBounds();
	                                 rect1.c(size, size);
	                                 bounds4Shapes.b(rect1);
	                             }
	                         }
	                     }
	                 }
	             }

	             if (eo.getType() == 10) {
	                 bounds4Shapes.b(eo.getPreview(sx, sy, point).getBounds());
	             }
	        }

	        // Undoes the earlier substitution: the caller's array gets its first entry back, and
	        // the looked-up object, its container frame or its ancestor are given their saved
	        // visibility again.
	        if (topEo != null) {
                shapes[0] = oldEo;
                topEo.setView(view, wasVisible);
	            EditableObject topFrame = CanvasLayout.findContainerFrame(topEo);
	            EditableObject ancestor;
	            if (topFrame != null) {
	                topFrame.setView(view, wasVisible);
	                ancestor = ShapeUtils.getTopAncestor(topEo);
	                if (ancestor != null && ancestor.getType() == 21) {
	                    ancestor.setView(view, wasVisible);
	                }
	            } else {
	                ancestor = ShapeUtils.getTopAncestor(topEo);
	                if (ancestor != null) {
	                    ancestor.setView(view, wasVisible);
	                }
	            }
	        }
	        if (count == 0) {
	            bounds4Shapes = null;
	        }
	    } else {
	         bounds4Shapes = null;
	 	}
	    // Only attr 1 calls consume pendingBounds; it is cleared even when the result is null, so
	    // pending bounds are never carried past one such call.
	    if(attr == 1){
	    	ae pending = pendingBounds;
	    	if(pending != null && bounds4Shapes != null){
	    		bounds4Shapes.b(pending);
	    	}
	    	pendingBounds = null;
	    }

	    return bounds4Shapes;
	 }

	// 给形状设置当前视图，true 表示该形状显示
	private static void tempeoSetView(EditableObject eo, ViewController view){
		eo.setView(view, true);
	}
	
	public static ae computeBounds(EditableObject[] shapes, ViewController view){
		return computeBounds(shapes, view, -1);
	}
	
	/**
	 * Measures with attr 1 in the view's own coordinates; sy is sx divided by the view's
	 * width-to-height scale, so scale 2 with ratio 1 gives 2 on both axes.
	 */
	public static ae computeBounds(EditableObject[] shapes, ViewController view, int index){
		double sx = view.getViewScale();
		return computeBounds(shapes, sx, sx / view.getWHScale(), view.getViewLocation(), 1, view, index);
	}
	
	public static ShapeSelectionEvent obtain(ViewController view, EditableObject shape){
		return obtain(view, shape, false);
	}
	
	public static ShapeSelectionEvent obtain(ViewController view, EditableObject shape, int index){
		return obtain(view, shape, false, index);
	}

	public static ShapeSelectionEvent obtain(ViewController view, EditableObject shape, boolean sticky){
		return obtain(view, shape != null ? new EditableObject[] {shape} : null, sticky, false);
	}
	
	public static ShapeSelectionEvent obtain(ViewController view, EditableObject shape, boolean sticky, int index){
		return obtain(view, shape != null ? new EditableObject[] {shape} : null, sticky, false, index);
	}


	public static ShapeSelectionEvent obtain(ViewController view, EditableObject[] shapes){
		return obtain(view, shapes, false);
	}
	
	public static ShapeSelectionEvent obtain(ViewController view, EditableObject[] shapes, int index){
		return obtain(view, shapes, false, index);
	}
	
	public static ShapeSelectionEvent obtain(ViewController view, EditableObject[] shapes, boolean sticky){
		return obtain(view, shapes, sticky, false);
	}
	
	public static ShapeSelectionEvent obtain(ViewController view, EditableObject[] shapes, boolean sticky, int index){
		return obtain(view, shapes, sticky, false, index);
	}
	
	/**
	 * Only this overload returns null for a null view. A pooled event is reinitialised and its
	 * index is reset to -1, while a new event is built only when the pool is empty.
	 */
	public static ShapeSelectionEvent obtain(ViewController view, EditableObject[] shapes, boolean sticky, boolean looped){
		if(view == null){
			return null;
		}
		
		final ArrayList pool = ShapeSelectionEvent.pool;
		if(pool.size() > 0){
			ShapeSelectionEvent evt = (ShapeSelectionEvent) pool.remove(0);
			evt.view = view;
			evt.shapes = shapes;
			evt.bounds = computeBounds(shapes, view, evt.getIndex());
			evt.flag = sticky;
			evt.index = -1;
			evt.extraShapes = null;
			return evt;
		}
		return new ShapeSelectionEvent(view, shapes, sticky, looped, -1);
	}
	
	/**
	 * Has no null check on view, so a null view reaches computeBounds or the constructor. A pooled
	 * event keeps the given index, and extraShapes is reset to null.
	 */
	public static ShapeSelectionEvent obtain(ViewController view, EditableObject[] shapes, boolean sticky, boolean looped, int index){
		final ArrayList pool = ShapeSelectionEvent.pool;
		if(pool.size() > 0){
			ShapeSelectionEvent evt = (ShapeSelectionEvent) pool.remove(0);
			evt.view = view;
			evt.shapes = shapes;
			evt.bounds = computeBounds(shapes, view, index);
			evt.flag = sticky;
			evt.index = index;
			evt.extraShapes = null;
			return evt;
		}
		return new ShapeSelectionEvent(view, shapes, sticky, looped, index);
	}
	
	/**
	 * An event already in the pool is not added twice. Only shapes and view are cleared, and the
	 * other fields stay until obtain reinitialises them.
	 */
	public static void recycle(ShapeSelectionEvent evt){
		final ArrayList p = pool;
		if(!p.contains(evt)){
			p.add(evt);
		}
		
		evt.shapes = null;
		evt.view = null;
	}
	
	/**
	 * Uses attr 1, so any pending bounds stored earlier are folded into this result and cleared
	 * before it is saved as the new pending value.
	 */
	public static void updatePendingBounds(EditableObject[] shapes, ViewController view){
		pendingBounds = computeBounds(shapes, view);
	}
	
	/**
	 * Empties the pool and drops the pending bounds, so later obtain calls build new events.
	 */
	public static void clearAll(){
		pool.clear();
		pendingBounds = null;
	}
	
	/**
	 * EventObject rejects a null source, so view must not be null. extraShapes starts as null.
	 */
	public ShapeSelectionEvent(ViewController view, EditableObject[] shapes, boolean sticky, boolean looped, int index){
		super(view);
		
		this.view = view;
		this.shapes = shapes;
		this.bounds = computeBounds(shapes, view, index);
		this.flag = sticky;
		this.index = index;
	}
	public ae getBounds4(){
		return bounds;
	}
	
  public void setIndex(int index) {
	  this.index = index;
  }
  
  public void setExtraShapes(EditableObject[] exShapes) {
     this.extraShapes = exShapes;
  }

	public EditableObject[] getShapes(){
		return shapes;
	}
	
	public int getIndex(){
		return index;
	}
	
	public boolean isFlag(){
		return flag;
	}
	public ViewController getView(){
		return view;
	}

	public EditableObject[] getExtraShapes() {
	   return extraShapes;
	}

	/** The event of a selection made of one container object (a canvas or a diagram). */
	public static ShapeSelectionEvent obtainForObject(ViewController view, emo.drawing.shape.ObjectContainer container){
		// Wraps the container in a one-element array and takes the non-sticky overload, so the
		// index stays -1.
		return obtain(view, new EditableObject[]{container});
	}

	/** The kind of the event (the code given to obtain, e.g. 142 or 2); same as getIndex. */
	public int getType(){
		return index;
	}
}
