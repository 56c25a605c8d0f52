/*
 * Builds editable shapes for a diagram drawing and collects the ones it makes or is told about in
 * the public shapes list. createFromExtLst finds the diagram data-model extension in an element's
 * extLst and passes it to applyDrawingRel. That method loads the related drawing part and runs a
 * DrawingBinder over it, handing this builder along. createTextShape turns a txXfrm into an
 * unfilled, unlined text box, and trackShape records shapes whose node has a modelId. offsetShapes
 * later moves every recorded shape, and clearShapes drops them.
 */
package emo.fc.oox.drawing;

import emo.commonkit.FillAttrKit;
import emo.commonkit.MeasureUtil;
import emo.commonkit.format.NumberParser2;
import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import emo.drawing.shape.ShapeObject;
import emo.editor.control.EditableObject;
import emo.fc.convert.ShapeRecordReader;
import emo.fc.convert.ShapeUtil;
import emo.fc.html.ShapeReader;
import emo.fc.html.StyleParser;
import emo.fc.ooxml.OoxmlDocument;
import emo.fc.ooxml.RelationResolver;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

public class DiagramShapeBuilder {
	
	/**
	 * Null until createTextShape or trackShape first adds to it, and again after clearShapes.
	 */
	public ArrayList<EditableObject> shapes;
	
	/**
	 * Returns null on every path; its effect is what the binder's readDrawing does with this
	 * builder.
	 */
	private EditableObject applyDrawingRel(Element source, OoxmlDocument document, RelationResolver rs, Object reader, String shapeType, Element shape) {
		if(reader == null) {
			return null;
		}
		String id = source.attributeValue("relId");
		if(id != null) {
			String subPath = document.resolveTargetPath(rs, id, null, 0);
			Element drawing = document.readRootElement(subPath);
			if(reader != null) {
				if(drawing != null && drawing.getName().equalsIgnoreCase("drawing")) {
					// When the part's root is a drawing element, that part's relationships are
					// swapped into the binder for the read and the previous ones are restored
					// afterwards.
					RelationResolver oldRS = document.loadPartRelationships(subPath);
					if(reader instanceof DrawingBinder) {
						DrawingBinder df = (DrawingBinder)reader;
						RelationResolver oldRS1 = df.relations;
						df.relations = oldRS;
						df.readDrawing(drawing, 0, null, null, this);
						df.relations = oldRS1;
					} else if(reader instanceof DrawingReader) {
					} else if(reader instanceof ShapeImporter2) {
					}
				} else {
					// Otherwise the given shape element is read with the binder's current
					// relationships.
					if(reader instanceof DrawingBinder) {
						DrawingBinder df = (DrawingBinder)reader;
							RelationResolver oldRS1 = df.relations;
							df.readDrawing(shape, 0, null, null, this);
							df.relations = oldRS1;
						} 
				}
			}
		}
		return null;
	}
	
	public static void applyTextBounds(EditableObject target) {
		// A null target is ignored; the fill value and the line-fill index are each passed through
		// AttrKit.copyAttr with the object's attribute table and type code B.
		if(target == null)
			return;
		AttributeTable attrs = target.getAttributeTable();
		target.setFillAttr(emo.commonkit.AttrKit.copyAttr(attrs, target.getTypeCodeB(), target.getFillAttr(), false)); // choice: the fill column, as first-commit ShapeObject.4:780/782 copies arrowType and attrC in getTypeCodeB()
		target.setLineFillIndex(emo.commonkit.AttrKit.copyAttr(attrs, target.getTypeCodeB(), target.getAuxType(), false));
	}
	
	private void applyXfrm(Element spPr, EditableObject target) {
		Element xfrm = spPr.element("xfrm");
		if(xfrm != null) {
			// rotation is stored in 60000ths of a degree
			float angle = NumberParser2.parseInt(xfrm.attributeValue("rot"), 0) / 60000f;

			// A flip counts only when the attribute parses to exactly 1; offset and size in this
			// xfrm are not read here.
			boolean flipH = NumberParser2.parseInt(xfrm.attributeValue("flipH"), 0) == 1;
			boolean flipV = NumberParser2.parseInt(xfrm.attributeValue("flipV"), 0) == 1;
			if(angle != 0) {
				target.setAngle(angle);
			}
			if(flipH)
				target.setFlipH(true);
			if(flipV)
				target.setFlipV(true);
		}
		
	}

