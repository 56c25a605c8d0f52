package emo.fc.i.export;

import emo.commonkit.MeasureUtil;
import emo.commonkit.format.NumberParser2;
import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import emo.drawing.shape.GroupShape2;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.i.view.ShapeView;
import emo.fc.export.ColorUtil;
import emo.fc.export2.AbstractDocumentLoader;
import emo.pg.model.group.ShapeGroup2;
import emo.pg.model.shape.SlideObject;

import java.util.Vector;

import org.dom4j.Element;

/**
 * Loads shapes from UOF elements into a group and collects their names for registerShape.
 */
public class ShapeXmlWriter extends ElementLoader {

	private ShapeGroup2 shapeContainer;

	private Vector<String> pendingNames;

	/**
	 * Returns -1 for a null element; props is created once and reset on later calls.
	 */
	public int parseAndLayout(Element shapeProps, AttributeTable rootApplier, int slpkind, int attrId) {
		if (shapeProps == null) {
			return -1;
		}
		if (props == null) {
			props = new ShapeAttributes(host);
		} else {
			props.reset();
		}
		props.parseFill(shapeProps);
		return resolveFill(props.fillKind, rootApplier, slpkind, attrId);
	}

	@Override
	protected void afterLoad() {
		current.setCellState(shapeContainer);
		current.setObjectKind(2);
		// The allocated id serves as both index and z-order, so shapes stack in allocation order.
		int id = context.allocateId(49, current);
		current.setIndex(id);
		current.setZOrder(id);
	}

	public ShapeXmlWriter(AbstractDocumentLoader owner, DoorsRecord apply) {
		super(owner);
		context = apply;
		loadFromDocument();
	}

	@Override
	protected void afterBuild() {
	}

	/**
	 * Types 1 to 10 copy the coordinate arrays, lock the shape, write the copies back and restore
	 * the angle. Type 4 then falls into case 11 and gets a SlideObject with state 11, and 11 is
	 * also hidden. 12 to 18 are hidden with state 7; 20, 21, 22 and 24 map to 14, 13, 0 and 6;
	 * other types are left unchanged.
	 */
	private void mapShapeType(int type) {
		switch (type) {
		case 2:
		case 3:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 1:
		case 5:
		case 4:
		{
			AttributeTable ad = current.getAttributes();
			short[] x = (short[]) ad.getShorts(current.getTypeCodeB(), current.getLevelValue()).clone(); // choice: the six copies are the fill, line, text, shadow, shape style and text style rows, in the order of the first-commit twin passage ShapeLoader:2313-2326 (the copy of a placeholder's style data; x and x2 share one key as fill and text share getTypeCodeB there)
			short[] y = (short[]) ad.getShorts(current.getTypeCodeC(), current.getLineAttrIndex()).clone();
			short[] x2 = (short[]) ad.getShorts(current.getTypeCodeB(), current.getAuxType()).clone();
			short[] h = (short[]) ad.getShorts(current.getTypeCodeE(), current.getBottomIndex()).clone();
			short[] w = (short[]) ad.getShorts(current.getTypeCodeD(), current.getTopIndex()).clone();
			short[] z = (short[]) ad.getShorts(current.getTypeCodeF(), current.getCheckedState()).clone();
			float angle = current.getRotation();
			current.setLocked(true);
			current.setFillAttr(ad.setShortsAt(x, current.getTypeCodeB())); // choice: written back as the twin ShapeLoader:2321-2326 writes them (setFillAttr ... setCheckedState; the fill row getLevelValue and the 3-D row getTopIndex of 268435480, as FileContext/applyAttrs store them)
			current.setLineIndex(ad.setShortsAt(y, current.getTypeCodeC()));
			current.setLineFillIndex(ad.setShortsAt(x2, current.getTypeCodeB()));
			current.setShadowIndex(ad.setShortsAt(h, current.getTypeCodeE()));
			current.setEffectAttr(ad.setShortsAt(w, current.getTypeCodeD()));
			current.setCheckedState(ad.setShortsAt(z, current.getTypeCodeF()));
			current.setAngle(angle);
			if (type != 4) {
				current.setState(7);
				break;
			}
			// 类型 4 继续执行下面的对象设置
		}
		case 11: {
			if (type == 11) {
				current.setVisibleFlag(false);
			}
			SlideObject object = new SlideObject();
			current.setState(11);
			object.setSheet(context);
			current.setContent(object); // choice: the twin ShapeLoader:2309 gives the new SlideObject to the frame with setContent
			break;
		}
		default: {
			if (type == 15 || type == 16 || type == 13 || type == 14 || type == 17 || type == 18 || type == 12) {
				current.setState(7);
				current.setVisibleFlag(false);
			} else if (type == 20) {
				current.setState(14);
			} else if (type == 21) {
				current.setState(13);
			} else if (type == 22) {
				current.setState(0);
			} else if (type == 24) {
				current.setState(6);
				if (current.getContent() != null) {
					if (current.getContent().getContentType() == 0) {
						current.setEditor((SolidObjectEditor) null);
					}
				}
			}
		}
		}
	}

