package emo.fc.html;
import emo.book.model.SheetView;
import emo.commonkit.FillAttrKit;
import emo.commonkit.ShapeUtils2;
import app.doors.AttributeTable;
import emo.elbow.ElbowConnector;
import emo.elbow.GuideFormula;
import emo.elbow.ShapeObject;
import emo.drawing.shape.ShapeHelper;
import emo.shape.TextArtShape;
import emo.editor.control.EditableObject;
import emo.fc.convert.ShapeUtil;
import java.util.ArrayList;
import orge.dom4j.Element;
import orge.dom4j.QName;

/**
 * 此类用于写出VML图片。
 */
public class VmlShapeWriter {

	/** 导出上下文 */
	protected HtmlExporter3 context;

	protected boolean convertToGif;

	/** 工作簿视图对象 */
	private SheetView context2;

	/** 导出文档类型 */
	private int docType;

	/** 形状来源对象 */
	private EditableObject shape;

	/** 是否含有文本框 */
	private boolean hasTextFrame;

	private void writeShape(Element parent, boolean isObj) {
		int type0 = shape.getObjectType();

		int type = shape.getShapeType();

		// Object type 17 is treated as type 75 from here on. Both branch conditions depend on that
		// value.
		if (type0 == 17) {
			type = 75;
		}
		// Object types 1, 7, 28 and 2 always take the full shapetype path in the else branch. So
		// do type 21 when its type is not 75, type 17 when it is not an object, and docType 1 with
		// object type 10 and type 1. All other shapes get only the generic shapetype written at
		// the end of this branch, and only if they survive the early returns.
		if (type0 != 1 && (type0 != 21 || type == 75) && type0 != 7 && type0 != 28 && type0 != 2
				&& (type0 != 17 || isObj) && (docType != 1 || type0 != 10 || type != 1)) {
			// Non-object shapes with a category, or picture objects, fall through to the rectangle
			// and transparency checks. Uncategorised shapes and objects return here, except object
			// type 21 without a text frame.
			if (type0 != 0 && ShapeUtil.getShapeCategory(shape) == -1 && !isPictureObject(shape) || isObj) {
				if (type0 != 21 || hasTextFrame) {
					return;
				}
			}
			else {
				int autoType;
				// autoType is assigned inside the short-circuit, so getAutoShapeType is called
				// only when docType is neither 1 nor 2. Values of 0 or below, 30 or above, and 22
				// all count as rectangular.
				boolean isRect = docType == 1
						|| docType == 2
						|| (autoType = shape.getAutoShapeType()) <= 0 || autoType >= 30
						|| autoType == 22;

				if (!isRect || hasTextFrame) {
					return;
				}
				AttributeTable attr = shape.getAttributes();
				int version = shape.getVersion();

				// A shapetype is written only when the index from getFillIndex or the index from
				// getLineIndex is reported as transparent by isFillTransparent. Otherwise the
				// method returns.
				if (!FillAttrKit.isFillTransparent(attr, version, shape.getFillIndex())
						&& !FillAttrKit.isFillTransparent(attr, version, shape.getLineIndex())) {
					return;
				}
			}
			// addFormulas receives the element just created, so it runs after addShapeType.
			Element shapeTypeElem = addShapeType(parent);
			addFormulas(shapeTypeElem);
		}
		else {
			if (type0 == 2) {
				ShapeObject emoShape = shape.getShapeObject();
				if (emoShape instanceof TextArtShape) {
					// Text art types are remapped into a separate range. 39, 40, 19 and 20 map to
					// 154, 155, 174 and 175, and every other value is shifted by 135. For example,
					// 28 becomes 163 and 1 becomes 136; these are the values the adj and
					// connection overrides further down test for.
					type = ((TextArtShape) emoShape).halfWidth();

					if (type == 39) {
						type = 154;
					}
					else if (type == 40) {
						type = 155;
					}
					else if (type == 19) {
						type = 174;
					}
					else if (type == 20) {
						type = 175;
					}
					else {
						type += 135;
					}
				}
			}
			// Rectangles and types 0, 3, 19 and 20 return before any element is added, so no
			// shapetype is emitted for them.
			if (isRectangle(shape) || type == 3
					|| type == 19
					|| type == 0
					|| type == 20) {
				return;
			}
			Element shapeTypeElem = parent.addElement(new QName(
					"SHAPETYPE", context.vmlNs));

			// This remap happens after the element is added but before the id is set. The shape is
			// therefore written as type 202 while the element has already been attached.
			if (docType == 1 && type0 == 10 && type == 1) {
				type = 202;
			}
			ShapeObject emoShape = shape.getShapeObject();
			// The cast assumes every shape whose type passes isSpecialType is an ElbowConnector;
			// any other ShapeObject here throws ClassCastException. The connector's own type then
			// replaces the computed one.
			if (ShapeUtils2.isSpecialType(type, false)) {
				type = ((ElbowConnector) emoShape).getType();
			}
			// The id is built from the final type value, so every remapping of type must happen
			// before this line. For example, type 202 gives "_x0000_t202".
			shapeTypeElem.addAttribute("id", "_x0000_t" + type);
			// Type 100 takes its coordinate size from the frame's width and height and its origin
			// from the text's left and top offsets. The same buffer is cleared and reused for the
			// origin. All other types use the fixed 21600 by 21600 space that the literal paths
			// below are drawn in.
			if (type == 100) {
				ShapeObject frameShape = shape.getShapeObject();
				StringBuffer coordSize = new StringBuffer();
				coordSize.append(frameShape.getFrameWidth());
				coordSize.append(",");
				coordSize.append(frameShape.getFrameHeight());
				shapeTypeElem.addAttribute("coordsize", coordSize.toString());
				coordSize.setLength(0);
				coordSize.append(frameShape.getTextLeft()).append(",").append(frameShape.getTextTop());
				shapeTypeElem.addAttribute("coordorigin", coordSize.toString());
			} else {
				shapeTypeElem.addAttribute("coordsize", "21600,21600");
			}
			// The o:spt attribute records the final numeric type, after any remapping, for text
			// art and for the listed type values and ranges.
			if (type0 == 2
					|| type == 202
					|| type == 67
					|| type == 96
					|| type == 16
					|| type == 84
					|| type == 65
					|| type == 102
					|| type == 103
					|| type == 104
					|| type == 105
					|| type == 54
					|| type == 53
					|| type == 108 || type == 107
					|| type == 97 || type == 98
					|| ShapeHelper.isGraphicTypeWithMode(type, false)
					|| type >= 189 && type <= 200
					|| type >= 32 && type <= 40) {
				shapeTypeElem.addAttribute(new QName("spt", context.officeNs), String.valueOf(type));
			}

			// Types 163 and 136 can only reach this block through type0 == 2, by way of the text
			// art shift above, so their fixed adj values apply only to text art.
			if (type == 16 || type0 == 2 || type == 67) {
				String adjuest1;
				if (type == 163) {
					adjuest1 = "11475";
					shapeTypeElem.addAttribute("adj", adjuest1);
				}
				else if (type == 136) {
					adjuest1 = "10800";
					shapeTypeElem.addAttribute("adj", adjuest1);
				}
				else if (type == 67) {
					adjuest1 = "16200, 5400";
					shapeTypeElem.addAttribute("adj", adjuest1);
				}
				else {
					// Adjustments are joined with commas; for example, {10800, 5400} becomes
					// "10800,5400". A null array writes no adj attribute. An empty array writes an
					// empty one.
					int[] adjust = emoShape.getAdjustments();
					if (adjust != null) {
						StringBuffer adjustStr = new StringBuffer();
						int asize = adjust.length;
						for (int i = 0; i < asize; i++) {
							adjustStr.append(adjust[i]);
							if (i + 1 != asize) {
								adjustStr.append(',');
							}
						}
						shapeTypeElem.addAttribute("adj", adjustStr.toString());
					}
				}
			}

			// 连接线类型
			if (ShapeUtils2.isSpecialType(type, false)) {
				shapeTypeElem.addAttribute(new QName(
						"oned", context.officeNs), "t");
				String path = null;
				switch (type) {
				case 32:
					path = "m,l21600,21600e";
					break;
				case 33:
					path = "m,l21600,r,21600e";
					break;
				case 34:
					path = "m,l@0,0@0,21600,21600,21600e";
					Element handles = shapeTypeElem.addElement(new QName(
							"handles", context.vmlNs));
					Element h = handles.addElement(new QName("h", context.vmlNs));
					h.addAttribute("position", "#0,center");
					Element formulas = shapeTypeElem.addElement(new QName("FORMULAS", context.vmlNs));
					Element f = formulas.addElement(new QName("F", context.vmlNs));
					f.addAttribute("eqn", "val #0");
					break;
				case 35:
					path = "m,l@0,0@0@1,21600@1,21600,21600e";
					Element handles2 = shapeTypeElem.addElement(new QName(
							"handles", context.vmlNs));
					Element h2 = handles2.addElement(new QName("h", context.vmlNs));
					h2.addAttribute("position", "#0,@3");
					h2 = handles2.addElement(new QName("h", context.vmlNs));
					h2.addAttribute("position", "@2,#1");
					Element formulas2 = shapeTypeElem.addElement(new QName("FORMULAS", context.vmlNs));
					Element f2 = formulas2.addElement(new QName("F", context.vmlNs));
					f2.addAttribute("eqn", "val #0");
					f2 = formulas2.addElement(new QName("F", context.vmlNs));
					f2.addAttribute("eqn", "val #1");
					f2 = formulas2.addElement(new QName("F", context.vmlNs));
					f2.addAttribute("eqn", "mid #0 width");
					f2 = formulas2.addElement(new QName("F", context.vmlNs));
					f2.addAttribute("eqn", "prod #1 1 2");
					break;
				case 36:
					path = "m,l@0,0@0@1@2@1@2,21600,21600,21600e";
					Element handles3 = shapeTypeElem.addElement(new QName(
							"handles", context.vmlNs));
					Element h3 = handles3.addElement(new QName("h", context.vmlNs));
					h3.addAttribute("position", "#0,@3");
					h3 = handles3.addElement(new QName("h", context.vmlNs));
					h3.addAttribute("position", "@4,#1");
					h3 = handles3.addElement(new QName("h", context.vmlNs));
					h3.addAttribute("position", "#2,@5");
					Element formulas3 = shapeTypeElem.addElement(new QName("FORMULAS", context.vmlNs));
					Element f3 = formulas3.addElement(new QName("F", context.vmlNs));
					f3.addAttribute("eqn", "val #0");
					f3 = formulas3.addElement(new QName("F", context.vmlNs));
					f3.addAttribute("eqn", "val #1");
					f3 = formulas3.addElement(new QName("F", context.vmlNs));
					f3.addAttribute("eqn", "val #2");
					f3 = formulas3.addElement(new QName("F", context.vmlNs));
					f3.addAttribute("eqn", "prod #1 1 2");
					f3 = formulas3.addElement(new QName("F", context.vmlNs));
					f3.addAttribute("eqn", "mid #0 #2");
					f3 = formulas3.addElement(new QName("F", context.vmlNs));
					f3.addAttribute("eqn", "mid #1 height");
					break;
				case 37:
					path = "m,c10800,,21600,10800,21600,21600e";
					break;
				case 38:
					path = "m,c@0,0@1,5400@1,10800@1,16200@2,21600,21600,21600e";
					Element handles4 = shapeTypeElem.addElement(new QName(
							"handles", context.vmlNs));
					Element h4 = handles4.addElement(new QName("h", context.vmlNs));
					h4.addAttribute("position", "#0,center");
					Element formulas4 = shapeTypeElem.addElement(new QName("FORMULAS", context.vmlNs));
					Element f4 = formulas4.addElement(new QName("F", context.vmlNs));
					f4.addAttribute("eqn", "mid #0 0");
					f4 = formulas4.addElement(new QName("F", context.vmlNs));
					f4.addAttribute("eqn", "val #0");
					f4 = formulas4.addElement(new QName("F", context.vmlNs));
					f4.addAttribute("eqn", "mid #0 21600");
					break;
				case 39:
					path = "m,c@0,0@1@6@1@5@1@7@3@8@2@8@4@8,21600@9,21600,21600e";
					Element handles5 = shapeTypeElem.addElement(new QName(
							"handles", context.vmlNs));
					Element h5 = handles5.addElement(new QName("h", context.vmlNs));
					h5.addAttribute("position", "#0,@5");
					h5 = handles5.addElement(new QName("h", context.vmlNs));
					h5.addAttribute("position", "@2,#1");
					Element formulas5 = shapeTypeElem.addElement(new QName("FORMULAS", context.vmlNs));
					Element f5 = formulas5.addElement(new QName("F", context.vmlNs));
					f5.addAttribute("eqn", "mid #0 0");
					f5 = formulas5.addElement(new QName("F", context.vmlNs));
					f5.addAttribute("eqn", "val #0");
					f5 = formulas5.addElement(new QName("F", context.vmlNs));
					f5.addAttribute("eqn", "mid #0 21600");
					f5 = formulas5.addElement(new QName("F", context.vmlNs));
					f5.addAttribute("eqn", "mid #0 @2");
					f5 = formulas5.addElement(new QName("F", context.vmlNs));
					f5.addAttribute("eqn", "mid @2 21600");
					f5 = formulas5.addElement(new QName("F", context.vmlNs));
					f5.addAttribute("eqn", "mid #1 0");
					f5 = formulas5.addElement(new QName("F", context.vmlNs));
					f5.addAttribute("eqn", "mid @5 0");
					f5 = formulas5.addElement(new QName("F", context.vmlNs));
					f5.addAttribute("eqn", "mid #1 @5");
					f5 = formulas5.addElement(new QName("F", context.vmlNs));
					f5.addAttribute("eqn", "val #1");
					f5 = formulas5.addElement(new QName("F", context.vmlNs));
					f5.addAttribute("eqn", "mid #1 21600");
					break;
				case 40:
					path = "m,c@1,0@2@8@2@7@2@9@3@10@0@10@4@10@5@12@5@11@5@13@6,21600,21600,21600e";
					Element handles6 = shapeTypeElem.addElement(new QName(
							"handles", context.vmlNs));
					Element h6 = handles6.addElement(new QName("h", context.vmlNs));
					h6.addAttribute("position", "#0,@7");
					h6 = handles6.addElement(new QName("h", context.vmlNs));
					h6.addAttribute("position", "@0,#1");
					h6 = handles6.addElement(new QName("h", context.vmlNs));
					h6.addAttribute("position", "#2,@11");
					Element formulas6 = shapeTypeElem.addElement(new QName("FORMULAS", context.vmlNs));
					Element f6 = formulas6.addElement(new QName("F", context.vmlNs));
					f6.addAttribute("eqn", "mid #0 #2");
					f6 = formulas6.addElement(new QName("F", context.vmlNs));
					f6.addAttribute("eqn", "mid #0 0");
					f6 = formulas6.addElement(new QName("F", context.vmlNs));
					f6.addAttribute("eqn", "val #0");
					f6 = formulas6.addElement(new QName("F", context.vmlNs));
					f6.addAttribute("eqn", "mid #0 @0");
					f6 = formulas6.addElement(new QName("F", context.vmlNs));
					f6.addAttribute("eqn", "mid #2 @0");
					f6 = formulas6.addElement(new QName("F", context.vmlNs));
					f6.addAttribute("eqn", "val #2");
					f6 = formulas6.addElement(new QName("F", context.vmlNs));
					f6.addAttribute("eqn", "mid #2 21600");
					f6 = formulas6.addElement(new QName("F", context.vmlNs));
					f6.addAttribute("eqn", "mid #1 0");
					f6 = formulas6.addElement(new QName("F", context.vmlNs));
					f6.addAttribute("eqn", "mid @7 0");
					f6 = formulas6.addElement(new QName("F", context.vmlNs));
					f6.addAttribute("eqn", "mid @7 #1");
					f6 = formulas6.addElement(new QName("F", context.vmlNs));
					f6.addAttribute("eqn", "val #1");
					f6 = formulas6.addElement(new QName("F", context.vmlNs));
					f6.addAttribute("eqn", "mid #1 21600");
					f6 = formulas6.addElement(new QName("F", context.vmlNs));
					f6.addAttribute("eqn", "mid @11 #1");
					f6 = formulas6.addElement(new QName("F", context.vmlNs));
					f6.addAttribute("eqn", "mid @11 21600");
					break;
				}

				// Special types outside the range 32 to 40 get no path attribute, but they are
				// still marked one-dimensional and unfilled.
				if (path != null) {
					shapeTypeElem.addAttribute("path", path);
				}
				shapeTypeElem.addAttribute("filled", "f");
			}
			else {
				// Graphic types share the path prefix "m@0@1l@2@3". The number of adjustment pairs
				// in each case (two, three or four points) must match the val formulas and handles
				// written in the second switch.
				if (ShapeHelper.isGraphicTypeWithMode(type, false)) {
					String path = null;
					switch (type) {
					case 41:
					case 178:
					case 179:
						path = "m@0@1l@2@3nfem,l21600,r,21600l,21600nsxe";
						break;
					case 42:
						path = "m@0@1l@2@3@4@5nfem,l21600,r,21600l,21600nsxe";
						break;
					case 43:
						path = "m@0@1l@2@3@4@5@6@7nfem,l21600,r,21600l,21600nsxe";
						break;
					case 44:
						path = "m@0@1l@2@3nfem@2,l@2,21600nfem,l21600,r,21600l,21600nsxe";
						break;
					case 45:
						path = "m@0@1l@2@3@4@5nfem@4,l@4,21600nfem,l21600,r,21600l,21600nsxe";
						break;
					case 46:
						path = "m@0@1l@2@3@4@5@6@7nfem@6,l@6,21600nfem,l21600,r,21600l,21600nsxe";
						break;
					case 47:
					case 180:
					case 181:
						path = "m@0@1l@2@3nfem,l21600,r,21600l,21600xe";
						break;
					case 48:
						path = "m@0@1l@2@3@4@5nfem,l21600,r,21600l,21600xe";
						break;
					case 49:
						path = "m@0@1l@2@3@4@5@6@7nfem,l21600,r,21600l,21600xe";
						break;
					case 50:
						path = "m@0@1l@2@3nfem@2,l@2,21600nfem,l21600,r,21600l,21600xe";
						break;
					case 51:
						path = "m@0@1l@2@3@4@5nfem@4,l@4,21600nfem,l21600,r,21600l,21600xe";
						break;
					case 52:
						path = "m@0@1l@2@3@4@5@6@7nfem@6,l@6,21600nfem,l21600,r,21600l,21600xe";
						break;
					default:
						break;
					}
					if (path != null) {
						shapeTypeElem.addAttribute("path", path);
					}
					switch (type) {
					case 41:
					case 44:
					case 47:
					case 50:
					case 178:
					case 179:
					case 180:
					case 181: {
						Element formulas = shapeTypeElem.addElement(new QName("FORMULAS", context.vmlNs));
						Element f = formulas.addElement(new QName("F", context.vmlNs));
						f.addAttribute("eqn", "val #0");
						f = formulas.addElement(new QName("F", context.vmlNs));
						f.addAttribute("eqn", "val #1");
						f = formulas.addElement(new QName("F", context.vmlNs));
						f.addAttribute("eqn", "val #2");
						f = formulas.addElement(new QName("F", context.vmlNs));
						f.addAttribute("eqn", "val #3");
						Element handles = shapeTypeElem.addElement(new QName("handles", context.vmlNs));
						Element h = handles.addElement(new QName("h", context.vmlNs));
						h.addAttribute("position", "#0 #1");
						h = handles.addElement(new QName("h", context.vmlNs));
						h.addAttribute("position", "#2 #3");
						break;
					}
					case 42:
					case 45:
					case 48:
					case 51: {
						Element formulas = shapeTypeElem.addElement(new QName("FORMULAS", context.vmlNs));
						Element f = formulas.addElement(new QName("F", context.vmlNs));
						f.addAttribute("eqn", "val #0");
						f = formulas.addElement(new QName("F", context.vmlNs));
						f.addAttribute("eqn", "val #1");
						f = formulas.addElement(new QName("F", context.vmlNs));
						f.addAttribute("eqn", "val #2");
						f = formulas.addElement(new QName("F", context.vmlNs));
						f.addAttribute("eqn", "val #3");
						f = formulas.addElement(new QName("F", context.vmlNs));
						f.addAttribute("eqn", "val #4");
						f = formulas.addElement(new QName("F", context.vmlNs));
						f.addAttribute("eqn", "val #5");
						Element handles = shapeTypeElem.addElement(new QName("handles", context.vmlNs));
						Element h = handles.addElement(new QName("h", context.vmlNs));
						h.addAttribute("position", "#0 #1");
						h = handles.addElement(new QName("h", context.vmlNs));
						h.addAttribute("position", "#2 #3");
						h = handles.addElement(new QName("h", context.vmlNs));
						h.addAttribute("position", "#4 #5");
						break;
					}
					case 43:
					case 46:
					case 49:
					case 52: {
						Element formulas = shapeTypeElem.addElement(new QName("FORMULAS", context.vmlNs));
						Element f = formulas.addElement(new QName("F", context.vmlNs));
						f.addAttribute("eqn", "val #0");
						f = formulas.addElement(new QName("F", context.vmlNs));
						f.addAttribute("eqn", "val #1");
						f = formulas.addElement(new QName("F", context.vmlNs));
						f.addAttribute("eqn", "val #2");
						f = formulas.addElement(new QName("F", context.vmlNs));
						f.addAttribute("eqn", "val #3");
						f = formulas.addElement(new QName("F", context.vmlNs));
						f.addAttribute("eqn", "val #4");
						f = formulas.addElement(new QName("F", context.vmlNs));
						f.addAttribute("eqn", "val #5");
						f = formulas.addElement(new QName("F", context.vmlNs));
						f.addAttribute("eqn", "val #6");
						f = formulas.addElement(new QName("F", context.vmlNs));
						f.addAttribute("eqn", "val #7");
						Element handles = shapeTypeElem.addElement(new QName("handles", context.vmlNs));
						Element h = handles.addElement(new QName("h", context.vmlNs));
						h.addAttribute("position", "#0 #1");
						h = handles.addElement(new QName("h", context.vmlNs));
						h.addAttribute("position", "#2 #3");
						h = handles.addElement(new QName("h", context.vmlNs));
						h.addAttribute("position", "#4 #5");
						h = handles.addElement(new QName("h", context.vmlNs));
						h.addAttribute("position", "#6 #7");
						break;
					}
					// Graphic types without a handle layout end the method here, after their path
					// has already been added.
					default:
						return;
					}
				}
				else {
					String path;
					switch (type) {
					case 16:
						path = "m@0,l0@0,,21600@1,21600,21600@2,21600,xem0@0nfl@1@0,21600,em@1@0nfl@1,21600e";
						shapeTypeElem.addAttribute("path", path);
						break;
					case 84:
						path = "m,l,21600r21600,l21600,xem@0@0nfl@0@2@1@2@1@0xem,nfl@0@0em,21600nfl@0@2em21600,21600nfl@1@2em21600,nfl@1@0e";
						shapeTypeElem.addAttribute("path", path);
						break;
					case 96:
						path = "m10800,qx,10800,10800,21600,21600,10800,10800,xem7340,6445qx6215,7570,7340,8695,8465,7570,7340,6445xnfem14260,6445qx13135,7570,14260,8695,15385,7570,14260,6445xnfem4960@0c8853@3,12747@3,16640@0nfe";
						shapeTypeElem.addAttribute("path", path);
						break;
					case 150:
						path = "al10800,10800,10800,10800@2@5al10800,10800@0@0@2@5e";
						shapeTypeElem.addAttribute("path", path);
						break;
					case 202:
						path = "m,l,21600r21600,l21600,xe";
						shapeTypeElem.addAttribute("path", path);
						break;
					default:
						// For types without a literal path, the shape's label is written as the
						// path. If the label is null, no path attribute is written.
						path = emoShape.getLabel();
						if (path != null) {
							shapeTypeElem.addAttribute("path", path);
						}
						break;
					}

					// The formula lists for types 84 and 16 are written literally, and the guide
					// segments are not consulted. Their paths reference these entries by position
					// (@0 to @8 for 84, @0 to @6 for 16).
					if (type == 84) {
						Element formulas6 = shapeTypeElem.addElement(new QName("FORMULAS", context.vmlNs));
						Element f6 = formulas6.addElement(new QName("F", context.vmlNs));
						f6.addAttribute("eqn", "val #0");
						f6 = formulas6.addElement(new QName("F", context.vmlNs));
						f6.addAttribute("eqn", "sum width 0 #0");
						f6 = formulas6.addElement(new QName("F", context.vmlNs));
						f6.addAttribute("eqn", "sum height 0 #0");
						f6 = formulas6.addElement(new QName("F", context.vmlNs));
						f6.addAttribute("eqn", "prod width 1 2");
						f6 = formulas6.addElement(new QName("F", context.vmlNs));
						f6.addAttribute("eqn", "prod height 1 2");
						f6 = formulas6.addElement(new QName("F", context.vmlNs));
						f6.addAttribute("eqn", "prod #0 1 2");
						f6 = formulas6.addElement(new QName("F", context.vmlNs));
						f6.addAttribute("eqn", "prod #0 3 2");
						f6 = formulas6.addElement(new QName("F", context.vmlNs));
						f6.addAttribute("eqn", "sum @1 @5 0");
						f6 = formulas6.addElement(new QName("F", context.vmlNs));
						f6.addAttribute("eqn", "sum @2 @5 0");
					}
					else if (type != 16) {
						// Formulas with null text are skipped without leaving a placeholder. Each
						// later formula therefore moves up one position, which changes the @n
						// index that paths and handles use to refer to it.
						ArrayList<GuideFormula> v = emoShape.getSegments();
						if (v != null && v.size() > 0) {
							Element formulas = shapeTypeElem.addElement(new QName("FORMULAS", context.vmlNs));
							int vSize = v.size();
							for (int i = 0; i < vSize; i++) {
								GuideFormula f = v.get(i);
								String formula = f.getText();
								if (formula != null) {
									Element f1 = formulas.addElement(new QName("F", context.vmlNs));
									f1.addAttribute("eqn", formula);
								}
							}
						}
					}
					else {
						Element formulas5 = shapeTypeElem.addElement(new QName("FORMULAS", context.vmlNs));
						Element f5 = formulas5.addElement(new QName("F", context.vmlNs));
						f5.addAttribute("eqn", "val #0");
						f5 = formulas5.addElement(new QName("F", context.vmlNs));
						f5.addAttribute("eqn", "sum width 0 #0");
						f5 = formulas5.addElement(new QName("F", context.vmlNs));
						f5.addAttribute("eqn", "sum height 0 #0");
						f5 = formulas5.addElement(new QName("F", context.vmlNs));
						f5.addAttribute("eqn", "mid height #0");
						f5 = formulas5.addElement(new QName("F", context.vmlNs));
						f5.addAttribute("eqn", "prod @1 1 2");
						f5 = formulas5.addElement(new QName("F", context.vmlNs));
						f5.addAttribute("eqn", "prod @2 1 2");
						f5 = formulas5.addElement(new QName("F", context.vmlNs));
						f5.addAttribute("eqn", "mid width #0");
					}
					// Type 176 is written without handles.
					if (type != 176) {
						writeHandles(emoShape, shapeTypeElem);
					}

					Element stroke;
					if (type == 202 || type == 67) {
						stroke = shapeTypeElem.addElement(new QName("STROKE", context.vmlNs));
						stroke.addAttribute("joinstyle", "miter");
					}
					Element pathElem = shapeTypeElem.addElement(new QName("PATH", context.vmlNs));
					if (type0 == 2) {
						pathElem.addAttribute("textpathok", "t");
					}

					// These types get a limo point at the centre of the 21600 space.
					if (type == 2
							|| type == 10
							|| type == 11
							|| type == 84
							|| type == 185
							|| type == 186
							|| type == 21
							|| type == 97
							|| type == 98
							|| type == 16
							|| type == 176) {
						pathElem.addAttribute("limo", "10800,10800");
					}
					if (emoShape.isPrintable()) {
						pathElem.addAttribute("gradientshapeok", "t");
					}
					String primaryText = emoShape.getPrimaryText();
					if (primaryText != null) {
						pathElem.addAttribute(new QName(
								"connecttype", context.officeNs), "custom");
						// For type 136 the connection locations and angles are replaced with fixed
						// values. This happens only when the shape supplies non-null text for
						// them, so a null value still omits the attribute.
						if (type == 136) {
							primaryText = "@9,0;@10,10800;@11,21600;@12,10800";
						}
						pathElem.addAttribute(new QName("connectlocs", context.officeNs),
								primaryText);
					}
					String secondText = emoShape.getSecondaryText();
					if (secondText != null) {
						if (type == 136) {
							secondText = "270,180,90,0";
						}
						pathElem.addAttribute(new QName("connectangles", context.officeNs),
								secondText);
					}

					// The type 16 text box uses formulas @0 and @1 from the fixed list above, so
					// it depends on that list's order.
					if (type == 16) {
						pathElem.addAttribute("textboxrect", "0,@0,@1,21600");
					}
					else if (type == 202) {
						// For type 202 the text box rect from getTitleText is never written;
						// gradient and rect connection attributes are set instead.
						pathElem.addAttribute("gradientshapeok", "t");
						pathElem.addAttribute(new QName("connecttype", context.officeNs), "rect");
					}
					else {
						String textRect = emoShape.getTitleText();
						if (textRect != null) {
							pathElem.addAttribute("textboxrect", textRect);
						}
					}

					// Text art gets a text path that fits the shape, plus a lock on text and
					// shapetype. Remapped type 163 also scales along x.
					if (type0 == 2) {
						Element textPath = shapeTypeElem.addElement(new QName("TEXTPATH", context.vmlNs));
						textPath.addAttribute("on", "t");
						textPath.addAttribute("fitshape", "t");
						if (type == 163) {
							textPath.addAttribute("xscale", "t");
						}
						Element lock = shapeTypeElem.addElement(new QName("LOCK", context.officeNs));
						lock.addAttribute("text", "t");
						lock.addAttribute("SHAPETYPE", "t");
					}
				}
			}
		}
	}
}
