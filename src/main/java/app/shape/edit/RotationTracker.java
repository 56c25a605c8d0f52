/*
 * Tracks a rotation drag: it turns a start and an end touch point into a signed angle around a
 * shape's center, rotates one shape or a set of targets by that angle, and gathers outline paths
 * for the rotation preview. Callers set the targets and the preview center with setTargets before
 * rotateTargets, which otherwise returns null. rotateTargets snaps near right angles and carries
 * the snap difference in angleOffset into the next call. It fills the shared
 * ShapeTouchHandler.rubberList, copies it into the returned array and clears it.
 */
package app.shape.edit;

import com.android.a.a.ag;
import com.android.a.a.d.n;
import emo.commonkit.ShapeUtils2;
import emo.drawing.shape.GroupShape2;
import emo.editor.control.EditableObject;
import emo.editor.control.ViewController;
import emo.elbow.ConnectorShape;
import emo.elbow.ElbowConnector;
import emo.graphics.HitTester;
import emo.graphics.ShapeTouchHandler;

import java.util.ArrayList;
import java.util.Enumeration;

public class RotationTracker {

	/**
	 * Holds the last computed angle step in degrees, which getAngle returns.
	 */
	private float angle;
	/**
	 * Holds the difference between the unsnapped and the snapped rotation from the previous
	 * rotateTargets call; it is added to the next computed angle.
	 */
	private float angleOffset;
	private EditableObject[] targets;
	/**
	 * Reused between calls, and null while absorb drawing is off.
	 */
	private ArrayList<Integer> absorbIndexes;
	/**
	 * Preview center from setTargets, used for the outline transforms but not for the angle, which
	 * uses the shape's own center.
	 */
	double centerX;
	double centerY;
	
	private float computeAngle(double centerX, double centerY, n ps, n pe) {
		double xs = ps.a();
		double xe = pe.a();
		double ys = ps.b();
		double ye = pe.b();
		double xs_xo = xs - centerX;
		double xe_xo = xe - centerX;
		double ys_yo = ys - centerY;
		double ye_yo = ye - centerY;
		// The dot product over the product of the two vector lengths gives the cosine of the
		// unsigned angle. Clamping it to -1 to 1 keeps rounding from making acos return NaN.
		double cos_theta = ((xs_xo * xe_xo) + (ys_yo * ye_yo)) / (Math.sqrt((xs_xo * xs_xo) + (ys_yo * ys_yo)) * Math.sqrt((xe_xo * xe_xo) + (ye_yo * ye_yo)));
		if (cos_theta < -1.0) {
			cos_theta = -1.0;
		} else if (cos_theta > 1.0) {
			cos_theta = 1.0;
		}
    	float ret = (float) Math.acos(cos_theta);
    	// k and b describe the line through the center and ps (b = centerY - k * centerX). The
    	// side of that line on which pe lies, together with whether ps is right or left of the
    	// center, picks the sign.
    	double k = ys_yo / xs_xo;
    	double b = (centerY * xs_xo - ys_yo * centerX) / xs_xo;
    	// With center (0,0), ps (10,0) and pe (0,-10), acos(0) is pi/2 and k and b are 0. ye lies
    	// below the line and xs is right of the center, so the result is -90; pe (0,10) gives +90.
    	if (ye - k * xe - b < 0.0 && xs >= centerX) {
    		ret *= -1.0f;
    	}
    	if (ye - k * xe - b > 0.0 && xs < centerX) {
    		ret *= -1.0f;
    	}
    	ret = (float) (ret * 180 / Math.PI);
		return ret;
	}

	public float getAngle() {
		return this.angle;
	}
	
	public void rotateTo(n ps,
			n pe, EditableObject paraShape, ViewController controller) {
		n c = paraShape.getCenterPoint(1.0, 1.0, null);
		angle = computeAngle(c.a(), c.b(), ps, pe);
		float newAngle = paraShape.getRotation() + angle;
		if (Math.abs(newAngle - 90) < 3) {
			
		} else if (Math.abs(newAngle) < 3) {
			
		} else if (Math.abs(newAngle - 180) < 3) {
			
		} else {
		}
		// The shape is set to its current rotation plus the step, and the result is not snapped
		// here.
		paraShape.setAngle(angle + paraShape.getRotation(), true);
	}
		
	/**
	 * Must be called before rotateTargets. The array is kept by reference.
	 */
	public void setTargets(EditableObject[] targets, double centerX,double centerY) {
		this.targets = targets;
		this.centerX = centerX;
		this.centerY = centerY;
	}