	public void readObject(Element node, ShapeGroup2 group, boolean first) {
		if (elementsById == null) {
			return;
		}
		String ref = node.attributeValue("图形引用_C62E");
		if (ref != null) {
			buildShapeFromElement(elementsById.get(ref), false);
		}
		props.parseLayout(node);
		shapeContainer = group;
		if (current == null) {
			return;
		}
		// Offsets are in points, scaled by host.scale and pixelsPerPoint; a missing offset counts
		// as 0, e.g. "10" at scale 2 gives 20 * pixelsPerPoint. Width and height are added to x
		// and y to give right and bottom.
		float x = (float) (NumberParser2.parseFloat(props.horizontalAbsValue, 0.0F) * host.scale * MeasureUtil.pixelsPerPoint);
		float y = (float) (NumberParser2.parseFloat(props.verticalAbsValue, 0.0F) * host.scale * MeasureUtil.pixelsPerPoint);
		current.setBounds(x, y, (float) (NumberParser2.parseFloat(props.styleWidth) * host.scale * MeasureUtil.pixelsPerPoint) + x, (float) (NumberParser2.parseFloat(props.styleHeight) * host.scale * MeasureUtil.pixelsPerPoint) + y, true);
		applyDefaultFill(current);
		int sl = group.getZoom();
		int ss = ColorUtil.resolvePlaceholder(props.placeholderType, sl, node.attributeValue("是否显示缩略图_C630")); // choice: the placeholder name -> type job has one member, resolvePlaceholder (first-commit ShapeLoader:2275 calls it with the same name/kind/thumbnail arguments)
		current.setPlaceholderType(ss); // choice: ss is the placeholder type (first-commit setDisplayMode); the twin ShapeLoader:2276 stores the same resolvePlaceholder result with setPlaceholderType, which the writers read back
		// Display 4 at zoom 3, or 11 at zoom 5, is kept out of the group unless the content is a
		// ShapeView; such a shape is still mapped and named.
		boolean masking = (sl == 3 && ss == 4 || sl == 5 && ss == 11) && !(current.getContent() instanceof ShapeView);
		if (!masking) {
			group.addChildToEnd(current);
		}

		if (ss != 0) {
			mapShapeType(ss);
		}
		if (pendingNames == null) {
			pendingNames = new Vector<>();
		}
		// A group contributes the names of all nested leaf shapes found in idToName; otherwise ref
		// is added, at the front when first is true, even if it is null.
		if (current.isGroup()) {
			collectPendingNames(current);
		} else {
			if (first) {
				pendingNames.insertElementAt(ref, 0);
			} else {
				pendingNames.addElement(ref);
			}
		}
	}

	private void collectPendingNames(EditableObject shape) {
		EditableObject[] editable = ((GroupShape2) shape).getChildren();
		for (int i = 0, l = editable.length; i < l; i++) {
			if (editable[i] != null) {
				if (editable[i].isGroup()) {
					collectPendingNames(editable[i]);
				} else {
					if (idToName != null && idToName.size() > 0) {
						String name = idToName.get(editable[i].getId());
						if (name != null) {
							pendingNames.addElement(name);
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the live vector, or null when no call got past the current check.
	 */
	public Vector<String> registerShape() {
		return pendingNames;
	}

	@Override
	public void release() {
		super.release();
		shapeContainer = null;
		if (pendingNames != null) {
			pendingNames.clear();
			pendingNames = null;
		}
	}
}
