/*
 * Builds a shape object for a numeric shape type code and names it from the popup name tables.
 * createShape picks a concrete class by code: a default rectangle-path shape, animation lines,
 * elbow connectors, line or adjustable shapes, Connector2 objects, or a shape from the single
 * static ShapeLibrary, which is wrapped in an ArcShape for code 19. The library is created on
 * first use and is shared until releaseShapeLibrary discards it along with the AttrUtil cache.
 */
package emo.graphics;

import emo.graphics.shape.animation.AnimationObject;
import emo.elbow.ArcShape;
import emo.elbow.ShapeObject;
import emo.elbow.Connector2;
import emo.elbow.AdjustableShape;
import emo.wp.model.AttrUtil;
import emo.elbow.LineShape;
import emo.elbow.ElbowConnector;
import emo.elbow.ShapeLibrary;
import emo.resource.object.graphics.PopupConstantsObj;

public class ShapeFactory {

	static ShapeLibrary shapeLibrary;

	public ShapeFactory() {
	}

	public static ShapeObject createShape(int code) {
		// A groupIndex of -1 matches none of the arrow cases below, so no arrows are set and an
		// animation object gets preset 3.
		return createShape(code, -1);
	}

	public static ShapeObject createShape(int p1, int groupIndex) {
		if (p1 == 1 || p1 == 202) {
			return createDefaultShape(p1);
		}
		// Code 75 gets the same path, join and style values as createDefaultShape, but it keeps
		// its own type, skips resetStyleState and is given an empty name.
		if(p1 == 75) {
			ShapeObject compositeShape = new ShapeObject();
			compositeShape.setType(p1);
			String def = "m0,0l0,21600,21600,21600,21600,0xe";
			compositeShape.setLabel(def);
			compositeShape.setJoinStyle("miter");
			compositeShape.setStyleProperty(6, "rect");
			compositeShape.setName("");
			return compositeShape;
		}
		if (p1 == 100) {
			ShapeObject wa = new ShapeObject();
			wa.setType(p1);
			return wa;
		}

		ShapeObject shape = null;

		if (p1 == 0 || p1 == 20) {
			AnimationObject obj = new AnimationObject();
			shape = obj;
			obj.setType(p1);
			int preset = 3;
			// Group indexes from 3 upward select preset groupIndex - 3, so 5 gives 2; lower
			// values, including -1, fall back to 3.
			obj.setPresetIndex(groupIndex >= 3 ? groupIndex - 3 : preset);
			switch (groupIndex) {
			case 1:
				obj.setEndArrow(4);
				obj.setArrowMode(0);
				obj.setArrowType(1);
				break;
			case 2:
				obj.setStartArrow(4);
				obj.setEndArrow(4);
				obj.setArrowMode(1);
				obj.setArrowType(1);
				break;
			}
		}

		if (shape == null) {
			switch (p1) {
			case 32:
			case 33:
			case 34:
			case 35:
			case 36:
			case 37:
			case 38:
			case 39:
			case 40:
				// choice: types 32-40 are elbow connectors (ShapeUtils2.isSpecialType; ShapeObject.setShapeType casts their data to ElbowConnector)
				ElbowConnector sg = new ElbowConnector();
				shape = sg;
				// The second applyPreset call takes effect after this one.
				// choice: applyPreset is setConnectorType(type, needsUpdate): kind 0/1/2 gives types 32, 33+, 37+ (updateSpacing)
				sg.setConnectorType(p1, false);
				int layer = p1 - 32;
				// Folds the code into a kind from 0 to 2: 32 gives 0, 33 to 36 give 1, and 37 to
				// 40 give 2. For example, 38 has offset 6 and yields 2.
				layer = layer <= 0 ? 0 : layer < 5 ? 1 : 2;
				sg.setConnectorType(layer, false);

				// Groups 1, 4 and 7 put an arrow only at the end; groups 2, 5 and 8 put one at
				// both ends and use arrow mode 1.
				switch (groupIndex) {
				case 1:
				case 4:
				case 7:
					sg.setEndArrow(3);
					sg.setArrowMode(0);
					sg.setArrowType(1);
					break;
				case 2:
				case 5:
				case 8:
					sg.setStartArrow(3);
					sg.setEndArrow(3);
					sg.setArrowMode(1);
					sg.setArrowType(1);
					break;
				}
				break;
			case 500:
			case 501:
				shape = new LineShape(p1);
				break;
			case 502:
			case 503:
				// The library shape supplies the state, which is copied into a new
				// AdjustableShape, so the library's own instance is not handed out.
				ShapeObject s = getShapeLibrary().getShape(p1);
				shape = new AdjustableShape();
				shape.copyState(s);
			}
		}

		if (shape != null) {
			shape.setName(getShapeName(p1));
			return shape;
		}

		if ((p1 >= 178 && p1 <= 181)
				|| (p1 >= 41 && p1 <= 52)) {
			Connector2 current = new Connector2();
			current.setType(p1);
			return current;
		}

		// Every remaining code goes to the shared library; if it returns null, null is returned
		// without naming.
		shape = getShapeLibrary().getShape(p1);
		if (p1 == 19) {
			ArcShape arc = new ArcShape();
			arc.copyState(shape);
			shape = arc;
		}
		if (shape != null) {
			shape.setName(getShapeName(p1));
		}

		return shape;
	}