	public ag[] rotateTargets(n ps,
			n pe, EditableObject paraShape, ViewController controller) {
		ag[] rets = null;
		if (targets != null) {
			n c = paraShape.getCenterPoint(1.0, 1.0, null);
			angle = computeAngle(c.a(), c.b(), ps, pe);
			angle += angleOffset;
			// Static list of preview paths shared across the program; it is emptied again before
			// this method returns.
			ArrayList rubberList = ShapeTouchHandler.rubberList;
			
			float newAngle = paraShape.getRotation() + angle;
			float actualAngle = newAngle;
			// Within 3 degrees of 0, 90, 180 or 270 the rotation snaps. With a rotation of 0 and a
			// step of 88.5, newAngle is 88.5 and actualAngle is 90, so angleOffset becomes -1.5
			// and angle becomes 90.
			if (Math.abs(newAngle - 90) < 3) {
				actualAngle = 90;
			} else if (Math.abs(newAngle) < 3) {
				actualAngle = 0;
			} else if (Math.abs(newAngle - 180) < 3) {
				actualAngle = 180;
			} else if (Math.abs(newAngle - 270) < 3) {
				actualAngle = 270;
			}
			
			// When no snap happened, this is zero, so the next call adds nothing.
			angleOffset = newAngle - actualAngle;
			
			if (angleOffset != 0.0f) {
				angle += actualAngle - newAngle;
			}

			int len = targets.length;
			ArrayList<EditableObject> participateInRotationConnector = null;
			for (int i = 0; i < len; i++) {
				// Every rotatable target gets the same step added to its own rotation.
				if (LayoutHelper.isRotatable(targets[i], controller)) {
					targets[i].setAngle(angle + targets[i].getRotation(), true);
					
					if (ShapeUtils2.isSpecialType(targets[i].getShapeType(), true)) {
						EditableObject beginShape = ((ElbowConnector) targets[i].getShapeModel()).getRenderer(),
						             endShape = ((ElbowConnector) targets[i].getShapeModel()).getEditorRenderer(),
						             beginAttach = beginShape,
						             endAttach = endShape;

						if (beginShape != null) {
							// Walks up to the outermost group, so a connector whose end is inside
							// a selected group still counts as attached to the selection.
							while (beginAttach.getGroupParent() != null) {
								beginAttach = (GroupShape2) beginAttach.getGroupParent();
							}
						}
						if (endShape != null) {
							while (endAttach.getGroupParent() != null) {
								endAttach = (GroupShape2) endAttach.getGroupParent();
							}
						}
						// A connector of this type adds no outline when neither end shape nor its
						// outermost group is selected.
						if ((beginShape == null || !beginShape.isSelected() && !beginAttach.isSelected()) && (endShape == null || !endShape.isSelected() && !endAttach.isSelected())){
							continue;
						}

						HitTester.collectBounds(controller, rubberList, targets[i], centerX, centerY, controller.getViewLocation());
					} else {
						//保存受影响 连接线
						EditableObject[] connected = targets[i].getConnectedShapes();
						Enumeration children = connected == null ? null : java.util.Collections.enumeration(java.util.Arrays.asList(connected));
						if (children != null && children.hasMoreElements()) {
							while (children.hasMoreElements()) {
								EditableObject node = (EditableObject) children.nextElement();
								// Grouped connectors are skipped. The rest are collected once each
								// and have their offsets updated against the rotated shape.
								if (node.getGroupParent() != null) {
									continue;
								}
								if (participateInRotationConnector == null) {
									participateInRotationConnector = new ArrayList<EditableObject>();
								}
								if (!participateInRotationConnector.contains(node)) {
									participateInRotationConnector.add(node);
								}
								((ConnectorShape) node.getShapeModel()).updateOffsets(targets[i]);
							}
						}
						HitTester.collectBounds(controller, rubberList, targets[i], centerX, centerY, controller.getViewLocation());
					}
				}
			}
			//更新受形状旋转影响的连接线
			if (participateInRotationConnector != null) {
				EditableObject connector;
				for (int i = 0, size = participateInRotationConnector.size(); i < size; i++) {
					connector = (EditableObject) participateInRotationConnector.get(i);
					com.android.a.a.d.i connector2 = ((ElbowConnector) connector.getShapeModel()).getPath(connector);
					if (connector2 != null) {
						// Connector paths are added after all targets have been handled, so each
						// is added once, transformed around the preview center.
						rubberList.add(ShapeUtils2.transformShapeAdjusted(connector2, centerX, centerY, controller.getViewLocation(), true));
					}
				}
				participateInRotationConnector.clear();
			}

			//收集所有图形的吸附点
			if (controller.isDrawAbsorb()) {
				if (absorbIndexes == null) {
					absorbIndexes = new ArrayList<Integer>();
				} else {
					absorbIndexes.clear();
				}
				// Absorb indexes are gathered for all targets, and a handle path is added only
				// when there is at least one.
				absorbIndexes = ShapeUtils2.collectShapeIndicesAll(targets, absorbIndexes);
			} else {
				absorbIndexes = null;
			}
			boolean isAbsorbAppeared = absorbIndexes != null && absorbIndexes.size() > 0;
			
			if(isAbsorbAppeared){
				rubberList.add(AnchorTool.buildHandlePathFromList(absorbIndexes, centerX, centerY, controller.getViewLocation()));
			}

			// The returned array is a new copy, so clearing the shared list afterwards leaves it
			// intact.
			rets = (ag[]) rubberList.toArray(new ag[0]);
			rubberList.clear();
		}
		return rets;
	}
	
}