	/**
	 * Returns null when there is no txXfrm or it lacks an off or ext child; otherwise it adds the
	 * new box to shapes and returns it.
	 */
	public EditableObject createTextShape(Element source, DoorsRecord record, OoxmlDocument document) {
		Element txXfrm = source.element("txXfrm");
		if(txXfrm != null) {
			Element off = null;
			Element ext = null;
			List<Element> eles = txXfrm.elements();
			for(Element ele: eles) {
				if("off".equals(ele.getName())) {
					off = ele;
				} else if("ext".equals(ele.getName())) {
					ext = ele;
				}
			}

			if(off == null || ext == null) {
				return null;
			}
			EditableObject so = new ShapeObject(record, 1, 1, null, null);
			ShapeRecordReader.applyDefaults(so, document.getContext());
			ShapeUtil.applyDefaultOthers(so);
			
			so.setTextBox(true);
			so.setNoFill(true);
			so.setNoLine(true);
			applyTextBounds(so);
			
			// EMU values: 12700 per point
			float max = MeasureUtil.pixelsPerPoint;
			// For example, x="127000" is 10 points and becomes 10 times pixelsPerPoint; right and
			// bottom are the start plus the converted cx and cy.
			float x = NumberParser2.parseFloat(off.attributeValue("x"), 0f) * max/ 12700f;
			float y = NumberParser2.parseFloat(off.attributeValue("y"), 0f)* max/ 12700f;
			float x1 = x + NumberParser2.parseFloat(ext.attributeValue("cx"), 0f)* max/ 12700f;
			float y1 = y + NumberParser2.parseFloat(ext.attributeValue("cy"), 0f)* max/ 12700f;

			so.setBounds(x, y, x1, y1, true);
			
			Element spPr = source.element("spPr");
			if(spPr != null) {
				applyXfrm(spPr, so);
			}
			
			if(shapes == null) { 
				shapes = new ArrayList<>();
			}
			shapes.add(so);
			return so;
		}
		return null;
	}

	
	public EditableObject createFromExtLst(Element source, OoxmlDocument document, RelationResolver rs, Object reader, String shapeType, int index, Element shape) {
		try {
			// Handles only the first matching ext that has a dataModelExt; any exception,
			// including a uri-less ext failing the equals call, is logged and null is returned.
			Element extLst = (Element)StyleParser.getChildByName(source, "extLst");
			if(extLst == null) 
				return null;
			List<Element> eles = (List) extLst.content();
			for(Element ele: eles) {
				if(ele != null && ele.getName().equals("ext") 
						&& ele.attributeValue("uri").equals("http://schemas.microsoft.com/office/drawing/2008/diagram")) {
					Element dataModelExt = (Element)StyleParser.getChildByName(ele, "dataModelExt");
					if(dataModelExt != null) {
						return applyDrawingRel(dataModelExt, document, rs, reader, shapeType, shape);
					}
				}
			}
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
		return null;
	}
	
	/**
	 * Emptying before nulling also clears the list for anyone still holding it.
	 */
	public void clearShapes() {
		if(shapes != null) 
			shapes.clear();
		shapes = null;
	}
	
	public void offsetShapes(float moveX, float moveY) {
		// Moves all four edges by the same amount, so sizes stay the same; null entries are
		// skipped.
		if(shapes != null && shapes.size() > 0) {
			for(EditableObject eo: shapes) {
				if(eo == null)
					continue;
				eo.setBounds(eo.getLeft() + moveX, eo.getTop() + moveY, eo.getRight() + moveX, eo.getBottom() + moveY, true);
			}
		}
	}

	
	public void trackShape(Element node, EditableObject shape) {
		if(node == null)
			return;
		// Only nodes with a modelId attribute are recorded, and the shape itself may be null,
		// which offsetShapes then skips.
		String modelId = node.attributeValue("modelId");
		if(modelId != null) {
			if(shapes == null) {
				shapes = new ArrayList<>();
			}
			shapes.add(shape);
		}
	}
}