	public static ShapeLibrary getShapeLibrary() {
		if (shapeLibrary == null) {
			shapeLibrary = new ShapeLibrary();
		}
		return shapeLibrary;
	}

	/**
	 * @param shapeType
	 *            the shapeType
	 * @return String the shapeName
	 */
	public static String getShapeName(int shapeType) {

		// The ranges are tested in order, so codes 700 to 738 use their own tables before the
		// catch-all branch for 500 and above. Codes 500 to 699, and codes above 738, index KEY0
		// from position 203, so 502 reads KEY0[205]; any exception from that lookup yields an
		// empty name.
		if (shapeType >= 0 && shapeType < 208){
			return PopupConstantsObj.KEY0[shapeType];
		}else if (shapeType >= 700 && shapeType <= 705) {
			return PopupConstantsObj.FORMULA_SHAPE[shapeType - 700];
		} else if (shapeType >= 706 && shapeType <= 728) {
			return PopupConstantsObj.NEW_SHAPES[shapeType - 706];
		} else if (shapeType >= 729 && shapeType <= 738) {
			switch (shapeType) {
				case 735:
					return "空心弧";
				case 736:
				case 738:
					return "环形箭头";
				default:
					return "形状";
			}
		} else if (shapeType >= 500) {
			try {
				return PopupConstantsObj.KEY0[shapeType - 500 + 203];
			} catch (Exception e) {
				return "";
			}
		} else {
			return "";
		}
	}

	public static void releaseShapeLibrary() {
		if (shapeLibrary != null) {
			shapeLibrary.release();
			shapeLibrary = null;
		}
		AttrUtil.clearCache();
	}

	public static final ShapeObject createDefaultShape(int shapeType) {
		ShapeObject shape = new ShapeObject();
		// Any type other than 202 is coerced to 1, and the name is taken from the coerced type.
		if (shapeType != 202) {
			shapeType = 1;
		}
		shape.setType(shapeType);
		String s = "m0,0l0,21600,21600,21600,21600,0xe";
		shape.setLabel(s);
		shape.setJoinStyle("miter");
		shape.setStyleProperty(6,
				"rect");
		shape.resetStyleState(); // choice: the twin full-frame default in ShapeObject.getRenderShape (same label, "miter", style 6 "rect") follows with resetStyleState, which resets the style state to its defaults
		shape.setName(getShapeName(shape.getType()));
		return shape;
	}

	/**
	 * These public preset tables are not read anywhere in this class.
	 */
	public static int[][] presetAdjustments = { { 0, 0, -1, -1 },
			{ 0, 2, -1, 4 }, { 2, 0, 4, -1 }, { 2, 2, 4, 4 }, { 0, 1, -1, 4 },
			{ 1, 0, 4, -1 }, { 1, 1, 4, 4 }, { 4, 1, 4, 4 }, { 1, 4, 4, 4 },
			{ 4, 4, 4, 4 }, { 5, 5, 4, 4 } };
	public static float[] presetScales = { 0.25f, 0.5f, 0.75f, 1.0f, 1.5f,
			2.25f, 3.0f, 4.5f, 6.0f, 3.0f, 4.5f, 4.5f, 6.0f };
	public static int[][] presetOffsets = { { -6, -6 }, { 6, -6 }, { 0, 0 },
			{ 0, 0 }, { -6, 6 }, { 6, 6 }, { 0, 0 }, { 0, 0 }, { -6, -6 },
			{ -6, -6 }, { 0, 0 }, { 0, 0 }, { -3, -3 }, { 2, 2 }, { 0, 0 },
			{ 0, 0 }, { 1, 1 }, { -1, -1 }, { 0, 0 }, { 0, 0 } };
	public static int[][] presetRotations = { { 0, 4, 0 }, { 0, 5, 45 },
			{ 0, 6, 90 }, { 0, 7, 135 }, { 0, 8, 180 }, { 0, 9, 225 },
			{ 0, 10, 270 }, { 0, 11, 315 }, { 1, 4, 225 }, { 1, 5, 225 },
			{ 1, 6, 225 }, { 1, 7, 225 }, { 1, 8, 225 }, { 2, 4, 225 },
			{ 2, 5, 225 }, { 2, 6, 225 }, { 2, 7, 225 }, { 2, 8, 225 } };

}
